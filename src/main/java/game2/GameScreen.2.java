package game2;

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

public final class GameScreen extends GameCanvas implements Runnable {

	private static int[] crcTable;
	private static int pngWidth;
	private static int pngHeight;
	private static byte[] chunkPlte = "PLTE".getBytes();
	private static byte[] chunkIend = "IEND".getBytes();
	private static byte[] chunkIdat = "IDAT".getBytes();
	private static short[][] shortTables;
	private static byte[] chunkBuffer = new byte[4096];
	private static byte[] compressedBuffer = new byte[137800];
	private static int compressedLength;
	private static byte[] pixelBuffer = new byte[137800];
	private static Image[] images = new Image[160];

	/* time until which the current non-prefetched sound blocks other sounds */
	private static int soundEndTime = 0;
	private static int currSoundPriority = 0;
	/* [0]: 1 = sounds must be loaded, 2 = sounds are loaded */
	private static byte[] dataBuffer;
	private static Player player;
	private static int volume = 100;
	private static Object[] cachedObjects;
	private static boolean soundInitialized = false;

	private static Font fontSmallBold = Font.getFont(64, 1, 8);
	private static Font fontMediumBold = Font.getFont(64, 1, 0);
	private static Font fontLargeBold = Font.getFont(64, 1, 16);
	private static Font fontSystemSmall = Font.getFont(0, 0, 8);
	private static int lastFontIndex = -1;
	private static int lastFontFrame = -1;
	private static Graphics _gc = null;

	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;

	private static int frameCount;
	private static int sys_tick;
	private static int gameTime;
	private static int frameDelta;
	private static boolean blinkOn;
	private static int lastBlinkTime;
	private static boolean idle;
	private static int nowTick;
	private static int lastTick;
	private static int tickSamples;
	private static int avgPeriod;
	private static int started;
	private static int[] ticks = new int[4];

	private static byte[] saveData;
	private static byte[] glyphData;
	private static short[] indexTable;
	private static int[] spriteIds;
	private static boolean timingEnabled;
	private static long lastTickTime;
	private static boolean needRedraw;
	private static DataInputStream dataStream;
	private static String[] strings = new String[2642];

	private static int[] keyEventCodes = new int[20];
	private static boolean[] keyHeld = new boolean[111];
	private static boolean[] keyEventPressed = new boolean[20];
	private static int keyEventCount = 0;
	private static boolean keysChanged;

	private static Graphics graphics;
	private static boolean keepState;
	private static boolean gameActive;
	public static boolean hidden;
	private static boolean isRunning;
	private static boolean debug = false;
	private static GameScreen vm;
	private static int lastKeyTime;
	private static Object _lock = new Object();
	private static boolean pauseSupported;
	private static boolean gameOver;
	private static int lastRepaintTick;
	private static int state;

	private static void loadSounds() {

		if (!soundInitialized) {

			initSound();

		}

		for (int _count = 0; _count < 1; ++_count) {

			if (dataBuffer[0] != 1) {
				continue;
			}

			final short symbols_start = indexTable[251];
			final short symbols_count = indexTable[250];

			openResource("s", spriteIds[symbols_start + 55]);

			System.gc();

			for (int j = symbols_start; j < symbols_start + symbols_count; ++j) {

				tick(3, j);

				byte b1 = glyphData[j + 4];
				int b1_len = spriteIds[j + 93];
				short slot = indexTable[j + 252];

				/* streamed sound types are loaded only once */
				if ((b1 == 1 || b1 == 4 || b1 == 3 || b1 == 9 || b1 == 16 || b1 == 15) && (cachedObjects[slot] != null)) {
					continue;
				}

				try {

					byte[] soundBufer = new byte[b1_len];
					readFully(0, b1_len, soundBufer);

					try {

						switch (b1) {

							case 0:
								cachedObjects[slot] = null;
								break;

							case 3:

								cachedObjects[slot] = (Manager.createPlayer(new ByteArrayInputStream(soundBufer), getMimeType(b1)));
								((Player) cachedObjects[slot]).prefetch();

								try {
									((VolumeControl) ((Player) cachedObjects[slot]).getControl("VolumeControl")).setLevel(volume);
								} catch (Exception ex) {
								}

								break;

							default:
								cachedObjects[slot] = (soundBufer);
								break;

						}

					} catch (Exception ignored) {
					}

				} catch (Exception ignored) {
				}

			}

			dataBuffer[0] = 2;

		}

	}

