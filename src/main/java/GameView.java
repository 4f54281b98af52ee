/*
 * Loads the text table, keeps the menu page and the open match screen, turns taps and actions into
 * cursor moves, value changes and choices, and draws the menus, loading bar, cup standings and
 * match overlays. tap and move only record input (a pending tap, or KeyInput.pendingAction);
 * handleKey, given an action each tick, resolves the tap against the rows, moves the cursor and
 * hands the action to pageKey for menus or to screenKey or stepLesson for match screens. rows is
 * shared by every page and screen: enter and showMessage rebuild it, and drawRows, rowAt, hasValue
 * and valueOf read it. Choices are written into CricketMatch statics before GameCanvas.setMode
 * moves the program on.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The front end: the text table, the soft keys, the loading screen, the menus of modes 1, 4 and 7
 * and the screens the match opens by number while it waits in phase 4.
 *
 * The text table /text.txt holds one UTF-8 entry per line; a text id is its line number, so a
 * group id plus an index is an id too. Menus move with up and down, change a value with left and
 * right and choose with fire or the right soft key; the left soft key goes back. A tap selects a
 * row and a second tap on it chooses it; swipes move like the arrows.
 *
 * CricketMatch.cupTeamAndOptions, the first byte of record slot 0, keeps the player's cup team plus one
 * in its low five bits (0 when no cup runs), 32 when sound is off and 64 when vibration is off.
 */
final class GameView {
    /** Touches below topBound, left of leftBound or right of rightBound act as the soft keys. */
    public static int leftBound = 110;
    public static int rightBound = 370;
    public static int topBound = 750;
    /** Menu page of modes 1, 4 and 7; 2 is the main menu. */
    public static int state;
    /** Screen the match opened for phase 4, or -1. */
    public static int screenId = -1;
    /** Highlighted row of the match screen; -1 highlights none. */
    public static int selectedItem;
    /** 1 while the screen is drawn over the frozen match. */
    public static int overlayMode;
    /**
     * Only entries 15 and 16 are read here: drawOverlay shows text id messageArgs[15] +
     * messageArgs[16] on screen 11.
     */
    public static int[] messageArgs = new int[17];
    /** First text id of each team's twenty player names. */
    public static int[] iconIds = new int[18];

    /**
     * Every constant from YES to TEAM_NAME is a line number of the text table; several are group
     * starts used with an added index, such as TEAM_NAME + team, CHALLENGE_TEXT + challenge or
     * PLAYED + column.
     */
    private static final int YES = 1;
    private static final int NO = 2;
    private static final int CONTINUE = 3;
    private static final int QUICK_MATCH = 4;
    private static final int TOURNAMENT = 5;
    private static final int CHALLENGES = 6;
    private static final int PRACTICE = 7;
    private static final int TUTORIAL = 8;
    private static final int OPTIONS = 9;
    private static final int MORE_GAMES = 10;
    private static final int EXIT = 11;
    private static final int SOUND = 12;
    private static final int VIBRATION = 13;
    private static final int ON = 14;
    private static final int OFF = 15;
    private static final int BACK = 16;
    private static final int SELECT = 17;
    private static final int MENU = 18;
    private static final int LOADING = 19;
    private static final int YOUR_TEAM = 20;
    private static final int OPPONENT = 21;
    private static final int OVERS = 22;
    private static final int DIFFICULTY = 23;
    private static final int TOSS = 24;
    private static final int START = 25;
    /**
     * Difficulty names are ids 28, 29 and 30 for assistLevel 0, 1 and 2, ending just before
     * BAT_FIRST.
     */
    private static final int EASY = 28;
    /**
     * valueOf shows BAT_FIRST + 1 - toss, so toss 1 shows id 31 and toss 0 shows id 32, just
     * before POWER_PLAYS at 33.
     */
    private static final int BAT_FIRST = 31;
    private static final int POWER_PLAYS = 33;
    private static final int PAUSED = 34;
    private static final int RESUME = 35;
    private static final int QUIT = 54;
    private static final int CHOOSE_BOWLER = 55;
    private static final int SET_FIELD = 56;
    private static final int FIELD = 57;
    private static final int OVER = 58;
    private static final int WICKET = 59;
    private static final int INNINGS_BREAK = 60;
    private static final int TARGET = 61;
    private static final int POWER_PLAY_OFFER = 62;
    private static final int RESULT = 63;
    private static final int WON_BY = 64;
    private static final int RUNS = 65;
    private static final int WICKETS = 66;
    /**
     * Used as WON_ON_SIXES + resultCode - 2 for the result codes from 2 upward other than a tie.
     */
    private static final int WON_ON_SIXES = 67;
    private static final int MATCH_TIED = 69;
    /**
     * drawOverlay adds 0 when challengeResult is 1 and 1 otherwise.
     */
    private static final int CHALLENGE_WON = 70;
    private static final int END_OF_OVER = 72;
    private static final int STOP = 73;
    private static final int NEW_CUP = 74;
    private static final int NEXT_MATCH = 75;
    private static final int STANDINGS = 76;
    /**
     * Group headings run from GROUP_A, one per group; drawCupSummary picks the group as cupSlot /
     * 3.
     */
    private static final int GROUP_A = 78;
    /**
     * SUPER_EIGHT and SUPER_EIGHT + 1 head the two super-eight groups.
     */
    private static final int SUPER_EIGHT = 82;
    private static final int SEMI_FINALS = 84;
    private static final int FINAL = 85;
    /**
     * Three column headings, PLAYED + 0..2, drawn over the played, points and run-rate columns.
     */
    private static final int PLAYED = 86;
    private static final int ELIMINATED = 89;
    private static final int CHAMPIONS = 90;
    private static final int LOCKED = 91;
    private static final int BATTING = 92;
    private static final int BAT = 95;
    private static final int VS = 97;
    private static final int OPEN = 98;
    private static final int NEXT_OPPONENT = 99;
    /**
     * Eighteen challenge names, ids 100 to 117, so LESSON_TEXT follows straight after.
     */
    private static final int CHALLENGE_TEXT = 100;
    /**
     * Lesson texts are read at LESSON_TEXT + offset + step, with offsets 0, 7 and 11: batting uses
     * 118..124, bowling 125..128 and fielding 129..132, ending just before CHALLENGE_GROUP.
     */
    private static final int LESSON_TEXT = 118;
    /**
     * Three headings, one for each group of six challenges.
     */
    private static final int CHALLENGE_GROUP = 133;
    /**
     * valueOf shows FIELD_SET + fielderSetIndex, so field-set names follow in fielderSetIndex
     * order.
     */
    private static final int FIELD_SET = 137;
    /**
     * Team names are TEAM_NAME + team for teams 0..17, ids 36 to 53, ending just below QUIT at 54.
     */
    private static final int TEAM_NAME = 36;

    /**
     * Values of state; PAGE_STANDINGS is reached only through setLayer, the others through enter.
     */
    private static final int PAGE_SOUND = 0;
    private static final int PAGE_MAIN = 2;
    private static final int PAGE_OPTIONS = 3;
    private static final int PAGE_QUICK = 4;
    private static final int PAGE_CUP = 5;
    private static final int PAGE_NEW_CUP = 6;
    private static final int PAGE_CHALLENGES = 7;
    private static final int PAGE_PRACTICE = 8;
    private static final int PAGE_TUTORIAL = 9;
    private static final int PAGE_STANDINGS = 10;

    /** Screen id of a tutorial lesson step. */
    private static final int LESSON = 20;
    /** Last step of the batting, bowling and fielding lessons. */
    private static final int[] LAST_STEP = {6, 3, 3};

