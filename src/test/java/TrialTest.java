import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TrialTest
{

    private GameCanvas canvas;

    @Before
    public void start() throws Exception {
        canvas = Phone.start("memory");
        Phone.toMainScreen();
    }

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    private static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Phone.key(code);
        }
    }

    @Test
    public void alertCountsDownThenTheNextKeyKissesFireCancelsAndTheFourthUseAsksToBuy() throws Exception {
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(canvas.showFartAlert);
        Phone.waitFor("the end of the countdown", () -> canvas.showShakeScreen);
        assertEquals(0, canvas.soundCounter);
        Phone.key(Phone.UP);
        Phone.waitFor("the kiss", () -> !canvas.showShakeScreen);
        assertEquals(1, canvas.soundCounter);
        for (int use = 2; use <= 3; use++) {
            Phone.key(Phone.LEFT_SOFT);
            assertTrue(canvas.showFartAlert);
            Phone.key(Phone.FIRE);
            assertFalse(canvas.showFartAlert);
        }
        Phone.key(Phone.LEFT_SOFT);
        assertFalse(canvas.showFartAlert);
        assertTrue(canvas.showBuyScreen);
        assertEquals(1, canvas.soundCounter);
    }

    @Test
    public void timerSetsMinutesAndSecondsKissesAtZeroCancelsAndTheFourthUseAsksToBuy() throws Exception {
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(canvas.showTimerSetup);
        Phone.key(Phone.LEFT);
        keys(Phone.UP, 6);
        assertEquals(5, Phone.field("minutes"));
        keys(Phone.DOWN, 6);
        assertEquals(0, Phone.field("minutes"));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.UP);
        assertEquals(31, Phone.field("seconds"));
        keys(Phone.DOWN, 31);
        assertEquals(1, Phone.field("seconds"));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(canvas.showCancelScreen);
        Phone.waitFor("the kiss at zero", () -> !canvas.showCancelScreen);
        assertEquals(1, canvas.soundCounter);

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
