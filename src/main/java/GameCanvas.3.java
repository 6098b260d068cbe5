import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that both draws and handles keys for every screen. Key handling switches on the static
 * screenState, and the sub-states of each screen live in the shared fields below.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static final String[] strings = new String[131];
    public final Font font;
    public final int mode;
    public String status;
    public int dragY;
    public int aimY;
    public static final int[] levelTable;
    public static Midlet midlet;
    private static SaveData game;
    public Graphics graphics;
    public int screenWidth;
    public int screenHeight2;
    public int centerX;
    public int groundY;
    public int nextState;
    public int step;
    public int level;
    public int frame;
    public int menuIndex2;
    public int axis;
    public int depth;
    public int optionIndex;
    public int extraLives;
    public int scrollPos;
    public int kind;
    public int upgradeFirst;
    public int upgradeSecond;
    public int upgradeCost;
    public int cursor2;
    public int mode2;
    public int menuStep;
    public int levelIndex;
    public int cursorX;
    public int columnLevel;
    public int maxDistance;
    public int ceilingAltitude;
    public int groundLevel;
    public int connectState;
    public int musicFlag;
    public int dragCost;
    public int anchorY;
    public int animTick;
    public int loopIndex;
    public int waitTicks;
    public int scoreTotal;
    public int bonusTotal;
    public int actionTick;
    public int scrollIndex;
    public static int screenState;
    public static int gameState;
    public static int nextScreen;
    public static int subState2;
    public int panelTop;
    public boolean running;
    public boolean hasPanel;
    public int visibleStart;
    public int visibleCount;
    public int choiceIndex;
    public int lastKey;
    public boolean keyPending;
    public Image cloudImage;
    public Image backgroundImage;
    public Image groundImage;
    public Image[] menuImgs;
    public Image groundTile;
    public Image beachImage;
    public Image[] decorImages;
    public Image pressAnyKeyImg;
    public Image birdImage;
    public Image[] boatImages;

    // Splits text into lines that fit the given width; '&' forces a line break.
    private static String[] wrapText(String text, int width) {
        char ch = ' ';
        char c2 = '&';
        int len = text.length();

        // Capacity guess of three slots per full line width of text, at least five. For example,
        // text 300 px wide at width 100 gives (300/100)*3 = 9 slots. width must not be zero, and
        // the array grows below if the guess is too small.
        int estimatedLines = (TextRenderer.textWidth(text) / width) * 3;
        if (estimatedLines < 5)
            estimatedLines = 5;
        String[] texts = new String[estimatedLines];

        int tIdx = 0;
        int s = 0;
        int index1, index2, index3;
        int lastBreak = index1 = index2 = index3 = 0;
        // index1 is the next '&', or len once none remain. Because it becomes len, it will equal
        // index2 when the spaces run out, and that is what forces the final tail out as a line.
        index1 = text.indexOf(c2);
        if (-1 == index1)
            index1 = len;
        do {
            // 空格处可断行，'&' 处强制换行
            index2 = text.indexOf((char) ch, index2 + 1);
            if (-1 == index2)
                index2 = len;
            else {
                // index3 is the end of the word after index2, either the next space or an earlier
                // '&'. It is used to test whether adding that word would overflow the width.
                index3 = text.indexOf((char) ch, index2 + 1);
                if (-1 == index3)
                    index3 = len;
                int newPos;
                if (index1 != len && (newPos = text.indexOf((char) c2, index2 + 1)) < index3)
                    index3 = newPos;
            }
            // A '&' at or before the candidate space forces the break there. Once no '&' and no
            // space remain, both indices equal len, so the leftover text is always emitted.
            if (index1 <= index2) {
                lastBreak = 1;
                index2 = index1;
                index1 = text.indexOf((char) c2, index1 + 1);
                if (-1 == index1)
                    index1 = len;
            }
            // The line is cut only when a break is forced or when the next word would not fit.
            // Otherwise the words keep accumulating.
            if (1 == lastBreak || width < TextRenderer.substringWidth(text, s, index3 - s)) {
                lastBreak = 0;
                // A single word wider than the line is cut back until it fits in width - 10, which
                // leaves room for the appended "-".
                if (width < TextRenderer.substringWidth(text, s, index2 - s)) {
                    do {
                        index2--;
                    } while (width - 10 < TextRenderer.substringWidth(text, s, index2 - s));
                    texts[tIdx] = new StringBuffer().append(text.substring(s, index2)).append("-").toString();
                    // Together with the ++ below, this starts the next line at the first character
                    // that was not printed. In the normal case s skips past the space or '&'.
                    index2--;
                } else
                    texts[tIdx] = text.substring(s, index2);
                // When full, capacity doubles (5, 10, 20, ...) and the lines written so far are
                // copied over.
                if (++tIdx >= estimatedLines) {
                    String[] temp = new String[estimatedLines];
                    System.arraycopy(texts, 0, temp, 0, temp.length);
                    estimatedLines *= 2;
                    texts = new String[estimatedLines];
                    System.arraycopy(temp, 0, texts, 0, temp.length);
                }
                s = ++index2;
            }
        } while (index2 < len);
        // Trims the result to the lines actually produced.
        String[] result = new String[tIdx];
        System.arraycopy(texts, 0, result, 0, tIdx);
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
        // The title screen (-1) gets raw codes. Everywhere else the digits 2, 4, 5, 6 and 8 are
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
                handleTitleKey(key);
                // After a title key, the menu and record images are loaded.
                loadMenuImages();
                loadRecordImages();
                break;
            case 48:
                switch (subState2) {
                    case 0:
                        switch (key) {
                            case -7:
                                setScreen(4, gameState);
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
                                subState2 = 0;
                                setScreen(48, gameState);
                                break;
                            case -6:
                                subState2 = 2;
                                setScreen(48, gameState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (key) {
                            case -7:
                                subState2 = 3;
                                setScreen(48, gameState);
                                break;
                            case -6:
                                subState2 = 4;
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
                                // scrollIndex stays within 0 to visibleCount - visibleStart, the
                                // same range drawMenu maps onto the scroll thumb.
                                if (scrollIndex + visibleStart < visibleCount)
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
                            unloadMenuImages();
                            unloadSoccerImages();
                            unloadGameImages();
                            depth = mode2 = 0;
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
                            if (scrollIndex + visibleStart < visibleCount)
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
                            unloadGameImages();
                            depth = 0;
                            kind = 5;
                            nextState = 4;
                            setScreen(3, gameState);
                            break;
                        default:
                            break;
                    }
                } else if (gameState > 2 && gameState < 100) {
                    if (key == -6) {
                        mode2 = 1;
                        menuStep = 0;
                        depth = 0;
                        setScreen(100, gameState);
                        break;
                    }
                }
                // kind chooses the handler for values 0 to 4. kind 5 has none here.
                switch (kind) {
                    case 0:
                        handleSceneKey(key);
                        break;
                    case 1:
                        handleKey2(key);
                        break;
                    case 2:
                        handleKey3(key);
                        break;
                    case 3:
                        handleKey4(key);
                        break;
                    case 4:
                        handleSoftKey(key);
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
                            // Entering costs 5 from this level's rowFlags, and the check keeps the
                            // value from going negative. When it is short, scrollPos 1 shows a
                            // state where only -7 responds.
                            if (game.rowFlags[levelIndex] >= 5) {
                                game.rowFlags[levelIndex] -= 5;
                                // The level's grid values are copied into columnLevel and cursorX
                                // before play starts on screen 13 with gameState 0.
                                columnLevel = game.grid[levelIndex][0];
                                cursorX = game.grid[levelIndex][1];
                                unloadInfoStep();
                                actionTick = 0;
                                kind = 0;
                                setScreen(13, 0);
                            } else {
                                scrollPos = 1;
                                setScreen(screenState, gameState);
                            }
                            break;
                        case -2:
                            if (scrollIndex + visibleStart < visibleCount)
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
                        // extraLives holds optionIndex so that screen 11 reopens on the same
                        // option.
                        extraLives = optionIndex;
                        setScreen(11, gameState);
                        break;
                    case -6:
                        // Clears this level's grid row and row data and saves before returning.
                        game.resetGridRow(levelIndex);
                        game.resetRow(levelIndex);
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
                        extraLives = optionIndex;
                        setScreen(15, gameState);
                        break;
                    case 42:
                        extraLives = optionIndex;
                        optionIndex = 0;
                        cursor2 = 0;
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
                        // Edits are allowed only while optionIndex is below 2. cursor2 toggles
                        // between the two stats, 0 and 1.
                        if (optionIndex < 2)
                            if (cursor2 == 0)
                                cursor2 = 1;
                            else
                                cursor2 = 0;
                        break;
                    case -3:
                        if (optionIndex < 2)
                            if (cursor2 == 0 && upgradeFirst > 0) {
                                // Lowering a stat refunds 10 per step and never goes below zero
                                // pending steps.
                                upgradeFirst--;
                                upgradeCost -= 10;
                            } else if (cursor2 == 1 && upgradeSecond > 0) {
                                upgradeSecond--;
                                upgradeCost -= 10;
                            }
                        break;
                    case -4:
                        if (optionIndex < 2) {
                            // Each step costs 10, and another is allowed only if rowFlags covers
                            // the current total plus 10. With rowFlags 35, the checks at cost 0,
                            // 10 and 20 pass (35 >= 30), and at cost 30 the check 35 >= 40 fails.
                            // Each stat is also capped so that grid plus pending never exceeds
                            // altGrid for that column.
                            if (game.rowFlags[levelIndex] >= 10 + upgradeCost) {
                                optionIndex = 1;
                                if (cursor2 == 0 && upgradeFirst + game.grid[levelIndex][0] < SaveData.altGrid[levelIndex][0]) {
                                    upgradeFirst++;
                                    upgradeCost += 10;
                                } else if (cursor2 == 1 && upgradeSecond + game.grid[levelIndex][1] < SaveData.altGrid[levelIndex][1]) {
                                    upgradeSecond++;
                                    upgradeCost += 10;
                                }
                            } else if (cursor2 == 0 && upgradeFirst + game.grid[levelIndex][0] == SaveData.altGrid[levelIndex][0])
                                return;
                            else if (cursor2 == 1 && upgradeSecond + game.grid[levelIndex][1] == SaveData.altGrid[levelIndex][1])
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
                            // Commit adds the pending steps to the grid, deducts their cost and
                            // saves.
                            game.grid[levelIndex][0] += upgradeFirst;
                            game.grid[levelIndex][1] += upgradeSecond;
                            game.rowFlags[levelIndex] -= upgradeCost;
                            upgradeCost = 0;
                            game.save();
                            optionIndex = 0;
                            setScreen(screenState, gameState);
                        }
                        break;
                    case -7:
                        // Cancel works only from 0 or 1. It drops the pending steps and restores
                        // optionIndex from extraLives.
                        if (optionIndex == 0 || optionIndex == 1) {
                            upgradeFirst = upgradeSecond = upgradeCost = 0;
                            optionIndex = extraLives;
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
                handleSelectKey(key);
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
                        // level's stats and start at screen 10 with gameState 0.
                        if (kind == 5) {
                            scrollPos = 0;
                            optionIndex = 0;
                            setScreen(14, gameState);
                        } else {
                            columnLevel = game.grid[levelIndex][0];
                            cursorX = game.grid[levelIndex][1];
                            unloadInfoStep();
                            gameState = 0;
                            setScreen(10, gameState);
                            actionTick = 0;
                        }
                        break;
                    case -4:
                        // levelIndex wraps 0 to 2, which is also the boatImages index drawGround
                        // uses from screen 9 up.
                        if (levelIndex < 2)
                            levelIndex++;
                        else
                            levelIndex = 0;
                        break;
                    case -3:
                        if (levelIndex > 0)
                            levelIndex--;
                        else
                            levelIndex = 2;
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
                        // mode is stored as -1 or 1 and saved after the screen change.
                        game.mode = -1;
                        setScreen(2, gameState);
                        game.save();
                        break;
                    case -6:
                        game.mode = 1;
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
                handleInfoKey(key);
                break;
            case 100:
                // mode2 2 is the leave confirmation. It unloads every image set, calls
                // calculateReward, then goes to screen 3 with nextState 4.
                if (mode2 == 2) {
                    switch (key) {
                        case -6:
                            unloadBaseballImages();
                            unloadBasketballImages();
                            unloadGameImages();
                            unloadMenuImages();
                            unloadSoccerImages();
                            unloadInfoStep();
                            mode2 = 0;
                            depth = 0;
                            calculateReward();
                            nextState = 4;
                            setScreen(3, gameState);
                            break;
                        case -7:
                            mode2 = 1;
                            setScreen(screenState, gameState);
                            break;
                        default:
                            break;
                    }
                } else if (mode2 == 3) {
                    handleSelectKey(key);
                } else if (mode2 == 4) {
                    handleInfoKey(key);
                } else if (menuStep == 5) {
                    // depth cycles 0 to 3.
                    if (key == -1) {
                        if (depth > 0)
                            depth--;
                        else
                            depth = 3;
                    } else if (key == -2) {
                        if (depth < 3)
                            depth++;
                        else
                            depth = 0;
                    } else if (key == -6) {
                        depth = 0;
                        setScreen(nextScreen, gameState);
                        menuStep = 6;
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
    private void fillBackground(Graphics g, int r, int g2, int b) {
        g.setColor(r, g2, b);
        // The clip resets first so an earlier clip cannot limit the fill.
        g.setClip(0, 0, screenWidth, screenHeight2);
        g.fillRect(0, 0, screenWidth, screenHeight2);
    }

    private void drawSky(Graphics g) {
        // This first color is overwritten at once, so the fill is white.
        g.setColor(0, 0, 0);
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight2);
        // For step 1 to 19 the background image is drawn, for 20 to 39 the cloud is drawn with a 1
        // px jitter from frame % 2, and otherwise the ground image is centred. Anchor 17 is
        // HCENTER|TOP and 3 is HCENTER|VCENTER.
        if(step >= 1 && step < 20)
        {
            g.drawImage(backgroundImage, centerX, groundY - 20, 17);
            return;
        }
        if(step >= 20 && step < 40)
        {
            int startX = centerX + frame % 2;
            g.drawImage(cloudImage, startX, groundY - 40, 17);
            return;
        }
        g.drawImage(groundImage, centerX, groundY, 3);
    }

    private void drawGround(Graphics g) {
        int bottomY = screenHeight2;
        int bottomY2 = screenHeight2;
        bottomY2 -= 20;
        int startX = screenWidth - 0;
        startX -= 20;
        int y = screenHeight2 - 157;
        int width = 0;
        // Tiles repeat from x = 0 until past screenWidth, anchored BOTTOM|LEFT (36) at
        // screenHeight2 - 157, so the last tile may overhang.
        while (width <= screenWidth) {
            int i = width;
            g.drawImage(groundTile, i, y, 36);
            width += groundTile.getWidth();
        }
        // The beach is drawn right-anchored at centerX and then mirrored (transform 2,
        // TRANS_MIRROR) left-anchored at centerX, making a symmetric shore from one image.
        g.drawImage(beachImage, centerX, bottomY, 40);
        // 如上需横向翻转绘图
        g.drawRegion(beachImage, 0, 0, beachImage.getWidth(), beachImage.getHeight(), 2, centerX, bottomY, 36);
        // The bird appears only on screens taller than 210 and bobs 0 to 2 px.
        if (screenHeight2 > 210) {
            g.drawImage(birdImage, screenWidth - 0 - 90, 10 + frame % 3, 16 | 4);
        }
        // startX is screenWidth - 20, and narrow screens (under 200) shift it by +15.
        if (screenWidth < 200)
            startX += 15;
        // From screen 9 up, only the selected level's boat is drawn. Below that, all three are
        // drawn, so boatImages needs at least three entries.
        if(screenState >= 9) {
            g.drawImage(boatImages[levelIndex], startX - 10, bottomY2, 40);
        }else {
            g.drawImage(boatImages[2], (startX - 15), bottomY2 - 5, 40);
            g.drawImage(boatImages[0], startX, bottomY2, 40);
            if (screenWidth > 200)
                g.drawImage(boatImages[1], startX - 25, bottomY2, 40);
            else {
                int i = startX;
                g.drawImage(boatImages[1], i - 10, bottomY2, 40);
            }
        }
    }

    private void drawPanel(int panelX, int panelY, int panelW, int panelH) {
        int fillColor = 0xbcdeff;

        graphics.setClip(0, 0, screenWidth, screenHeight2);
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

    private void drawMenu(String name, String options) {
        int bottom = screenHeight2;
        int top = mode;
        top += 2;
        int right = screenWidth;
        right -= 5;
        right -= 5;
        int left = 5;
        // left2 equals screenWidth - 5, which puts the scrollbar on the right edge of the box.
        int left2 = left + right;
        int top2 = top+2;

        // The box height runs to panelTop when a panel is shown. The track is 4 px shorter, and
        // the thumb is one fifth of the track.
        int bottom2 = (hasPanel ? panelTop : bottom) - top - 5;
        int bottom3 = bottom2 - 4;
        int thumbMaxHeight = bottom3 / 5;
        int left4 = visibleCount - visibleStart;
        // The spare track is divided over the scrollable rows, and the guard avoids division by
        // zero. With a track of 200, a thumb of 40 and 7 rows, the step is 160 / 7 = 22.
        int thumbStep = (left4 <= 0) ? 0 : (bottom3 - thumbMaxHeight) / (visibleCount - visibleStart);
        graphics.setColor(0x6dac);
        graphics.fillRect(0, 0, screenWidth, screenHeight2);
        graphics.setColor(0xbcdeff);
        graphics.fillRect(left, top, right, bottom2);
        graphics.drawRect(left - 1, top + 1, right + 1, bottom2 - 3);
        graphics.drawRect(left - 2, top + 2, right + 3, bottom2 - 5);
        graphics.setColor(0);
        if (name != null) {
            String titleStr = new StringBuffer().append("<").append(name).append(">").toString();
            drawOutlinedText(graphics, titleStr, centerX, 2, 16 | 1);
        }
        String optStr = options;
        if(options != null)
            drawTextBox(options, left, top, right, bottom2);

        if(visibleStart < visibleCount && optStr != null)
        {
            graphics.setColor(0xbcdeff);
            graphics.fillRect(left2, top2, 3, bottom3);
            graphics.setColor(0xff0000);
            // On the last row the thumb is pinned to the track end, since 7 * 22 = 154 would leave
            // a 6 px gap.
            if(scrollIndex == visibleCount - visibleStart)
            {
                graphics.fillRect(left2, (top2 + bottom3) - thumbMaxHeight, 4, thumbMaxHeight);
                return;
            }
            graphics.fillRect(left2, top2 + scrollIndex * thumbStep, 4, thumbMaxHeight);
        }
    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int flags) {
        // Four offset copies in the caller's current color form the outline, so the caller must
        // set that color first. The method leaves the color white.
        TextRenderer.drawText(g, text, x - 1, y, flags);
        TextRenderer.drawText(g, text, x + 1, y, flags);
        TextRenderer.drawText(g, text, x, y - 1, flags);
        TextRenderer.drawText(g, text, x, y + 1, flags);
        g.setColor(255, 255, 255);
        TextRenderer.drawText(g, text, x, y, flags);
    }

    private void drawHud(Graphics g) {
        // bob follows 0, 0, 2, 2 as frame % 4 runs 0 to 3.
        int bob = frame % 4 / 2 * 2;
        if (step == 0) {
            // loadTitleImages is called on every frame while step stays 0.
            loadTitleImages();
        }
        if (step != 0) {
            g.setColor(0, 109, 172);
            g.fillRect(0, 0, screenWidth, screenHeight2);
            g.setColor(188, 222, 255);
            g.fillRect(0, groundY - 17, screenWidth, 35);
            g.fillRect(0, groundY - 4, screenWidth, 4);
            g.fillRect(0, groundY - 25, screenWidth, 4);
            g.fillRect(0, groundY + 21, screenWidth, 4);
            g.fillRect(0, groundY - 30, screenWidth, 2);
            g.fillRect(0, groundY + 28, screenWidth, 2);
            g.setColor(16777215);
            g.fillRect(0, groundY - 7, screenWidth, 15);
        }
        if (step == 1) {
            g.drawImage(decorImages[4], centerX + 2, groundY - 16, 20);
        } else if (step >= 2) {
            g.drawImage(decorImages[3], centerX - 39, groundY - 60, 20);
            g.drawImage(decorImages[6], centerX - 76, groundY - 76, 20);
            g.drawImage(decorImages[7], centerX + 37, groundY - 61, 20);
            g.drawImage(decorImages[8], centerX + 32, groundY - 35, 20);
            g.drawImage(decorImages[9], centerX + 40, groundY + 17, 20);
        }
        if (step > 4) {
            g.drawImage(decorImages[5], centerX - 5 + bob, groundY - 49, 20);
        }
        if (step == 3) {
            g.drawImage(birdImage, centerX - 48, groundY - 7, 20);
        } else if (step > 3) {
            g.drawImage(decorImages[0], centerX - 74 + 8, groundY - 29 - bob, 20);
            g.drawImage(decorImages[2], centerX - 55, groundY + 25 - bob, 20);
            g.drawImage(decorImages[1], centerX - 6 - 68, groundY + 7 - 31 + bob, 20);
        }
        // 闪烁的提示图
        if (frame % 3 > 0) {
            // Shown on two of every three frames.
            g.drawImage(pressAnyKeyImg, centerX, screenHeight2 - 50, 17);
        }
        g.setColor(133);
        g.fillRect(0, panelTop, screenWidth, screenHeight2 - panelTop);
        g.setColor(16777215);
        TextRenderer.drawText(g, strings[128], centerX, screenHeight2, 33);
    }

    private void drawRows(Graphics g) {
        drawGround(g);
        int startY2 = 50;
        int height = 23;
        int x = centerX - 10 - 0;
        // The 23 px bar sits at 50 + menuIndex2 * 23, lined up with the image rows below.
        int paintY = startY2 + menuIndex2 * height;
        // 选中项的蓝色横条
        g.setColor(255);
        g.fillRect(0, paintY, centerX - 0, height);
        //图像绘制
        loopIndex = 0;
        while (loopIndex < 6) {
            g.drawImage(menuImgs[loopIndex], x, loopIndex * height + startY2, 24);
            loopIndex++;
        }
    }

    private void handleMenuKey(int key) {
        switch (key) {
            case -6:
            case -5:
                // Entry 5 opens the exit confirmation on screen 16. Other entries set step to 10.
                if (menuIndex2 == 5) {
                    setScreen(16, gameState);
                    return;
                }
                step = 10;
                break;
            case -2:
                // menuIndex2 wraps over six entries, 0 to 5.
                if (menuIndex2 < 5)
                    menuIndex2++;
                else
                    menuIndex2 = 0;
                return;
            case -1:
                if (menuIndex2 > 0)
                    menuIndex2--;
                else
                    menuIndex2 = 5;
                return;
            default:
                break;
        }
    }
}
