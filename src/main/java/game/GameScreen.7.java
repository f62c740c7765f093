package game;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable
{
    private static int[] crcTable;
    private static int chunkLength;
    private static int chunkCrc;
    private static boolean imageReady;
    private static byte[] iendTag = "IEND".getBytes ();
    private static byte[] idatTag = "IDAT".getBytes ();
    private static byte[] readBuffer = new byte[4096];
    private static byte[] imageBuffer = new byte[137800];
    private static boolean bufferInUse;
    private static int imageLength;
    private static int frameCounter = 0;
    private static int tickCounter = 0;
    private static Player player;
    private static int volume = 100;
    private static boolean soundEnabled = false;
    private static Font boldFont = Font.getFont (64, 1, 8);
    private static Font plainFont = Font.getFont (0, 0, 8);
    private static int currentSound = -1;
    private static int startTime;
    private static int frameDelta;
    private static int elapsedTime;
    private static int coins;
    private static int pauseStart;
    private static int pausedTotal;
    private static int[] keyCodes = new int[4];
    private static byte[] settingsData;
    private static byte[] keyChars;
    private static int[] resourceOffsets;
    private static int resourceCount;
    private static DataInputStream resourceStream;
    private static String[] strings = new String[2592];
    private static boolean[] trophyFlags = new boolean[20];
    private static int messageCount = 0;
    private static boolean frameDone;
    private static Graphics graphics;
    private static boolean frameDone2;
    private static boolean repaintAll;
    private static boolean inGame;
    public static boolean hidden;
    private static boolean inputLocked;
    public static Thread gameThread;
    private static GameScreen instance;
    private static int keyState;
    private static int keyPressedMask;
    private static int keyReleasedMask;
    private static int lastKeyCode;
    private static int keyHoldStart;
    private static int keyRepeatTime;
    private static int pointerX;
    private static int pointerY;
    private static int dragStartX;
    private static int dragStartY;
    private static int viewX;
    private static int viewY;
    private static int animFrame;
    private static int animTimer;
    private static int fadeLevel;
    private static int fadeTarget;
    private static int loadedScoreMode;
    private static int[] keyBindings;
    private static String[] labels;
    // scroll offset in fixed point with 10 fraction bits
    private static int scrollPos;
    private static short[] attrData = new short[400];
    private static short[] itemMetrics = new short[400];
    private static int pageCount;
    private static int lastLineHeight;
    private static int defense;
    private static int anchorX;
    private static int anchorY;
    private static int currentFont;
    private static int pageIndex;
    private static String dialogText2;
    private static boolean loadingPending;
    private static int lastCharLen;
    private static int lastKeyIndex;
    private static int lastKeyTime2;
    private static int charCursor;
    private static byte[] charOffsets;
    private static byte[] charTable;
    private static boolean nameCommitted;
    private static Random random;
    private static String messageText;
    private static boolean autoSave;
    private static boolean cheatMode;
    private static boolean debugMode;
    private static boolean timedMode;
    private static int gravity;
    private static int heartBreakStart;
    private static int friction;
    private static int maxFallSpeed;
    private static int[] rankOrder;
    private static String resourcePath;
    private static int pendingSelect2;
    private static boolean fullScreen;
    private static boolean landscape;
    private static int difficulty;
    private static int menuPage;
    private static int activeSlot;
    private static int levelIndex;
    private static int difficulty2;
    private static boolean canContinue;
    private static boolean helpShown;
    private static String currentTitle;
    private static String[] choiceLabels;
    private static int chosenSlot;
    private static int answerTime;
    private static boolean confirmPending;
    private static SessionData[] players;
    private static int actorKilled;
    private static int actorSaved;
    private static int bgDepth;
    private static int progressCounter;
    
    private static boolean changeItem2 (int direction)
    {
        if (direction == '\004' && (scrollPos & (1 << 10) - 1) != 0 && !atEnd ())
        {
            beginScroll (250, -(scrollPos - (attrData[pageIndex] << 10)));
            return true;
        }
        
        if (direction == '\002')
        {
            if (++pageIndex > defense)
            {
                pageIndex = defense;
                return false;
            }
        }
        else if (direction == '\004')
        {
            if (--pageIndex < 0)
            {
                pageIndex = 0;
                return false;
            }
        }
        
        beginScroll (250, (attrData[pageIndex] << 10) - scrollPos);
        return true;
    }
    
    private static String runDialog (String title, String initialText, int flags, int limit)
    {
        charTable = readBlock (0, 0, 51, null);
        charOffsets = readBlock (0, 51, 11, null);
        lastCharLen = '\b';
        
        if (initialText == null)
        {
            GameScreen.dialogText2 = "";
        }
        else
        {
            GameScreen.dialogText2 = initialText;
        }
        
        charCursor = 0;
        loadingPending = true;
        nameCommitted = false;
        lastKeyIndex = -1;
        lastKeyTime2 = GameScreen.elapsedTime;
        boolean wasInGame = GameScreen.inGame;
        GameScreen.inGame = false;
        resetKeys ();
        inputLocked = true;
        
        while (!nameCommitted && gameThread != null)
        {
            while (hidden)
            {
                try
                {
                    Thread.sleep (100L);
                }
                catch (Exception exception)
                {
                }
                
                if (gameThread == null)
                {
                    break;
                }
            }
            
            updateTiming ();
            processKeys ();
            
            if (gameThread == null)
            {
                break;
            }
            
            do
            {
                instance.requestFrame ();
                frameDone = false;
                
                try
                {
                    Thread.yield ();
                }
                catch (Exception exception)
                {
                }
            }
            while (!frameDone2 || frameDone);
            
            inputLocked = false;
        }
        
        charTable = null;
        charOffsets = null;
        loadingPending = false;
        GameScreen.inGame = wasInGame;
        return GameScreen.dialogText2;
    }
    
    private static int indexOfChar (int key, char ch)
    {
        for (int index = 0; index < keyChars[3 + (key + 1 - 3)] - keyChars[3 + (key - 3)]; ++index)
        {
            if (keyChars[4 + (keyChars[3 + (key - 3)] + index)] == ch)
            {
                return index;
            }
        }
        
        return 0;
    }
    
    private static int nextRandom ()
    {
        if (random == null)
        {
            random = new Random ();
        }
        
        return random.nextInt () & 2147483647;
    }
    
    private static void shuffle (int[] values)
    {
        int length = values.length;
        
        for (int index = 0; index < length; ++index)
        {
            int other = index + nextRandom () % (length - index);
            int swap = values[index];
            values[index] = values[other];
            values[other] = swap;
        }
    }
    
    private static int fontStyleFor (int item)
    {
        if (item == '\006')
        {
            return 32770;
        }
        else if (item == '\007')
        {
            return 32772;
        }
        else if (item == '\b')
        {
            return 32769;
        }
        else if (item == '\t')
        {
            return 32773;
        }
        else
        {
            return gravity == item - 1 || item == 20 ? 32770 : 32769;
        }
    }
    
    private static int applyStyle (int style, boolean setColor)
    {
        int flagA = (style & 8192) != 0 ? 1 : 0;
        int flagB = (style & 16384) != 0 ? 1 : 0;
        style &= ~(8192 | 16384 | 32768);
        int result = 0;
        
        switch (style)
        {
            case 1:
                if (setColor)
                {
                    graphics.setColor (15396848);
                }
                
                break;
            
            case 2:
                if (setColor)
                {
                    graphics.setColor (16762368);
                }
                
                break;
            
            case 3:
                if (setColor)
                {
                    graphics.setColor (11979737);
                }
                
                break;
            
            case 4:
                if (setColor)
                {
                    graphics.setColor (15396848);
                }
                
                break;
            
            case 5:
                if (setColor)
                {
                    graphics.setColor (16762368);
                }
                
                break;
        }
        
        if (flagA != 0)
        {
            result = 8192;
        }
        
        if (flagB != 0)
        {
            result |= 16384;
        }
        
        return result;
    }
    
    private static void refreshRanking ()
    {
        actorSaved = elapsedTime;
        messageText = replacePlaceholder (strings[112], "" + (levelIndex + 1), 1);
        
        for (int slot = 0; slot < menuPage; ++slot)
        {
            players[slot].scoreText = "" + players[slot].lives;
        }
        
        if (activeSlot == 0 && levelIndex % 5 == 0)
        {
            onFifthRound ();
        }
        
        updateRankFlags ();
    }
    
    private static void updateRankFlags ()
    {
        autoSave = false;
        cheatMode = false;
        debugMode = false;
        
        if (menuPage > 1)
        {
            int widest = 0;
            
            for (int slot = 0; slot < menuPage; ++slot)
            {
                widest = widest < textWidth (32769, players[slot].name) ? textWidth (32769, players[slot].name) : widest;
            }
            
            if (116 + 2 * widest > 240)
            {
                autoSave = true;
                
                if (126 + 4 * getFontHeight (0) + 59 > 290)
                {
                    cheatMode = true;
                }
                
                if (widest > 120)
                {
                    debugMode = true;
                }
            }
        }
    }
    
    private static void drawContestant (int slot, int x, int y, int anchor)
    {
        SessionData contestant = players[slot];
        
        if (autoSave && (anchor == 36 || anchor == 40))
        {
            y -= 2 * getFontHeight (0);
        }
        
        if (!cheatMode)
        {
            int blinkTime = actorSaved + 1500 - elapsedTime;
            
            if (difficulty == 3 || blinkTime < 0 || blinkTime / 300 % 2 == 1 || slot != activeSlot)
            {
                drawButton (contestant.avatar, x, y, slot == activeSlot);
            }
        }
        else
        {
            if (anchor == 24 || anchor == 20)
            {
                y -= 63;
            }
            
            switch (anchor)
            {
                case 20:
                    y += 6;
                    break;
                case 24:
                    y += 6;
                    break;
            }
        }
        
        int style = activeSlot == slot ? 32770 : 32769;
        
        if (debugMode)
        {
            if (anchor != 24 && anchor != 40)
            {
                setClip (120, 0, 120, 320);
            }
            else
            {
                setClip (0, 0, 120, 320);
            }
        }
        
        if (autoSave)
        {
            switch (anchor)
            {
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
            }
            
            if (anchor == 24 || anchor == 40)
            {
                x += 58;
                
                if (debugMode && textWidth (32769, contestant.name) + 6 > 120)
                {
                    x = 120;
                    
                    if (anchor == 24)
                    {
                        anchor = 20;
                    }
                    
                    if (anchor == 40)
                    {
                        anchor = 36;
                    }
                }
            }
            
            y += 63;
        }
        else
        {
            int centerOffset = (63 - 2 * getFontHeight (0)) / 2;
            
            if (anchor != 24 && anchor != 20)
            {
                y -= centerOffset;
            }
            else
            {
                y += centerOffset;
            }
            
            switch (anchor)
            {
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
                    y += 63 - getFontHeight (0);
                    break;
                
                case 40:
                    anchor = 36;
                    x += 61;
                    y += 63 - getFontHeight (0);
                    break;
            }
        }
        
        drawText (style, contestant.name, x, y, anchor);
        y += getFontHeight (0);
        drawText (style, contestant.scoreText, x, y, anchor);
        setClip (0, 0, 240, 320);
    }
    
    private static void showHeader ()
    {
        if (timedMode = progressCounter >= 394 && !timedMode)
        {
            layoutBox (32769, strings[110], 22, 6 + (difficulty == 3 ? 23 + (2 * getFontHeight (0)) + 3 : '\u0046'), 196, 204 - getFontHeight (32773) - 2 - 12, 15, 0, 0, true);
            setSelection (-1, true);
        }
        else
        {
            showNameBanner ();
        }
        
        actorSaved = coins;
    }
    
    private static void showNameBanner ()
    {
        layoutBox (32769, currentTitle, 22, 6 + (difficulty == 3 ? 23 + (2 * getFontHeight (0)) + 3 : '\u0046'), 196, 204 - getFontHeight (32773) - 2 - 12, 15, 0, 0, true);
        setSelection (-1, true);
    }
    
    private static void tickNameBanner ()
    {
        if (timedMode)
        {
            if (coins - actorSaved >= 8000)
            {
                timedMode = false;
                showNameBanner ();
                playSound (14, 128, 1);
                return ;
            }
        }
        else
        {
            if (confirmPending)
            {
                showNameBanner ();
                confirmPending = false;
            }
            
            advanceAnimation ();
            
            if (isTimeUp ())
            {
                actorKilled = 7;
            }
        }
    }
    
    private static void drawSelectedRow ()
    {
        SessionData contestant = players[activeSlot];
        int offset = 0;
        
        // shift left when the name does not fit
        if (offset > 120 - textWidth (32772, contestant.name))
        {
            offset = 120 - textWidth (32772, contestant.name);
        }
        
        if (2 * getFontHeight (0) < 52)
        {
            drawFrame (113, offset + 111, 2 * getFontHeight (0), 20, 4);
        }
        
        drawButton (contestant.avatar, offset + 62, 0, true);
        drawText (32772, contestant.name, offset + 120, 3, 20);
        drawText (32773, contestant.scoreText, offset + 120, getFontHeight (0), 20);
        
        if (difficulty == 3)
        {
            int remaining = contestant.hearts;
            int heartY = (getFontHeight (0) << 1) + 3;
            int heartX = offset + 120;
            
            while (--remaining >= 0)
            {
                drawFrame (0, heartX, heartY, 20, 0);
                heartX += 27;
            }
            
            int breakFrame;
            
            if ((breakFrame = (elapsedTime - heartBreakStart) / 200) < 0)
            {
                drawFrame (0, heartX, heartY, 20, 0);
                return ;
            }
            
            if (breakFrame < 5)
            {
                drawFrame (breakFrame + 121, heartX, heartY, 20, 0);
            }
        }
    }
    
    private static void drawScoreBar ()
    {
        drawProgress (answerTime, computeBonus ());
    }
    
    private static void drawProgress (int time, int bonus)
    {
        drawFrame (120, 45, 287, 20, 0);
        setClip (49, 0, 142, 320);
        
        for (int x = 0; x < 142; x += 21)
        {
            drawFrame (119, x + 49, 287, 20, 0);
        }
        
        setClip (0, 0, 240, 320);
        drawFrame (120, 191, 287, 20, 4);
        
        if (time > 0)
        {
            int barWidth = time * 138 / 25000;
            drawFrame (118, 51, 290, 24, 4);
            setClip (51, 0, barWidth, 320);
            
            for (int x = 0; x < barWidth; x += 4)
            {
                drawFrame (117, x + 51, 290, 20, 0);
            }
            
            setClip (0, 0, 240, 320);
            drawFrame (118, barWidth + 51, 290, 20, 0);
        }
        
        if (bonus > 0)
        {
            drawText (32773, "" + bonus, 120, 290, 33);
        }
    }
    
    private static void drawPanel (int x, int y, int width, int height)
    {
        saveClip ();
        setClip (x, y, width, height);
        
        // background tiles
        for (int row = 0; row < height; row += 32)
        {
            for (int column = 0; column < width; column += 32)
            {
                drawFrame (66, x + column, y + row, 20, 0);
            }
        }
        
        restoreClip ();
        x += 3;
        width -= 6;
        y += 3;
        height -= 6;
        drawFrame (67, x, y, 40, 0);
        drawFrame (67, x + width, y, 36, 4);
        drawFrame (67, x, y + height, 24, 5);
        drawFrame (67, x + width, y + height, 20, 2);
        saveClip ();
        setClip (x, y - 6, width, height + 12);
        
        for (int edge = x; edge < x + width; edge += 31)
        {
            drawFrame (68, edge, y, 36, 0);
            drawFrame (68, edge, y + height, 20, 2);
        }
        
        setClip (x - 31, y, width + 62, height);
        
        for (int edge = y; edge < y + height; edge += 31)
        {
            drawFrame (68, x, edge, 24, 1);
            drawFrame (68, x + width, edge, 20, 3);
        }
        
        restoreClip ();
    }
    
    private static void resetMenu ()
    {
        buildHelpText ();
        gravity = 0;
        maxFallSpeed = 0;
        confirmPending = false;
        updateMaxPurchase ();
    }
    
    private static void buildHelpText ()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append ('\024');
        
        for (int choice = 1; choice <= 4; ++choice)
        {
            buffer.append ('\030');
            buffer.append ('\031');
            buffer.append (choice);
            buffer.append (':');
            buffer.append ('\023');
            buffer.append (choice);
            buffer.append (':');
            buffer.append (choice);
            buffer.append ('.');
            buffer.append (' ');
            buffer.append ('\032');
            buffer.append (choiceLabels[choice - 1]);
            buffer.append ('\030');
            buffer.append ('\n');
        }
        
        friction = 204 - getFontHeight (32773) - 2 - 12;
        layoutBox (32769, buffer.toString (), 10, 6 + (difficulty == 3 ? 23 + (2 * getFontHeight (0)) + 3 : '\u0046'), 220, friction, 15, 0, 0, true);
        setSelection (2, true);
    }
    
    private static void handleHelpInput ()
    {
        if (confirmPending)
        {
            buildHelpText ();
            rewindItems ();
            confirmPending = false;
            return ;
        }
        
        advanceAnimation ();
        
        if (isTimeUp ())
        {
            selectItem2 (-1);
        }
    }
    
    private static void handleKey3 (int key)
    {
        if (matchesKey (key, 0x20000 | 4) || matchesKey (key, 0x20000 | 6))
        {
            actorKilled = 6;
            playSound (16, 128, 1);
            timedMode = true;
            return ;
        }
        
        if (matchesKey (key, 0x20000))
        {
            --gravity;
            
            if (gravity < 0)
            {
                gravity = 0;
            }
            else
            {
                playSound (15, 128, 1);
            }
        }
        
        if (matchesKey (key, 0x20000 | 2))
        {
            if (maxFallSpeed > 0)
            {
                int steps = friction / getFontHeight (0) <= maxFallSpeed ? friction / getFontHeight (0) : maxFallSpeed;
                
                for (int step = 0; step < steps; ++step)
                {
                    changeItem2 (2);
                }
                
                maxFallSpeed -= steps;
                return ;
            }
            else
            {
                ++gravity;
                
                if (gravity >= 4)
                {
                    gravity = 3;
                    return ;
                }
                else
                {
                    playSound (15, 128, 1);
                }
            }
        }
        
        rewindItems ();
        
        if (matchesKey (key, 0x30000 | 8))
        {
            selectItem2 (gravity);
        }
    }
    
    private static void updateMaxPurchase ()
    {
        if (itemMetrics[gravity * 3 + 2] > friction)
        {
            maxFallSpeed = (itemMetrics[gravity * 3 + 2] - friction) / getFontHeight (0) + 1;
            return ;
        }
        
        maxFallSpeed = 0;
    }
    
    private static void rewindItems ()
    {
        for (int remaining = GameScreen.lastLineHeight; remaining >= 0; remaining -= getFontHeight (0))
        {
            changeItem2 (4);
        }
        
        for (int item = 0; item < gravity; ++item)
        {
            for (int lines = itemMetrics[item * 3 + 2] / getFontHeight (0); lines > 0; --lines)
            {
                changeItem2 (2);
            }
        }
        
        updateMaxPurchase ();
    }
    
    private static void selectItem2 (int choice)
    {
        if (!helpShown)
        {
            helpShown = true;
            int bonus = 0;
            canContinue = choice == chosenSlot;
            
            if (isTimeUp ())
            {
                canContinue = false;
            }
            
            ++bgDepth;
            
            if (bgDepth >= 50)
            {
                unlockTrophy (6);
            }
            
            if (canContinue)
            {
                if (difficulty == 3)
                {
                    byte correctTotal = settingsData[3];
                    
                    if (correctTotal < 100)
                    {
                        ++correctTotal;
                        settingsData[3] = correctTotal;
                        
                        if (correctTotal == 10)
                        {
                            unlockTrophy (7);
                        }
                        
                        if (correctTotal == 30)
                        {
                            unlockTrophy (8);
                        }
                        
                        if (correctTotal == 50)
                        {
                            unlockTrophy (9);
                        }
                    }
                }
                
                ++players[activeSlot].correctCount;
                ++players[activeSlot].streak;
                
                if (answerTime < 2000)
                {
                    unlockTrophy (3);
                }
                
                if (players[activeSlot].streak == 3)
                {
                    unlockTrophy (0);
                }
                
                bonus = computeBonus ();
                players[activeSlot].lives += bonus;
                
                if (bonus >= 3000)
                {
                    unlockTrophy (1);
                }
                
                playSound (11, 128, 1);
                
                if (difficulty != 3 && players[activeSlot].lives >= 30000)
                {
                    unlockTrophy (4);
                }
            }
            else
            {
                players[activeSlot].streak = 0;
                
                if (difficulty == 3)
                {
                    --players[activeSlot].hearts;
                    heartBreakStart = elapsedTime + 500;
                    playSound (7, 128, 1);
                }
                else
                {
                    if (choice == -1)
                    {
                        playSound (13, 128, 1);
                    }
                    else
                    {
                        playSound (12, 128, 1);
                    }
                }
            }
        }
        
        actorKilled = 8;
    }
    
    private static void showRankingText ()
    {
        fullScreen = GameScreen.difficulty == 3;
        
        if (GameScreen.difficulty == 3)
        {
            playSound (8, 128, 1);
        }
        else if (levelIndex >= difficulty2)
        {
            playSound (8, 128, 1);
        }
        
        landscape = false;
        actorSaved = GameScreen.elapsedTime;
        pendingSelect2 = menuPage - 1;
        int[] scores = new int[menuPage];
        rankOrder = new int[menuPage];
        
        for (int slot = 0; slot < menuPage; ++slot)
        {
            rankOrder[slot] = slot;
            scores[slot] = players[slot].lives;
        }
        
        for (int pass = 0; pass < menuPage; ++pass)
        {
            for (int slot = 0; slot < menuPage - 1; ++slot)
            {
                if (scores[slot] < scores[slot + 1])
                {
                    int swap = scores[slot];
                    scores[slot] = scores[slot + 1];
                    scores[slot + 1] = swap;
                    swap = rankOrder[slot];
                    rankOrder[slot] = rankOrder[slot + 1];
                    rankOrder[slot + 1] = swap;
                }
            }
        }
        
        if (levelIndex >= difficulty2)
        {
            deleteRecord ("savegame");
            settingsData[5] = 0;
            settingsData[6] = 0;
            saveOptions ();
            
            for (int slot = 0; slot < menuPage; ++slot)
            {
                int mode = GameScreen.difficulty;
                String name = players[slot].name;
                int score = players[slot].lives;
                
                if (loadedScoreMode != mode || keyBindings == null)
                {
                    loadLevelData (mode);
                }
                
                int position = -1;
                
                for (int entry = 0; entry < 10; ++entry)
                {
                    if (score > keyBindings[entry])
                    {
                        // move lower entries down by one
                        for (int moved = 8; moved >= entry; --moved)
                        {
                            for (int column = 0; column < 5; ++column)
                            {
                                keyBindings[moved + 1 + column * 10] = keyBindings[moved + column * 10];
                            }
                            
                            for (int column = 0; column < 2; ++column)
                            {
                                labels[moved + 1 + column * 10] = labels[moved + column * 10];
                            }
                        }
                        
                        keyBindings[entry] = score;
                        keyBindings[entry + 10] = entry;
                        keyBindings[entry + 20] = 0;
                        keyBindings[entry + 30] = (int) (System.currentTimeMillis () / 1000L);
                        keyBindings[entry + 40] = 0;
                        labels[entry] = name;
                        labels[entry + 10] = "";
                        position = entry;
                        break;
                    }
                }
                
                if (position >= 0)
                {
                    int rank = 1;
                    int previousScore = -1;
                    
                    for (int entry = 0; entry < 10; ++entry)
                    {
                        if (keyBindings[entry] == previousScore && keyBindings[entry + 40] != 0)
                        {
                            keyBindings[entry + 10] = rank;
                        }
                        else
                        {
                            keyBindings[entry + 10] = entry + 1;
                            rank = entry + 1;
                            previousScore = keyBindings[entry];
                        }
                    }
                    
                    saveScores ();
                }
            }
        }
        
        if (!landscape)
        {
            showRankingTextBox ();
        }
        
        resourcePath = replacePlaceholder (strings[108], "" + levelIndex, 1);
    }
    
    private static void showRankingTextBox ()
    {
        StringBuffer buffer = new StringBuffer();
        
        for (int slot = 0; slot < menuPage; ++slot)
        {
            buffer.append ('\031');
            buffer.append (slot + 9000);
            buffer.append (":\n");
        }
        
        layoutBox (32769, buffer.toString (), 30, 48, 180, 242, 15, 0, 8, true);
        setSelection (-1, true);
    }
    
    private static void updateScoreAnimation ()
    {
        if (confirmPending && !landscape)
        {
            showRankingTextBox ();
            confirmPending = false;
        }
        
        for (int rank = 0; rank < menuPage; ++rank)
        {
            int source = rankOrder[rank];
            players[rank].scoreText = "" + players[source].level;
            
            if (rank > pendingSelect2)
            {
                players[rank].scoreText = "" + players[source].lives;
            }
            else if (rank == pendingSelect2)
            {
                int progress;
                
                if ((progress = elapsedTime - actorSaved) > 750)
                {
                    progress = 750;
                    --pendingSelect2;
                    actorSaved = elapsedTime;
                }
                
                players[rank].scoreText = "" + (players[source].level + (players[source].lives - players[source].level) * progress / 750);
            }
        }
    }
    
    private static void drawMenu ()
    {
        if (landscape)
        {
            drawPanel (22, difficulty == 3 ? 23 + (2 * getFontHeight (0)) + 3 : '\u0046', 196, 204 - getFontHeight (32773));
            paintPage (currentFont, anchorX, anchorY, scrollPos >> 10);
            drawArrows2 (pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftkeys (4, -1);
        }
        else if (fullScreen)
        {
            drawTitledPanel (strings[113], 120, 160);
        }
        else
        {
            paintPage (currentFont, anchorX, anchorY, scrollPos >> 10);
            
            if (levelIndex >= difficulty2)
            {
                drawText (32771, strings[105], 120, 6, 17);
            }
            else
            {
                drawText (32771, resourcePath, 120, 6, 17);
            }
            
            drawArrows2 (pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
        }
        
        drawSoftkeys (4, 57);
    }
}
