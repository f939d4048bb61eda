/*
 * Decides how each enemy in GameScreen.enemies reacts to the hero, and applies the hero's attacks
 * to those enemies. classifyMove ranks an enemy's situation from 4 down to 0. It reads the hit
 * flags that applyHit sets and clearHit resets, the windows in limits through isInRange, and the
 * tile flags through isClimbable. Each try*Shot method checks one hero attack state, then passes
 * four windows to tryAttack, which picks one by the attack's orientation and the enemy's direction
 * and calls applyHit on a match. maybeTurn flips an enemy at random when checkJump returns 0. All
 * state lives in static fields of Hero, GameScreen, Hud and GameResources.
 */
package jalvoro;

public class Collider {
    /**
     * Rows are indexed by the enemy's frame, and only frame 0 has a row, so any other frame throws
     * ArrayIndexOutOfBoundsException. isInRange reads columns 0 and 3 as the max and min for
     * direction -1, and columns 1 and 4 for direction 1. classifyMove reads column 5 as the
     * furthest the hero may stand to the right of an enemy facing -1.
     */
    int[][] limits = {{15, 80, 3, -15, 50, 18}};

    /**
     * Holds one list of x, y, 0 triples per world, indexed by Hero.screen; the lists hold 10, 12,
     * 8 and 10 entries. Stage.drawHud compares Hero.bonus with the length of the current world's
     * list.
     */
    public static int[][][] spawnPoints;

    static {
        spawnPoints = new int[][][] {
            { // world 1
                {236 , 130 , 0},
                {404 , 66 , 0},
                {499 , 2 , 0},
                {730 , 130 , 0},
                {1022 , 130 , 0},
                {1098 , 2 , 0},
                {1264 , 98 , 0},
                {1384 , 130 , 0},
                {1491 , 66 , 0},
                {1638 , 130 , 0}
                },
            { // world 2
                {220 , 130 , 0},
                {484 , 130 , 0},
                {567 , 98 , 0},
                {510 , 34 , 0},
                {791 , 130 , 0},
                {832 , 34 , 0},
                {1044 , 66 , 0},
                {1069 , 130 , 0},
                {1219 , 98 , 0},
                {1461 , 66 , 0},
                {1411 , 130 , 0},
                {1632 , 130 , 0},
                },
            { // world 3
                {186 , 98 , 0},
                {374 , 34 , 0},
                {694 , 98 , 0},
                {512 , 130 , 0},
                {941 , 130 , 0},
                {1226 , 130 , 0},
                {1500 , 130 , 0},
                {1670 , 130 , 0}
                },
            { // world 4
                {237 , 130 , 0},
                {392 , 66 , 0},
                {883 , 130 , 0},
                {863 , 34 , 0},
                {1057 , 34 , 0},
                {1138 , 130 , 0},
                {1245 , 98 , 0},
                {1394 , 34 , 0},
                {1583 , 130 , 0},
                {510 , 2 , 0}
            }
        };
    }  
    


