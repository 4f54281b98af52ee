import javax.microedition.lcdui.Image;

final class CricketMatch {

    private static TileSet mainTiles;
    private static TileSet extraTiles;
    public static int frameIndex;
    private static boolean started = false;
    private static Sprite mainSprite;
    private static Sprite shadowSprite;
    private static Sprite overlaySprite;

    private static Image[] images;
    private static int[] ballState;
    public static int selectedIndex;
    private static int batsmanIndex;
    public static int[] batterSpeeds;

    public static byte[][] ballData;
    private static byte[][] ballDataCopy;
    public static int[][] battingRuns;
    private static boolean ballInFlight;
    private static int strikerSlot;
    private static int[] batsmanX;
    public static byte[] playerAttrs;
    private static int bowlTimer;
    private static int batterTimer;
    private static boolean hasMoved;
    private static int ballSpeed;
    private static int levelIdx;
    private static int[] ballPosition;

    public static int bowlerIndex2;
    private static int[][] pairState;
    private static int[][] markerPositions;
    private static int[] bowlerOvers;
    private static int[][] entities;
    private static int[][] entityDefaults;
    private static boolean bounced;
    private static int[] batOrder;
    private static int[] ballSpeeds;
    private static boolean bowlerAnimating;
    private static int lastEvent;
    public static int[][] batsmanProps;
    public static int[][] bowlerProps;
    public static int gameMode;
    public static int deliveryState;
    public static int[] batsmanIds;
    public static int ballTime;
    public static int deliveryCount;
    public static int ammo;
    public static int activeSide2;
    public static int[] sideScores;
    private static int lastScoreDelta;
    public static int[] batsmanTimers2;
    private static boolean ballDead;
    private static int aimFielder;
    private static int aimLane;
    private static boolean isBallDelivered;
    public static boolean dirty;
    private static boolean isBowlerRunning;
    private static boolean isBatterRunning;
    public static boolean gameOver2;
    private static int activeSide;
    public static int cursorPos;
    public static int credits;
    private static int[] sideTally;
    private static int[] sideStreak;
    private static int frameCounter;
    public static boolean confirmPending;
    private static boolean confirmed;
    private static boolean ballWasBowled;
    private static int firstBattingSide;
    private static int animPos;
    private static int animTarget;
    private static int animPhase;
    private static int animTimer;
    private static int baseY;
    private static int savedBaseY;

    public static int[] defaultBatOrder;
    public static int[] bowlerQueue;
    public static int[][] fieldOrders;
    public static int bounceSpeed;
    public static int saveResult;
    public static int resultCode;
    private static boolean isFielding;
    private static int[] animTimers;
    private static int[] cooldownState;
    private static int[] ballPhysics;
    private static int ballSpeedCounter;
    private static int displayMode;
    private static int[] bodyPos;
    public static int batsmanOffset;
    private static boolean bonusChecked;
    public static int[] cellIndex2;
    public static int[] statCounters;
    private static int animTick;
    public static int[] cheatFlags;
    public static int lastShotY;
    private static int fieldingPhase;
    // per team, per stat, per mode: [0] teams met, [1] won against (bits), [2] lost against (bits),
    // [3] tied with (bits), [4] points, [5] rating, [6] runs, [7] balls, [8..19] result against each team
    public static int[][][] cardData;
    public static int[][] cornerTable;
    private static int[] edgeTypes;
    public static int fieldSide;
    public static int[] batsmanScores;
    public static int[] ballsSinceSub;
    public static int[][] edgePairsA;
    public static int[][] edges;
    public static int[] adjacency;
    private static int[] crowdFrames;
    private static int[] crowdCounts;
    private static int cellIndex;
    public static int fielderHit;
    public static boolean matchInProgress;
    public static boolean roundInProgress;
    public static boolean flagValid;
    private static byte byteState;
    private static int extraOffset;
    public static boolean extraPlayer;
    private static boolean isAttacking;
    private static boolean isDefending;
    private static boolean gameOver;
    private static boolean isBatsmanLeaving;

