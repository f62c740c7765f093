package game2;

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
   // Feeds data into the running PNG chunk CRC-32.
   private static void updateCrc(byte[] data, int length) {
      if(palette == null) {
         palette = new int[256];

         for(int n = 0; n < 256; ++n) {
            int c = n;

            for(int k = 0; k < 8; ++k) {
               if((c & 1) != 0) {
                  c = -306674912 ^ c >>> 1;
               } else {
                  c >>>= 1;
               }
            }

            palette[n] = c;
         }
      }

      for(int n = 0; n < length; ++n) {
         crc = palette[(crc ^ data[n]) & 255] ^ crc >>> 8;
      }

   }

   private static void writeIntToChunk(int offset, int value) {
      inflateBuffer[offset] = (byte)(value >> 24);
      inflateBuffer[offset + 1] = (byte)(value >>> 16);
      inflateBuffer[offset + 2] = (byte)(value >>> 8);
      inflateBuffer[offset + 3] = (byte)value;
   }

   private static void appendBytes(byte[] data, int length) {
      for(int n = 0; n < length; ++n) {
         imageBuffer[counter2++] = data[n];
      }

   }

   private static void appendInt(int value) {
      imageBuffer[counter2++] = (byte)(value >> 24);
      imageBuffer[counter2++] = (byte)(value >>> 16);
      imageBuffer[counter2++] = (byte)(value >>> 8);
      imageBuffer[counter2++] = (byte)value;
   }

   private static void writeChunk(byte[] type, int length) {
      crc = -1;
      appendInt(length);
      appendBytes(type, 4);
      appendBytes(inflateBuffer, length);
      updateCrc(type, 4);
      updateCrc(inflateBuffer, length);
      appendInt(~crc);
   }

   // Builds a PNG file at the start of imageBuffer from the raw pixels at offset,
   // using stored (uncompressed) deflate blocks; returns the offset past the pixels read.
   private static int encodePng(int offset) {
      counter2 = 0;
      byte[] sig;
      appendBytes(sig = new byte[]{(byte)-119, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10, (byte)26, (byte)10}, 8);
      int width = busy?frameHeight:lineHeight;
      int height = busy?lineHeight:frameHeight;
      int kind = colorType;
      writeIntToChunk(0, width);
      writeIntToChunk(4, height);
      inflateBuffer[8] = 8;
      if(hasAlpha = kind == 255) {
         inflateBuffer[9] = 6;
      } else {
         inflateBuffer[9] = 3;
      }

      inflateBuffer[10] = 0;
      inflateBuffer[11] = 0;
      inflateBuffer[12] = 0;
      writeChunk(ihdrType, 13);
      if(kind != 255) {
         for(int p = 1; p < palettes[kind].length; ++p) {
            short entry;
            int red = (entry = palettes[kind][p]) >> 11 & 31;
            inflateBuffer[p * 3] = (byte)((red << 3) + (red >> 2));
            int green = entry >> 5 & 63;
            inflateBuffer[p * 3 + 1] = (byte)((green << 2) + (green >> 4));
            int blue = entry & 31;
            inflateBuffer[p * 3 + 2] = (byte)((blue << 3) + (blue >> 2));
         }

         writeChunk(plteType, palettes[kind].length * 3 + 3);
         writeChunk(chunkTypeTrns, 1);
      }

      focusIndex = offset - bufBase;
      inflateBuffer[0] = 120;
      inflateBuffer[1] = -38;
      writeChunk(pngDataTag, 2);
      int adlerA = 1;
      int adlerB = 0;
      int total;
      int remaining = total = (width + 1) * height;
      int rowPos = 0;

      do {
         int chunkLen = remaining;
         if(kind == 255 && chunkLen > 1015) {
            chunkLen = 1015;
         } else if(chunkLen > 4087) {
            chunkLen = 4087;
         }

         remaining -= chunkLen;
         if(kind == 255) {
            int outPos = 0;
            int k = 0;

            while(k < chunkLen) {
               int value = 0;
               if(rowPos % (width + 1) != 0) {
                  int b0 = imageBuffer[offset];
                  ++offset;
                  int b1 = imageBuffer[offset];
                  ++offset;
                  int b2 = imageBuffer[offset];
                  ++offset;
                  int b3 = imageBuffer[offset];
                  ++offset;
                  if(b3 < 0) {
                     b3 += 256;
                  }

                  if(b2 < 0) {
                     b2 += 256;
                  }

                  if(b1 < 0) {
                     b1 += 256;
                  }

                  if(b0 < 0) {
                     b0 += 256;
                  }

                  inflateBuffer[outPos + 5] = (byte)b2;
                  int sa = adlerA + b2;
                  int sb = adlerB + sa;
                  int ma = sa % '\ufff1';
                  int mb = sb % '\ufff1';
                  ++outPos;
                  inflateBuffer[outPos + 5] = (byte)b1;
                  int sa2 = ma + b1;
                  int sb2 = mb + sa2;
                  int ma2 = sa2 % '\ufff1';
                  int mb2 = sb2 % '\ufff1';
                  ++outPos;
                  inflateBuffer[outPos + 5] = (byte)b0;
                  int sa3 = ma2 + b0;
                  int sb3 = mb2 + sa3;
                  adlerA = sa3 % '\ufff1';
                  adlerB = sb3 % '\ufff1';
                  ++outPos;
                  value = b3;
               }

               ++rowPos;
               inflateBuffer[outPos + 5] = (byte)value;
               if(value < 0) {
                  value += 256;
               }

               int sa = adlerA + value;
               int sb = adlerB + sa;
               adlerA = sa % '\ufff1';
               adlerB = sb % '\ufff1';
               ++k;
               ++outPos;
            }

            chunkLen = outPos;
         } else {
            for(int outPos = 0; outPos < chunkLen; ++outPos) {
               int value = 0;
               if(rowPos % (width + 1) != 0) {
                  value = imageBuffer[offset];
                  ++offset;
               }

               ++rowPos;
               inflateBuffer[outPos + 5] = (byte)value;
               if(value < 0) {
                  value += 256;
               }

               int sa = adlerA + value;
               int sb = adlerB + sa;
               adlerA = sa % '\ufff1';
               adlerB = sb % '\ufff1';
            }
         }

         if(remaining == 0) {
            inflateBuffer[0] = 1;
         } else {
            inflateBuffer[0] = 0;
         }

         inflateBuffer[1] = (byte)chunkLen;
         inflateBuffer[2] = (byte)(chunkLen >>> 8);
         inflateBuffer[3] = (byte)('\uffff' - chunkLen);
         inflateBuffer[4] = (byte)('\uffff' - chunkLen >>> 8);
         writeChunk(pngDataTag, chunkLen + 5);
      } while(remaining > 0);

      writeIntToChunk(0, (adlerB << 16) + adlerA);
      writeChunk(pngDataTag, 4);
      writeChunk(pngEndTag, 0);
      cursor2 = counter2;
      return offset;
   }

   private static Image decodeImage(byte[] data, int offset, int length) {
      Image image;
      return image = Image.createImage(data, 0, length);
   }

   // Copies the saved pixels back into imageBuffer, mirrored horizontally and/or vertically.
   private static void copyFrame(boolean mirrorX, boolean mirrorY) {
      busy = false;
      int step = 1;
      int rowStep = 0;
      int dst = bufBase + focusIndex;
      int src = focusIndex;
      if(mirrorX) {
         step = -1;
         dst += hasAlpha?lineHeight - 1 << 2:lineHeight - 1;
         if(!mirrorY) {
            rowStep = lineHeight << 1;
         }
      }

      if(mirrorY) {
         dst += hasAlpha?lineHeight * (frameHeight - 1) << 2:lineHeight * (frameHeight - 1);
         if(!mirrorX) {
            rowStep = -lineHeight << 1;
         }
      }

      for(int row = 0; row < frameHeight; ++row) {
         for(int col = 0; col < lineHeight; ++col) {
            imageBuffer[dst] = auxBuffer[src];
            if(hasAlpha) {
               imageBuffer[dst + 1] = auxBuffer[src + 1];
               imageBuffer[dst + 2] = auxBuffer[src + 2];
               imageBuffer[dst + 3] = auxBuffer[src + 3];
               dst += step << 2;
               src += 4;
            } else {
               dst += step;
               ++src;
            }
         }

         dst += hasAlpha?rowStep << 2:rowStep;
      }

   }

   // Copies the saved pixels back into imageBuffer transposed, which swaps width and height.
   private static void copyFrameFlipped(boolean flipX, boolean flipY) {
      busy = true;
      int stepX = frameHeight;
      int rowStep = -lineHeight * frameHeight + 1;
      int dst = bufBase + focusIndex;
      int src = focusIndex;
      if(flipX && flipY) {
         stepX = -frameHeight;
         rowStep = frameHeight * lineHeight - 1;
         dst += hasAlpha?lineHeight * frameHeight - 1 << 2:lineHeight * frameHeight - 1;
      } else if(flipX) {
         rowStep = -frameHeight * lineHeight - 1;
         dst += hasAlpha?frameHeight - 1 << 2:frameHeight - 1;
      } else if(flipY) {
         rowStep = frameHeight * lineHeight + 1;
         stepX = -frameHeight;
         dst += hasAlpha?frameHeight * (lineHeight - 1) << 2:frameHeight * (lineHeight - 1);
      }

      for(int row = 0; row < frameHeight; ++row) {
         for(int col = 0; col < lineHeight; ++col) {
            imageBuffer[dst] = auxBuffer[src];
            if(hasAlpha) {
               imageBuffer[dst + 1] = auxBuffer[src + 1];
               imageBuffer[dst + 2] = auxBuffer[src + 2];
               imageBuffer[dst + 3] = auxBuffer[src + 3];
               dst += stepX << 2;
               src += 4;
            } else {
               dst += stepX;
               ++src;
            }
         }

         dst += hasAlpha?rowStep << 2:rowStep;
      }

   }

   // Finds the image slot of a frame in the given transform mode; the variant list ends with 15.
   private static int findFrameIndex(int index, int mode) {
      int i3 = indexTable[index + 98];
      if(mode != 0) {
         int i4;
         while((i4 = frameFlags[i3]) != 15) {
            ++i3;
            if(i4 == mode) {
               return i3;
            }
         }
      }

      return i3;
   }

   private static int getFrameHeight(int index) {
      int frameIdx = findFrameIndex(index, 0);
      return frames[frameIdx].getHeight();
   }

   private static int getFrameWidth(int index) {
      int frameIdx = findFrameIndex(index, 0);
      return frames[frameIdx].getWidth();
   }

   private static void loadFrameGroup(int group) {
      int start = indexTable[group + 84];
      int j;
      int count;
      if(!loading) {
         try {
            openResource("p", 0L);
            palettes = new short[count = dataStream.readUnsignedByte()][];

            for(int n = 0; n < count; ++n) {
               int len = dataStream.readUnsignedByte();
               palettes[n] = new short[len];

               for(j = 1; j < len; ++j) {
                  palettes[n][j] = dataStream.readShort();
               }
            }

            loading = true;
         } catch (Exception e) {
            ;
         }
      }

      if(frames[start] != null) {
         return;
      }

      try {
         openResource((new StringBuffer()).append("g").append(group).toString(), 0L);

         for(j = start; j < indexTable[84 + (group + 1)]; j = loadFrame(j)) {
            tick(2, j);
         }

         closeResource();
      } catch (Exception e) {
         ;
      }

   }

   private static void unloadFrameGroup(int group) {
      for(int i = indexTable[group + 84]; i < indexTable[84 + (group + 1)]; ++i) {
         frames[i] = null;
      }

   }

   private static int loadFrame(int index) {
      try {
         lineHeight = dataStream.readUnsignedShort();
         frameHeight = dataStream.readUnsignedShort();
         int size = ((colorType = dataStream.readUnsignedByte()) == 255?lineHeight << 2:lineHeight) * frameHeight;
         int start;
         readFully(start = 137800 - size - 1, size, imageBuffer);
         busy = false;
         int n = size;
         int src = start;
         bufBase = start;

         for(int k = 0; k < n; ++k) {
            auxBuffer[k] = imageBuffer[k + src];
         }

         encodePng(start);
         frames[index] = decodeImage(imageBuffer, 0, cursor2);
         byte flagsByte;
         int count;
         if((count = (flagsByte = dataStream.readByte()) & 15) > 0) {
            int[] ops = new int[count];

            int i;
            for(i = 0; i < count; ++i) {
               ops[i] = dataStream.readByte();
            }

            for(i = 0; i < count; ++i) {
               int op = ops[i];

               for(int j = 0; j < focusIndex; ++j) {
                  imageBuffer[j + bufBase] = auxBuffer[j];
               }

               switch(op) {
               case 1:
                  copyFrameFlipped(true, false);
                  break;
               case 2:
                  copyFrame(true, true);
                  break;
               case 3:
                  copyFrameFlipped(false, true);
                  break;
               case 4:
                  copyFrame(true, false);
                  break;
               case 5:
                  copyFrame(false, true);
                  break;
               case 6:
                  copyFrameFlipped(false, false);
                  break;
               case 7:
                  copyFrameFlipped(true, true);
               }

               encodePng(bufBase);
               frames[index + 1] = decodeImage(imageBuffer, 0, cursor2);
               frameFlags[index] = ops[i];
               ++index;
            }

            frameFlags[index] = 15;
         }
      } catch (Exception e) {
         ;
      }

      return index + 1;
   }

   private static void drawFrame(int index, int x, int y, int anchor, int mode) {
      int w = getFrameWidth(index);
      int h = getFrameHeight(index);
      if(mode == 1 || mode == 3 || mode == 6 || mode == 7) {
         int t = w;
         w = h;
         h = t;
      }

      int dx = x - horizontalOffset(anchor, w);
      int dy = y - verticalOffset(anchor, h);
      int frameIdx = findFrameIndex(index, mode);
      graphics.drawImage(frames[frameIdx], dx, dy, 0);
   }

   private static String getMimeType(int type) {
      switch(type) {
      case 1:
         return "audio/midi";
      case 2:
      case 5:
      case 6:
      case 7:
      case 8:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      default:
         return null;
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
      }
   }

   private static void setVolume(int level) {
      if(!paused) {
         initSound();
      }

      int v;
      if((v = level * 100 >> 6 << 8 >> 8) > 100) {
         v = 100;
      } else if(v < 0) {
         v = 0;
      }

      volume = v;

      for(int i = 0; i < 17; ++i) {
         if(cachedObjects[i] instanceof Player) {
            try {
               ((VolumeControl)((Player)cachedObjects[i]).getControl("VolumeControl")).setLevel(volume);
            } catch (Exception e) {
               ;
            }
         }
      }

      if(music instanceof Player) {
         try {
            ((VolumeControl)((Controllable)music).getControl("VolumeControl")).setLevel(volume);
         } catch (Exception e) {
            ;
         }
      }

   }

   private static void initSound() {
      imageData = new byte[1];
      cachedObjects = new Object[17];

      for(int i = 0; i < 1; ++i) {
         imageData[0] = 0;
      }

      paused = true;
   }

   private static int[] palette;
   private static int crc;
   private static int counter2;
   private static int cursor2;
   private static boolean hasAlpha;
   private static byte[] ihdrType = "IHDR".getBytes();
   private static byte[] plteType = "PLTE".getBytes();
   private static byte[] chunkTypeTrns = "tRNS".getBytes();
   private static byte[] pngEndTag = "IEND".getBytes();
   private static byte[] pngDataTag = "IDAT".getBytes();
   private static short[][] palettes;
   private static boolean loading = false;
   private static byte[] inflateBuffer = new byte[4096];
   private static byte[] imageBuffer = new byte[137800];
   private static int colorType;
   private static boolean busy;
   private static int lineHeight;
   private static int frameHeight;
   private static byte[] auxBuffer = new byte[137800];
   private static int bufBase;
   private static Image[] frames = new Image[160];
   private static int[] frameFlags = new int[160];
   private static int focusIndex;
   private static int currentTrack = 0;
   private static int pendingTrack = 0;
   private static byte[] imageData;
   private static Player music;
   private static int volume = 100;
   private static Object[] cachedObjects;
   private static boolean paused = false;
   private static Font smallBoldFont = Font.getFont(64, 1, 8);
   private static Font mediumBoldFont = Font.getFont(64, 1, 0);
   private static Font largeBoldFont = Font.getFont(64, 1, 16);
   private static Font smallPlainFont = Font.getFont(0, 0, 8);
   private static int lastKeyCode = -1;
   private static int repeatKeyCode = -1;
   private static Graphics screenGraphics = null;
   private static int screenWidth;
   private static int screenHeight;
   private static int halfWidth;
   private static int halfHeight;
   private static int viewX;
   private static int viewY;
   private static int viewWidth;
   private static int viewHeight;
   private static boolean repaintNeeded;
   private static int frameDelay;
   private static boolean fullRepaint;
   private static int clipX;
   private static int clipY;
   private static int clipWidth;
   private static int clipHeight;
   private static int gameState;
   private static int[] keyStates = new int[4];
   private static byte[] saveData;
   private static byte[] defaultSaveData;
   private static short[] indexTable;
   private static int[] offsetTable;
   private static boolean keyDown;
   private static boolean keyUp;
   private static long lastTickTime;
   private static byte lastInput;
   private static boolean running;
   private static int tickCount;
   private static DataInputStream dataStream;
   private static String[] texts = new String[2642];
   private static int[] counters = new int[20];
   private static boolean[] unlockedFlags = new boolean[111];
   private static boolean[] optionFlags = new boolean[20];
   private static int currentLanguage = 0;
   private static boolean soundEnabled;
   private static Graphics graphics;
   private static boolean saveLoaded = false;
   private static boolean saveDirty;
   private static ByteArrayOutputStream saveOutBytes;
   private static DataOutputStream saveOut;
   private static ByteArrayInputStream saveInBytes;
   private static DataInputStream saveIn;
   private static boolean shown;
   private static boolean hidden;
   private static boolean interrupted;
   public static boolean gameRunning;
   private static boolean exitRequested;
   private static boolean initialized = false;
   private static GameMidlet midlet;
   public static Thread gameThread;
   private static GameScreen instance;
   private static int threadState;
   private static Object lock = new Object();
   private static boolean upPressed;
   private static boolean downPressed;
   private static boolean leftPressed;
   private static boolean rightPressed;
   private static boolean firePressed;
   private static boolean softKeyPressed;
   private static int messageTimer;
   private static String messageText;
   private static int[] menuItems = new int[6];
   private static int[] menuValues = new int[6];
   private static int[] menuPositions = new int[8];
   private static int menuIndex;
   private static int menuCount;
   private static int menuTop;
   private static int menuX;
   private static int menuY;
   private static int menuWidth;
   private static int menuHeight;
   private static int menuScroll;
   private static int menuTimer;
   private static int menuMode;
   private static boolean menuVisible;
   private static Actor[] actors;
   private static int actorCount;
   private static int cameraX;
   private static int cameraY;
   private static int cameraTargetX;
   private static int cameraTargetY;
   private static int worldWidth;
   private static int worldHeight;
   private static int scrollSpeed;
   private static boolean cameraLocked;
   private static int mapColumns;
   private static int mapRows;
   private static int tileSize;
   private static int mapOffsetX;
   private static int mapOffsetY;
   private static Effect[] effects;
   private static int[] tileMap;
   private static boolean mapLoaded;
   private static int levelIndex;
   private static boolean levelComplete;
   private static boolean levelFailed;
   private static boolean bossActive;
   private static boolean gamePaused;
   private static boolean showHud;
   private static boolean showMap;
   private static boolean showHelp;
   private static boolean showScore;
   private static int score;
   private static boolean newHighScore;
   private static int highScore;
   private static int lives;
   private static int timeLeft;
   private static int bonusPoints;
   private static int comboCount;
   private static int comboTimer;
   private static int killCount;
   private static int coinCount;
   private static int itemCount;
   private static boolean dialogOpen;
   private static boolean dialogWaiting;
   private static int dialogLine;
   private static int dialogLineCount;
   private static int dialogScroll;
   private static int[] dialogLineStarts;
   private static String[] dialogLines;
   private static int textX;
   private static int textY;
   private static int textWidth;
   private static int textHeight;
   private static int textScroll;
   private static int textSpeed;
   private static int textIndex;
   private static int textLength;
   private static int textColor;
   private static int textTimer;
   private static String titleText;
   private static short[] spriteData = new short[2400];
   private static short[] animationData = new short[400];
   private static short[] objectTypes = new short[80];
   private static short[] triggerData = new short[400];
   private static int animFrame;
   private static int animTimer;
   private static int animLength;
   private static int effectTimer;
   private static int shakeTimer;
   private static int shakeX;
   private static int shakeY;
   private static int flashTimer;
   private static int flashColor;
   private static int fadeLevel;
   private static int fadeStep;
   private static int fadeTarget;
   private static int transitionTimer;
   private static int transitionMode;
   private static int nextState;
   private static String statusText;
   private static boolean loadingDone;
   private static int loadProgress;
   private static int loadStep;
   private static int loadTotal;
   private static int splashTimer;
   private static int logoIndex;
   private static int logoTimer;
   private static int introPage;
   private static int introTimer;
   private static int introCount;
   private static boolean introFinished;
   private static String versionText;
   private static boolean demoMode;
   private static int demoTimer;
   private static int demoStep;
   private static int randomSeed;
   private static int randomCounter;
   private static byte[] recordBuffer;
   private static byte[] replayBuffer;
   private static boolean replayActive;
   private static Random random;
   private static String playerName;
   private static boolean nameEntered;
   private static boolean vibrationEnabled;
   private static boolean musicEnabled;
   private static boolean effectsEnabled;
   private static int cursorX;
   private static int cursorY;
   private static int cursorBlink;
   private static int cursorMode;
   private static int[] charCodes;
   private static String inputText;
   private static int inputLength;
   private static boolean inputActive;
   private static boolean inputShift;
   private static boolean inputDone;
   private static int selectedItem;
   private static boolean shopOpen;
   private static boolean shopConfirm;
   private static boolean purchaseDone;
   private static int money;
   private static int[] prices;
   private static String[] itemNames;
   private static int shopIndex;
   private static int shopScroll;
   private static int shopCount;
   private static int shopTimer;
   private static int shopMode;
   private static boolean achievementShown;
   private static boolean achievementPending;
   private static String achievementText;
   private static String[] achievementNames;
   private static int achievementIndex;
   private static int achievementTimer;
   private static boolean[] achievementsUnlocked;
   private static boolean[] achievementsSeen;
   private static int statsPage;
   private static int statsCount;
   private static boolean statsOpen;
   private static boolean creditsOpen;
   private static String creditsText;
   private static int creditsScroll;
   private static int creditsSpeed;
   private static int creditsLines;
   private static int creditsTimer;
   private static int helpPage;
   private static int helpPageCount;
   private static int helpScroll;
   private static int helpLines;
   private static boolean helpOpen;
   private static Item[] pickups;
   private static boolean pickupsActive;
   private static int pickupCount;
   private static int pickupTimer;
   private static int spawnTimer;
   private static int spawnInterval;
   private static int spawnCount;
   private static int waveIndex;
   private static int waveCount;
   private static boolean waveActive;
   private static int enemyCount;
   private static int[] enemyTypes;
   private static int enemyTimer;
   private static int enemySpeed;
   private static int bulletCount;
   private static int bulletSpeed;
   private static int bulletTimer;
   private static int reloadTimer;
   private static int ammo;
   private static int maxAmmo;
   private static int weaponIndex;
   private static int[] weaponLevels;
   private static int weaponCount;
   private static int[] upgradeLevels;
   private static int upgradeCount;
   private static int[] upgradePrices;
   private static byte[] upgradeData;
   private static int upgradeIndex;
   private static int upgradeTimer;
}
