package game.graphics;

import javax.microedition.lcdui.Image;

/**
 * Drawing operations a game canvas issues; each implementation decides how the calls are carried
 * out.
 */
public interface Renderer {
    void setPalette(int[] paletteData);

    /**
     * frameCount is given separately from the array, so it can be smaller than frames.length.
     */
    void setFrames(Image[] frames, int frameCount);

    void flush();

    /**
     * Plays frames from startFrame to endFrame at x, y; seed is passed through to the
     * implementation.
     */
    void playAnimation(Image[] frames, int startFrame, int endFrame, int x, int y, long seed);

    void drawImage(Image image);

    void setImage(Image image);

    void nextFrame();

    void lock();

    void release();

    int getTile(int screenX);

    Image getImage(long randomizerState);

    void hide();

    void show();

    void clear();

    void update();

    void pause();

    void draw();

    void resetState();

    void end();

    void setIndex(int value);

    void fill();

    void clearScreen();

    void tick();

    void create();

    void init();

    void select();

    void begin();

    void kill();

    void rewind();

    void initLayers();

    void commit();

    void jump();

    void drawRegion(Image image, int x, int y, int width, int height, int anchor);

    /**
     * Same as drawRegion but with an extra transform argument applied to the region.
     */
    void drawRegionFlipped(Image image, int x, int y, int width, int height, int transform, int anchor);

    void fillBackground(int value);

    void setRect(int x, int y, int w, int h, int color);

    void drawText(String text, int x, int y);

    void retry();

    void loadText(String text);

    void setClip(int x, int y, int w, int h);

    void fillRect(int x, int y, int w, int h);

    void forward();
}
