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
import java.io.DataInputStream;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.game.Sprite;

/**
 * Canvas driving the whole game as a state machine on screenState. run() paces the frames, tick()
 * updates the current screen, and paint() draws it. Many fields are shared scratch values reused
 * across screens.
 *
 * Canvas that both draws and handles keys for every screen. Key handling switches on the static
 * screenState, and the sub-states of each screen live in the shared fields below.
 *
 * Canvas that runs the game as a state machine in screenState. tick advances it and
 * paint draws it.
 *
 * ゲームのメインCanvas。
 *
 * This canvas draws the game, and each screen group has a load and unload routine that drops its
 * images between screens to save heap.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    public int counter = 0;
    public boolean keeperBlocked = false;
    /**
     * Soft-key labels are indices into this table, e.g. continueLabel is 115.
     *
     * Sized to match the 131 strings loadTexts reads from a language resource.
     */
    // ── 텍스트 ──────────────────────────────────────────────────────────────
    public static final String[] texts = new String[131];

    static
    {
        new BitmapFont();
        int[] sizes = {1, 4, 5};
    }

    /**
     * Holds indexes into languages for the resources found, in order. -1 marks an unused slot.
     */
    public int[] languageSlots = {-1, -1, -1, -1, -1, -1};
    public int languageCount = 0;
    public final Font font;
    public final int lineHeight;
    private static int frameBudget;
    // Folder prefix prepended to the paths of localized images
    public String languageDir = null;
    public static final String[] languages = {"/lang.pt", "/lang.es"};
    public static ElapsedTimer sessionTimer;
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
    // ── static 참조 ──────────────────────────────────────────────────────────
    public static final int[] rewards = {185, 163, 196};
    public static final int[] portraitOffsetX = {0, -5, -15};
    public static final int[] portraitOffsetY = {0, -5, 0};
    public static Midlet midlet;
    private static SaveData game = null;
    public Graphics graphics;
    public Random random = new Random();
    // ── 화면 치수 ────────────────────────────────────────────────────────────
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    public int nextState;
    public int step;
    public int level;
    public int frame;
    public int mainMenuIndex = 0;
    public int slideOffset = -120;
    public int menuSelection;
    public int optionIndex;
    public int savedSport;
    public int scrollPos;
    public int kind = 0;
    /**
     * Vertical offset per jump frame: rises to -50 at frame 6, is back at 0 by frame 11, then
     * keeps falling to 70.
     */
    public int[] curve = {0, 0, -19, -37, -45, -49, -50, -49, -45, -37, -19, 0, 15, 30, 50, 70};
    public int upgradeFirst = 0;
    public int upgradeSecond = 0;
    public int upgradeCost = 0;
    public int selectedStat = 0;
    public int pauseMode;
    public int menuStep = 0;
    public int rimDx;
    public int rimDy;
    public int rimDz;
    public int minComponent;
    /**
     * Rows of {draw id, depth key}, rebuilt every frame in paintCharacter.
     */
    // 描画順序 [要素種別][奥行き]
    public int[][] drawOrder = new int[5][2];
    public int[] reactionLevels = new int[3];
    public int newRecord;
    public int[] recordFlags = new int[3];
    public int bounces;
    public int selectedPlayer;
    public int subState;
    public int aimPhase;
    public int animFrame;
    public int direction;
    public int controlStat;
    public int powerStat;
    public int energy;
    public int difficulty;
    public int lives;
    public int[] playerPos = new int[3];
    public int[] moveSpeed = new int[3];
    public int[] baseSpeed = new int[3];
    public int playerScreenX;
    public int playerScreenY;
    public int distToTarget;
    public int[] tuning = new int[3];
    public int[] opponentPos = new int[3];
    public int spriteScreenX;
    public int spriteScreenY;
    public int runupFrame;
    public int spriteFrame;
    public int[] ballPos = new int[3];
    public int[] ballVel = new int[3];
    public int[] ballAccel = new int[3];
    public int[] launchPos = new int[3];
    public int[] ballTarget = new int[3];
    public int flightTicks;
    public int ballScreenX;
    public int ballScreenY;
    public int shadowScreenX;
    public int shadowScreenY;
    public int shotSpeed = 0;
    public int bonusType = 0;
    public int windStrength;
    public int windDirection;
    // ── 투영 ──────────────────────────────────────────────────────────────────
    public int scaleX;
    public int scaleY;
    public int scaleZ;
    public int anchorX;
    public int anchorY;
    public int maxDistance;
    public int farDepth;
    public int nearDepth;
    public int groundLevel = 0;
    public int loopIndex;
    public int innerIndex;
    public int progress;
    public int scaleIndex;
    public int animFrame2;
    public int cosOffset;
    public int sinOffset;
    public int offsetRadius;
    public int aimWingLength;
    public int selection;
    public int[] targetHome = new int[3];
    public int[] targetPoint = new int[3];
    public int[] accumX = new int[3];
    public int[] accumY = new int[3];
    public int targetScreenX;
    public int targetScreenY;
    public int specialType = 0;
    public int boardMinX;
    public int rightBound;
    public int gauge;
    public int aimOffsetX;
    public int aimOffsetY;
    public int swingOffset;
    public int yPhase;
    public int xPhase;
    public int swingPhase;
    public int powerDirection;
    public int powerRating;
    public int offsetYMax;
    public int offsetYStep;
    public int clampMin;
    public int clampMax;
    public int shotRatio;
    public int swingMin;
    public int swingMax;
    public int swingSpeed;
    public int baseRange;
    public int maxSteps;
    public int stepSize;
    public int savedPower;
    public int delay;
    public int bonusMode;
    public int bonusTaken;
    public int countdownTimer;
    /**
     * [0] bonus points, [1] life change of +1, -1 or 0, [2] boost stat or -1.
     */
    public int[] bonusValues = new int[3];
    public int[] bonusPos = new int[3];
    public int[] bonusParams = new int[3];
    /**
     * 0 miss, 1 rim touched without scoring, 2 scored, 3 clean perfect.
     */
    public int hitType;
    public int hitStreak;
    public int thirdRecord;
    public int comboCount;
    public int bestCombo;
    public int score;
    public int bonus;
    public int bonusFlag;
    public int bumpAxis;
    public int bumpAmount;
    public int bumpTimer;
    public int fallStage;
    public int[] challengeScores = {0, 0, 0, 0, 0, 0, 0};
    public int actionTick = 0;
    public int[] stageLengths = {6, 8, 8, 9, 9};
    public int[] landPos = new int[3];
    public int landX;
    public int landY;
    public int iceTicks = 0;
    public int hoverTicks = 0;
    public int spreadX = 200;
    public int spreadY = 200;
    public int hitRectX;
    public int hitRectY;
    public int hitRectW;
    public int hitRectH;
    public int[] targetPos = new int[3];
    public int[] targetOffset = new int[3];
    public int powerScale;
    public int aimBaseZ;
    public int aimSpan;
    public int[] rimPos = new int[3];
    public int bounceDir = 0;
    public int bounced = 0;
    public int rimDistanceXZ = 0;
    public int threshold = 200;
    public int blinkFlag = 0;
    /**
     * Rows of {x, y, z} per obstacle. Rows not placed in a round keep z at 0.
     */
    public int[][] wallPos = new int[3][3];
    public int[][] arrowPoints = new int[3][3];
    public int[][] arrowScreenPoints = new int[3][2];
    public int fired = 0;
    public int powerTarget = 0;
    public int ringWidth = 1000;
    public int bonusValue;
    public int scrollIndex = 0;
    public static Display display;
    // ── 전역 상태 ─────────────────────────────────────────────────────────────
    /**
     * Static, so screenState and gameState are shared by every instance.
     *
     * Static, so every instance of this class shares these.
     */
    public static int screenState;
    // ── 전역 상태 ─────────────────────────────────────────────────────────────
    public static int gameState;
    public static int previousScreen;
    public static int rankingState;
    public int panelTop;
    public int normalHeight;
    private Thread thread = null;
    public boolean running = true;
    public boolean hasPanel;
    public int shift = 0;
    public int leftLabel;
    public int rightLabel;
    public int retryLabel;
    public int chooseLabel;
    public int closeLabel;
    public int confirmLabel;
    public int okLabel;
    public int cancelLabel;
    public int continueLabel;
    public int menuLabel;
    public int noLabel;
    public int visibleLines = 0;
    public int lineCount = 0;
    public int choiceIndex = 0;
    public volatile boolean hidden = false;
    public long startTime = 0L;
    public long lastFrameTime = -1L;
    public String nicknameInput;
    public int bestPlayerIndex = 0;
    public int lastKey;
    public boolean keyPending = false;
    public Image logoImg = null;
    public Image splashImg = null;
    public Image logoTtImg = null;
    public Image aboutImg = null;
    public Image totalImg = null;
    public Image[] keyInfoImgs = new Image[6];
    public Image[] iconImages = new Image[20];
    public Image[] menuImgs = new Image[8];
    public Image[] menuIcons = new Image[4];
    public Image baseBackImg = null;
    public Image basketBackImg = null;
    public Image soccorBackImg = null;
    public Image golfBackImg = null;
    public Image tennisBackImg = null;
    public Image skyTile = null;
    public Image introBackImg = null;
    public Image[] decorImages = new Image[11];
    public Image pressAnyKeyImg = null;
    public Image miniTitleImg = null;
    public Image menuBackImg = null;
    public Image[] manImgs = new Image[3];
    public Image[] particonImgs = new Image[6];
    public Image[] upwinImgs = new Image[5];
    public Image recordImage = null;
    public Image[] windImgs = new Image[2];
    public Image[] arrowImgs = new Image[4];
    public Image[] coinImgs = new Image[2];
    public Image barImage = null;
    public Image digitStrip = null;
    public Image[] readyImgs = new Image[4];
    public Image[] hitImgs = new Image[10];
    public Image[] baseResultImgs = new Image[15];
    public Image[] effTxtImgs = new Image[10];
    public Image[] bonusImages = new Image[7];
    public Image[] gageImgs = new Image[5];
    public Image ballHImg = null;
    public Image[] baseballImgs = new Image[7];
    public Image[] baseballFireImgs = new Image[7];
    public Image[] baseballIceImgs = new Image[7];
    public Image[] basePitchImgs = new Image[5];
    public Image[] baseManImgs = new Image[3];
    public Image[] effectImages = new Image[7];
    public Image baseMiterImg = null;
    public Image speedIconImg = null;
    public Image finishBallImg = null;
    public Image[] basketballImgs = new Image[10];
    public Image[] basketRingImgs = new Image[3];
    public Image[] basketRstImgs = new Image[4];
    public Image[] basketShooterImgs = new Image[10];
    public Image[] targetBasketImgs = new Image[4];
    public Image[] soccorBallImgs = new Image[10];
    public Image[] goalDaeImgs = new Image[2];
    public Image[] soccorPlayerImgs = new Image[5];
    public Image[] soccorNpcImgs = new Image[2];
    public Image[] soccorResultImgs = new Image[3];
    public Image soccorBallBImg = null;
    public Image[] golfBallImgs = new Image[7];
    public Image[] golfPlayerImgs = new Image[4];
    public Image[] golfResultImgs = new Image[3];
    public Image aimImage = null;
    public Image[] playerFrames = new Image[15];
    public Image[] ballFrames = new Image[4];
    public Image[] npcImages = new Image[2];
    public Image[] scoreImages = new Image[12];
    public Image[] wallEffect = new Image[10];
    public Image[] tennisTargetImgs = new Image[10];
    /**
     * The load flags are 0 when the group is not loaded and 1 when it is. Each loader checks its
     * flag before creating images, and each unloader checks it before clearing them.
     */
    public int logoLoaded = 0;
    public int titleLoaded = 0;
    public int aboutLoaded = 0;
    public int recordLoaded = 0;
    public int readyLoaded = 0;
    public int baseLoaded = 0;
    public int basketLoaded = 0;
    public int soccorLoaded = 0;
    public int golfLoaded = 0;
    public int tennisImagesLoaded = 0;
    /**
     * Shared by every step loader and kept between calls. It stays at 100 after a finished load,
     * so it must be set back below 100 before starting a different loader. Otherwise that loader
     * only returns 100 without loading anything or setting its flag.
     */
    public int loadProgress;
    private static boolean awaitingHeader;
    private static int readPos;
    private static int readEnd;
    private static byte buffer[] = new byte[1024];
    private static StreamConnection connection;
    private static StreamReader reader;
    private static DataOutputStream outputStream;
    private static int[] sendBuffer = new int[249];
    private static int[] recvBuffer = new int[256];
    public static int connectionIdle = 0;
    public static int connectingMode = 1;
    public static int connectionActive = 2;
    public static int connectionState = connectionIdle;
    private static Pair cursor = new Pair();

    static
    {
        new Trig();
    }

    private static int phaseIndex;
    public static int rankType = 0;
    public static String serverMessage = null;
    /**
     * ownScores, topScores, topNames, ownRanks and scoreIds are parallel, six rows each,
     * indexed alike.
     */
    public static int ownScores[] = {0, 0, 0, 0, 0, 0};
    public static int topScores[][] = {
            {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}
    };
    public static String topNames[][] = {
            {"None", "None", "None"}, {"None", "None", "None"}, {"None", "None", "None"},
            {"None", "None", "None"}, {"None", "None", "None"}, {"None", "None", "None"}
    };
    public int[] ownRanks = {0, 0, 0, 0, 0, 0};
    public static final int[] scoreIds = {10082, 10083, 10084, 10085, 10086, 10087};

    private void playOnce(int track)
    {
        // game must already exist; it is assigned at the end of the constructor. A volume of
        // 0 or below, including the -1 set by pauseGame, keeps music silent.
        if (game.volume > 0)
        {
            stopCurrentTrack();
            // Loop count 1 plays the track once.
            playTrack(track, 1);
        }
    }

    private void playLooped(int track)
    {
        if (game.volume > 0)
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
    private int getPlayerState(int track)
    {
        try
        {
            if (players[track] == null)
            {
                return 0;
            }
            return players[track].getState();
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
                pauseMode = 1;
                menuStep = 0;
                menuSelection = 0;
                setScreen(100, gameState);
            }
        }
        else if (screenState == 4 || screenState == 9)
        {
            // After this, playOnce and playLooped stay silent, because the volume is no longer
            // above 0.
            game.volume = -1;
        }
        stopCurrentTrack();
        // Marks that a hide happened; showNotify resumes only when this flag is set.
        hidden = true;
        frame = 999;
        // An active online session re-enters the current screen with rankingState 8, which screen 48
        // maps to select-only soft keys.
        if (connectionState == connectionActive)
        {
            rankingState = 8;
            setScreen(screenState, gameState);
        }
    }

    private void resumeGame()
    {
        if (screenState == 10 || screenState == 13)
        {
            if (gameState > 2 && gameState < 100)
            {
                pauseMode = 1;
                menuStep = 0;
                menuSelection = 0;
                setScreen(100, gameState);
            }
        }
        else if (screenState == 4 || screenState == 9)
        {
            // Screens 4 and 9 resume at screen 5 rather than where they were.
            setScreen(5, gameState);
        }
        if (hidden)
        {
            hidden = false;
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
        // Without a prior hideNotify, hidden is false and nothing happens. The constructor's
        // refreshScreen call relies on this.
        if (hidden)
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
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The panel is drawn only if the screen wants one and at least one side has a label.
        if ((leftLabel != noLabel || rightLabel != noLabel) && hasPanel)
        {
            graphics.setColor(133);
            graphics.fillRect(0, panelTop, screenWidth, screenHeight - panelTop);
            graphics.setColor(0xffffff);
            // Labels are indices into texts; -1, the value of noLabel, means that side is empty.
            if (leftLabel != -1)
            {
                // Anchor 36 equals Graphics.BOTTOM|LEFT and 40 equals BOTTOM|RIGHT, pinning the
                // labels to the lower corners.
                BitmapFont.drawText(graphics, texts[leftLabel], 0,
                         screenHeight, 36);
            }
            if (rightLabel != -1)
            {
                BitmapFont.drawText(graphics, texts[rightLabel], screenWidth,
                         screenHeight, 40);
            }
        }
    }

    /**
     * Must run before any setScreen call that assigns labels, because until then every label field
     * is 0, a valid texts index. The constructor's early setScreen only reaches cases 0 and -1,
     * which set no labels.
     */
    private void initLabels()
    {
        noLabel = asConstant(-1);
        chooseLabel = asConstant(93);
        closeLabel = asConstant(46);
        confirmLabel = asConstant(90);
        okLabel = asConstant(60);
        cancelLabel = asConstant(61);
        retryLabel = asConstant(80);
        continueLabel = asConstant(115);
        menuLabel = asConstant(97);
    }

    private void setScreen(int newScreen, int newGameState)
    {
        // Step survives entering or leaving overlay 100, so pausing and resuming keeps the
        // underlying screen's progress.
        if (newScreen != 100 && screenState != 100)
        {
            step = 0;
        }
        progress = 0;
        scrollIndex = 0;
        loadProgress = 0;
        rankType = 0;
        // previousScreen changes only on a real screen change, so re-entering the same screen
        // keeps the return target.
        if (screenState != newScreen)
        {
            previousScreen = screenState;
        }
        screenState = newScreen;
        gameState = newGameState;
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
                setSoftKeyLabels(retryLabel, menuLabel);
            }
            else if (gameState == 106)
            {
                hasPanel = true;
                setSoftKeyLabels(continueLabel, closeLabel);
            }
            else
            {
                hasPanel = false;
                setSoftKeyLabels(noLabel, noLabel);
            }
            break;

        case 13:
        // Screen 13 and overlay 100 share soft-key rules. pauseMode picks the labels unless gameState
        // is 92.
        case 100:
            paused = true;
            if (gameState == 92)
            {
                hasPanel = true;
                setSoftKeyLabels(continueLabel, noLabel);
            }
            else
            {
                switch (pauseMode)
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
            if (scrollPos == 0)
            {
                setSoftKeyLabels(okLabel, cancelLabel);
            }
            else if (scrollPos == 1)
            {
                setSoftKeyLabels(noLabel, menuLabel);
            }
            break;

        case 15:
            hasPanel = true;
            setSoftKeyLabels(okLabel, cancelLabel);
            break;

        case 12:
            hasPanel = true;
            switch (optionIndex)
            {
            case 0:
            case 1:
                setSoftKeyLabels(chooseLabel, closeLabel);
                break;

            case 2:
            case 3:
                setSoftKeyLabels(confirmLabel, noLabel);
                break;
            }
            break;

        case 0:
        case -1:
            step = 0;
            // Screens 0 and -1 move frameBudget from its initial -1 to 100.
            setFrameBudget(100);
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
            // Needs game, so screen 2 must not be entered before the constructor finishes.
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
            choiceIndex = 0;
            hasPanel = true;
            setSoftKeyLabels(chooseLabel, noLabel);
            break;

        case 8:
            hasPanel = true;
            setSoftKeyLabels(noLabel, closeLabel);
            break;

        case 9:
            hasPanel = true;
            setSoftKeyLabels(chooseLabel, closeLabel);
            break;

        case 11:
            hasPanel = true;
            setSoftKeyLabels(noLabel, closeLabel);
            break;

        case 48:
            switch (rankingState)
            {
            case 0:
                hasPanel = true;
                setSoftKeyLabels(continueLabel, closeLabel);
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
                sessionTimer = new ElapsedTimer();
                setSoftKeyLabels(noLabel, noLabel);
                break;

            case 6:
                hasPanel = true;
                setSoftKeyLabels(confirmLabel, noLabel);
                break;

            case 7:
            case 8:
                hasPanel = true;
                setSoftKeyLabels(confirmLabel, noLabel);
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
        lineHeight = BitmapFont.fontHeight();
        int[] frameCounts = {6, 5, 26, 26, 10, 5, 3};
        BitmapFont.initCache(2);
        frameBudget = -1;
        detectLanguages();
        // With languageCount 1 the game starts at screen 0, otherwise at -1.
        screenState = languageCount == 1 ? 0 : -1;
        setScreen(screenState, gameState);
        midlet = mgame;
        display = Display.getDisplay(mgame);
        frame = 0;
        step = 0;
        level = 0;
        setFullScreenMode(false);
        // Read before switching to full-screen mode, so normalHeight holds the normal-mode height.
        normalHeight = getHeight();
        setFullScreenMode(true);
        initLabels();
        startGame();
        // Assigned only after the thread has started. Code run from the thread must not reach
        // game before this.
        game = new SaveData();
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
	private static void setFrameBudget(int i)
    {
        frameBudget = i;
    }

    private static int asConstant(int s)
    {
        return s;
    }

    /**
     * One frame of game logic. A queued key is handled first, so its state change applies in this
     * same frame. Exceptions from the screen logic are printed and swallowed, so the scheduling at
     * the end still runs.
     */
    private void tick() {
        try {
            if (this.keyPending) {
                handleKey(this.lastKey);
                this.keyPending = false;
            }
            stateSwitch:
            switch (screenState) {
            case 0:
                if (step == 0) loadLogoImages();
                fillBackground(this.graphics, 0, 0, 0);
                // The logo is held for 60 ticks. Its images are loaded on the first tick and freed
                // before leaving.
                if (step >= 60) {
                    unloadLogoImages();
                    setScreen(1, gameState);
                } else {
                    step++;
                }
                if (level == 1) level = 0;
                break;

            case 2:
                if (step == 0) loadTitleImages();
                if (getPlayerState(0) != 400)  playLooped(0);
                // After 300 ticks the title hands over to the loading screen, with screen 4 as its
                // destination.
                if (step >= 300) {
                    unloadTitleImages();
                    mainMenuIndex = 0;
                    nextState = 4;
                    setScreen(3, gameState);
                } else
                    step++;
                break;

            case 3:

                // Loading runs in three phases: step 0 resets, step 1 polls loadInfoStep until it
                // reports 100, and the next tick switches to nextState. The repaint lets the
                // finished bar be drawn once.
                if (step == 0) {
                    loadProgress = 0;
                    step++;
                } else if (step == 1) {
                    progress = loadInfoStep();
                    if (progress == 100) {
                        step++;
                        repaint();
                    }
                } else
                    setScreen(nextState, gameState);
                break;

            case 4:

                // Step 10 is the signal to act on the chosen entry. mainMenuIndex 0 to 4 lead to
                // screens 9, 48, 5, 6 and 8.
                if (step == 10) {
                    scrollPos = 0;
                    switch (mainMenuIndex) {
                    case 0:
                        selectedPlayer = 0;
                        kind = 0;
                        setScreen(9, gameState);
                        break;
                    case 1:
                        rankingState = 0;
                        setScreen(48, gameState);
                        break;
                    case 2:
                        optionIndex = 0;
                        setScreen(5, gameState);
                        break;
                    case 3:
                        scrollPos = 0;
                        scrollIndex = 0;
                        setScreen(6, gameState);
                        break;
                    case 4:
                        setScreen(8, gameState);
                        break;
                    }

                }
                int result;
                if ((result = getPlayerState(0)) != 400) {
                    stopCurrentTrack();
                    playLooped(0);
                }
                break;

            case 9:

                // Slide-in: steps 0 to 4 give slideOffset the values -80, -60, -40, -20 and 0. This
                // block does not advance steps 5 to 10. The switch runs only once step is above
                // 10.
                if (step < 5) {
                    slideOffset = step * 20 - 80;
                    step++;
                } else if (step > 10) {
                    step = 0;
                    switch (nextState) {
                    case 10:
                        // Row selectedPlayer of game.playerStats gives the power stat (index 0) and the
                        // control stat (index 1).
                        powerStat = game.playerStats[selectedPlayer][0];
                        controlStat = game.playerStats[selectedPlayer][1];
                        unloadInfoImages();
                        actionTick = 0;
                        gameState = 0;
                        setScreen(nextState, gameState);
                        // Returning here skips the frame counter, setFrameBudget and repaint for
                        // this tick.
                        return;

                    default:
                        optionIndex = 0;
                        setScreen(nextState, gameState);
                    }
                }
                break;

            // Screens 10 and 13 share the per-kind update. kind 0 to 4 selects the routine.
            case 10:

            case 13:
                switch (kind) {
                case 0:
                    updateBaseball();
                    break;
                case 1:
                    updateBasketball();
                    break;
                case 2:
                    updateSoccer();
                    break;
                case 3:
                    updateGolf();
                    break;
                case 4:
                    updateTennis();
                    break;
                }
                // gameState 91 ends a round. The score is stored, all image sets are freed, and
                // the next kind starts while kind is below 4.
                if (gameState == 91) {
                    // challengeScores holds one score per kind, and index 6 accumulates the bonus
                    // across rounds, so the array needs at least 7 entries.
                    challengeScores[kind] = score;
                    challengeScores[6] += bonus;
                    unloadBaseballImages();
                    unloadBasketballImages();
                    unloadSoccerImages();
                    unloadGolfImages();
                    unloadTennisImages();
                    if (kind < 4) {
                        kind++;
                        setScreen(screenState, 0);
                    }
                }
                // gameState 0 stops here. Any other value falls through into the case 100
                // handling.
                if (gameState == 0) {
                    break;
                }
                // otherwise continue with the in-game menu handling below
            case 100:

                if (gameState == 106 && actionTick == 0) {
                    // The result is discarded, so this only advances the random sequence.
                    // actionTick keeps it to once per visit to state 106.
                    Math.abs(this.random.nextInt());
                    actionTick = 1;
                }

                // Same slide as screen 9: menuStep 0 to 4 gives -80 up to 0, and menuStep 6 to 10 gives
                // (4 - menuStep) * 20, from -40 to -120. menuStep 5 is not advanced here. Above 10,
                // menuSelection picks the action.
                if (pauseMode == 1) {
                    if (menuStep < 5) {
                        slideOffset = menuStep * 20 - 80;
                        menuStep++;
                    } else if (menuStep > 10) {
                        menuStep = 0;
                        switch (menuSelection) {
                        case 0:
                            setScreen(previousScreen, gameState);
                            break;
                        case 1:
                            pauseMode = 4;
                            setScreen(screenState, gameState);
                            break;
                        case 2:
                            pauseMode = 3;
                            setScreen(screenState, gameState);
                            break;
                        case 3:
                            pauseMode = 2;
                            setScreen(screenState, gameState);
                            break;
                        }
                    } else if (menuStep > 5) {
                        slideOffset = (4 - menuStep) * 20;
                        menuStep++;
                    }
                }
                break;

            case 12:

                if (optionIndex == 0) {
                    upgradeFirst = 0;
                    upgradeSecond = 0;
                    upgradeCost = 0;
                }
                break;
            case 48:

                switch (rankingState) {
                case 3:
                    nicknameInput = null;
                    nicknameInput = new String("");
                    // The form is titled with texts[126]. break stateSwitch skips the packet
                    // reading below for this tick.
                    nicknameInput = inputText(texts[126].getBytes(), nicknameInput.getBytes(), 8, 0);
                    handleState();
                    break stateSwitch;
                case 4:

                    // The app property Ranking-Host, when set, names the host. Otherwise counter 11
                    // picks the first host and any other value picks the second. All use the same
                    // port.
                    if (midlet.getAppProperty("Ranking-Host") != null)
                        connect(midlet.getAppProperty("Ranking-Host"), 17001);
                    else if (counter == 11)
                        connect("gameserver1.example", 17001);
                    else {
                        connect("203.0.113.10", 17001);
                    }
                    break;
                case 5:
                    break;
                default:
                    break stateSwitch;
                }
                // packets arrive as a 2-byte big-endian length followed by the body
                try {
                    // Framing alternates on awaitingHeader. While it is true, the 2-byte header is
                    // awaited. While it is false, the rest of the packet is awaited. readPos is
                    // not reset after the header, so the body lands right after it in buffer.
                    if (reader != null && reader.available() > 0) {
                        // The read never asks for more than readEnd - readPos bytes, so it cannot
                        // consume bytes of the next packet.
                        loopIndex = reader.readBytes(buffer, readPos, readEnd - readPos);
                        if (loopIndex > 0) {
                            readPos += loopIndex;
                            if (readPos == readEnd) {
                                if (awaitingHeader) {
                                    // The length counts the header too. For bytes 0x00 0x0A,
                                    // readEnd becomes 10, and 8 body bytes follow. A value of 2 or
                                    // below (no body) or beyond the buffer size is rejected.
                                    int packetLength = (buffer[0] << 8 & 0xff00) | (buffer[1] & 0xff);
                                    if (packetLength <= readPos || packetLength > buffer.length) {
                                        throw new IllegalStateException("packet length " + packetLength);
                                    }
                                    readEnd = packetLength;
                                } else {
                                    // phaseIndex is the whole packet length, header included.
                                    // Reading then restarts with a 2-byte header.
                                    phaseIndex = readEnd;
                                    writeBytes(recvBuffer, 0, buffer, readEnd);
                                    handlePacket();
                                    readPos = 0;
                                    readEnd = 2;
                                }
                                awaitingHeader = !awaitingHeader;
                            }
                        }
                    }
                } catch (Exception ex) {
                    closeConnection();
                    phaseIndex = 0;
                    handleState();
                }
                // Past 80 on sessionTimer.seconds, the exchange ends the same way as on an error.
                if (80 < sessionTimer.seconds) {
                    closeConnection();
                    phaseIndex = 0;
                    handleState();
                }
                step++;
                break;
            }
            // frame is not advanced on screen 100. It wraps to 0 after 10000, which keeps the
            // frame % 3 and frame % 10 blinking going.
            if (screenState != 100)
                frame++;
            if (frame > 10000) {
                frame = 0;
            }
        } catch (Exception ex) {
           System.out.println(ex);
        }
        // Sub-state 5 of screen 48 schedules with 200 and does not repaint. Every other screen
        // uses 150 and repaints.
        if (screenState == 48 && rankingState == 5) {
            setFrameBudget(200);
            return;
        }
        setFrameBudget(150);
        repaint();
    }

    /**
     * Values of zero or less do nothing. An interrupted sleep is ignored.
     */
    private static void sleepFor(int ms) {
        try {
            if (ms > 0) {
                Thread.sleep(ms);
                Thread.yield();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Game loop. It waits for a usable screen size, derives the layout from it, then ticks each
     * time frameBudget carries a frame budget.
     */
    public final void run() {

        int msRemaining  = 0;
        int forcedUpdate = 0;

        // Polls every 400 ms while getHeight() still equals normalHeight.
        while (this.normalHeight == getHeight()) {
            try {
                Thread.sleep(400L);
            } catch (Exception ex) {
            }
        }
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.centerX = this.screenWidth >> 1;
        this.centerY = this.screenHeight >> 1;
        // lineHeight is the font line height. With a height of 320 and lineHeight 12, panelTop is 307.
        this.panelTop = this.screenHeight - this.lineHeight - 1;
        this.startTime = System.currentTimeMillis();

        do {
            // During play on screens 10 and 13, a gap over 3000 ms between loop passes is handled
            // as a hide followed by a show. A lastFrameTime of -1 disables the check.
            if (((screenState == 10) || (screenState == 13))
                    && this.lastFrameTime != -1L
                    && this.startTime - this.lastFrameTime > 3000L) {
                hideNotify();
                showNotify();
            }

            this.lastFrameTime = this.startTime;

            // Nothing is ticked and no sleep happens while hidden is set.
            if (!this.hidden) {
                try {
                    // frameBudget is a one-shot request: a value of 0 or more is the frame budget
                    // in ms. Resetting it to -1 makes each request run tick only once. msRemaining
                    // keeps the last budget.
                    if (frameBudget >= 0) {
                        msRemaining  = frameBudget;
                        frameBudget = -1;
                        tick();
                    }

                    // delay is the budget minus the time already spent, minus 20 ms per
                    // game.speed. For a budget of 150, 40 ms spent and speed 2, that gives 70.
                    // Zero or less becomes 12 ms, so the thread always sleeps a little.
                    int remaining = msRemaining - (int) (System.currentTimeMillis() - this.startTime);
                    int delay = remaining - game.speed * 20;
                    if (delay <= 0) {
                        delay = 12;
                    }
                    sleepFor(delay);
                    this.startTime = System.currentTimeMillis();
                } catch (Exception ex) {
                }
            }
        } while (this.running);
    }

    public final void paint(Graphics graphics) {

        // The first Graphics handed in is kept and used for all later drawing, including drawing
        // done from tick().
        if (this.graphics == null)
            this.graphics = graphics;

        switch (screenState) {
        case -1:
            drawLanguageSelect(this.graphics);
            break;
        case 0:
            drawLogoScreen(this.graphics);
            break;
        case 1:
            drawConfirm(this.graphics);
            break;
        case 2:
            drawTitleScreen(this.graphics);
            break;
        case 3:
            drawLoadingScreen(this.graphics, texts[79]);
            break;
        case 4:
            drawMainMenu(this.graphics);
            break;
        case 5:
            drawOptionsMenu(this.graphics);
            break;
        case 6:
            drawTabs(this.graphics);
            break;
        case 8:
            drawAboutScreen(this.graphics);
            break;
        // The music check also runs while painting screen 9, restarting track 0 whenever its state
        // is not 400.
        case 9: {
            int result;
            if ((result = getPlayerState(0)) != 400) {
                stopCurrentTrack();
                playLooped(0);
            }
            drawMenuBackground(this.graphics);
            drawCarousel(this.graphics);
            break;
        }
        case 10:
        case 13:
            // With gameState 0, screens 10 and 13 show the same caption as the loading screen.
            // Otherwise they fall into the case 100 drawing.
            if (gameState == 0) {
                drawLoadingScreen(this.graphics, texts[79]);
                break;
            }
        case 100:
            drawState();
            break;
        case 11:
            drawRecordsScreen(this.graphics);
            drawFrameInfo(this.graphics);
            break;
        case 12:
            drawUpgradeScreen(this.graphics);
            break;
        case 14:
            drawChallengeEntry(this.graphics);
            break;
        case 15:
            drawResetConfirm();
            break;
        case 16:
            drawQuitConfirm(this.graphics);
            break;
        case 48:
            switch (rankingState) {
            case 0:
                drawRankingSummary();
                break;
            case 1:
                drawTextPage((String) null, (String) null);
                BitmapFont.drawText(this.graphics, texts[117], centerX, centerY - lineHeight * 2, 17);
                BitmapFont.drawText(this.graphics, new StringBuffer().append(texts[118]).append("?").toString(), centerX, centerY - lineHeight, 17);
                break;
            case 2:
                drawTextPage((String) null, (String) null);
                this.graphics.setColor(0);
                BitmapFont.drawText(this.graphics, texts[119], centerX, centerY - lineHeight * 2, 17);
                this.graphics.setColor(16711680);
                BitmapFont.drawText(this.graphics, new StringBuffer().append("").append(game.nickname).toString(), centerX, centerY - lineHeight, 17);
                BitmapFont.drawText(this.graphics, new StringBuffer().append("").append(game.nickname).toString(), centerX + 1, centerY - lineHeight, 17);
                this.graphics.setColor(0);
                BitmapFont.drawText(this.graphics, new StringBuffer().append(texts[120]).append("?").toString(), centerX, centerY, 17);
                break;
            case 4:
                drawLoadingScreen(this.graphics, texts[121]);
                break;
            case 5:
                drawLoadingScreen(this.graphics, texts[121]);
                break;
            case 6:
                drawRankingTable();
                break;
            case 7:
                drawTextPage(texts[122], serverMessage);
                break;
            case 8:
                drawTextPage((String) null, (String) null);
                drawTextBlock(texts[123], centerX - 90, centerY - lineHeight * 2, centerX + 90, this.screenHeight);
                break;
            }
            break;
        }
        // Soft keys are drawn last so they sit above every screen.
        paintSoftKeys();
    }

    private void drawRankingSummary() {
        int x = this.centerX;
        // Picks the highest of the three bestScores for choiceIndex, with ties keeping the lower
        // index. For values 5, 7 and 7, index 1 wins.
        if (game.bestScores[0][choiceIndex] < game.bestScores[1][choiceIndex]) {
            bestPlayerIndex = 1;
        } else {
            bestPlayerIndex = 0;
        }
        if (game.bestScores[bestPlayerIndex][choiceIndex] < game.bestScores[2][choiceIndex])
        	bestPlayerIndex = 2;
        drawTextPage(texts[125], null);
        graphics.drawImage(particonImgs[choiceIndex], x - 55, 30, 20);
        graphics.setColor(0x0);
        // Drawing text twice, one pixel apart, gives a bold look. The same pattern is used
        // throughout.
        BitmapFont.drawText(graphics, texts[21+choiceIndex], x - 5, 45, 20);
        BitmapFont.drawText(graphics, texts[21+choiceIndex], x - 5 + 1, 45, 20);
        // The ball images are skipped on every third frame, so they blink.
        if (this.frame % 3 != 0) {
            graphics.drawImage(arrowImgs[1], x - 80, 45, 20);
            graphics.drawImage(arrowImgs[0], x + 90, 45, 20);
        }
        this.graphics.setColor(0xdfffff);
        this.graphics.fillRect(3, 80, this.screenWidth - 6, 60);
        this.graphics.setColor(0xffffff);
        this.graphics.fillRect(3, 85, this.screenWidth - 6, 50);
        drawPortrait(this.graphics, x - 80, 88, bestPlayerIndex);
        this.graphics.setColor(0x0);
        BitmapFont.drawText(graphics, texts[27 + bestPlayerIndex ], x - 20, 92, 20);
        BitmapFont.drawText(graphics, texts[27 + bestPlayerIndex ], x - 20+1, 92, 20);
        this.graphics.setColor(0x6dac);
        BitmapFont.drawText(graphics, texts[89], x - 20, 107, 20);
        BitmapFont.drawText(graphics, texts[89], x - 20+1, 107, 20);
        BitmapFont.drawText(graphics, new StringBuffer().append("").append(game.bestScores[bestPlayerIndex][choiceIndex]).toString(), x + 80, 107, 24);
        BitmapFont.drawText(graphics, new StringBuffer().append("").append(game.bestScores[bestPlayerIndex][choiceIndex]).toString(), x + 80 + 1, 107, 24);
    }

    private void drawRankingTable() {
        int x = this.centerX;
        drawTextPage(texts[124], null);
        graphics.drawImage(particonImgs[choiceIndex], x - 55, 30, 20);
        graphics.setColor(0x0);
        BitmapFont.drawText(graphics, texts[21+choiceIndex], x - 5, 45, 20);
        BitmapFont.drawText(graphics, texts[21+choiceIndex], x - 5 + 1, 45, 20);
        if (this.frame % 3 != 0) {
            graphics.drawImage(arrowImgs[1], x - 80, 45, 20);
            graphics.drawImage(arrowImgs[0], x + 90, 45, 20);
        }
        this.graphics.setColor(0x6dac);
        this.graphics.fillRect(0, 80, this.screenWidth, this.lineHeight);
        this.graphics.setColor(0xffffff);

        BitmapFont.drawText(graphics, texts[61], 5, 80, 20);
        BitmapFont.drawText(graphics, texts[61], 5 - 1, 80, 20);

        BitmapFont.drawText(graphics, texts[127], x, 80, 17);
        BitmapFont.drawText(graphics, texts[127], x + 1, 80, 17);
        BitmapFont.drawText(graphics, texts[89], this.screenWidth - 5, 80, 24);
        BitmapFont.drawText(graphics, texts[89], this.screenWidth - 5 - 1, 80, 24);
        this.graphics.setColor(0x0);
        // Three rows, each placed at 80 + (row + 1) * lineHeight + 5.
        for (int row = 0; row < 3; row++) {
            BitmapFont.drawText(graphics, new StringBuffer().append("").append(row + 1).toString(), 5, 80 + (row + 1) * this.lineHeight + 5, 20);
            BitmapFont.drawText(graphics, topNames[choiceIndex][row], x, 80 + (row + 1) * this.lineHeight + 5, 17);
            BitmapFont.drawText(graphics, new StringBuffer().append("").append(topScores[choiceIndex][row]).toString(), this.screenWidth - 5, 80 + (row + 1) * this.lineHeight + 5, 24);
        }
        this.graphics.setColor(0xffffff);
        this.graphics.fillRect(3, 80 + 6 * this.lineHeight + 5, this.screenWidth - 6, this.lineHeight);
        this.graphics.setColor(0x6dac);
        BitmapFont.drawText(graphics, texts[16], 5, 80 + 5 * this.lineHeight + 5, 20);
        BitmapFont.drawText(graphics, texts[16], 5 - 1, 80 + 5 * this.lineHeight + 5, 20);
        BitmapFont.drawText(graphics, texts[127], x, 80 + 5 * this.lineHeight + 5, 17);
        BitmapFont.drawText(graphics, texts[127], x + 1, 80 + 5 * this.lineHeight + 5, 17);
        BitmapFont.drawText(graphics, texts[89], this.screenWidth - 5, 80 + 5 * this.lineHeight + 5, 24);
        BitmapFont.drawText(graphics, texts[89], this.screenWidth - 5 - 1, 80 + 5 * this.lineHeight + 5, 24);
        this.graphics.drawLine(0, 80 + 5 * this.lineHeight, this.screenWidth, 80 + 5 * this.lineHeight);
        this.graphics.setColor(0xff0000);
        // The own entry is hidden whenever frame is a multiple of 10. loopIndex 0 and 1 draw it at
        // x and x + 1.
        if (this.frame % 10 != 0) {
        	loopIndex = 0;
            for (loopIndex = 0; loopIndex < 2; loopIndex++) {
                BitmapFont.drawText(graphics, new StringBuffer().append("").append(ownRanks[choiceIndex]).toString(), 5 + loopIndex, 80 + (6 * this.lineHeight + 5), 20);
                BitmapFont.drawText(graphics, game.nickname, x + loopIndex, 80 + (6 * this.lineHeight + 5), 17);
                BitmapFont.drawText(graphics, new StringBuffer().append("").append(ownScores[choiceIndex]).toString(), this.screenWidth - 5 + loopIndex, 80 + (6 * this.lineHeight + 5), 24);
            }
        }
    }

    private void drawConfirm(Graphics graphics) {
        drawTextPage((String) null, (String) null);
        drawOutlinedText(graphics, new StringBuffer().append(texts[130]).append(" ").append(texts[44]).append("?").toString(), this.centerX, this.centerY - 20,
                17);
    }

    private void drawState() {
        switch (kind) {
        case 0:
            drawBaseball(graphics);
            break;
        case 1:
            drawBasketball(graphics);
            break;
        case 2:
            drawSoccer(graphics);
            break;
        case 3:
            drawGolf(graphics);
            break;
        case 4:
            drawTennis(graphics);
            break;
        }
        if (screenState == 100) {
            drawPauseMenu(graphics);
            return;
        }
        if (gameState == 106) {
            if (actionTick != 0) {
                drawInstructions();
                return;
            }
        } else {
            if (gameState == 92) {
                drawResultTable(graphics);
                return;
            }
            if (gameState > 2 && gameState < 100) {
                graphics.drawImage(keyInfoImgs[4], 1, this.screenHeight - 10, 20);
            }
        }
    }

    private void drawTextBlock(String text, int x, int y, int width, int height) {
        // The number of lines that fit is height / lineHeight. Drawing starts at line scrollIndex and
        // stops early when the wrapped text runs out.
        visibleLines = height / lineHeight;
        String[] lines = wrapText(text, width - 15);
        lineCount = lines.length;
        graphics.setColor(0);
        loopIndex = 0;
        while (loopIndex < visibleLines) {
            if (loopIndex == lineCount) {
                return;
            }
            BitmapFont.drawText(graphics, lines[scrollIndex + loopIndex], x + 10, y + lineHeight * loopIndex, 20);
            loopIndex++;
        }
    }

    /**
     * Reads exactly 131 strings with readUTF. On any error the rest are left as they were.
     */
    private void loadTexts(String path) {
        InputStream resourceAsStream = getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(resourceAsStream);
        try {
            for (int i = 0; i < 131; i++) {
                texts[i] = stream.readUTF();
            }
        } catch (Exception ex) {
        }
        try {
            stream.close();
        } catch (Exception ex) {
        }
    }

    // Records which language resources are present in the jar.
    private void detectLanguages() {
        // A language counts as present only if its resource opens and one byte can be read. A
        // missing resource throws on read and is skipped.
        for (int i = 0; i < languages.length; i++) {
            try {
                InputStream resourceAsStream = getClass().getResourceAsStream(languages[i]);
                resourceAsStream.read();
                resourceAsStream.close();
            } catch (Exception ex) {
                continue;
            }
            languageSlots[languageCount] = i;
            languageCount++;
        }
        // With exactly one language present, its texts load at once.
        if (languageCount == 1) {
            loadTexts(languages[languageSlots[0]]);
        }
    }

    private void drawLanguageSelect(Graphics graphics) {
        String[] names = {"Portugu\u00eas", "Espa\u00f1ol"};
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // thickness is 15 on screens wider than 128 px and 10 otherwise.
        int thickness = screenWidth > 128 ? 15 : 10;
        int earHeight = thickness + 5;
        int earWidth = thickness + 2;
        int size = screenWidth / 3 * 2;
        // Shift binds looser than minus, so this is (screenWidth - size) / 2. For a width of 240,
        // size is 160 and left is 40.
        int left = screenWidth - size >> 1;
        int top = screenHeight - size - earHeight >> 1;
        graphics.setColor(5263440);
        // An arc from 180 to 360 degrees fills the lower half of the circle. The black arc drawn
        // later over it leaves a band thickness pixels wide.
        graphics.fillArc(left, top, size, size, 180, 180);
        graphics.fillRect(left - thickness, top + (size >> 1) - thickness, thickness << 1, thickness);
        graphics.fillRect(left - thickness + size, top + (size >> 1) - thickness, thickness << 1, thickness);
        graphics.fillArc(left + ((size >> 1) - earWidth >> 1) + thickness, top + (size >> 1) - earHeight - thickness, earWidth, earHeight, 360, 360);
        graphics.fillArc(left - thickness + size - ((size >> 1) - earWidth >> 1) - thickness, top + (size >> 1) - earHeight - thickness, earWidth, earHeight, 360, 360);
        graphics.setColor(0);
        graphics.fillArc(left + thickness, top + thickness, size - (thickness << 1), size - (thickness << 1), 180, 180);
        // Centres the list vertically, allowing font height + 2 per entry.
        int listTop = screenHeight - (font.getHeight() + 2) * languageCount >> 1;
        graphics.setColor(16777215);
        graphics.setFont(font);
        for (int i = 0; i < languageCount; i++) {
            // The x position is (screenWidth - stringWidth / 2 - 17) >> 1. For a width of 240 and
            // a text width of 100, that is 86.
            BitmapFont.drawText(graphics, new StringBuffer().append("").append(i + 1).append(". ").append(names[languageSlots[i]]).toString(),
                    screenWidth - font.stringWidth("1. Portugu\u00eas") / 2 - 17 >> 1, listTop + i * (font.getHeight() + 2) + 5, 0);
        }
    }

    // Number keys starting at '1' (key code 49) pick a language.
    private void selectLanguage(int keyCode) {
        // Key '1' (49) maps to slot 0, '2' to slot 1, and so on. Only a filled slot is accepted.
        if (keyCode >= 49 && keyCode < 49 + languages.length && languageSlots[keyCode - 49] >= 0) {
            setScreen(0, gameState);
            loadTexts(languages[languageSlots[keyCode - 49]]);
            // The directory follows the key pressed, not the language index stored in the slot.
            if (keyCode == 49) {
                languageDir = "/portugues";
            }
            if (keyCode == 50) {
                languageDir = "/espanhol";
            }
        }
    }

    // Splits text into lines that fit the given width; '&' forces a line break.
    private static String[] wrapText(String text, int width) {
        char space = ' ';
        char breakMark = '&';
        int len = text.length();

        // Capacity guess of three slots per full line width of text, at least five. For example,
        // text 300 px wide at width 100 gives (300/100)*3 = 9 slots. width must not be zero, and
        // the array grows below if the guess is too small.
        int estimatedLines = (BitmapFont.textWidth(text) / width) * 3;
        if (estimatedLines < 5)
            estimatedLines = 5;
        String[] lines = new String[estimatedLines];

        int count = 0;
        int s = 0;
        int nextBreak, lineEnd, wordEnd;
        int forceBreak = nextBreak = lineEnd = wordEnd = 0;
        // nextBreak is the next '&', or len once none remain. Because it becomes len, it will equal
        // lineEnd when the spaces run out, and that is what forces the final tail out as a line.
        nextBreak = text.indexOf(breakMark);
        if (-1 == nextBreak)
            nextBreak = len;
        do {
            // 空格处可断行，'&' 处强制换行
            lineEnd = text.indexOf((char) space, lineEnd + 1);
            if (-1 == lineEnd)
                lineEnd = len;
            else {
                // wordEnd is the end of the word after lineEnd, either the next space or an earlier
                // '&'. It is used to test whether adding that word would overflow the width.
                wordEnd = text.indexOf((char) space, lineEnd + 1);
                if (-1 == wordEnd)
                    wordEnd = len;
                int newPos;
                if (nextBreak != len && (newPos = text.indexOf((char) breakMark, lineEnd + 1)) < wordEnd)
                    wordEnd = newPos;
            }
            // A '&' at or before the candidate space forces the break there. Once no '&' and no
            // space remain, both indices equal len, so the leftover text is always emitted.
            if (nextBreak <= lineEnd) {
                forceBreak = 1;
                lineEnd = nextBreak;
                nextBreak = text.indexOf((char) breakMark, nextBreak + 1);
                if (-1 == nextBreak)
                    nextBreak = len;
            }
            // The line is cut only when a break is forced or when the next word would not fit.
            // Otherwise the words keep accumulating.
            if (1 == forceBreak || width < BitmapFont.substringWidth(text, s, wordEnd - s)) {
                forceBreak = 0;
                // A single word wider than the line is cut back until it fits in width - 10, which
                // leaves room for the appended "-".
                if (width < BitmapFont.substringWidth(text, s, lineEnd - s)) {
                    do {
                        lineEnd--;
                    } while (width - 10 < BitmapFont.substringWidth(text, s, lineEnd - s));
                    lines[count] = new StringBuffer().append(text.substring(s, lineEnd)).append("-").toString();
                    // Together with the ++ below, this starts the next line at the first character
                    // that was not printed. In the normal case s skips past the space or '&'.
                    lineEnd--;
                } else
                    lines[count] = text.substring(s, lineEnd);
                // When full, capacity doubles (5, 10, 20, ...) and the lines written so far are
                // copied over.
                if (++count >= estimatedLines) {
                    String[] temp = new String[estimatedLines];
                    System.arraycopy(lines, 0, temp, 0, temp.length);
                    estimatedLines *= 2;
                    lines = new String[estimatedLines];
                    System.arraycopy(temp, 0, lines, 0, temp.length);
                }
                s = ++lineEnd;
            }
        } while (lineEnd < len);
        // Trims the result to the lines actually produced.
        String[] result = new String[count];
        System.arraycopy(lines, 0, result, 0, count);
        return result;
    }

    /**
     * Only the first press is latched. Later presses are dropped until keyPending is cleared, and
     * lastKey keeps the latched key.
     */
    public final void keyPressed(int key) {
        if (!keyPending) {
            keyPending = true;
            this.lastKey = key;
        }
    }

    private void handleKey(int key) {
        // The language screen (-1) gets raw codes. Everywhere else the digits 2, 4, 5, 6 and 8 are
        // mapped onto the same codes as the directional keys, so both can be used. 48 ('0'), 35
        // ('#') and 42 ('*') pass through unchanged.
        if(screenState != -1)
            switch (key) { //简单转换按键获得的数字
                case 50: // '2'
                    key = -1;
                    break;
                case 52: // '4'
                    key = -3;
                    break ;
                case 53: // '5'
                    key = -5;
                    break;
                case 54: // '6'
                    key = -4;
                    break ;
                case 56: // '8'
                    key = -2;
                    break ;
                default:
                    break;
            }
        switch (screenState) {
            case -1:
                selectLanguage(key);
                // After a language key, the menu and record images are loaded.
                loadMenuImages();
                loadRecordImages();
                break;
            case 48:
                switch (rankingState) {
                    case 0:
                        switch (key) {
                            case -7:
                                setScreen(4, gameState);
                                break;
                            case -6:
                                rankingState = 1;
                                setScreen(48, gameState);
                                break;
                            case -4:
                                // choiceIndex wraps over six entries, 0 to 5.
                                if (choiceIndex < 5)
                                    choiceIndex++;
                                else
                                    choiceIndex = 0;
                                break;
                            case -3:
                                if (choiceIndex > 0)
                                    choiceIndex--;
                                else
                                    choiceIndex = 5;
                                break;
                            default:
                                break;
                        }
                        // step resets after any key in this sub-state.
                        step = 0;
                        break;
                    case 1:
                        switch (key) {
                            case -7:
                                rankingState = 0;
                                setScreen(48, gameState);
                                break;
                            case -6:
                                rankingState = 2;
                                setScreen(48, gameState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            case -7:
                                rankingState = 3;
                                setScreen(48, gameState);
                                break;
                            case -6:
                                rankingState = 4;
                                setScreen(48, gameState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        switch (key) {
                            case -4:
                                if (choiceIndex < 5)
                                    choiceIndex++;
                                else
                                    choiceIndex = 0;
                                break;
                            case -3:
                                if (choiceIndex > 0)
                                    choiceIndex--;
                                else
                                    choiceIndex = 5;
                                break;
                            case -6:
                            case -5:
                                setScreen(4, gameState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 7:
                        switch (key) {
                            case -2:
                                // scrollIndex stays within 0 to lineCount - visibleLines, the
                                // same range drawTextPage maps onto the scroll thumb.
                                if (scrollIndex + visibleLines < lineCount)
                                    scrollIndex++;
                                break;
                            case -1:
                                if (scrollIndex > 0)
                                    scrollIndex--;
                                break;
                            case -6:
                            case -5:
                                disconnect();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        switch (key) {
                            case -6:
                            case -5:
                                closeStreams();
                                closeConnection();
                                setScreen(4, gameState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                    case 4:
                    default:
                        break;
                }
                break;
            case 10:
            case 13:
                // gameState 106 is handled alone, and its break skips the per-kind dispatch below.
                if (gameState == 106) {
                    switch (key) {
                        case -7:
                            // Every image set is released before moving to screen 3 with nextState
                            // 9.
                            unloadBaseballImages();
                            unloadBasketballImages();
                            unloadGolfImages();
                            unloadSoccerImages();
                            unloadTennisImages();
                            menuSelection = pauseMode = 0;
                            nextState = 9;
                            setScreen(3, gameState);
                            break;
                        case -6:
                        case -5:
                            // The scroll resets so the next page opens at its top.
                            scrollIndex = 0;
                            setScreen(screenState, 2);
                            break;
                        case -2:
                            if (scrollIndex + visibleLines < lineCount)
                                scrollIndex++;
                            break;
                        case -1:
                            if (scrollIndex > 0)
                                scrollIndex--;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (gameState == 92) {
                    switch (key) {
                        case -6:
                        case -5:
                            stopCurrentTrack();
                            unloadTennisImages();
                            menuSelection = 0;
                            kind = 5;
                            nextState = 4;
                            setScreen(3, gameState);
                            break;
                        default:
                            break;
                    }
                } else if (gameState > 2 && gameState < 100) {
                    if (key == -6) {
                        pauseMode = 1;
                        menuStep = 0;
                        menuSelection = 0;
                        setScreen(100, gameState);
                        break;
                    }
                }
                // kind chooses the handler for values 0 to 4. kind 5 has none here.
                switch (kind) {
                    case 0:
                        handleBaseballKey(key);
                        break;
                    case 1:
                        handleBasketballKey(key);
                        break;
                    case 2:
                        handleSoccerKey(key);
                        break;
                    case 3:
                        handleGolfKey(key);
                        break;
                    case 4:
                        handleTennisKey(key);
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                if (scrollPos == 0) {
                    switch (key) {
                        case -7:
                            kind = 5;
                            setScreen(9, gameState);
                            break;
                        case -6:
                            // Entering costs 5 from this player's coins, and the check keeps the
                            // value from going negative. When it is short, scrollPos 1 shows a
                            // state where only -7 responds.
                            if (game.coins[selectedPlayer] >= 5) {
                                game.coins[selectedPlayer] -= 5;
                                // The player's stat values are copied into powerStat and controlStat
                                // before play starts on screen 13 with gameState 0.
                                powerStat = game.playerStats[selectedPlayer][0];
                                controlStat = game.playerStats[selectedPlayer][1];
                                unloadInfoImages();
                                actionTick = 0;
                                kind = 0;
                                setScreen(13, 0);
                            } else {
                                scrollPos = 1;
                                setScreen(screenState, gameState);
                            }
                            break;
                        case -2:
                            if (scrollIndex + visibleLines < lineCount)
                                scrollIndex++;
                            break;
                        case -1:
                            if (scrollIndex > 0)
                                scrollIndex--;
                            break;
                        default:
                            break;
                    }
                } else if (scrollPos == 1 && key == -7) {
                    kind = 5;
                    setScreen(9, gameState);
                }
                break;
            case 15:
                switch (key) {
                    case -7:
                        // savedSport holds optionIndex so that screen 11 reopens on the same
                        // option.
                        savedSport = optionIndex;
                        setScreen(11, gameState);
                        break;
                    case -6:
                        // Clears this player's stats row and record data and saves before returning.
                        game.resetStats(selectedPlayer);
                        game.resetPlayer(selectedPlayer);
                        game.save();
                        setScreen(11, gameState);
                        break;
                    default:
                        break;
                }
                break;

            case 11:
                switch (key) {
                    case -4:
                        if (optionIndex < 5)
                            optionIndex++;
                        else
                            optionIndex = 0;
                        break;
                    case -3:
                        if (optionIndex > 0)
                            optionIndex--;
                        else
                            optionIndex = 5;
                        break;
                    case 35:
                        savedSport = optionIndex;
                        setScreen(15, gameState);
                        break;
                    case 42:
                        savedSport = optionIndex;
                        optionIndex = 0;
                        selectedStat = 0;
                        setScreen(12, gameState);
                        break;
                    case -7:
                        setScreen(9, gameState);
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                switch (key) {
                    case -1:
                    case -2:
                        // Edits are allowed only while optionIndex is below 2. selectedStat toggles
                        // between the two stats, 0 and 1.
                        if (optionIndex < 2)
                            if (selectedStat == 0)
                                selectedStat = 1;
                            else
                                selectedStat = 0;
                        break;
                    case -3:
                        if (optionIndex < 2)
                            if (selectedStat == 0 && upgradeFirst > 0) {
                                // Lowering a stat refunds 10 per step and never goes below zero
                                // pending steps.
                                upgradeFirst--;
                                upgradeCost -= 10;
                            } else if (selectedStat == 1 && upgradeSecond > 0) {
                                upgradeSecond--;
                                upgradeCost -= 10;
                            }
                        break;
                    case -4:
                        if (optionIndex < 2) {
                            // Each step costs 10, and another is allowed only if coins covers
                            // the current total plus 10. With coins 35, the checks at cost 0,
                            // 10 and 20 pass (35 >= 30), and at cost 30 the check 35 >= 40 fails.
                            // Each stat is also capped so that playerStats plus pending never exceeds
                            // maxStats for that column.
                            if (game.coins[selectedPlayer] >= 10 + upgradeCost) {
                                optionIndex = 1;
                                if (selectedStat == 0 && upgradeFirst + game.playerStats[selectedPlayer][0] < SaveData.maxStats[selectedPlayer][0]) {
                                    upgradeFirst++;
                                    upgradeCost += 10;
                                } else if (selectedStat == 1 && upgradeSecond + game.playerStats[selectedPlayer][1] < SaveData.maxStats[selectedPlayer][1]) {
                                    upgradeSecond++;
                                    upgradeCost += 10;
                                }
                            } else if (selectedStat == 0 && upgradeFirst + game.playerStats[selectedPlayer][0] == SaveData.maxStats[selectedPlayer][0])
                                return;
                            else if (selectedStat == 1 && upgradeSecond + game.playerStats[selectedPlayer][1] == SaveData.maxStats[selectedPlayer][1])
                                return;
                            else {
                                optionIndex = 2;
                                setScreen(screenState, gameState);
                            }
                        }
                        break;
                    case -6:
                    case -5:
                        // Confirm moves 0 and 1 to 3, moves 2 back to 1, and commits from 3.
                        if (optionIndex == 1) {
                            optionIndex = 3;
                            setScreen(screenState, gameState);
                        } else if (optionIndex == 2) {
                            optionIndex = 1;
                            setScreen(screenState, gameState);
                        } else if (optionIndex == 0) {
                            optionIndex = 3;
                            setScreen(screenState, gameState);
                        } else if (optionIndex == 3) {
                            // Commit adds the pending steps to the playerStats, deducts their cost and
                            // saves.
                            game.playerStats[selectedPlayer][0] += upgradeFirst;
                            game.playerStats[selectedPlayer][1] += upgradeSecond;
                            game.coins[selectedPlayer] -= upgradeCost;
                            upgradeCost = 0;
                            game.save();
                            optionIndex = 0;
                            setScreen(screenState, gameState);
                        }
                        break;
                    case -7:
                        // Cancel works only from 0 or 1. It drops the pending steps and restores
                        // optionIndex from savedSport.
                        if (optionIndex == 0 || optionIndex == 1) {
                            upgradeFirst = upgradeSecond = upgradeCost = 0;
                            optionIndex = savedSport;
                            setScreen(11, gameState);
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 16:
                switch (key) {
                    case -6:
                        midlet.destroyApp(true);
                        running = false;
                        break;
                    case -7:
                        setScreen(4, gameState);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // Any key while step is positive jumps step to 300.
                if (step > 0)
                    step = 300;
                break;
            case 5:
                handleOptionKey(key);
                break;
            case 8:
                switch (key) {
                    case -5:
                    case -7:
                        step = 0;
                        setScreen(4, gameState);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                // Keys are ignored until step reaches exactly 5.
                if (step != 5)
                    break;
                switch (key) {
                    case -7:
                        setScreen(4, gameState);
                        break;
                    case -6:
                    case -5:
                        stopCurrentTrack();
                        // step moves past 5, so further keys on this screen are ignored.
                        step++;
                        // kind 5 goes through screen 14 and its entry cost. Other kinds load the
                        // player's stats and start at screen 10 with gameState 0.
                        if (kind == 5) {
                            scrollPos = 0;
                            optionIndex = 0;
                            setScreen(14, gameState);
                        } else {
                            powerStat = game.playerStats[selectedPlayer][0];
                            controlStat = game.playerStats[selectedPlayer][1];
                            unloadInfoImages();
                            gameState = 0;
                            setScreen(10, gameState);
                            actionTick = 0;
                        }
                        break;
                    case -4:
                        // selectedPlayer wraps 0 to 2, which is also the manImgs index drawMenuBackground
                        // uses from screen 9 up.
                        if (selectedPlayer < 2)
                            selectedPlayer++;
                        else
                            selectedPlayer = 0;
                        break;
                    case -3:
                        if (selectedPlayer > 0)
                            selectedPlayer--;
                        else
                            selectedPlayer = 2;
                        break;
                    case -2:
                        if (kind > 0)
                            kind--;
                        else
                            kind = 5;
                        break;
                    case -1:
                        if (kind < 5)
                            kind++;
                        else
                            kind = 0;
                        break;
                    // '0' (48) opens screen 11 and also advances step.
                    case 48:
                        step++;
                        optionIndex = 0;
                        setScreen(11, gameState);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (key) {
                    case -7:
                        // volume is stored as -1 or 1 and saved after the screen change.
                        game.volume = -1;
                        setScreen(2, gameState);
                        game.save();
                        break;
                    case -6:
                        game.volume = 1;
                        setScreen(2, gameState);
                        game.save();
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                handleMenuKey(key);
                break;
            case 6:
                handleHelpKey(key);
                break;
            case 100:
                // pauseMode 2 is the leave confirmation. It unloads every image set, calls
                // storeRecords, then goes to screen 3 with nextState 4.
                if (pauseMode == 2) {
                    switch (key) {
                        case -6:
                            unloadBaseballImages();
                            unloadBasketballImages();
                            unloadTennisImages();
                            unloadGolfImages();
                            unloadSoccerImages();
                            unloadInfoImages();
                            pauseMode = 0;
                            menuSelection = 0;
                            storeRecords();
                            nextState = 4;
                            setScreen(3, gameState);
                            break;
                        case -7:
                            pauseMode = 1;
                            setScreen(screenState, gameState);
                            break;
                        default:
                            break;
                    }
                } else if (pauseMode == 3) {
                    handleOptionKey(key);
                } else if (pauseMode == 4) {
                    handleHelpKey(key);
                } else if (menuStep == 5) {
                    // menuSelection cycles 0 to 3.
                    if (key == -1) {
                        if (menuSelection > 0)
                            menuSelection--;
                        else
                            menuSelection = 3;
                    } else if (key == -2) {
                        if (menuSelection < 3)
                            menuSelection++;
                        else
                            menuSelection = 0;
                    } else if (key == -6) {
                        menuSelection = 0;
                        setScreen(previousScreen, gameState);
                        menuStep = 0;
                    } else if (key == -5) {
                        scrollPos = 0;
                        scrollIndex = 0;
                        optionIndex = 0;
                        menuStep = 6;
                    }
                }
                break;
            case 0:
            case 3:
            case 7:
            default:
                break;
        }
    }

    //绘制屏幕
    private void fillBackground(Graphics g, int red, int green, int blue) {
        g.setColor(red, green, blue);
        // The clip resets first so an earlier clip cannot limit the fill.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private void drawLogoScreen(Graphics g) {
        // This first color is overwritten at once, so the fill is white.
        g.setColor(0, 0, 0);
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // For step 1 to 19 the splash image is drawn, for 20 to 39 the logo is drawn with a 1
        // px jitter from frame % 2, and otherwise the logoTt image is centred. Anchor 17 is
        // HCENTER|TOP and 3 is HCENTER|VCENTER.
        if(step >= 1 && step < 20)
        {
            g.drawImage(splashImg, centerX, centerY - 20, 17);
            return;
        }
        if(step >= 20 && step < 40)
        {
            int startX = centerX + frame % 2;
            g.drawImage(logoImg, startX, centerY - 40, 17);
            return;
        }
        g.drawImage(logoTtImg, centerX, centerY, 3);
    }

    private void drawMenuBackground(Graphics g) {
        int bottomY = screenHeight;
        int figureY = screenHeight;
        figureY -= 20;
        int figureX = screenWidth - 0;
        figureX -= 20;
        int y = screenHeight - 157;
        int tileX = 0;
        // Tiles repeat from x = 0 until past screenWidth, anchored BOTTOM|LEFT (36) at
        // screenHeight - 157, so the last tile may overhang.
        while (tileX <= screenWidth) {
            int i = tileX;
            g.drawImage(skyTile, i, y, 36);
            tileX += skyTile.getWidth();
        }
        // The beach is drawn right-anchored at centerX and then mirrored (transform 2,
        // TRANS_MIRROR) left-anchored at centerX, making a symmetric shore from one image.
        g.drawImage(introBackImg, centerX, bottomY, 40);
        // 如上需横向翻转绘图
        g.drawRegion(introBackImg, 0, 0, introBackImg.getWidth(), introBackImg.getHeight(), 2, centerX, bottomY, 36);
        // The miniTitle appears only on screens taller than 210 and bobs 0 to 2 px.
        if (screenHeight > 210) {
            g.drawImage(miniTitleImg, screenWidth - 0 - 90, 10 + frame % 3, 16 | 4);
        }
        // figureX is screenWidth - 20, and narrow screens (under 200) shift it by +15.
        if (screenWidth < 200)
            figureX += 15;
        // From screen 9 up, only the selected player's figure is drawn. Below that, all three are
        // drawn, so manImgs needs at least three entries.
        if(screenState >= 9) {
            g.drawImage(manImgs[selectedPlayer], figureX - 10, figureY, 40);
        }else {
            g.drawImage(manImgs[2], (figureX - 15), figureY - 5, 40);
            g.drawImage(manImgs[0], figureX, figureY, 40);
            if (screenWidth > 200)
                g.drawImage(manImgs[1], figureX - 25, figureY, 40);
            else {
                int i = figureX;
                g.drawImage(manImgs[1], i - 10, figureY, 40);
            }
        }
    }

    private void drawPanel(int panelX, int panelY, int panelW, int panelH) {
        int fillColor = 0xbcdeff;

        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x6DAC);
        graphics.fillRect(panelX, panelY, panelW, panelH);

        graphics.drawLine(panelX - 1, panelY + 1, panelX - 1, panelY + panelH - 1);
        graphics.drawLine(panelX - 2, panelY + 2, panelX - 2, panelY + panelH - 2);
        graphics.drawLine(panelX + panelW, panelY + 1, panelX + panelW, panelY + panelH - 1);
        graphics.drawLine(panelX + panelW + 1, panelY + 2, panelX + panelW + 1, panelY + panelH - 2);
        graphics.setColor(fillColor);
        graphics.fillRect(panelX + 1, panelY + 2, panelW - 2, panelH - 4);
        graphics.fillRect(panelX, panelY + 3, panelW, panelH - 6);
    }

    private void drawTextPage(String title, String body) {
        int bottom = screenHeight;
        int top = lineHeight;
        top += 2;
        int width = screenWidth;
        width -= 5;
        width -= 5;
        int left = 5;
        // barX equals screenWidth - 5, which puts the scrollbar on the right edge of the box.
        int barX = left + width;
        int barY = top+2;

        // The box height runs to panelTop when a panel is shown. The track is 4 px shorter, and
        // the thumb is one fifth of the track.
        int height = (hasPanel ? panelTop : bottom) - top - 5;
        int trackHeight = height - 4;
        int thumbHeight = trackHeight / 5;
        int scrollRows = lineCount - visibleLines;
        // The spare track is divided over the scrollable rows, and the guard avoids division by
        // zero. With a track of 200, a thumb of 40 and 7 rows, the step is 160 / 7 = 22.
        int thumbStep = (scrollRows <= 0) ? 0 : (trackHeight - thumbHeight) / (lineCount - visibleLines);
        graphics.setColor(0x6dac);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xbcdeff);
        graphics.fillRect(left, top, width, height);
        graphics.drawRect(left - 1, top + 1, width + 1, height - 3);
        graphics.drawRect(left - 2, top + 2, width + 3, height - 5);
        graphics.setColor(0);
        if (title != null) {
            String titleStr = new StringBuffer().append("<").append(title).append(">").toString();
            drawOutlinedText(graphics, titleStr, centerX, 2, 16 | 1);
        }
        String optStr = body;
        if(body != null)
            drawTextBlock(body, left, top, width, height);

        if(visibleLines < lineCount && optStr != null)
        {
            graphics.setColor(0xbcdeff);
            graphics.fillRect(barX, barY, 3, trackHeight);
            graphics.setColor(0xff0000);
            // On the last row the thumb is pinned to the track end, since 7 * 22 = 154 would leave
            // a 6 px gap.
            if(scrollIndex == lineCount - visibleLines)
            {
                graphics.fillRect(barX, (barY + trackHeight) - thumbHeight, 4, thumbHeight);
                return;
            }
            graphics.fillRect(barX, barY + scrollIndex * thumbStep, 4, thumbHeight);
        }
    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int flags) {
        // Four offset copies in the caller's current color form the outline, so the caller must
        // set that color first. The method leaves the color white.
        BitmapFont.drawText(g, text, x - 1, y, flags);
        BitmapFont.drawText(g, text, x + 1, y, flags);
        BitmapFont.drawText(g, text, x, y - 1, flags);
        BitmapFont.drawText(g, text, x, y + 1, flags);
        g.setColor(255, 255, 255);
        BitmapFont.drawText(g, text, x, y, flags);
    }

    private void drawTitleScreen(Graphics g) {
        // bob follows 0, 0, 2, 2 as frame % 4 runs 0 to 3.
        int bob = frame % 4 / 2 * 2;
        if (step == 0) {
            // loadTitleImages is called on every frame while step stays 0.
            loadTitleImages();
        }
        if (step != 0) {
            g.setColor(0, 109, 172);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(188, 222, 255);
            g.fillRect(0, centerY - 17, screenWidth, 35);
            g.fillRect(0, centerY - 4, screenWidth, 4);
            g.fillRect(0, centerY - 25, screenWidth, 4);
            g.fillRect(0, centerY + 21, screenWidth, 4);
            g.fillRect(0, centerY - 30, screenWidth, 2);
            g.fillRect(0, centerY + 28, screenWidth, 2);
            g.setColor(16777215);
            g.fillRect(0, centerY - 7, screenWidth, 15);
        }
        if (step == 1) {
            g.drawImage(decorImages[4], centerX + 2, centerY - 16, 20);
        } else if (step >= 2) {
            g.drawImage(decorImages[3], centerX - 39, centerY - 60, 20);
            g.drawImage(decorImages[6], centerX - 76, centerY - 76, 20);
            g.drawImage(decorImages[7], centerX + 37, centerY - 61, 20);
            g.drawImage(decorImages[8], centerX + 32, centerY - 35, 20);
            g.drawImage(decorImages[9], centerX + 40, centerY + 17, 20);
        }
        if (step > 4) {
            g.drawImage(decorImages[5], centerX - 5 + bob, centerY - 49, 20);
        }
        if (step == 3) {
            g.drawImage(miniTitleImg, centerX - 48, centerY - 7, 20);
        } else if (step > 3) {
            g.drawImage(decorImages[0], centerX - 74 + 8, centerY - 29 - bob, 20);
            g.drawImage(decorImages[2], centerX - 55, centerY + 25 - bob, 20);
            g.drawImage(decorImages[1], centerX - 6 - 68, centerY + 7 - 31 + bob, 20);
        }
        // 闪烁的提示图
        if (frame % 3 > 0) {
            // Shown on two of every three frames.
            g.drawImage(pressAnyKeyImg, centerX, screenHeight - 50, 17);
        }
        g.setColor(133);
        g.fillRect(0, panelTop, screenWidth, screenHeight - panelTop);
        g.setColor(16777215);
        BitmapFont.drawText(g, texts[128], centerX, screenHeight, 33);
    }

    private void drawMainMenu(Graphics g) {
        drawMenuBackground(g);
        int startY = 50;
        int height = 23;
        int x = centerX - 10 - 0;
        // The 23 px bar sits at 50 + mainMenuIndex * 23, lined up with the image rows below.
        int barY = startY + mainMenuIndex * height;
        // 选中项的蓝色横条
        g.setColor(255);
        g.fillRect(0, barY, centerX - 0, height);
        //图像绘制
        loopIndex = 0;
        while (loopIndex < 6) {
            g.drawImage(menuImgs[loopIndex], x, loopIndex * height + startY, 24);
            loopIndex++;
        }
    }

    private void handleMenuKey(int key) {
        switch (key) {
            case -6:
            case -5:
                // Entry 5 opens the exit confirmation on screen 16. Other entries set step to 10.
                if (mainMenuIndex == 5) {
                    setScreen(16, gameState);
                    return;
                }
                step = 10;
                break;
            case -2:
                // mainMenuIndex wraps over six entries, 0 to 5.
                if (mainMenuIndex < 5)
                    mainMenuIndex++;
                else
                    mainMenuIndex = 0;
                return;
            case -1:
                if (mainMenuIndex > 0)
                    mainMenuIndex--;
                else
                    mainMenuIndex = 5;
                return;
            default:
                break;
        }
    }

    /** 옵션 화면: 켬/끔 전환과 0~4 단계 레벨 */
    private void drawOptionsMenu(Graphics graphics) {
        int y = centerY - 50;
        drawTextPage(texts[17], null);

        if (optionIndex == 0) {
            // Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT, 17 is TOP|HCENTER and 0x24 is BOTTOM|LEFT.
            graphics.drawImage(arrowImgs[1], centerX - 6, y + 25 + optionIndex * 20,
                    20);
            graphics.drawImage(arrowImgs[0], centerX + 60, y + 25 + optionIndex * 20,
                    24);
        } else {
            // The arrows hide at the ends of the 0..4 range.
            if (game.speed > 0) {
                graphics.drawImage(arrowImgs[1], centerX - 6, y + 25 + optionIndex * 20,
                        20);
            }
            if (game.speed < 4) {
                graphics.drawImage(arrowImgs[0], centerX + 52, y + 25 + optionIndex * 20,
                        20);
            }
        }
        if (optionIndex == 0) {
            graphics.setColor(0xff0000);
        } else {
            graphics.setColor(0);
        }
        BitmapFont.drawText(graphics, texts[44], centerX - 55, y + 25, 20);

        // Only the sign of volume matters for the label.
        if (game.volume > 0) {
            BitmapFont.drawText(graphics, texts[48], centerX + 25, y + 25, 17);
        } else {
            BitmapFont.drawText(graphics, texts[47], centerX + 25, y + 25, 17);
        }
        if (optionIndex == 1) {
            graphics.setColor(0xff0000);
        } else {
            graphics.setColor(0);
        }
        BitmapFont.drawText(graphics, texts[45], centerX - 55, y + 45, 20);
        // The innerIndex field is the loop counter, so drawing changes it. Level 0 draws one bar and
        // level 4 draws five, each 3 px wide on a 4 px pitch.
        for (innerIndex = 0; innerIndex <= game.speed; innerIndex++) {
            graphics.setColor(128, 128, 128);
            graphics.fillRect(centerX + 15 + innerIndex * 4, y + 45, 3, 10);
        }
    }

    /** 옵션 화면 키 처리 */
    private void handleOptionKey(int key) {
        switch (key) {
            case -7:
                if (screenState == 100) {
                    pauseMode = 1;
                    setScreen(screenState, gameState);
                } else {
                    step = 0;
                    setScreen(4, gameState);
                }
                // Settings are saved on leaving as well as after each change. With screenState
                // 100, the same screen is re-entered with pauseMode set to 1; otherwise step restarts
                // at 0 and screen 4 is shown.
                game.save();
                break;
            case -5:
            case -4:
                switch (optionIndex) {
                    case 0: // on / off 바꾸기
                        // Toggling by sign assumes volume is 1 or -1. A stored 0 stays 0, and then
                        // every press takes the playOnce branch.
                        game.volume *= -1;
                        if (game.volume == -1) {
                            stopCurrentTrack();
                        } else {
                            playOnce(6);
                        }
                        break;
                    case 1: // 레벨 + 1
                        // Level is held in 0..4, matching the five bars and the arrow limits in
                        // drawOptionsMenu.
                        if (game.speed < 4) {
                            game.speed++;
                        }
                        break;
                }
                game.save();
                break;
            case -3:
                switch (optionIndex) {
                    case 0: // on / off 바꾸기
                        game.volume *= -1;
                        if (game.volume == -1) {
                            stopCurrentTrack();
                        } else {
                            playOnce(6);
                        }
                        break;
                    case 1: // 레벨 - 1
                        if (game.speed > 0) {
                            game.speed--;
                        }
                        break;
                }
                game.save();
                break;
            case -1:
                // There are only two options, and up and down wrap between 0 and 1.
                if (optionIndex > 0) {
                    optionIndex--;
                } else {
                    optionIndex = 1;
                }
                break;
            case -2:
                if (optionIndex < 1) {
                    optionIndex++;
                } else {
                    optionIndex = 0;
                }
                break;
        }
    }

    /** 탭 제목과 좌우 화살표 */
    private void drawTabs(Graphics graphics) {
        // Tabs 1..6 prefix the page with texts[scrollPos - 1], and tab 7 uses texts[14]. A
        // scrollPos outside 0..7 draws no menu.
        switch (scrollPos) {
            case 0:
                drawTextPage(texts[18], texts[6 + scrollPos]);
                break;
            case 1:
                drawTextPage(texts[18], "[" + texts[0] + "]"
                        + "&" + texts[6 + scrollPos]);
                break;
            case 2:
                drawTextPage(texts[18], "[" + texts[1] + "]"
                        + "&" + texts[6 + scrollPos]);
                break;
            case 3:
                drawTextPage(texts[18], "[" + texts[2] + "]"
                        + "&" + texts[6 + scrollPos]);
                break;
            case 4:
                drawTextPage(texts[18], "[" + texts[3] + "]"
                        + "&" + texts[6 + scrollPos]);
                break;
            case 5:
                drawTextPage(texts[18], "[" + texts[4] + "]"
                        + "&" + texts[6 + scrollPos]);
                break;
            case 6:
                drawTextPage(texts[18], "[" + texts[5] + "]"
                        + "&" + texts[6 + scrollPos]);
                break;
            case 7:
                drawTextPage(texts[18], "[" + texts[14] + "]"
                        + "&" + texts[6 + scrollPos]);
                break;
        }
        // The left arrow is hidden on the first tab and the right arrow on the last one (7).
        if (scrollPos == 7) {
            graphics.drawImage(arrowImgs[1], centerX - (50 + shift), 2, 20);
        } else if (scrollPos == 0) {
            graphics.drawImage(arrowImgs[0], centerX + (50 + shift), 2, 24);
        } else {
            graphics.drawImage(arrowImgs[1], centerX - (50 + shift), 2, 20);
            graphics.drawImage(arrowImgs[0], centerX + (50 + shift), 2, 24);
        }
        // A tab change sets shift to 3, and it is cleared after one draw, so the arrows push
        // outward for a single frame.
        shift = 0;
    }

    /** 탭 화면 키 처리 */
    private void handleHelpKey(int key) {
        switch (key) {
            case -7:
            case -5:
                if (pauseMode == 4) {
                    pauseMode = 1;
                    setScreen(screenState, gameState);
                } else {
                    setScreen(4, gameState);
                }
                break;
            case -3:
                if (scrollPos > 0) {
                    scrollPos--;
                }
                // The push and the scroll reset happen even when already on the end tab.
                shift = 3;
                scrollIndex = 0;
                break;
            case -4:
                if (scrollPos < 7) {
                    scrollPos++;
                }
                shift = 3;
                scrollIndex = 0;
                break;
            case -2:
                // Scrolling stops once scrollIndex + visibleLines reaches lineCount.
                if (scrollIndex + visibleLines < lineCount) {
                    scrollIndex++;
                }
                break;
            case -1:
                if (scrollIndex > 0) {
                    scrollIndex--;
                }
                break;
        }
    }

    /** 정보 화면 (제목, 버전) */
    private void drawAboutScreen(Graphics graphics) {
        drawTextPage(texts[19], null);
        graphics.setColor(0);
        // The title is drawn twice, 1 px apart, to thicken the text.
        BitmapFont.drawText(graphics, "StreetSportsClub", centerX,
                centerY - 130 + 0, 17);
        BitmapFont.drawText(graphics, "StreetSportsClub", centerX - 1,
                centerY - 130 + 0, 17);
        BitmapFont.drawText(graphics, "V" + midlet.getAppProperty("MIDlet-Version"),
                centerX, centerY - 110 + 0, 17);
        graphics.drawImage(aboutImg, centerX, centerY - 90 + 0, 17);
        graphics.setColor(0);
    }

    /** 능력치 막대 두 줄과 상금 표시 */
    private void drawStatBars(Graphics graphics, int x, int y) {
        // ── 첫째 능력치 ──
        graphics.drawImage(iconImages[3], x - 2, y + 5, 20);
        // x and y here are the parameters, used as the panel's x and y. They shadow no fields
        // of the same names.
        graphics.drawImage(iconImages[16], x + 65, y + 5, 20);
        drawNumber(graphics, game.playerStats[selectedPlayer][0], x + 63, y + 6, 0);
        drawNumber(graphics, SaveData.maxStats[selectedPlayer][0], x + 85, y + 6, 0);

        // Bars take 2 px per point. The grey back is maxStats * 2 + 2 wide, and the red fill is
        // inset by 1 px. maxStats 10 and playerStats 7 give a 22 px back and a 14 px fill.
        graphics.setColor(192, 192, 192);
        graphics.fillRect(x - 2, y + 14,
                SaveData.maxStats[selectedPlayer][0] * 2 + 2, 4);

        graphics.setColor(255, 0, 0);
        graphics.fillRect(x - 1, y + 15,
                game.playerStats[selectedPlayer][0] * 2, 2);

        // ── 둘째 능력치 ──
        graphics.drawImage(iconImages[4], x - 2, y + 20, 20);
        graphics.drawImage(iconImages[16], x + 65, y + 20, 20);
        drawNumber(graphics, game.playerStats[selectedPlayer][1], x + 63, y + 21, 0);
        drawNumber(graphics, SaveData.maxStats[selectedPlayer][1], x + 85, y + 21, 0);

        graphics.setColor(192, 192, 192);
        graphics.fillRect(x - 2, y + 29,
                SaveData.maxStats[selectedPlayer][1] * 2 + 2, 4);

        graphics.setColor(255, 0, 0);
        graphics.fillRect(x - 1, y + 30,
                game.playerStats[selectedPlayer][1] * 2, 2);

        // ── 상금 (rewards[]) ──
        graphics.drawImage(iconImages[17], x - 2, y + 35, 20);
        graphics.drawImage(iconImages[18], x + 85, y + 37, 24);
        drawNumber(graphics, rewards[selectedPlayer], x + 70, y + 36, 0);
    }

    /** 캐릭터 선택 회전 메뉴 */
    private void drawCarousel(Graphics graphics) {
        int baseY = centerY;
        // slideOffset is zeroed before use, so the column's base x is always 40.
        slideOffset = 0;
        graphics.drawImage(menuBackImg, 0, 0, 20);

        // ── 선택 항목을 가운데 두고 위아래 두 개씩, 6개 순환 ──
        for (loopIndex = -2; loopIndex < 3; loopIndex++) {
            // When kind is in 0..5, kind + loopIndex spans -2..7, so one add or subtract of 6 is
            // enough. A kind outside 0..5 leaves sport outside 0..5.
            int sport = kind + loopIndex;
            if (sport < 0) {
                sport += 6;
            } else if (sport > 5) {
                sport -= 6;
            }
            int cx;
            if (loopIndex == 0) {
                cx = slideOffset + 40 + (frame % 3);
            } else {
                // The offset grows with the square of the distance from the centre. Items at ±1
                // sit 10 px left of the centre column and items at ±2 sit 40 px left. The centre
                // item jitters by frame % 3.
                cx = slideOffset + 40 - 10 * Math.abs(loopIndex * loopIndex);
            }
            // loopIndex / 2 truncates toward zero, so only ±2 get the 10 px pull-in: loopIndex 2
            // gives baseY - 110, and -2 gives baseY + 110.
            int cy = baseY - loopIndex * 60 + (loopIndex / 2) * 10;
            graphics.drawImage(particonImgs[sport], cx - 20, cy - 20, 20);
        }

        graphics.setColor(0, 0, 0);
        drawOutlinedText(graphics, texts[27 + selectedPlayer],
                screenWidth - 55 + 5, centerY - 80, 17);

        drawStatBars(graphics, screenWidth - 0 - 100, centerY - 60 + 0);

        graphics.drawImage(arrowImgs[1], screenWidth - 100  + frame % 5,
                centerY - 81, 20);
        graphics.drawImage(arrowImgs[0], screenWidth - 10 - frame % 5,
                centerY - 81, 20);

        graphics.drawImage(keyInfoImgs[1], screenWidth - 173 - 0,
                screenHeight - 51, 20);
        graphics.setColor(0);
        drawOutlinedText(graphics, texts[16],
                screenWidth - 155 - 0, screenHeight - 50, 20);

        graphics.drawImage(arrowImgs[2], 0x19, 25 + frame % 5, 20);
        graphics.drawImage(arrowImgs[3], 0x19, screenHeight - 25 - frame % 5,
                0x24);
    }

    private void drawChallengeEntry(Graphics graphics) {
        // Only the first two tabs draw anything; other scrollPos values add nothing here.
        if (scrollPos == 0) {
            drawTextPage(texts[26], texts[11] + texts[58]);
        } else if (scrollPos == 1) {
            drawTextPage(texts[26], null);
            graphics.drawImage(coinImgs[0],
                    centerX - 35, centerY - 37, 20);
            drawNumber(graphics, game.coins[selectedPlayer],
                    centerX + 15, centerY - 33, 0);
            BitmapFont.drawText(graphics, texts[62], centerX, centerY, 17);
        }
    }

    private void drawResetConfirm() {
        drawTextPage(texts[5], texts[63]);
    }

    /** 40x40 칸 안에 이미지를 잘라 그리고 테두리를 두른다 */
    private void drawPortrait(Graphics graphics, int x, int y, int player) {
        // The clip keeps the portrait image, shifted by portraitOffsetX/portraitOffsetY, inside the 40x40 cell.
        graphics.setClip(x, y, 40, 40);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(x, y, 40, 40);
        graphics.drawImage(manImgs[player], x - 7 + portraitOffsetX[player],
                y + 3 + portraitOffsetY[player], 20);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(x, y, 39, 39);
        // Restores a full-screen clip, not whatever clip the caller had.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /** 선택한 캐릭터의 능력치 패널 */
    private void drawPlayerPanel(Graphics graphics) {
        int x = centerX - 80;
        int y = centerY - 100;
        drawPortrait(graphics, x - 13, y + 7, selectedPlayer);

        // This clip holds for the name only: the first drawNumber below sets the full screen
        // again, so drawRecordsScreen and drawUpgradeScreen draw unclipped.
        graphics.setClip(x, y, 140, 155);
        graphics.setColor(0, 0, 0);
        drawOutlinedText(graphics, texts[27 + selectedPlayer], x + 7, y + 48, 17);

        // ── 첫째 능력치 ──
        x += 47;
        y += 5;
        graphics.drawImage(iconImages[3], x - 4, y + 5, 20);
        graphics.drawImage(iconImages[16], x + 93, y + 5, 20);
        drawNumber(graphics, game.playerStats[selectedPlayer][0], x + 91, y + 6, 0);
        drawNumber(graphics, SaveData.maxStats[selectedPlayer][0],
                x + 113, y + 6, 0);

        graphics.setColor(192, 192, 192);
        graphics.fillRect(x - 4, y + 14, SaveData.maxStats[selectedPlayer][0] * 2 + 2, 4);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(x - 3, y + 15, game.playerStats[selectedPlayer][0] * 2, 2);

        // ── 둘째 능력치 ──
        graphics.drawImage(iconImages[4], x - 4, y + 20, 20);
        graphics.drawImage(iconImages[16], x + 93, y + 20, 20);
        drawNumber(graphics, game.playerStats[selectedPlayer][1], x + 91, y + 21, 0);
        drawNumber(graphics, SaveData.maxStats[selectedPlayer][1], x + 113, y + 21, 0);

        graphics.setColor(192, 192, 192);
        graphics.fillRect(x - 4, y + 29, SaveData.maxStats[selectedPlayer][1] * 2 + 2, 4);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(x - 3, y + 30, game.playerStats[selectedPlayer][1] * 2, 2);

        // ── 상금 (rewards[]) ──
        graphics.drawImage(iconImages[17], x - 4, y + 35, 20);
        graphics.drawImage(iconImages[18], x + 113, y + 37, 24);
        drawNumber(graphics, rewards[selectedPlayer], x + 100, y + 36, 0);

        graphics.drawImage(coinImgs[0], x - 4, y + 48, 20);
        drawNumber(graphics, game.coins[selectedPlayer], x + 113, y + 51, 0);
    }

    /** 항목별 상세 화면 */
    private void drawRecordsScreen(Graphics graphics) {
        int x = centerX - 80;
        int y = centerY - 70;

        drawTextPage(texts[100], null);
        drawPlayerPanel(graphics);

        graphics.drawImage(particonImgs[optionIndex], x - 8,
                y + 80, 20);
        graphics.setColor(0, 0, 0);

        // optionIndex picks both the sport icon and the slot column. Option 5 shows only
        // bestScores; options 0..4 also show counts and limits.
        int sport = optionIndex;
        if (sport == 5) {
            graphics.drawImage(totalImg, x + 50, y + 82, 20);
            drawNumber(graphics, game.bestScores[selectedPlayer][sport],
                    x + 160, y + 82, 0);
        } else {
            graphics.drawImage(iconImages[1], x + 45, y + 80, 20);
            drawNumber(graphics, game.bestScores[selectedPlayer][sport],
                    x + 160, y + 80, 0);
            graphics.drawImage(iconImages[0], x + 45, y + 100, 20);
            drawNumber(graphics, game.bestCombos[selectedPlayer][sport],
                    x + 160, y + 100, 0);
            // 항목마다 다른 아이콘과 값
            switch (sport) {
                case 0:
                    graphics.drawImage(iconImages[12], x + 45, y + 120, 20);
                    graphics.drawImage(baseMiterImg, x + 160, y + 121, 24);
                    // Multiplying before dividing keeps precision: a limit of 100 gives
                    // 100*3*3048/10000 = 91. The product wraps once the limit passes about
                    // 234,800.
                    drawNumber(graphics, game.thirdRecords[selectedPlayer][sport] * 3 * 3048 / 10000,
                            x + 150, y + 120, 0);
                    break;
                case 1:
                    graphics.drawImage(iconImages[9], x + 45, y + 120, 20);
                    drawNumber(graphics, game.thirdRecords[selectedPlayer][sport],
                            x + 160, y + 120, 0);
                    break;
                case 2:
                    graphics.drawImage(iconImages[10], x + 45, y + 120, 20);
                    drawNumber(graphics, game.thirdRecords[selectedPlayer][sport],
                            x + 160, y + 120, 0);
                    break;
                case 3:
                    graphics.drawImage(iconImages[11], x + 45, y + 120, 20);
                    drawNumber(graphics, game.thirdRecords[selectedPlayer][sport],
                            x + 160, y + 120, 0);
                    break;
                case 4:
                    graphics.drawImage(iconImages[15], x + 45, y + 120, 20);
                    drawNumber(graphics, game.thirdRecords[selectedPlayer][sport],
                            x + 160, y + 120, 0);
                    break;
            }
        }

        // ── 하단 버튼 두 개 ──
        graphics.drawImage(keyInfoImgs[2], x, 270, 20);
        graphics.setColor(0, 0, 0);
        drawOutlinedText(graphics, texts[66], x + 20, 270, 20);
        graphics.drawImage(keyInfoImgs[3], x + 110, 270, 20);
        graphics.setColor(0, 0, 0);
        drawOutlinedText(graphics, texts[5], x + 130, 270, 20);

        // ── 깜빡이는 좌우 화살표 ──
        if (frame % 2 == 0) {
            graphics.drawImage(arrowImgs[1], 5, y + 95, 20);
            graphics.drawImage(arrowImgs[0], screenWidth - 5, y + 95, 24);
        }
    }

    private void drawFrameInfo(Graphics graphics) {
        // Nothing left to draw: drawRecordsScreen draws all of screen 11, under a full clip again.
    }

    /** 능력치 분배 막대 */
    private void drawUpgradeScreen(Graphics graphics) {
        int x = centerX - 70;
        int y = centerY - 75;

        drawTextPage(texts[66], null);
        drawPlayerPanel(graphics);

        if (optionIndex == 2) {
            drawOutlinedText(graphics, texts[62], x - 12, y + 75, 20);
        } else if (optionIndex == 3) {
            BitmapFont.drawText(graphics,
                    texts[69] + " : " + upgradeFirst + texts[70], x + 10, y + 75, 20);
            BitmapFont.drawText(graphics,
                    texts[45] + " : " + upgradeSecond + texts[70], x + 10, y + 95, 20);
        }

        if (optionIndex < 2) {
            graphics.drawImage(iconImages[3], x - 12, y + 80, 20);
            graphics.drawImage(iconImages[4], x - 12, y + 100, 20);

            // The loopIndex and innerIndex fields serve as counters and are overwritten here.
            for (loopIndex = 0; loopIndex < 2; loopIndex++) {
                graphics.setColor(0, 0, 0);
                graphics.setColor(255, 0, 0);
                // Bars take 3 px per point. The blue segment starts where the red ends and adds
                // upgradeFirst on row 0 or upgradeSecond on row 1.
                graphics.fillRect(x + 50, y + 78 + 21 * loopIndex,
                        game.playerStats[selectedPlayer][loopIndex] * 3, 10);

                graphics.setColor(0, 0, 255);
                if (loopIndex == 0) {
                    graphics.fillRect(x + 50 + game.playerStats[selectedPlayer][loopIndex] * 3,
                            y + 77 + 21 * loopIndex, upgradeFirst * 3, 10);
                } else {
                    graphics.fillRect(x + 50 + game.playerStats[selectedPlayer][loopIndex] * 3,
                            y + 77 + 21 * loopIndex, upgradeSecond * 3, 10);
                }

                graphics.setColor(181, 219, 255);
                graphics.drawRect(x + 50, y + 77 + loopIndex * 21,
                        SaveData.maxStats[selectedPlayer][loopIndex] * 3, 10);

                // There is one tick every 3 px, at most 25, and only below maxStats, so a maxStats
                // above 25 still shows 25 ticks.
                for (innerIndex = 0; innerIndex < 25; innerIndex++) {
                    if (innerIndex < SaveData.maxStats[selectedPlayer][loopIndex]) {
                        graphics.drawLine(x + 50 + innerIndex * 3, y + 77 + loopIndex * 21,
                                x + 50 + innerIndex * 3,
                                y + 87 + loopIndex * 21);
                    }
                }
            }

            graphics.drawImage(arrowImgs[1], centerX - 29, y + 77 + 20 * selectedStat, 20);
            graphics.drawImage(arrowImgs[0], centerX + 65, y + 77 + 20 * selectedStat, 24);
        }
    }

    /** 로딩 화면과 진행률 막대 */
    private void drawLoadingScreen(Graphics graphics, String caption) {
        fillBackground(graphics, 0, 109, 173);
        graphics.setColor(181, 219, 255);
        graphics.fillRect(0, centerY - 50, screenWidth, 80);
        graphics.drawRect(-1, centerY - 53, screenWidth + 2, 86);
        graphics.drawRect(-1, centerY - 55, screenWidth + 2, 90);
        graphics.drawImage(miniTitleImg, screenWidth - 10, 10 + frame % 3, 24);

        graphics.setColor(0, 0, 0);
        BitmapFont.drawText(graphics, caption, centerX - 50, centerY - 10, 20);
        BitmapFont.drawText(graphics, loadProgress + "%",
                centerX + 50, centerY - 10, 24);

        graphics.drawRect(centerX - 51, centerY + 10, 101, 4);
        graphics.setColor(255, 0, 0);
        // The fill is 1 px per percent inside a 101 px frame, so loadProgress must stay in 0..100
        // to fit.
        graphics.fillRect(centerX - 50, centerY + 11, loadProgress, 3);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /** 제곱근 없이 근사한 두 성분의 거리 */
    private int hypot(int dx, int dy) {
        int absX = Math.abs(dx);
        int absY = Math.abs(dy);
        minComponent = Math.min(absX, absY);
        // Approximates the length without a square root as max + 0.3125 * min, using shifts. For
        // (30, 40), min is 30, giving 70 - 15 - 7 + 1 = 49 against a true 50. Small inputs lose
        // more: (3, 4) gives 6. As a side effect the smaller component is left in minComponent.
        return (absX + absY - (minComponent >> 1)) - (minComponent >> 2) + (minComponent >> 4);
    }

    /** 원근 투영 X (depth 가 maxDistance 와 같으면 1 로 바꿔 0 나눗셈을 피한다) */
    private int projectX(int depth, int value) {
        if (maxDistance == depth) depth = 1;
        // scaleX is a scale in ten-thousandths, so 10000 keeps the size. The inner division
        // truncates before scaling. With maxDistance 100, depth 50 and value 20, the inner part is
        // 100*20/50 = 40; scaleX 5000 then gives anchorX + 20. A depth greater than maxDistance
        // makes the divisor negative and flips the sign.
        return anchorX + (scaleX * (maxDistance * value / (maxDistance - depth))) / 10000;
    }

    /** 원근 투영 Y */
    private int projectY(int depth, int value) {
        if (maxDistance == depth) depth = 1;
        // Follows the same rule as projectX, with scaleY scaling the vertical offset from anchorY.
        return anchorY + (scaleY * (maxDistance * value / (maxDistance - depth))) / 10000;
    }

    private int scaleDepth(int depth) {
        // scaleZ acts as a percentage: scaleZ 50 and depth 80 add 40 to farDepth.
        return farDepth + (scaleZ * depth) / 100;
    }

    private void drawInstructions() {
        drawTextPage(texts[21 + kind], texts[72 + kind]);
    }

    /** 시작 카운트 이미지 */
    private void drawReadyEffect(Graphics graphics) {
        loadReadyImages();
        if (step < 4) {
            graphics.drawImage(readyImgs[0], centerX, centerY, 17);
        } else if (step < 0x10) {
            // Steps 4..15 count down through the images: 4-7 show index 3, 8-11 index 2 and 12-15
            // index 1. From 16 on nothing is drawn.
            graphics.drawImage(readyImgs[4 - (step / 4)], centerX, centerY, 17);
        }
    }

    /** 앞 n 개 항목을 [i][1] 값 기준 오름차순으로 정렬한다 */
    private void sortDrawOrder(int n) {
        int[] tmp = new int[2];
        for (int j = 0; j < n; j++) {
            for (int k = j; k < n; k++) {
                // Swaps both columns together so each id stays with its key. The sort is O(n²),
                // and n must not exceed drawOrder.length.
                if (drawOrder[j][1] > drawOrder[k][1]) {
                    tmp[0] = drawOrder[k][0];
                    tmp[1] = drawOrder[k][1];
                    drawOrder[k][0] = drawOrder[j][0];
                    drawOrder[k][1] = drawOrder[j][1];
                    drawOrder[j][0] = tmp[0];
                    drawOrder[j][1] = tmp[1];
                }
            }
        }
    }

  /**
   * Draws three panels: best combo on the left, score in the centre, and the best distance for the
   * current kind on the right. Each panel is a left cap, middle pieces at 10 px steps and a right
   * cap aligned by its right edge.
   */
  private void drawScoreHud(Graphics g)
  {
    int offset;
    if (this.screenWidth < 180) {
      offset = 1;
    } else {
      offset = 5;
    }
    g.drawImage(this.upwinImgs[0], offset, 3, Graphics.TOP | Graphics.LEFT);
    g.drawImage(this.upwinImgs[2], offset + 47, 3, Graphics.TOP | Graphics.RIGHT);
    // loopIndex is a field shared by these drawing loops, so a method called inside one of them
    // must not change it.
    this.loopIndex = 0;
    while (this.loopIndex < 4)
    {
      g.drawImage(this.upwinImgs[1], offset + 3 + 10 * this.loopIndex, 3, Graphics.TOP | Graphics.LEFT);
      this.loopIndex += 1;
    }
    g.drawImage(this.iconImages[8], offset + 12, 5, Graphics.TOP | Graphics.LEFT);
    g.drawImage(this.iconImages[0], offset + 4, 14, Graphics.TOP | Graphics.LEFT);
    drawNumber(g, this.bestCombo, offset + 43, 25, 0);
    offset = this.centerX - 39;
    g.drawImage(this.upwinImgs[0], offset, 3, Graphics.TOP | Graphics.LEFT);
    this.loopIndex = 0;
    while (this.loopIndex < 6)
    {
      if (this.loopIndex == 5) {
        g.drawImage(this.upwinImgs[1], offset + 4 + 10 * this.loopIndex, 3, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(this.upwinImgs[1], offset + 5 + 10 * this.loopIndex, 3, Graphics.TOP | Graphics.LEFT);
      }
      this.loopIndex += 1;
    }
    g.drawImage(this.upwinImgs[2], offset + 66, 3, Graphics.TOP | Graphics.RIGHT);
    g.drawImage(this.iconImages[1], offset + 9, 11, Graphics.TOP | Graphics.LEFT);
    drawNumber(g, this.score, offset + 62, 25, 0);
    if (this.screenWidth < 180) {
      offset = this.screenWidth - 60;
    } else {
      offset = this.screenWidth - 64;
    }
    g.drawImage(this.upwinImgs[0], offset, 3, Graphics.TOP | Graphics.LEFT);
    g.drawImage(this.upwinImgs[2], offset + 59, 3, Graphics.TOP | Graphics.RIGHT);
    this.loopIndex = 0;
    while (this.loopIndex < 5)
    {
      g.drawImage(this.upwinImgs[1], offset + 5 + 10 * this.loopIndex, 3, Graphics.TOP | Graphics.LEFT);
      this.loopIndex += 1;
    }
    switch (this.kind)
    {
    case 0: 
      g.drawImage(this.iconImages[8], offset + 18, 5, Graphics.TOP | Graphics.LEFT);
      g.setColor(0, 0, 0);
      g.drawLine(offset + 45, 14, offset + 45, 16);
      // The clip crops iconImages[12] to 32 by 8 px and is reset to the full screen before anything
      // else is drawn.
      g.setClip(offset + 13, 14, 32, 8);
      g.drawImage(this.iconImages[12], offset + 13, 14, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.drawImage(this.baseMiterImg, offset + 41, 26, Graphics.TOP | Graphics.LEFT);
      // yards to metres
      drawNumber(g, this.thirdRecord * 3 * 3048 / 10000, offset + 40, 25, 0);
      return;
    case 1: 
      g.drawImage(this.iconImages[9], offset + 9, 11, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, this.thirdRecord, offset + 55, 25, 0);
      return;
    case 2: 
      g.drawImage(this.iconImages[10], offset + 4, 11, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, this.thirdRecord, offset + 55, 25, 0);
      return;
    case 3: 
      g.drawImage(this.iconImages[11], offset - 5, 11, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, this.thirdRecord, offset + 55, 25, 0);
      return;
    case 4: 
      g.drawImage(this.iconImages[8], offset + 18, 5, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.iconImages[15], offset - 3, 14, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, this.thirdRecord, offset + 55, 25, 0);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Draws three rows 15 px apart: two stat bars, then the ball count.
   */
  private void drawPowerBars(Graphics g)
  {
    int x = this.screenWidth - 65;
    int y = this.screenHeight - 70;
    drawPanel(x - 4, y, 60, 55);
    this.loopIndex = 0;
    while (this.loopIndex < 3)
    {
      int rowY = y + 3 + 15 * this.loopIndex;
      if (this.loopIndex == 2)
      {
        g.drawImage(this.iconImages[2], x, rowY, Graphics.TOP | Graphics.LEFT);
        if ((this.bonusValues[1] > 0) && (this.step < 10))
        {
          // While step is under 10, a +1 ball rises 1 px per tick above the count.
          g.drawImage(this.ballHImg, x - 20, rowY - this.step + 10, Graphics.TOP | Graphics.LEFT);
          drawNumber(g, 1, x - 5, rowY - this.step, 1);
        }
        // After a miss bonusValues[1] is negative, so the count shows only on odd frames.
        if ((this.bonusValues[1] >= 0) || (this.frame % 2 != 0))
        {
          g.drawImage(this.ballHImg, x + 2, rowY + 10, Graphics.TOP | Graphics.LEFT);
          g.drawImage(this.iconImages[16], x + 14, rowY + 12, Graphics.TOP | Graphics.LEFT);
          drawNumber(g, this.lives, x + 38, rowY + 12, 0);
        }
      }
      else
      {
        g.drawImage(this.iconImages[3 + this.loopIndex], x, rowY, Graphics.TOP | Graphics.LEFT);
        g.setColor(192, 192, 192);
        // Bars use 2 px per stat point: the grey track shows the player's maximum and red shows the
        // current stat.
        g.fillRect(x, rowY + 8, SaveData.maxStats[this.selectedPlayer][this.loopIndex] * 2 + 2, 5);
        g.setColor(255, 0, 0);
        g.fillRect(x + 1, rowY + 9, game.playerStats[this.selectedPlayer][this.loopIndex] * 2, 3);
        if ((this.bumpTimer > 0) && (this.bumpAxis == this.loopIndex))
        {
          // The clip keeps the blue boost inside the track when stat plus bumpAmount exceeds the
          // maximum.
          g.setClip(x, rowY + 8, SaveData.maxStats[this.selectedPlayer][this.loopIndex] * 2 + 2, 5);
          g.setColor(0, 0, 255);
          g.fillRect(x + 1 + game.playerStats[this.selectedPlayer][this.loopIndex] * 2, rowY + 9, this.bumpAmount * 2, 3);
          g.setClip(0, 0, this.screenWidth, this.screenHeight);
        }
      }
      this.loopIndex += 1;
    }
  }
  
  /**
   * Draws num right-aligned, with its last digit ending near x, stepping left 7 px per digit. Only
   * the lowest eight digits are drawn, a negative num draws nothing, and zero draws a single 0.
   * Example: 305 draws 5, 0 and 3 at x-7, x-14 and x-21.
   */
  private void drawNumber(Graphics g, int num, int x, int y, int withCoin)
  {
    int digit = 0;
    int place = 1;
    x -= 7;
    int i = 0;
    while (i < 8)
    {
      // one digit cell of the digit strip
      g.setClip(x, y, 8, 7);
      if (num >= place)
      {
        digit = num % (place * 10) / place;
        place *= 10;
        // Digits sit in the strip at 8 px steps. Shifting the strip left by digit*8 under the 8 px
        // clip shows only the wanted digit.
        g.drawImage(this.digitStrip, x - digit * 8, y, Graphics.TOP | Graphics.LEFT);
        x -= 7;
        i++;
        continue;
      }
      if (num == 0) {
        g.drawImage(this.digitStrip, x - digit * 8, y, Graphics.TOP | Graphics.LEFT);
      }
      break;
    }
    // The clip must be reset before the coin and any later drawing, or they would be cut to the
    // last digit cell.
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    // x has already moved past the highest digit, so the coin lands to its left.
    if ((num > 0) && (withCoin == 1)) {
      g.drawImage(this.coinImgs[0], x - 4, y - 2, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  /**
   * Works like drawNumber but uses one image per digit and a 12 px step, vertically centred on y.
   * A negative num draws nothing.
   */
  private void drawDigits(Graphics g, int num, int x, int y)
  {
    x -= 12;
    int place = 1;
    int i = 0;
    while (i < 8)
    {
      if (num >= place)
      {
        int digit = num % (place * 10) / place;
        place *= 10;
        g.drawImage(this.scoreImages[digit], x, y, Graphics.VCENTER | Graphics.LEFT);
        x -= 12;
        i++;
        continue;
      }
      if (num == 0)
      {
        g.drawImage(this.scoreImages[0], x, y, Graphics.VCENTER | Graphics.LEFT);
        return;
      }
      break;
    }
  }
  
  private void drawWind(Graphics g, int x, int y)
  {
    if (this.windStrength == 0) {
      return;
    }
    // Holds three start offsets per windDirection (0 to 3), picked by windStrength-1 so the arrows
    // are centred. For direction 0 with three arrows the x offsets are -10, 0 and 10. This requires
    // windStrength 1 to 3.
    int[][] startOffsets = { { 0, -20 }, { -5, -20 }, { -10, -20 }, { 0, 20 }, { -5, 20 }, { -10, 20 }, { -20, 0 }, { -20, -5 }, { -20, -10 }, { 20, 0 }, { 20, -5 }, { 20, -10 } };
    
    int[][] arrOfInt2 = { { 0, 1, 2 }, { 1, 2, 0 }, { 2, 0, 1 } };
    if (this.screenWidth < 200) {
      x += 10;
    }
    g.drawImage(this.windImgs[this.frame % 2], x, y, Graphics.HCENTER | Graphics.VCENTER);
    drawNumber(g, this.windStrength, x + 3, y - 3, 0);
    int k = this.windDirection * 3 + this.windStrength - 1;
    for (int j = 0; j < this.windStrength; j++)
    {
      int dw = startOffsets[k][0];
      int dh = startOffsets[k][1];
      // Directions 0 and 1 lay the balls out along x, and 2 and 3 along y.
      if (this.windDirection < 2) {
        dw += 10 * j;
      } else {
        dh += 10 * j;
      }
      g.drawImage(this.arrowImgs[this.windDirection], x + dw, y + dh, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  
  private void drawGameResult(Graphics g)
  {
    drawTextPage(texts[99], null);
    g.drawImage(this.iconImages[1], this.centerX - 60, this.centerY - 40, Graphics.TOP | Graphics.LEFT);
    // A value flagged as a new record is hidden on every third frame so it blinks.
    if ((this.recordFlags[0] == 0) || (this.frame % 3 > 0)) {
      drawNumber(g, this.score, this.centerX + 60, this.centerY - 40, 0);
    }
    g.drawImage(this.iconImages[8], this.centerX - 60, this.centerY - 20, Graphics.TOP | Graphics.LEFT);
    g.drawImage(this.iconImages[0], this.centerX - 32, this.centerY - 20, Graphics.TOP | Graphics.LEFT);
    if ((this.recordFlags[1] == 0) || (this.frame % 3 > 0)) {
      drawNumber(g, this.bestCombo, this.centerX + 60, this.centerY - 20, 0);
    }
    g.drawImage(this.coinImgs[0], this.centerX - 60, this.centerY + 20, Graphics.TOP | Graphics.LEFT);
    // drawNumber draws nothing for a negative number, so a bonus of zero or less is shown as 0.
    if (this.bonus > 0) {
      drawNumber(g, this.bonus, this.centerX + 60, this.centerY + 24, 0);
    } else {
      drawNumber(g, 0, this.centerX + 60, this.centerY + 24, 0);
    }
    switch (this.kind)
    {
    case 0: 
      g.drawImage(this.iconImages[8], this.centerX - 60, this.centerY - 5, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.iconImages[12], this.centerX - 60, this.centerY + 5, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.baseMiterImg, this.centerX + 50, this.centerY + 1, Graphics.TOP | Graphics.LEFT);
      // yards to metres
      int metres = this.thirdRecord * 3 * 3048 / 10000;
      if ((this.recordFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, metres, this.centerX + 48, this.centerY, 0);
      }
      break;
    case 1: 
      g.drawImage(this.iconImages[9], this.centerX - 60, this.centerY, Graphics.TOP | Graphics.LEFT);
      if ((this.recordFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, this.thirdRecord, this.centerX + 60, this.centerY, 0);
      }
      break;
    case 2: 
      g.drawImage(this.iconImages[10], this.centerX - 60, this.centerY, Graphics.TOP | Graphics.LEFT);
      if ((this.recordFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, this.thirdRecord, this.centerX + 60, this.centerY, 0);
      }
      break;
    case 3: 
      g.drawImage(this.iconImages[11], this.centerX - 60, this.centerY, 20);
      if ((this.recordFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, this.thirdRecord, this.centerX + 60, this.centerY, 0);
      }
      break;
    case 4: 
      g.drawImage(this.iconImages[8], this.centerX - 60, this.centerY, 20);
      g.drawImage(this.iconImages[15], this.centerX - 32, this.centerY, 20);
      if ((this.recordFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, this.thirdRecord, this.centerX + 60, this.centerY, 0);
      }
      break;
    default: 
      break;
    }
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    if ((this.newRecord > 0) && (this.frame % 3 != 0)) {
      g.drawImage(this.recordImage, this.centerX, this.centerY - 95, Graphics.TOP | Graphics.HCENTER);
    }
  }
  
  private void drawResultTable(Graphics g)
  {
    int x = this.centerX - 80;
    int y = this.centerY - 100;
    drawTextPage(texts[99], null);
    g.setColor(0, 0, 255);
    g.drawLine(this.centerX - 75, y + 120, this.centerX + 75, y + 120);
    g.setColor(192, 192, 192);
    g.fillRect(this.centerX - 70, y + 122, 140, 16);
    this.loopIndex = 0;
    // Six rows 20 px apart: rows 0 to 4 use texts[21] to texts[25] and row 5 uses an image.
    // challengeScores[6] holds the coin total.
    while (this.loopIndex < 6)
    {
      if (this.loopIndex == 5)
      {
        g.drawImage(this.totalImg, x + 20, y + 24 + this.loopIndex * 20, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.setColor(0, 0, 0);
        drawOutlinedText(g, texts[21 + this.loopIndex], x + 20, y + 24 + this.loopIndex * 20, Graphics.TOP | Graphics.LEFT);
      }
      drawNumber(g, this.challengeScores[this.loopIndex], this.centerX + 60, y + 27 + this.loopIndex * 20, 0);
      this.loopIndex += 1;
    }
    g.drawImage(this.coinImgs[0], x + 20, y + 162, Graphics.TOP | Graphics.LEFT);
    drawNumber(g, this.challengeScores[6], this.centerX + 60, y + 167, 0);
    if ((this.newRecord > 0) && (this.frame % 3 != 0)) {
      g.drawImage(this.recordImage, this.centerX, this.centerY - 15, Graphics.TOP | Graphics.HCENTER);
    }
  }
  
  private void drawPauseMenu(Graphics g)
  {
    int listY = this.screenHeight - 115 - 15;
    if (this.pauseMode == 2)
    {
      drawQuitConfirm(g);
      return;
    }
    if (this.pauseMode == 3)
    {
      drawOptionsMenu(g);
      return;
    }
    if (this.pauseMode == 4)
    {
      drawTabs(g);
      return;
    }
    // A blue bar sits behind the selected option, and options are 23 px tall.
    g.setColor(255);
    g.fillRect(0, listY + this.menuSelection * 23, 100, 23);
    this.loopIndex = 0;
    while (this.loopIndex < 4)
    {
      g.drawImage(this.menuIcons[this.loopIndex], 95, listY + this.loopIndex * 23, Graphics.RIGHT | Graphics.TOP);
      this.loopIndex += 1;
    }
    g.drawImage(this.keyInfoImgs[5], 1, this.screenHeight - 10, Graphics.LEFT | Graphics.TOP);
  }
  
  private void drawQuitConfirm(Graphics g)
  {
    drawTextPage((String)null, (String)null);
    BitmapFont.drawText(g, texts[71], this.centerX, this.centerY - this.lineHeight, Graphics.TOP | Graphics.HCENTER);
  }
  
  private void drawReaction(Graphics g, int x, int y, int layout, int level)
  {
    // Levels below 4 draw nothing. Levels 4 to 6 also draw effTxtImgs[level] at the tip, bobbing up
    // to 3 px.
    if (level < 4) {
      return;
    }
    int tipX = 0;
    int tipY = 0;
    // x is pulled 5 px inside the screen when it lies off either side.
    if (x < 0) {
      x = 5;
    } else if (x > this.screenWidth) {
      x = this.screenWidth - 5;
    }
    switch (layout)
    {
    case 0: 
      g.drawImage(this.effTxtImgs[1], x - 27, y, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.effTxtImgs[0], x + 5, y, Graphics.LEFT | Graphics.TOP);
      tipX = x;
      tipY = y + 20;
      break;
    case 1: 
      g.drawImage(this.effTxtImgs[3], x, y - 23, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.effTxtImgs[1], x + 9, y, Graphics.LEFT | Graphics.TOP);
      tipX = x + 35;
      tipY = y - 10;
      break;
    case 2: 
      g.drawImage(this.effTxtImgs[1], x, y - 18, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.effTxtImgs[0], x, y + 9, Graphics.LEFT | Graphics.TOP);
      tipX = x + 30;
      tipY = y;
      break;
    case 3: 
      g.drawImage(this.effTxtImgs[2], x - 12, y - 38, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.effTxtImgs[0], x - 33, y - 12, Graphics.LEFT | Graphics.TOP);
      tipX = x - 38;
      tipY = y - 26;
      break;
    case 4: 
      g.drawImage(this.effTxtImgs[0], x - 22, y - 18, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.effTxtImgs[1], x - 22, y + 9, Graphics.LEFT | Graphics.TOP);
      tipX = x - 30;
      tipY = y;
      break;
    default: 
      break;
    }
    if ((level >= 4) && (level < 7)) {
      g.drawImage(this.effTxtImgs[level], tipX, tipY - this.frame % 4, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  
  private void drawCoinShower(Graphics g)
  {
    this.innerIndex = 0;
    while (this.innerIndex < 4)
    {
      if (this.innerIndex + this.step < 16)
      {
        // Coins are mirrored about centerX, and innerIndex/2+1 gives spacing factors 1, 1, 2 and
        // 2.
        int x = (this.step - 1) * -4 * (this.innerIndex / 2 + 1) + this.centerX;
        int y = this.curve[this.innerIndex + this.step] * 2 + this.centerY;
        g.drawImage(this.coinImgs[this.frame % 2], x, y, Graphics.TOP | Graphics.LEFT);
      }
      if (this.innerIndex + this.step - 1 < 16)
      {
        int x = (this.step - 1) * 4 * (this.innerIndex / 2 + 1) + this.centerX;
        // Reads entry (innerIndex+step-2) mod 16 of the 16-entry curve, so innerIndex 0 with
        // step 1 wraps to entry 15. The checks above keep both indexes below 16.
        int y = this.curve[(this.innerIndex + this.step - 1 + 15) % 16] * 2 + this.centerY;
        g.drawImage(this.coinImgs[this.frame % 2], x, y, Graphics.TOP | Graphics.LEFT);
      }
      this.innerIndex += 1;
    }
  }
  
  /**
   * Uses the same positions as drawCoinShower but draws the highlight image.
   */
  private void drawBonusShower(Graphics g)
  {
    this.innerIndex = 0;
    while (this.innerIndex < 4)
    {
      if (this.innerIndex + this.step < 16)
      {
        int x = (this.step - 1) * -4 * (this.innerIndex / 2 + 1) + this.centerX;
        int y = this.curve[this.innerIndex + this.step] * 2 + this.centerY;
        g.drawImage(this.bonusImages[4], x, y, Graphics.TOP | Graphics.LEFT);
      }
      if (this.innerIndex + this.step - 1 < 16)
      {
        int x = (this.step - 1) * 4 * (this.innerIndex / 2 + 1) + this.centerX;
        int y = this.curve[(this.innerIndex + this.step - 1 + 15) % 16] * 2 + this.centerY;
        g.drawImage(this.bonusImages[4], x, y, Graphics.TOP | Graphics.LEFT);
      }
      this.innerIndex += 1;
    }
  }
  
  // stores new records and coins; returns 1 per new score record, 10 per combo record, 100 per distance record
  private int storeRecords()
  {
    int i = 0;
    if (screenState == 13)
    {
      // Screen 13 keeps its best in column 5 of bestScores and adds challengeScores[6] as coins.
      if (game.bestScores[this.selectedPlayer][5] < this.challengeScores[5])
      {
        game.bestScores[this.selectedPlayer][5] = this.challengeScores[5];
        i++;
      }
      game.coins[this.selectedPlayer] += this.challengeScores[6];
      // Coins are capped at 100000000 per player.
      if (game.coins[this.selectedPlayer] > 100000000) {
        game.coins[this.selectedPlayer] = 100000000;
      }
    }
    else
    {
      // The flags are cleared first so drawGameResult blinks only the records set by this round.
      this.loopIndex = 0;
      while (this.loopIndex < 3)
      {
        this.recordFlags[this.loopIndex] = 0;
        this.loopIndex += 1;
      }
      if (game.bestScores[this.selectedPlayer][this.kind] < this.score)
      {
        game.bestScores[this.selectedPlayer][this.kind] = this.score;
        this.recordFlags[0] = 1;
        i++;
      }
      if (game.bestCombos[this.selectedPlayer][this.kind] < this.bestCombo)
      {
        game.bestCombos[this.selectedPlayer][this.kind] = this.bestCombo;
        this.recordFlags[1] = 1;
        i += 10;
      }
      if (game.thirdRecords[this.selectedPlayer][this.kind] < this.thirdRecord)
      {
        game.thirdRecords[this.selectedPlayer][this.kind] = this.thirdRecord;
        this.recordFlags[2] = 1;
        i += 100;
      }
      game.coins[this.selectedPlayer] += this.bonus;
      if (game.coins[this.selectedPlayer] > 100000000) {
        game.coins[this.selectedPlayer] = 100000000;
      }
    }
    game.save();
    return i;
  }
  
  /**
   * Advances one tick of the state in gameState. step counts ticks within a state, and only
   * cases that break out of the switch get the increment at the bottom.
   */
  private void updateBaseball()
  {
    switch (gameState)
    {
    case 0: 
      if (this.step == 0)
      {
        initBaseball();
        this.step += 1;
        return;
      }
      if (this.step == 1)
      {
        this.progress = loadBaseballStep(this.selectedPlayer);
        // Until loading reports 100, step stays 1 and loadBaseballStep is called again on the next
        // tick.
        if (this.progress == 100)
        {
          this.step += 1;
          repaint();
          return;
        }
      }
      else
      {
        this.step = 0;
        this.animFrame = 0;
        this.subState = 0;
        // Screen 13 skips state 106 and goes straight to state 2 with cleared result items and one
        // ball.
        if (screenState == 13)
        {
          this.loopIndex = 0;
          while (this.loopIndex < 7)
          {
            this.challengeScores[this.loopIndex] = 0;
            this.loopIndex += 1;
          }
          this.lives = 1;
          gameState = 2;
          return;
        }
        setScreen(screenState, 106);
      }
      return;
    case 1: 
      if (this.step == 0)
      {
        // This runs only on the first tick, so records and coins are saved once per result screen.
        this.newRecord = storeRecords();
        if (this.newRecord > 0) {
          playOnce(1);
        }
      }
      if (this.step == 20)
      {
        // Returning without the increment holds step at 20, so the record banner stops and the
        // state idles.
        this.newRecord = 0;
        return;
      }
      break;
    case 2: 
      // Waits 21 ticks before unloading and moving to state 3.
      if (this.step <= 20) {
        break;
      }
      unloadReadyImages();
      this.step = 0;
      setScreen(screenState, 3);
      return;
    case 3: 
      if (this.step < 10)
      {
        if (this.step == 0)
        {
          this.anchorX = this.centerX;
          this.anchorY = this.screenHeight - 130;
          this.bonusValues[0] = 0;
          this.bonusValues[1] = 0;
          // A bonusValues[2] of -1 means no stat boost this round, and a bonusValues[1] of 0 means
          // no ball change.
          this.bonusValues[2] = -1;
          this.loopIndex = 0;
          while (this.loopIndex < 3)
          {
            this.reactionLevels[this.loopIndex] = 0;
            this.loopIndex += 1;
          }
          this.runupFrame = 0;
          // prepareShot runs while subState is 3, and subState returns to 0 only afterwards.
          this.subState = 3;
          prepareShot();
          this.animFrame = 0;
          this.subState = 0;
        }
        this.step += 1;
        return;
      }
      this.subState = 1;
      this.aimPhase = 0;
      this.animFrame = 0;
      // Bonus types 9 and above hold the run-up for 5 extra ticks in states 4 and 5.
      if (this.bonusType >= 9) {
        this.delay = 5;
      }
      this.step = 0;
      setScreen(screenState, 4);
      return;
    case 4: 
    case 5: 
      if (this.delay > 0)
      {
        this.delay -= 1;
        return;
      }
      if (this.runupFrame < 5)
      {
        this.spriteFrame = this.runupFrame;
        this.runupFrame += 1;
      }
      // runupFrame passes 3 only once, so the switch to state 5 happens a single time and later
      // ticks go to stepFlight.
      if (this.runupFrame == 3)
      {
        setScreen(screenState, 5);
        return;
      }
      if (this.runupFrame > 3)
      {
        stepFlight();
        if (this.subState == 2)
        {
          if (this.animFrame < 2) {
            this.animFrame += 1;
          }
          // After the first check aimPhase becomes 1, so checkHit runs once per throw unless it
          // moves the throw to state 7.
          if (this.aimPhase == 0)
          {
            if (checkHit() == 1)
            {
              setScreen(screenState, 7);
              return;
            }
            this.aimPhase += 1;
            return;
          }
          return;
        }
      }
      return;
    case 7: 
      this.animFrame = 2;
      stepFlight();
      if (this.fired == 1)
      {
        // A shot under 200 waits until step reaches 40 before scoring. The break lets the
        // bottom increment count these ticks.
        if ((this.distToTarget < 200) && (this.step < 40)) {
          break;
        }
        // Only an aim within 38 of centre can score. Over 200 gives a full hit (3), 1 to 200 a
        // partial hit (2), and anything else a miss (1).
        if ((this.aimOffsetX >= -38) && (this.aimOffsetX <= 38))
        {
          if (this.distToTarget > 200) {
            this.hitType = 3;
          } else if (this.distToTarget > 0) {
            this.hitType = 2;
          } else {
            this.hitType = 1;
          }
        }
        else
        {
          this.hitType = 1;
        }
        this.step = 0;
        setScreen(screenState, 9);
        return;
      }
      return;
    case 9: 
      this.paused = false;
      if (this.step == 0)
      {
        this.aimPhase = 2;
        switch (this.hitType)
        {
        case 0: 
        case 1: 
          this.hitStreak = 0;
          // A comboCount of -1 makes the next full hit start the combo at 0.
          this.comboCount = -1;
          // A negative bonusValues[1] removes one ball at tick 3 and makes the ball count blink in
          // drawPowerBars.
          this.bonusValues[1] = -1;
          this.reactionLevels[0] = 6;
          this.reactionLevels[1] = 6;
          this.reactionLevels[2] = 6;
          break;
        case 2: 
          this.hitStreak += 1;
          this.comboCount = -1;
          break;
        case 3: 
          if (this.bonusFlag == 1) {
            this.bonus += 3;
          }
          this.hitStreak += 1;
          this.comboCount += 1;
          // comboCount wraps back to 0 once it passes 100.
          if (this.comboCount > 100) {
            this.comboCount = 0;
          }
          if (this.bestCombo < this.comboCount) {
            this.bestCombo = this.comboCount;
          }
          // Mode 13 gets no bonus-type reward.
          if (screenState != 13) {
            switch (this.bonusType)
            {
            case 9: 
              this.bonusValues[0] = (this.comboCount * 200);
              break;
            case 10: 
              this.bonusValues[1] = 1;
              break;
            case 11: 
              // Math.abs of Integer.MIN_VALUE stays negative, but that value is even, so the
              // result is always 0 or 1.
              this.bonusValues[2] = Math.abs(this.random.nextInt()) % 2;
              break;
            default: 
              break;
            }
          }
          this.loopIndex = 0;
          while (this.loopIndex < 3)
          {
            this.reactionLevels[this.loopIndex] = Math.abs(this.random.nextInt()) % 2 + 4;
            this.loopIndex += 1;
          }
          break;
        default: 
          break;
        }
        this.step += 1;
        return;
      }
      if (this.step < 20)
      {
        // Score is applied at tick 10 only. Example: distance 250, comboCount 2 and bonusType 9
        // (bonusValues[0] = 400) add 25 + 100 + 200 + 400 = 725.
        if (this.step == 10)
        {
          if (this.hitType > 1)
          {
            if (this.thirdRecord < this.distToTarget) {
              this.thirdRecord = this.distToTarget;
            }
            this.score += this.distToTarget / 10;
          }
          if (this.hitType > 2)
          {
            this.score += 100;
            this.score += this.comboCount * 100;
            if (this.bonusValues[0] > 0) {
              this.score += this.bonusValues[0];
            }
            if (this.bonusValues[2] >= 0)
            {
              this.bumpAxis = this.bonusValues[2];
              this.bumpAmount = 3;
              this.bumpTimer = 3;
            }
          }
        }
        // Changes lives by one per tick for |bonusValues[1]| ticks starting at tick 3, kept
        // within 0 to 5.
        if ((this.bonusValues[1] != 0) && (this.step >= 3) && (this.step < Math.abs(this.bonusValues[1]) + 3))
        {
          if (this.bonusValues[1] > 0)
          {
            this.lives += 1;
            if (this.lives > 5) {
              this.lives = 5;
            }
          }
          else if (this.bonusValues[1] < 0)
          {
            this.lives -= 1;
            if (this.lives < 0) {
              this.lives = 0;
            }
          }
        }
        this.step += 1;
        return;
      }
      this.step = 0;
      this.subState = 3;
      // Another round follows while balls remain. Otherwise screen 13 goes to state 91 and other
      // screens go to the results in state 1.
      if (this.lives > 0)
      {
        setScreen(screenState, 3);
        return;
      }
      if (screenState == 13)
      {
        setScreen(screenState, 91);
        return;
      }
      setScreen(screenState, 1);
      return;
    default: 
      return;
    }
    this.step += 1;
  }

    /**
     * The frame is drawn in layers: the field scene first, then the per-state layer on top. States
     * other than 2, 9 and 1 get only the scene.
     */
    private void drawBaseball(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        drawBaseballField(g);
        // The clip is set again so the later layers start from the full screen, whatever the scene
        // drawing left.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (gameState == 2) {
            drawReadyEffect(g);
            drawPowerBars(g);
            drawScoreHud(g);
            return;
        }
        if (gameState == 9) {
            drawReaction(g, anchorX + 57, anchorY + 25 + 0, 0, reactionLevels[0]);
            drawReaction(g, anchorX - 97 - 0, anchorY + 10, 1, reactionLevels[1]);
            drawReaction(g, anchorX + 150, anchorY, 3, reactionLevels[2]);
            drawPowerBars(g);
            if (hitType == 3 && bonusType >= 9) {
                // Anchor 17 is HCENTER|TOP. Every result row is lifted 50 px by the trailing "-
                // 50".
                g.drawImage(bonusImages[0], centerX, centerY - 70 - 50, 17);
            }
            g.drawImage(baseResultImgs[hitType], centerX, centerY - 40 - 50, 17);
            if (hitType > 1 && distToTarget > 0) {
                g.drawImage(barImage, centerX, centerY - 14 - 50, 17);
                g.drawImage(iconImages[12], centerX - 60, centerY - 11 - 50, 20);
                g.drawImage(baseMiterImg, centerX + 45, centerY - 9 - 50, 20);
                // The constant is applied before dividing to keep integer precision. For example,
                // distToTarget 100 gives 300 * 3048 / 10000 = 91.
                drawNumber(g, distToTarget * 3 * 3048 / 10000, centerX + 44, centerY - 10 - 50, 0);
            }
            if (hitType == 3) {
                g.drawImage(barImage, centerX, centerY + 2 - 50, 17);
                g.drawImage(iconImages[7], centerX - 60, centerY + 5 - 50, 20);
                drawNumber(g, 100, centerX + 60, centerY + 5 - 50, 0);
                if (comboCount > 0) {
                    g.drawImage(barImage, centerX, centerY + 17 - 50, 17);
                    g.drawImage(iconImages[0], centerX - 60, centerY + 20 - 50, 20);
                    drawNumber(g, comboCount * 100, centerX + 60, centerY + 21 - 50, 0);
                }
                // The three bonus rows share the same y, so a later row is drawn over an earlier
                // one.
                if (bonusValues[0] > 0) {
                    g.drawImage(barImage, centerX, centerY + 32 - 50, 17);
                    g.drawImage(iconImages[7], centerX - 60, centerY + 35 - 50, 20);
                    g.drawImage(iconImages[1], centerX - 18, centerY + 35 - 50, 20);
                    drawNumber(g, bonusValues[0], centerX + 60, centerY + 36 - 50, 0);
                }
                if (bonusValues[1] > 0) {
                    g.drawImage(barImage, centerX, centerY + 32 - 50, 17);
                    g.drawImage(iconImages[7], centerX - 45, centerY + 35 - 50, 20);
                    g.drawImage(iconImages[2], centerX - 3, centerY + 35 - 50, 20);
                }
                // The check is >= 0 because value 0 is valid and selects iconImages[3].
                if (bonusValues[2] >= 0) {
                    g.drawImage(barImage, centerX, centerY + 32 - 50, 17);
                    g.drawImage(iconImages[7], centerX - 45, centerY + 35 - 50, 20);
                    g.drawImage(iconImages[3 + bonusValues[2]], centerX - 3, centerY + 35 - 50, 20);
                }
                if (bonusFlag == 1) {
                    drawCoinShower(g);
                }
            }
            g.setColor(0, 0, 0);
            drawOutlinedText(g, texts[32 + bonusType], 15, screenHeight - 42, 20);
            g.drawImage(speedIconImg, 38, screenHeight - 25, 20);
            // Integer division truncates at each step. For example, shotSpeed 120 gives 72, then
            // 115.
            drawNumber(g, shotSpeed * 6 / 10 * 16 / 10, 36, screenHeight - 25, 0);
            drawScoreHud(g);
            return;
        }
        if (gameState == 1) {
            drawGameResult(g);
        }
    }

    private void handleBaseballKey(int keyCode) {
        // In subState 1 only key -5 is handled; every other key is swallowed.
        if (subState == 1) {
            switch (keyCode) {
                case -5:
                    aimPhase = 0;
                    subState = 2;
                    break;
                default:
                    break;
            }
            return;
        }
        if (gameState == 1 && step > 1) {
            switch (keyCode) {
                case -7: {
                    stopCurrentTrack();
                    unloadBaseballImages();
                    menuSelection = 0;
                    setScreen(3, gameState);
                    nextState = 4;
                    break;
                }
                case -6: {
                    stopCurrentTrack();
                    initBaseball();
                    setScreen(screenState, 2);
                    return;
                }
                default:
                    break;
            }
        }
    }

    private void initBaseball() {
        // This holds one target height per selectedPlayer, so selectedPlayer must be 0..2.
        int[] targetHeights = {600, 630, 650};
        anchorX = centerX;
        anchorY = screenHeight - 130;
        maxDistance = 40000;
        farDepth = 20000;
        nearDepth = 35000;
        groundLevel = 1700;
        scaleX = 80;
        scaleY = 80;
        scaleZ = 100;
        opponentPos[0] = 0;
        opponentPos[1] = groundLevel - 200;
        // With nearDepth 35000 the pitcher stands at depth 29000, and the ball later starts
        // from the same depth.
        opponentPos[2] = nearDepth - 6000;
        spriteScreenX = projectX(opponentPos[2], opponentPos[0]);
        spriteScreenY = projectY(opponentPos[2], opponentPos[1]);
        runupFrame = 0;
        spriteFrame = 0;
        launchPos[0] = opponentPos[0] - 350;
        launchPos[1] = opponentPos[1] - 650;
        launchPos[2] = opponentPos[2];
        ballPos[0] = launchPos[0];
        ballPos[1] = launchPos[1];
        ballPos[2] = launchPos[2];
        clampCamera();
        playerPos[0] = -700;
        playerPos[1] = groundLevel;
        playerPos[2] = nearDepth;
        playerScreenX = projectX(playerPos[2], playerPos[0]);
        playerScreenY = projectY(playerPos[2], playerPos[1]);
        aimPhase = 0;
        animFrame = 0;
        lives = 5;
        bumpTimer = 0;
        bumpAxis = 0;
        bumpAmount = 0;
        updateBaseballStats();
        targetPos[0] = 0;
        targetPos[1] = groundLevel - targetHeights[selectedPlayer];
        targetPos[2] = playerPos[2];
        spreadX = 250;
        spreadY = 270;
        // The hit box is the target spread projected at the target's depth. Math.abs keeps the
        // width and height positive whichever way the projection orders the corners.
        int tLeft = projectX(targetPos[2], -spreadX);
        int tTop = projectY(targetPos[2], targetPos[1] - spreadY);
        int tRight = projectX(targetPos[2], spreadX);
        int tBottom = projectY(targetPos[2], targetPos[1] + spreadY);
        hitRectX = tLeft;
        hitRectY = tTop;
        hitRectW = Math.abs(tRight - tLeft);
        hitRectH = Math.abs(tBottom - tTop);
        targetOffset[0] = 0;
        targetOffset[1] = 0;
        targetOffset[2] = 0;
        // 999 means no landing point has been recorded yet. stepFlight overwrites it when step
        // reaches flightTicks.
        landX = 999;
        landY = 999;
        hitType = 0;
        // This starts at -1 so the combo row, drawn only when comboCount > 0, stays hidden.
        comboCount = -1;
        bestCombo = 0;
        score = 0;
        // -1 matches neither axis 0 nor axis 1 in updateBaseballStats.
        bumpAxis = -1;
        bumpAmount = 0;
        bumpTimer = 0;
        hitStreak = 0;
        thirdRecord = 0;
        bonus = 0;
        bonusFlag = 0;
        delay = 0;
        bonusMode = 0;
        bonusTaken = 0;
    }

    private void updateBaseballStats() {
        int coef = 5;
        // A pending bump temporarily adds to one axis, capped by the per-player limits in
        // SaveData.maxStats. It lasts bumpTimer calls.
        int power = powerStat;
        int control = controlStat;
        if (bumpTimer > 0) {
            if (bumpAxis == 0) {
                power += bumpAmount;
            } else if (bumpAxis == 1) {
                control += bumpAmount;
            }
            if (power > SaveData.maxStats[selectedPlayer][0]) {
                power = SaveData.maxStats[selectedPlayer][0];
            }
            if (control > SaveData.maxStats[selectedPlayer][1]) {
                control = SaveData.maxStats[selectedPlayer][1];
            }
            bumpTimer--;
        }
        // For example, power 10 and control 20 give aimSpan 750 and powerScale 190.
        aimSpan = 700 + ((control - power) * coef);
        aimBaseZ = playerPos[2] - 70 - aimSpan;
        powerScale = 150 + (power * 4);
    }

    private void prepareShot() {
        int[] minSpeed = {110, 120, 110, 130, 130, 120, 125, 125, 120, 170, 130, 130};
        int[] speedRange = {20, 20, 10, 15, 30, 20, 10, 10, 20, 10, 10, 20};
        int[] accelY = {10, 10, 0, 0, 0, 10, 10, 15, 0, 0, 0, 0};
        int[] accelX = {-6, 0, 0, 3, 0, 10, -5, 0, 0, 0, 0, 0};
        int[] accelZ = {0, 0, 0, 0, 0, 0, -5, -5, 0, 4, 0, 0};
        // The thresholds are score above 1000, 3000 and 5000.
        if (score > (100 * 50)) {
            difficulty = 3;
        } else if (score > (100 * 30)) {
            difficulty = 2;
        } else if (score > (100 * 10)) {
            difficulty = 1;
        } else {
            difficulty = 0;
        }
        updateBaseballStats();
        ballPos[0] = launchPos[0];
        ballPos[1] = launchPos[1];
        ballPos[2] = launchPos[2];
        clampCamera();
        bonusFlag = 0;
        // every third pitch is one of the special balls
        if (hitStreak % 3 == (3 - 1)) {
            bonusType = (Math.abs(random.nextInt()) % 3) + 9;
        } else {
            if (difficulty == 0) {
                bonusType = (Math.abs(random.nextInt()) % 3) + 3;
            } else if (difficulty == 1) {
                bonusType = Math.abs(random.nextInt()) % 6;
            } else {
                bonusType = Math.abs(random.nextInt()) % 9;
            }
            // Only the value 1 is checked when drawing. Above the threshold (900 minus 10 per
            // difficulty) the value is forced to 1; otherwise the raw roll remains.
            bonusFlag = Math.abs(random.nextInt()) % 1000;
            if (bonusFlag > (900 - (difficulty * 10))) {
                bonusFlag = 1;
            }
        }
        // The aim point is randomised within the spread around the target: x within about
        // ±spreadX/2, y within about ±spreadY/2.
        ballTarget[0] = targetPos[0] + Math.abs(random.nextInt()) % spreadX - (spreadX / 2);
        ballTarget[1] = targetPos[1] - Math.abs(random.nextInt()) % spreadY + (spreadY / 2);
        ballTarget[2] = targetPos[2];
        shotSpeed = 0 + (Math.abs(random.nextInt()) % (speedRange[bonusType]
                + (difficulty * 5))) + minSpeed[bonusType];
        ballAccel[0] = accelX[bonusType];
        ballAccel[1] = accelY[bonusType];
        ballAccel[2] = accelZ[bonusType];
        // The depth gap is 35000 - 29000 = 6000 after a reset, so shotSpeed 120 gives 6000 / 360 =
        // 16 ticks.
        flightTicks = (ballTarget[2] - ballPos[2]) / (shotSpeed * 3);
        ballVel[0] = (ballTarget[0] - ballPos[0]) / flightTicks;
        ballVel[1] = (ballTarget[1] - ballPos[1]) / flightTicks;
        ballVel[2] = (ballTarget[2] - ballPos[2]) / flightTicks;
        // Each tick adds accel to velocity and then velocity to position, so n ticks cover n*v0 +
        // a*n(n+1)/2. Solving for v0 makes the ball arrive at the aim point exactly. For example,
        // d 1000, n 10 and a 2 give v0 = 100 - 11 = 89, and the velocities 91..109 sum to 1000.
        ballVel[0] -= ballAccel[0] * (flightTicks + 1) / 2;
        ballVel[1] -= ballAccel[1] * (flightTicks + 1) / 2;
        ballVel[2] -= ballAccel[2] * (flightTicks + 1) / 2;
        landX = 999;
        landY = 999;
        fired = hitType = 0;
        iceTicks = 0;
        if (bonusType == 10) {
            // The ice ball's hover length is 3..12 ticks.
            hoverTicks = 0 + (Math.abs(random.nextInt()) % 10) + 3;
        }
    }

    private void stepFlight() {
        // Flight continues until the ball is 700 past the aim depth; after that the result screen
        // (state 9) is shown.
        if (ballPos[2] <= ballTarget[2] + 700) {
            if (gameState == 5 && bonusType == 10) {
                iceTicks++;
                // the ball hangs in the air for a few ticks halfway
                if (iceTicks >= flightTicks / 2 && iceTicks <= flightTicks
                        / 2 + (hoverTicks)) {
                    return;
                }
            }
            for (int i = 0; i < 3; i++) {
                ballVel[i] += ballAccel[i];
                ballPos[i] += ballVel[i];
            }
            animFrame2 = Math.abs(nearDepth - ballPos[2]);
            // This runs only when the ball is within half its depth speed of nearDepth. The
            // position is added to landPos, not assigned.
            if (animFrame2 < ballVel[2] >> 1) {
                landPos[0] += ballPos[0];
                landPos[1] += ballPos[1];
                landPos[2] += ballPos[2];
            }
            step++;
        } else {
            step = 0;
            subState = 0;
            setScreen(screenState, 9);
        }
        // Once the ball has touched the ground, the distance stops updating.
        if (fired == 0) {
            distToTarget = hypot(ballPos[0], playerPos[2] - ballPos[2]) / 100;
        }
        // A ball more than 30 below groundLevel is mirrored back above that line, and its vertical
        // speed is reversed and halved. For example, groundLevel 1700 and y 1690 give 1650.
        animFrame2 = (groundLevel - ballPos[1]) - 30;
        if (animFrame2 < 0) {
            ballPos[1] = (groundLevel - (30)) + animFrame2;
            ballVel[1] = -ballVel[1] / 2;
            fired = 1;
        }
        clampCamera();
        if (scaleIndex < 0) {
            scaleIndex = 0;
        } else if (scaleIndex > 6) {
            scaleIndex = 6;
        }
        if (step == flightTicks) {
            landX = ballScreenX;
            landY = ballScreenY;
        }
    }

    private void clampCamera() {
        int limitY = 160;
        if (screenHeight < 250) {
            limitY = 110;
        }
        ballScreenX = projectX(ballPos[2], ballPos[0]);
        ballScreenY = projectY(ballPos[2], ballPos[1]);
        // The scene pans so the ball stays at least 40 px from either side. anchorX is bounded at
        // 180 from the edge, and the ball is re-projected after the anchor moves.
        if ((anchorX - 180) < 0 && ballScreenX < 40) {
            anchorX += (40 - ballScreenX);
            if (anchorX > 180) {
                anchorX = 180;
            }
            ballScreenX = projectX(ballPos[2], ballPos[0]);
        } else if (anchorX + 180 > screenWidth
                && ballScreenX > screenWidth - 40) {
            anchorX += (screenWidth - 40 - ballScreenX);
            if (anchorX < screenWidth - 180) {
                anchorX = screenWidth - 180;
            }
            ballScreenX = projectX(ballPos[2], ballPos[0]);
        }
        // If the ball rises above y 30, the scene pans down. The limit is 110 on screens under 250
        // px high and 160 otherwise.
        if (ballScreenY < 30) {
            anchorY += 30 - ballScreenY;
            if (anchorY > limitY) {
                anchorY = limitY;
            }
            ballScreenY = projectY(ballPos[2], ballPos[1]);
        }
        shadowScreenX = ballScreenX;
        shadowScreenY = projectY(ballPos[2], groundLevel);
        // Each 800 of depth travelled moves one sprite size up, clamped to 0..6 for the 7-entry
        // image arrays. For example, 6000 of travel gives 7, which is clamped to 6.
        scaleIndex = (ballPos[2] - launchPos[2]) / 800;
        if (scaleIndex < 0) {
            scaleIndex = 0;
            return;
        }
        if (scaleIndex > 6) {
            scaleIndex = 6;
        }
    }

    private int checkHit() {
        int strike = spreadX;
        int rx1 = -strike;
        int rx2 = strike;
        int dist = Math.abs(ballPos[2] - aimBaseZ);
        // The swing connects only while the ball is within aimSpan of aimBaseZ. The method returns
        // 1 on a hit and 0 otherwise.
        if (dist < aimSpan) {
            ballAccel[1] = ballAccel[0] = ballAccel[2] = 0;
            // The sweet spot moves linearly from +spreadX at distance 0 to -spreadX at distance
            // aimSpan, shifted by half the pitch's aim x. With spreadX 250, halfway gives 0 plus
            // that shift.
            int zoneX = (((rx1 - rx2) * dist)
                    / aimSpan) + rx2 + (ballTarget[0] / 2);
            int gapX = Math.abs(zoneX - ballPos[0]);
            int force = 0;
            // aimBaseZ is overwritten here, so later calls measure from the middle of the zone.
            aimBaseZ = playerPos[2] - (aimSpan / 2);
            int hDist = ballPos[2] - aimBaseZ;
            // The hit angle grows with depth past mid-zone. Its sign depends on which side the
            // ball is on and which way it moves, and ±5 of jitter is added.
            if (ballPos[0] < 0) {
                if (ballVel[0] > 0) {
                    aimOffsetX = ((45) * hDist) / aimSpan;
                } else {
                    aimOffsetX = -(((45) * hDist) / aimSpan);
                }
            } else if (ballVel[0] < 0) {
                aimOffsetX = ((45) * hDist) / aimSpan;
            } else {
                aimOffsetX = -(((45) * hDist) / aimSpan);
            }
            aimOffsetX += (Math.abs(random.nextInt()) % 10 - (5));
            zoneX = (((rx1 - rx2) * dist)
                    / aimSpan) + rx2 + (ballTarget[0] / 2);
            gapX = Math.abs(zoneX - ballPos[0]);
            // the closer the ball is to the sweet spot, the harder the hit
            if (gapX < 30) {
                force = ((120) + (Math.abs(random.nextInt()) % 30))
                        * (powerScale) / 100;
                ballAccel[1] = 20 + Math.abs(random.nextInt()) % 10;
            } else if (gapX < 50) {
                force = ((100) + (Math.abs(random.nextInt()) % 50))
                        * (powerScale) / 100;
                ballAccel[1] = 25 + Math.abs(random.nextInt()) % 10;
            } else if (gapX < 100) {
                force = ((80) + (Math.abs(random.nextInt()) % 40))
                        * (powerScale) / 100;
                ballAccel[1] = 30 + Math.abs(random.nextInt()) % 10;
            } else if (gapX < 150) {
                force = ((60) + (Math.abs(random.nextInt()) % 30))
                        * (powerScale) / 100;
                ballAccel[1] = 30 + Math.abs(random.nextInt()) % 10;
            } else if (gapX < 200) {
                force = ((30) + (Math.abs(random.nextInt()) % 20))
                        * (powerScale) / 100;
                ballAccel[1] = 35 + Math.abs(random.nextInt()) % 10;
            } else {
                // A miss by 200 or more gives a force of 101..200, not scaled by powerScale.
                force = ((200) - (Math.abs(random.nextInt()) % 100));
                ballAccel[1] = 30 + Math.abs(random.nextInt()) % 10;
            }
            offsetRadius = 100 * force;
            // The hit length 100 * force is split along the angle aimOffsetX into a sideways part
            // and a depth part, divided by 65536.
            sinOffset = offsetRadius * Trig.sin(aimOffsetX) / 65536;
            cosOffset = offsetRadius * Trig.cos(aimOffsetX) / 65536;
            targetPoint[0] = ballPos[0] + sinOffset;
            targetPoint[2] = ballPos[2] - cosOffset;
            targetPoint[1] = groundLevel;
            targetScreenX = projectX(targetPoint[2], targetPoint[0]) - anchorX;
            targetScreenY = projectY(targetPoint[2], targetPoint[1]);
            flightTicks = 10 + (force / 10);
            ballVel[0] = (targetPoint[0] - ballPos[0]) / flightTicks;
            ballVel[1] = (targetPoint[1] - ballPos[1]) / flightTicks;
            ballVel[2] = (targetPoint[2] - ballPos[2]) / flightTicks;
            // This uses the same constant-acceleration solve as prepareShot, so the ball lands on
            // targetPoint.
            ballVel[0] -= ballAccel[0] * (flightTicks + 1) / 2;
            ballVel[1] -= ballAccel[1] * (flightTicks + 1) / 2;
            ballVel[2] -= ballAccel[2] * (flightTicks + 1) / 2;
            playOnce(6);
            return 1;
        }
        return 0;
    }

    private void drawBaseballField(Graphics g) {
        // The ground tile is repeated across the full width. Anchor 36 is LEFT|BOTTOM.
        int groundY = screenHeight - 153;
        for (int x = 0; x <= screenWidth; x += skyTile.getWidth()) {
            g.drawImage(skyTile, x, groundY, 36);
        }
        // Anchor 40 (RIGHT|BOTTOM) plus a mirrored copy (transform 2, LEFT|BOTTOM) at the same x
        // builds a base image symmetric around anchorX.
        g.drawImage(baseBackImg, anchorX, anchorY + 130, 40);
        g.drawRegion(baseBackImg, 0, 0, baseBackImg.getWidth(), baseBackImg
                .getHeight(), 2, anchorX, anchorY + 130, 36);
        // pitcher, ball and batter are drawn back to front by depth
        for (int i = 0; i < 3; i++) {
            drawOrder[i][0] = i;
            switch (drawOrder[i][0]) {
            case 0:
                drawOrder[i][1] = opponentPos[2];
                break;
            case 1:
                drawOrder[i][1] = ballPos[2];
                break;
            case 2:
                drawOrder[i][1] = playerPos[2] - 70;
                break;
            }
        }
        sortDrawOrder(3);
        for (int i = 0; i < 3; i++) {
            switch (drawOrder[i][0]) {
            case 0:
                drawPitcher(g);
                break;
            case 1:
                if (gameState == 5 || gameState == 7) {
                    drawBaseballBall(g);
                }
                break;
            case 2:
                drawBatter(g);
                break;
            }
        }
    }

    private void drawMarker(int x, int y, int size) {
        // Size 0 draws nothing. Otherwise the mark is three rows, with the middle row 2 px wider.
        int half = size >> 1;
        graphics.setColor(0);
        if (size != 0) {
            graphics.drawLine(x - half, y - 1, x + half, y - 1);
            graphics.drawLine(x - half - 1, y, x + half + 1, y);
            graphics.drawLine(x - half, y + 1, x + half, y + 1);
        }
    }

    private void drawBaseballBall(Graphics g) {
        // Near the target the marker is always drawn. Farther away, a ball below anchorY is not
        // drawn at all.
        if (distToTarget < 200) {
            drawMarker(shadowScreenX, shadowScreenY, scaleIndex);
        } else if (ballScreenY > anchorY) {
            return;
        }
        if (ballPos[2] >= playerPos[2]) {
            g.drawImage(finishBallImg, landX, landY, 1 | 2);
        } else if (gameState == 7) {
            // The contact flash shows for one frame only, and the close-hit image is used when the
            // distance is under 15000.
            if (step == 0) {
                animFrame2 = hypot(targetPoint[0], nearDepth
                        - targetPoint[2]);
                if (animFrame2 < 15000) {
                    g.drawImage(hitImgs[0], ballScreenX, ballScreenY,
                            1 | 2);
                } else if (!paused) {
                    g.drawImage(hitImgs[1], ballScreenX, ballScreenY,
                            1 | 2);
                }
                step++;
                return;
            } else {
                g.drawImage(baseMiterImg, ballScreenX + 1,
                        ballScreenY - 19, 20);
                drawNumber(g, distToTarget * 3 * 3048 / (100 * 100),
                        ballScreenX, ballScreenY - 20, 0);
                // On long flights, two frames before mid-flight and two from mid-flight show
                // hitImgs[2] and hitImgs[3] instead of the ball.
                if (flightTicks > 30) {
                    if (step >= (flightTicks / 2) - 2
                            && step < (flightTicks / 2)) {
                        g.drawImage(hitImgs[2], ballScreenX,
                                ballScreenY, 1 | 2);
                        return;
                    }
                    if (step >= (flightTicks / 2)
                            && step < (flightTicks / 2 + 2)) {
                        g.drawImage(hitImgs[3], ballScreenX,
                                ballScreenY, 1 | 2);
                        return;
                    }
                }
            }
        }
        if (gameState == 5) {
            if (bonusType == 9) {
                g.drawImage(baseballFireImgs[scaleIndex], ballScreenX,
                        ballScreenY, 1 | 2);
            } else if (bonusType == 10) {
                g.drawImage(baseballIceImgs[scaleIndex], ballScreenX,
                        ballScreenY, 1 | 2);
            } else {
                g.drawImage(baseballImgs[scaleIndex], ballScreenX,
                        ballScreenY, 1 | 2);
            }
            if (bonusType == 11 && step >= 3) {
                // split ball: two extra copies drifting apart
                drawMarker(shadowScreenX, shadowScreenY, scaleIndex);
                g.drawImage(baseballImgs[scaleIndex], ballScreenX + step,
                        ballScreenY, 1 | 2);
                drawMarker(shadowScreenX, shadowScreenY, scaleIndex);
                g.drawImage(baseballImgs[scaleIndex], ballScreenX - step,
                        ballScreenY, 1 | 2);
                return;
            }
        } else {
            g.drawImage(baseballImgs[scaleIndex], ballScreenX,
                    ballScreenY, 1 | 2);
        }
    }

    private void drawBatter(Graphics g) {
        // This holds one offset pair per batter frame. The index animFrame + selectedPlayer*3 assumes
        // animFrame 0..2 and selectedPlayer 0..2.
        int[][] batterOffsets = {{14, 97}, {22, 70}, {24, 88}, {30, 102}, {17, 75},
                {33, 85}, {47, 90}, {40, 84}, {75, 100},};
        int batterIdx = animFrame + (selectedPlayer * 3);
        playerScreenX = projectX(playerPos[2], playerPos[0]);
        playerScreenY = projectY(playerPos[2], playerPos[1]);
        // The hit box outline is shown only in states 4..6.
        if (gameState >= 4 && gameState < 7) {
            g.setColor(255, 255, 255);
            g.drawRect(hitRectX, hitRectY, hitRectW, hitRectH);
        }
        g.drawImage(baseManImgs[animFrame], playerScreenX
                - batterOffsets[batterIdx][0], playerScreenY
                - batterOffsets[batterIdx][1], 20);
    }

    private void drawPitcher(Graphics graphics) {
        int[][] spriteOffsets = {{6, 26}, {6, 27}, {17, 28}, {9, 26}, {10, 26}};
        int[][] effectOffsets = {{20, 21, 25}, {13, 19, 19}, {0, -5, 5}, {0, -10, 10}, {0, -15, 15}};
        spriteScreenX = projectX(opponentPos[2], opponentPos[0]);
        spriteScreenY = projectY(opponentPos[2], opponentPos[1]);
        if (delay > 0) {
            // Band thickness shrinks to 0 at delay 2 and grows again, e.g. 6 pixels at 5 and
            // 2 at 3.
            int half = Math.abs(2 - delay);
            if (bonusType == 9) {
                graphics.setColor(255, 0, 0);
            } else if (bonusType == 10) {
                graphics.setColor(0, 0, 255);
            } else if (bonusType == 11) {
                graphics.setColor(255, 255, 0);
            }
            graphics.fillRect(0, spriteScreenY - 15 - half, screenWidth, half * 2);
            graphics.fillRect(0, spriteScreenY - 10 - half, screenWidth, half * 2);
            graphics.fillRect(0, spriteScreenY - 5 - half, screenWidth, half * 2);
        }
        // Anchor 20 is TOP|LEFT. spriteOffsets needs a row for every spriteFrame used.
        graphics.drawImage(basePitchImgs[spriteFrame], spriteScreenX - spriteOffsets[spriteFrame][0], spriteScreenY - spriteOffsets[spriteFrame][1], 20);
        if (delay > 0) {
            if (bonusType == 9) {
                // Above 3 the first frame is held. At 3, 2, 1 frames 0, 1, 2 play with the
                // matching x offset from effectOffsets row 0, or row 1 for type 10.
                if (delay > 3) {
                    graphics.drawImage(effectImages[0], spriteScreenX - effectOffsets[0][0], spriteScreenY - 45, 20);
                } else {
                    int frame = 3 - delay;
                    graphics.drawImage(effectImages[frame], spriteScreenX - effectOffsets[0][frame], spriteScreenY - 45, 20);
                }
            } else if (bonusType == 10) {
                if (delay > 3) {
                    // Anchor 36 is BOTTOM|LEFT, so the image ends 2 pixels below the sprite point.
                    graphics.drawImage(effectImages[3], spriteScreenX - effectOffsets[1][0], spriteScreenY + 2, 36);
                } else {
                    int frame = 3 - delay;
                    graphics.drawImage(effectImages[frame + 3], spriteScreenX - effectOffsets[1][frame], spriteScreenY + 2, 36);
                }
            } else if (bonusType == 11) {
                if (delay > 3) {
                    // Anchor 17 is TOP|HCENTER.
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[2][0], spriteScreenY - 25, 17);
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[2][1], spriteScreenY - 18, 17);
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[2][2], spriteScreenY - 18, 17);
                } else {
                    // three sparks spreading apart as the effect runs out
                    int row = 5 - delay;
                    // row runs 2..4 as delay goes 3..1, so rows 2 to 4 of effectOffsets hold
                    // only the spark spread of 5, 10 and 15 pixels.
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[row][0], spriteScreenY - 25 - delay * 5, 17);
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[row][1], spriteScreenY - 18 + delay * 5, 17);
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[row][2], spriteScreenY - 18 + delay * 5, 17);
                }
            }
        }
        if (bonusFlag == 1) {
            graphics.drawImage(coinImgs[frame % 2], spriteScreenX, spriteScreenY - 50, 17);
        }
    }

    private void updateBasketball() {
        // gameState runs 0 loading, 2 intro, 3 new shot, 4 moving board, 5 gauge, 6 flight, 9
        // result, 1 game over. step is shared by all of them, so transitions leave it at 0.
        switch (gameState) {
            case 0:
                // loading: reset the game, then load resources step by step
                if (step == 0) {
                    initBasketball();
                    progress = 0;
                    step++;
                    return;
                }
                if (step == 1) {
                    // This is repeated on every update until it returns 100.
                    progress = loadBasketballStep(selectedPlayer);
                    if (progress == 100) {
                        step++;
                        repaint();
                        return;
                    }
                } else {
                    step = 0;
                    subState = 0;
                    animFrame = 0;
                    // Screen 13 skips state 106 and starts the intro directly with a single life.
                    if (screenState == 13) {
                        lives = 1;
                        gameState = 2;
                        return;
                    }
                    setScreen(screenState, 106);
                }
                return;
            case 1:
                if (step == 0) {
                    // Checked only on the first update of game over. step then stops at 20.
                    newRecord = storeRecords();
                    if (newRecord > 0) {
                        playOnce(1);
                    }
                }
                if (step == 20) {
                    newRecord = 0;
                    break;
                }
                step++;
                break;
            case 2:
                // The intro runs 21 updates before the round starts.
                if (step <= 20) {
                    step++;
                    break;
                }
                unloadReadyImages();
                step = 0;
                setScreen(screenState, 3);
                break;
            case 3:
                anchorY = screenHeight - 130;
                bonusValues[0] = 0;
                bonusValues[1] = 0;
                // -1 means no stat boost; 0 or 1 picks power or control.
                bonusValues[2] = -1;
                setupShot();
                loopIndex = 0;
                while (loopIndex < 3) {
                    reactionLevels[loopIndex] = 0;
                    loopIndex++;
                }
                setScreen(screenState, 4);
                break;
            case 4:
                moveBoard();
                break;
            case 5:
                updateGauge();
                break;
            case 6:
                updateBall();
                break;
            case 9:
                if (step == 0) {
                    subState = 0;
                    animFrame = 0;
                    // 0 and 1 are misses: the streak and combo are reset, and one life is taken at
                    // step 3.
                    switch (hitType) {
                        case 0:
                        case 1:
                            hitStreak = 0;
                            comboCount = -1;
                            bonusValues[1] = -1;
                            loopIndex = 0;
                            while (loopIndex < 3) {
                                reactionLevels[loopIndex] = 6;
                                loopIndex++;
                            }
                            break;
                        case 3:
                            // combo starts at -1, so the first perfect in a row earns no combo
                            // points and the second earns 100. It wraps to 0 after 100.
                            comboCount++;
                            if (comboCount > 100) {
                                comboCount = 0;
                            }
                            if (bestCombo < comboCount) {
                                bestCombo = comboCount;
                            }
                            // falls through: a perfect shot also counts as a hit
                        case 2:
                            if (bonusFlag == 1) {
                                bonus += 3;
                            }
                            if (hitType == 2) {
                                // A plain hit ends the streak before bonus type 1 is valued.
                                // bonusValues[0] then goes negative and is not added.
                                comboCount = -1;
                            }
                            hitStreak++;
                            if (screenState != 13) {
                                switch (specialType) {
                                    case 1:
                                        // E.g. combo 2 gives 400 points, added at step 10.
                                        bonusValues[0] = comboCount * 200;
                                        break;
                                    case 2:
                                        bonusValues[1] = 1;
                                        break;
                                    case 3:
                                        // Boost 0 raises power and 1 raises control by 3 in
                                        // updateStats for the next three shots.
                                        bonusValues[2] = Math.abs(random.nextInt()) % 2;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            loopIndex = 0;
                            while (loopIndex < 3) {
                                reactionLevels[loopIndex] = Math.abs(random.nextInt()) % 2 + 4;
                                loopIndex++;
                            }
                            break;
                        default:
                            break;
                    }
                    step++;
                    break;
                }
                if (step < 20) {
                    // Points are added once, halfway through the 20-update result. E.g. a perfect
                    // with combo 2 and bonus type 1 scores 100 + 10 + 200 + 400 = 710.
                    if (step == 10) {
                        if (hitType == 3) {
                            score += 100;
                            thirdRecord++;
                        }
                        if (hitType >= 2) {
                            score += 10;
                            if (comboCount > 0) {
                                score += comboCount * 100;
                            }
                            if (bonusValues[0] > 0) {
                                score += bonusValues[0];
                            }
                            if (bonusValues[2] >= 0) {
                                bumpAxis = bonusValues[2];
                                bumpAmount = 3;
                                bumpTimer = 3;
                            }
                        }
                    }
                    // The life change is applied once per update over updates 3 to |bonusValues[1]| +
                    // 2, clamped to 0..5. With ±1 that is only update 3.
                    if (bonusValues[1] != 0 && step >= 3 && step < Math.abs(bonusValues[1]) + 3) {
                        if (bonusValues[1] > 0) {
                            lives++;
                            if (lives > 5) {
                                lives = 5;
                            }
                        } else if (bonusValues[1] < 0) {
                            lives--;
                            if (lives < 0) {
                                lives = 0;
                            }
                        }
                    }
                    step++;
                    break;
                }
                step = 0;
                subState = 0;
                // With lives left a new shot is set up. Otherwise screen 13 goes to state 91 and
                // other screens to game over.
                if (lives > 0) {
                    setScreen(screenState, 3);
                    break;
                }
                if (screenState == 13) {
                    setScreen(screenState, 91);
                    break;
                }
                setScreen(screenState, 1);
                break;
            default:
                break;
        }
        // blinkFlag is 1 on every third frame while the view is at rest.
        if (gameState != 100 && subState == 0) {
            if (frame % 3 == 0) {
                blinkFlag = 1;
                return;
            }
            blinkFlag = 0;
        }
    }

    private void drawBasketball(Graphics graphics) {
        paintPlayfield(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (gameState == 2) {
            drawReadyEffect(graphics);
            drawPowerBars(graphics);
            drawScoreHud(graphics);
            return;
        }
        if (gameState == 9) {
            drawReaction(graphics, anchorX - 45, anchorY + 25, 0, reactionLevels[0]);
            drawReaction(graphics, anchorX - 100, anchorY - 5, 1, reactionLevels[1]);
            drawReaction(graphics, anchorX + 130, anchorY, 3, reactionLevels[2]);
            drawPowerBars(graphics);
            if (hitType == 3) {
                graphics.drawImage(bonusImages[0], centerX, centerY - 70, 17);
            }
            // basketRstImgs is indexed by hitType 0..3.
            graphics.drawImage(basketRstImgs[hitType], centerX, centerY - 40, 17);
            if (hitType >= 2) {
                graphics.drawImage(barImage, centerX, centerY - 14, 17);
                graphics.drawImage(iconImages[19], centerX - 60, centerY - 11, 20);
                drawNumber(graphics, 10, centerX + 60, centerY - 10, 0);
                // Only one bonus type is set per shot, so these three panels share the slot at
                // centerY + 32.
                if (bonusValues[0] > 0) {
                    graphics.drawImage(barImage, centerX, centerY + 32, 17);
                    graphics.drawImage(iconImages[7], centerX - 60, centerY + 35, 20);
                    graphics.drawImage(iconImages[1], centerX - 18, centerY + 35, 20);
                    drawNumber(graphics, bonusValues[0], centerX + 60, centerY + 36, 0);
                }
                if (bonusValues[1] > 0) {
                    graphics.drawImage(barImage, centerX, centerY + 32, 17);
                    graphics.drawImage(iconImages[7], centerX - 45, centerY + 35, 20);
                    graphics.drawImage(iconImages[2], centerX - 3, centerY + 35, 20);
                }
                if (bonusValues[2] >= 0) {
                    graphics.drawImage(barImage, centerX, centerY + 32, 17);
                    graphics.drawImage(iconImages[7], centerX - 45, centerY + 35, 20);
                    // Boost 0 or 1 picks label 3 or 4.
                    graphics.drawImage(iconImages[3 + bonusValues[2]], centerX - 3, centerY + 35, 20);
                }
                if (bonusFlag == 1) {
                    drawCoinShower(graphics);
                }
            }
            if (hitType == 3) {
                graphics.drawImage(barImage, centerX, centerY + 2, 17);
                graphics.drawImage(iconImages[9], centerX - 60, centerY + 5, 20);
                drawNumber(graphics, 100, centerX + 60, centerY + 6, 0);
                if (comboCount > 0) {
                    graphics.drawImage(barImage, centerX, centerY + 17, 17);
                    graphics.drawImage(iconImages[0], centerX - 60, centerY + 20, 20);
                    drawNumber(graphics, comboCount * 100, centerX + 60, centerY + 21, 0);
                }
            }
            drawScoreHud(graphics);
            return;
        }
        if (gameState == 1) {
            drawGameResult(graphics);
        }
    }

    private void handleBasketballKey(int keyCode) {
        if (gameState == 4) {
            switch (keyCode) {
                // fire key or '5'
                case -5:
                case 53:
                    // The ball is moved to the release position before the gauge starts.
                    ballPos[0] = launchPos[0];
                    ballPos[1] = launchPos[1];
                    ballPos[2] = launchPos[2];
                    aimPhase = 0;
                    subState = 2;
                    animFrame = 2;
                    setScreen(screenState, 5);
                    break;
                default:
                    break;
            }
            return;
        }
        if (gameState == 5) {
            switch (keyCode) {
                case -5:
                case 53:
                    // The gauge is locked here, followed by the same steps as the automatic shot
                    // in updateGauge.
                    savedPower = gauge;
                    aimShot();
                    subState = 3;
                    animFrame = 3;
                    step = 0;
                    setScreen(screenState, 6);
                    break;
                default:
                    break;
            }
            return;
        }
        // Keys are ignored during the first two updates of game over.
        if (gameState == 1 && step > 1) {
            switch (keyCode) {
                // right soft key: leave the game
                case -7:
                    {
                        unloadBasketballImages();
                        menuSelection = 0;
                        stopCurrentTrack();
                        step = 0;
                        // Goes to screen 3 keeping the current gameState.
                        setScreen(3, gameState);
                        nextState = 4;
                        break;
                    }
                // left soft key: play again
                case -6:
                    {
                        stopCurrentTrack();
                        step = 0;
                        initBasketball();
                        setScreen(screenState, 2);
                        return;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * World units: x runs across, y grows downward from the floor at groundLevel, and z is depth with
     * the shooter at 6300 and the board at 1200. E.g. the rim sits at y 1500 - 2600 = -1100, z
     * 1600, 400 in front of the board.
     */
    private void initBasketball() {
        int[] startHeights = {1300, 1200, 1400};
        maxDistance = 100000;
        farDepth = 3000;
        nearDepth = maxDistance - 1000;
        groundLevel = 1500;
        scaleX = 400;
        scaleY = 400;
        scaleZ = 600;
        anchorX = centerX;
        anchorY = screenHeight - 130;
        playerPos[0] = 0;
        playerPos[1] = groundLevel;
        playerPos[2] = 6300;
        animFrame2 = scaleDepth(playerPos[2]);
        playerScreenX = projectX(animFrame2, playerPos[0]);
        playerScreenY = projectY(animFrame2, playerPos[1]);
        subState = 0;
        animFrame = 0;
        aimPhase = 0;
        lives = 5;
        launchPos[0] = 0;
        // The release height depends on selectedPlayer, which must be 0..2; player 0 releases at y
        // 200.
        launchPos[1] = playerPos[1] - startHeights[selectedPlayer];
        launchPos[2] = playerPos[2] - 300;
        ballPos[0] = 0;
        ballPos[1] = playerPos[1] - 700;
        ballPos[2] = playerPos[2];
        targetHome[0] = 0;
        targetHome[1] = groundLevel - 2825;
        targetHome[2] = 1200;
        rimPos[0] = 0;
        rimPos[1] = groundLevel - 2600;
        rimPos[2] = 1600;
        threshold = 250;
        gauge = 0;
        hitType = 0;
        comboCount = -1;
        bestCombo = 0;
        score = 0;
        bumpAxis = -1;
        bumpAmount = 0;
        bumpTimer = 0;
        hitStreak = 0;
        thirdRecord = 0;
        bonus = 0;
        bonusFlag = 0;
        delay = 0;
        bonusMode = 0;
        bonusTaken = 0;
        // Stats are derived after bumpTimer is cleared, so no boost carries into a new game.
        updateStats();
        savedPower = 0;
        progress = 0;
    }

    /**
     * Derives gauge and distance tuning from power and control. It runs once per shot from
     * setupShot, so a boost lasts bumpTimer shots. The per-player limits clamp only boosted
     * values.
     */
    private void updateStats() {
        int power = powerStat;
        int control = controlStat;
        if (bumpTimer > 0) {
            if (bumpAxis == 0) {
                power += bumpAmount;
            } else if (bumpAxis == 1) {
                control += bumpAmount;
            }
            if (power > SaveData.maxStats[selectedPlayer][0]) {
                power = SaveData.maxStats[selectedPlayer][0];
            }
            if (control > SaveData.maxStats[selectedPlayer][1]) {
                control = SaveData.maxStats[selectedPlayer][1];
            }
            bumpTimer--;
        }
        // E.g. power 5, control 8 gives powerRating 130, baseRange 10000/130 = 76, shotRatio
        // 31, divisor 6 and stepSize 12. The gauge then needs 7 updates to pass 76.
        powerRating = 110 + power * 4;
        baseRange = 10000 / powerRating;
        shotRatio = 15 + control * 2;
        int divisor;
        // The divisor is capped at 10, which is reached from control 40; a larger divisor gives a
        // slower gauge.
        if ((divisor = 5 + control / 8) > 10) {
            divisor = 10;
        }
        stepSize = baseRange / divisor;
    }

    private void setupShot() {
        // Difficulty 0..6 comes from the score, e.g. 600 points gives 3.
        if (score > 3000) {
            difficulty = 6;
        } else if (score > 2000) {
            difficulty = 5;
        } else if (score > 1000) {
            difficulty = 4;
        } else if (score > 500) {
            difficulty = 3;
        } else if (score > 300) {
            difficulty = 2;
        } else if (score > 100) {
            difficulty = 1;
        } else {
            difficulty = 0;
        }
        ballPos[0] = 0;
        ballPos[1] = playerPos[1] - 700;
        ballPos[2] = playerPos[2];
        for (int axis = 0; axis < 3; axis++) {
            ballVel[axis] = 0;
            ballAccel[axis] = 0;
        }
        animFrame2 = scaleDepth(ballPos[2]);
        ballScreenX = projectX(animFrame2, ballPos[0]);
        ballScreenY = projectY(animFrame2, ballPos[1]);
        animFrame2 = scaleDepth(ballPos[2]);
        shadowScreenX = projectX(animFrame2, ballPos[0]);
        shadowScreenY = projectY(animFrame2, groundLevel);
        targetPoint[0] = targetHome[0];
        targetPoint[1] = targetHome[1];
        targetPoint[2] = targetHome[2];
        loopIndex = 0;
        while (loopIndex < 3) {
            accumX[loopIndex] = 0;
            accumY[loopIndex] = 0;
            loopIndex++;
        }
        gauge = 0;
        powerDirection = 0;
        ballAccel[0] = 0;
        ballAccel[1] = 0;
        ballAccel[2] = 0;
        // There is no wind at difficulty 0, left or right from 1, and any of four directions from
        // 3. Strength is 0..1 at 1-2, 1..2 at 3-4 and 1..3 from 5, each unit being 100 world
        // units.
        if (difficulty > 2) {
            windDirection = Math.abs(random.nextInt()) % 4;
        } else if (difficulty > 0) {
            windDirection = Math.abs(random.nextInt()) % 2;
        } else {
            windDirection = 0;
        }
        if (difficulty > 4) {
            windStrength = Math.abs(random.nextInt()) % 3 + 1;
        } else if (difficulty > 2) {
            windStrength = Math.abs(random.nextInt()) % 2 + 1;
        } else if (difficulty > 0) {
            windStrength = Math.abs(random.nextInt()) % 2;
        } else {
            windStrength = 0;
        }
        int windShift;
        if (windStrength > 0 && windDirection == 0) {
            windShift = windStrength * 100;
        } else if (windStrength > 0 && windDirection == 1) {
            windShift = -(windStrength * 100);
        } else {
            windShift = 0;
        }
        // The board itself is also shifted by the x wind before it starts moving.
        targetPoint[0] += windShift;
        bonusFlag = 0;
        // hitStreak counts hits in a row and resets on a miss. So every third consecutive shot is
        // a bonus shot of type 1..3 and has no bonus item.
        if (hitStreak % 3 == 2) {
            specialType = Math.abs(random.nextInt()) % 3 + 1;
        } else {
            specialType = 0;
            // Only the value 1 is tested later. Draws above 900 - difficulty*10 become 1, e.g. 99
            // of 1000 at difficulty 0 and 159 at difficulty 6.
            bonusFlag = Math.abs(random.nextInt()) % 1000;
            if (bonusFlag > 900 - difficulty * 10) {
                bonusFlag = 1;
            }
        }
        if (specialType == 1) {
            boardMinX = -700;
            rightBound = 700;
            // Bonus type 1 gives a faster board over a wider range, 181..200 + difficulty*10 units
            // per update. Otherwise the speed is 100..119 + difficulty*10.
            accumX[0] = 200 + difficulty * 10 - Math.abs(random.nextInt()) % 20;
        } else {
            boardMinX = -600;
            rightBound = 600;
            accumX[0] = Math.abs(random.nextInt()) % (20 + difficulty * 10) + 100;
        }
        int side;
        if ((side = Math.abs(random.nextInt()) % 2) == 1) {
            accumX[0] = -accumX[0];
        }
        animFrame2 = scaleDepth(targetPoint[2]);
        targetScreenX = projectX(animFrame2, targetPoint[0]);
        targetScreenY = projectY(animFrame2, targetPoint[1]);
        subState = 1;
        animFrame = 1;
        updateStats();
        bounceDir = 0;
        bounced = 0;
        bounces = 10;
        hitType = 0;
    }

    private void moveBoard() {
        // bonus type 2 makes the board stop and go
        if (specialType == 2) {
            // Here step cycles 0..15. The board moves on the updates that count 0 to 10 and
            // on the reset, and holds for the five updates that take it from 10 to 15.
            if (step < 15) {
                step++;
                if (step > 10) {
                    return;
                }
            } else {
                step = 0;
            }
        }
        // Bounds are checked before moving, so the board can end one step past them. After
        // bounces reversals without a shot, the shot ends with hitType still 0, a miss.
        if (targetPoint[0] < boardMinX || targetPoint[0] > rightBound) {
            accumX[0] = -accumX[0];
            bounces--;
            if (bounces <= 0) {
                step = 0;
                setScreen(screenState, 9);
            }
            if (lives <= 0) {
                step = 0;
                setScreen(screenState, 1);
            }
        }
        targetPoint[0] += accumX[0];
        targetPoint[1] += accumX[1];
        targetPoint[2] += accumX[2];
        animFrame2 = scaleDepth(targetPoint[2]);
        targetScreenX = projectX(animFrame2, targetPoint[0]);
        targetScreenY = projectY(animFrame2, targetPoint[1]);
    }

    private void updateGauge() {
        if (powerDirection == 0) {
            gauge += stepSize;
        } else {
            gauge -= stepSize;
        }
        // a full gauge shoots by itself
        if (gauge > 100) {
            gauge = 100;
            powerDirection = 1;
            savedPower = gauge;
            aimShot();
            subState = 3;
            animFrame = 3;
            step = 0;
            setScreen(screenState, 6);
        }
    }

    private void aimShot() {
        int windX = 0;
        int windZ = 0;
        switch (windDirection) {
            case 0:
                windX = windStrength * 100;
                break;
            case 1:
                windX = -(windStrength * 100);
                break;
            case 2:
                windZ = -(windStrength * 100);
                break;
            case 3:
                windZ = windStrength * 100;
                break;
            default:
                break;
        }
        // Aim follows the board's x at the moment of the shot plus the x wind; wind directions 2
        // and 3 shift depth instead.
        ballTarget[0] = targetPoint[0] + windX;
        ballTarget[1] = rimPos[1];
        // A gauge equal to baseRange lands at the rim's depth. Each point under moves the target
        // shotRatio units toward the shooter, and each point over moves it toward the board.
        // E.g. baseRange 90, shotRatio 15, gauge 100: 1600 - 150 = 1450.
        ballTarget[2] = rimPos[2] + (baseRange - gauge) * shotRatio + windZ;
        ballAccel[0] = 0;
        ballAccel[1] = 50;
        ballAccel[2] = 0;
        // number of frames to reach the target, then the start velocity for a gravity arc
        flightTicks = (ballPos[2] - ballTarget[2]) / 300;
        ballVel[2] = (ballTarget[2] - ballPos[2]) / flightTicks;
        // Because updateBall adds acceleration before moving, n frames cover n*v + a*n*(n+1)/2, so
        // the start speed is d/n - a*(n+1)/2. E.g. from y 200 to the rim at -1100 in 14 frames
        // with gravity 50: -1300/14 - 50*15/2 = -92 - 375 = -467.
        ballVel[0] = (ballTarget[0] - ballPos[0]) / flightTicks - ballAccel[0] * (flightTicks + 1) / 2;
        ballVel[1] = (ballTarget[1] - ballPos[1]) / flightTicks - ballAccel[1] * (flightTicks + 1) / 2;
        // updateBall reuses flightTicks as its flight counter, so it must start from zero.
        flightTicks = 0;
    }

    private void updateBall() {
        // Velocity changes before position; the (n+1)/2 term in aimShot depends on this order.
        ballVel[0] += ballAccel[0];
        ballVel[1] += ballAccel[1];
        ballVel[2] += ballAccel[2];
        ballPos[2] += ballVel[2];
        ballPos[0] += ballVel[0];
        ballPos[1] += ballVel[1];
        rimDx = rimPos[0] - ballPos[0];
        rimDz = rimPos[2] - ballPos[2];
        rimDistanceXZ = hypot(rimDx, rimDz);
        rimDy = Math.abs(rimPos[1] + 100 - ballPos[1]);
        // ball falling through the rim height
        if (hitType < 2 && ballVel[1] > 0 && rimDy < ballVel[1]) {
            if (rimDistanceXZ <= 100) {
                // A perfect needs no earlier rim contact (hitType still 0) and a ball not
                // moving back toward the shooter.
                if (ballVel[2] <= 0 && hitType == 0) {
                    hitType = 3;
                } else {
                    hitType = 2;
                }
                // The ball is pinned under the rim centre and dropped straight down.
                ballPos[2] = rimPos[2];
                ballPos[0] = rimPos[0];
                ballPos[1] = rimPos[1] + 150;
                ballAccel[0] = 0;
                ballAccel[1] = 50;
                ballAccel[2] = 0;
                ballVel[0] = 0;
                ballVel[1] = 50;
                ballVel[2] = 0;
                fallStage = 5;
                step = 0;
                playOnce(5);
            } else if (rimDistanceXZ <= 200) {
                ballPos[1] = rimPos[1] - 100;
                ballVel[1] = 200;
                if (rimDz < 0) {
                    ballVel[2] = ballPos[2] - rimPos[2];
                    bounceDir = 2;
                } else {
                    ballVel[2] = rimPos[2] - ballPos[2];
                    bounceDir = 1;
                }
                ballVel[0] = rimPos[0] - ballPos[0];
                hitType = 1;
                playOnce(6);
            } else if (rimDistanceXZ < 300) {
                ballPos[1] = rimPos[1] - 100;
                if (ballVel[1] > 0) {
                    ballVel[1] = -ballVel[1];
                }
                bounceDir = 1;
                hitType = 1;
            }
        }
        // bounce off the backboard
        if (ballVel[2] <= 0) {
            animFrame2 = Math.abs(1200 - ballPos[2]);
            if (animFrame2 <= -ballVel[2] && Math.abs(ballPos[0]) < 900 && Math.abs(ballPos[1] - (groundLevel - 2900)) < 600) {
                ballPos[2] = 1200;
                ballVel[2] = -ballVel[2];
                bounced = 1;
                playOnce(6);
            }
        }
        // The far wall and the post behind the board send the ball back at half speed, and both
        // mark bounced.
        if (ballPos[2] < -2000 && ballVel[2] < 0) {
            bounced = 1;
            ballVel[2] = -ballVel[2] / 2;
        }
        if (Math.abs(ballPos[0]) < 300 && ballPos[2] < 100 && ballVel[2] < 0) {
            bounced = 1;
            ballPos[2] = 100;
            ballVel[2] = -ballVel[2] / 2;
        }
        // bounce on the floor
        animFrame2 = groundLevel - ballPos[1] - 100;
        if (animFrame2 < 0) {
            ballPos[1] = groundLevel - 100 + animFrame2;
            ballVel[1] = -ballVel[1] / 2;
        }
        // A ball coming back within one step of the shooter is turned round at half speed.
        if (ballVel[2] > 0 && hypot(ballPos[0] - playerPos[0], ballPos[2] - playerPos[2]) < ballVel[2]) {
            ballVel[2] = -ballVel[2] / 2;
        }
        // A flight always lasts 41 updates, whatever happens, before the result is shown.
        if (flightTicks < 40) {
            flightTicks++;
            return;
        }
        step = 0;
        setScreen(screenState, 9);
    }

    private void updateBasketballCamera() {
        this.animFrame2 = scaleDepth(this.ballPos[2]);
        this.ballScreenX = projectX(this.animFrame2, this.ballPos[0]);
        this.ballScreenY = projectY(this.animFrame2, this.ballPos[1]);
        // On short screens, when the ball projects above y = 30, the basket anchor moves down by
        // the shortfall, at most to 110. Example: ballScreenY 10 adds 20. The ball is then
        // projected again so its y matches the moved view.
        if (this.screenHeight < 240 && this.ballScreenY < 30) {
            this.anchorY += 30 - this.ballScreenY;
            if (this.anchorY > 110) {
                this.anchorY = 110;
            }
            this.ballScreenY = projectY(this.animFrame2, this.ballPos[1]);
        }
        this.shadowScreenX = this.ballScreenX;
        // Shadow position: the ball's x at ground height groundLevel.
        this.shadowScreenY = projectY(this.animFrame2, this.groundLevel);
        // One size step per 1000 depth units, clamped to 0..9 because it indexes basketballImgs.
        // Example: z 4500 gives 5, and 49000 clamps to 9.
        this.scaleIndex = 1 + this.ballPos[2] / 1000;
        if (this.scaleIndex < 0) {
            this.scaleIndex = 0;
            return;
        }
        if (this.scaleIndex > 9) {
            this.scaleIndex = 9;
        }
    }

    private void paintPlayfield(Graphics graphics) {
        int x = 0;
        // The ground strip sits 174 px above the bottom. Tiles repeat until they pass the right
        // edge.
        int top = this.screenHeight - 174;
        updateBasketballCamera();
        for (; x <= this.screenWidth; x += this.skyTile.getWidth()) {
            graphics.drawImage(this.skyTile, x, top, 36);
        }
        // Graphics anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT. Transform 2 is
        // Sprite.TRANS_MIRROR. Together they draw the backboard and its mirror image meeting at
        // anchorX.
        graphics.drawImage(this.basketBackImg, this.anchorX, this.anchorY + 130, 40);
        graphics.drawRegion(this.basketBackImg, 0, 0, this.basketBackImg.getWidth(), this.basketBackImg.getHeight(), 2, this.anchorX, this.anchorY + 130, 36);
        paintCharacter(graphics);
        if (gameState == 4 || gameState == 5) {
            paintBasket(graphics);
            drawWind(graphics, this.centerX - 70, this.targetScreenY);
            graphics.drawImage(this.gageImgs[0], this.centerX + 40, this.playerScreenY - 120, 20);
            graphics.setColor(0, 0, 0);
            // The black bar hides the unfilled part of the 100-pixel gauge. The two arrows mark
            // the current fill and savedPower.
            graphics.fillRect(this.centerX + 42, this.playerScreenY - 116, 5, 100 - this.gauge);
            graphics.drawImage(this.arrowImgs[0], this.centerX + 33, this.playerScreenY - 22 - this.gauge, 20);
            graphics.drawImage(this.arrowImgs[1], this.centerX + 48, this.playerScreenY - 22 - this.savedPower, 20);
            if (this.bounces > 0 && this.bounces < 4) {
                drawNumber(graphics, this.bounces, this.centerX + 3, this.targetScreenY - 20, 0);
            }
        }
    }

    // Draws a flat three-line marker of the given half width at a projected ground point.
    private void drawBasketballShadow(int x, int y, int half) {
        graphics.setColor(0);
        // A zero width draws no shadow at all, which is what scaleIndex 0 produces.
        if (half != 0) {
            this.graphics.drawLine(x - half - 2, y - 1, x + half + 2, y - 1);
            this.graphics.drawLine(x - half - 3, y, x + half + 3, y);
            this.graphics.drawLine(x - half - 2, y + 1, x + half + 2, y + 1);
        }
    }

    private void paintCharacter(Graphics graphics) {
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            this.drawOrder[this.loopIndex][0] = this.loopIndex;
            this.loopIndex++;
        }
        this.drawOrder[0][1] = 1200;
        this.drawOrder[1][1] = this.ballPos[2];
        this.drawOrder[2][1] = this.playerPos[2];
        // Each row is {id, depth}: 0 is the hoop at fixed depth 1200, 1 is the ball and 2 is the
        // shooter. The switch draws rows in the order sortDrawOrder leaves them, so depth decides
        // overlap.
        sortDrawOrder(3);
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            switch (this.drawOrder[this.loopIndex][0]) {
                case 0:
                    graphics.drawImage(this.basketRingImgs[2], this.anchorX, this.anchorY - 89, 17);
                    if (this.fallStage == 0) {
                        graphics.drawImage(this.basketRingImgs[0], this.anchorX, this.anchorY - 46, 17);
                    }
                    break;
                case 1:
                    if (this.subState != 0) {
                        if (this.bounced == 1) {
                            graphics.drawImage(this.hitImgs[0], this.ballScreenX, this.ballScreenY, 3);
                            // bounced and bounceDir are one-shot flags, cleared once drawn.
                            // bounceDir 2 draws the effect behind the ball and 1 in front.
                            this.bounced = 0;
                        }
                        if (this.bounceDir == 2) {
                            graphics.drawImage(this.hitImgs[1], this.ballScreenX, this.ballScreenY + 10, 3);
                            this.bounceDir = 0;
                        }
                        drawBasketballShadow(this.shadowScreenX, this.shadowScreenY, this.scaleIndex);
                        graphics.drawImage(this.basketballImgs[this.scaleIndex], this.ballScreenX, this.ballScreenY, 3);
                        if (this.bounceDir == 1) {
                            graphics.drawImage(this.hitImgs[1], this.ballScreenX, this.ballScreenY + 10, 3);
                            this.bounceDir = 0;
                        }
                        // fallStage counts frames of the alternate ring image. The break skips the
                        // threshold check while it runs. Case 0 draws the normal ring only when it
                        // is 0.
                        if (this.fallStage > 0) {
                            graphics.drawImage(this.basketRingImgs[1], this.anchorX, this.anchorY - 46, 17);
                            this.fallStage--;
                            break;
                        }
                        if (this.threshold > this.rimDistanceXZ) {
                            graphics.drawImage(this.basketRingImgs[0], this.anchorX, this.anchorY - 46, 17);
                        }
                    }
                    break;
                case 2:
                    paintShooter(graphics);
                    break;
                default:
                    break;
            }
            this.loopIndex++;
        }
    }

    private void paintBasket(Graphics graphics) {
        // In aim state 4, a specialType 3 target near the centre (|x| < 300) is not drawn.
        if (gameState == 4 && specialType == 3 && Math.abs(this.targetPoint[0]) < 300) {
            return;
        }
        if (this.bonusFlag == 1) {
            graphics.drawImage(this.coinImgs[this.frame % 2], this.targetScreenX, this.targetScreenY, 3);
            return;
        }
        graphics.drawImage(this.targetBasketImgs[this.specialType], this.targetScreenX, this.targetScreenY, 3);
    }

    private void paintShooter(Graphics graphics) {
        int[][] shooterOffsets = {{20, 66}, {19, 84}, {21, 96}, {22, 109}, {20, 70}, {16, 86}, {18, 85}, {16, 112}, {27, 81},
                {23, 93}, {26, 112}, {27, 130}};
        int[][] ringOffsets = {{10, 88}, {9, 92}, {11, 99}};
        int[][] backOffsets = {{-8, 62}, {-9, 67}, {-13, 75}, {-8, 61}, {-7, 66}, {-13, 72}};
        // shooterOffsets has four rows per selectedPlayer. ringOffsets has one row per level.
        int index = this.animFrame + this.selectedPlayer * 4;
        this.animFrame2 = scaleDepth(this.playerPos[2]);
        this.playerScreenX = projectX(this.animFrame2, this.playerPos[0]);
        // A fixed 7 px downward shift from the projected shooter position.
        this.playerScreenY = projectY(this.animFrame2, this.playerPos[1]) + 7;
        if (this.subState == 0) {
            drawBasketballShadow(this.shadowScreenX, this.shadowScreenY, this.scaleIndex);
            if (this.blinkFlag == 0) {
                graphics.drawImage(this.basketballImgs[6], this.playerScreenX + 18, this.playerScreenY - 23, 3);
            } else {
                graphics.drawImage(this.basketballImgs[6], this.playerScreenX + 18, this.playerScreenY - 12, 3);
            }
            graphics.drawImage(this.basketShooterImgs[this.animFrame], this.playerScreenX - shooterOffsets[index][0], this.playerScreenY - shooterOffsets[index][1], 20);
            graphics.drawImage(this.basketShooterImgs[4], this.playerScreenX - ringOffsets[this.selectedPlayer][0], (this.playerScreenY - ringOffsets[this.selectedPlayer][1]) + this.blinkFlag, 20);
            // backOffsets holds three rows per blinkFlag value, so blinkFlag must be 0 or 1.
            graphics.drawImage(this.basketShooterImgs[5 + this.blinkFlag], this.playerScreenX - backOffsets[this.selectedPlayer + (this.blinkFlag * 3)][0], this.playerScreenY - backOffsets[this.selectedPlayer + (this.blinkFlag * 3)][1], 20);
            return;
        }
        graphics.drawImage(this.basketShooterImgs[this.animFrame], this.playerScreenX - shooterOffsets[index][0], this.playerScreenY - shooterOffsets[index][1], 20);
    }

    private void updateSoccer() {
        switch (gameState) {
            case 0:
                if (this.step == 0) {
                    resetGame();
                    this.progress = 10;
                    this.step = 1;
                    return;
                }
                if (this.step == 1) {
                    this.progress = loadSoccerStep(this.selectedPlayer);
                    // A progress of 100 or more means loading for this player finished.
                    if (this.progress >= 100) {
                        this.step++;
                        repaint();
                        return;
                    }
                } else {
                    this.step = 0;
                    // screenState 13 starts with a single life and skips straight to state 2.
                    if (screenState == 13) {
                        this.lives = 1;
                        gameState = 2;
                        return;
                    }
                    setScreen(screenState, 106);
                }
                return;
            case 1:
                if (this.step == 0) {
                    // The reward is computed once at step 0 and cleared at step 20. The sound
                    // plays only for a positive reward.
                    this.newRecord = storeRecords();
                    if (this.newRecord > 0) {
                        playOnce(1);
                    }
                }
                if (this.step == 20) {
                    this.newRecord = 0;
                    return;
                }
                break;
            case 2:
                if (this.step <= 20) {
                    break;
                }
                unloadReadyImages();
                this.step = 0;
                setScreen(screenState, 3);
                return;
            case 3:
                setupRound();
                this.keeperBlocked = false;
                // Per-round bonus slots: coin points, life change, and bump axis, where -1 means
                // none. Only one is set per round, so drawSoccer draws them all in the same row.
                this.bonusValues[0] = 0;
                this.bonusValues[1] = 0;
                this.bonusValues[2] = -1;
                this.loopIndex = 0;
                while (this.loopIndex < 3) {
                    this.reactionLevels[this.loopIndex] = 0;
                    this.loopIndex++;
                }
                this.xPhase = 0;
                this.aimOffsetX = 0;
                this.step = 0;
                setScreen(screenState, 4);
                return;
            case 4:
                if (this.step == 0) {
                    // A specialType 3 round does not start aiming here and stays at step 0 until a
                    // key advances it.
                    if (this.specialType != 3) {
                        updateAimOffsetX();
                        return;
                    }
                    return;
                }
                // The ball covers half the remaining distance to arrowPoints[0], truncated toward
                // zero.
                this.ballVel[0] = (this.arrowPoints[0][0] - this.ballPos[0]) / 2;
                this.ballVel[2] = (this.arrowPoints[0][2] - this.ballPos[2]) / 2;
                this.aimOffsetY = 0;
                this.step = 0;
                setScreen(screenState, 5);
                return;
            case 5:
                if (this.step == 0) {
                    updateAimOffsetY();
                    return;
                }
                // Vertical launch speed comes from aimOffsetY, with gravity-like acceleration 15.
                this.ballVel[1] = this.aimOffsetY * -3;
                this.ballAccel[1] = 15;
                this.swingOffset = 0;
                this.step = 0;
                setScreen(screenState, 6);
                return;
            case 6:
                if (this.step == 0) {
                    updateSwing();
                    return;
                }
                // Integer division: swingOffset below 8 gives no sideways acceleration.
                this.ballAccel[0] = swingOffset / 8;
                this.gauge = 0;
                this.step = 0;
                setScreen(screenState, 7);
                return;
            case 7:
                if (this.step == 0) {
                    updatePowerBar();
                    return;
                }
                // gauge is the gauge fill from 0 to 100, so maxSteps is that share of
                // baseRange. Example: baseRange 120 and gauge 50 give maxSteps 60. The depth
                // velocity then scales by 60 / 50; maxSteps 50 leaves it unchanged.
                this.maxSteps = (this.baseRange * this.gauge) / 100;
                this.ballVel[2] = (this.ballVel[2] * this.maxSteps) / 50;
                this.step = 0;
                setScreen(screenState, 8);
                return;
            case 8:
                // Frames 1 to 4 hold pose 0 and 5 to 7 animate poses 1 to 3. Frame 8 plays the
                // sound once. From then on each tick keeps pose 4 and advances launch and scoring.
                this.aimPhase++;
                if (this.aimPhase < 5) {
                    this.animFrame = 0;
                    return;
                }
                if (this.aimPhase < 8) {
                    this.animFrame = this.aimPhase - 4;
                    return;
                }
                if (this.aimPhase == 8) {
                    playOnce(3);
                }
                this.animFrame = 4;
                updateBallPhysics();
                moveKeeper();
                return;
            case 9:
                if (this.step == 0) {
                    this.animFrame = 4;
                    switch (this.hitType) {
                        case -1:
                        case 0:
                        case 1:
                            this.hitStreak = 0;
                            this.comboCount = -1;
                            this.bonusValues[1] = -1;
                            this.loopIndex = 0;
                            while (this.loopIndex < 3) {
                                this.reactionLevels[this.loopIndex] = 6;
                                this.loopIndex++;
                            }
                            break;
                        case 3:
                            if (this.bonusFlag == 1) {
                                this.bonus += 3;
                            }
                            this.comboCount++;
                            // The combo wraps to 0 past 100.
                            if (this.comboCount > 100) {
                                this.comboCount = 0;
                            }
                            if (this.bestCombo < this.comboCount) {
                                this.bestCombo = this.comboCount;
                            }
                            if (screenState != 13) {
                                switch (this.specialType) {
                                    case 1:
                                        this.bonusValues[0] = this.comboCount * 200;
                                        break;
                                    case 2:
                                        this.bonusValues[1] = 1;
                                        break;
                                    case 3:
                                        // 0 or 1 selects which stat the bump raises, and also the
                                        // icon iconImages[3 + value].
                                        this.bonusValues[2] = Math.abs(this.random.nextInt()) % 2;
                                        break;
                                }
                            }
                            this.loopIndex = 0;
                            while (this.loopIndex < 3) {
                                // Arrow values are 4 or 5 after a score and 6 after a miss.
                                this.reactionLevels[this.loopIndex] = (Math.abs(this.random.nextInt()) % 2) + 4;
                                this.loopIndex++;
                            }
                        // Case 3 falls through into case 2 on purpose, so a scoring hit also adds
                        // to hitStreak. Only a plain hitType 2 resets comboCount to -1, which
                        // leaves a scoring hit's combo running.
                        case 2:
                            this.hitStreak++;
                            if (this.hitType == 2) {
                                this.comboCount = -1;
                                break;
                            }
                            break;
                    }
                    this.step++;
                    return;
                }
                if (this.step < 20) {
                    // Score is added once, on step 10. Example: hitType 3, comboCount 2, specialType
                    // 1 gives bonusValues[0] = 400, so 100 + 10 + 200 + 400 = 710 points. The
                    // numbers drawn in drawSoccer (10, 100, comboCount * 100) match these
                    // additions.
                    if (this.step == 10) {
                        if (this.hitType == 3) {
                            this.score += 100;
                            this.thirdRecord++;
                        }
                        if (this.hitType >= 2) {
                            this.score += 10;
                            if (this.comboCount > 0) {
                                this.score += this.comboCount * 100;
                            }
                            if (this.bonusValues[0] > 0) {
                                this.score += this.bonusValues[0];
                            }
                            if (this.bonusValues[2] >= 0) {
                                this.bumpAxis = this.bonusValues[2];
                                this.bumpAmount = 3;
                                this.bumpTimer = 3;
                            }
                        }
                    }
                    // The life change runs on steps 3 up to |bonusValues[1]| + 2. With the values
                    // set in this class (1 or -1) it fires on step 3 only: one life gained, capped
                    // at 5, or one lost, floored at 0.
                    if (this.bonusValues[1] != 0 && this.step >= 3 && this.step < Math.abs(this.bonusValues[1]) + 3) {
                        if (this.bonusValues[1] > 0) {
                            this.lives++;
                            if (this.lives > 5) {
                                this.lives = 5;
                            }
                        } else if (this.bonusValues[1] < 0) {
                            this.lives--;
                            if (this.lives < 0) {
                                this.lives = 0;
                            }
                        }
                    }
                    this.step++;
                    return;
                }
                this.step = 0;
                this.subState = 0;
                // After 20 steps, play continues while lives remain. Otherwise the game ends, with
                // screenState 13 going to 91.
                if (this.lives > 0) {
                    setScreen(screenState, 3);
                    return;
                }
                if (screenState == 13) {
                    setScreen(screenState, 91);
                    return;
                } else {
                    setScreen(screenState, 1);
                    return;
                }
            default:
                return;
        }
        // Only cases 1 and 2 reach this shared increment. Case 2 thereby waits until step passes
        // 20 before unloading.
        this.step++;
    }

    private void drawSoccer(Graphics graphics) {
        drawWorld(graphics);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (gameState == 2) {
            drawReadyEffect(graphics);
            drawPowerBars(graphics);
            drawScoreHud(graphics);
            return;
        }
        if (gameState == 9) {
            drawReaction(graphics, this.anchorX + 100, this.anchorY + 25, 4, this.reactionLevels[0]);
            drawReaction(graphics, this.anchorX - 100, this.anchorY - 5, 1, this.reactionLevels[1]);
            drawReaction(graphics, this.anchorX + 130, this.anchorY, 3, this.reactionLevels[2]);
            drawPowerBars(graphics);
            if (this.hitType == 3) {
                graphics.drawImage(this.bonusImages[0], this.centerX, this.centerY - 70, 17);
            }
            if (this.hitType >= 2) {
                graphics.drawImage(this.soccorResultImgs[1], this.centerX, this.centerY - 40, 17);
            } else if (this.keeperBlocked) {
                graphics.drawImage(this.soccorResultImgs[2], this.centerX, this.centerY - 40, 17);
            } else {
                graphics.drawImage(this.soccorResultImgs[0], this.centerX, this.centerY - 40, 17);
            }
            if (this.hitType >= 2) {
                graphics.drawImage(this.barImage, this.centerX, this.centerY - 14, 17);
                graphics.drawImage(this.iconImages[13], this.centerX - 60, this.centerY - 11, 20);
                drawNumber(graphics, 10, this.centerX + 60, this.centerY - 10, 0);
            }
            if (this.hitType == 3) {
                graphics.drawImage(this.barImage, this.centerX, this.centerY + 2, 17);
                graphics.drawImage(this.iconImages[10], this.centerX - 60, this.centerY + 5, 20);
                drawNumber(graphics, 100, this.centerX + 60, this.centerY + 6, 0);
                if (this.comboCount > 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.centerY + 17, 17);
                    graphics.drawImage(this.iconImages[0], this.centerX - 60, this.centerY + 20, 20);
                    drawNumber(graphics, this.comboCount * 100, this.centerX + 60, this.centerY + 21, 0);
                }
                if (this.bonusValues[0] > 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.centerY + 32, 17);
                    graphics.drawImage(this.iconImages[7], this.centerX - 60, this.centerY + 35, 20);
                    graphics.drawImage(this.iconImages[1], this.centerX - 18, this.centerY + 35, 20);
                    drawNumber(graphics, this.bonusValues[0], this.centerX + 60, this.centerY + 36, 0);
                }
                if (this.bonusValues[1] > 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.centerY + 32, 17);
                    graphics.drawImage(this.iconImages[7], this.centerX - 45, this.centerY + 35, 20);
                    graphics.drawImage(this.iconImages[2], this.centerX - 3, this.centerY + 35, 20);
                }
                if (this.bonusValues[2] >= 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.centerY + 32, 17);
                    graphics.drawImage(this.iconImages[7], this.centerX - 45, this.centerY + 35, 20);
                    graphics.drawImage(this.iconImages[3 + this.bonusValues[2]], this.centerX - 3, this.centerY + 35, 20);
                }
                if (this.bonusFlag == 1) {
                    drawCoinShower(graphics);
                }
            }
            drawScoreHud(graphics);
            return;
        }
        if (gameState == 1) {
            drawGameResult(graphics);
        }
    }

    private void handleSoccerKey(int key) {
        switch (gameState) {
            case 1:
                if (this.step > 0) {
                    switch (key) {
                        case -7: {
                            unloadSoccerImages();
                            this.menuSelection = 0;
                            stopCurrentTrack();
                            setScreen(3, gameState);
                            this.nextState = 4;
                            break;
                        }
                        case -6: {
                            stopCurrentTrack();
                            resetGame();
                            setScreen(screenState, 2);
                            return;
                        }
                        default:
                            break;
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                // Key code 53 is Canvas.KEY_NUM5. Bumping step makes the current aim state take
                // its "done" branch on the next update.
                if (key != -5 && key != 53) {
                    break;
                }
                this.step++;
                return;
            case 9:
                return;
            default:
                break;
        }
    }

    private void resetGame() {
        this.maxDistance = 50000;
        this.farDepth = 45000;
        this.groundLevel = 300;
        this.anchorX = this.centerX;
        this.anchorY = this.screenHeight - 175;
        this.scaleX = 100;
        this.scaleY = 100;
        this.scaleZ = 100;
        this.progress = 0;
        this.launchPos[0] = 0;
        this.launchPos[1] = this.groundLevel - 20;
        // Depths: target plane 45000, obstacles 48000, launch 49000, shooter 49100.
        this.launchPos[2] = this.farDepth + 4000;
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            this.targetHome[this.loopIndex] = 0;
            this.targetPoint[this.loopIndex] = 0;
            this.accumX[this.loopIndex] = 0;
            this.accumY[this.loopIndex] = 0;
            this.loopIndex++;
        }
        this.opponentPos[0] = 0;
        this.opponentPos[1] = this.groundLevel;
        this.opponentPos[2] = this.farDepth + 100;
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            this.wallPos[this.loopIndex][2] = 0;
            this.loopIndex++;
        }
        this.ballPos[0] = this.launchPos[0];
        this.ballPos[1] = this.launchPos[1];
        this.ballPos[2] = this.launchPos[2];
        this.playerPos[0] = this.launchPos[0] - 40;
        this.playerPos[1] = this.groundLevel;
        this.playerPos[2] = this.launchPos[2] + 100;
        this.animFrame = 0;
        this.aimPhase = 0;
        this.lives = 5;
        this.subState = 1;
        this.difficulty = 0;
        this.offsetRadius = 300;
        this.aimWingLength = 200;
        this.ballAccel[1] = 15;
        this.hitType = 0;
        this.comboCount = -1;
        this.bestCombo = 0;
        this.thirdRecord = 0;
        this.score = 0;
        this.bumpAxis = -1;
        this.bumpAmount = 0;
        this.bumpTimer = 0;
        this.hitStreak = 0;
        this.bonus = 0;
        this.bonusFlag = 0;
        this.delay = 0;
        this.bonusMode = 0;
        this.bonusTaken = 0;
    }

    private void setupRound() {
        if (this.score > 5000) {
            this.difficulty = 6;
        } else if (this.score > 3000) {
            this.difficulty = 5;
        } else if (this.score > 2000) {
            this.difficulty = 4;
        } else if (this.score > 1000) {
            this.difficulty = 3;
        } else if (this.score > 500) {
            this.difficulty = 2;
        } else if (this.score > 300) {
            this.difficulty = 1;
        } else {
            this.difficulty = 0;
        }
        int offset;
        if (this.difficulty > 2) {
            // From difficulty 3 the launch x shifts by -150, 0 or +150.
            offset = (Math.abs(this.random.nextInt()) % 3 - 1) * 150;
        } else {
            offset = 0;
        }
        this.ballPos[0] = this.launchPos[0] + offset;
        this.ballPos[1] = this.launchPos[1];
        this.ballPos[2] = this.launchPos[2];
        this.playerPos[0] = this.ballPos[0] - 40;
        this.playerPos[1] = this.groundLevel;
        this.playerPos[2] = this.ballPos[2] + 100;
        this.animFrame = 0;
        this.aimPhase = 0;
        this.direction = 1;
        this.subState = 1;
        updateSoccerStats();
        this.anchorX = this.centerX;
        this.anchorY = this.screenHeight - 175;
        this.landX = 0;
        this.landY = 0;
        this.hitType = -1;
        this.swingOffset = 0;
        this.aimOffsetY = 0;
        if (this.screenWidth < 320) {
            this.anchorX -= (projectX(this.ballPos[2], this.ballPos[0]) - this.anchorX) / 3;
        }
        // The keeper start x is one of -100, 0, 100, 200 or 300.
        this.opponentPos[0] = (Math.abs(this.random.nextInt()) % 5 - 1) * 100;
        this.opponentPos[1] = this.groundLevel;
        this.opponentPos[2] = this.farDepth + 100;
        if (this.difficulty >= 1) {
            int count;
            if (this.difficulty > 3) {
                count = 3;
            } else {
                count = this.difficulty;
            }
            for (int i = 0; i < 3; i++) {
                this.wallPos[i][2] = 0;
            }
            // Obstacle x positions relative to ballPos[0] are: 1 obstacle at +150; 2 at +75 and
            // -75; 3 at +150, 0 and -150. Rows beyond count keep z at 0 from the loop above.
            for (int i = 0; i < count; i++) {
                if (count == 2) {
                    this.wallPos[i][0] = this.ballPos[0] + 75 - (i * 150);
                } else {
                    this.wallPos[i][0] = this.ballPos[0] - ((i - 1) * 150);
                }
                this.wallPos[i][1] = this.groundLevel;
                this.wallPos[i][2] = this.farDepth + 3000;
            }
        } else {
            this.loopIndex = 0;
            while (this.loopIndex < 3) {
                this.wallPos[this.loopIndex][2] = 0;
                this.loopIndex++;
            }
        }
        this.bonusFlag = 0;
        // Every third round (hitStreak % 3 == 2) gets a special target, specialType 1 to 3. Other
        // rounds roll 0 to 999 for a coin bonus. At difficulty 0 rolls above 900 set bonusFlag to
        // 1, and each difficulty level lowers that bar by 10. Only the value 1 is tested later.
        if (this.hitStreak % 3 == 2) {
            this.specialType = Math.abs(this.random.nextInt()) % 3 + 1;
        } else {
            this.specialType = 0;
            this.bonusFlag = Math.abs(this.random.nextInt()) % 1000;
            if (this.bonusFlag > 900 - this.difficulty * 10) {
                this.bonusFlag = 1;
            }
        }
        switch (this.specialType) {
            case 3:
                this.aimOffsetX = (Math.abs(this.random.nextInt()) % 10 - 5) * this.shotRatio;
            // Case 3 falls through into case 0 on purpose. specialType 3 gets a random aimOffsetX,
            // then uses the same target placement as specialType 0.
            case 0:
                // The target x is one of -600, -200 or 200. accumX is the opposite corner, 400
                // right and 410 down. It is only used to measure the target's projected size
                // below.
                this.targetPoint[0] = -600 + Math.abs(this.random.nextInt()) % 3 * 400;
                this.targetPoint[1] = this.groundLevel - 400;
                this.targetPoint[2] = this.farDepth;
                this.accumX[0] = this.targetPoint[0] + 400;
                this.accumX[1] = this.targetPoint[1] + 410;
                this.accumX[2] = this.targetPoint[2];
                break;
            case 1:
                // Narrower target: six x slots from -600 to 400, 200 wide.
                this.targetPoint[0] = -600 + Math.abs(this.random.nextInt()) % 6 * 200;
                this.targetPoint[1] = this.groundLevel - 400;
                this.targetPoint[2] = this.farDepth;
                this.accumX[0] = this.targetPoint[0] + 200;
                this.accumX[1] = this.targetPoint[1] + 410;
                this.accumX[2] = this.targetPoint[2];
                break;
            case 2:
                this.targetPoint[0] = -600 + Math.abs(this.random.nextInt()) % 3 * 400;
                // The y position also varies by 0 or 200, and the target is 200 tall instead of
                // 410.
                this.targetPoint[1] = this.groundLevel - 400 + Math.abs(this.random.nextInt()) % 2 * 200;
                this.targetPoint[2] = this.farDepth;
                this.accumX[0] = this.targetPoint[0] + 400;
                this.accumX[1] = this.targetPoint[1] + 200;
                this.accumX[2] = this.targetPoint[2];
                break;
        }
        this.targetScreenX = projectX(this.targetPoint[2], this.targetPoint[0]);
        this.targetScreenY = projectY(this.targetPoint[2], this.targetPoint[1]);
        this.boardMinX = projectX(this.accumX[2], this.accumX[0]);
        this.rightBound = projectY(this.accumX[2], this.accumX[1]);
        // boardMinX and rightBound end up as the projected width and height of the target, not
        // screen edges.
        this.boardMinX = Math.abs(this.targetScreenX - this.boardMinX);
        this.rightBound = Math.abs(this.targetScreenY - this.rightBound);
        // From here on the target position is stored relative to the goal anchor.
        this.targetScreenX -= this.anchorX;
        this.targetScreenY -= this.anchorY;
        this.bounced = 0;
    }

    private void updateSoccerStats() {
        int control = this.controlStat;
        int power = this.powerStat;
        // A bump from a bonus raises the player stat on copies only, for bumpTimer rounds (3). It
        // is capped at SaveData.maxStats for the current player. bumpAxis 0 raises power and 1
        // raises control.
        if (this.bumpTimer > 0) {
            if (this.bumpAxis == 0) {
                power += this.bumpAmount;
            } else if (this.bumpAxis == 1) {
                control += this.bumpAmount;
            }
            if (power > SaveData.maxStats[this.selectedPlayer][0]) {
                power = SaveData.maxStats[this.selectedPlayer][0];
            }
            if (control > SaveData.maxStats[this.selectedPlayer][1]) {
                control = SaveData.maxStats[this.selectedPlayer][1];
            }
            this.bumpTimer--;
        }
        this.clampMin = -30;
        this.clampMax = 30;
        this.yPhase = 0;
        // Integer division: control 0 to 9 gives 7, control 25 gives 5. Higher control slows aim and
        // enlarges stepSize.
        this.shotRatio = 7 - control / 10;
        this.powerRating = 0;
        this.offsetYMax = 50;
        this.xPhase = 1;
        this.offsetYStep = 7 - control / 10;
        this.swingMin = -50 - power;
        this.swingMax = 50 + power;
        this.swingPhase = 0;
        this.swingSpeed = 10;
        this.baseRange = 100 + power * 2;
        this.stepSize = 3 + control / 10;
    }

    // Projects the aim arrow's tip and its two side points onto the screen.
    private void updateAimArrow(int angle) {
        for (int i = 0; i < 3; i++) {
            arrowPoints[i][1] = ballPos[1];
        }
        sinOffset = offsetRadius * Trig.sin(angle) / 65536;
        cosOffset = offsetRadius * Trig.cos(angle) / 65536;

        arrowPoints[0][0] = ballPos[0] + sinOffset;
        arrowPoints[0][2] = ballPos[2] - cosOffset;
        arrowScreenPoints[0][0] = projectX(arrowPoints[0][2], arrowPoints[0][0]);
        arrowScreenPoints[0][1] = projectY(arrowPoints[0][2], arrowPoints[0][1]);

        // The wings sit aimWingLength out at 10 units either side of the tip angle. The tip
        // (above) sits offsetRadius out. z is subtracted, so the arrow points toward smaller z, where
        // the goal line farDepth lies.
        sinOffset = aimWingLength * Trig.sin(angle - 10) / 65536;
        cosOffset = aimWingLength * Trig.cos(angle - 10) / 65536;
        arrowPoints[1][0] = ballPos[0] + sinOffset;
        arrowPoints[1][2] = ballPos[2] - cosOffset;
        arrowScreenPoints[1][0] = projectX(arrowPoints[1][2], arrowPoints[1][0]);
        arrowScreenPoints[1][1] = projectY(arrowPoints[1][2], arrowPoints[1][1]);

        sinOffset = aimWingLength * Trig.sin(angle + 10) / 65536;
        cosOffset = aimWingLength * Trig.cos(angle + 10) / 65536;
        arrowPoints[2][0] = ballPos[0] + sinOffset;
        arrowPoints[2][2] = ballPos[2] - cosOffset;
        arrowScreenPoints[2][0] = projectX(arrowPoints[2][2], arrowPoints[2][0]);
        arrowScreenPoints[2][1] = projectY(arrowPoints[2][2], arrowPoints[2][1]);
    }

    private void updateAimOffsetX() {
        if (xPhase == 0) {
            aimOffsetX -= shotRatio;
            if (aimOffsetX < clampMin) {
                xPhase = 1;
            }
        } else {
            aimOffsetX += shotRatio;
            if (aimOffsetX > clampMax) {
                xPhase = 0;
            }
        }
    }

    private void updateAimOffsetY() {
        if (yPhase == 0) {
            aimOffsetY -= offsetYStep;
            // Y is clamped at each end and plays a tick when it turns. X and swing (below) may
            // overshoot their bounds by one step.
            if (aimOffsetY < powerRating) {
                yPhase = 1;
                aimOffsetY = powerRating;
                playOnce(3);
            }
        } else {
            aimOffsetY += offsetYStep;
            if (aimOffsetY > offsetYMax) {
                yPhase = 0;
                aimOffsetY = offsetYMax;
                playOnce(3);
            }
        }
    }

    private void updateSwing() {
        if (swingPhase == 0) {
            swingOffset -= swingSpeed;
            if (swingOffset < swingMin) {
                swingPhase = 1;
            }
        } else {
            swingOffset += swingSpeed;
            if (swingOffset > swingMax) {
                swingPhase = 0;
            }
        }
    }

    private void updatePowerBar() {
        if (powerDirection == 0) {
            gauge += stepSize;
        } else {
            gauge -= stepSize;
        }
        // The cursor bounces between 0 and 100 and is clamped at each end.
        if (gauge > 100) {
            gauge = 100;
            powerDirection = 1;
            return;
        } else if (gauge < 0) {
            gauge = 0;
            powerDirection = 0;
            return;
        }
    }

    private void updateBallPhysics() {
        ballVel[0] += ballAccel[0];
        ballVel[1] += ballAccel[1];
        ballVel[2] += ballAccel[2];
        ballPos[2] += ballVel[2];
        ballPos[0] += ballVel[0];
        ballPos[1] += ballVel[1];
        // y grows downward, so a negative value means the ball went below the ground. The bounce
        // reverses vertical speed and halves every speed and acceleration term.
        animFrame2 = groundLevel - ballPos[1];
        if (animFrame2 < 0) {
            ballPos[1] = groundLevel;
            ballVel[0] /= 2;
            ballVel[1] = -ballVel[1] / 2;
            ballVel[2] = ballVel[2] / 2;
            ballAccel[0] /= 2;
            ballAccel[1] /= 2;
            ballAccel[2] /= 2;
        }
        // Keeper block: a gap smaller than one frame's z speed means the ball reaches the keeper's
        // plane this frame. It must also be within 400 above the keeper's base and 150 to either
        // side. Moving it to 1 past the keeper stops the same check firing again next frame.
        if (Math.abs(ballPos[2] - opponentPos[2]) < Math.abs(ballVel[2]) && ballPos[1] > opponentPos[1] - 400 && Math.abs(ballPos[0] - opponentPos[0]) < 150) {
            ballPos[2] = 1 + opponentPos[2];
            ballVel[2] = -ballVel[2];
            ballAccel[0] = 0;
            bounced = 1;
            keeperBlocked = true;
        }
        for (int i = 0; i < 3; i++) {
            // Wall players use half a frame's z speed as the window and a smaller box (200 high,
            // 100 to either side). Entries whose z is 0 are skipped when drawing but are still
            // tested here.
            if (Math.abs(ballPos[2] - wallPos[i][2]) < Math.abs(ballVel[2]) / 2 && ballPos[1] > wallPos[i][1] - 200 && Math.abs(ballPos[0] - wallPos[i][0]) < 100) {
                ballPos[2] = 1 + wallPos[i][2];
                ballVel[2] = -ballVel[2];
                ballAccel[0] = 0;
                bounced = 1;
            }
        }
        // Crossing the goal line: bar and post hits bounce back, otherwise the ball is in.
        if (hitType == -1 && ballPos[2] <= farDepth) {
            hitType = 0;
            step = 0;
            animFrame2 = Math.abs(ballPos[0]);
            // The goal mouth is |x| < 635 and lower than 35 above the bar line (groundLevel -
            // 400). Inside it, y within 35 of the bar line counts as the crossbar, and 565 < |x| <
            // 635 counts as a post. Only the rest is a goal (2), or 3 inside the targetPoint..accumX
            // box.
            if (animFrame2 < 635 && ballPos[1] > (groundLevel - 400) - 35) {
                hitType = 1;
                if (ballPos[1] < groundLevel - 400) {
                    ballVel[1] = -ballVel[1] * 2;
                    ballVel[2] = -ballVel[2] / 2;
                    ballAccel[0] = 0;
                } else if (ballPos[1] < (groundLevel - 400) + 35) {
                    ballVel[1] = ballVel[1] * 2;
                    ballVel[2] = -ballVel[2] / 2;
                    ballAccel[0] = 0;
                } else if (animFrame2 > 600) {
                    ballVel[1] = -ballVel[1] * 2;
                    ballVel[2] = -ballVel[2] / 2;
                    ballAccel[0] = 0;
                } else if (animFrame2 > 565) {
                    ballVel[1] = ballVel[1] * 2;
                    ballVel[2] = -ballVel[2] / 2;
                    ballAccel[0] = 0;
                } else {
                    hitType = 2;
                    if (ballPos[0] > targetPoint[0] && ballPos[0] < accumX[0] && ballPos[1] > targetPoint[1] && ballPos[1] < accumX[1]) {
                        hitType = 3;
                    }
                }
                if (hitType == 1) {
                    // A bar or post hit is put back on the goal line so the crossing test, guarded
                    // by hitType == -1, is not reached again.
                    ballPos[2] = farDepth;
                    bounced = 1;
                }
            }
        }
        step++;
        if (hitType >= 0) {
            // Once the ball is in, the net holds it: at most 500 behind the line, |x| <= 565, and
            // no higher than the crossbar's underside.
            if (hitType >= 2) {
                if (ballPos[2] < farDepth - 500) {
                    ballPos[2] = farDepth - 500;
                    ballVel[2] = 0;
                }
                if (ballPos[0] < -565) {
                    ballPos[0] = -565;
                    ballVel[0] = 0;
                } else if (ballPos[0] > 565) {
                    ballPos[0] = 565;
                    ballVel[0] = 0;
                }
                if (ballPos[1] < (groundLevel - 400) + 35) {
                    ballPos[1] = (groundLevel - 400) + 35;
                    ballVel[1] = 0;
                }
                // The first net contact plays the sound. Setting bounced to 3 keeps it from
                // replaying, because drawSoccerBall later lowers it to 2.
                if (bounced < 2 && (ballVel[0] == 0 || ballVel[1] == 0 || ballVel[2] == 0)) {
                    playOnce(5);
                    bounced = 3;
                }
            }
            // A decided shot plays 10 more frames before the result screen.
            if (step <= 10) {
                return;
            }
        } else if (ballPos[2] <= playerPos[2] && ballPos[2] >= farDepth - 300 && step <= 30) {
            return;
        }
        step = 0;
        setScreen(screenState, 9);
    }

    private void moveKeeper() {
        int[] moveStep = {10, 10, 15, 15, 20, 20, 25};
        // The keeper follows the ball's x with a 30-unit dead zone, at a speed set by difficulty,
        // which must be 0..6.
        if (ballPos[0] < opponentPos[0] - 30) {
            opponentPos[0] -= moveStep[difficulty];
        } else if (ballPos[0] > opponentPos[0] + 30) {
            opponentPos[0] += moveStep[difficulty];
        }
    }

    private void updateCameraScreen() {
        ballScreenX = projectX(ballPos[2], ballPos[0]);
        ballScreenY = projectY(ballPos[2], ballPos[1]);
        shadowScreenX = ballScreenX;
        shadowScreenY = projectY(ballPos[2], groundLevel);
        // Depth selects one of ten ball sizes. Integer division truncates toward zero, so z =
        // farDepth + 2000 gives 6, and z = farDepth - 600 gives 1. Results are clamped to 0..9
        // to match soccorBallImgs.
        scaleIndex = 2 + (ballPos[2] - farDepth) / 500;
        if (scaleIndex < 0) {
            scaleIndex = 0;
        } else if (scaleIndex > 9) {
            scaleIndex = 9;
        }
    }

    private void drawWorld(Graphics g) {
        int bandY = screenHeight - 184;
        updateCameraScreen();
        if (hitType >= 2) {
            // The ball's offset from the goal is captured once, when the goal is scored. An offset
            // of exactly 0 counts as not captured and is taken again next frame.
            if (landX == 0) {
                landX = ballScreenX - anchorX;
                landY = ballScreenY - anchorY;
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        for (int x = 0; x <= screenWidth; x += skyTile.getWidth()) {
            g.drawImage(skyTile, x, bandY, 4 | 32);
        }
        // The back image is drawn right-anchored at anchorX, then mirrored (transform 2)
        // left-anchored, making the net symmetric about anchorX.
        g.drawImage(soccorBackImg, anchorX, anchorY + 175, 8 | 32);
        g.drawRegion(soccorBackImg, 0, 0, soccorBackImg.getWidth(), soccorBackImg.getHeight(), 2, anchorX, anchorY + 175, 4 | 32);
        for (int x = 0; x < 5; x++) {
            drawOrder[x][0] = x;
        }
        // Each of the five layers is keyed by its z for sorting: goal line, keeper, first wall
        // player, ball, bonus box.
        drawOrder[0][1] = farDepth;
        drawOrder[1][1] = opponentPos[2];
        drawOrder[2][1] = wallPos[0][2];
        drawOrder[3][1] = ballPos[2];
        drawOrder[4][1] = targetPoint[2];
        sortDrawOrder(5);
        for (int x = 0; x < 5; x++) {
            switch (drawOrder[x][0]) {
                case 0:
                    int posx = anchorX;
                    if (hitType == 1) {
                        // After a bar or post hit the goal shakes by one pixel on alternate
                        // frames.
                        posx = (anchorX - 1) + frame % 2;
                    }
                    g.drawImage(goalDaeImgs[0], posx, anchorY - 10, 17);
                    // A scored ball is drawn with the goal layer at its captured offset, not at
                    // its own depth in layer 3.
                    if (hitType >= 2) {
                        drawSoccerBall(g);
                        g.drawImage(finishBallImg, anchorX + landX, anchorY + landY, 0x1 | 0x2);
                        break;
                    } else break;
                case 1:
                    drawKeeper(g);
                    break;
                case 2:
                    for (int i = 0; i < 3; i++) {
                        drawWallPlayer(i, g);
                    }
                    break;
                case 3:
                    if (hitType < 2) {
                        drawSoccerBall(g);
                        break;
                    } else break;
                case 4:
                    if (gameState > 3) {
                        drawTargetBox(g);
                        break;
                    } else break;
            }
        }
        drawPlayerSprite(g);
        if (gameState >= 4 && gameState <= 7) {
            drawAimGuide(g);
            drawPlayerSprite(g);
            if (gameState >= 5) {
                g.drawImage(soccorBallBImg, centerX, ballScreenY - 100, 1 | 16);
                drawHeightMarker(g);
            }
            if (gameState >= 6) {
                drawTrajectory(g);
            }
            if (gameState >= 7) {
                g.drawImage(gageImgs[0], centerX - 52, ballScreenY - 30, 4 | 16);

                g.setColor(0, 0, 0);
                // Black covers the unfilled part of the gauge, so gauge must stay within
                // 0..100.
                g.fillRect(centerX - 50 + gauge, ballScreenY - 28, 100 - gauge, 4);
            }
            int labelWidth;
            int y;
            int markX = centerX - 50;
            if (gameState < 5) {
                y = ballScreenY - 80;
            } else {
                y = ballScreenY - 5;
            }
            if (specialType == 3) {
                labelWidth = BitmapFont.textWidth(texts[86]);
                drawPanel(markX - 10, y, labelWidth + 45, 25);
                g.setColor(0);
                BitmapFont.drawText(g, texts[86], markX, y + 5, 0x4 | 0x10);
                markX -= 10;
            } else {
                // Prompts for states 4 to 7 are texts[82] to texts[85]. specialType == 3 shows
                // texts[86] instead, with the panel moved 10 left.
                labelWidth = BitmapFont.textWidth(texts[82 + (gameState - 4)]);
                drawPanel(markX, y, labelWidth + 45, 25);
                g.setColor(0);
                BitmapFont.drawText(g, texts[82 + (gameState - 4)], markX + 10, y + 5, 0x4 | 0x10);
            }
            g.drawImage(keyInfoImgs[0], ((markX + labelWidth) + 17), (y + 6), 0x4 | 0x10);
        }
    }

    private void drawAimGuide(Graphics g) {
        updateAimArrow(aimOffsetX);
        if (specialType == 3 && frame % 4 < 2) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(255, 255, 0);
        }
        g.drawLine(arrowScreenPoints[0][0], arrowScreenPoints[0][1], arrowScreenPoints[1][0], arrowScreenPoints[1][1]);
        g.drawLine(arrowScreenPoints[0][0], arrowScreenPoints[0][1], arrowScreenPoints[2][0], arrowScreenPoints[2][1]);
        g.drawLine(arrowScreenPoints[1][0], arrowScreenPoints[1][1], arrowScreenPoints[2][0], arrowScreenPoints[2][1]);
        g.drawLine(ballScreenX, ballScreenY, arrowScreenPoints[0][0], arrowScreenPoints[0][1]);
        g.drawLine(ballScreenX - 1, ballScreenY, arrowScreenPoints[0][0], arrowScreenPoints[0][1]);
        g.drawLine(ballScreenX + 1, ballScreenY, arrowScreenPoints[0][0], arrowScreenPoints[0][1]);
    }

    private void drawHeightMarker(Graphics g) {
        int markX = centerX;
        int markY = (ballScreenY - 95) + aimOffsetY;
        g.setColor(255, 0, 0);
        g.fillRect(markX - 3, markY - 2, 5, 5);
        drawNumber(g, aimOffsetY, centerX + 8, markY - 10, 0);
    }

    private void drawTrajectory(Graphics g) {
        int speed = swingOffset;
        // Offsets run -4s, -3s, ... 4s for speed s and add up to a symmetric curve. With s = 20, x
        // reaches -200 at the middle and returns to 0 at the end, or -10 px after /20. The loop
        // counter is the field loopIndex, so its value is overwritten.
        int curveStep = -speed * 10 / 2;
        int prevX = 0;
        int prevY = ballScreenY - 50;
        for (loopIndex = 1; loopIndex < 10; loopIndex++) {
            curveStep += speed;
            int curX = prevX + curveStep;
            int curY = prevY - 4;
            g.setColor(255, 0, 0);
            g.drawLine(centerX + (prevX / 20), prevY, centerX + (curX / 20), curY);
            prevX = curX;
            prevY = curY;
        }
    }

    private void drawSoccerShadow(int cx, int y, int w) {
        graphics.setColor(0);
        // A width of 0 (scaleIndex 0) draws no shadow.
        if (w != 0) {
            graphics.drawLine(cx - w + 4, y - 1, (cx + w) - 4, y - 1);
            graphics.drawLine((cx - w) + 2, y, (cx + w) - 2, y);
            graphics.drawLine(cx - w + 4, y + 1, (cx + w) - 4, y + 1);
        }

    }

    private void drawSoccerBall(Graphics g) {
        // bounced 1 flashes the impact image for one frame, then clears. bounced 3 flashes the net
        // image once and drops to 2.
        if (bounced == 1) {
            g.drawImage(hitImgs[3], ballScreenX,
                    ballScreenY, 0x1 | 0x2);
            bounced = 0;
        } else if (bounced > 2) {
            g.drawImage(hitImgs[4], ballScreenX,
                    ballScreenY, 0x1 | 0x2);
            bounced = 2;
        }
        drawSoccerShadow(shadowScreenX, shadowScreenY, scaleIndex);
        g.drawImage(soccorBallImgs[scaleIndex], ballScreenX, ballScreenY, 0x1 | 0x2);
    }

    private void drawKeeper(Graphics g) {
        spriteScreenX = projectX(opponentPos[2], opponentPos[0]);
        spriteScreenY = projectY(opponentPos[2], opponentPos[1]);
        g.drawImage(soccorNpcImgs[0], spriteScreenX, spriteScreenY, 32 | 1);
    }

    private void drawWallPlayer(int i, Graphics g) {
        if (wallPos[i][2] == 0) {
            return;
        }
        int posx = projectX(wallPos[i][2], wallPos[i][0]);
        int posy = projectY(wallPos[i][2], wallPos[i][1]);
        g.drawImage(soccorNpcImgs[1], posx, posy, 32 | 1);
    }

    private void drawPlayerSprite(Graphics g) {
        int[][] kickerOffsets = {{7, 67}, {7, 75}, {28, 78}, {33, 77}, {28, 77}, {6, 69}, {6, 77},
                {26, 80}, {30, 83}, {25, 80}, {8, 69}, {10, 76}, {33, 78}, {38, 80}, {29, 79}};
        // kickerOffsets has 15 rows, so animFrame must be 0..4 and selectedPlayer 0..2.
        int index = animFrame + selectedPlayer * 5;
        playerScreenX = projectX(playerPos[2], playerPos[0]);
        playerScreenY = projectY(playerPos[2], playerPos[1]);
        g.drawImage(soccorPlayerImgs[animFrame], playerScreenX - kickerOffsets[index][0], playerScreenY - kickerOffsets[index][1], 4 | 16);
        if (aimPhase == 8 && gauge > 30) {
            // A power of 31..89 picks hitImgs[0], and 90..100 picks hitImgs[1].
            g.drawImage(hitImgs[gauge / 90], ballScreenX,
                    ballScreenY, 0x1 | 0x2);
        }

    }

    private void drawTargetBox(Graphics g) {
        g.setColor(255, 0, 0);
        g.drawRect((targetScreenX + anchorX) + 2, (targetScreenY + anchorY) + 2, boardMinX - 4, rightBound - 4);
        g.setColor(255, 255, 0);
        g.drawRect((targetScreenX + anchorX) + 1, (targetScreenY + anchorY) + 1, boardMinX - 2, rightBound - 2);
        if (bonusFlag == 1) {
            g.drawImage(coinImgs[frame % 2], (targetScreenX + anchorX) + 20, (targetScreenY + anchorY) + 20, 0x1 | 0x2);
        }
    }

    private void updateGolf() {
        switch (gameState) {
            case 0:
                if (step == 0) {
                    step++;
                    resetRound();
                    return;
                }
                if (step == 1) {
                    progress = loadGolfStep(selectedPlayer);
                    if (progress == 100) {
                        step++;
                        repaint();
                    }
                } else {
                    step = 0;
                    subState = 0;
                    animFrame = 0;
                    // Screen 13 starts at state 2 with a single life, skipping state 106.
                    if (screenState == 13) {
                        lives = 1;
                        gameState = 2;
                        return;
                    }
                    setScreen(screenState, 106);
                }
                return;
            case 1:
                if (step == 0) {
                    newRecord = storeRecords();
                    if (newRecord > 0) {
                        playOnce(1);
                    }
                }
                // step stops at 20 once the reward display is cleared.
                if (step == 20) {
                    newRecord = 0;
                    break;
                } else {
                    step++;
                    break;
                }
            case 2:
                if (step <= 20) {
                    step++;
                    break;
                } else {
                    unloadReadyImages();
                    step = 0;
                    setScreen(screenState, 3);
                    break;
                }
            case 3:
                if (step == 0) {
                    spawnTarget();
                    bonusValues[0] = 0;
                    bonusValues[1] = 0;
                    bonusValues[2] = -1;
                    // Per-shot bonuses reset: [0] extra score, [1] lives change, [2] bump axis,
                    // where -1 means none.
                    for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                        reactionLevels[loopIndex] = 0;
                    }
                    anchorX = centerX;
                    anchorY = screenHeight - 110;
                    bonusValue = 0;
                    subState = 1;
                    animFrame = 0;
                }
                if (step < 7) {
                    // The ball slides in over 7 frames, from launchPos[0] + 700 down to + 100.
                    ballPos[0] = launchPos[0] + (7 - step) * 100;
                    step++;
                    break;
                } else {
                    step = 0;
                    setScreen(screenState, 4);
                    break;
                }
            case 4:
                if (delay == 0) {
                    bounces--;
                    if (bounces <= 0) {
                        step = 0;
                        bounces = 0;
                        setScreen(screenState, 5);
                        break;
                    }
                }
                break;
            case 5:
                // The gauge rises by stepSize to baseRange, then falls by shotRatio to 0. The
                // shown cursor follows it only while savedPower is 0.
                powerTarget += stepSize;
                if (savedPower == 0) {
                    gauge = powerTarget;
                }
                if (powerTarget > baseRange) {
                    powerTarget = baseRange;
                    if (savedPower == 0) {
                        gauge = baseRange;
                    }
                    setScreen(screenState, 6);
                    break;
                }
                break;
            case 6:
                powerTarget -= shotRatio;
                if (powerTarget < 0) {
                    powerTarget = 0;
                    step = 0;
                    subState = 2;
                    aimPhase = 0;
                    animFrame = 0;
                    setScreen(screenState, 7);
                    break;
                }
                break;
            // State 8 falls through into 7, so the swing animation keeps advancing while the ball
            // flies.
            case 8:
                updateProjectile();
            case 7:
                // aimPhase 1..3 shows the wind-up, 4 fires the shot, and 5..7 shows the
                // follow-through. It stops at 7.
                if (aimPhase <= 6) {
                    aimPhase++;
                    if (aimPhase < 4) {
                        animFrame = 1;
                    } else if (aimPhase == 4) {
                        animFrame = 2;
                        subState = 3;
                        computeShotPath();
                        playOnce(4);
                        setScreen(screenState, 8);
                    } else {
                        animFrame = 3;
                    }
                }
                break;
            case 9:
                if (step == 0) {
                    switch (hitType) {
                        case 0:
                            // A miss sets the combo to -1, so the next goal brings it to 0 and
                            // earns no combo points.
                            comboCount = -1;
                            bonusValues[1] = -1;
                            hitStreak = 0;
                            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                                reactionLevels[loopIndex] = 6;
                            }
                            break;
                        case 1:
                        case 2:
                            if (hitType == 2) {
                                if (bonusFlag == 1) {
                                    bonus += 3;
                                }
                                comboCount++;
                                if (comboCount > 100) {
                                    comboCount = 0;
                                }
                                if (bestCombo < comboCount) {
                                    bestCombo = comboCount;
                                }
                                thirdRecord++;
                                if (screenState != 13) {
                                    switch (bonusMode) {
                                        default:
                                            break;
                                        case 1:
                                            bonusValues[0] = 100;
                                            break;
                                        case 2:
                                            // Math.abs(nextInt()) % 2 is always 0 or 1, even for
                                            // Integer.MIN_VALUE, whose absolute value stays
                                            // negative but is even.
                                            bonusValues[2] = Math.abs(random.nextInt()) % 2;
                                            break;
                                        case 3:
                                            bonusValues[1] = 1;
                                            break;
                                    }
                                }
                            }
                            if (hitType == 1) {
                                bonusValues[1] = -1;
                                comboCount = -1;
                            }
                            // Accuracy bonus example with ringWidth 50: distance 30 gives 10, 80
                            // gives 5, 120 gives 3.
                            if (distToTarget < ringWidth) {
                                bonusValue = 10;
                            } else if (distToTarget < ringWidth * 2) {
                                bonusValue = 5;
                            } else {
                                bonusValue = 3;
                            }
                            hitStreak++;
                            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                                reactionLevels[loopIndex] = (Math.abs(random.nextInt()) % 2) + 4;
                            }
                            break;
                    }
                    step++;
                    break;
                } else if (step < 20) {
                    if (step == 10) {
                        // Points land at step 10. A goal adds 100, plus 100 per combo above 0,
                        // plus bonusValues[0].
                        if (hitType >= 1) {
                            score += bonusValue;
                        }
                        if (hitType == 2) {
                            score += 100;
                            if (comboCount > 0) {
                                score += comboCount * 100;
                            }
                            if (bonusValues[0] > 0) {
                                score += bonusValues[0];
                            }
                            if (bonusValues[2] >= 0) {
                                bumpAxis = bonusValues[2];
                                bumpAmount = 3;
                                bumpTimer = 3;
                            }
                        }
                    }
                    // Lives change by one per frame from step 3, for |bonusValues[1]| frames,
                    // clamped to 0..5.
                    if (bonusValues[1] != 0 && step >= 3 && step < Math.abs(bonusValues[1]) + 3) {
                        if (bonusValues[1] > 0) {
                            lives++;
                            if (lives > 5) {
                                lives = 5;
                            }
                        } else if (bonusValues[1] < 0) {
                            lives--;
                            if (lives < 0) {
                                lives = 0;
                            }
                        }
                    }
                    step++;
                    break;
                } else {
                    step = 0;
                    subState = 1;
                    // With lives left the next shot starts at state 3. Otherwise screen 13 goes to
                    // 91 and others to 1.
                    if (lives > 0) {
                        setScreen(screenState, 3);
                        break;
                    } else if (screenState == 13) {
                        setScreen(screenState, 91);
                        break;
                    } else {
                        setScreen(screenState, 1);
                        break;
                    }
                }
        }
        // With bonusMode 3 the flag patrols between -5000 and 5000 every frame. It turns only
        // after passing a bound, so it may overshoot by one step.
        if (gameState != 100 && bonusMode == 3) {
            if (bonusParams[0] == 0) {
                bonusPos[0] = bonusPos[0] - bonusParams[1];
            } else {
                bonusPos[0] = bonusPos[0] + bonusParams[1];
            }
            if (bonusPos[0] < -5000) {
                bonusParams[0] = 1;
            } else if (bonusPos[0] > 5000) {
                bonusParams[0] = 0;
            }
        }
    }

    // === プレイ画面の描画 ===
    private void drawGolf(final Graphics graphics) {
        this.drawGolfCourse(graphics);
        // The overlays below assume a full-screen clip.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (gameState == 2) {
            this.drawReadyEffect(graphics);
            this.drawPowerBars(graphics);
            this.drawScoreHud(graphics);
            return;
        }
        if (gameState == 9) {
            this.drawReaction(graphics, this.anchorX - 130, this.anchorY + 25, 2, this.reactionLevels[0]);
            this.drawReaction(graphics, this.anchorX + 130, this.anchorY + 34, 3, this.reactionLevels[1]);
            this.drawReaction(graphics, this.anchorX + 120, this.anchorY + 50, 4, this.reactionLevels[2]);
            this.drawPowerBars(graphics);
            if (this.hitType == 2) {
                graphics.drawImage(this.bonusImages[0], this.centerX, this.centerY - 70, 17);
            }
            // hitType 0..2 indexes golfResultImgs. The distance row is shown only for hits, and the
            // bonus rows only for 2.
            graphics.drawImage(this.golfResultImgs[this.hitType], this.centerX, this.centerY - 40, 17);
            if (this.hitType >= 1) {
                graphics.drawImage(this.barImage, this.centerX, this.centerY - 14, 17);
                graphics.drawImage(this.iconImages[1], this.centerX - 60, this.centerY - 11, 20);
                this.drawNumber(graphics, this.bonusValue, this.centerX + 60, this.centerY - 11, 0);
            }
            if (this.hitType == 2) {
                graphics.drawImage(this.barImage, this.centerX, this.centerY + 2, 17);
                graphics.drawImage(this.iconImages[11], this.centerX - 60, this.centerY + 5, 20);
                this.drawNumber(graphics, 100, this.centerX + 60, this.centerY + 5, 0);
                if (this.comboCount > 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.centerY + 17, 17);
                    graphics.drawImage(this.iconImages[0], this.centerX - 60, this.centerY + 20, 20);
                    this.drawNumber(graphics, this.comboCount * 100, this.centerX + 60, this.centerY + 20, 0);
                }
                if (this.bonusValues[0] > 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.centerY + 32, 17);
                    graphics.drawImage(this.iconImages[7], this.centerX - 60, this.centerY + 35, 20);
                    graphics.drawImage(this.iconImages[1], this.centerX - 18, this.centerY + 35, 20);
                    this.drawNumber(graphics, this.bonusValues[0], this.centerX + 60, this.centerY + 35, 0);
                }
                if (this.bonusValues[1] > 0) {
                    // All three reward rows share y + 32, so a later row is drawn over an earlier
                    // one.
                    graphics.drawImage(this.barImage, this.centerX, this.centerY + 32, 17);
                    graphics.drawImage(this.iconImages[7], this.centerX - 45, this.centerY + 35, 20);
                    graphics.drawImage(this.iconImages[2], this.centerX - 3, this.centerY + 35, 20);
                }
                // bonusValues[2] indexes iconImages from 3 upward. A negative value means no row.
                if (this.bonusValues[2] >= 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.centerY + 32, 17);
                    graphics.drawImage(this.iconImages[7], this.centerX - 45, this.centerY + 35, 20);
                    graphics.drawImage(this.iconImages[3 + this.bonusValues[2]], this.centerX - 3, this.centerY + 35, 20);
                }
                if (this.bonusFlag == 1) {
                    this.drawCoinShower(graphics);
                }
                if (this.bonusMode == 3) {
                    this.drawBonusShower(graphics);
                }
            }
            this.drawScoreHud(graphics);
            return;
        }
        if (gameState == 1) {
            this.drawGameResult(graphics);
        }
    }

    // === 状態別のキー入力処理 ===
    private void handleGolfKey(final int keyCode) {
        switch (gameState) {
            case 1:
                // Keys are ignored on the result until step has advanced past 0.
                if (step > 0) {
                    switch (keyCode) {
                        case -6:
                            this.resetRound();
                            stopCurrentTrack();
                            setScreen(screenState, 2);
                            break;
                        case -7:
                            this.unloadGolfImages();
                            this.menuSelection = 0;
                            stopCurrentTrack();
                            setScreen(3, gameState);
                            this.nextState = 4;
                            break;
                    }
                }
                break;
            case 4:
                // The first fire press only dismisses the mission panel. The second resets bounces
                // and enters state 5.
                if (keyCode == -5 || keyCode == 53) {
                    if (this.delay != 0) {
                        this.delay = 0;
                    } else {
                        this.bounces = 0;
                        setScreen(screenState, 5);
                    }
                    break;
                }
                break;
            case 6:
                if (keyCode == -5 || keyCode == 53) {
                    this.step = 0;
                    // The marker position becomes the horizontal aim offset used by
                    // computeShotPath.
                    this.aimOffsetX = this.powerTarget;
                    setScreen(screenState, 7);
                    break;
                }
                break;
            case 5:
                // savedPower latches once per shot, and updateGolfStats clears it for the next
                // target.
                if ((keyCode == -5 || keyCode == 53) && this.savedPower == 0) {
                    this.savedPower = 1;
                    break;
                }
                break;
        }
    }


    private void resetRound() {
        this.maxDistance = 60000;
        this.farDepth = 2000;
        this.nearDepth = 50000;
        this.scaleX = 100;
        this.scaleY = 100;
        this.scaleZ = 100;
        this.groundLevel = 1500;
        this.anchorX = this.centerX;
        this.anchorY = this.screenHeight - 110;
        this.targetHome[0] = 0;
        // The target sits 6000 above ground (y grows downward) at depth farDepth. The launch
        // point is 44000 deeper.
        this.targetHome[1] = this.groundLevel - 6000;
        this.targetHome[2] = this.farDepth;
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            this.targetPoint[this.loopIndex] = this.targetHome[this.loopIndex];
            this.accumX[this.loopIndex] = 0;
            this.accumY[this.loopIndex] = 0;
            ++this.loopIndex;
        }
        this.ringWidth = 1000;
        this.targetPoint[0] = this.targetHome[0];
        this.targetPoint[1] = this.targetHome[1];
        this.targetPoint[2] = this.targetHome[2];
        // Screen offset of the target's aim mark from anchorX/anchorY. drawGolfCourse uses it for the mark
        // and the panels.
        this.targetScreenX = this.projectX(this.targetPoint[2], this.targetPoint[0]) - this.anchorX;
        this.targetScreenY = this.projectY(this.targetPoint[2], this.targetPoint[1]) - this.anchorY;
        this.launchPos[0] = 0;
        this.launchPos[1] = this.groundLevel - 35;
        this.launchPos[2] = this.farDepth + 44000;
        this.ballPos[0] = this.launchPos[0];
        this.ballPos[1] = this.launchPos[1];
        this.ballPos[2] = this.launchPos[2];
        this.playerPos[0] = this.launchPos[0] - 1000;
        this.playerPos[1] = this.groundLevel;
        this.playerPos[2] = this.launchPos[2];
        this.playerScreenX = 0;
        this.playerScreenY = 0;
        this.aimPhase = 0;
        this.animFrame = 0;
        this.lives = 5;
        this.subState = 0;
        this.animFrame = 0;
        this.progress = 0;
        this.hitType = 0;
        this.comboCount = -1;
        this.bestCombo = 0;
        this.thirdRecord = 0;
        this.score = 0;
        this.bumpAxis = -1;
        this.bumpAmount = 0;
        this.bumpTimer = 0;
        this.delay = 0;
        this.bonusMode = 0;
        this.bonusTaken = 0;
        this.bonus = 0;
        this.bonusFlag = 0;
    }

    private void spawnTarget() {
        // The comparisons are strict: a score of exactly 300 still gives difficulty 0, and 301
        // gives 1.
        if (this.score > 5000) {
            this.difficulty = 6;
        }
        else if (this.score > 3000) {
            this.difficulty = 5;
        }
        else if (this.score > 2000) {
            this.difficulty = 4;
        }
        else if (this.score > 1000) {
            this.difficulty = 3;
        }
        else if (this.score > 500) {
            this.difficulty = 2;
        }
        else if (this.score > 300) {
            this.difficulty = 1;
        }
        else {
            this.difficulty = 0;
        }
        if (this.difficulty > 2) {
            // Only difficulty 3 and above can reach directions 2 and 3.
            this.windDirection = Math.abs(this.random.nextInt()) % 4;
        }
        else if (this.difficulty > 0) {
            this.windDirection = Math.abs(this.random.nextInt()) % 2;
        }
        else {
            this.windDirection = 0;
        }
        final int roll = Math.abs(this.random.nextInt()) % 100;
        // roll is 0..99. Draws below 40 - 5*difficulty give no offset, for example roll < 30 at
        // difficulty 2 and roll < 10 at difficulty 6.
        if (roll >= 40 - this.difficulty * 5) {
            if (this.difficulty <= 4) {
                if (this.difficulty > 2) {
                    this.windStrength = Math.abs(this.random.nextInt()) % 2 + 1;
                }
                else if (this.difficulty > 0) {
                    // % 1 always yields 0, so this branch always gives 1.
                    this.windStrength = Math.abs(this.random.nextInt()) % 1 + 1;
                }
                else {
                    this.windStrength = 0;
                }
            }
            else {
                this.windStrength = Math.abs(this.random.nextInt()) % 3 + 1;
            }
        }
        else {
            this.windStrength = 0;
        }

        this.ringWidth = 800;
        // Flag mode (3) can only be picked when hitStreak % 3 == 2. Otherwise the mode is 1 or 2.
        if (this.hitStreak % 3 == 2) {
            this.bonusMode = Math.abs(this.random.nextInt()) % 3 + 1;
        }
        else {
            this.bonusMode = Math.abs(this.random.nextInt()) % 2 + 1;
        }
        // delay 1 shows the mission panel until the first fire press in state 4 clears it.
        this.delay = 1;
        this.bonusFlag = 0;
        switch (this.bonusMode) {
            case 1: {
                // Twelve directions 30 apart (0..330) at a radius of 1200 or 1500. The product is
                // divided by 65536 to scale the Trig value back down.
                final int angle = Math.abs(this.random.nextInt()) % 12 * 30;
                this.offsetRadius = (Math.abs(this.random.nextInt()) % 2 + 4) * 300;
                this.sinOffset = this.offsetRadius * Trig.sin(angle) / 65536;
                this.cosOffset = this.offsetRadius * Trig.cos(angle) / 65536;
                this.bonusPos[0] = this.targetPoint[0] + this.sinOffset;
                this.bonusPos[1] = this.targetPoint[1] + this.cosOffset;
                this.bonusPos[2] = this.targetPoint[2];
                (this.bonusParams)[0] = this.projectX(this.bonusPos[2], this.bonusPos[0]) - this.anchorX;
                (this.bonusParams)[1] = this.projectY(this.bonusPos[2], this.bonusPos[1]) - this.anchorY;
                (this.bonusParams)[2] = 800;
                this.bonusFlag = Math.abs(this.random.nextInt()) % 1000;
                // The coin chance rises with difficulty: draws above 800 win at difficulty 0, and
                // above 740 at difficulty 6. Otherwise the raw draw is kept; readers only test for
                // 1.
                if (this.bonusFlag > 800 - this.difficulty * 10) {
                    this.bonusFlag = 1;
                    break;
                }
                break;
            }
            case 2: {
                this.bonusPos[0] = Math.abs(this.random.nextInt()) % 3;
                break;
            }
            case 3: {
                this.bonusPos[0] = this.targetPoint[0] + 5000;
                this.bonusPos[1] = this.targetPoint[1];
                this.bonusPos[2] = this.targetPoint[2];
                this.bonusParams[0] = 0;
                (this.bonusParams)[1] = 50 + Math.abs(this.random.nextInt()) % 3 * 10;
                (this.bonusParams)[2] = 800;
                break;
            }
        }
        this.ballPos[0] = this.launchPos[0];
        this.ballPos[1] = this.launchPos[1];
        this.ballPos[2] = this.launchPos[2];
        this.aimPhase = 0;
        this.animFrame = 0;
        this.subState = 0;
        this.updateGolfStats();
        this.bounceDir = 0;
        // -1 marks the shot as in flight. updateProjectile keeps integrating until this becomes
        // 0..2.
        this.hitType = -1;
        this.landX = 999;
        this.landY = 999;
        this.distToTarget = 9999;
        // bounces starts at 100, and drawGolfCourse shows the countdown only once it drops below 30.
        this.bounces = 100;
    }

    private void updateGolfStats() {
        int power = this.powerStat;
        int control = this.controlStat;
        // A bump shifts one axis (0 or 1) by bumpAmount for bumpTimer calls. Only the upper limit
        // from SaveData.maxStats is enforced.
        if (this.bumpTimer > 0) {
            if (this.bumpAxis == 0) {
                power += this.bumpAmount;
            }
            else if (this.bumpAxis == 1) {
                control += this.bumpAmount;
            }
            if (power > SaveData.maxStats[this.selectedPlayer][0]) {
                power = SaveData.maxStats[this.selectedPlayer][0];
            }
            if (control > SaveData.maxStats[this.selectedPlayer][1]) {
                control = SaveData.maxStats[this.selectedPlayer][1];
            }
            --this.bumpTimer;
        }
        this.clampMin = -2500;
        this.clampMax = 2500;
        // shotRatio and stepSize move in opposite directions from 700 and share the 600..800
        // clamp, so they always add up to 1400. For example, power = 10 and control = 30 give 600 and 800.
        this.shotRatio = 700 + (power - control) * 5;
        if (this.shotRatio < 600) {
            this.shotRatio = 600;
        }
        else if (this.shotRatio > 800) {
            this.shotRatio = 800;
        }
        this.baseRange = 15000;
        this.stepSize = 700 + (control - power) * 5;
        if (this.stepSize < 600) {
            this.stepSize = 600;
        }
        else if (this.stepSize > 800) {
            this.stepSize = 800;
        }
        // Clears the per-shot inputs, so each new target starts with an empty power bar and an
        // unlatched savedPower.
        this.savedPower = 0;
        this.gauge = 0;
        this.aimOffsetX = 0;
        this.powerTarget = 0;
    }

    private void computeShotPath() {
        int windY = 0;
        int windX = 0;
        // windDirection picks one axis and one sign for the windStrength*1000 offset: 0 is +x, 1 is -x,
        // 2 is -y and 3 is +y.
        switch (this.windDirection) {
            case 0: {
                windX = this.windStrength * 1000;
                break;
            }
            case 1: {
                windX = -(this.windStrength * 1000);
                break;
            }
            case 2: {
                windY = -(this.windStrength * 1000);
                break;
            }
            case 3: {
                windY = this.windStrength * 1000;
                break;
            }
        }
        this.ballTarget[0] = this.targetPoint[0] - (5000 - this.aimOffsetX) + windX;
        // Power (gauge) lifts the aim point by the same amount and aimOffsetX moves it right.
        // With no power the aim point is 10000 below the target: y = -4500 + 10000 = 5500, past
        // groundLevel 1500, so the ball reaches the ground first.
        this.ballTarget[1] = this.targetPoint[1] + (10000 - this.gauge) + windY;
        this.ballTarget[2] = this.targetPoint[2];
        this.ballAccel[0] = 0;
        this.ballAccel[1] = 70;
        this.ballAccel[2] = 0;
        this.flightTicks = 20;
        // Each flight tick adds ballAccel to ballVel before moving ballPos, so after T =
        // flightTicks ticks the displacement is T*v0 + a*T*(T+1)/2, and solving that for v0 gives
        // these lines. With T = 20 and a = 70, the vertical term subtracts 70*21/2 = 735. Integer
        // division can leave the ball a few units short of ballTarget.
        this.ballVel[2] = (this.ballTarget[2] - this.ballPos[2]) / this.flightTicks - this.ballAccel[2] * (this.flightTicks + 1) / 2;
        this.ballVel[0] = (this.ballTarget[0] - this.ballPos[0]) / this.flightTicks - this.ballAccel[0] * (this.flightTicks + 1) / 2;
        this.ballVel[1] = (this.ballTarget[1] - this.ballPos[1]) / this.flightTicks - this.ballAccel[1] * (this.flightTicks + 1) / 2;
    }

    private void updateProjectile() {
        // A result is taken once the ball has landed or a hit was decided on an earlier tick. A
        // landing without a hit counts as hitType 0.
        if (this.bounceDir == 1 || this.hitType >= 0) {
            this.step = 0;
            if (this.hitType < 0) {
                this.hitType = 0;
            }
            setScreen(screenState, 9);
        }
        else {
            // 着弾判定チェーン: 
            // 1. カメラがターゲット面より奥に到達(ballPos[2] <= targetPoint[2])
            // 2. 横方向の位置 |ballPos[0]| < 3000
            // 3. ターゲットとの縦方向の距離 < 3000
            // 以上の条件を満たす場合のみhypot()で2D距離を計算
            if (this.ballPos[2] <= this.targetPoint[2] && Math.abs(this.ballPos[0]) < 3000 && Math.abs(this.ballPos[1] - this.targetPoint[1]) < 3000) {
                this.distToTarget = this.hypot(this.targetPoint[0] - this.ballPos[0], this.targetPoint[1] - this.ballPos[1]);
                // Within 2400 of the target counts as a normal hit (1). The bonus mode in
                // bonusMode decides whether it becomes 2.
                if (this.distToTarget <= 2400) {
                    this.hitType = 1;
                    switch (this.bonusMode) {
                        case 0: {
                            // bonusMode is 0 only after resetRound, because spawnTarget always
                            // picks 1..3.
                            if (this.distToTarget < 800) {
                                this.hitType = 2;
                                break;
                            }
                            break;
                        }
                        case 1:
                        case 3: {
                            // Modes 1 and 3 also need the ball within bonusParams[2] (800) of the
                            // bonus position.
                            this.animFrame2 = this.hypot(this.bonusPos[0] - this.ballPos[0], this.bonusPos[1] - this.ballPos[1]);
                            if (this.animFrame2 < this.bonusParams[2]) {
                                this.hitType = 2;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            // Ring mode: bonusPos[0] holds a ring index 0..2, and the distance
                            // must fall in (index*ringWidth, (index+1)*ringWidth]. With
                            // ringWidth 800 and index 1, that is 801..1600.
                            if (this.distToTarget > this.bonusPos[0] * this.ringWidth && this.distToTarget <= (this.bonusPos[0] + 1) * this.ringWidth) {
                                this.hitType = 2;
                                break;
                            }
                            break;
                        }
                    }
                }
                else {
                    this.hitType = 0;
                }
            }
            if (this.hitType < 0) {
                final int[] ballVel = this.ballVel;
                final int n = 0;
                // Velocity must be advanced before position, because the launch velocity from
                // computeShotPath assumes this order.
                ballVel[n] += this.ballAccel[0];
                final int[] camVelocity2 = this.ballVel;
                final int n2 = 1;
                camVelocity2[n2] += this.ballAccel[1];
                final int[] camVelocity3 = this.ballVel;
                final int n3 = 2;
                camVelocity3[n3] += this.ballAccel[2];
                final int[] ballPos = this.ballPos;
                final int n4 = 0;
                ballPos[n4] += this.ballVel[0];
                final int[] camPos2 = this.ballPos;
                final int n5 = 1;
                camPos2[n5] += this.ballVel[1];
                final int[] camPos3 = this.ballPos;
                final int n6 = 2;
                camPos3[n6] += this.ballVel[2];
                // y grows downward, so this fires once the ball's centre comes within 30 units of
                // groundLevel.
                if (this.ballPos[1] + 30 > this.groundLevel) {
                    // 地面で跳ね返り、着地点を記録
                    this.ballPos[1] = this.groundLevel - 30;
                    // Only a ball that is moving down is reversed, at half speed. The z speed is
                    // halved as well.
                    if (this.ballVel[1] > 0) {
                        this.ballVel[1] = -this.ballVel[1] / 2;
                    }
                    this.ballVel[2] /= 2;
                    this.ballAccel[0] /= 2;
                    System.arraycopy(this.ballPos, 0, this.landPos, 0, 3);
                    this.landX = this.projectX(this.landPos[2], this.landPos[0]) - this.anchorX;
                    this.landY = this.projectY(this.landPos[2], this.groundLevel);
                    // bounceDir makes the next call end the shot and switch to state 9, so at most one
                    // bounce is ever integrated.
                    this.bounceDir = 1;
                }
            }
        }
    }

    private void updateShadow() {
        this.ballScreenX = this.projectX(this.ballPos[2], this.ballPos[0]);
        this.ballScreenY = this.projectY(this.ballPos[2], this.ballPos[1]);
        this.shadowScreenX = this.ballScreenX;
        this.shadowScreenY = this.projectY(this.ballPos[2], this.groundLevel);
        // Depth bucket for golfBallImgs: (z - farDepth)/8000, clamped to 0..6. The launch depth
        // 46000 gives 5, and the target plane at 2000 gives 0.
        this.scaleIndex = 0 + (this.ballPos[2] - this.farDepth) / 8000;
        if (this.scaleIndex < 0) {
            this.scaleIndex = 0;
            // Below zero the upper clamp cannot apply, so returning early is enough.
            return;
        }
        if (this.scaleIndex > 6) {
            this.scaleIndex = 6;
        }
    }

    private void drawGolfCourse(final Graphics graphics) {
        final int n = this.screenHeight - 125;
        this.updateShadow();
        this.loopIndex = 0;
        // <= lets a partial tile cover the right edge.
        while (this.loopIndex <= this.screenWidth) {
            graphics.drawImage(this.skyTile, this.loopIndex, n, 4 | 32);
            this.loopIndex += this.skyTile.getWidth();
        }
        // The background is drawn twice about anchorX: anchored right as it is, then mirrored
        // (transform 2) and anchored left, so the picture is symmetric around anchorX.
        graphics.drawImage(this.golfBackImg, this.anchorX, this.anchorY + 110, 8 | 32);
        graphics.drawRegion(this.golfBackImg, 0, 0, this.golfBackImg.getWidth(), this.golfBackImg.getHeight(), 2, this.anchorX, this.anchorY + 110, 4 | 32);
        this.loopIndex = 0;
        // Each drawOrder row holds a kind (0 aim mark, 1 bonus target, 2 ball) and its depth. The
        // loop after sortDrawOrder(2) draws by kind in the row order left at that point.
        while (this.loopIndex < 3) {
            this.drawOrder[this.loopIndex][0] = this.loopIndex;
            switch (this.loopIndex) {
                case 0: {
                    this.drawOrder[0][1] = this.farDepth;
                    break;
                }
                case 1: {
                    this.drawOrder[1][1] = this.farDepth + 10;
                    break;
                }
                case 2: {
                    this.drawOrder[2][1] = this.ballPos[2];
                    break;
                }
            }
            ++this.loopIndex;
        }
        this.sortDrawOrder(2);
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            switch (this.drawOrder[this.loopIndex][0]) {
                case 0: {
                    graphics.drawImage(this.aimImage, this.anchorX + this.targetScreenX, this.anchorY + this.targetScreenY, 3);
                    break;
                }
                case 1: {
                    this.paintTarget(graphics);
                    break;
                }
                case 2: {
                    this.paintGolfBall(graphics);
                    break;
                }
            }
            ++this.loopIndex;
        }
        this.paintGolfer(graphics);
        if (gameState >= 4 && gameState < 8) {
            this.drawWind(graphics, this.centerX - 70, this.anchorY + this.targetScreenY);
            this.paintPowerBar(graphics);
        }
        // While delay is set, the mission text for the current bonusMode replaces the countdown.
        if (this.delay != 0) {
            this.drawPanel(this.centerX - 60, this.anchorY + this.targetScreenY -20, 120, 40);
            graphics.setColor(0, 0, 0);
            if (this.bonusMode == 2) {
                if (this.bonusPos[0] == 0) {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " 10 " + GameCanvas.texts[77] + "s",this.centerX,this.anchorY + this.targetScreenY - 15,17);
                }
                else if (this.bonusPos[0] == 1) {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " 5 " + GameCanvas.texts[77] + "s",this.centerX,this.anchorY + this.targetScreenY - 15,17);
                }
                else if (this.bonusPos[0] == 2) {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " 3 " + GameCanvas.texts[77] + "s",this.centerX,this.anchorY + this.targetScreenY - 15,17);
                }
            }
            else if (this.bonusMode == 1) {
                if (this.bonusFlag == 1) {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " " + GameCanvas.texts[129],this.centerX,this.anchorY + this.targetScreenY - 15,17);
                }
                else {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " " + GameCanvas.texts[87],this.centerX,this.anchorY + this.targetScreenY - 15,17);
                }
            }
            if (this.bonusMode == 3) {
                BitmapFont.drawText(graphics,GameCanvas.texts[104] + " " + GameCanvas.texts[88],this.centerX,this.anchorY + this.targetScreenY - 15,17);
            }
            graphics.drawImage(this.keyInfoImgs[0], this.centerX, this.anchorY + this.targetScreenY + 5, 17);
        }
        else if (gameState == 4 && this.bounces < 30) {
            // Countdown digits: bounces 20..29 shows 3, 10..19 shows 2, and 0..9 shows 1.
            this.drawNumber(graphics, this.bounces / 10 + 1, this.centerX + 3, this.anchorY + this.targetScreenY - 50, 0);
        }
    }

    private void paintTarget(final Graphics graphics) {
        // Ring mode (2) and bonusMode 0 have no separate sprite.
        if (this.bonusMode == 2 || this.bonusMode < 1) {
            return;
        }
        final int projectX = this.projectX(this.bonusPos[2], this.bonusPos[0]);
        final int projectY = this.projectY(this.bonusPos[2], this.bonusPos[1]);
        if (this.bonusMode == 1) {
            if (this.bonusFlag == 1) {
                // The coin alternates between two images every 3 frames.
                graphics.drawImage(this.coinImgs[this.frame / 3 % 2], projectX, projectY, 3);
            }
            else {
                graphics.drawImage(this.hitImgs[4], projectX, projectY, 3);
            }
        }
        else if (this.bonusMode == 3) {
            graphics.drawImage(this.bonusImages[2 + (this.bonusParams)[0]], projectX, projectY - 30, 3);
            graphics.setColor(255, 255, 255);
            graphics.drawLine(projectX, projectY - 25, projectX, projectY);
            graphics.drawImage(this.bonusImages[4], projectX, projectY, 3);
        }
    }

    private void paintGolfBall(final Graphics graphics) {
        final int n = this.scaleIndex * 2;
        graphics.setColor(0, 0, 0);
        // The shadow is 2*scaleIndex wide and a third of that high, so it vanishes at depth 0.
        graphics.fillRect(this.shadowScreenX - this.scaleIndex, this.shadowScreenY + 1, n, n / 3);
        // scaleIndex is already clamped to 0..6 by updateShadow. The ball is hidden once a miss
        // (0) is recorded.
        if (this.scaleIndex >= 0 && this.hitType != 0) {
            graphics.drawImage(this.golfBallImgs[this.scaleIndex], this.ballScreenX, this.ballScreenY, 3);
        }
        if (this.animFrame == 2) {
            graphics.drawImage(this.hitImgs[1], this.ballScreenX, this.ballScreenY, 3);
        }
    }



    private void paintGolfer(final Graphics graphics) {
        // Sprite offsets indexed by animFrame + selectedPlayer*4. The 12 rows cover selectedPlayer 0..2
        // and animFrame 0..3; for example, player 1 with frame 2 uses {16, 76}.
        final int[][] offsets = { { 13, 76 }, { 23, 83 }, { 16, 78 }, { 22, 80 }, { 12, 80 }, { 22, 93 }, { 16, 76 }, { 24, 84 }, { 11, 82 }, { 25, 90 }, { 16, 81 }, { 20, 96 } };
        final int[] array2 = new int[3];
        array2[1] = (array2[0] = 0);
        array2[2] = 3;
        final int[][] array3 = { { 21, 96 }, { 26, 98 }, { 18, 122 } };
        final int row = this.animFrame + this.selectedPlayer * 4;

        if (this.selectedPlayer == 2) {
            this.playerScreenX = this.anchorX - 44;
        } else {
            this.playerScreenX = this.anchorX - 40;
        }

        this.playerScreenY = this.anchorY + 65;
        // 16|4 anchors at the top-left, so the offsets move the sprite up and left from
        // playerScreenX/Y.
        graphics.drawImage(this.golfPlayerImgs[this.animFrame],this.playerScreenX - offsets[row][0],this.playerScreenY - offsets[row][1],16 | 4);
    }

    private void paintPowerBar(final Graphics graphics) {
        final int barX = this.centerX - 75;
        final int barY = this.anchorY + 80;
        final int fillWidth = this.gauge / 100;
        final int markerX = this.powerTarget / 100;
        graphics.drawImage(this.gageImgs[0], barX - 3, barY, 16 | 4);
        if (gameState <= 5) {
            // frame % 2 bobs the arrow by one pixel on alternate frames.
            graphics.drawImage(this.gageImgs[3], barX + 91, barY - this.frame % 2, 4 | 32);
        }
        else {
            graphics.drawImage(this.gageImgs[4], barX + 42, barY - this.frame % 2, 4 | 32);
        }
        // The fill is clipped to gauge/100 pixels; for example, 5000 gives 50.
        graphics.setClip(barX, barY + 2, fillWidth, 5);
        graphics.drawImage(this.gageImgs[1], barX, barY + 2, 16 | 4);
        // Restores the full-screen clip for later drawing.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(179, 179, 255);
        // The marker sits at powerTarget/100: a 5-pixel light band with a 3-pixel dark centre.
        graphics.fillRect(this.centerX - 75 + markerX - 2, barY + 1, 5, 7);
        graphics.setColor(0, 0, 255);
        graphics.fillRect(this.centerX - 75 + markerX - 1, barY + 1, 3, 7);
    }

    /**
     * Per-tick state machine on gameState. Cases that break reach the step increment at the end;
     * cases that return leave step unchanged.
     */
    private void updateTennis() {
        switch (this.gameState) {
            case 0: {
                if (this.step == 0) {
                    ++this.step;
                    this.initTennis();
                    return;
                }
                if (this.step == 1) {
                    // Polled once per tick until it reports 100.
                    this.progress = this.loadTennisImages(this.selectedPlayer);
                    if (this.progress == 100) {
                        ++this.step;
                        this.repaint();
                        return;
                    }
                } else {
                    this.step = 0;
                    this.subState = 0;
                    this.animFrame = 0;
                    // Screen 13 is a single-rally mode: one life, and it ends in state 92 instead
                    // of the menu in state 1.
                    if (this.screenState == 13) {
                        this.lives = 1;
                        this.gameState = 2;
                        return;
                    }
                    this.setScreen(this.screenState, 106);
                }
                return;
            }
            case 1: {
                if (this.step == 0) {
                    this.newRecord = this.storeRecords();
                    if (this.newRecord > 0) {
                        this.playOnce(1);
                    }
                }
                // The reward stays visible until step 20.
                if (this.step == 20) {
                    this.newRecord = 0;
                    return;
                }
                break;
            }
            case 2: {
                // The ready screen lasts 21 ticks.
                if (this.step <= 20) break;
                this.unloadReadyImages();
                this.step = 0;
                this.subState = 1;
                this.setScreen(this.screenState, 3);
                return;
            }
            case 3: {
                // Six idle ticks before the serve; this case advances step itself instead of
                // reaching the increment at the end.
                if (this.step > 5) {
                    this.prepareRound();
                    for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                        this.reactionLevels[this.loopIndex] = 0;
                    }
                    this.aimPhase = 0;
                    this.subState = 4;
                    this.updateTennisPlayer();
                    this.setScreen(this.screenState, 4);
                    return;
                }
                ++this.step;
                return;
            }
            case 4: {
                this.moveTennisBall();
                this.updateTennisPlayer();
                this.updateTennisItems();
                if (this.bumpTimer > 0) {
                    --this.bumpTimer;
                }
                return;
            }
            case 9: {
                if (this.step < 20) {
                    if (this.step == 0) {
                        for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                            this.reactionLevels[this.loopIndex] = 6;
                        }
                        this.bonusValues[1] = -1;
                    } else if (this.step == 10) {
                        // At step 10 the rally's streak scores 10 points per hit, and thirdRecord
                        // keeps the longest streak.
                        this.score += this.hitStreak * 10;
                        if (this.thirdRecord < this.hitStreak) {
                            this.thirdRecord = this.hitStreak;
                        }
                    }
                    // Step 0 sets bonusValues[1] to -1 so that exactly one life is lost at step 3;
                    // the increment stops later ticks from repeating it. Lives never drop below 0.
                    if (this.step >= 3 && this.bonusValues[1] < 0) {
                        --this.lives;
                        ++this.bonusValues[1];
                        if (this.lives < 0) {
                            this.lives = 0;
                        }
                    }
                    ++this.step;
                    return;
                }
                for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                    this.reactionLevels[this.loopIndex] = 0;
                }
                this.step = 0;
                if (this.lives > 0 && this.screenState != 13) {
                    this.subState = 1;
                    this.setScreen(this.screenState, 3);
                    return;
                }
                this.subState = 0;
                if (this.screenState == 13) {
                    this.setScreen(this.screenState, 92);
                    // Stores this run's score under kind before the total is rebuilt.
                    // challengeScores[6] accumulates coin bonus.
                    this.challengeScores[this.kind] = this.score;
                    this.challengeScores[6] += this.bonus;
                    // Slot 5 accumulates the totals of slots 0..4
                    for (this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
                        this.challengeScores[5] += this.challengeScores[this.loopIndex];
                    }
                    this.newRecord = this.storeRecords();
                    if (this.newRecord > 0) {
                        this.playOnce(1);
                    }
                    if (this.step == 20) {
                        this.newRecord = 0;
                    }
                    if (this.step < 100) break;
                    return;
                }
                this.setScreen(this.screenState, 1);
                return;
            }
            default:
                return;
        }
        ++this.step;
    }

    private void drawTennis(Graphics graphics) {
        this.drawBackdrop(graphics);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.gameState == 2) {
            this.drawReadyEffect(graphics);
            this.drawPowerBars(graphics);
            this.drawScoreHud(graphics);
            return;
        }
        if (this.gameState == 4) {
            this.drawReaction(graphics, this.anchorX + 90, this.anchorY + 110, 4, this.reactionLevels[0]);
            this.drawReaction(graphics, this.anchorX - 97, this.anchorY + 100, 1, this.reactionLevels[1]);
            this.drawReaction(graphics, this.anchorX + 100, this.anchorY + 90, 3, this.reactionLevels[2]);
            if (this.hitStreak > 0) {
                this.drawDigits(graphics, this.hitStreak, this.centerX - 5, this.anchorY - 20);
                graphics.drawImage(this.scoreImages[10], this.centerX + 5, this.anchorY - 20, 6);
            }
            if (this.bonusTaken == 1) {
                if (this.bonusValues[0] > 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.anchorY + 12 - 20, 17);
                    graphics.drawImage(this.iconImages[7], this.centerX - 60, this.anchorY + 15 - 20, 20);
                    graphics.drawImage(this.iconImages[1], this.centerX - 18, this.anchorY + 15 - 20, 20);
                    this.drawNumber(graphics, this.bonusValues[0], this.centerX + 60, this.anchorY + 16 - 20, 0);
                    if (this.comboCount > 0) {
                        graphics.drawImage(this.barImage, this.centerX, this.anchorY + 27 - 20, 17);
                        graphics.drawImage(this.iconImages[0], this.centerX - 60, this.anchorY + 30 - 20, 20);
                        this.drawNumber(graphics, 100 * this.comboCount, this.centerX + 60, this.anchorY + 31 - 20, 0);
                    }
                }
                if (this.bonusValues[1] > 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.anchorY + 12 - 20, 17);
                    graphics.drawImage(this.iconImages[7], this.centerX - 45, this.anchorY + 15 - 20, 20);
                    graphics.drawImage(this.iconImages[5], this.centerX - 3, this.anchorY + 15 - 20, 20);
                }
                if (this.bonusValues[2] > -1) {
                    graphics.drawImage(this.barImage, this.centerX, this.anchorY + 12 - 20, 17);
                    graphics.drawImage(this.iconImages[7], this.centerX - 45, this.anchorY + 15 - 20, 20);
                    graphics.drawImage(this.iconImages[3 + this.bonusValues[2]], this.centerX - 3, this.anchorY + 15 - 20, 20);
                }
                if (this.bonusFlag == 1) {
                    this.drawCoinShower(graphics);
                }
            }
        } else if (this.gameState == 9) {
            this.drawReaction(graphics, this.anchorX + 90, this.anchorY + 110, 4, this.reactionLevels[0]);
            this.drawReaction(graphics, this.anchorX - 97, this.anchorY + 100, 1, this.reactionLevels[1]);
            this.drawReaction(graphics, this.anchorX + 100, this.anchorY + 90, 3, this.reactionLevels[2]);
            this.drawPowerBars(graphics);
            graphics.drawImage(this.scoreImages[11], this.centerX, this.anchorY - 20, 3);
            graphics.drawImage(this.barImage, this.centerX, this.anchorY + 12 - 20, 17);
            graphics.drawImage(this.iconImages[15], this.centerX - 60, this.anchorY + 15 - 20, 20);
            this.drawNumber(graphics, this.hitStreak, this.centerX + 60, this.anchorY + 16 - 20, 0);
            this.drawScoreHud(graphics);
        } else if (this.gameState == 1) {
            this.drawGameResult(graphics);
        }
    }

    /**
     * With delay 0 no item is active and one is spawned. Otherwise the active item is checked for
     * pickup or expiry, or its banner is timed out.
     */
    private void updateTennisItems() {
        if (this.delay != 0) {
            if (this.bonusTaken == 0) {
                switch (this.bonusMode) {
                    case 1: {
                        // Exact equality works because type 1 items sit at bonusPos[2] =
                        // farDepth, and moveTennisBall clamps ballPos[2] to farDepth on each bounce.
                        // The test can therefore pass only on ticks where the ball is on that
                        // plane.
                        if (this.ballPos[2] == this.bonusPos[2]) {
                            if (Math.abs(this.ballPos[0] - this.bonusPos[0]) < this.bonusParams[0]) {
                                this.bonusTaken = 1;
                                // comboCount starts at -1, so the first consecutive catch scores
                                // 100 * 0 plus the flat 100 from bonusValues[0]. The third scores
                                // 100 * 2 + 100 = 300. Past 100 the combo wraps to 0.
                                ++this.comboCount;
                                if (this.comboCount > 100) {
                                    this.comboCount = 0;
                                }
                                this.score += 100 * this.comboCount;
                                if (this.bestCombo < this.comboCount) {
                                    this.bestCombo = this.comboCount;
                                }
                                this.bonusValues[0] = 100;
                                this.bonusValues[1] = 0;
                                this.bonusValues[2] = -1;
                                if (this.bonusFlag != 1) break;
                                this.bonus += 3;
                                break;
                            }
                            // Each tick on the wall plane away from the target uses up one of the
                            // 5 chances in bonusParams[1]. At zero the combo drops back to -1, and
                            // the next update spawns a new item.
                            --this.bonusParams[1];
                            if (this.bonusParams[1] == 0) {
                                this.comboCount = -1;
                                this.delay = 0;
                            }
                            break;
                        }
                        break;
                    }
                    case 2: 
                    case 3: 
                    case 4: {
                        // Types 2 to 4 are collected by the player, not the ball. The window is
                        // 100 + 400 = 500 lateral units, the same width as the 500 used for type
                        // 1.
                        if (Math.abs(this.playerPos[0] - this.bonusPos[0]) < this.bonusParams[0] + 400) {
                            this.bonusTaken = 1;
                            if (this.bonusMode == 2) {
                                this.energy += 200;
                                if (this.energy > 1000) {
                                    this.energy = 1000;
                                }
                                break;
                            }
                            if (this.bonusMode == 3) {
                                this.bonusValues[2] = Math.abs(this.random.nextInt()) % 2;
                                break;
                            }
                            if (this.bonusMode != 4) break;
                            this.energy += 500;
                            if (this.energy <= 1000) break;
                            this.energy = 1000;
                            break;
                        }
                        // Uncollected items of types 2 to 4 expire after bonusParams[1] = 100
                        // ticks. drawTennisItem starts blinking them below 30.
                        --this.bonusParams[1];
                        if (this.bonusParams[1] != 0) break;
                        this.delay = 0;
                    }
                }
                // bonusTaken = 1 marks a pickup. step is reused as the banner timer, and the
                // branch below clears the banner after 11 more updates. Case 4 of updateTennis
                // does not advance step, so only this code drives it during play.
                if (this.bonusTaken == 1) {
                    for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                        this.reactionLevels[this.loopIndex] = Math.abs(this.random.nextInt()) % 2 + 4;
                    }
                    this.score += this.bonusValues[0];
                    if (this.bonusValues[2] >= 0) {
                        this.bumpAxis = this.bonusValues[2];
                        this.bumpAmount = 3;
                        // bumpTimer must be set before updateTennisStats so that the faster moveSpeed
                        // (100 + controlStat*5) is chosen. bumpTimer counts down in updateTennis, but
                        // moveSpeed keeps the boosted value until updateTennisStats runs again.
                        this.bumpTimer = 100;
                        this.updateTennisStats();
                    }
                    this.step = 0;
                }
            } else {
                ++this.step;
                if (this.step > 10) {
                    for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                        this.reactionLevels[this.loopIndex] = 0;
                    }
                    this.bonusValues[0] = 0;
                    this.bonusValues[1] = 0;
                    this.bonusValues[2] = -1;
                    this.delay = 0;
                }
            }
        } else {
            // With no streak yet, the item is always type 1, the wall target. Otherwise, low
            // energy (under 100) gives type 2 on half the rolls, which adds 200 energy. Above
            // that, 30% of rolls give type 1 and the rest are spread over types 1 to 4.
            int roll = Math.abs(this.random.nextInt()) % 100;
            if (this.hitStreak == 0) {
                this.bonusMode = 1;
            } else {
                if (roll > 95) {
                    this.bonusMode = 4;
                }
                if (this.energy < 100) {
                    if (roll < 50) {
                        this.bonusMode = 2;
                    } else {
                        this.bonusMode = Math.abs(this.random.nextInt()) % 3 + 2;
                    }
                } else if (roll < 30) {
                    this.bonusMode = 1;
                } else {
                    this.bonusMode = Math.abs(this.random.nextInt()) % 4 + 1;
                }
            }
            // Screen 13 allows only types 1 and 2.
            if (this.screenState == 13 && this.bonusMode > 2) {
                this.bonusMode = 2;
            }
            this.bonusFlag = 0;
            switch (this.bonusMode) {
                case 1: {
                    // Picks one of three lanes 1000 apart; for example, a remainder of 2 gives x =
                    // 1000. The target floats 1200 above the ground on the wall plane.
                    this.bonusPos[0] = (Math.abs(this.random.nextInt()) % 3 - 1) * 1000;
                    this.bonusPos[1] = this.groundLevel - 1200;
                    this.bonusPos[2] = this.farDepth;
                    this.bonusParams[0] = 500;
                    this.bonusParams[1] = 5;
                    this.bonusFlag = Math.abs(this.random.nextInt()) % 1000;
                    // At difficulty 0, rolls above 900 (about one in ten) make the target a coin,
                    // which adds 3 to bonus when caught. Each difficulty point widens the range by
                    // 10. Any value other than 1 means a plain target.
                    if (this.bonusFlag > 900 - this.difficulty * 10) {
                        this.bonusFlag = 1;
                    }
                    break;
                }
                case 2: 
                case 3: 
                case 4: {
                    // Items spawn away from the player. x is 2000 when the player is left of
                    // -1000. Otherwise x is -2000, unless the player stands still (direction 0) at
                    // 1000 or more.
                    this.bonusPos[0] = this.playerPos[0] < -1000 ? 2000 : (this.playerPos[0] < 1000 || this.direction != 0 ? -2000 : 2000);
                    this.bonusPos[1] = this.groundLevel;
                    this.bonusPos[2] = this.playerPos[2];
                    this.bonusParams[0] = 100;
                    this.bonusParams[1] = 100;
                }
            }
            this.bonusTaken = 0;
            this.delay = 1;
        }
    }

    private void handleTennisKey(int keyCode) {
        if (this.gameState == 1) {
            if (this.step > 1) {
                // Soft keys are ignored until step passes 1, after the reward has been computed at
                // step 0.
                switch (keyCode) {
                    case -7: {
                        this.unloadTennisImages();
                        this.menuSelection = 0;
                        this.stopCurrentTrack();
                        this.setScreen(3, this.gameState);
                        this.nextState = 4;
                        break;
                    }
                    case -6: {
                        this.initTennis();
                        this.stopCurrentTrack();
                        this.setScreen(this.screenState, 2);
                    }
                }
            }
        } else if (this.subState == 5 && (keyCode == -5 || keyCode == 53)) {
            this.aimPhase = 0;
            this.direction = -this.direction;
        }
    }

    private void initTennis() {
        // World units: x is lateral, y points down to the ground at groundLevel 3000, and z is
        // depth, with the wall plane at farDepth 100000 and the player at 150000.
        this.maxDistance = 200000;
        this.farDepth = 100000;
        this.nearDepth = this.farDepth + 50000;
        this.groundLevel = 3000;
        this.anchorX = this.centerX;
        // Screens under 240 px tall place the court baseline 130 px up; taller ones place it 150
        // px up.
        if (this.screenHeight < 240) {
            this.anchorY = this.screenHeight - 130;
        } else {
            this.anchorY = this.screenHeight - 150;
        }
        this.scaleX = 100;
        this.scaleY = 100;
        this.scaleZ = 100;
        this.progress = 0;
        this.launchPos[0] = 0;
        this.launchPos[1] = this.groundLevel - 500;
        this.launchPos[2] = this.farDepth + 50000;
        for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
            this.ballPos[this.loopIndex] = this.launchPos[this.loopIndex];
        }
        this.ballScreenX = this.projectX(this.ballPos[2], this.ballPos[0]);
        this.ballScreenY = this.projectY(this.ballPos[2], this.ballPos[1]);
        this.shadowScreenX = this.ballScreenX;
        this.shadowScreenY = this.projectY(this.ballPos[2], this.groundLevel);
        this.playerPos[0] = 0;
        this.playerPos[1] = this.groundLevel;
        this.playerPos[2] = this.farDepth + 50000;
        this.playerScreenX = this.projectX(this.playerPos[2], this.playerPos[0]);
        this.playerScreenX = this.projectX(this.playerPos[2], this.playerPos[1]);
        this.direction = -1;
        this.aimPhase = 0;
        this.animFrame = 0;
        this.subState = 1;
        this.lives = 5;
        this.energy = 1000;
        this.updateTennisStats();
        for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
            this.wallPos[this.loopIndex][2] = 0;
        }
        this.hitType = 0;
        this.comboCount = -1;
        this.bestCombo = 0;
        this.thirdRecord = 0;
        this.score = 0;
        this.bumpAxis = -1;
        this.bumpAmount = 0;
        this.bumpTimer = 0;
        this.delay = 0;
        this.bonusMode = 0;
        this.bonusTaken = 0;
        this.bonus = 0;
        this.bonusFlag = 0;
    }

    private void prepareRound() {
        this.energy = 1000;
        this.ballPos[0] = this.playerPos[0] + 500;
        this.ballPos[1] = this.groundLevel - 500;
        this.ballPos[2] = this.playerPos[2];
        this.shotSpeed = 2000;
        this.launchShot(Math.abs(this.random.nextInt()) % 200, this.shotSpeed);
        this.flightTicks = 0;
        this.hitType = 0;
        this.comboCount = -1;
        this.hitStreak = -1;
        this.delay = 0;
        this.bonusMode = 0;
        this.bumpAxis = -1;
        this.bumpAmount = this.bumpTimer = 0;
        this.bonusValues[0] = this.bonusValues[1] = 0;
        this.bonusValues[2] = -1;
        this.delay = 0;
        this.bonusFlag = 0;
    }

    /**
     * selectedPlayer must be 0..2. moveSpeed and shotRatio rise with controlStat; baseRange and maxSteps
     * rise with powerStat, so powerStat 2 gives baseRange 1700.
     */
    private void updateTennisStats() {
        // Per player: reach, hit offset and energy drain per step
        int[][] levels = {{850, 650, 2}, {850, 700, 2}, {900, 750, 3}};
        this.aimPhase = 0;
        this.animFrame = 0;
        this.moveSpeed[0] = 100 + this.controlStat * 2;
        if (this.bumpTimer > 0) {
            this.moveSpeed[0] = 100 + this.controlStat * 5;
        }
        this.baseSpeed[0] = this.powerStat;
        this.maxSteps = this.powerStat * 10;
        this.baseRange = 1500 + this.powerStat * 100;
        this.shotRatio = (30 + this.controlStat) / 2;
        this.tuning[0] = levels[this.selectedPlayer][0];
        this.tuning[1] = levels[this.selectedPlayer][1];
        this.tuning[2] = levels[this.selectedPlayer][2];
    }

    private void moveTennisBall() {
        // Velocity is updated before position, so acceleration takes effect in the same tick.
        this.ballVel[0] += this.ballAccel[0];
        this.ballVel[1] += this.ballAccel[1];
        this.ballVel[2] += this.ballAccel[2];
        this.ballPos[2] += this.ballVel[2];
        this.ballPos[0] += this.ballVel[0];
        this.ballPos[1] += this.ballVel[1];
        // The side walls at ±2500 reflect x velocity. bounced = 2 requests the side-wall effect.
        if (Math.abs(this.ballPos[0]) > 2500) {
            if (this.ballPos[0] > 0) {
                this.ballPos[0] = 2500;
            } else {
                this.ballPos[0] = -2500;
            }
            this.ballVel[0] = -this.ballVel[0];
            this.bounced = 2;
        }
        // The velocity check stops a ball that was already reflected from being flipped again
        // while still near the plane.
        if (this.ballVel[2] < 0 && this.ballPos[2] < this.farDepth) {
            this.ballPos[2] = this.farDepth;
            this.ballVel[2] = -this.ballVel[2];
            this.bounced = 1;
        }
        // y grows downward, so distance is positive above ground. Touching the ground reflects vy,
        // and fired = 1 requests the ground effect.
        this.animFrame2 = this.groundLevel - this.ballPos[1];
        if (this.animFrame2 < 0) {
            this.ballPos[1] = this.groundLevel;
            this.ballVel[1] = -this.ballVel[1];
            this.fired = 1;
        }
        // A ball more than 10000 beyond nearDepth (160000 with initTennis values), i.e. behind
        // the player, ends the rally in state 9.
        if (this.ballPos[2] > this.nearDepth + 10000) {
            this.step = 0;
            this.setScreen(this.screenState, 9);
        }
    }

    /**
     * subState 1 idles, 4 swings, 5 runs; 2 does nothing.
     */
    private void updateTennisPlayer() {
        switch (this.subState) {
            case 1: {
                this.direction = 0;
                this.animFrame = 0;
                this.aimPhase = 0;
                break;
            }
            case 5: {
                // The player turns around beyond ±2300, inside the ball's walls at ±2500.
                if (this.direction < 0 && this.playerPos[0] < -2300) {
                    this.direction = 1;
                } else if (this.direction > 0 && this.playerPos[0] > 2300) {
                    this.direction = -1;
                }
                // Drains 2 or 3 energy per tick; from 1000 at 2 per tick it empties after 500
                // ticks. At 0 or below, movement runs at half speed. The value may go negative.
                this.energy -= this.tuning[2];
                if (this.energy <= 0) {
                    this.playerPos[0] += this.direction * this.moveSpeed[0] / 2;
                } else {
                    this.playerPos[0] += this.direction * this.moveSpeed[0];
                }
                if (this.direction > 0) {
                    this.animFrame = 1 + this.frame % 4;
                } else {
                    this.animFrame = 5 + this.frame % 4;
                }
                this.playerScreenX = this.projectX(this.playerPos[2], this.playerPos[0]);
                // Pans the court to keep the player at least 30 px from a screen edge. This
                // happens only when the court, 130 px either side of anchorX, is wider than the
                // screen, and the anchor stays within screenWidth-130 to 130.
                if (this.anchorX - 130 < 0 && this.playerScreenX < 30) {
                    this.anchorX += 30 - this.playerScreenX;
                    if (this.anchorX > 130) {
                        this.anchorX = 130;
                    }
                } else if (this.anchorX + 130 > this.screenWidth && this.playerScreenX > this.screenWidth - 30) {
                    this.anchorX += this.screenWidth - 30 - this.playerScreenX;
                    if (this.anchorX < this.screenWidth - 130) {
                        this.anchorX = this.screenWidth - 130;
                    }
                }
                if (this.ballVel[2] > 0) {
                    // The catch test runs only while the ball travels back toward the player
                    // (positive depth velocity). The ball must reach the player's depth within one
                    // shotSpeed step and be within tuning[0] laterally after its next x move.
                    this.animFrame2 = Math.abs(this.ballPos[2] + this.shotSpeed - this.playerPos[2]);
                    if (this.animFrame2 < this.shotSpeed) {
                        this.animFrame2 = Math.abs(this.ballPos[0] + this.ballVel[0] - this.playerPos[0]);
                        if (this.animFrame2 < this.tuning[0]) {
                            this.aimPhase = 0;
                            this.subState = 4;
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                break;
            }
            // Swing sequence lasting six ticks. Tick 1 faces the ball, ticks 2 to 4 show frames 9
            // to 11 or 12 to 14, tick 5 holds the last frame, and tick 6 returns to running
            // (subState 5).
            case 4: {
                if (this.aimPhase == 0) {
                    if (this.ballPos[0] < this.playerPos[0]) {
                        this.direction = -1;
                    } else {
                        this.direction = 1;
                    }
                    this.animFrame = 0;
                    ++this.aimPhase;
                    break;
                }
                if (this.aimPhase <= 3) {
                    if (this.direction > 0) {
                        this.animFrame = 8 + this.aimPhase;
                    } else {
                        this.animFrame = 11 + this.aimPhase;
                    }
                    ++this.aimPhase;
                    // The hit is resolved once per swing, on the tick aimPhase becomes 2.
                    // Subtracting tuning[1] turns closeness into side speed. With tuning[1] = 650,
                    // a ball 800 left of the player leaves with -150, while one only 300 left
                    // gives -350, so fireShot(350) sends it the other way.
                    if (this.aimPhase == 2) {
                        this.animFrame2 = Math.abs(this.ballPos[0] - this.playerPos[0]);
                        if (this.animFrame2 < this.tuning[0]) {
                            this.animFrame2 -= this.tuning[1];
                            if (this.ballPos[0] < this.playerPos[0]) {
                                this.fireShot(- this.animFrame2);
                            } else {
                                this.fireShot(this.animFrame2);
                            }
                            // The increment comes after fireShot, so the return speed uses the
                            // streak from before this hit. prepareRound sets hitStreak to -1, so
                            // the first return travels at 1500 + powerStat*100 - 50.
                            ++this.hitStreak;
                            this.fired = 2;
                            this.stopCurrentTrack();
                            this.playOnce(2);
                        }
                    }
                    break;
                }
                if (this.aimPhase < 5) {
                    if (this.direction > 0) {
                        this.animFrame = 11;
                    } else {
                        this.animFrame = 14;
                    }
                    ++this.aimPhase;
                    break;
                }
                this.aimPhase = 0;
                this.animFrame = 0;
                this.subState = 5;
            }
        }
    }

    /**
     * Resets the ball to the launch height and depth, keeping its x. Side speed is sideSpeed
     * scaled by shotRatio percent; for example, 150 at 15 gives 22.
     */
    private void launchShot(int sideSpeed, int depthSpeed) {
        this.ballPos[1] = this.launchPos[1];
        this.ballPos[2] = this.launchPos[2];
        this.ballAccel[0] = 0;
        this.ballAccel[1] = 3;
        this.ballAccel[2] = 0;
        this.ballTarget[0] = 0;
        this.ballTarget[1] = 0;
        this.ballTarget[2] = 0;
        this.ballVel[0] = sideSpeed * this.shotRatio / 100;
        this.ballVel[2] = -depthSpeed;
        // Ticks for a round trip to the wall plane at farDepth and back, because moveTennisBall
        // reflects the depth velocity there. For example, from 150000 at speed 2000: (150000 -
        // 100000) * 2 / 2000 = 50. depthSpeed must not be zero.
        this.flightTicks = (this.ballPos[2] - this.farDepth) * 2 / depthSpeed;
        // Initial vertical speed. y grows downward and gravity is ballAccel[1] = 3, so a negative
        // value is upward. With 50 flight ticks: -3*50/2 + 3*(50/8 - 2) = -75 + 3*4 = -63, since
        // integer division truncates 50/8 to 6.
        this.ballVel[1] = -this.ballAccel[1] * this.flightTicks / 2 + this.ballAccel[1] * (this.flightTicks / 8 - 2);
    }

    /**
     * The return speed grows by 50 for each streak hit above baseRange.
     */
    private void fireShot(int sideSpeed) {
        this.shotSpeed = this.baseRange;
        this.shotSpeed += this.hitStreak * 50;
        this.launchShot(sideSpeed, this.shotSpeed);
    }

    private void drawBackdrop(Graphics g) {
        int i = 0;
        int y = this.screenHeight - 161;
        // Camera and sprite index are refreshed at paint time, before anything is drawn.
        this.updateTennisCamera();
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        while (i <= this.screenWidth) {
            g.drawImage(this.skyTile, i, y, 4 | 32);
            i += this.skyTile.getWidth();
        }
        // The background is drawn twice, the second copy mirrored, on either side of anchorX.
        g.drawImage(this.tennisBackImg, this.anchorX, this.screenHeight, 8 | 32);
        g.drawRegion(this.tennisBackImg, 0, 0, this.tennisBackImg.getWidth(), this.tennisBackImg.getHeight(), Sprite.TRANS_MIRROR, this.anchorX, this.screenHeight, 4 | 32);
        if (this.delay == 1 && this.bonusMode == 1) {
            this.drawTennisTarget(g);
        }
        // Draw the two objects ordered by depth
        for (i = 0; i < 2; ++i) {
            this.drawOrder[i][0] = i;
        }
        this.drawOrder[0][1] = this.ballPos[2];
        this.drawOrder[1][1] = this.playerPos[2];
        this.sortDrawOrder(2);
        for (i = 0; i < 2; ++i) {

            switch (this.drawOrder[i][0]) {
                case 0: {
                    if (this.gameState != 4) {
                        break;
                    }
                    this.drawTennisBall(g);
                    break;
                }
                case 1: {
                    if (this.delay == 1 && this.bonusMode >= 2) {
                        this.drawTennisItem(g);
                    }
                    this.drawTennisPlayer(g);
                    break;
                }
            }
        }
    }

    private void drawTennisTarget(Graphics g) {
        // On its last chance the target is hidden every third frame. It disappears once picked up.
        if (this.bonusParams[1] < 2) {
            if (this.frame % 3 == 0) {
                return;
            }
        }
        if (this.bonusTaken == 1) {
            return;
        }
        int screenX = this.projectX(this.bonusPos[2], this.bonusPos[0]);
        int screenY = this.projectY(this.bonusPos[2], this.bonusPos[1]);
        if (this.bonusFlag == 1) {
            g.drawImage(this.coinImgs[this.frame % 2], screenX, screenY, 3);
            return;
        }
        g.drawImage(this.tennisTargetImgs[0], screenX, screenY, 3);
    }

    private void drawTennisItem(Graphics g) {
        if (this.bonusParams[1] < 30 && this.frame % 2 == 0) return;
        if (this.bonusTaken == 1) return;

        int screenX = this.projectX(this.bonusPos[2], this.bonusPos[0]);
        int screenY = this.projectY(this.bonusPos[2], this.bonusPos[1]);

        // Side indicators
        if (screenX < 0) {
            g.drawImage(this.arrowImgs[1], 10, screenY - 10, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        if (screenX > this.screenWidth) {
            g.drawImage(this.arrowImgs[0], this.screenWidth - 10, screenY - 10, Graphics.HCENTER | Graphics.TOP);
            return;
        }

        // Blink: skip every fifth frame
        if (this.frame % 5 != 0) {
            // Types 2 to 4 map to tennisTargetImgs 1 to 3.
            g.drawImage(this.tennisTargetImgs[this.bonusMode - 1], screenX, screenY, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    private void updateTennisCamera() {
        this.ballScreenX = this.projectX(this.ballPos[2], this.ballPos[0]);
        this.ballScreenY = this.projectY(this.ballPos[2], this.ballPos[1]);

        // Camera follow X logic (pan camera if object near screen edges)
        if (this.anchorX - 130 < 0 && this.ballScreenX < 30) {
            this.anchorX += 30 - this.ballScreenX;
            if (this.anchorX > 130) {
                this.anchorX = 130;
            }
            this.ballScreenX = this.projectX(this.ballPos[2], this.ballPos[0]);
        } else if (this.anchorX + 130 > this.screenWidth && this.ballScreenX > this.screenWidth - 30) {
            this.anchorX += this.screenWidth - 30 - this.ballScreenX;
            if (this.anchorX < this.screenWidth - 130) {
                this.anchorX = this.screenWidth - 130;
            }
            this.ballScreenX = this.projectX(this.ballPos[2], this.ballPos[0]);
        }

        // Ground position below the object
        this.shadowScreenX = this.ballScreenX;
        this.shadowScreenY = this.projectY(this.ballPos[2], this.groundLevel);

        // Depth-based sprite size index
        this.scaleIndex = 2 + (this.ballPos[2] - this.farDepth) / 30000;
        if (this.scaleIndex < 0) {
            this.scaleIndex = 0;
            return;
        }
        if (this.scaleIndex > 3) {
            this.scaleIndex = 3;
        }
    }

    private void drawTennisBall(Graphics g) {
        // Bounce effect
        if (this.bounced > 0) {
            if (this.bounced == 1) {
                g.drawImage(this.wallEffect[2], this.ballScreenX, this.ballScreenY, 3);
            } else if (this.ballPos[0] < 0) {
                g.drawImage(this.wallEffect[1], this.ballScreenX - 2, this.ballScreenY, 3);
            } else {
                g.drawImage(this.wallEffect[1], this.ballScreenX + 2, this.ballScreenY, 3);
            }
            this.bounced = 0;
        }

        this.drawMarker(this.shadowScreenX, this.shadowScreenY, this.scaleIndex);

        // Ground bounce or hit effect
        if (this.fired > 0) {
            if (this.fired == 1) {
                g.drawImage(this.wallEffect[3], this.ballScreenX, this.ballScreenY + 2, 3);
            } else {
                g.drawImage(this.wallEffect[0], this.ballScreenX, this.ballScreenY + 2, 3);
            }
            this.fired = 0;
        }

        // Sprite sized by depth
        g.drawImage(this.ballFrames[this.scaleIndex], this.ballScreenX, this.ballScreenY, 3);
    }

    private void drawTennisPlayer(Graphics g)
    {
        // Per-frame draw offsets {x, y}; 15 frames per player
        int x[][] = {
            {
                22, 37
            }, {
                16, 37
            }, {
                12, 37
            }, {
                14, 36
            }, {
                12, 37
            }, {
                17, 35
            }, {
                25, 37
            }, {
                17, 37
            }, {
                13, 37
            }, {
                8, 41
            }, {
                8, 41
            }, {
                21, 41
            }, {
                18, 41
            }, {
                27, 41
            }, {
                13, 54
            }, {
                21, 38
            }, {
                12, 41
            }, {
                10, 39
            }, {
                13, 37
            }, {
                8, 39
            }, {
                17, 37
            }, {
                18, 39
            }, {
                16, 41
            }, {
                20, 39
            }, {
                11, 42
            }, {
                10, 42
            }, {
                25, 44
            }, {
                17, 43
            }, {
                24, 42
            }, {
                10, 53
            }, {
                22, 37
            }, {
                15, 40
            }, {
                10, 37
            }, {
                13, 37
            }, {
                10, 37
            }, {
                19, 36
            }, {
                26, 37
            }, {
                18, 39
            }, {
                28, 37
            }, {
                9, 42
            }, {
                9, 42
            }, {
                23, 43
            }, {
                18, 42
            }, {
                25, 42
            }, {
                14, 59
            }
        };
        // The offset table holds 15 rows per player across 45 rows, so selectedPlayer must be 0 to 2
        // and animFrame 0 to 14. For example, selectedPlayer 1 with animFrame 4 selects row 19, which
        // is {8, 39}.
        int row = animFrame + selectedPlayer * 15;
        // Both axes are projected with playerPos[2] as the first argument. The result is kept in
        // playerScreenX/playerScreenY, not just in locals, and the energy bar below is positioned
        // from it.
        playerScreenX = projectX(playerPos[2], playerPos[0]);
        playerScreenY = projectY(playerPos[2], playerPos[1]);
        // The offset is the anchor point inside the frame, so the sprite's top-left corner is
        // placed at the projected point minus the offset. Row 19 puts it at (x - 8, y - 39). Only
        // animFrame selects the image, so playerFrames needs at least 15 entries.
        g.drawImage(playerFrames[animFrame], playerScreenX - x[row][0], playerScreenY - x[row][1], g.TOP|g.LEFT);
        g.setColor(255, 255, 255);
        // drawRect covers width + 1 pixels, so this outline spans x - 26 to x + 26 and leaves a
        // 51-pixel interior. The fill starts one pixel inside that border.
        g.drawRect(playerScreenX - 26, playerScreenY + 5, 52, 3);
        if (energy > 0)
        {
            // The fill is blue while bumpTimer is running and red otherwise.
            if (bumpTimer > 0)
            {
                g.setColor(0, 0, 255);
            } else
            {
                g.setColor(255, 0, 0);
            }
            // The bar width is energy / 20 pixels, so energy 1000 fills 50 pixels. Any energy from
            // 1 to 19 passes the check above but still draws a zero-width bar.
            g.fillRect(playerScreenX - 25, playerScreenY + 6, energy / 20, 2);
        }
        // These two images are placed from anchorX/anchorY, not from the projected player point,
        // so they do not follow the player sprite.
        g.drawImage(npcImages[0], anchorX - 135, anchorY + 85, g.TOP|g.LEFT);
        g.drawImage(npcImages[1], anchorX + 90, anchorY + 85, g.TOP|g.LEFT);
    }

    /**
     * Loads the menu images with no loaded flag, so every call reloads them all. An exception
     * stops the method at the failing image and leaves the images loaded before it in place.
     */
    private void loadMenuImages()
    {
        try
        {
            miniTitleImg = Image.createImage("/minititle.png");
            skyTile = Image.createImage("/sky.png");
            // Loops here and in the other loaders use the field loopIndex as their counter, so no
            // two loaders may run at the same time.
            for (loopIndex = 0; loopIndex < 6; loopIndex++)
            {
                // Only keyinfo5 comes from the localized folder; the other keyinfo images are read
                // from the root.
                if (loopIndex != 5)
                {
                    keyInfoImgs[loopIndex] = Image.createImage((new StringBuffer("/keyinfo")).append(loopIndex).append(".png").toString());
                } else
                {
                    // String.valueOf turns a null languageDir into "null", which gives the path
                    // "null/keyinfo5.png".
                    keyInfoImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/keyinfo").append(loopIndex).append(".png").toString());
                }
            }

            for (loopIndex = 0; loopIndex < 20; loopIndex++)
            {
                iconImages[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/infotxt").append(loopIndex).append(".png").toString());
            }

            for (loopIndex = 0; loopIndex < 8; loopIndex++)
            {
                menuImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/menu").append(loopIndex).append(".png").toString());
            }

            // These entries share the same Image objects as menuImgs rather than copies. They must
            // be assigned after the menu loop has filled menuImgs.
            menuIcons[0] = menuImgs[6];
            menuIcons[1] = menuImgs[3];
            menuIcons[2] = menuImgs[2];
            menuIcons[3] = menuImgs[7];
            digitStrip = Image.createImage("/num0.png");
            baseMiterImg = Image.createImage("/basemiter.png");
            speedIconImg = Image.createImage("/basespeed.png");
            totalImg = Image.createImage("/total.png");
            System.gc();
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * logoLoaded becomes 1 only after all three images are created. If one fails, the flag stays 0
     * and the next call tries all three again.
     */
    private void loadLogoImages()
    {
        try
        {
            if (logoLoaded == 0)
            {
                logoImg = Image.createImage("/logo.png");
                splashImg = Image.createImage("/com2us.png");
                logoTtImg = Image.createImage("/logo_tt.png");
                logoLoaded = 1;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Clearing the references and then calling gc lets the logo bitmaps be reclaimed. The flag is
     * reset so that loadLogoImages loads them again.
     */
    private void unloadLogoImages()
    {
        try
        {
            if (logoLoaded == 1)
            {
                logoImg = null;
                splashImg = null;
                logoTtImg = null;
                System.gc();
                logoLoaded = 0;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Loads the eleven title frames, /title0.png to /title10.png, plus the localized press-any-key
     * image. These are skipped while titleLoaded is 1.
     */
    private void loadTitleImages()
    {
        try
        {
            if (titleLoaded == 0)
            {
                for (int i = 0; i < 11; i++)
                {
                    decorImages[i] = Image.createImage((new StringBuffer("/title")).append(i).append(".png").toString());
                }

                pressAnyKeyImg = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/pressanykey.png").toString());
                titleLoaded = 1;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    private void unloadTitleImages()
    {
        try
        {
            if (titleLoaded == 1)
            {
                for (int i = 0; i < 11; i++)
                {
                    decorImages[i] = null;
                }

                pressAnyKeyImg = null;
                titleLoaded = 0;
                System.gc();
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Incremental loader that does at most one step per call and returns loadProgress for a
     * progress bar. Each call adds 5, and only the values 10, 30 and 60 load anything, so
     * loadProgress has to start at a multiple of 5 below 100 (for example 0) for those steps to be
     * reached. Starting from 0, it takes 20 calls to finish, and images load on calls 3, 7 and 13.
     */
    private int loadInfoStep()
    {
        try
        {
            // When this screen is already loaded, 100 is reported at once so a caller waiting on
            // progress can move on.
            if (aboutLoaded != 0)
            {
                loadProgress = 100;
            } else
            if (loadProgress < 100)
            {
                switch (loadProgress)
                {
                case 10:
                    aboutImg = Image.createImage("/about.png");
                    introBackImg = Image.createImage("/introback.png");
                    menuBackImg = Image.createImage("/menuback.png");
                    break;

                case 30:
                    for (loopIndex = 0; loopIndex < 3; loopIndex++)
                    {
                        manImgs[loopIndex] = Image.createImage((new StringBuffer("/man")).append(loopIndex).append(".png").toString());
                    }

                    break;

                case 60:
                    for (loopIndex = 0; loopIndex < 6; loopIndex++)
                    {
                        particonImgs[loopIndex] = Image.createImage((new StringBuffer("/particon")).append(loopIndex).append(".png").toString());
                    }

                    break;
                }
                // A failing createImage throws before this line and the empty catch swallows it.
                // That step is then repeated on the next call, so progress stays at that value for
                // as long as the image keeps failing.
                loadProgress += 5;
                if (loadProgress >= 100)
                {
                    aboutLoaded = 1;
                    loadProgress = 100;
                }
            }
        }
        catch (Exception e) { }
        return loadProgress;
    }

    /**
     * Clears the info-screen images and resets aboutLoaded. loadProgress is returned unchanged.
     */
    private int unloadInfoImages()
    {
        try
        {
            if (aboutLoaded == 1)
            {
                aboutImg = null;
                menuBackImg = null;
                for (int i = 0; i < 3; i++)
                {
                    manImgs[i] = null;
                }

                for (int i = 0; i < 6; i++)
                {
                    particonImgs[i] = null;
                }

                System.gc();
                aboutLoaded = 0;
            }
        }
        catch (Exception e) { }
        return loadProgress;
    }

    /**
     * Loads the images for the record screen once, guarded by recordLoaded. The flag is set only
     * after the last image, so a failure partway through retries everything on the next call.
     */
    private void loadRecordImages()
    {
        try
        {
            if (recordLoaded == 0)
            {
                for (loopIndex = 0; loopIndex < 3; loopIndex++)
                {
                    upwinImgs[loopIndex] = Image.createImage((new StringBuffer("/upwin")).append(loopIndex).append(".png").toString());
                }

                for (loopIndex = 0; loopIndex < 4; loopIndex++)
                {
                    arrowImgs[loopIndex] = Image.createImage((new StringBuffer("/winddir")).append(loopIndex).append(".png").toString());
                }

                for (loopIndex = 0; loopIndex < 2; loopIndex++)
                {
                    windImgs[loopIndex] = Image.createImage((new StringBuffer("/wind")).append(loopIndex).append(".png").toString());
                    coinImgs[loopIndex] = Image.createImage((new StringBuffer("/coin")).append(loopIndex).append(".png").toString());
                }

                recordImage = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/newrecord.png").toString());
                barImage = Image.createImage("/rstback.png");
                for (loopIndex = 0; loopIndex < 7; loopIndex++)
                {
                    // Effect texts 4 to 6 come from the localized folder; 0 to 3 are read from the
                    // root.
                    if (loopIndex == 4 || loopIndex == 5 || loopIndex == 6)
                    {
                        effTxtImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/efftxt").append(loopIndex).append(".png").toString());
                    } else
                    {
                        effTxtImgs[loopIndex] = Image.createImage((new StringBuffer("/efftxt")).append(loopIndex).append(".png").toString());
                    }
                }

                // Some of these slots reuse title and sky images under their own names.
                bonusImages[0] = Image.createImage("/title3.png");
                bonusImages[1] = Image.createImage("/skyobj0.png");
                bonusImages[2] = Image.createImage("/skyobj1.png");
                bonusImages[3] = Image.createImage("/skyobj2.png");
                bonusImages[4] = Image.createImage("/title7.png");
                bonusImages[5] = Image.createImage("/title9.png");
                bonusImages[6] = Image.createImage("/title10.png");
                System.gc();
                recordLoaded = 1;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * ready0 is the only localized ready image; frames 1 to 3 are read from the root.
     */
    private void loadReadyImages()
    {
        try
        {
            if (readyLoaded == 0)
            {
                // The loop has no braces, so its body is the whole if/else that follows.
                for (loopIndex = 0; loopIndex < 4; loopIndex++)
                    if (loopIndex != 0)
                    {
                        readyImgs[loopIndex] = Image.createImage((new StringBuffer("/ready")).append(loopIndex).append(".png").toString());
                    } else
                    {
                        readyImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/ready").append(loopIndex).append(".png").toString());
                    }

                System.gc();
                readyLoaded = 1;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    private void unloadReadyImages()
    {
        try
        {
            if (readyLoaded == 1)
            {
                for (loopIndex = 0; loopIndex < 4; loopIndex++)
                {
                    readyImgs[loopIndex] = null;
                }

                System.gc();
                readyLoaded = 0;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Step loader for the baseball screen, following the same 5-per-call scheme as loadInfoStep.
     * player is appended before the frame index, so player 1 with frame 2 gives "/baseman12.png".
     */
    private int loadBaseballStep(int player)
    {
        try
        {
            if
            (
                baseLoaded != 0)
            {
                loadProgress = 100;
            } else
            {
                if (loadProgress < 100)
                {
                    switch (loadProgress)
                    {
                        case 10:
                            baseBackImg = Image.createImage("/baseback.png");
                            for (loopIndex = 0; loopIndex < 3; loopIndex++)
                            {
                                baseManImgs[loopIndex] = Image.createImage((new StringBuffer("/baseman")).append(player).append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 30:
                            for (loopIndex = 0; loopIndex < 5; loopIndex++)
                                basePitchImgs[loopIndex] = Image.createImage((new StringBuffer("/basepitch")).append(loopIndex).append(".png").toString());

                            // Files 4 to 10 are stored at indexes 0 to 6, so baseball4.png ends up
                            // in slot 0 of each of the three arrays.
                            for (loopIndex = 4; loopIndex < 11; loopIndex++)
                            {
                                baseballImgs[loopIndex - 4] = Image.createImage((new StringBuffer("/baseball")).append(loopIndex).append(".png").toString());
                                baseballFireImgs[loopIndex - 4] = Image.createImage((new StringBuffer("/baseballfire")).append(loopIndex).append(".png").toString());
                                baseballIceImgs[loopIndex - 4] = Image.createImage((new StringBuffer("/baseballice")).append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 40:
                            for (loopIndex = 0; loopIndex < 4; loopIndex++)
                            {
                                if (loopIndex == 2)
                                {
                                    // Result image 2 is the only localized one.
                                    baseResultImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/base_result").append(loopIndex).append(".png").toString());
                                } else
                                {
                                    baseResultImgs[loopIndex] = Image.createImage((new StringBuffer("/base_result")).append(loopIndex).append(".png").toString());
                                }
                            }

                            // hitImgs, gageImgs, ballHImg and finishBallImg are slots shared by
                            // the sport loaders. Each loader overwrites them and each sport
                            // unloader nulls them, so they only hold the most recently loaded
                            // sport's images.
                            hitImgs[0] = Image.createImage("/soccor_hit0.png");
                            hitImgs[1] = Image.createImage("/soccor_hit1.png");
                            hitImgs[2] = Image.createImage("/base_hit2.png");
                            hitImgs[3] = Image.createImage("/base_hit3.png");
                            break;

                        case 60:
                            for (loopIndex = 0; loopIndex < 7; loopIndex++)
                            {
                                effectImages[loopIndex] = Image.createImage((new StringBuffer("/base_magu")).append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 80:
                            finishBallImg = Image.createImage("/finishball10.png");
                            ballHImg = Image.createImage("/baseball10.png");
                            break;
                    }
                    loadProgress += 5;
                    if (loadProgress >= 100)
                    {
                        baseLoaded = 1;
                        loadProgress = 100;
                    }
                }
            }
        }
        catch (Exception e) { }
        return loadProgress;
    }

    /**
     * Clears the baseball images, including the shared slots, and resets baseLoaded so that
     * loadBaseballStep runs from the start again.
     */
    private void unloadBaseballImages()
    {
        try
        {
            if (baseLoaded == 1)
            {
                baseBackImg = null;
                for (loopIndex = 0; loopIndex < 3; loopIndex++)
                {
                    baseManImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 5; loopIndex++)
                {
                    basePitchImgs[loopIndex] = null;
                }

                for (loopIndex = 4; loopIndex < 11; loopIndex++)
                {
                    baseballImgs[loopIndex - 4] = null;
                    baseballFireImgs[loopIndex - 4] = null;
                    baseballIceImgs[loopIndex - 4] = null;
                }

                for (loopIndex = 0; loopIndex < 10; loopIndex++)
                {
                    hitImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 15; loopIndex++)
                {
                    baseResultImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 7; loopIndex++)
                {
                    effectImages[loopIndex] = null;
                }

                finishBallImg = null;
                ballHImg = null;
                baseLoaded = 0;
                System.gc();
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Step loader for basketball, with the same scheme as the other step loaders. player is appended
     * before the frame index of the shooter images.
     */
    private int loadBasketballStep(int player)
    {
        try
        {
            if (basketLoaded != 0)
            {
                loadProgress = 100;
            } else
            {
                if (loadProgress < 100)
                {
                    switch (loadProgress)
                    {
                        case 10:
                            basketBackImg = Image.createImage("/basketback.png");
                            for (loopIndex = 0; loopIndex < 7; loopIndex++)
                            {
                                basketShooterImgs[loopIndex] = Image.createImage((new StringBuffer("/Img_basket_shoter")).append(player).append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 30:
                            for (loopIndex = 0; loopIndex < 10; loopIndex++)
                            {
                                basketballImgs[loopIndex] = Image.createImage((new StringBuffer("/basketball")).append(loopIndex).append(".png").toString());
                            }

                            basketRingImgs[0] = Image.createImage("/ring0.png");
                            basketRingImgs[1] = Image.createImage("/ring1.png");
                            basketRingImgs[2] = Image.createImage("/basket_board.png");
                            break;

                        case 40:
                            for (loopIndex = 0; loopIndex < 4; loopIndex++)
                            {
                                targetBasketImgs[loopIndex] = Image.createImage((new StringBuffer("/target_basket")).append(loopIndex).append(".png").toString());
                            }

                            for (loopIndex = 0; loopIndex < 2; loopIndex++)
                            {
                                hitImgs[loopIndex] = Image.createImage((new StringBuffer("/basket_hit")).append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 60:
                            for (loopIndex = 0; loopIndex < 4; loopIndex++)
                            {
                                // All four result texts come from the localized folder.
                                basketRstImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/basket_Rsttxt").append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 80:
                            // The loop runs only once, so basketball fills just gageImgs[0].
                            for (loopIndex = 0; loopIndex < 1; loopIndex++)
                            {
                                gageImgs[loopIndex] = Image.createImage((new StringBuffer("/basket_gage")).append(loopIndex).append(".png").toString());
                            }

                            ballHImg = Image.createImage("/basketball_h.png");
                            break;
                    }
                    loadProgress += 5;
                    if (loadProgress >= 100)
                    {
                        basketLoaded = 1;
                        loadProgress = 100;
                    }
                }
            }
        }
        catch (Exception e) { }
        return loadProgress;
    }

    private void unloadBasketballImages()
    {
        try
        {
            if (basketLoaded == 1)
            {
                basketBackImg = null;
                for (loopIndex = 0; loopIndex < 10; loopIndex++)
                {
                    basketShooterImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 10; loopIndex++)
                {
                    basketballImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 3; loopIndex++)
                {
                    basketRingImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 4; loopIndex++)
                {
                    targetBasketImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 10; loopIndex++)
                {
                    hitImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 4; loopIndex++)
                {
                    basketRstImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 5; loopIndex++)
                {
                    gageImgs[loopIndex] = null;
                }

                ballHImg = null;
                System.gc();
                basketLoaded = 0;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Step loader for soccer, with the same scheme as the other step loaders. player is appended
     * before the player frame index.
     */
    private int loadSoccerStep(int player)
    {
        try
        {
            if (soccorLoaded != 0)
            {
                loadProgress = 100;
            } else
            {
                if (loadProgress < 100)
                {
                    switch (loadProgress)
                    {
                        case 10:
                            soccorBackImg = Image.createImage("/soccorback.png");
                            for (loopIndex = 0; loopIndex < 5; loopIndex++)
                            {
                                soccorPlayerImgs[loopIndex] = Image.createImage((new StringBuffer("/soccor_player")).append(player).append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 30:
                            for (loopIndex = 0; loopIndex < 10; loopIndex++)
                            {
                                soccorBallImgs[loopIndex] = Image.createImage((new StringBuffer("/soccorball")).append(loopIndex).append(".png").toString());
                            }

                            // This slot reuses a localized basketball result text file.
                            soccorResultImgs[0] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/basket_Rsttxt1.png").toString());
                            soccorResultImgs[1] = Image.createImage("/soccor_goal.png");
                            soccorResultImgs[2] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/soccer_Rsttxt2.png").toString());
                            break;

                        case 40:
                            for (loopIndex = 0; loopIndex < 2; loopIndex++)
                            {
                                soccorNpcImgs[loopIndex] = Image.createImage((new StringBuffer("/soccor_npc")).append(loopIndex).append(".png").toString());
                            }

                            // Only slot 0 of goalDaeImgs is loaded for soccer.
                            goalDaeImgs[0] = Image.createImage("/goaldae_soccor.png");
                            hitImgs[0] = Image.createImage("/soccor_hit0.png");
                            hitImgs[1] = Image.createImage("/soccor_hit1.png");
                            hitImgs[2] = Image.createImage("/soccor_def.png");
                            hitImgs[3] = Image.createImage("/basket_hit0.png");
                            hitImgs[4] = Image.createImage("/soccor_eff0.png");
                            break;

                        case 60:
                            soccorBallBImg = Image.createImage("/soccorbball.png");
                            finishBallImg = Image.createImage("/finishball10.png");
                            ballHImg = Image.createImage("/soccorball2.png");
                            break;

                        case 80:
                            for (loopIndex = 0; loopIndex < 2; loopIndex++)
                            {
                                gageImgs[loopIndex] = Image.createImage((new StringBuffer("/soccor_gage")).append(loopIndex).append(".png").toString());
                            }

                            break;
                    }
                    loadProgress += 5;
                    if (loadProgress >= 100)
                    {
                        soccorLoaded = 1;
                        loadProgress = 100;
                    }
                }
            }
        }
        catch (Exception e) { }
        return loadProgress;
    }

    private void unloadSoccerImages()
    {
        try
        {
            if (soccorLoaded == 1)
            {
                soccorBackImg = null;
                for (loopIndex = 0; loopIndex < 5; loopIndex++)
                {
                    soccorPlayerImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 10; loopIndex++)
                {
                    soccorBallImgs[loopIndex] = null;
                }

                soccorResultImgs[0] = null;
                soccorResultImgs[1] = null;
                for (loopIndex = 0; loopIndex < 2; loopIndex++)
                {
                    soccorNpcImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 2; loopIndex++)
                {
                    goalDaeImgs[loopIndex] = null;
                }

                for (loopIndex = 0; loopIndex < 10; loopIndex++)
                {
                    hitImgs[loopIndex] = null;
                }

                soccorBallBImg = null;
                finishBallImg = null;
                ballHImg = null;
                for (loopIndex = 0; loopIndex < 5; loopIndex++)
                {
                    gageImgs[loopIndex] = null;
                }

                System.gc();
                soccorLoaded = 0;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Step loader for golf. Player frames go into golfPlayerImgs and the course image goes into
     * golfBackImg, with player appended before the frame index.
     */
    private int loadGolfStep(int player)
    {
        try
        {
            if (golfLoaded != 0)
            {
                loadProgress = 100;
            } else
            {
                if (loadProgress < 100)
                {
                    switch (loadProgress)
                    {
                        case 10:
                            golfBackImg = Image.createImage("/golfback.png");
                            for (loopIndex = 0; loopIndex < 4; loopIndex++)
                            {
                                golfPlayerImgs[loopIndex] = Image.createImage((new StringBuffer("/golf_player")).append(player).append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 30:
                            finishBallImg = Image.createImage("/finishball10.png");
                            aimImage = Image.createImage("/golftarget.png");
                            for (loopIndex = 0; loopIndex < 7; loopIndex++)
                            {
                                golfBallImgs[loopIndex] = Image.createImage((new StringBuffer("/golfball")).append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 40:
                            hitImgs[0] = Image.createImage("/soccor_hit0.png");
                            hitImgs[1] = Image.createImage("/soccor_hit1.png");
                            hitImgs[2] = Image.createImage("/base_hit2.png");
                            hitImgs[3] = Image.createImage("/base_hit3.png");
                            hitImgs[4] = Image.createImage("/tennistarget0.png");
                            break;

                        case 60:
                            // All three result texts come from the localized folder.
                            golfResultImgs[0] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/out.png").toString());
                            golfResultImgs[1] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/niceshot.png").toString());
                            golfResultImgs[2] = Image.createImage((new StringBuffer(String.valueOf(languageDir))).append("/pefectshot.png").toString());
                            ballHImg = Image.createImage("/golfball_h.png");
                            break;

                        case 80:
                            for (loopIndex = 0; loopIndex < 5; loopIndex++)
                            {
                                gageImgs[loopIndex] = Image.createImage((new StringBuffer("/golf_gage")).append(loopIndex).append(".png").toString());
                            }

                            break;
                    }
                    loadProgress += 5;
                    if (loadProgress >= 100)
                    {
                        golfLoaded = 1;
                        loadProgress = 100;
                    }
                }
            }
        }
        catch (Exception e) { }
        return loadProgress;
    }

	/**
	 * Drops the golf images only while golfLoaded is 1; the loop bounds require each array
	 * to hold at least that many entries, or the exception is swallowed and the flag stays 1.
	 */
	private void unloadGolfImages()
	{
		try
		{
			if(golfLoaded == 1)
			{
				golfBackImg = null;
				loopIndex = 0;
				while(loopIndex < 4)
				{
					golfPlayerImgs[loopIndex] = null;
					loopIndex++;
				}
				finishBallImg = null;
				aimImage = null;
				System.gc();
				loopIndex = 0;
				while(loopIndex < 7)
				{
					golfBallImgs[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 10)
				{
					hitImgs[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 3)
				{
					golfResultImgs[loopIndex] = null;
					loopIndex++;
				}
				ballHImg = null;
				loopIndex = 0;
				while(loopIndex < 5)
				{
					gageImgs[loopIndex] = null;
					loopIndex++;
				}
				System.gc();
				golfLoaded = 0;
			}
			return;
		}
		catch(Exception e)
		{
			return;
		}
	}

	// Loads the tennis images step by step and returns the progress (0-100)
	private int loadTennisImages(int playerType)
	{
		try
		{
			if(tennisImagesLoaded != 0)
			{
				loadProgress = 100;
			}
			else if(loadProgress < 100)
			{
				switch(loadProgress)
				{
				case 10:
					tennisBackImg = Image.createImage("/tennisback.png");
					loopIndex = 0;
					while(loopIndex < 15)
					{
						playerFrames[loopIndex] = Image.createImage(new StringBuffer().append("/tennis_player").append(playerType)
								.append(loopIndex).append(".png").toString());
						loopIndex++;
					}
					break;
				case 30:
					npcImages[0] = Image.createImage("/tennisnpc0.png");
					npcImages[1] = Image.createImage("/tennisnpc1.png");
					break;
				case 40:
					loopIndex = 0;
					while(loopIndex < 4)
					{
						ballFrames[loopIndex] = Image.createImage(new StringBuffer().append("/tennisball").append(loopIndex)
								.append(".png").toString());
						loopIndex++;
					}
					loopIndex = 0;
					while(loopIndex < 10)
					{
						scoreImages[loopIndex] = Image.createImage(new StringBuffer().append("/hnum").append(loopIndex).append(".png")
								.toString());
						loopIndex++;
					}
					break;
				case 60:
					scoreImages[10] = Image.createImage(new StringBuffer().append(languageDir).append("/base_result2.png")
							.toString());
					scoreImages[11] = Image.createImage(new StringBuffer().append(languageDir).append("/out.png").toString());
					loopIndex = 0;
					while(loopIndex < 4)
					{
						wallEffect[loopIndex] = Image.createImage(new StringBuffer().append("/tennis_efc").append(loopIndex)
								.append(".png").toString());
						loopIndex++;
					}
					break;
				case 80:
					loopIndex = 0;
					while(loopIndex < 4)
					{
						tennisTargetImgs[loopIndex] = Image.createImage(new StringBuffer().append("/tennistarget").append(loopIndex)
								.append(".png").toString());
						loopIndex++;
					}
					ballHImg = Image.createImage("/tennisball_h.png");
					break;
				default:
					break;
				}
				loadProgress += 5;
				if(loadProgress >= 100)
				{
					tennisImagesLoaded = 1;
					loadProgress = 100;
				}
				return loadProgress;
			}
		}
		catch(Exception e)
		{
		}
		return loadProgress;
	}

	private void unloadTennisImages()
	{
		try
		{
			if(tennisImagesLoaded == 1)
			{
				tennisBackImg = null;
				loopIndex = 0;
				while(loopIndex < 15)
				{
					playerFrames[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 4)
				{
					ballFrames[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				// wallEffect and tennisTargetImgs are cleared up to 10 entries though only 4 are
				// loaded; the arrays must be at least that long, or the flag is never reset.
				while(loopIndex < 12)
				{
					scoreImages[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 10)
				{
					wallEffect[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 10)
				{
					tennisTargetImgs[loopIndex] = null;
					loopIndex++;
				}
				ballHImg = null;
				npcImages[0] = null;
				npcImages[1] = null;
				System.gc();
				tennisImagesLoaded = 0;
			}
			return;
		}
		catch(Exception e)
		{
			return;
		}
	}

	/**
	 * The command byte sits at offset 2, after the 2-byte length. Replies drive the session: 201 →
	 * send score, 204 → send nickname, 220 → request names, 214 → read names or rank, 223 →
	 * server message and close.
	 */
	private final void handleMessage()
	{
		sessionTimer.reset();
		switch(readByte(recvBuffer, 2))
		{
		case 201:
		{
			// This length counts one extra byte, so length - 1 bytes of decimal text follow from
			// offset 4.
			int length = readByte(recvBuffer, 3);
			cursor.second = 4;
			if(length < 1 || !inReceiveBuffer(cursor.second, length - 1))
			{
				cursor.second = 0;
				phaseIndex = 0;
				handleState();
				break;
			}
			byte[] buffer = new byte[length - 1];
			byte[] bytes = readBytes(recvBuffer, cursor.second, buffer, length - 1);
			String value = new String(bytes);
			game.userIds[rankType] = Integer.parseInt(value);
			// Ids are saved only after the last type, 5.
			if(rankType == 5)
			{
				game.save();
			}
			loadProgress += 3;
			sendBestScore();
			break;
		}
		case 204:
			loadProgress += 3;
			sendNickname();
			break;
		case 214:
			// The sub-command at offset 5 echoes the 35 or 33 written by requestNameList and
			// requestRankEntry.
			switch(readByte(recvBuffer, 5))
			{
			case 33:
				readRankEntry();
				repaint();
				return;
			case 35:
				loadProgress += 3;
				readPlayerNames();
				repaint();
				return;
			default:
				repaint();
				return;
			}
		case 220:
			loadProgress += 3;
			requestNameList();
			break;
		case 223:
		{
			// A 2-byte length at offset 3, with text from offset 5.
			cursor.second = 3;
			int length = readShort();
			if(!inReceiveBuffer(cursor.second, length))
			{
				cursor.second = 0;
				phaseIndex = 0;
				handleState();
				break;
			}
			byte[] buffer = new byte[length];
			readBytes(recvBuffer, cursor.second, buffer, length);
			serverMessage = new String(buffer);
			closeConnection();
			rankingState = 7;
			setScreen(48, gameState);
			break;
		}
		case 224:
			disconnect();
			break;
		default:
			cursor.second = 0;
			phaseIndex = 0;
			handleState();
			break;
		}
		repaint();
	}

	/**
	 * Phase 0 shows the error screen and closes; 1 sends user info; 2 stores a non-empty typed
	 * nickname; 3 shows the ranking table.
	 */
	private void handleState()
	{
		switch(phaseIndex)
		{
		case 0:
			rankingState = 8;
			setScreen(48, gameState);
			serviceRepaints();
			closeConnection();
			return;
		case 1:
			requestUserId();
			return;
		case 2:
			if(nicknameInput.length() == 0)
			{
				rankingState = 2;
				setScreen(screenState, gameState);
				serviceRepaints();
				return;
			}
			game.nickname = nicknameInput;
			game.save();
			rankingState = 2;
			setScreen(screenState, gameState);
			break;
		case 3:
			showRankingTable();
			return;
		default:
			break;
		}
	}

	private static final void requestUserId()
	{
		sendUserInfo();
	}

	private final void handlePacket()
	{
		handleMessage();
	}

	private final void connect(String host, int port)
	{
		if(openConnection(host, port))
		{
			connectionState = connectionActive;
			phaseIndex = 1;
			handleState();
			rankingState = 5;
			setScreen(48, gameState);
			return;
		}
		phaseIndex = 0;
		handleState();
	}

	private static final boolean openConnection(String host, int port)
	{
		connectionState = connectingMode;
		try
		{
			connection = (StreamConnection)Connector.open(new StringBuffer().append("socket://").append(host)
					.append(":").append(port).toString(), 3, true);
			reader = new StreamReader(connection.openDataInputStream());
			outputStream = connection.openDataOutputStream();
			readPos = 0;
			readEnd = 2;
			awaitingHeader = true;
			return true;
		}
		catch(Exception e)
		{
			// On failure what did open is closed, all stream references are cleared and the mode
			// goes back to idle.
			System.out.println(e.toString());
			closeConnection();
			return false;
		}
	}

	private final void showRankingTable()
	{
		rankingState = 6;
		setScreen(48, gameState);
	}

	private final void disconnect()
	{
		endSession();
	}

	private final void endSession()
	{
		closeConnection();
		phaseIndex = 3;
		handleState();
	}

	/**
	 * Each close is tried on its own, so one failing close does not keep the others open; the mode
	 * always ends idle.
	 */
	private static void closeConnection()
	{
		if(sessionTimer != null)
		{
			sessionTimer.stop();
			sessionTimer = null;
		}
		if(reader != null)
		{
			try
			{
				reader.close();
			}
			catch(Exception e)
			{
			}
			reader = null;
		}
		if(outputStream != null)
		{
			try
			{
				outputStream.close();
			}
			catch(Exception e)
			{
			}
			outputStream = null;
		}
		if(connection != null)
		{
			try
			{
				connection.close();
			}
			catch(Exception e)
			{
			}
			connection = null;
		}
		connectionState = connectionIdle;
	}

	/**
	 * Leaves the connection open, and nulls a reference only when its close succeeded.
	 */
	private static void closeStreams()
	{
		if(reader != null)
		{
			try
			{
				reader.close();
				reader = null;
			}
			catch(Exception e)
			{
			}
		}
		if(outputStream != null)
		{
			try
			{
				outputStream.close();
				outputStream = null;
				return;
			}
			catch(Exception e)
			{
				return;
			}
		}
	}

	private void readPlayerNames()
	{
		// Layout from offset 6: a count byte, 4 unread bytes, then per entry a name length, name,
		// 4-byte value, 4 unread bytes, text length and text.
		cursor.second = 6;
		int count = readByte(recvBuffer, cursor.second);
		cursor.second++;
		cursor.second += 4;
		loopIndex = 0;
		while(loopIndex < 3)
		{
			if(!inReceiveBuffer(cursor.second, 1))
			{
				phaseIndex = 0;
				handleState();
				return;
			}
			int nameLength = readByte(recvBuffer, cursor.second);
			cursor.second++;
			// nameLength + 9 covers the name, the two 4-byte fields and the text length byte.
			if(!inReceiveBuffer(cursor.second, nameLength + 9))
			{
				phaseIndex = 0;
				handleState();
				return;
			}
			byte[] name = new byte[nameLength];
			readBytes(recvBuffer, cursor.second, name, nameLength);
			cursor.second += nameLength;
			topNames[rankType][loopIndex] = new String(name);
			topScores[rankType][loopIndex] = readInt(cursor.second);
			cursor.second += 4;
			cursor.second += 4;
			int textLength = readByte(recvBuffer, cursor.second);
			cursor.second++;
			if(!inReceiveBuffer(cursor.second, textLength))
			{
				phaseIndex = 0;
				handleState();
				return;
			}
			byte[] text = new byte[textLength];
			readBytes(recvBuffer, cursor.second, text, textLength);
			cursor.second += textLength;
			new String(text);
			if(count - 1 == loopIndex)
			{
				requestRankEntry();
				return;
			}
			if(count < 1 || count > 3)
			{
				phaseIndex = 0;
				handleState();
				return;
			}
			loopIndex++;
		}
	}

	private void readRankEntry()
	{
		cursor.second = 6;
		cursor.second++;
		// 5 covers the 4-byte rank and the name length byte.
		if(!inReceiveBuffer(cursor.second, 5))
		{
			phaseIndex = 0;
			handleState();
			return;
		}
		ownRanks[rankType] = readInt(cursor.second);
		cursor.second += 4;
		int nameLength = readByte(recvBuffer, cursor.second);
		cursor.second++;
		// nameLength + 5 covers the name, the 4-byte score and the text length byte.
		if(!inReceiveBuffer(cursor.second, nameLength + 5))
		{
			phaseIndex = 0;
			handleState();
			return;
		}
		byte[] name = new byte[nameLength];
		readBytes(recvBuffer, cursor.second, name, nameLength);
		cursor.second += nameLength;
		new String(name);
		ownScores[rankType] = readInt(cursor.second);
		cursor.second += 4;
		int textLength = readByte(recvBuffer, cursor.second);
		cursor.second++;
		if(!inReceiveBuffer(cursor.second, textLength))
		{
			phaseIndex = 0;
			handleState();
			return;
		}
		byte[] text = new byte[textLength];
		readBytes(recvBuffer, cursor.second, text, textLength);
		cursor.second += textLength;
		new String(text);
		// Types 0 to 5 are fetched in turn; after the last one the session finishes.
		if(rankType < 5)
		{
			rankType++;
			requestUserId();
			return;
		}
		loadProgress = 90;
		sendFinish();
	}

	/**
	 * Unpacks the int-backed buffer into bytes; write errors are ignored.
	 */
	private static final void sendPacket(int[] buffer, int length)
	{
		byte[] bytes = new byte[length];
		readBytes(buffer, 0, bytes, length);
		try
		{
			outputStream.write(bytes, 0, length);
			outputStream.flush();
			return;
		}
		catch(Exception e)
		{
			return;
		}
	}

	// Header: 2 bytes packet length, 1 byte command
	private static final int writeHeader(int length, int command)
	{
		cursor.second = 0;
		writeShort(length);
		writeByte(sendBuffer, 2, command);
		return 3;
	}

	private static void sendFinish()
	{
		cursor.second = 0;
		cursor.first = 4;
		cursor.second += writeHeader(cursor.first, 222);
		writeByte(sendBuffer, cursor.second, 1);
		cursor.second++;
		sendPacket(sendBuffer, cursor.first);
	}

	private static final void sendUserInfo()
	{
		String userId;
		// A userIds value of 0 sends the placeholder id "RegUser" instead of a number.
		if(game.userIds[rankType] == 0)
		{
			userId = new String("RegUser");
		}
		else
		{
			userId = Integer.toString(game.userIds[rankType]);
		}
		cursor.second = 0;
		// 3 header + 4 code + 2 short + 1 length + id + 1 length + 4 for "mini"; for "RegUser"
		// that is 15 + 7 = 22.
		cursor.first = 10 + userId.length() + 1 + 4;
		cursor.second += writeHeader(cursor.first, 200);
		cursor.second += writeInt(cursor.second, scoreIds[rankType]);
		// writeShort writes at the cursor and advances it itself, from 7 to 9.
		writeShort(100);
		writeByte(sendBuffer, cursor.second, userId.length());
		cursor.second++;
		writeBytes(sendBuffer, cursor.second, userId.getBytes(), userId.length());
		cursor.second += userId.length();
		writeByte(sendBuffer, cursor.second, "mini".length());
		cursor.second++;
		writeBytes(sendBuffer, cursor.second, "mini".getBytes(), "mini".length());
		cursor.second += 4;
		sendPacket(sendBuffer, cursor.first);
	}

	private final void sendBestScore()
	{
		cursor.second = 0;
		// 3 header + 1 byte + five 4-byte ints = 24.
		cursor.first = 24;
		cursor.second += writeHeader(cursor.first, 203);
		writeByte(sendBuffer, cursor.second, 2);
		cursor.second++;
		// pick the index of the highest of the three scores
		if(game.bestScores[0][rankType] < game.bestScores[1][rankType])
		{
			bestPlayerIndex = 1;
		}
		else
		{
			bestPlayerIndex = 0;
		}
		if(game.bestScores[bestPlayerIndex][rankType] < game.bestScores[2][rankType])
		{
			bestPlayerIndex = 2;
		}
		cursor.second += writeInt(cursor.second, game.bestScores[bestPlayerIndex][rankType]);
		cursor.second += writeInt(cursor.second, bestPlayerIndex);
		cursor.second += writeInt(cursor.second, 0);
		cursor.second += writeInt(cursor.second, 0);
		cursor.second += writeInt(cursor.second, 0);
		sendPacket(sendBuffer, cursor.first);
	}

	private static final void sendNickname()
	{
		cursor.second = 0;
		cursor.first = 4 + game.nickname.length();
		cursor.second += writeHeader(cursor.first, 219);
		writeByte(sendBuffer, cursor.second, game.nickname.length());
		cursor.second++;
		writeBytes(sendBuffer, cursor.second, game.nickname.getBytes(), game.nickname.length());
		cursor.second += 8;
		sendPacket(sendBuffer, cursor.first);
	}

	private static final void requestNameList()
	{
		cursor.second = 0;
		// 3 header + 3 bytes + two 4-byte ints = 14.
		cursor.first = 14;
		cursor.second += writeHeader(cursor.first, 212);
		writeByte(sendBuffer, cursor.second, 0);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 1);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 35);
		cursor.second++;
		cursor.second += writeInt(cursor.second, 1);
		cursor.second += writeInt(cursor.second, 3);
		sendPacket(sendBuffer, cursor.first);
	}

	private static final void requestRankEntry()
	{
		String userId;
		if(game.userIds[rankType] == 0)
		{
			userId = new String("RegUser");
		}
		else
		{
			userId = Integer.toString(game.userIds[rankType]);
		}
		cursor.second = 0;
		// 3 header + 5 single bytes + 1 length byte = 9, plus the id.
		cursor.first = 9 + userId.length();
		cursor.second += writeHeader(cursor.first, 213);
		writeByte(sendBuffer, cursor.second, 0);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 1);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 33);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 0);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 0);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, userId.length());
		cursor.second++;
		writeBytes(sendBuffer, cursor.second, userId.getBytes(), userId.length());
		cursor.second += userId.length();
		sendPacket(sendBuffer, cursor.first);
	}

	private static final int writeInt(int pos, int value)
	{
		// The top byte needs no mask, since writeByte masks every value it stores.
		writeByte(sendBuffer, pos, value >> 24);
		writeByte(sendBuffer, pos + 1, value >> 16 & 0xff);
		writeByte(sendBuffer, pos + 2, value >> 8 & 0xff);
		writeByte(sendBuffer, pos + 3, value & 0xff);
		return 4;
	}

	private static final void writeShort(int value)
	{
		writeByte(sendBuffer, cursor.second, value >> 8 & 0xff);
		writeByte(sendBuffer, cursor.second + 1, value & 0xff);
		cursor.second += 2;
	}

	// The buffers hold four bytes per int, big-endian
	private static final int readByte(int[] buffer, int pos)
	{
		switch(pos % 4)
		{
		case 0:
			return buffer[pos / 4] >> 24 & 0xff;
		case 1:
			return buffer[pos / 4] >> 16 & 0xff;
		case 2:
			return buffer[pos / 4] >> 8 & 0xff;
		default:
			return buffer[pos / 4] & 0xff;
		}
	}

	private static final byte[] readBytes(int[] buffer, int pos, byte[] bytes, int length)
	{
		// A too-short array is replaced, and the whole array is zeroed before filling, so callers
		// must use the returned array.
		if(bytes == null || bytes.length < length)
		{
			bytes = new byte[length];
		}
		for(int i = 0; i < bytes.length; i++)
		{
			bytes[i] = 0;
		}
		int count = 0;
		while(count < length)
		{
			switch(pos % 4)
			{
			case 0:
				bytes[count++] = (byte)(buffer[pos / 4] >> 24 & 0xff);
				break;
			case 1:
				bytes[count++] = (byte)(buffer[pos / 4] >> 16 & 0xff);
				break;
			case 2:
				bytes[count++] = (byte)(buffer[pos / 4] >> 8 & 0xff);
				break;
			case 3:
				bytes[count++] = (byte)(buffer[pos / 4] & 0xff);
				break;
			default:
				break;
			}
			pos++;
		}
		return bytes;
	}

	private static final void writeByte(int[] buffer, int pos, int value)
	{
		switch(pos % 4)
		{
		case 0:
			// Keeps the low three bytes and takes only the top 8 bits of the shifted value.
			buffer[pos / 4] = buffer[pos / 4] & 0xffffff | value << 24 & ~0xffffff;
			return;
		case 1:
			buffer[pos / 4] = buffer[pos / 4] & ~0xff0000 | value << 16 & 0xff0000;
			return;
		case 2:
			buffer[pos / 4] = buffer[pos / 4] & ~0xff00 | value << 8 & 0xff00;
			return;
		case 3:
			buffer[pos / 4] = buffer[pos / 4] & ~0xff | value & 0xff;
			break;
		default:
			break;
		}
	}

	private static final void writeBytes(int[] buffer, int pos, byte[] bytes, int length)
	{
		int count = 0;
		while(count < length)
		{
			switch(pos % 4)
			{
			case 0:
				// bytes are signed, so each shifted value is masked to drop sign extension; a byte
				// of -1 becomes 0x00ff0000 at position 1, not 0xffff0000.
				buffer[pos / 4] = buffer[pos / 4] & 0xffffff | bytes[count++] << 24 & ~0xffffff;
				break;
			case 1:
				buffer[pos / 4] = buffer[pos / 4] & ~0xff0000 | bytes[count++] << 16 & 0xff0000;
				break;
			case 2:
				buffer[pos / 4] = buffer[pos / 4] & ~0xff00 | bytes[count++] << 8 & 0xff00;
				break;
			default:
				buffer[pos / 4] = buffer[pos / 4] & ~0xff | bytes[count++] & 0xff;
				break;
			}
			pos++;
		}
	}

	// Whether length bytes starting at pos lie inside the receive buffer
	private static final boolean inReceiveBuffer(int pos, int length)
	{
		// Written as pos <= size - length so that pos + length cannot overflow; with 16 ints (64
		// bytes), pos 60 fits 4 bytes but not 5, and length 0 at pos 64 passes.
		return recvBuffer != null && pos >= 0 && length >= 0 && pos <= recvBuffer.length * 4 - length;
	}

	private static final int readShort()
	{
		// Unlike readInt, this advances the cursor past the two bytes it reads.
		int value = readByte(recvBuffer, cursor.second) << 8 | readByte(recvBuffer, cursor.second + 1);
		cursor.second += 2;
		return value;
	}

	private static final int readInt(int pos)
	{
		return readByte(recvBuffer, pos) << 24 | readByte(recvBuffer, pos + 1) << 16 | readByte(recvBuffer, pos + 2) << 8 | readByte(recvBuffer, pos + 3) << 0;
	}

	// Length of a zero-terminated byte string
	private static final int cStringLength(byte[] bytes)
	{
		int i = 0;
		if(bytes == null)
		{
			return 0;
		}
		int length = bytes.length;
		for(; i < length && bytes[i] != 0; i++)
		{
		}
		return i;
	}

	private final String inputText(byte[] title, byte[] text, int maxLength, int constraints)
	{
		TextInputForm form = new TextInputForm(display, this, new String(title, 0, cStringLength(title)), new String(text, 0, cStringLength(text)), maxLength, constraints);
		display.setCurrent(form);
		try
		{
			// Blocks the calling thread, polling every 100 ms until the form sets a result.
			while(form.result == -1)
			{
				Thread.sleep(100L);
			}
		}
		catch(Exception e)
		{
		}
		// Result 3 keeps the original text; any other result copies the entry in with a zero
		// terminator, growing the array when it is too short.
		if(form.result != 3)
		{
			byte[] bytes = form.text.getBytes();
			if(text == null || text.length < bytes.length + 1)
			{
				text = new byte[bytes.length + 1];
			}
			int i;
			for(i = 0; i < bytes.length; i++)
			{
				text[i] = bytes[i];
			}
			text[i] = 0;
		}
		phaseIndex = 2;
		display.setCurrent(this);
		return new String(text, 0, cStringLength(text));
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
	}
}