    // 4: defeated, 3: being hit, 2: hero in reach or enemy aggressive,
    // 1: tiles allow the move, 0: tiles, bounds or speed do not allow it
    public final int classifyMove(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int cur_enemy) {
        // Checks run in priority order, so a defeated enemy reports 4 even while a hit flag is
        // still set, and a hit enemy reports 3 before any distance test runs.
        int[][][] frames = GameScreen.enemies[cur_enemy].frames;
        if (GameScreen.enemies[cur_enemy].defeated) {
            return 4;
        }       
        if (GameScreen.enemies[cur_enemy].meleeHit || GameScreen.enemies[cur_enemy].projectileHit) {
            return 3;
        } 
        // The hero is in reach when the enemy faces 1 with the hero anywhere to its right, or
        // faces -1 with the hero at most limits[frame][5] to its right; the hero's facing never
        // changes the outcome. isInRange and a vertical gap of 12 or less must also hold. Example:
        // enemy at x 100 facing 1 and hero at 160 on the same row give dx 60, which is inside
        // 50..80, so the result is 2.
        if (((Hero.facing == -1 && GameScreen.enemies[cur_enemy].direction == 1 &&
                Hero.posX > GameScreen.enemies[cur_enemy].x ||
                Hero.facing == 1 && GameScreen.enemies[cur_enemy].direction == 1 &&
                Hero.posX > GameScreen.enemies[cur_enemy].x ||
                Hero.facing == 1 && GameScreen.enemies[cur_enemy].direction == -1 &&
                Hero.posX - GameScreen.enemies[cur_enemy].x <= this.limits[GameScreen.enemies[cur_enemy].frame][5] ||
                Hero.facing == -1 && GameScreen.enemies[cur_enemy].direction == -1 &&
                Hero.posX - GameScreen.enemies[cur_enemy].x <= this.limits[GameScreen.enemies[cur_enemy].frame][5]) &&
                this.isInRange(Hero.posX, GameScreen.enemies[cur_enemy].x,
                        GameScreen.enemies[cur_enemy].frame, GameScreen.enemies[cur_enemy].direction) &&
                Math.abs(Hero.posY - GameScreen.enemies[cur_enemy].y) <= 12 ? 1 : 0) != 1
                && GameScreen.enemies[cur_enemy].aggressive != true) {
            // The nested ternary yields 1 when the tiles refuse the move, when the enemy's x is
            // below 10 or above 1670, or when its speed lies outside plus or minus
            // frames[frame][0][12]. Only a 0 goes on to the return of 1.
            if ((!isClimbable(x1, y1, x2, y2, x3, y3, x4, y4, cur_enemy) ? 1
                    : GameScreen.enemies[cur_enemy].x < 10 || GameScreen.enemies[cur_enemy].x > 1670 ? 1
                    : GameScreen.enemies[cur_enemy].speed <= frames[GameScreen.enemies[cur_enemy].frame][0][12]
                            && GameScreen.enemies[cur_enemy].speed >= -frames[GameScreen.enemies[cur_enemy].frame][0][12]
                                    ? 0
                                    : 1) != 1) {
                if (isClimbable(x1, y1, x2, y2, x3, y3, x4, y4, cur_enemy)) {
                    return 1;
                }
            } else {
                return 0;
            }
        } else {
            return 2;
        }
        return -1;
    }

