import javax.microedition.lcdui.Image;

/**
 * Holds the whole match as static state; updateState advances it by one tick, dispatching on
 * phase, and most timed waits compare baseY against lastTick.
 */
final class CricketMatch {
   private static Animation playerAnimation;
   private static Animation bowlerAnimation;
   public static int cameraX;
   private static int[][] gridCells;
   private static int currentStep;
   private static int animStepLimit;
   private static boolean started = false;
   private static ImageSet backgroundImages;
   private static ImageSet hudImages;
   private static ImageSet fieldImages;
   private static ImageSet bowlerImages;
   private static ImageSet arrowImages;
   public static int phase;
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
   private static int strikerSide;
   private static int[] batsmanX;
   public static byte[] playerAttrs;
   public static int hitDirection;
   private static int levelIdx;
   private static int[] ballPosition;
   public static int bowlerIndex2;
   private static int[] fielderTimers;
   private static int[] batsmanScreenX;
   private static int[] bowlerOvers;
   private static int[][] entities;
   public static int bowlingPlan;
   private static int[] batsmanScreenY;
   private static int hitStreak;
   private static int bowlTimer;
   private static boolean isBoundary;
   private static int[] randomAttrs;
   private static int[] rngCandidates;
   private static boolean ballWasBowled;
   private static int shotFrames;
   private static int batsmanLineY;
   private static int boundaryY;
   private static int bowlLineY;
   private static int boxTop;
   private static int lastEvent;
   private static short[] shotData;
   public static int[][] fieldingEntries;
   public static int[][] bowlerProps;
   public static int gameMode;
   public static int deliveryState;
   public static int ballTime;
   public static int deliveryCount;
   public static int ammo;
   public static int activeSide2;
   public static int[] sideScores;
   private static int lastScoreDelta;
   public static int[] batsmanTimers2;
   private static boolean isBowlerRunning;
   private static int animStep;
   private static int aimLane;
   private static boolean isBallDelivered;
   public static boolean dirty;
   private static boolean promptSkipped;
   private static boolean promptShown;
   public static boolean gameOver;
   private static int activeSide;
   public static int credits;
   private static int[] batterPoints;
   private static int[] fielderPoints;
   private static int frameCounter;
   public static boolean confirmPending;
   private static boolean confirmed;
   private static boolean freeHit;
   private static ImageSet buttonLayer;
   private static int sliderHeight;
   private static int sliderX;
   private static int sliderY;
   private static Image bannerImage;
   private static int bannerY;
   private static int hudBaseY;
   private static int ballX;
   private static int animPos;
   private static int animTarget;
   private static int animPhase;
   private static int animTimer;
   private static int baseY;
   private static int lastTick;
   public static int bounceSpeed;
   public static int saveResult;
   private static int batterWait;
   private static int defaultState;
   private static int defaultFielder;
   private static int bowlerIndex;
   private static int fielderIndex;
   private static boolean isFielding;
   private static int[] batsmanState;
   private static int[] cooldownState;
   private static int[] ballPhysics;
   private static int ballFlags;
   private static int activePlayer;
   private static int[] alphaLevels;
   private static int queuedTimer;
   private static int nextEventTime;
   public static int[] renderState;
   private static int displayMode;
   private static int[] bodyPos;
   public static int batsmanOffset;
   public static int[] statTargets;
   public static int[] statCounters;
   private static int animTick;
   public static int[] batsmanScores;
   public static int[] ballsSinceSub;
   public static boolean modeTwoPlayed;
   public static boolean modeOnePlayed;
   public static boolean modeZeroPlayed;
   public static final int[] pickTable;
   public static boolean extraPlayer;
   private static int[] screenPos;
   private static int hudY;
   private static int cameraStartX;
   private static int cameraStartY;
   private static int cameraEndX;
   private static int cameraEndY;
   private static int hudBottomY;
   private static boolean draggingSlider;
   private static int aiTargetId;

