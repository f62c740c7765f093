/*
 * Holds one screen element's data as package-visible fields: position, size, anchor, layer, state
 * timing, text and display flags. It has no methods.
 */
package game3;

public final class Sprite {
    int type;
    int id;
    int index;
    int flags;
    int alignFlags;
    int x;
    int y;
    int width;
    int height;
    int anchorX;
    int anchorY;
    int layer;
    int state;
    int stateStart;
    int phase;
    String text;
    int[] extra;
    int[] stateTimes;
    boolean fixedSize;
    boolean wrapText;
    boolean active;
    boolean focusable;
    boolean drawable;
    boolean floating;
    boolean hidden;
}
