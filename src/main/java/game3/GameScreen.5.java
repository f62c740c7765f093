package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

// Game screen: menu items, their layout and clipping, and loading of level page data.
public final class GameScreen extends GameCanvas implements Runnable {
	// --- Layout tuning ---
	private static final int LIST_ROW_HEIGHT = 30;
	private static final int INPUT_BOX_X_MAX = 200;       // Right edge of the slot name text.
	private static final int INPUT_BOX_LEFT_PADDING = 3;  // Pixels of padding left of the text.
	private static final int INPUT_BOX_WIDTH_PADDING = 6; // Total horizontal padding around the text.
	private static int[] pixelBuffer;
	private static int bufferOffset;
	private static int imageWidth;
	private static int imageHeight;
	private static byte[] ihdrTag = "IHDR".getBytes();
	private static byte[] paletteChunkType = "PLTE".getBytes();
	private static boolean loaded = false;
	private static byte[] imageData = new byte[97943];
	private static int cursorY;
	private static int dataLength;
	private static byte[] dataBuffer = new byte[97943];
	private static int dataPosition;
	private static int cursorIndex = 0;
	private static int cursorCount = 0;
	private static byte[] cachedPalette;
	private static Player bgmPlayer;
	private static Font fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private static int cachedFontSize = -1;
	private static int cachedFontStamp = -1;
	private static int clipX;
	private static int clipY;
	private static int clipW;
	private static int clipH;
	private static int animTime;
	private static int cursorX;
	private static int focusIndex;
	private static int[] frameTimes = new int[4];
	private static byte[] saveData;
	private static byte[] tempData;
	private static short[] shortData;
	private static long seed;
	private static byte flags;
	private static String[] strings = new String[2550];
	private static int[] counts = new int[20];

	private static Graphics gr;

	private static boolean drawPending = false;
	private static boolean canRun;
	private static ByteArrayInputStream byteIn;
	private static DataInputStream dataIn;
	private static boolean exitPending;
	private static boolean menuOpen;
	private static int lastPageIndex;
	private static int bonusC;
	private static boolean actionTaken;
	// Bounding box of the non-floating items: min x, max x, min y, max y.
	private static int clipLeft;
	private static int clipRight;
	private static int baseY;
	private static int baseX2;
	// Number of active sprite items currently placed.
	private static int slotCount;
	// Sprite item pool.
	private static Sprite[] sprites;
	// Draw order: sprite indices, drawn first to last, so the last entry is on top.
	private static int[] drawOrder;
	// Index of the selected item, -1 when none.
	private static int currentIndex;
	private static boolean busy;
	private static boolean scrollEnabled;
	private static boolean bottomAligned;
	private static boolean selectSoundOn;
	private static boolean menuLocked;
	private static boolean dialogOpen;
	private static boolean allowDeselect;
	private static boolean dirty;
	private static int dragX;
	private static int dragY;
	private static int dragTargetX;
	private static int dragTargetY;
	private static int animFrame;
	// Viewport the non-floating items are clipped to.
	private static int boxX2;
	private static int boxY2;
	private static int boxWidth;
	private static int boxHeight;
	private static boolean animating;
	private static boolean dragActive;
	// Margin kept around the item bounds when clamping a scroll offset.
	private static int dragMargin;
	private static int dragLerp;
	private static int cachedLevel;
	private static int[] pageValues;
	private static String[] labels;
	private static String inputText;
	private static int[] slotSpeeds;
	private static String[] slotNames;
	private static int listCount; // Number of save slots.
	private static int selectedSlot; // Slot selected in the save/load list, -1 when none.
	private static boolean editing; // True while the user is typing in the name dialog.
	private static String editText; // The text shown in the row being edited.
	private static int pendingFlags;
	private static int playIndex;
	private static SessionData[] saveSlots; // One session block per slot.
	private static boolean saveFlag;

