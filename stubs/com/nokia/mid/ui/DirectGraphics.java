// Stands in for the Nokia UI API (com.nokia.mid.ui), written for this project: only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    /**
     * Draws img like Graphics.drawImage, with manipulation the sum of at most one flip of each kind,
     * FLIP_HORIZONTAL 8192 and FLIP_VERTICAL 16384, and one counter-clockwise turn, ROTATE_90 90,
     * ROTATE_180 180 or ROTATE_270 270. The flips come first, then the turn; the anchor places the
     * result.
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
