/*
 * Creates a game canvas tied to this MIDlet and shows it as soon as the MIDlet is built; when
 * destroyed, it stops the canvas, releases its music and reports itself ended.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    GameCanvas gameCanvas;

    public GameMIDlet() {
        gameCanvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        gameCanvas.stop();
        gameCanvas.releaseMusic();
        notifyDestroyed();
    }

    public final void quit() {
        // Any exception thrown while shutting down is caught and ignored.
        try {
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception ex) {
        }
    }
}
