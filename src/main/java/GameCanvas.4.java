import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas
        implements Runnable, PlayerListener {

    // ── 텍스트 ──────────────────────────────────────────────────────────────
    public static final String[] strings = new String[131];

    public final Font font;

    // ── 공개 필드 ────────────────────────────────────────────────────────────
    public final int mode;
    public boolean paused;

    // ── static 참조 ──────────────────────────────────────────────────────────
    public static final int[] rewards;
    public static final int[] sinTable;
    public static final int[] cosTable;


    public static Midlet midlet;
    private static SaveData game;

    // ── 화면 치수 ────────────────────────────────────────────────────────────
    public int screenWidth;
    public int screenHeight2;
    public int centerX;
    public int groundY;

    // ── 게임 상태 ────────────────────────────────────────────────────────────
    public int nextState;
    public int step;
    public int level;
    public int frame;
    public int idleTicks;
    public int lastKey2;

    public int optionIndex;
    public int scrollPos;
    public int kind;
    public int cursor2;
    public int dragY;
    public int axis;
    public int mode2;

    public int hitZ;
    public int[][] drawOrder;
    public int levelIndex;

    // ── 투영 ──────────────────────────────────────────────────────────────────
    public int aimX;
    public int aimY;
    public int aimZ;
    public int anchorX2;
    public int anchorY2;
    public int maxDistance;

    public int flashTick;
    public int loopIndex;
    public int phase;
    public int[][] depthTable;

    public int scrollIndex;

    // ── 전역 상태 ─────────────────────────────────────────────────────────────
    public static int screenState, gameState;
    public int shift;
    public int visibleStart;
    public int visibleCount;
    public Image aboutImg;
    public Image bannerImage;
    public Image[] buttonImages2;
    public Image[] iconImages;
    public Image birdImage;
    public Image menuBackImg;
    public Image[] boatImages;
    public Image[] characterImages;
    public Image[] ballImages;
    public Image[] coinImgs;
    public Image[] readyImgs;
    public Image baseMiterImg;
    public int loadProgress;

    /** 옵션 화면: 켬/끔 전환과 0~4 단계 레벨 */
    private void drawSoundMenu(Graphics graphics) {
        int y = groundY - 50;
        drawMenu(strings[17], null);

        if (optionIndex == 0) {
            // Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT, 17 is TOP|HCENTER and 0x24 is BOTTOM|LEFT.
            graphics.drawImage(ballImages[1], centerX - 6, y + 25 + optionIndex * 20,
                    20);
            graphics.drawImage(ballImages[0], centerX + 60, y + 25 + optionIndex * 20,
                    24);
        } else {
            // The arrows hide at the ends of the 0..4 range.
            if (game.level > 0) {
                graphics.drawImage(ballImages[1], centerX - 6, y + 25 + optionIndex * 20,
                        20);
            }
            if (game.level < 4) {
                graphics.drawImage(ballImages[0], centerX + 52, y + 25 + optionIndex * 20,
                        20);
            }
        }
        if (optionIndex == 0) {
            graphics.setColor(0xff0000);
        } else {
            graphics.setColor(0);
        }
        BitmapFont.drawText(graphics, strings[44], centerX - 55, y + 25, 20);

        // Only the sign of mode matters for the label.
        if (game.mode > 0) {
            BitmapFont.drawText(graphics, strings[48], centerX + 25, y + 25, 17);
        } else {
            BitmapFont.drawText(graphics, strings[47], centerX + 25, y + 25, 17);
        }
        if (optionIndex == 1) {
            graphics.setColor(0xff0000);
        } else {
            graphics.setColor(0);
        }
        BitmapFont.drawText(graphics, strings[45], centerX - 55, y + 45, 20);
        // The phase field is the loop counter, so drawing changes phase. Level 0 draws one bar and
        // level 4 draws five, each 3 px wide on a 4 px pitch.
        for (phase = 0; phase <= game.level; phase++) {
            graphics.setColor(128, 128, 128);
            graphics.fillRect(centerX + 15 + phase * 4, y + 45, 3, 10);
        }
    }

    /** 옵션 화면 키 처리 */
    private void handleOptionKey(int pressedKeys) {
        switch (pressedKeys) {
            case -7:
                if (screenState == 100) {
                    mode2 = 1;
                    setScreen(screenState, gameState);
                } else {
                    step = 0;
                    setScreen(4, gameState);
                }
                // Settings are saved on leaving as well as after each change. With screenState
                // 100, the same screen is re-entered with mode2 set to 1; otherwise step restarts
                // at 0 and screen 4 is shown.
                game.save();
                break;
            case -5:
            case -4:
                switch (optionIndex) {
                    case 0: // on / off 바꾸기
                        // Toggling by sign assumes mode is 1 or -1. A stored 0 stays 0, and then
                        // every press takes the playOnce branch.
                        game.mode *= -1;
                        if (game.mode == -1) {
                            stopCurrentTrack();
                        } else {
                            playOnce(6);
                        }
                        break;
                    case 1: // 레벨 + 1
                        // Level is held in 0..4, matching the five bars and the arrow limits in
                        // drawSoundMenu.
                        if (game.level < 4) {
                            game.level++;
                        }
                        break;
                }
                game.save();
                break;
            case -3:
                switch (optionIndex) {
                    case 0: // on / off 바꾸기
                        game.mode *= -1;
                        if (game.mode == -1) {
                            stopCurrentTrack();
                        } else {
                            playOnce(6);
                        }
                        break;
                    case 1: // 레벨 - 1
                        if (game.level > 0) {
                            game.level--;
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
        // Tabs 1..6 prefix the title with strings[scrollPos - 1], and tab 7 uses strings[14]. A
        // scrollPos outside 0..7 draws no menu.
        switch (scrollPos) {
            case 0:
                drawMenu(strings[18], strings[6 + scrollPos]);
                break;
            case 1:
                drawMenu(strings[18], "[" + strings[0] + "]"
                        + "&" + strings[6 + scrollPos]);
                break;
            case 2:
                drawMenu(strings[18], "[" + strings[1] + "]"
                        + "&" + strings[6 + scrollPos]);
                break;
            case 3:
                drawMenu(strings[18], "[" + strings[2] + "]"
                        + "&" + strings[6 + scrollPos]);
                break;
            case 4:
                drawMenu(strings[18], "[" + strings[3] + "]"
                        + "&" + strings[6 + scrollPos]);
                break;
            case 5:
                drawMenu(strings[18], "[" + strings[4] + "]"
                        + "&" + strings[6 + scrollPos]);
                break;
            case 6:
                drawMenu(strings[18], "[" + strings[5] + "]"
                        + "&" + strings[6 + scrollPos]);
                break;
            case 7:
                drawMenu(strings[18], "[" + strings[14] + "]"
                        + "&" + strings[6 + scrollPos]);
                break;
        }
        // The left arrow is hidden on the first tab and the right arrow on the last one (7).
        if (scrollPos == 7) {
            graphics.drawImage(ballImages[1], centerX - (50 + shift), 2, 20);
        } else if (scrollPos == 0) {
            graphics.drawImage(ballImages[0], centerX + (50 + shift), 2, 24);
        } else {
            graphics.drawImage(ballImages[1], centerX - (50 + shift), 2, 20);
            graphics.drawImage(ballImages[0], centerX + (50 + shift), 2, 24);
        }
        // A tab change sets shift to 3, and it is cleared after one draw, so the arrows push
        // outward for a single frame.
        shift = 0;
    }

    /** 탭 화면 키 처리 */
    private void handleSceneKey(int pressedKeys) {
        switch (pressedKeys) {
            case -7:
            case -5:
                if (mode2 == 4) {
                    mode2 = 1;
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
                // Scrolling stops once scrollIndex + visibleStart reaches visibleCount.
                if (scrollIndex + visibleStart < visibleCount) {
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
    private void drawTitle(Graphics graphics) {
        drawMenu(strings[19], null);
        graphics.setColor(0);
        // The title is drawn twice, 1 px apart, to thicken the text.
        BitmapFont.drawText(graphics, "StreetSportsClub", centerX,
                groundY - 130 + 0, 17);
        BitmapFont.drawText(graphics, "StreetSportsClub", centerX - 1,
                groundY - 130 + 0, 17);
        BitmapFont.drawText(graphics, "V" + midlet.getAppProperty("MIDlet-Version"),
                centerX, groundY - 110 + 0, 17);
        graphics.drawImage(aboutImg, centerX, groundY - 90 + 0, 17);
        graphics.setColor(0);
    }

    /** 능력치 막대 두 줄과 상금 표시 */
    private void drawScoreBars(Graphics graphics, int aimY, int aimZ) {
        // ── 첫째 능력치 ──
        graphics.drawImage(iconImages[3], aimY - 2, aimZ + 5, 20);
        // aimY and aimZ here are the parameters, used as the panel's x and y. They hide the fields
        // of the same names.
        graphics.drawImage(iconImages[16], aimY + 65, aimZ + 5, 20);
        drawNumber(graphics, game.grid[levelIndex][0], aimY + 63, aimZ + 6, 0);
        drawNumber(graphics, SaveData.altGrid[levelIndex][0], aimY + 85, aimZ + 6, 0);

        // Bars take 2 px per point. The grey back is altGrid * 2 + 2 wide, and the red fill is
        // inset by 1 px. altGrid 10 and grid 7 give a 22 px back and a 14 px fill.
        graphics.setColor(192, 192, 192);
        graphics.fillRect(aimY - 2, aimZ + 14,
                SaveData.altGrid[levelIndex][0] * 2 + 2, 4);

        graphics.setColor(255, 0, 0);
        graphics.fillRect(aimY - 1, aimZ + 15,
                game.grid[levelIndex][0] * 2, 2);

        // ── 둘째 능력치 ──
        graphics.drawImage(iconImages[4], aimY - 2, aimZ + 20, 20);
        graphics.drawImage(iconImages[16], aimY + 65, aimZ + 20, 20);
        drawNumber(graphics, game.grid[levelIndex][1], aimY + 63, aimZ + 21, 0);
        drawNumber(graphics, SaveData.altGrid[levelIndex][1], aimY + 85, aimZ + 21, 0);

        graphics.setColor(192, 192, 192);
        graphics.fillRect(aimY - 2, aimZ + 29,
                SaveData.altGrid[levelIndex][1] * 2 + 2, 4);

        graphics.setColor(255, 0, 0);
        graphics.fillRect(aimY - 1, aimZ + 30,
                game.grid[levelIndex][1] * 2, 2);

        // ── 상금 (rewards[]) ──
        graphics.drawImage(iconImages[17], aimY - 2, aimZ + 35, 20);
        graphics.drawImage(iconImages[18], aimY + 85, aimZ + 37, 24);
        drawNumber(graphics, rewards[levelIndex], aimY + 70, aimZ + 36, 0);
    }

    /** 캐릭터 선택 회전 메뉴 */
    private void drawCarousel(Graphics graphics) {
        int baseY = groundY;
        // lastKey2 is zeroed before use, so the column's base x is always 40.
        lastKey2 = 0;
        graphics.drawImage(menuBackImg, 0, 0, 20);

        // ── 선택 항목을 가운데 두고 위아래 두 개씩, 6개 순환 ──
        for (loopIndex = -2; loopIndex < 3; loopIndex++) {
            // When kind is in 0..5, kind + loopIndex spans -2..7, so one add or subtract of 6 is
            // enough. A kind outside 0..5 leaves charIdx outside 0..5.
            int charIdx = kind + loopIndex;
            if (charIdx < 0) {
                charIdx += 6;
            } else if (charIdx > 5) {
                charIdx -= 6;
            }
            int cx;
            if (loopIndex == 0) {
                cx = lastKey2 + 40 + (frame % 3);
            } else {
                // The offset grows with the square of the distance from the centre. Items at ±1
                // sit 10 px left of the centre column and items at ±2 sit 40 px left. The centre
                // item jitters by frame % 3.
                cx = lastKey2 + 40 - 10 * Math.abs(loopIndex * loopIndex);
            }
            // loopIndex / 2 truncates toward zero, so only ±2 get the 10 px pull-in: loopIndex 2
            // gives baseY - 110, and -2 gives baseY + 110.
            int cy = baseY - loopIndex * 60 + (loopIndex / 2) * 10;
            graphics.drawImage(characterImages[charIdx], cx - 20, cy - 20, 20);
        }

        graphics.setColor(0, 0, 0);
        drawOutlinedText(graphics, strings[27 + levelIndex],
                screenWidth - 55 + 5, groundY - 80, 17);

        drawScoreBars(graphics, screenWidth - 0 - 100, groundY - 60 + 0);

        graphics.drawImage(ballImages[1], screenWidth - 100  + frame % 5,
                groundY - 81, 20);
        graphics.drawImage(ballImages[0], screenWidth - 10 - frame % 5,
                groundY - 81, 20);

        graphics.drawImage(buttonImages2[1], screenWidth - 173 - 0,
                screenHeight2 - 51, 20);
        graphics.setColor(0);
        drawOutlinedText(graphics, strings[16],
                screenWidth - 155 - 0, screenHeight2 - 50, 20);

        graphics.drawImage(ballImages[2], 0x19, 25 + frame % 5, 20);
        graphics.drawImage(ballImages[3], 0x19, screenHeight2 - 25 - frame % 5,
                0x24);
    }

    private void drawStatusPanel(Graphics graphics) {
        // Only the first two tabs draw anything; other scrollPos values add nothing here.
        if (scrollPos == 0) {
            drawMenu(strings[26], strings[11] + strings[58]);
        } else if (scrollPos == 1) {
            drawMenu(strings[26], null);
            graphics.drawImage(coinImgs[0],
                    centerX - 35, groundY - 37, 20);
            drawNumber(graphics, game.rowFlags[levelIndex],
                    centerX + 15, groundY - 33, 0);
            BitmapFont.drawText(graphics, strings[62], centerX, groundY, 17);
        }
    }

    private void showCaption() {
        drawMenu(strings[5], strings[63]);
    }

    /** 40x40 칸 안에 이미지를 잘라 그리고 테두리를 두른다 */
    private void drawBoatCell(Graphics graphics, int x, int y, int index) {
        // The clip keeps the boat image, shifted by sinTable/cosTable, inside the 40x40 cell.
        graphics.setClip(x, y, 40, 40);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(x, y, 40, 40);
        graphics.drawImage(boatImages[index], x - 7 + sinTable[index],
                y + 3 + cosTable[index], 20);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(x, y, 39, 39);
        // Restores a full-screen clip, not whatever clip the caller had.
        graphics.setClip(0, 0, screenWidth, screenHeight2);
    }

    /** 선택한 캐릭터의 능력치 패널 */
    private void drawResultPanel(Graphics graphics) {
        int x = centerX - 80;
        int y = groundY - 100;
        drawBoatCell(graphics, x - 13, y + 7, levelIndex);

        // This clip is still in effect when the method returns, including for what drawShopScreen
        // and drawBarChart draw next.
        graphics.setClip(x, y, 140, 155);
        graphics.setColor(0, 0, 0);
        drawOutlinedText(graphics, strings[27 + levelIndex], x + 7, y + 48, 17);

        // ── 첫째 능력치 ──
        x += 47;
        y += 5;
        graphics.drawImage(iconImages[3], x - 4, y + 5, 20);
        graphics.drawImage(iconImages[16], x + 93, y + 5, 20);
        drawNumber(graphics, game.grid[levelIndex][0], x + 91, y + 6, 0);
        drawNumber(graphics, SaveData.altGrid[levelIndex][0],
                x + 113, y + 6, 0);

        graphics.setColor(192, 192, 192);
        graphics.fillRect(x - 4, y + 14, SaveData.altGrid[levelIndex][0] * 2 + 2, 4);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(x - 3, y + 15, game.grid[levelIndex][0] * 2, 2);

        // ── 둘째 능력치 ──
        graphics.drawImage(iconImages[4], x - 4, y + 20, 20);
        graphics.drawImage(iconImages[16], x + 93, y + 20, 20);
        drawNumber(graphics, game.grid[levelIndex][1], x + 91, y + 21, 0);
        drawNumber(graphics, SaveData.altGrid[levelIndex][1], x + 113, y + 21, 0);

        graphics.setColor(192, 192, 192);
        graphics.fillRect(x - 4, y + 29, SaveData.altGrid[levelIndex][1] * 2 + 2, 4);
        graphics.setColor(255, 0, 0);
        graphics.fillRect(x - 3, y + 30, game.grid[levelIndex][1] * 2, 2);

        // ── 상금 (rewards[]) ──
        graphics.drawImage(iconImages[17], x - 4, y + 35, 20);
        graphics.drawImage(iconImages[18], x + 113, y + 37, 24);
        drawNumber(graphics, rewards[levelIndex], x + 100, y + 36, 0);

        graphics.drawImage(coinImgs[0], x - 4, y + 48, 20);
        drawNumber(graphics, game.rowFlags[levelIndex], x + 113, y + 51, 0);
    }

    /** 항목별 상세 화면 */
    private void drawShopScreen(Graphics graphics) {
        int x = centerX - 80;
        int y = groundY - 70;

        drawMenu(strings[100], null);
        drawResultPanel(graphics);

        graphics.drawImage(characterImages[optionIndex], x - 8,
                y + 80, 20);
        graphics.setColor(0, 0, 0);

        // optionIndex picks both the character image and the slot column. Option 5 shows only
        // slotValues; options 0..4 also show counts and limits.
        int shopIdx = optionIndex;
        if (shopIdx == 5) {
            graphics.drawImage(bannerImage, x + 50, y + 82, 20);
            drawNumber(graphics, game.slotValues[levelIndex][shopIdx],
                    x + 160, y + 82, 0);
        } else {
            graphics.drawImage(iconImages[1], x + 45, y + 80, 20);
            drawNumber(graphics, game.slotValues[levelIndex][shopIdx],
                    x + 160, y + 80, 0);
            graphics.drawImage(iconImages[0], x + 45, y + 100, 20);
            drawNumber(graphics, game.rowCounts[levelIndex][shopIdx],
                    x + 160, y + 100, 0);
            // 항목마다 다른 아이콘과 값
            switch (shopIdx) {
                case 0:
                    graphics.drawImage(iconImages[12], x + 45, y + 120, 20);
                    graphics.drawImage(baseMiterImg, x + 160, y + 121, 24);
                    // Multiplying before dividing keeps precision: a limit of 100 gives
                    // 100*3*3048/10000 = 91. The product wraps once the limit passes about
                    // 234,800.
                    drawNumber(graphics, game.rowLimits[levelIndex][shopIdx] * 3 * 3048 / 10000,
                            x + 150, y + 120, 0);
                    break;
                case 1:
                    graphics.drawImage(iconImages[9], x + 45, y + 120, 20);
                    drawNumber(graphics, game.rowLimits[levelIndex][shopIdx],
                            x + 160, y + 120, 0);
                    break;
                case 2:
                    graphics.drawImage(iconImages[10], x + 45, y + 120, 20);
                    drawNumber(graphics, game.rowLimits[levelIndex][shopIdx],
                            x + 160, y + 120, 0);
                    break;
                case 3:
                    graphics.drawImage(iconImages[11], x + 45, y + 120, 20);
                    drawNumber(graphics, game.rowLimits[levelIndex][shopIdx],
                            x + 160, y + 120, 0);
                    break;
                case 4:
                    graphics.drawImage(iconImages[15], x + 45, y + 120, 20);
                    drawNumber(graphics, game.rowLimits[levelIndex][shopIdx],
                            x + 160, y + 120, 0);
                    break;
            }
        }

        // ── 하단 버튼 두 개 ──
        graphics.drawImage(buttonImages2[2], x, 270, 20);
        graphics.setColor(0, 0, 0);
        drawOutlinedText(graphics, strings[66], x + 20, 270, 20);
        graphics.drawImage(buttonImages2[3], x + 110, 270, 20);
        graphics.setColor(0, 0, 0);
        drawOutlinedText(graphics, strings[5], x + 130, 270, 20);

        // ── 깜빡이는 좌우 화살표 ──
        if (frame % 2 == 0) {
            graphics.drawImage(ballImages[1], 5, y + 95, 20);
            graphics.drawImage(ballImages[0], screenWidth - 5, y + 95, 0x24);
        }
    }

    /** 능력치 분배 막대 */
    private void drawBarChart(Graphics graphics) {
        int x = centerX - 70;
        int y = groundY - 75;

        drawMenu(strings[66], null);
        drawResultPanel(graphics);

        if (optionIndex == 2) {
            drawOutlinedText(graphics, strings[62], x - 12, y + 75, 20);
        } else if (optionIndex == 3) {
            BitmapFont.drawText(graphics,
                    strings[69] + " : " + cursor2 + strings[70], x + 10, y + 75, 20);
            BitmapFont.drawText(graphics,
                    strings[45] + " : " + dragY + strings[70], x + 10, y + 95, 20);
        }

        if (optionIndex < 2) {
            graphics.drawImage(iconImages[3], x - 12, y + 80, 20);
            graphics.drawImage(iconImages[4], x - 12, y + 100, 20);

            // The loopIndex and phase fields serve as counters and are overwritten here.
            for (loopIndex = 0; loopIndex < 2; loopIndex++) {
                graphics.setColor(0, 0, 0);
                graphics.setColor(255, 0, 0);
                // Bars take 3 px per point. The blue segment starts where the red ends and adds
                // cursor2 on row 0 or dragY on row 1.
                graphics.fillRect(x + 50, y + 78 + 21 * loopIndex,
                        game.grid[levelIndex][loopIndex] * 3, 10);

                graphics.setColor(0, 0, 255);
                if (loopIndex == 0) {
                    graphics.fillRect(x + 50 + game.grid[levelIndex][loopIndex] * 3,
                            y + 77 + 21 * loopIndex, cursor2 * 3, 10);
                } else {
                    graphics.fillRect(x + 50 + game.grid[levelIndex][loopIndex] * 3,
                            y + 77 + 21 * loopIndex, dragY * 3, 10);
                }

                graphics.setColor(181, 219, 255);
                graphics.drawRect(x + 50, y + 77 + loopIndex * 21,
                        SaveData.altGrid[levelIndex][loopIndex] * 3, 10);

                // There is one tick every 3 px, at most 25, and only below altGrid, so an altGrid
                // above 25 still shows 25 ticks.
                for (phase = 0; phase < 25; phase++) {
                    if (phase < SaveData.altGrid[levelIndex][loopIndex]) {
                        graphics.drawLine(x + 50 + phase * 3, y + 77 + loopIndex * 21,
                                x + 50 + phase * 3,
                                y + 87 + loopIndex * 21);
                    }
                }
            }

            graphics.drawImage(ballImages[1], centerX - 29, y + 77 + 20 * axis, 20);
            graphics.drawImage(ballImages[0], centerX + 65, y + 77 + 20 * axis, 0x24);
        }
    }

    /** 로딩 화면과 진행률 막대 */
    private void drawDialogBox(Graphics graphics, String s) {
        fillBackground(graphics, 0, 109, 173);
        graphics.setColor(181, 219, 255);
        graphics.fillRect(0, groundY - 50, screenWidth, 80);
        graphics.drawRect(-1, groundY - 53, screenWidth + 2, 86);
        graphics.drawRect(-1, groundY - 55, screenWidth + 2, 90);
        graphics.drawImage(birdImage, screenWidth - 10, 10 + frame % 3, 0x24);

        graphics.setColor(0, 0, 0);
        BitmapFont.drawText(graphics, s, centerX - 50, groundY - 10, 20);
        BitmapFont.drawText(graphics, loadProgress + "%",
                centerX + 50, groundY - 10, 0x24);

        graphics.drawRect(centerX - 51, groundY + 10, 101, 4);
        graphics.setColor(255, 0, 0);
        // The fill is 1 px per percent inside a 101 px frame, so loadProgress must stay in 0..100
        // to fit.
        graphics.fillRect(centerX - 50, groundY + 11, loadProgress, 3);
        graphics.setClip(0, 0, screenWidth, screenHeight2);
    }

    /** 제곱근 없이 근사한 두 성분의 거리 */
    private int hypot(int dx, int dy) {
        int absX = Math.abs(dx);
        int absY = Math.abs(dy);
        hitZ = Math.min(absX, absY);
        // Approximates the length without a square root as max + 0.3125 * min, using shifts. For
        // (30, 40), min is 30, giving 70 - 15 - 7 + 1 = 49 against a true 50. Small inputs lose
        // more: (3, 4) gives 6. As a side effect the smaller component is left in hitZ.
        return (absX + absY - (hitZ >> 1)) - (hitZ >> 2) + (hitZ >> 4);
    }

    /** 원근 투영 X (depth 가 maxDistance 와 같으면 1 로 바꿔 0 나눗셈을 피한다) */
    private int projectX(int depth, int value) {
        if (maxDistance == depth) depth = 1;
        // aimX is a scale in ten-thousandths, so 10000 keeps the size. The inner division
        // truncates before scaling. With maxDistance 100, depth 50 and value 20, the inner part is
        // 100*20/50 = 40; aimX 5000 then gives anchorX2 + 20. A depth greater than maxDistance
        // makes the divisor negative and flips the sign.
        return anchorX2 + (aimX * (maxDistance * value / (maxDistance - depth))) / 10000;
    }

    /** 원근 투영 Y */
    private int projectY(int depth, int value) {
        if (maxDistance == depth) depth = 1;
        // Follows the same rule as projectX, with aimY scaling the vertical offset from anchorY2.
        return anchorY2 + (aimY * (maxDistance * value / (maxDistance - depth))) / 10000;
    }

    private int scaleDepth(int depth) {
        // aimZ acts as a percentage: aimZ 50 and depth 80 add 40 to flashTick.
        return flashTick + (aimZ * depth) / 100;
    }

    private void showHeadline() {
        drawMenu(strings[21 + kind], strings[72 + kind]);
    }

    /** 시작 카운트 이미지 */
    private void drawReadyEffect(Graphics graphics) {
        loadReadyImages();
        if (step < 4) {
            graphics.drawImage(readyImgs[0], centerX, groundY, 17);
        } else if (step < 0x10) {
            // Steps 4..15 count down through the images: 4-7 show index 3, 8-11 index 2 and 12-15
            // index 1. From 16 on nothing is drawn.
            graphics.drawImage(readyImgs[4 - (step / 4)], centerX, groundY, 17);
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
}
