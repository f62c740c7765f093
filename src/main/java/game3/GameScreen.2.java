package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable
{

	private static void loadSoundData() {
		if (!soundEnabled) {
			initSound();
		}
		for (int i = 0; i < 1; i++) {
			if (chunkData[0] != 1) {
				continue;
			}
			int i2 = indexData[281];
			int i3 = indexData[280];
			openResource("s", colorTable[i2 + 53]);
			System.gc();
			for (int i4 = i2; i4 < i2 + i3; i4++) {
				tickFrame(3, i4);
				int i5 = configData[i4 + 4];
				int i6 = colorTable[i4 + 91];
				int i7 = indexData[i4 + 282];
				// Sounds that are already cached are not loaded again
				if ((i5 == 1 || i5 == 4 || i5 == 3 || i5 == 9 || i5 == 16 || i5 == 15) && cachedObjects[i7] != null) {
				} else {
					try {
						byte[] bArr = new byte[i6];
						readFully(0, i6, bArr);
						try {
								if (i5 == 0) {
									cachedObjects[i7] = null;
								} else if (i5 != 3) {
									cachedObjects[i7] = bArr;
								} else {
									cachedObjects[i7] = Manager.createPlayer(
											new ByteArrayInputStream(
													(byte[]) bArr),
											getMimeType(i5));
									((Player) cachedObjects[i7]).prefetch();
									try {
										((VolumeControl) ((Player) cachedObjects[i7])
												.getControl("VolumeControl"))
												.setLevel(frameDelay);
									} catch (Exception e) {
									}
								}
						} catch (Exception e2) {
							continue;
						}
					} catch (Exception e3) {
					}
				}
			}
			chunkData[0] = 2;
		}
	}

	private static void playSound(int i, int i2, int i3) {
		int i4 = configData[i + 4];
		if (options[0] == 0 || i4 == 0) {
			return;
		}
		if ((i4 == 3 || 128 >= cursorRow || animTime >= cursorIndex)) {
			if (i4 != 3) {
				cursorIndex = animTime + colorTable[i + 72];
				cursorRow = 128;
			}
			int i5 = indexData[i + 282];
			if (i4 == 1 || i4 == 4 || i4 == 3 || i4 == 9 || i4 == 16 || i4 == 15) {
				try {
					if (cachedObjects[i5] instanceof Player) {
						((Player) cachedObjects[i5]).setMediaTime(0);
						((Player) cachedObjects[i5]).start();
						return;
					}
					if (bgmPlayer != null) {
						bgmPlayer.close();
					}
					bgmPlayer = Manager.createPlayer(new ByteArrayInputStream(
							(byte[]) cachedObjects[i5]), getMimeType(i4));
					bgmPlayer.realize();
					try {
						((VolumeControl) ((Controllable) bgmPlayer).getControl("VolumeControl")).setLevel(frameDelay);
					} catch (Exception exception) {
					}
					bgmPlayer.prefetch();
					bgmPlayer.setMediaTime(0);
					bgmPlayer.start();
				} catch (Exception e) {
				}
			}
		}
		return;
	}

	private static void stopSound(int i) {
		int i2 = indexData[i + 282];
		int i3 = configData[i + 4];
		if (!soundEnabled) {
			return;
		}
		if (i3 == 1 || i3 == 4 || i3 == 3 || i3 == 9 || i3 == 16 || i3 == 15) {
			if (i3 != 3) {
				cursorIndex = -2147483647;
			}
			try {
				if (cachedObjects[i2] instanceof Player) {
					((Player) cachedObjects[i2]).stop();
					return;
				} else if (bgmPlayer != null) {
					bgmPlayer.close();
					return;
				} else {
					return;
				}
			} catch (Exception e) {
				return;
			}
		}
		return;
	}

	private static void stopAllSounds() {
		if (!soundEnabled) {
			return;
		}
		for (int i = 0; i < 1; i++) {
			int s_count = 0;
			int i2 = 0;
			if (chunkData[0] == 2) {
				s_count = indexData[281];
				i2 = indexData[280];
				for (int i3 = s_count; i3 < s_count + i2; i3++) {
					stopSound(i3);
				}
			}
		}
	}

	private static int anchorOffsetX(int i, int i2) {
		if ((i & 1) != 0) {
			return i2 >> 1;
		}
		if ((i & 8) != 0) {
			return i2;
		}
		return 0;
	}

	private static int anchorOffsetY(int i, int i2) {
		if ((i & 2) != 0) {
			return i2 >> 1;
		}
		if ((i & 32) != 0) {
			return i2;
		}
		return 0;
	}

	private static void drawText(int i3, String str, int i4, int i5, int i6) {
		if (str == null) {
			str = "";
		}
		if ((i3 & 8192) != 0) {
			str = str.toUpperCase();
		}
		if ((i3 & 16384) != 0) {
			str = str.toLowerCase();
		}
		if ((i3 & 127) >= 3 || (32768 & i3) != 0) {
			i4 -= anchorOffsetX(i6, measureText(i3, str));
			i5 -= anchorOffsetY(i6, fontHeight(i3));
			i6 = 20;
		}
		if ((32768 & i3) != 0) {
			drawText(applyTextStyle(i3 & -32769, true), str, i4, i5, i6);
			return;
		}
		Graphics graphics3 = graphics;
		int i7 = i3 & 127;
		int i8 = i7 & 127;
		if (cachedGraphics != graphics3 || cachedFontStamp != frameCount || cachedFontSize != i8) {
			cachedGraphics = graphics3;
			cachedFontStamp = frameCount;
			cachedFontSize = i8;
			graphics3.setFont(fontForStyle(i8));
		}
		// Styles from 3 upward are bitmap fonts drawn glyph by glyph
		if ((i3 & 127) >= 3) {
			int i9 = i3 & 127;
			for (int i10 = 0; i10 < str.length(); i10++) {
				int indexOfChar = indexOfChar(i9, str.charAt(i10));
				byte glyphFrame;
				if ((glyphFrame = configData[(configData[(i9 - 3) + 23] + indexOfChar) + 24]) > 0) {
					drawFrame(glyphFrame - 1, configData[(configData[(i9 - 3) + 1] + indexOfChar) + 2] + i4, configData[(configData[(i9 - 3) + 2] + indexOfChar) + 3] + i5, 20, 0);
				}
				i4 += configData[(configData[(i9 - 3) + 0] + indexOfChar) + 1];
			}
			return;
		}
		graphics3.drawString(str, i4, i5, i6);
		return;
	}

	private static int measureText(int measureText, String str) {
		if ((measureText & 8192) != 0) {
			str = str.toUpperCase();
		}
		if ((measureText & 16384) != 0) {
			str = str.toLowerCase();
		}
		if ((measureText & 32768) != 0) {
			return measureText(applyTextStyle(measureText & -32769, false), str);
		}
		if ((measureText & 127) >= 3) {
			int i = 0;
			for (int i2 = 0; i2 < str.length(); i2++) {
				int indexOfChar = indexOfChar(measureText & 127, str.charAt(i2));
				i += configData[(configData[((measureText & 127) - 3) + 0] + indexOfChar) + 1];
			}
			return i;
		}
		return fontForStyle(measureText).stringWidth(str);
	}

	private static Font fontForStyle(int i) {
		switch (i & 127) {
		case 0:
			return fontSmall;
		case 1:
			return fontMedium;
		case 2:
			return fontLarge;
		case 16:
			return smallFont;
		default:
			return null;
		}
	}

	private static int fontHeight(int fontHeight) {
		while ((fontHeight & 32768) != 0) {
			fontHeight = applyTextStyle(fontHeight & -32769, false);
		}
		int i = fontHeight & 127;
		if (i >= 3) {
			return configData[4 + (i - 3)];
		}
		switch (i) {
		case 0:
			return fontSmall.getHeight();
		case 1:
			return fontMedium.getHeight();
		case 2:
			return fontLarge.getHeight();
		case 16:
			return smallFont.getHeight();
		default:
			return -1;
		}
	}

	private static void setClipRect(int i, int i2, int i3, int i4) {
		clipX = i;
		clipY = i2;
		clipW = i3;
		clipH = i4;
		graphics.setClip(clipX, clipY, clipW, clipH);
	}

	private static void resetTimer() {
		frameCount = 0;
		cursorY2 = 0;
		frameDelta = 0;
		accumulatedDelta = 0;
		dirty2 = false;
		animTime = ((int) System.currentTimeMillis()) - animOffset;
		for (int i = 0; i < 4; i++) {
			frameTimes[i] = 0;
		}
		blinkState = true;
		cursorX2 = 0;
	}

	private static void updateTimer() {
		int i;
		int i2;
		frameCount++;
		pageIndex2 = animTime;
		focusIndex = ((int) System.currentTimeMillis()) - animOffset;
		i = focusIndex - pageIndex2;
		for (i2 = 0; i2 < 3; i2++) {
			frameTimes[i2] = frameTimes[i2 + 1];
		}
		frameTimes[3] = focusIndex;
		if (cursorY2 < 4) {
			cursorY2++;
		}
		if (cursorY2 > 1) {
			averageStep = (focusIndex - frameTimes[4 - cursorY2])
					/ (cursorY2 - 1);
		} else {
			averageStep = 0;
		}
		// Advance by the average step, then move a quarter of the way towards the real time
		frameDelta = animTime;
		animTime += averageStep;
		animTime += (focusIndex - animTime) >> 2;
		frameDelta = animTime - frameDelta;
		if (i < -1000 || i > 1000) {
			frameDelta = 10;
		}
		if (frameDelta < 0) {
			frameDelta = 0;
		}
		if (gameRunning) {
			accumulatedDelta += frameDelta;
		}
		if (animTime - cursorX2 > 300) {
			blinkState = !blinkState;
			cursorX2 = animTime;
		}
		return;
	}

	private static void loadOptions() {
		saveRecord("ropt", options);
	}

	private static void tickFrame(int stage, int value) {
		long cTime;
		cTime = System.currentTimeMillis() - seed;
		if (cTime >= 0 && cTime < 50) { return; }
		if (!tickEnabled) { return; }
		updateTimer();
		if (animTime - lastRefreshTime > 200) {
			awaitFrame();
			lastRefreshTime = animTime;
		}
		seed = System.currentTimeMillis();
	}

	private static void requestRedraw() {
		bgmPlaying = true;
		awaitFrame();
	}

	public final void hideNotify() {
		if (autoKeyEnabled && !autoKeyBlocked && !ignoreVisibility) {
			instance
					.keyPressed(indexData[15] - 50);
		}
		stopAllSounds();
		if (gameRunning) { resetMenu(); }
		debugMode = true;
	}

	public final void showNotify() {
		if (!ignoreVisibility) {
			if(!keepScreenOnResume) {
				stopAllSounds();
				setScreen(4);
			}else{
				pendingScreenId = -1;
			}
		}
		resetKeys();
		wasShown = true;
		if (autoKeyEnabled && !autoKeyBlocked && !ignoreVisibility) {
			instance
					.keyPressed(indexData[15] - 50);
		}
		debugMode = false;
	}

	private static byte[] loadRecord(String name) {
		RecordStore recordStore;
		recordStore = null;
		byte[] fArr = null;
		try {
			recordStore = RecordStore.openRecordStore("c" + name, false);
			fArr = recordStore.getRecord(1);
		} catch (Exception e) {
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception e2) {
		}
		return fArr;
	}

	private static boolean saveRecord(String str, byte[] bArr) {
		RecordStore recordStore;
		recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		boolean success = true;
		try {
			recordStore = RecordStore.openRecordStore("c" + str, true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			byteArrayOutputStream.write(bArr, 0, bArr.length);
			bArr = byteArrayOutputStream.toByteArray();
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(bArr, 0, bArr.length);
			} else {
				recordStore.setRecord(1, bArr, 0, bArr.length);
			}
		} catch (Exception e) {
			success = false;
		}
		try {
			if (recordStore != null) {
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
		}
		return success;
	}

	private static void deleteRecord(String str) {
		try {
			RecordStore.deleteRecordStore("c" + str);
			return;
		} catch (Exception e) {
			return;
		}
	}

	private static void closeResource() {
		if (dataStream != null) {
			try {
				dataStream.close();
			} catch (Exception e) {
			}
			dataStream = null;
		}
	}

	private static void openResource(String name, long offset) {
		try {
			tickFrame(4, (int) offset);
			closeResource();
			DataInputStream stream =
					new DataInputStream(
							instance.getClass().getResourceAsStream("/c/" + name));
			long remaining = offset;
			while (remaining > 0) {
				remaining -= stream.skip(remaining);
			}
			dataStream = stream;
		} catch (Exception e) {
		}
		return;
	}

	private static void readFully(int offset, int length, byte[] buffer)
			throws IOException {
		int read;
		while (length > 0) {
			read = dataStream.read(buffer, offset, length);
			length -= read;
			offset += read;
		}
		return;
	}

	private static byte[] loadBlock(int bank, int offset, int length, byte[] buffer) {
		byte[] block;
		block = new byte[length];
		try {
			openResource("b" + 0, offset);
			readFully(0, length, block);
			closeResource();
		} catch (Exception e) {
		}
		return block;
	}

	private static void clearStrings(int i) {
		for (int i2 = indexData[i + 28]; i2 < indexData[i + 29]; i2++) {
			strings[i2] = null;
		}
	}

	private static void loadStrings(int i) {
		if (strings[indexData[i + 28]] != null) {
			return;
		}
		try {
			openResource("l", colorTable[i + 0]);
			for (int i2 = indexData[i + 28]; i2 < indexData[i + 29]; i2++) {
				strings[i2] =
						dataStream.readUTF();
			}
			closeResource();
			return;
		} catch (Exception e) {
			return;
		}
	}

	private static String replacePlaceholder(String str,
			String str2, int i) {
		String str3;
		int indexOf;
		str3 = new StringBuffer("%").append(i).toString();
		indexOf = str.indexOf(str3);
		if (indexOf == -1) {
			return str;
		}
		return str.substring(0, indexOf) + str2
				+ str.substring(indexOf + str3.length(), str.length());
	}

	private static String replacePlaceholders(String str,
			String[] strArr) {
		int i;
		i = 0;
		while (i < strArr.length) {
			str = replacePlaceholder(str, strArr[i], i + 1);
			i++;
		}
		return str;
	}

	private static void resetKeys() {
		keyQueueCount = 0;
		for (int i = 0; i < 111; i++) {
			achievements[i] = false;
		}
		return;
	}

	public final void keyPressed(int i) {
		lastKeyTime = (int) System.currentTimeMillis();
		boolean bool;
		boolean bool2;
		synchronized (keyLock) {
			keyLock.notifyAll();
			bool = i + 50 >= 111;
			bool2 = i < -50;
		}
		if (bool | bool2) {
			return;
		}
		keyEventPending = true;
		if (keyQueueCount >= 19) {
			resetKeys();
		}
		i += 50;
		counts[keyQueueCount] = i;
		keyPressedStates[keyQueueCount] = true;
		keyQueueCount++;
		return;
	}

	public final void keyReleased(int i) {
		boolean bool = i + 50 >= 111;
		boolean bool2 = i < -50;
		if (bool | bool2) {
			return;
		}
		keyEventPending = true;
		if (keyQueueCount >= 19) {
			resetKeys();
		}
		i += 50;
		counts[keyQueueCount] = i;
		keyPressedStates[keyQueueCount] = false;
		keyQueueCount++;
	}

	private static int[] pixelBuffer;
	private static int bankIndex;
	private static int bufferOffset;
	private static byte[] paletteChunkType = "PLTE".getBytes();
	private static byte[] IENDChunkType = "IEND".getBytes();
	private static byte[] IDATChunkType = "IDAT".getBytes();
	private static short[][] palettes;
	private static byte[] inflateBuffer = new byte[4096];
	private static byte[] imageData = new byte[97943];
	private static int lineHeight;
	private static byte[] dataBuffer = new byte[97943];
	private static Image[] frames = new Image[194];
	private static int cursorIndex = 0;
	private static int cursorRow = 0;
	private static byte[] chunkData;

	private static Player bgmPlayer;
	private static int frameDelay = 100;
	private static Object[] cachedObjects;
	private static boolean soundEnabled = false;

	private static Font fontSmall = Font.getFont(64, 1, 8);
	private static Font fontMedium = Font.getFont(64, 1, 0);
	private static Font fontLarge = Font.getFont(64, 1, 16);
	private static Font smallFont = Font.getFont(0, 0, 8);
	private static int cachedFontSize = -1;
	private static int cachedFontStamp = -1;
	private static Graphics cachedGraphics = null;
	private static int clipX;
	private static int clipY;
	private static int clipW;
	private static int clipH;
	private static int frameCount;

	private static int animTime;
	private static int accumulatedDelta;

	private static int frameDelta;

	private static boolean blinkState;
	private static int cursorX2;

	private static boolean dirty2;
	private static int focusIndex;
	private static int pageIndex2;
	private static int cursorY2;
	private static int averageStep;
	private static int animOffset;
	private static int[] frameTimes = new int[4];
	private static byte[] options;

	private static byte[] configData;
	private static short[] indexData;
	private static int[] colorTable;

	private static boolean tickEnabled;

	private static long seed;
	private static boolean bgmPlaying;

	private static DataInputStream dataStream;
	private static String[] strings = new String[2550];
	private static int[] counts = new int[20];
	private static boolean[] achievements = new boolean[111];
	private static boolean[] keyPressedStates = new boolean[20];

	private static int keyQueueCount = 0;
	private static boolean keyEventPending;
	private static Graphics graphics;

	private static boolean keepScreenOnResume;

	private static boolean gameRunning;
	public static boolean debugMode;
 private static boolean wasShown;

	private static boolean ignoreVisibility = false;
	private static GameScreen instance;
 private static int lastKeyTime;
	private static Object keyLock = new Object();
    private static boolean autoKeyEnabled;
	private static boolean autoKeyBlocked;
	private static int pendingFlags;

	private static int lastRefreshTime;
	private static int pendingScreenId;
	
};
