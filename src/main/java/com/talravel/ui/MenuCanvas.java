/*
 * A full-screen menu base class that fills the background colour, centres an optional image, and
 * hands drawing of the items to the subclass. Key presses move the selected index or report the
 * current selection, and every key press triggers a repaint. Subclasses hook in through
 * paintItems, onSelectionChanged and onItemSelected.
 */
package com.talravel.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuCanvas extends FullCanvas {
    protected String[] items;
    protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);
    /**
     * Index into items, kept between 0 and items.length - 1 by keyPressed.
     */
    protected int selected = 0;
    private Image image;
    private int backgroundColor;

    public MenuCanvas(String[] items, int backgroundColor, Image image) {
        this.items = items;
        this.backgroundColor = backgroundColor;
        this.image = image;
    }

    public void paint(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (image != null) {
            // Centres the image; one larger than the screen gets a negative offset and is cropped
            // evenly on both sides.
            int x = (getWidth() - image.getWidth()) / 2;
            int y = (getHeight() - image.getHeight()) / 2;
            g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
        }

        paintItems(g);
    }

    public void keyPressed(int keyCode) {
        int previous = selected;
        // soft keys act like the select key
        if (keyCode == FullCanvas.KEY_SOFTKEY1 || keyCode == FullCanvas.KEY_SOFTKEY2)
            keyCode = Canvas.KEY_NUM5;

        // LEFT/UP and RIGHT/DOWN are treated alike, so the same menu works whether it is laid out
        // across or down.
        switch (getGameAction(keyCode)) {
        case Canvas.FIRE:
            onItemSelected(selected);
            break;
        case Canvas.LEFT:
        case Canvas.UP:
            if (selected > 0)
                selected--;
            break;
        case Canvas.RIGHT:
        case Canvas.DOWN:
            // At the last item DOWN or RIGHT leaves selected unchanged, so no change event fires.
            if (selected < items.length - 1)
                selected++;
            break;
        }

        // Comparing with the value saved before the switch means the event fires only on a real
        // move, not on FIRE or a clamped press.
        if (selected != previous)
            onSelectionChanged();

        repaint();
    }

    /**
     * Paints the items on the menu
     * @param g
     */
    abstract void paintItems(Graphics g);

    /**
     * Event fired when the selection changes
     */
    void onSelectionChanged() {

    }

    /**
     * Event fired when the user selects an item
     * @param id
     */
    public void onItemSelected(int id) {

    }
}
