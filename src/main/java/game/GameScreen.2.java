package game;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
  private static int[] palette;
  private static int blinkCounter;
  private static int counter2;
  private static boolean keyHeld;
  private static byte[] iendChunk = "IEND".getBytes();
  private static byte[] idatChunk = "IDAT".getBytes();
  private static byte[] imageBuffer = new byte[137800];
  private static boolean paused;
  private static int bestScore;
  private static byte[] decodedPixels = new byte[137800];
  private static int animStep = 0;
  private static int dotPhase = 0;
  private static int bossHealth = 100;
  private static Object[] listItems;
  private static Font fontBoldSmall = Font.getFont(64, 1, 8);
  private static int pendingAction = -1;
  private static int currentMenu = -1;
  private static int bannerY;
  private static int cellX;
  private static int elapsedTime;
  private static int coins;
  private static int combo;
  private static boolean cursorMoved;
  private static int cellY;
  private static int boxHeight;
  private static short[] configShorts;
  private static boolean isCursorVisible;
  private static boolean dirty2;
  private static int frameCount;
  private static String[] strings = new String[2592];
  private static int[] itemCounts = new int[20];
  private static boolean[] keyDown = new boolean[111];
  private static boolean[] enabledItems = new boolean[20];
  private static int count = 0;
  private static Graphics graphics;
  private static boolean frameReady = false;
  private static boolean frameDone2;
  private static boolean inGame;
  private static boolean isOver;
  private static boolean interactive;
  private static MainMidlet app;
  public static Thread gameThread;
  private static GameScreen instance;
  private static int clipX;
  private static int clipHeight2;
  private static int lineHeight;
  private static int pointerId;
  private static boolean bossActive;
  private static int offsetX;
  private static int cursorX;
  private static int cursorY;
  private static int colIndex;
  private static boolean cheatsEnabled;
  private static int offsetY;
  private static int scrollY;
  private static int tickCount;
  private static int itemCount;
  private static MenuItem[] slots;
  private static int activeItem;
  private static boolean blinking;
  private static boolean flashFlag;
  private static boolean aiEnabled;
  private static boolean inputLocked;
  private static int scrollPos;
  private static int inputMode;
  private static int pageCount;
  private static int boxX;
  private static int boxY;
  private static int boxW;
  private static int boxH;
  private static int anchorX;
  private static int anchorY;
  private static int currentFont;
  private static int pageIndex;
  private static String dialogText2;
  private static boolean loadingPending;
  private static int lastCharLen;
  private static int lastKeyIndex;
  private static int lastKeyTime2;
  private static int charCursor;
  private static byte[] charOffsets;
  private static byte[] charTable;
  private static boolean nameCommitted;
  private static String messageText;
  private static boolean timedMode;
  private static int pendingSelect2;
  private static boolean fullScreen;
  private static boolean landscape;
  private static boolean hasScore;
  private static int bottomShift;
  private static boolean changedFlag;
  private static boolean bonusShown;
  private static boolean bonusGiven;
  private static int bonusAmount;
  private static int difficulty;
  private static int menuPage;
  private static int activeSlot;
  private static int levelIndex;
  private static int difficulty2;
  private static boolean canContinue;
  private static String[] choiceLabels;
  private static int chosenSlot;
  private static int choiceIndex;
  private static String editingName;
  private static SessionData[] players;
  private static boolean actorsLoaded;
  private static int actorSpawn;
  private static int actorKilled;
  private static int actorSaved;
  private static int animIndex;
  private static int[] animSequence;
  private static int autoSaveSlot;
  private static int bossType;
  
  private static void processKeys() {
      for (int i = 0; i < count; i++) {
          int key = itemCounts[i];
          if (!enabledItems[i]) {
              if (keyDown[key]) {
                  keyDown[key] = false;
                  if (!loadingPending) {
                      cheatsEnabled = false;
                      int keyCode = key;
                      if (!aiEnabled && !blinking && itemCount > 0) {
                          int keyCode2 = keyCode;
                          flashFlag = true;
                          int i2 = activeItem != -1 ? 1 : 0;
                          int slot = i2;
                          flashFlag = false;
                          if (bossActive && slot != 0) {
                              if (matchesKey(keyCode2, 196616)) {
                                  handleAction(activeItem, 0, 1);
                              } else if (activeItem != -1 && slots[activeItem].type == 1) {
                                  if (matchesKey(keyCode2, 131076)) {
                                      handleAction(activeItem, 1, 1);
                                  } else if (matchesKey(keyCode2, 131078)) {
                                      handleAction(activeItem, 2, 1);
                                  }
                              }
                          }
                      }
                      int keyCode3 = keyCode;
                      if ((!cheatsEnabled || activeItem == -1) && inGame) {
                          if (actorKilled >= 0) {
                              resetKeys();
                          }
                      }
                  }
              }
              continue;
          }
          keyDown[key] = true;
          if (loadingPending){
              // Multi-tap text entry: repeated presses of one digit key within a second cycle its characters
              int keyCode = key;
              if (matchesKey(key, 46)){
                  lastKeyIndex = -1;
              } else {
                  int keyCode2 = keyCode;
                  int idx = -1;
                  int i2 = keyCode - 98;
                  if(i2 < 0 || i2 > 9){
                      i2 = -1;
                  }
                  idx = i2;
                  if(idx != -1){
                      if(lastKeyIndex == idx && (elapsedTime - lastKeyTime2) < 1000){
                          charCursor++;
                          int i3 = charOffsets[idx+1] - charOffsets[idx];
                          if(charCursor==i3){
                              charCursor = 0;
                          }
                          if(dialogText2.length() > 0){
                              dialogText2 = dialogText2.substring(0, dialogText2.length() - 1);
                          }
                          StringBuffer sb = new StringBuffer();
                          sb.append(dialogText2);
                          sb.append((char)charTable[charOffsets[idx] + charCursor]);
                          dialogText2 = sb.toString();
                      } else if((lastKeyIndex != idx || (elapsedTime - lastKeyTime2) >= 1000)){
                          charCursor = 0;
                          if(dialogText2.length() == lastCharLen){
                              dialogText2 = dialogText2.substring(0, dialogText2.length() - 1);
                          }
                          StringBuffer sb = new StringBuffer();
                          sb.append(dialogText2);
                          sb.append((char)charTable[charOffsets[idx] + charCursor]);
                          dialogText2 = sb.toString();
                      }
                      lastKeyTime2 = elapsedTime;
                      lastKeyIndex = idx;
                  } else if (matchesKey(keyCode2, 196623)) {
                      nameCommitted = true;
                  } else if(matchesKey(keyCode2, 43)){
                      if(dialogText2.length() > 0){
                          dialogText2 = dialogText2.substring(0, dialogText2.length() - 1);
                          charCursor = 0;
                          cursorMoved = true;
                      }
                      lastKeyTime2 = elapsedTime;
                      lastKeyIndex = -1;
                  }
              }
          } else {
              if(inputMode != 0){  
                  if(inputMode == 0){  
                      continue;
                  }
                  int keyCode = key;
                  int slot;
                  if ((inputMode & 1) == 1) {
                      if (matchesKey(keyCode, 131083)) {
                          scrollStep(4);
                          slot = 1;
                      } else if (matchesKey(keyCode, 131085)) {
                          scrollStep(2);
                          slot = 1;
                      } else {
                          slot = 0;
                      }
                  } else {
                      slot = 0;
                  }
                  
                  if(slot != 0){
                      continue; 
                  }
              } 
              cheatsEnabled = false;
              int keyCode2 = key;
              if (!aiEnabled) { 
                  cursorX = keyCode2;
                  cursorY = 0;
                  colIndex = elapsedTime;
                  handleKey2(keyCode2); 
              }
              if (!cheatsEnabled){ 
                  if (!inGame) { 
                      handleKey(key);
                  } else {
                      int keyCode3 = key;
                      if (matchesKey(key, 43)) {
                          stopAllSounds();
                          autoSaveSlot = -1;
                          reset();
                      } else {
                          switch (actorSpawn) {
                              case 5:
                                  int keyCode4 = keyCode3;
                                  if (matchesKey(keyCode3, 196616)) {
                                      if (difficulty == 3) {
                                          actorKilled = 6;
                                          resetScore();
                                          playSound(0x10, 0x80, 1);
                                          
                                      } else {
                                          actorKilled = 10;
                                          playSound(0x10, 0x80, 1);
                                      }
                                  }
                                  break;
                              case 6:
                                  int keyCode4_1 = keyCode3;
                                  if (timedMode) {
                                      if (matchesKey(keyCode4_1, 44) || matchesKey(keyCode4_1, 196616) || matchesKey(keyCode4_1, 131076) || matchesKey(keyCode4_1, 131078)) {

                                          int i2 = coins - actorSaved;
                                          if (i2 > 3000) {
                                              actorSaved = coins - 8000;
                                              playSound(0x10, 0x80, 1);
                                          } else {
                                              actorSaved = coins - 3000;
                                              playSound(0x10, 0x80, 1);
                                          }
                                      }
                                  } else if (matchesKey(keyCode4_1, 44) || matchesKey(keyCode4_1, 196616) || matchesKey(keyCode4_1, 131076) || matchesKey(keyCode4_1, 131078)) {
                                      actorKilled = 7;
                                      playSound(0x10, 0x80, 1);
                                  }
                                  break;
                              case 7:
                                  handleKey3(keyCode3);
                                  break;
                              case 8:
                                  int keyCode4_2 = keyCode3;
                                  if (matchesKey(keyCode3, 196616)) {
                                      playSound(0x10, 0x80, 1);
                                      StringBuffer sb = new StringBuffer();
                                      choiceIndex = pollNewTrophy();
                                      hasScore = choiceIndex >= 0;
                                      if (hasScore) {
                                          sb.append((char)25);
                                          sb.append(3000 + choiceIndex);
                                          sb.append(":\n");
                                          sb.append((char)19);
                                          sb.append("6:");
                                          sb.append(strings[getIconIndexA(choiceIndex)]);
                                          sb.append("\n");
                                          sb.append((char)19);
                                          sb.append("8:");
                                          sb.append(strings[getIconIndexB(choiceIndex)]);
                                          layoutBox(32769, sb.toString(), 30, difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, 180, 320 - (difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 30, 15, 15, 12, true);
                                          setSelection(-1, true);
                                      } else {
                                          setSelection(0, true);
                                      }
                                      if (!hasScore) {
                                          if (difficulty != 3 && !canContinue && !changedFlag) {
                                              changedFlag = true;
                                              StringBuffer sb2 = new StringBuffer();
                                              sb2.append(strings[109]);
                                              sb2.append(": \n");
                                              sb2.append((char)19);
                                              sb2.append(20);
                                              sb2.append(':');
                                              sb2.append(choiceLabels[chosenSlot]);

                                              layoutBox(32769, sb2.toString(), 22, (difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6, 196, 204 - getFontHeight(32773) - 2 - 12, 15, 0, 0, true);
                                              setSelection(-1, true);
                                          } else {
                                              boolean flag;
                                              if (difficulty == 3 && players[0].delay <= 0) {
                                                  flag = false;
                                              } else if (++activeSlot >= menuPage) {
                                                  levelIndex++;
                                                  if (difficulty == 3) {
                                                      if (levelIndex >= 9) {
                                                          setScreen(2);
                                                      }
                                                      if(levelIndex >= 29){
                                                          setScreen(5);
                                                      }
                                                  }
                                                  activeSlot = 0;
                                                  if (difficulty != 3 && levelIndex >= difficulty2) {
                                                      flag = false;
                                                  } else {
                                                      saveGame();
                                                      saveGame2();
                                                      flag = true;
                                                  }
                                              } else {
                                                  saveGame2();
                                                  flag = true;
                                              }
                                              
                                              boolean ending = flag;
                                              if (ending && (difficulty == 3 || activeSlot != 0 || levelIndex % 5 != 0 || levelIndex <= 0)) {
                                                  actorKilled = 5;
                                              } else {
                                                  actorKilled = 9;
                                              }
                                          }
                                      }
                                  }
                                  break;
                              case 9:
                                  int keyCode4_3 = keyCode3;
                                  if (matchesKey(keyCode3, 196616)) {
                                      if (landscape) {
                                          landscape = false;
                                          showRankingText();
                                      } else if (fullScreen) {
                                          playSound(0x10, 0x80, 1);
                                          fullScreen = false;
                                          actorSaved = elapsedTime;
                                      } else if (pendingSelect2 < 0) {
                                          if (levelIndex >= difficulty2) {
                                              actorsLoaded = true;
                                              if (autoSaveSlot != 8) {
                                                  setAutoSaveSlot(4);
                                              }
                                              playSound(10, 0x80, 1);
                                          } else {
                                              actorKilled = 5;
                                          }
                                      } else {
                                          pendingSelect2 = -1;
                                      }
                                  }
                                  break;
                              case 10:
                                  int keyCode4_4 = keyCode3;
                                  if (matchesKey(keyCode3, 196616)) {
                                      resetScore();
                                      actorKilled = 6;
                                      playSound(0x10, 0x80, 1);
                                  }
                                  break;
                              default:
                                    break;
                              
                          }
                          if(actorKilled >= 0){
                              resetKeys();
                          }    
                      }
                  }
              }
          } 
      }
      count = 0;
      return;
  }

  // Codes of 65536 and above hold a count in the high half and an offset into configShorts in the low half
  private static boolean isAnyKeyDown(int actorIndex) {
      int keyCode = actorIndex;
      if (keyCode < 65536) {
          if (keyCode < 111) {
              return keyDown[keyCode];
          }
      } else {
          for (int i = 0; i < keyCode >> 16; i++) {
              short key;
              if ((key = configShorts[(keyCode & 65535) + i]) < 111 && keyDown[key]) {
                  return true;
              }
          }
      }
      return false;
  }

  private static boolean matchesKey(int charValue, int keyCondition) {
      int keyCode = charValue;
      int condition = keyCondition;
      int i;
      if (keyCondition < 65536) {
          if (keyCode == condition) {
              return true;
          }
      } else {
          for (i = 0; i < condition >> 16; i++) {
              if (configShorts[(condition & 65535) + i] == keyCode) {
                  return true;
              }
          }
      }
      return false;
  }


  private void requestFrame() {
      frameDone2 = false;
      frameReady = true;
      repaint();
      serviceRepaints();
  }

  public final void paint(Graphics g) {
      pendingAction = -1;
      if (!frameReady) {
          return;
      }
      frameReady = false;
      DirectUtils.getDirectGraphics(g);
      graphics = g;
      inputLocked = false;
      if (isOver) {
          if (dirty2) {
              String str = strings[18];
              for (int i5 = 0; i5 < 1 + (frameCount % 3); i5++)
                  str = new StringBuffer().append(str).append(".").toString();
              frameCount++;
              int i;
              int width2 = (i = textWidth(0, new StringBuffer().append(strings[18]).append("...").toString())) + (i >> 2);
              int i2;
              int i3 = 160 - (i2 = fontBoldSmall.getHeight()) / 2 - i2;
              graphics.setColor(0);
              graphics.fillRect(120 - width2 / 2 - 1, i3 + 2, width2, i2 * 2);
              graphics.setColor(0);
              graphics.fillRect(120 - width2 / 2, i3, width2, i2 * 2);
              graphics.setColor(15396848);
              graphics.drawRect(120 - width2 / 2, i3, width2, i2 * 2);
              drawText(0, str, 120 - textWidth(0, new StringBuffer().append(strings[18]).append("...").toString()) / 2, 160, 36);
              dirty2 = false;
          } else {
              setClip(0, 0, 240, 320);
              graphics.setColor(0);
              graphics.fillRect(0, 0, 240, 320);
              int n = (GameScreen.elapsedTime >> 10) % 4;
              if (isCursorVisible) {
                  drawFrame(93, 120, 160, 3, 0);
                  drawText(32773, strings[18], 120, 160, 33);
                  if (n > 0) drawFrame(0, 93, 160, 17, 0);
                  if (n > 1) drawFrame(0, 120, 160, 17, 0);
                  if (n > 2) drawFrame(0, 147, 160, 17, 0);
              } else {
                  graphics.setColor(16711680);
                  if (n > 0) graphics.fillRect(93, 160, 13, 13);
                  if (n > 1) graphics.fillRect(119, 160, 13, 13);
                  if (n > 2) graphics.fillRect(145, 160, 13, 13);
              }
          }
      } else if (loadingPending) {
          editingName = new StringBuffer().append(dialogText2).append("_").toString();
          drawTitle();
          paintScreen();
      } else if (!inGame) {
          renderMenu();
      } else {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, 320);
          int n;
          int alarmAnimFrame;
          switch (n = animSequence[animIndex]) {
              case 0:
                  alarmAnimFrame = 126;
                  break;
              case 1:
                  alarmAnimFrame = 93;
                  break;
              case 2:
                  alarmAnimFrame = 127;
                  break;
              case 3:
                  alarmAnimFrame = 128;
                  break;
              case 4:
                  alarmAnimFrame = 129;
                  break;
              case 5:
                  alarmAnimFrame = 130;
                  break;
              case 6:
                  alarmAnimFrame = 131;
                  break;
              case 7:
                  alarmAnimFrame = 132;
                  break;
              case 8:
                  alarmAnimFrame = 133;
                  break;
              case 9:
                  alarmAnimFrame = 134;
                  break;
              default:
                  alarmAnimFrame = 93;
                  break;
          }
          drawFrame(alarmAnimFrame, 120, 160, 3, 0);
          graphics.setColor(16777215);
          switch (actorSpawn) {
              case 5:
                  switch (menuPage) {
                      case 1:
                          drawSelectedRow();
                          break;
                      case 4:
                          drawContestant(3, 182, 227, 36);
                          /* FALLTHROUGH */
                      case 3:
                          drawContestant(2, 0, 227, 40);
                          /* FALLTHROUGH */
                      case 2:
                          drawContestant(1, 182, 0, 20);
                          drawContestant(0, 0, 0, 24);
                          break;
                  }
                  if (difficulty == 3) drawTitledPanel(messageText, 120, 160);
                  else drawTitledPanel(strings[111], 120, 145);
                  drawSoftkeys(4, 57);
                  break;
              case 6:
                  if (timedMode) {
                      int i6 = coins - actorSaved;
                      boolean bl5 = i6 < 3000;
                      if (bl5) {
                          drawPanel(22, difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - getFontHeight(32773));
                          paintPage(
                                  currentFont,
                                  anchorX,
                                  anchorY,
                                  scrollPos >> 10);
                      } else {
                          int imageIndex = bossType >= 0 ? 135 + bossType : -1;
                          int i8 = getFrameWidth(imageIndex);
                          int i9 = getFrameHeight(imageIndex);
                          int i10 = (320 - getFontHeight(0)) / 2;
                          drawPanel(120 - i8 / 2 - 9, i10 - i9 / 2 - 9, i8 + 18, i9 + 18);
                          drawFrame(imageIndex, 120 - i8 / 2, i10 - i9 / 2, 20, 0);
                          int i11 = 4999 - (i6 - 3000);
                          int i12 = 1 + i11 / 1000;
                          drawText(32773, new StringBuffer().append("").append(i12).toString(), 120, 320 - getFontHeight(0) / 4, 33);
                      }
                  } else {
                      drawSelectedRow();
                      int i = difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                      if (difficulty == 3)
                          i = (getFontHeight(0) << 1)
                                  + 3 + 23;
                      drawPanel(22, i, 196, 204 - getFontHeight(32773));
                      paintPage(
                              currentFont,
                              anchorX,
                              anchorY,
                              scrollPos >> 10);
                      drawArrows2(
                              pageIndex > 0 || scrollPos > 0,
                              pageIndex < pageCount - 1);
                      i = difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                      drawFrame(4, 229 + getWaveOffset(), i + (204 - getFontHeight(32773)) / 2, 3, 0);
                      drawScoreBar();
                  }
                  drawSoftkeys(4, 57);
                  break;
              case 7:
                  drawSelectedRow();
                  int i = difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                  if (difficulty == 3)
                      i = (getFontHeight(0) << 1)
                              + 3 + 23;
                  drawPanel(22, i, 196, 204 - getFontHeight(32773));
                  paintPage(
                          currentFont,
                          anchorX,
                          anchorY,
                          scrollPos >> 10);
                  drawArrows2(
                          pageIndex > 0 || scrollPos > 0,
                          pageIndex < pageCount - 1);
                  i = difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                  drawFrame(3, 11 + getWaveOffset(), i + (204 - getFontHeight(32773)) / 2, 3, 0);
                  drawScoreBar();
                  drawSoftkeys(4, 57);
                  break;
              case 8:
                  drawSelectedRow();
                  if (hasScore) {
                      drawPanel(boxX, boxY, boxW, boxH);
                      paintPage(
                              currentFont,
                              anchorX,
                              anchorY,
                              scrollPos >> 10);
                      drawArrows2(
                              pageIndex > 0 || scrollPos > 0,
                              pageIndex < pageCount - 1);
                  } else if (changedFlag) {
                      drawPanel(22, difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - getFontHeight(32773));
                      paintPage(
                              currentFont,
                              anchorX,
                              anchorY,
                              scrollPos >> 10);
                      drawArrows2(
                              pageIndex > 0 || scrollPos > 0,
                              pageIndex < pageCount - 1);
                  } else {
                      if (!bonusShown) {
                          drawTitledPanel(canContinue ? strings[106] : strings[107], 120, 160);
                      } else {
                          drawTitledPanel(strings[116], 120, 160);
                      }
                      if (GameScreen.elapsedTime > actorSaved + 500 && canContinue) {
                          if (!bonusGiven) {
                              playSound(9, 128, 1);
                              bonusGiven = true;
                          }
                          if (bonusAmount > 0) {
                              bonusAmount -= 3 * combo;
                          } else {
                              bonusAmount = 0;
                          }
                          SessionData player = players[activeSlot];
                          int i6 = players[activeSlot].lives;
                          player.url = new StringBuffer().append("").append(i6 - bonusAmount).toString();
                      }
                      drawProgress(bottomShift, bonusAmount);
                  }
                  drawSoftkeys(4, 57);
                  break;
              case 9:
                  drawMenu();
                  break;
              case 10:
                  drawSelectedRow();
                  drawTitledPanel(messageText, 120, 160);
                  drawSoftkeys(4, 57);
                  break;
          }
      }
      paintScreen2();
      frameDone2 = true;
  }


  private static void waitForFrame() {
      if (!frameDone2) {
          return;
      }
      interactive = false;
      isOver = true;
      instance.requestFrame();
      do try {
          Thread.yield();
          continue;
      } catch (Exception ex) {} while (!frameDone2);
      isOver = false;
  }

  public GameScreen() {
      super(false);
  }

  public GameScreen(MainMidlet mid) {
      super(false);
      app = mid;
      instance = this;
      setFullScreenMode(true);
      gameThread = new Thread(this);
  }

}
