/*
 * Exercises BallController in two ways: through a whole over replay reached from a quick match,
 * and by calling handleKeys directly to move the tilt and turn. The replay test seeds MathUtil so
 * the recorded ball repeats. It then waits on status, animStep and stage in turn. Each wait has a
 * tick limit, so a stalled replay fails an assertion rather than running forever.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: the over replay of phases 32 and 33. */
public class ReplayTest {
    @Test
    public void theLastBallOfAnOverIsReplayedToItsEndAndFireLeavesTheReplay() throws Exception {
        Emulator.quickMatch(1);
        // A fixed seed and one ball left make the played ball the over's last, which ends in phase
        // 32.
        MathUtil.seed = 3;
        CricketMatch.ammo = 1;
        Emulator.fire();
        Emulator.tick();
        Emulator.until(32, 3000);
        assertEquals(0, BallController.status());
        // after a pause the replay plays the over; the last ball, recorded above, flies and stops
        for (int t = 0; t < 100 && BallController.status() == 0; t++) {
            Emulator.tick();
        }
        // balls left from earlier overs are replayed first
        for (int t = 0; t < 1000 && ((Integer) Emulator.field(CricketMatch.class, "animStep")).intValue() != 5; t++) {
            Emulator.tick();
        }
        assertEquals(5, ((Integer) Emulator.field(CricketMatch.class, "animStep")).intValue());
        int[] target = BallController.fieldLimits[5];
        // the last ball's pitching point is kept for the replay
        assertTrue(target[1] >> 16 > 0);
        for (int t = 0; t < 400 && BallController.stage != 2; t++) {
            Emulator.tick();
        }
        // At stage 2 the ball must lie beyond 1006 in y with renderState[4] at 0, both in whole
        // units after dropping the 16 fraction bits.
        assertTrue(CricketMatch.renderState[1] >> 16 > 1006);
        assertEquals(0, CricketMatch.renderState[4] >> 16);
        for (int t = 0; t < 10 && BallController.stage != 6; t++) {
            Emulator.tick();
        }
        assertEquals(6, BallController.stage);
        assertEquals(32, CricketMatch.phase);
        // Fire from stage 6 leaves the replay: status returns to 0 and screen 4 follows within
        // five ticks.
        Emulator.fire();
        Emulator.tick();
        assertEquals(0, BallController.status());
        Emulator.until(4, 5);
        assertEquals(4, GameView.screenId);
    }

    @Test
    public void theTiltStaysWithinItsRangeAndTheViewTurns() throws Exception {
        Emulator.start();
        for (int i = 0; i < 20; i++) {
            // Twenty calls with bit 4 must leave scrollOffset at -65 and twenty with bit 8 at 0,
            // the ends of its range; one call with bit 2 adds 8 to turn.
            BallController.handleKeys(4);
        }
        assertEquals(-65, BallController.scrollOffset);
        for (int i = 0; i < 20; i++) {
            BallController.handleKeys(8);
        }
        assertEquals(0, BallController.scrollOffset);
        int turn = ((Integer) Emulator.field(BallController.class, "turn")).intValue();
        BallController.handleKeys(2);
        assertEquals(turn + 8, ((Integer) Emulator.field(BallController.class, "turn")).intValue());
    }
}
