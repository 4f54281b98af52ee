import javax.microedition.lcdui.Image;

final class CricketMatch {
    private static Sprite arrowSprites;
    private static Sprite ballSprite;
    private static boolean started = false;
    private static Sprite2 background;
    private static Sprite2 bowlArrowImage;
    public static int selectedIndex;
    private static int batsmanIndex;
    public static int[] batterSpeeds;
    public static int[][] battingRuns;
    private static int[][] entities;
    private static int[] assignedSlots;
    private static int[][] anchorPoints;
    private static boolean autoPlay;
    public static int gameMode;
    public static int activeSide2;
    public static int[] sideScores;
    private static int lastScoreDelta;
    private static boolean bowlerAnimating;
    private static Image bannerImage;
    private static int bannerY;
    private static int baseY;
    private static int lastTick;
    private static int[] animTimers;
    private static int dragState;
    public static int[] statCounters;
    private static boolean gameOver;

    private static void checkLevelResult() {
        int runs;
        // The run count is looked up by the current batsman's slot, so the milestone tests below
        // apply to that batsman's own score.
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
        // Phase 40 is the normal outcome when no milestone was crossed.
        setPhase(40);
    }

    private static int updateFlip(int phase) {
        entities[11][7]++;
        if (animTimers[18] == 0) {
            if (gameMode == 1) {
                GameView.drawButton(620, 486);
                // A tap inside the banner counts as key 16. The touch is then cleared so one tap
                // is used only once.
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
                        // Plays sound 10 or 11, with about even odds.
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
            // Keep stepping until the position passes its end at ±834. 1668 is not a multiple of
            // 38, so the last step overshoots and the else branch clamps it.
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
                // dragState 2 means the flip was turned back before the middle, so no run is
                // added.
                if (dragState != 2) {
                    sideScores[activeSide2]++;
                    battingRuns[activeSide2][findBatsmanSlot(batterSpeeds[batsmanIndex])]++;
                    lastScoreDelta++;
                    updateScores(false);
                }
                dragState = 0;
                entities[11][6] = 2;
                entities[11][7] = 0;
                lastTick = baseY;
                phase = 1;
            }
            // A reversal can only happen before the middle is crossed, because crossing sets
            // dragState to 0.
            if (dragState != 0 && gameMode == 1) {
                if (dragState == 1) {
                    GameView.drawButton(621, 486);
                } else {
                    GameView.drawButton(620, 486);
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
        // While idle (step 0), the frame stays as it was.
        if (animTimers[18] > 0) {
            entities[11][10] = 5;
        } else if (animTimers[18] < 0) {
            entities[11][10] = 1;
        }
        // entity 12 mirrors entity 11
        entities[12][1] = -entities[11][1];
        entities[12][6] = entities[11][6];
        entities[12][7] = entities[11][7];
        // Addition binds tighter than &, so this is (frame + 4) & 7: frame 1 becomes 5, and 5
        // becomes 1.
        entities[12][10] = entities[11][10] + 4 & 7;
        return phase;
    }
}
