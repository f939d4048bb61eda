/*
 * Plays the quit path on the running game: the main menu's last entry asks first, a no returns to
 * the menu, a second try confirms into the exit screen, and that screen's right soft key clears
 * ActMIDlet.midlet.
 */
package jalvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 14: the main menu's last entry asks, and the exit screen's right key ends the game. */
public class ExitTest {
    @Test
    public void quitAsksThenTheExitScreenEnds() {
        Play.start();
        // From entry 0, left wraps round to the last entry.
        Play.press(Play.LEFT);
        Play.press(Play.SELECT);
        assertEquals("asks", 12, Play.game.scene);
        Play.press(Play.SOFT_RIGHT);
        assertEquals("no", 3, Play.game.scene);
        Play.press(Play.SELECT);
        Play.press(Play.SELECT);
        assertEquals("the exit screen", 100, Play.game.scene);
        assertArrayEquals(GameHost.exitText.split("\n"), (String[]) Play.field(Play.game, "exitLines"));
        Play.press(Play.SOFT_RIGHT);
        assertNull("ended", ActMIDlet.midlet);
    }
}
