/**
 * Static state for a staged match. Players are placed in four groups of three, paired within
 * groups, then narrowed over later stages. Per-cell results are kept in cardData, and save(0) runs
 * after each stage step.
 */
final class CricketMatch {
    private static Sprite arrowSprites;
    private static boolean started = false;
    private static Sprite2 bowlerSprite;
    private static Sprite2 batArrowSprite;
    public static int phase;
    public static int cooldown;
    public static int[] batterSpeeds;
    public static byte[][] ballData;
    private static byte[][] ballDataCopy;
    public static int[][] battingRuns;
    private static int[][] entities;
    public static int gameMode;
    public static int deliveryState;
    public static int[] batsmanIds;
    public static int ballTime;
    public static int deliveryCount;
    public static int ammo;
    public static int[] sideScores;
    public static int[] batsmanTimers2;
    private static int animStep2;
    private static int aimLane;
    public static boolean dirty;
    public static boolean gameOver2;
    public static int credits;
    private static int[] fielderPoints;
    private static int baseY;
    private static int lastTick;
    public static int[][] fieldOrders;
    public static int bounceSpeed;
    private static int defaultState;
    public static final int[] pitchMapping;
    private static int[] batsmanTimers;
    public static int[] cellIndex2;
    public static int[] batterFrames;
    public static int[] statCounters;
    private static int animTick;
    public static int lastShotY;
    private static int fieldingPhase;
    public static int[][][] cardData;
    public static int[][] cornerTable;
    private static int[] edgeTypes;
    public static int[] batterAccuracy;
    private static int[] bowlerSpeeds;
    private static int[] fieldStats;
    private static int frameTimer2;
    public static int fieldSide;
    public static int[] batsmanScores;
    public static int[][] edgePairsA;
    public static int[][] edges;
    public static int[] adjacency;
    public static int[] ballRotations;
    private static int[] crowdFrames;
    private static int[] crowdCounts;
    public static int[] scoreThresholds;
    public static int lastScore;
    public static boolean stageDone;
    public static int fielderHit;
    public static boolean hasBonus;
    public static boolean hasTimer;
    public static boolean stageFlag;
    private static int[] batterPowerTable;
    private static byte[] fielderData;
    private static byte[] bowlerData;
    private static byte byteState;
    private static int extraOffset;
    public static boolean extraPlayer;

