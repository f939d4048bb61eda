/*
 * Keeps the camera offset and draws the background, HUD, score, pickups and a table-driven row of
 * segments, all chosen by the current world Hero.screen. updateCamera sets the static scrollX and
 * scrollY that the world-space drawing methods subtract, adding 100 to screen y. Entries in the
 * segment table cycle through four steps. advanceTimers activates an entry when its period ends,
 * and animateEnemies runs its frame up, back down, and deactivates it. drawEnemies draws active
 * entries (shadows always), and checkEnemyHits tests only active entries. Contact lowers
 * Hero.stats[0], which drawHud shows as the red bar's width.
 */
package jalvoro;

import javax.microedition.lcdui.Graphics;

final class Stage {
    /**
     * Holds the world-to-screen offset: a world point (x, y) draws at (x - scrollX, y - scrollY +
     * 100). updateCamera keeps scrollY within -128..0.
     */
    static int scrollX;
    static int scrollY;
    /**
     * blinkOn and blinkTimer drive the flashing icon in drawHud.
     */
    private boolean blinkOn;
    static boolean outOfBounds;

    private int blinkTimer;
    
    private int spare = 0;
    /**
     * reset sets column 2 back to 1 in every world; drawItems and canPickUp skip entries whose
     * column 2 is not 1.
     */
    static int[][][] pickups = {// x, y, visible flag, per world
            {{912, 56, 1}, {1465, 24, 1}}, // wrld1
            {{569, 56, 1}, {1054, 152, 1}}, // wrld2
            {{350, 88, 1}, {787, 120, 1}, {1255, 152, 1}}, // wrld3
            {{870, 24, 1}, {1052, 88, 1}, {1455, 152, 1}}}; // wrld4

    // x, y, segment count, spawn period, active flag, animation frame, spawn timer, animation counter,
    // field reset together with the animation
    private static int[][][] enemies = {
        {{685, 128, 3, 20, 0, -1, 0, 0, 0}, // wrld1
        {901, 32, 4, 32, 0, -1, 0, 0, 0},
        {1060, 64, 8, 18, 0, -1, 0, 0, 0},
        {1277, 96, 4, 32, 0, -1, 0, 0, 0},
        {1387, 128, 3, 32, 0, -1, 0, 0, 0}},
        {{426, 128, 3, 20, 0, -1, 0, 0, 0}, // wrld2
        {654, 128, 4, 32, 0, -1, 0, 0, 0},
        {862, 32, 4, 13, 0, -1, 0, 0, 0},
        {1125, 128, 3, 15, 0, -1, 0, 0, 0},
        {1385, 128, 3, 12, 0, -1, 0, 0, 0}},
        {{328, 64, 3, 20, 0, -1, 0, 0, 0}, // wrld3
        {537, 128, 4, 32, 0, -1, 0, 0, 0},
        {974, 128, 4, 13, 0, -1, 0, 0, 0},
        {1162, 160, 3, 15, 0, -1, 0, 0, 0},
        {1448, 96, 3, 12, 0, -1, 0, 0, 0}},
        {{646, 128, 4, 20, 0, -1, 0, 0, 0}, // wrld4
        {901, 32, 4, 32, 0, -1, 0, 0, 0},
        {1445, 128, 5, 32, 0, -1, 0, 0, 0}}};
    /**
     * updateCamera sets this on world 2 once the hero passes 110 px from the map's right end;
     * after that, the camera there stops following. Neither reset method in this class clears it.
     */
    public static boolean cameraLocked;

    /**
     * Leaves the pickups and cameraLocked unchanged.
     */
    public final void resetAll() {
        scrollY = 0;
        scrollX = 0;
        blinkOn = false;
        outOfBounds = false;
        blinkTimer = 0;
    }

    public final void reset() {
        for (int i = 0; i < pickups.length; i++) {
            for (int j = 0; j < pickups[i].length; j++)
                pickups[i][j][2] = 1;
        }
        resetAll();
    }

