import javax.microedition.lcdui.Graphics;

/**
 * The over replay shown in the 226x230 box of phases 32 and 33. Each delivery of the over is
 * recorded (its pitch target in fieldLimits and its release in CricketMatch.gridCells); setup
 * starts one again and step flies it through CricketMatch.stepPhysics on the copy in
 * CricketMatch.renderState. stage is 0 before the ball pitches, 1 after and 2 once it has
 * stopped; a nextStage set meanwhile is taken when the delivery is over. Up and down tilt the
 * view (scrollOffset -65..0) and left and right turn it.
 */
final class BallController {
    /**
     * stage only moves forward within a delivery (0, then 1, then 2); setup puts it back to 0 and
     * setMode clears it together with nextStage.
     */
    public static int stage;
    public static int nextStage;
    public static int pitchLength;
    public static int pitchEnd;
    public static int scrollOffset;
    /** Pitch target per delivery of the over, x and y in 16.16. */
    public static int[][] fieldLimits = new int[6][2];

    private static int[] sine;
    private static byte mode;
    private static int turn;
    private static int slot;
    private static int ticks;
    private static int[] position = new int[3];
    private static int[][] trail = new int[151][3];
    private static int trailLength;

    public BallController(int[] sineTable) {
        sine = sineTable;
    }

    /** 1 plays the replay, 0 stops it. */
    public static void setMode(byte newMode) {
        mode = newMode;
        stage = 0;
        nextStage = 0;
    }

    public static int status() {
        return mode;
    }

    public static void recordDelivery(int delivery, int targetX, int targetY) {
        fieldLimits[delivery][0] = targetX;
        fieldLimits[delivery][1] = targetY;
    }

    /** Starts delivery number delivery again from its release point (16.16 values). */
    public static void setup(int x, int y, int z, int vz, int delivery) {
        slot = delivery;
        stage = 0;
        ticks = 0;
        trailLength = 0;
        position[0] = x;
        position[1] = y;
        position[2] = z;
        // The release point becomes the first trail entry, so after setup the trail always holds
        // at least one point.
        addPoint();
    }

    public static void step() {
        if (mode == 0) {
            return;
        }
        // Once stage is 2 the flight is frozen, and a nextStage set while the ball was still
        // flying is only taken from here on.
        if (stage < 2) {
            int[] ball = CricketMatch.renderState;
            CricketMatch.stepPhysics(ball);
            CricketMatch.setTime(position);
            addPoint();
            // A positive ball[9] moves the stage to 1, and it stays 1 until the flight ends.
            if (ball[9] > 0) {
                stage = 1;
            }
            // The flight ends after 150 ticks or once the whole part of ball[4] is zero. 150 step
            // points plus the one from setup fill the 151-entry trail exactly.
            if (++ticks >= 150 || ball[4] >> 16 == 0) {
                stage = 2;
            }
        } else if (nextStage != 0) {
            stage = nextStage;
            nextStage = 0;
        }
    }

    private static void addPoint() {
        // Points past the 151st are dropped, so the trail never runs past its array.
        if (trailLength < trail.length) {
            // Only the whole part of each 16.16 coordinate is kept; 0x00A38000 becomes 163.
            trail[trailLength][0] = position[0] >> 16;
            trail[trailLength][1] = position[1] >> 16;
            trail[trailLength][2] = position[2] >> 16;
            trailLength++;
        }
    }

    public static void handleKeys(int keys) {
        // Tilting goes in steps of 5, thirteen steps from 0 to -65. The clamp below holds the
        // floor if the offset ever starts off that grid.
        if ((keys & 4) != 0 && scrollOffset > -65) {
            scrollOffset -= 5;
        } else if ((keys & 8) != 0 && scrollOffset < 0) {
            scrollOffset += 5;
        }
        if (scrollOffset < -65) {
            scrollOffset = -65;
        }
        if ((keys & 1) != 0) {
            turn -= 8;
        } else if ((keys & 2) != 0) {
            turn += 8;
        }
    }

    private static int sin(int angle) {
        // An angle runs 0..511 per turn and picks one of 256 table entries. Adding 128, a quarter
        // turn, gives the cosine.
        return sine[(angle & 511) >> 1];
    }

    /**
     * Projects a world point into the box: turned by turn about the middle of the pitch, an
     * eighth of the size, then tilted so that height rises up the box.
     */
    private static void project(int x, int y, int z, int[] out) {
        // The turn pivots about y = 221.
        int dy = y - 221;
        // The >> 16 removes the table's scale and applies to the whole difference, because >>
        // binds looser than - and +.
        int tx = x * sin(turn + 128) - dy * sin(turn) >> 16;
        int ty = x * sin(turn) + dy * sin(turn + 128) >> 16;
        out[0] = (pitchLength >> 1) + (tx >> 3);
        // At scrollOffset 0 the view looks straight down and z has no effect. At -65 the view is
        // tilted 65/512 of a turn, about 46 degrees. The outer >> 3 scales the whole tilted value.
        out[1] = (pitchEnd >> 1) + ((ty * sin(-scrollOffset + 128) >> 16) - (z * sin(-scrollOffset) >> 16) >> 3);
    }

    public static void draw(Graphics g) {
        int[] a = new int[2];
        int[] b = new int[2];
        // pitch outline and the two creases
        int[][] corners = {{-120, -1006}, {120, -1006}, {120, 1006}, {-120, 1006}};
        g.setColor(0xC8B478);
        for (int i = 0; i < 4; i++) {
            project(corners[i][0], corners[i][1], 0, a);
            // (i + 1) & 3 wraps the fourth corner back to the first, which closes the outline.
            project(corners[i + 1 & 3][0], corners[i + 1 & 3][1], 0, b);
            g.drawLine(a[0], a[1], b[0], b[1]);
        }
        g.setColor(0xFFFFFF);
        for (int end = -1; end <= 1; end += 2) {
            project(-120, 884 * end, 0, a);
            project(120, 884 * end, 0, b);
            g.drawLine(a[0], a[1], b[0], b[1]);
            project(0, 1006 * end, 0, a);
            project(0, 1006 * end, 70, b);
            g.drawLine(a[0], a[1], b[0], b[1]);
        }
        // where the delivery was aimed
        project(fieldLimits[slot][0] >> 16, fieldLimits[slot][1] >> 16, 0, a);
        g.setColor(0xFF4040);
        g.drawLine(a[0] - 3, a[1] - 3, a[0] + 3, a[1] + 3);
        g.drawLine(a[0] - 3, a[1] + 3, a[0] + 3, a[1] - 3);
        // With no replay playing or no point recorded, only the pitch and the target mark are
        // drawn.
        if (mode == 0 || trailLength == 0) {
            return;
        }
        g.setColor(0xFFFF80);
        project(trail[0][0], trail[0][1], trail[0][2], a);
        for (int i = 1; i < trailLength; i++) {
            project(trail[i][0], trail[i][1], trail[i][2], b);
            g.drawLine(a[0], a[1], b[0], b[1]);
            a[0] = b[0];
            a[1] = b[1];
        }
        g.setColor(0xFFFFFF);
        // After the loop a still holds the last trail point, which is where the ball is drawn.
        g.fillArc(a[0] - 2, a[1] - 2, 5, 5, 0, 360);
    }
}
