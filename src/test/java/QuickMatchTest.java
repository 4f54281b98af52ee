/*
 * Drives the match engine through the Emulator helpers. One test plays a short quick match to its
 * result. The others put the engine into a chosen phase by writing CricketMatch's public fields,
 * or its hidden ones through Emulator.field and Emulator.set. They then tick once, or until a
 * phase arrives, and read the outcome. State lives in static fields, so each case writes the
 * values it relies on before calling setPhase.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 2 to 6: a quick match, and the rules of the end of a ball that the match rests on. */
public class QuickMatchTest {
    @Test
    public void aShortQuickMatchIsPlayedToItsResult() throws Exception {
        // quickMatch(1) must leave bounceSpeed at 1 and ballTime at 5 before play runs the match
        // with a limit of 60000.
        Emulator.quickMatch(1);
        assertEquals(1, CricketMatch.bounceSpeed);
        assertEquals(5, CricketMatch.ballTime);
        Emulator.play(60000, 6);
        assertEquals(2, CricketMatch.deliveryState);
        int[] score = CricketMatch.sideScores;
        int winner = CricketMatch.saveResult;
        // The saved winner index must hold at least the other side's score, and on unequal scores
        // exactly the higher one; a tie leaves either index valid.
        assertTrue(score[winner] >= score[1 - winner]);
        if (score[0] != score[1]) {
            assertEquals(score[0] > score[1] ? 0 : 1, winner);
        }
        Emulator.fire();
        Emulator.tick();
        Emulator.waitMode(4);
        assertEquals(2, GameView.state);
    }

    @Test
    public void theOpponentIsNeverThePlayersOwnTeam() throws Exception {
        Emulator.mainMenu();
        Emulator.choose("Quick match");
        // Eighteen choices of each option cycle both lists, and after every step the hidden myTeam
        // and opponent must differ, so the cycling has to skip the other side's pick.
        for (int i = 0; i < 36; i++) {
            Emulator.choose(i < 18 ? "Your team" : "Opponent");
            assertTrue(!Emulator.field(GameView.class, "myTeam").equals(Emulator.field(GameView.class, "opponent")));
        }
    }

    @Test
    public void theEndOfABallCountsLegalBallsEndsOversAndChangesStrike() throws Exception {
        Emulator.batting();
        int striker = CricketMatch.selectedIndex;
        CricketMatch.setPhase(11);
        Emulator.tick();
        // ammo counts the over's remaining legal balls, so one ball end takes a fresh over from 6
        // to 5.
        assertEquals(5, CricketMatch.ammo);
        // a wide or no-ball is bowled again
        Emulator.set("isBallDelivered", Boolean.TRUE);
        CricketMatch.setPhase(11);
        Emulator.tick();
        assertEquals(5, CricketMatch.ammo);
        assertTrue(CricketMatch.dirty);
        // the sixth legal ball ends the over: new over, ends and strike change, the over screen
        CricketMatch.ammo = 1;
        int bowler = CricketMatch.bowlerIndex2;
        CricketMatch.setPhase(11);
        Emulator.tick();
        // From 1 the count refills to 6 instead of reaching 0, deliveryCount steps to the second
        // over, selectedIndex flips strike and bowlerIndex2 changes.
        assertEquals(6, CricketMatch.ammo);
        assertEquals(2, CricketMatch.deliveryCount);
        assertEquals(1 - striker, CricketMatch.selectedIndex);
        assertEquals(4, GameView.screenId);
        assertTrue(bowler != CricketMatch.bowlerIndex2);
    }

    @Test
    public void aBowlerBowlsNoMoreThanAFifthOfTheOvers() throws Exception {
        Emulator.batting();
        // five overs allow one over each: whoever has bowled is skipped at every over end
        int[] overs = (int[]) Emulator.field(CricketMatch.class, "bowlerOvers");
        // Each pass ends an over with one ball left and phase 11, then fire leaves the over
        // screen; tally plus one equal to 1 means the new bowler has bowled no over yet.
        for (int over = 1; over <= 4; over++) {
            CricketMatch.ammo = 1;
            CricketMatch.setPhase(11);
            Emulator.tick();
            assertEquals(1, overs[CricketMatch.bowlerIndex2] + 1);
            Emulator.fire();
            Emulator.tick();
        }
    }

    @Test
    public void allOutAndAChaseWonEndTheInningsOnTheNextBall() throws Exception {
        Emulator.batting();
        int side = CricketMatch.activeSide2;
        // With nine wickets down, one tick of phase 21 must make ten, and the innings then reaches
        // phase 13 with deliveryCount raised to ballTime.
        CricketMatch.batsmanTimers2[side] = 9;
        Emulator.set("bowlerAnimating", Boolean.FALSE);
        CricketMatch.setPhase(21);
        Emulator.tick();
        assertEquals(10, CricketMatch.batsmanTimers2[side]);
        Emulator.until(13, 300);
        assertEquals(CricketMatch.ballTime, CricketMatch.deliveryCount);
        // second innings: passing the target ends the chase
        CricketMatch.deliveryCount = 2;
        CricketMatch.ammo = 4;
        CricketMatch.deliveryState = 1;
        CricketMatch.sideScores[side] = 50;
        CricketMatch.sideScores[1 - side] = 40;
        // On 50 against 40 in the second innings, phase 40 ends the chase at once, again setting
        // deliveryCount to ballTime and moving to phase 13.
        CricketMatch.setPhase(40);
        Emulator.tick();
        assertEquals(CricketMatch.ballTime, CricketMatch.deliveryCount);
        assertEquals(13, CricketMatch.phase);
    }

