package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static phone.Phone.waitFor;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import phone.Phone;

public class StartTest {
    static final int FIRE = -5, SOFT1 = -6;
    final Phone phone;

    public StartTest() throws Exception {
        phone = new Phone();
    }

    @After
    public void exit() throws Exception {
        phone.exit();
    }

    @Test
    public void soundPromptThenSplashThenMainMenu() throws Exception {
        phone.start("game2.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("gameOver"));
        press(SOFT1, () -> !phone.is("gameOver") && phone.is("splashStarted"));
        assertEquals("yes turns the sound on", 1, ((byte[]) phone.field("saveData"))[0]);
        press(FIRE, () -> !phone.is("pauseSupported") && phone.intField("menuDepth") == 0);
        assertEquals(0, ((int[]) phone.field("menuStack"))[0]);
    }

    /** Presses the key until the screen answers: a key pressed while a screen is being opened is dropped. */
    private void press(int key, BooleanSupplier done) throws Exception {
        for (int k = 0; k < 5 && !done.getAsBoolean(); k++) {
            phone.press(key);
            waitFor("the key to be read", () -> phone.intField("keyEventCount") == 0);
            for (int f = 0; f < 2; f++) {
                int frame = phone.intField("frameCount");
                waitFor("a frame", () -> phone.intField("frameCount") != frame);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
