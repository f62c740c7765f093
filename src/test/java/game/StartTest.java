package game;

import static org.junit.Assert.assertEquals;
import static phone.Phone.waitFor;

import org.junit.Test;

public class StartTest extends Moves {
    public StartTest() throws Exception {
    }

    @Test
    public void soundPromptThenSplashThenMainMenu() throws Exception {
        phone.start("game.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("confirmOpen"));
        phone.press(SOFT1);
        waitFor("the splash", () -> !phone.is("confirmOpen") && phone.is("splashStarted"));
        assertEquals("yes turns the sound on", 1, ((byte[]) phone.field("saveData"))[0]);
        phone.press(FIRE);
        waitFor("the main menu", () -> phone.is("menuOpen") && phone.intField("menuDepth") == 0);
        assertEquals(0, ((int[]) phone.field("menuStack"))[0]);
    }
}
