package game3;
import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] pixelBuffer;
    private static int animTicks;
    private static int bankIndex;
    private static int bufferOffset;
    private static boolean hasAlpha;
    private static byte[] chunkTrns = "tRNS".getBytes();
    private static byte[] chunkIEND = "IEND".getBytes();
    private static byte[] chunkIDAT = "IDAT".getBytes();
    private static boolean menuReady = false;
    private static byte[] inflateBuffer = new byte[4096];
    private static byte[] imageData = new byte[97943];
    private static int colorMode;
    private static boolean paletteDirty;
    private static int frameCounter;
    private static byte[] dataBuffer = new byte[97943];
    private static int[] frameOps = new int[194];
    private static int cursorIndex = 0;
    private static int cursorRow = 0;
    private static byte[] menuOffset;
    private static Player bgmPlayer;
    private static int streamTimeout = 100;
    private static Object[] cachedObjects;
    private static boolean soundEnabled = false;
    private static Font fontSmall = Font.getFont(64, 1, 8);
    private static Font fontMedium = Font.getFont(64, 1, 0);
    private static Font fontLarge = Font.getFont(64, 1, 16);
    private static Font smallFont = Font.getFont(0, 0, 8);
    private static int cachedFontSize = -1;
    private static int cachedFontStamp = -1;
    private static Graphics cachedGraphics = null;
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int frameCount;
    private static int animRealTicks;
    private static int accumulatedDelta;
    private static int frameDelta;
    private static boolean blinkState;
    private static int cursorX2;
    private static boolean dirty2;
    private static int focusIndex;
    private static int pageIndex2;
    private static int cursorY2;
    private static int averageStep;
    private static int animOffset;
    private static byte[] options;
    private static byte[] configData;
    private static short[] indexData;
    private static int[] colorTable;
    private static boolean initialized;
    private static boolean started;
    private static long seed;
    private static byte flags;
    private static boolean bgmPlaying;
    private static int bestScore;
    private static DataInputStream dataStream;
    private static String[] strings = new String[2550];
    private static boolean repaintPending;
    private static boolean soundPending = false;
    private static boolean canRun;
    private static boolean gameStarted;
    private static boolean inGame;
    private static boolean pausePending;
    public static boolean debugMode;
    private static boolean needsRepaint;
    private static boolean switching = false;
    private static MainMidlet currentScreen;
    public static Thread gameThread;
    private static GameScreen instance;
    private static int coinCount;
    private static Object keyLock = new Object();
    private static boolean idle;
    private static boolean exitPending;
    private static boolean autoKeyEnabled;
    private static boolean autoKeyBlocked;
    private static boolean splashStarted;
    private static boolean menuInitialized;
    private static int dialogSource;
    private static String dialogText;
    private static int[] choiceIndices = new int[6];
    private static int[] menuItems = new int[8];
    private static int fadeLevel;
    private static int cursor;
    private static int itemCount;
    private static int menuMode;
    private static int nodeText;
    private static int cursorX;
    private static int gridLeft;
    private static int gridTop;
    private static int gridWidth;
    private static int dialogCursor;
    private static boolean menuOpen;
    private static Frame[] frameList;
    private static int lastPageIndex;
    private static int bottomOverlap;
    private static int bestLevel;
    private static int bonusC;
    private static int cursorSpeed;
    private static int lastTarget;
    private static int slotCount;
    private static Sprite[] sprites;
    private static int[] drawOrder;
    private static int currentIndex;
    private static boolean busy;
    private static boolean spritesLocked;
    private static boolean blockInput;
    private static int colLeft;
    private static int dragX;
    private static int dragY;
    private static int dragTargetX;
    private static int dragTargetY;
    private static int animFrame;
    private static int boxX2;
    private static int boxY2;
    private static int boxWidth;
    private static int boxHeight;
    private static boolean dragActive;
    private static int dragMargin;
    private static int dragLerp;
    private static int cachedLevel;
    private static int scrollPos;
    private static int lastState;
    private static int menuTick;
    private static int inputFlags;
    private static int dialogReturn;
    private static int navTarget;
    private static String statusText;
    private static short[] pageBreaks = new short[400];
    private static int pageCount;
    private static int listIndex;
    private static int maxDialogCursor;
    private static int fontStyle;
    private static int maxLineWidth;
    private static int msgHeight;
    private static String messageText;
    private static boolean centeredMode;
    private static int pageIndex;
    private static boolean dialogOpen;
    private static String bannerText;
    private static int[] rankOrder;
    private static String[] choiceLabels;
    private static int difficulty;
    private static int listCount;
    private static int pageSelected;
    private static boolean namesEdited;
    private static String[] itemNames;
    private static boolean[] trophyFlags;
    private static boolean[] achievementUnlocked;
    private static boolean menuActive;
    private static boolean editing;
    private static int pendingFlags;
    private static int playIndex;
    private static int animState;
    private static int bounceY;
    private static int bounceStep;
    private static int bounceTime;
    private static int startTick;
    private static int bounceVel;
    private static boolean splashTimedOut;
    private static SessionData[] saveSlots;
    private static boolean finished;
    private static int currentAction;
    private static int nextAction;
    private static int lastActionTick;
    private static boolean deckRestored;
    private static int bestScore2;
    private static int[] turnOrder;
    private static int lastRefreshTime;
    private static int idleCount;
    private static int pendingScreenId;
    private static int screenDeadline;
    private static int[] deckOrder;
    private static int bonusA;
    private static int[] highScores;
    private static int[] lastPicks;
    private static byte[] blockData;
    private static int bonusB;

    public final void run() {
        initialized = false;
        cachedLevel = -1;
        canRun = true;
        inputFlags = 0;
        beginScroll(0, 0);
        scrollPos = 0;
        menuTick = 0;
        lastState = 0;
        statusText = null;
        try {
            openResource("i", 0L);
            configData = new byte[24];
            readFully(0, 24, configData);
            indexData = new short[495];
            for (int i = 0; i < 495; i++) {
                indexData[i] = dataStream.readShort();
            }
            colorTable = new int[110];
            for (int i = 0; i < 110; i++) {
                colorTable[i] = dataStream.readInt();
            }
            closeResource();
        } catch (Exception e) {
        }
        gameStarted = false;
        inGame = false;
        pausePending = false;
        needsRepaint = false;
        if (!initialized) {
            animOffset = (int) System.currentTimeMillis();
            animRealTicks = 0;
            focusIndex = 0;
            pageIndex2 = 0;
            resetTimer();
            if ((options = loadRecord("ropt")) == null || options.length != 7) {
                if (options != null) {
                    options = null;
                }
                options = new byte[7];
                for (int i = 0; i < 7; i++) {
                    options[i] = 0;
                }
                options[0] = 1;
                options[1] = 0;
            }
            options[0] = 0;
            flags = options[1];
            options[1] = 0;
            int idx = 0;
            if (!soundEnabled) {
                initSound();
            }
            if (menuOffset[0] <= 0) {
                menuOffset[0] = 1;
                if (options[0] != 0) {
                    loadSoundData();
                }
            }
            sprites = new Sprite[20];
            drawOrder = new int[20];
            slotCount = 0;
            currentIndex = -1;
            colLeft = -1;
            spritesLocked = false;
            busy = false;
            menuOpen = false;
            frameList = new Frame[10];
            lastPageIndex = 0;
            checkFocusSprite(true);
            autoKeyEnabled = true;
            gridLeft = -1;
            splashStarted = false;
            menuInitialized = false;
            nodeText = -1;
            gridTop = -1;
            autoKeyBlocked = false;
            lastRefreshTime = animRealTicks;
            editing = false;
            idleCount = 0;
            namesEdited = false;
            pendingScreenId = -1;
            difficulty = 1;
            listCount = 2;
            deckRestored = false;
            saveSlots = new SessionData[4];
            for (int slot = 0; slot < 4; slot++) {
                saveSlots[slot] = new SessionData();
                saveSlots[slot].name = "";
                saveSlots[slot].url = "";
                saveSlots[slot].lives = 0;
                saveSlots[slot].speed = slot;
                saveSlots[slot].delay = 0;
            }
            itemNames = new String[4];
            for (int slot = 0; slot < 4; slot++) {
                itemNames[slot] = "";
            }
            trophyFlags = new boolean[10];
            achievementUnlocked = new boolean[10];
            for (int slot = 0; slot < 10; slot++) {
                achievementUnlocked[slot] = false;
            }
            loadTrophies();
            turnOrder = new int[2];
            for (int slot = 0; slot < 2; slot++) {
                turnOrder[slot] = slot;
            }
            shuffle(turnOrder);
            bestScore2 = -1;
            choiceLabels = null;
            highScores = new int[5];
            for (int slot = 0; slot < highScores.length; slot++) {
                highScores[slot] = -1;
            }
            blockData = loadBlock(0, 62, 146, null);
            lastPicks = new int[5];
            for (int slot = 0; slot < lastPicks.length; slot++) {
                lastPicks[slot] = -1;
            }
            deckOrder = new int[485];
            if (!deckRestored) {
                bonusB = 1;
                // advance the random generator by a random amount
                for (int n = nextRandom() & 0x7fff; n >= 0; n--) {
                    nextRandom2();
                }
                startShuffle();
            } else {
                shuffleDeck();
                bonusA++;
            }
            loadStrings(0);
            initialized = true;
            loadSprite(0);
            started = true;
        }
        gameStarted = false;
        inGame = false;
        pausePending = false;
        needsRepaint = false;
        dialogOpen = false;
        bgmPlaying = false;
        debugMode = false;
        resetScreen();
        resetKeys();
        while (gameThread != null) {
            idle = false;
            while (debugMode) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                if (gameThread == null) {
                    return;
                }
            }
            updateTimer();
            processKeyEvents();
            if (gameThread == null) {
                return;
            }
            if (inputFlags != 0 && (inputFlags & 1) != 0) {
                if (isKeyDown(131083) && !isPageEnd() && (pageIndex > 0 || scrollPos > 0)) {
                    accelerateScroll(-frameDelta * 48);
                }
                if (isKeyDown(131085) && !isPageEnd() && pageIndex < pageCount - 1) {
                    accelerateScroll(frameDelta * 48);
                }
            }
            if (dialogOpen) {
                needsRepaint = true;
            } else {
                if (blockInput) {
                    selectItemById(-1);
                }
                if (dragActive && currentIndex != -1 && !sprites[currentIndex].hidden) {
                    int current;
                    int x = itemScreenX(current = currentIndex) + dragX;
                    int y = itemScreenY(current) + dragY;
                    int width = sprites[current].width;
                    int height = sprites[current].height;
                    int dx = 0;
                    int dy = 0;
                    if (x + width + dragMargin > boxX2 + boxWidth) {
                        dx = boxX2 + boxWidth - x - width - dragMargin;
                    }
                    if (y + height + dragMargin > boxY2 + boxHeight) {
                        dy = boxY2 + boxHeight - y - height - dragMargin;
                    }
                    if (x - dragMargin < boxX2) {
                        dx = boxX2 - x + dragMargin;
                    }
                    if (y - dragMargin < boxY2) {
                        dy = boxY2 - y + dragMargin;
                    }
                    int nx = dragX + dx;
                    int ny = dragY + dy;
                    int cx = nx;
                    int step = 400;
                    int tgtY = ny;
                    int cy = nx;
                    int clampedX = clampItemX(nx);
                    int clampedY = clampItemY(tgtY);
                    if (clampedX != dragX || clampedY != dragY) {
                        dragLerp = 400;
                        dragTargetX = getGradientStart();
                        dragTargetY = getGradientEnd();
                        dragX = clampedX;
                        dragY = clampedY;
                        animFrame = animRealTicks;
                    }
                }
                if (!isKeyDown(bonusC)) {
                    bonusC = 0;
                } else {
                    // key repeat: first after 400 ms, then every 100 ms
                    int elapsed;
                    while ((elapsed = animRealTicks - lastTarget) > 400 && cursorSpeed < 1 || elapsed > 100 && cursorSpeed >= 1) {
                        handleNavigation(bonusC);
                        if (cursorSpeed < 1) {
                            lastTarget += 400;
                        } else {
                            lastTarget += 100;
                        }
                        cursorSpeed++;
                    }
                }
            }
            if (inGame) {
                int handled;
                if (finished) {
                    handled = 0;
                } else {
                    if (pendingScreenId < 0 || animRealTicks > screenDeadline) {
                        toggleScreen();
                    }
                    if (nextAction >= 0) {
                        int action;
                        switch (action = currentAction) {
                            case 6:
                                setTargetLevel(0, true);
                                break;
                            case 7:
                                setTargetLevel(0, true);
                                break;
                            case 9:
                                rankOrder = null;
                                for (int j = 0; j < listCount; j++) {
                                    saveSlots[j].level = saveSlots[j].lives;
                                }
                                break;
                            default:
                                break;
                        }
                        int next;
                        switch (next = nextAction) {
                            case 5:
                                updateLabels();
                                break;
                            case 6:
                                drawTitle();
                                break;
                            case 7:
                                resetState();
                                break;
                            case 8:
                                drawMenuButtons();
                                break;
                            case 9:
                                insertScore();
                                break;
                            case 10:
                                bannerText = replacePlaceholder(strings[120], new StringBuffer().append("").append(pageSelected + 1).toString(), 1);
                                break;
                            default:
                                break;
                        }
                        lastActionTick = animRealTicks;
                        currentAction = nextAction;
                        nextAction = -1;
                        resetKeys();
                    }
                    switch (currentAction) {
                        case 6:
                            updateIntro();
                            break;
                        case 7:
                            handleIntro();
                            break;
                        case 9:
                            updateScoreText();
                            break;
                        default:
                            break;
                    }
                    needsRepaint = true;
                    handled = 1;
                }
                if (handled == 0) {
                    switching = true;
                    if (gameThread == null) {
                        return;
                    }
                    clearStrings(3);
                    unloadSprite(2);
                    resetTimer();
                    gameStarted = false;
                    inGame = false;
                    needsRepaint = false;
                    resetScreen();
                    resetKeys();
                    switching = false;
                }
            } else if (!tickFrame()) {
                switching = true;
                if (gameThread == null) {
                    return;
                }
                needsRepaint = false;
                inGame = true;
                if (!gameStarted) {
                    clearDialog();
                    resetTimer();
                    gameStarted = true;
                    startNewGame2();
                } else if (messageText != null) {
                    layoutText(listIndex, fontStyle, messageText, maxLineWidth, msgHeight, false, centeredMode);
                    inputFlags = navTarget;
                }
                resetKeys();
                switching = false;
            }
            if (gameThread == null) {
                return;
            }
            updateScroll();
            if (needsRepaint) {
                instance.requestRepaint();
                // wait until the frame has been painted
                do {
                    repaintPending = false;
                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }
                } while (!canRun || repaintPending);
                needsRepaint = false;
            } else {
                if (gameThread == null) {
                    return;
                }
                try {
                    Thread.yield();
                } catch (Exception e) {
                }
            }
            if (!inGame & idle & coinCount + 10000 < (int) System.currentTimeMillis()) {
                synchronized (keyLock) {
                    try {
                        keyLock.wait(10000L);
                    } catch (Exception e) {
                        coinCount = (int) System.currentTimeMillis();
                    }
                }
            }
        }
    }

    public static void stopGame() {
        gameThread = null;
        stopAllSounds();
        loadOptions();
    }

    private static void resetMenu() {
        int one = 1;
        stopAllSounds();
        inGame = false;
        resetScreen();
    }

    private static void resetScreen() {
        if (autoKeyEnabled) {
            loadSprite(1);
            loadStrings(1);
            options[0] = 0;
            showDialogIfNew(9);
            return;
        }
        exitPending = false;
        fadeLevel = -1;
        if (gameStarted) {
            if (gridTop != -1) {
                pushPage(gridTop);
                gridTop = -1;
            } else {
                pushPage(2);
            }
            stopAllSounds();
            return;
        }
        loadStrings(2);
        if (!menuInitialized && !menuInitialized) {
            pendingFlags = 0;
            playIndex = 0;
            loadSlotNames();
            if (options[6] != 0) {
                options[6] = 0;
                loadOptions();
                doAction(15);
            }
            menuInitialized = true;
        }
        pushPage(0);
        if (gridLeft != -1) {
            pushPage(gridLeft);
            gridLeft = -1;
        }
    }

    private static void clearDialog() {
        clearStrings(2);
        dialogText = null;
    }

    private static boolean tickFrame() {
        if (autoKeyEnabled) {
            if (!autoKeyBlocked) {
                if (!splashStarted) {
                    bounceY = 240 * 65536;
                    bounceStep = 0;
                    startTick = bounceTime = animRealTicks;
                    bounceVel = 2 * 65536;
                    animState = 143;
                    splashTimedOut = false;
                    if (options[6] != 0) {
                        bounceStep = 666;
                        instance.keyPressed(indexData[15] - 50);
                    }
                    splashStarted = true;
                }
                if (!splashTimedOut && animRealTicks - startTick >= 3000) {
                    setScreen(17);
                    splashTimedOut = true;
                }
                if (bounceStep == 2) {
                    bounceStep = 666;
                    instance.keyPressed(indexData[15] - 50);
                }
            }
            needsRepaint = true;
            return true;
        }
        if (exitPending) {
            return false;
        }
        while (cursorX > cursor) {
            cursorX--;
        }
        while (cursorX + gridWidth <= cursor) {
            cursorX++;
        }
        refreshMetrics();
        menuActive = true;
        if (pendingScreenId < 0 || animRealTicks > screenDeadline) {
            toggleScreen();
        }
        needsRepaint = true;
        return true;
    }

    private static boolean showDialogIfNew(int index) {
        int item = index;
        short kind = indexData[383 + ((item << 2) + 1)];
        if (!autoKeyBlocked && kind == 1) {
            autoKeyBlocked = true;
            dialogSource = item;
            dialogReturn = inputFlags;
            int copy = item;
            if ((dialogText = item == 7 ? strings[96] : null) == null) {
                dialogText = replacePlaceholder(strings[3], strings[indexData[383 + ((item << 2) + 3)]], 1);
            }
            drawWrappedText(32772, new StringBuffer().append("\u0016").append(dialogText).toString(), 18, getMenuTop(), 204, 287 - getMenuTop(), 0, 0, 12, false);
            setTargetLevel(-1, false);
            dialogCursor = 0;
            return false;
        }
        return true;
    }

    private static void handleAction(int index, int state) {
        short kind = indexData[383 + (index << 2)];
        short value = indexData[383 + ((index << 2) + 1)];
        if (kind == 1 && state == 1) {
            pushPage(value);
        }
        if (kind == 4 && state == 1) {
            options[value] = (byte) (1 - options[value]);
            loadOptions();
            if (value == 0) {
                stopAllSounds();
                playSound(3, 128, 1);
            }
            handleSoftKey(value);
        }
        if (kind == 5) {
            if (state == 1) {
                adjustVolume(value, 100);
            }
            if (state == 2) {
                adjustVolume(value, 1);
            }
            if (state == 3) {
                adjustVolume(value, -1);
            }
            if (value == 0 && options[value] == 0) {
                stopAllSounds();
            }
            loadOptions();
            handleSoftKey(value);
        }
        if (kind == 2 && state == 1 && showDialogIfNew(index)) {
            int id = index;
            if (index == 10) {
                exitPending = true;
            }
            if (id == 5) {
                MainMidlet screen;
                (screen = currentScreen).destroyApp(false);
            }
            if (id == 12) {
                popPage();
            }
            if (id == 13) {
                if (dialogSource != -1) {
                    handleAction(dialogSource, 1);
                    autoKeyBlocked = false;
                    setTargetLevel(dialogReturn, false);
                } else {
                    autoKeyBlocked = false;
                }
            }
            if (id == 14) {
                autoKeyBlocked = false;
                if (dialogSource != -1) {
                    setTargetLevel(dialogReturn, false);
                }
            }
            if (id == 7) {
                int level = cachedLevel;
                for (int k = 0; k < 4; k++) {
                    resetScores(k);
                }
                cachedLevel = level;
                deleteRecord("savegame");
                deleteRecord("trophies");
                for (int k = 0; k < 10; k++) {
                    trophyFlags[k] = false;
                }
                deleteRecord("names");
                resetSlotNames();
                options[5] = 0;
                options[6] = 0;
                options[3] = 0;
                options[4] = 0;
                loadOptions();
                idleCount = 0;
                startShuffle();
            }
            if (id == 9) {
                options[1] = flags;
                if (options[1] == 0) {
                    options[1] = 64;
                }
                options[0] = 1;
                setVolume(options[1]);
                loadSoundData();
            }
        }
        if (kind == 3 && state == 1 && showDialogIfNew(index)) {
            doAction(index);
        }
    }

    private static void handleKey(int key) {
        if (exitPending) {
            return;
        }
        if (autoKeyBlocked) {
            if (keyMatches(key, 196623)) {
                playSound(1, 128, 1);
                handleAction(13, 1);
            }
            if (keyMatches(key, 43)) {
                playSound(1, 128, 1);
                handleAction(14, 1);
            }
            if (keyMatches(key, 131083) && --dialogCursor < 0) {
                dialogCursor = 0;
            }
            if (keyMatches(key, 131085) && ++dialogCursor >= maxDialogCursor - 1) {
                dialogCursor = maxDialogCursor - 1;
            }
        } else if (autoKeyEnabled) {
            if (splashStarted) {
                int proceed;
                if (bounceStep != 666 && !keyMatches(key, 196616)) {
                    proceed = 1;
                } else {
                    if (!splashTimedOut) {
                        pendingScreenId = -1;
                        toggleScreen();
                    }
                    proceed = 0;
                }
                if (proceed == 0) {
                    autoKeyEnabled = false;
                    unloadSprite(1);
                    clearStrings(1);
                    resetScreen();
                    resetKeys();
                }
            }
        } else {
            switch (menuMode) {
                case 0:
                case 5: {
                    int dir = 0;
                    if (keyMatches(key, 131083)) {
                        dir = -1;
                        playSound(2, 128, 1);
                    }
                    if (keyMatches(key, 131085)) {
                        dir = 1;
                        playSound(2, 128, 1);
                    }
                    // move the cursor, skipping items that cannot be selected
                    while (dir != 0) {
                        blinkState = true;
                        cursorX2 = animRealTicks;
                        if ((cursor += dir) < 0) {
                            cursor = itemCount - 1;
                        }
                        if (cursor >= itemCount) {
                            cursor = 0;
                        }
                        short kind;
                        if ((kind = indexData[383 + ((menuItems[cursor] << 2) + 2)]) == 0) {
                            dir = 0;
                        }
                    }
                    int item = menuItems[cursor];
                    if (!keyMatches(key, 196623) && !keyMatches(key, 131096) && !keyMatches(key, 131098)) {
                        break;
                    }
                    int param = 1;
                    if (keyMatches(key, 196623)) {
                        playSound(1, 128, 1);
                    } else if (keyMatches(key, 131096)) {
                        param = 2;
                    } else if (keyMatches(key, 131098)) {
                        param = 3;
                    }
                    handleAction(item, param);
                    break;
                }
                case 2:
                    if (fadeLevel >= 0) {
                        int sub = choiceIndices[fadeLevel];
                        int key2 = key;
                        if (!editing) {
                            switch (sub) {
                                case 8: {
                                    int key3 = key2;
                                    if (keyMatches(key2, 131076)) {
                                        cycleMode(false);
                                    }
                                    if (keyMatches(key3, 131078)) {
                                        cycleMode(true);
                                    }
                                    if (keyMatches(key3, 43)) {
                                        popPage();
                                        setTargetLevel(0, true);
                                        playSound(1, 128, 1);
                                    }
                                    if (keyMatches(key3, 131072)) {
                                        moveCursor(4);
                                    }
                                    if (keyMatches(key3, 131074)) {
                                        moveCursor(2);
                                    }
                                    break;
                                }
                                case 9:
                                    if (keyMatches(key2, 43)) {
                                        popPage();
                                        setTargetLevel(0, true);
                                        playSound(1, 128, 1);
                                    }
                                    if (keyMatches(key2, 131076)) {
                                        changeTrophy(-1);
                                    }
                                    if (keyMatches(key2, 131078)) {
                                        changeTrophy(1);
                                    }
                                    break;
                                case 10:
                                    if (keyMatches(key2, 43)) {
                                        popPage();
                                        setTargetLevel(0, true);
                                        playSound(1, 128, 1);
                                    }
                                    break;
                                case 13: {
                                    int key3 = key2;
                                    if (keyMatches(key2, 43) && !editing) {
                                        saveSlotNames();
                                        resetMenu2();
                                        popPage();
                                        playSound(0, 128, 1);
                                        break;
                                    }
                                    if (getCurrentItemId() >= 1001 && getCurrentItemId() <= 1004) {
                                        int slot = getCurrentItemId() - 1001;
                                        if (keyMatches(key3, 131076)) {
                                            cycleSlotName(false, slot);
                                        }
                                        if (keyMatches(key3, 131078)) {
                                            cycleSlotName(true, slot);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    if (keyMatches(key, 131083) || keyMatches(key, 131085)) {
                        blinkState = true;
                        cursorX2 = animRealTicks;
                    }
                    return;
                default:
                    break;
            }
            if (keyMatches(key, 43)) {
                playSound(0, 128, 1);
                if (fadeLevel == 0) {
                    if (gameStarted) {
                        handleAction(10, 1);
                    } else {
                        handleAction(5, 1);
                    }
                } else {
                    handleAction(12, 1);
                }
            }
        }
    }
}
