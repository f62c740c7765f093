package phone;

import java.nio.file.Files;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator with no display, in this JVM, with its RecordStores in a fresh folder. */
public final class Phone {

    public static MIDlet start(String midlet) throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320", midlet});
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        Display.getDisplay(m);
        return m;
    }

    /** A static field of the game's screen, read as the game holds it. */
    public static Object field(Class<?> screen, String name) throws Exception {
        java.lang.reflect.Field f = screen.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Presses and releases a key on the current screen, as the phone's keypad does. */
    public static void press(int keyCode) throws Exception {
        javax.microedition.lcdui.Canvas c = (javax.microedition.lcdui.Canvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        java.lang.reflect.Method down = c.getClass().getMethod("keyPressed", int.class);
        java.lang.reflect.Method up = c.getClass().getMethod("keyReleased", int.class);
        down.invoke(c, keyCode);
        Thread.sleep(150);
        up.invoke(c, keyCode);
        Thread.sleep(150);
    }

    /** Waits up to ten seconds for the condition; fails the test past that. */
    public static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The first record of a RecordStore, or null when there is none. */
    public static byte[] record(String name) throws Exception {
        String[] names = RecordStore.listRecordStores();
        if (names == null || !java.util.Arrays.asList(names).contains(name)) {
            return null;
        }
        RecordStore rs = RecordStore.openRecordStore(name, false);
        try {
            return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }
}
