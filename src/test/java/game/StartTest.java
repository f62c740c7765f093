package game;

import static org.junit.Assert.assertEquals;
import static phone.Phone.field;
import static phone.Phone.press;
import static phone.Phone.waitFor;

import org.junit.Test;
import phone.Phone;

public class StartTest {
    static final int FIRE = -5, SOFT1 = -6;

    @Test
    public void soundPromptThenSplashThenMainMenu() throws Exception {
        Phone.start("game.MainMidlet");
        waitFor("the sound prompt", () -> is("confirmOpen"));
        press(SOFT1);
        waitFor("the splash", () -> !is("confirmOpen") && is("splashStarted"));
        assertEquals("yes turns the sound on", 1, ((byte[]) get("saveData"))[0]);
        press(FIRE);
        waitFor("the main menu", () -> is("menuOpen") && (Integer) get("menuDepth") == 0);
        assertEquals(0, ((int[]) get("menuStack"))[0]);
    }

    static Object get(String name) {
        try {
            return field(GameScreen.class, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean is(String name) {
        return (Boolean) get(name);
    }
}