	private static void playSound(int index, int sound_id, int loopC) {

		byte tmp_04010012 = glyphData[index + 4];

		if (saveData[0] == 0 || tmp_04010012 == 0) {
			return;
		}

		if (tmp_04010012 != 3 && 128 < currSoundPriority && sys_tick < soundEndTime) {
			return;
		}

		if (tmp_04010012 != 3) {

			soundEndTime = sys_tick + spriteIds[index + 74];
			currSoundPriority = 128;

		}

		short tmp_04080012 = indexTable[index + 252];

		switch (tmp_04010012) {

			case 1:
			case 4:
			case 3:
			case 9:
			case 16:
			case 15:

				try {

					if ((cachedObjects[tmp_04080012] instanceof Player)) {

						((Player) cachedObjects[tmp_04080012]).setMediaTime(0L);
						((Player) cachedObjects[tmp_04080012]).start();
						return;

					}

					if (player != null) {
						player.close();
					}

					player = (Manager.createPlayer(new ByteArrayInputStream((byte[]) cachedObjects[tmp_04080012]), getMimeType(tmp_04010012)));

					player.realize();

					try {
						((VolumeControl) ((Controllable) player).getControl("VolumeControl")).setLevel(volume);
					} catch (Exception ignored) {
					}

					player.prefetch();
					player.setMediaTime(0L);
					player.start();

				} catch (Exception e) {
				}

				break;

		}

	}

	private static void stopSound(int index) {

		final short _sound_id = indexTable[index + 252];
		final byte _sound_type = glyphData[index + 4];

		if (!soundInitialized) {
			return;
		}

		switch (_sound_type) {

			case 1:
			case 4:
			case 3:
			case 9:
			case 16:
			case 15:

				if (_sound_type != 3) {
					soundEndTime = -2147483647;
				}

				try {

					if ((cachedObjects[_sound_id] instanceof Player)) {
						((Player) cachedObjects[_sound_id]).stop();
					} else if (player != null) {
						player.close();
					}

				} catch (Exception ignored) {

				}

				break;

		}

	}

	private static void stopAllSounds() {

		if (!soundInitialized) {
			return;
		}

		for (int _count = 0; _count < 1; ++_count) {

			if (dataBuffer[0] != 2) {
				continue;
			}

			final short symbols_start = indexTable[251];
			final short symbols_count = indexTable[250];

			for (int _j = symbols_start; _j < symbols_start + symbols_count; ++_j) {
				stopSound(_j);
			}

		}

	}

	/*return horizontal offset based on horizontal anchor*/
	private static int horizontalOffset(int _anchor, int _width) {
		if ((_anchor & Graphics.HCENTER) != 0)
			return _width >> 1;
		if ((_anchor & Graphics.RIGHT) != 0)
			return _width;
		return 0;
	}

	/*return vertical offset based on vertical anchor*/
	private static int verticalOffset(int _anchor, int _height) {
		if ((_anchor & Graphics.VCENTER) != 0)
			return _height >> 1;
		if ((_anchor & Graphics.BOTTOM) != 0)
			return _height;
		return 0;
	}

