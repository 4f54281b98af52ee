/*
 * Tests saving and loading through CricketMatch.save and load, pausing through the -6 key and the
 * canvas hide and show calls, and a key sequence typed in the pause menu. Most tests start from
 * Emulator.batting. They alter static state to mimic a restart or a damaged record, act through
 * the menus, then check the restored fields. Most end back at the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 12, 13 and 16: save and continue, pause and resume, cheat codes. */
public class SaveTest {
    /** A quick match with the player batting, one ball played and saved. */
    private static void oneBallPlayed() throws Exception {
        Emulator.batting();
        // A known score of 4 before phase 11 gives the saved record a value the continue test can
        // read back.
        CricketMatch.sideScores[CricketMatch.activeSide2] = 4;
        CricketMatch.setPhase(11);
        Emulator.tick();
    }

    @Test
    public void aSavedMatchIsContinuedFromTheMenuThroughThePauseMenu() throws Exception {
        oneBallPlayed();
        int score = CricketMatch.sideScores[CricketMatch.activeSide2];
        int[] teams = {CricketMatch.batsmanIds[0], CricketMatch.batsmanIds[1]};
        int striker = CricketMatch.selectedIndex;
        assertEquals(4, score);
        assertEquals(5, CricketMatch.ammo);
        // what is in memory is lost, as at a restart
        CricketMatch.sideScores[CricketMatch.activeSide2] = 0;
        CricketMatch.ammo = 6;
        // Each field changed here differs from its saved value, so every assertion after Continue
        // proves it came from the record.
        CricketMatch.batsmanIds[0] = teams[1];
        CricketMatch.selectedIndex = 1 - striker;
        Emulator.mainMenu();
        Emulator.choose("Continue");
        Emulator.waitMode(6);
        Emulator.loop(false);
        // Loading may stop first in phase 41; one more tick moves on to phase 4 with screen 0, the
        // state the -6 key also produces.
        if (CricketMatch.phase == 41) {
            Emulator.tick();
        }
        assertEquals(4, CricketMatch.phase);
        assertEquals(0, GameView.screenId);
        assertEquals(score, CricketMatch.sideScores[CricketMatch.activeSide2]);
        assertEquals(5, CricketMatch.ammo);
        assertEquals(1, CricketMatch.deliveryCount);
        assertEquals(teams[0], CricketMatch.batsmanIds[0]);
        assertEquals(teams[1], CricketMatch.batsmanIds[1]);
        assertEquals(striker, CricketMatch.selectedIndex);
        // resuming goes on where a batting side waits for the ball
        Emulator.fire();
        Emulator.tick();
        // Fire resumes into phase 7 here, not the phase 35 that a plain pause returns to.
        assertEquals(7, CricketMatch.phase);
        Emulator.mainMenu();
    }

    /**
     * Reads the hidden record-store name of the given save slot.
     */
    private static String label(int slot) throws Exception {
        return ((String[]) Emulator.field(CricketMatch.class, "menuLabels"))[slot];
    }

    @Test
    public void aRecordWithoutTheFormatMarkerIsIgnored() throws Exception {
        oneBallPlayed();
        Emulator.mainMenu();
        // slot 1 starts with the marker: without it nothing is read
        byte[] match = ResourceLoader.read(label(1));
        // Zeroing byte 0 removes the marker, so load(1) must leave the 99 written below untouched.
        match[0] = 0;
        ResourceLoader.write(label(1), match, match.length);
        CricketMatch.sideScores[1] = 99;
        CricketMatch.load(1);
        assertEquals(99, CricketMatch.sideScores[1]);
        // slot 0 keeps its marker after the saved-match flags: without it they are not trusted
        CricketMatch.quickMatchSaved = true;
        CricketMatch.save(0);
        byte[] progress = ResourceLoader.read(label(0));
        // The terms add up to 3960, 3840 of them from 12*20*4*4; the byte there must hold 22.
        int marker = 8 + 12 * 20 * 4 * 4 + 12 + 8 + 8 + 4 + 24 + 48 + 4 + 2 + 2;
        assertEquals(22, progress[marker]);
        progress[marker] = 0;
        ResourceLoader.write(label(0), progress, progress.length);
        CricketMatch.load(0);
        assertFalse(CricketMatch.quickMatchSaved);
        Emulator.mainMenu();
        // With the flag cleared on load, no row of the rebuilt main menu may read Continue.
        int[] rows = (int[]) Emulator.field(GameView.class, "rows");
        for (int i = 0; i < rows.length; i++) {
            assertFalse("Continue".equals(GameView.lookup(null, rows[i], 0)));
        }
    }

    @Test
    public void aTimingMeterKeepsItsTimeOverAPause() throws Exception {
        Emulator.batting();
        Emulator.until(25, 300);
        for (int pause = 0; pause < 2; pause++) {
            // six seconds in the pause menu, then six with the MIDlet hidden
            if (pause == 0) {
                Emulator.press(-6);
                Emulator.tick();
                // Moving startMillis back 6000 ms fakes six seconds in the pause; the meter must
                // still be in its phase 1 afterwards, so paused time is not counted.
                FadeEffect.startMillis -= 6000;
                Emulator.choose("Resume");
            } else {
                Emulator.canvas.hideNotify();
                FadeEffect.startMillis -= 6000;
                Emulator.canvas.showNotify();
            }
            Emulator.tick();
            assertEquals(25, CricketMatch.phase);
            assertEquals(1, FadeEffect.phase);
        }
        Emulator.mainMenu();
    }

    @Test
    public void theMenuKeyPausesAndResumeReturnsToThePhaseBefore() throws Exception {
        Emulator.batting();
        Emulator.press(-6);
        Emulator.tick();
        assertEquals(4, CricketMatch.phase);
        assertEquals(0, GameView.screenId);
        Emulator.choose("Resume");
        // Resume must leave the engine in phase 35.
        assertEquals(35, CricketMatch.phase);
        Emulator.mainMenu();
    }

    @Test
    public void hidingTheGamePausesItsLoopAndShowingItResumes() throws Exception {
        Emulator.mainMenu();
        int row = ((Integer) Emulator.field(GameView.class, "row")).intValue();
        Emulator.canvas.hideNotify();
        // hideNotify sets screenState 3, and meanwhile a -2 press leaves the row unchanged;
        // showNotify sets 2 and the same press then moves the row.
        assertEquals(3, ((Integer) Emulator.field(GameCanvas.class, "screenState")).intValue());
        Emulator.press(-2);
        assertEquals(row, ((Integer) Emulator.field(GameView.class, "row")).intValue());
        Emulator.canvas.showNotify();
        assertEquals(2, ((Integer) Emulator.field(GameCanvas.class, "screenState")).intValue());
        Emulator.press(-2);
        assertTrue(row != ((Integer) Emulator.field(GameView.class, "row")).intValue());
    }

    @Test
    public void aCheatCodeTypedInThePauseMenuForcesTheResult() throws Exception {
        Emulator.batting();
        Emulator.press(-6);
        Emulator.tick();
        int[] code = {42, 55, 49, 51, 57, 35, 48, 49};
        for (int i = 0; i < code.length; i++) {
            // Each code is pressed and released on the canvas directly, without Emulator.press,
            // while the pause menu is open.
            Emulator.canvas.keyPressed(code[i]);
            Emulator.canvas.keyReleased(code[i]);
        }
        assertTrue(CricketMatch.sideScores[0] > CricketMatch.sideScores[1]);
        // the match ends at once, won by the player's side
        assertEquals(6, GameView.screenId);
        assertEquals(0, CricketMatch.saveResult);
        Emulator.mainMenu();
    }
}
