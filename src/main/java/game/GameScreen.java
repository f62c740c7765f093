/*
 * Runs a complete quiz game on one full-screen canvas and one game thread. run() loads the packed
 * index, options, strings and sprites, then loops: it advances a smoothed clock, drains the key
 * queue that keyPressed and keyReleased fill under lock, and updates either the menus or the quiz
 * phase machine (turn, question, answers, result, standings). It then asks paint() for a frame and
 * yields until that frame is drawn. Raw sprite frames are turned into uncompressed PNG images in
 * memory. Marked-up text is laid out into runs and line tops that paintPage draws with eased
 * scrolling. All state lives in static fields that these paths share, and scores, names, trophies,
 * options and a saved game are kept in record stores whose names start with "a".
 */
package game;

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
import com.nokia.mid.ui.DirectUtils;

/**
 * Every field and most methods are static, so the game thread, the paint callback and the key
 * callbacks all see one set of state; only the key queue and the held-key table are touched under
 * lock.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * Lookup table for CRC-32, built on the first call to updateCrc and reused for every PNG chunk
     * after that.
     */
    private static int[] crc32Table;
    /**
     * Running CRC of the chunk being written; writeChunk sets it to -1 first and appends its
     * complement at the end.
     */
    private static int crc;
    /**
     * Write position in imageBuffer while encodePng builds a PNG; when encoding ends it is the
     * encoded length.
     */
    private static int pngLength;
    /**
     * Number of filled entries in queuedKeys and queuedPresses; it is read and written only while
     * holding lock.
     */
    private static int queuedKeyCount;
    /**
     * Set by encodePng when the frame has no palette; the copy routines then move four bytes per
     * pixel instead of one.
     */
    private static boolean trueColour;
    private static byte[] ihdrType = "IHDR".getBytes();
    private static byte[] paletteChunk = "PLTE".getBytes();
    private static byte[] trnsType = "tRNS".getBytes();
    private static byte[] iendChunk = "IEND".getBytes();
    private static byte[] idatChunk = "IDAT".getBytes();
    /**
     * Colour tables read from the "p" resource, one short per entry in 5-6-5 bit RGB; entry 0 of
     * each table is not read from the stream.
     */
    private static short[][] palettes;
    private static boolean palettesLoaded = false;
    /**
     * Holds one chunk's data while it is written; its 4096 bytes bound how much pixel data a
     * single stored deflate block can carry.
     */
    private static byte[] chunkBuffer = new byte[4096];
    /**
     * Shared work area: raw frame pixels are read into its tail and the PNG is assembled from its
     * start, so the two regions meet only for frames near the array size.
     */
    private static byte[] imageBuffer = new byte[137800];
    /**
     * Palette number of the frame being converted; 0xff means four bytes per pixel and no palette.
     */
    private static int paletteIndex;
    /**
     * True while imageBuffer holds a transposed copy, which tells encodePng to swap width and
     * height.
     */
    private static boolean transposedFrame;
    private static int pixelWidth;
    private static int pixelHeight;
    /**
     * Unchanged copy of the current frame's raw pixels, the source for every flipped or transposed
     * variant.
     */
    private static byte[] decodedPixels = new byte[137800];
    /**
     * Offset in imageBuffer at which the raw pixels of the current frame begin.
     */
    private static int pixelStart;
    /**
     * Decoded images by frame slot; the slot range of each sprite group comes from dataShorts.
     */
    private static Image[] frameImages = new Image[185];
    /**
     * For each slot, the transform code of the variant stored in the following slot; 15 ends a run
     * of variants.
     */
    private static int[] frameFlags = new int[185];
    /**
     * Offset into the raw pixels at which encodePng started, measured from pixelStart; the copy
     * routines start writing there.
     */
    private static int cursorIndex;
    /**
     * Point on the elapsedTime clock at which the last started sound is due to end.
     */
    private static int soundEndTime = 0;
    /**
     * Counts loading overlays drawn; its value modulo 3 sets how many dots follow the loading
     * text.
     */
    private static int loadingDots = 0;
    /**
     * One-byte audio state: 0 nothing requested, 1 sounds requested, 2 sound bank loaded.
     */
    private static byte[] soundState;
    /**
     * Player shared by every sound not kept as a prefetched player; it is closed before the next
     * such sound starts.
     */
    private static Player soundPlayer;
    /**
     * Volume in percent, 0 to 100, pushed to every player's VolumeControl.
     */
    private static int volume = 100;
    /**
     * Seventeen sound slots, each null, a raw byte array, or a prefetched Player.
     */
    private static Object[] soundCache;
    private static boolean audioInitialized = false;
    /**
     * Font behind style 0 in drawText, textWidth and getFontHeight; the next three serve styles 1,
     * 2 and 16.
     */
    private static Font fontBoldSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * With fontTick and cachedGraphics, remembers the last font set so drawText can skip setFont;
     * paint resets fontTick to -1 so each frame sets its font again.
     */
    private static int lastFontStyle = -1;
    private static int fontTick = -1;
    private static Graphics cachedGraphics = null;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * clipX, clipY, clipWidth and clipHeight mirror the clip last set through setClip, so saveClip
     * and paintPage can read it without asking Graphics.
     */
    private static int clipX;
    private static int clipY;
    private static int viewportWidth;
    private static int viewportHeight;
    private static int offsetX;
    private static int offsetY;
    /**
     * paintPage draws nothing until layoutText has finished filling the run tables.
     */
    private static boolean layoutReady;
    private static int linesPerBox;
    private static boolean idleWait;
    /**
     * savedLayoutHeight and the other savedLayout fields keep the arguments of the last layoutText
     * call made with scroll set, so run can lay the same text out again when play resumes after a
     * pause.
     */
    private static int savedLayoutHeight;
    private static int layoutHeight;
    /**
     * Number of entries in lineTops after layout: one per line start plus one for the end.
     */
    private static int lineCount;
    private static int layoutW;
    private static int savedLayoutTag;
    /**
     * Times of the last four updates, oldest first, used by updateTiming to average the frame
     * period.
     */
    private static int[] updateTimes = new int[4];
    /**
     * Seven option bytes stored as "ropt": 0 sound on, 1 volume in steps of 8 up to 64, 3 count of
     * correct answers in mode 3, 4 bit mask of players with custom names, 5 and 6 set once a game
     * has been saved.
     */
    private static byte[] optionData;
    /**
     * Start of each digit's letters in letters; letterStarts[d+1] - letterStarts[d] is how many
     * letters digit d cycles through.
     */
    private static byte[] letterStarts;
    /**
     * 499 shorts from the "i" resource: string section bounds from 28, sprite group slot ranges
     * from 83, the first frame slot per frame id from 107, sound data from 284, menus from 305 and
     * 372, menu items from 387; key sets are also read from it.
     */
    private static short[] dataShorts;
    private static int[] nameIndexes;
    private static boolean hasTouch;
    private static boolean hasKeyHandler;
    private static long lastPollTime;
    private static int currentSound = -1;
    private static boolean frameDone;
    private static int dotPhase;
    /**
     * Stream of the resource opened last by openStream; closeStream closes it and sets it to null.
     */
    private static DataInputStream resourceStream;
  /**
   * All text by string id; only the sections that loadStrings has read are non-null.
   */
  private static String[] strings = new String[2592];
    /**
     * Queued key events, stored as key code plus 50; queuedPresses holds whether each was a press.
     */
    private static int[] queuedKeys = new int[20];
    /**
     * Held state per shifted key code 0 to 110; a release is handled only while its key is marked
     * down.
     */
    private static boolean[] keysDown = new boolean[111];
    private static boolean[] queuedPresses = new boolean[20];
    private static int currentMenu = 0;
    private static boolean framePainted;
    private static Graphics graphics;
    /**
     * Set only by requestFrame, so paint draws only frames the game thread asked for and ignores
     * system repaints.
     */
    private static boolean frameRequested = false;
    /**
     * Set by measureNames when name text would not fit between the upper and lower contestants.
     */
    private static boolean tallContestants;
    private static ByteArrayOutputStream bufStream;
    private static DataOutputStream dataOut;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    /**
     * True while the quiz screens, not the menus, receive keys and are painted.
     */
    private static boolean inGame;
    /**
     * Set when the loop wants a new frame this turn.
     */
    private static boolean redrawPending;
    private static boolean nameOverHalf;
    /**
     * Set by hideNotify and cleared by showNotify; run and runDialog sleep in 100 ms steps while
     * it holds.
     */
    public static boolean hidden;
    private static boolean isUpdating;
    private static boolean splashStarted = false;
    /**
     * The MIDlet, used to leave the application from the menu.
     */
    private static MainMidlet app;
    /**
     * Every loop exits once this becomes null, which shutdown does.
     */
    public static Thread gameThread;
    /**
     * The canvas instance that static code paints and injects keys through.
     */
    private static GameScreen instance;
    /**
     * Digit of the previous multi-tap press, or -1 when the next press must start a new letter.
     */
    private static int lastDigit;
    /**
     * Guards the key queue and held-key table; the idle wait in run waits on it and keyPressed
     * notifies it.
     */
    private static Object lock = new Object();
    private static boolean savedLayoutCentered;
    private static boolean keepFocusInView;
    private static boolean isDirty;
    /**
     * Turned on once sprite group 0 is loaded, switching the loading screen from plain rectangles
     * to sprites.
     */
    private static boolean isCursorVisible;
    private static boolean cursorMoved;
    /**
     * True while the result phase shows a newly won trophy instead of the result banner.
     */
    private static boolean trophyShown;
    private static int mySlot;
    /**
     * Text whose runs are in textRuns; while null, updateScroll does nothing.
     */
    private static String pageText;
    /**
     * Stack of menu ids; menuDepth is the index of the top entry and savedCursors keeps each
     * level's selected row.
     */
    private static int[] menuStack = new int[6];
    private static int[] scrollStack = new int[6];
    private static int[] itemSlots = new int[8];
    /**
     * Number of players in the current game, 1 to 4.
     */
    private static int playersInGame;
    private static int cursorY;
    private static int firstVisible;
    private static int namesBottom;
    private static int bulletTimer;
    private static int hitTimer;
    private static int bestScore;
  private static int bossHealth = 100;
    private static int bonusCount;
    /**
     * Index of the player whose turn it is; on the names page, the row being edited or -1.
     */
    private static int currentPlayer;
    private static boolean focusMovedByKey;
    /**
     * Session data for up to four players: name, score, score text, avatar, lives, streak and
     * counts.
     */
    private static SessionData[] players;
    /**
     * Highlighted answer 0 to 3; paintPage and fontStyleFor also read it to draw that answer
     * highlighted.
     */
    private static int answerCursor;
    private static int jumpPower;
    /**
     * Height available for the answer list, used to decide how far a long answer must be scrolled.
     */
    private static int answerBoxHeight;
    /**
     * Font lines of the highlighted answer that still lie below the visible box.
     */
    private static int answerLinesBelow;
    private static int enemyCount;
    private static int bulletCount;
    private static int itemsRight;
    /**
     * itemsLeft, itemsTop, itemsRight and itemsBottom form the bounding box of all widgets;
     * clearItems resets it to an empty box of MAX and MIN values.
     */
    private static int itemsTop;
    private static boolean widgetKeysOff;
    private static int itemsBottom;
    /**
     * Slot index of the focused widget, or -1 when none has focus.
     */
    private static int activeItem;
    private static int staffLeds;
    /**
     * Bonus not yet shown in the result count-up; the displayed score is score minus this.
     */
    private static int bonusLeft;
    private static int composite;
    private static int[] scoreTable;
    /**
     * While set, focusItem(-1) clears focus; otherwise a request to clear focus is ignored.
     * clearItems sets it.
     */
    private static boolean cameraLocked;
    /**
     * Game variant 0 to 3; variant 3 has lives and no round limit. In the score table menu it also
     * selects which table is shown.
     */
    private static int gameMode;
    private static boolean keyConsumed;
    private static boolean hasPointer;
    private static boolean hasChanged;
    /**
     * Set once the correct answer has been shown after a miss, so the reveal appears only once per
     * turn.
     */
    private static boolean answerShown;
    private static boolean hasChanged2;
    private static boolean hasChanged3;
    private static boolean changedFlag2;
    private static boolean isUniformLayout;
    private static int cycleIndex;
    private static boolean animating2;
    private static int pointerId;
    /**
     * Scroll offset the widget layer eases toward; startScrollX, scrollAnimStart and
     * scrollAnimTime describe the running animation.
     */
    private static int targetScrollX;
    private static int cursorY3;
    // scroll offset in fixed point with 10 fraction bits
    private static int scrollPos;
    private static int leftMargin;
    private static int median;
    private static int fade;
    private static int scrollAnimStart;
    /**
     * Duration in ms of the current eased text scroll; 0 means none is running.
     */
    private static int scrollLength;
    /**
     * Whether the current player's last answer was right.
     */
    private static boolean answeredRight;
    /**
     * Stops a second chooseAnswer for the same question until resetAnswerTime clears it.
     */
    private static boolean answerChosen;
    private static int itemsLeft;
    private static int startScrollX;
    private static int animPhase2;
    private static int[] slotValues;
    /**
     * Names of score table entries at 0 to 9 and one extra string per entry at 10 to 19.
     */
    private static String[] highScoreNames;
    private static int animStep;
    private static int animPhase3;
    private static int bgSpeed;
    private static int bannerY;
    private static int averageStep;
    private static int startScrollY;
    private static int nameClipRight;
    private static int optionCount;
    private static int infoX;
    private static int splashStartTime;
    private static String savedLayoutText;
    /**
     * Layout output: a text run is six shorts (string start, length, x, y, width, height); a
     * negative short is a one-short command, -(code+1) for a font switch or -(code+16384) for a
     * colour.
     */
    private static short[] textRuns = new short[2400];
    private static short[] textBoxes = new short[400];
    /**
     * Inline images, four shorts each: code, x, y and height.
     */
    private static short[] textImages = new short[80];
    /**
     * Pixel top of each laid-out line; entry 0 is always 0.
     */
    private static short[] lineTops = new short[400];
    private static int runCount;
    private static int imageCount;
    private static int pageCount;
    private static int boxCount;
    /**
     * Total height of the last layout in pixels.
     */
    private static int laidOutHeight;
    private static int expCurrent2;
    private static int bitmapIndex;
    private static int pendingSelect;
    private static int fadeAlpha;
    private static int energy;
    private static int hitState;
    private static int odd2;
    private static int hitDuration;
    private static int hostIndicator;
    private static int keyPressFlag;
    private static String hostIndicator2;
    private static boolean timedOut;
    private static int keyPressFlag2;
    private static int spare;
    private static int bottomShift;
    /**
     * Rounds in a game: 5, 10 or 20, or -1 in mode 3.
     */
    private static int roundCount;
    /**
     * Scroll position at the start of the current eased scroll or velocity step.
     */
    private static int scrollFrom;
    /**
     * Sound index of the music track playing, or -1 when none.
     */
    private static int currentMusic;
    /**
     * When the current track is due to end, after which nextMusic picks the next one.
     */
    private static int musicEndTime;
    private static int scrollStart;
    private static int scrollDistance;
    /**
     * Makes the result jingle play once per result screen.
     */
    private static boolean resultSoundPlayed;
    /**
     * Text being typed with multi-tap; runDialog returns it.
     */
    private static String inputText;
    /**
     * Set when two contestant names side by side would be too wide.
     */
    private static boolean wideNames;
    /**
     * Fling speed in 1/1024 pixel per 10 ms step, decayed on each step.
     */
    private static int scrollVelocity;
    /**
     * Milliseconds not yet spent in 10 ms velocity steps.
     */
    private static int scrollStepTime;
    /**
     * viewportX, viewportY, viewportWidth and viewportHeight bound the area scrolled widgets are
     * clipped to.
     */
    private static int viewportX;
    private static int viewportY;
    /**
     * Picture number of each question from 394 on, read from the block resource.
     */
    private static byte[] pictureIds;
    private static byte[] headerBytes;
    /**
     * Set on every menu update so that after a pause the next game update lays the current page
     * out again.
     */
    private static boolean relayoutPending;
    private static Random random;
    /**
     * Round heading built from strings[112].
     */
    private static String roundTitle;
    /**
     * True while a player name is being typed.
     */
    private static boolean nameBeingEdited;
    private static boolean splashSoundPlayed;
    private static boolean downPressed;
    private static boolean soundEnabled;
    /**
     * Gap kept between a focused widget and the viewport edge.
     */
    private static int viewMargin;
    /**
     * Duration in ms of the widget scroll animation.
     */
    private static int scrollAnimTime;
    private static int cellX;
    private static int cellY;
    private static int[] comboTable;
    private static String statusText;
    private static int odd;
    private static boolean vibrationEnabled;
    private static boolean musicEnabled;
    private static boolean confirmShown;
    private static int centerX2;
    private static boolean menuVisible;
    private static boolean pauseRequested;
    private static boolean resumeRequested;
    private static int centerY2;
    private static int[] rowOffsets;
    /**
     * Answer texts in display order; correctAnswer indexes the right one.
     */
    private static String[] answerLabels;
    private static int clipWidth;
    private static int clipHeight;
    private static int margin2;
    private static int gradientLength2;
    private static int cellX2;
    private static boolean isScrolling;
    private static boolean isSelecting;
    private static String shownName;
    private static String[] hintLines;
    private static int cellY2;
    /**
     * First menu row drawn.
     */
    private static int firstVisibleRow;
    private static boolean[] unlockedLevels;
    private static boolean[] completedLevels;
    private static int selectedLevel;
    private static int levelCount;
    private static boolean saveExists;
    private static boolean loadPending;
    private static String titleText;
    /**
     * Remaining answer time in ms, counting down from 25000; negative means time is up.
     */
    private static int answerTimeLeft;
    private static int lives;
    private static int timeLeft;
    private static int comboCount;
    private static int comboTimer;
    /**
     * Completed rounds, a round being one turn for every player.
     */
    private static int roundsPlayed;
    private static int stageIndex;
    private static int stageTimer;
    /**
     * Lets widget activation keys through on release.
     */
    private static boolean widgetsActive;
    private static boolean objectsReady;
    private static int objectCount;
    private static int cameraX;
    private static int cameraY;
    private static int cameraTargetX;
    private static int cameraTargetY;
    private static int shakeTimer;
    private static int shakeAmount;
    private static boolean shaking;
    private static int particleCount;
    private static int[] particleX;
    private static int particleIndex;
    private static int spawnTimer;
    private static int spawnInterval;
    private static int waveIndex;
    private static int waveCount;
    private static int itemTimer;
    private static int itemType;
    private static int effectTimer;
    private static int effectType;
    private static int[] particleY;
    private static int trailCount;
    private static int[] trailX;
    private static int trailIndex;
    private static int[] trailY;
    private static byte[] mapData;
    private static int mapWidth;
    private static int mapHeight;
  /**
   * Milliseconds since start, smoothed by updateTiming.
   */
  private static int elapsedTime;
  /**
   * Milliseconds spent in game; it advances only while inGame, so question timing stops during
   * pauses.
   */
  private static int playTime;
  /**
   * Milliseconds added to elapsedTime by the last update, clamped to 0 or 10 on odd clock jumps.
   */
  private static int frameTime;
  private static int boxHeight;
  /**
   * Paint only the small loading box over the previous frame.
   */
  private static boolean loadingRefresh;
  /**
   * Paint the loading screen instead of the normal frame.
   */
  private static boolean loadingFrame;
  /**
   * Set by showNotify; widget keys are ignored until then.
   */
  private static boolean interactive;
  private static int cursorX;
  private static int scrollY;
  /**
   * Number of updates since resetTiming; drawText uses it to detect a new frame.
   */
  private static int tickCount;
  /**
   * Number of widgets in slots.
   */
  private static int itemCount;
  private static MenuItem[] slots;
  /**
   * While set, widgets are neither drawn nor given events.
   */
  private static boolean blinking;
  /**
   * 0 disables page scrolling; a value with bit 0 set lets up and down keys page through the text.
   */
  private static int scrollMode;
  /**
   * boxX, boxY, boxW and boxH frame the last text box including its insets.
   */
  private static int boxX;
  private static int boxY;
  private static int boxW;
  private static int boxH;
  /**
   * Top left corner where the last text box's text starts.
   */
  private static int textOriginX;
  private static int textOriginY;
  /**
   * Style the last text box was laid out with.
   */
  private static int currentFont;
  /**
   * Line the text is currently scrolled to.
   */
  private static int pageIndex;
  /**
   * True while runDialog collects text.
   */
  private static boolean multiTapActive;
  private static int maxTextLength;
  private static int lastDigitTime;
  /**
   * Which letter of the current digit was typed last.
   */
  private static int letterIndex;
  private static byte[] letters;
  private static boolean inputDone;
  /**
   * True while a picture question shows its intro and picture before its text.
   */
  private static boolean pictureStage;
  /**
   * Standings row whose score is counting up; rows after it show final scores, and -1 means
   * counting is done.
   */
  private static int countingRow;
  /**
   * In mode 3 the standings first show only a banner until it is dismissed.
   */
  private static boolean fullScreen;
  private static boolean landscape;
  private static int correctAnswer;
  /**
   * Trophy shown by the trophy page or the result screen.
   */
  private static int trophyIndex;
  /**
   * Set when the final standings are dismissed; the next loop turn returns to the menus.
   */
  private static boolean gameEnded;
  private static int actorSpawn;
  /**
   * Phase to enter on the next update, or -1 for none.
   */
  private static int nextPhase;
  /**
   * Start of the current phase or turn animation, on elapsedTime or playTime depending on the
   * phase.
   */
  private static int phaseStart;
  /**
   * Position in backgroundOrder of the current background, -1 before the first.
   */
  private static int backgroundIndex;
  /**
   * Shuffled order of the ten backgrounds.
   */
  private static int[] backgroundOrder;
  /**
   * Picture for the current question, or -1 when it has none.
   */
  private static int pictureId;

    private static int[] rgbBuffer;
    private static int rgbWidth;
    private static int rgbHeight;
    private static int rgbOffset;
    private static boolean hasAlpha;
    private static int[] lineOffsets;
    private static int readPos = 0;
    private static byte[] runFlags;
    private static int scrollUnit;
    private static int cursorMoveTime;
    private static int bannerOffset;
    private static int startMillis;
    private static int[] dataInts;
    /**
     * Set once the one-off setup in run has finished; loading progress is painted only after that.
     */
    private static boolean initialized;
    private static long lastTickMillis;
    /**
     * Volume read from the options, kept aside while sound starts switched off.
     */
    private static byte savedVolume;
    /**
     * True from the start of a game until it ends; while set, the menus act as pause menus.
     */
    private static boolean gameStarted;
    private static boolean switchingMode = false;
    private static int lastKeyTime;
    /**
     * Set when a menu action starts or resumes a game; updateMenus then returns false.
     */
    private static boolean leavingMenu;
    /**
     * True while the splash screen runs.
     */
    private static boolean inSplash;
    /**
     * True while a yes/no dialog is open.
     */
    private static boolean confirmOpen;
    private static boolean menuPrepared;
    /**
     * Menu item waiting for the dialog answer; a yes runs it again.
     */
    private static int confirmItem;
    private static String confirmText;
    private static int[] menuOptions;
    private static int menuStackIndex;
    private static int menuCursor;
    private static int menuOptionCount;
    private static int menuType;
    private static int queuedMenu;
    private static int menuScrollTop;
    private static int deferredMenu;
    private static int returnMenu;
    private static int menuVisibleRows;
    private static int confirmCursor;
    private static int boxWidth;
    /**
     * Key being auto-repeated, or 0; repeatCount and repeatTime time the repeats.
     */
    private static int repeatKey;
    private static int repeatCount;
    private static int repeatTime;
    private static boolean animating;
    private static int viewOffsetX;
    private static int viewOffsetY;
    private static int scrollFromX;
    private static int scrollFromY;
    private static int scrollStartTime;
    private static int viewLeft;
    private static int viewTop;
    private static int viewWidth;
    private static int viewHeight;
    private static boolean followFocus;
    private static int focusMargin;
    private static int scrollDuration;
    private static int currentSlot;
    /**
     * Scroll mode restored when a dialog closes.
     */
    private static int savedScrollMode;
    private static int pendingInputMode;
    private static int textX;
    private static int dialogOptionCount;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static boolean textWrap;
    private static int[] jumpTable;
    private static int playerCount;
    private static boolean[] trophiesUnlocked;
    private static boolean[] trophiesSeen;
    /**
     * nameClipLeft and nameClipRight bound names on the names page horizontally.
     */
    private static int nameClipLeft;
    /**
     * Splash state: 0 picture slides in, 1 slides out, 2 finished, 666 being skipped.
     */
    private static int splashState;
    private static int currentScreen;
    private static int nextScreen;
    private static int screenStartTime;
    /**
     * Set when a saved game is loaded so resetGame keeps the loaded scores.
     */
    private static boolean resumingGame;
    /**
     * Answers given since the last data reset; 50 unlocks trophy 6.
     */
    private static int answersGiven;
    /**
     * Permutation of the 495 question numbers.
     */
    private static int[] questionDeck;
    /**
     * The next question is questionDeck[deckPosition - 1]; questions are drawn from the back.
     */
    private static int deckPosition;
    /**
     * Up to five question string sections kept loaded, oldest first.
     */
    private static int[] loadedSections;
    /**
     * Up to five picture sprite groups kept loaded, oldest first.
     */
    private static int[] loadedPictureGroups;
    /**
     * Shift-register state that orders the deck.
     */
    private static int deckRandom;

    private static int[] pngPalette;

    private static int pngWidth;

    private static int pngHeight;

    private static byte[] iendTag = "IEND".getBytes();

    private static byte[] idatTag = "IDAT".getBytes();

    private static byte[] readBuffer = new byte[4096];

    private static byte[] compressedData = new byte[137800];

    private static int compressedLength;

    private static int bitBuffer;
    private static int bitCount = 0;

    private static byte[] inflatedData = new byte[137800];

    private static int inflatedLength;

    private static int readPosition;

    private static int bytePosition = 0;

    private static int bitPosition = 0;
    private static byte[] imageData = new byte[137800];

    private static int frameInterval = 100;

    private static Font smallBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static int keyPressed = 0;

    private static int keyReleased;

    private static int currentTime;

    private static int lastTime;

    private static int frameDelta;

    private static int canvasWidth;

    private static int canvasHeight;

    private static byte[] settings;

    private static short[] menuData;

    private static boolean running;

    private static boolean softkeyIconsEnabled;

    private static boolean controlsHidden;

    private static String[] texts = new String[2592];

    private static boolean gameInProgress;

    private static boolean repaintNeeded;

    private static boolean menuDrawn;

    private static boolean textPageActive;

    private static boolean useMenuStyles;

    /**
     * Selected row of each menu level below the top of the stack.
     */
    private static int[] savedCursors = new int[6];

    /**
     * Item ids of the rows of the current menu, with hidden items left out.
     */
    private static int[] visibleItems = new int[8];

    private static int menuDepth;

    /**
     * Selected row in the current menu.
     */
    private static int selectedIndex;

    private static int menuTitle;

    /**
     * Number of menu rows that fit in the panel.
     */
    private static int visibleRows;

    private static boolean focusNavigationEnabled;

    /**
     * scrollLeft, scrollRight, scrollDown and scrollUp say how far scrollable widgets reach past
     * the viewport, so navigation treats them as further away.
     */
    private static int scrollLeft;

    private static int scrollRight;

    private static int scrollDown;

    private static int scrollUp;

    private static int viewRight;

    private static int viewBottom;

    private static int widgetCount;


    private static boolean focusInitialized;

    private static int focusedWidget;

    private static boolean navigationLocked;

    /**
     * Left and right keys move focus only when set.
     */
    private static boolean horizontalNavigation;

    /**
     * Navigation then compares only vertical positions.
     */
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

    /**
     * Frame id of the splash picture now sliding; it cycles 112, 111, 109, 110.
     */
    private static int splashFrame;

    /**
     * Horizontal offset of the splash picture.
     */
    private static int splashOffset;

    private static int splashPhase;

    private static int splashPhaseStart;

    private static int splashVelocity;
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
    private static byte[] resourceData;
    private static Player musicPlayer;
    private static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static Font largeBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static int loadedSound = -1;
    private static int queuedSound = -1;
    private static int lastTickCount;
    private static int[] savedClip = new int[4];
    private static byte[] keyStates;
    private static short[] lookupTable;
    private static long lastFrameTime;
    private static int[] counters = new int[20];
    private static boolean actionSeen;
    /**
     * Slot indices in drawing order; the last one is drawn on top.
     */
    private static int[] drawOrder;
    private static boolean clampScrollX;
    private static boolean isDead;
    private static int targetScrollY;
    private static boolean scrolling;
    /**
     * Score table as five columns of ten entries, entry e of column c at e + 10c: score, rank, a
     * zero field, time saved in seconds, and a flag.
     */
    private static int[] highScores;

    private static final int SND_MENU = 1;

    private static final int SCORE_DATA_LEN = 50;     // ten slots, five fields each
    private static final int SCORE_NAME_LEN = 20;     // ten names and ten extra strings
    private static final String SAVE_KEY_PREFIX = "420";  // + table index
    /**
     * Fling velocity keeps 920/1024 of itself per 10 ms step, about 90 percent.
     */
    private static final int SCROLL_SMOOTH = 920;
    /**
     * Extra pixels added below floating images and framed areas.
     */
    private static final short LAYOUT_INSET = 2;
    /**
     * Inline image codes 1 to 4 are answer markers; code minus this is the answer index.
     */
    private static final int ANSWER_IMAGE_FIRST = 1;
    /**
     * Inline image codes from 9000 are standings rows; code minus 9000 is the rank.
     */
    private static final short PLAYER_IMAGE_FIRST = 9000;
    /**
     * Inline image codes 3000 to 8999 are trophies; code minus 3000 is the trophy number, and 3010
     * draws the locked image.
     */
    private static final short TROPHY_IMAGE_FIRST = 3000;
    private static final short TROPHY_IMAGE_END = 9000;
    private static boolean[] moveAllowed = new boolean[20];
    /**
     * Which score table highScores holds; a negative value stops saveScores.
     */
    private static int scoreTableMode;
    /**
     * Scroll mode to restore when play resumes.
     */
    private static int gameScrollMode;
    private static int boxPages;
    private static int lastPage;
    private static int savedLayoutFont;
    private static int savedLayoutWidth;
    /**
     * Widest line of the last layout, used to shrink boxes around their text.
     */
    private static int maxLineWidth;
    private static int nowPage;
    private static int[] crcTable;
    private static int chunkLength;
    private static int chunkCrc;
    private static boolean imageReady;
    private static boolean bufferInUse;
    private static int imageLength;
    private static int frameCounter = 0;
    private static int tickCounter = 0;
    private static Player player;
    private static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int startTime;
    private static int pauseStart;
    private static int pausedTotal;
    private static int[] keyCodes = new int[4];
    private static byte[] settingsData;
    private static byte[] dataHeader;
    private static int[] resourceOffsets;
    private static int resourceCount;
    private static boolean[] trophyFlags = new boolean[20];
    private static int messageCount = 0;
    private static boolean repaintAll;
    private static int keyState = 0;
    private static int keyPressedMask;
    private static int keyReleasedMask;
    private static int lastKeyCode;
    private static int keyHoldStart;
    private static int keyRepeatTime;
    private static int pointerX;
    private static int pointerY;
    private static int dragStartX;
    private static int dragStartY;
    private static int viewX;
    private static int viewY;
    private static int animFrame;
    private static int fadeLevel;
    private static int fadeTarget;
    private static int loadedScoreMode;
    private static short[] itemMetrics = new short[400];
    /**
     * Start of the breaking-heart animation, set 500 ms after a missed answer in mode 3.
     */
    private static int heartBreakStart;
    /**
     * Player index by rank after enterStandings; null between standings screens.
     */
    private static int[] rankOrder;
    private static String standingsTitle;
    private static String questionText;
    private static int answerTime;
    private static int progressCounter;
    private static byte[] inflateBuffer = new byte[4096];
    private static int dataOffset;
    private static int dataLength;
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int frameStart;
    private static int frameEnd;
    private static int dialogId;
    private static int tick;
    private static int[] draw_counter = new int[4];
    private static short[] menuTable;
    private static int[] itemValues;
    private static byte languageIndex;
    private static int[] timers = new int[20];
    private static boolean[] itemFlags = new boolean[111];
    private static boolean gameRunning;
    private static boolean gamePaused;
    private static boolean isOverlay;
    private static boolean customBox;
    private static boolean menuOpen;
    private static int itemIndex;
    private static int menuLayout;
    private static int touchX;
    private static int touchY;
    private static int contentLeft;
    private static int contentRight;
    private static int contentTop;
    private static int contentBottom;
    private static int scrollTarget;
    private static int[] key;
    /**
     * Answer time left when the result phase began, frozen for the time bar.
     */
    private static int resultTimeLeft;
    /**
     * Avatar number 0 to 13 for each name slot.
     */
    private static int[] nameAvatars;
    /**
     * Names on the names page, saved as "names".
     */
    private static String[] playerNames;
    /**
     * Which of the ten trophies are won, saved as "trophies".
     */
    private static boolean[] trophyUnlocked;
    /**
     * Won but not yet announced.
     */
    private static boolean[] trophyNew;
    private static int lineEnd;
    /**
     * Phase: 5 turn start, 6 question, 7 answers, 8 result, 9 standings, 10 round title.
     */
    private static int gameState;
    /**
     * Question number; its text is string 117 + 5n and its answers are the next four strings, the
     * first being correct.
     */
    private static int questionNumber;
    /**
     * Shift-register state the deck was shuffled from, saved so a loaded game rebuilds the same
     * deck.
     */
    private static int deckSeed;
  private static final int STRING_COUNT = 2592;
  private static final int PLAYER_COUNT = 4;

  private static int[] rgbData;

  private static boolean suspended;

  private static int[] clipTable;

  private static boolean stateChanged = false;

  private static int bonusScore;

  private static boolean actorCount;

  private static int leftArrowX;

  private static int leftArrowY;

  private static int rightArrowX;

  private static int rightArrowY;

  private static int actorMax;

  /**
   * backupClipX to backupClipH are the single saved clip used by saveClip, restoreClip and
   * intersectClip; there is no stack, so a second save overwrites the first.
   */
  private static int backupClipX;

  private static int backupClipY;

  private static int backupClipW;

  private static int backupClipH;

    // Computes the CRC-32
    private static void updateCrc(byte[] target, int length) {
        // The table is built once with the reflected polynomial 0xedb88320, the CRC-32 that PNG
        // chunks use.
        if (crc32Table == null) {
            crc32Table = new int[256];
            int n;
            for (n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; ++k) {
                    if ((c & 1) != 0) {
                        c = 0xedb88320 ^ (c >>> 1);
                    } else {
                        c = c >>> 1;
                    }
                }
                crc32Table[n] = c;
            }
        }

        // Each byte is folded in through the table; the caller must start crc at -1 and complement
        // it at the end, as writeChunk does.
        for (int n = 0; n < length; n++) {
            crc = crc32Table[(crc ^ target[n]) & 0xff] ^ (crc >>> 8);
        }
    }

    /**
     * Stores value big-endian at offset in chunkBuffer, as PNG needs for widths, heights and
     * checksums.
     */
    private static void putIntAt(int offset, int value) {
        chunkBuffer[offset] = (byte) ((value >> 24));
        chunkBuffer[offset + 1] = (byte) ((value >>> 16));
        chunkBuffer[offset + 2] = (byte) ((value >>> 8));
        chunkBuffer[offset + 3] = (byte) (value);
    }

    // Appends bytes at the current write position of imageBuffer
    private static void appendBytes(byte[] src, int length) {
        // There is no bounds check; imageBuffer must have room for the whole PNG.
        for (int i = 0; i < length; i++) {
            imageBuffer[pngLength++] = src[i];
        }
    }

    // Appends an int
    private static void appendInt(int value) {
        // Big-endian order, most significant byte first.
        imageBuffer[pngLength++] = (byte) (value >> 24);
        imageBuffer[pngLength++] = (byte) ((value) >>> 16);
        imageBuffer[pngLength++] = (byte) ((value) >>> 8);
        imageBuffer[pngLength++] = (byte) (value);
    }

    // Appends a chunk
    private static void writeChunk(byte[] type, int length) {
        // A chunk is length, type, data, then a CRC over type and data only; an empty IEND chunk
        // therefore takes 12 bytes.
        crc = -1;
        appendInt(length);
        appendBytes(type, 4);
        appendBytes(chunkBuffer, length);
        // The length field is left out of the CRC, which is why type and data are folded in
        // separately after being appended.
        updateCrc(type, 4);
        updateCrc(chunkBuffer, length);
        appendInt(~crc);
    }

    // Encodes the pixels as a PNG
    private static int encodePng(int srcPos) {
        // Writing starts at 0 while the raw pixels sit near the end of the same array, so a large
        // frame's output grows toward its input.
        pngLength = 0;

        // The fixed eight-byte PNG file signature.
        byte[] PNG_SIG = {(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};
        appendBytes(PNG_SIG, 8);

        // A transposed copy is pixelHeight wide and pixelWidth tall.
        int width = transposedFrame ? pixelHeight : pixelWidth;
        int height = transposedFrame ? pixelWidth : pixelHeight;
        int palIdx = paletteIndex;

        putIntAt(0, width);
        putIntAt(4, height);

        // IHDR: bit depth 8 at byte 8, colour type at byte 9.
        chunkBuffer[8] = 8;

        // Colour type: true colour with alpha, or indexed
        trueColour = (palIdx == 0xff);
        if (trueColour) {
            chunkBuffer[9] = 6;
        } else {
            chunkBuffer[9] = 3;
        }

        // Compression, filter and interlace methods all 0, the only values PNG defines for the
        // first two, and no interlacing.
        chunkBuffer[10] = 0;
        chunkBuffer[11] = 0;
        chunkBuffer[12] = 0;

        writeChunk(ihdrType, 13);

        // Indexed frames need a palette chunk and a transparency chunk.
        if (palIdx != 0xff) {
            for (int k = 1; k < palettes[palIdx].length; k++) {
                int col = palettes[palIdx][k];
                int r = (col >> 11) & 0x1F;
                // Each 5-6-5 colour is widened to 8 bits by repeating its top bits: red 31 becomes
                // (31<<3)+(31>>2) = 255, green 63 becomes (63<<2)+(63>>4) = 255. Entry 0 is not
                // written by this loop.
                chunkBuffer[k * 3] = (byte) ((r << 3) + (r >> 2));
                r = (col >> 5) & 0x3F;
                chunkBuffer[k * 3 + 1] = (byte) ((r << 2) + (r >> 4));
                r = col & 0x1F;
                chunkBuffer[k * 3 + 2] = (byte) ((r << 3) + (r >> 2));
            }
            writeChunk(paletteChunk, palettes[palIdx].length * 3 + 3);
            // The tRNS chunk holds one byte, so only palette index 0 gets an alpha value; PNG
            // treats entries without one as opaque.
            writeChunk(trnsType, 1);
        }

        // Remembers where in the raw pixels this encoding started, for the copy routines.
        cursorIndex = srcPos - pixelStart;

        // The zlib stream header goes in its own IDAT; PNG joins all IDAT chunks into one stream,
        // so the blocks and checksum can follow in further chunks.
        chunkBuffer[0] = (byte) 0x78;
        chunkBuffer[1] = (byte) 0xDA;
        writeChunk(idatChunk, 2);

        int len;
        int outPos;
        // s1 and s2 accumulate the Adler-32 checksum zlib requires, reduced modulo 65521 after
        // every byte.
        int s1 = 1;
        int s2 = 0;
        // Each row is preceded by a filter byte, so the stream holds (width + 1) * height units; a
        // 2x1 indexed frame gives 3 units: filter 0, pixel, pixel.
        int n = (width + 1) * height;
        int rest = n;
        int idx = 0;

        // Data goes out as stored (uncompressed) deflate blocks, one per chunk, each small enough
        // for chunkBuffer.
        do {
            len = rest;
            // A true-colour unit takes four bytes, so 1015 units give 4060 bytes; indexed units
            // take one, so 4087 plus the five-byte block header make 4092, both inside 4096.
            if ((paletteIndex == 0xff) && (len > 1015)) {
                len = 1015;
            } else if (len > 4087) {
                len = 4087;
            }
            rest -= len;
            // The first and third source bytes change places on output, so the stored pixel order
            // has blue and red the other way round from PNG's RGBA.
            if (trueColour) {
                int r, g, b, a;
                outPos = 0;
                for (int unit = 0; unit < len; ++unit) {
                    a = 0;
                    // A unit at the start of a row is the filter byte; it writes a single 0 and
                    // consumes no pixel.
                    if ((idx++) % (width + 1) != 0) {
                        r = (imageBuffer[srcPos++] & 255);
                        g = (imageBuffer[srcPos++] & 255);
                        b = (imageBuffer[srcPos++] & 255);
                        a = (imageBuffer[srcPos++] & 255);
                        chunkBuffer[outPos + 5] = (byte) b;
                        s1 += b;
                        s2 += s1;
                        s1 %= 65521;
                        s2 %= 65521;
                        outPos++;
                        chunkBuffer[outPos + 5] = (byte) g;
                        s1 += g;
                        s2 += s1;
                        s1 %= 65521;
                        s2 %= 65521;
                        outPos++;
                        chunkBuffer[outPos + 5] = (byte) r;
                        s1 += r;
                        s2 += s1;
                        s1 %= 65521;
                        s2 %= 65521;
                        outPos++;
                    }
                    chunkBuffer[outPos + 5] = (byte) a;
                    s1 += a;
                    s2 += s1;
                    s1 %= 65521;
                    s2 %= 65521;
                    outPos++;
                }
                // The block length counts bytes, not units.
                len = outPos;
            } else {
                // Indexed frames copy one byte per unit, writing 0 for each row's filter byte.
                for (int k = 0; k < len; ++k) {
                    int r = 0;
                    if ((idx++) % (width + 1) != 0) {
                        r = (imageBuffer[srcPos++] & 255);
                    }
                    chunkBuffer[k + 5] = (byte) r;
                    s1 += r;
                    s2 += s1;
                    s1 %= 65521;
                    s2 %= 65521;
                }
            }
            // Block header bit 0 marks the final block of the deflate stream.
            if (rest == 0) {
                chunkBuffer[0] = (byte) 1;
            } else {
                chunkBuffer[0] = (byte) 0;
            }
            // LEN is little-endian, followed by NLEN, its ones' complement, as stored deflate
            // blocks require.
            chunkBuffer[1] = (byte) len;
            chunkBuffer[2] = (byte) (len >>> 8);
            chunkBuffer[3] = (byte) (65535 - len);
            chunkBuffer[4] = (byte) ((65535 - len) >>> 8);
            writeChunk(idatChunk, len + 5);
        } while (rest > 0);

        // The Adler-32 value, s2 in the high half and s1 in the low half, ends the zlib stream in
        // one more IDAT.
        putIntAt(0, (s2 << 16) + s1);
        writeChunk(idatChunk, 4);

        writeChunk(iendChunk, 0);

        imageLength = pngLength;

        // Returns the source position just past the pixels consumed.
        return srcPos;
    }

    // Creates an image from PNG data
    private static Image decodeImage(byte[] data, int offset, int length) {
        Image image;
        // The offset argument is not applied; the PNG is always read from the start of data for
        // length bytes.
        image = Image.createImage(data, 0, length);
        return image;
    }

    // Copies the pixels into the buffer, flipped as asked
    private static void copyTileFlipped(boolean flipX, boolean flipY) {
        // Writes decodedPixels back into imageBuffer in mirrored order, so a later encodePng reads
        // a flipped frame.
        transposedFrame = false;
        int dx = 1;
        int dy = 0;
        int pos = pixelStart + cursorIndex;
        int pixel = cursorIndex;
        // For a horizontal flip each row is written right to left; dx is -1 and, without a
        // vertical flip, dy of 2w moves from one before the row's start to the end of the next
        // row. For w = 4, writing starts at 3, ends at -1, and -1 + 8 = 7 ends the next row.
        if (flipX) {
            dx = -1;
            pos += trueColour ? ((pixelWidth - 1) << 2) : (pixelWidth - 1);
            if (!flipY) {
                dy = pixelWidth << 1;
            }
        }
        // For a vertical flip writing starts on the last row and dy of -2w steps back to the row
        // above; with both flips, dy stays 0 and writing just runs backwards from the last pixel.
        if (flipY) {
            pos += trueColour ? ((pixelWidth * (pixelHeight - 1)) << 2) : (pixelWidth * (pixelHeight - 1));
            if (!flipX) {
                dy = -pixelWidth << 1;
            }
        }
        for (int y = 0; y < pixelHeight; ++y) {
            for (int x = 0; x < pixelWidth; ++x) {
                imageBuffer[pos] = decodedPixels[pixel];
                if (trueColour) {
                    imageBuffer[pos + 1] = decodedPixels[pixel + 1];
                    imageBuffer[pos + 2] = decodedPixels[pixel + 2];
                    imageBuffer[pos + 3] = decodedPixels[pixel + 3];
                    pos += dx << 2;
                    pixel += 4;
                } else {
                    pos += dx;
                    pixel++;
                }
            }
            // Offsets count pixels, so true-colour steps are multiplied by four.
            pos += trueColour ? (dy << 2) : dy;
        }
    }

    // Copies the pixels into the buffer transposed (and flipped as asked)
    private static void copyTileTransposed(boolean flipX, boolean flipY) {
        // Writes a transposed copy pixelHeight wide, so encodePng swaps the dimensions.
        transposedFrame = true;
        // Source pixel (x, y) lands at x * H + y: each step moves down one output row, and dy of
        // -W*H + 1 returns to the top of the next column.
        int dx = pixelHeight;
        int dy = (-pixelWidth) * pixelHeight + 1;
        int pos = pixelStart + cursorIndex;
        int pixel = cursorIndex;
        // Both flips run the transpose backwards from the last output pixel.
        if (flipX && flipY) {
            dx = -pixelHeight;
            dy = pixelHeight * pixelWidth - 1;
            pos += trueColour ? (((pixelWidth * pixelHeight) - 1) << 2) : ((pixelWidth * pixelHeight) - 1);
        } else if (flipX) {
            dy = (-pixelHeight) * pixelWidth - 1;
            if (trueColour) {
                pos += (pixelHeight - 1) << 2;
            } else {
                pos += pixelHeight - 1;
            }
        } else if (flipY) {
            dy = pixelHeight * pixelWidth + 1;
            dx = -pixelHeight;
            pos += trueColour ? ((pixelHeight * (pixelWidth - 1)) << 2) : (pixelHeight * (pixelWidth - 1));
        }
        for (int x = 0; x < pixelHeight; ++x) {
            for (int y = 0; y < pixelWidth; ++y) {
                imageBuffer[pos] = decodedPixels[pixel];
                if (trueColour) {
                    imageBuffer[pos + 1] = decodedPixels[pixel + 1];
                    imageBuffer[pos + 2] = decodedPixels[pixel + 2];
                    imageBuffer[pos + 3] = decodedPixels[pixel + 3];
                    pos += dx << 2;
                    pixel += 4;
                } else {
                    pos += dx;
                    pixel++;
                }
            }
            pos += trueColour ? (dy << 2) : dy;
        }
    }

    // Finds the frame index
    private static int findFrameIndex(int id, int flip) {
        // dataShorts[107 + id] is the first frame slot of frame id; flipped variants follow it.
        int index = dataShorts[id + 107];
        // frameFlags[k] describes the image in slot k + 1, so after a match the incremented index
        // is returned; with no match the scan stops at the end marker and returns that slot.
        if (flip != 0) {
            int flag;
            while ((flag = frameFlags[index]) != 15) {
                ++index;
                if (flag == flip) {
                    return index;
                }
            }
        }
        return index;
    }

    // Gets the frame height
    private static int getFrameHeight(int id) {
        // Dimensions always come from the unflipped frame; drawFrame swaps them for transposed
        // variants.
        int index = findFrameIndex(id, 0);
        return frameImages[index].getHeight();
    }

    // Gets the frame width
    private static int getFrameWidth(int id) {
        int index = findFrameIndex(id, 0);
        return frameImages[index].getWidth();
    }

    // Loads a frame group
    private static void loadSprite(int id) {
        // dataShorts[83 + id] and dataShorts[84 + id] bound the slots of sprite group id.
        int i = dataShorts[id + 83];
        // Palettes are read once: a count byte, then for each palette a length byte and length - 1
        // shorts, leaving entry 0 unset.
        if (!palettesLoaded) {
            try {
                openStream("p", 0L);
                palettes = new short[resourceStream.readUnsignedByte()][];
                for (int i2 = 0; i2 < palettes.length; ++i2) {
                    palettes[i2] = new short[resourceStream.readUnsignedByte()];
                    for (int i3 = 1; i3 < palettes[i2].length; ++i3) {
                        palettes[i2][i3] = resourceStream.readShort();
                    }
                }
                palettesLoaded = true;
            } catch (Exception ignored) {
            }
        }
        // A loaded first slot means the whole group is present; unloadSprite clears it to allow a
        // reload.
        if (frameImages[i] != null) {
            return;
        }
        try {
            // Each group lives in resource "g" plus its number; readFrame returns the next free
            // slot after the frame and its variants.
            openStream(new StringBuffer().append("g").append(id).toString(), 0L);
            for (; i < dataShorts[84 + id]; i = readFrame(i)) {
                updateLoading(2, i);
            }
            closeStream();
        } catch (Exception ignored) {
        }
    }

    // Unloads a frame group
    private static void unloadSprite(int id) {
        int start = dataShorts[id + 83];
        int end = dataShorts[84 + id];
        // Clearing the slots lets the images be collected and makes the next loadSprite read the
        // group again.
        for (int i = start; i < end; ++i) frameImages[i] = null;
    }

    // Reads a frame
    private static int readFrame(int index) {
        try {
            // Frame record: width and height as unsigned shorts, a palette byte, the pixels, then
            // a byte whose low four bits count variants, each given by one transform byte.
            pixelWidth = resourceStream.readUnsignedShort();
            pixelHeight = resourceStream.readUnsignedShort();
            paletteIndex = resourceStream.readUnsignedByte();
            int n = pixelWidth * pixelHeight;
            // Palette 0xff marks four bytes per pixel.
            if (paletteIndex == 0xff) {
                n <<= 2;
            }
            int start;
            // Pixels go to the tail of imageBuffer (137800 - n - 1) so the PNG can be written from
            // its start; a 10x10 true-colour frame has n = 400 and starts at 137399.
            readFully((start = 137800 - n - 1), n, imageBuffer);
            transposedFrame = false;
            int j = n;
            int srcPos = start;
            pixelStart = start;
            // Keeps an unchanged copy for building the variants.
            for (int i = 0; i < j; ++i) {
                decodedPixels[i] = imageBuffer[i + srcPos];
            }

            encodePng(start);
            frameImages[index] = decodeImage(imageBuffer, 0, imageLength);
            // Only the low four bits are the variant count; a frame has at most 15 variants.
            byte b = resourceStream.readByte();
            int length = b & 15;
            if (length > 0) {
                int[] trans = new int[length];
                for (int i = 0; i < length; ++i) {
                    trans[i] = resourceStream.readByte();
                }
                for (int i = 0; i < length; ++i) {
                    int trans2 = trans[i];
                    // Restores pixels before the copy start that the previous variant may have
                    // overwritten.
                    for (int i2 = 0; i2 < cursorIndex; ++i2) {
                        imageBuffer[i2 + pixelStart] = decodedPixels[i2];
                    }
                    // Transform codes: 1 transpose with horizontal flip, 2 both flips, 3 transpose
                    // with vertical flip, 4 horizontal flip, 5 vertical flip, 6 plain transpose, 7
                    // transpose with both flips.
                    switch (trans2) {
                        case 1:
                            copyTileTransposed(true, false);
                            break;
                        case 2:
                            copyTileFlipped(true, true);
                            break;
                        case 3:
                            copyTileTransposed(false, true);
                            break;
                        case 4:
                            copyTileFlipped(true, false);
                            break;
                        case 5:
                            copyTileFlipped(false, true);
                            break;
                        case 6:
                            copyTileTransposed(false, false);
                            break;
                        case 7:
                            copyTileTransposed(true, true);
                    }
                    // Each variant is encoded from the rewritten pixels and stored in the next
                    // slot.
                    encodePng(pixelStart);
                    frameImages[index + 1] = decodeImage(imageBuffer, 0, imageLength);
                    frameFlags[index] = trans[i];
                    ++index;
                }
                // Marks the end of this frame's variants for findFrameIndex.
                frameFlags[index] = 15;
            }
        } catch (Exception ex) {
        }
        // Returns the first slot after the frame and all its variants.
        return index + 1;
    }

    // Draws a frame
    private static void drawFrame(int id, int x2, int y2, int anchor, int flip) {
        int width = getFrameWidth(id);
        int height = getFrameHeight(id);
        // Transform codes 1, 3, 6 and 7 are transposed, so their width and height are swapped
        // before anchoring.
        if (flip == 1 || flip == 3 || flip == 6 || flip == 7) {
            int temp = width;
            width = height;
            height = temp;
        }
        // The anchor is resolved by hand and the image drawn with anchor 0, which MIDP treats as
        // top left.
        int x3 = x2 - anchorX(anchor, width);
        int y3 = y2 - anchorY(anchor, height);
        int frameIdx = findFrameIndex(id, flip);
        graphics.drawImage(frameImages[frameIdx], x3, y3, 0);
    }

    /**
     * Maps the sound bank's format codes to MIME types; other codes give null.
     */
    private static String getMimeType(int format) {
        String ret = null;
        switch (format) {
            case 1:
                ret = "audio/midi";
                break;
            case 3:
                ret = "audio/x-wav";
                break;
            case 4:
                ret = "audio/amr";
                break;
            case 9:
                ret = "audio/mpeg";
                break;
            case 15:
                ret = "audio/aac";
                break;
            case 16:
                ret = "audio/mp4";
                break;
        }
        return ret;
    }

    // Sets the volume
    private static void setVolume(int level) {
        if (!audioInitialized) {
            initAudio();
        }
        // Levels 0 to 64 map to 0 to 100 percent: 64 gives 6400 >> 6 = 100, 32 gives 50.
        int vol = ((level * 100) >> 6) << 8 >> 8;
        if (vol > 100) {
            vol = 100;
        } else if (vol < 0) {
            vol = 0;
        }
        volume = vol;
        // Every cached player and the shared player get the new level; a player without a volume
        // control is skipped through the caught exception.
        for (int i = 0; i < 17; i++) {
            if ((soundCache[i] instanceof Player)) {
                try {
                    VolumeControl vc = (VolumeControl) ((Player) soundCache[i]).getControl("VolumeControl");
                    vc.setLevel(volume);
                } catch (Exception localException) {
                }
            }
        }
        if ((soundPlayer instanceof Player)) {
            try {
                VolumeControl vc = (VolumeControl) soundPlayer.getControl("VolumeControl");
                vc.setLevel(volume);
            } catch (Exception ignored) {
            }
        }
    }

    // Initialises the audio
    private static void initAudio() {
        // Only soundState[0] is used: 0 not loaded, 1 requested, 2 loaded.
        soundState = new byte[1];
        soundCache = new Object[17];
        for (int i = 0; i < soundState.length; ++i) {
            soundState[i] = 0;
        }
        audioInitialized = true;
    }
  
  /**
   * Drains the key queue filled by keyPressed and keyReleased and sends each event to the text
   * entry, text scrolling, widgets, menus or the current quiz phase.
   */
  private static void processKeys() {
      for (int i = 0; ; i++) {
          int key;
          boolean pressed;
          // the queue is read and emptied under the lock that keyPressed and keyReleased fill it under
          synchronized (lock) {
              // Once every entry has been read, the queue is emptied under the same lock so no
              // event is lost between the read and the reset.
              if (i >= queuedKeyCount) {
                  queuedKeyCount = 0;
                  break;
              }
              key = queuedKeys[i];
              pressed = queuedPresses[i];
          }
          // A release is handled only if its press was seen; resetKeys clears keysDown, so
          // releases of keys pressed before a reset are ignored.
          if (!pressed) {
              if (keysDown[key]) {
                  keysDown[key] = false;
                  if (!multiTapActive) {
                      keyConsumed = false;
                      int keyCode = key;
                      // Widget actions fire on release: the key set 196616 activates, and on
                      // type-1 widgets the two sets 131076 and 131078 trigger actions 1 and 2.
                      if (!widgetKeysOff && !blinking && itemCount > 0) {
                          int keyCode2 = keyCode;
                          focusMovedByKey = true;
                          int focused = activeItem != -1 ? 1 : 0;
                          int hasFocus = focused;
                          focusMovedByKey = false;
                          if (widgetsActive && hasFocus != 0) {
                              if (matchesKey(keyCode2, 196616)) {
                                  handleWidgetAction(activeItem, 0, 1);
                              } else if (activeItem != -1 && slots[activeItem].type == 1) {
                                  if (matchesKey(keyCode2, 131076)) {
                                      handleWidgetAction(activeItem, 1, 1);
                                  } else if (matchesKey(keyCode2, 131078)) {
                                      handleWidgetAction(activeItem, 2, 1);
                                  }
                              }
                          }
                      }
                      // Once a phase change is pending, held keys are cleared so they do not act
                      // in the next phase.
                      if ((!keyConsumed || activeItem == -1) && inGame) {
                          if (nextPhase >= 0) {
                              resetKeys();
                          }
                      }
                  }
              }
              continue;
          }
          keysDown[key] = true;
          if (multiTapActive){
              // Multi-tap text entry: repeated presses of one digit key within a second cycle its characters
              int keyCode = key;
              // Key 46 forces the next digit to start a new letter.
              if (matchesKey(key, 46)){
                  lastDigit = -1;
              } else {
                  int keyCode2 = keyCode;
                  int idx = -1;
                  // Shifted codes 98 to 107 are raw codes 48 to 57, the MIDP number keys 0 to 9,
                  // so i2 is the digit pressed.
                  int i2 = keyCode - 98;
                  if(i2 < 0 || i2 > 9){
                      i2 = -1;
                  }
                  idx = i2;
                  if(idx != -1){
                      // The same digit within 1000 ms replaces the last character with the digit's
                      // next letter, wrapping after the last; with letterStarts[2] = 3 and
                      // letterStarts[3] = 6, digit 2 cycles through letters 3, 4 and 5.
                      if(lastDigit == idx && (elapsedTime - lastDigitTime) < 1000){
                          letterIndex++;
                          int i3 = letterStarts[idx+1] - letterStarts[idx];
                          if(letterIndex==i3){
                              letterIndex = 0;
                          }
                          if(inputText.length() > 0){
                              inputText = inputText.substring(0, inputText.length() - 1);
                          }
                          StringBuffer sb = new StringBuffer();
                          sb.append(inputText);
                          sb.append((char)letters[letterStarts[idx] + letterIndex]);
                          inputText = sb.toString();
                      } else if((lastDigit != idx || (elapsedTime - lastDigitTime) >= 1000)){
                          letterIndex = 0;
                          if(inputText.length() == maxTextLength){
                              inputText = inputText.substring(0, inputText.length() - 1);
                          }
                          StringBuffer sb = new StringBuffer();
                          sb.append(inputText);
                          sb.append((char)letters[letterStarts[idx] + letterIndex]);
                          inputText = sb.toString();
                      }
                      lastDigitTime = elapsedTime;
                      lastDigit = idx;
                  } else if (matchesKey(keyCode2, 196623)) {
                      inputDone = true;
                  } else if(matchesKey(keyCode2, 43)){
                      if(inputText.length() > 0){
                          inputText = inputText.substring(0, inputText.length() - 1);
                          letterIndex = 0;
                          cursorMoved = true;
                      }
                      lastDigitTime = elapsedTime;
                      lastDigit = -1;
                  }
              }
          } else {
              if(scrollMode != 0){  
                  if(scrollMode == 0){  
                      continue;
                  }
                  int keyCode = key;
                  int scrolled;
                  // With bit 0 set, the two key sets 131083 and 131085 page the text up or down
                  // and consume the key.
                  if ((scrollMode & 1) == 1) {
                      if (matchesKey(keyCode, 131083)) {
                          scrollLine(4);
                          scrolled = 1;
                      } else if (matchesKey(keyCode, 131085)) {
                          scrollLine(2);
                          scrolled = 1;
                      } else {
                          scrolled = 0;
                      }
                  } else {
                      scrolled = 0;
                  }
                  
                  if(scrolled != 0){
                      continue; 
                  }
              } 
              keyConsumed = false;
              int keyCode2 = key;
              if (!widgetKeysOff) { 
                  // Records the key for auto-repeat in run: first repeat after 400 ms, then every
                  // 100 ms.
                  repeatKey = keyCode2;
                  repeatCount = 0;
                  repeatTime = elapsedTime;
                  handleWidgetKey(keyCode2); 
              }
              if (!keyConsumed){ 
                  if (!inGame) { 
                      handleMenuKey(key);
                  } else {
                      int keyCode3 = key;
                      // Key 43 stops music and opens the pause menu; gameStarted stays set so the
                      // game can resume.
                      if (matchesKey(key, 43)) {
                          stopMusic();
                          currentMusic = -1;
                          pauseGame();
                      } else {
                          switch (gameState) {
                              // At turn start the select set leads to the question in mode 3, with
                              // a fresh timer, and to the round title otherwise.
                              case 5:
                                  if (matchesKey(keyCode3, 196616)) {
                                      if (gameMode == 3) {
                                          nextPhase = 6;
                                          resetAnswerTime();
                                          playSound(0x10, 0x80, 1);
                                          
                                      } else {
                                          nextPhase = 10;
                                          playSound(0x10, 0x80, 1);
                                      }
                                  }
                                  break;
                              case 6:
                                  int keyCode4_1 = keyCode3;
                                  // During the picture intro a key skips ahead: after 3 s it moves
                                  // phaseStart 8 s back so updateQuestion ends the picture at
                                  // once, before 3 s it jumps straight to the picture.
                                  if (pictureStage) {
                                      if (matchesKey(keyCode4_1, 44) || matchesKey(keyCode4_1, 196616) || matchesKey(keyCode4_1, 131076) || matchesKey(keyCode4_1, 131078)) {

                                          int i2 = playTime - phaseStart;
                                          if (i2 > 3000) {
                                              phaseStart = playTime - 8000;
                                              playSound(0x10, 0x80, 1);
                                          } else {
                                              phaseStart = playTime - 3000;
                                              playSound(0x10, 0x80, 1);
                                          }
                                      }
                                  } else if (matchesKey(keyCode4_1, 44) || matchesKey(keyCode4_1, 196616) || matchesKey(keyCode4_1, 131076) || matchesKey(keyCode4_1, 131078)) {
                                      // Outside the picture stage these keys move from the
                                      // question to the answers.
                                      nextPhase = 7;
                                      playSound(0x10, 0x80, 1);
                                  }
                                  break;
                              case 7:
                                  handleAnswerKey(keyCode3);
                                  break;
                              // On the result screen select first shows new trophies one by one,
                              // then the correct answer after a miss, then moves to the next turn.
                              case 8:
                                  if (matchesKey(keyCode3, 196616)) {
                                      playSound(0x10, 0x80, 1);
                                      StringBuffer sb = new StringBuffer();
                                      // pollNewTrophy clears the flag it returns, so each press
                                      // shows the next new trophy until none remain.
                                      trophyIndex = pollNewTrophy();
                                      trophyShown = trophyIndex >= 0;
                                      if (trophyShown) {
                                          sb.append((char)25);
                                          sb.append(TROPHY_IMAGE_FIRST + trophyIndex);
                                          sb.append(":\n");
                                          sb.append((char)19);
                                          sb.append("6:");
                                          sb.append(strings[getTrophyTitleIndex(trophyIndex)]);
                                          sb.append("\n");
                                          sb.append((char)19);
                                          sb.append("8:");
                                          sb.append(strings[getTrophyTextIndex(trophyIndex)]);
                                          // The box top is below the heart row in mode 3 (two font
                                          // lines + 26) and at 70 otherwise.
                                          layoutTextBox(32769, sb.toString(), 30, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, 180, 320 - (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 30, 15, 15, 12, true);
                                          setScrollMode(-1, true);
                                      } else {
                                          setScrollMode(0, true);
                                      }
                                      if (!trophyShown) {
                                          // The correct answer is shown once after a miss in modes
                                          // 0 to 2; mode 3 never shows it.
                                          if (gameMode != 3 && !answeredRight && !answerShown) {
                                              answerShown = true;
                                              StringBuffer sb2 = new StringBuffer();
                                              sb2.append(strings[109]);
                                              sb2.append(": \n");
                                              sb2.append((char)19);
                                              sb2.append(20);
                                              sb2.append(':');
                                              sb2.append(answerLabels[correctAnswer]);

                                              layoutTextBox(32769, sb2.toString(), 22, (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + 6, 196, 204 - getFontHeight(32773) - 2 - 12, 15, 0, 0, true);
                                              setScrollMode(-1, true);
                                          } else {
                                              boolean flag;
                                              // Mode 3 ends when the only player has no lives
                                              // left.
                                              if (gameMode == 3 && players[0].livesLeft <= 0) {
                                                  flag = false;
                                              } else if (++currentPlayer >= playersInGame) {
                                                  roundsPlayed++;
                                                  if (gameMode == 3) {
                                                      if (roundsPlayed >= 9) {
                                                          unlockTrophy(2);
                                                      }
                                                      if(roundsPlayed >= 29){
                                                          unlockTrophy(5);
                                                      }
                                                  }
                                                  currentPlayer = 0;
                                                  // Modes 0 to 2 end after roundCount rounds;
                                                  // otherwise a new question is drawn and the game
                                                  // saved.
                                                  if (gameMode != 3 && roundsPlayed >= roundCount) {
                                                      flag = false;
                                                  } else {
                                                      prepareQuestion();
                                                      saveGame();
                                                      flag = true;
                                                  }
                                              } else {
                                                  saveGame();
                                                  flag = true;
                                              }
                                              
                                              boolean ending = flag;
                                              // Standings follow the end of the game and, outside
                                              // mode 3, each fifth completed round: roundsPlayed 5
                                              // with currentPlayer back at 0 leads to phase 9;
                                              // anything else starts the next turn.
                                              if (ending && (gameMode == 3 || currentPlayer != 0 || roundsPlayed % 5 != 0 || roundsPlayed <= 0)) {
                                                  nextPhase = 5;
                                              } else {
                                                  nextPhase = 9;
                                              }
                                          }
                                      }
                                  }
                                  break;
                              case 9:
                                  if (matchesKey(keyCode3, 196616)) {
                                      if (landscape) {
                                          landscape = false;
                                          enterStandings();
                                      } else if (fullScreen) {
                                          playSound(0x10, 0x80, 1);
                                          fullScreen = false;
                                          phaseStart = elapsedTime;
                                      } else if (countingRow < 0) {
                                          if (roundsPlayed >= roundCount) {
                                              gameEnded = true;
                                              if (currentMusic != 8) {
                                                  playMusic(4);
                                              }
                                              playSound(10, 0x80, 1);
                                          } else {
                                              nextPhase = 5;
                                          }
                                      } else {
                                          countingRow = -1;
                                      }
                                  }
                                  break;
                              // The round title leads to the question with a fresh answer timer.
                              case 10:
                                  if (matchesKey(keyCode3, 196616)) {
                                      resetAnswerTime();
                                      nextPhase = 6;
                                      playSound(0x10, 0x80, 1);
                                  }
                                  break;
                              default:
                                    break;
                              
                          }
                          // Any pending phase change clears held keys so they do not carry over.
                          if(nextPhase >= 0){
                              resetKeys();
                          }    
                      }
                  }
              }
          } 
      }
      return;
  }

  // Codes of 65536 and above hold a count in the high half and an offset into dataShorts in the low half
  private static boolean isAnyKeyDown(int keys) {
      int keyCode = keys;
      if (keyCode < 65536) {
          if (keyCode < 111) {
              return keysDown[keyCode];
          }
      } else {
          // A key set 131083 is 2 << 16 | 11, so it tests dataShorts[11] and dataShorts[12]; codes
          // of 111 and above in the set are skipped.
          for (int i = 0; i < keyCode >> 16; i++) {
              short key;
              if ((key = dataShorts[(keyCode & 65535) + i]) < 111 && keysDown[key]) {
                  return true;
              }
          }
      }
      return false;
  }

  private static boolean matchesKey(int key, int keys) {
      // Same encoding as isAnyKeyDown: below 65536 the codes must be equal, otherwise key is
      // looked up among the count entries at the offset.
      int keyCode = key;
      int condition = keys;
      int i;
      if (keys < 65536) {
          if (keyCode == condition) {
              return true;
          }
      } else {
          for (i = 0; i < condition >> 16; i++) {
              if (dataShorts[(condition & 65535) + i] == keyCode) {
                  return true;
              }
          }
      }
      return false;
  }


  /**
   * Marks the frame as wanted and forces it out; serviceRepaints blocks until pending paints are
   * done, so paint runs before this returns.
   */
  private void requestFrame() {
      framePainted = false;
      frameRequested = true;
      repaint();
      serviceRepaints();
  }

  public final void paint(Graphics g) {
      // Forces drawText to set its font again on this frame's Graphics.
      fontTick = -1;
      // Repaints the system asks for on its own are ignored; only frames from requestFrame are
      // drawn.
      if (!frameRequested) {
          return;
      }
      frameRequested = false;
      DirectUtils.getDirectGraphics(g);
      graphics = g;
      redrawPending = false;
      if (loadingFrame) {
          // The overlay draws a dark box with 1 to 3 dots after the loading text over the frame
          // already on screen.
          if (loadingRefresh) {
              String str = strings[18];
              for (int i5 = 0; i5 < 1 + (loadingDots % 3); i5++)
                  str = new StringBuffer().append(str).append(".").toString();
              loadingDots++;
              int i;
              // The box is sized for the text with three dots plus a quarter, so it does not
              // change width as the dots grow.
              int width2 = (i = textWidth(0, new StringBuffer().append(strings[18]).append("...").toString())) + (i >> 2);
              int i2;
              int i3 = 160 - (i2 = fontBoldSmall.getHeight()) / 2 - i2;
              graphics.setColor(0);
              graphics.fillRect(120 - width2 / 2 - 1, i3 + 2, width2, i2 * 2);
              graphics.setColor(0);
              graphics.fillRect(120 - width2 / 2, i3, width2, i2 * 2);
              graphics.setColor(15396848);
              graphics.drawRect(120 - width2 / 2, i3, width2, i2 * 2);
              drawText(0, str, 120 - textWidth(0, new StringBuffer().append(strings[18]).append("...").toString()) / 2, 160, 36);
              loadingRefresh = false;
          } else {
              setClip(0, 0, 240, 320);
              graphics.setColor(0);
              graphics.fillRect(0, 0, 240, 320);
              // A new dot appears every 1024 ms, cycling through 0 to 3 dots.
              int n = (GameScreen.elapsedTime >> 10) % 4;
              // Before sprite group 0 is loaded the dots are plain red squares.
              if (isCursorVisible) {
                  drawFrame(93, 120, 160, 3, 0);
                  drawText(32773, strings[18], 120, 160, 33);
                  if (n > 0) drawFrame(0, 93, 160, 17, 0);
                  if (n > 1) drawFrame(0, 120, 160, 17, 0);
                  if (n > 2) drawFrame(0, 147, 160, 17, 0);
              } else {
                  graphics.setColor(16711680);
                  if (n > 0) graphics.fillRect(93, 160, 13, 13);
                  if (n > 1) graphics.fillRect(119, 160, 13, 13);
                  if (n > 2) graphics.fillRect(145, 160, 13, 13);
              }
          }
      } else if (multiTapActive) {
          // Text entry appends an underscore as a cursor.
          shownName = new StringBuffer().append(inputText).append("_").toString();
          drawMenuBackground();
          drawTitle();
      } else if (!inGame) {
          paintScreen();
      } else {
          graphics.setColor(0);
          graphics.fillRect(0, 0, 240, 320);
          int n;
          int alarmAnimFrame;
          // The shuffled background order picks the backdrop frame; background 1 uses frame 93,
          // the same one as the menus.
          switch (n = backgroundOrder[backgroundIndex]) {
              case 0:
                  alarmAnimFrame = 126;
                  break;
              case 1:
                  alarmAnimFrame = 93;
                  break;
              case 2:
                  alarmAnimFrame = 127;
                  break;
              case 3:
                  alarmAnimFrame = 128;
                  break;
              case 4:
                  alarmAnimFrame = 129;
                  break;
              case 5:
                  alarmAnimFrame = 130;
                  break;
              case 6:
                  alarmAnimFrame = 131;
                  break;
              case 7:
                  alarmAnimFrame = 132;
                  break;
              case 8:
                  alarmAnimFrame = 133;
                  break;
              case 9:
                  alarmAnimFrame = 134;
                  break;
              default:
                  alarmAnimFrame = 93;
                  break;
          }
          drawFrame(alarmAnimFrame, 120, 160, 3, 0);
          graphics.setColor(16777215);
          switch (gameState) {
              case 5:
                  // Contestants sit in the corners; the cases fall through, so four players draw
                  // slots 3, 2, 1 and 0.
                  switch (playersInGame) {
                      case 1:
                          drawCurrentPlayer();
                          break;
                      case 4:
                          drawContestant(3, 182, 227, 36);
                          /* FALLTHROUGH */
                      case 3:
                          drawContestant(2, 0, 227, 40);
                          /* FALLTHROUGH */
                      case 2:
                          drawContestant(1, 182, 0, 20);
                          drawContestant(0, 0, 0, 24);
                          break;
                  }
                  if (gameMode == 3) drawBanner(roundTitle, 120, 160);
                  else drawBanner(strings[111], 120, 145);
                  drawSoftkeys(4, 57);
                  break;
              case 6:
                  if (pictureStage) {
                      // The picture stage runs on playTime: text for the first 3 s, then the
                      // picture with a countdown.
                      int stageTime = playTime - phaseStart;
                      boolean announcing = stageTime < 3000;
                      if (announcing) {
                          drawPanel(22, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - getFontHeight(32773));
                          paintPage(
                                  currentFont,
                                  textOriginX,
                                  textOriginY,
                                  scrollPos >> 10);
                      } else {
                          // Pictures use frame ids 135 onward.
                          int imageIndex = pictureId >= 0 ? 135 + pictureId : -1;
                          int pictureW = getFrameWidth(imageIndex);
                          int pictureH = getFrameHeight(imageIndex);
                          int pictureY = (320 - getFontHeight(0)) / 2;
                          drawPanel(120 - pictureW / 2 - 9, pictureY - pictureH / 2 - 9, pictureW + 18, pictureH + 18);
                          drawFrame(imageIndex, 120 - pictureW / 2, pictureY - pictureH / 2, 20, 0);
                          // Seconds shown run from 5 down to 1: at 3000 ms, 1 + 4999 / 1000 = 5;
                          // at 7999 ms, 1 + 2000 / 1000 = 3.
                          int msLeft = 4999 - (stageTime - 3000);
                          int secondsLeft = 1 + msLeft / 1000;
                          drawText(32773, new StringBuffer().append("").append(secondsLeft).toString(), 120, 320 - getFontHeight(0) / 4, 33);
                      }
                  } else {
                      drawCurrentPlayer();
                      int i = gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                      if (gameMode == 3)
                          i = (getFontHeight(0) << 1)
                                  + 3 + 23;
                      drawPanel(22, i, 196, 204 - getFontHeight(32773));
                      paintPage(
                              currentFont,
                              textOriginX,
                              textOriginY,
                              scrollPos >> 10);
                      drawScrollArrows(
                              pageIndex > 0 || scrollPos > 0,
                              pageIndex < pageCount - 1);
                      i = gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                      // The right arrow, swaying with getWaveOffset, hints that a key leads on to
                      // the answers.
                      drawFrame(4, 229 + getWaveOffset(), i + (204 - getFontHeight(32773)) / 2, 3, 0);
                      drawTimeLeft();
                  }
                  drawSoftkeys(4, 57);
                  break;
              case 7:
                  drawCurrentPlayer();
                  int i = gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                  if (gameMode == 3)
                      i = (getFontHeight(0) << 1)
                              + 3 + 23;
                  drawPanel(22, i, 196, 204 - getFontHeight(32773));
                  paintPage(
                          currentFont,
                          textOriginX,
                          textOriginY,
                          scrollPos >> 10);
                  drawScrollArrows(
                          pageIndex > 0 || scrollPos > 0,
                          pageIndex < pageCount - 1);
                  i = gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70;
                  // The left arrow hints that a key leads back to the question.
                  drawFrame(3, 11 + getWaveOffset(), i + (204 - getFontHeight(32773)) / 2, 3, 0);
                  drawTimeLeft();
                  drawSoftkeys(4, 57);
                  break;
              case 8:
                  drawCurrentPlayer();
                  if (trophyShown) {
                      drawPanel(boxX, boxY, boxW, boxH);
                      paintPage(
                              currentFont,
                              textOriginX,
                              textOriginY,
                              scrollPos >> 10);
                      drawScrollArrows(
                              pageIndex > 0 || scrollPos > 0,
                              pageIndex < pageCount - 1);
                  } else if (answerShown) {
                      drawPanel(22, gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - getFontHeight(32773));
                      paintPage(
                              currentFont,
                              textOriginX,
                              textOriginY,
                              scrollPos >> 10);
                      drawScrollArrows(
                              pageIndex > 0 || scrollPos > 0,
                              pageIndex < pageCount - 1);
                  } else {
                      if (!timedOut) {
                          drawBanner(answeredRight ? strings[106] : strings[107], 120, 160);
                      } else {
                          drawBanner(strings[116], 120, 160);
                      }
                      // After 500 ms the bonus drains at 3 points per ms and the shown score is
                      // score minus what remains, so the score counts up to its final value.
                      if (GameScreen.elapsedTime > phaseStart + 500 && answeredRight) {
                          if (!resultSoundPlayed) {
                              playSound(9, 128, 1);
                              resultSoundPlayed = true;
                          }
                          if (bonusLeft > 0) {
                              bonusLeft -= 3 * frameTime;
                          } else {
                              bonusLeft = 0;
                          }
                          SessionData player = players[currentPlayer];
                          int i6 = players[currentPlayer].score;
                          player.scoreText = new StringBuffer().append("").append(i6 - bonusLeft).toString();
                      }
                      // The bar is frozen at the time left when the answer was given.
                      drawTimeBar(resultTimeLeft, bonusLeft);
                  }
                  drawSoftkeys(4, 57);
                  break;
              case 9:
                  drawStandings();
                  break;
              case 10:
                  drawCurrentPlayer();
                  drawBanner(roundTitle, 120, 160);
                  drawSoftkeys(4, 57);
                  break;
          }
      }
      // Widgets are drawn last so they sit above the page content.
      drawItems();
      // Tells the waiting game thread the frame is complete.
      framePainted = true;
  }


  /**
   * Shows loading progress from the game thread while it is busy; it does nothing if the previous
   * frame is still being painted, and yields until this one is.
   */
  private static void paintLoadingFrame() {
      if (!framePainted) {
          return;
      }
      redrawPending = false;
      loadingFrame = true;
      instance.requestFrame();
      do try {
          Thread.yield();
          continue;
      } catch (Exception ex) {} while (!framePainted);
      loadingFrame = false;
  }

  /**
   * Plain constructor that leaves all static state untouched.
   */
  public GameScreen() {
      super(false);
  }

  /**
   * Stores the MIDlet and this canvas for the static code and creates the game thread, which the
   * caller starts; suppressKeyEvents is false so key callbacks arrive.
   */
  public GameScreen(MainMidlet mid) {
      super(false);
      app = mid;
      instance = this;
      setFullScreenMode(true);
      gameThread = new Thread(this);
  }

    /**
     * Sets up once, then runs the update and paint loop until gameThread becomes null.
     */
    public final void run() {
        initialized = false;
        currentSlot = -1;
        framePainted = true;
        scrollMode = 0;
        beginScroll(0, 0);
        scrollPos = 0;
        scrollStepTime = 0;
        scrollStart = 0;
        pageText = null;
        try {
            // The "i" resource holds a 24-byte header, 499 shorts and 111 ints read in that order;
            // failures are swallowed and leave the tables partly filled.
            openStream("i", 0L);
            dataHeader = new byte[24];
            readFully(0, 24, dataHeader);
            dataShorts = new short[499];
            for (int idx = 0; idx < 499; idx++) {
                dataShorts[idx] = resourceStream.readShort();
            }
            dataInts = new int[111];
            for (int idx = 0; idx < 111; idx++) {
                dataInts[idx] = resourceStream.readInt();
            }
            closeStream();
        } catch (Exception ex) {
        }
        gameStarted = false;
        inGame = false;
        loadingFrame = false;
        redrawPending = false;
        // initialized is false on every entry, so this setup always runs here.
        if (!initialized) {
            startMillis = (int) System.currentTimeMillis();
            elapsedTime = 0;
            animStep = 0;
            animPhase3 = 0;
            resetTiming();
            optionData = loadRecord("ropt");
            // Options must be exactly 7 bytes; anything else is replaced by defaults with sound on
            // and volume 0.
            boolean b = optionData != null && optionData.length == 7;
            if (!b) {
                if (optionData != null) {
                    optionData = null;
                }
                optionData = new byte[7];
                for (int idx = 0; idx < 7; idx++) {
                    optionData[idx] = 0;
                }
                optionData[0] = 1;
                optionData[1] = 0;
            }
            // Sound starts off and the stored volume is set aside; the splash dialog turns sound
            // on through menu item 9, which restores it, using 64 when it is 0.
            optionData[0] = 0;
            savedVolume = optionData[1];
            optionData[1] = 0;
            if (!audioInitialized) {
                initAudio();
            }
            if (soundState[0] <= 0) {
                soundState[0] = 1;
                if (optionData[0] != 0) {
                    loadSounds();
                }
            }
            // Room for 20 widgets.
            slots = new MenuItem[20];
            drawOrder = new int[20];
            itemCount = 0;
            activeItem = -1;
            bonusCount = -1;
            animating = false;
            blinking = false;
            widgetsActive = false;
            levelCount = 0;
            initFocus(true);
            inSplash = true;
            deferredMenu = -1;
            splashStarted = false;
            menuOpen = false;
            queuedMenu = -1;
            returnMenu = -1;
            confirmOpen = false;
            bgSpeed = elapsedTime;
            nameBeingEdited = false;
            answersGiven = 0;
            answerChosen = false;
            currentMusic = -1;
            gameMode = 1;
            playerCount = 2;
            resumingGame = false;
            players = new SessionData[4];
            for (int slot = 0; slot < 4; slot++) {
                players[slot] = new SessionData();
                players[slot].name = "";
                players[slot].scoreText = "";
                players[slot].score = 0;
                players[slot].avatar = slot;
                players[slot].livesLeft = 0;
            }
            answerLabels = new String[4];
            for (int slot = 0; slot < 4; slot++) {
                answerLabels[slot] = "";
            }
            trophyUnlocked = new boolean[10];
            trophyNew = new boolean[10];
            for (int slot = 0; slot < 10; slot++) {
                trophyNew[slot] = false;
            }
            loadTrophies();
            backgroundOrder = new int[10];
            for (int slot = 0; slot < 10; slot++) {
                backgroundOrder[slot] = slot;
            }
            // Backgrounds appear in a random order that nextBackground walks through.
            shuffle(backgroundOrder);
            backgroundIndex = -1;
            hintLines = null;
            loadedSections = new int[5];
            for (int slot = 0; slot < loadedSections.length; slot++) {
                loadedSections[slot] = -1;
            }
            pictureIds = readBlock(0, 62, 101, null);
            loadedPictureGroups = new int[5];
            for (int slot = 0; slot < loadedPictureGroups.length; slot++) {
                loadedPictureGroups[slot] = -1;
            }
            questionDeck = new int[495];
            // Advances the shift register a random 0 to 32767 steps from 1, so each start deals
            // the deck differently.
            if (!resumingGame) {
                deckRandom = 1;
                // advance the generator by a random number of steps
                for (int n = nextRandom() & 32767; n >= 0; --n) {
                    nextDeckRandom();
                }
                newDeck();
            } else {
                shuffleDeck();
                ++deckPosition;
            }
            loadStrings(0);
            initialized = true;
            // Group 0 holds the sprites for the loading screen and menus; isCursorVisible then
            // switches the loading screen to them.
            loadSprite(0);
            isCursorVisible = true;
        }
        gameStarted = false;
        inGame = false;
        loadingFrame = false;
        redrawPending = false;
        multiTapActive = false;
        loadingRefresh = false;
        hidden = false;
        showMenus();
        resetKeys();
        while (gameThread != null) {
            idleWait = false;
            // Sleeps while hidden, checking for shutdown every 100 ms.
            while (hidden) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ex2) {
                }
                if (gameThread == null) {
                    return;
                }
            }
            updateTiming();
            processKeys();
            if (gameThread == null) {
                return;
            }
            // Held page keys add 48 units per ms of frame time to the fling speed, only when no
            // eased scroll is running and there is text in that direction.
            if (scrollMode != 0 && (scrollMode & 0x1) != 0x0) {
                if (isAnyKeyDown(131083) && !scrollMoving() && (pageIndex > 0 || scrollPos > 0)) {
                    addVelocity(-frameTime * 48);
                }
                if (isAnyKeyDown(131085) && !scrollMoving() && pageIndex < pageCount - 1) {
                    addVelocity(frameTime * 48);
                }
            }
            if (multiTapActive) {
                redrawPending = true;
            } else {
                if (widgetKeysOff) {
                    selectItem(-1);
                }
                // keep the focused item inside the visible area
                if (keepFocusInView && activeItem != -1 && !slots[activeItem].disabled) {
                    int sel = activeItem;
                    int x = getItemX(sel) + targetScrollX;
                    int y = getItemY(sel) + targetScrollY;
                    int w = slots[sel].width;
                    int hgt = slots[sel].height;
                    int dx = 0;
                    int dy = 0;
                    // Works out the shift that brings the focused widget, plus viewMargin, inside
                    // the viewport; if it sticks out on both sides, the left and top edges win.
                    if (x + w + viewMargin > viewportX + viewportWidth) {
                        dx = viewportX + viewportWidth - x - w - viewMargin;
                    }
                    if (y + hgt + viewMargin > viewportY + viewportHeight) {
                        dy = viewportY + viewportHeight - y - hgt - viewMargin;
                    }
                    if (x - viewMargin < viewportX) {
                        dx = viewportX - x + viewMargin;
                    }
                    if (y - viewMargin < viewportY) {
                        dy = viewportY - y + viewMargin;
                    }
                    int nx = targetScrollX + dx;
                    int ny = targetScrollY + dy;
                    nx = clampX(nx);
                    ny = clampY(ny);
                    // A new target starts a 400 ms eased move from wherever the current animation
                    // has reached.
                    if (nx != targetScrollX || ny != targetScrollY) {
                        scrollAnimTime = 400;
                        startScrollX = currentScrollX();
                        startScrollY = currentScrollY();
                        targetScrollX = nx;
                        targetScrollY = ny;
                        scrollAnimStart = elapsedTime;
                    }
                }
                // Releasing the repeat key stops auto-repeat.
                if (!isAnyKeyDown(repeatKey)) {
                    repeatKey = 0;
                } else {
                    // key repeat: first repeat after 400 ms, then every 100 ms
                    int diff;
                    // The loop catches up after slow frames: a key held 650 ms repeats at 400, 500
                    // and 600 ms, three calls in one frame.
                    for (; (diff = elapsedTime - repeatTime) > 400 && repeatCount < 1 || (diff > 100 && repeatCount >= 1); ++repeatCount) {
                        handleWidgetKey(repeatKey);
                        if (repeatCount < 1) {
                            repeatTime += 400;
                        } else {
                            repeatTime += 100;
                        }
                    }
                }
            }
            if (inGame) {
                int handled;
                if (gameEnded) {
                    handled = 0;
                } else {
                    // The next music track starts when none is playing or the current one has run
                    // its length.
                    if (currentMusic < 0 || elapsedTime > musicEndTime) {
                        nextMusic();
                    }
                    if (nextPhase >= 0) {
                        // Leaving the question or answers turns page scrolling off; leaving the
                        // standings keeps the new scores as the base for the next count-up.
                        switch (gameState) {
                            case 6: {
                                setScrollMode(0, true);
                                break;
                            }
                            case 7: {
                                setScrollMode(0, true);
                                break;
                            }
                            case 9: {
                                rankOrder = null;
                                for (int idx = 0; idx < playerCount; ++idx) {
                                    players[idx].previousScore = players[idx].score;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Each phase's setup runs before gameState changes, and keys are cleared
                        // so presses do not carry into the new phase.
                        switch (nextPhase) {
                            case 5: {
                                enterTurn();
                                break;
                            }
                            case 6: {
                                enterQuestion();
                                break;
                            }
                            case 7: {
                                enterAnswers();
                                break;
                            }
                            case 8: {
                                showAnswerResult();
                                break;
                            }
                            case 9: {
                                enterStandings();
                                break;
                            }
                            case 10: {
                                roundTitle = replacePlaceholder(strings[112], new StringBuffer().append("").append(roundsPlayed + 1).toString(), 1);
                                break;
                            }
                            default:
                                break;
                        }
                        screenStartTime = elapsedTime;
                        gameState = nextPhase;
                        nextPhase = -1;
                        resetKeys();
                    }
                    switch (gameState) {
                        case 6: {
                            updateQuestion();
                            break;
                        }
                        case 7: {
                            updateAnswers();
                            break;
                        }
                        case 9: {
                            updateStandings();
                            break;
                        }
                        default:
                            break;
                    }
                    redrawPending = true;
                    handled = 1;
                }
                // When the game has ended, the quiz strings (section 3) and sprites (group 2) are
                // dropped and the menus come back.
                if (handled == 0) {
                    switchingMode = true;
                    if (gameThread == null) {
                        return;
                    }
                    clearStrings(3);
                    unloadSprite(2);
                    resetTiming();
                    gameStarted = false;
                    inGame = false;
                    redrawPending = false;
                    showMenus();
                    resetKeys();
                    switchingMode = false;
                }
            } else if (!updateMenus()) {
                // updateMenus returning false means a menu action started or resumed the game.
                switchingMode = true;
                if (gameThread == null) {
                    return;
                }
                redrawPending = false;
                inGame = true;
                // The first switch starts a new game; later switches resume after a pause and lay
                // out the saved page again.
                if (!gameStarted) {
                    clearDialog();
                    resetTiming();
                    gameStarted = true;
                    resetGame();
                } else if (savedLayoutText != null) {
                    layoutText(savedLayoutTag, savedLayoutFont, savedLayoutText, savedLayoutWidth, savedLayoutHeight, false, savedLayoutCentered);
                    scrollMode = gameScrollMode;
                }
                resetKeys();
                switchingMode = false;
            }
            if (gameThread == null) {
                return;
            }
            // Text scrolling is advanced every turn in both menus and game.
            updateScroll();
            if (redrawPending) {
                instance.requestFrame();
                // Yields until paint has finished the requested frame.
                do {
                    frameDone = false;
                    try {
                        Thread.yield();
                    } catch (Exception ex3) {
                    }
                } while (!framePainted || frameDone);
                redrawPending = false;
            } else {
                if (gameThread == null) {
                    return;
                }
                try {
                    Thread.yield();
                } catch (Exception ex4) {
                }
            }
            // Outside the game, after 10 s without keys and with idleWait set, the thread waits on
            // lock for up to 10 s; keyPressed wakes it.
            if (!inGame & idleWait & lastKeyTime + 10000 < (int) System.currentTimeMillis()) {
                synchronized (lock) {
                    try {
                        lock.wait(10000L);
                    } catch (Exception ex5) {
                        lastKeyTime = (int) System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Stops the loops at their next check, silences sound and stores the options.
     */
    public static void shutdown() {
        gameThread = null;
        stopMusic();
        saveOptions();
    }

    /**
     * Leaves gameStarted set, so showMenus opens the pause menu rather than the main menu.
     */
    private static void pauseGame() {
        stopMusic();
        inGame = false;
        showMenus();
    }

    private static void showMenus() {
        // The splash needs sprite group 1 and string section 1; sound is forced off and the
        // sound-on question (item 9) is asked through confirmAction.
        if (inSplash) {
            loadSprite(1);
            loadStrings(1);
            optionData[0] = 0;
            confirmAction(9);
            return;
        }
        leavingMenu = false;
        menuDepth = -1;
        // During a game the pause menu (2), or a chosen return menu, is opened and music stopped.
        if (gameStarted) {
            if (returnMenu != -1) {
                pushMenu(returnMenu);
                returnMenu = -1;
            } else {
                pushMenu(2);
            }
            stopMusic();
            return;
        }
        loadStrings(2);
        // Names are loaded the first time the main menu opens; if the options say a saved game
        // should resume, it is loaded at once with command 15.
        if (!menuOpen) {
            nameClipLeft = 0;
            nameClipRight = 0;
            loadNames();
            if (optionData[6] != 0) {
                optionData[6] = 0;
                saveOptions();
                runCommand(15);
            }
            menuOpen = true;
        }
        // Rebuilds the stack from the root menu 0, with a deferred menu on top when one was
        // requested.
        pushMenu(0);
        if (deferredMenu != -1) {
            pushMenu(deferredMenu);
            deferredMenu = -1;
        }
    }

    /**
     * Frees the menu strings (section 2) and the dialog text before play; showMenus loads the
     * section again.
     */
    private static void clearDialog() {
        clearStrings(2);
        confirmText = null;
    }

    private static boolean updateMenus() {
        if (inSplash) {
            if (!confirmOpen) {
                // The splash starts with the picture 240 px to the right in 16.16 fixed point (240
                // * 65536 = 15728640) moving at 2 px per ms.
                if (!splashStarted) {
                    splashOffset = 15728640;
                    splashState = 0;
                    splashStartTime = splashPhaseStart = elapsedTime;
                    splashVelocity = 131072;
                    splashFrame = 112;
                    splashSoundPlayed = false;
                    // When a saved game is pending, the splash is skipped by injecting the key
                    // code stored in dataShorts[15]; 50 is taken off because keyPressed adds it
                    // back.
                    if (optionData[6] != 0) {
                        splashState = 666;
                        instance.keyPressed(dataShorts[15] - 50);
                    }
                    splashStarted = true;
                }
                // The splash music starts after 3 s.
                if (!splashSoundPlayed && elapsedTime - splashStartTime >= 3000) {
                    playMusic(17);
                    splashSoundPlayed = true;
                }
                if (splashState == 2) {
                    splashState = 666;
                    instance.keyPressed(dataShorts[15] - 50);
                }
            }
            redrawPending = true;
            return true;
        }
        if (leavingMenu) {
            return false;
        }
        // Keeps the selected row within the visible window.
        while (firstVisibleRow > selectedIndex) {
            firstVisibleRow--;
        }
        while (firstVisibleRow + visibleRows <= selectedIndex) {
            firstVisibleRow++;
        }
        updateRowMetrics();
        // Tells the game to lay its page out again when play resumes.
        relayoutPending = true;
        if (currentMusic < 0 || elapsedTime > musicEndTime) {
            nextMusic();
        }
        redrawPending = true;
        return true;
    }

    // Menu items are stored in dataShorts as four shorts each, starting at index 387.
    private static boolean confirmAction(int item) {
        short kind = dataShorts[387 + ((item << 2) + 1)];
        if (!confirmOpen && kind == 1) {
            confirmOpen = true;
            confirmItem = item;
            savedScrollMode = scrollMode;
            // Item 7 has its own question; other items put their label into strings[3] where %1
            // stands.
            if ((confirmText = item == 7 ? strings[88] : null) == null) {
                confirmText = replacePlaceholder(strings[3], strings[dataShorts[387 + ((item << 2) + 3)]], 1);
            }
            layoutTextBox(32772, new StringBuffer().append("\u0016").append(confirmText).toString(), 18, getPanelTop(), 204, 287 - getPanelTop(), 0, 0, 12,
                    false);
            // Scroll mode -1 lets up and down page through the question.
            setScrollMode(-1, false);
            confirmCursor = 0;
            // Returning false makes the caller wait; the yes item runs this item again with the
            // dialog still open, and this method then returns true.
            return false;
        }
        return true;
    }

    private static void activateMenuItem(int item, int action) {
        // Menu item fields: 0 kind, 1 argument, 2 state (0 enabled, 1 disabled, 2 hidden), 3 label
        // string id.
        short kind = dataShorts[387 + (item << 2)];
        short arg = dataShorts[387 + ((item << 2) + 1)];
        // Kind 1 opens the submenu given by the argument.
        if (kind == 1 && action == 1) {
            pushMenu(arg);
        }
        // Kind 4 toggles the option byte given by the argument, saves it and plays a click;
        // toggling option 0 also restarts the music.
        if (kind == 4 && action == 1) {
            optionData[arg] = (byte) (1 - optionData[arg]);
            saveOptions();
            if (arg == 0) {
                stopMusic();
                playSound(3, 128, 1);
            }
            applyOption(arg);
        }
        // Kind 5 is a slider: action 1 toggles it, 2 steps it up, 3 steps it down.
        if (kind == 5) {
            if (action == 1) {
                changeVolume(arg, 100);
            }
            if (action == 2) {
                changeVolume(arg, 1);
            }
            if (action == 3) {
                changeVolume(arg, -1);
            }
            if (arg == 0 && optionData[arg] == 0) {
                stopMusic();
            }
            saveOptions();
            applyOption(arg);
        }
        // Kind 2 items act by item id, once confirmAction lets them through.
        if (kind == 2 && action == 1 && confirmAction(item)) {
            // Item 10 returns to the game, item 5 quits the application, item 12 goes back one
            // menu.
            if (item == 10) {
                leavingMenu = true;
            }
            if (item == 5) {
                app.destroyApp(false);
            }
            if (item == 12) {
                popMenu();
            }
            // Item 13 answers yes: the waiting item runs while confirmOpen is still set, so
            // confirmAction passes it through, and only then is the dialog closed.
            if (item == 13) {
                if (confirmItem != -1) {
                    activateMenuItem(confirmItem, 1);
                    confirmOpen = false;
                    setScrollMode(savedScrollMode, false);
                } else {
                    confirmOpen = false;
                }
            }
            // Item 14 answers no and restores the scroll mode saved when the dialog opened.
            if (item == 14) {
                confirmOpen = false;
                if (confirmItem != -1) {
                    setScrollMode(savedScrollMode, false);
                }
            }
            // Item 7 resets every score table and deletes the saved game, trophies and names,
            // keeping the current slot.
            if (item == 7) {
                int slot = currentSlot;
                for (int idx = 0; idx < 4; idx++) {
                    resetScores(idx);
                }
                currentSlot = slot;
                deleteRecord("savegame");
                deleteRecord("trophies");
                for (int idx = 0; idx < 10; idx++) {
                    trophyUnlocked[idx] = false;
                }
                deleteRecord("names");
                resetNames();
                optionData[5] = 0;
                optionData[6] = 0;
                optionData[3] = 0;
                optionData[4] = 0;
                saveOptions();
                answersGiven = 0;
                newDeck();
            }
            // Item 9 turns sound on at the saved volume, using 64 when none is stored, and loads
            // the sound bank.
            if (item == 9) {
                optionData[1] = savedVolume;
                if (optionData[1] == 0) {
                    optionData[1] = 64;
                }
                optionData[0] = 1;
                setVolume(optionData[1]);
                loadSounds();
            }
        }
        // Kind 3 runs a command numbered by the item id.
        if (kind == 3 && action == 1 && confirmAction(item)) {
            runCommand(item);
        }
    }

    private static void handleMenuKey(int key) {
        if (leavingMenu) {
            return;
        }
        // While a dialog is open only yes, no and cursor keys are handled.
        if (confirmOpen) {
            if (matchesKey(key, 196623)) {
                playSound(SND_MENU, 128, 1);
                activateMenuItem(13, 1);
            }
            if (matchesKey(key, 43)) {
                playSound(SND_MENU, 128, 1);
                activateMenuItem(14, 1);
            }
            if (matchesKey(key, 131083) && --confirmCursor < 0) {
                confirmCursor = 0;
            }
            if (matchesKey(key, 131085) && ++confirmCursor >= dialogOptionCount - 1) {
                confirmCursor = dialogOptionCount - 1;
            }
            return;
        }
        // Once the splash has started, any key ends it after it has been skipped (state 666),
        // otherwise only the select set; music starts at once if the splash track had not begun.
        if (inSplash) {
            if (splashStarted) {
                int waiting;
                if (splashState != 666 && !matchesKey(key, 196616)) {
                    waiting = 1;
                } else {
                    if (!splashSoundPlayed) {
                        currentMusic = -1;
                        nextMusic();
                    }
                    waiting = 0;
                }
                if (waiting == 0) {
                    inSplash = false;
                    unloadSprite(1);
                    clearStrings(1);
                    showMenus();
                    resetKeys();
                }
            }
            return;
        }
        // Menu types: 0 and 5 are lists, 2 custom pages, others fall through to the back key.
        switch (menuType) {
            case 0:
            case 5:
                {
                    int step = 0;
                    if (matchesKey(key, 131083)) {
                        step = -1;
                        playSound(2, 128, 1);
                    }
                    if (matchesKey(key, 131085)) {
                        step = 1;
                        playSound(2, 128, 1);
                    }
                    // move the cursor, wrapping around, until a selectable option is reached
                    while (step != 0) {
                        cursorMoved = true;
                        cursorMoveTime = elapsedTime;
                        // The cursor wraps at both ends and keeps moving past rows that are not
                        // enabled; the menu must have at least one enabled row.
                        if ((selectedIndex += step) < 0) {
                            selectedIndex = menuOptionCount - 1;
                        }
                        if (selectedIndex >= menuOptionCount) {
                            selectedIndex = 0;
                        }
                        if (dataShorts[387 + ((visibleItems[selectedIndex] << 2) + 2)] == 0) {
                            step = 0;
                        }
                    }
                    int option = visibleItems[selectedIndex];
                    // The select set activates with action 1; the two side sets send actions 2 and
                    // 3 to sliders.
                    if (!matchesKey(key, 196623) && !matchesKey(key, 131096) && !matchesKey(key, 131098)) {
                        break;
                    }
                    int action = 1;
                    if (matchesKey(key, 196623)) {
                        playSound(SND_MENU, 128, 1);
                    } else if (matchesKey(key, 131096)) {
                        action = 2;
                    } else if (matchesKey(key, 131098)) {
                        action = 3;
                    }
                    activateMenuItem(option, action);
                    break;
                }
            // Custom pages: 8 score tables, 9 trophies, 10 a plain page, 13 player names.
            case 2:
                if (menuDepth >= 0) {
                    int page = menuStack[menuDepth];
                    if (!nameBeingEdited) {
                        switch (page) {
                            case 8:
                                if (matchesKey(key, 131076)) {
                                    cycleScoreTable(false);
                                }
                                if (matchesKey(key, 131078)) {
                                    cycleScoreTable(true);
                                }
                                if (matchesKey(key, 43)) {
                                    popMenu();
                                    setScrollMode(0, true);
                                    playSound(SND_MENU, 128, 1);
                                }
                                if (matchesKey(key, 131072)) {
                                    scrollLine(4);
                                }
                                if (matchesKey(key, 131074)) {
                                    scrollLine(2);
                                }
                                break;
                            case 9:
                                if (matchesKey(key, 43)) {
                                    popMenu();
                                    setScrollMode(0, true);
                                    playSound(SND_MENU, 128, 1);
                                }
                                if (matchesKey(key, 131076)) {
                                    cycleTrophyPage(-1);
                                }
                                if (matchesKey(key, 131078)) {
                                    cycleTrophyPage(1);
                                }
                                break;
                            case 10:
                                if (matchesKey(key, 43)) {
                                    popMenu();
                                    setScrollMode(0, true);
                                    playSound(SND_MENU, 128, 1);
                                }
                                break;
                            // On the names page back saves the names; on a name row the side keys
                            // change that player's avatar.
                            case 13:
                                if (matchesKey(key, 43) && !nameBeingEdited) {
                                    clearItems();
                                    saveNames();
                                    popMenu();
                                    playSound(0, 128, 1);
                                    break;
                                }
                                if (getSelectedId() >= 1001 && getSelectedId() <= 1004) {
                                    int nameSlot = getSelectedId() - 1001;
                                    if (matchesKey(key, 131076)) {
                                        cycleAvatar(false, nameSlot);
                                    }
                                    if (matchesKey(key, 131078)) {
                                        cycleAvatar(true, nameSlot);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (matchesKey(key, 131083) || matchesKey(key, 131085)) {
                    cursorMoved = true;
                    cursorMoveTime = elapsedTime;
                }
                return;
            default:
                break;
        }
        // Back at the root either returns to the game (item 10) or quits (item 5); deeper it goes
        // back one level (item 12).
        if (matchesKey(key, 43)) {
            playSound(0, 128, 1);
            if (menuDepth == 0) {
                if (gameStarted) {
                    activateMenuItem(10, 1);
                    return;
                }
                activateMenuItem(5, 1);
                return;
            }
            activateMenuItem(12, 1);
        }
    }

    static {
        // Repeats the field initialisers; static blocks and initialisers run in text order, so
        // fields declared later in the class are set after this.
        GameScreen.trnsType = "tRNS".getBytes();
        GameScreen.iendChunk = "IEND".getBytes();
        GameScreen.idatChunk = "IDAT".getBytes();
        GameScreen.palettesLoaded = false;
        GameScreen.chunkBuffer = new byte[4096];
        GameScreen.imageBuffer = new byte[137800];
        GameScreen.decodedPixels = new byte[137800];
        GameScreen.lineOffsets = new int[185];
        GameScreen.readPos = 0;
        GameScreen.loadingDots = 0;
        GameScreen.volume = 100;
        GameScreen.audioInitialized = false;
        GameScreen.fontBoldSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        GameScreen.mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        GameScreen.largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        GameScreen.bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GameScreen.lastFontStyle = -1;
        GameScreen.fontTick = -1;
        GameScreen.cachedGraphics = null;
        GameScreen.strings = new String[2592];
        GameScreen.frameRequested = false;
        GameScreen.switchingMode = false;
        GameScreen.lock = new Object();
        GameScreen.menuStack = new int[6];
        GameScreen.visibleItems = new int[8];
        GameScreen.lineTops = new short[400];
    }

    // Rebuilds the rows of the menu on top of the stack.
    // Item states: 0 = enabled, 1 = disabled, 2 = hidden.
    private static void layoutRows() {
        // Menu definition at 305 + dataShorts[372 + menuId]: [0] type with its top bit masked off,
        // [1] title string, [2] row count or text source, [3] text id, then item ids from [3]
        // onward.
        int menuId = menuStack[menuDepth];
        short menuOffset = dataShorts[menuId + 372];
        menuType = (short) (dataShorts[305 + menuOffset] & ~0x8000);
        menuTitle = dataShorts[305 + (menuOffset + 1)];
        menuOptionCount = 0;
        firstVisibleRow = 0;
        setScrollMode(0, false);
        int rowHeight = getFontHeight(32772);
        if (menuType == 5) {
            rowHeight = getRowHeight();
        }
        // Rows that fit below the panel top, above y 287: with a top of 74 and rows of 20 px, (287
        // - 74) / 20 = 10.
        visibleRows = (287 - getPanelTop()) / rowHeight;
        while (firstVisibleRow > selectedIndex) {
            firstVisibleRow--;
        }
        while (firstVisibleRow + visibleRows <= selectedIndex) {
            firstVisibleRow++;
        }
        if (menuType == 5) {
            visibleRows = (287 - getPanelTop()) / getRowHeight();
        } else {
            visibleRows = (287 - getPanelTop()) / getFontHeight(32772);
        }
        if (menuType != 0 && menuType != 5) {
            if (menuType == 1) {
                String text = "";
                short source = dataShorts[305 + (menuOffset + 2)];
                short textId = dataShorts[305 + (menuOffset + 3)];
                // A text page takes its text either from a string (source 1; menu 3 adds
                // strings[77]) or from a score table (source 2).
                switch (source) {
                    case 1:
                        text = strings[textId];
                        if (menuId == 3) {
                            text = text + "\n\n" + strings[77];
                        }
                        break;
                    case 2:
                        if (textId < 256) {
                            text = formatScores(textId);
                        }
                        break;
                    default:
                        break;
                }
                layoutTextBox(32772, text, 18, getPanelTop(), 204, 287 - getPanelTop(), 0, 0, 12, false);
                setScrollMode(-1, false);
                menuOptionCount++;
            } else if (menuType == 2) {
                if (menuId == 13) {
                    buildNamesPage();
                }
            }
        } else {
            // Builds visibleItems, skipping empty ids and hidden items, and notes the first
            // enabled row.
            int firstEnabled = -1;
            for (int slot = 3; slot < dataShorts[305 + (menuOffset + 2)] + 3; slot++) {
                short itemId;
                if ((itemId = dataShorts[305 + (menuOffset + slot)]) != -1 && dataShorts[387 + ((itemId << 2) + 2)] != 2) {
                    visibleItems[menuOptionCount] = itemId;
                    if (firstEnabled == -1 && dataShorts[387 + ((itemId << 2) + 2)] == 0) {
                        firstEnabled = menuOptionCount;
                    }
                    menuOptionCount++;
                }
            }
            // If the remembered row is not enabled, the first enabled row is selected instead.
            if (dataShorts[387 + ((visibleItems[selectedIndex] << 2) + 2)] != 0 && firstEnabled > -1) {
                selectedIndex = firstEnabled;
            }
        }
        // dataShorts[417] is the state field of item 7 (387 + 7 * 4 + 2): hidden on the pause menu
        // 2, enabled on the root menu 0.
        if (menuId == 2) {
            dataShorts[417] = 2;
        }
        if (menuId == 0) {
            dataShorts[417] = 0;
        }
        updateRowMetrics();
    }

    /**
     * The stack holds six levels and has no bounds check; each push starts at row 0.
     */
    private static void pushMenu(int menuId) {
        if (menuDepth >= 0) {
            savedCursors[menuDepth] = selectedIndex;
        }
        menuDepth++;
        menuStack[menuDepth] = menuId;
        selectedIndex = 0;
        layoutRows();
    }

    /**
     * Restores the row the user had selected in the menu below.
     */
    private static void popMenu() {
        menuDepth--;
        selectedIndex = savedCursors[menuDepth];
        layoutRows();
    }

    private static void updateRowMetrics() {
        if (menuType == 0 || menuType == 5) {
            getFontHeight(32772);
            if (menuType == 5) {
                getRowHeight();
            }
            getPanelTop();
        }
    }

    private static void drawMenuScrollArrows(boolean canScrollUp, boolean canScrollDown) {
        if (controlsHidden) {
            return;
        }
        drawScrollArrows(canScrollUp, canScrollDown);
    }

    /**
     * Text ids pick strings for the two soft key labels; -1 hides one, and an icon replaces the
     * text when there is one.
     */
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
            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, placing the labels in the bottom
            // corners.
            drawText(32769, strings[leftText], 3, 319, 36);
        }
        if (rightText != -1) {
            drawText(32769, strings[rightText], 237, 319, 40);
        }
    }

    private static void drawTitle() {
        graphics.setColor(16711680);
        drawText(49155, strings[menuTitle], 120, getFontHeight(0) / 6, 17);
    }

    private static void paintScreen() {
        setClip(0, 0, 240, 320);
        // The dialog is drawn over the menu background with yes and no soft keys.
        if (confirmOpen) {
            drawMenuBackground();
            graphics.setColor(11184810);
            paintPage(32772, textOriginX, textOriginY, scrollPos >> 10);
            drawMenuScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftkeys(1, 2);
            return;
        }
        if (inSplash) {
            // The sliding picture is drawn only while the splash is in state 0 or 1 and no saved
            // game is pending.
            if (optionData[6] == 0 && splashState <= 1) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                drawFrame(93, 120, 160, 3, 0);
                // splashOffset is 16.16 fixed point
                switch (splashState) {
                    case 0:
                        // Sliding in, the speed is proportional to the remaining offset, so the
                        // picture slows as it nears the centre: at 240 px it moves 1 px per ms.
                        splashVelocity = (splashOffset >> 16) * 131072 / 240;
                        splashOffset -= splashVelocity * frameTime / 2;
                        // The last picture (110) stays for 8 s and then ends the splash; earlier
                        // ones slide out after 4 s.
                        if (splashFrame == 110) {
                            if (elapsedTime - splashPhaseStart > 8000) {
                                splashState = 2;
                            }
                            break;
                        }
                        if (elapsedTime - splashPhaseStart > 4000) {
                            splashState++;
                            splashPhaseStart = elapsedTime;
                        }
                        break;
                    case 1:
                        // Sliding out, the speed falls by 28 units per ms, so the picture slows,
                        // turns and leaves to the left; after 3 s the next picture starts from the
                        // right.
                        splashVelocity -= 28 * frameTime;
                        splashOffset += splashVelocity * frameTime;
                        if (elapsedTime - splashPhaseStart > 3000) {
                            splashOffset = 15728640;
                            splashState = 0;
                            splashPhaseStart = elapsedTime;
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
                drawFrame(splashFrame, 120 + (splashOffset >> 16), 160, 3, 0);
            }
            drawSoftkeys(74, -1);
            return;
        }
        menuDrawn = true;
        drawMenuBackground();
        int rowY = getPanelTop();
        drawTitle();
        int leftText = -1;
        boolean canScrollUp = false;
        boolean canScrollDown = false;
        int rightText;
        // The right soft key reads back inside a submenu, resume during a game, and exit
        // otherwise.
        if (menuDepth > 0) {
            rightText = 5;
        } else if (gameStarted) {
            rightText = 8;
        } else {
            rightText = 7;
        }
        switch (menuType) {
            case 0:
                for (int row = firstVisibleRow; row < menuOptionCount && row - firstVisibleRow < visibleRows; row++) {
                    // Each row reads its item's four fields from dataShorts.
                    int base = visibleItems[row] << 2;
                    short kind = dataShorts[base + 387];
                    short value = dataShorts[387 + (base + 1)];
                    short state = dataShorts[387 + (base + 2)];
                    short label = dataShorts[387 + (base + 3)];
                    String text = strings[label];
                    int color = 11184810;
                    // Toggle rows append strings[9] when the option is on and strings[10] when it
                    // is off.
                    if (kind == 4) {
                        String prefix = text + " : ";
                        if (optionData[value] == 1) {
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
                        // Slider rows centre label and 40 px bar together; the bar starts where
                        // the label ends.
                        textX = (barX = 120 - ((textWidth = textWidth(32772, text)) + 40 >> 1) + textWidth)
                                - (textWidth >> 1);
                        if (value == 0) {
                            drawVolumeBar(barX, rowY, getFontHeight(32772), optionData[1]);
                        } else {
                            drawVolumeBar(barX, rowY, getFontHeight(32772), optionData[value]);
                        }
                    }
                    // Disabled rows are grey, the selected row white and larger, and the left soft
                    // key label depends on the selected row's kind.
                    if (state == 1) {
                        color = 5592405;
                    } else if (row == selectedIndex) {
                        color = 16777215;
                        if (kind == 4) {
                            leftText = 6;
                        } else if (kind == 5) {
                            if (value == 0) {
                                leftText = optionData[1] != 0 ? 10 : 9;
                            } else {
                                leftText = optionData[value] != 0 ? 10 : 9;
                            }
                        } else {
                            leftText = 4;
                        }
                    }
                    graphics.setColor(color);
                    drawText(row == selectedIndex ? 32773 : 32772, text, textX, rowY, 17);
                    if ((kind == 5 || kind == 6) && row == selectedIndex) {
                        if (!controlsHidden) {
                            drawArrows(true, true, base, rowY);
                        }
                    }
                    rowY += getFontHeight(32772);
                }
                if (firstVisibleRow > 0) {
                    canScrollUp = true;
                }
                if (firstVisibleRow < menuOptionCount - visibleRows) {
                    canScrollDown = true;
                }
                drawMenuScrollArrows(canScrollUp, canScrollDown);
                drawSoftkeys(leftText, rightText);
                return;
            // Text pages scroll with fixed-point scrollPos, drawn from its integer pixel part.
            case 1:
                graphics.setColor(11184810);
                paintPage(32772, 18, boxY, scrollPos >> 10);
                drawMenuScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                drawSoftkeys(-1, rightText);
                return;
            case 2:
                drawCustomPage(menuStack[menuDepth]);
                break;
            // Tall list rows get a border box; menus 6, 11 and 12 draw a plain box behind
            // unselected rows too.
            case 5:
                for (int row = firstVisibleRow; row < menuOptionCount && row - firstVisibleRow < visibleRows; row++) {
                    int base = visibleItems[row] << 2;
                    short kind = dataShorts[base + 387];
                    if (dataShorts[387 + (base + 2)] != 1 && row == selectedIndex) {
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
                    int boxWidth = getMaxItemWidth();
                    boolean plainRow = true;
                    switch (menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                        case 6:
                        case 11:
                        case 12:
                            itemY += (getRowHeight() - fontHeight) / 2;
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
                        drawBorder(120 - boxWidth / 2, itemY, boxWidth, fontHeight + 4);
                    } else if (!plainRow) {
                        drawPlainBorder(120 - boxWidth / 2, itemY, boxWidth, fontHeight + 4);
                    }
                    itemY += 2;
                    short itemKind;
                    // Non-slider rows show their label, toggles with the on or off suffix; slider
                    // rows show label, bar and arrows.
                    if ((itemKind = dataShorts[387 + (itemId << 2)]) != 5) {
                        String text = strings[dataShorts[387 + ((itemId << 2) + 3)]];
                        if (itemKind == 4) {
                            String prefix = text + " : ";
                            if (optionData[dataShorts[387 + ((itemId << 2) + 1)]] == 1) {
                                text = prefix + strings[9];
                            } else {
                                text = prefix + strings[10];
                            }
                        }
                        drawText(selected ? selectedFont : font, text, 120, itemY, 17);
                    } else {
                        short settingIndex;
                        // A slider with argument 0 shows the volume byte, option 1.
                        if ((settingIndex = dataShorts[387 + ((itemId << 2) + 1)]) == 0) {
                            settingIndex = 1;
                        }
                        String text = strings[dataShorts[387 + ((itemId << 2) + 3)]] + " : ";
                        int textWidth = textWidth(font, text);
                        drawText(selected ? selectedFont : font, text, 120 - (textWidth + 40) / 2, itemY, 20);
                        drawVolumeBar(120 - (textWidth + 40) / 2 + textWidth, itemY, fontHeight, optionData[settingIndex]);
                        if (selected) {
                            drawArrows(true, true, itemId, itemY);
                        }
                    }
                    // Menu 7 prints two hint lines under each row: strings 101 and 102 under item
                    // 20, 103 and 104 under the others.
                    if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 7) {
                        int hintY = itemY + (fontHeight + 2 + 3);
                        if (itemId == 20) {
                            drawText(32769, strings[101], 120, hintY, 17);
                            drawText(32769, strings[102], 120, hintY + getFontHeight(0), 17);
                        } else {
                            drawText(32769, strings[103], 120, hintY, 17);
                            drawText(32769, strings[104], 120, hintY + getFontHeight(0), 17);
                        }
                    }
                    rowY += getRowHeight();
                }
                if (firstVisibleRow > 0) {
                    canScrollUp = true;
                }
                if (firstVisibleRow < menuOptionCount - visibleRows) {
                    canScrollDown = true;
                }
                drawMenuScrollArrows(canScrollUp, canScrollDown);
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
            int iconId = softKeyIcon(textId);
            // softKeyIcon returns a frame id plus one, so values of 0 or below mean no icon.
            icon = iconId > 0 ? iconId - 1 : -1;
        } else {
            icon = -1;
        }
        if (icon == -1) {
            return false;
        }
        int anchor = left ? 36 : 40;
        int x = 3;
        // Anchor bits with RIGHT set put the icon at the right edge.
        if ((anchor & 0xd) == 8) {
            x = 237;
        }
        drawFrame(icon, x, 317, anchor, 0);
        return true;
    }

    private static void changeVolume(int settingId, int step) {
        if (settingId == 0) {
            byte oldVolume = optionData[1];
            // Only the volume slider (argument 0) is handled: step 100 toggles between 0 and 64,
            // +1 adds 8 and wraps past 64 to 0, -1 subtracts 8 and wraps below 0 to 64.
            if (step == 100) {
                if (optionData[1] > 0) {
                    optionData[1] = 0;
                } else {
                    optionData[1] = 64;
                }
            } else if (step > 0) {
                if ((optionData[1] += 8) > 64) {
                    optionData[1] = 0;
                }
            } else if ((optionData[1] -= 8) < 0) {
                optionData[1] = 64;
            }
            // Volume 0 switches sound off; any other level switches it on and makes sure the bank
            // is loaded.
            if (optionData[1] == 0) {
                optionData[0] = 0;
            } else {
                optionData[0] = 1;
                loadSounds();
            }
            if (optionData[1] == 0 && oldVolume != 0 || optionData[1] != 0 && oldVolume == 0) {
                applyOption(1);
            }
            // Applies the level and plays a click so the user hears it.
            setVolume(optionData[1]);
            playSound(3, 128, 1);
            return;
        }
    }

    // Phase 2 runs phase 0 and then phase 1.
    private static void handleWidgetAction(int widget, int action, int phase) {
        while (true) {
            if (widget == -1) {
                return;
            }
            if (phase != 2) {
                break;
            }
            handleWidgetAction(widget, action, 0);
            phase = 1;
        }
        // Only action 0 in phase 0 does anything: it fires event 1, activation, on the widget.
        switch (action) {
            case 0:
                if (phase == 0) {
                    triggerItemEvent(widget, 1, true);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only active widgets can take focus.
     */
    private static void focusIfVisible(int widget) {
        if (slots[widget].active) {
            focusItem(widget);
        }
    }

    /**
     * Runs once: fires event 9 on a pending widget and focuses the widget with id 0 if nothing has
     * focus.
     */
    private static void initFocus(boolean fromKey) {
        if (!focusInitialized) {
            focusInitialized = true;
            if (itemCount > 0) {
                if (pendingWidget != -1) {
                    triggerItemEvent(pendingWidget, 9, false);
                    pendingWidget = -1;
                }
                if (activeItem == -1) {
                    int first;
                    if ((first = findItemIndex(0)) != -1) {
                        focusIfVisible(first);
                    }
                }
            }
        }
    }

    private static int getLayoutX(int widget) {
        int x = getItemX(widget);
        // Bits 24 to 27 of a widget reference select wrapped copies in getItemX, so they are
        // masked off for slot lookups.
        if (!slots[widget & 0xf0ffffff].scrollable) {
            return x;
        }
        // Scrollable widgets in the left half are pushed left by scrollLeft, others right by
        // scrollRight, so off-screen widgets count as further away.
        if (x < viewportX + (viewportWidth >> 1)) {
            return x - scrollLeft;
        }
        return x + scrollRight;
    }

    private static int getLayoutY(int widget) {
        int y = getItemY(widget);
        if (!slots[widget & 0xf0ffffff].scrollable) {
            return y;
        }
        if (y < viewportY + (viewportHeight >> 1)) {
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
        // Each score is delta * 65536 / (delta^2 + cross^2), higher for near candidates straight
        // along the axis: delta 10 with no offset scores 6553, delta 10 with offset 10 scores
        // 3276.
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
        // A candidate must reach past the focused widget in the direction of movement, and be
        // active; otherwise the current best stays.
        if (dx > 0 && candidateX + candidateWidth <= x + width || dx < 0 && candidateX >= x
                || dy > 0 && candidateY + candidateHeight <= y + height || dy < 0 && candidateY >= y
                || !slots[candidate & 0xf0ffffff].active) {
            return best;
        }
        // The first valid candidate becomes best without comparison.
        if (best == -1) {
            return candidate;
        }
        int focused = activeItem;
        int focusX = getLayoutX(focused);
        int focusY = getLayoutY(focused);
        int focusWidth = slots[focused & 0xf0ffffff].width;
        int focusHeight = slots[focused & 0xf0ffffff].height;
        int candX = getLayoutX(candidate);
        int candY = getLayoutY(candidate);
        int candWidth = slots[candidate & 0xf0ffffff].width;
        int candHeight = slots[candidate & 0xf0ffffff].height;
        int bestX = getLayoutX(best);
        int bestY = getLayoutY(best);
        int bestWidth = slots[best & 0xf0ffffff].width;
        int bestHeight = slots[best & 0xf0ffffff].height;
        // In vertical-only navigation every horizontal position and width is flattened so only
        // vertical distance counts.
        if (verticalNavigationOnly) {
            focusX = 0;
            candX = 0;
            bestX = 0;
            focusWidth = 1;
            candWidth = 1;
            bestWidth = 1;
        }
        // Movement is along a single axis here; a diagonal move keeps the current best.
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

    private static void handleWidgetKey(int key) {
        if (!navigationLocked && itemCount > 0) {
            handlingKey = true;
            handlingKey = false;
            if (!interactive) {
                return;
            }
            // The key is only used if a widget had focus before this call; a first key merely sets
            // focus.
            boolean hadFocus = activeItem != -1;
            handlingKey = true;
            if (focusInitialized && activeItem == -1) {
                focusItem(0);
            }
            if (!focusInitialized) {
                initFocus(true);
                if (activeItem == -1) {
                    focusIfVisible(0);
                }
            }
            boolean activated = false;
            // The select set activates the focused widget; the direction sets move focus.
            if (hadFocus) {
                if (matchesKey(key, 196616)) {
                    handleWidgetAction(activeItem, 0, 0);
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
                    // Finds the closest shown widget in the pressed direction and focuses it.
                    if (dx != 0 || dy != 0) {
                        int best = -1;
                        int focusX;
                        int focusY;
                        int focusWidth;
                        int focusHeight;
                        if (activeItem != -1) {
                            focusX = getLayoutX(activeItem);
                            focusY = getLayoutY(activeItem);
                            focusWidth = slots[activeItem].width;
                            focusHeight = slots[activeItem].height;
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
                        for (int index = 0; index < itemCount; index++) {
                            if (slots[index].scrollable && slots[index].active) {
                                int x = getItemX(index);
                                int y = getItemY(index);
                                int width = slots[index].width;
                                if (y + slots[index].height > itemsTop && y < itemsBottom) {
                                    if (x < viewportX && x > itemsLeft) {
                                        int overflow;
                                        if ((overflow = x - itemsLeft) > scrollLeft) {
                                            scrollLeft = overflow;
                                        }
                                    } else {
                                        int overflow;
                                        if (x > viewportX + viewportWidth && x < itemsRight
                                                && (overflow = itemsRight - x) > scrollRight) {
                                            scrollRight = overflow;
                                        }
                                    }
                                }
                                if (x + width > itemsLeft && x < itemsRight) {
                                    if (y < viewportY && y > itemsTop) {
                                        int overflow;
                                        if ((overflow = y - itemsTop) > scrollUp) {
                                            scrollUp = overflow;
                                        }
                                    } else {
                                        int overflow;
                                        if (y > viewportY + viewportHeight && y < itemsBottom
                                                && (overflow = itemsBottom - y) > scrollDown) {
                                            scrollDown = overflow;
                                        }
                                    }
                                }
                            }
                        }
                        // Every other shown widget is a candidate; pickCloser keeps the best one.
                        for (int index = 0; index < itemCount; index++) {
                            if (index != activeItem && slots[index].shown) {
                                int candidateX = getLayoutX(index);
                                int candidateY = getLayoutY(index);
                                int candidateWidth = slots[index].width;
                                int candidateHeight = slots[index].height;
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
                            focusItem(best & 0xf0ffffff);
                        }
                    }
                }
            }
            handlingKey = false;
            return;
        }
    }

    // Eases from "from" to "to" while pos runs from 0 to len, clamped between the two values.
    private static int interpolate(int from, int to, int pos, int len) {
        // Times before 0 return from and times past len return to, so an animation that has not
        // started or has finished is stable.
        if (pos < 0) return from;
        if (pos > len) return to;
        // The weight pos * (512 - pos * 256 / len) / 256 rises quadratically from 0 to len, fast
        // at first and slow at the end: with len 400 and pos 200 it is 300, three quarters of the
        // way at half time.
        int result = (from * (len - ((pos * (-((pos << 8) / len) + 512)) >> 8)) + to * ((pos * (-((pos << 8) / len) + 512)) >> 8)) / len;

        // The result is kept between from and to, absorbing rounding.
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

    /**
     * Linear search by id; -1 when no widget has it.
     */
    private static int findItemIndex(int id) {
        for (int i = 0; i < itemCount; i++) {
            if (slots[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Vertical-only navigation goes together with turning off horizontal clamping.
     */
    private static void setFocusFlags(boolean on) {
        clampScrollX = !on;
        verticalNavigationOnly = on;
    }

    private static void setItemPosition(int id, int x, int y, int width, int height) {
        int index;
        if ((index = findItemIndex(id)) == -1) {
            return;
        }
        slots[index].anchorX = x;
        slots[index].anchorY = y;
        // The size is always set to 36 by 48 regardless of the width and height arguments.
        slots[index].width = 36;
        slots[index].height = 48;
        computeItemOrigin(slots[index]);
        // The bounding box is rebuilt from every widget because the moved one may have set an
        // edge.
        itemsLeft = Integer.MAX_VALUE;
        itemsTop = Integer.MAX_VALUE;
        itemsRight = Integer.MIN_VALUE;
        itemsBottom = Integer.MIN_VALUE;
        for (int k = 0; k < itemCount; k++) {
            MenuItem item = slots[k];
            int itemX = getItemX(k);
            int itemY = getItemY(k);
            int right = itemX + item.width;
            int bottom = itemY + item.height;
            if (itemX < itemsLeft) {
                itemsLeft = itemX;
            }
            if (itemY < itemsTop) {
                itemsTop = itemY;
            }
            if (right > itemsRight) {
                itemsRight = right;
            }
            if (bottom > itemsBottom) {
                itemsBottom = bottom;
            }
        }
    }

    private static void setItemVisible(int id, boolean visible) {
        int index;
        if ((index = findItemIndex(id)) != -1) {
            slots[index].shown = visible;
        }
    }

    /**
     * Turns the anchor point into the top left origin: ax and ay count half sizes, 0 none, 1 half,
     * 2 full. With flags 20 and placement 5, as addItem uses, both stay 0 and the origin equals
     * the anchor.
     */
    private static void computeItemOrigin(MenuItem item) {
        int flags = item.anchorFlags;
        int placement = item.placement;
        int ax = 0;
        int ay = 0;

        // Without centring (bit 0x10), flag 8 shifts by the full width and flag 1 by half, negated
        // when placement bit 8 is set.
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

        // ax of 1 on a 36 px widget subtracts 18.
        item.originX = item.anchorX - ((ax * item.width) >> 1);
        item.originY = item.anchorY - ((ay * item.height) >> 1);
    }

    /**
     * Moves the entry at index to the end of drawOrder, shifting later ones forward, so that
     * widget is drawn last and appears on top.
     */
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

    /**
     * Drops every widget, clears focus and restores default scrolling and viewport; the bounding
     * box becomes empty so the next addItem sets it.
     */
    private static void clearItems() {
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
        widgetsActive = false;
        enemyCount = 0;
        setFocusFlags(false);
        viewMargin = 0;
        scrollAnimTime = 400;
        keepFocusInView = false;
        setViewport(0, 0, 240, 320);
        scrollAnimStart = 0;
        startScrollY = 0;
        startScrollX = 0;
        targetScrollY = 0;
        targetScrollX = 0;
        scrolling = false;
        widgetKeysOff = false;
        boxHeight = 0;
        focusMovedByKey = false;
        clampScrollX = true;
        itemsLeft = Integer.MAX_VALUE;
        itemsTop = Integer.MAX_VALUE;
        itemsRight = Integer.MIN_VALUE;
        itemsBottom = Integer.MIN_VALUE;
    }

    /**
     * Builds a template widget and copies it into a new slot; the new widget ends up last in
     * drawOrder and so is drawn on top.
     */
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
        // Placement 5 has bits 1 and 4 set, so getItemX and getItemY measure from the left and top
        // edges.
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

        // Twelve event timestamps start at Integer.MIN_VALUE, meaning the event has not happened
        // yet.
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

        // The new slot is inserted at the front of drawOrder; moveItemToFront(0) at the end moves
        // it to the back.
        for (int i = itemCount - 1; i >= 0; i--) {
            drawOrder[i + 1] = drawOrder[i];
        }

        drawOrder[0] = itemCount;
        boolean fixed = false;
        slots[itemCount].fixed = fixed;

        // Non-fixed widgets extend the bounding box that clamping and navigation use.
        if (!fixed) {
            int ix = getItemX(itemCount);
            int iy = getItemY(itemCount);
            int right = ix + created.width;
            int bottom = iy + created.height;
            if (ix < itemsLeft) {
                itemsLeft = ix;
            }
            if (iy < itemsTop) {
                itemsTop = iy;
            }
            if (right > itemsRight) {
                itemsRight = right;
            }
            if (bottom > itemsBottom) {
                itemsBottom = bottom;
            }
        }

        // itemCount grows only after the slot is complete; event 6 is then fired on the new
        // widget.
        int i = ++itemCount - 1;
        triggerItemEvent(i, 6, false);
        moveItemToFront(0);
    }

    /**
     * Bits 0x4000000 and 0x8000000 of a widget reference shift it one wrap to the left or right,
     * by four times the span of all widgets.
     */
    private static int getItemX(int id) {
        int span = itemsRight - itemsLeft;
        int offset = 0;

        if ((id & 0x4000000) != 0) {
            offset = -span << 2;
        }
        if ((id & 0x8000000) != 0) {
            offset = span << 2;
        }

        int index = id & 0xf0ffffff;
        int width = slots[index].width;

        // Placement bit 4 measures from the left edge, bit 0x10 centres on x 120, and otherwise x
        // is measured from the right edge at 240.
        if ((slots[index].placement & 4) != 0) {
            return slots[index].originX + offset;
        } else if ((slots[index].placement & 0x10) != 0) {
            return 120 + slots[index].originX - (width >> 1) + offset;
        } else {
            return 240 - slots[index].originX + offset;
        }
    }

    /**
     * Same rules vertically: bit 1 from the top, bit 0x20 centred on y 160, otherwise from the
     * bottom at 320; bits 0x1000000 and 0x2000000 shift by wraps.
     */
    private static int getItemY(int id) {
        int span = itemsBottom - itemsTop;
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

    /**
     * Adds the current animated scroll for widgets that scroll.
     */
    private static int getItemScreenY(int id) {
        int index = id & 0xf0ffffff;
        if (!slots[index].fixed) {
            return getItemY(index) + currentScrollY();
        }
        return getItemY(index);
    }

    /**
     * -1 clears focus; otherwise the widget with this id, if any, gets it.
     */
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
        // A request to clear focus is ignored unless cameraLocked is set.
        if (index == -1 && !cameraLocked) {
            return;
        }
        // Event 5 goes to the widget losing focus and event 4 to the one gaining it.
        if (activeItem != index) {
            triggerItemEvent(activeItem, 5, false);
            activeItem = index;
            triggerItemEvent(index, 4, false);
        }
        // The focused widget is moved to the top of drawOrder.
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
        // Events are dropped while blinking and for index -1; inactive widgets get only event 7.
        if (blinking || index < 0) {
            return;
        }
        if (!slots[index].active && action != 7) {
            return;
        }
        // Records the event as the widget's state with its time, both in general and per event
        // kind.
        actionSeen = true;
        slots[index].state = action;
        slots[index].stateTime = elapsedTime;
        slots[index].itemTimes[action - 1] = elapsedTime;
        switch (action) {
            default:
                return;
            case 6:
                return;
            // Event 1 is activation; only widgets with kind bit 1 and still active respond.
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
                        // Ids 0x10000000, 0x10000001 and 0x10000002 stand for the yes, no and back
                        // menu items 13, 14 and 12.
                        if (id == 268435456) {
                            clearItems();
                            activateMenuItem(13, 1);
                        } else if (id == 268435457) {
                            clearItems();
                            activateMenuItem(14, 1);
                        } else if (id == 268435458) {
                            clearItems();
                            activateMenuItem(12, 1);
                        }
                        int itemId = id;
                        switch (id) {
                            default:
                                break;
                            // The start widget copies the chosen names and avatars into the
                            // players, saves names, deletes any saved game and leaves the menus
                            // for a new game.
                            case 1000:
                                playSound(SND_MENU, 128, 1);
                                clearItems();
                                for (int i6 = 0; i6 < playersInGame; i6++) {
                                    players[i6].name = playerNames[i6];
                                    players[i6].avatar = nameAvatars[i6];
                                }
                                saveNames();
                                deleteRecord("savegame");
                                optionData[5] = 0;
                                optionData[6] = 0;
                                saveOptions();
                                resumingGame = false;
                                leavingMenu = true;
                                break;
                            // A name row opens the blocking text entry with widgets switched off;
                            // runDialog returns only when entry ends.
                            case 1001:
                            case 1002:
                            case 1003:
                            case 1004:
                                playSound(SND_MENU, 128, 1);
                                widgetsActive = false;
                                widgetKeysOff = true;
                                currentPlayer = itemId - 1001;
                                shownName = playerNames[currentPlayer];
                                nameBeingEdited = true;
                                String name = runDialog(strings[56], playerNames[currentPlayer], 58, 8);
                                playSound(SND_MENU, 128, 1);
                                if (name.length() > 0 && currentPlayer >= 0) {
                                    if (name.length() > 0) {
                                        // A non-empty name gets an upper case first letter and the
                                        // rest lower case: "aNNa" becomes "Anna".
                                        name = new StringBuffer().append(name.substring(0, 1).toUpperCase())
                                                .append(name.substring(1).toLowerCase()).toString();
                                    }
                                    playerNames[currentPlayer] = name;
                                    setItemText(itemId, name);
                                }
                                nameBeingEdited = false;
                                clearDialog();
                                widgetsActive = true;
                                widgetKeysOff = false;
                                break;
                            // Arrow widgets come in pairs per player: slot is (id - 2000) / 2,
                            // even ids step the avatar forward and odd ids back.
                            case 2000:
                            case 2001:
                            case 2002:
                            case 2003:
                            case 2004:
                            case 2005:
                            case 2006:
                            case 2007:
                                currentPlayer = (itemId - 2000) / 2;
                                selectItem(1001 + currentPlayer);
                                cycleAvatar(itemId % 2 == 0, currentPlayer);
                                break;
                        }
                    }
                }
                return;
            // Focus gained by key on the start or name rows plays a click.
            case 4: {
                int id4;
                if ((id4 = slots[index].id) >= 1000 && id4 <= 1004 && focusMovedByKey) {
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

    private static void drawItems() {
        // Does nothing while a repaint is still pending or widgets are blinking.
        if (redrawPending) {
            return;
        }
        redrawPending = true;
        if (blinking) {
            return;
        }
        // Keeps the caller's clip so it can be put back after each widget.
        int clipLeft = clipX;
        int clipTop = clipY;
        int clipRight = clipWidth;
        int clipBottom = clipHeight;
        for (int i = 0; i < itemCount; i++) {
            int index = drawOrder[i];
            int id = slots[index].id;
            int itemIndex = index;
            int maskedIndex = index & 0xf0ffffff;
            int baseX = !slots[maskedIndex].fixed ? getItemX(maskedIndex) + currentScrollX() : getItemX(maskedIndex);
            int screenY = getItemScreenY(index);
            // Scrolling widgets are clipped to the viewport; fixed ones may use the whole screen.
            if (slots[index].drawable) {
                if (!slots[index].fixed) {
                    setClip(viewportX, viewportY, viewportWidth, viewportHeight);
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
                            // The start widget also draws the page title (strings 87 for several
                            // players, 86 for one) across the full screen, then its own button.
                            case 1000: {
                                saveClip();
                                setClip(0, 0, 240, 320);
                                if (playersInGame > 1) {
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
                                currentPlayer = -1;
                                drawText(selected != 0 ? 32773 : 32772, s, 120, rowY, 17);
                                break;
                            }
                            // A selected name row marks its player as current for the avatar and
                            // arrow drawing.
                            case 1001:
                            case 1002:
                            case 1003:
                            case 1004: {
                                if (selected != 0) {
                                    currentPlayer = dialogIndex;
                                }
                                int textY = rowY + ((30 - getFontHeight(0)) / 2);
                                // While editing, a black box wide enough for eight 'm' characters
                                // or the current text, whichever is wider, covers the name,
                                // starting no further left than 91.
                                if (nameBeingEdited && currentPlayer == dialogIndex) {
                                    int a1 = textWidth(32770, "mmmmmmmm_");
                                    int a2 = textWidth(32770, new StringBuffer().append(inputText).append("_").toString());
                                    int left = 91 >= 200 - a1 ? 91 : 200 - a1;
                                    if (200 - a2 < left) {
                                        left = 200 - a2;
                                    }
                                    graphics.setColor(0);
                                    graphics.fillRect(left - 3, textY, 200 - left + 6, getFontHeight(0));
                                    drawText(32770, shownName, 200, textY, 24);
                                } else {
                                    int textMode;
                                    int textWidthValue = textWidth(textMode = selected != 0 ? 32770 : 32769, s);
                                    // Names are right-aligned at 200 but never start left of
                                    // nameClipLeft, and are clipped between the two name clip
                                    // bounds.
                                    int startX = 200 - textWidthValue >= nameClipLeft ? 200 - textWidthValue : nameClipLeft;
                                    intersectClip(nameClipLeft, 0, nameClipRight - nameClipLeft, 320);
                                    drawText(textMode, s, startX, textY, 20);
                                    restoreClip();
                                }
                                break;
                            }
                            // Avatar arrows are drawn only on the current player's row.
                            case 2000:
                            case 2002:
                            case 2004:
                            case 2006:
                                if (!isOtherPlayer((itemId - 2000) / 2)) {
                                    drawFrame(4, rowX + 12, rowY + 16, 20, 0);
                                }
                                break;
                            case 2001:
                            case 2003:
                            case 2005:
                            case 2007:
                                if (!isOtherPlayer((itemId - 2000) / 2)) {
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

    private static int currentScrollX() {
        return interpolate(startScrollX, targetScrollX, elapsedTime - scrollAnimStart, scrollAnimTime);
    }

    private static int currentScrollY() {
        return interpolate(startScrollY, targetScrollY, elapsedTime - scrollAnimStart, scrollAnimTime);
    }

    /**
     * Without horizontal clamping the current target is kept unchanged.
     */
    private static int clampX(int x) {
        if (!clampScrollX) {
            return targetScrollX;
        }
        // span is the widget extent plus margins; the two flags tell whether a gap shows at the
        // left or right of the viewport.
        int span = itemsRight - itemsLeft + 2 * viewMargin;
        int leftOverflow = itemsLeft - viewMargin + x > viewportX ? 1 : 0;
        int rightOverflow = itemsRight + viewMargin + x < viewportX + viewportWidth ? 1 : 0;
        // Content narrower than the viewport is pinned by one edge with a 1 px gap.
        if (span < viewportWidth) {
            if (leftOverflow != 0 && rightOverflow == 0) {
                x = viewportX + viewportWidth - viewMargin - itemsRight - 1;
            }
            if (leftOverflow == 0 && rightOverflow != 0) {
                x = viewportX + viewMargin - itemsLeft + 1;
            } else if (leftOverflow == 0) {
                x = viewportX + viewMargin - itemsLeft + 1;
            }
        } else {
            // Wider content may not scroll so far that a gap shows at either edge.
            if (leftOverflow != 0 && rightOverflow == 0) {
                x = viewportX + viewMargin - itemsLeft;
            }
            if (leftOverflow == 0 && rightOverflow != 0) {
                x = viewportX + viewportWidth - viewMargin - itemsRight;
            }
        }
        return x;
    }

    private static int clampY(int y) {
        int span = itemsBottom - itemsTop + 2 * viewMargin;
        int topOverflow = itemsTop - viewMargin + y > viewportY ? 1 : 0;
        int bottomOverflow = itemsBottom + viewMargin + y < viewportY + viewportHeight ? 1 : 0;
        if (span < viewportHeight) {
            if (topOverflow != 0 && bottomOverflow == 0) {
                y = viewportY + viewportHeight - viewMargin - itemsBottom - 1;
            }
            if (topOverflow == 0 && bottomOverflow != 0) {
                y = viewportY + viewMargin - itemsTop + 1;
            } else if (topOverflow == 0) {
                y = viewportY + viewMargin - itemsTop + 1;
            }
        } else {
            if (topOverflow != 0 && bottomOverflow == 0) {
                y = viewportY + viewMargin - itemsTop;
            }
            if (topOverflow == 0 && bottomOverflow != 0) {
                y = viewportY + viewportHeight - viewMargin - itemsBottom;
            }
        }
        return y;
    }

    /**
     * The horizontal extent is always the full 240 px width; only y and height come from the
     * arguments.
     */
    private static void setViewport(int x, int y, int width, int height) {
        viewportX = 0;
        viewportY = y;
        viewportWidth = 240;
        viewportHeight = height;
    }

    private static boolean loadScores(int mode) {
        if (highScores == null) {
            highScores = new int[SCORE_DATA_LEN];
            highScoreNames = new String[SCORE_NAME_LEN];
        }
        scoreTableMode = mode;
        byte[] data;
        // Each game mode has its own table in the record store named by "420" plus the mode.
        if ((data = loadRecord(new StringBuffer().append(SAVE_KEY_PREFIX).append(scoreTableMode).toString())) != null) {
            try {
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                // Record layout: 50 ints in column order, then 20 UTF strings.
                for (int i = 0; i < highScores.length; i++) {
                    highScores[i] = dataIn.readInt();
                }
                for (int i = 0; i < highScoreNames.length; i++) {
                    highScoreNames[i] = dataIn.readUTF();
                }
                byteIn = null;
                dataIn = null;
            } catch (Exception e) {
            }
            // true as soon as a record exists, even if reading stopped part way.
            return true;
        }
        // With no record, default scores are written and saved.
        resetScores(mode);
        return false;
    }

    private static boolean saveScores() {
        // A negative mode means no table is loaded.
        if (scoreTableMode < 0) {
            return false;
        }
        boolean b = false;
        try {
            bufStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufStream);

            for (int i = 0; i < highScores.length; ++i) {
                dataOut.writeInt(highScores[i]);
            }

            for (int i = 0; i < highScoreNames.length; ++i) {
                dataOut.writeUTF(highScoreNames[i]);
            }

            byte[] record = bufStream.toByteArray();
            bufStream = null;
            dataOut = null;
            b = saveRecord(SAVE_KEY_PREFIX + scoreTableMode, record);
        } catch (Exception ex) {
            // a failed save leaves the result false
        }
        return b;
    }

    private static void resetScores(int mode) {
        if (highScores == null) {
            highScores = new int[SCORE_DATA_LEN];
            highScoreNames = new String[SCORE_NAME_LEN];
        }
        scoreTableMode = mode;

        // Default tables: mode 0 runs 10000 down to 1000 in steps of 1000, mode 1 from 20000 in
        // steps of 2000, modes 2 and 3 from 40000 in steps of 4000; mode 1 entry 3 is 14000.
        for (int i = 0; i < 10; ++i) {
            highScores[i + SCORE_DATA_LEN / 5] = i + 1;
            int[] s = highScores;
            int ind = i;
            int ind2 = i;
            int val;
            switch (mode) {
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
            highScores[i + 2 * (SCORE_DATA_LEN / 5)] = 0;
            highScoreNames[i] = "---";
            highScores[i + 4 * (SCORE_DATA_LEN / 5)] = 0;
            // Column 3 holds the time the entry was made, in seconds.
            highScores[i + 3 * (SCORE_DATA_LEN / 5)] = (int) (System.currentTimeMillis() / 1000L);
            highScoreNames[i + 10] = "";
        }
        saveScores();
    }

    private static String formatScores(int mode) {
        if (scoreTableMode != mode) {
            loadScores(mode);
        }
        StringBuffer sb = new StringBuffer();
        for (int idx = 0; idx < 10; idx++) {
            sb.append('\u0014');
            sb.append(highScores[idx + 10]);
            sb.append(' ');
            sb.append(highScoreNames[idx]);
            sb.append('\u0015');
            sb.append(highScores[idx]);
        }
        return sb.toString();
    }

    /**
     * True while an eased scroll is still running.
     */
    private static boolean scrollMoving() {
        if (scrollStart + scrollLength > elapsedTime) {
            return true;
        }
        return false;
    }

    /**
     * Starts an eased scroll of distance (fixed point with 10 fraction bits) over duration ms from
     * the current position, cancelling any fling.
     */
    private static void beginScroll(int duration, int distance) {
        scrollFrom = scrollPos;
        scrollStart = elapsedTime;
        scrollDistance = distance;
        scrollLength = duration;
        scrollVelocity = 0;
    }

    /**
     * A fling replaces any eased target distance.
     */
    private static void addVelocity(int vel) {
        scrollVelocity += vel;
        scrollDistance = 0;
    }

    /**
     * Scrolling stops at 0 and at the top of the last line that can start a page.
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
        // Nothing to scroll without laid-out text.
        if (pageText == null) {
            return;
        }
        if (scrollStart + scrollLength > elapsedTime && scrollLength != 0) {
            // eased movement: slow at both ends of the scroll
            int elapsed, progress, fromMid;
            int distance = (fromMid = (elapsed = elapsedTime - scrollStart) - (scrollLength >> 1)) < 0 ? -fromMid : fromMid;
            int remainingHalf;
            // Eased position: progress = half ± (half - (half - |t - half|)^2 / half), slow at
            // both ends. With length 250 at t = 62, progress is 30, so 12 percent of the distance
            // after a quarter of the time.
            int eased = (remainingHalf = (scrollLength >> 1) - distance) * remainingHalf / (scrollLength >> 1);
            int offset = (scrollLength >> 1) - eased;
            if (fromMid < 0) {
                offset = -offset;
            }
            progress = offset + (scrollLength >> 1);
            scrollPos = scrollFrom + progress * scrollDistance / scrollLength;
            return;
        }
        // A fling advances in fixed 10 ms steps, each adding the velocity and then decaying it; it
        // stops once below 10 units.
        if (scrollVelocity != 0) {
            scrollStepTime += frameTime;
            while (scrollStepTime > 10) {
                scrollFrom = scrollPos += scrollVelocity;
                if ((scrollVelocity = scrollVelocity * SCROLL_SMOOTH >> 10) > -10 && scrollVelocity < 10) {
                    scrollVelocity = 0;
                }
                clampScroll();
                scrollStepTime -= 10;
            }
        } else {
            // Without a fling the position rests at the end of the last eased scroll.
            scrollPos = scrollFrom + scrollDistance;
        }
        clampScroll();
        // The page is the line whose top is at or above the scroll position and whose next line
        // top is below it.
        for (int i = 0; i < pageCount; ++i) {
            if (lineTops[i] <= scrollPos >> 10 && lineTops[i + 1] > scrollPos >> 10) {
                pageIndex = i;
                return;
            }
        }
    }

    /**
     * With keep set the mode is also remembered and restored when play resumes; -1 has bit 0 set
     * so page keys scroll, 2 leaves it clear so the answer list gets those keys.
     */
    private static void setScrollMode(int mode, boolean keep) {
        if (keep) {
            gameScrollMode = mode;
        }
        scrollMode = mode;
    }

    /**
     * Breaks str into positioned runs, inline images and line tops for a given width (spacing) and
     * page height (top), handling markup characters for fonts, colours, images, floats, alignment,
     * framed areas and hanging indents.
     */
    private static void layoutText(int w, int fontType, String str, int spacing, int top, boolean scroll, boolean mode0) {
        pageIndex = 0;
        lineCount = 0;
        scrollPos = 0;
        beginScroll(0, 0);
        int lastRedraw = (int) System.currentTimeMillis();
        layoutReady = false;
        // Layouts made with scroll set are remembered so they can be redone after a pause.
        if (scroll) {
            GameScreen.savedLayoutTag = w;
            GameScreen.savedLayoutFont = fontType;
            GameScreen.savedLayoutWidth = spacing;
            GameScreen.savedLayoutHeight = top;
            GameScreen.savedLayoutText = str;
            GameScreen.savedLayoutCentered = mode0;
        }
        layoutW = w;
        pageText = null;
        pageText = str;
        layoutHeight = top;
        runCount = 0;
        pageCount = 0;
        maxLineWidth = 0;
        int cmdPos = 0;
        int pos = 0;
        int itemX = 0;
        int offsetY = 0;
        int fontH = getFontHeight(fontType);
        int space = textWidth(fontType, " ");
        int rowHeight = 0;
        // Alignment modes are 0 left, 1 right, 2 centred; with centring enabled the text starts
        // centred.
        int mode = mode0 ? 2 : 0;
        lineTops[0] = 0;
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
        // Tab stops are every spacing / 8 pixels, at least 1.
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
            // Outside play, long layouts refresh the loading overlay every 250 ms so the screen
            // stays alive.
            if ((!gameStarted || !inGame) && (int) (System.currentTimeMillis() - lastRedraw) > 250) {
                refreshLoading();
                lastRedraw = (int) System.currentTimeMillis();
            }
            char ch = str.charAt(pos);
            pos++;
            boolean finishLine = false;
            boolean newLine = false;
            switch (ch) {
                case '\t':
                    if (mode == 1) {
                        // In right-aligned text a tab moves the right limit left to the previous
                        // tab stop; otherwise the left position moves right to the next.
                        rightX = spacing + (rightX - spacing - tabWidth) / tabWidth * tabWidth;
                        break;
                    }
                    leftX = (leftX + tabWidth) / tabWidth * tabWidth;
                    break;
                // A newline also clears any float, first moving down below it if the float is
                // taller than the line.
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
                        // A colour switch only stores a command; a font switch also updates the
                        // space width and line height at once.
                        if (ch != '\u0019' && ch != '\u001c') {
                            if (ch == '\u001b') {
                                textRuns[cmdPos++] = (short) -(code + 1 + 16383);
                                break;
                            }
                            textRuns[cmdPos++] = (short) -(code + 1);
                            space = textWidth(fontType = fontStyleFor(code), " ");
                            fontH = getFontHeight(fontType);
                            if (leftX == lineStartX) {
                                rowHeight = fontH;
                            }
                            break;
                        }
                        // packed size: width in the high half, height in the low half
                        int size = inlineImageSize(code);
                        // Inline image sizes are packed with width in the high 16 bits and height
                        // in the low 16: code 1 gives 16 by 16.
                        int imageW = size >> 16 & 0xffff;
                        int imageH = size & 0xffff;
                        if (ch == '\u0019') {
                            itemX = leftX;
                            // An inline image that does not fit the line goes to the next one,
                            // unless it could not fit even a full line.
                            if ((leftX += imageW) > rightX && spacing - offsetX >= imageW) {
                                pos = tagStart;
                                finishLine = true;
                                break;
                            }
                            textImages[iconPos++] = (short) code;
                            textImages[iconPos++] = (short) itemX;
                            textImages[iconPos++] = (short) offsetY;
                            textImages[iconPos++] = (short) imageH;
                            if (rowHeight < imageH) {
                                rowHeight = imageH;
                            }
                            lineEndX = leftX;
                            if (pos == length) {
                                finishLine = true;
                            }
                            break;
                        }
                        // A floating image is placed only at the start of a line; later in a line
                        // it ends the line and is read again.
                        if (leftX == 0) {
                            switch (mode) {
                                // Left alignment floats it left and text wraps to its right.
                                case 0:
                                    itemX = 0;
                                    floatLeft = imageW;
                                    leftX = imageW;
                                    break;
                                // Right alignment floats it right and text wraps to its left.
                                case 1:
                                    {
                                        int imageX = spacing - imageW;
                                        itemX = imageX;
                                        floatRight = imageX;
                                        rightX = imageX;
                                        break;
                                    }
                                // Centred alignment gives it a row of its own, adding a line top
                                // per font height it spans so paging can stop inside it.
                                case 2:
                                    itemX = (spacing - imageW) / 2;
                                    rowHeight = imageH;
                                    finishLine = true;
                                    newLine = true;
                                    for (int lineY = fontH; lineY < imageH; lineY += fontH) {
                                        lineTops[lineIndex] = (short) (offsetY + lineY);
                                        lineIndex++;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            lineStartX = leftX;
                            // Text wraps around the float until floatBottom, two pixels below the
                            // image.
                            floatBottom = offsetY + imageH + LAYOUT_INSET;
                            textImages[iconPos++] = (short) code;
                            textImages[iconPos++] = (short) itemX;
                            textImages[iconPos++] = (short) offsetY;
                            textImages[iconPos++] = (short) imageH;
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
                        textBoxes[boxCount++] = boxLine;
                        textBoxes[boxCount++] = boxTop;
                        textBoxes[boxCount++] = (short) (offsetY - boxTop + rowHeight + LAYOUT_INSET);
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
                // A space adds width only after text on the line, and runs of spaces count once.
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
                        // Reads the character again as the start of a word.
                        pos--;
                        int wordStart = pos;
                        int lastBreak = -1;
                        int available = rightX - leftX;
                        boolean breakAfter = false;
                        // fullWidth is the room a fresh line would offer, used to decide between
                        // wrapping and splitting a word.
                        int fullWidth = floatRight - floatLeft - offsetX;
                        // find how much of the text fits into the rest of the line
                        for (; pos <= length; pos++) {
                            // Words end at space, newline, tab, any markup character 19 to 28, or
                            // the end of the string.
                            int next = pos == length ? -1 : (int) str.charAt(pos);
                            if (next == 32 || next == 10 || next == 9 || next >= 19 && next <= 28 || next == -1) {
                                int width = textWidth(fontType, str.substring(wordStart, pos));
                                // When a word overflows, the text up to the last break is kept; a
                                // following space may end the line at once if the next word would
                                // not fit either.
                                if (width > available) {
                                    if (lastBreak >= 0) {
                                        pos = lastBreak;
                                        if (next == 32 && width - wordWidth < fullWidth) {
                                            breakAfter = true;
                                        }
                                        break;
                                    }
                                    // A word that would fit a fresh line moves to the next line.
                                    if (available < fullWidth && width < fullWidth) {
                                        pos = wordStart;
                                        finishLine = true;
                                        break;
                                    }
                                    // the word is too long for any line: split it
                                    pos = wordStart + 1;
                                    int partWidth;
                                    // A word too long for any line is cut at the last character
                                    // that still fits; if not even one fits, the line is closed
                                    // first, and on an empty line one character is forced.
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
                                // Remembers this break and keeps measuring; at a markup break,
                                // trailing spaces are trimmed from the run.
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
                            // Stores the run: string start, length, x, y, width and the font
                            // height used for centring.
                            textRuns[cmdPos++] = (short) wordStart;
                            textRuns[cmdPos++] = (short) (pos - wordStart);
                            textRuns[cmdPos++] = (short) itemX;
                            textRuns[cmdPos++] = (short) offsetY;
                            textRuns[cmdPos++] = (short) wordWidth;
                            textRuns[cmdPos++] = (short) fontH;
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
            // The end of the string always ends the last line.
            if (pos == length) {
                finishLine = true;
            }
            if (alignChanged || finishLine) {
                if (maxLineWidth < leftX) {
                    maxLineWidth = leftX;
                }
                // Aligned lines are shifted once complete: by the spare width for right alignment,
                // half of it rounded up for centring.
                if (mode != 0) {
                    // shift the line for right or centred alignment
                    int delta = rightX - lineEndX;
                    if (mode == 2) {
                        delta = (delta + 1) / 2;
                    }
                    // Commands are one short and runs six, so the walk steps by sign.
                    while (cmdShiftPos < cmdPos) {
                        if (textRuns[cmdShiftPos] >= 0) {
                            textRuns[cmdShiftPos + 2] += delta;
                            cmdShiftPos += 6;
                            continue;
                        }
                        cmdShiftPos++;
                    }
                    for (; iconShiftPos < iconPos; iconShiftPos += 4) {
                        textImages[iconShiftPos + 1] += delta;
                    }
                    // After a right-aligned segment the spare width becomes the room left for the
                    // next segment on the same line.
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
                    // Left-aligned lines need no shift, so the shift cursors just catch up.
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
                    if (textRuns[cmdAlignPos] >= 0) {
                        // Each run and image is centred vertically in the row's height.
                        textRuns[cmdAlignPos + 3] += (rowHeight - textRuns[cmdAlignPos + 5]) / 2;
                        cmdAlignPos += 6;
                        continue;
                    }
                    cmdAlignPos++;
                }
                for (; iconAlignPos < iconPos; iconAlignPos += 4) {
                    textImages[iconAlignPos + 2] += (rowHeight - textImages[iconAlignPos + 3]) / 2;
                }
                // The next line starts below the row; after passing a float's bottom the full
                // width returns, otherwise text keeps wrapping beside it.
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
                lineTops[lineIndex] = (short) offsetY;
                lineIndex++;
            }
        }
        // Line tops are added until the text passes the bottom of any last float.
        while (offsetY <= floatBottom) {
            offsetY += fontH;
            lineTops[lineIndex] = (short) offsetY;
            lineIndex++;
        }
        laidOutHeight = offsetY;
        runCount = cmdPos;
        imageCount = iconPos;
        lineCount = lineIndex;
        while (lineIndex > 1) {
            lineIndex--;
            if (lineTops[lineCount - 1] - lineTops[lineIndex - 1] > top) {
                lineIndex++;
                break;
            }
        }
        pageCount = lineIndex;
        layoutReady = true;
        loadingRefresh = false;
    }

    private static void paintPage(int fontType, int offX, int offY, int scrollYOffset) {
        // Draws the laid-out text shifted up by scrollYOffset pixels, clipped to the current box.
        if (!layoutReady) {
            return;
        }

        // Colour command 0 restores this colour.
        int color = GameScreen.graphics.getColor();
        int baseFont = fontType;

        int i = 0;

        int cx = GameScreen.clipX;
        int cy = GameScreen.clipY;
        int cw = GameScreen.clipWidth;
        int ch = GameScreen.clipHeight;
        int rx = cx + cw;
        int by = cy + ch;

        int ltop = offY - 1;

        // The clip bottom is the inner bottom of the box, so text does not draw over its frame.
        int dbot = ltop + boxH - (textOriginY - boxY << 1) + 2;
        int left = cx < 0 ? 0 : cx;
        int topY = ltop > cy ? ltop : cy;

        setClip(left, topY, (240 < rx ? 240 : rx) - left, (dbot < by ? dbot : by) - topY);
        // Runs are ordered by line, so the walk stops at the first run below the box.
        while (i < runCount) {
            if (textRuns[i] >= 0) {
                int rowY = textRuns[i + 3] - scrollYOffset;
                if (rowY > -textRuns[i + 5] && rowY <= layoutHeight) {
                    int finalY = rowY + offY;
                    int finalX = offX + textRuns[i + 2];
                    short start = textRuns[i];
                    drawText(fontType, pageText.substring(start, start + textRuns[i + 1]), finalX, finalY, 20);
                } else if (rowY >= 0) {
                    break;
                }
                i += 6;
                continue;
            }
            // Command codes below 16383 switch fonts, with 0 going back to the base font; the rest
            // set colours.
            int commandID = -textRuns[i] - 1;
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
                    // Colours 6 and 8 are 0xAAAA00; the highlighted answer, or code 20, is red and
                    // everything else white.
                    newColor = commandID == 6 ? 0xAAAA00
                            : commandID == 8 ? 0xAAAA00
                                    : answerCursor != commandID - 1 && commandID != 20 ? 0xFFFFFF : 0xFF0000;
                }
                g.setColor(newColor);
            }
            i++;
        }
        for (int ind0 = 0; ind0 < imageCount; ind0 += 4) {
            int tmp = textImages[ind0 + 2] - scrollYOffset;
            if (tmp >= -textImages[ind0 + 3] && tmp < layoutHeight) {
                int textType = textImages[ind0];
                int imgX = offX + textImages[ind0 + 1];
                int imgY = tmp + offY;
                // Answer markers are drawn only beside the highlighted answer.
                if (textType >= 1 && textType <= 4) {
                    if (answerCursor == textType - ANSWER_IMAGE_FIRST) {
                        drawFrame(4, imgX, imgY, 20, 0);
                    }
                } else if (textType >= TROPHY_IMAGE_FIRST && textType < TROPHY_IMAGE_END) {
                    // Trophy images draw a plate with the trophy's frame (94 to 103), or frame 104
                    // for code 3010.
                    imgY += 34;
                    drawFrame(105, imgX, imgY, 3, 0);

                    int status = textType - TROPHY_IMAGE_FIRST;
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
                } else if (textType >= PLAYER_IMAGE_FIRST) {
                    // Standings rows draw an avatar, a tiled bar, the score and the name; rows
                    // whose count is running or done use avatar frames from 35, the others from
                    // 49.
                    int xs = 0;
                    int pIdx = textType - PLAYER_IMAGE_FIRST;
                    // Names and avatars come through rankOrder, scores straight from the row's own
                    // scoreText set by updateStandings.
                    int playerIdx = rankOrder[pIdx];
                    imgY += 18;
                    int frameIdx = (pIdx >= countingRow ? 35 : 49) + players[playerIdx].avatar;
                    drawFrame(frameIdx, xs, imgY - 18, 20, 0);
                    xs += 57;
                    intersectClip(57, imgY, 159, 30);
                    for (; xs < 216; xs += 21) {
                        drawFrame(108, xs, imgY, 20, 0);
                    }
                    restoreClip();
                    drawFrame(107, 216, imgY, 20, 0);

                    int textY = imgY + (30 - getFontHeight(0)) / 2;
                    int valueW = textWidth(32769, players[pIdx].scoreText);
                    drawText(pIdx > countingRow ? 32770 : 32769, "" + players[pIdx].scoreText, 216 - valueW, textY, 20);
                    // The name is clipped so it cannot run under the score.
                    intersectClip(0, 0, 216 - valueW, 320);
                    // Mode 3 has one player, so no rank number is shown.
                    if (gameMode == 3) {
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
        // Puts back the caller's clip and colour.
        setClip(cx, cy, cw, ch);
        GameScreen.graphics.setColor(color);
    }

    // Layout the box based on text
    private static void layoutTextBox(int fontType, String text, int x, int y, int w, int h, int scrollShift, int mode,
            int dir, boolean mode0) {
        // Lays text out inside a box, inset by scrollShift horizontally and mode vertically, then
        // sizes the box and text origin around the result; dir bits 1 and 2 shrink it sideways, 4
        // and 8 vertically.
        layoutText(-1, fontType, text, w - (scrollShift << 1) - 2, h - (mode << 1), mode0, true);
        // Lines that fit one box height, at least 1.
        linesPerBox = (h - (mode << 1)) / getFontHeight(fontType);
        if (linesPerBox < 1) {
            linesPerBox = 1;
        }
        // Counts how many box heights the text spans.
        boxPages = 1;
        for (int line = 1; line < lineCount; ++line) {
            if (lineTops[line] - lineTops[pageIndex] >= layoutHeight) {
                pageIndex = line - 1;
                ++boxPages;
            }
        }
        lastPage = pageCount - 1;
        boxX = x + scrollShift;
        boxY = y + mode;
        boxW = w - (scrollShift << 1);
        boxH = h - (mode << 1);
        textOriginX = boxX;
        textOriginY = boxY;
        int textH;
        // Text shorter than the box is centred vertically.
        if ((textH = laidOutHeight) < boxH) {
            textOriginY += (boxH - textH) >> 1;
        }
        if (dir != 0) {
            // Vertical shrinking applies only to single-page text: both 4 and 8 shrink around the
            // centred text, 4 alone aligns it to the bottom, 8 alone to the top.
            if (boxPages == 1) {
                int spare = h - (mode << 1) - textH;
                if ((dir & 4) != 0 && (dir & 8) != 0) {
                    boxY += spare >> 1;
                    boxH -= spare;
                } else if ((dir & 4) != 0) {
                    textOriginY = boxY += boxH - textH;
                    boxH = textH;
                } else if ((dir & 8) != 0) {
                    textOriginY = boxY;
                    boxH = textH;
                }
            }
            // Horizontal shrinking uses the widest line: with an inner width of 150 and a widest
            // line of 100, bits 1 and 2 give a 100 px box centred 25 px in.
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
        // The stored frame includes the insets so panels are drawn around them.
        boxX -= scrollShift;
        boxY -= mode;
        boxW += scrollShift << 1;
        boxH += mode << 1;
        GameScreen.currentFont = fontType;
        pageIndex = 0;
    }
    
    private static boolean scrollLine (int direction)
    {
        // Moving up when a fling left the position off a whole pixel first snaps back to the
        // current line top.
        if (direction == 4 && (scrollPos & (1 << 10) - 1) != 0 && !scrollMoving ())
        {
            beginScroll (250, -(scrollPos - (lineTops[pageIndex] << 10)));
            return true;
        }
        
        // Direction 2 is down and 4 is up; each moves one line of the page list, returning false
        // at either end.
        if (direction == 2)
        {
            if (++pageIndex > lastPage)
            {
                pageIndex = lastPage;
                return false;
            }
        }
        else if (direction == 4)
        {
            if (--pageIndex < 0)
            {
                pageIndex = 0;
                return false;
            }
        }
        
        // Every line move is a 250 ms eased scroll.
        beginScroll (250, (lineTops[pageIndex] << 10) - scrollPos);
        return true;
    }
    
    /**
     * Collects text with multi-tap in its own loop on the game thread; it returns when the finish
     * key is pressed or the thread stops.
     */
    private static String runDialog (String title, String initialText, int flags, int limit)
    {
        // Multi-tap letters and per-digit starts come from the block resource.
        letters = readBlock (0, 0, 51, null);
        letterStarts = readBlock (0, 51, 11, null);
        maxTextLength = 8;
        
        if (initialText == null)
        {
            GameScreen.inputText = "";
        }
        else
        {
            GameScreen.inputText = initialText;
        }
        
        letterIndex = 0;
        multiTapActive = true;
        inputDone = false;
        lastDigit = -1;
        lastDigitTime = GameScreen.elapsedTime;
        // inGame is cleared so processKeys does not pass keys to the quiz, and restored on return.
        boolean wasInGame = GameScreen.inGame;
        GameScreen.inGame = false;
        resetKeys ();
        redrawPending = true;
        
        while (!inputDone && gameThread != null)
        {
            while (hidden)
            {
                try
                {
                    Thread.sleep (100L);
                }
                catch (Exception exception)
                {
                }
                
                if (gameThread == null)
                {
                    break;
                }
            }
            
            updateTiming ();
            processKeys ();
            
            if (gameThread == null)
            {
                break;
            }
            
            // Paints a frame each turn and yields until it is done.
            do
            {
                instance.requestFrame ();
                frameDone = false;
                
                try
                {
                    Thread.yield ();
                }
                catch (Exception exception)
                {
                }
            }
            while (!framePainted || frameDone);
            
            redrawPending = false;
        }
        
        // Frees the multi-tap tables and clears keys so the finishing press does not act again.
        letters = null;
        letterStarts = null;
        resetKeys ();
        multiTapActive = false;
        GameScreen.inGame = wasInGame;
        return GameScreen.inputText;
    }
    
    /**
     * Returns the position of ch among the characters listed in dataHeader for bitmap font key, or
     * 0 when it is not listed.
     */
    private static int indexOfChar (int key, char ch)
    {
        for (int index = 0; index < dataHeader[3 + (key + 1 - 3)] - dataHeader[3 + (key - 3)]; ++index)
        {
            if (dataHeader[4 + (dataHeader[3 + (key - 3)] + index)] == ch)
            {
                return index;
            }
        }
        
        return 0;
    }
    
    private static int nextRandom ()
    {
        if (random == null)
        {
            random = new Random ();
        }
        
        // Masking off the sign bit keeps the value usable with %.
        return random.nextInt () & 2147483647;
    }
    
    private static void shuffle (int[] values)
    {
        int length = values.length;
        
        for (int index = 0; index < length; ++index)
        {
            // Swaps each position with a random one at or after it, giving a random permutation.
            int other = index + nextRandom () % (length - index);
            int swap = values[index];
            values[index] = values[other];
            values[other] = swap;
        }
    }
    
    private static int fontStyleFor (int code)
    {
        if (code == 6)
        {
            return 32770;
        }
        else if (code == 7)
        {
            return 32772;
        }
        else if (code == 8)
        {
            return 32769;
        }
        else if (code == 9)
        {
            return 32773;
        }
        else
        {
            // Codes 1 to 4 and 20 follow the answer highlight: the highlighted answer and code 20
            // use style 32770, the rest 32769.
            return answerCursor == code - 1 || code == 20 ? 32770 : 32769;
        }
    }
    
    private static int applyStyle (int style, boolean setColor)
    {
        int flagA = (style & 8192) != 0 ? 1 : 0;
        int flagB = (style & 16384) != 0 ? 1 : 0;
        // Bits 0x2000 (upper case), 0x4000 (lower case) and 0x8000 (redirected style) are removed
        // to get the style number.
        style &= ~(8192 | 16384 | 32768);
        int result = 0;
        
        switch (style)
        {
            case 1:
                if (setColor)
                {
                    graphics.setColor (15396848);
                }
                
                break;
            
            case 2:
                if (setColor)
                {
                    graphics.setColor (16762368);
                }
                
                break;
            
            case 3:
                if (setColor)
                {
                    graphics.setColor (11979737);
                }
                
                break;
            
            case 4:
                if (setColor)
                {
                    graphics.setColor (15396848);
                }
                
                break;
            
            case 5:
                if (setColor)
                {
                    graphics.setColor (16762368);
                }
                
                break;
        }
        
        // Only the case bits survive, so a redirected style ends up as font 0 with its case: 32773
        // sets colour 16762368 and returns 0; 49155 sets 11979737 and returns 0x4000.
        if (flagA != 0)
        {
            result = 8192;
        }
        
        if (flagB != 0)
        {
            result |= 16384;
        }
        
        return result;
    }
    
    private static void enterTurn ()
    {
        phaseStart = elapsedTime;
        // strings[112] holds %1 for the round number, counted from 1.
        roundTitle = replacePlaceholder (strings[112], "" + (roundsPlayed + 1), 1);
        
        for (int slot = 0; slot < playersInGame; ++slot)
        {
            players[slot].scoreText = "" + players[slot].score;
        }
        
        // A new background every five rounds, at the first player's turn.
        if (currentPlayer == 0 && roundsPlayed % 5 == 0)
        {
            nextBackground ();
        }
        
        measureNames ();
    }
    
    private static void measureNames ()
    {
        wideNames = false;
        tallContestants = false;
        nameOverHalf = false;
        
        if (playersInGame > 1)
        {
            int widest = 0;
            
            for (int slot = 0; slot < playersInGame; ++slot)
            {
                widest = widest < textWidth (32769, players[slot].name) ? textWidth (32769, players[slot].name) : widest;
            }
            
            // Two names side by side need 116 + 2 * widest px, so names wider than 62 px switch to
            // the wide layout.
            if (116 + 2 * widest > 240)
            {
                wideNames = true;
                
                // The wide layout stacks two name lines; with fonts taller than 26 px contestants
                // no longer fit above and below each other.
                if (126 + 4 * getFontHeight (0) + 59 > 290)
                {
                    tallContestants = true;
                }
                
                if (widest > 120)
                {
                    nameOverHalf = true;
                }
            }
        }
    }
    
    private static void drawContestant (int slot, int x, int y, int anchor)
    {
        SessionData contestant = players[slot];
        
        // In the wide layout the bottom contestants move up by two lines to make room for their
        // names below.
        if (wideNames && (anchor == 36 || anchor == 40))
        {
            y -= 2 * getFontHeight (0);
        }
        
        if (!tallContestants)
        {
            // The current player's avatar blinks for 1.5 s at turn start: hidden while (time left
            // / 300) is even.
            int blinkTime = phaseStart + 1500 - elapsedTime;
            
            if (gameMode == 3 || blinkTime < 0 || blinkTime / 300 % 2 == 1 || slot != currentPlayer)
            {
                drawAvatar (contestant.avatar, x, y, slot == currentPlayer);
            }
        }
        else
        {
            if (anchor == 24 || anchor == 20)
            {
                y -= 63;
            }
            
            switch (anchor)
            {
                case 20:
                    y += 6;
                    break;
                case 24:
                    y += 6;
                    break;
            }
        }
        
        // The current player's name and score are drawn in the highlight style.
        int style = currentPlayer == slot ? 32770 : 32769;
        
        // Names wider than half the screen are clipped to their own half.
        if (nameOverHalf)
        {
            if (anchor != 24 && anchor != 40)
            {
                setClip (120, 0, 120, 320);
            }
            else
            {
                setClip (0, 0, 120, 320);
            }
        }
        
        // Wide layout: the name goes under the avatar, right-aligned 58 px in for right-hand
        // contestants, or left-aligned at the centre if even that overflows.
        if (wideNames)
        {
            switch (anchor)
            {
                case 20:
                    anchor = 24;
                    x -= 6;
                    break;
                
                case 24:
                    anchor = 20;
                    x += 6;
                    break;
                
                case 36:
                    anchor = 24;
                    x -= 6;
                    break;
                
                case 40:
                    anchor = 20;
                    x += 6;
                    break;
            }
            
            if (anchor == 24 || anchor == 40)
            {
                x += 58;
                
                if (nameOverHalf && textWidth (32769, contestant.name) + 6 > 120)
                {
                    x = 120;
                    
                    if (anchor == 24)
                    {
                        anchor = 20;
                    }
                    
                    if (anchor == 40)
                    {
                        anchor = 36;
                    }
                }
            }
            
            y += 63;
        }
        else
        {
            // Normal layout: name and score sit beside the avatar, centred on its 63 px height.
            int centerOffset = (63 - 2 * getFontHeight (0)) / 2;
            
            if (anchor != 24 && anchor != 20)
            {
                y -= centerOffset;
            }
            else
            {
                y += centerOffset;
            }
            
            switch (anchor)
            {
                case 20:
                    anchor = 24;
                    x -= 3;
                    break;
                
                case 24:
                    anchor = 20;
                    x += 61;
                    break;
                
                case 36:
                    anchor = 40;
                    x -= 3;
                    y += 63 - getFontHeight (0);
                    break;
                
                case 40:
                    anchor = 36;
                    x += 61;
                    y += 63 - getFontHeight (0);
                    break;
            }
        }
        
        drawText (style, contestant.name, x, y, anchor);
        y += getFontHeight (0);
        drawText (style, contestant.scoreText, x, y, anchor);
        setClip (0, 0, 240, 320);
    }
    
    private static void enterQuestion ()
    {
        // Questions from 394 on have a picture and start with an intro, unless pictureStage is
        // already set because the player came back from the answers; then the text shows at once.
        if (pictureStage = questionNumber >= 394 && !pictureStage)
        {
            layoutTextBox (32769, strings[110], 22, 6 + (gameMode == 3 ? 23 + (2 * getFontHeight (0)) + 3 : 70), 196, 204 - getFontHeight (32773) - 2 - 12, 15, 0, 0, true);
            setScrollMode (-1, true);
        }
        else
        {
            layoutQuestion ();
        }
        
        // Question timing runs on playTime, so pauses do not eat into it.
        phaseStart = playTime;
    }
    
    private static void layoutQuestion ()
    {
        layoutTextBox (32769, questionText, 22, 6 + (gameMode == 3 ? 23 + (2 * getFontHeight (0)) + 3 : 70), 196, 204 - getFontHeight (32773) - 2 - 12, 15, 0, 0, true);
        setScrollMode (-1, true);
    }
    
    private static void updateQuestion ()
    {
        if (pictureStage)
        {
            // The picture stage lasts 8 s, 3 s of intro and 5 s of picture, and then the question
            // text appears.
            if (playTime - phaseStart >= 8000)
            {
                pictureStage = false;
                layoutQuestion ();
                playSound (14, 128, 1);
                return ;
            }
        }
        else
        {
            // After a pause the text is laid out again before the timer continues.
            if (relayoutPending)
            {
                layoutQuestion ();
                relayoutPending = false;
            }
            
            // Running out of time moves on to the answers.
            countDownAnswerTime ();
            
            if (isTimeUp ())
            {
                nextPhase = 7;
            }
        }
    }
    
    private static void drawCurrentPlayer ()
    {
        SessionData contestant = players[currentPlayer];
        int offset = 0;
        
        // shift left when the name does not fit
        if (offset > 120 - textWidth (32772, contestant.name))
        {
            offset = 120 - textWidth (32772, contestant.name);
        }
        
        // The header frame is drawn only when two text lines are shorter than 52 px.
        if (2 * getFontHeight (0) < 52)
        {
            drawFrame (113, offset + 111, 2 * getFontHeight (0), 20, 4);
        }
        
        drawAvatar (contestant.avatar, offset + 62, 0, true);
        drawText (32772, contestant.name, offset + 120, 3, 20);
        drawText (32773, contestant.scoreText, offset + 120, getFontHeight (0), 20);
        
        if (gameMode == 3)
        {
            int remaining = contestant.livesLeft;
            int heartY = (getFontHeight (0) << 1) + 3;
            int heartX = offset + 120;
            
            // One heart per remaining life.
            while (--remaining >= 0)
            {
                drawFrame (0, heartX, heartY, 20, 0);
                heartX += 27;
            }
            
            int breakFrame;
            
            // After a miss the next heart stays whole until heartBreakStart, then breaks through
            // frames 121 to 125 at 200 ms each and disappears.
            if ((breakFrame = (elapsedTime - heartBreakStart) / 200) < 0)
            {
                drawFrame (0, heartX, heartY, 20, 0);
                return ;
            }
            
            if (breakFrame < 5)
            {
                drawFrame (breakFrame + 121, heartX, heartY, 20, 0);
            }
        }
    }
    
    private static void drawTimeLeft ()
    {
        drawTimeBar (answerTimeLeft, computeBonus ());
    }
    
    private static void drawTimeBar (int time, int bonus)
    {
        // The bar frame has fixed end caps and a tiled middle 142 px wide.
        drawFrame (120, 45, 287, 20, 0);
        setClip (49, 0, 142, 320);
        
        for (int x = 0; x < 142; x += 21)
        {
            drawFrame (119, x + 49, 287, 20, 0);
        }
        
        setClip (0, 0, 240, 320);
        drawFrame (120, 191, 287, 20, 4);
        
        if (time > 0)
        {
            // Fill width is proportional to time left out of 25000 ms: 12500 ms gives 69 of 138
            // px.
            int barWidth = time * 138 / 25000;
            drawFrame (118, 51, 290, 24, 4);
            setClip (51, 0, barWidth, 320);
            
            for (int x = 0; x < barWidth; x += 4)
            {
                drawFrame (117, x + 51, 290, 20, 0);
            }
            
            setClip (0, 0, 240, 320);
            drawFrame (118, barWidth + 51, 290, 20, 0);
        }
        
        // The bonus the answer would earn is printed over the bar.
        if (bonus > 0)
        {
            drawText (32773, "" + bonus, 120, 290, 33);
        }
    }
    
    private static void drawPanel (int x, int y, int width, int height)
    {
        saveClip ();
        setClip (x, y, width, height);
        
        // background tiles
        for (int row = 0; row < height; row += 32)
        {
            // Fills the panel with 32 px background tiles.
            for (int column = 0; column < width; column += 32)
            {
                drawFrame (66, x + column, y + row, 20, 0);
            }
        }
        
        restoreClip ();
        // The frame sits 3 px inside the given area.
        x += 3;
        width -= 6;
        y += 3;
        height -= 6;
        // One corner frame is used four times with different transforms, each anchored at its
        // corner.
        drawFrame (67, x, y, 40, 0);
        drawFrame (67, x + width, y, 36, 4);
        drawFrame (67, x, y + height, 24, 5);
        drawFrame (67, x + width, y + height, 20, 2);
        saveClip ();
        setClip (x, y - 6, width, height + 12);
        
        // Edges are 31 px tiles clipped to the frame, top and bottom first, then the sides.
        for (int edge = x; edge < x + width; edge += 31)
        {
            drawFrame (68, edge, y, 36, 0);
            drawFrame (68, edge, y + height, 20, 2);
        }
        
        setClip (x - 31, y, width + 62, height);
        
        for (int edge = y; edge < y + height; edge += 31)
        {
            drawFrame (68, x, edge, 24, 1);
            drawFrame (68, x + width, edge, 20, 3);
        }
        
        restoreClip ();
    }
    
    /**
     * Lays out the answers, highlights the first and counts how far it extends below the box.
     */
    private static void enterAnswers ()
    {
        layoutAnswers ();
        answerCursor = 0;
        answerLinesBelow = 0;
        relayoutPending = false;
        countAnswerLinesBelow ();
    }
    
    private static void layoutAnswers ()
    {
        StringBuffer buffer = new StringBuffer();
        // Markup per answer: left alignment, a framed area, the answer marker image, a font switch
        // for the highlight, the number, a hanging indent, then the label.
        buffer.append ('\024');
        
        for (int choice = 1; choice <= 4; ++choice)
        {
            buffer.append ('\030');
            buffer.append ('\031');
            buffer.append (choice);
            buffer.append (':');
            buffer.append ('\023');
            buffer.append (choice);
            buffer.append (':');
            buffer.append (choice);
            buffer.append ('.');
            buffer.append (' ');
            buffer.append ('\032');
            buffer.append (answerLabels[choice - 1]);
            buffer.append ('\030');
            buffer.append ('\n');
        }
        
        answerBoxHeight = 204 - getFontHeight (32773) - 2 - 12;
        layoutTextBox (32769, buffer.toString (), 10, 6 + (gameMode == 3 ? 23 + (2 * getFontHeight (0)) + 3 : 70), 220, answerBoxHeight, 15, 0, 0, true);
        // Scroll mode 2 leaves the page keys to the answer cursor.
        setScrollMode (2, true);
    }
    
    private static void updateAnswers ()
    {
        // After a pause the list is laid out again and scrolled back to the highlighted answer,
        // and the timer waits a frame.
        if (relayoutPending)
        {
            layoutAnswers ();
            scrollToAnswer ();
            relayoutPending = false;
            return ;
        }
        
        countDownAnswerTime ();
        
        // Running out of time chooses no answer (-1).
        if (isTimeUp ())
        {
            chooseAnswer (-1);
        }
    }
    
    private static void handleAnswerKey (int key)
    {
        // The side key sets go back to the question text; pictureStage is set so enterQuestion
        // skips the picture intro.
        if (matchesKey (key, 0x20000 | 4) || matchesKey (key, 0x20000 | 6))
        {
            nextPhase = 6;
            playSound (16, 128, 1);
            pictureStage = true;
            return ;
        }
        
        // Up moves the highlight, playing a click unless already at the top.
        if (matchesKey (key, 0x20000))
        {
            --answerCursor;
            
            if (answerCursor < 0)
            {
                answerCursor = 0;
            }
            else
            {
                playSound (15, 128, 1);
            }
        }
        
        // Down first scrolls through a long answer, at most a box height of lines per press, and
        // only then moves the highlight.
        if (matchesKey (key, 0x20000 | 2))
        {
            if (answerLinesBelow > 0)
            {
                int steps = answerBoxHeight / getFontHeight (0) <= answerLinesBelow ? answerBoxHeight / getFontHeight (0) : answerLinesBelow;
                
                for (int step = 0; step < steps; ++step)
                {
                    scrollLine (2);
                }
                
                answerLinesBelow -= steps;
                return ;
            }
            else
            {
                ++answerCursor;
                
                if (answerCursor >= 4)
                {
                    answerCursor = 3;
                    return ;
                }
                else
                {
                    playSound (15, 128, 1);
                }
            }
        }
        
        // Keeps the list scrolled so the highlighted answer is in view.
        scrollToAnswer ();
        
        // The select set (0x30000 | 8) answers with the highlighted choice.
        if (matchesKey (key, 0x30000 | 8))
        {
            chooseAnswer (answerCursor);
        }
    }
    
    /**
     * Counts the font lines of the highlighted answer beyond the box height, plus one.
     */
    private static void countAnswerLinesBelow ()
    {
        if (itemMetrics[answerCursor * 3 + 2] > answerBoxHeight)
        {
            answerLinesBelow = (itemMetrics[answerCursor * 3 + 2] - answerBoxHeight) / getFontHeight (0) + 1;
            return ;
        }
        
        answerLinesBelow = 0;
    }
    
    private static void scrollToAnswer ()
    {
        // Scrolls to the top with one up step per font line of content, then down past each
        // earlier answer.
        for (int remaining = GameScreen.laidOutHeight; remaining >= 0; remaining -= getFontHeight (0))
        {
            scrollLine (4);
        }
        
        for (int item = 0; item < answerCursor; ++item)
        {
            for (int lines = itemMetrics[item * 3 + 2] / getFontHeight (0); lines > 0; --lines)
            {
                scrollLine (2);
            }
        }
        
        countAnswerLinesBelow ();
    }
    
    private static void chooseAnswer (int choice)
    {
        // Only the first choice per question counts; resetAnswerTime allows the next.
        if (!answerChosen)
        {
            answerChosen = true;
            int bonus = 0;
            answeredRight = choice == correctAnswer;
            
            // A choice after the time ran out counts as wrong.
            if (isTimeUp ())
            {
                answeredRight = false;
            }
            
            ++answersGiven;
            
            if (answersGiven >= 50)
            {
                unlockTrophy (6);
            }
            
            if (answeredRight)
            {
                // In mode 3 correct answers are tallied in option 3 up to 100; 10, 30 and 50
                // unlock trophies 7, 8 and 9.
                if (gameMode == 3)
                {
                    byte correctTotal = optionData[3];
                    
                    if (correctTotal < 100)
                    {
                        ++correctTotal;
                        optionData[3] = correctTotal;
                        
                        if (correctTotal == 10)
                        {
                            unlockTrophy (7);
                        }
                        
                        if (correctTotal == 30)
                        {
                            unlockTrophy (8);
                        }
                        
                        if (correctTotal == 50)
                        {
                            unlockTrophy (9);
                        }
                    }
                }
                
                ++players[currentPlayer].correctCount;
                ++players[currentPlayer].streak;
                
                // A right answer with less than 2 s left unlocks trophy 3, a streak of three
                // unlocks trophy 0.
                if (answerTimeLeft < 2000)
                {
                    unlockTrophy (3);
                }
                
                if (players[currentPlayer].streak == 3)
                {
                    unlockTrophy (0);
                }
                
                // The bonus depends on time left; 3000 or more unlocks trophy 1.
                bonus = computeBonus ();
                players[currentPlayer].score += bonus;
                
                if (bonus >= 3000)
                {
                    unlockTrophy (1);
                }
                
                playSound (11, 128, 1);
                
                // Outside mode 3 a score of 30000 unlocks trophy 4, the one trophy unlockTrophy
                // allows in every mode.
                if (gameMode != 3 && players[currentPlayer].score >= 30000)
                {
                    unlockTrophy (4);
                }
            }
            else
            {
                // A wrong answer ends the streak; in mode 3 it costs a life and starts the heart
                // break 500 ms later.
                players[currentPlayer].streak = 0;
                
                if (gameMode == 3)
                {
                    --players[currentPlayer].livesLeft;
                    heartBreakStart = elapsedTime + 500;
                    playSound (7, 128, 1);
                }
                else
                {
                    // Outside mode 3, a timeout and a wrong choice play different sounds.
                    if (choice == -1)
                    {
                        playSound (13, 128, 1);
                    }
                    else
                    {
                        playSound (12, 128, 1);
                    }
                }
            }
        }
        
        // The result phase follows even when the choice was ignored.
        nextPhase = 8;
    }
    
    private static void enterStandings ()
    {
        // In mode 3 the standings open behind a banner.
        fullScreen = GameScreen.gameMode == 3;
        
        if (GameScreen.gameMode == 3)
        {
            playSound (8, 128, 1);
        }
        else if (roundsPlayed >= roundCount)
        {
            playSound (8, 128, 1);
        }
        
        landscape = false;
        phaseStart = GameScreen.elapsedTime;
        // Counting starts at the bottom rank.
        countingRow = playersInGame - 1;
        int[] scores = new int[playersInGame];
        rankOrder = new int[playersInGame];
        
        for (int slot = 0; slot < playersInGame; ++slot)
        {
            rankOrder[slot] = slot;
            scores[slot] = players[slot].score;
        }
        
        // Bubble sort by score, highest first; ties keep player order since equal scores are not
        // swapped.
        for (int pass = 0; pass < playersInGame; ++pass)
        {
            for (int slot = 0; slot < playersInGame - 1; ++slot)
            {
                if (scores[slot] < scores[slot + 1])
                {
                    int swap = scores[slot];
                    scores[slot] = scores[slot + 1];
                    scores[slot + 1] = swap;
                    swap = rankOrder[slot];
                    rankOrder[slot] = rankOrder[slot + 1];
                    rankOrder[slot + 1] = swap;
                }
            }
        }
        
        // At the end of the game the saved game is deleted and each player is offered to the
        // mode's score table.
        if (roundsPlayed >= roundCount)
        {
            deleteRecord ("savegame");
            optionData[5] = 0;
            optionData[6] = 0;
            saveOptions ();
            
            for (int slot = 0; slot < playersInGame; ++slot)
            {
                int mode = GameScreen.gameMode;
                String name = players[slot].name;
                int score = players[slot].score;
                
                if (scoreTableMode != mode || highScores == null)
                {
                    loadScores (mode);
                }
                
                int position = -1;
                
                // A score goes in above the first entry it beats: 15000 in the default mode 1
                // table lands at entry 3, entries 3 to 8 move down and entry 9 drops out.
                for (int entry = 0; entry < 10; ++entry)
                {
                    if (score > highScores[entry])
                    {
                        // move lower entries down by one
                        for (int moved = 8; moved >= entry; --moved)
                        {
                            for (int column = 0; column < 5; ++column)
                            {
                                // All five int columns and both string columns move together.
                                highScores[moved + 1 + column * 10] = highScores[moved + column * 10];
                            }
                            
                            for (int column = 0; column < 2; ++column)
                            {
                                highScoreNames[moved + 1 + column * 10] = highScoreNames[moved + column * 10];
                            }
                        }
                        
                        highScores[entry] = score;
                        highScores[entry + 10] = entry;
                        highScores[entry + 20] = 0;
                        highScores[entry + 30] = (int) (System.currentTimeMillis () / 1000L);
                        highScores[entry + 40] = 0;
                        highScoreNames[entry] = name;
                        highScoreNames[entry + 10] = "";
                        position = entry;
                        break;
                    }
                }
                
                if (position >= 0)
                {
                    int rank = 1;
                    int previousScore = -1;
                    
                    for (int entry = 0; entry < 10; ++entry)
                    {
                        // Equal scores share a rank only when their column 4 flag is set;
                        // otherwise ranks follow position.
                        if (highScores[entry] == previousScore && highScores[entry + 40] != 0)
                        {
                            highScores[entry + 10] = rank;
                        }
                        else
                        {
                            highScores[entry + 10] = entry + 1;
                            rank = entry + 1;
                            previousScore = highScores[entry];
                        }
                    }
                    
                    saveScores ();
                }
            }
        }
        
        if (!landscape)
        {
            layoutStandings ();
        }
        
        // strings[108] holds %1 for the number of rounds played.
        standingsTitle = replacePlaceholder (strings[108], "" + roundsPlayed, 1);
    }
    
    private static void layoutStandings ()
    {
        StringBuffer buffer = new StringBuffer();
        
        for (int slot = 0; slot < playersInGame; ++slot)
        {
            buffer.append ('\031');
            buffer.append (slot + PLAYER_IMAGE_FIRST);
            buffer.append (":\n");
        }
        
        // One player row image per player, each on its own line, in a box aligned to the top (dir
        // 8).
        layoutTextBox (32769, buffer.toString (), 30, 48, 180, 242, 15, 0, 8, true);
        setScrollMode (-1, true);
    }
    
    private static void updateStandings ()
    {
        // After a pause the rows are laid out again.
        if (relayoutPending && !landscape)
        {
            layoutStandings ();
            relayoutPending = false;
        }
        
        // Row texts go by rank: rows after countingRow show final scores, rows before it the old
        // scores, and the counting row moves between them over 750 ms, then hands over to the row
        // above; 1000 rising to 4000 shows 2500 at 375 ms.
        for (int rank = 0; rank < playersInGame; ++rank)
        {
            int source = rankOrder[rank];
            players[rank].scoreText = "" + players[source].previousScore;
            
            if (rank > countingRow)
            {
                players[rank].scoreText = "" + players[source].score;
            }
            else if (rank == countingRow)
            {
                int progress;
                
                if ((progress = elapsedTime - phaseStart) > 750)
                {
                    progress = 750;
                    --countingRow;
                    phaseStart = elapsedTime;
                }
                
                players[rank].scoreText = "" + (players[source].previousScore + (players[source].score - players[source].previousScore) * progress / 750);
            }
        }
    }
    
    private static void drawStandings ()
    {
        if (landscape)
        {
            drawPanel (22, gameMode == 3 ? 23 + (2 * getFontHeight (0)) + 3 : 70, 196, 204 - getFontHeight (32773));
            paintPage (currentFont, textOriginX, textOriginY, scrollPos >> 10);
            drawScrollArrows (pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftkeys (4, -1);
        }
        else if (fullScreen)
        {
            drawBanner (strings[113], 120, 160);
        }
        else
        {
            paintPage (currentFont, textOriginX, textOriginY, scrollPos >> 10);
            
            if (roundsPlayed >= roundCount)
            {
                drawText (32771, strings[105], 120, 6, 17);
            }
            else
            {
                drawText (32771, standingsTitle, 120, 6, 17);
            }
            
            drawScrollArrows (pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
        }
        
        drawSoftkeys (4, 57);
    }

    /**
     * Trophy titles are strings 26 to 35; unknown numbers give string 0.
     */
    private static int getTrophyTitleIndex(int number) {
        switch (number) {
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
            default:
                return 0;
        }
    }

    /**
     * Trophy descriptions are strings 46 to 55.
     */
    private static int getTrophyTextIndex(int number) {
        switch (number) {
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
            default:
                return 0;
        }
    }

    private static void saveGame() {
        try {
            bufStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufStream);
            // Header bits: mode, player count, active slot, level (not in mode 3), progress
            int packed = gameMode | playersInGame << 2 | currentPlayer << 5;
            // Bit layout: mode in bits 0-1, player count in 2-4, current player in 5-7, rounds in
            // 8-12 (not in mode 3), rounds played from 13. Mode 1, two players, player 1, 10
            // rounds, 4 played gives 35369.
            if (gameMode != 3) {
                packed |= roundCount << 8;
            }
            packed |= roundsPlayed << 13;
            dataOut.writeInt(packed);
            // Per player: previous score, score, lives in mode 3 only, correct count and streak;
            // runCommand 15 reads them back in the same order.
            for (int i = 0; i < playersInGame; i++) {
                dataOut.writeInt(players[i].previousScore);
                dataOut.writeInt(players[i].score);
                if (gameMode == 3) {
                    dataOut.writeInt(players[i].livesLeft);
                }
                dataOut.writeInt(players[i].correctCount);
                dataOut.writeInt(players[i].streak);
            }
            // The deck seed and position let a loaded game replay the same questions.
            dataOut.writeInt(deckSeed);
            dataOut.writeInt(deckPosition);
            byte[] buffer = bufStream.toByteArray();
            bufStream = null;
            dataOut = null;
            // Options 5 and 6 mark that a saved game exists and should resume.
            if (saveRecord("savegame", buffer)) {
                optionData[5] = (byte) 1;
                optionData[6] = (byte) 1;
            }
            saveOptions();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the ten won flags; a missing record leaves them all false.
     */
    private static void loadTrophies() {
        byte[] buffer = loadRecord("trophies");
        if (buffer != null) {
            try {
                byteIn = new ByteArrayInputStream(buffer);
                dataIn = new DataInputStream(byteIn);
                for (int i = 0; i < 10; i++) {
                    trophyUnlocked[i] = dataIn.readBoolean();
                }
                byteIn = null;
                dataIn = null;
            } catch (Exception e) {
            }
        }
    }

    private static void unlockTrophy(int trophyId) {
        // Trophies are won only in mode 3, except trophy 4; out-of-range numbers are ignored.
        if (gameMode == 3 || trophyId == 4) {
            if (trophyId < 0 || trophyId >= 10) {
                return;
            }
            // A newly won trophy is marked for announcement and all flags are saved at once.
            if (!trophyUnlocked[trophyId]) {
                trophyUnlocked[trophyId] = true;
                trophyNew[trophyId] = true;
                try {
                    bufStream = new ByteArrayOutputStream();
                    dataOut = new DataOutputStream(bufStream);
                    for (int i = 0; i < 10; i++) {
                        dataOut.writeBoolean(trophyUnlocked[i]);
                    }
                    byte[] buffer = bufStream.toByteArray();
                    bufStream = null;
                    dataOut = null;
                    saveRecord("trophies", buffer);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the lowest-numbered unannounced trophy and clears its flag, or -1.
     */
    private static int pollNewTrophy() {
        for (int trophyId = 0; trophyId < 10; trophyId++) {
            if (trophyNew[trophyId]) {
                trophyNew[trophyId] = false;
                return trophyId;
            }
        }
        return -1;
    }

    private static void runCommand(int action) {
        switch (action) {
            // Command 1 goes to the new-game menu 7 when no game is saved, else to menu 6, which
            // offers resuming.
            case 1:
                if (optionData[5] == 0) {
                    pushMenu(7);
                    return;
                } else {
                    pushMenu(6);
                    return;
                }
            // Command 6 shows the score tables, starting at mode 0.
            case 6:
                gameMode = 0;
                layoutScoreTable();
                pushMenu(8);
                setScrollMode(-1, true);
                return;
            // Command 11 ends the current game from the menu, with the end music and jingle.
            case 11:
                optionData[6] = (byte) 0;
                saveOptions();
                leavingMenu = true;
                gameEnded = true;
                playMusic(4);
                playSound(10, 128, 1);
                return;
            // Command 15 loads the saved game written by saveGame and leaves the menus with
            // resumingGame set, so resetGame keeps the loaded state.
            case 15:
                byte[] buffer = loadRecord("savegame");
                if (buffer != null) {
                    try {
                        byteIn = new ByteArrayInputStream(buffer);
                        dataIn = new DataInputStream(byteIn);
                        // Unpacks the same bit fields saveGame packed.
                        int packed = dataIn.readInt();
                        gameMode = packed & 3;
                        playersInGame = (packed >> 2) & 7;
                        currentPlayer = (packed >> 5) & 7;
                        roundCount = (packed >> 8) & 31;
                        roundsPlayed = (packed >> 13) & 65535;
                        // Mode 3 has no round limit.
                        if (gameMode == 3) {
                            roundCount = -1;
                        }
                        for (int i = 0; i < playersInGame; i++) {
                            players[i].previousScore = dataIn.readInt();
                            players[i].score = dataIn.readInt();
                            if (gameMode == 3) {
                                players[i].livesLeft = dataIn.readInt();
                            }
                            players[i].correctCount = dataIn.readInt();
                            players[i].streak = dataIn.readInt();
                            players[i].name = playerNames[i];
                            players[i].scoreText = new StringBuffer().append("").append(players[i].score).toString();
                            players[i].avatar = nameAvatars[i];
                        }
                        // The deck is rebuilt from its saved seed; ++deckPosition makes the next
                        // nextQuestion, which steps back first, return the question current at
                        // save time.
                        deckRandom = dataIn.readInt();
                        deckPosition = dataIn.readInt();
                        shuffleDeck();
                        ++deckPosition;
                        byteIn = null;
                        dataIn = null;
                    } catch (Exception e) {
                    }
                }
                resumingGame = true;
                leavingMenu = true;
                return;
            case 16:
                pushMenu(7);
                return;
            // Commands 17 to 19 choose modes 0 to 2 and open the player count menu 12.
            case 17:
                currentPlayer = -1;
                gameMode = 0;
                pushMenu(12);
                return;
            case 18:
                currentPlayer = -1;
                gameMode = 1;
                pushMenu(12);
                return;
            case 19:
                currentPlayer = -1;
                gameMode = 2;
                pushMenu(12);
                return;
            // Command 20 starts mode 3, which always has one player, on the names page.
            case 20:
                currentPlayer = -1;
                playersInGame = 1;
                gameMode = 3;
                pushMenu(13);
                return;
            case 21:
                pushMenu(11);
                return;
            case 22:
                trophyIndex = 0;
                cycleTrophyPage(0);
                pushMenu(9);
                setScrollMode(-1, true);
                return;
            // Commands 24 to 26 choose 2 to 4 players and open the names page.
            case 24:
                currentPlayer = -1;
                playersInGame = 2;
                pushMenu(13);
                return;
            case 25:
                currentPlayer = -1;
                playersInGame = 3;
                pushMenu(13);
                return;
            case 26:
                currentPlayer = -1;
                playersInGame = 4;
                pushMenu(13);
                return;
        }
    }

    private static void cycleTrophyPage(int step) {
        if (step != 0) {
            playSound(2, 128, 1);
        }
        if (step > 0) {
            trophyIndex++;
        } else if (step < 0) {
            trophyIndex--;
        }
        // Wraps between the ten trophies.
        if (trophyIndex >= 10) {
            trophyIndex = 0;
        }
        if (trophyIndex < 0) {
            trophyIndex = 9;
        }
        StringBuffer text = new StringBuffer();
        text.append('\u0019');
        // Won trophies show their image and description; locked ones show the locked image (3010)
        // and a hint, strings 36 to 45.
        if (trophyUnlocked[trophyIndex]) {
            text.append(TROPHY_IMAGE_FIRST + trophyIndex);
            text.append(":\n");
            text.append(strings[getTrophyTextIndex(trophyIndex)]);
        } else {
            text.append(3010);
            text.append(":\n");
            // Hint text for a trophy that is still locked
            int hintIndex;
            switch (trophyIndex) {
                case 0:
                    hintIndex = 36;
                    break;
                case 1:
                    hintIndex = 37;
                    break;
                case 2:
                    hintIndex = 38;
                    break;
                case 3:
                    hintIndex = 39;
                    break;
                case 4:
                    hintIndex = 40;
                    break;
                case 5:
                    hintIndex = 41;
                    break;
                case 6:
                    hintIndex = 42;
                    break;
                case 7:
                    hintIndex = 43;
                    break;
                case 8:
                    hintIndex = 44;
                    break;
                case 9:
                    hintIndex = 45;
                    break;
                default:
                    hintIndex = 0;
                    break;
            }
            text.append(strings[hintIndex]);
        }
        // The box starts two font lines plus 15 px below the title line and is aligned to its top
        // (dir 8).
        layoutTextBox(32769, text.toString(), 30, 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3, 180,
                320 - (2 * (getFontHeight(0) / 6) + getFontHeight(0)) - 12 - 30 - getFontHeight(0) - 6, 15, 0, 8, true);
    }

    private static void buildNamesPage() {
        int startY = getPanelTop();
        clearItems();
        // Widgets scroll inside the area below the title, 30 px short of the bottom for the soft
        // keys.
        setViewport(0, getPanelTop(), 240, 320 - getPanelTop() - 30);
        keepFocusInView = true;
        widgetsActive = true;
        // Only vertical navigation, and focus is kept in view.
        setFocusFlags(true);
        // The start widget sits at the top; name rows follow 50 px below it, each 48 px tall.
        addItem(1000, strings[85], 5, 20, 20, startY, 200, getFontHeight(0));
        setItemVisible(1000, true);
        startY += 50;
        for (int i = 0; i < playersInGame; i++) {
            addItem(1001 + i, playerNames[i], 5, 20, 120, startY, 200, 48);
            setItemVisible(1001 + i, true);
            if (i == currentPlayer) {
                selectItem(1001 + i);
            }
            // Each row has an arrow pair: 2000 + 2i at x 61 steps forward, 2001 + 2i at x 4 steps
            // back, both fixed at 36 by 48.
            int index = 2000 + (i << 1);
            clearItem(index);
            clearItem(index + 1);
            setItemPosition(index, 61, 6 + startY - 16, 36, 48);
            setItemPosition(index + 1, 4, 6 + startY - 16, 36, 48);
            startY += 48;
        }
        // Names are drawn between x 91 and 200.
        nameClipLeft = 91;
        nameClipRight = 200;
        // Focus goes back to the row being edited, or to the start widget.
        if (currentPlayer < 0) {
            selectItem(1000);
        } else {
            selectItem(1001 + currentPlayer);
        }
        // currentPlayer is cleared; drawItems sets it from the focused row.
        currentPlayer = -1;
        namesBottom = 0;
    }

    private static void cycleAvatar(boolean forward, int slot) {
        if (forward) {
            nameAvatars[slot] = nameAvatars[slot] + 1;
        } else {
            nameAvatars[slot] = nameAvatars[slot] - 1;
        }
        // Avatars wrap between 0 and 13.
        if (nameAvatars[slot] < 0) {
            nameAvatars[slot] = 13;
        }
        if (nameAvatars[slot] >= 14) {
            nameAvatars[slot] = 0;
        }
        // A name that was never changed (bit clear in option 4) follows the avatar's default name,
        // strings 59 onward.
        if ((optionData[4] & (1 << slot)) == 0) {
            playerNames[slot] = strings[59 + nameAvatars[slot]];
            setItemText(1001 + slot, playerNames[slot]);
        }
        playSound(2, 128, 1);
    }

    /**
     * Record: per slot an avatar int and a UTF name; with no record the defaults are used.
     */
    private static void loadNames() {
        playerNames = new String[4];
        nameAvatars = new int[4];
        byte[] buffer = loadRecord("names");
        if (buffer == null) {
            resetNames();
            return;
        }
        try {
            byteIn = new ByteArrayInputStream(buffer);
            dataIn = new DataInputStream(byteIn);
            for (int i = 0; i < 4; i++) {
                nameAvatars[i] = dataIn.readInt();
                playerNames[i] = dataIn.readUTF();
            }
            byteIn = null;
            dataIn = null;
        } catch (Exception e) {
        }
    }

    /**
     * Slot i gets avatar i and that avatar's default name.
     */
    private static void resetNames() {
        for (int i = 0; i < 4; i++) {
            nameAvatars[i] = i;
            playerNames[i] = strings[59 + i];
        }
    }

    private static void saveNames() {
        byte oldClanInvites = optionData[4];
        byte newClanInvites = 0;
        try {
            bufStream = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(bufStream);
            for (int i = 0; i < 4; i++) {
                dataOut.writeInt(nameAvatars[i]);
                dataOut.writeUTF(playerNames[i]);
                // Mark names that differ from their default
                newClanInvites = (byte) (newClanInvites | (playerNames[i].equals(strings[59 + nameAvatars[i]]) ? 0 : 1 << i));
            }
            byte[] buffer = bufStream.toByteArray();
            bufStream = null;
            dataOut = null;
            saveRecord("names", buffer);
        } catch (Exception e) {
        }
        // Sets bit i when a name differs from its avatar's default, and stores the mask in option
        // 4 if it changed.
        if (newClanInvites != oldClanInvites) {
            optionData[4] = newClanInvites;
            saveOptions();
        }
    }

    private static void layoutScoreTable() {
        loadScores(gameMode);
        StringBuffer scoreTable = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            // strings[96] holds %1 rank, %2 name and %3 score for each line.
            scoreTable.append(replacePlaceholders(strings[96], new String[]{new StringBuffer().append("").append(highScores[i + 10]).toString(), highScoreNames[i], new StringBuffer().append("").append(highScores[i]).toString()}));
        }
        layoutTextBox(32769, scoreTable.toString(), 30, 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3, 180, 320 - (2 * (getFontHeight(0) / 6) + getFontHeight(0)) - 30 - 12 - getFontHeight(0) - 12, 15, 0, 12, true);
        setScrollMode(-1, true);
    }

    /**
     * gameMode doubles as the table selector here and wraps between 0 and 3.
     */
    private static void cycleScoreTable(boolean next) {
        playSound(2, 128, 1);
        if (next) {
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
     * Freezes the time bar and sets the bonus to count into the score.
     */
    private static void showAnswerResult() {
        trophyShown = false;
        resultTimeLeft = answerTimeLeft;
        answerShown = false;
        timedOut = answerTimeLeft <= 0;
        resultSoundPlayed = false;
        bonusLeft = computeBonus();
    }

    private static int computeBonus() {
        if (answerTimeLeft < 0) {
            return 0;
        }
        // More than 23000 ms left earns the full 3000; below that the bonus falls linearly to 1000
        // at 0 ms: 11500 ms gives 2000. After the timeout it is 0.
        if (answerTimeLeft + 2000 > 25000) {
            return 3000;
        }
        return 1000 + ((answerTimeLeft * 2000) / 23000);
    }

    /**
     * Time is up only once the counter goes below zero, so 0 still counts.
     */
    private static boolean isTimeUp() {
        return answerTimeLeft < 0;
    }

    /**
     * Each question gets 25 s and allows one new choice.
     */
    private static void resetAnswerTime() {
        answerChosen = false;
        answerTimeLeft = 25000;
    }

    /**
     * Counts down by the frame time, which is 0 or 10 after clock jumps.
     */
    private static void countDownAnswerTime() {
        answerTimeLeft -= frameTime;
    }

    private static void prepareQuestion() {
        nextQuestion();
        int[] indices = new int[4];
        for (int i = 0; i < 4; i++) {
            indices[i] = i;
        }
        // The first answer string is always the right one; shuffling decides where each answer is
        // shown, so indices [2, 0, 3, 1] show the right answer third.
        shuffle(indices);
        questionText = currentQuestion();
        correctAnswer = indices[0];
        for (int i2 = 0; i2 < 4; i2++) {
            answerLabels[indices[i2]] = strings[117 + (questionNumber * 5) + 1 + i2];
        }
        nextRandom();
        answerCursor = 0;
    }

    private static void drawMenuBackground() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawFrame(93, 120, 160, 3, 0);
        // On the names page each row gets its avatar and a tiled name bar behind the widgets; the
        // current player's avatar uses the first frame set.
        if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
            setClip(0, getPanelTop(), 240, 320 - getPanelTop() - 30);
            for (int i = 0; i < playersInGame; i++) {
                int nameIndex = nameAvatars[i];
                int item = findItemIndex(i + 1001);
                int rowY = item != -1 ? getItemY(item) : -1;
                int x = 22;
                int iconBase = 35;
                if (i != currentPlayer) {
                    iconBase = 49;
                }
                drawFrame(iconBase + nameIndex, 22, rowY - 18, 20, 0);
                x += 57;
                intersectClip(79, rowY, 121, 30);
                lineEnd = 200;
                for (; x < 200; x += 21) {
                    drawFrame(108, x, rowY, 20, 0);
                }
                restoreClip();
                drawFrame(107, 200, rowY, 20, 0);
                // Tracks the lowest bar drawn.
                namesBottom = namesBottom >= rowY + 48 ? namesBottom : rowY + 48;
            }
            setClip(0, 0, 240, 320);
            if (nameBeingEdited) {
                drawSoftkeys(4, 99);
                return;
            }
            drawSoftkeys(4, 5);
            return;
        }
        // The root menu draws an extra frame at the top right and a panel sized to the widest
        // entry.
        if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            drawFrame(1, 240, 0, 24, 0);
            // With a dialog open the panel surrounds the dialog's text box instead.
            if (confirmOpen) {
                drawPanel(boxX - 9, boxY - 9, boxW + 18, boxH + 18);
                return;
            }
            int width;
            if (menuType != 0 && menuType != 5) {
                width = 0;
            } else {
                // Widest entry of the current menu
                int savedIndex = itemIndex;
                int maxWidth = 0;
                // Measures the widest row as drawn: toggles with their suffix, sliders with bar
                // and arrows.
                for (int j = 0; j < menuOptionCount; j++) {
                    itemIndex = j;
                    int font = 32772;
                    int entry = visibleItems[itemIndex] << 2;
                    short setting = dataShorts[387 + (entry + 1)];
                    StringBuffer label = new StringBuffer();
                    label.append(strings[dataShorts[387 + (entry + 3)]]);
                    int lineWidth;
                    if (dataShorts[entry + 387] == 4) {
                        label.append(" : ");
                        label.append(optionData[setting] != 0 ? strings[9] : strings[10]);
                        lineWidth = textWidth(font, label.toString());
                    } else if (dataShorts[entry + 387] == 5) {
                        label.append(" : ");
                        int textWidth = textWidth(font, label.toString()) + 40 + 2 + 3;
                        int arrowWidth;
                        // Arrow width is half a row height, made odd.
                        if (((arrowWidth = getFontHeight(32772) >> 1) & 1) == 0) {
                            arrowWidth++;
                        }
                        lineWidth = textWidth + arrowWidth * 2;
                    } else {
                        lineWidth = textWidth(font, label.toString());
                    }
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }
                }
                itemIndex = savedIndex;
                width = maxWidth;
            }
            int height;
            if (menuType != 0 && menuType != 5) {
                height = 0;
            } else {
                int rowHeight = getFontHeight(32772);
                if (menuType == 5) {
                    rowHeight = getRowHeight();
                }
                int total;
                // The panel is as tall as the rows, but no taller than the space down to y 287.
                if ((total = menuOptionCount * rowHeight) > 287 - getPanelTop()) {
                    total = 287 - getPanelTop();
                }
                height = total;
            }
            int top = getPanelTop();
            drawPanel(120 - width / 2 - 36, top - 9, width + 72, height + 18);
            return;
        }
        // Text pages get a full-width panel.
        if (menuType == 1) {
            drawPanel(9, getPanelTop(), 222, 320 - getPanelTop() - 30);
        }
    }

    /**
     * The root menu's top is fixed at 74, or 46 with a dialog; other menus start below the title:
     * with 14 px fonts, 2 * (14 / 6) + 14 = 18.
     */
    private static int getPanelTop() {
        if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            if (confirmOpen) {
                return 46;
            }
            return 74;
        }
        return 2 * (getFontHeight(0) / 6) + getFontHeight(0);
    }

    /**
     * Returns a frame id plus one for labels that have an icon, -1 otherwise.
     */
    private static int softKeyIcon(int action) {
        switch (action) {
            case 1:
            case 4:
            case 6:
                return 90;
            case 2:
                return 88;
            case 5:
            case 8:
                return 86;
            case 57:
                return 92;
            default:
                return -1;
        }
    }

    /**
     * Adds an empty, hidden widget under this id, which setItemPosition then places.
     */
    private static void clearItem(int id) {
        addItem(id, "", 5, 20, 0, 0, 0, 0);
        setItemVisible(id, false);
    }

    /**
     * True unless slot is the current player.
     */
    private static boolean isOtherPlayer(int slot) {
        if (slot != currentPlayer) {
            return true;
        }
        return false;
    }

    /**
     * Arrow positions depend on what is shown: quiz text boxes, the names page, score and trophy
     * pages, lists or text pages.
     */
    private static void drawScrollArrows(boolean up, boolean down) {
        if (up) {
            int y;
            if (inGame && gameStarted) {
                if (gameState == 8 && trophyShown) {
                    y = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 12;
                } else if (gameState == 6 || gameState == 7 || gameState == 8) {
                    y = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) - 12 - 3;
                } else {
                    y = getPanelTop() - 12;
                }
            } else {
                int menu;
                if ((menu = menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                    y = getPanelTop() - 12 - 3;
                } else if (menu == 9 || menu == 8) {
                    y = 2 * (getFontHeight(0) / 6) + getFontHeight(0) + getFontHeight(0) + 12 + 3 - 12;
                } else if (menuType == 0 || menuType == 5) {
                    y = getPanelTop() - 21;
                } else {
                    y = getPanelTop() - 12;
                }
            }
            drawFrame(5, 120, y, 17, 0);
        }
        if (down) {
            int y;
            if (inGame && gameStarted) {
                if ((gameState != 8 || !trophyShown) && (gameState == 6 || gameState == 7 || gameState == 8)) {
                    y = (gameMode == 3 ? (getFontHeight(0) << 1) + 3 + 23 : 70) + (204 - getFontHeight(32773));
                } else {
                    y = 287;
                }
            } else if ((menuOpen && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                y = getPanelTop() + (320 - getPanelTop() - 30) - 3;
            } else if (menuType == 0 || menuType == 5) {
                y = 293;
            } else {
                y = 287;
            }
            // The down arrow is drawn 3 px below its computed position.
            drawFrame(2, 120, y + 3, 17, 0);
        }
    }

    private static void drawCustomPage(int menu) {
        if (menu == 9) {
            drawPanel(9, getPanelTop(), 222, 320 - getPanelTop() - 30);
            paintPage(currentFont, textOriginX, textOriginY, scrollPos >> 10);
            drawPageTitle(strings[getTrophyTitleIndex(trophyIndex)], getPanelTop() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftkeys(-1, 5);
            return;
        }
        if (menu == 8) {
            drawPanel(9, getPanelTop(), 222, 320 - getPanelTop() - 30);
            paintPage(currentFont, textOriginX, textOriginY, scrollPos >> 10);
            String title;
            switch (gameMode) {
                case 0:
                    title = strings[20];
                    break;
                case 1:
                    title = strings[21];
                    break;
                case 2:
                    title = strings[22];
                    break;
                case 3:
                    title = strings[23];
                    break;
                default:
                    title = "";
                    break;
            }
            drawPageTitle(title, getPanelTop() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftkeys(-1, 5);
            return;
        }
        if (menu == 13) {
            // On the names page the arrows show when widgets extend above or below the viewport.
            drawScrollArrows(itemsTop + firstVisibleRow < viewportY, itemsBottom + firstVisibleRow > viewportY + viewportHeight);
        }
    }

    private static void drawVolumeBar(int x, int y, int height, int level) {
        int barY = y + height / 2 - 8;
        graphics.setColor(0);
        graphics.fillRect(x - 1, barY - 1, 41, 16);
        // One 5 px segment per 8 volume steps: level 64 gives 8 segments in the 40 px bar.
        int segments = level / 8;
        for (int i = 0; i < segments; i++) {
            drawFrame(6, x + i * 5, barY, 20, 0);
        }
    }

  private static void drawArrows(boolean leftArrow, boolean rightArrow, int itemIndex, int y) {
    if (leftArrow || rightArrow) {
      int rowHeight = getFontHeight(32769);
      int textWidth =
          textWidth(
              32772,
              new StringBuffer()
                  .append(strings[dataShorts[387 + ((itemIndex << 2) + 3)]])
                  .append(" : ")
                  .toString());
      int arrowImgWidth = (0 + 40);
      // Arrows sit 3 px outside the label and 40 px bar, centred on the screen; anchor 10 is
      // VCENTER|RIGHT and 6 is VCENTER|LEFT.
      int halfWidthWithArrows = ((textWidth + arrowImgWidth) >> 1) + 3;
      if (leftArrow) {
        drawFrame(3, 120 - halfWidthWithArrows, y + (rowHeight / 2), 10, 0);
      }
      if (rightArrow) {
        drawFrame(4, halfWidthWithArrows + 120, y + (rowHeight / 2), 6, 0);
      }
    }
  }

  private static int getRowHeight() {
    int fontHeight = getFontHeight(32769);
    int itemType = menuOpen & (menuDepth >= 0) ? menuStack[menuDepth] : 0;
    switch (itemType) {
      case 7:
        // Menu 7 rows leave room for two hint lines below the label.
        return fontHeight + 5 + (2 * getFontHeight(0)) + 6;
      case 6:
      case 11:
      case 12:
        {
          // Menus 6, 11 and 12 share the space among 2 or 3 rows, clamped between one line plus 5
          // px and two lines.
          int divisor = itemType == 6 ? 2 : 3;
          int minHeight = fontHeight + 5;
          int maxHeight = fontHeight * 2;
          int available = 287 - getPanelTop();
          int calculated = available / divisor;
          if (calculated > maxHeight) {
            return maxHeight;
          }
          if (calculated < minHeight) {
            return minHeight;
          }
          return calculated;
        }
      default:
        return fontHeight + 5;
    }
  }

  /**
   * Only option 0 acts, and only when sound is on: in game the music restarts on the next update,
   * otherwise track 4 starts now.
   */
  private static void applyOption(int option) {
    if (option != 0 || optionData[0] == 0) {
      return;
    }
    if (gameStarted) {
      currentMusic = -1;
      return;
    }

    stopMusic();
    playMusic(4);
  }

  private static int getMaxItemWidth() {
    int screenType = menuOpen & (menuDepth >= 0) ? menuStack[menuDepth] : 0;
    int itemIndex = 0;
    // Widest label of the current menu, for sizing the row borders; sliders add 70 px for bar and
    // arrows.
    int itemCount = dataShorts[305 + (dataShorts[372 + screenType] + 2)];
    int maxWidth = 0;

    while (itemIndex < itemCount) {
      int itemOffset = 305 + (dataShorts[372 + screenType] + itemIndex + 3);
      int itemId = dataShorts[itemOffset];
      int itemType = dataShorts[387 + ((itemId << 2) + 2)];

      if (itemType == 0 || itemType == 1) {
        int strIndex = dataShorts[387 + ((itemId << 2) + 3)];
        String text = strings[strIndex];

        itemType = dataShorts[387 + ((itemId << 2) + 0)];
        int textWidth;

        if (itemType == 4) {

          text = new StringBuffer().append(text).append(" : ").toString();

          int saveIndex = dataShorts[387 + ((itemId << 2) + 1)];
          boolean enabled = optionData[saveIndex] == 1;

          if (enabled) text = new StringBuffer().append(text).append(strings[9]).toString();
          else text = new StringBuffer().append(text).append(strings[10]).toString();

          textWidth = textWidth(32769, text);
        } else if (itemType == 5) {

          textWidth = textWidth(32769, new StringBuffer().append(text).append(" : ").toString());

          textWidth = textWidth + 40 + 6 + 24;
        } else {
          textWidth = textWidth(32769, text);
        }

        if (textWidth > maxWidth) maxWidth = textWidth;
      }
      itemIndex++;
    }
    return maxWidth;
  }

  private static void resetGame() {
    loadStrings(3);
    loadSprite(2);
    nextBackground();
    gameEnded = false;
    nextPhase = -1;
    answeredRight = false;
    bonusScore = 0;
    // The player setup is only reset for a known gameMode.
    if (!resumingGame && gameMode >= 0 && gameMode <= 3) {
      // New games take 5, 10 or 20 rounds by mode, unlimited in mode 3, and reset all four players
      // to three lives.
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
      }

      for (int k = 0; k < PLAYER_COUNT; k++) {
        players[k].previousScore = players[k].score = 0;
        players[k].livesLeft = 3;
        players[k].correctCount = 0;
        players[k].streak = 0;
      }

      currentPlayer = roundsPlayed = 0;
    }
    // Draws the first question and starts the turn-start phase with the game music and jingle.
    prepareQuestion();
    gameState = 5;

    enterTurn();
    playMusic(6);

    playSound(10, 128, 1);
  }

  private static void nextBackground() {
    // Unloads the sprite group of the background being left and moves on cyclically; background
    // value v uses group v + 2, and background 1 has no group of its own.
    if (backgroundIndex >= 0) {

      switch (backgroundOrder[backgroundIndex]) {
        case 0:
          unloadSprite(3);
          break;

        case 2:
          unloadSprite(4);
          break;

        case 3:
          unloadSprite(5);
          break;

        case 4:
          unloadSprite(6);
          break;

        case 5:
          unloadSprite(7);
          break;

        case 6:
          unloadSprite(8);
          break;

        case 7:
          unloadSprite(9);
          break;

        case 8:
          unloadSprite(10);
          break;

        case 9:
          unloadSprite(11);
      }

      backgroundIndex = (backgroundIndex + 1) % 10;
    } else backgroundIndex = 0;

    switch (backgroundOrder[backgroundIndex]) {
      case 0:
        loadSprite(3);
        break;

      case 2:
        loadSprite(4);
        break;

      case 3:
        loadSprite(5);
        break;

      case 4:
        loadSprite(6);
        break;

      case 5:
        loadSprite(7);
        break;

      case 6:
        loadSprite(8);
        break;

      case 7:
        loadSprite(9);
        break;

      case 8:
        loadSprite(10);
        break;

      case 9:
        loadSprite(11);
    }
  }

  /**
   * Avatar frames sit on a backing frame and under an overlay; the current player uses frames from
   * 7 and overlay 65, the others frames from 21 and overlay 63.
   */
  private static void drawAvatar(int avatar, int x, int y, boolean current) {
    x += 4;
    y += 3;
    drawFrame(64, x, y, 20, 0);

    drawFrame((current ? 7 : 21) + avatar, x, y, 20, 0);

    x -= 4;
    y -= 3;
    drawFrame(current ? 65 : 63, x, y, 20, 0);
  }

  private static void drawBanner(String text, int x, int y) {
    int textWidth = textWidth(32771, text);

    // The banner is centred on the screen: two 31 px end caps around tiles the width of the text,
    // 59 px tall, with y as its centre.
    int left = 120 - ((textWidth + 62) / 2);
    y -= 29;

    drawFrame(115, left, y, 20, 0);
    left += 31;
    int startX = left;

    saveClip();
    setClip(left, 0, textWidth, 320);

    for (int i = 0; i < textWidth; i += 32) drawFrame(114, left + i, y, 20, 0);

    restoreClip();
    drawFrame(116, left + textWidth, y, 20, 0);
    drawText(32771, text, startX, y + ((59 - getFontHeight(0)) / 2), 20);
  }

  /**
   * Cycles 0, 1, 2, 1, 0, -1, -2, -1 every 800 ms for swaying arrows.
   */
  private static int getWaveOffset() {
    int step = (elapsedTime / 100) % 8;
    switch (step) {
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
        return step;
    }
  }

  /**
   * Draws a title with swaying arrows at x 32 and 196, hinting that side keys change the page.
   */
  private static void drawPageTitle(String label, int y, boolean active) {
    textWidth(32771, label);
    leftArrowX = 32;
    leftArrowY = y + 3;
    rightArrowX = 196;
    rightArrowY = y + 3;
    int offset = getWaveOffset();

    drawFrame(3, leftArrowX + offset, leftArrowY, 20, 0);
    drawFrame(4, rightArrowX - offset, rightArrowY, 20, 0);
    drawText(32773, label, 120, y, 17);
  }

  /**
   * Tiles 32 px background frames inside the given area, clipped to it.
   */
  private static void drawTiledRegion(int x, int y, int width, int height) {
    saveClip();
    intersectClip(x, y, width, height);

    for (int ty = 0; ty < height; ty += 32) {
      for (int tx = 0; tx < width; tx += 32)
        drawFrame(66, x + tx, y + ty, 20, 0);
    }

    restoreClip();
  }

  /**
   * Draws a highlighted border: 16 px of background either side, then edges in 6 px steps and four
   * corner frames; drawPlainBorder is the same with the unselected frames.
   */
  private static void drawBorder(int x, int y, int width, int height) {
    int borderX = x;
    int borderY = y;
    int borderW = width;
    int borderH = height;

    borderX -= 16;
    borderW += 32;
    drawTiledRegion(borderX, borderY, borderW, borderH);

    borderX -= 2;
    borderY--;
    borderW += 4;
    borderH += 4;

    saveClip();
    intersectClip(borderX + 6, 0, borderW - 12, 320);

    for (int hx = 0; hx < borderW; hx += 6) {
      drawFrame(74, borderX + hx, borderY, 20, 0);
      drawFrame(69, borderX + hx, borderY + borderH, 36, 0);
    }

    restoreClip();
    intersectClip(0, borderY + 6, 240, borderH - 12);

    for (int vy = 0; vy < borderH; vy += 6) {
      drawFrame(72, borderX, borderY + vy, 20, 0);
      drawFrame(73, borderX + borderW, borderY + vy, 24, 0);
    }

    restoreClip();
    drawFrame(75, borderX, borderY, 20, 0);
    drawFrame(76, borderX + borderW, borderY, 24, 0);
    drawFrame(70, borderX, borderY + borderH, 36, 0);
    drawFrame(71, borderX + borderW, borderY + borderH, 40, 0);
    restoreClip();
  }

  private static void drawPlainBorder(int x, int y, int width, int height) {
    int borderX = x;
    int borderY = y;
    int borderW = width;
    int borderH = height;

    borderX -= 16;
    borderW += 32;
    drawTiledRegion(borderX, borderY, borderW, borderH);
    borderX -= 2;
    borderY--;
    borderW += 4;
    borderH += 4;

    saveClip();
    intersectClip(borderX + 6, 0, borderW - 12, 320);

    for (int hx = 0; hx < borderW; hx += 6) {
      drawFrame(82, borderX + hx, borderY, 20, 0);
      drawFrame(77, borderX + hx, borderY + borderH, 36, 0);
    }

    restoreClip();
    intersectClip(0, borderY + 6, 240, borderH - 12);

    for (int vy = 0; vy < borderH; vy += 6) {
      drawFrame(80, borderX, borderY + vy, 20, 0);
      drawFrame(81, borderX + borderW, borderY + vy, 24, 0);
    }

    restoreClip();
    drawFrame(83, borderX, borderY, 20, 0);
    drawFrame(84, borderX + borderW, borderY, 24, 0);
    drawFrame(78, borderX, borderY + borderH, 36, 0);
    drawFrame(79, borderX + borderW, borderY + borderH, 40, 0);
  }

  /**
   * Returns width << 16 | height: answer markers are 16 by 16 (1048592), trophies 68 tall and
   * player rows 48 tall with width 0, other codes 0.
   */
  private static int inlineImageSize(int code) {
    if (code >= 1 && code <= 4) {
      return 1048592;
    }
    if (code >= TROPHY_IMAGE_FIRST && code < TROPHY_IMAGE_END) {
      return 68;
    }
    if (code >= PLAYER_IMAGE_FIRST) {
      return 48;
    }

    return 0;
  }

  private static void playMusic(int track) {

    if (currentMusic >= 0) stopSound(currentMusic);
    currentMusic = track;
    // A track's length comes from dataInts[73 + track], so nextMusic knows when to move on.
    musicEndTime = elapsedTime + dataInts[track + 73];
    playSound(track, 128, 1);
  }

  private static void nextMusic() {
    if (currentMusic >= 0) stopSound(currentMusic);

    if (!gameStarted) {
      // In the menus the first call only waits 5 s before track 4; later calls restart track 4.
      if (currentMusic == -1) {
        currentMusic = 4;
        musicEndTime = elapsedTime + 5000;
        return;
      }
      currentMusic = 4;

    } else if (inGame || !gameStarted) {
      // In game tracks 18 and 5 alternate.
      if (currentMusic == 18) currentMusic = 5;
      else currentMusic = 18;
    }

    if (currentMusic >= 0) {
      musicEndTime = elapsedTime + dataInts[73 + currentMusic];
      playSound(currentMusic, 128, 1);
    }
  }

  /**
   * Saves the clip in the single backup slot.
   */
  private static void saveClip() {
    backupClipX = clipX;
    backupClipY = clipY;
    backupClipW = clipWidth;
    backupClipH = clipHeight;
  }

  private static void restoreClip() {
    setClip(backupClipX, backupClipY, backupClipW, backupClipH);
  }

  /**
   * Intersects the given area with the clip in the backup slot, then saves the current clip there,
   * so restoreClip returns to the clip in force before this call.
   */
  private static void intersectClip(int x, int y, int width, int height) {
    int newX = (backupClipX < x) ? x : backupClipX;
    int newY = (backupClipY < y) ? y : backupClipY;

    int currentRight = backupClipX + backupClipW;
    int targetRight = x + width;

    int newRight = (currentRight > targetRight) ? targetRight : currentRight;

    int currentBottom = backupClipY + backupClipH;
    int targetBottom = y + height;

    int newBottom = (currentBottom > targetBottom) ? targetBottom : currentBottom;

    saveClip();
    setClip(newX, newY, newRight - newX, newBottom - newY);
  }

  // Advances the shift-register seed and returns it.
  private static int nextDeckRandom() {
    // A right-shift register: when the low bit is 1, the taps 0x20000029 are mixed in. From 1 it
    // steps to 0x20000029.
    deckRandom = (deckRandom >> 1) ^ (-(deckRandom & 1) & 0x20000029 & 0x3fffffff);
    return deckRandom;
  }

  /**
   * The same seed always gives the same order, which is why the seed is saved with the game.
   */
  private static void shuffleDeck() {

    for (int i = 0; i < questionDeck.length; i++) {
      questionDeck[i] = i;
    }

    deckSeed = deckRandom;
    int remaining = questionDeck.length;
    while (remaining > 0) {

      // Picks a random remaining entry and swaps it to the end of the shrinking range.
      int index = nextDeckRandom() % remaining;

      if (--remaining != index) {
        int temp = questionDeck[index];
        questionDeck[index] = questionDeck[remaining];
        questionDeck[remaining] = temp;
      }
    }
  }

  /**
   * Shuffles and draws the first question from the back.
   */
  private static void newDeck() {
    shuffleDeck();
    deckPosition = questionDeck.length;
    nextQuestion();
  }

  private static void nextQuestion() {
    do {
      resetKeys();

      // When the deck runs out it is shuffled again from where the shift register stands.
      if (--deckPosition < 0) {
        shuffleDeck();
        deckPosition = questionDeck.length - 1;
      }

      int index = questionNumber = questionDeck[deckPosition];

      boolean found = false;

      // Questions come in string sections of ten; question 123 needs section 12, loaded as string
      // section 16.
      index = index / 10;
      for (int i = 0; i < loadedSections.length; i++) {
        if (loadedSections[i] == index) {
          found = true;
          break;
        }
      }

      // Up to five sections stay loaded; a new one evicts the oldest.
      if (!found) {
        if (loadedSections[0] >= 0) {
          clearStrings(4 + loadedSections[0]);
        }

        for (int i = 1; i < loadedSections.length; i++) {
          loadedSections[i - 1] = loadedSections[i];
        }

        loadStrings(index + 4);
        loadedSections[loadedSections.length - 1] = index;
      }

      // Questions from 394 on may have a picture; pictures come in sprite groups of four, group g
      // loaded as sprite group 12 + g, with up to five kept.
      index = questionNumber - 394;
      pictureId = (index >= 0) & (index < pictureIds.length) ? (pictureIds[index] & 0xff) : -1;

      if (pictureId >= 0) {
        index = pictureId / 4;
        found = false;
        for (int i = 0; i < loadedPictureGroups.length; i++) {
          if (loadedPictureGroups[i] == index) {
            found = true;
            break;
          }
        }

        if (!found) {
          if (loadedPictureGroups[0] >= 0) {
            unloadSprite(12 + loadedPictureGroups[0]);
          }

          for (int i = 1; i < loadedPictureGroups.length; i++) {
            loadedPictureGroups[i - 1] = loadedPictureGroups[i];
          }

          loadSprite(index + 12);
          loadedPictureGroups[loadedPictureGroups.length - 1] = index;
        }
      }

      // Questions whose text is empty are skipped.
      resetKeys();

    } while (currentQuestion().length() == 0);
  }

  private static String currentQuestion() {
    return strings[117 + questionNumber * 5];
  }

    private static int currSoundPriority = 0;
    private static int tickSamples;
    private static int lastLoadingTime;

    private static void loadSounds() {
        if (!audioInitialized) {
            initAudio();
        }
        // Loads the sound bank once sounds are requested (state 1) and marks it loaded (state 2).
        for (int n = 0; n < 1; ++n) {
            if (soundState[0] != 1) {
                continue;
            }
            // Sounds first to first + total - 1 share resource "s", which starts dataInts[first +
            // 54] bytes in.
            short first = dataShorts[285];
            short total = dataShorts[284];
            openStream("s", dataInts[first + 54]);
            System.gc();
            for (int j = first; j < first + total; ++j) {
                updateLoading(3, j);
                byte type = dataHeader[j + 4];
                int size = dataInts[j + 92];
                short slot = dataShorts[j + 286];
                /* streamed sound types are loaded only once */
                if ((type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15) && soundCache[slot] != null) {
                    continue;
                }
                try {
                    // Each sound is read whole; type 3 becomes a prefetched player, type 0 no
                    // sound, and other types stay raw bytes turned into a player when played.
                    byte[] sound = new byte[size];
                    readFully(0, size, sound);
                    try {
                        switch (type) {
                            case 0:
                                soundCache[slot] = null;
                                break;
                            case 3:
                                soundCache[slot] = Manager.createPlayer(new ByteArrayInputStream(sound), getMimeType(type));
                                ((Player) soundCache[slot]).prefetch();
                                try {
                                    ((VolumeControl) ((Player) soundCache[slot]).getControl("VolumeControl")).setLevel(volume);
                                } catch (Exception ex) {
                                }
                                break;
                            default:
                                soundCache[slot] = sound;
                                break;
                        }
                    } catch (Exception ex) {
                    }
                } catch (Exception ex) {
                }
            }
            // The bank is marked loaded even if single sounds failed.
            soundState[0] = 2;
        }
    }

    private static void playSound(int index, int priority, int loops) {
        byte type = dataHeader[index + 4];
        // Nothing plays with sound off or for sounds of type 0.
        if (optionData[0] == 0 || type == 0) {
            return;
        }
        // A sound other than type 3 may be held back while the previous one is still within its
        // length.
        if (type != 3 && 128 < currSoundPriority && elapsedTime < soundEndTime) {
            return;
        }
        if (type != 3) {
            soundEndTime = elapsedTime + dataInts[index + 73];
            currSoundPriority = 128;
        }
        // Prefetched players are rewound and restarted; raw sounds get a new shared player,
        // closing the previous one, so only one of them plays at a time.
        short slot = dataShorts[index + 286];
        switch (type) {
            case 1:
            case 4:
            case 3:
            case 9:
            case 16:
            case 15:
                try {
                    if (soundCache[slot] instanceof Player) {
                        ((Player) soundCache[slot]).setMediaTime(0L);
                        ((Player) soundCache[slot]).start();
                        return;
                    }
                    if (soundPlayer != null) {
                        soundPlayer.close();
                    }
                    soundPlayer = Manager.createPlayer(new ByteArrayInputStream((byte[]) soundCache[slot]), getMimeType(type));
                    soundPlayer.realize();
                    try {
                        ((VolumeControl) soundPlayer.getControl("VolumeControl")).setLevel(volume);
                    } catch (Exception ex) {
                    }
                    soundPlayer.prefetch();
                    soundPlayer.setMediaTime(0L);
                    soundPlayer.start();
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Stops a prefetched player, or closes the shared player for raw sounds, and clears the sound
     * end time.
     */
    private static void stopSound(int index) {
        short slot = dataShorts[index + 286];
        byte type = dataHeader[index + 4];
        if (!audioInitialized) {
            return;
        }
        switch (type) {
            case 1:
            case 4:
            case 3:
            case 9:
            case 16:
            case 15:
                if (type != 3) {
                    soundEndTime = -2147483647;
                }
                try {
                    if (soundCache[slot] instanceof Player) {
                        ((Player) soundCache[slot]).stop();
                    } else if (soundPlayer != null) {
                        soundPlayer.close();
                    }
                } catch (Exception ex) {
                }
                break;
        }
    }

    /**
     * Stops every sound of the bank once it is loaded.
     */
    private static void stopMusic() {
        if (!audioInitialized) {
            return;
        }
        for (int n = 0; n < 1; ++n) {
            if (soundState[0] != 2) {
                continue;
            }
            short first = dataShorts[285];
            short total = dataShorts[284];
            for (int j = first; j < first + total; ++j) {
                stopSound(j);
            }
        }
    }

    /**
     * Offset from the anchor point to the left edge for the HCENTER or RIGHT anchor bits.
     */
    private static int anchorX(int anchor, int width) {
        if ((anchor & Graphics.HCENTER) != 0)
            return width >> 1;
        if ((anchor & Graphics.RIGHT) != 0)
            return width;
        return 0;
    }

    /**
     * Offset from the anchor point to the top edge for the VCENTER or BOTTOM anchor bits.
     */
    private static int anchorY(int anchor, int height) {
        if ((anchor & Graphics.VCENTER) != 0)
            return height >> 1;
        if ((anchor & Graphics.BOTTOM) != 0)
            return height;
        return 0;
    }

    private static void drawText(int style, String text, int x, int y, int anchor) {
        while (true) {
            if (text == null) {
                text = "";
            }
            /* 0x2000: upper case, 0x4000: lower case */
            if ((style & 0x2000) != 0) {
                text = text.toUpperCase();
            }
            if ((style & 0x4000) != 0) {
                text = text.toLowerCase();
            }
            /* bitmap fonts and redirected styles are positioned by hand */
            if ((style & 0x7f) >= 3 || (style & 0x8000) != 0) {
                // The position is moved to the top left here, so the second pass draws with
                // TOP|LEFT.
                x -= anchorX(anchor, textWidth(style, text));
                y -= anchorY(anchor, getFontHeight(style));
            }
            /* 0x8000: the style refers to another style */
            if ((style & 0x8000) == 0) {
                break;
            }
            // applyStyle may set a colour and returns the style to use, which ends the loop on the
            // next pass.
            style = applyStyle(style & ~0x8000, true);
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        final Graphics g = graphics;
        final int font = style & 0x7f;
        // setFont is skipped when the Graphics, frame and font are the same as last time.
        if (cachedGraphics != g || fontTick != tickCount || lastFontStyle != font) {
            cachedGraphics = g;
            fontTick = tickCount;
            lastFontStyle = font;
            g.setFont(fontForStyle(font));
        }
        // Bitmap fonts draw each character as a frame, offset by per-character values and advanced
        // by its width, all looked up in dataHeader.
        if ((style & 0x7f) >= 3) {
            for (int k = 0; k < text.length(); ++k) {
                final int ch = indexOfChar(font, text.charAt(k));
                final byte frame = dataHeader[24 + (dataHeader[23 + (font - 3)] + ch)];
                if (frame > 0) {
                    drawFrame(frame - 1, x + dataHeader[2 + (dataHeader[1 + (font - 3)] + ch)], y + dataHeader[3 + (dataHeader[2 + (font - 3)] + ch)], Graphics.TOP | Graphics.LEFT, 0);
                }
                x += dataHeader[1 + (dataHeader[0 + (font - 3)] + ch)];
            }
            return;
        }
        // System fonts draw with the caller's anchor.
        graphics.drawString(text, x, y, anchor);
    }

    private static int textWidth(int style, String text) {
        while (true) {
            if ((style & 0x2000) != 0) {
                text = text.toUpperCase();
            }
            if ((style & 0x4000) != 0) {
                text = text.toLowerCase();
            }
            if ((style & 0x8000) == 0) {
                break;
            }
            style = applyStyle(style & ~0x8000, false);
        }
        // Bitmap text width is the sum of per-character advances.
        if ((style & 0x7f) >= 3) {
            final int font = style & 0x7f;
            int width = 0;
            for (int k = 0; k < text.length(); ++k) {
                width += dataHeader[1 + (dataHeader[0 + (font - 3)] + indexOfChar(font, text.charAt(k)))];
            }
            return width;
        }
        // Style numbers without a font give null, so only styles 0, 1, 2 and 16 reach this line.
        return fontForStyle(style).stringWidth(text);
    }

    private static Font fontForStyle(int style) {
        switch (style & 0x7f) {
            case 0:
                return fontBoldSmall;
            case 1:
                return mediumFont;
            case 2:
                return largeFont;
            case 16:
                return bodyFont;
            default:
                return null;
        }
    }

    private static int getFontHeight(int style) {
        while ((style & 0x8000) != 0) {
            style = applyStyle(style & ~0x8000, false);
        }
        style &= 0x7f;
        if (style >= 3) {
            // Bitmap fonts take their height from dataHeader; unknown system styles give -1.
            return dataHeader[4 + (style - 3)];
        }
        switch (style) {
            case 0:
                return fontBoldSmall.getHeight();
            case 1:
                return mediumFont.getHeight();
            case 2:
                return largeFont.getHeight();
            case 16:
                return bodyFont.getHeight();
            default:
                return -1;
        }
    }

    /**
     * Keeps a copy of the clip so it can be saved and restored without querying Graphics.
     */
    private static void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void resetTiming() {
        tickCount = 0;
        tickSamples = 0;
        frameTime = 0;
        playTime = 0;
        // Restarts the frame statistics without moving the clock.
        elapsedTime = ((int) System.currentTimeMillis()) - startMillis;
        for (int i = 0; i < 4; ++i) {
            updateTimes[i] = 0;
        }
    }

    private static void updateTiming() {
        ++tickCount;
        int lastTick = elapsedTime;
        int nowTick = ((int) System.currentTimeMillis()) - startMillis;
        final int elapsed = nowTick - lastTick;
        // Shifts in the newest sample time.
        for (int i = 0; i < 3; ++i) {
            updateTimes[i] = updateTimes[i + 1];
        }
        updateTimes[3] = nowTick;
        /* average time between updates */
        if (tickSamples < 4) {
            ++tickSamples;
        }
        int avgPeriod = 0;
        if (tickSamples > 1) {
            // Average period over up to four samples: times 900, 950, 1000, 1060 give (1060 - 900)
            // / 3 = 53.
            avgPeriod = (nowTick - updateTimes[4 - tickSamples]) / (tickSamples - 1);
        }
        /* the clock moves by the average period, then a quarter of the way towards the real time */
        frameTime = elapsedTime;
        // Continuing the example from 1000, the clock first moves to 1053, then a quarter of the
        // gap to 1060, to 1054, giving a frame time of 54.
        elapsedTime += avgPeriod;
        elapsedTime += (nowTick - elapsedTime) >> 2;
        frameTime = elapsedTime - frameTime;
        /* a jump of the clock gives a fixed delay */
        if (elapsed < -1000 || elapsed > 1000) {
            // A jump of more than a second either way, such as a system clock change, counts as 10
            // ms.
            frameTime = 10;
        }
        if (frameTime < 0) {
            frameTime = 0;
        }
        // playTime advances only in game.
        if (inGame) {
            playTime += frameTime;
        }
    }

    private static void saveOptions() {
        saveRecord("ropt", optionData);
    }

    /**
     * Repaints the loading screen during long loads: checks at most every 50 ms of real time and
     * paints at most every 200 ms of game time, and only after setup.
     */
    private static void updateLoading(int stage, int value) {
        final long since = System.currentTimeMillis() - lastPollTime;
        /* at most one update every 50 ms */
        if (since >= 0L && since < 50L) {
            return;
        }
        if (!initialized) {
            return;
        }
        updateTiming();
        if (elapsedTime - lastLoadingTime > 200) {
            paintLoadingFrame();
            lastLoadingTime = elapsedTime;
        }
        lastPollTime = System.currentTimeMillis();
    }

    private static void refreshLoading() {
        loadingRefresh = true;
        paintLoadingFrame();
    }

    /**
     * Hiding skips a running splash, stops sound and pauses a running game.
     */
    public final void hideNotify() {
        if (inSplash && !confirmOpen) {
            instance.keyPressed(dataShorts[15] - 50);
        }
        stopMusic();
        if (inGame) {
            pauseGame();
        }
        // run sleeps until showNotify clears this.
        hidden = true;
    }

    /**
     * Returning restarts the menu music once set up, and clears keys so presses made while hidden
     * do nothing.
     */
    public final void showNotify() {
        if (initialized) {
            stopMusic();
            playMusic(4);
        }
        resetKeys();
        interactive = true;
        hidden = false;
    }

    private static byte[] loadRecord(String name) {
        RecordStore rs = null;
        byte[] bytes = null;
        try {
            // Each store is named "a" plus the name and holds one record, id 1; a missing store
            // gives null.
            rs = RecordStore.openRecordStore("a" + name, false);
            bytes = rs.getRecord(1);
        } catch (Exception ex) {
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return bytes;
    }

    private static boolean saveRecord(String name, byte[] data) {
        RecordStore rs = null;
        boolean res = true;
        try {
            rs = RecordStore.openRecordStore("a" + name, true);
            // The first save adds record 1; later saves overwrite it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
            res = false;
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * A missing store is ignored.
     */
    private static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore("a" + name);
        } catch (Exception ex) {
        }
    }

    private static void closeStream() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
            } catch (Exception ex) {
            }
            resourceStream = null;
        }
    }

    private static void openStream(String name, long skip) {
        try {
            updateLoading(4, (int) skip);
            closeStream();
            DataInputStream stream = new DataInputStream(instance.getClass().getResourceAsStream("/a/" + name));
            // skip may skip fewer bytes than asked, so it is repeated until the offset is reached.
            while (skip > 0) {
                skip -= stream.skip(skip);
            }
            resourceStream = stream;
        } catch (Exception ex) {
        }
    }

    /**
     * read may return fewer bytes than asked, so reading repeats until len bytes have arrived.
     */
    private static void readFully(int off, int len, byte[] bytes) throws IOException {
        while (len > 0) {
            int read = resourceStream.read(bytes, off, len);
            off += read;
            len -= read;
        }
    }

    /**
     * Reads length bytes at offset from resource "b0"; if reading fails the array stays
     * zero-filled.
     */
    private static byte[] readBlock(int bank, int offset, int length, byte[] buffer) {
        byte[] data = new byte[length];
        try {
            openStream("b" + 0, offset);
            readFully(0, length, data);
            closeStream();
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Section s covers string ids dataShorts[28 + s] up to dataShorts[29 + s].
     */
    private static void clearStrings(int section) {
        for (int k = dataShorts[28 + section]; k < dataShorts[28 + (section + 1)]; ++k) {
            strings[k] = null;
        }
    }

    private static void loadStrings(int section) {
        // A section counts as loaded when its first string is present.
        if (strings[dataShorts[28 + section]] != null) {
            return;
        }
        try {
            openStream("l", dataInts[0 + section]);
            for (int k = dataShorts[28 + section]; k < dataShorts[28 + (section + 1)]; ++k) {
                strings[k] = resourceStream.readUTF();
            }
            closeStream();
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces the first "%" plus id: ("Round %1", "3", 1) gives "Round 3".
     */
    private static String replacePlaceholder(String str, String arg, int id) {
        String tag = "%" + id;
        final int at = str.indexOf(tag);
        if (at == -1) {
            return str;
        }
        return str.substring(0, at) + arg + str.substring(at + tag.length(), str.length());
    }

    /**
     * Argument k replaces %(k+1), in order.
     */
    private static String replacePlaceholders(String str, String[] args) {
        for (int k = 0; k < args.length; ++k) {
            str = replacePlaceholder(str, args[k], k + 1);
        }
        return str;
    }

    /**
     * Empties the queue and forgets held keys, so presses made before a screen change cannot act
     * after it.
     */
    private static void resetKeys() {
        synchronized (lock) {
            queuedKeyCount = 0;
            for (int i = 0; i < 111; ++i) {
                keysDown[i] = false;
            }
        }
    }

    /**
     * Queues a key press from the system thread, storing code + 50 so codes -50 to 60 fit indexes
     * 0 to 110.
     */
    public final void keyPressed(int keyCode) {
        lastKeyTime = (int) System.currentTimeMillis();
        boolean outOfRange;
        synchronized (lock) {
            // Wakes the game thread if it is in its idle wait.
            lock.notifyAll();
            /* key codes are stored shifted by 50 and must fit into 0..110 */
            outOfRange = (keyCode + 50 >= 111) | (keyCode < -50);
        }
        if (outOfRange) {
            return;
        }
        synchronized (lock) {
            // A full queue is emptied rather than overflowing, dropping the pending events.
            if (queuedKeyCount >= 19) {
                resetKeys();
            }
            keyCode += 50;
            queuedKeys[queuedKeyCount] = keyCode;
            queuedPresses[queuedKeyCount] = true;
            ++queuedKeyCount;
        }
    }

    /**
     * Queues a release with the same range check and overflow rule as keyPressed.
     */
    public final void keyReleased(int keyCode) {
        if ((keyCode + 50 >= 111) | (keyCode < -50)) {
            return;
        }
        synchronized (lock) {
            if (queuedKeyCount >= 19) {
                resetKeys();
            }
            keyCode += 50;
            queuedKeys[queuedKeyCount] = keyCode;
            queuedPresses[queuedKeyCount] = false;
            ++queuedKeyCount;
        }
    }
}
