import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator's headless host (record stores in memory),
 * loaded by the system class loader so that tests share its static state. Menus and loading run on
 * the game's own loop; a match is stepped here tick by tick, the way the loop steps mode 6.
 */
final class Emulator {
    static GameCanvas canvas;
    private static Image screen;

    static synchronized void start() throws Exception {
        // The MIDlet runs once per JVM; later calls return at once.
        if (canvas != null) {
            return;
        }
        // The system class loader makes the game's statics the same ones the tests read and write.
        Headless.main(new String[]{"--usesystemclassloader", "ProjectMain"});
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // The canvas is taken once the display shows it; the wait gives up after 20 s.
            if (GameCanvas.app != null && Display.getDisplay(GameCanvas.app).getCurrent() instanceof GameCanvas) {
                canvas = (GameCanvas) Display.getDisplay(GameCanvas.app).getCurrent();
            }
        }
        // Scenes are painted into this 480 by 800 image, the size the tests' touch positions use.
        screen = Image.createImage(480, 800);
        waitMode(1);
        // Fire on the first screen (mode 1) leads to the menu, mode 4.
        press(-5);
        waitMode(4);
    }

    /** Back to the main menu through the menu load, as leaving a match does. */
    static void mainMenu() throws Exception {
        start();
        // The loop is stopped before the mode is set, so no tick runs in between; waitMode starts
        // it again.
        loop(false);
        GameCanvas.setMode(3);
        waitMode(4);
    }

    /** Moves the menu cursor to the row showing text and chooses it, with keys. */
    static void choose(String text) throws Exception {
        int[] rows = (int[]) field(GameView.class, "rows");
        int target = -1;
        // If a label repeats, the last row with it is chosen.
        for (int i = 0; i < rows.length; i++) {
            if (text.equals(GameView.lookup(null, rows[i], 0))) {
                target = i;
            }
        }
        if (target < 0) {
            throw new AssertionError("no row " + text + " on page " + GameView.state + " mode " + GameCanvas.mode);
        }
        // In a match (mode 6) the menu cursor is selectedItem. With the loop stopped, each press
        // needs a tick.
        while (((Integer) field(GameView.class, GameCanvas.mode == 6 ? "selectedItem" : "row")).intValue() != target) {
            press(-2);
            if (GameCanvas.mode == 6) {
                tick();
            }
        }
        press(-5);
        if (GameCanvas.mode == 6) {
            tick();
        }
    }

    static void set(String name, Object value) throws Exception {
        set(CricketMatch.class, name, value);
    }

    static void set(Class owner, String name, Object value) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        // Only static fields are set, so the owner object is null.
        f.set(null, value);
    }

    /** The player's input for tick t of play. */
    static void player(int t) throws Exception {
        int phase = CricketMatch.phase;
        if (phase >= 25 && phase <= 28) {
            // the meters run on the clock: each tick stands for a frame of 67 ms
            FadeEffect.startMillis -= 67;
            if (FadeEffect.phase == 1 && FadeEffect.interpolate(FadeEffect.value) >= 250) {
                fire();
            }
        } else if (t % (phase == 1 || phase == 2 ? 40 : 5) == 0) {
            fire();
        }
    }

    /** Ticks until the match reaches phase, at most limit ticks; meters are played as in play. */
    static void until(int phase, int limit) throws Exception {
        for (int t = 0; t < limit && CricketMatch.phase != phase; t++) {
            if (CricketMatch.phase >= 25 && CricketMatch.phase <= 28) {
                player(t);
            }
            tick();
        }
        if (CricketMatch.phase != phase) {
            throw new AssertionError("phase " + CricketMatch.phase + " instead of " + phase);
        }
    }

    static Object field(Class owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Starts a five-over quick match from the main menu, batting (1) or bowling (0) first. */
    static void quickMatch(int gameMode) throws Exception {
        mainMenu();
        choose("Quick match");
        // Toss toggles who bats first, so it is chosen only when needed.
        if (((Integer) field(GameView.class, "toss")).intValue() != gameMode) {
            choose("Toss");
        }
        choose("Start");
        waitMode(6);
        loop(false);
    }

    /** A quick match with the player batting, waiting for the next delivery. */
    static void batting() throws Exception {
        quickMatch(1);
        fire();
        tick();
        if (CricketMatch.phase != 35) {
            throw new AssertionError("phase " + CricketMatch.phase + " instead of 35");
        }
    }

    /** Waits while the game's loop runs until it reaches mode. */
    static void waitMode(int mode) throws Exception {
        // Modes change on the game's loop, so it must run while waiting.
        loop(true);
        long end = System.currentTimeMillis() + 30000;
        while (GameCanvas.mode != mode) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waiting for mode " + mode + ", at mode " + GameCanvas.mode + " phase " + CricketMatch.phase);
            }
            Thread.sleep(20);
        }
    }

    static void loop(boolean running) throws Exception {
        if (running) {
            canvas.startThread();
        } else {
            canvas.stopThread();
            // This gives the loop's current tick time to end before the test touches match state.
            Thread.sleep(150);
        }
    }

    /** A key press and release as the canvas gets them; with the loop running, waits a tick. */
    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        // With the loop running, this gives it a tick to see the key.
        Thread.sleep(150);
    }

    /** One tick of mode 6, as the loop runs it, then a paint of the match. */
    static void tick() {
        boolean quit = KeyInput.poll();
        // Phase 4 shows a screen over the match, so keys go to GameView instead of the match.
        if (CricketMatch.phase == 4) {
            GameView.handleKey(KeyInput.pendingAction, quit);
            // It is cleared so the same action is not handled twice.
            KeyInput.pendingAction = 0;
        } else {
            CricketMatch.updateState(quit);
        }
        if (GameCanvas.mode == 6) {
            CricketMatch.drawScene(screen.getGraphics());
        }
    }

    /** Presses fire for the current tick. */
    static void fire() {
        KeyInput.setKey(-5, true);
        KeyInput.setKey(-5, false);
    }

    /**
     * Plays with the loop stopped: meters are stopped in their best band, banners and screens are
     * passed with fire, deliveries released in time. Returns when the match opens one of the
     * given screens; a reload (mode 5) runs on the loop.
     */
    static void play(int maxTicks, int... until) throws Exception {
        loop(false);
        for (int t = 0; t < maxTicks; t++) {
            // A reload runs on the loop, which is stopped again once the match is back.
            if (GameCanvas.mode == 5) {
                waitMode(6);
                loop(false);
            }
            if (GameCanvas.mode != 6) {
                throw new AssertionError("left the match: mode " + GameCanvas.mode);
            }
            // Screens are only matched while one is shown, in phase 4.
            if (CricketMatch.phase == 4) {
                for (int i = 0; i < until.length; i++) {
                    if (GameView.screenId == until[i]) {
                        return;
                    }
                }
            }
            player(t);
            tick();
        }
        throw new AssertionError("still playing: phase " + CricketMatch.phase + " screen " + GameView.screenId);
    }
}
