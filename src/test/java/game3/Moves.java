package game3;

import static org.junit.Assert.assertTrue;
import static phone.Phone.member;
import static phone.Phone.waitFor;

import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import phone.Phone;

/** The moves a user makes through the MIDlet, shared by the tests. */
abstract class Moves {
    /**
     * FIRE answers yes in this MIDlet's questions and BACK answers no.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    @Rule
    public final Phone phone = new Phone();

    /** Starts the MIDlet, answers yes to the sound prompt and skips the splash. */
    void toMainMenu() throws Exception {
        phone.start("game3.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("confirmShown"));
        // A FIRE pressed while the prompt is opening is dropped, and pressUntil presses again.
        pressUntil(FIRE, () -> phone.is("splashStarted") && !phone.is("confirmShown"));
        pressUntil(FIRE, () -> !phone.is("inSplash") && phone.intField("menuDepth") == 0);
    }

    /** Waits for the given action, then presses the key until the game moves on from it. */
    void step(int action, int key) throws Exception {
        waitAction(action);
        // The key counts as taken once the action changes or a next action is queued, even before
        // the switch.
        pressUntil(key, () -> phone.intField("currentAction") != action || phone.intField("nextAction") >= 0);
    }

    /** Waits until the game is in the given action with no next one queued. */
    void waitAction(int action) throws Exception {
        waitFor("action " + action, () -> phone.intField("currentAction") == action && phone.intField("nextAction") < 0);
    }

    /** Main menu, Play, then the mode item (17..19 classic via 21, or 20 survival) and players item (24..26). */
    void toNamesPage(int mode, int players) throws Exception {
        choose(1, () -> page() == 7);
        // Survival goes from Play straight to the names page. Classic goes through item 21, then
        // the mode and players pages.
        if (mode != 20) {
            choose(21, () -> page() == 11);
            choose(mode, () -> page() == 12);
            choose(players, () -> page() == 13);
        } else {
            choose(20, () -> page() == 13);
        }
    }

    /** From the start of the MIDlet to the first turn of a new game. */
    void newGame(int mode, int players) throws Exception {
        toMainMenu();
        startGame(mode, players);
    }

    /** From the main menu to the first turn of a new game. */
    void startGame(int mode, int players) throws Exception {
        toNamesPage(mode, players);
        // Item 1000, the Start button, must be in focus before FIRE starts the game.
        waitFor("Start focused", () -> currentItem() == 1000);
        pressUntil(FIRE, () -> phone.is("inGame"));
        waitAction(5);
    }

    /** From the question's notice, if any, to the answers. */
    void question() throws Exception {
        waitAction(6);
        // Raw presses, one per check, until the notice goes; step then waits for action 6 with
        // nothing queued.
        while (phone.is("noticeShown")) {
            phone.press(FIRE);
        }
        step(6, FIRE);
        waitAction(7);
    }

    /** Moves to the right or a wrong answer, gives it and waits for the result. */
    void answer(boolean right) throws Exception {
        int target = right ? phone.intField("rightAnswer") : (phone.intField("rightAnswer") + 1) % 4;
        while (phone.intField("answerCursor") != target) {
            // Each press is followed by a fresh read, so the cursor is moved toward the target one
            // answer at a time.
            phone.press(phone.intField("answerCursor") < target ? DOWN : UP);
        }
        step(7, FIRE);
        waitAction(8);
    }

    /** Moves down to the item in the menu shown and selects it, until the given condition holds. */
    void choose(int item, BooleanSupplier then) throws Exception {
        for (int i = 0; ((int[]) phone.field("menuItems"))[cursor()] != item; i++) {
            // At most 10 downs on a page; a failure names the page and its items.
            assertTrue("item " + item + " on page " + page() + ": " + Arrays.toString((int[]) phone.field("menuItems")), i < 10);
            int from = cursor();
            // Each DOWN must move the cursor; pressUntil presses again if the key was dropped.
            pressUntil(DOWN, () -> cursor() != from);
        }
        pressUntil(FIRE, then);
    }

    /** Presses the key, up to eight times, until the given condition holds. */
    void pressUntil(int key, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 8; i++) {
            phone.press(key);
            // Up to 500 ms per press (10 × 50 ms), so eight presses give about 4 s before failing.
            for (int j = 0; j < 10 && !done.getAsBoolean(); j++) {
                Thread.sleep(50);
            }
            if (done.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("no effect of key " + key);
    }

    /** The menu cursor, read until two reads agree: the game moves it over every item while it measures the menu. */
    int cursor() {
        int at;
        do {
            at = phone.intField("cursor");
            LockSupport.parkNanos(5_000_000);
        } while (at != phone.intField("cursor"));
        return at;
    }

    /** The menu page shown, or -1 when no menu is. */
    int page() {
        int depth = phone.intField("menuDepth");
        return depth < 0 ? -1 : ((int[]) phone.field("menuStack"))[depth];
    }

    /** The id of the item in focus, or -1 when none is. */
    int currentItem() {
        int i = phone.intField("currentIndex");
        // The focused index points into the sprites, and the item's id is read from that sprite.
        return i < 0 ? -1 : (Integer) member(((Object[]) phone.field("sprites"))[i], "id");
    }
}
