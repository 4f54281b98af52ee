/**
 * Oscillating cursor swept over a set of gradient stops.
 *
 * Phase 1: sweeping. Phase 2: timed out. Phase 0: stopped.
 */
public final class FadeEffect {
    public static int phase;
    public static int mode;
    static long startMillis;
    static long elapsedMillis;
    static long frameMillis;
    private static long durationMillis;
    public static int[] gradientStops;
    private static int stopCount;
    public static int value;
    private static boolean rising;

    /**
     * Starts the sweep with the given mode; it times out after 4500 ms.
     */
    public static void start(int mode) {
        // Two inactive stops at 0 and 255 leave no active range, so getHitState misses until
        // buildStops runs. rising keeps its last value.
        stopCount = 2;
        gradientStops[0] = 0;
        gradientStops[1] = 0;
        gradientStops[2] = 255;
        gradientStops[3] = 0;
        durationMillis = 4500;
        FadeEffect.mode = mode;
        phase = 1;
        startMillis = System.currentTimeMillis();
        frameMillis = 0L;
        elapsedMillis = 0L;
        value = 0;
    }

    /**
     * Builds a symmetric gradient stop array for visual effects.
     *
     * Given peakCount and halfWidth, constructs 2 + (peakCount * 4) edge-stop
     * pairs in gradientStops[], spacing evenly across the 0-255 range. Each pair
     * is (position, active) where 1 = inside range.
     */
    public static void buildStops(int peakCount, int halfWidth) {
        // Each stop takes two ints, position then active flag. With the 30-entry array set by
        // GameCanvas, peakCount can be at most 3 (14 stops).
        int count = 2 + (peakCount << 2);
        int i;
        // Keeps stopCount at least 2 when peakCount is negative.
        for (stopCount = count; stopCount < 2; stopCount = 2)
            ;
        gradientStops[0] = 0;
        gradientStops[1] = 0;
        i = 2;
        if (peakCount > 0) {
            int spacing = 256 / peakCount;
            int center = spacing / 2;
            // Example with peakCount 2 and halfWidth 20: spacing 128, edge 22. The stops are 22/0,
            // 44/1, 84/1, 106/0, 150/0, 172/1, 212/1, 234/0, then 255/0.
            int edge = (256 - peakCount * (halfWidth << 1)) / (peakCount << 2);
            for (int j = 0; j < peakCount; j++) {
                gradientStops[i++] = center - halfWidth - edge;
                gradientStops[i++] = 0;
                gradientStops[i++] = center - halfWidth;
                gradientStops[i++] = 1;
                gradientStops[i++] = center + halfWidth;
                gradientStops[i++] = 1;
                gradientStops[i++] = center + halfWidth + edge;
                gradientStops[i++] = 0;
                center += spacing;
            }
        }
        gradientStops[i] = 255;
        gradientStops[i + 1] = 0;
    }

    public static void update() {
        if (phase == 1) {
            frameMillis = System.currentTimeMillis() - startMillis;
            elapsedMillis += frameMillis;
            startMillis = System.currentTimeMillis();
            // elapsedMillis adds up frame times; at 4500 ms the value drops to 0 and phase becomes
            // 2.
            if (elapsedMillis >= durationMillis) {
                value = 0;
                phase = 2;
            } else {
                // The cursor moves one unit per 6 ms, so 0 to 255 takes about 1.5 s. A frame under
                // 6 ms moves nothing.
                long delta = frameMillis / 6L;

                if (rising) {
                    value = (int)((long) value + delta);
                    if (value >= 256) {
                        value = 255;
                        rising = !rising;
                    }
                } else {
                    value = (int)((long) value - delta);
                    if (value < 0) {
                        value = 0;
                        rising = !rising;
                    }
                }
            }
        }
    }

    public static void stop() {
        if (phase == 1) {
            phase = 0;
        }
    }

    /**
     * Checks whether the stopped cursor lies between two active stops. Returns 2
     * on hit, 1 otherwise, 0 while still sweeping.
     */
    public static int getHitState() {
        if (phase == 0) {
            int i = 0;
            int hit;

            while (true) {
                if (i >= stopCount - 1) {
                    hit = 0;
                    break;
                }

                if (value >= gradientStops[i << 1]
                        && value <= gradientStops[i + 1 << 1]
                        && gradientStops[(i << 1) + 1] == 1
                        && gradientStops[(i + 1 << 1) + 1] == 1) {
                    hit = 1;
                    break;
                }

                i++;
            }

            if (hit != 0) {
                return 2;
            }

            return 1;
        } else if (phase == 1 || phase == 3) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns which peak is nearest to the current cursor.
     */
    public static int nearestStop() {
        int idx = 0;
        int best = 999;
        int nearest = 0;
        boolean inside = false;
        // idx counts peaks and advances when a run of active stops ends. Distances are taken only
        // to active edges. With the stops above, value 100 gives peak 0.
        for (int i = 0; i < stopCount; i++) {
            if (gradientStops[(i << 1) + 1] == 1) {
                inside = true;
                int dist;
                if ((dist = Math.abs(value - gradientStops[(i << 1)])) < best) {
                    best = dist;
                    nearest = idx;
                }
            } else if (inside) {
                idx++;
                inside = false;
            }
        }
        return nearest;
    }

    /**
     * Linear interpolation between gradient stop edges.
     *
     * Returns a 0-255 intensity for the given x position. Returns 255 when x
     * falls inside a peak, scaled value in edge regions, and 0 outside.
     */
    public static int interpolate(int x) {
        int i = 0;
        int left = 0;
        // left is the last stop at or below x. Between an inactive and an active stop the result
        // ramps up: x 33 between 22 and 44 gives 128. An x at or past the last stop gives 0.
        while (i < stopCount) {
            if (x >= gradientStops[(i << 1)]) {
                left = i;
                i++;
            } else {
                if (gradientStops[(i << 1) + 1] == 1) {
                    return (gradientStops[(left << 1) + 1] == 1)
                            ? 255
                            : ((x - gradientStops[left << 1]) << 8)
                                    / (gradientStops[(i << 1)] - gradientStops[(left << 1)]);
                } else {
                    return gradientStops[(left << 1) + 1] == 1
                            ? Math.min(255, ((gradientStops[i << 1] - x) << 8)
                            / (gradientStops[(i << 1)] - gradientStops[(left << 1)]))
                            : 0;
                }
            }
        }
        return 0;
    }
}
