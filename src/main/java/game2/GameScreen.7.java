package game2;

import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] crcTable;
    private static int bufferPos;
    private static int bufferLength;
    private static byte[] iendTag = "IEND".getBytes();
    private static byte[] idatTag = "IDAT".getBytes();
    private static byte[] readBuffer = new byte[4096];
    private static byte[] imageBuffer = new byte[137800];
    private static boolean soundOn;
    private static int lastSound;
    private static int currentSound = 0;
    private static Player musicPlayer;
    private static int volume = 100;
    private static boolean musicOn = false;
    private static Font boldFont = Font.getFont(64, 1, 8);
    private static Font plainFont = Font.getFont(0, 0, 8);
    private static int viewX;
    private static int viewY;
    private static int gameTime;
    private static int realTime;
    private static int pressedKey;
    private static int heldKeys;
    private static int[] savedClip = new int[4];
    private static byte[] settings;
    private static byte[] charTable;
    private static int[] textLines;
    private static int textLineCount;
    private static DataInputStream resourceStream;
    private static String[] texts = new String[2642];
    private static boolean[] achievements = new boolean[20];
    private static int keyDelay = 0;
    private static boolean needsRepaint;
    private static Graphics graphics;
    private static boolean visible;
    private static boolean inputActive;
    private static boolean showSoftKeys;
    public static boolean paused;
    private static boolean firstFrame;
    public static Thread gameThread;
    private static GameScreen gameScreen;
    private static int cursorX;
    private static int cursorY;
    private static int cursorBlink;
    private static int lastKey;
    private static int lastKeyTime;
    private static int keyRepeat;
    private static int scrollY;
    private static int scrollTarget;
    private static int textAreaHeight;
    private static int textAreaWidth;
    private static int frameCount;
    private static int loadProgress;
    private static int timerStart;
    private static int questionIndex;
    private static int timerDuration;
    private static int timerElapsed;
    private static int loadedHighscoreMode;
    private static int[] highscores;
    private static String[] highscoreNames;
    private static int scrollPos;
    private static short[] lineY = new short[400];
    private static short[] textBlocks = new short[400];
    private static int lineCount;
    private static int scrolledHeight;
    private static int maxLine;
    private static int textBoxY;
    private static int textBoxWidth;
    private static int textBoxX;
    private static int currentLine;
    private static String inputText;
    private static boolean textInputMode;
    private static int inputLimit;
    private static int lastInputKey;
    private static int lastInputTime;
    private static int inputCursor;
    private static byte[] keyLetterCounts;
    private static byte[] keyMap;
    private static boolean inputDone;
    private static Random random;
    private static String roundTitle;
    private static boolean namesTooWide;
    private static boolean hidePortraits;
    private static boolean clipNames;
    private static boolean messageShown;
    private static int selectedAnswer;
    private static int lifeLostTime;
    private static int visibleHeight;
    private static int linesBelow;
    private static int[] ranking;
    private static String resultTitle;
    private static int revealIndex;
    private static boolean showFinalMessage;
    private static boolean showingDetails;
    private static int gameMode;
    private static int playerCount;
    private static int currentPlayer;
    private static int roundNumber;
    private static int roundCount;
    private static boolean answerCorrect;
    private static boolean answered;
    private static String questionText;
    private static String[] answers;
    private static int correctAnswer;
    private static int timeLeft;
    private static boolean layoutChanged;
    private static Contestant[] players;
    private static int state;
    private static int stateTime;
    private static int questionsAnswered;
    private static int bonusCounter;

    // Scrolls the text by one line; 2 scrolls down, 4 scrolls up. Scroll positions are fixed point (<< 10).
    private static boolean scrollLine(int direction) {
        if (direction == 4 && (scrollPos & 0x3ff) != 0 && !isScrollAnimating()) {
            startScroll(250, -(scrollPos - (lineY[currentLine] << 10)));
            return true;
        }
        if (direction == 2 && ++currentLine > maxLine) {
            currentLine = maxLine;
            return false;
        }
        if (direction == 4 && --currentLine < 0) {
            currentLine = 0;
            return false;
        }
        startScroll(250, (lineY[currentLine] << 10) - scrollPos);
        return true;
    }

    // Runs its own frame loop until the text input is finished.
    private static String editText(String title, String initialText, int inputType, int maxLength) {
        keyMap = readResource(0, 0, 51, null);
        keyLetterCounts = readResource(0, 51, 11, null);
        inputLimit = 8;
        if (initialText == null) {
            inputText = "";
        } else {
            inputText = initialText;
        }
        inputCursor = 0;
        textInputMode = true;
        inputDone = false;
        lastInputKey = -1;
        lastInputTime = gameTime;
        boolean softKeysWereShown = showSoftKeys;
        showSoftKeys = false;
        resetKeys();
        firstFrame = true;
        while (!inputDone && gameThread != null) {
            while (paused) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {}
                if (gameThread == null) {
                    break;
                }
            }
            handleInput();
            updateFrame();
            if (gameThread == null) {
                break;
            }
            do {
                gameScreen.renderFrame();
                needsRepaint = false;
                try {
                    Thread.yield();
                } catch (Exception e) {}
            } while (!visible || needsRepaint);
            firstFrame = false;
        }
        keyMap = null;
        keyLetterCounts = null;
        textInputMode = false;
        showSoftKeys = softKeysWereShown;
        return inputText;
    }

    private static int charIndex(int group, char ch) {
        for (int i = 0; i < charTable[group + 1] - charTable[group]; i++) {
            if (charTable[4 + charTable[group] + i] == ch) {
                return i;
            }
        }
        return 0;
    }

    private static int nextRandom() {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt() & 0x7fffffff;
    }

    private static void shuffle(int[] values) {
        int length = values.length;
        for (int i = 0; i < length; i++) {
            int j = i + nextRandom() % (length - i);
            int tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }
    }

    private static int answerFont(int item) {
        if (item == 6) {
            return 32770;
        }
        if (item == 7) {
            return 32772;
        }
        if (item == 8) {
            return 32769;
        }
        if (item == 9) {
            return 32773;
        }
        if (selectedAnswer != item - 1 && item != 20) {
            return 32769;
        }
        return 32770;
    }

    private static int applyTextStyle(int style, boolean setColor) {
        boolean bit13 = (style & 0x2000) != 0;
        boolean bit14 = (style & 0x4000) != 0;
        int result;
        switch (style & ~0xe000) {
            case 1:
                if (setColor) {
                    graphics.setColor(15396848);
                }
                result = 0;
                break;
            case 2:
                if (setColor) {
                    graphics.setColor(16762368);
                }
                result = 0;
                break;
            case 3:
                if (setColor) {
                    graphics.setColor(11979737);
                }
                result = 0;
                break;
            case 4:
                if (setColor) {
                    graphics.setColor(15396848);
                }
                result = 0;
                break;
            case 5:
                if (setColor) {
                    graphics.setColor(16762368);
                }
                result = 0;
                break;
            default:
                result = 0;
                break;
        }
        if (bit13) {
            result = 8192;
        }
        if (bit14) {
            result |= 0x4000;
        }
        return result;
    }

    private static void startRound() {
        stateTime = gameTime;
        roundTitle = replacePlaceholder(texts[112], "" + (roundNumber + 1), 1);
        for (int i = 0; i < playerCount; i++) {
            players[i].scoreText = "" + players[i].score;
        }
        if (currentPlayer == 0 && roundNumber % 5 == 0) {
            reshuffleQuestions();
        }
        updateNameLayout();
    }

    private static void updateNameLayout() {
        namesTooWide = false;
        hidePortraits = false;
        clipNames = false;
        if (playerCount > 1) {
            int maxWidth = 0;
            for (int i = 0; i < playerCount; i++) {
                maxWidth = maxWidth >= textWidth(32769, players[i].name) ? maxWidth : textWidth(32769, players[i].name);
            }
            if (116 + maxWidth * 2 > 240) {
                namesTooWide = true;
                if (126 + (fontHeight(0) << 2) + 59 > 290) {
                    hidePortraits = true;
                }
                if (maxWidth > 120) {
                    clipNames = true;
                }
            }
        }
    }

    private static void drawPlayer(int index, int x, int y, int anchor) {
        Contestant player = players[index];
        if (namesTooWide && (anchor == 36 || anchor == 40)) {
            y -= 2 * fontHeight(0);
        }
        if (!hidePortraits) {
            int blink = stateTime + 1500 - gameTime;
            if (gameMode == 3 || blink < 0 || blink / 300 % 2 == 1 || index != currentPlayer) {
                drawPortrait(player.portrait, x, y, index == currentPlayer);
            }
        } else {
            if (anchor == 24 || anchor == 20) {
                y -= 63;
            }
            switch (anchor) {
                case 20:
                    y += 6;
                    break;
                case 24:
                    y += 6;
                    break;
                default:
                    break;
            }
        }
        int font = currentPlayer == index ? 32770 : 32769;
        if (clipNames) {
            if (anchor != 24 && anchor != 40) {
                setClip(120, 0, 120, 320);
            } else {
                setClip(0, 0, 120, 320);
            }
        }
        if (namesTooWide) {
            switch (anchor) {
                case 20:
                    anchor = 24;
                    x -= 6;
                    break;
                case 24:
                    anchor = 20;
                    x += 6;
                    break;
                case 36:
                    anchor = 24;
                    x -= 6;
                    break;
                case 40:
                    anchor = 20;
                    x += 6;
                    break;
                default:
                    break;
            }
            if (anchor == 24 || anchor == 40) {
                x += 58;
                if (clipNames && textWidth(32769, player.name) + 6 > 120) {
                    x = 120;
                    if (anchor == 24) {
                        anchor = 20;
                    }
                    if (anchor == 40) {
                        anchor = 36;
                    }
                }
            }
            y += 63;
        } else {
            int margin = (63 - 2 * fontHeight(0)) / 2;
            if (anchor != 24 && anchor != 20) {
                y -= margin;
            } else {
                y += margin;
            }
            switch (anchor) {
                case 20:
                    anchor = 24;
                    x -= 3;
                    break;
                case 24:
                    anchor = 20;
                    x += 61;
                    break;
                case 36:
                    anchor = 40;
                    x -= 3;
                    y += 63 - fontHeight(0);
                    break;
                case 40:
                    anchor = 36;
                    x += 61;
                    y += 63 - fontHeight(0);
                    break;
                default:
                    break;
            }
        }
        drawString(font, player.name, x, y, anchor);
        int scoreY = y + fontHeight(0);
        drawString(font, player.scoreText, x, scoreY, anchor);
        setClip(0, 0, 240, 320);
    }

    private static void showQuestion() {
        if (messageShown = bonusCounter >= 438 && !messageShown) {
            layoutText(32769, texts[110], 22, (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 196,
                    204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);
            setHighlight(-1, true);
        } else {
            layoutQuestion();
        }
        stateTime = realTime;
    }

    private static void layoutQuestion() {
        layoutText(32769, questionText, 22, (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 196,
                204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);
        setHighlight(-1, true);
    }

    private static void updateQuestion() {
        if (messageShown) {
            if (realTime - stateTime >= 8000) {
                messageShown = false;
                layoutQuestion();
                playSound(14, 128, 1);
                return;
            }
        } else {
            if (layoutChanged) {
                layoutQuestion();
                layoutChanged = false;
            }
            updateTimer();
            if (isTimeUp()) {
                state = 7;
            }
        }
    }

    private static void drawPlayerHeader() {
        Contestant player = players[currentPlayer];
        int shift = 0 <= 120 - textWidth(32772, player.name) ? 0 : 120 - textWidth(32772, player.name);
        if (fontHeight(0) << 1 < 52) {
            drawSprite(113, shift + 111, fontHeight(0) << 1, 20, 4);
        }
        drawPortrait(player.portrait, shift + 62, 0, true);
        drawString(32772, player.name, shift + 120, 3, 20);
        drawString(32773, player.scoreText, shift + 120, fontHeight(0), 20);
        if (gameMode == 3) {
            int lives = player.lives;
            int iconY = (fontHeight(0) << 1) + 3;
            int iconX = shift + 120;
            while (--lives >= 0) {
                drawSprite(0, iconX, iconY, 20, 0);
                iconX += 27;
            }
            // animation of the life that was just lost
            int frame;
            if ((frame = (gameTime - lifeLostTime) / 200) < 0) {
                drawSprite(0, iconX, iconY, 20, 0);
                return;
            }
            if (frame < 5) {
                drawSprite(frame + 121, iconX, iconY, 20, 0);
            }
        }
    }

    private static void drawTimer() {
        drawTimeBar(timeLeft, currentPoints());
    }

    private static void drawTimeBar(int time, int points) {
        drawSprite(120, 45, 287, 20, 0);
        setClip(49, 0, 142, 320);
        for (int x = 0; x < 142; x += 21) {
            drawSprite(119, x + 49, 287, 20, 0);
        }
        setClip(0, 0, 240, 320);
        drawSprite(120, 191, 287, 20, 4);
        if (time > 0) {
            int barWidth = time * 138 / 25000;
            drawSprite(118, 51, 290, 24, 4);
            setClip(51, 0, barWidth, 320);
            for (int x = 0; x < barWidth; x += 4) {
                drawSprite(117, x + 51, 290, 20, 0);
            }
            setClip(0, 0, 240, 320);
            drawSprite(118, barWidth + 51, 290, 20, 0);
        }
        if (points > 0) {
            drawString(32773, "" + points, 120, 290, 33);
        }
    }

    private static void drawFrameBox(int x, int y, int width, int height) {
        int fullHeight = height;
        int fullWidth = width;
        int top = y;
        int left = x;
        saveClip();
        setClip(left, top, fullWidth, fullHeight);
        for (int dy = 0; dy < fullHeight; dy += 32) {
            for (int dx = 0; dx < fullWidth; dx += 32) {
                drawSprite(66, left + dx, top + dy, 20, 0);
            }
        }
        restoreClip();
        x += 3;
        width -= 6;
        y += 3;
        height -= 6;
        drawSprite(67, x, y, 40, 0);
        drawSprite(67, x + width, y, 36, 4);
        drawSprite(67, x, y + height, 24, 5);
        drawSprite(67, x + width, y + height, 20, 2);
        saveClip();
        setClip(x, y - 6, width, height + 12);
        for (int edgeX = x; edgeX < x + width; edgeX += 31) {
            drawSprite(68, edgeX, y, 36, 0);
            drawSprite(68, edgeX, y + height, 20, 2);
        }
        setClip(x - 31, y, width + 62, height);
        for (int edgeY = y; edgeY < y + height; edgeY += 31) {
            drawSprite(68, x, edgeY, 24, 1);
            drawSprite(68, x + width, edgeY, 20, 3);
        }
        restoreClip();
    }

    private static void showAnswers() {
        layoutAnswers();
        selectedAnswer = 0;
        linesBelow = 0;
        layoutChanged = false;
        updateLinesBelow();
    }

    private static void layoutAnswers() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append('\u0014');
        for (int i = 1; i <= 4; i++) {
            buffer.append('\u0018');
            buffer.append('\u0019');
            buffer.append(i);
            buffer.append(':');
            buffer.append('\u0013');
            buffer.append(i);
            buffer.append(':');
            buffer.append(i);
            buffer.append('.');
            buffer.append(' ');
            buffer.append('\u001a');
            buffer.append(answers[i - 1]);
            buffer.append('\u0018');
            buffer.append('\n');
        }
        visibleHeight = 204 - fontHeight(32773) - 2 - 12;
        layoutText(32769, buffer.toString(), 10, (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 220,
                visibleHeight, 15, 0, 0, true);
        setHighlight(2, true);
    }

    private static void updateAnswers() {
        if (layoutChanged) {
            layoutAnswers();
            scrollToAnswer();
            layoutChanged = false;
            return;
        }
        updateTimer();
        if (isTimeUp()) {
            submitAnswer(-1);
        }
    }

    private static void handleAnswerKey(int key) {
        if (!isKey(key, 131076) && !isKey(key, 131078)) {
            if (isKey(key, 131072)) {
                if (--selectedAnswer < 0) {
                    selectedAnswer = 0;
                } else {
                    playSound(15, 128, 1);
                }
            }
            if (isKey(key, 131074)) {
                if (linesBelow > 0) {
                    int lines = visibleHeight / fontHeight(0) <= linesBelow ? visibleHeight / fontHeight(0) : linesBelow;
                    for (int i = 0; i < lines; i++) {
                        scrollLine(2);
                    }
                    linesBelow -= lines;
                    return;
                }
                if (++selectedAnswer >= 4) {
                    selectedAnswer = 3;
                    return;
                }
                playSound(15, 128, 1);
            }
            scrollToAnswer();
            if (isKey(key, 196616)) {
                submitAnswer(selectedAnswer);
            }
            return;
        }
        state = 6;
        playSound(16, 128, 1);
        messageShown = true;
    }

    private static void updateLinesBelow() {
        if (textBlocks[selectedAnswer * 3 + 2] > visibleHeight) {
            linesBelow = (textBlocks[selectedAnswer * 3 + 2] - visibleHeight) / fontHeight(0) + 1;
            return;
        }
        linesBelow = 0;
    }

    private static void scrollToAnswer() {
        for (int offset = scrolledHeight; offset >= 0; offset -= fontHeight(0)) {
            scrollLine(4);
        }
        for (int i = 0; i < selectedAnswer; i++) {
            for (int lines = textBlocks[i * 3 + 2] / fontHeight(0); lines > 0; lines--) {
                scrollLine(2);
            }
        }
        updateLinesBelow();
    }

    private static void submitAnswer(int answer) {
        if (!answered) {
            answered = true;
            int points = 0;
            answerCorrect = answer == correctAnswer;
            if (isTimeUp()) {
                answerCorrect = false;
            }
            if (++questionsAnswered >= 50) {
                unlockAchievement(6);
            }
            if (answerCorrect) {
                byte survivalCount;
                if (gameMode == 3 && (survivalCount = settings[3]) < 100) {
                    byte newCount = (byte) (survivalCount + 1);
                    settings[3] = newCount;
                    if (newCount == 10) {
                        unlockAchievement(7);
                    }
                    if (newCount == 30) {
                        unlockAchievement(8);
                    }
                    if (newCount == 50) {
                        unlockAchievement(9);
                    }
                }
                players[currentPlayer].correctCount++;
                players[currentPlayer].streak++;
                if (timeLeft < 2000) {
                    unlockAchievement(3);
                }
                if (players[currentPlayer].streak == 3) {
                    unlockAchievement(0);
                }
                points = currentPoints();
                players[currentPlayer].score += points;
                if (points >= 3000) {
                    unlockAchievement(1);
                }
                playSound(11, 128, 1);
                if (gameMode != 3 && players[currentPlayer].score >= 30000) {
                    unlockAchievement(4);
                }
            } else {
                players[currentPlayer].streak = 0;
                if (gameMode == 3) {
                    players[currentPlayer].lives--;
                    lifeLostTime = gameTime + 500;
                    playSound(7, 128, 1);
                } else if (answer == -1) {
                    playSound(13, 128, 1);
                } else {
                    playSound(12, 128, 1);
                }
            }
        }
        state = 8;
    }

    private static void showResults() {
        showFinalMessage = gameMode == 3;
        if (gameMode == 3) {
            playSound(8, 128, 1);
        } else if (roundNumber >= roundCount) {
            playSound(8, 128, 1);
        }
        showingDetails = false;
        stateTime = gameTime;
        revealIndex = playerCount - 1;
        int[] scores = new int[playerCount];
        ranking = new int[playerCount];
        for (int i = 0; i < playerCount; i++) {
            ranking[i] = i;
            scores[i] = players[i].score;
        }
        for (int pass = 0; pass < playerCount; pass++) {
            for (int i = 0; i < playerCount - 1; i++) {
                if (scores[i] < scores[i + 1]) {
                    int tmpScore = scores[i];
                    scores[i] = scores[i + 1];
                    scores[i + 1] = tmpScore;
                    int tmpIndex = ranking[i];
                    ranking[i] = ranking[i + 1];
                    ranking[i + 1] = tmpIndex;
                }
            }
        }
        if (roundNumber >= roundCount) {
            openStore("savegame");
            settings[5] = 0;
            settings[6] = 0;
            saveSettings();
            for (int p = 0; p < playerCount; p++) {
                int mode = gameMode;
                String name = players[p].name;
                int score = players[p].score;
                if (loadedHighscoreMode != mode || highscores == null) {
                    loadHighscores(mode);
                }
                // highscores holds five columns of ten entries, highscoreNames two columns
                int insertedAt = -1;
                int pos = 0;
                while (pos < 10) {
                    if (score <= highscores[pos]) {
                        pos++;
                        continue;
                    }
                    for (int i = 8; i >= pos; i--) {
                        for (int col = 0; col < 5; col++) {
                            highscores[i + 1 + col * 10] = highscores[i + col * 10];
                        }
                        for (int col = 0; col < 2; col++) {
                            highscoreNames[i + 1 + col * 10] = highscoreNames[i + col * 10];
                        }
                    }
                    highscores[pos] = score;
                    highscores[pos + 10] = pos;
                    highscores[pos + 20] = 0;
                    highscores[pos + 30] = (int) (System.currentTimeMillis() / 1000L);
                    highscores[pos + 40] = 0;
                    highscoreNames[pos] = name;
                    highscoreNames[pos + 10] = "";
                    insertedAt = pos;
                    break;
                }
                if (insertedAt >= 0) {
                    int rank = 1;
                    int lastScore = -1;
                    for (int i = 0; i < 10; i++) {
                        if (highscores[i] == lastScore && highscores[i + 40] != 0) {
                            highscores[i + 10] = rank;
                        } else {
                            highscores[i + 10] = i + 1;
                            rank = i + 1;
                            lastScore = highscores[i];
                        }
                    }
                    saveHighscores();
                }
            }
        }
        if (!showingDetails) {
            layoutResults();
        }
        resultTitle = replacePlaceholder(texts[108], "" + roundNumber, 1);
    }

    private static void layoutResults() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < playerCount; i++) {
            buffer.append('\u0019');
            buffer.append(i + 9000);
            buffer.append(":\n");
        }
        layoutText(32769, buffer.toString(), 30, 48, 180, 242, 15, 0, 8, true);
        setHighlight(-1, true);
    }

    // Counts the scores up from the previous value, one player every 750 ms.
    private static void updateResults() {
        if (layoutChanged && !showingDetails) {
            layoutResults();
            layoutChanged = false;
        }
        for (int i = 0; i < playerCount; i++) {
            int ranked = ranking[i];
            players[i].scoreText = "" + players[ranked].previousScore;
            if (i > revealIndex) {
                players[i].scoreText = "" + players[ranked].score;
            } else if (i == revealIndex) {
                int elapsed;
                if ((elapsed = gameTime - stateTime) > 750) {
                    elapsed = 750;
                    revealIndex--;
                    stateTime = gameTime;
                }
                players[i].scoreText = ""
                        + (players[ranked].previousScore + (players[ranked].score - players[ranked].previousScore) * elapsed / 750);
            }
        }
    }

    private static void drawResults() {
        if (showingDetails) {
            drawFrameBox(22, gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
            drawText(textBoxX, textBoxY, textBoxWidth, scrollPos >> 10);
            drawScrollArrows(currentLine > 0 || scrollPos > 0, currentLine < lineCount - 1);
            drawSoftKeys(4, -1);
        } else if (showFinalMessage) {
            drawMessage(texts[113], 120, 160);
        } else {
            drawText(textBoxX, textBoxY, textBoxWidth, scrollPos >> 10);
            if (roundNumber >= roundCount) {
                drawString(32771, texts[105], 120, 6, 17);
            } else {
                drawString(32771, resultTitle, 120, 6, 17);
            }
            drawScrollArrows(currentLine > 0 || scrollPos > 0, currentLine < lineCount - 1);
        }
        drawSoftKeys(4, 57);
    }
}
