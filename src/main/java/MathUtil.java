/**
 * Fixed-point helpers. Angles have 512 steps a turn and sines are 16.16 (65536 is 1.0). The tables
 * are built by GameCanvas from /sin.bin and /atan.bin.
 */
final class MathUtil {
    public static long seed;
    /** 256 entries, one full turn: entry e is the sine of e / 256 of a turn. */
    public static int[] sinTable;
    /**
     * Eight octant segments of 128 entries each, then the eight values for equal sides at 1024.
     * Entry n of a segment is the angle whose tangent is n / 128 in that octant.
     */
    public static short[] atanTable;

    /** Advances the 48-bit linear congruential generator and returns its top 32 bits. */
    public static int nextRandom() {
        // The mask keeps the low 48 bits. The long multiply's overflow never reaches them, so the
        // result is the product modulo 2^48.
        seed = seed * 0x5DEECE66DL + 0xBL & 0xFFFFFFFFFFFFL;
        return (int) (seed >>> 16);
    }

    /** A value from 0 to Integer.MAX_VALUE. */
    public static int random() {
        return nextRandom() & 0x7FFFFFFF;
    }

    public static int sin(int angle) {
        // The mask wraps any angle into one turn, negatives too (-1 gives 511). The shift maps 512
        // steps onto 256 entries.
        return sinTable[(angle & 511) >> 1];
    }

    public static int cos(int angle) {
        // 128 steps is a quarter turn.
        return sin(angle + 128);
    }

    /**
     * The angle whose sine is proportional to a and cosine to b: atan2(0, 1) is 0, atan2(1, 0)
     * is 128 and atan2(0, -1) is 256.
     */
    public static int atan2(int a, int b) {
        // Longs keep Math.abs of Integer.MIN_VALUE positive and stop the shift by 7 from
        // overflowing.
        long absA = Math.abs((long) a);
        long absB = Math.abs((long) b);
        if (absA == 0 && absB == 0) {
            return 0;
        }
        // Octant bits: 4 for a negative sine, 2 for a negative cosine, 1 when the sine side is
        // the longer one. n is the shorter side over the longer in 128ths.
        int octant = (a < 0 ? 4 : 0) | (b < 0 ? 2 : 0);
        int n;
        if (absA > absB) {
            octant |= 1;
            n = (int) ((absB << 7) / absA);
        } else {
            n = (int) ((absA << 7) / absB);
        }
        // Only equal sides give 128, e.g. 5 and 5 give 640 / 5.
        if (n >= 128) {
            return atanTable[1024 + octant];
        }
        return atanTable[(octant << 7) + n];
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }
}
