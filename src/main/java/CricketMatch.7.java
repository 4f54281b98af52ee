import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Match state kept entirely in static fields, so only one match exists at a time. Ball coordinates
 * in ballState are 16.16 fixed point: [0..2] is the position (x, y, height) and [3..5] is the
 * per-tick velocity. The crossing tests treat [6..8] as the previous position. The screen is
 * 480x800.
 */
final class CricketMatch {
    private static Sprite arrowSprites;
    private static Sprite ballSprite;
    private static boolean stateFlag = false;
    private static Sprite2 background;
    private static Sprite playerSprites;
    private static Sprite2 bowlerSprite;
    private static Image[] images;
    public static int phase;
    public static int cooldown;
    private static int[] ballState;
    public static int selectedIndex;
    public static int[] batterSpeeds;
    public static byte[][] ballData;
    private static byte[][] ballDataCopy;
    public static int[][] statTable;
    private static int currentItem;
    private static int batterTimer;
    private static int bowlerTimer;
    private static boolean hasMoved;
    private static int ballSpeed;
    public static int bowlerIndex2;
    private static int[] batsmanScreenY;
    private static int[] bowlerOvers;
    private static int[][] entities;
    private static int[] assignedSlots;
    private static int[][] anchorPoints;
    private static int[] batOrder;
    private static boolean bounced;
    private static Sprite fielderModel;
    public static int[][] fieldingEntries;
    public static int[][] bowlerProps;
    public static int gameMode;
    public static int[] batsmanIds;
    public static int deliveryCount;
    public static int ammo;
    public static int activeSide2;
    public static int[] sideScores;
    public static int[] batsmanTimers2;
    private static boolean bowlerAnimating;
    private static int animStep2;
    private static int aimLane;
    public static boolean gameOver2;
    public static boolean confirmPending;
    private static boolean confirmed;
    private static boolean ballWasBowled;
    public static int assistLevel;
    private static int animPos;
    private static int animTarget;
    private static int baseY;
    private static int lastTick;
    public static int bounceSpeed;
    private static int defaultState;
    private static int fielderIndex;
    private static int bowlerIndex;
    private static int hitTimer;
    private static boolean isFielding;
    private static int[] animTimers;
    private static int[] cooldownState;
    private static ObjectPool effectPool2;
    public static int lineHeight;
    private static int displayMode;
    private static int[] bodyPos;
    private static int scale;
    private static int[] screenPos;
    private static int aiTargetId;

    private static void checkIntercept(int shotType, int targetY) {
        // A bounceSpeed of 4 or more turns off the whole check.
        if (bounceSpeed >= 4) return;
        // Fires only on the tick the ball passes targetY, while it is no higher than 79 and within
        // animTimers[3] of the centre animTimers[0] + animTimers[11]. confirmPending stops the
        // check from firing again while it is set.
        if (!confirmPending && ballState[7] < targetY && ballState[1] >= targetY && ballState[2] >> 16 <= 79
                && ballState[0] >> 16 >= animTimers[0] + animTimers[11] - animTimers[3]
                && ballState[0] >> 16 <= animTimers[0] + animTimers[11] + animTimers[3]) {
            confirmPending = true;
            int temp2 = ballState[1];
            int temp1 = ballState[0];
            // Follow the ball forward until it reaches the crease line
            while (temp2 >> 16 < 1006) {
                temp2 += ballState[4];
                temp1 += ballState[3];
            }
            KeyInput.setKeyMode(3);

            // The rebound slows x and height speed to a quarter and sends the ball back at 1.0 per
            // tick along y. These changes stay in effect even when the branch below is not taken.
            ballState[3] = ballState[3] >> 2;
            ballState[4] = -65536;
            ballState[5] = ballState[5] >> 2;
            // Despite its name, this is the absolute predicted x at the crease, in whole units.
            int velY = Math.abs(temp1 >> 16);

            // Within 20 units of centre and not already bowled. Shot types 1 and 2 succeed on one
            // draw in ten. Other types succeed on a draw of at most 11 on 1..20. bounceSpeed 0
            // gives a second chance of 17 in 20.
            if (!ballWasBowled && velY <= 20) {
                confirmed = false;
                if (shotType != 2 && shotType != 1) {
                    if (randomInRange(1, 20) <= 11)
                        confirmed = true;
                }
                else if (randomInRange(1, 10) == 1)
                    confirmed = true;
                if (bounceSpeed == 0 && randomInRange(1, 20) <= 17)
                    confirmed = true;
                animStep2 = -1;
                aimLane = 10;
                for (int j = 0; j < 11; j++)
                    setUnitState(j, 6);

                setPhase(19);
                lastTick = baseY;
                return;
            }
            // Clearing the flag lets a later crossing be tested again.
            confirmPending = false;
        }
    }

