/*
 * Plays whole game3 games through the inherited Moves helpers, which wait on currentAction and
 * nextAction and press keys until the action moves on. A classic turn runs through actions 5, 10,
 * 6, 7 and 8 (turn start, round notice, question, answers, result), and action 9 shows the
 * standings or the end. The tests then check the save slots, the score table, the trophy record
 * and the saved game, also after quitting or after restarting the MIDlet.
 */
package game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static phone.Phone.member;
import static phone.Phone.waitFor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

/** Issue 13: a whole game is played, saved, continued and scored. */
public class PlayTest extends Moves {
    @Test
    public void fiveRoundsForTwoPlayersEndInStandingsAndHighScores() throws Exception {
        // the table of 5 rounds shown, then all data reset: the game's scores still go into the table of 5 rounds
        toMainMenu();
        // The high scores are shown and then reset with FIRE, before the game whose scores must
        // still reach the table.
        choose(6, () -> page() == 8);
        pressUntil(BACK, () -> page() == 0);
        choose(7, () -> phone.is("confirmShown"));
        pressUntil(FIRE, () -> !phone.is("confirmShown"));
        startGame(17, 24);
        for (int turn = 0; turn < 10; turn++) {
            // Turn t is round t / 2 and player t % 2, so turn 5 has roundsPlayed 2 and player 1.
            assertEquals("round", turn / 2, phone.intField("roundsPlayed"));
            assertEquals("whose turn", turn % 2, phone.intField("currentPlayer"));
            // The first player always answers right and the second always wrong, so the second
            // ends on 0.
            turn(turn % 2 == 0);
        }
        waitAction(9);
        assertEquals(0, slot(1, "score"));
        int score = slot(0, "score");
        assertTrue("right answers score", score >= 5000);
        DataInputStream table = new DataInputStream(new ByteArrayInputStream(phone.record("c4200")));
        assertEquals("best score of 5 rounds", score, table.readInt());
        // Fifty ints come before the names, so the other 49 are skipped; the first two names are
        // then the top scorer's and the "---" row for the score of 0.
        for (int i = 0; i < 49; i++) {
            table.readInt();
        }
        assertEquals("Player 1", table.readUTF());
        assertEquals("no points, no place", "---", table.readUTF());
        assertNull("a finished game is no longer saved", phone.record("csavegame"));
        pressUntil(FIRE, () -> !phone.is("inGame") && phone.intField("menuDepth") == 0);
        assertEquals("back at the main menu", 0, ((int[]) phone.field("menuStack"))[0]);
    }

    @Test
    public void aQuickAnswerEarnsMoreThanASlowOne() throws Exception {
        newGame(17, 24);
        turn(true);
        step(5, FIRE);
        step(10, FIRE);
        question();
        // The four seconds' wait before the second player's answer makes it the slow one.
        Thread.sleep(4000);
        answer(true);
        int quick = slot(0, "score"), slow = slot(1, "score");
        assertTrue(quick + " > " + slow, quick > slow && slow > 1000 && quick <= 3000);
    }

    @Test
    public void aPictureQuestionShowsItsPictureFirst() throws Exception {
        newGame(20, -1);
        // Right answers keep the survival game going until question 339 comes; each pass returns
        // to a turn start, action 5.
        for (int turn = 0; phone.intField("questionNumber") < 339; turn++) {
            assertTrue("the picture card comes within two decks of six questions", turn < 12);
            step(5, FIRE);
            question();
            answer(true);
            pressUntil(FIRE, () -> phone.intField("currentAction") == 5);
        }
        step(5, FIRE);
        waitAction(6);
        assertTrue("the notice", phone.is("noticeShown"));
        assertEquals("its picture", 0, phone.intField("pictureId"));
        // The presses keep the picture up until playTime is 3000 past lastActionTick; pressUntil
        // allows eight presses, each followed by up to ten 50 ms checks.
        pressUntil(FIRE, () -> phone.intField("playTime") - phone.intField("lastActionTick") >= 3000);
        assertTrue("the picture", phone.is("noticeShown"));
        pressUntil(FIRE, () -> !phone.is("noticeShown"));
        assertEquals("the question follows the picture", 6, phone.intField("currentAction"));
        step(6, FIRE);
        waitAction(7);
    }

    @Test
    public void survivalLosesAHeartForEachWrongAnswerAndEndsWithTheLast() throws Exception {
        newGame(20, -1);
        for (int hearts = 3; hearts > 0; hearts--) {
            // The hearts read 3, 2 and 1 at each turn start; the third wrong answer leaves 0 and
            // leads to the end, action 9.
            assertEquals(hearts, slot(0, "livesLeft"));
            step(5, FIRE);
            question();
            answer(false);
            pressUntil(FIRE, () -> phone.intField("currentAction") != 8);
        }
        assertEquals(0, slot(0, "livesLeft"));
        waitAction(9);
        pressUntil(FIRE, () -> !phone.is("inGame") && phone.intField("menuDepth") == 0);
        assertNull(phone.record("csavegame"));
    }

