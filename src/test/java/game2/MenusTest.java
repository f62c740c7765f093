/*
 * Drives a second game package through the same menu features: name entry, high scores, trophies,
 * options, help and about, data reset, minimising and exit. Tests reach the main menu with
 * toMainMenu. They move with choose, key and pressUntil, and wait on fields read by name. Its
 * records carry a b prefix: bnames, b4203, btrophies, bsavegame and bropt. Helpers at the end play
 * a survival game to its end and quit a game through the pause menu. Others read the slot names
 * and avatars, the options record and the names in a score table.
 */
package game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static phone.Phone.waitFor;

import java.io.DataInputStream;
import org.junit.Test;

/** Issue 12: names, high scores, trophies, options, help, reset, pause and exit from the menus. */
public class MenusTest extends Moves {
    @Test
    public void aNameIsTypedAnAvatarChangedAndBothAreKeptAfterARestart() throws Exception {
        toMainMenu(SOFT1);
        toNamesPage(1, 21, 17, 24);
        // DOWN focuses name slot 0 and RIGHT moves its avatar to 1. The waited-for name shows that
        // the slot's default name changes along with the avatar.
        key(DOWN);
        key(RIGHT);
        waitFor("the next avatar with its name", () -> slotAvatar(0) == 1 && "Ben".equals(slotName(0)));
        // FIRE is pressed until multi-tap is active. Three SOFT2 presses then erase the old name,
        // which is checked through typedText being empty.
        pressUntil(FIRE, () -> phone.is("multiTapActive"));
        for (int k = 0; k < 3; k++) {
            key(SOFT2);
        }
        waitFor("the old name erased", () -> "".equals(phone.field("typedText")));
        // Keypad multi-tap: 9 four times is z, 6 three times is o, and 3 twice is e. typedText
        // stays lower case, while the slot name gets a capital first letter.
        for (int key : new int[] {'9', '9', '9', '9', '6', '6', '6', '3', '3'}) {
            key(key);
        }
        waitFor("multi-tap letters", () -> "zoe".equals(phone.field("typedText")));
        key(FIRE);
        waitFor("the typed name", () -> "Zoe".equals(slotName(0)));
        // SOFT2 leaves the page for the play menu (12). The names record then holds an int count,
        // 1, followed by the name in UTF.
        key(SOFT2);
        waitFor("the play menu again", () -> menu() == 12);
        DataInputStream names = read("bnames");
        assertEquals(1, names.readInt());
        assertEquals("Zoe", names.readUTF());

        // After exit and a fresh start, slot 0 already shows the typed name and avatar 1 on the
        // main menu.
        phone.exit();
        toMainMenu(SOFT1);
        assertEquals("Zoe", slotName(0));
        assertEquals(1, slotAvatar(0));
    }

    @Test
    public void highScoresShowTheTableOfTheModeThatLeftAndRightChoose() throws Exception {
        toMainMenu(SOFT1);
        choose(6);
        waitFor("the high scores", () -> menu() == 8);
        assertTrue(text().contains("10000"));
        // RIGHT moves from mode 0 to 1, and the text changes from the 10000 table to the 20000
        // one.
        key(RIGHT);
        waitFor("10 rounds", () -> phone.intField("gameMode") == 1 && text().contains("20000"));
        key(LEFT);
        key(LEFT);
        // Two LEFT presses from mode 1 pass 0 and wrap to 3, survival, whose table shows 40000.
        waitFor("survival, round the end", () -> phone.intField("gameMode") == 3 && text().contains("40000"));
        assertNotNull(phone.record("b4203"));
    }

