import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the game canvas and saves the trial counters when it is closed.
 */

public final class Burp extends MIDlet
{

    private GameCanvas canvas;

    public final void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        GameCanvas.exitRequested = 1;
        canvas.persistState((byte) 1);
        notifyDestroyed();
    }
}