    @Test
    public void threeRightAnswersInARowUnlockATrophy() throws Exception {
        newGame(20, -1);
        for (int i = 0; i < 3; i++) {
            // assertNotEquals with TRUE passes both when there is no record (null) and when the
            // byte is 0.
            assertNotEquals(i + " right", Boolean.TRUE, trophy(0));
            step(5, FIRE);
            question();
            answer(true);
            // The third result is not left before the check; FIRE from it shows the pop-up for
            // trophy 0.
            if (i < 2) {
                pressUntil(FIRE, () -> phone.intField("currentAction") != 8);
            }
        }
        assertEquals("kept", Boolean.TRUE, trophy(0));
        pressUntil(FIRE, () -> phone.is("trophyShown") && phone.intField("trophyIndex") == 0);
    }

    @Test
    public void backKeyPausesAndResumeReturnsToTheQuestion() throws Exception {
        newGame(17, 24);
        step(5, FIRE);
        step(10, FIRE);
        waitAction(6);
        // BACK during the question, action 6, opens the pause; resuming must bring back the same
        // action and round.
        pressUntil(BACK, () -> !phone.is("inGame"));
        assertEquals("the pause menu", 2, ((int[]) phone.field("menuStack"))[phone.intField("menuDepth")]);
        assertEquals("Resume first", 10, ((int[]) phone.field("menuItems"))[cursor()]);
        assertEquals("Resume, Options, Help, Quit game: no Reset in a game", 4, phone.intField("itemCount"));
        pressUntil(FIRE, () -> phone.is("inGame"));
        assertEquals(6, phone.intField("currentAction"));
        assertEquals(0, phone.intField("roundsPlayed"));
    }

    @Test
    public void standingsAfterRoundFiveThenQuitAndContinueResumesThere() throws Exception {
        newGame(18, 24);
        for (int turn = 0; turn < 10; turn++) {
            turn(turn % 2 == 0);
        }
        waitAction(9);
        pressUntil(FIRE, () -> phone.intField("currentAction") == 5);
        // Mode 18 goes on past round 5, so the standings come between rounds and the next turn
        // starts with roundsPlayed 5.
        assertEquals("ten rounds go on after the standings", 5, phone.intField("roundsPlayed"));
        int score = slot(0, "score");
        assertNotNull("each round is saved", phone.record("csavegame"));
        pressUntil(BACK, () -> !phone.is("inGame"));
        // Quit (11) ends the game; Play then opens page 6 because a saved game exists, and item 15
        // continues it.
        choose(11, () -> !phone.is("gameStarted") && phone.intField("menuDepth") == 0 && page() == 0);
        choose(1, () -> page() == 6);
        choose(15, () -> phone.is("inGame"));
        assertResumed(1, 2, 5, 0, score);
    }

    @Test
    public void aGameLeftByClosingResumesOnTheNextStart() throws Exception {
        newGame(17, 24);
        turn(true);
        waitAction(5);
        int score = slot(0, "score");
        phone.exit();
        phone.start("game3.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("confirmShown"));
        // After one turn it is the second player's turn; after the restart, FIRE at the sound
        // prompt goes straight back into the game.
        pressUntil(FIRE, () -> phone.is("inGame"));
        assertResumed(0, 2, 0, 1, score);
    }

    private void assertResumed(int mode, int players, int round, int player, int score) throws Exception {
        // A resumed game lands at a turn start, so action 5 is awaited before the fields are read.
        waitAction(5);
        assertEquals(mode, phone.intField("gameMode"));
        assertEquals(players, phone.intField("playerCount"));
        assertEquals(round, phone.intField("roundsPlayed"));
        assertEquals(player, phone.intField("currentPlayer"));
        assertEquals(score, slot(0, "score"));
    }

    // A classic turn: "Your turn", "Round n", the question (and picture), the answers, the result.
    private void turn(boolean right) throws Exception {
        step(5, FIRE);
        step(10, FIRE);
        question();
        answer(right);
        if (!right) {
            // After a wrong answer FIRE shows the right one; the expected text is built from the
            // answers array at rightAnswer.
            pressUntil(FIRE, () -> phone.is("answerShown"));
            String answer = ((String[]) phone.field("answers"))[phone.intField("rightAnswer")];
            assertEquals("the label, one colon, the right answer", "The answer: \n\u001320:" + answer, phone.field("pageText"));
        }
        pressUntil(FIRE, () -> phone.intField("currentAction") != 8);
    }

    private int slot(int i, String name) {
        return (Integer) member(((Object[]) phone.field("saveSlots"))[i], name);
    }

    private Boolean trophy(int i) throws Exception {
        byte[] r = phone.record("ctrophies");
        // null when the trophy record does not exist yet, otherwise whether byte i is set.
        return r == null ? null : r[i] != 0;
    }
}