    @Test
    public void trophiesShowTheirHintUntilWonThenTheirTextAndPageWithLeftAndRight() throws Exception {
        toMainMenu(SOFT1);
        choose(22);
        waitFor("the trophies", () -> menu() == 9);
        // Locked trophies show Locked: with their hint, and a won one shows You won: instead.
        assertTrue(text(), text().contains("Locked: Hat trick"));
        key(RIGHT);
        waitFor("the next trophy", () -> text().contains("Locked: Speedster"));
        key(LEFT);
        key(LEFT);
        waitFor("the last trophy", () -> text().contains("Locked: Fifty right"));
        key(SOFT2);
        waitFor("the main menu", () -> menu() == 0);
        // three right answers in survival win Hat trick; then quit the game
        toNamesPage(1, 20);
        start();
        // Each answer is followed by next to reach the following turn. The game is then quit, not
        // finished, so the trophy has to count as won mid-game.
        for (int k = 0; k < 3; k++) {
            answer(true);
            next();
        }
        quitGame();
        choose(22);
        waitFor("the trophies", () -> menu() == 9);
        assertTrue(text(), text().contains("You won: Hat trick"));
    }

    @Test
    public void soundAndVolumeOptionsChangeTheOptionsRecord() throws Exception {
        toMainMenu(SOFT1);
        choose(2);
        waitFor("the options", () -> menu() == 1);
        // Item 23 toggles sound off and on again, and the volume byte holds 64 throughout.
        choose(23);
        waitFor("sound off", () -> options()[0] == 0);
        choose(23);
        waitFor("sound on", () -> options()[0] == 1);
        assertEquals(64, options()[1]);
        // DOWN moves the options cursor to row 1, the volume. LEFT steps it by 8, from 64 to 56,
        // and keeps sound on.
        key(DOWN);
        waitFor("the volume", () -> cursor() == 1);
        key(LEFT);
        waitFor("the volume down a step", () -> options()[1] == 56);
        assertEquals(1, options()[0]);
        // Two RIGHT presses go 56 to 64 and then past the top. Going past the top stores 0 and
        // turns the sound off.
        key(RIGHT);
        key(RIGHT);
        waitFor("the volume past the top turns the sound off", () -> options()[1] == 0 && options()[0] == 0);
    }

    @Test
    public void noAtTheSoundPromptLeavesTheSoundOff() throws Exception {
        toMainMenu(SOFT2);
        // The options field in memory shows sound off right after the no. After exit, the record
        // holds 0 as well.
        assertEquals(0, ((byte[]) phone.field("options"))[0]);
        phone.exit();
        assertEquals(0, options()[0]);
    }

    @Test
    public void helpShowsItsTextAndScrollsAndAboutShowsTheVersion() throws Exception {
        toMainMenu(SOFT1);
        choose(3);
        waitFor("the help", () -> menu() == 4 && text().startsWith("Answer each question"));
        // DOWN and UP move pageIndex through the help text, 0 to 1 and back.
        key(DOWN);
        waitFor("the help scrolled down", () -> phone.intField("pageIndex") == 1);
        key(UP);
        waitFor("the help scrolled up", () -> phone.intField("pageIndex") == 0);
        key(SOFT2);
        waitFor("the main menu", () -> menu() == 0);
        // About is item 4 and shows as menu 3; help showed as menu 4.
        choose(4);
        waitFor("the about page", () -> menu() == 3 && text().contains("Version 1.0"));
    }

    @Test
    public void resetDataAsksFirstAndNoKeepsEverything() throws Exception {
        toMainMenu(SOFT1);
        playSurvivalToTheEnd();
        // The records are copied before the prompt and compared byte for byte after SOFT2, which
        // is no. The options menu (1) stays open.
        byte[] scores = phone.record("b4203"), trophies = phone.record("btrophies"), names = phone.record("bnames");
        openReset();
        key(SOFT2);
        waitFor("the question closed", () -> !phone.is("confirmShown"));
        assertEquals(1, menu());
        assertArrayEquals(scores, phone.record("b4203"));
        assertArrayEquals(trophies, phone.record("btrophies"));
        assertArrayEquals(names, phone.record("bnames"));
    }

