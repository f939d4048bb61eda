/*
 * Drives the game end to end through Play's key presses and waits, checking the save prompt at a
 * world's end, the main menu's continue entry, going on without saving, and the final boss. The
 * tests run in name order and share one game started once in start(), so each picks up where the
 * last left the hero: a saves and enters screen 1, b reloads it, c goes on to screen 3 without
 * saving, and d reaches screen 2 and its boss. Saves are checked by reading record 1 of the XYJ
 * record store directly.
 */
package jalvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7, 9 and 8: the worlds' ends and the save, the continue, and the boss fight. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    @BeforeClass
    public static void start() {
        Play.start();
        Play.newGame();
        Play.skipDialog();
    }

    /**
     * Opens the XYJ store without creating it, so this throws if nothing was ever saved, and
     * returns record 1.
     */
    private static byte[] saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("XYJ", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void a_worldEndAsksAndYesSaves() throws Exception {
        Play.walkTo(2000);
        assertEquals("the save prompt", 102, Play.game.scene);
        // Built before SELECT so it holds the values as they stand at the prompt: a leading 1, two
        // stat bytes and the energy.
        byte[] expected = { 1, (byte) Hero.stats[0], (byte) Hero.stats[1], (byte) Hero.energy };
        Play.press(Play.SELECT);
        assertArrayEquals(expected, saved());
        Play.waitFor("world 2", () -> Play.game.scene == 7);
        assertEquals(1, Hero.screen);
    }

    @Test
    public void b_continueLoadsTheSavedWorld() throws Exception {
        Play.press(Play.SOFT_LEFT);
        Play.press(Play.UP);
        Play.press(Play.SELECT);
        Play.press(Play.SELECT);
        Play.waitFor("the main menu", () -> Play.game.scene == 3);
        assertEquals("continue is chosen", 1, (int) (Integer) Play.field(Play.game, "mainMenuIndex"));
        Play.press(Play.SELECT);
        Play.waitFor("the saved world", () -> Play.game.scene == 7);
        byte[] record = saved();
        assertEquals(1, Hero.screen);
        assertEquals(record[1], Hero.stats[0]);
        assertEquals(record[3], Hero.energy);
        assertTrue("no opening dialog", !StoryDialog.visible);
    }

    @Test
    public void c_noGoesOnWithoutSaving() throws Exception {
        // Read before the prompt so the last check shows that declining left the record as it was.
        byte[] record = saved();
        Play.walkTo(2000);
        assertEquals(102, Play.game.scene);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor("world 3", () -> Play.game.scene == 7);
        assertEquals("screens go 0, 1, 3, 2", 3, Hero.screen);
        assertArrayEquals(record, saved());
    }

    private static int bossInt(String name) {
        return (Integer) Play.field(GameScreen.class, name);
    }

    @Test
    public void d_bossFightInTheLastWorld() {
        Play.walkTo(2000);
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor("the last world", () -> Play.game.scene == 7);
        assertEquals(2, Hero.screen);
        Play.walkTo(1660);
        Play.waitFor("the camera lock", () -> Stage.cameraLocked);
        Play.waitFor("the boss flying in", () -> bossInt("battlePhase") >= 2);
        final boolean[] seen = new boolean[5];
        Play.waitFor("the boss beaten and the menu back", 600, () -> {
            int facing = (Integer) Play.field(Play.game, "facing");
            // on the boss's side, out of the reach of its hit marks
            int target = Stage.scrollX + (facing > 0 ? 2 : 212);
            // The target is 2 pixels into the view when facing is positive and 212 otherwise. More
            // than 8 pixels away, the hero is held toward it; within 8, SELECT is pressed. Either
            // happens only in scene 7 with an action code below 2.
            int dx = target - Hero.posX;
            if (Play.game.scene == 7 && Hero.actionCode < 2) {
                if (dx > 8 || dx < -8) {
                    Play.hold(dx > 0 ? Play.RIGHT : Play.LEFT, 80);
                } else {
                    Play.press(Play.SELECT);
                }
            }
            // Runs once, and only after the bar has gone below -10 and the minions have shown.
            if (!seen[4] && seen[1] && seen[2]) {
                // The real hits have shrunk the bar and the minions have joined; to keep the test
                // short, the boss is left with its last few points, which the next hits take.
                Play.setField(GameScreen.class, "bossHealth", -bossInt("bossHealthMax") + 2);
                seen[4] = true;
            }
            // Each flag only ever turns true, so a state seen in a single poll still counts.
            seen[0] |= bossInt("fireState") == 1;
            seen[1] |= bossInt("bossHealth") < -10;
            seen[2] |= (Boolean) Play.field(Play.game, "enemiesVisible");
            seen[3] |= Play.game.scene == 101;
            Play.sleep(40);
            // The wait ends when the game is back at scene 3, the main menu.
            return Play.game.scene == 3;
        });
        assertTrue("hit marks", seen[0]);
        assertTrue("the bar shrank", seen[1]);
        assertTrue("minions joined", seen[2]);
        assertTrue("the ending text", seen[3]);
    }
}
