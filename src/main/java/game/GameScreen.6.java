package game;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static final int SCORE_DATA_LEN = 50;     // ten slots, five fields each
    private static final int SCORE_NAME_LEN = 20;     // ten names and ten extra strings
    private static final String SAVE_KEY_PREFIX = "420";  // + table index
    private static final int SCROLL_SMOOTH = 920;
    private static final short LAYOUT_INSET = 2;
    private static final int GRAVITY_UP = 1;
    private static final short CHAR_TO_FRAME = 9000;
    private static final short CHAR_STATUS_MIN = 3000;
    private static final short CHAR_STATUS_MAX = 9000;

    private static int[] palette;
    private static int blinkCounter;
    private static int count;
    private static byte[] chunkBuffer = new byte[4096];
    private static int lineHeight;
    private static byte[] decodedPixels = new byte[137800];
    private static int counter2 = 0;
    private static int frameCount = 0;
    private static int clipX;
    private static int clipY;
    private static int clipWidth2;
    private static int clipHeight2;
    private static int elapsedTime;
    private static int combo;
    private static int animPhase3;
    private static int bannerY;
    private static int[] currentTime = new int[4];
    private static boolean dirty2;
    private static boolean[] moveAllowed = new boolean[20];
    private static Graphics graphics;
    private static ByteArrayOutputStream bufStream;
    private static DataOutputStream dataOut;
    private static boolean busy2;
    private static boolean inGame;
    private static boolean exiting = false;
    private static int barPos;
    private static int animTimer;
    private static int[] keyBindings;
    private static String[] labels;
    private static int scrollPos;
    private static int pageCount2;
    private static int rowCount;
    private static int colCount;
    private static int cursorRow;
    private static int cursorCol;
    private static int maxRows;
    private static int inputMode;
    private static int cursorRow2;
    private static String errorText;
    private static short[] lineCmds = new short[2400];
    private static short[] attrData = new short[400];
    private static short[] iconCmds = new short[80];
    private static short[] boxCmds = new short[400];
    private static int cmdCount;
    private static int iconCount;
    private static int pageCount;
    private static int boxCount;
    private static int hpMax;
    private static int mpCurrent;
    private static int lastLineHeight;
    private static int expCurrent;
    private static int expNext;
    private static int charsPerLine;
    private static int attackPower;
    private static int defense;
    private static int fontSize;
    private static int luck;
    private static int msgHeight;
    private static String hintText;
    private static boolean dirty;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int anchorX;
    private static int anchorY;
    private static int maxLineWidth;
    private static int currentFont;
    private static int pageIndex;
    private static boolean layoutReady;
    private static int gravity;
    private static int[] jumpTable;
    private static int pendingSelect2;
    private static int difficulty;
    private static int nowPage;
    private static SessionData[] players;

    private static boolean saveScores() {
        if (animTimer < 0) {
            return false;
        }
        boolean b = false;
        try {
            bufStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufStream);

            for (int i = 0; i < keyBindings.length; ++i) {
                dataOut.writeInt(keyBindings[i]);
            }

            for (int i = 0; i < labels.length; ++i) {
                dataOut.writeUTF(labels[i]);
            }

            byte[] saveData = bufStream.toByteArray();
            bufStream = null;
            dataOut = null;
            b = saveRecord(SAVE_KEY_PREFIX + animTimer, saveData);
        } catch (Exception ex) {
            // a failed save leaves the result false
        }
        return b;
    }

    private static void resetScores(int timer) {
        if (keyBindings == null) {
            keyBindings = new int[SCORE_DATA_LEN];
            labels = new String[SCORE_NAME_LEN];
        }
        animTimer = timer;

        for (int i = 0; i < 10; ++i) {
            keyBindings[i + SCORE_DATA_LEN / 5] = i + 1;
            int[] s = keyBindings;
            int ind = i;
            int ind2 = i;
            int val;
            switch (timer) {
                case 0:
                    val = 10000 - ind2 * 1000;
                    break;
                case 1:
                    val = 20000 - ind2 * 2000;
                    break;
                case 2:
                case 3:
                    val = 40000 - ind2 * 4000;
                    break;
                default:
                    val = 0;
                    break;
            }
            s[ind] = val;
            keyBindings[i + 2 * (SCORE_DATA_LEN / 5)] = 0;
            labels[i] = "---";
            keyBindings[i + 4 * (SCORE_DATA_LEN / 5)] = 0;
            keyBindings[i + 3 * (SCORE_DATA_LEN / 5)] = (int) (System.currentTimeMillis() / 1000L);
            labels[i + 10] = "";
        }
        saveScores();
    }

    private static String formatScores(int timer) {
        if (animTimer != timer) {
            loadLevelData(timer);
        }
        StringBuffer sb = new StringBuffer();
        for (int idx = 0; idx < 10; idx++) {
            sb.append('\u0014');
            sb.append(keyBindings[idx + 10]);
            sb.append(' ');
            sb.append(labels[idx]);
            sb.append('\u0015');
            sb.append(keyBindings[idx]);
        }
        return sb.toString();
    }

    private static boolean atEnd() {
        if (colCount + rowCount > elapsedTime) {
            return true;
        }
        return false;
    }

    private static void beginScroll(int h, int framesN) {
        pageCount2 = scrollPos;
        colCount = elapsedTime;
        cursorRow = framesN;
        rowCount = h;
        cursorCol = 0;
    }

    private static void addVelocity(int vel) {
        cursorCol += vel;
        cursorRow = 0;
    }

    private static void clampScroll() {
        if (scrollPos < 0) {
            scrollPos = 0;
            return;
        }
        if (pageCount > 0 && scrollPos > attrData[pageCount - 1] << 10) {
            scrollPos = attrData[pageCount - 1] << 10;
        }
    }

    private static void updateScroll() {
        if (errorText == null) {
            return;
        }
        if (colCount + rowCount > elapsedTime && rowCount != 0) {
            // eased movement: slow at both ends of the scroll
            int elapsed, progress, fromMid;
            int distance = (fromMid = (elapsed = elapsedTime - colCount) - (rowCount >> 1)) < 0 ? -fromMid : fromMid;
            int remainingHalf;
            int eased = (remainingHalf = (rowCount >> 1) - distance) * remainingHalf / (rowCount >> 1);
            int offset = (rowCount >> 1) - eased;
            if (fromMid < 0) {
                offset = -offset;
            }
            progress = offset + (rowCount >> 1);
            scrollPos = pageCount2 + progress * cursorRow / rowCount;
            return;
        }
        if (cursorCol != 0) {
            maxRows += combo;
            while (maxRows > 10) {
                pageCount2 = scrollPos += cursorCol;
                if ((cursorCol = cursorCol * SCROLL_SMOOTH >> 10) > -10 && cursorCol < 10) {
                    cursorCol = 0;
                }
                clampScroll();
                maxRows -= 10;
            }
        } else {
            scrollPos = pageCount2 + cursorRow;
        }
        clampScroll();
        for (int i = 0; i < pageCount; ++i) {
            if (attrData[i] <= scrollPos >> 10 && attrData[i + 1] > scrollPos >> 10) {
                pageIndex = i;
                return;
            }
        }
    }

    private static void setSelection(int choice, boolean modal) {
        if (modal) {
            cursorRow2 = choice;
        }
        inputMode = choice;
    }

    private static void layoutText(int w, int fontType, String str, int spacing, int top, boolean scroll, boolean mode0) {
        pageIndex = 0;
        hpMax = 0;
        scrollPos = 0;
        beginScroll(0, 0);
        int lastRedraw = (int) System.currentTimeMillis();
        layoutReady = false;
        if (scroll) {
            GameScreen.expNext = w;
            GameScreen.fontSize = fontType;
            GameScreen.luck = spacing;
            GameScreen.msgHeight = top;
            GameScreen.hintText = str;
            GameScreen.dirty = mode0;
        }
        expCurrent = w;
        errorText = null;
        errorText = str;
        mpCurrent = top;
        cmdCount = 0;
        pageCount = 0;
        maxLineWidth = 0;
        int cmdPos = 0;
        int pos = 0;
        int itemX = 0;
        int offsetY = 0;
        int fontH = getFontHeight(fontType);
        int space = textWidth(fontType, " ");
        int rowHeight = 0;
        int mode = mode0 ? 2 : 0;
        attrData[0] = 0;
        int lineIndex = 1;
        int leftX = 0;
        int rightX = spacing;
        int iconPos = 0;
        int floatLeft = 0;
        int floatRight = spacing;
        int floatBottom = -1;
        int iconAlignPos = 0;
        int iconShiftPos = 0;
        int offsetX = 0;
        int tabWidth;
        if ((tabWidth = spacing / 8) == 0) {
            tabWidth = 1;
        }
        int wordWidth = 0;
        int cmdAlignPos = 0;
        boolean alignChanged = false;
        int cmdShiftPos = 0;
        int lineStartX = 0;
        int lineEndX = 0;
        int nextMode = mode;
        int length = str.length();
        boxCount = 0;
        boolean boxOpen = false;
        short boxLine = 0;
        short boxTop = 0;
        while (pos < length) {
            if ((!busy2 || !inGame && busy2) && (int) (System.currentTimeMillis() - lastRedraw) > 250) {
                requestRedraw();
                lastRedraw = (int) System.currentTimeMillis();
            }
            char ch = str.charAt(pos);
            pos++;
            boolean finishLine = false;
            boolean newLine = false;
            switch (ch) {
                case '\t':
                    if (mode == 1) {
                        rightX = spacing + (rightX - spacing - tabWidth) / tabWidth * tabWidth;
                        break;
                    }
                    leftX = (leftX + tabWidth) / tabWidth * tabWidth;
                    break;
                case '\n':
                    offsetX = 0;
                    if (offsetY < floatBottom - rowHeight) {
                        offsetY = floatBottom - rowHeight;
                    }
                    floatBottom = -1;
                    finishLine = true;
                    newLine = true;
                    break;
                case '\u0013':
                case '\u0019':
                case '\u001b':
                case '\u001c':
                    {
                        int tagStart = pos - 1;
                        // the tag's number runs up to ':'
                        int code = 0;
                        for (; str.charAt(pos) != ':'; pos++) {
                            code = code * 10 + (str.charAt(pos) - 48);
                        }
                        pos++;
                        if (ch != '\u0019' && ch != '\u001c') {
                            if (ch == '\u001b') {
                                lineCmds[cmdPos++] = (short) -(code + 1 + 16383);
                                break;
                            }
                            lineCmds[cmdPos++] = (short) -(code + 1);
                            space = textWidth(fontType = fontStyleFor(code), " ");
                            fontH = getFontHeight(fontType);
                            if (leftX == lineStartX) {
                                rowHeight = fontH;
                            }
                            break;
                        }
                        // packed size: width in the high half, height in the low half
                        int size = getKeyMask(code);
                        int imageW = size >> 16 & 0xffff;
                        int imageH = size & 0xffff;
                        if (ch == '\u0019') {
                            itemX = leftX;
                            if ((leftX += imageW) > rightX && spacing - offsetX >= imageW) {
                                pos = tagStart;
                                finishLine = true;
                                break;
                            }
                            iconCmds[iconPos++] = (short) code;
                            iconCmds[iconPos++] = (short) itemX;
                            iconCmds[iconPos++] = (short) offsetY;
                            iconCmds[iconPos++] = (short) imageH;
                            if (rowHeight < imageH) {
                                rowHeight = imageH;
                            }
                            lineEndX = leftX;
                            if (pos == length) {
                                finishLine = true;
                            }
                            break;
                        }
                        if (leftX == 0) {
                            switch (mode) {
                                case 0:
                                    itemX = 0;
                                    floatLeft = imageW;
                                    leftX = imageW;
                                    break;
                                case 1:
                                    {
                                        int imageX = spacing - imageW;
                                        itemX = imageX;
                                        floatRight = imageX;
                                        rightX = imageX;
                                        break;
                                    }
                                case 2:
                                    itemX = (spacing - imageW) / 2;
                                    rowHeight = imageH;
                                    finishLine = true;
                                    newLine = true;
                                    for (int lineY = fontH; lineY < imageH; lineY += fontH) {
                                        attrData[lineIndex] = (short) (offsetY + lineY);
                                        lineIndex++;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            lineStartX = leftX;
                            floatBottom = offsetY + imageH + LAYOUT_INSET;
                            iconCmds[iconPos++] = (short) code;
                            iconCmds[iconPos++] = (short) itemX;
                            iconCmds[iconPos++] = (short) offsetY;
                            iconCmds[iconPos++] = (short) imageH;
                            iconAlignPos = iconPos;
                            iconShiftPos = iconPos;
                            break;
                        }
                        offsetX = 0;
                        finishLine = true;
                        newLine = true;
                        pos = tagStart;
                        break;
                    }
                case '\u0014':
                case '\u0015':
                case '\u0016':
                    alignChanged = true;
                    nextMode = ch - 20;
                    if (mode0 && mode == 1 && nextMode == 0 && leftX > lineStartX) {
                        finishLine = true;
                    }
                    if (mode == 2 && nextMode != 2 && leftX > lineStartX) {
                        finishLine = true;
                    }
                    break;
                case '\u0018':
                    if (boxOpen) {
                        boxCmds[boxCount++] = boxLine;
                        boxCmds[boxCount++] = boxTop;
                        boxCmds[boxCount++] = (short) (offsetY - boxTop + rowHeight + LAYOUT_INSET);
                        boxOpen = false;
                        break;
                    }
                    boxLine = (short) (lineIndex - 1);
                    boxTop = (short) offsetY;
                    boxOpen = true;
                    break;
                case '\u001a':
                    offsetX = leftX;
                    break;
                case ' ':
                    if (leftX > lineStartX) {
                        leftX += space;
                    }
                    while (pos < length && str.charAt(pos) == ' ') {
                        pos++;
                    }
                    break;
                default:
                    {
                        pos--;
                        int wordStart = pos;
                        int lastBreak = -1;
                        int available = rightX - leftX;
                        boolean breakAfter = false;
                        int fullWidth = floatRight - floatLeft - offsetX;
                        // find how much of the text fits into the rest of the line
                        for (; pos <= length; pos++) {
                            int next = pos == length ? -1 : (int) str.charAt(pos);
                            if (next == 32 || next == 10 || next == 9 || next >= 19 && next <= 28 || next == -1) {
                                int width = textWidth(fontType, str.substring(wordStart, pos));
                                if (width > available) {
                                    if (lastBreak >= 0) {
                                        pos = lastBreak;
                                        if (next == 32 && width - wordWidth < fullWidth) {
                                            breakAfter = true;
                                        }
                                        break;
                                    }
                                    if (available < fullWidth && width < fullWidth) {
                                        pos = wordStart;
                                        finishLine = true;
                                        break;
                                    }
                                    // the word is too long for any line: split it
                                    pos = wordStart + 1;
                                    int partWidth;
                                    int fitWidth = partWidth = textWidth(fontType, str.substring(wordStart, pos));
                                    for (; partWidth < available; partWidth = textWidth(fontType, str.substring(wordStart, pos))) {
                                        pos++;
                                        fitWidth = partWidth;
                                    }
                                    wordWidth = fitWidth;
                                    if (wordStart == --pos) {
                                        if (partWidth < fullWidth) {
                                            finishLine = true;
                                            break;
                                        }
                                        pos++;
                                        wordWidth = textWidth(fontType, str.substring(wordStart, pos));
                                    }
                                    break;
                                }
                                lastBreak = pos;
                                wordWidth = width;
                                if (next != 32) {
                                    while (str.charAt(pos - 1) == ' ') {
                                        pos--;
                                    }
                                    wordWidth = pos > wordStart ? textWidth(fontType, str.substring(wordStart, pos)) : 0;
                                    break;
                                }
                            }
                        }
                        if (!finishLine) {
                            itemX = leftX;
                            lineEndX = leftX += wordWidth;
                            lineCmds[cmdPos++] = (short) wordStart;
                            lineCmds[cmdPos++] = (short) (pos - wordStart);
                            lineCmds[cmdPos++] = (short) itemX;
                            lineCmds[cmdPos++] = (short) offsetY;
                            lineCmds[cmdPos++] = (short) wordWidth;
                            lineCmds[cmdPos++] = (short) fontH;
                            if (breakAfter) {
                                finishLine = true;
                            }
                            if (rowHeight < fontH) {
                                rowHeight = fontH;
                            }
                        }
                        break;
                    }
            }
            if (pos == length) {
                finishLine = true;
            }
            if (alignChanged || finishLine) {
                if (maxLineWidth < leftX) {
                    maxLineWidth = leftX;
                }
                if (mode != 0) {
                    // shift the line for right or centred alignment
                    int delta = rightX - lineEndX;
                    if (mode == 2) {
                        delta = (delta + 1) / 2;
                    }
                    while (cmdShiftPos < cmdPos) {
                        if (lineCmds[cmdShiftPos] >= 0) {
                            lineCmds[cmdShiftPos + 2] += delta;
                            cmdShiftPos += 6;
                            continue;
                        }
                        cmdShiftPos++;
                    }
                    for (; iconShiftPos < iconPos; iconShiftPos += 4) {
                        iconCmds[iconShiftPos + 1] += delta;
                    }
                    if (mode == 1) {
                        maxLineWidth = rightX;
                        leftX = lineStartX;
                        rightX = lineStartX + delta;
                    } else if (nextMode == 1) {
                        leftX = lineEndX;
                    } else {
                        leftX = lineStartX;
                        rightX -= lineEndX;
                    }
                } else {
                    cmdShiftPos = cmdPos;
                    iconShiftPos = iconPos;
                }
                lineStartX = leftX;
                alignChanged = false;
                mode = nextMode;
            }
            if (finishLine) {
                // centre the row's items vertically
                while (cmdAlignPos < cmdPos) {
                    if (lineCmds[cmdAlignPos] >= 0) {
                        lineCmds[cmdAlignPos + 3] += (rowHeight - lineCmds[cmdAlignPos + 5]) / 2;
                        cmdAlignPos += 6;
                        continue;
                    }
                    cmdAlignPos++;
                }
                for (; iconAlignPos < iconPos; iconAlignPos += 4) {
                    iconCmds[iconAlignPos + 2] += (rowHeight - iconCmds[iconAlignPos + 3]) / 2;
                }
                offsetY += rowHeight;
                rowHeight = fontH;
                if (offsetY > floatBottom) {
                    leftX = offsetX;
                    rightX = spacing;
                    floatLeft = 0;
                    floatRight = spacing;
                } else {
                    leftX = offsetX > floatLeft ? offsetX : floatLeft;
                    rightX = floatRight;
                }
                lineStartX = leftX;
                lineEndX = leftX;
                attrData[lineIndex] = (short) offsetY;
                lineIndex++;
            }
        }
        while (offsetY <= floatBottom) {
            offsetY += fontH;
            attrData[lineIndex] = (short) offsetY;
            lineIndex++;
        }
        lastLineHeight = offsetY;
        cmdCount = cmdPos;
        iconCount = iconPos;
        hpMax = lineIndex;
        while (lineIndex > 1) {
            lineIndex--;
            if (attrData[hpMax - 1] - attrData[lineIndex - 1] > top) {
                lineIndex++;
                break;
            }
        }
        pageCount = lineIndex;
        layoutReady = true;
        dirty2 = false;
    }

    private static void paintPage(int fontType, int offX, int offY, int scrollYOffset) {
        if (!layoutReady) {
            return;
        }

        int color = GameScreen.graphics.getColor();
        int baseFont = fontType;

        int i = 0;

        int cx = GameScreen.clipX;
        int cy = GameScreen.clipY;
        int cw = GameScreen.clipWidth2;
        int ch = GameScreen.clipHeight2;
        int rx = cx + cw;
        int by = cy + ch;

        int ltop = offY - 1;

        int dbot = ltop + boxH - (anchorY - boxY << 1) + 2;
        int left = cx < 0 ? 0 : cx;
        int topY = ltop > cy ? ltop : cy;

        setClip(left, topY, (240 < rx ? 240 : rx) - left, (dbot < by ? dbot : by) - topY);
        while (i < cmdCount) {
            if (lineCmds[i] >= 0) {
                int rowY = lineCmds[i + 3] - scrollYOffset;
                if (rowY > -lineCmds[i + 5] && rowY <= mpCurrent) {
                    int finalY = rowY + offY;
                    int finalX = offX + lineCmds[i + 2];
                    short start = lineCmds[i];
                    drawText(fontType, errorText.substring(start, start + lineCmds[i + 1]), finalX, finalY, 20);
                } else if (rowY >= 0) {
                    break;
                }
                i += 6;
                continue;
            }
            int commandID = -lineCmds[i] - 1;
            // commands below 16383 switch the font, the others the colour
            if (commandID < 16383) {
                fontType = commandID == 0 ? baseFont : fontStyleFor(commandID);
            } else {
                commandID -= 16383;
                Graphics g = GameScreen.graphics;
                int newColor;
                if (commandID == 0) {
                    newColor = color;
                } else {
                    newColor = commandID == 6 ? 0xAAAA00
                            : commandID == 8 ? 0xAAAA00
                                    : gravity != commandID - 1 && commandID != 20 ? 0xFFFFFF : 0xFF0000;
                }
                g.setColor(newColor);
            }
            i++;
        }
        for (int ind0 = 0; ind0 < iconCount; ind0 += 4) {
            int tmp = iconCmds[ind0 + 2] - scrollYOffset;
            if (tmp >= -iconCmds[ind0 + 3] && tmp < mpCurrent) {
                int textType = iconCmds[ind0];
                int imgX = offX + iconCmds[ind0 + 1];
                int imgY = tmp + offY;
                if (textType >= 1 && textType <= 4) {
                    if (gravity == textType - GRAVITY_UP) {
                        drawFrame(4, imgX, imgY, 20, 0);
                    }
                } else if (textType >= CHAR_STATUS_MIN && textType < CHAR_STATUS_MAX) {
                    imgY += 34;
                    drawFrame(105, imgX, imgY, 3, 0);

                    int status = textType - CHAR_STATUS_MIN;
                    if (status == 10) {
                        drawFrame(104, imgX, imgY, 3, 0);
                    } else {
                        int charType;
                        switch (status) {
                            case 0:
                                charType = 94;
                                break;
                            case 1:
                                charType = 95;
                                break;
                            case 2:
                                charType = 96;
                                break;
                            case 3:
                                charType = 97;
                                break;
                            case 4:
                                charType = 98;
                                break;
                            case 5:
                                charType = 99;
                                break;
                            case 6:
                                charType = 100;
                                break;
                            case 7:
                                charType = 101;
                                break;
                            case 8:
                                charType = 102;
                                break;
                            case 9:
                                charType = 103;
                                break;
                            default:
                                charType = 94;
                                break;
                        }
                        drawFrame(charType, imgX, imgY, 3, 0);
                    }
                } else if (textType >= CHAR_TO_FRAME) {
                    int xs = 0;
                    int pIdx = textType - CHAR_TO_FRAME;
                    int playerIdx = jumpTable[pIdx];
                    imgY += 18;
                    int frameIdx = (pIdx >= pendingSelect2 ? 35 : 49) + players[playerIdx].speed;
                    drawFrame(frameIdx, xs, imgY - 18, 20, 0);
                    xs += 57;
                    intersectClip(57, imgY, 159, 30);
                    for (; xs < 216; xs += 21) {
                        drawFrame(108, xs, imgY, 20, 0);
                    }
                    restoreClip();
                    drawFrame(107, 216, imgY, 20, 0);

                    int textY = imgY + (30 - getFontHeight(0)) / 2;
                    int valueW = textWidth(32769, players[pIdx].url);
                    drawText(pIdx > pendingSelect2 ? 32770 : 32769, "" + players[pIdx].url, 216 - valueW, textY, 20);
                    intersectClip(0, 0, 216 - valueW, 320);
                    if (difficulty == 3) {
                        drawText(32769, players[playerIdx].name, 57, textY, 20);
                    } else {
                        drawText(32769, "" + (pIdx + 1) + ". " + players[playerIdx].name, 57, textY, 20);
                    }
                    restoreClip();
                }
            } else if (tmp >= 0) {
                break;
            }
        }
        setClip(cx, cy, cw, ch);
        GameScreen.graphics.setColor(color);
    }

    // Layout the box based on text
    private static void layoutBox(int fontType, String text, int x, int y, int w, int h, int scrollShift, int mode,
            int dir, boolean mode0) {
        layoutText(-1, fontType, text, w - (scrollShift << 1) - 2, h - (mode << 1), mode0, true);
        charsPerLine = (h - (mode << 1)) / getFontHeight(fontType);
        if (charsPerLine < 1) {
            charsPerLine = 1;
        }
        attackPower = 1;
        for (int line = 1; line < hpMax; ++line) {
            if (attrData[line] - attrData[pageIndex] >= mpCurrent) {
                pageIndex = line - 1;
                ++attackPower;
            }
        }
        defense = pageCount - 1;
        boxX = x + scrollShift;
        boxY = y + mode;
        boxW = w - (scrollShift << 1);
        boxH = h - (mode << 1);
        anchorX = boxX;
        anchorY = boxY;
        int textH;
        if ((textH = lastLineHeight) < boxH) {
            anchorY += (boxH - textH) >> 1;
        }
        if (dir != 0) {
            if (attackPower == 1) {
                int spare = h - (mode << 1) - textH;
                if ((dir & 4) != 0 && (dir & 8) != 0) {
                    boxY += spare >> 1;
                    boxH -= spare;
                } else if ((dir & 4) != 0) {
                    anchorY = boxY += boxH - textH;
                    boxH = textH;
                } else if ((dir & 8) != 0) {
                    anchorY = boxY;
                    boxH = textH;
                }
            }
            int spareW = w - (scrollShift << 1) - maxLineWidth;
            if ((dir & 1) != 0 && (dir & 2) != 0) {
                boxX += spareW >> 1;
                boxW -= spareW;
            } else if ((dir & 1) != 0) {
                boxX += spareW >> 1;
                boxW -= spareW >> 1;
            } else if ((dir & 2) != 0) {
                boxW -= spareW >> 1;
            }
        }
        boxX -= scrollShift;
        boxY -= mode;
        boxW += scrollShift << 1;
        boxH += mode << 1;
        GameScreen.currentFont = fontType;
        pageIndex = 0;
    }
}
