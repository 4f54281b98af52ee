import javax.microedition.lcdui.Graphics;

/**
 * All match state is static. Ball arrays are 16.16 and use slots 0-2 for position, 3-5 for
 * velocity, 6-8 for previous position, 9 for ground-contact count, 10-11 as freeze flags and 12
 * for sideways acceleration.
 */
final class CricketMatch {
    private static AnimTable batsmanAnim;
    private static AnimTable fielderAnim;
    private static int[][] gridCells;
    private static int pitchSlot;
    private static boolean loaded = false;
    private static Sprite extraSprite;
    private static Sprite markerSprite;
    private static Sprite trim;
    public static int phase;
    public static int cooldown;
    private static int[] ballState;
    public static int selectedIndex;
    private static int batsmanIndex;
    public static int[] lineup;
    public static byte[][] ballData;
    private static byte[][] ballDataCopy;
    private static int currentItem;
    private static boolean ballInFlight;
    private static int[] extraValues;
    private static int bowlerTimer;
    private static boolean hasMoved;
    private static int ballSpeed;
    public static int hitDirection;
    private static int levelIdx;
    private static int[] ballPosition;
    public static int bowlerIndex;
    private static int[][] hitCounts;
    private static int[][] fielderPos;
    private static int[] spareValues;
    private static int hitStreak;
    private static int[] spareBuffer;
    private static boolean bounced;
    private static int lastEvent;
    private static int[][] shotSequences;
    private static short[] shotTable;
    private static int shotCursor;
    private static int shotId;
    private static int[][] bestShots;
    public static int[][] playerStats;
    public static int[][] bowlerProps;
    public static int gameMode;
    public static int ammo;
    public static int activeSide2;
    private static boolean settled;
    private static int resultCode;
    private static int resultKind;
    private static boolean idle;
    public static boolean ballCaught;
    private static int activeSide;
    private static boolean ballWasBowled;
    public static int assistLevel;
    private static int baseY;
    private static int lastTick;
    public static int playMode;
    private static int[] animTimers;
    private static int[] cooldownState;
    private static int[] ballPhysics;
    private static int frameCounter;
    private static int highlightDir;
    private static Sprite arrowSprite;
    private static int[] playerForm;
    private static int nextEventTime;
    public static int[] renderState;
    private static int shotStyle;
    public static int bounceSpeed;
    private static boolean bonusChecked;
    public static int[] statCounters;
    private static int[] screenPoint;
    private static int arrowY;
    private static int aiTargetId;
    private static boolean shotDisabled;
    private static int event;

    private static void drawDirectionMarker(Graphics graphics, int position) {
        if (GameCanvas.mode == 6) {
            graphics.setClip(0, 0, 480, 800);
            if (bowlerIndex >= 0) {
                // hitDirection moves the marker 80 px from centre, then 60 px by bowler side.
                // Direction 1 with side 0 gives x 260.
                int markerX = 240 + hitDirection * 80;
                if (bowlerProps[bowlerIndex][3] == 0) {
                    markerX -= 60;
                } else {
                    markerX += 60;
                }
                if (phase != 35) {
                    arrowY = 600;
                    trim.draw(graphics, 3, arrowY, 0, 0, 0, 0);
                    trim.draw(graphics, 477 - trim.getFrameWidth(0), arrowY,
                            1, 0, 0, 0);
                }
                markerSprite.draw(graphics, markerX, position, 0, 0, 17, 0);
            }
        }
    }

    /**
     * Leaves a 1-pixel light outline two pixels outside the content and a dark 1-pixel margin, so
     * draw the content afterwards.
     */
    private static void drawPanelBorder(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(0, 0, 480, 800);
        graphics.setColor(229, 230, 234);
        graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
        graphics.setColor(14, 54, 79);
        graphics.fillRect(x - 1, y - 1, width + 2, height + 2);
    }

