/*
 * Drives the running MIDlet through the Moves helpers to check the menu features end to end. The
 * Phone rule presses keys and reads the game's fields and record stores by name. Each test starts
 * with toMenu, which answers the sound prompt and skips the splash. It then moves with choose,
 * toNames or newGame and waits on field values rather than fixed delays. Records are read back as
 * DataInputStreams. A phone.exit followed by a fresh toMenu checks what survives a restart. The
 * helpers at the end turn the slots array and the score-table records into values that the
 * assertions can compare.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static phone.Phone.member;
import static phone.Phone.waitFor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

/** Issue 10: names, high scores, trophies, options, help, reset, pause and exit from the menus. */
public class MenusTest extends Moves {
    /**
     * On the names page, DOWN focuses the first name slot (id 1001) and RIGHT moves its avatar
     * from 0 to 1. FIRE then opens multi-tap entry.
     */
    @Test
    public void aTypedNameAndAChangedAvatarAreKeptAfterARestart() throws Exception {
        toMenu(SOFT2);
        toNames(FIVE_ROUNDS, TWO_PLAYERS);
        key(DOWN);
        waitFor("the first name", () -> focusedId() == 1001);
        key(RIGHT);
        assertEquals("the next avatar", 1, ((int[]) phone.field("nameAvatars"))[0]);
        key(FIRE);
        waitFor("the name entry", () -> phone.is("multiTapActive"));
        // The assertion below expects only the newly typed letters, so these three SOFT2 presses
        // must leave the entry empty before the digits come.
        for (int i = 0; i < 3; i++) {
            key(SOFT2);
        }
        // Keypad multi-tap: 2 pressed twice gives b and 6 pressed three times gives o. The stored
        // name gets a capital first letter.
        for (char digit : "22666".toCharArray()) {
            key(digit);
        }
        // FIRE ends the entry; the wait holds until multiTapActive is false again, before
        // playerNames is read.
        key(FIRE);
        waitFor("the names page", () -> !phone.is("multiTapActive"));
        assertEquals("Bo", ((String[]) phone.field("playerNames"))[0]);
        // The names record is read only once SOFT2 has returned to the player-count menu (12). It
        // holds an int, here 1, and then the one name in UTF.
        key(SOFT2);
        waitFor("the player counts", () -> menu() == 12);
        DataInputStream names = new DataInputStream(new ByteArrayInputStream(phone.record("anames")));
        assertEquals(1, names.readInt());
        assertEquals("Bo", names.readUTF());

        // exit followed by toMenu is a full restart of the MIDlet, so the name and avatar checked
        // below have to come back from what was stored, not from the earlier run.
        phone.exit();
        toMenu(SOFT2);
        toNames(FIVE_ROUNDS, TWO_PLAYERS);
        // itemText scans the slots for id 1001, the first name slot focused earlier.
        waitFor("the kept name on the page", () -> "Bo".equals(itemText(1001)));
        assertEquals(1, ((int[]) phone.field("nameAvatars"))[0]);
    }

    /**
     * gameMode picks the high-score table. An empty table starts with its own top score, 10000 for
     * mode 0 and 20000 for mode 1, so the first line shows which table is on screen.
     */
    @Test
    public void theHighScoresPageSwitchesModesWithLeftAndRight() throws Exception {
        toMenu(SOFT2);
        choose(6);
        waitFor("the high scores", () -> menu() == 8);
        assertTrue(text().startsWith("1. ---  10000\n"));
        key(RIGHT);
        waitFor("the table of 10 rounds", () -> phone.intField("gameMode") == 1 && text().startsWith("1. ---  20000\n"));
        // From mode 1, one LEFT gives 0 and a second LEFT wraps below 0 to the last mode, 3. The
        // assertion reads the mode at once because the table text is not needed here.
        key(LEFT);
        key(LEFT);
        assertEquals("left wraps round to survival", 3, phone.intField("gameMode"));
        key(SOFT2);
        waitFor("the main menu", () -> menu() == 0);
    }

    /**
     * Two LEFT presses from mode 0 wrap to 3 and then step to 2. This leaves the 20-round table as
     * the last one shown. A survival game's score must still go to the survival table.
     */
    @Test
    public void aGamesScoresGoToItsModeAfterOtherTablesWereShown() throws Exception {
        toMenu(SOFT2);
        choose(6);
        waitFor("the high scores", () -> menu() == 8);
        key(LEFT);
        key(LEFT);
        assertEquals(2, phone.intField("gameMode"));
        key(SOFT2);
        waitFor("the main menu", () -> menu() == 0);
        // SURVIVAL with -1 skips the player-count menu. Two right answers and then three wrong
        // ones use up the three hearts a survival game starts with, so the game ends in state 9.
        newGame(SURVIVAL, -1);
        answer(true);
        leaveResult();
        answer(true);
        leaveResult();
        for (int i = 0; i < 3; i++) {
            answer(false);
            leaveResult();
        }
        waitFor("game over", () -> phone.intField("gameState") == 9);
        // Per the messages, a4203 is the survival table and a4202 the 20-round one. tableNames
        // compares only their name lists.
        assertTrue("the survival table has Ann", tableNames("a4203").contains("Ann"));
        assertFalse("the 20-round table has not", tableNames("a4202").contains("Ann"));
    }

