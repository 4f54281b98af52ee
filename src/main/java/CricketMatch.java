/*
 * Runs one cricket match, and the cup around it, entirely in static state. attach allocates the
 * long-lived tables and reads the team stats, loadStage builds the graphics and per-delivery
 * arrays in four steps, and releaseResources drops them again. updateState advances one tick by
 * dispatching on phase, while setPhase does the entry work for each phase and can chain one phase
 * into another. A delivery passes from stepBallFlight and planShot through stepPhysics,
 * applyOutcome and the fielder routines to phase 40 and then phase 11, which counts the ball,
 * changes overs and innings, and calls save. Cup results reach cardData through processShot and
 * simulateMatch, and advanceStage, findOpponent and sortByRank move teams through the four stages.
 * drawScene paints either the batting view or the scrolling pitch view, chosen by batsmanOffset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All match state is static. attach allocates the long-lived tables once, loadStage loads
 * graphics in stages, and releaseResources frees those graphics again.
 *
 * Holds the whole match as static state; updateState advances it by one tick, dispatching on
 * phase, and most timed waits compare baseY against lastTick.
 *
 * All match state is static. Ball arrays are 16.16 and use slots 0-2 for position, 3-5 for
 * velocity, 6-8 for previous position, 9 for ground-contact count, 10-11 as freeze flags and 12
 * for sideways acceleration.
 *
 * Match state kept entirely in static fields, so only one match exists at a time. Ball coordinates
 * in ballState are 16.16 fixed point: [0..2] is the position (x, y, height) and [3..5] is the
 * per-tick velocity. The crossing tests treat [6..8] as the previous position. The screen is
 * 480x800.
 *
 * Static state for a staged match. Players are placed in four groups of three, paired within
 * groups, then narrowed over later stages. Per-slot results are kept in cardData, and save(0) runs
 * after each stage step.
 */
final class CricketMatch {

    /**
     * Set at the end of loadStage stage 3 and by the phase 5 and 35 overlays in GameCanvas mode 6.
     * While it is set and bowlerIndex2 is non-negative, the batting-view tail of drawScene
     * repaints images[2] with the bowler panel and then clears the flag.
     */
    private static boolean pendingRedraw = false;
    /**
     * Batsman sprite from loadStage stage 0, coloured for the batting team. Its animation lengths
     * and key frames set the timing of shots in planShot, applyOutcome, updateHitTimer and isBusy.
     */
    private static Sprite arrowSprites;
    /**
     * Drawn at cooldownState[0..1], with its animation, frame and transform taken from
     * cooldownState[6..8]. checkZoneEntry starts its take animations, and updateProjectile ends
     * the ball when one of them finishes.
     */
    private static Sprite ballSprite;
    public static int cameraX;
    /**
     * One row per delivery of the over, at index 6 - ammo as planShot writes it: release x, the
     * three velocity components and levelIdx. loadLevel() replays the rows through BallController,
     * and save slot 1 stores all 36 ints.
     */
    private static int[][] gridCells;
    /**
     * Replay cursor into gridCells. animStepLimit is the last row planShot filled, so each entry
     * into phase 32 moves animStep one step towards it.
     */
    private static int animStep;
    private static int animStepLimit;
    private static boolean started = false;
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
    /**
     * Current state of updateState's dispatch. handleEndState, updateAnimation and phase 1000
     * assign it directly, which skips setPhase's entry work and leaves prevState unchanged.
     */
    public static int phase;
    public static int prevState;
    /**
     * Phase entered after a timed message or wait. Phases 12, 21, 22 and 23 and the end of phase
     * 11 pass it to setPhase.
     */
    public static int cooldown;
    private static int[] ballState;
    public static int selectedIndex;
    private static int batsmanIndex;
    public static int[] batterSpeeds;
    public static byte[][] ballData;
    private static byte[][] ballDataCopy;
    public static int[][] battingRuns;
    private static int currentItem;
    private static boolean ballInFlight;
    private static int strikerSlot;
    private static int[] batsmanX;
    public static byte[] playerAttrs;
    private static int batterTimer;
    private static int bowlerTimer;
    private static boolean hasMoved;
    private static int ballSpeed;
    public static int hitDirection;
    private static int levelIdx;
    private static int[] ballPosition;
    public static int bowlerIndex2;
    private static int[][] hitCounts;
    private static int[][] fielderPos;
    private static int[] batsmanScreenX;
    private static int[] batsmanScreenY;
    private static int[] bowlerOvers;
    private static final int[][][][] bowlingSpots = {{{{12, 718}, {33, 862}, {-36, 673}}, {{-15, 706}, {12, 598}, {-12, 755}}},
            {{{0, 529}, {15, 685}, {-18, 862}}, {{0, 523}, {3, 700}, {0, 865}}},
            {{{18, 772}, {-54, 715}, {12, 634}}, {{-54, 880}, {-51, 736}, {-3, 655}}},
            {{{102, 757}, {18, 733}, {90, 853}}, {{-12, 649}, {102, 721}, {-15, 757}}},
            {{{36, 760}, {-12, 766}, {-48, 796}}, {{9, 748}, {-6, 847}, {21, 733}}},
            {{{-6, 724}, {-75, 727}, {33, 736}}, {{100, 712}, {-33, 733}, {-69, 805}}}};
    private static int[][] entities;
    public static int fielderSetIndex;
    public static int ballIndex;
    private static int[] assignedSlots;
    private static int[][] anchorPoints;
    private static int[][] entityDefaults;
    private static int hitStreak;
    private static int bowlTimer;
    private static boolean autoPlay;
    private static int[] batOrder;
    private static int[] ballSpeeds;
    private static boolean bounced;
    private static int shotFrames;
    private static Sprite fielderModel;
    private static Sprite heroSprite;
    private static Sprite enemySprite;
    private static Sprite2 exitSprite;
    private static Sprite2 isoShadowImage;
    private static int[][] drawQueue;
    private static int queueSize;
    private static int batsmanLineY;
    private static int boundaryX;
    private static int boundaryY;
    private static int bowlLineY;
    private static int boxTop;
    private static int lastEvent;
    private static int[][] shotSequences;
    private static short[] shotData;
    private static int shotCursor;
    private static int shotId;
    private static int[][] bestShots;
    public static int[][] fieldingEntries;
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
    private static boolean bowlerAnimating;
    private static int animStep2;
    private static int aimLane;
    private static boolean isBallDelivered;
    public static boolean dirty;
    private static boolean isBowlerRunning;
    private static boolean isBatterRunning;
    public static boolean wicketFell;
    private static int activeSide;
    public static int challengeIndex;
    public static int challengeResult;
    private static int[] batterPoints;
    private static int[] fielderPoints;
    private static int frameCounter;
    public static boolean confirmPending;
    private static boolean confirmed;
    private static boolean ballWasBowled;
    private static int firstSide;
    public static int assistLevel;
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
    private static int hudBaseY;
    private static int ballX;
    private static int animPos;
    private static int animTarget;
    private static int animPhase;
    private static int animTimer;
    public static int soundIndex;
    private static int baseY;
    private static int lastTick;
    private static final String[] soundNames;
    private static String[] soundList;
    public static int[] defaultBatOrder;
    public static int[] bowlerQueue;
    public static int[][] fieldOrders;
    public static int frameCounter2;
    public static int bounceSpeed;
    public static int saveResult;
    public static int resultCode;
    private static int batterWait;
    private static int defaultState;
    private static int fielderIndex;
    private static int bowlerIndex;
    private static int hitTimer;
    private static boolean isFielding;
    private static int[] animTimers;
    private static int[] cooldownState;
    private static int[] ballPhysics;
    private static int ballFlags;
    private static int activePlayer;
    private static Sprite2 arrowSprite;
    private static int[] alphaLevels;
    private static int actionDelay;
    private static int nextEventTime;
    public static int[] renderState;
    private static int shotStyle;
    private static ObjectPool effectPool;
    private static ObjectPool effectPool2;
    public static int lineHeight;
    private static int dragState;
    private static int displayMode;
    private static int[] bodyPos;
    private static int scale;
    public static int batsmanOffset;
    private static boolean bonusChecked;
    private static final int[] directionMap;
    private static int[] shotIds;
    public static final int[] cupTeamIds;
    private static int[] slotTeams;
    public static int[] cupSlot;
    private static int[] slotGroup;
    public static int[] batterFrames;
    public static int[] statCounters;
    private static int animTick;
    public static int[] cheatFlags;
    public static int cupTeamAndOptions;
    public static int cupStage;
    private static int groupRound;
    // per team, per stat, per mode: [0] teams met, [1] won against (bits), [2] lost against (bits),
    // [3] tied with (bits), [4] points, [5] rating, [6] runs, [7] balls, [8..19] result against each team
    public static int[][][] cardData;
    public static int[][] cupGroups;
    private static int[] superEight;
    public static int[] superEightGroups;
    private static int[] semiFinalists;
    private static int[] stageMatches;
    private static int semiFinalCount;
    public static int stageMatch;
    public static int[] batsmanScores;
    public static int[] ballsSinceSub;
    public static int[][] groupFixtures;
    public static int[][] superEightFixtures;
    public static int[] semiFinals;
    public static int[] finalists;
    private static int[] groupRoundsDone;
    private static int[] superEightDone;
    private static int fixtureIndex;
    public static int[] oversChoices;
    public static int oversChoice;
    private static byte[] fielderPosData;
    public static byte[] cellData;
    public static boolean stillInCup;
    public static int cupOvers;
    public static int challengeTarget;
    public static boolean cupPowerPlays;
    public static boolean quickPowerPlays;
    public static int challengeProgress;
    public static boolean soundOn;
    public static short[] batterRatings;
    public static boolean cupMatchSaved;
    public static boolean quickMatchSaved;
    public static boolean challengeSaved;
    private static int[] batterPowerTable;
    private static byte[] fielderData;
    private static byte[] bowlerData;
    private static byte byteState;
    private static final int[] shotDelays;
    public static final int[] pickTable;
    private static int extraOffset;
    public static boolean extraPlayer;
    private static final String[] menuLabels;
    private static int[] screenPos;
    private static int hudY;
    private static int cameraStartX;
    private static int cameraStartY;
    private static int cameraEndX;
    private static int cameraEndY;
    private static int hudBottomY;
    private static boolean draggingSlider;
    private static Image pbgImage;
    private static int aiTargetId;
    private static boolean isAttacking;
    private static boolean isDefending;
    private static boolean gameOver;
    private static boolean isBatsmanLeaving;
    private static int event;
    private static boolean firstFrame;
    private static short[] pitchChr;
    private static Image pitchImage;
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static int mapWidth;
    private static int mapHeight;
    private static int lastScrollX;
    private static int lastScrollY;