    private static String[] texts;
    private static Font font;
    private static Graphics target;
    /**
     * Right soft-key label during live match play; the match changes it through setSoftKey.
     */
    private static int softKey = 27;
    /**
     * When 1, drawFooter puts OPEN on the right soft key outside live match play.
     */
    private static int hudMode = 3;
    /**
     * Standings page: 0 the groups, 1 the super eight, 2 the semi-finals and final.
     */
    private static int layer;
    /**
     * Menu cursor; match screens keep theirs in selectedItem instead.
     */
    private static int row;
    /**
     * Labels of the rows of the current page or screen; empty until the first enter or
     * showMessage.
     */
    private static int[] rows = new int[0];
    /**
     * Page that the next menu load (enterStep type 1) opens; it falls back to the main menu after
     * each use.
     */
    private static int returnPage = PAGE_MAIN;
    /**
     * Screen that resume opens instead of returning to play, or -1.
     */
    private static int queuedScreen = -1;
    /**
     * -1 means no tap is waiting; otherwise tapX and tapY hold the last tap for the next
     * handleKey.
     */
    private static int tapX = -1;
    private static int tapY;
    /**
     * CHAMPIONS or ELIMINATED once a cup has ended, shown in place of the cup summary; -1 when
     * there is none.
     */
    private static int cupMessage = -1;
    /**
     * Quick-match teams 0..17; change keeps opponent different from myTeam.
     */
    private static int myTeam;
    private static int opponent = 1;
    /**
     * Index into CricketMatch.cupTeamIds, cycled over 0..14.
     */
    private static int cupTeam;
    /**
     * 1 or 0, copied into CricketMatch.gameMode when a quick or cup match starts.
     */
    private static int toss = 1;
    /**
     * Opponent shown in the cup summary, worked out each time the cup page is entered.
     */
    private static int nextOpponent;

