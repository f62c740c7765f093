package game3;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] intBuffer;
    private static int scratchValue;
    private static byte[] iendTag = "IEND".getBytes();
    private static byte[] idatTag = "IDAT".getBytes();
    private static byte[] chunkBuffer = new byte[4096];
    private static byte[] resourceBuffer = new byte[97943];
    private static boolean statusFlag;
    private static int statusValue;
    private static int cursorIndex = 0;
    private static int cursorRow = 0;
    private static int frameDelay = 100;
    private static boolean soundEnabled = false;
    private static Font fontSmall = Font.getFont(64, 1, 8);
    private static Font smallFont = Font.getFont(0, 0, 8);
    private static int cachedFontSize = -1;
    private static int timeOffset;
    private static int previousTime;
    private static int animTime;
    private static int accumulatedDelta;
    private static int frameCount;
    private static int tickCount;
    private static byte[] progressData;
    private static byte[] configData;
    private static int[] lookupTable;
    private static int streamPosition;
    private static DataInputStream input;
    private static String[] strings = new String[2550];
    private static int loadedCount = 0;
    private static boolean repaintRequested;
    private static Graphics graphics;
    private static boolean canRun;
    private static boolean screenShown;
    private static boolean inputEnabled;
    public static boolean debugMode;
    private static boolean firstFrame;
    public static Thread gameThread;
    private static GameScreen instance;
    private static int screenState;
    private static int previousScreen;
    private static int menuSelection;
    private static int menuScroll;
    private static int menuItems;
    private static int popupState;
    private static int popupTimer;
    private static int popupValue;
    private static int scrollFrom;
    private static int scrollDelta;
    private static int scrollDuration;
    private static int scrollStart;
    private static int scrollPos;
    private static short[] pageBreaks = new short[400];
    private static short[] linkRecords = new short[400];
    private static int pageCount;
    private static int itemCount2;
    private static int pageHeight;
    private static int finalY;
    private static int rowsPerPage;
    private static int maxDialogCursor;
    private static int lastStep;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int baseX;
    private static int baseY2;
    private static int contentWidth;
    private static int hudC;
    private static int pageIndex;
    private static String dialogText2;
    private static boolean dialogOpen;
    private static int fontSize;
    private static int exitCode;
    private static int lastLetterTime;
    private static int choiceIndex;
    private static byte[] inputKeys;
    private static byte[] inputChars;
    private static boolean dialogClosed;
    private static Random random;
    private static String bannerText;
    private static boolean wideNames;
    private static boolean compactLayout;
    private static boolean clipNames;
    private static boolean noticeShown;
    private static int buyIndex;
    private static int lifeLostTime;
    private static int priceLimit;
    private static int buyCount;
    private static int difficulty;
    private static int listCount;
    private static int selectedSlot;
    private static int pageSelected;
    private static boolean bossActive;
    private static boolean answered;
    private static String introText;
    private static String[] itemNames;
    private static int chosenOption;
    private static int budget;
    private static boolean needsRedraw;
    private static SessionData[] saveSlots;
    private static int nextAction;
    private static int lastActionTick;
    private static int idleCount;
    private static int cardValue;

    // Lays out text in a padded box; align bits 1 and 2 shrink the box horizontally
    // towards the text width, bits 4 and 8 vertically when the text fits on one page.
    private static void drawWrappedText(int style, String text, int x, int y, int width, int height, int padX, int padY, int align, boolean shiftDown) {
        int lines = height - (padY << 1);
        int lineWidth = width - (padX << 1);

        layoutText(-1, style, text, lineWidth - 2, lines, shiftDown, true);

        if ((rowsPerPage = lines / fontHeight(style)) < 1) rowsPerPage = 1;
        maxDialogCursor = 1;

        for (int i = 1; i < itemCount2; i++) {
            if (pageBreaks[i] - pageBreaks[pageIndex] >= pageHeight) {
                pageIndex = i - 1;
                maxDialogCursor++;
            }
        }

        lastStep = pageCount - 1;

        boxX = x + padX;
        boxY = y + padY;
        boxW = width - (padX << 1);
        boxH = height - (padY << 1);

        baseX = boxX;
        baseY2 = boxY;
        if (finalY < boxH) {
            baseY2 += boxH - finalY >> 1;
        }

        if (align != 0) {
            if (maxDialogCursor == 1) {
                int n = height - (padY << 1) - finalY;
                if ((align & 0x4) != 0 && (align & 0x8) != 0) {
                    boxY += n >> 1;
                    boxH -= n;
                }
                else if ((align & 0x4) != 0) {
                    boxY = baseY2 = boxY + boxH - finalY;
                    boxH = finalY;
                }
                else if ((align & 0x8) != 0) {
                    baseY2 = boxY;
                    boxH = finalY;
                }
            }

            int m = width - (padX << 1) - contentWidth;
            if ((align & 0x1) != 0 && (align & 0x2) != 0) {
                boxX += m >> 1;
                boxW -= m;
            }
            else if ((align & 0x1) != 0) {
                boxX += m >> 1;
                boxW -= m >> 1;
            }
            else if ((align & 0x2) != 0) {
                boxW -= m >> 1;
            }
        }

        boxX -= padX;
        boxY -= padY;
        boxW += padX << 1;
        boxH += padY << 1;
        hudC = style;
        pageIndex = 0;
    }

    // 2 moves one line down, 4 one line up; returns false at either end
    private static boolean moveCursor(int style) {
        if (style == 4 && (scrollPos & 0x3FF) != 0 && !isPageEnd()) {
            beginScroll(250, -(scrollPos - (pageBreaks[pageIndex] << 10)));
            return true;
        }
        if (style == 2 && ++pageIndex > lastStep) {
            pageIndex = lastStep;
            return false;
        }
        if (style == 4 && --pageIndex < 0) {
            pageIndex = 0;
            return false;
        }
        beginScroll(250, (pageBreaks[pageIndex] << 10) - scrollPos);
        return true;
    }

    private static String showDialog(String title, String subtitle, int width, int arrowWidthP1) {
        inputChars = loadBlock(0, 0, 51, null);

        inputKeys = loadBlock(0, 51, 11, null);

        fontSize = 8;

        if (subtitle == null) {
            dialogText2 = "";
        } else {
            dialogText2 = subtitle;
        }
        choiceIndex = 0;

        dialogOpen = true;
        dialogClosed = false;

        exitCode = -1;

        lastLetterTime = animTime;

        boolean savedInput = inputEnabled;
        inputEnabled = false;

        resetKeys();

        firstFrame = true;

        while (!dialogClosed && gameThread != null) {

            while (debugMode) {
                try {
                    Thread.sleep(100L);
                } catch (Exception exception) {}
                if (gameThread == null)
                    break;
            }
            updateTimer();

            processKeyEvents();
            if (gameThread == null)
                break;
            do {
                instance.requestRepaint();
                repaintRequested = false;

                try {
                    Thread.yield();
                } catch (Exception exception) {}
            } while (!canRun || repaintRequested);
            firstFrame = false;
        }

        inputChars = null;
        inputKeys = null;

        dialogOpen = false;

        inputEnabled = savedInput;

        return dialogText2;
    }

    private static int indexOfChar(int string, char c) {
        for (int i = 0; i < configData[3 + (string + 1 - 3)] - configData[3 + (string - 3)]; i++) {
            if (configData[4 + (configData[3 + (string - 3)] + i)] == c) {
                return i;
            }
        }
        return 0;
    }

    private static int nextRandom() {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt() & Integer.MAX_VALUE;
    }

    private static void shuffle(int[] value) {
        int shuffleInterval = value.length;
        for (int i = 0; i < shuffleInterval; i++) {
            int j = i + nextRandom() % (shuffleInterval - i);
            int k = value[i];
            value[i] = value[j];
            value[j] = k;
        }
    }

    private static int anchorFor(int value) {
        if (value == 6)
            return 32768 | 0x2;
        if (value == 7)
            return 32768 | 0x4;
        if (value == 8)
            return 32768 | 0x1;
        if (value == 9)
            return 32768 | 0x5;
        if (buyIndex == value - 1 || value == 20)
            return 32768 | 0x2;
        return 32768 | 0x1;
    }

    private static int applyTextStyle(int previousColor, boolean apply) {
        boolean shadow = ((previousColor & 0x2000) != 0);
        boolean outline = ((previousColor & 0x4000) != 0);
        previousColor &= ~0xE000;
        int result = 0;
        switch (previousColor) {
            case 1:
                if (apply) {
                    graphics.setColor(15396848);
                }
                break;
            case 2:
                if (apply) {
                    graphics.setColor(16762368);
                }
                break;
            case 3:
                if (apply) {
                    graphics.setColor(11979737);
                }
                break;
            case 4:
                if (apply) {
                    graphics.setColor(15396848);
                }
                break;
            case 5:
                if (apply) {
                    graphics.setColor(16762368);
                }
                break;
        }
        if (shadow) {
            result = 8192;
        }
        if (outline) {
            result |= 0x4000;
        }
        return result;
    }

    private static void updateLabels() {
        lastActionTick = animTime;
        bannerText = replacePlaceholder(strings[120], "" + (pageSelected + 1), 1);
        for (int i = 0; i < listCount; i++) {
            (saveSlots[i]).url = "" + (saveSlots[i]).lives;
        }

        if (selectedSlot == 0 && pageSelected % 5 == 0) {
            updateAudio();
        }
        computeLayout();
    }

    private static void computeLayout() {
        wideNames = false;
        compactLayout = false;
        clipNames = false;

        if (listCount > 1) {
            int widest = 0;
            for (int k = 0; k < listCount; k++)
            {
                widest = widest >= measureText(32769, (saveSlots[k]).name) ? widest : measureText(32769, (saveSlots[k]).name);
            }

            if (116 + 2 * widest > 240) {

                wideNames = true;
                if (126 + (fontHeight(0) << 2) + 59 > 290) {
                    compactLayout = true;
                }
                if (widest > 120)
                    clipNames = true;
            }
        }
    }

    private static void drawPlayerEntry(int index, int x, int y, int align) {
        SessionData session = saveSlots[index];

        if (wideNames && (align == 36 || align == 40)) {
            y -= 2 * fontHeight(0);
        }

        if (!compactLayout) {
            // the selected entry blinks for 1.5 s
            int blinkTime = lastActionTick + 1500 - animTime;
            if (difficulty == 3 || blinkTime < 0 || blinkTime / 300 % 2 == 1 || index != selectedSlot) {

                drawSelector(session.speed, x, y, (index == selectedSlot));
            }
        }
        else {
            if (align == 24 || align == 20) {
                y -= 63;
            }
            switch (align) {
                case 20:
                    y += 6;
                    break;
                case 24:
                    y += 6;
                    break;
            }
        }

        int style = (selectedSlot == index) ? 32770 : 32769;

        if (clipNames) {
            if (align == 24 || align == 40) {
                setClipRect(0, 0, 120, 320);
            } else {

                setClipRect(120, 0, 120, 320);
            }
        }

        if (wideNames) {

            switch (align) {
                case 20:
                    align = 24;
                    x -= 6;
                    break;
                case 24:
                    align = 20;
                    x += 6;
                    break;
                case 36:
                    align = 24;
                    x -= 6;
                    break;
                case 40:
                    align = 20;
                    x += 6;
                    break;
            }
            if (align == 24 || align == 40) {
                x += 58;
                if (clipNames)
                {
                    if (measureText(32769, session.name) + 6 > 120) {
                        x = 120;
                        if (align == 24)
                            align = 20;
                        if (align == 40) {
                            align = 36;
                        }
                    }
                }
            }
            y += 63;
        }
        else {

            int n = (63 - 2 * fontHeight(0)) / 2;

            if (align == 24 || align == 20) {
                y += n;
            } else {

                y -= n;
            }
            switch (align) {
                case 20:
                    align = 24;
                    x -= 3;
                    break;
                case 24:
                    align = 20;
                    x += 61;
                    break;
                case 36:
                    align = 40;
                    x -= 3;
                    y += 63 - fontHeight(0);
                    break;
                case 40:
                    align = 36;
                    x += 61;
                    y += 63 - fontHeight(0);
                    break;
            }
        }
        drawText(style, session.name, x, y, align);
        y += fontHeight(0);
        drawText(style, session.url, x, y, align);

        setClipRect(0, 0, 240, 320);
    }

    private static void drawTitle() {
        if (noticeShown = cardValue >= 339 && !noticeShown) {

            drawWrappedText(32769, strings[118], 22, 6 + ((difficulty == 3) ? (3 + (fontHeight(0) << 1) + 23) : 70), 196, 204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);

            setTargetLevel(-1, true);
        } else {

            drawHeader();
        }
        lastActionTick = accumulatedDelta;
    }

    private static void drawHeader() {
        drawWrappedText(32769, introText, 22, 6 + ((difficulty == 3) ? (3 + (fontHeight(0) << 1) + 23) : 70), 196, 204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);

        setTargetLevel(-1, true);
    }

    private static void updateIntro() {
        if (noticeShown) {

            if (accumulatedDelta - lastActionTick >= 8000) {

                noticeShown = false;
                drawHeader();
                playSound(14, 128, 1);
            }
        } else {
            if (needsRedraw) {

                drawHeader();
                needsRedraw = false;
            }

            applyPenalty();
            if (isScoreNegative()) {
                nextAction = 7;
            }
        }
    }

    private static void drawPlayerRow() {
        SessionData session = saveSlots[selectedSlot];

        int x = 0;

        if (x > 120 - measureText(32772, session.name))
            x = 120 - measureText(32772, session.name);
        if (fontHeight(0) << 1 < 52)
        {
            drawFrame(144, x + 111, fontHeight(0) << 1, 20, 4);
        }

        drawSelector(session.speed, x + 62, 0, true);
        drawText(32772, session.name, x + 120, 3, 20);
        drawText(32773, session.url, x + 120, fontHeight(0), 20);

        if (difficulty == 3) {
            int iconY = 3 + (fontHeight(0) << 1);
            int iconX = x + 120;
            for (int n = session.delay; --n >= 0; iconX += 27)
                drawFrame(0, iconX, iconY, 20, 0);
            int frame;
            if ((frame = (animTime - lifeLostTime) / 200) < 0) {
                drawFrame(0, iconX, iconY, 20, 0);
            } else if (frame < 5) {
                drawFrame(152 + frame, iconX, iconY, 20, 0);
            }
        }
    }

    private static void drawScore() {
        drawProgress(budget, computeBonus());
    }

    private static void drawProgress(int barWidth, int limit) {
        drawFrame(151, 45, 287, 20, 0);

        setClipRect(49, 0, 142, 320); int i;
        for (i = 0; i < 142; i += 21) {
            drawFrame(150, i + 49, 287, 20, 0);
        }
        setClipRect(0, 0, 240, 320);

        drawFrame(151, 191, 287, 20, 4);

        if (barWidth > 0) {

            barWidth = barWidth * 138 / 25000;
            drawFrame(149, 51, 290, 24, 4);

            setClipRect(51, 0, barWidth, 320); int j;
            for (j = 0; j < barWidth; j += 4) {
                drawFrame(148, j + 51, 290, 20, 0);
            }
            setClipRect(0, 0, 240, 320);

            drawFrame(149, barWidth + 51, 290, 20, 0);
        }

        if (limit > 0) {
            drawText(32773, "" + limit, 120, 290, 33);
        }
    }

    private static void drawPanel(int x, int y, int w, int h) {
        int fillH = h;
        int fillW = w;
        int fillY = y;
        int fillX = x;

        // tiled background
        saveClip();
        setClipRect(fillX, fillY, fillW, fillH);
        for (int n = 0; n < fillH; n += 32) {
            for (int i = 0; i < fillW; i += 32) {
                drawFrame(98, fillX + i, fillY + n, 20, 0);
            }
        }
        restoreClip();

        x += 3;
        w -= 6;
        y += 3;
        h -= 6;

        // corners
        drawFrame(99, x, y, 40, 0);
        drawFrame(99, x + w, y, 36, 4);
        drawFrame(99, x, y + h, 24, 5);
        drawFrame(99, x + w, y + h, 20, 2);

        // top and bottom edges
        saveClip();
        setClipRect(x, y - 6, w, h + 12);

        for (int i8 = x; i8 < x + w; i8 += 31) {

            drawFrame(100, i8, y, 36, 0);

            drawFrame(100, i8, y + h, 20, 2);
        }

        // left and right edges
        setClipRect(x - 31, y, w + 62, h);

        for (int i8 = y; i8 < y + h; i8 += 31) {

            drawFrame(100, x, i8, 24, 1);

            drawFrame(100, x + w, i8, 20, 3);
        }

        restoreClip();
    }

    private static void resetState() {
        buildInstructions();
        buyIndex = 0;
        buyCount = 0;
        needsRedraw = false;
        updateBuyCount();
    }

    private static void buildInstructions() {
        StringBuffer buffer = new StringBuffer();

        buffer.append('\024');
        for (int i = 1; i <= 4; i++) {
            buffer.append('\030');
            buffer.append('\031');
            buffer.append(i);
            buffer.append(':');
            buffer.append('\023');
            buffer.append(i);
            buffer.append(':');
            buffer.append(i);
            buffer.append('.');
            buffer.append(' ');
            buffer.append('\032');
            buffer.append(itemNames[i - 1]);
            buffer.append('\030');
            buffer.append('\n');
        }

        priceLimit = 204 - fontHeight(32773) - 2 - 12;
        drawWrappedText(32769, buffer.toString(), 10, 6 + ((difficulty == 3) ? (3 + (fontHeight(0) << 1) + 23) : 70), 220, priceLimit, 15, 0, 0, true);

        setTargetLevel(2, true);
    }

    private static void handleIntro() {
        if (needsRedraw) {

            buildInstructions();
            scrollList();
            needsRedraw = false;

        }
        else {

            applyPenalty();
            if (isScoreNegative()) {
                doAction(-1);
            }
        }
    }

    private static void handleInput(int selection) {
        if (keyMatches(selection, 131076) || keyMatches(selection, 131078)) {

            nextAction = 6;
            playSound(16, 128, 1);

            noticeShown = true;

            return;
        }

        if (keyMatches(selection, 131072)) {
            if (--buyIndex < 0) {
                buyIndex = 0;
            } else {
                playSound(15, 128, 1);
            }
        }
        if (keyMatches(selection, 131074)) {

            // scroll through an entry taller than the box before moving to the next one
            if (buyCount > 0)
            {
                int i = priceLimit / fontHeight(0) <= buyCount ? (priceLimit / fontHeight(0)) : buyCount;
                for (int j = 0; j < i; j++) {
                    moveCursor(2);
                }
                buyCount -= i;

                return;
            }
            if (++buyIndex >= 4) {

                buyIndex = 3;

                return;
            }
            playSound(15, 128, 1);
        }

        scrollList();

        if (keyMatches(selection, 196616)) {
            doAction(buyIndex);
        }
    }

    private static void updateBuyCount() {
        if (linkRecords[buyIndex * 3 + 2] > priceLimit) {
            buyCount = (linkRecords[buyIndex * 3 + 2] - priceLimit) / fontHeight(0) + 1;
        } else {
            buyCount = 0;
        }
    }

    private static void scrollList() {
        for (int i = finalY; i >= 0; i -= fontHeight(0)) {
            moveCursor(4);
        }

        for (int j = 0; j < buyIndex; j++) {

            for (int i = linkRecords[j * 3 + 2] / fontHeight(0); i > 0; i--)
            {
                moveCursor(2);
            }
        }

        updateBuyCount();
    }

    private static void doAction(int i) {
        int earned = 0;

        if (!answered)
        {
            answered = true;

            bossActive = (i == chosenOption);

            if (isScoreNegative()) {
                bossActive = false;
            }

            if (++idleCount >= 50) {
                unlockTrophy(6);
            }

            if (bossActive) {

                if (difficulty == 3) {

                    byte score = progressData[3];
                    if (score < 100) {
                        progressData[3] = ++score;
                        if (score == 10) {
                            unlockTrophy(7);
                        }
                        if (score == 30) {
                            unlockTrophy(8);
                        }
                        if (score == 50) {
                            unlockTrophy(9);
                        }
                    }
                }

                saveSlots[selectedSlot].index++;

                saveSlots[selectedSlot].count++;

                if (budget < 2000) {
                    unlockTrophy(3);
                }
                if (saveSlots[selectedSlot].count == 3) {
                    unlockTrophy(0);
                }
                earned = computeBonus();
                saveSlots[selectedSlot].lives += earned;
                if (earned >= 3000) {
                    unlockTrophy(1);
                }

                playSound(11, 128, 1);

                if (difficulty != 3 && saveSlots[selectedSlot].lives >= 30000) {
                    unlockTrophy(4);
                }
            } else {

                saveSlots[selectedSlot].count = 0;
                if (difficulty == 3) {
                    saveSlots[selectedSlot].delay--;
                    lifeLostTime = animTime + 500;
                    playSound(7, 128, 1);
                }
                else if (i == -1) {

                    playSound(13, 128, 1);
                } else {

                    playSound(12, 128, 1);
                }
            }
        }

        nextAction = 8;
    }
}
