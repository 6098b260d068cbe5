import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Canvas that runs the game as a state machine in gameState. updateState advances it and
 * paintScene draws it.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public boolean buttonHeld = false;
    public final int mode;
    public String statusText;
    public boolean paused;
    public static final int[] sinTable;
    public Graphics graphics;
    public Random random;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    public int nextState;
    public int step;
    public int frame;
    public int lastKey;
    public int menuIndex;
    public int optionIndex;
    public int extraLives;
    public int dragY;
    public int deltaZ;
    public int deltaY;
    public int hitZ;
    /**
     * Rows of {draw id, depth key}, rebuilt every frame in paintCharacter.
     */
    public int[][] drawOrder;
    public int[] bonusScores;
    public int bonusPoints;
    public int bounces;
    public int levelIndex;
    public int subState;
    public int aimPhase;
    public int animFrame;
    public int direction;
    public int cursorX;
    public int columnLevel;
    public int difficulty;
    public int lives;
    public int cannonScreenX;
    public int cannonScreenY;
    public int[] ballPos;
    public int[] currentPos;
    public int[] camPos;
    public int[] camVelocity;
    public int[] camAccel;
    public int[] launchPos;
    public int cameraScreenX;
    public int cameraScreenY;
    public int screenShipXCopy;
    public int screenShipX;
    public int aimX;
    public int aimY;
    public int aimZ;
    public int anchorX;
    public int anchorY;
    public int maxDistance;
    public int flashTick;
    public int groundLevel;
    public int loopIndex;
    public int progress;
    public int scaleIndex;
    public int animFrame2;
    public int musicFlag;
    public int retryTimer;
    public int[] initialVel;
    public int[] ballPos2;
    public int[] accumX;
    public int[] accumY;
    public int cannonOffsetX;
    public int cannonOffsetY;
    public int lastTick;
    public int leftBound;
    public int rightBound;
    public int cursorX2;
    public int aimOffsetX;
    public int swing;
    public int power;
    public int spinPhase;
    public int aimDir;
    public int aimBase;
    public int aimMin;
    public int aimMax;
    public int aimSpeed;
    public int clampMin;
    public int clampMax;
    public int shotRatio;
    public int clampMinY;
    public int clampMaxY;
    public int spread;
    public int baseRange;
    public int maxSteps;
    public int stepSize;
    public int savedPower;
    public int delay;
    public int bonusTimer;
    public int bonusCounter;
    public int[] bonusValues;
    public int hitType;
    public int hitStreak;
    public int bestScore;
    public int comboCount;
    public int bestCombo;
    public int score;
    public int bonus;
    public int bonusFlag;
    public int bumpAxis;
    public int bumpAmount;
    public int bumpTimer;
    public int fallStage;
    public int landX;
    public int landY;
    public int bounceDir;
    public int bounced;
    public int targetDistance;
    public int threshold;
    public int blinkFlag;
    /**
     * Rows of {x, y, z} per obstacle. Rows not placed in a round keep z at 0.
     */
    public int[][] hitTable;
    public int[][] depthTable;
    /**
     * Static, so every instance of this class shares these.
     */
    public static int screenState;
    public static int gameState;
    public Image[] iconImages;
    public Image basketBackImg;
    public Image groundTile;
    public Image[] arrowImages;
    public Image[] coinImgs;
    public Image barImage;
    public Image[] hitImgs;
    public Image[] bonusImages;
    public Image[] gageImgs;
    public Image[] basketballImgs;
    public Image[] ringImgs;
    public Image[] basketShooterImgs;
    public Image[] targetBasketImgs;
    public Image[] soccorResultImgs;

    private void updateTrajectory() {
        this.animFrame2 = depthOf(this.camPos[2]);
        this.cameraScreenX = projectX(this.animFrame2, this.camPos[0]);
        this.cameraScreenY = projectY(this.animFrame2, this.camPos[1]);
        // On short screens, when the ball projects above y = 30, the basket anchor moves down by
        // the shortfall, at most to 110. Example: cameraScreenY 10 adds 20. The ball is then
        // projected again so its y matches the moved view.
        if (this.screenHeight < 240 && this.cameraScreenY < 30) {
            this.anchorY += 30 - this.cameraScreenY;
            if (this.anchorY > 110) {
                this.anchorY = 110;
            }
            this.cameraScreenY = projectY(this.animFrame2, this.camPos[1]);
        }
        this.screenShipXCopy = this.cameraScreenX;
        // Shadow position: the ball's x at ground height groundLevel.
        this.screenShipX = projectY(this.animFrame2, this.groundLevel);
        // One size step per 1000 depth units, clamped to 0..9 because it indexes basketballImgs.
        // Example: z 4500 gives 5, and 49000 clamps to 9.
        this.scaleIndex = 1 + this.camPos[2] / 1000;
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
        updateTrajectory();
        for (; x <= this.screenWidth; x += this.groundTile.getWidth()) {
            graphics.drawImage(this.groundTile, x, top, 36);
        }
        // Graphics anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT. Transform 2 is
        // Sprite.TRANS_MIRROR. Together they draw the backboard and its mirror image meeting at
        // anchorX.
        graphics.drawImage(this.basketBackImg, this.anchorX, this.anchorY + 130, 40);
        graphics.drawRegion(this.basketBackImg, 0, 0, this.basketBackImg.getWidth(), this.basketBackImg.getHeight(), 2, this.anchorX, this.anchorY + 130, 36);
        paintCharacter(graphics);
        if (gameState == 4 || gameState == 5) {
            paintObstacle(graphics);
            drawCannon(graphics, this.centerX - 70, this.cannonOffsetY);
            graphics.drawImage(this.gageImgs[0], this.centerX + 40, this.cannonScreenY - 120, 20);
            graphics.setColor(0, 0, 0);
            // The black bar hides the unfilled part of the 100-pixel gauge. The two arrows mark
            // the current fill and savedPower.
            graphics.fillRect(this.centerX + 42, this.cannonScreenY - 116, 5, 100 - this.cursorX2);
            graphics.drawImage(this.arrowImages[0], this.centerX + 33, this.cannonScreenY - 22 - this.cursorX2, 20);
            graphics.drawImage(this.arrowImages[1], this.centerX + 48, this.cannonScreenY - 22 - this.savedPower, 20);
            if (this.bounces > 0 && this.bounces < 4) {
                drawNumber(graphics, this.bounces, this.centerX + 3, this.cannonOffsetY - 20, 0);
            }
        }
    }

    // Draws a flat three-line marker of the given half width at a projected ground point.
    private void drawLineMarker(int x, int y, int half) {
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
        this.drawOrder[1][1] = this.camPos[2];
        this.drawOrder[2][1] = this.ballPos[2];
        // Each row is {id, depth}: 0 is the hoop at fixed depth 1200, 1 is the ball and 2 is the
        // shooter. The switch draws rows in the order sortDrawOrder leaves them, so depth decides
        // overlap.
        sortDrawOrder(3);
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            switch (this.drawOrder[this.loopIndex][0]) {
                case 0:
                    graphics.drawImage(this.ringImgs[2], this.anchorX, this.anchorY - 89, 17);
                    if (this.fallStage == 0) {
                        graphics.drawImage(this.ringImgs[0], this.anchorX, this.anchorY - 46, 17);
                    }
                    break;
                case 1:
                    if (this.subState != 0) {
                        if (this.bounced == 1) {
                            graphics.drawImage(this.hitImgs[0], this.cameraScreenX, this.cameraScreenY, 3);
                            // bounced and bounceDir are one-shot flags, cleared once drawn.
                            // bounceDir 2 draws the effect behind the ball and 1 in front.
                            this.bounced = 0;
                        }
                        if (this.bounceDir == 2) {
                            graphics.drawImage(this.hitImgs[1], this.cameraScreenX, this.cameraScreenY + 10, 3);
                            this.bounceDir = 0;
                        }
                        drawLineMarker(this.screenShipXCopy, this.screenShipX, this.scaleIndex);
                        graphics.drawImage(this.basketballImgs[this.scaleIndex], this.cameraScreenX, this.cameraScreenY, 3);
                        if (this.bounceDir == 1) {
                            graphics.drawImage(this.hitImgs[1], this.cameraScreenX, this.cameraScreenY + 10, 3);
                            this.bounceDir = 0;
                        }
                        // fallStage counts frames of the alternate ring image. The break skips the
                        // threshold check while it runs. Case 0 draws the normal ring only when it
                        // is 0.
                        if (this.fallStage > 0) {
                            graphics.drawImage(this.ringImgs[1], this.anchorX, this.anchorY - 46, 17);
                            this.fallStage--;
                            break;
                        }
                        if (this.threshold > this.targetDistance) {
                            graphics.drawImage(this.ringImgs[0], this.anchorX, this.anchorY - 46, 17);
                        }
                    }
                    break;
                case 2:
                    paintOpponent(graphics);
                    break;
                default:
                    break;
            }
            this.loopIndex++;
        }
    }

    private void paintObstacle(Graphics graphics) {
        // In aim state 4, a lastTick 3 target near the centre (|x| < 300) is not drawn.
        if (gameState == 4 && lastTick == 3 && Math.abs(this.ballPos2[0]) < 300) {
            return;
        }
        if (this.bonusFlag == 1) {
            graphics.drawImage(this.coinImgs[this.frame % 2], this.cannonOffsetX, this.cannonOffsetY, 3);
            return;
        }
        graphics.drawImage(this.targetBasketImgs[this.lastTick], this.cannonOffsetX, this.cannonOffsetY, 3);
    }

    private void paintOpponent(Graphics graphics) {
        int[][] shooterOffsets = {{20, 66}, {19, 84}, {21, 96}, {22, 109}, {20, 70}, {16, 86}, {18, 85}, {16, 112}, {27, 81},
                {23, 93}, {26, 112}, {27, 130}};
        int[][] ringOffsets = {{10, 88}, {9, 92}, {11, 99}};
        int[][] backOffsets = {{-8, 62}, {-9, 67}, {-13, 75}, {-8, 61}, {-7, 66}, {-13, 72}};
        // shooterOffsets has four rows per levelIndex. ringOffsets has one row per level.
        int index = this.animFrame + this.levelIndex * 4;
        this.animFrame2 = depthOf(this.ballPos[2]);
        this.cannonScreenX = projectX(this.animFrame2, this.ballPos[0]);
        // A fixed 7 px downward shift from the projected ball position.
        this.cannonScreenY = projectY(this.animFrame2, this.ballPos[1]) + 7;
        if (this.subState == 0) {
            drawLineMarker(this.screenShipXCopy, this.screenShipX, this.scaleIndex);
            if (this.blinkFlag == 0) {
                graphics.drawImage(this.basketballImgs[6], this.cannonScreenX + 18, this.cannonScreenY - 23, 3);
            } else {
                graphics.drawImage(this.basketballImgs[6], this.cannonScreenX + 18, this.cannonScreenY - 12, 3);
            }
            graphics.drawImage(this.basketShooterImgs[this.animFrame], this.cannonScreenX - shooterOffsets[index][0], this.cannonScreenY - shooterOffsets[index][1], 20);
            graphics.drawImage(this.basketShooterImgs[4], this.cannonScreenX - ringOffsets[this.levelIndex][0], (this.cannonScreenY - ringOffsets[this.levelIndex][1]) + this.blinkFlag, 20);
            // backOffsets holds three rows per blinkFlag value, so blinkFlag must be 0 or 1.
            graphics.drawImage(this.basketShooterImgs[5 + this.blinkFlag], this.cannonScreenX - backOffsets[this.levelIndex + (this.blinkFlag * 3)][0], this.cannonScreenY - backOffsets[this.levelIndex + (this.blinkFlag * 3)][1], 20);
            return;
        }
        graphics.drawImage(this.basketShooterImgs[this.animFrame], this.cannonScreenX - shooterOffsets[index][0], this.cannonScreenY - shooterOffsets[index][1], 20);
    }

    private void updateState() {
        switch (gameState) {
            case 0:
                if (this.step == 0) {
                    resetGame();
                    this.progress = 10;
                    this.step = 1;
                    return;
                }
                if (this.step == 1) {
                    this.progress = loadSoccerStep(this.levelIndex);
                    // A progress of 100 or more means loading for this level finished.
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
                    this.bonusPoints = calculateReward();
                    if (this.bonusPoints > 0) {
                        playOnce(1);
                    }
                }
                if (this.step == 20) {
                    this.bonusPoints = 0;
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
                this.buttonHeld = false;
                // Per-round bonus slots: coin points, life change, and bump axis, where -1 means
                // none. Only one is set per round, so paintScene draws them all in the same row.
                this.bonusValues[0] = 0;
                this.bonusValues[1] = 0;
                this.bonusValues[2] = -1;
                this.loopIndex = 0;
                while (this.loopIndex < 3) {
                    this.bonusScores[this.loopIndex] = 0;
                    this.loopIndex++;
                }
                this.aimDir = 0;
                this.aimOffsetX = 0;
                this.step = 0;
                setScreen(screenState, 4);
                return;
            case 4:
                if (this.step == 0) {
                    // A lastTick 3 round does not start aiming here and stays at step 0 until a
                    // key advances it.
                    if (this.lastTick != 3) {
                        startAim();
                        return;
                    }
                    return;
                }
                // The camera covers half the remaining distance to depthTable[0], truncated toward
                // zero.
                this.camVelocity[0] = (this.depthTable[0][0] - this.camPos[0]) / 2;
                this.camVelocity[2] = (this.depthTable[0][2] - this.camPos[2]) / 2;
                this.swing = 0;
                this.step = 0;
                setScreen(screenState, 5);
                return;
            case 5:
                if (this.step == 0) {
                    setupCamera();
                    return;
                }
                // Vertical launch speed comes from swing, with gravity-like acceleration 15.
                this.camVelocity[1] = this.swing * -3;
                this.camAccel[1] = 15;
                this.power = 0;
                this.step = 0;
                setScreen(screenState, 6);
                return;
            case 6:
                if (this.step == 0) {
                    advanceAim();
                    return;
                }
                // Integer division: power below 8 gives no sideways acceleration.
                this.camAccel[0] = power / 8;
                this.cursorX2 = 0;
                this.step = 0;
                setScreen(screenState, 7);
                return;
            case 7:
                if (this.step == 0) {
                    finishAim();
                    return;
                }
                // cursorX2 is the gauge fill from 0 to 100, so maxSteps is that share of
                // baseRange. Example: baseRange 120 and cursorX2 50 give maxSteps 60. The depth
                // velocity then scales by 60 / 50; maxSteps 50 leaves it unchanged.
                this.maxSteps = (this.baseRange * this.cursorX2) / 100;
                this.camVelocity[2] = (this.camVelocity[2] * this.maxSteps) / 50;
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
                launchBall();
                scoreBall();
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
                                this.bonusScores[this.loopIndex] = 6;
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
                                switch (this.lastTick) {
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
                                this.bonusScores[this.loopIndex] = (Math.abs(this.random.nextInt()) % 2) + 4;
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
                    // Score is added once, on step 10. Example: hitType 3, comboCount 2, lastTick
                    // 1 gives bonusValues[0] = 400, so 100 + 10 + 200 + 400 = 710 points. The
                    // numbers drawn in paintScene (10, 100, comboCount * 100) match these
                    // additions.
                    if (this.step == 10) {
                        if (this.hitType == 3) {
                            this.score += 100;
                            this.bestScore++;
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

    private void paintScene(Graphics graphics) {
        drawBackdrop(graphics);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (gameState == 2) {
            drawIntro(graphics);
            drawPowerBars(graphics);
            drawHud2(graphics);
            return;
        }
        if (gameState == 9) {
            drawArrow(graphics, this.anchorX + 100, this.anchorY + 25, 4, this.bonusScores[0]);
            drawArrow(graphics, this.anchorX - 100, this.anchorY - 5, 1, this.bonusScores[1]);
            drawArrow(graphics, this.anchorX + 130, this.anchorY, 3, this.bonusScores[2]);
            drawPowerBars(graphics);
            if (this.hitType == 3) {
                graphics.drawImage(this.bonusImages[0], this.centerX, this.centerY - 70, 17);
            }
            if (this.hitType >= 2) {
                graphics.drawImage(this.soccorResultImgs[1], this.centerX, this.centerY - 40, 17);
            } else if (this.buttonHeld) {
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
                    drawWheel(graphics);
                }
            }
            drawHud2(graphics);
            return;
        }
        if (gameState == 1) {
            drawUpgradeMenu(graphics);
        }
    }

    private void handleKey3(int key) {
        switch (gameState) {
            case 1:
                if (this.step > 0) {
                    switch (key) {
                        case -7: {
                            unloadSoccerImages();
                            this.menuIndex = 0;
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
        this.flashTick = 45000;
        this.groundLevel = 300;
        this.anchorX = this.centerX;
        this.anchorY = this.screenHeight - 175;
        this.aimX = 100;
        this.aimY = 100;
        this.aimZ = 100;
        this.progress = 0;
        this.launchPos[0] = 0;
        this.launchPos[1] = this.groundLevel - 20;
        // Depths: target plane 45000, obstacles 48000, launch 49000, shooter 49100.
        this.launchPos[2] = this.flashTick + 4000;
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            this.initialVel[this.loopIndex] = 0;
            this.ballPos2[this.loopIndex] = 0;
            this.accumX[this.loopIndex] = 0;
            this.accumY[this.loopIndex] = 0;
            this.loopIndex++;
        }
        this.currentPos[0] = 0;
        this.currentPos[1] = this.groundLevel;
        this.currentPos[2] = this.flashTick + 100;
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            this.hitTable[this.loopIndex][2] = 0;
            this.loopIndex++;
        }
        this.camPos[0] = this.launchPos[0];
        this.camPos[1] = this.launchPos[1];
        this.camPos[2] = this.launchPos[2];
        this.ballPos[0] = this.launchPos[0] - 40;
        this.ballPos[1] = this.groundLevel;
        this.ballPos[2] = this.launchPos[2] + 100;
        this.animFrame = 0;
        this.aimPhase = 0;
        this.lives = 5;
        this.subState = 1;
        this.difficulty = 0;
        this.musicFlag = 300;
        this.retryTimer = 200;
        this.camAccel[1] = 15;
        this.hitType = 0;
        this.comboCount = -1;
        this.bestCombo = 0;
        this.bestScore = 0;
        this.score = 0;
        this.bumpAxis = -1;
        this.bumpAmount = 0;
        this.bumpTimer = 0;
        this.hitStreak = 0;
        this.bonus = 0;
        this.bonusFlag = 0;
        this.delay = 0;
        this.bonusTimer = 0;
        this.bonusCounter = 0;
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
        this.camPos[0] = this.launchPos[0] + offset;
        this.camPos[1] = this.launchPos[1];
        this.camPos[2] = this.launchPos[2];
        this.ballPos[0] = this.camPos[0] - 40;
        this.ballPos[1] = this.groundLevel;
        this.ballPos[2] = this.camPos[2] + 100;
        this.animFrame = 0;
        this.aimPhase = 0;
        this.direction = 1;
        this.subState = 1;
        initLayout();
        this.anchorX = this.centerX;
        this.anchorY = this.screenHeight - 175;
        this.landX = 0;
        this.landY = 0;
        this.hitType = -1;
        this.power = 0;
        this.swing = 0;
        if (this.screenWidth < 320) {
            this.anchorX -= (projectX(this.camPos[2], this.camPos[0]) - this.anchorX) / 3;
        }
        // The target start x is one of -100, 0, 100, 200 or 300.
        this.currentPos[0] = (Math.abs(this.random.nextInt()) % 5 - 1) * 100;
        this.currentPos[1] = this.groundLevel;
        this.currentPos[2] = this.flashTick + 100;
        if (this.difficulty >= 1) {
            int count;
            if (this.difficulty > 3) {
                count = 3;
            } else {
                count = this.difficulty;
            }
            for (int i = 0; i < 3; i++) {
                this.hitTable[i][2] = 0;
            }
            // Obstacle x positions relative to camPos[0] are: 1 obstacle at +150; 2 at +75 and
            // -75; 3 at +150, 0 and -150. Rows beyond count keep z at 0 from the loop above.
            for (int i = 0; i < count; i++) {
                if (count == 2) {
                    this.hitTable[i][0] = this.camPos[0] + 75 - (i * 150);
                } else {
                    this.hitTable[i][0] = this.camPos[0] - ((i - 1) * 150);
                }
                this.hitTable[i][1] = this.groundLevel;
                this.hitTable[i][2] = this.flashTick + 3000;
            }
        } else {
            this.loopIndex = 0;
            while (this.loopIndex < 3) {
                this.hitTable[this.loopIndex][2] = 0;
                this.loopIndex++;
            }
        }
        this.bonusFlag = 0;
        // Every third round (hitStreak % 3 == 2) gets a special target, lastTick 1 to 3. Other
        // rounds roll 0 to 999 for a coin bonus. At difficulty 0 rolls above 900 set bonusFlag to
        // 1, and each difficulty level lowers that bar by 10. Only the value 1 is tested later.
        if (this.hitStreak % 3 == 2) {
            this.lastTick = Math.abs(this.random.nextInt()) % 3 + 1;
        } else {
            this.lastTick = 0;
            this.bonusFlag = Math.abs(this.random.nextInt()) % 1000;
            if (this.bonusFlag > 900 - this.difficulty * 10) {
                this.bonusFlag = 1;
            }
        }
        switch (this.lastTick) {
            case 3:
                this.aimOffsetX = (Math.abs(this.random.nextInt()) % 10 - 5) * this.shotRatio;
            // Case 3 falls through into case 0 on purpose. lastTick 3 gets a random aimOffsetX,
            // then uses the same target placement as lastTick 0.
            case 0:
                // The target x is one of -600, -200 or 200. accumX is the opposite corner, 400
                // right and 410 down. It is only used to measure the target's projected size
                // below.
                this.ballPos2[0] = -600 + Math.abs(this.random.nextInt()) % 3 * 400;
                this.ballPos2[1] = this.groundLevel - 400;
                this.ballPos2[2] = this.flashTick;
                this.accumX[0] = this.ballPos2[0] + 400;
                this.accumX[1] = this.ballPos2[1] + 410;
                this.accumX[2] = this.ballPos2[2];
                break;
            case 1:
                // Narrower target: six x slots from -600 to 400, 200 wide.
                this.ballPos2[0] = -600 + Math.abs(this.random.nextInt()) % 6 * 200;
                this.ballPos2[1] = this.groundLevel - 400;
                this.ballPos2[2] = this.flashTick;
                this.accumX[0] = this.ballPos2[0] + 200;
                this.accumX[1] = this.ballPos2[1] + 410;
                this.accumX[2] = this.ballPos2[2];
                break;
            case 2:
                this.ballPos2[0] = -600 + Math.abs(this.random.nextInt()) % 3 * 400;
                // The y position also varies by 0 or 200, and the target is 200 tall instead of
                // 410.
                this.ballPos2[1] = this.groundLevel - 400 + Math.abs(this.random.nextInt()) % 2 * 200;
                this.ballPos2[2] = this.flashTick;
                this.accumX[0] = this.ballPos2[0] + 400;
                this.accumX[1] = this.ballPos2[1] + 200;
                this.accumX[2] = this.ballPos2[2];
                break;
        }
        this.cannonOffsetX = projectX(this.ballPos2[2], this.ballPos2[0]);
        this.cannonOffsetY = projectY(this.ballPos2[2], this.ballPos2[1]);
        this.leftBound = projectX(this.accumX[2], this.accumX[0]);
        this.rightBound = projectY(this.accumX[2], this.accumX[1]);
        // leftBound and rightBound end up as the projected width and height of the target, not
        // screen edges.
        this.leftBound = Math.abs(this.cannonOffsetX - this.leftBound);
        this.rightBound = Math.abs(this.cannonOffsetY - this.rightBound);
        // From here on the target position is stored relative to the basket anchor.
        this.cannonOffsetX -= this.anchorX;
        this.cannonOffsetY -= this.anchorY;
        this.bounced = 0;
    }

    private void initLayout() {
        int cursor = this.cursorX;
        int column = this.columnLevel;
        // A bump from a bonus raises the level stat on copies only, for bumpTimer rounds (3). It
        // is capped at SaveData.altGrid for the current level. bumpAxis 0 raises column and 1
        // raises cursor.
        if (this.bumpTimer > 0) {
            if (this.bumpAxis == 0) {
                column += this.bumpAmount;
            } else if (this.bumpAxis == 1) {
                cursor += this.bumpAmount;
            }
            if (column > SaveData.altGrid[this.levelIndex][0]) {
                column = SaveData.altGrid[this.levelIndex][0];
            }
            if (cursor > SaveData.altGrid[this.levelIndex][1]) {
                cursor = SaveData.altGrid[this.levelIndex][1];
            }
            this.bumpTimer--;
        }
        this.clampMin = -30;
        this.clampMax = 30;
        this.spinPhase = 0;
        // Integer division: cursor 0 to 9 gives 7, cursor 25 gives 5. Higher cursor slows aim and
        // enlarges stepSize.
        this.shotRatio = 7 - cursor / 10;
        this.aimMin = 0;
        this.aimMax = 50;
        this.aimDir = 1;
        this.aimSpeed = 7 - cursor / 10;
        this.clampMinY = -50 - column;
        this.clampMaxY = 50 + column;
        this.aimBase = 0;
        this.spread = 10;
        this.baseRange = 100 + column * 2;
        this.stepSize = 3 + cursor / 10;
    }

}
