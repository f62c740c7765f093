/*
 * Entry point that builds one GameScreen, starts its static game thread, and maps the MIDlet
 * lifecycle onto it through the static hidden flag and stopGame call.
 */
package game2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {
    private static GameScreen canvas;
    private static Display display;

    public MainMidlet() {
        display = Display.getDisplay(this);
        // A failure here is only printed, so the MIDlet is still created and canvas may stay null.
        try {
            canvas = new GameScreen(this);
            GameScreen.gameThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startApp() {
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
        GameScreen.hidden = false;
    }

    public final void pauseApp() {
        canvas.hideNotify();
        notifyPaused();
        GameScreen.hidden = true;
    }

    public final void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // Stops the game first, before the references are dropped and notifyDestroyed ends the
            // MIDlet.
            GameScreen.stopGame();
        }
        canvas = null;
        if (display != null) {
            display.setCurrent(null);
        }
        display = null;
        notifyDestroyed();
    }
}