    public static void startInnings() {
        // In mode 0, side 1 bats first.
        if (gameMode == 0) {
            activeSide2 = 1;
        } else {
            activeSide2 = 0;
        }
        firstBattingSide = activeSide2;
        for (int i = 0; i < 4; i++) {
            // Each marker is jittered by randomInRange(1, 60) - 30 around (100, 730).
            markerPositions[i][0] = 100 + randomInRange(1, 60) - 30;
            markerPositions[i][1] = 730 + randomInRange(1, 60) - 30;
        }
        // mirror every other marker to the opposite side
        for (int i = 0; i < 3; i += 2) {
            // Only markers 0 and 2 are mirrored; 1 and 3 keep positive x.
            markerPositions[i][0] = -markerPositions[i][0];
        }
        pairState[0][0] = 0;
        pairState[0][1] = 0;
        pairState[1][0] = 0;
        pairState[1][1] = 0;
        deliveryState = 0;
        for (int i = 0; i < 2; i++) {
            batsmanTimers2[i] = 0;
            sideScores[i] = 0;
            batsmanScores[i] = 0;
            ballsSinceSub[i] = 0;
            sideTally[i] = 0;
            sideStreak[i] = 0;
        }
        initBallState();
        // From bounceSpeed 4 in mode 1, the third player in the order opens instead.
        if (bounceSpeed >= 4 && gameMode == 1) {
            batterSpeeds[0] = fieldOrders[activeSide2][2];
        }
    }

