/*
 * Checks the rules of a single game2 turn. Each test starts a classic game and stops at the
 * question (phase 6) or at the answers (phase 7), then reads the score, timer and phase fields
 * after timed waits or key presses.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static phone.Phone.waitFor;

import org.junit.Test;

/** Issue 11, the rules a round rests on: points by the time left, wrong answers, time-out, picture questions. */
public class RoundTest extends Moves {
    @Test
    public void aSlowerRightAnswerGivesFewerPoints() throws Exception {
        startClassic();
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 7);
        // Six seconds off the full 25000 of timeLeft leave about 19 s; the wide bounds allow for
        // the frames that the key presses wait out.
        Thread.sleep(6000);
        give(phone.intField("correctAnswer"));
        int points = score(0);
        assertTrue("about 19 s left give about 2650 points, gave " + points, points > 2000 && points < 2900);
    }

    @Test
    public void aWrongAnswerScoresNothingAndTheCorrectAnswerIsShown() throws Exception {
        startClassic();
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 7);
        // (right + 1) % 4 is always a different one of the four answers, e.g. 3 becomes 0.
        give((phone.intField("correctAnswer") + 1) % 4);
        assertEquals(0, score(0));
        key(FIRE);
        waitFor("the correct answer", () -> phone.is("answerShown"));
        assertEquals(8, phone.intField("gamePhase"));
        key(FIRE);
        waitFor("the next player", () -> phone.intField("gamePhase") == 5 && phone.intField("currentPlayer") == 1);
    }

    @Test
    public void aQuestionLeftUntilTheTimeRunsOutScoresNothing() throws Exception {
        startClassic();
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 6);
        // No key is pressed, so only the timer can end the question.
        Thread.sleep(20000);
        waitFor("time's up", () -> phone.intField("gamePhase") == 8);
        assertTrue(phone.is("timedOut"));
        assertEquals(0, score(0));
    }

    @Test
    public void aPictureQuestionShowsItsPictureBeforeTheQuestionAndTheTimerWaits() throws Exception {
        toMainMenu(SOFT1);
        toNamesPage(1, 21, 17, 24);
        // the shuffled deck is the game's chance: put the picture question (438) next in it
        int[] deck = (int[]) phone.field("questionDeck");
        int next = phone.intField("deckPosition") - 1, at = 0;
        while (deck[at] != 438) {
            at++;
        }
        // The swap uses the slot at deckPosition - 1, the one taken as the next card, and keeps
        // each question in the deck once; it must happen before start() draws.
        deck[at] = deck[next];
        deck[next] = 438;
        start();
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 6);
        assertTrue(phone.is("showingPicture"));
        assertEquals("Look at the picture!", text());
        assertEquals("picture 130", 0, phone.intField("pictureId"));
        key(FIRE);
        assertTrue("the picture", phone.is("showingPicture") && phone.intField("gamePhase") == 6);
        // While the picture is shown, the timer stays at its full 25000.
        assertEquals("the timer waits", 25000, phone.intField("timeLeft"));
        key(FIRE);
        waitFor("the question", () -> !phone.is("showingPicture") && "What does the picture show?".equals(text()));
        waitFor("the timer running", () -> phone.intField("timeLeft") < 25000);
    }
}
