import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.graphics.GameWorld;

import static org.junit.Assert.fail;

/** Starts the real MIDlet in MicroEmulator's headless mode and drives its canvas with keys. */
class Game {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CENTRE = -5;

    static Game last;

    final GameMIDlet midlet;
    final GameCanvas canvas;
    final GameWorld engine;

    Game() throws Exception {
        this("memory");
    }

    /** rms "file" keeps the record store on disk across starts, "memory" starts it empty. */
    Game(String rms) throws Exception {
        // The previous game is ended first, else the emulator tears down the new game's thread.
        if (last != null && last.engine.gameState != 14) {
            last.midlet.destroyApp(true);
            Thread.sleep(300);
        }
        last = this;
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--resizableDevice", "128", "128", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        Display display = Display.getDisplay(midlet);
        while (display.getCurrent() == null) Thread.sleep(10);
        canvas = (GameCanvas) display.getCurrent();
        engine = canvas.engine;
    }

    /** Starts the game and waits for the title menu. */
    static Game atMenu() throws Exception {
        return new Game().menu();
    }

    static Game atLevelSelect() throws Exception {
        return new Game().levelSelect();
    }

    static Game playing(int levelType) throws Exception {
        return new Game().play(levelType);
    }

    Game menu() throws Exception {
        waitFor(4, 20000);
        return this;
    }

    /** Starts a game from the title menu, skips the opening with 8 and waits for level select. */
    Game levelSelect() throws Exception {
        menu().choose(0);
        waitFor(5, 5000);
        press('8');
        waitFor(6, 5000);
        return this;
    }

    /** Starts the level at levelType from level select and waits for play. */
    Game play(int levelType) throws Exception {
        levelSelect();
        engine.bestStage = levelType;
        while (engine.actionTimers[1] != levelType) press('6');
        press(CENTRE);
        waitFor(7, 8000);
        return this;
    }

    /** Presses 8 until the open dialog has closed. */
    void closeDialog() throws Exception {
        for (int i = 0; i < 60 && (Boolean) get("dialogOpen"); i++) press('8');
    }

    int[] player() throws Exception {
        return (int[]) get("playerState");
    }

    /** Walks right, closing any dialog on the way, until x passes the given value. */
    void walkPast(int x) throws Exception {
        for (int i = 0; i < 100 && player()[0] <= x; i++) {
            closeDialog();
            hold('6', 150);
        }
    }

    /** Attacks until the grab starts, closes the dialog, then presses 5 with the marker inside (or outside) the bar. */
    void grab(boolean inside) throws Exception {
        for (int i = 0; i < 20 && !(Boolean) get("grabbing"); i++) press('5');
        Thread.sleep(300);
        closeDialog();
        for (int i = 0; i < 500; i++) {
            int marker = (Integer) get("barOffset"), left = (Integer) get("barLeft"), width = (Integer) get("barWidth");
            if (inside ? marker >= left + 2 && marker <= left + width - 4 : marker > left + width + 6) break;
            Thread.sleep(5);
        }
        canvas.keyPressed('5');
        Thread.sleep(120);
        canvas.keyReleased('5');
        for (int i = 0; i < 100 && (Boolean) get("grabbing"); i++) Thread.sleep(30);
    }

    void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(250);
        canvas.keyReleased(key);
        Thread.sleep(100);
    }

    void hold(int key, long millis) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(millis);
        canvas.keyReleased(key);
        Thread.sleep(100);
    }

    void waitFor(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (engine.gameState != state) {
            if (System.currentTimeMillis() > end) fail("state " + engine.gameState + ", expected " + state);
            Thread.sleep(20);
        }
    }

    /** Moves the title-menu cursor to index and confirms it. */
    void choose(int index) throws InterruptedException {
        while (engine.actionTimers[1] != index) press('6');
        press(CENTRE);
    }

    /** Reads an engine field that only the engine's package sees. */
    Object get(String name) throws Exception {
        return field(GameWorld.class, name).get(engine);
    }

    void set(String name, Object value) throws Exception {
        field(GameWorld.class, name).set(engine, value);
    }

    /** Reads a canvas field that only the canvas sees. */
    Object canvasGet(String name) throws Exception {
        return field(GameCanvas.class, name).get(canvas);
    }

    static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
