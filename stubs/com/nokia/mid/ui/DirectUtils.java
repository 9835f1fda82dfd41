/*
 * Stand-in for the phone's own Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
 * members this project calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    /**
     * Returns a DirectGraphics that draws on graphics with MIDP 2.0 calls. MIDP's Graphics has no
     * alpha, so setARGBColor keeps the RGB part only.
     */
    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void setARGBColor(int argbColor) {
                graphics.setColor(argbColor & 0xffffff);
            }

            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                if (manipulation == 0) {
                    graphics.drawImage(image, x, y, anchor);
                } else {
                    // 8192 is FLIP_HORIZONTAL and 16384 FLIP_VERTICAL.
                    int transform = manipulation == 8192 ? Sprite.TRANS_MIRROR : Sprite.TRANS_MIRROR_ROT180;
                    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
                }
            }
        };
    }
}