    @Test
    public void aRunIsCreditedOnlyWhenTheBatsmenCompleteIt() throws Exception {
        Emulator.batting();
        int side = CricketMatch.activeSide2;
        int runs = CricketMatch.sideScores[side];
        CricketMatch.setPhase(1);
        Emulator.fire();
        Emulator.tick();
        Emulator.until(1, 200);
        // Waiting for phase 1 again means the ball is over; the score must have grown by exactly
        // one.
        assertEquals(runs + 1, CricketMatch.sideScores[side]);
        // sent back before the middle: no run
        Emulator.fire();
        Emulator.tick();
        // The second fire comes one tick after the first, and the score must stay at what the
        // completed run left.
        Emulator.fire();
        Emulator.tick();
        Emulator.until(1, 200);
        assertEquals(runs + 1, CricketMatch.sideScores[side]);
    }

    @Test
    public void aBallGatheredByTheKeeperShortOfTheStumpsIsNotAHitOnThem() throws Exception {
        Emulator.batting();
        int side = CricketMatch.activeSide2;
        int wickets = CricketMatch.batsmanTimers2[side];
        int[][] units = (int[][]) Emulator.field(CricketMatch.class, "entities");
        // Fields 9 and 11 are cleared on all eleven entities before entity 0 alone gets a position
        // and the value 5 in field 9.
        for (int i = 0; i < 11; i++) {
            units[i][9] = 0;
            units[i][11] = 0;
        }
        // the keeper waits at the stumps; the ball has stopped just in front of them
        units[0][0] = 0;
        units[0][1] = 1096;
        units[0][9] = 5;
        int[] ball = (int[]) Emulator.field(CricketMatch.class, "ballState");
        java.util.Arrays.fill(ball, 0);
        // Ball coordinates are shifted left 16, so the ball lies at x -20 and y 1000 in whole
        // units; slots 6 and 7 get the same values as slots 0 and 1.
        ball[0] = -20 << 16;
        ball[1] = 1000 << 16;
        ball[9] = 2;
        ball[6] = ball[0];
        ball[7] = ball[1];
        CricketMatch.setPhase(1);
        // the keeper takes it and the ball is dead with the batsmen home
        for (int t = 0; t < 60 && (CricketMatch.phase == 1 || CricketMatch.phase == 2); t++) {
            Emulator.tick();
        }
        assertTrue(CricketMatch.phase != 1 && CricketMatch.phase != 2);
        assertTrue(!CricketMatch.wicketFell);
        assertEquals(wickets, CricketMatch.batsmanTimers2[side]);
    }

    @Test
    public void theWinnerIsDecidedByRunsThenWicketsSixesAndFours() throws Exception {
        Emulator.batting();
        int[][] cases = {
            // scores, wickets, sixes, fours -> winner, result code
            {120, 100, 5, 5, 0, 0, 0, 0, 0},
            {100, 100, 3, 5, 0, 0, 0, 0, 1},
            {100, 100, 5, 5, 1, 2, 0, 0, 2},
            {100, 100, 5, 5, 0, 0, 3, 1, 3},
            {100, 100, 5, 5, 0, 0, 0, 0, 4}};
        int[] batterPoints = (int[]) Emulator.field(CricketMatch.class, "batterPoints");
        int[] fielderPoints = (int[]) Emulator.field(CricketMatch.class, "fielderPoints");
        // Row 0 is won on runs, row 1 on fewer wickets (3 to 5), row 2 by side 1 on batterPoints 2
        // to 1, row 3 on fielderPoints 3 to 1, and row 4, level on all, gives code 4 for side 0.
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            CricketMatch.sideScores[0] = c[0];
            CricketMatch.sideScores[1] = c[1];
            CricketMatch.batsmanTimers2[0] = c[2];
            CricketMatch.batsmanTimers2[1] = c[3];
            batterPoints[0] = c[4];
            batterPoints[1] = c[5];
            fielderPoints[0] = c[6];
            fielderPoints[1] = c[7];
            // Phase 24 decides the result; one tick must open screen 6.
            CricketMatch.setPhase(24);
            Emulator.tick();
            assertEquals(6, GameView.screenId);
            // Only row 2 is won by side 1.
            int expectedWinner = i == 2 ? 1 : 0;
            assertEquals("case " + i, expectedWinner, CricketMatch.saveResult);
            assertEquals("case " + i, c[8], CricketMatch.resultCode);
        }
    }
}
