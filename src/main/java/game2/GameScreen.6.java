package game2;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] hiScores;
    private static int caption_lo;
    private static int caption_hi;
    private static byte[] pngEndTag = "IEND".getBytes();
    private static byte[] inflateBuffer = new byte[4096];
    private static int buf_pos;
    private static byte[] auxBuffer = new byte[137800];
    private static int buf_end = 0;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int clock;
    private static int frameDelta;
    private static int cursorX;
    private static int cursorY;
    private static int[] counters = new int[4];
    private static boolean animating2;
    private static boolean[] toggles = new boolean[20];
    private static Graphics graphics;
    private static ByteArrayOutputStream byteBuffer;
    private static DataOutputStream dataOut;
    private static boolean busy2;
    private static boolean animating3;
    private static boolean busy3 = false;
    private static int stateValue;
    private static int cameraZoom;
    private static int[] counters2;
    private static String[] highNames;
    private static int scrollPos;
    private static int mapHeight;
    private static int mapTile;
    private static int mapLayer;
    private static int mapSeed;
    private static int mapExit;
    private static int mapEnemies;
    private static int keyMode;
    private static int mapDoors;
    private static String currentMap;
    private static short[] collisionMap = new short[2400];
    private static short[] hitboxes = new short[400];
    private static short[] animFrames = new short[80];
    private static short[] animTable = new short[400];
    private static int animIndex;
    private static int animStep;
    private static int pageCount;
    private static int animLoops;
    private static int animTotal;
    private static int animPhase;
    private static int animSpeed;
    private static int animRepeat;
    private static int fxCount;
    private static int fxX;
    private static int fxY;
    private static int fxLife;
    private static int fxKind;
    private static int fxColor;
    private static int fxAlpha;
    private static String caption;
    private static boolean captionShown;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int anchorX;
    private static int anchorY;
    private static int maxLineWidth;
    private static int hudValue;
    private static int pageIndex;
    private static boolean layoutReady;
    private static int hiScoreRank;
    private static int[] rankOrder;
    private static int splitIndex;
    private static int difficulty;
    private static SessionData[] badges;

    private static boolean saveScores() {
        if (cameraZoom < 0) {
            return false;
        } else {
            boolean saved = false;
            try {
                byteBuffer = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(byteBuffer);

                for (int i = 0; i < counters2.length; ++i) {
                    dataOut.writeInt(counters2[i]);
                }

                for (int i = 0; i < highNames.length; ++i) {
                    dataOut.writeUTF(highNames[i]);
                }

                byte[] data = byteBuffer.toByteArray();
                byteBuffer = null;
                dataOut = null;
                saved = writeRecord(new StringBuffer().append("420").append(cameraZoom).toString(), data);
            } catch (Exception e) {
            }

            return saved;
        }
    }

    private static void initScores(int mode) {
        if (counters2 == null) {
            counters2 = new int[50];
            highNames = new String[20];
        }

        cameraZoom = mode;

        int score;
        for (int i = 0; i < 10; ++i) {
            counters2[i + 10] = i + 1;
            switch (mode) {
                case 0:
                    score = 10000 - i * 1000;
                    break;
                case 1:
                    score = 20000 - i * 2000;
                    break;
                case 2:
                case 3:
                    score = 40000 - i * 4000;
                    break;
                default:
                    score = 0;
            }

            counters2[i] = score;
            counters2[i + 20] = 0;
            highNames[i] = "---";
            counters2[i + 40] = 0;
            counters2[i + 30] = (int) (System.currentTimeMillis() / 1000L);
            highNames[i + 10] = "";
        }

        saveScores();
    }

    private static String describeScores(int mode) {
        if (cameraZoom != mode) {
            loadTable(mode);
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < 10; ++i) {
            buffer.append('\u0014');
            buffer.append(counters2[i + 10]);
            buffer.append(' ');
            buffer.append(highNames[i]);
            buffer.append('\u0015');
            buffer.append(counters2[i]);
        }

        return buffer.toString();
    }

    private static boolean isPastEnd() {
        return mapLayer + mapTile > clock;
    }

    private static void startScroll(int tile, int seed) {
        mapHeight = scrollPos;
        mapLayer = clock;
        mapSeed = seed;
        mapTile = tile;
        mapExit = 0;
    }

    private static void addVelocity(int delta) {
        mapExit += delta;
        mapSeed = 0;
    }

    private static void clampScroll() {
        if (scrollPos < 0) {
            scrollPos = 0;
        } else if (pageCount > 0 && scrollPos > hitboxes[pageCount - 1] << 10) {
            scrollPos = hitboxes[pageCount - 1] << 10;
        }

    }

    private static void updateScroll() {
        if (currentMap != null) {
            if (mapLayer + mapTile <= clock || mapTile == 0) {
                if (mapExit != 0) {
                    mapEnemies += frameDelta;

                    while (mapEnemies > 10) {
                        scrollPos += mapExit;
                        mapHeight = scrollPos;
                        mapExit = mapExit * 920 >> 10;
                        if (mapExit > -10 && mapExit < 10) {
                            mapExit = 0;
                        }

                        clampScroll();
                        mapEnemies -= 10;
                    }
                } else {
                    scrollPos = mapHeight + mapSeed;
                }

                clampScroll();

                for (int i = 0; i < pageCount; ++i) {
                    if (hitboxes[i] <= scrollPos >> 10 && hitboxes[i + 1] > scrollPos >> 10) {
                        pageIndex = i;
                        break;
                    }
                }
            } else {
                // eased scroll towards the target over mapTile time units
                int dt = clock - mapLayer;
                int offset = dt - (mapTile >> 1);
                int eased = offset < 0 ? -offset : offset;
                int val = (mapTile >> 1) - eased;
                eased = val * val / (mapTile >> 1);
                eased = (mapTile >> 1) - eased;
                if (offset < 0) {
                    eased = -eased;
                }

                eased += mapTile >> 1;
                scrollPos = mapHeight + eased * mapSeed / mapTile;
            }

        }
    }

    private static void setScrollTarget(int target, boolean persist) {
        if (persist) {
            mapDoors = target;
        }

        keyMode = target;
    }

    /*
     * Splits text into positioned runs (collisionMap), images (animFrames) and boxes (animTable).
     * Control characters: \u0013 font, \u001b colour, \u0019 inline image, \u001c floating image
     * (each followed by a number and ':'), \u0014-\u0016 alignment, \u0018 box start/end,
     * \u001a margin at the current position.
     */
    private static void layoutText(int tag, int font, String text, int width, int height, boolean remember, boolean centered) {
        pageIndex = 0;
        animTotal = 0;
        scrollPos = 0;
        startScroll(0, 0);
        int startTime = (int) System.currentTimeMillis();
        layoutReady = false;
        if (remember) {
            fxCount = tag;
            fxKind = font;
            fxColor = width;
            fxAlpha = height;
            caption = text;
            captionShown = centered;
        }

        animRepeat = tag;
        currentMap = null;
        currentMap = text;
        animPhase = height;
        animIndex = 0;
        pageCount = 0;
        maxLineWidth = 0;
        int runIdx = 0;
        int strIdx = 0;
        int itemX = 0;
        int glyphY = 0;
        int lineHeight = fontHeight(font);
        int spaceWidth = textWidth(font, " ");
        int maxRowHeight = 0;
        int align = centered ? 2 : 0;
        hitboxes[0] = 0;
        int hitIdx = 1;
        int posX = 0;
        int wrapEnd = width;
        int imageIdx = 0;
        int indentStart = 0;
        int indentEnd = width;
        int hangIndent = -1;
        int rowImageStart = 0;
        int alignImageStart = 0;
        int marginX = 0;
        int tabStep = width / 8;
        if (tabStep == 0) {
            tabStep = 1;
        }

        int wordWidth = 0;
        int rowRunStart = 0;
        int alignChanged = 0;
        int alignRunStart = 0;
        int rowStart = 0;
        int rowWidth = 0;
        int pendingAlign = align;
        int totalChars = text.length();
        animLoops = 0;
        int boxOpen = 0;
        short boxRow = 0;
        short boxTop = 0;

        while (strIdx < totalChars) {
            if ((!busy2 || !animating3 && busy2) && (int) (System.currentTimeMillis() - startTime) > 250) {
                requestRedraw();
                startTime = (int) System.currentTimeMillis();
            }

            char ch = text.charAt(strIdx);
            ++strIdx;
            int breakLine = 0;
            int atomic = 0;
            switch (ch) {
                case '\t':
                    if (align == 1) {
                        wrapEnd = width + (wrapEnd - width - tabStep) / tabStep * tabStep;
                        break;
                    }
                    posX = (posX + tabStep) / tabStep * tabStep;
                    break;
                case '\n':
                    marginX = 0;
                    if (glyphY < hangIndent - maxRowHeight) {
                        glyphY = hangIndent - maxRowHeight;
                    }

                    hangIndent = -1;
                    breakLine = 1;
                    atomic = 1;
                    break;
                case '\u0013':
                case '\u0019':
                case '\u001b':
                case '\u001c': {
                    int codeStart = strIdx - 1;
                    int code = 0;

                    while (text.charAt(strIdx) != ':') {
                        code = code * 10 + (text.charAt(strIdx) - 48);
                        ++strIdx;
                    }

                    ++strIdx;
                    if (ch != '\u0019' && ch != '\u001c') {
                        if (ch == '\u001b') {
                            collisionMap[runIdx++] = (short) -(code + 1 + 16383);
                            break;
                        }

                        collisionMap[runIdx++] = (short) -(code + 1);
                        font = anchorFor(code);
                        spaceWidth = textWidth(font, " ");
                        lineHeight = fontHeight(font);
                        if (posX == rowStart) {
                            maxRowHeight = lineHeight;
                        }
                        break;
                    }

                    // image size packed as width << 16 | height
                    int packed = getTileFlags(code);
                    int imageWidth = packed >> 16 & 0xffff;
                    int imageHeight = packed & 0xffff;
                    if (ch == '\u0019') {
                        itemX = posX;
                        posX += imageWidth;
                        if (posX > wrapEnd && width - marginX >= imageWidth) {
                            strIdx = codeStart;
                            breakLine = 1;
                            break;
                        }

                        animFrames[imageIdx++] = (short) code;
                        animFrames[imageIdx++] = (short) itemX;
                        animFrames[imageIdx++] = (short) glyphY;
                        animFrames[imageIdx++] = (short) imageHeight;
                        if (maxRowHeight < imageHeight) {
                            maxRowHeight = imageHeight;
                        }

                        rowWidth = posX;
                        if (strIdx == totalChars) {
                            breakLine = 1;
                        }
                        break;
                    }

                    if (posX == 0) {
                        switch (align) {
                            case 0:
                                itemX = 0;
                                indentStart = imageWidth;
                                posX = imageWidth;
                                break;
                            case 1: {
                                int imageLeft = width - imageWidth;
                                itemX = imageLeft;
                                indentEnd = imageLeft;
                                wrapEnd = imageLeft;
                                break;
                            }
                            case 2:
                                itemX = (width - imageWidth) / 2;
                                maxRowHeight = imageHeight;
                                breakLine = 1;
                                atomic = 1;

                                for (int rowY = lineHeight; rowY < imageHeight; rowY += lineHeight) {
                                    hitboxes[hitIdx] = (short) (glyphY + rowY);
                                    hitIdx++;
                                }
                                break;
                        }

                        rowStart = posX;
                        hangIndent = glyphY + imageHeight + 2;
                        animFrames[imageIdx++] = (short) code;
                        animFrames[imageIdx++] = (short) itemX;
                        animFrames[imageIdx++] = (short) glyphY;
                        animFrames[imageIdx++] = (short) imageHeight;
                        rowImageStart = imageIdx;
                        alignImageStart = imageIdx;
                        break;
                    }

                    marginX = 0;
                    breakLine = 1;
                    atomic = 1;
                    strIdx = codeStart;
                    break;
                }
                case '\u0014':
                case '\u0015':
                case '\u0016':
                    alignChanged = 1;
                    pendingAlign = ch - 20;
                    if (centered && align == 1 && pendingAlign == 0 && posX > rowStart) {
                        breakLine = 1;
                    }

                    if (align == 2 && pendingAlign != 2 && posX > rowStart) {
                        breakLine = 1;
                    }
                    break;
                case '\u0018':
                    if (boxOpen != 0) {
                        animTable[animLoops++] = boxRow;
                        animTable[animLoops++] = boxTop;
                        animTable[animLoops++] = (short) (glyphY - boxTop + maxRowHeight + 2);
                        boxOpen = 0;
                        break;
                    }

                    boxRow = (short) (hitIdx - 1);
                    boxTop = (short) glyphY;
                    boxOpen = 1;
                    break;
                case '\u001a':
                    marginX = posX;
                    break;
                case ' ':
                    if (posX > rowStart) {
                        posX += spaceWidth;
                    }

                    while (strIdx < totalChars && text.charAt(strIdx) == ' ') {
                        ++strIdx;
                    }
                    break;
                default: {
                    --strIdx;
                    int wordStart = strIdx;
                    int lastBreak = -1;
                    int room = wrapEnd - posX;
                    int wrapAfter = 0;
                    int lineRoom = indentEnd - indentStart - marginX;

                    for (; strIdx <= totalChars; ++strIdx) {
                        int c = strIdx == totalChars ? -1 : (int) text.charAt(strIdx);
                        if (c == 32 || c == 10 || c == 9 || c >= 19 && c <= 28 || c == -1) {
                            int fitWidth = textWidth(font, text.substring(wordStart, strIdx));
                            if (fitWidth > room) {
                                if (lastBreak >= 0) {
                                    strIdx = lastBreak;
                                    if (c == 32 && fitWidth - wordWidth < lineRoom) {
                                        wrapAfter = 1;
                                    }
                                    break;
                                }

                                if (room < lineRoom && fitWidth < lineRoom) {
                                    strIdx = wordStart;
                                    breakLine = 1;
                                    break;
                                }

                                // the word alone is too wide: cut it where it still fits
                                strIdx = wordStart + 1;
                                int partWidth = textWidth(font, text.substring(wordStart, strIdx));
                                int prevWidth = partWidth;

                                while (partWidth < room) {
                                    ++strIdx;
                                    prevWidth = partWidth;
                                    partWidth = textWidth(font, text.substring(wordStart, strIdx));
                                }

                                wordWidth = prevWidth;
                                --strIdx;
                                if (wordStart == strIdx) {
                                    if (partWidth < lineRoom) {
                                        breakLine = 1;
                                        break;
                                    }

                                    ++strIdx;
                                    wordWidth = textWidth(font, text.substring(wordStart, strIdx));
                                }
                                break;
                            }

                            lastBreak = strIdx;
                            wordWidth = fitWidth;
                            if (c != 32) {
                                while (text.charAt(strIdx - 1) == ' ') {
                                    --strIdx;
                                }

                                wordWidth = strIdx > wordStart ? textWidth(font, text.substring(wordStart, strIdx)) : 0;
                                break;
                            }
                        }
                    }

                    if (breakLine == 0) {
                        itemX = posX;
                        posX += wordWidth;
                        rowWidth = posX;
                        collisionMap[runIdx++] = (short) wordStart;
                        collisionMap[runIdx++] = (short) (strIdx - wordStart);
                        collisionMap[runIdx++] = (short) itemX;
                        collisionMap[runIdx++] = (short) glyphY;
                        collisionMap[runIdx++] = (short) wordWidth;
                        collisionMap[runIdx++] = (short) lineHeight;
                        if (wrapAfter != 0) {
                            breakLine = 1;
                        }

                        if (maxRowHeight < lineHeight) {
                            maxRowHeight = lineHeight;
                        }
                    }
                    break;
                }
            }

            if (strIdx == totalChars) {
                breakLine = 1;
            }

            if (alignChanged != 0 || breakLine != 0) {
                if (maxLineWidth < posX) {
                    maxLineWidth = posX;
                }

                if (align != 0) {
                    int shift = wrapEnd - rowWidth;
                    if (align == 2) {
                        shift = (shift + 1) / 2;
                    }

                    while (alignRunStart < runIdx) {
                        if (collisionMap[alignRunStart] >= 0) {
                            collisionMap[alignRunStart + 2] += shift;
                            alignRunStart += 6;
                        } else {
                            ++alignRunStart;
                        }
                    }

                    while (alignImageStart < imageIdx) {
                        animFrames[alignImageStart + 1] += shift;
                        alignImageStart += 4;
                    }

                    if (align == 1) {
                        maxLineWidth = wrapEnd;
                        posX = rowStart;
                        wrapEnd = rowStart + shift;
                    } else if (pendingAlign == 1) {
                        posX = rowWidth;
                    } else {
                        posX = rowStart;
                        wrapEnd -= rowWidth;
                    }
                } else {
                    alignRunStart = runIdx;
                    alignImageStart = imageIdx;
                }

                rowStart = posX;
                alignChanged = 0;
                align = pendingAlign;
            }

            if (breakLine != 0) {
                // centre the finished row's items vertically
                while (rowRunStart < runIdx) {
                    if (collisionMap[rowRunStart] >= 0) {
                        collisionMap[rowRunStart + 3] += (maxRowHeight - collisionMap[rowRunStart + 5]) / 2;
                        rowRunStart += 6;
                    } else {
                        ++rowRunStart;
                    }
                }

                while (rowImageStart < imageIdx) {
                    animFrames[rowImageStart + 2] += (maxRowHeight - animFrames[rowImageStart + 3]) / 2;
                    rowImageStart += 4;
                }

                glyphY += maxRowHeight;
                maxRowHeight = lineHeight;
                if (glyphY > hangIndent) {
                    posX = marginX;
                    wrapEnd = width;
                    indentStart = 0;
                    indentEnd = width;
                } else {
                    posX = marginX > indentStart ? marginX : indentStart;
                    wrapEnd = indentEnd;
                }

                rowStart = posX;
                rowWidth = posX;
                hitboxes[hitIdx] = (short) glyphY;
                hitIdx++;
            }
        }

        while (glyphY <= hangIndent) {
            glyphY += lineHeight;
            hitboxes[hitIdx] = (short) glyphY;
            hitIdx++;
        }

        animSpeed = glyphY;
        animIndex = runIdx;
        animStep = imageIdx;
        animTotal = hitIdx;

        while (hitIdx > 1) {
            --hitIdx;
            if (hitboxes[animTotal - 1] - hitboxes[hitIdx - 1] > height) {
                ++hitIdx;
                break;
            }
        }

        pageCount = hitIdx;
        layoutReady = true;
        animating2 = false;
    }

    private static void paintRows(int font, int originX, int originY, int scroll) {
        if (layoutReady) {
            int savedColor = graphics.getColor();
            int defaultFont = font;
            int actionMap = 0;
            int clipX = GameScreen.clipX;
            int clipY = GameScreen.clipY;
            int clipW = clipWidth;
            int clipH = clipHeight;
            int clipRight = clipX + clipW;
            int clipBottom = clipY + clipH;
            int top = originY - 1;
            int bottom = top + boxH - (anchorY - boxY << 1) + 2;
            int cx = clipX < 0 ? 0 : clipX;
            int cy = top > clipY ? top : clipY;
            int visible = 240 < clipRight ? 240 : clipRight;
            int height = bottom < clipBottom ? bottom : clipBottom;
            setClipRect(cx, cy, visible - cx, height - cy);

            int code;
            while (actionMap < animIndex) {
                if (collisionMap[actionMap] >= 0) {
                    int rowY = collisionMap[actionMap + 3] - scroll;
                    if (rowY > -collisionMap[actionMap + 5] && rowY <= animPhase) {
                        int drawY = rowY + originY;
                        int drawX = originX + collisionMap[actionMap + 2];
                        int start = collisionMap[actionMap];
                        int end = start + collisionMap[actionMap + 1];
                        drawText(font, currentMap.substring(start, end), drawX, drawY, 20);
                    } else if (rowY >= 0) {
                        break;
                    }

                    actionMap += 6;
                } else {
                    code = -collisionMap[actionMap] - 1;
                    if (code < '\u3fff') {
                        font = code == 0 ? defaultFont : anchorFor(code);
                    } else {
                        code -= '\u3fff';
                        Graphics g = graphics;
                        int newColor;
                        switch (code) {
                            case 0:
                                newColor = savedColor;
                                break;
                            case 6:
                                newColor = 11184640;
                                break;
                            case 8:
                                newColor = 11184640;
                                break;
                            default:
                                if (hiScoreRank == code - 1 || code == 20) {
                                    newColor = 16711680;
                                    break;
                                }

                                newColor = 16777215;
                        }

                        g.setColor(newColor);
                    }

                    ++actionMap;
                }
            }

            int frameIdx;
            for (code = 0; code < animStep; code += 4) {
                frameIdx = animFrames[code + 2] - scroll;
                if (frameIdx >= -animFrames[code + 3] && frameIdx < animPhase) {
                    int itemX = originX + animFrames[code + 1];
                    short frame = animFrames[code];
                    int itemY = frameIdx + originY;
                    switch (frame) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (hiScoreRank == frame - 1) {
                                drawFrame(4, itemX, itemY, 20, 0);
                            }
                            break;
                        default:
                            if (frame >= 3000 && frame < 9000) {
                                itemY += 34;
                                drawFrame(105, itemX, itemY, 3, 0);
                                if (frame - 3000 == 10) {
                                    drawFrame(104, itemX, itemY, 3, 0);
                                    break;
                                }

                                switch (frame - 3000) {
                                    case 0:
                                        drawFrame(94, itemX, itemY, 3, 0);
                                        break;
                                    case 1:
                                        drawFrame(95, itemX, itemY, 3, 0);
                                        break;
                                    case 2:
                                        drawFrame(96, itemX, itemY, 3, 0);
                                        break;
                                    case 3:
                                        drawFrame(97, itemX, itemY, 3, 0);
                                        break;
                                    case 4:
                                        drawFrame(98, itemX, itemY, 3, 0);
                                        break;
                                    case 5:
                                        drawFrame(99, itemX, itemY, 3, 0);
                                        break;
                                    case 6:
                                        drawFrame(100, itemX, itemY, 3, 0);
                                        break;
                                    case 7:
                                        drawFrame(101, itemX, itemY, 3, 0);
                                        break;
                                    case 8:
                                        drawFrame(102, itemX, itemY, 3, 0);
                                        break;
                                    case 9:
                                        drawFrame(103, itemX, itemY, 3, 0);
                                        break;
                                    default:
                                        drawFrame(94, itemX, itemY, 3, 0);
                                }
                            } else if (frame >= 9000) {
                                int barX = 0;
                                int slot = frame - 9000;
                                int entry = rankOrder[slot];
                                itemY += 18;
                                drawFrame((slot >= splitIndex ? 35 : 49) + badges[entry].iconOffset, 0, itemY - 18, 20, 0);
                                barX += 57;
                                setClipIntersect(57, itemY, 159, 30);

                                for (; barX < 216; barX += 21) {
                                    drawFrame(108, barX, itemY, 20, 0);
                                }

                                restoreClip();
                                drawFrame(107, 216, itemY, 20, 0);
                                int textY = itemY + (30 - fontHeight(0)) / 2;
                                int scoreWidth = textWidth(32769, badges[slot].scoreText);
                                drawText(slot > splitIndex ? 32770 : 32769, new StringBuffer().append("").append(badges[slot].scoreText).toString(), 216 - scoreWidth, textY, 20);
                                setClipIntersect(0, 0, 216 - scoreWidth, 320);
                                if (difficulty == 3) {
                                    drawText(32769, badges[entry].name, 57, textY, 20);
                                } else {
                                    drawText(32769, new StringBuffer().append("").append(slot + 1).append(". ").append(badges[entry].name).toString(), 57, textY, 20);
                                }

                                restoreClip();
                            }
                    }
                } else if (frameIdx >= 0) {
                    break;
                }
            }

            setClipRect(clipX, clipY, clipW, clipH);
            graphics.setColor(savedColor);
        }
    }

    private static void openTextView(int font, String text, int x, int y, int width, int height, int padX, int padY, int flags, boolean remember) {
        int innerHeight = height - (padY << 1);
        int innerWidth = width - (padX << 1);
        layoutText(-1, font, text, innerWidth - 2, innerHeight, remember, true);
        if ((fxX = innerHeight / fontHeight(font)) < 1) {
            fxX = 1;
        }

        fxY = 1;

        // count pages
        for (int i = 1; i < animTotal; ++i) {
            if (hitboxes[i] - hitboxes[pageIndex] >= animPhase) {
                pageIndex = i - 1;
                ++fxY;
            }
        }

        fxLife = pageCount - 1;
        boxX = x + padX;
        boxY = y + padY;
        boxW = width - (padX << 1);
        boxH = height - (padY << 1);
        anchorX = boxX;
        anchorY = boxY;
        int textHeight = animSpeed;
        if (textHeight < boxH) {
            anchorY += boxH - textHeight >> 1;
        }

        // flags: 1/2 horizontal, 4/8 vertical fitting of the box to the text
        if (flags != 0) {
            if (fxY == 1) {
                int spare = height - (padY << 1) - textHeight;
                if ((flags & 4) != 0 && (flags & 8) != 0) {
                    boxY += spare >> 1;
                    boxH -= spare;
                } else if ((flags & 4) != 0) {
                    boxY = boxY + boxH - textHeight;
                    anchorY = boxY;
                    boxH = textHeight;
                } else if ((flags & 8) != 0) {
                    anchorY = boxY;
                    boxH = textHeight;
                }
            }

            int spareWidth = width - (padX << 1) - maxLineWidth;
            if ((flags & 1) != 0 && (flags & 2) != 0) {
                boxX += spareWidth >> 1;
                boxW -= spareWidth;
            } else if ((flags & 1) != 0) {
                boxX += spareWidth >> 1;
                boxW -= spareWidth >> 1;
            } else if ((flags & 2) != 0) {
                boxW -= spareWidth >> 1;
            }
        }

        boxX -= padX;
        boxY -= padY;
        boxW += padX << 1;
        boxH += padY << 1;
        hudValue = font;
        pageIndex = 0;
    }
}
