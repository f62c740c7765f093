/*
 * Turns packed game resources into a running quiz game on a fixed 240x320 MIDP canvas. Raw frames
 * are re-encoded as uncompressed PNG in imageBuffer and decoded into Images, with mirrored or
 * transposed variants built at load time; text comes from string sections and is laid out into
 * positioned runs that paintTextView draws. One game thread in run() reads the index tables and
 * options, then loops: updateTiming, processKeys (draining the queue that keyPressed and
 * keyReleased fill under keyLock), menu or game-phase logic, then requestRepaint and a wait until
 * paint sets framePainted. Almost all state is static and shared between that thread and the
 * platform's paint and key callbacks. Record stores hold options, player names, trophies, score
 * tables and one saved game.
 */
package game2;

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
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {
   // Feeds data into the running PNG chunk CRC-32.
   private static void updateCrc(byte[] data, int length) {
      // The 256-entry table is built on first use: each entry is its byte value run through eight
      // shift-and-xor steps, giving the standard byte table for the CRC-32 that PNG chunks carry.
      if(crcValues == null) {
         crcValues = new int[256];

         for(int n = 0; n < 256; ++n) {
            int c = n;

            for(int k = 0; k < 8; ++k) {
               if((c & 1) != 0) {
                  c = -306674912 ^ c >>> 1;
               } else {
                  c >>>= 1;
               }
            }

            crcValues[n] = c;
         }
      }

      // Table-driven update of the shared crc: the low byte of crc xor the data byte picks an
      // entry, and the rest of crc shifts down eight bits. Callers must set crc to -1 first and
      // store its complement, as writeChunk does.
      for(int n = 0; n < length; ++n) {
         crc = crcValues[(crc ^ data[n]) & 255] ^ crc >>> 8;
      }

   }

   /**
    * Writes value big-endian into chunkBytes at offset, the byte order PNG uses for every integer
    * field.
    */
   private static void writeIntToChunk(int offset, int value) {
      chunkBytes[offset] = (byte)(value >> 24);
      chunkBytes[offset + 1] = (byte)(value >>> 16);
      chunkBytes[offset + 2] = (byte)(value >>> 8);
      chunkBytes[offset + 3] = (byte)value;
   }

   /**
    * Appends to imageBuffer at pngLength with no bound check, so the PNG being built must stay in
    * front of the raw pixels stored at the buffer's tail.
    */
   private static void appendBytes(byte[] data, int length) {
      for(int n = 0; n < length; ++n) {
         imageBuffer[pngLength++] = data[n];
      }

   }

   /**
    * Big-endian append, used for chunk lengths and CRCs.
    */
   private static void appendInt(int value) {
      imageBuffer[pngLength++] = (byte)(value >> 24);
      imageBuffer[pngLength++] = (byte)(value >>> 16);
      imageBuffer[pngLength++] = (byte)(value >>> 8);
      imageBuffer[pngLength++] = (byte)value;
   }

   /**
    * Emits one whole PNG chunk from the first length bytes of chunkBytes: length, four-byte type,
    * data, then a CRC over type and data only, as PNG defines it.
    */
   private static void writeChunk(byte[] type, int length) {
      // Starting from all ones and storing the complement below yields the standard CRC-32 value.
      crc = -1;
      appendInt(length);
      appendBytes(type, 4);
      appendBytes(chunkBytes, length);
      updateCrc(type, 4);
      updateCrc(chunkBytes, length);
      appendInt(~crc);
   }

   // Builds a PNG file at the start of imageBuffer from the raw pixels at offset,
   // using stored (uncompressed) deflate blocks; returns the offset past the pixels read.
   private static int encodePng(int offset) {
      // PNG output always starts at index 0 and grows while the raw pixels are read from offset
      // near the buffer's end.
      pngLength = 0;
      // The fixed eight-byte PNG signature.
      appendBytes(new byte[]{-119, 80, 78, 71, 13, 10, 26, 10}, 8);
      // After a transposing copy the stored width and height are exchanged, so the image is
      // described with them swapped.
      int width = sizeSwapped?rawHeight:rawWidth;
      int height = sizeSwapped?rawWidth:rawHeight;
      // 255 marks four bytes per pixel with alpha; any other value is the index of a palette in
      // palettes.
      int kind = paletteIndex;
      writeIntToChunk(0, width);
      writeIntToChunk(4, height);
      // IHDR data: bit depth 8, colour type 6 (RGBA) or 3 (indexed), then compression, filter and
      // interlace methods all 0, thirteen bytes in total.
      chunkBytes[8] = 8;
      if(hasAlpha = kind == 255) {
         chunkBytes[9] = 6;
      } else {
         chunkBytes[9] = 3;
      }

      chunkBytes[10] = 0;
      chunkBytes[11] = 0;
      chunkBytes[12] = 0;
      writeChunk(ihdrType, 13);
      if(kind != 255) {
         // Palette slot 0 is not written here. Colours are 16-bit 5-6-5 values widened by
         // repeating their top bits, e.g. red 31 gives (31<<3)+(31>>2) = 255 and green 63 gives
         // 252+3 = 255.
         for(int p = 1; p < palettes[kind].length; ++p) {
            short entry;
            int red = (entry = palettes[kind][p]) >> 11 & 31;
            chunkBytes[p * 3] = (byte)((red << 3) + (red >> 2));
            int green = entry >> 5 & 63;
            chunkBytes[p * 3 + 1] = (byte)((green << 2) + (green >> 4));
            int blue = entry & 31;
            chunkBytes[p * 3 + 2] = (byte)((blue << 3) + (blue >> 2));
         }

         // PLTE length counts three bytes per palette slot plus three more.
         writeChunk(plteType, palettes[kind].length * 3 + 3);
         // The one-byte tRNS chunk gives only slot 0 an alpha, read from chunkBytes[0], which
         // still holds the top byte of the width written for IHDR; that byte is 0 for any width
         // below 2^24, so slot 0 is transparent.
         writeChunk(chunkTypeTrns, 1);
      }

      // pixelBytes is how far offset lies past pixelStart; loadFrame passes pixelStart itself, so
      // it is 0 there and copyFrame then reads sourcePixels from index 0.
      pixelBytes = offset - pixelStart;
      // IDAT begins with the two-byte zlib header; the deflate data follows as stored blocks in
      // further IDAT chunks, and the Adler-32 trailer goes in a last one.
      chunkBytes[0] = 120;
      chunkBytes[1] = -38;
      writeChunk(pngDataTag, 2);
      // Adler-32 of the uncompressed stream with its 65521 modulus, updated byte by byte below.
      int adlerA = 1;
      int adlerB = 0;
      int total;
      // Each scanline is width pixels plus one leading filter byte; total counts these units, not
      // bytes, so with alpha every pixel unit becomes four bytes. A 10x2 image gives 22 units.
      int remaining = total = (width + 1) * height;
      int rowPos = 0;

      do {
         int chunkLen = remaining;
         // Block caps keep a block and its five-byte header inside the 4096-byte chunkBytes: 1015
         // units of up to four bytes is at most 4060 bytes, and 4087 palette bytes plus 5 is 4092.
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
               // Position 0 of each (width+1)-unit row is the filter byte, written as 0 (no
               // filter) without consuming input; every other position consumes one pixel.
               if(rowPos % (width + 1) != 0) {
                  int b0 = imageBuffer[offset];
                  ++offset;
                  int b1 = imageBuffer[offset];
                  ++offset;
                  int b2 = imageBuffer[offset];
                  ++offset;
                  int b3 = imageBuffer[offset];
                  ++offset;
                  // Java bytes are signed; adding 256 gives the 0..255 value that the Adler sums
                  // need.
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

                  // Source bytes go out in the order 2, 1, 0, with byte 3 written last through
                  // value; each output byte is folded into both Adler sums with the modulus taken
                  // after every addition.
                  chunkBytes[outPos + 5] = (byte)b2;
                  int sa = adlerA + b2;
                  int sb = adlerB + sa;
                  int ma = sa % 65521;
                  int mb = sb % 65521;
                  ++outPos;
                  chunkBytes[outPos + 5] = (byte)b1;
                  int sa2 = ma + b1;
                  int sb2 = mb + sa2;
                  int ma2 = sa2 % 65521;
                  int mb2 = sb2 % 65521;
                  ++outPos;
                  chunkBytes[outPos + 5] = (byte)b0;
                  int sa3 = ma2 + b0;
                  int sb3 = mb2 + sa3;
                  adlerA = sa3 % 65521;
                  adlerB = sb3 % 65521;
                  ++outPos;
                  value = b3;
               }

               ++rowPos;
               chunkBytes[outPos + 5] = (byte)value;
               if(value < 0) {
                  value += 256;
               }

               int sa = adlerA + value;
               int sb = adlerB + sa;
               adlerA = sa % 65521;
               adlerB = sb % 65521;
               ++k;
               ++outPos;
            }

            // With alpha the stored block length is the byte count, which differs from the unit
            // count subtracted from remaining.
            chunkLen = outPos;
         } else {
            for(int outPos = 0; outPos < chunkLen; ++outPos) {
               int value = 0;
               if(rowPos % (width + 1) != 0) {
                  value = imageBuffer[offset];
                  ++offset;
               }

               ++rowPos;
               chunkBytes[outPos + 5] = (byte)value;
               if(value < 0) {
                  value += 256;
               }

               int sa = adlerA + value;
               int sb = adlerB + sa;
               adlerA = sa % 65521;
               adlerB = sb % 65521;
            }
         }

         // First header byte marks the final stored block (1) or not (0); bytes 1 to 4 are LEN,
         // low byte first, and NLEN, its ones' complement, as deflate stored blocks require.
         if(remaining == 0) {
            chunkBytes[0] = 1;
         } else {
            chunkBytes[0] = 0;
         }

         chunkBytes[1] = (byte)chunkLen;
         chunkBytes[2] = (byte)(chunkLen >>> 8);
         chunkBytes[3] = (byte)(65535 - chunkLen);
         chunkBytes[4] = (byte)(65535 - chunkLen >>> 8);
         writeChunk(pngDataTag, chunkLen + 5);
      } while(remaining > 0);

      // Adler-32 goes out big-endian as B<<16 plus A, closing the zlib stream; IEND follows with
      // no data.
      writeIntToChunk(0, (adlerB << 16) + adlerA);
      writeChunk(pngDataTag, 4);
      writeChunk(pngEndTag, 0);
      // pngSize is the byte count later handed to Image.createImage; the return value is the
      // offset just past the last pixel consumed.
      pngSize = pngLength;
      return offset;
   }

   /**
    * Decodes the PNG that encodePng always writes at index 0 of data; offset plays no part.
    */
   private static Image decodeImage(byte[] data, int offset, int length) {
      return Image.createImage(data, 0, length);
   }

   // Copies the saved pixels back into imageBuffer, mirrored horizontally and/or vertically.
   private static void copyFrame(boolean mirrorX, boolean mirrorY) {
      // Mirroring keeps the source width and height.
      sizeSwapped = false;
      int step = 1;
      int rowStep = 0;
      // Writes begin at pixelStart plus pixelBytes in imageBuffer and reads at
      // sourcePixels[pixelBytes]; step is the destination move per pixel and rowStep the extra
      // move after each row, both in pixels and scaled by four for alpha frames.
      int dst = pixelStart + pixelBytes;
      int src = pixelBytes;
      // Horizontal mirror: start at the last pixel of row 0 and walk left; after a row dst sits
      // one before that row's start, so +2*width reaches the end of the next row. With width 10: 9
      // down to -1, then +20 gives 19.
      if(mirrorX) {
         step = -1;
         dst += hasAlpha?rawWidth - 1 << 2:rawWidth - 1;
         if(!mirrorY) {
            rowStep = rawWidth << 1;
         }
      }

      // Vertical mirror starts at the first pixel of the last row; walking right leaves dst at the
      // following row's start, so -2*width reaches the row above. With both flags rowStep stays 0
      // and the walk runs straight back from the last pixel, a half turn.
      if(mirrorY) {
         dst += hasAlpha?rawWidth * (rawHeight - 1) << 2:rawWidth * (rawHeight - 1);
         if(!mirrorX) {
            rowStep = -rawWidth << 1;
         }
      }

      for(int row = 0; row < rawHeight; ++row) {
         for(int col = 0; col < rawWidth; ++col) {
            imageBuffer[dst] = sourcePixels[src];
            if(hasAlpha) {
               imageBuffer[dst + 1] = sourcePixels[src + 1];
               imageBuffer[dst + 2] = sourcePixels[src + 2];
               imageBuffer[dst + 3] = sourcePixels[src + 3];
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
      // The result is rawHeight pixels wide, so sizeSwapped makes encodePng describe it with
      // swapped sizes.
      sizeSwapped = true;
      // One source pixel to the right is one destination row down (stepX = rawHeight); after a
      // source row dst is rawWidth*rawHeight further on, and rowStep brings it back to the top,
      // one column right. Source (row r, column c) lands at output row c, column r; with rawWidth
      // 3 and rawHeight 2, (1,2) goes to index 2*2+1 = 5.
      int stepX = rawHeight;
      int rowStep = -rawWidth * rawHeight + 1;
      int dst = pixelStart + pixelBytes;
      int src = pixelBytes;
      // Both flips start at the very last pixel and run every step backward.
      if(flipX && flipY) {
         stepX = -rawHeight;
         rowStep = rawHeight * rawWidth - 1;
         dst += hasAlpha?rawWidth * rawHeight - 1 << 2:rawWidth * rawHeight - 1;
      } else if(flipX) {
         rowStep = -rawHeight * rawWidth - 1;
         dst += hasAlpha?rawHeight - 1 << 2:rawHeight - 1;
      } else if(flipY) {
         rowStep = rawHeight * rawWidth + 1;
         stepX = -rawHeight;
         dst += hasAlpha?rawHeight * (rawWidth - 1) << 2:rawHeight * (rawWidth - 1);
      }

      for(int row = 0; row < rawHeight; ++row) {
         for(int col = 0; col < rawWidth; ++col) {
            imageBuffer[dst] = sourcePixels[src];
            if(hasAlpha) {
               imageBuffer[dst + 1] = sourcePixels[src + 1];
               imageBuffer[dst + 2] = sourcePixels[src + 2];
               imageBuffer[dst + 3] = sourcePixels[src + 3];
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
      // indexTable[98 + index] holds the slot of the untransformed image. loadFrame stores at
      // frameTransforms[slot+k] the transform of the image in slot+k+1 and a 15 after the last
      // variant.
      int slot = indexTable[index + 98];
      if(mode != 0) {
         int transform;
         // Walks the variants until the wanted transform; when none matches, the loop stops at the
         // 15 marker and the slot of the last variant is returned.
         while((transform = frameTransforms[slot]) != 15) {
            ++slot;
            if(transform == mode) {
               return slot;
            }
         }
      }

      return slot;
   }

   private static int getFrameHeight(int index) {
      // Sizes come from the untransformed image; callers swap them for transposing modes, as
      // drawFrame does.
      int frameIdx = findFrameIndex(index, 0);
      return frames[frameIdx].getHeight();
   }

   private static int getFrameWidth(int index) {
      int frameIdx = findFrameIndex(index, 0);
      return frames[frameIdx].getWidth();
   }

   private static void loadFrameGroup(int group) {
      // Groups are contiguous slot ranges: group g covers slots indexTable[84+g] up to, but not
      // including, indexTable[85+g].
      int start = indexTable[group + 84];
      int j;
      int count;
      // Palettes are read once from resource p: a count byte, then per palette a length byte and
      // length-1 big-endian shorts, leaving slot 0 of each at 0.
      if(!palettesLoaded) {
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

            palettesLoaded = true;
         } catch (Exception e) {
            ;
         }
      }

      // A group whose first slot holds an image counts as loaded; unloadFrameGroup clears the
      // slots so it can be read again.
      if(frames[start] != null) {
         return;
      }

      try {
         openResource((new StringBuffer()).append("g").append(group).toString(), 0L);

         // loadFrame returns the slot after the frame and its variants, so the loop steps over
         // variant slots as well; each step may show loading progress.
         for(j = start; j < indexTable[84 + (group + 1)]; j = loadFrame(j)) {
            updateLoading(2, j);
         }

         closeResource();
      } catch (Exception e) {
         ;
      }

   }

   private static void unloadFrameGroup(int group) {
      // Only drops the Image references; the next loadFrameGroup for this group sees an empty
      // first slot and reloads it.
      for(int i = indexTable[group + 84]; i < indexTable[84 + (group + 1)]; ++i) {
         frames[i] = null;
      }

   }

   private static int loadFrame(int index) {
      try {
         // Frame record: unsigned 16-bit width and height, a palette byte (255 for four-byte
         // pixels), the pixel bytes, then a byte whose low four bits count the transform codes
         // that follow.
         rawWidth = dataStream.readUnsignedShort();
         rawHeight = dataStream.readUnsignedShort();
         // Size in bytes is width*height, times four with alpha; a 20x10 alpha frame is 800 bytes.
         int size = ((paletteIndex = dataStream.readUnsignedByte()) == 255?rawWidth << 2:rawWidth) * rawHeight;
         int start;
         // Pixels go to the tail of imageBuffer, one byte short of its end, so PNG output can grow
         // from index 0; the copy in sourcePixels survives the rewrites each transform makes in
         // imageBuffer.
         readFully(start = 137800 - size - 1, size, imageBuffer);
         sizeSwapped = false;
         int n = size;
         int src = start;
         pixelStart = start;

         for(int k = 0; k < n; ++k) {
            sourcePixels[k] = imageBuffer[k + src];
         }

         encodePng(start);
         // Base image in slot index.
         frames[index] = decodeImage(imageBuffer, 0, pngSize);
         byte flagsByte;
         int count;
         if((count = (flagsByte = dataStream.readByte()) & 15) > 0) {
            int[] ops = new int[count];

            int i;
            for(i = 0; i < count; ++i) {
               ops[i] = dataStream.readByte();
            }

            // Each transform code copies sourcePixels back into imageBuffer in a new layout, is
            // encoded and decoded into the next slot, and is recorded for findFrameIndex; codes 1,
            // 3, 6 and 7 transpose, 2, 4 and 5 mirror.
            for(i = 0; i < count; ++i) {
               int op = ops[i];

               for(int j = 0; j < pixelBytes; ++j) {
                  imageBuffer[j + pixelStart] = sourcePixels[j];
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

               encodePng(pixelStart);
               frames[index + 1] = decodeImage(imageBuffer, 0, pngSize);
               frameTransforms[index] = ops[i];
               ++index;
            }

            // Ends this frame's variant list for findFrameIndex.
            frameTransforms[index] = 15;
         }
      } catch (Exception e) {
         ;
      }

      // First slot after the base frame and its variants.
      return index + 1;
   }

   private static void drawFrame(int index, int x, int y, int anchor, int mode) {
      int w = getFrameWidth(index);
      int h = getFrameHeight(index);
      // Modes 1, 3, 6 and 7 select transposed images, so width and height swap for the anchor
      // maths.
      if(mode == 1 || mode == 3 || mode == 6 || mode == 7) {
         int t = w;
         w = h;
         h = t;
      }

      // Anchor offsets are applied by hand and the image drawn top-left (anchor 0), so any anchor
      // works for transformed images too. Anchor 3 (HCENTER|VCENTER) with a 40x20 frame at
      // (120,160) draws at (100,150).
      int dx = x - horizontalOffset(anchor, w);
      int dy = y - verticalOffset(anchor, h);
      int frameIdx = findFrameIndex(index, mode);
      graphics.drawImage(frames[frameIdx], dx, dy, 0);
   }

   private static String getMimeType(int type) {
      // Maps the sound type byte to a MIME type for Manager.createPlayer; unlisted types give
      // null.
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
      // Sound slots are created lazily on first use.
      if(!soundInitialized) {
         initSound();
      }

      int v;
      // Scales the 0..64 option to 0..100: 64 gives 6400>>6 = 100 and 32 gives 50; the <<8>>8 pair
      // sign-extends the low 24 bits, and the result is clamped to 0..100.
      if((v = level * 100 >> 6 << 8 >> 8) > 100) {
         v = 100;
      } else if(v < 0) {
         v = 0;
      }

      volume = v;

      // Applies the level to every cached prefetched player and to the shared player; a player
      // without a VolumeControl is skipped.
      for(int i = 0; i < 17; ++i) {
         if(soundCache[i] instanceof Player) {
            try {
               ((VolumeControl)((Player)soundCache[i]).getControl("VolumeControl")).setLevel(volume);
            } catch (Exception e) {
               ;
            }
         }
      }

      if(soundPlayer instanceof Player) {
         try {
            ((VolumeControl)((Controllable)soundPlayer).getControl("VolumeControl")).setLevel(volume);
         } catch (Exception e) {
            ;
         }
      }

   }

   private static void initSound() {
      // One state byte (0 untouched, 1 load needed, 2 loaded) and 17 sound slots, each holding a
      // Player, raw bytes or null.
      soundState = new byte[1];
      soundCache = new Object[17];

      for(int i = 0; i < 1; ++i) {
         soundState[0] = 0;
      }

      soundInitialized = true;
   }

   /**
    * CRC table, built by updateCrc on first use.
    */
   private static int[] crcValues;
   /**
    * Running CRC shared by writeChunk and updateCrc.
    */
   private static int crc;
   /**
    * Write position in imageBuffer while a PNG is built; pngSize keeps the finished length.
    */
   private static int pngLength;
   private static int pngSize;
   /**
    * Set by encodePng when the frame has four-byte pixels; the copy helpers read it for the pixel
    * size.
    */
   private static boolean hasAlpha;
   private static byte[] ihdrType = "IHDR".getBytes();
   private static byte[] plteType = "PLTE".getBytes();
   private static byte[] chunkTypeTrns = "tRNS".getBytes();
   private static byte[] pngEndTag = "IEND".getBytes();
   private static byte[] pngDataTag = "IDAT".getBytes();
   private static short[][] palettes;
   private static boolean palettesLoaded = false;
   /**
    * Data of one PNG chunk; stored blocks are sized to fit these 4096 bytes.
    */
   private static byte[] chunkBytes = new byte[4096];
   /**
    * Shared scratch: PNG output from index 0, raw frame pixels at the tail.
    */
   private static byte[] imageBuffer = new byte[137800];
   /**
    * Palette index of the frame being loaded, 255 for RGBA pixels.
    */
   private static int paletteIndex;
   /**
    * True after a transposing copy, so encodePng swaps width and height.
    */
   private static boolean sizeSwapped;
   private static int rawWidth;
   private static int rawHeight;
   /**
    * Untouched copy of the last loaded frame's raw pixels, the source of every transform.
    */
   private static byte[] sourcePixels = new byte[137800];
   /**
    * Offset of the raw pixels in imageBuffer.
    */
   private static int pixelStart;
   /**
    * Decoded images by slot; a base frame and its variants occupy consecutive slots.
    */
   private static Image[] frames = new Image[160];
   /**
    * Per slot, the transform of the image in the next slot, or 15 after a frame's last variant.
    */
   private static int[] frameTransforms = new int[160];
   private static int pixelBytes;
   private static int currentTrack = 0;
   private static int pendingTrack = 0;
   private static byte[] imageData;
   private static Player music;
   private static int volume = 100;
   private static Object[] soundCache;
   private static boolean paused = false;
   private static Font smallBoldFont = Font.getFont(64, 1, 8);
   private static Font mediumBoldFont = Font.getFont(64, 1, 0);
   private static Font largeBoldFont = Font.getFont(64, 1, 16);
   private static Font smallPlainFont = Font.getFont(0, 0, 8);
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
   /**
    * Seven persisted option bytes (record ropt): [0] sound on, [1] volume 0..64 in steps of 8, [3]
    * a capped count of right answers in mode 3, [4] bit mask of renamed player slots, [5] and [6]
    * set while a saved game exists, [6] also making startup resume it.
    */
   private static byte[] options;
   private static byte[] defaultSaveData;
   /**
    * Shorts read at startup from resource i; menu records, menu items, key alias lists, string
    * sections, frame slots and sound slots live at fixed offsets in it.
    */
   private static short[] indexTable;
   private static int[] offsetTable;
   private static boolean keyDown;
   private static boolean keyUp;
   private static long lastTickTime;
   private static byte lastInput;
   private static boolean running;
   private static int tickCount;
   /**
    * The one open resource stream; openResource closes any previous one first.
    */
   private static DataInputStream dataStream;
   private static String[] texts = new String[2642];
   private static int[] counters = new int[20];
   private static boolean[] unlockedFlags = new boolean[111];
   private static boolean[] optionFlags = new boolean[20];
   private static int currentLanguage = 0;
   private static boolean soundEnabled;
   /**
    * Graphics of the paint call in progress; the drawing helpers use it only while paint runs.
    */
   private static Graphics graphics;
   private static boolean saveLoaded = false;
   private static boolean saveDirty;
   private static ByteArrayOutputStream saveOutBytes;
   private static DataOutputStream saveOut;
   private static ByteArrayInputStream saveInBytes;
   private static DataInputStream saveIn;
   private static boolean shown;
   private static boolean interrupted;
   public static boolean gameRunning;
   private static boolean exitRequested;
   private static boolean initialized = false;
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
   private static int actorCount;
   private static int viewMargin;
   private static int scrollAnimTime;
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
   private static int lastTapTime;
   private static int letterIndex;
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
   private static int menuType;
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
	private static byte[] soundState;
	private static Player soundPlayer;
	private static boolean soundInitialized = false;

	private static Font fontSmallBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static Font fontMediumBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static Font fontLargeBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	private static Font fontSystemSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * lastFontIndex, lastFontFrame and fontGraphics cache the font last set, so drawText calls
	 * setFont only when the style, the frame count or the Graphics changes; paint resets
	 * lastFontIndex each frame.
	 */
	private static int lastFontIndex = -1;
	private static int lastFontFrame = -1;
	private static Graphics fontGraphics = null;


	/**
	 * Counts updateTiming calls; drawText uses it to refresh the font cache each frame.
	 */
	private static int frameCount;
	/**
	 * Smoothed milliseconds the clock moved in the last update; game logic scales by it.
	 */
	private static int frameTime;
	private static boolean blinkOn;
	private static int lastBlinkTime;
	private static boolean idle;
	private static int nowTick;
	private static int lastTick;
	private static int tickSamples;
	private static int avgPeriod;
	private static int started;
	/**
	 * The last four raw update times, oldest first.
	 */
	private static int[] ticks = new int[4];

	/**
	 * 24 bytes read first from resource i; sound types and font tables are indexed through it.
	 */
	private static byte[] dataHeader;
	private static int[] intTable;
	/**
	 * updateLoading does nothing until this is set.
	 */
	private static boolean timingEnabled;
	private static String[] strings = new String[2642];

	/**
	 * Key event queue (stored code and pressed flag) filled by the platform callbacks and drained
	 * by processKeys, both under keyLock.
	 */
	private static int[] keyEventCodes = new int[20];
	private static boolean[] keyEventPressed = new boolean[20];
	private static int keyEventCount = 0;
	private static boolean keysChanged;

	/**
	 * True while the canvas is hidden; game loops sleep in 100 ms steps meanwhile.
	 */
	public static boolean hidden;
	private static boolean isRunning;
	/**
	 * True until run has read its tables and options; the visibility callbacks skip key injection
	 * and music until then.
	 */
	private static boolean booting = true;
	private static int lastKeyTime;
	private static Object keyLock = new Object();
	private static boolean inSplash;
	private static boolean confirmShown;
	private static int lastRepaintTick;

	private static void loadSounds() {

		// Sound slots are created on demand.
		if (!soundInitialized) {

			initSound();

		}

		// The single-pass loop lets continue skip the body unless state is 1 (load needed).
		for (int n = 0; n < 1; ++n) {

			if (soundState[0] != 1) {
				continue;
			}

			// Sound entries run from first to first+count-1; resource s is skipped to the first
			// entry's byte offset from intTable, then entries are read back to back with lengths
			// from intTable[j+93].
			final short first = indexTable[251];
			final short count = indexTable[250];

			openResource("s", intTable[first + 55]);

			// Frees memory before many sound buffers are allocated.
			System.gc();

			for (int j = first; j < first + count; ++j) {

				updateLoading(3, j);

				byte type = dataHeader[j + 4];
				int length = intTable[j + 93];
				short slot = indexTable[j + 252];

				/* streamed sound types are loaded only once */
				if ((type == 1 || type == 4 || type == 3 || type == 9 || type == 16 || type == 15) && (soundCache[slot] != null)) {
					continue;
				}

				try {

					byte[] data = new byte[length];
					readFully(0, length, data);

					try {

						// Type 0 is an empty slot; type 3 becomes a prefetched player at the
						// current volume so it can restart at once; other types keep raw bytes and
						// get a player each time playSound runs.
						switch (type) {

							case 0:
								soundCache[slot] = null;
								break;

							case 3:

								soundCache[slot] = (Manager.createPlayer(new ByteArrayInputStream(data), getMimeType(type)));
								((Player) soundCache[slot]).prefetch();

								try {
									((VolumeControl) ((Player) soundCache[slot]).getControl("VolumeControl")).setLevel(volume);
								} catch (Exception ex) {
								}

								break;

							default:
								soundCache[slot] = (data);
								break;

						}

					} catch (Exception ignored) {
					}

				} catch (Exception ignored) {
				}

			}

			// Marks sounds as loaded, which stopAllSounds waits for.
			soundState[0] = 2;

		}

	}

	private static void playSound(int index, int priority, int loops) {

		// The type comes from dataHeader[index+4]; nothing plays while options[0] (sound) is 0 or
		// for type 0.
		byte type = dataHeader[index + 4];

		if (options[0] == 0 || type == 0) {
			return;
		}

		// A sound other than type 3 is refused while clock is before soundEndTime and
		// currSoundPriority is above 128.
		if (type != 3 && 128 < currSoundPriority && clock < soundEndTime) {
			return;
		}

		// Sounds other than type 3 record when they end, from intTable[index+74].
		if (type != 3) {

			soundEndTime = clock + intTable[index + 74];
			currSoundPriority = 128;

		}

		short slot = indexTable[index + 252];

		// Only these six types play; the priority and loops arguments are not read here.
		switch (type) {

			case 1:
			case 4:
			case 3:
			case 9:
			case 16:
			case 15:

				try {

					// A prefetched player just rewinds and restarts.
					if ((soundCache[slot] instanceof Player)) {

						((Player) soundCache[slot]).setMediaTime(0L);
						((Player) soundCache[slot]).start();
						return;

					}

					// Byte-array sounds share soundPlayer; the previous one is closed first, so
					// starting one cuts off the other.
					if (soundPlayer != null) {
						soundPlayer.close();
					}

					soundPlayer = (Manager.createPlayer(new ByteArrayInputStream((byte[]) soundCache[slot]), getMimeType(type)));

					// realize, volume, prefetch, rewind and start follow the Player life cycle
					// order.
					soundPlayer.realize();

					try {
						((VolumeControl) ((Controllable) soundPlayer).getControl("VolumeControl")).setLevel(volume);
					} catch (Exception ignored) {
					}

					soundPlayer.prefetch();
					soundPlayer.setMediaTime(0L);
					soundPlayer.start();

				} catch (Exception e) {
				}

				break;

		}

	}

	private static void stopSound(int index) {

		final short slot = indexTable[index + 252];
		final byte type = dataHeader[index + 4];

		if (!soundInitialized) {
			return;
		}

		switch (type) {

			case 1:
			case 4:
			case 3:
			case 9:
			case 16:
			case 15:

				// Clears the blocking window so the next sound may start at once.
				if (type != 3) {
					soundEndTime = -2147483647;
				}

				try {

					// A prefetched player is only stopped and stays cached; for byte-array types
					// the shared player is closed.
					if ((soundCache[slot] instanceof Player)) {
						((Player) soundCache[slot]).stop();
					} else if (soundPlayer != null) {
						soundPlayer.close();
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

		for (int n = 0; n < 1; ++n) {

			// Only after loadSounds has finished (state 2).
			if (soundState[0] != 2) {
				continue;
			}

			final short first = indexTable[251];
			final short count = indexTable[250];

			for (int j = first; j < first + count; ++j) {
				stopSound(j);
			}

		}

	}

	/*return horizontal offset based on horizontal anchor*/
	private static int horizontalOffset(int anchor, int width) {
		// Uses the MIDP anchor bits: HCENTER (1) gives half the width, RIGHT (8) the full width,
		// anything else 0; a 41-wide item centred gives 20.
		if ((anchor & Graphics.HCENTER) != 0)
			return width >> 1;
		if ((anchor & Graphics.RIGHT) != 0)
			return width;
		return 0;
	}

	/*return vertical offset based on vertical anchor*/
	private static int verticalOffset(int anchor, int height) {
		// VCENTER (2) gives half the height, BOTTOM (32) the full height; other anchors, BASELINE
		// included, give 0.
		if ((anchor & Graphics.VCENTER) != 0)
			return height >> 1;
		if ((anchor & Graphics.BOTTOM) != 0)
			return height;
		return 0;
	}

	/**
	 * Resolves style flags first (case bits, then redirect styles with 0x8000 that set a colour
	 * and map to a real font), then draws either with a platform font or glyph by glyph from
	 * frames.
	 */
	private static void drawText(int textStyle, String text, int x, int y, int anchor) {

		while (true) {

			if (text == null) {
				// null draws as an empty string.
				text = "";
			}

			/* 0x2000: upper case, 0x4000: lower case */
			if ((textStyle & 0x2000) != 0) {
				text = text.toUpperCase();
			}

			if ((textStyle & 0x4000) != 0) {
				text = text.toLowerCase();
			}

			/* bitmap fonts and redirected styles are positioned by hand */
			if ((textStyle & 0x7f) >= 3 || (textStyle & 0x8000) != 0) {
				// Position is made top-left from the resolved width and height; style 32773
				// (0x8005) with anchor 17 moves x left by half the text width, and the redirect
				// below resets anchor to TOP|LEFT so the shift isn't applied twice.
				x -= horizontalOffset(anchor, textWidth(textStyle, text));
				y -= verticalOffset(anchor, fontHeight(textStyle));
			}

			/* 0x8000: the style refers to another style */
			if ((textStyle & 0x8000) == 0) {
				break;
			}

			// applyTextStyle sets the style's colour and returns a plain style, so the loop runs
			// once more and stops.
			textStyle = applyTextStyle(textStyle & ~0x8000, true);
			anchor = Graphics.TOP | Graphics.LEFT;

		}

		final Graphics g = graphics;
		final int fontIndex = textStyle & 0x7f;

		// Font cache check.
		if (fontGraphics != g || lastFontFrame != frameCount || lastFontIndex != fontIndex) {

			fontGraphics = g;
			lastFontFrame = frameCount;
			lastFontIndex = fontIndex;

			g.setFont(fontForStyle(fontIndex));

		}

		// Bitmap font: each glyph's frame, x and y offsets and advance come from dataHeader tables
		// found through per-font offsets; a frame byte of 0 draws nothing but the advance still
		// applies.
		if ((textStyle & 0x7f) >= 3) {

			final int font = textStyle & 0x7f;

			for (int k = 0; k < text.length(); ++k) {

				final int glyph = charIndex(font, text.charAt(k));
				final byte frame = dataHeader[24 + (dataHeader[23 + (font - 3)] + glyph)];

				if (frame > 0) {

					drawFrame(frame - 1, x + dataHeader[2 + (dataHeader[1 + (font - 3)] + glyph)], y + dataHeader[3 + (dataHeader[2 + (font - 3)] + glyph)], Graphics.TOP | Graphics.LEFT, 0);

				}

				x += dataHeader[1 + (dataHeader[0 + (font - 3)] + glyph)];

			}

			return;

		}

		// Platform fonts draw with the caller's anchor unless a redirect already turned it into
		// TOP|LEFT.
		graphics.drawString(text, x, y, anchor);

	}

	/**
	 * Mirrors drawText's style resolution without setting colours, so measured and drawn text
	 * agree.
	 */
	private static int textWidth(int font, String text) {

		while (true) {

			if ((font & 0x2000) != 0) {
				text = text.toUpperCase();
			}

			if ((font & 0x4000) != 0) {
				text = text.toLowerCase();
			}

			if ((font & 0x8000) == 0) {
				break;
			}

			font = applyTextStyle(font & ~0x8000, false);

		}

		// Bitmap widths add up per-glyph advances; charIndex maps unknown characters to glyph 0.
		if ((font & 0x7f) >= 3) {

			final int bitmapFont = font & 0x7f;
			int width = 0;

			for (int k = 0; k < text.length(); ++k) {

				final int glyph = charIndex(bitmapFont, text.charAt(k));

				width += dataHeader[1 + (dataHeader[0 + (bitmapFont - 3)] + glyph)];

			}

			return width;

		}

		return fontForStyle(font).stringWidth(text);

	}

	private static Font fontForStyle(int style) {

		// Indices 0-2 are proportional bold small, medium and large, 16 the small plain system
		// font; others give null.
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

	private static int fontHeight(int font) {

		// Redirects resolve first; bitmap fonts read their height from dataHeader[font+1], unknown
		// indices give -1.
		while ((font & 0x8000) != 0) {
			font = applyTextStyle(font & ~0x8000, false);
		}

		font &= 0x7f;

		if (font >= 3) {
			return (dataHeader[4 + (font - 3)]);
		}

		switch (font) {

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

	/**
	 * Keeps the clip in clipX..clipHeight, because saveClip, restoreClip and setClipIntersect work
	 * from these copies rather than from Graphics.
	 */
	private static void setClipRect(int x, int y, int w, int h) {

		clipX      = x;
		clipY      = y;
		clipWidth  = w;
		clipHeight = h;

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);

	}

	private static void resetTiming() {

		// Restarts counters and sets clock to real time since start, so the next updateTiming sees
		// no large jump.
		frameCount = 0;
		tickSamples = 0;
		frameTime = 0;
		playTime = 0;

		idle = false;

		clock = ((int) System.currentTimeMillis()) - started;

		for (int i = 0; i < 4; ++i) {
			ticks[i] = 0;
		}

		blinkOn = true;
		lastBlinkTime = 0;

	}

	private static void updateTiming() {

		++frameCount;

		// lastTick keeps the previous smoothed clock; elapsed compares it with real time to spot
		// jumps.
		lastTick = clock;
		nowTick = ((int) System.currentTimeMillis()) - started;

		final int elapsed = (nowTick - lastTick);

		for (int i = 0; i < 3; ++i) {
			ticks[i] = ticks[i + 1];
		}

		ticks[3] = nowTick;

		/*average time between updates*/
		if (tickSamples < 4) {
			// Up to four samples are kept.
			++tickSamples;
		}

		/*calc update period*/
		if (tickSamples > 1) {
			// Average period over the stored samples: with four, (ticks[3]-ticks[0])/3, so 0, 50,
			// 100, 150 give 50.
			avgPeriod = (nowTick - ticks[4 - tickSamples]) / (tickSamples - 1);
		} else {
			avgPeriod = 0;
		}

		/*avgPeriod is intended to contain effective update
		  period calculated as average of last refresh period*/
		frameTime = clock;
		// Example: clock 1000 and average 50 give 1050; real time 1070 pulls it a quarter of the
		// 20 ms gap to 1055, so frameTime becomes 55.
		clock = (clock + avgPeriod);
		/*clock slowly (1/4 of period) tends to time of last calls*/
		clock += ((nowTick - clock) >> 2);
		/*update loop logic vars*/
		frameTime = (clock - frameTime);

		/* a jump of the clock gives a fixed delay */
		if (elapsed < -1000 || elapsed > 1000) {
			// A jump of more than 1000 ms either way moves logic on by 10 ms only.
			frameTime = 10;
		}

		/* we must not have delay less than 0 */
		if (frameTime < 0) {
			frameTime = 0;
		}

		if (inGame) {
			// playTime advances only in game, so phase timers based on it stand still in the menu.
			playTime += frameTime;
		}

		// blinkOn flips at most once per 300 ms of clock.
		if ((clock - lastBlinkTime) > 300) {

			blinkOn = !blinkOn;
			lastBlinkTime = clock;

		}

	}

	private static void saveOptions() {

		// Stored as record store bropt, since writeRecord adds a b prefix.
		writeRecord("ropt", options);

	}

	private static void updateLoading(int stage, int progress) {

		// Called from long loads; runs at most once per 50 ms real time and draws the loading
		// screen at most every 200 ms of clock. stage and progress are not read.
		final long sinceLast = System.currentTimeMillis() - lastTickTime;

		/* at most one update every 50 ms */
		if (sinceLast >= 0L && sinceLast < 50L) {
			return;
		}

		if (!timingEnabled) {
			return;
		}

		updateTiming();

		if ((clock - lastRepaintTick) > 200) {

			showLoadingScreen();
			lastRepaintTick = clock;

		}

		lastTickTime = System.currentTimeMillis();

	}

	private static void refreshLoadingScreen() {

		// loadingRefresh makes paint draw only the small loading box over the last frame instead
		// of the full loading screen.
		loadingRefresh = true;
		showLoadingScreen();

	}

	public final void hideNotify() {

		// During the splash, before any confirmation and after startup, a press of the key stored
		// first at indexTable[15] is queued; codes are stored shifted by 50, hence the -50.
		if (inSplash && !confirmShown && !booting) {

			instance.keyPressed(indexTable[15] - 50);

		}

		// Stops sound and sends a running game back to the menu before marking the canvas hidden.
		stopAllSounds();

		if (inGame) {
			pauseGame();
		}

		hidden = true;

	}

	public final void showNotify() {

		// Outside a game the menu music restarts; in one, currentMusic -1 makes the main loop pick
		// the next track.
		if (!booting) {

			if (!gameStarted) {
				stopAllSounds();
				playMusic(4);
			} else {
				currentMusic = -1;
			}

		}

		// Keys held while hidden are forgotten so none stays stuck down.
		resetKeys();
		isRunning = true;

		if (inSplash && !confirmShown && !booting) {

			instance.keyPressed(indexTable[15] - 50);

		}

		hidden = false;

	}

	private static byte[] readRecord(String name) {

		RecordStore rs = null;
		byte[] bytes = null;

		try {

			// Store names get a b prefix and only record 1 is used; a missing store or record
			// gives null.
			rs = RecordStore.openRecordStore("b" + name, false);

			bytes = rs.getRecord(1);

		} catch (Exception ignored) {
		}

		// The store is closed whether or not reading worked.
		try {

			if (rs != null) {
				rs.closeRecordStore();
			}

		} catch (Exception ignored) {
		}

		return bytes;

	}

	private static boolean writeRecord(String name, byte[] data) {

		RecordStore rs = null;

		boolean res = true;

		try {

			// Creates the store if needed, adds record 1 the first time and overwrites it
			// afterwards; any exception makes the result false.
			rs = RecordStore.openRecordStore("b" + name, true);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			buffer.write(data, 0, data.length);

			byte[] bytes = buffer.toByteArray();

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

			// Deleting a store that doesn't exist is ignored.
			RecordStore.deleteRecordStore("b" + name);

		} catch (Exception ignored) {
		}

	}

	private static void closeResource() {

		// Safe to call with no stream open; dataStream ends up null.
		if (dataStream != null) {

			try {

				dataStream.close();

			} catch (Exception ignored) {
			}

			dataStream = null;

		}

	}

	private static void openResource(String path, long toSkip) {

		try {

			// Shows loading progress, closes the previous stream, opens /b/<path> from the
			// application resources and skips toSkip bytes; skip may skip fewer bytes than asked,
			// hence the loop.
			updateLoading(4, (int) toSkip);

			closeResource();

			DataInputStream stream = new DataInputStream(instance.getClass().getResourceAsStream("/b/" + path));

			while (toSkip > 0) {
				toSkip -= stream.skip(toSkip);
			}

			// On failure dataStream stays null and later reads throw inside their callers' try
			// blocks.
			dataStream = stream;

		} catch (Exception ignored) {
		}

	}

	private static void readFully(int offset, int length, byte[] bytes) throws IOException {

		// read may return fewer bytes than asked, so it loops until length bytes have arrived.
		while (length > 0) {

			int read = dataStream.read(bytes, offset, length);

			offset += read;
			length -= read;

		}

	}

	private static byte[] readResourceBytes(int type, int offset, int length, byte[] buffer) {

		// Always reads resource b0: offset is the number of bytes skipped and length the count;
		// type and buffer play no part, and a failed read leaves zeros.
		byte[] data = (new byte[length]);

		try {

			openResource("b" + 0, offset);

			readFully(0, length, data);

			closeResource();

		} catch (Exception ignored) {
		}

		return data;

	}

	private static void clearStrings(int section) {

		// String section s covers entries indexTable[28+s] up to indexTable[29+s].
		for (int k = indexTable[28 + section]; k < indexTable[28 + (section + 1)]; ++k) {
			strings[k] = null;
		}

	}

	private static void loadStrings(int section) {

		// A non-null first entry means the section is present, so repeated calls cost nothing.
		if (strings[indexTable[28 + section]] != null) {
			return;
		}

		try {

			// Resource l is skipped to the section's byte offset intTable[section] and read as
			// modified-UTF-8 strings.
			openResource("l", intTable[0 + section]);

			for (int i = indexTable[28 + section]; i < indexTable[28 + (section + 1)]; ++i) {
				strings[i] = dataStream.readUTF();
			}

			closeResource();

		} catch (Exception ignored) {
		}

	}

	private static String replacePlaceholder(String str, String arg, int id) {

		// Replaces only the first occurrence; ("Round %1", "3", 1) gives "Round 3".
		String placeholder = ("%" + id);
		final int at = str.indexOf(placeholder);

		if (at == -1) {
			return str;
		}

		final String result = (str.substring(0, at) + arg + str.substring(at + placeholder.length(), str.length()));
		return result;

	}

	private static String formatString(String plainStr, String[] args) {

		String str = plainStr;

		// args[k] fills %(k+1) in order, so text inserted by an earlier argument can itself be
		// replaced by a later one.
		for (int k = 0; k < args.length; ++k) {
			str = (replacePlaceholder(str, args[k], k + 1));
		}

		return str;

	}

	private static void resetKeys() {

		// Clears the queue and every held flag under keyLock; calling it while processKeys drains
		// the queue ends that drain early, as the next check sees a count of 0.
		synchronized (keyLock) {

			keyEventCount = 0;

			for (int i = 0; i < 111; ++i) {
				keyHeld[i] = false;
			}

		}

	}

	public final void keyPressed(int keyCode) {

		// lastKeyTime lets the main loop's idle pause know about recent input.
		lastKeyTime = (int) System.currentTimeMillis();

		boolean outOfRange;

		synchronized (keyLock) {

			// Wakes the main loop if it waits on keyLock in its idle pause.
			keyLock.notifyAll();

			/* key codes are stored shifted by 50 and must fit into 0..110 */
			outOfRange = (keyCode + 50 >= 111) | (keyCode < -50);

		}

		if (outOfRange) {
			return;
		}

		keysChanged = true;

		synchronized (keyLock) {

			// A full queue of 19 is discarded along with held keys, so the 20-entry arrays never
			// overflow.
			if (keyEventCount >= 19) {
				resetKeys();
			}

			keyCode += 50;

			keyEventCodes[keyEventCount] = keyCode;
			keyEventPressed[keyEventCount] = true;

			++keyEventCount;

		}

	}

	public final void keyReleased(int keyCode) {

		// Same range as keyPressed: only raw codes -50..60 are stored.
		if ((keyCode + 50 >= 111) | (keyCode < -50)) {
			return;
		}

		keysChanged = true;

		synchronized (keyLock) {

			// Same overflow rule as keyPressed.
			if (keyEventCount >= 19) {
				resetKeys();
			}

			keyCode += 50;

			keyEventCodes[keyEventCount] = keyCode;
			keyEventPressed[keyEventCount] = false;

			++keyEventCount;

		}

	}


    private static int frameIntervalMs = 0;
    private static int frameMs = 100;
    /**
     * Smoothed milliseconds since start, advanced by updateTiming.
     */
    private static int clock;
    /**
     * Sum of frameTime while in game.
     */
    private static int playTime;
    private static int hitCount;
    private static int cursorY3;
    private static boolean bootFramesLoaded;
    private static boolean loadingRefresh;
    private static int dotPhase;
    /**
     * Held state per stored key code (raw code plus 50).
     */
    private static boolean[] keyHeld = new boolean[111];
    /**
     * Set by requestRepaint; paint ignores calls made without it.
     */
    private static boolean frameRequested = false;
    /**
     * Set at the end of paint; loops that asked for a frame wait for it.
     */
    private static boolean framePainted;
    private static boolean inGame;
    private static boolean loadingFrame;
    private static MainMidlet midlet;
    private static int scrollX;
    private static int scrollY;
    private static boolean actorAlive;
    private static int spriteCount;
    private static int repeatKey;
    private static int repeatCount;
    private static int repeatTime;
    private static boolean keyHandled;
    private static int originX;
    private static int originY;
    private static int frameCounter;
    private static int focusedSprite;
    /**
     * Up to 20 on-screen widgets, drawn in the order kept in drawOrder.
     */
    private static Sprite[] sprites;
    private static boolean spritesDrawn;
    private static boolean focusMovedByKey;
    private static boolean textEditorOpen;
    private static boolean animating2;
    private static int scrollPos;
    private static int textScrollKeys;
    private static int pageCount;
    private static int boxX;
    private static int boxY;
    private static int boxW;
    private static int boxH;
    private static int textOriginX;
    private static int textOriginY;
    private static int textFont;
    private static int pageIndex;
    private static String typedText;
    private static boolean multiTapActive;
    private static int maxTextLength;
    private static int lastDigit;
    private static byte[] letterStarts;
    private static byte[] letters;
    private static boolean textConfirmed;
    private static String roundTitle;
    private static boolean trophyShown;
    private static int resultTimeLeft;
    private static boolean answerShown;
    private static boolean timedOut;
    private static boolean resultSoundPlayed;
    private static int bonusLeft;
    private static int currentPlayer;
    private static int roundsPlayed;
    private static int roundCount;
    private static boolean answeredRight;
    private static String[] creditNames;
    private static int firstSlot;
    private static int shownTrophy;
    private static String shownName;
    private static boolean gameEnded;
    private static int nextPhase;
    private static int phaseStartTime;
    private static int backgroundIndex;
    private static int[] backgroundOrder;

    /**
     * Drains the key queue: a press sets keyHeld and goes to name entry, text scrolling, focus
     * movement, the menu's handleKey or the game-phase logic; a release clears keyHeld and may
     * trigger the focused sprite.
     */
    private static void processKeys() {
        for (int i = 0; ; i++) {
            int key;
            boolean pressed;
            // the queue is read and emptied under the lock that keyPressed and keyReleased fill it under
            synchronized (keyLock) {
                // Comparing with keyEventCount on each pass lets events queued during the drain be
                // handled in the same call.
                if (i >= keyEventCount) {
                    keyEventCount = 0;
                    break;
                }
                key = keyEventCodes[i];
                pressed = keyEventPressed[i];
            }
            if (pressed) {
                keyHeld[key] = true;
                if (multiTapActive) {
                    // Multi-tap text entry on the number keys.
                    if (matchesKey(key, 46)) {
                        // Stored code 46 only breaks the current letter cycle.
                        lastDigit = -1;
                    } else {
                        int offset;
                        int digit;
                        // Stored codes 98..107 are the number keys (MIDP's KEY_NUM0 is 48, plus
                        // 50), so offset is the digit.
                        if ((digit = (offset = key - 98) >= 0 && offset <= 9 ? offset : -1) != -1) {
                            // Same digit within a second cycles the last letter: letters from
                            // letterStarts[d] to letterStarts[d+1]-1, wrapping after the last.
                            // Pressing 2 twice quickly replaces key 2's first letter with its
                            // second.
                            if (lastDigit == digit && clock - lastTapTime < 1000) {
                                if (++letterIndex == letterStarts[digit + 1] - letterStarts[digit]) {
                                    letterIndex = 0;
                                }
                                if (typedText.length() > 0) {
                                    typedText = typedText.substring(0, typedText.length() - 1);
                                }
                                typedText = new StringBuffer().append(typedText).append((char) letters[letterStarts[digit] + letterIndex]).toString();
                            } else if (lastDigit != digit || clock - lastTapTime >= 1000) {
                                letterIndex = 0;
                                if (typedText.length() == maxTextLength) {
                                    typedText = typedText.substring(0, typedText.length() - 1);
                                }
                                typedText = new StringBuffer().append(typedText).append((char) letters[letterStarts[digit] + letterIndex]).toString();
                            }
                            lastTapTime = clock;
                            lastDigit = digit;
                        } else if (matchesKey(key, 196623)) {
                            textConfirmed = true;
                        } else if (matchesKey(key, 43)) {
                            if (typedText.length() > 0) {
                                typedText = typedText.substring(0, typedText.length() - 1);
                                letterIndex = 0;
                                blinkOn = true;
                            }
                            lastTapTime = clock;
                            lastDigit = -1;
                        }
                    }
                } else {
                    // With text scrolling on (bit 0), the alias groups 131083 and 131085 scroll a
                    // line up or down and are consumed.
                    if (textScrollKeys != 0) {
                        if (textScrollKeys == 0) {
                            continue;
                        }
                        boolean consumed;
                        if ((textScrollKeys & 1) == 1) {
                            if (matchesKey(key, 131083)) {
                                scrollText(4);
                                consumed = true;
                            } else if (matchesKey(key, 131085)) {
                                scrollText(2);
                                consumed = true;
                            } else {
                                consumed = false;
                            }
                        } else {
                            consumed = false;
                        }
                        if (consumed) {
                            continue;
                        }
                    }
                    // Outside the name editor a press starts key-repeat timing and may move focus
                    // between sprites; setSpriteState sets keyHandled when a sprite reacts, which
                    // stops further handling.
                    keyHandled = false;
                    if (!textEditorOpen) {
                        repeatKey = key;
                        repeatCount = 0;
                        repeatTime = clock;
                        moveFocus(key);
                    }
                    if (!keyHandled) {
                        if (!inGame) {
                            handleKey(key);
                        } else {
                            // Stored code 43 in game pauses and returns to the menu, with music to
                            // be chosen afresh.
                            if (matchesKey(key, 43)) {
                                resetKeys();
                                currentMusic = -1;
                                pauseGame();
                            } else {
                                switch (gamePhase) {
                                    // Phase 5 (turn intro): the select group 196616 goes to the
                                    // question with a fresh timer in mode 3, otherwise to the
                                    // round title (phase 10).
                                    case 5:
                                        if (matchesKey(key, 196616)) {
                                            if (gameMode == 3) {
                                                nextPhase = 6;
                                                resetAnswerTime();
                                                playSound(16, 128, 1);
                                                break;
                                            }
                                            nextPhase = 10;
                                            playSound(16, 128, 1);
                                        }
                                        break;
                                    case 6:
                                        // Phase 6 with a picture: a key moves phaseStartTime back
                                        // to skip the 3-second text part, or the picture part,
                                        // which updateQuestion ends once 8000 ms have passed.
                                        if (showingPicture) {
                                            if (!matchesKey(key, 44) && !matchesKey(key, 196616) && !matchesKey(key, 131076)
                                                    && !matchesKey(key, 131078)) {
                                                break;
                                            }
                                            if (playTime - phaseStartTime <= 3000) {
                                                phaseStartTime = playTime - 3000;
                                                playSound(16, 128, 1);
                                                break;
                                            }
                                            phaseStartTime = playTime - 8000;
                                            playSound(16, 128, 1);
                                            break;
                                        }
                                        // Without a picture, the same keys move on to the answers
                                        // (phase 7).
                                        if (!matchesKey(key, 44) && !matchesKey(key, 196616) && !matchesKey(key, 131076)
                                                && !matchesKey(key, 131078)) {
                                            break;
                                        }
                                        nextPhase = 7;
                                        playSound(16, 128, 1);
                                        break;
                                    case 7:
                                        handleAnswerKey(key);
                                        break;
                                    // Phase 8: select first shows any newly won trophy, then once
                                    // the right answer when it was missed, and then moves on to
                                    // the next player or round.
                                    case 8:
                                        if (matchesKey(key, 196616)) {
                                            playSound(16, 128, 1);
                                            // Trophy text: inline image 3000+n, then name and
                                            // description in inline fonts 6 and 8.
                                            if (trophyShown = (shownTrophy = takePendingTrophy()) >= 0) {
                                                StringBuffer buffer = new StringBuffer();
                                                buffer.append('\u0019');
                                                buffer.append(3000 + shownTrophy);
                                                buffer.append(":\n");
                                                buffer.append('\u0013');
                                                buffer.append("6:");
                                                buffer.append(strings[trophyNameId(shownTrophy)]);
                                                buffer.append("\n");
                                                buffer.append('\u0013');
                                                buffer.append("8:");
                                                buffer.append(strings[trophyTextId(shownTrophy)]);
                                                openTextView(32769, buffer.toString(), 30,
                                                        gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 180,
                                                        320 - (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 30, 15, 15,
                                                        12, true);
                                                setTextScrollKeys(-1, true);
                                            } else {
                                                setTextScrollKeys(0, true);
                                            }
                                            if (!trophyShown) {
                                                if (gameMode != 3 && !answeredRight && !answerShown) {
                                                    answerShown = true;
                                                    StringBuffer buffer = new StringBuffer();
                                                    buffer.append(strings[109]);
                                                    buffer.append(": \n");
                                                    buffer.append('\u0013');
                                                    buffer.append(20);
                                                    buffer.append(':');
                                                    buffer.append(answers[correctAnswer]);
                                                    // Inline font 20 highlights the right answer.
                                                    openTextView(32769, buffer.toString(), 22,
                                                            (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 196,
                                                            204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);
                                                    setTextScrollKeys(-1, true);
                                                    break;
                                                }
                                                boolean advanced;
                                                // Mode 3 ends when its single player has no lives
                                                // left.
                                                if (gameMode == 3 && players[0].livesLeft <= 0) {
                                                    advanced = false;
                                                } else if (++currentPlayer >= playerCount) {
                                                    roundsPlayed++;
                                                    if (gameMode == 3) {
                                                        if (roundsPlayed >= 9) {
                                                            unlockTrophy(2);
                                                        }
                                                        if (roundsPlayed >= 29) {
                                                            unlockTrophy(5);
                                                        }
                                                    }
                                                    currentPlayer = 0;
                                                    // Fixed-length modes end after roundCount rounds;
                                                    // otherwise a new question is prepared and the game
                                                    // saved so it can be resumed.
                                                    if (gameMode != 3 && roundsPlayed >= roundCount) {
                                                        advanced = false;
                                                    } else {
                                                        prepareQuestion();
                                                        saveGame();
                                                        advanced = true;
                                                    }
                                                } else {
                                                    saveGame();
                                                    advanced = true;
                                                }
                                                // Standings (phase 9) follow every fifth full round
                                                // outside mode 3 and the end of a game; with 2
                                                // players, after round 5 currentPlayer is 0 and
                                                // roundsPlayed 5, so phase 9.
                                                if (advanced && (gameMode == 3 || currentPlayer != 0 || roundsPlayed % 5 != 0 || roundsPlayed <= 0)) {
                                                    nextPhase = 5;
                                                    break;
                                                }
                                                nextPhase = 9;
                                            }
                                        }
                                        break;
                                    case 9:
                                        if (matchesKey(key, 196616)) {
                                            // Phase 9: select first closes details, then the final
                                            // message, then skips the score count-up (countingRank
                                            // -1), and once counting is over continues or ends the
                                            // game.
                                            if (showingDetails) {
                                                showingDetails = false;
                                                layoutStandings();
                                                break;
                                            }
                                            if (showFinalMessage) {
                                                playSound(16, 128, 1);
                                                showFinalMessage = false;
                                                phaseStartTime = clock;
                                                break;
                                            }
                                            if (countingRank < 0) {
                                                if (roundsPlayed >= roundCount) {
                                                    // gameEnded makes the main loop leave the game for
                                                    // the menu on its next pass.
                                                    gameEnded = true;
                                                    if (currentMusic != 8) {
                                                        playMusic(4);
                                                    }
                                                    playSound(10, 128, 1);
                                                    break;
                                                }
                                                nextPhase = 5;
                                                break;
                                            }
                                            countingRank = -1;
                                        }
                                        break;
                                    case 10:
                                        // Phase 10 (round title): select starts the question with
                                        // a fresh 25-second timer.
                                        if (matchesKey(key, 196616)) {
                                            resetAnswerTime();
                                            nextPhase = 6;
                                            playSound(16, 128, 1);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // A phase change clears keys so the same press isn't handled again
                                // by the new phase.
                                if (nextPhase >= 0) {
                                    resetKeys();
                                }
                            }
                        }
                    }
                }
            } else if (keyHeld[key]) {
                keyHeld[key] = false;
                if (!multiTapActive) {
                    keyHandled = false;
                    // A release with focus on a sprite triggers it: select activates it, left and
                    // right act on sprites of type 1.
                    if (!textEditorOpen && (!spritesDrawn && focusedSprite > 0)) {
                        focusMovedByKey = true;
                        focusMovedByKey = false;
                        if (actorAlive && focusedSprite != -1) {
                            if (matchesKey(key, 196616)) {
                                handleTrigger(focusedSprite, 0, 1);
                            } else if (focusedSprite != -1 && sprites[focusedSprite].type == 1) {
                                if (matchesKey(key, 131076)) {
                                    handleTrigger(focusedSprite, 1, 1);
                                } else if (matchesKey(key, 131078)) {
                                    handleTrigger(focusedSprite, 2, 1);
                                }
                            }
                        }
                    }
                    if ((!keyHandled || focusedSprite == -1) && inGame) {
                        if (nextPhase >= 0) {
                            resetKeys();
                        }
                    }
                }
            }
        }
    }

    // Codes of 65536 and above refer to a list of alias keys in indexTable:
    // the high half is the count, the low half the start offset.
    private static boolean isKeyPressed(int key) {
        // Example: 131083 is 0x2000B, so it counts as held when indexTable[11] or indexTable[12]
        // is held.
        if (key < 65536) {
            if (key < 111) {
                return keyHeld[key];
            }
        } else {
            for (int n = 0; n < key >> 16; n++) {
                short alias;
                if ((alias = indexTable[(key & 0xffff) + n]) < 111 && keyHeld[alias]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same alias scheme as isKeyPressed for a single event; 196623 (0x3000F) matches any of
     * indexTable[15..17].
     */
    private static boolean matchesKey(int key, int code) {
        if (code < 65536) {
            return key == code;
        }
        for (int n = 0; n < code >> 16; n++) {
            if (indexTable[(code & 0xffff) + n] == key) {
                return true;
            }
        }
        return false;
    }

    private void requestRepaint() {
        // framePainted false and frameRequested true mark this frame as asked for; serviceRepaints
        // returns once the platform has run paint.
        framePainted = false;
        frameRequested = true;
        repaint();
        serviceRepaints();
    }

    public final void paint(Graphics g) {
        // The font cache is reset because each paint may get a different Graphics.
        lastFontIndex = -1;
        // Paint calls the platform makes on its own leave the screen as it was.
        if (!frameRequested) {
            return;
        }
        frameRequested = false;
        DirectUtils.getDirectGraphics(g);
        graphics = g;
        spritesDrawn = false;
        if (loadingFrame) {
            // Partial refresh from layoutText: a box with strings[18] and one to three dots, sized
            // for three dots plus a quarter margin, centred at (120,160).
            if (loadingRefresh) {
                String string = strings[18];
                for (int i = 0; i < 1 + dotPhase % 3; i++) {
                    string = new StringBuffer().append(string).append(".").toString();
                }
                dotPhase++;
                int textW;
                int boxWidth = (textW = textWidth(0, new StringBuffer().append(strings[18]).append("...").toString())) + (textW >> 2);
                int fontHeight = fontSmallBold.getHeight();
                int top = 160 - (fontHeight >> 1) - fontHeight;
                graphics.setColor(0);
                graphics.fillRect(120 - (boxWidth >> 1) - 1, top + 2, boxWidth, fontHeight << 1);
                graphics.setColor(0);
                graphics.fillRect(120 - (boxWidth >> 1), top, boxWidth, fontHeight << 1);
                graphics.setColor(15396848);
                graphics.drawRect(120 - (boxWidth >> 1), top, boxWidth, fontHeight << 1);
                drawText(0, string, 120 - (textWidth(0, new StringBuffer().append(strings[18]).append("...").toString()) >> 1), 160, 36);
                loadingRefresh = false;
            } else {
                // Full loading screen: background frame and up to three dots, one more every 1024
                // ms of clock in a 0-3 cycle; plain red squares are drawn until the boot frames
                // are loaded.
                setClipRect(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                int dots = (clock >> 10) % 4;
                if (bootFramesLoaded) {
                    drawFrame(93, 120, 160, 3, 0);
                    drawText(32773, strings[18], 120, 160, 33);
                    if (dots > 0) {
                        drawFrame(0, 93, 160, 17, 0);
                    }
                    if (dots > 1) {
                        drawFrame(0, 120, 160, 17, 0);
                    }
                    if (dots > 2) {
                        drawFrame(0, 147, 160, 17, 0);
                    }
                } else {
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
        } else if (multiTapActive) {
            shownName = new StringBuffer().append(typedText).append("_").toString();
            paintMenuBackground();
            drawTitle();
        } else if (!inGame) {
            drawMenu();
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            int background;
            // Each shuffled background number maps to a frame: 0, 2, 3 and 4 to 126-129 from their
            // own groups, 1 and anything else to 93.
            switch (backgroundOrder[backgroundIndex]) {
                case 0:
                    background = 126;
                    break;
                case 1:
                    background = 93;
                    break;
                case 2:
                    background = 127;
                    break;
                case 3:
                    background = 128;
                    break;
                case 4:
                    background = 129;
                    break;
                default:
                    background = 93;
                    break;
            }
            drawFrame(background, 120, 160, 3, 0);
            graphics.setColor(16777215);
            switch (gamePhase) {
                case 5:
                    // Entries are drawn from the highest slot down, falling through.
                    switch (playerCount) {
                        // Players sit at the corners, two at the top and up to two at the bottom;
                        // a single player gets the header instead.
                        case 1:
                            drawPlayerHeader();
                            break;
                        case 4:
                            drawPlayer(3, 182, 227, 36);
                        case 3:
                            drawPlayer(2, 0, 227, 40);
                        case 2:
                            drawPlayer(1, 182, 0, 20);
                            drawPlayer(0, 0, 0, 24);
                            break;
                        default:
                            break;
                    }
                    // Mode 3 shows the round title, other modes strings[111].
                    if (gameMode == 3) {
                        drawTitledPanel(roundTitle, 120, 160);
                    } else {
                        drawTitledPanel(strings[111], 120, 145);
                    }
                    drawSoftKeys(4, 57);
                    break;
                case 6:
                    if (showingPicture) {
                        // Picture questions show the intro text for 3 s, then the picture with a
                        // countdown: elapsed counts from 3000, so 1+(4999-elapsed)/1000 shows 5 at
                        // first and 1 in the last second.
                        if (playTime - phaseStartTime < 3000) {
                            drawFrameBox(22, gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
                            paintTextView(textFont, textOriginX, textOriginY, scrollPos >> 10);
                        } else {
                            int icon;
                            int frameWidth = getFrameWidth(icon = pictureId >= 0 ? 130 + pictureId : -1);
                            int frameHeight = getFrameHeight(icon);
                            int centerY = (320 - fontHeight(0)) / 2;
                            drawFrameBox(120 - frameWidth / 2 - 9, centerY - frameHeight / 2 - 9, frameWidth + 18, frameHeight + 18);
                            drawFrame(icon, 120 - frameWidth / 2, centerY - frameHeight / 2, 20, 0);
                            int elapsed = playTime - phaseStartTime - 3000;
                            drawText(32773, new StringBuffer().append("").append(1 + (4999 - elapsed) / 1000).toString(), 120,
                                    320 - fontHeight(0) / 4, 33);
                        }
                    } else {
                        drawPlayerHeader();
                        int top = gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                        if (gameMode == 3) {
                            top = (fontHeight(0) << 1) + 3 + 23;
                        }
                        drawFrameBox(22, top, 196, 204 - fontHeight(32773));
                        paintTextView(textFont, textOriginX, textOriginY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                        // Frame 4 beside the box moves back and forth by getWobbleOffset.
                        drawFrame(4, 229 + getWobbleOffset(), (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773)) / 2, 3, 0);
                        drawTimer();
                    }
                    drawSoftKeys(4, 57);
                    break;
                case 7:
                    {
                        drawPlayerHeader();
                        int top = gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70;
                        if (gameMode == 3) {
                            top = (fontHeight(0) << 1) + 3 + 23;
                        }
                        drawFrameBox(22, top, 196, 204 - fontHeight(32773));
                        paintTextView(textFont, textOriginX, textOriginY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                        drawFrame(3, 11 + getWobbleOffset(), (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773)) / 2, 3, 0);
                        drawTimer();
                        drawSoftKeys(4, 57);
                        break;
                    }
                case 8:
                    drawPlayerHeader();
                    if (trophyShown) {
                        drawFrameBox(boxX, boxY, boxW, boxH);
                        paintTextView(textFont, textOriginX, textOriginY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    } else if (answerShown) {
                        drawFrameBox(22, gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
                        paintTextView(textFont, textOriginX, textOriginY, scrollPos >> 10);
                        drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
                    } else {
                        if (!timedOut) {
                            drawTitledPanel(answeredRight ? strings[106] : strings[107], 120, 160);
                        } else {
                            drawTitledPanel(strings[116], 120, 160);
                        }
                        // Half a second after the result, a right answer counts bonusLeft down
                        // into the shown score at three points per millisecond, so a 3000 bonus
                        // takes about a second.
                        if (clock > phaseStartTime + 500 && answeredRight) {
                            if (!resultSoundPlayed) {
                                playSound(9, 128, 1);
                                resultSoundPlayed = true;
                            }
                            // Count the bonus down into the current entry's score.
                            if (bonusLeft > 0) {
                                bonusLeft -= 3 * frameTime;
                            } else {
                                bonusLeft = 0;
                            }
                            players[currentPlayer].scoreText = new StringBuffer().append("").append(players[currentPlayer].score - bonusLeft).toString();
                        }
                        drawTimeBar(resultTimeLeft, bonusLeft);
                    }
                    drawSoftKeys(4, 57);
                    break;
                case 9:
                    drawStandings();
                    break;
                case 10:
                    drawPlayerHeader();
                    drawTitledPanel(roundTitle, 120, 160);
                    drawSoftKeys(4, 57);
                    break;
                default:
                    break;
            }
        }
        // Sprites are drawn over whatever the screen drew.
        drawSprites();
        framePainted = true;
    }

    // Shows the loading screen and waits until it has been painted.
    private static void showLoadingScreen() {
        // Only when the previous frame is done; otherwise it returns at once.
        if (!framePainted) {
            return;
        }
        // running false keeps moveFocus from acting while loading.
        running = false;
        loadingFrame = true;
        instance.requestRepaint();
        // Busy-waits with yield until paint has drawn the loading frame.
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

    public GameScreen(MainMidlet midlet) {
        // The single instance is kept statically and the game thread is created, not started.
        super(false);
        GameScreen.midlet = midlet;
        instance = this;
        setFullScreenMode(true);
        gameThread = new Thread(this);
    }

    private static byte[] iendTag = "IEND".getBytes();
    private static byte[] idatTag = "IDAT".getBytes();
    private static int contentRight;
    private static int cursorX2 = 0;
    private static int cursorY2 = 0;
    private static byte[] resourceData;
    private static int timerStep = 100;
    private static int tick;
    private static int elapsed;
    private static int prevClock;
    private static int keyCode;
    private static int keyState;
    private static boolean soundOn;
    private static boolean gameStarted;
    private static boolean inMenu;
    /**
     * Menu ids by depth; scrollStack keeps each level's cursor for popMenu.
     */
    private static int[] menuStack = new int[6];
    private static int[] scrollStack = new int[6];
    /**
     * Ids of the current list menu's items that aren't hidden, at most eight.
     */
    private static int[] itemList = new int[8];
    private static int menuDepth;
    private static int itemIndex;
    private static int menuTitle;
    private static int firstVisible;
    private static int visibleRows;
    private static int leftSpace;
    private static int rightSpace;
    private static int bottomSpace;
    private static int topSpace;
    private static int spritesLeft;
    private static int spritesRight;
    private static int spritesTop;
    private static int spritesBottom;
    private static boolean focusInitialised;
    private static boolean sidewaysFocus;
    private static boolean verticalFocusOnly;
    private static int actorIndex;
    private static int viewportX;
    private static int viewportY;
    private static int viewportWidth;
    private static int viewportHeight;
    private static int splashFrame;
    private static int splashX;
    private static int splashPhase;
    private static int splashPhaseStart;
    private static int splashSpeed;

    private static void buildMenu() {
        // Menu record at 271 + indexTable[338+menu]: [0] type with bit 15 stripped, [1] title
        // string, [2] item count, [3..] item ids.
        int menu = menuStack[menuDepth];
        short menuBase = indexTable[menu + 338];
        menuType = (short) (indexTable[271 + menuBase] & ~0x8000);
        menuTitle = indexTable[271 + (menuBase + 1)];
        itemCount = 0;
        firstVisible = 0;
        setTextScrollKeys(0, false);
        int rowHeight = fontHeight(32772);
        if (menuType == 5)
            rowHeight = bigItemHeight();
        visibleRows = (287 - contentTop()) / rowHeight;
        // Moves the window so itemIndex is visible; 5 visible rows with cursor 7 give firstVisible
        // 3.
        for(; firstVisible > itemIndex; firstVisible--);
        for(; firstVisible + visibleRows <= itemIndex; firstVisible++);
        if (menuType == 5)
            visibleRows = (287 - contentTop()) / bigItemHeight();
        else
            visibleRows = (287 - contentTop()) / fontHeight(32772);
        // List menus skip hidden items (state 2) and remember the first selectable one (state 0).
        if (menuType == 0 || menuType == 5) {
            int firstEnabled = -1;
            for(int k = 3; k < indexTable[271 + (menuBase + 2)] + 3; k++) {
                short item;
                if ((item = indexTable[271 + (menuBase + k)]) == -1 || indexTable[353 + ((item << 2) + 2)] == 2)
                    continue;
                itemList[itemCount] = item;
                if(firstEnabled == -1 && indexTable[353 + ((item << 2) + 2)] == 0)
                    firstEnabled = itemCount;
                itemCount++;
            }

            // A restored cursor on a non-selectable item moves to the first selectable one.
            if (indexTable[353 + ((itemList[itemIndex] << 2) + 2)] != 0 && firstEnabled > -1)
                itemIndex = firstEnabled;
        } else
        if (menuType == 1) {
            String text = "";
            short textType = indexTable[271 + (menuBase + 2)];
            short textId = indexTable[271 + (menuBase + 3)];
            switch(textType) {
            default:
                break;

            case 1:
                text = strings[textId];
                if (menu == 3)
                    text += "\n\n" + strings[77];
                break;

            case 2:
                if(textId < 256)
                    text = scoreTableText(textId);
                break;
            }
            openTextView(32772, text, 18, contentTop(), 204, 287 - contentTop(), 0, 0, 12, false);
            setTextScrollKeys(-1, false);
            itemCount++;
        } else {
            if(menuType == 2) {
                switch(menu) {
                    default:
                        break;

                    case 13:
                        buildNamesPage();
                }
            }
        }
        // indexTable[383] is 353 + 4*7 + 2, the state of item 7: menu 0 makes it selectable (0),
        // menu 2 hides it (2).
        switch (menu) {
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

    private static void pushMenu(int menu) {
        // Saves the current cursor before going one level deeper; the new level starts at item 0.
        if(menuDepth >= 0)
            scrollStack[menuDepth] = itemIndex;
        menuDepth++;
        menuStack[menuDepth] = menu;
        itemIndex = 0;
        buildMenu();
    }

    private static void popMenu() {
        // Restores the parent's cursor; callers stay at depth 0 or above.
        menuDepth--;

        itemIndex = scrollStack[menuDepth];
        buildMenu();
    }

    private static void measureItems() {
        if (menuType == 0 || menuType == 5) {
            fontHeight(32772);
            if (menuType == 5)
                bigItemHeight();
            contentTop();
        }
    }

    private static void drawScrollHints(boolean canScrollUp, boolean canScrollDown) {
        // Arrows are left out while animating2 is set.
        if(animating2)
            return;
        drawScrollArrows(canScrollUp, canScrollDown);
    }

    private static void drawSoftKeys(int left, int right) {
        // Labels are string ids, -1 for none; an icon replaces the label when softKeyIcon has one
        // for it.
        if(animating2)
            return;
        if(drawSoftKeyIcon(true, left))
            left = -1;
        if(drawSoftKeyIcon(false, right))
            right = -1;
        graphics.setColor(11184810);
        // Left label bottom-left (anchor 36), right bottom-right (anchor 40), both at y 319.
        if(left != -1)
            drawText(32769, strings[left], 3, 319, 36);
        if(right != -1)
            drawText(32769, strings[right], 237, 319, 40);
    }

    private static void drawTitle() {
        // Style 49155 (0xC003) resolves to font 0 in lower case.
        graphics.setColor(0xff0000);
        drawText(49155, strings[menuTitle], 120, fontHeight(0) / 6, 17);
    }

    private static void drawMenu() {
        setClipRect(0, 0, 240, 320);
        // A confirmation page replaces the menu until answered.
        if(confirmShown) {
            paintMenuBackground();
            int top = textOriginY;
            graphics.setColor(11184810);
            paintTextView(32772, textOriginX, top, scrollPos >> 10);
            drawScrollHints(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(1, 2);
            return;
        }
        // Splash slide unless options[6] asks for a resume; splashX is fixed point with 16
        // fraction bits, 15728640 being 240 pixels.
        if(inSplash) {
            if(options[6] == 0 && splashPhase <= 1) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                drawFrame(93, 120, 160, 3, 0);
                switch(splashPhase) {
                default:
                    break;

                case 0:
                    // Phase 0 slows as it nears the centre: speed is proportional to the remaining
                    // offset.
                    splashSpeed = (splashX >> 16) * 131072 / 240;
                    splashX -= (splashSpeed * frameTime) / 2;
                    // Frame 110 holds for 8 s and then ends the splash (phase 2); the others hold
                    // 4 s before phase 1.
                    if(splashFrame == 110) {
                        if(clock - splashPhaseStart > 8000)
                            splashPhase = 2;
                    } else
                    if(clock - splashPhaseStart > 4000) {
                        splashPhase++;
                        splashPhaseStart = clock;
                    }
                    break;

                case 1:
                    // Phase 1 speeds off screen by 28 per ms each ms; after 3 s the next frame
                    // slides in, in the order 112, 111, 109, 110.
                    splashSpeed -= 28 * frameTime;
                    splashX += splashSpeed * frameTime;
                    if(clock - splashPhaseStart > 3000) {
                        splashX = 15728640;
                        splashPhase = 0;
                        splashPhaseStart = clock;
                        if(splashFrame == 112)
                            splashFrame = 111;
                        else
                        if(splashFrame == 111)
                            splashFrame = 109;
                        else
                        if(splashFrame == 109)
                            splashFrame = 110;
                    }
                    break;
                }
                drawFrame(splashFrame, 120 + (splashX >> 16), 160, 3, 0);
            }
            drawSoftKeys(74, -1);
            return;
        }
        inMenu = true;
        paintMenuBackground();
        int rowY = contentTop();
        drawTitle();

        int leftKey = -1;
        boolean scrollUp = false;
        boolean scrollDown = false;
        // Right soft key: strings[7] at top level before a game, [8] during one, [5] in submenus.
        int rightKey = menuDepth <= 0 ? !gameStarted ? 7 : 8 : 5;
        switch(menuType) {
        default:
            break;

        case 1:
            graphics.setColor(11184810);
            paintTextView(32772, 18, boxY, scrollPos >> 10);
            drawScrollHints(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(-1, rightKey);
            break;

        case 2:
            int page = menuStack[menuDepth];

            paintCustomMenu(page);
            break;

        case 0:
            // Type 4 items show on or off (strings 9 and 10), type 5 items a volume meter; a
            // slider on option 0 shows options[1].
            for(int row = firstVisible; row < itemCount && row - firstVisible < visibleRows; row++) {
                int entry = itemList[row] << 2;
                short itemType = indexTable[353 + entry];
                short option = indexTable[353 + (entry + 1)];
                short itemState = indexTable[353 + (entry + 2)];
                short label = indexTable[353 + (entry + 3)];
                String labelText = strings[label];
                String text = labelText;
                int color = 0xaaaaaa;
                if(itemType == 4) {
                    text = labelText + " : ";
                    if(options[option] == 1) {
                        text = text + strings[9];
                    } else {
                        text = text + strings[10];
                    }
                }
                int textX = 120;
                if(itemType == 5) {
                    text = text + " : ";
                    int labelWidth = textWidth(32772, text);
                    int meterX = (120 - ((labelWidth + 40) >> 1)) + labelWidth;
                    textX = meterX - (labelWidth >> 1);
                    if(option == 0)
                        drawMeter(meterX, rowY, fontHeight(32772), options[1]);
                    else
                        drawMeter(meterX, rowY, fontHeight(32772), options[option]);
                }
                // Greyed items (state 1) are dark; the cursor row is white and sets the left soft
                // key label.
                if(itemState == 1) {
                    color = 0x555555;
                } else if(row == itemIndex) {
                    color = 0xffffff;
                    if(itemType == 4) {
                        leftKey = 6;
                    } else if(itemType == 5) {
                        if(option == 0)
                            leftKey = options[1] != 0 ? 10 : 9;
                        else
                            leftKey = options[option] != 0 ? 10 : 9;
                    } else {
                        leftKey = 4;
                    }
                }
                graphics.setColor(color);
                drawText(row == itemIndex ? 32773 : 32772, text, textX, rowY, 17);
                if((itemType == 5 || itemType == 6) && row == itemIndex) {
                    if(!animating2)
                        drawArrows(true, true, itemList[row], rowY);
                }
                rowY += fontHeight(32772);
            }

            if(firstVisible > 0)
                scrollUp = true;
            if(firstVisible < itemCount - visibleRows)
                scrollDown = true;
            drawScrollHints(scrollUp, scrollDown);
            drawSoftKeys(leftKey, rightKey);
            break;

        // Big-item menus draw framed entries, with two description lines per item on menu 7.
        case 5:
            for(int row = firstVisible; row < itemCount && row - firstVisible < visibleRows; row++) {
                int entry = itemList[row] << 2;
                short itemState;
                if((itemState = indexTable[353 + (entry + 2)]) != 1 && row == itemIndex) {
                    if(indexTable[entry + 353] == 4 || indexTable[entry + 353] == 5)
                        leftKey = 6;
                    else
                        leftKey = 4;
                }
                int item = entry >> 2;
                int y = rowY;
                boolean selected = itemList[itemIndex] == item;
                int sel = 32770;
                int dflt = 32769;
                int lineH = fontHeight(dflt);
                int maxWidth = measureMaxLabelWidth();
                boolean framed = true;
                int menu = 0;
                if(menusReady && menuDepth >= 0)
                    menu = menuStack[menuDepth];
                // Menus 6, 11 and 12 centre the label in the taller row without a frame.
                switch(menu) {
                case 6:
                case 11:
                case 12:
                    y += (bigItemHeight() - lineH) / 2;
                    y -= 12;
                    framed = false;
                    break;

                case 7:
                    framed = false;
                    break;

                default:
                    y += 2;
                    y -= 6;
                    break;
                }
                y += 6;
                if(selected) {
                    drawSelectedItemFrame(120 - (maxWidth / 2), y, maxWidth, lineH + 4);
                } else {
                    if(!framed)
                        drawItemFrame(120 - (maxWidth / 2), y, maxWidth, lineH + 4);
                }
                y += 2;
                short itemType;
                if((itemType = indexTable[353 + (item << 2)]) != 5) {
                    String labelText = strings[indexTable[353 + ((item << 2) + 3)]];
                    String text = labelText;
                    if(itemType == 4) {
                        text = labelText + " : ";
                        if(options[indexTable[353 + ((item << 2) + 1)]] == 1) {
                            text = text + strings[9];
                        } else {
                            text = text + strings[10];
                        }
                    }
                    drawText(selected ? sel : dflt, text, 120, y, 17);
                } else {
                    short option;
                    if((option = indexTable[353 + ((item << 2) + 1)]) == 0)
                        option = 1;
                    String labelText = strings[indexTable[353 + ((item << 2) + 3)]] + " : ";
                    int labelWidth = textWidth(dflt, labelText);
                    drawText(selected ? sel : dflt, labelText, 120 - ((labelWidth + 40) / 2), y, 20);
                    drawMeter(120 - ((labelWidth + 40) / 2) + labelWidth, y, lineH, options[option]);
                    if(selected)
                        drawArrows(true, true, item, y);
                }
                // Menu 7 descriptions: strings 101-102 for item 20, 103-104 otherwise.
                if((menusReady && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 7) {
                    y += (lineH + 2) + 3;
                    if(item == 20) {
                        drawText(32769, strings[101], 120, y, 17);
                        drawText(32769, strings[102], 120, y + fontHeight(0), 17);
                    } else {
                        drawText(32769, strings[103], 120, y, 17);
                        drawText(32769, strings[104], 120, y + fontHeight(0), 17);
                    }
                }
                rowY += bigItemHeight();
            }

            if(firstVisible > 0)
                scrollUp = true;
            if(firstVisible < itemCount - visibleRows)
                scrollDown = true;
            drawScrollHints(scrollUp, scrollDown);
            drawSoftKeys(leftKey, rightKey);
            break;
        }
    }

    private static boolean drawSoftKeyIcon(boolean leftSide, int labelIndex) {
        // Icons only once boot frames exist; softKeyIcon returns frame+1, so 0 or below means no
        // icon.
        int icon = -1;
        if(bootFramesLoaded) {
            int iconPlusOne;
            if((iconPlusOne = softKeyIcon(labelIndex)) > 0)
                icon = iconPlusOne - 1;
            else
                icon = -1;
        }
        int frame = icon;
        if(icon == -1)
            return false;
        int anchor = leftSide ? 36 : 40;
        int x = 3;
        // (anchor & 13) == 8 holds for 40 (BOTTOM|RIGHT), placing right icons at x 237.
        if((anchor & 0xd) == 8) x = 237;
        drawFrame(frame, x, 317, anchor, 0);
        return true;
    }

    private static void adjustOption(int option, int step) {
        // Only option 0 (sound) is handled; it changes the volume in options[1].
        switch(option) {
        default:
            break;

        case 0:
            byte oldVolume = options[1];
            // Step 100 toggles between off and full (64); other steps move 8 and wrap, so 64+8
            // gives 0 and 0-8 gives 64.
            if(step == 100) {
                if(options[1] > 0)
                    options[1] = 0;
                else
                    options[1] = 64;
            } else
            if(step > 0) {
                if((options[1] += 8) > 64)
                    options[1] = 0;
            } else
            if((options[1] -= 8) < 0)
                options[1] = 64;
            // Volume 0 turns sound off; any other level turns it on and loads sounds if needed.
            if(options[1] == 0) {
                options[0] = 0;
            } else {
                options[0] = 1;
                loadSounds();
            }
            if(oldVolume != 0 && options[1] == 0 || options[1] != 0 && oldVolume == 0)
                optionChanged(1);
            setVolume(options[1]);
            playSound(3, 128, 1);
            break;
        }
    }

    private static void handleTrigger(int index, int action, int phase) {
    // Phase 2 runs phase 0 and then falls through as phase 1; only action 0 in phase 0 with a
    // sprite sets that sprite to state 1, which runs its activation.
    l0:
        switch(phase) {
        default:
            break;

        case 2:
            handleTrigger(index, action, 0);
            phase = 1;

        case 0:
            switch(action) {
            default:
                break l0;

            case 0:
                break;
            }
            if(phase != 0)
                break;
            if(index == -1)
                break;
            setSpriteState(index, 1, true);
            break;
        }
    }

    private static void activateSprite(int i) {
        if(sprites[i].enabled)
            setFocusIndex(i);
    }

    private static void resetFocus(boolean flag) {
        // Runs once: clears any pending actor and focuses the sprite with id 0 if nothing is
        // focused.
        if(!focusInitialised) {
            focusInitialised = true;
            if(spriteCount > 0) {
                if(actorIndex != -1) {
                    setSpriteState(actorIndex, 9, false);
                    actorIndex = -1;
                }
                if(focusedSprite == -1) {
                    int index;
                    if((index = indexOfId(0)) != -1)
                        activateSprite(index);
                }
            }
        }
    }

    private static int getScreenX(int index) {
        // Flipped sprites are pushed out by leftSpace or rightSpace depending on the viewport half
        // they lie in; the high flag bits of the index are masked off with 0xf0ffffff.
        int x = getSpriteX(index);
        boolean scrolls;
        if(!(scrolls = sprites[index & 0xf0ffffff].flipped))
        return x;
        if(x < viewportX + (viewportWidth >> 1))
        return x - leftSpace;
        else
        return x + rightSpace;
    }

    private static int getScreenY(int index) {
        // Same as getScreenX for y, with topSpace and bottomSpace.
        int y = getSpriteY(index);
        boolean scrolls;
        if(!(scrolls = sprites[index & 0xf0ffffff].flipped))
        return y;
        if(y < viewportY + (viewportHeight >> 1))
        return y - topSpace;
        else
        return y + bottomSpace;
    }

    // Returns -1 when the first sprite lies more directly along the axis than the second, 1 for the reverse.
    private static int compareDistance(int origin, int originSize, int firstPos, int firstSize, int secondPos,
            int secondSize, int unusedOffset, int cross, int crossSize, int firstCross, int firstCrossSize,
            int secondCross, int secondCrossSize) {
        // Weight is along*65536 / (along² + across²), larger for targets more in line with the
        // move: along 10, across 0 gives 6553; along 10, across 10 gives 3276, so the first wins.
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
        // A candidate must reach past the focus in the move direction (moving right, its right
        // edge beyond the focused sprite's) and be enabled; the first one found becomes best.
        if (dx > 0 && candX + candWidth <= x + width || dx < 0 && candX >= x
                || dy > 0 && candY + candHeight <= y + height || dy < 0 && candY >= y
                || !sprites[candidate & 0xf0ffffff].enabled)
            return best;
        if (best == -1)
            return candidate;
        int current = focusedSprite;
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
        // In vertical-only mode x is zeroed so only vertical alignment counts.
        if(verticalFocusOnly) {
            focusX = 0;
            candidateX = 0;
            bestX = 0;
            focusW = 1;
            candidateW = 1;
            bestW = 1;
        }
        boolean accept;
        // A diagonal move never replaces the first candidate found.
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

    private static void moveFocus(int key) {
        // Acts only in menus, with sprites present and running set.
        if(inGame)
            return;
        if(spriteCount <= 0)
            return;
        focusMovedByKey = true;
        focusMovedByKey = false;
        if(!running)
            return;
        boolean hadFocus = focusedSprite != -1;
        focusMovedByKey = true;
        // Makes sure something is focused; a key that did this doesn't move focus, since hadFocus
        // was false.
        if(focusInitialised && focusedSprite == -1)
            setFocusIndex(0);
        if(!focusInitialised) {
            resetFocus(true);
            if(focusedSprite == -1)
                activateSprite(0);
        }
        boolean triggered = false;
        if(hadFocus) {
            // 0x30008 (the group 196616) triggers the focused sprite instead of moving.
            if(matchesKey(key, 0x30008)) {
                handleTrigger(focusedSprite, 0, 0);
                triggered = true;
            }
            if(!triggered) {
                int stepX = 0;
                int stepY = 0;
                // Left and right count only with sidewaysFocus on.
                if(matchesKey(key, 0x20004) && sidewaysFocus)
                    stepX--;
                if(matchesKey(key, 0x20006) && sidewaysFocus)
                    stepX++;
                if(matchesKey(key, 0x20000))
                    stepY--;
                if(matchesKey(key, 0x20002))
                    stepY++;
                if(stepX != 0 || stepY != 0) {
                    int best = -1;
                    int focusX;
                    int focusY;
                    int focusW;
                    int focusH;
                    if(focusedSprite != -1) {
                        focusX = getScreenX(focusedSprite);
                        focusY = getScreenY(focusedSprite);
                        focusW = sprites[focusedSprite].width;
                        focusH = sprites[focusedSprite].height;
                    } else {
                        focusX = 0;
                        focusY = 0;
                        focusH = 1;
                        focusW = 1;
                    }
                    // Measures the gaps leftSpace to bottomSpace for flipped sprites outside the
                    // viewport, which getScreenX and getScreenY then use.
                    leftSpace = 0;
                    rightSpace = 0;
                    bottomSpace = 0;
                    topSpace = 0;
                    for(int n = 0; n < spriteCount; n++) {
                        if(sprites[n].flipped && sprites[n].enabled) {
                            int spriteX = getSpriteX(n);
                            int spriteY = getSpriteY(n);
                            int spriteWidth = sprites[n].width;
                            if(spriteY + sprites[n].height > spritesTop && spriteY < spritesBottom) {
                                if(spriteX < viewportX && spriteX > spritesLeft) {
                                    if(spriteX - spritesLeft > leftSpace)
                                        leftSpace = spriteX - spritesLeft;
                                } else {
                                    if(spriteX > viewportX + viewportWidth && spriteX < spritesRight && spritesRight - spriteX > rightSpace)
                                        rightSpace = spritesRight - spriteX;
                                }
                            }
                            if(spriteX + spriteWidth > spritesLeft && spriteX < spritesRight) {
                                if(spriteY < viewportY && spriteY > spritesTop) {
                                    if(spriteY - spritesTop > topSpace)
                                        topSpace = spriteY - spritesTop;
                                } else {
                                    if(spriteY > viewportY + viewportHeight && spriteY < spritesBottom && spritesBottom - spriteY > bottomSpace)
                                        bottomSpace = spritesBottom - spriteY;
                                }
                            }
                        }
                    }

                    // Scans every other active sprite for the best one in the direction.
                    for(int n = 0; n < spriteCount; n++) {
                        if(n != focusedSprite && sprites[n].active) {
                            int candX = getScreenX(n);
                            int candY = getScreenY(n);
                            int candWidth = sprites[n].width;
                            int candHeight = sprites[n].height;
                            if(verticalFocusOnly) {
                                best = pickNearerSprite(0, stepY, 0, focusY, 1, focusH, 0, candY, 1, candHeight, n, best);
                            } else {
                                best = pickNearerSprite(stepX, stepY, focusX, focusY, focusW, focusH, candX, candY, candWidth, candHeight, n, best);
                            }
                        }
                    }

                    if(best != -1)
                        setFocusIndex(best & 0xf0ffffff);
                }
            }
        }
        focusMovedByKey = false;
    }

    private static int[] values;
    private static int counter;
    private static byte[] pngEnd = "IEND".getBytes();
    private static boolean pending = false;
    private static int dataLength;
    private static byte[] backBuffer = new byte[137800];
    private static int backLength;
    private static int indexStart = 0;
    private static int indexEnd = 0;
    private static Font boldFont = Font.getFont(64, 1, 0);
    private static int lastIndex = -1;
    private static int pendingIndex = -1;
    private static int step;
    private static int stepCount;
    private static int[] rect = new int[4];
    private static short[] shortTable;
    private static long lastTime;
    private static byte screenMode;
    private static int[] slotValues = new int[20];
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataReader;
    private static int cursor;
    /**
     * Sprite indices from back to front; moveToFront puts one last.
     */
    private static int[] drawOrder;
    private static boolean clampScrollX;
    private static boolean actorFall;
    private static boolean allowNoFocus;
    private static int targetScrollX;
    private static int targetScrollY;
    private static int startScrollX;
    private static int startScrollY;
    private static int scrollAnimStart;
    private static boolean cameraMoving;
    private static int scoreTableMode;
    private static int[] scoreTable;
    private static String[] scoreTableNames;
    private static boolean nameBeingEdited;
    private static int nameClipLeft;
    private static int nameClipRight;
    private static boolean resumeRequested;


    /**
     *  Interpolates values.
     */
    private static int interpolate(int from, int to, int elapsed, int duration) {
         int value;

        // Before the start gives from, after duration gives to.
        if (elapsed < 0)
            return from;
        if (elapsed > duration)
            return to;
        // Quadratic ease-out: progress is t(2-t) for t = elapsed/duration in 8-bit fixed point.
        // From 0 to 100 over 400 at 200: -(200<<8)/400 + 512 = 384, 200*384>>8 = 300, so
        // (100*300)/400 = 75; the result is then clamped between from and to.
        if ((value = (from * (duration - (elapsed * (-(elapsed << 8) / duration + 0x200) >> 8)) + to * (elapsed * (-(elapsed << 8) / duration + 0x200) >> 8)) / duration) < (from < to ? from : to))
            value = from < to ? from : to;
        if (value > (from > to ? from : to))
            value = from > to ? from : to;
        return value;
    }


    /**
     *  Returns a selected choices ID.
     */
    private static int focusedId() {
              return focusedSprite == -1 ? -1 : sprites[focusedSprite].id;
    }


    /**
     *  Returns a sprites array index based on its ID.
     */
    private static int indexOfId(int id) {
              // Linear search over the current sprites.
              for (int i = 0; i < spriteCount; i++)
                  if (sprites[i].id == id)
                      return i;

              return -1;
    }


    /**
     *  Limits focus moves to up and down and keeps the view from moving sideways.
     */
    private static void setVerticalFocus(boolean flag) {
              // Vertical-only focus also turns horizontal clamping off, so clampX keeps
              // targetScrollX.
              clampScrollX = !flag;
              verticalFocusOnly = flag;
    }


    /**
     *  Moves a static image to a coordinate and gives it a fixed size of 36x48.
     */
    private static void moveSprite(int id, int x, int y, int width, int height) {
         int index;

        if ((index = indexOfId(id)) == -1)
            return;
        sprites[index].anchorX = x;
        sprites[index].anchorY = y;
        sprites[index].width = 36;
        sprites[index].height = 48;
        computeAnchor(sprites[index]);
        // Bounds of all sprites are rebuilt from scratch since a move can shrink them.
        spritesLeft = Integer.MAX_VALUE;
        spritesTop = Integer.MAX_VALUE;
        spritesRight = Integer.MIN_VALUE;
        spritesBottom = Integer.MIN_VALUE;
        for (int n = 0; n < spriteCount; n++) {
            Sprite sprite = sprites[n];
            int left = getSpriteX(n);
            int top = getSpriteY(n);
            int right = left + sprite.width;
            int bottom = top + sprite.height;
            if (left < spritesLeft)
                spritesLeft = left;
            if (top < spritesTop)
                spritesTop = top;
            if (right > spritesRight)
                spritesRight = right;
            if (bottom > spritesBottom)
                spritesBottom = bottom;
        }

    }


    /**
     *  Changes whether a sprite is active.
     */
    private static void setSpriteEnabled(int id, boolean param) {
       // moveFocus skips inactive sprites; enabled, read by pickNearerSprite and setSpriteState,
       // is left alone.
       int index = indexOfId(id);
       if (index != -1)
          {
             sprites[index].active = param;
          }
    }


    /**
     *  Computes a predefined sprite coordinates to be used later.
     */
    private static void computeAnchor(Sprite sprite) {
         int anchor = sprite.anchor;
         int align = sprite.align;
         int halfWidths = 0;
         int halfHeights = 0;
        // halfWidths counts half-widths to subtract: with align bit 0x10 clear, RIGHT (8) gives 2
        // and HCENTER (1) gives 1, negated when align bit 8 is set; with 0x10 set, LEFT gives 1
        // and RIGHT -1. Anchor 20 (TOP|LEFT) with align 5 gives 0, so x equals anchorX.
        if ((align & 0x10) == 0)
        {
            if ((anchor & 8) != 0)
                halfWidths = 2;
            if ((anchor & 1) != 0)
                halfWidths = 1;
            if ((align & 8) != 0)
                halfWidths = -halfWidths;
        } else
        {
            if ((anchor & 4) != 0)
                halfWidths = 1;
            if ((anchor & 8) != 0)
                halfWidths = -1;
        }
        // Heights work alike with BOTTOM (0x20) and VCENTER (2); a BOTTOM-anchored 48-high sprite
        // moves y up 48.
        if ((align & 0x20) == 0)
        {
            if ((anchor & 0x20) != 0)
                halfHeights = 2;
            if ((anchor & 2) != 0)
                halfHeights = 1;
            if ((align & 2) != 0)
                halfHeights = -halfHeights;
        } else
        {
            if ((anchor & 0x10) != 0)
                halfHeights = 1;
            if ((anchor & 0x20) != 0)
                halfHeights = -1;
        }
        
        sprite.x = sprite.anchorX - (halfWidths * sprite.width >> 1);
        sprite.y = sprite.anchorY - (halfHeights * sprite.height >> 1);
    }


    /**
     *  Moves a sprite to the front of the display.
     */
    private static void moveToFront(int index) {
         // Shifts the entries after index left and puts the moved one last, so it is drawn last;
         // order [2,0,1] with index 0 becomes [0,1,2].
         int i = drawOrder[index];
         int l = index + 1;
        while (l < spriteCount)
            l++;
        for (int k = index; k < l - 1; k++)
            drawOrder[k] = drawOrder[k + 1];

        drawOrder[l - 1] = i;
    }


    /**
     *  Changes a sprites text.
     */
    private static void setSpriteText(int id, String s) {
         int i;

        if ((i = indexOfId(id)) != -1)
            sprites[i].text = s;
    }


    /**
     *  Removes all static images from the screen.
     */
    private static void clearSprites() {
          // Drops every sprite and resets focus, scrolling, viewport and bounds to their empty
          // state.
          for (int i = 0; i < spriteCount; i++)
                          {
                             if (sprites[i].extraData != null)
                             sprites[i].extraData = null;
                             
                             sprites[i].text = null;
                             sprites[i].stateTimes = null;
                             sprites[i] = null;
                          }

           spriteCount = 0;
           focusedSprite = -1;
           actorFall = false;
           allowNoFocus = true;
              if (actorAlive)
        for (int i = 0; i < spriteCount; i++)
            setSpriteState(i, 6, false);

        actorAlive = false;
        listMode = false;
        cursor = 0;
        setVerticalFocus(false);
        viewMargin = 0;
        scrollAnimTime = 400;
        cameraLocked = false;
        setViewport(0, 0, 240, 320);
        scrollAnimStart = 0;
        startScrollY = 0;
        startScrollX = 0;
        targetScrollY = 0;
        targetScrollX = 0;
        cameraMoving = false;
        textEditorOpen = false;
        repeatKey = 0;
        focusMovedByKey = false;
        clampScrollX = true;


          // Empty bounds: minimums at MAX_VALUE and maximums at MIN_VALUE so the first sprite
          // added sets them.
          spritesLeft = Integer.MAX_VALUE;
          spritesTop = Integer.MAX_VALUE;
          spritesRight = Integer.MIN_VALUE;
          spritesBottom = Integer.MIN_VALUE;
        
    }


    /**
     *  Adds a sprite to the display.
     */
    private static void addSprite(int id, String s, int col, int row, int x, int y, int width, int height) {
         // Builds a template sprite with anchor TOP|LEFT and align 5, then stores a copy of it in
         // the next free slot.
         int i = 0;
         String label = s;
         int spriteId = id;
         int posX = x;
         int posY = y;
         int w = width;
         int h = height;
         int align = 5;
         Sprite sprite;
             (sprite = new Sprite()).type = i;
             sprite.id = spriteId;
             sprite.x = posX;
             sprite.y = posY;
             sprite.width = w;
             sprite.height = h;
             sprite.text = label;
             sprite.flags = 1;
             sprite.align = align;
             sprite.extraData = null;
             sprite.mirrored = false;
             sprite.inverted = false;

            boolean fixed = false;
            int anchor = 20;
            Sprite sprite2 = sprite;
            sprite.anchorX = sprite.x;
            sprite2.anchorY = sprite2.y;
            sprite2.anchor = anchor;
            computeAnchor(sprite2);


          // The stored sprite gets twelve state times, all set to Integer.MIN_VALUE.
          sprites[spriteCount] = new Sprite();
          sprites[spriteCount].stateTimes = new int[12];
        for (int k = 0; k < 12; k++)
            sprites[spriteCount].stateTimes[k] = 0x80000000;

        Sprite sprite1 = sprites[spriteCount];
        sprite1.type = sprite2.type;
        sprite1.id = sprite2.id;
        sprite1.index = sprite2.index;
        sprite1.align = sprite2.align;
        sprite1.anchor = sprite2.anchor;
        sprite1.x = sprite2.x;
        sprite1.y = sprite2.y;
        sprite1.width = sprite2.width;
        sprite1.height = sprite2.height;
        sprite1.text = sprite2.text;
        sprite1.flags = sprite2.flags;
        sprite1.mirrored = sprite2.mirrored;
        sprite1.inverted = sprite2.inverted;
        if (sprite2.extraData == null)
        {
            sprite1.extraData = null;
        } else
        {
            sprite1.extraData = new int[sprite2.extraData.length];
            for (int k = 0; k < sprite2.extraData.length; k++)
                sprite1.extraData[k] = sprite2.extraData[k];

        }

        sprites[spriteCount].index = spriteCount;
        sprites[spriteCount].state = -1;
        sprites[spriteCount].enabled = true;
        sprites[spriteCount].active = true;
        sprites[spriteCount].visible = true;
        sprites[spriteCount].frame = 0;
        // The new sprite goes to position 0 of drawOrder; moveToFront below puts it last, on top.
        for (int l = spriteCount - 1; l >= 0; l--)
            drawOrder[l + 1] = drawOrder[l];

        drawOrder[0] = spriteCount;
        sprites[spriteCount].fixedPosition = fixed;
        // Bounds grow to include the new sprite.
        if (!fixed)
        {
            int left = getSpriteX(spriteCount);
            int top = getSpriteY(spriteCount);
            int right = left + sprite2.width;
            int bottom = top + sprite2.height;
            if (left < spritesLeft)
                spritesLeft = left;
            if (top < spritesTop)
                spritesTop = top;
            if (right > spritesRight)
                spritesRight = right;
            if (bottom > spritesBottom)
                spritesBottom = bottom;
        }
        // State 6 is recorded as the starting state before the count moves on.
        setSpriteState(spriteCount++, 6, false);
        moveToFront(0);
    }


    /**
     *  Calculates an absolute X coordinate of a sprite.
     */
    private static int getSpriteX(int index) {
         // Flag 0x4000000 shifts left and 0x8000000 right by four times the sprites' span; align
         // bit 4 uses x as is, bit 0x10 centres on 120, otherwise x counts from the right edge
         // 240. Centred, width 200, x 0 gives 20.
         int spanX = spritesRight - spritesLeft;
         int shift = 0;
        if ((index & 0x4000000) != 0)
            shift = -spanX << 2;
        if ((index & 0x8000000) != 0)
            shift = spanX << 2;
         
        index &= 0xf0ffffff;
         int width = sprites[index].width;

        if ((sprites[index].align & 4) != 0)
            return sprites[index].x + shift;
        if ((sprites[index].align & 0x10) != 0)
            return 120 + sprites[index].x - (width >> 1) + shift;
        else
            return 240 - sprites[index].x + shift;
    }


    /**
     *  Calculates an absolute Y coordinate of a sprite.
     */
    private static int getSpriteY(int index) {
         // Flags 0x1000000 and 0x2000000 shift vertically; align bit 1 is absolute, 0x20 centres
         // on 160, otherwise y counts from the bottom 320.
         int spanY = spritesBottom - spritesTop;
         int shift = 0;
        if ((index & 0x1000000) != 0)
            shift = -spanY << 2;
        if ((index & 0x2000000) != 0)
            shift = spanY << 2;
         
        index &= 0xf0ffffff;
         int height = sprites[index].height;

        if ((sprites[index].align & 1) != 0)
            return sprites[index].y + shift;
        if ((sprites[index].align & 0x20) != 0)
            return 160 + sprites[index].y - (height >> 1) + shift;
        else
            return 320 - sprites[index].y + shift;
    }


     private static int getSpriteScreenY(int index)
     {
        // Scrolled sprites add the current animated vertical scroll; fixed ones don't.
        int i;

        i = index & 0xf0ffffff;
            return !sprites[i].fixedPosition ? getSpriteY(i) + currentScrollY() : getSpriteY(i);
     }


     private static void focusById(int id)
     {
        // -1 clears focus when allowNoFocus permits.
        int i;
        if (id == -1)
            setFocusIndex(-1);
            
        if ((i = indexOfId(id)) != -1)
            setFocusIndex(i);
            
     }


     private static void setFocusIndex(int i)
     {
         int j;
        // No focus is refused unless allowNoFocus is set.
        if (i == -1 && !allowNoFocus)
            return;
        // The old sprite enters state 5 and the new one state 4; setSpriteState ignores index -1.
        if (focusedSprite != i)
        {
            setSpriteState(focusedSprite, 5, false);
            focusedSprite = i;
            setSpriteState(i, 4, false);
        }
       {
          // The focused sprite is brought to the front of drawOrder.
          j = i;
          if (j != -1)
             {
                 for (int k = 0; k < spriteCount; k++)
                     if (drawOrder[k] == j)
                     { moveToFront(k);
                        break;
                     }

             }
        }
     }


    /**
     *  Set a sprite state.
     */
    private static void setSpriteState(int id, int state, boolean urgent) {
         int index = id, newState = state;
         // Nothing happens while actorAlive or for -1; disabled sprites accept only state 7. Entry
         // times go to stateTimes[state-1], so states run 1..12.
         if (!actorAlive && index >= 0)
         {
             if (!sprites[index].enabled && newState != 7)
                 return;
             // keyHandled tells processKeys that a sprite took the key.
             keyHandled = true;
             sprites[index].state = newState;
             sprites[index].stateTime = clock;
             sprites[index].stateTimes[newState - 1] = clock;
             switch (newState)
             {
             case 1:
                 // State 1 activates; addSprite gives every sprite flag 1.
                 if ((sprites[index].flags & 1) != 0)
                 {
                     int spriteId = sprites[index].id;

                     int found = -1;
                     for (int k = 0; k < spriteCount; k++)
                         if (sprites[k].id == spriteId)
                         {
                             found = k;
                             break;
                         }

                     if (!((found < -1) || sprites[found].enabled))
                         return;

                     // Special ids map to the confirm-yes (13), confirm-no (14) and back (12)
                     // items.
                     if (spriteId == 0x10000000) { clearSprites(); activateItem(13, 1); }
                     else
                     if (spriteId == 0x10000001) { clearSprites(); activateItem(14, 1); }
                     else
                     if (spriteId == 0x10000002) { clearSprites(); activateItem(12, 1); }



                           switch (spriteId)
                           {
                              // Start button: copy slot names and avatars into players, delete any
                              // saved game, then let updateMenu start the game.
                              case 1000:

                                   playSound(1, 128, 1);

                                clearSprites();
                                for (int slot = 0; slot < playerCount; slot++)
                                {
                                    players[slot].name = slotNames[slot];
                                    players[slot].avatar = slotAvatars[slot];
                                }

                                saveSlotNames();
                                deleteRecord("savegame");
                                options[5] = 0;
                                options[6] = 0;
                                saveOptions();


                                resumeRequested = false;
                                startRequested = true;
                               break;
                              // Name rows 1001-1004: edit the name in editText's own loop; a
                              // non-empty result is capitalised, first letter upper and the rest
                              // lower, so "aNNa" becomes "Anna".
                              case 1001: case 1002: case 1003: case 1004:

                                   playSound(1, 128, 1);

                                listMode = false;
                                textEditorOpen = true;
                                currentPlayer = spriteId - 1001;
                                shownName = slotNames[currentPlayer];
                                nameBeingEdited = true;
                                String name = editText(strings[56], slotNames[currentPlayer], 58, 8);

                                   playSound(1, 128, 1);

                                if (name.length() > 0 && currentPlayer >= 0)
                                {
                                    if (name.length() > 0)
                                        name = (new StringBuffer(String.valueOf(name.substring(0, 1).toUpperCase()))).append(name.substring(1).toLowerCase()).toString();
                                    slotNames[currentPlayer] = name;
                                    setSpriteText(spriteId, name);
                                }
                                nameBeingEdited = false;


                        // Keys pressed during editing are dropped.
                        resetKeys();

                                listMode = true;
                                textEditorOpen = false;

                                return;
                              // Arrows 2000-2007: (id-2000)/2 is the slot, even ids cycle forward
                              // and odd ones back.
                              case 2000: case 2001: case 2002: case 2003: case 2004: case 2005: case 2006: case 2007:
                                currentPlayer = (spriteId - 2000) / 2;
                                focusById(1001 + currentPlayer);
                                cycleAvatar(spriteId % 2 == 0, currentPlayer);
                                return;
                              default:
                                break;
                             }
                     return;
                 }
                 break;

             case 4:
                 {
                     int i;
                     // Focus sound only for the start and name widgets, and only when focus moved
                     // by key.
                     if ((i = sprites[index].id) >= 1000 && i <= 1004 && focusMovedByKey)
                  playSound(2, 128, 1);
                   break;
            }
                case 5: case 9: case 10:
                    break;
                case 6:
                default:
            return;

               }
            return;
        }
    }


    /**
     *  Redraws the sprites.
     */
    private static void drawSprites() {
       // At most once per paint; nothing while actorAlive.
       if (spritesDrawn)
           return;
        spritesDrawn = true;
        if (actorAlive)
            return;

          // The clip is saved and restored because each sprite sets its own.
          int savedX = clipX;
          int savedY = clipY;
          int savedWidth = clipWidth;
          int savedHeight = clipHeight;


        for (int n = 0; n < spriteCount; n++)
        {
            int index = drawOrder[n];
            int id = sprites[index].id;
            int spriteIndex = index & 0xf0ffffff;
            // Scrolled sprites add the animated horizontal offset.
            int l2 = !sprites[spriteIndex].fixedPosition ? getSpriteX(spriteIndex) + currentScrollX() : getSpriteX(spriteIndex);
            int i2 = getSpriteScreenY(index);
            if (!sprites[index].visible)
                continue;

          // Scrolled sprites clip to the viewport, fixed ones to the whole screen.
          if (!sprites[index].fixedPosition)
          { setClipRect(viewportX, viewportY, viewportWidth, viewportHeight); }
          else
          { setClipRect(0, 0, 240, 320); }
          
            switch (sprites[index].type)
            {
            case 0:
                {
                String label = sprites[index].text;
                boolean selected = focusedSprite == index;
                int x = l2;
                int y = i2;
                int spriteId = id;
                int slot = spriteId - 1001;

                switch (spriteId)
                {
                    // The start widget also draws the page title: strings[87] for several players,
                    // [86] for one.
                    case 1000:
                        saveClip();
                        setClipRect(0, 0, 240, 320);

                            if (playerCount > 1)
                                {
                                 drawText(49155, strings[87], 120, fontHeight(0) / 6, 17);
                                }
                            else
                                {
                                 drawText(49155, strings[86], 120, fontHeight(0) / 6, 17);
                                }

                        restoreClip();
                        i2 = textWidth(32772, label) + 12;
                        y = y + 6;
                        if (selected) { drawSelectedItemFrame(120 - i2 / 2, y - 2, i2, fontHeight(0) + 4); }
                        else { drawItemFrame(120 - i2 / 2, y - 2, i2, fontHeight(0) + 4); }
                        // currentPlayer stays -1 unless a name row below is focused; the portrait
                        // and arrow drawing read it.
                        currentPlayer = -1;
                        break;

                    case 2000:
                    case 2002:
                    case 2004:
                    case 2006:

                            // Arrows are drawn only on the row of currentPlayer.
                            if (!isOtherSlot((spriteId - 2000) / 2))
                                { drawFrame(4, x + 12, y + 16, 20, 0); }
                            continue;

                    case 2001:
                    case 2003:
                    case 2005:
                    case 2007:

                            if (!isOtherSlot((spriteId - 2000) / 2))
                                { drawFrame(3, x + 12, y + 16, 20, 0); }
                            continue;


                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:

                        if (selected)
                        {
                            currentPlayer = slot;

                        }
                                int textY = y + (30 - fontHeight(0)) / 2;


                        // While this slot's name is edited, a black box is cleared from the
                        // smaller of max(91, 200 minus eight m's and a cursor) and 200 minus the
                        // typed text, and the typed name is drawn right-aligned at 200.
                        if (nameBeingEdited && currentPlayer == slot)
                        {
                            // Left edge of the name input box, from the widest and the current text.
                            int widestWidth = textWidth(32770, "mmmmmmmm_");
                            int typedWidth = textWidth(32770, (new StringBuffer(String.valueOf(typedText))).append("_").toString());
                            int boxLeft = 91 >= 200 - widestWidth ? 91 : 200 - widestWidth;
                            if (200 - typedWidth < boxLeft)
                                boxLeft = 200 - typedWidth;
                            graphics.setColor(0);
                            graphics.fillRect(boxLeft - 3, textY, 200 - boxLeft + 6, fontHeight(0));

                            drawText(32770, shownName, 200, textY, 24);
                        } else
                        {
                            int font = selected ? 32770 : 32769;


                                int labelWidth = textWidth(font, label);
                                int labelX = 200 - labelWidth;



                            // Names are right-aligned at x 200, never start left of nameClipLeft
                            // and are clipped to the name column.
                            if (labelX < nameClipLeft)
                                labelX = nameClipLeft;


                            setClipIntersect(nameClipLeft, 0, nameClipRight - nameClipLeft, 320);
                            drawText(font, label, labelX, textY, 20);


                            restoreClip();

                        }
                    continue;

                    default:
                        break;
                }
                drawText((selected ? 32773 : 32772), label, 120, y, 17);
                }
                break;

            default:
                break;
              }
        }


        setClipRect(savedX, savedY, savedWidth, savedHeight);
    }


    /**
     *  Returns the horizontal offset, interpolated over time.
     */
    private static int currentScrollX() {
        // Animated from startScrollX to targetScrollX over scrollAnimTime ms.
        return interpolate(startScrollX, targetScrollX, clock - scrollAnimStart, scrollAnimTime);
    }


    /**
     *  Returns the vertical offset, interpolated over time.
     */
    private static int currentScrollY() {
        return interpolate(startScrollY, targetScrollY, clock - scrollAnimStart, scrollAnimTime);
    }


    /**
     *  Clamps a horizontal offset to the viewport.
     */
    private static int clampX(int offset) {
        // Content smaller than the viewport is pushed fully inside it; larger content only has a
        // gap at one edge closed, so the viewport stays filled.
        if (!clampScrollX)
            return targetScrollX;
         int span = spritesRight - spritesLeft + 2 * viewMargin;
         boolean leftInside = spritesLeft - viewMargin + offset > viewportX;
         boolean rightInside = spritesRight + viewMargin + offset < viewportX + viewportWidth;
        if (span < viewportWidth)
        {
            if (leftInside && !rightInside)
                offset = (viewportX + viewportWidth - viewMargin - spritesRight) - 1;
            if (!leftInside && rightInside || !leftInside)
                offset = (viewportX + viewMargin - spritesLeft) + 1;
        } else
        {
            if (leftInside && !rightInside)
                offset = (viewportX + viewMargin) - spritesLeft;
            if (!leftInside && rightInside)
                offset = (viewportX + viewportWidth - viewMargin) - spritesRight;
        }
        return offset;
    }


    /**
     *  Clamps a vertical offset to the viewport.
     */
    private static int clampY(int offset) {
         // Same rules as clampX on the vertical axis, always applied.
         int span = spritesBottom - spritesTop + 2 * viewMargin;
         boolean topInside = spritesTop - viewMargin + offset > viewportY;
         boolean bottomInside = spritesBottom + viewMargin + offset < viewportY + viewportHeight;
        if (span < viewportHeight)
        {
            if (topInside && !bottomInside)
                offset = (viewportY + viewportHeight - viewMargin - spritesBottom) - 1;
            if (!topInside && bottomInside || !topInside)
                offset = (viewportY + viewMargin - spritesTop) + 1;
        } else
        {
            if (topInside && !bottomInside)
                offset = (viewportY + viewMargin) - spritesTop;
            if (!topInside && bottomInside)
                offset = (viewportY + viewportHeight - viewMargin) - spritesBottom;
        }
        return offset;
    }


    /**
     *  Sets the viewport; its left edge is always 0 and its width 240.
     */
    private static void setViewport(int x, int y, int width, int height) {
        viewportX = 0;
        viewportY = y;
        viewportWidth = 240;
        viewportHeight = height;
    }
    

    /**
     *  Loads a stored table of numbers and names; initializes a new one if none is stored.
     */
    private static boolean loadScoreTable(int mode) {
        // Layout: 50 ints as five columns of ten (score, rank, 0, time in seconds, 0) and 20 names
        // as two columns (name, empty); stored as record 420<mode> with the b prefix.
        if (scoreTable == null)
        {
            scoreTable = new int[50];
            scoreTableNames = new String[20];
        }

        scoreTableMode = mode;

        byte data[];
        if ((data = readRecord((new StringBuffer("420")).append(scoreTableMode).toString())) != null)
        {
            try
            {
                byteIn = new ByteArrayInputStream(data);
                dataReader = new DataInputStream(byteIn);
                for (int i = 0; i < scoreTable.length; i++)
                    scoreTable[i] = dataReader.readInt();

                for (int l = 0; l < scoreTableNames.length; l++)
                    scoreTableNames[l] = dataReader.readUTF();

                byteIn = null;
                dataReader = null;
            }
            catch (Exception e) { }
            // Returns true when a record existed, even if reading it stopped part way.
            return true;
        }
        else
        {
            resetScoreTable(mode);
            return false;
        }
    }


    private static int[] hiScores;
    private static int caption_lo;
    private static int caption_hi;
    private static int buf_pos;
    private static int buf_end = 0;
    private static boolean[] toggles = new boolean[20];
    private static ByteArrayOutputStream byteBuffer;
    private static DataOutputStream dataOut;
    private static int stateValue;
    private static int scrollFrom;
    private static int scrollDuration;
    private static int scrollStartTime;
    private static int scrollDistance;
    private static int scrollVelocity;
    private static int scrollStepTime;
    private static int savedTextScrollKeys;
    private static String shownText;
    private static short[] textRuns = new short[2400];
    private static short[] lineTops = new short[400];
    private static short[] textImages = new short[80];
    private static short[] textBoxes = new short[400];
    private static int textRunsEnd;
    private static int textImagesEnd;
    private static int textBoxesEnd;
    private static int lineCount;
    private static int textViewHeight;
    private static int layoutHeight;
    private static int layoutTag;
    private static int savedLayoutTag;
    private static int linesPerPage;
    private static int textPageCount;
    private static int lastLine;
    private static int savedLayoutFont;
    private static int savedLayoutWidth;
    private static int savedLayoutHeight;
    private static String savedLayoutText;
    private static boolean savedLayoutCentered;
    private static int maxLineWidth;
    private static boolean layoutReady;

    private static boolean saveScoreTable() {
        // Mode -1, set in run, means no table has been loaded yet.
        if (scoreTableMode < 0) {
            return false;
        } else {
            boolean saved = false;
            try {
                byteBuffer = new ByteArrayOutputStream();
                dataOut = new DataOutputStream(byteBuffer);

                for (int i = 0; i < scoreTable.length; ++i) {
                    dataOut.writeInt(scoreTable[i]);
                }

                for (int i = 0; i < scoreTableNames.length; ++i) {
                    dataOut.writeUTF(scoreTableNames[i]);
                }

                byte[] data = byteBuffer.toByteArray();
                byteBuffer = null;
                dataOut = null;
                saved = writeRecord(new StringBuffer().append("420").append(scoreTableMode).toString(), data);
            } catch (Exception e) {
            }

            return saved;
        }
    }

    private static void resetScoreTable(int mode) {
        if (scoreTable == null) {
            scoreTable = new int[50];
            scoreTableNames = new String[20];
        }

        scoreTableMode = mode;

        int score;
        // Ten default rows ranked 1-10 with falling scores: mode 0 from 10000 by 1000, mode 1 from
        // 20000 by 2000, modes 2 and 3 from 40000 by 4000.
        for (int i = 0; i < 10; ++i) {
            scoreTable[i + 10] = i + 1;
            switch (mode) {
                case 0:
                    score = 10000 - i * 1000;
                    break;
                case 1:
                    score = 20000 - i * 2000;
                    break;
                case 2:
                case 3:
                    score = 40000 - i * 4000;
                    break;
                default:
                    score = 0;
            }

            scoreTable[i] = score;
            scoreTable[i + 20] = 0;
            scoreTableNames[i] = "---";
            scoreTable[i + 40] = 0;
            scoreTable[i + 30] = (int) (System.currentTimeMillis() / 1000L);
            scoreTableNames[i + 10] = "";
        }

        saveScoreTable();
    }

    private static String scoreTableText(int mode) {
        if (scoreTableMode != mode) {
            loadScoreTable(mode);
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < 10; ++i) {
            buffer.append('\u0014');
            buffer.append(scoreTable[i + 10]);
            buffer.append(' ');
            buffer.append(scoreTableNames[i]);
            buffer.append('\u0015');
            buffer.append(scoreTable[i]);
        }

        return buffer.toString();
    }

    private static boolean isScrolling() {
        return scrollStartTime + scrollDuration > clock;
    }

    private static void startScroll(int tile, int seed) {
        // An eased move of distance over duration from the current position; duration 0 makes
        // updateScroll jump straight there.
        scrollFrom = scrollPos;
        scrollStartTime = clock;
        scrollDistance = seed;
        scrollDuration = tile;
        scrollVelocity = 0;
    }

    private static void addVelocity(int delta) {
        // Flick scrolling: velocities add up and the pending eased distance is dropped.
        scrollVelocity += delta;
        scrollDistance = 0;
    }

    private static void clampScroll() {
        // Keeps scrollPos between 0 and the last scroll stop lineTops[pageCount-1], both in <<10
        // fixed point.
        if (scrollPos < 0) {
            scrollPos = 0;
        } else if (pageCount > 0 && scrollPos > lineTops[pageCount - 1] << 10) {
            scrollPos = lineTops[pageCount - 1] << 10;
        }

    }

    private static void updateScroll() {
        if (shownText != null) {
            // Once an eased move is over, or there is none, velocity integrates in 10 ms steps,
            // decaying by 920/1024 per step and stopping below 10; 1000 becomes 898 after one
            // step.
            if (scrollStartTime + scrollDuration <= clock || scrollDuration == 0) {
                if (scrollVelocity != 0) {
                    scrollStepTime += frameTime;

                    while (scrollStepTime > 10) {
                        scrollPos += scrollVelocity;
                        scrollFrom = scrollPos;
                        scrollVelocity = scrollVelocity * 920 >> 10;
                        if (scrollVelocity > -10 && scrollVelocity < 10) {
                            scrollVelocity = 0;
                        }

                        clampScroll();
                        scrollStepTime -= 10;
                    }
                } else {
                    // Without velocity the position rests at the end of the eased move.
                    scrollPos = scrollFrom + scrollDistance;
                }

                clampScroll();

                // pageIndex becomes the row whose top is at or above the visible top.
                for (int i = 0; i < pageCount; ++i) {
                    if (lineTops[i] <= scrollPos >> 10 && lineTops[i + 1] > scrollPos >> 10) {
                        pageIndex = i;
                        break;
                    }
                }
            } else {
                // eased scroll towards the target over scrollDuration time units
                int dt = clock - scrollStartTime;
                // Ease in and out around the half-way point: with D 250 and dt 62, offset -63, val
                // 62, 62*62/125 = 30, eased 125-30 = 95, negated and +125 gives 30, so 30/250 of
                // the distance; dt 125 gives half and 250 all of it.
                int offset = dt - (scrollDuration >> 1);
                int eased = offset < 0 ? -offset : offset;
                int val = (scrollDuration >> 1) - eased;
                eased = val * val / (scrollDuration >> 1);
                eased = (scrollDuration >> 1) - eased;
                if (offset < 0) {
                    eased = -eased;
                }

                eased += scrollDuration >> 1;
                scrollPos = scrollFrom + eased * scrollDistance / scrollDuration;
            }

        }
    }

    private static void setTextScrollKeys(int target, boolean persist) {
        // persist keeps the value so run can restore it when a game resumes; bit 0 lets the up and
        // down groups scroll text, so -1 enables it while 0 and 2 don't.
        if (persist) {
            savedTextScrollKeys = target;
        }

        textScrollKeys = target;
    }

    /*
     * Splits text into positioned runs (textRuns), images (textImages) and boxes (textBoxes).
     * Control characters: \u0013 font, \u001b colour, \u0019 inline image, \u001c floating image
     * (each followed by a number and ':'), \u0014-\u0016 alignment, \u0018 box start/end,
     * \u001a margin at the current position.
     */
    private static void layoutText(int tag, int font, String text, int width, int height, boolean remember, boolean centered) {
        // Records: a word run is six shorts (string start, length, x, y, width, height); a font
        // switch is one short -(code+1), a colour switch -(code+16384); images are four shorts
        // (code, x, y, height), boxes three (row, top, height); lineTops gets each row's top.
        pageIndex = 0;
        lineCount = 0;
        scrollPos = 0;
        startScroll(0, 0);
        int startTime = (int) System.currentTimeMillis();
        layoutReady = false;
        // remember keeps the arguments so run can lay the text out again after a resume.
        if (remember) {
            savedLayoutTag = tag;
            savedLayoutFont = font;
            savedLayoutWidth = width;
            savedLayoutHeight = height;
            savedLayoutText = text;
            savedLayoutCentered = centered;
        }

        layoutTag = tag;
        shownText = null;
        shownText = text;
        textViewHeight = height;
        textRunsEnd = 0;
        pageCount = 0;
        maxLineWidth = 0;
        int runIdx = 0;
        int strIdx = 0;
        int itemX = 0;
        int glyphY = 0;
        int lineHeight = fontHeight(font);
        int spaceWidth = textWidth(font, " ");
        int maxRowHeight = 0;
        int align = centered ? 2 : 0;
        lineTops[0] = 0;
        int hitIdx = 1;
        int posX = 0;
        int wrapEnd = width;
        int imageIdx = 0;
        int indentStart = 0;
        int indentEnd = width;
        int hangIndent = -1;
        int rowImageStart = 0;
        int alignImageStart = 0;
        int marginX = 0;
        // Tab stops every eighth of the width, at least 1 pixel apart.
        int tabStep = width / 8;
        if (tabStep == 0) {
            tabStep = 1;
        }

        int wordWidth = 0;
        int rowRunStart = 0;
        int alignChanged = 0;
        int alignRunStart = 0;
        int rowStart = 0;
        int rowWidth = 0;
        int pendingAlign = align;
        int totalChars = text.length();
        textBoxesEnd = 0;
        int boxOpen = 0;
        short boxRow = 0;
        short boxTop = 0;

        // Long layouts refresh the loading box every 250 ms of real time.
        while (strIdx < totalChars) {
            if ((!framePainted || !loadingRefresh && framePainted) && (int) (System.currentTimeMillis() - startTime) > 250) {
                refreshLoadingScreen();
                startTime = (int) System.currentTimeMillis();
            }

            char ch = text.charAt(strIdx);
            ++strIdx;
            int breakLine = 0;
            int atomic = 0;
            switch (ch) {
                case '\t':
                    // In right-aligned text a tab moves the wrap end back to the previous stop
                    // instead.
                    if (align == 1) {
                        wrapEnd = width + (wrapEnd - width - tabStep) / tabStep * tabStep;
                        break;
                    }
                    posX = (posX + tabStep) / tabStep * tabStep;
                    break;
                // Newline ends the row; a floating image taller than the text pushes the next row
                // below it.
                case '\n':
                    marginX = 0;
                    if (glyphY < hangIndent - maxRowHeight) {
                        glyphY = hangIndent - maxRowHeight;
                    }

                    hangIndent = -1;
                    breakLine = 1;
                    atomic = 1;
                    break;
                case '\u0013':
                case '\u0019':
                case '\u001b':
                case '\u001c': {
                    int codeStart = strIdx - 1;
                    int code = 0;

                    while (text.charAt(strIdx) != ':') {
                        code = code * 10 + (text.charAt(strIdx) - 48);
                        ++strIdx;
                    }

                    ++strIdx;
                    if (ch != '\u0019' && ch != '\u001c') {
                        if (ch == '\u001b') {
                            // Colour record; the font case below also switches measurement to the
                            // new font.
                            textRuns[runIdx++] = (short) -(code + 1 + 16383);
                            break;
                        }

                        textRuns[runIdx++] = (short) -(code + 1);
                        font = inlineFont(code);
                        spaceWidth = textWidth(font, " ");
                        lineHeight = fontHeight(font);
                        if (posX == rowStart) {
                            maxRowHeight = lineHeight;
                        }
                        break;
                    }

                    // image size packed as width << 16 | height
                    int packed = inlineImageSize(code);
                    // Answer markers 1-4 give 1048592, which unpacks to 16x16.
                    int imageWidth = packed >> 16 & 0xffff;
                    int imageHeight = packed & 0xffff;
                    // Inline images sit in the row like a word and wrap when they pass wrapEnd and
                    // would fit a fresh row, in which case strIdx goes back so the code is read
                    // again.
                    if (ch == '\u0019') {
                        itemX = posX;
                        posX += imageWidth;
                        if (posX > wrapEnd && width - marginX >= imageWidth) {
                            strIdx = codeStart;
                            breakLine = 1;
                            break;
                        }

                        textImages[imageIdx++] = (short) code;
                        textImages[imageIdx++] = (short) itemX;
                        textImages[imageIdx++] = (short) glyphY;
                        textImages[imageIdx++] = (short) imageHeight;
                        if (maxRowHeight < imageHeight) {
                            maxRowHeight = imageHeight;
                        }

                        rowWidth = posX;
                        if (strIdx == totalChars) {
                            breakLine = 1;
                        }
                        break;
                    }

                    // A floating image only starts at a row start: left-aligned it indents
                    // following rows, right-aligned it narrows them, centred it takes its own
                    // rows, adding one lineTops entry per lineHeight it spans.
                    if (posX == 0) {
                        switch (align) {
                            case 0:
                                itemX = 0;
                                indentStart = imageWidth;
                                posX = imageWidth;
                                break;
                            case 1: {
                                int imageLeft = width - imageWidth;
                                itemX = imageLeft;
                                indentEnd = imageLeft;
                                wrapEnd = imageLeft;
                                break;
                            }
                            case 2:
                                itemX = (width - imageWidth) / 2;
                                maxRowHeight = imageHeight;
                                breakLine = 1;
                                atomic = 1;

                                for (int rowY = lineHeight; rowY < imageHeight; rowY += lineHeight) {
                                    lineTops[hitIdx] = (short) (glyphY + rowY);
                                    hitIdx++;
                                }
                                break;
                        }

                        rowStart = posX;
                        // hangIndent is the y below which rows return to full width.
                        hangIndent = glyphY + imageHeight + 2;
                        textImages[imageIdx++] = (short) code;
                        textImages[imageIdx++] = (short) itemX;
                        textImages[imageIdx++] = (short) glyphY;
                        textImages[imageIdx++] = (short) imageHeight;
                        rowImageStart = imageIdx;
                        alignImageStart = imageIdx;
                        break;
                    }

                    // A floating image mid-row forces a break and is read again at the next row
                    // start.
                    marginX = 0;
                    breakLine = 1;
                    atomic = 1;
                    strIdx = codeStart;
                    break;
                }
                // Codes 0x14-0x16 give alignment 0 left, 1 right, 2 centre; leaving centre, or
                // going from right to left in centred text, breaks the row.
                case '\u0014':
                case '\u0015':
                case '\u0016':
                    alignChanged = 1;
                    pendingAlign = ch - 20;
                    if (centered && align == 1 && pendingAlign == 0 && posX > rowStart) {
                        breakLine = 1;
                    }

                    if (align == 2 && pendingAlign != 2 && posX > rowStart) {
                        breakLine = 1;
                    }
                    break;
                case '\u0018':
                    if (boxOpen != 0) {
                        textBoxes[textBoxesEnd++] = boxRow;
                        textBoxes[textBoxesEnd++] = boxTop;
                        textBoxes[textBoxesEnd++] = (short) (glyphY - boxTop + maxRowHeight + 2);
                        boxOpen = 0;
                        break;
                    }

                    boxRow = (short) (hitIdx - 1);
                    boxTop = (short) glyphY;
                    boxOpen = 1;
                    break;
                case '\u001a':
                    marginX = posX;
                    break;
                // Spaces count only inside a row, and runs of spaces collapse to one.
                case ' ':
                    if (posX > rowStart) {
                        posX += spaceWidth;
                    }

                    while (strIdx < totalChars && text.charAt(strIdx) == ' ') {
                        ++strIdx;
                    }
                    break;
                default: {
                    // Word scan: grow to the next break character and measure; when the text no
                    // longer fits the room left, fall back to the last break, move the word to a
                    // fresh row, or cut a word wider than any row where it still fits.
                    --strIdx;
                    int wordStart = strIdx;
                    int lastBreak = -1;
                    int room = wrapEnd - posX;
                    int wrapAfter = 0;
                    int lineRoom = indentEnd - indentStart - marginX;

                    for (; strIdx <= totalChars; ++strIdx) {
                        int c = strIdx == totalChars ? -1 : (int) text.charAt(strIdx);
                        // Space, newline, tab, control codes 19-28 and end of text each end a
                        // measurable piece.
                        if (c == 32 || c == 10 || c == 9 || c >= 19 && c <= 28 || c == -1) {
                            int fitWidth = textWidth(font, text.substring(wordStart, strIdx));
                            if (fitWidth > room) {
                                if (lastBreak >= 0) {
                                    strIdx = lastBreak;
                                    // wrapAfter breaks the row right after this word when the rest
                                    // of the piece could fit on a fresh row.
                                    if (c == 32 && fitWidth - wordWidth < lineRoom) {
                                        wrapAfter = 1;
                                    }
                                    break;
                                }

                                // The word fits a fresh row, so the row breaks before it.
                                if (room < lineRoom && fitWidth < lineRoom) {
                                    strIdx = wordStart;
                                    breakLine = 1;
                                    break;
                                }

                                // the word alone is too wide: cut it where it still fits
                                strIdx = wordStart + 1;
                                int partWidth = textWidth(font, text.substring(wordStart, strIdx));
                                int prevWidth = partWidth;

                                while (partWidth < room) {
                                    ++strIdx;
                                    prevWidth = partWidth;
                                    partWidth = textWidth(font, text.substring(wordStart, strIdx));
                                }

                                wordWidth = prevWidth;
                                --strIdx;
                                if (wordStart == strIdx) {
                                    if (partWidth < lineRoom) {
                                        breakLine = 1;
                                        break;
                                    }

                                    ++strIdx;
                                    wordWidth = textWidth(font, text.substring(wordStart, strIdx));
                                }
                                break;
                            }

                            lastBreak = strIdx;
                            wordWidth = fitWidth;
                            // A non-space break ends the word; trailing spaces are left out of its
                            // width.
                            if (c != 32) {
                                while (text.charAt(strIdx - 1) == ' ') {
                                    --strIdx;
                                }

                                wordWidth = strIdx > wordStart ? textWidth(font, text.substring(wordStart, strIdx)) : 0;
                                break;
                            }
                        }
                    }

                    // Emits the word run and grows the row height.
                    if (breakLine == 0) {
                        itemX = posX;
                        posX += wordWidth;
                        rowWidth = posX;
                        textRuns[runIdx++] = (short) wordStart;
                        textRuns[runIdx++] = (short) (strIdx - wordStart);
                        textRuns[runIdx++] = (short) itemX;
                        textRuns[runIdx++] = (short) glyphY;
                        textRuns[runIdx++] = (short) wordWidth;
                        textRuns[runIdx++] = (short) lineHeight;
                        if (wrapAfter != 0) {
                            breakLine = 1;
                        }

                        if (maxRowHeight < lineHeight) {
                            maxRowHeight = lineHeight;
                        }
                    }
                    break;
                }
            }

            // End of text closes the last row.
            if (strIdx == totalChars) {
                breakLine = 1;
            }

            if (alignChanged != 0 || breakLine != 0) {
                if (maxLineWidth < posX) {
                    maxLineWidth = posX;
                }

                // Right or centred rows shift their runs and images by the free space, half of it
                // rounded up when centred: 30 px left in a centred row moves them 15.
                if (align != 0) {
                    int shift = wrapEnd - rowWidth;
                    if (align == 2) {
                        shift = (shift + 1) / 2;
                    }

                    while (alignRunStart < runIdx) {
                        if (textRuns[alignRunStart] >= 0) {
                            textRuns[alignRunStart + 2] += shift;
                            alignRunStart += 6;
                        } else {
                            ++alignRunStart;
                        }
                    }

                    while (alignImageStart < imageIdx) {
                        textImages[alignImageStart + 1] += shift;
                        alignImageStart += 4;
                    }

                    if (align == 1) {
                        maxLineWidth = wrapEnd;
                        posX = rowStart;
                        wrapEnd = rowStart + shift;
                    } else if (pendingAlign == 1) {
                        posX = rowWidth;
                    } else {
                        posX = rowStart;
                        wrapEnd -= rowWidth;
                    }
                } else {
                    // Left-aligned rows need no shift; the start markers just move on.
                    alignRunStart = runIdx;
                    alignImageStart = imageIdx;
                }

                rowStart = posX;
                alignChanged = 0;
                align = pendingAlign;
            }

            if (breakLine != 0) {
                // centre the finished row's items vertically
                while (rowRunStart < runIdx) {
                    // A 12-px word in a row made 16 px tall by an image moves down 2.
                    if (textRuns[rowRunStart] >= 0) {
                        textRuns[rowRunStart + 3] += (maxRowHeight - textRuns[rowRunStart + 5]) / 2;
                        rowRunStart += 6;
                    } else {
                        ++rowRunStart;
                    }
                }

                while (rowImageStart < imageIdx) {
                    textImages[rowImageStart + 2] += (maxRowHeight - textImages[rowImageStart + 3]) / 2;
                    rowImageStart += 4;
                }

                // Next row: full width once past a floating image, otherwise keep its indent.
                glyphY += maxRowHeight;
                maxRowHeight = lineHeight;
                if (glyphY > hangIndent) {
                    posX = marginX;
                    wrapEnd = width;
                    indentStart = 0;
                    indentEnd = width;
                } else {
                    posX = marginX > indentStart ? marginX : indentStart;
                    wrapEnd = indentEnd;
                }

                rowStart = posX;
                rowWidth = posX;
                lineTops[hitIdx] = (short) glyphY;
                hitIdx++;
            }
        }

        // Rows are added until the text is taller than any floating image.
        while (glyphY <= hangIndent) {
            glyphY += lineHeight;
            lineTops[hitIdx] = (short) glyphY;
            hitIdx++;
        }

        layoutHeight = glyphY;
        textRunsEnd = runIdx;
        textImagesEnd = imageIdx;
        lineCount = hitIdx;

        // pageCount becomes the number of scroll stops, the last being the first row from which
        // the rest fits the height: rows at 0, 12, 24, 36, 48 with height 30 give stops 0, 12 and
        // 24, so 3.
        while (hitIdx > 1) {
            --hitIdx;
            if (lineTops[lineCount - 1] - lineTops[hitIdx - 1] > height) {
                ++hitIdx;
                break;
            }
        }

        pageCount = hitIdx;
        layoutReady = true;
        animating2 = false;
    }

    private static void paintTextView(int font, int originX, int originY, int scroll) {
        // Does nothing until a layout is ready; scroll is in pixels (callers pass scrollPos>>10).
        if (layoutReady) {
            int savedColor = graphics.getColor();
            int defaultFont = font;
            int runIndex = 0;
            int clipX = GameScreen.clipX;
            int clipY = GameScreen.clipY;
            int clipW = clipWidth;
            int clipH = clipHeight;
            int clipRight = clipX + clipW;
            int clipBottom = clipY + clipH;
            // Clips to the box interior, intersected with the current clip and the 240-px width;
            // boxH minus twice the top padding gives the visible height.
            int top = originY - 1;
            int bottom = top + boxH - (textOriginY - boxY << 1) + 2;
            int cx = clipX < 0 ? 0 : clipX;
            int cy = top > clipY ? top : clipY;
            int visible = 240 < clipRight ? 240 : clipRight;
            int height = bottom < clipBottom ? bottom : clipBottom;
            setClipRect(cx, cy, visible - cx, height - cy);

            int code;
            while (runIndex < textRunsEnd) {
                // Runs are in y order, so the first run below the box ends drawing.
                if (textRuns[runIndex] >= 0) {
                    int rowY = textRuns[runIndex + 3] - scroll;
                    if (rowY > -textRuns[runIndex + 5] && rowY <= textViewHeight) {
                        int drawY = rowY + originY;
                        int drawX = originX + textRuns[runIndex + 2];
                        int start = textRuns[runIndex];
                        int end = start + textRuns[runIndex + 1];
                        drawText(font, shownText.substring(start, end), drawX, drawY, 20);
                    } else if (rowY >= 0) {
                        break;
                    }

                    runIndex += 6;
                } else {
                    // Negative entries switch font (code below 0x3fff, 0 restoring the caller's
                    // font) or colour (code-0x3fff, 0 restoring the starting colour, answer codes
                    // highlighting the cursor answer or code 20).
                    code = -textRuns[runIndex] - 1;
                    if (code < '\u3fff') {
                        font = code == 0 ? defaultFont : inlineFont(code);
                    } else {
                        code -= '\u3fff';
                        Graphics g = graphics;
                        int newColor;
                        switch (code) {
                            case 0:
                                newColor = savedColor;
                                break;
                            case 6:
                                newColor = 11184640;
                                break;
                            case 8:
                                newColor = 11184640;
                                break;
                            default:
                                if (answerCursor == code - 1 || code == 20) {
                                    newColor = 16711680;
                                    break;
                                }

                                newColor = 16777215;
                        }

                        g.setColor(newColor);
                    }

                    ++runIndex;
                }
            }

            int frameIdx;
            // Images: 1-4 draw frame 4 at the answer under the cursor; 3000-8999 draw a trophy
            // (94+n for n 0-9, 104 for n 10) on frame 105, 34 px lower; 9000 and up draw the
            // standings row for rank n.
            for (code = 0; code < textImagesEnd; code += 4) {
                frameIdx = textImages[code + 2] - scroll;
                if (frameIdx >= -textImages[code + 3] && frameIdx < textViewHeight) {
                    int itemX = originX + textImages[code + 1];
                    short frame = textImages[code];
                    int itemY = frameIdx + originY;
                    switch (frame) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            if (answerCursor == frame - 1) {
                                drawFrame(4, itemX, itemY, 20, 0);
                            }
                            break;
                        default:
                            if (frame >= 3000 && frame < 9000) {
                                itemY += 34;
                                drawFrame(105, itemX, itemY, 3, 0);
                                if (frame - 3000 == 10) {
                                    drawFrame(104, itemX, itemY, 3, 0);
                                    break;
                                }

                                switch (frame - 3000) {
                                    case 0:
                                        drawFrame(94, itemX, itemY, 3, 0);
                                        break;
                                    case 1:
                                        drawFrame(95, itemX, itemY, 3, 0);
                                        break;
                                    case 2:
                                        drawFrame(96, itemX, itemY, 3, 0);
                                        break;
                                    case 3:
                                        drawFrame(97, itemX, itemY, 3, 0);
                                        break;
                                    case 4:
                                        drawFrame(98, itemX, itemY, 3, 0);
                                        break;
                                    case 5:
                                        drawFrame(99, itemX, itemY, 3, 0);
                                        break;
                                    case 6:
                                        drawFrame(100, itemX, itemY, 3, 0);
                                        break;
                                    case 7:
                                        drawFrame(101, itemX, itemY, 3, 0);
                                        break;
                                    case 8:
                                        drawFrame(102, itemX, itemY, 3, 0);
                                        break;
                                    case 9:
                                        drawFrame(103, itemX, itemY, 3, 0);
                                        break;
                                    default:
                                        drawFrame(94, itemX, itemY, 3, 0);
                                }
                            } else if (frame >= 9000) {
                                // Standings row: portrait 35+avatar for counted ranks or
                                // 49+avatar, a bar tiled from frame 108 between x 57 and 216, the
                                // score right-aligned at 216 and the name clipped before it.
                                int barX = 0;
                                int slot = frame - 9000;
                                int entry = ranking[slot];
                                itemY += 18;
                                drawFrame((slot >= countingRank ? 35 : 49) + players[entry].avatar, 0, itemY - 18, 20, 0);
                                barX += 57;
                                setClipIntersect(57, itemY, 159, 30);

                                for (; barX < 216; barX += 21) {
                                    drawFrame(108, barX, itemY, 20, 0);
                                }

                                restoreClip();
                                drawFrame(107, 216, itemY, 20, 0);
                                int textY = itemY + (30 - fontHeight(0)) / 2;
                                int scoreWidth = textWidth(32769, players[slot].scoreText);
                                drawText(slot > countingRank ? 32770 : 32769, new StringBuffer().append("").append(players[slot].scoreText).toString(), 216 - scoreWidth, textY, 20);
                                setClipIntersect(0, 0, 216 - scoreWidth, 320);
                                if (gameMode == 3) {
                                    drawText(32769, players[entry].name, 57, textY, 20);
                                } else {
                                    drawText(32769, new StringBuffer().append("").append(slot + 1).append(". ").append(players[entry].name).toString(), 57, textY, 20);
                                }

                                restoreClip();
                            }
                    }
                } else if (frameIdx >= 0) {
                    break;
                }
            }

            // Restores the caller's clip and colour.
            setClipRect(clipX, clipY, clipW, clipH);
            graphics.setColor(savedColor);
        }
    }

    private static void openTextView(int font, String text, int x, int y, int width, int height, int padX, int padY, int flags, boolean remember) {
        // Inner size is the box minus padding; text is laid out 2 px narrower and always centred.
        int innerHeight = height - (padY << 1);
        int innerWidth = width - (padX << 1);
        layoutText(-1, font, text, innerWidth - 2, innerHeight, remember, true);
        if ((linesPerPage = innerHeight / fontHeight(font)) < 1) {
            linesPerPage = 1;
        }

        textPageCount = 1;

        // count pages
        for (int i = 1; i < lineCount; ++i) {
            // textPageCount counts screenfuls: a new one starts at each row that lies a full view
            // height below the current start.
            if (lineTops[i] - lineTops[pageIndex] >= textViewHeight) {
                pageIndex = i - 1;
                ++textPageCount;
            }
        }

        lastLine = pageCount - 1;
        // Box and text origin; short text is centred vertically.
        boxX = x + padX;
        boxY = y + padY;
        boxW = width - (padX << 1);
        boxH = height - (padY << 1);
        textOriginX = boxX;
        textOriginY = boxY;
        int textHeight = layoutHeight;
        if (textHeight < boxH) {
            textOriginY += boxH - textHeight >> 1;
        }

        // flags: 1/2 horizontal, 4/8 vertical fitting of the box to the text
        if (flags != 0) {
            // Vertical fitting applies only to text that fits one screen: flags 4 and 8 together
            // shrink the box around the text centred, 4 alone keeps its bottom, 8 alone keeps its
            // top.
            if (textPageCount == 1) {
                int spare = height - (padY << 1) - textHeight;
                if ((flags & 4) != 0 && (flags & 8) != 0) {
                    boxY += spare >> 1;
                    boxH -= spare;
                } else if ((flags & 4) != 0) {
                    boxY = boxY + boxH - textHeight;
                    textOriginY = boxY;
                    boxH = textHeight;
                } else if ((flags & 8) != 0) {
                    textOriginY = boxY;
                    boxH = textHeight;
                }
            }

            // Horizontal fitting uses the widest row: with both flags, 200 px inner width and a
            // 150-px widest row move x by 25 and cut the width by 50.
            int spareWidth = width - (padX << 1) - maxLineWidth;
            if ((flags & 1) != 0 && (flags & 2) != 0) {
                boxX += spareWidth >> 1;
                boxW -= spareWidth;
            } else if ((flags & 1) != 0) {
                boxX += spareWidth >> 1;
                boxW -= spareWidth >> 1;
            } else if ((flags & 2) != 0) {
                boxW -= spareWidth >> 1;
            }
        }

        // Padding is added back so the box fields describe the outer frame.
        boxX -= padX;
        boxY -= padY;
        boxW += padX << 1;
        boxH += padY << 1;
        textFont = font;
        pageIndex = 0;
    }
    private static int bufferPos;
    private static int bufferLength;
    private static byte[] readBuffer = new byte[4096];
    private static int lastSound;
    private static int currentSound = 0;
    private static Player musicPlayer;
    private static boolean musicOn = false;
    private static Font plainFont = Font.getFont(0, 0, 8);
    private static int pressedKey;
    private static int heldKeys;
    private static int[] savedClip = new int[4];
    private static int[] textLines;
    private static int textLineCount;
    private static DataInputStream resourceStream;
    private static boolean[] achievements = new boolean[20];
    private static int keyDelay = 0;
    private static boolean needsRepaint;
    private static boolean showSoftKeys;
    private static boolean firstFrame;
    private static int lastKey;
    private static int keyRepeat;
    private static int scrollTarget;
    private static int textAreaHeight;
    private static int textAreaWidth;
    private static int timerStart;
    private static int timerDuration;
    private static int timerElapsed;
    private static boolean namesTooWide;
    private static boolean hidePortraits;
    private static boolean clipNames;
    private static boolean showingPicture;
    /**
     * 0-3, the answer under the cursor.
     */
    private static int answerCursor;
    private static int lifeLostTime;
    private static int answerBoxHeight;
    private static int answerLinesBelow;
    /**
     * Player indices sorted by score, highest first.
     */
    private static int[] ranking;
    private static String resultTitle;
    /**
     * Rank whose score is being counted up; ranks after it show the full score.
     */
    private static int countingRank;
    private static boolean showFinalMessage;
    private static boolean showingDetails;
    /**
     * 0-2 are games of 5, 10 and 20 rounds; 3 plays with lives and no round limit.
     */
    private static int gameMode;
    private static int playerCount;
    private static String questionText;
    private static String[] answers;
    private static int correctAnswer;
    private static boolean layoutChanged;
    private static SessionData[] players;
    private static int answersGiven;

    // Scrolls the text by one line; 2 scrolls down, 4 scrolls up. Scroll positions are fixed point (<< 10).
    private static boolean scrollText(int direction) {
        // Up with part of a row showing first snaps back to the current row top, eased over 250
        // ms.
        if (direction == 4 && (scrollPos & 0x3ff) != 0 && !isScrolling()) {
            startScroll(250, -(scrollPos - (lineTops[pageIndex] << 10)));
            return true;
        }
        // Down past the last stop or up past the first does nothing and returns false.
        if (direction == 2 && ++pageIndex > lastLine) {
            pageIndex = lastLine;
            return false;
        }
        if (direction == 4 && --pageIndex < 0) {
            pageIndex = 0;
            return false;
        }
        startScroll(250, (lineTops[pageIndex] << 10) - scrollPos);
        return true;
    }

    // Runs its own frame loop until the text input is finished.
    private static String editText(String title, String initialText, int inputType, int maxLength) {
        // Letter tables come from resource b0: 51 letters and 11 start offsets, one per digit plus
        // an end.
        letters = readResourceBytes(0, 0, 51, null);
        letterStarts = readResourceBytes(0, 51, 11, null);
        // Names are limited to 8 characters.
        maxTextLength = 8;
        if (initialText == null) {
            typedText = "";
        } else {
            typedText = initialText;
        }
        letterIndex = 0;
        multiTapActive = true;
        textConfirmed = false;
        lastDigit = -1;
        lastTapTime = clock;
        boolean softKeysWereShown = showSoftKeys;
        showSoftKeys = false;
        resetKeys();
        firstFrame = true;
        // Runs its own frame loop, so the caller blocks until confirmation or shutdown; paint
        // draws the name screen while multiTapActive is set.
        while (!textConfirmed && gameThread != null) {
            while (hidden) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {}
                if (gameThread == null) {
                    break;
                }
            }
            processKeys();
            updateTiming();
            if (gameThread == null) {
                break;
            }
            // Waits for paint the same way the main loop does.
            do {
                instance.requestRepaint();
                needsRepaint = false;
                try {
                    Thread.yield();
                } catch (Exception e) {}
            } while (!framePainted || needsRepaint);
            firstFrame = false;
        }
        letters = null;
        letterStarts = null;
        multiTapActive = false;
        showSoftKeys = softKeysWereShown;
        return typedText;
    }

    private static int charIndex(int group, char ch) {
        // Glyph i of a font is the i-th character listed in dataHeader from 4+dataHeader[group];
        // unknown characters give glyph 0.
        for (int i = 0; i < dataHeader[group + 1] - dataHeader[group]; i++) {
            if (dataHeader[4 + dataHeader[group] + i] == ch) {
                return i;
            }
        }
        return 0;
    }

    private static int nextRandom() {
        // Non-negative int from a Random created on first use.
        if (random == null) {
            random = new Random();
        }
        return random.nextInt() & 0x7fffffff;
    }

    private static void shuffle(int[] values) {
        int length = values.length;
        // Fisher-Yates: each position swaps with a random later position or itself.
        for (int i = 0; i < length; i++) {
            int j = i + nextRandom() % (length - i);
            int tmp = values[i];
            values[i] = values[j];
            values[j] = tmp;
        }
    }

    private static int inlineFont(int item) {
        // Codes 6-9 name fixed styles; others, such as the answer numbers 1-4, give the highlight
        // style 32770 for the cursor answer or code 20 and 32769 otherwise.
        if (item == 6) {
            return 32770;
        }
        if (item == 7) {
            return 32772;
        }
        if (item == 8) {
            return 32769;
        }
        if (item == 9) {
            return 32773;
        }
        if (answerCursor != item - 1 && item != 20) {
            return 32769;
        }
        return 32770;
    }

    private static int applyTextStyle(int style, boolean setColor) {
        // Styles 1-5 set a colour when asked; every style maps to platform font 0, carrying the
        // case bits 0x2000 and 0x4000 over.
        boolean bit13 = (style & 0x2000) != 0;
        boolean bit14 = (style & 0x4000) != 0;
        int result;
        switch (style & ~0xe000) {
            case 1:
                if (setColor) {
                    graphics.setColor(15396848);
                }
                result = 0;
                break;
            case 2:
                if (setColor) {
                    graphics.setColor(16762368);
                }
                result = 0;
                break;
            case 3:
                if (setColor) {
                    graphics.setColor(11979737);
                }
                result = 0;
                break;
            case 4:
                if (setColor) {
                    graphics.setColor(15396848);
                }
                result = 0;
                break;
            case 5:
                if (setColor) {
                    graphics.setColor(16762368);
                }
                result = 0;
                break;
            default:
                result = 0;
                break;
        }
        if (bit13) {
            result = 8192;
        }
        if (bit14) {
            result |= 0x4000;
        }
        return result;
    }

    private static void enterTurn() {
        // Turn intro: round title from strings[112], score texts refreshed, and a new background
        // every fifth round at player 0.
        phaseStartTime = clock;
        roundTitle = replacePlaceholder(strings[112], "" + (roundsPlayed + 1), 1);
        for (int i = 0; i < playerCount; i++) {
            players[i].scoreText = "" + players[i].score;
        }
        if (currentPlayer == 0 && roundsPlayed % 5 == 0) {
            nextBackground();
        }
        updateNameLayout();
    }

    private static void updateNameLayout() {
        // Two names plus 116 px of portraits must fit 240 px; wider names switch drawPlayer to a
        // stacked layout, hide portraits when the stacked text wouldn't fit 290 px, and clip names
        // over 120 px to half the screen.
        namesTooWide = false;
        hidePortraits = false;
        clipNames = false;
        if (playerCount > 1) {
            int maxWidth = 0;
            for (int i = 0; i < playerCount; i++) {
                maxWidth = maxWidth >= textWidth(32769, players[i].name) ? maxWidth : textWidth(32769, players[i].name);
            }
            if (116 + maxWidth * 2 > 240) {
                namesTooWide = true;
                if (126 + (fontHeight(0) << 2) + 59 > 290) {
                    hidePortraits = true;
                }
                if (maxWidth > 120) {
                    clipNames = true;
                }
            }
        }
    }

    private static void drawPlayer(int index, int x, int y, int anchor) {
        // Draws portrait, name and score at a screen corner given by anchor 20, 24, 36 or 40; the
        // text anchor is mirrored so the text sits beside the portrait.
        SessionData player = players[index];
        if (namesTooWide && (anchor == 36 || anchor == 40)) {
            y -= 2 * fontHeight(0);
        }
        if (!hidePortraits) {
            // The current player's portrait blinks for 1.5 s after the turn starts (300 ms on and
            // off), except in mode 3.
            int blink = phaseStartTime + 1500 - clock;
            if (gameMode == 3 || blink < 0 || blink / 300 % 2 == 1 || index != currentPlayer) {
                drawPortrait(player.avatar, x, y, index == currentPlayer);
            }
        } else {
            if (anchor == 24 || anchor == 20) {
                y -= 63;
            }
            switch (anchor) {
                case 20:
                    y += 6;
                    break;
                case 24:
                    y += 6;
                    break;
                default:
                    break;
            }
        }
        int font = currentPlayer == index ? 32770 : 32769;
        if (clipNames) {
            if (anchor != 24 && anchor != 40) {
                setClipRect(120, 0, 120, 320);
            } else {
                setClipRect(0, 0, 120, 320);
            }
        }
        // Stacked layout: the text goes under or over the 63-px portrait.
        if (namesTooWide) {
            switch (anchor) {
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
                default:
                    break;
            }
            if (anchor == 24 || anchor == 40) {
                x += 58;
                if (clipNames && textWidth(32769, player.name) + 6 > 120) {
                    x = 120;
                    if (anchor == 24) {
                        anchor = 20;
                    }
                    if (anchor == 40) {
                        anchor = 36;
                    }
                }
            }
            y += 63;
        } else {
            int margin = (63 - 2 * fontHeight(0)) / 2;
            if (anchor != 24 && anchor != 20) {
                y -= margin;
            } else {
                y += margin;
            }
            switch (anchor) {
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
                    y += 63 - fontHeight(0);
                    break;
                case 40:
                    anchor = 36;
                    x += 61;
                    y += 63 - fontHeight(0);
                    break;
                default:
                    break;
            }
        }
        drawText(font, player.name, x, y, anchor);
        int scoreY = y + fontHeight(0);
        drawText(font, player.scoreText, x, scoreY, anchor);
        setClipRect(0, 0, 240, 320);
    }

    private static void enterQuestion() {
        // Picture questions (number 438 and up) first show strings[110]; a return from the answers
        // sets showingPicture beforehand, so the question text shows directly. Phase time uses
        // playTime, which stops outside the game.
        if (showingPicture = questionNumber >= 438 && !showingPicture) {
            openTextView(32769, strings[110], 22, (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 196,
                    204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);
            setTextScrollKeys(-1, true);
        } else {
            layoutQuestion();
        }
        phaseStartTime = playTime;
    }

    private static void layoutQuestion() {
        openTextView(32769, questionText, 22, (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 196,
                204 - fontHeight(32773) - 2 - 12, 15, 0, 0, true);
        setTextScrollKeys(-1, true);
    }

    private static void updateQuestion() {
        // After 8 s the picture gives way to the question text; otherwise the timer runs down and
        // phase 7 follows when it is up.
        if (showingPicture) {
            if (playTime - phaseStartTime >= 8000) {
                showingPicture = false;
                layoutQuestion();
                playSound(14, 128, 1);
                return;
            }
        } else {
            if (layoutChanged) {
                layoutQuestion();
                layoutChanged = false;
            }
            countDownAnswerTime();
            if (isTimeUp()) {
                nextPhase = 7;
            }
        }
    }

    private static void drawPlayerHeader() {
        // shift moves the header left when the name is wider than 120 px; a 150-px name moves it
        // 30 left.
        SessionData player = players[currentPlayer];
        int shift = 0 <= 120 - textWidth(32772, player.name) ? 0 : 120 - textWidth(32772, player.name);
        if (fontHeight(0) << 1 < 52) {
            drawFrame(113, shift + 111, fontHeight(0) << 1, 20, 4);
        }
        drawPortrait(player.avatar, shift + 62, 0, true);
        drawText(32772, player.name, shift + 120, 3, 20);
        drawText(32773, player.scoreText, shift + 120, fontHeight(0), 20);
        // Mode 3 draws lives as icons 27 px apart; a lost life plays frames 121-125 at 200 ms each
        // from lifeLostTime, which is set 500 ms ahead so the icon stays whole for half a second.
        if (gameMode == 3) {
            int lives = player.livesLeft;
            int iconY = (fontHeight(0) << 1) + 3;
            int iconX = shift + 120;
            while (--lives >= 0) {
                drawFrame(0, iconX, iconY, 20, 0);
                iconX += 27;
            }
            // animation of the life that was just lost
            int frame;
            if ((frame = (clock - lifeLostTime) / 200) < 0) {
                drawFrame(0, iconX, iconY, 20, 0);
                return;
            }
            if (frame < 5) {
                drawFrame(frame + 121, iconX, iconY, 20, 0);
            }
        }
    }

    private static void drawTimer() {
        drawTimeBar(timeLeft, timeBonus());
    }

    private static void drawTimeBar(int time, int points) {
        // Frame 119 tiled across 142 px between end caps 120; the fill is time*138/25000 px wide,
        // so 12500 ms left gives 69.
        drawFrame(120, 45, 287, 20, 0);
        setClipRect(49, 0, 142, 320);
        for (int x = 0; x < 142; x += 21) {
            drawFrame(119, x + 49, 287, 20, 0);
        }
        setClipRect(0, 0, 240, 320);
        drawFrame(120, 191, 287, 20, 4);
        if (time > 0) {
            int barWidth = time * 138 / 25000;
            drawFrame(118, 51, 290, 24, 4);
            setClipRect(51, 0, barWidth, 320);
            for (int x = 0; x < barWidth; x += 4) {
                drawFrame(117, x + 51, 290, 20, 0);
            }
            setClipRect(0, 0, 240, 320);
            drawFrame(118, barWidth + 51, 290, 20, 0);
        }
        if (points > 0) {
            drawText(32773, "" + points, 120, 290, 33);
        }
    }

    private static void drawFrameBox(int x, int y, int width, int height) {
        // Tiles frame 66 over the area, then corners (frame 67 in four transforms) and edges
        // (frame 68) 3 px inside, each stage clipped and restored.
        int fullHeight = height;
        int fullWidth = width;
        int top = y;
        int left = x;
        saveClip();
        setClipRect(left, top, fullWidth, fullHeight);
        for (int dy = 0; dy < fullHeight; dy += 32) {
            for (int dx = 0; dx < fullWidth; dx += 32) {
                drawFrame(66, left + dx, top + dy, 20, 0);
            }
        }
        restoreClip();
        x += 3;
        width -= 6;
        y += 3;
        height -= 6;
        drawFrame(67, x, y, 40, 0);
        drawFrame(67, x + width, y, 36, 4);
        drawFrame(67, x, y + height, 24, 5);
        drawFrame(67, x + width, y + height, 20, 2);
        saveClip();
        setClipRect(x, y - 6, width, height + 12);
        for (int edgeX = x; edgeX < x + width; edgeX += 31) {
            drawFrame(68, edgeX, y, 36, 0);
            drawFrame(68, edgeX, y + height, 20, 2);
        }
        setClipRect(x - 31, y, width + 62, height);
        for (int edgeY = y; edgeY < y + height; edgeY += 31) {
            drawFrame(68, x, edgeY, 24, 1);
            drawFrame(68, x + width, edgeY, 20, 3);
        }
        restoreClip();
    }

    private static void enterAnswers() {
        layoutAnswers();
        answerCursor = 0;
        answerLinesBelow = 0;
        layoutChanged = false;
        countAnswerLinesBelow();
    }

    private static void layoutAnswers() {
        // Each answer is a box with marker image i, inline font i, "i. ", a margin so wrapped
        // lines align, and the answer; text scroll keys stay off (2) because up and down move the
        // cursor.
        StringBuffer buffer;
        (buffer = new StringBuffer()).append('\u0014');
        for (int i = 1; i <= 4; i++) {
            buffer.append('\u0018');
            buffer.append('\u0019');
            buffer.append(i);
            buffer.append(':');
            buffer.append('\u0013');
            buffer.append(i);
            buffer.append(':');
            buffer.append(i);
            buffer.append('.');
            buffer.append(' ');
            buffer.append('\u001a');
            buffer.append(answers[i - 1]);
            buffer.append('\u0018');
            buffer.append('\n');
        }
        answerBoxHeight = 204 - fontHeight(32773) - 2 - 12;
        openTextView(32769, buffer.toString(), 10, (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + 6, 220,
                answerBoxHeight, 15, 0, 0, true);
        setTextScrollKeys(2, true);
    }

    private static void updateAnswers() {
        // A new layout first re-scrolls to the cursor answer.
        if (layoutChanged) {
            layoutAnswers();
            scrollToAnswer();
            layoutChanged = false;
            return;
        }
        countDownAnswerTime();
        if (isTimeUp()) {
            // A time-out counts as a wrong answer.
            chooseAnswer(-1);
        }
    }

    private static void handleAnswerKey(int key) {
        // Left and right go back to the question (phase 6).
        if (!matchesKey(key, 131076) && !matchesKey(key, 131078)) {
            if (matchesKey(key, 131072)) {
                if (--answerCursor < 0) {
                    answerCursor = 0;
                } else {
                    playSound(15, 128, 1);
                }
            }
            // Down first scrolls a long answer into view, a view height at a time, before moving
            // the cursor.
            if (matchesKey(key, 131074)) {
                if (answerLinesBelow > 0) {
                    int lines = answerBoxHeight / fontHeight(0) <= answerLinesBelow ? answerBoxHeight / fontHeight(0) : answerLinesBelow;
                    for (int i = 0; i < lines; i++) {
                        scrollText(2);
                    }
                    answerLinesBelow -= lines;
                    return;
                }
                if (++answerCursor >= 4) {
                    answerCursor = 3;
                    return;
                }
                playSound(15, 128, 1);
            }
            scrollToAnswer();
            if (matchesKey(key, 196616)) {
                chooseAnswer(answerCursor);
            }
            return;
        }
        nextPhase = 6;
        playSound(16, 128, 1);
        showingPicture = true;
    }

    private static void countAnswerLinesBelow() {
        // Rows of the cursor answer's box that don't fit the view, plus one: a 100-px box in an
        // 80-px view with 12-px rows gives 20/12+1 = 2.
        if (textBoxes[answerCursor * 3 + 2] > answerBoxHeight) {
            answerLinesBelow = (textBoxes[answerCursor * 3 + 2] - answerBoxHeight) / fontHeight(0) + 1;
            return;
        }
        answerLinesBelow = 0;
    }

    private static void scrollToAnswer() {
        // Scrolls to the top (one step per font height of the whole layout), then down one row per
        // row of each earlier answer box.
        for (int offset = layoutHeight; offset >= 0; offset -= fontHeight(0)) {
            scrollText(4);
        }
        for (int i = 0; i < answerCursor; i++) {
            for (int lines = textBoxes[i * 3 + 2] / fontHeight(0); lines > 0; lines--) {
                scrollText(2);
            }
        }
        countAnswerLinesBelow();
    }

    private static void chooseAnswer(int answer) {
        // timerStopped makes the scoring happen once per question; nextPhase 8 is set on every
        // call.
        if (!timerStopped) {
            timerStopped = true;
            int points = 0;
            answeredRight = answer == correctAnswer;
            if (isTimeUp()) {
                answeredRight = false;
            }
            if (++answersGiven >= 50) {
                unlockTrophy(6);
            }
            if (answeredRight) {
                byte survivalCount;
                // Mode 3 keeps a persistent count of right answers in options[3], capped at 100,
                // with trophies at 10, 30 and 50.
                if (gameMode == 3 && (survivalCount = options[3]) < 100) {
                    byte newCount = (byte) (survivalCount + 1);
                    options[3] = newCount;
                    if (newCount == 10) {
                        unlockTrophy(7);
                    }
                    if (newCount == 30) {
                        unlockTrophy(8);
                    }
                    if (newCount == 50) {
                        unlockTrophy(9);
                    }
                }
                players[currentPlayer].correctCount++;
                players[currentPlayer].streak++;
                // Trophies: answer with under 2 s left (3), three in a row (0), a 3000-point bonus
                // (1), a score of 30000 outside mode 3 (4).
                if (timeLeft < 2000) {
                    unlockTrophy(3);
                }
                if (players[currentPlayer].streak == 3) {
                    unlockTrophy(0);
                }
                points = timeBonus();
                players[currentPlayer].score += points;
                if (points >= 3000) {
                    unlockTrophy(1);
                }
                playSound(11, 128, 1);
                if (gameMode != 3 && players[currentPlayer].score >= 30000) {
                    unlockTrophy(4);
                }
            } else {
                players[currentPlayer].streak = 0;
                // Mode 3 costs a life; lifeLostTime half a second ahead delays the life animation.
                if (gameMode == 3) {
                    players[currentPlayer].livesLeft--;
                    lifeLostTime = clock + 500;
                    playSound(7, 128, 1);
                } else if (answer == -1) {
                    playSound(13, 128, 1);
                } else {
                    playSound(12, 128, 1);
                }
            }
        }
        nextPhase = 8;
    }

    private static void enterStandings() {
        // Mode 3 shows a final message before the standings.
        showFinalMessage = gameMode == 3;
        if (gameMode == 3) {
            playSound(8, 128, 1);
        } else if (roundsPlayed >= roundCount) {
            playSound(8, 128, 1);
        }
        showingDetails = false;
        phaseStartTime = clock;
        countingRank = playerCount - 1;
        int[] scores = new int[playerCount];
        ranking = new int[playerCount];
        for (int i = 0; i < playerCount; i++) {
            ranking[i] = i;
            scores[i] = players[i].score;
        }
        // Bubble sort by score, highest first; ties keep player order.
        for (int pass = 0; pass < playerCount; pass++) {
            for (int i = 0; i < playerCount - 1; i++) {
                if (scores[i] < scores[i + 1]) {
                    int tmpScore = scores[i];
                    scores[i] = scores[i + 1];
                    scores[i + 1] = tmpScore;
                    int tmpIndex = ranking[i];
                    ranking[i] = ranking[i + 1];
                    ranking[i + 1] = tmpIndex;
                }
            }
        }
        // At game end the save is removed and each player is offered to the mode's top ten.
        if (roundsPlayed >= roundCount) {
            deleteRecord("savegame");
            options[5] = 0;
            options[6] = 0;
            saveOptions();
            for (int p = 0; p < playerCount; p++) {
                int mode = gameMode;
                String name = players[p].name;
                int score = players[p].score;
                if (scoreTableMode != mode || scoreTable == null) {
                    loadScoreTable(mode);
                }
                // scoreTable holds five columns of ten entries, scoreTableNames two columns
                int insertedAt = -1;
                int pos = 0;
                // Finds the first row with a lower score; rows from there move down one place
                // across all columns, the tenth falling off.
                while (pos < 10) {
                    if (score <= scoreTable[pos]) {
                        pos++;
                        continue;
                    }
                    for (int i = 8; i >= pos; i--) {
                        for (int col = 0; col < 5; col++) {
                            scoreTable[i + 1 + col * 10] = scoreTable[i + col * 10];
                        }
                        for (int col = 0; col < 2; col++) {
                            scoreTableNames[i + 1 + col * 10] = scoreTableNames[i + col * 10];
                        }
                    }
                    scoreTable[pos] = score;
                    scoreTable[pos + 10] = pos;
                    scoreTable[pos + 20] = 0;
                    scoreTable[pos + 30] = (int) (System.currentTimeMillis() / 1000L);
                    scoreTable[pos + 40] = 0;
                    scoreTableNames[pos] = name;
                    scoreTableNames[pos + 10] = "";
                    insertedAt = pos;
                    break;
                }
                if (insertedAt >= 0) {
                    // Ranks are renumbered 1-10; equal scores share a rank only when column 40 is
                    // non-zero, which inserts and resets leave at 0.
                    int rank = 1;
                    int lastScore = -1;
                    for (int i = 0; i < 10; i++) {
                        if (scoreTable[i] == lastScore && scoreTable[i + 40] != 0) {
                            scoreTable[i + 10] = rank;
                        } else {
                            scoreTable[i + 10] = i + 1;
                            rank = i + 1;
                            lastScore = scoreTable[i];
                        }
                    }
                    saveScoreTable();
                }
            }
        }
        if (!showingDetails) {
            layoutStandings();
        }
        resultTitle = replacePlaceholder(strings[108], "" + roundsPlayed, 1);
    }

    private static void layoutStandings() {
        // One inline image 9000+i per rank; paintTextView draws a 48-px standings row for each.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < playerCount; i++) {
            buffer.append('\u0019');
            buffer.append(i + 9000);
            buffer.append(":\n");
        }
        openTextView(32769, buffer.toString(), 30, 48, 180, 242, 15, 0, 8, true);
        setTextScrollKeys(-1, true);
    }

    // Counts the scores up from the previous value, one player every 750 ms.
    private static void updateStandings() {
        if (layoutChanged && !showingDetails) {
            layoutStandings();
            layoutChanged = false;
        }
        // Display slot i shows ranking[i]: later ranks show the new score, rank countingRank
        // counts up from previousScore over 750 ms (1000 to 2500 shows 1750 after 375 ms), earlier
        // ranks still show previousScore.
        for (int i = 0; i < playerCount; i++) {
            int ranked = ranking[i];
            players[i].scoreText = "" + players[ranked].previousScore;
            if (i > countingRank) {
                players[i].scoreText = "" + players[ranked].score;
            } else if (i == countingRank) {
                int elapsed;
                if ((elapsed = clock - phaseStartTime) > 750) {
                    elapsed = 750;
                    countingRank--;
                    phaseStartTime = clock;
                }
                players[i].scoreText = ""
                        + (players[ranked].previousScore + (players[ranked].score - players[ranked].previousScore) * elapsed / 750);
            }
        }
    }

    private static void drawStandings() {
        if (showingDetails) {
            drawFrameBox(22, gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70, 196, 204 - fontHeight(32773));
            paintTextView(textFont, textOriginX, textOriginY, scrollPos >> 10);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(4, -1);
        } else if (showFinalMessage) {
            drawTitledPanel(strings[113], 120, 160);
        } else {
            paintTextView(textFont, textOriginX, textOriginY, scrollPos >> 10);
            if (roundsPlayed >= roundCount) {
                drawText(32771, strings[105], 120, 6, 17);
            } else {
                drawText(32771, resultTitle, 120, 6, 17);
            }
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
        }
        drawSoftKeys(4, 57);
    }
    private static int[] rgbBuffer;
    private static int imageWidth;
    private static int imageHeight;
    private static int dataOffset;
    private static int readPosition = 0;
    private static int writePosition = 0;
    private static boolean imageLoaded = false;
    private static Font smallFont = Font.getFont(0, 0, 8);
    private static int focusedWidget = -1;
    private static int currentTime;
    private static boolean paintPending;
    private static int[] softKeyIds = new int[4];
    private static int[] colors;
    private static byte langId;
    private static int[] history = new int[20];
    private static boolean[] loadedFlags = new boolean[111];
    private static ByteArrayOutputStream byteOut;
    private static DataInputStream dataIn;
    private static boolean gameVisible;
    private static boolean keyLocked;
    private static boolean pointerDown;
    /**
     * Set to leave the menu and start a game on the next updateMenu.
     */
    private static boolean startRequested;
    private static boolean compactHeader;
    private static boolean menusReady;
    private static boolean listMode;
    private static int areaX;
    private static int areaY;
    private static int areaWidth;
    private static int areaHeight;
    private static int touchX;
    private static int touchY;
    private static int touchStartX;
    private static int touchStartY;
    private static int dragX;
    private static int dragY;
    private static int listTop;
    private static int listBottom;
    private static int scrollOffset;
    private static int timerValue;
    private static int viewTop;
    private static boolean keepFocusInView;
    private static int frameX;
    private static int frameWidth;
    private static int[] slotAvatars;
    private static String[] slotNames;
    private static boolean timerStopped;
    private static boolean[] trophies;
    private static boolean[] newTrophies;
    private static int trophyIndex;
    private static int listHeight;
    private static int rightSoftKey;
    /**
     * 5 turn intro, 6 question, 7 answers, 8 result, 9 standings, 10 round title.
     */
    private static int gamePhase;

    private static void showAnswerResult() {
        // bonusLeft starts at the full bonus; paint counts it down into the shown score.
        trophyShown = false;
        resultTimeLeft = timeLeft;
        answerShown = false;
        timedOut = timeLeft <= 0;
        resultSoundPlayed = false;
        bonusLeft = timeBonus();
    }

    private static void showHighScores() {
        // Ten rows formatted by strings[96] with %1 rank, %2 name and %3 score.
        loadScoreTable(gameMode);
        StringBuffer buffer = new StringBuffer();
        for (int row = 0; row < 10; row++) {
            String rankText = new StringBuffer().append("").append(scoreTable[row + 10]).toString();
            String name = scoreTableNames[row];
            String scoreText = new StringBuffer().append("").append(scoreTable[row]).toString();
            String[] values = {rankText, name, scoreText};
            buffer.append(formatString(strings[96], values));
        }
        openTextView(32769, buffer.toString(), 30, 2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3, 180,
                320 - (2 * (fontHeight(0) / 6) + fontHeight(0)) - 30 - 12 - fontHeight(0) - 12, 15, 0, 12, true);
        setTextScrollKeys(-1, true);
    }

    private static void cycleMode(boolean forward) {
        playSound(2, 128, 1);
        // Cycles through modes 0-3, wrapping both ways.
        if (forward) {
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
        showHighScores();
    }

    private static void buildNamesPage() {
        // Sprite list for menu 13: the start widget 1000 at the top, then per player a 48-px name
        // row 1001+slot with two disabled arrow widgets 2000+2*slot and 2001+2*slot.
        int rowY = contentTop();
        clearSprites();
        setViewport(0, contentTop(), 240, 320 - contentTop() - 30);
        keepFocusInView = true;
        listMode = true;
        setVerticalFocus(true);
        addSprite(1000, strings[85], 5, 20, 20, rowY, 200, fontHeight(0));
        setSpriteEnabled(1000, true);
        rowY += 50;
        for (int slot = 0; slot < playerCount; slot++) {
            int widgetId = slot + 1001;
            addSprite(widgetId, slotNames[slot], 5, 20, 120, rowY, 200, 48);
            setSpriteEnabled(widgetId, true);
            if (slot == currentPlayer) {
                focusById(slot + 1001);
            }
            // two avatar arrows on each row
            int arrowId = 2000 + (slot << 1);
            addDisabledSprite(arrowId);
            addDisabledSprite(arrowId + 1);
            moveSprite(arrowId, 61, rowY + 6 - 16, 36, 48);
            moveSprite(arrowId + 1, 4, rowY + 6 - 16, 36, 48);
            rowY += 48;
        }
        rightSoftKey = 91;
        if (currentPlayer < 0) {
            focusById(1000);
        } else {
            focusById(1001 + currentPlayer);
        }
        // drawSprites sets currentPlayer again from the focused row.
        currentPlayer = -1;
        listHeight = 0;
    }

    private static void cycleAvatar(boolean forward, int slot) {
        // 14 avatars, wrapping 13 to 0 and 0 to 13.
        if (forward) {
            slotAvatars[slot]++;
        } else {
            slotAvatars[slot]--;
        }
        if (slotAvatars[slot] < 0) {
            slotAvatars[slot] = 13;
        }
        if (slotAvatars[slot] >= 14) {
            slotAvatars[slot] = 0;
        }
        // a name the player has not changed follows the avatar
        if ((options[4] & 1 << slot) == 0) {
            // Default names are strings 59+avatar.
            slotNames[slot] = strings[59 + slotAvatars[slot]];
            setSpriteText(slot + 1001, slotNames[slot]);
        }
        playSound(2, 128, 1);
    }

    private static void loadSlotNames() {
        // Record bnames holds per slot an int avatar and a UTF name; a missing record gives
        // defaults.
        slotNames = new String[4];
        slotAvatars = new int[4];
        byte[] data;
        if ((data = readRecord("names")) == null) {
            resetSlotNames();
            return;
        }
        try {
            byteIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(byteIn);
            for (int slot = 0; slot < 4; slot++) {
                slotAvatars[slot] = dataIn.readInt();
                slotNames[slot] = dataIn.readUTF();
            }
            byteIn = null;
            dataIn = null;
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void resetSlotNames() {
        for (int slot = 0; slot < 4; slot++) {
            slotAvatars[slot] = slot;
            slotNames[slot] = strings[slot + 59];
        }
    }

    private static void saveSlotNames() {
        // Bit s of the mask is set when slot s has a name other than its avatar's default; options
        // are saved only when the mask changed.
        byte oldMask = options[4];
        int customMask = 0;
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            for (int slot = 0; slot < 4; slot++) {
                dataOut.writeInt(slotAvatars[slot]);
                dataOut.writeUTF(slotNames[slot]);
                customMask |= slotNames[slot].equals(strings[59 + slotAvatars[slot]]) ? 0 : 1 << slot;
            }
            byte[] data = byteOut.toByteArray();
            byteOut = null;
            dataOut = null;
            writeRecord("names", data);
        } catch (Exception e) {}
        if (customMask != oldMask) {
            options[4] = (byte) customMask;
            saveOptions();
        }
    }

    private static int trophyNameId(int trophy) {
        // Trophy n has name string 26+n, text 46+n and hint 36+n.
        switch (trophy) {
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

    private static int trophyTextId(int trophy) {
        switch (trophy) {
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
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            // packed header: mode, number of players, current player, rounds, rounds played
            int header = gameMode | playerCount << 2 | currentPlayer << 5;
            if (gameMode != 3) {
                header |= roundCount << 8;
            }
            // Example: mode 1, 2 players, current 1, 10 rounds, 3 played gives 1|8|32|2560|24576 =
            // 27177; handleCommand(15) unpacks with the same shifts and masks.
            header |= roundsPlayed << 13;
            dataOut.writeInt(header);
            // Per player: previousScore, score, lives (mode 3 only), streak and correctCount.
            for (int slot = 0; slot < playerCount; slot++) {
                dataOut.writeInt(players[slot].previousScore);
                dataOut.writeInt(players[slot].score);
                if (gameMode == 3) {
                    dataOut.writeInt(players[slot].livesLeft);
                }
                dataOut.writeInt(players[slot].streak);
                dataOut.writeInt(players[slot].correctCount);
            }
            // The deck's shuffle seed and position let a resume rebuild the same question order.
            dataOut.writeInt(deckShuffleSeed);
            dataOut.writeInt(deckPosition);
            byte[] data = byteOut.toByteArray();
            byteOut = null;
            dataOut = null;
            if (writeRecord("savegame", data)) {
                // options[5] and [6] mark that a saved game exists.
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
        // Ten booleans from record btrophies; a missing record leaves all false.
        if ((data = readRecord("trophies")) != null) {
            try {
                byteIn = new ByteArrayInputStream(data);
                dataIn = new DataInputStream(byteIn);
                for (int trophy = 0; trophy < 10; trophy++) {
                    trophies[trophy] = dataIn.readBoolean();
                }
                byteIn = null;
                dataIn = null;
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private static int timeBonus() {
        // 25 s to answer: over 23 s left gives 3000, otherwise 1000 plus up to 2000 in proportion,
        // so 11500 ms gives 2000; negative time gives 0.
        if (timeLeft < 0) {
            return 0;
        }
        if (timeLeft + 2000 > 25000) {
            return 3000;
        }
        return timeLeft * 2000 / 23000 + 1000;
    }

    private static boolean isTimeUp() {
        // Only below zero, so exactly 0 ms still counts as in time.
        if (timeLeft < 0) {
            return true;
        }
        return false;
    }

    private static void prepareQuestion() {
        // Question q uses strings 117+5q (text) and 118+5q to 121+5q (answers); the first answer
        // string is the right one and lands at shuffled slot order[0].
        nextQuestion();
        int[] order = new int[4];
        for (int i = 0; i < 4; i++) {
            order[i] = i;
        }
        shuffle(order);
        questionText = currentQuestion();
        correctAnswer = order[0];
        for (int i = 0; i < 4; i++) {
            answers[order[i]] = strings[117 + questionNumber * 5 + 1 + i];
        }
        layoutAnswers();
        answerCursor = 0;
    }

    private static void resetAnswerTime() {
        // 25 seconds.
        timerStopped = false;
        timeLeft = 25000;
    }

    private static void countDownAnswerTime() {
        timeLeft -= frameTime;
    }

    private static void unlockTrophy(int trophy) {
        // Outside mode 3 only trophy 4 can be won.
        if (gameMode != 3 && trophy != 4) {
            return;
        }
        if (trophy >= 0 && trophy < 10) {
            // A new trophy is queued in newTrophies for phase 8, and all ten flags are saved
            // together.
            if (!trophies[trophy]) {
                trophies[trophy] = true;
                newTrophies[trophy] = true;
                try {
                    byteOut = new ByteArrayOutputStream();
                    dataOut = new DataOutputStream(byteOut);
                    for (int i = 0; i < 10; i++) {
                        dataOut.writeBoolean(trophies[i]);
                    }
                    byte[] data = byteOut.toByteArray();
                    byteOut = null;
                    dataOut = null;
                    writeRecord("trophies", data);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            return;
        }
    }

    private static int takePendingTrophy() {
        // Lowest pending trophy first.
        for (int trophy = 0; trophy < 10; trophy++) {
            if (newTrophies[trophy]) {
                newTrophies[trophy] = false;
                return trophy;
            }
        }
        return -1;
    }

    private static void handleCommand(int command) {
        switch (command) {
            case 1:
                // Item 1 opens menu 7 without a saved game, otherwise menu 6.
                if (options[5] == 0) {
                    pushMenu(7);
                    return;
                }
                pushMenu(6);
                return;
            case 6:
                gameMode = 0;
                showHighScores();
                pushMenu(8);
                setTextScrollKeys(-1, true);
                return;
            // Item 11 abandons the game: the resume flag is cleared and the main loop leaves the
            // game.
            case 11:
                options[6] = 0;
                saveOptions();
                startRequested = true;
                gameEnded = true;
                playMusic(4);
                playSound(10, 128, 1);
                break;
            case 15:
                {
                    byte[] data;
                    if ((data = readRecord("savegame")) != null) {
                        try {
                            byteIn = new ByteArrayInputStream(data);
                            dataIn = new DataInputStream(byteIn);
                            // Unpacks the saveGame header; roundsPlayed keeps up to 16 bits.
                            int header = dataIn.readInt();
                            gameMode = header & 3;
                            playerCount = header >> 2 & 7;
                            currentPlayer = header >> 5 & 7;
                            roundCount = header >> 8 & 0x1f;
                            roundsPlayed = header >> 13 & 0xffff;
                            if (gameMode == 3) {
                                roundCount = -1;
                            }
                            for (int slot = 0; slot < playerCount; slot++) {
                                players[slot].previousScore = dataIn.readInt();
                                players[slot].score = dataIn.readInt();
                                if (gameMode == 3) {
                                    players[slot].livesLeft = dataIn.readInt();
                                }
                                players[slot].streak = dataIn.readInt();
                                players[slot].correctCount = dataIn.readInt();
                                players[slot].name = slotNames[slot];
                                players[slot].scoreText = new StringBuffer().append("").append(players[slot].score).toString();
                                players[slot].avatar = slotAvatars[slot];
                            }
                            // Rebuilds the deck from its seed; deckPosition moves one back so the
                            // next pick repeats the question that was current when saving.
                            deckSeed = dataIn.readInt();
                            deckPosition = dataIn.readInt();
                            shuffleDeck();
                            ++deckPosition;
                            byteIn = null;
                            dataIn = null;
                        } catch (Exception e) {}
                    }
                    // A resume is requested even when no record could be read.
                    resumeRequested = true;
                    startRequested = true;
                    return;
                }
            case 16:
                pushMenu(7);
                return;
            // Items 17-19 pick the game length (modes 0-2), then the players menu 12.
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
            // Item 20: mode 3 with one player.
            case 20:
                currentPlayer = -1;
                playerCount = 1;
                gameMode = 3;
                pushMenu(13);
                return;
            case 21:
                pushMenu(11);
                return;
            case 22:
                trophyIndex = 0;
                cycleTrophy(0);
                pushMenu(9);
                setTextScrollKeys(-1, true);
                return;
            // Items 24-26 choose 2-4 players for the names page.
            case 24:
                currentPlayer = -1;
                playerCount = 2;
                pushMenu(13);
                return;
            case 25:
                currentPlayer = -1;
                playerCount = 3;
                pushMenu(13);
                return;
            case 26:
                currentPlayer = -1;
                playerCount = 4;
                pushMenu(13);
                return;
            default:
                break;
        }
    }

    private static void cycleTrophy(int step) {
        // Wraps through ten trophies; won ones show their image and text, others image 3010 (frame
        // 104) and a hint.
        if (step != 0) {
            playSound(2, 128, 1);
        }
        if (step > 0) {
            trophyIndex++;
        } else if (step < 0) {
            trophyIndex--;
        }
        if (trophyIndex >= 10) {
            trophyIndex = 0;
        }
        if (trophyIndex < 0) {
            trophyIndex = 9;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append('\u0019');
        if (trophies[trophyIndex]) {
            buffer.append(3000 + trophyIndex);
            buffer.append(":\n");
            buffer.append(strings[trophyTextId(trophyIndex)]);
        } else {
            buffer.append(3010);
            buffer.append(":\n");
            // the hint for a trophy not yet won
            int hintId;
            switch (trophyIndex) {
                case 0:
                    hintId = 36;
                    break;
                case 1:
                    hintId = 37;
                    break;
                case 2:
                    hintId = 38;
                    break;
                case 3:
                    hintId = 39;
                    break;
                case 4:
                    hintId = 40;
                    break;
                case 5:
                    hintId = 41;
                    break;
                case 6:
                    hintId = 42;
                    break;
                case 7:
                    hintId = 43;
                    break;
                case 8:
                    hintId = 44;
                    break;
                case 9:
                    hintId = 45;
                    break;
                default:
                    hintId = 0;
                    break;
            }
            buffer.append(strings[hintId]);
        }
        openTextView(32769, buffer.toString(), 30, 2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3, 180,
                320 - (2 * (fontHeight(0) / 6) + fontHeight(0)) - 12 - 30 - fontHeight(0) - 6, 15, 0, 8, true);
    }

    private static void paintMenuBackground() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        drawFrame(93, 120, 160, 3, 0);
        // On the names page each row gets a portrait (35+avatar for the current slot, else
        // 49+avatar) and a tiled bar, placed from its sprite's scrolled y.
        if ((menusReady && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
            setClipRect(0, contentTop(), 240, 320 - contentTop() - 30);
            for (int slot = 0; slot < playerCount; slot++) {
                int avatar = slotAvatars[slot];
                int index = indexOfId(slot + 1001);
                int rowY = index != -1 ? getSpriteScreenY(index) : -1;
                int x = 22;
                int avatarBase = 35;
                if (slot != currentPlayer) {
                    avatarBase = 49;
                }
                drawFrame(avatarBase + avatar, 22, rowY - 18, 20, 0);
                x += 57;
                setClipIntersect(79, rowY, 121, 30);
                nameClipRight = 200;
                for (; x < 200; x += 21) {
                    drawFrame(108, x, rowY, 20, 0);
                }
                restoreClip();
                drawFrame(107, 200, rowY, 20, 0);
                listHeight = listHeight >= rowY + 48 ? listHeight : rowY + 48;
            }
            setClipRect(0, 0, 240, 320);
            if (nameBeingEdited) {
                drawSoftKeys(4, 99);
                return;
            }
            drawSoftKeys(4, 5);
            return;
        }
        // Menu 0 draws a frame box sized to the widest item; sliders count label, a 40-px meter
        // and an arrow box of odd size.
        if ((menusReady && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            drawFrame(1, 240, 0, 24, 0);
            if (compactHeader) {
                drawFrameBox(frameX - 9, visibleRows - 9, frameWidth + 18, rawHeight + 18);
                return;
            }
            int maxWidth;
            if (menuType != 0 && menuType != 5) {
                maxWidth = 0;
            } else {
                int savedCursor = itemIndex;
                int widest = 0;
                for (int item = 0; item < itemCount; item++) {
                    itemIndex = item;
                    int font = 32772;
                    int entry = itemList[itemIndex] << 2;
                    short settingIndex = indexTable[353 + (entry + 1)];
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(strings[indexTable[353 + (entry + 3)]]);
                    int width;
                    if (indexTable[entry + 353] == 4) {
                        buffer.append(" : ");
                        buffer.append(options[settingIndex] != 0 ? strings[9] : strings[10]);
                        width = textWidth(font, buffer.toString());
                    } else if (indexTable[entry + 353] == 5) {
                        buffer.append(" : ");
                        int labelWidth = textWidth(font, buffer.toString()) + 40 + 2 + 3;
                        int box;
                        if (((box = fontHeight(32772) >> 1) & 1) == 0) {
                            box++;
                        }
                        width = labelWidth + box * 2;
                    } else {
                        width = textWidth(font, buffer.toString());
                    }
                    if (width > widest) {
                        widest = width;
                    }
                }
                itemIndex = savedCursor;
                maxWidth = widest;
            }
            int height;
            if (menuType != 0 && menuType != 5) {
                height = 0;
            } else {
                int rowHeight = fontHeight(32772);
                if (menuType == 5) {
                    rowHeight = bigItemHeight();
                }
                int total;
                if ((total = itemCount * rowHeight) > 287 - contentTop()) {
                    total = 287 - contentTop();
                }
                height = total;
            }
            int top = contentTop();
            drawFrameBox(120 - maxWidth / 2 - 36, top - 9, maxWidth + 72, height + 18);
            return;
        }
        if (menuType == 1) {
            drawFrameBox(9, contentTop(), 222, 320 - contentTop() - 30);
        }
    }

    private static int contentTop() {
        // Content top: 74 (46 compact) on the main menu, else below the title at 2*(h/6)+h for
        // font height h, so 16 gives 20.
        if ((menusReady && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0) {
            if (compactHeader) {
                return 46;
            }
            return 74;
        }
        return 2 * (fontHeight(0) / 6) + fontHeight(0);
    }

    private static int softKeyIcon(int key) {
        // Returns frame+1 for labels that have an icon, -1 otherwise.
        switch (key) {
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

    private static void addDisabledSprite(int widgetId) {
        addSprite(widgetId, "", 5, 20, 0, 0, 0, 0);
        setSpriteEnabled(widgetId, false);
    }

    private static boolean isOtherSlot(int slot) {
        if (slot != currentPlayer) {
            return true;
        }
        return false;
    }

    private static void drawScrollArrows(boolean up, boolean down) {
        // Arrow y depends on the screen: in-game phases 6-8 use the question box, the names page
        // its viewport, score and trophy pages a fixed offset.
        if (up) {
            int arrowY;
            if (inGame && (gameStarted || !inGame)) {
                if (gamePhase == 8 && trophyShown) {
                    arrowY = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 12;
                } else if (gamePhase == 6 || gamePhase == 7 || gamePhase == 8) {
                    arrowY = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) - 12 - 3;
                } else {
                    arrowY = contentTop() - 12;
                }
            } else {
                int screen;
                if ((screen = menusReady && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                    arrowY = contentTop() - 12 - 3;
                } else if (screen == 9 || screen == 8) {
                    arrowY = 2 * (fontHeight(0) / 6) + fontHeight(0) + fontHeight(0) + 12 + 3 - 12;
                } else if (menuType == 0 || menuType == 5) {
                    arrowY = contentTop() - 21;
                } else {
                    arrowY = contentTop() - 12;
                }
            }
            drawFrame(5, 120, arrowY, 17, 0);
        }
        if (down) {
            int arrowY;
            if (inGame && (gameStarted || !inGame)) {
                if ((gamePhase != 8 || !trophyShown) && (gamePhase == 6 || gamePhase == 7 || gamePhase == 8)) {
                    arrowY = (gameMode == 3 ? (fontHeight(0) << 1) + 3 + 23 : 70) + (204 - fontHeight(32773));
                } else {
                    arrowY = 287;
                }
            } else if ((menusReady && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 13) {
                arrowY = contentTop() + (320 - contentTop() - 30) - 3;
            } else if (menuType == 0 || menuType == 5) {
                arrowY = 293;
            } else {
                arrowY = 287;
            }
            drawFrame(2, 120, arrowY + 3, 17, 0);
        }
    }

    private static void paintCustomMenu(int screen) {
        // Menu 9 is the trophy page, 8 the high scores with a mode title from strings 20-23, and
        // 13 only gets scroll arrows when sprites extend past the viewport.
        if (screen == 9) {
            drawFrameBox(9, contentTop(), 222, 320 - contentTop() - 30);
            paintTextView(textFont, textOriginX, textOriginY, scrollPos >> 10);
            drawPageTitle(strings[trophyNameId(trophyIndex)], contentTop() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(-1, 5);
            return;
        }
        if (screen == 8) {
            drawFrameBox(9, contentTop(), 222, 320 - contentTop() - 30);
            paintTextView(textFont, textOriginX, textOriginY, scrollPos >> 10);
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
            drawPageTitle(title, contentTop() + 5, true);
            drawScrollArrows(pageIndex > 0 || scrollPos > 0, pageIndex < pageCount - 1);
            drawSoftKeys(-1, 5);
            return;
        }
        if (screen == 13) {
            drawScrollArrows(spritesTop + targetScrollY < viewportY, spritesBottom + targetScrollY > viewportY + viewportHeight);
        }
    }
   private static int frameIndex = 0;
   private static int frameTick = 0;
   private static int averageStep;
   private static boolean frameDone;
   private static boolean debugMode = false;
   private static int loadingStep;
   private static int leftArrowX;
   private static int leftArrowY;
   private static int rightArrowX;
   private static int rightArrowY;
   /**
    * Sound index of the music track, -1 to let the loop choose.
    */
   private static int currentMusic;
   private static int musicEndTime;
   /**
    * Single saved clip slot used by saveClip and restoreClip.
    */
   private static int savedClipX;
   private static int savedClipY;
   private static int savedClipWidth;
   private static int savedClipHeight;
   private static int questionNumber;
   /**
    * 505 question numbers in shuffled order, taken from the end.
    */
   private static int[] questionDeck;
   private static int deckPosition;
   /**
    * Five cached question string sections, oldest first; -1 is empty.
    */
   private static int[] loadedSections;
   private static int pictureId;
   private static int[] loadedPictureGroups;
   private static byte[] questionPictures;
   private static int deckSeed;
   private static int deckShuffleSeed;

   private static void drawMeter(int x, int y, int height, int value) {
      // A black 41x16 background, then one frame-6 tick every 5 px per 8 volume steps; 64 gives 8
      // ticks.
      int top = y + height / 2 - 8;
      graphics.setColor(0);
      graphics.fillRect(x - 1, top - 1, 41, 16);
      int count = value / 8;

      for(int i = 0; i < count; ++i) {
         drawFrame(6, x + i * 5, top, 20, 0);
      }

   }

   private static void drawArrows(boolean left, boolean right, int item, int y) {
      // Arrows sit 3 px outside half of label width plus the 40-px meter, centred on x 120.
      if (left || right) {
         int lineH = fontHeight(32769);
         short labelId = indexTable[353 + (item << 2) + 3];
         int width;
         int half = ((width = textWidth(32772, new StringBuffer().append(strings[labelId]).append(" : ").toString())) + 40 >> 1) + 3;
         if (left) {
            drawFrame(3, 120 - half, y + lineH / 2, 10, 0);
         }

         if (right) {
            drawFrame(4, 120 + half, y + lineH / 2, 6, 0);
         }

      }
   }

   private static int bigItemHeight() {
      // Menu 6 splits the area into two rows, 11 and 12 into three, clamped between lineH+5 and
      // 2*lineH; menu 7 adds room for two description lines.
      int lineH = fontHeight(32769);
      int menu;
      switch((menu = menusReady && menuDepth >= 0 ? menuStack[menuDepth] : 0)) {
         case 6:
         case 11:
         case 12:
            int divisor = menu == 6 ? 2 : 3;
            int minW = lineH + 5;
            int maxW = lineH * 2;
            int w;
            if ((w = (287 - contentTop()) / divisor) > maxW) {
               return maxW;
            }

            if (w < minW) {
               return minW;
            }

            return w;
         case 7:
            return lineH + 5 + 2 * fontHeight(0) + 6;
         default:
            return lineH + 5;
      }
   }

   private static void optionChanged(int option) {
      // Only option 0 matters: with sound on, the menu music restarts outside a game, or the loop
      // picks new music in one.
      if (option == 0) {
         if (options[0] == 0) {
            return;
         }

         if (!gameStarted) {
            stopAllSounds();
            playMusic(4);
            return;
         }

         currentMusic = -1;
      }

   }

   private static int measureMaxLabelWidth() {
      // Widest label among selectable and greyed items of the current menu; sliders count 70 px
      // for the meter and arrows.
      int menu = menusReady && menuDepth >= 0 ? menuStack[menuDepth] : 0;
      int base = menu + 338;
      short count = indexTable[271 + indexTable[base] + 2];
      int maxWidth = 0;

      for(int i = 0; i < count; ++i) {
         int row = i + indexTable[menu + 338];
         short itemId = indexTable[271 + row + 3];
         short state;
         if ((state = indexTable[353 + (itemId << 2) + 2]) == 0 || state == 1) {
            short kind = itemId;
            int font = 32769;
            short type;
            int width;
            if ((type = indexTable[353 + (kind << 2)]) != 5) {
               String label = strings[indexTable[353 + (kind << 2) + 3]];
               if (type == 4) {
                  String prefix = new StringBuffer().append(label).append(" : ").toString();
                  if (options[indexTable[353 + (kind << 2) + 1]] == 1) {
                     label = new StringBuffer().append(prefix).append(strings[9]).toString();
                  } else {
                     label = new StringBuffer().append(prefix).append(strings[10]).toString();
                  }
               }

               width = textWidth(font, label);
            } else {
               int w2 = textWidth(font, new StringBuffer().append(strings[indexTable[353 + (kind << 2) + 3]]).append(" : ").toString());
               width = w2 + 40 + 6 + 24;
            }

            int candidate = width;
            if (width > maxWidth) {
               maxWidth = candidate;
            }
         }
      }

      return maxWidth;
   }

   private static void startGame() {
      // Loads game strings and frames, then either resets round count and scores for the chosen
      // mode or keeps what handleCommand(15) restored.
      loadStrings(3);
      loadFrameGroup(2);
      nextBackground();
      gameEnded = false;
      nextPhase = -1;
      answeredRight = false;
      loadingStep = 0;
      resetProgress:
      if (!resumeRequested) {
         int level;
         switch((level = gameMode)) {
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
               // An unknown mode skips the reset.
               break resetProgress;
         }

         gameMode = level;

         for(int i = 0; i < 4; ++i) {
            players[i].previousScore = 0;
            players[i].score = 0;
            players[i].livesLeft = 3;
            players[i].streak = 0;
            players[i].correctCount = 0;
         }

         currentPlayer = 0;
         roundsPlayed = 0;
      }

      // The first question is prepared before the turn intro starts.
      prepareQuestion();
      gamePhase = 5;
      enterTurn();
      playMusic(6);
      playSound(10, 128, 1);
   }

   private static void nextBackground() {
      // Backgrounds 0, 2, 3 and 4 own frame groups 3-6, unloaded when left and loaded when
      // entered; the first call starts at index 0.
      if (backgroundIndex >= 0) {
         int track;
         switch((track = backgroundOrder[backgroundIndex])) {
            case 0:
               unloadFrameGroup(3);
               break;
            case 2:
               unloadFrameGroup(4);
               break;
            case 3:
               unloadFrameGroup(5);
               break;
            case 4:
               unloadFrameGroup(6);
         }

         backgroundIndex = ++backgroundIndex % 5;
      } else {
         backgroundIndex = 0;
      }

      int next;
      switch((next = backgroundOrder[backgroundIndex])) {
         case 0:
            loadFrameGroup(3);
            break;
         case 2:
            loadFrameGroup(4);
            break;
         case 3:
            loadFrameGroup(5);
            break;
         case 4:
            loadFrameGroup(6);
      }

   }

   private static void drawPortrait(int icon, int x, int y, boolean pressed) {
      // Frame 64 behind, the portrait 7+icon (highlighted) or 21+icon offset by (4,3), then frame
      // 65 or 63 on top.
      x += 4;
      y += 3;
      drawFrame(64, x, y, 20, 0);
      drawFrame((pressed ? 7 : 21) + icon, x, y, 20, 0);
      x -= 4;
      y -= 3;
      drawFrame(pressed ? 65 : 63, x, y, 20, 0);
   }

   private static void drawTitledPanel(String title, int unused, int y) {
      // Three-part panel: left cap 115, middle 114 tiled under the title, right cap 116, centred
      // on x 120 whatever the second argument.
      int width = textWidth(32771, title);
      int x = 120 - (width + 62) / 2;
      y -= 29;
      drawFrame(115, x, y, 20, 0);
      x += 31;
      int startX = x;
      saveClip();
      setClipRect(x, 0, width, 320);

      for(int i = 0; i < width; i += 32) {
         drawFrame(114, startX + i, y, 20, 0);
      }

      restoreClip();
      drawFrame(116, startX + width, y, 20, 0);
      drawText(32771, title, startX, y + (59 - fontHeight(0)) / 2, 20);
   }

   private static int getWobbleOffset() {
      int phase;
      // 0, 1, 2, 1, 0, -1, -2, -1 in 100-ms steps of clock.
      switch((phase = clock / 100 % 8)) {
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
            return phase;
      }
   }

   private static void drawPageTitle(String text, int y, boolean highlight) {
      // Arrows at x 32 and 196 move toward and away from the title together.
      textWidth(32771, text);
      leftArrowX = 32;
      leftArrowY = y + 3;
      rightArrowX = 196;
      rightArrowY = y + 3;
      int offset = getWobbleOffset();
      drawFrame(3, leftArrowX + offset, leftArrowY, 20, 0);
      drawFrame(4, rightArrowX - offset, rightArrowY, 20, 0);
      drawText(32773, text, 120, y, 17);
   }

   private static void drawTiledArea(int x, int y, int w, int h) {
      saveClip();
      setClipIntersect(x, y, w, h);

      for(int j = 0; j < h; j += 32) {
         for(int i = 0; i < w; i += 32) {
            drawFrame(66, x + i, y + j, 20, 0);
         }
      }

      restoreClip();
   }

   private static void drawSelectedItemFrame(int x, int y, int w, int h) {
      // Tiled fill 16 px wider on each side, then a border of 6-px pieces (frames 69-76) clipped
      // between the corners.
      int height = h;
      int width = w;
      int top = y;
      int left = x;
      left -= 16;
      width += 32;
      drawTiledArea(left, top, width, height);
      left -= 2;
      --top;
      width += 4;
      height += 4;
      saveClip();
      setClipIntersect(left + 6, 0, width - 12, 320);

      for(int i = 0; i < width; i += 6) {
         drawFrame(74, left + i, top, 20, 0);
         drawFrame(69, left + i, top + height, 36, 0);
      }

      restoreClip();
      setClipIntersect(0, top + 6, 240, height - 12);

      for(int i = 0; i < height; i += 6) {
         drawFrame(72, left, top + i, 20, 0);
         drawFrame(73, left + width, top + i, 24, 0);
      }

      restoreClip();
      drawFrame(75, left, top, 20, 0);
      drawFrame(76, left + width, top, 24, 0);
      drawFrame(70, left, top + height, 36, 0);
      drawFrame(71, left + width, top + height, 40, 0);
      restoreClip();
   }

   private static void drawItemFrame(int x, int y, int w, int h) {
      // Same as drawSelectedItemFrame with frames 77-84.
      x -= 16;
      w += 32;
      drawTiledArea(x, y, w, h);
      x -= 2;
      --y;
      w += 4;
      h += 4;
      saveClip();
      setClipIntersect(x + 6, 0, w - 12, 320);

      for(int i = 0; i < w; i += 6) {
         drawFrame(82, x + i, y, 20, 0);
         drawFrame(77, x + i, y + h, 36, 0);
      }

      restoreClip();
      setClipIntersect(0, y + 6, 240, h - 12);

      for(int i = 0; i < h; i += 6) {
         drawFrame(80, x, y + i, 20, 0);
         drawFrame(81, x + w, y + i, 24, 0);
      }

      restoreClip();
      drawFrame(83, x, y, 20, 0);
      drawFrame(84, x + w, y, 24, 0);
      drawFrame(78, x, y + h, 36, 0);
      drawFrame(79, x + w, y + h, 40, 0);
   }

   private static int inlineImageSize(int tile) {
      // Packed width<<16 | height: answer markers 16x16, trophies 68 high and standings rows 48
      // high; width 0 takes no room in the row.
      if (tile >= 1 && tile <= 4) {
         return 1048592;
      } else if (tile >= 3000 && tile < 9000) {
         return 68;
      } else {
         return tile >= 9000 ? 48 : 0;
      }
   }

   private static void playMusic(int state) {
      // Stops the current track and records this one with its end time from intTable[state+74];
      // the main loop calls nextMusic once it has passed.
      if (currentMusic >= 0) {
         stopSound(currentMusic);
      }

      currentMusic = state;
      musicEndTime = clock + intTable[state + 74];
      playSound(state, 128, 1);
   }

   private static void nextMusic() {
      // Outside a game track 4 plays, after a 5-s pause the first time; in a game the same track
      // repeats unless loadingRefresh is set, which alternates tracks 18 and 5.
      if (currentMusic >= 0) {
         stopSound(currentMusic);
      }

      if (!gameStarted) {
         if (currentMusic == -1) {
            currentMusic = 4;
            musicEndTime = clock + 5000;
            return;
         }

         currentMusic = 4;
      } else if (loadingRefresh || !gameStarted) {
         if (currentMusic == 18) {
            currentMusic = 5;
         } else {
            currentMusic = 18;
         }
      }

      if (currentMusic >= 0) {
         musicEndTime = clock + intTable[74 + currentMusic];
         playSound(currentMusic, 128, 1);
      }

   }

   private static void saveClip() {
      // A single saved slot: a second saveClip overwrites the first.
      savedClipX = clipX;
      savedClipY = clipY;
      savedClipWidth = clipWidth;
      savedClipHeight = clipHeight;
   }

   private static void restoreClip() {
      setClipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
   }

   // Narrows the saved clip to its intersection with the given rectangle.
   private static void setClipIntersect(int x, int y, int w, int h) {
      // It also saves the current clip, so a later restoreClip returns to it.
      int x1 = savedClipX >= x ? savedClipX : x;
      int y1 = savedClipY >= y ? savedClipY : y;
      int x2 = savedClipX + savedClipWidth <= x + w ? savedClipX + savedClipWidth : x + w;
      int y2 = savedClipY + savedClipHeight <= y + h ? savedClipY + savedClipHeight : y + h;
      saveClip();
      setClipRect(x1, y1, x2 - x1, y2 - y1);
   }

   // One step of a shift-register pseudo-random generator.
   private static int nextDeckRandom() {
      // Right shift, xoring in the mask when the bit shifted out was 1; the value stays below
      // 2^30.
      return deckSeed = deckSeed >> 1 ^ -(deckSeed & 1) & 536870953 & 1073741823;
   }

   private static void shuffleDeck() {
      // Rebuilds 0..n-1 and shuffles it from deckSeed, keeping the starting seed in
      // deckShuffleSeed for saveGame.
      for(int i = 0; i < questionDeck.length; ++i) {
         questionDeck[i] = i;
      }

      deckShuffleSeed = deckSeed;
      int length = questionDeck.length;

      // Fisher-Yates from the end with the deck generator.
      while(length > 0) {
         int j = nextDeckRandom() % length;
         if (--length != j) {
            int tmp = questionDeck[j];
            questionDeck[j] = questionDeck[length];
            questionDeck[length] = tmp;
         }
      }

   }

   private static void newDeck() {
      // Position past the end, so nextQuestion takes the last entry.
      shuffleDeck();
      deckPosition = questionDeck.length;
      nextQuestion();
   }

   private static void nextQuestion() {
      // Takes questions from the end of the deck, reshuffling with the generator's current state
      // when used up.
      do {
         resetKeys();
         --deckPosition;
         if (deckPosition < 0) {
            shuffleDeck();
            deckPosition = questionDeck.length - 1;
         }

         questionNumber = questionDeck[deckPosition];
         // Ten questions per string section 4+q/10; five sections are cached and the oldest
         // evicted.
         int slot = questionNumber / 10;

         int pos;
         for(pos = 0; pos < loadedSections.length && loadedSections[pos] != slot; ++pos) {
         }

         if (pos == loadedSections.length) {
            if (loadedSections[0] >= 0) {
               clearStrings(4 + loadedSections[0]);
            }

            for(int i = 1; i < loadedSections.length; ++i) {
               loadedSections[i - 1] = loadedSections[i];
            }

            loadStrings(slot + 4);
            loadedSections[loadedSections.length - 1] = slot;
         }

         // Questions from 438 on have picture 130+id; four pictures share frame group 7+id/4, and
         // five groups are cached.
         int entry = questionNumber;
         entry -= 438;
         if ((pictureId = entry >= 0 && entry < questionPictures.length ? questionPictures[entry] & 255 : -1) >= 0) {
            int group = pictureId / 4;

            int k;
            for(k = 0; k < loadedPictureGroups.length && loadedPictureGroups[k] != group; ++k) {
            }

            if (k == loadedPictureGroups.length) {
               if (loadedPictureGroups[0] >= 0) {
                  unloadFrameGroup(7 + loadedPictureGroups[0]);
               }

               for(k = 1; k < loadedPictureGroups.length; ++k) {
                  loadedPictureGroups[k - 1] = loadedPictureGroups[k];
               }

               loadFrameGroup(group + 7);
               loadedPictureGroups[loadedPictureGroups.length - 1] = group;
            }
         }

         resetKeys();
      } while(currentQuestion().length() == 0);

   }

   private static String currentQuestion() {
      // Empty question strings make nextQuestion pick again.
      return strings[117 + questionNumber * 5];
   }

    private static boolean splashStarted;
    private static boolean splashSoundPlayed;
    private static int splashStart;
    private static int deferredMenu;
    private static int returnMenu;
    private static int confirmItem;
    private static int confirmReturnKeys;
    private static int confirmCursor;
    private static String dialogText;
    /**
     * Volume read at startup, restored if sound is accepted at the splash confirmation (item 9).
     */
    private static byte savedVolume;

    public final void run() {
        initialized = false;
        scoreTableMode = -1;
        framePainted = true;
        textScrollKeys = 0;
        startScroll(0, 0);
        scrollPos = 0;
        scrollStepTime = 0;
        scrollStartTime = 0;
        shownText = null;
        try {
            // Resource i: 24 header bytes, 465 shorts into indexTable and 112 ints into intTable.
            openResource("i", 0L);
            dataHeader = new byte[24];
            readFully(0, 24, dataHeader);
            indexTable = new short[465];
            for (int i = 0; i < 465; i++) {
                indexTable[i] = dataStream.readShort();
            }
            intTable = new int[112];
            for (int i = 0; i < 112; i++) {
                intTable[i] = dataStream.readInt();
            }
            closeResource();
        } catch (Exception e) {
        }
        gameStarted = false;
        inGame = false;
        repaintNeeded = false;
        if (!initialized) {
            started = (int) System.currentTimeMillis();
            clock = 0;
            nowTick = 0;
            resetTiming();
            // Missing or wrong-sized options default to sound on with volume 0.
            if ((options = readRecord("ropt")) == null || options.length != 7) {
                options = new byte[7];
                for (int i = 0; i < 7; i++) {
                    options[i] = 0;
                }
                options[0] = 1;
                options[1] = 0;
            }
            // Sound starts off whatever was saved; the volume is kept for the splash confirmation.
            options[0] = 0;
            savedVolume = options[1];
            options[1] = 0;
            if (!soundInitialized) {
                initSound();
            }
            if (soundState[0] <= 0) {
                soundState[0] = 1;
                if (options[0] != 0) {
                    loadSounds();
                }
            }
            // At most 20 sprites.
            sprites = new Sprite[20];
            drawOrder = new int[20];
            spriteCount = 0;
            focusedSprite = -1;
            actorIndex = -1;
            actorAlive = false;
            listMode = false;
            cursor = 0;
            running = true;
            resetFocus(true);
            inSplash = true;
            deferredMenu = -1;
            splashStarted = false;
            menusReady = false;
            returnMenu = -1;
            confirmShown = false;
            nameBeingEdited = false;
            // Default setup: mode 1 with 2 players.
            gameMode = 1;
            playerCount = 2;
            players = new SessionData[4];
            for (int slot = 0; slot < 4; slot++) {
                players[slot] = new SessionData();
                players[slot].name = "";
                players[slot].scoreText = "";
                players[slot].score = 0;
                players[slot].avatar = slot;
                players[slot].livesLeft = 0;
            }
            answers = new String[4];
            for (int slot = 0; slot < 4; slot++) {
                answers[slot] = "";
            }
            trophies = new boolean[10];
            newTrophies = new boolean[10];
            for (int slot = 0; slot < 10; slot++) {
                newTrophies[slot] = false;
            }
            loadTrophies();
            // Five backgrounds in random order.
            backgroundOrder = new int[5];
            for (int slot = 0; slot < 5; slot++) {
                backgroundOrder[slot] = slot;
            }
            shuffle(backgroundOrder);
            backgroundIndex = -1;
            loadedSections = new int[5];
            for (int slot = 0; slot < loadedSections.length; slot++) {
                loadedSections[slot] = -1;
            }
            questionPictures = readResourceBytes(0, 62, 67, null);
            loadedPictureGroups = new int[5];
            for (int slot = 0; slot < loadedPictureGroups.length; slot++) {
                loadedPictureGroups[slot] = -1;
            }
            // 505 questions; the deck generator starts from 1 and is advanced 0-32767 steps so
            // each start gives a different order.
            questionDeck = new int[505];
            deckSeed = 1;
            // advance the generator by a random number of steps
            for (int n = nextRandom() & 0x7fff; n >= 0; n--) {
                nextDeckRandom();
            }
            newDeck();
            loadStrings(0);
            initialized = true;
            loadFrameGroup(0);
            bootFramesLoaded = true;
        }
        gameStarted = false;
        inGame = false;
        repaintNeeded = false;
        hidden = false;
        // visibility events are ignored until the tables and options are read
        booting = false;
        // The splash comes first; see enterMenu.
        enterMenu();
        resetKeys();
        // Runs until stopGame clears gameThread, checked again after each step that may block.
        while (gameThread != null) {
            idle = false;
            while (hidden) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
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
            // Holding the scroll keys adds 48 per ms of fixed-point velocity while the text can
            // move further.
            if (textScrollKeys != 0 && (textScrollKeys & 1) != 0) {
                if (isKeyPressed(131083) && !isScrolling() && (pageIndex > 0 || scrollPos > 0)) {
                    addVelocity(-frameTime * 48);
                }
                if (isKeyPressed(131085) && !isScrolling() && pageIndex < pageCount - 1) {
                    addVelocity(frameTime * 48);
                }
            }
            if (textEditorOpen) {
                repaintNeeded = true;
            } else {
                // keep the focused sprite inside the viewport
                if (keepFocusInView && focusedSprite != -1 && !sprites[focusedSprite].inverted) {
                    int current = focusedSprite;
                    int x = getSpriteX(current) + targetScrollX;
                    int y = getSpriteY(current) + targetScrollY;
                    int width = sprites[current].width;
                    int height = sprites[current].height;
                    int dx = 0;
                    int dy = 0;
                    // Shifts so the focused sprite plus margin fits; left and top win when it is
                    // larger than the viewport.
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
                    int nx = clampX(targetScrollX + dx);
                    int ny = clampY(targetScrollY + dy);
                    // Animates over 400 ms from the current animated position.
                    if (nx != targetScrollX || ny != targetScrollY) {
                        scrollAnimTime = 400;
                        startScrollX = currentScrollX();
                        startScrollY = currentScrollY();
                        targetScrollX = nx;
                        targetScrollY = ny;
                        scrollAnimStart = clock;
                    }
                }
                if (!isKeyPressed(repeatKey)) {
                    repeatKey = 0;
                } else {
                    // key repeat: first after 400 ms, then every 100 ms
                    int elapsed;
                    // Held 950 ms: moves at 400, then every 100 ms at 500 up to 900, six in all.
                    while ((elapsed = clock - repeatTime) > 400 && repeatCount < 1 || elapsed > 100 && repeatCount >= 1) {
                        moveFocus(repeatKey);
                        if (repeatCount < 1) {
                            repeatTime += 400;
                        } else {
                            repeatTime += 100;
                        }
                        repeatCount++;
                    }
                }
            }
            // On a phase change the old phase is left (scroll keys off, or scores fixed as
            // previous after standings), the new one entered and its timer and keys reset; then
            // the phase's update runs.
            if (inGame) {
                int handled;
                if (gameEnded) {
                    handled = 0;
                } else {
                    // New music when none is set or the track's time is up.
                    if (currentMusic < 0 || clock > musicEndTime) {
                        nextMusic();
                    }
                    if (nextPhase >= 0) {
                        switch (gamePhase) {
                            case 6:
                                setTextScrollKeys(0, true);
                                break;
                            case 7:
                                setTextScrollKeys(0, true);
                                break;
                            case 9:
                                ranking = null;
                                for (int i = 0; i < playerCount; i++) {
                                    players[i].previousScore = players[i].score;
                                }
                                break;
                            default:
                                break;
                        }
                        switch (nextPhase) {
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
                                roundTitle = replacePlaceholder(strings[112], new StringBuffer().append("").append(roundsPlayed + 1).toString(), 1);
                                break;
                            default:
                                break;
                        }
                        phaseStartTime = clock;
                        gamePhase = nextPhase;
                        nextPhase = -1;
                        resetKeys();
                    }
                    switch (gamePhase) {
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
                    repaintNeeded = true;
                    handled = 1;
                }
                // Game ended: unload game strings and frames and return to the menu.
                if (handled == 0) {
                    if (gameThread == null) {
                        return;
                    }
                    clearStrings(3);
                    unloadFrameGroup(2);
                    resetTiming();
                    gameStarted = false;
                    inGame = false;
                    repaintNeeded = false;
                    enterMenu();
                    resetKeys();
                }
            } else if (!updateMenu()) {
                if (gameThread == null) {
                    return;
                }
                repaintNeeded = false;
                inGame = true;
                if (!gameStarted) {
                    clearDialog();
                    resetTiming();
                    gameStarted = true;
                    startGame();
                } else if (savedLayoutText != null) {
                    layoutText(savedLayoutTag, savedLayoutFont, savedLayoutText, savedLayoutWidth, savedLayoutHeight, false, savedLayoutCentered);
                    textScrollKeys = savedTextScrollKeys;
                }
                resetKeys();
            }
            if (gameThread == null) {
                return;
            }
            updateScroll();
            // Waits for paint; needsRepaint lets others ask for another frame.
            if (repaintNeeded) {
                instance.requestRepaint();
                // wait until the frame has been painted
                do {
                    needsRepaint = false;
                    try {
                        Thread.yield();
                    } catch (Exception e) {
                    }
                } while (!framePainted || needsRepaint);
                repaintNeeded = false;
            } else {
                if (gameThread == null) {
                    return;
                }
                try {
                    Thread.yield();
                } catch (Exception e) {
                }
            }
            // Idle in the menus with no key for 10 s: sleep on keyLock up to 10 s, woken by
            // keyPressed.
            if (!inGame & idle & lastKeyTime + 10000 < (int) System.currentTimeMillis()) {
                synchronized (keyLock) {
                    try {
                        keyLock.wait(10000L);
                    } catch (Exception e) {
                        lastKeyTime = (int) System.currentTimeMillis();
                    }
                }
            }
        }
    }

    public static void stopGame() {
        // Ends both the main loop and any editText loop; options are saved.
        gameThread = null;
        stopAllSounds();
        saveOptions();
    }

    // Leaves the running game for the menu (back key in game, hideNotify).
    private static void pauseGame() {
        // The game stays loaded; updateMenu returns to it later.
        stopAllSounds();
        inGame = false;
        enterMenu();
    }

    private static void enterMenu() {
        // Splash: load its frames and strings, force sound off and show the confirmation for item
        // 9.
        if (inSplash) {
            loadFrameGroup(1);
            loadStrings(1);
            options[0] = 0;
            confirmAction(9);
            return;
        }
        // Paused game: back to returnMenu or menu 2.
        startRequested = false;
        menuDepth = -1;
        if (gameStarted) {
            if (returnMenu != -1) {
                pushMenu(returnMenu);
                returnMenu = -1;
            } else {
                pushMenu(2);
            }
            stopAllSounds();
            return;
        }
        // First entry loads names and resumes a saved game flagged by options[6].
        loadStrings(2);
        if (!menusReady) {
            nameClipLeft = 0;
            nameClipRight = 0;
            loadSlotNames();
            if (options[6] != 0) {
                options[6] = 0;
                saveOptions();
                handleCommand(15);
            }
            menusReady = true;
        }
        // Main menu, then any deferred submenu on top.
        pushMenu(0);
        if (deferredMenu != -1) {
            pushMenu(deferredMenu);
            deferredMenu = -1;
        }
    }

    private static void clearDialog() {
        clearStrings(2);
        dialogText = null;
    }

    // Splash and menu frame; false once the menu is left for a game.
    private static boolean updateMenu() {
        // Splash: set up the slide on the first frame (or skip it when resuming), start music
        // after 3 s, and leave once phase 2 is reached by queuing a key.
        if (inSplash) {
            if (!confirmShown) {
                if (!splashStarted) {
                    splashX = 15728640;
                    splashPhase = 0;
                    splashStart = splashPhaseStart = clock;
                    splashSpeed = 131072;
                    splashFrame = 112;
                    splashSoundPlayed = false;
                    if (options[6] != 0) {
                        splashPhase = 666;
                        instance.keyPressed(indexTable[15] - 50);
                    }
                    splashStarted = true;
                }
                if (!splashSoundPlayed && clock - splashStart >= 3000) {
                    playMusic(17);
                    splashSoundPlayed = true;
                }
                if (splashPhase == 2) {
                    splashPhase = 666;
                    instance.keyPressed(indexTable[15] - 50);
                }
            }
            repaintNeeded = true;
            return true;
        }
        if (startRequested) {
            return false;
        }
        // Keeps the cursor row visible.
        while (firstVisible > itemIndex) {
            firstVisible--;
        }
        while (firstVisible + visibleRows <= itemIndex) {
            firstVisible++;
        }
        measureItems();
        inMenu = true;
        if (currentMusic < 0 || clock > musicEndTime) {
            nextMusic();
        }
        repaintNeeded = true;
        return true;
    }

    // Menu items are four shorts each in indexTable from 353: kind, argument, state, label.
    private static boolean confirmAction(int item) {
        // An item whose argument field is 1 first opens a page asking with strings[88] for item 7
        // or strings[3] with the item's label as %1, and returns false; while confirmShown is set
        // the same call returns true.
        short kind = indexTable[353 + ((item << 2) + 1)];
        if (!confirmShown && kind == 1) {
            confirmShown = true;
            confirmItem = item;
            confirmReturnKeys = textScrollKeys;
            if ((dialogText = item == 7 ? strings[88] : null) == null) {
                dialogText = replacePlaceholder(strings[3], strings[indexTable[353 + ((item << 2) + 3)]], 1);
            }
            openTextView(32772, new StringBuffer().append("\u0016").append(dialogText).toString(), 18, contentTop(), 204, 287 - contentTop(), 0, 0, 12, false);
            setTextScrollKeys(-1, false);
            confirmCursor = 0;
            return false;
        }
        return true;
    }

    private static void activateItem(int item, int action) {
        // Kind 1 opens submenu arg, 4 toggles options[arg], 5 adjusts slider arg (action 1 toggle,
        // 2 up, 3 down), 2 runs built-in items and 3 goes to handleCommand; kinds 2 and 3 may ask
        // first.
        short kind = indexTable[353 + (item << 2)];
        short arg = indexTable[353 + ((item << 2) + 1)];
        if (kind == 1 && action == 1) {
            pushMenu(arg);
        }
        if (kind == 4 && action == 1) {
            options[arg] = (byte) (1 - options[arg]);
            saveOptions();
            if (arg == 0) {
                stopAllSounds();
                playSound(3, 128, 1);
            }
            optionChanged(arg);
        }
        if (kind == 5) {
            if (action == 1) {
                adjustOption(arg, 100);
            }
            if (action == 2) {
                adjustOption(arg, 1);
            }
            if (action == 3) {
                adjustOption(arg, -1);
            }
            if (arg == 0 && options[arg] == 0) {
                stopAllSounds();
            }
            saveOptions();
            optionChanged(arg);
        }
        if (kind == 2 && action == 1 && confirmAction(item)) {
            // Item 10 starts a game, 5 ends the application, 12 goes back.
            if (item == 10) {
                startRequested = true;
            }
            if (item == 5) {
                midlet.destroyApp(false);
            }
            if (item == 12) {
                popMenu();
            }
            // Yes re-runs the pending item while confirmShown is still true so confirmAction lets
            // it through, then closes the page.
            if (item == 13) {
                if (confirmItem != -1) {
                    activateItem(confirmItem, 1);
                    confirmShown = false;
                    setTextScrollKeys(confirmReturnKeys, false);
                } else {
                    confirmShown = false;
                }
            }
            if (item == 14) {
                confirmShown = false;
                if (confirmItem != -1) {
                    setTextScrollKeys(confirmReturnKeys, false);
                }
            }
            // Resets all four score tables, the save, trophies, names and option counters, and
            // deals a new deck.
            if (item == 7) {
                int mode = scoreTableMode;
                for (int k = 0; k < 4; k++) {
                    resetScoreTable(k);
                }
                loadScoreTable(mode);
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
                newDeck();
            }
            // Sound accepted: volume back to the saved level, or 64 if it was 0, and sounds
            // loaded.
            if (item == 9) {
                options[1] = savedVolume;
                if (options[1] == 0) {
                    options[1] = 64;
                }
                options[0] = 1;
                setVolume(options[1]);
                loadSounds();
            }
        }
        if (kind == 3 && action == 1 && confirmAction(item)) {
            handleCommand(item);
        }
    }

    private static void handleKey(int key) {
        if (startRequested) {
            return;
        }
        if (confirmShown) {
            if (matchesKey(key, 196623)) {
                playSound(1, 128, 1);
                activateItem(13, 1);
            }
            if (matchesKey(key, 43)) {
                playSound(1, 128, 1);
                activateItem(14, 1);
            }
            if (matchesKey(key, 131083) && --confirmCursor < 0) {
                confirmCursor = 0;
            }
            if (matchesKey(key, 131085) && ++confirmCursor >= textPageCount - 1) {
                confirmCursor = textPageCount - 1;
            }
        } else if (inSplash) {
            if (splashStarted) {
                int proceed;
                if (splashPhase != 666 && !matchesKey(key, 196616)) {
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
                    unloadFrameGroup(1);
                    clearStrings(1);
                    enterMenu();
                    resetKeys();
                }
            }
        } else {
            switch (menuType) {
                case 0:
                case 5: {
                    int step = 0;
                    if (matchesKey(key, 131083)) {
                        step = -1;
                        playSound(2, 128, 1);
                    }
                    if (matchesKey(key, 131085)) {
                        step = 1;
                        playSound(2, 128, 1);
                    }
                    // move the cursor, wrapping around, until a selectable item is reached
                    while (step != 0) {
                        blinkOn = true;
                        lastBlinkTime = clock;
                        if ((itemIndex += step) < 0) {
                            itemIndex = itemCount - 1;
                        }
                        if (itemIndex >= itemCount) {
                            itemIndex = 0;
                        }
                        if (indexTable[353 + ((itemList[itemIndex] << 2) + 2)] == 0) {
                            step = 0;
                        }
                    }
                    int item = itemList[itemIndex];
                    if (!matchesKey(key, 196623) && !matchesKey(key, 131096) && !matchesKey(key, 131098)) {
                        break;
                    }
                    int action = 1;
                    if (matchesKey(key, 196623)) {
                        playSound(1, 128, 1);
                    } else if (matchesKey(key, 131096)) {
                        action = 2;
                    } else if (matchesKey(key, 131098)) {
                        action = 3;
                    }
                    activateItem(item, action);
                    break;
                }
                case 2:
                    if (menuDepth >= 0) {
                        int page = menuStack[menuDepth];
                        if (!nameBeingEdited) {
                            switch (page) {
                                case 8:
                                    if (matchesKey(key, 131076)) {
                                        cycleMode(false);
                                    }
                                    if (matchesKey(key, 131078)) {
                                        cycleMode(true);
                                    }
                                    if (matchesKey(key, 43)) {
                                        popMenu();
                                        setTextScrollKeys(0, true);
                                        playSound(1, 128, 1);
                                    }
                                    if (matchesKey(key, 131072)) {
                                        scrollText(4);
                                    }
                                    if (matchesKey(key, 131074)) {
                                        scrollText(2);
                                    }
                                    break;
                                case 9:
                                    if (matchesKey(key, 43)) {
                                        popMenu();
                                        setTextScrollKeys(0, true);
                                        playSound(1, 128, 1);
                                    }
                                    if (matchesKey(key, 131076)) {
                                        cycleTrophy(-1);
                                    }
                                    if (matchesKey(key, 131078)) {
                                        cycleTrophy(1);
                                    }
                                    break;
                                case 10:
                                    if (matchesKey(key, 43)) {
                                        popMenu();
                                        setTextScrollKeys(0, true);
                                        playSound(1, 128, 1);
                                    }
                                    break;
                                case 13:
                                    if (matchesKey(key, 43) && !nameBeingEdited) {
                                        saveSlotNames();
                                        clearSprites();
                                        popMenu();
                                        playSound(0, 128, 1);
                                        break;
                                    }
                                    if (focusedId() >= 1001 && focusedId() <= 1004) {
                                        int slot = focusedId() - 1001;
                                        if (matchesKey(key, 131076)) {
                                            cycleAvatar(false, slot);
                                        }
                                        if (matchesKey(key, 131078)) {
                                            cycleAvatar(true, slot);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (matchesKey(key, 131083) || matchesKey(key, 131085)) {
                        blinkOn = true;
                        lastBlinkTime = clock;
                    }
                    return;
                default:
                    break;
            }
            if (matchesKey(key, 43)) {
                playSound(0, 128, 1);
                if (menuDepth == 0) {
                    if (gameStarted) {
                        activateItem(10, 1);
                    } else {
                        activateItem(5, 1);
                    }
                } else {
                    activateItem(12, 1);
                }
            }
        }
    }
}
