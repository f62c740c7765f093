/*
 * Plays whole game2 games through the inherited Moves key sequences, then checks game fields and
 * record stores. The tests wait on gamePhase values (5 a turn's start, 7 the answers, 8 the
 * result, 9 the standings) before reading anything, so each read sees a settled state. The helpers
 * at the end read player members by name and decode the saved game's leading int.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static phone.Phone.member;
import static phone.Phone.waitFor;

import java.io.DataInputStream;
import org.junit.Test;

/** Issue 11: a whole game is played, saved, continued and scored. */
public class PlayTest extends Moves {
    @Test
    public void classicGameOfFiveRoundsEndsInTheHighScores() throws Exception {
        // the table of 5 rounds shown, then all data reset: the game's scores still go into the table of 5 rounds
        toMainMenu(SOFT1);
        choose(6);
        waitFor("the high scores", () -> menu() == 8);
        key(SOFT2);
        openReset();
        // SOFT1 says yes to the reset, and the wait lets the dialog close before SOFT2 goes back
        // to the main menu, where toNamesPage starts.
        key(SOFT1);
        waitFor("the question closed", () -> !phone.is("confirmShown"));
        key(SOFT2);
        toNamesPage(1, 21, 17, 24);
        start();
        boolean standings = false;
        // Ten turns make 5 rounds for two players; player = turn % 2, so turn 3 is the second
        // player's turn.
        for (int turn = 0; turn < 10; turn++) {
            int player = turn % 2, before = score(player);
            answer(true);
            int points = score(player) - before;
            assertTrue("a quick right answer gives 1000..3000 points, gave " + points, points > 1000 && points <= 3000);
            next();
            // The standings (phase 9) may follow any next(), so the flag is ORed in and checked
            // only once, after the loop.
            standings |= phone.intField("gamePhase") == 9;
        }
        assertTrue("the standings are shown after round 5", standings);
        int anna = score(0), ben = score(1);
        pressUntil(FIRE, () -> !phone.is("inGame"));
        waitFor("the main menu", () -> phone.intField("menuDepth") == 0 && phone.intField("menuType") == 0);
        // The record begins with the scores as ints, highest first, so its first two ints must be
        // the larger and the smaller final score.
        DataInputStream table = read("b4200");
        int first = table.readInt(), second = table.readInt();
        assertEquals(Math.max(anna, ben), first);
        assertEquals(Math.min(anna, ben), second);
        assertNull("a finished game is not kept", phone.record("bsavegame"));
    }

    @Test
    public void survivalLosesAHeartOnAWrongAnswerAndEndsWithGameOver() throws Exception {
        startSurvival();
        for (int k = 0; k < 2; k++) {
            answer(true);
            next();
        }
        // The hearts expected after each wrong answer are 2, 1 and 0, so survival starts with
        // three.
        for (int hearts = 2; hearts >= 0; hearts--) {
            answer(false);
            assertEquals(hearts, heartsLeft());
            next();
        }
        waitFor("game over", () -> phone.intField("gamePhase") == 9 && phone.is("showFinalMessage"));
        DataInputStream table = read("b4203");
        // All 50 ints are read so that the stream then stands at the names; the score is searched
        // only in the first 10 rows, and row 10 means it was not found.
        int[] scores = new int[50];
        for (int i = 0; i < 50; i++) {
            scores[i] = table.readInt();
        }
        int row = 0;
        while (row < 10 && scores[row] != score(0)) {
            row++;
        }
        assertTrue("the survival table takes the score " + score(0), row < 10 && score(0) > 0);
        // Names follow in the same row order as the scores, so skipping row names reaches this
        // score's name.
        for (int i = 0; i < row; i++) {
            table.readUTF();
        }
        assertEquals("Anna", table.readUTF());
        pressUntil(FIRE, () -> !phone.is("inGame"));
        waitFor("the main menu", () -> phone.intField("menuDepth") == 0);
    }

