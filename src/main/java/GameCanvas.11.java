import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public final int mode;
    public String statusText;
    public int counter;
    public boolean isOriginal;
    public static final int[] SIN;
    public Random random;
    public int screenWidth;
    public int screenHeight2;
    public int centerX;
    public int nextState;
    public int step;
    public int frame;
    public int keyState;
    public int menuIndex2;
    public int optionIndex;
    public int lastKey2;
    public int kind;
    public int dragY;
    public int[][] drawOrder;
    public int[] bonusScores;
    public int bonusPoints;
    public int levelIndex;
    public int subState;
    public int aimPhase;
    public int animFrame;
    public int direction;
    public int cursorX;
    public int columnLevel;
    public int energy;
    public int difficulty;
    public int lives;
    public int[] ballPos;
    public int[] moveSpeed;
    public int[] baseSpeed;
    public int cannonScreenX;
    public int[] tuning;
    public int shotCount;
    public int optionCount;
    public int optionOffset;
    public int[] camPos;
    public int[] camVelocity;
    public int[] camAccel;
    public int[] launchPos;
    public int[] cannonTarget;
    public int flightTicks;
    public int cameraScreenX;
    public int cameraScreenY;
    public int screenShipXCopy;
    public int menuIndex;
    public int shotSpeed;
    public int aimX;
    public int aimY;
    public int aimZ;
    public int anchorX2;
    public int anchorY2;
    public int maxDistance;
    public int flashTick;
    public int ceilingAltitude;
    public int groundLevel;
    public int loopIndex;
    public int progress;
    public int animFrame2;
    public int distance;
    public int shotRatio;
    public int baseRange;
    public int baseDamage;
    public int delay;
    public int bonusTimer;
    public int bonusCounter;
    public int[] bonusValues;
    public int[] enemyPos;
    public int[] enemyTiming;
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
    public int[] teamScores;
    public int bounced;
    public int[][] hitTable;
    public int fired;
    public static int currentScreen;
    public static int gameState;
    public Image[] actItemBar;
    public Image goal;
    public Image background;
    public Image[] logos;
    public Image[] coinImgs;
    public Image barImage;
    public Image[] ballFrames;
    public Image[] digits;
    public Image[] wallEffect;
    public Image[] blockHitImgs;

    /**
     * Per-tick state machine on gameState. Cases that break reach the step increment at the end;
     * cases that return leave step unchanged.
     */
    private void updateState2() {
        switch (this.gameState) {
            case 0: {
                if (this.step == 0) {
                    ++this.step;
                    this.initGame();
                    return;
                }
                if (this.step == 1) {
                    // Polled once per tick until it reports 100.
                    this.progress = this.loadStageImages(this.levelIndex);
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
                    if (this.currentScreen == 13) {
                        this.lives = 1;
                        this.gameState = 2;
                        return;
                    }
                    this.setScreen(this.currentScreen, 106);
                }
                return;
            }
            case 1: {
                if (this.step == 0) {
                    this.bonusPoints = this.calculateReward();
                    if (this.bonusPoints > 0) {
                        this.playOnce(1);
                    }
                }
                // The reward stays visible until step 20.
                if (this.step == 20) {
                    this.bonusPoints = 0;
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
                this.setScreen(this.currentScreen, 3);
                return;
            }
            case 3: {
                // Six idle ticks before the serve; this case advances step itself instead of
                // reaching the increment at the end.
                if (this.step > 5) {
                    this.prepareRound();
                    for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                        this.bonusScores[this.loopIndex] = 0;
                    }
                    this.aimPhase = 0;
                    this.subState = 4;
                    this.updateShipState();
                    this.setScreen(this.currentScreen, 4);
                    return;
                }
                ++this.step;
                return;
            }
            case 4: {
                this.moveShip();
                this.updateShipState();
                this.updateEnemy();
                if (this.bumpTimer > 0) {
                    --this.bumpTimer;
                }
                return;
            }
            case 9: {
                if (this.step < 20) {
                    if (this.step == 0) {
                        for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                            this.bonusScores[this.loopIndex] = 6;
                        }
                        this.bonusValues[1] = -1;
                    } else if (this.step == 10) {
                        // At step 10 the rally's streak scores 10 points per hit, and bestScore
                        // keeps the longest streak.
                        this.score += this.hitStreak * 10;
                        if (this.bestScore < this.hitStreak) {
                            this.bestScore = this.hitStreak;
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
                    this.bonusScores[this.loopIndex] = 0;
                }
                this.step = 0;
                if (this.lives > 0 && this.currentScreen != 13) {
                    this.subState = 1;
                    this.setScreen(this.currentScreen, 3);
                    return;
                }
                this.subState = 0;
                if (this.currentScreen == 13) {
                    this.setScreen(this.currentScreen, 92);
                    // Stores this run's score under kind before the total is rebuilt.
                    // teamScores[6] accumulates coin bonus.
                    this.teamScores[this.kind] = this.score;
                    this.teamScores[6] += this.bonus;
                    // Slot 5 accumulates the totals of slots 0..4
                    for (this.loopIndex = 0; this.loopIndex < 5; ++this.loopIndex) {
                        this.teamScores[5] += this.teamScores[this.loopIndex];
                    }
                    this.bonusPoints = this.calculateReward();
                    if (this.bonusPoints > 0) {
                        this.playOnce(1);
                    }
                    if (this.step == 20) {
                        this.bonusPoints = 0;
                    }
                    if (this.step < 100) break;
                    return;
                }
                this.setScreen(this.currentScreen, 1);
                return;
            }
            default:
                return;
        }
        ++this.step;
    }

    private void renderScene(Graphics graphics) {
        this.drawBackdrop(graphics);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight2);
        if (this.gameState == 2) {
            this.drawIntroScreen(graphics);
            this.drawPowerBars(graphics);
            this.drawHud2(graphics);
            return;
        }
        if (this.gameState == 4) {
            this.drawArrow(graphics, this.anchorX2 + 90, this.anchorY2 + 110, 4, this.bonusScores[0]);
            this.drawArrow(graphics, this.anchorX2 - 97, this.anchorY2 + 100, 1, this.bonusScores[1]);
            this.drawArrow(graphics, this.anchorX2 + 100, this.anchorY2 + 90, 3, this.bonusScores[2]);
            if (this.hitStreak > 0) {
                this.drawDigits(graphics, this.hitStreak, this.centerX - 5, this.anchorY2 - 20);
                graphics.drawImage(this.digits[10], this.centerX + 5, this.anchorY2 - 20, 6);
            }
            if (this.bonusCounter == 1) {
                if (this.bonusValues[0] > 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.anchorY2 + 12 - 20, 17);
                    graphics.drawImage(this.actItemBar[7], this.centerX - 60, this.anchorY2 + 15 - 20, 20);
                    graphics.drawImage(this.actItemBar[1], this.centerX - 18, this.anchorY2 + 15 - 20, 20);
                    this.drawNumber(graphics, this.bonusValues[0], this.centerX + 60, this.anchorY2 + 16 - 20, 0);
                    if (this.comboCount > 0) {
                        graphics.drawImage(this.barImage, this.centerX, this.anchorY2 + 27 - 20, 17);
                        graphics.drawImage(this.actItemBar[0], this.centerX - 60, this.anchorY2 + 30 - 20, 20);
                        this.drawNumber(graphics, 100 * this.comboCount, this.centerX + 60, this.anchorY2 + 31 - 20, 0);
                    }
                }
                if (this.bonusValues[1] > 0) {
                    graphics.drawImage(this.barImage, this.centerX, this.anchorY2 + 12 - 20, 17);
                    graphics.drawImage(this.actItemBar[7], this.centerX - 45, this.anchorY2 + 15 - 20, 20);
                    graphics.drawImage(this.actItemBar[5], this.centerX - 3, this.anchorY2 + 15 - 20, 20);
                }
                if (this.bonusValues[2] > -1) {
                    graphics.drawImage(this.barImage, this.centerX, this.anchorY2 + 12 - 20, 17);
                    graphics.drawImage(this.actItemBar[7], this.centerX - 45, this.anchorY2 + 15 - 20, 20);
                    graphics.drawImage(this.actItemBar[3 + this.bonusValues[2]], this.centerX - 3, this.anchorY2 + 15 - 20, 20);
                }
                if (this.bonusFlag == 1) {
                    this.drawWheel(graphics);
                }
            }
        } else if (this.gameState == 9) {
            this.drawArrow(graphics, this.anchorX2 + 90, this.anchorY2 + 110, 4, this.bonusScores[0]);
            this.drawArrow(graphics, this.anchorX2 - 97, this.anchorY2 + 100, 1, this.bonusScores[1]);
            this.drawArrow(graphics, this.anchorX2 + 100, this.anchorY2 + 90, 3, this.bonusScores[2]);
            this.drawPowerBars(graphics);
            graphics.drawImage(this.digits[11], this.centerX, this.anchorY2 - 20, 3);
            graphics.drawImage(this.barImage, this.centerX, this.anchorY2 + 12 - 20, 17);
            graphics.drawImage(this.actItemBar[15], this.centerX - 60, this.anchorY2 + 15 - 20, 20);
            this.drawNumber(graphics, this.hitStreak, this.centerX + 60, this.anchorY2 + 16 - 20, 0);
            this.drawHud2(graphics);
        } else if (this.gameState == 1) {
            this.drawUpgradeMenu(graphics);
        }
    }

    /**
     * With delay 0 no item is active and one is spawned. Otherwise the active item is checked for
     * pickup or expiry, or its banner is timed out.
     */
    private void updateEnemy() {
        if (this.delay != 0) {
            if (this.bonusCounter == 0) {
                switch (this.bonusTimer) {
                    case 1: {
                        // Exact equality works because type 1 items sit at enemyPos[2] =
                        // flashTick, and moveShip clamps camPos[2] to flashTick on each bounce.
                        // The test can therefore pass only on ticks where the ball is on that
                        // plane.
                        if (this.camPos[2] == this.enemyPos[2]) {
                            if (Math.abs(this.camPos[0] - this.enemyPos[0]) < this.enemyTiming[0]) {
                                this.bonusCounter = 1;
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
                            // 5 chances in enemyTiming[1]. At zero the combo drops back to -1, and
                            // the next update spawns a new item.
                            --this.enemyTiming[1];
                            if (this.enemyTiming[1] == 0) {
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
                        if (Math.abs(this.ballPos[0] - this.enemyPos[0]) < this.enemyTiming[0] + 400) {
                            this.bonusCounter = 1;
                            if (this.bonusTimer == 2) {
                                this.energy += 200;
                                if (this.energy > 1000) {
                                    this.energy = 1000;
                                }
                                break;
                            }
                            if (this.bonusTimer == 3) {
                                this.bonusValues[2] = Math.abs(this.random.nextInt()) % 2;
                                break;
                            }
                            if (this.bonusTimer != 4) break;
                            this.energy += 500;
                            if (this.energy <= 1000) break;
                            this.energy = 1000;
                            break;
                        }
                        // Uncollected items of types 2 to 4 expire after enemyTiming[1] = 100
                        // ticks. drawEnemyMarker starts blinking them below 30.
                        --this.enemyTiming[1];
                        if (this.enemyTiming[1] != 0) break;
                        this.delay = 0;
                    }
                }
                // bonusCounter = 1 marks a pickup. step is reused as the banner timer, and the
                // branch below clears the banner after 11 more updates. Case 4 of updateState2
                // does not advance step, so only this code drives it during play.
                if (this.bonusCounter == 1) {
                    for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                        this.bonusScores[this.loopIndex] = Math.abs(this.random.nextInt()) % 2 + 4;
                    }
                    this.score += this.bonusValues[0];
                    if (this.bonusValues[2] >= 0) {
                        this.bumpAxis = this.bonusValues[2];
                        this.bumpAmount = 3;
                        // bumpTimer must be set before setupLevel so that the faster moveSpeed
                        // (100 + cursorX*5) is chosen. bumpTimer counts down in updateState2, but
                        // moveSpeed keeps the boosted value until setupLevel runs again.
                        this.bumpTimer = 100;
                        this.setupLevel();
                    }
                    this.step = 0;
                }
            } else {
                ++this.step;
                if (this.step > 10) {
                    for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                        this.bonusScores[this.loopIndex] = 0;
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
            int bonusValue = Math.abs(this.random.nextInt()) % 100;
            if (this.hitStreak == 0) {
                this.bonusTimer = 1;
            } else {
                if (bonusValue > 95) {
                    this.bonusTimer = 4;
                }
                if (this.energy < 100) {
                    if (bonusValue < 50) {
                        this.bonusTimer = 2;
                    } else {
                        this.bonusTimer = Math.abs(this.random.nextInt()) % 3 + 2;
                    }
                } else if (bonusValue < 30) {
                    this.bonusTimer = 1;
                } else {
                    this.bonusTimer = Math.abs(this.random.nextInt()) % 4 + 1;
                }
            }
            // Screen 13 allows only types 1 and 2.
            if (this.currentScreen == 13 && this.bonusTimer > 2) {
                this.bonusTimer = 2;
            }
            this.bonusFlag = 0;
            switch (this.bonusTimer) {
                case 1: {
                    // Picks one of three lanes 1000 apart; for example, a remainder of 2 gives x =
                    // 1000. The target floats 1200 above the ground on the wall plane.
                    this.enemyPos[0] = (Math.abs(this.random.nextInt()) % 3 - 1) * 1000;
                    this.enemyPos[1] = this.groundLevel - 1200;
                    this.enemyPos[2] = this.flashTick;
                    this.enemyTiming[0] = 500;
                    this.enemyTiming[1] = 5;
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
                    this.enemyPos[0] = this.ballPos[0] < -1000 ? 2000 : (this.ballPos[0] < 1000 || this.direction != 0 ? -2000 : 2000);
                    this.enemyPos[1] = this.groundLevel;
                    this.enemyPos[2] = this.ballPos[2];
                    this.enemyTiming[0] = 100;
                    this.enemyTiming[1] = 100;
                }
            }
            this.bonusCounter = 0;
            this.delay = 1;
        }
    }

    private void handleSoftKey(int nKeyCode) {
        if (this.gameState == 1) {
            if (this.step > 1) {
                // Soft keys are ignored until step passes 1, after the reward has been computed at
                // step 0.
                switch (nKeyCode) {
                    case -7: {
                        this.unloadGameImages();
                        this.menuIndex2 = 0;
                        this.stopCurrentTrack();
                        this.setScreen(3, this.gameState);
                        this.nextState = 4;
                        break;
                    }
                    case -6: {
                        this.initGame();
                        this.stopCurrentTrack();
                        this.setScreen(this.currentScreen, 2);
                    }
                }
            }
        } else if (this.subState == 5 && (nKeyCode == -5 || nKeyCode == 53)) {
            this.aimPhase = 0;
            this.direction = -this.direction;
        }
    }

    private void initGame() {
        // World units: x is lateral, y points down to the ground at groundLevel 3000, and z is
        // depth, with the wall plane at flashTick 100000 and the player at 150000.
        this.maxDistance = 200000;
        this.flashTick = 100000;
        this.ceilingAltitude = this.flashTick + 50000;
        this.groundLevel = 3000;
        this.anchorX2 = this.centerX;
        // Screens under 240 px tall place the court baseline 130 px up; taller ones place it 150
        // px up.
        if (this.screenHeight2 < 240) {
            this.anchorY2 = this.screenHeight2 - 130;
        } else {
            this.anchorY2 = this.screenHeight2 - 150;
        }
        this.aimX = 100;
        this.aimY = 100;
        this.aimZ = 100;
        this.progress = 0;
        this.launchPos[0] = 0;
        this.launchPos[1] = this.groundLevel - 500;
        this.launchPos[2] = this.flashTick + 50000;
        for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
            this.camPos[this.loopIndex] = this.launchPos[this.loopIndex];
        }
        this.cameraScreenX = this.projectX(this.camPos[2], this.camPos[0]);
        this.cameraScreenY = this.projectY(this.camPos[2], this.camPos[1]);
        this.screenShipXCopy = this.cameraScreenX;
        this.menuIndex = this.projectY(this.camPos[2], this.groundLevel);
        this.ballPos[0] = 0;
        this.ballPos[1] = this.groundLevel;
        this.ballPos[2] = this.flashTick + 50000;
        this.cannonScreenX = this.projectX(this.ballPos[2], this.ballPos[0]);
        this.cannonScreenX = this.projectX(this.ballPos[2], this.ballPos[1]);
        this.direction = -1;
        this.aimPhase = 0;
        this.animFrame = 0;
        this.subState = 1;
        this.lives = 5;
        this.energy = 1000;
        this.setupLevel();
        for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
            this.hitTable[this.loopIndex][2] = 0;
        }
        this.hitType = 0;
        this.comboCount = -1;
        this.bestCombo = 0;
        this.bestScore = 0;
        this.score = 0;
        this.bumpAxis = -1;
        this.bumpAmount = 0;
        this.bumpTimer = 0;
        this.delay = 0;
        this.bonusTimer = 0;
        this.bonusCounter = 0;
        this.bonus = 0;
        this.bonusFlag = 0;
    }

    private void prepareRound() {
        this.energy = 1000;
        this.camPos[0] = this.ballPos[0] + 500;
        this.camPos[1] = this.groundLevel - 500;
        this.camPos[2] = this.ballPos[2];
        this.shotSpeed = 2000;
        this.launchShot(Math.abs(this.random.nextInt()) % 200, this.shotSpeed);
        this.flightTicks = 0;
        this.hitType = 0;
        this.comboCount = -1;
        this.hitStreak = -1;
        this.delay = 0;
        this.bonusTimer = 0;
        this.bumpAxis = -1;
        this.bumpAmount = this.bumpTimer = 0;
        this.bonusValues[0] = this.bonusValues[1] = 0;
        this.bonusValues[2] = -1;
        this.delay = 0;
        this.bonusFlag = 0;
    }

    /**
     * levelIndex must be 0..2. moveSpeed and shotRatio rise with cursorX; baseRange and baseDamage
     * rise with columnLevel, so columnLevel 2 gives baseRange 1700.
     */
    private void setupLevel() {
        // Per level: reach, hit offset and energy drain per step
        int[][] levels = {{850, 650, 2}, {850, 700, 2}, {900, 750, 3}};
        this.aimPhase = 0;
        this.animFrame = 0;
        this.moveSpeed[0] = 100 + this.cursorX * 2;
        if (this.bumpTimer > 0) {
            this.moveSpeed[0] = 100 + this.cursorX * 5;
        }
        this.baseSpeed[0] = this.columnLevel;
        this.baseDamage = this.columnLevel * 10;
        this.baseRange = 1500 + this.columnLevel * 100;
        this.shotRatio = (30 + this.cursorX) / 2;
        this.tuning[0] = levels[this.levelIndex][0];
        this.tuning[1] = levels[this.levelIndex][1];
        this.tuning[2] = levels[this.levelIndex][2];
    }

    private void moveShip() {
        // Velocity is updated before position, so acceleration takes effect in the same tick.
        this.camVelocity[0] += this.camAccel[0];
        this.camVelocity[1] += this.camAccel[1];
        this.camVelocity[2] += this.camAccel[2];
        this.camPos[2] += this.camVelocity[2];
        this.camPos[0] += this.camVelocity[0];
        this.camPos[1] += this.camVelocity[1];
        // The side walls at ±2500 reflect x velocity. bounced = 2 requests the side-wall effect.
        if (Math.abs(this.camPos[0]) > 2500) {
            if (this.camPos[0] > 0) {
                this.camPos[0] = 2500;
            } else {
                this.camPos[0] = -2500;
            }
            this.camVelocity[0] = -this.camVelocity[0];
            this.bounced = 2;
        }
        // The velocity check stops a ball that was already reflected from being flipped again
        // while still near the plane.
        if (this.camVelocity[2] < 0 && this.camPos[2] < this.flashTick) {
            this.camPos[2] = this.flashTick;
            this.camVelocity[2] = -this.camVelocity[2];
            this.bounced = 1;
        }
        // y grows downward, so distance is positive above ground. Touching the ground reflects vy,
        // and fired = 1 requests the ground effect.
        this.distance = this.groundLevel - this.camPos[1];
        if (this.distance < 0) {
            this.camPos[1] = this.groundLevel;
            this.camVelocity[1] = -this.camVelocity[1];
            this.fired = 1;
        }
        // A ball more than 10000 beyond ceilingAltitude (160000 with initGame values), i.e. behind
        // the player, ends the rally in state 9.
        if (this.camPos[2] > this.ceilingAltitude + 10000) {
            this.step = 0;
            this.setScreen(this.currentScreen, 9);
        }
    }

    /**
     * subState 1 idles, 4 swings, 5 runs; 2 does nothing.
     */
    private void updateShipState() {
        switch (this.subState) {
            case 1: {
                this.direction = 0;
                this.animFrame = 0;
                this.aimPhase = 0;
                break;
            }
            case 5: {
                // The player turns around beyond ±2300, inside the ball's walls at ±2500.
                if (this.direction < 0 && this.ballPos[0] < -2300) {
                    this.direction = 1;
                } else if (this.direction > 0 && this.ballPos[0] > 2300) {
                    this.direction = -1;
                }
                // Drains 2 or 3 energy per tick; from 1000 at 2 per tick it empties after 500
                // ticks. At 0 or below, movement runs at half speed. The value may go negative.
                this.energy -= this.tuning[2];
                if (this.energy <= 0) {
                    this.ballPos[0] += this.direction * this.moveSpeed[0] / 2;
                } else {
                    this.ballPos[0] += this.direction * this.moveSpeed[0];
                }
                if (this.direction > 0) {
                    this.animFrame = 1 + this.frame % 4;
                } else {
                    this.animFrame = 5 + this.frame % 4;
                }
                this.cannonScreenX = this.projectX(this.ballPos[2], this.ballPos[0]);
                // Pans the court to keep the player at least 30 px from a screen edge. This
                // happens only when the court, 130 px either side of anchorX2, is wider than the
                // screen, and the anchor stays within screenWidth-130 to 130.
                if (this.anchorX2 - 130 < 0 && this.cannonScreenX < 30) {
                    this.anchorX2 += 30 - this.cannonScreenX;
                    if (this.anchorX2 > 130) {
                        this.anchorX2 = 130;
                    }
                } else if (this.anchorX2 + 130 > this.screenWidth && this.cannonScreenX > this.screenWidth - 30) {
                    this.anchorX2 += this.screenWidth - 30 - this.cannonScreenX;
                    if (this.anchorX2 < this.screenWidth - 130) {
                        this.anchorX2 = this.screenWidth - 130;
                    }
                }
                if (this.camVelocity[2] > 0) {
                    // The catch test runs only while the ball travels back toward the player
                    // (positive depth velocity). The ball must reach the player's depth within one
                    // shotSpeed step and be within tuning[0] laterally after its next x move.
                    this.distance = Math.abs(this.camPos[2] + this.shotSpeed - this.ballPos[2]);
                    if (this.distance < this.shotSpeed) {
                        this.distance = Math.abs(this.camPos[0] + this.camVelocity[0] - this.ballPos[0]);
                        if (this.distance < this.tuning[0]) {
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
                    if (this.camPos[0] < this.ballPos[0]) {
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
                        this.distance = Math.abs(this.camPos[0] - this.ballPos[0]);
                        if (this.distance < this.tuning[0]) {
                            this.distance -= this.tuning[1];
                            if (this.camPos[0] < this.ballPos[0]) {
                                this.fireShot(- this.distance);
                            } else {
                                this.fireShot(this.distance);
                            }
                            // The increment comes after fireShot, so the return speed uses the
                            // streak from before this hit. prepareRound sets hitStreak to -1, so
                            // the first return travels at 1500 + columnLevel*100 - 50.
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
        this.camPos[1] = this.launchPos[1];
        this.camPos[2] = this.launchPos[2];
        this.camAccel[0] = 0;
        this.camAccel[1] = 3;
        this.camAccel[2] = 0;
        this.cannonTarget[0] = 0;
        this.cannonTarget[1] = 0;
        this.cannonTarget[2] = 0;
        this.camVelocity[0] = sideSpeed * this.shotRatio / 100;
        this.camVelocity[2] = -depthSpeed;
        // Ticks for a round trip to the wall plane at flashTick and back, because moveShip
        // reflects the depth velocity there. For example, from 150000 at speed 2000: (150000 -
        // 100000) * 2 / 2000 = 50. depthSpeed must not be zero.
        this.flightTicks = (this.camPos[2] - this.flashTick) * 2 / depthSpeed;
        // Initial vertical speed. y grows downward and gravity is camAccel[1] = 3, so a negative
        // value is upward. With 50 flight ticks: -3*50/2 + 3*(50/8 - 2) = -75 + 3*4 = -63, since
        // integer division truncates 50/8 to 6.
        this.camVelocity[1] = -this.camAccel[1] * this.flightTicks / 2 + this.camAccel[1] * (this.flightTicks / 8 - 2);
    }

    /**
     * The return speed grows by 50 for each streak hit above baseRange.
     */
    private void fireShot(int newDirection) {
        this.shotSpeed = this.baseRange;
        this.shotSpeed += this.hitStreak * 50;
        this.launchShot(newDirection, this.shotSpeed);
    }

    private void drawBackdrop(Graphics g) {
        int i = 0;
        int y = this.screenHeight2 - 161;
        // Camera and sprite index are refreshed at paint time, before anything is drawn.
        this.updateCamera2();
        g.setClip(0, 0, this.screenWidth, this.screenHeight2);
        while (i <= this.screenWidth) {
            g.drawImage(this.background, i, y, 4 | 32);
            i += this.background.getWidth();
        }
        // The goal is drawn twice, the second copy mirrored, on either side of anchorX2.
        g.drawImage(this.goal, this.anchorX2, this.screenHeight2, 8 | 32);
        g.drawRegion(this.goal, 0, 0, this.goal.getWidth(), this.goal.getHeight(), Sprite.TRANS_MIRROR, this.anchorX2, this.screenHeight2, 4 | 32);
        if (this.delay == 1 && this.bonusTimer == 1) {
            this.drawTargetMarker(g);
        }
        // Draw the two objects ordered by depth
        for (i = 0; i < 2; ++i) {
            this.drawOrder[i][0] = i;
        }
        this.drawOrder[0][1] = this.camPos[2];
        this.drawOrder[1][1] = this.ballPos[2];
        this.sortDrawOrder(2);
        for (i = 0; i < 2; ++i) {

            switch (this.drawOrder[i][0]) {
                case 0: {
                    if (this.gameState != 4) {
                        break;
                    }
                    this.drawShip(g);
                    break;
                }
                case 1: {
                    if (this.delay == 1 && this.bonusTimer >= 2) {
                        this.drawEnemyMarker(g);
                    }
                    this.drawAimer(g);
                    break;
                }
            }
        }
    }

    private void drawTargetMarker(Graphics g) {
        // On its last chance the target is hidden every third frame. It disappears once picked up.
        if (this.enemyTiming[1] < 2) {
            if (this.frame % 3 == 0) {
                return;
            }
        }
        if (this.bonusCounter == 1) {
            return;
        }
        int screenX = this.projectX(this.enemyPos[2], this.enemyPos[0]);
        int screenY = this.projectY(this.enemyPos[2], this.enemyPos[1]);
        if (this.bonusFlag == 1) {
            g.drawImage(this.coinImgs[this.frame % 2], screenX, screenY, 3);
            return;
        }
        g.drawImage(this.blockHitImgs[0], screenX, screenY, 3);
    }

    private void drawEnemyMarker(Graphics g) {
        if (this.enemyTiming[1] < 30 && this.frame % 2 == 0) return;
        if (this.bonusCounter == 1) return;

        int screenX = this.projectX(this.enemyPos[2], this.enemyPos[0]);
        int screenY = this.projectY(this.enemyPos[2], this.enemyPos[1]);

        // Side indicators
        if (screenX < 0) {
            g.drawImage(this.logos[1], 10, screenY - 10, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        if (screenX > this.screenWidth) {
            g.drawImage(this.logos[0], this.screenWidth - 10, screenY - 10, Graphics.HCENTER | Graphics.TOP);
            return;
        }

        // Blink: skip every fifth frame
        if (this.frame % 5 != 0) {
            // Types 2 to 4 map to blockHitImgs 1 to 3.
            g.drawImage(this.blockHitImgs[this.bonusTimer - 1], screenX, screenY, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    private void updateCamera2() {
        this.cameraScreenX = this.projectX(this.camPos[2], this.camPos[0]);
        this.cameraScreenY = this.projectY(this.camPos[2], this.camPos[1]);

        // Camera follow X logic (pan camera if object near screen edges)
        if (this.anchorX2 - 130 < 0 && this.cameraScreenX < 30) {
            this.anchorX2 += 30 - this.cameraScreenX;
            if (this.anchorX2 > 130) {
                this.anchorX2 = 130;
            }
            this.cameraScreenX = this.projectX(this.camPos[2], this.camPos[0]);
        } else if (this.anchorX2 + 130 > this.screenWidth && this.cameraScreenX > this.screenWidth - 30) {
            this.anchorX2 += this.screenWidth - 30 - this.cameraScreenX;
            if (this.anchorX2 < this.screenWidth - 130) {
                this.anchorX2 = this.screenWidth - 130;
            }
            this.cameraScreenX = this.projectX(this.camPos[2], this.camPos[0]);
        }

        // Ground position below the object
        this.screenShipXCopy = this.cameraScreenX;
        this.menuIndex = this.projectY(this.camPos[2], this.groundLevel);

        // Depth-based sprite size index
        this.animFrame2 = 2 + (this.camPos[2] - this.flashTick) / 30000;
        if (this.animFrame2 < 0) {
            this.animFrame2 = 0;
            return;
        }
        if (this.animFrame2 > 3) {
            this.animFrame2 = 3;
        }
    }

    private void drawShip(Graphics g) {
        // Bounce effect
        if (this.bounced > 0) {
            if (this.bounced == 1) {
                g.drawImage(this.wallEffect[2], this.cameraScreenX, this.cameraScreenY, 3);
            } else if (this.camPos[0] < 0) {
                g.drawImage(this.wallEffect[1], this.cameraScreenX - 2, this.cameraScreenY, 3);
            } else {
                g.drawImage(this.wallEffect[1], this.cameraScreenX + 2, this.cameraScreenY, 3);
            }
            this.bounced = 0;
        }

        this.drawShipBody(this.screenShipXCopy, this.menuIndex, this.animFrame2);

        // Ground bounce or hit effect
        if (this.fired > 0) {
            if (this.fired == 1) {
                g.drawImage(this.wallEffect[3], this.cameraScreenX, this.cameraScreenY + 2, 3);
            } else {
                g.drawImage(this.wallEffect[0], this.cameraScreenX, this.cameraScreenY + 2, 3);
            }
            this.fired = 0;
        }

        // Sprite sized by depth
        g.drawImage(this.ballFrames[this.animFrame2], this.cameraScreenX, this.cameraScreenY, 3);
    }
}
