/*
 * Starts a cup for team 3 by driving the game through the emulator, then checks the cup by reading
 * and writing CricketMatch's static tables directly. The tests cover the draw, leaving the group
 * stage, the standings order, a super-eight net run rate, and reloading a saved cup. Each test
 * calls newCup first, and three of them end by pressing a key and waiting for mode 4. The cardData
 * tables are indexed by a team's slot from cupSlot, not by its team id.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: the cup's draw, stages, standings and net run rate. */
public class TournamentTest {
    /** A new cup for team 3, started from the tournament menu; ends on the draw (mode 7). */
    private static void newCup() throws Exception {
        Emulator.mainMenu();
        Emulator.choose("Tournament");
        Emulator.choose("New cup");
        // Presses -4 until the name looked up for the selected cup team reads "Team 4"; the tests
        // below treat that team as id 3.
        while (!"Team 4".equals(GameView.lookup(null, 36, CricketMatch.cupTeamIds[((Integer) Emulator.field(GameView.class, "cupTeam")).intValue()]))) {
            Emulator.press(-4);
        }
        Emulator.choose("Start");
        Emulator.waitMode(7);
    }

    @Test
    public void theDrawPlacesTwelveDifferentTeamsInFourGroupsOfThree() throws Exception {
        newCup();
        // The low five bits of cupTeamAndOptions must read 4 once this cup has started.
        assertEquals(4, CricketMatch.cupTeamAndOptions & 31);
        // One flag for each of the 18 team ids that the loops in this class scan; twelve of them
        // are drawn.
        boolean[] seen = new boolean[18];
        boolean player = false;
        for (int group = 0; group < 4; group++) {
            for (int k = 0; k < 3; k++) {
                int team = CricketMatch.cupGroups[group][k];
                assertFalse(seen[team]);
                seen[team] = true;
                // The slot is group * 3 + place, so the third team of group 2 sits in slot 8: slot
                // / 3 gives the group and slot % 3 the place.
                assertEquals(group * 3 + k, CricketMatch.cupSlot[team]);
                player |= team == 3;
            }
        }
        assertTrue(player);
        // the first opponent comes from the player's own group
        CricketMatch.batsmanIds[0] = 3;
        int opponent = CricketMatch.findOpponent();
        assertEquals(CricketMatch.cupSlot[3] / 3, CricketMatch.cupSlot[opponent] / 3);
        Emulator.press(-5);
        Emulator.waitMode(4);
    }

    /** Gives each team of the player's group points in the group stage, after its two matches. */
    private static void groupEnds(int[] points) {
        // Writes each team's points into row 4 of the card for its slot, then sets stage 0, match
        // 1 so advanceStage ends the group stage.
        int group = CricketMatch.cupSlot[3] / 3;
        for (int k = 0; k < 3; k++) {
            CricketMatch.cardData[CricketMatch.cupSlot[CricketMatch.cupGroups[group][k]]][4][0] = points[k];
        }
        CricketMatch.batsmanIds[0] = 3;
        CricketMatch.cupStage = 0;
        CricketMatch.stageMatch = 1;
        CricketMatch.advanceStage();
    }

    @Test
    public void theTopTwoOfAGroupGoOnToTheSuperEightAndTheThirdIsOut() throws Exception {
        newCup();
        int place = CricketMatch.cupSlot[3] % 3;
        int[] points = {4, 4, 4};
        // With place 0, points become {2, 0, 4}, so the player comes second on 2 and goes through.
        points[place] = 2;
        points[(place + 1) % 3] = 0;
        groupEnds(points);
        assertTrue(CricketMatch.stillInCup);
        assertEquals(1, CricketMatch.cupStage);
        boolean found = false;
        for (int i = 0; i < 8; i++) {
            found |= CricketMatch.superEightGroups[i] == 3;
        }
        assertTrue(found);
        newCup();
        points = new int[]{4, 4, 4};
        // The player has 0 while both rivals have 4, so it finishes third and the stage stays at
        // 0.
        points[CricketMatch.cupSlot[3] % 3] = 0;
        groupEnds(points);
        assertFalse(CricketMatch.stillInCup);
        assertEquals(0, CricketMatch.cupStage);
        Emulator.press(-5);
        Emulator.waitMode(4);
    }

    @Test
    public void standingsOrderByPointsThenNetRunRate() throws Exception {
        newCup();
        int[] ids = CricketMatch.cupGroups[0].clone();
        // Each pair is points and rate. ids[1] leads on 4, and ids[2]'s 300 beats ids[0]'s 100 on
        // equal points, giving the order 1, 2, 0.
        int[][] points = {{2, 100}, {4, -50}, {2, 300}};
        for (int k = 0; k < 3; k++) {
            CricketMatch.cardData[CricketMatch.cupSlot[ids[k]]][4][0] = points[k][0];
            CricketMatch.cardData[CricketMatch.cupSlot[ids[k]]][5][0] = points[k][1];
        }
        int[] sorted = ids.clone();
        CricketMatch.sortByRank(sorted, 0);
        assertEquals(ids[1], sorted[0]);
        assertEquals(ids[2], sorted[1]);
        assertEquals(ids[0], sorted[2]);
        Emulator.press(-5);
        Emulator.waitMode(4);
    }

