package game2;

import static org.junit.Assert.assertEquals;
import static phone.Phone.waitFor;

import org.junit.Test;

public class StartTest extends Moves {
    public StartTest() throws Exception {
    }

    @Test
    public void soundPromptThenSplashThenMainMenu() throws Exception {
        phone.start("game2.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("gameOver"));
        pressUntil(SOFT1, () -> !phone.is("gameOver") && phone.is("splashStarted"));
        assertEquals("yes turns the sound on", 1, ((byte[]) phone.field("saveData"))[0]);
        pressUntil(FIRE, () -> !phone.is("pauseSupported") && phone.intField("menuDepth") == 0);
        assertEquals(0, ((int[]) phone.field("menuStack"))[0]);
    }
}
