package game3;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] valueTable;
    private static int bankIndex;
    private static int bufferOffset;
    private static byte[] inflateBuffer = new byte[4096];
    private static int lineHeight;
    private static byte[] dataBuffer = new byte[97943];
    private static int cursorIndex = 0;
    private static int dataIndex = 0;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int currentTime;
    private static int elapsedTime;
    private static int x;
    private static int y;
    private static int[] frameTimes = new int[4];
    private static boolean isPageEnd;
    private static boolean[] flags = new boolean[20];
    private static Graphics graphics;
    private static ByteArrayOutputStream bufferStream;
    private static DataOutputStream dataOut;
    private static boolean redrawPending;
    private static boolean isPopping;
    private static boolean soundEnabled = false;
    private static int stateCode;
    private static int scoreLevel;
    private static int[] scoreValues;
    private static String[] labels;
    private static int scrollPos;
    private static int scrollStart;
    private static int scrollDuration;
    private static int scrollStartTime;
    private static int scrollDistance;
    private static int scrollVelocity;
    private static int frameDelta;
    private static int targetLevel;
    private static int savedTargetLevel;
    private static String statusText;
    // text runs: 6 shorts each (start, length, x, y, width, height); negative entries switch font or color
    private static short[] compiledPos = new short[2400];
    private static short[] pageBreaks = new short[400];
    // image runs: 4 shorts each (id, x, y, height)
    private static short[] imageRuns = new short[80];
    private static short[] hitRects = new short[400];
    private static int commandCount;
    private static int spanCount;
    private static int pageCount;
    private static int linkCount;
    private static int lineCount;
    private static int viewHeight;
    private static int textHeight;
    private static int currentStyle;
    private static int savedStyle;
    private static int savedFont;
    private static int savedWidth;
    private static int savedHeight;
    private static String savedText;
    private static boolean savedCentered;
    private static int innerTop;
    private static int boxHeight;
    private static int outerTop;
    private static int textWidth;
    private static int currentLine;
    private static boolean layoutReady;
    private static int buyIndex;
    private static int[] rankOrder;
    private static int animIndex;
    private static int difficulty;
    private static int extraCount;
    private static SaveSlot[] saveSlots;

    private static boolean saveScores() {
        if (scoreLevel < 0) {
            return false;
        }
        boolean success = false;
        try {
            bufferStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufferStream);
            for (int n = 0; n < scoreValues.length; n++) {
                dataOut.writeInt(scoreValues[n]);
            }
            for (int n = 0; n < labels.length; n++) {
                dataOut.writeUTF(labels[n]);
            }
            byte[] bytes = bufferStream.toByteArray();
            bufferStream = null;
            dataOut = null;
            success = saveRecord("420" + scoreLevel, bytes);
        } catch (Exception e) {
        }
        return success;
    }

    private static void resetScores(int level) {
        if (scoreValues == null) {
            scoreValues = new int[50];
            labels = new String[20];
        }
        scoreLevel = level;
        for (int n = 0; n < 10; n++) {
            scoreValues[n + 10] = n + 1;
            switch (level) {
                case 0:
                    scoreValues[n] = 10000 - n * 1000;
                    break;
                case 1:
                    scoreValues[n] = 20000 - n * 2000;
                    break;
                case 2:
                case 3:
                    scoreValues[n] = 40000 - n * 4000;
                    break;
                default:
                    scoreValues[n] = 0;
                    break;
            }
            scoreValues[n + 20] = 0;
            labels[n] = "---";
            scoreValues[n + 40] = 0;
            scoreValues[n + 30] = (int) (System.currentTimeMillis() / 1000L);
            labels[n + 10] = "";
        }
        saveScores();
    }

    private static String scoreText(int level) {
        if (scoreLevel != level) loadScores(level);
        StringBuffer sb2 = new StringBuffer();
        for (int n = 0; n < 10; n++) {
            sb2.append('\u0014');
            sb2.append(scoreValues[n + 10]);
            sb2.append(' ');
            sb2.append(labels[n]);
            sb2.append('\u0015');
            sb2.append(scoreValues[n]);
        }
        return sb2.toString();
    }

    private static boolean isScrollAnimating() {
        return scrollStartTime + scrollDuration > currentTime;
    }

    private static void beginScroll(int duration, int distance) {
        scrollStart = scrollPos;
        scrollStartTime = currentTime;
        scrollDistance = distance;
        scrollDuration = duration;
        scrollVelocity = 0;
    }

    private static void accelerateScroll(int velocity) {
        scrollVelocity += velocity;
        scrollDistance = 0;
    }

    private static void clampScroll() {
        if (scrollPos < 0) {
            scrollPos = 0;
            return;
        }
        if (pageCount > 0 && scrollPos > pageBreaks[pageCount - 1] << 10) {
            scrollPos = pageBreaks[pageCount - 1] << 10;
        }
    }

    private static void updateScroll() {
        if (statusText == null) return;
        if (scrollStartTime + scrollDuration > currentTime && scrollDuration != 0) {
            // eased scroll: slow at both ends of the animation
            int half = scrollDuration >> 1;
            int offset = currentTime - scrollStartTime - half;
            int distance = offset < 0 ? -offset : offset;
            int rest = half - distance;
            int eased = half - rest * rest / half;
            if (offset < 0) eased = -eased;
            int progress = eased + half;
            scrollPos = scrollStart + progress * scrollDistance / scrollDuration;
            return;
        }
        if (scrollVelocity != 0) {
            frameDelta += elapsedTime;
            while (frameDelta > 10) {
                scrollStart = scrollPos += scrollVelocity;
                if ((scrollVelocity = scrollVelocity * 920 >> 10) > -10 && scrollVelocity < 10) {
                    scrollVelocity = 0;
                }
                clampScroll();
                frameDelta -= 10;
            }
        } else {
            scrollPos = scrollStart + scrollDistance;
        }
        clampScroll();
        for (int k = 0; k < pageCount; k++) {
            if (pageBreaks[k] <= scrollPos >> 10 && pageBreaks[k + 1] > scrollPos >> 10) {
                currentLine = k;
                return;
            }
        }
    }

    private static void setTargetLevel(int i, boolean bl) {
        if (bl) savedTargetLevel = i;
        targetLevel = i;
    }

    private static void layoutText(int listIndex, int menuType, String menuName, int maxLineWidth, int msgHeight, boolean compile, boolean shortVersion) {
        currentLine = 0;
        lineCount = 0;
        scrollPos = 0;
        beginScroll(0, 0);
        int lastTick = (int) System.currentTimeMillis();
        layoutReady = false;
        if (compile) {
            savedStyle = listIndex;
            savedFont = menuType;
            savedWidth = maxLineWidth;
            savedHeight = msgHeight;
            savedText = menuName;
            savedCentered = shortVersion;
        }
        currentStyle = listIndex;
        statusText = null;
        statusText = menuName;
        viewHeight = msgHeight;
        commandCount = 0;
        pageCount = 0;
        textWidth = 0;
        int cmdIdx = 0;
        int pos = 0;
        int itemX = 0;
        int lineY = 0;
        int fontH = fontHeight(menuType);
        int spaceW = measureText(menuType, " ");
        int rowH = 0;
        int align = shortVersion ? 2 : 0;
        pageBreaks[0] = 0;
        int lineIdx = 1;
        int penX = 0;
        int lineRight = maxLineWidth;
        int imgIdx = 0;
        int floatLeft = 0;
        int floatRight = maxLineWidth;
        int floatBottom = -1;
        int vAlignImgIdx = 0;
        int hAlignImgIdx = 0;
        int indentX = 0;
        int tabW;
        if ((tabW = maxLineWidth / 8) == 0) {
            tabW = 1;
        }
        int wordW = 0;
        int vAlignCmdIdx = 0;
        int alignChanged = 0;
        int hAlignCmdIdx = 0;
        int lineStartX = 0;
        int lineEndX = 0;
        int nextAlign = align;
        int len = menuName.length();
        linkCount = 0;
        int linkOpen = 0;
        short linkStartLine = 0;
        short linkY = 0;
        while (pos < len) {
            if ((!redrawPending || !isPopping && redrawPending) && (int) (System.currentTimeMillis() - lastTick) > 250) {
                requestRedraw();
                lastTick = (int) System.currentTimeMillis();
            }
            char c = menuName.charAt(pos);
            pos++;
            int breakLine = 0;
            int hardBreak = 0;
            switch (c) {
                case '\t':
                    if (align == 1) {
                        lineRight = maxLineWidth + (lineRight - maxLineWidth - tabW) / tabW * tabW;
                        break;
                    }
                    penX = (penX + tabW) / tabW * tabW;
                    break;
                case '\n':
                    indentX = 0;
                    if (lineY < floatBottom - rowH) {
                        lineY = floatBottom - rowH;
                    }
                    floatBottom = -1;
                    breakLine = 1;
                    hardBreak = 1;
                    break;
                // font (0x13), color (0x1b), inline image (0x19) and floating image (0x1c), each followed by "number:"
                case '\u0013':
                case '\u0019':
                case '\u001b':
                case '\u001c': {
                    int savePos = pos - 1;
                    int value = 0;
                    for (; menuName.charAt(pos) != ':'; pos++) {
                        value = value * 10 + (menuName.charAt(pos) - 48);
                    }
                    pos++;
                    if (c != '\u0019' && c != '\u001c') {
                        if (c == '\u001b') {
                            compiledPos[cmdIdx++] = (short) -(value + 1 + 16383);
                            break;
                        }
                        compiledPos[cmdIdx++] = (short) -(value + 1);
                        spaceW = measureText(menuType = fontFor(value), " ");
                        fontH = fontHeight(menuType);
                        if (penX == lineStartX) {
                            rowH = fontH;
                        }
                        break;
                    }
                    int size = getImageSize(value);
                    int imgW = size >> 16 & 0xffff;
                    int imgH = size & 0xffff;
                    if (c == '\u0019') {
                        itemX = penX;
                        if ((penX += imgW) > lineRight && maxLineWidth - indentX >= imgW) {
                            pos = savePos;
                            breakLine = 1;
                            break;
                        }
                        imageRuns[imgIdx++] = (short) value;
                        imageRuns[imgIdx++] = (short) itemX;
                        imageRuns[imgIdx++] = (short) lineY;
                        imageRuns[imgIdx++] = (short) imgH;
                        if (rowH < imgH) {
                            rowH = imgH;
                        }
                        lineEndX = penX;
                        if (pos == len) {
                            breakLine = 1;
                        }
                        break;
                    }
                    if (penX == 0) {
                        switch (align) {
                            case 0:
                                itemX = 0;
                                floatLeft = imgW;
                                penX = imgW;
                                break;
                            case 1: {
                                int left = maxLineWidth - imgW;
                                itemX = left;
                                floatRight = left;
                                lineRight = left;
                                break;
                            }
                            case 2:
                                itemX = (maxLineWidth - imgW) / 2;
                                rowH = imgH;
                                breakLine = 1;
                                hardBreak = 1;
                                for (int extra = fontH; extra < imgH; extra += fontH) {
                                    pageBreaks[lineIdx] = (short) (lineY + extra);
                                    lineIdx++;
                                }
                                break;
                            default:
                                break;
                        }
                        lineStartX = penX;
                        floatBottom = lineY + imgH + 2;
                        imageRuns[imgIdx++] = (short) value;
                        imageRuns[imgIdx++] = (short) itemX;
                        imageRuns[imgIdx++] = (short) lineY;
                        imageRuns[imgIdx++] = (short) imgH;
                        vAlignImgIdx = imgIdx;
                        hAlignImgIdx = imgIdx;
                        break;
                    }
                    indentX = 0;
                    breakLine = 1;
                    hardBreak = 1;
                    pos = savePos;
                    break;
                }
                // alignment: 0x14 left, 0x15 right, 0x16 centered
                case '\u0014':
                case '\u0015':
                case '\u0016':
                    alignChanged = 1;
                    nextAlign = c - 20;
                    if (shortVersion && align == 1 && nextAlign == 0 && penX > lineStartX) {
                        breakLine = 1;
                    }
                    if (align == 2 && nextAlign != 2 && penX > lineStartX) {
                        breakLine = 1;
                    }
                    break;
                // link start / end: stores first line, top and height of the link area
                case '\u0018':
                    if (linkOpen != 0) {
                        hitRects[linkCount++] = linkStartLine;
                        hitRects[linkCount++] = linkY;
                        hitRects[linkCount++] = (short) (lineY - linkY + rowH + 2);
                        linkOpen = 0;
                        break;
                    }
                    linkStartLine = (short) (lineIdx - 1);
                    linkY = (short) lineY;
                    linkOpen = 1;
                    break;
                case '\u001a':
                    indentX = penX;
                    break;
                case ' ':
                    if (penX > lineStartX) {
                        penX += spaceW;
                    }
                    for (; pos < len && menuName.charAt(pos) == ' '; pos++) {}
                    break;
                default: {
                    pos--;
                    int wordStart = pos;
                    int lastFit = -1;
                    int remaining = lineRight - penX;
                    int wrapAfter = 0;
                    int availW = floatRight - floatLeft - indentX;
                    for (; pos <= len; pos++) {
                        int c2;
                        if ((c2 = pos == len ? -1 : (int) menuName.charAt(pos)) == 32 || c2 == 10 || c2 == 9
                                || c2 >= 19 && c2 <= 28 || c2 == -1) {
                            int w;
                            if ((w = measureText(menuType, menuName.substring(wordStart, pos))) > remaining) {
                                if (lastFit >= 0) {
                                    pos = lastFit;
                                    if (c2 == 32 && w - wordW < availW) {
                                        wrapAfter = 1;
                                    }
                                    break;
                                }
                                if (remaining < availW && w < availW) {
                                    pos = wordStart;
                                    breakLine = 1;
                                    break;
                                }
                                // word wider than a whole line: split it where it stops fitting
                                pos = wordStart + 1;
                                int strW;
                                int lastW = strW = measureText(menuType, menuName.substring(wordStart, pos));
                                for (; strW < remaining; strW = measureText(menuType, menuName.substring(wordStart, pos))) {
                                    pos++;
                                    lastW = strW;
                                }
                                wordW = lastW;
                                if (wordStart == --pos) {
                                    if (strW < availW) {
                                        breakLine = 1;
                                        break;
                                    }
                                    pos++;
                                    wordW = measureText(menuType, menuName.substring(wordStart, pos));
                                }
                                break;
                            }
                            lastFit = pos;
                            wordW = w;
                            if (c2 != 32) {
                                for (; menuName.charAt(pos - 1) == ' '; pos--) {}
                                wordW = pos > wordStart ? measureText(menuType, menuName.substring(wordStart, pos)) : 0;
                                break;
                            }
                        }
                    }
                    if (breakLine == 0) {
                        itemX = penX;
                        lineEndX = penX += wordW;
                        compiledPos[cmdIdx++] = (short) wordStart;
                        compiledPos[cmdIdx++] = (short) (pos - wordStart);
                        compiledPos[cmdIdx++] = (short) itemX;
                        compiledPos[cmdIdx++] = (short) lineY;
                        compiledPos[cmdIdx++] = (short) wordW;
                        compiledPos[cmdIdx++] = (short) fontH;
                        if (wrapAfter != 0) {
                            breakLine = 1;
                        }
                        if (rowH < fontH) {
                            rowH = fontH;
                        }
                    }
                    break;
                }
            }
            if (pos == len) {
                breakLine = 1;
            }
            if (alignChanged != 0 || breakLine != 0) {
                if (textWidth < penX) {
                    textWidth = penX;
                }
                if (align != 0) {
                    // shift the runs of the finished segment for right or centered alignment
                    int free = lineRight - lineEndX;
                    if (align == 2) {
                        free = (free + 1) / 2;
                    }
                    while (hAlignCmdIdx < cmdIdx) {
                        if (compiledPos[hAlignCmdIdx] >= 0) {
                            compiledPos[hAlignCmdIdx + 2] += free;
                            hAlignCmdIdx += 6;
                            continue;
                        }
                        hAlignCmdIdx++;
                    }
                    for (; hAlignImgIdx < imgIdx; hAlignImgIdx += 4) {
                        imageRuns[hAlignImgIdx + 1] += free;
                    }
                    if (align == 1) {
                        textWidth = lineRight;
                        penX = lineStartX;
                        lineRight = lineStartX + free;
                    } else if (nextAlign == 1) {
                        penX = lineEndX;
                    } else {
                        penX = lineStartX;
                        lineRight -= lineEndX;
                    }
                } else {
                    hAlignCmdIdx = cmdIdx;
                    hAlignImgIdx = imgIdx;
                }
                lineStartX = penX;
                alignChanged = 0;
                align = nextAlign;
            }
            if (breakLine != 0) {
                // center every run of the finished line vertically within the row height
                while (vAlignCmdIdx < cmdIdx) {
                    if (compiledPos[vAlignCmdIdx] >= 0) {
                        compiledPos[vAlignCmdIdx + 3] += (rowH - compiledPos[vAlignCmdIdx + 5]) / 2;
                        vAlignCmdIdx += 6;
                        continue;
                    }
                    vAlignCmdIdx++;
                }
                for (; vAlignImgIdx < imgIdx; vAlignImgIdx += 4) {
                    imageRuns[vAlignImgIdx + 2] += (rowH - imageRuns[vAlignImgIdx + 3]) / 2;
                }
                lineY += rowH;
                rowH = fontH;
                if (lineY > floatBottom) {
                    penX = indentX;
                    lineRight = maxLineWidth;
                    floatLeft = 0;
                    floatRight = maxLineWidth;
                } else {
                    penX = indentX > floatLeft ? indentX : floatLeft;
                    lineRight = floatRight;
                }
                lineStartX = penX;
                lineEndX = penX;
                pageBreaks[lineIdx] = (short) lineY;
                lineIdx++;
            }
        }
        while (lineY <= floatBottom) {
            lineY += fontH;
            pageBreaks[lineIdx] = (short) lineY;
            lineIdx++;
        }
        textHeight = lineY;
        commandCount = cmdIdx;
        spanCount = imgIdx;
        lineCount = lineIdx;
        // last line the view may scroll to while still filling its height
        while (lineIdx > 1) {
            lineIdx--;
            if (pageBreaks[lineCount - 1] - pageBreaks[lineIdx - 1] > msgHeight) {
                lineIdx++;
                break;
            }
        }
        pageCount = lineIdx;
        layoutReady = true;
        isPageEnd = false;
    }

    private static void drawPage(int font, int baseX, int baseY, int offset) {
        if (!layoutReady) return;
        int savedColor = graphics.getColor();
        int baseFont = font;
        int state = 0;
        int oldClipX = clipX;
        int oldClipY = clipY;
        int oldClipW = clipWidth;
        int oldClipH = clipHeight;
        int right = oldClipX + oldClipW;
        int bottom = oldClipY + oldClipH;
        int top = baseY - 1;
        int boxBottom = top + boxHeight - (outerTop - innerTop << 1) + 2;
        int left = oldClipX < 0 ? 0 : oldClipX;
        int clipTop = top > oldClipY ? top : oldClipY;
        setClip(left, clipTop, (240 < right ? 240 : right) - left, (boxBottom < bottom ? boxBottom : bottom) - clipTop);
        while (state < commandCount) {
            if (compiledPos[state] >= 0) {
                int y;
                if ((y = compiledPos[state + 3] - offset) > -compiledPos[state + 5] && y <= viewHeight) {
                    int drawY = y + baseY;
                    int drawX = baseX + compiledPos[state + 2];
                    short text = compiledPos[state];
                    drawText(font, statusText.substring(text, text + compiledPos[state + 1]), drawX, drawY, 20);
                } else if (y >= 0) {
                    break;
                }
                state += 6;
                continue;
            }
            int code;
            if ((code = -compiledPos[state] - 1) < 16383) {
                font = code == 0 ? baseFont : fontFor(code);
            } else {
                code -= 16383;
                graphics.setColor(code == 0 ? savedColor : code == 6 ? 0xAAAA00 : code == 8 ? 0xAAAA00
                        : buyIndex != code - 1 && code != 20 ? 0xFFFFFF : 0xFF0000);
            }
            state++;
        }
        for (state = 0; state < spanCount; state += 4) {
            int y;
            if ((y = imageRuns[state + 2] - offset) >= -imageRuns[state + 3] && y < viewHeight) {
                int drawX = baseX + imageRuns[state + 1];
                short id = imageRuns[state];
                int drawY = y + baseY;
                if (id >= 1 && id <= 4) {
                    if (buyIndex == id - 1) {
                        drawFrame(4, drawX, drawY, 20, 0);
                    }
                } else if (id >= 3000 && id < 9000) {
                    int num = id - 3000;
                    drawY += 34;
                    drawFrame(137, drawX, drawY, 3, 0);
                    if (num == 10) {
                        drawFrame(136, drawX, drawY, 3, 0);
                    } else {
                        drawFrame(num <= 9 ? 126 + num : 126, drawX, drawY, 3, 0);
                    }
                } else if (id >= 9000) {
                    // ranking row: icon, bar background, score on the right and name on the left
                    int barX = 0;
                    int rank = id - 9000;
                    int slot = rankOrder[rank];
                    drawY += 18;
                    drawFrame((rank >= animIndex ? 51 : 73) + saveSlots[slot].icon, 0, drawY - 18, 20, 0);
                    barX += 57;
                    intersectClip(57, drawY, 159, 30);
                    for (; barX < 216; barX += 21) {
                        drawFrame(140, barX, drawY, 20, 0);
                    }
                    restoreClip();
                    drawFrame(139, 216, drawY, 20, 0);
                    int textY = drawY + (30 - fontHeight(0)) / 2;
                    int scoreW = measureText(32769, saveSlots[rank].score);
                    drawText(rank > animIndex ? 32770 : 32769, "" + saveSlots[rank].score, 216 - scoreW, textY, 20);
                    intersectClip(0, 0, 216 - scoreW, 320);
                    if (difficulty == 3) {
                        drawText(32769, saveSlots[slot].name, 57, textY, 20);
                    } else {
                        drawText(32769, "" + (rank + 1) + ". " + saveSlots[slot].name, 57, textY, 20);
                    }
                    restoreClip();
                }
            } else if (y >= 0) {
                break;
            }
        }
        setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        graphics.setColor(savedColor);
    }
}
