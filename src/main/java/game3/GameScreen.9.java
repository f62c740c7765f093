package game3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] colors;
    private static int width;
    private static int height;
    private static boolean hasTransparency;
    private static byte[] PNG_TRNS = "tRNS".getBytes();
    private static byte[] PNG_IEND = "IEND".getBytes();
    private static byte[] PNG_IDAT = "IDAT".getBytes();
    private static byte[] inf_buf = new byte[4096];
    private static byte[] dataBuf = new byte[97943];
    private static int dataLength;
    private static byte[] dataBuf2 = new byte[97943];
    private static int dataLength2;
    private static int readPos = 0;
    private static int writePos = 0;
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;
    private static int animTime;
    private static int tickCount;
    private static boolean keyPressed;
    private static int mousePressX;
    private static int mousePressY;
    private static int lastPressX;
    private static int lastPressY;
    private static byte[] d_flagtbl;
    private static byte[] recordData;
    private static short[] i_menutbl;
    private static int[] colorTable;
    private static boolean soundOn;
    private static boolean musicOn;
    private static boolean vibrationOn;
    private static String[] strings = new String[2550];
    private static int[] counters = new int[20];
    private static boolean[] itemFlags = new boolean[111];
    private static boolean repaintNeeded;
    private static Graphics g;
    private static boolean textBoxShown;
    private static boolean softKey2Shown;
    private static boolean running;
    private static boolean interrupted = false;
    private static boolean isSaveMessage2;
    private static boolean menuOpen;
    private static int[] menuStack = new int[6];
    private static int[] menuItems = new int[8];
    private static int menuDepth;
    private static int cursor;
    private static int itemCount;
    private static int menuMode;
    private static int listX;
    private static int contentTop;
    private static int contentBottom;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragX;
    private static int lastDragY;
    private static int dragY;
    private static int scrollVelocity;
    private static int scrollTarget;
    private static int scrollStep;
    private static int viewTop;
    private static int viewHeight;
    private static int scrollPos;
    private static int pageCount;
    private static int boxX2;
    private static int boxY2;
    private static int boxW2;
    private static int boxH2;
    private static int pageTop;
    private static int pageHeight;
    private static int pageLeft;
    private static int pageIndex;
    private static boolean extendedPanel;
    private static int[] itemOffsets;
    private static int difficulty;
    private static int listCount2;
    private static int selectedIndex;
    private static int currentLevel;
    private static int morphInterval;
    private static boolean contStarted;
    private static int morphCount;
    private static int volumeLevel;
    private static int maxItemY;
    private static boolean editMode;
    private static int listEndY;
    private static SessionData[] data;
    private static boolean finished;
    private static int x1, y1, x2, y2;
    private static int gameState;
    private static int recoverReason;
    private static boolean continuing;
    private static int bestScore;
    private static int[] bgmList;
    private static int pendingScreenId;
    private static int screenDeadline;
    private static int savedXLeft;
    private static int savedYTop;
    private static int currentCardType;
    private static int screenMaxIndex;
    private static int cardX;
    private static int[] deckOrder;
    private static int selectedLevel;
    private static int[] loadedTextGroups;
    private static int cardOrderIndex;
    private static int[] loadedSpriteGroups;
    private static byte[] cardSpriteIds;
    private static int randSeed;
    private static int difficultyLevel;

    private static void drawMainMenu2() {

        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        drawSprite(125, 120, 160, 3, 0);

        if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {

            setClipRect(0, getMenuTop2(), 240, 320 - getMenuTop2() - 30);
            for (int i = 0; i < listCount2; i++) {
                int x = itemOffsets[i];
                int k;
                int y = (k = itemIndexInMenu(i + 1001)) != -1 ? getItemDrawY(k) : -1;
                int frame = 51;
                if (i != selectedIndex) {
                    frame = 73;
                }
                drawSprite(frame + x, 22, y - 18, 20, 0);
                intersectClip(79, y, 121, 30);
                listEndY = 200;
                for (int tmpY = 79; tmpY < 200; tmpY += 21) {
                    drawSprite(140, tmpY, y, 20, 0);
                }
                restoreClip();
                drawSprite(139, 200, y, 20, 0);
                maxItemY = maxItemY >= y + 48 ? maxItemY : y + 48;
            }

            setClipRect(0, 0, 240, 320);

            if (editMode) {
                drawSoftKeys(4, 107);
                return;
            }
            drawSoftKeys(4, 5);
            return;
        }

        if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            drawSprite(1, 240, 0, 24, 0);

            if (isSaveMessage2) {
                drawFrameB(boxX2 - 9, boxY2 - 9, boxW2 + 18, boxH2 + 18);
                return;
            }

            int d;

            if (menuMode != 0 && menuMode != 5) {
                d = 0;
            } else {
                int savedCursor = cursor;
                int m = 0;
                for (int i = 0; i < itemCount; i++) {
                    cursor = i;
                    int style = 32772;
                    int k = menuItems[cursor] << 2;
                    short v = i_menutbl[383 + (k + 1)];
                    StringBuffer sb = new StringBuffer();
                    sb.append(strings[i_menutbl[383 + (k + 3)]]);
                    int z;
                    if (i_menutbl[k + 383] == 4) {
                        sb.append(" : ");
                        sb.append(d_flagtbl[v] != 0 ? strings[9] : strings[10]);
                        z = measureText(style, sb.toString());
                    } else if (i_menutbl[k + 383] == 5) {
                        sb.append(" : ");
                        int textWidth = measureText(style, sb.toString()) + 40 + 2 + 3;
                        int half;
                        // the arrow half-size is rounded up to an odd value
                        if (((half = getFontHeight(32772) >> 1) & 1) == 0) {
                            half++;
                        }
                        z = textWidth + half * 2;
                    } else {
                        z = measureText(style, sb.toString());
                    }
                    if (z > m) {
                        m = z;
                    }
                }
                cursor = savedCursor;
                d = m;
            }
            int tmpHeight;

            if (menuMode != 0 && menuMode != 5) {
                tmpHeight = 0;
            } else {
                int rowHeight = getFontHeight(32772);
                if (menuMode == 5) {
                    rowHeight = getPanelHeight();
                }
                int m;
                if ((m = itemCount * rowHeight) > 287 - getMenuTop2()) {
                    m = 287 - getMenuTop2();
                }
                tmpHeight = m;
            }

            int top = getMenuTop2();
            drawFrameB(120 - d / 2 - 36, top - 9, d + 72, tmpHeight + 18);
            return;
        }
        if (menuMode == 1) {
            drawFrameB(9, getMenuTop2(), 222, 320 - getMenuTop2() - 30);
        }
    }

    private static int getMenuTop2() {
        if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            if (isSaveMessage2) {
                return 46;
            }
            return 74;
        }
        return 2 * (getFontHeight(0) / 6) + getFontHeight(0);
    }

    private static int getFontBaseline(int id) {
        switch (id) {
            case 1:
            case 4:
            case 6:
                return 122;
            case 2:
                return 120;
            case 5:
            case 8:
                return 118;
            case 57:
                return 124;
            default:
                return -1;
        }
    }

    private static void showIconMessage(int index) {
        addItem(index, "", 5, 20, 0, 0, 0, 0);
        setItemActive(index, false);
    }

    private static boolean isNotSelected(int i) {
        return (i == selectedIndex ? false : true);
    }

    private static void drawScrollArrows(boolean drawTopArrow,
                                         boolean drawBottomArrow) {

        if (drawTopArrow) {
            int y;
            if (textBoxShown && (softKey2Shown || !textBoxShown)) {
                if (gameState == 8 && extendedPanel) {
                    y = (difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 12;
                } else if (gameState == 6 || gameState == 7 || gameState == 8) {
                    y = (difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 12 - 3;
                } else {
                    y = getMenuTop2() - 12;
                }
            } else {
                int currentMenuId;
                if ((currentMenuId = menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                    y = getMenuTop2() - 12 - 3;
                } else if (currentMenuId == 9 || currentMenuId == 8) {
                    y = 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3 - 12;
                } else if (menuMode == 0 || menuMode == 5) {
                    y = getMenuTop2() - 21;
                } else {
                    y = getMenuTop2() - 12;
                }
            }
            drawSprite(5, 120, y, 17, 0);
        }

        if (drawBottomArrow) {
            int y;
            if (textBoxShown && (softKey2Shown || !textBoxShown)) {
                if ((gameState != 8 || !extendedPanel)
                        && (gameState == 6 || gameState == 7 || gameState == 8)) {
                    y = (difficulty == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70)
                            + (204 - getFontHeight(32773));
                } else {
                    y = 287;
                }
            } else if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                y = getMenuTop2() + (320 - getMenuTop2() - 30) - 3;
            } else if (menuMode == 0 || menuMode == 5) {
                y = 293;
            } else {
                y = 287;
            }
            drawSprite(2, 120, y + 3, 17, 0);
        }
    }

    private static void drawMenuHeader(int id) {
        if (id == 9) {
            drawFrameB(9, getMenuTop2(), 222, 320 - getMenuTop2() - 30);
            drawPage(pageLeft, pageTop, pageHeight, scrollPos >> 10);
            drawSelectableText(strings[getOptionStringId(volumeLevel)], getMenuTop2() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0,
                    pageIndex < pageCount - 1);
            drawSoftKeys(-1, 5);
            return;
        }
        if (id == 8) {
            drawFrameB(9, getMenuTop2(), 222, 320 - getMenuTop2() - 30);
            drawPage(pageLeft, pageTop, pageHeight, scrollPos >> 10);
            String sndTxt;
            switch (difficulty) {
                case 0:
                    sndTxt = strings[20];
                    break;
                case 1:
                    sndTxt = strings[21];
                    break;
                case 2:
                    sndTxt = strings[22];
                    break;
                case 3:
                    sndTxt = strings[23];
                    break;
                default:
                    sndTxt = "";
                    break;
            }
            drawSelectableText(sndTxt, getMenuTop2() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0,
                    pageIndex < pageCount - 1);
            drawSoftKeys(-1, 5);
            return;
        }
        if (id == 13) {
            drawScrollArrows(contentTop + dragY < viewTop, contentBottom + dragY > viewTop + viewHeight);
        }
    }

    private static void drawProgressBar(int x, int y, int height, int value) {
        int barY = y + height / 2 - 8;
        g.setColor(0);
        g.fillRect(x - 1, barY - 1, 41, 16);
        int steps = value / 8;
        for (int i = 0; i < steps; i++) {
            drawSprite(6, x + i * 5, barY, 20, 0);
        }
    }

    private static void drawArrows(boolean left, boolean right, int index,
                                   int y) {
        if (!left && !right)
            return;
        int h = getFontHeight(32769);
        StringBuffer sb = new StringBuffer();
        sb.append(strings[i_menutbl[383 + ((index << 2) + 3)]]);
        sb.append(" : ");
        int w = measureText(32772, sb.toString());
        int vw = ((w + 40) >> 1) + 3;
        if (left)
            drawSprite(3, 120 - vw, y + h / 2, 10, 0);
        if (right)
            drawSprite(4, vw + 120, y + h / 2, 6, 0);
    }

    private static int getPanelHeight() {
        int h = getFontHeight(32769);
        int currentMenuId;
        switch (currentMenuId = menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
            case 6:
            case 11:
            case 12: {
                int n = currentMenuId == 6 ? 2 : 3;
                int min = h + 5;
                int max = h * 2;
                int m;
                if ((m = (287 - getMenuTop2()) / n) > max) {
                    return max;
                }
                if (m < min) {
                    return min;
                }
                return m;
            }
            case 7:
                return h + 5 + 2 * getFontHeight(0) + 6;
            default:
                return h + 5;
        }
    }

    private static void handleSoftKey(int key) {
        if (key == 0 && d_flagtbl[0] != 0) {
            if (!textBoxShown) {
                playTouchSound();
                setScreen(4);
                return;
            }
            pendingScreenId = -1;
        }
    }

    private static int getMaxItemWidth() {
        int currentMenuId = menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0;
        short k = i_menutbl[301 + (i_menutbl[currentMenuId + 368] + 2)];

        int w = 0;
        for (int i = 0; i < k; i++) {
            short base = i_menutbl[currentMenuId + 368];
            short j = i_menutbl[301 + (base + i + 3)];
            short type;
            if ((type = i_menutbl[383 + ((j << 2) + 2)]) == 0 || type == 1) {
                int style = 32769;
                short kind;
                int o;
                if ((kind = i_menutbl[383 + (j << 2)]) != 5) {
                    String s = strings[i_menutbl[383 + ((j << 2) + 3)]];
                    if (kind == 4) {
                        String label = s + " : ";
                        if (d_flagtbl[i_menutbl[383 + ((j << 2) + 1)]] == 1) {
                            s = label + strings[9];
                        } else {
                            s = label + strings[10];
                        }
                    }
                    o = measureText(style, s);
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append(strings[i_menutbl[383 + ((j << 2) + 3)]]);
                    sb.append(" : ");
                    o = measureText(style, sb.toString()) + 40 + 6 + 24;
                }
                if (o > w) {
                    w = o;
                }
            }
        }
        return w;
    }

    private static void startNewGame2() {
        loadStrings(3);
        loadSprite(2);
        updateAudio();
        finished = false;

        recoverReason = -1;
        contStarted = false;
        morphCount = 0;

        resetSessions:
        if (!continuing) {
            switch (difficulty) {
                case 0:
                    morphInterval = 5;
                    break;
                case 1:
                    morphInterval = 10;
                    break;
                case 2:
                    morphInterval = 20;
                    break;
                case 3:
                    morphInterval = -1;
                    break;
                default:
                    break resetSessions;
            }

            for (int i = 0; i < 4; i++) {
                data[i].level = 0;
                data[i].param = 0;
                data[i].param2 = 3;
                data[i].param3 = 0;
                data[i].param4 = 0;
            }

            selectedIndex = 0;
            currentLevel = 0;
        }

        startNewGame();

        gameState = 5;
        updateLabels();
        setScreen(6);

        playSound(10, 128, 1);
    }

    private static void updateAudio() {
        if (bestScore >= 0) {
            switch (bgmList[bestScore]) {
                case 0:
                    unloadSprite(3);
                    break;
                default:
                    break;
            }
            bestScore = (bestScore + 1) % 2;
        } else {
            bestScore = 0;
        }
        switch (bgmList[bestScore]) {
            case 0:
                loadSprite(3);
                break;
            default:
                break;
        }
    }

    private static void drawSelector(int offset, int x, int y, boolean selected) {
        x += 4;
        y += 3;
        drawSprite(96, x, y, 20, 0);
        drawSprite((selected ? 7 : 29) + offset, x, y, 20, 0);
        x -= 4;
        y -= 3;
        drawSprite((selected ? 97 : 95), x, y, 20, 0);
    }

    private static void replacePlaceholder(String text, int width, int y) {
        int w = measureText(32771, text);
        int x = 120 - (w + 62) / 2;
        y -= 29;

        drawSprite(146, x, y, 20, 0);
        x += 31;

        int sx = x;
        saveClip();
        setClipRect(x, 0, w, 320);
        for (int k = 0; k < w; k += 32) {
            drawSprite(145, x + k, y, 20, 0);
        }
        restoreClip();

        drawSprite(147, x + w, y, 20, 0);

        drawText(32771, text, sx, y + (59 - getFontHeight(0)) / 2, 20);
    }

    private static int getArrowOffset() {
        int tPos;

        switch (tPos = animTime / 100 % 8) {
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
                return tPos;
        }
    }

    private static void drawSelectableText(String text, int y, boolean drawArrows) {
        measureText(32771, text);
        x1 = 32;
        y1 = y + 3;
        x2 = 196;
        y2 = y + 3;
        int offset = getArrowOffset();
        drawSprite(3, x1 + offset, y1, 20, 0);
        drawSprite(4, x2 - offset, y2, 20, 0);
        drawText(32773, text, 120, y, 17);
    }

    private static void fillTiledArea(int x, int y, int w, int h) {
        saveClip();
        intersectClip(x, y, w, h);
        for (int j = 0; j < h; j += 32) {
            for (int i = 0; i < w; i += 32) {
                drawSprite(98, x + i, y + j, 20, 0);
            }
        }

        restoreClip();
    }

    private static void drawFrameA(int x, int y, int w, int h) {
        x -= 16;
        w += 32;
        fillTiledArea(x, y, w, h);
        x -= 2;
        y -= 1;
        w += 4;
        h += 4;
        saveClip();
        intersectClip(x + 6, 0, w - 12, 320);
        for (int k = 0; k < w; k += 6) {
            drawSprite(106, x + k, y, 20, 0);
            drawSprite(101, x + k, y + h, 36, 0);
        }
        restoreClip();
        intersectClip(0, y + 6, 240, h - 12);
        for (int k = 0; k < h; k += 6) {
            drawSprite(104, x, y + k, 20, 0);
            drawSprite(105, x + w, y + k, 24, 0);
        }
        restoreClip();

        drawSprite(107, x, y, 20, 0);
        drawSprite(108, x + w, y, 24, 0);
        drawSprite(102, x, y + h, 36, 0);
        drawSprite(103, x + w, y + h, 40, 0);

        restoreClip();
    }

    // 描画関数
    private static void drawFrame(int x, int y, int w, int h) {
        x -= 16;
        w += 32;
        fillTiledArea(x, y, w, h);

        x -= 2;
        y -= 1;
        w += 4;
        h += 4;

        saveClip();
        intersectClip(x + 6, 0, w - 12, 320);
        for (int k = 0; k < w; k += 6) {
            drawSprite(114, x + k, y, 20, 0);
            drawSprite(109, x + k, y + h, 36, 0);
        }
        restoreClip();
        intersectClip(0, y + 6, 240, h - 12);
        for (int k = 0; k < h; k += 6) {
            drawSprite(112, x, y + k, 20, 0);
            drawSprite(113, x + w, y + k, 24, 0);
        }
        restoreClip();

        drawSprite(115, x, y, 20, 0);
        drawSprite(116, x + w, y, 24, 0);
        drawSprite(110,
                x, y + h, 36, 0);
        drawSprite(111, x + w, y + h, 40, 0);
    }

    private static int getTileFlags(int t) {
        if ((t >= 1) && (t <= 4)) {
            return 1048592;
        }
        if ((t >= 3000) && (t < 9000)) {
            return 68;
        }
        if (t >= 9000) {
            return 48;
        }
        return 0;
    }

    private static void setScreen(int s) {
        if (pendingScreenId >= 0) {
            stopSound(pendingScreenId);
        }
        pendingScreenId = s;
        // per-screen durations start at index 72
        screenDeadline = animTime + colorTable[s + 72];
        playSound(s, 128, 1);
    }

    private static void toggleScreen() {
        if (pendingScreenId >= 0) {
            stopSound(pendingScreenId);
        }

        if (!textBoxShown) {
            if (pendingScreenId == -1) {
                pendingScreenId = 4;
                screenDeadline = animTime + 5000;
                return;
            }
            pendingScreenId = 4;
        } else if (softKey2Shown || !textBoxShown) {
            if (pendingScreenId == 18) {
                pendingScreenId = 5;
            } else {
                pendingScreenId = 18;
            }
        }
        if (pendingScreenId >= 0) {
            screenDeadline = animTime + colorTable[72
                    + pendingScreenId];
            playSound(pendingScreenId, 128, 1);
        }
    }

    private static void saveClip() {
        savedXLeft = clipX;
        savedYTop = clipY;
        currentCardType = clipW;
        screenMaxIndex = clipH;
    }

    private static void restoreClip() {
        setClipRect(savedXLeft,
                savedYTop,
                currentCardType,
                screenMaxIndex);
    }

    private static void intersectClip(int newXLeft, int newYTop,
                                      int newWidth, int newHeight) {
        int xLeft = (savedXLeft < newXLeft) ? newXLeft : savedXLeft;
        int yTop = (savedYTop < newYTop) ? newYTop : savedYTop;
        int xRight = (savedXLeft + currentCardType <= newXLeft
                + newWidth) ? (savedXLeft + currentCardType)
                : (newXLeft + newWidth);
        int yBottom = (savedYTop + screenMaxIndex <= newYTop
                + newHeight) ? (savedYTop + screenMaxIndex)
                : (newYTop + newHeight);
        saveClip();
        setClipRect(xLeft, yTop, xRight - xLeft, yBottom
                - yTop);
    }

    // linear feedback shift register step
    private static int nextRandom2() {
        randSeed = randSeed >> 1 ^ -(randSeed & 1) & 0x20000029 & 0x3fffffff;
        return randSeed;
    }

    private static void shuffleDeck() {
        for (int i = 0; i < deckOrder.length; i++) {
            deckOrder[i] = i;
        }
        difficultyLevel = randSeed;
        for (int len = deckOrder.length; len > 0; ) {
            int j = nextRandom2() % len;
            len--;
            if (len != j) {
                int swap = deckOrder[j];

                deckOrder[j] = deckOrder[len];
                deckOrder[len] = swap;
            }
        }
    }

    private static void startShuffle() {
        shuffleDeck();
        selectedLevel = deckOrder.length;
        processQueue();
    }

    private static void processQueue() {
        for (; ; ) {
            keyClear();
            selectedLevel--;
            if (selectedLevel < 0) {

                shuffleDeck();
                selectedLevel = deckOrder.length - 1;
            }
            int cardNo = deckOrder[selectedLevel];
            cardX = cardNo;
            int cardType = cardX / 10;
            boolean cardNotExist = true;
            for (int i = 0; i < loadedTextGroups.length; i++) {
                if (loadedTextGroups[i] == cardType) {
                    cardNotExist = false;
                    break;
                }
            }
            if (cardNotExist) {
                if (loadedTextGroups[0] >= 0) {
                    clearStrings(4 + loadedTextGroups[0]);
                }
                for (int i = 1; i < loadedTextGroups.length; i++) {
                    loadedTextGroups[i - 1] = loadedTextGroups[i];
                }
                loadStrings(cardType + 4);
                loadedTextGroups[loadedTextGroups.length - 1] = cardType;
            }
            int action = cardX
                    - 339;
            cardOrderIndex = -1;
            if ((action >= 0) && (action < cardSpriteIds.length)) {
                cardOrderIndex = cardSpriteIds[action] & 255;
            }
            if (cardOrderIndex >= 0) {
                int charType = cardOrderIndex
                        / 4;
                cardNotExist = true;
                for (int i = 0; i < loadedSpriteGroups.length; i++) {
                    if (loadedSpriteGroups[i] == charType) {
                        cardNotExist = false;
                        break;
                    }
                }
                if (cardNotExist) {
                    if (loadedSpriteGroups[0] >= 0) {
                        unloadSprite(4 + loadedSpriteGroups[0]);
                    }
                    for (int i = 1; i < loadedSpriteGroups.length; i++) {
                        loadedSpriteGroups[i - 1] = loadedSpriteGroups[i];
                    }
                    loadSprite(charType
                            + 4);
                    loadedSpriteGroups[loadedSpriteGroups.length - 1] = charType;
                }
            }
            keyClear();
            // 終了条件
            if (getCurrentText().length() != 0) {
                break;
            }
        }
    }

    // カードテキスト取得
    private static String getCurrentText() {
        return strings[
                125
                        + cardX * 5];
    }

}
