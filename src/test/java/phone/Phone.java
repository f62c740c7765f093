package phone;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;

/**
 * MicroEmulator with no display, in this JVM. Each start loads the emulator and the MIDlet in a class loader of its own,
 * so that the game's statics start fresh, as on a phone; the RecordStores stay in this phone's folder from one start to
 * the next. As a test's rule it gets a folder of its own before the test and ends the MIDlet after it.
 */
public final class Phone extends ExternalResource {
    private String home;
    private ClassLoader loader;
    private Object midlet;
    private Class<?> screen;

    @Override
    protected void before() throws Exception {
        home = Files.createTempDirectory("phone").toString();
    }

    @Override
    protected void after() {
        try {
            exit();
        } catch (Exception e) {
            // after cannot throw checked exceptions, so the failure is rethrown as a test failure.
            throw new AssertionError(e);
        }
    }

    /** Starts the MIDlet as the emulator does, and waits until its canvas is shown. */
    public Phone start(String midletClass) throws Exception {
        // Both properties must be set before the emulator starts; user.home sends the file
        // RecordStores into this phone's folder.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", home);
        // The parent is the platform loader, so emulator and game classes come only from these two
        // locations and get fresh statics on each start.
        loader = new URLClassLoader(new URL[] {
            org.microemu.app.Headless.class.getProtectionDomain().getCodeSource().getLocation(),
            Class.forName(midletClass, false, Phone.class.getClassLoader()).getProtectionDomain().getCodeSource().getLocation()
        }, ClassLoader.getPlatformClassLoader());
        // For example, "game3.MainMidlet" gives "game3.GameScreen", loaded here so field reads
        // this start's statics.
        screen = loader.loadClass(midletClass.replace("MainMidlet", "GameScreen"));
        loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null, (Object) new String[] {
            "--usesystemclassloader", "--rms", "file", "--resizableDevice", "240", "320", midletClass});
        midlet = loader.loadClass("org.microemu.MIDletBridge").getMethod("getCurrentMIDlet").invoke(null);
        // The canvas appears only after startApp runs, so poll until Display has one.
        waitFor("the canvas", () -> canvas() != null);
        return this;
    }

    /** Ends the MIDlet through destroyApp, as the phone does when the user leaves it. */
    public void exit() throws Exception {
        if (midlet != null) {
            midlet.getClass().getMethod("destroyApp", boolean.class).invoke(midlet, true);
            // Cleared so a second exit, such as after after a test's own exit, does nothing.
            midlet = null;
        }
    }

    /** A static field of the game's screen, as the game holds it. */
    public Object field(String name) {
        try {
            Field f = screen.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of one of the game's objects, such as a player or a menu item. */
    public static Object member(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public int intField(String name) {
        return (Integer) field(name);
    }

    public boolean is(String name) {
        return (Boolean) field(name);
    }

    /** Calls the MIDlet's pauseApp or startApp as the emulator's window does when it is minimised or restored. */
    public void app(String method) throws Exception {
        Object access = loader.loadClass("org.microemu.MIDletBridge")
            .getMethod("getMIDletAccess", loader.loadClass("javax.microedition.midlet.MIDlet")).invoke(null, midlet);
        loader.loadClass("org.microemu.MIDletAccess").getMethod(method).invoke(access);
    }

    /** Presses and releases a key, as the keypad does. */
    public void press(int keyCode) throws Exception {
        Object c = canvas();
        c.getClass().getMethod("keyPressed", int.class).invoke(c, keyCode);
        // Each pause gives the game time to see the key before it changes again.
        Thread.sleep(120);
        c.getClass().getMethod("keyReleased", int.class).invoke(c, keyCode);
        Thread.sleep(120);
    }

    /** The first record of a RecordStore, or null when there is no such store. */
    public byte[] record(String name) throws Exception {
        Class<?> rs = loader.loadClass("javax.microedition.rms.RecordStore");
        String[] names = (String[]) rs.getMethod("listRecordStores").invoke(null);
        if (names == null || !Arrays.asList(names).contains(name)) {
            return null;
        }
        Object store = rs.getMethod("openRecordStore", String.class, boolean.class).invoke(null, name, false);
        try {
            // Record IDs start at 1, so ID 1 is the first record; an empty store gives null.
            return (int) rs.getMethod("getNumRecords").invoke(store) == 0 ? null : (byte[]) rs.getMethod("getRecord", int.class).invoke(store, 1);
        } finally {
            // Closing in finally releases this open even when reading fails.
            rs.getMethod("closeRecordStore").invoke(store);
        }
    }

    /** Waits up to twenty seconds for the condition; fails the test past that. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // 400 tries of 50 ms each make the twenty seconds.
        for (int i = 0; i < 400; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private Object canvas() {
        try {
            Class<?> display = loader.loadClass("javax.microedition.lcdui.Display");
            Object d = display.getMethod("getDisplay", loader.loadClass("javax.microedition.midlet.MIDlet")).invoke(null, midlet);
            return display.getMethod("getCurrent").invoke(d);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
