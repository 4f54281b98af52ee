import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CricketMatch {
    private static SpriteData primarySprites;
    private static SpriteData secondarySprites;
    private static int[][] levelTable;
    private static int animStep;
    private static int animStepLimit;
    private static boolean started = false;
    private static Sprite2 gaugeSprite;
    private static Sprite2 bowlerSprite;
    private static Sprite2 panelSprite;
    private static Image[] images;
    public static int phase;
    private static int[] ballState;
    public static byte[] playerAttrs;
    private static int levelIdx;
    public static int bowlerIndex2;
    private static int[] bowlerOvers;
    private static int[][] fielders;
    private static int[] anchorFielders;
    private static int[][] anchorPoints;
    private static int hitStreak;
    private static int anchorFrame;
    private static boolean autoPlay;
    private static int[] auxValues;
    private static boolean bounced;
    public static int[][] fieldingEntries;
    public static int[][] bowlerProps;
    public static int gameMode;
    public static int[] batsmanIds;
    public static int[] sideScores;
    public static int[] batsmanTimers2;
    private static int[] batterPoints;
    private static int[] fielderPoints;
    public static boolean confirmPending;
    private static int firstSide;
    public static int assistLevel;
    private static Sprite2 meterSprite;
    private static Image meterImage;
    private static int barWidth;
    private static int barX;
    private static int barY;
    private static Sprite2 batMeterSprite;
    private static Image bannerImage;
    private static Image batMeterImageB;
    private static int bannerY;
    private static int frameCount;
    public static int[] defaultBatOrder;
    public static int[] bowlerQueue;
    public static int[][] fieldOrders;
    public static int pitchSpeed;
    public static int bounceSpeed;
    public static int resultCode;
    private static int caughtFielder;
    private static int savedPhase;
    private static int[] ballSpeeds;
    public static int[] renderState;
    public static int lineHeight;
    public static byte[] cellData;
    private static int cueId;

    // For each anchor point, pick the nearest fielder not already taken.
    private static void assignAnchors() {
        int[] d = new int[2];
        for(int i = 0; i < 2; i++) {
            anchorFielders[i] = 2;
            // The far point (7400,7400) starts as the best candidate, so any nearer fielder
            // replaces it. If none is nearer, unit 2 stays assigned.
            d[0] = 7400;
            d[1] = 7400;
            int a = 2;
            // Only units 2 to 10 compete here; units 0 and 1 get fixed targets below.
            while(a < 11) {
                int f = 0;
                // Units already picked for earlier anchors are skipped, so the two anchors get
                // different units.
                for(int b = 0; b < i; b++)
                    if(anchorFielders[b] == a) { f = 1; break; }
                if(f == 0) {
                    int dx = fielders[a][0] - anchorPoints[i][0];
                    int dy = fielders[a][1] - anchorPoints[i][1];
                    int cx = d[0] - anchorPoints[i][0];
                    int cy = d[1] - anchorPoints[i][1];
                    if((dx * dx) + (dy * dy) < (cx * cx) + (cy * cy)) {
                        anchorFielders[i] = a;
                        d[0] = fielders[a][0];
                        d[1] = fielders[a][1];
                    }
                }
                a++;
            }
        }

        anchorFrame = frameCount;
        // Bit 1 of [11] marks a unit with a target in [12] and [13]. It is cleared on all units
        // before the new set is marked.
        for(int i = 0; i < 11; i++)
            fielders[i][11] &= ~1;
        for(int i = 0; i < 2; i++) {
            fielders[anchorFielders[i]][11] = fielders[anchorFielders[i]][11] | 0x00000001;
            fielders[anchorFielders[i]][12] = anchorPoints[i][0];
            fielders[anchorFielders[i]][13] = anchorPoints[i][1];
        }

        fielders[0][11] = fielders[0][11] | 0x00000001;
        fielders[0][12] = 0;
        fielders[0][13] = 1096;
        fielders[1][11] = fielders[1][11] | 0x00000001;
        fielders[1][12] = 0;
        fielders[1][13] = -1096;
    }

    private static void moveUnitToward(int unit, int x, int y) {
        int[] from = {fielders[unit][0], fielders[unit][1]};
        int[] to = {x, y};

        int angle = FixMath.atan2(x - fielders[unit][0], y - fielders[unit][1]);
        // Each call moves 36 units along the heading. The angle is masked to 512 steps and the
        // product is shifted down 16 bits.
        fielders[unit][0] += 36 * FixMath.cos(angle & 0x1ff) >> 16;
        fielders[unit][1] += 36 * FixMath.sin(angle & 0x1ff) >> 16;
        // Do not overshoot the target on either axis.
        for(int i = 0; i < 2; i++) {
            // Without this clamp a step could pass the target, and the exact-match arrival test
            // below would never succeed.
            if((from[i] <= to[i] && fielders[unit][i] > to[i]) ||
               (from[i] >= to[i] && fielders[unit][i] < to[i]))
                fielders[unit][i] = to[i];
        }

        if(fielders[unit][0] == to[0] && fielders[unit][1] == to[1]) {
            setUnitState(unit, 5);
            if(ballState[9] > 1) {
                computeTrail(0);
                assignAnchors();
                return;
            }
        } else {
            // The heading is stored only while moving, so an arrived unit keeps its last facing.
            fielders[unit][10] = angle;
        }
    }

    private static void onUnitTapped(int unit) {
        int[] fielder;
        int unitX = (fielder = fielders[unit])[0];
        int unitY = fielder[1];
        int ballX = ballState[0] >> 0x10;
        int ballY = ballState[1] >> 0x10;

        // The ball can be taken only if nobody holds it yet, and after a bounce only units 0 and 1
        // may take it. It must also be within 100 units (squared 10000) and at most 200 high once
        // the 16-bit fraction is dropped.
        if(ballState[11] == 0 && (!bounced || unit <= 1)
                && (unitX - ballX) * (unitX - ballX) + (unitY - ballY) * (unitY - ballY) <= 10000
                && ballState[2] >> 0x10 <= 200) {
            // A ballState[9] of 1 is a catch chance. Bit 2 of the flags lets each fielder try it
            // only once.
            if(ballState[9] == 1) {
                if((fielder[11] & 0x00000002) != 0) return;
                fielder[11] = fielder[11] | 0x00000002;
                setUnitState(unit, 2);
                // Outside mode 1 the catch is played through the meter, and the current phase is
                // saved so phase 27 can return to it.
                if(gameMode != 1) {
                    FadeEffect.start(0);
                    FadeEffect.buildStops(1, 16);
                    renderBarTicks();
                    caughtFielder = unit;
                    savedPhase = phase;
                    setPhase(27);
                    return;
                }
                // In mode 1 a 2-bit roll decides: 3 plays the catch cue, 0 lets the ball pass, and
                // 1 or 2 advance ballState[9] and fall through to a plain field.
                int roll;
                if((roll = FixMath.random() & 3) == 3) {
                    caughtFielder = unit;
                    KeyInput.queue(cueId);
                    setPhase(30);
                    return;
                }
                if(roll == 0) {
                    return;
                }
                ballState[9]++;
            }

            ballState[11] = 1;
            // A unit standing on its fixed spot from assignAnchors (unit 0 at 1096, unit 1 at
            // -1096) leaves hitStreak unchanged.
            if((unit != 0 || fielder[1] != 1096) && (unit != 1 || fielder[1] != -1096))
                hitStreak = unit;
            ballState[3] = 0;
            ballState[4] = 0;
            ballState[5] = 0;
            // The ball moves to the fielder, shifted into the 16.16 form ballState uses.
            ballState[0] = fielder[0] << 0x10;
            ballState[1] = fielder[1] << 0x10;
            setUnitState(unit, 3);
        }
    }

    private static void launchUnitAt(int unit, int targetY, int speed) {
        int a;
        // Both deltas are shifted by the same amount, so the angle toward (0, targetY) stays the
        // same.
        a = FixMath.atan2((0 - ballState[0]) >> 4, (targetY - ballState[1]) >> 4);
        ballState[3] = speed * FixMath.cos(a & 0x1ff);
        // 128 is a quarter of the 512-step range, so both components come from the one angle.
        ballState[4] = speed * FixMath.cos((a + 128) & 0x1ff);
        ballState[5] = 0;
        ballState[10] = 0;
        ballState[11] = 0;

        autoPlay = true;
        bounced = true;
        computeTrail(0);
        assignAnchors();
    }

    // Big-endian 32-bit read.
    private static int readInt(byte[] buf, int offs) {
        // Each byte is masked so that negative byte values do not sign-extend into the upper bits.
        return ((buf[offs] & 0xff) << 24) |
               ((buf[offs + 1] & 0xff) << 16) |
               ((buf[offs + 2] & 0xff) << 8) |
               (buf[offs + 3] & 0xff);
    }

    // Big-endian 32-bit write; returns the offset after the value.
    private static int writeInt(byte[] dest, int offs, int value) {
        dest[offs] = (byte) (value >> 24);
        dest[offs + 1] = (byte) (value >> 16);
        dest[offs + 2] = (byte) (value >> 8);
        dest[offs + 3] = (byte) value;
        return offs + 4;
    }

    public static void resetOrder() {
        for(int i = 0; i < 20; i++) {
            defaultBatOrder[i] = i;
        }
        for(int i = 0; i < 2; i++)
            for(int j = 0; j < 20; j++) {
                fieldOrders[i][j] = j;
            }

        for(int i = 0; i < 20; i++) {
            bowlerOvers[i] = 0;
        }

        batsmanIds[0] = 0;
        batsmanIds[1] = 1;
        pitchSpeed = 0;
        bowlerIndex2 = 0;
    }

    public static void setTime(int[] dest) {
        dest[0] = renderState[0];
        dest[1] = renderState[1];
        dest[2] = renderState[2];
    }

    // Fill bowlerQueue with up to 8 available bowlers, sorted by descending total rating.
    public static void selectTopUnits() {
        int passes = 0;
        int[] scores = new int[8];

        for(int i = 0; i < 8; i++) {
            bowlerQueue[i] = -1;
            scores[i] = 0;
        }

        int c = 0;
        final int limit;

        // When bounceSpeed is 1 or 2, only the first 11 entries of the order are scanned.
        if (bounceSpeed != 1 && bounceSpeed != 2) {
            limit = 20;
        } else {
            limit = 11;
        }

        do {
            for(int n = 0; n < limit; n++) {
                int j = defaultBatOrder[n];
                // A candidate needs bit 8 in props[4] (taken from bits 0x0c of the flags byte),
                // must not be bowlerIndex2, and must be available. At most 8 are kept.
                if((bowlerProps[j][4] & 8) == 8 && j != bowlerIndex2 && isBowlerAvailable(j) && c < 8) {
                    int total = bowlerProps[j][0] + bowlerProps[j][1] + bowlerProps[j][2];

                    int pos = 0;
                    while(pos < c) {
                        // Equal totals go after existing entries, so earlier players in
                        // defaultBatOrder win ties.
                        if(total <= scores[pos]) {
                            pos++;
                            continue;
                        }
                        for(int k = c; k > pos; k--) {
                            bowlerQueue[k] = bowlerQueue[k - 1];
                            scores[k] = scores[k - 1];
                        }
                        break;
                    }

                    bowlerQueue[pos] = j;
                    scores[pos] = total;
                    c++;
                }
            }
            // If nobody qualified, the over counts are cleared and the scan runs once more. A
            // second empty pass leaves the queue at -1.
            if(c == 0) {
                for(int i = 0; i < 20; i++) {
                    bowlerOvers[i] = 0;
                }
            }

            passes++;
        } while(c == 0 && passes < 2);
    }

    public static void loadCells(int battingTeam, int bowlingTeam, boolean weaken) {
        int shift;

        for(int i = 0; i < 20; i++) {
            for(int j = 0; j < 5; j++) {
                fieldingEntries[i][j] = -1;
            }
        }

        for(int i = 0; i < 20; i++) {
            for(int j = 0; j < 5; j++) {
                bowlerProps[i][j] = -1;
            }
        }

        shift = 0;
        // Weakening halves a team's stats with a 1-bit shift, so 200 becomes 100. Which team is
        // weakened depends on assistLevel (0 or 2) and on batsmanIds[0].
        if(weaken && ((assistLevel == 0 && batsmanIds[0] == bowlingTeam) || (assistLevel == 2 && batsmanIds[0] == battingTeam))) {
            shift = 1;
        }

        // Each team has 20 players of 7 bytes each.
        for(int i = 0; i < 20; i++) {
            // For example, team 1 player 2 reads bytes 154 to 160.
            int offset = battingTeam * 20 * 7;

            for(int c = 0; c < 3; c++) {
                fieldingEntries[i][c] = (cellData[offset + i * 7 + c] & 0xff) >> (shift);
            }
            // Byte 6 packs flags. 0x10 clears column 3, the low two bits give the batting value,
            // and bits 0x0c equal to 4 record the player in playerAttrs, where the last match
            // wins.
            if((cellData[offset + i * 7 + 6] & 0x10) == 16) {
                fieldingEntries[i][3] = 0;
            } else {
                fieldingEntries[i][3] = 1;
            }
            fieldingEntries[i][4] = (((cellData[offset + i * 7 + 6]) & 0x03));
            if(((cellData[offset + i * 7 + 6]) & 0xc) == 4) {
                playerAttrs[battingTeam] = (byte)i;
            }
        }

        shift = 0;
        if(weaken && ((assistLevel == 0 && batsmanIds[0] == battingTeam) || (assistLevel == 2 && batsmanIds[0] == bowlingTeam))) {
            shift = 1;
        }

        for(int n = 0; n < 20; n++) {
            int offset = bowlingTeam * 20 * 7;

            // The first bowling byte is never halved, unlike the two after it.
            bowlerProps[n][0] = cellData[offset + (n) * 7 + 3] & 0xff;

            for(int i = 1; i < 3; i++) {
                bowlerProps[n][i] = ((cellData[offset + (n) * 7 + 3 + i]) & 0xff) >> (shift);
            }

            if((cellData[offset + n * 7 + 6] & 0x10) == 16) {
                bowlerProps[n][3] = 0;
            } else {
                bowlerProps[n][3] = 1;
            }

            bowlerProps[n][4] = ((cellData[offset + n * 7 + 6]) & 0xc);
            if((cellData[offset + n * 7 + 6] & 0xc) == 4) {
                playerAttrs[bowlingTeam] = (byte)n;
            }
        }
    }

    /**
     * Returns the winning side. resultCode 0 or 1 tells whether that side is firstSide. A tie goes
     * to the lower batsmanTimers2 (code 1), then batterPoints (2), then fielderPoints (3). A full
     * tie gives side 0, with code 3 in the final round and 4 otherwise.
     */
    private static int pickWinner(boolean finalRound) {
        if(sideScores[0] > sideScores[1]) {
            if(firstSide == 0)
                resultCode = 0;
            else
                resultCode = 1;
            return 0;
        }
        if(sideScores[0] < sideScores[1]) {
            if(firstSide == 1)
                resultCode = 0;
            else
                resultCode = 1;
            return 1;
        }
        if(sideScores[0] == sideScores[1]) {
            if(batsmanTimers2[0] < batsmanTimers2[1]) {
                resultCode = 1;
                return 0;
            }
            if(batsmanTimers2[0] > batsmanTimers2[1]) {
                resultCode = 1;
                return 1;
            }
            if(batterPoints[0] > batterPoints[1]) {
                resultCode = 2;
                return 0;
            }
            if(batterPoints[0] < batterPoints[1]) {
                resultCode = 2;
                return 1;
            }
            if(fielderPoints[0] > fielderPoints[1]) {
                resultCode = 3;
                return 0;
            }
            if(fielderPoints[0] < fielderPoints[1]) {
                resultCode = 3;
                return 1;
            }
            if(finalRound)
                resultCode = 3;
            else
                resultCode = 4;
            return 0;
        }
        return 0;
    }

    private static void drawProgressBar(Graphics g) {
        int y;
        if(FadeEffect.mode != 0 && FadeEffect.mode != 1) {
            y = barY;
        } else {
            y = barY;
        }
        meterSprite.select(1);
        // Nothing is drawn while FadeEffect.phase is 2.
        if(FadeEffect.phase != 2) {
            meterSprite.draw(g, barX, y, 0, 0, 0, 0);
            meterSprite.draw(g, barX, y, 9 + FadeEffect.mode, 0, 0, 0);
            g.drawImage(meterImage, barX, y, 20);
            meterSprite.draw(g, barX + barWidth, y, 2, 0, 0, 0);
            // value is on a 256 scale, so barWidth 200 and value 128 put the marker at barX + 100.
            int x = barX + barWidth * FadeEffect.value / 256;
            meterSprite.draw(g, x, y, 8, 0, 0, 0);
            switch(FadeEffect.mode) {
                case 0:
                    meterSprite.draw(g, barX + (barWidth >> 1), y, 16, 0, 0, 0);
                    return;
                case 1:
                    meterSprite.draw(g, barX + barWidth / 4, y, 16, 0, 0, 0);
                    meterSprite.draw(g, barX + barWidth * 3 / 4, y, 17, 0, 0, 0);
                    return;
                case 2:
                    meterSprite.draw(g, barX + barWidth / 6, y, 13, 0, 0, 0);
                    meterSprite.draw(g, barX + (barWidth >> 1), y, 14, 0, 0, 0);
                    meterSprite.draw(g, barX + barWidth * 5 / 6, y, 15, 0, 0, 0);
                    return;
                case 3:
                    meterSprite.draw(g, barX + (barWidth >> 1), y, 18, 0, 0, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Bakes the bar into meterImage. Call it after FadeEffect.buildStops so the bands match the
     * current stops.
     */
    public static void renderBarTicks() {
        Graphics g = meterImage.getGraphics();
        int width = barWidth;
        meterSprite.select(1);
        int tickW = meterSprite.frameWidth(1);
        for(int x = 0; x < width; x += tickW) {
            meterSprite.draw(g, x, 0, 1, 0, 0, 0);
        }
        int dw = meterSprite.frameWidth(3);
        for(int x = 0; x < width; x += dw) {
            // Each segment is sampled at its centre, as a 0 to 255 fraction of the width.
            int p = FadeEffect.interpolate(((x + dw / 2 << 8) / width));
            if(p >= 255) {
                meterSprite.draw(g, x, 0, 7, 0, 0, 0);
            } else {
                // Values below 255 fall into four bands (p 130 gives frame 5), and 255 or more
                // uses frame 7.
                meterSprite.draw(g, x, 0, 3 + (p >> 6), 0, 0, 0);
            }
        }
    }

    private static void drawPanel(Graphics g) {
        int x = 60;
        int y = bannerY;
        int dy = batMeterSprite.frameHeight(1);
        int w = 360;
        if(gameMode != 1) {
            w = 282;
            x = 70;
        }
        batMeterSprite.draw(g, x, y + dy, 0, 0, 0, 0);
        g.setClip(x, 0, w, 800);
        g.drawImage(bannerImage, x, y, 20);
        // acc is halved when ballSpeeds[3] is nonzero, which doubles how fast the fill moves.
        int acc = ballSpeeds[3] == 0 ? 2256 : 1128;
        int end = w - w / 6;
        // With w 360, end is 300. A ballSpeeds[1] of -1128 fills up to the end marker, and -2256
        // with acc 1128 leaves it empty.
        int offset = end * (-1128 - ballSpeeds[1]) / acc;
        int fill = end - offset;
        if(fill > w) {
            fill = w;
        }
        g.setClip(x, y, fill, 100);
        g.drawImage(batMeterImageB, x, y + dy, 20);
        // The clip is reset to the full 480x800 screen so the end caps are not cut off.
        g.setClip(0, 0, 480, 800);
        batMeterSprite.draw(g, x + end, y + dy, 9, 0, 0, 0);
        batMeterSprite.draw(g, x + w, y + dy, 2, 0, 0, 0);
    }

    private static void drawTicks(Graphics g1, Graphics g2, int width) {
        int tickW = batMeterSprite.frameWidth(1);
        int y = batMeterSprite.frameHeight(1);
        for(int x = 0; x < width; x += tickW) {
            batMeterSprite.draw(g1, x, y, 1, 0, 0, 0);
        }
        int w = batMeterSprite.frameWidth(3);
        for(int x = 0; x < width; x += w) {
            batMeterSprite.draw(g1, x, y, 3 + ((x * 9 / width) & 1), 0, 0, 0);
        }
        // The first five sixths split into frames 5 to 7 and the last sixth uses frame 8, matching
        // the end marker in drawPanel. A width of 360 gives bands starting at 0, 100, 200 and 300.
        int end = width - width / 6;
        for(int x = 0; x < end; x += w) {
            batMeterSprite.draw(g2, x, 0, 5 + (x * 3 / (end)), 0, 0, 0);
        }
        for(int x = end; x < width; x += w) {
            batMeterSprite.draw(g2, x, 0, 8, 0, 0, 0);
        }
    }

    // Field coordinates span 6400 units to the map's radius.
    private static void drawMiniMap(Graphics g, boolean even) {
        int size;
        int cy;
        int cx;
        if(even) {
            int full = bowlerSprite.frameWidth(0);
            size = full >> 1;
            int left = (480 - full) / 2;
            int top = 504 + Integer.parseInt("0");
            cy = top + size;
            cx = left + size;
            bowlerSprite.draw(g, left, top, 0, 0, 0, 0);
        } else {
            size = 28;
            int top = 800 - lineHeight - 57 - 2;
            top -= 112;
            cy = top + 28;
            cx = 450;
            gaugeSprite.draw(g, 422, top, 0, 0, 0, 0);
        }

        int mapY = cy;
        int mapX = cx;
        Graphics g2 = g;
        g.setColor(0xCCCCCC);
        // Field units scale by size/6400 and y is flipped for the screen. With size 28, the
        // 1006-unit half pitch becomes 4 pixels.
        int pitchTop = mapY - size * 1006 / 6400;
        g2.fillRect(mapX - 1, pitchTop - 1, 3, mapY + size * 1006 / 6400 - pitchTop + 1);

        // Rows 11 and 12 are drawn in blue before fielders 0 to 10, so the fielders paint on top.
        g2.setColor(0x203EC0);
        int[] first = fielders[11];
        g2.fillRect(mapX + first[0] * size / 6400 - 1, mapY - first[1] * size / 6400 - 1, 2, 2);
        int[] second = fielders[12];
        g2.fillRect(mapX + second[0] * size / 6400 - 1, mapY - second[1] * size / 6400 - 1, 2, 2);

        g2.setColor(0xF7F227);
        for(int i = 0; i < 11; i++) {
            g2.fillRect(mapX + fielders[i][0] * size / 6400 - 1, mapY - fielders[i][1] * size / 6400 - 1, 2, 2);
        }
    }

    private static void loadLevel() {
        // Sets up the next entry while animStep is within its limit. confirmPending latches
        // started, making this the last setup; otherwise animStep is forced to 6.
        if(animStep <= animStepLimit && !started) {
            if(confirmPending)
                started = true;
            BallController.setup(levelTable[animStep][0], -36962304, 9830400, levelTable[animStep][3], animStep);
            // All 13 ballState values are copied first, and the level values then override the
            // start.
            for(int i = 0; i < 13; i++) {
                renderState[i] = ballState[i];
            }
            renderState[0] = levelTable[animStep][0];
            // In the 16.16 form these two values are -564 and 150.
            renderState[1] = -36962304;
            renderState[2] = 9830400;
            renderState[3] = levelTable[animStep][1];
            renderState[4] = levelTable[animStep][2];
            renderState[5] = levelTable[animStep][3];

            // Column 4 is truncated to a byte.
            levelIdx = (byte) levelTable[animStep][4];
            renderState[9] = 0;
            renderState[10] = 0;
            renderState[12] = 0;
            renderState[11] = 0;
            return;
        }
        animStep = 6;
    }
}