    static {
        int[][][] secondSpots = {{{-15, 706}, {12, 598}, {-12, 755}}, {{0, 523}, {3, 700}, {0, 865}},
                {{-54, 880}, {-51, 736}, {-3, 655}}, {{-12, 649}, {102, 721}, {-15, 757}},
                {{9, 748}, {-6, 847}, {21, 733}}, {{100, 712}, {-33, 733}, {-69, 805}}};
        shotSequences = new int[][]{{2, 4, 3, 1, 0}, {12, 14, 15, 8, 4, 6, 5, 3, 7, 0}, {16, 12, 13, 14, 15, 9, 8, 6, 0}};
        barWidth = 240;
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
        // holds for cupTeamIds with shotIds and pickTable with shotDelays.
        soundList = soundNames;
        scale = 0;
        directionMap = new int[]{5, 4, 3, 2, 1, 0, 7, 6};
        int[] oddDirections = {5, 3, 1, 7};
        shotIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 16};
        int[] shotSubset = {0, 1, 4, 5, 6, 9, 10, 11, 12, 13, 14, 16};
        cupTeamIds = shotIds;
        slotGroup = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
        stageMatches = new int[]{2, 3, 1, 1};
        fixtureIndex = 0;
        oversChoices = new int[]{5, 10, 20, 30, 40, 50};
        oversChoice = 0;
        soundOn = true;
        cupMatchSaved = false;
        quickMatchSaved = false;
        challengeSaved = false;
        batterPowerTable = new int[]{1, 3, 5, 6, 8, 10};
        fielderData = new byte[]{1, 1, 2, 2, 2, 2};
        bowlerData = new byte[]{1, 1, 2, 3, 4, 5};
        byteState = 0;
        shotDelays = new int[]{0, 5, 2, 6, 11, 8};
        int[] delaySubset = {0, 6, 2};
        pickTable = shotDelays;
        extraOffset = 0;
        extraPlayer = false;
        menuLabels = new String[]{"a", "b", "c", "d"};
        screenPos = null;
        aiTargetId = 700;
        isAttacking = false;
        isDefending = false;
        gameOver = false;
        isBatsmanLeaving = false;
        firstFrame = true;
    }

    public static void attach(GameCanvas canvas) {
        int i;
        KeyInput.loadSounds(soundList, 13);
        playerAttrs = new byte[18];
        batsmanX = new int[2];
        batterSpeeds = new int[2];
        batsmanScores = new int[2];
        ballsSinceSub = new int[2];
        sideScores = new int[2];
        batsmanTimers2 = new int[2];
        batsmanIds = new int[2];
        batOrder = new int[11];
        ballSpeeds = new int[11];
        screenPos = new int[2];
        ballPosition = new int[2];
        batterFrames = new int[7];
        statCounters = new int[7];
        cheatFlags = new int[3];
        slotTeams = new int[12];
        cupSlot = new int[18];
        hitCounts = new int[2][2];
        fielderPos = new int[4][2];
        cardData = new int[12][20][4];
        cupGroups = new int[4][3];
        superEight = new int[8];
        semiFinalists = new int[4];
        finalists = new int[2];
        defaultBatOrder = new int[20];
        fieldOrders = new int[2][20];
        bowlerQueue = new int[8];
        fieldingEntries = new int[20][5];
        bowlerProps = new int[20][5];
        bowlerOvers = new int[20];

        for (i = 0; i < 20; i++) {
            defaultBatOrder[i] = i;
        }
        for (i = 0; i < 2; i++) {
            for (int j = 0; j < 20; j++) {
                fieldOrders[i][j] = j;
            }
        }
        cellData = ResourceLoader.readBytes("/stats.bin");

        fielderPosData = ResourceLoader.readBytes("/fielderpos.bin");

        // Three averaged values per team, summed over its 20 players' 7-byte records
        batterRatings = new short[54];
        for (i = 0; i < 18; i++) {
            int offset = i * 20 * 7;
            for (int j = 0; j < 20; j++) {
                for (int k = 0; k < 3; k++) {
                    batterRatings[i * 3] += cellData[offset + j * 7 + k] & 0xFF;
                    batterRatings[i * 3 + 1] += cellData[offset + j * 7 + 3 + k] & 0xFF;
                }
                batterRatings[i * 3 + 2] += (cellData[offset + j * 7] & 0xFF) + (cellData[offset + j * 7 + 1] & 0xFF) + (cellData[offset + j * 7 + 4] & 0xFF);
            }
            batterRatings[i * 3] /= 39;
            batterRatings[i * 3 + 1] /= 39;
            batterRatings[i * 3 + 2] /= 39;
        }
        groupRoundsDone = new int[3];
        superEightDone = new int[12];
        battingRuns = new int[2][12];
        gridCells = new int[6][6];
        allocateBuffers();
        load(0);
        batterPoints = new int[2];
        fielderPoints = new int[2];
        alphaLevels = new int[2];
        alphaLevels[0] = 128;
        alphaLevels[1] = 128;

        batsmanScreenX = new int[2];
        batsmanScreenY = new int[2];
        ballData = new byte[2][11];
        ballDataCopy = new byte[2][11];

        int i1 = Integer.parseInt("0");
        int i2 = Integer.parseInt("0");

        barWidth = 240;
        barX = 240 - (barWidth >> 1);
        barY = 626;
        menuWidth = i1 + 120;
        menuX = 475;
        bannerY = barY + i2;

        new BallController(MathUtil.sinTable);

        projectToScreen(-157, 884, 0);
        screenPos[1] = screenPos[1] - 112;
        cameraStartX = screenPos[0];
        cameraStartY = screenPos[1];
        projectToScreen(157, 528, 0);
        screenPos[1] = screenPos[1] - 112;
        cameraEndX = screenPos[0];
        cameraEndY = screenPos[1];
    }

    public static void setPhase(int newState) {
        while (true) {
            prevState = phase;
            phase = newState;
            switch (newState) {
                case 1:
                case 2:
                case 3:
                case 27:
                case 28:
                case 30:
                case 31:
                case 34:
                    batsmanOffset = 1;
                    return;
                case 5:
                    batsmanOffset = 0;
                    drawTopBar(true);
                    return;
                case 6:
                case 7:
                    batsmanOffset = 0;
                    // cooldownState exists only after stage 3 of loadStage and is nulled again by
                    // releaseResources.
                    cooldownState[6] = 6;
                    cooldownState[7] = 0;
                    cooldownState[8] = 2;
                    return;
                case 8:
                case 15:
                case 25:
                case 26:
                case 29:
                case 33:
                case 36:
                    batsmanOffset = 0;
                    return;
                case 9:
                    batsmanOffset = 0;
                    actionDelay = 0;
                    // Needs animTimers, and shotData on the 10 path, which only stage 3 of
                    // loadStage allocates; the chain happens only while nextEventTime is at most
                    // animTimers[16].
                    if (nextEventTime - animTimers[16] <= 0) {
                        if (animTimers[16] > 0) {
                            animTimers[6] = 18;
                            animTimers[7] = 0;
                            newState = 36;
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
                    batsmanOffset = 0;
                    animTimers[7] = 0;
                    return;
                case 22:
                    lastTick = baseY;
                case 12:
                case 19:
                case 21:
                    KeyInput.repeatDelay = 0;
                    // Here state already equals newState, so this tests the state being entered; a
                    // pending state equal to it is swapped for defaultState.
                    if (phase == 19 || phase == 22) {
                        if (phase == cooldown) {
                            cooldown = defaultState;
                        }
                        batsmanOffset = 1;
                    }
                    break;
                case 32:
                    batsmanOffset = 0;
                    lastTick = baseY;
                    if (confirmPending) {
                        BallController.setMode((byte) 1);
                        animStep = animStepLimit;
                    } else {
                        animStep++;
                    }
                    lastTick = baseY;
                    if (BallController.status() != 0) {
                        loadLevel();
                    } else {
                        BallController.step();
                    }
                    // draggingSlider is cleared only when arriving from a state other than 32 or 33,
                    // so staying in either keeps an earlier completion.
                    if (prevState != 32 && prevState != 33) {
                        draggingSlider = false;
                    }
                    if (animStep == animStepLimit) {
                        draggingSlider = true;
                        return;
                    }
                    break;
                case 35:
                    lastTick = baseY;
                    batsmanOffset = 0;
                    drawTopBar(true);
                    return;
                case 38:
                case 39:
                    for (int i = 2; i < 11; i++) {
                        entities[i][11] &= ~1;
                    }
                    batsmanOffset = 1;
                    return;
                default:
                    break;
            }
            return;
        }
    }

    private static int randomInRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        int rand = (MathUtil.random()) & 0xFFFF;
        rand = rand % ((max - min) + 1) + min;
        return rand;
    }

    public static void loadStage(int i) {
        try {
            switch (i) {
                case 0:
                    arrowSprites = new Sprite("batsman", batsmanIds[activeSide2]);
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
                    short[] pitchMap = ResourceLoader.readShorts("/pitch.chr");
                    pitchImage = pitchTiles;
                    pitchChr = pitchMap;
                    mapWidth = 110;
                    mapHeight = 36;

                    // Values no camera position can match, so the pitch is drawn on the next frame
                    lastScrollX = Integer.MAX_VALUE;
                    lastScrollY = Integer.MAX_VALUE;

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
                    for (int i2 = 0; i2 < height2; i2 += step) {
                        buttonLayer.draw(g2, 0, i2, 1, 0, 0, 0);
                    }
                    int step2 = buttonLayer.frameHeight(8);
                    for (int i2 = 0; i2 < height2; i2 += step2) {
                        buttonLayer.draw(g2, 0, i2, 8 + ((i2 / (height2 / 5)) & 1), 0, 0, 0);
                    }

                    if (gameMode == 0) {
                        batMeterSprite = Sprite2.load("/bmeter.spr");
                    } else {
                        batMeterSprite = Sprite2.loadWithPalette("/bmeter.spr", "/bmeterpal.bin", 0);
                    }
                    bannerImage = Image.createImage(360, batMeterSprite.frameHeight(1));
                    batMeterImageB = Image.createImage(360, batMeterSprite.frameHeight(5));
                    if (gameMode == 1) {
                        drawTicks(bannerImage.getGraphics(), batMeterImageB.getGraphics(), 360);
                    } else {
                        drawTicks(bannerImage.getGraphics(), batMeterImageB.getGraphics(), 282);
                    }
                    arrowSprite = Sprite2.load("/pitch_marker.spr");

                    boxTop = 200;
                    batsmanLineY = 250;
                    boundaryX = 12;
                    boundaryY = 12;
                    bowlLineY = 230;
                    BallController.pitchLength = batsmanLineY - boundaryY - boundaryY;
                    BallController.pitchEnd = bowlLineY;
                    animTimers = new int[19];
                    cooldownState = new int[10];
                    ballPhysics = new int[5];
                    bodyPos = new int[8];

                    int[] temp = unprojectIso(240, 400);
                    bodyPos[6] = temp[0];
                    temp = unprojectIso(-240, 400);
                    bodyPos[7] = temp[1];

                    bodyPos[2] = MathUtil.min(240, 881);
                    bodyPos[3] = MathUtil.min(400, 295);
                    bodyPos[4] = MathUtil.max(1520, 881);
                    bodyPos[5] = MathUtil.max(176, 295);

                    entities = new int[16][15];

                    entities[0][0] = 0;
                    entities[0][1] = 1400;
                    entities[1][0] = 0;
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
                    renderState = new int[13];
                    anchorPoints = new int[2][2];
                    assignedSlots = new int[2];

                    lineHeight = GameView.measureLine();

                    shotData = ResourceLoader.readShorts("/shots.bin");

                    bestShots = new int[2][5];
                    pendingRedraw = true;
                    break;
                default:
            }
        } catch (Exception e) {
        }
    }

    public static void loadFielderPositions() {
        int i = fielderSetIndex * 9 << 1;
        for (int fielder = 2; fielder < 11; fielder++) {
            entities[fielder][0] = fielderPosData[i++] << 6;
            entities[fielder][1] = fielderPosData[i++] << 6;
        }

        for (int fielder = 0; fielder < 11; fielder++) {
            entityDefaults[fielder][0] = entities[fielder][0];
            entityDefaults[fielder][1] = entities[fielder][1];
        }
    }

    public static void rotateBatsmen() {
        int temp = ballSpeeds[1];
        int index = 1;
        boolean found = false;
        while (!found) {
            if (ballSpeeds[index] == bowlerIndex2) {
                found = true;
            } else {
                index++;
            }
            if (index == 11) {
                index = 10;
                found = true;
            }
        }
        ballSpeeds[1] = bowlerIndex2;
        ballSpeeds[index] = temp;
        projectToScreen(0, 1006, 0);
        for (int i = 0; i < 2; i++) {
            projectToScreen(fielderPos[(activeSide << 1) + i][0], fielderPos[(activeSide << 1) + i][1], 0);
            batsmanScreenX[i] = screenPos[0];
            batsmanScreenY[i] = screenPos[1];
        }
        if (ammo == 6 && !dirty) {
            hitDirection = -1;
        }
        if (gameMode == 0 && bowlerIndex2 >= 0) {
            setRunTarget(0);
        }
    }

    /**
     * Drops every reference loadStage creates so the collector can reclaim it before the next
     * load. Arrays built by attach, such as fielderPosData and cellData, are kept. After this
     * the stage-dependent setState cases need loadStage to run again.
     */
    public static void releaseResources() {
        effectPool = null;
        effectPool2 = null;
        ballState = null;
        renderState = null;
        shotData = null;
        bestShots = null;
        arrowSprite = null;
        batMeterSprite = null;
        bannerImage = null;
        batMeterImageB = null;
        buttonLayer = null;
        panelImage = null;
        meterSprite = null;
        meterImage = null;
        bodyPos = null;
        animTimers = null;
        cooldownState = null;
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
        arrowSprites = null;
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

    public static void startInnings() {
        if (gameMode == 0) {
            activeSide2 = 1;
        } else {
            activeSide2 = 0;
        }
        firstSide = activeSide2;
        for (int i = 0; i < 4; i++) {
            fielderPos[i][0] = 100 + randomInRange(1, 60) - 30;
            fielderPos[i][1] = 730 + randomInRange(1, 60) - 30;
        }
        // mirror every other marker to the opposite side
        for (int i = 0; i < 3; i += 2) {
            fielderPos[i][0] = -fielderPos[i][0];
        }
        hitCounts[0][0] = 0;
        hitCounts[0][1] = 0;
        hitCounts[1][0] = 0;
        hitCounts[1][1] = 0;
        deliveryState = 0;
        for (int i = 0; i < 2; i++) {
            batsmanTimers2[i] = 0;
            sideScores[i] = 0;
            batsmanScores[i] = 0;
            ballsSinceSub[i] = 0;
            batterPoints[i] = 0;
            fielderPoints[i] = 0;
        }
        initBallState();
        if (bounceSpeed >= 4 && gameMode == 1) {
            batterSpeeds[0] = fieldOrders[activeSide2][2];
        }
    }

    private static void processShot() {
        if (bounceSpeed == 2) {
            for (int i = 0; i < 2; i++) {
                if (batsmanTimers2[i] >= 10) {
                    ballsSinceSub[i] |= 64;
                }
            }
        }

        if (bounceSpeed == 1) {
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
                    quickMatchSaved = false;
                    saveResult = pickWinner(false);
                    save(1);
                }
            }
        }
        if (bounceSpeed == 2 && (isBowlerRunning || isBatterRunning)) {
            int batsmanCellA = cupSlot[batsmanIds[0]];
            int batsmanCellB = cupSlot[batsmanIds[1]];

            cupMatchSaved = false;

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
                    saveResult = pickWinner(cupStage >= 2);
                }
            }

            cardData[batsmanCellB][6][cupStage] += sideScores[1];
            cardData[batsmanCellA][6][cupStage] += sideScores[0];

            cardData[batsmanCellB][7][cupStage] += batsmanScores[1] << 8 | ((ballsSinceSub[1] & 7) << 8) / 6;
            cardData[batsmanCellA][7][cupStage] += batsmanScores[0] << 8 | ((ballsSinceSub[0] & 7) << 8) / 6;

            cardData[batsmanCellB][batsmanCellA + 8][cupStage] = sideScores[1] << 17 | (ballsSinceSub[1] & 64) << 10 | batsmanScores[1] << 8 | ((ballsSinceSub[1] & 7) << 8) / 6;
            cardData[batsmanCellA][batsmanCellB + 8][cupStage] = sideScores[0] << 17 | (ballsSinceSub[0] & 64) << 10 | batsmanScores[0] << 8 | ((ballsSinceSub[0] & 7) << 8) / 6;

            if (saveResult == 0) {
                if (resultCode == 4) {
                    cardData[batsmanCellA][3][cupStage] = cardData[batsmanCellA][3][cupStage] | (1 << batsmanCellB);
                    cardData[batsmanCellB][3][cupStage] = cardData[batsmanCellB][3][cupStage] | (1 << batsmanCellA);
                } else {
                    cardData[batsmanCellA][1][cupStage] = cardData[batsmanCellA][1][cupStage] | (1 << batsmanCellB);
                    cardData[batsmanCellB][2][cupStage] = cardData[batsmanCellB][2][cupStage] | (1 << batsmanCellA);
                }
            } else {
                cardData[batsmanCellB][1][cupStage] = cardData[batsmanCellB][1][cupStage] | (1 << batsmanCellA);
                cardData[batsmanCellA][2][cupStage] = cardData[batsmanCellA][2][cupStage] | (1 << batsmanCellB);
            }

            //reset
            cardData[batsmanCellA][0][cupStage] = 0;
            cardData[batsmanCellB][0][cupStage] = 0;

            cardData[batsmanCellA][4][cupStage] = 0;
            cardData[batsmanCellB][4][cupStage] = 0;

            //calculate
            int bitsToLook = cardData[batsmanCellB][1][cupStage] | cardData[batsmanCellB][2][cupStage] | cardData[batsmanCellB][3][cupStage];
            int bitsToLookA = cardData[batsmanCellA][1][cupStage] | cardData[batsmanCellA][2][cupStage] | cardData[batsmanCellA][3][cupStage];
            for (int i = 0; i < 12; i++) {
                if (((bitsToLook >> i) & 1) != 0) {
                    cardData[batsmanCellB][0][cupStage]++;
                }
                if (((bitsToLookA >> i) & 1) != 0) {
                    cardData[batsmanCellA][0][cupStage]++;
                }
                if (((cardData[batsmanCellB][1][cupStage] >> i) & 1) != 0) {
                    // points for wins
                    cardData[batsmanCellB][4][cupStage] += 2;
                } else {
                    if ((cardData[batsmanCellB][3][cupStage] >> i & 1) != 0) {
                        // points for tie
                        cardData[batsmanCellB][4][cupStage] += 1;
                    }
                }

                if (((cardData[batsmanCellA][1][cupStage] >> i) & 1) != 0) {
                    // points for wins
                    cardData[batsmanCellA][4][cupStage] += 2;
                } else if ((cardData[batsmanCellA][3][cupStage] >> i & 1) != 0) {
                    // points for tie
                    cardData[batsmanCellA][4][cupStage]++;
                }
            }
            // schedule the remaining pairings
            if (cupStage != 3) {
                if (cupStage == 0) {
                    int i;
                    int startIndex = i = fixtureIndex;
                    int endIndex = i + 1;
                    if (i > 0) {
                        if (groupRoundsDone[i - 1] == 0) {
                            startIndex--;
                        }
                    }
                    if (stageMatch == 1) {
                        if (i == 1) {
                            endIndex++;
                        }
                    }

                    for (i = startIndex; i < endIndex; i++) {

                        for (int j = 0; j < 4; j++) {
                            for (int k = (i << 1); k < (i << 1) + 2; k += 2) {
                                int zone1 = groupFixtures[j][k];
                                int zone2 = groupFixtures[j][k + 1];
                                if (zone1 == batsmanIds[0] || zone2 == batsmanIds[0]) {
                                    continue;
                                }
                                simulateMatch(zone1, zone2);
                            }
                        }
                        groupRoundsDone[i] = 1;

                    }
                    groupRound++;
                }

                if (cupStage == 1) {
                    int i;
                    i = fixtureIndex;
                    if (i % 4 == 0 || i % 4 == 1 || i % 4 == 2) {
                        // Rounds up to the last index of the block of four. For example, fixtureIndex
                        // 5 becomes 7, so superEightFixtures 0 to 7 are checked.
                        i += 3 - (i % 4);
                    }
                    for (int j = 0; j < i + 1; j++) {
                        if (superEightDone[j] == 0) {
                            int zone1, zone2;
                            zone1 = superEightFixtures[j][0];
                            zone2 = superEightFixtures[j][1];
                            if (zone1 != batsmanIds[0] && zone2 != batsmanIds[0]) {
                                simulateMatch(zone1, zone2);
                            }
                            superEightDone[j] = 1;
                        }
                    }
                }

                if (cupStage == 2) {
                    int zone1, zone2;
                    zone1 = semiFinals[0];
                    zone2 = semiFinals[1];
                    if (zone1 != batsmanIds[0] && zone2 != batsmanIds[0]) {
                        simulateMatch(zone1, zone2);
                    }
                    zone1 = semiFinals[2];
                    zone2 = semiFinals[3];

                    if (zone1 != batsmanIds[0] && zone2 != batsmanIds[0]) {
                        simulateMatch(zone1, zone2);
                    }
                }
            }

            // recompute the rating of every team in each group
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    int cell;
                    // An empty group slot (-1), cell -1 and teams with no overs in [7] are skipped,
                    // so the rate divisions below only run on recorded data.
                    if (cupGroups[i][j] > -1 && (cell = cupSlot[cupGroups[i][j]]) != -1 && cardData[cell][7][cupStage] > 0) {
                        int v1 = 0;
                        int v2 = 0;
                        int av1 = 0;
                        int av2 = 0;
                        int vs = 0;
                        long aggressor = 0;
                        for (int k = 0; k < 12; k++) {
                            v1 += cardData[cell][k + 8][cupStage] >> 17;
                            if (((cardData[cell][k + 8][cupStage] >> 16) & 1) != 0) {
                                // A record flagged in bit 16 counts as cupOvers full overs
                                // instead of its stored overs.
                                v2 += (cupOvers << 8);
                            } else {
                                v2 += (cardData[cell][k + 8][cupStage]) & 65535;
                            }
                        }
                        if (v2 > 0) {
                            aggressor = ((long) v1 << 24) / v2;
                        }
                        if (cupStage == 1 || cupStage == 2) {
                            for (int k = 0; k < 8; k++) {
                                if (cupSlot[superEight[k]] != cell) {
                                    av1 += cardData[cupSlot[superEight[k]]][cell + 8][cupStage] >> 17;
                                    if (((cardData[cupSlot[superEight[k]]][cell + 8][cupStage] >> 16) & 1) != 0) {
                                        av2 += (cupOvers << 8);
                                    } else {
                                        av2 += (cardData[cupSlot[superEight[k]]][cell + 8][cupStage]) & 65535;
                                    }
                                }
                            }

                        } else {
                            for (int k = 0; k < 3; k++) {
                                if (k != j) {
                                    // A -1 in cupGroups marks an empty group slot.
                                    if (cupGroups[i][k] > -1) {
                                        av1 += cardData[cupSlot[cupGroups[i][k]]][cell + 8][cupStage] >> 17;
                                        if (((cardData[cupSlot[cupGroups[i][k]]][cell + 8][cupStage] >> 16) & 1) != 0) {
                                            av2 += (cupOvers << 8);
                                        } else {
                                            av2 += (cardData[cupSlot[cupGroups[i][k]]][cell + 8][cupStage]) & 65535;
                                        }
                                    }
                                }
                            }
                        }

                        if (av2 > 0) {
                            vs = (int) (aggressor - ((long) av1 << 24) / av2);
                        }
                        cardData[cell][5][cupStage] = vs;
                    }
                }
            }

        }
        isBowlerRunning = false;
        isBatterRunning = false;

        if (bounceSpeed == 4) {
            GameView.showMessage(14);
        } else {
            if (bounceSpeed == 0) {
                challengeSaved = false;
                if (challengeResult == 0) {
                    challengeResult = 2;
                    if ((animTick & 0x8000) != 0) {
                        challengeResult = 1;
                    }
                }

                if (challengeResult == 1) {
                    // k is challengeIndex / 6 and the comparison uses challengeIndex % 6. For example,
                    // challengeIndex 8 advances cheatFlags[1] only while it equals 2, so progress only
                    // counts in order.
                    int k = challengeIndex / 6;

                    if (challengeIndex - k * 6 == cheatFlags[k]) {
                        cheatFlags[k] = cheatFlags[k] + 1;
                    }
                }
                GameView.showMessage(17);
            } else {
                GameView.showMessage(6);
            }
        }

        setPhase(4);
    }

    public static boolean handleInput() {
        boolean matched = true;
        int index = -1;
        int j;
        // check cheat code

        for (int i = 0; i < GameCanvas.cheatCodes.length; i++) {
            matched = true;
            for (j = 0; j < GameCanvas.cheatCodes[i].length; j++) {
                if (GameCanvas.cheatCodes[i][j] != GameCanvas.keyBuffer[j]) {
                    matched = false;
                    break;
                }
            }
            if (matched) {
                index = i;
                break;
            }
        }
        if (matched) {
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
                        challengeResult = 1;
                    } else {
                        sideScores[0] = randomInRange(10, 216);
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
                        challengeResult = 2;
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
                    lastTick = baseY;
                    animStep2 = -1;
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
                    battingRuns[activeSide2][findBatsmanSlot(batterSpeeds[batsmanIndex])] += 50;
                    sideScores[activeSide2] += 50;
                    break;
                case 8:

                    // cupStage 3 makes processShot skip pairing scheduling.
                    cupStage = 3;
                    isAttacking = true;
                    processShot();
                    break;
                case 9:
                    for (int i = 0; i < 3; i++) {
                        cheatFlags[i] = cheatFlags[i] ^ 256;
                    }
                    break;
                default:
                    break;
            }

        }
        return matched;
    }

    private static void initBallState() {

        deliveryCount = 1;
        selectedIndex = 0;
        activeSide = 0;
        wicketFell = false;
        int i;
        for (i = 0; i < 20; i++) {
            bowlerOvers[i] = 0;
        }
        loadCells(batsmanIds[activeSide2], batsmanIds[1 - activeSide2], true);
        bowlerIndex2 = -1;
        selectTopUnits();
        for (i = 0; i < 11; i++) {
            ballData[activeSide2][i] = 1;
            ballDataCopy[activeSide2][i] = -1;
            battingRuns[activeSide2][i] = 0;
        }
        battingRuns[activeSide2][11] = 0;
        if (gameMode == 0) {
            for (i = 0; i < 20; i++) {

                fieldOrders[1][i] = i;

            }
        }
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
        if (fieldingEntries[batterSpeeds[selectedIndex]][3] == 0) {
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

        autoPlay = false;
        bounced = false;

        batterTimer = 0;
        bowlerTimer = 0;
        hasMoved = false;
        ballSpeed = -655360;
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
        ballPhysics[4] = -1128 + (-1128 - ballPhysics[1]) / 5;
        confirmPending = false;
        frameCounter = 0;
        batsmanOffset = 0;
        bowlerAnimating = false;
        bodyPos[0] = 881;
        bodyPos[1] = 295;
        if (bounceSpeed >= 4) {
            if (gameMode == 1) {
                selectedIndex = 0;
            }
        }
        // mirror the field for the other side
        if (fieldingEntries[batterSpeeds[selectedIndex]][3] == 0) {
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
        if (strikerSlot == selectedIndex) {
            batsmanAnimId = 11;
        } else {
            batsmanAnimId = 12;
        }

        entities[batsmanAnimId][10] = 3;
        entities[batsmanAnimId][6] = 4;
        entities[batsmanAnimId][7] = 0;

        entities[13][1] = entities[batsmanAnimId][1] - (entities[batsmanAnimId][1] >> 3);
        entities[13][0] = 1500;
        entities[13][10] = 7;
        entities[13][6] = 5;
        entities[13][7] = 0;
    }

    private static int findBatsmanSlot(int i) {
        int dif;
        for (dif = 0; fieldOrders[activeSide2][dif] != i; dif++) {
        }
        return dif;
    }

    private static void chooseBowler() {
        int i = 0;
        while (true) {
            int dif = bowlerQueue[i];
            if ((bowlerProps[dif][4] & 8) == 8 && dif != bowlerIndex2) {
                if (isBowlerAvailable(dif)) {
                    bowlerIndex2 = dif;
                    break;
                }
            }
            i++;
            // end of the queue: clear the overs and start again
            if (i < 8) {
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
                int i = fieldingEntries[batterSpeeds[selectedIndex]][0] / 3 + (2 - activePlayer) * 10 - bowlerProps[bowlerIndex2][2] / 6;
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

   public static void updateState(boolean quit) {
      if(phase == 41) {
         GameView.showMessage(0);
         if(gameMode == 0) {
            if(ammo == 6 && !dirty) {
               setPhase(5);
               GameView.showMessage(3);
            } else {
               setPhase(6);
            }
         } else {
            setPhase(7);
         }

         setPhase(4);
         return;
      }

      if(quit) {
         if(phase != 4) {
            for(int index = 0; index < GameCanvas.keyBuffer.length; ++index) {
               GameCanvas.keyBuffer[index] = -1;
            }

            GameCanvas.keyCount = 0;
            setPhase(4);
            KeyInput.keyState = 0;
            if(bounceSpeed >= 4) {
               GameView.showMessage(1);
            } else {
               GameView.showMessage(0);
            }
         }
      } else if(phase == 8 && bounceSpeed < 4) {
         GameView.setSoftKey(704, 486);
      } else if(phase == 34 && bounceSpeed < 4) {
         GameView.setSoftKey(705, 486);
      } else if(phase != 32 && phase != 33) {
         if(phase != 23 && phase != 37 && phase != 35 && phase != 39 && phase != 38 && phase != 22 && phase != 12 && phase != 21 && phase != 5) {
            GameView.setSoftKey(27, 486);
         } else {
            GameView.setSoftKey(26, 486);
         }
      } else {
         GameView.setSoftKey(682, 486);
      }

      if(phase != 4 && phase != 22) {
         // slide the top bar in, hold it, slide it out, then advance its content
         switch(animPhase) {
         case 0:
            if(displayMode != 3 && (animPos += (animTarget - animPos >> 1) + 1) >= animTarget) {
               animPos = animTarget;
               animPhase = 1;
               animTimer = 0;
            }
            break;
         case 1:
            if(++animTimer > 15) {
               animPhase = 2;
               animTimer = 0;
            }
            break;
         case 2:
            if((animPos -= (animTarget - animPos >> 1) + 1) <= 0) {
               animPos = 0;
               animPhase = 3;
               animTimer = 0;
            }
            break;
         case 3:
            if(displayMode == 0) {
               displayMode = 1;
            } else if(displayMode == 1 && deliveryState > 0) {
               displayMode = 2;
            } else {
               displayMode = 3;
            }

            drawTopBar(true);
            animPhase = 0;
            animTimer = 0;
            break;
         default:
            break;
         }
      }

      switch(phase) {
      case 1:
      case 2: {
         int next;
         if((next = updateFlip(phase)) != phase) {
            setPhase(next);
         }

         stepPhysics(ballState);
         checkLaunchReady();
         // ball has passed the boundary radius
         if((ballState[0] >> 16) * (ballState[0] >> 16) + (ballState[1] >> 16) * (ballState[1] >> 16) >= 40960000) {
            sideScores[activeSide2] -= lastScoreDelta;
            int slot = findBatsmanSlot(batterSpeeds[batsmanIndex]);
            battingRuns[activeSide2][slot] -= lastScoreDelta;
            selectedIndex = batsmanIndex;
            if(ballState[9] == 1) {
               lastScoreDelta = 6;
               sideScores[activeSide2] += 6;
               battingRuns[activeSide2][slot] += 6;
               ++batterPoints[activeSide2];
               frameCounter = 2;
            } else {
               lastScoreDelta = 4;
               sideScores[activeSide2] += 4;
               battingRuns[activeSide2][slot] += 4;
               ++fielderPoints[activeSide2];
               frameCounter = 1;
            }

            lastTick = baseY;
            cooldown = 11;
            shotFrames = 0;
            setPhase(37);
            KeyInput.playSound(12);
            drawTopBar(false);
         }

         if(baseY - bowlTimer > 1) {
            tryStartRound();
         }

         updateUnits();
         break;
      }
      case 3: {
         int height = ballState[2];

         for(int speed = ballState[5]; speed > 0; speed -= 32768) {
            height += speed;
         }

         int trail;
         if(height > 200) {
            trail = 200;
         } else {
            trail = 0;
         }

         computeTrail(trail);
         tryStartRound();
         setPhase(1);
         KeyInput.playSound(8);
         break;
      }
      case 5:
         switch(KeyInput.keyState) {
         case 1:
            hitDirection = -1;
            break;
         case 2:
            hitDirection = 1;
            break;
         case 16:
         case 64:
            KeyInput.keyState = 0;
            setPhase(6);
            break;
         default:
            break;
         }

         if(GameCanvas.dragStartX < batArrowSprite.frameWidth(0) && GameCanvas.dragStartY > hudY && GameCanvas.dragStartY < hudY + batArrowSprite.frameHeight(0)) {
            hitDirection = -1;
            break;
         }

         if(GameCanvas.dragStartX > 477 - batArrowSprite.frameWidth(0) && GameCanvas.dragStartY > hudY && GameCanvas.dragStartY < hudY + batArrowSprite.frameHeight(0)) {
            hitDirection = 1;
         }
         break;
      case 6:
         updateProjectile();
         activePlayer = 0;
         ballFlags = 0;
         setPhase(29);
         lastTick = baseY;
         KeyInput.keyState = 0;
         break;
      case 7: {
         updateProjectile();
         setRunTarget(randomInRange(0, 2));
         int zone = randomInRange(0, 2);
         int spread = 110 - bowlerProps[bowlerIndex2][1];

         for(int axis = 0; axis < 2; ++axis) {
            int offset = randomInRange(0, spread) - (spread >> 1);
            ballPosition[axis] = bowlingSpots[levelIdx - 1][fieldingEntries[batterSpeeds[selectedIndex]][3]][zone][axis] + offset;
         }

         ballPhysics[4] = -1123 - (MathUtil.random() & 255);
         if(ballPosition[1] < 500) {
            ballPosition[1] = 500;
         }

         hudBaseY = -1;
         activePlayer = 1;
         ballFlags = 0;
         setPhase(8);
         break;
      }
      case 8:
         updateHitTimer();
         updateProjectile();
         ++ballFlags;
         if((KeyInput.keyState & 64) != 0 && bounceSpeed != 4) {
            KeyInput.keyState = 0;
            defaultState = phase;
            setPhase(34);
            break;
         }

         if((KeyInput.keyState & 3) != 0) {
            if(animTimers[6] != 18) {
               animTimers[6] = 18;
               animTimers[7] = 0;
            }

            if((KeyInput.keyState & 1) != 0) {
               animTimers[0] -= 10;
               if(animTimers[0] < -40) {
                  animTimers[0] = -40;
               }
            } else if((KeyInput.keyState & 2) != 0) {
               animTimers[0] += 10;
               if(animTimers[0] > 40) {
                  animTimers[0] = 40;
               }
            }
         }

         // Each touch zone is centred on its arrow, x = 120 on the left and x = 360 on the right,
         // and one arrow width wide.
         if(GameCanvas.touchX > 120 - (batArrowSprite.frameWidth(0) >> 1) && GameCanvas.touchY > hudY && GameCanvas.touchX < 120 + (batArrowSprite.frameWidth(0) >> 1) && GameCanvas.touchY < hudY + batArrowSprite.frameHeight(0)) {
            animTimers[0] -= 10;
            if(animTimers[0] < -40) {
               animTimers[0] = -40;
            }

            if(animTimers[6] != 18) {
               animTimers[6] = 18;
               animTimers[7] = 0;
            }
         } else if(GameCanvas.touchX > 360 - (batArrowSprite.frameWidth(0) >> 1) && GameCanvas.touchY > hudY && GameCanvas.touchX < 360 + (batArrowSprite.frameWidth(0) >> 1) && GameCanvas.touchY < hudY + batArrowSprite.frameHeight(0)) {
            animTimers[0] += 10;
            if(animTimers[0] > 40) {
               animTimers[0] = 40;
            }

            if(animTimers[6] != 18) {
               animTimers[6] = 18;
               animTimers[7] = 0;
            }
         }

         if(GameCanvas.pointerIdle) {
            GameCanvas.touchX = 0;
            GameCanvas.touchY = 0;
         }

         if(GameCanvas.selectedX >= 0 && GameCanvas.selectedY >= 0) {
            GameCanvas.touchX = GameCanvas.selectedX;
            GameCanvas.touchY = GameCanvas.selectedY;
            GameCanvas.selectedX = -1;
            GameCanvas.selectedY = -1;
         }

         if(GameCanvas.touchX > menuX - buttonLayer.frameWidth(1) - 10 && GameCanvas.touchX < menuX + 10) {
            if(GameCanvas.touchY < menuY + buttonLayer.frameHeight(0)) {
               alphaLevels[selectedIndex] += 8;
            } else if(GameCanvas.touchY > menuY + menuWidth + buttonLayer.frameHeight(0)) {
               alphaLevels[selectedIndex] -= 8;
            }

            if(alphaLevels[selectedIndex] > 255) {
               alphaLevels[selectedIndex] = 255;
            } else if(alphaLevels[selectedIndex] < 0) {
               alphaLevels[selectedIndex] = 0;
            }
         }

         if((KeyInput.keyState & 4) != 0) {
            alphaLevels[selectedIndex] += 8;
            if(alphaLevels[selectedIndex] > 255) {
               alphaLevels[selectedIndex] = 255;
            }
         } else if((KeyInput.keyState & 8) != 0) {
            alphaLevels[selectedIndex] -= 8;
            if(alphaLevels[selectedIndex] < 0) {
               alphaLevels[selectedIndex] = 0;
            }
         }

         stepBallFlight();
         break;
      case 9:
         stepPhysics(ballState);
         applyOutcome();
         moveFielders();
         if(bounceSpeed != 4) {
            checkZoneEntry();
            updateProjectile();
            if(phase == 15) {
               break;
            }
         }

         checkLaunchReady();
         // The shot starts early by the footwork ticks in animTimers[16]. If any are left, phase
         // 36 walks the batsman into position before phase 10.
         if(++actionDelay >= nextEventTime - animTimers[16]) {
            if(animTimers[16] > 0) {
               animTimers[6] = 18;
               animTimers[7] = 0;
               setPhase(36);
            } else {
               ballState[10] = 0;
               animTimers[6] = shotData[lastEvent * 6 + 3];
               setPhase(10);
            }
         } else {
            animTimers[6] = 20;
         }

         animTimers[7] = 0;
         entities[1][0] = 157 * hitDirection;
         if(ballPhysics[3] == 0) {
            entities[1][1] = 0;
         } else {
            entities[1][1] = -564;
         }

         if(wicketFell) {
            lastTick = baseY;
            animStep2 = -1;
            aimLane = 3;
            setPhase(21);
            cooldown = 16;
         }
         break;
      case 10:
         if(nextEventTime < 0) {
            ++nextEventTime;
         } else {
            stepPhysics(ballState);
            applyOutcome();
            moveFielders();
            if(bounceSpeed != 4) {
               checkZoneEntry();
            }
         }

         updateHitTimer();
         updateProjectile();
         if(phase != 15) {
            if(wicketFell) {
               if(!handleEndState()) {
                  lastTick = baseY;
                  animStep2 = -1;
                  aimLane = 3;
                  setPhase(21);
                  cooldown = 16;
               }
               break;
            }

            if(bounceSpeed == 4 && (ballState[1] >> 16 > 1440 || ballState[0] >> 16 < -212 || ballState[0] >> 16 > 210)) {
               handleEndState();
            }

            projectToScreen(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
            // ball left the visible screen
            if(ballInFlight && (screenPos[0] < 0 || screenPos[0] > 480 || screenPos[1] < 0 || screenPos[1] > 800)) {
               animTimers[6] = 20;
               animTimers[7] = 0;
               lastEvent = -1;
               if(!handleEndState()) {
                  setPhase(3);
               }
               break;
            }

            checkLaunchReady();
         }
         break;
      case 11: {
         int savedAnim = animTimers[6];
         int savedFrame = animTimers[7];
         int savedBowlerAnim = cooldownState[6];
         int savedBowlerFrame = cooldownState[7];
         if(bounceSpeed == 2) {
            cupMatchSaved = true;
         } else if(bounceSpeed == 1) {
            quickMatchSaved = true;
         } else if(bounceSpeed == 0) {
            challengeSaved = true;
         }

         if(!(dirty = isBallDelivered || ballWasBowled)) {
            --ammo;
         }

         isBallDelivered = false;
         batsmanX[selectedIndex]++;
         if(bounceSpeed < 4) {
            if(ballData[activeSide2][findBatsmanSlot(batterSpeeds[selectedIndex])] == 0) {
               assignNextBatsman(selectedIndex);
            } else if(ballData[activeSide2][findBatsmanSlot(batterSpeeds[1 - selectedIndex])] == 0) {
               assignNextBatsman(1 - selectedIndex);
            }
         }

         if(!dirty) {
            ++ballsSinceSub[activeSide2];
            if(ballsSinceSub[activeSide2] >= 6) {
               ++batsmanScores[activeSide2];
               ballsSinceSub[activeSide2] = 0;
            }
         }

         checkOvers: {
            if(bounceSpeed == 0) {
               statCounters[0] += lastScoreDelta;
               if(frameCounter != 0) {
                  ++statCounters[3];
               }

               int reached = 0;
               int stat = 0;
               // The first stat with a positive target that has been reached ends the match here.
               // Bit stat of animTick chooses challengeResult 1 or 2, and the over-change logic is
               // skipped.
               while(stat < 7) {
                  if(batterFrames[stat] <= 0 || statCounters[stat] < batterFrames[stat]) {
                     ++stat;
                     continue;
                  }

                  reached = 1;
                  if((animTick & 1 << stat) != 0) {
                     challengeResult = 1;
                  } else {
                     challengeResult = 2;
                  }

                  processShot();
                  break;
               }

               if(reached != 0) {
                  break checkOvers;
               }
            }

            if(ammo < 1) {
               ammo = 6;
               ++deliveryCount;
               activeSide = 1 - activeSide;
               selectedIndex = 1 - selectedIndex;
               bowlerOvers[bowlerIndex2]++;
               if(deliveryCount > ballTime) {
                  if(bounceSpeed < 4 && bounceSpeed != 0) {
                     if(++deliveryState < 2) {
                        gameMode = 1 - gameMode;
                        activeSide2 = 1 - activeSide2;
                        initBallState();
                        if(gameMode == 0) {
                           GameView.showMessage(3);
                        } else {
                           GameView.selectedItem = -1;
                           GameView.showMessage(4);
                        }

                        setPhase(4);
                        cameraX = 1;
                        GameCanvas.setMode(5);
                     } else {
                        processShot();
                     }
                  } else {
                     processShot();
                  }
               } else if(bounceSpeed != 1 && bounceSpeed != 2 || deliveryState != 1 || sideScores[activeSide2] <= sideScores[1 - activeSide2]) {
                  if(gameMode == 0) {
                     selectTopUnits();
                     GameView.showMessage(3);
                     setPhase(4);
                  } else {
                     ammo = 6;
                     chooseBowler();
                     int low;
                     int high;
                     if((MathUtil.random() & 1) == 0) {
                        low = 0;
                        high = 1;
                     } else {
                        low = 3;
                        high = 4;
                     }

                     if(extraPlayer) {
                        ++high;
                     }

                     fielderSetIndex = randomInRange(pickTable[low], pickTable[high]);
                     GameView.selectedItem = -1;
                     GameView.showMessage(4);
                     setPhase(4);
                  }
               } else {
                  processShot();
               }
            } else if(bounceSpeed != 1 && bounceSpeed != 2 || deliveryState != 1 || sideScores[activeSide2] <= sideScores[1 - activeSide2]) {
               if(bounceSpeed < 4 && wicketFell && gameMode == 1) {
                  GameView.selectedItem = -1;
                  GameView.showMessage(4);
                  setPhase(4);
               }
            } else {
               processShot();
            }
         }

         if(bounceSpeed == 2) {
            save(2);
         } else if(bounceSpeed == 1) {
            save(1);
         } else if(bounceSpeed == 0) {
            save(3);
         }

         save(0);
         initPlay();
         if(phase != 22) {
            if(gameMode == 0) {
               if(ammo >= 6 && !dirty) {
                  cooldown = 5;
               } else {
                  cooldown = 6;
               }
            } else if(ammo == 6 && !dirty) {
               if(bounceSpeed < 4) {
                  hitDirection = 1 - (MathUtil.random() & 2);
                  cooldown = 35;
               } else {
                  hitDirection = -1;
                  cooldown = 7;
               }
            } else {
               cooldown = 7;
            }
         }

         if(phase != 4) {
            if(wicketFell) {
               setupFielders();
               setPhase(22);
            } else {
               setPhase(cooldown);
            }

            wicketFell = false;
         }

         if(bounceSpeed != 1 && bounceSpeed != 2 || isBatterRunning || isBowlerRunning) {
            break;
         }

         animTimers[6] = savedAnim;
         animTimers[7] = savedFrame;
         cooldownState[6] = savedBowlerAnim;
         cooldownState[7] = savedBowlerFrame;
         GameCanvas.setMode(6);
         setPhase(24);
         lastTick = baseY;
         saveResult = pickWinner(false);
         break;
      }
      case 12:
      case 21:
         stepPhysics(ballState);
         if(!ballInFlight) {
            updateHitTimer();
         }

         tickElapsed();
         if(phase == 21 && !bowlerAnimating && (!confirmPending || confirmed)) {
            ++batsmanTimers2[activeSide2];
            bowlerAnimating = true;
            drawTopBar(false);
         }

         if(baseY - lastTick <= 50 && (KeyInput.keyState & 80) == 0) {
            break;
         }

         KeyInput.keyState = 0;
         if(phase == 21 && batsmanTimers2[activeSide2] > 9) {
            deliveryCount = ballTime;
            ammo = 1;
            cooldown = 13;
         }

         if(confirmPending && !confirmed || phase != 21 || battingRuns[activeSide2][findBatsmanSlot(batterSpeeds[currentItem])] != 0) {
            lastTick = baseY;
            if(phase != 21 && updateAnimation(false)) {
               break;
            }

            setPhase(cooldown);
            break;
         }

         lastTick = baseY;
         setPhase(23);
         break;
      case 13:
         lastTick = baseY;
         cooldown = 32;
         setPhase(12);
         if(deliveryCount < ballTime) {
            animStep2 = -1;
            aimLane = 0;
            break;
         }

         if(deliveryState == 0 && bounceSpeed != 0) {
            animStep2 = 1;
            aimLane = 1;
            break;
         }

         animStep2 = -1;
         aimLane = 2;
         GameCanvas.touchOffset = 4;
         break;
      case 14:
         isBallDelivered = true;
         ++sideScores[activeSide2];
         ++battingRuns[activeSide2][11];
         ++statCounters[0];
         animStep2 = -1;
         aimLane = 4;
         lastTick = baseY;
         cooldown = 11;
         setPhase(12);
         drawTopBar(false);
         break;
      case 15:
         updateHitTimer();
         updateProjectile();
         if(baseY - lastTick >= 30) {
            setPhase(40);
         }
         break;
      case 16:
         stepPhysics(ballState);
         updateHitTimer();
         tickElapsed();
         if(baseY - lastTick >= 10) {
            setPhase(40);
         }
         break;
      case 19:
         stepPhysics(ballState);
         updateHitTimer();
         updateUnits();
         if(baseY - lastTick >= 80) {
            setPhase(20);
         }
         break;
      case 20:
         lastTick = baseY;
         if(confirmed) {
            int slot = findBatsmanSlot(batterSpeeds[selectedIndex]);
            ballData[activeSide2][slot] = 0;
            ballDataCopy[activeSide2][slot] = 2;
            currentItem = selectedIndex;
            ++statCounters[5];
            cooldown = 16;
         } else {
            cooldown = 40;
         }

         setPhase(21);
         break;
      case 22: {
         int elapsed = baseY - lastTick;
         if(strikerSlot == selectedIndex) {
            entities[11][7]++;
            entities[11][0] += 12;
         } else {
            entities[12][7]++;
            entities[12][0] += 12;
         }

         entities[13][7]++;
         entities[13][0] -= 20;
         if(elapsed <= 60 && (KeyInput.keyState & 80) == 0) {
            break;
         }

         initPlay();
         setPhase(cooldown);
         KeyInput.keyState = 0;
         break;
      }
      case 23:
         stepPhysics(ballState);
         updateHitTimer();
         tickElapsed();
         if(baseY - lastTick <= 50 && (KeyInput.keyState & 80) == 0) {
            break;
         }

         KeyInput.keyState = 0;
         lastTick = baseY;
         setPhase(cooldown);
         break;
      case 24:
         processShot();
         break;
      case 25:
         if(FadeEffect.phase == 1) {
            if((KeyInput.keyState & 16) != 0) {
               FadeEffect.stop();
               animTimers[12] = FadeEffect.interpolate(FadeEffect.value);
               setPhase(9);
            }

            if(GameCanvas.touchX >= 60 && GameCanvas.touchY >= bannerY && GameCanvas.touchX <= 420 && GameCanvas.touchY <= bannerY + bannerImage.getHeight()) {
               FadeEffect.stop();
               animTimers[12] = FadeEffect.interpolate(FadeEffect.value);
               setPhase(9);
            }

            GameCanvas.touchX = 0;
            GameCanvas.touchY = 0;
         } else {
            animTimers[12] = 10;
            setPhase(9);
            lastEvent = 0;
         }

         FadeEffect.update();
         break;
      case 26:
         if(FadeEffect.phase == 1) {
            if((KeyInput.keyState & 16) != 0) {
               FadeEffect.stop();
               hudBaseY = FadeEffect.interpolate(FadeEffect.value);
               setRunTarget(ballX = FadeEffect.nearestStop());
               activePlayer = ballX + 1;
               computeBrightness(hudBaseY);
               int offsetX = 0;
               int offsetY = 0;
               // a weaker timing scatters the aim point
               if(hudBaseY < 255) {
                  int rnd;
                  int angle = (rnd = MathUtil.random()) & 511;
                  int jitter = rnd >> 9;
                  offsetX = ((255 - hudBaseY >> 2) * MathUtil.sin(angle) >> 16) + (16 - (jitter & 31));
                  offsetY = ((255 - hudBaseY >> 2) * MathUtil.cos(angle) >> 16) + (16 - (jitter >> 5 & 31));
               }

               planShot(ballPosition[0] + offsetX, ballPosition[1] + offsetY);
               setPhase(9);
            }

            if(GameCanvas.touchX >= 60 && GameCanvas.touchY >= bannerY && GameCanvas.touchX <= 420 && GameCanvas.touchY <= bannerY + bannerImage.getHeight()) {
               FadeEffect.stop();
               hudBaseY = FadeEffect.interpolate(FadeEffect.value);
               setRunTarget(ballX = FadeEffect.nearestStop());
               activePlayer = ballX + 1;
               computeBrightness(hudBaseY);
               int offsetX = 0;
               int offsetY = 0;
               if(hudBaseY < 255) {
                  int rnd;
                  int angle = (rnd = MathUtil.random()) & 511;
                  int jitter = rnd >> 9;
                  offsetX = ((255 - hudBaseY >> 2) * MathUtil.sin(angle) >> 16) + (16 - (jitter & 31));
                  offsetY = ((255 - hudBaseY >> 2) * MathUtil.cos(angle) >> 16) + (16 - (jitter >> 5 & 31));
               }

               planShot(ballPosition[0] + offsetX, ballPosition[1] + offsetY);
               setPhase(9);
            }

            GameCanvas.touchX = 0;
            GameCanvas.touchY = 0;
         } else {
            hudBaseY = -1;
            ballX = 1;
            setRunTarget(1);
            activePlayer = 2;
            computeBrightness(0);
            MathUtil.random();
            planShot(ballPosition[0], ballPosition[1]);
            setPhase(9);
         }

         FadeEffect.update();
         break;
      case 27:
         if(FadeEffect.phase == 1) {
            if((KeyInput.keyState & 16) != 0) {
               KeyInput.keyState = 0;
               FadeEffect.stop();
               if(FadeEffect.getHitState() == 2) {
                  KeyInput.vibrate(aiTargetId);
                  setPhase(30);
               } else {
                  batterWait = -1;
                  setPhase(defaultState);
               }
            }

            if(GameCanvas.touchX >= 60 && GameCanvas.touchY >= bannerY && GameCanvas.touchX <= 420 && GameCanvas.touchY <= bannerY + bannerImage.getHeight()) {
               KeyInput.keyState = 0;
               FadeEffect.stop();
               if(FadeEffect.getHitState() == 2) {
                  KeyInput.vibrate(aiTargetId);
                  setPhase(30);
               } else {
                  batterWait = -1;
                  setPhase(defaultState);
               }
            }

            GameCanvas.touchX = 0;
            GameCanvas.touchY = 0;
         } else {
            batterWait = -1;
            setPhase(defaultState);
         }

         FadeEffect.update();
         break;
      case 28:
         if(FadeEffect.phase == 1) {
            if((KeyInput.keyState & 16) != 0) {
               isFielding = true;
               FadeEffect.stop();
               hitTimer = FadeEffect.nearestStop();
               bowlerIndex = 88 + (FadeEffect.interpolate(FadeEffect.value) >> 2);
               setPhase(31);
            }

            if(GameCanvas.touchX >= 60 && GameCanvas.touchY >= bannerY && GameCanvas.touchX <= 420 && GameCanvas.touchY <= bannerY + bannerImage.getHeight()) {
               isFielding = true;
               FadeEffect.stop();
               hitTimer = FadeEffect.nearestStop();
               bowlerIndex = 88 + (FadeEffect.interpolate(FadeEffect.value) >> 2);
               setPhase(31);
            }

            GameCanvas.touchX = 0;
            GameCanvas.touchY = 0;
         } else {
            isFielding = true;
            bowlerIndex = 104;
            hitTimer = fielderIndex;
            setPhase(31);
         }

         FadeEffect.update();
         break;
      case 29: {
         updateHitTimer();
         updateProjectile();
         int[] target = ballPosition;
         if((KeyInput.keyState & 1) != 0) {
            target[0] -= 10;
            if(target[0] < -157) {
               target[0] = -157;
            }
         } else if((KeyInput.keyState & 2) != 0) {
            target[0] += 10;
            if(target[0] > 157) {
               target[0] = 157;
            }
         }

         if((KeyInput.keyState & 4) != 0) {
            target[1] += 40;
            if(target[1] > 884) {
               target[1] = 884;
            }
         } else if((KeyInput.keyState & 8) != 0) {
            target[1] -= 40;
            if(target[1] < 528) {
               target[1] = 528;
            }
         }

         if(GameCanvas.selectedX > -1 && GameCanvas.selectedY > -1) {
            GameCanvas.touchX = GameCanvas.selectedX;
            GameCanvas.touchY = GameCanvas.selectedY;
            GameCanvas.selectedX = -1;
            GameCanvas.selectedY = -1;
         }

         // map the pitch target to its marker on screen
         int markerX = cameraStartX + ((cameraEndX - cameraStartX) * (target[0] - -157) << 8) / 314 / 256;
         int movedX = 0;
         int movedY = 0;
         int markerY = cameraStartY + ((cameraEndY - cameraStartY) * (target[1] - 884) << 8) / -356 / 256;
         if(GameCanvas.touchY > cameraStartY && GameCanvas.touchY < cameraEndY) {
            if(GameCanvas.touchX < markerX - 20) {
               markerX = markerX > cameraStartX ? markerX - 5 : markerX;
               movedX = 1;
            } else if(GameCanvas.touchX > markerX + 20) {
               markerX = markerX < cameraEndX ? markerX + 6 : markerX;
               movedX = 1;
            }

            if(movedX != 0) {
               target[0] = -157 + (314 * (markerX - cameraStartX) << 8) / (cameraEndX - cameraStartX) / 256;
            }

            if(GameCanvas.touchX >= 60 && GameCanvas.touchY >= bannerY && GameCanvas.touchX <= 420 && GameCanvas.touchY <= bannerY + bannerImage.getHeight()) {
               ballPhysics[4] = ballPhysics[1] + 20;
               KeyInput.keyState = 0;
            }
         }

         if(GameCanvas.touchX > cameraStartX && GameCanvas.touchX < cameraEndX) {
            if(GameCanvas.touchY < markerY - 20) {
               markerY = markerY > cameraStartY ? markerY - 5 : markerY;
               movedY = 1;
            } else if(GameCanvas.touchY > markerY + 20) {
               markerY = markerY < cameraEndY ? markerY + 6 : markerY;
               movedY = 1;
            }

            if(movedY != 0) {
               target[1] = 884 + (-356 * (markerY - cameraStartY) << 8) / (cameraEndY - cameraStartY) / 256;
            }
         }

         if(GameCanvas.touchX >= 60 && GameCanvas.touchY >= bannerY && GameCanvas.touchX <= 420 && GameCanvas.touchY <= bannerY + bannerImage.getHeight()) {
            ballPhysics[4] = ballPhysics[1] + 20;
            KeyInput.keyState = 0;
            GameCanvas.touchX = 0;
            GameCanvas.touchY = 0;
         }

         if((KeyInput.keyState & 16) != 0) {
            ballPhysics[4] = ballPhysics[1] + 20;
            KeyInput.keyState = 0;
         }

         stepBallFlight();
         break;
      }
      case 30: {
         ballState[3] = 0;
         ballState[4] = 0;
         ballState[5] = 0;
         ballState[11] = 1;
         ballState[2] = 9830400;
         int slot = findBatsmanSlot(batterSpeeds[batsmanIndex]);
         if(!ballWasBowled) {
            ballData[activeSide2][slot] = 0;
            ballDataCopy[activeSide2][slot] = 1;
            currentItem = batsmanIndex;
            wicketFell = true;
            ++statCounters[4];
         }

         lastTick = baseY;
         hitStreak = batterWait;
         sideScores[activeSide2] -= lastScoreDelta;
         battingRuns[activeSide2][slot] -= lastScoreDelta;
         lastScoreDelta = 0;
         drawTopBar(false);
         if(ballWasBowled) {
            setPhase(11);
            break;
         }

         animStep2 = -1;
         aimLane = 3;
         setPhase(21);
         cooldown = 16;
         break;
      }
      case 31:
         setUnitState(hitStreak, 4);
         setPhase(defaultState);
         defaultState = updateFlip(defaultState);
         updateUnits();
         break;
      case 32:
      case 33: {
         if(draggingSlider) {
            if(GameCanvas.touchX < (480 - batsmanLineY >> 1) - boundaryY) {
               if(GameCanvas.touchY > hudBottomY - 5 && GameCanvas.touchY < hudBottomY + batArrowSprite.frameHeight(0) + 5) {
                  KeyInput.setKey(-3, true);
               }
            } else if(GameCanvas.touchX < (480 - batsmanLineY >> 1) - boundaryY + batsmanLineY) {
               if(GameCanvas.touchY < boxTop) {
                  KeyInput.setKey(-1, true);
               } else if(GameCanvas.touchY > boxTop + bowlLineY && GameCanvas.touchY < boxTop + boxTop + bowlLineY) {
                  KeyInput.setKey(-2, true);
               }
            } else if(GameCanvas.touchY > hudBottomY - 5 && GameCanvas.touchY < hudBottomY + batArrowSprite.frameHeight(0) + 5) {
               KeyInput.setKey(-4, true);
            }
         }

         int elapsed = baseY - lastTick;
         BallController.handleKeys(KeyInput.keyState);
         int pressed = 0;
         if((KeyInput.keyState & 16) != 0 || (KeyInput.keyState & 64) != 0) {
            pressed = 1;
            if(BallController.status() == 1) {
               draggingSlider = true;
            }

            KeyInput.keyState = 0;
         }

         if(BallController.status() == 0) {
            if(elapsed >= 40 || pressed != 0) {
               BallController.setMode((byte)1);
               animStep = -1;
               setPhase(32);
               lastTick = baseY;
            }
         } else if(confirmPending) {
            if(BallController.status() != 0) {
               BallController.step();
               if(elapsed + 1 == 149 || renderState[4] >> 16 == 0) {
                  setPhase(33);
               }
            }

            if(elapsed >= 40 || pressed != 0) {
               confirmPending = false;
               animStep = -1;
               started = false;
               lastTick = baseY;
               setPhase(11);
            }
         } else {
            if(pressed != 0) {
               if(BallController.stage == 6) {
                  setPhase(11);
                  BallController.setMode((byte)0);
               } else {
                  if(animStep < 0) {
                     animStep = 0;
                  }

                  // fast-forward through the remaining steps
                  for(int step = animStep; step <= animStepLimit; ++step) {
                     loadLevel();

                     while(BallController.stage < 2) {
                        BallController.step();
                     }

                     ++animStep;
                  }

                  BallController.stage = 4;
               }
            }

            if(BallController.status() != 0) {
               BallController.step();
               if(elapsed + 1 == 149 || renderState[4] >> 16 == 0) {
                  setPhase(33);
               }
            }
         }

         if(phase == 33 && pressed == 0) {
            if((elapsed <= 20 || animStep > animStepLimit) && !confirmPending) {
               BallController.nextStage = 6;
            }

            setPhase(32);
         }
         break;
      }
      case 34:
         if((KeyInput.keyState & 64) != 0) {
            bodyPos[0] = 881;
            bodyPos[1] = 295;
            KeyInput.keyState = 0;
            setPhase(defaultState);
            break;
         }

         if((KeyInput.keyState & 4) != 0) {
            bodyPos[1] -= 10;
         } else if((KeyInput.keyState & 8) != 0) {
            bodyPos[1] += 10;
         }

         if((KeyInput.keyState & 1) != 0) {
            bodyPos[0] -= 10;
         }

         if((KeyInput.keyState & 2) != 0) {
            bodyPos[0] += 10;
         }

         if(GameCanvas.dragStartX < batArrowSprite.frameWidth(0) && GameCanvas.dragStartY > hudY && GameCanvas.dragStartY < hudY + batArrowSprite.frameHeight(0)) {
            bodyPos[0] -= 10;
            if(GameCanvas.pointerIdle) {
               GameCanvas.dragStartX = 0;
               GameCanvas.dragStartY = 0;
            }
         } else if(GameCanvas.dragStartX > 477 - batArrowSprite.frameWidth(0) && GameCanvas.dragStartY > hudY && GameCanvas.dragStartY < hudY + batArrowSprite.frameHeight(0)) {
            bodyPos[0] += 10;
            if(GameCanvas.pointerIdle) {
               GameCanvas.dragStartX = 0;
               GameCanvas.dragStartY = 0;
            }
         } else if(GameCanvas.dragStartX > 480 - batArrowSprite.frameHeight(0) >> 1 && GameCanvas.dragStartX < 480 + batArrowSprite.frameHeight(0) >> 1 && GameCanvas.dragStartY < batArrowSprite.frameWidth(0)) {
            bodyPos[1] -= 10;
            if(GameCanvas.pointerIdle) {
               GameCanvas.dragStartX = 0;
               GameCanvas.dragStartY = 0;
            }
         } else if(GameCanvas.dragStartX > 480 - batArrowSprite.frameHeight(0) >> 1 && GameCanvas.dragStartX < 480 + batArrowSprite.frameHeight(0) >> 1 && GameCanvas.dragStartY > 800 - batArrowSprite.frameWidth(0) - 3) {
            bodyPos[1] += 10;
            if(GameCanvas.pointerIdle) {
               GameCanvas.dragStartX = 0;
               GameCanvas.dragStartY = 0;
            }
         }

         // keep the view inside the bounds stored in slots 2 to 5
         bodyPos[0] = MathUtil.min(bodyPos[4], MathUtil.max(bodyPos[2], bodyPos[0]));
         bodyPos[1] = MathUtil.min(bodyPos[5], MathUtil.max(bodyPos[3], bodyPos[1]));
         break;
      case 35:
         if(baseY - lastTick <= 45 && (KeyInput.keyState & 80) == 0) {
            break;
         }

         setPhase(7);
         KeyInput.keyState = 0;
         break;
      case 36:
         if(nextEventTime - animTimers[16] >= 0) {
            stepPhysics(ballState);
            moveFielders();
            if(bounceSpeed != 4) {
               checkZoneEntry();
            }
         }

         updateHitTimer();
         if(animTimers[6] != 18) {
            animTimers[6] = 18;
            animTimers[7] = 0;
         }

         updateProjectile();
         if(phase != 15) {
            animTimers[16]--;
            if(animTimers[16] <= 0) {
               animTimers[0] += animTimers[15];
               animTimers[6] = shotData[lastEvent * 6 + 3];
               animTimers[7] = 0;
               setPhase(10);
               break;
            }

            if(animTimers[15] < 0) {
               animTimers[0] -= 10;
               animTimers[15] += 10;
               break;
            }

            animTimers[0] += 10;
            animTimers[15] -= 10;
         }
         break;
      case 37:
         stepPhysics(ballState);
         ++shotFrames;
         if(baseY - lastTick <= 50 && (KeyInput.keyState & 80) == 0) {
            break;
         }

         KeyInput.keyState = 0;
         checkLevelResult();
         break;
      case 38:
      case 39:
         entities[11][7]++;
         updateUnits();
         if(phase == 39 && baseY - lastTick > entities[11][14]) {
            entities[11][11]++;
            entities[11][7] = 0;
            entities[11][14] = 20;
            lastTick = baseY;
            switch(entities[11][11]) {
            case 1:
               entities[11][10] = 7;
               break;
            case 2:
               entities[11][10] = 5;
               break;
            case 3:
               entities[11][10] = 3;
               break;
            case 4:
               entities[11][14] = -1;
               break;
            default:
               break;
            }
         }

         if(baseY - lastTick <= entities[11][14] && (KeyInput.keyState & 80) == 0) {
            break;
         }

         KeyInput.keyState = 0;
         setPhase(40);
         break;
      case 40:
         if(!handleEndState()) {
            if((bounceSpeed == 1 || bounceSpeed == 2) && deliveryState == 1 && sideScores[activeSide2] > sideScores[1 - activeSide2]) {
               deliveryCount = ballTime;
               ammo = 1;
               ballWasBowled = false;
            }

            if(ammo <= 1 && !ballWasBowled && bounceSpeed < 4) {
               setPhase(13);
               break;
            }

            setPhase(11);
         }
         break;
      case 1000:
         if((KeyInput.keyState & 3) != 0) {
            if((KeyInput.keyState & 1) != 0) {
               if(--lastEvent < 0) {
                  lastEvent = 16;
               }
            } else if(++lastEvent >= 17) {
               lastEvent = 0;
            }

            animTimers[6] = shotData[lastEvent * 6 + 3];
            animTimers[7] = arrowSprites.startFrame(animTimers[6]);
            KeyInput.keyState = 0;
         }

         if((KeyInput.keyState & 16) != 0) {
            phase = 10;
            KeyInput.keyState = 0;
         }
         break;
      default:
         break;
      }

      if(batsmanOffset == 1 && phase != 4 && phase != 34) {
         if(phase != 38 && phase != 39) {
            if(phase == 22) {
               projectIso(0, entities[11 + (selectedIndex ^ strikerSlot)][1], 0);
            } else {
               projectIso(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
            }
         } else {
            projectIso(entities[11][0], entities[11][1], 0);
         }

         // ease the view towards the projected point
         if(bodyPos[0] - screenPos[0] != 0) {
            bodyPos[0] -= bodyPos[0] - screenPos[0] >> 2;
            bodyPos[0] = MathUtil.min(bodyPos[4], MathUtil.max(bodyPos[2], bodyPos[0]));
         }

         if(bodyPos[1] - screenPos[1] != 0) {
            bodyPos[1] -= bodyPos[1] - screenPos[1] >> 2;
            bodyPos[1] = MathUtil.min(bodyPos[5], MathUtil.max(bodyPos[3], bodyPos[1]));
         }
      }

      if((KeyInput.keyState & 32) != 0 && phase != 4) {
         for(int index = 0; index < GameCanvas.keyBuffer.length; ++index) {
            GameCanvas.keyBuffer[index] = -1;
         }

         GameCanvas.keyCount = 0;
         setPhase(4);
         KeyInput.keyState = 0;
         if(bounceSpeed >= 4) {
            GameView.showMessage(1);
         } else {
            GameView.showMessage(0);
         }
      }

      if(phase != 4) {
         ++baseY;
      }
   }

    private static void checkLevelResult() {
        int runs;
        if ((runs = battingRuns[activeSide2][findBatsmanSlot(batterSpeeds[batsmanIndex])]) >= 50) {
            // fifty just reached
            if (runs - lastScoreDelta < 50) {
                lastTick = baseY;
                entities[11][6] = 3;
                entities[11][10] = 1;
                entities[11][7] = 0;
                entities[11][14] = 50;
                setPhase(38);
                KeyInput.playSound(12);
                return;
            }
            // hundred just reached
            if (runs >= 100 && runs - lastScoreDelta < 100) {
                lastTick = baseY;
                entities[11][6] = 3;
                entities[11][10] = 1;
                entities[11][7] = 0;
                entities[11][14] = 30;
                entities[11][11] = 0;
                setPhase(39);
                KeyInput.playSound(12);
                statCounters[6]++;
                return;
            }
        }
        setPhase(40);
    }

    private static int updateFlip(int phase) {
        entities[11][7]++;
        if (animTimers[18] == 0) {
            if (gameMode == 1) {
                GameView.setSoftKey(620, 486);
                if (GameCanvas.touchX >= 60 && GameCanvas.touchY >= bannerY && GameCanvas.touchX <= 420
                        && GameCanvas.touchY <= bannerY + bannerImage.getHeight()) {
                    KeyInput.keyState = 16;
                }
                GameCanvas.touchX = 0;
                GameCanvas.touchY = 0;
                switch (KeyInput.keyState) {
                    case 16:
                    case 64:
                        KeyInput.keyState = 0;
                        if (entities[11][1] == 834) {
                            animTimers[18] = -38;
                        } else {
                            animTimers[18] = 38;
                        }
                        dragState = 1;
                        entities[11][6] = 0;
                        entities[11][7] = 0;
                        phase = 2;
                        KeyInput.playSound(10 + (randomInRange(1, 20) > 10 ? 1 : 0));
                        break;
                    default:
                        break;
                }
            } else {
                boolean startFlip;
                if (gameOver) {
                    startFlip = true;
                } else {
                    int anchorX = anchorPoints[0][0];
                    int anchorY = anchorPoints[0][1];
                    int slotX = entities[assignedSlots[0]][0];
                    int slotY = entities[assignedSlots[0]][1];
                    startFlip = !autoPlay
                            && (anchorX - slotX) * (anchorX - slotX) + (anchorY - slotY) * (anchorY - slotY) > 1000000;
                }
                if (startFlip) {
                    if (entities[11][1] > 0) {
                        animTimers[18] = -38;
                    } else if (entities[11][1] < 0) {
                        animTimers[18] = 38;
                    }
                    dragState = 0;
                    entities[11][6] = 0;
                    entities[11][7] = 0;
                    phase = 2;
                }
            }
        } else {
            if (entities[11][1] > -834 && animTimers[18] < 0 || entities[11][1] < 834 && animTimers[18] > 0) {
                int previousY = entities[11][1];
                entities[11][1] += animTimers[18];
                // crossing the middle switches the selection
                if (previousY < 0 && entities[11][1] >= 0 || previousY > 0 && entities[11][1] <= 0) {
                    dragState = 0;
                    selectedIndex = 1 - selectedIndex;
                }
            } else {
                if (entities[11][1] > 0) {
                    entities[11][1] = 834;
                    entities[11][10] = 5;
                } else {
                    entities[11][1] = -834;
                    entities[11][10] = 1;
                }
                animTimers[18] = 0;
                if (dragState != 2) {
                    sideScores[activeSide2]++;
                    battingRuns[activeSide2][findBatsmanSlot(batterSpeeds[batsmanIndex])]++;
                    lastScoreDelta++;
                    drawTopBar(false);
                }
                dragState = 0;
                entities[11][6] = 2;
                entities[11][7] = 0;
                lastTick = baseY;
                phase = 1;
            }
            if (dragState != 0 && gameMode == 1) {
                if (dragState == 1) {
                    GameView.setSoftKey(621, 486);
                } else {
                    GameView.setSoftKey(620, 486);
                }
                if (GameCanvas.touchX >= 60 && GameCanvas.touchY >= bannerY && GameCanvas.touchX <= 420
                        && GameCanvas.touchY <= bannerY + bannerImage.getHeight()) {
                    KeyInput.keyState = 16;
                }
                GameCanvas.touchX = 0;
                GameCanvas.touchY = 0;
                // reverse the running flip
                if ((KeyInput.keyState & 80) != 0) {
                    KeyInput.playSound(9);
                    animTimers[18] = -animTimers[18];
                    if (dragState == 1) {
                        dragState = 2;
                    } else {
                        dragState = 1;
                    }
                    KeyInput.keyState = 0;
                }
            }
        }
        if (animTimers[18] > 0) {
            entities[11][10] = 5;
        } else if (animTimers[18] < 0) {
            entities[11][10] = 1;
        }
        // entity 12 mirrors entity 11
        entities[12][1] = -entities[11][1];
        entities[12][6] = entities[11][6];
        entities[12][7] = entities[11][7];
        entities[12][10] = entities[11][10] + 4 & 7;
        return phase;
    }

    public static void drawScene(Graphics graphics) {
        if (phase == 41)
            return;

        if (batsmanOffset == 0) {
            batsmanOffset = 0;
            graphics.setColor(133, 165, 81);
            graphics.fillRect(0, 0, 480, 800);

            background.draw(graphics, 240, 688, 0, 0, 36, 2);

            background.draw(graphics, 240, 688, 0, 0, 40, 0);

            for (int i = 0; i < 2; ++i) {
                if (hitCounts[activeSide][i] > 5) {
                    int cy;

                    if (hitCounts[activeSide][i] < 12) {
                        cy = 0;
                    } else if (hitCounts[activeSide][i] < 18) {
                        cy = 1;
                    } else {
                        cy = 2;
                    }

                    int x = batsmanScreenX[i];
                    int y = batsmanScreenY[i] - 112;
                    graphics.setClip(0, 0, 480, 800);
                    footmarksSprite.draw(graphics, x, y, cy, 0, 3, 0);
                }
            }

            if (bounceSpeed != 4) {
                projectToScreen(cooldownState[0], cooldownState[1], 0);
                screenPos[1] -= 112;

                int x = screenPos[0];
                int y = screenPos[1];

                graphics.setClip(0, 0, 480, 800);
                hudFrontLayer.draw(graphics, x, y, 1, 0, 3, 0);

                if (ballState[1] >> 16 <= 1400) {
                    ballSprite.draw(graphics, x, y, cooldownState[6], cooldownState[7], cooldownState[8], 0);
                }
            }

            projectToScreen(animTimers[0], animTimers[1], 0);

            int x = screenPos[0];
            int y = screenPos[1] - 112;

            if (entities[11][1] == 834 || entities[11][1] == -834) {
                hudFrontLayer.draw(graphics, x, y, 0, 0, 3, 0);
            }

            if (gameMode == 0) {
                if (phase == 29 || phase == 8 || (bounceSpeed == 6 && challengeProgress == 2 && (frameCounter2 & 3) != 0)) {
                    drawMenuItems(graphics);
                }
            } else {
                if (phase == 29 || phase == 8 || phase == 25 || phase == 26 || phase == 9 ||
                    (bounceSpeed == 5 && (challengeProgress == 4 && (frameCounter2 & 3) != 0 || (challengeProgress > 4)))) {
                    if (ballState[1] >> 16 > -1128 - 20 * fieldingEntries[batterSpeeds[selectedIndex]][1] || bounceSpeed == 5) {
                        drawMenuItems(graphics);
                    }
                }
            }

            if (ballState[1] >> 16 <= 1006) {
                drawCursor(graphics);
            }

            if (ballState[1] >> 16 <= 884 && (entities[11][1] == 834 || entities[11][1] == -834)) {
                drawFramed(graphics, animTimers[6], animTimers[7],
                    fieldingEntries[batterSpeeds[selectedIndex]][3] != 1, x, y);
            }

            if ((phase == 8) ||
                (bounceSpeed == 5 && (challengeProgress == 1 && (frameCounter2 & 3) != 0 || (challengeProgress > 1 && challengeProgress < 5)))) {
                graphics.setClip(0, 0, 480, 800);
                batArrowSprite.draw(graphics, 120, y - 100, 0, 0, 3, 0);
                batArrowSprite.draw(graphics, 360, y - 100, 1, 0, 3, 0);

                hudY = y - 100 - (batArrowSprite.frameHeight(0) >> 1);
            }

            if (phase != 32 && phase != 33 && ballState[1] > 0) {
                if (cooldownState[9] == 0) {
                    int c = 65536 - (ballState[1] / 2256);
                    int d = c * 6 >> 16;

                    if (d < 3)
                        d = 3;

                    graphics.setClip(0, 0, 480, 800);
                    projectToScreen(ballState[0] >> 16, ballState[1] >> 16, 0);
                    screenPos[1] -= 112;
                    graphics.setGrayScale(0x00);
                    graphics.fillArc(screenPos[0] - (c << 1 >> 16), screenPos[1] - (c << 1 >> 16), d, c * 3 >> 16, 0, 360);
                    projectToScreen(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
                    screenPos[1] -= 112;
                    graphics.setGrayScale(0xFF);
                    graphics.fillArc(screenPos[0] - (c << 1 >> 16), screenPos[1] - (c << 1 >> 16), d, d, 0, 360);
                }
            }

            if (bounceSpeed != 4 && ballState[1] >> 16 > 1400) {
                projectToScreen(cooldownState[0], cooldownState[1], 0);

                int bx = screenPos[0];
                int by = screenPos[1];
                by -= 112;

                graphics.setClip(0, 0, 480, 800);
                ballSprite.draw(graphics, bx, by, cooldownState[6], cooldownState[7], cooldownState[8], 0);
            }

            if (ballState[1] >> 16 > 1006) {
                drawCursor(graphics);
            }

            if (ballState[1] >> 16 > 884 && (entities[11][1] == 834 || entities[11][1] == -834)) {
                drawFramed(graphics, animTimers[6], animTimers[7],
                    fieldingEntries[batterSpeeds[selectedIndex]][3] != 1, x, y);
            }

            if (bounceSpeed < 4 && phase == 29) {
                drawMiniMap(graphics, false);
            }

            if (bounceSpeed < 4) {
                drawStatusBar(graphics);
            }

            graphics.setClip(0, 0, 480, 800);

            if (gameMode == 1) {
                if (bounceSpeed != 5 || (bounceSpeed == 5 && (challengeProgress == 2 && (frameCounter2 & 3) != 0 || (challengeProgress > 2)))) {
                    int pbw = buttonLayer.frameWidth(1);
                    int pbx = menuX - pbw;
                    int pby = menuY + buttonLayer.frameHeight(0);

                    buttonLayer.draw(graphics, pbx, pby, 0, 0, 0, 0);
                    graphics.drawImage(panelImage, pbx, pby, 20);

                    int h = buttonLayer.frameHeight(8);
                    int fullWindowY2 = pby + menuWidth - h + (menuWidth % h);

                    if (alphaLevels[selectedIndex] == 0) {
                        fullWindowY2 -= h;
                    }

                    // fill the gauge from the bottom up to the current level
                    for (int currNum = fullWindowY2; currNum >= pby + (((255 - alphaLevels[selectedIndex]) * menuWidth) >> 8); currNum -= h) {
                        int ff = (currNum - pby) / ((menuWidth + 4) / 5);

                        if (currNum == pby) {
                            currNum = pby + 1;
                        }

                        buttonLayer.draw(graphics, pbx, currNum, ff + 3, 0, 0, 0);
                    }

                    if (alphaLevels[selectedIndex] == 255) {
                        buttonLayer.draw(graphics, pbx, pby, 3, 0, 0, 0);
                    }

                    buttonLayer.draw(graphics, pbx, pby + menuWidth, 2, 0, 0, 0);
                }
            }
        } else {
            batsmanOffset = 1;

            queueSize = 0;
            graphics.setColor(94, 117, 33);
            graphics.setClip(0, 0, 480, 800);
            graphics.fillRect(0, 0, 480, 800);

            // scroll the tiled ground, redrawing only the columns and rows that came into view
            int scrollX = bodyPos[0] - 240;
            int scrollY = bodyPos[1] - 400;
            int tileMask;

            if (firstFrame) {
                tileMask = 65535;
            } else {
                tileMask = 255;
            }

            if (scrollX >= (mapWidth << 4) - 480) {
                scrollX = (mapWidth << 4) - 480 - 1;
            }

            if (scrollX < 0) {
                scrollX = 0;
            }

            if (scrollY >= (mapHeight << 4) - 560) {
                scrollY = (mapHeight << 4) - 560 - 1;
            }

            if (scrollY < 0) {
                scrollY = 0;
            }

            int offsetX = scrollX % 496;
            int offsetY = scrollY % 576;
            int colsToDraw = (scrollX >> 4) - (lastScrollX >> 4);
            int rowsToDraw = (scrollY >> 4) - (lastScrollY >> 4);

            if (colsToDraw < 0) {
                colsToDraw = -colsToDraw;
            }

            if (rowsToDraw < 0) {
                rowsToDraw = -rowsToDraw;
            }

            if (colsToDraw > 8 || rowsToDraw > 8) {
                colsToDraw = 31;
                rowsToDraw = 0;
            }

            if (colsToDraw > 0) {
                int bufX = offsetX >> 4 << 4;
                int bufY = offsetY & ~0xf;
                int tile = (scrollY >> 4) * mapWidth + (scrollX >> 4);

                if (scrollX > lastScrollX) {
                    if ((bufX += 480 - (colsToDraw - 1 << 4)) >= 496) {
                        bufX -= 496;
                    }

                    tile += 30 - (colsToDraw - 1);
                }

                int column = tile;
                int n = 0;

                while (n < colsToDraw) {
                    int index = column - mapWidth;

                    for (int cnt = 36; cnt > 0; cnt--) {
                        int cell = (pitchChr[index += mapWidth] & tileMask) << 4;
                        backGraphics.setClip(bufX, bufY, 16, 16);
                        backGraphics.drawImage(pitchImage, bufX - (cell >> 8 << 4), bufY - (cell & 0xff), 20);
                        bufY += 16;

                        if (bufY >= 576) {
                            bufY = 0;
                        }
                    }

                    bufX += 16;

                    if (bufX >= 496) {
                        bufX = 0;
                    }

                    n++;
                    column++;
                }
            }

            if (rowsToDraw > 0) {
                int bufX = offsetX >> 4 << 4;
                int bufY = offsetY & ~0xf;
                int tile = (scrollY >> 4) * mapWidth + (scrollX >> 4);

                if (scrollY > lastScrollY) {
                    if ((bufY += 560 - (rowsToDraw - 1 << 4)) >= 576) {
                        bufY -= 576;
                    }

                    tile += (35 - (rowsToDraw - 1)) * mapWidth;
                }

                int row = tile;
                int n = 0;

                while (n < rowsToDraw) {
                    int index = row;
                    index--;

                    for (int cnt = 31; cnt > 0; cnt--) {
                        int cell = (pitchChr[++index] & tileMask) << 4;
                        backGraphics.setClip(bufX, bufY, 16, 16);
                        backGraphics.drawImage(pitchImage, bufX - (cell >> 8 << 4), bufY - (cell & 0xff), 20);
                        bufX += 16;

                        if (bufX >= 496) {
                            bufX = 0;
                        }
                    }

                    bufY += 16;

                    if (bufY >= 576) {
                        bufY = 0;
                    }

                    n++;
                    row += mapWidth;
                }
            }

            graphics.drawImage(backBuffer, -offsetX, -offsetY, 20);
            graphics.drawImage(backBuffer, -offsetX + 496, -offsetY, 20);
            graphics.drawImage(backBuffer, -offsetX, -offsetY + 576, 20);
            graphics.drawImage(backBuffer, -offsetX + 496, -offsetY + 576, 20);
            lastScrollX = scrollX;
            lastScrollY = scrollY;

            graphics.setColor(13434828);
            int d = (bodyPos[0] - 240);
            int u = (bodyPos[1] - 400);

            int x = 13 - d;
            int y = 78 - u;

            y -= 100;

            int lx = 0;
            int ly = 0;
            int k = 0;

            int MAX_OF_FROM = 360 + 157;
            int MAX_OF_BY = 512;
            int MIN_OF_BY = 7;
            int rx = 868;
            int ry = 217;

            x += rx;
            y += ry;

            // boundary ellipse
            for (int i = 0; i < MAX_OF_FROM; i += MIN_OF_BY) {
                int qx = x + ((rx * MathUtil.cos(i & (MAX_OF_BY - 1))) >> 16);
                int qy = y + ((ry * MathUtil.sin(i & (MAX_OF_BY - 1))) >> 16);

                if (k != 0) {
                    graphics.drawLine(qx, qy, lx, ly);
                } else {
                    k = 1;
                }

                lx = qx;
                ly = qy;
            }

            for (int t = 0; t < 11; ++t) {
                projectRelative(entities[t][0], entities[t][1], 0);
                screenPos[1] -= 100;

                if (screenPos[1] >= 0) {
                    drawQueue[queueSize][0] = screenPos[0];
                    drawQueue[queueSize][1] = screenPos[1];
                    drawQueue[queueSize][2] = 0;
                    drawQueue[queueSize][3] = t;

                    ++queueSize;

                    isoShadowImage.draw(graphics, screenPos[0], screenPos[1], 0, 0, 3, 0);
                }
            }

            for (int t = 11; t <= 12; ++t) {
                projectRelative(entities[t][0], entities[t][1], 0);
                screenPos[1] -= 100;

                if (screenPos[1] >= 0) {
                    drawQueue[queueSize][0] = screenPos[0];
                    drawQueue[queueSize][1] = screenPos[1];
                    drawQueue[queueSize][2] = 1;
                    drawQueue[queueSize][3] = t;

                    ++queueSize;

                    isoShadowImage.draw(graphics, screenPos[0], screenPos[1], 0, 0, 3, 0);
                }
            }

            if (phase == 22) {
                projectRelative(entities[13][0], entities[13][1], 0);
                screenPos[1] -= 100;

                if (screenPos[1] >= 0) {
                    drawQueue[queueSize][0] = screenPos[0];
                    drawQueue[queueSize][1] = screenPos[1];
                    drawQueue[queueSize][2] = 1;
                    drawQueue[queueSize][3] = 13;

                    ++queueSize;

                    isoShadowImage.draw(graphics, screenPos[0], screenPos[1], 0, 0, 3, 0);
                }
            }

            for (int t = 14; t <= 15; ++t) {
                projectRelative(entities[t][0], entities[t][1], 0);
                screenPos[1] -= 100;

                if (screenPos[1] >= 0) {
                    drawQueue[queueSize][0] = screenPos[0];
                    drawQueue[queueSize][1] = screenPos[1];
                    drawQueue[queueSize][2] = 2;
                    drawQueue[queueSize][3] = t;

                    ++queueSize;

                    isoShadowImage.draw(graphics, screenPos[0], screenPos[1], 0, 0, 3, 0);
                }
            }

            projectRelative(0, +1006, 0);
            screenPos[1] -= 100;

            if (screenPos[1] >= 0) {
                drawQueue[queueSize][0] = screenPos[0];
                drawQueue[queueSize][1] = screenPos[1];
                drawQueue[queueSize][2] = 3;
                drawQueue[queueSize][3] = 1;

                ++queueSize;
            }

            projectRelative(0, -1006, 0);
            screenPos[1] -= 100;

            if (screenPos[1] >= 0) {
                drawQueue[queueSize][0] = screenPos[0];
                drawQueue[queueSize][1] = screenPos[1];
                drawQueue[queueSize][2] = 3;
                drawQueue[queueSize][3] = 0;

                ++queueSize;
            }

            if (ballState[11] == 0) {
                projectRelative(ballState[0] >> 16, ballState[1] >> 16, 0);
                screenPos[1] -= 100;

                if (screenPos[1] >= 0) {
                    drawQueue[queueSize][0] = screenPos[0];
                    drawQueue[queueSize][1] = screenPos[1];
                    drawQueue[queueSize][2] = 4;
                    drawQueue[queueSize][3] = 0;

                    ++queueSize;
                }
            }

            // sort the draw queue by screen y
            int a = 1;

            while (a < queueSize) {
                if (drawQueue[a][1] < drawQueue[a - 1][1]) {
                    int temp[] = drawQueue[a - 1];
                    drawQueue[a - 1] = drawQueue[a];
                    drawQueue[a] = temp;

                    if (--a == 0) {
                        a = 2;
                    }

                    continue;
                }

                a++;
            }

            for (int i = 0; i < queueSize; ++i) {
                int t = drawQueue[i][3];

                switch (drawQueue[i][2]) {
                    case 0:
                        fielderModel.draw(graphics, drawQueue[i][0], drawQueue[i][1],
                            entities[t][6], entities[t][7], directionMap[(entities[t][10] + 32) >> 6 & 7], 0);

                        break;
                    case 1:
                        heroSprite.draw(graphics, drawQueue[i][0], drawQueue[i][1], entities[t][6],
                            entities[t][7], entities[t][10], 0);

                        break;
                    case 2:
                        enemySprite.draw(graphics, drawQueue[i][0], drawQueue[i][1],
                            entities[t][6], entities[t][7], entities[t][10], 0);

                        break;
                    case 3:
                        exitSprite.draw(graphics, drawQueue[i][0], drawQueue[i][1], 0, 0, 33, 0);

                        break;
                    case 4:
                        graphics.setGrayScale(0x00);
                        graphics.fillRect(drawQueue[i][0] - 1, drawQueue[i][1] - 1, 2, 2);
                        graphics.setGrayScale(0xFF);

                        projectRelative(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
                        screenPos[1] -= 100;
                        graphics.fillRect(screenPos[0] - 1, screenPos[1] - 1, 2, 2);

                        break;
                    default:
                        break;
                }
            }

            if (bounceSpeed < 4) {
                drawStatusBar(graphics);
            }

            if ((phase == 1 || phase == 2 || phase == 27 || phase == 28 || phase == 3 ||
                phase == 31 || (bounceSpeed == 5 && (challengeProgress == 6 && (frameCounter2 & 3) != 0))
                || (bounceSpeed == 7 && (challengeProgress == 3 && (frameCounter2 & 3) != 0)))) {
                graphics.setClip(0, 0, 480, 800);

                int y0 = 800 - lineHeight - 112;
                int x0 = 120;
                int x1 = 360;

                progressBar.draw(graphics, x0, y0, 0, 0, 36, 0);

                int cWidth = progressBar.frameWidth(1);

                graphics.setClip(0, 0, 360, 800);

                for (int i0 = x0; i0 < x1; i0 += cWidth) {
                    progressBar.draw(graphics, i0, y0, 1, 0, 36, 0);
                }

                graphics.setClip(0, 0, 480, 800);
                progressBar.draw(graphics, 360, y0, 2, 0, 36, 0);

                cWidth = progressBar.frameHeight(0) / 3;

                int flashed = 4;

                if (animTimers[18] > 0 || (animTimers[18] == 0 && entities[11][1] > 0)) {
                    flashed = 0;
                }

                x0 = 240 - (entities[11][1] / 7);
                y0 = 800 - lineHeight - cWidth - 112;
                heroSprite.draw(graphics, x0, y0, entities[11][6], entities[11][7], flashed, 0);

                flashed += 4;
                flashed &= 0x07;

                x0 = 240 + (entities[11][1] / 7);
                heroSprite.draw(graphics, x0, y0, entities[11][6], entities[11][7], flashed, 0);
            }
        }

        switch (phase) {
            case 4:
                switch (prevState) {
                    case 5:
                    case 35:
                        drawSelectionMarker(graphics, barY);
                        break;
                    case 8:
                    case 29:
                        drawPanel(graphics);
                        break;
                    default:
                        break;
                }

                if (bounceSpeed == 6 && challengeProgress == 1 && (frameCounter2 & 3) != 0) {
                    drawSelectionMarker(graphics, 651);
                }

                if ((bounceSpeed == 5 && (challengeProgress == 3 && (frameCounter2 & 3) != 0 || (challengeProgress > 3) && challengeProgress < 5)) ||
                    (bounceSpeed == 6 && challengeProgress == 2 && (frameCounter2 & 3) != 0)) {
                    drawPanel(graphics);
                }

                if ((bounceSpeed == 5 && challengeProgress == 5 && (frameCounter2 & 3) != 0) ||
                    (bounceSpeed == 6 && challengeProgress == 3 && (frameCounter2 & 3) != 0) ||
                    (bounceSpeed == 7 && challengeProgress < 3 && (frameCounter2 & 3) != 0)) {
                    drawProgressBar(graphics);
                }

                graphics.setColor(0);
                graphics.fillRect(0, 775, 480, 25);
                graphics.setClip(0, 775, 480, 25);

                if (pbgImage != null) {
                    graphics.drawImage(pbgImage, 0, 800 - pbgImage.getHeight() + 12, 0);
                }

                GameView.overlayMode = 1;
                GameView.drawOverlay(graphics);

                if (GameView.screenId == 12) {
                    drawMiniMap(graphics, true);
                }

                break;
            case 5:
            case 35:
                if (GameCanvas.mode == 6) {
                    pendingRedraw = true;
                    drawSelectionMarker(graphics, barY);
                }

                break;
            case 8:
            case 29:
                drawPanel(graphics);

                break;
            case 9:
            case 25:
            case 26:
                graphics.setClip(0, 0, 480, 800);
                drawProgressBar(graphics);

                break;
            case 12:
            case 19: {
                // One line of text when animStep2 is -1, otherwise two.
                int lines = animStep2 == -1 ? 1 : 2;
                graphics.setClip(0, 0, 480, 800);

                drawFramedRect(graphics, 10, 800 - (lineHeight << 1) - 5 - 400, 460, (lineHeight << 1) + 3);

                graphics.setClip(0, 0, 480, 800);

                if (lines == 2) {
                    GameView.drawIcon(graphics, 240, 800 - (lineHeight << 1) - 3 - 400, 36,
                        batsmanIds[1 - activeSide2], 17);
                    GameView.drawIcon(graphics, 240, 800 - lineHeight - 3 - 400, 593, aimLane, 17);
                } else {
                    GameView.drawIcon(graphics, 240, 800 - lineHeight - (lineHeight >> 1) - 3 - 400,
                        593, aimLane, 17);
                }

                break;
            }
            case 21: {
                int y_ = lineHeight << 2;
                y_ += 10;
                int y0 = 400 - (y_ >> 1);
                drawFramedRect(graphics, 60, y0, 360, y_);

                int x0 = 60 + 5;
                int x1 = 480 - 60 - 5;
                graphics.setClip(0, 0, 480, 800);

                GameView.drawIcon(graphics, 240, y0, 593, (confirmPending && !confirmed) ? 11 : 3, 17);

                GameView.drawIcon(graphics, x0, y0 += lineHeight + 5, GameView.iconIds[batsmanIds[activeSide2]], batterSpeeds[currentItem], 20);

                int score = battingRuns[activeSide2][findBatsmanSlot(batterSpeeds[currentItem])];

                for (int j = 3; j >= 0; --j) {
                    char ch = (char) ('0' + (score % 10));
                    if (score <= 0 && j != 3) {
                        effectPool.setChar(j, ' ');
                    } else {
                        effectPool.setChar(j, ch);
                    }

                    score /= 10;
                }

                GameView.drawText(effectPool, x1, y0, 0x18);

                byte state = ballDataCopy[activeSide2][findBatsmanSlot(batterSpeeds[currentItem])];

                if (confirmPending && !confirmed) {
                    break;
                }

                byte shown = state;

                if (state == 1 || state == 3) {
                    shown = 0;
                }

                GameView.drawIcon(graphics, x0, y0 += lineHeight, 614, shown, 20);

                GameView.drawIcon(graphics, x1, y0, GameView.iconIds[batsmanIds[1 - activeSide2]], bowlerIndex2, 0x18);

                if (state == 1 || state == 3) {
                    GameView.drawIcon(graphics, x0, y0 += lineHeight, 614, state, 20);

                    if (state != 3) {
                        GameView.drawIcon(graphics, x1, y0, GameView.iconIds[batsmanIds[1 - activeSide2]], ballSpeeds[hitStreak], 0x18);
                    }
                }

                break;
            }
            case 22:
                drawPlayerPanel(graphics, batterSpeeds[strikerSlot], 0);

                break;
            case 23: {
                int si = 8;

                int index = 0;

                if (batsmanX[selectedIndex] != 0) {
                    index = 1;
                }

                int len = GameView.measureIcon(0, 593, index + 8, 0);
                len += 6;
                drawFramedRect(graphics, 240 - (len >> 1) - 1 - 2,
                    400 - (lineHeight >> 1) - 1, len + 2, lineHeight + 2);

                GameView.drawIcon(graphics, 240 - (len >> 1) + (si >> 1) - 1 - 2, 400 - (lineHeight >> 1) - 1,
                    593, index + 8, 20);

                break;
            }
            case 27:
            case 28: {
                graphics.setClip(0, 0, 480, 800);
                drawProgressBar(graphics);

                break;
            }
            case 32:
            case 33: {
                graphics.translate((480 - batsmanLineY) / 2 + boundaryY, boxTop);
                graphics.setClip(0, 0, batsmanLineY - (boundaryY << 1), bowlLineY);
                graphics.setColor(6715187);
                graphics.fillRect(0, 0, batsmanLineY - (boundaryY << 1), bowlLineY);
                BallController.draw(graphics);

                graphics.translate(-((480 - batsmanLineY) / 2 + boundaryY), -boxTop);
                graphics.setClip(0, 0, 480, 800);
                graphics.translate((480 - batsmanLineY) / 2 + boundaryY, boxTop);
                graphics.setColor(0, 0, 0);

                graphics.fillRect(-boundaryY - 3, -boundaryX - 3, batsmanLineY + 6, boundaryX + 3);
                graphics.fillRect(-boundaryY - 3, bowlLineY - 3, batsmanLineY + 6, boundaryX + 3);
                graphics.fillRect(-boundaryY - 3, 0, boundaryY + 3, bowlLineY);
                graphics.fillRect(batsmanLineY - (boundaryY << 1), 0, boundaryY + 3, bowlLineY);

                GameView.drawIcon(graphics, 0, -boundaryX - 3, 707, 0, 20);
                graphics.translate(-((480 - batsmanLineY) / 2 + boundaryY), -boxTop);
                graphics.setClip(0, 0, 480, 800);

                if (draggingSlider) {
                    hudBottomY = bowlLineY + boundaryX + boxTop;
                    batArrowSprite.draw(graphics, 3, hudBottomY, 0, 0, 0, 0);
                    batArrowSprite.draw(graphics, 477 - batArrowSprite.frameWidth(0), hudBottomY, 1, 0, 0, 0);

                    if (BallController.scrollOffset > -65) {
                        batArrowSprite.draw(graphics, (480 + batArrowSprite.frameHeight(0)) >> 1,
                            boxTop - boundaryX - (batArrowSprite.frameWidth(0) << 1), 0, 0, 0, 5);
                    }

                    if (BallController.scrollOffset < 0) {
                        batArrowSprite.draw(graphics, (480 - batArrowSprite.frameHeight(0)) >> 1,
                            boxTop + bowlLineY + boundaryX + (batArrowSprite.frameWidth(0) << 1), 0, 0, 0, 6);
                    }
                }

                break;
            }
            case 37: {
                int y0 = 200;
                int x0 = 10;
                int u = frameCounter == 1 ? 6 : 7;

                drawFramedRect(graphics, x0, y0, lineHeight << 2, lineHeight * 3);
                graphics.setClip(0, 0, 480, 800);
                GameView.drawIcon(graphics, x0 + (lineHeight << 1), y0 + lineHeight, 593, u, 17);

                break;
            }
            case 38:
            case 39: {
                int y_ = (lineHeight << 1) + 10;
                int y0 = 800 - (lineHeight << 1) - y_;
                drawFramedRect(graphics, 60, y0, 360, y_);
                graphics.setClip(0, 0, 480, 800);
                int index = phase == 38 ? 20 - 1 : 20;

                GameView.drawIcon(graphics, 240, y0, GameView.iconIds[batsmanIds[activeSide2]],
                    batterSpeeds[batsmanIndex], 17);

                GameView.drawIcon(graphics, 240, y0 + (lineHeight + 5), 593, index, 17);

                break;
            }
            default:
                break;
        }

        if (batsmanOffset == 0 && phase != 4) {
            if (pendingRedraw && bowlerIndex2 >= 0) {
                pendingRedraw = false;
                drawPlayerPanel(images[2].getGraphics(), bowlerIndex2, 1);
            }

            graphics.drawImage(images[2], 0, 775, 0x24);

            // draw slim bottom UI

            graphics.setColor(0);
            graphics.fillRect(0, 775, 480, 25);
            graphics.setClip(0, 775, 480, 25);

            if (pbgImage != null) {
                graphics.drawImage(pbgImage, 0, 800 - pbgImage.getHeight() + 12, 0);
            }
        }

        frameCounter2++;

        if (phase == 34) {
            hudY = 600;

            if (bodyPos[0] > bodyPos[2]) {
                batArrowSprite.draw(graphics, 3, hudY, 0, 0, 0, 0);
            }

            if (bodyPos[0] < bodyPos[4]) {
                batArrowSprite.draw(graphics, 477 - batArrowSprite.frameWidth(0), hudY, 1, 0, 0, 0);
            }

            if (bodyPos[5] - bodyPos[3] > 0) {
                if (bodyPos[1] > bodyPos[3]) {
                    batArrowSprite.draw(graphics, (480 + batArrowSprite.frameHeight(0)) >> 1, 3, 0, 0, 0, 5);
                }

                if (bodyPos[1] < bodyPos[5]) {
                    batArrowSprite.draw(graphics, (480 - batArrowSprite.frameHeight(0)) >> 1, 800 - 3, 0, 0, 0, 6);
                }
            }
        }

        if (phase != 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 775, 480, 25);
            graphics.setClip(0, 775, 480, 25);

            if (pbgImage != null) {
                graphics.drawImage(pbgImage, 0, 800 - pbgImage.getHeight() + 12, 0);
            }
        }

        if (phase != 4) {
            GameView.drawFooter(graphics);
        }
    }

    private static void drawSelectionMarker(Graphics graphics, int position) {
        if (GameCanvas.mode == 6) {
            graphics.setClip(0, 0, 480, 800);
            if (bowlerIndex2 >= 0) {
                int markerX = 240 + hitDirection * 80;
                if (bowlerProps[bowlerIndex2][3] == 0) {
                    markerX -= 60;
                } else {
                    markerX += 60;
                }
                if (phase != 35) {
                    hudY = 600;
                    batArrowSprite.draw(graphics, 3, hudY, 0, 0, 0, 0);
                    batArrowSprite.draw(graphics, 477 - batArrowSprite.frameWidth(0), hudY,
                            1, 0, 0, 0);
                }
                bowlArrowImage.draw(graphics, markerX, position, 0, 0, 17, 0);
            }
        }
    }

    static void drawFramedRect(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(0, 0, 480, 800);
        graphics.setColor(229, 230, 234);
        graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
        graphics.setColor(14, 54, 79);
        graphics.fillRect(x - 1, y - 1, width + 2, height + 2);
    }

    private static void drawMenuItems(Graphics graphics) {
        int x = ballPosition[0];
        int y = ballPosition[1];
        graphics.setClip(0, 0, 480, 800);
        // projectToScreen overwrites screenPos, so the centre x is saved first. Every arrow is lifted
        // 112 pixels.
        projectToScreen(x, y, 0);
        int centerX = screenPos[0];
        projectToScreen(x, y - 144, 0);
        screenPos[1] -= 112;
        // The up arrow never blinks. activePlayer 1, 2 and 3 match the x-36, y+144 and x+36
        // arrows, each hidden 8 frames in 16.
        arrowSprite.draw(graphics, centerX, screenPos[1], 3, 0, 0, 0);
        // The highlighted arrow blinks
        if (activePlayer != 1 || (ballFlags & 8) == 0) {
            projectToScreen(x - 36, y, 0);
            screenPos[1] -= 112;
            arrowSprite.draw(graphics, screenPos[0], screenPos[1], 0, 0, 0, 0);
        }
        if (activePlayer != 2 || (ballFlags & 8) == 0) {
            projectToScreen(x, y + 144, 0);
            screenPos[1] -= 112;
            arrowSprite.draw(graphics, centerX, screenPos[1], 2, 0, 0, 0);
        }
        if (activePlayer != 3 || (ballFlags & 8) == 0) {
            projectToScreen(x + 36, y, 0);
            screenPos[1] -= 112;
            arrowSprite.draw(graphics, screenPos[0], screenPos[1], 1, 0, 0, 0);
        }
    }

    private static void checkLaunchReady() {
        // Stage one runs once, when all integer speeds are zero and the height is under 1 unit
        // plus 8 raw units. Setting slot 10 also freezes stepPhysics.
        if (ballState[3] >> 16 == 0 && ballState[4] >> 16 == 0
                && ballState[5] >> 16 == 0 && ballState[2] - 8 >> 16 <= 0
                && ballState[10] == 0) {
            ballState[10] = 1;
            lastTick = baseY;
        }
        if (ballState[10] == 1
                && batsmanOffset == 0
                && baseY - lastTick >= 15
                && !isBusy()) {
            endBall();
        }
    }

    /** True while the batsman's shot animation still plays, so the dead ball waits for it. */
    private static boolean isBusy() {
        return lastEvent > 0 && animTimers[7] < arrowSprites.getFrameCount(animTimers[6]);
    }

    /** Closes a delivery that came to rest in the pitch view, as the other dead-ball paths do. */
    private static void endBall() {
        lastTick = baseY;
        setPhase(40);
    }

    private static void computeBrightness(int timingError) {
        int chance = 255 - (timingError >> 2)
                + fieldingEntries[batterSpeeds[selectedIndex]][0] / 3 + (1 - shotStyle << 5);
        if (chance > 255) {
            chance = 255;
        }
        animTimers[12] = chance;
    }

    private static void planShot(int targetX, int targetY) {
        wicketFell = false;
        int baseSpeed = 13 + (bowlerProps[bowlerIndex2][0] << 1) / 4;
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
        if ((bowlerProps[bowlerIndex2][3] == 0 && hitDirection == 1)
                || (bowlerProps[bowlerIndex2][3] == 1 && hitDirection == -1)) {
            ballState[0] = ballState[0] >> 2;
        }
        ballState[1] = -36962304;
        ballState[11] = 0;
        int yaw = MathUtil.atan2((targetX << 16) - ballState[0] >> 4,
                (targetY << 16) + 36962304 >> 4);
        int pitch = MathUtil.atan2(38400,
                ((targetY << 16) + 36962304) / MathUtil.sin(yaw + 128 & 0x1ff) << 8);
        ballState[3] = speed * MathUtil.sin(yaw & 0x1ff);
        ballState[5] = -(speed * MathUtil.sin(pitch & 0x1ff));
        ballState[4] = speed * MathUtil.sin(pitch + 128 & 0x1ff);
        if (!ballWasBowled) {
            animStepLimit = 6 - ammo;
            gridCells[animStepLimit][0] = ballState[0];
            gridCells[animStepLimit][1] = ballState[3];
            gridCells[animStepLimit][2] = ballState[4];
            gridCells[animStepLimit][3] = ballState[5];
            gridCells[animStepLimit][4] = levelIdx;
            BallController.recordDelivery(animStepLimit, targetX << 16,
                    targetY << 16);
        }
        if (hitDirection == -1) {
            hitCounts[1 - activeSide][1]++;
        } else {
            hitCounts[1 - activeSide][0]++;
        }
        int step = 0;
        int shot;
        if (!isBatsmanLeaving) {
            for (int k = 0; k < 13; k++) {
                renderState[k] = ballState[k];
            }

            int style = alphaLevels[selectedIndex] / 96;
            if (gameMode != 1) {
                style = fieldingEntries[batterSpeeds[selectedIndex]][4];
                int roll = randomInRange(0, 255);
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
                stepPhysics(renderState);
                int[] state = renderState;
                int stepIndex = step;
                // shotSequences[style] lists shot ids ending in 0. Each id owns six shorts in
                // shotData, and 884 minus entry 1 is the y where the shot is tried.
                shotId = shotSequences[shotStyle][shotCursor];
                for (int reachY = 884 - shotData[shotId * 6 + 1];
                        shotId != 0 && state[1] >> 16 >= reachY;
                        reachY = 884 - shotData[shotId * 6 + 1]) {
                    int hand = fieldingEntries[batterSpeeds[selectedIndex]][3];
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
                                - (animTimers[0] + shotData[shotId * 6]);
                        offsetZ = (state[2] >> 16)
                                - shotData[shotId * 6 + 2];
                    } else {
                        offsetX = (state[0] >> 16)
                                - (animTimers[0] - shotData[shotId * 6]);
                        offsetZ = (state[2] >> 16)
                                - shotData[shotId * 6 + 2];
                    }
                    int distance = Math.abs(offsetX) + Math.abs(offsetZ);
                    if (shotData[shotId * 6 + 5] == 0) {
                        distance += Math.abs(offsetX);
                    } else {
                        distance += Math.abs(offsetZ);
                    }
                    int score = 200 - distance;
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

                if (++step >= 100 || shotId == 0) {
                    break;
                }
            } while (true);
            int pick = 0;
            if ((MathUtil.random() & 3) != 0) {
                pick = 0;
            } else {
                pick = 1;
            }
            shot = bestShots[pick][0];
            if (shot == 0) {
                animTimers[15] = 0;
                animTimers[17] = 1;
                nextEventTime = 999;
            } else {
                int move = bestShots[pick][2];
                int reach = 30 + fieldingEntries[batterSpeeds[selectedIndex]][1]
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
                int shotShift = shotData[shot * 6 + 4];
                if (fieldingEntries[batterSpeeds[selectedIndex]][3] == 0) {
                    shotShift = -shotShift;
                }
                animTimers[15] = move + shotShift;
                int limitX;
                int limitZ;
                if (shotData[shot * 6 + 5] == 0) {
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
                nextEventTime = bestShots[pick][4]
                        - arrowSprites.getKeyFrame(shotData[shot * 6 + 3]);
            }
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
    public static void stepPhysics(int[] ball) {
        ball[6] = ball[0];
        ball[7] = ball[1];
        ball[8] = ball[2];
        if (ball[10] == 0 && ball[11] == 0) {
            ball[3] += ball[12];
            if (ball[1] >> 16 > 1006 || ball[4] <= 0) {
                ball[12] = 0;
            }
            ball[0] += ball[3];
            ball[1] += ball[4];
            ball[2] += ball[5];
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
                            boost = randomInRange(spread - 5, spread + 5);
                        }
                    }
                    if (phase == 9) {
                        KeyInput.playSound(0);
                    }
                    ball[5] <<= 3;
                    switch (levelIdx) {
                        case 1:
                            ball[3] -= (-2 + (bowlerProps[bowlerIndex2][2] >> 3)
                                    + boost + 3) << 15;
                            break;

                        case 2:
                            ball[4] += 196608;
                            break;

                        case 3:
                            ball[3] += (-2 + (bowlerProps[bowlerIndex2][2] >> 3)
                                    + boost + 3) << 15;
                            break;

                        case 4:
                            ball[3] -= (-2 + bowlerProps[bowlerIndex2][2] / 5
                                    + boost + 3) << 15;
                            break;

                        case 5:
                            ball[4] += (bowlerProps[bowlerIndex2][2] >> 1 << 16)
                                    + (boost << 16)
                                    + 196608;
                            break;

                        case 6:
                            ball[3] += (-2 + bowlerProps[bowlerIndex2][2] / 5
                                    + boost + 3) << 15;
                            break;

                        default:
                            break;
                    }
                } else {
                    bounced = false;
                }
                ball[2] = 0;
                if (batsmanOffset == 0) {
                    ball[5] = -(ball[5] >> 1) * 179 >> 8;
                } else {
                    ball[5] = -ball[5] * 179 >> 8;
                }
                int previous = ball[3];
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
                    // die out and lets checkLaunchReady find every integer part at zero.
                    if (ball[axis + 3] <= 196608
                            && ball[axis + 3] >= -196608) {
                        ball[axis + 3] = 0;
                    }
                }

                ball[12] = 0;
                ball[9]++;
                onBounce(0);
                if (ball[9] > 1) {
                    assignAnchors();
                }
            }
        }
    }

    /**
     * Called on every ground contact, also for the prediction copy in planShot, so it must leave
     * the live state alone; the bounce sound is played by stepPhysics itself.
     */
    private static void onBounce(int contact) {
    }

    /**
     * The pitch view's tick for the scene: keeps the fielders' idle animations going while the
     * view hides them, tests the stumps as the ground view does, and sends the fielders nearest
     * to where a struck ball comes down after it, so that they can reach it before it lands.
     */
    private static void moveFielders() {
        for (int i = 2; i < 11; i++) {
            entities[i][7]++;
        }
        tryStartRound();
        if (ballInFlight) {
            computeTrail(0);
            assignAnchors();
        }
    }

    private static void updateHitTimer() {
        if (animTimers[6] == 18) {
            animTimers[7]++;
            int lastFrame = arrowSprites.getFrameCount(18) - 1;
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
        if (animTimers[6] == 17
                && event > arrowSprites.getFrameValue(17,
                animTimers[7] - 1, 2)
                && (phase == 8 || phase == 29)) {
            KeyInput.playSound(2);
        }
        event = arrowSprites.getFrameValue(17, animTimers[7] - 1,
                2);
    }

    private static void updateProjectile() {
        cooldownState[7]++;
        if (cooldownState[6] == 6
                && cooldownState[7] >= ballSprite.getFrameCount(6)) {
            cooldownState[6] = 0;
            cooldownState[7] = 0;
        }
        int slot;
        do {
            if (cooldownState[9] == 0) {
                break;
            }
            int frameCount = ballSprite.getFrameCount(cooldownState[6]);
            if (cooldownState[7] < frameCount) {
                break;
            }
            ballState[3] = 0;
            ballState[4] = 0;
            ballState[5] = 0;
            if (!ballInFlight || ballState[9] != 1 || ballWasBowled) {
                return;
            }
            slot = findBatsmanSlot(batterSpeeds[selectedIndex]);
            ballData[activeSide2][slot] = 0;
            ballDataCopy[activeSide2][slot] = 1;
            currentItem = selectedIndex;
            wicketFell = true;
            hitStreak = 0;
            statCounters[4]++;
            lastTick = baseY;
            setPhase(21);
            animStep2 = -1;
            aimLane = 3;
            cooldown = 16;
            return;
        } while (true);
    }

    private static void tickElapsed() {
        if (hasMoved && ballSpeed > 0) {
            bowlerTimer++;
        }
    }

    private static void applyOutcome() {
        int j = 0;
        if (lastEvent > 0) {
            if (animTimers[17] == 1) {
                j = 2;
            }
            if (!bonusChecked && phase == 10
                    && animTimers[7] >= arrowSprites
                    .getKeyFrame(animTimers[6]) - 1) {
                bonusChecked = true;
                if (animTimers[17] != 1) {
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
                                + (randomInRange(1, 6) - 8 << 16);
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
                int power = (((fieldingEntries[batterSpeeds[selectedIndex]][2] >> 1)
                        + 30 + randomInRange(1, 10) - 5) << 16)
                        / 100;
                power >>= 8;
                power *= 128 + (animTimers[12] >> 1);
                if (bowlerProps[bowlerIndex2][4] != 8) {
                    power += power >> 1;
                }
                if (assistLevel == 0
                        && gameMode == 1) {
                    power += power >> 1;
                }
                for (int axis = 0; axis < 3; axis++) {
                    ballState[axis + 3] = (direction[axis] >> 8) * (power >> 8);
                }

                if (lastEvent != 13 && lastEvent != 4
                        && ballState[5] < 196608) {
                    ballState[5] = 196608;
                }
                KeyInput.playSound(5 + shotStyle);
                if (aiTargetId == 700) {
                    KeyInput.vibrate(shotStyle * 500 + 500);
                } else {
                    KeyInput.vibrate(shotStyle * aiTargetId + aiTargetId);
                }
                if (fieldingEntries[batterSpeeds[selectedIndex]][3] == 0) {
                    ballState[3] = -ballState[3];
                }
                if (bounceSpeed == 0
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
                    if (travel >> 8 == 0) {
                        travel = 256;
                    }
                    int deltaX = ballState[0] - ballState[6];
                    // overshoot / (travel >> 8) is the fraction of the step past the line scaled by
                    // 256, and deltaX >> 8 brings the product back to 16.16. With travel 10 units,
                    // overshoot 4 and deltaX 5, that is 102 * 1280 = 130560, about 2 units taken
                    // from the current x.
                    int crossX = ballState[0]
                            - overshoot / (travel >> 8) * (deltaX >> 8);
                    int deltaZ = ballState[2] - ballState[8];
                    int crossZ = ballState[2]
                            - overshoot / (travel >> 8) * (deltaZ >> 8);
                    if ((fieldingEntries[batterSpeeds[selectedIndex]][3] == 1
                            && (crossX < -8519680 || crossX > 5898240)
                            || fieldingEntries[batterSpeeds[selectedIndex]][3] == 0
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
                    // An edge goes 15 + randomInRange(1, 10) units sideways toward the side of the
                    // residual x miss and 5 + randomInRange(1, 10) up, with forward speed kept.
                    ballState[3] = randomInRange(1, 10) + 15 << 16;
                } else {
                    ballState[3] = -(randomInRange(1, 10) + 15 << 16);
                }
                ballState[5] = randomInRange(1, 10) + 5 << 16;
                KeyInput.playSound(4);
                break;
        }
    }

    private static void checkIntercept(int shotType, int targetY) {
        if (bounceSpeed >= 4) return;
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
            KeyInput.playSound(3);

            ballState[3] = ballState[3] >> 2;
            ballState[4] = -65536;
            ballState[5] = ballState[5] >> 2;
            int velY = Math.abs(temp1 >> 16);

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
            confirmPending = false;
        }
    }

    /**
     * Returns the ball's x and height at y == targetY by scaling the last step. The ratio keeps 8
     * fractional bits. Example: y goes from 1000 to 1010 with targetY 1006. dyWorld = 4<<16, dist
     * >> 8 = 2560, and the ratio is 262144 / 2560 = 102, about 0.40 of the step, taken back from
     * the current point.
     */
    public static int[] projectTrajectory(int targetY) {
        int [] result = new int[2];
        int dyWorld = ballState[1] - targetY;
        int dist = ballState[1] - ballState[7];
        if (dist >> 8 == 0) dist = 256;
        int dxWorld = ballState[0] - ballState[6];
        int x = ballState[0] - (dyWorld / (dist >> 8)) * (dxWorld >> 8);
        int dzWorld = ballState[2] - ballState[8];
        int z = ballState[2] - (dyWorld / (dist >> 8)) * (dzWorld >> 8);
        result[0] = x;
        result[1] = z;
        return result;
    }

    private static void tryStartRound() {
        if (ballState[1] + 8 >> 16 >= 1006 && ballState[7] + 8 >> 16 < 1006) {
            int[] arrHit = projectTrajectory(65929216);
            if (arrHit[0] >> 16 >= -20 && arrHit[0] >> 16 <= 20 && arrHit[1] >> 16 <= 79) {
                if (!ballWasBowled) {
                    wicketFell = true;
                    int i = findBatsmanSlot(batterSpeeds[selectedIndex]);
                    ballData[activeSide2][i] = 0;
                    ballDataCopy[activeSide2][i] = 0;
                    currentItem = selectedIndex;
                }
                hasMoved = true;
                ballSpeed = ballState[1];
                KeyInput.playSound(1);
                if (arrHit[0] > 0)
                    batterTimer = 2;
                else
                    batterTimer = 1;
                bowlerTimer = 0;
            }
        }
    }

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
            playerIndex2 = 1 - selectedIndex;
        }
        if (entities[11][1] == 834 || entities[11][1] == -834) {
            if (!handleEndState())
                checkLevelResult();
            return;
        }
        wicketFell = true;
        int j = findBatsmanSlot(batterSpeeds[playerIndex2]);
        ballData[activeSide2][j] = 0;
        ballDataCopy[activeSide2][j] = 3;
        currentItem = playerIndex2;
        animStep2 = -1;
        aimLane = 3;
        setPhase(21);
        cooldown = 16;
    }

    private static void checkZoneEntry() {
        if (ballState[1] >> 16 >= 1250 && ballState[7] >> 16 < 1250) {
            int td = ballState[1] - 91750400;
            int dist = ballState[1] - ballState[7];
            if (dist >> 8 == 0)
                dist = 256;
            int dx = ballState[0] - ballState[6];
            int x = (td / (dist >> 8)) * (dx >> 8) + ballState[6];
            x >>= 16;
            boolean hitSpin = false;
            if (x < cooldownState[0]) {
                hitSpin = true;
                x = -x;
            }
            int spd2 = 0;
            if (x < cooldownState[0] + 46) {
                cooldownState[9] = 1;
                spd2 = 1;
            } else if (x < cooldownState[0] + 500) {
                cooldownState[9] = 1;
                spd2 = 2;
            }
            if (cooldownState[9] != 0) {
                ballState[11] = 1;
                cooldownState[6] = spd2;
                cooldownState[8] = hitSpin ? 4 : 0;
                cooldownState[7] = 0;
                KeyInput.vibrate(aiTargetId);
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
        arrowSprites.draw(g, x, y, frame, flags, 2, v57);
    }

    // Perspective projection of a world point onto the screen
    private static void projectToScreen(int x, int y, int z) {
        screenPos[0] = -50;
        screenPos[1] = -50;
        int cameraAngleCos = 64032;
        int cameraAngleSin = 13958;
        int cameraDepthZ = -5908;
        int cameraHeight = 1480;

        y -= cameraDepthZ;
        z -= cameraHeight;
        x = x << 8;
        int v25 = y * cameraAngleCos - z * cameraAngleSin >> 8;
        int v24 = -(y * cameraAngleSin + z * cameraAngleCos) >> 8;
        int v8 = x * 17 * 240 / v25 + 240;
        int v9 = v24 * 17 * 240 / v25 + 640;
        screenPos[0] = v8;
        screenPos[1] = v9;
    }

    private static void projectRelative(int x, int y, int z) {
        projectIso(x, y, z);
        screenPos[0] += 240 - bodyPos[0];
        screenPos[1] += 400 - bodyPos[1];
    }

    // Isometric projection of a world point onto the screen
    private static void projectIso(int x, int y, int z) {
        if (scale == 0)
            scale = 26;

        int r = -46341;
        int u = 46341;

        int x_r = ((x * u - y * r) >> 16);
        int y_r = -((x * r + y * u) >> 16);

        int x_s = (x_r * 868) / 6400;
        int y_s = (y_r * 217) / 6400;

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
        if (batsmanTimers2[activeSide2] < 10) {
            effectPool2.appendText("/");
            effectPool2.appendInt(batsmanTimers2[activeSide2]);
        }
        GameView.setFont(g);
        GameView.drawText(effectPool2, 48, curYAxis, 17);
        if (!isMain) return;
        g = images[1].getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 480, 28);
        GameView.setFont(g);
        int bar2x;
        switch (displayMode) {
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
            effectPool2.appendInt(deliveryCount - 1);
            effectPool2.appendText(".");
            effectPool2.appendInt(6 - ammo);
            GameView.drawText(effectPool2, 5, 0, 20);
            animTarget = 5 + GameView.textWidth(effectPool2);
            GameView.drawIcon(g, 5, 0 + lineHeight, 389, 0, 20);
            bar2x = 5 + GameView.measureIcon(0, 389, 0, 0);
            if (bar2x > animTarget)
                animTarget = bar2x;
            break;
        case 2:
            GameView.drawIcon(g, 5, 0, 655, batsmanIds[1 - activeSide2], 20);
            animTarget = 5 + GameView.measureIcon(0, 655, batsmanIds[1 - activeSide2], 0);
            curYAxis = 0 + lineHeight;
            effectPool2.reset(0);
            effectPool2.appendText(" ");
            effectPool2.appendInt(sideScores[1 - activeSide2]);
            GameView.drawText(effectPool2, 5, curYAxis, 20);
            bar2x = 5 + GameView.textWidth(effectPool2);
            if (bar2x > animTarget)
                animTarget = bar2x;
            break;
        default:
            break;
        }
        animTarget += 5;
        if (animTarget > 480)
            animTarget = 480;
    }

    private static void drawStatusBar(Graphics g) {
        g.setClip(0, 0, 480, 800);
        g.drawImage(images[0], 0, 40, 20);
        g.setClip(96, 40, animPos, 28);
        g.drawImage(images[1], 96 + animPos - animTarget, 40, 20);
        g.setClip(0, 0, 480, 800);
        if (ballWasBowled) {
            GameView.drawIcon(g, 1, 68, 593, 18, 20);
        }
    }

    private static void drawCursor(Graphics g) {
        g.setClip(0, 0, 480, 800);
        projectToScreen(0, 1006, 0);
        screenPos[1] -= 112;
        playerSprites.draw(g, screenPos[0], screenPos[1], batterTimer, bowlerTimer, 2, 0);
    }

    static void drawPlayerPanel(Graphics g, int itemIndex, int setIndex) {
        int maxStat = 100;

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
            if (assistLevel == 0 && gameMode == 0 || assistLevel == 2 && gameMode == 1) {
                maxStat = 50;
            }

            GameView.drawIcon(g, 2, currentY, GameView.iconIds[batsmanIds[activeSide2]], itemIndex, 20);
            currentY += lineHeight;
            GameView.drawIcon(g, 2, currentY, 689, fieldingEntries[itemIndex][3], 20);
            currentY += lineHeight;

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

        if (newState == 3)
            e[14] = fielderModel.getFrameCount(6) - 1;
        else
            e[14] = fielderModel.getFrameCount(e[6]) - 1;

        e[9] = newState;
    }

    private static void updateUnits() {
        for (int unit = 0; unit < 11; unit++) {
            int[] e = entities[unit];
            switch (e[9]) {
            case 0:
                if ((e[11] & 1) != 0) {
                    if (e[0] != e[12] || e[1] != e[13]) {
                        setUnitState(unit, 1);
                        break;
                    }
                }

                e[10] = MathUtil.atan2((ballState[0] >> 16) - e[0], (ballState[1] >> 16) - e[1]);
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
                e[10] = MathUtil.atan2(-e[0], 1096 - e[1]);

                e[7]++;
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

                e[10] = MathUtil.atan2((ballState[0] >> 16) - e[0], (ballState[1] >> 16) - e[1]);
                onUnitTapped(unit);
                break;
            case 6:
                e[7]++;
                e[10] = MathUtil.atan2(0 - e[0], -1006 - e[1]);
                break;
            case 7:
                e[10] = MathUtil.atan2(-e[0], -e[1]);
                if (unit != 0 && unit != 1) {
                    if (!bounced) {
                        bounced = true;
                        ballState[3] = 0;
                        ballState[4] = 0;
                        ballState[5] = 0;
                        ballState[2] = 9830400;
                        e[12] = e[0];
                        e[13] = e[1];
                        int dist_to_bowler = (ballState[1] >> 16) - 1006;
                        int dist_to_batsman = (ballState[1] >> 16) + 1006;

                        if (Math.abs(dist_to_bowler) < Math.abs(dist_to_batsman))
                            fielderIndex = 1;
                        else
                            fielderIndex = 0;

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
        for (int i = 1; i < 2; i++) {
            anchorPoints[i][0] = anchorPoints[i - 1][0] + (10 * ballState[3] >> 16);
            anchorPoints[i][1] = anchorPoints[i - 1][1] + (10 * ballState[4] >> 16);
        }
    }

    // For each anchor point, pick the nearest fielder not already taken.
    private static void assignAnchors() {
        int[] d = new int[2];
        for(int i = 0; i < 2; i++) {
            assignedSlots[i] = 2;
            d[0] = 7400;
            d[1] = 7400;
            int a = 2;
            while(a < 11) {
                int f = 0;
                for(int b = 0; b < i; b++)
                    if(assignedSlots[b] == a) { f = 1; break; }
                if(f == 0) {
                    int dx = entities[a][0] - anchorPoints[i][0];
                    int dy = entities[a][1] - anchorPoints[i][1];
                    int cx = d[0] - anchorPoints[i][0];
                    int cy = d[1] - anchorPoints[i][1];
                    if((dx * dx) + (dy * dy) < (cx * cx) + (cy * cy)) {
                        assignedSlots[i] = a;
                        d[0] = entities[a][0];
                        d[1] = entities[a][1];
                    }
                }
                a++;
            }
        }

        bowlTimer = baseY;
        for(int i = 0; i < 11; i++)
            entities[i][11] &= ~1;
        for(int i = 0; i < 2; i++) {
            entities[assignedSlots[i]][11] = entities[assignedSlots[i]][11] | 0x00000001;
            entities[assignedSlots[i]][12] = anchorPoints[i][0];
            entities[assignedSlots[i]][13] = anchorPoints[i][1];
        }

        entities[0][11] = entities[0][11] | 0x00000001;
        entities[0][12] = 0;
        entities[0][13] = 1096;
        entities[1][11] = entities[1][11] | 0x00000001;
        entities[1][12] = 0;
        entities[1][13] = -1096;
    }

    private static void moveUnitToward(int unit, int x, int y) {
        int[] from = {entities[unit][0], entities[unit][1]};
        int[] to = {x, y};

        int angle = MathUtil.atan2(x - entities[unit][0], y - entities[unit][1]);
        entities[unit][0] += 36 * MathUtil.sin(angle & 0x1ff) >> 16;
        entities[unit][1] += 36 * MathUtil.cos(angle & 0x1ff) >> 16;
        // Do not overshoot the target on either axis.
        for(int i = 0; i < 2; i++) {
            if((from[i] <= to[i] && entities[unit][i] > to[i]) ||
               (from[i] >= to[i] && entities[unit][i] < to[i]))
                entities[unit][i] = to[i];
        }

        if(entities[unit][0] == to[0] && entities[unit][1] == to[1]) {
            setUnitState(unit, 5);
            if(ballState[9] > 1) {
                computeTrail(0);
                assignAnchors();
                return;
            }
        } else {
            entities[unit][10] = angle;
        }
    }

    private static void onUnitTapped(int unit) {
        int[] fielder;
        int unitX = (fielder = entities[unit])[0];
        int unitY = fielder[1];
        int ballX = ballState[0] >> 0x10;
        int ballY = ballState[1] >> 0x10;

        if(ballState[11] == 0 && (!bounced || unit <= 1)
                && (unitX - ballX) * (unitX - ballX) + (unitY - ballY) * (unitY - ballY) <= 10000
                && ballState[2] >> 0x10 <= 200) {
            if(ballState[9] == 1) {
                if((fielder[11] & 0x00000002) != 0) return;
                fielder[11] = fielder[11] | 0x00000002;
                setUnitState(unit, 2);
                if(gameMode != 1) {
                    FadeEffect.start(0);
                    FadeEffect.buildStops(1, 16);
                    renderBarTicks();
                    batterWait = unit;
                    defaultState = phase;
                    setPhase(27);
                    return;
                }
                int roll;
                if((roll = MathUtil.random() & 3) == 3) {
                    batterWait = unit;
                    KeyInput.vibrate(aiTargetId);
                    setPhase(30);
                    return;
                }
                if(roll == 0) {
                    return;
                }
                ballState[9]++;
            }

            ballState[11] = 1;
            if((unit != 0 || fielder[1] != 1096) && (unit != 1 || fielder[1] != -1096))
                hitStreak = unit;
            ballState[3] = 0;
            ballState[4] = 0;
            ballState[5] = 0;
            ballState[0] = fielder[0] << 0x10;
            ballState[1] = fielder[1] << 0x10;
            setUnitState(unit, 3);
        }
    }

    private static void launchUnitAt(int unit, int targetY, int speed) {
        int a;
        a = MathUtil.atan2((0 - ballState[0]) >> 4, (targetY - ballState[1]) >> 4);
        ballState[3] = speed * MathUtil.sin(a & 0x1ff);
        ballState[4] = speed * MathUtil.sin((a + 128) & 0x1ff);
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
        frameCounter2 = 0;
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

        if (bounceSpeed != 1 && bounceSpeed != 2) {
            limit = 20;
        } else {
            limit = 11;
        }

        do {
            for(int n = 0; n < limit; n++) {
                int j = defaultBatOrder[n];
                if((bowlerProps[j][4] & 8) == 8 && j != bowlerIndex2 && isBowlerAvailable(j) && c < 8) {
                    int total = bowlerProps[j][0] + bowlerProps[j][1] + bowlerProps[j][2];

                    int pos = 0;
                    while(pos < c) {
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
        if(weaken && ((assistLevel == 0 && batsmanIds[0] == bowlingTeam) || (assistLevel == 2 && batsmanIds[0] == battingTeam))) {
            shift = 1;
        }

        // Each team has 20 players of 7 bytes each.
        for(int i = 0; i < 20; i++) {
            int offset = battingTeam * 20 * 7;

            for(int c = 0; c < 3; c++) {
                fieldingEntries[i][c] = (cellData[offset + i * 7 + c] & 0xff) >> (shift);
            }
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
        if(FadeEffect.phase != 2) {
            meterSprite.draw(g, barX, y, 0, 0, 0, 0);
            meterSprite.draw(g, barX, y, 9 + FadeEffect.mode, 0, 0, 0);
            g.drawImage(meterImage, barX, y, 20);
            meterSprite.draw(g, barX + barWidth, y, 2, 0, 0, 0);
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
            int p = FadeEffect.interpolate(((x + dw / 2 << 8) / width));
            if(p >= 255) {
                meterSprite.draw(g, x, 0, 7, 0, 0, 0);
            } else {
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
        // acc is halved when ballPhysics[3] is nonzero, which doubles how fast the fill moves.
        int acc = ballPhysics[3] == 0 ? 2256 : 1128;
        int end = w - w / 6;
        // With w 360, end is 300. A ballPhysics[1] of -1128 fills up to the end marker, and -2256
        // with acc 1128 leaves it empty.
        int offset = end * (-1128 - ballPhysics[1]) / acc;
        int fill = end - offset;
        if(fill > w) {
            fill = w;
        }
        g.setClip(x, y, fill, 100);
        g.drawImage(batMeterImageB, x, y + dy, 20);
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
        int pitchTop = mapY - size * 1006 / 6400;
        g2.fillRect(mapX - 1, pitchTop - 1, 3, mapY + size * 1006 / 6400 - pitchTop + 1);

        g2.setColor(0x203EC0);
        int[] first = entities[11];
        g2.fillRect(mapX + first[0] * size / 6400 - 1, mapY - first[1] * size / 6400 - 1, 2, 2);
        int[] second = entities[12];
        g2.fillRect(mapX + second[0] * size / 6400 - 1, mapY - second[1] * size / 6400 - 1, 2, 2);

        g2.setColor(0xF7F227);
        for(int i = 0; i < 11; i++) {
            g2.fillRect(mapX + entities[i][0] * size / 6400 - 1, mapY - entities[i][1] * size / 6400 - 1, 2, 2);
        }
    }

    private static void loadLevel() {
        if(animStep <= animStepLimit && !started) {
            if(confirmPending)
                started = true;
            BallController.setup(gridCells[animStep][0], -36962304, 9830400, gridCells[animStep][3], animStep);
            for(int i = 0; i < 13; i++) {
                renderState[i] = ballState[i];
            }
            renderState[0] = gridCells[animStep][0];
            renderState[1] = -36962304;
            renderState[2] = 9830400;
            renderState[3] = gridCells[animStep][1];
            renderState[4] = gridCells[animStep][2];
            renderState[5] = gridCells[animStep][3];

            levelIdx = (byte) gridCells[animStep][4];
            renderState[9] = 0;
            renderState[10] = 0;
            renderState[12] = 0;
            renderState[11] = 0;
            return;
        }
        animStep = 6;
    }

    public static void save(int slot) {
        // Slot 0 uses 3993 of the 4096 bytes: 8 header bytes, 3840 for cardData (12*20*4 ints of 4
        // bytes), then 145 more. The other slot uses 508. The full 4096-byte buffer is written
        // either way, so the unused tail is zeros.
        byte data[] = new byte[4096];
        if (slot == 0) {
            int pos = 0;
            byte buf[] = data;
            buf[pos++] = (byte) cupTeamAndOptions;
            buf[pos++] = (byte) cupStage;
            buf[pos++] = (byte) groupRound;
            buf[pos++] = (byte) stageMatch;
            buf[pos++] = (byte) oversChoice;
            buf[pos++] = (byte) cupOvers;
            if (cupPowerPlays) {
                buf[pos++] = 1;
            } else {
                buf[pos++] = 0;
            }
            if (quickPowerPlays) {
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
                    buf[pos++] = (byte) cupGroups[i][j];
                }
            }
            for (int i = 0; i < 8; i++) {
                buf[pos++] = (byte) superEight[i];
            }
            for (int i = 0; i < 8; i++) {
                buf[pos++] = (byte) superEightGroups[i];
            }
            for (int i = 0; i < 4; i++) {
                buf[pos++] = (byte) semiFinalists[i];
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 6; j++) {
                    buf[pos++] = (byte) groupFixtures[i][j];
                }
            }
            for (int i = 0; i < 24; i++) {
                for (int j = 0; j < 2; j++) {
                    buf[pos++] = (byte) superEightFixtures[i][j];
                }
            }
            for (int i = 0; i < 4; i++) {
                buf[pos++] = (byte) semiFinals[i];
            }
            for (int i = 0; i < 2; i++) {
                buf[pos++] = (byte) finalists[i];
            }
            // The marker sits between quickMatchSaved and challengeSaved, and load checks it at exactly this
            // offset. Any field added before it in both methods moves that check with it.
            if (cupMatchSaved) {
                buf[pos++] = 1;
            } else {
                buf[pos++] = 0;
            }
            if (quickMatchSaved) {
                buf[pos++] = 1;
            } else {
                buf[pos++] = 0;
            }
            // format marker, checked on load
            buf[pos++] = 22;
            if (challengeSaved) {
                buf[pos++] = 1;
            } else {
                buf[pos++] = 0;
            }
            for (int i = 0; i < 3; i++) {
                buf[pos++] = (byte) cheatFlags[i];
            }
            // challengeIndex is stored in both layouts, so whichever slot is loaded last sets it.
            buf[pos++] = (byte) challengeIndex;
            for (int i = 0; i < 12; i++) {
                buf[pos++] = (byte) slotTeams[i];
            }
            for (int i = 0; i < 3; i++) {
                buf[pos++] = (byte) groupRoundsDone[i];
            }
            for (int i = 0; i < 12; i++) {
                buf[pos++] = (byte) superEightDone[i];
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
            // challengeIndex is also stored in slot 0, so loading either slot overwrites it.
            buf[tailPos++] = (byte) challengeIndex;
            buf[tailPos++] = (byte) challengeResult;
            int gridPos = writeInt(buf, tailPos, animTick);
            for (int i = 0; i < 7; i++) {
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
        if (GameCanvas.touchOffset > 0) {
            GameCanvas.touchOffset--;
        }
    }

    public static void load(int slot) {
        byte data[];
        if ((data = ResourceLoader.read(menuLabels[slot])) != null) {
            if (slot == 0) {
                int pos = 0;
                byte buf[] = data;
                cupTeamAndOptions = data[pos++];
                cupStage = buf[pos++];
                groupRound = buf[pos++];
                stageMatch = buf[pos++];
                oversChoice = buf[pos++];
                cupOvers = buf[pos++];
                if (buf[pos++] != 0) {
                    cupPowerPlays = true;
                } else {
                    cupPowerPlays = false;
                }
                if (buf[pos++] != 0) {
                    quickPowerPlays = true;
                } else {
                    quickPowerPlays = false;
                }
                for (int i = 0; i < 12; i++) {
                    for (int j = 0; j < 20; j++) {
                        for (int k = 0; k < 4; k++) {
                            cardData[i][j][k] = readInt(buf, pos);
                            pos += 4;
                        }
                    }
                }
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                        cupGroups[i][j] = buf[pos++];
                    }
                }
                for (int i = 0; i < 8; i++) {
                    superEight[i] = buf[pos++];
                }
                for (int i = 0; i < 8; i++) {
                    superEightGroups[i] = buf[pos++];
                }
                for (int i = 0; i < 4; i++) {
                    semiFinalists[i] = buf[pos++];
                }
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 6; j++) {
                        groupFixtures[i][j] = buf[pos++];
                    }
                }
                for (int i = 0; i < 24; i++) {
                    for (int j = 0; j < 2; j++) {
                        superEightFixtures[i][j] = buf[pos++];
                    }
                }
                for (int i = 0; i < 4; i++) {
                    semiFinals[i] = buf[pos++];
                }
                for (int i = 0; i < 2; i++) {
                    finalists[i] = buf[pos++];
                }
                if (buf[pos] != 0) {
                    cupMatchSaved = true;
                } else {
                    cupMatchSaved = false;
                }
                pos++;
                if (buf[pos] != 0) {
                    quickMatchSaved = true;
                } else {
                    quickMatchSaved = false;
                }
                pos++;
                // challengeSaved ends true only when the marker byte is 22 and the stored flag byte
                // after it is nonzero.
                challengeSaved = true;
                // without the format marker these flags are not trusted
                if (buf[pos] != 22) {
                    cupMatchSaved = false;
                    quickMatchSaved = false;
                    challengeSaved = false;
                }
                pos++;
                if (buf[pos++] == 0) {
                    challengeSaved = false;
                }
                for (int i = 0; i < 3; i++) {
                    cheatFlags[i] = buf[pos++];
                }
                challengeIndex = buf[pos++];
                for (int i = 0; i < 18; i++) {
                    cupSlot[i] = -1;
                }
                for (int i = 0; i < 12; i++) {
                    slotTeams[i] = buf[pos++];
                    // cupSlot is rebuilt as the inverse of slotTeams, and any index not
                    // listed stays -1. Each stored value must lie in 0..17 or this index throws.
                    // If two positions hold the same value, the later position wins.
                    cupSlot[slotTeams[i]] = i;
                }
                for (int i = 0; i < 3; i++) {
                    groupRoundsDone[i] = buf[pos++];
                }
                for (int i = 0; i < 12; i++) {
                    superEightDone[i] = buf[pos++];
                }
            } else {
                int pos = 0;
                byte buf[] = data;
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
                    challengeIndex = buf[pos++];
                    challengeResult = buf[pos++];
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
            for (int i = 0; i < ids.length - 1; i++) {
                // Every id must have a non-negative cupSlot entry, meaning it was mapped when
                // slot 0 was loaded. Otherwise the -1 index throws.
                int rank = cardData[cupSlot[ids[i]]][4][column];
                int nextRank = cardData[cupSlot[ids[i + 1]]][4][column];
                if (rank < nextRank) {
                    swapped = true;
                    int tmp = ids[i];
                    ids[i] = ids[i + 1];
                    ids[i + 1] = tmp;
                } else if (rank == nextRank && cardData[cupSlot[ids[i]]][5][column] < cardData[cupSlot[ids[i + 1]]][5][column]) {
                    swapped = true;
                    int tmp = ids[i];
                    ids[i] = ids[i + 1];
                    ids[i + 1] = tmp;
                }
            }

        } while (swapped);
    }

    /**
     * Finds the (stageMatch+1)-th pair that contains batsmanIds[0] and returns the other member of
     * that pair. cupStage selects the pair table, and for tables 0 and 1 the pair's index is
     * stored in fixtureIndex. With fewer matches, or with cupStage outside 0..3, the result is 0 and
     * fixtureIndex keeps its old value.
     */
    public static int findOpponent() {
        int matchCount = 0;
        int result = 0;
        switch (cupStage) {
            case 0:
                // The row of groupFixtures comes from the batsman's slotGroup entry and holds three
                // pairs in six slots, so fixtureIndex becomes 0..2.
                for (int i = 0; i < 6; i += 2) {
                    int first = groupFixtures[slotGroup[cupSlot[batsmanIds[0]]]][i];
                    int second = groupFixtures[slotGroup[cupSlot[batsmanIds[0]]]][i + 1];
                    if (first == batsmanIds[0] || second == batsmanIds[0]) {
                        // stageMatch counts matches from 0. With batsmanIds[0]=5, stageMatch=1 and
                        // pairs (5,2),(3,4),(7,5), the second match is (7,5), so the result is 7
                        // and fixtureIndex is 2.
                        if (matchCount == stageMatch) {
                            if (first == batsmanIds[0]) {
                                result = second;
                            } else {
                                result = first;
                            }
                            fixtureIndex = i / 2;
                        }
                        matchCount++;
                    }
                }
                break;

            case 1:
                // Only the first 12 of the 24 stored superEightFixtures are searched.
                for (int i = 0; i < 12; i++) {
                    int first = superEightFixtures[i][0];
                    int second = superEightFixtures[i][1];
                    if (first == batsmanIds[0] || second == batsmanIds[0]) {
                        if (matchCount == stageMatch) {
                            if (first == batsmanIds[0]) {
                                result = second;
                            } else {
                                result = first;
                            }
                            fixtureIndex = i;
                        }
                        matchCount++;
                    }
                }

                break;

            case 2:
                // semiFinalCount counts pairs, so 2*semiFinalCount entries of semiFinals are read. A
                // value of 2 covers entries 0..3. This case leaves fixtureIndex unchanged.
                for (int i = 0; i < semiFinalCount << 1; i += 2) {
                    int first = semiFinals[i];
                    int second = semiFinals[i + 1];
                    if (first == batsmanIds[0] || second == batsmanIds[0]) {
                        if (matchCount == stageMatch) {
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
                // This case has a single pair and ignores stageMatch. If batsmanIds[0] matches
                // neither entry, finalists[0] is returned.
                if (finalists[0] == batsmanIds[0]) {
                    result = finalists[1];
                } else {
                    result = finalists[0];
                }
                break;
        }
        return result;
    }

    public static void advanceStage() {
        advance: {
            // The stage moves on only after stageMatches[cupStage] calls. Until then control falls
            // through to stillInCup = true.
            if (++stageMatch >= stageMatches[cupStage]) {
                stageMatch = 0;
                cupStage++;
                stillInCup = false;
                // Each case leaves stillInCup true only while batsmanIds[0] is among the ids it
                // selects. Otherwise break advance leaves it false and progress is cleared below.
                // Reaching any stage past 3 clears it too.
                switchBlock: switch (cupStage) {
                    case 1:
                        for (int idx = 0; idx < 4; idx++) {
                            sortByRank(cupGroups[idx], 0);
                        }
                        superEight[0] = cupGroups[0][0];
                        superEight[1] = cupGroups[0][1];
                        superEight[2] = cupGroups[1][0];
                        superEight[3] = cupGroups[1][1];
                        superEight[4] = cupGroups[2][0];
                        superEight[5] = cupGroups[2][1];
                        superEight[6] = cupGroups[3][0];
                        superEight[7] = cupGroups[3][1];
                        superEightFixtures = new int[24][2];
                        superEightGroups[0] = cupGroups[0][0];
                        superEightGroups[1] = cupGroups[1][1];
                        superEightGroups[2] = cupGroups[2][0];
                        superEightGroups[3] = cupGroups[3][1];
                        superEightGroups[4] = cupGroups[0][1];
                        superEightGroups[5] = cupGroups[1][0];
                        superEightGroups[6] = cupGroups[2][1];
                        superEightGroups[7] = cupGroups[3][0];
                        superEightFixtures[0][0] = superEight[6];
                        superEightFixtures[0][1] = superEight[1];
                        superEightFixtures[1][0] = superEight[3];
                        superEightFixtures[1][1] = superEight[7];
                        superEightFixtures[2][0] = superEight[2];
                        superEightFixtures[2][1] = superEight[5];
                        superEightFixtures[3][0] = superEight[0];
                        superEightFixtures[3][1] = superEight[4];
                        superEightFixtures[4][0] = superEight[4];
                        superEightFixtures[4][1] = superEight[7];
                        superEightFixtures[5][0] = superEight[6];
                        superEightFixtures[5][1] = superEight[2];
                        superEightFixtures[6][0] = superEight[1];
                        superEightFixtures[6][1] = superEight[5];
                        superEightFixtures[7][0] = superEight[0];
                        superEightFixtures[7][1] = superEight[3];
                        superEightFixtures[8][0] = superEight[2];
                        superEightFixtures[8][1] = superEight[1];
                        superEightFixtures[9][0] = superEight[3];
                        superEightFixtures[9][1] = superEight[4];
                        superEightFixtures[10][0] = superEight[6];
                        superEightFixtures[10][1] = superEight[5];
                        superEightFixtures[11][0] = superEight[7];
                        superEightFixtures[11][1] = superEight[0];
                        for (int idx = 0; idx < 8; idx++) {
                            if (superEight[idx] == batsmanIds[0]) {
                                break switchBlock;
                            }
                        }
                        break advance;
                    case 2:
                        semiFinalCount = 2;
                        semiFinals = new int[4];
                        semiFinalists = new int[4];
                        // list holds superEight 0, 3, 4, 7 and list2 holds 2, 1, 5, 6. The first
                        // two of each, after sortByRank, go forward.
                        int[] list = new int[4];
                        list[0] = superEight[0];
                        list[1] = superEight[3];
                        list[2] = superEight[4];
                        list[3] = superEight[7];
                        int[] list2 = new int[4];
                        list2[0] = superEight[2];
                        list2[1] = superEight[1];
                        list2[2] = superEight[5];
                        list2[3] = superEight[6];
                        sortByRank(list, 1);
                        sortByRank(list2, 1);
                        semiFinalists[0] = list[0];
                        semiFinalists[1] = list[1];
                        semiFinalists[2] = list2[0];
                        semiFinalists[3] = list2[1];
                        semiFinals[0] = semiFinalists[0];
                        semiFinals[1] = semiFinalists[3];
                        semiFinals[2] = semiFinalists[1];
                        semiFinals[3] = semiFinalists[2];
                        for (int idx = 0; idx < 4; idx++) {
                            if (semiFinalists[idx] == batsmanIds[0]) {
                                break switchBlock;
                            }
                        }
                        break advance;
                    case 3:
                        // Index 2 in the last dimension is the stage just finished, since
                        // cupStage was 2 before the increment. A tie goes to the second id of the
                        // pair.
                        if (cardData[cupSlot[semiFinals[0]]][4][2] > cardData[cupSlot[semiFinals[1]]][4][2]) {
                            finalists[0] = semiFinals[0];
                        } else {
                            finalists[0] = semiFinals[1];
                        }
                        if (cardData[cupSlot[semiFinals[2]]][4][2] > cardData[cupSlot[semiFinals[3]]][4][2]) {
                            finalists[1] = semiFinals[2];
                        } else {
                            finalists[1] = semiFinals[3];
                        }
                        if (finalists[0] != batsmanIds[0] && finalists[1] != batsmanIds[0]) {
                            break advance;
                        }
                        break;
                    default:
                        break advance;
                }
            }
            stillInCup = true;
        }
        if (!stillInCup) {
            cupStage = 0;
            stageMatch = 0;
        }
        save(0);
    }

    private static void simulateMatch(int teamA, int teamB) {
        int first = cupSlot[teamA];
        int second = cupSlot[teamB];
        // roll decides which of the two teams records the win. The branch below mirrors this one
        // with the roles swapped.
        int roll = randomInRange(1, 2) - 1;
        // Field 0 counts matches per stage, and field 7 accumulates cupOvers << 8 for both
        // teams.
        cardData[first][0][cupStage]++;
        cardData[second][0][cupStage]++;
        cardData[first][7][cupStage] += cupOvers << 8;
        cardData[second][7][cupStage] += cupOvers << 8;
        if (roll == 0) {
            cardData[first][1][cupStage] |= 1 << second;
            cardData[first][4][cupStage] += 2;
            cardData[second][2][cupStage] |= 1 << first;
            int value1 = randomInRange(10, 216);
            cardData[first][6][cupStage] += value1;
            // Fields 8 to 19 hold one packed result per opponent slot: value << 17 combined with
            // the low byte of cupOvers << 8. With value 100 and cupOvers 3 that is 13107200 +
            // 768 = 13107968.
            cardData[first][second + 8][cupStage] = value1 << 17 | (cupOvers & 0xff) << 8;
            int value2 = randomInRange(5, value1 - 1);
            cardData[second][6][cupStage] += value2;
            cardData[second][first + 8][cupStage] = value2 << 17 | (cupOvers & 0xff) << 8;
            return;
        }
        cardData[second][1][cupStage] |= 1 << first;
        cardData[second][4][cupStage] += 2;
        cardData[first][2][cupStage] |= 1 << second;
        int value1 = randomInRange(10, 216);
        cardData[second][6][cupStage] += value1;
        cardData[second][first + 8][cupStage] = value1 << 17 | (cupOvers & 0xff) << 8;
        int value2 = randomInRange(5, value1 - 1);
        cardData[first][6][cupStage] += value2;
        cardData[first][second + 8][cupStage] = value2 << 17 | (cupOvers & 0xff) << 8;
    }

    private static void allocateBuffers() {
        stageMatch = 0;
        groupFixtures = null;
        groupFixtures = new int[4][6];
        superEightFixtures = null;
        superEightFixtures = new int[24][2];
        semiFinalCount = 2;
        semiFinals = null;
        // semiFinalCount << 1 gives 4 entries, one per id still paired in stage 2.
        semiFinals = new int[semiFinalCount << 1];
        semiFinalists = null;
        semiFinalists = new int[4];
        superEight = null;
        superEight = new int[8];
        superEightGroups = null;
        superEightGroups = new int[8];
    }

    public static void drawCupSlots() {
        int placed = 0;
        int pos = 0;
        for (int idx = 0; idx < 18; idx++) {
            cupSlot[idx] = -1;
        }
        int slot = randomInRange(0, 11);
        slotTeams[slot] = batsmanIds[0];
        cupSlot[batsmanIds[0]] = slot;
        if (++slot >= 12) {
            slot = 0;
        }
        for (int idx = 0; idx < 15; idx++) {
            if (cupTeamIds[idx] == batsmanIds[0]) {
                pos = idx;
                break;
            }
        }
        int span = 14;
        // Eleven opponents are drawn from cupTeamIds without repeats. A placed entry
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
            slotTeams[slot] = cupTeamIds[pos];
            cupSlot[slotTeams[slot]] = slot;
            if (++slot >= 12) {
                slot = 0;
            }
        }
        // Slots become four groups of three by idx / 3, so slot 7 lands in cupGroups[2][1].
        for (int idx = 0; idx < 12; idx++) {
            cupGroups[idx / 3][idx % 3] = slotTeams[idx];
        }
    }

    public static void buildGroupFixtures() {
        groupFixtures[0][0] = cupGroups[0][0];
        groupFixtures[0][1] = cupGroups[0][1];
        groupFixtures[0][2] = cupGroups[0][1];
        groupFixtures[0][3] = cupGroups[0][2];
        groupFixtures[0][4] = cupGroups[0][0];
        groupFixtures[0][5] = cupGroups[0][2];
        groupFixtures[1][0] = cupGroups[1][1];
        groupFixtures[1][1] = cupGroups[1][2];
        groupFixtures[1][2] = cupGroups[1][0];
        groupFixtures[1][3] = cupGroups[1][1];
        groupFixtures[1][4] = cupGroups[1][0];
        groupFixtures[1][5] = cupGroups[1][2];
        groupFixtures[2][0] = cupGroups[2][0];
        groupFixtures[2][1] = cupGroups[2][2];
        groupFixtures[2][2] = cupGroups[2][0];
        groupFixtures[2][3] = cupGroups[2][1];
        groupFixtures[2][4] = cupGroups[2][1];
        groupFixtures[2][5] = cupGroups[2][2];
        groupFixtures[3][0] = cupGroups[3][0];
        groupFixtures[3][1] = cupGroups[3][2];
        groupFixtures[3][2] = cupGroups[3][1];
        groupFixtures[3][3] = cupGroups[3][2];
        groupFixtures[3][4] = cupGroups[3][0];
        groupFixtures[3][5] = cupGroups[3][1];
    }

    public static void resetCup() {
        cardData = null;
        // The dimensions are 12 slots by 20 fields by 4 stages; cupStage selects the stage.
        cardData = new int[12][20][4];
        allocateBuffers();
        cupStage = 0;
        groupRound = 0;
        stageMatch = 0;
        cupMatchSaved = false;
        groupRoundsDone = null;
        superEightDone = null;
        groupRoundsDone = new int[3];
        superEightDone = new int[12];
        resetOrder();
        save(0);
    }

    private static boolean handleEndState() {
        if (bounceSpeed == 4) {
            if (wicketFell) {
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
        // Nothing happens for bounceSpeed 0 or 4, for 2 without cupPowerPlays, or for 1 without
        // quickPowerPlays.
        if (bounceSpeed != 4 && (bounceSpeed != 2 || cupPowerPlays) && (bounceSpeed != 1 || quickPowerPlays) && bounceSpeed != 0) {
            if (flag) {
                if (!extraPlayer) {
                    int shouldRun = 0;
                    if (byteState == 0) {
                        if (extraOffset == 0) {
                            shouldRun = 1;
                        }
                    } else if (byteState <= fielderData[oversChoice]) {
                        byte rate = bowlerData[oversChoice];
                        if (deliveryCount >= oversChoices[oversChoice] - (fielderData[oversChoice] + 1 - byteState) * bowlerData[oversChoice]) {
                            shouldRun = 1;
                        } else if (extraOffset < rate) {
                            if (gameMode == 0) {
                                phase = 4;
                                GameView.showMessage(13);
                                return true;
                            }
                            if (randomInRange(1, 20) > 10) {
                                shouldRun = 1;
                            }
                        }
                    }
                    if (shouldRun != 0) {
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
                        limit = batterPowerTable[oversChoice];
                        break;
                    case 1:
                    case 2:
                        limit = bowlerData[oversChoice];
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
        if ((0x39307 & 1 << level) == 0) {
            gameMode = 0;
            animTick = 32768;
        }
        challengeResult = 0;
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
        startInnings();
        // These values are set after startInnings, so they override whatever it assigns to the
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

    private static void initSet(int set, int total, int count) {
        for (int idx = 0; idx < 11; idx++) {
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
        int remaining = total - battingRuns[set][11];
        for (int idx = 0; idx < remaining; idx++) {
            battingRuns[set][randomInRange(0, count - 1)]++;
        }
    }

}
