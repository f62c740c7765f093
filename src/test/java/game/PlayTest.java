/*
 * Plays whole games through the Moves key helpers and checks game state, player data, scoring and
 * saved records along the way. Tests start with startGame, which is toMenu followed by newGame.
 * They then loop answer and leaveResult for each turn. gameState codes are read as the waits name
 * them: 5 turn, 6 question, 7 answers, 8 result, 9 standings. Player wraps one entry of the game's
 * players array and reads its fields through Phone.member. Saved progress is checked in the
 * asavegame record, both after a quit from the pause menu and after a full restart.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static phone.Phone.member;
import static phone.Phone.waitFor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

/** Issue 9: a whole game is played, saved, continued and scored. */
public class PlayTest extends Moves {
    /**
     * Two players take turns, so ten turns make five rounds. Even turns belong to the first player
     * and are all right; odd turns are all wrong.
     */
    @Test
    public void aFiveRoundGameEndsInStandingsAndTheModesHighScores() throws Exception {
        startGame(FIVE_ROUNDS, TWO_PLAYERS);
        for (int turn = 0; turn < 10; turn++) {
            answer(turn % 2 == 0);
            leaveResult();
        }
        waitFor("the standings", () -> state() == 9);
        assertEquals(5, phone.intField("roundsPlayed"));
        // Each right answer scores at least 1000, so five right answers give at least 5000. The
        // second player keeps 0.
        int annScore = player(0).getInt("score");
        assertTrue(annScore >= 5000);
        assertEquals(0, player(1).getInt("score"));
        assertNull("the finished game is no longer saved", phone.record("asavegame"));
        // The five-round table a4200 holds 50 score ints and then the names. The score at a name's
        // index must equal that player's final score.
        DataInputStream table = new DataInputStream(new ByteArrayInputStream(phone.record("a4200")));
        int[] scores = new int[50];
        for (int i = 0; i < 50; i++) {
            scores[i] = table.readInt();
        }
        String[] names = new String[10];
        for (int i = 0; i < 10; i++) {
            names[i] = table.readUTF();
        }
        int at = java.util.Arrays.asList(names).indexOf("Ann");
        assertTrue("Ann is in the table of 5 rounds", at >= 0);
        assertEquals(annScore, scores[at]);
        // A final score of 0 is not entered in the table.
        assertEquals("Bob's 0 is not", -1, java.util.Arrays.asList(names).indexOf("Bob"));
        // Up to four FIRE presses pass the standings; the loop ends early once inGame is false.
        for (int i = 0; i < 4 && phone.is("inGame"); i++) {
            key(FIRE);
        }
        waitFor("the main menu", () -> !phone.is("inGame") && phone.intField("menuDepth") == 0 && menu() == 0);
    }

    /**
     * Sleeping 3 s lets the answer timer drop below 23000 ms, the divisor of the score formula.
     * For example, 20000 ms left gives 1000 + 20000 * 2000 / 23000 = 1000 + 1739 = 2739 in integer
     * arithmetic. The product stays far below int overflow.
     */
    @Test
    public void rightAnswersScoreByTheTimeLeftAndWrongOnesShowTheAnswer() throws Exception {
        startGame(FIVE_ROUNDS, TWO_PLAYERS);
        toAnswers();
        Thread.sleep(3000);
        pick(phone.intField("correctAnswer"));
        assertTrue(phone.is("answeredRight"));
        int left = phone.intField("answerTimeLeft");
        assertTrue("time ran down", left < 23000);
        assertEquals("points by the time left", 1000 + left * 2000 / 23000, player(0).getInt("score"));
        key(FIRE);
        waitFor("the next player", () -> state() == 5 && phone.intField("currentPlayer") == 1);

        // The right label is saved before the wrong pick, because the screen shown after the
        // result must end with it.
        String right = ((String[]) phone.field("answerLabels"))[phone.intField("correctAnswer")];
        toAnswers();
        pick((phone.intField("correctAnswer") + 1) % 4);
        assertFalse(phone.is("answeredRight"));
        assertEquals(0, player(1).getInt("score"));
        // After a wrong answer, the first FIRE shows the correct answer while still in result
        // state 8. The next FIRE goes on. Index 1 had the last turn of the round, so roundsPlayed
        // becomes 1 and index 0 plays again.
        key(FIRE);
        waitFor("the correct answer", () -> phone.is("answerShown") && text().endsWith(right));
        assertEquals(8, state());
        key(FIRE);
        waitFor("the next round", () -> state() == 5 && phone.intField("roundsPlayed") == 1 && phone.intField("currentPlayer") == 0);
    }

