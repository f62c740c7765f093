/*
 * Drives game3's menus through the inherited Moves helpers and checks the fields behind each page
 * and the record stores they write. choose and pressUntil press until a condition holds, so each
 * assertion reads a settled state. Both reset tests first run survivalWithATrophyThenQuit, which
 * leaves names, a saved game and a trophy to keep or clear.
 */
package game3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static phone.Phone.waitFor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

/** Issue 14: names, high scores, trophies, options, help, reset, pause and exit from the menus. */
public class MenusTest extends Moves {
    @Test
    public void aTypedNameAndAvatarAreKeptAfterARestart() throws Exception {
        toMainMenu();
        toNamesPage(17, 24);
        // Focus goes from Start (id 1000) down to item 1001, where RIGHT sets slot 0's avatar to 1
        // and FIRE opens the text dialog.
        pressUntil(DOWN, () -> currentItem() == 1001);
        pressUntil(RIGHT, () -> ((int[]) phone.field("slotAvatars"))[0] == 1);
        pressUntil(FIRE, () -> phone.is("dialogOpen"));
        // The BACK presses clear the dialog's text first, so the field holds only the typed
        // letters.
        for (int i = 0; i < 8; i++) {
            phone.press(BACK);
        }
        // Multi-tap: two presses of 2 make b, and 3 starts a new letter, d; closing the dialog
        // capitalises the name.
        for (int key : new int[] {'2', '2', '3'}) {
            phone.press(key);
        }
        assertEquals("multi-tap", "bd", phone.field("inputText"));
        pressUntil(FIRE, () -> !phone.is("dialogOpen"));
        assertEquals("Bd", ((String[]) phone.field("slotNames"))[0]);
        // Leaving the names page writes cnames, an int 1 and then the name, which the restart
        // below reads back together with the avatar.
        pressUntil(BACK, () -> page() == 12);
        DataInputStream names = new DataInputStream(new ByteArrayInputStream(phone.record("cnames")));
        assertEquals(1, names.readInt());
        assertEquals("Bd", names.readUTF());
        phone.exit();
        toMainMenu();
        assertEquals("Bd", ((String[]) phone.field("slotNames"))[0]);
        assertEquals(1, ((int[]) phone.field("slotAvatars"))[0]);
    }

    @Test
    public void highScoresSwitchModeWithLeftAndRight() throws Exception {
        toMainMenu();
        choose(6, () -> page() == 8);
        assertEquals(0, phone.intField("scoreTableMode"));
        // The modes wrap: LEFT from 0 goes to 3, and gameMode follows the table shown.
        pressUntil(RIGHT, () -> phone.intField("scoreTableMode") == 1);
        pressUntil(LEFT, () -> phone.intField("scoreTableMode") == 0);
        pressUntil(LEFT, () -> phone.intField("scoreTableMode") == 3);
        assertEquals("the survival table", 3, phone.intField("gameMode"));
        pressUntil(BACK, () -> phone.intField("menuDepth") == 0);
    }

    @Test
    public void trophiesPageWithLeftAndRight() throws Exception {
        toMainMenu();
        choose(22, () -> page() == 9);
        assertEquals(0, phone.intField("trophyIndex"));
        pressUntil(RIGHT, () -> phone.intField("trophyIndex") == 1);
        pressUntil(LEFT, () -> phone.intField("trophyIndex") == 0);
        // LEFT from the first trophy wraps to the last one, index 9.
        pressUntil(LEFT, () -> phone.intField("trophyIndex") == 9);
    }

    @Test
    public void optionsSoundAndVolumeAreStored() throws Exception {
        toMainMenu();
        choose(0, () -> page() == 5);
        // Item 4 turns sound off and writes cropt at once, not only on exit.
        choose(4, () -> ((byte[]) phone.field("options"))[0] == 0);
        assertEquals("sound off", 0, phone.record("cropt")[0]);
        // Item 8 is taken without waiting; lowering the volume to 56 turns sound back on, and the
        // heard volume is 56 * 100 / 64 = 87 after integer division.
        choose(8, () -> true);
        pressUntil(LEFT, () -> ((byte[]) phone.field("options"))[1] == 56);
        assertEquals("volume down", 56, phone.record("cropt")[1]);
        assertEquals("sound back on with the volume", 1, phone.record("cropt")[0]);
        assertEquals("and heard at that volume", 56 * 100 / 64, phone.intField("volume"));
    }

