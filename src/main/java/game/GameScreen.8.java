package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] pngPalette;
    private static int pngWidth;
    private static int pngHeight;
    private static byte[] iendChunk = "IEND".getBytes();
    private static byte[] idatChunk = "IDAT".getBytes();
    private static byte[] inflateBuffer = new byte[4096];
    private static byte[] imageData = new byte[137800];
    private static int dataOffset;
    private static int dataLength;
    private static int keyState = 0;
    private static int keyPressed = 0;
    private static boolean paused = false;
    private static Font smallFont = Font.getFont(0, 0, 8);
    private static int currentSound = -1;
    private static int frameStart;
    private static int frameEnd;
    private static int combo;
    private static boolean inGame;
    private static int dialogId;
    private static boolean isOver;
    private static int tick;
    private static int frameCounter;
    private static int[] draw_counter = new int[4];
    private static byte[] saveData;
    private static byte[] mapData;
    private static short[] menuTable;
    private static int[] itemValues;
    private static boolean soundEnabled;
    private static byte languageIndex;
    private static String[] strings = new String[2592];
    private static int[] timers = new int[20];
    private static boolean[] itemFlags = new boolean[111];
    private static Graphics graphics;
    private static ByteArrayOutputStream bufStream;
    private static DataOutputStream dataOut;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static boolean gameRunning;
    private static boolean gamePaused;
    private static boolean isOverlay;
    private static boolean downPressed;
    private static boolean hasTouch;
    private static boolean customBox;
    private static boolean menuOpen;
    private static int[] menuStack = new int[6];
    private static int[] itemSlots = new int[8];
    private static int menuDepth;
    private static int itemIndex;
    private static int itemCount;
    private static int menuLayout;
    private static boolean bossActive;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int touchX;
    private static int touchY;
    private static int dragStartX;
    private static int dragStartY;
    private static int contentLeft;
    private static int contentRight;
    private static int contentTop;
    private static int contentBottom;
    private static int scrollOffset;
    private static int scrollTarget;
    private static int viewTop;
    private static int viewHeight;
    private static boolean dragging;
    private static int[] key;
    private static String[] labels;
    private static int scrollPos;
    private static int pageCount;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int anchorX;
    private static int anchorY;
    private static int currentFont;
    private static int pageIndex;
    private static int gravity;
    private static boolean hasScore;
    private static int roundScore;
    private static boolean changedFlag;
    private static boolean bonusShown;
    private static boolean bonusGiven;
    private static int bonusAmount;
    private static int[] iwsNumbers;
    private static String[] HighscoreStrings;
    private static int difficulty;
    private static int menuPage;
    private static int activeSlot;
    private static int levelIndex;
    private static int difficulty2;
    private static boolean helpShown;
    private static String currentTitle;
    private static String[] choiceLabels;
    private static int chosenSlot;
    private static int score;
    private static boolean[] levelLocked;
    private static boolean[] levelCleared;
    private static int choiceIndex;
    private static int cursorY2;
    private static boolean cancelPending;
    private static int bufferSize;
    private static int lineEnd;
    private static SessionData[] players;
    private static boolean actorsLoaded;
    private static int gameState;
    private static boolean actorFlag;
    private static int parallaxCount;
    private static int bonusCount2;
    private static int randomSeed;
    private static int rleIndex;

    private static int getTrophyTitleIndex(int number) {
        switch (number) {
            case 0:
                return 26;
            case 1:
                return 27;
            case 2:
                return 28;
            case 3:
                return 29;
            case 4:
                return 30;
            case 5:
                return 31;
            case 6:
                return 32;
            case 7:
                return 33;
            case 8:
                return 34;
            case 9:
                return 35;
            default:
                return 0;
        }
    }

    private static int getTrophyTextIndex(int number) {
        switch (number) {
            case 0:
                return 46;
            case 1:
                return 47;
            case 2:
                return 48;
            case 3:
                return 49;
            case 4:
                return 50;
            case 5:
                return 51;
            case 6:
                return 52;
            case 7:
                return 53;
            case 8:
                return 54;
            case 9:
                return 55;
            default:
                return 0;
        }
    }

    private static void saveGame() {
        try {
            bufStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufStream);
            // Header bits: mode, player count, active slot, level (not in mode 3), progress
            int packed = difficulty | menuPage << 2 | activeSlot << 5;
            if (difficulty != 3) {
                packed |= difficulty2 << 8;
            }
            packed |= levelIndex << 13;
            dataOut.writeInt(packed);
            for (int i = 0; i < menuPage; i++) {
                dataOut.writeInt(players[i].level);
                dataOut.writeInt(players[i].lives);
                if (difficulty == 3) {
                    dataOut.writeInt(players[i].delay);
                }
                dataOut.writeInt(players[i].count);
                dataOut.writeInt(players[i].index);
            }
            dataOut.writeInt(rleIndex);
            dataOut.writeInt(bonusCount2);
            byte[] buffer = bufStream.toByteArray();
            bufStream = null;
            dataOut = null;
            saveRecord("savegame", buffer);
            saveData[5] = (byte) 1;
            saveData[6] = (byte) 1;
            saveOptions();
        } catch (Exception e) {
        }
    }

    private static void loadTrophies() {
        byte[] buffer = loadRecord("trophies");
        if (buffer != null) {
            try {
                byteIn = new ByteArrayInputStream(buffer);
                dataIn = new DataInputStream(byteIn);
                for (int i = 0; i < 10; i++) {
                    levelLocked[i] = dataIn.readBoolean();
                }
                byteIn = null;
                dataIn = null;
            } catch (Exception e) {
            }
        }
    }

    private static void unlockTrophy(int levelLocked2) {
        if (difficulty == 3 || levelLocked2 == 4) {
            if (levelLocked2 < 0 || levelLocked2 >= 10) {
                return;
            }
            if (!levelLocked[levelLocked2]) {
                levelLocked[levelLocked2] = true;
                levelCleared[levelLocked2] = true;
                try {
                    bufStream = new ByteArrayOutputStream();
                    dataOut = new DataOutputStream(bufStream);
                    for (int i = 0; i < 10; i++) {
                        dataOut.writeBoolean(levelLocked[i]);
                    }
                    byte[] buffer = bufStream.toByteArray();
                    bufStream = null;
                    dataOut = null;
                    saveRecord("trophies", buffer);
                } catch (Exception e) {
                }
            }
        }
    }

    private static int pollNewTrophy() {
        for (int levelLocked2 = 0; levelLocked2 < 10; levelLocked2++) {
            if (levelCleared[levelLocked2]) {
                levelCleared[levelLocked2] = false;
                return levelLocked2;
            }
        }
        return -1;
    }

    private static void handleMenuAction(int action) {
        switch (action) {
            case 1:
                if (saveData[5] == 0) {
                    pushMenu(7);
                    return;
                } else {
                    pushMenu(6);
                    return;
                }
            case 6:
                difficulty = 0;
                drawScoreTable();
                pushMenu(8);
                setSelection(-1, true);
                return;
            case 11:
                saveData[6] = (byte) 0;
                saveOptions();
                hasTouch = true;
                actorsLoaded = true;
                setScreen(4);
                playSound(10, 128, 1);
                return;
            case 15:
                byte[] buffer = loadRecord("savegame");
                if (buffer != null) {
                    try {
                        byteIn = new ByteArrayInputStream(buffer);
                        dataIn = new DataInputStream(byteIn);
                        int packed = dataIn.readInt();
                        difficulty = packed & 3;
                        menuPage = (packed >> 2) & 7;
                        activeSlot = (packed >> 5) & 7;
                        difficulty2 = (packed >> 8) & 31;
                        levelIndex = (packed >> 13) & 65535;
                        if (difficulty == 3) {
                            difficulty2 = -1;
                        }
                        for (int i = 0; i < menuPage; i++) {
                            players[i].level = dataIn.readInt();
                            players[i].lives = dataIn.readInt();
                            if (difficulty == 3) {
                                players[i].delay = dataIn.readInt();
                            }
                            players[i].count = dataIn.readInt();
                            players[i].index = dataIn.readInt();
                            players[i].name = HighscoreStrings[i];
                            players[i].url = new StringBuffer().append("").append(players[i].lives).toString();
                            players[i].speed = iwsNumbers[i];
                        }
                        randomSeed = dataIn.readInt();
                        bonusCount2 = dataIn.readInt();
                        byteIn = null;
                        dataIn = null;
                    } catch (Exception e) {
                    }
                }
                actorFlag = true;
                hasTouch = true;
                return;
            case 16:
                pushMenu(7);
                return;
            case 17:
                activeSlot = -1;
                difficulty = 0;
                pushMenu(12);
                return;
            case 18:
                activeSlot = -1;
                difficulty = 1;
                pushMenu(12);
                return;
            case 19:
                activeSlot = -1;
                difficulty = 2;
                pushMenu(12);
                return;
            case 20:
                activeSlot = -1;
                menuPage = 1;
                difficulty = 3;
                pushMenu(13);
                return;
            case 21:
                pushMenu(11);
                return;
            case 22:
                choiceIndex = 0;
                cycleTrophyPage(0);
                pushMenu(9);
                setSelection(-1, true);
                return;
            case 24:
                activeSlot = -1;
                menuPage = 2;
                pushMenu(13);
                return;
            case 25:
                activeSlot = -1;
                menuPage = 3;
                pushMenu(13);
                return;
            case 26:
                activeSlot = -1;
                menuPage = 4;
                pushMenu(13);
                return;
        }
    }

    private static void cycleTrophyPage(int step) {
        if (step != 0) {
            playSound(2, 128, 1);
        }
        if (step > 0) {
            choiceIndex++;
        } else if (step < 0) {
            choiceIndex--;
        }
        if (choiceIndex >= 10) {
            choiceIndex = 0;
        }
        if (choiceIndex < 0) {
            choiceIndex = 9;
        }
        StringBuffer text = new StringBuffer();
        text.append('\u0019');
        if (levelLocked[choiceIndex]) {
            text.append(3000 + choiceIndex);
            text.append(":\n");
            text.append(strings[getTrophyTextIndex(choiceIndex)]);
        } else {
            text.append(3010);
            text.append(":\n");
            // Hint text for a trophy that is still locked
            int hintIndex;
            switch (choiceIndex) {
                case 0:
                    hintIndex = 36;
                    break;
                case 1:
                    hintIndex = 37;
                    break;
                case 2:
                    hintIndex = 38;
                    break;
                case 3:
                    hintIndex = 39;
                    break;
                case 4:
                    hintIndex = 40;
                    break;
                case 5:
                    hintIndex = 41;
                    break;
                case 6:
                    hintIndex = 42;
                    break;
                case 7:
                    hintIndex = 43;
                    break;
                case 8:
                    hintIndex = 44;
                    break;
                case 9:
                    hintIndex = 45;
                    break;
                default:
                    hintIndex = 0;
                    break;
            }
            text.append(strings[hintIndex]);
        }
        layoutBox(32769, text.toString(), 30, 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3, 180,
                320 - (2 * (getFontHeight(0) / 6) + getFontHeight(0)) - 12 - 30 - getFontHeight(0) - 6, 15, 0, 8, true);
    }

    private static void drawNameMenu() {
        int startY = getPanelTop();
        resetMenu2();
        setViewport(0, getPanelTop(), 240, 320 - getPanelTop() - 30);
        dragging = true;
        bossActive = true;
        setFocusFlags(true);
        addItem(1000, strings[85], 5, 20, 20, startY, 200, getFontHeight(0));
        setItemVisible(1000, true);
        startY += 50;
        for (int i = 0; i < menuPage; i++) {
            addItem(1001 + i, HighscoreStrings[i], 5, 20, 120, startY, 200, 48);
            setItemVisible(1001 + i, true);
            if (i == activeSlot) {
                selectItem(1001 + i);
            }
            int index = 2000 + (i << 1);
            clearItem(index);
            clearItem(index + 1);
            setItemPosition(index, 61, 6 + startY - 16, 36, 48);
            setItemPosition(index + 1, 4, 6 + startY - 16, 36, 48);
            startY += 48;
        }
        bufferSize = 91;
        if (activeSlot < 0) {
            selectItem(1000);
        } else {
            selectItem(1001 + activeSlot);
        }
        activeSlot = -1;
        cursorY2 = 0;
    }

    private static void cycleName(boolean forward, int activeSlot2) {
        if (forward) {
            iwsNumbers[activeSlot2] = iwsNumbers[activeSlot2] + 1;
        } else {
            iwsNumbers[activeSlot2] = iwsNumbers[activeSlot2] - 1;
        }
        if (iwsNumbers[activeSlot2] < 0) {
            iwsNumbers[activeSlot2] = 13;
        }
        if (iwsNumbers[activeSlot2] >= 14) {
            iwsNumbers[activeSlot2] = 0;
        }
        if ((saveData[4] & (1 << activeSlot2)) == 0) {
            HighscoreStrings[activeSlot2] = strings[59 + iwsNumbers[activeSlot2]];
            setItemText(1001 + activeSlot2, HighscoreStrings[activeSlot2]);
        }
        playSound(2, 128, 1);
    }

    private static void loadNames() {
        HighscoreStrings = new String[4];
        iwsNumbers = new int[4];
        byte[] buffer = loadRecord("names");
        if (buffer == null) {
            resetNames();
            return;
        }
        try {
            byteIn = new ByteArrayInputStream(buffer);
            dataIn = new DataInputStream(byteIn);
            for (int i = 0; i < 4; i++) {
                iwsNumbers[i] = dataIn.readInt();
                HighscoreStrings[i] = dataIn.readUTF();
            }
            byteIn = null;
            dataIn = null;
        } catch (Exception e) {
        }
    }

    private static void resetNames() {
        for (int i = 0; i < 4; i++) {
            iwsNumbers[i] = i;
            HighscoreStrings[i] = strings[59 + i];
        }
    }

    private static void saveNames() {
        byte oldClanInvites = saveData[4];
        byte newClanInvites = 0;
        try {
            bufStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufStream);
            for (int i = 0; i < 4; i++) {
                dataOut.writeInt(iwsNumbers[i]);
                dataOut.writeUTF(HighscoreStrings[i]);
                // Mark names that differ from their default
                newClanInvites = (byte) (newClanInvites | (HighscoreStrings[i].equals(strings[59 + iwsNumbers[i]]) ? 0 : 1 << i));
            }
            byte[] buffer = bufStream.toByteArray();
            bufStream = null;
            dataOut = null;
            saveRecord("names", buffer);
        } catch (Exception e) {
        }
        if (newClanInvites != oldClanInvites) {
            saveData[4] = newClanInvites;
            saveOptions();
        }
    }

    private static void drawScoreTable() {
        loadLevelData(difficulty);
        StringBuffer scoreTable = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            scoreTable.append(replacePlaceholders(strings[96], new String[]{new StringBuffer().append("").append(key[i + 10]).toString(), labels[i], new StringBuffer().append("").append(key[i]).toString()}));
        }
        layoutBox(32769, scoreTable.toString(), 30, 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3, 180, 320 - (2 * (getFontHeight(0) / 6) + getFontHeight(0)) - 30 - 12 - getFontHeight(0) - 12, 15, 0, 12, true);
        setSelection(-1, true);
    }

    private static void changeMode(boolean next) {
        playSound(2, 128, 1);
        if (next) {
            difficulty++;
        } else {
            difficulty--;
        }
        if (difficulty >= 4) {
            difficulty = 0;
        }
        if (difficulty < 0) {
            difficulty = 3;
        }
        drawScoreTable();
    }

    private static void resetRound() {
        hasScore = false;
        roundScore = score;
        changedFlag = false;
        bonusShown = score <= 0;
        bonusGiven = false;
        bonusAmount = computeBonus();
    }

    private static int computeBonus() {
        if (score < 0) {
            return 0;
        }
        if (score + 2000 > 25000) {
            return 3000;
        }
        return 1000 + ((score * 2000) / 23000);
    }

    private static boolean isScoreNegative() {
        return score < 0;
    }

    private static void resetScore() {
        helpShown = false;
        score = 25000;
    }

    private static void subtractScore() {
        score -= combo;
    }

    private static void resetLevelSelect() {
        updateQueue();
        int[] indices = new int[4];
        for (int i = 0; i < 4; i++) {
            indices[i] = i;
        }
        shuffle(indices);
        currentTitle = getCurrentLabel();
        chosenSlot = indices[0];
        for (int i2 = 0; i2 < 4; i2++) {
            choiceLabels[indices[i2]] = strings[117 + (parallaxCount * 5) + 1 + i2];
        }
        nextRandom();
        gravity = 0;
    }

    private static void drawMenuBackground() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawSprite(93, 120, 160, 3, 0);
        if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
            setClip(0, getPanelTop(), 240, 320 - getPanelTop() - 30);
            for (int i = 0; i < menuPage; i++) {
                int nameIndex = iwsNumbers[i];
                int item = findItem(i + 1001);
                int rowY = item != -1 ? getItemY(item) : -1;
                int x = 22;
                int iconBase = 35;
                if (i != activeSlot) {
                    iconBase = 49;
                }
                drawSprite(iconBase + nameIndex, 22, rowY - 18, 20, 0);
                x += 57;
                drawRowBox(79, rowY, 121, 30);
                lineEnd = 200;
                for (; x < 200; x += 21) {
                    drawSprite(108, x, rowY, 20, 0);
                }
                flushRow();
                drawSprite(107, 200, rowY, 20, 0);
                cursorY2 = cursorY2 >= rowY + 48 ? cursorY2 : rowY + 48;
            }
            setClip(0, 0, 240, 320);
            if (cancelPending) {
                setSoftKeys(4, 99);
                return;
            }
            setSoftKeys(4, 5);
            return;
        }
        if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            drawSprite(1, 240, 0, 24, 0);
            if (customBox) {
                drawFrame(boxX - 9, boxY - 9, boxW + 18, boxH + 18);
                return;
            }
            int width;
            if (menuLayout != 0 && menuLayout != 5) {
                width = 0;
            } else {
                // Widest entry of the current menu
                int savedIndex = itemIndex;
                int maxWidth = 0;
                for (int j = 0; j < itemCount; j++) {
                    itemIndex = j;
                    int font = 32772;
                    int entry = itemSlots[itemIndex] << 2;
                    short setting = menuTable[387 + (entry + 1)];
                    StringBuffer label = new StringBuffer();
                    label.append(strings[menuTable[387 + (entry + 3)]]);
                    int lineWidth;
                    if (menuTable[entry + 387] == 4) {
                        label.append(" : ");
                        label.append(saveData[setting] != 0 ? strings[9] : strings[10]);
                        lineWidth = getTextWidth(font, label.toString());
                    } else if (menuTable[entry + 387] == 5) {
                        label.append(" : ");
                        int textWidth = getTextWidth(font, label.toString()) + 40 + 2 + 3;
                        int arrowWidth;
                        if (((arrowWidth = getFontHeight(32772) >> 1) & 1) == 0) {
                            arrowWidth++;
                        }
                        lineWidth = textWidth + arrowWidth * 2;
                    } else {
                        lineWidth = getTextWidth(font, label.toString());
                    }
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }
                }
                itemIndex = savedIndex;
                width = maxWidth;
            }
            int height;
            if (menuLayout != 0 && menuLayout != 5) {
                height = 0;
            } else {
                int rowHeight = getFontHeight(32772);
                if (menuLayout == 5) {
                    rowHeight = getRowHeight();
                }
                int total;
                if ((total = itemCount * rowHeight) > 287 - getPanelTop()) {
                    total = 287 - getPanelTop();
                }
                height = total;
            }
            int top = getPanelTop();
            drawFrame(120 - width / 2 - 36, top - 9, width + 72, height + 18);
            return;
        }
        if (menuLayout == 1) {
            drawFrame(9, getPanelTop(), 222, 320 - getPanelTop() - 30);
        }
    }

    private static int getPanelTop() {
        if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            if (customBox) {
                return 46;
            }
            return 74;
        }
        return 2 * (getFontHeight(0) / 6) + getFontHeight(0);
    }

    private static int getKeyHintSprite(int action) {
        switch (action) {
            case 1:
            case 4:
            case 6:
                return 90;
            case 2:
                return 88;
            case 5:
            case 8:
                return 86;
            case 57:
                return 92;
            default:
                return -1;
        }
    }

    private static void clearItem(int id) {
        addItem(id, "", 5, 20, 0, 0, 0, 0);
        setItemVisible(id, false);
    }

    private static boolean isInactiveSlot(int slot) {
        if (slot != activeSlot) {
            return true;
        }
        return false;
    }

    private static void drawScrollArrows(boolean up, boolean down) {
        if (up) {
            int y;
            if (gameRunning && (gamePaused || !gameRunning)) {
                if (gameState == 8 && hasScore) {
                    y = (difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 12;
                } else if (gameState == 6 || gameState == 7 || gameState == 8) {
                    y = (difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 12 - 3;
                } else {
                    y = getPanelTop() - 12;
                }
            } else {
                int menu;
                if ((menu = menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                    y = getPanelTop() - 12 - 3;
                } else if (menu == 9 || menu == 8) {
                    y = 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3 - 12;
                } else if (menuLayout == 0 || menuLayout == 5) {
                    y = getPanelTop() - 21;
                } else {
                    y = getPanelTop() - 12;
                }
            }
            drawSprite(5, 120, y, 17, 0);
        }
        if (down) {
            int y;
            if (gameRunning && (gamePaused || !gameRunning)) {
                if ((gameState != 8 || !hasScore) && (gameState == 6 || gameState == 7 || gameState == 8)) {
                    y = (difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + (204 - getFontHeight(32773));
                } else {
                    y = 287;
                }
            } else if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                y = getPanelTop() + (320 - getPanelTop() - 30) - 3;
            } else if (menuLayout == 0 || menuLayout == 5) {
                y = 293;
            } else {
                y = 287;
            }
            drawSprite(2, 120, y + 3, 17, 0);
        }
    }

    private static void drawMenuExtras(int menu) {
        if (menu == 9) {
            drawFrame(9, getPanelTop(), 222, 320 - getPanelTop() - 30);
            drawTextPage(currentFont, anchorX, anchorY, scrollPos >> 10);
            drawTitle(strings[getTrophyTitleIndex(choiceIndex)], getPanelTop() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            setSoftKeys(-1, 5);
            return;
        }
        if (menu == 8) {
            drawFrame(9, getPanelTop(), 222, 320 - getPanelTop() - 30);
            drawTextPage(currentFont, anchorX, anchorY, scrollPos >> 10);
            String title;
            switch (difficulty) {
                case 0:
                    title = strings[20];
                    break;
                case 1:
                    title = strings[21];
                    break;
                case 2:
                    title = strings[22];
                    break;
                case 3:
                    title = strings[23];
                    break;
                default:
                    title = "";
                    break;
            }
            drawTitle(title, getPanelTop() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            setSoftKeys(-1, 5);
            return;
        }
        if (menu == 13) {
            drawScrollArrows(contentTop + scrollOffset < viewTop, contentBottom + scrollOffset > viewTop + viewHeight);
        }
    }

    private static void drawLevelBar(int x, int y, int height, int level) {
        int barY = y + height / 2 - 8;
        graphics.setColor(0);
        graphics.fillRect(x - 1, barY - 1, 41, 16);
        int segments = level / 8;
        for (int i = 0; i < segments; i++) {
            drawSprite(6, x + i * 5, barY, 20, 0);
        }
    }
}