    private static void drawAimArrows(Graphics graphics) {
        int x = ballPosition[0];
        int y = ballPosition[1];
        graphics.setClip(0, 0, 480, 800);
        // project() overwrites screenPoint, so the centre x is saved first. Every arrow is lifted
        // 112 pixels.
        project(x, y, 0);
        int centerX = screenPoint[0];
        project(x, y - 144, 0);
        screenPoint[1] -= 112;
        // The up arrow never blinks. highlightDir 1, 2 and 3 match the x-36, y+144 and x+36
        // arrows, each hidden 8 frames in 16.
        arrowSprite.draw(graphics, centerX, screenPoint[1], 3, 0, 0, 0);
        // The highlighted arrow blinks
        if (highlightDir != 1 || (frameCounter & 8) == 0) {
            project(x - 36, y, 0);
            screenPoint[1] -= 112;
            arrowSprite.draw(graphics, screenPoint[0], screenPoint[1], 0, 0, 0, 0);
        }
        if (highlightDir != 2 || (frameCounter & 8) == 0) {
            project(x, y + 144, 0);
            screenPoint[1] -= 112;
            arrowSprite.draw(graphics, centerX, screenPoint[1], 2, 0, 0, 0);
        }
        if (highlightDir != 3 || (frameCounter & 8) == 0) {
            project(x + 36, y, 0);
            screenPoint[1] -= 112;
            arrowSprite.draw(graphics, screenPoint[0], screenPoint[1], 1, 0, 0, 0);
        }
    }

    private static void checkBallStopped() {
        // Stage one runs once, when all integer speeds are zero and the height is under 1 unit
        // plus 8 raw units. Setting slot 10 also freezes stepBall.
        if (ballState[3] >> 16 == 0 && ballState[4] >> 16 == 0
                && ballState[5] >> 16 == 0 && ballState[2] - 8 >> 16 <= 0
                && ballState[10] == 0) {
            ballState[10] = 1;
            lastTick = baseY;
        }
        // The ball ends 15 baseY ticks later, once bounceSpeed is 0 and isBusy() is false.
        if (ballState[10] == 1
                && bounceSpeed == 0
                && baseY - lastTick >= 15
                && !isBusy()) {
            endBall();
        }
    }

    private static void updateHitChance(int timingError) {
        // This is later compared with a 0..255 roll. Error 100, stat 60 and style 0 give 255 - 25
        // + 20 + 32 = 282, capped to 255. There is no lower bound, so a large error can rule out a
        // clean hit.
        int chance = 255 - (timingError >> 2)
                + playerStats[lineup[selectedIndex]][0] / 3 + (1 - shotStyle << 5);
        if (chance > 255) {
            chance = 255;
        }
        animTimers[12] = chance;
    }