    @Test
    public void resetDataYesClearsHighScoresTrophiesNamesAndTheSavedGame() throws Exception {
        toMainMenu(SOFT1);
        playSurvivalToTheEnd();
        assertTrue(scoreNames("b4203").contains("Anna"));
        // a saved classic game
        toNamesPage(1, 21, 17, 24);
        // One right answer and then a quit leave a game in bsavegame, so the reset also has a save
        // to clear.
        start();
        answer(true);
        next();
        quitGame();
        assertNotNull(phone.record("bsavegame"));
        openReset();
        key(SOFT1);
        waitFor("the question closed", () -> !phone.is("confirmShown"));
        // After SOFT1 (yes), the survival table no longer lists the name. The trophies, names and
        // saved-game records are gone.
        assertFalse(scoreNames("b4203").contains("Anna"));
        assertNull(phone.record("btrophies"));
        assertNull(phone.record("bnames"));
        assertNull(phone.record("bsavegame"));
        assertEquals("no saved game to continue", 0, options()[5]);
    }

    @Test
    public void minimiseInAGamePausesItAndRestoreReturnsToTheRound() throws Exception {
        startSurvival();
        // FIRE is pressed until gamePhase is 6. Then pauseApp opens the pause menu (2) and sets
        // hidden.
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 6);
        phone.app("pauseApp");
        waitFor("the pause menu", () -> !phone.is("inGame") && menu() == 2);
        assertTrue(phone.is("hidden"));
        // startApp and Resume (item 10) return to the game in the same phase.
        phone.app("startApp");
        choose(10);
        waitFor("the round again", () -> phone.is("inGame"));
        assertEquals(6, phone.intField("gamePhase"));
    }

    @Test
    public void exitAsksThenEndsTheMidletAndSavesTheOptions() throws Exception {
        toMainMenu(SOFT1);
        // Before exit, no options record exists. The last SOFT1 goes through phone.press without
        // waiting for a change on screen, and the end is seen as gameThread becoming null.
        assertNull("the prompt's answer is not saved yet", phone.record("bropt"));
        choose(5);
        waitFor("exit asks first", () -> phone.is("confirmShown"));
        phone.press(SOFT1);
        waitFor("the game thread ended", () -> phone.field("gameThread") == null);
        // The saved options hold sound on from the prompt's yes and the starting volume of 64.
        assertEquals(1, options()[0]);
        assertEquals(64, options()[1]);
    }

    // ---- the user's key sequences

    /** Survival: three right answers win Hat trick, three wrong ones end the game; back to the main menu. */
    private void playSurvivalToTheEnd() throws Exception {
        // answer(k < 3) answers right on turns 0 to 2 and wrong on turns 3 to 5. FIRE is then
        // pressed until the game screen is left.
        toNamesPage(1, 20);
        start();
        for (int k = 0; k < 6; k++) {
            answer(k < 3);
            next();
        }
        pressUntil(FIRE, () -> !phone.is("inGame"));
        waitFor("the main menu", () -> menu() == 0);
    }

    private void quitGame() throws Exception {
        // SOFT2 opens the pause menu (2) and item 11 asks to quit. SOFT1 confirms, and the wait
        // holds until the prompt is closed at menu depth 0.
        key(SOFT2);
        waitFor("the pause menu", () -> !phone.is("inGame") && menu() == 2);
        choose(11);
        waitFor("quit asks first", () -> phone.is("confirmShown"));
        key(SOFT1);
        waitFor("the main menu", () -> !phone.is("confirmShown") && phone.intField("menuDepth") == 0 && menu() == 0);
    }

    // ---- what the game holds

    private String slotName(int slot) {
        // slotNames and slotAvatars are read by slot index, and slot 0 is the one edited in the
        // name test.
        return ((String[]) phone.field("slotNames"))[slot];
    }

    private int slotAvatar(int slot) {
        return ((int[]) phone.field("slotAvatars"))[slot];
    }

    /** The options record: [0] sound on, [1] volume, [5] saved game exists. */
    private byte[] options() {
        // Fails through assertNotNull while bropt is not yet written, so a waitFor retries it.
        // Exceptions from phone.record become AssertionErrors.
        try {
            byte[] ropt = phone.record("bropt");
            assertNotNull(ropt);
            return ropt;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String scoreNames(String store) throws Exception {
        DataInputStream in = read(store);
        // skipBytes(200) passes the 50 four-byte score ints and reaches the 10 UTF names. The
        // names are joined with spaces, so contains can look for one of them.
        in.skipBytes(200);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            names.append(in.readUTF()).append(' ');
        }
        return names.toString();
    }
}
