// Stands in for the Nokia UI API (com.nokia.mid.ui), written for this project: only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/** A Canvas that covers the whole screen, so the soft keys reach keyPressed as -6 and -7. */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
