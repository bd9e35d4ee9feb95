/*
 * Tests the title menu by pressing keys through Game and checking the engine state after each
 * press. The cases cover the music setting, the help text screens and their scroll offset, the
 * difficult mode gate and quit. Each test starts a fresh game at the menu, and starting it ends
 * any earlier game that is still running.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MenuTest {
    @Test
    public void settingStoresTheMusicChoiceAndReturns() throws Exception {
        Game game = Game.atMenu();
        assertEquals(1, game.engine.soundSetting);
        game.choose(2);
        assertEquals(10, game.engine.gameState);
        assertArrayEquals(new String[] {"Music on", "Music off"}, game.engine.menuItems);
        // Pressing 8 moves the cursor from Music on to Music off, so confirming changes
        // soundSetting from 1 to 0 and goes back to state 4.
        game.press('8');
        game.press(Game.CENTRE);
        assertEquals(4, game.engine.gameState);
        assertEquals(0, game.engine.soundSetting);
    }

    @Test
    public void helpPagesAndBackLeaveTheTextScreens() throws Exception {
        Game game = Game.atMenu();
        game.choose(3);
        assertEquals(11, game.engine.gameState);
        // On this screen 8 scrolls the text down by 6 and 2 scrolls it back to 0; the right soft
        // key, -7, leaves the screen.
        game.press('8');
        assertEquals(6, game.canvasGet("scrollOffset"));
        game.press('2');
        assertEquals(0, game.canvasGet("scrollOffset"));
        game.press(Game.RIGHT_SOFT);
        assertEquals(4, game.engine.gameState);
        game.choose(4);
        assertEquals(12, game.engine.gameState);
        game.press(Game.RIGHT_SOFT);
        assertEquals(4, game.engine.gameState);
    }

    @Test
    public void difficultModeWaitsForNormalModeToBePassed() throws Exception {
        Game game = Game.atMenu();
        // With selectionMode untouched, entry 1 opens state 9 instead of starting a game. Once
        // selectionMode is set to 1, the same entry starts loading (state 2) with damageDivisor 2.
        game.choose(1);
        assertEquals(9, game.engine.gameState);
        game.press(Game.RIGHT_SOFT);
        assertEquals(4, game.engine.gameState);
        game.set("selectionMode", 1);
        game.choose(1);
        assertEquals(2, game.engine.gameState);
        assertEquals(2, game.engine.damageDivisor);
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Game game = Game.atMenu();
        game.choose(6);
        assertTrue(stopped(game));
    }

    /**
     * Reads the canvas's stopped flag by reflection; StartGameTest uses it too.
     */
    static boolean stopped(Game game) throws Exception {
        return (Boolean) game.canvasGet("stopped");
    }
}
