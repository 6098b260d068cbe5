import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas
  extends Canvas
  implements Runnable, PlayerListener
{
  public static final String[] texts = new String[131];
  public final int textOffsetY;
  public String message;
  public boolean hitTimer;
  public static final int[] lookupTable;
  private static SaveData game;
  public Random random;
  public int screenWidth;
  public int screenHeight2;
  public int centerX;
  public int groundY;
  public int counter;
  public int frame;
  public int timer;
  public int step;
  public int optionIndex;
  public int cursor;
  public int scroll;
  public int offset;
  public int kind;
  public int[] curve;
  public int posX;
  public int posY;
  public int speed;
  public int mode2;
  public int[] bonusPlus2;
  public int newRecord;
  public int[] bonusFlags;
  public int levelIndex;
  public int subState;
  public int aimPhase;
  public int animFrame;
  public int ballCount;
  public int distToTarget;
  public int runupFrame;
  public int bodyFrame;
  public int bonusType;
  public int cannonBallCount;
  public int direction2;
  public int anchorX2;
  public int anchorY2;
  public int loopIndex;
  public int loopIndex2;
  public int progress;
  public int aimOffsetX;
  public int delay;
  public int[] bonusTypes;
  public int hitType;
  public int hitStreak;
  public int bestDistance;
  public int comboCount;
  public int bestCombo;
  public int score;
  public int bonus;
  public int progress2;
  public int boostStat;
  public int boostAmount;
  public int boostTimer;
  public int[] itemValues;
  public int[][] grid;
  public int shotFinished;
  public static int gameMode;
  public static int gameState;
  public Image labelImage;
  public Image[] imgIcons;
  public Image[] hudIcons;
  public Image[] imgProps;
  public Image[] imgBackground;
  public Image recordImage;
  public Image[] imgWheel;
  public Image[] imgIndex;
  public Image[] imgcoinImgs;
  public Image digitStrip;
  public Image[] imgAnims6;
  public Image[] imgBaseAnims;
  public Image ballIcon;
  public Image unitImage;
  public Image[] digitImages;

  /**
   * Draws three panels: best combo on the left, score in the centre, and the best distance for the
   * current kind on the right. Each panel is a left cap, middle pieces at 10 px steps and a right
   * cap aligned by its right edge.
   */
  private void drawHud(Graphics g)
  {
    int offset;
    if (this.screenWidth < 180) {
      offset = 1;
    } else {
      offset = 5;
    }
    g.drawImage(this.imgBackground[0], offset, 3, Graphics.TOP | Graphics.LEFT);
    g.drawImage(this.imgBackground[2], offset + 47, 3, Graphics.TOP | Graphics.RIGHT);
    // loopIndex is a field shared by these drawing loops, so a method called inside one of them
    // must not change it.
    this.loopIndex = 0;
    while (this.loopIndex < 4)
    {
      g.drawImage(this.imgBackground[1], offset + 3 + 10 * this.loopIndex, 3, Graphics.TOP | Graphics.LEFT);
      this.loopIndex += 1;
    }
    g.drawImage(this.hudIcons[8], offset + 12, 5, Graphics.TOP | Graphics.LEFT);
    g.drawImage(this.hudIcons[0], offset + 4, 14, Graphics.TOP | Graphics.LEFT);
    drawNumber(g, this.bestCombo, offset + 43, 25, 0);
    offset = this.centerX - 39;
    g.drawImage(this.imgBackground[0], offset, 3, Graphics.TOP | Graphics.LEFT);
    this.loopIndex = 0;
    while (this.loopIndex < 6)
    {
      if (this.loopIndex == 5) {
        g.drawImage(this.imgBackground[1], offset + 4 + 10 * this.loopIndex, 3, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(this.imgBackground[1], offset + 5 + 10 * this.loopIndex, 3, Graphics.TOP | Graphics.LEFT);
      }
      this.loopIndex += 1;
    }
    g.drawImage(this.imgBackground[2], offset + 66, 3, Graphics.TOP | Graphics.RIGHT);
    g.drawImage(this.hudIcons[1], offset + 9, 11, Graphics.TOP | Graphics.LEFT);
    drawNumber(g, this.score, offset + 62, 25, 0);
    if (this.screenWidth < 180) {
      offset = this.screenWidth - 60;
    } else {
      offset = this.screenWidth - 64;
    }
    g.drawImage(this.imgBackground[0], offset, 3, Graphics.TOP | Graphics.LEFT);
    g.drawImage(this.imgBackground[2], offset + 59, 3, Graphics.TOP | Graphics.RIGHT);
    this.loopIndex = 0;
    while (this.loopIndex < 5)
    {
      g.drawImage(this.imgBackground[1], offset + 5 + 10 * this.loopIndex, 3, Graphics.TOP | Graphics.LEFT);
      this.loopIndex += 1;
    }
    switch (this.kind)
    {
    case 0: 
      g.drawImage(this.hudIcons[8], offset + 18, 5, Graphics.TOP | Graphics.LEFT);
      g.setColor(0, 0, 0);
      g.drawLine(offset + 45, 14, offset + 45, 16);
      // The clip crops hudIcons[12] to 32 by 8 px and is reset to the full screen before anything
      // else is drawn.
      g.setClip(offset + 13, 14, 32, 8);
      g.drawImage(this.hudIcons[12], offset + 13, 14, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, this.screenWidth, this.screenHeight2);
      g.drawImage(this.unitImage, offset + 41, 26, Graphics.TOP | Graphics.LEFT);
      // yards to metres
      drawNumber(g, this.bestDistance * 3 * 3048 / 10000, offset + 40, 25, 0);
      return;
    case 1: 
      g.drawImage(this.hudIcons[9], offset + 9, 11, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, this.bestDistance, offset + 55, 25, 0);
      return;
    case 2: 
      g.drawImage(this.hudIcons[10], offset + 4, 11, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, this.bestDistance, offset + 55, 25, 0);
      return;
    case 3: 
      g.drawImage(this.hudIcons[11], offset - 5, 11, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, this.bestDistance, offset + 55, 25, 0);
      return;
    case 4: 
      g.drawImage(this.hudIcons[8], offset + 18, 5, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.hudIcons[15], offset - 3, 14, Graphics.TOP | Graphics.LEFT);
      drawNumber(g, this.bestDistance, offset + 55, 25, 0);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Draws three rows 15 px apart: two stat bars, then the ball count.
   */
  private void drawPowerBars(Graphics g)
  {
    int x = this.screenWidth - 65;
    int y = this.screenHeight2 - 70;
    drawPanel(x - 4, y, 60, 55);
    this.loopIndex = 0;
    while (this.loopIndex < 3)
    {
      int temp = y + 3 + 15 * this.loopIndex;
      if (this.loopIndex == 2)
      {
        g.drawImage(this.hudIcons[2], x, temp, Graphics.TOP | Graphics.LEFT);
        if ((this.bonusTypes[1] > 0) && (this.counter < 10))
        {
          // While counter is under 10, a +1 ball rises 1 px per tick above the count.
          g.drawImage(this.ballIcon, x - 20, temp - this.counter + 10, Graphics.TOP | Graphics.LEFT);
          drawNumber(g, 1, x - 5, temp - this.counter, 1);
        }
        // After a miss bonusTypes[1] is negative, so the count shows only on odd frames.
        if ((this.bonusTypes[1] >= 0) || (this.frame % 2 != 0))
        {
          g.drawImage(this.ballIcon, x + 2, temp + 10, Graphics.TOP | Graphics.LEFT);
          g.drawImage(this.hudIcons[16], x + 14, temp + 12, Graphics.TOP | Graphics.LEFT);
          drawNumber(g, this.ballCount, x + 38, temp + 12, 0);
        }
      }
      else
      {
        g.drawImage(this.hudIcons[3 + this.loopIndex], x, temp, Graphics.TOP | Graphics.LEFT);
        g.setColor(192, 192, 192);
        // Bars use 2 px per stat point: the grey track shows the level's maximum and red shows the
        // current stat.
        g.fillRect(x, temp + 8, SaveData.maxStats[this.levelIndex][this.loopIndex] * 2 + 2, 5);
        g.setColor(255, 0, 0);
        g.fillRect(x + 1, temp + 9, game.stats[this.levelIndex][this.loopIndex] * 2, 3);
        if ((this.boostTimer > 0) && (this.boostStat == this.loopIndex))
        {
          // The clip keeps the blue boost inside the track when stat plus boostAmount exceeds the
          // maximum.
          g.setClip(x, temp + 8, SaveData.maxStats[this.levelIndex][this.loopIndex] * 2 + 2, 5);
          g.setColor(0, 0, 255);
          g.fillRect(x + 1 + game.stats[this.levelIndex][this.loopIndex] * 2, temp + 9, this.boostAmount * 2, 3);
          g.setClip(0, 0, this.screenWidth, this.screenHeight2);
        }
      }
      this.loopIndex += 1;
    }
  }
  
  /**
   * Draws num right-aligned, with its last digit ending near x, stepping left 7 px per digit. Only
   * the lowest eight digits are drawn, a negative num draws nothing, and zero draws a single 0.
   * Example: 305 draws 5, 0 and 3 at x-7, x-14 and x-21.
   */
  private void drawNumber(Graphics g, int num, int x, int y, int withCoin)
  {
    int digit = 0;
    int place = 1;
    x -= 7;
    int i = 0;
    while (i < 8)
    {
      // one digit cell of the digit strip
      g.setClip(x, y, 8, 7);
      if (num >= place)
      {
        digit = num % (place * 10) / place;
        place *= 10;
        // Digits sit in the strip at 8 px steps. Shifting the strip left by digit*8 under the 8 px
        // clip shows only the wanted digit.
        g.drawImage(this.digitStrip, x - digit * 8, y, Graphics.TOP | Graphics.LEFT);
        x -= 7;
        i++;
        continue;
      }
      if (num == 0) {
        g.drawImage(this.digitStrip, x - digit * 8, y, Graphics.TOP | Graphics.LEFT);
      }
      break;
    }
    // The clip must be reset before the coin and any later drawing, or they would be cut to the
    // last digit cell.
    g.setClip(0, 0, this.screenWidth, this.screenHeight2);
    // x has already moved past the highest digit, so the coin lands to its left.
    if ((num > 0) && (withCoin == 1)) {
      g.drawImage(this.imgcoinImgs[0], x - 4, y - 2, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  /**
   * Works like drawNumber but uses one image per digit and a 12 px step, vertically centred on y.
   * A negative num draws nothing.
   */
  private void drawDigits(Graphics g, int num, int x, int y)
  {
    x -= 12;
    int cx = 1;
    int i = 0;
    while (i < 8)
    {
      if (num >= cx)
      {
        int x2 = num % (cx * 10) / cx;
        cx *= 10;
        g.drawImage(this.digitImages[x2], x, y, Graphics.VCENTER | Graphics.LEFT);
        x -= 12;
        i++;
        continue;
      }
      if (num == 0)
      {
        g.drawImage(this.digitImages[0], x, y, Graphics.VCENTER | Graphics.LEFT);
        return;
      }
      break;
    }
  }
  
  private void drawCannon(Graphics g, int x, int y)
  {
    if (this.cannonBallCount == 0) {
      return;
    }
    // Holds three start offsets per direction2 (0 to 3), picked by cannonBallCount-1 so the balls
    // are centred. For direction 0 with three balls the x offsets are -10, 0 and 10. This requires
    // cannonBallCount 1 to 3.
    int[][] arrOfInt1 = { { 0, -20 }, { -5, -20 }, { -10, -20 }, { 0, 20 }, { -5, 20 }, { -10, 20 }, { -20, 0 }, { -20, -5 }, { -20, -10 }, { 20, 0 }, { 20, -5 }, { 20, -10 } };
    
    int[][] arrOfInt2 = { { 0, 1, 2 }, { 1, 2, 0 }, { 2, 0, 1 } };
    if (this.screenWidth < 200) {
      x += 10;
    }
    g.drawImage(this.imgWheel[this.frame % 2], x, y, Graphics.HCENTER | Graphics.VCENTER);
    drawNumber(g, this.cannonBallCount, x + 3, y - 3, 0);
    int k = this.direction2 * 3 + this.cannonBallCount - 1;
    for (int j = 0; j < this.cannonBallCount; j++)
    {
      int dw = arrOfInt1[k][0];
      int dh = arrOfInt1[k][1];
      // Directions 0 and 1 lay the balls out along x, and 2 and 3 along y.
      if (this.direction2 < 2) {
        dw += 10 * j;
      } else {
        dh += 10 * j;
      }
      g.drawImage(this.imgIndex[this.direction2], x + dw, y + dh, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  
  private void drawUpgradeMenu(Graphics g)
  {
    drawMenu(texts[99], null);
    g.drawImage(this.hudIcons[1], this.centerX - 60, this.groundY - 40, Graphics.TOP | Graphics.LEFT);
    // A value flagged as a new record is hidden on every third frame so it blinks.
    if ((this.bonusFlags[0] == 0) || (this.frame % 3 > 0)) {
      drawNumber(g, this.score, this.centerX + 60, this.groundY - 40, 0);
    }
    g.drawImage(this.hudIcons[8], this.centerX - 60, this.groundY - 20, Graphics.TOP | Graphics.LEFT);
    g.drawImage(this.hudIcons[0], this.centerX - 32, this.groundY - 20, Graphics.TOP | Graphics.LEFT);
    if ((this.bonusFlags[1] == 0) || (this.frame % 3 > 0)) {
      drawNumber(g, this.bestCombo, this.centerX + 60, this.groundY - 20, 0);
    }
    g.drawImage(this.imgcoinImgs[0], this.centerX - 60, this.groundY + 20, Graphics.TOP | Graphics.LEFT);
    // drawNumber draws nothing for a negative number, so a bonus of zero or less is shown as 0.
    if (this.bonus > 0) {
      drawNumber(g, this.bonus, this.centerX + 60, this.groundY + 24, 0);
    } else {
      drawNumber(g, 0, this.centerX + 60, this.groundY + 24, 0);
    }
    switch (this.kind)
    {
    case 0: 
      g.drawImage(this.hudIcons[8], this.centerX - 60, this.groundY - 5, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.hudIcons[12], this.centerX - 60, this.groundY + 5, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.unitImage, this.centerX + 50, this.groundY + 1, Graphics.TOP | Graphics.LEFT);
      // yards to metres
      int temp = this.bestDistance * 3 * 3048 / 10000;
      if ((this.bonusFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, temp, this.centerX + 48, this.groundY, 0);
      }
      break;
    case 1: 
      g.drawImage(this.hudIcons[9], this.centerX - 60, this.groundY, Graphics.TOP | Graphics.LEFT);
      if ((this.bonusFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, this.bestDistance, this.centerX + 60, this.groundY, 0);
      }
      break;
    case 2: 
      g.drawImage(this.hudIcons[10], this.centerX - 60, this.groundY, Graphics.TOP | Graphics.LEFT);
      if ((this.bonusFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, this.bestDistance, this.centerX + 60, this.groundY, 0);
      }
      break;
    case 3: 
      g.drawImage(this.hudIcons[11], this.centerX - 60, this.groundY, 20);
      if ((this.bonusFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, this.bestDistance, this.centerX + 60, this.groundY, 0);
      }
      break;
    case 4: 
      g.drawImage(this.hudIcons[8], this.centerX - 60, this.groundY, 20);
      g.drawImage(this.hudIcons[15], this.centerX - 32, this.groundY, 20);
      if ((this.bonusFlags[2] == 0) || (this.frame % 3 > 0)) {
        drawNumber(g, this.bestDistance, this.centerX + 60, this.groundY, 0);
      }
      break;
    default: 
      break;
    }
    g.setClip(0, 0, this.screenWidth, this.screenHeight2);
    if ((this.newRecord > 0) && (this.frame % 3 != 0)) {
      g.drawImage(this.recordImage, this.centerX, this.groundY - 95, Graphics.TOP | Graphics.HCENTER);
    }
  }
  
  private void drawResultTable(Graphics g)
  {
    int x2 = this.centerX - 80;
    int y2 = this.groundY - 100;
    drawMenu(texts[99], null);
    g.setColor(0, 0, 255);
    g.drawLine(this.centerX - 75, y2 + 120, this.centerX + 75, y2 + 120);
    g.setColor(192, 192, 192);
    g.fillRect(this.centerX - 70, y2 + 122, 140, 16);
    this.loopIndex = 0;
    // Six rows 20 px apart: rows 0 to 4 use texts[21] to texts[25] and row 5 uses an image.
    // itemValues[6] holds the coin total.
    while (this.loopIndex < 6)
    {
      if (this.loopIndex == 5)
      {
        g.drawImage(this.labelImage, x2 + 20, y2 + 24 + this.loopIndex * 20, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        g.setColor(0, 0, 0);
        drawOutlinedText(g, texts[21 + this.loopIndex], x2 + 20, y2 + 24 + this.loopIndex * 20, Graphics.TOP | Graphics.LEFT);
      }
      drawNumber(g, this.itemValues[this.loopIndex], this.centerX + 60, y2 + 27 + this.loopIndex * 20, 0);
      this.loopIndex += 1;
    }
    g.drawImage(this.imgcoinImgs[0], x2 + 20, y2 + 162, Graphics.TOP | Graphics.LEFT);
    drawNumber(g, this.itemValues[6], this.centerX + 60, y2 + 167, 0);
    if ((this.newRecord > 0) && (this.frame % 3 != 0)) {
      g.drawImage(this.recordImage, this.centerX, this.groundY - 15, Graphics.TOP | Graphics.HCENTER);
    }
  }
  
  private void drawMainMenu(Graphics g)
  {
    int i = this.screenHeight2 - 115 - 15;
    if (this.mode2 == 2)
    {
      drawMessage(g);
      return;
    }
    if (this.mode2 == 3)
    {
      drawOptionsMenu(g);
      return;
    }
    if (this.mode2 == 4)
    {
      drawSettingsMenu(g);
      return;
    }
    // A blue bar sits behind the selected option, and options are 23 px tall.
    g.setColor(255);
    g.fillRect(0, i + this.optionIndex * 23, 100, 23);
    this.loopIndex = 0;
    while (this.loopIndex < 4)
    {
      g.drawImage(this.imgProps[this.loopIndex], 95, i + this.loopIndex * 23, Graphics.RIGHT | Graphics.TOP);
      this.loopIndex += 1;
    }
    g.drawImage(this.imgIcons[5], 1, this.screenHeight2 - 10, Graphics.LEFT | Graphics.TOP);
  }
  
  private void drawMessage(Graphics g)
  {
    drawMenu((String)null, (String)null);
    BitmapFont.drawText(g, texts[71], this.centerX, this.groundY - this.textOffsetY, Graphics.TOP | Graphics.HCENTER);
  }
  
  private void drawArrow(Graphics g, int x, int y, int kind, int level)
  {
    // Levels below 4 draw nothing. Levels 4 to 6 also draw imgAnims6[level] at the tip, bobbing up
    // to 3 px.
    if (level < 4) {
      return;
    }
    int tipX = 0;
    int tipY = 0;
    // x is pulled 5 px inside the screen when it lies off either side.
    if (x < 0) {
      x = 5;
    } else if (x > this.screenWidth) {
      x = this.screenWidth - 5;
    }
    switch (kind)
    {
    case 0: 
      g.drawImage(this.imgAnims6[1], x - 27, y, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.imgAnims6[0], x + 5, y, Graphics.LEFT | Graphics.TOP);
      tipX = x;
      tipY = y + 20;
      break;
    case 1: 
      g.drawImage(this.imgAnims6[3], x, y - 23, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.imgAnims6[1], x + 9, y, Graphics.LEFT | Graphics.TOP);
      tipX = x + 35;
      tipY = y - 10;
      break;
    case 2: 
      g.drawImage(this.imgAnims6[1], x, y - 18, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.imgAnims6[0], x, y + 9, Graphics.LEFT | Graphics.TOP);
      tipX = x + 30;
      tipY = y;
      break;
    case 3: 
      g.drawImage(this.imgAnims6[2], x - 12, y - 38, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.imgAnims6[0], x - 33, y - 12, Graphics.LEFT | Graphics.TOP);
      tipX = x - 38;
      tipY = y - 26;
      break;
    case 4: 
      g.drawImage(this.imgAnims6[0], x - 22, y - 18, Graphics.LEFT | Graphics.TOP);
      g.drawImage(this.imgAnims6[1], x - 22, y + 9, Graphics.LEFT | Graphics.TOP);
      tipX = x - 30;
      tipY = y;
      break;
    default: 
      break;
    }
    if ((level >= 4) && (level < 7)) {
      g.drawImage(this.imgAnims6[level], tipX, tipY - this.frame % 4, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  
  private void drawWheel(Graphics g)
  {
    this.loopIndex2 = 0;
    while (this.loopIndex2 < 4)
    {
      if (this.loopIndex2 + this.counter < 16)
      {
        // Coins are mirrored about centerX, and loopIndex2/2+1 gives spacing factors 1, 1, 2 and
        // 2.
        int x2 = (this.counter - 1) * -4 * (this.loopIndex2 / 2 + 1) + this.centerX;
        int y2 = this.curve[this.loopIndex2 + this.counter] * 2 + this.groundY;
        g.drawImage(this.imgcoinImgs[this.frame % 2], x2, y2, Graphics.TOP | Graphics.LEFT);
      }
      if (this.loopIndex2 + this.counter - 1 < 16)
      {
        int x2 = (this.counter - 1) * 4 * (this.loopIndex2 / 2 + 1) + this.centerX;
        // Reads entry (loopIndex2+counter-2) mod 16 of the 16-entry curve, so loopIndex2 0 with
        // counter 1 wraps to entry 15. The checks above keep both indexes below 16.
        int y2 = this.curve[(this.loopIndex2 + this.counter - 1 + 15) % 16] * 2 + this.groundY;
        g.drawImage(this.imgcoinImgs[this.frame % 2], x2, y2, Graphics.TOP | Graphics.LEFT);
      }
      this.loopIndex2 += 1;
    }
  }
  
  /**
   * Uses the same positions as drawWheel but draws the highlight image.
   */
  private void drawWheelHighlight(Graphics g)
  {
    this.loopIndex2 = 0;
    while (this.loopIndex2 < 4)
    {
      if (this.loopIndex2 + this.counter < 16)
      {
        int x2 = (this.counter - 1) * -4 * (this.loopIndex2 / 2 + 1) + this.centerX;
        int y2 = this.curve[this.loopIndex2 + this.counter] * 2 + this.groundY;
        g.drawImage(this.imgBaseAnims[4], x2, y2, Graphics.TOP | Graphics.LEFT);
      }
      if (this.loopIndex2 + this.counter - 1 < 16)
      {
        int x2 = (this.counter - 1) * 4 * (this.loopIndex2 / 2 + 1) + this.centerX;
        int y2 = this.curve[(this.loopIndex2 + this.counter - 1 + 15) % 16] * 2 + this.groundY;
        g.drawImage(this.imgBaseAnims[4], x2, y2, Graphics.TOP | Graphics.LEFT);
      }
      this.loopIndex2 += 1;
    }
  }
  
  // stores new records and coins; returns 1 per new score record, 10 per combo record, 100 per distance record
  private int calculateReward()
  {
    int i = 0;
    if (gameMode == 13)
    {
      // Mode 13 keeps its best in column 5 of bestScores and adds itemValues[6] as coins.
      if (game.bestScores[this.levelIndex][5] < this.itemValues[5])
      {
        game.bestScores[this.levelIndex][5] = this.itemValues[5];
        i++;
      }
      game.coins[this.levelIndex] += this.itemValues[6];
      // Coins are capped at 100000000 per level.
      if (game.coins[this.levelIndex] > 100000000) {
        game.coins[this.levelIndex] = 100000000;
      }
    }
    else
    {
      // The flags are cleared first so drawUpgradeMenu blinks only the records set by this round.
      this.loopIndex = 0;
      while (this.loopIndex < 3)
      {
        this.bonusFlags[this.loopIndex] = 0;
        this.loopIndex += 1;
      }
      if (game.bestScores[this.levelIndex][this.kind] < this.score)
      {
        game.bestScores[this.levelIndex][this.kind] = this.score;
        this.bonusFlags[0] = 1;
        i++;
      }
      if (game.bestCombos[this.levelIndex][this.kind] < this.bestCombo)
      {
        game.bestCombos[this.levelIndex][this.kind] = this.bestCombo;
        this.bonusFlags[1] = 1;
        i += 10;
      }
      if (game.bestDistances[this.levelIndex][this.kind] < this.bestDistance)
      {
        game.bestDistances[this.levelIndex][this.kind] = this.bestDistance;
        this.bonusFlags[2] = 1;
        i += 100;
      }
      game.coins[this.levelIndex] += this.bonus;
      if (game.coins[this.levelIndex] > 100000000) {
        game.coins[this.levelIndex] = 100000000;
      }
    }
    game.save();
    return i;
  }
  
  /**
   * Advances one tick of the state in gameState. counter counts ticks within a state, and only
   * cases that break out of the switch get the increment at the bottom.
   */
  private void updateScene()
  {
    switch (gameState)
    {
    case 0: 
      if (this.counter == 0)
      {
        startLoading();
        this.counter += 1;
        return;
      }
      if (this.counter == 1)
      {
        this.progress = loadImageList(this.levelIndex);
        // Until loading reports 100, counter stays 1 and loadImageList is called again on the next
        // tick.
        if (this.progress == 100)
        {
          this.counter += 1;
          repaint();
          return;
        }
      }
      else
      {
        this.counter = 0;
        this.animFrame = 0;
        this.subState = 0;
        // Mode 13 skips screen 106 and goes straight to state 2 with cleared result items and one
        // ball.
        if (gameMode == 13)
        {
          this.loopIndex = 0;
          while (this.loopIndex < 7)
          {
            this.itemValues[this.loopIndex] = 0;
            this.loopIndex += 1;
          }
          this.ballCount = 1;
          gameState = 2;
          return;
        }
        setScreen(gameMode, 106);
      }
      return;
    case 1: 
      if (this.counter == 0)
      {
        // This runs only on the first tick, so records and coins are saved once per result screen.
        this.newRecord = calculateReward();
        if (this.newRecord > 0) {
          playEffect(1);
        }
      }
      if (this.counter == 20)
      {
        // Returning without the increment holds counter at 20, so the record banner stops and the
        // state idles.
        this.newRecord = 0;
        return;
      }
      break;
    case 2: 
      // Waits 21 ticks before unloading and moving to state 3.
      if (this.counter <= 20) {
        break;
      }
      unloadReadyImages();
      this.counter = 0;
      setScreen(gameMode, 3);
      return;
    case 3: 
      if (this.counter < 10)
      {
        if (this.counter == 0)
        {
          this.anchorX2 = this.centerX;
          this.anchorY2 = this.screenHeight2 - 130;
          this.bonusTypes[0] = 0;
          this.bonusTypes[1] = 0;
          // A bonusTypes[2] of -1 means no stat boost this round, and a bonusTypes[1] of 0 means
          // no ball change.
          this.bonusTypes[2] = -1;
          this.loopIndex = 0;
          while (this.loopIndex < 3)
          {
            this.bonusPlus2[this.loopIndex] = 0;
            this.loopIndex += 1;
          }
          this.runupFrame = 0;
          // initRound runs while subState is 3, and subState returns to 0 only afterwards.
          this.subState = 3;
          initRound();
          this.animFrame = 0;
          this.subState = 0;
        }
        this.counter += 1;
        return;
      }
      this.subState = 1;
      this.aimPhase = 0;
      this.animFrame = 0;
      // Bonus types 9 and above hold the run-up for 5 extra ticks in states 4 and 5.
      if (this.bonusType >= 9) {
        this.delay = 5;
      }
      this.counter = 0;
      setScreen(gameMode, 4);
      return;
    case 4: 
    case 5: 
      if (this.delay > 0)
      {
        this.delay -= 1;
        return;
      }
      if (this.runupFrame < 5)
      {
        this.bodyFrame = this.runupFrame;
        this.runupFrame += 1;
      }
      // runupFrame passes 3 only once, so the switch to state 5 happens a single time and later
      // ticks go to updateRound.
      if (this.runupFrame == 3)
      {
        setScreen(gameMode, 5);
        return;
      }
      if (this.runupFrame > 3)
      {
        updateRound();
        if (this.subState == 2)
        {
          if (this.animFrame < 2) {
            this.animFrame += 1;
          }
          // After the first check aimPhase becomes 1, so checkResult runs once per throw unless it
          // moves the throw to state 7.
          if (this.aimPhase == 0)
          {
            if (checkResult() == 1)
            {
              setScreen(gameMode, 7);
              return;
            }
            this.aimPhase += 1;
            return;
          }
          return;
        }
      }
      return;
    case 7: 
      this.animFrame = 2;
      updateRound();
      if (this.shotFinished == 1)
      {
        // A shot under 200 waits until counter reaches 40 before scoring. The break lets the
        // bottom increment count these ticks.
        if ((this.distToTarget < 200) && (this.counter < 40)) {
          break;
        }
        // Only an aim within 38 of centre can score. Over 200 gives a full hit (3), 1 to 200 a
        // partial hit (2), and anything else a miss (1).
        if ((this.aimOffsetX >= -38) && (this.aimOffsetX <= 38))
        {
          if (this.distToTarget > 200) {
            this.hitType = 3;
          } else if (this.distToTarget > 0) {
            this.hitType = 2;
          } else {
            this.hitType = 1;
          }
        }
        else
        {
          this.hitType = 1;
        }
        this.counter = 0;
        setScreen(gameMode, 9);
        return;
      }
      return;
    case 9: 
      this.hitTimer = false;
      if (this.counter == 0)
      {
        this.aimPhase = 2;
        switch (this.hitType)
        {
        case 0: 
        case 1: 
          this.hitStreak = 0;
          // A comboCount of -1 makes the next full hit start the combo at 0.
          this.comboCount = -1;
          // A negative bonusTypes[1] removes one ball at tick 3 and makes the ball count blink in
          // drawPowerBars.
          this.bonusTypes[1] = -1;
          this.bonusPlus2[0] = 6;
          this.bonusPlus2[1] = 6;
          this.bonusPlus2[2] = 6;
          break;
        case 2: 
          this.hitStreak += 1;
          this.comboCount = -1;
          break;
        case 3: 
          if (this.progress2 == 1) {
            this.bonus += 3;
          }
          this.hitStreak += 1;
          this.comboCount += 1;
          // comboCount wraps back to 0 once it passes 100.
          if (this.comboCount > 100) {
            this.comboCount = 0;
          }
          if (this.bestCombo < this.comboCount) {
            this.bestCombo = this.comboCount;
          }
          // Mode 13 gets no bonus-type reward.
          if (gameMode != 13) {
            switch (this.bonusType)
            {
            case 9: 
              this.bonusTypes[0] = (this.comboCount * 200);
              break;
            case 10: 
              this.bonusTypes[1] = 1;
              break;
            case 11: 
              // Math.abs of Integer.MIN_VALUE stays negative, but that value is even, so the
              // result is always 0 or 1.
              this.bonusTypes[2] = Math.abs(this.random.nextInt()) % 2;
              break;
            default: 
              break;
            }
          }
          this.loopIndex = 0;
          while (this.loopIndex < 3)
          {
            this.bonusPlus2[this.loopIndex] = Math.abs(this.random.nextInt()) % 2 + 4;
            this.loopIndex += 1;
          }
          break;
        default: 
          break;
        }
        this.counter += 1;
        return;
      }
      if (this.counter < 20)
      {
        // Score is applied at tick 10 only. Example: distance 250, comboCount 2 and bonusType 9
        // (bonusTypes[0] = 400) add 25 + 100 + 200 + 400 = 725.
        if (this.counter == 10)
        {
          if (this.hitType > 1)
          {
            if (this.bestDistance < this.distToTarget) {
              this.bestDistance = this.distToTarget;
            }
            this.score += this.distToTarget / 10;
          }
          if (this.hitType > 2)
          {
            this.score += 100;
            this.score += this.comboCount * 100;
            if (this.bonusTypes[0] > 0) {
              this.score += this.bonusTypes[0];
            }
            if (this.bonusTypes[2] >= 0)
            {
              this.boostStat = this.bonusTypes[2];
              this.boostAmount = 3;
              this.boostTimer = 3;
            }
          }
        }
        // Changes ballCount by one per tick for |bonusTypes[1]| ticks starting at tick 3, kept
        // within 0 to 5.
        if ((this.bonusTypes[1] != 0) && (this.counter >= 3) && (this.counter < Math.abs(this.bonusTypes[1]) + 3))
        {
          if (this.bonusTypes[1] > 0)
          {
            this.ballCount += 1;
            if (this.ballCount > 5) {
              this.ballCount = 5;
            }
          }
          else if (this.bonusTypes[1] < 0)
          {
            this.ballCount -= 1;
            if (this.ballCount < 0) {
              this.ballCount = 0;
            }
          }
        }
        this.counter += 1;
        return;
      }
      this.counter = 0;
      this.subState = 3;
      // Another round follows while balls remain. Otherwise mode 13 goes to screen 91 and other
      // modes go to the results in state 1.
      if (this.ballCount > 0)
      {
        setScreen(gameMode, 3);
        return;
      }
      if (gameMode == 13)
      {
        setScreen(gameMode, 91);
        return;
      }
      setScreen(gameMode, 1);
      return;
    default: 
      return;
    }
    this.counter += 1;
  }
}