	// Eases from 'from' to 'to' as t goes from 0 to max.
	private static int lerpColor(int from, int to, int t, int max)
	{
		if (t < 0) return from;
		if (t > max) return to;
		int eased = t * (-(t << 8) / max + 512) >> 8;
		int result = (from * (max - eased) + to * eased) / max;
		int lo = from < to ? from : to;
		int hi = from > to ? from : to;
		if (result < lo) result = lo;
		if (result > hi) result = hi;
		return result;
	}

	// --- Item accessors ---

	private static int getCurrentItemId() { if (currentIndex == -1) return -1; return sprites[currentIndex].id; }

	private static int indexOfItem(int id) {
		for (int i = 0; i < slotCount; i++) {
			if (sprites[i].id == id) return i;
		}
		return -1;
	}

	// --- Menu state ---

	private static void setFocusMode(boolean focus)
	{
		scrollEnabled = !focus;
		bottomAligned = focus;
	}

	private static void setItemBounds(int id, int x, int y, int w, int h)
	{
		int idx = indexOfItem(id);
		if (idx == -1) return;
		sprites[idx].anchorX = x;
		sprites[idx].anchorY = y;
		sprites[idx].width = 36;
		sprites[idx].height = 48;
		layoutItem(sprites[idx]);

		// Recalculate global bounds from all sprites.
		clipLeft = Integer.MAX_VALUE;
		baseY = Integer.MAX_VALUE;
		clipRight = Integer.MIN_VALUE;
		baseX2 = Integer.MIN_VALUE;
		for (int i = 0; i < slotCount; i++) {
			Sprite sp = sprites[i];

			int sx = itemScreenX(i);
			int sy = itemScreenY(i);
			int ex = sx + sp.width;
			int ey = sy + sp.height;
			if (sx < clipLeft) clipLeft = sx;
			if (sy < baseY) baseY = sy;
			if (ex > clipRight) clipRight = ex;
			if (ey > baseX2) baseX2 = ey;
		}
	}

	private static void setItemActive(int id, boolean active)
	{
		int idx = indexOfItem(id);
		if (idx == -1) return;
		sprites[idx].visible = active;
	}

	// Derives the top-left position from the anchor point and the alignment flags.
	private static void layoutItem(Sprite sp)
	{
		int sx = sp.alignFlags;
		int align = sp.flags;
		int dx = 0, dy = 0;

		if ((align & 0x10) == 0)
		{
			if ((sx & 8) != 0) dx = 2;
			if ((sx & 1) != 0) dx = 1;
			if ((align & 8) != 0) dx = -dx;
		}
		else
		{
			if ((sx & 4) != 0) dx = 1;
			if ((sx & 8) != 0) dx = -1;
		}

		if ((align & 0x20) == 0)
		{
			if ((sx & 0x20) != 0) dy = 2;
			if ((sx & 2) != 0) dy = 1;
			if ((align & 2) != 0) dy = -dy;
		}
		else
		{
			if ((sx & 0x10) != 0) dy = 1;
			if ((sx & 0x20) != 0) dy = -1;
		}

		sp.x = sp.anchorX - (dx * sp.width >> 1);
		sp.y = sp.anchorY - (dy * sp.height >> 1);
	}

	// Moves the draw order entry at pos to the end, so the item is drawn on top.
	private static void bringItemToFront(int pos)
	{
		int item = drawOrder[pos];
		int end;
		for (end = pos + 1; end < slotCount; end++) {}
		for (int i = pos; i < end - 1; i++) {
			drawOrder[i] = drawOrder[i + 1];
		}
		drawOrder[end - 1] = item;
	}

	private static void setItemText(int id, String text)
	{
		int idx = indexOfItem(id);
		if (idx == -1) return;
		sprites[idx].text = text;
	}

