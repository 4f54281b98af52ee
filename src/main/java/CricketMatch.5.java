import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CricketMatch {
    private static boolean pendingRedraw = false;
    private static Sprite auxSprite;
    private static Sprite ballSprite;
    private static boolean auxFlag = false;
    private static Sprite2 background;
    private static Sprite2 hudFrontLayer;
    private static Sprite2 extraLayer;
    private static Sprite2 arrowSprites;
    private static Sprite2 progressBar;
    private static Sprite2 footmarksSprite;
    private static Image[] images;
    public static int mode;
    public static int prevState;
    private static int[] ballState;
    public static int selectedIndex;
    private static int highlightIndex;
    public static int[] batterSpeeds;
    private static byte[][] ballDataCopy;
    public static int[][] battingRuns;
    private static int currentItem;
    private static int panelIndex;
    private static int[] batsmanX;
    public static int bowlerIndex2;
    private static int[][] footmarkWear;
    private static int[] batsmanScreenX;
    private static int[] batsmanScreenY;
    private static int[][] entities;
    private static int hitStreak;
    private static int[] ballSpeeds;
    private static Sprite fielderModel;
    private static Sprite heroSprite;
    private static Sprite enemySprite;
    private static Sprite2 exitSprite;
    private static Sprite2 bowlerSprite;
    private static int[][] drawQueue;
    private static int queueSize;
    private static int batsmanLineY;
    private static int boundaryX;
    private static int boundaryY;
    private static int bowlLineY;
    private static int boxTop;
    public static int[][] playerAttributes;
    public static int gameMode;
    public static int[] batsmanIds;
    public static int activeSide2;
    private static int pitchChoice;
    private static int aimLane;
    private static int activeSide;
    private static int frameCounter;
    public static boolean confirmPending;
    private static boolean confirmed;
    private static int barY;
    private static Sprite2 buttonLayer;
    private static Image panelImage;
    private static int menuWidth;
    private static int menuX;
    private static int menuY;
    public static int frameCounter2;
    public static int stage;
    private static int[] animTimers;
    private static int[] cooldownState;
    private static int[] alphaLevels;
    private static ObjectPool effectPool;
    public static int lineHeight;
    private static int[] bodyPos;
    public static int ballPhase;
    private static final int[] angleTable;
    public static int bounceSpeed;
    private static int[] screenPos;
    private static int hudY;
    private static int hudBottomY;
    private static boolean draggingSlider;
    private static Image pbgImage;
    private static boolean wideTileIndex;
    private static short[] tileMap;
    private static Image tileSheet;
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static int mapWidth;
    private static int mapHeight;
    private static int lastScrollX;
    private static int lastScrollY;

    public static void drawScene(Graphics graphics) {
        if (mode == 41)
            return;

        if (ballPhase == 0) {
            ballPhase = 0;
            graphics.setColor(133, 165, 81);
            graphics.fillRect(0, 0, 480, 800);

            background.draw(graphics, 240, 688, 0, 0, 36, 2);

            background.draw(graphics, 240, 688, 0, 0, 40, 0);

            for (int i = 0; i < 2; ++i) {
                // Footmarks appear only after wear passes 5. Frame 0 covers wear 6..11, frame 1
                // covers 12..17, and frame 2 covers 18 and up.
                if (footmarkWear[activeSide][i] > 5) {
                    int cy;

                    if (footmarkWear[activeSide][i] < 12) {
                        cy = 0;
                    } else if (footmarkWear[activeSide][i] < 18) {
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

            if (stage != 4) {
                projectToScreen(cooldownState[0], cooldownState[1], 0);
                // The pitch view draws everything 112 px above the projected point; the ground
                // view uses 100.
                screenPos[1] -= 112;

                int x = screenPos[0];
                int y = screenPos[1];

                graphics.setClip(0, 0, 480, 800);
                hudFrontLayer.draw(graphics, x, y, 1, 0, 3, 0);

                // Depth ordering uses complementary thresholds. The ball sprite is drawn here when
                // y <= 1400, otherwise after the shadow; the same holds for the cursor at 1006 and
                // the framed sprite at 884. Each is drawn exactly once per frame; changing one
                // threshold without its pair draws it twice or not at all.
                if (ballState[1] >> 16 <= 1400) {
                    ballSprite.draw(graphics, x, y, cooldownState[6], cooldownState[7], cooldownState[8], 0);
                }
            }

            projectToScreen(animTimers[0], animTimers[1], 0);

            int x = screenPos[0];
            int y = screenPos[1] - 112;

            // The marker is drawn only when entities[11][1] is exactly 834 or -834.
            if (entities[11][1] == 834 || entities[11][1] == -834) {
                hudFrontLayer.draw(graphics, x, y, 0, 0, 3, 0);
            }

            if (gameMode == 0) {
                // (frameCounter2 & 3) != 0 shows an item 3 frames out of 4, which makes it blink.
                // frameCounter2 advances once per call, further down.
                if (mode == 29 || mode == 8 || (stage == 6 && bounceSpeed == 2 && (frameCounter2 & 3) != 0)) {
                    drawMenuItems(graphics);
                }
            } else {
                if (mode == 29 || mode == 8 || mode == 25 || mode == 26 || mode == 9 ||
                    (stage == 5 && (bounceSpeed == 4 && (frameCounter2 & 3) != 0 || (bounceSpeed > 4)))) {
                    // The batsman's attribute moves this threshold: attribute 5 gives -1228. In
                    // stage 5 the items are drawn regardless.
                    if (ballState[1] >> 16 > -1128 - 20 * playerAttributes[batterSpeeds[selectedIndex]][1] || stage == 5) {
                        drawMenuItems(graphics);
                    }
                }
            }

            if (ballState[1] >> 16 <= 1006) {
                drawCursor(graphics);
            }

            if (ballState[1] >> 16 <= 884 && (entities[11][1] == 834 || entities[11][1] == -834)) {
                drawFramed(graphics, animTimers[6], animTimers[7],
                    playerAttributes[batterSpeeds[selectedIndex]][3] != 1, x, y);
            }

            if ((mode == 8) ||
                (stage == 5 && (bounceSpeed == 1 && (frameCounter2 & 3) != 0 || (bounceSpeed > 1 && bounceSpeed < 5)))) {
                graphics.setClip(0, 0, 480, 800);
                arrowSprites.draw(graphics, 120, y - 100, 0, 0, 3, 0);
                arrowSprites.draw(graphics, 360, y - 100, 1, 0, 3, 0);

                hudY = y - 100 - (arrowSprites.frameHeight(0) >> 1);
            }

            // No ball or shadow in modes 32 and 33, or while ballState[1] is not positive. The
            // shadow is drawn on the ground first, then the ball at its height.
            if (mode != 32 && mode != 33 && ballState[1] > 0) {
                if (cooldownState[9] == 0) {
                    // Depth scale in 16.16 fixed point falls as the ball's y grows. At y 1000, c =
                    // 65536 - 65536000/2256 = 36487 (about 0.56), so d = 3 px and the shadow is
                    // 3x1. d never drops below 3 px.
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

            if (stage != 4 && ballState[1] >> 16 > 1400) {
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
                    playerAttributes[batterSpeeds[selectedIndex]][3] != 1, x, y);
            }

            if (stage < 4 && mode == 29) {
                drawMiniMap(graphics, false);
            }

            if (stage < 4) {
                drawStatusBar(graphics);
            }

            graphics.setClip(0, 0, 480, 800);

            if (gameMode == 1) {
                if (stage != 5 || (stage == 5 && (bounceSpeed == 2 && (frameCounter2 & 3) != 0 || (bounceSpeed > 2)))) {
                    int pbw = buttonLayer.frameWidth(1);
                    int pbx = menuX - pbw;
                    int pby = menuY + buttonLayer.frameHeight(0);

                    buttonLayer.draw(graphics, pbx, pby, 0, 0, 0, 0);
                    graphics.drawImage(panelImage, pbx, pby, 20);

                    int h = buttonLayer.frameHeight(8);
                    int fullWindowY2 = pby + menuWidth - h + (menuWidth % h);

                    // An empty gauge starts one segment higher, so no segment is above the bottom
                    // limit and none is drawn.
                    if (alphaLevels[selectedIndex] == 0) {
                        fullWindowY2 -= h;
                    }

                    // fill the gauge from the bottom up to the current level
                    for (int currNum = fullWindowY2; currNum >= pby + (((255 - alphaLevels[selectedIndex]) * menuWidth) >> 8); currNum -= h) {
                        // The frame is chosen by which fifth of the gauge height the segment sits
                        // in.
                        int ff = (currNum - pby) / ((menuWidth + 4) / 5);

                        if (currNum == pby) {
                            currNum = pby + 1;
                        }

                        buttonLayer.draw(graphics, pbx, currNum, ff + 3, 0, 0, 0);
                    }

                    // A full gauge also gets the cap frame at its top.
                    if (alphaLevels[selectedIndex] == 255) {
                        buttonLayer.draw(graphics, pbx, pby, 3, 0, 0, 0);
                    }

                    buttonLayer.draw(graphics, pbx, pby + menuWidth, 2, 0, 0, 0);
                }
            }
        } else {
            ballPhase = 1;

            // The queue is rebuilt from empty every ground-view frame.
            queueSize = 0;
            graphics.setColor(94, 117, 33);
            graphics.setClip(0, 0, 480, 800);
            graphics.fillRect(0, 0, 480, 800);

            // scroll the tiled ground, redrawing only the columns and rows that came into view
            int scrollX = bodyPos[0] - 240;
            int scrollY = bodyPos[1] - 400;
            int tileMask;

            if (wideTileIndex) {
                tileMask = 65535;
            } else {
                tileMask = 255;
            }

            // Clamp so the 31st buffered column, scrollX/16 + 30, stays inside the map. A maximum
            // of mapWidth*16 - 481 gives a first column of mapWidth - 31. The map is expected to
            // be at least 31 tiles wide and 36 high; a smaller map clamps to 0 and the passes read
            // past its edge.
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

            // backBuffer is a 496x576 ring of 31x36 tiles, one tile wider and taller than the
            // 480x560 scroll window. These offsets are where the window starts inside the ring.
            int offsetX = scrollX % 496;
            int offsetY = scrollY % 576;
            // The moves are counted in whole tiles with the sign dropped. Direction is taken later
            // from comparing scrollX with lastScrollX.
            int colsToDraw = (scrollX >> 4) - (lastScrollX >> 4);
            int rowsToDraw = (scrollY >> 4) - (lastScrollY >> 4);

            if (colsToDraw < 0) {
                colsToDraw = -colsToDraw;
            }

            if (rowsToDraw < 0) {
                rowsToDraw = -rowsToDraw;
            }

            // A jump of more than 8 tiles refills all 31 columns, each with all 36 rows, which
            // covers the whole buffer. The row pass is skipped because it would only redraw the
            // same tiles.
            if (colsToDraw > 8 || rowsToDraw > 8) {
                colsToDraw = 31;
                rowsToDraw = 0;
            }

            if (colsToDraw > 0) {
                int bufX = offsetX >> 4 << 4;
                int bufY = offsetY & ~0xf;
                int tile = (scrollY >> 4) * mapWidth + (scrollX >> 4);

                if (scrollX > lastScrollX) {
                    // Scrolling right, the new tiles are the last colsToDraw of the 31 buffer
                    // columns. With one new column, bufX moves 480 px (wrapped at 496) and the
                    // tile index moves 30 columns.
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
                        // Tile index t maps to sheet column t>>4 and row t&15, each 16 px: t=37
                        // gives cell 592, sheet x 32 and y 80. The mask drops the sign extension
                        // of the short, keeping 8- or 16-bit indices.
                        int cell = (tileMap[index += mapWidth] & tileMask) << 4;
                        backGraphics.setClip(bufX, bufY, 16, 16);
                        backGraphics.drawImage(tileSheet, bufX - (cell >> 8 << 4), bufY - (cell & 0xff), 20);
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
                    // Same as the column pass, vertically: one new row lands 560 px down the ring
                    // (wrapped at 576), 35 map rows below the top.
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
                        int cell = (tileMap[++index] & tileMask) << 4;
                        backGraphics.setClip(bufX, bufY, 16, 16);
                        backGraphics.drawImage(tileSheet, bufX - (cell >> 8 << 4), bufY - (cell & 0xff), 20);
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

            // The ring wraps in both axes, so four copies offset by the buffer size are blitted to
            // cover the seams; 20 is TOP|LEFT.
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
                int qx = x + ((rx * Trig.cos(i & (MAX_OF_BY - 1))) >> 16);
                int qy = y + ((ry * Trig.sin(i & (MAX_OF_BY - 1))) >> 16);

                if (k != 0) {
                    graphics.drawLine(qx, qy, lx, ly);
                } else {
                    k = 1;
                }

                lx = qx;
                ly = qy;
            }

            // Queue rows hold screen x, screen y, kind and entity index. Up to 19 rows can be
            // queued (11 + 2 + 1 + 2 + 2 + 1), so drawQueue needs at least that many. Points above
            // the top edge are not queued; bowlerSprite is drawn at once, beneath everything
            // sorted.
            for (int t = 0; t < 11; ++t) {
                projectRelative(entities[t][0], entities[t][1], 0);
                screenPos[1] -= 100;

                if (screenPos[1] >= 0) {
                    drawQueue[queueSize][0] = screenPos[0];
                    drawQueue[queueSize][1] = screenPos[1];
                    drawQueue[queueSize][2] = 0;
                    drawQueue[queueSize][3] = t;

                    ++queueSize;

                    bowlerSprite.draw(graphics, screenPos[0], screenPos[1], 0, 0, 3, 0);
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

                    bowlerSprite.draw(graphics, screenPos[0], screenPos[1], 0, 0, 3, 0);
                }
            }

            if (mode == 22) {
                projectRelative(entities[13][0], entities[13][1], 0);
                screenPos[1] -= 100;

                if (screenPos[1] >= 0) {
                    drawQueue[queueSize][0] = screenPos[0];
                    drawQueue[queueSize][1] = screenPos[1];
                    drawQueue[queueSize][2] = 1;
                    drawQueue[queueSize][3] = 13;

                    ++queueSize;

                    bowlerSprite.draw(graphics, screenPos[0], screenPos[1], 0, 0, 3, 0);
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

                    bowlerSprite.draw(graphics, screenPos[0], screenPos[1], 0, 0, 3, 0);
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
                            entities[t][6], entities[t][7], angleTable[(entities[t][10] + 32) >> 6 & 7], 0);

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

            if (stage < 4) {
                drawStatusBar(graphics);
            }

            if ((mode == 1 || mode == 2 || mode == 27 || mode == 28 || mode == 3 ||
                mode == 31 || (stage == 5 && (bounceSpeed == 6 && (frameCounter2 & 3) != 0))
                || (stage == 7 && (bounceSpeed == 3 && (frameCounter2 & 3) != 0)))) {
                graphics.setClip(0, 0, 480, 800);

                int y0 = 800 - lineHeight - 112;
                int x0 = 120;
                int x1 = 360;

                progressBar.draw(graphics, x0, y0, 0, 0, 36, 0);

                int cWidth = progressBar.frameWidth(1);

                // Keeps the repeated middle tiles from spilling past the right cap at 360.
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

                // The two markers are mirrored about x 240. With entities[11][1] at 834 the offset
                // is 119, giving x 121 and 359, inside the 120..360 bar.
                x0 = 240 - (entities[11][1] / 7);
                y0 = 800 - lineHeight - cWidth - 112;
                heroSprite.draw(graphics, x0, y0, entities[11][6], entities[11][7], flashed, 0);

                // The second marker always gets the other of frames 0 and 4.
                flashed += 4;
                flashed &= 0x07;

                x0 = 240 + (entities[11][1] / 7);
                heroSprite.draw(graphics, x0, y0, entities[11][6], entities[11][7], flashed, 0);
            }
        }

        switch (mode) {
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

                if (stage == 6 && bounceSpeed == 1 && (frameCounter2 & 3) != 0) {
                    drawSelectionMarker(graphics, 651);
                }

                if ((stage == 5 && (bounceSpeed == 3 && (frameCounter2 & 3) != 0 || (bounceSpeed > 3) && bounceSpeed < 5)) ||
                    (stage == 6 && bounceSpeed == 2 && (frameCounter2 & 3) != 0)) {
                    drawPanel(graphics);
                }

                if ((stage == 5 && bounceSpeed == 5 && (frameCounter2 & 3) != 0) ||
                    (stage == 6 && bounceSpeed == 3 && (frameCounter2 & 3) != 0) ||
                    (stage == 7 && bounceSpeed < 3 && (frameCounter2 & 3) != 0)) {
                    drawProgressBar(graphics);
                }

                graphics.setColor(0);
                graphics.fillRect(0, 775, 480, 25);
                graphics.setClip(0, 775, 480, 25);

                if (pbgImage != null) {
                    graphics.drawImage(pbgImage, 0, 800 - pbgImage.getHeight() + 12, 0);
                }

                Ui.overlayMode = 1;
                Ui.drawOverlay(graphics);

                if (Ui.screenId == 12) {
                    drawMiniMap(graphics, true);
                }

                break;
            case 5:
            case 35:
                if (Core.subState == 6) {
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
                // One line of text when pitchChoice is -1, otherwise two.
                int _t = (pitchChoice == -1 ? 1 : 2);
                graphics.setClip(0, 0, 480, 800);

                drawFramedRect(graphics, 10, 800 - (lineHeight << 1) - 5 - 400, 460, (lineHeight << 1) + 3);

                graphics.setClip(0, 0, 480, 800);

                if (_t == 2) {
                    Ui.drawString(graphics, 240, 800 - (lineHeight << 1) - 3 - 400, 36,
                        batsmanIds[1 - activeSide2], 17);
                    Ui.drawString(graphics, 240, 800 - lineHeight - 3 - 400, 593, aimLane, 17);
                } else {
                    Ui.drawString(graphics, 240, 800 - lineHeight - (lineHeight >> 1) - 3 - 400,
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

                Ui.drawString(graphics, 240, y0, 593, (confirmPending && !confirmed) ? 11 : 3, 17);

                Ui.drawString(graphics, x0, y0 += lineHeight + 5, Ui.teamTextGroups[batsmanIds[activeSide2]], batterSpeeds[currentItem], 20);

                int score = battingRuns[activeSide2][findBatsmanSlot(batterSpeeds[currentItem])];

                // The score is printed right-aligned in 4 places with leading blanks; the units
                // digit always shows, so 0 prints as "   0". Scores of 10000 or more keep only
                // their last 4 digits.
                for (int j = 3; j >= 0; --j) {
                    char ch = (char) ('0' + (score % 10));
                    if (score <= 0 && j != 3) {
                        effectPool.setChar(j, ' ');
                    } else {
                        effectPool.setChar(j, ch);
                    }

                    score /= 10;
                }

                BitmapFont.draw(effectPool, x1, y0, 0x18);

                byte state = ballDataCopy[activeSide2][findBatsmanSlot(batterSpeeds[currentItem])];

                // While confirmation is pending, only the header and score line are shown.
                if (confirmPending && !confirmed) {
                    break;
                }

                byte shown = state;

                // States 1 and 3 show entry 0 on this line, then the state itself on the next.
                // State 3 leaves out the second bowler name.
                if (state == 1 || state == 3) {
                    shown = 0;
                }

                Ui.drawString(graphics, x0, y0 += lineHeight, 614, shown, 20);

                Ui.drawString(graphics, x1, y0, Ui.teamTextGroups[batsmanIds[1 - activeSide2]], bowlerIndex2, 0x18);

                if (state == 1 || state == 3) {
                    Ui.drawString(graphics, x0, y0 += lineHeight, 614, state, 20);

                    if (state != 3) {
                        Ui.drawString(graphics, x1, y0, Ui.teamTextGroups[batsmanIds[1 - activeSide2]], ballSpeeds[hitStreak], 0x18);
                    }
                }

                break;
            }
            case 22:
                drawPlayerPanel(graphics, batterSpeeds[panelIndex], 0);

                break;
            case 23: {
                int si = 8;

                int index = 0;

                if (batsmanX[selectedIndex] != 0) {
                    index = 1;
                }

                // The frame is padded 6 px wider than the text and 2 px larger on each side.
                int len = Ui.stringWidth(0, 593, index + 8, 0);
                len += 6;
                drawFramedRect(graphics, 240 - (len >> 1) - 1 - 2,
                    400 - (lineHeight >> 1) - 1, len + 2, lineHeight + 2);

                Ui.drawString(graphics, 240 - (len >> 1) + (si >> 1) - 1 - 2, 400 - (lineHeight >> 1) - 1,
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
                // The box is centred horizontally, and scrolling text is clipped to its inside.
                // Every translate is undone before later drawing, which uses screen coordinates.
                graphics.translate((480 - batsmanLineY) / 2 + boundaryY, boxTop);
                graphics.setClip(0, 0, batsmanLineY - (boundaryY << 1), bowlLineY);
                graphics.setColor(6715187);
                graphics.fillRect(0, 0, batsmanLineY - (boundaryY << 1), bowlLineY);
                ScrollText.draw(graphics);

                graphics.translate(-((480 - batsmanLineY) / 2 + boundaryY), -boxTop);
                graphics.setClip(0, 0, 480, 800);
                graphics.translate((480 - batsmanLineY) / 2 + boundaryY, boxTop);
                graphics.setColor(0, 0, 0);

                // The black frame is drawn in a second translated pass, after the clip is widened
                // to the full screen, so it can cover the area just outside the text box.
                graphics.fillRect(-boundaryY - 3, -boundaryX - 3, batsmanLineY + 6, boundaryX + 3);
                graphics.fillRect(-boundaryY - 3, bowlLineY - 3, batsmanLineY + 6, boundaryX + 3);
                graphics.fillRect(-boundaryY - 3, 0, boundaryY + 3, bowlLineY);
                graphics.fillRect(batsmanLineY - (boundaryY << 1), 0, boundaryY + 3, bowlLineY);

                Ui.drawString(graphics, 0, -boundaryX - 3, 707, 0, 20);
                graphics.translate(-((480 - batsmanLineY) / 2 + boundaryY), -boxTop);
                graphics.setClip(0, 0, 480, 800);

                if (draggingSlider) {
                    hudBottomY = bowlLineY + boundaryX + boxTop;
                    arrowSprites.draw(graphics, 3, hudBottomY, 0, 0, 0, 0);
                    arrowSprites.draw(graphics, 477 - arrowSprites.frameWidth(0), hudBottomY, 1, 0, 0, 0);

                    // The arrows only show the directions in which the text can still scroll.
                    if (ScrollText.scrollOffset > -65) {
                        arrowSprites.draw(graphics, (480 + arrowSprites.frameHeight(0)) >> 1,
                            boxTop - boundaryX - (arrowSprites.frameWidth(0) << 1), 0, 0, 0, 5);
                    }

                    if (ScrollText.scrollOffset < 0) {
                        arrowSprites.draw(graphics, (480 - arrowSprites.frameHeight(0)) >> 1,
                            boxTop + bowlLineY + boundaryX + (arrowSprites.frameWidth(0) << 1), 0, 0, 0, 6);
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
                Ui.drawString(graphics, x0 + (lineHeight << 1), y0 + lineHeight, 593, u, 17);

                break;
            }
            case 38:
            case 39: {
                int y_ = (lineHeight << 1) + 10;
                int y0 = 800 - (lineHeight << 1) - y_;
                drawFramedRect(graphics, 60, y0, 360, y_);
                graphics.setClip(0, 0, 480, 800);
                int index = mode == 38 ? 20 - 1 : 20;

                Ui.drawString(graphics, 240, y0, Ui.teamTextGroups[batsmanIds[activeSide2]],
                    batterSpeeds[highlightIndex], 17);

                Ui.drawString(graphics, 240, y0 + (lineHeight + 5), 593, index, 17);

                break;
            }
            default:
                break;
        }

        if (ballPhase == 0 && mode != 4) {
            // The flag is cleared first, so the cached panel in images[2] is redrawn once per
            // request rather than every frame. It is blitted with BOTTOM|LEFT so it ends just
            // above the footer strip at 775.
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

        if (mode == 34) {
            hudY = 600;

            if (bodyPos[0] > bodyPos[2]) {
                arrowSprites.draw(graphics, 3, hudY, 0, 0, 0, 0);
            }

            if (bodyPos[0] < bodyPos[4]) {
                arrowSprites.draw(graphics, 477 - arrowSprites.frameWidth(0), hudY, 1, 0, 0, 0);
            }

            // Arrows show where bodyPos[0] and bodyPos[1] have not yet reached the limits in
            // bodyPos[2..5]. Vertical arrows appear only when that range is non-empty.
            if (bodyPos[5] - bodyPos[3] > 0) {
                if (bodyPos[1] > bodyPos[3]) {
                    arrowSprites.draw(graphics, (480 + arrowSprites.frameHeight(0)) >> 1, 3, 0, 0, 0, 5);
                }

                if (bodyPos[1] < bodyPos[5]) {
                    arrowSprites.draw(graphics, (480 - arrowSprites.frameHeight(0)) >> 1, 800 - 3, 0, 0, 0, 6);
                }
            }
        }

        // Mode 4 draws its own footer strip and overlay above, so it is left out here.
        if (mode != 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 775, 480, 25);
            graphics.setClip(0, 775, 480, 25);

            if (pbgImage != null) {
                graphics.drawImage(pbgImage, 0, 800 - pbgImage.getHeight() + 12, 0);
            }
        }

        if (mode != 4) {
            Ui.drawFooter(graphics);
        }
    }
}
