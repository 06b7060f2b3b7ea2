/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves:
 * draws an image with a manipulation (FLIP_HORIZONTAL mirrors it left-right) through MIDP 2.0 drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;

    private Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // Only an exact FLIP_HORIZONTAL is mirrored. Any other manipulation, combined flags
        // included, draws unchanged, unlike Nokia's class, which applies them.
        int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