	// Clears all menu items and resets the layout state.
	private static void resetMenu2()
	{
		for (int i = 0; i < slotCount; i++)
		{
			Sprite sp = sprites[i];
			if (sp.extra != null) sp.extra = null;
			sp.text = null;
			sp.stateTimes = null;
			sprites[i] = null;
		}
		slotCount = 0;
		currentIndex = -1;
		menuLocked = false;
		allowDeselect = true;
		if (busy)
		{
			for (int i = 0; i < slotCount; i++)
				runItemAction(i, 6, false);
		}
		busy = false;
		menuOpen = false;
		lastPageIndex = 0;
		setFocusMode(false);
		dragMargin = 0;
		dragLerp = 400;
		dragActive = false;
		setViewport(0, 0, 240, 320);
		animFrame = 0;
		dragTargetY = 0;
		dragTargetX = 0;
		dragY = 0;
		dragX = 0;
		animating = false;
		dialogOpen = false;
		bonusC = 0;
		selectSoundOn = false;
		scrollEnabled = true;
		clipLeft = Integer.MAX_VALUE;
		baseY = Integer.MAX_VALUE;
		clipRight = Integer.MIN_VALUE;
		baseX2 = Integer.MIN_VALUE;
	}

	// --- Menu item creation ---

	private static void addItem(int id, String text, int srcId, int layer, int x, int y, int w, int h)
	{
		// Template sprite acts as a prototype for the new item.
		Sprite tpl = new Sprite();
		tpl.type = 0;
		tpl.id = id;
		tpl.x = x; tpl.y = y;
		tpl.width = w; tpl.height = h;
		tpl.text = text;
		tpl.layer = 1;
		tpl.flags = 5;
		tpl.extra = null;
		tpl.fixedSize = false;
		tpl.wrapText = false;
		tpl.anchorX = tpl.x;
		tpl.anchorY = tpl.y;
		tpl.alignFlags = 20;
		layoutItem(tpl);

		// Copy template into a new slot in the pool.
		sprites[slotCount] = new Sprite();
		sprites[slotCount].stateTimes = new int[12];
		for (int si = 0; si < 12; si++) sprites[slotCount].stateTimes[si] = Integer.MIN_VALUE;
		Sprite dst = sprites[slotCount];
		Sprite src = tpl;
		dst.type = src.type;
		dst.id = src.id;
		dst.index = src.index;
		dst.flags = src.flags;
		dst.alignFlags = src.alignFlags;
		dst.x = src.x; dst.y = src.y;
		dst.width = src.width; dst.height = src.height;
		dst.text = src.text;
		dst.layer = src.layer;
		dst.fixedSize = src.fixedSize;
		dst.wrapText = src.wrapText;
		// Deep copy extra array.
		if (src.extra == null) {
			dst.extra = null;
		} else {
			dst.extra = new int[src.extra.length];
			for (int ei = 0; ei < src.extra.length; ei++) dst.extra[ei] = src.extra[ei];
		}

		// Set runtime defaults.
		sprites[slotCount].index = slotCount;
		sprites[slotCount].state = -1;
		sprites[slotCount].active = true;
		sprites[slotCount].visible = true;
		sprites[slotCount].drawable = true;
		sprites[slotCount].phase = 0;

		// Push new index to the start of the draw order.
		for (int i = slotCount - 1; i >= 0; i--) {
			drawOrder[i + 1] = drawOrder[i];
		}
		drawOrder[0] = slotCount;

		boolean floating = false;
		sprites[slotCount].floating = floating;

		// Extend layout bounding box for non-floating items.
		if (!floating) {
			int sx = itemScreenX(slotCount);
			int sy = itemScreenY(slotCount);
			int ex = sx + tpl.width;
			int ey = sy + tpl.height;
			if (sx < clipLeft) clipLeft = sx;
			if (sy < baseY) baseY = sy;
			if (ex > clipRight) clipRight = ex;
			if (ey > baseX2) baseX2 = ey;
		}

		int newSlot = slotCount++;
		runItemAction(newSlot, 6, false);
		bringItemToFront(0);
	}

	// --- Item position helpers ---

	private static int itemScreenX(int id) {
		int base = clipRight - clipLeft;
		int off = 0;
		if ((id & 0x04000000) != 0) off = -base << 2;
		if ((id & 0x08000000) != 0) off = base << 2;
		int idx = id & 0xF0FFFFFF;
		int ow = sprites[idx].width;
		if ((sprites[idx].flags & 0x04) != 0) return sprites[idx].x + off;
		if ((sprites[idx].flags & 0x10) != 0) return 120 + sprites[idx].x - (ow >> 1) + off;
		return 240 - sprites[idx].x + off;
	}