    /**
     * mapWidth << 5 is the map width in pixels at 32 px per tile. Until a clamp applies, the hero
     * sits at screen (90, 230). Example: mapWidth 60 gives 1920 px and a maximum scrollX of 1680;
     * a hero at (500, 100) gives scrollX 410 and scrollY -30.
     */
    public static void updateCamera() {
        if (Hero.screen == 2) {
            if (cameraLocked) {
                return;
            }
            // The camera stays at its last offset from the moment the lock is set.
            if (Hero.posX > (GameResources.mapWidth << 5) - 110) {
                cameraLocked = true;
            } else {
                scrollX = Hero.posX - 90;
                scrollY = Hero.posY - 130;

                if (scrollX <= 0) {
                    scrollX = 0;
                }
                // Keeps the 240 px wide view inside the map's right edge.
                if (scrollX >= (GameResources.mapWidth << 5) - 240) {
                    scrollX = (GameResources.mapWidth << 5) - 240;
                }
                if (scrollY <= -128) {
                    scrollY = -128;
                }
                if (scrollY >= 0) {
                    scrollY = 0;
                }
            }
        } else {
            // Other worlds use the same clamps without the lock.
            scrollX = Hero.posX - 90;
            scrollY = Hero.posY - 130;

            if (scrollX <= 0) {
                scrollX = 0;
            }
            if (scrollX >= (GameResources.mapWidth << 5) - 240) {
                scrollX = (GameResources.mapWidth << 5) - 240;
            }
            if (scrollY <= -128) {
                scrollY = -128;
            }
            if (scrollY >= 0) {
                scrollY = 0;
            }
        }
    }

    /**
     * Paints six 25 px colour bands from y 0 to 150 and a dark fill below, then the image from y
     * 100 down. Anchor 20 is Graphics.TOP | Graphics.LEFT, as in every drawImage here, and none of
     * this scrolls.
     */
    public static void drawBackground(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(98, 53, 59);
        g.fillRect(0, 0, 240, 25);
        g.setColor(102, 53, 58);
        g.fillRect(0, 25, 240, 25);
        g.setColor(114, 53, 56);
        g.fillRect(0, 50, 240, 25);
        g.setColor(127, 54, 53);
        g.fillRect(0, 75, 240, 25);
        g.setColor(133, 54, 52);
        g.fillRect(0, 100, 240, 25);
        g.setColor(0x913432);
        g.fillRect(0, 125, 240, 25);
        g.setColor(44, 0, 0);
        g.fillRect(0, 150, 240, 200);
        g.setClip(0, 100, 240, 320);
        g.drawImage(GameResources.getImage(GameResources.pageImage1), 0, 100, 20);
    }

    public final void drawHud(Graphics g) {
        if (!StoryDialog.visible) {
            // Each digit of stats[3] gets an 8 px clip starting at x 55, and the sheet is shifted
            // so that sheet column 59 + 8 × digit shows through. Example: digit 3 at position 0
            // draws the sheet at x -28, exposing sheet x 83..90.
            char[] aDigits = String.valueOf(Hero.stats[3]).toCharArray();
            for (int i = 0; i < aDigits.length; i++) {
                String number = String.valueOf(aDigits[i]);
                g.setClip(55 + (i << 3), 9, 8, 11);
                g.drawImage(GameResources.getImage(GameResources.pageImage22),
                        55 + (i << 3) - (Integer.parseInt(number) << 3) - 59, -75, 20);
            }

            g.setClip(50, 20, 88, 15);
            g.drawImage(GameResources.getImage(GameResources.pageImage22), -12, -49, 20);
            g.setColor(0xff0000);
            // The bar is Hero.stats[0] px wide, and the 88 px clip cuts it off past x 137, so
            // values above 79 look the same.
            g.fillRect(59, 24, Hero.stats[0], 7);

            g.setClip(0, 0, 59, 55);
            g.drawImage(GameResources.getImage(GameResources.pageImage22), 0, -35, 20);

            g.setClip(139, 17, 29, 29);
            g.drawImage(GameResources.getImage(GameResources.pageImage22), 51, -23, 20);

            // The clip height shrinks by energy, so energy 0 shows the full 29 px and energy 29 or
            // more leaves an empty clip.
            g.setClip(139, 17, 29, 29 - Hero.energy);
            g.drawImage(GameResources.getImage(GameResources.pageImage22), 80, -23, 20);

            g.setClip(133, 12, 41, 40);
            g.drawImage(GameResources.getImage(GameResources.pageImage22), 49, 12, 20);

            // The icon flashes only on worlds 0 and 1, once Hero.bonus reaches the length of that
            // world's Collider.spawnPoints list. It stays hidden while actionCode is 5.
            if (Hero.bonus >= Collider.spawnPoints[Hero.screen].length &&
                    Hero.screen < 2) {
                if (blinkOn && Hero.actionCode != 5) {
                    g.setClip(142, 52, 35, 34);
                    g.drawImage(GameResources.getImage(GameResources.pageImage22), 142, 52, 20);
                }

                // blinkTimer counts each call made while the condition holds, and blinkOn toggles
                // on each multiple of 5. The counter wraps to 0 at 85, the first multiple of 5
                // above 80.
                if (++blinkTimer % 5 == 0) {
                    blinkOn = !blinkOn;
                    if (blinkTimer > 80) {
                        blinkTimer = 0;
                    }
                }
            }

            int bannerWidth = 123;
            int bannerHeight = 32;
            // The shift binds after the subtraction, so this centres the banner: a 240 px wide
            // screen gives x 58.
            int x = GameScreen.screenWidth - bannerWidth >> 1;
            int y = GameScreen.screenHeight - bannerHeight >> 1;
            if (Hero.actionCode == 5) {
                // Centered banner while actionCode is 5
                g.setClip(x, y, bannerWidth, bannerHeight);
                g.drawImage(GameResources.getImage(GameResources.pageImage28), x, y, 20);
                g.setClip(210, 400, 26, 14);
                g.drawImage(GameResources.getImage(GameResources.pageImage30), 210, 400, 20);
            }
        }
    }

