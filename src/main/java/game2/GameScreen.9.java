package game2;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
   private static int[] palette;
   private static boolean hasAlpha;
   private static byte[] chunkTypeTrns = "tRNS".getBytes();
   private static byte[] pngEndTag = "IEND".getBytes();
   private static byte[] pngDataTag = "IDAT".getBytes();
   private static byte[] inflateBuffer = new byte[4096];
   private static byte[] imageBuffer = new byte[137800];
   private static int lineHeight;
   private static byte[] auxBuffer = new byte[137800];
   private static int frameIndex = 0;
   private static int frameTick = 0;
   private static int clipX;
   private static int clipY;
   private static int clipWidth;
   private static int clipHeight;
   private static int clock;
   private static boolean gameOver;
   private static int cursorX2;
   private static int cursorY3;
   private static int averageStep;
   private static byte[] saveData;
   private static short[] indexTable;
   private static int[] spriteIds;
   private static boolean soundOn;
   private static boolean hasLinks;
   private static boolean animating2;
   private static String[] strings = new String[2642];
   private static boolean[] unlocked = new boolean[111];
   private static boolean frameDone;
   private static Graphics graphics;
   private static boolean busy3;
   private static boolean animating3;
   private static boolean debugMode = false;
   private static boolean backlight;
   private static int[] menuStack = new int[6];
   private static int menuDepth;
   private static int clipLeft;
   private static int spriteCount;
   private static int ackCount;
   private static int actorIndex;
   private static int actorX;
   private static int actorY;
   private static int actorVx;
   private static int actorVy;
   private static int actorFrame;
   private static int difficulty;
   private static int selectedSlot;
   private static int bonusFlags;
   private static int bonusCode;
   private static boolean answered;
   private static int loadingStep;
   private static SessionData[] badges;
   private static boolean animating;
   private static int labelX;
   private static int labelY;
   private static int valueX;
   private static int valueY;
   private static int stateId;
   private static int nextScreen;
   private static boolean loadRequested;
   private static int buttonIndex;
   private static int[] buttonX;
   private static int buttonH;
   private static int buttonHover;
   private static int buttonDown;
   private static int buttonAction;
   private static int buttonSound;
   private static int buttonFocus;
   private static int buttonCount;
   private static int[] menuItems;
   private static int bestScore2;
   private static int[] cursorStack;
   private static int bonusSlot;
   private static int[] menuHistory;
   private static byte[] encodedBuffer;
   private static int encodedLength;
   private static int encodedPos;

   private static void drawMeter(int x, int y, int height, int value) {
      int top = y + height / 2 - 8;
      graphics.setColor(0);
      graphics.fillRect(x - 1, top - 1, 41, 16);
      int count = value / 8;

      for(int i = 0; i < count; ++i) {
         drawFrame(6, x + i * 5, top, 20, 0);
      }

   }

   private static void drawArrows(boolean left, boolean right, int slot, int y) {
      if (left || right) {
         int lineH = fontHeight(32769);
         short labelId = indexTable[353 + (slot << 2) + 3];
         int width;
         int half = ((width = textWidth(32772, new StringBuffer().append(strings[labelId]).append(" : ").toString())) + 40 >> 1) + 3;
         if (left) {
            drawFrame(3, 120 - half, y + lineH / 2, 10, 0);
         }

         if (right) {
            drawFrame(4, 120 + half, y + lineH / 2, 6, 0);
         }

      }
   }

   private static int getItemWidth() {
      int lineH = fontHeight(32769);
      int menu;
      switch((menu = backlight && menuDepth >= 0 ? menuStack[menuDepth] : 0)) {
         case 6:
         case 11:
         case 12:
            int divisor = menu == 6 ? 2 : 3;
            int minW = lineH + 5;
            int maxW = lineH * 2;
            int w;
            if ((w = (287 - getHeaderHeight()) / divisor) > maxW) {
               return maxW;
            }

            if (w < minW) {
               return minW;
            }

            return w;
         case 7:
            return lineH + 5 + 2 * fontHeight(0) + 6;
         default:
            return lineH + 5;
      }
   }

   private static void handleBack(int key) {
      if (key == 0) {
         if (saveData[0] == 0) {
            return;
         }

         if (!busy3) {
            stopAllSounds();
            setState(4);
            return;
         }

         buttonH = -1;
      }

   }

   private static int measureMaxLabelWidth() {
      int menu = backlight && menuDepth >= 0 ? menuStack[menuDepth] : 0;
      int base = menu + 338;
      short count = indexTable[271 + indexTable[base] + 2];
      int maxWidth = 0;

      for(int i = 0; i < count; ++i) {
         int row = i + indexTable[menu + 338];
         short itemId = indexTable[271 + row + 3];
         short state;
         if ((state = indexTable[353 + (itemId << 2) + 2]) == 0 || state == 1) {
            short kind = itemId;
            int font = 32769;
            short type;
            int width;
            if ((type = indexTable[353 + (kind << 2)]) != 5) {
               String label = strings[indexTable[353 + (kind << 2) + 3]];
               if (type == 4) {
                  String prefix = new StringBuffer().append(label).append(" : ").toString();
                  if (saveData[indexTable[353 + (kind << 2) + 1]] == 1) {
                     label = new StringBuffer().append(prefix).append(strings[9]).toString();
                  } else {
                     label = new StringBuffer().append(prefix).append(strings[10]).toString();
                  }
               }

               width = textWidth(font, label);
            } else {
               int w2 = textWidth(font, new StringBuffer().append(strings[indexTable[353 + (kind << 2) + 3]]).append(" : ").toString());
               width = w2 + 40 + 6 + 24;
            }

            int candidate = width;
            if (width > maxWidth) {
               maxWidth = candidate;
            }
         }
      }

      return maxWidth;
   }

   private static void resetGame() {
      loadStrings(3);
      loadFrameGroup(2);
      cycleMusic();
      animating = false;
      nextScreen = -1;
      answered = false;
      loadingStep = 0;
      resetProgress:
      if (!loadRequested) {
         int level;
         switch((level = difficulty)) {
            case 0:
               bonusCode = 5;
               break;
            case 1:
               bonusCode = 10;
               break;
            case 2:
               bonusCode = 20;
               break;
            case 3:
               bonusCode = -1;
               break;
            default:
               break resetProgress;
         }

         difficulty = level;

         for(int i = 0; i < 4; ++i) {
            badges[i].level = 0;
            badges[i].lives = 0;
            badges[i].delay = 3;
            badges[i].count = 0;
            badges[i].index = 0;
         }

         selectedSlot = 0;
         bonusFlags = 0;
      }

      prepareLevel();
      stateId = 5;
      updateLabels();
      setState(6);
      playSound(10, 128, 1);
   }

   private static void cycleMusic() {
      if (buttonIndex >= 0) {
         int track;
         switch((track = buttonX[buttonIndex])) {
            case 0:
               unloadFrameGroup(3);
               break;
            case 2:
               unloadFrameGroup(4);
               break;
            case 3:
               unloadFrameGroup(5);
               break;
            case 4:
               unloadFrameGroup(6);
         }

         buttonIndex = ++buttonIndex % 5;
      } else {
         buttonIndex = 0;
      }

      int next;
      switch((next = buttonX[buttonIndex])) {
         case 0:
            loadFrameGroup(3);
            break;
         case 2:
            loadFrameGroup(4);
            break;
         case 3:
            loadFrameGroup(5);
            break;
         case 4:
            loadFrameGroup(6);
      }

   }

   private static void drawButton(int icon, int x, int y, boolean pressed) {
      x += 4;
      y += 3;
      drawFrame(64, x, y, 20, 0);
      drawFrame((pressed ? 7 : 21) + icon, x, y, 20, 0);
      x -= 4;
      y -= 3;
      drawFrame(pressed ? 65 : 63, x, y, 20, 0);
   }

   private static void drawTitledPanel(String title, int y, int unused) {
      int width = textWidth(32771, title);
      int x = 120 - (width + 62) / 2;
      y -= 29;
      drawFrame(115, x, y, 20, 0);
      x += 31;
      int startX = x;
      saveClip();
      setClipRect(x, 0, width, 320);

      for(int i = 0; i < width; i += 32) {
         drawFrame(114, startX + i, y, 20, 0);
      }

      restoreClip();
      drawFrame(116, startX + width, y, 20, 0);
      drawText(32771, title, startX, y + (59 - fontHeight(0)) / 2, 20);
   }

   private static int getWobbleOffset() {
      int phase;
      switch((phase = clock / 100 % 8)) {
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
            return phase;
      }
   }

   private static void drawTooltip(String text, int y, boolean highlight) {
      textWidth(32771, text);
      labelX = 32;
      labelY = y + 3;
      valueX = 196;
      valueY = y + 3;
      int offset = getWobbleOffset();
      drawFrame(3, labelX + offset, labelY, 20, 0);
      drawFrame(4, valueX - offset, valueY, 20, 0);
      drawText(32773, text, 120, y, 17);
   }

   private static void drawTiledArea(int x, int y, int w, int h) {
      saveClip();
      setClipIntersect(x, y, w, h);

      for(int j = 0; j < h; j += 32) {
         for(int i = 0; i < w; i += 32) {
            drawFrame(66, x + i, y + j, 20, 0);
         }
      }

      restoreClip();
   }

   private static void drawFrame2(int x, int y, int w, int h) {
      int height = h;
      int width = w;
      int top = y;
      int left = x;
      left -= 16;
      width += 32;
      drawTiledArea(left, top, width, height);
      left -= 2;
      --top;
      width += 4;
      height += 4;
      saveClip();
      setClipIntersect(left + 6, 0, width - 12, 320);

      for(int i = 0; i < width; i += 6) {
         drawFrame(74, left + i, top, 20, 0);
         drawFrame(69, left + i, top + height, 36, 0);
      }

      restoreClip();
      setClipIntersect(0, top + 6, 240, height - 12);

      for(int i = 0; i < height; i += 6) {
         drawFrame(72, left, top + i, 20, 0);
         drawFrame(73, left + width, top + i, 24, 0);
      }

      restoreClip();
      drawFrame(75, left, top, 20, 0);
      drawFrame(76, left + width, top, 24, 0);
      drawFrame(70, left, top + height, 36, 0);
      drawFrame(71, left + width, top + height, 40, 0);
      restoreClip();
   }

   private static void drawFrameAlt(int x, int y, int w, int h) {
      x -= 16;
      w += 32;
      drawTiledArea(x, y, w, h);
      x -= 2;
      --y;
      w += 4;
      h += 4;
      saveClip();
      setClipIntersect(x + 6, 0, w - 12, 320);

      for(int i = 0; i < w; i += 6) {
         drawFrame(82, x + i, y, 20, 0);
         drawFrame(77, x + i, y + h, 36, 0);
      }

      restoreClip();
      setClipIntersect(0, y + 6, 240, h - 12);

      for(int i = 0; i < h; i += 6) {
         drawFrame(80, x, y + i, 20, 0);
         drawFrame(81, x + w, y + i, 24, 0);
      }

      restoreClip();
      drawFrame(83, x, y, 20, 0);
      drawFrame(84, x + w, y, 24, 0);
      drawFrame(78, x, y + h, 36, 0);
      drawFrame(79, x + w, y + h, 40, 0);
   }

   private static int getTileFlags(int tile) {
      if (tile >= 1 && tile <= 4) {
         return 1048592;
      } else if (tile >= 3000 && tile < 9000) {
         return 68;
      } else {
         return tile >= 9000 ? 48 : 0;
      }
   }

   private static void setState(int state) {
      if (buttonH >= 0) {
         stopSound(buttonH);
      }

      buttonH = state;
      buttonHover = clock + spriteIds[state + 74];
      playSound(state, 128, 1);
   }

   private static void toggleState() {
      if (buttonH >= 0) {
         stopSound(buttonH);
      }

      if (!busy3) {
         if (buttonH == -1) {
            buttonH = 4;
            buttonHover = clock + 5000;
            return;
         }

         buttonH = 4;
      } else if (animating3 || !busy3) {
         if (buttonH == 18) {
            buttonH = 5;
         } else {
            buttonH = 18;
         }
      }

      if (buttonH >= 0) {
         buttonHover = clock + spriteIds[74 + buttonH];
         playSound(buttonH, 128, 1);
      }

   }

   private static void saveClip() {
      buttonDown = clipX;
      buttonAction = clipY;
      buttonSound = clipWidth;
      buttonFocus = clipHeight;
   }

   private static void restoreClip() {
      setClipRect(buttonDown, buttonAction, buttonSound, buttonFocus);
   }

   // Narrows the saved clip to its intersection with the given rectangle.
   private static void setClipIntersect(int x, int y, int w, int h) {
      int x1 = buttonDown >= x ? buttonDown : x;
      int y1 = buttonAction >= y ? buttonAction : y;
      int x2 = buttonDown + buttonSound <= x + w ? buttonDown + buttonSound : x + w;
      int y2 = buttonAction + buttonFocus <= y + h ? buttonAction + buttonFocus : y + h;
      saveClip();
      setClipRect(x1, y1, x2 - x1, y2 - y1);
   }

   // One step of a shift-register pseudo-random generator.
   private static int nextRandom2() {
      return encodedLength = encodedLength >> 1 ^ -(encodedLength & 1) & 536870953 & 1073741823;
   }

   private static void shuffleIndices() {
      for(int i = 0; i < menuItems.length; ++i) {
         menuItems[i] = i;
      }

      encodedPos = encodedLength;
      int length = menuItems.length;

      while(length > 0) {
         int j = nextRandom2() % length;
         if (--length != j) {
            int tmp = menuItems[j];
            menuItems[j] = menuItems[length];
            menuItems[length] = tmp;
         }
      }

   }

   private static void initShuffle() {
      shuffleIndices();
      bestScore2 = menuItems.length;
      processQueue();
   }

   private static void processQueue() {
      do {
         resetKeys();
         --bestScore2;
         if (bestScore2 < 0) {
            shuffleIndices();
            bestScore2 = menuItems.length - 1;
         }

         buttonCount = menuItems[bestScore2];
         int slot = buttonCount / 10;

         int pos;
         for(pos = 0; pos < cursorStack.length && cursorStack[pos] != slot; ++pos) {
         }

         if (pos == cursorStack.length) {
            if (cursorStack[0] >= 0) {
               clearStrings(4 + cursorStack[0]);
            }

            for(int i = 1; i < cursorStack.length; ++i) {
               cursorStack[i - 1] = cursorStack[i];
            }

            loadStrings(slot + 4);
            cursorStack[cursorStack.length - 1] = slot;
         }

         int entry = buttonCount;
         entry -= 438;
         if ((bonusSlot = entry >= 0 && entry < encodedBuffer.length ? encodedBuffer[entry] & 255 : -1) >= 0) {
            int group = bonusSlot / 4;

            int k;
            for(k = 0; k < menuHistory.length && menuHistory[k] != group; ++k) {
            }

            if (k == menuHistory.length) {
               if (menuHistory[0] >= 0) {
                  unloadFrameGroup(7 + menuHistory[0]);
               }

               for(k = 1; k < menuHistory.length; ++k) {
                  menuHistory[k - 1] = menuHistory[k];
               }

               loadFrameGroup(group + 7);
               menuHistory[menuHistory.length - 1] = group;
            }
         }

         resetKeys();
      } while(getCurrentLabel().length() == 0);

   }

   private static String getCurrentLabel() {
      return strings[117 + buttonCount * 5];
   }
}
