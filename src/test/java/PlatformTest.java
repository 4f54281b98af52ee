/*
 * Checks the static helpers the game calls: KeyInput's key mapping, held-key repeat and
 * pause-reason counting, ResourceLoader's records, and MathUtil's fixed-point trigonometry and
 * seeded generator. Most tests start the emulator, call the helpers directly and read their public
 * static fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The platform classes as the game calls them: keys, pause reasons, records, fixed-point math. */
public class PlatformTest {
    @Test
    public void keyCodesBecomeActionBitsAndMenuActions() throws Exception {
        Emulator.start();
        Emulator.loop(false);
        // Each pair is a key code and the single action bit it must raise, first in pendingAction
        // and after a poll in keyState.
        int[][] codes = {{-3, 1}, {-4, 2}, {-1, 4}, {-2, 8}, {-5, 16}, {-6, 32}, {-7, 64}};
        for (int i = 0; i < codes.length; i++) {
            KeyInput.poll();
            KeyInput.setKey(codes[i][0], true);
            assertEquals(codes[i][1], KeyInput.pendingAction);
            // poll returns true only for -6; every other code here yields false.
            assertEquals(codes[i][0] == -6, KeyInput.poll());
            assertEquals(codes[i][1], KeyInput.keyState);
            KeyInput.setKey(codes[i][0], false);
            KeyInput.poll();
            assertEquals(0, KeyInput.keyState);
        }
        // a held direction stays in the state and repeats for the menus; digits are no action
        KeyInput.setKey(-2, true);
        // Clearing pendingAction first shows that the 8 read after the polls came from the held
        // key repeating, not from the press.
        KeyInput.pendingAction = 0;
        for (int t = 0; t < 8; t++) {
            KeyInput.poll();
        }
        assertEquals(8, KeyInput.keyState);
        assertEquals(8, KeyInput.pendingAction);
        KeyInput.setKey(-2, false);
        // 53 is the MIDP code of the 5 key, which maps to no action, so keyState falls to 0 once
        // -2 is released.
        KeyInput.setKey(53, true);
        KeyInput.poll();
        assertEquals(0, KeyInput.keyState);
        KeyInput.pendingAction = 0;
    }

    @Test
    public void theFirstPauseReasonPausesAndTheLastResumes() {
        // Reasons are counted: only the first add returns true, and only removing the last one
        // still held returns true; removing an absent reason returns false.
        assertTrue(KeyInput.addPauseReason(0));
        assertFalse(KeyInput.addPauseReason(2));
        assertFalse(KeyInput.removePauseReason(0));
        assertFalse(KeyInput.removePauseReason(3));
        assertTrue(KeyInput.removePauseReason(2));
    }

    @Test
    public void aRecordStoreKeepsAWholeRecord() throws Exception {
        Emulator.start();
        assertNull(ResourceLoader.read("test-empty"));
        byte[] data = {1, 2, 3, 4, 5};
        // Only 4 of the 5 bytes are written, so the record reads back at that length; the next
        // write replaces the whole record.
        ResourceLoader.write("test-store", data, 4);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ResourceLoader.read("test-store"));
        ResourceLoader.write("test-store", new byte[]{9}, 1);
        assertArrayEquals(new byte[]{9}, ResourceLoader.read("test-store"));
        assertNull(ResourceLoader.readBytes("/no-such-file"));
    }

    @Test
    public void sineCosineAndArctangentCoverAllFourQuadrants() throws Exception {
        Emulator.start();
        assertEquals(0, MathUtil.sin(0));
        // Angles run in 512 steps per turn and results are 16.16 fixed point: 128 is a quarter
        // turn giving 65536 for 1.0, and 384 gives -1.0.
        assertEquals(65536, MathUtil.sin(128));
        assertEquals(-65536, MathUtil.sin(384));
        assertEquals(65536, MathUtil.cos(0));
        assertEquals(-65536, MathUtil.cos(256));
        // An eighth turn: 0.7071 times 65536 is about 46341, allowed to differ by 2.
        assertEquals(46341, MathUtil.sin(64), 2);
        // The points step an eighth turn each; the first argument plays the sine and the second
        // the cosine, so the results must be 0, 64, up to 448.
        int[][] points = {{0, 1000}, {1000, 1000}, {1000, 0}, {1000, -1000}, {0, -1000}, {-1000, -1000}, {-1000, 0}, {-1000, 1000}};
        for (int i = 0; i < points.length; i++) {
            assertEquals(i * 64, MathUtil.atan2(points[i][0], points[i][1]));
        }
        // any angle comes back from its own sine and cosine
        for (int angle = 0; angle < 512; angle += 7) {
            int back = MathUtil.atan2(MathUtil.sin(angle), MathUtil.cos(angle));
            int error = Math.abs(back - angle);
            // An error of 511 or more is the wrap between 511 and 0.
            assertTrue(angle + " -> " + back, error <= 1 || error >= 511);
        }
    }

    @Test
    public void theGeneratorIsSeededAndStaysInRange() {
        MathUtil.seed = 12345;
        int first = MathUtil.random();
        MathUtil.seed = 12345;
        assertEquals(first, MathUtil.random());
        for (int i = 0; i < 1000; i++) {
            assertTrue(MathUtil.random() >= 0);
        }
    }
}