    /**
     * No key is pressed while the timer runs out. The result state comes with timedOut set,
     * answeredRight false and no points.
     */
    @Test
    public void timeRunningOutGivesNoPoints() throws Exception {
        startGame(FIVE_ROUNDS, TWO_PLAYERS);
        toAnswers();
        Thread.sleep(20000);
        waitFor("the time-out", () -> state() == 8);
        assertFalse(phone.is("answeredRight"));
        assertTrue("time up is shown", phone.is("timedOut"));
        assertEquals(0, player(0).getInt("score"));
    }

    @Test
    public void aPictureQuestionShowsItsPictureFirst() throws Exception {
        startGame(TWENTY_ROUNDS, TWO_PLAYERS);
        // the question drawn when the data is read is never asked: the picture may come only in the deck's second pass
        for (int turn = 0; turn < 40; turn++) {
            // Up to eight FIRE presses move from the turn screen to the question, state 6.
            for (int i = 0; i < 8 && state() != 6; i++) {
                key(FIRE);
            }
            waitFor("the question", () -> state() == 6);
            // The test treats question numbers from 394 up as picture questions. After one FIRE
            // the picture stage is still on, and at least 3000 ms of play time have passed since
            // phaseStart. A second FIRE leaves the picture for the question.
            if (phone.intField("questionNumber") >= 394) {
                assertTrue("the picture is announced", phone.is("pictureStage"));
                key(FIRE);
                assertTrue("then shown", phone.is("pictureStage") && phone.intField("playTime") - phone.intField("phaseStart") >= 3000);
                assertTrue(phone.intField("pictureId") >= 0);
                key(FIRE);
                waitFor("the question after the picture", () -> !phone.is("pictureStage") && state() == 6);
                key(FIRE);
                waitFor("the answers", () -> state() == 7);
                return;
            }
            answer(true);
            leaveResult();
        }
        // Forty turns are twenty rounds of two players. If none of them reaches a picture
        // question, the test fails.
        throw new AssertionError("no picture question in 20 rounds");
    }

    /**
     * Survival starts with 3 hearts. livesLeft is checked right after each wrong pick, before the
     * result is left: 2, then 1, then 0.
     */
    @Test
    public void survivalLosesAHeartPerWrongAnswerAndEndsWithoutHearts() throws Exception {
        startGame(SURVIVAL, -1);
        assertEquals(3, player(0).getInt("livesLeft"));
        for (int hearts = 2; hearts >= 0; hearts--) {
            answer(false);
            assertEquals(hearts, player(0).getInt("livesLeft"));
            leaveResult();
        }
        // With no hearts left the game ends in state 9 on the full screen, and FIRE leads back to
        // the main menu.
        waitFor("game over", () -> state() == 9 && phone.is("fullScreen"));
        for (int i = 0; i < 4 && phone.is("inGame"); i++) {
            key(FIRE);
        }
        waitFor("the main menu", () -> !phone.is("inGame") && menu() == 0);
    }

    @Test
    public void threeRightAnswersInARowUnlockATrophyThatShowsAndIsKept() throws Exception {
        startGame(SURVIVAL, -1);
        toAnswers();
        // The cursor rests on the right answer, but the choice is held until under 2000 ms remain.
        // This wins the close-call trophy, index 3, as well.
        for (int i = 0; i < phone.intField("correctAnswer"); i++) {
            key(DOWN);
        }
        // The 15 s sleep only shortens the polling; the wait then holds until less than 2000 ms
        // are left.
        Thread.sleep(15000);
        waitFor("under 2 s left", () -> phone.intField("answerTimeLeft") < 2000);
        key(SOFT1); // the left soft key chooses an answer too
        waitFor("the result", () -> state() == 8);
        assertTrue("a right answer, not the time-out", phone.is("answeredRight"));
        // Up to three FIRE presses step through the pop-ups until trophy 3's pop-up is up.
        for (int i = 0; i < 3 && !(phone.is("trophyShown") && phone.intField("trophyIndex") == 3); i++) {
            key(FIRE);
        }
        waitFor("the close call's pop-up", () -> text().endsWith("Answer with less than 2 s left."));
        leaveResult();
        // Two more right answers make three in a row and unlock trophy 0. A quick answer may also
        // raise trophy 1's pop-up, which the loop below steps past.
        answer(true);
        leaveResult();
        answer(true);
        for (int i = 0; i < 3 && !(phone.is("trophyShown") && phone.intField("trophyIndex") == 0); i++) {
            key(FIRE); // a quick answer's trophy (1) may pop up first
        }
        assertTrue("the pop-up of trophy 0", phone.is("trophyShown") && phone.intField("trophyIndex") == 0);
        waitFor("its text", () -> text().endsWith("Three right answers in a row."));
        // Byte 0 of the trophies record is 1 once trophy 0 is won.
        assertEquals(1, phone.record("atrophies")[0]);
        key(SOFT2);
        waitFor("the pause menu", () -> menu() == 2);
        choose(11);
        key(SOFT1);
        waitFor("the main menu", () -> !phone.is("inGame") && menu() == 0);
        // After a quit and a restart, the trophies page (item 22, menu 9) still shows trophy 0's
        // won text instead of its locked hint.
        phone.exit();
        toMenu(SOFT2);
        choose(22);
        waitFor("the trophies page", () -> menu() == 9);
        assertTrue("kept after a restart", text().endsWith("Three right answers in a row."));
    }