    private static void bowlBall(int targetX, int targetY) {
        ballCaught = false;
        // bowlerProps[..][0] of 20 gives 13 + 40 / 4 = 23 units a tick.
        int baseSpeed = 13 + (bowlerProps[bowlerIndex][0] << 1) / 4;
        // Drag is capped only from above, so a negative drag raises the speed. ballPhysics[4] of
        // -1256 gives drag 128 and speed 23 - 4 = 19, never below 13.
        int drag = -1128 - ballPhysics[4];
        if (drag > 255) {
            drag = 255;
        }
        int speed = baseSpeed - drag / 32;
        if (speed < 13) {
            speed = 13;
        }
        // Ball coordinates are 16.16 fixed point
        ballState[0] = 157 * hitDirection << 16;
        if ((bowlerProps[bowlerIndex][3] == 0 && hitDirection == 1)
                || (bowlerProps[bowlerIndex][3] == 1 && hitDirection == -1)) {
            ballState[0] = ballState[0] >> 2;
        }
        // The release point is 564 units before the origin.
        ballState[1] = -36962304;
        ballState[11] = 0;
        int yaw = MathUtil.atan2((targetX << 16) - ballState[0] >> 4,
                (targetY << 16) + 36962304 >> 4);
        int pitch = MathUtil.atan2(38400,
                ((targetY << 16) + 36962304) / MathUtil.sin(yaw + 128 & 0x1ff) << 8);
        ballState[3] = speed * MathUtil.sin(yaw & 0x1ff);
        ballState[5] = -(speed * MathUtil.sin(pitch & 0x1ff));
        ballState[4] = speed * MathUtil.sin(pitch + 128 & 0x1ff);
        // Only a fresh delivery is recorded, and slot 6 - ammo must stay within the gridCells
        // rows.
        if (!ballWasBowled) {
            pitchSlot = 6 - ammo;
            gridCells[pitchSlot][0] = ballState[0];
            gridCells[pitchSlot][1] = ballState[3];
            gridCells[pitchSlot][2] = ballState[4];
            gridCells[pitchSlot][3] = ballState[5];
            gridCells[pitchSlot][4] = levelIdx;
            BallController.recordDelivery(pitchSlot, targetX << 16,
                    targetY << 16);
        }
        if (hitDirection == -1) {
            hitCounts[1 - activeSide][1]++;
        } else {
            hitCounts[1 - activeSide][0]++;
        }
        int step = 0;
        int shot;
        if (!shotDisabled) {
            // The prediction runs on a copy so the live ball is not moved.
            for (int k = 0; k < 13; k++) {
                renderState[k] = ballState[k];
            }

            // gameMode 1 takes the style from form. Otherwise the player's stat is used, flipped
            // 0↔1 one time in four, and 2 drops to 1 one time in four.
            int style = playerForm[selectedIndex] / 96;
            if (gameMode != 1) {
                style = playerStats[lineup[selectedIndex]][4];
                int roll = randomRange(0, 255);
                switch (style) {
                    case 0:
                        if ((roll & 3) == 0) {
                            style = 1;
                        }
                        break;

                    case 1:
                        if ((roll & 3) == 0) {
                            style = 0;
                        }
                        break;

                    case 2:
                        if ((roll & 3) == 3) {
                            style = 1;
                        }
                        break;

                    default:
                        break;
                }
            }
            shotStyle = style;
            shotCursor = 0;
            bestShots[0][0] = 0;
            bestShots[0][1] = 0;
            bestShots[1][0] = 0;
            bestShots[1][1] = 0;
            // Simulate the delivery ahead and keep the two best reachable shots
            do {
                stepBall(renderState);
                int[] state = renderState;
                int stepIndex = step;
                // shotSequences[style] lists shot ids ending in 0. Each id owns six shorts in
                // shotTable, and 884 minus entry 1 is the y where the shot is tried.
                shotId = shotSequences[shotStyle][shotCursor];
                // Several shots can be tried on one tick when the ball is already past their reach
                // lines.
                for (int reachY = 884 - shotTable[shotId * 6 + 1];
                        shotId != 0 && state[1] >> 16 >= reachY;
                        reachY = 884 - shotTable[shotId * 6 + 1]) {
                    int hand = playerStats[lineup[selectedIndex]][3];
                    // A ball higher than 226 units, or outside the handed window [-130, 90]
                    // (mirrored for hand 0), clears both chosen ids and stops trying shots this
                    // tick.
                    if (state[2] > 14811136
                            || hand == 1
                            && (state[0] < -8519680 || state[0] > 5898240)
                            || hand == 0
                            && (state[0] > 8519680 || state[0] < -5898240)) {
                        bestShots[0][0] = 0;
                        bestShots[1][0] = 0;
                        break;
                    }
                    int offsetX;
                    int offsetZ;
                    if (hand == 1) {
                        offsetX = (state[0] >> 16)
                                - (animTimers[0] + shotTable[shotId * 6]);
                        offsetZ = (state[2] >> 16)
                                - shotTable[shotId * 6 + 2];
                    } else {
                        offsetX = (state[0] >> 16)
                                - (animTimers[0] - shotTable[shotId * 6]);
                        offsetZ = (state[2] >> 16)
                                - shotTable[shotId * 6 + 2];
                    }
                    // This is Manhattan distance with the shot's sensitive axis counted twice.
                    // Flag 0 with offsets 10 and 5 gives 25, a score of 175.
                    int distance = Math.abs(offsetX) + Math.abs(offsetZ);
                    if (shotTable[shotId * 6 + 5] == 0) {
                        distance += Math.abs(offsetX);
                    } else {
                        distance += Math.abs(offsetZ);
                    }
                    int score = 200 - distance;
                    // Only positive scores beat the zeroed start. A new best swaps the rows, so
                    // the old best becomes the second.
                    if (score > bestShots[1][1]) {
                        if (score > bestShots[0][1]) {
                            int[] previousBest = bestShots[0];
                            bestShots[0] = bestShots[1];
                            bestShots[1] = previousBest;
                            bestShots[0][0] = shotId;
                            bestShots[0][1] = score;
                            bestShots[0][2] = offsetX;
                            bestShots[0][3] = offsetZ;
                            bestShots[0][4] = stepIndex;
                        } else {
                            bestShots[1][0] = shotId;
                            bestShots[1][1] = score;
                            bestShots[1][2] = offsetX;
                            bestShots[1][3] = offsetZ;
                            bestShots[1][4] = stepIndex;
                        }
                    }
                    shotCursor++;
                    shotId = shotSequences[shotStyle][shotCursor];
                }

                // The prediction gives up after 100 ticks or when the sequence is exhausted.
                if (++step >= 100 || shotId == 0) {
                    break;
                }
            } while (true);
            int pick = 0;
            // Three times in four the best shot is played, otherwise the runner-up.
            if ((MathUtil.random() & 3) != 0) {
                pick = 0;
            } else {
                pick = 1;
            }
            shot = bestShots[pick][0];
            if (shot == 0) {
                animTimers[15] = 0;
                animTimers[17] = 1;
                // 999 ticks lies past the 100-tick prediction window.
                nextEventTime = 999;
            } else {
                int move = bestShots[pick][2];
                // Footwork is clamped to reach: stat 20 and forward speed 10 give 30 + 20 - 10 =
                // 40 units either way.
                int reach = 30 + playerStats[lineup[selectedIndex]][1]
                        - (ballState[4] >> 16);
                if (move < 0) {
                    if (move < -reach) {
                        move = -reach;
                    }
                    if (move > 0) {
                        move = 0;
                    }
                } else {
                    if (move > reach) {
                        move = reach;
                    }
                    if (move < 0) {
                        move = 0;
                    }
                }
                int shotShift = shotTable[shot * 6 + 4];
                if (playerStats[lineup[selectedIndex]][3] == 0) {
                    shotShift = -shotShift;
                }
                animTimers[15] = move + shotShift;
                int limitX;
                int limitZ;
                // The sensitive axis gets the tight 20-unit tolerance and the other axis 60. A
                // residual beyond either marks a miss in animTimers[17].
                if (shotTable[shot * 6 + 5] == 0) {
                    limitX = 20;
                    limitZ = 60;
                } else {
                    limitX = 60;
                    limitZ = 20;
                }
                animTimers[13] = bestShots[pick][2]
                        - (animTimers[15] - shotShift);
                animTimers[14] = bestShots[pick][3];
                int missX = animTimers[13];
                int missZ = animTimers[14];
                if (Math.abs(missX) > limitX || Math.abs(missZ) > limitZ) {
                    animTimers[17] = 1;
                } else {
                    animTimers[17] = 0;
                }
                // The swing starts early enough that its key frame falls on the tick the ball
                // reaches the shot.
                nextEventTime = bestShots[pick][4]
                        - batsmanAnim.getKeyFrame(shotTable[shot * 6 + 3]);
            }
            // Footwork steps of 10 units each, rounded up: 23 gives 3.
            animTimers[16] = (Math.abs(animTimers[15]) + 9) / 10;
        } else {
            animTimers[15] = 0;
            animTimers[17] = 1;
            nextEventTime = 999;
            animTimers[16] = 0;
            shot = 0;
        }
        lastEvent = shot;
    }

