import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static final String[] texts = new String[131];
    public final Font font;
    public final int fontHeight;
    public boolean paused;
    public static final int[] levelTable;
    public static final int[] scoreTable;
    public Graphics graphics;
    public Random random;
    public int screenWidth;
    public int screenHeight2;
    public int centerX;
    public int centerY;
    public int nextState;
    public int step;
    public int menuOffset;
    public int menuSelection;
    public int scrollOffset;
    public int keyRepeat;
    public int textScroll;
    public int loadProgress;
    public int cursorRow;
    public int cursorCol;
    public int pageIndex;
    public int pageCount;
    public int frameCount;
    public int[][] drawOrder;
    public int[] figureFrames;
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
    public int[] currentPos;
    public int anchorX;
    public int anchorY;
    public int powerBarY;
    public int bodyFrame;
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
    public int animTick;
    public int bonusType;
    public int aimX;
    public int aimY;
    public int aimZ;
    public int anchorX2;
    public int anchorY2;
    public int maxDistance;
    public int flashTick;
    public int ceilingAltitude;
    public int groundLevel;
    public int scaleIndex;
    public int animFrame2;
    public int exitFlag;
    public int impactX;
    public int connectState;
    public int[] ballPos2;
    public int cannonOffsetX;
    public int cannonOffsetY;
    public int aimOffsetX;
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
    public int[] landPos;
    public int landX;
    public int landY;
    public int bufferSize;
    public int hoverTicks;
    public int spreadX;
    public int spreadY;
    public int hitRectX;
    public int hitRectY;
    public int hitRectW;
    public int hitRectH;
    public int[] targetPos;
    public int[] targetOffset;
    public int powerScale;
    public int aimBaseY;
    public int aimSpan;
    public int fired;
    public static int screenState;
    public static int gameState;
    public Image[] iconImgs;
    public Image baseBackImg;
    public Image groundTile;
    public Image rowBackImg;
    public Image[] hitImgs;
    public Image[] resultImgs;
    public Image[] bannerImgs;
    public Image[] baseballImgs;
    public Image[] baseballFireImgs;
    public Image[] baseballIceImgs;
    public Image[] baseManImgs;
    public Image baseMiterImg;
    public Image speedIconImg;
    public Image finishBallImg;

    /**
     * The frame is drawn in layers: the field scene first, then the per-state layer on top. States
     * other than 2, 9 and 1 get only the scene.
     */
    private void drawGameScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight2);
        drawTargetMarker(g);
        // The clip is set again so the later layers start from the full screen, whatever the scene
        // drawing left.
        g.setClip(0, 0, screenWidth, screenHeight2);
        if (gameState == 2) {
            drawStartPrompt(g);
            drawFieldLayer(g);
            drawOverlay(g);
            return;
        }
        if (gameState == 9) {
            drawFigure(g, anchorX2 + 57, anchorY2 + 25 + 0, 0, figureFrames[0]);
            drawFigure(g, anchorX2 - 97 - 0, anchorY2 + 10, 1, figureFrames[1]);
            drawFigure(g, anchorX2 + 150, anchorY2, 3, figureFrames[2]);
            drawFieldLayer(g);
            if (hitType == 3 && bonusType >= 9) {
                // Anchor 17 is HCENTER|TOP. Every result row is lifted 50 px by the trailing "-
                // 50".
                g.drawImage(bannerImgs[0], centerX, centerY - 70 - 50, 17);
            }
            g.drawImage(resultImgs[hitType], centerX, centerY - 40 - 50, 17);
            if (hitType > 1 && distToTarget > 0) {
                g.drawImage(rowBackImg, centerX, centerY - 14 - 50, 17);
                g.drawImage(iconImgs[12], centerX - 60, centerY - 11 - 50, 20);
                g.drawImage(baseMiterImg, centerX + 45, centerY - 9 - 50, 20);
                // The constant is applied before dividing to keep integer precision. For example,
                // distToTarget 100 gives 300 * 3048 / 10000 = 91.
                drawNumber(g, distToTarget * 3 * 3048 / 10000, centerX + 44, centerY - 10 - 50, 0);
            }
            if (hitType == 3) {
                g.drawImage(rowBackImg, centerX, centerY + 2 - 50, 17);
                g.drawImage(iconImgs[7], centerX - 60, centerY + 5 - 50, 20);
                drawNumber(g, 100, centerX + 60, centerY + 5 - 50, 0);
                if (comboCount > 0) {
                    g.drawImage(rowBackImg, centerX, centerY + 17 - 50, 17);
                    g.drawImage(iconImgs[0], centerX - 60, centerY + 20 - 50, 20);
                    drawNumber(g, comboCount * 100, centerX + 60, centerY + 21 - 50, 0);
                }
                // The three bonus rows share the same y, so a later row is drawn over an earlier
                // one.
                if (bonusValues[0] > 0) {
                    g.drawImage(rowBackImg, centerX, centerY + 32 - 50, 17);
                    g.drawImage(iconImgs[7], centerX - 60, centerY + 35 - 50, 20);
                    g.drawImage(iconImgs[1], centerX - 18, centerY + 35 - 50, 20);
                    drawNumber(g, bonusValues[0], centerX + 60, centerY + 36 - 50, 0);
                }
                if (bonusValues[1] > 0) {
                    g.drawImage(rowBackImg, centerX, centerY + 32 - 50, 17);
                    g.drawImage(iconImgs[7], centerX - 45, centerY + 35 - 50, 20);
                    g.drawImage(iconImgs[2], centerX - 3, centerY + 35 - 50, 20);
                }
                // The check is >= 0 because value 0 is valid and selects iconImgs[3].
                if (bonusValues[2] >= 0) {
                    g.drawImage(rowBackImg, centerX, centerY + 32 - 50, 17);
                    g.drawImage(iconImgs[7], centerX - 45, centerY + 35 - 50, 20);
                    g.drawImage(iconImgs[3 + bonusValues[2]], centerX - 3, centerY + 35 - 50, 20);
                }
                if (bonusFlag == 1) {
                    drawBonusInfo(g);
                }
            }
            g.setColor(0, 0, 0);
            drawText(g, texts[32 + bonusType], 15, screenHeight2 - 42, 20);
            g.drawImage(speedIconImg, 38, screenHeight2 - 25, 20);
            // Integer division truncates at each step. For example, animTick 120 gives 72, then
            // 115.
            drawNumber(g, animTick * 6 / 10 * 16 / 10, 36, screenHeight2 - 25, 0);
            drawOverlay(g);
            return;
        }
        if (gameState == 1) {
            drawMenuScreen(g);
        }
    }

    private void handleGameKey(int keyCode) {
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
                    leaveMatch();
                    menuSelection = 0;
                    setScreen(3, gameState);
                    nextState = 4;
                    break;
                }
                case -6: {
                    stopCurrentTrack();
                    resetPositions();
                    setScreen(screenState, 2);
                    return;
                }
                default:
                    break;
            }
        }
    }

    private void resetPositions() {
        // This holds one target height per levelIndex, so levelIndex must be 0..2.
        int[] baseline = {600, 630, 650};
        anchorX2 = centerX;
        anchorY2 = screenHeight2 - 130;
        maxDistance = 40000;
        flashTick = 20000;
        ceilingAltitude = 35000;
        groundLevel = 1700;
        aimX = 80;
        aimY = 80;
        aimZ = 100;
        currentPos[0] = 0;
        currentPos[1] = groundLevel - 200;
        // With ceilingAltitude 35000 the player stands at depth 29000, and the ball later starts
        // from the same depth.
        currentPos[2] = ceilingAltitude - 6000;
        anchorX = projectX(currentPos[2], currentPos[0]);
        anchorY = projectY(currentPos[2], currentPos[1]);
        powerBarY = 0;
        bodyFrame = 0;
        launchPos[0] = currentPos[0] - 350;
        launchPos[1] = currentPos[1] - 650;
        launchPos[2] = currentPos[2];
        camPos[0] = launchPos[0];
        camPos[1] = launchPos[1];
        camPos[2] = launchPos[2];
        clampCamera();
        ballPos[0] = -700;
        ballPos[1] = groundLevel;
        ballPos[2] = ceilingAltitude;
        cannonScreenX = projectX(ballPos[2], ballPos[0]);
        cannonScreenY = projectY(ballPos[2], ballPos[1]);
        aimPhase = 0;
        animFrame = 0;
        lives = 5;
        bumpTimer = 0;
        bumpAxis = 0;
        bumpAmount = 0;
        updateTargetView();
        targetPos[0] = 0;
        targetPos[1] = groundLevel - baseline[levelIndex];
        targetPos[2] = ballPos[2];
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
        // -1 matches neither axis 0 nor axis 1 in updateTargetView.
        bumpAxis = -1;
        bumpAmount = 0;
        bumpTimer = 0;
        hitStreak = 0;
        bestScore = 0;
        bonus = 0;
        bonusFlag = 0;
        delay = 0;
        bonusTimer = 0;
        bonusCounter = 0;
    }

    private void updateTargetView() {
        int coef = 5;
        // A pending bump temporarily adds to one axis, capped by the per-level limits in
        // SaveData.altGrid. It lasts bumpTimer calls.
        int w0 = columnLevel;
        int w1 = cursorX;
        if (bumpTimer > 0) {
            if (bumpAxis == 0) {
                w0 += bumpAmount;
            } else if (bumpAxis == 1) {
                w1 += bumpAmount;
            }
            if (w0 > SaveData.altGrid[levelIndex][0]) {
                w0 = SaveData.altGrid[levelIndex][0];
            }
            if (w1 > SaveData.altGrid[levelIndex][1]) {
                w1 = SaveData.altGrid[levelIndex][1];
            }
            bumpTimer--;
        }
        // For example, w0 10 and w1 20 give aimSpan 750 and powerScale 190.
        aimSpan = 700 + ((w1 - w0) * coef);
        aimBaseY = ballPos[2] - 70 - aimSpan;
        powerScale = 150 + (w0 * 4);
    }

    private void prepareShot() {
        int[] startZ = {110, 120, 110, 130, 130, 120, 125, 125, 120, 170, 130, 130};
        int[] varZ = {20, 20, 10, 15, 30, 20, 10, 10, 20, 10, 10, 20};
        int[] decY = {10, 10, 0, 0, 0, 10, 10, 15, 0, 0, 0, 0};
        int[] decX = {-6, 0, 0, 3, 0, 10, -5, 0, 0, 0, 0, 0};
        int[] decZ = {0, 0, 0, 0, 0, 0, -5, -5, 0, 4, 0, 0};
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
        updateTargetView();
        camPos[0] = launchPos[0];
        camPos[1] = launchPos[1];
        camPos[2] = launchPos[2];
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
        cannonTarget[0] = targetPos[0] + Math.abs(random.nextInt()) % spreadX - (spreadX / 2);
        cannonTarget[1] = targetPos[1] - Math.abs(random.nextInt()) % spreadY + (spreadY / 2);
        cannonTarget[2] = targetPos[2];
        animTick = 0 + (Math.abs(random.nextInt()) % (varZ[bonusType]
                + (difficulty * 5))) + startZ[bonusType];
        camAccel[0] = decX[bonusType];
        camAccel[1] = decY[bonusType];
        camAccel[2] = decZ[bonusType];
        // The depth gap is 35000 - 29000 = 6000 after a reset, so animTick 120 gives 6000 / 360 =
        // 16 ticks.
        flightTicks = (cannonTarget[2] - camPos[2]) / (animTick * 3);
        camVelocity[0] = (cannonTarget[0] - camPos[0]) / flightTicks;
        camVelocity[1] = (cannonTarget[1] - camPos[1]) / flightTicks;
        camVelocity[2] = (cannonTarget[2] - camPos[2]) / flightTicks;
        // Each tick adds accel to velocity and then velocity to position, so n ticks cover n*v0 +
        // a*n(n+1)/2. Solving for v0 makes the ball arrive at the aim point exactly. For example,
        // d 1000, n 10 and a 2 give v0 = 100 - 11 = 89, and the velocities 91..109 sum to 1000.
        camVelocity[0] -= camAccel[0] * (flightTicks + 1) / 2;
        camVelocity[1] -= camAccel[1] * (flightTicks + 1) / 2;
        camVelocity[2] -= camAccel[2] * (flightTicks + 1) / 2;
        landX = 999;
        landY = 999;
        fired = hitType = 0;
        bufferSize = 0;
        if (bonusType == 10) {
            // The ice ball's hover length is 3..12 ticks.
            hoverTicks = 0 + (Math.abs(random.nextInt()) % 10) + 3;
        }
    }

    private void stepFlight() {
        // Flight continues until the ball is 700 past the aim depth; after that the result screen
        // (state 9) is shown.
        if (camPos[2] <= cannonTarget[2] + 700) {
            if (gameState == 5 && bonusType == 10) {
                bufferSize++;
                // the ball hangs in the air for a few ticks halfway
                if (bufferSize >= flightTicks / 2 && bufferSize <= flightTicks
                        / 2 + (hoverTicks)) {
                    return;
                }
            }
            for (int i = 0; i < 3; i++) {
                camVelocity[i] += camAccel[i];
                camPos[i] += camVelocity[i];
            }
            animFrame2 = Math.abs(ceilingAltitude - camPos[2]);
            // This runs only when the ball is within half its depth speed of ceilingAltitude. The
            // position is added to landPos, not assigned.
            if (animFrame2 < camVelocity[2] >> 1) {
                landPos[0] += camPos[0];
                landPos[1] += camPos[1];
                landPos[2] += camPos[2];
            }
            step++;
        } else {
            step = 0;
            subState = 0;
            setScreen(screenState, 9);
        }
        // Once the ball has touched the ground, the distance stops updating.
        if (fired == 0) {
            distToTarget = hypot(camPos[0], ballPos[2] - camPos[2]) / 100;
        }
        // A ball more than 30 below groundLevel is mirrored back above that line, and its vertical
        // speed is reversed and halved. For example, groundLevel 1700 and y 1690 give 1650.
        animFrame2 = (groundLevel - camPos[1]) - 30;
        if (animFrame2 < 0) {
            camPos[1] = (groundLevel - (30)) + animFrame2;
            camVelocity[1] = -camVelocity[1] / 2;
            fired = 1;
        }
        clampCamera();
        if (scaleIndex < 0) {
            scaleIndex = 0;
        } else if (scaleIndex > 6) {
            scaleIndex = 6;
        }
        if (step == flightTicks) {
            landX = cameraScreenX;
            landY = cameraScreenY;
        }
    }

    private void clampCamera() {
        int limitY = 160;
        if (screenHeight2 < 250) {
            limitY = 110;
        }
        cameraScreenX = projectX(camPos[2], camPos[0]);
        cameraScreenY = projectY(camPos[2], camPos[1]);
        // The scene pans so the ball stays at least 40 px from either side. anchorX2 is bounded at
        // 180 from the edge, and the ball is re-projected after the anchor moves.
        if ((anchorX2 - 180) < 0 && cameraScreenX < 40) {
            anchorX2 += (40 - cameraScreenX);
            if (anchorX2 > 180) {
                anchorX2 = 180;
            }
            cameraScreenX = projectX(camPos[2], camPos[0]);
        } else if (anchorX2 + 180 > screenWidth
                && cameraScreenX > screenWidth - 40) {
            anchorX2 += (screenWidth - 40 - cameraScreenX);
            if (anchorX2 < screenWidth - 180) {
                anchorX2 = screenWidth - 180;
            }
            cameraScreenX = projectX(camPos[2], camPos[0]);
        }
        // If the ball rises above y 30, the scene pans down. The limit is 110 on screens under 250
        // px high and 160 otherwise.
        if (cameraScreenY < 30) {
            anchorY2 += 30 - cameraScreenY;
            if (anchorY2 > limitY) {
                anchorY2 = limitY;
            }
            cameraScreenY = projectY(camPos[2], camPos[1]);
        }
        screenShipXCopy = cameraScreenX;
        menuIndex = projectY(camPos[2], groundLevel);
        // Each 800 of depth travelled moves one sprite size up, clamped to 0..6 for the 7-entry
        // image arrays. For example, 6000 of travel gives 7, which is clamped to 6.
        scaleIndex = (camPos[2] - launchPos[2]) / 800;
        if (scaleIndex < 0) {
            scaleIndex = 0;
            return;
        }
        if (scaleIndex > 6) {
            scaleIndex = 6;
        }
    }

    private int aimAtTarget() {
        int strike = spreadX;
        int rx1 = -strike;
        int rx2 = strike;
        int dist = Math.abs(camPos[2] - aimBaseY);
        // The swing connects only while the ball is within aimSpan of aimBaseY. The method returns
        // 1 on a hit and 0 otherwise.
        if (dist < aimSpan) {
            camAccel[1] = camAccel[0] = camAccel[2] = 0;
            // The sweet spot moves linearly from +spreadX at distance 0 to -spreadX at distance
            // aimSpan, shifted by half the pitch's aim x. With spreadX 250, halfway gives 0 plus
            // that shift.
            int zoneX = (((rx1 - rx2) * dist)
                    / aimSpan) + rx2 + (cannonTarget[0] / 2);
            int gapX = Math.abs(zoneX - camPos[0]);
            int force = 0;
            // aimBaseY is overwritten here, so later calls measure from the middle of the zone.
            aimBaseY = ballPos[2] - (aimSpan / 2);
            int hDist = camPos[2] - aimBaseY;
            // The hit angle grows with depth past mid-zone. Its sign depends on which side the
            // ball is on and which way it moves, and ±5 of jitter is added.
            if (camPos[0] < 0) {
                if (camVelocity[0] > 0) {
                    aimOffsetX = ((45) * hDist) / aimSpan;
                } else {
                    aimOffsetX = -(((45) * hDist) / aimSpan);
                }
            } else if (camVelocity[0] < 0) {
                aimOffsetX = ((45) * hDist) / aimSpan;
            } else {
                aimOffsetX = -(((45) * hDist) / aimSpan);
            }
            aimOffsetX += (Math.abs(random.nextInt()) % 10 - (5));
            zoneX = (((rx1 - rx2) * dist)
                    / aimSpan) + rx2 + (cannonTarget[0] / 2);
            gapX = Math.abs(zoneX - camPos[0]);
            // the closer the ball is to the sweet spot, the harder the hit
            if (gapX < 30) {
                force = ((120) + (Math.abs(random.nextInt()) % 30))
                        * (powerScale) / 100;
                camAccel[1] = 20 + Math.abs(random.nextInt()) % 10;
            } else if (gapX < 50) {
                force = ((100) + (Math.abs(random.nextInt()) % 50))
                        * (powerScale) / 100;
                camAccel[1] = 25 + Math.abs(random.nextInt()) % 10;
            } else if (gapX < 100) {
                force = ((80) + (Math.abs(random.nextInt()) % 40))
                        * (powerScale) / 100;
                camAccel[1] = 30 + Math.abs(random.nextInt()) % 10;
            } else if (gapX < 150) {
                force = ((60) + (Math.abs(random.nextInt()) % 30))
                        * (powerScale) / 100;
                camAccel[1] = 30 + Math.abs(random.nextInt()) % 10;
            } else if (gapX < 200) {
                force = ((30) + (Math.abs(random.nextInt()) % 20))
                        * (powerScale) / 100;
                camAccel[1] = 35 + Math.abs(random.nextInt()) % 10;
            } else {
                // A miss by 200 or more gives a force of 101..200, not scaled by powerScale.
                force = ((200) - (Math.abs(random.nextInt()) % 100));
                camAccel[1] = 30 + Math.abs(random.nextInt()) % 10;
            }
            connectState = 100 * force;
            // The hit length 100 * force is split along the angle aimOffsetX into a sideways part
            // and a depth part, divided by 65536.
            impactX = connectState * math.sin(aimOffsetX) / 65536;
            exitFlag = connectState * math.cos(aimOffsetX) / 65536;
            ballPos2[0] = camPos[0] + impactX;
            ballPos2[2] = camPos[2] - exitFlag;
            ballPos2[1] = groundLevel;
            cannonOffsetX = projectX(ballPos2[2], ballPos2[0]) - anchorX2;
            cannonOffsetY = projectY(ballPos2[2], ballPos2[1]);
            flightTicks = 10 + (force / 10);
            camVelocity[0] = (ballPos2[0] - camPos[0]) / flightTicks;
            camVelocity[1] = (ballPos2[1] - camPos[1]) / flightTicks;
            camVelocity[2] = (ballPos2[2] - camPos[2]) / flightTicks;
            // This uses the same constant-acceleration solve as prepareShot, so the ball lands on
            // ballPos2.
            camVelocity[0] -= camAccel[0] * (flightTicks + 1) / 2;
            camVelocity[1] -= camAccel[1] * (flightTicks + 1) / 2;
            camVelocity[2] -= camAccel[2] * (flightTicks + 1) / 2;
            playOnce(6);
            return 1;
        }
        return 0;
    }

    private void drawTargetMarker(Graphics g) {
        // The ground tile is repeated across the full width. Anchor 36 is LEFT|BOTTOM.
        int groundY = screenHeight2 - 153;
        for (int x = 0; x <= screenWidth; x += groundTile.getWidth()) {
            g.drawImage(groundTile, x, groundY, 36);
        }
        // Anchor 40 (RIGHT|BOTTOM) plus a mirrored copy (transform 2, LEFT|BOTTOM) at the same x
        // builds a base image symmetric around anchorX2.
        g.drawImage(baseBackImg, anchorX2, anchorY2 + 130, 40);
        g.drawRegion(baseBackImg, 0, 0, baseBackImg.getWidth(), baseBackImg
                .getHeight(), 2, anchorX2, anchorY2 + 130, 36);
        // player, ball and batter are drawn back to front by depth
        for (int i = 0; i < 3; i++) {
            drawOrder[i][0] = i;
            switch (drawOrder[i][0]) {
            case 0:
                drawOrder[i][1] = currentPos[2];
                break;
            case 1:
                drawOrder[i][1] = camPos[2];
                break;
            case 2:
                drawOrder[i][1] = ballPos[2] - 70;
                break;
            }
        }
        sortDrawOrder(3);
        for (int i = 0; i < 3; i++) {
            switch (drawOrder[i][0]) {
            case 0:
                drawPlayer(g);
                break;
            case 1:
                if (gameState == 5 || gameState == 7) {
                    drawEnemyMarker(g);
                }
                break;
            case 2:
                drawBaseSprite(g);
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

    private void drawEnemyMarker(Graphics g) {
        // Near the target the marker is always drawn. Farther away, a ball below anchorY2 is not
        // drawn at all.
        if (distToTarget < 200) {
            drawMarker(screenShipXCopy, menuIndex, scaleIndex);
        } else if (cameraScreenY > anchorY2) {
            return;
        }
        if (camPos[2] >= ballPos[2]) {
            g.drawImage(finishBallImg, landX, landY, 1 | 2);
        } else if (gameState == 7) {
            // The contact flash shows for one frame only, and the close-hit image is used when the
            // distance is under 15000.
            if (step == 0) {
                animFrame2 = hypot(ballPos2[0], ceilingAltitude
                        - ballPos2[2]);
                if (animFrame2 < 15000) {
                    g.drawImage(hitImgs[0], cameraScreenX, cameraScreenY,
                            1 | 2);
                } else if (!paused) {
                    g.drawImage(hitImgs[1], cameraScreenX, cameraScreenY,
                            1 | 2);
                }
                step++;
                return;
            } else {
                g.drawImage(baseMiterImg, cameraScreenX + 1,
                        cameraScreenY - 19, 20);
                drawNumber(g, distToTarget * 3 * 3048 / (100 * 100),
                        cameraScreenX, cameraScreenY - 20, 0);
                // On long flights, two frames before mid-flight and two from mid-flight show
                // hitImgs[2] and hitImgs[3] instead of the ball.
                if (flightTicks > 30) {
                    if (step >= (flightTicks / 2) - 2
                            && step < (flightTicks / 2)) {
                        g.drawImage(hitImgs[2], cameraScreenX,
                                cameraScreenY, 1 | 2);
                        return;
                    }
                    if (step >= (flightTicks / 2)
                            && step < (flightTicks / 2 + 2)) {
                        g.drawImage(hitImgs[3], cameraScreenX,
                                cameraScreenY, 1 | 2);
                        return;
                    }
                }
            }
        }
        if (gameState == 5) {
            if (bonusType == 9) {
                g.drawImage(baseballFireImgs[scaleIndex], cameraScreenX,
                        cameraScreenY, 1 | 2);
            } else if (bonusType == 10) {
                g.drawImage(baseballIceImgs[scaleIndex], cameraScreenX,
                        cameraScreenY, 1 | 2);
            } else {
                g.drawImage(baseballImgs[scaleIndex], cameraScreenX,
                        cameraScreenY, 1 | 2);
            }
            if (bonusType == 11 && step >= 3) {
                // split ball: two extra copies drifting apart
                drawMarker(screenShipXCopy, menuIndex, scaleIndex);
                g.drawImage(baseballImgs[scaleIndex], cameraScreenX + step,
                        cameraScreenY, 1 | 2);
                drawMarker(screenShipXCopy, menuIndex, scaleIndex);
                g.drawImage(baseballImgs[scaleIndex], cameraScreenX - step,
                        cameraScreenY, 1 | 2);
                return;
            }
        } else {
            g.drawImage(baseballImgs[scaleIndex], cameraScreenX,
                    cameraScreenY, 1 | 2);
        }
    }

    private void drawBaseSprite(Graphics g) {
        // This holds one offset pair per batter frame. The index animFrame + levelIndex*3 assumes
        // animFrame 0..2 and levelIndex 0..2.
        int[][] bat = {{14, 97}, {22, 70}, {24, 88}, {30, 102}, {17, 75},
                {33, 85}, {47, 90}, {40, 84}, {75, 100},};
        int batterIdx = animFrame + (levelIndex * 3);
        cannonScreenX = projectX(ballPos[2], ballPos[0]);
        cannonScreenY = projectY(ballPos[2], ballPos[1]);
        // The hit box outline is shown only in states 4..6.
        if (gameState >= 4 && gameState < 7) {
            g.setColor(255, 255, 255);
            g.drawRect(hitRectX, hitRectY, hitRectW, hitRectH);
        }
        g.drawImage(baseManImgs[animFrame], cannonScreenX
                - bat[batterIdx][0], cannonScreenY
                - bat[batterIdx][1], 20);
    }
}
