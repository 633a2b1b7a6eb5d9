import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Kiss & Tell in MicroEmulator's Headless host, on the 240x320 device, with the JAD's properties,
 * and drives it with the phone's key codes. Everything the app and the host print is kept in output.
 */

public final class Phone
{

    /**
     * The soft and arrow keys use negative codes, and STAR and POUND are the character codes of
     * '*' and '#'.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42, POUND = 35;

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        // System.out is replaced once per JVM, so output() holds the lines of every earlier test
        // too.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                printed.write(b);
                console.write(b);
            }
        }, true));
    }

    public static GameCanvas canvas;

    // starts the app as the phone does; rms is "memory" (nothing kept) or "file" (kept under target/home)
    public static GameCanvas start(String rms) throws Exception {
        // Resets what a previous start left behind, so the wait sees only the new canvas and
        // stop() destroys it.
        GameCanvas.instance = null;
        GameCanvas.exitRequested = 0;
        Headless.main(new String[] {"--rms", rms, "--device", "kissandtell/device.xml", "--usesystemclassloader",
                "Burp", "--propertiesjad", "KissAndTell.jad"});
        waitFor("the offer screen", () -> GameCanvas.instance != null && GameCanvas.instance.currentScreen == 1);
        canvas = GameCanvas.instance;
        return canvas;
    }

    // forgets what a "file" start saved
    public static void clearSavedState() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File f) {
        File[] inside = f.listFiles();
        // listFiles gives null for a plain or missing file, which ends the recursion; children are
        // deleted first because a folder must be empty to be deleted.
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        f.delete();
    }

    // closes the app as the phone does when the user ends it
    public static void stop() throws Exception {
        // An app that has already quit on its own is not destroyed a second time.
        if (GameCanvas.exitRequested == 0) {
            MIDletBridge.getMIDletAccess(GameCanvas.midlet).destroyApp(true);
        }
    }

    // skips the offer: the demo ad at once, then right soft
    public static void toMainScreen() throws Exception {
        canvas.waitStartTime = 1;
        waitFor("the demo ad", () -> canvas.demoAdShown);
        key(RIGHT_SOFT);
        waitFor("the main screen", () -> canvas.currentScreen == 0);
    }

    // a key press as the phone sends it, handled in the emulator's event thread
    public static void key(int code) throws Exception {
        display().keyPressed(code);
        // Assertions made right after a key rely on this pause to let the event thread handle it.
        Thread.sleep(100);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameCanvas.midlet).getDisplayAccess();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 20 seconds, then fails with the name of what it was waiting
        // for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    public static String output() {
        return printed.toString();
    }

    public static int count(String text) {
        String all = output();
        int n = 0;
        // The search restarts one character after each hit, so overlapping matches are counted
        // too.
        for (int i = all.indexOf(text); i >= 0; i = all.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }

    // a private field of the canvas, such as the timer's minutes and seconds
    public static int field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(canvas);
    }
}
