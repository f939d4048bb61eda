package jalvoro;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode inside the test JVM and drives it with
 * the keys a player presses.
 */
final class Play {
    static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameScreen game;

    /** The scenes the start went through, each once. */
    static java.util.List<Integer> scenesSeen = new java.util.ArrayList<Integer>();

    /** Starts the game and waits for its main menu. */
    static GameScreen start() {
        Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320",
                "--appclassloader", "system", "jalvoro.ActMIDlet" });
        game = ActMIDlet.canvas;
        waitFor("the main menu", () -> {
            if (scenesSeen.isEmpty() || scenesSeen.get(scenesSeen.size() - 1) != game.scene) {
                scenesSeen.add(game.scene);
            }
            return game.scene == 3;
        });
        return game;
    }

    static void waitFor(String what, Condition condition) {
        waitFor(what, 90, condition);
    }

    static void waitFor(String what, int seconds, Condition condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (!condition.holds()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    static void press(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
    }

    /** Holds a key down for the given time, as a player walking or running does. */
    static void hold(int key, long millis) {
        game.keyPressed(key);
        sleep(millis);
        game.keyReleased(key);
    }

    /** Reads a private field of the game (owner is an object, or a class for a static field). */
    static Object field(Object owner, String name) {
        try {
            return declared(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a private field of the game. */
    static void setField(Object owner, String name, Object value) {
        try {
            declared(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static java.lang.reflect.Field declared(Object owner, String name) throws NoSuchFieldException {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** From the main menu's first entry: the story page, then world 1 and its opening dialog. */
    static void newGame() {
        press(SELECT);
        waitFor("the story page", () -> game.scene == 6);
        press(SELECT);
        waitFor("world 1", () -> game.scene == 7);
    }

    /** Presses select through the opening dialog until play begins. */
    static void skipDialog() {
        waitFor("the dialog's left panel", () -> StoryDialog.dialogStarted);
        while (StoryDialog.visible) {
            press(SELECT);
            sleep(150);
        }
    }

    /** Walks right to x, beating the enemies in his way and jumping onto and over what stops him. */
    static void walkTo(int x) {
        waitFor("x " + x, () -> {
            int before = Hero.posX;
            if (Hero.actionCode < 2) {
                if (enemyAhead()) {
                    press(SELECT);
                } else {
                    hold(RIGHT, 200);
                    if (Hero.posX == before) {
                        press('3');
                    }
                }
            }
            sleep(40);
            return Hero.posX >= x || game.scene != 7;
        });
    }

    private static boolean enemyAhead() {
        for (int i = 0; i < GameScreen.enemies.length; i++) {
            Enemy enemy = GameScreen.enemies[i];
            int dx = enemy.x - Hero.posX;
            // a hero facing right hits an enemy whose x is 0..36 px left of his
            if (!enemy.defeated && dx > -30 && dx < -4 && Math.abs(enemy.y - Hero.posY) <= 12
                    && (i < 6 || Hero.screen != 2)) {
                return true;
            }
        }
        return false;
    }

    /** Walks to enemy i and attacks it until it is beaten. */
    static void beat(int i) {
        Enemy enemy = GameScreen.enemies[i];
        waitFor("enemy " + i + " beaten", () -> {
            if (Hero.actionCode == 0 || Hero.actionCode == 1) {
                // the standard hit lands 0..36 px right of a hero facing right, 20..60 px left of one facing left
                int dx = enemy.x + (Hero.facing == 1 ? 10 : 40) - Hero.posX;
                if (dx > 8 || dx < -8) {
                    hold(dx > 0 ? RIGHT : LEFT, 80);
                } else {
                    press(SELECT);
                }
            }
            sleep(60);
            return enemy.defeated;
        });
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
