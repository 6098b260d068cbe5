import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    public int menuIndex = 0;
    public boolean exitRequested = false;
    /**
     * Soft-key labels are indices into this table, e.g. exitLabel is 115.
     */
    public static final String[] texts = new String[131];

    static
    {
        new BitmapFont();
        int[] sizes = {1, 4, 5};
    }

    public int[] keyStates = {-1, -1, -1, -1, -1, -1};
    public int hasLanguage = 0;
    public final Font font;
    public final int mode;
    private static int cachedState;
    public String message = null;
    public static final String[] languages = {"/lang.pt", "/lang.es"};
    public static ElapsedTimer menu;
    /**
     * -1 until a track has started.
     */
    public int currentTrack = -1;
    public int requestedTrack = 0;
    public boolean paused = false;
    /**
     * One slot per track number, so valid tracks are 0..6.
     */
    public Player players[] = new Player[7];
    public static final int[] colors = {185, 163, 196};
    public static final int[] offsetsX = {0, -5, -15};
    public static final int[] offsetsY = {0, -5, 0};
    public static Midlet midlet;
    private static GameState savedState = null;
    public Graphics graphics;
    public Random random = new Random();
    public int screenWidth;
    public int screenHeight2;
    public int halfWidth;
    public int halfHeight;
    public int frameCount;
    public int step;
    public int level;
    public int frame;
    public int scrollX = 0;
    public int scrollY = -120;
    public int dialogFrame;
    public int resultMode;
    public int roundCount;
    public int confirmStep;
    public int timer = 0;
    /**
     * Vertical offset per jump frame: rises to -50 at frame 6, is back at 0 by frame 11, then
     * keeps falling to 70.
     */
    public int[] jumpOffsets = {0, 0, -19, -37, -45, -49, -50, -49, -45, -37, -19, 0, 15, 30, 50, 70};
    public int playerX = 0;
    public int playerY = 0;
    public int velocityX = 0;
    public int velocityY = 0;
    public int mode2;
    public int dialogOffset = 0;
    public int targetX;
    public int targetY;
    public int cameraX;
    public int cameraY;
    public int[][] positions = new int[5][2];
    public int[] itemX = new int[3];
    public int itemCount;
    public int[] itemY = new int[3];
    public int enemyCount;
    public int enemyTimer;
    public int enemySpeed;
    public int spawnTimer;
    public int spawnDelay;
    public int bonusTimer;
    public int bonusX;
    public int bonusY;
    public int lives;
    public int points;
    public int combo;
    public int[] enemyX = new int[3];
    public int[] enemyY = new int[3];
    public int[] enemyState = new int[3];
    public int bulletX;
    public int bulletY;
    public int bulletTimer;
    public int[] shotX = new int[3];
    public int[] shotY = new int[3];
    public int hitTimer;
    public int flashTimer;
    public int shakeTimer;
    public int shakeOffset;
    public int[] objectX = new int[3];
    public int[] objectY = new int[3];
    public int[] objectSpeed = new int[3];
    public int[] objectFrame = new int[3];
    public int[] objectType = new int[3];
    public int bossX;
    public int bossY;
    public int bossHealth;
    public int bossTimer;
    public int bossFrame;
    public int bossState = 0;
    public int bossPhase = 0;
    public int bossSpeed;
    public int bossAttack;
    public int bossHitTimer;
    public int bossDirection;
    public int warningTimer;
    public int introTimer;
    public int outroTimer;
    public int fadeLevel;
    public int fadeSpeed;
    public int blinkTimer;
    public int messageTimer = 0;
    public int messageIndex;
    public int messageY;
    public int animTick;
    public int animFrame;
    public int animSpeed;
    public int cursorX;
    public int cursorY;
    public int cursorFrame;
    public int cursorTimer;
    public int selection;
    public int[] starX = new int[3];
    public int[] starY = new int[3];
    public int[] starSpeed = new int[3];
    public int[] starFrame = new int[3];
    public int waveNumber;
    public int waveTimer;
    public int waveProgress = 0;
    public int waveSize;
    public int groundY;
    public int groundSpeed;
    public int backgroundX;
    public int backgroundSpeed;
    public int cloudX;
    public int cloudSpeed;
    public int distance;
    public int targetDistance;
    public int fuel;
    public int fuelTimer;
    public int energy;
    public int energyTimer;
    public int powerUp;
    public int powerUpTimer;
    public int shield;
    public int shieldTimer;
    public int ammo;
    public int reloadTimer;
    public int weapon;
    public int weaponTimer;
    public int bonusScore;
    public int bonusMultiplier;
    public int timeLeft;
    public int timeTick;
    public int countdown;
    public int countdownTimer;
    public int[] particleX = new int[3];
    public int[] particleY = new int[3];
    public int[] particleLife = new int[3];
    public int highScore;
    public int lastScore;
    public int totalScore;
    public int scoreStep;
    public int displayedScore;
    public int rank;
    public int stage;
    public int stageTimer;
    public int stageGoal;
    public int stageProgress;
    public int continues;
    public int difficulty;
    public int[] unlockedStages = {0, 0, 0, 0, 0, 0, 0};
    public int stageCount = 0;
    public int[] stageLengths = {6, 8, 8, 9, 9};
    public int[] trailX = new int[3];
    public int trailIndex;
    public int trailLength;
    public int driftX = 0;
    public int driftY = 0;
    public int limitX = 200;
    public int limitY = 200;
    public int windX;
    public int windY;
    public int gravity;
    public int friction;
    public int[] sparkX = new int[3];
    public int[] sparkY = new int[3];
    public int sparkTimer;
    public int sparkFrame;
    public int sparkCount;
    public int[] sparkType = new int[3];
    public int menuScroll = 0;
    public int menuTarget = 0;
    public int menuSpeed = 0;
    public int menuWidth = 200;
    public int menuAlpha = 0;
    public int[][] grid = new int[3][3];
    public int[][] gridState = new int[3][3];
    public int[][] gridPositions = new int[3][2];
    public int elapsedTime = 0;
    public int lastTime = 0;
    public int frameDelay = 1000;
    public int sleepTime;
    public int idleTicks = 0;
    public static Display display;
    public static int screenState;
    public static int gameState;
    public static int previousScreen;
    public static int subState2;
    public int panelTop;
    public int screenHeight;
    private Thread thread = null;
    public boolean running = true;
    public boolean hasPanel;
    public int keyCode = 0;
    public int leftLabel;
    public int rightLabel;
    public int settingsLabel;
    public int retryLabel;
    public int closeLabel;
    public int selectLabel;
    public int okLabel;
    public int cancelLabel;
    public int exitLabel;
    public int nextLabel;
    public int noLabel;
    public int pressedKey = 0;
    public int releasedKey = 0;
    public int listOffset = 0;
    public boolean loading = false;
    public long startTime = 0L;
    public long pauseTime = -1L;
    public String inputText;
    public int inputLength = 0;
    public int inputCursor;
    public boolean inputActive = false;
    public Image logoImage = null;
    public Image splashImage = null;
    public Image titleImage = null;
    public Image backgroundImage = null;
    public Image panelImage = null;
    public Image[] menuImages = new Image[6];
    public Image[] tileImages = new Image[20];
    public Image[] iconImages = new Image[8];
    public Image[] arrowImages = new Image[4];
    public Image cursorImage = null;
    public Image frameImage = null;
    public Image boxImage = null;
    public Image barImage = null;
    public Image starImage = null;
    public Image lifeImage = null;
    public Image clockImage = null;
    public Image[] digitImages = new Image[11];
    public Image groundImage = null;
    public Image skyImage = null;
    public Image cloudImage = null;
    public Image[] layerImages = new Image[3];
    public Image[] playerImages = new Image[6];
    public Image[] playerJumpImages = new Image[5];
    public Image shadowImage = null;
    public Image[] bulletImages = new Image[2];
    public Image[] explosionImages = new Image[4];
    public Image[] flashImages = new Image[2];
    public Image bossImage = null;
    public Image bossHitImage = null;
    public Image[] enemyImages = new Image[4];
    public Image[] enemyWalkImages = new Image[10];
    public Image[] enemyDeathImages = new Image[15];
    public Image[] obstacleImages = new Image[10];
    public Image[] bonusImages = new Image[7];
    public Image[] powerUpImages = new Image[5];
    public Image shieldImage = null;
    public Image[] stageImages = new Image[7];
    public Image[] stageIconImages = new Image[7];
    public Image[] stageNameImages = new Image[7];
    public Image[] trophyImages = new Image[5];
    public Image[] medalImages = new Image[3];
    public Image[] rankImages = new Image[7];
    public Image winImage = null;
    public Image loseImage = null;
    public Image pauseImage = null;
    public Image[] smallDigitImages = new Image[10];
    public Image[] buttonImages = new Image[3];
    public Image[] arrowButtonImages = new Image[4];
    public Image[] bigDigitImages = new Image[10];
    public Image[] keyImages = new Image[4];
    public Image[] letterImages = new Image[10];
    public Image[] checkImages = new Image[2];
    public Image[] heartImages = new Image[5];
    public Image[] soundImages = new Image[2];
    public Image[] flagImages = new Image[3];
    public Image mapImage = null;
    public Image[] mapIconImages = new Image[7];
    public Image[] pathImages = new Image[4];
    public Image[] markerImages = new Image[3];
    public Image helpImage = null;
    public Image[] effectImages = new Image[15];
    public Image[] sparkImages = new Image[4];
    public Image[] dustImages = new Image[2];
    public Image[] waterImages = new Image[12];
    public Image[] fireImages = new Image[10];
    public Image[] smokeImages = new Image[10];
    public int loadStep = 0;
    public int loadTotal = 0;
    public int imageIndex = 0;
    public int imageCount = 0;
    public int fadeStep = 0;
    public int fadeTotal = 0;
    public int introStep = 0;
    public int introTotal = 0;
    public int creditsY = 0;
    public int creditsStep = 0;
    public int loadProgress;
    private static boolean onLine;
    private static int requestId;
    private static int responseCode;
    private static byte buffer[] = new byte[1024];
    private static StreamConnection connection;
    private static ConnectionInput connectionInput;
    private static DataOutputStream outputStream;
    private static int[] sendBuffer = new int[249];
    private static int[] recvBuffer = new int[256];
    public static int connectionIdle = 0;
    public static int connectionBusy = 1;
    public static int connectionActive = 2;
    public static int modeState = 0;
    private static OnlineSession session = new OnlineSession();

    static
    {
        new Loader();
    }

    private static int retryCount;
    public static int playerIndex = 0;
    public static String playerName = null;
    /**
     * itemCounts, userScores, userNames, localCounts and scoreIds are parallel, six rows each,
     * indexed alike.
     */
    public static int itemCounts[] = {0, 0, 0, 0, 0, 0};
    public static int userScores[][] = {
            {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}
    };
    public static String userNames[][] = {
            {"None", "None", "None"}, {"None", "None", "None"}, {"None", "None", "None"},
            {"None", "None", "None"}, {"None", "None", "None"}, {"None", "None", "None"}
    };
    public int[] localCounts = {0, 0, 0, 0, 0, 0};
    public static final int[] scoreIds = {10082, 10083, 10084, 10085, 10086, 10087};

    private void playOnce(int track)
    {
        // savedState must already exist; it is assigned at the end of the constructor. A volume of
        // 0 or below, including the -1 set by pauseGame, keeps music silent.
        if (savedState.volume > 0)
        {
            stopCurrentTrack();
            // Loop count 1 plays the track once.
            playTrack(track, 1);
        }
    }

    private void playLooped(int track)
    {
        if (savedState.volume > 0)
        {
            stopCurrentTrack();
            // Loop count -1 repeats the track until it is stopped.
            playTrack(track, -1);
        }
    }

    private boolean loadPlayer(int track)
    {
        InputStream inputStream;
        // stopCurrentTrack keeps the current track's player, so no reload is needed.
        if (track == currentTrack)
        {
            return true;
        }
        else
        {
            // State 0 is CLOSED in MMAPI; a closed player is replaced rather than reused.
            if (players[track] != null && players[track].getState() != 0)
            {
                return true;
            }
            try
            {
                // Tracks are MIDI resources named by number, e.g. track 3 loads "/3.mid". The
                // track must be 0..6 to fit players.
                if ((inputStream = getClass().getResourceAsStream((new StringBuffer()).append("/").append(track).append(".mid").toString())) == null)
                {
                    return false;
                }
                players[track] = Manager.createPlayer(inputStream, "audio/midi");
                return true;
            }
            catch (Exception _ex)
            {
                // Any failure creating the player reports false and leaves the slot as it was.
                return false;
            }
        }
    }

    // Player states: 100 unrealized, 200 realized, 300 prefetched, 400 started
    private void playTrack(int track, int loop)
    {
        // Set before stopCurrentTrack so that replaying the current track stops and reuses its
        // player instead of closing it.
        requestedTrack = track;
        stopCurrentTrack();
        if (!loadPlayer(track))
        {
            return;
        }
        try
        {
            players[track].setLoopCount(loop);
            if (players[track].getState() == 100)
            {
                players[track].realize();
                players[track].prefetch();
            }
            else if (players[track].getState() == 200)
            {
                players[track].prefetch();
            }
            // A stopped or freshly prefetched player reports 300 and can start directly. Any other
            // state goes through prefetch first.
            if (getPlayerState(track) == 300)
            {
                players[track].start();
            }
            else
            {
                players[track].prefetch();
                players[track].start();
            }
            // Recorded only after start succeeds; on an exception the previous value stays.
            currentTrack = track;
        }
        catch (Exception _ex)
        {
            return;
        }
    }

    /**
     * Returns 0 both for an empty slot and when getState fails, the same value as MMAPI's CLOSED.
     */
    private int getPlayerState(int stream)
    {
        try
        {
            if (players[stream] == null)
            {
                return 0;
            }
            return players[stream].getState();
        }
        catch (Exception _ex)
        {
        }
        return 0;
    }

    private boolean stopCurrentTrack()
    {
        try
        {
            // When the track about to play is the one already loaded, it is only stopped. The
            // player stays prefetched, so playTrack can restart it without reloading the file.
            if (requestedTrack == currentTrack)
            {
                players[currentTrack].stop();
                return true;
            }
            // While nothing has played yet, currentTrack is -1; the array access throws and the
            // catch returns false.
            if (players[currentTrack] == null)
            {
                return false;
            }
            if (players[currentTrack].getState() == 400)
            {
                players[currentTrack].stop();
                players[currentTrack].close();
            }
            else if (players[currentTrack].getState() == 300)
            {
                players[currentTrack].close();
            }
            // Any other track loses its slot, so the next loadPlayer for it creates a new Player
            // from the resource.
            players[currentTrack] = null;
            return true;
        }
        catch (Exception _ex)
        {
            return false;
        }
    }

    private void pauseGame()
    {
        // Play states 3..99 on screens 10 and 13 move to overlay 100. gameState is passed along so
        // the game can be returned to.
        if (screenState == 10 || screenState == 13)
        {
            if (gameState > 2 && gameState < 100)
            {
                mode2 = 1;
                dialogOffset = 0;
                dialogFrame = 0;
                setScreen(100, gameState);
            }
        }
        else if (screenState == 4 || screenState == 9)
        {
            // After this, playOnce and playLooped stay silent, because the volume is no longer
            // above 0.
            savedState.volume = -1;
        }
        stopCurrentTrack();
        // Marks that a hide happened; showNotify resumes only when this flag is set.
        loading = true;
        frame = 999;
        // An active online session re-enters the current screen with subState2 8, which screen 48
        // maps to select-only soft keys.
        if (modeState == connectionActive)
        {
            subState2 = 8;
            setScreen(screenState, gameState);
        }
    }

    private void resumeGame()
    {
        if (screenState == 10 || screenState == 13)
        {
            if (gameState > 2 && gameState < 100)
            {
                mode2 = 1;
                dialogOffset = 0;
                dialogFrame = 0;
                setScreen(100, gameState);
            }
        }
        else if (screenState == 4 || screenState == 9)
        {
            // Screens 4 and 9 resume at screen 5 rather than where they were.
            setScreen(5, gameState);
        }
        if (loading)
        {
            loading = false;
        }
        // serviceRepaints after repaint makes the paint finish before this returns.
        repaint();
        serviceRepaints();
    }

    public final void hideNotify()
    {
        pauseGame();
    }

    public final void showNotify()
    {
        // Without a prior hideNotify, loading is false and nothing happens. The constructor's
        // refreshScreen call relies on this.
        if (loading)
        {
            resumeGame();
        }
    }

    private void setSoftKeyLabels(int leftLabel, int rightLabel)
    {
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    private void paintSoftKeys()
    {
        // Reset the clip, since earlier drawing may have narrowed it and would cut off the panel.
        graphics.setClip(0, 0, screenWidth, screenHeight2);
        // The panel is drawn only if the screen wants one and at least one side has a label.
        if ((leftLabel != noLabel || rightLabel != noLabel) && hasPanel)
        {
            graphics.setColor(133);
            graphics.fillRect(0, panelTop, screenWidth, screenHeight2 - panelTop);
            graphics.setColor(0xffffff);
            // Labels are indices into texts; -1, the value of noLabel, means that side is empty.
            if (leftLabel != -1)
            {
                // Anchor 36 equals Graphics.BOTTOM|LEFT and 40 equals BOTTOM|RIGHT, pinning the
                // labels to the lower corners.
                BitmapFont.drawText(graphics, texts[leftLabel], 0,
                         screenHeight2, 36);
            }
            if (rightLabel != -1)
            {
                BitmapFont.drawText(graphics, texts[rightLabel], screenWidth,
                         screenHeight2, 40);
            }
        }
    }

    /**
     * Must run before any setScreen call that assigns labels, because until then every label field
     * is 0, a valid texts index. The constructor's early setScreen only reaches cases 0 and -1,
     * which set no labels.
     */
    private void initKeyCodes()
    {
        noLabel = asConstant(-1);
        retryLabel = asConstant(93);
        closeLabel = asConstant(46);
        selectLabel = asConstant(90);
        okLabel = asConstant(60);
        cancelLabel = asConstant(61);
        settingsLabel = asConstant(80);
        exitLabel = asConstant(115);
        nextLabel = asConstant(97);
    }

    private void setScreen(int newScreen, int param)
    {
        // Step survives entering or leaving overlay 100, so pausing and resuming keeps the
        // underlying screen's progress.
        if (newScreen != 100 && screenState != 100)
        {
            step = 0;
        }
        animTick = 0;
        idleTicks = 0;
        loadProgress = 0;
        playerIndex = 0;
        // previousScreen changes only on a real screen change, so re-entering the same screen
        // keeps the return target.
        if (screenState != newScreen)
        {
            previousScreen = screenState;
        }
        screenState = newScreen;
        gameState = param;
        switch (screenState)
        {
        case 1:
            hasPanel = true;
            setSoftKeyLabels(okLabel, cancelLabel);
            break;

        case 10:
            if (gameState == 1)
            {
                step = 0;
                hasPanel = true;
                setSoftKeyLabels(settingsLabel, nextLabel);
            }
            else if (gameState == 106)
            {
                hasPanel = true;
                setSoftKeyLabels(exitLabel, closeLabel);
            }
            else
            {
                hasPanel = false;
                setSoftKeyLabels(noLabel, noLabel);
            }
            break;

        case 13:
        // Screen 13 and overlay 100 share soft-key rules. mode2 picks the labels unless gameState
        // is 92.
        case 100:
            paused = true;
            if (gameState == 92)
            {
                hasPanel = true;
                setSoftKeyLabels(exitLabel, noLabel);
            }
            else
            {
                switch (mode2)
                {
                default:
                    hasPanel = false;
                    setSoftKeyLabels(noLabel, noLabel);
                    break;

                case 4:
                    hasPanel = true;
                    setSoftKeyLabels(noLabel, closeLabel);
                    break;

                case 2:
                    hasPanel = true;
                    setSoftKeyLabels(okLabel, cancelLabel);
                    break;

                case 3:
                    hasPanel = true;
                    setSoftKeyLabels(noLabel, closeLabel);
                    break;
                }
            }
            break;

        case 14:
            hasPanel = true;
            if (confirmStep == 0)
            {
                setSoftKeyLabels(okLabel, cancelLabel);
            }
            else if (confirmStep == 1)
            {
                setSoftKeyLabels(noLabel, nextLabel);
            }
            break;

        case 15:
            hasPanel = true;
            setSoftKeyLabels(okLabel, cancelLabel);
            break;

        case 12:
            hasPanel = true;
            switch (resultMode)
            {
            case 0:
            case 1:
                setSoftKeyLabels(retryLabel, closeLabel);
                break;

            case 2:
            case 3:
                setSoftKeyLabels(selectLabel, noLabel);
                break;
            }
            break;

        case 0:
        case -1:
            step = 0;
            // Screens 0 and -1 move cachedState from its initial -1 to 100.
            setCachedState(100);
            break;

        case 5:
            hasPanel = true;
            setSoftKeyLabels(noLabel, closeLabel);
            break;

        case 6:
            hasPanel = true;
            setSoftKeyLabels(noLabel, closeLabel);
            break;

        case 16:
            hasPanel = true;
            setSoftKeyLabels(okLabel, cancelLabel);
            break;

        case 2:
            // Needs savedState, so screen 2 must not be entered before the constructor finishes.
            playLooped(0);
            hasPanel = false;
            setSoftKeyLabels(noLabel, noLabel);
            break;

        case 3:
            step = 0;
            hasPanel = false;
            setSoftKeyLabels(noLabel, noLabel);
            break;

        case 4:
            listOffset = 0;
            hasPanel = true;
            setSoftKeyLabels(retryLabel, noLabel);
            break;

        case 8:
            hasPanel = true;
            setSoftKeyLabels(noLabel, closeLabel);
            break;

        case 9:
            hasPanel = true;
            setSoftKeyLabels(retryLabel, closeLabel);
            break;

        case 11:
            hasPanel = true;
            setSoftKeyLabels(noLabel, closeLabel);
            break;

        case 48:
            switch (subState2)
            {
            case 0:
                hasPanel = true;
                setSoftKeyLabels(noLabel, closeLabel);
                break;

            case 1:
            case 2:
                hasPanel = true;
                setSoftKeyLabels(okLabel, cancelLabel);
                break;

            case 3:
                hasPanel = false;
                setSoftKeyLabels(noLabel, noLabel);
                break;

            case 4:
                hasPanel = false;
                setSoftKeyLabels(noLabel, noLabel);
                // Substate 4 is painted at once, not on a later frame.
                repaint();
                serviceRepaints();
                break;

            case 5:
                hasPanel = false;
                menu = new ElapsedTimer();
                setSoftKeyLabels(noLabel, noLabel);
                break;

            case 6:
                hasPanel = true;
                setSoftKeyLabels(selectLabel, noLabel);
                break;

            case 7:
            case 8:
                hasPanel = true;
                setSoftKeyLabels(selectLabel, noLabel);
                break;
            }
            break;
        }
        // Only flushes pending paints. The new screen is drawn when something requests a repaint.
        serviceRepaints();
    }

    public GameCanvas(Midlet mgame)
    {
        super();
        // Face 0, style 0, size 0 is the system medium plain font. Style 1 is bold, size 8 small
        // and size 16 large.
        Font.getFont(0, 0, 16);
        font = Font.getFont(0, 0, 0);
        Font.getFont(0, 1, 0);
        Font.getFont(0, 0, 8);
        Font.getFont(0, 1, 8);
        mode = BitmapFont.fontHeight();
        int[] frameCounts = {6, 5, 26, 26, 10, 5, 3};
        BitmapFont.setStyle(2);
        cachedState = -1;
        loadSettings();
        // With hasLanguage 1 the game starts at screen 0, otherwise at -1.
        screenState = hasLanguage == 1 ? 0 : -1;
        setScreen(screenState, gameState);
        midlet = mgame;
        display = Display.getDisplay(mgame);
        frame = 0;
        step = 0;
        level = 0;
        setFullScreenMode(false);
        // Read before switching to full-screen mode, so screenHeight holds the normal-mode height.
        screenHeight = getHeight();
        setFullScreenMode(true);
        initKeyCodes();
        startGame();
        // Assigned only after the thread has started. Code run from the thread must not reach
        // savedState before this.
        savedState = new GameState();
    }
	
	private void startGame()
    {
        display.setCurrent(this);
        refreshScreen();
        // A Thread can be started only once; a second startGame call would throw
        // IllegalThreadStateException.
        if (thread == null)
        {
            thread = new Thread(this);
        }
        thread.start();
    }
	private void refreshScreen()
    {
        showNotify();
    }
	private static void setCachedState(int i)
    {
        cachedState = i;
    }

    private static int asConstant(int s)
    {
        return s;
    }
}
