/*
 * Puts a small tile map into GameResources before each test and calls Hud, Enemy, Collider, Stage
 * and Hero directly, so each rule is checked with exact numbers and no emulator. The hero's fields
 * are static, so map() resets the ones the tests read or that would change a result, such as
 * blinking or attacking.
 */
package jalvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, on a small map of their own: no emulator runs here. */
public class RulesTest {
    /** 10 columns, 7 rows: ground on rows 5 and 6 but for a gap at column 2, a block at column 8 row 4. */
    @Before
    public void map() {
        // Per Hud.tileFlags, tile 1 and the block's tile 2 are both solid and stop a body; 0 is
        // empty and passable.
        ground(10);
        GameResources.mapData[5][2] = 0;
        GameResources.mapData[6][2] = 0;
        GameResources.mapData[4][8] = 2;
        Hero.posY = 130;
        Hero.facing = 1;
        Hero.screen = 0;
        Hero.actionCode = 0;
        Hero.blinkActive = false;
        Hero.stats[0] = 63;
        Hero.stats[3] = 0;
        Hero.bonus = 0;
        Hero.energy = 0;
        Hero.comboCount = 0;
        Hero.attacking = false;
        Hero.projectileReady = false;
    }

    private static void ground(int width) {
        GameResources.mapWidth = width;
        GameResources.mapHeight = 7;
        GameResources.mapData = new int[7][width];
        for (int col = 0; col < width; col++) {
            GameResources.mapData[5][col] = 1;
            GameResources.mapData[6][col] = 1;
        }
    }

    private static int stateAt(int x, int y, int facing) {
        Hero.posX = x;
        Hero.posY = y;
        Hero.facing = facing;
        Hud.update();
        return Hud.collisionState();
    }

    @Test
    public void hudWallsLedgesAndTheSpaceAroundTheMap() {
        assertEquals("free ground", 1, stateAt(40, 130, 1));
        // At x 236 the right probe, 236 + 20 = 256, falls in column 8, and the body row (130 + 15)
        // >> 5 = 4 holds the block.
        assertEquals("the block at body height stops him facing it", 0, stateAt(8 * 32 - 20, 130, 1));
        assertEquals(8, Hud.rightCol);
        assertEquals("flush against it he stays stopped", 0, stateAt(8 * 32 - 20, 130, 1));
        assertEquals("turned away he may go", 1, stateAt(8 * 32 - 20, 130, -1));
        assertEquals("facing left, the block's right side stops him", 0, stateAt(8 * 32 + 22, 130, -1));
        // posY 98 puts the feet at 128, row 4, on the block, and the body at row 3, which is
        // empty.
        assertEquals("standing on the block", 1, stateAt(8 * 32, 4 * 32 - 30, 1));
        // At x 60 both probes, 69 and 80, fall in column 2, the gap, so neither foot has ground.
        assertEquals("over the gap he falls", 2, stateAt(60, 130, 1));
        // At x 44 the left probe 53 is in column 1 and the right one, 64, in the gap; one solid
        // foot is enough.
        assertEquals("one foot on the edge holds him", 1, stateAt(44, 130, 1));
        // posY -90 shifts to rows -3 and -2, as >> rounds down, and cellAt reads them as empty
        // instead of indexing the array.
        assertEquals("high above the map: empty, no index error", 2, stateAt(40, -90, 1));
        assertEquals("past the right side: empty", 2, stateAt(10 * 32, 130, 1));
    }

    @Test
    public void loadMapReadsTheCellsColumnByColumn() {
        GameResources.loadMap("/data0.res");
        assertEquals(55, GameResources.mapWidth);
        assertEquals(7, GameResources.mapHeight);
        for (int col = 0; col < 55; col++) {
            assertEquals(0, GameResources.mapData[0][col]);
            assertEquals(1, GameResources.mapData[5][col]);
            assertEquals(1, GameResources.mapData[6][col]);
        }
        // the platform under the enemy at (404, 66): row (66 + 30) / 32 = 3, columns 11 to 15
        assertEquals(2, GameResources.mapData[3][11]);
        assertEquals(0, GameResources.mapData[3][10]);
    }

    private static Enemy enemyAt(int x, int direction) {
        Enemy enemy = new Enemy(x, 130, 0);
        // Kind 0 starts facing right with speed +2; direction and speed flip together so the
        // speed's sign keeps matching the facing.
        if (enemy.direction != direction) {
            enemy.direction = direction;
            enemy.speed = -enemy.speed;
        }
        GameScreen.enemies = new Enemy[] { enemy };
        return enemy;
    }

