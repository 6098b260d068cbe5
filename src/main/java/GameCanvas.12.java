import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * This canvas draws the game, and each screen group has a load and unload routine that drops its
 * images between screens to save heap.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{

    public final int mode;
    // Folder prefix prepended to the paths of localized images
    public String statusText;
    public boolean running;
    public static final int[] sinTable;
    public static final int[] cosTable;
    public int[] curve;
    public int[] bonusScores;
    public int[] bonusFlags;
    public int levelIndex;
    public int animFrame;
    public int energy;
    public int[] ballPos;
    public int cannonScreenX;
    public int cannonScreenY;
    public int aimX;
    public int aimY;
    public int aimZ;
    public int maxDistance;
    public int aimYRnd;
    public int flashTick;
    public int anchorX;
    public int anchorY;
    public int anchorX2;
    public int anchorY2;
    public int pan;
    public int zoom;
    public int loopIndex;
    public int bumpTimer;
    public int[][] hitBoxes;
    public boolean paused;
    public Image cloudImage;
    public Image backgroundImage;
    public Image groundImage;
    public Image aboutImg;
    public Image bannerImage;
    public Image[] buttonImages2;
    public Image[] iconImages;
    public Image[] menuImgs;
    public Image[] menuIcons;
    public Image baseBackImg;
    public Image basketBackImg;
    public Image soccorBackImg;
    public Image background;
    public Image groundTile;
    public Image beachImage;
    public Image[] decorImages;
    public Image pressAnyKeyImg;
    public Image cornerImage;
    public Image menuBackImg;
    public Image[] boatImages;
    public Image[] particonImgs;
    public Image[] panelParts;
    public Image bonusImage;
    public Image[] cannonImages;
    public Image[] ringImgs;
    public Image[] coinImgs;
    public Image barImage;
    public Image digitStrip;
    public Image[] readyImgs;
    public Image[] hitImgs;
    public Image[] baseResultImgs;
    public Image[] arrowImages;
    public Image[] bonusImages;
    public Image[] gageImgs;
    public Image ballHImg;
    public Image[] baseballImgs;
    public Image[] baseballFireImgs;
    public Image[] baseballIceImgs;
    public Image[] basePitchImgs;
    public Image[] baseManImgs;
    public Image[] armImages;
    public Image baseMiterImg;
    public Image baseSpeedImg;
    public Image finishBallImg;
    public Image[] basketballImgs;
    public Image[] basketRingImgs;
    public Image[] basketRstImgs;
    public Image[] basketShooterImgs;
    public Image[] targetBasketImgs;
    public Image[] soccorBallImgs;
    public Image[] goalDaeImgs;
    public Image[] soccorPlayerImgs;
    public Image[] soccorNpcImgs;
    public Image[] soccorResultImgs;
    public Image soccorBallBImg;
    public Image[] golfBallImgs;
    public Image[] buttonImages;
    public Image[] golfResultImgs;
    public Image aimImage;
    public Image[] playerFrames;
    public Image[] npcImages;
    /**
     * The load flags are 0 when the group is not loaded and 1 when it is. Each loader checks its
     * flag before creating images, and each unloader checks it before clearing them.
     */
    public int logoLoaded;
    public int titleLoaded;
    public int aboutLoaded;
    public int recordLoaded;
    public int readyLoaded;
    public int baseLoaded;
    public int basketLoaded;
    public int soccorLoaded;
    public int golfLoaded;
    /**
     * Shared by every step loader and kept between calls. It stays at 100 after a finished load,
     * so it must be set back below 100 before starting a different loader. Otherwise that loader
     * only returns 100 without loading anything or setting its flag.
     */
    public int loadProgress;

    private void drawAimer(Graphics g)
    {
        // Per-frame draw offsets {x, y}; 15 frames per level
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
        // The offset table holds 15 rows per level across 45 rows, so levelIndex must be 0 to 2
        // and animFrame 0 to 14. For example, levelIndex 1 with animFrame 4 selects row 19, which
        // is {8, 39}.
        int temp = animFrame + levelIndex * 15;
        // Both axes are projected with ballPos[2] as the first argument. The result is kept in
        // cannonScreenX/cannonScreenY, not just in locals, and the energy bar below is positioned
        // from it.
        cannonScreenX = projectX(ballPos[2], ballPos[0]);
        cannonScreenY = projectY(ballPos[2], ballPos[1]);
        // The offset is the anchor point inside the frame, so the sprite's top-left corner is
        // placed at the projected point minus the offset. Row 19 puts it at (x - 8, y - 39). Only
        // animFrame selects the image, so playerFrames needs at least 15 entries.
        g.drawImage(playerFrames[animFrame], cannonScreenX - x[temp][0], cannonScreenY - x[temp][1], g.TOP|g.LEFT);
        g.setColor(255, 255, 255);
        // drawRect covers width + 1 pixels, so this outline spans x - 26 to x + 26 and leaves a
        // 51-pixel interior. The fill starts one pixel inside that border.
        g.drawRect(cannonScreenX - 26, cannonScreenY + 5, 52, 3);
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
            g.fillRect(cannonScreenX - 25, cannonScreenY + 6, energy / 20, 2);
        }
        // These two images are placed from anchorX2/anchorY2, not from the projected cannon point,
        // so they do not follow the player sprite.
        g.drawImage(npcImages[0], anchorX2 - 135, anchorY2 + 85, g.TOP|g.LEFT);
        g.drawImage(npcImages[1], anchorX2 + 90, anchorY2 + 85, g.TOP|g.LEFT);
    }

    /**
     * Loads the menu images with no loaded flag, so every call reloads them all. An exception
     * stops the method at the failing image and leaves the images loaded before it in place.
     */
    private void loadMenuImages()
    {
        try
        {
            cornerImage = Image.createImage("/minititle.png");
            groundTile = Image.createImage("/sky.png");
            // Loops here and in the other loaders use the field loopIndex as their counter, so no
            // two loaders may run at the same time.
            for (loopIndex = 0; loopIndex < 6; loopIndex++)
            {
                // Only keyinfo5 comes from the localized folder; the other keyinfo images are read
                // from the root.
                if (loopIndex != 5)
                {
                    buttonImages2[loopIndex] = Image.createImage((new StringBuffer("/keyinfo")).append(loopIndex).append(".png").toString());
                } else
                {
                    // String.valueOf turns a null statusText into "null", which gives the path
                    // "null/keyinfo5.png".
                    buttonImages2[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/keyinfo").append(loopIndex).append(".png").toString());
                }
            }

            for (loopIndex = 0; loopIndex < 20; loopIndex++)
            {
                iconImages[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/infotxt").append(loopIndex).append(".png").toString());
            }

            for (loopIndex = 0; loopIndex < 8; loopIndex++)
            {
                menuImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/menu").append(loopIndex).append(".png").toString());
            }

            // These entries share the same Image objects as menuImgs rather than copies. They must
            // be assigned after the menu loop has filled menuImgs.
            menuIcons[0] = menuImgs[6];
            menuIcons[1] = menuImgs[3];
            menuIcons[2] = menuImgs[2];
            menuIcons[3] = menuImgs[7];
            digitStrip = Image.createImage("/num0.png");
            baseMiterImg = Image.createImage("/basemiter.png");
            baseSpeedImg = Image.createImage("/basespeed.png");
            bannerImage = Image.createImage("/total.png");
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
                cloudImage = Image.createImage("/logo.png");
                backgroundImage = Image.createImage("/com2us.png");
                groundImage = Image.createImage("/logo_tt.png");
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
                cloudImage = null;
                backgroundImage = null;
                groundImage = null;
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

                pressAnyKeyImg = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/pressanykey.png").toString());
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
                    beachImage = Image.createImage("/introback.png");
                    menuBackImg = Image.createImage("/menuback.png");
                    break;

                case 30:
                    for (loopIndex = 0; loopIndex < 3; loopIndex++)
                    {
                        boatImages[loopIndex] = Image.createImage((new StringBuffer("/man")).append(loopIndex).append(".png").toString());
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
    private int unloadInfoStep()
    {
        try
        {
            if (aboutLoaded == 1)
            {
                aboutImg = null;
                menuBackImg = null;
                for (int i = 0; i < 3; i++)
                {
                    boatImages[i] = null;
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
                    panelParts[loopIndex] = Image.createImage((new StringBuffer("/upwin")).append(loopIndex).append(".png").toString());
                }

                for (loopIndex = 0; loopIndex < 4; loopIndex++)
                {
                    ringImgs[loopIndex] = Image.createImage((new StringBuffer("/winddir")).append(loopIndex).append(".png").toString());
                }

                for (loopIndex = 0; loopIndex < 2; loopIndex++)
                {
                    cannonImages[loopIndex] = Image.createImage((new StringBuffer("/wind")).append(loopIndex).append(".png").toString());
                    coinImgs[loopIndex] = Image.createImage((new StringBuffer("/coin")).append(loopIndex).append(".png").toString());
                }

                bonusImage = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/newrecord.png").toString());
                barImage = Image.createImage("/rstback.png");
                for (loopIndex = 0; loopIndex < 7; loopIndex++)
                {
                    // Effect texts 4 to 6 come from the localized folder; 0 to 3 are read from the
                    // root.
                    if (loopIndex == 4 || loopIndex == 5 || loopIndex == 6)
                    {
                        arrowImages[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/efftxt").append(loopIndex).append(".png").toString());
                    } else
                    {
                        arrowImages[loopIndex] = Image.createImage((new StringBuffer("/efftxt")).append(loopIndex).append(".png").toString());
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
                        readyImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/ready").append(loopIndex).append(".png").toString());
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
     * pb is appended before the frame index, so pb 1 with frame 2 gives "/baseman12.png".
     */
    private int loadBaseballStep(int pb)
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
                                baseManImgs[loopIndex] = Image.createImage((new StringBuffer("/baseman")).append(pb).append(loopIndex).append(".png").toString());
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
                                    baseResultImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/base_result").append(loopIndex).append(".png").toString());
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
                                armImages[loopIndex] = Image.createImage((new StringBuffer("/base_magu")).append(loopIndex).append(".png").toString());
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
                    armImages[loopIndex] = null;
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
     * Step loader for basketball, with the same scheme as the other step loaders. pb is appended
     * before the frame index of the shooter images.
     */
    private int loadBasketballStep(int pb)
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
                                basketShooterImgs[loopIndex] = Image.createImage((new StringBuffer("/Img_basket_shoter")).append(pb).append(loopIndex).append(".png").toString());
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
                                basketRstImgs[loopIndex] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/basket_Rsttxt").append(loopIndex).append(".png").toString());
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
     * Step loader for soccer, with the same scheme as the other step loaders. pb is appended
     * before the player frame index.
     */
    private int loadSoccerStep(int pb)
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
                                soccorPlayerImgs[loopIndex] = Image.createImage((new StringBuffer("/soccor_player")).append(pb).append(loopIndex).append(".png").toString());
                            }

                            break;

                        case 30:
                            for (loopIndex = 0; loopIndex < 10; loopIndex++)
                            {
                                soccorBallImgs[loopIndex] = Image.createImage((new StringBuffer("/soccorball")).append(loopIndex).append(".png").toString());
                            }

                            // This slot reuses a localized basketball result text file.
                            soccorResultImgs[0] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/basket_Rsttxt1.png").toString());
                            soccorResultImgs[1] = Image.createImage("/soccor_goal.png");
                            soccorResultImgs[2] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/soccer_Rsttxt2.png").toString());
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
     * Step loader for golf. Player frames go into buttonImages and the course image goes into
     * background, with pb appended before the frame index.
     */
    private int loadGolfStep(int pb)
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
                            background = Image.createImage("/golfback.png");
                            for (loopIndex = 0; loopIndex < 4; loopIndex++)
                            {
                                buttonImages[loopIndex] = Image.createImage((new StringBuffer("/golf_player")).append(pb).append(loopIndex).append(".png").toString());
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
                            golfResultImgs[0] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/out.png").toString());
                            golfResultImgs[1] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/niceshot.png").toString());
                            golfResultImgs[2] = Image.createImage((new StringBuffer(String.valueOf(statusText))).append("/pefectshot.png").toString());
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
}
