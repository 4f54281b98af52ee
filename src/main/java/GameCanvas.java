/*
 * Runs the game loop on its own thread. Each tick polls input, advances the current mode, then
 * repaints synchronously and sleeps to pace frames at about 67 ms. The constructor seeds the
 * random generator, builds the sine and atan lookup tables from resource files, then enters mode 0
 * and screen state 1. The screen state (1 before the first tick, 2 running, 3 paused, 4 exit)
 * decides whether modes update at all. The mode number picks the loading sequence, logos, menu or
 * match to update and draw. Key and pointer callbacks write static fields that run and paint read
 * on the next tick.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BaseCanvas implements Runnable {
   /**
    * Holds up to eight keypad codes typed during match phase 4; once keyCount reaches 8, writing
    * starts again at slot 0, overwriting old entries in place, and untouched slots keep -1.
    */
   public static int[] keyBuffer = {-1, -1, -1, -1, -1, -1, -1, -1};
   
   /**
    * Ten rows of eight codes, the same length as keyBuffer; every row shares its first seven
    * entries and differs only in the last.
    */
   public static final int[][] cheatCodes = new int[][]{{42, 55, 49, 51, 57, 35, 48, 48}, {42, 55, 49, 51, 57, 35, 48, 49}, {42, 55, 49, 51, 57, 35, 48, 50}, {42, 55, 49, 51, 57, 35, 48, 51}, {42, 55, 49, 51, 57, 35, 48, 52}, {42, 55, 49, 51, 57, 35, 48, 53}, {42, 55, 49, 51, 57, 35, 48, 54}, {42, 55, 49, 51, 57, 35, 48, 55}, {42, 55, 49, 51, 57, 35, 48, 56}, {42, 55, 49, 51, 57, 35, 48, 57}};
   
   public static int keyCount = 0;
   
   /**
    * Key currently held, zeroed by keyReleased; when it is zero, run refills it from pendingKey,
    * so a press and release that both fall between two ticks still shows for one tick.
    */
   private static int lastKeyCode;
   
   /**
    * Most recent press since the last tick; run clears it on every running tick.
    */
   private static int pendingKey;
   
   public static ProjectMain app;
   private static Thread gameThread;
   private static boolean renderEnabled;
   /**
    * Only setState writes this, so the pending action is cleared on every change.
    */
   private static int screenState;
   /**
    * Change only through setMode, so that the per-mode setup runs.
    */
   public static int mode;
   
   private static Image logoImage = null;
   /**
    * Is -1 before the first logo, then 0 and 1; reaching 2 ends the logo sequence.
    */
   private static int logoIndex = -1;
   private static int logoStartTime;
   
   /**
    * Loading tick counter: setMode starts it at -2, run adds one each tick, and the mode changes
    * when it reaches stepLimit + 2.
    */
   private static int step;
   private static int stepLimit;
   private static int nextMode;
   /**
    * Passed to GameView.enterStep to tell the loading modes apart: 2 for mode 0, 1 for mode 3, 3
    * for mode 5.
    */
   private static int stepType;
   
   public static int selection = -1;
   /** Non-zero holds the loading sequence at its start. */
   public static int blockFlag = 0;

   /**
    * fpsCount counts ticks since fpsWindowStart and restarts once a full second has passed.
    */
   private static long fpsWindowStart = 0;
   private static int fpsCount = 0;
   private static int loopCount = 0;
   /**
    * Taken after the previous sleep, so now minus this is the work time of the current tick only.
    */
   private static long lastFrameTime;
   /**
    * Milliseconds since stateStartTime at the previous pass, used to measure how long one whole
    * pass took.
    */
   private static int lastElapsed = 0;
   /**
    * Stops paint from drawing a frame while another is in progress.
    */
   private static volatile boolean painting = false;
   private static int tickCount = 0;
   private static long stateStartTime;
   
   /**
    * While true, run skips all game updates and paint shows only the splash picture.
    */
   public static boolean splashActive = false;
   /**
    * Remembers that KeyInput's held flag was switched off for the splash in mode 4, so it can be
    * switched back on afterwards.
    */
   private static boolean suspended = false;

   public static int touchOffset = 0;
   public static int dragStartX = 0;
   public static int dragStartY = 0;
   public static int touchX;
   public static int touchY;
   public static int selectedX;
   public static int selectedY;
   /**
    * True after a release and false while a pointer is down.
    */
   public static boolean pointerIdle = false;
   
   private static boolean moreGamesReady;
   private static Image splashImage;
   
   /** Set by paint, cleared before each repaint request. */
   private static boolean frameDirty = true;
   /**
    * frameDirty from the previous pass; a change between the two means painting stopped or
    * restarted.
    */
   private static boolean lastFrameDirty = true;
   /**
    * Built during mode 3 loading and set to null at step 0 of every loading sequence; mode 8 uses
    * it without a null check.
    */
   public static MenuScreen menuScreen;
   
    /**
     * Order matters here: KeyInput and ResourceLoader are set up before any resource is read, the
     * tables are built before the views attach, and setMode(0) precedes setState(1), so the first
     * tick starts mode 0 loading.
     */
    public GameCanvas(ProjectMain app) {
        GameCanvas.app = app;
        KeyInput.init(app);
        ResourceLoader.init(app);
        MathUtil.seed = -739132197L;
        // Advance the generator by a time-dependent amount
        for (int skip = (int) System.currentTimeMillis() & 0xffff; skip > 0; skip--) {
            MathUtil.nextRandom();
        }

        // Build sin table
        byte[] sinData = ResourceLoader.readBytes("/sin.bin");
        // The table has 256 entries for a full turn. Entries 0 to 63 come from the file, 64 is the
        // peak 65536, 65 to 127 mirror 63 down to 1, and 128 to 255 repeat the first half negated.
        // Without the file, every entry stays 0.
        int[] sinTable = new int[256];
        int j = 0;
        if (sinData != null) {
            for(int half = 0; half < 2; ++half) {
                // Each entry is two little-endian bytes, so the offset moves 2 per index. At index
                // 64 the direction flips, so later offsets run back from 126 to 2; for example,
                // index 65 reads offset 126, the same bytes as index 63.
                int stride = 2;
                int index = 0;
                int offset = 0;

                while(index < 128) {
                    int value;
                    if (index == 64) {
                        value = 65536;
                        stride = -stride;
                    } else {
                        int low = sinData[offset] & 255;
                        int high = (sinData[offset + 1] & 255) << 8;
                        value = low | high;
                    }

                    if (half == 1) {
                        value = -value;
                    }

                    sinTable[j++] = value;
                    ++index;
                    offset += stride;
                }
            }
        }
        MathUtil.sinTable = sinTable;

        // Build atan table
        short[] atanData = ResourceLoader.readShorts("/atan.bin");
        // Holds 1024 generated entries in eight runs of 128, followed by eight shorts copied
        // unchanged from atanData 24 to 31. Indices 0 to 31 of atanData are read.
        short[] atanTable = new short[1032];
        System.arraycopy(atanData, 24, atanTable, 1024, 8);
        int base = 0;

        // Each run takes its start value and step from one pair in atanData 0 to 15. It then walks
        // the 128 bits of words 16 to 23 from the high bit down, adding the step wherever a bit is
        // set. Every run reuses the same bit words, because word resets to 16.
        for(int pair = 0; pair < 16; pair += 2) {
            int start = atanData[pair];
            short delta = atanData[pair + 1];
            int value = start;
            int word = 16;
            int bit = 15;

            for(int n = 0; n < 128; ++n) {
                // Values are masked to 0..511, so a total that passes 511 wraps; for example, 515
                // is stored as 3.
                atanTable[n + base] = (short)(value & 511);
                if ((atanData[word] & 1 << bit) != 0) {
                    value += delta;
                }

                if (--bit < 0) {
                    bit = 15;
                    ++word;
                }
            }

            base += 128;
        }
        MathUtil.atanTable = atanTable;

        GameView.attach(this);
        CricketMatch.attach(this);

        setMode(0);
        setState(1);

        // Sized for FadeEffect.buildStops, which writes 2 + 8 * peakCount + 2 entries, so 30 slots
        // allow at most 3 peaks (28 entries).
        FadeEffect.gradientStops = new int[30];
    }

    public final synchronized void startThread() {
        // Only the first call creates a thread; later calls do nothing while one exists.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    public final synchronized void stopThread() {
        // run checks gameThread at the top of each pass, so the loop ends after the current tick
        // rather than at once.
        gameThread = null;
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
        // pendingKey is left alone, so run still sees a press that was released before the tick.
        KeyInput.setKey(keyCode, false);
        lastKeyCode = 0;
    }

    public final void keyPressed(int keyCode) {
        // In mode 8, keys go only to the menu and never reach KeyInput or pendingKey.
        if (mode == 8) {
            menuScreen.handleKey(keyCode);
        } else {
            KeyInput.setKey(keyCode, true);
            lastKeyCode = keyCode;
            pendingKey = keyCode;
            if (mode == 6 && CricketMatch.phase == 4) {
                // Only the MIDP keypad codes for digits, star and pound are buffered; any other
                // key in phase 4 still updates KeyInput but not keyBuffer.
                switch(keyCode) {
                    case 35:
                    case 42:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        if (keyCount >= 8) {
                            keyCount = 0;
                        }
                        keyBuffer[keyCount] = keyCode;
                        ++keyCount;
                        CricketMatch.handleInput();
                }
            }
        }
    }

    public final void onPointerPressed(int x, int y) {
        pointerIdle = false;
        touchX = x;
        touchY = y;
        dragStartX = x;
        dragStartY = y;
        // With y greater than GameView.topBound, x left of leftBound acts as key -6 and x right of
        // rightBound as key -7, both through keyPressed. Other taps go to GameView, except in the
        // loading modes 0, 3 and 5.
        if (x < GameView.leftBound && y > GameView.topBound) {
            keyPressed(-6);
        } else if (x > GameView.rightBound && y > GameView.topBound) {
            keyPressed(-7);
        } else if (mode != 3 && mode != 5 && mode != 0) {
            GameView.tap(x, y);
        }
    }

    public static void onPointerReleased(int x, int y) {
        // Touch tracking is reset to -1 and the pending action is cleared before the drag since
        // onPointerPressed is read as one swipe.
        pointerIdle = true;
        touchX = -1;
        touchY = -1;
        selectedX = -1;
        selectedY = -1;
        KeyInput.pendingAction = 0;
        if (mode != 3 && mode != 5 && mode != 0) {
            int dx = x - dragStartX;
            int dy = y - dragStartY;
            int absDx;
            if (dx < 0) {
                absDx = -dx;
            } else {
                absDx = dx;
            }

            int absDy;
            if (dy < 0) {
                absDy = -dy;
            } else {
                absDy = dy;
            }

            // Swipe direction bits: 1 left, 2 right, 4 up, 8 down
            int direction = 0;
            // The longer axis wins and must exceed 8 pixels. For example, dx 20 and dy -5 give
            // direction 2, while dx 6 and dy 3 give none; equal lengths are judged on the vertical
            // axis.
            if (absDx > absDy) {
                if (dx > 8) {
                    direction = 2;
                } else if (dx < -8) {
                    direction = 1;
                }
            } else if (dy > 8) {
                direction = 8;
            } else if (dy < -8) {
                direction = 4;
            }

            if (direction != 0) {
                GameView.move(direction);
            }
        }
    }

    public static void setPointer(int x, int y) {
        selectedX = x;
        selectedY = y;
    }

    public final void hideNotify() {
        try {
            Thread.sleep(20L);
        } catch (Exception ignored) {
        }

        // Pause reason 0 belongs to the hide and show notifications; showNotify removes the same
        // reason.
        tryPause(0);
    }

    public final void showNotify() {
        tryResume(0);
    }

    public static void tryPause(int reason) {
        // Pauses only from the running state and only when KeyInput.addPauseReason accepts the reason
        // code; tryResume mirrors this from state 3.
        if (screenState == 2 && KeyInput.addPauseReason(reason)) {
            setState(3);
        }
    }

    public static void tryResume(int reason) {
        if (screenState == 3 && KeyInput.removePauseReason(reason)) {
            setState(2);
            // A meter that was running goes on from where the pause stopped it.
            FadeEffect.startMillis = System.currentTimeMillis();
        }
    }

    public final void run() {
        // Each pass moves state 1 to 2, updates the current mode while running, and exits in state
        // 4. It then repaints, checks for stalls, sleeps, and watches whether painting stopped or
        // restarted.
        while(gameThread != null) {
            try {
                if (!splashActive) {
                    if (screenState == 1) {
                        stateStartTime = System.currentTimeMillis();
                        setState(2);
                    }

                    boolean menuPressed = false;
                    if (screenState == 2) {
                        menuPressed = KeyInput.poll();
                        if (lastKeyCode == 0) {
                            lastKeyCode = pendingKey;
                        }

                        pendingKey = 0;
                        switch(GameCanvas.mode) {
                            case 0:
                            case 3:
                            case 5:
                                // From -2 the counter goes to -1, then 0 for setup, 0 to 9 for
                                // work, and 10 and 11 idle. The mode changes at 12, fourteen ticks
                                // after setMode.
                                ++step;
                                // Step 0 drops the previous screen's views, menu and match
                                // resources and clears blockFlag before any loading work.
                                if (step == 0) {
                                    GameView.reset();
                                    menuScreen = null;
                                    CricketMatch.releaseResources();
                                    blockFlag = 0;
                                }

                                if (blockFlag != 0) {
                                    // With step at -1, the next tick reaches 0 again, which redoes
                                    // the setup and clears blockFlag.
                                    step = -1;
                                } else if (step != stepLimit + 2) {
                                    if (step >= 0 && step < stepLimit) {
                                        // step >> 2 picks a group of four steps and step & 3 the
                                        // sub-step within it; for example, step 6 is group 1,
                                        // sub-step 2. Groups 2 and above do nothing.
                                        switch(step >> 2) {
                                            case 0:
                                                switch(GameCanvas.mode) {
                                                    case 0:
                                                        GameView.enterStep(stepType, step & 3, selection);
                                                        break;
                                                    case 3:
                                                        GameView.enterStep(stepType, step & 3, selection);
                                                        // A new MenuScreen is built on each of sub-steps 0
                                                        // to 3, so the one that stays is from step 3.
                                                        GameCanvas.menuScreen = new MenuScreen();
                                                        GameCanvas.menuScreen.setItems(GameView.moreGamesTexts());
                                                        GameCanvas.menuScreen.setData(ResourceLoader.readBytes("/moregames"));
                                                        moreGamesReady = GameCanvas.menuScreen.hasMoreGames();
                                                        if ((step & 3) == 3) {
                                                            CricketMatch.lineHeight = GameView.measureLine();
                                                        }
                                                    case 1:
                                                    case 2:
                                                    case 4:
                                                    default:
                                                        break;
                                                    case 5:
                                                        GameView.enterStep(stepType, step & 3, selection);
                                                }
                                                break;
                                            case 1:
                                                switch(GameCanvas.mode) {
                                                    case 5:
                                                        // Mode 5 loads match stages 0 to 3 on steps 4 to 7
                                                        // and starts play after the last one.
                                                        CricketMatch.loadStage(step & 3);
                                                        if ((step & 3) == 3) {
                                                            CricketMatch.initPlay();
                                                        }
                                                    default:
                                                        break;
                                                }
                                                break;
                                            case 2:
                                            case 3:
                                            default:
                                        }
                                    }
                                } else {
                                    // selection is reset before the handover, so the next loading
                                    // sequence starts with none.
                                    selection = -1;
                                    setMode(nextMode);
                                }
                                break;
                            case 1:
                            case 4:
                            case 7:
                                GameView.handleKey(KeyInput.pendingAction, menuPressed);
                                // The action is consumed so that it takes effect only once.
                                KeyInput.pendingAction = 0;
                                break;
                            case 2:
                                int targetMode = -1;
                                int elapsed = (int)System.currentTimeMillis() - logoStartTime;
                                if (logoIndex < 0) {
                                    GameView.reset();
                                }

                                // Each logo stays for 3 seconds
                                if (elapsed > 3000 || logoIndex < 0) {
                                    // The first tick loads logo 0 at once. After two logos, about
                                    // six seconds, targetMode becomes 3 and mode 3 loading begins.
                                    ++logoIndex;
                                    logoImage = null;
                                    if (logoIndex >= 2) {
                                        targetMode = 3;
                                    } else {
                                        logoImage = ResourceLoader.loadImage("/logo" + logoIndex + ".png");
                                    }

                                    logoStartTime = (int)System.currentTimeMillis();
                                }

                                if (targetMode >= 0) {
                                    setMode(3);
                                }
                                break;
                            case 6:
                                // In phase 4 the match takes input through GameView like a menu;
                                // every other phase runs the match update.
                                if (CricketMatch.phase == 4) {
                                    GameView.handleKey(KeyInput.pendingAction, menuPressed);
                                    KeyInput.pendingAction = 0;
                                } else {
                                    CricketMatch.updateState(menuPressed);
                                }
                                break;
                            case 8:
                                // While the menu is active, each tick sleeps 80 ms and calls
                                // dismiss; once it is inactive, the game returns to mode 4 with
                                // HUD mode 3.
                                if (menuScreen.isActive()) {
                                    try {
                                        Thread.sleep(80L);
                                    } catch (Exception ignored) {
                                    }

                                    menuScreen.dismiss();
                                } else {
                                    GameView.setHudMode(3);
                                    setMode(4);
                                    GameView.state = 2;
                                }
                        }
                    }

                    // Exit is checked after the mode update, so a tick that sets state 4 ends the
                    // app in the same pass.
                    if (screenState == 4) {
                        app.exitApp();
                        stopThread();
                    }
                } else {
                    // When KeyInput accepts these reasons, each pair moves the game to state 3 and
                    // straight back. That resets FadeEffect.startMillis on every splash tick, so
                    // splash time is not added to a running meter.
                    tryPause(2);
                    tryResume(2);
                    tryPause(0);
                    tryResume(0);
                }
            } catch (Exception e) {
                // An exception in one tick is printed, and the loop still repaints and continues.
                e.printStackTrace();
            }

            // Cleared before the repaint; if paint does not run this pass, it stays false and the
            // check at the end of the pass sees painting stop.
            frameDirty = false;
            this.repaint();
            // serviceRepaints waits for paint to finish, so frameTime below includes drawing.
            this.serviceRepaints();

            long now = System.currentTimeMillis();
            // The gap from the previous value is the full length of the last pass, sleep included.
            int sinceStart = (int)(now - stateStartTime);
            long frameTime = now - lastFrameTime;
            int gap = sinceStart - lastElapsed;
            lastElapsed = sinceStart;

            // A long stall counts as an interruption
            if (gap > 2500) {
                // As with the splash, an accepted pause and resume resets FadeEffect.startMillis,
                // so a pass longer than 2.5 seconds is not counted by a running meter.
                tryPause(2);
                tryResume(2);
            }

            if (now - fpsWindowStart >= 1000L) {
                fpsCount = 0;
                fpsWindowStart = now;
            }

            ++fpsCount;
            // Frame pacing: about 67 ms per frame, sleeping at least 1 ms
            long sleepTime;
            // frameTime covers work only: 20 ms of work leads to a 47 ms sleep, while 80 ms of
            // work gets the 1 ms minimum.
            if ((sleepTime = 67L - frameTime) < 1L) {
                sleepTime = 1L;
            }

            try {
                Thread.yield();
                if (sleepTime > 0L) {
                    Thread.sleep(sleepTime);
                }
            } catch (Exception ignored) {
            }

            lastFrameTime = System.currentTimeMillis();
            ++tickCount;
            // A change from true to false means paint stopped being called, so the game pauses
            // with reason 2; a change from false back to true resumes it.
            if (frameDirty != lastFrameDirty) {
                if (lastFrameDirty) {
                    tryPause(2);
                } else {
                    tryResume(2);
                }
            }

            lastFrameDirty = frameDirty;
            ++loopCount;
        }
    }

    public final void paint(Graphics graphics) {
        // Tells run that a paint happened during this pass.
        frameDirty = true;
        if (splashActive) {
            // The splash is drawn landscape at 800 by 480, with the image centred at 400, 240 by
            // anchor 3 (HCENTER | VCENTER); the game screens below use 480 by 800.
            graphics.setColor(0);
            graphics.setClip(0, 0, 800, 480);
            graphics.fillRect(0, 0, 800, 480);
            if (splashImage == null) {
                splashImage = ResourceLoader.loadImage("/lmns.png");
            }

            if (splashImage != null) {
                graphics.drawImage(splashImage, 400, 240, 3);
            }

            // KeyInput's held flag is switched off while the splash shows in mode 4, and the first
            // normal paint in mode 4 afterwards switches it back on.
            if (mode == 4 && KeyInput.isHeld()) {
                suspended = true;
                KeyInput.setHeld(false);
            }
        } else {
            if (mode == 4) {
                if (suspended) {
                    suspended = false;
                    KeyInput.setHeld(true);
                }
            }

            // Only setState(1), called by the constructor, sets renderEnabled, so nothing draws
            // before that.
            if (renderEnabled) {
                // Pause reason 3 follows visibility: a hidden canvas pauses, and a shown canvas in
                // state 3 tries to resume.
                if (!this.isShown()) {
                    tryPause(3);
                } else if (screenState == 3) {
                    tryResume(3);
                }

                if (!painting) {
                    painting = true;

                    switch(screenState) {
                        case 2:
                            switch(mode) {
                                case 0:
                                case 3:
                                case 5:
                                    // Loading modes draw their progress from step and stepLimit.
                                    GameView.draw(graphics, step, stepLimit);
                                    break;
                                case 1:
                                case 4:
                                case 7:
                                    GameView.draw(graphics);
                                    break;
                                case 2:
                                    // Mode 2 fills the screen white and centres the current logo
                                    // when one is loaded.
                                    graphics.setGrayScale(255);
                                    graphics.fillRect(0, 0, 480, 800);
                                    if (logoImage != null) {
                                        graphics.drawImage(logoImage, 240, 400, 3);
                                    }
                                    break;
                                case 6:
                                    CricketMatch.drawScene(graphics);
                                    break;
                                case 8:
                                    if (menuScreen.isActive()) {
                                        menuScreen.draw(graphics);
                                    }
                                default:
                            }
                            break;
                        default:
                            // Every state other than 2, including paused, shows a black screen.
                            graphics.setColor(0);
                            graphics.setClip(0, 0, 480, 800);
                            graphics.fillRect(0, 0, 480, 800);
                    }
                }

                // Cleared after the switch even when this call skipped drawing.
                painting = false;
            }
        }
    }

    private static void setState(int state) {
        // The pending action is cleared so that input from before the change cannot act in the new
        // state.
        KeyInput.pendingAction = 0;
        screenState = state;
        switch(state) {
            case 1:
                renderEnabled = true;
            default:
        }
    }

    public static void setMode(int newMode) {
        // Loading modes 0, 3 and 5 all start at step -2 with stepLimit 10. They differ only in
        // stepType and in the mode they hand over to: 1, 4 and 6.
        KeyInput.pendingAction = 0;
        mode = newMode;
        switch(newMode) {
            case 0:
                step = -2;
                stepType = 2;
                stepLimit = 10;
                nextMode = 1;
                break;
            case 2:
                logoIndex = -1;
                logoImage = null;
                break;
            case 3:
                step = -2;
                stepType = 1;
                stepLimit = 10;
                nextMode = 4;
                break;
            case 4:
                break;
            case 5:
                step = -2;
                stepType = 3;
                stepLimit = 10;
                nextMode = 6;
                break;
            case 6:
                break;
            case 7:
                GameView.setLayer(0);
                break;
            case 8:
                GameView.setHudMode(1);
                // menuScreen must already exist; only mode 3 loading builds it.
                menuScreen.open();
            default:
        }
    }

    public static boolean isMoreGamesReady() {
        // Stays false until mode 3 loading has checked the menu data.
        return moreGamesReady;
    }
}
