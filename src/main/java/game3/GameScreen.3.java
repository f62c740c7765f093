package game3;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] pixelBuffer;
    private static int bankIndex;
    private static int bufferOffset;
    private static boolean hasAlpha;
    private static byte[] IENDChunkType = "IEND".getBytes();
    private static byte[] IDATChunkType = "IDAT".getBytes();
    private static byte[] imageData = new byte[97943];
    private static boolean keyLocked;
    private static int lineHeight;
    private static byte[] dataBuffer = new byte[97943];
    private static int cursorIndex = 0;
    private static int cursorRow = 0;
    private static int frameDelay = 100;
    private static Object[] cachedObjects;
    private static Font fontSmall = Font.getFont(64, 1, 8);
    private static int cachedFontSize = -1;
    private static int cachedFontStamp = -1;
    private static int clipX;
    private static int clipH;
    private static int animTime;
    private static int accumulatedDelta;
    private static int frameDelta;
    private static boolean blinkState;
    private static int focusIndex;
    private static int cursorY2;
    private static short[] indexData;
    private static boolean loadingImagesReady;
    private static boolean bgmPlaying;
    private static int bestScore;
    private static String[] strings = new String[2550];
    private static int[] counts = new int[20];
    private static boolean[] achievements = new boolean[111];
    private static boolean[] keyEventDown = new boolean[20];
    private static int keyQueueCount = 0;
    private static Graphics graphics;
    private static boolean repaintRequested = false;
    private static boolean canRun;
    private static boolean inGame;
    private static boolean loadingScreen;
    private static boolean loadingRequested;
    private static MainMidlet currentScreen;
    public static Thread gameThread;
    private static GameScreen instance;
    private static int dialogSource;
    private static int fadeLevel;
    private static int gridTop;
    private static int dialogCursor;
    private static boolean menuOpen;
    private static int bottomOverlap;
    private static int heldKey;
    private static int cursorSpeed;
    private static int lastTarget;
    private static boolean actionTaken;
    private static int clipLeft;
    private static int clipRight;
    private static int baseX2;
    private static int slotCount;
    private static Sprite[] sprites;
    private static int currentIndex;
    private static boolean busy;
    private static boolean clickFlag;
    private static boolean blockInput;
    private static boolean dirty;
    private static int scrollPos;
    private static int inputFlags;
    private static int pageCount;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int baseX;
    private static int baseY;
    private static int hudC;
    private static int pageIndex;
    private static String dialogText2;
    private static boolean dialogOpen;
    private static int fontSize;
    private static int exitCode;
    private static int lastLetterTime;
    private static int choiceIndex;
    private static byte[] letterOffsets;
    private static byte[] letterChars;
    private static boolean dialogClosed;
    private static String bannerText;
    private static boolean timedMode;
    private static int animIndex;
    private static boolean resumePending;
    private static boolean scoresPending;
    private static boolean trophyShown;
    private static int bonusPoints;
    private static boolean animating2;
    private static boolean specialResult;
    private static boolean resultSoundPlayed;
    private static int bonus;
    private static int difficulty;
    private static int listCount;
    private static int selectedSlot;
    private static int pageSelected;
    private static int delayFrames;
    private static boolean bossActive;
    private static String[] itemNames;
    private static int chosenOption;
    private static int lastIndex;
    private static String editText;
    private static SessionData[] saveSlots;
    private static boolean finished;
    private static int currentAction;
    private static int nextAction;
    private static int lastActionTick;
    private static int bestScore2;
    private static int[] backgroundStyles;
    private static int pendingScreenId;
    private static int lookupValue;

    private static void processKeyEvents() {
        for (int i = 0; i < keyQueueCount; i++) {
            int key = counts[i];
            if (keyEventDown[i]) {
                achievements[key] = true;
                if (dialogOpen) {
                    if (keyMatches(key, 46)) {
                        exitCode = -1;
                    } else {
                        int code = key - 98;
                        int digit = code >= 0 && code <= 9 ? code : -1;
                        if (digit != -1) {
                            if (exitCode == digit && animTime - lastLetterTime < 1000) {
                                if (++choiceIndex == letterOffsets[digit + 1] - letterOffsets[digit]) {
                                    choiceIndex = 0;
                                }
                                if (dialogText2.length() > 0) {
                                    dialogText2 = dialogText2.substring(0, dialogText2.length() - 1);
                                }
                                dialogText2 = new StringBuffer().append(dialogText2).append((char) letterChars[letterOffsets[digit] + choiceIndex]).toString();
                            } else if (exitCode != digit || animTime - lastLetterTime >= 1000) {
                                choiceIndex = 0;
                                if (dialogText2.length() == fontSize) {
                                    dialogText2 = dialogText2.substring(0, dialogText2.length() - 1);
                                }
                                dialogText2 = new StringBuffer().append(dialogText2).append((char) letterChars[letterOffsets[digit] + choiceIndex]).toString();
                            }
                            lastLetterTime = animTime;
                            exitCode = digit;
                        } else if (keyMatches(key, 196623)) {
                            dialogClosed = true;
                        } else if (keyMatches(key, 43)) {
                            if (dialogText2.length() > 0) {
                                dialogText2 = dialogText2.substring(0, dialogText2.length() - 1);
                                choiceIndex = 0;
                                blinkState = true;
                            }
                            lastLetterTime = animTime;
                            exitCode = -1;
                        }
                    }
                } else {
                    // A soft key may answer an open prompt before normal handling
                    if (inputFlags != 0) {
                        if (inputFlags == 0) {
                            continue;
                        }
                        int handled;
                        if ((inputFlags & 1) == 1) {
                            if (keyMatches(key, 131083)) {
                                applySoftKey(4);
                                handled = 1;
                            } else if (keyMatches(key, 131085)) {
                                applySoftKey(2);
                                handled = 1;
                            } else {
                                handled = 0;
                            }
                        } else {
                            handled = 0;
                        }
                        if (handled != 0) {
                            continue;
                        }
                    }
                    actionTaken = false;
                    int code = key;
                    if (!blockInput) {
                        heldKey = code;
                        cursorSpeed = 0;
                        lastTarget = animTime;
                        handleNavigation(code);
                    }
                    if (!actionTaken) {
                        if (!inGame) {
                            handleKey(key);
                        } else if (keyMatches(key, 43)) {
                            stopAllSounds();
                            pendingScreenId = -1;
                            resetMenu();
                        } else {
                            switch (currentAction) {
                                case 5:
                                    if (keyMatches(key, 196616)) {
                                        if (difficulty == 3) {
                                            nextAction = 6;
                                            resetScore();
                                            playSound(16, 128, 1);
                                        } else {
                                            nextAction = 10;
                                            playSound(16, 128, 1);
                                        }
                                    }
                                    break;
                                case 6:
                                    if (timedMode) {
                                        if (keyMatches(key, 44) || keyMatches(key, 196616) || keyMatches(key, 131076) || keyMatches(key, 131078)) {
                                            if (accumulatedDelta - lastActionTick <= 3000) {
                                                lastActionTick = accumulatedDelta - 3000;
                                                playSound(16, 128, 1);
                                            } else {
                                                lastActionTick = accumulatedDelta - 8000;
                                                playSound(16, 128, 1);
                                            }
                                        }
                                    } else if (keyMatches(key, 44) || keyMatches(key, 196616) || keyMatches(key, 131076) || keyMatches(key, 131078)) {
                                        nextAction = 7;
                                        playSound(16, 128, 1);
                                    }
                                    break;
                                case 7:
                                    handleInput(key);
                                    break;
                                case 8:
                                    if (keyMatches(key, 196616)) {
                                        playSound(16, 128, 1);
                                        if (trophyShown = (lastIndex = pollNewTrophy()) >= 0) {
                                            StringBuffer sb = new StringBuffer();
                                            sb.append('\u0019');
                                            sb.append(3000 + lastIndex);
                                            sb.append(":\n");
                                            sb.append('\u0013');
                                            sb.append("6:");
                                            sb.append(strings[digitGlyph(lastIndex)]);
                                            sb.append("\n");
                                            sb.append('\u0013');
                                            sb.append("8:");
                                            sb.append(strings[smallDigitGlyph(lastIndex)]);
                                            drawWrappedText(32769, sb.toString(), 30, difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 180, 320 - (difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 30, 15, 15, 12, true);
                                            setTargetLevel(-1, true);
                                        } else {
                                            setTargetLevel(0, true);
                                        }
                                        if (!trophyShown) {
                                            if (difficulty == 3 || bossActive || animating2) {
                                                int advance = 0;
                                                if (difficulty == 3 && saveSlots[0].delay <= 0) {
                                                    advance = 0;
                                                } else if (++selectedSlot >= listCount) {
                                                    pageSelected++;
                                                    if (difficulty == 3) {
                                                        if (pageSelected >= 9) unlockTrophy(2);
                                                        if (pageSelected >= 29) unlockTrophy(5);
                                                    }
                                                    selectedSlot = 0;
                                                    if (difficulty != 3 && pageSelected >= delayFrames) {
                                                        advance = 0;
                                                    } else {
                                                        startNewGame();
                                                        saveGame();
                                                        advance = 1;
                                                    }
                                                } else {
                                                    saveGame();
                                                    advance = 1;
                                                }
                                                if (advance == 0 || difficulty != 3 && selectedSlot == 0 && pageSelected % 5 == 0 && pageSelected > 0) {
                                                    nextAction = 9;
                                                } else {
                                                    nextAction = 5;
                                                }
                                            } else {
                                                animating2 = true;
                                                StringBuffer sb = new StringBuffer();
                                                sb.append(strings[117]);
                                                sb.append(": \n");
                                                sb.append('\u0013');
                                                sb.append(20);
                                                sb.append(':');
                                                sb.append(itemNames[chosenOption]);
                                                drawWrappedText(32769, sb.toString(), 22, (difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 196, 204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);
                                                setTargetLevel(-1, true);
                                            }
                                        }
                                    }
                                    break;
                                case 9:
                                    if (keyMatches(key, 196616)) {
                                        if (scoresPending) {
                                            scoresPending = false;
                                            showScores();
                                        } else if (resumePending) {
                                            playSound(16, 128, 1);
                                            resumePending = false;
                                            lastActionTick = animTime;
                                        } else if (animIndex < 0) {
                                            if (pageSelected >= delayFrames) {
                                                finished = true;
                                                if (pendingScreenId != 8) setScreen(4);
                                                playSound(10, 128, 1);
                                            } else {
                                                nextAction = 5;
                                            }
                                        } else {
                                            animIndex = -1;
                                        }
                                    }
                                    break;
                                case 10:
                                    if (keyMatches(key, 196616)) {
                                        resetScore();
                                        nextAction = 6;
                                        playSound(16, 128, 1);
                                    }
                                    break;
                            }
                            if (nextAction >= 0) { resetKeys(); }
                        }
                    }
                }
            } else if (achievements[key]) {
                achievements[key] = false;
                if (!dialogOpen) {
                    actionTaken = false;
                    int code = key;
                    if (!blockInput) {
                        if (!busy && slotCount > 0) {
                            clickFlag = true;
                            clickFlag = false;
                            if (menuOpen && currentIndex != -1) {
                                if (keyMatches(code, 196616)) {
                                    handleSelect(currentIndex, 0, 1);
                                } else if (currentIndex != -1 && sprites[currentIndex].kind == 1) {
                                    if (keyMatches(code, 131076)) {
                                        handleSelect(currentIndex, 1, 1);
                                    } else if (keyMatches(code, 131078)) {
                                        handleSelect(currentIndex, 2, 1);
                                    }
                                }
                            }
                        }
                    }
                    if (!actionTaken || currentIndex == -1) {
                        if (inGame) {
                            if (nextAction >= 0) resetKeys();
                        }
                    }
                }
            }
        }
        keyQueueCount = 0;
    }

    private static boolean isKeyDown(int i) {
        if (i < 65536) {
            if (i < 111) return achievements[i];
        } else {
            for (int offset = 0; offset < i >> 16; offset++) {
                short k;
                if ((k = indexData[(i & 65535) + offset]) < 111 && achievements[k]) return true;
            }
        }
        return false;
    }

    private static boolean keyMatches(int i, int i1) {
        if (i1 < 65536) {
            if (i == i1) return true;
            return false;
        } else {
            for (int i2 = 0; i2 < i1 >> 16; i2++) {
                if (indexData[(i1 & 65535) + i2] == i) return true;
            }
            return false;
        }
    }

    private void requestRepaint() {
        canRun = false;
        repaintRequested = true;
        ((Canvas) this).repaint();
        ((Canvas) this).serviceRepaints();
    }

    public final void paint(Graphics g) {
        cachedFontSize = -1;
        if (repaintRequested) {
            repaintRequested = false;
        } else {
            return;
        }
        DirectUtils.getDirectGraphics(g);
        graphics = g;
        dirty = false;
        if (loadingScreen) {
            if (bgmPlaying) {
                String text = strings[18];
                for (int i = 0; i < 1 + bestScore % 3; i++) {
                    text = new StringBuffer().append(text).append(".").toString();
                }
                bestScore++;
                int textWidth = measureText(0, new StringBuffer().append(strings[18]).append("...").toString());
                int width = textWidth + (textWidth >> 2);
                int height = fontSmall.getHeight();
                int top = 160 - (height >> 1) - height;
                graphics.setColor(0);
                graphics.fillRect(120 - (width >> 1) - 1, top + 2, width, height << 1);
                graphics.setColor(0);
                graphics.fillRect(120 - (width >> 1), top, width, height << 1);
                graphics.setColor(15396848);
                graphics.drawRect(120 - (width >> 1), top, width, height << 1);
                drawText(0, text, 120 - (measureText(0, new StringBuffer().append(strings[18]).append("...").toString()) >> 1), 160, 36);
                bgmPlaying = false;
            } else {
                setClipRect(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                int i0 = animTime >> 10;
                i0 %= 4;
                if (loadingImagesReady) {
                    drawFrame(125, 120, 160, 3, 0);
                    drawText(32773, strings[18], 120, 160, 33);
                    if (i0 > 0) drawFrame(0, 93, 160, 17, 0);
                    if (i0 > 1) drawFrame(0, 120, 160, 17, 0);
                    if (i0 > 2) drawFrame(0, 147, 160, 17, 0);
                } else {
                    graphics.setColor(16711680);
                    if (i0 > 0) {
                        graphics.fillRect(93, 160, 13, 13);
                    }
                    if (i0 > 1) {
                        graphics.fillRect(119, 160, 13, 13);
                    }
                    if (i0 > 2) {
                        graphics.fillRect(145, 160, 13, 13);
                    }
                }
            }
        } else if (dialogOpen) {
            editText = new StringBuffer().append(dialogText2).append("_").toString();
            drawMainMenu2();
            drawTitle2();
        } else if (!inGame) {
            paintFrame();
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            switch (backgroundStyles[bestScore2]) {
                case 0: {
                    drawFrame(157, 120, 160, 3, 0);
                    break;
                }
                case 1: {
                    drawFrame(125, 120, 160, 3, 0);
                    break;
                }
                default: {
                    drawFrame(125, 120, 160, 3, 0);
                    break;
                }
            }

            graphics.setColor(16777215);
            switch (currentAction) {
                case 5: {
                    switch (listCount) {
                        case 1: {
                            drawPlayerRow();
                            break;
                        }
                        case 4: {
                            drawPlayerEntry(3, 182, 227, 36);
                        }
                        case 3: {
                            drawPlayerEntry(2, 0, 227, 40);
                        }
                        case 2: {
                            drawPlayerEntry(1, 182, 0, 20);
                            drawPlayerEntry(0, 0, 0, 24);
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    if (difficulty == 3) {
                        drawBanner(bannerText, 120, 160);
                    } else {
                        drawBanner(strings[119], 120, 145);
                    }
                    drawSoftKeys(4, 57);
                    break;
                }
                case 6: {
                    if (timedMode) {
                        if (accumulatedDelta - lastActionTick < 3000) {
                            drawPanel(22, difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
                            drawPage(hudC, baseX, baseY, scrollPos >> 10);
                        } else {
                            int frameId = lookupValue >= 0 ? 158 + lookupValue : -1;
                            int imgW = getFrameWidth(frameId);
                            int imgH = getFrameHeight(frameId);
                            int cy = (320 - fontHeight(0)) / 2;
                            drawPanel(120 - imgW / 2 - 9, cy - imgH / 2 - 9, imgW + 18, imgH + 18);
                            drawFrame(frameId, 120 - imgW / 2, cy - imgH / 2, 20, 0);
                            int elapsed = accumulatedDelta - lastActionTick - 3000;
                            drawText(32773, new StringBuffer().append("").append(1 + (4999 - elapsed) / 1000).toString(), 120, 320 - fontHeight(0) / 4, 33);
                        }
                    } else {
                        drawPlayerRow();
                        int startY = 22;
                        int boxY = difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                        if (difficulty == 3) {
                            boxY = (fontHeight(0) << 1) + 3 + 23;
                        }
                        int boxH = 204 - fontHeight(32773);
                        drawPanel(startY, boxY, 196, boxH);
                        drawPage(hudC, baseX, baseY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                        drawFrame(4, 229 + getArrowOffset(), (difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773)) / 2, 3, 0);
                        drawScore();
                    }
                    drawSoftKeys(4, 57);
                    break;
                }
                case 7: {
                    drawPlayerRow();
                    int startY = 22;
                    int boxY = difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                    if (difficulty == 3) {
                        boxY = (fontHeight(0) << 1) + 3 + 23;
                    }
                    int boxH = 204 - fontHeight(32773);
                    drawPanel(startY, boxY, 196, boxH);
                    drawPage(hudC, baseX, baseY, scrollPos >> 10);
                    drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    drawFrame(3, 11 + getArrowOffset(), (difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773)) / 2, 3, 0);
                    drawScore();
                    drawSoftKeys(4, 57);
                    break;
                }
                case 8: {
                    drawPlayerRow();
                    if (trophyShown) {
                        drawPanel(boxX, boxY, boxW, boxH);
                        drawPage(hudC, baseX, baseY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    } else if (animating2) {
                        drawPanel(22, difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
                        drawPage(hudC, baseX, baseY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    } else {
                        if (!specialResult) {
                            drawBanner(bossActive ? strings[114] : strings[115], 120, 160);
                        } else {
                            drawBanner(strings[124], 120, 160);
                        }
                        if (animTime > lastActionTick + 500 && bossActive) {
                            if (!resultSoundPlayed) {
                                playSound(9, 128, 1);
                                resultSoundPlayed = true;
                            }
                            if (bonus > 0) {
                                bonus -= 3 * frameDelta;
                            } else {
                                bonus = 0;
                            }
                            saveSlots[selectedSlot].url = new StringBuffer().append("").append(saveSlots[selectedSlot].lives - bonus).toString();
                        }
                        drawProgress(bonusPoints, bonus);
                    }
                    drawSoftKeys(4, 57);
                    break;
                }
                case 9: {
                    drawMainMenu();
                    break;
                }
                case 10: {
                    drawPlayerRow();
                    drawBanner(bannerText, 120, 160);
                    drawSoftKeys(4, 57);
                    break;
                }
            }
        }
        drawMenu();
        canRun = true;
    }

    private static void awaitFrame() {
        if (!canRun) return;
        loadingRequested = false;
        loadingScreen = true;
        instance.requestRepaint();
        do {
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        } while (!canRun);
        loadingScreen = false;
    }

    public GameScreen() {
        super(false);
    }

    public GameScreen(MainMidlet midlet) {
        super(false);
        currentScreen = midlet;
        instance = this;
        ((Canvas) this).setFullScreenMode(true);
        gameThread = new Thread(this);
    }
}
