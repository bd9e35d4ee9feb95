/*
 * Follows a new game from the title through loading (2), the opening (5), level select (6), the
 * level title (17) and play (7). Another case confirms a stage index with no map, which stops the
 * MIDlet.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartGameTest {
    @Test
    public void startLoadsSkipsTheOpeningAndPlaysTheFirstLevel() throws Exception {
        Game game = Game.atMenu();
        game.choose(0);
        assertEquals(2, game.engine.gameState);
        game.waitFor(5, 5000);
        game.press('8');
        game.waitFor(6, 5000);
        assertEquals(-2, game.engine.actionTimers[1]);
        game.press(Game.CENTRE);
        game.waitFor(17, 5000);
        assertEquals(-2, game.engine.levelType);
        // levelNames is indexed by levelType + 2, so level -2 uses entry 0, "Larva".
        assertEquals("Larva", game.canvas.levelNames[game.engine.levelType + 2]);
        game.waitFor(7, 5000);
        int[] player = (int[]) game.get("playerState");
        int y = player[1];
        // After a second y is unchanged, so the larva stands still.
        Thread.sleep(1000);
        assertEquals(y, player[1]);
        assertFalse(game.engine.hurt);
    }

    @Test
    public void aMissingMapEndsTheGame() throws Exception {
        Game game = Game.atLevelSelect();
        // The cursor is set to 20, a stage the select keys never reach.
        game.engine.actionTimers[1] = 20;
        game.press(Game.CENTRE);
        Thread.sleep(1500);
        // The load fails, reset goes on without actor rows, and the loop ends on the exception.
        assertEquals(2, game.engine.gameState);
        assertTrue(MenuTest.stopped(game));
    }
}
