import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Turns MIDP key codes into the action bits the game reads (1 left, 2 right, 4 up, 8 down, 16
 * fire, 32 menu, 64 second soft key), keeps the reasons the loop is paused for, and plays the
 * sounds and vibration the options allow.
 */
final class KeyInput {
    /** Direction bits of the keys held, plus every bit pressed since the previous poll. */
    public static int keyState;
    /** The last action pressed, for the menus; the menus clear it once handled. */
    public static int pendingAction;
    /** Ticks a direction has been held; menus repeat the direction once it passes 6. */
    public static int repeatDelay;
    public static boolean vibrationOn = true;

    private static ProjectMain app;
    private static int held;
    private static int pressed;
    private static boolean menuPressed;
    private static int pauseReasons;
    private static boolean inputHeld;
    private static Player[] players;

    public static void init(ProjectMain midlet) {
        app = midlet;
    }

    private static int bitOf(int keyCode) {
        switch (keyCode) {
            case -3:
                return 1;
            case -4:
                return 2;
            case -1:
                return 4;
            case -2:
                return 8;
            case -5:
                return 16;
            case -6:
                return 32;
            case -7:
                return 64;
            default:
                return 0;
        }
    }

    public static void setKey(int keyCode, boolean down) {
        int bit = bitOf(keyCode);
        if (down) {
            held |= bit;
            pressed |= bit;
            keyState |= bit;
            // Keys with no action bit leave pendingAction and the repeat count unchanged.
            if (bit != 0) {
                pendingAction = bit;
                repeatDelay = 0;
            }
            if (bit == 32) {
                menuPressed = true;
            }
        } else {
            // A release clears only the held bit, so a key pressed and released within one tick
            // still reaches the next poll.
            held &= ~bit;
        }
    }

    /** Starts a tick's input; answers whether the menu key was pressed since the last tick. */
    public static boolean poll() {
        // keyState holds the direction bits still held plus every bit pressed since the last poll,
        // so a tap released before the tick is still seen once. For example, left held and fire
        // tapped gives 1 | 16 = 17.
        keyState = held & 15 | pressed;
        pressed = 0;
        if ((held & 15) != 0) {
            // Once a direction has been held past 6 ticks, the held directions are re-posted as
            // pendingAction every second tick (8, 10, 12 and so on).
            if (++repeatDelay > 6 && (repeatDelay & 1) == 0) {
                pendingAction = held & 15;
            }
        } else {
            repeatDelay = 0;
        }
        boolean menu = menuPressed;
        menuPressed = false;
        return menu;
    }

    /** Adds a pause reason; true when it is the first, so the loop should pause. */
    public static boolean addPauseReason(int reason) {
        boolean first = pauseReasons == 0;
        // Each reason is a bit index, so reasons must lie in 0 to 31.
        pauseReasons |= 1 << reason;
        return first;
    }

    /** Removes a pause reason; true when it was the last, so the loop should resume. */
    public static boolean removePauseReason(int reason) {
        // Removing a reason that was never added returns false, so the loop is not resumed by
        // mistake.
        if ((pauseReasons & 1 << reason) == 0) {
            return false;
        }
        pauseReasons &= ~(1 << reason);
        return pauseReasons == 0;
    }

    public static boolean isHeld() {
        return inputHeld;
    }

    public static void setHeld(boolean value) {
        inputHeld = value;
    }

    /** One player per name, from the placeholder "/name.wav"; a name that fails stays silent. */
    public static void loadSounds(String[] names, int count) {
        players = new Player[count];
        for (int i = 0; i < count; i++) {
            try {
                InputStream in = app.getClass().getResourceAsStream("/" + names[i] + ".wav");
                players[i] = Manager.createPlayer(in, "audio/x-wav");
                players[i].prefetch();
            } catch (Throwable e) {
                players[i] = null;
            }
        }
    }

    public static void playSound(int index) {
        if (!CricketMatch.soundOn || players == null || players[index] == null) {
            return;
        }
        try {
            // Stop and rewind first, so a sound that is already playing restarts from its
            // beginning.
            players[index].stop();
            players[index].setMediaTime(0);
            players[index].start();
        } catch (Throwable e) {
        }
    }

    public static void vibrate(int millis) {
        if (vibrationOn) {
            Display.getDisplay(app).vibrate(millis);
        }
    }
}
