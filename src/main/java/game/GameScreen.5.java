package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] rgbBuffer;
    private static int pngOffset;
    private static int imageWidth;
    private static int imageHeight;
    private static byte[] ihdrTag = "IHDR".getBytes();
    private static byte[] plteTag = "PLTE".getBytes();
    private static boolean paletteReady = false;
    private static byte[] workBuffer = new byte[137800];
    private static int workLength;
    private static int workPosition;
    private static byte[] outputBuffer = new byte[137800];
    private static int outputLength;
    private static int readPos = 0;
    private static int bitCount = 0;
    private static byte[] resourceData;
    private static Player musicPlayer;
    private static Font boldFont = Font.getFont(64, 1, 0);
    private static Font largeBoldFont = Font.getFont(64, 1, 16);
    private static int loadedSound = -1;
    private static int queuedSound = -1;
    private static int clipX;
    private static int clipY;
    private static int clipWidth2;
    private static int clipHeight2;
    private static int elapsedTime;
    private static int tickCount;
    private static int lastTickCount;
    private static int[] savedClip = new int[4];
    private static byte[] keyRepeat;
    private static byte[] keyStates;
    private static short[] lookupTable;
    private static long lastFrameTime;
    private static byte gameState;
    private static String[] strings = new String[2592];
    private static int[] counters = new int[20];
    private static Graphics graphics;
    private static boolean paused = false;
    private static boolean running;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static boolean hasTouch;
    private static boolean bossActive;
    private static int enemyCount;
    private static int boxHeight;
    private static boolean actionSeen;
    private static int colIndex;
    private static int deathCount;
    private static int doorCount;
    private static int coinCount;
    private static int itemCount;
    private static MenuItem[] slots;
    private static int[] drawOrder;
    private static int activeItem;
    private static boolean blinking;
    private static boolean keyboardFocus;
    private static boolean isUniformLayout;
    private static boolean flashFlag;
    private static boolean hasChanged;
    private static boolean aiEnabled;
    private static boolean cameraLocked;
    private static boolean isDead;
    private static int dragX;
    private static int barPos;
    private static int animPhase;
    private static int helpIndex;
    private static int gradientOrigin;
    private static int centerX;
    private static int centerY;
    private static int clipWidth;
    private static int clipHeight;
    private static boolean scrolling;
    private static boolean dragging;
    private static int margin;
    private static int gradientLength;
    private static int pendingAction;
    private static int[] keyBindings;
    private static String[] labels;
    private static String dialogText2;
    private static int[] nameIndexes;
    private static String[] hintLines;
    private static int menuPage;
    private static int activeSlot;
    private static boolean cancelPending;
    private static String editingName;
    private static int bufferSize;
    private static int dialogRight;
    private static PlayerInfo[] players;
    private static boolean actorFlag;

    private static final int SND_MENU = 1;

    // Eases from "from" to "to" while pos runs from 0 to len, clamped between the two values.
    private static int interpolate(int from, int to, int pos, int len) {
        if (pos < 0) return from;
        if (pos > len) return to;
        int result = (from * (len - ((pos * (-((pos << 8) / len) + 512)) >> 8)) + to * ((pos * (-((pos << 8) / len) + 512)) >> 8)) / len;

        int min = (from < to) ? from : to;
        if (result < min) result = min;
        if (result > ((from > to) ? from : to)) result = (from > to) ? from : to;

        return result;
    }

    private static int getSelectedId() {
        if (activeItem == -1) {
            return -1;
        }
        return slots[activeItem].id;
    }

    private static int findItemIndex(int id) {
        for (int i = 0; i < itemCount; i++) {
            if (slots[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    private static void setFocusFlags(boolean on) {
        keyboardFocus = !on;
        isUniformLayout = on;
    }

    private static void setItemPosition(int id, int x, int y, int width, int height) {
        int index;
        if ((index = findItemIndex(id)) == -1) {
            return;
        }
        slots[index].anchorX = x;
        slots[index].anchorY = y;
        slots[index].width = 36;
        slots[index].height = 48;
        computeItemOrigin(slots[index]);
        colIndex = Integer.MAX_VALUE;
        doorCount = Integer.MAX_VALUE;
        deathCount = Integer.MIN_VALUE;
        coinCount = Integer.MIN_VALUE;
        for (int k = 0; k < itemCount; k++) {
            MenuItem item = slots[k];
            int itemX = getItemX(k);
            int itemY = getItemY(k);
            int right = itemX + item.width;
            int bottom = itemY + item.height;
            if (itemX < colIndex) {
                colIndex = itemX;
            }
            if (itemY < doorCount) {
                doorCount = itemY;
            }
            if (right > deathCount) {
                deathCount = right;
            }
            if (bottom > coinCount) {
                coinCount = bottom;
            }
        }
    }

    private static void setItemVisible(int id, boolean visible) {
        int index;
        if ((index = findItemIndex(id)) != -1) {
            slots[index].shown = visible;
        }
    }

    private static void computeItemOrigin(MenuItem item) {
        int flags = item.anchorFlags;
        int placement = item.placement;
        int ax = 0;
        int ay = 0;

        if ((placement & 0x10) == 0) {
            if ((flags & 8) != 0) {
                ax = 2;
            }
            if ((flags & 1) != 0) {
                ax = 1;
            }
            if ((placement & 8) != 0) {
                ax = -ax;
            }
        } else {
            if ((flags & 4) != 0) {
                ax = 1;
            }
            if ((flags & 8) != 0) {
                ax = -1;
            }
        }

        if ((placement & 0x20) == 0) {
            if ((flags & 0x20) != 0) {
                ay = 2;
            }
            if ((flags & 2) != 0) {
                ay = 1;
            }
            if ((placement & 2) != 0) {
                ay = -ay;
            }
        } else {
            if ((flags & 0x10) != 0) {
                ay = 1;
            }
            if ((flags & 0x20) != 0) {
                ay = -1;
            }
        }

        item.originX = item.anchorX - ((ax * item.width) >> 1);
        item.originY = item.anchorY - ((ay * item.height) >> 1);
    }

    private static void moveItemToFront(int index) {
        int moved = drawOrder[index];
        int end;
        for (end = index + 1; end < itemCount; end++) {
        }
        for (int i = index; i < end - 1; i++) {
            drawOrder[i] = drawOrder[i + 1];
        }
        drawOrder[end - 1] = moved;
    }

    private static void setItemText(int id, String text) {
        int index;
        if ((index = findItemIndex(id)) != -1) {
            slots[index].text = text;
        }
    }

    private static void resetMenu2() {
        for (int i = 0; i < itemCount; i++) {
            MenuItem item;
            if ((item = slots[i]).extraValues != null) {
                item.extraValues = null;
            }
            item.text = null;
            item.itemTimes = null;
            slots[i] = null;
        }

        itemCount = 0;
        activeItem = -1;
        hasChanged = false;
        cameraLocked = true;

        if (blinking) {
            for (int i = 0; i < itemCount; i++) {
                triggerItemEvent(i, 6, false);
            }
        }

        blinking = false;
        bossActive = false;
        enemyCount = 0;
        setFocusFlags(false);
        margin = 0;
        gradientLength = 400;
        dragging = false;
        setViewport(0, 0, 240, 320);
        gradientOrigin = 0;
        helpIndex = 0;
        animPhase = 0;
        barPos = 0;
        dragX = 0;
        scrolling = false;
        aiEnabled = false;
        boxHeight = 0;
        flashFlag = false;
        keyboardFocus = true;
        colIndex = Integer.MAX_VALUE;
        doorCount = Integer.MAX_VALUE;
        deathCount = Integer.MIN_VALUE;
        coinCount = Integer.MIN_VALUE;
    }

    private static void addItem(int id, String text, int extra1, int extra2, int x, int y, int width, int height) {
        int itemId = id;
        int itemX = x;
        int itemY = y;
        int itemWidth = width;
        int itemHeight = height;
        String itemText = text;

        MenuItem created = new MenuItem();
        created.type = 0;
        created.id = itemId;
        created.originX = itemX;
        created.originY = itemY;
        created.width = itemWidth;
        created.height = itemHeight;
        created.text = itemText;
        created.kind = 1;
        created.placement = 5;
        created.extraValues = null;
        created.hidden = false;
        created.disabled = false;

        int anchorFlags = 20;
        MenuItem src = created;
        src.anchorX = src.originX;
        src.anchorY = src.originY;
        src.anchorFlags = anchorFlags;
        computeItemOrigin(src);

        slots[itemCount] = new MenuItem();
        slots[itemCount].itemTimes = new int[12];
        for (int i = 0; i < 12; i++) {
            slots[itemCount].itemTimes[i] = Integer.MIN_VALUE;
        }

        MenuItem dst = slots[itemCount];
        dst.type = src.type;
        dst.id = src.id;
        dst.index = src.index;
        dst.placement = src.placement;
        dst.anchorFlags = src.anchorFlags;
        dst.originX = src.originX;
        dst.originY = src.originY;
        dst.width = src.width;
        dst.height = src.height;
        dst.text = src.text;
        dst.kind = src.kind;
        dst.hidden = src.hidden;
        dst.disabled = src.disabled;

        if (src.extraValues == null) {
            dst.extraValues = null;
        } else {
            dst.extraValues = new int[src.extraValues.length];
            for (int i = 0; i < src.extraValues.length; i++) {
                dst.extraValues[i] = src.extraValues[i];
            }
        }

        slots[itemCount].index = itemCount;
        slots[itemCount].state = -1;
        slots[itemCount].active = true;
        slots[itemCount].shown = true;
        slots[itemCount].drawable = true;
        slots[itemCount].phase = 0;

        for (int i = itemCount - 1; i >= 0; i--) {
            drawOrder[i + 1] = drawOrder[i];
        }

        drawOrder[0] = itemCount;
        boolean fixed = false;
        slots[itemCount].fixed = fixed;

        if (!fixed) {
            int ix = getItemX(itemCount);
            int iy = getItemY(itemCount);
            int right = ix + created.width;
            int bottom = iy + created.height;
            if (ix < colIndex) {
                colIndex = ix;
            }
            if (iy < doorCount) {
                doorCount = iy;
            }
            if (right > deathCount) {
                deathCount = right;
            }
            if (bottom > coinCount) {
                coinCount = bottom;
            }
        }

        int i = ++itemCount - 1;
        triggerItemEvent(i, 6, false);
        moveItemToFront(0);
    }

    private static int getItemX(int id) {
        int span = deathCount - colIndex;
        int offset = 0;

        if ((id & 0x4000000) != 0) {
            offset = -span << 2;
        }
        if ((id & 0x8000000) != 0) {
            offset = span << 2;
        }

        int index = id & 0xf0ffffff;
        int width = slots[index].width;

        if ((slots[index].placement & 4) != 0) {
            return slots[index].originX + offset;
        } else if ((slots[index].placement & 0x10) != 0) {
            return 120 + slots[index].originX - (width >> 1) + offset;
        } else {
            return 240 - slots[index].originX + offset;
        }
    }

    private static int getItemY(int id) {
        int span = coinCount - doorCount;
        int offset = 0;

        if ((id & 0x1000000) != 0) {
            offset = -span << 2;
        }
        if ((id & 0x2000000) != 0) {
            offset = span << 2;
        }

        int index = id & 0xf0ffffff;
        int h = slots[index].height;

        if ((slots[index].placement & 1) != 0) {
            return slots[index].originY + offset;
        } else if ((slots[index].placement & 0x20) != 0) {
            return 160 + slots[index].originY - (h >> 1) + offset;
        } else {
            return 320 - slots[index].originY + offset;
        }
    }

    private static int getItemScreenY(int id) {
        int index = id & 0xf0ffffff;
        if (!slots[index].fixed) {
            return getItemY(index) + getSecondaryShade();
        }
        return getItemY(index);
    }

    private static void selectItem(int id) {
        if (id == -1) {
            focusItem(-1);
        }
        int index;
        if ((index = findItemIndex(id)) != -1) {
            focusItem(index);
        }
    }

    private static void focusItem(int index) {
        if (index == -1 && !cameraLocked) {
            return;
        }
        if (activeItem != index) {
            triggerItemEvent(activeItem, 5, false);
            activeItem = index;
            triggerItemEvent(index, 4, false);
        }
        if (index != -1) {
            int target = index;
            for (int k = 0; k < itemCount; k++) {
                if (drawOrder[k] == target) {
                    moveItemToFront(k);
                    return;
                }
            }
        }
    }

    private static void triggerItemEvent(int index, int action, boolean force) {
        if (blinking || index < 0) {
            return;
        }
        if (!slots[index].active && action != 7) {
            return;
        }
        actionSeen = true;
        slots[index].state = action;
        slots[index].stateTime = elapsedTime;
        slots[index].itemTimes[action - 1] = elapsedTime;
        switch (action) {
            default:
                return;
            case 6:
                return;
            case 1:
                if ((slots[index].kind & 1) != 0) {
                    int id;
                    int cur = id = slots[index].id;
                    int k = 0;
                    int found;
                    for (;;) {
                        if (k >= itemCount) {
                            found = -1;
                            break;
                        }
                        if (slots[k].id == cur) {
                            found = k;
                            break;
                        }
                        k++;
                    }
                    int foundIndex = found;
                    if (found < -1 || slots[foundIndex].active) {
                        if (id == 268435456) {
                            resetMenu2();
                            activateItem(13, 1);
                        } else if (id == 268435457) {
                            resetMenu2();
                            activateItem(14, 1);
                        } else if (id == 268435458) {
                            resetMenu2();
                            activateItem(12, 1);
                        }
                        int itemId = id;
                        switch (id) {
                            default:
                                break;
                            case 1000:
                                playSound(SND_MENU, 128, 1);
                                resetMenu2();
                                for (int i6 = 0; i6 < menuPage; i6++) {
                                    players[i6].name = hintLines[i6];
                                    players[i6].speed = nameIndexes[i6];
                                }
                                saveNames();
                                deleteRecord("savegame");
                                keyRepeat[5] = 0;
                                keyRepeat[6] = 0;
                                saveOptions();
                                actorFlag = false;
                                hasTouch = true;
                                break;
                            case 1001:
                            case 1002:
                            case 1003:
                            case 1004:
                                playSound(SND_MENU, 128, 1);
                                bossActive = false;
                                aiEnabled = true;
                                activeSlot = itemId - 1001;
                                editingName = hintLines[activeSlot];
                                cancelPending = true;
                                String name = runDialog(strings[56], hintLines[activeSlot], 58, 8);
                                playSound(SND_MENU, 128, 1);
                                if (name.length() > 0 && activeSlot >= 0) {
                                    if (name.length() > 0) {
                                        name = new StringBuffer().append(name.substring(0, 1).toUpperCase())
                                                .append(name.substring(1).toLowerCase()).toString();
                                    }
                                    hintLines[activeSlot] = name;
                                    setItemText(itemId, name);
                                }
                                cancelPending = false;
                                clearDialog();
                                bossActive = true;
                                aiEnabled = false;
                                break;
                            case 2000:
                            case 2001:
                            case 2002:
                            case 2003:
                            case 2004:
                            case 2005:
                            case 2006:
                            case 2007:
                                activeSlot = (itemId - 2000) / 2;
                                selectItem(1001 + activeSlot);
                                cycleName(itemId % 2 == 0, activeSlot);
                                break;
                        }
                    }
                }
                return;
            case 4: {
                int id4;
                if ((id4 = slots[index].id) >= 1000 && id4 <= 1004 && flashFlag) {
                    playSound(2, 128, 1);
                }
                return;
            }
            case 5:
                return;
            case 9:
                return;
            case 10:
                return;
        }
    }

    private static void renderMenu() {
        if (isDead) {
            return;
        }
        isDead = true;
        if (blinking) {
            return;
        }
        int clipLeft = clipX;
        int clipTop = clipY;
        int clipRight = clipWidth2;
        int clipBottom = clipHeight2;
        for (int i = 0; i < itemCount; i++) {
            int index = drawOrder[i];
            int id = slots[index].id;
            int itemIndex = index;
            int maskedIndex = index & 0xf0ffffff;
            int baseX = !slots[maskedIndex].fixed ? getItemX(maskedIndex) + getHighlightShade() : getItemX(maskedIndex);
            int screenY = getItemScreenY(index);
            if (slots[index].drawable) {
                if (!slots[index].fixed) {
                    setClip(centerX, centerY, clipWidth, clipHeight);
                } else {
                    setClip(0, 0, 240, 320);
                }
                switch (slots[index].type) {
                    default:
                        break;
                    case 0: {
                        String label = slots[index].text;
                        int selected = activeItem == index ? 1 : 0;
                        String s = label;
                        int rowY = screenY;
                        int rowX = baseX;
                        int itemId = id;
                        int dialogIndex = id - 1001;
                        switch (itemId) {
                            default:
                                drawText(selected != 0 ? 32773 : 32772, s, 120, rowY, 17);
                                break;
                            case 1000: {
                                saveClip();
                                setClip(0, 0, 240, 320);
                                if (menuPage > 1) {
                                    drawText(49155, strings[87], 120, getFontHeight(0) / 6, 17);
                                } else {
                                    drawText(49155, strings[86], 120, getFontHeight(0) / 6, 17);
                                }
                                restoreClip();
                                int textW = textWidth(32772, s) + 12;
                                rowY += 6;
                                if (selected != 0) {
                                    drawBorder(120 - (textW / 2), rowY - 2, textW, getFontHeight(0) + 4);
                                } else {
                                    drawPlainBorder(120 - (textW / 2), rowY - 2, textW, getFontHeight(0) + 4);
                                }
                                activeSlot = -1;
                                drawText(selected != 0 ? 32773 : 32772, s, 120, rowY, 17);
                                break;
                            }
                            case 1001:
                            case 1002:
                            case 1003:
                            case 1004: {
                                if (selected != 0) {
                                    activeSlot = dialogIndex;
                                }
                                int textY = rowY + ((30 - getFontHeight(0)) / 2);
                                if (cancelPending && activeSlot == dialogIndex) {
                                    int a1 = textWidth(32770, "mmmmmmmm_");
                                    int a2 = textWidth(32770, new StringBuffer().append(dialogText2).append("_").toString());
                                    int left = 91 >= 200 - a1 ? 91 : 200 - a1;
                                    if (200 - a2 < left) {
                                        left = 200 - a2;
                                    }
                                    graphics.setColor(0);
                                    graphics.fillRect(left - 3, textY, 200 - left + 6, getFontHeight(0));
                                    drawText(32770, editingName, 200, textY, 24);
                                } else {
                                    int textMode;
                                    int textWidthValue = textWidth(textMode = selected != 0 ? 32770 : 32769, s);
                                    int startX = 200 - textWidthValue >= bufferSize ? 200 - textWidthValue : bufferSize;
                                    intersectClip(bufferSize, 0, dialogRight - bufferSize, 320);
                                    drawText(textMode, s, startX, textY, 20);
                                    restoreClip();
                                }
                                break;
                            }
                            case 2000:
                            case 2002:
                            case 2004:
                            case 2006:
                                if (!isNotSelected((itemId - 2000) / 2)) {
                                    drawFrame(4, rowX + 12, rowY + 16, 20, 0);
                                }
                                break;
                            case 2001:
                            case 2003:
                            case 2005:
                            case 2007:
                                if (!isNotSelected((itemId - 2000) / 2)) {
                                    drawFrame(3, rowX + 12, rowY + 16, 20, 0);
                                }
                                break;
                        }
                        break;
                    }
                }
            }
        }
        setClip(clipLeft, clipTop, clipRight, clipBottom);
    }

    private static int getHighlightShade() {
        return interpolate(animPhase, dragX, elapsedTime - gradientOrigin, gradientLength);
    }

    private static int getSecondaryShade() {
        return interpolate(helpIndex, barPos, elapsedTime - gradientOrigin, gradientLength);
    }

    private static int clampX(int x) {
        if (!keyboardFocus) {
            return dragX;
        }
        int span = deathCount - colIndex + 2 * margin;
        int leftOverflow = colIndex - margin + x > centerX ? 1 : 0;
        int rightOverflow = deathCount + margin + x < centerX + clipWidth ? 1 : 0;
        if (span < clipWidth) {
            if (leftOverflow != 0 && rightOverflow == 0) {
                x = centerX + clipWidth - margin - deathCount - 1;
            }
            if (leftOverflow == 0 && rightOverflow != 0) {
                x = centerX + margin - colIndex + 1;
            } else if (leftOverflow == 0) {
                x = centerX + margin - colIndex + 1;
            }
        } else {
            if (leftOverflow != 0 && rightOverflow == 0) {
                x = centerX + margin - colIndex;
            }
            if (leftOverflow == 0 && rightOverflow != 0) {
                x = centerX + clipWidth - margin - deathCount;
            }
        }
        return x;
    }

    private static int clampY(int y) {
        int span = coinCount - doorCount + 2 * margin;
        int topOverflow = doorCount - margin + y > centerY ? 1 : 0;
        int bottomOverflow = coinCount + margin + y < centerY + clipHeight ? 1 : 0;
        if (span < clipHeight) {
            if (topOverflow != 0 && bottomOverflow == 0) {
                y = centerY + clipHeight - margin - coinCount - 1;
            }
            if (topOverflow == 0 && bottomOverflow != 0) {
                y = centerY + margin - doorCount + 1;
            } else if (topOverflow == 0) {
                y = centerY + margin - doorCount + 1;
            }
        } else {
            if (topOverflow != 0 && bottomOverflow == 0) {
                y = centerY + margin - doorCount;
            }
            if (topOverflow == 0 && bottomOverflow != 0) {
                y = centerY + clipHeight - margin - coinCount;
            }
        }
        return y;
    }

    private static void setViewport(int x, int y, int width, int height) {
        centerX = 0;
        centerY = y;
        clipWidth = 240;
        clipHeight = height;
    }

    private static boolean loadLevelData(int level) {
        if (keyBindings == null) {
            keyBindings = new int[50];
            labels = new String[20];
        }
        pendingAction = level;
        byte[] data;
        if ((data = loadRecord(new StringBuffer().append("420").append(pendingAction).toString())) != null) {
            try {
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                for (int i = 0; i < keyBindings.length; i++) {
                    keyBindings[i] = dataIn.readInt();
                }
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = dataIn.readUTF();
                }
                byteIn = null;
                dataIn = null;
            } catch (Exception e) {
            }
            return true;
        }
        resetScores(level);
        return false;
    }
}
