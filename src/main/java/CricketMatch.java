import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All match state is static. initGame allocates the long-lived tables once, loadStage loads
 * graphics in stages, and releaseResources frees those graphics again.
 */
final class CricketMatch {

    private static boolean pendingRedraw = false;
    private static Sprite batsmanSprite;
    private static Sprite ballSprite;
    public static int overNumber;
    private static int[][] gridCells;
    private static int nextBallTimer;
    private static int nextBallLimit;
    private static boolean paused = false;
    private static Sprite2 background;
    private static Sprite playerSprites;
    private static Sprite2 bowlArrowImage;
    private static Sprite2 hudFrontLayer;
    private static Sprite2 gaugeSprite;
    private static Sprite2 bowlerSprite;
    private static Sprite2 batArrowSprite;
    private static Sprite2 progressBar;
    private static Sprite2 footmarksSprite;
    private static Image[] images;
    public static int state;
    public static int prevState;
    public static int pendingState;
    private static int[] ballState;
    public static int selectedOption;
    private static int menuIndex;
    public static int[] batterSpeeds;
    public static byte[][] teamFlags;
    private static byte[][] teamMarks;
    public static int[][] adjacency;
    private static int scrollPos;
    private static boolean scrolling;
    private static int frameTick;
    private static int[] batsmanX;
    public static byte[] playerAttrs;
    private static int fieldStep;
    private static int fieldTarget;
    private static boolean fieldMoving;
    private static int throwStep;
    public static int hitDirection;
    private static int throwTarget;
    private static int[] ballPosition;
    public static int bowlerIndex2;
    private static int[][] hitCounts;
    private static int[][] fielderPos;
    private static int[] batsmanScreenX;
    private static int[] batsmanScreenY;
    private static int[] bowlerOvers;
    /**
     * Indexed as [6][2][3][2]: six groups, two alternatives of three x and y pairs each.
     */
    private static final int[][][][] bowlingSpots = {{{{12, 718}, {33, 862}, {-36, 673}}, {{-15, 706}, {12, 598}, {-12, 755}}},
            {{{0, 529}, {15, 685}, {-18, 862}}, {{0, 523}, {3, 700}, {0, 865}}},
            {{{18, 772}, {-54, 715}, {12, 634}}, {{-54, 880}, {-51, 736}, {-3, 655}}},
            {{{102, 757}, {18, 733}, {90, 853}}, {{-12, 649}, {102, 721}, {-15, 757}}},
            {{{36, 760}, {-12, 766}, {-48, 796}}, {{9, 748}, {-6, 847}, {21, 733}}},
            {{{-6, 724}, {-75, 727}, {33, 736}}, {{100, 712}, {-33, 733}, {-69, 805}}}};
    private static int[][] entities;
    public static int fielderSetIndex;
    public static int venueIndex;
    private static int[] assignedSlots;
    private static int[][] anchorPoints;
    private static int[][] entityDefaults;
    private static int sweepX;
    private static int sweepY;
    private static boolean sweepActive;
    private static int[] playerOrder;
    private static int[] batOrder;
    private static boolean replayActive;
    private static int replayFrame;
    private static Sprite fielderModel;
    private static Sprite heroSprite;
    private static Sprite enemySprite;
    private static Sprite2 exitSprite;
    private static Sprite2 isoShadowImage;
    private static int[][] drawQueue;
    private static int drawCount;
    private static int batsmanLineY;
    private static int boundaryX;
    private static int boundaryY;
    private static int bowlLineY;
    private static int boxTop;
    private static int lastEvent;
    private static int[][] shotSequences;
    private static short[] shotData;
    private static int shotSequenceIdx;
    private static int shotStep;
    private static int[][] bestShots;
    public static int[][] bowlerProps;
    public static int[][] bowlerFigures;
    public static int gameMode;
    public static int difficulty;
    public static int[] batsmanIds;
    public static int targetScore;
    public static int oversLimit;
    public static int ammo;
    public static int activeSide2;
    public static int[] sideScores;
    private static int scoreDelta;
    public static int[] batsmanTimers2;
    private static boolean scoreChanged;
    private static int wicketTimer;
    private static int wicketState;
    private static boolean wicketFallen;
    public static boolean dirty;
    private static boolean appealing;
    private static boolean appealResult;
    public static boolean matchOver;
    private static int activeSide;
    public static int totalRuns;
    public static int totalWickets;
    private static int[] runnerX;
    private static int[] runnerY;
    private static int runCount;
    public static boolean skipRequested;
    private static boolean running;
    private static boolean runCalled;
    private static int runTimer;
    public static int extras;
    private static Sprite2 meterSprite;
    private static Image meterImage;
    private static int barWidth;
    private static int barX;
    private static int barY;
    private static Sprite2 buttonLayer;
    private static Image panelImage;
    private static int menuWidth;
    private static int menuX;
    private static int meterOffset;
    private static int menuY;
    private static Sprite2 batMeterSprite;
    private static Image bannerImage;
    private static Image batMeterImageB;
    private static int bannerY;
    private static int meterPos;
    private static int meterSpeed;
    private static int meterDir;
    private static int aimX;
    private static int aimY;
    private static int aimSpeed;
    public static int soundIndex;
    private static int lastTick;
    private static int baseY;
    private static final String[] soundNames;
    private static String[] soundList;
    public static int[] renderState;
    public static int[] fieldingEntries;
    public static int[][] battingRuns;
    public static int infoX;
    public static int infoY;
    public static int infoWidth;
    public static int infoHeight;
    private static int cameraX;
    private static int fallbackState;
    private static int cameraY;
    private static int cameraTargetX;
    private static int cameraTargetY;
    private static boolean cameraLocked;
    private static int[] animTimers;
    private static int[] pauseTimer;
    private static int[] ballPhysics;
    private static int pitchX;
    private static int pitchY;
    private static Sprite2 cursorSprite;
    private static int[] fielderOrder;
    private static int actionDelay;
    private static int fielderYStart;
    public static int[] ballFrames;
    private static int bounceCount;
    private static ObjectPool effectPool;
    private static ObjectPool effectPool2;
    public static int lineHeight;
    private static int textScroll;
    private static int textLength;
    private static int[] bodyPos;
    private static int soundDelay;
    public static int obsoleteDrawFielding;
    private static boolean showHelp;
    private static final int[] directionMap;
    private static int[] shotIds;
    public static final int[] availableShots;
    private static int[] batsmanTimers;
    public static int[] cellIndex;
    private static int[] shotGroups;
    public static int[] batterFrames;
    public static int[] statCounters;
    private static int statIndex;
    public static int[] cheatFlags;
    public static int cursorX;
    public static int cursorY;
    private static int cursorTimer;
    public static int[][][] cardData;
    public static int[][] cornerTable;
    private static int[] edgeTypes;
    public static int[] shotCounts;
    private static int[] bowlerSpeeds;
    private static int[] bowlerSpeeds2;
    private static int speedIndex;
    public static int bowlerType;
    public static int[] batsmanScores;
    public static int[] ballsSinceSub;
    public static int[][] partnershipRuns;
    public static int[][] partnershipBalls;
    public static int[] fallOfWickets;
    public static int[] ballRotations;
    private static int[] crowdFrames;
    private static int[] crowdCounts;
    private static int crowdIndex;
    public static int[] scoreThresholds;
    public static int thresholdIndex;
    private static byte[] fielderPosData;
    public static byte[] cellData;
    public static boolean powerPlay;
    public static int challengeId;
    public static int challengeTarget;
    public static boolean challengeActive;
    public static boolean challengeWon;
    public static int challengeProgress;
    public static boolean soundOn;
    public static short[] batterRatings;
    public static boolean vibrationOn;
    public static boolean hintsShown;
    public static boolean autoPlay;
    private static int[] batterPowerTable;
    private static byte[] levelSteps;
    private static byte[] levelValues;
    private static byte levelIndex;
    private static final int[] shotDelays;
    public static final int[] shotDelayTable;
    private static int delayIndex;
    public static boolean stopwatch;
    private static final String[] optionLabels;
    private static int[] screenPos;
    private static int screenShake;
    private static int cameraStartX;
    private static int cameraStartY;
    private static int cameraEndX;
    private static int cameraEndY;
    private static int panStep;
    private static boolean sequenceDone;
    private static Image pbgImage;
    private static int replayDelay;
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean upPressed;
    private static boolean downPressed;
    private static int holdTimer;
    private static boolean firstFrame;
    private static short[] pitchChr;
    private static Image pitchImage;
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static int mapWidthTiles;
    private static int mapHeightTiles;
    private static int lastCameraX;
    private static int lastCameraY;

