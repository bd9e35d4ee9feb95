package game.graphics;

import javax.microedition.lcdui.Image;

/**
 * Drawing, text, menu and music operations that the engine asks of the game canvas; each
 * implementation decides how the calls are carried out.
 */
public interface Renderer {
    void setActionTimers(int[] actionTimers);

    void drawSplashScreen(Image[] frames, int frameCount);

    void initStoryDialogs();

    /**
     * Fills frames from startFrame up to endFrame with sprites of spriteType read at offset in the
     * image file; sourceStart shifts the array slot to the sprite's rectangle.
     */
    void loadSpriteFrames(Image[] frames, int spriteType, int startFrame, int endFrame, int sourceStart, long offset);

    void drawMainMenu(Image menuImage);

    void drawLogoAnimation(Image logo);

    void loadLevelMusic();

    void drawMissionScreen();

    void releaseMusic();

    int getImageOffset(int imageIndex);

    Image getImage(long offset);

    void drawPauseMenu();

    void drawEndingScreen();

    void setMainMenuItems();

    void drawGameOver();

    void setPauseMenuItems();

    void setEndingMenuItems();

    void setCreditMenuItems();

    void resetTextScroll();

    void scrollTextDown(int textType);

    void scrollTextUp();

    void drawModeLockedMessage();

    void drawNewProductScreen();

    void drawLevelNameScreen();

    void drawHelpScreen();

    void drawContinueMenu();

    void setStateMenuItems();

    void initLevelDialogs();

    void initEndingMessages();

    void quitGame();

    void drawAboutScreen();

    void drawSoundMenu();

    void drawSprite(Image image, int x, int y, int anchor, int offsetX, int offsetY);

    /**
     * Same as drawSprite but with an extra transform argument applied to the image.
     */
    void drawSpriteTransformed(Image image, int x, int y, int anchor, int transform, int offsetX, int offsetY);

    void fillBackground(int color);

    void fillWorldRect(int color, int x, int y, int w, int h);

    void drawText(String text, int x, int y);

    void drawDialogBox();

    void drawSkipHint(String text);

    void setClip(int x, int y, int width, int height);

    void fillCircle(int color, int x, int y, int diameter);

    void drawStageSelect();
}
