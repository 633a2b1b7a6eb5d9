/*
 * Checks the offer screen shown at start. With a local ad server running in its own JVM, the app
 * loads one ad per start, saves that ad's id in the "a01" record store and asks for the ad after
 * it on the next start. Without a server, the app falls back to a demo ad. File storage is used
 * where the id must survive restarts, and the server process is destroyed and awaited after each
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.net.Socket;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class OfferTest
{

    private Process adServer;

    @After
    public void stop() throws Exception {
        Phone.stop();
        if (adServer != null) {
            adServer.destroy();
            adServer.waitFor();
        }
    }

    private void startAdServer() throws Exception {
        // The server runs from source as a separate java process, and connecting to port 8090
        // until it accepts makes sure no request goes out before it listens.
        adServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java").inheritIO().start();
        Phone.waitFor("the ad server", () -> {
            try {
                new Socket("localhost", 8090).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static GameCanvas startWithAd() throws Exception {
        final GameCanvas canvas = Phone.start("file");
        Phone.waitFor("the ad", () -> canvas.adLoaded);
        return canvas;
    }

    private static String savedAdId() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("a01", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        // The record holds two ints before the ad id written with writeUTF; the ints are skipped.
        in.readInt();
        in.readInt();
        String id = in.readUTF();
        rs.closeRecordStore();
        return id;
    }

    @Test
    public void loadsTheNextAdEachStartAndGoSkipAndUpdateExitWork() throws Exception {
        // Cleared state means the first request names no previous ad, so the server answers its
        // first ad.
        Phone.clearSavedState();
        startAdServer();
        GameCanvas canvas = startWithAd();
        assertEquals("Love Meter", canvas.gameName);
        assertEquals("Find out how much your sweetheart loves you!", canvas.gameDescription);
        assertEquals(64, canvas.adImage.getWidth());
        assertEquals("1", savedAdId());
        // Two longer names are set while the screen repaints; the count of "Excep:" lines must not
        // grow.
        int errors = Phone.count("Excep:");
        canvas.gameName = "Kissing Contest";
        Thread.sleep(300);
        canvas.gameName = "KissingContests";
        Thread.sleep(300);
        assertEquals(errors, Phone.count("Excep:"));
        // LEFT_SOFT hands the ad's store link to the phone exactly once, and RIGHT_SOFT then opens
        // main screen 0.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the store link handed to the phone", () -> Phone.count("following URL: http://store.acmemobile.example/lovemeter") == 1);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, canvas.currentScreen);
        Phone.stop();

        // The second start sends lastad=1 and gets the next ad. The third gets an ad whose update
        // flag is "1", where RIGHT_SOFT exits instead of skipping, and the saved id is then 3.
        canvas = startWithAd();
        assertTrue(Phone.output().contains("lastad=1"));
        assertEquals("Sweet Heart Puzzle Mania", canvas.gameName);
        Phone.stop();

        canvas = startWithAd();
        assertEquals("1", canvas.gameUpdateFlag);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(1, GameCanvas.exitRequested);
        assertEquals("3", savedAdId());
    }

    @Test
    public void showsTheDemoAdWhenNoAdComesThenSkipOpensTheMainScreen() throws Exception {
        GameCanvas canvas = Phone.start("memory");
        int requests = Phone.count("following URL");
        // A waitStartTime of 1 ends the wait for an ad at once, so the demo ad shows. On it
        // LEFT_SOFT keeps screen 1 and, as the unchanged URL count shows, requests nothing.
        canvas.waitStartTime = 1;
        Phone.waitFor("the demo ad", () -> canvas.demoAdShown);
        assertEquals("http://store.acmemobile.example/apps", canvas.gameOviLink);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(1, canvas.currentScreen);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals(0, canvas.currentScreen);
        assertEquals(requests, Phone.count("following URL"));
    }
}
