package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] palette;
    private static int counter;
    private static int blinkCounter;
    private static int count;
    private static boolean paused;
    private static byte[] ihdrType = "IHDR".getBytes();
    private static byte[] paletteChunk = "PLTE".getBytes();
    private static byte[] trnsType = "tRNS".getBytes();
    private static byte[] iendChunk = "IEND".getBytes();
    private static byte[] idatChunk = "IDAT".getBytes();
    private static short[][] palettes;
    private static boolean busy = false;
    private static byte[] chunkBuffer = new byte[4096];
    private static byte[] imageBuffer = new byte[137800];
    private static int paletteIndex;
    private static boolean keyHeld;
    private static int lineHeight;
    private static int bytesRead;
    private static byte[] decodedPixels = new byte[137800];
    private static int frameOffset;
    private static Image[] frameImages = new Image[185];
    private static int[] frameFlags = new int[185];
    private static int cursorIndex;
    private static int counter2 = 0;
    private static int frameCount = 0;
    private static byte[] levelData;
    private static Player currentPlayer;
    private static int volume = 100;
    private static Object[] listItems;
    private static boolean audioInitialized = false;
    private static Font fontBoldSmall = Font.getFont(64, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Font mediumFont = Font.getFont(64, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static Font largeFont = Font.getFont(64, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int lastFontStyle = -1;
    private static int pendingAction = -1;
    private static Graphics cachedGraphics = null;
    private static int screenWidth;
    private static int screenHeight;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int offsetX;
    private static int offsetY;
    private static boolean layoutReady;
    private static int charsPerLine;
    private static boolean idleWait;
    private static int msgHeight;
    private static int mpCurrent;
    private static int hpMax;
    private static int expCurrent;
    private static int expNext;
    private static int[] keyRepeat = new int[4];
    private static byte[] saveData;
    private static byte[] charOffsets;
    private static short[] configShorts;
    private static int[] nameIndexes;
    private static boolean hasTouch;
    private static boolean hasKeyHandler;
    private static long lastPollTime;
    private static byte currentSound;
    private static boolean frameDone;
    private static int dotPhase;
    private static DataInputStream resourceStream;
    private static String[] strings = new String[12 * 216];
    private static int[] itemCounts = new int[20];
    private static boolean[] keyDown = new boolean[111];
    private static boolean[] enabledItems = new boolean[20];
    private static int currentMenu = 0;
    private static boolean frameDone2;
    private static Graphics graphics;
    private static boolean frameReady = false;
    private static boolean cheatMode;
    private static ByteArrayOutputStream bufStream;
    private static DataOutputStream dataOut;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static boolean inGame;
    private static boolean inputLocked;
    private static boolean debugMode;
    public static boolean hidden;
    private static boolean isUpdating;
    private static boolean splashStarted = false;
    private static MainMidlet app;
    public static Thread gameThread;
    private static GameScreen instance;
    private static int lastKeyIndex;
    private static Object lock = new Object();
    private static boolean dirty;
    private static boolean dragging;
    private static boolean isDirty;
    private static boolean isCursorVisible;
    private static boolean cursorMoved;
    private static boolean hasScore;
    private static int mySlot;
    private static String errorText;
    private static int[] menuStack = new int[6];
    private static int[] scrollStack = new int[6];
    private static int[] itemSlots = new int[8];
    private static int menuPage;
    private static int cursorY;
    private static int firstVisible;
    private static int cursorY2;
    private static int bulletTimer;
    private static int hitTimer;
    private static int bestScore;
    private static int bossHealth;
    private static int bonusCount;
    private static int activeSlot;
    private static boolean flashFlag;
    private static SessionData[] players;
    private static int gravity;
    private static int jumpPower;
    private static int friction;
    private static int maxFallSpeed;
    private static int enemyCount;
    private static int bulletCount;
    private static int deathCount;
    private static int doorCount;
    private static boolean aiEnabled;
    private static int coinCount;
    private static int activeItem;
    private static int staffLeds;
    private static int bonusAmount;
    private static int composite;
    private static ScoreRecord[] levelScores;
    private static int[] scoreTable;
    private static boolean cameraLocked;
    private static int difficulty;
    private static boolean cheatsEnabled;
    private static boolean hasPointer;
    private static boolean hasChanged;
    private static boolean changedFlag;
    private static boolean hasChanged2;
    private static boolean hasChanged3;
    private static boolean changedFlag2;
    private static boolean isUniformLayout;
    private static int cycleIndex;
    private static boolean animating2;
    private static int pointerId;
    private static int dragX;
    private static int cursorY3;
    private static int scrollPos;
    private static int leftMargin;
    private static int median;
    private static int fade;
    private static int gradientOrigin;
    private static int rowCount;
    private static boolean canContinue;
    private static boolean helpShown;
    private static int colIndex;
    private static int animPhase;
    private static int animPhase2;
    private static int[] slotValues;
    private static String[] labels;
    private static int animStep;
    private static int animPhase3;
    private static int bgSpeed;
    private static int bannerY;
    private static int averageStep;
    private static int helpIndex;
    private static int dialogRight;
    private static int optionCount;
    private static int infoX;
    private static int infoY;
    private static String hintText;
    private static short[] lineCmds = new short[2400];
    private static short[] boxCmds = new short[400];
    private static short[] iconCmds = new short[80];
    private static short[] attrData = new short[400];
    private static int cmdCount;
    private static int iconCount;
    private static int pageCount;
    private static int boxCount;
    private static int lastLineHeight;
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
    private static boolean bonusShown;
    private static int keyPressFlag2;
    private static int spare;
    private static int bottomShift;
    private static int difficulty2;
    private static int pageCount2;
    private static int autoSaveSlot;
    private static int autoSaveTime;
    private static int colCount;
    private static int cursorRow;
    private static boolean bonusGiven;
    private static String dialogText2;
    private static boolean autoSave;
    private static int cursorCol;
    private static int maxRows;
    private static int centerX;
    private static int centerY;
    private static byte[] iconBytes;
    private static byte[] headerBytes;
    private static boolean confirmPending;
    private static Random random;
    private static String messageText;
    private static boolean cancelPending;
    private static boolean infoVisible;
    private static boolean downPressed;
    private static boolean soundEnabled;
    private static int margin;
    private static int gradientLength;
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
    private static String[] choiceLabels;
    private static int clipWidth2;
    private static int clipHeight2;
    private static int margin2;
    private static int gradientLength2;
    private static int cellX2;
    private static boolean isScrolling;
    private static boolean isSelecting;
    private static String editingName;
    private static String[] hintLines;
    private static int cellY2;
    private static int scrollOffset;
    private static boolean[] unlockedLevels;
    private static boolean[] completedLevels;
    private static int selectedLevel;
    private static int levelCount;
    private static boolean saveExists;
    private static boolean loadPending;
    private static String titleText;
    private static int score;
    private static int lives;
    private static int timeLeft;
    private static int comboCount;
    private static int comboTimer;
    private static int levelIndex;
    private static int stageIndex;
    private static int stageTimer;
    private static boolean bossActive;
    private static GameObject[] objects;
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

    // =========================================================
    // Functions / 方法
    // =========================================================

    // 计算 CRC32
    private static void updateCrc(byte[] target, int length) {
        if (palette == null) {
            palette = new int[256];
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
                palette[n] = c;
            }
        }

        for (int n = 0; n < length; n++) {
            counter = palette[(counter ^ target[n]) & 0xff] ^ (counter >>> 8);
        }
    }

    private static void putIntAt(int offset, int value) {
        chunkBuffer[offset] = (byte) ((value >> 24));
        chunkBuffer[offset + 1] = (byte) ((value >>> 16));
        chunkBuffer[offset + 2] = (byte) ((value >>> 8));
        chunkBuffer[offset + 3] = (byte) (value);
    }

    // 复制二进制数据，追加到 imageBuffer 的当前写入位置
    private static void appendBytes(byte[] src, int length) {
        for (int i = 0; i < length; i++) {
            imageBuffer[blinkCounter++] = src[i];
        }
    }

    // 写入一个整数
    private static void appendInt(int value) {
        imageBuffer[blinkCounter++] = (byte) (value >> 24);
        imageBuffer[blinkCounter++] = (byte) ((value) >>> 16);
        imageBuffer[blinkCounter++] = (byte) ((value) >>> 8);
        imageBuffer[blinkCounter++] = (byte) (value);
    }

    // 写入一个块
    private static void writeChunk(byte[] type, int length) {
        counter = -1;
        appendInt(length);
        appendBytes(type, 4);
        appendBytes(chunkBuffer, length);
        updateCrc(type, 4);
        updateCrc(chunkBuffer, length);
        appendInt(~counter);
    }

    // 将像素编码为 PNG
    private static int encodePng(int srcPos) {
        blinkCounter = 0;

        byte[] PNG_SIG = {(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};
        appendBytes(PNG_SIG, 8);

        int width = keyHeld ? bytesRead : lineHeight;
        int height = keyHeld ? lineHeight : bytesRead;
        int palIdx = paletteIndex;

        putIntAt(0, width);
        putIntAt(4, height);

        chunkBuffer[8] = 8;

        // 颜色类型：带透明通道的真彩色或索引色
        paused = (palIdx == 0xff);
        if (paused) {
            chunkBuffer[9] = 6;
        } else {
            chunkBuffer[9] = 3;
        }

        chunkBuffer[10] = 0;
        chunkBuffer[11] = 0;
        chunkBuffer[12] = 0;

        writeChunk(ihdrType, 13);

        if (palIdx != 0xff) {
            for (int k = 1; k < palettes[palIdx].length; k++) {
                int col = palettes[palIdx][k];
                int r = (col >> 11) & 0x1F;
                chunkBuffer[k * 3] = (byte) ((r << 3) + (r >> 2));
                r = (col >> 5) & 0x3F;
                chunkBuffer[k * 3 + 1] = (byte) ((r << 2) + (r >> 4));
                r = col & 0x1F;
                chunkBuffer[k * 3 + 2] = (byte) ((r << 3) + (r >> 2));
            }
            writeChunk(paletteChunk, palettes[palIdx].length * 3 + 3);
            writeChunk(trnsType, 1);
        }

        cursorIndex = srcPos - frameOffset;

        chunkBuffer[0] = (byte) 0x78;
        chunkBuffer[1] = (byte) 0xDA;
        writeChunk(idatChunk, 2);

        int len;
        int outPos;
        int s1 = 1;
        int s2 = 0;
        int n = (width + 1) * height;
        int rest = n;
        int idx = 0;

        do {
            len = rest;
            if ((paletteIndex == 0xff) && (len > 1015)) {
                len = 1015;
            } else if (len > 4087) {
                len = 4087;
            }
            rest -= len;
            if (paused) {
                int r, g, b, a;
                outPos = 0;
                for (int unit = 0; unit < len; ++unit) {
                    a = 0;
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
                len = outPos;
            } else {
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
            if (rest == 0) {
                chunkBuffer[0] = (byte) 1;
            } else {
                chunkBuffer[0] = (byte) 0;
            }
            chunkBuffer[1] = (byte) len;
            chunkBuffer[2] = (byte) (len >>> 8);
            chunkBuffer[3] = (byte) (65535 - len);
            chunkBuffer[4] = (byte) ((65535 - len) >>> 8);
            writeChunk(idatChunk, len + 5);
        } while (rest > 0);

        putIntAt(0, (s2 << 16) + s1);
        writeChunk(idatChunk, 4);

        writeChunk(iendChunk, 0);

        count = blinkCounter;

        return srcPos;
    }

    // 用 PNG 数据创建图片
    private static Image decodeImage(byte[] data, int offset, int length) {
        Image image;
        image = Image.createImage(data, 0, length);
        return image;
    }

    // 将像素按翻转方向复制到缓冲区中
    private static void copyTileFlipped(boolean flipX, boolean flipY) {
        keyHeld = false;
        int dx = 1;
        int dy = 0;
        int pos = frameOffset + cursorIndex;
        int pixel = cursorIndex;
        if (flipX) {
            dx = -1;
            pos += paused ? ((lineHeight - 1) << 2) : (lineHeight - 1);
            if (!flipY) {
                dy = lineHeight << 1;
            }
        }
        if (flipY) {
            pos += paused ? ((lineHeight * (bytesRead - 1)) << 2) : (lineHeight * (bytesRead - 1));
            if (!flipX) {
                dy = -lineHeight << 1;
            }
        }
        for (int y = 0; y < bytesRead; ++y) {
            for (int x = 0; x < lineHeight; ++x) {
                imageBuffer[pos] = decodedPixels[pixel];
                if (paused) {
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
            pos += paused ? (dy << 2) : dy;
        }
    }

    // 将像素转置（并按需翻转）后复制到缓冲区中
    private static void copyTileTransposed(boolean flipX, boolean flipY) {
        keyHeld = true;
        int dx = bytesRead;
        int dy = (-lineHeight) * bytesRead + 1;
        int pos = frameOffset + cursorIndex;
        int pixel = cursorIndex;
        if (flipX && flipY) {
            dx = -bytesRead;
            dy = bytesRead * lineHeight - 1;
            pos += paused ? (((lineHeight * bytesRead) - 1) << 2) : ((lineHeight * bytesRead) - 1);
        } else if (flipX) {
            dy = (-bytesRead) * lineHeight - 1;
            if (paused) {
                pos += (bytesRead - 1) << 2;
            } else {
                pos += bytesRead - 1;
            }
        } else if (flipY) {
            dy = bytesRead * lineHeight + 1;
            dx = -bytesRead;
            pos += paused ? ((bytesRead * (lineHeight - 1)) << 2) : (bytesRead * (lineHeight - 1));
        }
        for (int x = 0; x < bytesRead; ++x) {
            for (int y = 0; y < lineHeight; ++y) {
                imageBuffer[pos] = decodedPixels[pixel];
                if (paused) {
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
            pos += paused ? (dy << 2) : dy;
        }
    }

    // 找到帧索引
    private static int findFrameIndex(int id, int flip) {
        int index = configShorts[id + 107];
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

    // 获取帧高度
    private static int getFrameHeight(int id) {
        int index = findFrameIndex(id, 0);
        return frameImages[index].getHeight();
    }

    // 获取帧宽度
    private static int getFrameWidth(int id) {
        int index = findFrameIndex(id, 0);
        return frameImages[index].getWidth();
    }

    // 加载动画
    private static void loadSprite(int id) {
        int i = configShorts[id + 83];
        if (!busy) {
            try {
                openStream("p", 0L);
                palettes = new short[resourceStream.readUnsignedByte()][];
                for (int i2 = 0; i2 < palettes.length; ++i2) {
                    palettes[i2] = new short[resourceStream.readUnsignedByte()];
                    for (int i3 = 1; i3 < palettes[i2].length; ++i3) {
                        palettes[i2][i3] = resourceStream.readShort();
                    }
                }
                busy = true;
            } catch (Exception ignored) {
            }
        }
        if (frameImages[i] != null) {
            return;
        }
        try {
            openStream(new StringBuffer().append("g").append(id).toString(), 0L);
            for (; i < configShorts[84 + id]; i = readFrame(i)) {
                tick(2, i);
            }
            closeStream();
        } catch (Exception ignored) {
        }
    }

    // 卸载动画
    private static void unloadSprite(int id) {
        int start = configShorts[id + 83];
        int end = configShorts[84 + id];
        for (int i = start; i < end; ++i) frameImages[i] = null;
    }

    // 读取帧
    private static int readFrame(int index) {
        try {
            lineHeight = resourceStream.readUnsignedShort();
            bytesRead = resourceStream.readUnsignedShort();
            paletteIndex = resourceStream.readUnsignedByte();
            int n = lineHeight * bytesRead;
            if (paletteIndex == 0xff) {
                n <<= 2;
            }
            int start;
            readFully((start = 137800 - n - 1), n, imageBuffer);
            keyHeld = false;
            int j = n;
            int srcPos = start;
            frameOffset = start;
            for (int i = 0; i < j; ++i) {
                decodedPixels[i] = imageBuffer[i + srcPos];
            }

            encodePng(start);
            frameImages[index] = decodeImage(imageBuffer, 0, count);
            byte b = resourceStream.readByte();
            int length = b & 15;
            if (length > 0) {
                int[] trans = new int[length];
                for (int i = 0; i < length; ++i) {
                    trans[i] = resourceStream.readByte();
                }
                for (int i = 0; i < length; ++i) {
                    int trans2 = trans[i];
                    for (int i2 = 0; i2 < cursorIndex; ++i2) {
                        imageBuffer[i2 + frameOffset] = decodedPixels[i2];
                    }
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
                    encodePng(frameOffset);
                    frameImages[index + 1] = decodeImage(imageBuffer, 0, count);
                    frameFlags[index] = trans[i];
                    ++index;
                }
                frameFlags[index] = 15;
            }
        } catch (Exception ex) {
        }
        return index + 1;
    }

    // 绘制一帧
    private static void drawFrame(int id, int x2, int y2, int anchor, int flip) {
        int width = getFrameWidth(id);
        int height = getFrameHeight(id);
        if (flip == 1 || flip == 3 || flip == 6 || flip == 7) {
            int temp = width;
            width = height;
            height = temp;
        }
        int x3 = x2 - anchorX(anchor, width);
        int y3 = y2 - anchorY(anchor, height);
        int frameIdx = findFrameIndex(id, flip);
        graphics.drawImage(frameImages[frameIdx], x3, y3, 0);
    }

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

    // 设置音量
    private static void setVolume(int level) {
        if (!audioInitialized) {
            initAudio();
        }
        int vol = ((level * 100) >> 6) << 8 >> 8;
        if (vol > 100) {
            vol = 100;
        } else if (vol < 0) {
            vol = 0;
        }
        volume = vol;
        for (int i = 0; i < 17; i++) {
            if ((listItems[i] instanceof Player)) {
                try {
                    VolumeControl vc = (VolumeControl) ((Player) listItems[i]).getControl("VolumeControl");
                    vc.setLevel(volume);
                } catch (Exception localException) {
                }
            }
        }
        if ((currentPlayer instanceof Player)) {
            try {
                VolumeControl vc = (VolumeControl) ((Controllable) currentPlayer).getControl("VolumeControl");
                vc.setLevel(volume);
            } catch (Exception ignored) {
            }
        }
    }

    // 初始化音频
    private static void initAudio() {
        levelData = new byte[1];
        listItems = new Object[17];
        for (int i = 0; i < levelData.length; ++i) {
            levelData[i] = 0;
        }
        audioInitialized = true;
    }

}
