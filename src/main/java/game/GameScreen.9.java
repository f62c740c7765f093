package game;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
  private static final int STRING_COUNT = 2592;
  private static final int PLAYER_COUNT = 4;

  private static int[] rgbData;

  private static int counter;

  private static boolean paused;

  private static byte[] trnsType = "tRNS".getBytes();

  private static byte[] iendChunk = "IEND".getBytes();

  private static byte[] idatChunk = "IDAT".getBytes();

  private static byte[] chunkBuffer = new byte[4096];

  private static byte[] imageBuffer = new byte[137800];

  private static int lineHeight;
  private static byte[] decodedPixels = new byte[137800];

  private static int counter2 = 0;

  private static int frameCount = 0;

  private static int clipX;

  private static int clipY;

  private static int clipWidth2;

  private static int clipHeight2;

  private static int elapsedTime;

  private static boolean suspended;

  private static int animPhase3;

  private static int bannerY;

  private static int averageStep;

  private static byte[] saveData;

  private static short[] configShorts;

  private static int[] clipTable;

  private static boolean isDirty;

  private static boolean isCursorVisible;

  private static boolean dirty2;

  private static String[] strings = new String[STRING_COUNT];

  private static boolean[] keyDown = new boolean[111];

  private static boolean frameDone;

  private static boolean busy2;

  private static boolean inGame;

  private static boolean stateChanged = false;

  private static boolean downPressed;

  private static int[] menuStack = new int[6];

  private static int cursorY;

  private static int deathCount;

  private static int itemCount;

  private static int activeItem;

  private static int bonusCount;

  private static int dragX;

  private static int barPos;
  private static int animPhase;
  private static int helpIndex;

  private static int gradientOrigin;

  private static int difficulty;

  private static int levelIndex;

  private static int activeSlot;

  private static int difficulty2;

  private static boolean canContinue;

  private static int bonusScore;

  private static SessionData[] players;

  private static boolean actorCount;

  private static int leftArrowX;

  private static int leftArrowY;

  private static int rightArrowX;

  private static int rightArrowY;

  private static int actorMax;

  private static int actorKilled;

  private static boolean actorFlag;

  private static int animIndex;

  private static int[] animSequence;

  private static int autoSaveSlot;

  private static int autoSaveTime;

  private static int backupClipX;

  private static int backupClipY;

  private static int backupClipW;

  private static int backupClipH;

  private static int parallaxCount;

  private static int[] parallaxTable;

  private static int bonusCount2;

  private static int[] colorTable;

  private static int bossType;

  private static int[] bestScores;

  private static byte[] iconBytes;

  private static int randomSeed;

  private static int rleIndex;

  private static void drawArrows(boolean leftArrow, boolean rightArrow, int itemIndex, int y) {
    if (leftArrow || rightArrow) {
      int rowHeight = getFontHeight(32769);
      int textWidth =
          textWidth(
              32772,
              new StringBuffer()
                  .append(strings[configShorts[387 + ((itemIndex << 2) + 3)]])
                  .append(" : ")
                  .toString());
      int arrowImgWidth = (0 + 40);
      int halfWidthWithArrows = ((textWidth + arrowImgWidth) >> 1) + 3;
      if (leftArrow) {
        drawFrame(3, 120 - halfWidthWithArrows, y + (rowHeight / 2), 10, 0);
      }
      if (rightArrow) {
        drawFrame(4, halfWidthWithArrows + 120, y + (rowHeight / 2), 6, 0);
      }
    }
  }

  private static int getRowHeight() {
    int fontHeight = getFontHeight(32769);
    int itemType = downPressed & (cursorY >= 0) ? menuStack[cursorY] : 0;
    switch (itemType) {
      case 7:
        return fontHeight + 5 + (2 * getFontHeight(0)) + 6;
      case 6:
      case 11:
      case 12:
        {
          int divisor = itemType == 6 ? 2 : 3;
          int minHeight = fontHeight + 5;
          int maxHeight = fontHeight * 2;
          int available = 287 - getPanelTop();
          int calculated = available / divisor;
          if (calculated > maxHeight) {
            return maxHeight;
          }
          if (calculated < minHeight) {
            return minHeight;
          }
          return calculated;
        }
      default:
        return fontHeight + 5;
    }
  }

  private static void handleBack(int state) {
    if (state != 0 || saveData[0] == 0) {
      return;
    }
    if (busy2) {
      autoSaveSlot = -1;
      return;
    }

    stopAllSounds();
    setScreen(4);
  }

  private static int getMaxItemWidth() {
    int screenType = downPressed & (cursorY >= 0) ? menuStack[cursorY] : 0;
    int itemIndex = 0;
    int itemCount = configShorts[305 + (configShorts[372 + screenType] + 2)];
    int maxWidth = 0;

    while (itemIndex < itemCount) {
      int itemOffset = 305 + (configShorts[372 + screenType] + itemIndex + 3);
      int itemId = configShorts[itemOffset];
      int itemType = configShorts[387 + ((itemId << 2) + 2)];

      if (itemType == 0 || itemType == 1) {
        int strIndex = configShorts[387 + ((itemId << 2) + 3)];
        String text = strings[strIndex];

        itemType = configShorts[387 + ((itemId << 2) + 0)];
        int textWidth;

        if (itemType == 4) {

          text = new StringBuffer().append(text).append(" : ").toString();

          int saveIndex = configShorts[387 + ((itemId << 2) + 1)];
          boolean enabled = saveData[saveIndex] == 1;

          if (enabled) text = new StringBuffer().append(text).append(strings[9]).toString();
          else text = new StringBuffer().append(text).append(strings[10]).toString();

          textWidth = textWidth(32769, text);
        } else if (itemType == 5) {

          textWidth = textWidth(32769, new StringBuffer().append(text).append(" : ").toString());

          textWidth = textWidth + 40 + 6 + 24;
        } else {
          textWidth = textWidth(32769, text);
        }

        if (textWidth > maxWidth) maxWidth = textWidth;
      }
      itemIndex++;
    }
    return maxWidth;
  }

  private static void resetGame() {
    loadStrings(3);
    loadSprite(2);
    advanceAnimation();
    actorCount = false;
    actorKilled = -1;
    canContinue = false;
    bonusScore = 0;
    // The player setup is only reset for a known difficulty.
    if (!actorFlag && difficulty >= 0 && difficulty <= 3) {
      switch (difficulty) {
        case 0:
          difficulty2 = 5;
          break;
        case 1:
          difficulty2 = 10;
          break;
        case 2:
          difficulty2 = 20;
          break;
        case 3:
          difficulty2 = -1;
          break;
      }

      for (int k = 0; k < PLAYER_COUNT; k++) {
        players[k].level = players[k].end = 0;
        players[k].delay = 3;
        players[k].count = 0;
        players[k].points = 0;
      }

      activeSlot = levelIndex = 0;
    }
    resetLevelSelect();
    actorMax = 5;

    refreshRanking();
    setScreen(6);

    playSound(10, 128, 1);
  }

  private static void advanceAnimation() {
    if (animIndex >= 0) {

      switch (animSequence[animIndex]) {
        case 0:
          unloadSprite(3);
          break;

        case 2:
          unloadSprite(4);
          break;

        case 3:
          unloadSprite(5);
          break;

        case 4:
          unloadSprite(6);
          break;

        case 5:
          unloadSprite(7);
          break;

        case 6:
          unloadSprite(8);
          break;

        case 7:
          unloadSprite(9);
          break;

        case 8:
          unloadSprite(10);
          break;

        case 9:
          unloadSprite(11);
      }

      animIndex = (animIndex + 1) % 10;
    } else animIndex = 0;

    switch (animSequence[animIndex]) {
      case 0:
        loadSprite(3);
        break;

      case 2:
        loadSprite(4);
        break;

      case 3:
        loadSprite(5);
        break;

      case 4:
        loadSprite(6);
        break;

      case 5:
        loadSprite(7);
        break;

      case 6:
        loadSprite(8);
        break;

      case 7:
        loadSprite(9);
        break;

      case 8:
        loadSprite(10);
        break;

      case 9:
        loadSprite(11);
    }
  }

  private static void drawButton(int baseFrame, int x, int y, boolean centered) {
    x += 4;
    y += 3;
    drawFrame(64, x, y, 20, 0);

    drawFrame((centered ? 7 : 21) + baseFrame, x, y, 20, 0);

    x -= 4;
    y -= 3;
    drawFrame(centered ? 65 : 63, x, y, 20, 0);
  }

  private static void replacePlaceholder(String text, int x, int y) {
    int textWidth = textWidth(32771, text);

    int left = 120 - ((textWidth + 62) / 2);
    y -= 29;

    drawFrame(115, left, y, 20, 0);
    left += 31;
    int startX = left;

    saveClip();
    setClip(left, 0, textWidth, 320);

    for (int i = 0; i < textWidth; i += 32) drawFrame(114, left + i, y, 20, 0);

    restoreClip();
    drawFrame(116, left + textWidth, y, 20, 0);
    drawText(32771, text, startX, y + ((59 - getFontHeight(0)) / 2), 20);
  }

  private static int getWaveOffset() {
    int step = (elapsedTime / 100) % 8;
    switch (step) {
      case 3:
        return 1;
      case 4:
        return 0;
      case 5:
      case 7:
        return -1;
      case 6:
        return -2;
      default:
        return step;
    }
  }

  private static void drawMenuItem(String label, int y, boolean active) {
    textWidth(32771, label);
    leftArrowX = 32;
    leftArrowY = y + 3;
    rightArrowX = 196;
    rightArrowY = y + 3;
    int offset = getWaveOffset();

    drawFrame(3, leftArrowX + offset, leftArrowY, 20, 0);
    drawFrame(4, rightArrowX - offset, rightArrowY, 20, 0);
    drawText(32773, label, 120, y, 17);
  }

  private static void drawTiledRegion(int x, int y, int width, int height) {
    saveClip();
    intersectClip(x, y, width, height);

    for (int ty = 0; ty < height; ty += 32) {
      for (int tx = 0; tx < width; tx += 32)
        drawFrame(66, x + tx, y + ty, 20, 0);
    }

    restoreClip();
  }

  private static void drawBorder(int x, int y, int width, int height) {
    int borderX = x;
    int borderY = y;
    int borderW = width;
    int borderH = height;

    borderX -= 16;
    borderW += 32;
    drawTiledRegion(borderX, borderY, borderW, borderH);

    borderX -= 2;
    borderY--;
    borderW += 4;
    borderH += 4;

    saveClip();
    intersectClip(borderX + 6, 0, borderW - 12, 320);

    for (int hx = 0; hx < borderW; hx += 6) {
      drawFrame(74, borderX + hx, borderY, 20, 0);
      drawFrame(69, borderX + hx, borderY + borderH, 36, 0);
    }

    restoreClip();
    intersectClip(0, borderY + 6, 240, borderH - 12);

    for (int vy = 0; vy < borderH; vy += 6) {
      drawFrame(72, borderX, borderY + vy, 20, 0);
      drawFrame(73, borderX + borderW, borderY + vy, 24, 0);
    }

    restoreClip();
    drawFrame(75, borderX, borderY, 20, 0);
    drawFrame(76, borderX + borderW, borderY, 24, 0);
    drawFrame(70, borderX, borderY + borderH, 36, 0);
    drawFrame(71, borderX + borderW, borderY + borderH, 40, 0);
    restoreClip();
  }

  private static void drawPlainBorder(int x, int y, int width, int height) {
    int borderX = x;
    int borderY = y;
    int borderW = width;
    int borderH = height;

    borderX -= 16;
    borderW += 32;
    drawTiledRegion(borderX, borderY, borderW, borderH);
    borderX -= 2;
    borderY--;
    borderW += 4;
    borderH += 4;

    saveClip();
    intersectClip(borderX + 6, 0, borderW - 12, 320);

    for (int hx = 0; hx < borderW; hx += 6) {
      drawFrame(82, borderX + hx, borderY, 20, 0);
      drawFrame(77, borderX + hx, borderY + borderH, 36, 0);
    }

    restoreClip();
    intersectClip(0, borderY + 6, 240, borderH - 12);

    for (int vy = 0; vy < borderH; vy += 6) {
      drawFrame(80, borderX, borderY + vy, 20, 0);
      drawFrame(81, borderX + borderW, borderY + vy, 24, 0);
    }

    restoreClip();
    drawFrame(83, borderX, borderY, 20, 0);
    drawFrame(84, borderX + borderW, borderY, 24, 0);
    drawFrame(78, borderX, borderY + borderH, 36, 0);
    drawFrame(79, borderX + borderW, borderY + borderH, 40, 0);
  }

  private static int getKeyMask(int keyCode) {
    if (keyCode >= 1 && keyCode <= 4) {
      return 1048592;
    }
    if (keyCode >= 3000 && keyCode < 9000) {
      return 68;
    }
    if (keyCode >= 9000) {
      return 48;
    }

    return 0;
  }

  private static void setScreen(int screen) {

    if (autoSaveSlot >= 0) stopSound(autoSaveSlot);
    autoSaveSlot = screen;
    autoSaveTime = elapsedTime + clipTable[screen + 73];
    playSound(screen, 128, 1);
  }

  private static void cycleScreen() {
    if (autoSaveSlot >= 0) stopSound(autoSaveSlot);

    if (!busy2) {
      if (autoSaveSlot == -1) {
        autoSaveSlot = 4;
        autoSaveTime = elapsedTime + 5000;
        return;
      }
      autoSaveSlot = 4;

    } else if (inGame || !busy2) {
      if (autoSaveSlot == 18) autoSaveSlot = 5;
      else autoSaveSlot = 18;
    }

    if (autoSaveSlot >= 0) {
      autoSaveTime = elapsedTime + clipTable[73 + autoSaveSlot];
      playSound(autoSaveSlot, 128, 1);
    }
  }

  private static void saveClip() {
    backupClipX = clipX;
    backupClipY = clipY;
    backupClipW = clipWidth2;
    backupClipH = clipHeight2;
  }

  private static void restoreClip() {
    setClip(backupClipX, backupClipY, backupClipW, backupClipH);
  }

  private static void intersectClip(int x, int y, int width, int height) {
    int newX = (backupClipX < x) ? x : backupClipX;
    int newY = (backupClipY < y) ? y : backupClipY;

    int currentRight = backupClipX + backupClipW;
    int targetRight = x + width;

    int newRight = (currentRight > targetRight) ? targetRight : currentRight;

    int currentBottom = backupClipY + backupClipH;
    int targetBottom = y + height;

    int newBottom = (currentBottom > targetBottom) ? targetBottom : currentBottom;

    saveClip();
    setClip(newX, newY, newRight - newX, newBottom - newY);
  }

  // Advances the shift-register seed and returns it.
  private static int nextRandom2() {
    randomSeed = (randomSeed >> 1) ^ (-(randomSeed & 1) & 0x20000029 & 0x3fffffff);
    return randomSeed;
  }

  private static void shuffleIndices() {

    for (int i = 0; i < parallaxTable.length; i++) {
      parallaxTable[i] = i;
    }

    rleIndex = randomSeed;
    int remaining = parallaxTable.length;
    while (remaining > 0) {

      int index = nextRandom2() % remaining;

      if (--remaining != index) {
        int temp = parallaxTable[index];
        parallaxTable[index] = parallaxTable[remaining];
        parallaxTable[remaining] = temp;
      }
    }
  }

  private static void initShuffle() {
    shuffleIndices();
    bonusCount2 = parallaxTable.length;
    updateQueue();
  }

  private static void updateQueue() {
    do {
      resetKeys();

      if (--bonusCount2 < 0) {
        shuffleIndices();
        bonusCount2 = parallaxTable.length - 1;
      }

      int index = parallaxCount = parallaxTable[bonusCount2];

      boolean found = false;

      index = index / 10;
      for (int i = 0; i < colorTable.length; i++) {
        if (colorTable[i] == index) {
          found = true;
          break;
        }
      }

      if (!found) {
        if (colorTable[0] >= 0) {
          clearStrings(4 + colorTable[0]);
        }

        for (int i = 1; i < colorTable.length; i++) {
          colorTable[i - 1] = colorTable[i];
        }

        loadStrings(index + 4);
        colorTable[colorTable.length - 1] = index;
      }

      index = parallaxCount - 394;
      bossType = (index >= 0) & (index < iconBytes.length) ? (iconBytes[index] & 0xff) : -1;

      if (bossType >= 0) {
        index = bossType / 4;
        found = false;
        for (int i = 0; i < bestScores.length; i++) {
          if (bestScores[i] == index) {
            found = true;
            break;
          }
        }

        if (!found) {
          if (bestScores[0] >= 0) {
            unloadSprite(12 + bestScores[0]);
          }

          for (int i = 1; i < bestScores.length; i++) {
            bestScores[i - 1] = bestScores[i];
          }

          loadSprite(index + 12);
          bestScores[bestScores.length - 1] = index;
        }
      }

      resetKeys();

    } while (getCurrentLabel().length() == 0);
  }

  private static String getCurrentLabel() {
    return strings[117 + parallaxCount * 5];
  }
}