    @Test
    public void helpTextScrolls() throws Exception {
        toMainMenu();
        choose(2, () -> page() == 3);
        assertEquals("a text page", 1, phone.intField("menuMode"));
        pressUntil(DOWN, () -> phone.intField("pageIndex") == 1);
        pressUntil(UP, () -> phone.intField("pageIndex") == 0);
        // boxY at the top is kept so that reopening can be checked to lay the help out from its
        // first line again.
        int top = phone.intField("boxY");
        pressUntil(DOWN, () -> phone.intField("pageIndex") == phone.intField("lastStep"));
        pressUntil(BACK, () -> page() == 0);
        choose(2, () -> page() == 3);
        waitFor("the help laid out as the first time, from its first line", () -> phone.intField("boxY") == top);
    }

    @Test
    public void resetAnsweredNoKeepsTheData() throws Exception {
        survivalWithATrophyThenQuit();
        choose(7, () -> phone.is("confirmShown"));
        pressUntil(BACK, () -> !phone.is("confirmShown"));
        assertNotNull(phone.record("cnames"));
        assertNotNull(phone.record("csavegame"));
        assertNotNull(phone.record("ctrophies"));
        // Byte 5 stays 1; the yes test shows 0 there as no saved game to continue.
        assertEquals(1, ((byte[]) phone.field("options"))[5]);
    }

    @Test
    public void resetAnsweredYesClearsTheData() throws Exception {
        survivalWithATrophyThenQuit();
        choose(7, () -> phone.is("confirmShown"));
        pressUntil(FIRE, () -> !phone.is("confirmShown"));
        assertNull(phone.record("cnames"));
        assertNull(phone.record("csavegame"));
        assertNull(phone.record("ctrophies"));
        assertEquals("no saved game to continue", 0, phone.record("cropt")[5]);
        DataInputStream table = new DataInputStream(new ByteArrayInputStream(phone.record("c4203")));
        assertEquals("survival table back to its start", 40000, table.readInt());
        // With the saved game gone, Play opens page 7, not page 6 as it does when a saved game
        // exists.
        choose(1, () -> page() == 7);
    }

    @Test
    public void minimisePausesTheGameAndRestoreReturns() throws Exception {
        newGame(20, -1);
        // pauseApp and startApp are called as on minimising and restoring; item 10 resumes, and
        // the turn start, action 5, comes back.
        phone.app("pauseApp");
        assertFalse(phone.is("inGame"));
        assertEquals("the pause menu", 2, page());
        assertTrue("halted", phone.is("debugMode"));
        phone.app("startApp");
        choose(10, () -> phone.is("inGame"));
        waitAction(5);
    }

    @Test
    public void exitEndsTheMidletAndSavesTheOptions() throws Exception {
        toMainMenu();
        assertNull(phone.record("cropt"));
        // The exit is done once the game thread is gone; only then is cropt written, with 1 for
        // sound on and 64 for the volume first.
        choose(5, () -> phone.field("gameThread") == null);
        assertArrayEquals(new byte[] {1, 64, 0, 0, 0, 0, 0}, phone.record("cropt"));
    }

    // Survival with three quick right answers (trophy, saved game, names), then Quit game to the main menu.
    private void survivalWithATrophyThenQuit() throws Exception {
        // Each pass ends a turn with a quick right answer, three in a row for the trophy; then
        // BACK pauses and item 11 quits to the main menu.
        newGame(20, -1);
        for (int i = 0; i < 3; i++) {
            step(5, FIRE);
            question();
            answer(true);
            pressUntil(FIRE, () -> phone.intField("currentAction") != 8);
        }
        waitAction(5);
        pressUntil(BACK, () -> !phone.is("inGame"));
        choose(11, () -> !phone.is("gameStarted") && phone.intField("menuDepth") == 0 && page() == 0);
    }
}
