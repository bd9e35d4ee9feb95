/*
 * Runs the game on a fixed 128 by 128 full-screen canvas. A background thread loops once per
 * frame: it stops or starts background MIDI music from the sound setting and game state, ticks the
 * GameWorld engine, and repaints synchronously. The engine holds the game state and calls back
 * into the Renderer methods here. paint stores the frame's Graphics and DirectGraphics in fields
 * before engine.render runs, so the draw helpers work only inside that call. Images come from one
 * packed resource, where each entry is a 4-byte length followed by encoded image bytes, and sprite
 * frames are cut from sheets using rectangles kept on the engine. The class also holds the shown
 * strings: menus, mission and help pages that scroll 6 lines at a time, and per-level dialogs
 * drawn word-wrapped in a box.
 */
import game.graphics.GameWorld;
import game.graphics.Renderer;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// =====================================================================
// Game canvas class. Handles rendering, input, and game loop.
// =====================================================================
public class GameCanvas extends FullCanvas implements Renderer, Runnable {
    // Core game engine reference
    GameWorld  engine;
    // MIDlet that owns this canvas
    GameMIDlet  midlet;
    // Font used for all text drawing
    Font        font;
    // Target milliseconds per frame
    public final int frameDelay = 90;
    // Screen dimensions 
    public final int width = 128;
    /**
     * The draw methods hard-code positions for this size, such as 64 for the centre and 127 for
     * the last row, so changing width or height alone does not move those positions.
     */
    public final int height = 128;
    // Loop state flag set by stop() 
    private boolean    stopped;
    // Timing values
    long lastFrameTime;
    long frameStartTime;
    /**
     * lineLength and charIndex are working state shared by drawWrappedText and isInsideWord. The
     * wrapper sets them, and the check reads the character at their sum.
     */
    int lineLength;
    int charIndex;
    // Y offset for multi-line text rendering
    int textY;
    int spare;
    // Vertical scroll offset for text screens
    int scrollOffset;
    // Last visible line index in scrolled text
    int visibleEnd;