	private static void drawText(int textStyle, String _text, int _x, int _y, int _anchor) {

		while (true) {

			if (_text == null) {
				_text = "";
			}

			/* 0x2000: upper case, 0x4000: lower case */
			if ((textStyle & 0x2000) != 0) {
				_text = _text.toUpperCase();
			}

			if ((textStyle & 0x4000) != 0) {
				_text = _text.toLowerCase();
			}

			/* bitmap fonts and redirected styles are positioned by hand */
			if ((textStyle & 0x7f) >= 3 || (textStyle & 0x8000) != 0) {
				_x -= horizontalOffset(_anchor, textWidth(textStyle, _text));
				_y -= verticalOffset(_anchor, fontHeight(textStyle));
			}

			/* 0x8000: the style refers to another style */
			if ((textStyle & 0x8000) == 0) {
				break;
			}

			textStyle = applyTextStyle(textStyle & ~0x8000, true);
			_anchor = Graphics.TOP | Graphics.LEFT;

		}

		final Graphics _g = graphics;
		final int _fontIndex = textStyle & 0x7f;

		if (_gc != _g || lastFontFrame != frameCount || lastFontIndex != _fontIndex) {

			_gc = _g;
			lastFontFrame = frameCount;
			lastFontIndex = _fontIndex;

			_g.setFont(fontForStyle(_fontIndex));

		}

		if ((textStyle & 0x7f) >= 3) {

			final int _font = textStyle & 0x7f;

			for (int _k = 0; _k < _text.length(); ++_k) {

				final int _char = indexOfChar(_font, _text.charAt(_k));
				final byte _frame = glyphData[24 + (glyphData[23 + (_font - 3)] + _char)];

				if (_frame > 0) {

					drawFrame(_frame - 1, _x + glyphData[2 + (glyphData[1 + (_font - 3)] + _char)], _y + glyphData[3 + (glyphData[2 + (_font - 3)] + _char)], Graphics.TOP | Graphics.LEFT, 0);

				}

				_x += glyphData[1 + (glyphData[0 + (_font - 3)] + _char)];

			}

			return;

		}

		graphics.drawString(_text, _x, _y, _anchor);

	}

	private static int textWidth(int _font, String _text) {

		while (true) {

			if ((_font & 0x2000) != 0) {
				_text = _text.toUpperCase();
			}

			if ((_font & 0x4000) != 0) {
				_text = _text.toLowerCase();
			}

			if ((_font & 0x8000) == 0) {
				break;
			}

			_font = applyTextStyle(_font & ~0x8000, false);

		}

		if ((_font & 0x7f) >= 3) {

			final int _bitmapFont = _font & 0x7f;
			int _res = 0;

			for (int _k = 0; _k < _text.length(); ++_k) {

				final int _s_char = indexOfChar(_bitmapFont, _text.charAt(_k));

				_res += glyphData[1 + (glyphData[0 + (_bitmapFont - 3)] + _s_char)];

			}

			return _res;

		}

		return fontForStyle(_font).stringWidth(_text);

	}

	private static Font fontForStyle(int style) {

		switch (style & 0x7f) {

			case 0:
				return fontSmallBold;

			case 1:
				return fontMediumBold;

			case 2:
				return fontLargeBold;

			case 16:
				return fontSystemSmall;

			default:
				return null;

		}

	}

	private static int fontHeight(int _font) {

		while ((_font & 0x8000) != 0) {
			_font = applyTextStyle(_font & ~0x8000, false);
		}

		_font &= 0x7f;

		if (_font >= 3) {
			return (glyphData[4 + (_font - 3)]);
		}

		switch (_font) {

			case 0:
				return fontSmallBold.getHeight();

			case 1:
				return fontMediumBold.getHeight();

			case 2:
				return fontLargeBold.getHeight();

			case 16:
				return fontSystemSmall.getHeight();

			default:
				return -1;

		}

	}

