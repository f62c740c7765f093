package game;

import static org.junit.Assert.assertEquals;
import static phone.Phone.waitFor;

import org.junit.Rule;
import phone.Phone;

/** The moves a user makes through the MIDlet, shared by the tests. */
abstract class Moves {
    /**
     * Negative codes are the phone's navigation and soft keys; digits are pressed by their
     * characters, so '2' is 50.
     */
    static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /**
     * Menu item ids, passed to choose().
     */
    static final int FIVE_ROUNDS = 17, TWENTY_ROUNDS = 19, SURVIVAL = 20, TWO_PLAYERS = 24;
    @Rule
    public final Phone phone = new Phone();

    int state() {
        return phone.intField("gameState");
    }

    int menu() {
        // The menu shown is the stack entry at the current depth.
        return ((int[]) phone.field("menuStack"))[phone.intField("menuDepth")];
    }

    String text() {
        String text = (String) phone.field("pageText");
        // A missing page text reads as empty, so startsWith and endsWith never meet null.
        return text == null ? "" : text;
    }

    /** Starts the MIDlet, answers the sound prompt with the given key and skips the splash. */
    void toMenu(int promptKey) throws Exception {
        phone.start("game.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("confirmOpen"));
        key(promptKey);
        // FIRE skips the splash.
        waitFor("the splash", () -> !phone.is("confirmOpen") && phone.is("splashStarted"));
        key(FIRE);
        waitFor("the main menu", () -> phone.is("menuOpen") && phone.intField("menuDepth") == 0);
    }

    /** Moves down to the item in the menu shown and selects it. */
    void choose(int item) throws Exception {
        // At most eight DOWNs are pressed, so a missing item fails the assertion instead of
        // looping.
        for (int i = 0; i < 8 && ((int[]) phone.field("visibleItems"))[phone.intField("selectedIndex")] != item; i++) {
            key(DOWN);
        }
        assertEquals(item, ((int[]) phone.field("visibleItems"))[phone.intField("selectedIndex")]);
        // The left soft key selects.
        key(SOFT1);
    }

    /** From the main menu to the names page of a new game: mode item, then player count item (-1 for survival). */
    void toNames(int mode, int players) throws Exception {
        choose(1);
        waitFor("the game types", () -> menu() == 7);
        // Survival sits in the game-type menu itself; the other modes are under item 21, and only
        // they ask for a player count.
        if (mode != SURVIVAL) {
            choose(21);
            waitFor("the modes", () -> menu() == 11);
        }
        choose(mode);
        if (players != -1) {
            waitFor("the player counts", () -> menu() == 12);
            choose(players);
        }
        waitFor("the names page", () -> menu() == 13);
    }

    /** From the main menu to the first turn of a new game. */
    void newGame(int mode, int players) throws Exception {
        toNames(mode, players);
        // FIRE on the names page starts the game, and state 5 is a player's turn.
        key(FIRE);
        waitFor("the first turn", () -> phone.is("inGame") && state() == 5);
    }

    /** From a player's turn to the four answers. */
    void toAnswers() throws Exception {
        for (int i = 0; i < 8 && state() != 7; i++) {
            key(FIRE);
        }
        waitFor("the answers", () -> state() == 7);
    }

    /** Moves through the answers to the given one and chooses it. */
    void pick(int answer) throws Exception {
        // The cursor starts at answer 0, so one DOWN per step reaches the given answer.
        for (int i = 0; i < answer; i++) {
            key(DOWN);
        }
        assertEquals(answer, phone.intField("answerCursor"));
        key(FIRE);
        waitFor("the result", () -> state() == 8);
    }

    void answer(boolean right) throws Exception {
        toAnswers();
        // A wrong answer is the next one round four, so a correct 3 gives 0.
        pick(right ? phone.intField("correctAnswer") : (phone.intField("correctAnswer") + 1) % 4);
    }

    /** Through pop-ups and the correct answer to the next turn or the standings. */
    void leaveResult() throws Exception {
        // Each pop-up and the correct-answer screen takes a FIRE, with four presses at most.
        for (int i = 0; i < 4 && state() == 8; i++) {
            key(FIRE);
        }
        waitFor("the next turn", () -> state() != 8);
    }

    /** What a key press can change on the screen shown, to see that a press was taken. */
    String look() {
        StringBuilder b = new StringBuilder();
        for (String name : new String[] {"menuDepth", "selectedIndex", "menuOpen", "confirmOpen", "leavingMenu", "inGame", "gameState",
            "answerCursor", "trophyShown", "answerShown", "trophyIndex", "pictureStage", "phaseStart", "fullScreen", "countingRow", "gameMode",
            "multiTapActive", "activeItem", "inputText", "gameThread"}) {
            b.append(phone.field(name)).append(' ');
        }
        for (String name : new String[] {"menuStack", "optionData", "nameAvatars"}) {
            Object a = phone.field(name);
            b.append(a instanceof int[] ? java.util.Arrays.toString((int[]) a) : a instanceof byte[] ? java.util.Arrays.toString((byte[]) a) : "-");
        }
        return b.toString();
    }

    /** Presses a key, and again if nothing changed: a key that comes while the game clears its keys is lost. */
    void key(int code) throws Exception {
        // Each try waits 40 × 50 ms = 2 s for a change, so three tries give up after about 6 s.
        String before = look();
        for (int i = 0; i < 3; i++) {
            phone.press(code);
            for (int t = 0; t < 40; t++) {
                if (!look().equals(before)) {
                    return;
                }
                Thread.sleep(50);
            }
        }
        throw new AssertionError("key " + code + " changed nothing");
    }
}
