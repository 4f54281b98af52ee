import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** Jobs 1, 14 and 18: start, options, and menus by keys and touch. */
public class StartTest {
    @Test
    public void bootsThroughTheSoundQuestionAndLogosToTheMainMenu() throws Exception {
        // the boot itself is waited for in start; a test run before may have left a match
        Emulator.start();
        // mode 4 and state 2 are the main menu, as asserted below.
        Emulator.mainMenu();
        assertEquals(4, GameCanvas.mode);
        assertEquals(2, GameView.state);
        assertTrue(CricketMatch.soundOn);
        assertTrue(GameCanvas.isMoreGamesReady());
    }

    @Test
    public void optionsReachKeyInputAndAreKeptInSlotZero() throws Exception {
        Emulator.start();
        Emulator.mainMenu();
        Emulator.choose("Options");
        boolean vibration = KeyInput.vibrationOn;
        Emulator.choose("Vibration");
        assertEquals(!vibration, KeyInput.vibrationOn);
        Emulator.choose("Sound");
        assertFalse(CricketMatch.soundOn);
        // Cleared so that only the load from slot 0 can set bit 32, which is set while sound is
        // off.
        CricketMatch.cupTeamAndOptions = 0;
        CricketMatch.load(0);
        assertEquals(32, CricketMatch.cupTeamAndOptions & 32);
        Emulator.choose("Sound");
        assertTrue(CricketMatch.soundOn);
        // Vibration is toggled back so later tests find the setting as it was.
        if (KeyInput.vibrationOn != vibration) {
            Emulator.choose("Vibration");
        }
    }

    @Test
    public void menusAnswerSwipesTapsAndCornerSoftKeys() throws Exception {
        Emulator.start();
        Emulator.mainMenu();
        int row = ((Integer) Emulator.field(GameView.class, "row")).intValue();
        // a swipe down moves the cursor down one row, as the down key does
        Emulator.canvas.onPointerPressed(240, 600);
        GameCanvas.onPointerReleased(240, 700);
        // The sleep lets the release be acted on before the row is read.
        Thread.sleep(200);
        assertEquals(row + 1, ((Integer) Emulator.field(GameView.class, "row")).intValue());
        // a tap on the Options row selects it, a second tap chooses it
        int[] rows = (int[]) Emulator.field(GameView.class, "rows");
        int options = 0;
        while (!"Options".equals(GameView.lookup(null, rows[options], 0))) {
            options++;
        }
        // Rows start at y 160 and are a line plus 14 pixels apart; +5 lands inside the Options
        // row.
        int y = 160 + options * (GameView.measureLine() + 14) + 5;
        Emulator.canvas.onPointerPressed(240, y);
        GameCanvas.onPointerReleased(240, y);
        Thread.sleep(200);
        Emulator.canvas.onPointerPressed(240, y);
        GameCanvas.onPointerReleased(240, y);
        Thread.sleep(200);
        assertEquals(3, GameView.state);
        // the bottom-left corner is the left soft key: back to the main menu
        Emulator.canvas.onPointerPressed(5, 790);
        GameCanvas.onPointerReleased(5, 790);
        Thread.sleep(200);
        assertEquals(2, GameView.state);
    }

    @Test
    public void aTextIdDrawsTheTeamNameOfTheTextTable() throws Exception {
        Emulator.start();
        // Text id 36 with argument 3 gives "Team 4".
        assertEquals("Team 4", GameView.lookup(null, 36, 3));
        Image image = Image.createImage(200, 40);
        // A new Graphics draws in black, so the fill is black and every pixel of the name counts
        // as ink.
        image.getGraphics().fillRect(0, 0, 200, 40);
        GameView.drawIcon(image.getGraphics(), 0, 0, 36, 3, 20);
        int[] rgb = new int[200 * 40];
        image.getRGB(rgb, 0, 200, 0, 0, 200, 40);
        int ink = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0) {
                ink++;
            }
        }
        assertTrue("the name left ink on the image", ink > 0);
        // The width must match "Team 4" in Font face 0, style 1, size 8: the system face, bold,
        // small.
        assertEquals(GameView.measureIcon(0, 36, 3, 0), javax.microedition.lcdui.Font.getFont(0, 1, 8).stringWidth("Team 4"));
    }
}
