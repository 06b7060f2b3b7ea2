/*
 * A menu that shows only the selected item's title, centred in a black strip along the bottom of
 * the screen, with arrows hinting at neighbouring items.
 */
package com.talravel.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ArrowMenuCanvas extends MenuCanvas {
    public ArrowMenuCanvas(String[] items, int backgroundColor, Image image) {
        super(items, backgroundColor, image);
    }

    public void paintItems(Graphics g) {
        // An arrow appears only where a move is possible; with three items and selected at 0, only
        // ">" is drawn.
        boolean left = selected > 0;
        boolean right = selected < items.length - 1;
        String title = items[selected];
        // The strip is exactly one font line high; MenuCanvas.paint draws the background and image
        // before this runs.
        int y = getHeight() - font.getHeight();
        int centerX = getWidth() / 2;

        g.setColor(0x000000);
        g.fillRect(0, y, getWidth(), getHeight() - y);

        g.setColor(0xFFFFFF);
        g.drawString(title, centerX, y, Graphics.HCENTER | Graphics.TOP);
        if (left)
            g.drawString("<", 0, y, Graphics.LEFT | Graphics.TOP);
        if (right)
            g.drawString(">", getWidth() - 1, y, Graphics.RIGHT | Graphics.TOP);
    }
}
