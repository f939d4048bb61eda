/*
 * Starts the game once for the class and drives its main menu and the screens it opens with Play's
 * key and touch presses, reading private fields by reflection. NAME_ASCENDING runs the methods in
 * string order, so a1_, a2_ and a3_ run before a_ because '1' sorts below '_', and each test from
 * b_ on starts on the entry and scene the one before left. f_ ends the MIDlet, so it has to stay
 * last in that order.
 */
package jalvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2, 12, 13 and 15: the start, the main menu and the screens it opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() {
        Play.start();
    }

    private static int entry() {
        return (Integer) Play.field(Play.game, "mainMenuIndex");
    }

    @Test
    public void a_startPlaysTheIntroThenLoadsTheMenu() {
        // Only the scenes from the first 2 on are checked: the start then passes 9 and reaches the
        // menu, 3, and start() records a scene only when it differs from the last one seen.
        assertEquals(Arrays.asList(2, 9, 3), Play.scenesSeen.subList(Play.scenesSeen.indexOf(2), Play.scenesSeen.size()));
    }

    @Test
    public void b_entriesWrapBothWays() {
        assertEquals(0, entry());
        Play.press(Play.LEFT);
        // Left from entry 0 wraps to the last entry, 6, and right wraps back to 0.
        assertEquals(6, entry());
        Play.press(Play.RIGHT);
        assertEquals(0, entry());
        Play.press('6');
        Play.press('h');
        assertEquals("6 and h act as right", 2, entry());
        // c_ counts its three rights from the entry these two presses of '4' leave, expecting
        // settings there.
        Play.press('4');
        Play.press('4');
    }

    @Test
    public void c_settingsSetTheVolumeAndRestartTheMusic() throws Exception {
        for (int i = 0; i < 3; i++) {
            Play.press(Play.RIGHT);
        }
        Play.press(Play.SELECT);
        assertEquals(1, Play.game.scene);
        for (int i = 0; i < 3; i++) {
            Play.press(Play.RIGHT);
        }
        // Three steps give 45 and bar level 3; with one left from the 90 cap giving 75, each step
        // is 15.
        assertEquals(45, GameScreen.musicVolume);
        assertEquals("bar steps", 3, GameScreen.soundLevel);
        assertEquals(45, ((VolumeControl) Play.field(Play.game, "volumeControl")).getLevel());
        for (int i = 0; i < 8; i++) {
            Play.press(Play.RIGHT);
        }
        assertEquals("at most 90", 90, GameScreen.musicVolume);
        Play.press(Play.LEFT);
        assertEquals(75, GameScreen.musicVolume);
        assertEquals(75, ((VolumeControl) Play.field(Play.game, "volumeControl")).getLevel());
        // With musicPlayer cleared, a direct reflective call of playMusic(3) is expected to leave
        // it null.
        Play.setField(Play.game, "musicPlayer", null);
        call(Play.game, "playMusic", new Class<?>[] { int.class }, 3);
        assertNull("a first start whose track fails to load plays nothing", Play.field(Play.game, "musicPlayer"));
        Play.press(Play.SELECT);
        assertEquals(3, Play.game.scene);
    }

    @Test
    public void d_helpScrollsAndAboutShowsItsText() {
        Play.press(Play.RIGHT);
        Play.press(Play.SELECT);
        assertEquals(4, Play.game.scene);
        // the help text scrolls only while more than half a screen of it is left below
        Play.press(Play.DOWN);
        assertTrue(Play.game.host.scrollY <= 0);
        Play.press(Play.UP);
        assertEquals(0, Play.game.host.scrollY);
        Play.press(Play.UP);
        assertEquals("never past the top", 0, Play.game.host.scrollY);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(3, Play.game.scene);
        Play.press(Play.RIGHT);
        Play.press(Play.SELECT);
        assertEquals(5, Play.game.scene);
        assertArrayEquals(GameHost.aboutText.split("\n"), (String[]) Play.field(Play.game, "aboutLines"));
        Play.press(Play.SOFT_RIGHT);
        assertEquals(3, Play.game.scene);
    }

    @Test
    public void e_touchCornersActAsSoftKeys() {
        // The screen is 240 by 320, so y 315 is at the bottom: the left corner chooses the
        // highlighted entry, about, the right corner goes back, and a tap in the middle does
        // nothing.
        Play.game.pointerPressed(5, 315);
        assertEquals("left corner chooses about", 5, Play.game.scene);
        Play.game.pointerPressed(235, 315);
        assertEquals("right corner goes back", 3, Play.game.scene);
        Play.game.pointerPressed(120, 315);
        assertEquals(3, Play.game.scene);
    }

    @Test
    public void f_moreGamesHandsTheUrlToTheDeviceAndEnds() {
        Play.press(Play.LEFT);
        Play.press(Play.LEFT);
        Play.press(Play.LEFT);
        // From about, entry 5, three lefts reach entry 2, more games.
        assertEquals(2, entry());
        Play.press(Play.SELECT);
        // The end comes some time after the press, so the test polls every 5 ms, for up to 90 s,
        // until midlet is null.
        Play.waitFor("the end", () -> ActMIDlet.midlet == null);
    }

    private static Object call(Object owner, String name, Class<?>[] types, Object... args) throws Exception {
        java.lang.reflect.Method method = GameScreen.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(owner, args);
    }

    @Test
    public void a2_wrapTextBreaksAtTheWidthAndAtEachNewline() throws Exception {
        Class<?>[] types = { String.class, int.class, javax.microedition.lcdui.Font.class, char.class };
        javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(0, 0, javax.microedition.lcdui.Font.SIZE_SMALL);
        // Two newlines in a row keep an empty line between ab and cd, and an empty text gives no
        // lines at all.
        assertArrayEquals(new String[] { "ab", "", "cd" }, (String[]) call(null, "wrapText", types, "ab\n\ncd", 220, font, '\n'));
        assertEquals(0, ((String[]) call(null, "wrapText", types, "", 220, font, '\n')).length);
        String text = GameHost.aboutText + GameHost.aboutText + GameHost.aboutText;
        // With each newline swapped for a full-width comma only the 100 px width can break the
        // text; each line must fit and the lines must join back with no character lost.
        String[] lines = (String[]) call(null, "wrapText", types, text.replace('\n', '，'), 100, font, '\n');
        assertTrue(lines.length > 3);
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= 100);
            joined.append(line);
        }
        assertEquals("nothing lost", text.replace('\n', '，'), joined.toString());
    }

    @Test
    public void a1_mapKeyCodeFoldsPhoneCodesIntoTheGamesKeys() throws Exception {
        Class<?>[] types = { int.class };
        // Phone codes 21 and 22 fold into the soft keys -6 and -7, 20 into select -5, four letters
        // into '#', '*', '1' and '0'; the other codes come back unchanged.
        int[][] cases = { { -6, -6 }, { 21, -6 }, { 22, -7 }, { -7, -7 }, { 20, -5 }, { 'j', '#' }, { 'u', '*' },
                { 'r', '1' }, { 'm', '0' }, { '5', '5' }, { -1, -1 }, { -4, -4 } };
        for (int[] c : cases) {
            assertEquals("key " + c[0], c[1], (int) (Integer) call(Play.game, "mapKeyCode", types, c[0]));
        }
    }

    @Test
    public void a3_goOnIndicatorBlinksOnceTheWorldsEnemiesAreBeaten() {
        ActMIDlet.loadResources();
        // Draws the HUD five times per case into a 240 by 320 off-screen image with the dialog
        // hidden; 9 beaten enemies leave blinkOn off and 10 turn it on.
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        Stage stage = new Stage();
        StoryDialog.visible = false;
        Hero.bonus = 9;
        for (int i = 0; i < 5; i++) {
            stage.drawHud(g);
        }
        assertEquals("nine of ten", false, Play.field(stage, "blinkOn"));
        Hero.bonus = 10;
        for (int i = 0; i < 5; i++) {
            stage.drawHud(g);
        }
        assertEquals("all ten", true, Play.field(stage, "blinkOn"));
        Hero.screen = 2;
        for (int i = 0; i < 5; i++) {
            stage.drawHud(g);
        }
        assertEquals("not in the boss world", true, Play.field(stage, "blinkOn"));
        // Hero's fields are static and shared with the running game, so the world and the count go
        // back to 0.
        Hero.screen = 0;
        Hero.bonus = 0;
    }
}
