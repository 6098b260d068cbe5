import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Canvas driving the whole game as a state machine on screenState. run() paces the frames, tick()
 * updates the current screen, and paint() draws it. Many fields are shared scratch values reused
 * across screens.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public int counter = 0;
    /**
     * Sized to match the 131 strings loadTexts reads from a language resource.
     */
    public static final String[] texts = new String[131];
    /**
     * Holds indexes into languages for the resources found, in order. -1 marks an unused slot.
     */
    public int[] languageSlots = {-1, -1, -1, -1, -1, -1};
    public int languageCount = 0;
    public final Font font;
    public final int mode;
    private static int pendingState;
    public String languageDir;
    public static final String[] languages;
    public static menu menu;
    public int bonusType;
    public int direction2;
    public boolean paused;
    public Player[] players;
    public static final int[] cosTable;
    private static SaveData game;
    public Graphics graphics;
    public Random random;
    public int screenWidth;
    public int screenHeight2;
    public int centerX;
    public int groundY;
    public int nextState;
    public int step;
    public int level;
    public int frame;
    public int idleTicks;
    public int lastKey2;
    public int menuIndex2;
    public int optionIndex;
    public int scrollPos;
    public int kind;
    public int cursor2;
    public int dragY;
    public int dragCost;
    public int aimX;
    public int mode2;
    public int depth;
    public int anchorY2;
    public int levelIndex;
    public int maxDistance;
    public int cursorX;
    public int columnLevel;
    public int flashTick;
    public int ceilingAltitude;
    public int groundLevel;
    public int subState;
    public int scaleIndex;
    public int energy;
    public int cannonScreenX;
    public int anchorY;
    public int bodyFrame;
    public int currentTrack;
    public int requestedTrack;
    public int axis;
    public int ballCount;
    public int loopIndex;
    public int visibleStart;
    public int progress;
    public int timerTicks;
    public int hitCount;
    public int score;
    public int bonus;
    public int[] itemValues;
    public int actionTick;
    public int scrollIndex;
    public static int screenState;
    public static int gameState;
    public static int nextScreen;
    public static int subState2;
    public int panelTop;
    public int screenHeight;
    public boolean running;
    public int visibleCount;
    public int lineCount;
    public int choiceIndex;
    public boolean isOnline;
    public long startTime;
    public long lastFrameTime;
    public String requestText;
    public int bestPlayerIndex;
    public int lastKey;
    public boolean keyPending;
    public Image[] buttonImages2;
    public Image[] particonImgs;
    public Image[] ballImages;
    public int loadProgress;
    private static boolean socketOpen;
    private static int readPos;
    private static int readEnd;
    private static byte[] buffer;
    private static StreamReader reader;
    private static int[] recvBuffer;
    private static int decodedLength;
    public static String statusText;
    public static int[] counters;
    public static int[][] playerParams;
    public static String[][] labelTable;
    public int[] playerIds;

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
                    idleTicks = 0;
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

                // Step 10 is the signal to act on the chosen entry. idleTicks 0 to 4 lead to
                // screens 9, 48, 5, 6 and 8.
                if (step == 10) {
                    scrollPos = 0;
                    switch (idleTicks) {
                    case 0:
                        levelIndex = 0;
                        kind = 0;
                        setScreen(9, gameState);
                        break;
                    case 1:
                        optionIndex = 0;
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

                // Slide-in: steps 0 to 4 give lastKey2 the values -80, -60, -40, -20 and 0. This
                // block does not advance steps 5 to 10. The switch runs only once step is above
                // 10.
                if (step < 5) {
                    lastKey2 = step * 20 - 80;
                    step++;
                } else if (step > 10) {
                    step = 0;
                    switch (nextState) {
                    case 10:
                        // Row levelIndex of game.grid gives the column level (index 0) and the
                        // cursor x (index 1).
                        columnLevel = game.grid[levelIndex][0];
                        cursorX = game.grid[levelIndex][1];
                        unloadInfoStep();
                        actionTick = 0;
                        gameState = 0;
                        setScreen(nextState, gameState);
                        // Returning here skips the frame counter, setCachedState and repaint for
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
                    updateScene();
                    break;
                case 1:
                    updateScene2();
                    break;
                case 2:
                    updateState();
                    break;
                case 3:
                    updateSettings();
                    break;
                case 4:
                    updateState2();
                    break;
                }
                // gameState 91 ends a round. The score is stored, all image sets are freed, and
                // the next kind starts while kind is below 4.
                if (gameState == 91) {
                    game.rowFlags[levelIndex] = 50;
                    // itemValues holds one score per kind, and index 6 accumulates the bonus
                    // across rounds, so the array needs at least 7 entries.
                    itemValues[kind] = score;
                    itemValues[6] += bonus;
                    unloadBaseballImages();
                    unloadBasketballImages();
                    unloadSoccerImages();
                    unloadMenuImages();
                    unloadGameImages();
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

                // Same slide as screen 9: depth 0 to 4 gives -80 up to 0, and depth 6 to 10 gives
                // (4 - depth) * 20, from -40 to -120. Depth 5 is not advanced here. Above 10,
                // menuIndex2 picks the action.
                if (mode2 == 1) {
                    if (depth < 5) {
                        lastKey2 = depth * 20 - 80;
                        depth++;
                    } else if (depth > 10) {
                        depth = 0;
                        switch (menuIndex2) {
                        case 0:
                            nextScreen = 10;
                            setScreen(nextScreen, gameState);
                            break;
                        case 1:
                            mode2 = 4;
                            setScreen(screenState, gameState);
                            break;
                        case 2:
                            mode2 = 3;
                            setScreen(screenState, gameState);
                            break;
                        case 3:
                            mode2 = 2;
                            setScreen(screenState, gameState);
                            break;
                        }
                    } else if (depth > 5) {
                        lastKey2 = (4 - depth) * 20;
                        depth++;
                    }
                }
                break;

            case 12:

                if (optionIndex == 0) {
                    cursor2 = 0;
                    dragY = 0;
                    dragCost = 0;
                }
                break;
            case 48:

                switch (subState2) {
                case 3:
                    requestText = null;
                    requestText = new String("");
                    // The request is built from texts[126]. break stateSwitch skips the packet
                    // reading below for this tick.
                    requestText = encodeMessage(texts[126].getBytes(), requestText.getBytes(), 8, 0);
                    handleState();
                    break stateSwitch;
                case 4:

                    // counter 11 picks the first host and any other value picks the second. Both
                    // use the same port.
                    if (counter == 11)
                        connectTo("gameserver1.example", 17001);
                    else {
                        connectTo("203.0.113.10", 17001);
                    }
                    break;
                case 5:
                    break;
                default:
                    break stateSwitch;
                }
                // packets arrive as a 2-byte big-endian length followed by the body
                try {
                    // Framing alternates on socketOpen. While it is true, the 2-byte header is
                    // awaited. While it is false, the rest of the packet is awaited. readPos is
                    // not reset after the header, so the body lands right after it in buffer.
                    if (reader != null && reader.available() > 0) {
                        // The read never asks for more than readEnd - readPos bytes, so it cannot
                        // consume bytes of the next packet.
                        loopIndex = reader.readBytes(buffer, readPos, readEnd - readPos);
                        if (loopIndex > 0) {
                            readPos += loopIndex;
                            if (readPos == readEnd) {
                                if (socketOpen) {
                                    // The length counts the header too. For bytes 0x00 0x0A,
                                    // readEnd becomes 10, and 8 body bytes follow. A value below 2
                                    // or beyond the buffer size is rejected.
                                    int packetLength = (buffer[0] << 8 & 0xff00) | (buffer[1] & 0xff);
                                    if (packetLength < readPos || packetLength > buffer.length) {
                                        throw new IllegalStateException("packet length " + packetLength);
                                    }
                                    readEnd = packetLength;
                                } else {
                                    // decodedLength is the whole packet length, header included.
                                    // Reading then restarts with a 2-byte header.
                                    decodedLength = readEnd;
                                    writeBytes(recvBuffer, 0, buffer, readEnd);
                                    handlePacket();
                                    readPos = 0;
                                    readEnd = 2;
                                }
                                socketOpen = !socketOpen;
                            }
                        }
                    }
                } catch (Exception ex) {
                    closeConnection();
                    decodedLength = 0;
                    handleState();
                }
                // Past 80 on menu.seconds, the exchange ends the same way as on an error.
                if (80 < menu.seconds) {
                    closeConnection();
                    decodedLength = 0;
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
        if (screenState == 48 && subState2 == 5) {
            setCachedState(200);
            return;
        }
        setCachedState(150);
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
     * time pendingState carries a frame budget.
     */
    public final void run() {

        int msRemaining  = 0;
        int forcedUpdate = 0;

        // Polls every 400 ms while getHeight() still equals screenHeight.
        while (this.screenHeight == getHeight()) {
            try {
                Thread.sleep(400L);
            } catch (Exception ex) {
            }
        }
        this.screenWidth = getWidth();
        this.screenHeight2 = getHeight();
        this.centerX = this.screenWidth >> 1;
        this.groundY = this.screenHeight2 >> 1;
        // mode serves as the line height. With a height of 320 and mode 16, panelTop is 303.
        this.panelTop = this.screenHeight2 - this.mode - 1;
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

            // Nothing is ticked and no sleep happens while isOnline is set.
            if (!this.isOnline) {
                try {
                    // pendingState is a one-shot request: a value of 0 or more is the frame budget
                    // in ms. Resetting it to -1 makes each request run tick only once. msRemaining
                    // keeps the last budget.
                    if (pendingState >= 0) {
                        msRemaining  = pendingState;
                        pendingState = -1;
                        tick();
                    }

                    // delay is the budget minus the time already spent, minus 20 ms per
                    // game.level. For a budget of 150, 40 ms spent and level 2, that gives 70.
                    // Zero or less becomes 12 ms, so the thread always sleeps a little.
                    int remaining = msRemaining - (int) (System.currentTimeMillis() - this.startTime);
                    int delay = remaining - game.level * 20;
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
            drawSky(this.graphics);
            break;
        case 1:
            drawConfirm(this.graphics);
            break;
        case 2:
            drawHud(this.graphics);
            break;
        case 3:
            drawCaption(this.graphics, texts[79]);
            break;
        case 4:
            drawRows(this.graphics);
            break;
        case 5:
            drawTitle(this.graphics);
            break;
        case 6:
            drawLoading(this.graphics);
            break;
        case 8:
            drawScores(this.graphics);
            break;
        // The music check also runs while painting screen 9, restarting track 0 whenever its state
        // is not 400.
        case 9: {
            int result;
            if ((result = getPlayerState(0)) != 400) {
                stopCurrentTrack();
                playLooped(0);
            }
            drawGround(this.graphics);
            drawMenuOverlay(this.graphics);
            break;
        }
        case 10:
        case 13:
            // With gameState 0, screens 10 and 13 show the same caption as the loading screen.
            // Otherwise they fall into the case 100 drawing.
            if (gameState == 0) {
                drawCaption(this.graphics, texts[79]);
                break;
            }
        case 100:
            drawState();
            break;
        case 11:
            drawOptions(this.graphics);
            drawFrameInfo(this.graphics);
            break;
        case 12:
            drawSetup(this.graphics);
            break;
        case 14:
            drawStats(this.graphics);
            break;
        case 15:
            drawFinal();
            break;
        case 16:
            drawMessage(this.graphics);
            break;
        case 48:
            switch (subState2) {
            case 0:
                drawTeamSummary();
                break;
            case 1:
                drawMenu((String) null, (String) null);
                BitmapFont.drawText(this.graphics, texts[117], centerX, groundY - mode * 2, 17);
                BitmapFont.drawText(this.graphics, new StringBuffer().append(texts[118]).append("?").toString(), centerX, groundY - mode, 17);
                break;
            case 2:
                drawMenu((String) null, (String) null);
                this.graphics.setColor(0);
                BitmapFont.drawText(this.graphics, texts[119], centerX, groundY - mode * 2, 17);
                this.graphics.setColor(16711680);
                BitmapFont.drawText(this.graphics, new StringBuffer().append("").append(game.label).toString(), centerX, groundY - mode, 17);
                BitmapFont.drawText(this.graphics, new StringBuffer().append("").append(game.label).toString(), centerX + 1, groundY - mode, 17);
                this.graphics.setColor(0);
                BitmapFont.drawText(this.graphics, new StringBuffer().append(texts[120]).append("?").toString(), centerX, groundY, 17);
                break;
            case 4:
                drawCaption(this.graphics, texts[121]);
                break;
            case 5:
                drawCaption(this.graphics, texts[121]);
                break;
            case 6:
                drawTeamTable();
                break;
            case 7:
                drawMenu(texts[122], statusText);
                break;
            case 8:
                drawMenu((String) null, (String) null);
                drawTextBlock(texts[123], centerX - 90, groundY - mode * 2, centerX + 90, this.screenHeight2);
                break;
            }
            break;
        }
        // Soft keys are drawn last so they sit above every screen.
        paintSoftKeys();
    }

    private void drawTeamSummary() {
        int x = this.centerX;
        // Picks the highest of the three slotValues for choiceIndex, with ties keeping the lower
        // index. For values 5, 7 and 7, index 1 wins.
        if (game.slotValues[0][choiceIndex] < game.slotValues[1][choiceIndex]) {
            bestPlayerIndex = 1;
        } else {
            bestPlayerIndex = 0;
        }
        if (game.slotValues[bestPlayerIndex][choiceIndex] < game.slotValues[2][choiceIndex])
        	bestPlayerIndex = 2;
        drawMenu(texts[125], null);
        graphics.drawImage(particonImgs[choiceIndex], x - 55, 30, 20);
        graphics.setColor(0x0);
        // Drawing text twice, one pixel apart, gives a bold look. The same pattern is used
        // throughout.
        BitmapFont.drawText(graphics, texts[21+choiceIndex], x - 5, 45, 20);
        BitmapFont.drawText(graphics, texts[21+choiceIndex], x - 5 + 1, 45, 20);
        // The ball images are skipped on every third frame, so they blink.
        if (this.frame % 3 != 0) {
            graphics.drawImage(ballImages[1], x - 80, 45, 20);
            graphics.drawImage(ballImages[0], x + 90, 45, 20);
        }
        this.graphics.setColor(0xdfffff);
        this.graphics.fillRect(3, 80, this.screenWidth - 6, 60);
        this.graphics.setColor(0xffffff);
        this.graphics.fillRect(3, 85, this.screenWidth - 6, 50);
        drawTeamCard(this.graphics, x - 80, 88, bestPlayerIndex);
        this.graphics.setColor(0x0);
        BitmapFont.drawText(graphics, texts[27 + bestPlayerIndex ], x - 20, 92, 20);
        BitmapFont.drawText(graphics, texts[27 + bestPlayerIndex ], x - 20+1, 92, 20);
        this.graphics.setColor(0x6dac);
        BitmapFont.drawText(graphics, texts[89], x - 20, 107, 20);
        BitmapFont.drawText(graphics, texts[89], x - 20+1, 107, 20);
        BitmapFont.drawText(graphics, new StringBuffer().append("").append(game.slotValues[bestPlayerIndex][choiceIndex]).toString(), x + 80, 107, 24);
        BitmapFont.drawText(graphics, new StringBuffer().append("").append(game.slotValues[bestPlayerIndex][choiceIndex]).toString(), x + 80 + 1, 107, 24);
    }

    private void drawTeamTable() {
        int x = this.centerX;
        drawMenu(texts[124], null);
        graphics.drawImage(particonImgs[choiceIndex], x - 55, 30, 20);
        graphics.setColor(0x0);
        BitmapFont.drawText(graphics, texts[21+choiceIndex], x - 5, 45, 20);
        BitmapFont.drawText(graphics, texts[21+choiceIndex], x - 5 + 1, 45, 20);
        if (this.frame % 3 != 0) {
            graphics.drawImage(ballImages[1], x - 80, 45, 20);
            graphics.drawImage(ballImages[0], x + 90, 45, 20);
        }
        this.graphics.setColor(0x6dac);
        this.graphics.fillRect(0, 80, this.screenWidth, this.mode);
        this.graphics.setColor(0xffffff);

        BitmapFont.drawText(graphics, texts[61], 5, 80, 20);
        BitmapFont.drawText(graphics, texts[61], 5 - 1, 80, 20);

        BitmapFont.drawText(graphics, texts[127], x, 80, 17);
        BitmapFont.drawText(graphics, texts[127], x + 1, 80, 17);
        BitmapFont.drawText(graphics, texts[89], this.screenWidth - 5, 80, 24);
        BitmapFont.drawText(graphics, texts[89], this.screenWidth - 5 - 1, 80, 24);
        this.graphics.setColor(0x0);
        // Three rows, each placed at 80 + (row + 1) * mode + 5.
        for (int row = 0; row < 3; row++) {
            BitmapFont.drawText(graphics, new StringBuffer().append("").append(row + 1).toString(), 5, 80 + (row + 1) * this.mode + 5, 20);
            BitmapFont.drawText(graphics, labelTable[choiceIndex][row], x, 80 + (row + 1) * this.mode + 5, 17);
            BitmapFont.drawText(graphics, new StringBuffer().append("").append(playerParams[choiceIndex][row]).toString(), this.screenWidth - 5, 80 + (row + 1) * this.mode + 5, 24);
        }
        this.graphics.setColor(0xffffff);
        this.graphics.fillRect(3, 80 + 6 * this.mode + 5, this.screenWidth - 6, this.mode);
        this.graphics.setColor(0x6dac);
        BitmapFont.drawText(graphics, texts[16], 5, 80 + 5 * this.mode + 5, 20);
        BitmapFont.drawText(graphics, texts[16], 5 - 1, 80 + 5 * this.mode + 5, 20);
        BitmapFont.drawText(graphics, texts[127], x, 80 + 5 * this.mode + 5, 17);
        BitmapFont.drawText(graphics, texts[127], x + 1, 80 + 5 * this.mode + 5, 17);
        BitmapFont.drawText(graphics, texts[89], this.screenWidth - 5, 80 + 5 * this.mode + 5, 24);
        BitmapFont.drawText(graphics, texts[89], this.screenWidth - 5 - 1, 80 + 5 * this.mode + 5, 24);
        this.graphics.drawLine(0, 80 + 5 * this.mode, this.screenWidth, 80 + 5 * this.mode);
        this.graphics.setColor(0xff0000);
        // The own entry is hidden whenever frame is a multiple of 10. loopIndex 0 and 1 draw it at
        // x and x + 1.
        if (this.frame % 10 != 0) {
        	loopIndex = 0;
            for (loopIndex = 0; loopIndex < 2; loopIndex++) {
                BitmapFont.drawText(graphics, new StringBuffer().append("").append(playerIds[choiceIndex]).toString(), 5 + loopIndex, 80 + (6 * this.mode + 5), 20);
                BitmapFont.drawText(graphics, game.label, x + loopIndex, 80 + (6 * this.mode + 5), 17);
                BitmapFont.drawText(graphics, new StringBuffer().append("").append(counters[choiceIndex]).toString(), this.screenWidth - 5 + loopIndex, 80 + (6 * this.mode + 5), 24);
            }
        }
    }

    private void drawConfirm(Graphics graphics) {
        drawMenu((String) null, (String) null);
        drawOutlinedText(graphics, new StringBuffer().append(texts[130]).append(" ").append(texts[44]).append("?").toString(), this.centerX, this.groundY - 20,
                17);
    }

    private void drawState() {
        switch (kind) {
        case 0:
            drawScene(graphics);
            break;
        case 1:
            drawScene2(graphics);
            break;
        case 2:
            drawStage(graphics);
            break;
        case 3:
            drawSettings(graphics);
            break;
        case 4:
            drawStage2(graphics);
            break;
        }
        if (screenState == 100) {
            drawOverlay(graphics);
            return;
        }
        if (gameState == 106) {
            if (actionTick != 0) {
                drawActionScreen();
                return;
            }
        } else {
            if (gameState == 92) {
                drawSummaryScreen(graphics);
                return;
            }
            if (gameState > 2 && gameState < 100) {
                graphics.drawImage(buttonImages2[4], 1, this.screenHeight2 - 10, 20);
            }
        }
    }

    private void drawTextBlock(String text, int x, int y, int width, int height) {
        // The number of lines that fit is height / mode. Drawing starts at line scrollIndex and
        // stops early when the wrapped text runs out.
        visibleCount = height / mode;
        String[] lines = wrapText(text, width - 15);
        lineCount = lines.length;
        graphics.setColor(0);
        loopIndex = 0;
        while (loopIndex < visibleCount) {
            if (loopIndex == lineCount) {
                return;
            }
            BitmapFont.drawText(graphics, lines[scrollIndex + loopIndex], x + 10, y + mode * loopIndex, 20);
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
    }

    // Records which language resources are present in the jar.
    private void detectLanguages() {
        // A language counts as present only if its resource opens and one byte can be read. A
        // missing resource throws on read and is skipped.
        for (int i = 0; i < languages.length; i++) {
            try {
                InputStream resourceAsStream = getClass().getResourceAsStream(languages[i]);
                resourceAsStream.read();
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
        graphics.setClip(0, 0, screenWidth, screenHeight2);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight2);
        // thickness is 15 on screens wider than 128 px and 10 otherwise.
        int thickness = screenWidth > 128 ? 15 : 10;
        int earHeight = thickness + 5;
        int earWidth = thickness + 2;
        int size = screenWidth / 3 * 2;
        // Shift binds looser than minus, so this is (screenWidth - size) / 2. For a width of 240,
        // size is 160 and left is 40.
        int left = screenWidth - size >> 1;
        int top = screenHeight2 - size - earHeight >> 1;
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
        int listTop = screenHeight2 - (font.getHeight() + 2) * languageCount >> 1;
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
}