    /**
     * Returns the ball's x and height at y == targetY by scaling the last step. The ratio keeps 8
     * fractional bits. Example: y goes from 1000 to 1010 with targetY 1006. dyWorld = 4<<16, dist
     * >> 8 = 2560, and the ratio is 262144 / 2560 = 102, about 0.40.
     */
    public static int[] projectTrajectory(int targetY) {
        int [] result = new int[2];
        int dyWorld = ballState[1] - targetY;
        int dist = ballState[1] - ballState[7];
        // A step shorter than 256 raw units would divide by zero, so the divisor is forced to 1.
        if (dist >> 8 == 0) dist = 256;
        int dxWorld = ballState[0] - ballState[6];
        int x = (dyWorld / (dist >> 8)) * (dxWorld >> 8) + ballState[6];
        int dzWorld = ballState[2] - ballState[8];
        int z = (dyWorld / (dist >> 8)) * (dzWorld >> 8) + ballState[8];
        result[0] = x;
        result[1] = z;
        return result;
    }

    private static void tryStartRound() {
        // Only on the tick the ball crosses y = 1006. 65929216 is 1006 << 16.
        if (ballState[1] + 8 >> 16 >= 1006 && ballState[7] + 8 >> 16 < 1006) {
            int[] arrHit = projectTrajectory(65929216);
            // The projected crossing must fall within ±20 of x = 0 and at height 79 or below.
            if (arrHit[0] >> 16 >= -20 && arrHit[0] >> 16 <= 20 && arrHit[1] >> 16 <= 79) {
                if (!ballWasBowled) {
                    gameOver2 = true;
                    int i = findBatsmanSlot(batterSpeeds[selectedIndex]);
                    ballData[activeSide2][i] = 0;
                    ballDataCopy[activeSide2][i] = 0;
                    currentItem = selectedIndex;
                }
                hasMoved = true;
                ballSpeed = ballState[1];
                KeyInput.setKeyMode(1);
                // Side of the crossing picks cursor frame 2 (positive x) or 1, as drawn by
                // drawCursor.
                if (arrHit[0] > 0)
                    batterTimer = 2;
                else
                    batterTimer = 1;
                bowlerTimer = 0;
            }
        }
    }

    /**
     * Runs at most once per delivery. hasMoved blocks repeats until it is cleared elsewhere.
     */
    private static void startNextMove() {
        if (hasMoved)
            return;
        int playerIndex2;
        if (phase == 2) {
            hasMoved = true;
            ballSpeed = ballState[1];
        }
        if (ballState[1] > 0) {
            if (ballState[0] > 0)
                batterTimer = 2;
            else
                batterTimer = 1;
            bowlerTimer = 0;
            playerIndex2 = selectedIndex;
        }
        else {
            // Assumes selectedIndex is 0 or 1.
            playerIndex2 = 1 - selectedIndex;
        }
        // Unit 11 standing at either end line ends the move here. The code after this does not
        // run.
        if (entities[11][1] == 834 || entities[11][1] == -834) {
            if (!handleEndState())
                checkLevelResult();
            return;
        }
        gameOver2 = true;
        int j = findBatsmanSlot(batterSpeeds[playerIndex2]);
        ballData[activeSide2][j] = 0;
        // This path stores 3 in the copy, where tryStartRound stores 0.
        ballDataCopy[activeSide2][j] = 3;
        currentItem = playerIndex2;
        animStep2 = -1;
        aimLane = 3;
        setPhase(21);
        cooldown = 16;
    }

