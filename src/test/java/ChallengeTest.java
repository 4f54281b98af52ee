import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: challenges, their situations, results and unlocking. */
public class ChallengeTest {
    /** Starts challenge number index from the challenges screen. */
    private static void challenge(int index) throws Exception {
        Emulator.mainMenu();
        if (GameView.state != 7) {
            // leaving a challenge opens the challenges page again
            Emulator.choose("Challenges");
        }
        // The row is found by the label the page shows for this index, not by its position.
        Emulator.choose((String) GameView.lookup(null, 100, index));
        Emulator.waitMode(6);
        // With the loop stopped, the match moves only by tick.
        Emulator.loop(false);
        assertEquals(0, CricketMatch.bounceSpeed);
        assertEquals(index, CricketMatch.challengeIndex);
    }

    @Test
    public void aChaseChallengeStartsFromItsSetScoreOversAndTarget() throws Exception {
        Emulator.start();
        CricketMatch.cheatFlags[1] = 2;
        challenge(8);
        // batting second at 193 for 2 after 48 overs, needing 20 off the last two
        assertEquals(1, CricketMatch.gameMode);
        assertEquals(1, CricketMatch.deliveryState);
        assertEquals(193, CricketMatch.sideScores[0]);
        assertEquals(2, CricketMatch.batsmanTimers2[0]);
        assertEquals(212, CricketMatch.sideScores[1]);
        assertEquals(49, CricketMatch.deliveryCount);
        assertEquals(50, CricketMatch.ballTime);
        assertEquals(20, CricketMatch.batterFrames[0]);
        Emulator.mainMenu();
    }

    /** Ends a ball that scored runs in the running challenge. */
    private static void ballScores(int runs) throws Exception {
        // This sets the runs of the last ball directly; phase 11 then ends the ball on the next
        // tick.
        Emulator.set("lastScoreDelta", Integer.valueOf(runs));
        CricketMatch.setPhase(11);
        Emulator.tick();
    }

    @Test
    public void reachingATargetWinsOrLosesAsTheChallengeSaysAndAWinOpensOnlyTheNext() throws Exception {
        Emulator.start();
        CricketMatch.cheatFlags[0] = 1;
        // challenge 1: six runs in two overs is a win, and opens challenge 2
        challenge(1);
        Emulator.fire();
        Emulator.tick();
        ballScores(4);
        // Four of the six runs leave the challenge undecided, so no result screen opens yet.
        assertEquals(-1, GameView.screenId);
        ballScores(2);
        // Reaching six opens result screen 17.
        assertEquals(17, GameView.screenId);
        assertEquals(1, CricketMatch.challengeResult);
        assertEquals(2, CricketMatch.cheatFlags[0]);
        Emulator.fire();
        Emulator.tick();
        Emulator.waitMode(4);
        assertEquals(7, GameView.state);
        // winning challenge 1 again opens nothing more
        challenge(1);
        Emulator.fire();
        Emulator.tick();
        ballScores(6);
        assertEquals(1, CricketMatch.challengeResult);
        assertEquals(2, CricketMatch.cheatFlags[0]);
        // challenge 3, bowling: giving away five runs loses it
        Emulator.start();
        CricketMatch.cheatFlags[0] = 3;
        challenge(3);
        assertEquals(0, CricketMatch.gameMode);
        Emulator.fire();
        Emulator.tick();
        ballScores(5);
        assertEquals(17, GameView.screenId);
        assertEquals(2, CricketMatch.challengeResult);
        // A loss opens nothing, so the flag stays at 3.
        assertEquals(3, CricketMatch.cheatFlags[0]);
        Emulator.mainMenu();
    }
}
