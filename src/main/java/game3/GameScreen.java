package game3;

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
    private static int[] crcTable;
    private static int crcValue;
    private static int pngFlag;
    private static int srcDataSize;
    private static boolean pngFlag3;
    private static byte[] IHDR_type = "IHDR".getBytes();
    private static byte[] paletteChunkType = "PLTE".getBytes();
    private static byte[] TRNS_type = "tRNS".getBytes();
    private static byte[] IEND_type = "IEND".getBytes();
    private static byte[] IDAT_type = "IDAT".getBytes();
    private static short[][] palettes;
    private static boolean palettesLoaded = false;
    private static byte[] fullBytes = new byte[4096];
    private static byte[] io = new byte[97943];
    private static int colorFlag3;
    private static boolean isUsingSrc;
    private static int PNG_w;
    private static int PNG_h;
    private static byte[] fio = new byte[97943];
    private static int chunkOldPos;
    private static Image[] layerImages = new Image[194];
    private static int[] frameOps = new int[194];
    private static int srcDataOffset;
    private static int gameValue1 = 0;
    private static int gameValue2 = 0;
    private static byte[] soundStates;
    private static Player bgmPlayer;
    private static int volume = 100;
    private static Object[] soundPlayers;
    private static boolean soundInitialized = false;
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
    private static short[] spriteTable;
    private static int[] gameValues2;
    private static boolean gameFlag3;
    private static boolean gameFlag4;
    private static long longValue1;
    private static byte byteValue1;
    private static boolean gameFlag5;
    private static int gameValue19;
    private static DataInputStream dataStream;
    private static String[] texts = new String[2550];
    private static int[] gameValues3 = new int[20];
    private static boolean[] gameFlags1 = new boolean[111];
    private static boolean[] gameFlags2 = new boolean[20];
    private static int gameValue20 = 0;
    private static boolean gameFlag6;
    private static Graphics gtemp;
    private static boolean gameFlag7 = false;
    private static boolean gameFlag8;
    private static ByteArrayOutputStream byteOut;
    private static DataOutputStream dataOut;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataIn;
    private static boolean gameFlag9;
    private static boolean gameFlag10;
    private static boolean gameFlag11;
    public static boolean gameFlag12;
    private static boolean gameFlag13;
    private static boolean gameFlag14 = false;
    private static Scene scene;
    public static Thread thread;
    private static GameScreen instance;
    private static int gameValue21;
    private static Object lock = new Object();
    private static boolean gameFlag15;
    private static boolean gameFlag16;
    private static boolean gameFlag17;
    private static boolean gameFlag18;
    private static boolean gameFlag19;
    private static boolean gameFlag20;
    private static int gameValue22;
    private static String gameText1;
    private static int[] gameValues4 = new int[6];
    private static int[] gameValues5 = new int[6];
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
    private static Entity[] entities;
    private static int gameValue33;
    private static int gameValue34;
    private static int gameValue35;
    private static int gameValue36;
    private static int gameValue37;
    private static int gameValue38;
    private static int gameValue39;
    private static int gameValue40;
    private static boolean gameFlag22;
    private static int gameValue41;
    private static int gameValue42;
    private static int gameValue43;
    private static int gameValue44;
    private static int gameValue45;
    private static Element[] elements;
    private static int[] gameValues7;
    private static boolean gameFlag23;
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
    private static int gameValue66;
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
    private static Random random;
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
    private static Node[] nodes;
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

    private static void updateCrc(byte[] value, int offset) {
        if (crcTable == null) {
            crcTable = new int[256];

            int i = 0;
            while (i < 256) {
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

        for (int i = 0; i < offset; i++) {
            crcValue = crcTable[(crcValue ^ value[i]) & 255] ^ crcValue >>> 8;
        }
    }

    private static void putInt(int value, int i) {
        fullBytes[value] = (byte) (i >> 24);
        fullBytes[value + 1] = (byte) (i >>> 16);
        fullBytes[value + 2] = (byte) (i >>> 8);
        fullBytes[value + 3] = (byte) i;
    }

    private static void appendBytes(byte[] value, int offset) {
        for (int i = 0; i < offset; i++) {
            io[pngFlag++] = value[i];
        }
    }

    private static void appendInt(int value) {
        io[pngFlag++] = (byte) (value >> 24);
        io[pngFlag++] = (byte) (value >>> 16);
        io[pngFlag++] = (byte) (value >>> 8);
        io[pngFlag++] = (byte) value;
    }

    private static void writeChunk(byte[] value, int offset) {
        crcValue = -1;
        appendInt(offset);
        appendBytes(value, 4);
        appendBytes(fullBytes, offset);
        updateCrc(value, 4);
        updateCrc(fullBytes, offset);
        appendInt(~crcValue);
    }

    // Builds an uncompressed PNG at the start of io from the raw pixels read at srcPos.
    private static int encodePng(int srcPos) {
        pngFlag = 0;

        byte[] buf = new byte[]{(byte) -119, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10};
        appendBytes(buf, 8);
        int width = isUsingSrc ? PNG_h : PNG_w;
        int height = isUsingSrc ? PNG_w : PNG_h;
        int paletteIndex = colorFlag3;

        putInt(0, width);
        putInt(4, height);
        fullBytes[8] = 8;

        // index 255 means true-colour pixels with alpha instead of a palette
        if (pngFlag3 = (paletteIndex == 255)) {
            fullBytes[9] = 6;
        } else {
            fullBytes[9] = 3;
        }

        fullBytes[10] = 0;
        fullBytes[11] = 0;
        fullBytes[12] = 0;

        writeChunk(IHDR_type, 13);

        if (paletteIndex != 255) {
            for (int j = 1; j < palettes[paletteIndex].length; ++j) {
                int color = palettes[paletteIndex][j];
                int r = color >> 11 & 31;
                fullBytes[j * 3] = (byte) ((r << 3) + (r >> 2));
                int g = color >> 5 & 63;
                fullBytes[j * 3 + 1] = (byte) ((g << 2) + (g >> 4));
                int b = color & 31;
                fullBytes[j * 3 + 2] = (byte) ((b << 3) + (b >> 2));
            }

            writeChunk(paletteChunkType, palettes[paletteIndex].length * 3 + 3);
            writeChunk(TRNS_type, 1);
        }

        srcDataOffset = srcPos - chunkOldPos;

        fullBytes[0] = 0x78;
        fullBytes[1] = -38;
        writeChunk(IDAT_type, 2);

        // Adler-32 sums of the stored zlib stream
        int s1 = 1;
        int s2 = 0;
        int dataLen = (width + 1) * height;
        int readPos = 0;

        do {
            int sourceLength = dataLen;
            if (paletteIndex == 255 && sourceLength > 1015) {
                sourceLength = 1015;
            } else if (sourceLength > 4087) {
                sourceLength = 4087;
            }
            dataLen -= sourceLength;

            if (paletteIndex == 255) {
                int p = 0;
                for (int l = 0; l < sourceLength; ++l) {
                    int o = 0;
                    if (readPos % (width + 1) != 0) {
                        int blue = io[srcPos++];
                        int green = io[srcPos++];
                        int red = io[srcPos++];
                        int alpha = io[srcPos++];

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

                        fullBytes[p + 5] = (byte) red;
                        s1 += red;
                        s2 += s1;
                        s1 %= 65521;
                        s2 %= 65521;
                        ++p;
                        fullBytes[p + 5] = (byte) green;
                        s1 += green;
                        s2 += s1;
                        s1 %= 65521;
                        s2 %= 65521;
                        ++p;
                        fullBytes[p + 5] = (byte) blue;
                        s1 += blue;
                        s2 += s1;
                        s1 %= 65521;
                        s2 %= 65521;
                        ++p;
                        o = alpha;
                    }

                    ++readPos;
                    fullBytes[p + 5] = (byte) o;
                    if (o < 0) {
                        o += 256;
                    }

                    s1 += o;
                    s2 += s1;
                    s1 %= 65521;
                    s2 %= 65521;
                    ++p;
                }
                sourceLength = p;
            } else {
                for (int l = 0; l < sourceLength; ++l) {
                    int o = 0;
                    if (readPos % (width + 1) != 0) {
                        o = io[srcPos++];
                    }
                    ++readPos;
                    fullBytes[l + 5] = (byte) o;

                    if (o < 0) {
                        o += 256;
                    }

                    s1 += o;
                    s2 += s1;
                    s1 %= 65521;
                    s2 %= 65521;
                }
            }

            if (dataLen == 0) {
                fullBytes[0] = 1;
            } else {
                fullBytes[0] = 0;
            }

            fullBytes[1] = (byte) sourceLength;
            fullBytes[2] = (byte) (sourceLength >>> 8);
            fullBytes[3] = (byte) (65535 - sourceLength);
            fullBytes[4] = (byte) (65535 - sourceLength >>> 8);
            writeChunk(IDAT_type, sourceLength + 5);
        } while (dataLen > 0);

        putInt(0, (s2 << 16) + s1);
        writeChunk(IDAT_type, 4);
        writeChunk(IEND_type, 0);
        srcDataSize = pngFlag;
        return srcPos;
    }

    private static Image decodeImage(byte[] data, int srcBytesPos, int length) {
        Image img;
        return img = Image.createImage(data, 0, length);
    }

    private static void lateralReverseImage(boolean mirrorX, boolean mirrorY) {
        isUsingSrc = false;
        int m = 1;
        int k = 0;
        int i = chunkOldPos + srcDataOffset;
        int srcPos = srcDataOffset;

        if (mirrorX) {
            m = -1;

            i += (pngFlag3 ? PNG_w - 1 << 2 : PNG_w - 1);
            if (!mirrorY) {
                k = PNG_w << 1;
            }
        }

        if (mirrorY) {
            i += (pngFlag3 ? PNG_w * (PNG_h - 1) << 2 : PNG_w * (PNG_h - 1));

            if (!mirrorX) {
                k = -PNG_w << 1;
            }
        }

        for (int j = 0; j < PNG_h; ++j) {
            for (int n = 0; n < PNG_w; ++n) {
                io[i] = fio[srcPos];
                if (pngFlag3) {
                    io[i + 1] = fio[srcPos + 1];
                    io[i + 2] = fio[srcPos + 2];
                    io[i + 3] = fio[srcPos + 3];
                    i += m << 2;
                    srcPos += 4;
                } else {
                    i += m;
                    srcPos++;
                }
            }
            i += (pngFlag3 ? k << 2 : k);
        }
    }

    // Same as lateralReverseImage, but also swaps rows and columns.
    private static void lateralReverseImageOut(boolean mirrorX, boolean mirrorY) {
        isUsingSrc = true;
        int m = PNG_h;
        int k = -PNG_w * PNG_h + 1;
        int i = chunkOldPos + srcDataOffset;
        int srcPos = srcDataOffset;
        if (mirrorX && mirrorY) {
            m = -PNG_h;
            k = PNG_h * PNG_w - 1;

            i += (pngFlag3 ? PNG_w * PNG_h - 1 << 2 : PNG_w * PNG_h - 1);
        } else if (mirrorX) {
            k = -PNG_h * PNG_w - 1;

            i += (pngFlag3 ? PNG_h - 1 << 2 : PNG_h - 1);
        } else if (mirrorY) {
            k = PNG_h * PNG_w + 1;
            m = -PNG_h;

            i += (pngFlag3 ? PNG_h * (PNG_w - 1) << 2 : PNG_h * (PNG_w - 1));
        }

        for (int j = 0; j < PNG_h; ++j) {
            for (int n = 0; n < PNG_w; ++n) {
                io[i] = fio[srcPos];
                if (pngFlag3) {
                    io[i + 1] = fio[srcPos + 1];
                    io[i + 2] = fio[srcPos + 2];
                    io[i + 3] = fio[srcPos + 3];
                    i += m << 2;
                    srcPos += 4;
                } else {
                    i += m;
                    srcPos++;
                }
            }
            i += (pngFlag3 ? k << 2 : k);
        }
    }

    private static int getSpriteIndex(int k, int base) {
        k = spriteTable[k + 94];

        if (base != 0) {
            int n;

            // transformed frames follow the base image, the list ends with 15
            while ((n = frameOps[k]) != 15) {
                k++;
                if (n == base) {
                    return k;
                }
            }
            return k;
        } else {
            return k;
        }
    }

    private static int getSpriteH(int k) {
        k = getSpriteIndex(k, 0);
        return layerImages[k].getHeight();
    }

    private static int getSpriteW(int k) {
        k = getSpriteIndex(k, 0);
        return layerImages[k].getWidth();
    }

    private static void sprite_loadFrame(int id) {
        int frameStart = spriteTable[id + 82];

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
        if (layerImages[frameStart] == null) {
            try {
                StringBuffer b = new StringBuffer().append("g").append(id);
                String fileName = b.toString();

                openResource(fileName, 0L);

                while (frameStart < spriteTable[82 + (id + 1)]) {
                    updateLoading(2, frameStart);
                    frameStart = readFrame(frameStart);
                }
                closeResource();
            } catch (Exception e) {
            }
        }
    }

    private static void sprite_releaseFrame(int id) {
        int frameStart = spriteTable[id + 82];

        while (frameStart < spriteTable[82 + (id + 1)]) {
            layerImages[frameStart++] = null;
        }
    }

    private static int readFrame(int k) {
        try {
            PNG_w = dataStream.readUnsignedShort();
            PNG_h = dataStream.readUnsignedShort();
            int imageSize = ((colorFlag3 = dataStream.readUnsignedByte()) == 255 ? PNG_w << 2 : PNG_w) * PNG_h;
            int d;
            readFully(d = 97943 - imageSize - 1, imageSize, io);

            isUsingSrc = false;
            int l = imageSize;
            int s = d;
            chunkOldPos = d;

            for (int i = 0; i < l; i++) {
                fio[i] = io[i + s];
            }
            encodePng(d);
            layerImages[k] = decodeImage(io, 0, srcDataSize);

            int count;
            byte temp;

            if ((count = (temp = dataStream.readByte()) & 0xF) > 0) {
                int[] dstInt_SC = new int[count];

                for (int i = 0; i < dstInt_SC.length; i++) {
                    dstInt_SC[i] = dataStream.readByte();
                }

                for (int i = 0; i < dstInt_SC.length; ++i) {
                    int j = dstInt_SC[i];

                    for (int n = 0; n < srcDataOffset; n++) {
                        io[n + chunkOldPos] = fio[n];
                    }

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
                    encodePng(chunkOldPos);
                    layerImages[k + 1] = decodeImage(io, 0, srcDataSize);
                    frameOps[k] = dstInt_SC[i];
                    ++k;
                }
                frameOps[k] = 15;
            }
        } catch (Exception e) {
        }
        return k + 1;
    }

    private static void drawSprite(int id, int offsetX, int offsetY, int anchor, int transToDraw) {
        int w = getSpriteW(id);
        int h = getSpriteH(id);

        if (transToDraw == 1 || transToDraw == 3 || transToDraw == 6 || transToDraw == 7) {
            int temp = w;
            w = h;
            h = temp;
        }
        offsetX -= getSpriteAnchorX(anchor, w);
        offsetY -= getSpriteAnchorY(anchor, h);
        int sp = getSpriteIndex(id, transToDraw);
        gtemp.drawImage(layerImages[sp], offsetX, offsetY, 0);
    }

    private static String getProtocol(int k) {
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
            if (soundPlayers[i] instanceof Player) {
                try {
                    ((VolumeControl) ((Player) soundPlayers[i]).getControl("VolumeControl")).setLevel(volume);
                } catch (Exception e) {
                }
            }
        }

        if (bgmPlayer instanceof Player) {
            try {
                ((VolumeControl) ((Controllable) bgmPlayer).getControl("VolumeControl")).setLevel(volume);
            } catch (Exception e) {
            }
        }
    }

    private static void initSound() {
        soundStates = new byte[1];
        soundPlayers = new Object[17];
        for (int i = 0; i < 1; i++) {
            soundStates[0] = 0;
        }
        soundInitialized = true;
    }

}
