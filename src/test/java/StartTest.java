/*
 * Checks the boot order: state 19 while animStep is below 62, then state 1, then the title menu
 * (4). There, 6 moves the cursor from Start to Difficult Mode and 4 moves it back.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void logoThenTitleMenuAnswersKeys() throws Exception {
        Game game = new Game();
        // The logo animation plays through its slice drop and closing bars before the menu.
        while ((Integer) game.canvasGet("animStep") < 62) {
            assertEquals(19, game.engine.gameState);
            Thread.sleep(20);
        }
        game.waitFor(1, 5000);
        game.waitFor(4, 5000);
        assertEquals("Start", game.engine.menuItems[game.engine.actionTimers[1]]);
        game.press('6');
        assertEquals("Difficult Mode", game.engine.menuItems[game.engine.actionTimers[1]]);
        game.press('4');
        assertEquals("Start", game.engine.menuItems[game.engine.actionTimers[1]]);
    }
}