    public static void advanceStage() {
        advance: {
            // The stage moves on only after fieldStats[lastShotY] calls. Until then control falls
            // through to stageDone = true.
            if (++fieldSide >= fieldStats[lastShotY]) {
                fieldSide = 0;
                lastShotY++;
                stageDone = false;
                // Each case leaves stageDone true only while batsmanIds[0] is among the ids it
                // selects. Otherwise break advance leaves it false and progress is cleared below.
                // Reaching any stage past 3 clears it too.
                switchBlock: switch (lastShotY) {
                    case 1:
                        for (int idx = 0; idx < 4; idx++) {
                            // Only the first two entries of each group of three, as left by
                            // sortByRank, are carried forward.
                            sortByRank(cornerTable[idx], 0);
                        }
                        edgeTypes[0] = cornerTable[0][0];
                        edgeTypes[1] = cornerTable[0][1];
                        edgeTypes[2] = cornerTable[1][0];
                        edgeTypes[3] = cornerTable[1][1];
                        edgeTypes[4] = cornerTable[2][0];
                        edgeTypes[5] = cornerTable[2][1];
                        edgeTypes[6] = cornerTable[3][0];
                        edgeTypes[7] = cornerTable[3][1];
                        // Only rows 0 to 11 of the 24 rows are filled here.
                        edges = new int[24][2];
                        batterAccuracy[0] = cornerTable[0][0];
                        batterAccuracy[1] = cornerTable[1][1];
                        batterAccuracy[2] = cornerTable[2][0];
                        batterAccuracy[3] = cornerTable[3][1];
                        batterAccuracy[4] = cornerTable[0][1];
                        batterAccuracy[5] = cornerTable[1][0];
                        batterAccuracy[6] = cornerTable[2][1];
                        batterAccuracy[7] = cornerTable[3][0];
                        // Every pair joins entries taken from two different groups.
                        edges[0][0] = edgeTypes[6];
                        edges[0][1] = edgeTypes[1];
                        edges[1][0] = edgeTypes[3];
                        edges[1][1] = edgeTypes[7];
                        edges[2][0] = edgeTypes[2];
                        edges[2][1] = edgeTypes[5];
                        edges[3][0] = edgeTypes[0];
                        edges[3][1] = edgeTypes[4];
                        edges[4][0] = edgeTypes[4];
                        edges[4][1] = edgeTypes[7];
                        edges[5][0] = edgeTypes[6];
                        edges[5][1] = edgeTypes[2];
                        edges[6][0] = edgeTypes[1];
                        edges[6][1] = edgeTypes[5];
                        edges[7][0] = edgeTypes[0];
                        edges[7][1] = edgeTypes[3];
                        edges[8][0] = edgeTypes[2];
                        edges[8][1] = edgeTypes[1];
                        edges[9][0] = edgeTypes[3];
                        edges[9][1] = edgeTypes[4];
                        edges[10][0] = edgeTypes[6];
                        edges[10][1] = edgeTypes[5];
                        edges[11][0] = edgeTypes[7];
                        edges[11][1] = edgeTypes[0];
                        for (int idx = 0; idx < 8; idx++) {
                            if (edgeTypes[idx] == batsmanIds[0]) {
                                break switchBlock;
                            }
                        }
                        break advance;
                    case 2:
                        frameTimer2 = 2;
                        adjacency = new int[4];
                        bowlerSpeeds = new int[4];
                        // list holds edgeTypes 0, 3, 4, 7 and list2 holds 2, 1, 5, 6. The first
                        // two of each, after sortByRank, go forward.
                        int[] list = new int[4];
                        list[0] = edgeTypes[0];
                        list[1] = edgeTypes[3];
                        list[2] = edgeTypes[4];
                        list[3] = edgeTypes[7];
                        int[] list2 = new int[4];
                        list2[0] = edgeTypes[2];
                        list2[1] = edgeTypes[1];
                        list2[2] = edgeTypes[5];
                        list2[3] = edgeTypes[6];
                        sortByRank(list, 1);
                        sortByRank(list2, 1);
                        bowlerSpeeds[0] = list[0];
                        bowlerSpeeds[1] = list[1];
                        bowlerSpeeds[2] = list2[0];
                        bowlerSpeeds[3] = list2[1];
                        // Pairs cross the lists. The first of list meets the second of list2, and
                        // the second of list meets the first of list2.
                        adjacency[0] = bowlerSpeeds[0];
                        adjacency[1] = bowlerSpeeds[3];
                        adjacency[2] = bowlerSpeeds[1];
                        adjacency[3] = bowlerSpeeds[2];
                        for (int idx = 0; idx < 4; idx++) {
                            if (bowlerSpeeds[idx] == batsmanIds[0]) {
                                break switchBlock;
                            }
                        }
                        break advance;
                    case 3:
                        // Index 2 in the last dimension is the stage just finished, since
                        // lastShotY was 2 before the increment. A tie goes to the second id of the
                        // pair.
                        if (cardData[cellIndex2[adjacency[0]]][4][2] > cardData[cellIndex2[adjacency[1]]][4][2]) {
                            ballRotations[0] = adjacency[0];
                        } else {
                            ballRotations[0] = adjacency[1];
                        }
                        if (cardData[cellIndex2[adjacency[2]]][4][2] > cardData[cellIndex2[adjacency[3]]][4][2]) {
                            ballRotations[1] = adjacency[2];
                        } else {
                            ballRotations[1] = adjacency[3];
                        }
                        if (ballRotations[0] != batsmanIds[0] && ballRotations[1] != batsmanIds[0]) {
                            break advance;
                        }
                        break;
                    default:
                        break advance;
                }
            }
            stageDone = true;
        }
        // Dropping out of the sequence restarts it from stage 0 before saving.
        if (!stageDone) {
            lastShotY = 0;
            fieldSide = 0;
        }
        save(0);
    }

