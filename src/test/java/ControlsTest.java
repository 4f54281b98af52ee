/*
 * Drives the match one tick at a time with the game loop stopped, pressing keys or setting touch
 * points through Emulator and KeyInput, then checks CricketMatch's static state. The bowl and
 * deliver helpers step the bowling phases 29 and 26 for the tests that bowl. Every test shares one
 * emulator's statics, so each starts with quickMatch or batting, which first go back to the main
 * menu, and puts back any touch or flag it changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 3, 4, 5 and 15: batting, bowling, fielding and free look, by keys and touch. */
public class ControlsTest {
    @Test
    public void theBatsmanMovesOnlyByTheArrowsItsTouchZones() throws Exception {
        Emulator.batting();
        Emulator.until(8, 100);
        int[] animTimers = (int[]) Emulator.field(CricketMatch.class, "animTimers");
        // guard is the timer before the key; holding key -3 for one tick lowers it by 10.
        int guard = animTimers[0];
        KeyInput.setKey(-3, true);
        Emulator.tick();
        KeyInput.setKey(-3, false);
        guard -= 10;
        assertEquals(guard, animTimers[0]);
        int hudY = ((Integer) Emulator.field(CricketMatch.class, "hudY")).intValue();
        // The touches below are read with pointerIdle cleared.
        GameCanvas.pointerIdle = false;
        // a touch on the batsman in the middle does nothing, one on the right arrow moves him right
        GameCanvas.touchX = 240;
        // The touches land at x 240, 360 and 120 on the 480-wide screen, all 10 below hudY.
        GameCanvas.touchY = hudY + 10;
        Emulator.tick();
        assertEquals(guard, animTimers[0]);
        GameCanvas.touchX = 360;
        GameCanvas.touchY = hudY + 10;
        Emulator.tick();
        assertEquals(guard + 10, animTimers[0]);
        // A touch on the left arrow takes the timer back down by 10, to guard.
        GameCanvas.touchX = 120;
        GameCanvas.touchY = hudY + 10;
        Emulator.tick();
        assertEquals(guard, animTimers[0]);
        // Set back to -1 because these statics carry into later tests in the same JVM.
        GameCanvas.touchX = -1;
        GameCanvas.touchY = -1;
    }

    /** Bowls the next delivery with the player bowling, pressing fire at runUp (or never). */
    private static void bowl(int runUp) throws Exception {
        // until fails if phase 29 isn't reached within 200 ticks.
        Emulator.until(29, 200);
        int[] physics = (int[]) Emulator.field(CricketMatch.class, "ballPhysics");
        while (CricketMatch.phase == 29) {
            // A runUp of 0 never fires, and a negative one such as -2000 fires as soon as
            // physics[1] reaches it. Setting runUp to 0 afterwards stops a second press.
            if (runUp != 0 && physics[1] >= runUp) {
                Emulator.fire();
                runUp = 0;
            }
            Emulator.tick();
        }
    }

    /** Stops the delivery meter in the middle of its middle band: the ball pitches where aimed. */
    private static void deliver() {
        while (CricketMatch.phase == 26) {
            // Moving the start back 20 ms each tick runs the meter with no real waiting.
            FadeEffect.startMillis -= 20;
            if (FadeEffect.phase == 1 && FadeEffect.nearestStop() == 1 && FadeEffect.interpolate(FadeEffect.value) == 255) {
                Emulator.fire();
            }
            Emulator.tick();
        }
    }

    @Test
    public void aStraightBallTheBatsmanLeavesIsBowledAndAWideOneGoesToTheKeeper() throws Exception {
        // Bowling first; the three fire-and-tick steps come before the first run-up is awaited.
        Emulator.quickMatch(0);
        for (int i = 0; i < 3; i++) {
            Emulator.fire();
            Emulator.tick();
        }
        // Set by reflection here and cleared after both deliveries.
        Emulator.set("isBatsmanLeaving", Boolean.TRUE);
        int side = CricketMatch.activeSide2;
        int[] target = (int[]) Emulator.field(CricketMatch.class, "ballPosition");
        // Two deliveries, both aimed at y 800: x 60 first (wide), then x 0 (straight).
        for (int x = 60; x >= 0; x -= 60) {
            Emulator.until(29, 3000);
            target[0] = x;
            target[1] = 800;
            // -2000 fires on the first tick of phase 29.
            bowl(-2000);
            deliver();
            // the keeper takes the wide one (phase 15)
            while (CricketMatch.phase == 9 || CricketMatch.phase == 10 || CricketMatch.phase == 15) {
                Emulator.tick();
            }
            // Wickets are read before the result is applied. The wide ball only has to end in
            // phase 40.
            int wickets = CricketMatch.batsmanTimers2[side];
            if (x != 0) {
                assertEquals(40, CricketMatch.phase);
                continue;
            }
            assertEquals(21, CricketMatch.phase);
            // One more tick after phase 21 adds the wicket.
            Emulator.tick();
            assertEquals(wickets + 1, CricketMatch.batsmanTimers2[side]);
        }
        Emulator.set("isBatsmanLeaving", Boolean.FALSE);
    }

    @Test
    public void theBallIsJudgedAtTheStumpsWhereItCrossesTheirLine() throws Exception {
        Emulator.quickMatch(0);
        int[] ball = (int[]) Emulator.field(CricketMatch.class, "ballState");
        // a step from y 1000 to 1010, 100 units across and 10 down, crosses y 1006 at x 60, height 4
        ball[6] = 0;
        ball[7] = 1000 << 16;
        ball[8] = 10 << 16;
        ball[0] = 100 << 16;
        ball[1] = 1010 << 16;
        ball[2] = 0;
        int[] at = CricketMatch.projectTrajectory(1006 << 16);
        // Adding 32768 before the shift rounds to the nearest whole unit.
        assertEquals(60, at[0] + 32768 >> 16);
        assertEquals(4, at[1] + 32768 >> 16);
    }

