import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * ゲームのメインCanvas。
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public static final String[] texts = new String[131];
    public final Font font;
    public final int fontHeight;
    public boolean paused;
    public static final int[] tableData;
    public Random random;
    public int screenWidth;
    public int screenHeight2;
    public int centerX;
    public int centerY;
    public int nextState;
    public int step;
    public int frame;
    public int startX;
    public int menuIndex2;
    public int startY;
    public int dragX;
    public int dragY;
    public int dragCost;
    // 描画順序 [要素種別][奥行き]
    public int[][] drawOrder;
    public int[] sceneryValues;
    public int bounces;
    public int levelIndex;
    public int subState;
    public int aimPhase;
    public int animFrame;
    public int cursorX;
    public int columnLevel;
    public int difficulty;
    public int lives;
    public int[] ballPos;
    public int cannonScreenX;
    public int cannonScreenY;
    public int distToTarget;
    public int hudX;
    public int hudY;
    public int hudState;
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
    public int ballCount;
    public int direction2;
    public int aimX;
    public int aimY;
    public int aimZ;
    public int baseX;
    public int baseY;
    public int maxDistance;
    public int flashTick;
    public int ceilingAltitude;
    public int groundLevel;
    public int loopIndex;
    public int progress;
    public int scaleIndex;
    public int animFrame2;
    public int exitFlag;
    public int impactX;
    public int musicFlag;
    public int[] initialVel;
    public int[] ballPos2;
    public int[] accumX;
    public int[] accumY;
    public int cannonOffsetX;
    public int cannonOffsetY;
    public int cursorX2;
    public int aimOffsetX;
    public int clampMin;
    public int clampMax;
    public int shotRatio;
    public int baseRange;
    public int stepSize;
    public int savedPower;
    public int delay;
    public int bonusTimer;
    public int bonusCounter;
    public int[] rewards;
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
    public int[] landPos;
    public int landX;
    public int landY;
    public int fired;
    public int powerTarget;
    public int angleScale;
    public int shotDistance;
    public static int screenState;
    public static int gameState;
    public Image[] buttonImages2;
    public Image[] labelImages;
    public Image background;
    public Image groundTile;
    public Image[] coinImgs;
    public Image rowImage;
    public Image[] hitImgs;
    public Image[] bonusImages;
    public Image[] gageImgs;
    public Image[] golfBallImgs;
    public Image[] buttonImages;
    public Image[] resultImages;
    public Image aimImage;

    // === プレイ画面の描画 ===
    private void paintPlayScreen(final Graphics graphics) {
        this.drawGround(graphics);
        // The overlays below assume a full-screen clip.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight2);
        if (gameState == 2) {
            this.paintReady(graphics);
            this.paintHud(graphics);
            this.paintSoftKeys(graphics);
            return;
        }
        if (gameState == 9) {
            this.drawProp(graphics, this.baseX - 130, this.baseY + 25, 2, this.sceneryValues[0]);
            this.drawProp(graphics, this.baseX + 130, this.baseY + 34, 3, this.sceneryValues[1]);
            this.drawProp(graphics, this.baseX + 120, this.baseY + 50, 4, this.sceneryValues[2]);
            this.paintHud(graphics);
            if (this.hitType == 2) {
                graphics.drawImage(this.bonusImages[0], this.centerX, this.centerY - 70, 17);
            }
            // hitType 0..2 indexes resultImages. The distance row is shown only for hits, and the
            // bonus rows only for 2.
            graphics.drawImage(this.resultImages[this.hitType], this.centerX, this.centerY - 40, 17);
            if (this.hitType >= 1) {
                graphics.drawImage(this.rowImage, this.centerX, this.centerY - 14, 17);
                graphics.drawImage(this.labelImages[1], this.centerX - 60, this.centerY - 11, 20);
                this.drawNumber(graphics, this.shotDistance, this.centerX + 60, this.centerY - 11, 0);
            }
            if (this.hitType == 2) {
                graphics.drawImage(this.rowImage, this.centerX, this.centerY + 2, 17);
                graphics.drawImage(this.labelImages[11], this.centerX - 60, this.centerY + 5, 20);
                this.drawNumber(graphics, 100, this.centerX + 60, this.centerY + 5, 0);
                if (this.comboCount > 0) {
                    graphics.drawImage(this.rowImage, this.centerX, this.centerY + 17, 17);
                    graphics.drawImage(this.labelImages[0], this.centerX - 60, this.centerY + 20, 20);
                    this.drawNumber(graphics, this.comboCount * 100, this.centerX + 60, this.centerY + 20, 0);
                }
                if (this.rewards[0] > 0) {
                    graphics.drawImage(this.rowImage, this.centerX, this.centerY + 32, 17);
                    graphics.drawImage(this.labelImages[7], this.centerX - 60, this.centerY + 35, 20);
                    graphics.drawImage(this.labelImages[1], this.centerX - 18, this.centerY + 35, 20);
                    this.drawNumber(graphics, this.rewards[0], this.centerX + 60, this.centerY + 35, 0);
                }
                if (this.rewards[1] > 0) {
                    // All three reward rows share y + 32, so a later row is drawn over an earlier
                    // one.
                    graphics.drawImage(this.rowImage, this.centerX, this.centerY + 32, 17);
                    graphics.drawImage(this.labelImages[7], this.centerX - 45, this.centerY + 35, 20);
                    graphics.drawImage(this.labelImages[2], this.centerX - 3, this.centerY + 35, 20);
                }
                // rewards[2] indexes labelImages from 3 upward. A negative value means no row.
                if (this.rewards[2] >= 0) {
                    graphics.drawImage(this.rowImage, this.centerX, this.centerY + 32, 17);
                    graphics.drawImage(this.labelImages[7], this.centerX - 45, this.centerY + 35, 20);
                    graphics.drawImage(this.labelImages[3 + this.rewards[2]], this.centerX - 3, this.centerY + 35, 20);
                }
                if (this.bonusFlag == 1) {
                    this.paintCoinReward(graphics);
                }
                if (this.bonusTimer == 3) {
                    this.paintFlagReward(graphics);
                }
            }
            this.paintSoftKeys(graphics);
            return;
        }
        if (gameState == 1) {
            this.paintTitle(graphics);
        }
    }

    // === 状態別のキー入力処理 ===
    private void handleKey4(final int keyCode) {
        switch (gameState) {
            case 1:
                // Keys are ignored on the title until step has advanced past 0.
                if (step > 0) {
                    switch (keyCode) {
                        case -6:
                            this.resetRound();
                            stopCurrentTrack();
                            setScreen(screenState, 2);
                            break;
                        case -7:
                            this.unloadMenuImages();
                            this.menuIndex2 = 0;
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
                    // computeCannonPath.
                    this.aimOffsetX = this.powerTarget;
                    setScreen(screenState, 7);
                    break;
                }
                break;
            case 5:
                // savedPower latches once per shot, and updateCamera clears it for the next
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
        this.flashTick = 2000;
        this.ceilingAltitude = 50000;
        this.aimX = 100;
        this.aimY = 100;
        this.aimZ = 100;
        this.groundLevel = 1500;
        this.baseX = this.centerX;
        this.baseY = this.screenHeight2 - 110;
        this.initialVel[0] = 0;
        // The target sits 6000 above ground (y grows downward) at depth flashTick. The launch
        // point is 44000 deeper.
        this.initialVel[1] = this.groundLevel - 6000;
        this.initialVel[2] = this.flashTick;
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            this.ballPos2[this.loopIndex] = this.initialVel[this.loopIndex];
            this.accumX[this.loopIndex] = 0;
            this.accumY[this.loopIndex] = 0;
            ++this.loopIndex;
        }
        this.angleScale = 1000;
        this.ballPos2[0] = this.initialVel[0];
        this.ballPos2[1] = this.initialVel[1];
        this.ballPos2[2] = this.initialVel[2];
        // Screen offset of the target's aim mark from baseX/baseY. drawGround uses it for the mark
        // and the panels.
        this.cannonOffsetX = this.projectX(this.ballPos2[2], this.ballPos2[0]) - this.baseX;
        this.cannonOffsetY = this.projectY(this.ballPos2[2], this.ballPos2[1]) - this.baseY;
        this.launchPos[0] = 0;
        this.launchPos[1] = this.groundLevel - 35;
        this.launchPos[2] = this.flashTick + 44000;
        this.camPos[0] = this.launchPos[0];
        this.camPos[1] = this.launchPos[1];
        this.camPos[2] = this.launchPos[2];
        this.ballPos[0] = this.launchPos[0] - 1000;
        this.ballPos[1] = this.groundLevel;
        this.ballPos[2] = this.launchPos[2];
        this.cannonScreenX = 0;
        this.cannonScreenY = 0;
        this.aimPhase = 0;
        this.animFrame = 0;
        this.lives = 5;
        this.subState = 0;
        this.animFrame = 0;
        this.progress = 0;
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
            this.direction2 = Math.abs(this.random.nextInt()) % 4;
        }
        else if (this.difficulty > 0) {
            this.direction2 = Math.abs(this.random.nextInt()) % 2;
        }
        else {
            this.direction2 = 0;
        }
        final int n = Math.abs(this.random.nextInt()) % 100;
        // n is 0..99. Draws below 40 - 5*difficulty give no offset, for example n < 30 at
        // difficulty 2 and n < 10 at difficulty 6.
        if (n >= 40 - this.difficulty * 5) {
            if (this.difficulty <= 4) {
                if (this.difficulty > 2) {
                    this.ballCount = Math.abs(this.random.nextInt()) % 2 + 1;
                }
                else if (this.difficulty > 0) {
                    // % 1 always yields 0, so this branch always gives 1.
                    this.ballCount = Math.abs(this.random.nextInt()) % 1 + 1;
                }
                else {
                    this.ballCount = 0;
                }
            }
            else {
                this.ballCount = Math.abs(this.random.nextInt()) % 3 + 1;
            }
        }
        else {
            this.ballCount = 0;
        }

        this.angleScale = 800;
        // Flag mode (3) can only be picked when hitStreak % 3 == 2. Otherwise the mode is 1 or 2.
        if (this.hitStreak % 3 == 2) {
            this.bonusTimer = Math.abs(this.random.nextInt()) % 3 + 1;
        }
        else {
            this.bonusTimer = Math.abs(this.random.nextInt()) % 2 + 1;
        }
        // delay 1 shows the mission panel until the first fire press in state 4 clears it.
        this.delay = 1;
        this.bonusFlag = 0;
        switch (this.bonusTimer) {
            case 1: {
                // Twelve directions 30 apart (0..330) at a radius of 1200 or 1500. The product is
                // divided by 65536 to scale the Trig value back down.
                final int n2 = Math.abs(this.random.nextInt()) % 12 * 30;
                this.musicFlag = (Math.abs(this.random.nextInt()) % 2 + 4) * 300;
                this.impactX = this.musicFlag * Trig.sin(n2) / 65536;
                this.exitFlag = this.musicFlag * Trig.cos(n2) / 65536;
                this.enemyPos[0] = this.ballPos2[0] + this.impactX;
                this.enemyPos[1] = this.ballPos2[1] + this.exitFlag;
                this.enemyPos[2] = this.ballPos2[2];
                (this.enemyTiming)[0] = this.projectX(this.enemyPos[2], this.enemyPos[0]) - this.baseX;
                (this.enemyTiming)[1] = this.projectY(this.enemyPos[2], this.enemyPos[1]) - this.baseY;
                (this.enemyTiming)[2] = 800;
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
                this.enemyPos[0] = Math.abs(this.random.nextInt()) % 3;
                break;
            }
            case 3: {
                this.enemyPos[0] = this.ballPos2[0] + 5000;
                this.enemyPos[1] = this.ballPos2[1];
                this.enemyPos[2] = this.ballPos2[2];
                this.enemyTiming[0] = 0;
                (this.enemyTiming)[1] = 50 + Math.abs(this.random.nextInt()) % 3 * 10;
                (this.enemyTiming)[2] = 800;
                break;
            }
        }
        this.camPos[0] = this.launchPos[0];
        this.camPos[1] = this.launchPos[1];
        this.camPos[2] = this.launchPos[2];
        this.aimPhase = 0;
        this.animFrame = 0;
        this.subState = 0;
        this.updateCamera();
        this.fired = 0;
        // -1 marks the shot as in flight. updateProjectile keeps integrating until this becomes
        // 0..2.
        this.hitType = -1;
        this.landX = 999;
        this.landY = 999;
        this.distToTarget = 9999;
        // bounces starts at 100, and drawGround shows the countdown only once it drops below 30.
        this.bounces = 100;
    }

    private void updateCamera() {
        int n = this.columnLevel;
        int n2 = this.cursorX;
        // A bump shifts one axis (0 or 1) by bumpAmount for bumpTimer calls. Only the upper limit
        // from LevelData.altGrid is enforced.
        if (this.bumpTimer > 0) {
            if (this.bumpAxis == 0) {
                n += this.bumpAmount;
            }
            else if (this.bumpAxis == 1) {
                n2 += this.bumpAmount;
            }
            if (n > LevelData.altGrid[this.levelIndex][0]) {
                n = LevelData.altGrid[this.levelIndex][0];
            }
            if (n2 > LevelData.altGrid[this.levelIndex][1]) {
                n2 = LevelData.altGrid[this.levelIndex][1];
            }
            --this.bumpTimer;
        }
        this.clampMin = -2500;
        this.clampMax = 2500;
        // shotRatio and stepSize move in opposite directions from 700 and share the 600..800
        // clamp, so they always add up to 1400. For example, n = 10 and n2 = 30 give 600 and 800.
        this.shotRatio = 700 + (n - n2) * 5;
        if (this.shotRatio < 600) {
            this.shotRatio = 600;
        }
        else if (this.shotRatio > 800) {
            this.shotRatio = 800;
        }
        this.baseRange = 15000;
        this.stepSize = 700 + (n2 - n) * 5;
        if (this.stepSize < 600) {
            this.stepSize = 600;
        }
        else if (this.stepSize > 800) {
            this.stepSize = 800;
        }
        // Clears the per-shot inputs, so each new target starts with an empty power bar and an
        // unlatched savedPower.
        this.savedPower = 0;
        this.cursorX2 = 0;
        this.aimOffsetX = 0;
        this.powerTarget = 0;
    }

    private void computeCannonPath() {
        int n2 = 0;
        int n = 0;
        // direction2 picks one axis and one sign for the ballCount*1000 offset: 0 is +x, 1 is -x,
        // 2 is -y and 3 is +y.
        switch (this.direction2) {
            case 0: {
                n = this.ballCount * 1000;
                break;
            }
            case 1: {
                n = -(this.ballCount * 1000);
                break;
            }
            case 2: {
                n2 = -(this.ballCount * 1000);
                break;
            }
            case 3: {
                n2 = this.ballCount * 1000;
                break;
            }
        }
        this.cannonTarget[0] = this.ballPos2[0] - (5000 - this.aimOffsetX) + n;
        // Power (cursorX2) lifts the aim point by the same amount and aimOffsetX moves it right.
        // With no power the aim point is 10000 below the target: y = -4500 + 10000 = 5500, past
        // groundLevel 1500, so the ball reaches the ground first.
        this.cannonTarget[1] = this.ballPos2[1] + (10000 - this.cursorX2) + n2;
        this.cannonTarget[2] = this.ballPos2[2];
        this.camAccel[0] = 0;
        this.camAccel[1] = 70;
        this.camAccel[2] = 0;
        this.flightTicks = 20;
        // Each flight tick adds camAccel to camVelocity before moving camPos, so after T =
        // flightTicks ticks the displacement is T*v0 + a*T*(T+1)/2, and solving that for v0 gives
        // these lines. With T = 20 and a = 70, the vertical term subtracts 70*21/2 = 735. Integer
        // division can leave the ball a few units short of cannonTarget.
        this.camVelocity[2] = (this.cannonTarget[2] - this.camPos[2]) / this.flightTicks - this.camAccel[2] * (this.flightTicks + 1) / 2;
        this.camVelocity[0] = (this.cannonTarget[0] - this.camPos[0]) / this.flightTicks - this.camAccel[0] * (this.flightTicks + 1) / 2;
        this.camVelocity[1] = (this.cannonTarget[1] - this.camPos[1]) / this.flightTicks - this.camAccel[1] * (this.flightTicks + 1) / 2;
    }

    private void updateProjectile() {
        // A result is taken once the ball has landed or a hit was decided on an earlier tick. A
        // landing without a hit counts as hitType 0.
        if (this.fired == 1 || this.hitType >= 0) {
            this.step = 0;
            if (this.hitType < 0) {
                this.hitType = 0;
            }
            setScreen(screenState, 9);
        }
        else {
            // 着弾判定チェーン: 
            // 1. カメラがターゲット面より奥に到達(camPos[2] <= ballPos2[2])
            // 2. 横方向の位置 |camPos[0]| < 3000
            // 3. ターゲットとの縦方向の距離 < 3000
            // 以上の条件を満たす場合のみhypot()で2D距離を計算
            if (this.camPos[2] <= this.ballPos2[2] && Math.abs(this.camPos[0]) < 3000 && Math.abs(this.camPos[1] - this.ballPos2[1]) < 3000) {
                this.distToTarget = this.hypot(this.ballPos2[0] - this.camPos[0], this.ballPos2[1] - this.camPos[1]);
                // Within 2400 of the target counts as a normal hit (1). The bonus mode in
                // bonusTimer decides whether it becomes 2.
                if (this.distToTarget <= 2400) {
                    this.hitType = 1;
                    switch (this.bonusTimer) {
                        case 0: {
                            // bonusTimer is 0 only after resetRound, because spawnTarget always
                            // picks 1..3.
                            if (this.distToTarget < 800) {
                                this.hitType = 2;
                                break;
                            }
                            break;
                        }
                        case 1:
                        case 3: {
                            // Modes 1 and 3 also need the ball within enemyTiming[2] (800) of the
                            // bonus position.
                            this.animFrame2 = this.hypot(this.enemyPos[0] - this.camPos[0], this.enemyPos[1] - this.camPos[1]);
                            if (this.animFrame2 < this.enemyTiming[2]) {
                                this.hitType = 2;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            // Ring mode: enemyPos[0] holds a ring index 0..2, and the distance
                            // must fall in (index*angleScale, (index+1)*angleScale]. With
                            // angleScale 800 and index 1, that is 801..1600.
                            if (this.distToTarget > this.enemyPos[0] * this.angleScale && this.distToTarget <= (this.enemyPos[0] + 1) * this.angleScale) {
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
                final int[] camVelocity = this.camVelocity;
                final int n = 0;
                // Velocity must be advanced before position, because the launch velocity from
                // computeCannonPath assumes this order.
                camVelocity[n] += this.camAccel[0];
                final int[] camVelocity2 = this.camVelocity;
                final int n2 = 1;
                camVelocity2[n2] += this.camAccel[1];
                final int[] camVelocity3 = this.camVelocity;
                final int n3 = 2;
                camVelocity3[n3] += this.camAccel[2];
                final int[] camPos = this.camPos;
                final int n4 = 0;
                camPos[n4] += this.camVelocity[0];
                final int[] camPos2 = this.camPos;
                final int n5 = 1;
                camPos2[n5] += this.camVelocity[1];
                final int[] camPos3 = this.camPos;
                final int n6 = 2;
                camPos3[n6] += this.camVelocity[2];
                // y grows downward, so this fires once the ball's centre comes within 30 units of
                // groundLevel.
                if (this.camPos[1] + 30 > this.groundLevel) {
                    // 地面で跳ね返り、着地点を記録
                    this.camPos[1] = this.groundLevel - 30;
                    // Only a ball that is moving down is reversed, at half speed. The z speed is
                    // halved as well.
                    if (this.camVelocity[1] > 0) {
                        this.camVelocity[1] = -this.camVelocity[1] / 2;
                    }
                    this.camVelocity[2] /= 2;
                    this.camAccel[0] /= 2;
                    System.arraycopy(this.camPos, 0, this.landPos, 0, 3);
                    this.landX = this.projectX(this.landPos[2], this.landPos[0]) - this.baseX;
                    this.landY = this.projectY(this.landPos[2], this.groundLevel);
                    // fired makes the next call end the shot and switch to state 9, so at most one
                    // bounce is ever integrated.
                    this.fired = 1;
                }
            }
        }
    }

    private void updateShadow() {
        this.cameraScreenX = this.projectX(this.camPos[2], this.camPos[0]);
        this.cameraScreenY = this.projectY(this.camPos[2], this.camPos[1]);
        this.screenShipXCopy = this.cameraScreenX;
        this.menuIndex = this.projectY(this.camPos[2], this.groundLevel);
        // Depth bucket for golfBallImgs: (z - flashTick)/8000, clamped to 0..6. The launch depth
        // 46000 gives 5, and the target plane at 2000 gives 0.
        this.scaleIndex = 0 + (this.camPos[2] - this.flashTick) / 8000;
        if (this.scaleIndex < 0) {
            this.scaleIndex = 0;
            // Below zero the upper clamp cannot apply, so returning early is enough.
            return;
        }
        if (this.scaleIndex > 6) {
            this.scaleIndex = 6;
        }
    }

    private void drawGround(final Graphics graphics) {
        final int n = this.screenHeight2 - 125;
        this.updateShadow();
        this.loopIndex = 0;
        // <= lets a partial tile cover the right edge.
        while (this.loopIndex <= this.screenWidth) {
            graphics.drawImage(this.groundTile, this.loopIndex, n, 4 | 32);
            this.loopIndex += this.groundTile.getWidth();
        }
        // The background is drawn twice about baseX: anchored right as it is, then mirrored
        // (transform 2) and anchored left, so the picture is symmetric around baseX.
        graphics.drawImage(this.background, this.baseX, this.baseY + 110, 8 | 32);
        graphics.drawRegion(this.background, 0, 0, this.background.getWidth(), this.background.getHeight(), 2, this.baseX, this.baseY + 110, 4 | 32);
        this.loopIndex = 0;
        // Each drawOrder row holds a kind (0 aim mark, 1 bonus target, 2 ball) and its depth. The
        // loop after drawLayer(2) draws by kind in the row order left at that point.
        while (this.loopIndex < 3) {
            this.drawOrder[this.loopIndex][0] = this.loopIndex;
            switch (this.loopIndex) {
                case 0: {
                    this.drawOrder[0][1] = this.flashTick;
                    break;
                }
                case 1: {
                    this.drawOrder[1][1] = this.flashTick + 10;
                    break;
                }
                case 2: {
                    this.drawOrder[2][1] = this.camPos[2];
                    break;
                }
            }
            ++this.loopIndex;
        }
        this.drawLayer(2);
        this.loopIndex = 0;
        while (this.loopIndex < 3) {
            switch (this.drawOrder[this.loopIndex][0]) {
                case 0: {
                    graphics.drawImage(this.aimImage, this.baseX + this.cannonOffsetX, this.baseY + this.cannonOffsetY, 3);
                    break;
                }
                case 1: {
                    this.paintTarget(graphics);
                    break;
                }
                case 2: {
                    this.paintShadow(graphics);
                    break;
                }
            }
            ++this.loopIndex;
        }
        this.paintCannon(graphics);
        if (gameState >= 4 && gameState < 8) {
            this.drawCannon(graphics, this.centerX - 70, this.baseY + this.cannonOffsetY);
            this.paintPowerBar(graphics);
        }
        // While delay is set, the mission text for the current bonusTimer replaces the countdown.
        if (this.delay != 0) {
            this.drawPanel(this.centerX - 60, this.baseY + this.cannonOffsetY -20, 120, 40);
            graphics.setColor(0, 0, 0);
            if (this.bonusTimer == 2) {
                if (this.enemyPos[0] == 0) {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " 10 " + GameCanvas.texts[77] + "s",this.centerX,this.baseY + this.cannonOffsetY - 15,17);
                }
                else if (this.enemyPos[0] == 1) {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " 5 " + GameCanvas.texts[77] + "s",this.centerX,this.baseY + this.cannonOffsetY - 15,17);
                }
                else if (this.enemyPos[0] == 2) {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " 3 " + GameCanvas.texts[77] + "s",this.centerX,this.baseY + this.cannonOffsetY - 15,17);
                }
            }
            else if (this.bonusTimer == 1) {
                if (this.bonusFlag == 1) {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " " + GameCanvas.texts[129],this.centerX,this.baseY + this.cannonOffsetY - 15,17);
                }
                else {
                    BitmapFont.drawText(graphics,GameCanvas.texts[104] + " " + GameCanvas.texts[87],this.centerX,this.baseY + this.cannonOffsetY - 15,17);
                }
            }
            if (this.bonusTimer == 3) {
                BitmapFont.drawText(graphics,GameCanvas.texts[104] + " " + GameCanvas.texts[88],this.centerX,this.baseY + this.cannonOffsetY - 15,17);
            }
            graphics.drawImage(this.buttonImages2[0], this.centerX, this.baseY + this.cannonOffsetY + 5, 17);
        }
        else if (gameState == 4 && this.bounces < 30) {
            // Countdown digits: bounces 20..29 shows 3, 10..19 shows 2, and 0..9 shows 1.
            this.drawNumber(graphics, this.bounces / 10 + 1, this.centerX + 3, this.baseY + this.cannonOffsetY - 50, 0);
        }
    }

    private void paintTarget(final Graphics graphics) {
        // Ring mode (2) and bonusTimer 0 have no separate sprite.
        if (this.bonusTimer == 2 || this.bonusTimer < 1) {
            return;
        }
        final int projectX = this.projectX(this.enemyPos[2], this.enemyPos[0]);
        final int projectY = this.projectY(this.enemyPos[2], this.enemyPos[1]);
        if (this.bonusTimer == 1) {
            if (this.bonusFlag == 1) {
                // The coin alternates between two images every 3 frames.
                graphics.drawImage(this.coinImgs[this.frame / 3 % 2], projectX, projectY, 3);
            }
            else {
                graphics.drawImage(this.hitImgs[4], projectX, projectY, 3);
            }
        }
        else if (this.bonusTimer == 3) {
            graphics.drawImage(this.bonusImages[2 + (this.enemyTiming)[0]], projectX, projectY - 30, 3);
            graphics.setColor(255, 255, 255);
            graphics.drawLine(projectX, projectY - 25, projectX, projectY);
            graphics.drawImage(this.bonusImages[4], projectX, projectY, 3);
        }
    }

    private void paintShadow(final Graphics graphics) {
        final int n = this.scaleIndex * 2;
        graphics.setColor(0, 0, 0);
        // The shadow is 2*scaleIndex wide and a third of that high, so it vanishes at depth 0.
        graphics.fillRect(this.screenShipXCopy - this.scaleIndex, this.menuIndex + 1, n, n / 3);
        // scaleIndex is already clamped to 0..6 by updateShadow. The ball is hidden once a miss
        // (0) is recorded.
        if (this.scaleIndex >= 0 && this.hitType != 0) {
            graphics.drawImage(this.golfBallImgs[this.scaleIndex], this.cameraScreenX, this.cameraScreenY, 3);
        }
        if (this.animFrame == 2) {
            graphics.drawImage(this.hitImgs[1], this.cameraScreenX, this.cameraScreenY, 3);
        }
    }



    private void paintCannon(final Graphics graphics) {
        // Sprite offsets indexed by animFrame + levelIndex*4. The 12 rows cover levelIndex 0..2
        // and animFrame 0..3; for example, level 1 with frame 2 uses {16, 76}.
        final int[][] array = { { 13, 76 }, { 23, 83 }, { 16, 78 }, { 22, 80 }, { 12, 80 }, { 22, 93 }, { 16, 76 }, { 24, 84 }, { 11, 82 }, { 25, 90 }, { 16, 81 }, { 20, 96 } };
        final int[] array2 = new int[3];
        array2[1] = (array2[0] = 0);
        array2[2] = 3;
        final int[][] array3 = { { 21, 96 }, { 26, 98 }, { 18, 122 } };
        final int n = this.animFrame + this.levelIndex * 4;

        if (this.levelIndex == 2) {
            this.cannonScreenX = this.baseX - 44;
        } else {
            this.cannonScreenX = this.baseX - 40;
        }

        this.cannonScreenY = this.baseY + 65;
        // 16|4 anchors at the top-left, so the offsets move the sprite up and left from
        // cannonScreenX/Y.
        graphics.drawImage(this.buttonImages[this.animFrame],this.cannonScreenX - array[n][0],this.cannonScreenY - array[n][1],16 | 4);
    }

    private void paintPowerBar(final Graphics graphics) {
        final int n = this.centerX - 75;
        final int n2 = this.baseY + 80;
        final int n3 = this.cursorX2 / 100;
        final int n4 = this.powerTarget / 100;
        graphics.drawImage(this.gageImgs[0], n - 3, n2, 16 | 4);
        if (gameState <= 5) {
            // frame % 2 bobs the arrow by one pixel on alternate frames.
            graphics.drawImage(this.gageImgs[3], n + 91, n2 - this.frame % 2, 4 | 32);
        }
        else {
            graphics.drawImage(this.gageImgs[4], n + 42, n2 - this.frame % 2, 4 | 32);
        }
        // The fill is clipped to cursorX2/100 pixels; for example, 5000 gives 50.
        graphics.setClip(n, n2 + 2, n3, 5);
        graphics.drawImage(this.gageImgs[1], n, n2 + 2, 16 | 4);
        // Restores the full-screen clip for later drawing.
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight2);
        graphics.setColor(179, 179, 255);
        // The marker sits at powerTarget/100: a 5-pixel light band with a 3-pixel dark centre.
        graphics.fillRect(this.centerX - 75 + n4 - 2, n2 + 1, 5, 7);
        graphics.setColor(0, 0, 255);
        graphics.fillRect(this.centerX - 75 + n4 - 1, n2 + 1, 3, 7);
    }
}