    @Test
    public void threeRightAnswersInARowUnlockHatTrickWithItsPopUp() throws Exception {
        startSurvival();
        for (int k = 0; k < 3; k++) {
            byte[] before = phone.record("btrophies");
            assertTrue(before == null || before[0] == 0);
            answer(true);
            // The third result is not left, so the record is checked from there and the FIRE below
            // leads from it to the pop-up.
            if (k < 2) {
                next();
            }
        }
        byte[] trophies = phone.record("btrophies");
        assertNotNull(trophies);
        assertEquals("Hat trick is kept", 1, trophies[0]);
        key(FIRE);
        waitFor("the trophy pop-up", () -> phone.is("trophyShown") && phone.intField("shownTrophy") == 0);
    }

    @Test
    public void backKeyInAGameOpensThePauseMenuAndResumeReturns() throws Exception {
        startClassic();
        key(FIRE);
        waitFor("round 1", () -> phone.intField("gamePhase") == 10);
        // SOFT2 acts as back here: the pause menu is menu 2 at depth 0, with the game left.
        key(SOFT2);
        waitFor("the pause menu", () -> !phone.is("inGame") && phone.intField("menuDepth") == 0
                && ((int[]) phone.field("menuStack"))[0] == 2);
        key(FIRE);
        waitFor("the game again", () -> phone.is("inGame"));
        assertEquals(10, phone.intField("gamePhase"));
    }

    @Test
    public void eachRoundIsSavedAndContinueResumesIt() throws Exception {
        startClassic();
        playFirstRound();
        int anna = score(0), ben = score(1);
        byte[] saved = phone.record("bsavegame");
        assertNotNull(saved);
        // The first int shifted right by 13 drops its low 13 bits, so 8192 >> 13 = 1 means one
        // round is done.
        assertEquals("round 1 done", 1, readInt(saved) >> 13);
        // Quit from the pause menu, then Play → Continue
        key(SOFT2);
        waitFor("the pause menu", () -> !phone.is("inGame"));
        // Item 11 asks to quit and SOFT1 confirms; Play (1) then opens menu 6, where item 15
        // continues the saved game.
        choose(11);
        waitFor("quit asks first", () -> phone.is("confirmShown"));
        key(SOFT1);
        waitFor("the main menu", () -> phone.intField("menuDepth") == 0 && ((int[]) phone.field("menuStack"))[0] == 0);
        choose(1);
        waitFor("the play menu", () -> menu() == 6);
        choose(15);
        waitFor("the game", () -> phone.is("inGame"));
        assertResumed(anna, ben);
    }

    @Test
    public void aSavedGameContinuesAfterTheMidletIsStartedAgain() throws Exception {
        startClassic();
        playFirstRound();
        int anna = score(0), ben = score(1);
        phone.exit();
        phone.start("game2.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("confirmShown"));
        // After the restart only the sound prompt is answered; with no further key the saved game
        // must come up.
        pressUntil(SOFT1, () -> !phone.is("confirmShown"));
        waitFor("the game", () -> phone.is("inGame"));
        assertResumed(anna, ben);
    }

    private void assertResumed(int anna, int ben) throws Exception {
        assertEquals("round 2", 1, phone.intField("roundsPlayed"));
        assertEquals(2, phone.intField("playerCount"));
        assertEquals(0, phone.intField("gameMode"));
        assertEquals(anna, score(0));
        assertEquals(ben, score(1));
        assertEquals("Anna", name(0));
        assertEquals("Ben", name(1));
    }

    private void playFirstRound() throws Exception {
        answer(true);
        next();
        answer(false);
        next();
        waitFor("round 2", () -> phone.intField("gamePhase") == 5 && phone.intField("roundsPlayed") == 1);
    }

    // ---- what the game holds

    private int heartsLeft() throws Exception {
        return (Integer) member(player(0), "livesLeft");
    }

    private String name(int p) throws Exception {
        return (String) member(player(p), "name");
    }

    private static int readInt(byte[] b) {
        // Big-endian order; masking each byte with 255 stops negative bytes from sign-extending,
        // so bytes 0, 0, 32, 0 give 8192.
        return (b[0] & 255) << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | (b[3] & 255);
    }
}
