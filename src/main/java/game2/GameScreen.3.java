package game2;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] palette;
    private static int counter2;
    private static int cursor2;
    private static boolean hasAlpha;
    private static byte[] pngEndTag = "IEND".getBytes();
    private static byte[] pngDataTag = "IDAT".getBytes();
    // Scratch buffers reused to avoid per-frame allocations.
    private static byte[] imageBuffer = new byte[137800];
    private static boolean busy;
    private static int lineHeight;
    private static byte[] auxBuffer = new byte[137800];
    private static int frameIntervalMs = 0;
    private static int frameMs = 100;
    private static Object[] cachedObjects;
    private static Font fontPlain = Font.getFont(64, 1, 8);
    private static int selectedIndex = -1;
    private static int lastFontIndex = -1;
    private static int clipX;
    private static int clipHeight;
    private static int clock;
    private static int accumulatedMs;
    private static int frameDelta;
    private static boolean dirty;
    private static int hitCount;
    private static int cursorY3;
    private static short[] indexTable;
    private static boolean hasLinks;
    private static boolean animating3;
    private static int dotPhase;
    private static String[] strings = new String[2642];
    // Input state (key queue + pressed/held key state).
    private static int[] itemFlags = new int[20];
    private static boolean[] unlocked = new boolean[111];
    private static boolean[] actionFlags = new boolean[20];
    private static int counter = 0;
    private static Graphics graphics;
    private static boolean dirty2 = false;
    private static boolean busy2;
    private static boolean awaitingInput;
    private static boolean loading2;
    private static boolean running;
    private static MainMidlet midlet;
    public static Thread gameThread;
    private static GameScreen instance;
    private static int scrollX;
    private static int scrollY;
    private static int menuIndex;
    private static int menuCount;
    private static boolean actorAlive;
    private static int spriteCount;
    private static int lastKeyCode;
    private static int boardWidth;
    private static int boardHeight;
    private static boolean keyHandled;
    private static int originX;
    private static int originY;
    private static int frameCounter;
    private static int ackCount;
    private static Sprite[] sprites;
    private static int activeSprite;
    private static boolean actorReady;
    private static boolean actorJump;
    private static boolean actorClimb;
    private static boolean animating2;
    private static int scrollPos;
    private static int keyMode;
    private static int pageCount;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int anchorX;
    private static int anchorY;
    private static int hudValue;
    private static int pageIndex;
    private static String hint;
    private static boolean hintShown;
    private static int bestScore;
    private static int bestTime;
    private static int bonusPoints;
    private static int comboCount;
    private static byte[] keypadRanges;
    private static byte[] keypadChars;
    private static boolean confirmRequested;
    private static String centerText;
    private static boolean isFinalRound;
    private static int animRow;
    private static boolean hardMode;
    private static boolean optionMusic;
    private static boolean hasBonusSlot;
    private static int bonusScore;
    private static boolean bonusShown;
    private static boolean specialResult;
    private static boolean effectPlayed;
    private static int countdown;
    private static int difficulty;
    private static int saveCount;
    private static int selectedSlot;
    private static int bonusFlags;
    private static int bonusCode;
    private static boolean answered;
    private static String[] creditNames;
    private static int firstSlot;
    private static int selectedEntry;
    private static String editedName;
    private static BadgeData[] badges;
    private static boolean animating;
    private static int stateId;
    private static int nextScreen;
    private static int animStart;
    private static int buttonIndex;
    private static int[] buttonX;
    private static int savedState;
    private static int resultIcon;

    private static void processKeys() {
        for (int i = 0; i < counter; i++) {
            int key = itemFlags[i];
            if (actionFlags[i]) {
                unlocked[key] = true;
                if (hintShown) {
                    // Multi-tap text entry on the number keys.
                    if (matchesKey(key, 46)) {
                        bestTime = -1;
                    } else {
                        int offset;
                        int digit;
                        if ((digit = (offset = key - 98) >= 0 && offset <= 9 ? offset : -1) != -1) {
                            if (bestTime == digit && clock - bonusPoints < 1000) {
                                if (++comboCount == keypadRanges[digit + 1] - keypadRanges[digit]) {
                                    comboCount = 0;
                                }
                                if (hint.length() > 0) {
                                    hint = hint.substring(0, hint.length() - 1);
                                }
                                hint = new StringBuffer().append(hint).append((char) keypadChars[keypadRanges[digit] + comboCount]).toString();
                            } else if (bestTime != digit || clock - bonusPoints >= 1000) {
                                comboCount = 0;
                                if (hint.length() == bestScore) {
                                    hint = hint.substring(0, hint.length() - 1);
                                }
                                hint = new StringBuffer().append(hint).append((char) keypadChars[keypadRanges[digit] + comboCount]).toString();
                            }
                            bonusPoints = clock;
                            bestTime = digit;
                        } else if (matchesKey(key, 196623)) {
                            confirmRequested = true;
                        } else if (matchesKey(key, 43)) {
                            if (hint.length() > 0) {
                                hint = hint.substring(0, hint.length() - 1);
                                comboCount = 0;
                                dirty = true;
                            }
                            bonusPoints = clock;
                            bestTime = -1;
                        }
                    }
                } else {
                    if (keyMode != 0) {
                        if (keyMode == 0) {
                            continue;
                        }
                        boolean consumed;
                        if ((keyMode & 1) == 1) {
                            if (matchesKey(key, 131083)) {
                                moveCursor(4);
                                consumed = true;
                            } else if (matchesKey(key, 131085)) {
                                moveCursor(2);
                                consumed = true;
                            } else {
                                consumed = false;
                            }
                        } else {
                            consumed = false;
                        }
                        if (consumed) {
                            continue;
                        }
                    }
                    keyHandled = false;
                    if (!actorClimb) {
                        lastKeyCode = key;
                        boardWidth = 0;
                        boardHeight = clock;
                        handleKey2(key);
                    }
                    if (!keyHandled) {
                        if (!awaitingInput) {
                            handleKey(key);
                        } else {
                            if (matchesKey(key, 43)) {
                                resetKeys();
                                savedState = -1;
                                restartLevel();
                            } else {
                                switch (stateId) {
                                    case 5:
                                        if (matchesKey(key, 196616)) {
                                            if (difficulty == 3) {
                                                nextScreen = 6;
                                                resetScore();
                                                playSound(16, 128, 1);
                                                break;
                                            }
                                            nextScreen = 10;
                                            playSound(16, 128, 1);
                                        }
                                        break;
                                    case 6:
                                        if (isFinalRound) {
                                            if (!matchesKey(key, 44) && !matchesKey(key, 196616) && !matchesKey(key, 131076)
                                                    && !matchesKey(key, 131078)) {
                                                break;
                                            }
                                            if (accumulatedMs - animStart <= 3000) {
                                                animStart = accumulatedMs - 3000;
                                                playSound(16, 128, 1);
                                                break;
                                            }
                                            animStart = accumulatedMs - 8000;
                                            playSound(16, 128, 1);
                                            break;
                                        }
                                        if (!matchesKey(key, 44) && !matchesKey(key, 196616) && !matchesKey(key, 131076)
                                                && !matchesKey(key, 131078)) {
                                            break;
                                        }
                                        nextScreen = 7;
                                        playSound(16, 128, 1);
                                        break;
                                    case 7:
                                        handleKey3(key);
                                        break;
                                    case 8:
                                        if (matchesKey(key, 196616)) {
                                            playSound(16, 128, 1);
                                            if (hasBonusSlot = (selectedEntry = takePendingTrophy()) >= 0) {
                                                StringBuffer buffer = new StringBuffer();
                                                buffer.append('\u0019');
                                                buffer.append(3000 + selectedEntry);
                                                buffer.append(":\n");
                                                buffer.append('\u0013');
                                                buffer.append("6:");
                                                buffer.append(strings[toMenuTextId(selectedEntry)]);
                                                buffer.append("\n");
                                                buffer.append('\u0013');
                                                buffer.append("8:");
                                                buffer.append(strings[toTrophyTextId(selectedEntry)]);
                                                openTextView(32769, buffer.toString(), 30,
                                                        difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 180,
                                                        320 - (difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 30, 15, 15,
                                                        12, true);
                                                setScrollTarget(-1, true);
                                            } else {
                                                setScrollTarget(0, true);
                                            }
                                            if (!hasBonusSlot) {
                                                if (difficulty != 3 && !answered && !bonusShown) {
                                                    bonusShown = true;
                                                    StringBuffer buffer = new StringBuffer();
                                                    buffer.append(strings[109]);
                                                    buffer.append(": \n");
                                                    buffer.append('\u0013');
                                                    buffer.append(20);
                                                    buffer.append(':');
                                                    buffer.append(creditNames[firstSlot]);
                                                    openTextView(32769, buffer.toString(), 22,
                                                            (difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 196,
                                                            204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);
                                                    setScrollTarget(-1, true);
                                                    break;
                                                }
                                                boolean advanced;
                                                if (difficulty == 3 && badges[0].remaining <= 0) {
                                                    advanced = false;
                                                } else if (++selectedSlot >= saveCount) {
                                                    bonusFlags++;
                                                    if (difficulty == 3) {
                                                        if (bonusFlags >= 9) {
                                                            unlockTrophy(2);
                                                        }
                                                        if (bonusFlags >= 29) {
                                                            unlockTrophy(5);
                                                        }
                                                    }
                                                    selectedSlot = 0;
                                                    if (difficulty != 3 && bonusFlags >= bonusCode) {
                                                        advanced = false;
                                                    } else {
                                                        prepareLevel();
                                                        saveGame();
                                                        advanced = true;
                                                    }
                                                } else {
                                                    saveGame();
                                                    advanced = true;
                                                }
                                                if (advanced && (difficulty == 3 || selectedSlot != 0 || bonusFlags % 5 != 0 || bonusFlags <= 0)) {
                                                    nextScreen = 5;
                                                    break;
                                                }
                                                nextScreen = 9;
                                            }
                                        }
                                        break;
                                    case 9:
                                        if (matchesKey(key, 196616)) {
                                            if (optionMusic) {
                                                optionMusic = false;
                                                showRanking();
                                                break;
                                            }
                                            if (hardMode) {
                                                playSound(16, 128, 1);
                                                hardMode = false;
                                                animStart = clock;
                                                break;
                                            }
                                            if (animRow < 0) {
                                                if (bonusFlags >= bonusCode) {
                                                    animating = true;
                                                    if (savedState != 8) {
                                                        setState(4);
                                                    }
                                                    playSound(10, 128, 1);
                                                    break;
                                                }
                                                nextScreen = 5;
                                                break;
                                            }
                                            animRow = -1;
                                        }
                                        break;
                                    case 10:
                                        if (matchesKey(key, 196616)) {
                                            resetScore();
                                            nextScreen = 6;
                                            playSound(16, 128, 1);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (nextScreen >= 0) {
                                    applyNextScreen();
                                }
                            }
                        }
                    }
                }
            } else if (unlocked[key]) {
                unlocked[key] = false;
                if (!hintShown) {
                    keyHandled = false;
                    if (!actorClimb && (!actorReady && ackCount > 0)) {
                        actorJump = true;
                        actorJump = false;
                        if (actorAlive && activeSprite != -1) {
                            if (matchesKey(key, 196616)) {
                                handleTrigger(activeSprite, 0, 1);
                            } else if (activeSprite != -1 && sprites[activeSprite].kind == 1) {
                                if (matchesKey(key, 131076)) {
                                    handleTrigger(activeSprite, 1, 1);
                                } else if (matchesKey(key, 131078)) {
                                    handleTrigger(activeSprite, 2, 1);
                                }
                            }
                        }
                    }
                    if ((!keyHandled || activeSprite == -1) && awaitingInput) {
                        if (nextScreen >= 0) {
                            applyNextScreen();
                        }
                    }
                }
            }
        }
        counter = 0;
    }

    // Codes of 65536 and above refer to a list of alias keys in indexTable:
    // the high half is the count, the low half the start offset.
    private static boolean isKeyPressed(int i) {
        if (i < 65536) {
            if (i < 111) {
                return unlocked[i];
            }
        } else {
            for (int i2 = 0; i2 < i >> 16; i2++) {
                short s;
                if ((s = indexTable[(i & 0xffff) + i2]) < 111 && unlocked[s]) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesKey(int i, int i2) {
        if (i2 < 65536) {
            return i == i2;
        }
        for (int i3 = 0; i3 < i2 >> 16; i3++) {
            if (indexTable[(i2 & 0xffff) + i3] == i) {
                return true;
            }
        }
        return false;
    }

    private void requestRepaint() {
        busy2 = false;
        dirty2 = true;
        repaint();
        serviceRepaints();
    }

    public final void paint(Graphics graphics2) {
        selectedIndex = -1;
        if (!dirty2) {
            return;
        }
        dirty2 = false;
        DirectUtils.getDirectGraphics(graphics2);
        graphics = graphics2;
        animating2 = false;
        if (loading2) {
            if (animating3) {
                String string = strings[18];
                for (int i = 0; i < 1 + dotPhase % 3; i++) {
                    string = new StringBuffer().append(string).append(".").toString();
                }
                dotPhase++;
                int textW;
                int boxWidth = (textW = textWidth(0, new StringBuffer().append(strings[18]).append("...").toString())) + (textW >> 2);
                int fontHeight = fontPlain.getHeight();
                int top = 160 - (fontHeight >> 1) - fontHeight;
                graphics.setColor(0);
                graphics.fillRect(120 - (boxWidth >> 1) - 1, top + 2, boxWidth, fontHeight << 1);
                graphics.setColor(0);
                graphics.fillRect(120 - (boxWidth >> 1), top, boxWidth, fontHeight << 1);
                graphics.setColor(15396848);
                graphics.drawRect(120 - (boxWidth >> 1), top, boxWidth, fontHeight << 1);
                drawText(0, string, 120 - (textWidth(0, new StringBuffer().append(strings[18]).append("...").toString()) >> 1), 160, 36);
                animating3 = false;
            } else {
                setClipRect(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                int dots = (clock >> 10) % 4;
                if (hasLinks) {
                    drawFrame(93, 120, 160, 3, 0);
                    drawText(32773, strings[18], 120, 160, 33);
                    if (dots > 0) {
                        drawFrame(0, 93, 160, 17, 0);
                    }
                    if (dots > 1) {
                        drawFrame(0, 120, 160, 17, 0);
                    }
                    if (dots > 2) {
                        drawFrame(0, 147, 160, 17, 0);
                    }
                } else {
                    graphics.setColor(16711680);
                    if (dots > 0) {
                        graphics.fillRect(93, 160, 13, 13);
                    }
                    if (dots > 1) {
                        graphics.fillRect(119, 160, 13, 13);
                    }
                    if (dots > 2) {
                        graphics.fillRect(145, 160, 13, 13);
                    }
                }
            }
        } else if (hintShown) {
            editedName = new StringBuffer().append(hint).append("_").toString();
            paintMenu2();
            drawTitle();
        } else if (!awaitingInput) {
            paintGame();
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            int background;
            switch (buttonX[buttonIndex]) {
                case 0:
                    background = 126;
                    break;
                case 1:
                    background = 93;
                    break;
                case 2:
                    background = 127;
                    break;
                case 3:
                    background = 128;
                    break;
                case 4:
                    background = 129;
                    break;
                default:
                    background = 93;
                    break;
            }
            drawFrame(background, 120, 160, 3, 0);
            graphics.setColor(16777215);
            switch (stateId) {
                case 5:
                    // Entries are drawn from the highest slot down, falling through.
                    switch (saveCount) {
                        case 1:
                            drawEntries();
                            break;
                        case 4:
                            drawEntry(3, 182, 227, 36);
                        case 3:
                            drawEntry(2, 0, 227, 40);
                        case 2:
                            drawEntry(1, 182, 0, 20);
                            drawEntry(0, 0, 0, 24);
                            break;
                        default:
                            break;
                    }
                    if (difficulty == 3) {
                        drawTitledPanel(centerText, 120, 160);
                    } else {
                        drawTitledPanel(strings[111], 120, 145);
                    }
                    drawSoftKeys(4, 57);
                    break;
                case 6:
                    if (isFinalRound) {
                        if (accumulatedMs - animStart < 3000) {
                            drawPanel(22, difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
                            paintRows(hudValue, anchorX, anchorY, scrollPos >> 10);
                        } else {
                            int icon;
                            int frameWidth = getFrameWidth(icon = resultIcon >= 0 ? 130 + resultIcon : -1);
                            int frameHeight = getFrameHeight(icon);
                            int centerY = (320 - fontHeight(0)) / 2;
                            drawPanel(120 - frameWidth / 2 - 9, centerY - frameHeight / 2 - 9, frameWidth + 18, frameHeight + 18);
                            drawFrame(icon, 120 - frameWidth / 2, centerY - frameHeight / 2, 20, 0);
                            int elapsed = accumulatedMs - animStart - 3000;
                            drawText(32773, new StringBuffer().append("").append(1 + (4999 - elapsed) / 1000).toString(), 120,
                                    320 - fontHeight(0) / 4, 33);
                        }
                    } else {
                        drawEntries();
                        int top = difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                        if (difficulty == 3) {
                            top = (fontHeight(0) << 1) + 3 + 23;
                        }
                        drawPanel(22, top, 196, 204 - fontHeight(32773));
                        paintRows(hudValue, anchorX, anchorY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                        drawFrame(4, 229 + getWobbleOffset(), (difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773)) / 2, 3, 0);
                        drawScore();
                    }
                    drawSoftKeys(4, 57);
                    break;
                case 7:
                    {
                        drawEntries();
                        int top = difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                        if (difficulty == 3) {
                            top = (fontHeight(0) << 1) + 3 + 23;
                        }
                        drawPanel(22, top, 196, 204 - fontHeight(32773));
                        paintRows(hudValue, anchorX, anchorY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                        drawFrame(3, 11 + getWobbleOffset(), (difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773)) / 2, 3, 0);
                        drawScore();
                        drawSoftKeys(4, 57);
                        break;
                    }
                case 8:
                    drawEntries();
                    if (hasBonusSlot) {
                        drawPanel(boxX, boxY, boxW, boxH);
                        paintRows(hudValue, anchorX, anchorY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    } else if (bonusShown) {
                        drawPanel(22, difficulty == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
                        paintRows(hudValue, anchorX, anchorY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    } else {
                        if (!specialResult) {
                            drawTitledPanel(answered ? strings[106] : strings[107], 120, 160);
                        } else {
                            drawTitledPanel(strings[116], 120, 160);
                        }
                        if (clock > animStart + 500 && answered) {
                            if (!effectPlayed) {
                                playSound(9, 128, 1);
                                effectPlayed = true;
                            }
                            // Count the bonus down into the current entry's score.
                            if (countdown > 0) {
                                countdown -= 3 * frameDelta;
                            } else {
                                countdown = 0;
                            }
                            badges[selectedSlot].scoreText = new StringBuffer().append("").append(badges[selectedSlot].score - countdown).toString();
                        }
                        drawProgressBar(bonusScore, countdown);
                    }
                    drawSoftKeys(4, 57);
                    break;
                case 9:
                    paintMenu();
                    break;
                case 10:
                    drawEntries();
                    drawTitledPanel(centerText, 120, 160);
                    drawSoftKeys(4, 57);
                    break;
                default:
                    break;
            }
        }
        redraw();
        busy2 = true;
    }

    // Shows the loading screen and waits until it has been painted.
    private static void showLoadingScreen() {
        if (!busy2) {
            return;
        }
        running = false;
        loading2 = true;
        instance.requestRepaint();
        do {
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        } while (!busy2);
        loading2 = false;
    }

    public GameScreen() {
        super(false);
    }

    public GameScreen(MainMidlet midlet_) {
        super(false);
        GameScreen.midlet = midlet_;
        instance = this;
        setFullScreenMode(true);
        gameThread = new Thread(this);
    }
}
