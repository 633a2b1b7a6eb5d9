/*
 * Checks start-up and trial counters. The canvas must be current on the display at the 240x320
 * device size, with the offer screen showing and the "a01" record store created. The trial
 * counters must survive the app being closed and started again with file storage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class StartTest
{

    @After
    public void stop() throws Exception {
        Phone.stop();
    }

    @Test
    public void startsFullScreenIntoTheOfferWithTheSavedState() throws Exception {
        GameCanvas canvas = Phone.start("memory");
        assertSame(canvas, Display.getDisplay(GameCanvas.midlet).getCurrent());
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals(1, canvas.currentScreen);
        assertTrue(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("a01"));
    }

    @Test
    public void usedTrialUsesSurviveTheAppBeingClosedAndStartedAgain() throws Exception {
        Phone.clearSavedState();
        Phone.start("file");
        Phone.toMainScreen();
        // One alert use cancelled with FIRE and one timer use left with LEFT_SOFT are saved on
        // close, so the restart reads 1 and 1.
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT_SOFT);
        Phone.stop();
        GameCanvas canvas = Phone.start("file");
        assertEquals(1, canvas.alertCount);
        assertEquals(1, canvas.bombCount);
    }
}
