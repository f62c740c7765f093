/*
 * Plain holder of mutable package-private fields with no methods, so code in the game package
 * reads and writes each value directly.
 */
package game;

public final class MenuItem {
    int type;
    int id;
    int index;
    int kind;
    int placement;
    int anchorFlags;
    int anchorX;
    int anchorY;
    int originX;
    int originY;
    int width;
    int height;
    String text;
    boolean hidden;
    boolean disabled;
    /**
     * Both arrays start null; nothing here allocates them.
     */
    int[] extraValues;
    int[] itemTimes;
    int state;
    int stateTime;
    boolean active;
    boolean shown;
    boolean drawable;
    int phase;
    boolean fixed;
    boolean scrollable;
}