    private static void connectCells(int cellA, int cellB) {
        int first = cellIndex2[cellA];
        int second = cellIndex2[cellB];
        // roll decides which of the two cells records the win. The branch below mirrors this one
        // with the roles swapped.
        int roll = randomInRange(1, 2) - 1;
        // Field 0 counts matches per stage, and field 7 accumulates fielderHit << 8 for both
        // cells.
        cardData[first][0][lastShotY]++;
        cardData[second][0][lastShotY]++;
        cardData[first][7][lastShotY] += fielderHit << 8;
        cardData[second][7][lastShotY] += fielderHit << 8;
        if (roll == 0) {
            // The winner gets the loser's slot bit in field 1 and two points in field 4. The loser
            // gets the winner's bit in field 2. Slots are 0 to 11, so the bits fit in an int.
            cardData[first][1][lastShotY] |= 1 << second;
            cardData[first][4][lastShotY] += 2;
            cardData[second][2][lastShotY] |= 1 << first;
            int value1 = randomInRange(10, 216);
            cardData[first][6][lastShotY] += value1;
            // Fields 8 to 19 hold one packed result per opponent slot: value << 17 combined with
            // the low byte of fielderHit << 8. With value 100 and fielderHit 3 that is 13107200 +
            // 768 = 13107968.
            cardData[first][second + 8][lastShotY] = value1 << 17 | (fielderHit & 0xff) << 8;
            // The loser's value is drawn below the winner's value.
            int value2 = randomInRange(5, value1 - 1);
            cardData[second][6][lastShotY] += value2;
            cardData[second][first + 8][lastShotY] = value2 << 17 | (fielderHit & 0xff) << 8;
            return;
        }
        cardData[second][1][lastShotY] |= 1 << first;
        cardData[second][4][lastShotY] += 2;
        cardData[first][2][lastShotY] |= 1 << second;
        int value1 = randomInRange(10, 216);
        cardData[second][6][lastShotY] += value1;
        cardData[second][first + 8][lastShotY] = value1 << 17 | (fielderHit & 0xff) << 8;
        int value2 = randomInRange(5, value1 - 1);
        cardData[first][6][lastShotY] += value2;
        cardData[first][second + 8][lastShotY] = value2 << 17 | (fielderHit & 0xff) << 8;
    }

    private static void allocateBuffers() {
        fieldSide = 0;
        edgePairsA = null;
        edgePairsA = new int[4][6];
        edges = null;
        edges = new int[24][2];
        frameTimer2 = 2;
        adjacency = null;
        // frameTimer2 << 1 gives 4 entries, one per id still paired in stage 2.
        adjacency = new int[frameTimer2 << 1];
        bowlerSpeeds = null;
        bowlerSpeeds = new int[4];
        edgeTypes = null;
        edgeTypes = new int[8];
        batterAccuracy = null;
        batterAccuracy = new int[8];
    }

    public static void buildCellOrder() {
        int placed = 0;
        int pos = 0;
        // All 18 ids start at -1, so an id left out of the draw has no slot.
        for (int idx = 0; idx < 18; idx++) {
            cellIndex2[idx] = -1;
        }
        int slot = randomInRange(0, 11);
        // The player's id takes a random slot; the others fill the following slots, wrapping from
        // 11 back to 0.
        batsmanTimers[slot] = batsmanIds[0];
        cellIndex2[batsmanIds[0]] = slot;
        if (++slot >= 12) {
            slot = 0;
        }
        for (int idx = 0; idx < 15; idx++) {
            if (pitchMapping[idx] == batsmanIds[0]) {
                pos = idx;
                break;
            }
        }
        int span = 14;
        // Eleven opponents are drawn from pitchMapping without repeats. A placed entry
        // short-circuits the test, so --skip counts only unplaced entries. Span shrinks with the
        // unplaced count: step 1 has 14 free entries and draws 1..14, step 11 has 4 free and draws
        // 1..4.
        for (int step = 1; step < 12; step++) {
            placed |= 1 << pos;
            int skip = randomInRange(1, span--);
            do {
                if (++pos >= 15) {
                    pos = 0;
                }
            } while ((placed & 1 << pos) != 0 || --skip > 0);
            batsmanTimers[slot] = pitchMapping[pos];
            cellIndex2[batsmanTimers[slot]] = slot;
            if (++slot >= 12) {
                slot = 0;
            }
        }
        // Slots become four groups of three by idx / 3, so slot 7 lands in cornerTable[2][1].
        for (int idx = 0; idx < 12; idx++) {
            cornerTable[idx / 3][idx % 3] = batsmanTimers[idx];
        }
    }