    // Advances one ball state by a tick; positions and velocities are 16.16 fixed point.
    public static void stepBall(int[] ball) {
        // A ball with slot 10 or 11 set is left frozen. Each tick first saves the old position in
        // slots 6-8 for the crossing checks.
        if (ball[10] == 0 && ball[11] == 0) {
            ball[6] = ball[0];
            ball[7] = ball[1];
            ball[8] = ball[2];
            ball[3] += ball[12];
            // Swing acceleration in slot 12 stops past y 1006, or once forward speed is no longer
            // positive.
            if (ball[1] >> 16 > 1006 || ball[4] <= 0) {
                ball[12] = 0;
            }
            ball[0] += ball[3];
            ball[1] += ball[4];
            ball[2] += ball[5];
            // Gravity of half a unit per tick applies only after the first bounce, or while a
            // struck ball is in flight outside phases 32 and 33. A delivery travels straight until
            // it pitches.
            if (ball[9] > 0
                    || (ballInFlight && phase != 32
                    && phase != 33)) {
                ball[5] -= 32768;
            }
            if (ball[2] - 8 <= 0) {
                if (ball[9] == 0) {
                    int boost = 0;
                    int side;
                    if (ball[0] < 0) {
                        side = 0;
                    } else {
                        side = 1;
                    }
                    // After five deliveries to this side, a ball pitching inside the box around
                    // the side's fielderPos entry gets extra deviation of spread ± 5. The box and
                    // spread widen at counts 12 and 18.
                    if (hitCounts[activeSide][side] > 5) {
                        int left;
                        int right;
                        int maxY;
                        int minY;
                        int spread;
                        if (hitCounts[activeSide][side] < 12) {
                            left = fielderPos[(activeSide << 1) + side][0]
                                    - 24 << 16;
                            right = fielderPos[(activeSide << 1)
                                    + side][0] + 24 << 16;
                            maxY = fielderPos[(activeSide << 1) + side][1]
                                    + 140 << 16;
                            minY = fielderPos[(activeSide << 1) + side][1]
                                    - 57 << 16;
                            spread = 10;
                        } else if (hitCounts[activeSide][side] < 18) {
                            left = fielderPos[(activeSide << 1) + side][0]
                                    - 27 << 16;
                            right = fielderPos[(activeSide << 1)
                                    + side][0] + 35 << 16;
                            maxY = fielderPos[(activeSide << 1) + side][1]
                                    + 140 << 16;
                            minY = fielderPos[(activeSide << 1) + side][1]
                                    - 42 << 16;
                            spread = 20;
                        } else {
                            left = fielderPos[(activeSide << 1) + side][0]
                                    - 33 << 16;
                            right = fielderPos[(activeSide << 1)
                                    + side][0] + 33 << 16;
                            maxY = fielderPos[(activeSide << 1) + side][1]
                                    + 140 << 16;
                            minY = fielderPos[(activeSide << 1) + side][1]
                                    - 66 << 16;
                            spread = 30;
                        }
                        if (ball[0] >= left && ball[0] <= right
                                && ball[1] <= maxY && ball[1] >= minY) {
                            boost = randomRange(spread - 5, spread + 5);
                        }
                    }
                    if (phase == 9) {
                        KeyInput.playEffect(0);
                    }
                    ball[5] <<= 3;
                    switch (levelIdx) {
                        case 1:
                            // These shifts are in half units. bowlerProps[..][2] of 40 with no
                            // boost gives (-2 + 5 + 3) << 15, a 3-unit change toward negative x.
                            ball[3] -= (-2 + (bowlerProps[bowlerIndex][2] >> 3)
                                    + boost + 3) << 15;
                            break;

                        case 2:
                            // 196608 is 3 units of extra forward speed.
                            ball[4] += 196608;
                            break;

                        case 3:
                            ball[3] += (-2 + (bowlerProps[bowlerIndex][2] >> 3)
                                    + boost + 3) << 15;
                            break;

                        case 4:
                            ball[3] -= (-2 + bowlerProps[bowlerIndex][2] / 5
                                    + boost + 3) << 15;
                            break;

                        case 5:
                            ball[4] += (bowlerProps[bowlerIndex][2] >> 1 << 16)
                                    + (boost << 16)
                                    + 196608;
                            break;

                        case 6:
                            ball[3] += (-2 + bowlerProps[bowlerIndex][2] / 5
                                    + boost + 3) << 15;
                            break;

                        default:
                            break;
                    }
                } else {
                    bounced = false;
                }
                ball[2] = 0;
                if (bounceSpeed == 0) {
                    // Only the first bounce multiplied the vertical speed by 8. With bounceSpeed 0
                    // it is then halved and kept at 179/256 (about 0.7), so a ball arriving at -2
                    // units a tick leaves at about 5.6 units up.
                    ball[5] = -(ball[5] >> 1) * 179 >> 8;
                } else {
                    ball[5] = -ball[5] * 179 >> 8;
                }
                int previous = ball[3];
                // The multiply before the shift can overflow for speeds above about 183 units a
                // tick. The sign check below restores the original direction, so friction never
                // turns the ball around.
                ball[3] = ball[3] * 179 >> 8;
                if (previous >= 0 && ball[3] < 0 || previous < 0 && ball[3] >= 0) {
                    ball[3] = -ball[3];
                }
                previous = ball[4];
                ball[4] = ball[4] * 179 >> 8;
                if (previous >= 0 && ball[4] < 0 || previous < 0 && ball[4] >= 0) {
                    ball[4] = -ball[4];
                }
                for (int axis = 0; axis < 3; axis++) {
                    // Speeds within ±3 units are zeroed after each bounce. This lets the bouncing
                    // die out and lets checkBallStopped find every integer part at zero.
                    if (ball[axis + 3] <= 196608
                            && ball[axis + 3] >= -196608) {
                        ball[axis + 3] = 0;
                    }
                }

                ball[12] = 0;
                ball[9]++;
                onBounce(0);
                // assignAnchors runs from the second ground contact on.
                if (ball[9] > 1) {
                    assignAnchors();
                }
            }
        }
    }