    /**
     * Math.abs(enemyDir + 1) / 2 maps direction -1 to column 0 and direction 1 to column 1. With
     * the single limits row, an enemy facing -1 accepts heroX - enemyX in -15..15, and one facing
     * 1 accepts 50..80. A direction of 0 also picks column 0.
     */
    public final boolean isInRange(int heroX, int enemyX, int enemyFrame,
            int enemyDir) {
        if ((heroX - enemyX <= this.limits[enemyFrame][Math.abs(enemyDir + 1) / 2] &&
                heroX - enemyX >= this.limits[enemyFrame][Math.abs(enemyDir + 1) / 2 + 3])) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the probe pair that matches state() passes. State 0 needs column 3 set on
     * the tile at (x1, y1) and column 2 on the tile at (x3, y3); state 1 checks (x2, y2) and (x4,
     * y4) the same way. Any other state yields false. The coordinates index GameResources.mapData
     * directly, so they must lie inside the map.
     */
    private static boolean isClimbable(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int cur_enemy) {
        if ((Hud.tileFlags[GameResources.mapData[x1][y1]][3] != 1 || GameScreen.enemies[cur_enemy].state() != 0 ||
        		Hud.tileFlags[GameResources.mapData[x3][y3]][2] != 1) && (Hud.tileFlags[GameResources.mapData[x2][y2]][3] != 1 ||
                GameScreen.enemies[cur_enemy].state() != 1 || Hud.tileFlags[GameResources.mapData[x4][y4]][2] != 1)) {
            return false;
        }
        return true;
    }

    /**
     * Returns 1 when the hero is right of the enemy while facing 1, or left of it while facing -1,
     * and within 12 px vertically. enemyOrentation only has to be 1 or -1, and equal x never
     * matches.
     */
    public static int checkJump(int plrOrentation, int enemyOrentation, int heroX, int enemyX, int heroY, int enemyY) {
        if (((plrOrentation == 1 && enemyOrentation == -1 && heroX > enemyX ||
                plrOrentation == 1 && enemyOrentation == 1 && heroX > enemyX ||
                enemyOrentation == 1 && plrOrentation == -1 && heroX < enemyX ||
                enemyOrentation == -1 && plrOrentation == -1 && heroX < enemyX) &&
                Math.abs(heroY - enemyY) <= 12 ? 1 : 0) == 1) {
            return 1;
        }
        return 0;
    }

    /**
     * A turn is rolled only when checkJump returns 0 and the enemy's direction equals the hero's
     * facing, with the hero less than 36 px to its left or less than 92 px to its right.
     */
    public final void maybeTurn(int cur_enemy, int heroX, int enemyX, int heroY, int enemyY) {
        boolean tryTurn = checkJump(Hero.facing, GameScreen.enemies[cur_enemy].direction, heroX, enemyX, heroY,
                enemyY) == 0;
        if (tryTurn && GameScreen.enemies[cur_enemy].direction == Hero.facing &&
                (Math.abs(heroX - enemyX) < 36 && heroX < enemyX ||
                        Math.abs(heroX - enemyX) < 92 && heroX > enemyX)) {
            // Math.abs of nextInt() % 150 lies in 0..149, so the turn happens on roughly one call
            // in three.
            if (Math.abs(GameResources.random.nextInt() % 150) < 50) {
                // Speed is negated together with direction, so its magnitude is kept.
                GameScreen.enemies[cur_enemy].direction = -GameScreen.enemies[cur_enemy].direction;
                GameScreen.enemies[cur_enemy].speed = -GameScreen.enemies[cur_enemy].speed;
            }
        }
    }

    /**
     * An orientation of 1 picks the A/B pair and any other value the C/D pair; an enemy direction
     * of -1 then picks A or C, otherwise B or D. The chosen window bounds attackX - enemy.x
     * inclusively, and every branch tests Hero.posY, even for projectiles. The hit flags are never
     * consulted, so each call inside a window subtracts damage again.
     */
    private void tryAttack(int enemyOrentation, int hitMaxA, int hitMinA, int hitMaxB, int hitMinB,
            int hitMaxC, int hitMinC, int hitMaxD, int hitMinD,
            int range, int attackX, int damage, int playerAttack,
            int cur_enemy, int nudgeMultiplier) {
        // Defeated enemies take no further hits.
        if (!GameScreen.enemies[cur_enemy].defeated) {
            if (enemyOrentation == 1) {
                if (GameScreen.enemies[cur_enemy].direction == -1) {
                    if (attackX - GameScreen.enemies[cur_enemy].x <= hitMaxA &&
                            attackX - GameScreen.enemies[cur_enemy].x >= hitMinA &&
                            Math.abs(Hero.posY - GameScreen.enemies[cur_enemy].y) <= 12) {
                        applyHit(damage, playerAttack, cur_enemy, nudgeMultiplier);
                        return;
                    }
                } else if (attackX - GameScreen.enemies[cur_enemy].x <= hitMaxB &&
                        attackX - GameScreen.enemies[cur_enemy].x >= hitMinB &&
                        Math.abs(Hero.posY - GameScreen.enemies[cur_enemy].y) <= 12) {
                    applyHit(damage, playerAttack, cur_enemy, nudgeMultiplier);
                    return;
                }
            } else if (GameScreen.enemies[cur_enemy].direction == -1) {
                if (attackX - GameScreen.enemies[cur_enemy].x <= hitMaxC &&
                        attackX - GameScreen.enemies[cur_enemy].x >= hitMinC &&
                        Math.abs(Hero.posY - GameScreen.enemies[cur_enemy].y) <= 12) {
                    applyHit(damage, playerAttack, cur_enemy, nudgeMultiplier);
                    return;
                }
            } else if (attackX - GameScreen.enemies[cur_enemy].x <= hitMaxD &&
                    attackX - GameScreen.enemies[cur_enemy].x >= hitMinD &&
                    Math.abs(Hero.posY - GameScreen.enemies[cur_enemy].y) <= 12) {
                applyHit(damage, playerAttack, cur_enemy, nudgeMultiplier);
            }
        }
    }

    /**
     * Energy only grows while below 29, so it ends at most 29 + nudge - 1. Hit points at or below 0
     * mark the enemy defeated and restart its death timer.
     */
    private static void applyHit(int damage, int playerAttack, int cur_enemy, int nudgeMultiplier) {
        // Hero.enemyIndex keeps the index of the enemy hit most recently.
        Hero.enemyIndex = cur_enemy;
        // playerAttack 1 sets the melee flag and 2 sets the projectile flag; either flag makes
        // classifyMove return 3 until the matching clearHit runs.
        if (playerAttack == 1) {
            GameScreen.enemies[cur_enemy].meleeHit = true;
        }
        if (playerAttack == 2) {
            GameScreen.enemies[cur_enemy].projectileHit = true;
        }
        // Every hit resets Hero.idleCounter and adds one to Hero.comboCount, whatever the damage.
        Hero.idleCounter = 0;
        Hero.comboCount++;
        if (Hero.energy < 29) {
            Hero.energy += nudgeMultiplier;
        }
        // Only hitPoints[0][0] is reduced.
        GameScreen.enemies[cur_enemy].hitPoints[0][0] -= damage;
        if (GameScreen.enemies[cur_enemy].hitPoints[0][0] <= 0) {
            GameScreen.enemies[cur_enemy].defeated = true;
            GameScreen.enemies[cur_enemy].deathTimer = 0;
        }
    }

    /**
     * Each try*Shot calls this when its attack state is off, so a flag drops once that attack
     * stops. The standard, heavy and hop shots all share flag 1.
     */
    private static void clearHit(int playerAttack, int cur_enemy) {
        if (playerAttack == 1) {
            GameScreen.enemies[cur_enemy].meleeHit = false;
        }
        if (playerAttack == 2) {
            GameScreen.enemies[cur_enemy].projectileHit = false;
        }
    }

    /**
     * Only fires on attack frames flagged 1, striking frameReach ahead in the facing direction.
     * This is the only attack that raises energy.
     */
    public final void tryStandardShot(int cur_enemy) {
        if (Hero.attacking) {
            if (Hero.frameFlags[Hero.attackFrame] == 1) {
                // attackX sits frameReach[attackFrame] ahead of the hero. Example: a hero at 200
                // facing 1 with reach 20 gives 220; an enemy at 200 then gives dx 20, inside
                // 0..36, and is hit if the rows are within 12. Facing -1 uses 20..60 against an
                // enemy facing -1 and 36..60 otherwise.
                tryAttack(Hero.facing, 36, 0, 36, 0, 60, 20, 60, 36, 12,
                        Hero.posX + Hero.facing * Hero.frameReach[Hero.attackFrame], Hero.stats[2], 1, cur_enemy, 1);
            }
        } else {
            clearHit(1, cur_enemy);
        }
    }

    /**
     * Strikes only while actionCode is 7, from the hero's own x with the standard shot's windows.
     * Its nudge of 0 leaves Hero.energy unchanged.
     */
    public final void tryHeavyShot(int cur_enemy) {
        if (Hero.attacking) {
            if (Hero.actionCode == 7) {
                tryAttack(Hero.facing, 36, 0, 36, 0, 60, 20, 60, 36, 12,
                        Hero.posX, Hero.spriteTable[7][6], 1, cur_enemy, 0);
            }
        } else {
            clearHit(1, cur_enemy);
        }
    }

    /**
     * Uses the projectile's own x and direction. Direction 1 accepts dx -40..56 and any other
     * direction accepts 10..104, whichever way the enemy faces. It strikes only while
     * projectileState is 1, and clearHit(2) runs once projectileReady is false.
     */
    public final void tryProjectileShot(int cur_enemy) {
        if (Hero.projectileReady) {
            if (Hero.projectileState == 1) {
                tryAttack(Hero.projectileDir, 56, -40, 56, -40, 104, 10, 104, 10,
                        12, Hero.projectileX, Hero.spriteTable[8][6], 2, cur_enemy, 0);
            }
        } else {
            clearHit(2, cur_enemy);
        }
    }

    /**
     * Gated by hopFlags[hopIndex]. The reach is 0..75 facing right and 0..60 facing left.
     */
    public final void tryHopShot(int cur_enemy) {
        // Uses the heavy shot's damage, spriteTable[7][6], and strikes from the hero's x.
        if (Hero.attacking) {
            if (Hero.hopFlags[Hero.hopIndex] == 1) {
                tryAttack(Hero.facing, 75, 0, 75, 0, 60, 0, 60, 0, 12,
                        Hero.posX, Hero.spriteTable[7][6], 1, cur_enemy, 0);
            }
        } else {
            clearHit(1, cur_enemy);
        }
    }
}