   /**
    * Runs once per tick. The quit flag or key bit 32 clears buffered input and forces phase 4, and
    * baseY advances only while the phase is not 4, so every baseY - lastTick wait pauses while the
    * menu is up.
    */
   public static void updateState(boolean quit) {
      // The branch-specific phase is set first and then replaced by phase 4, so the menu opened
      // here decides what follows.
      if(phase == 41) {
         MenuScreen.open(0);
         if(gameMode == 0) {
            // ammo counts the legal balls left in the over and resets to 6, so ammo == 6 with no
            // extra pending means a new over is about to start.
            if(ammo == 6 && !dirty) {
               setPhase(5);
               MenuScreen.open(3);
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
            // The key buffer is emptied so presses made before the menu opens cannot leak into it.
            for(int index = 0; index < Input.keyBuffer.length; ++index) {
               Input.keyBuffer[index] = -1;
            }

            Input.keyCount = 0;
            setPhase(4);
            GameCanvas.keys = 0;
            if(bounceSpeed >= 4) {
               MenuScreen.open(1);
            } else {
               MenuScreen.open(0);
            }
         }
      } else if(phase == 8 && bounceSpeed < 4) {
         MenuScreen.setSoftKey(704, 486);
      } else if(phase == 34 && bounceSpeed < 4) {
         MenuScreen.setSoftKey(705, 486);
      } else if(phase != 32 && phase != 33) {
         if(phase != 23 && phase != 37 && phase != 35 && phase != 39 && phase != 38 && phase != 22 && phase != 12 && phase != 21 && phase != 5) {
            MenuScreen.setSoftKey(27, 486);
         } else {
            MenuScreen.setSoftKey(26, 486);
         }
      } else {
         MenuScreen.setSoftKey(682, 486);
      }

      if(phase != 4 && phase != 22) {
         // slide the top bar in, hold it, slide it out, then advance its content
         switch(animPhase) {
         case 0:
            // Each tick covers half the remaining gap plus one, so the bar always arrives. With a
            // target of 40 it goes 21, 31, 36, 39, 40. displayMode 3 stops it sliding in at all.
            if(displayMode != 3 && (animPos += (animTarget - animPos >> 1) + 1) >= animTarget) {
               animPos = animTarget;
               animPhase = 1;
               animTimer = 0;
            }
            break;
         case 1:
            // The bar holds fully open for 16 ticks.
            if(++animTimer > 15) {
               animPhase = 2;
               animTimer = 0;
            }
            break;
         case 2:
            // The step grows as the bar moves away from the target, so it leaves slowly and speeds
            // up. From 40 it goes 39, 38, 36, 33, 29 and is clamped at 0.
            if((animPos -= (animTarget - animPos >> 1) + 1) <= 0) {
               animPos = 0;
               animPhase = 3;
               animTimer = 0;
            }
            break;
         case 3:
            // Content cycles 0, 1, 2, 3; mode 2 is used only once deliveryState is above zero, and
            // mode 3 is final because case 0 no longer slides in.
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
            // Runs already credited for this ball are taken back first, so the 4 or 6 replaces
            // them instead of adding to them.
            sideScores[activeSide2] -= lastScoreDelta;
            int slot = findBatsmanSlot(batterSpeeds[batsmanIndex]);
            battingRuns[activeSide2][slot] -= lastScoreDelta;
            selectedIndex = batsmanIndex;
            // Slot 9 equal to 1 scores six and counts in batterPoints; anything else scores four
            // and counts in fielderPoints. frameCounter records which one, as 2 or 1.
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
            // Leaving for phase 37 keeps this check from crediting the same ball again on the next
            // tick.
            setPhase(37);
            GameCanvas.playSound(12);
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

         // Adds the vertical speed, less 32768 per step, until it reaches zero, which projects the
         // remaining rise. A speed of 65536 adds 65536 + 32768 = 98304.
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
         GameCanvas.playSound(8);
         break;
      }
      case 5:
         switch(GameCanvas.keys) {
         case 1:
            hitDirection = -1;
            break;
         case 2:
            hitDirection = 1;
            break;
         case 16:
         case 64:
            GameCanvas.keys = 0;
            setPhase(6);
            break;
         default:
            break;
         }

         // A drag that starts on the left arrow at the HUD row picks -1. The right arrow sits at
         // the opposite edge, measured back from x = 477.
         if(Input.dragStartX < arrowImages.getWidth(0) && Input.dragStartY > hudY && Input.dragStartY < hudY + arrowImages.getHeight(0)) {
            hitDirection = -1;
            break;
         }

         if(Input.dragStartX > 477 - arrowImages.getWidth(0) && Input.dragStartY > hudY && Input.dragStartY < hudY + arrowImages.getHeight(0)) {
            hitDirection = 1;
         }
         break;
      case 6:
         updateProjectile();
         activePlayer = 0;
         ballFlags = 0;
         setPhase(29);
         lastTick = baseY;
         GameCanvas.keys = 0;
         break;
      case 7: {
         updateProjectile();
         setRunTarget(randomInRange(0, 2));
         int zone = randomInRange(0, 2);
         // A higher value in bowlerProps column 1 narrows the scatter. A value of 90 gives a
         // spread of 20, so each axis moves by about 10 either way from the chosen zone point.
         int spread = 110 - bowlerProps[bowlerIndex2][1];

         for(int axis = 0; axis < 2; ++axis) {
            int offset = randomInRange(0, spread) - (spread >> 1);
            ballPosition[axis] = fieldingZones[levelIdx - 1][fieldingEntries[batterSpeeds[selectedIndex]][3]][zone][axis] + offset;
         }

         ballPhysics[4] = -1123 - (MathUtil.random() & 255);
         // The target is never placed nearer than y = 500.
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
         if((GameCanvas.keys & 64) != 0 && bounceSpeed != 4) {
            GameCanvas.keys = 0;
            defaultState = phase;
            setPhase(34);
            break;
         }

         if((GameCanvas.keys & 3) != 0) {
            // Animation 18 is started only on entry, so holding the key does not restart its frame
            // every tick.
            if(batsmanState[6] != 18) {
               batsmanState[6] = 18;
               batsmanState[7] = 0;
            }

            if((GameCanvas.keys & 1) != 0) {
               // The batsman's sideways offset moves 10 per tick and stays within -40 to 40.
               batsmanState[0] -= 10;
               if(batsmanState[0] < -40) {
                  batsmanState[0] = -40;
               }
            } else if((GameCanvas.keys & 2) != 0) {
               batsmanState[0] += 10;
               if(batsmanState[0] > 40) {
                  batsmanState[0] = 40;
               }
            }
         }

         // The left touch zone is centred on x = 120 and one arrow width wide; the right zone runs
         // from 120 to 360 plus that width. The left test runs first, so it wins where the two
         // overlap.
         if(Input.touchX > 120 - (arrowImages.getWidth(0) >> 1) && Input.touchY > hudY && Input.touchX < 120 + (arrowImages.getWidth(0) >> 1) && Input.touchY < hudY + arrowImages.getHeight(0)) {
            batsmanState[0] -= 10;
            if(batsmanState[0] < -40) {
               batsmanState[0] = -40;
            }

            if(batsmanState[6] != 18) {
               batsmanState[6] = 18;
               batsmanState[7] = 0;
            }
         } else if(Input.touchX > 120 && Input.touchY > hudY && Input.touchX < 360 + arrowImages.getWidth(0) && Input.touchY < hudY + arrowImages.getHeight(0)) {
            batsmanState[0] += 10;
            if(batsmanState[0] > 40) {
               batsmanState[0] = 40;
            }

            if(batsmanState[6] != 18) {
               batsmanState[6] = 18;
               batsmanState[7] = 0;
            }
         }

         // When the pointer is idle the touch is cleared, so the zones above only act while the
         // touch is held.
         if(Input.pointerIdle) {
            Input.touchX = 0;
            Input.touchY = 0;
         }

         // A pending selection is turned into a touch once and then marked consumed with -1.
         if(Input.selectedX >= 0 && Input.selectedY >= 0) {
            Input.touchX = Input.selectedX;
            Input.touchY = Input.selectedY;
            Input.selectedX = -1;
            Input.selectedY = -1;
         }

         if(Input.touchX > sliderX - buttonLayer.getWidth(1) - 10 && Input.touchX < sliderX + 10) {
            if(Input.touchY < sliderY + buttonLayer.getHeight(0)) {
               // Alpha steps by 8 and is clamped to 0 to 255, for touch and keys alike.
               alphaLevels[selectedIndex] += 8;
            } else if(Input.touchY > sliderY + sliderHeight + buttonLayer.getHeight(0)) {
               alphaLevels[selectedIndex] -= 8;
            }

            if(alphaLevels[selectedIndex] > 255) {
               alphaLevels[selectedIndex] = 255;
            } else if(alphaLevels[selectedIndex] < 0) {
               alphaLevels[selectedIndex] = 0;
            }
         }

         if((GameCanvas.keys & 4) != 0) {
            alphaLevels[selectedIndex] += 8;
            if(alphaLevels[selectedIndex] > 255) {
               alphaLevels[selectedIndex] = 255;
            }
         } else if((GameCanvas.keys & 8) != 0) {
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
            // updateProjectile can switch to phase 15. Leaving here keeps the code below from
            // overwriting that.
            if(phase == 15) {
               break;
            }
         }

         checkLaunchReady();
         // The shot starts early by the footwork ticks in batsmanState[16]. If any are left, phase
         // 36 walks the batsman into position before phase 10.
         if(++queuedTimer >= nextEventTime - batsmanState[16]) {
            if(batsmanState[16] > 0) {
               batsmanState[6] = 18;
               batsmanState[7] = 0;
               setPhase(36);
            } else {
               ballState[10] = 0;
               batsmanState[6] = shotData[lastEvent * 6 + 3];
               setPhase(10);
            }
         } else {
            batsmanState[6] = 20;
         }

         batsmanState[7] = 0;
         // 157 is the same limit that bounds the aim target's x in phase 29, so the entity is
         // placed at the edge that hitDirection picks.
         entities[1][0] = 157 * hitDirection;
         if(ballPhysics[3] == 0) {
            entities[1][1] = 0;
         } else {
            entities[1][1] = -564;
         }

         if(gameOver) {
            lastTick = baseY;
            animStep = -1;
            aimLane = 3;
            setPhase(21);
            cooldown = 16;
         }
         break;
      case 10:
         // A negative nextEventTime acts as a delay, counting up to zero before physics resumes.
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
            if(gameOver) {
               if(!handleEndState()) {
                  lastTick = baseY;
                  animStep = -1;
                  aimLane = 3;
                  setPhase(21);
                  cooldown = 16;
               }
               break;
            }

            // In mode 4 the play also ends when the ball passes y 1440 or leaves x -212 to 210.
            if(bounceSpeed == 4 && (ballState[1] >> 16 > 1440 || ballState[0] >> 16 < -212 || ballState[0] >> 16 > 210)) {
               handleEndState();
            }

            projectToScreen(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
            // ball left the visible screen
            if(ballInFlight && (screenPos[0] < 0 || screenPos[0] > 480 || screenPos[1] < 0 || screenPos[1] > 800)) {
               batsmanState[6] = 20;
               batsmanState[7] = 0;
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
         // These animation values are put back near the end if the result prompt is shown.
         int savedAnim = batsmanState[6];
         int savedFrame = batsmanState[7];
         int savedBowlerAnim = cooldownState[6];
         int savedBowlerFrame = cooldownState[7];
         if(bounceSpeed == 2) {
            modeTwoPlayed = true;
         } else if(bounceSpeed == 1) {
            modeOnePlayed = true;
         } else if(bounceSpeed == 0) {
            modeZeroPlayed = true;
         }

         // A no-ball or free hit marks the ball as an extra (dirty), so it does not use up one of
         // the over's six balls.
         if(!(dirty = isBallDelivered || freeHit)) {
            --ammo;
         }

         isBallDelivered = false;
         batsmanX[selectedIndex]++;
         if(bounceSpeed < 4) {
            // In modes below 4, a striker whose ballData slot is 0 is replaced first; otherwise
            // the other batsman is checked.
            if(ballData[activeSide2][findBatsmanSlot(batterSpeeds[selectedIndex])] == 0) {
               assignNextBatsman(selectedIndex);
            } else if(ballData[activeSide2][findBatsmanSlot(batterSpeeds[1 - selectedIndex])] == 0) {
               assignNextBatsman(1 - selectedIndex);
            }
         }

         if(!dirty) {
            ++ballsSinceSub[activeSide2];
            // Every sixth legal ball adds one to batsmanScores for the batting side.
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
               // Bit stat of animTick chooses credits 1 or 2, and the over-change logic is
               // skipped.
               while(stat < 7) {
                  if(statTargets[stat] <= 0 || statCounters[stat] < statTargets[stat]) {
                     ++stat;
                     continue;
                  }

                  reached = 1;
                  if((animTick & 1 << stat) != 0) {
                     credits = 1;
                  } else {
                     credits = 2;
                  }

                  processShot();
                  break;
               }

               if(reached != 0) {
                  break checkOvers;
               }
            }

            // End of over: the ball count resets, the ends swap and the bowler is credited with an
            // over.
            if(ammo < 1) {
               ammo = 6;
               ++deliveryCount;
               activeSide = 1 - activeSide;
               selectedIndex = 1 - selectedIndex;
               bowlerOvers[bowlerIndex2]++;
               // Passing ballTime ends the innings. In modes 1 to 3 the first time swaps the
               // batting side and starts the second innings; after that, or in mode 0 or modes 4
               // and up, processShot ends the match.
               if(deliveryCount > ballTime) {
                  if(bounceSpeed < 4 && bounceSpeed != 0) {
                     if(++deliveryState < 2) {
                        gameMode = 1 - gameMode;
                        activeSide2 = 1 - activeSide2;
                        initBallState();
                        if(gameMode == 0) {
                           MenuScreen.open(3);
                        } else {
                           MenuScreen.selectedItem = -1;
                           MenuScreen.open(4);
                        }

                        setPhase(4);
                        cameraX = 1;
                        Input.setMode(5);
                     } else {
                        processShot();
                     }
                  } else {
                     processShot();
                  }
               } else if(bounceSpeed != 1 && bounceSpeed != 2 || deliveryState != 1 || sideScores[activeSide2] <= sideScores[1 - activeSide2]) {
                  if(gameMode == 0) {
                     selectTopUnits();
                     MenuScreen.open(3);
                     setPhase(4);
                  } else {
                     ammo = 6;
                     chooseBowler();
                     int low;
                     int high;
                     // A coin flip picks pickTable rows 0 to 1 or rows 3 to 4, and extraPlayer
                     // widens the upper bound by one row.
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

                     bowlingPlan = randomInRange(pickTable[low], pickTable[high]);
                     MenuScreen.selectedItem = -1;
                     MenuScreen.open(4);
                     setPhase(4);
                  }
               } else {
                  processShot();
               }
            } else if(bounceSpeed != 1 && bounceSpeed != 2 || deliveryState != 1 || sideScores[activeSide2] <= sideScores[1 - activeSide2]) {
               if(bounceSpeed < 4 && gameOver && gameMode == 1) {
                  MenuScreen.selectedItem = -1;
                  MenuScreen.open(4);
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
                  // random & 2 is 0 or 2, so hitDirection comes out as 1 or -1.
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

         // cooldown holds the next phase to enter unless a wicket fell, in which case phase 22
         // runs first.
         if(phase != 4) {
            if(gameOver) {
               setupFielders();
               setPhase(22);
            } else {
               setPhase(cooldown);
            }

            gameOver = false;
         }

         // The result prompt is shown only in modes 1 and 2, and only once.
         if(bounceSpeed != 1 && bounceSpeed != 2 || promptShown || promptSkipped) {
            break;
         }

         // Puts back the animation values saved on entry, undoing any change made by the calls
         // above.
         batsmanState[6] = savedAnim;
         batsmanState[7] = savedFrame;
         cooldownState[6] = savedBowlerAnim;
         cooldownState[7] = savedBowlerFrame;
         Input.setMode(6);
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
         if(phase == 21 && !isBowlerRunning && (!confirmPending || confirmed)) {
            ++batsmanTimers2[activeSide2];
            isBowlerRunning = true;
            drawTopBar(false);
         }

         // Waits 50 ticks unless key bit 16 or 64 is pressed; 80 is those two bits.
         if(baseY - lastTick <= 50 && (GameCanvas.keys & 80) == 0) {
            break;
         }

         GameCanvas.keys = 0;
         // Ten or more counted in batsmanTimers2 ends the innings. With deliveryCount at ballTime
         // and one ball left, the next legal ball pushes deliveryCount past ballTime.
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
         // aimLane chooses the banner: 0 mid-innings, 1 at the end of the first innings outside
         // mode 0, and 2 otherwise.
         if(deliveryCount < ballTime) {
            animStep = -1;
            aimLane = 0;
            break;
         }

         if(deliveryState == 0 && bounceSpeed != 0) {
            animStep = 1;
            aimLane = 1;
            break;
         }

         animStep = -1;
         aimLane = 2;
         Input.touchOffset = 4;
         break;
      case 14:
         isBallDelivered = true;
         // An extra adds one run to the side, to slot 11 of battingRuns and to stat 0.
         // isBallDelivered keeps it from counting as a legal ball.
         ++sideScores[activeSide2];
         ++battingRuns[activeSide2][11];
         ++statCounters[0];
         animStep = -1;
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
         // A confirmed decision clears the batsman's ballData slot and marks the copy with 2;
         // otherwise the match resumes through phase 40.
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
         if(strikerSide == selectedIndex) {
            entities[11][7]++;
            entities[11][0] += 12;
         } else {
            entities[12][7]++;
            entities[12][0] += 12;
         }

         entities[13][7]++;
         entities[13][0] -= 20;
         if(elapsed <= 60 && (GameCanvas.keys & 80) == 0) {
            break;
         }

         initPlay();
         setPhase(cooldown);
         GameCanvas.keys = 0;
         break;
      }
      case 23:
         stepPhysics(ballState);
         updateHitTimer();
         tickElapsed();
         if(baseY - lastTick <= 50 && (GameCanvas.keys & 80) == 0) {
            break;
         }

         GameCanvas.keys = 0;
         lastTick = baseY;
         setPhase(cooldown);
         break;
      case 24:
         processShot();
         break;
      case 25:
         if(Meter.phase == 1) {
            if((GameCanvas.keys & 16) != 0) {
               Meter.stop();
               batsmanState[12] = Meter.interpolate(Meter.value);
               setPhase(9);
            }

            if(Input.touchX >= 60 && Input.touchY >= bannerY && Input.touchX <= 420 && Input.touchY <= bannerY + bannerImage.getHeight()) {
               Meter.stop();
               batsmanState[12] = Meter.interpolate(Meter.value);
               setPhase(9);
            }

            Input.touchX = 0;
            Input.touchY = 0;
         } else {
            batsmanState[12] = 10;
            setPhase(9);
            lastEvent = 0;
         }

         Meter.update();
         break;
      case 26:
         if(Meter.phase == 1) {
            if((GameCanvas.keys & 16) != 0) {
               Meter.stop();
               hudBaseY = Meter.interpolate(Meter.value);
               setRunTarget(ballX = Meter.nearestStop());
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

            if(Input.touchX >= 60 && Input.touchY >= bannerY && Input.touchX <= 420 && Input.touchY <= bannerY + bannerImage.getHeight()) {
               Meter.stop();
               hudBaseY = Meter.interpolate(Meter.value);
               setRunTarget(ballX = Meter.nearestStop());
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

            Input.touchX = 0;
            Input.touchY = 0;
         } else {
            hudBaseY = -1;
            ballX = 1;
            setRunTarget(1);
            activePlayer = 2;
            computeBrightness(0);
            // Draws one random value, as the timed branch does when the aim scatters.
            MathUtil.random();
            planShot(ballPosition[0], ballPosition[1]);
            setPhase(9);
         }

         Meter.update();
         break;
      case 27:
         if(Meter.phase == 1) {
            if((GameCanvas.keys & 16) != 0) {
               GameCanvas.keys = 0;
               Meter.stop();
               if(Meter.getHitState() == 2) {
                  GameCanvas.playEffect(aiTargetId);
                  setPhase(30);
               } else {
                  batterWait = -1;
                  setPhase(defaultState);
               }
            }

            if(Input.touchX >= 60 && Input.touchY >= bannerY && Input.touchX <= 420 && Input.touchY <= bannerY + bannerImage.getHeight()) {
               GameCanvas.keys = 0;
               Meter.stop();
               if(Meter.getHitState() == 2) {
                  GameCanvas.playEffect(aiTargetId);
                  setPhase(30);
               } else {
                  batterWait = -1;
                  setPhase(defaultState);
               }
            }

            Input.touchX = 0;
            Input.touchY = 0;
         } else {
            batterWait = -1;
            setPhase(defaultState);
         }

         Meter.update();
         break;
      case 28:
         if(Meter.phase == 1) {
            if((GameCanvas.keys & 16) != 0) {
               isFielding = true;
               Meter.stop();
               fielderIndex = Meter.nearestStop();
               // An interpolated value of 64 gives 104, the same as the default used when the
               // meter is not running.
               bowlerIndex = 88 + (Meter.interpolate(Meter.value) >> 2);
               setPhase(31);
            }

            if(Input.touchX >= 60 && Input.touchY >= bannerY && Input.touchX <= 420 && Input.touchY <= bannerY + bannerImage.getHeight()) {
               isFielding = true;
               Meter.stop();
               fielderIndex = Meter.nearestStop();
               bowlerIndex = 88 + (Meter.interpolate(Meter.value) >> 2);
               setPhase(31);
            }

            Input.touchX = 0;
            Input.touchY = 0;
         } else {
            isFielding = true;
            bowlerIndex = 104;
            fielderIndex = defaultFielder;
            setPhase(31);
         }

         Meter.update();
         break;
      case 29: {
         updateHitTimer();
         updateProjectile();
         int[] target = ballPosition;
         if((GameCanvas.keys & 1) != 0) {
            target[0] -= 10;
            if(target[0] < -157) {
               target[0] = -157;
            }
         } else if((GameCanvas.keys & 2) != 0) {
            target[0] += 10;
            if(target[0] > 157) {
               target[0] = 157;
            }
         }

         if((GameCanvas.keys & 4) != 0) {
            target[1] += 40;
            if(target[1] > 884) {
               target[1] = 884;
            }
         } else if((GameCanvas.keys & 8) != 0) {
            target[1] -= 40;
            if(target[1] < 528) {
               target[1] = 528;
            }
         }

         if(Input.selectedX > -1 && Input.selectedY > -1) {
            Input.touchX = Input.selectedX;
            Input.touchY = Input.selectedY;
            Input.selectedX = -1;
            Input.selectedY = -1;
         }

         // map the pitch target to its marker on screen
         int markerX = cameraStartX + ((cameraEndX - cameraStartX) * (target[0] - -157) << 8) / 314 / 256;
         int movedX = 0;
         int movedY = 0;
         int markerY = cameraStartY + ((cameraEndY - cameraStartY) * (target[1] - 884) << 8) / -356 / 256;
         if(Input.touchY > cameraStartY && Input.touchY < cameraEndY) {
            // A touch more than 20 pixels from the marker moves it 5 left or 6 right per tick. The
            // marker is then mapped back to pitch units.
            if(Input.touchX < markerX - 20) {
               markerX = markerX > cameraStartX ? markerX - 5 : markerX;
               movedX = 1;
            } else if(Input.touchX > markerX + 20) {
               markerX = markerX < cameraEndX ? markerX + 6 : markerX;
               movedX = 1;
            }

            if(movedX != 0) {
               target[0] = -157 + (314 * (markerX - cameraStartX) << 8) / (cameraEndX - cameraStartX) / 256;
            }

            if(Input.touchX >= 60 && Input.touchY >= bannerY && Input.touchX <= 420 && Input.touchY <= bannerY + bannerImage.getHeight()) {
               // Touching the banner releases the delivery by setting slot 4 to 20 past slot 1.
               ballPhysics[4] = ballPhysics[1] + 20;
               GameCanvas.keys = 0;
            }
         }

         if(Input.touchX > cameraStartX && Input.touchX < cameraEndX) {
            if(Input.touchY < markerY - 20) {
               markerY = markerY > cameraStartY ? markerY - 5 : markerY;
               movedY = 1;
            } else if(Input.touchY > markerY + 20) {
               markerY = markerY < cameraEndY ? markerY + 6 : markerY;
               movedY = 1;
            }

            if(movedY != 0) {
               target[1] = 884 + (-356 * (markerY - cameraStartY) << 8) / (cameraEndY - cameraStartY) / 256;
            }
         }

         if(Input.touchX >= 60 && Input.touchY >= bannerY && Input.touchX <= 420 && Input.touchY <= bannerY + bannerImage.getHeight()) {
            ballPhysics[4] = ballPhysics[1] + 20;
            GameCanvas.keys = 0;
            Input.touchX = 0;
            Input.touchY = 0;
         }

         if((GameCanvas.keys & 16) != 0) {
            ballPhysics[4] = ballPhysics[1] + 20;
            GameCanvas.keys = 0;
         }

         stepBallFlight();
         break;
      }
      case 30: {
         ballState[3] = 0;
         ballState[4] = 0;
         ballState[5] = 0;
         ballState[11] = 1;
         // 9830400 is 150 in 16.16 fixed point.
         ballState[2] = 9830400;
         int slot = findBatsmanSlot(batterSpeeds[batsmanIndex]);
         // On a free hit no dismissal is recorded, but the runs credited for this ball are still
         // taken back.
         if(!freeHit) {
            ballData[activeSide2][slot] = 0;
            ballDataCopy[activeSide2][slot] = 1;
            currentItem = batsmanIndex;
            gameOver = true;
            ++statCounters[4];
         }

         lastTick = baseY;
         hitStreak = batterWait;
         sideScores[activeSide2] -= lastScoreDelta;
         battingRuns[activeSide2][slot] -= lastScoreDelta;
         lastScoreDelta = 0;
         drawTopBar(false);
         if(freeHit) {
            setPhase(11);
            break;
         }

         animStep = -1;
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
            // While dragging, touches on the replay controls are turned into key events -1 to -4.
            if(Input.touchX < (480 - batsmanLineY >> 1) - boundaryY) {
               if(Input.touchY > hudBottomY - 5 && Input.touchY < hudBottomY + arrowImages.getHeight(0) + 5) {
                  GameCanvas.keyEvent(-3, true);
               }
            } else if(Input.touchX < (480 - batsmanLineY >> 1) - boundaryY + batsmanLineY) {
               if(Input.touchY < boxTop) {
                  GameCanvas.keyEvent(-1, true);
               } else if(Input.touchY > boxTop + bowlLineY && Input.touchY < boxTop + boxTop + bowlLineY) {
                  GameCanvas.keyEvent(-2, true);
               }
            } else if(Input.touchY > hudBottomY - 5 && Input.touchY < hudBottomY + arrowImages.getHeight(0) + 5) {
               GameCanvas.keyEvent(-4, true);
            }
         }

         int elapsed = baseY - lastTick;
         Replay.handleKeys(GameCanvas.keys);
         int pressed = 0;
         if((GameCanvas.keys & 16) != 0 || (GameCanvas.keys & 64) != 0) {
            pressed = 1;
            if(Replay.getState() == 1) {
               draggingSlider = true;
            }

            GameCanvas.keys = 0;
         }

         if(Replay.getState() == 0) {
            if(elapsed >= 40 || pressed != 0) {
               Replay.setState((byte)1);
               currentStep = -1;
               setPhase(32);
               lastTick = baseY;
            }
         } else if(confirmPending) {
            if(Replay.getState() != 0) {
               Replay.step();
               // The replay stops on tick 149 or once the integer part of renderState[4] reaches
               // zero.
               if(elapsed + 1 == 149 || renderState[4] >> 16 == 0) {
                  setPhase(33);
               }
            }

            if(elapsed >= 40 || pressed != 0) {
               confirmPending = false;
               currentStep = -1;
               started = false;
               lastTick = baseY;
               setPhase(11);
            }
         } else {
            if(pressed != 0) {
               if(Replay.stage == 6) {
                  setPhase(11);
                  Replay.setState((byte)0);
               } else {
                  if(currentStep < 0) {
                     currentStep = 0;
                  }

                  // fast-forward through the remaining steps
                  for(int step = currentStep; step <= animStepLimit; ++step) {
                     loadLevel();

                     while(Replay.stage < 2) {
                        Replay.step();
                     }

                     ++currentStep;
                  }

                  Replay.stage = 4;
               }
            }

            if(Replay.getState() != 0) {
               Replay.step();
               if(elapsed + 1 == 149 || renderState[4] >> 16 == 0) {
                  setPhase(33);
               }
            }
         }

         // Phase 33 lasts one tick. When it came early, or after the last step, the next replay
         // stage is set to 6 unless a decision is pending.
         if(phase == 33 && pressed == 0) {
            if((elapsed <= 20 || currentStep > animStepLimit) && !confirmPending) {
               Replay.nextStage = 6;
            }

            setPhase(32);
         }
         break;
      }
      case 34:
         if((GameCanvas.keys & 64) != 0) {
            // Leaving the free view puts it back at 881, 295.
            bodyPos[0] = 881;
            bodyPos[1] = 295;
            GameCanvas.keys = 0;
            setPhase(defaultState);
            break;
         }

         if((GameCanvas.keys & 4) != 0) {
            bodyPos[1] -= 10;
         } else if((GameCanvas.keys & 8) != 0) {
            bodyPos[1] += 10;
         }

         if((GameCanvas.keys & 1) != 0) {
            bodyPos[0] -= 10;
         }

         if((GameCanvas.keys & 2) != 0) {
            bodyPos[0] += 10;
         }

         if(Input.dragStartX < arrowImages.getWidth(0) && Input.dragStartY > hudY && Input.dragStartY < hudY + arrowImages.getHeight(0)) {
            bodyPos[0] -= 10;
            if(Input.pointerIdle) {
               Input.dragStartX = 0;
               Input.dragStartY = 0;
            }
         } else if(Input.dragStartX > 477 - arrowImages.getWidth(0) && Input.dragStartY > hudY && Input.dragStartY < hudY + arrowImages.getHeight(0)) {
            bodyPos[0] += 10;
            if(Input.pointerIdle) {
               Input.dragStartX = 0;
               Input.dragStartY = 0;
            }
         } else if(Input.dragStartX > 480 - arrowImages.getHeight(0) >> 1 && Input.dragStartX < 480 + arrowImages.getHeight(0) >> 1 && Input.dragStartY < arrowImages.getWidth(0)) {
            bodyPos[1] -= 10;
            if(Input.pointerIdle) {
               Input.dragStartX = 0;
               Input.dragStartY = 0;
            }
         } else if(Input.dragStartX > 480 - arrowImages.getHeight(0) >> 1 && Input.dragStartX < 480 + arrowImages.getHeight(0) >> 1 && Input.dragStartY > 800 - arrowImages.getWidth(0) - 3) {
            bodyPos[1] += 10;
            if(Input.pointerIdle) {
               Input.dragStartX = 0;
               Input.dragStartY = 0;
            }
         }

         // keep the view inside the bounds stored in slots 2 to 5
         bodyPos[0] = MathUtil.min(bodyPos[4], MathUtil.max(bodyPos[2], bodyPos[0]));
         bodyPos[1] = MathUtil.min(bodyPos[5], MathUtil.max(bodyPos[3], bodyPos[1]));
         break;
      case 35:
         if(baseY - lastTick <= 45 && (GameCanvas.keys & 80) == 0) {
            break;
         }

         setPhase(7);
         GameCanvas.keys = 0;
         break;
      case 36:
         if(nextEventTime - batsmanState[16] >= 0) {
            stepPhysics(ballState);
            moveFielders();
            if(bounceSpeed != 4) {
               checkZoneEntry();
            }
         }

         updateHitTimer();
         if(batsmanState[6] != 18) {
            batsmanState[6] = 18;
            batsmanState[7] = 0;
         }

         updateProjectile();
         if(phase != 15) {
            // Each tick uses one footwork tick and walks 10 units towards the offset left in slot
            // 15; when the counter runs out, any remainder is applied at once.
            batsmanState[16]--;
            if(batsmanState[16] <= 0) {
               batsmanState[0] += batsmanState[15];
               batsmanState[6] = shotData[lastEvent * 6 + 3];
               batsmanState[7] = 0;
               setPhase(10);
               break;
            }

            if(batsmanState[15] < 0) {
               batsmanState[0] -= 10;
               batsmanState[15] += 10;
               break;
            }

            batsmanState[0] += 10;
            batsmanState[15] -= 10;
         }
         break;
      case 37:
         stepPhysics(ballState);
         ++shotFrames;
         if(baseY - lastTick <= 50 && (GameCanvas.keys & 80) == 0) {
            break;
         }

         GameCanvas.keys = 0;
         checkLevelResult();
         break;
      case 38:
      case 39:
         entities[11][7]++;
         updateUnits();
         // Each stage lasts 20 ticks. Stage 4 sets the limit to -1, so the check below ends the
         // phase on that same tick.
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

         if(baseY - lastTick <= entities[11][14] && (GameCanvas.keys & 80) == 0) {
            break;
         }

         GameCanvas.keys = 0;
         setPhase(40);
         break;
      case 40:
         if(!handleEndState()) {
            // A chase won in modes 1 or 2 forces the innings to end on the next legal ball.
            if((bounceSpeed == 1 || bounceSpeed == 2) && deliveryState == 1 && sideScores[activeSide2] > sideScores[1 - activeSide2]) {
               deliveryCount = ballTime;
               ammo = 1;
               freeHit = false;
            }

            if(ammo <= 1 && !freeHit && bounceSpeed < 4) {
               setPhase(13);
               break;
            }

            setPhase(11);
         }
         break;
      case 1000:
         // Steps through 17 shot entries of 6 values each; entry 3 is the animation. Phase 10 is
         // assigned directly rather than through setPhase.
         if((GameCanvas.keys & 3) != 0) {
            if((GameCanvas.keys & 1) != 0) {
               if(--lastEvent < 0) {
                  lastEvent = 16;
               }
            } else if(++lastEvent >= 17) {
               lastEvent = 0;
            }

            batsmanState[6] = shotData[lastEvent * 6 + 3];
            batsmanState[7] = playerAnimation.startFrame(batsmanState[6]);
            GameCanvas.keys = 0;
         }

         if((GameCanvas.keys & 16) != 0) {
            phase = 10;
            GameCanvas.keys = 0;
         }
         break;
      default:
         break;
      }

      if(batsmanOffset == 1 && phase != 4 && phase != 34) {
         if(phase != 38 && phase != 39) {
            if(phase == 22) {
               projectIso(0, entities[11 + (selectedIndex ^ strikerSide)][1], 0);
            } else {
               projectIso(ballState[0] >> 16, ballState[1] >> 16, ballState[2] >> 16);
            }
         } else {
            projectIso(entities[11][0], entities[11][1], 0);
         }

         // ease the view towards the projected point
         if(bodyPos[0] - screenPos[0] != 0) {
            // The view closes a quarter of the gap per tick, so a gap of 100 goes to 75 and then
            // 57. A positive gap below 4 shifts to zero and never closes; a negative one always
            // shrinks by at least 1.
            bodyPos[0] -= bodyPos[0] - screenPos[0] >> 2;
            bodyPos[0] = MathUtil.min(bodyPos[4], MathUtil.max(bodyPos[2], bodyPos[0]));
         }

         if(bodyPos[1] - screenPos[1] != 0) {
            bodyPos[1] -= bodyPos[1] - screenPos[1] >> 2;
            bodyPos[1] = MathUtil.min(bodyPos[5], MathUtil.max(bodyPos[3], bodyPos[1]));
         }
      }

      if((GameCanvas.keys & 32) != 0 && phase != 4) {
         for(int index = 0; index < Input.keyBuffer.length; ++index) {
            Input.keyBuffer[index] = -1;
         }

         Input.keyCount = 0;
         setPhase(4);
         GameCanvas.keys = 0;
         if(bounceSpeed >= 4) {
            MenuScreen.open(1);
         } else {
            MenuScreen.open(0);
         }
      }

      if(phase != 4) {
         ++baseY;
      }
   }
}
