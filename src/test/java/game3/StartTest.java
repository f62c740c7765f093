package game3;

import static org.junit.Assert.assertEquals;
import static phone.Phone.waitFor;

import org.junit.After;
import org.junit.Test;
import phone.Phone;

public class StartTest {
    static final int FIRE = -5;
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
        phone.start("game3.MainMidlet");
        waitFor("the sound prompt", () -> phone.is("autoKeyBlocked"));
        phone.press(FIRE);
        waitFor("the splash", () -> !phone.is("autoKeyBlocked") && phone.is("splashStarted"));
        assertEquals("yes turns the sound on", 1, ((byte[]) phone.field("options"))[0]);
        phone.press(FIRE);
        waitFor("the main menu", () -> !phone.is("autoKeyEnabled") && phone.intField("menuDepth") == 0);
        assertEquals(0, ((int[]) phone.field("menuStack"))[0]);
    }
}
