package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 *  Handles all the graphics of the game.
 *
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] values;
    private static int counter;
    private static byte[] pngEnd = "IEND".getBytes();
    private static boolean pending = false;
    private static byte[] dataBuffer = new byte[137800];
    private static int dataLength;
    private static byte[] backBuffer = new byte[137800];
    private static int backLength;
    private static int indexStart = 0;
    private static int indexEnd = 0;
    private static byte[] resourceData;
    private static Player player;
    private static Font boldFont = Font.getFont(64, 1, 0);
    private static Font largeBoldFont = Font.getFont(64, 1, 16);
    private static int lastIndex = -1;
    private static int pendingIndex = -1;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int clock;
    private static int step;
    private static int stepCount;
    private static int[] rect = new int[4];
    private static byte[] settings;
    private static byte[] saveData;
    private static short[] shortTable;
    private static long lastTime;
    private static byte screenMode;
    private static String[] strings = new String[2642];
    private static int[] slotValues = new int[20];
    private static Graphics graphics;
    private static boolean paused = false;
    private static boolean running;
    private static ByteArrayInputStream byteIn;
    private static DataInputStream dataReader;
    private static boolean loaded;
    private static boolean awaitingInput;
    private static int cursor;
    private static int lastKeyCode;
    private static boolean keyHandled;
    private static int clipLeft;
    private static int clipRight;
    private static int clipTop;
    private static int clipBottom;
    private static int spriteCount;
    private static Sprite[] sprites;
    private static int[] drawOrder;
    private static int ackCount;
    private static boolean actorAlive;
    private static boolean boundsChanged;
    private static boolean actorHit;
    private static boolean actorJump;
    private static boolean actorFall;
    private static boolean actorClimb;
    private static boolean actorDuck;
    private static boolean actorReady;
    private static int actorX;
    private static int actorY;
    private static int actorVx;
    private static int actorVy;
    private static int actorFrame;
    private static int actorTimer;
    private static int actorState;
    private static int actorHealth;
    private static int actorScore;
    private static boolean cameraMoving;
    private static boolean cameraLocked;
    private static int cameraX;
    private static int cameraY;
    private static int cameraZoom;
    private static int[] counters2;
    private static String[] highNames;
    private static String hint;
    private static int[] languageOffsets;
    private static String[] languageNames;
    private static int saveCount;
    private static int selectedSlot;
    private static boolean hasNext;
    private static String editedName;
    private static int clipLeft2;
    private static int clipRight2;
    private static SaveSlot[] savenable;
    private static boolean loadRequested;


    /**
     *  Interpolates values.
     */
    private static int interpolate(int ai, int i, int j, int k) {
         int l;

        if (j < 0)
            return ai;
        if (j > k)
            return i;
        if ((l = (ai * (k - (j * (-(j << 8) / k + 0x200) >> 8)) + i * (j * (-(j << 8) / k + 0x200) >> 8)) / k) < (ai < i ? ai : i))
            l = ai < i ? ai : i;
        if (l > (ai > i ? ai : i))
            l = ai > i ? ai : i;
        return l;
    }


    /**
     *  Returns a selected choices ID.
     */
    private static int getCurrentId() {
              return ackCount == -1 ? -1 : sprites[ackCount].id;
    }


    /**
     *  Returns a sprites array index based on its ID.
     */
    private static int indexOfId(int ai) {
              for (int i = 0; i < spriteCount; i++)
                  if (sprites[i].id == ai)
                      return i;

              return -1;
    }


    /**
     *  Activates an automatic scrolling of a static image.
     */
    private static void setAutoScroll(boolean flag) {
              boundsChanged = !flag;
              actorHit = flag;
    }


    /**
     *  Moves a static image to a coordinate and gives it a fixed size of 36x48.
     */
    private static void moveSprite(int ai, int i, int l, int k, int m) {
         int i1;

        if ((i1 = indexOfId(ai)) == -1)
            return;
        sprites[i1].anchorX = i;
        sprites[i1].anchorY = l;
        sprites[i1].width = 36;
        sprites[i1].height = 48;
        computeAnchor(sprites[i1]);
        clipLeft = 0x7fffffff;
        clipTop = 0x7fffffff;
        clipRight = -2147483648;
        clipBottom = -2147483648;
        for (int k2 = 0; k2 < spriteCount; k2++) {
            Sprite sprite = sprites[k2];
            int j2 = getSpriteX(k2);
            int l2 = getSpriteY(k2);
            int l1 = j2 + sprite.width;
            int k1 = l2 + sprite.height;
            if (j2 < clipLeft)
                clipLeft = j2;
            if (l2 < clipTop)
                clipTop = l2;
            if (l1 > clipRight)
                clipRight = l1;
            if (k1 > clipBottom)
                clipBottom = k1;
        }

    }


    /**
     *  Changes whether a sprite is active.
     */
    private static void setSpriteEnabled(int id, boolean param) {
       int lvl = indexOfId(id);
       if (lvl != -1)
          {
             sprites[lvl].active = param;
          }
    }


    /**
     *  Computes a predefined sprite coordinates to be used later.
     */
    private static void computeAnchor(Sprite sprite) {
         int i = sprite.anchor;
         int j = sprite.align;
         int k = 0;
         int l = 0;
        if ((j & 0x10) == 0)
        {
            if ((i & 8) != 0)
                k = 2;
            if ((i & 1) != 0)
                k = 1;
            if ((j & 8) != 0)
                k = -k;
        } else
        {
            if ((i & 4) != 0)
                k = 1;
            if ((i & 8) != 0)
                k = -1;
        }
        if ((j & 0x20) == 0)
        {
            if ((i & 0x20) != 0)
                l = 2;
            if ((i & 2) != 0)
                l = 1;
            if ((j & 2) != 0)
                l = -l;
        } else
        {
            if ((i & 0x10) != 0)
                l = 1;
            if ((i & 0x20) != 0)
                l = -1;
        }
        
        sprite.x = sprite.anchorX - (k * sprite.width >> 1);
        sprite.y = sprite.anchorY - (l * sprite.height >> 1);
    }


    /**
     *  Moves a sprite to the front of the display.
     */
    private static void moveToFront(int index) {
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
          for (int i = 0; i < spriteCount; i++)
                          {
                             if (sprites[i].extraData != null)
                             sprites[i].extraData = null;
                             
                             sprites[i].text = null;
                             sprites[i].stateTimes = null;
                             sprites[i] = null;
                          }

           spriteCount = 0;
           ackCount = -1;
           actorFall = false;
           actorDuck = true;
              if (actorAlive)
        for (int i = 0; i < spriteCount; i++)
            setSpriteState(i, 6, false);

        actorAlive = false;
        awaitingInput = false;
        cursor = 0;
        setAutoScroll(false);
        cameraX = 0;
        cameraY = 400;
        cameraLocked = false;
        setViewport(0, 0, 240, 320);
        actorFrame = 0;
        actorVy = 0;
        actorVx = 0;
        actorY = 0;
        actorX = 0;
        cameraMoving = false;
        actorClimb = false;
        lastKeyCode = 0;
        actorJump = false;
        boundsChanged = true;


          clipLeft = 0x7fffffff;
          clipTop = 0x7fffffff;
          clipRight = -2147483648;
          clipBottom = -2147483648;
        
    }


    /**
     *  Adds a sprite to the display.
     */
    private static void addSprite(int id, String s, int col, int row, int x, int y, int width, int height) {
         int i = 0;
         String s_mirth = s;
         int id_mirth = id;
         int x_mirth = x;
         int y_mirth = y;
         int width_mirth = width;
         int height_mirth = height;
         int col_mirth = 5;
         Sprite sprite;
             (sprite = new Sprite()).type = i;
             sprite.id = id_mirth;
             sprite.x = x_mirth;
             sprite.y = y_mirth;
             sprite.width = width_mirth;
             sprite.height = height_mirth;
             sprite.text = s_mirth;
             sprite.flags = 1;
             sprite.align = col_mirth;
             sprite.extraData = null;
             sprite.mirrored = false;
             sprite.inverted = false;

            boolean flag_mirth = false;
            int i_mirth = 20;
            Sprite sprite2 = sprite;
            sprite.anchorX = sprite.x;
            sprite2.anchorY = sprite2.y;
            sprite2.anchor = i_mirth;
            computeAnchor(sprite2);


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
        for (int l = spriteCount - 1; l >= 0; l--)
            drawOrder[l + 1] = drawOrder[l];

        drawOrder[0] = spriteCount;
        sprites[spriteCount].fixedPosition = flag_mirth;
        if (!flag_mirth)
        {
            int j = getSpriteX(spriteCount);
            int i1 = getSpriteY(spriteCount);
            int j1 = j + sprite2.width;
            int k1 = i1 + sprite2.height;
            if (j < clipLeft)
                clipLeft = j;
            if (i1 < clipTop)
                clipTop = i1;
            if (j1 > clipRight)
                clipRight = j1;
            if (k1 > clipBottom)
                clipBottom = k1;
        }
        setSpriteState(spriteCount++, 6, false);
        moveToFront(0);
    }


    /**
     *  Calculates an absolute X coordinate of a sprite.
     */
    private static int getSpriteX(int index) {
         int i_mirth = clipRight - clipLeft;
         int l = 0;
        if ((index & 0x4000000) != 0)
            l = -i_mirth << 2;
        if ((index & 0x8000000) != 0)
            l = i_mirth << 2;
         
        index &= 0xf0ffffff;
         int i1 = sprites[index].width;

        if ((sprites[index].align & 4) != 0)
            return sprites[index].x + l;
        if ((sprites[index].align & 0x10) != 0)
            return 120 + sprites[index].x - (i1 >> 1) + l;
        else
            return 240 - sprites[index].x + l;
    }


    /**
     *  Calculates an absolute Y coordinate of a sprite.
     */
    private static int getSpriteY(int index) {
         int i = clipBottom - clipTop;
         int l = 0;
        if ((index & 0x1000000) != 0)
            l = -i << 2;
        if ((index & 0x2000000) != 0)
            l = i << 2;
         
        index &= 0xf0ffffff;
         int i1 = sprites[index].height;

        if ((sprites[index].align & 1) != 0)
            return sprites[index].y + l;
        if ((sprites[index].align & 0x20) != 0)
            return 160 + sprites[index].y - (i1 >> 1) + l;
        else
            return 320 - sprites[index].y + l;
    }


     private static int getSpriteScreenY(int index)
     {
        int i;

        i = index & 0xf0ffffff;
            return !sprites[i].fixedPosition ? getSpriteY(i) + getBottomFade() : getSpriteY(i);
     }


     private static void focusById(int ai)
     {
        int i;
        if (ai == -1)
            setFocusIndex(-1);
            
        if ((i = indexOfId(ai)) != -1)
            setFocusIndex(i);
            
     }


     private static void setFocusIndex(int i)
     {
         int j;
        if (i == -1 && !actorDuck)
            return;
        if (ackCount != i)
        {
            setSpriteState(ackCount, 5, false);
            ackCount = i;
            setSpriteState(i, 4, false);
        }
       {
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
         int i_mirth = id, lvl = state;
         if (!actorAlive && i_mirth >= 0)
         {
             if (!sprites[i_mirth].enabled && lvl != 7)
                 return;
             keyHandled = true;
             sprites[i_mirth].state = lvl;
             sprites[i_mirth].stateTime = clock;
             sprites[i_mirth].stateTimes[lvl - 1] = clock;
             switch (lvl)
             {
             case 1:
                 if ((sprites[i_mirth].flags & 1) != 0)
                 {
                     int j_mirth = sprites[i_mirth].id;

                     int l_mirth = -1;
                     for (int k = 0; k < spriteCount; k++)
                         if (sprites[k].id == j_mirth)
                         {
                             l_mirth = k;
                             break;
                         }

                     if (!((l_mirth < -1) || sprites[l_mirth].enabled))
                         return;

                     if (j_mirth == 0x10000000) { clearSprites(); activateItem(13, 1); }
                     else
                     if (j_mirth == 0x10000001) { clearSprites(); activateItem(14, 1); }
                     else
                     if (j_mirth == 0x10000002) { clearSprites(); activateItem(12, 1); }



                           switch (j_mirth)
                           {
                              case 1000:

                                   playSound(1, 128, 1);

                                clearSprites();
                                for (int k_mirth = 0; k_mirth < saveCount; k_mirth++)
                                {
                                    savenable[k_mirth].name = languageNames[k_mirth];
                                    savenable[k_mirth].offset = languageOffsets[k_mirth];
                                }

                                saveSlotNames();
                                deleteRecord("savegame");
                                settings[5] = 0;
                                settings[6] = 0;
                                loadOptions();


                                loadRequested = false;
                                loaded = true;
                               break;
                              case 1001: case 1002: case 1003: case 1004:

                                   playSound(1, 128, 1);

                                awaitingInput = false;
                                actorClimb = true;
                                selectedSlot = j_mirth - 1001;
                                editedName = languageNames[selectedSlot];
                                hasNext = true;
                                String s1 = showMessage(strings[56], languageNames[selectedSlot], 58, 8);

                                   playSound(1, 128, 1);

                                if (s1.length() > 0 && selectedSlot >= 0)
                                {
                                    if (s1.length() > 0)
                                        s1 = (new StringBuffer(String.valueOf(s1.substring(0, 1).toUpperCase()))).append(s1.substring(1).toLowerCase()).toString();
                                    languageNames[selectedSlot] = s1;
                                    setSpriteText(j_mirth, s1);
                                }
                                hasNext = false;


                        resetKeys();

                                awaitingInput = true;
                                actorClimb = false;

                                return;
                              case 2000: case 2001: case 2002: case 2003: case 2004: case 2005: case 2006: case 2007:
                                selectedSlot = (j_mirth - 2000) / 2;
                                focusById(1001 + selectedSlot);
                                adjustSlotLevel(j_mirth % 2 == 0, selectedSlot);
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
                     if ((i = sprites[i_mirth].id) >= 1000 && i <= 1004 && actorJump)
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
    private static void redraw() {
       if (actorReady)
           return;
        actorReady = true;
        if (actorAlive)
            return;

          int i = clipX;
          int j1 = clipY;
          int l1 = clipWidth;
          int j2 = clipHeight;


        for (int k1 = 0; k1 < spriteCount; k1++)
        {
            int l = drawOrder[k1];
            int i1 = sprites[l].id;
            int k = l & 0xf0ffffff;
            int l2 = !sprites[k].fixedPosition ? getSpriteX(k) + getTopFade() : getSpriteX(k);
            int i2 = getSpriteScreenY(l);
            if (!sprites[l].visible)
                continue;

          if (!sprites[l].fixedPosition)
          { setClipRect(actorTimer, actorState, actorHealth, actorScore); }
          else
          { setClipRect(0, 0, 240, 320); }
          
            switch (sprites[l].type)
            {
            case 0: // '\0'
                {
                String s1 = sprites[l].text;
                boolean sel_mirth = ackCount == l;
                int k_mirth = l2;
                int y_mirth = i2;
                int x2 = i1;
                int k2 = x2 - 1001;

                switch (x2)
                {
                    case 1000:
                        saveClip();
                        setClipRect(0, 0, 240, 320);

                            if (saveCount > 1)
                                {
                                 drawText(49155, strings[87], 120, fontHeight(0) / 6, 17);
                                }
                            else
                                {
                                 drawText(49155, strings[86], 120, fontHeight(0) / 6, 17);
                                }

                        restoreClip();
                        i2 = textWidth(32772, s1) + 12;
                        y_mirth = y_mirth + 6;
                        if (sel_mirth) { drawFrame2(120 - i2 / 2, y_mirth - 2, i2, fontHeight(0) + 4); }
                        else { drawFrameAlt(120 - i2 / 2, y_mirth - 2, i2, fontHeight(0) + 4); }
                        selectedSlot = -1;
                        break;

                    case 2000:
                    case 2002:
                    case 2004:
                    case 2006:

                            if (!isNotSelected((x2 - 2000) / 2))
                                { drawFrame(4, k_mirth + 12, y_mirth + 16, 20, 0); }
                            continue;

                    case 2001:
                    case 2003:
                    case 2005:
                    case 2007:

                            if (!isNotSelected((x2 - 2000) / 2))
                                { drawFrame(3, k_mirth + 12, y_mirth + 16, 20, 0); }
                            continue;


                    case 1001:
                    case 1002:
                    case 1003:
                    case 1004:

                        if (sel_mirth)
                        {
                            selectedSlot = k2;

                        }
                                int j3 = y_mirth + (30 - fontHeight(0)) / 2;


                        if (hasNext && selectedSlot == k2)
                        {
                            // Left edge of the name input box, from the widest and the current text.
                            int j4 = textWidth(32770, "mmmmmmmm_");
                            int x5 = textWidth(32770, (new StringBuffer(String.valueOf(hint))).append("_").toString());
                            int x3 = 91 >= 200 - j4 ? 91 : 200 - j4;
                            if (200 - x5 < x3)
                                x3 = 200 - x5;
                            graphics.setColor(0);
                            graphics.fillRect(x3 - 3, j3, 200 - x3 + 6, fontHeight(0));

                            drawText(32770, editedName, 200, j3, 24);
                        } else
                        {
                            int n_ac = sel_mirth ? 32770 : 32769;


                                int j5 = textWidth(n_ac, s1);
                                int x4 = 200 - j5;



                            if (x4 < clipLeft2)
                                x4 = clipLeft2;


                            setClipIntersect(clipLeft2, 0, clipRight2 - clipLeft2, 320);
                            drawText(n_ac, s1, x4, j3, 20);


                            restoreClip();

                        }
                    continue;

                    default:
                        break;
                }
                drawText((sel_mirth ? 32773 : 32772), s1, 120, y_mirth, 17);
                }
                break;

            default:
                break;
              }
        }


        setClipRect(i, j1, l1, j2);
    }


    /**
     *  Returns the horizontal offset, interpolated over time.
     */
    private static int getTopFade() {
        return interpolate(actorVx, actorX, clock - actorFrame, cameraY);
    }


    /**
     *  Returns the vertical offset, interpolated over time.
     */
    private static int getBottomFade() {
        return interpolate(actorVy, actorY, clock - actorFrame, cameraY);
    }


    /**
     *  Clamps a horizontal offset to the viewport.
     */
    private static int clampX(int i) {
        if (!boundsChanged)
            return actorX;
         int l = clipRight - clipLeft + 2 * cameraX;
         boolean flag = clipLeft - cameraX + i > actorTimer;
         boolean flag1 = clipRight + cameraX + i < actorTimer + actorHealth;
        if (l < actorHealth)
        {
            if (flag && !flag1)
                i = (actorTimer + actorHealth - cameraX - clipRight) - 1;
            if (!flag && flag1 || !flag)
                i = (actorTimer + cameraX - clipLeft) + 1;
        } else
        {
            if (flag && !flag1)
                i = (actorTimer + cameraX) - clipLeft;
            if (!flag && flag1)
                i = (actorTimer + actorHealth - cameraX) - clipRight;
        }
        return i;
    }


    /**
     *  Clamps a vertical offset to the viewport.
     */
    private static int clampY(int i) {
         int l = clipBottom - clipTop + 2 * cameraX;
         boolean flag = clipTop - cameraX + i > actorState;
         boolean flag1 = clipBottom + cameraX + i < actorState + actorScore;
        if (l < actorScore)
        {
            if (flag && !flag1)
                i = (actorState + actorScore - cameraX - clipBottom) - 1;
            if (!flag && flag1 || !flag)
                i = (actorState + cameraX - clipTop) + 1;
        } else
        {
            if (flag && !flag1)
                i = (actorState + cameraX) - clipTop;
            if (!flag && flag1)
                i = (actorState + actorScore - cameraX) - clipBottom;
        }
        return i;
    }


    /**
     *  Sets the viewport; its left edge is always 0 and its width 240.
     */
    private static void setViewport(int i, int j, int k, int l) {
        actorTimer = 0;
        actorState = j;
        actorHealth = 240;
        actorScore = l;
    }
    

    /**
     *  Loads a stored table of numbers and names; initializes a new one if none is stored.
     */
    private static boolean loadTable(int mode) {
        if (counters2 == null)
        {
            counters2 = new int[50];
            highNames = new String[20];
        }

        cameraZoom = mode;

        byte data[];
        if ((data = readRecord((new StringBuffer("420")).append(cameraZoom).toString())) != null)
        {
            try
            {
                byteIn = new ByteArrayInputStream(data);
                dataReader = new DataInputStream(byteIn);
                for (int k_mirth = 0; k_mirth < counters2.length; k_mirth++)
                    counters2[k_mirth] = dataReader.readInt();

                for (int l = 0; l < highNames.length; l++)
                    highNames[l] = dataReader.readUTF();

                byteIn = null;
                dataReader = null;
            }
            catch (Exception exception_mirth) { }
            return true;
        }
        else
        {
            initScores(mode);
            return false;
        }
    }


}