    public static void drawScore(Graphics g, int score) {
        if (score >= 2) {
            // Scores below 2 draw nothing. Digits use 17 px cells, right-aligned so the last digit
            // sits at x 109. Example: score 42 puts the 4 at x 92 and the 2 at x 109, each
            // exposing sheet column 17 × digit.
            char[] aDigits = String.valueOf(score).toCharArray();
            for (int i = 0; i < aDigits.length; i++) {
                String number = String.valueOf(aDigits[i]);
                g.setClip(109 - ((aDigits.length - 1) * 17) + i * 17, 185, 17, 22);
                g.drawImage(GameResources.getImage(GameResources.pageImage23),
                        109 - ((aDigits.length - 1) * 17) + i * 17 - Integer.parseInt(number) * 17, 185, 20);
            }
            g.setClip(127, 186, 50, 22);
            g.drawImage(GameResources.getImage(GameResources.pageImage23), -43, 186, 20);
        }
    }

    /**
     * Draws each pickup whose flag is 1 in a 22 × 16 clip at its scrolled position.
     */
    public static void drawItems(Graphics g) {
        for (int i = 0; i < pickups[Hero.screen].length; i++) {
            if (pickups[Hero.screen][i][2] == 1) {
                g.setClip(pickups[Hero.screen][i][0] - scrollX,
                        pickups[Hero.screen][i][1] - scrollY + 100, 22, 16);
                g.drawImage(GameResources.getImage(GameResources.pageImage20),
                        pickups[Hero.screen][i][0] - scrollX,
                        pickups[Hero.screen][i][1] - scrollY + 100, 20);
            }
        }
    }

    /**
     * Column 6 counts calls and resets to 0 when it reaches a multiple of the period in column 3,
     * which also sets the active flag. An entry with period 20 is set active on every 20th call,
     * whether or not it is already active. Column 3 must be non-zero.
     */
    public static void advanceTimers() {
        for (int i = 0; i < enemies[Hero.screen].length; i++) {
            enemies[Hero.screen][i][6]++;
            if (enemies[Hero.screen][i][6] % enemies[Hero.screen][i][3] == 0) {
                enemies[Hero.screen][i][4] = 1;
                enemies[Hero.screen][i][6] = 0;
            }
        }
    }

