package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] pixelBuffer;

    private static int bankIndex;

    private static int bufferOffset;

    private static boolean hasAlpha;

    private static byte[] IENDChunkType = "IEND".getBytes();

    private static byte[] IDATChunkType = "IDAT".getBytes();

    private static byte[] imageData = new byte[97943];

    private static int lineHeight;

    private static int cursorIndex = 0;

    private static Player bgmPlayer;

    private static boolean soundEnabled = false;

    private static Font smallFont = Font.getFont(0, 0, 8);

    private static int cachedFontStamp = -1;

    private static int animTime;

    private static int accumulatedDelta;

    private static int frameDelta;

    private static boolean blinkState;

    private static int cursorX2;

    private static int cursorY2;

    private static int[] frameTimes = new int[4];

    private static byte[] dataJ;

    private static int[] colorTable;

    private static byte flags;

    private static String[] strings = new String[2550];

    private static boolean[] achievements = new boolean[111];

    private static boolean[] flagsB7 = new boolean[20];

    private static ByteArrayOutputStream bufferStream;

    private static DataOutputStream dataOut;

    private static ByteArrayInputStream byteIn;

    private static DataInputStream dataInB;

    private static boolean flagO2;

    private static boolean flagP2;

    private static boolean exitPending;

    private static int gridLeft;

    private static int gridTop;

    private static int gridWidth;

    private static int dialogCursor;

    private static boolean menuOpen;

    private static int lastPageIndex;

    private static int leftOverlap;

    private static int topOverlap;

    private static int bottomOverlap;

    private static int bestLevel;

    private static int bonusC;

    private static int cursorSpeed;

    private static int lastTarget;

    private static int clipLeft;

    private static int clipRight;

    private static int baseY;

    private static int animFrame;

    private static boolean dragActive;

    private static int cachedLevel;

    private static int[] indexJ4;

    private static String[] labels;

    private static int scrollPos;

    private static int pageCount;

    private static int baseX;

    private static int baseY2;

    private static int hudC;

    private static int pageIndex;

    private static int buyIndex;

    private static int[] indexK4;

    private static String statusText2;

    private static int animIndex;

    private static boolean flagU2b;

    private static boolean flagV2b;

    private static boolean flagW2b;

    private static int bonusPoints;

    private static boolean animating2;

    private static boolean flagY2b;

    private static boolean flagZ2b;

    private static int bonus;

    private static int[] indexL4;

    private static String[] labels2;

    private static int difficulty;

    private static int listCount;

    private static int selectedSlot;

    private static int pageSelected;

    private static int delayFrames;

    private static boolean flagAb2;

    private static String introText;

    private static String[] itemNames;

    private static int chosenOption;

    private static int budget;

    private static boolean[] flagsC10;

    private static boolean[] achievementUnlocked;

    private static int lastIndex;

    private static int maxHeight;

    private static boolean flagAc2;

    private static int pendingFlags;

    private static SessionData[] saveSlots;

    private static boolean finished;

    private static int lastActionTick;

    private static boolean flagAg2;

    private static int cardValue;

    private static int bonusA;

    private static int bonusB;

    private static int bonusD;

    private static void insertScore() {
        flagU2b = difficulty == 3;
        if (difficulty == 3) {
            playSound(8, 128, 1);
        } else if (pageSelected >= delayFrames) {
            playSound(8, 128, 1);
        }
        flagV2b = false;
        lastActionTick = animTime;
        animIndex = listCount - 1;
        int saveScore[] = new int[listCount];
        indexK4 = new int[listCount];
        for (int i = 0; i < listCount; i++) {
            indexK4[i] = i;
            saveScore[i] = saveSlots[i].lives;
        }

        for (int bubbleCount = 0; bubbleCount < listCount; bubbleCount++) {
            for (int e = 0; e < listCount - 1; e++) {
                if (saveScore[e] >= saveScore[e + 1]) continue;
                int temp = saveScore[e];
                saveScore[e] = saveScore[e + 1];
                saveScore[e + 1] = temp;
                temp = indexK4[e];
                indexK4[e] = indexK4[e + 1];
                indexK4[e + 1] = temp;
            }
        }

        if (pageSelected >= delayFrames) {
            deleteRecord("savegame");
            dataJ[5] = 0;
            dataJ[6] = 0;
            loadOptions();
            for (int i = 0; i < listCount; i++) {
                int mode = difficulty;
                String userName = saveSlots[i].name;
                int score = saveSlots[i].lives;
                String pictureUrl = null;
                int clock = 0;
                int level = 0;
                int nbtoken = score;
                String namecredit = userName;
                int leveltoken = mode;
                int position = -1;
                if (cachedLevel != leveltoken || indexJ4 == null) {
                    loadPageData(leveltoken);
                }
                for (int u = 0; u < 10; u++) {
                    if (nbtoken <= indexJ4[u]) continue;
                    for (int j = 8; j >= u; j--) {
                        for (int k = 0; k < 5; k++) {
                            indexJ4[j + 1 + k * 10] = indexJ4[j + k * 10];
                        }

                        for (int k = 0; k < 2; k++) {
                            labels[j + 1 + k * 10] = labels[j + k * 10];
                        }
                    }

                    indexJ4[u] = nbtoken;
                    indexJ4[u + 10] = u;
                    indexJ4[u + 20] = level;
                    indexJ4[u + 30] = (int) (System.currentTimeMillis() / 1000L);
                    indexJ4[u + 40] = clock;
                    labels[u] = namecredit;
                    labels[u + 10] = pictureUrl != null ? pictureUrl : (pictureUrl = "");
                    position = u;
                    break;
                }

                if (position >= 0) {
                    int temp = 1;
                    int prev = -1;
                    for (int w = 0; w < 10; w++) {
                        if (indexJ4[w] == prev && indexJ4[w + 40] != 0) {
                            indexJ4[w + 10] = temp;
                        } else {
                            indexJ4[w + 10] = w + 1;
                            temp = w + 1;
                            prev = indexJ4[w];
                        }
                    }

                    saveScores();
                    int last = position;
                }
            }
        }

        if (!flagV2b) {
            showScores();
        }
        statusText2 = replacePlaceholder(strings[116], "" + pageSelected, 1);
    }

    private static void showScores() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < listCount; i++) {
            buffer.append((char)25);
            buffer.append(i + 9000);
            buffer.append(":\n");
        }

        drawWrappedText(0x8001, buffer.toString(), 30, 48, 180, 242, 0xf, 0, 8, true);
        setTargetLevel(-1, true);
    }

    private static void updateScoreText() {
        if (flagAc2 && !flagV2b) {
            showScores();
            flagAc2 = false;
        }
        for (int i = 0; i < listCount; i++) {
            int order = indexK4[i];
            saveSlots[i].url = "" + saveSlots[order].level;
            if (i > animIndex) {
                saveSlots[i].url = "" + saveSlots[order].lives;
                continue;
            }
            if (i == animIndex) {
                int offset = animTime - lastActionTick;
                if (offset > 750) {
                    offset = 750;
                    animIndex--;
                    lastActionTick = animTime;
                }
                saveSlots[i].url = ""
                        + (saveSlots[order].level + (saveSlots[order].lives - saveSlots[order].level) * offset / 750);
            }
        }

    }

    private static void drawMainMenu() {
        if (flagV2b) {
            int top = 70;
            if (difficulty == 3) {
                top = (fontHeight(0) << 1) + 3 + 23;
            }
            drawFrame(22, top, 196, 204 - fontHeight(0x8005));
            drawPage(hudC, baseX, baseY2, scrollPos >> 10);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(4, -1);
        } else if (flagU2b) {
            drawBanner(strings[121], 120, 160);
        } else {
            drawPage(hudC, baseX, baseY2, scrollPos >> 10);
            if (pageSelected >= delayFrames) {
                drawText(0x8003, strings[113], 120, 6, 17);
            } else {
                drawText(0x8003, statusText2, 120, 6, 17);
            }
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
        }
        drawSoftKeys(4, 57);
    }

    private static void resetRound() {
        flagW2b = false;
        bonusPoints = budget;
        animating2 = false;
        flagY2b = budget <= 0;
        flagZ2b = false;
        bonus = computeBonus();
    }

    private static void drawScoreTable() {
        loadPageData(difficulty);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            String order = "" + indexJ4[i + 10];
            String namecredit = labels[i];
            String mode = "" + indexJ4[i];
            String format[] = { order, namecredit, mode };
            buffer.append(replacePlaceholders(strings[104], format));
        }

        int top = 2 * (fontHeight(0) / 6) + fontHeight(0);
        drawWrappedText(0x8001, buffer.toString(), 30, top + fontHeight(0) + 12 + 3, 180,
                320 - top - 30 - 12 - fontHeight(0) - 12, 0xf, 0, 12, true);
        setTargetLevel(-1, true);
    }

    private static void cycleMode(boolean increase) {
        playSound(2, 0x80, 1);
        if (increase) {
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

    private static void drawNameSlots() {
        int top = getMenuTop();
        resetMenu2();
        setViewport(0, getMenuTop(), 240, 320 - getMenuTop() - 30);
        dragActive = true;
        menuOpen = true;
        setFocusMode(true);
        setItem(1000, strings[93], 5, 20, 20, top, 200, fontHeight(0));
        enableItem(1000, true);
        top += 50;
        for (int i = 0; i < listCount; i++) {
            String title = labels2[i];
            setItem(1001 + i, title, 5, 20, 120, top, 200, 48);
            enableItem(1001 + i, true);
            if (i == selectedSlot) {
                selectItemById(1001 + i);
            }
            // each slot has two icons: one on the right and one on the left of its name
            int iconId = 2000 + (i << 1);
            showIconMessage(iconId);
            showIconMessage(iconId + 1);
            setItemBounds(iconId, 61, top + 6 - 16, 36, 48);
            setItemBounds(iconId + 1, 4, top + 6 - 16, 36, 48);
            top += 48;
        }

        pendingFlags = 91;
        if (selectedSlot < 0) {
            selectItemById(1000);
        } else {
            selectItemById(1001 + selectedSlot);
        }
        selectedSlot = -1;
        maxHeight = 0;
    }

    private static void cycleSlotName(boolean increase, int slot) {
        if (increase) {
            indexL4[slot]++;
        } else {
            indexL4[slot]--;
        }
        if (indexL4[slot] < 0) {
            indexL4[slot] = 21;
        }
        if (indexL4[slot] >= 22) {
            indexL4[slot] = 0;
        }
        // bit set in dataJ[4] means the slot has a custom name
        if ((dataJ[4] & 1 << slot) == 0) {
            labels2[slot] = strings[59 + indexL4[slot]];
            setItemText(1001 + slot, labels2[slot]);
        }
        playSound(2, 0x80, 1);
    }

    private static void loadSlotNames() {
        labels2 = new String[4];
        indexL4 = new int[4];
        byte data[];
        if ((data = loadRecord("names")) == null) {
            resetSlotNames();
            return;
        }
        try {
            byteIn = new ByteArrayInputStream(data);
            dataInB = new DataInputStream(byteIn);
            for (int i = 0; i < 4; i++) {
                indexL4[i] = dataInB.readInt();
                labels2[i] = dataInB.readUTF();
            }
            byteIn = null;
            dataInB = null;
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void resetSlotNames() {
        for (int i = 0; i < 4; i++) {
            indexL4[i] = i;
            labels2[i] = strings[i + 59];
        }
    }

    private static void saveSlotNames() {
        byte oldValue = dataJ[4];
        int flag = 0;
        try {
            bufferStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufferStream);
            for (int i = 0; i < 4; i++) {
                dataOut.writeInt(indexL4[i]);
                dataOut.writeUTF(labels2[i]);
                flag |= labels2[i].equals(strings[59 + indexL4[i]]) ? 0 : (1 << i);
            }

            byte getData[] = bufferStream.toByteArray();
            bufferStream = null;
            dataOut = null;
            saveRecord("names", getData);
        } catch (Exception e) {
        }
        if (flag != oldValue) {
            dataJ[4] = (byte) flag;
            loadOptions();
        }
    }

    private static int digitGlyph(int digit) {
        switch (digit) {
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
        }
        return 0;
    }

    private static int smallDigitGlyph(int digit) {
        switch (digit) {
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
        }
        return 0;
    }

    private static void saveGame() {
        try {
            bufferStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufferStream);
            // header word: bits 0-1 mode, 2-4 slot count, 5-7 selected slot, 8-12 and 13+ progress
            int data = 0;
            data |= difficulty;
            data |= listCount << 2;
            data |= selectedSlot << 5;
            if (difficulty != 3) {
                data |= delayFrames << 8;
            }
            data |= pageSelected << 13;
            dataOut.writeInt(data);
            for (int i = 0; i < listCount; i++) {
                dataOut.writeInt(saveSlots[i].level);
                dataOut.writeInt(saveSlots[i].lives);
                if (difficulty == 3) {
                    dataOut.writeInt(saveSlots[i].delay);
                }
                dataOut.writeInt(saveSlots[i].count);
                dataOut.writeInt(saveSlots[i].index);
            }

            dataOut.writeInt(bonusD);
            dataOut.writeInt(bonusA);

            byte getData[] = bufferStream.toByteArray();
            bufferStream = null;
            dataOut = null;
            saveRecord("savegame", getData);
            dataJ[5] = 1;
            dataJ[6] = 1;
            loadOptions();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void loadTrophies() {
        byte data[];
        if ((data = loadRecord("trophies")) != null)
            try {
                byteIn = new ByteArrayInputStream(data);
                dataInB = new DataInputStream(byteIn);
                for (int i = 0; i < 10; i++)
                    flagsC10[i] = dataInB.readBoolean();

                byteIn = null;
                dataInB = null;
                return;
            } catch (Exception e) {
                return;
            }
    }

    private static int computeBonus() {
        if (budget < 0)
            return 0;
        else if (budget + 2000 > 25000)
            return 3000;
        return (budget * 2000) / 23000 + 1000;
    }

    private static boolean isScoreNegative() {
        if (budget < 0)
            return true;
        return false;
    }

    private static void startNewGame() {
        processQueue();
        int order[] = new int[4];
        for (int i = 0; i < 4; i++)
            order[i] = i;

        shuffle(order);
        introText = getCurrentText();
        chosenOption = order[0];
        for (int i = 0; i < 4; i++)
            itemNames[order[i]] = strings[125 + (cardValue * 5) + 1 + i];

        nextRandom();
        buyIndex = 0;
    }

    private static void resetScore() {
        flagAb2 = false;
        budget = 25000;
    }

    private static void applyPenalty() {
        budget -= frameDelta;
    }

    private static void unlockTrophy(int trophy) {
        if (difficulty != 3 && trophy != 4) {
            return;
        }
        if (trophy < 0 || trophy >= 10) {
            return;
        }
        if (!flagsC10[trophy]) {
            flagsC10[trophy] = true;
            achievementUnlocked[trophy] = true;
            try {
                bufferStream = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(bufferStream);
                for (int i = 0; i < 10; i++) {
                    dataOut.writeBoolean(flagsC10[i]);
                }

                byte data[] = bufferStream.toByteArray();
                bufferStream = null;
                dataOut = null;
                saveRecord("trophies", data);
            } catch (Exception e) {
            }
        }
    }

    private static int pollNewTrophy() {
        for (int i = 0; i < 10; i++) {
            if (achievementUnlocked[i]) {
                achievementUnlocked[i] = false;
                return i;
            }
        }

        return -1;
    }

    private static void handleAction(int action) {
        switch (action) {
        case 1:
            if (dataJ[5] == 0) {
                pushPage(7);
            } else {
                pushPage(6);
            }
            break;

        case 6:
            difficulty = 0;
            drawScoreTable();
            pushPage(8);
            setTargetLevel(-1, true);
            break;

        case 11:
            dataJ[6] = 0;
            loadOptions();
            exitPending = true;
            finished = true;
            setScreen(4);
            playSound(10, 0x80, 1);
            break;

        case 22:
            lastIndex = 0;
            changeTrophy(0);
            pushPage(9);
            setTargetLevel(-1, true);
            break;

        case 15:
            byte data3[];
            if ((data3 = loadRecord("savegame")) != null) {
                try {
                    byteIn = new ByteArrayInputStream(data3);
                    int data = (dataInB = new DataInputStream(byteIn)).readInt();
                    difficulty = data & 3;
                    listCount = data >> 2 & 7;
                    selectedSlot = data >> 5 & 7;
                    delayFrames = data >> 8 & 31;
                    pageSelected = data >> 13 & 65535;
                    if (difficulty == 3) {
                        delayFrames = -1;
                    }

                    for (int i = 0; i < listCount; i++) {
                        saveSlots[i].level = dataInB.readInt();
                        saveSlots[i].lives = dataInB.readInt();
                        if (difficulty == 3) {
                            saveSlots[i].delay = dataInB.readInt();
                        }
                        saveSlots[i].count = dataInB.readInt();
                        saveSlots[i].index = dataInB.readInt();
                        saveSlots[i].name = labels2[i];
                        saveSlots[i].url = "" + saveSlots[i].lives;
                        saveSlots[i].speed = indexL4[i];
                    }

                    bonusB = dataInB.readInt();
                    bonusA = dataInB.readInt();
                    byteIn = null;
                    dataInB = null;
                } catch (Exception e) {
                }
            }
            flagAg2 = true;
            exitPending = true;
            break;

        case 16:
            pushPage(7);
            break;

        case 17:
            selectedSlot = -1;
            difficulty = 0;
            pushPage(12);
            break;

        case 18:
            selectedSlot = -1;
            difficulty = 1;
            pushPage(12);
            break;

        case 19:
            selectedSlot = -1;
            difficulty = 2;
            pushPage(12);
            break;

        case 20:
            selectedSlot = -1;
            listCount = 1;
            difficulty = 3;
            pushPage(13);
            break;

        case 21:
            pushPage(11);
            break;

        case 24:
            selectedSlot = -1;
            listCount = 2;
            pushPage(13);
            break;

        case 25:
            selectedSlot = -1;
            listCount = 3;
            pushPage(13);
            break;

        case 26:
            selectedSlot = -1;
            listCount = 4;
            pushPage(13);
            break;
        }
    }

    private static void changeTrophy(int val) {
        if (val != 0) {
            playSound(2, 0x80, 1);
        }
        if (val > 0) {
            lastIndex++;
        } else if (val < 0) {
            lastIndex--;
        }
        if (lastIndex >= 10) {
            lastIndex = 0;
        }
        if (lastIndex < 0) {
            lastIndex = 9;
        }
        StringBuffer buffer;
        (buffer = new StringBuffer()).append((char) 25);
        if (flagsC10[lastIndex]) {
            buffer.append(0xbb8 + lastIndex);
            buffer.append(":\n");
            buffer.append(strings[smallDigitGlyph(lastIndex)]);
        } else {
            buffer.append(0xbc2);
            buffer.append(":\n");
            int name = 0;
            switch (lastIndex) {
            case 0:
                name = 36;
                break;

            case 1:
                name = 37;
                break;

            case 2:
                name = 38;
                break;

            case 3:
                name = 39;
                break;

            case 4:
                name = 40;
                break;

            case 5:
                name = 41;
                break;

            case 6:
                name = 42;
                break;

            case 7:
                name = 43;
                break;

            case 8:
                name = 44;
                break;

            case 9:
                name = 45;
                break;
            }
            buffer.append(strings[name]);
        }
        drawWrappedText(
                0x8001,
                buffer.toString(),
                30,
                2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3,
                180,
                320
                        - (2 * (fontHeight(0) / 6) + fontHeight(0))
                        - 12
                        - 30
                        - fontHeight(0) - 6, 0xf, 0, 8, true);
    }
}
