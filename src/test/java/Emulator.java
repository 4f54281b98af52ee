import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator's headless host (in-memory record stores),
 * loaded by the system class loader so tests share its static state.
 */
final class Emulator {
    static GameCanvas canvas;

    static synchronized void start() throws Exception {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[]{"--usesystemclassloader", "ProjectMain"});
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            if (GameCanvas.app != null && Display.getDisplay(GameCanvas.app).getCurrent() instanceof GameCanvas) {
                canvas = (GameCanvas) Display.getDisplay(GameCanvas.app).getCurrent();
            }
        }
    }

    /** Waits while the game's own loop runs until it reaches mode. */
    static void waitMode(int mode) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (GameCanvas.mode != mode) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("mode " + GameCanvas.mode + " phase " + CricketMatch.phase);
            }
            Thread.sleep(20);
        }
    }
}