    static {
        int[][][] secondSpots = {{{-15, 706}, {12, 598}, {-12, 755}}, {{0, 523}, {3, 700}, {0, 865}},
                {{-54, 880}, {-51, 736}, {-3, 655}}, {{-12, 649}, {102, 721}, {-15, 757}},
                {{9, 748}, {-6, 847}, {21, 733}}, {{100, 712}, {-33, 733}, {-69, 805}}};
        shotSequences = new int[][]{{2, 4, 3, 1, 0}, {12, 14, 15, 8, 4, 6, 5, 3, 7, 0}, {16, 12, 13, 14, 15, 9, 8, 6, 0}};
        barWidth = 240;
        // This centres the 240-wide bar on x = 240: 240 - 120 = 120.
        barX = 240 - (barWidth >> 1);
        barY = 626;
        menuWidth = 200;
        menuX = 475;
        meterOffset = Integer.parseInt("0");
        menuY = 400 - menuWidth + meterOffset;
        bannerY = barY;
        int[] colours = {13500416, 15678464, 16741632, 62208};
        int[] colours2 = {11225398, 15051033, 180145174, 1696537};
        soundIndex = 0;
        String[] hitSounds = {"edge5", "hit8"};
        soundNames = new String[]{"bounce", "stumps5", "pat22", "leg1", "edge5", "def1", "hit8", "bighit2", "wait2", "no3",
                "yes3", "yes13", "crowd_short"};
        (new String[1])[0] = "music";
        // soundList and soundNames are the same array, so changing one changes the other. The same
        // holds for availableShots with shotIds and shotDelayTable with shotDelays.
        soundList = soundNames;
        soundDelay = 0;
        // This mapping is its own inverse: 0 and 5, 1 and 4, 2 and 3, 6 and 7 swap, so applying it
        // twice gives the original direction.
        directionMap = new int[]{5, 4, 3, 2, 1, 0, 7, 6};
        int[] oddDirections = {5, 3, 1, 7};
        // 8 and 15 are left out, giving 15 shot ids.
        shotIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 16};
        int[] shotSubset = {0, 1, 4, 5, 6, 9, 10, 11, 12, 13, 14, 16};
        availableShots = shotIds;
        shotGroups = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
        bowlerSpeeds2 = new int[]{2, 3, 1, 1};
        crowdIndex = 0;
        scoreThresholds = new int[]{5, 10, 20, 30, 40, 50};
        thresholdIndex = 0;
        soundOn = true;
        vibrationOn = false;
        hintsShown = false;
        autoPlay = false;
        batterPowerTable = new int[]{1, 3, 5, 6, 8, 10};
        levelSteps = new byte[]{1, 1, 2, 2, 2, 2};
        levelValues = new byte[]{1, 1, 2, 3, 4, 5};
        levelIndex = 0;
        shotDelays = new int[]{0, 5, 2, 6, 11, 8};
        int[] delaySubset = {0, 6, 2};
        shotDelayTable = shotDelays;
        delayIndex = 0;
        stopwatch = false;
        optionLabels = new String[]{"a", "b", "c", "d"};
        screenPos = null;
        replayDelay = 700;
        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        firstFrame = true;
    }

    public static void initGame(GameCanvas canvas) {
        int i;
        // 13 matches the number of names in soundNames, which soundList shares.
        KeyInput.loadSounds(soundList, 13);
        playerAttrs = new byte[18];
        batsmanX = new int[2];
        batterSpeeds = new int[2];
        batsmanScores = new int[2];
        ballsSinceSub = new int[2];
        sideScores = new int[2];
        batsmanTimers2 = new int[2];
        batsmanIds = new int[2];
        playerOrder = new int[11];
        batOrder = new int[11];
        screenPos = new int[2];
        ballPosition = new int[2];
        batterFrames = new int[7];
        statCounters = new int[7];
        cheatFlags = new int[3];
        batsmanTimers = new int[12];
        cellIndex = new int[18];
        hitCounts = new int[2][2];
        fielderPos = new int[4][2];
        cardData = new int[12][20][4];
        cornerTable = new int[4][3];
        edgeTypes = new int[8];
        bowlerSpeeds = new int[4];
        ballRotations = new int[2];
        renderState = new int[20];
        battingRuns = new int[2][20];
        fieldingEntries = new int[8];
        bowlerProps = new int[20][5];
        bowlerFigures = new int[20][5];
        bowlerOvers = new int[20];

        // Both tables start as identity orders: entry i holds i.
        for (i = 0; i < 20; i++) {
            renderState[i] = i;
        }
        for (i = 0; i < 2; i++) {
            for (int j = 0; j < 20; j++) {
                battingRuns[i][j] = j;
            }
        }
        cellData = ResourceLoader.loadBytes("/stats.bin");

        fielderPosData = ResourceLoader.loadBytes("/fielderpos.bin");

        // Three averaged values per team, summed over its 20 players' 7-byte records
        batterRatings = new short[54];
        // Each team block is 20 players times 7 bytes, 140 bytes. Each of the first two sums adds
        // 60 unsigned bytes, at most 60 * 255 = 15300, and the third adds at most 15300 too, so
        // all fit in a short before the division.
        for (i = 0; i < 18; i++) {
            int offset = i * 20 * 7;
            for (int j = 0; j < 20; j++) {
                for (int k = 0; k < 3; k++) {
                    // The mask reads each byte as 0 to 255 instead of a signed value.
                    batterRatings[i * 3] += cellData[offset + j * 7 + k] & 0xFF;
                    batterRatings[i * 3 + 1] += cellData[offset + j * 7 + 3 + k] & 0xFF;
                }
                batterRatings[i * 3 + 2] += (cellData[offset + j * 7] & 0xFF) + (cellData[offset + j * 7 + 1] & 0xFF) + (cellData[offset + j * 7 + 4] & 0xFF);
            }
            // Integer division truncates toward zero.
            batterRatings[i * 3] /= 39;
            batterRatings[i * 3 + 1] /= 39;
            batterRatings[i * 3 + 2] /= 39;
        }
        crowdFrames = new int[3];
        crowdCounts = new int[12];
        adjacency = new int[2][12];
        gridCells = new int[6][6];
        allocateBuffers();
        // Runs after allocateBuffers, which it may rely on.
        selectInnings(0);
        runnerX = new int[2];
        runnerY = new int[2];
        fielderOrder = new int[2];
        fielderOrder[0] = 128;
        fielderOrder[1] = 128;

        batsmanScreenX = new int[2];
        batsmanScreenY = new int[2];
        teamFlags = new byte[2][11];
        teamMarks = new byte[2][11];

        int i1 = Integer.parseInt("0");
        int i2 = Integer.parseInt("0");

        barWidth = 240;
        barX = 240 - (barWidth >> 1);
        barY = 626;
        // The panel height becomes 120 here, replacing the static value of 200, but menuY was
        // computed from the earlier value and is not recomputed.
        menuWidth = i1 + 120;
        menuX = 475;
        bannerY = barY + i2;

        new BallController(MathUtil.sineTable);

        // screenPos must already be allocated, as it is above. Each projection result is raised by
        // 112 and kept as the start and end of the camera pan.
        projectToScreen(-157, 884, 0);
        screenPos[1] = screenPos[1] - 112;
        cameraStartX = screenPos[0];
        cameraStartY = screenPos[1];
        projectToScreen(157, 528, 0);
        screenPos[1] = screenPos[1] - 112;
        cameraEndX = screenPos[0];
        cameraEndY = screenPos[1];
    }

    public static void setState(int newState) {
        // Every pass records the previous state, so after a chained switch prevState holds the
        // intermediate state (for example 9), not the caller's original state.
        while (true) {
            prevState = state;
            state = newState;
            switch (newState) {
                case 1:
                case 2:
                case 3:
                case 27:
                case 28:
                case 30:
                case 31:
                case 34:
                    obsoleteDrawFielding = 1;
                    return;
                case 5:
                    obsoleteDrawFielding = 0;
                    drawTitles(true);
                    return;
                case 6:
                case 7:
                    obsoleteDrawFielding = 0;
                    // pauseTimer exists only after stage 3 of loadStage and is nulled again by
                    // releaseResources.
                    pauseTimer[6] = 6;
                    pauseTimer[7] = 0;
                    pauseTimer[8] = 2;
                    return;
                case 8:
                case 15:
                case 25:
                case 26:
                case 29:
                case 33:
                case 36:
                    obsoleteDrawFielding = 0;
                    return;
                case 9:
                    obsoleteDrawFielding = 0;
                    actionDelay = 0;
                    // Needs animTimers, and shotData on the 10 path, which only stage 3 of
                    // loadStage allocates; the chain happens only while fielderYStart is at most
                    // animTimers[16].
                    if (fielderYStart - animTimers[16] <= 0) {
                        if (animTimers[16] > 0) {
                            animTimers[6] = 18;
                            animTimers[7] = 0;
                            newState = 36;
                            // The continue re-runs the switch with the new state instead of
                            // returning, so entering 9 can end in 36 or 10 within this one call.
                            continue;
                        }
                        ballState[10] = 0;
                        animTimers[6] = shotData[lastEvent * 6 + 3];
                        animTimers[7] = 0;
                        newState = 10;
                        continue;
                    }
                    break;
                case 10:
                    obsoleteDrawFielding = 0;
                    animTimers[7] = 0;
                    return;
                case 22:
                    baseY = lastTick;
                // Case 22 falls through after saving lastTick, so 12, 19, 21 and 22 share the
                // repeat-delay reset below.
                case 12:
                case 19:
                case 21:
                    KeyInput.repeatDelay = 0;
                    // Here state already equals newState, so this tests the state being entered; a
                    // pending state equal to it is swapped for fallbackState.
                    if (state == 19 || state == 22) {
                        if (state == pendingState) {
                            pendingState = fallbackState;
                        }
                        obsoleteDrawFielding = 1;
                    }
                    break;
                case 32:
                    obsoleteDrawFielding = 0;
                    baseY = lastTick;
                    // Skipping forces the timer to its limit, so the equality test below ends the
                    // sequence on this same call.
                    if (skipRequested) {
                        BallController.setMode((byte) 1);
                        nextBallTimer = nextBallLimit;
                    } else {
                        nextBallTimer++;
                    }
                    baseY = lastTick;
                    if (BallController.status() != 0) {
                        endDelivery();
                    } else {
                        BallController.step();
                    }
                    // sequenceDone is cleared only when arriving from a state other than 32 or 33,
                    // so staying in either keeps an earlier completion.
                    if (prevState != 32 && prevState != 33) {
                        sequenceDone = false;
                    }
                    if (nextBallTimer == nextBallLimit) {
                        sequenceDone = true;
                        return;
                    }
                    break;
                case 35:
                    baseY = lastTick;
                    obsoleteDrawFielding = 0;
                    drawTitles(true);
                    return;
                case 38:
                case 39:
                    // Slots 2 to 10 of entities are the fielders filled by loadFielderPositions;
                    // this clears bit 0 of column 11 on each.
                    for (int i = 2; i < 11; i++) {
                        entities[i][11] &= ~1;
                    }
                    obsoleteDrawFielding = 1;
                    return;
                default:
                    break;
            }
            // States not listed above only update prevState and state.
            return;
        }
    }

    /**
     * Returns min when max is not above it. Otherwise the masked value is 0 to 65535 and never
     * negative, so the modulo gives 0 to max - min. For min 2 and max 5 the result is 2 to 5
     * inclusive.
     */
    private static int randomInRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        int rand = (MathUtil.random()) & 0xFFFF;
        rand = rand % ((max - min) + 1) + min;
        return rand;
    }

    /**
     * Stages 0 to 3 are loaded in turn. Stage 3 allocates the timers, entities and shot data that
     * setState and loadFielderPositions use, and releaseResources drops them again.
     */
    public static void loadStage(int i) {
        // Any exception during a stage is swallowed, leaving every field after the failing call as
        // it was, possibly null.
        try {
            switch (i) {
                case 0:
                    batsmanSprite = new Sprite("batsman", batsmanIds[activeSide2]);
                    break;
                case 1:
                    ballSprite = new Sprite("wk", "/batsmanpal.bin", batsmanIds[1 - activeSide2]);
                    background = Sprite2.load("/pbg.png");
                    if (pbgImage == null) {
                        pbgImage = ResourceLoader.loadImage("/easportsbar.png");
                    }
                    break;
                case 2:
                    fielderModel = new Sprite("fielder", "/batsmanpal.bin", batsmanIds[1 - activeSide2]);
                    enemySprite = new Sprite("isoumpire");
                    exitSprite = Sprite2.load("/isowickets.png");
                    isoShadowImage = Sprite2.load("/isoshadow.png");

                    Image pitchTiles = ResourceLoader.loadImage("/pitch.png");
                    short[] pitchMap = ResourceLoader.loadShorts("/pitch.chr");
                    pitchImage = pitchTiles;
                    pitchChr = pitchMap;
                    mapWidthTiles = 110;
                    mapHeightTiles = 36;

                    // Values no camera position can match, so the pitch is drawn on the next frame
                    lastCameraX = Integer.MAX_VALUE;
                    lastCameraY = Integer.MAX_VALUE;

                    backBuffer = Image.createImage(496, 576);
                    backGraphics = backBuffer.getGraphics();

                    heroSprite = new Sprite("isobatsman", "/batsmanpal.bin", batsmanIds[activeSide2]);
                    progressBar = Sprite2.load("/runview.spr");

                    footmarksSprite = Sprite2.load("/footmarks.spr");
                    playerSprites = new Sprite("stumps");
                    bowlArrowImage = Sprite2.load("/bowlarrow.png");
                    bowlerSprite = Sprite2.load("/radar2.png");
                    gaugeSprite = Sprite2.load("/radar.png");
                    hudFrontLayer = Sprite2.load("/pshadows.spr");
                    batArrowSprite = Sprite2.load("/batarrows.spr");

                    images = new Image[3];
                    images[0] = Image.createImage(96, 28);
                    images[1] = Image.createImage(480, 28);
                    images[2] = Image.createImage(480, lineHeight * 6 + 4);
                    System.gc();
                    break;
                case 3:
                    meterSprite = Sprite2.load("/mgame.spr");
                    meterImage = Image.createImage(barWidth, meterSprite.frameHeight(1));

                    buttonLayer = Sprite2.load("/ameter.spr");
                    panelImage = Image.createImage(buttonLayer.frameWidth(1), menuWidth);
                    Graphics g = panelImage.getGraphics();
                    buttonLayer.frameWidth(1);
                    int height2 = menuWidth;
                    Graphics g2 = g;

                    // Tile the meter background, then overlay alternating markers in fifths
                    int step = buttonLayer.frameHeight(1);
                    // The panel is menuWidth tall and is first covered with frame 1, then with
                    // frames 8 and 9 alternating every fifth of that height. With menuWidth 120,
                    // rows 0 to 23 get frame 8, 24 to 47 frame 9, and so on.
                    for (int i2 = 0; i2 < height2; i2 += step) {
                        buttonLayer.drawFrame(g2, 0, i2, 1, 0, 0, 0);
                    }
                    int step2 = buttonLayer.frameHeight(8);
                    // menuWidth must be at least 5, or height2 / 5 is zero and the division
                    // throws, which the catch turns into a silently unfinished stage.
                    for (int i2 = 0; i2 < height2; i2 += step2) {
                        buttonLayer.drawFrame(g2, 0, i2, 8 + ((i2 / (height2 / 5)) & 1), 0, 0, 0);
                    }

                    if (gameMode == 0) {
                        batMeterSprite = Sprite2.load("/bmeter.spr");
                    } else {
                        batMeterSprite = Sprite2.loadWithPalette("/bmeter.spr", "/bmeterpal.bin", 0);
                    }
                    bannerImage = Image.createImage(360, batMeterSprite.frameHeight(1));
                    batMeterImageB = Image.createImage(360, batMeterSprite.frameHeight(5));
                    // Mode 1 draws ticks across the full 360 pixel width, other modes across 282.
                    if (gameMode == 1) {
                        drawTicks(bannerImage.getGraphics(), batMeterImageB.getGraphics(), 360);
                    } else {
                        drawTicks(bannerImage.getGraphics(), batMeterImageB.getGraphics(), 282);
                    }
                    cursorSprite = Sprite2.load("/pitch_marker.spr");

                    boxTop = 200;
                    batsmanLineY = 250;
                    boundaryX = 12;
                    boundaryY = 12;
                    bowlLineY = 230;
                    // With the values above this is 250 - 12 - 12 = 226.
                    BallController.pitchLength = batsmanLineY - boundaryY - boundaryY;
                    BallController.pitchEnd = bowlLineY;
                    animTimers = new int[19];
                    pauseTimer = new int[10];
                    ballPhysics = new int[5];
                    bodyPos = new int[8];

                    int[] temp = unprojectIso(240, 400);
                    bodyPos[6] = temp[0];
                    temp = unprojectIso(-240, 400);
                    bodyPos[7] = temp[1];

                    bodyPos[2] = MathUtil.fixedDiv(240, 881);
                    bodyPos[3] = MathUtil.fixedDiv(400, 295);
                    bodyPos[4] = MathUtil.fixedMul(1520, 881);
                    bodyPos[5] = MathUtil.fixedMul(176, 295);

                    entities = new int[16][15];

                    // Rows 2 to 10 are filled by loadFielderPositions below; rows 14 and 15 get
                    // fixed positions here.
                    entities[0][0] = 0;
                    entities[0][1] = 1400;
                    entities[1][0] = 0;
                    // ballPhysics was allocated just above, so this is 0.
                    entities[1][1] = ballPhysics[1];
                    entities[14][0] = 0;
                    entities[14][1] = -1206;
                    entities[14][6] = 1;
                    entities[14][7] = 0;
                    entities[14][10] = 1;
                    entities[15][0] = 1500;
                    entities[15][1] = 1006;
                    entities[15][6] = 1;
                    entities[15][7] = 0;
                    entities[15][10] = 3;

                    drawQueue = new int[19][4];
                    entityDefaults = new int[11][2];
                    loadFielderPositions();
                    System.gc();
                    effectPool = new ObjectPool(4);
                    effectPool.reset(4);
                    effectPool2 = new ObjectPool(64);
                    effectPool2.reset(0);

                    ballState = new int[13];
                    ballFrames = new int[13];
                    anchorPoints = new int[2][2];
                    assignedSlots = new int[2];

                    lineHeight = GameView.getLineHeight();

                    shotData = ResourceLoader.loadShorts("/shots.bin");

                    bestShots = new int[2][5];
                    // Set only once stage 3 reaches its end, so an exception earlier in the stage
                    // leaves it unset.
                    pendingRedraw = true;
                    break;
                default:
            }
        } catch (Exception e) {
        }
    }

    public static void loadFielderPositions() {
        // Each set holds 9 fielders times 2 bytes, so set 2 starts at offset 2 * 9 * 2 = 36.
        int i = fielderSetIndex * 9 << 1;
        for (int fielder = 2; fielder < 11; fielder++) {
            // The signed byte is shifted by 6, scaling by 64 and keeping its sign: a stored -3
            // becomes -192.
            entities[fielder][0] = fielderPosData[i++] << 6;
            entities[fielder][1] = fielderPosData[i++] << 6;
        }

        // Rows 0 and 1 are not read from the file; their defaults copy whatever entities already
        // holds, which stage 3 sets just before calling this.
        for (int fielder = 0; fielder < 11; fielder++) {
            entityDefaults[fielder][0] = entities[fielder][0];
            entityDefaults[fielder][1] = entities[fielder][1];
        }
    }

    public static void rotateBatsmen() {
        // The slot found for bowlerIndex2 is swapped into position 1. If it is missing from slots
        // 1 to 10, slot 10 is used, and if it already sits in slot 1 the swap changes nothing.
        int temp = batOrder[1];
        int index = 1;
        boolean found = false;
        while (!found) {
            if (batOrder[index] == bowlerIndex2) {
                found = true;
            } else {
                index++;
            }
            if (index == 11) {
                index = 10;
                found = true;
            }
        }
        batOrder[1] = bowlerIndex2;
        batOrder[index] = temp;
        projectToScreen(0, 1006, 0);
        for (int i = 0; i < 2; i++) {
            // fielderPos has 4 rows, two per side, so activeSide must be 0 or 1.
            projectToScreen(fielderPos[(activeSide << 1) + i][0], fielderPos[(activeSide << 1) + i][1], 0);
            batsmanScreenX[i] = screenPos[0];
            batsmanScreenY[i] = screenPos[1];
        }
        if (ammo == 6 && !dirty) {
            hitDirection = -1;
        }
        // A negative bowlerIndex2 skips the run target even in mode 0.
        if (gameMode == 0 && bowlerIndex2 >= 0) {
            setRunTarget(0);
        }
    }

    /**
     * Drops every reference loadStage creates so the collector can reclaim it before the next
     * load. Arrays built by initGame, such as fielderPosData and cellData, are kept. After this
     * the stage-dependent setState cases need loadStage to run again.
     */
    public static void releaseResources() {
        effectPool = null;
        effectPool2 = null;
        ballState = null;
        ballFrames = null;
        shotData = null;
        bestShots = null;
        cursorSprite = null;
        batMeterSprite = null;
        bannerImage = null;
        batMeterImageB = null;
        buttonLayer = null;
        panelImage = null;
        meterSprite = null;
        meterImage = null;
        bodyPos = null;
        animTimers = null;
        pauseTimer = null;
        ballPhysics = null;
        pitchImage = null;
        pitchChr = null;
        backGraphics = null;
        backBuffer = null;
        fielderModel = null;
        enemySprite = null;
        exitSprite = null;
        isoShadowImage = null;
        drawQueue = null;
        heroSprite = null;
        ballSprite = null;
        batsmanSprite = null;
        background = null;
        pbgImage = null;
        progressBar = null;
        footmarksSprite = null;
        batArrowSprite = null;
        bowlerSprite = null;
        gaugeSprite = null;
        hudFrontLayer = null;
        playerSprites = null;
        bowlArrowImage = null;
        if (images != null) {
            for (int i = 0; i < 3; i++) {
                images[i] = null;
            }
        }
        images = null;
        entities = null;
        entityDefaults = null;
        anchorPoints = null;
        assignedSlots = null;
        System.gc();
    }
}
