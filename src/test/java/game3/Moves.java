package game3;

import static org.junit.Assert.assertTrue;
import static phone.Phone.waitFor;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.After;
import phone.Phone;

/** The moves a user makes through the MIDlet, shared by the tests. */
abstract class Moves {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    final Phone phone;

    Moves() throws Exception {
        phone = new Phone();
    }

    @After
    public void exit() throws Exception {
        phone.exit();
    }

    /** Starts the MIDlet, answers yes to the sound prompt and skips the splash. */
    void toMainMenu() throws Exception {
        phone.start("game3.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("autoKeyBlocked"));
        pressUntil(FIRE, () -> phone.is("splashStarted") && !phone.is("autoKeyBlocked"));
        pressUntil(FIRE, () -> !phone.is("autoKeyEnabled") && phone.intField("menuDepth") == 0);
    }

    /** Waits for the given action, then presses the key until the game moves on from it. */
    void step(int action, int key) throws Exception {
        waitAction(action);
        pressUntil(key, () -> phone.intField("currentAction") != action || phone.intField("nextAction") >= 0);
    }

    /** Waits until the game is in the given action with no next one queued. */
    void waitAction(int action) throws Exception {
        waitFor("action " + action, () -> phone.intField("currentAction") == action && phone.intField("nextAction") < 0);
    }

    /** Moves down to the item in the menu shown and selects it, until the given condition holds. */
    void choose(int item, BooleanSupplier then) throws Exception {
        for (int i = 0; ((int[]) phone.field("menuItems"))[phone.intField("cursor")] != item; i++) {
            assertTrue("item " + item + " on page " + page() + ": " + Arrays.toString((int[]) phone.field("menuItems")), i < 10);
            int from = phone.intField("cursor");
            pressUntil(DOWN, () -> phone.intField("cursor") != from);
        }
        pressUntil(FIRE, then);
    }

    /** Presses the key, up to eight times, until the given condition holds. */
    void pressUntil(int key, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 8; i++) {
            phone.press(key);
            for (int j = 0; j < 10 && !done.getAsBoolean(); j++) {
                Thread.sleep(50);
            }
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("no effect of key " + key);
    }

    /** The menu page shown, or -1 when no menu is. */
    int page() {
        int depth = phone.intField("menuDepth");
        return depth < 0 ? -1 : ((int[]) phone.field("menuStack"))[depth];
    }

    /** The id of the item in focus, or -1 when none is. */
    int currentItem() {
        int i = phone.intField("currentIndex");
        return i < 0 ? -1 : (Integer) get(((Object[]) phone.field("sprites"))[i], "id");
    }

    /** A field of one of the game's objects. */
    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
