package game2;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// Menu building and drawing, softkey labels and key-driven focus movement between sprites.
public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] palette;
    private static int colorType;
    private static int bufBase;
    private static byte[] iendTag = "IEND".getBytes();
    private static byte[] idatTag = "IDAT".getBytes();
    private static byte[] inflateBuffer = new byte[4096];
    private static int lineHeight;
    private static int frameHeight;
    private static int contentRight;
    private static byte[] auxBuffer = new byte[137800];
    private static int accumulatedMs;
    private static int hitCount;
    private static int cursorX2 = 0;
    private static int cursorY2 = 0;
    private static byte[] resourceData;
    private static int timerStep = 100;
    private static Font smallBoldFont = Font.getFont(64, 1, 8);
    private static int tick;
    private static int lastTick;
    private static int elapsed;
    private static int clock;
    private static int prevClock;
    private static int frameDelta;
    private static boolean gameOver;
    private static int keyCode;
    private static int keyState;
    private static byte[] saveData;
    private static short[] indexTable;
    private static boolean soundOn;
    private static boolean hasLinks;
    private static boolean animating2;
    private static String[] strings = new String[2642];
    private static Graphics graphics;
    private static boolean busy3;
    private static boolean paused;
    private static boolean inMenu;
    private static boolean autoFireKey;
    private static boolean textScreen;
    private static boolean backlight;
    private static int[] menuStack = new int[6];
    private static int[] scrollStack = new int[6];
    private static int[] itemList = new int[8];
    private static int menuDepth;
    private static int itemIndex;
    private static int itemCount;
    private static int cursorY;
    private static int posE;
    private static int firstVisible;
    private static int frameY;
    private static boolean running;
    private static int leftSpace;
    private static int rightSpace;
    private static int bottomSpace;
    private static int spriteW;
    private static int clipLeft;
    private static int clipRight;
    private static int clipTop;
    private static int clipBottom;
    private static int spriteCount;
    private static Sprite[] sprites;
    private static boolean tileSolid;
    private static int focusIndex;
    private static boolean awaitingInput;
    private static boolean actorFlip;
    private static boolean actorHit;
    private static boolean actorJump;
    private static int actorIndex;
    private static int actorTimer;
    private static int actorState;
    private static int actorHealth;
    private static int actorScore;
    private static int scrollPos;
    private static int pageCount;
    private static int boxY;
    private static int anchorX;
    private static int anchorY;
    private static int pageIndex;
    private static int animId;
    private static int animPos;
    private static int animState;
    private static int animStart2;
    private static int animVel;

    private static void buildMenu() {
        int i = menuStack[menuDepth];
        short menuBase = indexTable[i + 338];
        cursorY = (short) (indexTable[271 + menuBase] & ~0x8000);
        posE = indexTable[271 + (menuBase + 1)];
        itemCount = 0;
        firstVisible = 0;
        setScrollTarget(0, false);
        int i2 = fontHeight(32772);
        if (cursorY == 5)
            i2 = getItemWidth();
        frameY = (287 - getHeaderHeight()) / i2;
        for(; firstVisible > itemIndex; firstVisible--);
        for(; firstVisible + frameY <= itemIndex; firstVisible++);
        if (cursorY == 5)
            frameY = (287 - getHeaderHeight()) / getItemWidth();
        else
            frameY = (287 - getHeaderHeight()) / fontHeight(32772);
        if (cursorY == 0 || cursorY == 5) {
            int i3 = -1;
            for(int k = 3; k < indexTable[271 + (menuBase + 2)] + 3; k++) {
                short item;
                if ((item = indexTable[271 + (menuBase + k)]) == -1 || indexTable[353 + ((item << 2) + 2)] == 2)
                    continue;
                itemList[itemCount] = item;
                if(i3 == -1 && indexTable[353 + ((item << 2) + 2)] == 0)
                    i3 = itemCount;
                itemCount++;
            }

            if (indexTable[353 + ((itemList[itemIndex] << 2) + 2)] != 0 && i3 > -1)
                itemIndex = i3;
        } else
        if (cursorY == 1) {
            String s4 = "";
            short textType = indexTable[271 + (menuBase + 2)];
            short textId = indexTable[271 + (menuBase + 3)];
            switch(textType) {
            default:
                break;

            case 1:
                s4 = strings[textId];
                if (i == 3)
                    s4 += "\n\n" + strings[77];
                break;

            case 2:
                if(textId < 256)
                    s4 = describeScores(textId);
                break;
            }
            openTextView(32772, s4, 18, getHeaderHeight(), 204, 287 - getHeaderHeight(), 0, 0, 12, false);
            setScrollTarget(-1, false);
            itemCount++;
        } else {
            if(cursorY == 2) {
               int j = i;
                switch(j) {
                    default:
                        break;

                    case 13:
                        clearSelection();
                }
            }
        }
        switch (i) {
            case 0:
                indexTable[383] = 0;
                break;
            case 2:
                indexTable[383] = 2;
                break;
            default:
                break;
        }
        measureItems();
    }

    private static void pushMenu(int i) {
        if(menuDepth >= 0)
            scrollStack[menuDepth] = itemIndex;
        menuDepth++;
        menuStack[menuDepth] = i;
        itemIndex = 0;
        buildMenu();
    }

    private static void popMenu() {
        menuDepth--;

        itemIndex = scrollStack[menuDepth];
        buildMenu();
    }

    private static void measureItems() {
        if (cursorY == 0 || cursorY == 5) {
            fontHeight(32772);
            if (cursorY == 5)
                getItemWidth();
            getHeaderHeight();
        }
    }

    private static void drawScrollHints(boolean canScrollUp, boolean canScrollDown) {
        if(animating2)
            return;
        drawScrollArrows(canScrollUp, canScrollDown);
    }

    private static void drawSoftKeys(int i, int j) {
        if(animating2)
            return;
        if(drawOffscreenMarker(true, i))
            i = -1;
        if(drawOffscreenMarker(false, j))
            j = -1;
        graphics.setColor(11184810);
        if(i != -1)
            drawText(32769, strings[i], 3, 319, 36);
        if(j != -1)
            drawText(32769, strings[j], 237, 319, 40);
    }

    private static void drawTitle() {
        graphics.setColor(0xff0000);
        drawText(49155, strings[posE], 120, fontHeight(0) / 6, 17);
    }

    private static void drawScreen() {
        setClipRect(0, 0, 240, 320);
        if(textScreen) {
            paintMenu2();
            int i = anchorY;
            graphics.setColor(11184810);
            paintRows(32772, anchorX, i, scrollPos >> 10);
            drawScrollHints(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(1, 2);
            return;
        }
        if(autoFireKey) {
            if(saveData[6] == 0 && animState <= 1) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                drawFrame(93, 120, 160, 3, 0);
                switch(animState) {
                default:
                    break;

                case 0:
                    animVel = (animPos >> 16) * 131072 / 240;
                    animPos -= (animVel * frameDelta) / 2;
                    if(animId == 110) {
                        if(clock - animStart2 > 8000)
                            animState = 2;
                    } else
                    if(clock - animStart2 > 4000) {
                        animState++;
                        animStart2 = clock;
                    }
                    break;

                case 1:
                    animVel -= 28 * frameDelta;
                    animPos += animVel * frameDelta;
                    if(clock - animStart2 > 3000) {
                        animPos = 15728640;
                        animState = 0;
                        animStart2 = clock;
                        if(animId == 112)
                            animId = 111;
                        else
                        if(animId == 111)
                            animId = 109;
                        else
                        if(animId == 109)
                            animId = 110;
                    }
                    break;
                }
                drawFrame(animId, 120 + (animPos >> 16), 160, 3, 0);
            }
            drawSoftKeys(74, -1);
            return;
        }
        inMenu = true;
        paintMenu2();
        int k = getHeaderHeight();
        drawTitle();

        int i3 = -1;
        boolean scrollUp = false;
        boolean scrollDown = false;
        int l = menuDepth <= 0 ? !busy3 ? 7 : 8 : 5;
        switch(cursorY) {
        default:
            break;

        case 1:
            graphics.setColor(11184810);
            paintRows(32772, 18, boxY, scrollPos >> 10);
            drawScrollHints(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(-1, l);
            break;

        case 2:
            int k1 = menuStack[menuDepth];

            paintPanel(k1);
            break;

        case 0:
            for(int j2 = firstVisible; j2 < itemCount && j2 - firstVisible < frameY; j2++) {
                int k2 = itemList[j2] << 2;
                short itemType = indexTable[353 + k2];
                short option = indexTable[353 + (k2 + 1)];
                short itemState = indexTable[353 + (k2 + 2)];
                short label = indexTable[353 + (k2 + 3)];
                String s = strings[label];
                String s1 = s;
                int l2 = 0xaaaaaa;
                if(itemType == 4) {
                    s1 = s + " : ";
                    if(saveData[option] == 1) {
                        s1 = s1 + strings[9];
                    } else {
                        s1 = s1 + strings[10];
                    }
                }
                int textX = 120;
                if(itemType == 5) {
                    s1 = s1 + " : ";
                    int j3 = textWidth(32772, s1);
                    int meterX = (120 - ((j3 + 40) >> 1)) + j3;
                    textX = meterX - (j3 >> 1);
                    if(option == 0)
                        drawMeter(meterX, k, fontHeight(32772), saveData[1]);
                    else
                        drawMeter(meterX, k, fontHeight(32772), saveData[option]);
                }
                if(itemState == 1) {
                    l2 = 0x555555;
                } else if(j2 == itemIndex) {
                    l2 = 0xffffff;
                    if(itemType == 4) {
                        i3 = 6;
                    } else if(itemType == 5) {
                        if(option == 0)
                            i3 = saveData[1] != 0 ? 10 : 9;
                        else
                            i3 = saveData[option] != 0 ? 10 : 9;
                    } else {
                        i3 = 4;
                    }
                }
                graphics.setColor(l2);
                drawText(j2 == itemIndex ? 32773 : 32772, s1, textX, k, 17);
                if((itemType == 5 || itemType == 6) && j2 == itemIndex) {
                    int k3 = k2;
                    int i4 = k;
                    int j4 = 1;
                    int k4 = 1;
                    if(!animating2)
                        drawArrows(true, true, k3, i4);
                }
                k += fontHeight(32772);
            }

            if(firstVisible > 0)
                scrollUp = true;
            if(firstVisible < itemCount - frameY)
                scrollDown = true;
            drawScrollHints(scrollUp, scrollDown);
            drawSoftKeys(i3, l);
            break;

        case 5:
            for(int l1 = firstVisible; l1 < itemCount && l1 - firstVisible < frameY; l1++) {
                int l3 = itemList[l1] << 2;
                short itemState;
                if((itemState = indexTable[353 + (l3 + 2)]) != 1 && l1 == itemIndex) {
                    if(indexTable[l3 + 353] == 4 || indexTable[l3 + 353] == 5)
                        i3 = 6;
                    else
                        i3 = 4;
                }
                int j4 = l3 >> 2;
                int l4 = k;
                boolean selected = itemList[itemIndex] == j4;
                int sel = 32770;
                int dflt = 32769;
                int j5 = fontHeight(dflt);
                int k5 = measureMaxLabelWidth();
                boolean framed = true;
                int l5 = 0;
                if(backlight && menuDepth >= 0)
                    l5 = menuStack[menuDepth];
                switch(l5) {
                case 6:
                case 11:
                case 12:
                    l4 += (getItemWidth() - j5) / 2;
                    l4 -= 12;
                    framed = false;
                    break;

                case 7:
                    framed = false;
                    break;

                default:
                    l4 += 2;
                    l4 -= 6;
                    break;
                }
                l4 += 6;
                if(selected) {
                    drawFrame2(120 - (k5 / 2), l4, k5, j5 + 4);
                } else {
                    if(!framed)
                        drawFrameAlt(120 - (k5 / 2), l4, k5, j5 + 4);
                }
                l4 += 2;
                short itemType;
                if((itemType = indexTable[353 + (j4 << 2)]) != 5) {
                    String s2 = strings[indexTable[353 + ((j4 << 2) + 3)]];
                    String s3 = s2;
                    if(itemType == 4) {
                        s3 = s2 + " : ";
                        if(saveData[indexTable[353 + ((j4 << 2) + 1)]] == 1) {
                            s3 = s3 + strings[9];
                        } else {
                            s3 = s3 + strings[10];
                        }
                    }
                    drawText(selected ? sel : dflt, s3, 120, l4, 17);
                } else {
                    short option;
                    if((option = indexTable[353 + ((j4 << 2) + 1)]) == 0)
                        option = 1;
                    String s4 = strings[indexTable[353 + ((j4 << 2) + 3)]] + " : ";
                    int i5 = textWidth(dflt, s4);
                    drawText(selected ? sel : dflt, s4, 120 - ((i5 + 40) / 2), l4, 20);
                    drawMeter(120 - ((i5 + 40) / 2) + i5, l4, j5, saveData[option]);
                    if(selected)
                        drawArrows(true, true, j4, l4);
                }
                if((backlight && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 7) {
                    l4 += (j5 + 2) + 3;
                    if(j4 == 20) {
                        drawText(32769, strings[101], 120, l4, 17);
                        drawText(32769, strings[102], 120, l4 + fontHeight(0), 17);
                    } else {
                        drawText(32769, strings[103], 120, l4, 17);
                        drawText(32769, strings[104], 120, l4 + fontHeight(0), 17);
                    }
                }
                k += getItemWidth();
            }

            if(firstVisible > 0)
                scrollUp = true;
            if(firstVisible < itemCount - frameY)
                scrollDown = true;
            drawScrollHints(scrollUp, scrollDown);
            drawSoftKeys(i3, l);
            break;
        }
    }

    private static boolean drawOffscreenMarker(boolean markerIndex, int labelIndex) {
        int i = -1;
        if(hasLinks) {
            int j = labelIndex;
            int k;
            if((k = getFrameSize(labelIndex)) > 0)
                i = k - 1;
            else
                i = -1;
        }
        int frame = i;
        if(i == -1)
            return false;
        int l = markerIndex ? 36 : 40;
        int i1 = 3;
        if((l & 0xd) == 8) i1 = 237;
        drawFrame(frame, i1, 317, l, 0);
        return true;
    }

    private static void adjustOption(int i, int j) {
        switch(i) {
        default:
            break;

        case 0:
            byte oldVolume = saveData[1];
            if(j == 100) {
                if(saveData[1] > 0)
                    saveData[1] = 0;
                else
                    saveData[1] = 64;
            } else
            if(j > 0) {
                if((saveData[1] += 8) > 64)
                    saveData[1] = 0;
            } else
            if((saveData[1] -= 8) < 0)
                saveData[1] = 64;
            if(saveData[1] == 0) {
                saveData[0] = 0;
            } else {
                saveData[0] = 1;
                loadSounds();
            }
            if(oldVolume != 0 && saveData[1] == 0 || saveData[1] != 0 && oldVolume == 0)
                handleBack(1);
            setVolume(saveData[1]);
            playSound(3, 128, 1);
            break;
        }
    }

    private static void handleTrigger(int i, int j, int k) {
    l0:
        switch(k) {
        default:
            break;

        case 2:
            handleTrigger(i, j, 0);
            k = 1;

        case 0:
            switch(j) {
            default:
                break l0;

            case 0:
                break;
            }
            if(k != 0)
                break;
            if(i == -1)
                break;
            setSpriteState(i, 1, true);
            break;
        }
    }

    private static void activateSprite(int i) {
        if(sprites[i].enabled)
            setFocusIndex(i);
    }

    private static void resetFocus(boolean flag) {
        if(!tileSolid) {
            tileSolid = true;
            if(spriteCount > 0) {
                if(actorIndex != -1) {
                    int i = actorIndex;
                    int k = 9;
                    int i1 = i;
                    setSpriteState(i, k, false);
                    actorIndex = -1;
                }
                if(focusIndex == -1) {
                    int j = 0;
                    int l;
                    if((l = indexOfId(j)) != -1)
                        activateSprite(l);
                }
            }
        }
    }

    private static int getScreenX(int i) {
        int j = getSpriteX(i);
        boolean scrolls;
        if(!(scrolls = sprites[i & 0xf0ffffff].flipped))
        return j;
        if(j < actorTimer + (actorHealth >> 1))
        return j - leftSpace;
        else
        return j + rightSpace;
    }

    private static int getScreenY(int i) {
        int j = getSpriteY(i);
        boolean scrolls;
        if(!(scrolls = sprites[i & 0xf0ffffff].flipped))
        return j;
        if(j < actorState + (actorScore >> 1))
        return j - spriteW;
        else
        return j + bottomSpace;
    }

    // Returns -1 when the first sprite lies more directly along the axis than the second, 1 for the reverse.
    private static int compareDistance(int origin, int originSize, int firstPos, int firstSize, int secondPos,
            int secondSize, int unusedOffset, int cross, int crossSize, int firstCross, int firstCrossSize,
            int secondCross, int secondCrossSize) {
        int firstAlong = origin + (originSize >> 1) - (firstPos + (firstSize >> 1));
        if (firstAlong < 0)
            firstAlong = -firstAlong;
        int secondAlong = origin + (originSize >> 1) - (secondPos + (secondSize >> 1));
        if (secondAlong < 0)
            secondAlong = -secondAlong;
        int firstAcross = cross + (crossSize >> 1) - (firstCross + (firstCrossSize >> 1));
        if (firstAcross < 0)
            firstAcross = -firstAcross;
        int secondAcross = cross + (crossSize >> 1) - (secondCross + (secondCrossSize >> 1));
        if (secondAcross < 0)
            secondAcross = -secondAcross;
        int firstWeight = (firstAlong << 16) / (firstAlong * firstAlong + firstAcross * firstAcross);
        int secondWeight = (secondAlong << 16) / (secondAlong * secondAlong + secondAcross * secondAcross);
        if (firstWeight == secondWeight)
            return 0;
        if (firstWeight > secondWeight)
            return -1;
        else
            return 1;
    }

    private static int pickNearerSprite(int dx, int dy, int x, int y, int width, int height, int candX, int candY,
            int candWidth, int candHeight, int candidate, int best) {
        if (dx > 0 && candX + candWidth <= x + width || dx < 0 && candX >= x
                || dy > 0 && candY + candHeight <= y + height || dy < 0 && candY >= y
                || !sprites[candidate & 0xf0ffffff].enabled)
            return best;
        if (best == -1)
            return candidate;
        int current = focusIndex;
        int focusX = getScreenX(current);
        int focusY = getScreenY(current);
        int focusW = sprites[current & 0xf0ffffff].width;
        int focusH = sprites[current & 0xf0ffffff].height;
        int candidateX = getScreenX(candidate);
        int candidateY = getScreenY(candidate);
        int candidateW = sprites[candidate & 0xf0ffffff].width;
        int candidateH = sprites[candidate & 0xf0ffffff].height;
        int bestX = getScreenX(best);
        int bestY = getScreenY(best);
        int bestW = sprites[best & 0xf0ffffff].width;
        int bestH = sprites[best & 0xf0ffffff].height;
        if(actorHit) {
            focusX = 0;
            candidateX = 0;
            bestX = 0;
            focusW = 1;
            candidateW = 1;
            bestW = 1;
        }
        boolean accept;
        if (dy == 0)
            accept = compareDistance(focusX, focusW, candidateX, candidateW, bestX, bestW, 0, focusY, focusH,
                    candidateY, candidateH, bestY, bestH) == -1;
        else if (dx == 0)
            accept = compareDistance(focusY, focusH, candidateY, candidateH, bestY, bestH, 0, focusX, focusW,
                    candidateX, candidateW, bestX, bestW) == -1;
        else
            accept = false;
        if(accept)
        return candidate;
        else
        return best;
    }

    private static void handleKey2(int i) {
        if(awaitingInput)
            return;
        if(spriteCount <= 0)
            return;
        int j = i;
        actorJump = true;
        actorJump = false;
        if(!running)
            return;
        boolean hadFocus = focusIndex != -1;
        actorJump = true;
        if(tileSolid && focusIndex == -1)
            setFocusIndex(0);
        if(!tileSolid) {
            resetFocus(true);
            if(focusIndex == -1)
                activateSprite(0);
        }
        boolean triggered = false;
        if(hadFocus) {
            if(matchesKey(i, 0x30008)) {
                handleTrigger(focusIndex, 0, 0);
                triggered = true;
            }
            if(!triggered) {
                int stepX = 0;
                int stepY = 0;
                if(matchesKey(i, 0x20004) && actorFlip)
                    stepX--;
                if(matchesKey(i, 0x20006) && actorFlip)
                    stepX++;
                if(matchesKey(i, 0x20000))
                    stepY--;
                if(matchesKey(i, 0x20002))
                    stepY++;
                if(stepX != 0 || stepY != 0) {
                    int best = -1;
                    int focusX;
                    int focusY;
                    int focusW;
                    int focusH;
                    if(focusIndex != -1) {
                        focusX = getScreenX(focusIndex);
                        focusY = getScreenY(focusIndex);
                        focusW = sprites[focusIndex].width;
                        focusH = sprites[focusIndex].height;
                    } else {
                        focusX = 0;
                        focusY = 0;
                        focusH = 1;
                        focusW = 1;
                    }
                    leftSpace = 0;
                    rightSpace = 0;
                    bottomSpace = 0;
                    spriteW = 0;
                    for(int j6 = 0; j6 < spriteCount; j6++) {
                        if(sprites[j6].flipped && sprites[j6].enabled) {
                            int j3 = getSpriteX(j6);
                            int k3 = getSpriteY(j6);
                            int l3 = sprites[j6].width;
                            if(k3 + sprites[j6].height > clipTop && k3 < clipBottom) {
                                if(j3 < actorTimer && j3 > clipLeft) {
                                    if(j3 - clipLeft > leftSpace)
                                        leftSpace = j3 - clipLeft;
                                } else {
                                    if(j3 > actorTimer + actorHealth && j3 < clipRight && clipRight - j3 > rightSpace)
                                        rightSpace = clipRight - j3;
                                }
                            }
                            if(j3 + l3 > clipLeft && j3 < clipRight) {
                                if(k3 < actorState && k3 > clipTop) {
                                    if(k3 - clipTop > spriteW)
                                        spriteW = k3 - clipTop;
                                } else {
                                    if(k3 > actorState + actorScore && k3 < clipBottom && clipBottom - k3 > bottomSpace)
                                        bottomSpace = clipBottom - k3;
                                }
                            }
                        }
                    }

                    for(int j6 = 0; j6 < spriteCount; j6++) {
                        if(j6 != focusIndex && sprites[j6].movable) {
                            int l6 = getScreenX(j6);
                            int l1 = getScreenY(j6);
                            int j2 = sprites[j6].width;
                            int l2 = sprites[j6].height;
                            if(actorHit) {
                                best = pickNearerSprite(0, stepY, 0, focusY, 1, focusH, 0, l1, 1, l2, j6, best);
                            } else {
                                best = pickNearerSprite(stepX, stepY, focusX, focusY, focusW, focusH, l6, l1, j2, l2, j6, best);
                            }
                        }
                    }

                    if(best != -1)
                        setFocusIndex(best & 0xf0ffffff);
                }
            }
        }
        actorJump = false;
    }

}
