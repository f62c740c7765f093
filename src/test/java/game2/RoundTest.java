package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static phone.Phone.waitFor;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import phone.Phone;

/** Issue 11, the rules a round rests on: points by the time left, wrong answers, time-out, picture questions. */
public class RoundTest {
    static final int UP = -1, DOWN = -2, FIRE = -5, SOFT1 = -6;
    final Phone phone;

    public RoundTest() throws Exception {
        phone = new Phone();
    }

    @After
    public void exit() throws Exception {
        phone.exit();
    }

    @Test
    public void aSlowerRightAnswerGivesFewerPoints() throws Exception {
        toNamesPage();
        start();
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 7);
        Thread.sleep(6000);
        give(phone.intField("correctAnswer"));
        int points = score(0);
        assertTrue("about 19 s left give about 2650 points, gave " + points, points > 2000 && points < 2900);
    }

    @Test
    public void aWrongAnswerScoresNothingAndTheCorrectAnswerIsShown() throws Exception {
        toNamesPage();
        start();
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 7);
        give((phone.intField("correctAnswer") + 1) % 4);
        assertEquals(0, score(0));
        key(FIRE);
        waitFor("the correct answer", () -> phone.is("bonusShown"));
        assertEquals(8, phone.intField("gamePhase"));
        key(FIRE);
        waitFor("the next player", () -> phone.intField("gamePhase") == 5 && phone.intField("selectedSlot") == 1);
    }

    @Test
    public void aQuestionLeftUntilTheTimeRunsOutScoresNothing() throws Exception {
        toNamesPage();
        start();
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 6);
        Thread.sleep(20000);
        waitFor("time's up", () -> phone.intField("gamePhase") == 8);
        assertTrue(phone.is("specialResult"));
        assertEquals(0, score(0));
    }

    @Test
    public void aPictureQuestionShowsItsPictureBeforeTheQuestionAndTheTimerWaits() throws Exception {
        toNamesPage();
        // the shuffled deck is the game's chance: put the picture question (438) next in it
        int[] deck = (int[]) phone.field("menuItems");
        int next = phone.intField("bestScore2") - 1, at = 0;
        while (deck[at] != 438) {
            at++;
        }
        deck[at] = deck[next];
        deck[next] = 438;
        start();
        pressUntil(FIRE, () -> phone.intField("gamePhase") == 6);
        assertTrue(phone.is("messageShown"));
        assertEquals("Look at the picture!", text());
        assertEquals("picture 130", 0, phone.intField("bonusSlot"));
        key(FIRE);
        assertTrue("the picture", phone.is("messageShown") && phone.intField("gamePhase") == 6);
        assertEquals("the timer waits", 25000, phone.intField("timeLeft"));
        key(FIRE);
        waitFor("the question", () -> !phone.is("messageShown") && "What does the picture show?".equals(text()));
        waitFor("the timer running", () -> phone.intField("timeLeft") < 25000);
    }

    private void toNamesPage() throws Exception {
        phone.start("game2.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("gameOver"));
        // a key pressed while the prompt is being opened is dropped with the keys before it: press again
        pressUntil(SOFT1, () -> !phone.is("gameOver") && phone.is("splashStarted"));
        pressUntil(FIRE, () -> !phone.is("pauseSupported") && phone.intField("menuDepth") == 0);
        for (int item : new int[] {1, 21, 17, 24}) {
            while (((int[]) phone.field("itemList"))[phone.intField("itemIndex")] != item) {
                key(DOWN);
            }
            key(FIRE);
        }
        waitFor("the names page", () -> ((int[]) phone.field("menuStack"))[phone.intField("menuDepth")] == 13);
    }

    private void start() throws Exception {
        pressUntil(FIRE, () -> phone.is("awaitingInput") && phone.intField("gamePhase") == 5);
    }

    private void give(int answer) throws Exception {
        while (phone.intField("selectedAnswer") < answer) {
            key(DOWN);
        }
        while (phone.intField("selectedAnswer") > answer) {
            key(UP);
        }
        key(FIRE);
        waitFor("the result", () -> phone.intField("gamePhase") == 8);
    }

    /** Presses a key and waits until the game has read it and gone through a whole frame since. */
    private void key(int code) throws Exception {
        phone.press(code);
        waitFor("the key to be read", () -> phone.intField("keyEventCount") == 0);
        for (int k = 0; k < 2; k++) {
            int frame = phone.intField("frameCount");
            waitFor("a frame", () -> phone.intField("frameCount") != frame);
        }
    }

    /** Presses the key until the screen shows what is awaited (a key pressed while a screen opens is dropped). */
    private void pressUntil(int code, BooleanSupplier done) throws Exception {
        for (int k = 0; k < 10 && !done.getAsBoolean(); k++) {
            key(code);
        }
        assertTrue(done.getAsBoolean());
    }

    private String text() {
        return String.valueOf(phone.field("currentMap"));
    }

    private int score(int p) throws Exception {
        Object player = ((Object[]) phone.field("players"))[p];
        java.lang.reflect.Field lives = player.getClass().getDeclaredField("lives");
        lives.setAccessible(true);
        return (Integer) lives.get(player);
    }
}
