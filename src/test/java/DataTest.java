/*
 * Compares the team ratings the running match holds with sums worked out here from /stats.bin,
 * then plays a quick match as batsman and checks that a straight delivery is met with a shot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The data files the match computes with, read by the match itself. */
public class DataTest {
    @Test
    public void attachRatesEveryTeamFromItsPlayersStats() throws Exception {
        Emulator.start();
        byte[] stats = ResourceLoader.readBytes("/stats.bin");
        // 18 teams of 20 players with 7 bytes each is 2520 bytes.
        assertEquals(18 * 20 * 7, stats.length);
        for (int team = 0; team < 18; team++) {
            int batting = 0;
            int keepers = 0;
            int pace = 0;
            int spin = 0;
            for (int p = 0; p < 20; p++) {
                int record = (team * 20 + p) * 7;
                // Batting sums the first three bytes of all 20 players. A total of 1950 gives a
                // rating of 1950 / 39 = 50.
                batting += (stats[record] & 0xFF) + (stats[record + 1] & 0xFF) + (stats[record + 2] & 0xFF);
                // Bits 2 and 3 of byte 6 give the role, and roles are counted only for the first
                // 11 players.
                int role = stats[record + 6] & 0x0C;
                if (p < 11) {
                    keepers += role == 4 ? 1 : 0;
                    pace += role == 8 ? 1 : 0;
                    spin += role == 12 ? 1 : 0;
                }
            }
            assertEquals(batting / 39, CricketMatch.batterRatings[team * 3]);
            assertEquals(1, keepers);
            // Each team needs one role-4 player and at least five role-8 or role-12 players, with
            // some of each.
            assertTrue(pace + spin >= 5 && pace > 0 && spin > 0);
        }
    }

    @Test
    public void theBatsmanFindsAShotForAStraightDelivery() throws Exception {
        Emulator.quickMatch(1);
        // Up to 2000 ticks, stopping when screen 4 opens.
        Emulator.play(2000, -1, 4);
        Emulator.fire();
        Emulator.tick();
        // the bowler is running in; aim the delivery at middle stump on a good length
        while (CricketMatch.phase != 8) {
            Emulator.tick();
        }
        int[] target = (int[]) Emulator.field(CricketMatch.class, "ballPosition");
        // Aimed at x 0, y 760 with hitDirection 1; leaving phase 8 must reach phase 25 with a
        // positive lastEvent.
        target[0] = 0;
        target[1] = 760;
        CricketMatch.hitDirection = 1;
        while (CricketMatch.phase == 8) {
            Emulator.tick();
        }
        assertEquals(25, CricketMatch.phase);
        assertTrue(((Integer) Emulator.field(CricketMatch.class, "lastEvent")).intValue() > 0);
    }
}