    private static void processShot() {
        if (bounceSpeed == 2) {
            for (int i = 0; i < 2; i++) {
                if (batsmanTimers2[i] >= 10) {
                    // Bit 64 travels into bit 16 of the head-to-head record. The rating loop reads
                    // it back there.
                    ballsSinceSub[i] |= 64;
                }
            }
        }

        if (bounceSpeed == 1) {
            // A forced result from handleInput settles the match: 0 for side 0, 1 for side 1. Both
            // flags are cleared, so the force applies to one match only.
            if (isAttacking) {
                saveResult = 0;
                batsmanScores[0] = ballTime;
                batsmanScores[1] = ballTime;
                ballsSinceSub[0] = 0;
                ballsSinceSub[1] = 0;
                isAttacking = false;
                isDefending = false;
            } else {
                if (isDefending) {
                    saveResult = 1;
                    batsmanScores[0] = ballTime;
                    batsmanScores[1] = ballTime;
                    ballsSinceSub[0] = 0;
                    ballsSinceSub[1] = 0;
                    isAttacking = false;
                    isDefending = false;
                } else {
                    //normal
                    roundInProgress = false;
                    saveResult = pickWinner(false);
                    save(1);
                }
            }
        }
        // Both flags are cleared at the end of this method, so the tables are updated at most once
        // per initBallState.
        if (bounceSpeed == 2 && (isBowlerRunning || isBatterRunning)) {
            int batsmanCellA = cellIndex2[batsmanIds[0]];
            int batsmanCellB = cellIndex2[batsmanIds[1]];

            matchInProgress = false;

            if (isAttacking) {
                resultCode = 0;
                saveResult = 0;
                batsmanScores[0] = ballTime;
                batsmanScores[1] = ballTime;
                ballsSinceSub[0] = 0;
                ballsSinceSub[1] = 0;
                isAttacking = false;
                isDefending = false;
            } else {
                if (isDefending) {
                    resultCode = 0;
                    saveResult = 1;
                    batsmanScores[0] = ballTime;
                    batsmanScores[1] = ballTime;
                    ballsSinceSub[0] = 0;
                    ballsSinceSub[1] = 0;
                    isAttacking = false;
                    isDefending = false;
                } else {
                    //normal
                    saveResult = pickWinner(lastShotY >= 2);
                }
            }

            cardData[batsmanCellB][6][lastShotY] += sideScores[1];
            cardData[batsmanCellA][6][lastShotY] += sideScores[0];

            // Overs are kept in 8.8 fixed point, with balls as a fraction of six. For example, 5
            // overs and 3 balls gives 5 << 8 | (3 << 8) / 6 = 1280 | 128 = 1408. Balls 0 to 5 keep
            // the fraction under 256, so it never reaches the overs bits.
            cardData[batsmanCellB][7][lastShotY] += batsmanScores[1] << 8 | ((ballsSinceSub[1] & 7) << 8) / 6;
            cardData[batsmanCellA][7][lastShotY] += batsmanScores[0] << 8 | ((ballsSinceSub[0] & 7) << 8) / 6;

            // The head-to-head record packs runs from bit 17 up, ballsSinceSub bit 64 shifted to
            // bit 16 (64 << 10 is 65536), and overs in the low 16 bits. For example, 120 runs, 19
            // overs and 2 balls with no flag gives 120 << 17 | 19 << 8 | 85.
            cardData[batsmanCellB][batsmanCellA + 8][lastShotY] = sideScores[1] << 17 | (ballsSinceSub[1] & 64) << 10 | batsmanScores[1] << 8 | ((ballsSinceSub[1] & 7) << 8) / 6;
            cardData[batsmanCellA][batsmanCellB + 8][lastShotY] = sideScores[0] << 17 | (ballsSinceSub[0] & 64) << 10 | batsmanScores[0] << 8 | ((ballsSinceSub[0] & 7) << 8) / 6;

            if (saveResult == 0) {
                if (resultCode == 4) {
                    // resultCode 4 with saveResult 0 is recorded as a tie on both sides. Any other
                    // saveResult 0 is a win for A and a loss for B.
                    cardData[batsmanCellA][3][lastShotY] = cardData[batsmanCellA][3][lastShotY] | (1 << batsmanCellB);
                    cardData[batsmanCellB][3][lastShotY] = cardData[batsmanCellB][3][lastShotY] | (1 << batsmanCellA);
                } else {
                    cardData[batsmanCellA][1][lastShotY] = cardData[batsmanCellA][1][lastShotY] | (1 << batsmanCellB);
                    cardData[batsmanCellB][2][lastShotY] = cardData[batsmanCellB][2][lastShotY] | (1 << batsmanCellA);
                }
            } else {
                // Any non-zero saveResult is recorded as a win for B.
                cardData[batsmanCellB][1][lastShotY] = cardData[batsmanCellB][1][lastShotY] | (1 << batsmanCellA);
                cardData[batsmanCellA][2][lastShotY] = cardData[batsmanCellA][2][lastShotY] | (1 << batsmanCellB);
            }

            //reset
            cardData[batsmanCellA][0][lastShotY] = 0;
            cardData[batsmanCellB][0][lastShotY] = 0;

            cardData[batsmanCellA][4][lastShotY] = 0;
            cardData[batsmanCellB][4][lastShotY] = 0;

            //calculate
            int bitsToLook = cardData[batsmanCellB][1][lastShotY] | cardData[batsmanCellB][2][lastShotY] | cardData[batsmanCellB][3][lastShotY];
            int bitsToLookA = cardData[batsmanCellA][1][lastShotY] | cardData[batsmanCellA][2][lastShotY] | cardData[batsmanCellA][3][lastShotY];
            for (int i = 0; i < 12; i++) {
                if (((bitsToLook >> i) & 1) != 0) {
                    cardData[batsmanCellB][0][lastShotY]++;
                }
                if (((bitsToLookA >> i) & 1) != 0) {
                    cardData[batsmanCellA][0][lastShotY]++;
                }
                if (((cardData[batsmanCellB][1][lastShotY] >> i) & 1) != 0) {
                    // points for wins
                    cardData[batsmanCellB][4][lastShotY] += 2;
                } else {
                    if ((cardData[batsmanCellB][3][lastShotY] >> i & 1) != 0) {
                        // points for tie
                        cardData[batsmanCellB][4][lastShotY] += 1;
                    }
                }

                if (((cardData[batsmanCellA][1][lastShotY] >> i) & 1) != 0) {
                    // points for wins
                    cardData[batsmanCellA][4][lastShotY] += 2;
                } else if ((cardData[batsmanCellA][3][lastShotY] >> i & 1) != 0) {
                    // points for tie
                    cardData[batsmanCellA][4][lastShotY]++;
                }
            }
            // schedule the remaining pairings
            if (lastShotY != 3) {
                if (lastShotY == 0) {
                    int i;
                    int startIndex = i = cellIndex;
                    int endIndex = i + 1;
                    if (i > 0) {
                        // An earlier step that was never scheduled is caught up before the current
                        // one.
                        if (crowdFrames[i - 1] == 0) {
                            startIndex--;
                        }
                    }
                    if (fieldSide == 1) {
                        if (i == 1) {
                            endIndex++;
                        }
                    }

                    for (i = startIndex; i < endIndex; i++) {

                        for (int j = 0; j < 4; j++) {
                            // The step of 2 means this runs once, taking the single pair at 2i and
                            // 2i+1 for each j.
                            for (int k = (i << 1); k < (i << 1) + 2; k += 2) {
                                int zone1 = edgePairsA[j][k];
                                int zone2 = edgePairsA[j][k + 1];
                                if (zone1 == batsmanIds[0] || zone2 == batsmanIds[0]) {
                                    continue;
                                }
                                connectCells(zone1, zone2);
                            }
                        }
                        // Marking the step done keeps a later call from scheduling the same pairs
                        // again.
                        crowdFrames[i] = 1;

                    }
                    fieldingPhase++;
                }

                if (lastShotY == 1) {
                    int i;
                    i = cellIndex;
                    if (i % 4 == 0 || i % 4 == 1 || i % 4 == 2) {
                        // Rounds up to the last index of the block of four. For example, cellIndex
                        // 5 becomes 7, so edges 0 to 7 are checked.
                        i += 3 - (i % 4);
                    }
                    for (int j = 0; j < i + 1; j++) {
                        if (crowdCounts[j] == 0) {
                            int zone1, zone2;
                            zone1 = edges[j][0];
                            zone2 = edges[j][1];
                            if (zone1 != batsmanIds[0] && zone2 != batsmanIds[0]) {
                                connectCells(zone1, zone2);
                            }
                            crowdCounts[j] = 1;
                        }
                    }
                }

                if (lastShotY == 2) {
                    int zone1, zone2;
                    zone1 = adjacency[0];
                    zone2 = adjacency[1];
                    if (zone1 != batsmanIds[0] && zone2 != batsmanIds[0]) {
                        connectCells(zone1, zone2);
                    }
                    zone1 = adjacency[2];
                    zone2 = adjacency[3];

                    if (zone1 != batsmanIds[0] && zone2 != batsmanIds[0]) {
                        connectCells(zone1, zone2);
                    }
                }
            }

            // recompute the rating of every team in each group
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    int cell;
                    // Cell -1 and teams with no overs in [7] are skipped, so the rate divisions
                    // below only run on recorded data.
                    if ((cell = cellIndex2[cornerTable[i][j]]) != -1 && cardData[cell][7][lastShotY] > 0) {
                        int v1 = 0;
                        int v2 = 0;
                        int av1 = 0;
                        int av2 = 0;
                        int vs = 0;
                        long aggressor = 0;
                        for (int k = 0; k < 12; k++) {
                            v1 += cardData[cell][k + 8][lastShotY] >> 17;
                            if (((cardData[cell][k + 8][lastShotY] >> 16) & 1) != 0) {
                                // A record flagged in bit 16 counts as fielderHit full overs
                                // instead of its stored overs.
                                v2 += (fielderHit << 8);
                            } else {
                                v2 += (cardData[cell][k + 8][lastShotY]) & 65535;
                            }
                        }
                        if (v2 > 0) {
                            // Runs shifted by 24 over overs in 8.8 gives runs per over in 16.16.
                            // For example, 60 runs in 10 overs is (60 << 24) / 2560 = 393216,
                            // which is 6.0. The long keeps v1 << 24 from overflowing once v1
                            // reaches 128.
                            aggressor = ((long) v1 << 24) / v2;
                        }
                        if (lastShotY == 1 || lastShotY == 2) {
                            for (int k = 0; k < 8; k++) {
                                if (edgeTypes[k] != cell) {
                                    av1 += cardData[cellIndex2[edgeTypes[k]]][cell + 8][lastShotY] >> 17;
                                    if (((cardData[cellIndex2[edgeTypes[k]]][cell + 8][lastShotY] >> 16) & 1) != 0) {
                                        av2 += (fielderHit << 8);
                                    } else {
                                        av2 += (cardData[cellIndex2[edgeTypes[k]]][cell + 8][lastShotY]) & 65535;
                                    }
                                }
                            }

                        } else {
                            for (int k = 0; k < 3; k++) {
                                if (k != j) {
                                    // A -1 in cornerTable marks an empty group slot.
                                    if (cornerTable[i][k] > -1) {
                                        av1 += cardData[cellIndex2[cornerTable[i][k]]][cell + 8][lastShotY] >> 17;
                                        if (((cardData[cellIndex2[cornerTable[i][k]]][cell + 8][lastShotY] >> 16) & 1) != 0) {
                                            av2 += (fielderHit << 8);
                                        } else {
                                            av2 += (cardData[cellIndex2[cornerTable[i][k]]][cell + 8][lastShotY]) & 65535;
                                        }
                                    }
                                }
                            }
                        }

                        if (av2 > 0) {
                            // The rating is own scoring rate minus the rate conceded, both in
                            // 16.16. If nothing was conceded (av2 is 0), the rating stays 0 even
                            // when aggressor is positive.
                            vs = (int) (aggressor - ((long) av1 << 24) / av2);
                        }
                        cardData[cell][5][lastShotY] = vs;
                    }
                }
            }

        }
        isBowlerRunning = false;
        isBatterRunning = false;

        // bounceSpeed picks the next screen: 4 goes to 14, 0 to 17 and any other value to 6.
        if (bounceSpeed == 4) {
            ScreenManager.setScreen(14);
        } else {
            if (bounceSpeed == 0) {
                flagValid = false;
                if (credits == 0) {
                    credits = 2;
                    // When no choice was made, bit 0x8000 of animTick picks 1 or 2.
                    if ((animTick & 0x8000) != 0) {
                        credits = 1;
                    }
                }

                if (credits == 1) {
                    // k is cursorPos / 6 and the comparison uses cursorPos % 6. For example,
                    // cursorPos 8 advances cheatFlags[1] only while it equals 2, so progress only
                    // counts in order.
                    int k = cursorPos / 6;

                    if (cursorPos - k * 6 == cheatFlags[k]) {
                        cheatFlags[k] = cheatFlags[k] + 1;
                    }
                }
                ScreenManager.setScreen(17);
            } else {
                ScreenManager.setScreen(6);
            }
        }

        setPhase(4);
    }

    /**
     * Compares the start of keyBuffer with each cheat code; the first full match wins. Returns
     * whether a code matched.
     */
    public static boolean handleInput() {
        boolean detachDigits = true;
        int index = -1;
        int j;
        // check cheat code

        for (int i = 0; i < KeyInput.cheatCodes.length; i++) {
            detachDigits = true;
            for (j = 0; j < KeyInput.cheatCodes[i].length; j++) {
                if (KeyInput.cheatCodes[i][j] != KeyInput.keyBuffer[j]) {
                    detachDigits = false;
                    break;
                }
            }
            if (detachDigits) {
                index = i;
                break;
            }
        }
        if (detachDigits) {
            switch (index) {
                case 0:
                    for (int i = 0; i < 3; i++) {
                        cheatFlags[i] = 0;
                    }
                    break;
                case 1:
                    isAttacking = true;
                    isDefending = false;
                    if (bounceSpeed == 0) {
                        credits = 1;
                    } else {
                        sideScores[0] = randomInRange(10, 216);
                        // The second score's upper bound is one below the first, so side 0 leads.
                        // Side 1 gets the same treatment in case 2.
                        sideScores[1] = randomInRange(5, sideScores[0] - 1);
                        batsmanScores[0] = ballTime;
                        batsmanScores[1] = ballTime;
                        ballsSinceSub[0] = 0;
                        ballsSinceSub[1] = 0;

                    }
                    processShot();
                    break;
                case 2:
                    isAttacking = false;
                    isDefending = true;
                    if (bounceSpeed == 0) {
                        credits = 2;
                    } else {
                        sideScores[1] = randomInRange(10, 216);
                        sideScores[0] = randomInRange(5, sideScores[1] - 1);
                        batsmanScores[0] = ballTime;
                        batsmanScores[1] = ballTime;
                        ballsSinceSub[0] = 0;
                        ballsSinceSub[1] = 0;

                    }
                    processShot();
                    break;
                case 3:
                    isBatsmanLeaving = !isBatsmanLeaving;
                    new StringBuffer().append("Batsman leave ").append(isBatsmanLeaving).toString();
                    break;
                case 4:
                    gameOver = !gameOver;
                    break;
                case 5:
                    confirmed = true;
                    savedBaseY = baseY;
                    aimFielder = -1;
                    aimLane = 10;
                    for (int i = 0; i < 11; i++) {
                        setUnitState(i, 6);
                    }
                    setPhase(19);
                    confirmPending = true;
                    break;
                case 6:
                    sideScores[0] = 50;
                    sideScores[1] = 50;
                    batsmanScores[0] = ballTime - 1;
                    batsmanScores[1] = ballTime;
                    ballsSinceSub[0] = 0;
                    ballsSinceSub[1] = 0;

                    deliveryState = 1;
                    deliveryCount = ballTime;
                    ammo = 2;

                    break;
                case 7:
                    lastScoreDelta += 50;
                    // findBatsmanSlot needs the batter to be in this side's field order.
                    battingRuns[activeSide2][findBatsmanSlot(batterSpeeds[batsmanIndex])] += 50;
                    sideScores[activeSide2] += 50;
                    break;
                case 8:

                    // lastShotY 3 makes processShot skip pairing scheduling.
                    lastShotY = 3;
                    isAttacking = true;
                    processShot();
                    break;
                case 9:
                    for (int i = 0; i < 3; i++) {
                        // XOR with 256 toggles bit 8 and leaves the count in the low bits
                        // untouched.
                        cheatFlags[i] = cheatFlags[i] ^ 256;
                    }
                    break;
                default:
                    break;
            }

        }
        return detachDigits;
    }

    private static void initBallState() {

        deliveryCount = 1;
        selectedIndex = 0;
        activeSide = 0;
        gameOver2 = false;
        int i;
        for (i = 0; i < 20; i++) {
            bowlerOvers[i] = 0;
        }
        loadCells(batsmanIds[activeSide2], batsmanIds[1 - activeSide2], true);
        bowlerIndex2 = -1;
        selectTopUnits();
        for (i = 0; i < 11; i++) {
            // Every player starts as waiting (1). The two openers below are then marked in (2).
            ballData[activeSide2][i] = 1;
            ballDataCopy[activeSide2][i] = -1;
            battingRuns[activeSide2][i] = 0;
        }
        // Slot 11, past the 11 batsmen, takes runs from stepBallFlight.
        battingRuns[activeSide2][11] = 0;
        if (gameMode == 0) {
            for (i = 0; i < 20; i++) {

                fieldOrders[1][i] = i;

            }
        }
        // The first two in the field order open the batting.
        batterSpeeds[0] = fieldOrders[activeSide2][0];
        batterSpeeds[1] = fieldOrders[activeSide2][1];
        ballData[activeSide2][0] = 2;
        ballData[activeSide2][1] = 2;
        batsmanX[0] = 0;
        batsmanX[1] = 0;
        ammo = 6;
        isBallDelivered = false;
        dirty = false;
        ballWasBowled = false;
        activeSide = 0;
        byteState = 0;
        extraPlayer = false;
        extraOffset = 0;
        int other = batsmanIds[1 - activeSide2];
        if (gameMode == 0) {
            // fill with default
            for (i = 0; i < 11; i++) {
                batOrder[i] = defaultBatOrder[i];
            }
        } else {
            // fill in order
            for (i = 0; i < 11; i++) {
                batOrder[i] = i;
            }
        }

        ballSpeeds[0] = playerAttrs[other];
        // find the opponent's position
        int w = 0;
        // If the value is not in batOrder, the walk starts from position 0.
        for (int j = 0; j < 11; j++) {
            if (batOrder[j] == playerAttrs[other]) {
                w = j;
                break;
            }
        }

        // take the rest in steps of four around the order
        for (int j = 1; j < 11; j++) {
            w += 4;
            w %= 11;
            ballSpeeds[j] = batOrder[w];
        }

        if (gameMode == 0) {
            isBowlerRunning = true;
            isBatterRunning = false;
        } else {
            isBowlerRunning = false;
            isBatterRunning = true;
            chooseBowler();
        }

    }

    public static void initPlay() {
        // 9830400 is 150 << 16, the same 16.16 form as ballState[1].
        ballState[2] = 9830400;
        ballState[9] = 0;
        ballState[10] = 0;
        ballState[11] = 1;
        ballState[12] = 0;

        animTimers[6] = 17;
        animTimers[7] = 0;
        lastEvent = -1;
        ballInFlight = false;
        entities[11][0] = 30;
        entities[11][1] = 834;
        entities[11][6] = 2;
        entities[11][7] = 0;
        entities[11][10] = 5;
        entities[12][0] = 200;
        entities[12][1] = -834;
        entities[12][6] = 2;
        entities[12][7] = 0;
        entities[12][10] = 1;
        ballWasBowled = false;
        animTimers[18] = 0;
        lastScoreDelta = 0;
        ballPosition[0] = 0;
        ballPosition[1] = 800;
        isFielding = false;
        bonusChecked = false;
        animTimers[1] = 884;
        if (batsmanProps[batterSpeeds[selectedIndex]][3] == 0) {
            animTimers[0] = -30;
            animTimers[11] = -20;
            cooldownState[0] = 56;
        } else {
            animTimers[0] = 30;
            animTimers[11] = 20;
            cooldownState[0] = -56;
        }

        animTimers[3] = 30;

        animTimers[5] = 170;

        cooldownState[1] = 1400;
        cooldownState[6] = 5;
        cooldownState[7] = 0;
        cooldownState[8] = 2;
        cooldownState[9] = 0;

        for (int i = 0; i < 11; i++) {
            entities[i][0] = entityDefaults[i][0];
            entities[i][1] = entityDefaults[i][1];
            setUnitState(i, 0);
            entities[i][11] = 0;
        }
        entities[14][6] = 1;
        entities[14][7] = 0;
        entities[14][10] = 1;

        entities[15][6] = 1;
        entities[15][7] = 0;
        entities[15][10] = 3;

        bounced = false;
        bowlerAnimating = false;

        bowlTimer = 0;
        batterTimer = 0;
        hasMoved = false;
        // -655360 is -10 << 16.
        ballSpeed = -655360;
        // bowlerIndex2 is -1 until a bowler is chosen; that case takes the else branch.
        if (bowlerIndex2 >= 0 && bowlerProps[bowlerIndex2][4] != 8) {
            ballPhysics[3] = 1;
            ballPhysics[1] = -2256;
            ballPhysics[2] = 24;
        } else {
            ballPhysics[3] = 0;
            ballPhysics[1] = -3384;
            ballPhysics[2] = 30;
        }
        ballState[1] = (ballPhysics[1]) << 16;
        // Sets the flight's end point a fifth of the way from -1128 toward the start. For example,
        // -2256 gives -1128 + 225 = -903, and -3384 gives -677.
        ballPhysics[4] = -1128 + (-1128 - ballPhysics[1]) / 5;
        confirmPending = false;
        frameCounter = 0;
        batsmanOffset = 0;
        ballDead = false;
        bodyPos[0] = 881;
        bodyPos[1] = 295;
        if (bounceSpeed >= 4) {
            if (gameMode == 1) {
                selectedIndex = 0;
            }
        }
        // mirror the field for the other side
        if (batsmanProps[batterSpeeds[selectedIndex]][3] == 0) {
            for (int i = 0; i < 11; i++) {
                entities[i][0] = -entityDefaults[i][0];
            }
        }
        // reset
        displayMode = 0;

        animPos = 0;
        animTarget = 0;
        animPhase = 0;
        animTimer = 0;
        baseY = 0;
        drawTopBar(true);

    }

    public static void setupFielders() {
        int batsmanAnimId;
        // Entity 11 animates the striker and 12 the other batsman.
        if (strikerSlot == selectedIndex) {
            batsmanAnimId = 11;
        } else {
            batsmanAnimId = 12;
        }

        entities[batsmanAnimId][10] = 3;
        entities[batsmanAnimId][6] = 4;
        entities[batsmanAnimId][7] = 0;

        // Places entity 13 at seven-eighths of the batsman's y. For example, 834 gives 730, and
        // -834 gives -729 because >> rounds down.
        entities[13][1] = entities[batsmanAnimId][1] - (entities[batsmanAnimId][1] >> 3);
        entities[13][0] = 1500;
        entities[13][10] = 7;
        entities[13][6] = 5;
        entities[13][7] = 0;
    }

    private static int findBatsmanSlot(int i) {
        int dif;
        // There is no bound: a value missing from the row runs past its end and throws
        // ArrayIndexOutOfBoundsException.
        for (dif = 0; fieldOrders[activeSide2][dif] != i; dif++) {
        }
        return dif;
    }

    private static void chooseBowler() {
        int i = 0;
        // This only returns once some queued bowler other than bowlerIndex2 has bit 8 set.
        // Otherwise the overs are cleared and the queue is scanned forever.
        while (true) {
            int dif = bowlerQueue[i];
            // The current bowler is skipped, so the same bowler never gets two in a row.
            if ((bowlerProps[dif][4] & 8) == 8 && dif != bowlerIndex2) {
                if (isBowlerAvailable(dif)) {
                    bowlerIndex2 = dif;
                    break;
                }
            }
            i++;
            // end of the queue: clear the overs and start again
            if (i < 8) {
                // A -1 ends the queue early. Eight entries is the longest queue.
                if (bowlerQueue[i] == -1) {
                    for (int j = 0; j < 20; j++) {
                        bowlerOvers[j] = 0;
                    }
                    i = 0;
                }
            } else {
                for (int j = 0; j < 20; j++) {
                    bowlerOvers[j] = 0;
                }
                i = 0;
            }
        }
    }

    private static boolean isBowlerAvailable(int i) {
        // The over limit is ballTime / 5 rounded up. For example, 20 gives 4 and 22 gives 5.
        if (bowlerOvers[i] >= (ballTime + 4) / 5) {
            return false;
        }
        return true;
    }

    private static void assignNextBatsman(int slot) {
        statCounters[1]++;
        int i = 0;
        boolean availableFlag = false;
        boolean someoneLeftNoOneCameOverIt = false;
        // Takes the first waiting batsman (state 1) and marks him in (2). If all 11 are used,
        // batterSpeeds[slot] is left unchanged.
        while (!availableFlag && !someoneLeftNoOneCameOverIt) {
            if (ballData[activeSide2][i] == 1) {

                ballData[activeSide2][i] = 2;
                batterSpeeds[slot] = fieldOrders[activeSide2][i];
                batsmanX[slot] = 0;

                strikerSlot = slot;

                availableFlag = true;
            } else {
                i++;
            }
            // everyone is out
            if (i >= 11) {
                someoneLeftNoOneCameOverIt = true;
            }

        }

    }

    private static void setRunTarget(int seed) {
        // Here bit field [4] must equal 8 exactly, while chooseBowler only tests bit 8.
        if (bowlerProps[bowlerIndex2][4] == 8) {
            levelIdx = seed + 1;
        } else {

            levelIdx = seed + 4;
        }
    }

    private static void stepBallFlight() {
        ballPhysics[1] += ballPhysics[2];
        entities[1][1] = ballPhysics[1];

        ballState[1] = (ballPhysics[1]) << 16;
        // This runs once the ball's y passes the end point set in initPlay.
        if (ballPhysics[1] >= ballPhysics[4]) {
            if (ballPhysics[4] > -1128) {
                // bowled
                ballWasBowled = true;
                sideScores[activeSide2]++;
                battingRuns[activeSide2][11]++;
                statCounters[0]++;
                drawTopBar(false);
            }
            if (gameMode == 1) {

                planShot(ballPosition[0], ballPosition[1]);
                FadeEffect.start(3);
                // The stop count grows with the batsman's stat and falls with the bowler's, with a
                // floor of 3. For example, 60 / 3 + 10 - 30 / 6 = 25.
                int i = batsmanProps[batterSpeeds[selectedIndex]][0] / 3 + (2 - ballSpeedCounter) * 10 - bowlerProps[bowlerIndex2][2] / 6;
                if (i < 3) {
                    i = 3;
                }
                FadeEffect.buildStops(1, i);
                renderBarTicks();
                setPhase(25);
                return;
            }

            FadeEffect.start(2);
            FadeEffect.buildStops(3, bowlerProps[bowlerIndex2][1] / 5);
            renderBarTicks();
            setPhase(26);

        }

    }

}
