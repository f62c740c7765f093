/*
 * Runs a quiz game on a fixed 240×320 MIDP game canvas: one worker thread loads packed resources,
 * turns raw sprite frames into in-memory PNG images, drives the menus and the question/answer
 * round flow, and asks for each frame to be painted. Key events arrive on the UI thread and are
 * queued under keyLock; run() drains them each tick through processKeyEvents, then advances
 * timers, scrolling and the current game action, requests a repaint and yields until paint()
 * reports the frame drawn. Nearly all state is kept in static fields shared by the two threads.
 * Strings, sprite groups and sounds are loaded in numbered sections from JAR resources and
 * released when no longer needed. Options, player names, trophies, high-score tables and a
 * resumable session are kept in record stores.
 */
package game3;

import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] pixelBuffer;
    private static int bankIndex;
    private static int bufferOffset;
    private static byte[] IENDChunkType = "IEND".getBytes();
    private static byte[] IDATChunkType = "IDAT".getBytes();
    private static byte[] imageData = new byte[97943];
    private static byte[] dataBuffer = new byte[97943];
    private static int animTicks;
    private static byte[] chunkTrns = "tRNS".getBytes();
    private static byte[] chunkIEND = "IEND".getBytes();
    private static byte[] chunkIDAT = "IDAT".getBytes();
    private static boolean menuReady = false;
    private static int colorMode;
    private static boolean paletteDirty;
    private static int streamTimeout = 100;
    private static boolean soundPending = false;
    private static int bestLevel;
    private static int dataPosition;
    private static int cursorCount = 0;
    private static byte[] cachedPalette;
    private static byte[] tempData;
    private static short[] shortData;
    private static boolean drawPending = false;
    private static int[] valueTable;
    private static int dataIndex = 0;
    private static int stateCode;
    private static int extraCount;
    private static int[] intBuffer;
    private static int scratchValue;
    private static byte[] resourceBuffer = new byte[97943];
    private static boolean statusFlag;
    private static int statusValue;
    private static int timeOffset;
    private static int previousTime;
    private static int[] lookupTable;
    private static int streamPosition;
    private static int loadedCount = 0;
    private static boolean screenShown;
    private static int screenState;
    private static int previousScreen;
    private static int menuSelection;
    private static int popupState;
    private static int popupTimer;
    private static int popupValue;
    private static int scrollFrom;
    private static int scrollDelta;
    private static boolean[] flagsB7 = new boolean[20];
    private static boolean flagO2;
    private static boolean flagP2;
    private static int topOverlap;
    private static boolean hasTransparency;
    private static byte[] PNG_TRNS = "tRNS".getBytes();
    private static byte[] PNG_IEND = "IEND".getBytes();
    private static byte[] PNG_IDAT = "IDAT".getBytes();
    private static byte[] inf_buf = new byte[4096];
    private static byte[] dataBuf = new byte[97943];
    private static byte[] dataBuf2 = new byte[97943];
    private static int dataLength2;
    private static int writePos = 0;
    private static int mousePressX;
    private static int mousePressY;
    private static int lastPressX;
    private static int lastPressY;
    private static byte[] recordData;
    private static boolean musicOn;
    private static boolean vibrationOn;
    private static boolean interrupted = false;
    private static int listX;
    private static int lastDragY;
    private static int scrollStep;
    private static int gameValue1 = 0;
    private static int gameValue2 = 0;
    private static Font mFont = Font.getFont(64, 1, 8);
    private static Font mFont2 = Font.getFont(64, 1, 0);
    private static Font mFont3 = Font.getFont(64, 1, 16);
    private static Font mmFont = Font.getFont(0, 0, 8);
    private static int gameValue3 = -1;
    private static int gameValue4 = -1;
    private static Graphics savedGraphics = null;
    private static int gameValue5;
    private static int gameValue6;
    private static int gameValue7;
    private static int gameValue8;
    private static int gameValue9;
    private static int gameValue10;
    private static int gameValue11;
    private static int gameValue12;
    private static boolean gameFlag1;
    private static int gameValue13;
    private static boolean gameFlag2;
    private static int gameValue14;
    private static int gameValue15;
    private static int gameValue16;
    private static int gameValue17;
    private static int gameValue18;
    private static int[] gameValues1 = new int[4];
    private static byte[] gameBytes1;
    private static byte[] gameBytes2;
    private static int[] gameValues2;
    private static boolean gameFlag3;
    private static boolean gameFlag4;
    private static long longValue1;
    private static byte byteValue1;
    private static boolean gameFlag5;
    private static int gameValue19;
    private static String[] texts = new String[2550];
    private static int[] gameValues3 = new int[20];
    private static boolean[] gameFlags1 = new boolean[111];
    private static boolean[] gameFlags2 = new boolean[20];
    private static int gameValue20 = 0;
    private static boolean gameFlag6;
    private static boolean gameFlag7 = false;
    private static boolean gameFlag8;
    private static boolean gameFlag9;
    private static boolean gameFlag10;
    private static boolean gameFlag11;
    public static boolean gameFlag12;
    private static boolean gameFlag13;
    private static boolean gameFlag14 = false;
    public static Thread thread;
    private static int gameValue21;
    private static boolean gameFlag15;
    private static boolean gameFlag16;
    private static boolean gameFlag17;
    private static boolean gameFlag18;
    private static boolean gameFlag19;
    private static boolean gameFlag20;
    private static int gameValue22;
    private static String gameText1;
    private static int[] gameValues4 = new int[6];
    private static int[] gameValues6 = new int[8];
    private static int gameValue23;
    private static int gameValue24;
    private static int gameValue25;
    private static int gameValue26;
    private static int gameValue27;
    private static int gameValue28;
    private static int gameValue29;
    private static int gameValue30;
    private static int gameValue31;
    private static int gameValue32;
    private static boolean gameFlag21;
    private static int gameValue33;
    private static int gameValue34;
    private static int gameValue36;
    private static int gameValue38;
    private static int gameValue39;
    private static int gameValue40;
    private static boolean gameFlag22;
    private static int gameValue41;
    private static int gameValue42;
    private static int gameValue43;
    private static int gameValue44;
    private static int gameValue45;
    private static int[] gameValues7;
    private static int gameValue46;
    private static boolean gameFlag24;
    private static boolean gameFlag25;
    private static boolean gameFlag26;
    private static boolean gameFlag27;
    private static boolean gameFlag28;
    private static boolean gameFlag29;
    private static boolean gameFlag30;
    private static boolean gameFlag31;
    private static int gameValue47;
    private static boolean gameFlag32;
    private static int gameValue48;
    private static int gameValue49;
    private static int gameValue50;
    private static int gameValue51;
    private static int gameValue52;
    private static int gameValue53;
    private static int gameValue54;
    private static int gameValue55;
    private static int gameValue56;
    private static boolean gameFlag33;
    private static boolean gameFlag34;
    private static int gameValue57;
    private static int gameValue58;
    private static int gameValue59;
    private static int[] gameValues8;
    private static String[] gameTexts1;
    private static int gameValue60;
    private static int gameValue61;
    private static int gameValue62;
    private static int gameValue63;
    private static int gameValue64;
    private static int gameValue65;
    private static int gameValue67;
    private static int gameValue68;
    private static int gameValue69;
    private static String gameText2;
    private static short[] gameShorts1 = new short[2400];
    private static short[] gameShorts2 = new short[400];
    private static short[] gameShorts3 = new short[80];
    private static short[] gameShorts4 = new short[400];
    private static int gameValue70;
    private static int gameValue71;
    private static int gameValue72;
    private static int gameValue73;
    private static int gameValue74;
    private static int gameValue75;
    private static int gameValue76;
    private static int gameValue77;
    private static int gameValue78;
    private static int gameValue79;
    private static int gameValue80;
    private static int gameValue81;
    private static int gameValue82;
    private static int gameValue83;
    private static int gameValue84;
    private static String gameText3;
    private static boolean gameFlag35;
    private static int gameValue85;
    private static int gameValue86;
    private static int gameValue87;
    private static int gameValue88;
    private static int gameValue89;
    private static int gameValue90;
    private static int gameValue91;
    private static int gameValue92;
    private static int gameValue93;
    private static boolean gameFlag36;
    private static String gameText4;
    private static boolean gameFlag37;
    private static int gameValue94;
    private static int gameValue95;
    private static int gameValue96;
    private static int gameValue97;
    private static byte[] gameBytes3;
    private static byte[] gameBytes4;
    private static boolean gameFlag38;
    private static String gameText5;
    private static boolean gameFlag39;
    private static boolean gameFlag40;
    private static boolean gameFlag41;
    private static boolean gameFlag42;
    private static int gameValue98;
    private static int gameValue99;
    private static int gameValue100;
    private static int gameValue101;
    private static int[] gameValues9;
    private static String gameText6;
    private static int gameValue102;
    private static boolean gameFlag43;
    private static boolean gameFlag44;
    private static boolean gameFlag45;
    private static int gameValue103;
    private static boolean gameFlag46;
    private static boolean gameFlag47;
    private static boolean gameFlag48;
    private static int gameValue104;
    private static int[] gameValues10;
    private static String[] gameTexts2;
    private static int gameValue105;
    private static int gameValue106;
    private static int gameValue107;
    private static int gameValue108;
    private static int gameValue109;
    private static boolean gameFlag49;
    private static boolean gameFlag50;
    private static String gameText7;
    private static String[] gameTexts3;
    private static int gameValue110;
    private static int gameValue111;
    private static boolean[] gameFlags3;
    private static boolean[] gameFlags4;
    private static int gameValue112;
    private static int gameValue113;
    private static boolean gameFlag51;
    private static boolean gameFlag52;
    private static String gameText8;
    private static int gameValue114;
    private static int gameValue115;
    private static int gameValue116;
    private static int gameValue117;
    private static int gameValue118;
    private static int gameValue119;
    private static int gameValue120;
    private static int gameValue121;
    private static boolean gameFlag53;
    private static boolean gameFlag54;
    private static int gameValue122;
    private static int gameValue123;
    private static int gameValue124;
    private static int gameValue125;
    private static int gameValue126;
    private static int gameValue127;
    private static int gameValue128;
    private static boolean gameFlag55;
    private static int gameValue129;
    private static int[] gameValues11;
    private static int gameValue130;
    private static int gameValue131;
    private static int gameValue132;
    private static int gameValue133;
    private static int gameValue134;
    private static int gameValue135;
    private static int gameValue136;
    private static int gameValue137;
    private static int gameValue138;
    private static int[] gameValues12;
    private static int gameValue139;
    private static int[] gameValues13;
    private static int gameValue140;
    private static int[] gameValues14;
    private static byte[] gameBytes5;
    private static int gameValue141;
    private static int gameValue142;
    /**
     * Lookup table for the chunk checksum, built on the first updateCrc call; crcValue is the
     * running register that writeChunk resets to -1 for each chunk.
     */
    private static int[] crcTable;
    private static int crcValue;
    /**
     * Write position in imageBuffer while a PNG is assembled; pngSize copies its final value when
     * encodePng finishes, and decodeImage reads that many bytes from index 0.
     */
    private static int pngLength;
    private static int pngSize;
    /**
     * True while the frame being encoded has 4 bytes per pixel (palette index 255); the mirror
     * routines then step by 4 bytes instead of 1.
     */
    private static boolean pngRgba;
    private static byte[] IHDR_type = "IHDR".getBytes();
    private static byte[] paletteChunkType = "PLTE".getBytes();
    private static byte[] TRNS_type = "tRNS".getBytes();
    private static byte[] IEND_type = "IEND".getBytes();
    private static byte[] IDAT_type = "IDAT".getBytes();
    /**
     * Colour tables read once from resource "p"; each entry is a 5-6-5 packed colour, and slot 0
     * of every table is left unread.
     */
    private static short[][] palettes;
    private static boolean palettesLoaded = false;
    /**
     * Payload of the chunk being built. At 4096 bytes it bounds a stored block to 4087 data bytes
     * plus the 5-byte block header.
     */
    private static byte[] chunkBuffer = new byte[4096];
    /**
     * Shared work area: raw frame pixels are read into its tail and the PNG is written from index
     * 0 while encodePng is still reading those pixels further along.
     */
    private static byte[] imageBuffer = new byte[97943];
    private static int framePalette;
    /**
     * Set when the pixels now in imageBuffer have rows and columns swapped, so encodePng writes
     * width and height exchanged in IHDR.
     */
    private static boolean transposed;
    private static int frameWidth;
    private static int frameHeight;
    /**
     * Untouched copy of the frame's raw pixels, the source for every mirrored or transposed
     * variant built in readFrame.
     */
    private static byte[] sourcePixels = new byte[97943];
    private static int pixelStart;
    /**
     * Decoded images by frame slot; a sprite's base image is followed directly by its transformed
     * variants.
     */
    private static Image[] frameImages = new Image[194];
    /**
     * For a slot k, the transform code of the image stored at k+1; 15 marks the last slot of a
     * sprite's variant list, which is how getSpriteIndex finds a variant.
     */
    private static int[] frameTransforms = new int[194];
    private static int pixelBytes;
    /**
     * Player built on demand from cached sound bytes; playSound closes the previous one before
     * making the next.
     */
    private static Player soundPlayer;
    /**
     * Volume percent 0..100 that setVolume and loadSoundData apply to every VolumeControl.
     */
    private static int volume = 100;
    /**
     * The single open resource stream; openResource closes any previous stream first, so resources
     * are read one at a time.
     */
    private static DataInputStream dataStream;
    private static DataOutputStream dataOut;
	private static ByteArrayInputStream byteIn;
	private static GameScreen instance;
    private static int[] savedCursors = new int[6];
    private static int rightOverlap;
    private static int upperOverlap;
    private static boolean focusChecked;
    private static int scrollTickTime;
    private static Random random;
	/**
	 * animTime until which the last non-wav sound plays; stopSound sets it far in the past.
	 */
	private static int soundEndTime = 0;
	private static int soundPriority = 0;
	/**
	 * One-byte sound bank state: 0 not prepared, 1 load pending (set in run), 2 loaded (set by
	 * loadSoundData, required by stopAllSounds).
	 */
	private static byte[] soundState;
	/**
	 * Sound slots: a prefetched Player for wav sounds, the raw bytes for other types, or null.
	 */
	private static Object[] soundCache;
	private static boolean soundInitialized = false;
	private static Font fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static Font fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * setFont is skipped while the Graphics, frame number and font id match these three cached
	 * values.
	 */
	private static int cachedFontSize = -1;
	private static int cachedFontStamp = -1;
	private static Graphics cachedGraphics = null;
	/**
	 * Current clip rectangle as last set through setClipRect; saveClip, restoreClip and
	 * intersectClip work from these copies.
	 */
	private static int clipX;
	private static int clipY;
	private static int clipW;
	private static int clipH;
	/**
	 * Frames since resetTimer; also part of drawText's font cache key.
	 */
	private static int frameCount;
	/**
	 * Smoothed milliseconds since animOffset, advanced by updateTimer; most timing in the game is
	 * measured against it.
	 */
	private static int animTime;
	/**
	 * Sum of frame steps while a game is on screen, so timers based on it stand still in menus and
	 * while paused.
	 */
	private static int playTime;
	/**
	 * Length of the last smoothed step in ms; never negative and forced to 10 after a clock jump
	 * of more than a second.
	 */
	private static int frameTime;
	/**
	 * Toggled every 300 ms by updateTimer; cursor and menu code set it true to restart the blink.
	 */
	private static boolean blinkState;
	private static int lastBlinkTime;
	private static boolean dirty2;
	private static int realTime;
	private static int previousAnimTime;
	private static int timeSamples;
	private static int averageStep;
	private static int animOffset;
	/**
	 * The last four real timestamps, oldest first, from which updateTimer averages the step
	 * length.
	 */
	private static int[] updateTimes = new int[4];
	/**
	 * Seven persisted option bytes: 0 sound on, 1 volume 0..64 in steps of 8, 3 correct answers in
	 * mode 3 (capped at 100), 4 custom-name bitmask per slot, 5 and 6 set when a session is saved.
	 */
	private static byte[] options;
	/**
	 * Header bytes read first from resource "i"; sound type bytes and bitmap font tables are
	 * indexed from it.
	 */
	private static byte[] dataHeader;
	/**
	 * Index table read from resource "i": key mappings, sprite frame ranges (from 82), sprite base
	 * slots (from 94), string section bounds (from 28), menu pages (301 and 368), menu items (383,
	 * four shorts each) and sound slots (from 282).
	 */
	private static short[] dataShorts;
	/**
	 * Index integers from resource "i": string section offsets (from 0), sound bank offsets (from
	 * 53), sound lengths in ms (from 72) and sound byte sizes (from 91).
	 */
	private static int[] dataInts;
	/**
	 * Wall time of the last updateLoading pass, used to skip calls closer than 50 ms apart.
	 */
	private static long lastLoadingTime;
	/**
	 * Makes paint draw only the small loading box over the existing screen instead of the full
	 * loading screen.
	 */
	private static boolean loadingRefresh;
	/**
	 * String table filled section by section by loadStrings and emptied by clearStrings.
	 */
	private static String[] strings = new String[2550];
	/**
	 * Pending key events as key code + 50, filled by keyPressed and keyReleased under keyLock and
	 * drained by processKeyEvents.
	 */
	private static int[] queuedKeys = new int[20];
	/**
	 * Held state per shifted key code 0..110, set and cleared as queued events are applied.
	 */
	private static boolean[] keysDown = new boolean[111];
	/**
	 * Parallel to queuedKeys: true for a press, false for a release.
	 */
	private static boolean[] queuedPresses = new boolean[20];
	/**
	 * Number of queued events; reaching 19 clears the queue before the next event is added.
	 */
	private static int keyQueueCount = 0;
	private static Graphics graphics;
	public static boolean debugMode;
	/**
	 * Guards the key queue and is the monitor run() waits on while idle; keyPressed notifies it.
	 */
	private static Object keyLock = new Object();
    /**
     * True while the intro screen is up, before the main menu is built.
     */
    private static boolean inSplash;
	/**
	 * True while a confirmation box is open; confirmItem is the item it will run on confirm.
	 */
	private static boolean confirmShown;
    private static int nameClipLeft;
	private static int lastRefreshTime;
	private static int currentMusic;
    private static int loadingDots;
    /**
     * Handshake with paint: requestRepaint sets frameRequested and clears framePainted, paint
     * draws only when requested and sets framePainted when done.
     */
    private static boolean frameRequested = false;
    private static boolean framePainted;
    /**
     * True while the game screen, not a menu, is active; key handling and painting branch on it.
     */
    private static boolean inGame;
    /**
     * Makes paint draw the loading screen instead of the normal content.
     */
    private static boolean loadingFrame;
    private static MainMidlet mainMidlet;
    public static Thread gameThread;
    private static int confirmItem;
    /**
     * Page to reopen when a game is paused, or -1 for the default pause page 2.
     */
    private static int pauseMenuPage;
    private static int confirmCursor;
    /**
     * Enables item navigation and item activation on key release.
     */
    private static boolean menuOpen;
    private static int bottomOverlap;
    /**
     * Auto-repeat state: repeatKey is the held key, repeatCount the repeats fired and
     * lastRepeatTime the animTime of the last one.
     */
    private static int repeatCount;
    private static int lastRepeatTime;
    /**
     * Set by runItemAction; tells processKeyEvents that navigation already handled the key.
     */
    private static boolean actionTaken;
    // Bounding box of the non-floating items: min x, max x, min y, max y.
	private static int itemsLeft;
	private static int itemsRight;
	private static int itemsBottom;
    // Number of active sprite items currently placed.
    private static int spriteCount;
    // Sprite item pool.
    private static Sprite[] sprites;
    // Index of the selected item, -1 when none.
    private static int currentIndex;
    /**
     * While set, runItemAction and drawMenu do nothing.
     */
    private static boolean busy;
    private static boolean clickFlag;
    private static boolean blockInput;
    private static boolean menuDrawn;
    /**
     * Scroll offset of the laid-out text in 1/1024 pixel units; drawPage takes scrollPos >> 10 as
     * its pixel offset.
     */
    private static int scrollPos;
    /**
     * Bit 0 enables up/down key scrolling of the laid-out text; -1 sets all bits.
     */
    private static int scrollMode;
    /**
     * Number of lines the text view may start at, as computed by layoutText.
     */
    private static int pageCount;
    /**
     * Frame of the text box from layoutTextBox, padding included.
     */
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int textLeft;
    private static int itemsTop;
    private static int boxStyle;
    private static int pageIndex;
    /**
     * Text being typed in the name dialog, up to maxTextLength characters.
     */
    private static String inputText;
    private static boolean dialogOpen;
    private static int maxTextLength;
    /**
     * Multi-tap state: the digit pressed last (-1 none), when, and which of its letters is
     * showing.
     */
    private static int lastDigit;
    private static int lastLetterTime;
    private static int letterIndex;
    private static boolean inputDone;
    private static String bannerText;
    /**
     * Standings row whose score is counting up; rows after it show final scores, -1 once all have
     * finished.
     */
    private static int countingRow;
    private static boolean standingsBannerShown;
    private static boolean trophyShown;
    private static int resultTimeLeft;
    private static boolean answerShown;
    private static boolean timedOut;
    private static boolean resultSoundPlayed;
    /**
     * Bonus points still to be added on the result screen; counts down so the displayed score
     * rises.
     */
    private static int bonusLeft;
    /**
     * Game mode 0..3; modes 0 to 2 play 5, 10 or 20 rounds, mode 3 runs until lives are lost.
     */
    private static int gameMode;
    private static int playerCount;
    private static int currentPlayer;
    private static int roundsPlayed;
    /**
     * Rounds in the current game, -1 for mode 3.
     */
    private static int roundCount;
    private static boolean answeredRight;
    private static String[] answers;
    /**
     * Index in answers of the correct answer.
     */
    private static int rightAnswer;
    private static int trophyIndex;
	private static String editText; // The text shown in the row being edited.
    /**
     * Per-player session data for up to four players: name, avatar, scores, lives and streaks.
     */
    private static SessionData[] saveSlots;
    private static boolean gameEnded;
    /**
     * Action now on screen (5 turn intro, 6 question, 7 answers, 8 result, 9 standings, 10 round
     * banner); nextAction is the one run() switches to on its next tick, -1 for none.
     */
    private static int currentAction;
    private static int nextAction;
    /**
     * Time stamp at which the current action or phase began, in animTime or playTime depending on
     * the action.
     */
    private static int lastActionTick;
    private static int backgroundIndex;
    private static boolean initialized;
    private static boolean spritesLoaded;
    /**
     * Volume from the stored options, held back while sound starts off and restored when sound is
     * enabled.
     */
    private static byte savedVolume;
    /**
     * Set by key events so run()'s repaint wait paints one more frame.
     */
    private static boolean repaintPending;
    private static boolean gameStarted;
    private static boolean needsRepaint;
    /**
     * True while run() switches between menus and game; hideNotify and showNotify leave the splash
     * alone then.
     */
    private static boolean switching = true;
    private static int lastWakeTime;
    private static boolean idle;
    /**
     * Set when a game should start or resume; updateMenus then returns false.
     */
    private static boolean startRequested;
    private static boolean splashStarted;
    private static boolean menuInitialized;
    private static String confirmText;
    /**
     * Item ids shown on the current list page, at most eight.
     */
    private static int[] menuItems = new int[8];
    private static int cursor;
    private static int itemCount;
    /**
     * Kind of the current page: 0 and 5 item lists, 1 a text page, 2 a custom page.
     */
    private static int menuMode;
    private static int pageTitle;
    /**
     * First list row drawn; kept so the cursor row stays within visibleRows.
     */
    private static int firstVisibleRow;
    private static int mainMenuSubpage;
    private static int visibleRows;
    private static Frame[] frameList;
    private static int lastPageIndex;
    private static int repeatKey;
    // Draw order: sprite indices, drawn first to last, so the last entry is on top.
    private static int[] drawOrder;
    private static int colLeft;
    /**
     * Scroll animation of the item layer: eased from startScroll to targetScroll over
     * scrollAnimTime ms from scrollAnimStart.
     */
    private static int targetScrollX;
    private static int targetScrollY;
    private static int startScrollX;
    private static int startScrollY;
    private static int scrollAnimStart;
    // Viewport the non-floating items are clipped to.
    private static int viewportX;
    private static int viewportY;
    private static int viewportWidth;
    private static int viewportHeight;
    private static boolean keepFocusInView;
    // Margin kept around the item bounds when clamping a scroll offset.
    private static int viewMargin;
    private static int scrollAnimTime;
    /**
     * Mode whose high-score table is loaded into scoreTable, -1 before any.
     */
    private static int scoreTableMode;
    private static int lastState;
    private static int menuTick;
    private static int confirmScrollMode;
    private static int savedScrollMode;
    private static String pageText;
    /**
     * Top y of each laid-out line; lineTops[k] << 10 is the scroll position that starts the view
     * at line k.
     */
    private static short[] lineTops = new short[400];
    private static int boxPages;
    private static boolean[] newTrophies;
    private static boolean menuActive;
	private static boolean editing; // True while the user is typing in the name dialog.
    private static int nameClipRight;
    private static int splashFrame;
    private static int splashOffset;
    private static int splashStep;
    private static int splashStartTime;
    private static int startTick;
    private static int splashSpeed;
    private static boolean splashSoundPlayed;
    private static boolean resumeRequested;
    private static int[] backgroundOrder;
    private static int answersGiven;
    private static int musicEndTime;
    private static int[] questionDeck;
    // --- Layout tuning ---
	private static final int LIST_ROW_HEIGHT = 30;
	private static final int INPUT_BOX_X_MAX = 200;       // Right edge of the slot name text.
	private static final int INPUT_BOX_LEFT_PADDING = 3;  // Pixels of padding left of the text.
	private static final int INPUT_BOX_WIDTH_PADDING = 6; // Total horizontal padding around the text.
	/**
	 * When false, horizontal item scrolling is left unclamped and left/right keys do not move
	 * focus.
	 */
	private static boolean clampScrollX;
	private static boolean verticalOnly;
	private static boolean selectSoundOn;
	private static boolean menuLocked;
	/**
	 * When false, setCurrentItemIndex refuses to clear the selection.
	 */
	private static boolean allowDeselect;
	private static boolean animating;
	private static String[] scoreTableNames;
    private static int x;
    private static int y;
    private static boolean isPageEnd;
    private static ByteArrayOutputStream bufferStream;
    /**
     * High-score table of 50 ints in five columns of ten: score, rank, level, time in seconds and
     * clock.
     */
    private static int[] scoreTable;
    /**
     * Timed text scroll: from scrollStart at scrollStartTime by scrollDistance over scrollDuration
     * ms; scrollVelocity drives free scrolling instead.
     */
    private static int scrollStart;
    private static int scrollDuration;
    private static int scrollStartTime;
    private static int scrollDistance;
    private static int scrollVelocity;
    // text runs: 6 shorts each (start, length, x, y, width, height); negative entries switch font or color
    private static short[] textRuns = new short[2400];
    // image runs: 4 shorts each (id, x, y, height)
    private static short[] textImages = new short[80];
    /**
     * Link areas from layoutText, three shorts each: first line, top y and height.
     */
    private static short[] hitRects = new short[400];
    private static int runCount;
    private static int imageCount;
    private static int linkCount;
    private static int lineCount;
    private static int viewHeight;
    private static int currentStyle;
    private static int savedStyle;
    private static int savedFont;
    private static int savedWidth;
    private static int savedHeight;
    private static String savedText;
    private static boolean savedCentered;
    private static int innerTop;
    private static int outerTop;
    private static int textWidth;
    private static int currentLine;
    private static boolean layoutReady;
    private static int answerCursor;
    private static short[] linkRecords = new short[400];
    /**
     * Total height of the last layout in pixels.
     */
    private static int laidOutHeight;
    private static int rowsPerPage;
    /**
     * Last line index scrollLine may step down to.
     */
    private static int lastStep;
    private static int textTop;
    /**
     * Multi-tap tables loaded for the dialog: letterStarts[d]..letterStarts[d+1] delimits the
     * letters for digit d.
     */
    private static byte[] letterStarts;
    private static byte[] letters;
    /**
     * Player-entry layout flags set by measureNames for long names.
     */
    private static boolean wideNames;
    private static boolean compactLayout;
    private static boolean clipNames;
    private static boolean noticeShown;
    /**
     * animTime at which the life-lost animation starts, 500 ms after the wrong answer.
     */
    private static int lifeLostTime;
    private static int answerBoxHeight;
    private static int answerLinesBelow;
    /**
     * Guards chooseAnswer so a question is scored once.
     */
    private static boolean answered;
    private static String questionText;
    /**
     * Milliseconds left to answer, counted down from 25000 by frameTime; below 0 means time is up.
     */
    private static int timeLeft;
    private static boolean needsRedraw;
    private static DataInputStream dataInB;
    private static int leftOverlap;
    /**
     * Player slots sorted by score, best first, for the standings rows.
     */
    private static int[] standingsOrder;
    private static String roundDoneText;
    private static boolean flagV2b;
    private static int[] slotAvatars;
    private static String[] slotNames;
    /**
     * Unlocked flag per trophy; newTrophies marks unlocks not yet announced.
     */
    private static boolean[] trophies;
    private static int maxHeight;
    private static boolean flagAc2;
    private static int width;
    private static int height;
    private static int readPos = 0;
    private static Graphics g;
    /**
     * Stack of open menu pages; menuDepth indexes the top, -1 when empty.
     */
    private static int[] menuStack = new int[6];
    private static int menuDepth;
    private static int morphCount;
    private static int maxItemY;
    private static SessionData[] data;
    private static int x1, y1, x2, y2;
    private static int savedClipLeft;
    private static int savedClipTop;
    private static int savedClipWidth;
    private static int savedClipHeight;
    private static int questionNumber;
    /**
     * Position of the current card in questionDeck; nextQuestion decrements it before each draw.
     */
    private static int deckPosition;
    /**
     * Last five question string sections loaded, oldest first; the oldest is evicted when a new
     * one is needed.
     */
    private static int[] loadedSections;
    private static int pictureId;
    /**
     * Last five picture sprite groups loaded, oldest first, evicted the same way.
     */
    private static int[] loadedPictureGroups;
    /**
     * Picture id per picture card, read from resource b0.
     */
    private static byte[] pictureIds;
    /**
     * deckRandom is the generator state; deckSeed is the state a shuffle started from, saved so a
     * resumed game rebuilds the same order.
     */
    private static int deckRandom;
    private static int deckSeed;

    /**
     * Feeds length bytes into crcValue with a table-driven CRC-32, the checksum PNG chunks use;
     * the caller sets the start value and stores the complement.
     */
    private static void updateCrc(byte[] bytes, int length) {
        if (crcTable == null) {
            crcTable = new int[256];

            int i = 0;
            while (i < 256) {
                // Each table entry is built by eight shift steps, XOR-ing in the polynomial
                // constant when the bit shifted out was 1.
                int j = i;
                int k = 0;
                while (true) {
                    if (k >= 8) {
                        break;
                    }

                    if ((j & 1) != 0) {
                        j = -306674912 ^ j >>> 1;
                    } else {
                        j >>>= 1;
                    }

                    k++;
                }

                crcTable[i] = j;
                i++;
            }
        }

        // Each byte indexes the table with the low 8 bits of register XOR byte; the & 255 also
        // cancels the sign extension of negative bytes.
        for (int i = 0; i < length; i++) {
            crcValue = crcTable[(crcValue ^ bytes[i]) & 255] ^ crcValue >>> 8;
        }
    }

    /**
     * Stores value big-endian at chunkBuffer[pos..pos+3], as PNG integers are stored; e.g. 240
     * becomes 0, 0, 0, 240.
     */
    private static void putInt(int pos, int value) {
        chunkBuffer[pos] = (byte) (value >> 24);
        chunkBuffer[pos + 1] = (byte) (value >>> 16);
        chunkBuffer[pos + 2] = (byte) (value >>> 8);
        chunkBuffer[pos + 3] = (byte) value;
    }

    private static void appendBytes(byte[] bytes, int length) {
        for (int i = 0; i < length; i++) {
            imageBuffer[pngLength++] = bytes[i];
        }
    }

    /**
     * Appends value big-endian at pngLength and advances it by four.
     */
    private static void appendInt(int value) {
        imageBuffer[pngLength++] = (byte) (value >> 24);
        imageBuffer[pngLength++] = (byte) (value >>> 16);
        imageBuffer[pngLength++] = (byte) (value >>> 8);
        imageBuffer[pngLength++] = (byte) value;
    }

    /**
     * Emits one complete chunk: length, 4-byte type, payload from chunkBuffer, then the CRC over
     * type and payload only. E.g. IEND with length 0 adds 12 bytes.
     */
    private static void writeChunk(byte[] type, int length) {
        crcValue = -1;
        appendInt(length);
        appendBytes(type, 4);
        appendBytes(chunkBuffer, length);
        updateCrc(type, 4);
        updateCrc(chunkBuffer, length);
        appendInt(~crcValue);
    }

    // Builds an uncompressed PNG at the start of imageBuffer from the raw pixels read at srcPos.
    private static int encodePng(int srcPos) {
        // Returns the read position after the last pixel consumed. The output starts with the
        // fixed PNG signature, then IHDR, the palette chunks for indexed frames, the zlib stream
        // spread over several IDAT chunks, and IEND.
        pngLength = 0;

        byte[] buf = new byte[]{(byte) -119, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};
        appendBytes(buf, 8);
        // A transposed frame's stored rows are output columns, so width and height swap.
        int width = transposed ? frameHeight : frameWidth;
        int height = transposed ? frameWidth : frameHeight;
        int paletteIndex = framePalette;

        putInt(0, width);
        putInt(4, height);
        // IHDR payload: width, height, bit depth 8, colour type 6 (RGBA) or 3 (indexed), then
        // compression, filter and interlace all 0, 13 bytes in all.
        chunkBuffer[8] = 8;

        // index 255 means true-colour pixels with alpha instead of a palette
        if (pngRgba = (paletteIndex == 255)) {
            chunkBuffer[9] = 6;
        } else {
            chunkBuffer[9] = 3;
        }

        chunkBuffer[10] = 0;
        chunkBuffer[11] = 0;
        chunkBuffer[12] = 0;

        writeChunk(IHDR_type, 13);

        // Expands 5-6-5 colours to 8 bits by repeating the top bits: red 31 gives (31<<3)+(31>>2)
        // = 255, green 63 gives 252+15 = 255, red 16 gives 128+4 = 132.
        if (paletteIndex != 255) {
            for (int j = 1; j < palettes[paletteIndex].length; ++j) {
                int color = palettes[paletteIndex][j];
                int r = color >> 11 & 31;
                chunkBuffer[j * 3] = (byte) ((r << 3) + (r >> 2));
                int g = color >> 5 & 63;
                chunkBuffer[j * 3 + 1] = (byte) ((g << 2) + (g >> 4));
                int b = color & 31;
                chunkBuffer[j * 3 + 2] = (byte) ((b << 3) + (b >> 2));
            }

            writeChunk(paletteChunkType, palettes[paletteIndex].length * 3 + 3);
            // A one-byte tRNS gives alpha only to palette index 0; the byte is chunkBuffer[0],
            // still the top byte of the IHDR width, which is 0 for any frame narrower than 2^24,
            // so index 0 is transparent.
            writeChunk(TRNS_type, 1);
        }

        pixelBytes = srcPos - pixelStart;

        // The two-byte zlib header goes out as its own IDAT; decoders join all IDAT payloads, so
        // chunk boundaries need not match stream boundaries.
        chunkBuffer[0] = 0x78;
        chunkBuffer[1] = -38;
        writeChunk(IDAT_type, 2);

        // Adler-32 sums of the stored zlib stream
        int s1 = 1;
        int s2 = 0;
        // One filter byte (type 0, none) per row plus width samples; e.g. a 10×4 frame gives
        // (10+1)×4 = 44 units, where an RGBA unit is 4 bytes.
        int dataLen = (width + 1) * height;
        int readPos = 0;

        // Splits the data into stored deflate blocks sized to fit chunkBuffer after the 5-byte
        // block header: 4087 bytes, or 1015 units for RGBA since a unit may be 4 bytes (1015×4+5 =
        // 4065).
        do {
            int sourceLength = dataLen;
            if (paletteIndex == 255 && sourceLength > 1015) {
                sourceLength = 1015;
            } else if (sourceLength > 4087) {
                sourceLength = 4087;
            }
            dataLen -= sourceLength;

            if (paletteIndex == 255) {
                // Source pixels are stored blue, green, red, alpha and are written red, green,
                // blue, alpha. readPos counts units across blocks, so a unit at a multiple of
                // width+1 is the row's filter byte and reads no pixel.
                int p = 0;
                for (int l = 0; l < sourceLength; ++l) {
                    int o = 0;
                    if (readPos % (width + 1) != 0) {
                        int blue = imageBuffer[srcPos++];
                        int green = imageBuffer[srcPos++];
                        int red = imageBuffer[srcPos++];
                        int alpha = imageBuffer[srcPos++];

                        // Java bytes are signed; adding 256 brings them back to 0..255 before they
                        // enter the checksum sums.
                        if (alpha < 0) {
                            alpha += 256;
                        }

                        if (red < 0) {
                            red += 256;
                        }

                        if (green < 0) {
                            green += 256;
                        }

                        if (blue < 0) {
                            blue += 256;
                        }

                        chunkBuffer[p + 5] = (byte) red;
                        // Adler-32: s1 sums the bytes, s2 sums each new s1, both reduced mod 65521
                        // every step so neither can overflow.
                        s1 += red;
                        s2 += s1;
                        s1 %= 65521;
                        s2 %= 65521;
                        ++p;
                        chunkBuffer[p + 5] = (byte) green;
                        s1 += green;
                        s2 += s1;
                        s1 %= 65521;
                        s2 %= 65521;
                        ++p;
                        chunkBuffer[p + 5] = (byte) blue;
                        s1 += blue;
                        s2 += s1;
                        s1 %= 65521;
                        s2 %= 65521;
                        ++p;
                        o = alpha;
                    }

                    ++readPos;
                    chunkBuffer[p + 5] = (byte) o;
                    if (o < 0) {
                        o += 256;
                    }

                    s1 += o;
                    s2 += s1;
                    s1 %= 65521;
                    s2 %= 65521;
                    ++p;
                }
                // For RGBA the block length becomes the bytes actually written, not the unit
                // count.
                sourceLength = p;
            } else {
                for (int l = 0; l < sourceLength; ++l) {
                    int o = 0;
                    // Indexed pixels are one byte each; the filter position again reads nothing
                    // and stores 0.
                    if (readPos % (width + 1) != 0) {
                        o = imageBuffer[srcPos++];
                    }
                    ++readPos;
                    chunkBuffer[l + 5] = (byte) o;

                    if (o < 0) {
                        o += 256;
                    }

                    s1 += o;
                    s2 += s1;
                    s1 %= 65521;
                    s2 %= 65521;
                }
            }

            // Stored block header: byte 0 is 1 only for the last block, bytes 1–2 the
            // little-endian length, bytes 3–4 its ones' complement. E.g. 44 bytes gives 44, 0,
            // 211, 255.
            if (dataLen == 0) {
                chunkBuffer[0] = 1;
            } else {
                chunkBuffer[0] = 0;
            }

            chunkBuffer[1] = (byte) sourceLength;
            chunkBuffer[2] = (byte) (sourceLength >>> 8);
            chunkBuffer[3] = (byte) (65535 - sourceLength);
            chunkBuffer[4] = (byte) (65535 - sourceLength >>> 8);
            writeChunk(IDAT_type, sourceLength + 5);
        } while (dataLen > 0);

        // The Adler-32 sum closes the zlib stream, s2 in the high half and s1 in the low half,
        // sent as its own 4-byte IDAT before IEND.
        putInt(0, (s2 << 16) + s1);
        writeChunk(IDAT_type, 4);
        writeChunk(IEND_type, 0);
        pngSize = pngLength;
        return srcPos;
    }

    /**
     * Lets the platform decode the PNG bytes at the start of data.
     */
    private static Image decodeImage(byte[] data, int srcBytesPos, int length) {
        return Image.createImage(data, 0, length);
    }

    /**
     * Rewrites the frame into imageBuffer mirrored in x, y or both without swapping axes. It walks
     * the source in row order, moving the write index by m per pixel and by k extra per row,
     * starting from the corner the first source pixel maps to.
     */
    private static void lateralReverseImage(boolean mirrorX, boolean mirrorY) {
        transposed = false;
        int m = 1;
        int k = 0;
        int i = pixelStart + pixelBytes;
        int srcPos = pixelBytes;

        // Mirror in x: start at the end of the first row and step back; k = 2×width jumps from one
        // before a row's start to the next row's end. E.g. width 4: four steps leave i at start-1,
        // and +8 lands on the last pixel of the next row.
        if (mirrorX) {
            m = -1;

            i += (pngRgba ? frameWidth - 1 << 2 : frameWidth - 1);
            if (!mirrorY) {
                k = frameWidth << 1;
            }
        }

        // Mirror in y: start on the last row; k = -2×width moves from the end of one row back to
        // the start of the row above. With both mirrors k stays 0, as stepping backwards through
        // the whole frame already reverses rows and columns.
        if (mirrorY) {
            i += (pngRgba ? frameWidth * (frameHeight - 1) << 2 : frameWidth * (frameHeight - 1));

            if (!mirrorX) {
                k = -frameWidth << 1;
            }
        }

        for (int j = 0; j < frameHeight; ++j) {
            for (int n = 0; n < frameWidth; ++n) {
                imageBuffer[i] = sourcePixels[srcPos];
                if (pngRgba) {
                    imageBuffer[i + 1] = sourcePixels[srcPos + 1];
                    imageBuffer[i + 2] = sourcePixels[srcPos + 2];
                    imageBuffer[i + 3] = sourcePixels[srcPos + 3];
                    i += m << 2;
                    srcPos += 4;
                } else {
                    i += m;
                    srcPos++;
                }
            }
            // The row adjustment is scaled by 4 for RGBA data, like the per-pixel step.
            i += (pngRgba ? k << 2 : k);
        }
    }

    // Same as lateralReverseImage, but also swaps rows and columns.
    private static void lateralReverseImageOut(boolean mirrorX, boolean mirrorY) {
        // Writes source row j as output column j: each pixel steps by m = frameHeight, one row of
        // the transposed image, and k brings the index back to the top of the next column. E.g. a
        // 3×2 frame writes 0, 2, 4, then k = -5 turns 6 into 1.
        transposed = true;
        int m = frameHeight;
        int k = -frameWidth * frameHeight + 1;
        int i = pixelStart + pixelBytes;
        int srcPos = pixelBytes;
        // The branches pick the starting corner and signs that combine the transpose with the
        // requested mirror; readFrame maps transform codes to these calls.
        if (mirrorX && mirrorY) {
            m = -frameHeight;
            k = frameHeight * frameWidth - 1;

            i += (pngRgba ? frameWidth * frameHeight - 1 << 2 : frameWidth * frameHeight - 1);
        } else if (mirrorX) {
            k = -frameHeight * frameWidth - 1;

            i += (pngRgba ? frameHeight - 1 << 2 : frameHeight - 1);
        } else if (mirrorY) {
            k = frameHeight * frameWidth + 1;
            m = -frameHeight;

            i += (pngRgba ? frameHeight * (frameWidth - 1) << 2 : frameHeight * (frameWidth - 1));
        }

        for (int j = 0; j < frameHeight; ++j) {
            for (int n = 0; n < frameWidth; ++n) {
                imageBuffer[i] = sourcePixels[srcPos];
                if (pngRgba) {
                    imageBuffer[i + 1] = sourcePixels[srcPos + 1];
                    imageBuffer[i + 2] = sourcePixels[srcPos + 2];
                    imageBuffer[i + 3] = sourcePixels[srcPos + 3];
                    i += m << 2;
                    srcPos += 4;
                } else {
                    i += m;
                    srcPos++;
                }
            }
            i += (pngRgba ? k << 2 : k);
        }
    }

    /**
     * Maps sprite id k to its base frame slot through dataShorts[94+k]. Transform 0 returns that
     * slot; otherwise the variant list is walked until the matching code is found. E.g. base slot
     * 10 with variant codes 4 and 2 has frameTransforms 4, 2, 15 at slots 10–12, so transform 2
     * returns slot 12.
     */
    private static int getSpriteIndex(int k, int base) {
        k = dataShorts[k + 94];

        if (base != 0) {
            int n;

            // transformed frames follow the base image, the list ends with 15
            while ((n = frameTransforms[k]) != 15) {
                k++;
                if (n == base) {
                    return k;
                }
            }
            // No variant with that code: the slot where the list ends is returned.
            return k;
        } else {
            return k;
        }
    }

    /**
     * Size of the untransformed frame; drawSprite swaps width and height itself for the
     * transposing transforms.
     */
    private static int getSpriteH(int k) {
        k = getSpriteIndex(k, 0);
        return frameImages[k].getHeight();
    }

    private static int getSpriteW(int k) {
        k = getSpriteIndex(k, 0);
        return frameImages[k].getWidth();
    }

    /**
     * Loads sprite group id: frame slots dataShorts[82+id] up to dataShorts[83+id] are read in
     * order from resource "g<id>". Palettes are read once before any group. A group counts as
     * loaded when its first slot has an image, and read errors are swallowed, leaving slots null.
     */
    private static void loadSprite(int id) {
        int frameStart = dataShorts[id + 82];

        if (!palettesLoaded) {
            try {
                openResource("p", 0L);
                int paletteNum;
                palettes = new short[paletteNum = dataStream.readUnsignedByte()][];

                for (int p = 0; p < paletteNum; ++p) {
                    int colorNum = dataStream.readUnsignedByte();
                    palettes[p] = new short[colorNum];

                    for (int c = 1; c < colorNum; ++c) {
                        palettes[p][c] = dataStream.readShort();
                    }
                }
                palettesLoaded = true;
            } catch (Exception e) {
            }
        }
        if (frameImages[frameStart] == null) {
            try {
                StringBuffer b = new StringBuffer().append("g").append(id);
                String fileName = b.toString();

                openResource(fileName, 0L);

                while (frameStart < dataShorts[82 + (id + 1)]) {
                    // Lets updateLoading refresh the loading screen between frames of a long
                    // group.
                    updateLoading(2, frameStart);
                    frameStart = readFrame(frameStart);
                }
                closeResource();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Drops the images of the group's frame slots so the memory can be reclaimed; loadSprite
     * reloads them because it tests the first slot.
     */
    private static void unloadSprite(int id) {
        int frameStart = dataShorts[id + 82];

        while (frameStart < dataShorts[82 + (id + 1)]) {
            frameImages[frameStart++] = null;
        }
    }

    /**
     * Reads one frame record: width, height, palette index (255 for RGBA), raw pixels, then a byte
     * whose low 4 bits count extra transformed variants followed by one code per variant. Returns
     * the slot after the last image filled, so loadSprite can walk the group.
     */
    private static int readFrame(int frame) {
        try {
            frameWidth = dataStream.readUnsignedShort();
            frameHeight = dataStream.readUnsignedShort();
            // Raw size is width×height bytes, four times that for RGBA; the pixels go at the end
            // of imageBuffer with one spare byte, e.g. offset 97943-400-1 = 97542 for a 20×20
            // indexed frame.
            int imageSize = ((framePalette = dataStream.readUnsignedByte()) == 255 ? frameWidth << 2 : frameWidth) * frameHeight;
            int d;
            readFully(d = 97943 - imageSize - 1, imageSize, imageBuffer);

            transposed = false;
            pixelStart = d;

            // Keeps an untouched copy before encodePng writes its output over the start of
            // imageBuffer.
            for (int i = 0; i < imageSize; i++) {
                sourcePixels[i] = imageBuffer[i + d];
            }
            encodePng(d);
            frameImages[frame] = decodeImage(imageBuffer, 0, pngSize);

            int count;
            byte temp;

            if ((count = (temp = dataStream.readByte()) & 0xF) > 0) {
                int[] transforms = new int[count];

                for (int i = 0; i < transforms.length; i++) {
                    transforms[i] = dataStream.readByte();
                }

                for (int i = 0; i < transforms.length; ++i) {
                    int j = transforms[i];

                    for (int n = 0; n < pixelBytes; n++) {
                        imageBuffer[n + pixelStart] = sourcePixels[n];
                    }

                    // Transform codes: 1 transpose with x mirror, 2 mirror both, 3 transpose with
                    // y mirror, 4 mirror x, 5 mirror y, 6 plain transpose, 7 transpose with both
                    // mirrors.
                    switch (j) {
                        case 1:
                            lateralReverseImageOut(true, false);
                            break;
                        case 2:
                            lateralReverseImage(true, true);
                            break;
                        case 3:
                            lateralReverseImageOut(false, true);
                            break;
                        case 4:
                            lateralReverseImage(true, false);
                            break;
                        case 5:
                            lateralReverseImage(false, true);
                            break;
                        case 6:
                            lateralReverseImageOut(false, false);
                            break;
                        case 7:
                            lateralReverseImageOut(true, true);
                            break;
                        default:
                            break;
                    }
                    encodePng(pixelStart);
                    frameImages[frame + 1] = decodeImage(imageBuffer, 0, pngSize);
                    // Records the code against the previous slot, which is where getSpriteIndex
                    // looks; 15 after the last variant closes the list.
                    frameTransforms[frame] = transforms[i];
                    ++frame;
                }
                frameTransforms[frame] = 15;
            }
        } catch (Exception e) {
        }
        return frame + 1;
    }

    /**
     * Draws sprite id with its top-left taken from anchor, using the prebuilt image for transform.
     * Codes 1, 3, 6 and 7 transpose the image, so the anchor offset uses swapped width and height;
     * the image itself is drawn with anchor 0, which Graphics treats as top-left.
     */
    private static void drawSprite(int id, int offsetX, int offsetY, int anchor, int transform) {
        int w = getSpriteW(id);
        int h = getSpriteH(id);

        if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
            int temp = w;
            w = h;
            h = temp;
        }
        offsetX -= anchorOffsetX(anchor, w);
        offsetY -= anchorOffsetY(anchor, h);
        int sp = getSpriteIndex(id, transform);
        graphics.drawImage(frameImages[sp], offsetX, offsetY, 0);
    }

    /**
     * Maps a sound's type byte to the MIME type Manager.createPlayer needs; type 0 and unknown
     * types give null.
     */
    private static String getMimeType(int k) {
        switch (k) {
            case 1:
                return "audio/midi";
            case 3:
                return "audio/x-wav";
            case 4:
                return "audio/amr";
            case 9:
                return "audio/mpeg";
            case 15:
                return "audio/aac";
            case 16:
                return "audio/mp4";
            default:
                return null;
        }
    }

    /**
     * level is 0..64 as kept in options[1]; level×100 >> 6 maps 64 to 100 and 32 to 50. The result
     * is clamped to 0..100 and applied to each cached Player and to soundPlayer, skipping any that
     * fail.
     */
    private static void setVolume(int level) {
        if (!soundInitialized) {
            initSound();
        }

        int percent = level * 100 >> 6 << 8 >> 8;
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        volume = percent;

        for (int i = 0; i < 17; ++i) {
            if (soundCache[i] instanceof Player) {
                try {
                    ((VolumeControl) ((Player) soundCache[i]).getControl("VolumeControl")).setLevel(volume);
                } catch (Exception e) {
                }
            }
        }

        if (soundPlayer instanceof Player) {
            try {
                ((VolumeControl) soundPlayer.getControl("VolumeControl")).setLevel(volume);
            } catch (Exception e) {
            }
        }
    }

    private static void initSound() {
        soundState = new byte[1];
        soundCache = new Object[17];
        for (int i = 0; i < 1; i++) {
            soundState[0] = 0;
        }
        soundInitialized = true;
    }

	/**
	 * Loads the sound bank once, when soundState[0] is 1: sounds dataShorts[281] onward,
	 * dataShorts[280] of them, are read in order from resource "s" at offset dataInts[first+53].
	 * Type 3 sounds become prefetched Players, others are kept as bytes and get a Player when
	 * played; the state then becomes 2.
	 */
	private static void loadSoundData() {
		if (!soundInitialized) {
			initSound();
		}
		for (int i = 0; i < 1; i++) {
			if (soundState[0] != 1) {
				continue;
			}
			int first = dataShorts[281];
			int count = dataShorts[280];
			openResource("s", dataInts[first + 53]);
			System.gc();
			for (int sound = first; sound < first + count; sound++) {
				updateLoading(3, sound);
				// Per sound: type byte, byte size and cache slot, all indexed by sound number.
				int type = dataHeader[sound + 4];
				int size = dataInts[sound + 91];
				int slot = dataShorts[sound + 282];
				// Sounds that are already cached are not loaded again
				if ((type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15) && soundCache[slot] != null) {
				} else {
					try {
						byte[] data = new byte[size];
						readFully(0, size, data);
						try {
								// Type 0 is a silent entry; its bytes are read to keep the stream
								// position but not kept.
								if (type == 0) {
									soundCache[slot] = null;
								} else if (type != 3) {
									soundCache[slot] = data;
								} else {
									soundCache[slot] = Manager.createPlayer(
											new ByteArrayInputStream(
													data),
											getMimeType(type));
									((Player) soundCache[slot]).prefetch();
									try {
										((VolumeControl) ((Player) soundCache[slot])
												.getControl("VolumeControl"))
												.setLevel(volume);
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
			// State 2 makes later calls do nothing and lets stopAllSounds work.
			soundState[0] = 2;
		}
	}

	/**
	 * Does nothing with sound off (options[0] 0) or a type 0 sound. Non-wav sounds set
	 * soundEndTime from their length in dataInts[sound+72]. A cached Player is rewound and
	 * restarted; otherwise a new Player is built from the cached bytes, replacing and closing the
	 * previous soundPlayer.
	 */
	private static void playSound(int sound, int priority, int loops) {
		int type = dataHeader[sound + 4];
		if (options[0] == 0 || type == 0) {
			return;
		}
		if ((type == 3 || 128 >= soundPriority || animTime >= soundEndTime)) {
			if (type != 3) {
				soundEndTime = animTime + dataInts[sound + 72];
				soundPriority = 128;
			}
			int slot = dataShorts[sound + 282];
			if (type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15) {
				try {
					if (soundCache[slot] instanceof Player) {
						((Player) soundCache[slot]).setMediaTime(0);
						((Player) soundCache[slot]).start();
						return;
					}
					if (soundPlayer != null) {
						soundPlayer.close();
					}
					soundPlayer = Manager.createPlayer(new ByteArrayInputStream(
							(byte[]) soundCache[slot]), getMimeType(type));
					soundPlayer.realize();
					try {
						((VolumeControl) soundPlayer.getControl("VolumeControl")).setLevel(volume);
					} catch (Exception exception) {
					}
					soundPlayer.prefetch();
					soundPlayer.setMediaTime(0);
					soundPlayer.start();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * A prefetched Player is only stopped so it can be restarted later, while the shared
	 * soundPlayer is closed. Stopping a non-wav sound sets soundEndTime far in the past.
	 */
	private static void stopSound(int sound) {
		int slot = dataShorts[sound + 282];
		int type = dataHeader[sound + 4];
		if (!soundInitialized) {
			return;
		}
		if (type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15) {
			if (type != 3) {
				soundEndTime = -2147483647;
			}
			try {
				if (soundCache[slot] instanceof Player) {
					((Player) soundCache[slot]).stop();
					return;
				} else if (soundPlayer != null) {
					soundPlayer.close();
					return;
				} else {
					return;
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * Acts only once the bank is loaded (state 2), stopping each sound in its range.
	 */
	private static void stopAllSounds() {
		if (!soundInitialized) {
			return;
		}
		for (int i = 0; i < 1; i++) {
			int first = 0;
			int count = 0;
			if (soundState[0] == 2) {
				first = dataShorts[281];
				count = dataShorts[280];
				for (int sound = first; sound < first + count; sound++) {
					stopSound(sound);
				}
			}
		}
	}

	/**
	 * Anchor bits as in Graphics: HCENTER (1) subtracts half the width, RIGHT (8) the full width,
	 * LEFT gives 0; e.g. width 50 centred gives 25.
	 */
	private static int anchorOffsetX(int anchor, int size) {
		if ((anchor & 1) != 0) {
			return size >> 1;
		}
		if ((anchor & 8) != 0) {
			return size;
		}
		return 0;
	}

	/**
	 * VCENTER (2) subtracts half the height and BOTTOM (32) all of it; TOP and BASELINE give 0.
	 */
	private static int anchorOffsetY(int anchor, int size) {
		if ((anchor & 2) != 0) {
			return size >> 1;
		}
		if ((anchor & 32) != 0) {
			return size;
		}
		return 0;
	}

	/**
	 * Style bits: low 7 select the font (0–2 and 16 system fonts, 3 and up bitmap fonts), 8192
	 * upper-cases, 16384 lower-cases and 32768 marks a preset whose colour applyTextStyle sets.
	 * Bitmap and preset text resolve the anchor here and are then drawn top-left (20).
	 */
	private static void drawText(int style, String text, int x, int y, int anchor) {
		if (text == null) {
			text = "";
		}
		if ((style & 8192) != 0) {
			text = text.toUpperCase();
		}
		if ((style & 16384) != 0) {
			text = text.toLowerCase();
		}
		if ((style & 127) >= 3 || (32768 & style) != 0) {
			x -= anchorOffsetX(anchor, measureText(style, text));
			y -= anchorOffsetY(anchor, fontHeight(style));
			anchor = 20;
		}
		if ((32768 & style) != 0) {
			// Re-enters with the preset's colour set; applyTextStyle returns only the case bits,
			// so e.g. 32773 sets colour 16762368 and draws in font 0.
			drawText(applyTextStyle(style & -32769, true), text, x, y, anchor);
			return;
		}
		Graphics target = graphics;
		int styleId = style & 127;
		int fontId = styleId & 127;
		// paint resets cachedFontSize each frame, so the first text of a frame always sets the
		// font.
		if (cachedGraphics != target || cachedFontStamp != frameCount || cachedFontSize != fontId) {
			cachedGraphics = target;
			cachedFontStamp = frameCount;
			cachedFontSize = fontId;
			target.setFont(fontForStyle(fontId));
		}
		// Styles from 3 upward are bitmap fonts drawn glyph by glyph
		if ((style & 127) >= 3) {
			int bitmapFont = style & 127;
			// Bitmap glyphs: each character's index selects advance, x and y offset and sprite
			// frame from dataHeader tables; a frame of 0 draws nothing but still advances.
			for (int n = 0; n < text.length(); n++) {
				int glyphIndex = indexOfChar(bitmapFont, text.charAt(n));
				byte glyphFrame;
				if ((glyphFrame = dataHeader[(dataHeader[(bitmapFont - 3) + 23] + glyphIndex) + 24]) > 0) {
					drawSprite(glyphFrame - 1, dataHeader[(dataHeader[(bitmapFont - 3) + 1] + glyphIndex) + 2] + x, dataHeader[(dataHeader[(bitmapFont - 3) + 2] + glyphIndex) + 3] + y, 20, 0);
				}
				x += dataHeader[(dataHeader[(bitmapFont - 3) + 0] + glyphIndex) + 1];
			}
			return;
		}
		target.drawString(text, x, y, anchor);
	}

	/**
	 * Applies drawText's rules without drawing: bitmap fonts sum glyph advances, presets measure
	 * with the style they resolve to, the rest use the system Font.
	 */
	private static int measureText(int style, String text) {
		if ((style & 8192) != 0) {
			text = text.toUpperCase();
		}
		if ((style & 16384) != 0) {
			text = text.toLowerCase();
		}
		if ((style & 32768) != 0) {
			return measureText(applyTextStyle(style & -32769, false), text);
		}
		if ((style & 127) >= 3) {
			int width = 0;
			for (int n = 0; n < text.length(); n++) {
				int glyphIndex = indexOfChar(style & 127, text.charAt(n));
				width += dataHeader[(dataHeader[((style & 127) - 3) + 0] + glyphIndex) + 1];
			}
			return width;
		}
		return fontForStyle(style).stringWidth(text);
	}

	private static Font fontForStyle(int style) {
		switch (style & 127) {
		case 0:
			return fontSmall;
		case 1:
			return fontMedium;
		case 2:
			return fontLarge;
		case 16:
			return plainFont;
		default:
			return null;
		}
	}

	/**
	 * Presets are unwrapped first; bitmap fonts take their height from dataHeader and an unknown
	 * id gives -1.
	 */
	private static int fontHeight(int style) {
		while ((style & 32768) != 0) {
			style = applyTextStyle(style & -32769, false);
		}
		int fontId = style & 127;
		if (fontId >= 3) {
			return dataHeader[4 + (fontId - 3)];
		}
		switch (fontId) {
		case 0:
			return fontSmall.getHeight();
		case 1:
			return fontMedium.getHeight();
		case 2:
			return fontLarge.getHeight();
		case 16:
			return plainFont.getHeight();
		default:
			return -1;
		}
	}

	/**
	 * Records the clip so saveClip, restoreClip and drawMenu can put it back later.
	 */
	private static void setClipRect(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipW = width;
		clipH = height;
		graphics.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Restarts frame counting and timer smoothing, realigning animTime with the wall clock.
	 */
	private static void resetTimer() {
		frameCount = 0;
		timeSamples = 0;
		frameTime = 0;
		playTime = 0;
		dirty2 = false;
		animTime = ((int) System.currentTimeMillis()) - animOffset;
		for (int i = 0; i < 4; i++) {
			updateTimes[i] = 0;
		}
		blinkState = true;
		lastBlinkTime = 0;
	}

	/**
	 * Smooths frame timing: the average step over up to four real timestamps predicts the next
	 * animTime, then a quarter of the remaining gap to real time is closed.
	 */
	private static void updateTimer() {
		int realStep;
		int n;
		frameCount++;
		previousAnimTime = animTime;
		realTime = ((int) System.currentTimeMillis()) - animOffset;
		realStep = realTime - previousAnimTime;
		for (n = 0; n < 3; n++) {
			updateTimes[n] = updateTimes[n + 1];
		}
		updateTimes[3] = realTime;
		if (timeSamples < 4) {
			timeSamples++;
		}
		if (timeSamples > 1) {
			averageStep = (realTime - updateTimes[4 - timeSamples])
					/ (timeSamples - 1);
		} else {
			averageStep = 0;
		}
		// Advance by the average step, then move a quarter of the way towards the real time
		frameTime = animTime;
		animTime += averageStep;
		// E.g. animTime 1000, average 50, real 1080: 1050, then +(30>>2) = 7 gives 1057, so
		// frameTime is 57.
		animTime += (realTime - animTime) >> 2;
		frameTime = animTime - frameTime;
		// A jump of more than a second either way counts as a 10 ms step, so timers do not leap.
		if (realStep < -1000 || realStep > 1000) {
			frameTime = 10;
		}
		if (frameTime < 0) {
			frameTime = 0;
		}
		if (inGame) {
			playTime += frameTime;
		}
		if (animTime - lastBlinkTime > 300) {
			blinkState = !blinkState;
			lastBlinkTime = animTime;
		}
	}

	private static void saveOptions() {
		saveRecord("ropt", options);
	}

	/**
	 * Called during long loads. Calls closer than 50 ms apart, or before startup finishes, do
	 * nothing; otherwise the timer advances and a loading frame is painted at most every 200 ms of
	 * animTime.
	 */
	private static void updateLoading(int stage, int value) {
		long cTime;
		cTime = System.currentTimeMillis() - lastLoadingTime;
		if (cTime >= 0 && cTime < 50) { return; }
		if (!initialized) { return; }
		updateTimer();
		if (animTime - lastRefreshTime > 200) {
			paintLoadingFrame();
			lastRefreshTime = animTime;
		}
		lastLoadingTime = System.currentTimeMillis();
	}

	/**
	 * Paints the small loading box over the current screen.
	 */
	private static void refreshLoading() {
		loadingRefresh = true;
		paintLoadingFrame();
	}

	/**
	 * When the canvas is hidden: on the splash screen it injects the first key of the mapping at
	 * dataShorts[15] to leave it, stops sound, moves a running game to the pause menu, and sets
	 * debugMode so run() and showDialog sleep until showNotify clears it.
	 */
	public final void hideNotify() {
		if (inSplash && !confirmShown && !switching) {
			instance
					.keyPressed(dataShorts[15] - 50);
		}
		stopAllSounds();
		if (inGame) { pauseGame(); }
		debugMode = true;
	}

	/**
	 * When shown again: menu music restarts outside a game, while in a game currentMusic -1 lets
	 * nextMusic pick a track; held keys are cleared and a repaint requested.
	 */
	public final void showNotify() {
		if (!switching) {
			if(!gameStarted) {
				stopAllSounds();
				playMusic(4);
			}else{
				currentMusic = -1;
			}
		}
		resetKeys();
		needsRepaint = true;
		if (inSplash && !confirmShown && !switching) {
			instance
					.keyPressed(dataShorts[15] - 50);
		}
		debugMode = false;
	}

	/**
	 * Reads record 1 of store "c"+name; a missing store or any failure returns null.
	 */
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

	/**
	 * Creates the store if needed, adding record 1 the first time and overwriting it afterwards.
	 * Returns false on any failure; the store is closed either way.
	 */
	private static boolean saveRecord(String name, byte[] data) {
		RecordStore recordStore;
		recordStore = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		boolean success = true;
		try {
			recordStore = RecordStore.openRecordStore("c" + name, true);
			byteArrayOutputStream = new ByteArrayOutputStream();
			byteArrayOutputStream.write(data, 0, data.length);
			data = byteArrayOutputStream.toByteArray();
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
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

	private static void deleteRecord(String name) {
		try {
			RecordStore.deleteRecordStore("c" + name);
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

	/**
	 * Opens /c/<name> from the JAR and skips to offset; skip may return fewer bytes than asked,
	 * hence the loop. On failure dataStream stays null.
	 */
	private static void openResource(String name, long offset) {
		try {
			updateLoading(4, (int) offset);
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
	}

	/**
	 * Loops because read may return fewer bytes than asked.
	 */
	private static void readFully(int offset, int length, byte[] buffer)
			throws IOException {
		int read;
		while (length > 0) {
			read = dataStream.read(buffer, offset, length);
			length -= read;
			offset += read;
		}
	}

	/**
	 * Reads length bytes at offset from resource b0; on failure the returned array stays
	 * zero-filled.
	 */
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

	/**
	 * Section s covers strings dataShorts[28+s] up to, not including, dataShorts[29+s].
	 */
	private static void clearStrings(int section) {
		for (int n = dataShorts[section + 28]; n < dataShorts[section + 29]; n++) {
			strings[n] = null;
		}
	}

	/**
	 * Skips the load when the section's first string is present; otherwise reads the section's UTF
	 * strings in order from resource "l" at offset dataInts[section].
	 */
	private static void loadStrings(int section) {
		if (strings[dataShorts[section + 28]] != null) {
			return;
		}
		try {
			openResource("l", dataInts[section + 0]);
			for (int n = dataShorts[section + 28]; n < dataShorts[section + 29]; n++) {
				strings[n] =
						dataStream.readUTF();
			}
			closeResource();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Replaces the first "%n" only; e.g. "Round %1" with value "3" and n 1 gives "Round 3". Text
	 * without the placeholder comes back unchanged.
	 */
	private static String replacePlaceholder(String text,
			String value, int n) {
		String placeholder;
		int at;
		placeholder = new StringBuffer("%").append(n).toString();
		at = text.indexOf(placeholder);
		if (at == -1) {
			return text;
		}
		return text.substring(0, at) + value
				+ text.substring(at + placeholder.length(), text.length());
	}

	/**
	 * Fills %1, %2, … from values in order.
	 */
	private static String replacePlaceholders(String text,
			String[] values) {
		int n;
		n = 0;
		while (n < values.length) {
			text = replacePlaceholder(text, values[n], n + 1);
			n++;
		}
		return text;
	}

	private static void resetKeys() {
		synchronized (keyLock) {
			keyQueueCount = 0;
			for (int i = 0; i < 111; i++) {
				keysDown[i] = false;
			}
		}
	}

	/**
	 * Runs on the UI thread. Wakes run() if it waits on keyLock, then queues the key shifted by 50
	 * into 0..110; codes outside -50..60 are dropped.
	 */
	public final void keyPressed(int keyCode) {
		lastWakeTime = (int) System.currentTimeMillis();
		boolean tooHigh;
		boolean tooLow;
		synchronized (keyLock) {
			keyLock.notifyAll();
			tooHigh = keyCode + 50 >= 111;
			tooLow = keyCode < -50;
		}
		if (tooHigh | tooLow) {
			return;
		}
		// Makes run()'s repaint wait paint one more frame.
		repaintPending = true;
		synchronized (keyLock) {
			// A full queue is cleared, losing pending events, before this one is added.
			if (keyQueueCount >= 19) {
				resetKeys();
			}
			keyCode += 50;
			queuedKeys[keyQueueCount] = keyCode;
			queuedPresses[keyQueueCount] = true;
			keyQueueCount++;
		}
	}

	public final void keyReleased(int keyCode) {
		boolean tooHigh = keyCode + 50 >= 111;
		boolean tooLow = keyCode < -50;
		if (tooHigh | tooLow) {
			return;
		}
		repaintPending = true;
		synchronized (keyLock) {
			if (keyQueueCount >= 19) {
				resetKeys();
			}
			keyCode += 50;
			queuedKeys[keyQueueCount] = keyCode;
			queuedPresses[keyQueueCount] = false;
			keyQueueCount++;
		}
	}

    /**
     * Applies queued events in order. Presses go to the name dialog when it is open, otherwise to
     * text scrolling, item navigation, the menus or the current game action; releases act only for
     * keys whose press was applied, and activate the selected item.
     */
    private static void processKeyEvents() {
        for (int i = 0; ; i++) {
            int key;
            boolean pressed;
            // the queue is read and emptied under the lock that keyPressed and keyReleased fill it under
            synchronized (keyLock) {
                if (i >= keyQueueCount) {
                    keyQueueCount = 0;
                    break;
                }
                key = queuedKeys[i];
                pressed = queuedPresses[i];
            }
            if (pressed) {
                keysDown[key] = true;
                // Multi-tap entry: key codes '0'..'9' (48..57, so 98..107 after the shift) pick a
                // digit. The same digit within a second replaces the last character with the
                // digit's next letter; otherwise a new letter is added, replacing the last one
                // when the text is full.
                if (dialogOpen) {
                    if (keyMatches(key, 46)) {
                        lastDigit = -1;
                    } else {
                        int code = key - 98;
                        int digit = code >= 0 && code <= 9 ? code : -1;
                        if (digit != -1) {
                            if (lastDigit == digit && animTime - lastLetterTime < 1000) {
                                // E.g. with three letters on a digit, a fourth quick press wraps
                                // letterIndex to 0.
                                if (++letterIndex == letterStarts[digit + 1] - letterStarts[digit]) {
                                    letterIndex = 0;
                                }
                                if (inputText.length() > 0) {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }
                                inputText = inputText + (char) letters[letterStarts[digit] + letterIndex];
                            } else if (lastDigit != digit || animTime - lastLetterTime >= 1000) {
                                letterIndex = 0;
                                if (inputText.length() == maxTextLength) {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }
                                inputText = inputText + (char) letters[letterStarts[digit] + letterIndex];
                            }
                            lastLetterTime = animTime;
                            lastDigit = digit;
                        } else if (keyMatches(key, 196623)) {
                            inputDone = true;
                        } else if (keyMatches(key, 43)) {
                            if (inputText.length() > 0) {
                                inputText = inputText.substring(0, inputText.length() - 1);
                                letterIndex = 0;
                                blinkState = true;
                            }
                            lastLetterTime = animTime;
                            lastDigit = -1;
                        }
                    }
                } else {
                    // on a scrolling text page, up and down scroll the text before other handling
                    if (scrollMode != 0) {
                        int handled;
                        if ((scrollMode & 1) == 1) {
                            if (keyMatches(key, 131083)) {
                                scrollLine(4);
                                handled = 1;
                            } else if (keyMatches(key, 131085)) {
                                scrollLine(2);
                                handled = 1;
                            } else {
                                handled = 0;
                            }
                        } else {
                            handled = 0;
                        }
                        if (handled != 0) {
                            continue;
                        }
                    }
                    // runItemAction sets actionTaken; if navigation triggered an item, the menu
                    // and game handlers below are skipped.
                    actionTaken = false;
                    if (!blockInput) {
                        // Records the key for auto-repeat, which run() fires while it is held.
                        repeatKey = key;
                        repeatCount = 0;
                        lastRepeatTime = animTime;
                        handleNavigation(key);
                    }
                    if (!actionTaken) {
                        if (!inGame) {
                            handleMenuKey(key);
                        } else if (keyMatches(key, 43)) {
                            stopAllSounds();
                            currentMusic = -1;
                            pauseGame();
                        } else {
                            // Each handler only sets nextAction; run() performs the switch on its
                            // next tick.
                            switch (currentAction) {
                                case 5:
                                    if (keyMatches(key, 196616)) {
                                        // Mode 3 goes straight to the question, other modes show
                                        // the round banner first.
                                        if (gameMode == 3) {
                                            nextAction = 6;
                                            resetAnswerTime();
                                            playSound(16, 128, 1);
                                        } else {
                                            nextAction = 10;
                                            playSound(16, 128, 1);
                                        }
                                    }
                                    break;
                                case 6:
                                    if (noticeShown) {
                                        if (keyMatches(key, 44) || keyMatches(key, 196616) || keyMatches(key, 131076) || keyMatches(key, 131078)) {
                                            // During a picture notice, a press before 3 s jumps to
                                            // the picture phase, a later press to 8 s, which
                                            // updateQuestion treats as the end of the notice.
                                            if (playTime - lastActionTick <= 3000) {
                                                lastActionTick = playTime - 3000;
                                                playSound(16, 128, 1);
                                            } else {
                                                lastActionTick = playTime - 8000;
                                                playSound(16, 128, 1);
                                            }
                                        }
                                    } else if (keyMatches(key, 44) || keyMatches(key, 196616) || keyMatches(key, 131076) || keyMatches(key, 131078)) {
                                        nextAction = 7;
                                        playSound(16, 128, 1);
                                    }
                                    break;
                                case 7:
                                    handleAnswerKey(key);
                                    break;
                                case 8:
                                    if (keyMatches(key, 196616)) {
                                        playSound(16, 128, 1);
                                        // Each press first shows any trophy unlocked this turn,
                                        // one at a time through pollNewTrophy; the turn moves on
                                        // only when none remain.
                                        if (trophyShown = (trophyIndex = pollNewTrophy()) >= 0) {
                                            StringBuffer sb = new StringBuffer();
                                            sb.append('\u0019');
                                            sb.append(3000 + trophyIndex);
                                            sb.append(":\n");
                                            sb.append('\u0013');
                                            sb.append("6:");
                                            sb.append(strings[trophyTitleId(trophyIndex)]);
                                            sb.append("\n");
                                            sb.append('\u0013');
                                            sb.append("8:");
                                            sb.append(strings[trophyTextId(trophyIndex)]);
                                            layoutTextBox(32769, sb.toString(), 30, gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 180, 320 - (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 30, 15, 15, 12, true);
                                            setScrollMode(-1, true);
                                        } else {
                                            setScrollMode(0, true);
                                        }
                                        if (!trophyShown) {
                                            // A wrong answer in a multi-player mode shows the
                                            // right answer first; the next press moves on.
                                            if (gameMode == 3 || answeredRight || answerShown) {
                                                int advance = 0;
                                                // Mode 3 with no lives left goes to the standings.
                                                if (gameMode == 3 && saveSlots[0].livesLeft <= 0) {
                                                    advance = 0;
                                                } else if (++currentPlayer >= playerCount) {
                                                    roundsPlayed++;
                                                    if (gameMode == 3) {
                                                        if (roundsPlayed >= 9) unlockTrophy(2);
                                                        if (roundsPlayed >= 29) unlockTrophy(5);
                                                    }
                                                    currentPlayer = 0;
                                                    if (gameMode != 3 && roundsPlayed >= roundCount) {
                                                        advance = 0;
                                                    } else {
                                                        prepareQuestion();
                                                        saveGame();
                                                        advance = 1;
                                                    }
                                                } else {
                                                    saveGame();
                                                    advance = 1;
                                                }
                                                // Standings also come every 5 rounds in fixed-length
                                                // modes, e.g. after rounds 5, 10 and 15 of a
                                                // 20-round game.
                                                if (advance == 0 || gameMode != 3 && currentPlayer == 0 && roundsPlayed % 5 == 0 && roundsPlayed > 0) {
                                                    nextAction = 9;
                                                } else {
                                                    nextAction = 5;
                                                }
                                            } else {
                                                answerShown = true;
                                                StringBuffer sb = new StringBuffer();
                                                sb.append(strings[117]);
                                                sb.append(": \n");
                                                sb.append('\u0013');
                                                sb.append(20);
                                                sb.append(':');
                                                sb.append(answers[rightAnswer]);
                                                layoutTextBox(32769, sb.toString(), 22, (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 196, 204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);
                                                setScrollMode(-1, true);
                                            }
                                        }
                                    }
                                    break;
                                case 9:
                                    if (keyMatches(key, 196616)) {
                                        // Presses step through the standings: dismiss the banner,
                                        // then skip the count-up (countingRow -1), then end the
                                        // game or start the next turn.
                                        if (flagV2b) {
                                            flagV2b = false;
                                            layoutStandings();
                                        } else if (standingsBannerShown) {
                                            playSound(16, 128, 1);
                                            standingsBannerShown = false;
                                            lastActionTick = animTime;
                                        } else if (countingRow < 0) {
                                            if (roundsPlayed >= roundCount) {
                                                gameEnded = true;
                                                if (currentMusic != 8) playMusic(4);
                                                playSound(10, 128, 1);
                                            } else {
                                                nextAction = 5;
                                            }
                                        } else {
                                            countingRow = -1;
                                        }
                                    }
                                    break;
                                case 10:
                                    if (keyMatches(key, 196616)) {
                                        resetAnswerTime();
                                        nextAction = 6;
                                        playSound(16, 128, 1);
                                    }
                                    break;
                            }
                            // Clears held keys so the press that switched action does not carry
                            // into the next one.
                            if (nextAction >= 0) { resetKeys(); }
                        }
                    }
                }
            } else if (keysDown[key]) {
                // A release is handled only if its press was applied to keysDown.
                keysDown[key] = false;
                if (!dialogOpen) {
                    actionTaken = false;
                    if (!blockInput) {
                        if (!busy && spriteCount > 0) {
                            clickFlag = true;
                            clickFlag = false;
                            // Releasing a key of mapping 196616 activates the selected item; on a
                            // type 1 item the 131076 and 131078 mappings pass actions 1 and 2 to
                            // handleSelect.
                            if (menuOpen && currentIndex != -1) {
                                if (keyMatches(key, 196616)) {
                                    handleSelect(currentIndex, 0, 1);
                                } else if (currentIndex != -1 && sprites[currentIndex].type == 1) {
                                    if (keyMatches(key, 131076)) {
                                        handleSelect(currentIndex, 1, 1);
                                    } else if (keyMatches(key, 131078)) {
                                        handleSelect(currentIndex, 2, 1);
                                    }
                                }
                            }
                        }
                    }
                    if (!actionTaken || currentIndex == -1) {
                        if (inGame) {
                            if (nextAction >= 0) resetKeys();
                        }
                    }
                }
            }
        }
    }

    /**
     * Codes below 65536 test one key; larger values are mappings whose upper 16 bits count entries
     * and whose lower 16 bits index dataShorts. E.g. 131083 = 2<<16 | 11 tests the keys stored at
     * dataShorts[11] and [12].
     */
    private static boolean isKeyDown(int key) {
        if (key < 65536) {
            if (key < 111) return keysDown[key];
        } else {
            for (int offset = 0; offset < key >> 16; offset++) {
                short k;
                if ((k = dataShorts[(key & 65535) + offset]) < 111 && keysDown[k]) return true;
            }
        }
        return false;
    }

    /**
     * Same encoding as isKeyDown, matching one event against a plain code or a mapping.
     */
    private static boolean keyMatches(int key, int mapping) {
        if (mapping < 65536) {
            return key == mapping;
        } else {
            for (int n = 0; n < mapping >> 16; n++) {
                if (dataShorts[(mapping & 65535) + n] == key) return true;
            }
            return false;
        }
    }

    /**
     * Asks for a frame synchronously; paint draws only frames requested this way.
     */
    private void requestRepaint() {
        framePainted = false;
        frameRequested = true;
        repaint();
        serviceRepaints();
    }

    /**
     * Draws only when frameRequested, so repaints the system starts on its own are ignored, and
     * sets framePainted at the end for the worker thread. Branches: loading screen, name dialog,
     * menus, or the game screen for currentAction, with the item layer drawn last.
     */
    public final void paint(Graphics g) {
        cachedFontSize = -1;
        if (frameRequested) {
            frameRequested = false;
        } else {
            return;
        }
        DirectUtils.getDirectGraphics(g);
        graphics = g;
        menuDrawn = false;
        if (loadingFrame) {
            if (loadingRefresh) {
                String text = strings[18];
                // One to three dots cycle with each refresh; the box is sized for three dots plus
                // a quarter, so it does not change size as the dots change.
                for (int i = 0; i < 1 + loadingDots % 3; i++) {
                    text = text + ".";
                }
                loadingDots++;
                int textWidth = measureText(0, strings[18] + "...");
                int width = textWidth + (textWidth >> 2);
                int height = fontSmall.getHeight();
                int top = 160 - (height >> 1) - height;
                graphics.setColor(0);
                graphics.fillRect(120 - (width >> 1) - 1, top + 2, width, height << 1);
                graphics.setColor(0);
                graphics.fillRect(120 - (width >> 1), top, width, height << 1);
                graphics.setColor(15396848);
                graphics.drawRect(120 - (width >> 1), top, width, height << 1);
                drawText(0, text, 120 - (measureText(0, strings[18] + "...") >> 1), 160, 36);
                loadingRefresh = false;
            } else {
                setClipRect(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // animTime >> 10 counts units of 1024 ms, so a dot is added about every second and
                // the count cycles 0..3.
                int dots = animTime >> 10;
                dots %= 4;
                if (spritesLoaded) {
                    drawSprite(125, 120, 160, 3, 0);
                    drawText(32773, strings[18], 120, 160, 33);
                    if (dots > 0) drawSprite(0, 93, 160, 17, 0);
                    if (dots > 1) drawSprite(0, 120, 160, 17, 0);
                    if (dots > 2) drawSprite(0, 147, 160, 17, 0);
                } else {
                    // Before the first sprite group is loaded the dots are plain red squares.
                    graphics.setColor(16711680);
                    if (dots > 0) {
                        graphics.fillRect(93, 160, 13, 13);
                    }
                    if (dots > 1) {
                        graphics.fillRect(119, 160, 13, 13);
                    }
                    if (dots > 2) {
                        graphics.fillRect(145, 160, 13, 13);
                    }
                }
            }
        } else if (dialogOpen) {
            editText = inputText + "_";
            drawMenuBackground();
            drawPageTitle();
        } else if (!inGame) {
            paintFrame();
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            switch (backgroundOrder[backgroundIndex]) {
                case 0: {
                    drawSprite(157, 120, 160, 3, 0);
                    break;
                }
                case 1: {
                    drawSprite(125, 120, 160, 3, 0);
                    break;
                }
                default: {
                    drawSprite(125, 120, 160, 3, 0);
                    break;
                }
            }

            graphics.setColor(16777215);
            switch (currentAction) {
                case 5: {
                    // Cases fall through: four players draw entries 3, 2, 1 and 0, three players
                    // 2, 1 and 0, two players 1 and 0.
                    switch (playerCount) {
                        case 1: {
                            drawCurrentPlayer();
                            break;
                        }
                        case 4: {
                            drawPlayerEntry(3, 182, 227, 36);
                        }
                        case 3: {
                            drawPlayerEntry(2, 0, 227, 40);
                        }
                        case 2: {
                            drawPlayerEntry(1, 182, 0, 20);
                            drawPlayerEntry(0, 0, 0, 24);
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                    if (gameMode == 3) {
                        drawBanner(bannerText, 120, 160);
                    } else {
                        drawBanner(strings[119], 120, 145);
                    }
                    drawSoftKeys(4, 57);
                    break;
                }
                case 6: {
                    if (noticeShown) {
                        // For 3 s the notice text shows, then the picture with a countdown:
                        // elapsed 0 gives 1+4999/1000 = 5, and from 4 s on it shows 1.
                        if (playTime - lastActionTick < 3000) {
                            drawPanel(22, gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
                            drawPage(boxStyle, textLeft, textTop, scrollPos >> 10);
                        } else {
                            int frameId = pictureId >= 0 ? 158 + pictureId : -1;
                            int imgW = getSpriteW(frameId);
                            int imgH = getSpriteH(frameId);
                            int cy = (320 - fontHeight(0)) / 2;
                            drawPanel(120 - imgW / 2 - 9, cy - imgH / 2 - 9, imgW + 18, imgH + 18);
                            drawSprite(frameId, 120 - imgW / 2, cy - imgH / 2, 20, 0);
                            int elapsed = playTime - lastActionTick - 3000;
                            drawText(32773, "" + (1 + (4999 - elapsed) / 1000), 120, 320 - fontHeight(0) / 4, 33);
                        }
                    } else {
                        drawCurrentPlayer();
                        int startY = 22;
                        int boxY = gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                        int boxH = 204 - fontHeight(32773);
                        drawPanel(startY, boxY, 196, boxH);
                        drawPage(boxStyle, textLeft, textTop, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                        drawSprite(4, 229 + getArrowOffset(), (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773)) / 2, 3, 0);
                        drawTimeLeft();
                    }
                    drawSoftKeys(4, 57);
                    break;
                }
                case 7: {
                    drawCurrentPlayer();
                    int startY = 22;
                    int boxY = gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                    int boxH = 204 - fontHeight(32773);
                    drawPanel(startY, boxY, 196, boxH);
                    drawPage(boxStyle, textLeft, textTop, scrollPos >> 10);
                    drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    drawSprite(3, 11 + getArrowOffset(), (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773)) / 2, 3, 0);
                    drawTimeLeft();
                    drawSoftKeys(4, 57);
                    break;
                }
                case 8: {
                    drawCurrentPlayer();
                    if (trophyShown) {
                        drawPanel(boxX, boxY, boxW, boxH);
                        drawPage(boxStyle, textLeft, textTop, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    } else if (answerShown) {
                        drawPanel(22, gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
                        drawPage(boxStyle, textLeft, textTop, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    } else {
                        if (!timedOut) {
                            drawBanner(answeredRight ? strings[114] : strings[115], 120, 160);
                        } else {
                            drawBanner(strings[124], 120, 160);
                        }
                        // Half a second after a correct answer the bonus drains at 3 points per
                        // ms, so the shown score rises from score-bonus to score; a 3000 bonus
                        // takes one second.
                        if (animTime > lastActionTick + 500 && answeredRight) {
                            if (!resultSoundPlayed) {
                                playSound(9, 128, 1);
                                resultSoundPlayed = true;
                            }
                            if (bonusLeft > 0) {
                                bonusLeft -= 3 * frameTime;
                            } else {
                                bonusLeft = 0;
                            }
                            saveSlots[currentPlayer].scoreText = "" + (saveSlots[currentPlayer].score - bonusLeft);
                        }
                        drawTimeBar(resultTimeLeft, bonusLeft);
                    }
                    drawSoftKeys(4, 57);
                    break;
                }
                case 9: {
                    drawStandings();
                    break;
                }
                case 10: {
                    drawCurrentPlayer();
                    drawBanner(bannerText, 120, 160);
                    drawSoftKeys(4, 57);
                    break;
                }
            }
        }
        // The item layer goes on top of every screen except the loading screen, which returns
        // before reaching it only when no frame is requested.
        drawMenu();
        framePainted = true;
    }

    /**
     * Runs on the worker thread during loads: does nothing while a frame is still pending,
     * otherwise requests a loading frame and yields until paint has drawn it.
     */
    private static void paintLoadingFrame() {
        if (!framePainted) return;
        needsRepaint = false;
        loadingFrame = true;
        instance.requestRepaint();
        do {
            try {
                Thread.yield();
            } catch (Exception e) {
            }
        } while (!framePainted);
        loadingFrame = false;
    }

    public GameScreen() {
        super(false);
    }

    /**
     * The worker thread is created here but started elsewhere.
     */
    public GameScreen(MainMidlet midlet) {
        super(false);
        mainMidlet = midlet;
        instance = this;
        setFullScreenMode(true);
        gameThread = new Thread(this);
    }

    /**
     * Worker loop. It reads the index resource "i" (24 header bytes, 495 shorts, 110 ints) and
     * sets up options, sound, items, players and the question deck. It then loops until gameThread
     * is cleared: timer, keys, held-key scrolling, focus scrolling, key repeat, game action or
     * menus, text scroll, repaint wait, idle wait.
     */
    public final void run() {
        initialized = false;
        scoreTableMode = -1;
        framePainted = true;
        scrollMode = 0;
        beginScroll(0, 0);
        scrollPos = 0;
        menuTick = 0;
        lastState = 0;
        pageText = null;
        try {
            openResource("i", 0L);
            dataHeader = new byte[24];
            readFully(0, 24, dataHeader);
            dataShorts = new short[495];
            for (int i = 0; i < 495; i++) {
                dataShorts[i] = dataStream.readShort();
            }
            dataInts = new int[110];
            for (int i = 0; i < 110; i++) {
                dataInts[i] = dataStream.readInt();
            }
            closeResource();
        } catch (Exception e) {
        }
        gameStarted = false;
        inGame = false;
        loadingFrame = false;
        needsRepaint = false;
        if (!initialized) {
            animOffset = (int) System.currentTimeMillis();
            animTime = 0;
            realTime = 0;
            previousAnimTime = 0;
            resetTimer();
            // Options are recreated when the record is missing or not 7 bytes long. Sound starts
            // off; the stored volume waits in savedVolume until sound is enabled (item 9).
            if ((options = loadRecord("ropt")) == null || options.length != 7) {
                options = new byte[7];
                options[0] = 1;
                options[1] = 0;
            }
            options[0] = 0;
            savedVolume = options[1];
            options[1] = 0;
            if (!soundInitialized) {
                initSound();
            }
            // Marks the bank pending; with sound off here, loading waits until sound is enabled.
            if (soundState[0] <= 0) {
                soundState[0] = 1;
                if (options[0] != 0) {
                    loadSoundData();
                }
            }
            sprites = new Sprite[20];
            drawOrder = new int[20];
            spriteCount = 0;
            currentIndex = -1;
            colLeft = -1;
            menuLocked = false;
            busy = false;
            menuOpen = false;
            frameList = new Frame[10];
            lastPageIndex = 0;
            checkFocusSprite(true);
            inSplash = true;
            mainMenuSubpage = -1;
            splashStarted = false;
            menuInitialized = false;
            pageTitle = -1;
            pauseMenuPage = -1;
            confirmShown = false;
            lastRefreshTime = animTime;
            editing = false;
            answersGiven = 0;
            answered = false;
            currentMusic = -1;
            gameMode = 1;
            playerCount = 2;
            resumeRequested = false;
            saveSlots = new SessionData[4];
            for (int slot = 0; slot < 4; slot++) {
                saveSlots[slot] = new SessionData();
                saveSlots[slot].name = "";
                saveSlots[slot].scoreText = "";
                saveSlots[slot].score = 0;
                saveSlots[slot].avatar = slot;
                saveSlots[slot].livesLeft = 0;
            }
            answers = new String[4];
            for (int slot = 0; slot < 4; slot++) {
                answers[slot] = "";
            }
            trophies = new boolean[10];
            newTrophies = new boolean[10];
            loadTrophies();
            backgroundOrder = new int[2];
            for (int slot = 0; slot < 2; slot++) {
                backgroundOrder[slot] = slot;
            }
            shuffle(backgroundOrder);
            backgroundIndex = -1;
            slotNames = null;
            loadedSections = new int[5];
            for (int slot = 0; slot < loadedSections.length; slot++) {
                loadedSections[slot] = -1;
            }
            // Picture ids are 146 bytes at offset 62 of resource b0.
            pictureIds = loadBlock(0, 62, 146, null);
            loadedPictureGroups = new int[5];
            for (int slot = 0; slot < loadedPictureGroups.length; slot++) {
                loadedPictureGroups[slot] = -1;
            }
            questionDeck = new int[485];
            // resumeRequested was just set false, so startup takes this branch and deals a fresh
            // deck.
            if (!resumeRequested) {
                deckRandom = 1;
                // advance the random generator by a random amount
                for (int n = nextRandom() & 0x7fff; n >= 0; n--) {
                    nextDeckRandom();
                }
                newDeck();
            } else {
                shuffleDeck();
                deckPosition++;
            }
            loadStrings(0);
            initialized = true;
            loadSprite(0);
            spritesLoaded = true;
        }
        switching = false;
        gameStarted = false;
        inGame = false;
        loadingFrame = false;
        needsRepaint = false;
        dialogOpen = false;
        loadingRefresh = false;
        debugMode = false;
        showMenus();
        resetKeys();
        while (gameThread != null) {
            idle = false;
            // Sleeps while hidden, leaving at once if the thread is being stopped.
            while (debugMode) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                if (gameThread == null) {
                    return;
                }
            }
            updateTimer();
            processKeyEvents();
            if (gameThread == null) {
                return;
            }
            // A held scroll key pushes the text with velocity proportional to frameTime (48 units
            // per ms), unless a line animation runs or that end is reached.
            if (scrollMode != 0 && (scrollMode & 1) != 0) {
                if (isKeyDown(131083) && !isScrollAnimating() && (pageIndex > 0 || scrollPos > 0)) {
                    accelerateScroll(-frameTime * 48);
                }
                if (isKeyDown(131085) && !isScrollAnimating() && pageIndex < pageCount - 1) {
                    accelerateScroll(frameTime * 48);
                }
            }
            if (dialogOpen) {
                needsRepaint = true;
            } else {
                if (blockInput) {
                    selectItemById(-1);
                }
                // Keeps the focused item inside the viewport plus viewMargin: computes the needed
                // shift, clamps it to the item bounds and, if the target changes, starts a 400 ms
                // eased scroll from the current animated position.
                if (keepFocusInView && currentIndex != -1 && !sprites[currentIndex].hidden) {
                    int current;
                    int x = itemScreenX(current = currentIndex) + targetScrollX;
                    int y = itemScreenY(current) + targetScrollY;
                    int width = sprites[current].width;
                    int height = sprites[current].height;
                    int dx = 0;
                    int dy = 0;
                    if (x + width + viewMargin > viewportX + viewportWidth) {
                        dx = viewportX + viewportWidth - x - width - viewMargin;
                    }
                    if (y + height + viewMargin > viewportY + viewportHeight) {
                        dy = viewportY + viewportHeight - y - height - viewMargin;
                    }
                    if (x - viewMargin < viewportX) {
                        dx = viewportX - x + viewMargin;
                    }
                    if (y - viewMargin < viewportY) {
                        dy = viewportY - y + viewMargin;
                    }
                    int nx = targetScrollX + dx;
                    int ny = targetScrollY + dy;
                    int clampedX = clampItemX(nx);
                    int clampedY = clampItemY(ny);
                    if (clampedX != targetScrollX || clampedY != targetScrollY) {
                        scrollAnimTime = 400;
                        startScrollX = currentScrollX();
                        startScrollY = currentScrollY();
                        targetScrollX = clampedX;
                        targetScrollY = clampedY;
                        scrollAnimStart = animTime;
                    }
                }
                if (!isKeyDown(repeatKey)) {
                    repeatKey = 0;
                } else {
                    // key repeat: first after 400 ms, then every 100 ms
                    int elapsed;
                    // The loop catches up after a slow frame: held for 650 ms, the key repeats at
                    // 400, 500 and 600 ms.
                    while ((elapsed = animTime - lastRepeatTime) > 400 && repeatCount < 1 || elapsed > 100 && repeatCount >= 1) {
                        handleNavigation(repeatKey);
                        if (repeatCount < 1) {
                            lastRepeatTime += 400;
                        } else {
                            lastRepeatTime += 100;
                        }
                        repeatCount++;
                    }
                }
            }
            if (inGame) {
                int handled;
                if (gameEnded) {
                    handled = 0;
                } else {
                    // Starts the next track when none plays or the current one has run its length.
                    if (currentMusic < 0 || animTime > musicEndTime) {
                        nextMusic();
                    }
                    // Action switch on the worker thread: leave the old action, enter the new one,
                    // then reset lastActionTick and the keys.
                    if (nextAction >= 0) {
                        int action;
                        switch (action = currentAction) {
                            case 6:
                                setScrollMode(0, true);
                                break;
                            case 7:
                                setScrollMode(0, true);
                                break;
                            case 9:
                                // Leaving the standings makes the counted scores the baseline for
                                // the next count-up.
                                standingsOrder = null;
                                for (int j = 0; j < playerCount; j++) {
                                    saveSlots[j].previousScore = saveSlots[j].score;
                                }
                                break;
                            default:
                                break;
                        }
                        int next;
                        switch (next = nextAction) {
                            case 5:
                                enterTurn();
                                break;
                            case 6:
                                enterQuestion();
                                break;
                            case 7:
                                enterAnswers();
                                break;
                            case 8:
                                showAnswerResult();
                                break;
                            case 9:
                                enterStandings();
                                break;
                            case 10:
                                bannerText = replacePlaceholder(strings[120], "" + (roundsPlayed + 1), 1);
                                break;
                            default:
                                break;
                        }
                        lastActionTick = animTime;
                        currentAction = nextAction;
                        nextAction = -1;
                        resetKeys();
                    }
                    switch (currentAction) {
                        case 6:
                            updateQuestion();
                            break;
                        case 7:
                            updateAnswers();
                            break;
                        case 9:
                            updateStandings();
                            break;
                        default:
                            break;
                    }
                    needsRepaint = true;
                    handled = 1;
                }
                // Game over: back to the menus, releasing the game's strings and sprites.
                if (handled == 0) {
                    switching = true;
                    if (gameThread == null) {
                        return;
                    }
                    clearStrings(3);
                    unloadSprite(2);
                    resetTimer();
                    gameStarted = false;
                    inGame = false;
                    needsRepaint = false;
                    showMenus();
                    resetKeys();
                    switching = false;
                }
            } else if (!updateMenus()) {
                // updateMenus returned false, so a start was requested: a new game runs startGame,
                // a resumed one rebuilds its last saved text layout.
                switching = true;
                if (gameThread == null) {
                    return;
                }
                needsRepaint = false;
                inGame = true;
                if (!gameStarted) {
                    clearDialog();
                    resetTimer();
                    gameStarted = true;
                    startGame();
                } else if (savedText != null) {
                    layoutText(savedStyle, savedFont, savedText, savedWidth, savedHeight, false, savedCentered);
                    scrollMode = savedScrollMode;
                }
                resetKeys();
                switching = false;
            }
            if (gameThread == null) {
                return;
            }
            updateScroll();
            // Paints only when something asked for it; otherwise the thread just yields.
            if (needsRepaint) {
                instance.requestRepaint();
                // wait until the frame has been painted
                do {
                    repaintPending = false;
                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }
                } while (!framePainted || repaintPending);
                needsRepaint = false;
            } else {
                if (gameThread == null) {
                    return;
                }
                try {
                    Thread.yield();
                } catch (Exception e) {
                }
            }
            // Outside a game, when idle and no key has come for 10 s, the thread waits on keyLock
            // up to 10 s; keyPressed wakes it early.
            if (!inGame & idle & lastWakeTime + 10000 < (int) System.currentTimeMillis()) {
                synchronized (keyLock) {
                    try {
                        keyLock.wait(10000L);
                    } catch (Exception e) {
                        lastWakeTime = (int) System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Clearing gameThread makes run() and showDialog return at their next check; options are saved
     * on the way out.
     */
    public static void stopGame() {
        gameThread = null;
        stopAllSounds();
        saveOptions();
    }

    private static void pauseGame() {
        stopAllSounds();
        inGame = false;
        showMenus();
    }

    /**
     * Rebuilds the menu stack from empty. The splash loads its assets and asks item 9's question;
     * a paused game opens the remembered page or page 2; otherwise main page 0 plus any remembered
     * subpage. The first main-menu visit loads slot names and continues a saved session if
     * options[6] is set.
     */
    private static void showMenus() {
        if (inSplash) {
            loadSprite(1);
            loadStrings(1);
            options[0] = 0;
            showDialogIfNew(9);
            return;
        }
        startRequested = false;
        menuDepth = -1;
        if (gameStarted) {
            if (pauseMenuPage != -1) {
                pushPage(pauseMenuPage);
                pauseMenuPage = -1;
            } else {
                pushPage(2);
            }
            stopAllSounds();
            return;
        }
        loadStrings(2);
        if (!menuInitialized) {
            nameClipLeft = 0;
            nameClipRight = 0;
            loadSlotNames();
            if (options[6] != 0) {
                options[6] = 0;
                saveOptions();
                runCommand(15);
            }
            menuInitialized = true;
        }
        pushPage(0);
        if (mainMenuSubpage != -1) {
            pushPage(mainMenuSubpage);
            mainMenuSubpage = -1;
        }
    }

    private static void clearDialog() {
        clearStrings(2);
        confirmText = null;
    }

    /**
     * Returns false only when startRequested, telling run() to enter the game. On the splash it
     * starts the intro music after 3 s and leaves when splashStep reaches 2, which paintFrame sets
     * after 8 s.
     */
    private static boolean updateMenus() {
        if (inSplash) {
            if (!confirmShown) {
                if (!splashStarted) {
                    splashOffset = 240 * 65536;
                    splashStep = 0;
                    startTick = splashStartTime = animTime;
                    splashSpeed = 2 * 65536;
                    splashFrame = 143;
                    splashSoundPlayed = false;
                    // With a saved session pending the splash is left at once.
                    if (options[6] != 0) {
                        splashStep = 666;
                        instance.keyPressed(dataShorts[15] - 50);
                    }
                    splashStarted = true;
                }
                if (!splashSoundPlayed && animTime - startTick >= 3000) {
                    playMusic(17);
                    splashSoundPlayed = true;
                }
                if (splashStep == 2) {
                    splashStep = 666;
                    instance.keyPressed(dataShorts[15] - 50);
                }
            }
            needsRepaint = true;
            return true;
        }
        if (startRequested) {
            return false;
        }
        // Keeps the cursor row inside the visible rows.
        while (firstVisibleRow > cursor) {
            firstVisibleRow--;
        }
        while (firstVisibleRow + visibleRows <= cursor) {
            firstVisibleRow++;
        }
        refreshMetrics();
        menuActive = true;
        if (currentMusic < 0 || animTime > musicEndTime) {
            nextMusic();
        }
        needsRepaint = true;
        return true;
    }

    /**
     * Item records are four shorts at dataShorts[383+4×item]. When the second is 1, the first
     * activation opens a confirmation box and returns false; item 13 later re-runs the item with
     * confirmShown still set, so this returns true and the action proceeds.
     */
    private static boolean showDialogIfNew(int item) {
        short kind = dataShorts[383 + ((item << 2) + 1)];
        if (!confirmShown && kind == 1) {
            confirmShown = true;
            confirmItem = item;
            confirmScrollMode = scrollMode;
            // Item 7 has its own text; others fill %1 of string 3 with the item's label.
            if ((confirmText = item == 7 ? strings[96] : null) == null) {
                confirmText = replacePlaceholder(strings[3], strings[dataShorts[383 + ((item << 2) + 3)]], 1);
            }
            layoutTextBox(32772, "\u0016" + confirmText, 18, getMenuTop(), 204, 287 - getMenuTop(), 0, 0, 12, false);
            setScrollMode(-1, false);
            confirmCursor = 0;
            return false;
        }
        return true;
    }

    /**
     * Runs menu item index with state 1 activate, 2 step up or 3 step down. The record's first
     * short is the kind: 1 opens page value, 2 a built-in command chosen by index, 3 runCommand, 4
     * toggles options[value], 5 adjusts a volume setting.
     */
    private static void handleAction(int index, int state) {
        short kind = dataShorts[383 + (index << 2)];
        short value = dataShorts[383 + ((index << 2) + 1)];
        if (kind == 1 && state == 1) {
            pushPage(value);
        }
        if (kind == 4 && state == 1) {
            options[value] = (byte) (1 - options[value]);
            saveOptions();
            if (value == 0) {
                stopAllSounds();
                playSound(3, 128, 1);
            }
            applyOption(value);
        }
        // For volume, state 1 toggles between 0 and 64 and states 2 and 3 step by 8.
        if (kind == 5) {
            if (state == 1) {
                adjustVolume(value, 100);
            }
            if (state == 2) {
                adjustVolume(value, 1);
            }
            if (state == 3) {
                adjustVolume(value, -1);
            }
            if (value == 0 && options[value] == 0) {
                stopAllSounds();
            }
            saveOptions();
            applyOption(value);
        }
        if (kind == 2 && state == 1 && showDialogIfNew(index)) {
            // Built-in items: 10 start or resume, 5 exit, 12 back, 13 confirm, 14 cancel, 7 reset
            // progress, 9 enable sound.
            if (index == 10) {
                startRequested = true;
            }
            if (index == 5) {
                mainMidlet.destroyApp(false);
            }
            if (index == 12) {
                popPage();
            }
            if (index == 13) {
                if (confirmItem != -1) {
                    handleAction(confirmItem, 1);
                    confirmShown = false;
                    setScrollMode(confirmScrollMode, false);
                } else {
                    confirmShown = false;
                }
            }
            if (index == 14) {
                confirmShown = false;
                if (confirmItem != -1) {
                    setScrollMode(confirmScrollMode, false);
                }
            }
            // Wipes progress: all four score tables, saved game, trophies and names, and the
            // progress option bytes, then deals a new deck; the table that was loaded is loaded
            // again.
            if (index == 7) {
                int level = scoreTableMode;
                for (int k = 0; k < 4; k++) {
                    resetScores(k);
                }
                loadScores(level);
                deleteRecord("savegame");
                deleteRecord("trophies");
                for (int k = 0; k < 10; k++) {
                    trophies[k] = false;
                }
                deleteRecord("names");
                resetSlotNames();
                options[5] = 0;
                options[6] = 0;
                options[3] = 0;
                options[4] = 0;
                saveOptions();
                answersGiven = 0;
                newDeck();
            }
            // Restores the saved volume, or 64 when it was 0, turns sound on and loads the bank.
            if (index == 9) {
                options[1] = savedVolume;
                if (options[1] == 0) {
                    options[1] = 64;
                }
                options[0] = 1;
                setVolume(options[1]);
                loadSoundData();
            }
        }
        if (kind == 3 && state == 1 && showDialogIfNew(index)) {
            runCommand(index);
        }
    }

    private static void handleMenuKey(int key) {
        if (startRequested) {
            return;
        }
        if (confirmShown) {
            if (keyMatches(key, 196623)) {
                playSound(1, 128, 1);
                handleAction(13, 1);
            }
            if (keyMatches(key, 43)) {
                playSound(1, 128, 1);
                handleAction(14, 1);
            }
            // The confirm box cursor stays within 0..boxPages-1.
            if (keyMatches(key, 131083) && --confirmCursor < 0) {
                confirmCursor = 0;
            }
            if (keyMatches(key, 131085) && ++confirmCursor >= boxPages - 1) {
                confirmCursor = boxPages - 1;
            }
        } else if (inSplash) {
            if (splashStarted) {
                int proceed;
                // The splash is left on a key of mapping 196616 or once splashStep is 666; intro
                // music starts if it had not begun, splash assets are freed and the main menu
                // shown.
                if (splashStep != 666 && !keyMatches(key, 196616)) {
                    proceed = 1;
                } else {
                    if (!splashSoundPlayed) {
                        currentMusic = -1;
                        nextMusic();
                    }
                    proceed = 0;
                }
                if (proceed == 0) {
                    inSplash = false;
                    unloadSprite(1);
                    clearStrings(1);
                    showMenus();
                    resetKeys();
                }
            }
        } else {
            switch (menuMode) {
                case 0:
                case 5: {
                    int dir = 0;
                    if (keyMatches(key, 131083)) {
                        dir = -1;
                        playSound(2, 128, 1);
                    }
                    if (keyMatches(key, 131085)) {
                        dir = 1;
                        playSound(2, 128, 1);
                    }
                    // move the cursor, skipping items that cannot be selected
                    while (dir != 0) {
                        blinkState = true;
                        lastBlinkTime = animTime;
                        // The cursor wraps at both ends and keeps moving until an item whose state
                        // short is 0 (enabled) is reached.
                        if ((cursor += dir) < 0) {
                            cursor = itemCount - 1;
                        }
                        if (cursor >= itemCount) {
                            cursor = 0;
                        }
                        short kind;
                        if ((kind = dataShorts[383 + ((menuItems[cursor] << 2) + 2)]) == 0) {
                            dir = 0;
                        }
                    }
                    int item = menuItems[cursor];
                    // 196623 activates (state 1), 131096 sends state 2 and 131098 state 3.
                    if (!keyMatches(key, 196623) && !keyMatches(key, 131096) && !keyMatches(key, 131098)) {
                        break;
                    }
                    int param = 1;
                    if (keyMatches(key, 196623)) {
                        playSound(1, 128, 1);
                    } else if (keyMatches(key, 131096)) {
                        param = 2;
                    } else if (keyMatches(key, 131098)) {
                        param = 3;
                    }
                    handleAction(item, param);
                    break;
                }
                // Custom pages: 8 score tables, 9 trophies, 10 a text page, 13 player names.
                case 2:
                    if (menuDepth >= 0) {
                        int sub = menuStack[menuDepth];
                        if (!editing) {
                            switch (sub) {
                                case 8: {
                                    if (keyMatches(key, 131076)) {
                                        cycleScoreTable(false);
                                    }
                                    if (keyMatches(key, 131078)) {
                                        cycleScoreTable(true);
                                    }
                                    if (keyMatches(key, 43)) {
                                        popPage();
                                        setScrollMode(0, true);
                                        playSound(1, 128, 1);
                                    }
                                    if (keyMatches(key, 131072)) {
                                        scrollLine(4);
                                    }
                                    if (keyMatches(key, 131074)) {
                                        scrollLine(2);
                                    }
                                    break;
                                }
                                case 9:
                                    if (keyMatches(key, 43)) {
                                        popPage();
                                        setScrollMode(0, true);
                                        playSound(1, 128, 1);
                                    }
                                    if (keyMatches(key, 131076)) {
                                        showTrophy(-1);
                                    }
                                    if (keyMatches(key, 131078)) {
                                        showTrophy(1);
                                    }
                                    break;
                                case 10:
                                    if (keyMatches(key, 43)) {
                                        popPage();
                                        setScrollMode(0, true);
                                        playSound(1, 128, 1);
                                    }
                                    break;
                                case 13: {
                                    if (keyMatches(key, 43) && !editing) {
                                        // Leaving the names page saves the names and drops its
                                        // items.
                                        saveSlotNames();
                                        clearItems();
                                        popPage();
                                        playSound(0, 128, 1);
                                        break;
                                    }
                                    if (getCurrentItemId() >= 1001 && getCurrentItemId() <= 1004) {
                                        int slot = getCurrentItemId() - 1001;
                                        if (keyMatches(key, 131076)) {
                                            cycleSlotAvatar(false, slot);
                                        }
                                        if (keyMatches(key, 131078)) {
                                            cycleSlotAvatar(true, slot);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    if (keyMatches(key, 131083) || keyMatches(key, 131085)) {
                        blinkState = true;
                        lastBlinkTime = animTime;
                    }
                    return;
                default:
                    break;
            }
            // Key 43 goes back: at the root it runs item 10 during a game or item 5 otherwise,
            // deeper it pops through item 12.
            if (keyMatches(key, 43)) {
                playSound(0, 128, 1);
                if (menuDepth == 0) {
                    if (gameStarted) {
                        handleAction(10, 1);
                    } else {
                        handleAction(5, 1);
                    }
                } else {
                    handleAction(12, 1);
                }
            }
        }
    }

    // Game screen: menu items, their layout and clipping, and loading of the high-score tables.
	// Eases from 'from' to 'to' as t goes from 0 to max.
	private static int ease(int from, int to, int t, int max)
	{
		// t outside 0..max returns an end point; the final clamp keeps rounding from overshooting
		// either end.
		if (t < 0) return from;
		if (t > max) return to;
		// eased = t×(2 - t/max) in 8-bit fixed point, an ease-out curve; max 400, t 200 gives
		// 200×(512-128) >> 8 = 300, three quarters of the way.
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

	/**
	 * Linear search of the active pool for an item id; -1 when absent.
	 */
	private static int indexOfItem(int id) {
		for (int i = 0; i < spriteCount; i++) {
			if (sprites[i].id == id) return i;
		}
		return -1;
	}

	// --- Menu state ---

	private static void setFocusMode(boolean focus)
	{
		// Focus mode moves only vertically and leaves horizontal scroll unclamped.
		clampScrollX = !focus;
		verticalOnly = focus;
	}

	private static void setItemBounds(int id, int x, int y, int w, int h)
	{
		// Repositions item id by its anchor and then recomputes the bounding box over all items
		// from scratch, since moving one item can shrink it.
		int idx = indexOfItem(id);
		if (idx == -1) return;
		sprites[idx].anchorX = x;
		sprites[idx].anchorY = y;
		sprites[idx].width = 36;
		sprites[idx].height = 48;
		layoutItem(sprites[idx]);

		// Recalculate global bounds from all sprites.
		itemsLeft = Integer.MAX_VALUE;
		itemsTop = Integer.MAX_VALUE;
		itemsRight = Integer.MIN_VALUE;
		itemsBottom = Integer.MIN_VALUE;
		for (int i = 0; i < spriteCount; i++) {
			Sprite sp = sprites[i];

			int sx = itemScreenX(i);
			int sy = itemScreenY(i);
			int ex = sx + sp.width;
			int ey = sy + sp.height;
			if (sx < itemsLeft) itemsLeft = sx;
			if (sy < itemsTop) itemsTop = sy;
			if (ex > itemsRight) itemsRight = ex;
			if (ey > itemsBottom) itemsBottom = ey;
		}
	}

	/**
	 * Unfocusable items are skipped by navigation and by focusIfFocusable.
	 */
	private static void setItemFocusable(int id, boolean focusable)
	{
		int idx = indexOfItem(id);
		if (idx == -1) return;
		sprites[idx].focusable = focusable;
	}

	// Derives the top-left position from the anchor point and the alignment flags.
	private static void layoutItem(Sprite sp)
	{
		// dx and dy count half sizes to shift back from the anchor: 0 leaves the anchor top-left,
		// 1 centres, 2 puts it right or bottom. addItem's alignFlags 20 sets none of bits 1, 2, 8
		// or 32, so the anchor is the top-left.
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

		// E.g. width 36 with dx 1 gives x = anchorX - 18.
		sp.x = sp.anchorX - (dx * sp.width >> 1);
		sp.y = sp.anchorY - (dy * sp.height >> 1);
	}

	// Moves the draw order entry at pos to the end, so the item is drawn on top.
	private static void bringItemToFront(int pos)
	{
		int item = drawOrder[pos];
		int end;
		// end reaches spriteCount, so entries after pos slide down one and the item lands last, on
		// top.
		for (end = pos + 1; end < spriteCount; end++) {}
		for (int i = pos; i < end - 1; i++) {
			drawOrder[i] = drawOrder[i + 1];
		}
		drawOrder[end - 1] = item;
	}

	/**
	 * Unknown ids are ignored.
	 */
	private static void setItemText(int id, String text)
	{
		int idx = indexOfItem(id);
		if (idx == -1) return;
		sprites[idx].text = text;
	}

	// Clears all menu items and resets the layout state.
	private static void clearItems()
	{
		// Drops the items' references so the pool slots can be reused.
		for (int i = 0; i < spriteCount; i++)
		{
			Sprite sp = sprites[i];
			sp.extra = null;
			sp.text = null;
			sp.stateTimes = null;
			sprites[i] = null;
		}
		spriteCount = 0;
		currentIndex = -1;
		menuLocked = false;
		allowDeselect = true;
		if (busy)
		{
			for (int i = 0; i < spriteCount; i++)
				runItemAction(i, 6, false);
		}
		busy = false;
		menuOpen = false;
		lastPageIndex = 0;
		setFocusMode(false);
		viewMargin = 0;
		scrollAnimTime = 400;
		keepFocusInView = false;
		// Resets the viewport and scroll targets so the next page starts unscrolled.
		setViewport(0, 0, 240, 320);
		scrollAnimStart = 0;
		startScrollY = 0;
		startScrollX = 0;
		targetScrollY = 0;
		targetScrollX = 0;
		animating = false;
		dialogOpen = false;
		repeatKey = 0;
		selectSoundOn = false;
		clampScrollX = true;
		itemsLeft = Integer.MAX_VALUE;
		itemsTop = Integer.MAX_VALUE;
		itemsRight = Integer.MIN_VALUE;
		itemsBottom = Integer.MIN_VALUE;
	}

	// --- Menu item creation ---

	private static void addItem(int id, String text, int srcId, int layer, int x, int y, int w, int h)
	{
		// Template sprite acts as a prototype for the new item.
		Sprite tpl = new Sprite();
		// A template item keeps the placement from layoutItem before it is copied into the pool.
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
		sprites[spriteCount] = new Sprite();
		// Action timestamps start at MIN_VALUE, meaning never run.
		sprites[spriteCount].stateTimes = new int[12];
		for (int si = 0; si < 12; si++) sprites[spriteCount].stateTimes[si] = Integer.MIN_VALUE;
		Sprite dst = sprites[spriteCount];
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
		sprites[spriteCount].index = spriteCount;
		// Runtime defaults: no state yet, active, focusable and drawable.
		sprites[spriteCount].state = -1;
		sprites[spriteCount].active = true;
		sprites[spriteCount].focusable = true;
		sprites[spriteCount].drawable = true;
		sprites[spriteCount].phase = 0;

		// Push new index to the start of the draw order.
		for (int i = spriteCount - 1; i >= 0; i--) {
			// The new index is inserted at the front of drawOrder; bringItemToFront(0) below then
			// moves it to the end, so the newest item draws on top.
			drawOrder[i + 1] = drawOrder[i];
		}
		drawOrder[0] = spriteCount;

		// Items are created non-floating, so they scroll and widen the bounding box.
		boolean floating = false;
		sprites[spriteCount].floating = floating;

		// Extend layout bounding box for non-floating items.
		if (!floating) {
			int sx = itemScreenX(spriteCount);
			int sy = itemScreenY(spriteCount);
			int ex = sx + tpl.width;
			int ey = sy + tpl.height;
			if (sx < itemsLeft) itemsLeft = sx;
			if (sy < itemsTop) itemsTop = sy;
			if (ex > itemsRight) itemsRight = ex;
			if (ey > itemsBottom) itemsBottom = ey;
		}

		int newSlot = spriteCount++;
		// Action 6 only stamps the item's state time.
		runItemAction(newSlot, 6, false);
		bringItemToFront(0);
	}

	// --- Item position helpers ---

	private static int itemScreenX(int id) {
		// Converts an item's stored x to screen x by its flags: 0x04 left-relative, 0x10
		// centre-relative (120 + x - width/2), otherwise right-relative (240 - x). Id bits
		// 0x04000000 and 0x08000000 shift it by four times the items' width and are masked off to
		// get the index.
		int base = itemsRight - itemsLeft;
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
		// Same for y: flag 1 top-relative, 0x20 centre-relative around 160, otherwise
		// bottom-relative (320 - y); id bits 0x01000000 and 0x02000000 shift it vertically.
		int base = itemsBottom - itemsTop;
		int off = 0;
		if ((id & 0x01000000) != 0) off = -base << 2;
		if ((id & 0x02000000) != 0) off = base << 2;
		int idx = id & 0xF0FFFFFF;
		int oh = sprites[idx].height;
		if ((sprites[idx].flags & 1) != 0) return sprites[idx].y + off;
		if ((sprites[idx].flags & 0x20) != 0) return 160 + sprites[idx].y - (oh >> 1) + off;
		return 320 - sprites[idx].y + off;
	}

	/**
	 * Non-floating items follow the animated scroll; floating ones stay fixed on screen.
	 */
	private static int getItemDrawY(int id) {
		int idx = id & 0xF0FFFFFF;
		if (!sprites[idx].floating) return itemScreenY(idx) + currentScrollY();
		return itemScreenY(idx);
	}

	// --- Item selection ---

	private static void selectItemById(int id)
	{
		// -1 clears the selection when allowed; an unknown id leaves it unchanged.
		if (id == -1) {
			setCurrentItemIndex(-1);
		}
		int idx = indexOfItem(id);
		if (idx == -1) return;
		setCurrentItemIndex(idx);
	}

	/**
	 * On a change, action 5 goes to the old item and 4 to the new one; the selected item is then
	 * raised to the top of the draw order. A -1 request is refused while allowDeselect is false.
	 */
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
			for (int i = 0; i < spriteCount; i++) {
				if (drawOrder[i] == target) {
					bringItemToFront(i);
					break;
				}
			}
		}
	}

	// --- Item actions ---

	private static void runItemAction(int slot, int action, boolean ignoreActive) {
		// Nothing runs while busy or for slot -1; inactive items accept only action 7.
		if (busy || slot < 0) return;
		// Inactive items only accept action 7.
		if (!sprites[slot].active && action != 7) return;

		actionTaken = true;
		// stateTimes is indexed by action-1, so action codes run from 1 to 12.
		sprites[slot].state = action;
		sprites[slot].stateStart = animTime;
		sprites[slot].stateTimes[action - 1] = animTime;

		switch (action) {
			case 1:
				// Only items whose layer has bit 0 set react to a trigger.
				if ((sprites[slot].layer & 1) != 0) {
					// Action 1 runs the item's command: ids 0x10000000 to 0x10000002 confirm,
					// cancel and go back, 1000 starts the game, 1001–1004 edit a slot name,
					// 2000–2007 change a slot avatar.
					int id = sprites[slot].id;
					int idx = -1;
					for (int i = 0; i < spriteCount; i++) {
						if (sprites[i].id == id) { idx = i; break; }
					}
					if (idx < -1 || sprites[idx].active) {
						if (id == 0x10000000)
						{ clearItems(); handleAction(13, 1); }
						else if (id == 0x10000001)
						{ clearItems(); handleAction(14, 1); }
						else if (id == 0x10000002)
						{ clearItems(); handleAction(12, 1); }

						switch (id) {
							case 1000:
								playSound(1, 128, 1);
								{ clearItems();
								// Copies the chosen names and avatars into the sessions, saves
								// them and discards any old saved game before requesting a fresh
								// start.
								for (int si = 0; si < playerCount; si++) { saveSlots[si].name = slotNames[si]; saveSlots[si].avatar = slotAvatars[si]; }
								saveSlotNames();
								deleteRecord("savegame");
								options[5] = 0; options[6] = 0;
								saveOptions();
								resumeRequested = false;
								startRequested = true;
								break; }
							case 1001: case 1002: case 1003: case 1004: // Slot 1-4
								playSound(1, 128, 1);
								{  menuOpen = false;
								// showDialog blocks this call in its own loop until input ends;
								// menuOpen false keeps navigation off meanwhile.
								dialogOpen = true;
								currentPlayer = id - 1001;
								editText = slotNames[currentPlayer];
								editing = true;
								String newName = showDialog(strings[56], slotNames[currentPlayer], 58, 8);
								playSound(1, 128, 1);
								if (newName.length() > 0 && currentPlayer >= 0) {
									// Names are stored capitalised, e.g. "aNNA" becomes "Anna";
									// empty input keeps the old name.
									if (newName.length() > 0) newName = newName.substring(0, 1).toUpperCase() + newName.substring(1).toLowerCase();
									slotNames[currentPlayer] = newName;
									setItemText(id, newName);
								}
								editing = false;
								resetKeys();
								menuOpen = true;
								dialogOpen = false;
								break; }
							case 2000: case 2002: case 2004: case 2006:
								// Even ids sit at x 61 and step the avatar up, odd ids at x 4 step
								// it down; e.g. 2003 is slot 1, stepping down.
								currentPlayer = (id - 2000) / 2;
								selectItemById(1001 + currentPlayer);
								cycleSlotAvatar(id % 2 == 0, currentPlayer);
								break;
							case 2001: case 2003: case 2005: case 2007:
								currentPlayer = (id - 2000) / 2;
								selectItemById(1001 + currentPlayer);
								cycleSlotAvatar(id % 2 == 0, currentPlayer);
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
					// Moving onto the start item or a slot plays the move sound when selectSoundOn
					// is set.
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
		// Draws the item layer once per frame, in drawOrder so later entries cover earlier ones.
		// Non-floating items are offset by the animated scroll and clipped to the viewport; the
		// clip is restored at the end.
		if (menuDrawn) return;
		menuDrawn = true;

		if (busy) return;

		int savedClipX = clipX, savedClipY = clipY;
		int savedClipW = clipW, savedClipH = clipH;

		// Render each sprite item in draw order.
		for (int i = 0; i < spriteCount; i++) {
			int id = drawOrder[i];
			int itemId = sprites[id].id;
			int slot = id & 0xF0FFFFFF;
			int origin, drawY;
			if (!sprites[slot].floating)
				origin = itemScreenX(slot) + currentScrollX();
			else
				origin = itemScreenX(slot);
			drawY = getItemDrawY(id);

			if (!sprites[id].drawable) continue;
			if (!sprites[id].floating)
				setClipRect(viewportX, viewportY, viewportWidth, viewportHeight);
			else
				setClipRect(0, 0, 240, 320);

			switch (sprites[id].type) {
				case 0 -> {
					// Sprite item: text entry.
					String text = sprites[id].text;
					boolean selected = currentIndex == id;
					int nameX;
					int color;
					int inputX;
					switch (itemId) {
						case 1000:
							{
							saveClip();
							setClipRect(0, 0, 240, 320);
							if (playerCount > 1) {
								drawText(49155, strings[95], 120, fontHeight(0) / 6, 17);
							} else {
								drawText(49155, strings[94], 120, fontHeight(0) / 6, 17);
							}
							restoreClip();
							// The start item sits in a frame 12 px wider than its text,
							// highlighted when selected.
							int frameW = measureText(32772, text) + 12;
							drawY += 6;
							if (selected) {
								drawSelectedFrame(120 - frameW / 2, drawY - 2, frameW, fontHeight(0) + 4);
							} else {
								drawFrame(120 - frameW / 2, drawY - 2, frameW, fontHeight(0) + 4);
							}
							// Drawing resets currentPlayer to -1 and the selected slot row sets
							// it, so after a frame it is the highlighted slot, which isOtherPlayer
							// and drawMenuBackground read.
							currentPlayer = -1;
							color = selected ? 32773 : 32772;
							drawText(color, text, 120, drawY, 17);
							break; }
						case 1001: case 1002: case 1003: case 1004:
							{
							if (selected) currentPlayer = (itemId - 1001);
							int ty = drawY + (LIST_ROW_HEIGHT - fontHeight(0)) / 2;
							// For the slot being edited, show a text input box instead of the name.
							if (editing && currentPlayer == (itemId - 1001)) {
								int minW = measureText(32770, "mmmmmmmm_");
								int curW = measureText(32770, inputText + "_");
								inputX = 91 >= INPUT_BOX_X_MAX - minW ? 91 : INPUT_BOX_X_MAX - minW;
								if (INPUT_BOX_X_MAX - curW < inputX) inputX = INPUT_BOX_X_MAX - curW;
								graphics.setColor(0);
								graphics.fillRect(inputX - INPUT_BOX_LEFT_PADDING, ty, INPUT_BOX_X_MAX - inputX + INPUT_BOX_WIDTH_PADDING, fontHeight(0));
								drawText(32770, editText, INPUT_BOX_X_MAX, ty, 24);
							} else {
								color = selected ? 32770 : 32769;
								int charW = measureText(color, text);
								// Other names are right-aligned at 200 but start no further left
								// than nameClipLeft, and are clipped to
								// nameClipLeft..nameClipRight.
								nameX = INPUT_BOX_X_MAX - charW >= nameClipLeft ? INPUT_BOX_X_MAX - charW : nameClipLeft;
								intersectClip(nameClipLeft, 0, nameClipRight - nameClipLeft, 320);
								drawText(color, text, nameX, ty, 20);
								restoreClip();
							}
							break; }
						case 2001: case 2003: case 2005: case 2007:
							// Avatar arrows show only on the highlighted slot.
							if (isOtherPlayer((itemId - 2000) / 2)) break;
							drawSprite(3, origin + 12, drawY + 16, 20, 0);
							break;
						case 2000: case 2002: case 2004: case 2006:
							if (isOtherPlayer((itemId - 2000) / 2)) break;
							drawSprite(4, origin + 12, drawY + 16, 20, 0);
							break;
						default:
							color = selected ? 32773 : 32772;
							drawText(color, text, 120, drawY, 17);
							break;
					}
				}
				default -> { }
			}
		}
		setClipRect(savedClipX, savedClipY, savedClipW, savedClipH);
	}

	// --- Helpers ---

	private static int currentScrollX() { return ease(startScrollX, targetScrollX, animTime - scrollAnimStart, scrollAnimTime); }
	/**
	 * Animated scroll position: eased from the start to the target over scrollAnimTime ms.
	 */
	private static int currentScrollY() { return ease(startScrollY, targetScrollY, animTime - scrollAnimStart, scrollAnimTime); }

	// --- Scroll / drag helpers ---

	private static int clampItemX(int targetX)
	{
		if (!clampScrollX) return targetScrollX;
		// Returns a scroll x keeping the items' box, widened by viewMargin on each side, within
		// the viewport. If the box fits, a box sticking out left is pinned 1 px inside the left
		// edge and one leaving a gap on the left but sticking out right is pinned to the right; if
		// it does not fit, a gap on either side is closed.
		int width = itemsRight - itemsLeft + 2 * viewMargin;
		boolean move = itemsLeft - viewMargin + targetX > viewportX;
		boolean canC = itemsRight + viewMargin + targetX < viewportX + viewportWidth;
		int result = targetX;
		if (width < viewportWidth)
		{
			if (move && !canC) result = viewportX + viewportWidth - viewMargin - itemsRight - 1;
			if (!move && canC || !move) result = viewportX + viewMargin - itemsLeft + 1;
		}
		else
		{
			if (move && !canC) result = viewportX + viewMargin - itemsLeft;
			if (!move && canC) result = viewportX + viewportWidth - viewMargin - itemsRight;
		}
		return result;
	}

	private static int clampItemY(int targetY)
	{
		// Same as clampItemX for the vertical axis; vertical scroll is clamped in every mode.
		int height = itemsBottom - itemsTop + 2 * viewMargin;
		boolean move = itemsTop - viewMargin + targetY > viewportY;
		boolean canC = itemsBottom + viewMargin + targetY < viewportY + viewportHeight;
		int result = targetY;
		if (height < viewportHeight)
		{
			if (move && !canC) result = viewportY + viewportHeight - viewMargin - itemsBottom - 1;
			if (!move && canC || !move) result = viewportY + viewMargin - itemsTop + 1;
		}
		else
		{
			if (move && !canC) result = viewportY + viewMargin - itemsTop;
			if (!move && canC) result = viewportY + viewportHeight - viewMargin - itemsBottom;
		}
		return result;
	}

	private static void setViewport(int x, int y, int w, int h) {
		viewportX = 0;
		viewportY = y;
		viewportWidth = 240;
		viewportHeight = h;
	}

	// --- Data file loading ---

	// Loads the record "420<mode>" into scoreTable[50] and scoreTableNames[20].
	// Returns true if the record exists; otherwise calls resetScores and returns false.
	private static boolean loadScores(int mode) {
		// Columns: 0–9 scores, 10–19 ranks, 20–29 levels, 30–39 times in seconds, 40–49 clock
		// values; names 0–9 are player names and 10–19 extra strings.
		if (scoreTable == null) {
			scoreTable = new int[50];
			scoreTableNames = new String[20];
		}
		scoreTableMode = mode;
		byte[] data = loadRecord("420" + scoreTableMode);
		if (data != null) {
			try {
				byteIn = new ByteArrayInputStream(data);
				dataInB = new DataInputStream(byteIn);
				for (int i = 0; i < scoreTable.length; i++) {
					scoreTable[i] = dataInB.readInt();
				}
				for (int i = 0; i < scoreTableNames.length; i++) {
					scoreTableNames[i] = dataInB.readUTF();
				}
				byteIn = null;
				dataInB = null;
			} catch (Exception e) { }
			return true;
		}
		resetScores(mode);
		return false;
	}

    /**
     * Writes the table in the order loadScores reads it, under "420"+mode; returns false when no
     * table is loaded.
     */
    private static boolean saveScores() {
        if (scoreTableMode < 0) {
            return false;
        }
        boolean success = false;
        try {
            bufferStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufferStream);
            for (int n = 0; n < scoreTable.length; n++) {
                dataOut.writeInt(scoreTable[n]);
            }
            for (int n = 0; n < scoreTableNames.length; n++) {
                dataOut.writeUTF(scoreTableNames[n]);
            }
            byte[] bytes = bufferStream.toByteArray();
            bufferStream = null;
            dataOut = null;
            success = saveRecord("420" + scoreTableMode, bytes);
        } catch (Exception e) {
        }
        return success;
    }

    /**
     * Default table of ten "---" entries with descending scores, e.g. mode 1 gives 20000, 18000 …
     * 2000; modes 2 and 3 share the 40000 scale. It is saved at once.
     */
    private static void resetScores(int mode) {
        if (scoreTable == null) {
            scoreTable = new int[50];
            scoreTableNames = new String[20];
        }
        scoreTableMode = mode;
        for (int n = 0; n < 10; n++) {
            scoreTable[n + 10] = n + 1;
            switch (mode) {
                case 0:
                    scoreTable[n] = 10000 - n * 1000;
                    break;
                case 1:
                    scoreTable[n] = 20000 - n * 2000;
                    break;
                case 2:
                case 3:
                    scoreTable[n] = 40000 - n * 4000;
                    break;
                default:
                    scoreTable[n] = 0;
                    break;
            }
            scoreTable[n + 20] = 0;
            scoreTableNames[n] = "---";
            scoreTable[n + 40] = 0;
            scoreTable[n + 30] = (int) (System.currentTimeMillis() / 1000L);
            scoreTableNames[n + 10] = "";
        }
        saveScores();
    }

    private static String scoreText(int mode) {
        if (scoreTableMode != mode) loadScores(mode);
        StringBuffer sb = new StringBuffer();
        // Each entry switches to left alignment for rank and name and to right alignment for the
        // score.
        for (int n = 0; n < 10; n++) {
            sb.append('\u0014');
            sb.append(scoreTable[n + 10]);
            sb.append(' ');
            sb.append(scoreTableNames[n]);
            sb.append('\u0015');
            sb.append(scoreTable[n]);
        }
        return sb.toString();
    }

    private static boolean isScrollAnimating() {
        return scrollStartTime + scrollDuration > animTime;
    }

    /**
     * Starts a timed scroll of distance (1/1024 px units) from the current position, cancelling
     * any velocity.
     */
    private static void beginScroll(int duration, int distance) {
        scrollStart = scrollPos;
        scrollStartTime = animTime;
        scrollDistance = distance;
        scrollDuration = duration;
        scrollVelocity = 0;
    }

    /**
     * Adds to the free-scroll velocity; scrollDistance 0 lets the scroll end where the velocity
     * leaves it.
     */
    private static void accelerateScroll(int velocity) {
        scrollVelocity += velocity;
        scrollDistance = 0;
    }

    /**
     * Limits scrollPos to 0..the top of the last start line, in 1/1024 px units.
     */
    private static void clampScroll() {
        if (scrollPos < 0) {
            scrollPos = 0;
            return;
        }
        if (pageCount > 0 && scrollPos > lineTops[pageCount - 1] << 10) {
            scrollPos = lineTops[pageCount - 1] << 10;
        }
    }

    private static void updateScroll() {
        if (pageText == null) return;
        if (scrollStartTime + scrollDuration > animTime && scrollDuration != 0) {
            // eased scroll: slow at both ends of the animation
            int half = scrollDuration >> 1;
            // E.g. duration 250, half 125, 62 ms in: offset -63, rest 62, eased 125-30 = 95,
            // negated, progress 30, so 12% of the distance; at 125 ms progress is 125, half way.
            int offset = animTime - scrollStartTime - half;
            int distance = offset < 0 ? -offset : offset;
            int rest = half - distance;
            int eased = half - rest * rest / half;
            if (offset < 0) eased = -eased;
            int progress = eased + half;
            scrollPos = scrollStart + progress * scrollDistance / scrollDuration;
            return;
        }
        // Free scrolling steps every 10 ms, keeping 920/1024 (about 90%) of the velocity each step
        // and stopping below 10 units.
        if (scrollVelocity != 0) {
            scrollTickTime += frameTime;
            while (scrollTickTime > 10) {
                scrollStart = scrollPos += scrollVelocity;
                if ((scrollVelocity = scrollVelocity * 920 >> 10) > -10 && scrollVelocity < 10) {
                    scrollVelocity = 0;
                }
                clampScroll();
                scrollTickTime -= 10;
            }
        } else {
            // A finished timed scroll lands exactly on its target.
            scrollPos = scrollStart + scrollDistance;
        }
        clampScroll();
        // pageIndex becomes the line whose top the view has reached but not the next one's.
        for (int k = 0; k < pageCount; k++) {
            if (lineTops[k] <= scrollPos >> 10 && lineTops[k + 1] > scrollPos >> 10) {
                pageIndex = k;
                return;
            }
        }
    }

    /**
     * remember also stores the mode in savedScrollMode, which a resumed game restores.
     */
    private static void setScrollMode(int keys, boolean remember) {
        if (remember) savedScrollMode = keys;
        scrollMode = keys;
    }

    private static void layoutText(int style, int font, String text, int width, int height, boolean remember, boolean centered) {
        pageIndex = 0;
        lineCount = 0;
        scrollPos = 0;
        beginScroll(0, 0);
        // Long layouts outside play refresh the loading box every 250 ms of wall time.
        int lastTick = (int) System.currentTimeMillis();
        layoutReady = false;
        if (remember) {
            savedStyle = style;
            savedFont = font;
            savedWidth = width;
            savedHeight = height;
            savedText = text;
            savedCentered = centered;
        }
        currentStyle = style;
        pageText = null;
        pageText = text;
        viewHeight = height;
        runCount = 0;
        pageCount = 0;
        textWidth = 0;
        int cmdIdx = 0;
        int pos = 0;
        int itemX = 0;
        int lineY = 0;
        int fontH = fontHeight(font);
        int spaceW = measureText(font, " ");
        int rowH = 0;
        int align = centered ? 2 : 0;
        lineTops[0] = 0;
        int lineIdx = 1;
        int penX = 0;
        int lineRight = width;
        int imgIdx = 0;
        int floatLeft = 0;
        int floatRight = width;
        int floatBottom = -1;
        int vAlignImgIdx = 0;
        int hAlignImgIdx = 0;
        int indentX = 0;
        int tabW;
        // Tab stops are width/8 apart, at least 1 px.
        if ((tabW = width / 8) == 0) {
            tabW = 1;
        }
        int wordW = 0;
        int vAlignCmdIdx = 0;
        int alignChanged = 0;
        int hAlignCmdIdx = 0;
        int lineStartX = 0;
        int lineEndX = 0;
        int nextAlign = align;
        int len = text.length();
        linkCount = 0;
        int linkOpen = 0;
        short linkStartLine = 0;
        short linkY = 0;
        while (pos < len) {
            if ((!gameStarted || !inGame && gameStarted) && (int) (System.currentTimeMillis() - lastTick) > 250) {
                refreshLoading();
                lastTick = (int) System.currentTimeMillis();
            }
            char c = text.charAt(pos);
            pos++;
            int breakLine = 0;
            int hardBreak = 0;
            switch (c) {
                case '\t':
                    if (align == 1) {
                        // Under right alignment a tab moves the right edge left instead.
                        lineRight = width + (lineRight - width - tabW) / tabW * tabW;
                        break;
                    }
                    penX = (penX + tabW) / tabW * tabW;
                    break;
                case '\n':
                    indentX = 0;
                    // A newline beside a floating image pushes the line below the image.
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
                    for (; text.charAt(pos) != ':'; pos++) {
                        value = value * 10 + (text.charAt(pos) - 48);
                    }
                    pos++;
                    if (c != '\u0019' && c != '\u001c') {
                        if (c == '\u001b') {
                            // Commands are stored negative so drawPage can tell them from runs:
                            // font n as -(n+1), colour n as -(n+16384); e.g. colour 6 is -16390.
                            textRuns[cmdIdx++] = (short) -(value + 1 + 16383);
                            break;
                        }
                        textRuns[cmdIdx++] = (short) -(value + 1);
                        // The new font sets space width and line height; at the start of a line it
                        // also resets the row height.
                        spaceW = measureText(font = fontFor(value), " ");
                        fontH = fontHeight(font);
                        if (penX == lineStartX) {
                            rowH = fontH;
                        }
                        break;
                    }
                    // Image sizes are packed as width << 16 | height.
                    int size = getImageSize(value);
                    int imgW = size >> 16 & 0xffff;
                    int imgH = size & 0xffff;
                    if (c == '\u0019') {
                        itemX = penX;
                        // An inline image that overflows moves to the next line, unless it would
                        // not fit there either.
                        if ((penX += imgW) > lineRight && width - indentX >= imgW) {
                            pos = savePos;
                            breakLine = 1;
                            break;
                        }
                        textImages[imgIdx++] = (short) value;
                        textImages[imgIdx++] = (short) itemX;
                        textImages[imgIdx++] = (short) lineY;
                        textImages[imgIdx++] = (short) imgH;
                        if (rowH < imgH) {
                            rowH = imgH;
                        }
                        lineEndX = penX;
                        if (pos == len) {
                            breakLine = 1;
                        }
                        break;
                    }
                    // A floating image at the line start goes left, right or, when centred, on
                    // rows of its own with extra line tops so scrolling can stop within it.
                    if (penX == 0) {
                        switch (align) {
                            case 0:
                                itemX = 0;
                                floatLeft = imgW;
                                penX = imgW;
                                break;
                            case 1: {
                                int left = width - imgW;
                                itemX = left;
                                floatRight = left;
                                lineRight = left;
                                break;
                            }
                            case 2:
                                itemX = (width - imgW) / 2;
                                rowH = imgH;
                                breakLine = 1;
                                hardBreak = 1;
                                for (int extra = fontH; extra < imgH; extra += fontH) {
                                    lineTops[lineIdx] = (short) (lineY + extra);
                                    lineIdx++;
                                }
                                break;
                            default:
                                break;
                        }
                        lineStartX = penX;
                        floatBottom = lineY + imgH + 2;
                        textImages[imgIdx++] = (short) value;
                        textImages[imgIdx++] = (short) itemX;
                        textImages[imgIdx++] = (short) lineY;
                        textImages[imgIdx++] = (short) imgH;
                        vAlignImgIdx = imgIdx;
                        hAlignImgIdx = imgIdx;
                        break;
                    }
                    // A floating image later in a line forces a break and is read again on the new
                    // line.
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
                    // Leaving centred or right-aligned text mid-line ends the line first.
                    if (centered && align == 1 && nextAlign == 0 && penX > lineStartX) {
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
                    // Opening a link stores its first line and top y; closing it writes the area.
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
                    // Runs of spaces collapse to one, and spaces at a line start are dropped.
                    for (; pos < len && text.charAt(pos) == ' '; pos++) {}
                    break;
                default: {
                    // Scans to the next delimiter; lastFit remembers the last word end that
                    // fitted. A word too long for the rest of the line wraps, and one wider than a
                    // whole line is cut after the last character that fits.
                    pos--;
                    int wordStart = pos;
                    int lastFit = -1;
                    int remaining = lineRight - penX;
                    int wrapAfter = 0;
                    int availW = floatRight - floatLeft - indentX;
                    for (; pos <= len; pos++) {
                        int c2;
                        if ((c2 = pos == len ? -1 : (int) text.charAt(pos)) == 32 || c2 == 10 || c2 == 9
                                || c2 >= 19 && c2 <= 28 || c2 == -1) {
                            int w;
                            if ((w = measureText(font, text.substring(wordStart, pos))) > remaining) {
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
                                int lastW = strW = measureText(font, text.substring(wordStart, pos));
                                for (; strW < remaining; strW = measureText(font, text.substring(wordStart, pos))) {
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
                                    wordW = measureText(font, text.substring(wordStart, pos));
                                }
                                break;
                            }
                            lastFit = pos;
                            wordW = w;
                            if (c2 != 32) {
                                // Trailing spaces are trimmed from the run before it is stored.
                                for (; text.charAt(pos - 1) == ' '; pos--) {}
                                wordW = pos > wordStart ? measureText(font, text.substring(wordStart, pos)) : 0;
                                break;
                            }
                        }
                    }
                    // Each run is six shorts: start, length, x, y, width and height.
                    if (breakLine == 0) {
                        itemX = penX;
                        lineEndX = penX += wordW;
                        textRuns[cmdIdx++] = (short) wordStart;
                        textRuns[cmdIdx++] = (short) (pos - wordStart);
                        textRuns[cmdIdx++] = (short) itemX;
                        textRuns[cmdIdx++] = (short) lineY;
                        textRuns[cmdIdx++] = (short) wordW;
                        textRuns[cmdIdx++] = (short) fontH;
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
            // An alignment change or line break closes the current segment.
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
                        if (textRuns[hAlignCmdIdx] >= 0) {
                            textRuns[hAlignCmdIdx + 2] += free;
                            hAlignCmdIdx += 6;
                            continue;
                        }
                        hAlignCmdIdx++;
                    }
                    for (; hAlignImgIdx < imgIdx; hAlignImgIdx += 4) {
                        textImages[hAlignImgIdx + 1] += free;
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
                    if (textRuns[vAlignCmdIdx] >= 0) {
                        textRuns[vAlignCmdIdx + 3] += (rowH - textRuns[vAlignCmdIdx + 5]) / 2;
                        vAlignCmdIdx += 6;
                        continue;
                    }
                    vAlignCmdIdx++;
                }
                for (; vAlignImgIdx < imgIdx; vAlignImgIdx += 4) {
                    textImages[vAlignImgIdx + 2] += (rowH - textImages[vAlignImgIdx + 3]) / 2;
                }
                // The next line starts below the tallest item of this one; beyond the float it
                // regains the full width.
                lineY += rowH;
                rowH = fontH;
                if (lineY > floatBottom) {
                    penX = indentX;
                    lineRight = width;
                    floatLeft = 0;
                    floatRight = width;
                } else {
                    penX = indentX > floatLeft ? indentX : floatLeft;
                    lineRight = floatRight;
                }
                lineStartX = penX;
                lineEndX = penX;
                lineTops[lineIdx] = (short) lineY;
                lineIdx++;
            }
        }
        // Pads lines so a floating image at the end lies inside the laid-out height.
        while (lineY <= floatBottom) {
            lineY += fontH;
            lineTops[lineIdx] = (short) lineY;
            lineIdx++;
        }
        laidOutHeight = lineY;
        runCount = cmdIdx;
        imageCount = imgIdx;
        lineCount = lineIdx;
        // last line the view may scroll to while still filling its height
        while (lineIdx > 1) {
            lineIdx--;
            if (lineTops[lineCount - 1] - lineTops[lineIdx - 1] > height) {
                lineIdx++;
                break;
            }
        }
        pageCount = lineIdx;
        layoutReady = true;
        isPageEnd = false;
    }

    /**
     * Draws the runs and images of the current layout at (baseX, baseY), moved up by offset pixels
     * and clipped to the text box; drawing stops at the first entry below the view, as entries are
     * in line order. Negative entries replay font and colour changes.
     */
    private static void drawPage(int font, int baseX, int baseY, int offset) {
        if (!layoutReady) return;
        int savedColor = graphics.getColor();
        int baseFont = font;
        int state = 0;
        int oldClipX = clipX;
        int oldClipY = clipY;
        int oldClipW = clipW;
        int oldClipH = clipH;
        int right = oldClipX + oldClipW;
        int bottom = oldClipY + oldClipH;
        int top = baseY - 1;
        int boxBottom = top + boxH - (outerTop - innerTop << 1) + 2;
        int left = oldClipX < 0 ? 0 : oldClipX;
        int clipTop = top > oldClipY ? top : oldClipY;
        setClipRect(left, clipTop, (240 < right ? 240 : right) - left, (boxBottom < bottom ? boxBottom : bottom) - clipTop);
        while (state < runCount) {
            if (textRuns[state] >= 0) {
                int y;
                // Only runs overlapping 0..viewHeight are drawn.
                if ((y = textRuns[state + 3] - offset) > -textRuns[state + 5] && y <= viewHeight) {
                    int drawY = y + baseY;
                    int drawX = baseX + textRuns[state + 2];
                    short text = textRuns[state];
                    drawText(font, pageText.substring(text, text + textRuns[state + 1]), drawX, drawY, 20);
                } else if (y >= 0) {
                    break;
                }
                state += 6;
                continue;
            }
            int code;
            if ((code = -textRuns[state] - 1) < 16383) {
                font = code == 0 ? baseFont : fontFor(code);
            } else {
                code -= 16383;
                // Colour codes: 0 restores the colour on entry, 6 and 8 give olive, the answer
                // under the cursor and code 20 red, others white.
                graphics.setColor(code == 0 ? savedColor : code == 6 ? 0xAAAA00 : code == 8 ? 0xAAAA00
                        : answerCursor != code - 1 && code != 20 ? 0xFFFFFF : 0xFF0000);
            }
            state++;
        }
        for (state = 0; state < imageCount; state += 4) {
            int y;
            if ((y = textImages[state + 2] - offset) >= -textImages[state + 3] && y < viewHeight) {
                int drawX = baseX + textImages[state + 1];
                short id = textImages[state];
                int drawY = y + baseY;
                // Image ids: 1–4 answer markers, drawn only for the cursor; 3000–8999 trophy
                // pictures; 9000 and up standings rows.
                if (id >= 1 && id <= 4) {
                    if (answerCursor == id - 1) {
                        drawSprite(4, drawX, drawY, 20, 0);
                    }
                } else if (id >= 3000 && id < 9000) {
                    int num = id - 3000;
                    drawY += 34;
                    drawSprite(137, drawX, drawY, 3, 0);
                    if (num == 10) {
                        drawSprite(136, drawX, drawY, 3, 0);
                    } else {
                        drawSprite(num <= 9 ? 126 + num : 126, drawX, drawY, 3, 0);
                    }
                } else if (id >= 9000) {
                    // ranking row: icon, bar background, score on the right and name on the left
                    int barX = 0;
                    int rank = id - 9000;
                    int slot = standingsOrder[rank];
                    drawY += 18;
                    // Rows at or below countingRow use avatar frames from 51, rows above from 73.
                    drawSprite((rank >= countingRow ? 51 : 73) + saveSlots[slot].avatar, 0, drawY - 18, 20, 0);
                    barX += 57;
                    intersectClip(57, drawY, 159, 30);
                    // The bar background tiles every 21 px from 57 to 216, then a cap is drawn at
                    // 216.
                    for (; barX < 216; barX += 21) {
                        drawSprite(140, barX, drawY, 20, 0);
                    }
                    restoreClip();
                    drawSprite(139, 216, drawY, 20, 0);
                    int textY = drawY + (30 - fontHeight(0)) / 2;
                    // scoreText is indexed by rank, which updateStandings fills in standings
                    // order, while name and avatar come from the slot.
                    int scoreW = measureText(32769, saveSlots[rank].scoreText);
                    drawText(rank > countingRow ? 32770 : 32769, "" + saveSlots[rank].scoreText, 216 - scoreW, textY, 20);
                    intersectClip(0, 0, 216 - scoreW, 320);
                    if (gameMode == 3) {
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
        setClipRect(oldClipX, oldClipY, oldClipW, oldClipH);
        graphics.setColor(savedColor);
    }

    // Lays out text in a padded box; align bits 1 and 2 shrink the box horizontally
    // towards the text width, bits 4 and 8 vertically when the text fits on one page.
    private static void layoutTextBox(int style, String text, int x, int y, int width, int height, int padX, int padY, int align, boolean remember) {
        // Padding shrinks the text area, e.g. height 200 with padY 10 leaves 180 px. The text is
        // laid out centred, 2 px narrower than the padded width, and boxPages counts view-sized
        // pages for the confirm box cursor.
        int lines = height - (padY << 1);
        int lineWidth = width - (padX << 1);

        layoutText(-1, style, text, lineWidth - 2, lines, remember, true);

        if ((rowsPerPage = lines / fontHeight(style)) < 1) rowsPerPage = 1;
        boxPages = 1;

        for (int i = 1; i < lineCount; i++) {
            if (lineTops[i] - lineTops[pageIndex] >= viewHeight) {
                pageIndex = i - 1;
                boxPages++;
            }
        }

        lastStep = pageCount - 1;

        boxX = x + padX;
        boxY = y + padY;
        boxW = width - (padX << 1);
        boxH = height - (padY << 1);

        textLeft = boxX;
        textTop = boxY;
        // Short text is centred vertically in the box.
        if (laidOutHeight < boxH) {
            textTop += boxH - laidOutHeight >> 1;
        }

        if (align != 0) {
            if (boxPages == 1) {
                int n = height - (padY << 1) - laidOutHeight;
                if ((align & 0x4) != 0 && (align & 0x8) != 0) {
                    boxY += n >> 1;
                    boxH -= n;
                }
                else if ((align & 0x4) != 0) {
                    boxY = textTop = boxY + boxH - laidOutHeight;
                    boxH = laidOutHeight;
                }
                else if ((align & 0x8) != 0) {
                    textTop = boxY;
                    boxH = laidOutHeight;
                }
            }

            int m = width - (padX << 1) - textWidth;
            if ((align & 0x1) != 0 && (align & 0x2) != 0) {
                boxX += m >> 1;
                boxW -= m;
            }
            else if ((align & 0x1) != 0) {
                boxX += m >> 1;
                boxW -= m >> 1;
            }
            else if ((align & 0x2) != 0) {
                boxW -= m >> 1;
            }
        }

        // The box grows back by the padding, so boxX..boxH describe the frame while textLeft and
        // textTop stay on the text.
        boxX -= padX;
        boxY -= padY;
        boxW += padX << 1;
        boxH += padY << 1;
        boxStyle = style;
        pageIndex = 0;
    }

    // 2 moves one line down, 4 one line up; returns false at either end
    private static boolean scrollLine(int direction) {
        // Going up from between lines first snaps back to the current line's top.
        if (direction == 4 && (scrollPos & 0x3FF) != 0 && !isScrollAnimating()) {
            beginScroll(250, -(scrollPos - (lineTops[pageIndex] << 10)));
            return true;
        }
        if (direction == 2 && ++pageIndex > lastStep) {
            pageIndex = lastStep;
            return false;
        }
        if (direction == 4 && --pageIndex < 0) {
            pageIndex = 0;
            return false;
        }
        // Moves to the new line's top in an eased 250 ms scroll.
        beginScroll(250, (lineTops[pageIndex] << 10) - scrollPos);
        return true;
    }

    /**
     * Blocking multi-tap text entry run on the worker thread: loads the letter tables (51 letters
     * and 11 start offsets from b0), runs its own timer, key and repaint loop until input ends or
     * the thread stops, and returns the text. Input is limited to 8 characters; inGame is cleared
     * meanwhile and restored after.
     */
    private static String showDialog(String title, String initialText, int width, int arrowWidthP1) {
        letters = loadBlock(0, 0, 51, null);

        letterStarts = loadBlock(0, 51, 11, null);

        maxTextLength = 8;

        if (initialText == null) {
            inputText = "";
        } else {
            inputText = initialText;
        }
        letterIndex = 0;

        dialogOpen = true;
        inputDone = false;

        lastDigit = -1;

        lastLetterTime = animTime;

        boolean savedInput = inGame;
        inGame = false;

        resetKeys();

        needsRepaint = true;

        while (!inputDone && gameThread != null) {

            while (debugMode) {
                try {
                    Thread.sleep(100L);
                } catch (Exception exception) {}
                if (gameThread == null)
                    break;
            }
            updateTimer();

            processKeyEvents();
            if (gameThread == null)
                break;
            do {
                instance.requestRepaint();
                repaintPending = false;

                try {
                    Thread.yield();
                } catch (Exception exception) {}
            } while (!framePainted || repaintPending);
            needsRepaint = false;
        }

        letters = null;
        letterStarts = null;

        dialogOpen = false;

        inGame = savedInput;

        return inputText;
    }

    /**
     * Linear search in a bitmap font's character list; unknown characters map to glyph 0.
     */
    private static int indexOfChar(int font, char c) {
        for (int i = 0; i < dataHeader[3 + (font + 1 - 3)] - dataHeader[3 + (font - 3)]; i++) {
            if (dataHeader[4 + (dataHeader[3 + (font - 3)] + i)] == c) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Non-negative random int, created on first use.
     */
    private static int nextRandom() {
        if (random == null) {
            random = new Random();
        }
        return random.nextInt() & Integer.MAX_VALUE;
    }

    /**
     * Fisher–Yates: position i swaps with a random position from i to the end; for four values j =
     * i + r mod (4-i).
     */
    private static void shuffle(int[] values) {
        int count = values.length;
        for (int i = 0; i < count; i++) {
            int j = i + nextRandom() % (count - i);
            int k = values[i];
            values[i] = values[j];
            values[j] = k;
        }
    }

    /**
     * Maps a layout font number to a preset (32768 | n): 6, the number of the answer under the
     * cursor, and 20 give preset 2; 7 preset 4; 9 preset 5; 8 and other numbers preset 1.
     */
    private static int fontFor(int value) {
        if (value == 6)
            return 32768 | 0x2;
        if (value == 7)
            return 32768 | 0x4;
        if (value == 8)
            return 32768 | 0x1;
        if (value == 9)
            return 32768 | 0x5;
        if (answerCursor == value - 1 || value == 20)
            return 32768 | 0x2;
        return 32768 | 0x1;
    }

    /**
     * Sets the colour of presets 1–5 when apply is true and returns only the case bits, which
     * select system font 0 in drawText; measureText passes false so nothing is drawn or coloured.
     */
    private static int applyTextStyle(int style, boolean apply) {
        boolean upperCase = ((style & 0x2000) != 0);
        boolean lowerCase = ((style & 0x4000) != 0);
        style &= ~0xE000;
        int result = 0;
        switch (style) {
            case 1:
                if (apply) {
                    graphics.setColor(15396848);
                }
                break;
            case 2:
                if (apply) {
                    graphics.setColor(16762368);
                }
                break;
            case 3:
                if (apply) {
                    graphics.setColor(11979737);
                }
                break;
            case 4:
                if (apply) {
                    graphics.setColor(15396848);
                }
                break;
            case 5:
                if (apply) {
                    graphics.setColor(16762368);
                }
                break;
        }
        if (upperCase) {
            result = 8192;
        }
        if (lowerCase) {
            result |= 0x4000;
        }
        return result;
    }

    /**
     * Fills the round banner, refreshes score texts, changes background every 5 rounds at the
     * first player, and sizes the name layout.
     */
    private static void enterTurn() {
        lastActionTick = animTime;
        bannerText = replacePlaceholder(strings[120], "" + (roundsPlayed + 1), 1);
        for (int i = 0; i < playerCount; i++) {
            saveSlots[i].scoreText = "" + saveSlots[i].score;
        }

        if (currentPlayer == 0 && roundsPlayed % 5 == 0) {
            nextBackground();
        }
        measureNames();
    }

    /**
     * Chooses the player-entry layout: when two columns of the widest name plus 116 px of avatars
     * exceed 240 px, wideNames is set, compactLayout follows from the font height and names over
     * 120 px are clipped to their half. E.g. widest 70: 116+140 = 256 > 240.
     */
    private static void measureNames() {
        wideNames = false;
        compactLayout = false;
        clipNames = false;

        if (playerCount > 1) {
            int widest = 0;
            for (int k = 0; k < playerCount; k++)
            {
                widest = widest >= measureText(32769, saveSlots[k].name) ? widest : measureText(32769, saveSlots[k].name);
            }

            if (116 + 2 * widest > 240) {

                wideNames = true;
                if (126 + (fontHeight(0) << 2) + 59 > 290) {
                    compactLayout = true;
                }
                if (widest > 120)
                    clipNames = true;
            }
        }
    }

    /**
     * Draws one player's avatar, name and score in a corner. align is a Graphics anchor the method
     * flips so the text sits beside the avatar; e.g. entry 0 at (0, 0) with 24 gets its name drawn
     * with 20 at x 61.
     */
    private static void drawPlayerEntry(int index, int x, int y, int align) {
        SessionData session = saveSlots[index];

        if (wideNames && (align == 36 || align == 40)) {
            y -= 2 * fontHeight(0);
        }

        if (!compactLayout) {
            // the selected entry blinks for 1.5 s
            int blinkTime = lastActionTick + 1500 - animTime;
            // In fixed-length modes the current player's avatar blinks for 1.5 s: odd 300 ms
            // intervals show it, e.g. 1100 ms left gives interval 3, drawn.
            if (gameMode == 3 || blinkTime < 0 || blinkTime / 300 % 2 == 1 || index != currentPlayer) {

                drawAvatar(session.avatar, x, y, (index == currentPlayer));
            }
        }
        else {
            if (align == 24 || align == 20) {
                y -= 63;
            }
            switch (align) {
                case 20:
                    y += 6;
                    break;
                case 24:
                    y += 6;
                    break;
            }
        }

        int style = (currentPlayer == index) ? 32770 : 32769;

        if (clipNames) {
            if (align == 24 || align == 40) {
                setClipRect(0, 0, 120, 320);
            } else {

                setClipRect(120, 0, 120, 320);
            }
        }

        if (wideNames) {

            switch (align) {
                case 20:
                    align = 24;
                    x -= 6;
                    break;
                case 24:
                    align = 20;
                    x += 6;
                    break;
                case 36:
                    align = 24;
                    x -= 6;
                    break;
                case 40:
                    align = 20;
                    x += 6;
                    break;
            }
            if (align == 24 || align == 40) {
                x += 58;
                if (clipNames)
                {
                    if (measureText(32769, session.name) + 6 > 120) {
                        x = 120;
                        if (align == 24)
                            align = 20;
                        if (align == 40) {
                            align = 36;
                        }
                    }
                }
            }
            y += 63;
        }
        else {

            // Centres the two text lines against the 63 px avatar height.
            int n = (63 - 2 * fontHeight(0)) / 2;

            if (align == 24 || align == 20) {
                y += n;
            } else {

                y -= n;
            }
            switch (align) {
                case 20:
                    align = 24;
                    x -= 3;
                    break;
                case 24:
                    align = 20;
                    x += 61;
                    break;
                case 36:
                    align = 40;
                    x -= 3;
                    y += 63 - fontHeight(0);
                    break;
                case 40:
                    align = 36;
                    x += 61;
                    y += 63 - fontHeight(0);
                    break;
            }
        }
        drawText(style, session.name, x, y, align);
        y += fontHeight(0);
        drawText(style, session.scoreText, x, y, align);

        setClipRect(0, 0, 240, 320);
    }

    private static void enterQuestion() {
        // Picture cards (339 and up) open with a notice unless noticeShown was already true;
        // handleAnswerKey sets it before going back, so the toggle yields false and the question
        // shows directly.
        if (noticeShown = questionNumber >= 339 && !noticeShown) {

            layoutTextBox(32769, strings[118], 22, 6 + ((gameMode == 3) ? (3 + (fontHeight(0) << 1) + 23) : 70), 196, 204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);

            setScrollMode(-1, true);
        } else {

            layoutQuestion();
        }
        lastActionTick = playTime;
    }

    private static void layoutQuestion() {
        layoutTextBox(32769, questionText, 22, 6 + ((gameMode == 3) ? (3 + (fontHeight(0) << 1) + 23) : 70), 196, 204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);

        setScrollMode(-1, true);
    }

    /**
     * The notice lasts 8 s of playTime before the question appears; otherwise time counts down and
     * at below 0 the answers appear.
     */
    private static void updateQuestion() {
        if (noticeShown) {

            if (playTime - lastActionTick >= 8000) {

                noticeShown = false;
                layoutQuestion();
                playSound(14, 128, 1);
            }
        } else {
            if (needsRedraw) {

                layoutQuestion();
                needsRedraw = false;
            }

            countDownAnswerTime();
            if (isTimeUp()) {
                nextAction = 7;
            }
        }
    }

    private static void drawCurrentPlayer() {
        SessionData session = saveSlots[currentPlayer];

        int x = 0;

        // x starts at 0 and moves left only for names wider than 120 px.
        if (x > 120 - measureText(32772, session.name))
            x = 120 - measureText(32772, session.name);
        if (fontHeight(0) << 1 < 52)
        {
            drawSprite(144, x + 111, fontHeight(0) << 1, 20, 4);
        }

        drawAvatar(session.avatar, x + 62, 0, true);
        drawText(32772, session.name, x + 120, 3, 20);
        drawText(32773, session.scoreText, x + 120, fontHeight(0), 20);

        if (gameMode == 3) {
            int iconY = 3 + (fontHeight(0) << 1);
            int iconX = x + 120;
            // One icon per remaining life; the lost life plays five 200 ms frames from 152,
            // starting 500 ms after the loss, with the icon still shown until then.
            for (int n = session.livesLeft; --n >= 0; iconX += 27)
                drawSprite(0, iconX, iconY, 20, 0);
            int frame;
            if ((frame = (animTime - lifeLostTime) / 200) < 0) {
                drawSprite(0, iconX, iconY, 20, 0);
            } else if (frame < 5) {
                drawSprite(152 + frame, iconX, iconY, 20, 0);
            }
        }
    }

    private static void drawTimeLeft() {
        drawTimeBar(timeLeft, computeBonus());
    }

    /**
     * Frame first, then the fill: 25000 ms maps to 138 px, e.g. 12500 gives 69 px.
     */
    private static void drawTimeBar(int barWidth, int limit) {
        drawSprite(151, 45, 287, 20, 0);

        setClipRect(49, 0, 142, 320); int i;
        for (i = 0; i < 142; i += 21) {
            drawSprite(150, i + 49, 287, 20, 0);
        }
        setClipRect(0, 0, 240, 320);

        drawSprite(151, 191, 287, 20, 4);

        if (barWidth > 0) {

            barWidth = barWidth * 138 / 25000;
            drawSprite(149, 51, 290, 24, 4);

            setClipRect(51, 0, barWidth, 320); int j;
            for (j = 0; j < barWidth; j += 4) {
                drawSprite(148, j + 51, 290, 20, 0);
            }
            setClipRect(0, 0, 240, 320);

            drawSprite(149, barWidth + 51, 290, 20, 0);
        }

        if (limit > 0) {
            drawText(32773, "" + limit, 120, 290, 33);
        }
    }

    private static void drawPanel(int x, int y, int w, int h) {

        // tiled background
        saveClip();
        // Tiles the background in 32 px steps, clipped to the panel.
        setClipRect(x, y, w, h);
        for (int n = 0; n < h; n += 32) {
            for (int i = 0; i < w; i += 32) {
                drawSprite(98, x + i, y + n, 20, 0);
            }
        }
        restoreClip();

        x += 3;
        w -= 6;
        y += 3;
        h -= 6;

        // corners
        drawSprite(99, x, y, 40, 0);
        // Corners and 31 px edge tiles use transformed sprites, clipped so partial tiles do not
        // overrun.
        drawSprite(99, x + w, y, 36, 4);
        drawSprite(99, x, y + h, 24, 5);
        drawSprite(99, x + w, y + h, 20, 2);

        // top and bottom edges
        saveClip();
        setClipRect(x, y - 6, w, h + 12);

        for (int edge = x; edge < x + w; edge += 31) {

            drawSprite(100, edge, y, 36, 0);

            drawSprite(100, edge, y + h, 20, 2);
        }

        // left and right edges
        setClipRect(x - 31, y, w + 62, h);

        for (int edge = y; edge < y + h; edge += 31) {

            drawSprite(100, x, edge, 24, 1);

            drawSprite(100, x + w, edge, 20, 3);
        }

        restoreClip();
    }

    private static void enterAnswers() {
        layoutAnswers();
        answerCursor = 0;
        answerLinesBelow = 0;
        needsRedraw = false;
        countAnswerLinesBelow();
    }

    private static void layoutAnswers() {
        StringBuffer buffer = new StringBuffer();

        buffer.append('\024');
        for (int i = 1; i <= 4; i++) {
            buffer.append('\030');
            buffer.append('\031');
            buffer.append(i);
            buffer.append(':');
            buffer.append('\023');
            buffer.append(i);
            buffer.append(':');
            buffer.append(i);
            buffer.append('.');
            buffer.append(' ');
            buffer.append('\032');
            buffer.append(answers[i - 1]);
            buffer.append('\030');
            buffer.append('\n');
        }

        answerBoxHeight = 204 - fontHeight(32773) - 2 - 12;
        layoutTextBox(32769, buffer.toString(), 10, 6 + ((gameMode == 3) ? (3 + (fontHeight(0) << 1) + 23) : 70), 220, answerBoxHeight, 15, 0, 0, true);

        // Scroll mode 2 has bit 0 clear, so key scrolling of the text stays off and
        // handleAnswerKey moves through the answers instead.
        setScrollMode(2, true);
    }

    private static void updateAnswers() {
        if (needsRedraw) {

            layoutAnswers();
            scrollToAnswer();
            needsRedraw = false;

        }
        else {

            countDownAnswerTime();
            if (isTimeUp()) {
                chooseAnswer(-1);
            }
        }
    }

    /**
     * 131076/131078 go back to the question; 131072/131074 move the cursor, first scrolling
     * through a tall answer; 196616 picks the answer under the cursor.
     */
    private static void handleAnswerKey(int selection) {
        if (keyMatches(selection, 131076) || keyMatches(selection, 131078)) {

            nextAction = 6;
            playSound(16, 128, 1);

            noticeShown = true;

            return;
        }

        if (keyMatches(selection, 131072)) {
            if (--answerCursor < 0) {
                answerCursor = 0;
            } else {
                playSound(15, 128, 1);
            }
        }
        if (keyMatches(selection, 131074)) {

            // scroll through an entry taller than the box before moving to the next one
            if (answerLinesBelow > 0)
            {
                // Scrolls by at most one box of lines, or fewer if less remains.
                int i = answerBoxHeight / fontHeight(0) <= answerLinesBelow ? (answerBoxHeight / fontHeight(0)) : answerLinesBelow;
                for (int j = 0; j < i; j++) {
                    scrollLine(2);
                }
                answerLinesBelow -= i;

                return;
            }
            if (++answerCursor >= 4) {

                answerCursor = 3;

                return;
            }
            playSound(15, 128, 1);
        }

        scrollToAnswer();

        if (keyMatches(selection, 196616)) {
            chooseAnswer(answerCursor);
        }
    }

    private static void countAnswerLinesBelow() {
        // Lines of the current answer that overflow the box, e.g. height 100 in an 80 px box with
        // 15 px lines gives 20/15+1 = 2.
        if (linkRecords[answerCursor * 3 + 2] > answerBoxHeight) {
            answerLinesBelow = (linkRecords[answerCursor * 3 + 2] - answerBoxHeight) / fontHeight(0) + 1;
        } else {
            answerLinesBelow = 0;
        }
    }

    private static void scrollToAnswer() {
        // Returns to the top one line per step, then steps down past each earlier answer's lines.
        for (int i = laidOutHeight; i >= 0; i -= fontHeight(0)) {
            scrollLine(4);
        }

        for (int j = 0; j < answerCursor; j++) {

            for (int i = linkRecords[j * 3 + 2] / fontHeight(0); i > 0; i--)
            {
                scrollLine(2);
            }
        }

        countAnswerLinesBelow();
    }

    /**
     * Scores once per question; answered guards later calls, such as a key after a timeout. answer
     * -1 means time ran out. Right answers add computeBonus and may unlock trophies, wrong ones
     * reset the streak and in mode 3 cost a life; the result action follows either way.
     */
    private static void chooseAnswer(int answer) {
        int earned = 0;

        if (!answered)
        {
            answered = true;

            answeredRight = (answer == rightAnswer);

            if (isTimeUp()) {
                answeredRight = false;
            }

            if (++answersGiven >= 50) {
                unlockTrophy(6);
            }

            if (answeredRight) {

                if (gameMode == 3) {

                    // options[3] counts right answers in mode 3 up to 100, unlocking trophies 7, 8
                    // and 9 at 10, 30 and 50.
                    byte score = options[3];
                    if (score < 100) {
                        options[3] = ++score;
                        if (score == 10) {
                            unlockTrophy(7);
                        }
                        if (score == 30) {
                            unlockTrophy(8);
                        }
                        if (score == 50) {
                            unlockTrophy(9);
                        }
                    }
                }

                saveSlots[currentPlayer].correctCount++;

                saveSlots[currentPlayer].streak++;

                // Trophy 3 for answering with less than 2 s left.
                if (timeLeft < 2000) {
                    unlockTrophy(3);
                }
                if (saveSlots[currentPlayer].streak == 3) {
                    unlockTrophy(0);
                }
                earned = computeBonus();
                saveSlots[currentPlayer].score += earned;
                if (earned >= 3000) {
                    unlockTrophy(1);
                }

                playSound(11, 128, 1);

                if (gameMode != 3 && saveSlots[currentPlayer].score >= 30000) {
                    unlockTrophy(4);
                }
            } else {

                saveSlots[currentPlayer].streak = 0;
                if (gameMode == 3) {
                    saveSlots[currentPlayer].livesLeft--;
                    lifeLostTime = animTime + 500;
                    playSound(7, 128, 1);
                }
                else if (answer == -1) {

                    playSound(13, 128, 1);
                } else {

                    playSound(12, 128, 1);
                }
            }
        }

        nextAction = 8;
    }

    /**
     * Orders players by score, best first, and at the end of a game enters each into the mode's
     * top-ten table.
     */
    private static void enterStandings() {
        standingsBannerShown = gameMode == 3;
        if (gameMode == 3) {
            playSound(8, 128, 1);
        } else if (roundsPlayed >= roundCount) {
            playSound(8, 128, 1);
        }
        flagV2b = false;
        lastActionTick = animTime;
        countingRow = playerCount - 1;
        int[] saveScore = new int[playerCount];
        standingsOrder = new int[playerCount];
        for (int i = 0; i < playerCount; i++) {
            standingsOrder[i] = i;
            saveScore[i] = saveSlots[i].score;
        }

        for (int bubbleCount = 0; bubbleCount < playerCount; bubbleCount++) {
            for (int e = 0; e < playerCount - 1; e++) {
                // The >= keeps tied players in slot order.
                if (saveScore[e] >= saveScore[e + 1]) continue;
                int temp = saveScore[e];
                saveScore[e] = saveScore[e + 1];
                saveScore[e + 1] = temp;
                temp = standingsOrder[e];
                standingsOrder[e] = standingsOrder[e + 1];
                standingsOrder[e + 1] = temp;
            }
        }

        if (roundsPlayed >= roundCount) {
            deleteRecord("savegame");
            options[5] = 0;
            options[6] = 0;
            saveOptions();
            for (int i = 0; i < playerCount; i++) {
                int score = saveSlots[i].score;
                int clock = 0;
                int level = 0;
                int position = -1;
                if (scoreTableMode != gameMode || scoreTable == null) {
                    loadScores(gameMode);
                }
                // Inserts before the first lower score, shifting all five int columns and both
                // name columns down one and dropping entry 9.
                for (int u = 0; u < 10; u++) {
                    if (score <= scoreTable[u]) continue;
                    for (int j = 8; j >= u; j--) {
                        for (int k = 0; k < 5; k++) {
                            scoreTable[j + 1 + k * 10] = scoreTable[j + k * 10];
                        }

                        for (int k = 0; k < 2; k++) {
                            scoreTableNames[j + 1 + k * 10] = scoreTableNames[j + k * 10];
                        }
                    }

                    scoreTable[u] = score;
                    scoreTable[u + 10] = u;
                    scoreTable[u + 20] = level;
                    scoreTable[u + 30] = (int) (System.currentTimeMillis() / 1000L);
                    scoreTable[u + 40] = clock;
                    scoreTableNames[u] = saveSlots[i].name;
                    scoreTableNames[u + 10] = "";
                    position = u;
                    break;
                }

                // Renumbers ranks: equal scores share a rank only when their clock column is
                // nonzero; clock is written 0 here, so such rows get their own position.
                if (position >= 0) {
                    int temp = 1;
                    int prev = -1;
                    for (int w = 0; w < 10; w++) {
                        if (scoreTable[w] == prev && scoreTable[w + 40] != 0) {
                            scoreTable[w + 10] = temp;
                        } else {
                            scoreTable[w + 10] = w + 1;
                            temp = w + 1;
                            prev = scoreTable[w];
                        }
                    }

                    saveScores();
                }
            }
        }

        if (!flagV2b) {
            layoutStandings();
        }
        roundDoneText = replacePlaceholder(strings[116], "" + roundsPlayed, 1);
    }

    /**
     * One image line per player, ids 9000+rank, which drawPage draws as standings rows.
     */
    private static void layoutStandings() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < playerCount; i++) {
            buffer.append((char)25);
            buffer.append(i + 9000);
            buffer.append(":\n");
        }

        layoutTextBox(0x8001, buffer.toString(), 30, 48, 180, 242, 0xf, 0, 8, true);
        setScrollMode(-1, true);
    }

    /**
     * Counts scores up from the last rank upward: rows after countingRow show the final score, the
     * counting row interpolates over 750 ms (1000→2500 at 300 ms shows 1600), then countingRow
     * moves up.
     */
    private static void updateStandings() {
        if (flagAc2 && !flagV2b) {
            layoutStandings();
            flagAc2 = false;
        }
        for (int i = 0; i < playerCount; i++) {
            int order = standingsOrder[i];
            saveSlots[i].scoreText = "" + saveSlots[order].previousScore;
            if (i > countingRow) {
                saveSlots[i].scoreText = "" + saveSlots[order].score;
                continue;
            }
            if (i == countingRow) {
                int offset = animTime - lastActionTick;
                if (offset > 750) {
                    offset = 750;
                    countingRow--;
                    lastActionTick = animTime;
                }
                saveSlots[i].scoreText = ""
                        + (saveSlots[order].previousScore + (saveSlots[order].score - saveSlots[order].previousScore) * offset / 750);
            }
        }

    }

    private static void drawStandings() {
        if (flagV2b) {
            int top = 70;
            if (gameMode == 3) {
                top = (fontHeight(0) << 1) + 3 + 23;
            }
            drawFrame(22, top, 196, 204 - fontHeight(0x8005));
            drawPage(boxStyle, textLeft, textTop, scrollPos >> 10);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(4, -1);
        } else if (standingsBannerShown) {
            drawBanner(strings[121], 120, 160);
        } else {
            drawPage(boxStyle, textLeft, textTop, scrollPos >> 10);
            if (roundsPlayed >= roundCount) {
                drawText(0x8003, strings[113], 120, 6, 17);
            } else {
                drawText(0x8003, roundDoneText, 120, 6, 17);
            }
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
        }
        drawSoftKeys(4, 57);
    }

    private static void showAnswerResult() {
        trophyShown = false;
        resultTimeLeft = timeLeft;
        answerShown = false;
        timedOut = timeLeft <= 0;
        resultSoundPlayed = false;
        // Captured before the result screen drains it into the displayed score.
        bonusLeft = computeBonus();
    }

    /**
     * Each line fills %1 rank, %2 name and %3 points of string 104.
     */
    private static void layoutScoreTable() {
        loadScores(gameMode);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            String rank = "" + scoreTable[i + 10];
            String name = scoreTableNames[i];
            String points = "" + scoreTable[i];
            String[] format = { rank, name, points };
            buffer.append(replacePlaceholders(strings[104], format));
        }

        int top = 2 * (fontHeight(0) / 6) + fontHeight(0);
        layoutTextBox(0x8001, buffer.toString(), 30, top + fontHeight(0) + 12 + 3, 180,
                320 - top - 30 - 12 - fontHeight(0) - 12, 0xf, 0, 12, true);
        setScrollMode(-1, true);
    }

    /**
     * Steps the mode with wraparound 0..3 and rebuilds the table.
     */
    private static void cycleScoreTable(boolean increase) {
        playSound(2, 0x80, 1);
        if (increase) {
            gameMode++;
        } else {
            gameMode--;
        }
        if (gameMode >= 4) {
            gameMode = 0;
        }
        if (gameMode < 0) {
            gameMode = 3;
        }
        layoutScoreTable();
    }

    /**
     * Builds the names page: item 1000 at the top, then a 48 px row per player (1001+i) with two
     * avatar icons; focus goes to the slot being edited, or item 1000.
     */
    private static void addNameSlots() {
        int top = getMenuTop();
        clearItems();
        setViewport(0, getMenuTop(), 240, 320 - getMenuTop() - 30);
        keepFocusInView = true;
        menuOpen = true;
        setFocusMode(true);
        addItem(1000, strings[93], 5, 20, 20, top, 200, fontHeight(0));
        setItemFocusable(1000, true);
        top += 50;
        for (int i = 0; i < playerCount; i++) {
            String title = slotNames[i];
            addItem(1001 + i, title, 5, 20, 120, top, 200, 48);
            setItemFocusable(1001 + i, true);
            if (i == currentPlayer) {
                selectItemById(1001 + i);
            }
            // each slot has two icons: one on the right and one on the left of its name
            int iconId = 2000 + (i << 1);
            addArrowItem(iconId);
            addArrowItem(iconId + 1);
            setItemBounds(iconId, 61, top + 6 - 16, 36, 48);
            setItemBounds(iconId + 1, 4, top + 6 - 16, 36, 48);
            top += 48;
        }

        nameClipLeft = 91;
        if (currentPlayer < 0) {
            selectItemById(1000);
        } else {
            selectItemById(1001 + currentPlayer);
        }
        currentPlayer = -1;
        maxHeight = 0;
    }

    /**
     * Avatars wrap within 0..21. A slot without a custom name takes its avatar's default name,
     * string 59+avatar.
     */
    private static void cycleSlotAvatar(boolean increase, int slot) {
        if (increase) {
            slotAvatars[slot]++;
        } else {
            slotAvatars[slot]--;
        }
        if (slotAvatars[slot] < 0) {
            slotAvatars[slot] = 21;
        }
        if (slotAvatars[slot] >= 22) {
            slotAvatars[slot] = 0;
        }
        // bit set in options[4] means the slot has a custom name
        if ((options[4] & 1 << slot) == 0) {
            slotNames[slot] = strings[59 + slotAvatars[slot]];
            setItemText(1001 + slot, slotNames[slot]);
        }
        playSound(2, 0x80, 1);
    }

    private static void loadSlotNames() {
        slotNames = new String[4];
        slotAvatars = new int[4];
        byte[] data;
        // Without a record the default names and avatars are used.
        if ((data = loadRecord("names")) == null) {
            resetSlotNames();
            return;
        }
        try {
            byteIn = new ByteArrayInputStream(data);
            dataInB = new DataInputStream(byteIn);
            for (int i = 0; i < 4; i++) {
                slotAvatars[i] = dataInB.readInt();
                slotNames[i] = dataInB.readUTF();
            }
            byteIn = null;
            dataInB = null;
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void resetSlotNames() {
        for (int i = 0; i < 4; i++) {
            slotAvatars[i] = i;
            slotNames[i] = strings[i + 59];
        }
    }

    /**
     * Recomputes the custom-name bits: a name equal to its avatar's default counts as not custom.
     * Options are saved only when the mask changed.
     */
    private static void saveSlotNames() {
        byte oldValue = options[4];
        int flag = 0;
        try {
            bufferStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufferStream);
            for (int i = 0; i < 4; i++) {
                dataOut.writeInt(slotAvatars[i]);
                dataOut.writeUTF(slotNames[i]);
                flag |= slotNames[i].equals(strings[59 + slotAvatars[i]]) ? 0 : (1 << i);
            }

            byte[] record = bufferStream.toByteArray();
            bufferStream = null;
            dataOut = null;
            saveRecord("names", record);
        } catch (Exception e) {
        }
        if (flag != oldValue) {
            options[4] = (byte) flag;
            saveOptions();
        }
    }

    /**
     * Trophies 0–9 map to title strings 26–35; other values give 0.
     */
    private static int trophyTitleId(int digit) {
        switch (digit) {
            case 0:
                return 26;

            case 1:
                return 27;

            case 2:
                return 28;

            case 3:
                return 29;

            case 4:
                return 30;

            case 5:
                return 31;

            case 6:
                return 32;

            case 7:
                return 33;

            case 8:
                return 34;

            case 9:
                return 35;
        }
        return 0;
    }

    /**
     * Trophies 0–9 map to description strings 46–55.
     */
    private static int trophyTextId(int digit) {
        switch (digit) {
            case 0:
                return 46;

            case 1:
                return 47;

            case 2:
                return 48;

            case 3:
                return 49;

            case 4:
                return 50;

            case 5:
                return 51;

            case 6:
                return 52;

            case 7:
                return 53;

            case 8:
                return 54;

            case 9:
                return 55;
        }
        return 0;
    }

    private static void saveGame() {
        try {
            bufferStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufferStream);
            // header word: bits 0-1 mode, 2-4 player count, 5-7 current player, 8-12 round count, 13+ rounds played
            int data = 0;
            // E.g. mode 1, 2 players, player 1, 10 rounds, 3 played: 1 + 8 + 32 + 2560 + 24576 =
            // 27177.
            data |= gameMode;
            data |= playerCount << 2;
            data |= currentPlayer << 5;
            if (gameMode != 3) {
                data |= roundCount << 8;
            }
            data |= roundsPlayed << 13;
            dataOut.writeInt(data);
            for (int i = 0; i < playerCount; i++) {
                dataOut.writeInt(saveSlots[i].previousScore);
                dataOut.writeInt(saveSlots[i].score);
                if (gameMode == 3) {
                    dataOut.writeInt(saveSlots[i].livesLeft);
                }
                dataOut.writeInt(saveSlots[i].streak);
                dataOut.writeInt(saveSlots[i].correctCount);
            }

            // deckSeed and deckPosition let a resume rebuild the same shuffled deck at the same
            // card.
            dataOut.writeInt(deckSeed);
            dataOut.writeInt(deckPosition);

            byte[] record = bufferStream.toByteArray();
            bufferStream = null;
            dataOut = null;
            // options 5 and 6 mark that a saved session exists.
            if (saveRecord("savegame", record)) {
                options[5] = 1;
                options[6] = 1;
            }
            saveOptions();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void loadTrophies() {
        byte[] data;
        if ((data = loadRecord("trophies")) != null)
            try {
                byteIn = new ByteArrayInputStream(data);
                dataInB = new DataInputStream(byteIn);
                for (int i = 0; i < 10; i++)
                    trophies[i] = dataInB.readBoolean();

                byteIn = null;
                dataInB = null;
                return;
            } catch (Exception e) {
                return;
            }
    }

    /**
     * 1000 to 3000 points by time left: more than 23 s gives 3000, 11500 ms gives
     * 11500×2000/23000+1000 = 2000, negative time 0.
     */
    private static int computeBonus() {
        if (timeLeft < 0)
            return 0;
        else if (timeLeft + 2000 > 25000)
            return 3000;
        return (timeLeft * 2000) / 23000 + 1000;
    }

    private static boolean isTimeUp() {
        return timeLeft < 0;
    }

    /**
     * Card q's strings: 125+5q is the question, the next four its answers. The first stored answer
     * goes to answers[order[0]], which becomes rightAnswer; e.g. order {2, 0, 3, 1} puts it at
     * position 2.
     */
    private static void prepareQuestion() {
        nextQuestion();
        int[] order = new int[4];
        for (int i = 0; i < 4; i++)
            order[i] = i;

        shuffle(order);
        questionText = currentQuestion();
        rightAnswer = order[0];
        for (int i = 0; i < 4; i++)
            answers[order[i]] = strings[125 + (questionNumber * 5) + 1 + i];

        nextRandom();
        answerCursor = 0;
    }

    /**
     * Each question allows 25 s.
     */
    private static void resetAnswerTime() {
        answered = false;
        timeLeft = 25000;
    }

    private static void countDownAnswerTime() {
        timeLeft -= frameTime;
    }

    /**
     * Trophies unlock only in mode 3, except trophy 4. Each unlock saves all ten flags and queues
     * it in newTrophies for pollNewTrophy.
     */
    private static void unlockTrophy(int trophy) {
        if (gameMode != 3 && trophy != 4) {
            return;
        }
        if (trophy < 0 || trophy >= 10) {
            return;
        }
        if (!trophies[trophy]) {
            trophies[trophy] = true;
            newTrophies[trophy] = true;
            try {
                bufferStream = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(bufferStream);
                for (int i = 0; i < 10; i++) {
                    dataOut.writeBoolean(trophies[i]);
                }

                byte[] data = bufferStream.toByteArray();
                bufferStream = null;
                dataOut = null;
                saveRecord("trophies", data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the lowest unannounced trophy and clears its flag, or -1.
     */
    private static int pollNewTrophy() {
        for (int i = 0; i < 10; i++) {
            if (newTrophies[i]) {
                newTrophies[i] = false;
                return i;
            }
        }

        return -1;
    }

    /**
     * Commands by item index: 1 play (page 7, or 6 with a saved game), 6 high scores, 11 end the
     * game, 22 trophies, 15 resume the saved session, 16–20 mode choices, 24–26 player counts.
     */
    private static void runCommand(int action) {
        switch (action) {
        case 1:
            if (options[5] == 0) {
                pushPage(7);
            } else {
                pushPage(6);
            }
            break;

        case 6:
            gameMode = 0;
            layoutScoreTable();
            pushPage(8);
            setScrollMode(-1, true);
            break;

        case 11:
            options[6] = 0;
            saveOptions();
            startRequested = true;
            gameEnded = true;
            playMusic(4);
            playSound(10, 0x80, 1);
            break;

        case 22:
            trophyIndex = 0;
            showTrophy(0);
            pushPage(9);
            setScrollMode(-1, true);
            break;

        case 15:
            byte[] record;
            if ((record = loadRecord("savegame")) != null) {
                try {
                    byteIn = new ByteArrayInputStream(record);
                    int data = (dataInB = new DataInputStream(byteIn)).readInt();
                    // Decodes the header word written by saveGame; mode 3 has no round limit.
                    gameMode = data & 3;
                    playerCount = data >> 2 & 7;
                    currentPlayer = data >> 5 & 7;
                    roundCount = data >> 8 & 31;
                    roundsPlayed = data >> 13 & 65535;
                    if (gameMode == 3) {
                        roundCount = -1;
                    }

                    for (int i = 0; i < playerCount; i++) {
                        saveSlots[i].previousScore = dataInB.readInt();
                        saveSlots[i].score = dataInB.readInt();
                        if (gameMode == 3) {
                            saveSlots[i].livesLeft = dataInB.readInt();
                        }
                        saveSlots[i].streak = dataInB.readInt();
                        saveSlots[i].correctCount = dataInB.readInt();
                        saveSlots[i].name = slotNames[i];
                        saveSlots[i].scoreText = "" + saveSlots[i].score;
                        saveSlots[i].avatar = slotAvatars[i];
                    }

                    deckRandom = dataInB.readInt();
                    deckPosition = dataInB.readInt();
                    // Shuffling from the restored deckRandom reproduces the saved order; the
                    // increment makes nextQuestion's decrement land on the saved card.
                    shuffleDeck();
                    deckPosition++;
                    byteIn = null;
                    dataInB = null;
                } catch (Exception e) {
                }
            }
            resumeRequested = true;
            startRequested = true;
            break;

        case 16:
            pushPage(7);
            break;

        case 17:
            currentPlayer = -1;
            gameMode = 0;
            pushPage(12);
            break;

        case 18:
            currentPlayer = -1;
            gameMode = 1;
            pushPage(12);
            break;

        case 19:
            currentPlayer = -1;
            gameMode = 2;
            pushPage(12);
            break;

        case 20:
            currentPlayer = -1;
            playerCount = 1;
            gameMode = 3;
            pushPage(13);
            break;

        case 21:
            pushPage(11);
            break;

        case 24:
            currentPlayer = -1;
            playerCount = 2;
            pushPage(13);
            break;

        case 25:
            currentPlayer = -1;
            playerCount = 3;
            pushPage(13);
            break;

        case 26:
            currentPlayer = -1;
            playerCount = 4;
            pushPage(13);
            break;
        }
    }

    /**
     * Moves trophyIndex by val with wraparound 0..9 and lays out its page: unlocked trophies show
     * image 3000+index and their text, locked ones image 3010 and a hint, strings 36–45.
     */
    private static void showTrophy(int val) {
        if (val != 0) {
            playSound(2, 0x80, 1);
        }
        if (val > 0) {
            trophyIndex++;
        } else if (val < 0) {
            trophyIndex--;
        }
        if (trophyIndex >= 10) {
            trophyIndex = 0;
        }
        if (trophyIndex < 0) {
            trophyIndex = 9;
        }
        StringBuffer buffer;
        (buffer = new StringBuffer()).append((char) 25);
        if (trophies[trophyIndex]) {
            buffer.append(0xbb8 + trophyIndex);
            buffer.append(":\n");
            buffer.append(strings[trophyTextId(trophyIndex)]);
        } else {
            buffer.append(0xbc2);
            buffer.append(":\n");
            int name = 0;
            switch (trophyIndex) {
            case 0:
                name = 36;
                break;

            case 1:
                name = 37;
                break;

            case 2:
                name = 38;
                break;

            case 3:
                name = 39;
                break;

            case 4:
                name = 40;
                break;

            case 5:
                name = 41;
                break;

            case 6:
                name = 42;
                break;

            case 7:
                name = 43;
                break;

            case 8:
                name = 44;
                break;

            case 9:
                name = 45;
                break;
            }
            buffer.append(strings[name]);
        }
        layoutTextBox(
                0x8001,
                buffer.toString(),
                30,
                2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3,
                180,
                320
                        - (2 * (fontHeight(0) / 6) + fontHeight(0))
                        - 12
                        - 30
                        - fontHeight(0) - 6, 0xf, 0, 8, true);
    }

    private static void drawMenuBackground() {

        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);

        drawSprite(125, 120, 160, 3, 0);

        // On the names page each slot row gets its avatar and a 21 px tiled bar clipped to
        // 79..200.
        if ((menuInitialized && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {

            setClipRect(0, getMenuTop(), 240, 320 - getMenuTop() - 30);
            for (int i = 0; i < playerCount; i++) {
                int x = slotAvatars[i];
                int k;
                int y = (k = indexOfItem(i + 1001)) != -1 ? getItemDrawY(k) : -1;
                int frame = 51;
                if (i != currentPlayer) {
                    frame = 73;
                }
                drawSprite(frame + x, 22, y - 18, 20, 0);
                intersectClip(79, y, 121, 30);
                nameClipRight = 200;
                for (int tmpY = 79; tmpY < 200; tmpY += 21) {
                    drawSprite(140, tmpY, y, 20, 0);
                }
                restoreClip();
                drawSprite(139, 200, y, 20, 0);
                maxItemY = maxItemY >= y + 48 ? maxItemY : y + 48;
            }

            setClipRect(0, 0, 240, 320);

            if (editing) {
                drawSoftKeys(4, 107);
                return;
            }
            drawSoftKeys(4, 5);
            return;
        }

        // The main page draws its frame around the menu, or around the confirm box when one is
        // open.
        if ((menuInitialized && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            drawSprite(1, 240, 0, 24, 0);

            if (confirmShown) {
                drawFrame(boxX - 9, boxY - 9, boxW + 18, boxH + 18);
                return;
            }

            int d;

            if (menuMode != 0 && menuMode != 5) {
                d = 0;
            } else {
                int savedCursor = cursor;
                int m = 0;
                // Measures every item with the cursor moved onto it, then restores the cursor,
                // sizing the frame to the widest label.
                for (int i = 0; i < itemCount; i++) {
                    cursor = i;
                    int style = 32772;
                    int k = menuItems[cursor] << 2;
                    short v = dataShorts[383 + (k + 1)];
                    StringBuffer sb = new StringBuffer();
                    sb.append(strings[dataShorts[383 + (k + 3)]]);
                    int z;
                    if (dataShorts[k + 383] == 4) {
                        sb.append(" : ");
                        sb.append(options[v] != 0 ? strings[9] : strings[10]);
                        z = measureText(style, sb.toString());
                    } else if (dataShorts[k + 383] == 5) {
                        sb.append(" : ");
                        int textWidth = measureText(style, sb.toString()) + 40 + 2 + 3;
                        int half;
                        // the arrow half-size is rounded up to an odd value
                        if (((half = fontHeight(32772) >> 1) & 1) == 0) {
                            half++;
                        }
                        z = textWidth + half * 2;
                    } else {
                        z = measureText(style, sb.toString());
                    }
                    if (z > m) {
                        m = z;
                    }
                }
                cursor = savedCursor;
                d = m;
            }
            int tmpHeight;

            if (menuMode != 0 && menuMode != 5) {
                tmpHeight = 0;
            } else {
                int rowHeight = fontHeight(32772);
                if (menuMode == 5) {
                    rowHeight = getPanelHeight();
                }
                int m;
                // Frame height is capped at the space down to y 287.
                if ((m = itemCount * rowHeight) > 287 - getMenuTop()) {
                    m = 287 - getMenuTop();
                }
                tmpHeight = m;
            }

            int top = getMenuTop();
            drawFrame(120 - d / 2 - 36, top - 9, d + 72, tmpHeight + 18);
            return;
        }
        if (menuMode == 1) {
            drawFrame(9, getMenuTop(), 222, 320 - getMenuTop() - 30);
        }
    }

    /**
     * Main page top is 74, or 46 with a confirm box; other pages start below the title.
     */
    private static int getMenuTop() {
        if ((menuInitialized && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            if (confirmShown) {
                return 46;
            }
            return 74;
        }
        return 2 * (fontHeight(0) / 6) + fontHeight(0);
    }

    /**
     * Soft key strings with an icon: 1, 4, 6 → 122; 2 → 120; 5, 8 → 118; 57 → 124; others -1,
     * drawn as text.
     */
    private static int softKeyIcon(int id) {
        switch (id) {
            case 1:
            case 4:
            case 6:
                return 122;
            case 2:
                return 120;
            case 5:
            case 8:
                return 118;
            case 57:
                return 124;
            default:
                return -1;
        }
    }

    /**
     * Icon items are not focusable, so navigation skips them.
     */
    private static void addArrowItem(int index) {
        addItem(index, "", 5, 20, 0, 0, 0, 0);
        setItemFocusable(index, false);
    }

    private static boolean isOtherPlayer(int player) {
        return player != currentPlayer;
    }

    /**
     * Arrow positions depend on context: in a game on the action and trophy state, in menus on the
     * page.
     */
    private static void drawScrollArrows(boolean drawTopArrow,
                                         boolean drawBottomArrow) {

        if (drawTopArrow) {
            int y;
            if (gameStarted && (inGame || !gameStarted)) {
                if (currentAction == 8 && trophyShown) {
                    y = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 12;
                } else if (currentAction == 6 || currentAction == 7 || currentAction == 8) {
                    y = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 12 - 3;
                } else {
                    y = getMenuTop() - 12;
                }
            } else {
                int currentMenuId;
                if ((currentMenuId = menuInitialized && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                    y = getMenuTop() - 12 - 3;
                } else if (currentMenuId == 9 || currentMenuId == 8) {
                    y = 2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3 - 12;
                } else if (menuMode == 0 || menuMode == 5) {
                    y = getMenuTop() - 21;
                } else {
                    y = getMenuTop() - 12;
                }
            }
            drawSprite(5, 120, y, 17, 0);
        }

        if (drawBottomArrow) {
            int y;
            if (gameStarted && (inGame || !gameStarted)) {
                if ((currentAction != 8 || !trophyShown)
                        && (currentAction == 6 || currentAction == 7 || currentAction == 8)) {
                    y = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70)
                            + (204 - fontHeight(32773));
                } else {
                    y = 287;
                }
            } else if ((menuInitialized && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                y = getMenuTop() + (320 - getMenuTop() - 30) - 3;
            } else if (menuMode == 0 || menuMode == 5) {
                y = 293;
            } else {
                y = 287;
            }
            drawSprite(2, 120, y + 3, 17, 0);
        }
    }

    private static void drawCustomPage(int pageId) {
        if (pageId == 9) {
            drawFrame(9, getMenuTop(), 222, 320 - getMenuTop() - 30);
            drawPage(boxStyle, textLeft, textTop, scrollPos >> 10);
            drawSelectableText(strings[trophyTitleId(trophyIndex)], getMenuTop() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0,
                    pageIndex < pageCount - 1);
            drawSoftKeys(-1, 5);
            return;
        }
        if (pageId == 8) {
            drawFrame(9, getMenuTop(), 222, 320 - getMenuTop() - 30);
            drawPage(boxStyle, textLeft, textTop, scrollPos >> 10);
            String modeName;
            switch (gameMode) {
                case 0:
                    modeName = strings[20];
                    break;
                case 1:
                    modeName = strings[21];
                    break;
                case 2:
                    modeName = strings[22];
                    break;
                case 3:
                    modeName = strings[23];
                    break;
                default:
                    modeName = "";
                    break;
            }
            drawSelectableText(modeName, getMenuTop() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0,
                    pageIndex < pageCount - 1);
            drawSoftKeys(-1, 5);
            return;
        }
        if (pageId == 13) {
            drawScrollArrows(itemsTop + targetScrollY < viewportY, itemsBottom + targetScrollY > viewportY + viewportHeight);
        }
    }

    /**
     * value 0..64 draws value/8 segments 5 px apart, e.g. 40 gives 5.
     */
    private static void drawVolumeBar(int x, int y, int height, int value) {
        int barY = y + height / 2 - 8;
        graphics.setColor(0);
        graphics.fillRect(x - 1, barY - 1, 41, 16);
        int steps = value / 8;
        for (int i = 0; i < steps; i++) {
            drawSprite(6, x + i * 5, barY, 20, 0);
        }
    }

    private static void drawArrows(boolean left, boolean right, int index,
                                   int y) {
        if (!left && !right)
            return;
        int h = fontHeight(32769);
        StringBuffer sb = new StringBuffer();
        sb.append(strings[dataShorts[383 + ((index << 2) + 3)]]);
        sb.append(" : ");
        int w = measureText(32772, sb.toString());
        // Arrows sit either side of the label plus the 40 px bar, centred on 120.
        int vw = ((w + 40) >> 1) + 3;
        if (left)
            drawSprite(3, 120 - vw, y + h / 2, 10, 0);
        if (right)
            drawSprite(4, vw + 120, y + h / 2, 6, 0);
    }

    /**
     * Pages 6, 11 and 12 split the space down to 287 into 2 or 3 rows, clamped between h+5 and 2h;
     * page 7 leaves room for two hint lines.
     */
    private static int getPanelHeight() {
        int h = fontHeight(32769);
        int currentMenuId;
        switch (currentMenuId = menuInitialized && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
            case 6:
            case 11:
            case 12: {
                int n = currentMenuId == 6 ? 2 : 3;
                int min = h + 5;
                int max = h * 2;
                int m;
                if ((m = (287 - getMenuTop()) / n) > max) {
                    return max;
                }
                if (m < min) {
                    return min;
                }
                return m;
            }
            case 7:
                return h + 5 + 2 * fontHeight(0) + 6;
            default:
                return h + 5;
        }
    }

    /**
     * Turning sound on restarts the menu music outside a game; in a game currentMusic -1 lets
     * nextMusic pick a track.
     */
    private static void applyOption(int option) {
        if (option == 0 && options[0] != 0) {
            if (!gameStarted) {
                stopAllSounds();
                playMusic(4);
                return;
            }
            currentMusic = -1;
        }
    }

    private static int getMaxItemWidth() {
        int currentMenuId = menuInitialized && menuDepth >= 0 ? menuStack[menuDepth] : 0;
        // Widest label on the current page, measured as drawn, with room for bars on volume items.
        short k = dataShorts[301 + (dataShorts[currentMenuId + 368] + 2)];

        int w = 0;
        for (int i = 0; i < k; i++) {
            short base = dataShorts[currentMenuId + 368];
            short j = dataShorts[301 + (base + i + 3)];
            short type;
            if ((type = dataShorts[383 + ((j << 2) + 2)]) == 0 || type == 1) {
                int style = 32769;
                short kind;
                int o;
                if ((kind = dataShorts[383 + (j << 2)]) != 5) {
                    String s = strings[dataShorts[383 + ((j << 2) + 3)]];
                    if (kind == 4) {
                        String label = s + " : ";
                        if (options[dataShorts[383 + ((j << 2) + 1)]] == 1) {
                            s = label + strings[9];
                        } else {
                            s = label + strings[10];
                        }
                    }
                    o = measureText(style, s);
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append(strings[dataShorts[383 + ((j << 2) + 3)]]);
                    sb.append(" : ");
                    o = measureText(style, sb.toString()) + 40 + 6 + 24;
                }
                if (o > w) {
                    w = o;
                }
            }
        }
        return w;
    }

    private static void startGame() {
        loadStrings(3);
        loadSprite(2);
        nextBackground();
        gameEnded = false;

        nextAction = -1;
        answered = false;
        morphCount = 0;

        resetSessions:
        if (!resumeRequested) {
            // Round counts: mode 0 5, mode 1 10, mode 2 20, mode 3 endless; an unknown mode skips
            // the reset.
            switch (gameMode) {
                case 0:
                    roundCount = 5;
                    break;
                case 1:
                    roundCount = 10;
                    break;
                case 2:
                    roundCount = 20;
                    break;
                case 3:
                    roundCount = -1;
                    break;
                default:
                    break resetSessions;
            }

            for (int i = 0; i < 4; i++) {
                saveSlots[i].previousScore = 0;
                saveSlots[i].score = 0;
                saveSlots[i].livesLeft = 3;
                saveSlots[i].streak = 0;
                saveSlots[i].correctCount = 0;
            }

            currentPlayer = 0;
            roundsPlayed = 0;
        }

        // Draws the first question; a resume arrives with deckPosition one ahead, so the saved
        // card comes up again.
        prepareQuestion();

        currentAction = 5;
        enterTurn();
        playMusic(6);

        playSound(10, 128, 1);
    }

    /**
     * Alternates between two backgrounds; only background 0 has its own sprite group 3, loaded and
     * unloaded with it.
     */
    private static void nextBackground() {
        if (backgroundIndex >= 0) {
            switch (backgroundOrder[backgroundIndex]) {
                case 0:
                    unloadSprite(3);
                    break;
                default:
                    break;
            }
            backgroundIndex = (backgroundIndex + 1) % 2;
        } else {
            backgroundIndex = 0;
        }
        switch (backgroundOrder[backgroundIndex]) {
            case 0:
                loadSprite(3);
                break;
            default:
                break;
        }
    }

    /**
     * Frame, then the avatar 4 px in, then the selected or plain overlay.
     */
    private static void drawAvatar(int avatar, int x, int y, boolean selected) {
        x += 4;
        y += 3;
        drawSprite(96, x, y, 20, 0);
        drawSprite((selected ? 7 : 29) + avatar, x, y, 20, 0);
        x -= 4;
        y -= 3;
        drawSprite((selected ? 97 : 95), x, y, 20, 0);
    }

    private static void drawBanner(String text, int centerX, int y) {
        int w = measureText(32771, text);
        // Centred on 120: a 31 px left cap, a tiled middle as wide as the text, and a right cap.
        int x = 120 - (w + 62) / 2;
        y -= 29;

        drawSprite(146, x, y, 20, 0);
        x += 31;

        int sx = x;
        saveClip();
        setClipRect(x, 0, w, 320);
        for (int k = 0; k < w; k += 32) {
            drawSprite(145, x + k, y, 20, 0);
        }
        restoreClip();

        drawSprite(147, x + w, y, 20, 0);

        drawText(32771, text, sx, y + (59 - fontHeight(0)) / 2, 20);
    }

    /**
     * Bounces 0, 1, 2, 1, 0, -1, -2, -1 over 800 ms.
     */
    private static int getArrowOffset() {
        int tPos;

        switch (tPos = animTime / 100 % 8) {
            case 3:
                return 1;
            case 4:
                return 0;
            case 5:
            case 7:
                return -1;
            case 6:
                return -2;
            default:
                return tPos;
        }
    }

    private static void drawSelectableText(String text, int y, boolean drawArrows) {
        measureText(32771, text);
        x1 = 32;
        y1 = y + 3;
        x2 = 196;
        y2 = y + 3;
        int offset = getArrowOffset();
        drawSprite(3, x1 + offset, y1, 20, 0);
        drawSprite(4, x2 - offset, y2, 20, 0);
        drawText(32773, text, 120, y, 17);
    }

    /**
     * Tiles 32 px sprites over the area, clipped to it and the saved clip.
     */
    private static void fillTiledArea(int x, int y, int w, int h) {
        saveClip();
        intersectClip(x, y, w, h);
        for (int j = 0; j < h; j += 32) {
            for (int i = 0; i < w; i += 32) {
                drawSprite(98, x + i, y + j, 20, 0);
            }
        }

        restoreClip();
    }

    /**
     * Grows 16 px on each side and fills, then draws 6 px edge tiles and corners around a
     * rectangle 2 px larger, with the highlighted sprite set 101–108.
     */
    private static void drawSelectedFrame(int x, int y, int w, int h) {
        x -= 16;
        w += 32;
        fillTiledArea(x, y, w, h);
        x -= 2;
        y -= 1;
        w += 4;
        h += 4;
        saveClip();
        intersectClip(x + 6, 0, w - 12, 320);
        for (int k = 0; k < w; k += 6) {
            drawSprite(106, x + k, y, 20, 0);
            drawSprite(101, x + k, y + h, 36, 0);
        }
        restoreClip();
        intersectClip(0, y + 6, 240, h - 12);
        for (int k = 0; k < h; k += 6) {
            drawSprite(104, x, y + k, 20, 0);
            drawSprite(105, x + w, y + k, 24, 0);
        }
        restoreClip();

        drawSprite(107, x, y, 20, 0);
        drawSprite(108, x + w, y, 24, 0);
        drawSprite(102, x, y + h, 36, 0);
        drawSprite(103, x + w, y + h, 40, 0);

        restoreClip();
    }

    // Draws a frame
    private static void drawFrame(int x, int y, int w, int h) {
        // Same shape as drawSelectedFrame with the plain sprite set 109–116.
        x -= 16;
        w += 32;
        fillTiledArea(x, y, w, h);

        x -= 2;
        y -= 1;
        w += 4;
        h += 4;

        saveClip();
        intersectClip(x + 6, 0, w - 12, 320);
        for (int k = 0; k < w; k += 6) {
            drawSprite(114, x + k, y, 20, 0);
            drawSprite(109, x + k, y + h, 36, 0);
        }
        restoreClip();
        intersectClip(0, y + 6, 240, h - 12);
        for (int k = 0; k < h; k += 6) {
            drawSprite(112, x, y + k, 20, 0);
            drawSprite(113, x + w, y + k, 24, 0);
        }
        restoreClip();

        drawSprite(115, x, y, 20, 0);
        drawSprite(116, x + w, y, 24, 0);
        drawSprite(110,
                x, y + h, 36, 0);
        drawSprite(111, x + w, y + h, 40, 0);
    }

    /**
     * Packed width << 16 | height for layoutText: markers 16×16 (1048592 = 16<<16 | 16), trophy
     * images 0×68, standings rows 0×48.
     */
    private static int getImageSize(int id) {
        if ((id >= 1) && (id <= 4)) {
            return 1048592;
        }
        if ((id >= 3000) && (id < 9000)) {
            return 68;
        }
        if (id >= 9000) {
            return 48;
        }
        return 0;
    }

    /**
     * Stops the track playing and starts music, noting when it will have run its length.
     */
    private static void playMusic(int music) {
        if (currentMusic >= 0) {
            stopSound(currentMusic);
        }
        currentMusic = music;
        // sound lengths start at index 72
        musicEndTime = animTime + dataInts[music + 72];
        playSound(music, 128, 1);
    }

    /**
     * In menus the first call sets track 4 to start after a 5 s pause; in a game tracks 18 and 5
     * alternate.
     */
    private static void nextMusic() {
        if (currentMusic >= 0) {
            stopSound(currentMusic);
        }

        if (!gameStarted) {
            if (currentMusic == -1) {
                currentMusic = 4;
                musicEndTime = animTime + 5000;
                return;
            }
            currentMusic = 4;
        } else if (inGame || !gameStarted) {
            if (currentMusic == 18) {
                currentMusic = 5;
            } else {
                currentMusic = 18;
            }
        }
        if (currentMusic >= 0) {
            musicEndTime = animTime + dataInts[72
                    + currentMusic];
            playSound(currentMusic, 128, 1);
        }
    }

    private static void saveClip() {
        savedClipLeft = clipX;
        savedClipTop = clipY;
        savedClipWidth = clipW;
        savedClipHeight = clipH;
    }

    /**
     * Goes back to the clip stored by the last saveClip or intersectClip.
     */
    private static void restoreClip() {
        setClipRect(savedClipLeft,
                savedClipTop,
                savedClipWidth,
                savedClipHeight);
    }

    /**
     * Intersects the rectangle with the last saved clip, saves the clip current at the call and
     * applies the result, so restoreClip afterwards returns to the clip before the call.
     */
    private static void intersectClip(int newXLeft, int newYTop,
                                      int newWidth, int newHeight) {
        int xLeft = (savedClipLeft < newXLeft) ? newXLeft : savedClipLeft;
        int yTop = (savedClipTop < newYTop) ? newYTop : savedClipTop;
        int xRight = (savedClipLeft + savedClipWidth <= newXLeft
                + newWidth) ? (savedClipLeft + savedClipWidth)
                : (newXLeft + newWidth);
        int yBottom = (savedClipTop + savedClipHeight <= newYTop
                + newHeight) ? (savedClipTop + savedClipHeight)
                : (newYTop + newHeight);
        saveClip();
        setClipRect(xLeft, yTop, xRight - xLeft, yBottom
                - yTop);
    }

    // linear feedback shift register step
    private static int nextDeckRandom() {
        // Shifts right and, when the bit shifted out was 1, XORs in the tap constant; -(bit) is
        // all ones or zero, selecting it.
        deckRandom = deckRandom >> 1 ^ -(deckRandom & 1) & 0x20000029 & 0x3fffffff;
        return deckRandom;
    }

    /**
     * Fills 0..484 and shuffles from the end (Fisher–Yates) with the shift register, recording the
     * starting state in deckSeed so the same order can be rebuilt.
     */
    private static void shuffleDeck() {
        for (int i = 0; i < questionDeck.length; i++) {
            questionDeck[i] = i;
        }
        deckSeed = deckRandom;
        for (int len = questionDeck.length; len > 0; ) {
            int j = nextDeckRandom() % len;
            len--;
            if (len != j) {
                int swap = questionDeck[j];

                questionDeck[j] = questionDeck[len];
                questionDeck[len] = swap;
            }
        }
    }

    /**
     * Starts past the end so the first nextQuestion takes the last card.
     */
    private static void newDeck() {
        shuffleDeck();
        deckPosition = questionDeck.length;
        nextQuestion();
    }

    /**
     * Takes cards from the end down, reshuffling when the deck runs out; loads the card's string
     * section and picture group into 5-entry caches that evict the oldest, and skips cards with
     * empty question text.
     */
    private static void nextQuestion() {
        for (; ; ) {
            resetKeys();
            deckPosition--;
            if (deckPosition < 0) {

                shuffleDeck();
                deckPosition = questionDeck.length - 1;
            }
            int cardNo = questionDeck[deckPosition];
            questionNumber = cardNo;
            // Ten cards per text group, e.g. card 123 is in group 12, string section 16.
            int textGroup = questionNumber / 10;
            boolean notLoaded = true;
            for (int i = 0; i < loadedSections.length; i++) {
                if (loadedSections[i] == textGroup) {
                    notLoaded = false;
                    break;
                }
            }
            if (notLoaded) {
                if (loadedSections[0] >= 0) {
                    clearStrings(4 + loadedSections[0]);
                }
                for (int i = 1; i < loadedSections.length; i++) {
                    loadedSections[i - 1] = loadedSections[i];
                }
                loadStrings(textGroup + 4);
                loadedSections[loadedSections.length - 1] = textGroup;
            }
            int pictureCard = questionNumber
                    - 339;
            pictureId = -1;
            // Cards 339 to 484 index pictureIds; & 255 keeps the value 0..255, so each such card
            // gets a picture id.
            if ((pictureCard >= 0) && (pictureCard < pictureIds.length)) {
                pictureId = pictureIds[pictureCard] & 255;
            }
            if (pictureId >= 0) {
                // Four pictures per sprite group, loaded as group 4+pictureGroup.
                int pictureGroup = pictureId
                        / 4;
                notLoaded = true;
                for (int i = 0; i < loadedPictureGroups.length; i++) {
                    if (loadedPictureGroups[i] == pictureGroup) {
                        notLoaded = false;
                        break;
                    }
                }
                if (notLoaded) {
                    if (loadedPictureGroups[0] >= 0) {
                        unloadSprite(4 + loadedPictureGroups[0]);
                    }
                    for (int i = 1; i < loadedPictureGroups.length; i++) {
                        loadedPictureGroups[i - 1] = loadedPictureGroups[i];
                    }
                    loadSprite(pictureGroup
                            + 4);
                    loadedPictureGroups[loadedPictureGroups.length - 1] = pictureGroup;
                }
            }
            resetKeys();
            // stop at a card that has a question
            if (currentQuestion().length() != 0) {
                break;
            }
        }
    }

    // The question text of the current card
    private static String currentQuestion() {
        // Question string of the current card.
        return strings[
                125
                        + questionNumber * 5];
    }

    // Rebuilds the rows of the page on top of the stack.
    // Item states: 0 = enabled, 1 = disabled, 2 = hidden.
    private static void layoutPage() {
        // Page records start at dataShorts[301 + dataShorts[368+page]]: mode (top bit masked),
        // title string, item count, then item ids.
        int pageId = menuStack[menuDepth];
        if (pageId == 2) {
            dataShorts[413] = 2;
        }
        if (pageId == 0) {
            dataShorts[413] = 0;
        }
        short pageOffset = dataShorts[pageId + 368];
        menuMode = (short) (dataShorts[301 + pageOffset] & ~0x8000);
        pageTitle = dataShorts[301 + (pageOffset + 1)];
        itemCount = 0;
        firstVisibleRow = 0;
        setScrollMode(0, false);
        int rowHeight = fontHeight(32772);
        if (menuMode == 5) {
            rowHeight = getPanelHeight();
        }
        visibleRows = (287 - getMenuTop()) / rowHeight;
        while (firstVisibleRow > cursor) {
            firstVisibleRow--;
        }
        while (firstVisibleRow + visibleRows <= cursor) {
            firstVisibleRow++;
        }
        // Mode 1 shows a text: source 1 a string, source 2 a score table; mode 2 builds custom
        // pages such as 13.
        if (menuMode != 0 && menuMode != 5) {
            if (menuMode == 1) {
                String text = "";
                short source = dataShorts[301 + (pageOffset + 2)];
                short textId = dataShorts[301 + (pageOffset + 3)];
                switch (source) {
                    case 1:
                        text = strings[textId];
                        break;
                    case 2:
                        if (textId < 256) {
                            text = scoreText(textId);
                        }
                        break;
                    default:
                        break;
                }
                layoutTextBox(32772, text, 18, getMenuTop(), 204, 287 - getMenuTop(), 0, 0, 12, false);
                setScrollMode(-1, false);
                itemCount++;
            } else if (menuMode == 2) {
                if (pageId == 13) {
                    addNameSlots();
                }
            }
        } else {
            int firstEnabled = -1;
            // Hidden items (state 2) are left out; the first enabled one (state 0) is noted.
            for (int slot = 3; slot < dataShorts[301 + (pageOffset + 2)] + 3; slot++) {
                short itemId;
                if ((itemId = dataShorts[301 + (pageOffset + slot)]) != -1 && dataShorts[383 + ((itemId << 2) + 2)] != 2) {
                    menuItems[itemCount] = itemId;
                    if (firstEnabled == -1 && dataShorts[383 + ((itemId << 2) + 2)] == 0) {
                        firstEnabled = itemCount;
                    }
                    itemCount++;
                }
            }
            // A restored cursor on a disabled item moves to the first enabled one.
            if (dataShorts[383 + ((menuItems[cursor] << 2) + 2)] != 0 && firstEnabled > -1) {
                cursor = firstEnabled;
            }
        }
        refreshMetrics();
    }

    /**
     * The cursor is saved per depth, so popPage restores it.
     */
    private static void pushPage(int pageId) {
        if (menuDepth >= 0) {
            savedCursors[menuDepth] = cursor;
        }
        menuDepth++;
        menuStack[menuDepth] = pageId;
        cursor = 0;
        layoutPage();
    }

    private static void popPage() {
        menuDepth--;
        cursor = savedCursors[menuDepth];
        layoutPage();
    }

    private static void refreshMetrics() {
        if (menuMode == 0 || menuMode == 5) {
            fontHeight(32772);
            if (menuMode == 5) {
                getPanelHeight();
            }
            getMenuTop();
        }
    }

    private static void drawArrowsIfShown(boolean canScrollUp, boolean canScrollDown) {
        if (loadingRefresh) {
            return;
        }
        drawScrollArrows(canScrollUp, canScrollDown);
    }

    /**
     * Each side shows an icon when softKeyIcon has one, else the string in grey at the bottom
     * corner; string -1 draws nothing.
     */
    private static void drawSoftKeys(int leftText, int rightText) {
        if (loadingRefresh) {
            return;
        }
        if (drawSoftKeyIcon(true, leftText)) {
            leftText = -1;
        }
        if (drawSoftKeyIcon(false, rightText)) {
            rightText = -1;
        }
        graphics.setColor(11184810);
        if (leftText != -1) {
            drawText(32769, strings[leftText], 3, 319, 36);
        }
        if (rightText != -1) {
            drawText(32769, strings[rightText], 237, 319, 40);
        }
    }

    private static void drawPageTitle() {
        graphics.setColor(16711680);
        drawText(49155, strings[pageTitle], 120, fontHeight(0) / 6, 17);
    }

    /**
     * Menu painter: confirm box, splash, or the current page by menuMode. The right soft key is 5
     * deeper than the root, 8 at the root of a paused game, 7 otherwise.
     */
    private static void paintFrame() {
        setClipRect(0, 0, 240, 320);
        if (confirmShown) {
            drawMenuBackground();
            graphics.setColor(11184810);
            drawPage(32772, textLeft, textTop, scrollPos >> 10);
            drawArrowsIfShown(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(1, 2);
            return;
        }
        if (inSplash) {
            if (options[6] == 0 && splashStep <= 1) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                // splashOffset is 16.16 fixed point
                switch (splashStep) {
                    case 0:
                        // Speed is proportional to the remaining offset in 16.16 fixed point, so
                        // the splash slows as it arrives: at 240 px the speed is 131072, i.e. 2.0,
                        // and the image moves 1 px per ms.
                        splashSpeed = (splashOffset >> 16) * 131072 / 240;
                        splashOffset -= splashSpeed * frameTime / 2;
                        // After 8 s splashStep 2 makes updateMenus leave the splash.
                        if (animTime - splashStartTime > 8000) {
                            splashStep = 2;
                        }
                        break;
                    default:
                        break;
                }
                drawSprite(splashFrame, 120 + (splashOffset >> 16), 160, 3, 0);
            }
            drawSoftKeys(4, -1);
            return;
        }
        drawMenuBackground();
        int rowY = getMenuTop();
        drawPageTitle();
        int leftText = -1;
        boolean canScrollUp = false;
        boolean canScrollDown = false;
        int rightText;
        if (menuDepth > 0) {
            rightText = 5;
        } else if (gameStarted) {
            rightText = 8;
        } else {
            rightText = 7;
        }
        switch (menuMode) {
            case 0:
                for (int row = firstVisibleRow; row < itemCount && row - firstVisibleRow < visibleRows; row++) {
                    int base = menuItems[row] << 2;
                    short kind = dataShorts[base + 383];
                    short value = dataShorts[383 + (base + 1)];
                    short state = dataShorts[383 + (base + 2)];
                    short label = dataShorts[383 + (base + 3)];
                    String text = strings[label];
                    int color = 11184810;
                    if (kind == 4) {
                        String prefix = text + " : ";
                        if (options[value] == 1) {
                            text = prefix + strings[9];
                        } else {
                            text = prefix + strings[10];
                        }
                    }
                    int textX = 120;
                    if (kind == 5) {
                        text = text + " : ";
                        int textWidth;
                        int barX;
                        // Label and 40 px bar are centred together; textX centres the label over
                        // its part.
                        textX = (barX = 120 - ((textWidth = measureText(32772, text)) + 40 >> 1) + textWidth)
                                - (textWidth >> 1);
                        if (value == 0) {
                            drawVolumeBar(barX, rowY, fontHeight(32772), options[1]);
                        } else {
                            drawVolumeBar(barX, rowY, fontHeight(32772), options[value]);
                        }
                    }
                    // Disabled rows are grey, the cursor row white with a soft key label for its
                    // kind.
                    if (state == 1) {
                        color = 5592405;
                    } else if (row == cursor) {
                        color = 16777215;
                        if (kind == 4) {
                            leftText = 6;
                        } else if (kind == 5) {
                            if (value == 0) {
                                leftText = options[1] != 0 ? 10 : 9;
                            } else {
                                leftText = options[value] != 0 ? 10 : 9;
                            }
                        } else {
                            leftText = 4;
                        }
                    }
                    graphics.setColor(color);
                    drawText(row == cursor ? 32773 : 32772, text, textX, rowY, 17);
                    if ((kind == 5 || kind == 6) && row == cursor) {
                        if (!loadingRefresh) {
                            drawArrows(true, true, menuItems[row], rowY);
                        }
                    }
                    rowY += fontHeight(32772);
                }
                if (firstVisibleRow > 0) {
                    canScrollUp = true;
                }
                if (firstVisibleRow < itemCount - visibleRows) {
                    canScrollDown = true;
                }
                drawArrowsIfShown(canScrollUp, canScrollDown);
                drawSoftKeys(leftText, rightText);
                return;
            case 1:
                graphics.setColor(11184810);
                drawPage(32772, 18, textTop, scrollPos >> 10);
                drawArrowsIfShown(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                drawSoftKeys(-1, rightText);
                return;
            case 2:
                drawCustomPage(menuStack[menuDepth]);
                break;
            case 5:
                for (int row = firstVisibleRow; row < itemCount && row - firstVisibleRow < visibleRows; row++) {
                    int base = menuItems[row] << 2;
                    short kind = dataShorts[base + 383];
                    if (dataShorts[383 + (base + 2)] != 1 && row == cursor) {
                        if (kind != 4 && kind != 5) {
                            leftText = 4;
                        } else {
                            leftText = 6;
                        }
                    }
                    int itemId = base >> 2;
                    int itemY = rowY;
                    boolean selected = menuItems[cursor] == itemId;
                    int font = 32769;
                    int selectedFont = 32770;
                    int fontHeight = fontHeight(font);
                    // List rows in panel mode use one frame width, the widest label on the page.
                    int boxWidth = getMaxItemWidth();
                    boolean plainRow = true;
                    switch (menuInitialized && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                        case 6:
                        case 11:
                        case 12:
                            itemY += (getPanelHeight() - fontHeight) / 2;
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
                    // Selected rows get a highlighted frame; plain rows on pages other than 6, 7,
                    // 11 and 12 get none.
                    itemY += 6;
                    if (selected) {
                        drawSelectedFrame(120 - boxWidth / 2, itemY, boxWidth, fontHeight + 4);
                    } else if (!plainRow) {
                        drawFrame(120 - boxWidth / 2, itemY, boxWidth, fontHeight + 4);
                    }
                    itemY += 2;
                    short itemKind;
                    if ((itemKind = dataShorts[383 + (itemId << 2)]) != 5) {
                        String text = strings[dataShorts[383 + ((itemId << 2) + 3)]];
                        if (itemKind == 4) {
                            String prefix = text + " : ";
                            if (options[dataShorts[383 + ((itemId << 2) + 1)]] == 1) {
                                text = prefix + strings[9];
                            } else {
                                text = prefix + strings[10];
                            }
                        }
                        drawText(selected ? selectedFont : font, text, 120, itemY, 17);
                    } else {
                        short settingIndex;
                        if ((settingIndex = dataShorts[383 + ((itemId << 2) + 1)]) == 0) {
                            settingIndex = 1;
                        }
                        String text = strings[dataShorts[383 + ((itemId << 2) + 3)]] + " : ";
                        int textWidth = measureText(font, text);
                        drawText(selected ? selectedFont : font, text, 120 - (textWidth + 40) / 2, itemY, 20);
                        drawVolumeBar(120 - (textWidth + 40) / 2 + textWidth, itemY, fontHeight, options[settingIndex]);
                        if (selected) {
                            drawArrows(true, true, itemId, itemY);
                        }
                    }
                    // Page 7 shows two hint lines under each item.
                    if ((menuInitialized && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 7) {
                        int hintY = itemY + (fontHeight + 2 + 3);
                        if (itemId == 20) {
                            drawText(32769, strings[101], 120, hintY, 17);
                            drawText(32769, strings[102], 120, hintY + fontHeight(0), 17);
                        } else {
                            drawText(32769, strings[103], 120, hintY, 17);
                            drawText(32769, strings[105], 120, hintY + fontHeight(0), 17);
                        }
                    }
                    rowY += getPanelHeight();
                }
                if (firstVisibleRow > 0) {
                    canScrollUp = true;
                }
                if (firstVisibleRow < itemCount - visibleRows) {
                    canScrollDown = true;
                }
                drawArrowsIfShown(canScrollUp, canScrollDown);
                drawSoftKeys(leftText, rightText);
                return;
            default:
                break;
        }
    }

    // Draws an icon in place of the soft key text when one exists.
    private static boolean drawSoftKeyIcon(boolean left, int textId) {
        int icon;
        if (spritesLoaded) {
            icon = softKeyIcon(textId);
        } else {
            icon = -1;
        }
        if (icon == -1) {
            return false;
        }
        int anchor = left ? 36 : 40;
        int x = 3;
        // (anchor & 0xd) == 8 only for 40, the right corner.
        if ((anchor & 0xd) == 8) {
            x = 237;
        }
        drawSprite(icon, x, 317, anchor, 0);
        return true;
    }

    /**
     * Handles setting 0, the main volume: step 100 toggles 0 and 64, positive steps add 8 wrapping
     * from 72 to 0, negative ones subtract 8 wrapping to 64. Volume 0 turns sound off, any other
     * value on, loading the bank; e.g. 64+8 = 72 gives 0 and sound off.
     */
    private static void adjustVolume(int settingId, int step) {
        if (settingId == 0) {
            byte oldVolume = options[1];
            if (step == 100) {
                if (options[1] > 0) {
                    options[1] = 0;
                } else {
                    options[1] = 64;
                }
            } else if (step > 0) {
                if ((options[1] += 8) > 64) {
                    options[1] = 0;
                }
            } else if ((options[1] -= 8) < 0) {
                options[1] = 64;
            }
            if (options[1] == 0) {
                options[0] = 0;
            } else {
                options[0] = 1;
                loadSoundData();
            }
            // Music is restarted or stopped only when sound changes between off and on.
            if (options[1] == 0 && oldVolume != 0 || options[1] != 0 && oldVolume == 0) {
                applyOption(0);
            }
            setVolume(options[1]);
            playSound(3, 128, 1);
            return;
        }
    }

    // Phase 2 runs phase 0 and then phase 1.
    private static void handleSelect(int sprite, int action, int phase) {
        // Only action 0 in phase 0 does anything, sending action 1 to the item; sprite -1 is
        // ignored.
        while (true) {
            if (sprite == -1) {
                return;
            }
            if (phase != 2) {
                break;
            }
            handleSelect(sprite, action, 0);
            phase = 1;
        }
        switch (action) {
            case 0:
                if (phase == 0) {
                    runItemAction(sprite, 1, true);
                }
                return;
            default:
                return;
        }
    }

    private static void focusIfFocusable(int sprite) {
        if (sprites[sprite].focusable) {
            setCurrentItemIndex(sprite);
        }
    }

    /**
     * Runs once: finishes any pending item action and focuses the first active focusable item if
     * nothing is selected.
     */
    private static void checkFocusSprite(boolean fromKey) {
        if (!focusChecked) {
            focusChecked = true;
            if (spriteCount > 0) {
                if (colLeft != -1) {
                    runItemAction(colLeft, 9, false);
                    colLeft = -1;
                }
                if (currentIndex == -1) {
                    for (int first = 0; first < spriteCount; first++) {
                        if (sprites[first].active) {
                            focusIfFocusable(first);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-floating items left of the viewport centre are moved left by leftOverlap, others right
     * by rightOverlap, before distances are compared.
     */
    private static int getLayoutX(int sprite) {
        int x = itemScreenX(sprite);
        if (sprites[sprite & 0xf0ffffff].floating) {
            return x;
        }
        if (x < viewportX + (viewportWidth >> 1)) {
            return x - leftOverlap;
        }
        return x + rightOverlap;
    }

    /**
     * Same as getLayoutX for y, with upperOverlap and bottomOverlap.
     */
    private static int getLayoutY(int sprite) {
        int y = itemScreenY(sprite);
        if (sprites[sprite & 0xf0ffffff].floating) {
            return y;
        }
        if (y < viewportY + (viewportHeight >> 1)) {
            return y - upperOverlap;
        }
        return y + bottomOverlap;
    }

    // Returns -1 when the first candidate lies closer to the axis of movement, 1 when the second does.
    private static int compareDistance(int pos, int size, int firstPos, int firstSize, int secondPos, int secondSize,
            int crossPos, int crossSize, int firstCrossPos, int firstCrossSize, int secondCrossPos,
            int secondCrossSize) {
        // Distances between centres along and across the move direction.
        int firstDelta = Math.abs(pos + (size >> 1) - (firstPos + (firstSize >> 1)));
        int secondDelta = Math.abs(pos + (size >> 1) - (secondPos + (secondSize >> 1)));
        int firstCross = Math.abs(crossPos + (crossSize >> 1) - (firstCrossPos + (firstCrossSize >> 1)));
        int secondCross = Math.abs(crossPos + (crossSize >> 1) - (secondCrossPos + (secondCrossSize >> 1)));
        // Score = 65536×along / (along² + across² + 1): d 10 in line scores 6488, d 10 with 10
        // across 3260, so aligned candidates win.
        int firstScore = (firstDelta << 16) / (firstDelta * firstDelta + firstCross * firstCross + 1);
        int secondScore = (secondDelta << 16) / (secondDelta * secondDelta + secondCross * secondCross + 1);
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
        // Candidates not strictly beyond the current item in the direction of motion, or not
        // focusable, are rejected.
        if (dx > 0 && candidateX + candidateWidth <= x + width || dx < 0 && candidateX >= x
                || dy > 0 && candidateY + candidateHeight <= y + height || dy < 0 && candidateY >= y
                || !sprites[candidate & 0xf0ffffff].focusable) {
            return best;
        }
        if (best == -1) {
            return candidate;
        }
        int candX = getLayoutX(candidate);
        int candY = getLayoutY(candidate);
        int candWidth = sprites[candidate & 0xf0ffffff].width;
        int candHeight = sprites[candidate & 0xf0ffffff].height;
        int bestX = getLayoutX(best);
        int bestY = getLayoutY(best);
        int bestWidth = sprites[best & 0xf0ffffff].width;
        int bestHeight = sprites[best & 0xf0ffffff].height;
        // Vertical-only mode ignores x when comparing.
        if (verticalOnly) {
            x = 0;
            candX = 0;
            bestX = 0;
            width = 1;
            candWidth = 1;
            bestWidth = 1;
        }
        if (dy == 0
                ? compareDistance(x, width, candX, candWidth, bestX, bestWidth, y, height, candY, candHeight, bestY, bestHeight) == -1
                : compareDistance(y, height, candY, candHeight, bestY, bestHeight, x, width, candX, candWidth, bestX, bestWidth) == -1) {
            return candidate;
        }
        return best;
    }

    /**
     * Moves focus among the menu items with direction keys. A key arriving without focus only sets
     * focus. 196623 activates; 131096/131098 move sideways (only when clampScrollX), 131083/131085
     * move up and down.
     */
    private static void handleNavigation(int key) {
        if (menuLocked || spriteCount <= 0 || !menuOpen) {
            return;
        }
        boolean hadFocus = currentIndex != -1;
        if (focusChecked && currentIndex == -1) {
            setCurrentItemIndex(0);
        }
        if (!focusChecked) {
            checkFocusSprite(true);
            if (currentIndex == -1) {
                focusIfFocusable(0);
            }
        }
        if (!hadFocus) {
            return;
        }
        if (keyMatches(key, 196623)) {
            handleSelect(currentIndex, 0, 0);
            return;
        }
        int dx = 0;
        int dy = 0;
        if (keyMatches(key, 131096) && clampScrollX) {
            dx--;
        }
        if (keyMatches(key, 131098) && clampScrollX) {
            dx++;
        }
        if (keyMatches(key, 131083)) {
            dy--;
        }
        if (keyMatches(key, 131085)) {
            dy++;
        }
        if (dx == 0 && dy == 0) {
            return;
        }
        int best = -1;
        int focusX = getLayoutX(currentIndex);
        int focusY = getLayoutY(currentIndex);
        int focusWidth = sprites[currentIndex].width;
        int focusHeight = sprites[currentIndex].height;
        // How far scrollable sprites reach past the area on each side
        leftOverlap = 0;
        // How far scrollable items reach beyond the viewport on each side, measured from the item
        // bounds.
        rightOverlap = 0;
        bottomOverlap = 0;
        upperOverlap = 0;
        for (int index = 0; index < spriteCount; index++) {
            if (!sprites[index].floating && sprites[index].focusable) {
                int x = itemScreenX(index);
                int y = itemScreenY(index);
                int width = sprites[index].width;
                if (y + sprites[index].height > itemsTop && y < itemsBottom) {
                    if (x < viewportX && x > itemsLeft && x - itemsLeft > leftOverlap) {
                        leftOverlap = x - itemsLeft;
                    } else if (x > viewportX + viewportWidth && x < itemsRight && itemsRight - x > rightOverlap) {
                        rightOverlap = itemsRight - x;
                    }
                }
                if (x + width > itemsLeft && x < itemsRight) {
                    if (y < viewportY && y > itemsTop && y - itemsTop > upperOverlap) {
                        upperOverlap = y - itemsTop;
                    } else if (y > viewportY + viewportHeight && y < itemsBottom && itemsBottom - y > bottomOverlap) {
                        bottomOverlap = itemsBottom - y;
                    }
                }
            }
        }
        // Keeps the best active candidate in the direction of the key.
        for (int index = 0; index < spriteCount; index++) {
            if (index != currentIndex && sprites[index].active) {
                best = pickCloser(dx, dy, focusX, focusY, focusWidth, focusHeight, getLayoutX(index),
                        getLayoutY(index), sprites[index].width, sprites[index].height, index, best);
            }
        }
        if (best != -1) {
            setCurrentItemIndex(best & 0xf0ffffff);
        }
    }

}
