/*
 * Stand-in for the phone's own Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * members this project calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    void setARGBColor(int argbColor);

    /**
     * manipulation 0 draws the image as it is, 8192 mirrored left to right and 16384 mirrored top
     * to bottom.
     */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
