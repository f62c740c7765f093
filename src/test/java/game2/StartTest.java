/*
 * Starts game2's MIDlet and checks that SOFT1 at the sound prompt leaves sound on and menu 0 open.
 */
package game2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends Moves {
    @Test
    public void soundPromptThenSplashThenMainMenu() throws Exception {
        toMainMenu(SOFT1);
        assertEquals("yes at the prompt turns the sound on", 1, ((byte[]) phone.field("options"))[0]);
        assertEquals(0, ((int[]) phone.field("menuStack"))[0]);
    }
}