    @Test
    public void enemyWalksAndTurnsAtWallsAndEdges() {
        Hero.posX = 600;
        Enemy enemy = enemyAt(100, 1);
        enemy.update(0);
        // Far from the hero at 600 it walks: rows 4 and 5 at columns 3 and 4 are open above
        // ground, and x grows by the speed, 2.
        assertEquals("walks", 102, enemy.x);
        enemy = enemyAt(8 * 32 - 55, 1);
        enemy.update(0);
        // At x 201 the right probe 256 reaches the block in column 8, so the enemy steps back to
        // 199 and turns; its next step takes it to 197, 201 - 4.
        assertEquals("turns at the block", -1, enemy.direction);
        assertEquals(-2, enemy.speed);
        enemy.update(0);
        assertEquals("and walks away", 8 * 32 - 55 - 4, enemy.x);
        enemy = enemyAt(60, -1);
        enemy.update(0);
        assertEquals("turns at the gap's edge", 1, enemy.direction);
        enemy = enemyAt(1672, 1);
        ground(60);
        enemy.update(0);
        // With 60 columns the cells at x 1672, columns 52 and 53, are open above solid ground, so
        // this turn is made at a bound on x, not at a wall or an edge.
        assertEquals("turns past the bounds", -1, enemy.direction);
        enemy.update(0);
        assertTrue("and comes back", enemy.x < 1670);
    }

    @Test
    public void enemyAttacksAHeroInReachOnItsStrikingFrame() {
        Enemy enemy = enemyAt(100, -1);
        Hero.posX = 100;
        enemy.update(0);
        // The first call starts the attack at frame 4, and aggressive holds while the frame stays
        // below 4 + 3 - 1 = 6; the strike comes on frame 5, one call later, for 2 points.
        assertTrue(enemy.aggressive);
        assertEquals("not yet", 63, Hero.stats[0]);
        enemy.update(0);
        assertEquals("struck", 61, Hero.stats[0]);
        assertEquals(4, Hero.actionCode);
        assertTrue(Hero.blinkActive);
        enemy.update(0);
        // Frame 6 ends the attack; the next call starts it again at 4, and the strike at 5 spares
        // the hero who is still blinking.
        assertFalse("the attack is over", enemy.aggressive);
        enemy.update(0);
        enemy.update(0);
        assertEquals("a blinking hero is not hurt", 61, Hero.stats[0]);
        Hero.blinkActive = false;
        Hero.actionCode = 3;
        enemy.update(0);
        enemy.update(0);
        // Three calls run frames 6, 4 and 5, and the strike at 5 finds actionCode 3 and does no
        // harm.
        enemy.update(0);
        assertEquals("nor one in the air", 61, Hero.stats[0]);
        Hero.actionCode = 0;
        Hero.stats[0] = 2;
        // Three more calls reach the striking frame again; 2 points take health from 2 to 0, and
        // the hero's action becomes 5.
        for (int i = 0; i < 3; i++) {
            enemy.update(0);
        }
        assertEquals("health 0 is death", 5, Hero.actionCode);
    }

    @Test
    public void hitsHoldAnEnemyThenKillItOnce() {
        Enemy enemy = enemyAt(100, -1);
        Hero.posX = 300;
        Hero.attacking = true;
        Hero.attackFrame = 1;
        enemy.update(0);
        assertEquals("out of reach", 30, enemy.hitPoints[0][0]);
        int x = enemy.x;
        // 36 px right of the enemy is still inside the standard hit's reach; 37 px, in the next
        // test, is not.
        Hero.posX = x + 36;
        enemy.update(0);
        assertEquals(20, enemy.hitPoints[0][0]);
        assertTrue(enemy.meleeHit);
        assertEquals("held", x, enemy.x);
        assertEquals("the combo counts", 1, Hero.comboCount);
        assertEquals("energy rises", 1, Hero.energy);
        enemy.update(0);
        enemy.update(0);
        assertTrue(enemy.defeated);
        // 30 calls outlast the 12-tick death of kind 0, and the kill and the bonus are counted
        // only once.
        for (int i = 0; i < 30; i++) {
            enemy.update(0);
        }
        assertTrue(enemy.dead);
        assertEquals("one kill", 1, Hero.stats[3]);
        assertEquals(1, Hero.bonus);
    }