    private static void updateBatsmanAnimation() {
        // Animation 18 plays once, then falls back to 17 at frame 0.
        if (animTimers[6] == 18) {
            animTimers[7]++;
            int lastFrame = batsmanAnim.getFrameCount(18) - 1;
            if (animTimers[7] > lastFrame) {
                animTimers[6] = 17;
                animTimers[7] = 0;
            }
        } else if (lastEvent == -1) {
            animTimers[6] = 17;
            animTimers[7]++;
        } else if (lastEvent < 17) {
            animTimers[7]++;
        }
        // Effect 2 plays when column 2 of animation 17 drops below the previous frame's value,
        // only in phases 8 and 29. event keeps that previous value.
        if (animTimers[6] == 17
                && event > batsmanAnim.getFrameValue(17,
                animTimers[7] - 1, 2)
                && (phase == 8 || phase == 29)) {
            KeyInput.playEffect(2);
        }
        event = batsmanAnim.getFrameValue(17, animTimers[7] - 1,
                2);
    }

    private static void updateFielderAnimation() {
        cooldownState[7]++;
        if (cooldownState[6] == 6
                && cooldownState[7] >= fielderAnim.getFrameCount(6)) {
            cooldownState[6] = 0;
            cooldownState[7] = 0;
        }
        int slot;
        // The loop runs at most once and only serves as a target for break and return.
        do {
            if (cooldownState[9] == 0) {
                break;
            }
            int frameCount = fielderAnim.getFrameCount(cooldownState[6]);
            if (cooldownState[7] < frameCount) {
                break;
            }
            ballState[3] = 0;
            ballState[4] = 0;
            ballState[5] = 0;
            // It counts as a catch only for a struck ball with no ground contact since the hit,
            // with ballWasBowled false.
            if (!ballInFlight || ballState[9] != 1 || ballWasBowled) {
                return;
            }
            slot = slotOf(lineup[selectedIndex]);
            ballData[activeSide2][slot] = 0;
            ballDataCopy[activeSide2][slot] = 1;
            currentItem = selectedIndex;
            ballCaught = true;
            hitStreak = 0;
            statCounters[4]++;
            lastTick = baseY;
            setPhase(21);
            resultCode = -1;
            resultKind = 3;
            cooldown = 16;
            return;
        } while (true);
    }