    private static void checkZoneEntry() {
        // Fires only on the tick the ball crosses y = 1250. The interpolation below measures from
        // 1400 (91750400 is 1400 << 16).
        if (ballState[1] >> 16 >= 1250 && ballState[7] >> 16 < 1250) {
            int td = ballState[1] - 91750400;
            int dist = ballState[1] - ballState[7];
            if (dist >> 8 == 0)
                dist = 256;
            int dx = ballState[0] - ballState[6];
            int x = (td / (dist >> 8)) * (dx >> 8) + ballState[6];
            x >>= 16;
            boolean hitSpin = false;
            // Points left of cooldownState[0] are mirrored and flagged as spin.
            if (x < cooldownState[0]) {
                hitSpin = true;
                x = -x;
            }
            int spd2 = 0;
            // Bands measured from cooldownState[0]: under 46 gives speed 1, under 500 gives speed
            // 2, and anything farther gives no hit.
            if (x < cooldownState[0] + 46) {
                cooldownState[9] = 1;
                spd2 = 1;
            } else if (x < cooldownState[0] + 500) {
                cooldownState[9] = 1;
                spd2 = 2;
            }
            // A nonzero cooldownState[9] left from earlier also triggers this, with speed 0.
            if (cooldownState[9] != 0) {
                ballState[11] = 1;
                cooldownState[6] = spd2;
                cooldownState[8] = hitSpin ? 4 : 0;
                cooldownState[7] = 0;
                KeyInput.setTarget(aiTargetId);
                lastTick = baseY;
                setPhase(15);
            }
        }
    }

    private static void drawFramed(Graphics g, int frame,  int flags, boolean mirrored, int x, int y) {
        g.setClip(0, 0, 480, 800);
        int v57 = 0;
        if (mirrored)
            v57 = 2;
        arrowSprites.paint(g, x, y, frame, flags, 2, v57);
    }

    // Perspective projection of a world point onto the screen
    private static void projectToScreen(int x, int y, int z) {
        screenPos[0] = -50;
        screenPos[1] = -50;
        // These two form a 16.16 unit vector; 64032² + 13958² is about 65536².
        int cameraAngleCos = 64032;
        int cameraAngleSin = 13958;
        int cameraDepthZ = -5908;
        int cameraHeight = 1480;

        y -= cameraDepthZ;
        z -= cameraHeight;
        // Shifting x by 8 puts it on the same 8-fractional-bit scale as the depth v25, so x / v25
        // is a plain ratio.
        x = x << 8;
        int v25 = y * cameraAngleCos - z * cameraAngleSin >> 8;
        int v24 = -(y * cameraAngleSin + z * cameraAngleCos) >> 8;
        // Focal length 17 * 240 = 4080, with the centre at (240, 640). x << 8 times 4080 overflows
        // int once |x| passes about 2056.
        int v8 = x * 17 * 240 / v25 + 240;
        int v9 = v24 * 17 * 240 / v25 + 640;
        screenPos[0] = v8;
        screenPos[1] = v9;
    }

    private static void projectRelative(int x, int y, int z) {
        projectIso(x, y, z);
        // Recentres so bodyPos lands at the middle of the 480x800 screen.
        screenPos[0] += 240 - bodyPos[0];
        screenPos[1] += 400 - bodyPos[1];
    }

    // Isometric projection of a world point onto the screen
    private static void projectIso(int x, int y, int z) {
        if (scale == 0)
            scale = 26;

        // 46341 is 1/√2 in 16.16, so this is a 45° rotation.
        int r = -46341;
        int u = 46341;

        int x_r = ((x * u - y * r) >> 16);
        int y_r = -((x * r + y * u) >> 16);

        // Vertical scale is a quarter of horizontal (868 vs 217).
        int x_s = (x_r * 868) / 6400;
        int y_s = (y_r * 217) / 6400;

        // Example: world (100, 0, 0) gives x_r 70 and y_r 71 (the arithmetic shift floors the
        // negative product), then screen (890, 297).
        int fx = x_s + 881;
        int fy = y_s + 295 - z * scale / 200;

        screenPos[0] = fx;
        screenPos[1] = fy;
    }

    // Maps a screen x back to world coordinates; the screen y is not used
    private static int[] unprojectIso(int sx, int sy) {
        int[] worldPos = {0, 0, 0};

        int r = -46341;
        int u = 46341;

        // Results keep 16 fractional bits because the products with 46341 are not shifted back.
        // The height is always 0.
        int x_r = sx * 6400 / 868;

        int x_world = x_r * r + u * -11797;
        int y_world = x_r * u - r * -11797;

        worldPos[0] = x_world;
        worldPos[1] = y_world;
        worldPos[2] = 0;

        return worldPos;
    }

