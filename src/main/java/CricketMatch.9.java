final class CricketMatch {

    private static Sprite arrowSprites;
    private static int[][] gridCells;
    private static boolean started = false;
    public static int selectedIndex;
    public static int[] batterSpeeds;
    public static byte[][] ballData;
    private static byte[][] ballDataCopy;
    public static int[][] battingRuns;
    private static int[] batsmanX;
    public static int hitDirection;
    public static int bowlerIndex2;
    private static int[][] hitCounts;
    private static int[][] fielderPos;
    private static int[] bowlerOvers;
    public static int fielderSetIndex;
    public static int ballIndex;
    private static int[] batOrder;
    private static int[] ballSpeeds;
    public static int gameMode;
    public static int deliveryState;
    public static int[] batsmanIds;
    public static int ballTime;
    public static int deliveryCount;
    public static int ammo;
    public static int activeSide2;
    public static int[] sideScores;
    public static int[] batsmanTimers2;
    public static boolean dirty;
    private static boolean isBowlerRunning;
    private static boolean isBatterRunning;
    private static int activeSide;
    public static int cursorPos;
    public static int credits;
    private static int[] batterPoints;
    private static int[] fielderPoints;
    private static int firstSide;
    public static int assistLevel;
    private static int[] batsmanTimers;
    public static int[] cellIndex2;
    private static int[] ballTypes;
    public static int[] batterFrames;
    public static int[] statCounters;
    private static int animTick;
    public static int[] cheatFlags;
    public static int lastShotX;
    public static int lastShotY;
    private static int fieldingPhase;
    public static int[][][] cardData;
    public static int[][] cornerTable;
    private static int[] edgeTypes;
    public static int[] batterAccuracy;
    private static int[] bowlerSpeeds;
    private static int frameTimer2;
    public static int fieldSide;
    public static int[] batsmanScores;
    public static int[] ballsSinceSub;
    public static int[][] edgePairsA;
    public static int[][] edges;
    public static int[] adjacency;
    public static int[] ballRotations;
    private static int cellIndex;
    public static int gridWidth;
    public static int fielderHit;
    public static boolean hasBonus;
    public static boolean hasTimer;
    public static boolean boolA;
    public static boolean boolB;
    public static boolean flagValid;
    private static byte byteState;
    private static int extraOffset;
    public static boolean extraPlayer;
    private static String[] menuLabels;

    public static void save(int slot) {
        // Slot 0 uses 3978 of the 4096 bytes: 8 header bytes, 3840 for cardData (12*20*4 ints of 4
        // bytes), then 130 more. The other slot uses 508. The full 4096-byte buffer is written
        // either way, so the unused tail is zeros.
        byte data[] = new byte[4096];
        if (slot == 0) {
            int pos = 0;
            byte buf[] = data;
            // Each (byte) cast keeps only the low 8 bits, and load sign-extends them. Fields
            // written this way must stay in -128..127 to survive a save and load, since 200 comes
            // back as -56.
            buf[pos++] = (byte) lastShotX;
            buf[pos++] = (byte) lastShotY;
            buf[pos++] = (byte) fieldingPhase;
            buf[pos++] = (byte) fieldSide;
            buf[pos++] = (byte) gridWidth;
            buf[pos++] = (byte) fielderHit;
            if (hasBonus) {
                buf[pos++] = 1;
            } else {
                buf[pos++] = 0;
            }
            if (hasTimer) {
                buf[pos++] = 1;
            } else {
                buf[pos++] = 0;
            }
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 20; j++) {
                    for (int k = 0; k < 4; k++) {
                        pos = writeInt(buf, pos, cardData[i][j][k]);
                    }
                }
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    buf[pos++] = (byte) cornerTable[i][j];
                }
            }
            for (int i = 0; i < 8; i++) {
                buf[pos++] = (byte) edgeTypes[i];
            }
            for (int i = 0; i < 8; i++) {
                buf[pos++] = (byte) batterAccuracy[i];
            }
            for (int i = 0; i < 4; i++) {
                buf[pos++] = (byte) bowlerSpeeds[i];
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 6; j++) {
                    buf[pos++] = (byte) edgePairsA[i][j];
                }
            }
            for (int i = 0; i < 24; i++) {
                for (int j = 0; j < 2; j++) {
                    buf[pos++] = (byte) edges[i][j];
                }
            }
            for (int i = 0; i < 4; i++) {
                buf[pos++] = (byte) adjacency[i];
            }
            for (int i = 0; i < 2; i++) {
                buf[pos++] = (byte) ballRotations[i];
            }
            // The marker sits between boolB and flagValid, and load checks it at exactly this
            // offset. Any field added before it in both methods moves that check with it.
            if (boolA) {
                buf[pos++] = 1;
            } else {
                buf[pos++] = 0;
            }
            if (boolB) {
                buf[pos++] = 1;
            } else {
                buf[pos++] = 0;
            }
            // format marker, checked on load
            buf[pos++] = 22;
            if (flagValid) {
                buf[pos++] = 1;
            } else {
                buf[pos++] = 0;
            }
            for (int i = 0; i < 3; i++) {
                buf[pos++] = (byte) cheatFlags[i];
            }
            // cursorPos is stored in both layouts, so whichever slot is loaded last sets it.
            buf[pos++] = (byte) cursorPos;
            for (int i = 0; i < 12; i++) {
                buf[pos++] = (byte) batsmanTimers[i];
            }
        } else {
            int pos = 0;
            byte buf[] = data;
            // format marker, checked on load
            buf[pos++] = 22;
            buf[pos++] = (byte) selectedIndex;
            for (int i = 0; i < 2; i++) {
                buf[pos++] = (byte) batterSpeeds[i];
            }
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 11; j++) {
                    buf[pos++] = ballData[i][j];
                    buf[pos++] = ballDataCopy[i][j];
                }
                for (int j = 0; j < 12; j++) {
                    pos = writeInt(buf, pos, battingRuns[i][j]);
                }
            }
            for (int i = 0; i < 2; i++) {
                pos = writeInt(buf, pos, batsmanX[i]);
            }
            buf[pos++] = (byte) hitDirection;
            buf[pos++] = (byte) bowlerIndex2;
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    pos = writeInt(buf, pos, hitCounts[i][j]);
                }
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 2; j++) {
                    pos = writeInt(buf, pos, fielderPos[i][j]);
                }
            }
            for (int i = 0; i < 20; i++) {
                buf[pos++] = (byte) bowlerOvers[i];
            }
            buf[pos++] = (byte) fielderSetIndex;
            buf[pos++] = (byte) ballIndex;
            for (int i = 0; i < 11; i++) {
                buf[pos++] = (byte) batOrder[i];
                buf[pos++] = (byte) ballSpeeds[i];
            }
            buf[pos++] = (byte) gameMode;
            buf[pos++] = (byte) deliveryState;
            buf[pos++] = (byte) ballTime;
            buf[pos++] = (byte) deliveryCount;
            buf[pos++] = (byte) ammo;
            buf[pos++] = (byte) activeSide2;
            for (int i = 0; i < 2; i++) {
                buf[pos++] = (byte) batsmanIds[i];
                buf[pos++] = (byte) batsmanTimers2[i];
                pos = writeInt(buf, pos, sideScores[i]);
            }
            if (dirty) {
                buf[pos] = 1;
            } else {
                buf[pos] = 0;
            }
            pos++;
            if (isBowlerRunning) {
                buf[pos] = 1;
            } else {
                buf[pos] = 0;
            }
            pos++;
            if (isBatterRunning) {
                buf[pos] = 1;
            } else {
                buf[pos] = 0;
            }
            pos++;
            buf[pos] = (byte) activeSide;
            pos++;
            for (int i = 0; i < 2; i++) {
                pos = writeInt(buf, pos, batterPoints[i]);
                pos = writeInt(buf, pos, fielderPoints[i]);
            }
            buf[pos] = byteState;
            pos++;
            // tailPos and gridPos carry on the same running offset as pos. This sequence must
            // match load field for field, because load reads it in the same order without any
            // tags.
            int tailPos = writeInt(buf, pos, extraOffset);
            if (extraPlayer) {
                buf[tailPos] = 1;
            } else {
                buf[tailPos] = 0;
            }
            tailPos++;
            buf[tailPos] = (byte) assistLevel;
            tailPos++;
            for (int i = 0; i < 2; i++) {
                buf[tailPos++] = (byte) batsmanScores[i];
                buf[tailPos++] = (byte) ballsSinceSub[i];
            }
            buf[tailPos++] = (byte) firstSide;
            // cursorPos is also stored in slot 0, so loading either slot overwrites it.
            buf[tailPos++] = (byte) cursorPos;
            buf[tailPos++] = (byte) credits;
            int gridPos = writeInt(buf, tailPos, animTick);
            for (int i = 0; i < 7; i++) {
                // Load masks these two with 0xff, so they survive in 0..255 but not as negatives.
                buf[gridPos++] = (byte) batterFrames[i];
                buf[gridPos++] = (byte) statCounters[i];
            }
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 6; j++) {
                    gridPos = writeInt(buf, gridPos, gridCells[i][j]);
                }
            }
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 2; j++) {
                    gridPos = writeInt(buf, gridPos, BallController.fieldLimits[i][j]);
                }
            }
        }
        ResourceLoader.write(menuLabels[slot], data, 4096);
        // touchOffset drops by one for each save and never goes below 0.
        if (GameCanvas.touchOffset > 0) {
            GameCanvas.touchOffset--;
        }
    }

    public static void load(int slot) {
        byte data[];
        // A null result leaves every field unchanged.
        if ((data = ResourceLoader.read(menuLabels[slot])) != null) {
            if (slot == 0) {
                int pos = 0;
                byte buf[] = data;
                lastShotX = data[pos++];
                lastShotY = buf[pos++];
                fieldingPhase = buf[pos++];
                fieldSide = buf[pos++];
                gridWidth = buf[pos++];
                fielderHit = buf[pos++];
                if (buf[pos++] != 0) {
                    hasBonus = true;
                } else {
                    hasBonus = false;
                }
                if (buf[pos++] != 0) {
                    hasTimer = true;
                } else {
                    hasTimer = false;
                }
                for (int i = 0; i < 12; i++) {
                    for (int j = 0; j < 20; j++) {
                        for (int k = 0; k < 4; k++) {
                            // readInt does not move pos, and each call is followed by pos += 4.
                            // This matches the 4 bytes writeInt advances in save.
                            cardData[i][j][k] = readInt(buf, pos);
                            pos += 4;
                        }
                    }
                }
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                        cornerTable[i][j] = buf[pos++];
                    }
                }
                for (int i = 0; i < 8; i++) {
                    edgeTypes[i] = buf[pos++];
                }
                for (int i = 0; i < 8; i++) {
                    batterAccuracy[i] = buf[pos++];
                }
                for (int i = 0; i < 4; i++) {
                    bowlerSpeeds[i] = buf[pos++];
                }
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 6; j++) {
                        edgePairsA[i][j] = buf[pos++];
                    }
                }
                for (int i = 0; i < 24; i++) {
                    for (int j = 0; j < 2; j++) {
                        edges[i][j] = buf[pos++];
                    }
                }
                for (int i = 0; i < 4; i++) {
                    adjacency[i] = buf[pos++];
                }
                for (int i = 0; i < 2; i++) {
                    ballRotations[i] = buf[pos++];
                }
                // The same two flags are read back here, but the marker check below can still
                // clear them.
                if (buf[pos] != 0) {
                    boolA = true;
                } else {
                    boolA = false;
                }
                pos++;
                if (buf[pos] != 0) {
                    boolB = true;
                } else {
                    boolB = false;
                }
                pos++;
                // flagValid ends true only when the marker byte is 22 and the stored flag byte
                // after it is nonzero.
                flagValid = true;
                // without the format marker these flags are not trusted
                if (buf[pos] != 22) {
                    boolA = false;
                    boolB = false;
                    flagValid = false;
                }
                pos++;
                if (buf[pos++] == 0) {
                    flagValid = false;
                }
                for (int i = 0; i < 3; i++) {
                    cheatFlags[i] = buf[pos++];
                }
                cursorPos = buf[pos++];
                for (int i = 0; i < 18; i++) {
                    cellIndex2[i] = -1;
                }
                for (int i = 0; i < 12; i++) {
                    batsmanTimers[i] = buf[pos++];
                    // cellIndex2 is rebuilt as the inverse of batsmanTimers, and any index not
                    // listed stays -1. Each stored value must lie in 0..17 or this index throws.
                    // If two positions hold the same value, the later position wins.
                    cellIndex2[batsmanTimers[i]] = i;
                }
            } else {
                int pos = 0;
                byte buf[] = data;
                // If the first byte is not 22, every field keeps its current value, so a record
                // without the marker is ignored as a whole.
                if (data[pos++] == 22) {
                    selectedIndex = buf[pos++];
                    for (int i = 0; i < 2; i++) {
                        batterSpeeds[i] = buf[pos++];
                    }
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 11; j++) {
                            ballData[i][j] = buf[pos++];
                            ballDataCopy[i][j] = buf[pos++];
                        }
                        for (int j = 0; j < 12; j++) {
                            battingRuns[i][j] = readInt(buf, pos);
                            pos += 4;
                        }
                    }
                    for (int i = 0; i < 2; i++) {
                        batsmanX[i] = readInt(buf, pos);
                        pos += 4;
                    }
                    hitDirection = buf[pos++];
                    bowlerIndex2 = buf[pos++];
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 2; j++) {
                            hitCounts[i][j] = readInt(buf, pos);
                            pos += 4;
                        }
                    }
                    for (int i = 0; i < 4; i++) {
                        for (int j = 0; j < 2; j++) {
                            fielderPos[i][j] = readInt(buf, pos);
                            pos += 4;
                        }
                    }
                    for (int i = 0; i < 20; i++) {
                        bowlerOvers[i] = buf[pos++];
                    }
                    fielderSetIndex = buf[pos++];
                    ballIndex = buf[pos++];
                    for (int i = 0; i < 11; i++) {
                        batOrder[i] = buf[pos++];
                        ballSpeeds[i] = buf[pos++];
                    }
                    gameMode = buf[pos++];
                    deliveryState = buf[pos++];
                    ballTime = buf[pos++];
                    deliveryCount = buf[pos++];
                    ammo = buf[pos++];
                    activeSide2 = buf[pos++];
                    for (int i = 0; i < 2; i++) {
                        batsmanIds[i] = buf[pos++];
                        batsmanTimers2[i] = buf[pos++];
                        sideScores[i] = readInt(buf, pos);
                        pos += 4;
                    }
                    if (buf[pos] != 0) {
                        dirty = true;
                    } else {
                        dirty = false;
                    }
                    pos++;
                    if (buf[pos] != 0) {
                        isBowlerRunning = true;
                    } else {
                        isBowlerRunning = false;
                    }
                    pos++;
                    if (buf[pos] != 0) {
                        isBatterRunning = true;
                    } else {
                        isBatterRunning = false;
                    }
                    pos++;
                    activeSide = buf[pos];
                    pos++;
                    for (int i = 0; i < 2; i++) {
                        batterPoints[i] = readInt(buf, pos);
                        pos += 4;
                        fielderPoints[i] = readInt(buf, pos);
                        pos += 4;
                    }
                    byteState = buf[pos];
                    pos++;
                    extraOffset = readInt(buf, pos);
                    pos += 4;
                    if (buf[pos] != 0) {
                        extraPlayer = true;
                    } else {
                        extraPlayer = false;
                    }
                    pos++;
                    assistLevel = buf[pos];
                    pos++;
                    for (int i = 0; i < 2; i++) {
                        batsmanScores[i] = buf[pos++];
                        ballsSinceSub[i] = buf[pos++];
                    }
                    firstSide = buf[pos++];
                    cursorPos = buf[pos++];
                    credits = buf[pos++];
                    animTick = readInt(buf, pos);
                    pos += 4;
                    for (int i = 0; i < 7; i++) {
                        batterFrames[i] = buf[pos++] & 0xff;
                        statCounters[i] = buf[pos++] & 0xff;
                    }
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 6; j++) {
                            gridCells[i][j] = readInt(buf, pos);
                            pos += 4;
                        }
                    }
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 2; j++) {
                            BallController.fieldLimits[i][j] = readInt(buf, pos);
                            pos += 4;
                        }
                    }
                }
            }
        }
    }

    // Bubble sort, descending by column 4 of each entry's card data, ties broken by column 5.
    public static void sortByRank(int[] ids, int column) {
        boolean swapped;
        do {
            swapped = false;
            // Entries that tie on both keys are never swapped, so they keep their input order. An
            // array of 0 or 1 ids ends after one pass with no change.
            for (int i = 0; i < ids.length - 1; i++) {
                // Every id must have a non-negative cellIndex2 entry, meaning it was mapped when
                // slot 0 was loaded. Otherwise the -1 index throws.
                int rank = cardData[cellIndex2[ids[i]]][4][column];
                int nextRank = cardData[cellIndex2[ids[i + 1]]][4][column];
                if (rank < nextRank) {
                    swapped = true;
                    int tmp = ids[i];
                    ids[i] = ids[i + 1];
                    ids[i + 1] = tmp;
                } else if (rank == nextRank && cardData[cellIndex2[ids[i]]][5][column] < cardData[cellIndex2[ids[i + 1]]][5][column]) {
                    swapped = true;
                    int tmp = ids[i];
                    ids[i] = ids[i + 1];
                    ids[i + 1] = tmp;
                }
            }

        } while (swapped);
    }

    /**
     * Finds the (fieldSide+1)-th pair that contains batsmanIds[0] and returns the other member of
     * that pair. lastShotY selects the pair table, and for tables 0 and 1 the pair's index is
     * stored in cellIndex. With fewer matches, or with lastShotY outside 0..3, the result is 0 and
     * cellIndex keeps its old value.
     */
    public static int findNeighbor() {
        int matchCount = 0;
        int result = 0;
        switch (lastShotY) {
            case 0:
                // The row of edgePairsA comes from the batsman's ballTypes entry and holds three
                // pairs in six slots, so cellIndex becomes 0..2.
                for (int i = 0; i < 6; i += 2) {
                    int first = edgePairsA[ballTypes[cellIndex2[batsmanIds[0]]]][i];
                    int second = edgePairsA[ballTypes[cellIndex2[batsmanIds[0]]]][i + 1];
                    if (first == batsmanIds[0] || second == batsmanIds[0]) {
                        // fieldSide counts matches from 0. With batsmanIds[0]=5, fieldSide=1 and
                        // pairs (5,2),(3,4),(7,5), the second match is (7,5), so the result is 7
                        // and cellIndex is 2.
                        if (matchCount == fieldSide) {
                            if (first == batsmanIds[0]) {
                                result = second;
                            } else {
                                result = first;
                            }
                            cellIndex = i / 2;
                        }
                        matchCount++;
                    }
                }
                break;

            case 1:
                // Only the first 12 of the 24 stored edges are searched.
                for (int i = 0; i < 12; i++) {
                    int first = edges[i][0];
                    int second = edges[i][1];
                    if (first == batsmanIds[0] || second == batsmanIds[0]) {
                        if (matchCount == fieldSide) {
                            if (first == batsmanIds[0]) {
                                result = second;
                            } else {
                                result = first;
                            }
                            cellIndex = i;
                        }
                        matchCount++;
                    }
                }

                break;

            case 2:
                // frameTimer2 counts pairs, so 2*frameTimer2 entries of adjacency are read. A
                // value of 2 covers entries 0..3. This case leaves cellIndex unchanged.
                for (int i = 0; i < frameTimer2 << 1; i += 2) {
                    int first = adjacency[i];
                    int second = adjacency[i + 1];
                    if (first == batsmanIds[0] || second == batsmanIds[0]) {
                        if (matchCount == fieldSide) {
                            if (first == batsmanIds[0]) {
                                result = second;
                            } else {
                                result = first;
                            }
                        }
                        matchCount++;
                    }
                }

                break;

            case 3:
                // This case has a single pair and ignores fieldSide. If batsmanIds[0] matches
                // neither entry, ballRotations[0] is returned.
                if (ballRotations[0] == batsmanIds[0]) {
                    result = ballRotations[1];
                } else {
                    result = ballRotations[0];
                }
                break;
        }
        return result;
    }

}