    private static void tickBowlerTimer() {
        if (hasMoved && ballSpeed > 0) {
            bowlerTimer++;
        }
    }

    private static void resolveShot() {
        // j means 0 for nothing this tick, 1 for a clean hit, 2 for no contact with crossing
        // checks, and 3 for an edge.
        int j = 0;
        if (lastEvent > 0) {
            if (animTimers[17] == 1) {
                j = 2;
            }
            // This is decided once per swing, in phase 10, one frame before the key frame.
            if (!bonusChecked && phase == 10
                    && animTimers[7] >= batsmanAnim
                    .getKeyFrame(animTimers[6]) - 1) {
                bonusChecked = true;
                if (animTimers[17] != 1) {
                    // The 0..255 roll is compared with animTimers[12]. Chance 200 with shotStyle 1
                    // gives a hit on 0..200, an edge on 201..230 and a miss above.
                    j = MathUtil.random() & 0xff;
                    if (j <= animTimers[12]) {
                        j = 1;
                    } else if (j <= animTimers[12] + 10
                            + shotStyle * 20) {
                        j = 3;
                    } else {
                        j = 2;
                        animTimers[17] = 1;
                    }
                } else {
                    j = 2;
                }
            }
        } else {
            j = 2;
        }
        switch (j) {
            case 0:
            default:
                break;

            case 1: {
                int[] direction = new int[3];
                switch (lastEvent) {
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 11:
                        direction[0] = -9830400 + (ballState[3] << 2);
                        direction[1] = ballState[4] >> 2;
                        direction[2] = ballState[5] - 262144;
                        break;

                    case 4:
                    case 10:
                        direction[0] = 6553600 + (ballState[3] << 1);
                        direction[1] = 1966080 + ballState[4];
                        direction[2] = -(ballState[5] << 1) - 65536;
                        break;

                    case 12:
                    case 13:
                    case 14:
                        direction[0] = -3932160 + (ballState[3] << 2);
                        direction[1] = -(ballState[4] * 3);
                        direction[2] = -ballState[5];
                        break;

                    case 15:
                        direction[0] = 1310720;
                        direction[1] = -ballState[4] << 2;
                        direction[2] = -ballState[5];
                        break;

                    case 16:
                        direction[0] = ballState[3] >> 1;
                        direction[1] = -(ballState[4] * 3);
                        direction[2] = 65536 + (ballState[5] << 1);
                        break;

                    case 1:
                    case 2:
                        direction[0] = 0;
                        direction[1] = -(ballState[4] >> 2);
                        direction[2] = 196608;
                        break;

                    case 8:
                    case 9:
                        direction[0] = 9830400 - (ballState[3] << 2);
                        direction[1] = ballState[4] >> 2;
                        direction[2] = ballState[5]
                                + (randomRange(1, 6) - 8 << 16);
                        break;

                    default:
                        break;
                }
                ballInFlight = true;
                batsmanIndex = selectedIndex;
                ballState[9] = 1;
                ballState[12] = 0;
                if (ballState[4] < 5898240 && lastEvent != 2
                        && lastEvent != 1) {
                    ballState[4] = 5898240;
                }
                // Base power is a 16.16 fraction: stat 60 and a roll of 5 give 60/100. It is then
                // scaled by (128 + chance/2)/256, so chance 255 keeps about 0.6 and chance 0
                // halves it.
                int power = (((playerStats[lineup[selectedIndex]][2] >> 1)
                        + 30 + randomRange(1, 10) - 5) << 16)
                        / 100;
                power >>= 8;
                power *= 128 + (animTimers[12] >> 1);
                // Each of these adds half again, so 0.6 becomes 0.9, or 1.35 with both.
                if (bowlerProps[bowlerIndex][4] != 8) {
                    power += power >> 1;
                }
                if (assistLevel == 0
                        && gameMode == 1) {
                    power += power >> 1;
                }
                for (int axis = 0; axis < 3; axis++) {
                    // Both factors drop 8 bits so their product stays in 16.16.
                    ballState[axis + 3] = (direction[axis] >> 8) * (power >> 8);
                }

                if (lastEvent != 13 && lastEvent != 4
                        && ballState[5] < 196608) {
                    ballState[5] = 196608;
                }
                KeyInput.playEffect(5 + shotStyle);
                // Vibration lasts (shotStyle + 1) * aiTargetId, with 700 replaced by 500.
                if (aiTargetId == 700) {
                    KeyInput.vibrate(shotStyle * 500 + 500);
                } else {
                    KeyInput.vibrate(shotStyle * aiTargetId + aiTargetId);
                }
                if (playerStats[lineup[selectedIndex]][3] == 0) {
                    ballState[3] = -ballState[3];
                }
                if (playMode == 0
                        && (lastEvent == 2 || lastEvent == 1)) {
                    statCounters[2]++;
                }
                break;
            }

            case 2:
                // Ball crossed the batting line this tick: interpolate where it crossed
                if (ballState[1] >= 57933824
                        && ballState[7] < 57933824) {
                    int overshoot = ballState[1] - 57933824;
                    int travel = ballState[1] - ballState[7];
                    // Guards the division below, since a step shorter than 256 raw units would
                    // make the divisor zero.
                    if (travel >> 8 == 0) {
                        travel = 256;
                    }
                    int deltaX = ballState[0] - ballState[6];
                    // overshoot / (travel >> 8) is the crossing fraction scaled by 256, and deltaX
                    // >> 8 brings the product back to 16.16. With travel 10 units, overshoot 4 and
                    // deltaX 5, that is 102 * 1280 = 130560, about 2 units added to the previous
                    // x.
                    int crossX = overshoot / (travel >> 8) * (deltaX >> 8)
                            + ballState[6];
                    int deltaZ = ballState[2] - ballState[8];
                    int crossZ = overshoot / (travel >> 8) * (deltaZ >> 8)
                            + ballState[8];
                    // This is the same reach window as the prediction. Outside [-130, 90]
                    // (mirrored for hand 0) or above 226 units, an untouched ball gives phase 14.
                    if ((playerStats[lineup[selectedIndex]][3] == 1
                            && (crossX < -8519680 || crossX > 5898240)
                            || playerStats[lineup[selectedIndex]][3] == 0
                            && (crossX > 8519680 || crossX < -5898240)
                            || crossZ > 14811136)
                            && !ballInFlight && !ballWasBowled) {
                        setPhase(14);
                        if (animTimers[6] != 0) {
                            animTimers[6] = 0;
                            animTimers[7] = 0;
                            lastEvent = 0;
                        }
                    } else {
                        int crossHeight = crossZ >> 16;
                        // A ball crossing between 80 and 170 units high within animTimers[3] of
                        // animTimers[0] + animTimers[11] deflects. It keeps a quarter of its
                        // sideways speed, moves 1 unit back and 2 up, and counts as struck.
                        if (lastEvent != 1
                                && crossHeight <= 170
                                && crossHeight > 79
                                && ballState[0] >> 16 >= animTimers[0]
                                + animTimers[11]
                                - animTimers[3]
                                && ballState[0] >> 16 <= animTimers[0]
                                + animTimers[11]
                                + animTimers[3]) {
                            ballState[3] = ballState[3] >> 2;
                            ballState[4] = -65536;
                            ballState[5] = 131072;
                            ballState[9] = 1;
                        }
                        if (lastEvent <= 0 && animTimers[6] != 0) {
                            animTimers[6] = 0;
                            animTimers[7] = 0;
                            lastEvent = 0;
                            setPhase(10);
                        }
                        if (lastEvent != 2) {
                            checkIntercept(lastEvent,
                                    57933824);
                        }
                    }
                }
                // Shot 2 is checked every tick against y 734 instead of the 884 batting line.
                if (lastEvent == 2) {
                    checkIntercept(lastEvent,
                            48103424);
                }
                break;

            case 3:
                ballInFlight = true;
                batsmanIndex = selectedIndex;
                ballState[9] = 1;
                ballState[12] = 0;
                if (animTimers[13] > 0) {
                    // An edge goes 15 + randomRange(1, 10) units sideways toward the side of the
                    // residual x miss and 5 + randomRange(1, 10) up, with forward speed kept.
                    ballState[3] = randomRange(1, 10) + 15 << 16;
                } else {
                    ballState[3] = -(randomRange(1, 10) + 15 << 16);
                }
                ballState[5] = randomRange(1, 10) + 5 << 16;
                KeyInput.playEffect(4);
                break;
        }
    }
}
