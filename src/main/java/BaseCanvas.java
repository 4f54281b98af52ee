import javax.microedition.lcdui.Canvas;

/**
 * Full-screen canvas under GameCanvas. Pointer presses go to onPointerPressed, releases to
 * GameCanvas.onPointerReleased and drags to GameCanvas.setPointer.
 */
public abstract class BaseCanvas extends Canvas {
    protected BaseCanvas() {
        setFullScreenMode(true);
    }

    public abstract void onPointerPressed(int x, int y);

    protected void pointerPressed(int x, int y) {
        onPointerPressed(x, y);
    }

    protected void pointerReleased(int x, int y) {
        // The replay turns touches into arrow presses; lifting the finger releases them.
        for (int keyCode = -4; keyCode <= -1; keyCode++) {
            // All four codes, -4 to -1, are released, because a lift does not say which one the
            // touch pressed.
            keyReleased(keyCode);
        }
        GameCanvas.onPointerReleased(x, y);
    }

    protected void pointerDragged(int x, int y) {
        GameCanvas.setPointer(x, y);
    }
}
