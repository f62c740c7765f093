package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static phone.Phone.member;
import static phone.Phone.waitFor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import phone.Phone;

/** The moves a user makes through the MIDlet, shared by the tests. */
abstract class Moves {
    /**
     * Key codes as the phone reports them for the arrows, fire and soft keys; typed number keys
     * use their positive character codes instead.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /**
     * JUnit makes a new test object, and so a new phone, for each test; every step below reads the
     * running MIDlet's fields through it.
     */
    @Rule
    public final Phone phone = new Phone();

    // ---- the user's key sequences

    /** Starts the MIDlet, answers the sound prompt with the key and goes on past the splash to the main menu. */
    void toMainMenu(int soundAnswer) throws Exception {
        phone.start("game2.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("confirmShown"));
        // a key pressed while the prompt is being opened is dropped with the keys before it: press again
        pressUntil(soundAnswer, () -> !phone.is("confirmShown") && phone.is("splashStarted"));
        pressUntil(FIRE, () -> !phone.is("inSplash") && phone.intField("menuDepth") == 0);
    }

    /** Moves the menu cursor down to the item and selects it. */
    void choose(int item) throws Exception {
        // At most 20 downs, so an item missing from the list fails the assert below instead of
        // looping forever.
        for (int k = 0; k < 20 && ((int[]) phone.field("itemList"))[cursor()] != item; k++) {
            key(DOWN);
        }
        assertEquals(item, ((int[]) phone.field("itemList"))[cursor()]);
        key(FIRE);
    }

    /** From the main menu to the reset question in the options. */
    void openReset() throws Exception {
        choose(2);
        waitFor("the options", () -> menu() == 1);
        choose(7);
        waitFor("reset asks first", () -> phone.is("confirmShown"));
        assertEquals("Delete high scores, trophies and names?", phone.field("dialogText"));
    }

    /** From the main menu through the given items to the names page. */
    void toNamesPage(int... items) throws Exception {
        for (int item : items) {
            choose(item);
        }
        waitFor("the names page", () -> menu() == 13);
    }

    /** From the names page to the first turn. */
    void start() throws Exception {
        pressUntil(FIRE, () -> phone.is("inGame") && phone.intField("gamePhase") == 5);
    }

    /** A new classic game of 5 rounds for two, to its first turn. */
    void startClassic() throws Exception {
        toMainMenu(SOFT1);
        toNamesPage(1, 21, 17, 24);
        start();
    }

    /** A new survival game, to its first turn. */
    void startSurvival() throws Exception {
        toMainMenu(SOFT1);
        toNamesPage(1, 20);
        start();
    }

    /** From a player's turn, skips to the answers and gives the right or a wrong one. */
    void answer(boolean right) throws Exception {
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 7);
        int target = phone.intField("correctAnswer");
        if (!right) {
            // Steps to the next of the four answers, wrapping 3 to 0, so it is never the right
            // one: correct 1 gives 2, correct 3 gives 0.
            target = (target + 1) % 4;
        }
        give(target);
    }

    /** Moves the answer cursor to the answer, selects it and waits for the result. */
    void give(int answer) throws Exception {
        // The cursor is moved one answer per key in either direction, with no wrap assumed.
        while (phone.intField("answerCursor") < answer) {
            key(DOWN);
        }
        while (phone.intField("answerCursor") > answer) {
            key(UP);
        }
        key(FIRE);
        waitFor("the result", () -> phone.intField("gamePhase") == 8);
    }

    /** Leaves the result of a turn for the next turn or the standings. */
    void next() throws Exception {
        pressUntil(FIRE, () -> phone.intField("gamePhase") != 8);
    }

    /** Presses a key and waits until the game has read it and gone through a whole frame since. */
    void key(int code) throws Exception {
        phone.press(code);
        // The count drops back to 0 only once the queued key has been consumed by the game.
        waitFor("the key to be read", () -> phone.intField("keyEventCount") == 0);
        // Two frame changes, not one: the first may end a frame already under way when the key was
        // read, so only the second is a whole frame after it.
        for (int k = 0; k < 2; k++) {
            int frame = phone.intField("frameCount");
            waitFor("a frame", () -> phone.intField("frameCount") != frame);
        }
    }

    /** Presses the key until the screen shows what is awaited (a key pressed while a screen opens is dropped). */
    void pressUntil(int code, BooleanSupplier done) throws Exception {
        // Ten presses at most, so a screen that never comes fails the assert instead of hanging.
        for (int k = 0; k < 10 && !done.getAsBoolean(); k++) {
            key(code);
        }
        assertTrue(done.getAsBoolean());
    }

    // ---- what the game holds

    /** The menu cursor, read until two reads agree: the game moves it over every item while it measures the menu. */
    int cursor() {
        int at;
        do {
            at = phone.intField("itemIndex");
            // The 5 ms pause between the two reads lets a sweep in progress show up as a change.
            LockSupport.parkNanos(5_000_000);
        } while (at != phone.intField("itemIndex"));
        return at;
    }

    /** The menu on screen, -1 where there is none. */
    int menu() {
        int depth = phone.intField("menuDepth");
        // menuStack is indexed by depth; a negative depth means no menu is shown.
        return depth < 0 ? -1 : ((int[]) phone.field("menuStack"))[depth];
    }

    /** The text on screen (a question, help, about, high scores, trophies). */
    String text() {
        return String.valueOf(phone.field("shownText"));
    }

    Object player(int p) {
        return ((Object[]) phone.field("players"))[p];
    }

    int score(int p) throws Exception {
        // member returns an Object, so the boxed Integer is cast and unboxed here.
        return (Integer) member(player(p), "score");
    }

    DataInputStream read(String store) throws Exception {
        byte[] data = phone.record(store);
        assertNotNull(store, data);
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}