    /**
     * trophyIndex starts at 0, and RIGHT shows trophy 1. Two LEFT presses go back to 0 and then
     * wrap to index 9, the last trophy. Locked trophies show a hint line.
     */
    @Test
    public void theTrophiesPageShowsHintsAndPagesWithLeftAndRight() throws Exception {
        toMenu(SOFT2);
        choose(22);
        waitFor("the trophies", () -> menu() == 9);
        assertTrue(text().endsWith("Locked: three right answers in a row."));
        key(RIGHT);
        waitFor("the second trophy", () -> text().endsWith("Locked: a bonus of 3000 points."));
        key(LEFT);
        key(LEFT);
        assertEquals(9, phone.intField("trophyIndex"));
        waitFor("the last trophy", () -> text().endsWith("Locked: 50 right answers."));
    }

    /**
     * SOFT2 answered no at the sound prompt, so option byte 0 starts at 0. Choosing item 8 in the
     * options (menu 1) sets it to 1 in the aropt record.
     */
    @Test
    public void soundAndVolumeChangeTheOptionsRecord() throws Exception {
        toMenu(SOFT2);
        assertEquals("no at the prompt leaves the sound off", 0, ((byte[]) phone.field("optionData"))[0]);
        choose(2);
        waitFor("the options", () -> menu() == 1);
        choose(8);
        waitFor("sound on in the options record", () -> record("aropt")[0] == 1);
        // DOWN moves to the volume row, and one RIGHT stores 8 in byte 1. The record and the
        // volume field hold different values for the same step: 8 in the record and 12 in the
        // field. Sound state byte 0 becomes 2, which the message calls loaded.
        key(DOWN);
        key(RIGHT);
        waitFor("volume 8 in the options record", () -> record("aropt")[1] == 8);
        assertEquals("the volume takes effect", 12, phone.intField("volume"));
        assertEquals("and the sounds are loaded", 2, ((byte[]) phone.field("soundState"))[0]);
        // One LEFT from 8 goes back to 0 (a step of 8). A volume of 0 also clears the sound byte,
        // so both bytes are awaited together.
        key(LEFT);
        waitFor("volume 0 and so sound off in the options record", () -> record("aropt")[1] == 0 && record("aropt")[0] == 0);
    }

    /**
     * Help is item 3 and shows as menu 3. Its text ends with two newlines and the name-and-version
     * line. About is item 4 and shows as menu 4.
     */
    @Test
    public void theHelpAndAboutPagesShowTheirText() throws Exception {
        toMenu(SOFT2);
        choose(3);
        waitFor("the help text", () -> menu() == 3 && text().startsWith("Answer the questions"));
        assertTrue(text().endsWith("\n\nQuiz Party 1.0"));
        key(SOFT2);
        waitFor("the main menu", () -> menu() == 0);
        choose(4);
        waitFor("the about text", () -> menu() == 4 && text().equals("About: a quiz for one to four players."));
    }

    /**
     * First builds every kind of data that reset removes. A finished survival game (three right,
     * then three wrong) fills the table and wins the three-in-a-row trophy; the names record is
     * written too. Then a second game is quit after one turn, leaving asavegame.
     */
    @Test
    public void resetYesClearsHighScoresTrophiesNamesAndTheSavedGame() throws Exception {
        toMenu(SOFT2);
        newGame(SURVIVAL, -1);
        for (int i = 0; i < 6; i++) {
            answer(i < 3);
            leaveResult();
        }
        waitFor("game over", () -> phone.intField("gameState") == 9);
        // Up to four FIRE presses pass the game-over screens; the loop stops as soon as inGame
        // turns false.
        for (int i = 0; i < 4 && phone.is("inGame"); i++) {
            key(FIRE);
        }
        waitFor("the main menu", () -> !phone.is("inGame") && menu() == 0);
        newGame(SURVIVAL, -1);
        answer(true);
        leaveResult();
        key(SOFT2);
        waitFor("the pause menu", () -> menu() == 2);
        // Item 11 in the pause menu asks to quit, and SOFT1 answers yes. The unfinished game is
        // left saved, as the assertNotNull on asavegame below checks.
        choose(11);
        key(SOFT1);
        waitFor("the main menu", () -> !phone.is("inGame") && menu() == 0);
        assertTrue(tableNames("a4203").contains("Ann"));
        assertNotNull(phone.record("atrophies"));
        assertNotNull(phone.record("anames"));
        assertNotNull(phone.record("asavegame"));

        choose(2);
        waitFor("the options", () -> menu() == 1);
        // Item 7 in the options opens the reset prompt, and SOFT1 is yes.
        choose(7);
        waitFor("the reset prompt", () -> phone.is("confirmOpen"));
        key(SOFT1);
        waitFor("the options", () -> !phone.is("confirmOpen"));
        assertFalse(tableNames("a4203").contains("Ann"));
        assertNull(phone.record("atrophies"));
        assertNull(phone.record("anames"));
        assertNull(phone.record("asavegame"));
        // Byte 5 of the options record marks a saved game, so it reads 0 after the reset. Then New
        // game (item 1) goes straight to the game types (menu 7) instead of the play menu.
        assertEquals(0, phone.record("aropt")[5]);
        choose(12);
        waitFor("the main menu", () -> menu() == 0);
        choose(1);
        waitFor("new game only", () -> menu() == 7);
    }