    @Test
    public void theBackKeyPausesAndResumeReturnsToTheRound() throws Exception {
        startGame(FIVE_ROUNDS, TWO_PLAYERS);
        toAnswers();
        // SOFT2 during the answers leaves the game for the pause menu (2). Resume (item 10) brings
        // back state 7 with the same correct answer.
        key(SOFT2);
        waitFor("the pause menu", () -> !phone.is("inGame") && menu() == 2);
        choose(10);
        waitFor("the round", () -> phone.is("inGame") && state() == 7);
        pick(phone.intField("correctAnswer"));
        assertTrue(phone.is("answeredRight"));
    }

    @Test
    public void quitThenContinueResumesTheSavedRound() throws Exception {
        startGame(FIVE_ROUNDS, TWO_PLAYERS);
        answer(true);
        int score = player(0).getInt("score");
        leaveResult();
        // The first saved int packs the game state in bit fields: mode at bit 0, players from bit
        // 2, whose turn from bit 5, rounds from bit 8 and rounds played from bit 13. Here it is 0
        // + 8 + 32 + 1280 + 0 = 1320.
        assertEquals("mode 0, 2 players, player 2's turn, 5 rounds, round 1", 0 | 2 << 2 | 1 << 5 | 5 << 8 | 0 << 13,
            new DataInputStream(new ByteArrayInputStream(phone.record("asavegame"))).readInt());
        key(SOFT2);
        waitFor("the pause menu", () -> menu() == 2);
        choose(11);
        waitFor("the quit prompt", () -> phone.is("confirmOpen"));
        key(SOFT1);
        waitFor("the main menu", () -> !phone.is("inGame") && phone.intField("menuDepth") == 0 && menu() == 0);
        // With a game saved, New game (item 1) opens the play menu (6), where item 15 continues
        // it.
        choose(1);
        waitFor("the play menu", () -> menu() == 6);
        choose(15);
        waitFor("the saved round", () -> phone.is("inGame") && state() == 5);
        // The save was made after the first player's turn, so play resumes with index 1, still in
        // round 0, and with the first score kept.
        assertEquals(1, phone.intField("currentPlayer"));
        assertEquals(0, phone.intField("roundsPlayed"));
        assertEquals(score, player(0).getInt("score"));
        assertEquals("Bob", player(1).get("name"));
    }

    @Test
    public void aSavedGameContinuesAfterARestart() throws Exception {
        // When a saved game exists, the answer to the sound prompt on a fresh start leads straight
        // into the saved round with no further key. That is why toMenu is not used.
        startGame(FIVE_ROUNDS, TWO_PLAYERS);
        answer(true);
        int score = player(0).getInt("score");
        leaveResult();
        phone.exit();
        phone.start("game.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("confirmOpen"));
        key(SOFT2);
        waitFor("the saved round", () -> phone.is("inGame") && state() == 5);
        assertEquals(1, phone.intField("currentPlayer"));
        assertEquals(score, player(0).getInt("score"));
    }

    /** A player's SessionData, read through reflection as the game holds it. */
    Player player(int slot) {
        // Indexes the game's players array by slot and wraps the entry so its fields can be read
        // by name.
        return new Player(((Object[]) phone.field("players"))[slot]);
    }

    /**
     * getInt unboxes the member as an Integer, so it only suits int fields such as score and
     * livesLeft.
     */
    static final class Player {
        final Object data;

        Player(Object data) {
            this.data = data;
        }

        Object get(String name) {
            return member(data, name);
        }

        int getInt(String name) {
            return (Integer) get(name);
        }
    }

    /** From the start of the MIDlet to the first turn of a new game. */
    void startGame(int mode, int players) throws Exception {
        // SOFT2 answers no at the sound prompt, so these games run with sound off.
        toMenu(SOFT2);
        newGame(mode, players);
    }
}
