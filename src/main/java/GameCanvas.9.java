import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public boolean keeperBlocked = false;
    public static final String[] texts = new String[131];
    public final int exitButton;
    public String statusText;
    public boolean paused;
    public static final int[] modeFlags;
    public Graphics graphics;
    public Random random;
    public int screenWidth;
    public int screenHeight2;
    public int centerX;
    public int stageIndex;
    public int step;
    public int frame;
    public int gameNumber;
    public int[][] drawOrder;
    public int[] bonusScores;
    public int bonusPoints;
    public int[] commonPos;
    public int bounces;
    public int levelIndex;
    public int subState;
    public int aimPhase;
    public int animFrame;
    public int musicState;
    public int musicCond;
    public int retryTimer;
    public int stepTimer;
    public int difficulty;
    public int lives;
    public int[] ballPos;
    public int playerScreenX;
    public int playerScreenY;
    public int distToTarget;
    public int[] currentPos;
    public int cannonScreenX;
    public int cannonScreenY;
    public int[] camPos;
    public int[] camVelocity;
    public int[] camAccel;
    public int[] launchPos;
    public int cameraScreenX;
    public int cameraScreenY;
    public int screenShipXCopy;
    public int menuIndex;
    public int anchorX2;
    public int anchorY2;
    public int flashTick;
    public int groundLevel;
    public int i;
    public int progress;
    public int scaleIndex;
    public int animFrame2;
    public int exitFlag;
    public int impactX;
    public int musicFlag;
    public int aimWingLength;
    public int[] ballPos2;
    public int[] accumX;
    public int cannonOffsetX;
    public int cannonOffsetY;
    public int lastTick;
    public int rightBound;
    public int leftBound;
    public int cursorX2;
    public int aimOffsetX;
    public int aimOffsetY;
    public int swingOffset;
    public int yPhase;
    public int xPhase;
    public int swingPhase;
    public int powerDirection;
    public int offsetYMin;
    public int offsetYMax;
    public int offsetYStep;
    public int clampMin;
    public int clampMax;
    public int shotRatio;
    public int swingMin;
    public int swingMax;
    public int swingSpeed;
    public int baseRange;
    public int stepSize;
    public int savedPower;
    public int delay;
    public int bonusTimer;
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
    public int leftX;
    public int leftY;
    public int bounced;
    public int[][] hitTable;
    public int[][] depthTable;
    public int[][] hitBoxes;
    public int powerTarget;
    public int angleScale;
    public int bonusValue;
    public static int screenState;
    public static int gameState;
    public Image[] buttonImages2;
    public Image soccorBackImg;
    public Image groundTile;
    public Image[] coinImages;
    public Image[] hitImgs;
    public Image[] gageImgs;
    public Image finishBallImg;
    public Image[] soccorBallImgs;
    public Image[] goalDaeImages;
    public Image[] soccorPlayerImgs;
    public Image[] soccorNpcImgs;
    public Image soccorBallBImg;

    // Projects the aim arrow's tip and its two side points onto the screen.
    private void updateHitBoxes(int hitIndex) {
        for (int i = 0; i < 3; i++) {
            depthTable[i][1] = camPos[1];
        }
        impactX = musicFlag * Trig.sin(hitIndex) / 65536;
        exitFlag = musicFlag * Trig.cos(hitIndex) / 65536;

        depthTable[0][0] = camPos[0] + impactX;
        depthTable[0][2] = camPos[2] - exitFlag;
        hitBoxes[0][0] = projectX(depthTable[0][2], depthTable[0][0]);
        hitBoxes[0][1] = projectY(depthTable[0][2], depthTable[0][1]);

        // The wings sit aimWingLength out at 10 units either side of the tip angle. The tip
        // (above) sits musicFlag out. z is subtracted, so the arrow points toward smaller z, where
        // the goal line flashTick lies.
        impactX = aimWingLength * Trig.sin(hitIndex - 10) / 65536;
        exitFlag = aimWingLength * Trig.cos(hitIndex - 10) / 65536;
        depthTable[1][0] = camPos[0] + impactX;
        depthTable[1][2] = camPos[2] - exitFlag;
        hitBoxes[1][0] = projectX(depthTable[1][2], depthTable[1][0]);
        hitBoxes[1][1] = projectY(depthTable[1][2], depthTable[1][1]);

        impactX = aimWingLength * Trig.sin(hitIndex + 10) / 65536;
        exitFlag = aimWingLength * Trig.cos(hitIndex + 10) / 65536;
        depthTable[2][0] = camPos[0] + impactX;
        depthTable[2][2] = camPos[2] - exitFlag;
        hitBoxes[2][0] = projectX(depthTable[2][2], depthTable[2][0]);
        hitBoxes[2][1] = projectY(depthTable[2][2], depthTable[2][1]);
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
            if (aimOffsetY < offsetYMin) {
                yPhase = 1;
                aimOffsetY = offsetYMin;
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
            cursorX2 += stepSize;
        } else {
            cursorX2 -= stepSize;
        }
        // The cursor bounces between 0 and 100 and is clamped at each end.
        if (cursorX2 > 100) {
            cursorX2 = 100;
            powerDirection = 1;
            return;
        } else if (cursorX2 < 0) {
            cursorX2 = 0;
            powerDirection = 0;
            return;
        }
    }

    private void updateBallPhysics() {
        camVelocity[0] += camAccel[0];
        camVelocity[1] += camAccel[1];
        camVelocity[2] += camAccel[2];
        camPos[2] += camVelocity[2];
        camPos[0] += camVelocity[0];
        camPos[1] += camVelocity[1];
        // y grows downward, so a negative value means the ball went below the ground. The bounce
        // reverses vertical speed and halves every speed and acceleration term.
        animFrame2 = groundLevel - camPos[1];
        if (animFrame2 < 0) {
            camPos[1] = groundLevel;
            camVelocity[0] /= 2;
            camVelocity[1] = -camVelocity[1] / 2;
            camVelocity[2] = camVelocity[2] / 2;
            camAccel[0] /= 2;
            camAccel[1] /= 2;
            camAccel[2] /= 2;
        }
        // Keeper block: a gap smaller than one frame's z speed means the ball reaches the keeper's
        // plane this frame. It must also be within 400 above the keeper's base and 150 to either
        // side. Moving it to 1 past the keeper stops the same check firing again next frame.
        if (Math.abs(camPos[2] - currentPos[2]) < Math.abs(camVelocity[2]) && camPos[1] > currentPos[1] - 400 && Math.abs(camPos[0] - currentPos[0]) < 150) {
            camPos[2] = 1 + currentPos[2];
            camVelocity[2] = -camVelocity[2];
            camAccel[0] = 0;
            bounced = 1;
            keeperBlocked = true;
        }
        for (int i = 0; i < 3; i++) {
            // Wall players use half a frame's z speed as the window and a smaller box (200 high,
            // 100 to either side). Entries whose z is 0 are skipped when drawing but are still
            // tested here.
            if (Math.abs(camPos[2] - hitTable[i][2]) < Math.abs(camVelocity[2]) / 2 && camPos[1] > hitTable[i][1] - 200 && Math.abs(camPos[0] - hitTable[i][0]) < 100) {
                camPos[2] = 1 + hitTable[i][2];
                camVelocity[2] = -camVelocity[2];
                camAccel[0] = 0;
                bounced = 1;
            }
        }
        // Crossing the goal line: bar and post hits bounce back, otherwise the ball is in.
        if (hitType == -1 && camPos[2] <= flashTick) {
            hitType = 0;
            step = 0;
            animFrame2 = Math.abs(camPos[0]);
            // The goal mouth is |x| < 635 and lower than 35 above the bar line (groundLevel -
            // 400). Inside it, y within 35 of the bar line counts as the crossbar, and 565 < |x| <
            // 635 counts as a post. Only the rest is a goal (2), or 3 inside the ballPos2..accumX
            // box.
            if (animFrame2 < 635 && camPos[1] > (groundLevel - 400) - 35) {
                hitType = 1;
                if (camPos[1] < groundLevel - 400) {
                    camVelocity[1] = -camVelocity[1] * 2;
                    camVelocity[2] = -camVelocity[2] / 2;
                    camAccel[0] = 0;
                } else if (camPos[1] < (groundLevel - 400) + 35) {
                    camVelocity[1] = camVelocity[1] * 2;
                    camVelocity[2] = -camVelocity[2] / 2;
                    camAccel[0] = 0;
                } else if (animFrame2 > 600) {
                    camVelocity[1] = -camVelocity[1] * 2;
                    camVelocity[2] = -camVelocity[2] / 2;
                    camAccel[0] = 0;
                } else if (animFrame2 > 565) {
                    camVelocity[1] = camVelocity[1] * 2;
                    camVelocity[2] = -camVelocity[2] / 2;
                    camAccel[0] = 0;
                } else {
                    hitType = 2;
                    if (camPos[0] > ballPos2[0] && camPos[0] < accumX[0] && camPos[1] > ballPos2[1] && camPos[1] < accumX[1]) {
                        hitType = 3;
                    }
                }
                if (hitType == 1) {
                    // A bar or post hit is put back on the goal line so the crossing test, guarded
                    // by hitType == -1, is not reached again.
                    camPos[2] = flashTick;
                    bounced = 1;
                }
            }
        }
        step++;
        if (hitType >= 0) {
            // Once the ball is in, the net holds it: at most 500 behind the line, |x| <= 565, and
            // no higher than the crossbar's underside.
            if (hitType >= 2) {
                if (camPos[2] < flashTick - 500) {
                    camPos[2] = flashTick - 500;
                    camVelocity[2] = 0;
                }
                if (camPos[0] < -565) {
                    camPos[0] = -565;
                    camVelocity[0] = 0;
                } else if (camPos[0] > 565) {
                    camPos[0] = 565;
                    camVelocity[0] = 0;
                }
                if (camPos[1] < (groundLevel - 400) + 35) {
                    camPos[1] = (groundLevel - 400) + 35;
                    camVelocity[1] = 0;
                }
                // The first net contact plays the sound. Setting bounced to 3 keeps it from
                // replaying, because drawBounceMarker later lowers it to 2.
                if (bounced < 2 && (camVelocity[0] == 0 || camVelocity[1] == 0 || camVelocity[2] == 0)) {
                    playOnce(5);
                    bounced = 3;
                }
            }
            // A decided shot plays 10 more frames before the result screen.
            if (step <= 10) {
                return;
            }
        } else if (camPos[2] <= ballPos[2] && camPos[2] >= flashTick - 300 && step <= 30) {
            return;
        }
        step = 0;
        setScreen(screenState, 9);
    }

    private void moveCurrentPos() {
        int[] moveStep = {10, 10, 15, 15, 20, 20, 25};
        // The keeper follows the ball's x with a 30-unit dead zone, at a speed set by difficulty,
        // which must be 0..6.
        if (camPos[0] < currentPos[0] - 30) {
            currentPos[0] -= moveStep[difficulty];
        } else if (camPos[0] > currentPos[0] + 30) {
            currentPos[0] += moveStep[difficulty];
        }
    }

    private void updateCameraScreen() {
        cameraScreenX = projectX(camPos[2], camPos[0]);
        cameraScreenY = projectY(camPos[2], camPos[1]);
        screenShipXCopy = cameraScreenX;
        menuIndex = projectY(camPos[2], groundLevel);
        // Depth selects one of ten ball sizes. Integer division truncates toward zero, so z =
        // flashTick + 2000 gives 6, and z = flashTick - 600 gives 1. Results are clamped to 0..9
        // to match soccorBallImgs.
        scaleIndex = 2 + (camPos[2] - flashTick) / 500;
        if (scaleIndex < 0) {
            scaleIndex = 0;
        } else if (scaleIndex > 9) {
            scaleIndex = 9;
        }
    }

    private void drawWorld(Graphics g) {
        int bandY = screenHeight2 - 184;
        updateCameraScreen();
        if (hitType >= 2) {
            // The ball's offset from the goal is captured once, when the goal is scored. An offset
            // of exactly 0 counts as not captured and is taken again next frame.
            if (leftX == 0) {
                leftX = cameraScreenX - anchorX2;
                leftY = cameraScreenY - anchorY2;
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight2);

        for (int x = 0; x <= screenWidth; x += groundTile.getWidth()) {
            g.drawImage(groundTile, x, bandY, 4 | 32);
        }
        // The back image is drawn right-anchored at anchorX2, then mirrored (transform 2)
        // left-anchored, making the net symmetric about anchorX2.
        g.drawImage(soccorBackImg, anchorX2, anchorY2 + 175, 8 | 32);
        g.drawRegion(soccorBackImg, 0, 0, soccorBackImg.getWidth(), soccorBackImg.getHeight(), 2, anchorX2, anchorY2 + 175, 4 | 32);
        for (int x = 0; x < 5; x++) {
            drawOrder[x][0] = x;
        }
        // Each of the five layers is keyed by its z for sorting: goal line, keeper, first wall
        // player, ball, bonus box.
        drawOrder[0][1] = flashTick;
        drawOrder[1][1] = currentPos[2];
        drawOrder[2][1] = hitTable[0][2];
        drawOrder[3][1] = camPos[2];
        drawOrder[4][1] = ballPos2[2];
        sortDrawOrder(5);
        for (int x = 0; x < 5; x++) {
            switch (drawOrder[x][0]) {
                case 0:
                    int posx = anchorX2;
                    if (hitType == 1) {
                        // After a bar or post hit the goal shakes by one pixel on alternate
                        // frames.
                        posx = (anchorX2 - 1) + frame % 2;
                    }
                    g.drawImage(goalDaeImages[0], posx, anchorY2 - 10, 17);
                    // A scored ball is drawn with the goal layer at its captured offset, not at
                    // its own depth in layer 3.
                    if (hitType >= 2) {
                        drawBounceMarker(g);
                        g.drawImage(finishBallImg, anchorX2 + leftX, anchorY2 + leftY, 0x1 | 0x2);
                        break;
                    } else break;
                case 1:
                    drawCurrentMarker(g);
                    break;
                case 2:
                    for (int i = 0; i < 3; i++) {
                        drawHitMarker(i, g);
                    }
                    break;
                case 3:
                    if (hitType < 2) {
                        drawBounceMarker(g);
                        break;
                    } else break;
                case 4:
                    if (gameState > 3) {
                        drawSelectionBox(g);
                        break;
                    } else break;
            }
        }
        drawPlayerSprite(g);
        if (gameState >= 4 && gameState <= 7) {
            drawAimGuide(g);
            drawPlayerSprite(g);
            if (gameState >= 5) {
                g.drawImage(soccorBallBImg, centerX, cameraScreenY - 100, 1 | 16);
                drawHeightMarker(g);
            }
            if (gameState >= 6) {
                drawTrajectory(g);
            }
            if (gameState >= 7) {
                g.drawImage(gageImgs[0], centerX - 52, cameraScreenY - 30, 4 | 16);

                g.setColor(0, 0, 0);
                // Black covers the unfilled part of the gauge, so cursorX2 must stay within
                // 0..100.
                g.fillRect(centerX - 50 + cursorX2, cameraScreenY - 28, 100 - cursorX2, 4);
            }
            int clipWidth;
            int y;
            int markX = centerX - 50;
            if (gameState < 5) {
                y = cameraScreenY - 80;
            } else {
                y = cameraScreenY - 5;
            }
            if (lastTick == 3) {
                clipWidth = BitmapFont.textWidth(texts[86]);
                drawPanel(markX - 10, y, clipWidth + 45, 25);
                g.setColor(0);
                BitmapFont.drawText(g, texts[86], markX, y + 5, 0x4 | 0x10);
                markX -= 10;
            } else {
                // Prompts for states 4 to 7 are texts[82] to texts[85]. lastTick == 3 shows
                // texts[86] instead, with the panel moved 10 left.
                clipWidth = BitmapFont.textWidth(texts[82 + (gameState - 4)]);
                drawPanel(markX, y, clipWidth + 45, 25);
                g.setColor(0);
                BitmapFont.drawText(g, texts[82 + (gameState - 4)], markX + 10, y + 5, 0x4 | 0x10);
            }
            g.drawImage(buttonImages2[0], ((markX + clipWidth) + 17), (y + 6), 0x4 | 0x10);
        }
    }

    private void drawAimGuide(Graphics g) {
        updateHitBoxes(aimOffsetX);
        if (lastTick == 3 && frame % 4 < 2) {
            g.setColor(255, 0, 0);
        } else {
            g.setColor(255, 255, 0);
        }
        g.drawLine(hitBoxes[0][0], hitBoxes[0][1], hitBoxes[1][0], hitBoxes[1][1]);
        g.drawLine(hitBoxes[0][0], hitBoxes[0][1], hitBoxes[2][0], hitBoxes[2][1]);
        g.drawLine(hitBoxes[1][0], hitBoxes[1][1], hitBoxes[2][0], hitBoxes[2][1]);
        g.drawLine(cameraScreenX, cameraScreenY, hitBoxes[0][0], hitBoxes[0][1]);
        g.drawLine(cameraScreenX - 1, cameraScreenY, hitBoxes[0][0], hitBoxes[0][1]);
        g.drawLine(cameraScreenX + 1, cameraScreenY, hitBoxes[0][0], hitBoxes[0][1]);
    }

    private void drawHeightMarker(Graphics g) {
        int markX = centerX;
        int markY = (cameraScreenY - 95) + aimOffsetY;
        g.setColor(255, 0, 0);
        g.fillRect(markX - 3, markY - 2, 5, 5);
        drawNumber(g, aimOffsetY, centerX + 8, markY - 10, 0);
    }

    private void drawTrajectory(Graphics g) {
        int speed = swingOffset;
        // Offsets run -4s, -3s, ... 4s for speed s and add up to a symmetric curve. With s = 20, x
        // reaches -200 at the middle and returns to 0 at the end, or -10 px after /20. The loop
        // counter is the field i, so its value is overwritten.
        int curveStep = -speed * 10 / 2;
        int prevX = 0;
        int prevY = cameraScreenY - 50;
        for (i = 1; i < 10; i++) {
            curveStep += speed;
            int curX = prevX + curveStep;
            int curY = prevY - 4;
            g.setColor(255, 0, 0);
            g.drawLine(centerX + (prevX / 20), prevY, centerX + (curX / 20), curY);
            prevX = curX;
            prevY = curY;
        }
    }

    private void drawLineMarker(int cx, int y, int w) {
        graphics.setColor(0);
        // A width of 0 (scaleIndex 0) draws no shadow.
        if (w != 0) {
            graphics.drawLine(cx - w + 4, y - 1, (cx + w) - 4, y - 1);
            graphics.drawLine((cx - w) + 2, y, (cx + w) - 2, y);
            graphics.drawLine(cx - w + 4, y + 1, (cx + w) - 4, y + 1);
        }

    }

    private void drawBounceMarker(Graphics g) {
        // bounced 1 flashes the impact image for one frame, then clears. bounced 3 flashes the net
        // image once and drops to 2.
        if (bounced == 1) {
            g.drawImage(hitImgs[3], cameraScreenX,
                    cameraScreenY, 0x1 | 0x2);
            bounced = 0;
        } else if (bounced > 2) {
            g.drawImage(hitImgs[4], cameraScreenX,
                    cameraScreenY, 0x1 | 0x2);
            bounced = 2;
        }
        drawLineMarker(screenShipXCopy, menuIndex, scaleIndex);
        g.drawImage(soccorBallImgs[scaleIndex], cameraScreenX, cameraScreenY, 0x1 | 0x2);
    }

    private void drawCurrentMarker(Graphics g) {
        cannonScreenX = projectX(currentPos[2], currentPos[0]);
        cannonScreenY = projectY(currentPos[2], currentPos[1]);
        g.drawImage(soccorNpcImgs[0], cannonScreenX, cannonScreenY, 32 | 1);
    }

    private void drawHitMarker(int i, Graphics g) {
        if (hitTable[i][2] == 0) {
            return;
        }
        int posx = projectX(hitTable[i][2], hitTable[i][0]);
        int posy = projectY(hitTable[i][2], hitTable[i][1]);
        g.drawImage(soccorNpcImgs[1], posx, posy, 32 | 1);
    }

    private void drawPlayerSprite(Graphics g) {
        int[][] aPoint = {{7, 67}, {7, 75}, {28, 78}, {33, 77}, {28, 77}, {6, 69}, {6, 77},
                {26, 80}, {30, 83}, {25, 80}, {8, 69}, {10, 76}, {33, 78}, {38, 80}, {29, 79}};
        // aPoint has 15 rows, so animFrame must be 0..4 and levelIndex 0..2.
        int agle = animFrame + levelIndex * 5;
        playerScreenX = projectX(ballPos[2], ballPos[0]);
        playerScreenY = projectY(ballPos[2], ballPos[1]);
        g.drawImage(soccorPlayerImgs[animFrame], playerScreenX - aPoint[agle][0], playerScreenY - aPoint[agle][1], 4 | 16);
        if (aimPhase == 8 && cursorX2 > 30) {
            // A power of 31..89 picks hitImgs[0], and 90..100 picks hitImgs[1].
            g.drawImage(hitImgs[cursorX2 / 90], cameraScreenX,
                    cameraScreenY, 0x1 | 0x2);
        }

    }

    private void drawSelectionBox(Graphics g) {
        g.setColor(255, 0, 0);
        g.drawRect((cannonOffsetX + anchorX2) + 2, (cannonOffsetY + anchorY2) + 2, rightBound - 4, leftBound - 4);
        g.setColor(255, 255, 0);
        g.drawRect((cannonOffsetX + anchorX2) + 1, (cannonOffsetY + anchorY2) + 1, rightBound - 2, leftBound - 2);
        if (bonusFlag == 1) {
            g.drawImage(coinImages[frame % 2], (cannonOffsetX + anchorX2) + 20, (cannonOffsetY + anchorY2) + 20, 0x1 | 0x2);
        }
    }

    private void updateStateMachine() {
        switch (gameState) {
            case 0:
                if (step == 0) {
                    step++;
                    resetRound();
                    return;
                }
                if (step == 1) {
                    progress = loadGolfStep(levelIndex);
                    if (progress == 100) {
                        step++;
                        repaint();
                    }
                } else {
                    step = 0;
                    subState = 0;
                    animFrame = 0;
                    // Screen 13 starts at state 2 with a single life, skipping screen 106.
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
                    bonusPoints = calculateReward();
                    if (bonusPoints > 0) {
                        playOnce(1);
                    }
                }
                // step stops at 20 once the reward display is cleared.
                if (step == 20) {
                    bonusPoints = 0;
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
                    for (i = 0; i < 3; i++) {
                        bonusScores[i] = 0;
                    }
                    anchorX2 = centerX;
                    anchorY2 = screenHeight2 - 110;
                    bonusValue = 0;
                    subState = 1;
                    animFrame = 0;
                }
                if (step < 7) {
                    // The ball slides in over 7 frames, from launchPos[0] + 700 down to + 100.
                    camPos[0] = launchPos[0] + (7 - step) * 100;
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
                    cursorX2 = powerTarget;
                }
                if (powerTarget > baseRange) {
                    powerTarget = baseRange;
                    if (savedPower == 0) {
                        cursorX2 = baseRange;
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
            // State 8 falls through into 7, so the kick animation keeps advancing while the ball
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
                        fireShot();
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
                            for (i = 0; i < 3; i++) {
                                bonusScores[i] = 6;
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
                                bestScore++;
                                if (screenState != 13) {
                                    switch (bonusTimer) {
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
                            // Accuracy bonus example with angleScale 50: distance 30 gives 10, 80
                            // gives 5, 120 gives 3.
                            if (distToTarget < angleScale) {
                                bonusValue = 10;
                            } else if (distToTarget < angleScale * 2) {
                                bonusValue = 5;
                            } else {
                                bonusValue = 3;
                            }
                            hitStreak++;
                            for (i = 0; i < 3; i++) {
                                bonusScores[i] = (Math.abs(random.nextInt()) % 2) + 4;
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
        // With bonusTimer 3 the enemy patrols between -5000 and 5000 every frame. It turns only
        // after passing a bound, so it may overshoot by one step.
        if (gameState != 100 && bonusTimer == 3) {
            if (enemyTiming[0] == 0) {
                enemyPos[0] = enemyPos[0] - enemyTiming[1];
            } else {
                enemyPos[0] = enemyPos[0] + enemyTiming[1];
            }
            if (enemyPos[0] < -5000) {
                enemyTiming[0] = 1;
            } else if (enemyPos[0] > 5000) {
                enemyTiming[0] = 0;
            }
        }
    }

}
