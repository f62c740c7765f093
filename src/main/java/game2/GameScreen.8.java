package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
        implements Runnable {
    private static int[] rgbBuffer;
    private static int imageWidth;
    private static int imageHeight;
    private static byte[] iendTag = "IEND".getBytes();
    private static byte[] idatTag = "IDAT".getBytes();
    private static byte[] dataBuffer = new byte[137800];
    private static int dataLength;
    private static int dataOffset;
    private static int readPosition = 0;
    private static int writePosition = 0;
    private static boolean imageLoaded = false;
    private static Font smallFont = Font.getFont(0, 0, 8);
    private static int focusedWidget = -1;
    private static int lastTime;
    private static int currentTime;
    private static int frameDelta;
    private static boolean running;
    private static int tick;
    private static boolean paintPending;
    private static int frameCount;
    private static int keyState;
    private static int[] softKeyIds = new int[4];
    private static byte[] settings;
    private static byte[] resourceData;
    private static short[] menuData;
    private static int[] colors;
    private static boolean repaintNeeded;
    private static byte langId;
    private static String[] texts = new String[2642];
    private static int[] history = new int[20];
    private static boolean[] loadedFlags = new boolean[111];
    private static Graphics graphics;
    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static boolean inGame;
    private static boolean gameVisible;
    private static boolean keyLocked;
    private static boolean pointerDown;
    private static boolean startRequested;
    private static boolean compactHeader;
    private static boolean screenActive;
    private static int[] screenStack = new int[6];
    private static int[] menuItems = new int[8];
    private static int screenDepth;
    private static int menuCursor;
    private static int menuItemCount;
    private static int menuType;
    private static boolean listMode;
    private static int areaX;
    private static int areaY;
    private static int areaWidth;
    private static int areaHeight;
    private static int touchX;
    private static int touchY;
    private static int touchStartX;
    private static int touchStartY;
    private static int dragX;
    private static int dragY;
    private static int listTop;
    private static int listBottom;
    private static int scrollOffset;
    private static int timerValue;
    private static int viewTop;
    private static int viewHeight;
    private static boolean itemsEditable;
    private static int[] scoreTable;
    private static String[] scoreNames;
    private static int textScroll;
    private static int textLineCount;
    private static int frameX;
    private static int frameY;
    private static int frameWidth;
    private static int frameHeight;
    private static int textBoxY;
    private static int textBoxWidth;
    private static int textBoxX;
    private static int textLine;
    private static int selectedAnswer;
    private static boolean answered;
    private static int answerTime;
    private static boolean answerShown;
    private static boolean timeUp;
    private static boolean roundFinished;
    private static int roundBonus;
    private static int[] slotAvatars;
    private static String[] slotNames;
    private static int gameMode;
    private static int playerCount;
    private static int selectedSlot;
    private static int questionsPlayed;
    private static int roundCount;
    private static boolean timerStopped;
    private static String questionText;
    private static String[] answers;
    private static int correctAnswer;
    private static int timeLeft;
    private static boolean[] trophies;
    private static boolean[] newTrophies;
    private static int trophyIndex;
    private static int listHeight;
    private static boolean editingName;
    private static int rightSoftKey;
    private static int rowLimit;
    private static Player[] players;
    private static boolean newGame;
    private static int gamePhase;
    private static boolean resumeGame;
    private static int questionIndex;
    private static int questionSeed;
    private static int loadedRoundScore;
    private static int roundScore;

    private static void resetRound() {
        answered = false;
        answerTime = timeLeft;
        answerShown = false;
        timeUp = timeLeft <= 0;
        roundFinished = false;
        roundBonus = timeBonus();
    }

    private static void showHighScores() {
        loadHighScores(gameMode);
        StringBuffer buffer = new StringBuffer();
        for (int row = 0; row < 10; row++) {
            String rankText = new StringBuffer().append("").append(scoreTable[row + 10]).toString();
            String name = scoreNames[row];
            String scoreText = new StringBuffer().append("").append(scoreTable[row]).toString();
            String[] values = {rankText, name, scoreText};
            buffer.append(formatText(texts[96], values));
        }
        setTextBox(32769, buffer.toString(), 30, 2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3, 180,
                320 - (2 * (fontHeight(0) / 6) + fontHeight(0)) - 30 - 12 - fontHeight(0) - 12, 15, 0, 12, true);
        scrollText(-1, true);
    }

    private static void cycleMode(boolean forward) {
        playSound(2, 128, 1);
        if (forward) {
            gameMode++;
        } else {
            gameMode--;
        }
        if (gameMode >= 4) {
            gameMode = 0;
        }
        if (gameMode < 0) {
            gameMode = 3;
        }
        showHighScores();
    }

    private static void drawLevelMenu() {
        int rowY = contentTop();
        clearWidgets();
        setListArea(0, contentTop(), 240, 320 - contentTop() - 30);
        itemsEditable = true;
        listMode = true;
        setScrollable(true);
        addWidget(1000, texts[85], 5, 20, 20, rowY, 200, fontHeight(0));
        setWidgetEnabled(1000, true);
        rowY += 50;
        for (int slot = 0; slot < playerCount; slot++) {
            int widgetId = slot + 1001;
            addWidget(widgetId, slotNames[slot], 5, 20, 120, rowY, 200, 48);
            setWidgetEnabled(widgetId, true);
            if (slot == selectedSlot) {
                focusWidget(slot + 1001);
            }
            // две стрелки выбора аватара на каждую строку
            int arrowId = 2000 + (slot << 1);
            clearWidget(arrowId);
            clearWidget(arrowId + 1);
            placeWidgetIcon(arrowId, 61, rowY + 6 - 16, 36, 48);
            placeWidgetIcon(arrowId + 1, 4, rowY + 6 - 16, 36, 48);
            rowY += 48;
        }
        rightSoftKey = 91;
        if (selectedSlot < 0) {
            focusWidget(1000);
        } else {
            focusWidget(1001 + selectedSlot);
        }
        selectedSlot = -1;
        listHeight = 0;
    }

    private static void adjustSlotLevel(boolean forward, int slot) {
        if (forward) {
            slotAvatars[slot]++;
        } else {
            slotAvatars[slot]--;
        }
        if (slotAvatars[slot] < 0) {
            slotAvatars[slot] = 13;
        }
        if (slotAvatars[slot] >= 14) {
            slotAvatars[slot] = 0;
        }
        // имя не менялось игроком — берём имя по умолчанию для аватара
        if ((settings[4] & 1 << slot) == 0) {
            slotNames[slot] = texts[59 + slotAvatars[slot]];
            setWidgetText(slot + 1001, slotNames[slot]);
        }
        playSound(2, 128, 1);
    }

    private static void loadSlotNames() {
        slotNames = new String[4];
        slotAvatars = new int[4];
        byte[] data;
        if ((data = readRecord("names")) == null) {
            resetSlotNames();
            return;
        }
        try {
            byteIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(byteIn);
            for (int slot = 0; slot < 4; slot++) {
                slotAvatars[slot] = dataIn.readInt();
                slotNames[slot] = dataIn.readUTF();
            }
            byteIn = null;
            dataIn = null;
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void resetSlotNames() {
        for (int slot = 0; slot < 4; slot++) {
            slotAvatars[slot] = slot;
            slotNames[slot] = texts[slot + 59];
        }
    }

    private static void saveSlotNames() {
        byte oldMask = settings[4];
        int customMask = 0;
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            for (int slot = 0; slot < 4; slot++) {
                dataOut.writeInt(slotAvatars[slot]);
                dataOut.writeUTF(slotNames[slot]);
                customMask |= slotNames[slot].equals(texts[59 + slotAvatars[slot]]) ? 0 : 1 << slot;
            }
            byte[] data = byteOut.toByteArray();
            byteOut = null;
            dataOut = null;
            writeRecord("names", data);
        } catch (Exception e) {}
        if (customMask != oldMask) {
            settings[4] = (byte) customMask;
            saveSettings();
        }
    }

    private static int toMenuTextId(int trophy) {
        switch (trophy) {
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

    private static int toTrophyTextId(int trophy) {
        switch (trophy) {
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
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            // упакованный заголовок: режим, число игроков, слот, раунды, вопросы
            int header = gameMode | playerCount << 2 | selectedSlot << 5;
            if (gameMode != 3) {
                header |= roundCount << 8;
            }
            header |= questionsPlayed << 13;
            dataOut.writeInt(header);
            for (int slot = 0; slot < playerCount; slot++) {
                dataOut.writeInt(players[slot].position);
                dataOut.writeInt(players[slot].score);
                if (gameMode == 3) {
                    dataOut.writeInt(players[slot].bonus);
                }
                dataOut.writeInt(players[slot].status);
                dataOut.writeInt(players[slot].turns);
            }
            dataOut.writeInt(roundScore);
            dataOut.writeInt(questionSeed);
            byte[] data = byteOut.toByteArray();
            byteOut = null;
            dataOut = null;
            writeRecord("savegame", data);
            settings[5] = 1;
            settings[6] = 1;
            saveSettings();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void loadTrophies() {
        byte[] data;
        if ((data = readRecord("trophies")) != null) {
            try {
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                for (int trophy = 0; trophy < 10; trophy++) {
                    trophies[trophy] = dataIn.readBoolean();
                }
                byteIn = null;
                dataIn = null;
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private static int timeBonus() {
        if (timeLeft < 0) {
            return 0;
        }
        if (timeLeft + 2000 > 25000) {
            return 3000;
        }
        return timeLeft * 2000 / 23000 + 1000;
    }

    private static boolean isTimeUp() {
        if (timeLeft < 0) {
            return true;
        }
        return false;
    }

    private static void prepareQuestion() {
        pickQuestion();
        int[] order = new int[4];
        for (int i = 0; i < 4; i++) {
            order[i] = i;
        }
        shuffle(order);
        questionText = loadQuestionText();
        correctAnswer = order[0];
        for (int i = 0; i < 4; i++) {
            answers[order[i]] = texts[117 + questionIndex * 5 + 1 + i];
        }
        layoutAnswers();
        selectedAnswer = 0;
    }

    private static void startTimer() {
        timerStopped = false;
        timeLeft = 25000;
    }

    private static void tickTimer() {
        timeLeft -= frameDelta;
    }

    private static void unlockTrophy(int trophy) {
        if (gameMode != 3 && trophy != 4) {
            return;
        }
        if (trophy >= 0 && trophy < 10) {
            if (!trophies[trophy]) {
                trophies[trophy] = true;
                newTrophies[trophy] = true;
                try {
                    byteOut = new ByteArrayOutputStream();
                    dataOut = new DataOutputStream(byteOut);
                    for (int i = 0; i < 10; i++) {
                        dataOut.writeBoolean(trophies[i]);
                    }
                    byte[] data = byteOut.toByteArray();
                    byteOut = null;
                    dataOut = null;
                    writeRecord("trophies", data);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            return;
        }
    }

    private static int takePendingTrophy() {
        for (int trophy = 0; trophy < 10; trophy++) {
            if (newTrophies[trophy]) {
                newTrophies[trophy] = false;
                return trophy;
            }
        }
        return -1;
    }

    private static void handleCommand(int command) {
        switch (command) {
            case 1:
                if (settings[5] == 0) {
                    showScreen(7);
                    return;
                }
                showScreen(6);
                return;
            case 6:
                gameMode = 0;
                showHighScores();
                showScreen(8);
                scrollText(-1, true);
                return;
            case 11:
                settings[6] = 0;
                saveSettings();
                startRequested = true;
                newGame = true;
                enterState(4);
                playSound(10, 128, 1);
                break;
            case 15:
                {
                    byte[] data;
                    if ((data = readRecord("savegame")) != null) {
                        try {
                            byteIn = new ByteArrayInputStream(data);
                            dataIn = new DataInputStream(byteIn);
                            int header = dataIn.readInt();
                            gameMode = header & 3;
                            playerCount = header >> 2 & 7;
                            selectedSlot = header >> 5 & 7;
                            roundCount = header >> 8 & 0x1f;
                            questionsPlayed = header >> 13 & 0xffff;
                            if (gameMode == 3) {
                                roundCount = -1;
                            }
                            for (int slot = 0; slot < playerCount; slot++) {
                                players[slot].position = dataIn.readInt();
                                players[slot].score = dataIn.readInt();
                                if (gameMode == 3) {
                                    players[slot].bonus = dataIn.readInt();
                                }
                                players[slot].status = dataIn.readInt();
                                players[slot].turns = dataIn.readInt();
                                players[slot].name = slotNames[slot];
                                players[slot].scoreText = new StringBuffer().append("").append(players[slot].score).toString();
                                players[slot].avatar = slotAvatars[slot];
                            }
                            loadedRoundScore = dataIn.readInt();
                            questionSeed = dataIn.readInt();
                            byteIn = null;
                            dataIn = null;
                        } catch (Exception e) {}
                    }
                    resumeGame = true;
                    startRequested = true;
                    return;
                }
            case 16:
                showScreen(7);
                return;
            case 17:
                selectedSlot = -1;
                gameMode = 0;
                showScreen(12);
                return;
            case 18:
                selectedSlot = -1;
                gameMode = 1;
                showScreen(12);
                return;
            case 19:
                selectedSlot = -1;
                gameMode = 2;
                showScreen(12);
                return;
            case 20:
                selectedSlot = -1;
                playerCount = 1;
                gameMode = 3;
                showScreen(13);
                return;
            case 21:
                showScreen(11);
                return;
            case 22:
                trophyIndex = 0;
                cycleTrophy(0);
                showScreen(9);
                scrollText(-1, true);
                return;
            case 24:
                selectedSlot = -1;
                playerCount = 2;
                showScreen(13);
                return;
            case 25:
                selectedSlot = -1;
                playerCount = 3;
                showScreen(13);
                return;
            case 26:
                selectedSlot = -1;
                playerCount = 4;
                showScreen(13);
                return;
            default:
                break;
        }
    }

    private static void cycleTrophy(int step) {
        if (step != 0) {
            playSound(2, 128, 1);
        }
        if (step > 0) {
            trophyIndex++;
        } else if (step < 0) {
            trophyIndex--;
        }
        if (trophyIndex >= 10) {
            trophyIndex = 0;
        }
        if (trophyIndex < 0) {
            trophyIndex = 9;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append('\u0019');
        if (trophies[trophyIndex]) {
            buffer.append(3000 + trophyIndex);
            buffer.append(":\n");
            buffer.append(texts[toTrophyTextId(trophyIndex)]);
        } else {
            buffer.append(3010);
            buffer.append(":\n");
            // подсказка для ещё не полученного трофея
            int hintId;
            switch (trophyIndex) {
                case 0:
                    hintId = 36;
                    break;
                case 1:
                    hintId = 37;
                    break;
                case 2:
                    hintId = 38;
                    break;
                case 3:
                    hintId = 39;
                    break;
                case 4:
                    hintId = 40;
                    break;
                case 5:
                    hintId = 41;
                    break;
                case 6:
                    hintId = 42;
                    break;
                case 7:
                    hintId = 43;
                    break;
                case 8:
                    hintId = 44;
                    break;
                case 9:
                    hintId = 45;
                    break;
                default:
                    hintId = 0;
                    break;
            }
            buffer.append(texts[hintId]);
        }
        setTextBox(32769, buffer.toString(), 30, 2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3, 180,
                320 - (2 * (fontHeight(0) / 6) + fontHeight(0)) - 12 - 30 - fontHeight(0) - 6, 15, 0, 8, true);
    }

    private static void paintMenuBackground() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawSprite(93, 120, 160, 3, 0);
        if ((screenActive && screenDepth >= 0 ? screenStack[screenDepth] : 0) == 13) {
            setClip(0, contentTop(), 240, 320 - contentTop() - 30);
            for (int slot = 0; slot < playerCount; slot++) {
                int avatar = slotAvatars[slot];
                int index = widgetIndex(slot + 1001);
                int rowY = index != -1 ? widgetY(index) : -1;
                int x = 22;
                int avatarBase = 35;
                if (slot != selectedSlot) {
                    avatarBase = 49;
                }
                drawSprite(avatarBase + avatar, 22, rowY - 18, 20, 0);
                x += 57;
                drawPanel(79, rowY, 121, 30);
                rowLimit = 200;
                for (; x < 200; x += 21) {
                    drawSprite(108, x, rowY, 20, 0);
                }
                endRow();
                drawSprite(107, 200, rowY, 20, 0);
                listHeight = listHeight >= rowY + 48 ? listHeight : rowY + 48;
            }
            setClip(0, 0, 240, 320);
            if (editingName) {
                drawSoftKeys(4, 99);
                return;
            }
            drawSoftKeys(4, 5);
            return;
        }
        if ((screenActive && screenDepth >= 0 ? screenStack[screenDepth] : 0) == 0) {
            drawSprite(1, 240, 0, 24, 0);
            if (compactHeader) {
                drawFrame(frameX - 9, frameY - 9, frameWidth + 18, frameHeight + 18);
                return;
            }
            int maxWidth;
            if (menuType != 0 && menuType != 5) {
                maxWidth = 0;
            } else {
                int savedCursor = menuCursor;
                int widest = 0;
                for (int item = 0; item < menuItemCount; item++) {
                    menuCursor = item;
                    int font = 32772;
                    int entry = menuItems[menuCursor] << 2;
                    short settingIndex = menuData[353 + (entry + 1)];
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(texts[menuData[353 + (entry + 3)]]);
                    int width;
                    if (menuData[entry + 353] == 4) {
                        buffer.append(" : ");
                        buffer.append(settings[settingIndex] != 0 ? texts[9] : texts[10]);
                        width = textWidth(font, buffer.toString());
                    } else if (menuData[entry + 353] == 5) {
                        buffer.append(" : ");
                        int labelWidth = textWidth(font, buffer.toString()) + 40 + 2 + 3;
                        int box;
                        if (((box = fontHeight(32772) >> 1) & 1) == 0) {
                            box++;
                        }
                        width = labelWidth + box * 2;
                    } else {
                        width = textWidth(font, buffer.toString());
                    }
                    if (width > widest) {
                        widest = width;
                    }
                }
                menuCursor = savedCursor;
                maxWidth = widest;
            }
            int height;
            if (menuType != 0 && menuType != 5) {
                height = 0;
            } else {
                int rowHeight = fontHeight(32772);
                if (menuType == 5) {
                    rowHeight = lineHeight();
                }
                int total;
                if ((total = menuItemCount * rowHeight) > 287 - contentTop()) {
                    total = 287 - contentTop();
                }
                height = total;
            }
            int top = contentTop();
            drawFrame(120 - maxWidth / 2 - 36, top - 9, maxWidth + 72, height + 18);
            return;
        }
        if (menuType == 1) {
            drawFrame(9, contentTop(), 222, 320 - contentTop() - 30);
        }
    }

    private static int contentTop() {
        if ((screenActive && screenDepth >= 0 ? screenStack[screenDepth] : 0) == 0) {
            if (compactHeader) {
                return 46;
            }
            return 74;
        }
        return 2 * (fontHeight(0) / 6) + fontHeight(0);
    }

    private static int keyArrowSprite(int key) {
        switch (key) {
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

    private static void clearWidget(int widgetId) {
        addWidget(widgetId, "", 5, 20, 0, 0, 0, 0);
        setWidgetEnabled(widgetId, false);
    }

    private static boolean isOtherSlot(int slot) {
        if (slot != selectedSlot) {
            return true;
        }
        return false;
    }

    private static void drawScrollArrows(boolean up, boolean down) {
        if (up) {
            int arrowY;
            if (inGame && (gameVisible || !inGame)) {
                if (gamePhase == 8 && answered) {
                    arrowY = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 12;
                } else if (gamePhase == 6 || gamePhase == 7 || gamePhase == 8) {
                    arrowY = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 12 - 3;
                } else {
                    arrowY = contentTop() - 12;
                }
            } else {
                int screen;
                if ((screen = screenActive && screenDepth >= 0 ? screenStack[screenDepth] : 0) == 13) {
                    arrowY = contentTop() - 12 - 3;
                } else if (screen == 9 || screen == 8) {
                    arrowY = 2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3 - 12;
                } else if (menuType == 0 || menuType == 5) {
                    arrowY = contentTop() - 21;
                } else {
                    arrowY = contentTop() - 12;
                }
            }
            drawSprite(5, 120, arrowY, 17, 0);
        }
        if (down) {
            int arrowY;
            if (inGame && (gameVisible || !inGame)) {
                if ((gamePhase != 8 || !answered) && (gamePhase == 6 || gamePhase == 7 || gamePhase == 8)) {
                    arrowY = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773));
                } else {
                    arrowY = 287;
                }
            } else if ((screenActive && screenDepth >= 0 ? screenStack[screenDepth] : 0) == 13) {
                arrowY = contentTop() + (320 - contentTop() - 30) - 3;
            } else if (menuType == 0 || menuType == 5) {
                arrowY = 293;
            } else {
                arrowY = 287;
            }
            drawSprite(2, 120, arrowY + 3, 17, 0);
        }
    }

    private static void paintScreenOverlay(int screen) {
        if (screen == 9) {
            drawFrame(9, contentTop(), 222, 320 - contentTop() - 30);
            drawTextBox(textBoxX, textBoxY, textBoxWidth, textScroll >> 10);
            drawTitle(texts[toMenuTextId(trophyIndex)], contentTop() + 5, true);
            drawScrollArrows(textLine > 0 || textScroll > 0, textLine < textLineCount - 1);
            drawSoftKeys(-1, 5);
            return;
        }
        if (screen == 8) {
            drawFrame(9, contentTop(), 222, 320 - contentTop() - 30);
            drawTextBox(textBoxX, textBoxY, textBoxWidth, textScroll >> 10);
            String title;
            switch (gameMode) {
                case 0:
                    title = texts[20];
                    break;
                case 1:
                    title = texts[21];
                    break;
                case 2:
                    title = texts[22];
                    break;
                case 3:
                    title = texts[23];
                    break;
                default:
                    title = "";
                    break;
            }
            drawTitle(title, contentTop() + 5, true);
            drawScrollArrows(textLine > 0 || textScroll > 0, textLine < textLineCount - 1);
            drawSoftKeys(-1, 5);
            return;
        }
        if (screen == 13) {
            drawScrollArrows(listTop + scrollOffset < viewTop, listBottom + scrollOffset > viewTop + viewHeight);
        }
    }
}
