/*
 * A full-screen text viewer that scrolls one line per key press. On first paint it wraps the given
 * lines to the canvas width and caches the viewport height. Each paint clears the screen, shows
 * up/down arrow images when more text lies above or below, and draws as many whole lines as fit
 * from topLine down. Fire or either soft key switches to the return screen.
 */
package com.talravel.ui;

import com.nokia.mid.ui.FullCanvas;

import com.talravel.MidletUtil;
import com.talravel.selletra.PantherScreens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextViewer extends FullCanvas {
    private String[] lines;
    private int topLine = 0;
    /**
     * -1 means not yet measured; the first paint sets it to the canvas height.
     */
    private int viewHeight = -1;
    private int backgroundColor = 0x000000;
    private int textColor = 0xFFFF00;
    private Image upArrow = null;
    private Image downArrow = null;
    private Font font = Font.getDefaultFont();
    /**
     * Guards the one-time wrapping so that lines is replaced by the wrapped text only once.
     */
    private boolean laidOut = false;
    private boolean wrap = true;
    private boolean centered = true;
    private Displayable returnScreen = null;

    public TextViewer(String[] text, Displayable returnTo) {
        lines = text;
        returnScreen = returnTo;
    }

    public TextViewer(String[] text, Displayable returnTo, boolean shouldWrap) {
        this(text, returnTo);
        wrap = shouldWrap;
    }

    public TextViewer(String[] text, Displayable returnTo, boolean shouldWrap,
            boolean centerText) {
        this(text, returnTo, shouldWrap);
        centered = centerText;
    }

    public void setFont(Font value) {
        font = value;
    }

    public void setUpArrow(Image value) {
        upArrow = value;
    }

    public void setDownArrow(Image value) {
        downArrow = value;
    }

    public void paint(Graphics g) {
        if (viewHeight == -1)
            viewHeight = getHeight();

        if (!laidOut) {
            // Layout is done here rather than in the constructor because getWidth is used as the
            // wrap width.
            lines = MidletUtil.wrapText(font, lines, getWidth(), wrap);
            laidOut = true;
        }

        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());

        if (topLine > 0 && upArrow != null)
            g.drawImage(upArrow, getWidth() - 1, 0, Graphics.RIGHT
                    | Graphics.TOP);

        // The down arrow shows while the remaining lines are taller than the view; with font
        // height 15, 10 lines, topLine 2 and viewHeight 100, 15 × 8 = 120 > 100.
        if ((font.getHeight() * (lines.length - topLine)) > viewHeight
                && downArrow != null)
        {
            g.drawImage(downArrow, getWidth() - 1, getHeight() - 1,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }

        g.setColor(textColor);
        g.setFont(font);
        int y = 0;
        int i = topLine;
        // As a do-while, this always draws the line at topLine, even if it does not fully fit, so
        // lines must not be empty.
        do
        {
            String text = lines[i++];
            int x = centered ? (getWidth() - font.stringWidth(text)) / 2 : 1;
            g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
            y += font.getHeight();
        } while (i < lines.length && y + font.getHeight() <= getHeight());
    }

    public void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
        case Canvas.UP:
            if (topLine > 0)
                topLine--;
            repaint();
            break;
        case Canvas.DOWN:
            // DOWN scrolls only while the text from topLine still overflows, so scrolling stops
            // once the last line is visible.
            if (topLine < lines.length - 1
                    && (font.getHeight() * (lines.length - topLine)) > viewHeight)
            {
                topLine++;
            }
            repaint();
            break;
        case Canvas.FIRE:
            PantherScreens.startScreen(returnScreen);
            break;
        default:
            // Soft keys have no game action, so they are matched by key code and act like FIRE.
            if (keyCode == FullCanvas.KEY_SOFTKEY1
                    || keyCode == FullCanvas.KEY_SOFTKEY2)
            {
                PantherScreens.startScreen(returnScreen);
            }
            break;
        }

    }
}