	private static int itemScreenY(int id) {
		int base = baseX2 - baseY;
		int off = 0;
		if ((id & 0x01000000) != 0) off = -base << 2;
		if ((id & 0x02000000) != 0) off = base << 2;
		int idx = id & 0xF0FFFFFF;
		int oh = sprites[idx].height;
		if ((sprites[idx].flags & 1) != 0) return sprites[idx].y + off;
		if ((sprites[idx].flags & 0x20) != 0) return 160 + sprites[idx].y - (oh >> 1) + off;
		return 320 - sprites[idx].y + off;
	}

	private static int getItemDrawY(int id) {
		int idx = id & 0xF0FFFFFF;
		if (!sprites[idx].floating) return itemScreenY(idx) + getGradientEnd();
		return itemScreenY(idx);
	}

	// --- Item selection ---

	private static void selectItemById(int id)
	{
		if (id == -1) {
			setCurrentItemIndex(-1);
		}
		int idx = indexOfItem(id);
		if (idx == -1) return;
		setCurrentItemIndex(idx);
	}

	private static void setCurrentItemIndex(int idx)
	{
		if (idx == -1 && !allowDeselect) return;

		if (currentIndex != idx)
		{
			int old = currentIndex;
			runItemAction(old, 5, false);
			currentIndex = idx;
			runItemAction(idx, 4, false);
		}

		if (idx != -1)
		{
			// Move selected item to the top of the draw order.
			int target = idx;
			for (int i = 0; i < slotCount; i++) {
				if (drawOrder[i] == target) {
					bringItemToFront(i);
					break;
				}
			}
		}
	}

	// --- Item actions ---

	private static void runItemAction(int slot, int action, boolean ignoreActive) {
		if (busy || slot < 0) return;
		// Inactive items only accept action 7.
		if (!sprites[slot].active && action != 7) return;

		actionTaken = true;
		sprites[slot].state = action;
		sprites[slot].stateStart = animTime;
		sprites[slot].stateTimes[action - 1] = animTime;

		switch (action) {
			case 1:
				// Only items whose layer has bit 0 set react to a trigger.
				if ((sprites[slot].layer & 1) != 0) {
					int id = sprites[slot].id;
					int idx = -1;
					for (int i = 0; i < slotCount; i++) {
						if (sprites[i].id == id) { idx = i; break; }
					}
					if (idx < -1 || sprites[idx].active) {
						if (id == 0x10000000)
						{ resetMenu2(); handleAction(13, 1); }
						else if (id == 0x10000001)
						{ resetMenu2(); handleAction(14, 1); }
						else if (id == 0x10000002)
						{ resetMenu2(); handleAction(12, 1); }

						switch (id) {
							case 1000:
								playSound(1, 128, 1);
								{ resetMenu2();
								for (int si = 0; si < listCount; si++) { saveSlots[si].name = slotNames[si]; saveSlots[si].speed = slotSpeeds[si]; }
								saveSlotNames();
								deleteRecord("savegame");
								saveData[5] = 0; saveData[6] = 0;
								loadOptions();
								saveFlag = false;
								exitPending = true;
								break; }
							case 1001: case 1002: case 1003: case 1004: // Slot 1-4
								playSound(1, 128, 1);
								{  menuOpen = false;
								dialogOpen = true;
								selectedSlot = id - 1001;
								editText = slotNames[selectedSlot];
								editing = true;
								String newName = showDialog(strings[56], slotNames[selectedSlot], 58, 8);
								playSound(1, 128, 1);
								if (newName.length() > 0 && selectedSlot >= 0) {
									if (newName.length() > 0) newName = new StringBuffer().append(newName.substring(0, 1).toUpperCase()).append(newName.substring(1).toLowerCase()).toString();
									slotNames[selectedSlot] = newName;
									setItemText(id, newName);
								}
								editing = false;
								resetKeys();
								menuOpen = true;
								dialogOpen = false;
								break; }
							case 2000: case 2002: case 2004: case 2006:
								selectedSlot = (id - 2000) / 2;
								selectItemById(1001 + selectedSlot);
								cycleSlotName(id % 2 == 0, selectedSlot);
								break;
							case 2001: case 2003: case 2005: case 2007:
								selectedSlot = (id - 2000) / 2;
								selectItemById(1001 + selectedSlot);
								cycleSlotName(id % 2 == 0, selectedSlot);
								break;
							default:
								break;
						}
					}
				}
				break;
			case 4:
				{
					int id = sprites[slot].id;
					if (id >= 1000 && id <= 1004 && selectSoundOn) { playSound(2, 128, 1); }
					break;
				}
			case 5:
				break;
			case 10:
				break;
			case 9:
				break;
			case 6:
				return;
		}
	}

