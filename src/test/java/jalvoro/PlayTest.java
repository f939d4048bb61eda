/*
 * Starts the game once, opens a new game in world 1 and plays it with keys, each test in name
 * order picking up where the last left the hero. The order runs through the opening dialog,
 * walking and jumping, a combo that kills enemy 0, the energy specials, the in-game menu and
 * pause, and last a death that returns to the main menu.
 */
package jalvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3 to 6, 10 and 11: a new game in world 1, played with keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void start() {
        Play.start();
        Play.newGame();
    }

    @Test
    public void a_openingDialogTypesSixteenCharactersPerPressThenPlayBegins() {
        Object dialog = Play.field(GameScreen.class, "dialog");
        assertTrue(StoryDialog.visible);
        Play.waitFor("the left panel", () -> StoryDialog.dialogStarted);
        // The dialog types into typedText; after select, the next page counts as typed once
        // typedText is 16 long again and no longer starts with the string in the check.
        Play.waitFor("the first 16 characters", () -> ((String) Play.field(dialog, "typedText")).length() == 16);
        Play.press(Play.SELECT);
        Play.waitFor("the next 16", () -> ((String) Play.field(dialog, "typedText")).length() == 16
                && !((String) Play.field(dialog, "typedText")).startsWith("牛魔王"));
        // Presses select every 150 ms until the speaker panel shows; skipDialog then presses on
        // until the dialog is gone and play runs in scene 7.
        Play.waitFor("the speaker panel", () -> {
            Play.press(Play.SELECT);
            Play.sleep(150);
            return (Boolean) Play.field(dialog, "speakerVisible");
        });
        Play.skipDialog();
        assertFalse(StoryDialog.visible);
        assertEquals(7, Play.game.scene);
    }

    @Test
    public void b_walkAndJump() throws Exception {
        int x = Hero.posX;
        Play.hold(Play.RIGHT, 400);
        assertTrue("walked right", Hero.posX > x);
        Play.waitFor("standing", () -> Hero.actionCode == 0);
        Play.press(Play.UP);
        Play.waitFor("in the air", () -> Hero.posY < 100);
        Play.waitFor("landed", () -> Hero.actionCode == 0);
        // Standing on row r puts posY at r * 32 - 30, so 130 means standing on row 5.
        assertEquals(130, Hero.posY);
        x = Hero.posX;
        Play.press('3');
        Play.waitFor("landed", () -> Hero.actionCode == 0);
        assertTrue("jumped right", Hero.posX > x);
    }

    @Test
    public void c_attackComboBeatsAnEnemy() throws Exception {
        Object player = Play.field(GameScreen.class, "player");
        Play.press(Play.SELECT);
        Thread.sleep(100);
        Play.press(Play.SELECT);
        Thread.sleep(100);
        Play.press(Play.SELECT);
        // Three selects 100 ms apart reach combo stage 2, the third counting from 0.
        assertEquals("third combo stage", 2, ((Hero) player).comboStage);
        int energy = Hero.energy;
        Play.beat(0);
        Play.waitFor("the death to end", () -> GameScreen.enemies[0].dead);
        assertEquals("kills", 1, Hero.stats[3]);
        assertEquals(1, Hero.bonus);
        // The kill and the bonus are counted once, when kind 0's 12-tick death ends; each landed
        // hit also raises energy.
        assertTrue("energy rose", Hero.energy >= energy + 3);
    }

    private static void special(char key, int action, int energyLeft) {
        Play.press(key);
        assertEquals("action of " + key, action, Hero.actionCode);
        assertEquals("energy after " + key, energyLeft, Hero.energy);
    }

    @Test
    public void d_specialsSpendEnergy() {
        Play.beat(3);
        Play.beat(4);
        Play.walkTo(1400);
        Play.beat(7);
        Play.hold(Play.LEFT, 300);
        Play.waitFor("standing", () -> Hero.actionCode == 0);
        int energy = Hero.energy;
        // The three specials cost 3, 3 and 4, ten in all, which the enemies beaten above are there
        // to supply.
        assertTrue(energy >= 10);
        special('0', 6, energy - 3);
        Play.waitFor("standing", () -> Hero.actionCode == 0);
        special('9', 7, energy - 6);
        Play.waitFor("standing", () -> Hero.actionCode == 0);
        special('#', 8, energy - 10);
        Play.waitFor("the projectile", () -> Hero.projectileState == 1);
    }

    @Test
    public void e_inGameMenuAndPause() {
        Play.press(Play.SOFT_LEFT);
        assertEquals(8, Play.game.scene);
        Play.press(Play.SELECT);
        assertEquals("resume", 7, Play.game.scene);
        Play.press(Play.SOFT_LEFT);
        // Down from resume reaches settings, scene 1, and select there returns to the in-game
        // menu.
        Play.press(Play.DOWN);
        Play.press(Play.SELECT);
        assertEquals("settings", 1, Play.game.scene);
        Play.press(Play.SELECT);
        assertEquals(8, Play.game.scene);
        Play.press(Play.DOWN);
        Play.press(Play.DOWN);
        Play.press(Play.SELECT);
        assertEquals("help", 4, Play.game.scene);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.UP);
        Play.press(Play.SELECT);
        assertEquals("back to the main menu asks first", 11, Play.game.scene);
        Play.press(Play.SOFT_RIGHT);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(7, Play.game.scene);
        int x = Hero.posX;
        Play.press(Play.SOFT_RIGHT);
        assertEquals("paused", 10, Play.game.scene);
        // keyPressed alone holds right down; after 300 ms the paused hero has not moved, and the
        // key is released before resuming.
        Play.game.keyPressed(Play.RIGHT);
        Play.sleep(300);
        assertEquals("nothing moves while paused", x, Hero.posX);
        Play.game.keyReleased(Play.RIGHT);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(7, Play.game.scene);
    }

    @Test
    public void f_deathShowsTheBannerThenTheMenu() {
        Enemy enemy = GameScreen.enemies[9];
        // Keeps the hero within 10 px of enemy 9 and lets it strike until actionCode turns 5, the
        // death; the banner then gives way to the main menu.
        Play.waitFor("health 0", () -> {
            int dx = enemy.x - Hero.posX;
            if (Hero.actionCode < 2 && (dx > 10 || dx < -10)) {
                Play.hold(dx > 0 ? Play.RIGHT : Play.LEFT, 80);
            }
            Play.sleep(60);
            return Hero.actionCode == 5;
        });
        assertTrue(Hero.stats[0] <= 0);
        Play.waitFor("the main menu", () -> Play.game.scene == 3);
    }
}
