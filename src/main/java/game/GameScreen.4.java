package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] pngPalette;

    private static int pngWidth;

    private static int pngHeight;

    private static byte[] iendTag = "IEND".getBytes();

    private static byte[] idatTag = "IDAT".getBytes();

    private static byte[] readBuffer = new byte[4096];

    private static byte[] compressedData = new byte[137800];

    private static int compressedLength;

    private static int bitBuffer;

    private static int bitCount;

    private static byte[] inflatedData = new byte[137800];

    private static int inflatedLength;

    private static int readPosition;

    private static int bytePosition = 0;

    private static int bitPosition = 0;

    private static byte[] imageData;

    private static int frameInterval = 100;

    private static Font smallBoldFont = Font.getFont(64, 1, 8);

    private static int keyStates;

    private static int keyPressed;

    private static int keyReleased;

    private static int currentTime;

    private static int lastTime;

    private static int frameDelta;

    private static boolean paused;

    private static int canvasWidth;

    private static int canvasHeight;

    private static byte[] settings;

    private static short[] menuData;

    private static boolean running;

    private static boolean softkeyIconsEnabled;

    private static boolean controlsHidden;

    private static String[] texts = new String[2592];

    private static Graphics graphics;

    private static boolean gameInProgress;

    private static boolean repaintNeeded;

    private static boolean menuDrawn;

    private static boolean splashActive;

    private static boolean textPageActive;

    private static boolean useMenuStyles;

    private static int[] menuStack = new int[6];

    private static int[] selectionStack = new int[6];

    private static int[] visibleItems = new int[8];

    private static int menuDepth;

    private static int selectedIndex;

    private static int itemCount;

    private static int menuType;

    private static int menuTitle;

    private static int scrollOffset;

    private static int visibleRows;

    private static boolean focusNavigationEnabled;

    private static int scrollLeft;

    private static int scrollRight;

    private static int scrollDown;

    private static int scrollUp;

    private static int viewLeft;

    private static int viewRight;

    private static int viewTop;

    private static int viewBottom;

    private static int widgetCount;

    private static Widget[] widgets;

    private static boolean focusInitialized;

    private static int focusedWidget;

    private static boolean navigationLocked;

    private static boolean horizontalNavigation;

    private static boolean verticalNavigationOnly;

    private static boolean handlingKey;

    private static int pendingWidget;

    private static int areaX;

    private static int areaY;

    private static int areaWidth;

    private static int areaHeight;

    private static int textScroll;

    private static int textPageCount;

    private static int menuTextY;

    private static int pageTextX;

    private static int pageTextY;

    private static int textPage;

    private static int splashFrame;

    private static int splashOffset;

    private static int splashPhase;

    private static int splashPhaseStart;

    private static int splashVelocity;

    // Rebuilds the rows of the menu on top of the stack.
    // Item states: 0 = enabled, 1 = disabled, 2 = hidden.
    private static void layoutRows() {
        int menuId = menuStack[menuDepth];
        short menuOffset = menuData[menuId + 372];
        menuType = (short) (menuData[305 + menuOffset] & ~0x8000);
        menuTitle = menuData[305 + (menuOffset + 1)];
        itemCount = 0;
        scrollOffset = 0;
        setTextPage(0, false);
        int rowHeight = getFontHeight(32772);
        if (menuType == 5) {
            rowHeight = getItemHeight();
        }
        visibleRows = (287 - getContentTop()) / rowHeight;
        while (scrollOffset > selectedIndex) {
            scrollOffset--;
        }
        while (scrollOffset + visibleRows <= selectedIndex) {
            scrollOffset++;
        }
        if (menuType == 5) {
            visibleRows = (287 - getContentTop()) / getItemHeight();
        } else {
            visibleRows = (287 - getContentTop()) / getFontHeight(32772);
        }
        if (menuType != 0 && menuType != 5) {
            if (menuType == 1) {
                String text = "";
                short source = menuData[305 + (menuOffset + 2)];
                short textId = menuData[305 + (menuOffset + 3)];
                switch (source) {
                    case 1:
                        text = texts[textId];
                        if (menuId == 3) {
                            text = text + "\n\n" + texts[77];
                        }
                        break;
                    case 2:
                        if (textId < 256) {
                            text = getDynamicText(textId);
                        }
                        break;
                    default:
                        break;
                }
                layoutText(32772, text, 18, getContentTop(), 204, 287 - getContentTop(), 0, 0, 12, false);
                setTextPage(-1, false);
                itemCount++;
            } else if (menuType == 2) {
                if (menuId == 13) {
                    prepareSpecialMenu();
                }
            }
        } else {
            int firstEnabled = -1;
            for (int slot = 3; slot < menuData[305 + (menuOffset + 2)] + 3; slot++) {
                short itemId;
                if ((itemId = menuData[305 + (menuOffset + slot)]) != -1 && menuData[387 + ((itemId << 2) + 2)] != 2) {
                    visibleItems[itemCount] = itemId;
                    if (firstEnabled == -1 && menuData[387 + ((itemId << 2) + 2)] == 0) {
                        firstEnabled = itemCount;
                    }
                    itemCount++;
                }
            }
            if (menuData[387 + ((visibleItems[selectedIndex] << 2) + 2)] != 0 && firstEnabled > -1) {
                selectedIndex = firstEnabled;
            }
        }
        if (menuId == 2) {
            menuData[417] = 2;
        }
        if (menuId == 0) {
            menuData[417] = 0;
        }
        updateRowMetrics();
    }

    private static void pushMenu(int menuId) {
        if (menuDepth >= 0) {
            selectionStack[menuDepth] = selectedIndex;
        }
        menuDepth++;
        menuStack[menuDepth] = menuId;
        selectedIndex = 0;
        layoutRows();
    }

    private static void popMenu() {
        menuDepth--;
        selectedIndex = selectionStack[menuDepth];
        layoutRows();
    }

    private static void updateRowMetrics() {
        if (menuType == 0 || menuType == 5) {
            getFontHeight(32772);
            if (menuType == 5) {
                getItemHeight();
            }
            getContentTop();
        }
    }

    private static void onDrops(boolean canScrollUp, boolean canScrollDown) {
        if (controlsHidden) {
            return;
        }
        drawScrollArrows(canScrollUp, canScrollDown);
    }

    private static void drawSoftkeys(int leftText, int rightText) {
        if (controlsHidden) {
            return;
        }
        if (drawSoftkeyIcon(true, leftText)) {
            leftText = -1;
        }
        if (drawSoftkeyIcon(false, rightText)) {
            rightText = -1;
        }
        graphics.setColor(11184810);
        if (leftText != -1) {
            drawText(32769, texts[leftText], 3, 319, 36);
        }
        if (rightText != -1) {
            drawText(32769, texts[rightText], 237, 319, 40);
        }
    }

    private static void drawTitle() {
        graphics.setColor(16711680);
        drawText(49155, texts[menuTitle], 120, getFontHeight(0) / 6, 17);
    }

    private static void paintScreen() {
        setClip(0, 0, 240, 320);
        if (textPageActive) {
            drawBackground();
            graphics.setColor(11184810);
            drawTextPage(32772, pageTextX, pageTextY, textScroll >> 10);
            onDrops(textPage > 0 || textScroll > 0, textPage < textPageCount - 1);
            drawSoftkeys(1, 2);
            return;
        }
        if (splashActive) {
            if (settings[6] == 0 && splashPhase <= 1) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                drawImage(93, 120, 160, 3, 0);
                // splashOffset is 16.16 fixed point
                switch (splashPhase) {
                    case 0:
                        splashVelocity = (splashOffset >> 16) * 131072 / 240;
                        splashOffset -= splashVelocity * frameDelta / 2;
                        if (splashFrame == 110) {
                            if (currentTime - splashPhaseStart > 8000) {
                                splashPhase = 2;
                            }
                            break;
                        }
                        if (currentTime - splashPhaseStart > 4000) {
                            splashPhase++;
                            splashPhaseStart = currentTime;
                        }
                        break;
                    case 1:
                        splashVelocity -= 28 * frameDelta;
                        splashOffset += splashVelocity * frameDelta;
                        if (currentTime - splashPhaseStart > 3000) {
                            splashOffset = 15728640;
                            splashPhase = 0;
                            splashPhaseStart = currentTime;
                            if (splashFrame == 112) {
                                splashFrame = 111;
                                break;
                            }
                            if (splashFrame == 111) {
                                splashFrame = 109;
                                break;
                            }
                            if (splashFrame == 109) {
                                splashFrame = 110;
                            }
                        }
                        break;
                    default:
                        break;
                }
                drawImage(splashFrame, 120 + (splashOffset >> 16), 160, 3, 0);
            }
            drawSoftkeys(74, -1);
            return;
        }
        menuDrawn = true;
        drawBackground();
        int rowY = getContentTop();
        drawTitle();
        int leftText = -1;
        boolean canScrollUp = false;
        boolean canScrollDown = false;
        int rightText;
        if (menuDepth > 0) {
            rightText = 5;
        } else if (gameInProgress) {
            rightText = 8;
        } else {
            rightText = 7;
        }
        switch (menuType) {
            case 0:
                for (int row = scrollOffset; row < itemCount && row - scrollOffset < visibleRows; row++) {
                    int base = visibleItems[row] << 2;
                    short kind = menuData[base + 387];
                    short value = menuData[387 + (base + 1)];
                    short state = menuData[387 + (base + 2)];
                    short label = menuData[387 + (base + 3)];
                    String text = texts[label];
                    int color = 11184810;
                    if (kind == 4) {
                        String prefix = text + " : ";
                        if (settings[value] == 1) {
                            text = prefix + texts[9];
                        } else {
                            text = prefix + texts[10];
                        }
                    }
                    int textX = 120;
                    if (kind == 5) {
                        text = text + " : ";
                        int textWidth;
                        int barX;
                        textX = (barX = 120 - ((textWidth = getTextWidth(32772, text)) + 40 >> 1) + textWidth)
                                - (textWidth >> 1);
                        if (value == 0) {
                            drawVolumeBar(barX, rowY, getFontHeight(32772), settings[1]);
                        } else {
                            drawVolumeBar(barX, rowY, getFontHeight(32772), settings[value]);
                        }
                    }
                    if (state == 1) {
                        color = 5592405;
                    } else if (row == selectedIndex) {
                        color = 16777215;
                        if (kind == 4) {
                            leftText = 6;
                        } else if (kind == 5) {
                            if (value == 0) {
                                leftText = settings[1] != 0 ? 10 : 9;
                            } else {
                                leftText = settings[value] != 0 ? 10 : 9;
                            }
                        } else {
                            leftText = 4;
                        }
                    }
                    graphics.setColor(color);
                    drawText(row == selectedIndex ? 32773 : 32772, text, textX, rowY, 17);
                    if ((kind == 5 || kind == 6) && row == selectedIndex) {
                        if (!controlsHidden) {
                            drawSideArrows(true, true, base, rowY);
                        }
                    }
                    rowY += getFontHeight(32772);
                }
                if (scrollOffset > 0) {
                    canScrollUp = true;
                }
                if (scrollOffset < itemCount - visibleRows) {
                    canScrollDown = true;
                }
                onDrops(canScrollUp, canScrollDown);
                drawSoftkeys(leftText, rightText);
                return;
            case 1:
                graphics.setColor(11184810);
                drawTextPage(32772, 18, menuTextY, textScroll >> 10);
                onDrops(textPage > 0 || textScroll > 0, textPage < textPageCount - 1);
                drawSoftkeys(-1, rightText);
                return;
            case 2:
                paintCustomMenu(menuStack[menuDepth]);
                break;
            case 5:
                for (int row = scrollOffset; row < itemCount && row - scrollOffset < visibleRows; row++) {
                    int base = visibleItems[row] << 2;
                    short kind = menuData[base + 387];
                    if (menuData[387 + (base + 2)] != 1 && row == selectedIndex) {
                        if (kind != 4 && kind != 5) {
                            leftText = 4;
                        } else {
                            leftText = 6;
                        }
                    }
                    int itemId = base >> 2;
                    int itemY = rowY;
                    boolean selected = visibleItems[selectedIndex] == itemId;
                    int font = 32769;
                    int selectedFont = 32770;
                    int fontHeight = getFontHeight(font);
                    int boxWidth = getItemWidth();
                    boolean plainRow = true;
                    switch (useMenuStyles && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                        case 6:
                        case 11:
                        case 12:
                            itemY += (getItemHeight() - fontHeight) / 2;
                            itemY -= 12;
                            plainRow = false;
                            break;
                        case 7:
                            plainRow = false;
                            break;
                        default:
                            itemY += 2;
                            itemY -= 6;
                            break;
                    }
                    itemY += 6;
                    if (selected) {
                        drawSelectedBox(120 - boxWidth / 2, itemY, boxWidth, fontHeight + 4);
                    } else if (!plainRow) {
                        drawItemBox(120 - boxWidth / 2, itemY, boxWidth, fontHeight + 4);
                    }
                    itemY += 2;
                    short itemKind;
                    if ((itemKind = menuData[387 + (itemId << 2)]) != 5) {
                        String text = texts[menuData[387 + ((itemId << 2) + 3)]];
                        if (itemKind == 4) {
                            String prefix = text + " : ";
                            if (settings[menuData[387 + ((itemId << 2) + 1)]] == 1) {
                                text = prefix + texts[9];
                            } else {
                                text = prefix + texts[10];
                            }
                        }
                        drawText(selected ? selectedFont : font, text, 120, itemY, 17);
                    } else {
                        short settingIndex;
                        if ((settingIndex = menuData[387 + ((itemId << 2) + 1)]) == 0) {
                            settingIndex = 1;
                        }
                        String text = texts[menuData[387 + ((itemId << 2) + 3)]] + " : ";
                        int textWidth = getTextWidth(font, text);
                        drawText(selected ? selectedFont : font, text, 120 - (textWidth + 40) / 2, itemY, 20);
                        drawVolumeBar(120 - (textWidth + 40) / 2 + textWidth, itemY, fontHeight, settings[settingIndex]);
                        if (selected) {
                            drawSideArrows(true, true, itemId, itemY);
                        }
                    }
                    if ((useMenuStyles && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 7) {
                        int hintY = itemY + (fontHeight + 2 + 3);
                        if (itemId == 20) {
                            drawText(32769, texts[101], 120, hintY, 17);
                            drawText(32769, texts[102], 120, hintY + getFontHeight(0), 17);
                        } else {
                            drawText(32769, texts[103], 120, hintY, 17);
                            drawText(32769, texts[104], 120, hintY + getFontHeight(0), 17);
                        }
                    }
                    rowY += getItemHeight();
                }
                if (scrollOffset > 0) {
                    canScrollUp = true;
                }
                if (scrollOffset < itemCount - visibleRows) {
                    canScrollDown = true;
                }
                onDrops(canScrollUp, canScrollDown);
                drawSoftkeys(leftText, rightText);
                return;
            default:
                break;
        }
    }

    // Draws an icon in place of the softkey text when one exists.
    private static boolean drawSoftkeyIcon(boolean left, int textId) {
        int icon;
        if (softkeyIconsEnabled) {
            int iconId = getSoftkeyIcon(textId);
            icon = iconId > 0 ? iconId - 1 : -1;
        } else {
            icon = -1;
        }
        if (icon == -1) {
            return false;
        }
        int anchor = left ? 36 : 40;
        int x = 3;
        if ((anchor & 0xd) == 8) {
            x = 237;
        }
        drawImage(icon, x, 317, anchor, 0);
        return true;
    }

    private static void changeVolume(int settingId, int step) {
        if (settingId == 0) {
            byte oldVolume = settings[1];
            if (step == 100) {
                if (settings[1] > 0) {
                    settings[1] = 0;
                } else {
                    settings[1] = 64;
                }
            } else if (step > 0) {
                if ((settings[1] += 8) > 64) {
                    settings[1] = 0;
                }
            } else if ((settings[1] -= 8) < 0) {
                settings[1] = 64;
            }
            if (settings[1] == 0) {
                settings[0] = 0;
            } else {
                settings[0] = 1;
                initSound();
            }
            if (settings[1] == 0 && oldVolume != 0 || settings[1] != 0 && oldVolume == 0) {
                storeSetting(1);
            }
            setVolume(settings[1]);
            playSound(3, 128, 1);
            return;
        }
    }

    // Phase 2 runs phase 0 and then phase 1.
    private static void onTick(int widget, int action, int phase) {
        while (true) {
            if (widget == -1) {
                return;
            }
            if (phase != 2) {
                break;
            }
            onTick(widget, action, 0);
            phase = 1;
        }
        switch (action) {
            case 0:
                if (phase == 0) {
                    sendWidgetEvent(widget, 1, true);
                }
                return;
            default:
                return;
        }
    }

    private static void focusIfVisible(int widget) {
        if (widgets[widget].visible) {
            setFocus(widget);
        }
    }

    private static void initFocus(boolean fromKey) {
        if (!focusInitialized) {
            focusInitialized = true;
            if (widgetCount > 0) {
                if (pendingWidget != -1) {
                    sendWidgetEvent(pendingWidget, 9, false);
                    pendingWidget = -1;
                }
                if (focusedWidget == -1) {
                    int first;
                    if ((first = findFirstFocusable(0)) != -1) {
                        focusIfVisible(first);
                    }
                }
            }
        }
    }

    private static int getLayoutX(int widget) {
        int x = getWidgetX(widget);
        if (!widgets[widget & 0xf0ffffff].scrollable) {
            return x;
        }
        if (x < areaX + (areaWidth >> 1)) {
            return x - scrollLeft;
        }
        return x + scrollRight;
    }

    private static int getLayoutY(int widget) {
        int y = getWidgetY(widget);
        if (!widgets[widget & 0xf0ffffff].scrollable) {
            return y;
        }
        if (y < areaY + (areaHeight >> 1)) {
            return y - scrollUp;
        }
        return y + scrollDown;
    }

    // Returns -1 when the first candidate lies closer to the axis of movement, 1 when the second does.
    private static int compareDistance(int pos, int size, int firstPos, int firstSize, int secondPos, int secondSize,
            int spare, int crossPos, int crossSize, int firstCrossPos, int firstCrossSize, int secondCrossPos,
            int secondCrossSize) {
        int firstDelta = pos + (size >> 1) - (firstPos + (firstSize >> 1)) < 0
                ? -(pos + (size >> 1) - (firstPos + (firstSize >> 1)))
                : pos + (size >> 1) - (firstPos + (firstSize >> 1));
        int secondDelta = pos + (size >> 1) - (secondPos + (secondSize >> 1)) < 0
                ? -(pos + (size >> 1) - (secondPos + (secondSize >> 1)))
                : pos + (size >> 1) - (secondPos + (secondSize >> 1));
        int firstCross = crossPos + (crossSize >> 1) - (firstCrossPos + (firstCrossSize >> 1)) < 0
                ? -(crossPos + (crossSize >> 1) - (firstCrossPos + (firstCrossSize >> 1)))
                : crossPos + (crossSize >> 1) - (firstCrossPos + (firstCrossSize >> 1));
        int secondCross = crossPos + (crossSize >> 1) - (secondCrossPos + (secondCrossSize >> 1)) < 0
                ? -(crossPos + (crossSize >> 1) - (secondCrossPos + (secondCrossSize >> 1)))
                : crossPos + (crossSize >> 1) - (secondCrossPos + (secondCrossSize >> 1));
        int firstScore = (firstDelta << 16) / (firstDelta * firstDelta + firstCross * firstCross);
        int secondScore = (secondDelta << 16) / (secondDelta * secondDelta + secondCross * secondCross);
        if (firstScore == secondScore) {
            return 0;
        }
        if (firstScore > secondScore) {
            return -1;
        }
        return 1;
    }

    // Keeps the better of the current best and the candidate for a move by (dx, dy).
    private static int pickCloser(int dx, int dy, int x, int y, int width, int height, int candidateX,
            int candidateY, int candidateWidth, int candidateHeight, int candidate, int best) {
        if (dx > 0 && candidateX + candidateWidth <= x + width || dx < 0 && candidateX >= x
                || dy > 0 && candidateY + candidateHeight <= y + height || dy < 0 && candidateY >= y
                || !widgets[candidate & 0xf0ffffff].visible) {
            return best;
        }
        if (best == -1) {
            return candidate;
        }
        int focused = focusedWidget;
        int focusX = getLayoutX(focused);
        int focusY = getLayoutY(focused);
        int focusWidth = widgets[focused & 0xf0ffffff].width;
        int focusHeight = widgets[focused & 0xf0ffffff].height;
        int candX = getLayoutX(candidate);
        int candY = getLayoutY(candidate);
        int candWidth = widgets[candidate & 0xf0ffffff].width;
        int candHeight = widgets[candidate & 0xf0ffffff].height;
        int bestX = getLayoutX(best);
        int bestY = getLayoutY(best);
        int bestWidth = widgets[best & 0xf0ffffff].width;
        int bestHeight = widgets[best & 0xf0ffffff].height;
        if (verticalNavigationOnly) {
            focusX = 0;
            candX = 0;
            bestX = 0;
            focusWidth = 1;
            candWidth = 1;
            bestWidth = 1;
        }
        if ((dy == 0
                ? compareDistance(focusX, focusWidth, candX, candWidth, bestX, bestWidth, 0, focusY, focusHeight,
                        candY, candHeight, bestY, bestHeight) == -1
                : dx == 0
                        ? compareDistance(focusY, focusHeight, candY, candHeight, bestY, bestHeight, 0, focusX,
                                focusWidth, candX, candWidth, bestX, bestWidth) == -1
                        : false)) {
            return candidate;
        }
        return best;
    }

    private static void handleKey2(int key) {
        if (!navigationLocked && widgetCount > 0) {
            handlingKey = true;
            handlingKey = false;
            if (!focusNavigationEnabled) {
                return;
            }
            boolean hadFocus = focusedWidget != -1;
            handlingKey = true;
            if (focusInitialized && focusedWidget == -1) {
                setFocus(0);
            }
            if (!focusInitialized) {
                initFocus(true);
                if (focusedWidget == -1) {
                    focusIfVisible(0);
                }
            }
            boolean activated = false;
            if (hadFocus) {
                if (matchesKey(key, 196616)) {
                    onTick(focusedWidget, 0, 0);
                    activated = true;
                }
                if (!activated) {
                    int dx = 0;
                    int dy = 0;
                    if (matchesKey(key, 131076) && horizontalNavigation) {
                        dx--;
                    }
                    if (matchesKey(key, 131078) && horizontalNavigation) {
                        dx++;
                    }
                    if (matchesKey(key, 131072)) {
                        dy--;
                    }
                    if (matchesKey(key, 131074)) {
                        dy++;
                    }
                    if (dx != 0 || dy != 0) {
                        int best = -1;
                        int focusX;
                        int focusY;
                        int focusWidth;
                        int focusHeight;
                        if (focusedWidget != -1) {
                            focusX = getLayoutX(focusedWidget);
                            focusY = getLayoutY(focusedWidget);
                            focusWidth = widgets[focusedWidget].width;
                            focusHeight = widgets[focusedWidget].height;
                        } else {
                            focusX = 0;
                            focusY = 0;
                            focusHeight = 1;
                            focusWidth = 1;
                        }
                        // How far scrollable widgets reach past the area on each side
                        scrollLeft = 0;
                        scrollRight = 0;
                        scrollDown = 0;
                        scrollUp = 0;
                        for (int index = 0; index < widgetCount; index++) {
                            if (widgets[index].scrollable && widgets[index].visible) {
                                int x = getWidgetX(index);
                                int y = getWidgetY(index);
                                int width = widgets[index].width;
                                if (y + widgets[index].height > viewTop && y < viewBottom) {
                                    if (x < areaX && x > viewLeft) {
                                        int overflow;
                                        if ((overflow = x - viewLeft) > scrollLeft) {
                                            scrollLeft = overflow;
                                        }
                                    } else {
                                        int overflow;
                                        if (x > areaX + areaWidth && x < viewRight
                                                && (overflow = viewRight - x) > scrollRight) {
                                            scrollRight = overflow;
                                        }
                                    }
                                }
                                if (x + width > viewLeft && x < viewRight) {
                                    if (y < areaY && y > viewTop) {
                                        int overflow;
                                        if ((overflow = y - viewTop) > scrollUp) {
                                            scrollUp = overflow;
                                        }
                                    } else {
                                        int overflow;
                                        if (y > areaY + areaHeight && y < viewBottom
                                                && (overflow = viewBottom - y) > scrollDown) {
                                            scrollDown = overflow;
                                        }
                                    }
                                }
                            }
                        }
                        for (int index = 0; index < widgetCount; index++) {
                            if (index != focusedWidget && widgets[index].focusable) {
                                int candidateX = getLayoutX(index);
                                int candidateY = getLayoutY(index);
                                int candidateWidth = widgets[index].width;
                                int candidateHeight = widgets[index].height;
                                if (verticalNavigationOnly) {
                                    best = pickCloser(0, dy, 0, focusY, 1, focusHeight, 0, candidateY, 1,
                                            candidateHeight, index, best);
                                } else {
                                    best = pickCloser(dx, dy, focusX, focusY, focusWidth, focusHeight, candidateX,
                                            candidateY, candidateWidth, candidateHeight, index, best);
                                }
                            }
                        }
                        if (best != -1) {
                            setFocus(best & 0xf0ffffff);
                        }
                    }
                }
            }
            handlingKey = false;
            return;
        }
    }
}