	private static void setClipRect(int _x, int _y, int _w, int _h) {

		clipX      = _x;
		clipY      = _y;
		clipWidth  = _w;
		clipHeight = _h;

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);

	}

	private static void resetTiming() {

		frameCount = 0;
		tickSamples = 0;
		frameDelta = 0;
		gameTime = 0;

		idle = false;

		sys_tick = ((int) System.currentTimeMillis()) - started;

		for (int i = 0; i < 4; ++i) {
			ticks[i] = 0;
		}

		blinkOn = true;
		lastBlinkTime = 0;

	}

	private static void updateTiming() {

		++frameCount;

		lastTick = sys_tick;
		nowTick = ((int) System.currentTimeMillis()) - started;

		final int elapsed = (nowTick - lastTick);

		for (int i = 0; i < 3; ++i) {
			ticks[i] = ticks[i + 1];
		}

		ticks[3] = nowTick;

		/*average time between updates*/
		if (tickSamples < 4) {
			++tickSamples;
		}

		/*calc update period*/
		if (tickSamples > 1) {
			avgPeriod = (nowTick - ticks[4 - tickSamples]) / (tickSamples - 1);
		} else {
			avgPeriod = 0;
		}

		/*avgPeriod is intended to contain effective update
		  period calculated as average of last refresh period*/
		frameDelta = sys_tick;
		sys_tick = (sys_tick + avgPeriod);
		/*sys_tick slowly (1/4 of period) tends to time of last calls*/
		sys_tick += ((nowTick - sys_tick) >> 2);
		/*update loop logic vars*/
		frameDelta = (sys_tick - frameDelta);

		/* a jump of the clock gives a fixed delay */
		if (elapsed < -1000 || elapsed > 1000) {
			frameDelta = 10;
		}

		/* we must not have delay less than 0 */
		if (frameDelta < 0) {
			frameDelta = 0;
		}

		if (gameActive) {
			gameTime += frameDelta;
		}

		if ((sys_tick - lastBlinkTime) > 300) {

			blinkOn = !blinkOn;
			lastBlinkTime = sys_tick;

		}

	}

	private static void loadOptions() {

		writeRecord("ropt", saveData);

	}

	private static void tick(int turn, int start_info) {

		final long time_since = System.currentTimeMillis() - lastTickTime;

		/* at most one update every 50 ms */
		if (time_since >= 0L && time_since < 50L) {
			return;
		}

		if (!timingEnabled) {
			return;
		}

		updateTiming();

		if ((sys_tick - lastRepaintTick) > 200) {

			waitForPaint();
			lastRepaintTick = sys_tick;

		}

		lastTickTime = System.currentTimeMillis();

	}

	private static void requestRedraw() {

		needRedraw = true;
		waitForPaint();

	}

	public final void hideNotify() {

		if (pauseSupported && !gameOver && !debug) {

			vm.keyPressed(indexTable[15] - 50);

		}

		stopAllSounds();

		if (gameActive) {
			pauseGame();
		}

		hidden = true;

	}

	public final void showNotify() {

		if (!debug) {

			if (!keepState) {
				stopAllSounds();
				setState(4);
			} else {
				state = -1;
			}

		}

		resetKeys();
		isRunning = true;

		if (pauseSupported && !gameOver && !debug) {

			vm.keyPressed(indexTable[15] - 50);

		}

		hidden = false;

	}

	private static byte[] readRecord(String record_name) {

		RecordStore rs = null;
		byte[] bytes = null;

		try {

			rs = RecordStore.openRecordStore("b" + record_name, false);

			bytes = rs.getRecord(1);

		} catch (Exception ignored) {
		}

		try {

			if (rs != null) {
				rs.closeRecordStore();
			}

		} catch (Exception ignored) {
		}

		return bytes;

	}

	private static boolean writeRecord(String record_name, byte[] data) {

		RecordStore rs = null;

		boolean res = true;

		try {

			rs = RecordStore.openRecordStore("b" + record_name, true);

			ByteArrayOutputStream temp_baos = new ByteArrayOutputStream();
			temp_baos.write(data, 0, data.length);

			byte[] bytes = temp_baos.toByteArray();

			if (rs.getNumRecords() == 0) {
				rs.addRecord(bytes, 0, bytes.length);
			} else {
				rs.setRecord(1, bytes, 0, bytes.length);
			}

		} catch (Exception ignored) {
			res = false;
		}

		try {

			if (rs != null) {
				rs.closeRecordStore();
			}

		} catch (Exception ignored) {
		}

		return res;

	}

	private static void deleteRecord(String name) {

		try {

			RecordStore.deleteRecordStore("b" + name);

		} catch (Exception ignored) {
		}

	}

	private static void closeResource() {

		if (dataStream != null) {

			try {

				dataStream.close();

			} catch (Exception ignored) {
			}

			dataStream = null;

		}

	}

	private static void openResource(String path, long bytes_to_skip) {

		try {

			tick(4, (int) bytes_to_skip);

			closeResource();

			DataInputStream _stream = new DataInputStream(vm.getClass().getResourceAsStream("/b/" + path));

			while (bytes_to_skip > 0) {
				bytes_to_skip -= _stream.skip(bytes_to_skip);
			}

			dataStream = _stream;

		} catch (Exception ignored) {
		}

	}

	private static void readFully(int _off, int _len, byte[] _bytes) throws IOException {

		while (_len > 0) {

			int bytes_read = dataStream.read(_bytes, _off, _len);

			_off += bytes_read;
			_len -= bytes_read;

		}

	}

	private static byte[] readResourceBytes(int res_type, int res_offset, int bytes_count, byte[] buffer) {

		byte[] data = (new byte[bytes_count]);

		try {

			openResource("b" + 0, res_offset);

			readFully(0, bytes_count, data);

			closeResource();

		} catch (Exception ignored) {
		}

		return data;

	}

	private static void clearStrings(int _type) {

		for (int k = indexTable[28 + _type]; k < indexTable[28 + (_type + 1)]; ++k) {
			strings[k] = null;
		}

	}

	private static void loadStrings(int _type) {

		if (strings[indexTable[28 + _type]] != null) {
			return;
		}

		try {

			openResource("l", spriteIds[0 + _type]);

			for (int _i = indexTable[28 + _type]; _i < indexTable[28 + (_type + 1)]; ++_i) {
				strings[_i] = dataStream.readUTF();
			}

			closeResource();

		} catch (Exception ignored) {
		}

	}

	private static String replacePlaceholder(String str, String arg, int id) {

		String _s = ("%" + id);
		final int ph_offset = str.indexOf(_s);

		if (ph_offset == -1) {
			return str;
		}

		final String result = (str.substring(0, ph_offset) + arg + str.substring(ph_offset + _s.length(), str.length()));
		return result;

	}

	private static String formatString(String plainStr, String[] args) {

		String str = plainStr;

		for (int k = 0; k < args.length; ++k) {
			str = (replacePlaceholder(str, args[k], k + 1));
		}

		return str;

	}

	private static void resetKeys() {

		keyEventCount = 0;

		for (int i = 0; i < 111; ++i) {
			keyHeld[i] = false;
		}

	}

	public final void keyPressed(int keyCode) {

		lastKeyTime = (int) System.currentTimeMillis();

		boolean outOfRange;

		synchronized (_lock) {

			_lock.notifyAll();

			/* key codes are stored shifted by 50 and must fit into 0..110 */
			outOfRange = (keyCode + 50 >= 111) | (keyCode < -50);

		}

		if (outOfRange) {
			return;
		}

		keysChanged = true;

		if (keyEventCount >= 19) {
			resetKeys();
		}

		keyCode += 50;

		keyEventCodes[keyEventCount] = keyCode;
		keyEventPressed[keyEventCount] = true;

		++keyEventCount;

	}

	public final void keyReleased(int keyCode) {

		if ((keyCode + 50 >= 111) | (keyCode < -50)) {
			return;
		}

		keysChanged = true;

		if (keyEventCount >= 19) {
			resetKeys();
		}

		keyCode += 50;

		keyEventCodes[keyEventCount] = keyCode;
		keyEventPressed[keyEventCount] = false;

		++keyEventCount;

	}

}
