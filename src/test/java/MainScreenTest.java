/*
 * Drives the running app on the emulated phone through its main screen with key presses and
 * pointer events, then checks the canvas's fields after each step. Before each test a fresh app
 * starts with memory-only storage and passes the offer through the demo ad. After each test the
 * app is closed, unless the test already made it exit. Key presses return after a fixed 100 ms
 * pause, so state changed by timers or other threads is polled with waitFor rather than read at
 * once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Set;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class MainScreenTest
{

    private GameCanvas canvas;

    @Before
    public void start() throws Exception {
        // Memory storage keeps nothing between tests, so each test starts with the trial counters
        // unused.
        canvas = Phone.start("memory");
        Phone.toMainScreen();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    // as MicroEmulator's Resize does it
    private static void resize(int width, int height) {
        // Both the display rectangle and its paintable area take the new size before the canvas is
        // told of it through sizeChanged.
        DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
        display.setDisplayRectangle(new Rectangle(0, 0, width, height));
        display.setDisplayPaintable(new Rectangle(0, 0, width, height));
        Phone.display().sizeChanged();
    }

    @Test
    public void slidOpenShowsTheUnsupportedScreenUntilSlidBack() throws Exception {
        // A landscape size, wider than tall, is what switches currentScreen to 2; going back to
        // 240x320 returns it to 0.
        resize(320, 240);
        Phone.waitFor("the unsupported screen", () -> canvas.currentScreen == 2);
        // The pause and second check show that screen 2 stays, rather than flipping back on a
        // later event.
        Thread.sleep(300);
        assertEquals(2, canvas.currentScreen);
        resize(240, 320);
        Phone.waitFor("the main screen", () -> canvas.currentScreen == 0);
    }

    @Test
    public void downUpAndDraggingBrowseWithinTheFifteenSounds() throws Exception {
        // UP at index 0 leaves it at 0, and 16 DOWNs stop at 14, so browsing is clamped to indexes
        // 0 to 14 and never wraps.
        Phone.key(Phone.UP);
        assertEquals(0, canvas.soundIndex);
        for (int i = 0; i < 16; i++) {
            Phone.key(Phone.DOWN);
        }
        assertEquals(14, canvas.soundIndex);
        Phone.key(Phone.UP);
        assertEquals(13, canvas.soundIndex);
        // A 10-pixel downward drag at x 120 moves one sound back, from 13 to 12; the sleep gives
        // the release time to be handled.
        Phone.display().pointerPressed(120, 250);
        Phone.display().pointerDragged(120, 260);
        Phone.display().pointerReleased(120, 260);
        Thread.sleep(100);
        assertEquals(12, canvas.soundIndex);
    }

    @Test
    public void fireKissesAndEveryThirdKissSendsAScoreReport() throws Exception {
        Phone.key(Phone.DOWN);
        // Reports printed before this point are counted first, so only new ones are compared.
        int reports = Phone.count("ScoreReporter:");
        Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        // After two kisses and a second's wait, no report has appeared.
        Thread.sleep(1000);
        assertEquals(reports, Phone.count("ScoreReporter:"));
        // Threads alive before the third kiss are recorded, so the report's timer can be picked
        // out as a new thread named "Timer-", the name java.util.Timer gives its threads.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        Phone.key(Phone.FIRE);
        Thread[] timer = new Thread[1];
        Phone.waitFor("the report's timer", () -> (timer[0] = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !threads.contains(t) && t.getName().startsWith("Timer-")).findFirst().orElse(null)) != null);
        Phone.waitFor("the score report", () -> Phone.count("ScoreReporter:") == reports + 1);
        // The timer thread is awaited until it either parks or ends; asserting TERMINATED then
        // shows it does not linger waiting for further tasks.
        Phone.waitFor("the report's timer to finish", () -> timer[0].getState() == Thread.State.WAITING || timer[0].getState() == Thread.State.TERMINATED);
        assertEquals(Thread.State.TERMINATED, timer[0].getState());
        assertEquals(3, canvas.soundCounter);
        assertFalse(Phone.output().contains("Exception at Play Sound"));
        // the emulator's player holds a Java Sound clip only when it could open and play /1.mp3
        Field clip = canvas.player.getClass().getDeclaredField("clip");
        clip.setAccessible(true);
        assertNotNull(clip.get(canvas.player));
    }

    @Test
    public void starOpensTheInfoAndFireClosesIt() throws Exception {
        // STAR opens the info screen and DOWN scrolls it by one; FIRE only closes it, so no kiss
        // is counted.
        Phone.key(Phone.STAR);
        assertTrue(canvas.showInfoScreen);
        Phone.key(Phone.DOWN);
        assertEquals(1, GameCanvas.scrollOffset);
        Phone.key(Phone.FIRE);
        assertFalse(canvas.showInfoScreen);
        assertEquals(0, canvas.soundCounter);
    }

    @Test
    public void hiddenStopsTheSoundAndPlaysNoneUntilShown() throws Exception {
        // A one-element array lets the lambda record that stop was called.
        final boolean[] stopped = {false};
        // The proxy reports STARTED from getState and returns null for every other call, so
        // hideNotify sees a playing sound and must stop it.
        canvas.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, (proxy, method, args) -> {
            if (method.getName().equals("stop")) {
                stopped[0] = true;
            }
            return method.getName().equals("getState") ? Integer.valueOf(Player.STARTED) : null;
        });
        canvas.hideNotify();
        assertTrue(stopped[0]);
        // While hidden, FIRE must not replace the player; after showNotify the next FIRE does,
        // which shows that a kiss was played.
        Player hidden = canvas.player;
        Phone.key(Phone.FIRE);
        assertSame(hidden, canvas.player);
        canvas.showNotify();
        Phone.key(Phone.FIRE);
        Phone.waitFor("a kiss", () -> canvas.player != hidden);
    }

    private static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Phone.key(code);
        }
    }

    @Test
    public void alertCountsDownThenTheNextKeyKissesFireCancelsAndTheFourthUseAsksToBuy() throws Exception {
        // LEFT_SOFT opens the kiss alert, and when its countdown ends the shake screen waits until
        // any key plays the kiss. Uses 2 and 3 are cancelled with FIRE, so soundCounter stays 1.
        // The fourth LEFT_SOFT opens the buy screen instead of the alert.
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(canvas.showKissAlert);
        Phone.waitFor("the end of the countdown", () -> canvas.showShakeScreen);
        assertEquals(0, canvas.soundCounter);
        Phone.key(Phone.UP);
        Phone.waitFor("the kiss", () -> !canvas.showShakeScreen);
        assertEquals(1, canvas.soundCounter);
        for (int use = 2; use <= 3; use++) {
            Phone.key(Phone.LEFT_SOFT);
            assertTrue(canvas.showKissAlert);
            Phone.key(Phone.FIRE);
            assertFalse(canvas.showKissAlert);
        }
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(canvas.showKissAlert);
        assertTrue(canvas.showBuyScreen);
        assertEquals(1, canvas.soundCounter);
    }

    @Test
    public void timerSetsMinutesAndSecondsKissesAtZeroCancelsAndTheFourthUseAsksToBuy() throws Exception {
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(canvas.showTimerSetup);
        // LEFT selects minutes: six UPs from 0 stop at 5 and six DOWNs return to 0, so minutes
        // stay within 0 to 5.
        Phone.key(Phone.LEFT);
        keys(Phone.UP, 6);
        assertEquals(5, Phone.field("minutes"));
        keys(Phone.DOWN, 6);
        assertEquals(0, Phone.field("minutes"));
        // RIGHT selects seconds: one UP gives 31, so they start at 30, and 31 DOWNs from 31 stop
        // at 1 instead of 0.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.UP);
        assertEquals(31, Phone.field("seconds"));
        keys(Phone.DOWN, 31);
        assertEquals(1, Phone.field("seconds"));
        // RIGHT_SOFT starts the one-second countdown on the cancel screen, which closes itself at
        // zero and plays the kiss.
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(canvas.showCancelScreen);
        Phone.waitFor("the kiss at zero", () -> !canvas.showCancelScreen);
        assertEquals(1, canvas.soundCounter);

        // Use 2 opens the setup and leaves it with LEFT_SOFT, and use 3 starts the countdown and
        // cancels it with FIRE. Both count as uses, so use 4 opens the buy screen.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(canvas.showTimerSetup || canvas.showCancelScreen);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(canvas.showCancelScreen);
        Phone.key(Phone.FIRE);
        assertFalse(canvas.showCancelScreen);
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(canvas.showTimerSetup);
        assertTrue(canvas.showBuyScreen);
        assertEquals(1, canvas.soundCounter);
    }

    @Test
    public void poundAsksToBuyThenToExitWhereLeftSoftStaysAndRightSoftQuits() throws Exception {
        // From the buy screen LEFT_SOFT moves to the exit screen, where LEFT_SOFT stays in the app
        // and RIGHT_SOFT quits. Quitting sets exitRequested and removes the MIDlet's context from
        // the emulator.
        Phone.key(Phone.POUND);
        assertTrue(canvas.showBuyScreen);
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(canvas.showBuyScreen);
        assertTrue(canvas.showExitScreen);
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(canvas.showExitScreen);
        assertEquals(0, GameCanvas.exitRequested);
        Phone.key(Phone.POUND);
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, GameCanvas.exitRequested);
        assertNull(MIDletBridge.getMIDletContext(GameCanvas.midlet));
    }

    @Test
    public void buyScreenRightSoftHandsTheFullVersionLinkToThePhoneAndLeftSoftClosesIt() throws Exception {
        // With alertCount at 3 the alert uses are spent, so LEFT_SOFT opens the buy screen. Here
        // LEFT_SOFT closes it without the exit screen, unlike the POUND path. RIGHT_SOFT's
        // platform request is seen in the text the emulator prints.
        canvas.alertCount = 3;
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(canvas.showBuyScreen);
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(canvas.showBuyScreen || canvas.showExitScreen);
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse(canvas.showBuyScreen);
        Phone.waitFor("the full version link handed to the phone",
                () -> Phone.output().contains("following URL: http://store.acmemobile.example/kissandtell/full"));
    }
}