    @Test
    public void aSuperEightRateCountsEveryOpponentsRunsAgainstTheTeam() throws Exception {
        newCup();
        Emulator.press(-5);
        Emulator.waitMode(4);
        Emulator.choose("Play next match");
        Emulator.waitMode(6);
        Emulator.loop(false);
        int match = CricketMatch.batsmanIds[1];
        // a super-eight team whose cell number is the team id of one of its opponents
        int[] slotTeam = new int[12];
        for (int team = 0; team < 18; team++) {
            if (CricketMatch.cupSlot[team] >= 0) {
                slotTeam[CricketMatch.cupSlot[team]] = team;
            }
        }
        int rated = -1;
        int opponent = -1;
        for (int cell = 0; cell < 12 && rated < 0; cell++) {
            int team = slotTeam[cell];
            // The cell number must itself be a drawn team id other than the team in that cell, so
            // a card read by team id instead of slot gives a wrong rate; the player and the
            // current opponent take no part.
            if (CricketMatch.cupSlot[cell] >= 0 && cell != team && team != 3 && team != match && cell != 3 && cell != match) {
                rated = team;
                opponent = cell;
            }
        }
        assertTrue(rated >= 0);
        int[] superEight = (int[]) Emulator.field(CricketMatch.class, "superEight");
        // Fills the eight super-eight places: the rated team, its opponent, the player, the
        // current opponent, then four more drawn teams.
        superEight[0] = rated;
        superEight[1] = opponent;
        superEight[2] = 3;
        superEight[3] = match;
        int n = 4;
        for (int team = 0; team < 18 && n < 8; team++) {
            if (CricketMatch.cupSlot[team] >= 0 && team != rated && team != opponent && team != 3 && team != match) {
                superEight[n++] = team;
            }
        }
        int cell = CricketMatch.cupSlot[rated];
        int[][][] card = CricketMatch.cardData;
        // the rated team made 60 in 10 overs; the opponent made 100 in 10 against it
        card[cell][7][1] = 10 << 8;
        // Runs are packed from bit 17 and overs from bit 8, and the column is the other team's
        // slot plus 8.
        card[cell][CricketMatch.cupSlot[superEight[4]] + 8][1] = 60 << 17 | 10 << 8;
        card[CricketMatch.cupSlot[opponent]][cell + 8][1] = 100 << 17 | 10 << 8;
        // the player's own super-eight match ends: every rating of the stage is worked out again
        CricketMatch.cupStage = 1;
        // Marking every super-eight match as played lets the stage count as complete.
        java.util.Arrays.fill((int[]) Emulator.field(CricketMatch.class, "superEightDone"), 1);
        CricketMatch.setPhase(24);
        Emulator.tick();
        assertEquals(6, GameView.screenId);
        // own rate 6.0 an over less 10.0 conceded: -4.0 in 16.16
        assertEquals(-4 << 16, card[cell][5][1]);
        Emulator.mainMenu();
    }

    @Test
    public void aCupLoadedAgainAtAStartPlaysNoPairingTwice() throws Exception {
        newCup();
        Emulator.press(-5);
        Emulator.waitMode(4);
        // Two rounds; each clears the done tables and reloads record 0 before playing, so a played
        // pairing must survive the reload.
        for (int match = 0; match < 2; match++) {
            // a new start: empty tables, then the cup from its record
            Emulator.set("groupRoundsDone", new int[3]);
            Emulator.set("superEightDone", new int[12]);
            CricketMatch.load(0);
            Emulator.choose("Play next match");
            Emulator.waitMode(6);
            Emulator.loop(false);
            CricketMatch.setPhase(24);
            Emulator.tick();
            // each team has played as many matches as it has different opponents
            for (int cell = 0; cell < 12; cell++) {
                int[][] card = CricketMatch.cardData[cell];
                // Rows 1 to 3 hold opponent bit masks and row 0 the matches played. Opponents 2
                // and 5 give mask 100100, two bits, so two matches; a repeated pairing would add a
                // match but no bit.
                assertEquals(Integer.bitCount(card[1][0] | card[2][0] | card[3][0]), card[0][0]);
            }
            Emulator.press(-5);
            Emulator.tick();
            Emulator.waitMode(4);
        }
        Emulator.mainMenu();
    }
}