	// --- Menu rendering ---

	private static void drawMenu() {
		if (dirty) return;
		dirty = true;

		if (busy) return;

		int savedClipX = clipX, savedClipY = clipY;
		int savedClipW = clipW, savedClipH = clipH;

		// Render each sprite item in draw order.
		for (int i = 0; i < slotCount; i++) {
			int id = drawOrder[i];
			int id2 = sprites[id].id;
			int slot = id & 0xF0FFFFFF;
			int origin, drawY;
			if (!sprites[slot].floating)
				origin = itemScreenX(slot) + getGradientStart();
			else
				origin = itemScreenX(slot);
			drawY = getItemDrawY(id);

			if (!sprites[id].drawable) continue;
			if (!sprites[id].floating)
				setClipRect(boxX2, boxY2, boxWidth, boxHeight);
			else
				setClipRect(0, 0, 240, 320);

			switch (sprites[id].type) {
				case 0 -> {
					// Sprite item: text entry.
					String text = sprites[id].text;
					boolean selected = currentIndex == id;
					String s1 = text;
					int drawY2 = drawY;
					int origin2 = origin;
					int id3 = id2;
					int i2;
					int color;
					int bx;
					switch (id3) {
						case 1000:
							{
							saveClip();
							setClipRect(0, 0, 240, 320);
							if (listCount > 1) {
								drawText(49155, strings[95], 120, fontHeight(0) / 6, 17);
							} else {
								drawText(49155, strings[94], 120, fontHeight(0) / 6, 17);
							}
							restoreClip();
							int frameW = measureText(32772, s1) + 12;
							drawY2 += 6;
							if (selected) {
								drawFrame2(120 - frameW / 2, drawY2 - 2, frameW, fontHeight(0) + 4);
							} else {
								drawFrameAlt(120 - frameW / 2, drawY2 - 2, frameW, fontHeight(0) + 4);
							}
							selectedSlot = -1;
							color = selected ? 32773 : 32772;
							drawText(color, s1, 120, drawY2, 17);
							break; }
						case 1001: case 1002: case 1003: case 1004:
							{
							if (selected) selectedSlot = (id3 - 1001);
							int ty = drawY2 + (LIST_ROW_HEIGHT - fontHeight(0)) / 2;
							// For the slot being edited, show a text input box instead of the name.
							if (editing && selectedSlot == (id3 - 1001)) {
								int minW = measureText(32770, "mmmmmmmm_");
								int curW = measureText(32770, new StringBuffer().append(inputText).append("_").toString());
								bx = 91 >= INPUT_BOX_X_MAX - minW ? 91 : INPUT_BOX_X_MAX - minW;
								if (INPUT_BOX_X_MAX - curW < bx) bx = INPUT_BOX_X_MAX - curW;
								gr.setColor(0);
								gr.fillRect(bx - INPUT_BOX_LEFT_PADDING, ty, INPUT_BOX_X_MAX - bx + INPUT_BOX_WIDTH_PADDING, fontHeight(0));
								drawText(32770, editText, INPUT_BOX_X_MAX, ty, 24);
							} else {
								color = selected ? 32770 : 32769;
								int charW = measureText(color, s1);
								i2 = INPUT_BOX_X_MAX - charW >= pendingFlags ? INPUT_BOX_X_MAX - charW : pendingFlags;
								intersectClip(pendingFlags, 0, playIndex - pendingFlags, 320);
								drawText(color, s1, i2, ty, 20);
								restoreClip();
							}
							break; }
						case 2001: case 2003: case 2005: case 2007:
							if (isNotSelected((id3 - 2000) / 2)) break;
							drawFrame(3, origin2 + 12, drawY2 + 16, 20, 0);
							break;
						case 2000: case 2002: case 2004: case 2006:
							if (isNotSelected((id3 - 2000) / 2)) break;
							drawFrame(4, origin2 + 12, drawY2 + 16, 20, 0);
							break;
						default:
							color = selected ? 32773 : 32772;
							drawText(color, s1, 120, drawY2, 17);
							break;
					}
				}
				default -> { }
			}
		}
		setClipRect(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	// --- Helpers ---

	private static int getGradientStart() { return lerpColor(dragTargetX, dragX, animTime - animFrame, dragLerp); }
	private static int getGradientEnd() { return lerpColor(dragTargetY, dragY, animTime - animFrame, dragLerp); }

	// --- Scroll / drag helpers ---

	private static int clampItemX(int targetX)
	{
		if (!scrollEnabled) return dragX;
		int width = clipRight - clipLeft + 2 * dragMargin;
		boolean move = clipLeft - dragMargin + targetX > boxX2;
		boolean canC = clipRight + dragMargin + targetX < boxX2 + boxWidth;
		int result = targetX;
		if (width < boxWidth)
		{
			if (move && !canC) result = boxX2 + boxWidth - dragMargin - clipRight - 1;
			if (!move && canC || !move) result = boxX2 + dragMargin - clipLeft + 1;
		}
		else
		{
			if (move && !canC) result = boxX2 + dragMargin - clipLeft;
			if (!move && canC) result = boxX2 + boxWidth - dragMargin - clipRight;
		}
		return result;
	}

	private static int clampItemY(int targetY)
	{
		int height = baseX2 - baseY + 2 * dragMargin;
		boolean move = baseY - dragMargin + targetY > boxY2;
		boolean canC = baseX2 + dragMargin + targetY < boxY2 + boxHeight;
		int result = targetY;
		if (height < boxHeight)
		{
			if (move && !canC) result = boxY2 + boxHeight - dragMargin - baseX2 - 1;
			if (!move && canC || !move) result = boxY2 + dragMargin - baseY + 1;
		}
		else
		{
			if (move && !canC) result = boxY2 + dragMargin - baseY;
			if (!move && canC) result = boxY2 + boxHeight - dragMargin - baseX2;
		}
		return result;
	}

	private static void setViewport(int x, int y, int w, int h) {
		boxX2 = 0;
		boxY2 = y;
		boxWidth = 240;
		boxHeight = h;
	}

	// --- Data file loading ---

	// Loads the record "420<blockIndex>" into pageValues[50] and labels[20].
	// Returns true if the record exists; otherwise calls resetScores and returns false.
	private static boolean loadPageData(int blockIndex) {
		if (pageValues == null) {
			pageValues = new int[50];
			labels = new String[20];
		}
		cachedLevel = blockIndex;
		byte[] data = loadRecord(new StringBuffer().append("420").append(cachedLevel).toString());
		if (data != null) {
			try {
				byteIn = new ByteArrayInputStream(data);
				dataIn = new DataInputStream(byteIn);
				for (int i = 0; i < pageValues.length; i++) {
					pageValues[i] = dataIn.readInt();
				}
				for (int i = 0; i < labels.length; i++) {
					labels[i] = dataIn.readUTF();
				}
				byteIn = null;
				dataIn = null;
			} catch (Exception e) { }
			return true;
		}
		resetScores(blockIndex);
		return false;
	}

}
