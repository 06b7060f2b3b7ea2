/*
 * A slide show that runs on its own thread, displaying each image centred on its matching
 * background colour. Each slide stays up for 2.5 seconds, or until a key press notifies the shared
 * lock. When the last slide finishes, or straight away if no images were given, the screen passed
 * to start is shown.
 */
package com.talravel.ui;

import com.nokia.mid.ui.FullCanvas;

import com.talravel.selletra.PantherScreens;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlideShow extends FullCanvas implements Runnable {
    private Vector images;
    private int index;
    /**
     * Needs at least as many Integer entries as images, because paint reads colors at the same
     * index.
     */
    private Vector colors;
    private Object lock = new Object();
    private Displayable next;

    public SlideShow(Vector images, Vector colors) {
        this.images = images;
        this.colors = colors;
        // An index of -1 marks "no images", which makes run skip the slides and go straight to the
        // next screen.
        this.index = images != null ? 0 : -1;
    }

    /**
     * Returns immediately; the slides and the final screen switch all happen on the new thread.
     */
    public void start(Displayable next) {
        this.next = next;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void run() {
        if (index != -1) {
            PantherScreens.startScreen(this);
            boolean finished = false;
            while (!finished) {
                repaint();
                // a key press skips to the next image early
                synchronized (lock) {
                    try {
                        // Returns after 2500 ms or when keyPressed calls notify, whichever comes
                        // first.
                        lock.wait(2500);
                    }
                    catch (InterruptedException e) {
                    }
                }
                index++;
                // With three images, index becomes 3 after the third slide and the loop ends.
                finished = index >= images.size();
            }
        }
        // Shown after the last slide, or straight away when there were no images.
        PantherScreens.startScreen(next);
    }

    public void paint(Graphics g) {
        g.setColor(((Integer)colors.elementAt(index)).intValue());
        g.fillRect(0, 0, getWidth(), getHeight());
        Image image = (Image)images.elementAt(index);
        g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    public void keyPressed(int keyCode) {
        synchronized (lock) {
            lock.notify();
        }
    }
}
