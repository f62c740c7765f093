/*
 * Plain record of position, size, text, state and flag fields, all package-private and without
 * methods, for direct access within game2.
 */
package game2;

public final class Sprite {
    int type;
    int id;
    int index;
    int x;
    int y;
    int width;
    int height;
    int anchorX;
    int anchorY;
    int anchor;
    int align;
    int flags;
    String text;
    /**
     * Starts null, like stateTimes; no code here allocates either array.
     */
    int[] extraData;
    boolean mirrored;
    boolean inverted;
    int state;
    int stateTime;
    int[] stateTimes;
    boolean enabled;
    boolean active;
    boolean visible;
    int frame;
    boolean fixedPosition;
    boolean flipped;
}