    @Test
    public void colliderHitWindows() {
        Enemy enemy = enemyAt(100, -1);
        Hero.attacking = true;
        Hero.attackFrame = 1;
        Collider collider = new Collider();
        Hero.posX = 137;
        collider.tryStandardShot(0);
        assertFalse("37 px right of it is out of reach", enemy.meleeHit);
        Hero.posY = 130 + 13;
        Hero.posX = 120;
        collider.tryStandardShot(0);
        assertFalse("13 px off in height", enemy.meleeHit);
        Hero.posY = 130;
        Hero.facing = -1;
        Hero.posX = 119;
        collider.tryStandardShot(0);
        // At 119, 19 px right of the enemy, a hero facing left is not yet in reach.
        assertFalse("facing left the reach starts 20 px on", enemy.meleeHit);
        Hero.attackFrame = 0;
        Hero.posX = 140;
        collider.tryStandardShot(0);
        assertFalse("only on the striking frames", enemy.meleeHit);
        Hero.attacking = false;
        Hero.projectileReady = true;
        Hero.projectileState = 1;
        Hero.projectileDir = 1;
        Hero.projectileX = 60;
        collider.tryProjectileShot(0);
        // A projectile flying right from 60, 40 px short of the enemy at 100, hits it and takes 5
        // points, 30 to 25.
        assertTrue("the projectile reaches 40 px short", enemy.projectileHit);
        assertEquals(25, enemy.hitPoints[0][0]);
        Hero.projectileReady = false;
        collider.tryProjectileShot(0);
        assertFalse("its flag clears when it is gone", enemy.projectileHit);
    }

    @Test
    public void cameraClampsToTheMapAndLocksForTheBoss() {
        GameResources.mapWidth = 55;
        Hero.posX = 50;
        Stage.updateCamera();
        assertEquals(0, Stage.scrollX);
        Hero.posX = 1000;
        Hero.posY = -100;
        Stage.updateCamera();
        // The map is 55 * 32 = 1760 px wide; 910 is 90 px left of the hero, and at 1700 the view
        // stops at 1760 - 240 = 1520.
        assertEquals(910, Stage.scrollX);
        assertEquals(-128, Stage.scrollY);
        Hero.posX = 1700;
        Hero.posY = 130;
        Stage.updateCamera();
        assertEquals(1520, Stage.scrollX);
        assertEquals(0, Stage.scrollY);
        Hero.screen = 2;
        Stage.cameraLocked = false;
        // In world 2 the camera locks once the hero passes a point between 1641 and 1651, then
        // stays at 1520 wherever he goes.
        Hero.posX = 1641;
        Stage.updateCamera();
        assertEquals(1520, Stage.scrollX);
        Hero.posX = 1651;
        Stage.updateCamera();
        assertTrue(Stage.cameraLocked);
        Hero.posX = 1000;
        Stage.updateCamera();
        assertEquals("frozen", 1520, Stage.scrollX);
        Stage.cameraLocked = false;
    }

    @Test
    public void pickupsHealTenOnceAndTrapsHurt() {
        Hero hero = new Hero(null);
        new Stage().reset();
        Hero.stats[0] = 50;
        Hero.posX = 912;
        Hero.posY = 56;
        hero.advanceAnimation(0);
        // The pickup at (912, 56) heals 10, 50 to 60; setting its third value back to 1 lets it
        // heal again, and 58 + 10 stops at 63.
        assertEquals(60, Hero.stats[0]);
        hero.advanceAnimation(0);
        assertEquals("taken once", 60, Hero.stats[0]);
        Hero.stats[0] = 58;
        Stage.pickups[0][0][2] = 1;
        hero.advanceAnimation(0);
        assertEquals("no more than 63", 63, Hero.stats[0]);
        new Stage().reset();

        Hero.posX = 685;
        Hero.posY = 130;
        Stage.checkEnemyHits();
        assertEquals("a trap hurts only while burning", 63, Hero.stats[0]);
        for (int i = 0; i < 20; i++) {
            Stage.advanceTimers();
        }
        Hero.actionCode = 3;
        Stage.checkEnemyHits();
        assertEquals("a jump clears it", 63, Hero.stats[0]);
        Hero.actionCode = 0;
        Stage.checkEnemyHits();
        assertEquals("one point, though all three of its parts touch", 62, Hero.stats[0]);
        assertTrue(Hero.blinkActive);
        Stage.checkEnemyHits();
        assertEquals("not while blinking", 62, Hero.stats[0]);
    }
}
