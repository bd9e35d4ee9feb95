/*
 * Plays levels in the headless game and checks walking, jumping, grabbing a soldier on the timing
 * bar, evolving, the pause menu, and two engine methods called directly on planted data. Engine
 * arrays are reached by reflection through Game and changed in place, so the tests see live game
 * state.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PlayTest {
    @Test
    public void dialogsAdvanceWith8ThenTheLarvaWalksAndJumps() throws Exception {
        Game game = Game.playing(-2);
        // Gives the level's first dialog time to open.
        Thread.sleep(500);
        assertTrue((Boolean) game.get("dialogOpen"));
        game.closeDialog();
        assertEquals(1, game.engine.counters[10]);
        // Holding 6 for 600 ms walks right, so x, player[0], rises above 0.
        game.hold('6', 600);
        int[] player = game.player();
        assertTrue(player[0] > 0);
        int ground = player[1], top = ground;
        // The jump key is held while player[1] is sampled 40 times, 25 ms apart, about one second.
        // The smallest value is kept as the peak. The same array is read again without calling
        // player(), so the test relies on the engine writing into that array.
        game.canvas.keyPressed('2');
        for (int i = 0; i < 40; i++) {
            top = Math.min(top, player[1]);
            Thread.sleep(25);
        }
        game.canvas.keyReleased('2');
        // After 1.5 s the larva should be back at its starting height.
        Thread.sleep(1500);
        assertTrue(top < ground);
        assertEquals(ground, player[1]);
    }

    @Test
    public void theLarvaInvadesASoldierWhenTheMarkerHitsTheBar() throws Exception {
        Game game = Game.playing(-2);
        game.walkPast(60);
        // With the marker inside the bar, player[5] becomes 2. The missed-bar case below keeps it
        // at 0.
        game.grab(true);
        assertEquals(2, game.player()[5]);
        assertFalse((Boolean) game.get("grabbing"));
    }

    @Test
    public void aMissedBarLeavesTheLarvaALarva() throws Exception {
        Game game = Game.playing(-2);
        game.walkPast(60);
        game.grab(false);
        assertEquals(0, game.player()[5]);
        assertFalse((Boolean) game.get("grabbing"));
    }

    @Test
    public void evolvingBeforeTheEnergyIsFullDoesNothing() throws Exception {
        Game game = Game.playing(1);
        int[] player = game.player();
        // This soldier fights back, so a grab it interrupts is tried again.
        for (int i = 0; i < 5 && player[5] != 2; i++) {
            game.closeDialog();
            // enemies[0][1] is the first enemy's x, so the larva stops 36 pixels before that
            // enemy.
            game.walkPast(((int[][]) game.get("enemies"))[0][1] - 36);
            game.grab(true);
            player = game.player();
        }
        assertEquals(2, player[5]);
        // player[6] must be below 30 here, so pressing 9 leaves player[5] at 2.
        assertTrue(player[6] < 30);
        game.press('9');
        assertEquals(2, player[5]);
        // Pressing 7 turns the soldier back into the larva, player[5] 0, within 500 ms.
        game.press('7');
        Thread.sleep(500);
        assertEquals(0, player[5]);
    }

    @Test
    public void thePauseMenuResumesHintsSetsSoundAndLeaves() throws Exception {
        Game game = Game.playing(-2);
        assertNotNull(game.canvasGet("musicPlayer"));
        // The pause menu, state 8, stops the music: musicPlayer becomes null.
        game.press(Game.LEFT_SOFT);
        assertEquals(8, game.engine.gameState);
        assertArrayEquals(new String[] {"Continue", "Hint", "Help", "Sound setting", "Main menu"}, game.engine.menuItems);
        assertNull(game.canvasGet("musicPlayer"));
        // 8 moves to Hint, which opens state 20, and the right soft key returns to the pause menu.
        game.press('8');
        game.press(Game.CENTRE);
        assertEquals(20, game.engine.gameState);
        game.press(Game.RIGHT_SOFT);
        assertEquals(8, game.engine.gameState);
        // State 10 is reached after three presses of 8, so they land on Sound setting at index 3.
        game.press('8');
        game.press('8');
        game.press('8');
        game.press(Game.CENTRE);
        assertEquals(10, game.engine.gameState);
        // Picking Music off stores 0 and returns to the pause menu with Continue selected.
        // Continue resumes play, state 7, without music.
        game.press('8');
        game.press(Game.CENTRE);
        assertEquals(8, game.engine.gameState);
        assertEquals(0, game.engine.soundSetting);
        game.press(Game.CENTRE);
        assertEquals(7, game.engine.gameState);
        Thread.sleep(300);
        assertNull(game.canvasGet("musicPlayer"));
        game.press(Game.LEFT_SOFT);
        // Pressing 2 on Continue wraps up to Main menu, which leads to the title, state 4.
        game.press('2');
        game.press(Game.CENTRE);
        assertEquals(4, game.engine.gameState);
    }

    @Test
    public void aShotFromBehindHurtsAGuardTurnedToThePlayer() throws Exception {
        Game game = Game.playing(3);
        // The pause menu is opened first, and the planted shot is run by calling updateShots(0)
        // directly.
        game.press(Game.LEFT_SOFT);
        int[][] enemies = (int[][]) game.get("enemies");
        int health = enemies[0][10];
        enemies[0][3] = 6;
        enemies[0][9] = 1;
        int[][][] shots = (int[][][]) game.get("shots");
        shots[0] = new int[10][5];
        // One shot is placed 10 pixels right of the guard's x and 1 above its y. Setting
        // shotCounts[0] to 1 makes it the only entry counted in list 0.
        shots[0][0] = new int[] {enemies[0][1] + 10, enemies[0][2] - 1, 1, 0, 2};
        ((int[]) game.get("shotCounts"))[0] = 1;
        game.engine.updateShots(0);
        assertTrue(enemies[0][10] < health);
    }

    @Test
    public void aSoldierAtTheFirstFrameOfItsAttackDrawsNoItem() throws Exception {
        Game game = Game.playing(-2);
        game.press(Game.LEFT_SOFT);
        int[][] enemies = (int[][]) game.get("enemies");
        // Only returning without an exception is checked.
        enemies[1][4] = 4;
        enemies[1][6] = 0;
        game.engine.drawEnemyHeldItem(1);
    }
}
