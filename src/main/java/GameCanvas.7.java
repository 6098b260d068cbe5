import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public final Font font;
    public final int textHeight;
    public String text;
    public boolean running;
    public static final int[] VALUE_TABLE;
    public Random random;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    public int menuItem;
    public int stepCounter;
    public int menuTimer;
    public int frameCount;
    public int menuCursor;
    public int selectedOption;
    public int scrollPos;
    public int textLine;
    public int textPage;
    public int[] scores;
    public int cursorX;
    public int cursorY;
    public int boxWidth;
    public int boxHeight;
    public int boxX;
    public int boxY;
    public int rimDx;
    public int rimDy;
    public int rimDz;
    public int rimDistance;
    public int[] figureFrames;
    public int resultCode;
    public int bouncesLeft;
    public int selectedPlayer;
    public int viewMode;
    public int viewStep;
    public int targetViewMode;
    public int controlStat;
    public int powerStat;
    public int difficulty;
    public int lives;
    public int[] playerPos;
    public int playerScreenX;
    public int playerScreenY;
    public int[] spritePos;
    public int spriteScreenX;
    public int spriteScreenY;
    public int spriteFrame;
    public int[] ballPos;
    public int[] ballVel;
    public int[] ballAccel;
    public int[] ballStartPos;
    public int[] ballTarget;
    public int flightFrames;
    public int ballScreenX;
    public int ballScreenY;
    public int shadowScreenX;
    public int shadowScreenY;
    public int effectType;
    public int windStrength;
    public int windDirection;
    public int zoneSizeX;
    public int zoneSizeY;
    public int zoneSizeZ;
    public int stageX;
    public int stageY;
    public int viewDistance;
    public int viewNear;
    public int viewFar;
    public int groundY;
    public int loopIndex;
    public int loadProgress;
    public int work;
    public int[] boardBasePos;
    public int[] boardPos;
    public int[] boardVel;
    public int[] boardAccel;
    public int boardScreenX;
    public int boardScreenY;
    public int bonusType;
    public int boardMinX;
    public int boardMaxX;
    public int gauge;
    public int gaugeFalling;
    public int powerRating;
    public int distanceScale;
    public int gaugeRange;
    public int gaugeSpeed;
    public int shotGauge;
    public int effectTimer;
    public int effectFrame;
    public int effectStep;
    /**
     * [0] bonus points, [1] life change of +1, -1 or 0, [2] boost stat or -1.
     */
    public int[] rewards;
    /**
     * 0 miss, 1 rim touched without scoring, 2 scored, 3 clean perfect.
     */
    public int shotResult;
    public int shotCount;
    public int perfectCount;
    public int combo;
    public int maxCombo;
    public int score;
    public int bonusPoints;
    public int bonusItem;
    public int boostStat;
    public int boostAmount;
    public int boostShots;
    public int hitEffectTimer;
    public int[] rimPos;
    public int rimHit;
    public int boardHit;
    public int rimDistanceXZ;
    public int rimSize;
    public int blink;
    public int[][] tileMap;
    /**
     * Static, so screen and subState are shared by every instance.
     */
    public static int screen;
    public static int subState;
    public Image[] labelImages;
    public Image[] bonusIcons;
    public Image panelImage;
    public Image[] bannerImages;
    public Image[] spriteImages;
    public Image[] effectImages;
    public Image[] resultImages;

    private void drawShooter(Graphics graphics) {
        int[][] spriteOffsets = {{6, 26}, {6, 27}, {17, 28}, {9, 26}, {10, 26}};
        int[][] effectOffsets = {{20, 21, 25}, {13, 19, 19}, {0, -5, 5}, {0, -10, 10}, {0, -15, 15}};
        spriteScreenX = projectX(spritePos[2], spritePos[0]);
        spriteScreenY = projectY(spritePos[2], spritePos[1]);
        if (effectTimer > 0) {
            // Band thickness shrinks to 0 at effectTimer 2 and grows again, e.g. 6 pixels at 5 and
            // 2 at 3.
            int abs = Math.abs(2 - effectTimer);
            if (effectType == 9) {
                graphics.setColor(255, 0, 0);
            } else if (effectType == 10) {
                graphics.setColor(0, 0, 255);
            } else if (effectType == 11) {
                graphics.setColor(255, 255, 0);
            }
            graphics.fillRect(0, spriteScreenY - 15 - abs, screenWidth, abs * 2);
            graphics.fillRect(0, spriteScreenY - 10 - abs, screenWidth, abs * 2);
            graphics.fillRect(0, spriteScreenY - 5 - abs, screenWidth, abs * 2);
        }
        // Anchor 20 is TOP|LEFT. spriteOffsets needs a row for every spriteFrame used.
        graphics.drawImage(spriteImages[spriteFrame], spriteScreenX - spriteOffsets[spriteFrame][0], spriteScreenY - spriteOffsets[spriteFrame][1], 20);
        if (effectTimer > 0) {
            if (effectType == 9) {
                // Above 3 the first frame is held. At 3, 2, 1 frames 0, 1, 2 play with the
                // matching x offset from effectOffsets row 0, or row 1 for type 10.
                if (effectTimer > 3) {
                    graphics.drawImage(effectImages[0], spriteScreenX - effectOffsets[0][0], spriteScreenY - 45, 20);
                } else {
                    int frame = 3 - effectTimer;
                    graphics.drawImage(effectImages[frame], spriteScreenX - effectOffsets[0][frame], spriteScreenY - 45, 20);
                }
            } else if (effectType == 10) {
                if (effectTimer > 3) {
                    // Anchor 36 is BOTTOM|LEFT, so the image ends 2 pixels below the sprite point.
                    graphics.drawImage(effectImages[3], spriteScreenX - effectOffsets[1][0], spriteScreenY + 2, 36);
                } else {
                    int frame = 3 - effectTimer;
                    graphics.drawImage(effectImages[frame + 3], spriteScreenX - effectOffsets[1][frame], spriteScreenY + 2, 36);
                }
            } else if (effectType == 11) {
                if (effectTimer > 3) {
                    // Anchor 17 is TOP|HCENTER.
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[2][0], spriteScreenY - 25, 17);
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[2][1], spriteScreenY - 18, 17);
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[2][2], spriteScreenY - 18, 17);
                } else {
                    // three sparks spreading apart as the effect runs out
                    int row = 5 - effectTimer;
                    // row runs 2..4 as effectTimer goes 3..1, so rows 2 to 4 of effectOffsets hold
                    // only the spark spread of 5, 10 and 15 pixels.
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[row][0], spriteScreenY - 25 - effectTimer * 5, 17);
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[row][1], spriteScreenY - 18 + effectTimer * 5, 17);
                    graphics.drawImage(effectImages[6], spriteScreenX - effectOffsets[row][2], spriteScreenY - 18 + effectTimer * 5, 17);
                }
            }
        }
        if (bonusItem == 1) {
            graphics.drawImage(bonusIcons[frameCount % 2], spriteScreenX, spriteScreenY - 50, 17);
        }
    }

    private void updateGame() {
        // subState runs 0 loading, 2 intro, 3 new shot, 4 moving board, 5 gauge, 6 flight, 9
        // result, 1 game over. stepCounter is shared by all of them, so transitions leave it at 0.
        switch (subState) {
            case 0:
                // loading: reset the game, then load resources step by step
                if (stepCounter == 0) {
                    initGame();
                    loadProgress = 0;
                    stepCounter++;
                    return;
                }
                if (stepCounter == 1) {
                    // This is repeated on every update until it returns 100.
                    loadProgress = loadGameResources(selectedPlayer);
                    if (loadProgress == 100) {
                        stepCounter++;
                        repaint();
                        return;
                    }
                } else {
                    stepCounter = 0;
                    viewMode = 0;
                    targetViewMode = 0;
                    // Screen 13 skips state 106 and starts the intro directly with a single life.
                    if (screen == 13) {
                        lives = 1;
                        subState = 2;
                        return;
                    }
                    setState(screen, 106);
                }
                return;
            case 1:
                if (stepCounter == 0) {
                    // Checked only on the first update of game over. stepCounter then stops at 20.
                    resultCode = checkHighScore();
                    if (resultCode > 0) {
                        playSound(1);
                    }
                }
                if (stepCounter == 20) {
                    resultCode = 0;
                    break;
                }
                stepCounter++;
                break;
            case 2:
                // The intro runs 21 updates before the round starts.
                if (stepCounter <= 20) {
                    stepCounter++;
                    break;
                }
                prepareRound();
                stepCounter = 0;
                setState(screen, 3);
                break;
            case 3:
                stageY = screenHeight - 130;
                rewards[0] = 0;
                rewards[1] = 0;
                // -1 means no stat boost; 0 or 1 picks power or control.
                rewards[2] = -1;
                setupShot();
                loopIndex = 0;
                while (loopIndex < 3) {
                    figureFrames[loopIndex] = 0;
                    loopIndex++;
                }
                setState(screen, 4);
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
                if (stepCounter == 0) {
                    viewMode = 0;
                    targetViewMode = 0;
                    // 0 and 1 are misses: the streak and combo are reset, and one life is taken at
                    // step 3.
                    switch (shotResult) {
                        case 0:
                        case 1:
                            shotCount = 0;
                            combo = -1;
                            rewards[1] = -1;
                            loopIndex = 0;
                            while (loopIndex < 3) {
                                figureFrames[loopIndex] = 6;
                                loopIndex++;
                            }
                            break;
                        case 3:
                            // combo starts at -1, so the first perfect in a row earns no combo
                            // points and the second earns 100. It wraps to 0 after 100.
                            combo++;
                            if (combo > 100) {
                                combo = 0;
                            }
                            if (maxCombo < combo) {
                                maxCombo = combo;
                            }
                            // falls through: a perfect shot also counts as a hit
                        case 2:
                            if (bonusItem == 1) {
                                bonusPoints += 3;
                            }
                            if (shotResult == 2) {
                                // A plain hit ends the streak before bonus type 1 is valued.
                                // rewards[0] then goes negative and is not added.
                                combo = -1;
                            }
                            shotCount++;
                            if (screen != 13) {
                                switch (bonusType) {
                                    case 1:
                                        // E.g. combo 2 gives 400 points, added at step 10.
                                        rewards[0] = combo * 200;
                                        break;
                                    case 2:
                                        rewards[1] = 1;
                                        break;
                                    case 3:
                                        // Boost 0 raises power and 1 raises control by 3 in
                                        // updateStats for the next three shots.
                                        rewards[2] = Math.abs(random.nextInt()) % 2;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            loopIndex = 0;
                            while (loopIndex < 3) {
                                figureFrames[loopIndex] = Math.abs(random.nextInt()) % 2 + 4;
                                loopIndex++;
                            }
                            break;
                        default:
                            break;
                    }
                    stepCounter++;
                    break;
                }
                if (stepCounter < 20) {
                    // Points are added once, halfway through the 20-update result. E.g. a perfect
                    // with combo 2 and bonus type 1 scores 100 + 10 + 200 + 400 = 710.
                    if (stepCounter == 10) {
                        if (shotResult == 3) {
                            score += 100;
                            perfectCount++;
                        }
                        if (shotResult >= 2) {
                            score += 10;
                            if (combo > 0) {
                                score += combo * 100;
                            }
                            if (rewards[0] > 0) {
                                score += rewards[0];
                            }
                            if (rewards[2] >= 0) {
                                boostStat = rewards[2];
                                boostAmount = 3;
                                boostShots = 3;
                            }
                        }
                    }
                    // The life change is applied once per update over updates 3 to |rewards[1]| +
                    // 2, clamped to 0..5. With ±1 that is only update 3.
                    if (rewards[1] != 0 && stepCounter >= 3 && stepCounter < Math.abs(rewards[1]) + 3) {
                        if (rewards[1] > 0) {
                            lives++;
                            if (lives > 5) {
                                lives = 5;
                            }
                        } else if (rewards[1] < 0) {
                            lives--;
                            if (lives < 0) {
                                lives = 0;
                            }
                        }
                    }
                    stepCounter++;
                    break;
                }
                stepCounter = 0;
                viewMode = 0;
                // With lives left a new shot is set up. Otherwise screen 13 goes to state 91 and
                // other screens to game over.
                if (lives > 0) {
                    setState(screen, 3);
                    break;
                }
                if (screen == 13) {
                    setState(screen, 91);
                    break;
                }
                setState(screen, 1);
                break;
            default:
                break;
        }
        // blink is 1 on every third frame while the view is at rest.
        if (subState != 100 && viewMode == 0) {
            if (frameCount % 3 == 0) {
                blink = 1;
                return;
            }
            blink = 0;
        }
    }

    private void drawGame(Graphics graphics) {
        drawBackground(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (subState == 2) {
            drawIntro(graphics);
            drawBall(graphics);
            drawHud(graphics);
            return;
        }
        if (subState == 9) {
            drawFigure(graphics, stageX - 45, stageY + 25, 0, figureFrames[0]);
            drawFigure(graphics, stageX - 100, stageY - 5, 1, figureFrames[1]);
            drawFigure(graphics, stageX + 130, stageY, 3, figureFrames[2]);
            drawBall(graphics);
            if (shotResult == 3) {
                graphics.drawImage(bannerImages[0], centerX, centerY - 70, 17);
            }
            // resultImages is indexed by shotResult 0..3.
            graphics.drawImage(resultImages[shotResult], centerX, centerY - 40, 17);
            if (shotResult >= 2) {
                graphics.drawImage(panelImage, centerX, centerY - 14, 17);
                graphics.drawImage(labelImages[19], centerX - 60, centerY - 11, 20);
                drawNumber(graphics, 10, centerX + 60, centerY - 10, 0);
                // Only one bonus type is set per shot, so these three panels share the slot at
                // centerY + 32.
                if (rewards[0] > 0) {
                    graphics.drawImage(panelImage, centerX, centerY + 32, 17);
                    graphics.drawImage(labelImages[7], centerX - 60, centerY + 35, 20);
                    graphics.drawImage(labelImages[1], centerX - 18, centerY + 35, 20);
                    drawNumber(graphics, rewards[0], centerX + 60, centerY + 36, 0);
                }
                if (rewards[1] > 0) {
                    graphics.drawImage(panelImage, centerX, centerY + 32, 17);
                    graphics.drawImage(labelImages[7], centerX - 45, centerY + 35, 20);
                    graphics.drawImage(labelImages[2], centerX - 3, centerY + 35, 20);
                }
                if (rewards[2] >= 0) {
                    graphics.drawImage(panelImage, centerX, centerY + 32, 17);
                    graphics.drawImage(labelImages[7], centerX - 45, centerY + 35, 20);
                    // Boost 0 or 1 picks label 3 or 4.
                    graphics.drawImage(labelImages[3 + rewards[2]], centerX - 3, centerY + 35, 20);
                }
                if (bonusItem == 1) {
                    drawBonusItem(graphics);
                }
            }
            if (shotResult == 3) {
                graphics.drawImage(panelImage, centerX, centerY + 2, 17);
                graphics.drawImage(labelImages[9], centerX - 60, centerY + 5, 20);
                drawNumber(graphics, 100, centerX + 60, centerY + 6, 0);
                if (combo > 0) {
                    graphics.drawImage(panelImage, centerX, centerY + 17, 17);
                    graphics.drawImage(labelImages[0], centerX - 60, centerY + 20, 20);
                    drawNumber(graphics, combo * 100, centerX + 60, centerY + 21, 0);
                }
            }
            drawHud(graphics);
            return;
        }
        if (subState == 1) {
            drawGameOver(graphics);
        }
    }

    private void handleGameKey(int keyCode) {
        if (subState == 4) {
            switch (keyCode) {
                // fire key or '5'
                case -5:
                case 53:
                    // The ball is moved to the release position before the gauge starts.
                    ballPos[0] = ballStartPos[0];
                    ballPos[1] = ballStartPos[1];
                    ballPos[2] = ballStartPos[2];
                    viewStep = 0;
                    viewMode = 2;
                    targetViewMode = 2;
                    setState(screen, 5);
                    break;
                default:
                    break;
            }
            return;
        }
        if (subState == 5) {
            switch (keyCode) {
                case -5:
                case 53:
                    // The gauge is locked here, followed by the same steps as the automatic shot
                    // in updateGauge.
                    shotGauge = gauge;
                    aimShot();
                    viewMode = 3;
                    targetViewMode = 3;
                    stepCounter = 0;
                    setState(screen, 6);
                    break;
                default:
                    break;
            }
            return;
        }
        // Keys are ignored during the first two updates of game over.
        if (subState == 1 && stepCounter > 1) {
            switch (keyCode) {
                // right soft key: leave the game
                case -7:
                    {
                        releaseGameResources();
                        selectedOption = 0;
                        stopMusic();
                        stepCounter = 0;
                        // Goes to screen 3 keeping the current subState.
                        setState(3, subState);
                        menuItem = 4;
                        break;
                    }
                // left soft key: play again
                case -6:
                    {
                        stopMusic();
                        stepCounter = 0;
                        initGame();
                        setState(screen, 2);
                        return;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * World units: x runs across, y grows downward from the floor at groundY, and z is depth with
     * the shooter at 6300 and the board at 1200. E.g. the rim sits at y 1500 - 2600 = -1100, z
     * 1600, 400 in front of the board.
     */
    private void initGame() {
        int[] startHeights = {1300, 1200, 1400};
        viewDistance = 100000;
        viewNear = 3000;
        viewFar = viewDistance - 1000;
        groundY = 1500;
        zoneSizeX = 400;
        zoneSizeY = 400;
        zoneSizeZ = 600;
        stageX = centerX;
        stageY = screenHeight - 130;
        playerPos[0] = 0;
        playerPos[1] = groundY;
        playerPos[2] = 6300;
        work = perspectiveScale(playerPos[2]);
        playerScreenX = projectX(work, playerPos[0]);
        playerScreenY = projectY(work, playerPos[1]);
        viewMode = 0;
        targetViewMode = 0;
        viewStep = 0;
        lives = 5;
        ballStartPos[0] = 0;
        // The release height depends on selectedPlayer, which must be 0..2; player 0 releases at y
        // 200.
        ballStartPos[1] = playerPos[1] - startHeights[selectedPlayer];
        ballStartPos[2] = playerPos[2] - 300;
        ballPos[0] = 0;
        ballPos[1] = playerPos[1] - 700;
        ballPos[2] = playerPos[2];
        boardBasePos[0] = 0;
        boardBasePos[1] = groundY - 2825;
        boardBasePos[2] = 1200;
        rimPos[0] = 0;
        rimPos[1] = groundY - 2600;
        rimPos[2] = 1600;
        rimSize = 250;
        gauge = 0;
        shotResult = 0;
        combo = -1;
        maxCombo = 0;
        score = 0;
        boostStat = -1;
        boostAmount = 0;
        boostShots = 0;
        shotCount = 0;
        perfectCount = 0;
        bonusPoints = 0;
        bonusItem = 0;
        effectTimer = 0;
        effectFrame = 0;
        effectStep = 0;
        // Stats are derived after boostShots is cleared, so no boost carries into a new game.
        updateStats();
        shotGauge = 0;
        loadProgress = 0;
    }

    /**
     * Derives gauge and distance tuning from power and control. It runs once per shot from
     * setupShot, so a boost lasts boostShots shots. The per-player limits clamp only boosted
     * values.
     */
    private void updateStats() {
        int power = powerStat;
        int control = controlStat;
        if (boostShots > 0) {
            if (boostStat == 0) {
                power += boostAmount;
            } else if (boostStat == 1) {
                control += boostAmount;
            }
            if (power > PlayerData.statLimits[selectedPlayer][0]) {
                power = PlayerData.statLimits[selectedPlayer][0];
            }
            if (control > PlayerData.statLimits[selectedPlayer][1]) {
                control = PlayerData.statLimits[selectedPlayer][1];
            }
            boostShots--;
        }
        // E.g. power 5, control 8 gives powerRating 130, gaugeRange 10000/130 = 76, distanceScale
        // 31, divisor 6 and gaugeSpeed 12. The gauge then needs 7 updates to pass 76.
        powerRating = 110 + power * 4;
        gaugeRange = 10000 / powerRating;
        distanceScale = 15 + control * 2;
        int divisor;
        // The divisor is capped at 10, which is reached from control 40; a larger divisor gives a
        // slower gauge.
        if ((divisor = 5 + control / 8) > 10) {
            divisor = 10;
        }
        gaugeSpeed = gaugeRange / divisor;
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
        work = perspectiveScale(ballPos[2]);
        ballScreenX = projectX(work, ballPos[0]);
        ballScreenY = projectY(work, ballPos[1]);
        work = perspectiveScale(ballPos[2]);
        shadowScreenX = projectX(work, ballPos[0]);
        shadowScreenY = projectY(work, groundY);
        boardPos[0] = boardBasePos[0];
        boardPos[1] = boardBasePos[1];
        boardPos[2] = boardBasePos[2];
        loopIndex = 0;
        while (loopIndex < 3) {
            boardVel[loopIndex] = 0;
            boardAccel[loopIndex] = 0;
            loopIndex++;
        }
        gauge = 0;
        gaugeFalling = 0;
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
        boardPos[0] += windShift;
        bonusItem = 0;
        // shotCount counts hits in a row and resets on a miss. So every third consecutive shot is
        // a bonus shot of type 1..3 and has no bonus item.
        if (shotCount % 3 == 2) {
            bonusType = Math.abs(random.nextInt()) % 3 + 1;
        } else {
            bonusType = 0;
            // Only the value 1 is tested later. Draws above 900 - difficulty*10 become 1, e.g. 99
            // of 1000 at difficulty 0 and 159 at difficulty 6.
            bonusItem = Math.abs(random.nextInt()) % 1000;
            if (bonusItem > 900 - difficulty * 10) {
                bonusItem = 1;
            }
        }
        if (bonusType == 1) {
            boardMinX = -700;
            boardMaxX = 700;
            // Bonus type 1 gives a faster board over a wider range, 181..200 + difficulty*10 units
            // per update. Otherwise the speed is 100..119 + difficulty*10.
            boardVel[0] = 200 + difficulty * 10 - Math.abs(random.nextInt()) % 20;
        } else {
            boardMinX = -600;
            boardMaxX = 600;
            boardVel[0] = Math.abs(random.nextInt()) % (20 + difficulty * 10) + 100;
        }
        int side;
        if ((side = Math.abs(random.nextInt()) % 2) == 1) {
            boardVel[0] = -boardVel[0];
        }
        work = perspectiveScale(boardPos[2]);
        boardScreenX = projectX(work, boardPos[0]);
        boardScreenY = projectY(work, boardPos[1]);
        viewMode = 1;
        targetViewMode = 1;
        updateStats();
        rimHit = 0;
        boardHit = 0;
        bouncesLeft = 10;
        shotResult = 0;
    }

    private void moveBoard() {
        // bonus type 2 makes the board stop and go
        if (bonusType == 2) {
            // Here stepCounter cycles 0..15. The board moves on the updates that count 0 to 10 and
            // on the reset, and holds for the five updates that take it from 10 to 15.
            if (stepCounter < 15) {
                stepCounter++;
                if (stepCounter > 10) {
                    return;
                }
            } else {
                stepCounter = 0;
            }
        }
        // Bounds are checked before moving, so the board can end one step past them. After
        // bouncesLeft reversals without a shot, the shot ends with shotResult still 0, a miss.
        if (boardPos[0] < boardMinX || boardPos[0] > boardMaxX) {
            boardVel[0] = -boardVel[0];
            bouncesLeft--;
            if (bouncesLeft <= 0) {
                stepCounter = 0;
                setState(screen, 9);
            }
            if (lives <= 0) {
                stepCounter = 0;
                setState(screen, 1);
            }
        }
        boardPos[0] += boardVel[0];
        boardPos[1] += boardVel[1];
        boardPos[2] += boardVel[2];
        work = perspectiveScale(boardPos[2]);
        boardScreenX = projectX(work, boardPos[0]);
        boardScreenY = projectY(work, boardPos[1]);
    }

    private void updateGauge() {
        if (gaugeFalling == 0) {
            gauge += gaugeSpeed;
        } else {
            gauge -= gaugeSpeed;
        }
        // a full gauge shoots by itself
        if (gauge > 100) {
            gauge = 100;
            gaugeFalling = 1;
            shotGauge = gauge;
            aimShot();
            viewMode = 3;
            targetViewMode = 3;
            stepCounter = 0;
            setState(screen, 6);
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
        ballTarget[0] = boardPos[0] + windX;
        ballTarget[1] = rimPos[1];
        // A gauge equal to gaugeRange lands at the rim's depth. Each point under moves the target
        // distanceScale units toward the shooter, and each point over moves it toward the board.
        // E.g. gaugeRange 90, distanceScale 15, gauge 100: 1600 - 150 = 1450.
        ballTarget[2] = rimPos[2] + (gaugeRange - gauge) * distanceScale + windZ;
        ballAccel[0] = 0;
        ballAccel[1] = 50;
        ballAccel[2] = 0;
        // number of frames to reach the target, then the start velocity for a gravity arc
        flightFrames = (ballPos[2] - ballTarget[2]) / 300;
        ballVel[2] = (ballTarget[2] - ballPos[2]) / flightFrames;
        // Because updateBall adds acceleration before moving, n frames cover n*v + a*n*(n+1)/2, so
        // the start speed is d/n - a*(n+1)/2. E.g. from y 200 to the rim at -1100 in 14 frames
        // with gravity 50: -1300/14 - 50*15/2 = -92 - 375 = -467.
        ballVel[0] = (ballTarget[0] - ballPos[0]) / flightFrames - ballAccel[0] * (flightFrames + 1) / 2;
        ballVel[1] = (ballTarget[1] - ballPos[1]) / flightFrames - ballAccel[1] * (flightFrames + 1) / 2;
        // updateBall reuses flightFrames as its flight counter, so it must start from zero.
        flightFrames = 0;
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
        rimDistanceXZ = distance(rimDx, rimDz);
        rimDy = Math.abs(rimPos[1] + 100 - ballPos[1]);
        // ball falling through the rim height
        if (shotResult < 2 && ballVel[1] > 0 && rimDy < ballVel[1]) {
            if (rimDistanceXZ <= 100) {
                // A perfect needs no earlier rim contact (shotResult still 0) and a ball not
                // moving back toward the shooter.
                if (ballVel[2] <= 0 && shotResult == 0) {
                    shotResult = 3;
                } else {
                    shotResult = 2;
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
                hitEffectTimer = 5;
                stepCounter = 0;
                playSound(5);
            } else if (rimDistanceXZ <= 200) {
                ballPos[1] = rimPos[1] - 100;
                ballVel[1] = 200;
                if (rimDz < 0) {
                    ballVel[2] = ballPos[2] - rimPos[2];
                    rimHit = 2;
                } else {
                    ballVel[2] = rimPos[2] - ballPos[2];
                    rimHit = 1;
                }
                ballVel[0] = rimPos[0] - ballPos[0];
                shotResult = 1;
                playSound(6);
            } else if (rimDistanceXZ < 300) {
                ballPos[1] = rimPos[1] - 100;
                if (ballVel[1] > 0) {
                    ballVel[1] = -ballVel[1];
                }
                rimHit = 1;
                shotResult = 1;
            }
        }
        // bounce off the backboard
        if (ballVel[2] <= 0) {
            work = Math.abs(1200 - ballPos[2]);
            if (work <= -ballVel[2] && Math.abs(ballPos[0]) < 900 && Math.abs(ballPos[1] - (groundY - 2900)) < 600) {
                ballPos[2] = 1200;
                ballVel[2] = -ballVel[2];
                boardHit = 1;
                playSound(6);
            }
        }
        // The far wall and the post behind the board send the ball back at half speed, and both
        // mark boardHit.
        if (ballPos[2] < -2000 && ballVel[2] < 0) {
            boardHit = 1;
            ballVel[2] = -ballVel[2] / 2;
        }
        if (Math.abs(ballPos[0]) < 300 && ballPos[2] < 100 && ballVel[2] < 0) {
            boardHit = 1;
            ballPos[2] = 100;
            ballVel[2] = -ballVel[2] / 2;
        }
        // bounce on the floor
        work = groundY - ballPos[1] - 100;
        if (work < 0) {
            ballPos[1] = groundY - 100 + work;
            ballVel[1] = -ballVel[1] / 2;
        }
        // A ball coming back within one step of the shooter is turned round at half speed.
        if (ballVel[2] > 0 && distance(ballPos[0] - playerPos[0], ballPos[2] - playerPos[2]) < ballVel[2]) {
            ballVel[2] = -ballVel[2] / 2;
        }
        // A flight always lasts 41 updates, whatever happens, before the result is shown.
        if (flightFrames < 40) {
            flightFrames++;
            return;
        }
        stepCounter = 0;
        setState(screen, 9);
    }
}