    public static void buildNeighbors() {
        // Each group of three yields three pairs covering every pairing in that group once, in a
        // different order per group.
        edgePairsA[0][0] = cornerTable[0][0];
        edgePairsA[0][1] = cornerTable[0][1];
        edgePairsA[0][2] = cornerTable[0][1];
        edgePairsA[0][3] = cornerTable[0][2];
        edgePairsA[0][4] = cornerTable[0][0];
        edgePairsA[0][5] = cornerTable[0][2];
        edgePairsA[1][0] = cornerTable[1][1];
        edgePairsA[1][1] = cornerTable[1][2];
        edgePairsA[1][2] = cornerTable[1][0];
        edgePairsA[1][3] = cornerTable[1][1];
        edgePairsA[1][4] = cornerTable[1][0];
        edgePairsA[1][5] = cornerTable[1][2];
        edgePairsA[2][0] = cornerTable[2][0];
        edgePairsA[2][1] = cornerTable[2][2];
        edgePairsA[2][2] = cornerTable[2][0];
        edgePairsA[2][3] = cornerTable[2][1];
        edgePairsA[2][4] = cornerTable[2][1];
        edgePairsA[2][5] = cornerTable[2][2];
        edgePairsA[3][0] = cornerTable[3][0];
        edgePairsA[3][1] = cornerTable[3][2];
        edgePairsA[3][2] = cornerTable[3][1];
        edgePairsA[3][3] = cornerTable[3][2];
        edgePairsA[3][4] = cornerTable[3][0];
        edgePairsA[3][5] = cornerTable[3][1];
    }

    public static void initStage() {
        cardData = null;
        // The dimensions are 12 cells by 20 fields by 4 stages; lastShotY selects the stage.
        cardData = new int[12][20][4];
        allocateBuffers();
        lastShotY = 0;
        fieldingPhase = 0;
        fieldSide = 0;
        stageFlag = false;
        crowdFrames = null;
        crowdCounts = null;
        crowdFrames = new int[3];
        crowdCounts = new int[12];
        resetOrder();
        save(0);
    }

    private static boolean handleEndState() {
        if (bounceSpeed == 4) {
            if (gameOver2) {
                if (gameMode == 0) {
                    GameView.messageArgs[15] = 494;
                    GameView.messageArgs[16] = 0;
                } else {
                    GameView.messageArgs[15] = 495;
                    GameView.messageArgs[16] = 0;
                }
                GameView.showMessage(11);
                phase = 4;
                return true;
            }
            if (phase == 10 || phase == 11 || phase == 4) {
                if (ammo == 1) {
                    phase = 4;
                    GameView.showMessage(14);
                } else {
                    setPhase(11);
                }
                return true;
            }
        }
        return false;
    }

