/*
 * Checks level progress and its save in the record store, the game over screen with continue, and
 * the ending. Games started with "file" keep the store on disk, so the best stage survives a
 * restart. finishLevel walks right until play (state 7) ends, then waits for the next level to
 * play.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProgressTest {
    @Test
    public void aFinishedLevelLoadsTheNextAndItsStageIsOfferedAfterARestart() throws Exception {
        // A game is started only so the record store can be deleted. It is then ended, and
        // Game.last is cleared so the next constructor does not end it again.
        Game old = new Game("file");
        old.midlet.destroyApp(true);
        Thread.sleep(500);
        try {
            // The test starts with no saved progress; a missing store on the first run is ignored.
            RecordStore.deleteRecordStore("yx");
        } catch (RecordStoreNotFoundException e) {
        }
        Game.last = null;
        Game game = new Game("file").play(1);
        finishLevel(game);
        assertEquals(2, game.engine.levelType);
        assertEquals(2, game.engine.bestStage);
        // A new game reads bestStage 2 back from disk.
        Game again = new Game("file").levelSelect();
        assertEquals(2, again.engine.bestStage);
        // The cursor starts at -2, so four presses of 6 go -2, -1, 0, 1, 2. A fifth press wraps
        // back to -2, since no stage past bestStage is offered.
        for (int i = 0; i < 4; i++) again.press('6');
        assertEquals(2, again.engine.actionTimers[1]);
        again.press('6');
        assertEquals(-2, again.engine.actionTimers[1]);
    }

    @Test
    public void aRecordStoreThatFailsToOpenLosesTheSaveButNotTheGame() throws Exception {
        Game game = Game.playing(1);
        ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager() {
            public RecordStore openRecordStore(String name, boolean create) throws RecordStoreNotFoundException {
                throw new RecordStoreNotFoundException(name);
            }
        });
        finishLevel(game);
        assertEquals(2, game.engine.levelType);
        assertEquals(2, game.engine.bestStage);
    }

    @Test
    public void losingTheLastLifeShowsGameOverThenContinueRestartsTheLevel() throws Exception {
        Game game = Game.playing(1);
        game.closeDialog();
        // With one life left and health 0, alertFlag must come on within 200 checks of 20 ms,
        // about 4 s, and then state 15 appears.
        game.set("lives", 1);
        game.set("health", 0);
        for (int i = 0; i < 200 && !(Boolean) game.get("alertFlag"); i++) Thread.sleep(20);
        assertTrue((Boolean) game.get("alertFlag"));
        game.waitFor(15, 5000);
        assertArrayEquals(new String[] {"Continue", "Main menu"}, game.engine.menuItems);
        // Continue reloads level 1 and restores lives to 3.
        game.press(Game.CENTRE);
        game.waitFor(7, 8000);
        assertEquals(1, game.engine.levelType);
        assertEquals(3, game.get("lives"));
    }

    @Test
    public void theLastLevelEndsInTheEndingThenTheTitleWithDifficultModeOpen() throws Exception {
        Game game = Game.playing(13);
        for (int i = 0; i < 200 && game.engine.gameState == 7; i++) {
            game.closeDialog();
            game.hold('6', 300);
        }
        // Leaving level 13 goes to state 16 rather than loading another level.
        assertEquals(16, game.engine.gameState);
        game.closeDialog();
        game.waitFor(18, 20000);
        assertArrayEquals(new String[] {"Congratulations", "Thank You!"}, game.engine.menuItems);
        // Pressing 5 moves within state 18 from the thanks page to the next page. A second press
        // goes to the title menu.
        game.press('5');
        assertEquals(18, game.engine.gameState);
        assertEquals("Nova Game Studio", game.engine.menuItems[0]);
        game.press('5');
        // Entry 1 now starts a game without setting selectionMode, unlike the check in MenuTest.
        game.menu().choose(1);
        assertEquals(2, game.engine.gameState);
    }

    /** Walks right to the exit and waits for the next level to start. */
    static void finishLevel(Game game) throws Exception {
        // Each pass closes any dialog and walks for 300 ms, up to 200 passes.
        for (int i = 0; i < 200 && game.engine.gameState == 7; i++) {
            game.closeDialog();
            game.hold('6', 300);
        }
        game.waitFor(7, 10000);
    }
}