    /**
     * Each of the column 2 segments is 11 px wide. Subtracting frame × 11 shifts the sheet, so
     * column 5 selects the animation cell, and each segment is tested against the 240 px view
     * before it is drawn.
     */
    public static void drawEnemies(Graphics g) {
        for (int i = 0; i < enemies[Hero.screen].length; i++) {
            if (enemies[Hero.screen][i][4] == 1) {
                for (int j = 0; j < enemies[Hero.screen][i][2]; j++) {
                    if (enemies[Hero.screen][i][0] + j * 11 - scrollX < 240 && // left of the screen's right edge
                            ((enemies[Hero.screen][i][0] + j * 11) + (j * 11)) - scrollX >= 0) { // not past the left edge
                        g.setClip(enemies[Hero.screen][i][0] + j * 11 - scrollX,
                                enemies[Hero.screen][i][1] - scrollY + 100, 11, 41);
                        g.drawImage(GameResources.getImage(GameResources.pageImage27),
                                enemies[Hero.screen][i][0] + j * 11 - (enemies[Hero.screen][i][5] * 11) - scrollX,
                                enemies[Hero.screen][i][1] - scrollY + 100, 20);
                    }
                }
            }
            // Shadows are drawn for every segment of every entry, active or not.
            for (int j = 0; j < enemies[Hero.screen][i][2]; j++) {// shadow beneath each segment
                g.setColor(0);
                g.setClip(enemies[Hero.screen][i][0] + j * 11 + 3 - scrollX,
                        enemies[Hero.screen][i][1] + 38 - scrollY + 100, 5, 3);
                g.fillRect(enemies[Hero.screen][i][0] + j * 11 + 3 - scrollX,
                        enemies[Hero.screen][i][1] + 38 - scrollY + 100, 5, 3);
            }
        }
    }

    /**
     * Traced from activation with frame -1 and counter 0: calls 1 and 2 raise the frame to 0 and
     * then 1. From call 3 on, the counter rises by 2 per call, so the frame drops to 0 on call 5
     * (counter 8) and to -1 on call 9 (counter 16). That clears columns 5, 7 and 8 and deactivates
     * the entry until advanceTimers sets it again.
     */
    public static void animateEnemies() {

        for (int i = 0; i < enemies[Hero.screen].length; i++) {
            if (enemies[Hero.screen][i][4] == 1) {
                if (++enemies[Hero.screen][i][7] < 3) {
                    enemies[Hero.screen][i][5]++;
                } else {
                    if (++enemies[Hero.screen][i][7] % 8 == 0) {
                        enemies[Hero.screen][i][5]--;
                    }
                    if (enemies[Hero.screen][i][5] < 0) {
                        enemies[Hero.screen][i][5] = -1;
                        enemies[Hero.screen][i][7] = 0;
                        enemies[Hero.screen][i][8] = 0;
                        enemies[Hero.screen][i][4] = 0;
                    }
                }
            }
        }
    }

    public static void checkEnemyHits() {
        for (int i = 0; i < enemies[Hero.screen].length; i++) {
            // The whole enemy is skipped while the hero is blinking, and so are its parts once one
            // has hit. An actionCode of 3 ignores contact, and each contact costs one health point.
            if (enemies[Hero.screen][i][4] == 1 && !Hero.blinkActive) {
                for (int j = 0; j < enemies[Hero.screen][i][2]; j++) {
                    // The horizontal threshold depends on screen positions: (heroScreenX + 29) / 2
                    // + (segmentScreenX / 2 - 74) - 20. Example: a hero at screen x 90 and a
                    // segment at 100 give 59 + (50 - 74) - 20 = 15, so a gap of 10 hits; with the
                    // segment at 110 the threshold is 20 and the gap of 20 misses.
                    if (Math.abs(Hero.posX - (enemies[Hero.screen][i][0] + (j * 11))) < ((Hero.posX - scrollX + 29) /
                            2) + ((((enemies[Hero.screen][i][0] + (j * 11)) - scrollX) / 2) - 74) - 20) {
                        if (Math.abs(Hero.posY - enemies[Hero.screen][i][1]) < 32 && Hero.actionCode != 3 && !Hero.blinkActive) {
                            Hero.actionCode = 4;
                            Hero.sparkActive = true;
                            Hero.blinkActive = true;
                            // stats[0] is also the red bar's width in drawHud, so each contact
                            // shortens the bar by 1 px; checkHealth runs right after the
                            // decrement.
                            Hero.stats[0]--;
                            Hero.checkHealth();
                        }
                    }
                }
            }
        }
    }

    /**
     * Integer halving widens the windows: horizontal |dx| up to 19 and vertical |dy| up to 31
     * pass. Only pickups whose flag is still 1 can be picked up.
     */
    public static boolean canPickUp(int posX, int posY, int tileX, int tileY, int index) {
        // Example: posX 930 against tileX 912 gives 18 / 2 = 9 and passes, while a gap of 20 gives
        // 10 and fails. The method only tests and does not clear the flag.
        if (pickups[Hero.screen][index][2] == 1 && Math.abs(posX - tileX) / 2 <= 9 &&
                Math.abs(posX - tileX) / 2 >= 0 && Math.abs(posY - tileY) / 2 <= 15) {
            return true;
        }
        return false;
    }
}