    public static boolean updateAnimation(boolean flag) {
        // Nothing happens for bounceSpeed 0 or 4, for 2 without hasBonus, or for 1 without
        // hasTimer.
        if (bounceSpeed != 4 && (bounceSpeed != 2 || hasBonus) && (bounceSpeed != 1 || hasTimer) && bounceSpeed != 0) {
            if (flag) {
                if (!extraPlayer) {
                    int shouldRun = 0;
                    if (byteState == 0) {
                        if (extraOffset == 0) {
                            shouldRun = 1;
                        }
                    } else if (byteState <= fielderData[lastScore]) {
                        byte rate = bowlerData[lastScore];
                        // The run starts once deliveryCount reaches the threshold minus the rate
                        // times the steps still left. With threshold 100, fielderData 2, rate 10
                        // and byteState 1, it starts from 80.
                        if (deliveryCount >= scoreThresholds[lastScore] - (fielderData[lastScore] + 1 - byteState) * bowlerData[lastScore]) {
                            shouldRun = 1;
                        } else if (extraOffset < rate) {
                            if (gameMode == 0) {
                                phase = 4;
                                GameView.showMessage(13);
                                return true;
                            }
                            // Outside gameMode 0 a miss still starts the run on 11..20 out of
                            // 1..20, an even chance.
                            if (randomInRange(1, 20) > 10) {
                                shouldRun = 1;
                            }
                        }
                    }
                    if (shouldRun != 0) {
                        // baseY, cooldown and phase are kept so the interrupted phase can be
                        // resumed after phase 12.
                        lastTick = baseY;
                        defaultState = cooldown;
                        cooldown = phase;
                        phase = 12;
                        animStep2 = -1;
                        aimLane = 16;
                        extraPlayer = true;
                        return true;
                    }
                }
            } else if (extraPlayer && aimLane == 0) {
                extraOffset++;
                int limit = 0;
                switch (byteState) {
                    case 0:
                        limit = batterPowerTable[lastScore];
                        break;
                    case 1:
                    case 2:
                        limit = bowlerData[lastScore];
                        break;
                    default:
                        break;
                }
                if (extraOffset == limit) {
                    extraPlayer = false;
                    byteState++;
                    extraOffset = 0;
                    animStep2 = -1;
                    aimLane = 17;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static void loadLevel(int level) {
        for (int idx = 0; idx < 7; idx++) {
            statCounters[idx] = 0;
            batterFrames[idx] = 0;
        }
        animTick = 0;
        gameMode = 1;
        // Bits set in 0x39307 are levels 0, 1, 2, 8, 9, 12, 15, 16 and 17. Every other level uses
        // gameMode 0 with animTick 32768, but the per-level switch below overwrites animTick for
        // levels 4, 6, 10 and 11.
        if ((0x39307 & 1 << level) == 0) {
            gameMode = 0;
            animTick = 32768;
        }
        credits = 0;
        switch (level) {
            case 0:
                batsmanIds[0] = 5;
                batsmanIds[1] = 10;
                break;
            case 1:
                batsmanIds[0] = 0;
                batsmanIds[1] = 9;
                break;
            case 2:
                batsmanIds[0] = 4;
                batsmanIds[1] = 6;
                break;
            case 3:
                batsmanIds[0] = 0;
                batsmanIds[1] = 10;
                break;
            case 4:
                batsmanIds[0] = 13;
                batsmanIds[1] = 14;
                break;
            case 5:
                batsmanIds[0] = 16;
                batsmanIds[1] = 12;
                break;
            case 6:
                batsmanIds[0] = 0;
                batsmanIds[1] = 5;
                break;
            case 7:
                batsmanIds[0] = 11;
                batsmanIds[1] = 16;
                break;
            case 8:
                batsmanIds[0] = 4;
                batsmanIds[1] = 16;
                break;
            case 9:
                batsmanIds[0] = 14;
                batsmanIds[1] = 11;
                break;
            case 10:
                batsmanIds[0] = 16;
                batsmanIds[1] = 6;
                break;
            case 11:
                batsmanIds[0] = 11;
                batsmanIds[1] = 12;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                batsmanIds[0] = 0;
                batsmanIds[1] = 5;
                break;
            case 16:
                batsmanIds[0] = 4;
                batsmanIds[1] = 0;
                break;
            case 17:
                batsmanIds[0] = 0;
                batsmanIds[1] = 4;
                break;
        }
        ballTime = 20;
        resetLevelState();
        // These values are set after resetLevelState, so they override whatever it assigns to the
        // same fields.
        switch (level) {
            case 0:
                ballTime = 1;
                batterFrames[2] = 2;
                animTick = 4;
                return;
            case 1:
                ballTime = 2;
                batterFrames[0] = 6;
                animTick = 1;
                return;
            case 2:
                ballTime = 2;
                batterFrames[3] = 2;
                animTick = 8;
                return;
            case 3:
                ballTime = 1;
                batterFrames[0] = 5;
                return;
            case 4:
                ballTime = 1;
                batterFrames[1] = 1;
                animTick = 2;
                return;
            case 5:
                ballTime = 1;
                batterFrames[0] = 1;
                return;
            case 6:
                batterFrames[1] = 1;
                animTick = 2;
                initSet(1, 120, 9);
                deliveryCount = 19;
                batsmanScores[1] = deliveryCount - 1;
                return;
            case 7:
                batterFrames[0] = 20;
                initSet(1, 80, 4);
                deliveryCount = 19;
                batsmanScores[0] = deliveryCount - 1;
                batsmanScores[1] = 20;
                return;
            case 8:
                ballTime = 50;
                batterFrames[0] = 20;
                animTick = 1;
                initSet(1, 212, 1);
                initSet(0, 193, 2);
                deliveryState = 1;
                deliveryCount = 49;
                batsmanScores[0] = deliveryCount - 1;
                batsmanScores[1] = ballTime;
                return;
            case 9:
                batterFrames[0] = 21;
                animTick = 1;
                initSet(1, 138, 3);
                initSet(0, 118, 3);
                deliveryState = 1;
                deliveryCount = 18;
                batsmanScores[0] = deliveryCount - 1;
                batsmanScores[1] = 20;
                return;
            case 10:
                ballTime = 5;
                batterFrames[4] = 1;
                animTick = 16;
                return;
            case 11:
                ballTime = 5;
                batterFrames[5] = 1;
                animTick = 32;
                return;
            case 12:
                ballTime = 10;
                batterFrames[0] = 25;
                animTick = 1;
                initSet(1, 127, 4);
                initSet(0, 103, 5);
                deliveryState = 1;
                deliveryCount = 8;
                batsmanScores[0] = deliveryCount - 1;
                batsmanScores[1] = ballTime;
                return;
            case 13:
                batterFrames[0] = 20;
                initSet(1, 100, 8);
                deliveryCount = 17;
                batsmanScores[0] = deliveryCount - 1;
                batsmanScores[1] = 20;
                return;
            case 14:
                batterFrames[0] = 7;
                initSet(0, 142, 3);
                initSet(1, 136, 4);
                deliveryState = 1;
                deliveryCount = 19;
                batsmanScores[0] = deliveryCount - 1;
                batsmanScores[1] = 20;
                return;
            case 15:
                ballTime = 50;
                batterFrames[0] = 30;
                animTick = 1;
                initSet(1, 254, 7);
                initSet(0, 225, 9);
                deliveryState = 1;
                deliveryCount = 47;
                batsmanScores[0] = deliveryCount - 1;
                batsmanScores[1] = ballTime;
                return;
            case 16:
                batterFrames[6] = 2;
                batterFrames[1] = 1;
                animTick = 64;
                initSet(0, 150, 0);
                battingRuns[0][0] = 70;
                battingRuns[0][1] = 80;
                ballTime = 50;
                deliveryCount = 31;
                batsmanScores[1] = deliveryCount - 1;
                return;
            case 17:
                batterFrames[0] = 50;
                batterFrames[1] = 1;
                animTick = 1;
                return;
        }
    }

    /**
     * batterSpeeds is shared by both sets, so when a level builds two sets the later call decides
     * it.
     */
    private static void initSet(int set, int total, int count) {
        for (int idx = 0; idx < 11; idx++) {
            // Slots outside the active range keep 1 in ballData and -1 in ballDataCopy.
            ballData[set][idx] = 1;
            ballDataCopy[set][idx] = -1;
            battingRuns[set][idx] = 0;
        }
        battingRuns[set][11] = 0;
        for (int idx = 0; idx < 20; idx++) {
            fieldOrders[set][idx] = idx;
        }
        sideScores[set] = total;
        batsmanTimers2[set] = count;
        // The first pick is any of entries 0..count. The second is the entry just after that
        // block, which then joins it, so count + 2 slots are active. With count 10 or more both
        // picks are the same id and all 11 slots are active. For count 0 the picks are 0 and 1.
        batterSpeeds[0] = fieldOrders[set][randomInRange(0, count)];
        if (count < 10) {
            batterSpeeds[1] = fieldOrders[set][count + 1];
            count += 2;
        } else {
            batterSpeeds[1] = batterSpeeds[0];
            count = 11;
        }
        for (int idx = 0; idx < count; idx++) {
            if (fieldOrders[set][idx] != batterSpeeds[0] && fieldOrders[set][idx] != batterSpeeds[1]) {
                ballDataCopy[set][idx] = (byte) (MathUtil.random() & 3);
                ballData[set][idx] = 0;
            } else {
                ballData[set][idx] = 2;
            }
        }
        // Spread the remaining total randomly over the active slots
        battingRuns[set][11] = randomInRange(0, total / 20);
        // The runs in slots 0..11 always sum to total. With total 120, slot 11 gets 0..6 and the
        // rest goes one run at a time to slots 0..count-1.
        int remaining = total - battingRuns[set][11];
        for (int idx = 0; idx < remaining; idx++) {
            battingRuns[set][randomInRange(0, count - 1)]++;
        }
    }
}