    private static void drawTopBar(boolean isMain) {
        Graphics g = images[0].getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 96, 28);
        g.setColor(229, 153, 5);
        g.fillRect(1, 1, 94, 26);
        GameView.drawIcon(g, 48, 0, 655, batsmanIds[activeSide2], 17);
        int curYAxis = 0 + lineHeight;
        effectPool2.reset(0);
        effectPool2.appendInt(sideScores[activeSide2]);
        // The second figure is appended only while it is below 10.
        if (batsmanTimers2[activeSide2] < 10) {
            effectPool2.appendText("/");
            effectPool2.appendInt(batsmanTimers2[activeSide2]);
        }
        TextRenderer.setFont(g);
        TextRenderer.drawText(effectPool2, 48, curYAxis, 17);
        if (!isMain) return;
        g = images[1].getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 480, 28);
        TextRenderer.setFont(g);
        int bar2x;
        switch (displayMode) {
        // animTarget ends as the width of the widest line. drawStatusBar uses it as the slide-out
        // width.
        case 0:
            GameView.drawIcon(g, 5, 0, GameView.iconIds[batsmanIds[1 - activeSide2]], bowlerIndex2, 20);
            bar2x = 5 + GameView.measureIcon(0, GameView.iconIds[batsmanIds[1 - activeSide2]], bowlerIndex2, 0);
            GameView.drawIcon(g, bar2x, 0, 675, 0, 20);
            animTarget = bar2x + GameView.measureIcon(0, 675, 0, 0);
            GameView.drawIcon(g, 5, 0 + lineHeight, GameView.iconIds[batsmanIds[activeSide2]], batterSpeeds[selectedIndex], 20);
            bar2x = 5 + GameView.measureIcon(0, GameView.iconIds[batsmanIds[activeSide2]], batterSpeeds[selectedIndex], 0);
            if (bar2x > animTarget)
                animTarget = bar2x;
            break;
        case 1:
            effectPool2.reset(0);
            // Shown as "overs.balls". Example: deliveryCount 3 and ammo 2 give "2.4".
            effectPool2.appendInt(deliveryCount - 1);
            effectPool2.appendText(".");
            effectPool2.appendInt(6 - ammo);
            TextRenderer.drawText(effectPool2, 5, 0, 20);
            animTarget = 5 + TextRenderer.textWidth(effectPool2);
            GameView.drawIcon(g, 5, 0 + lineHeight, 389, 0, 20);
            bar2x = 5 + GameView.measureIcon(0, 389, 0, 0);
            if (bar2x > animTarget)
                animTarget = bar2x;
            break;
        case 2:
            GameView.drawIcon(g, 5, 0, 655, batsmanIds[1 - activeSide2], 20);
            animTarget = 5 + GameView.measureIcon(0, 675, 0, 0);
            curYAxis = 0 + lineHeight;
            effectPool2.reset(0);
            effectPool2.appendText(" ");
            effectPool2.appendInt(sideScores[1 - activeSide2]);
            TextRenderer.drawText(effectPool2, 5, curYAxis, 20);
            bar2x = 5 + TextRenderer.textWidth(effectPool2);
            if (bar2x > animTarget)
                animTarget = bar2x;
            break;
        default:
            break;
        }
        // Adds 5 pixels of padding, capped at the strip width.
        animTarget += 5;
        if (animTarget > 480)
            animTarget = 480;
    }

    private static void drawStatusBar(Graphics g) {
        g.setClip(0, 0, 480, 800);
        g.drawImage(images[0], 0, 40, 20);
        g.setClip(96, 40, animPos, 28);
        // The window at 96..96+animPos shows the right end of the strip. Growing animPos from 0 to
        // animTarget slides the panel out from behind the left box.
        g.drawImage(images[1], 96 + animPos - animTarget, 40, 20);
        // Clip reset so later drawing is not cut to the strip.
        g.setClip(0, 0, 480, 800);
        if (ballWasBowled) {
            GameView.drawIcon(g, 1, 68, 593, 18, 20);
        }
    }

    private static void drawCursor(Graphics g) {
        g.setClip(0, 0, 480, 800);
        projectToScreen(0, 1006, 0);
        screenPos[1] -= 112;
        playerSprites.paint(g, screenPos[0], screenPos[1], batterTimer, bowlerTimer, 2, 0);
    }

    private static void drawPlayerPanel(Graphics g, int itemIndex, int setIndex) {
        int maxStat = 100;

        // Room for six lines plus a 4-pixel margin.
        int titleH = lineHeight * 6 + 4;

        // Set 1 is drawn at the top of the screen, the others near the bottom
        int drawY;
        if (setIndex == 1) {
            drawY = 0;
        } else {
            drawY = 800 - titleH - (lineHeight << 1);
        }

        drawFramedRect(g, 0, drawY, 480, titleH);
        drawY += 2;
        g.setClip(0, 0, 480, 800);

        if (setIndex == 1) {
            GameView.drawIcon(g, 240, drawY, 715, 0, 17);
        } else {
            GameView.drawIcon(g, 240, drawY, 683, setIndex, 17);
        }
        int currentY = drawY + lineHeight;

        if (setIndex == 0) {
            // A maxStat of 50 doubles bar lengths. Example: stat 40 with barW 300 fills 240
            // pixels, against 120 at 100. Bowling uses the same test with gameMode swapped.
            if (assistLevel == 0 && gameMode == 0 || assistLevel == 2 && gameMode == 1) {
                maxStat = 50;
            }

            GameView.drawIcon(g, 2, currentY, GameView.iconIds[batsmanIds[activeSide2]], itemIndex, 20);
            currentY += lineHeight;
            GameView.drawIcon(g, 2, currentY, 689, fieldingEntries[itemIndex][3], 20);
            currentY += lineHeight;

            // Bars start after the widest of the three labels plus 6, so they line up.
            int maxWidth = GameView.measureIcon(0, 694, 0, 0);
            maxWidth = Math.max(maxWidth, GameView.measureIcon(0, 694, 1, 0));
            maxWidth = Math.max(maxWidth, GameView.measureIcon(0, 694, 2, 0));

            int barH = lineHeight >> 1;
            barH++;
            maxWidth += 6;
            int barW = 476 - maxWidth;

            GameView.drawIcon(g, 2, currentY, 694, 0, 20);
            currentY += lineHeight;
            int statValue = fieldingEntries[itemIndex][0];
            // Bars sit one pixel above the label baseline. The increment afterwards restores it.
            currentY--;
            g.setColor(16777215);
            g.drawRect(maxWidth + 2, currentY - barH - 2, barW - 1, barH - 1);
            g.setColor(16777215);
            g.fillRect(maxWidth + 2 + 2, currentY - barH, statValue * barW / maxStat, barH - 4);
            currentY++;

            GameView.drawIcon(g, 2, currentY, 694, 1, 20);
            currentY += lineHeight;
            statValue = fieldingEntries[itemIndex][1];
            currentY--;
            g.setColor(16777215);
            g.drawRect(maxWidth + 2, currentY - barH - 2, barW - 1, barH - 1);
            g.setColor(16777215);
            g.fillRect(maxWidth + 2 + 2, currentY - barH, statValue * barW / maxStat, barH - 4);
            currentY++;

            GameView.drawIcon(g, 2, currentY, 694, 2, 20);
            currentY += lineHeight;
            statValue = fieldingEntries[itemIndex][2];
            currentY--;
            g.setColor(16777215);
            g.drawRect(maxWidth + 2, currentY - barH - 2, barW - 1, barH - 1);
            g.setColor(16777215);
            g.fillRect(maxWidth + 2 + 2, currentY - barH, statValue * barW / maxStat, barH - 4);
            return;
        }

        if (assistLevel == 0 && gameMode == 1 || assistLevel == 2 && gameMode == 0) {
            maxStat = 50;
        }

        GameView.drawIcon(g, 2, currentY, GameView.iconIds[batsmanIds[1 - activeSide2]], itemIndex, 20);
        currentY += lineHeight;
        int bowlerLabel = bowlerProps[itemIndex][3];
        if (bowlerProps[itemIndex][4] == 8) {
            bowlerLabel += 2;
        }
        GameView.drawIcon(g, 2, currentY, 685, bowlerLabel, 20);
        currentY += lineHeight;

        int maxWidth = GameView.measureIcon(0, 691, 0, 0);
        maxWidth = Math.max(maxWidth, GameView.measureIcon(0, 691, 1, 0));
        maxWidth = Math.max(maxWidth, GameView.measureIcon(0, 691, 2, 0));

        int barH = lineHeight >> 1;
        barH++;
        maxWidth += 6;
        int barW = 476 - maxWidth;

        // The first bowler stat is always scaled to 100
        GameView.drawIcon(g, 2, currentY, 691, 0, 20);
        currentY += lineHeight;
        int statValue = bowlerProps[itemIndex][0];
        currentY--;
        g.setColor(16777215);
        g.drawRect(maxWidth + 2, currentY - barH - 2, barW - 1, barH - 1);
        g.setColor(16777215);
        g.fillRect(maxWidth + 2 + 2, currentY - barH, statValue * barW / 100, barH - 4);
        currentY++;

        GameView.drawIcon(g, 2, currentY, 691, 1, 20);
        currentY += lineHeight;
        statValue = bowlerProps[itemIndex][1];
        currentY--;
        g.setColor(16777215);
        g.drawRect(maxWidth + 2, currentY - barH - 2, barW - 1, barH - 1);
        g.setColor(16777215);
        g.fillRect(maxWidth + 2 + 2, currentY - barH, statValue * barW / maxStat, barH - 4);
        currentY++;

        GameView.drawIcon(g, 2, currentY, 691, 2, 20);
        currentY += lineHeight;
        statValue = bowlerProps[itemIndex][2];
        currentY--;
        g.setColor(16777215);
        g.drawRect(maxWidth + 2, currentY - barH - 2, barW - 1, barH - 1);
        g.setColor(16777215);
        g.fillRect(maxWidth + 2 + 2, currentY - barH, statValue * barW / maxStat, barH - 4);
    }

    /**
     * Sets the animation row e[6], restarts frame e[7], and records the last frame index in e[14].
     * e[9] is stored last, so the next update runs the new state.
     */
    private static void setUnitState(int i, int newState) {
        int[] e = entities[i];
        int ballDistance;
        switch (newState) {
        case 0:
        case 5:
        case 7:
            e[6] = 7;
            e[7] = 0;
            break;
        case 1:
        case 8:
            e[6] = 5;
            e[7] = 0;
            break;
        case 2:
        case 3:
            ballDistance = ballState[2] >> 16;
            // Ball height picks the row: below 50 is row 3, above 150 is row 1, otherwise row 2.
            if (ballDistance < 50)
                e[6] = 3;
            else if (ballDistance > 150)
                e[6] = 1;
            else
                e[6] = 2;
            e[7] = 0;
            break;
        case 4:
            e[6] = 6;
            e[7] = 0;
            break;
        case 6:
            e[6] = 0;
            e[7] = 0;
            break;
        default:
            break;
        }

        // State 3 takes its length from row 6 whatever row the height chose.
        if (newState == 3)
            e[14] = fielderModel.getFrameCount(6) - 1;
        else
            e[14] = fielderModel.getFrameCount(e[6]) - 1;

        e[9] = newState;
    }

    private static void updateUnits() {
        // Only units 0..10 are updated. Unit 11 is read by startNextMove but not stepped here.
        for (int unit = 0; unit < 11; unit++) {
            int[] e = entities[unit];
            switch (e[9]) {
            case 0:
                if ((e[11] & 1) != 0) {
                    // Bit 0 of e[11] with the unit away from (e[12], e[13]) starts a walk.
                    // Otherwise the unit turns to face the ball.
                    if (e[0] != e[12] || e[1] != e[13]) {
                        setUnitState(unit, 1);
                        break;
                    }
                }

                e[10] = MathUtil.angleOf((ballState[0] >> 16) - e[0], (ballState[1] >> 16) - e[1]);
                break;
            case 1:
                if ((e[11] & 1) != 0) {
                    e[7]++;
                    moveUnitToward(unit, e[12], e[13]);
                } else
                    setUnitState(unit, 0);

                onUnitTapped(unit);
                break;
            case 2:
                e[7]++;
                if (e[7] >= e[14])
                    setUnitState(unit, 5);
                break;
            case 3:
                e[7]++;
                if (e[7] >= e[14]) {
                    lastTick = baseY;
                    setUnitState(unit, 7);
                }
                break;
            case 4:
                e[10] = MathUtil.angleOf(-e[0], 1096 - e[1]);

                e[7]++;
                // Throws only once the animation has finished and the receiving unit stands at an
                // end line (±1096; 71827456 is 1096 << 16).
                if (e[7] >= e[14])
                    if (hitTimer == 1) {
                        if (entities[0][1] == 1096) {
                            launchUnitAt(0, 71827456, bowlerIndex);
                            setUnitState(unit, 0);
                        }
                    } else if (entities[1][1] == -1096) {
                        launchUnitAt(0, -71827456, bowlerIndex);
                        setUnitState(unit, 0);
                    }
                break;
            case 5:
                if ((e[11] & 1) != 0) {
                    if (e[0] != e[12] || e[1] != e[13]) {
                        setUnitState(unit, 1);
                        break;
                    }
                }

                e[10] = MathUtil.angleOf((ballState[0] >> 16) - e[0], (ballState[1] >> 16) - e[1]);
                onUnitTapped(unit);
                break;
            case 6:
                e[7]++;
                e[10] = MathUtil.angleOf(0 - e[0], -1006 - e[1]);
                break;
            case 7:
                e[10] = MathUtil.angleOf(-e[0], -e[1]);
                // Units 0 and 1 are handled after this block. Other units stop the ball, and only
                // on the first such tick, because bounced stays set.
                if (unit != 0 && unit != 1) {
                    if (!bounced) {
                        bounced = true;
                        ballState[3] = 0;
                        ballState[4] = 0;
                        ballState[5] = 0;
                        // Freezes the ball in place at height 150.
                        ballState[2] = 9830400;
                        e[12] = e[0];
                        e[13] = e[1];
                        int dist_to_bowler = (ballState[1] >> 16) - 1006;
                        int dist_to_batsman = (ballState[1] >> 16) + 1006;

                        // Picks the nearer end. Example: ball y 900 is 106 from +1006, so
                        // fielderIndex is 1.
                        if (Math.abs(dist_to_bowler) < Math.abs(dist_to_batsman))
                            fielderIndex = 1;
                        else
                            fielderIndex = 0;

                        // Saves the phase to come back to.
                        defaultState = phase;

                        if (gameMode != 1 && !isFielding) {
                            FadeEffect.start(1);
                            FadeEffect.buildStops(2, 10);
                            renderBarTicks();
                            setPhase(28);
                            break;
                        }
                        bowlerIndex = 120;
                        if (!isFielding) {
                            hitTimer = fielderIndex;
                        }
                        setPhase(31);
                    }
                    break;
                }
                if (e[1] != 1096 && e[1] != -1096) {
                    setUnitState(unit, 8);
                    break;
                }
                startNextMove();
                setUnitState(unit, 0);
                break;
            case 8:
                e[7]++;
                moveUnitToward(unit, e[12], e[13]);

                // The unit carries the ball: it is copied into 16.16 each tick until the unit
                // reaches an end line.
                ballState[0] = e[0] << 16;
                ballState[1] = e[1] << 16;
                if (e[1] != 1096 && e[1] != -1096) {
                    break;
                }
                startNextMove();
                setUnitState(unit, 0);
                break;
            default:
                break;
            }
        }
    }

    private static void computeTrail(int maxZ) {
        int px = ballState[0];
        int py = ballState[1];
        int pz = ballState[2];
        int pangle = ballState[5];

        // Step the ball along its flight until it drops to the given height
        while (pz > maxZ) {
            px += ballState[3];
            py += ballState[4];
            pz += pangle;
            pangle -= 32768;
        }
        anchorPoints[0][0] = px >> 16;
        anchorPoints[0][1] = py >> 16;
        // Only anchor 1 is filled: 10 ticks of horizontal travel past anchor 0.
        for (int i = 1; i < 2; i++) {
            anchorPoints[i][0] = anchorPoints[i - 1][0] + (10 * ballState[3] >> 16);
            anchorPoints[i][1] = anchorPoints[i - 1][1] + (10 * ballState[4] >> 16);
        }
    }
}