    /**
     * The first SOFT2 leaves the names page, and the names record exists afterwards. Three more
     * SOFT2 presses step back from the player counts (12) to the modes, then the game types, then
     * the main menu (0).
     */
    @Test
    public void resetNoKeepsTheData() throws Exception {
        toMenu(SOFT2);
        toNames(FIVE_ROUNDS, TWO_PLAYERS);
        key(SOFT2);
        waitFor("the player counts", () -> menu() == 12);
        assertNotNull(phone.record("anames"));
        for (int i = 0; i < 3; i++) {
            key(SOFT2);
        }
        waitFor("the main menu", () -> menu() == 0);
        choose(2);
        waitFor("the options", () -> menu() == 1);
        choose(7);
        waitFor("the reset prompt", () -> phone.is("confirmOpen"));
        // SOFT2 is no: the prompt closes, the options menu (1) stays open and the names record is
        // still there.
        key(SOFT2);
        waitFor("the options", () -> !phone.is("confirmOpen") && menu() == 1);
        assertNotNull(phone.record("anames"));
    }

    /**
     * pauseApp and startApp are the MIDlet lifecycle calls. Pausing while the answers are up opens
     * the pause menu (2), and Resume (item 10) returns to answer state 7.
     */
    @Test
    public void minimisePausesTheGameAndRestoreReturnsToIt() throws Exception {
        toMenu(SOFT2);
        newGame(SURVIVAL, -1);
        toAnswers();
        phone.app("pauseApp");
        waitFor("the pause menu", () -> !phone.is("inGame") && menu() == 2);
        phone.app("startApp");
        choose(10);
        waitFor("the round", () -> phone.is("inGame") && phone.intField("gameState") == 7);
    }

    /**
     * SOFT1 at the sound prompt turns sound on. Exit is item 5, and SOFT1 confirms it. The options
     * record is polled until it exists with byte 0 set, so the check does not depend on when after
     * the thread's end it is written.
     */
    @Test
    public void exitEndsTheMidletAndSavesTheOptions() throws Exception {
        toMenu(SOFT1);
        choose(5);
        waitFor("the exit prompt", () -> phone.is("confirmOpen"));
        key(SOFT1);
        waitFor("the end", () -> phone.field("gameThread") == null);
        waitFor("the sound chosen at the prompt saved", () -> record("aropt") != null && record("aropt")[0] == 1);
    }

    /**
     * Turns any exception from phone.record into an AssertionError, so waitFor conditions can call
     * it without a try block.
     */
    byte[] record(String name) {
        try {
            return phone.record(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * activeItem indexes the slots array and is negative when nothing is focused. In that case -1
     * is returned instead of indexing.
     */
    int focusedId() {
        int active = phone.intField("activeItem");
        return active < 0 ? -1 : (Integer) member(((Object[]) phone.field("slots"))[active], "id");
    }

    /**
     * Linear scan over slots that skips null entries. It returns null when no slot has the id, and
     * waitFor then keeps polling.
     */
    String itemText(int id) {
        for (Object item : (Object[]) phone.field("slots")) {
            if (item != null && (Integer) member(item, "id") == id) {
                return (String) member(item, "text");
            }
        }
        return null;
    }

    /** The names of a high-score table record (50 ints, then 20 strings). */
    java.util.List<String> tableNames(String record) throws Exception {
        // Skips the 50 score ints (200 bytes), then reads the first 10 UTF names after them.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(phone.record(record)));
        for (int i = 0; i < 50; i++) {
            in.readInt();
        }
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 10; i++) {
            names.add(in.readUTF());
        }
        return names;
    }
}
