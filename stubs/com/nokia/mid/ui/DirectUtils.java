// Stands in for the Nokia UI API (com.nokia.mid.ui), written for this project: only what the game uses.
package com.nokia.mid.ui;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    // The MIDP transforms for a clockwise turn of 0, 90, 180 and 270 degrees, without and with a mirror first.
    private static final int[] TURN = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270},
            MIRROR_TURN = {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int m) {
                boolean h = (m & 8192) != 0, v = (m & 16384) != 0;
                // A vertical flip is a mirror then a half turn, and a counter-clockwise turn of r is
                // a clockwise one of 360 - r, which gives the MIDP mirror-then-turn transform.
                int cw = ((v ? 180 : 0) + 360 - (m & 511)) % 360 / 90;
                int w = img.getWidth(), ht = img.getHeight();
                int tw = cw % 2 == 0 ? w : ht, th = cw % 2 == 0 ? ht : w;
                // The anchor is resolved here to the top-left corner of the turned image.
                if ((anchor & Graphics.RIGHT) != 0) x -= tw;
                else if ((anchor & Graphics.HCENTER) != 0) x -= tw / 2;
                if ((anchor & Graphics.BOTTOM) != 0) y -= th;
                else if ((anchor & Graphics.VCENTER) != 0) y -= th / 2;
                g.drawRegion(img, 0, 0, w, ht, (h != v ? MIRROR_TURN : TURN)[cw], x, y, Graphics.TOP | Graphics.LEFT);
            }
        };
    }

    /**
     * Returns a mutable image of the given size filled with argb. MIDP 2.0 mutable images are
     * opaque, so on MicroEmulator its backing java.awt image is swapped for one with alpha; on
     * another host the image is filled with the colour and stays opaque.
     */
    public static Image createImage(int width, int height, int argb) {
        Image img = Image.createImage(width, height);
        try {
            BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            int[] px = new int[width * height];
            java.util.Arrays.fill(px, argb);
            b.setRGB(0, 0, width, height, px, 0, width);
            Field f = img.getClass().getDeclaredField("img");
            f.setAccessible(true);
            f.set(img, b);
        } catch (Throwable e) {
            Graphics g = img.getGraphics();
            g.setColor(argb);
            g.fillRect(0, 0, width, height);
        }
        return img;
    }
}