    @Test
    public void aLateReleaseIsANoBallAndTheMeterChoosesTheDelivery() throws Exception {
        Emulator.quickMatch(0);
        Emulator.fire();
        Emulator.tick();
        Emulator.fire();
        Emulator.tick();
        assertEquals(5, CricketMatch.phase);
        Emulator.fire();
        Emulator.tick();
        int side = CricketMatch.activeSide2;
        int runs = CricketMatch.sideScores[side];
        // Firing on the first run-up tick is an early release. The asserts show it is not a
        // no-ball and adds no runs.
        bowl(-2000);
        assertEquals(26, CricketMatch.phase);
        assertFalse((Boolean) Emulator.field(CricketMatch.class, "ballWasBowled"));
        assertEquals(runs, CricketMatch.sideScores[side]);
        // the three-band meter stopped in its middle band picks delivery type 2 or 5
        deliver();
        int type = ((Integer) Emulator.field(CricketMatch.class, "levelIdx")).intValue();
        assertTrue(type == 2 || type == 5);
        Emulator.until(29, 3000);
        assertEquals(5, CricketMatch.ammo);
        // no fire during the run-up: released too late
        runs = CricketMatch.sideScores[side];
        // With no fire at all, the ball counts as bowled and one run is added.
        bowl(0);
        assertTrue((Boolean) Emulator.field(CricketMatch.class, "ballWasBowled"));
        assertEquals(runs + 1, CricketMatch.sideScores[side]);
    }

    @Test
    public void aFielderRunsToAStruckBallAndTheCatchMeterOpens() throws Exception {
        // Team 1 bowls to Team 2, as after a fresh start, whatever an earlier test chose
        Emulator.set(GameView.class, "myTeam", Integer.valueOf(0));
        Emulator.set(GameView.class, "opponent", Integer.valueOf(1));
        Emulator.quickMatch(0);
        // A fixed seed makes MathUtil.random, and so the deliveries, repeat on every run.
        MathUtil.seed = 4;
        // ordinary deliveries, released early and stopped in the meter's best band
        for (int t = 0; CricketMatch.phase != 27; t++) {
            assertTrue("no catch chance in three overs", CricketMatch.deliveryCount <= 3);
            // player fires every 5 ticks, or every 40 in phases 1 and 2. In phases 25 to 28 it
            // stops meters once their value reaches 250.
            Emulator.player(t);
            Emulator.tick();
        }
        assertEquals(0, FadeEffect.mode);
    }

    @Test
    public void aCatchIsHeldInTheMeterBandAndDroppedOutsideIt() throws Exception {
        Emulator.quickMatch(0);
        Emulator.fire();
        Emulator.tick();
        Emulator.fire();
        Emulator.tick();
        int side = CricketMatch.activeSide2;
        for (int attempt = 0; attempt < 2; attempt++) {
            // a fielder gets to a lofted ball: the catch meter opens over the current phase
            CricketMatch.setPhase(attempt == 0 ? 1 : 2);
            int before = CricketMatch.phase;
            Emulator.set("defaultState", Integer.valueOf(before));
            FadeEffect.start(0);
            FadeEffect.buildStops(1, 16);
            CricketMatch.setPhase(27);
            Emulator.set("batterWait", Integer.valueOf(3));
            int wickets = CricketMatch.batsmanTimers2[side];
            while (CricketMatch.phase == 27) {
                FadeEffect.startMillis -= 20;
                int value = FadeEffect.interpolate(FadeEffect.value);
                // The first attempt fires at a value of 255, inside the band. The second fires at
                // 0 after the raw value has passed 200, which is outside it.
                if (FadeEffect.phase == 1 && (attempt == 0 ? value == 255 : value == 0 && FadeEffect.value > 200)) {
                    Emulator.fire();
                }
                Emulator.tick();
            }
            if (attempt == 0) {
                // A held catch goes through phase 30, then 21, and the next tick adds the wicket.
                assertEquals(30, CricketMatch.phase);
                Emulator.tick();
                assertEquals(21, CricketMatch.phase);
                Emulator.tick();
                assertEquals(wickets + 1, CricketMatch.batsmanTimers2[side]);
            } else {
                assertEquals(before, CricketMatch.phase);
                assertEquals(wickets, CricketMatch.batsmanTimers2[side]);
            }
        }
    }

    @Test
    public void freeLookPansTheGroundViewWithinItsBounds() throws Exception {
        Emulator.batting();
        Emulator.until(8, 100);
        // A press and release of -7 switches from phase 8 to free look (34), and a second one
        // switches back.
        KeyInput.setKey(-7, true);
        KeyInput.setKey(-7, false);
        Emulator.tick();
        assertEquals(34, CricketMatch.phase);
        int[] view = (int[]) Emulator.field(CricketMatch.class, "bodyPos");
        int x = view[0];
        KeyInput.setKey(-4, true);
        Emulator.tick();
        // Holding -4 pans bodyPos[0] by 10 each tick. After 200 more ticks it rests at view[4],
        // its bound.
        assertEquals(x + 10, view[0]);
        for (int t = 0; t < 200; t++) {
            Emulator.tick();
        }
        KeyInput.setKey(-4, false);
        assertEquals(view[4], view[0]);
        KeyInput.setKey(-7, true);
        KeyInput.setKey(-7, false);
        Emulator.tick();
        assertEquals(8, CricketMatch.phase);
    }
}
