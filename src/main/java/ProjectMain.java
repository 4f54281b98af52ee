import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the one GameCanvas, shows it and runs its loop while the MIDlet is
 * active; pausing stops the loop and starting runs it again.
 */
public final class ProjectMain extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after every pause, so the canvas is made once and reused.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
    }

    protected void pauseApp() {
        canvas.stopThread();
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stopThread();
        }
    }

    public void exitApp() {
        // notifyDestroyed does not call destroyApp, so the loop is stopped here first.
        destroyApp(true);
        notifyDestroyed();
    }
}