    // Byte offset of each image in /image.bin, read by getImageOffset()
    int[] imageOffsets = new int[]{
            35425, 35134, 2382, 2510, 0, 23057, 21908, 19953,
            12221, 11057, 9853, 9302, 1686, 16083, 33408, 31628,
            29986, 27905, 26468, 24864, 2639, 2859, 3338, 4149,
            4385, 8545, 13270, 15593, 19343
    };
    // Graphics objects for current frame
    Graphics        graphics;
    /**
     * Taken from graphics on every paint call, so it draws onto the same frame, and
     * drawSpriteTransformed uses it for transformed drawing.
     */
    DirectGraphics  directGraphics;
    // Current menu/screen layout parameters
    int[]           state;
    // MIDI player for background music
    Player          musicPlayer;
    // Track IDs for each stage
    byte[]          trackIds = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1};
    byte[]          data;
    // Music playing flag
    boolean         musicPlaying = false;
    Image cachedImage;
    // Mission objective text per level, indexed like levelNames
    String[][] missionTexts = {
            {"Complete", " teaching."},
            {"Complete", " teaching."},
            {"Complete", " teaching."},
            {"Pass the", " level."},
            {"Pass the", " level."},
            {"Get secret", " code from", " code keeper.", "Attention,", " you cannot", " attack ",
                    "other humans", " in this", " level, ", "nor be", " found by ",
                    "them. If", " you fail ", "to invade", " the code", " keeper, you",
                    "must beat ", "the soldier", " who takes", " over the", " code from",
                    " the code", " keeper."},
            {"In this", " level, you", " need to", " invade the", " sniper,and",
                    " open the ", "gate of", " refrigerator",
                    " by distance", " shooting. If ", "you hit ", "the button,",
                    " the number", " will increase", " a little. ", "If the ", "enemies ",
                    "pass by ", "the button,", " the number", " will", " decrease a",
                    " little.", " The number", " will blink", " if correct ", "and then",
                    " will be", " fixed, which", " means it", " will no ", "longer be",
                    " disturbed", " by enemies."},
            {"Kill all", " 8 enemies", " in this ", "level. ", "Attention:",
                    " invading the ", "enemy is",
                    " the same", " as killing", " the enemy."},
            {"In this", " level there", " are 3 ", "alien eggs", " which are",
                    " injected ", "with ", "controlling",
                    " chips. Remove", " the chips", " in the", " eggs. ",
                    "You will ",
                    "be rewarded", " one life", " if you ", "successfully", " remove one", " chip."},
            {"Pass the", " level in", " limited time."},
            {"Pass the", " level. You", " can get ", "one extra ", "life if",
                    " you defeat", " the mutants", " which attack", " the larva."},
            {"Pass the", " level."},
            {"Pass the", " level."},
            {"Pass the", " level. If",
                    " you have ", "not taken", " over ", "certain ", "intelligence",
                    " agent, you", " must beat", " one elite ", "soldier in", " the end ", "of this", " level."},
            {"Pass the", " level."},
            {"By the ", "end of",
                    " this level, ", "you must ", "destroy", " the human ", "beings'final ",
                    "weapon the", " laser ", "transmitter!", "The transmitter ", "can only be ",
                    "destroyed when ", "in preparation", " for laser ", "transmission.",
                    " Pay attention ", "to the alien", " egg on the", " right. You ", "will lose ", "one life if ",
                    "you break ", "an egg."}
    };
    // Instruction/help text lines
    String[] instructionTexts = {
            "Instructions", "Alien groups", " were destroyed", " by humans.",
            " As a ", "survivor", " of the ", "experiment,",
            " you must ", "return to ", "your nest,", " to fight for",
            " your race ", "and for your", " survival!",
            "Instructions", " for ", "Operation", "Press 4 and", " 6 to move ",
            "left and right;", "Press 2 to", " jump ", "vertically;",
            "When standing,", " press 1 and ", "3 to jump ", "left and right;", " when in ",
            "vertical", " mucus ground,", " press 1 and", " 3 to jump ",
            "left and right;", "Press 8 to ", "crouch, then ",
            "press 0 to ", "turn sniping ",
            "mirror on ", "or off. ", "Cavalry crouch", " to defend;", "press 8 to", " fall down from",
            " upside-down", " mucus ground", " or platform;", "Press 5 to ",
            "invade host;", "Press 7 to ", "use tools and",
            " leave host;", "Press 9 to", " evolve."
    };
    // Level names    
    String[] levelNames = {
            "Larva", "Parasite", "Evolve", "Flee", "Task", "Secret Code",
            "Intrude", "Power", "Chip", "Icy Freeze", "Forest", "Threat",
            "Conflict", "Regress", "Rescue", "Survive"
    };
    // Credits / company info strings
    String[] infoTexts = {
            "GameName", "X Hunter", "Version", "1.0.0",
            "Content Provider", "Nova Game Studio", "Website", "www.studio.example"
    };
    // New Product page lines
    String[] newProductTexts = {
            "The new version of NGS", " RPG Ghost Story Nie ",
            "Xiaoqian will be ", "released on line.", " In the age when human ", "and ghost coexisted in",
            " the world, you can", " use traditional", " Chinese magic called",
            " \u201cWu Xing\u201d and", " \u201cThe Power to Summon", " Mysterious Beasts.\u201d  ",
            "You will be confronted ", "with various powerful ", "rivals. Enjoy the ",
            "beautiful love story", " of Ning Caichen and", " Nie Xiaoqian in the",
            " background of ", "traditional Chinese", " Ink Painting !"
    };
    // Frame counter for intro/cutscene animations
    int animStep = 1;

    // =================================================================
    // Constructor
    // =================================================================
    public GameCanvas(GameMIDlet midlet) {
        // The engine receives this canvas as its Renderer and draws through it. The loop thread is
        // started before initEngine sets the view size, key codes and transforms, and before font
        // is assigned.
        this.midlet = midlet;
        engine = new GameWorld(this);
        startThread();
        initEngine();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    // =================================================================
    // Initialize engine constants (screen size, key codes, image transforms)
    // =================================================================
    public void initEngine() {
        // The engine's view size is taken from this canvas's fixed width and height.
        engine.viewWidth  = width;
        engine.viewHeight  = height;
        // These negative key codes are stored on the engine. This class never compares them itself
        // and forwards raw codes in keyPressed and keyReleased.
        engine.keyLeft   = -6;
        engine.keyRight   = -7;
        engine.keyFire   = -5;
        engine.keyUp   = -1;
        engine.keyDown  = -2;
        engine.altLeft  = -3;
        engine.altRight  = -4;
        engine.keyBindings[0] = 0;
        engine.keyBindings[1] = 0;
        engine.keyBindings[2] = 0;
        // Image transforms (flip and rotation)
        engine.transforms[0] = 8192;
        engine.transforms[1] = 90;
        engine.transforms[2] = 180;
        engine.transforms[3] = 270;
        engine.transforms[4] = 16384;
        // Entries 7 and 8 are bitwise ORs of two transforms, so one DirectGraphics draw applies
        // both. loadSpriteFrames uses entries 1 and 3 for its rotated frames.
        engine.transforms[7] = engine.transforms[0] | engine.transforms[1]; 
        engine.transforms[8] = engine.transforms[1] | engine.transforms[4]; 
    }

    // =================================================================
    // Play a MIDI file from a resource path
    // =================================================================
    public void loadMidi(String resourcePath) {
        try {
            // The player is realized and prefetched but not started; resumeMusic starts it on a
            // later frame. A loop count of -1 repeats the track without end. If createPlayer
            // fails, musicPlayer stays null, so loadLevelMusic tries again on the next frame.
            musicPlayer = Manager.createPlayer(
                    this.getClass().getResourceAsStream(resourcePath), "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stop and release music player
    public void releaseMusic() {
        // Setting musicPlayer to null is what lets loadLevelMusic build a fresh player later.
        // System.gc only requests a collection so the closed player's memory can be reclaimed.
        if (null != musicPlayer) {
            musicPlayer.close();
            musicPlayer = null;
            System.gc();
        }
    }

    // Start music for the current track if music mode is on 
    public void loadLevelMusic() {
        // The track comes from trackIds at index levelType + 2, the same offset used for
        // levelNames and missionTexts, so levelType -2 reads the first entry. An entry value n
        // loads the resource /n.mid. Nothing happens if a player already exists or sound is off.
        if (null == musicPlayer && engine.soundSetting == 1) {
            loadMidi("/" + trackIds[engine.levelType + 2] + ".mid");
        }
    }

    // Load or start the music while in play state with sound on
    public void resumeMusic() {
        try {
            // In play state 7 with sound on, a frame with no player only loads one, and the next
            // frame starts it and sets musicPlaying, so music begins one frame after loading. If
            // start throws, musicPlaying stays false and the start is tried again next frame.
            if (engine.soundSetting == 1 && engine.gameState == 7) {
                if (engine.gameState == 7) {
                    if (null == musicPlayer) {
                        loadLevelMusic();
                    } else if (!musicPlaying) {
                        musicPlayer.start();
                        musicPlaying = true;
                    }
                }
            }
        } catch (Exception e) {}
    }

    // Stop music when sound is off or the game is not in play state
    public void stopMusic() {
        try {
            // Music is torn down only if it was started, so a player that is loaded but never
            // started stays in place. Releasing instead of pausing means the next resumeMusic
            // loads the track again and plays it from the beginning.
            if ((engine.soundSetting == 0 || engine.gameState != 7)
                    && null != musicPlayer && musicPlaying) {
                musicPlaying = false;
                releaseMusic();
            }
        } catch (Exception e) {}
    }

    // Called when canvas becomes visible 
    public void showNotify() {
        engine.shown = true;
    }

    // Called when canvas loses focus
    public void hideNotify() {
        // Clearing keyPending and inputReady drops key state from before the canvas was covered,
        // so a held key is not still seen as pending when it returns.
        engine.shown = false;
        engine.keyPending = false;
        engine.inputReady = false;
        // Losing the screen during play state 7 ends the game through enterGameOver rather than
        // pausing it.
        if (engine.gameState == 7) {
            engine.enterGameOver();
        }
    }

    // Main game loop
    public void run() {
        try {
            while (!stopped) {
                // Frame pacing measures the time spent on music, tick and painting, then sleeps
                // for the rest of frameDelay. For example, a frame that takes 30 ms sleeps 60 ms.
                // A frame that takes 90 ms or more does not sleep, so the game simply runs slower.
                long startTime = currentTime();
                // stopMusic runs before resumeMusic, so a state change in the same frame first
                // releases the old player and then may load a new one.
                stopMusic();
                resumeMusic();
                engine.tick();
                repaint();
                // serviceRepaints blocks until paint has run, so each frame is drawn with the
                // state from this tick before the next tick changes it.
                serviceRepaints();
                long endTime = currentTime();
                if (endTime - startTime < frameDelay)
                    Thread.sleep(frameDelay - (endTime - startTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both after stop sets stopped and after an exception ends the loop, so in either
        // case the MIDlet is destroyed.
        midlet.destroyApp(true);
    }

    // Forward key press to engine
    public void keyPressed(int keyCode) {
        // Key events are delivered on the system event thread while tick runs on the loop thread.
        // The engine gets each code as it arrives.
        engine.onKeyPressed(keyCode);
    }

    // Forward key release to engine
    public void keyReleased(int keyCode) {
        engine.onKeyReleased(keyCode);
    }

    // Render red text at position
    public void drawText(String text, int x, int y) {
        // The colour is left red afterwards, so later drawing in the same frame stays red unless
        // it sets its own colour.
        graphics.setColor(0x00FF0000);
        // With HCENTER | TOP, x is the centre of the string and y is its top edge.
        graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    // Render "GAME OVER" message
    public void drawGameOver() {
        // The screen centre 64,64 is used as the top of the text, so the message sits just below
        // the middle.
        drawText("GAME OVER", 64, 64);
    }

    public void drawSkipHint(String text) {
        // Passing cameraX and cameraY to fillWorldRect cancels its camera subtraction, so the
        // black 20 px strip lands at the top of the screen whatever the camera position.
        fillWorldRect(0, engine.cameraX, engine.cameraY, width, 20);
        // setColor with one int takes a packed RGB value, so 255 is 0x0000FF, blue.
        graphics.setColor(255);
        graphics.drawString("Press 8 to skip", 64, 5, Graphics.HCENTER | Graphics.TOP);
    }

    // Returns true if charIndex+lineLength falls in the middle of a word
    public boolean isInsideWord(String text) {
        // Precondition: charIndex + lineLength must be a valid index in text. Only a space, comma,
        // period or exclamation mark counts as a break.
        if (text.charAt(charIndex + lineLength) != ' ' && text.charAt(charIndex + lineLength) != ','
                && text.charAt(charIndex + lineLength) != '.' && text.charAt(charIndex + lineLength) != '!') {
            return true;
        }
        return false;
    }
    // Draws text with word-wrap, each line 16 px below the previous one starting at textY
    public void drawWrappedText(String text) {
        // Each row starts at charIndex and first tries 32 characters. If more than 32 remain,
        // lineLength shrinks until the character just after the row is a break, and that break
        // character becomes the first character of the next row.
        if (text == null) return;
        graphics.setColor(255, 255, 255);
        lineLength = 32;
        charIndex = 0;
        for (int row = 0; row < text.length() / lineLength + 1; row++) {
            // For example, take a 40-character string with a space at index 28 and no break from
            // 29 to 32. Row 0 shrinks lineLength from 32 to 28 and draws characters 0 to 27 at
            // textY. Row 1 has 12 left, fewer than 32, so it draws characters 28 to 39 at textY +
            // 16.
            if (lineLength < text.length() - charIndex) {
                while (isInsideWord(text)) lineLength--;
                // drawSubstring takes an offset and a length, and anchor 0 means top-left in MIDP,
                // so each row starts 4 px from the left edge.
                graphics.drawSubstring(text, charIndex, lineLength, 4, textY + row * 16, 0);
            } else {
                graphics.drawSubstring(text, charIndex, text.length() - charIndex, 4, textY + row * 16, 0);
            }
            charIndex += lineLength;
            lineLength = 32;
            // Stops the loop once every character is drawn. For example, a 64-character text drawn
            // as two full 32-character rows finishes at row 1, and this skips the third row that
            // length / 32 + 1 would allow.
            if (charIndex >= text.length() && row < text.length() / lineLength)
                row = text.length() / lineLength + 1;
        }
        charIndex = 0;
    }
    // Main paint callback
    public void paint(Graphics g) {
        // paint stores the Graphics and DirectGraphics for this frame, and every draw helper
        // here uses these fields; then the engine draws the frame through them. Until the first
        // paint, graphics is null, which is why some helpers check it.
        graphics = g;
        graphics.setFont(font);
        directGraphics = DirectUtils.getDirectGraphics(graphics);
        engine.render();
    }

    // Draw a sprite image at screen position with offset
    public void drawSprite(Image image, int x, int y, int anchor, int offsetX, int offsetY) {
        // For example, x 100, offsetX -8 and cameraX 50 draw at screen x 42. A null image is
        // skipped, so a frame that failed to load (getImage returns null) draws nothing.
        if (null != image) {
            graphics.drawImage(image, x + offsetX - engine.cameraX, y + offsetY - engine.cameraY, anchor);
        }
    }

    // Draw a sprite image with a DirectGraphics transform
    public void drawSpriteTransformed(Image image, int x, int y, int anchor, int transform, int offsetX, int offsetY) {
        if (null != image) {
            // transform is a DirectGraphics transform, normally one of the values in
            // engine.transforms.
            directGraphics.drawImage(image, x + offsetX - engine.cameraX, y + offsetY - engine.cameraY, anchor, transform);
        }
    }

    /**
     * The resource is opened anew on every call and skipped forward to offset. There lies a 4-byte
     * big-endian length, then that many bytes of an encoded image. For example, length bytes 00 00
     * 01 2C mean 300 bytes follow. Any failure prints the stack trace and returns null.
     */
    public Image getImage(long offset) {
        try {
            InputStream in = this.getClass().getResourceAsStream("/image.bin");
            in.skip(offset);
            int length = (in.read() & 0xFF) << 24 | (in.read() & 0xFF)
                    << 16 | (in.read() & 0xFF) << 8 | (in.read() & 0xFF);
            byte[] data = new byte[length];
            in.read(data, 0, data.length);
            in.close();
            in = null;
            Image image = Image.createImage(data, 0, data.length);
            data = null;
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getImageOffset(int imageIndex) {
        // imageIndex is not range-checked; only indices 0 to 28 exist.
        return imageOffsets[imageIndex];
    }

    // Load sprite frames for a character type from the image asset file
    public void loadSpriteFrames(Image[] frames, int spriteType, int startFrame, int endFrame, int sourceStart, long offset) {
        // The frame rectangles are built once and kept on the engine. Each entry is {x, y, width,
        // height} within the sprite sheet, indexed by sprite type and then by frame minus
        // sourceStart. Type 7 has no frames.
        if (null == engine.frameRects) {
            engine.frameRects = new short[][][]{{{33, 30, 35, 14}, {34, 0, 35, 15}, {0, 36, 33, 15}, {0, 11, 32, 25},
                    {32, 15, 35, 15}, {0, 0, 34, 11}},
                    {{0, 0, 24, 32}, {24, 0, 25, 31}, {97, 0, 23, 31}, {49, 0, 25, 32}, {74, 0, 23, 34},
                    {54, 52, 31, 29}, {88, 34, 21, 42}, {109, 31, 17, 48}, {0, 65, 47, 16}, {0, 48, 54, 17},
                    {0, 32, 54, 16}, {54, 34, 34, 18}},
                    {{0, 0, 21, 26}, {21, 0, 21, 27}, {42, 0, 21, 26}, {0, 27, 22, 26}, {22, 27, 22, 26},
                    {44, 26, 21, 22}, {44, 48, 29, 8}, {65, 0, 46, 12}},
                    {{0, 0, 21, 29}, {21, 0, 21, 30}, {42, 0, 22, 29}, {69, 0, 32, 11}, {0, 30, 24, 27},
                    {24, 30, 24, 26}, {48, 29, 21, 28}},
                    {{0, 0, 25, 28}, {25, 0, 25, 29}, {50, 0, 27, 28}, {0, 29, 28, 26}, {77, 22, 27, 29},
                    {77, 0, 24, 22}, {28, 29, 28, 7}, {28, 36, 49, 11}},
                    {{0, 0, 28, 31}, {28, 0, 27, 31}, {55, 0, 28, 32}, {122, 0, 25, 24}, {83, 0, 26, 30},
                    {0, 25, 34, 13}}, {{54, 0, 47, 16}, {0, 16, 54, 16}, {0, 0, 54, 16}, {54, 16, 34, 18}},
                    new short[0][],
                    {{0, 0, 33, 32}, {84, 0, 22, 14}, {33, 0, 16, 13}, {50, 0, 2, 3}, {50, 4, 2, 2}, {33, 13, 20, 20},
                    {53, 0, 31, 29}, {84, 15, 8, 7}, {93, 15, 6, 6}, {100, 15, 5, 5}, {106, 0, 33, 32},
                    {138, 0, 22, 14}},
                    {{16, 0, 16, 96}, {0, 0, 16, 96}, {0, 96, 32, 32}, {32, 64, 16, 16}, {32, 0, 16, 64}},
                    {{16, 0, 16, 48}, {16, 64, 16, 21}, {0, 48, 16, 32}, {16, 48, 16, 16}, {16, 64, 9, 19},
                    {25, 64, 7, 21}, {32, 32, 16, 48}, {32, 0, 16, 32}, {0, 0, 16, 48}, {48, 0, 16, 64}},
                    {{32, 0, 22, 46}, {0, 0, 32, 46}, {32, 0, 22, 46}, {0, 0, 32, 46}, {54, 16, 16, 16},
                    {54, 0, 16, 16}}, {{76, 0, 44, 48}, {0, 0, 44, 48}, {44, 0, 32, 44}},
                    {{0, 0, 26, 20}, {35, 3, 13, 17}, {0, 77, 16, 17}, {0, 58, 15, 12}, {26, 0, 8, 11}, {39, 69, 6, 10},
                    {26, 11, 9, 9}, {0, 70, 7, 7}, {0, 20, 19, 16}, {19, 20, 25, 26}, {0, 36, 18, 22}, {44, 20, 4, 4},
                    {44, 24, 4, 4}, {44, 34, 5, 11}, {15, 58, 32, 11}, {18, 46, 31, 11}, {7, 70, 14, 7},
                    {21, 69, 18, 9}}, {{0, 0, 78, 9}, {0, 9, 81, 14}, {21, 23, 58, 6}},
                    {{0, 30, 9, 10}, {9, 30, 9, 10}, {0, 16, 18, 14}, {18, 0, 23, 22}, {18, 22, 16, 14}, {0, 0, 16, 16}},
                    {{0, 0, 23, 28}, {62, 0, 18, 55}, {44, 38, 9, 42}, {44, 0, 18, 30}, {23, 0, 21, 23},
                    {47, 30, 10, 16}, {0, 28, 47, 16}}};
        }
        try {
            // The sheet is decoded once per call, and each frame is copied out of it into a new
            // image. DirectUtils.createImage with ARGB colour 0 gives a fully transparent fill.
            // frames is filled from startFrame up to but not including endFrame, so it must hold
            // at least endFrame entries.
            Image sheet = getImage(offset);
            // Special multi-frame animation
            if (spriteType == 100 || spriteType == 101) {
                // Types 100 and 101 do not use frameRects and cut equal tiles instead: 16 by 16
                // tiles stacked down the sheet for 100, and 6 by 9 tiles side by side for 101.
                for (int i = startFrame; i < endFrame; i++) {
                    if (spriteType == 100) {
                        frames[i] = DirectUtils.createImage(16, 16, 0);
                    } else {
                        frames[i] = DirectUtils.createImage(6, 9, 0);
                    }
                    Graphics frameGraphics = frames[i].getGraphics();
                    if (spriteType == 100) {
                        // Drawing the sheet at a negative offset into a small image keeps only one
                        // tile. For example, with startFrame 2, sourceStart 0 and i 3, the sheet is
                        // drawn at y -16, which selects the second tile.
                        frameGraphics.drawImage(sheet, 0, -16 * (i - startFrame + sourceStart), 0);
                    } else {
                        // For type 101, when i - startFrame + sourceStart is 2, the sheet is drawn
                        // at x -12, so the third 6-px column shows.
                        frameGraphics.drawImage(sheet, -6 * (i - startFrame + sourceStart), 0, 0);
                    }
                    frameGraphics = null;
                }
            } else {
                for (int i = startFrame; i < endFrame; i++) {
                    // Each frame takes its size from frameRects[spriteType][i - sourceStart], so i
                    // - sourceStart must be a valid row in that type's list. For example,
                    // startFrame 4, endFrame 6 and sourceStart 4 read rectangles 0 and 1 into
                    // frames 4 and 5.
                    frames[i] = DirectUtils.createImage(engine.frameRects[spriteType][i - sourceStart][2], engine.frameRects[spriteType][i - sourceStart][3], 0);
                    Graphics frameGraphics = frames[i].getGraphics();
                    // These four pairs of type and frame are drawn rotated through DirectGraphics
                    // instead of copied straight from the sheet.
                    if (spriteType == 2 && i == 7 || spriteType == 3 && i == 3
                            || spriteType == 16 && i == 2 || spriteType == 5 && i == 5) {
                        DirectGraphics frameDirectGraphics = DirectUtils.getDirectGraphics(frameGraphics);
                        if (spriteType == 3) {
                            // Type 3 draws the whole sheet from the origin, rotated by
                            // engine.transforms[1], and ignores the rectangle origin.
                            frameDirectGraphics.drawImage(sheet, 0, 0, 0, engine.transforms[1]);
                        } else if (spriteType == 16 || spriteType == 5) {
                            // Types 16 and 5 use the rectangle origin as plain frames do, with
                            // engine.transforms[1] applied.
                            frameDirectGraphics.drawImage(sheet, -engine.frameRects[spriteType][i - sourceStart][0], -engine.frameRects[spriteType][i - sourceStart][1], 0, engine.transforms[1]);
                        } else {
                            // The remaining case, type 2 frame 7, places the sheet using its own
                            // height and width and applies engine.transforms[3].
                            frameDirectGraphics.drawImage(sheet, -(sheet.getHeight() - 46), -(sheet.getWidth() - 12), 0, engine.transforms[3]);
                        }
                        frameDirectGraphics = null;
                    } else {
                        // For plain frames, drawing the sheet at minus the rectangle origin puts
                        // that rectangle at 0,0, and the frame image's size clips the rest.
                        frameGraphics.drawImage(sheet, -engine.frameRects[spriteType][i - sourceStart][0], -engine.frameRects[spriteType][i - sourceStart][1], 0);
                        frameGraphics = null;
                    }
                }
            }
            sheet = null;
        } catch (Exception e) {
            // A failure part way through keeps the frames already built, and the later entries of
            // frames stay as they were.
            e.printStackTrace();
        }
    }
    // Fill a circle at screen position
    public void fillCircle(int color, int x, int y, int diameter) {
        graphics.setColor(color);
        // diameter is used as both the width and the height of the bounding box, and x, y is the
        // top-left corner in world coordinates.
        graphics.fillArc(x - engine.cameraX, y - engine.cameraY, diameter, diameter, 0, 360);
    }

    /**
     * Each pass i draws one row above y and one below, shorter toward the tip, so the arrows are
     * left- and right-pointing triangles 7 rows tall with their tips at x1 and x2. With the main
     * menu's values 4, 100 and 10, the left arrow spans x 4 to 8 and the right x 96 to 100, both
     * over rows 7 to 13. These are screen positions, not shifted by the camera.
     */
    public void drawLeftRightArrows(int color, int x1, int x2, int y) {
        for (int i = 0; i < 4; i++) {
            graphics.setColor(color);
            graphics.drawLine(x1 + i, y + i, x1 + 4, y + i);
            graphics.drawLine(x1 + i, y - i, x1 + 4, y - i);
            graphics.drawLine(x2 - i, y + i, x2 - 4, y + i);
            graphics.drawLine(x2 - i, y - i, x2 - 4, y - i);
        }
    }
    // Draw the intro screen (fills black)
    public void drawSplashScreen(Image[] frames, int mode) {
        // Returns until the first paint has stored graphics; after that it only clears the screen
        // to black.
        if (null == graphics) return;
        fillBackground(0);
    }

    // Draw intro cinematic animation using the logo sprite sheet
    public void drawLogoAnimation(Image logo) {
        if (null == graphics) return;
        // Each row is {source x, source y, width, height, x shift, y shift}. The clip is set to a
        // width by height box at the base point 5,40 plus the shift, and the logo is drawn so its
        // source point lands at the box corner. The array is rebuilt on every call, so the +=
        // below starts from 16 each frame instead of adding up.
        int[][] slices = {
                {0, 15, 85, 13, 16, 0},
                {92, 0, 16, 14, 16, 0},
                {0, 0, 89, 15, 14, 0},
                {0, 28, 118, 10, 0, 70}
        };
        int x = 5, y = 40;
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        for (int i = 0; i < slices.length; i++) {
            if (i == 1) {
                // Slice 1 slides right 5 px per step during steps 19 to 32. At step 20 its shift
                // is 16 + 10 = 26. At other steps, -500 moves its box off the screen.
                if (animStep > 18 && animStep < 33) {
                    slices[i][4] += 5 * (animStep - 18);
                } else {
                    slices[i][4] = -500;
                }
            } else if (i == 3) {
                // Slice 3 drops in from below. Step 41 gives 25 + 3 * 36 = 133 and step 44 gives
                // 25 + 27 = 52. From step 45 on it rests at 25, and before step 41 it is off the
                // screen.
                if (animStep >= 45) {
                    slices[i][5] = 25;
                } else if (animStep > 40 && animStep < 47) {
                    slices[i][5] = 25 + 3 * (7 - (animStep - 40)) * (7 - (animStep - 40));
                } else {
                    slices[i][5] = -500;
                }
            }
            graphics.setClip(x + slices[i][4], y + slices[i][5], slices[i][2], slices[i][3]);
            graphics.drawImage(logo, x - slices[i][0] + slices[i][4], y - slices[i][1] + slices[i][5], Graphics.TOP | Graphics.LEFT);
            if (i == 0) {
                // The colour is still black from the screen fill, so this rectangle hides slice 0
                // below step 5. From step 5 to 12 it shrinks by 1 px at top and bottom each step,
                // showing the slice from its edges inward. At step 8 the cover is inset 3 px and
                // is 13 - 6 = 7 px tall.
                if (animStep < 5) {
                    graphics.fillRect(x + slices[i][4], y + slices[i][5], slices[i][2], slices[i][3]);
                } else if (animStep >= 5 && animStep < 13) {
                    graphics.fillRect(x + slices[i][4], y + slices[i][5] + (animStep - 5),
                            slices[i][2], slices[i][3] - 2 * (animStep - 5));
                }
            } else if (i != 2 && i == 3) {
                // The clip is reset to the full screen before the closing bars are drawn, which
                // also leaves a full-screen clip in place after this method returns.
                graphics.setClip(0, 0, width, height);
                if (animStep > 60 && animStep < 69) {
                    // Two black bars grow from the left and right edges by width / 6 each step. At
                    // step 63 each bar is 128 * 3 / 6 = 64 px wide, and together they cover the
                    // screen.
                    graphics.fillRect(0, 0, width * (animStep - 60) / 6, height);
                    graphics.fillRect(width - width * (animStep - 60) / 6, 0, width * (animStep - 60) / 6, height);
                } else if (animStep == 69) {
                    graphics.fillRect(0, 0, width * (animStep - 60) / 6, height);
                    graphics.fillRect(width - width * (animStep - 60) / 6, 0, width * (animStep - 60) / 6, height);
                    logo = null;
                    // Ends the animation. The increment below turns animStep into 0, gameState
                    // becomes 1 and state[0] becomes 24, so state must have been set through
                    // setActionTimers before this step.
                    animStep = -1;
                    engine.gameState = 1;
                    state[0] = 24;
                }
            }
        }
        animStep++;
    }

    public void drawMainMenu(Image menuImage) {
        fillBackground(0);
        // The anchor centres the title image horizontally at the top edge.
        if (null != menuImage) graphics.drawImage(menuImage, 64, 0, Graphics.HCENTER | Graphics.TOP);
        // The arrows flank the selected item's text, which is centred at x 52.
        drawLeftRightArrows(0xec008c, 4, 100, 10);
        graphics.setColor(0xFFFFFF);
        // state[1] is the index of the selected menu item. With HCENTER | BOTTOM, y 16
        // is the text baseline area.
        graphics.drawString(engine.menuItems[state[1]], 52, 16, Graphics.HCENTER | Graphics.BOTTOM);
        drawLeftIcon();
    }

    // Draw the level select screen
    public void drawStageSelect() {
        fillBackground(0);
        // The arrows appear only for the value of damageDivisor that has a stored stage. Value 1
        // checks bestStage and value 2 checks maxStage, and the stored stage must not be -2.
        if (engine.damageDivisor == 1 && engine.bestStage != -2
                || engine.damageDivisor == 2 && engine.maxStage != -2) {
            drawLeftRightArrows(0xec008c, 32, 96, 70);
        }
        graphics.setColor(0xFFFFFF);
        graphics.drawString("mission the level", 64, 34, Graphics.HCENTER | Graphics.BOTTOM);
        // The number shown is actionTimers[1] + 3.
        graphics.drawString("level" + (engine.actionTimers[1] + 3), 64, 64, Graphics.HCENTER | Graphics.TOP);
        drawLeftIcon();
        drawRightIcon();
    }
    // Draw the level name screen with its opening bars
    public void drawLevelNameScreen() {
        // levelIndex[...][0] is a 1-based index into backgroundColors. The value 4 uses a fixed
        // colour instead.
        if (engine.levelIndex[engine.levelType + 2][0] != 4) {
            fillBackground(engine.backgroundColors[engine.levelIndex[engine.levelType + 2][0] - 1]);
        } else {
            fillBackground(0x8eb8b6);
        }
        graphics.setColor(0x00000000);
        graphics.drawString(levelNames[engine.levelType + 2], 64, 64, Graphics.HCENTER | Graphics.TOP);
        // When counters[1] is 0 the bars cover the whole screen, and they open outward 4 px per
        // step. At 8 the top bar covers rows 0 to 31 and the bottom bar rows 96 to 127. At 16 both
        // have zero height. The name is drawn in black before the bars, so it shows only where
        // they have opened.
        graphics.fillRect(0, 0, width, 64 - engine.counters[1] * 4);
        graphics.fillRect(0, 64 + engine.counters[1] * 4, width, 64 - engine.counters[1] * 4);
    }

    // Store new screen parameter array
    public void setActionTimers(int[] arr) {
        // The array reference is kept, so writes by either side, such as state[0] in
        // drawLogoAnimation, are seen by both. state[1] is read as the selected menu item.
        state = arr;
    }
    // Fill the entire screen with a solid color
    public void fillBackground(int color) {
        // Uses screen coordinates with no camera offset, and leaves the colour set for whatever is
        // drawn next.
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
    }

    /**
     * x and y are world coordinates. The camera position is subtracted as in drawSprite, and w and
     * h are used unchanged.
     */
    public void fillWorldRect(int color, int x, int y, int w, int h) {
        graphics.setColor(color);
        graphics.fillRect(x - engine.cameraX, y - engine.cameraY, w, h);
    }

    public void startThread() {
        // Runs run() on a new thread, which keeps looping until stop sets stopped.
        new Thread(this).start();
    }
    // Stop the game loop
    public void stop() {
        // The loop finishes its current frame, then exits and calls destroyApp. Exceptions from
        // engine.saveRecord are ignored.
        stopped = true;
        try {
            engine.saveRecord();
        } catch (Exception e) {
        }
    }
    // Returns current system time in milliseconds
    protected long currentTime() {
        return System.currentTimeMillis();
    }

    public void setClip(int x, int y, int width, int height) {
        // Uses screen coordinates with no camera offset. The clip stays in effect for later draws
        // in the same frame until something resets it.
        graphics.setClip(x, y, width, height);
    }
    // Draws the menu entries 
    public void drawMenu(int offset) {
        fillBackground(0);
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < engine.menuItems.length; i++) {
            // Items are 20 px apart, and offset shifts the whole list up. With HCENTER | BOTTOM, y
            // is the bottom of each string.
            graphics.drawString(engine.menuItems[i], 64, 64 - offset + 20 * i, Graphics.HCENTER | Graphics.BOTTOM);
        }
        // A non-zero offset marks the selection. The selected item is redrawn in red over its
        // white copy, and four cyan vertical lines, each one pixel shorter at both ends, form a
        // right-pointing marker at x 24 to 27. For example, with offset 10 and state[1] 1, the
        // item's bottom is at y 74 and the marker spans y 66 to 72.
        if (offset != 0) {
            graphics.setColor(0xFF0000);
            graphics.drawString(engine.menuItems[state[1]], 64, 64 - offset + 20 * state[1], Graphics.HCENTER | Graphics.BOTTOM);
            graphics.setColor(0x0000FFFF);
            for (int i = 0; i < 4; i++) {
                graphics.drawLine(24 + i, 64 - offset + 20 * state[1] + i - 8,
                        24 + i, 64 - offset + 20 * state[1] + 6 - 8 - i);
            }
        }
    }
    public void drawLeftIcon() {
        // The icon's bottom-left corner is anchored 2 px from the left edge on the last row, 127.
        graphics.drawImage(engine.titleImage, 2, 127, Graphics.LEFT | Graphics.BOTTOM);
    }
    public void drawRightIcon() {
        // The icon's bottom-right corner is anchored 2 px from the right edge on the last row,
        // 127.
        graphics.drawImage(engine.iconImage, 126, 127, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public void drawPauseMenu() {
        // With the five items from setPauseMenuItems, offset 30 puts the items' bottoms at y 34,
        // 54, 74, 94 and 114.
        drawMenu(30);
    }
    // Increase scroll position in text screens
    public void scrollTextDown(int textType) {
        // textType selects the text: 1 for the current level's mission text, 0 for instructions,
        // -1 for info and -2 for the New Product text. A page is 6 lines, and the offset only moves
        // if another page starts within the array. For example, the 8 info lines allow offsets 0
        // and 6 only.
        if (textType == 1 && scrollOffset + 6 < missionTexts[engine.levelType + 2].length
                || scrollOffset + 6 < instructionTexts.length && textType == 0
                || scrollOffset + 6 < infoTexts.length && textType == -1
                || textType == -2 && scrollOffset + 6 < newProductTexts.length) {
            scrollOffset += 6;
        }
    }

    public void scrollTextUp() {
        // Moves back one 6-line page and stops at the first page. Unlike scrollTextDown, it does
        // not need to know which text is shown.
        scrollOffset -= 6;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

    public void resetTextScroll() {
        scrollOffset = 0;
    }
    // Compute which line is the last visible in a scrolled text array
    public void computeVisibleEnd(String[] texts) {
        if (scrollOffset + 5 >= texts.length - 1) {
            visibleEnd = texts.length - 1;
        } else {
            visibleEnd = scrollOffset + 5;
        }
    }

    public void drawScrollArrow() {
        // 54 / 13 is integer division and gives 4, so row i runs from x 60 + i to 68 - i at y 122
        // + i. The result is a downward triangle 9 px wide at the top that narrows to one pixel at
        // y 126.
        graphics.setColor(0xFF0000);
        for (int i = 0; i < 5; i++) {
            graphics.drawLine(64 + i - 4, 122 + i, 64 + (54 / 13) - i, 122 + i);
        }
    }
    // Draw the level's mission text with a scrollable area
    public void drawMissionScreen() {
        fillBackground(0);
        graphics.setColor(0xFFFFFF);
        computeVisibleEnd(missionTexts[engine.levelType + 2]);
        // Lines are 20 px apart and centred on y 54 by subtracting the middle offset (visibleEnd -
        // scrollOffset) / 2. A full page of 6 lines gives 5 / 2 = 2, so the lines sit at y 14, 34,
        // 54, 74, 94 and 114. A single line sits at 54.
        for (int i = scrollOffset; i <= visibleEnd; i++) {
            graphics.drawString(missionTexts[engine.levelType + 2][i],
                    60, 54 + (i - scrollOffset - (visibleEnd - scrollOffset) / 2) * 20, Graphics.HCENTER | Graphics.TOP);
        }
        // The arrow appears only while lines remain after the current page.
        if (visibleEnd < missionTexts[engine.levelType + 2].length - 1) drawScrollArrow();
        drawRightIcon();
    }
    // Draw instruction text screen ("Instructions" page)
    public void drawHelpScreen() {
        fillBackground(0);
        computeVisibleEnd(instructionTexts);
        graphics.setColor(0xFFFFFF);
        // Help uses 16 px spacing with the same centring, so a full page runs from y 22 to y 102.
        for (int i = scrollOffset; i <= visibleEnd; i++) {
            graphics.drawString(instructionTexts[i],
                    60, 54 + (i - scrollOffset - (visibleEnd - scrollOffset) / 2) * 16, Graphics.HCENTER | Graphics.TOP);
        }
        if (visibleEnd < instructionTexts.length - 1) drawScrollArrow();
        drawRightIcon();
    }
    // Draw game info/credits screen
    public void drawAboutScreen() {
        fillBackground(0);
        computeVisibleEnd(infoTexts);
        graphics.setColor(0xFFFFFF);
        for (int i = scrollOffset; i <= visibleEnd; i++) {
            // Anchor 0 draws each line left-aligned from x 4 with y as its top, unlike the centred
            // mission and help lines.
            graphics.drawString(infoTexts[i], 4, 54 + (i - scrollOffset - (visibleEnd - scrollOffset) / 2) * 16, 0);
        }
        if (visibleEnd < infoTexts.length - 1) drawScrollArrow();
        drawRightIcon();
    }
    // Draw the New Product screen
    public void drawNewProductScreen() {
        fillBackground(0);
        computeVisibleEnd(newProductTexts);
        graphics.setColor(0xFFFFFF);
        for (int i = scrollOffset; i <= visibleEnd; i++) {
            // Same layout as drawAboutScreen. scrollTextDown pages this text when given textType
            // -2.
            graphics.drawString(newProductTexts[i], 4, 54 + (i - scrollOffset - (visibleEnd - scrollOffset) / 2) * 16, 0);
        }
        if (visibleEnd < newProductTexts.length - 1) drawScrollArrow();
        drawRightIcon();
    }

    public void drawSoundMenu() {
        // With two items, such as the music items from setStateMenuItems, offset 10 puts their
        // bottoms at y 54 and 74, and the item at state[1] is marked.
        drawMenu(10);
        drawLeftIcon();
        drawRightIcon();
    }
    // Draw sub-menu (handled via drawMenu with offset 10)
    public void drawContinueMenu() {
        // Same layout as drawSoundMenu but with only the left icon.
        drawMenu(10);
        drawLeftIcon();
    }
    // Draw menu without offset (plain list)
    public void drawEndingScreen() {
        // Offset 0 draws the list with no highlight or marker, and the first item's bottom falls
        // on the centre line, y 64.
        drawMenu(0);
        drawLeftIcon();
    }
    // Show "Please pass normal mode first" message
    public void drawModeLockedMessage() {
        fillBackground(0);
        // drawText centres both lines at x 64 in red, 20 px apart around the middle of the screen.
        drawText("Please pass", 64, 54);
        drawText("normal mode first", 64, 74);
        drawRightIcon();
    }
    // Assign strings to the engine's menu items for the current state
    public void setStateMenuItems() {
        // Only states 10 and 15 get items here; any other state leaves menuItems null.
        engine.menuItems = null;
        if (engine.gameState == 10) {
            engine.menuItems = new String[]{"Music on", "Music off"};
        } else if (engine.gameState == 15) {
            engine.menuItems = new String[]{"Continue", "Main menu"};
        }
    }

    // Initialize the in-game dialog text strings (per-level)
    public void initLevelDialogs() {
        // Clear all previous dialog strings
        engine.levelDialogs = null;
        // Assemble dialog text based on the active level index
        if (engine.levelType == -2) {
            // Level index -2 is the first tutorial level
            engine.levelDialogs = new String[][]{
                    {"Parent: My ", "child, you've", " miraculously", " survived. ", "Very good,",
                            " we need ", "you. Parent:", " The humans", " are marching ", "toward us. ",
                            "Hurry back.", " Parent: ", "First of all, ", "you must ", "learn some ",
                            "basic survival", " skills. Press 4", " and 6 to move", " left and right;",
                            " press 2 to ", "jump up;", " press 1", " and 3 to jump", " left and right."},
                    {"Parent: you", " can move ", "freely on ", "the mucus here."},
                    {"Parent: ", "On the", " vertical", " mucus ", "ground, ",
                            "press 3 to", " jump right, ", "press 1 to", " jump left."},
                    {"Parent: ", "Press 8 to", " fall from", " the mucus."},
                    {"Parent: ", "Press 8 to", " fall from", " here."},
                    {"Parent: ", "Dying humans", " will supply ", "us energy. ", "Press 7 ",
                            "to recover", " energy."},
                    {"Parent: ", "Close to ", "humans. Press", " 5 to invade", " the human's",
                            " body."},
                    {"Parent: ", "The blinking", " green area ", "is the weakest", " spot in the",
                            " human's mind.", " When the ", "indicator points", " to the green",
                            " area, press", " 5 to destroy", " their mind ", "and invade ", "them. If ",
                            "you fail", " the humans ", "will be out", " of our control."},
                    {"Parent: ", "Attempt to ", "enter failed.", " Don't be ", "dejected, ", "try again."},
                    {"Parent: ", "Good job! ", "Invade the ", "humans so ", "youcan control",
                            " them."},
                    {"Parent: ", "There are ",
                            "some places ", "human bodies ", "cannot pass ", "through. Press", " 7 to leave ",
                            "the host.", "Parent:", " Abandon their", " bodies and", " move on."},
                    {"Parent: ", "Press 7 to", " get into ",
                            "the egg. ", "Absorbing the", " egg's energy", " will add ", "to your life."},
                    {"Parent: ", "Be brave, ", "my child, ",
                            "kill these ", "two humans"}
            };
        } else if (engine.levelType == -1) {
            // Level index -1 is the second tutorial level
            engine.levelDialogs = new String[][]{
                    {"Parent: ", "If you ", "invade the",
                            " human body,", " you can ", "control them", " to move on."},
                    {"Parent: ", "The fire ", "soldier can ", "pass through ", "burning ground.",
                            " invade his", " body."},
                    {"Parent: ", "Press 5, ", "the fire ",
                            "soldier will", " spray fire ", "to attack, ", "which will ", "consume energy."},
                    {"Parent: The ", "cavalries'shields", " can defend ", "enemies'attack."},
                    {"Parent: ", "Press 5 to",
                            " attack, and", " 8 to defend.", " The cavalry's", " attack, ",
                            "defense and", " shooting will", " all consume", " energy."},
                    {"Parent: ", "Snipers will ", "shoot and", " kill distant",
                            " enemies.", " Let's give", " it a shot."},
                    {"Parent: ", "Press 8 to", " snipe, and ",
                            "0 to turn on", " sniping scope\uff0c", "and aim the", " enemy."},
                    {"Parent: ", "Good job! ", "Press 0 to", " turn off ", "sniping scope.",
                            " Remember, the", " human is our", " enemy and our", "  tool also."}
            };
        } else if (engine.levelType == 0) {
            // Each inner array here and in the branches above is one dialog sequence.
            // drawDialogBox reads it as levelDialogs[counters[10]][counters[11]], so each string
            // is one piece passed to drawWrappedText. Only level types -2, -1, 0, 4, 6 and 8 get
            // dialogs; any other type leaves levelDialogs null.
            engine.levelDialogs = new String[][]{
                    {"Parent: ", "We can get", " energy through",
                            " invading a host.", " When our ", "bodies are ", "full of energy,",
                            " we will ", "evolve and", " become ", "unbeatable."},
                    {"Parent: ", "When energy",
                            " is full, ", "press 9 to", " evolve."},
                    {"Parent: ", "The fire ", "will give ", "you great ", "power. You",
                            " can use ", "the power to", " kill the", " humans!"},
                    {"Parent: ", "After evolving", " we will acquire",
                            " powerful physical", " capabilities.", " Press 8 to", " creep, then ",
                            "press 4 or 6", " to run, so", " we can knock", " down the ",
                            "enemy and ", "jump farther."},
                    {"Parent: ", "Invading different",
                            " soldiers'bodies", " will give ", "us different ", "capabilities.",
                            " Try this", " sniper."},
                    {"Parent: ",
                            "All right, ", "let's see ", "what ability", " we have this",
                            " time. Remember,", " Press 9 to", " evolve."},
                    {"Parent: ", "Precise ",
                            "targeting will", " guarantee ", "killing the ", "enemies before", " they notice."},
                    {"Parent: ", "The next ", "host is the", " cavalry."},
                    {"Parent: ", "I think you",
                            " remember this", " time, when", " your energy", " is full, ", "press 9 to", " evolve."},
                    {"Parent: ", "Thanks to the",
                            " thick armor,", " we will not", " be hurt when",
                            " being attacked.", " But our ", "energy will ", "be reduced."},
                    {"Parent: ", "Humans want ", "to eliminate", " our race; ", "it's time ", "for us to ", "take revenge!"}
            };
        } else if (engine.levelType == 4) {
            // Level types 4, 6 and 8 each have a single sequence, so counters[10] must be 0 while
            // they are shown.
            engine.levelDialogs = new String[][]{
                    {"Parent: ", "Enter the ", "secret code ",
                            "by shooting ", "the button. ", "Attention\uff01",
                            "The enemy will", " try to erase", " the code when",
                            " passing by. ", "If you enter ", "the correct ", "number, the",
                            " number will ", "blink and ", "then will be", " fixed, which",
                            " means it will", " no longer ", "be disturbed", " by the enemies.",
                            " Secret code:", " 1231."}
            };
        } else if (engine.levelType == 6) {
            engine.levelDialogs = new String[][]{
                    {"Parent: ", "These eggs ", "have been ", "planted with", " controlling ",
                            "chips. They", " will obey", " humans'orders", " after their ",
                            "hatch. If ", "you can ", "remove the ", "chips, they",
                            " will be under", " our control.", " Concentrate", " your attention",
                            " now, and ", "picture the", " number in ", "your mind.",
                            " We can ", "remove the ", "chips if", " we enter ", "the correct", " number."}
            };
        } else if (engine.levelType == 8) {
            engine.levelDialogs = new String[][]{
                    {"Parent: ", "These mutated", " aliens have ", "become our ",
                            "strongest ", "enemies. No", " matter what", " they were, ",
                            "estroy them ", "and protect", " our ", "companions!"}
            };
        }
    }

    // Initialize the per-level story dialog strings
    public void initStoryDialogs() {
        // Built only once and kept on the engine. Unlike levelDialogs and missionTexts, it is
        // indexed by levelType itself, not levelType + 2, and entry 0 is empty. drawDialogBox
        // reads storyDialogs[levelType][counters[11]], and the 14 entries cover indices 0 to 13.
        if (null == engine.storyDialogs) {
            engine.storyDialogs = new String[][]{
                    new String[0],
                    {"Parent: ", "In order to",
                            " survive, ", "remember to",
                            " show no mercy.", " Of course, ", "my child, ",
                            "I will help", " you as much", " as I can. ",
                            "Parent: ", "Human's troop", " is coming. ", "Leave fast!"},
                    {"Parent: ", "There are ", "some processed", " eggs in the ", "humans'",
                            "refrigerator.", " They want ", "to use these", " mutations ",
                            "against us,", " so kill", " them, though ",
                            "they once ", "were your",
                            " brothers."},
                    {"Parent: ", "Watch that", " cavalry man.", " He is the ",
                            "secret code ", "keeper of the", " refrigerator. ",
                            "Invade him ", "and get the", " code! Parent:", " Be careful!",
                            " He is going", " to take over", " the code! ",
                            "Hide yourself!", " If you are", " exposed, our", " race will be",
                            " in trouble! ",
                            "There's only", " one chance ", "to survive!"},
                    {"Parent: ", "The secret ",
                            "code of the", " refrigerator ", "is 1231. ", "Hurry up, ",
                            "we're running", " out of time."},
                    {"Parent: ", "The humans ", "have found ", "out you got", " into the ",
                            "refrigerator.", " They've ", "organized a ",
                            "special troop", " to track ", "you down.",
                            "Parent: ", "Kill them! ", "Show these ", "ignorant ",
                            "creatures ", "our power!"},
                    {"Parent: ", "The mutants", " are nearby. ",
                            "You cannot ", "let any ", "of them ", "get away!"},
                    {"Parent: ", "It's so ", "cold in ",
                            "here. It", " seems that", " the humans",
                            " want to freeze", " you to death.", " Even if we",
                            " have a strong ", "life-force, ", "the severe ",
                            "cold will ", "kill us. ",
                            "Hold on, ", "my child, ", "get out ", "of here!"},
                    {"Parent: ", "You've finally", " escaped from", " the freezing ",
                            "hell. Good ", "job, my child!",
                            " Feels familiar,", " huh? Memory",
                            " of the forest", " has been ",
                            "deeply rooted ",
                            "in our blood.", " Come back ", "to me!"},
                    {"Parent: ", "The humans ", "are searching",
                            " around. Be ",
                            "careful!"},
                    {"Parent: ", "You are close", " to us. Run", " to us!"},
                    {"Parent: ", "Damn! the ",
                            "humans have ", "blocked the ", "cave. Only ",
                            "the intelligence", " agent can",
                            " enter the", " cave."},
                    {"Parent: ", "Humans are ",
                            "invading into ", "the cave ", "deeply. The ",
                            "little eggs ", "left, our ", "last hope, ",
                            "is in there.", " Hurry back ", "to stop them!"},
                    {"Parent\uff1a", "The Humans", " will ruin ", "all our eggs\uff01",
                            "In order ", "for our race", " to survive,",
                            " you must win!"}
            };
        }
    }

    // Initialize the post-game ending text
    public void initEndingMessages() {
        // Built only once. It is a flat list, so when engine.finished is set, drawDialogBox shows
        // shortMessages[counters[11]] one piece at a time.
        if (null == engine.shortMessages) {
            engine.shortMessages = new String[]{
                    "Parent: ", "Though we ",
                    "suffered a ", "heavy loss, ", "the humans ", "also lost ", "a lot, so ",
                    "they will ", "not make ", "trouble in ", "the near future.", "Parent: ",
                    "If the stupid ", "humans try ", "to provoke ", "another war,", " we must fight", " to the end, ",
                    "for the ", "survival of",
                    " our race!"
            };
        }
    }
    // Assign the main menu option strings
    public void setMainMenuItems() {
        // drawMainMenu shows only the item at state[1], so state[1] must stay within these seven
        // entries.
        engine.menuItems = null;
        engine.menuItems = new String[]{"Start", "Difficult Mode", "Setting", "Help", "About", "New Product", "Quit"};
    }

    public void setPauseMenuItems() {
        engine.menuItems = null;
        // drawPauseMenu lists all five of these and marks the one at state[1].
        engine.menuItems = new String[]{"Continue", "Hint", "Help", "Sound setting", "Main menu"};
    }

    public void setCreditMenuItems() {
        engine.menuItems = null;
        engine.menuItems = new String[]{"Nova Game Studio", "Exceptional Offering"};
    }

    // Set result menu items
    public void setEndingMenuItems() {
        engine.menuItems = null;
        // This replaces any previous items. drawMenu draws whatever array is current, so these two
        // show until another setter runs.
        engine.menuItems = new String[]{"Congratulations", "Thank You!"};
    }
    // Draw the animated dialog text box
    public void drawDialogBox() {
        // The box is counters[9] * 4 px tall, with its top at screen y 40 - counters[9] * 2,
        // because cameraX and cameraY cancel the camera offset. At 5 it spans rows 30 to 49, and
        // at 10 it is fully open from 20 to 59. textY 24 starts the first wrapped row 4 px inside
        // the open box.
        textY = 24;
        // Centered vertically; grows/shrinks as dialog appears/disappears
        fillWorldRect(0, engine.cameraX, engine.cameraY + 40 - engine.counters[9] * 2, width, engine.counters[9] * 4);
        graphics.setColor(0xFFFFFF);
        // Only draw the text when the box is fully open
        if (engine.counters[9] == 10) {
            //  Select the correct text array based on game mode
            if (engine.finished) {
                // Post-game ending text
                drawWrappedText(engine.shortMessages[engine.counters[11]]);
            } else if (engine.introDialogOpen) {
                // Per-level story dialog
                drawWrappedText(engine.storyDialogs[engine.levelType][engine.counters[11]]);
            } else {
                // Standard  in-level dialog
                // counters[10] = dialog sequence index, counters[11] = sub-line index
                drawWrappedText(engine.levelDialogs[engine.counters[10]][engine.counters[11]]);
            }
            //  Draw the "advance" arrow
            graphics.setColor(255, 0, 0);
            // Same downward triangle as drawScrollArrow, here at x 60 to 68 and y 54 to 58, near
            // the bottom of the open box.
            for (int i = 0; i < 5; i++) {
                graphics.drawLine(64 + i - 4, 54 + i, 64 + (54 / 13) - i, 54 + i);
            }
        }
    }

    // Exit the application
    public void quitGame() {
        midlet.quit();
    }
}
