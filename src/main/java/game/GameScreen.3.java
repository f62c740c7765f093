package game;
import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] rgbBuffer;
    private static int rgbWidth;
    private static int rgbHeight;
    private static int rgbOffset;
    private static boolean hasAlpha;
    private static byte[] trnsType;
    private static byte[] iendChunk;
    private static byte[] idatChunk;
    private static boolean busy;
    private static byte[] chunkBuffer;
    private static byte[] imageBuffer;
    private static int paletteIndex;
    private static boolean keyHeld;
    private static int bytesRead;
    private static byte[] decodedPixels;
    private static int[] lineOffsets;
    private static int readPos;
    private static int frameCount;
    private static byte[] runFlags;
    private static Player currentPlayer;
    private static int volume;
    private static Object[] listItems;
    private static boolean audioInitialized;
    private static Font fontBoldSmall;
    private static Font mediumFont;
    private static Font largeFont;
    private static Font bodyFont;
    private static int lastFontStyle;
    private static int pendingAction;
    private static Graphics cachedGraphics;
    private static int clipX;
    private static int clipY;
    private static int clipWidth2;
    private static int clipHeight2;
    private static int elapsedTime;
    private static int coins;
    private static int scrollUnit;
    private static boolean cursorMoved;
    private static int cursorMoveTime;
    private static boolean animating2;
    private static int animStep;
    private static int animPhase3;
    private static int bannerY;
    private static int bannerOffset;
    private static int startMillis;
    private static byte[] saveData;
    private static byte[] headerBytes;
    private static short[] configShorts;
    private static int[] configInts;
    private static boolean initialized;
    private static boolean isCursorVisible;
    private static long lastTickMillis;
    private static byte savedVolume;
    private static boolean dirty2;
    private static int dotPhase;
    private static DataInputStream resourceStream;
    private static String[] strings;
    private static boolean frameDone;
    private static boolean frameReady;
    private static boolean frameDone2;
    private static boolean busy2;
    private static boolean inGame;
    private static boolean isOver;
    public static boolean hidden;
    private static boolean inputLocked;
    private static boolean exiting;
    private static MainMidlet app;
    public static Thread gameThread;
    private static GameScreen instance;
    private static int lastKeyTime;
    private static Object lock;
    private static boolean idleWait;
    private static boolean leavingMenu;
    private static boolean splashActive;
    private static boolean confirmOpen;
    private static boolean splashStarted;
    private static boolean menuPrepared;
    private static int confirmItem;
    private static String dialogText;
    private static int[] menuStack;
    private static int[] menuOptions;
    private static int menuStackIndex;
    private static int menuCursor;
    private static int menuOptionCount;
    private static int menuType;
    private static int queuedMenu;
    private static int menuScrollTop;
    private static int deferredMenu;
    private static int returnMenu;
    private static int menuVisibleRows;
    private static int dialogCursor;
    private static boolean bossActive;
    private static Level[] levelList;
    private static int levelCount;
    private static int bottomShift;
    private static int boxWidth;
    private static int repeatKey;
    private static int repeatCount;
    private static int repeatTime;
    private static int itemCount;
    private static MenuItem[] slots;
    private static int[] itemSlots;
    private static int activeItem;
    private static boolean blinking;
    private static boolean animating;
    private static boolean aiEnabled;
    private static int bonusCount;
    private static int viewOffsetX;
    private static int viewOffsetY;
    private static int scrollFromX;
    private static int scrollFromY;
    private static int scrollStartTime;
    private static int viewLeft;
    private static int viewTop;
    private static int viewWidth;
    private static int viewHeight;
    private static boolean followFocus;
    private static int focusMargin;
    private static int scrollDuration;
    private static int currentSlot;
    private static int scrollPos;
    private static int colCount;
    private static int maxRows;
    private static int inputMode;
    private static int savedInputMode;
    private static int pendingInputMode;
    private static String errorText;
    private static short[] attrData;
    private static int pageCount;
    private static int textX;
    private static int dialogOptionCount;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static String hintText;
    private static boolean textWrap;
    private static int pageIndex;
    private static boolean loadingPending;
    private static String messageText;
    private static int[] jumpTable;
    private static String[] hintLines;
    private static int difficulty;
    private static int playerCount;
    private static int levelIndex;
    private static boolean helpShown;
    private static String[] choiceLabels;
    private static boolean[] trophiesUnlocked;
    private static boolean[] trophiesSeen;
    private static boolean confirmPending;
    private static boolean cancelPending;
    private static int bufferSize;
    private static int dialogRight;
    private static int fadeAlpha;
    private static int energy;
    private static int splashState;
    private static int infoX;
    private static int infoY;
    private static int hitDuration;
    private static boolean infoVisible;
    private static SessionData[] players;
    private static boolean actorsLoaded;
    private static int currentScreen;
    private static int nextScreen;
    private static int screenStartTime;
    private static boolean actorFlag;
    private static int animIndex;
    private static int[] animSequence;
    private static int bgSpeed;
    private static int bgDepth;
    private static int autoSaveSlot;
    private static int autoSaveTime;
    private static int[] parallaxTable;
    private static int bonusCount2;
    private static int[] colorTable;
    private static int[] bestScores;
    private static byte[] iconBytes;
    private static int randomSeed;

    public final void run() {
        initialized = false;
        currentSlot = -1;
        frameDone2 = true;
        inputMode = 0;
        beginScroll(0, 0);
        scrollPos = 0;
        maxRows = 0;
        colCount = 0;
        errorText = null;
        try {
            openStream("i", 0L);
            headerBytes = new byte[24];
            readFully(0, 24, headerBytes);
            configShorts = new short[499];
            for (int idx = 0; idx < 499; idx++) {
                configShorts[idx] = resourceStream.readShort();
            }
            configInts = new int[111];
            for (int idx = 0; idx < 111; idx++) {
                configInts[idx] = resourceStream.readInt();
            }
            closeStream();
        } catch (Exception ex) {
        }
        busy2 = false;
        inGame = false;
        isOver = false;
        inputLocked = false;
        if (!initialized) {
            startMillis = (int) System.currentTimeMillis();
            elapsedTime = 0;
            animStep = 0;
            animPhase3 = 0;
            resetTiming();
            saveData = loadRecord("ropt");
            boolean b = saveData != null && saveData.length == 7;
            if (!b) {
                if (saveData != null) {
                    saveData = null;
                }
                saveData = new byte[7];
                for (int idx = 0; idx < 7; idx++) {
                    saveData[idx] = 0;
                }
                saveData[0] = 1;
                saveData[1] = 0;
            }
            saveData[0] = 0;
            savedVolume = saveData[1];
            saveData[1] = 0;
            if (!audioInitialized) {
                initAudio();
            }
            if (runFlags[0] <= 0) {
                runFlags[0] = 1;
                if (saveData[0] != 0) {
                    loadSounds();
                }
            }
            slots = new MenuItem[20];
            itemSlots = new int[20];
            itemCount = 0;
            activeItem = -1;
            bonusCount = -1;
            animating = false;
            blinking = false;
            bossActive = false;
            levelList = new Level[10];
            levelCount = 0;
            ensureFocus(true);
            splashActive = true;
            deferredMenu = -1;
            splashStarted = false;
            menuPrepared = false;
            queuedMenu = -1;
            returnMenu = -1;
            confirmOpen = false;
            bgSpeed = elapsedTime;
            cancelPending = false;
            bgDepth = 0;
            helpShown = false;
            autoSaveSlot = -1;
            difficulty = 1;
            playerCount = 2;
            actorFlag = false;
            players = new SessionData[4];
            for (int slot = 0; slot < 4; slot++) {
                players[slot] = new SessionData();
                players[slot].name = "";
                players[slot].url = "";
                players[slot].lives = 0;
                players[slot].speed = slot;
                players[slot].delay = 0;
            }
            choiceLabels = new String[4];
            for (int slot = 0; slot < 4; slot++) {
                choiceLabels[slot] = "";
            }
            trophiesUnlocked = new boolean[10];
            trophiesSeen = new boolean[10];
            for (int slot = 0; slot < 10; slot++) {
                trophiesSeen[slot] = false;
            }
            loadTrophies();
            animSequence = new int[10];
            for (int slot = 0; slot < 10; slot++) {
                animSequence[slot] = slot;
            }
            shuffle(animSequence);
            animIndex = -1;
            hintLines = null;
            colorTable = new int[5];
            for (int slot = 0; slot < colorTable.length; slot++) {
                colorTable[slot] = -1;
            }
            iconBytes = readBlock(0, 62, 101, null);
            bestScores = new int[5];
            for (int slot = 0; slot < bestScores.length; slot++) {
                bestScores[slot] = -1;
            }
            parallaxTable = new int[495];
            if (!actorFlag) {
                randomSeed = 1;
                // advance the generator by a random number of steps
                for (int n = nextRandom() & 32767; n >= 0; --n) {
                    nextRandom2();
                }
                initShuffle();
            } else {
                shuffleIndices();
                ++bonusCount2;
            }
            loadStrings(0);
            initialized = true;
            loadSprite(0);
            isCursorVisible = true;
        }
        busy2 = false;
        inGame = false;
        isOver = false;
        inputLocked = false;
        loadingPending = false;
        dirty2 = false;
        hidden = false;
        enterMenu();
        resetKeys();
        while (gameThread != null) {
            idleWait = false;
            while (hidden) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ex2) {
                }
                if (gameThread == null) {
                    return;
                }
            }
            updateTiming();
            processKeys();
            if (gameThread == null) {
                return;
            }
            if (inputMode != 0 && (inputMode & 0x1) != 0x0) {
                if (isAnyKeyDown(131083) && !atEnd() && (pageIndex > 0 || scrollPos > 0)) {
                    addVelocity(-scrollUnit * 48);
                }
                if (isAnyKeyDown(131085) && !atEnd() && pageIndex < pageCount - 1) {
                    addVelocity(scrollUnit * 48);
                }
            }
            if (loadingPending) {
                inputLocked = true;
            } else {
                if (aiEnabled) {
                    selectItem(-1);
                }
                // keep the focused item inside the visible area
                if (followFocus && activeItem != -1 && !slots[activeItem].disabled) {
                    int sel = activeItem;
                    int x = getItemX(sel) + viewOffsetX;
                    int y = getItemY(sel) + viewOffsetY;
                    int w = slots[sel].width;
                    int hgt = slots[sel].height;
                    int dx = 0;
                    int dy = 0;
                    if (x + w + focusMargin > viewLeft + viewWidth) {
                        dx = viewLeft + viewWidth - x - w - focusMargin;
                    }
                    if (y + hgt + focusMargin > viewTop + viewHeight) {
                        dy = viewTop + viewHeight - y - hgt - focusMargin;
                    }
                    if (x - focusMargin < viewLeft) {
                        dx = viewLeft - x + focusMargin;
                    }
                    if (y - focusMargin < viewTop) {
                        dy = viewTop - y + focusMargin;
                    }
                    int nx = viewOffsetX + dx;
                    int ny = viewOffsetY + dy;
                    nx = clampX(nx);
                    ny = clampY(ny);
                    if (nx != viewOffsetX || ny != viewOffsetY) {
                        scrollDuration = 400;
                        scrollFromX = currentOffsetX();
                        scrollFromY = currentOffsetY();
                        viewOffsetX = nx;
                        viewOffsetY = ny;
                        scrollStartTime = elapsedTime;
                    }
                }
                if (!isAnyKeyDown(repeatKey)) {
                    repeatKey = 0;
                } else {
                    // key repeat: first repeat after 400 ms, then every 100 ms
                    int diff;
                    for (; (diff = elapsedTime - repeatTime) > 400 && repeatCount < 1 || (diff > 100 && repeatCount >= 1); ++repeatCount) {
                        handleKey2(repeatKey);
                        if (repeatCount < 1) {
                            repeatTime += 400;
                        } else {
                            repeatTime += 100;
                        }
                    }
                }
            }
            if (inGame) {
                int handled;
                if (actorsLoaded) {
                    handled = 0;
                } else {
                    if (autoSaveSlot < 0 || elapsedTime > autoSaveTime) {
                        cycleScreen();
                    }
                    if (nextScreen >= 0) {
                        switch (currentScreen) {
                            case 6: {
                                setSelection(0, true);
                                break;
                            }
                            case 7: {
                                setSelection(0, true);
                                break;
                            }
                            case 9: {
                                jumpTable = null;
                                for (int idx = 0; idx < playerCount; ++idx) {
                                    players[idx].level = players[idx].lives;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        switch (nextScreen) {
                            case 5: {
                                refreshRanking();
                                break;
                            }
                            case 6: {
                                showHeader();
                                break;
                            }
                            case 7: {
                                resetMenu();
                                break;
                            }
                            case 8: {
                                resetRound();
                                break;
                            }
                            case 9: {
                                buildScoreboard();
                                break;
                            }
                            case 10: {
                                messageText = replacePlaceholder(strings[112], new StringBuffer().append("").append(levelIndex + 1).toString(), 1);
                                break;
                            }
                            default:
                                break;
                        }
                        screenStartTime = elapsedTime;
                        currentScreen = nextScreen;
                        nextScreen = -1;
                        resetKeys();
                    }
                    switch (currentScreen) {
                        case 6: {
                            tickNameBanner();
                            break;
                        }
                        case 7: {
                            handleHelpInput();
                            break;
                        }
                        case 9: {
                            updateScoreAnimation();
                            break;
                        }
                        default:
                            break;
                    }
                    inputLocked = true;
                    handled = 1;
                }
                if (handled == 0) {
                    exiting = true;
                    if (gameThread == null) {
                        return;
                    }
                    clearStrings(3);
                    unloadSprite(2);
                    resetTiming();
                    busy2 = false;
                    inGame = false;
                    inputLocked = false;
                    enterMenu();
                    resetKeys();
                    exiting = false;
                }
            } else if (!updateState()) {
                exiting = true;
                if (gameThread == null) {
                    return;
                }
                inputLocked = false;
                inGame = true;
                if (!busy2) {
                    clearDialog();
                    resetTiming();
                    busy2 = true;
                    resetGame();
                } else if (hintText != null) {
                    layoutText(textX, textY, hintText, textWidth, textHeight, false, textWrap);
                    inputMode = pendingInputMode;
                }
                resetKeys();
                exiting = false;
            }
            if (gameThread == null) {
                return;
            }
            updateScroll();
            if (inputLocked) {
                instance.requestFrame();
                do {
                    frameDone = false;
                    try {
                        Thread.yield();
                    } catch (Exception ex3) {
                    }
                } while (!frameDone2 || frameDone);
                inputLocked = false;
            } else {
                if (gameThread == null) {
                    return;
                }
                try {
                    Thread.yield();
                } catch (Exception ex4) {
                }
            }
            if (!inGame & idleWait & lastKeyTime + 10000 < (int) System.currentTimeMillis()) {
                synchronized (lock) {
                    try {
                        lock.wait(10000L);
                    } catch (Exception ex5) {
                        lastKeyTime = (int) System.currentTimeMillis();
                    }
                }
            }
        }
    }

    public static void shutdown() {
        gameThread = null;
        stopMusic();
        saveOptions();
    }

    private static void returnToMenu() {
        stopMusic();
        inGame = false;
        enterMenu();
    }

    private static void enterMenu() {
        if (splashActive) {
            loadSprite(1);
            loadStrings(1);
            saveData[0] = 0;
            confirmAction(9);
            return;
        }
        leavingMenu = false;
        menuStackIndex = -1;
        if (busy2) {
            if (returnMenu != -1) {
                openMenu(returnMenu);
                returnMenu = -1;
            } else {
                openMenu(2);
            }
            stopMusic();
            return;
        }
        loadStrings(2);
        if (!menuPrepared && !menuPrepared) {
            bufferSize = 0;
            dialogRight = 0;
            resetMenuState();
            if (saveData[6] != 0) {
                saveData[6] = 0;
                saveOptions();
                showPage(15);
            }
            menuPrepared = true;
        }
        openMenu(0);
        if (deferredMenu != -1) {
            openMenu(deferredMenu);
            deferredMenu = -1;
        }
    }

    private static void clearDialog() {
        clearStrings(2);
        dialogText = null;
    }

    private static boolean updateState() {
        if (splashActive) {
            if (!confirmOpen) {
                if (!splashStarted) {
                    energy = 15728640;
                    splashState = 0;
                    infoY = infoX = elapsedTime;
                    hitDuration = 131072;
                    fadeAlpha = 112;
                    infoVisible = false;
                    if (saveData[6] != 0) {
                        splashState = 666;
                        instance.keyPressed(configShorts[15] - 50);
                    }
                    splashStarted = true;
                }
                if (!infoVisible && elapsedTime - infoY >= 3000) {
                    showPrompt(17);
                    infoVisible = true;
                }
                if (splashState == 2) {
                    splashState = 666;
                    instance.keyPressed(configShorts[15] - 50);
                }
            }
            inputLocked = true;
            return true;
        }
        if (leavingMenu) {
            return false;
        }
        while (menuScrollTop > menuCursor) {
            menuScrollTop--;
        }
        while (menuScrollTop + menuVisibleRows <= menuCursor) {
            menuScrollTop++;
        }
        updateMenuLayout();
        confirmPending = true;
        if (autoSaveSlot < 0 || elapsedTime > autoSaveTime) {
            cycleScreen();
        }
        inputLocked = true;
        return true;
    }

    // Menu items are stored in configShorts as four shorts each, starting at index 387.
    private static boolean confirmAction(int item) {
        short kind = configShorts[387 + ((item << 2) + 1)];
        if (!confirmOpen && kind == 1) {
            confirmOpen = true;
            confirmItem = item;
            savedInputMode = inputMode;
            if ((dialogText = item == 7 ? strings[88] : null) == null) {
                dialogText = replacePlaceholder(strings[3], strings[configShorts[387 + ((item << 2) + 3)]], 1);
            }
            showDialog(32772, new StringBuffer().append("\u0016").append(dialogText).toString(), 18, headerHeight(), 204, 287 - headerHeight(), 0, 0, 12,
                    false);
            setSelection(-1, false);
            dialogCursor = 0;
            return false;
        }
        return true;
    }

    private static void activateMenuItem(int item, int action) {
        short kind = configShorts[387 + (item << 2)];
        short arg = configShorts[387 + ((item << 2) + 1)];
        if (kind == 1 && action == 1) {
            openMenu(arg);
        }
        if (kind == 4 && action == 1) {
            saveData[arg] = (byte) (1 - saveData[arg]);
            saveOptions();
            if (arg == 0) {
                stopMusic();
                playSound(3, 128, 1);
            }
            onOptionChanged(arg);
        }
        if (kind == 5) {
            if (action == 1) {
                adjustOption(arg, 100);
            }
            if (action == 2) {
                adjustOption(arg, 1);
            }
            if (action == 3) {
                adjustOption(arg, -1);
            }
            if (arg == 0 && saveData[arg] == 0) {
                stopMusic();
            }
            saveOptions();
            onOptionChanged(arg);
        }
        if (kind == 2 && action == 1 && confirmAction(item)) {
            if (item == 10) {
                leavingMenu = true;
            }
            if (item == 5) {
                app.destroyApp(false);
            }
            if (item == 12) {
                goBack();
            }
            if (item == 13) {
                if (confirmItem != -1) {
                    activateMenuItem(confirmItem, 1);
                    confirmOpen = false;
                    setSelection(savedInputMode, false);
                } else {
                    confirmOpen = false;
                }
            }
            if (item == 14) {
                confirmOpen = false;
                if (confirmItem != -1) {
                    setSelection(savedInputMode, false);
                }
            }
            if (item == 7) {
                int slot = currentSlot;
                for (int idx = 0; idx < 4; idx++) {
                    deleteSlot(idx);
                }
                currentSlot = slot;
                deleteRecord("savegame");
                deleteRecord("trophies");
                for (int idx = 0; idx < 10; idx++) {
                    trophiesUnlocked[idx] = false;
                }
                deleteRecord("names");
                resetPlayerNames();
                saveData[5] = 0;
                saveData[6] = 0;
                saveData[3] = 0;
                saveData[4] = 0;
                saveOptions();
                bgDepth = 0;
                initShuffle();
            }
            if (item == 9) {
                saveData[1] = savedVolume;
                if (saveData[1] == 0) {
                    saveData[1] = 64;
                }
                saveData[0] = 1;
                setVolume(saveData[1]);
                loadSounds();
            }
        }
        if (kind == 3 && action == 1 && confirmAction(item)) {
            showPage(item);
        }
    }

    private static void handleMenuKey(int key) {
        if (leavingMenu) {
            return;
        }
        if (confirmOpen) {
            if (isKey(key, 196623)) {
                playSound(1, 128, 1);
                activateMenuItem(13, 1);
            }
            if (isKey(key, 43)) {
                playSound(1, 128, 1);
                activateMenuItem(14, 1);
            }
            if (isKey(key, 131083) && --dialogCursor < 0) {
                dialogCursor = 0;
            }
            if (isKey(key, 131085) && ++dialogCursor >= dialogOptionCount - 1) {
                dialogCursor = dialogOptionCount - 1;
            }
            return;
        }
        if (splashActive) {
            if (splashStarted) {
                int waiting;
                if (splashState != 666 && !isKey(key, 196616)) {
                    waiting = 1;
                } else {
                    if (!infoVisible) {
                        autoSaveSlot = -1;
                        cycleScreen();
                    }
                    waiting = 0;
                }
                if (waiting == 0) {
                    splashActive = false;
                    unloadSprite(1);
                    clearStrings(1);
                    enterMenu();
                    resetKeys();
                }
            }
            return;
        }
        switch (menuType) {
            case 0:
            case 5:
                {
                    int step = 0;
                    if (isKey(key, 131083)) {
                        step = -1;
                        playSound(2, 128, 1);
                    }
                    if (isKey(key, 131085)) {
                        step = 1;
                        playSound(2, 128, 1);
                    }
                    // move the cursor, wrapping around, until a selectable option is reached
                    while (step != 0) {
                        cursorMoved = true;
                        cursorMoveTime = elapsedTime;
                        if ((menuCursor += step) < 0) {
                            menuCursor = menuOptionCount - 1;
                        }
                        if (menuCursor >= menuOptionCount) {
                            menuCursor = 0;
                        }
                        if (configShorts[387 + ((menuOptions[menuCursor] << 2) + 2)] == 0) {
                            step = 0;
                        }
                    }
                    int option = menuOptions[menuCursor];
                    if (!isKey(key, 196623) && !isKey(key, 131096) && !isKey(key, 131098)) {
                        break;
                    }
                    int action = 1;
                    if (isKey(key, 196623)) {
                        playSound(1, 128, 1);
                    } else if (isKey(key, 131096)) {
                        action = 2;
                    } else if (isKey(key, 131098)) {
                        action = 3;
                    }
                    activateMenuItem(option, action);
                    break;
                }
            case 2:
                if (menuStackIndex >= 0) {
                    int page = menuStack[menuStackIndex];
                    if (!cancelPending) {
                        switch (page) {
                            case 8:
                                if (isKey(key, 131076)) {
                                    cycleOption(false);
                                }
                                if (isKey(key, 131078)) {
                                    cycleOption(true);
                                }
                                if (isKey(key, 43)) {
                                    goBack();
                                    setSelection(0, true);
                                    playSound(1, 128, 1);
                                }
                                if (isKey(key, 131072)) {
                                    jumpPage(4);
                                }
                                if (isKey(key, 131074)) {
                                    jumpPage(2);
                                }
                                break;
                            case 9:
                                if (isKey(key, 43)) {
                                    goBack();
                                    setSelection(0, true);
                                    playSound(1, 128, 1);
                                }
                                if (isKey(key, 131076)) {
                                    changePage(-1);
                                }
                                if (isKey(key, 131078)) {
                                    changePage(1);
                                }
                                break;
                            case 10:
                                if (isKey(key, 43)) {
                                    goBack();
                                    setSelection(0, true);
                                    playSound(1, 128, 1);
                                }
                                break;
                            case 13:
                                if (isKey(key, 43) && !cancelPending) {
                                    commitNameEdit();
                                    saveNames();
                                    goBack();
                                    playSound(0, 128, 1);
                                    break;
                                }
                                if (focusedItemId() >= 1001 && focusedItemId() <= 1004) {
                                    int nameSlot = focusedItemId() - 1001;
                                    if (isKey(key, 131076)) {
                                        cycleNameChar(false, nameSlot);
                                    }
                                    if (isKey(key, 131078)) {
                                        cycleNameChar(true, nameSlot);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (isKey(key, 131083) || isKey(key, 131085)) {
                    cursorMoved = true;
                    cursorMoveTime = elapsedTime;
                }
                return;
            default:
                break;
        }
        if (isKey(key, 43)) {
            playSound(0, 128, 1);
            if (menuStackIndex == 0) {
                if (busy2) {
                    activateMenuItem(10, 1);
                    return;
                }
                activateMenuItem(5, 1);
                return;
            }
            activateMenuItem(12, 1);
        }
    }

    static {
        GameScreen.trnsType = "tRNS".getBytes();
        GameScreen.iendChunk = "IEND".getBytes();
        GameScreen.idatChunk = "IDAT".getBytes();
        GameScreen.busy = false;
        GameScreen.chunkBuffer = new byte[4096];
        GameScreen.imageBuffer = new byte[137800];
        GameScreen.decodedPixels = new byte[137800];
        GameScreen.lineOffsets = new int[185];
        GameScreen.readPos = 0;
        GameScreen.frameCount = 0;
        GameScreen.volume = 100;
        GameScreen.audioInitialized = false;
        GameScreen.fontBoldSmall = Font.getFont(64, 1, 8);
        GameScreen.mediumFont = Font.getFont(64, 1, 0);
        GameScreen.largeFont = Font.getFont(64, 1, 16);
        GameScreen.bodyFont = Font.getFont(0, 0, 8);
        GameScreen.lastFontStyle = -1;
        GameScreen.pendingAction = -1;
        GameScreen.cachedGraphics = null;
        GameScreen.strings = new String[2592];
        GameScreen.frameReady = false;
        GameScreen.exiting = false;
        GameScreen.lock = new Object();
        GameScreen.menuStack = new int[6];
        GameScreen.menuOptions = new int[8];
        GameScreen.attrData = new short[400];
    }
}