    /**
     * Splits /text.txt into lines: decodes UTF-8 and falls back to the platform charset if that
     * decoding throws. n newlines give n + 1 entries, so "A\nB\n" yields "A", "B" and an empty
     * last entry.
     */
    public static void attach(GameCanvas canvas) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        byte[] data = ResourceLoader.readBytes("/text.txt");
        String all;
        try {
            all = new String(data, "UTF-8");
        } catch (Exception e) {
            all = new String(data);
        }
        int count = 1;
        for (int i = 0; i < all.length(); i++) {
            if (all.charAt(i) == '\n') {
                count++;
            }
        }
        texts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = all.indexOf('\n', start);
            if (end < 0) {
                end = all.length();
            }
            texts[i] = all.substring(start, end);
            start = end + 1;
        }
        // Team t's player names start at 716 + 20 t, so team 17 uses ids 1056 to 1075.
        for (int team = 0; team < 18; team++) {
            iconIds[team] = 716 + team * 20;
        }
    }

    /**
     * Ids out of range, -1 included, give an empty string, which is how a hidden soft-key label or
     * the main menu's missing title draws nothing.
     */
    private static String text(int id) {
        return id >= 0 && id < texts.length ? texts[id] : "";
    }

    // ---------------------------------------------------------------- text

    public static Object lookup(ObjectPool pool, int group, int index) {
        // With no pool the text itself is returned; otherwise it is appended and the same pool
        // returned so a caller can keep building one line.
        if (pool == null) {
            return text(group + index);
        }
        pool.appendText(text(group + index));
        return pool;
    }

    /**
     * Height of the game font; every row, panel and wrapped line is laid out in multiples of it.
     */
    public static int measureLine() {
        return font.getHeight();
    }

    /** Binds g as the surface drawText writes to, in the game font and white. */
    public static void setFont(Graphics g) {
        target = g;
        g.setFont(font);
        g.setColor(0xFFFFFF);
    }

    /**
     * Calls setFont each time, so it also resets the colour to white and makes g the surface
     * drawText writes to; callers set a highlight colour first and draw text after.
     */
    public static void drawIcon(Graphics g, int x, int y, int group, int index, int anchor) {
        setFont(g);
        g.drawString(text(group + index), x, y, anchor);
    }

    /**
     * The width depends only on the text at group + index in the game font.
     */
    public static int measureIcon(int fontId, int group, int index, int flags) {
        return font.stringWidth(text(group + index));
    }

    /**
     * Writes to the Graphics last bound by setFont (or drawIcon), so one of those must run on this
     * surface first.
     */
    public static void drawText(ObjectPool pool, int x, int y, int anchor) {
        target.drawString(pool.toString(), x, y, anchor);
    }

    public static int textWidth(ObjectPool pool) {
        return font.stringWidth(pool.toString());
    }

    /** Draws text broken into lines of at most width pixels; returns the y below the last. */
    private static int drawWrapped(Graphics g, String line, int x, int y, int width) {
        setFont(g);
        while (line.length() > 0) {
            int end = line.length();
            while (font.stringWidth(line.substring(0, end)) > width) {
                int space = line.lastIndexOf(' ', end - 1);
                end = space > 0 ? space : end - 1;
            }
            g.drawString(line.substring(0, end), x, y, Graphics.TOP | Graphics.HCENTER);
            y += measureLine();
            // trim drops the space the cut stopped at, so the next line does not start with it.
            line = line.substring(end).trim();
        }
        return y;
    }

    // ---------------------------------------------------------------- soft keys

    /** Sets the right soft-key label the match shows; y is where the label row sits. */
    public static void setSoftKey(int textId, int y) {
        softKey = textId;
    }

    public static void setHudMode(int mode) {
        hudMode = mode;
    }

    /**
     * Fills a black bar over the bottom 25 px, then draws the left label at the left edge and the
     * right label at the right edge.
     */
    public static void drawFooter(Graphics g) {
        g.setClip(0, 0, 480, 800);
        g.setColor(0);
        g.fillRect(0, 775, 480, 25);
        int left = BACK;
        int right = SELECT;
        // During live match play the left key is the menu and the right shows whatever label the
        // match set.
        if (GameCanvas.mode == 6 && CricketMatch.phase != 4) {
            left = MENU;
            right = softKey;
        } else if (hudMode == 1) {
            right = OPEN;
        } else if (GameCanvas.mode == 1 || GameCanvas.mode == 4 && state == PAGE_MAIN
                || GameCanvas.mode == 6 && screenId > 1 && screenId != 12 && screenId != LESSON) {
            // Only the pause menus, the field screen and the lessons go back with the left key.
            left = -1;
        }
        // A left label of -1 draws as an empty string.
        drawIcon(g, 6, 777, left, 0, Graphics.TOP | Graphics.LEFT);
        drawIcon(g, 474, 777, right, 0, Graphics.TOP | Graphics.RIGHT);
    }

    // ---------------------------------------------------------------- loading

    public static void reset() {
        // Puts the menu cursor back on the first row and drops any tap still waiting.
        row = 0;
        tapX = -1;
    }

    /**
     * One part (0..3) of a loading sequence: 2 boots, 1 loads the menus, 3 loads a match and,
     * when selection names a record slot, the match saved in it.
     */
    public static void enterStep(int stepType, int part, int selection) {
        // The menu is built on the last part, once GameCanvas knows whether more games are ready.
        if (part != (stepType == 1 ? 3 : 0)) {
            return;
        }
        switch (stepType) {
            case 2:
                // Sound and vibration come back from the saved option bits at boot, and the sound
                // question opens with its cursor on the current setting: YES (row 0) when sound is
                // on.
                CricketMatch.soundOn = (CricketMatch.cupTeamAndOptions & 32) == 0;
                KeyInput.vibrationOn = (CricketMatch.cupTeamAndOptions & 64) == 0;
                enter(PAGE_SOUND);
                row = CricketMatch.soundOn ? 0 : 1;
                break;
            case 1:
                enter(returnPage);
                // Used once: a later menu load goes to the main menu unless something sets
                // returnPage again.
                returnPage = PAGE_MAIN;
                break;
            case 3:
                if (selection > 0) {
                    CricketMatch.load(selection);
                    // Slot 1 keeps a quick match, 2 a cup match and 3 a challenge.
                    CricketMatch.bounceSpeed = selection == 3 ? 0 : selection;
                    // The batting side's team is passed first and the fielding side's second.
                    CricketMatch.loadCells(CricketMatch.batsmanIds[CricketMatch.activeSide2],
                            CricketMatch.batsmanIds[1 - CricketMatch.activeSide2], true);
                    // The bowler queue is not saved; chooseBowler needs it.
                    CricketMatch.selectTopUnits();
                    if (selection == 2) {
                        CricketMatch.findOpponent();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The bar fills 296 * min(step, stepLimit) / stepLimit px, e.g. step 3 of 12 fills 74 px;
     * stepLimit must not be zero.
     */
    public static void draw(Graphics g, int step, int stepLimit) {
        g.setClip(0, 0, 480, 800);
        g.setColor(0x0E364F);
        g.fillRect(0, 0, 480, 800);
        drawIcon(g, 240, 360, LOADING, 0, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xE5E6EA);
        g.drawRect(90, 400, 300, 16);
        if (step > 0) {
            g.fillRect(92, 402, 296 * MathUtil.min(step, stepLimit) / stepLimit, 12);
        }
    }

    // ---------------------------------------------------------------- input

    public static void tap(int x, int y) {
        // On the more-games screen a tap goes straight to it; during live match play (mode 6
        // outside phase 4) taps are dropped; otherwise the tap waits for the next handleKey.
        if (GameCanvas.mode == 8) {
            GameCanvas.menuScreen.tap(x, y);
        } else if (GameCanvas.mode != 6 || CricketMatch.phase == 4) {
            tapX = x;
            tapY = y;
        }
    }

    public static void move(int direction) {
        if (GameCanvas.mode == 8) {
            // Directions 4 and 8 become the list's up and down key codes; any other direction
            // becomes 0, which the list ignores.
            GameCanvas.menuScreen.handleKey(direction == 4 ? -1 : direction == 8 ? -2 : 0);
            return;
        }
        KeyInput.pendingAction = direction;
    }

    /** One tick of the menus or of the match screen open in phase 4. */
    public static void handleKey(int action, boolean quit) {
        boolean match = GameCanvas.mode == 6;
        int cursor = match ? selectedItem : row;
        if (tapX >= 0) {
            // A tap on another row only moves the cursor. A tap on the current row acts: on a
            // value row the left third (x < 160) steps down and the right third (x > 320) steps
            // up, anything else chooses; e.g. x = 100 on the OVERS row becomes action 1.
            int hit = rowAt(tapY);
            if (hit >= 0) {
                if (hit != cursor) {
                    cursor = hit;
                } else {
                    action = tapX < 160 && hasValue(rows[hit]) ? 1 : tapX > 320 && hasValue(rows[hit]) ? 2 : 16;
                }
            }
            tapX = -1;
        }
        // The back request replaces whatever the key or tap would have done.
        if (quit) {
            action = 32;
        }
        if (action == 4 || action == 8) {
            if (rows.length > 0) {
                // The cursor wraps: with 3 rows, up from row 0 gives (0 + 2) % 3 = 2. The action
                // is then cleared so the move is not also taken as a choice; with no rows the
                // cursor stays put.
                cursor = (cursor + (action == 4 ? rows.length - 1 : 1)) % rows.length;
            }
            action = 0;
        }
        if (match) {
            selectedItem = cursor;
            // Lesson screens are stepped on every tick, action or not, because stepLesson also
            // advances the meter animation.
            if (screenId == LESSON) {
                stepLesson(action);
            } else if (action != 0) {
                screenKey(action);
            }
        } else {
            row = cursor;
            if (action != 0) {
                pageKey(action);
            }
        }
    }

    /** Top of a match screen's panel: below the bowler card, above the batsman card. */
    private static int infoTop() {
        switch (screenId) {
            case 3:
                return measureLine() * 6 + 20;
            case 4:
                return 40;
            case LESSON:
                return 10;
            default:
                return 200;
        }
    }

    /**
     * Menus put their first row at 160, the challenge list at 70, matching where draw and
     * drawChallenges put them. On a match screen rows start below the panel's text lines plus 10
     * px: with a 16 px font on a default screen, 200 + 4 * 16 + 10 = 274.
     */
    private static int rowTop() {
        if (GameCanvas.mode != 6) {
            return state == PAGE_CHALLENGES ? 70 : 160;
        }
        return infoTop() + measureLine() * (screenId == LESSON ? 6 : 4) + 10;
    }

    private static int rowHeight() {
        // The 14 px pad leaves 10 px around the text, since the highlight fills rowHeight - 4.
        return measureLine() + 14;
    }

    private static int rowAt(int y) {
        int top = rowTop();
        int hit = (y - top) / rowHeight();
        // The y >= top test is needed because division truncates toward zero, so taps up to one
        // row above the list would otherwise hit row 0.
        return y >= top && hit < rows.length ? hit : -1;
    }

    // ---------------------------------------------------------------- menus

    public static void setLayer(int newLayer) {
        layer = newLayer;
        state = PAGE_STANDINGS;
    }

    /** Texts of the more-games screen: its title. */
    public static Object[] moreGamesTexts() {
        return new Object[]{text(MORE_GAMES)};
    }

    private static boolean cupRunning() {
        // The low five bits hold the cup team plus one, so any non-zero value there means a cup is
        // running.
        return (CricketMatch.cupTeamAndOptions & 31) != 0;
    }

    /**
     * Moves the cursor to the first row and rebuilds rows for the page. On the main menu CONTINUE
     * appears only when some match is saved and MORE_GAMES only when GameCanvas says the catalogue
     * is ready; -1 as a leave-out value matches no label.
     */
    private static void enter(int page) {
        state = page;
        row = 0;
        switch (page) {
            case PAGE_SOUND:
                rows = new int[]{YES, NO};
                break;
            case PAGE_MAIN: {
                int[] all = {CONTINUE, QUICK_MATCH, TOURNAMENT, CHALLENGES, PRACTICE, TUTORIAL, OPTIONS, MORE_GAMES, EXIT};
                boolean saved = CricketMatch.cupMatchSaved || CricketMatch.quickMatchSaved || CricketMatch.challengeSaved;
                rows = filter(all, saved ? -1 : CONTINUE, GameCanvas.isMoreGamesReady() ? -1 : MORE_GAMES);
                break;
            }
            case PAGE_OPTIONS:
                rows = new int[]{SOUND, VIBRATION, BACK};
                break;
            case PAGE_QUICK:
                rows = new int[]{YOUR_TEAM, OPPONENT, OVERS, DIFFICULTY, TOSS, POWER_PLAYS, START};
                break;
            case PAGE_CUP:
                if (cupRunning()) {
                    int saved = CricketMatch.batsmanIds[0];
                    // findOpponent works from batsmanIds[0], so the cup team is put there just for
                    // the call and the previous value restored. With low bits 5 the cup team is 4.
                    CricketMatch.batsmanIds[0] = (CricketMatch.cupTeamAndOptions & 31) - 1;
                    nextOpponent = CricketMatch.findOpponent();
                    CricketMatch.batsmanIds[0] = saved;
                    rows = filter(new int[]{CONTINUE, NEXT_MATCH, TOSS, STANDINGS, NEW_CUP, BACK},
                            CricketMatch.cupMatchSaved ? -1 : CONTINUE, -1);
                } else {
                    rows = new int[]{NEW_CUP, BACK};
                }
                break;
            case PAGE_NEW_CUP:
                rows = new int[]{YOUR_TEAM, OVERS, POWER_PLAYS, START};
                break;
            case PAGE_CHALLENGES:
                // Eighteen challenge rows, CHALLENGE_TEXT + 0..17, then BACK.
                rows = new int[19];
                for (int i = 0; i < 18; i++) {
                    rows[i] = CHALLENGE_TEXT + i;
                }
                rows[18] = BACK;
                break;
            case PAGE_PRACTICE:
                rows = new int[]{BAT, BAT + 1, BACK};
                break;
            case PAGE_TUTORIAL:
                rows = new int[]{BATTING, BATTING + 1, BATTING + 2, BACK};
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the labels in order, leaving out any equal to either value, and copies them into an
     * array of the exact length; {3, 4, 10} without 3 and 10 gives {4}.
     */
    private static int[] filter(int[] all, int leaveOut, int leaveOut2) {
        int count = 0;
        int[] kept = new int[all.length];
        for (int i = 0; i < all.length; i++) {
            if (all[i] != leaveOut && all[i] != leaveOut2) {
                kept[count++] = all[i];
            }
        }
        int[] result = new int[count];
        System.arraycopy(kept, 0, result, 0, count);
        return result;
    }

    /**
     * Rows whose keys step a value instead of choosing. FIELD is stepped by stepField in
     * screenKey, not by change.
     */
    private static boolean hasValue(int label) {
        switch (label) {
            case YOUR_TEAM:
            case OPPONENT:
            case OVERS:
            case DIFFICULTY:
            case TOSS:
            case POWER_PLAYS:
            case SOUND:
            case VIBRATION:
            case FIELD:
                return true;
            default:
                return false;
        }
    }

    /**
     * Each group of six challenges has one cheatFlags entry: bit 256 opens the whole group,
     * otherwise challenge number challenge % 6 opens once the low byte reaches it. Challenge 8 is
     * group 1, position 2, open when cheatFlags[1] & 255 is at least 2; the first of each group is
     * open whenever the low byte is 0 or more, which it always is.
     */
    private static boolean unlocked(int challenge) {
        int progress = CricketMatch.cheatFlags[challenge / 6];
        return (progress & 256) != 0 || challenge % 6 <= (progress & 255);
    }

    /** Text id of the value shown right of a row, or -1. */
    private static int valueOf(int label) {
        switch (label) {
            case YOUR_TEAM:
                // On the new-cup page the team comes from cupTeamIds through cupTeam; elsewhere it
                // is myTeam directly.
                return TEAM_NAME + (state == PAGE_NEW_CUP ? CricketMatch.cupTeamIds[cupTeam] : myTeam);
            case OPPONENT:
                return TEAM_NAME + opponent;
            case DIFFICULTY:
                return EASY + CricketMatch.assistLevel;
            case TOSS:
                return BAT_FIRST + 1 - toss;
            case POWER_PLAYS:
                return (state == PAGE_NEW_CUP ? CricketMatch.cupPowerPlays : CricketMatch.quickPowerPlays) ? ON : OFF;
            case SOUND:
                return CricketMatch.soundOn ? ON : OFF;
            case VIBRATION:
                return KeyInput.vibrationOn ? ON : OFF;
            case FIELD:
                return FIELD_SET + CricketMatch.fielderSetIndex;
            default:
                // Only locked challenge rows get a value here; drawRows writes the OVERS number
                // itself because this returns -1 for it.
                return label >= CHALLENGE_TEXT && label < CHALLENGE_TEXT + 18 && !unlocked(label - CHALLENGE_TEXT) ? LOCKED : -1;
        }
    }

    /** Steps a value row; direction is 1 or -1. */
    private static void change(int label, int direction) {
        switch (label) {
            case YOUR_TEAM:
                if (state == PAGE_NEW_CUP) {
                    cupTeam = (cupTeam + 15 + direction) % 15;
                } else {
                    myTeam = (myTeam + 18 + direction) % 18;
                    // If the player's team lands on the opponent, the opponent moves on in the
                    // same direction; with myTeam moving to 3 onto opponent 3, opponent becomes 4.
                    if (opponent == myTeam) {
                        change(OPPONENT, direction);
                    }
                }
                break;
            case OPPONENT:
                // The opponent is never the player's own team.
                do {
                    opponent = (opponent + 18 + direction) % 18;
                } while (opponent == myTeam);
                break;
            case OVERS:
                CricketMatch.oversChoice = (CricketMatch.oversChoice + 6 + direction) % 6;
                break;
            case DIFFICULTY:
                CricketMatch.assistLevel = (CricketMatch.assistLevel + 3 + direction) % 3;
                break;
            case TOSS:
                toss = 1 - toss;
                break;
            case POWER_PLAYS:
                if (state == PAGE_NEW_CUP) {
                    CricketMatch.cupPowerPlays = !CricketMatch.cupPowerPlays;
                } else {
                    CricketMatch.quickPowerPlays = !CricketMatch.quickPowerPlays;
                }
                break;
            case SOUND:
                CricketMatch.soundOn = !CricketMatch.soundOn;
                saveOptions();
                break;
            case VIBRATION:
                KeyInput.vibrationOn = !KeyInput.vibrationOn;
                saveOptions();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the cup bits (low five) and rebuilds bits 32 and 64 from the current settings; cup
     * team 4 (bits 5) with sound off gives 5 | 32 = 37.
     */
    private static void saveOptions() {
        CricketMatch.cupTeamAndOptions = CricketMatch.cupTeamAndOptions & 31 | (CricketMatch.soundOn ? 0 : 32) | (KeyInput.vibrationOn ? 0 : 64);
        CricketMatch.save(0);
    }

    /**
     * On the standings page left and right cycle the layer, left adding 2 so it steps back modulo
     * 3 (0 becomes 2); any other action returns to the cup page in mode 4.
     */
    private static void pageKey(int action) {
        if (state == PAGE_STANDINGS) {
            if (action == 1 || action == 2) {
                layer = (layer + (action == 1 ? 2 : 1)) % 3;
            } else {
                GameCanvas.setMode(4);
                enter(PAGE_CUP);
            }
            return;
        }
        // Back does nothing on the main menu and the sound question; from the new-cup page it goes
        // to the cup page, from any other page to the main menu.
        if (action == 32) {
            if (state != PAGE_MAIN && state != PAGE_SOUND) {
                enter(state == PAGE_NEW_CUP ? PAGE_CUP : PAGE_MAIN);
            }
            return;
        }
        if (rows.length == 0) {
            return;
        }
        int label = rows[row];
        // Any action on a value row steps it, so fire and right both step forward and only left
        // (action 1) steps back.
        if (hasValue(label)) {
            change(label, action == 1 ? -1 : 1);
            return;
        }
        if (action != 16 && action != 64) {
            return;
        }
        switch (label) {
            case YES:
            case NO:
                // Answering the sound question stores the choice and leaves boot for mode 2.
                CricketMatch.soundOn = label == YES;
                saveOptions();
                GameCanvas.setMode(2);
                break;
            case CONTINUE:
                // A quick match is kept in slot 1, a cup match in slot 2 and a challenge in 3.
                continueMatch(state == PAGE_CUP ? 2 : CricketMatch.quickMatchSaved ? 1 : CricketMatch.challengeSaved ? 3 : 2);
                break;
            case QUICK_MATCH:
                enter(PAGE_QUICK);
                break;
            case TOURNAMENT:
                enter(PAGE_CUP);
                break;
            case CHALLENGES:
                enter(PAGE_CHALLENGES);
                break;
            case PRACTICE:
                enter(PAGE_PRACTICE);
                break;
            case TUTORIAL:
                enter(PAGE_TUTORIAL);
                break;
            case OPTIONS:
                enter(PAGE_OPTIONS);
                break;
            case MORE_GAMES:
                // In mode 8 taps and moves go to GameCanvas.menuScreen instead of these menus.
                GameCanvas.setMode(8);
                break;
            case EXIT:
                GameCanvas.app.exitApp();
                break;
            case BACK:
                enter(state == PAGE_NEW_CUP ? PAGE_CUP : PAGE_MAIN);
                break;
            case START:
                if (state == PAGE_NEW_CUP) {
                    newCup();
                } else {
                    startQuickMatch();
                }
                break;
            case NEW_CUP:
                enter(PAGE_NEW_CUP);
                break;
            case NEXT_MATCH:
                startCupMatch();
                break;
            case STANDINGS:
                GameCanvas.setMode(7);
                break;
            case BAT:
            case BAT + 1:
                // Practice: nets with the first two teams, no score kept.
                CricketMatch.batsmanIds[0] = 0;
                CricketMatch.batsmanIds[1] = 1;
                // bounceSpeed 4 marks practice; startMatch reads it to give practice the shorter
                // cooldown of 7.
                CricketMatch.bounceSpeed = 4;
                CricketMatch.gameMode = label == BAT ? 1 : 0;
                CricketMatch.ballTime = 50;
                CricketMatch.startInnings();
                startMatch();
                break;
            case BATTING:
            case BATTING + 1:
            case BATTING + 2:
                startLesson(label - BATTING);
                break;
            default:
                // Locked challenges ignore the choice. bounceSpeed 0 marks a challenge, the same
                // value a slot 3 load sets, and returnPage brings the player back to the challenge
                // list afterwards.
                if (label >= CHALLENGE_TEXT && unlocked(label - CHALLENGE_TEXT)) {
                    CricketMatch.challengeIndex = label - CHALLENGE_TEXT;
                    CricketMatch.bounceSpeed = 0;
                    CricketMatch.loadLevel(CricketMatch.challengeIndex);
                    returnPage = PAGE_CHALLENGES;
                    startMatch();
                }
                break;
        }
    }

    /**
     * The slot is left in GameCanvas.selection; enterStep's type 3 load reads a slot from its
     * selection argument and loads the match saved there.
     */
    private static void continueMatch(int slot) {
        GameCanvas.selection = slot;
        CricketMatch.setPhase(41);
        // Sets the page the menu reopens on after the match: the cup page for slot 2, the
        // challenge list for slot 3 and the main menu otherwise.
        returnPage = slot == 2 ? PAGE_CUP : slot == 3 ? PAGE_CHALLENGES : PAGE_MAIN;
        GameCanvas.setMode(5);
    }

    /**
     * bounceSpeed 1 marks a quick match, the value a slot 1 load gives back; the overs come from
     * the current overs choice, and record slot 0 is written before the innings starts.
     */
    private static void startQuickMatch() {
        CricketMatch.batsmanIds[0] = myTeam;
        CricketMatch.batsmanIds[1] = opponent;
        CricketMatch.bounceSpeed = 1;
        CricketMatch.gameMode = toss;
        CricketMatch.ballTime = CricketMatch.oversChoices[CricketMatch.oversChoice];
        CricketMatch.save(0);
        CricketMatch.startInnings();
        startMatch();
    }

    private static void newCup() {
        CricketMatch.resetCup();
        // resetCup resets the teams, so the player's team is set after it.
        CricketMatch.batsmanIds[0] = CricketMatch.cupTeamIds[cupTeam];
        CricketMatch.drawCupSlots();
        CricketMatch.buildGroupFixtures();
        CricketMatch.cupOvers = CricketMatch.oversChoices[CricketMatch.oversChoice];
        // Bits 96 keep the sound and vibration settings while the low bits take the team plus one:
        // team 4 stores 5.
        CricketMatch.cupTeamAndOptions = CricketMatch.cupTeamAndOptions & 96 | CricketMatch.batsmanIds[0] + 1;
        cupMessage = -1;
        CricketMatch.save(0);
        enter(PAGE_CUP);
        GameCanvas.setMode(7);
    }

    /**
     * The overs come from cupOvers, fixed when the cup began, not from the overs row's current
     * value; bounceSpeed 2 marks a cup match.
     */
    private static void startCupMatch() {
        CricketMatch.batsmanIds[0] = (CricketMatch.cupTeamAndOptions & 31) - 1;
        CricketMatch.batsmanIds[1] = CricketMatch.findOpponent();
        CricketMatch.bounceSpeed = 2;
        CricketMatch.gameMode = toss;
        CricketMatch.ballTime = CricketMatch.cupOvers;
        CricketMatch.startInnings();
        returnPage = PAGE_CUP;
        startMatch();
    }

    /** Opens the first screen of a match set up by the caller and loads it. */
    private static void startMatch() {
        // gameMode 0 opens on the bowler choice (screen 3), any other value on the over screen
        // (4).
        if (CricketMatch.gameMode == 0) {
            // cooldown holds the phase startOver and the power-play answer move the match to when
            // the opening screen closes.
            CricketMatch.cooldown = 5;
            showMessage(3);
        } else {
            // random() & 2 is 0 or 2, so hitDirection is 1 or -1.
            CricketMatch.hitDirection = 1 - (MathUtil.random() & 2);
            // Quick, cup and challenge matches (bounceSpeed below 4) get 35, practice gets 7.
            CricketMatch.cooldown = CricketMatch.bounceSpeed < 4 ? 35 : 7;
            // showMessage(4) keeps selectedItem as it is, so this is what leaves the over screen
            // with no row highlighted.
            selectedItem = -1;
            showMessage(4);
        }
        CricketMatch.setPhase(4);
        GameCanvas.setMode(5);
    }

    // ---------------------------------------------------------------- match screens

    /** Opens match screen id; the caller puts the match in phase 4. */
    public static void showMessage(int id) {
        if (screenId == 0 && id == 3 && CricketMatch.phase == 5) {
            // A resumed match shows its pause menu first, then the bowler choice.
            queuedScreen = 3;
            CricketMatch.cooldown = 5;
            return;
        }
        // Back from the field screen offers the bowlers it offered before.
        if (id == 3 && screenId != 12) {
            CricketMatch.selectTopUnits();
        }
        // From here on drawOverlay, rowTop and screenKey follow the new screen.
        screenId = id;
        // Keys and taps made before the screen opened do not act on it.
        KeyInput.pendingAction = 0;
        tapX = -1;
        // Screen 4 keeps the caller's selectedItem, which startMatch sets to -1.
        if (id != 4) {
            selectedItem = 0;
        }
        switch (id) {
            case 0:
            case 1:
                rows = new int[]{RESUME, SOUND, VIBRATION, QUIT};
                break;
            case 3: {
                // One row per leading non-negative entry of bowlerQueue, at most 8; the rows hold
                // 0 because drawRows draws bowler names in their place.
                int count = 0;
                while (count < 8 && CricketMatch.bowlerQueue[count] >= 0) {
                    count++;
                }
                rows = new int[count];
                break;
            }
            case 12:
                rows = new int[]{FIELD, CONTINUE};
                break;
            case 11:
            case 14:
                rows = new int[]{CONTINUE, STOP};
                break;
            case 13:
                rows = new int[]{YES, NO};
                break;
            default:
                rows = new int[]{CONTINUE};
                break;
        }
    }

    /** The field sets the player may choose: six for the bowler's kind, three in a power play. */
    private static void stepField(int direction) {
        // Bowlers whose fifth property has both bits 4 and 8 set use sets 6 to 11, others 0 to 5,
        // and a power play (extraPlayer) allows only the first 3. A set outside the range falls
        // back to the first; otherwise it wraps: first 6, count 3, set 8 stepped +1 gives (2 + 3 +
        // 1) % 3 = 0, set 6. Direction 0 only brings the set into range.
        int first = CricketMatch.bowlerIndex2 >= 0 && (CricketMatch.bowlerProps[CricketMatch.bowlerIndex2][4] & 12) == 12 ? 6 : 0;
        int count = CricketMatch.extraPlayer ? 3 : 6;
        int index = CricketMatch.fielderSetIndex - first;
        if (index < 0 || index >= count) {
            index = 0;
        } else {
            index = (index + count + direction) % count;
        }
        CricketMatch.fielderSetIndex = first + index;
        CricketMatch.loadFielderPositions();
    }

    /**
     * With no row highlighted, as on the over screen, the label counts as CONTINUE.
     */
    private static void screenKey(int action) {
        int label = selectedItem >= 0 && selectedItem < rows.length ? rows[selectedItem] : CONTINUE;
        if (action == 32) {
            // Back resumes from the pause menus and returns from the field screen to the bowler
            // choice; other screens ignore it.
            if (screenId == 0 || screenId == 1) {
                resume();
            } else if (screenId == 12) {
                showMessage(3);
            }
            return;
        }
        if (label == FIELD && (action == 1 || action == 2)) {
            stepField(action == 1 ? -1 : 1);
            return;
        }
        // The sound and vibration rows of the pause menu flip on any action; the direction does
        // not matter for an on/off value.
        if (hasValue(label) && label != FIELD) {
            change(label, 1);
            return;
        }
        if (action != 16 && action != 64) {
            return;
        }
        switch (screenId) {
            case 0:
            case 1:
                if (label == RESUME) {
                    resume();
                } else {
                    leaveMatch();
                }
                break;
            case 3:
                // The highlighted row picks the bowler, then the field screen opens and
                // stepField(0) brings the field set into that bowler's range.
                CricketMatch.bowlerIndex2 = CricketMatch.bowlerQueue[selectedItem];
                CricketMatch.rotateBatsmen();
                showMessage(12);
                stepField(0);
                break;
            case 12:
                CricketMatch.initPlay();
                startOver();
                break;
            case 4:
                if (CricketMatch.wicketFell) {
                    // A wicket fell: the new batsman walks in first (phase 22).
                    CricketMatch.wicketFell = false;
                    CricketMatch.setupFielders();
                    closeScreen();
                    CricketMatch.setPhase(22);
                } else {
                    // hitDirection is carried across rotateBatsmen so the over starts with the
                    // same value it had before.
                    int side = CricketMatch.hitDirection;
                    CricketMatch.rotateBatsmen();
                    CricketMatch.hitDirection = side;
                    CricketMatch.loadFielderPositions();
                    CricketMatch.initPlay();
                    startOver();
                }
                break;
            case 13:
                // The answer to the power-play offer sets extraPlayer, then play moves on to the
                // pending phase in cooldown.
                CricketMatch.extraPlayer = label == YES;
                closeScreen();
                CricketMatch.setPhase(CricketMatch.cooldown);
                break;
            case 11:
            case 14:
                // STOP on screens 11 and 14 leaves the match; CONTINUE closes the screen and moves
                // to phase 11.
                if (label == STOP) {
                    leaveMatch();
                } else {
                    closeScreen();
                    CricketMatch.setPhase(11);
                }
                break;
            case 6:
                // bounceSpeed 2 marks a cup match, so its result is booked into the cup before
                // leaving.
                if (CricketMatch.bounceSpeed == 2) {
                    finishCupMatch();
                }
                leaveMatch();
                break;
            default:
                leaveMatch();
                break;
        }
    }

    /** Play goes on with the pending phase; a new over may start a power play first. */
    private static void startOver() {
        closeScreen();
        CricketMatch.setPhase(CricketMatch.cooldown);
        // Runs after the phase is set, so the animation is updated for the new phase.
        CricketMatch.updateAnimation(true);
    }

    private static void closeScreen() {
        screenId = -1;
        // drawOverlay shows the innings-break line only while cameraX is 1, so clearing it here
        // keeps that line to the one screen.
        CricketMatch.cameraX = 0;
    }

    private static void resume() {
        closeScreen();
        // A meter that was running goes on from where the pause stopped it.
        FadeEffect.startMillis = System.currentTimeMillis();
        if (queuedScreen >= 0) {
            showMessage(queuedScreen);
            queuedScreen = -1;
        } else {
            // With nothing queued the match returns to the phase it had before the pause.
            CricketMatch.phase = CricketMatch.prevState;
        }
    }

    private static void leaveMatch() {
        closeScreen();
        // The queued screen is dropped so a later resume cannot open a screen from the match just
        // left.
        queuedScreen = -1;
        GameCanvas.setMode(3);
    }

    /** After a cup result: the next stage, or the end of the cup. */
    private static void finishCupMatch() {
        // Taken before advanceStage runs, so it describes the stage the match was played in: stage
        // 3 is the final, and saveResult 0 is the side in batsmanIds[0], the player's cup team.
        boolean finalWon = CricketMatch.cupStage == 3 && CricketMatch.saveResult == 0;
        CricketMatch.advanceStage();
        if (finalWon || !CricketMatch.stillInCup) {
            cupMessage = finalWon ? CHAMPIONS : ELIMINATED;
            // Clearing the team bits ends the cup while bits 96 keep the option settings.
            CricketMatch.cupTeamAndOptions &= 96;
            CricketMatch.save(0);
        }
        returnPage = PAGE_CUP;
    }

    private static void startLesson(int lesson) {
        CricketMatch.batsmanIds[0] = 0;
        CricketMatch.batsmanIds[1] = 1;
        // bounceSpeed 5, 6 or 7 marks the lesson; stepLesson and drawOverlay read the lesson back
        // from it.
        CricketMatch.bounceSpeed = 5 + lesson;
        CricketMatch.gameMode = lesson == 0 ? 1 : 0;
        CricketMatch.ballTime = 50;
        CricketMatch.startInnings();
        if (CricketMatch.gameMode == 0) {
            // In lessons that start by bowling the first queued bowler is taken at once, as no
            // bowler choice is shown.
            CricketMatch.bowlerIndex2 = CricketMatch.bowlerQueue[0];
        }
        CricketMatch.challengeProgress = 0;
        // stepLesson starts the current step's meter on a tick while FadeEffect.phase is 2, so the
        // opening step gets its meter on the first tick.
        FadeEffect.phase = 2;
        returnPage = PAGE_TUTORIAL;
        showMessage(LESSON);
        CricketMatch.setPhase(4);
        GameCanvas.setMode(5);
    }

    /** A lesson step: any action but the menu key moves on; the last step ends the lesson. */
    private static void stepLesson(int action) {
        int lesson = CricketMatch.bounceSpeed - 5;
        if (FadeEffect.phase == 2) {
            lessonMeter(lesson, CricketMatch.challengeProgress);
        }
        FadeEffect.update();
        if (action == 32) {
            leaveMatch();
            return;
        }
        if (action == 0) {
            return;
        }
        // An action on the last step ends the lesson; the batting lesson, for example, ends on an
        // action at step 6.
        if (CricketMatch.challengeProgress >= LAST_STEP[lesson]) {
            leaveMatch();
            return;
        }
        int step = ++CricketMatch.challengeProgress;
        // The run bar is drawn in the ground view.
        CricketMatch.batsmanOffset = lesson == 0 && step == 6 || lesson == 2 && step == 3 ? 1 : 0;
        lessonMeter(lesson, step);
    }

    /** Starts the meter a lesson step teaches, if it teaches one. */
    private static void lessonMeter(int lesson, int step) {
        if (lesson == 0 && step == 5) {
            FadeEffect.start(3);
            FadeEffect.buildStops(1, 20);
        } else if (lesson == 1 && step == 3) {
            FadeEffect.start(2);
            FadeEffect.buildStops(3, 12);
        } else if (lesson == 2 && step < 2) {
            FadeEffect.start(0);
            FadeEffect.buildStops(1, 16);
        } else if (lesson == 2 && step == 2) {
            FadeEffect.start(1);
            FadeEffect.buildStops(2, 10);
        } else {
            return;
        }
        CricketMatch.renderBarTicks();
    }

    // ---------------------------------------------------------------- drawing

    private static void drawRows(Graphics g, int cursor, int top) {
        // A cursor of -1 highlights no row. On the bowler choice each row shows the fielding
        // side's player name, iconIds[team] + bowlerQueue[i], instead of its label; values sit
        // right-aligned at x 440.
        int h = rowHeight();
        for (int i = 0; i < rows.length; i++) {
            int y = top + i * h;
            if (i == cursor) {
                g.setColor(0xE59905);
                g.fillRect(30, y, 420, h - 4);
            }
            int label = rows[i];
            int name = label;
            if (GameCanvas.mode == 6 && screenId == 3) {
                int team = CricketMatch.batsmanIds[1 - CricketMatch.activeSide2];
                name = iconIds[team] + CricketMatch.bowlerQueue[i];
            }
            drawIcon(g, 40, y + 6, name, 0, Graphics.TOP | Graphics.LEFT);
            int value = valueOf(label);
            if (value >= 0) {
                drawIcon(g, 440, y + 6, value, 0, Graphics.TOP | Graphics.RIGHT);
            } else if (label == OVERS) {
                // The overs row's value is a number, not a text id, so it is written directly.
                g.drawString(String.valueOf(CricketMatch.oversChoices[CricketMatch.oversChoice]), 440, y + 6, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    public static void draw(Graphics g) {
        g.setClip(0, 0, 480, 800);
        g.setColor(0x0E364F);
        g.fillRect(0, 0, 480, 800);
        if (state == PAGE_STANDINGS) {
            drawStandings(g);
        } else {
            // The sound question uses text 0 as its title, the main menu -1 (nothing), and the cup
            // and new-cup pages fall through to TOURNAMENT.
            int title = state == PAGE_SOUND ? 0 : state == PAGE_MAIN ? -1 : state == PAGE_OPTIONS ? OPTIONS
                    : state == PAGE_QUICK ? QUICK_MATCH : state == PAGE_CHALLENGES ? CHALLENGES
                    : state == PAGE_PRACTICE ? PRACTICE : state == PAGE_TUTORIAL ? TUTORIAL : TOURNAMENT;
            drawIcon(g, 240, 40, title, 0, Graphics.TOP | Graphics.HCENTER);
            if (state == PAGE_CUP) {
                drawCupSummary(g);
            }
            if (state == PAGE_CHALLENGES) {
                drawChallenges(g);
            } else {
                drawRows(g, row, 160);
            }
        }
        drawFooter(g);
    }

    /**
     * Three centred lines: the player's cup team, the stage it is in, and the next opponent. For
     * the super eight a team found in entries 4 to 7 gets the second group's heading.
     */
    private static void drawCupSummary(Graphics g) {
        int y = 80;
        if (cupMessage >= 0) {
            drawIcon(g, 240, y, cupMessage, 0, Graphics.TOP | Graphics.HCENTER);
        } else if (cupRunning()) {
            int team = (CricketMatch.cupTeamAndOptions & 31) - 1;
            drawIcon(g, 240, y, TEAM_NAME + team, 0, Graphics.TOP | Graphics.HCENTER);
            int stage = CricketMatch.cupStage == 0 ? GROUP_A + CricketMatch.cupSlot[team] / 3
                    : CricketMatch.cupStage == 1 ? SUPER_EIGHT : CricketMatch.cupStage == 2 ? SEMI_FINALS : FINAL;
            // The second super-eight group holds entries 4 to 7, as drawStandings shows them.
            for (int i = 4; i < 8 && CricketMatch.cupStage == 1; i++) {
                if (CricketMatch.superEightGroups[i] == team) {
                    stage++;
                }
            }
            drawIcon(g, 240, y + measureLine(), stage, 0, Graphics.TOP | Graphics.HCENTER);
            ObjectPool pool = new ObjectPool(32);
            lookup(pool, NEXT_OPPONENT, 0);
            pool.appendText(": ");
            lookup(pool, TEAM_NAME, nextOpponent);
            g.drawString(pool.toString(), 240, y + 2 * measureLine(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Rows start at 70, the same top rowTop gives the challenge list; every sixth row gets its
     * group heading at the left and challenge names are indented to 70.
     */
    private static void drawChallenges(Graphics g) {
        int h = rowHeight();
        for (int i = 0; i < rows.length; i++) {
            int y = 70 + i * h;
            if (i == row) {
                g.setColor(0xE59905);
                g.fillRect(10, y, 460, h - 4);
            }
            if (i < 18 && i % 6 == 0) {
                drawIcon(g, 4, y - 2, CHALLENGE_GROUP + i / 6, 0, Graphics.TOP | Graphics.LEFT);
            }
            drawIcon(g, i < 18 ? 70 : 40, y + 5, rows[i], 0, Graphics.TOP | Graphics.LEFT);
            int value = valueOf(rows[i]);
            if (value >= 0) {
                drawIcon(g, 466, y + 5, value, 0, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /** One table per group of the current page: played, points and net run rate. */
    private static void drawStandings(Graphics g) {
        int[][] groups;
        // For the first two layers the stage column is the layer; the last layer picks its column
        // per group below.
        int stage = layer;
        int[] super8 = CricketMatch.superEightGroups;
        if (layer == 0) {
            groups = CricketMatch.cupGroups;
        } else if (layer == 1) {
            // The second super-eight group is built from entries 5, 4, 6 and 7, in that order.
            groups = new int[][]{{super8[0], super8[1], super8[2], super8[3]}, {super8[5], super8[4], super8[6], super8[7]}};
        } else {
            groups = new int[][]{{CricketMatch.semiFinals[0], CricketMatch.semiFinals[1]},
                    {CricketMatch.semiFinals[2], CricketMatch.semiFinals[3]},
                    {CricketMatch.finalists[0], CricketMatch.finalists[1]}};
        }
        drawIcon(g, 240, 10, STANDINGS, 0, Graphics.TOP | Graphics.HCENTER);
        int y = 60;
        int line = measureLine();
        for (int i = 0; i < groups.length; i++) {
            // ids is a copy so sortByRank reorders only what is drawn, not the cup's own arrays.
            int[] ids = new int[groups[i].length];
            System.arraycopy(groups[i], 0, ids, 0, ids.length);
            int heading = layer == 0 ? GROUP_A + i : layer == 1 ? SUPER_EIGHT + i : i < 2 ? SEMI_FINALS : FINAL;
            // On the last layer the two semi-finals read column 2 and the final column 3.
            int column = layer == 2 ? 2 + i / 2 : stage;
            // Stages after the groups are filled in only once the cup has reached them; until then
            // only their headings show.
            boolean drawn = layer == 0 || CricketMatch.cupStage >= column;
            drawIcon(g, 20, y, heading, 0, Graphics.TOP | Graphics.LEFT);
            for (int k = 0; k < 3; k++) {
                drawIcon(g, 250 + k * 75, y, PLAYED, k, Graphics.TOP | Graphics.RIGHT);
            }
            y += line;
            // Teams with no cup slot (negative) are skipped, and the group is sorted only when its
            // first team has a slot.
            if (drawn && CricketMatch.cupSlot[ids[0]] >= 0) {
                CricketMatch.sortByRank(ids, column);
            }
            for (int k = 0; k < ids.length && drawn; k++) {
                int cell = CricketMatch.cupSlot[ids[k]];
                if (cell < 0) {
                    continue;
                }
                if (ids[k] == (CricketMatch.cupTeamAndOptions & 31) - 1) {
                    g.setColor(0xE59905);
                    g.fillRect(16, y, 448, line);
                }
                drawIcon(g, 30, y, TEAM_NAME + ids[k], 0, Graphics.TOP | Graphics.LEFT);
                int[][] card = CricketMatch.cardData[cell];
                ObjectPool pool = new ObjectPool(8);
                pool.appendInt(card[0][column]);
                drawText(pool, 250, y, Graphics.TOP | Graphics.RIGHT);
                pool.reset(0);
                pool.appendInt(card[4][column]);
                drawText(pool, 325, y, Graphics.TOP | Graphics.RIGHT);
                // Net run rate is 16.16; shown with two decimals, rounded half away from zero so
                // that opposite values read alike.
                int rate = (int) (((long) card[5][column] * 100 + (card[5][column] < 0 ? -32768 : 32768)) / 65536);
                pool.reset(0);
                pool.appendText(rate < 0 ? "-" : "+");
                pool.appendInt(Math.abs(rate) / 100);
                // Pads one-digit hundredths with a zero: 105 shows as 1.05, not 1.5.
                pool.appendText(Math.abs(rate) % 100 < 10 ? ".0" : ".");
                pool.appendInt(Math.abs(rate) % 100);
                drawText(pool, 400, y, Graphics.TOP | Graphics.RIGHT);
                y += line;
            }
            // Half a line of space between groups.
            y += line >> 1;
        }
    }

    /** Draws the open match screen over the frozen match. */
    public static void drawOverlay(Graphics g) {
        int line = measureLine();
        int top = rowTop();
        if (screenId == 3) {
            int shown = selectedItem >= 0 && selectedItem < rows.length ? CricketMatch.bowlerQueue[selectedItem] : CricketMatch.bowlerQueue[0];
            CricketMatch.drawPlayerPanel(g, shown, 1);
        } else if (screenId == 4) {
            CricketMatch.drawPlayerPanel(g, CricketMatch.batterSpeeds[CricketMatch.selectedIndex], 0);
        }
        int infoTop = infoTop();
        // The frame runs from the panel top to the bottom of the last row, covering the screen's
        // text lines and its rows.
        CricketMatch.drawFramedRect(g, 20, infoTop, 440, top - infoTop + rows.length * rowHeight());
        // Restores the full-screen clip before any text is drawn over the frame.
        g.setClip(0, 0, 480, 800);
        int y = infoTop + 4;
        int batting = CricketMatch.activeSide2;
        switch (screenId) {
            case 0:
            case 1:
                drawIcon(g, 240, y, PAUSED, 0, Graphics.TOP | Graphics.HCENTER);
                break;
            case 3:
            case 4:
                drawIcon(g, 240, y, screenId == 3 ? CHOOSE_BOWLER : CricketMatch.wicketFell ? WICKET : OVER, 0, Graphics.TOP | Graphics.HCENTER);
                ObjectPool pool = new ObjectPool(32);
                if (CricketMatch.cameraX == 1) {
                    // innings change: the side now batting chases the other's score
                    lookup(pool, INNINGS_BREAK, 0);
                    pool.appendText(" - ");
                    lookup(pool, TARGET, 0);
                    pool.appendText(" ");
                    // The chase target is the other side's score plus one: 150 gives 151.
                    pool.appendInt(CricketMatch.sideScores[1 - batting] + 1);
                } else {
                    lookup(pool, OVER, 0);
                    pool.appendText(" ");
                    pool.appendInt(CricketMatch.deliveryCount);
                    pool.appendText("/");
                    pool.appendInt(CricketMatch.ballTime);
                }
                drawText(pool, 240, y + line, Graphics.TOP | Graphics.HCENTER);
                drawScore(g, batting, y + 2 * line);
                // The current bowler's name comes from the fielding side's player names.
                if (screenId == 4 && CricketMatch.bowlerIndex2 >= 0) {
                    drawIcon(g, 240, y + 3 * line, iconIds[CricketMatch.batsmanIds[1 - batting]], CricketMatch.bowlerIndex2, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            case 6: {
                // resultCode 4 is a tie, 0 a win by runs (the score difference), 1 a win by
                // wickets and 2 upward a win shown through WON_ON_SIXES.
                int winner = CricketMatch.saveResult;
                drawIcon(g, 240, y, RESULT, 0, Graphics.TOP | Graphics.HCENTER);
                ObjectPool pool2 = new ObjectPool(32);
                if (CricketMatch.resultCode == 4) {
                    lookup(pool2, MATCH_TIED, 0);
                } else {
                    lookup(pool2, TEAM_NAME, CricketMatch.batsmanIds[winner]);
                    pool2.appendText(" ");
                    if (CricketMatch.resultCode >= 2) {
                        lookup(pool2, WON_ON_SIXES, CricketMatch.resultCode - 2);
                    } else {
                        lookup(pool2, WON_BY, 0);
                        pool2.appendText(" ");
                        pool2.appendInt(CricketMatch.resultCode == 0
                                ? CricketMatch.sideScores[winner] - CricketMatch.sideScores[1 - winner]
                                : 10 - CricketMatch.batsmanTimers2[winner]);
                        pool2.appendText(" ");
                        lookup(pool2, CricketMatch.resultCode == 0 ? RUNS : WICKETS, 0);
                    }
                }
                drawText(pool2, 240, y + line, Graphics.TOP | Graphics.HCENTER);
                drawScore(g, 0, y + 2 * line);
                drawScore(g, 1, y + 3 * line);
                break;
            }
            case 11:
                drawIcon(g, 240, y + line, messageArgs[15], messageArgs[16], Graphics.TOP | Graphics.HCENTER);
                break;
            case 12:
                drawIcon(g, 240, y + line, SET_FIELD, 0, Graphics.TOP | Graphics.HCENTER);
                break;
            case 13:
                drawIcon(g, 240, y + line, POWER_PLAY_OFFER, 0, Graphics.TOP | Graphics.HCENTER);
                break;
            case 14:
                drawIcon(g, 240, y + line, END_OF_OVER, 0, Graphics.TOP | Graphics.HCENTER);
                break;
            case 17:
                drawIcon(g, 240, y, CHALLENGE_TEXT, CricketMatch.challengeIndex, Graphics.TOP | Graphics.HCENTER);
                drawIcon(g, 240, y + 2 * line, CHALLENGE_WON, CricketMatch.challengeResult == 1 ? 0 : 1, Graphics.TOP | Graphics.HCENTER);
                break;
            case LESSON:
                // The lesson's text group starts 0, 7 or 11 past LESSON_TEXT for bounceSpeed 5, 6
                // or 7, and the current step is added.
                drawWrapped(g, text(LESSON_TEXT + (CricketMatch.bounceSpeed == 5 ? 0 : CricketMatch.bounceSpeed == 6 ? 7 : 11)
                        + CricketMatch.challengeProgress), 240, y, 420);
                break;
            default:
                break;
        }
        // Rows are drawn last so they sit on top of the frame.
        drawRows(g, selectedItem, top);
        drawFooter(g);
    }

    /** "Team 3  123/4 (20.0)" for a side. */
    private static void drawScore(Graphics g, int side, int y) {
        ObjectPool pool = new ObjectPool(32);
        lookup(pool, TEAM_NAME, CricketMatch.batsmanIds[side]);
        pool.appendText("  ");
        pool.appendInt(CricketMatch.sideScores[side]);
        pool.appendText("/");
        pool.appendInt(CricketMatch.batsmanTimers2[side]);
        pool.appendText(" (");
        pool.appendInt(CricketMatch.batsmanScores[side]);
        pool.appendText(".");
        pool.appendInt(CricketMatch.ballsSinceSub[side] & 7);
        pool.appendText(")");
        // Binds g so the drawText call that follows writes to it.
        setFont(g);
        drawText(pool, 240, y, Graphics.TOP | Graphics.HCENTER);
    }
}
