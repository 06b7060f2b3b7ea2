/*
 * Static helpers shared by the game's screens: they hold the running MIDlet, the current
 * Displayable and an optional sound controller in static fields, and wrap image loading, clipped
 * drawing, record-store persistence, text wrapping and text rendering. setMidlet must be called
 * before getVersion, exitApp or showScreen, because each of them uses the stored MIDlet. The
 * record-store helpers pass failures to logError and return null instead of throwing. The
 * exception is saveRecord, which turns a failed add into an IOException.
 */
package com.talravel;

import com.talravel.sound.SoundController;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MidletUtil {
    protected static Displayable screen = null;
    protected static MIDlet midlet = null;
    protected static SoundController soundPlayer = null;

    public static void setMidlet(MIDlet midlet) {
        MidletUtil.midlet = midlet;
    }

    public static String getVersion() {
        return midlet.getAppProperty("MIDlet-Version");
    }
    
    public static void setSoundPlayer(SoundController player) {
        MidletUtil.soundPlayer = player;
    }

    public static void playSound(String filename, String mimeType) {
        if (soundPlayer != null) {
            soundPlayer.loop(filename, mimeType);
        }
    }
    
    public static void playMusic(String filename, String mimeType) {
        if (soundPlayer != null) {
            soundPlayer.play(filename, mimeType);
        }
    }
    
    public static void stopMusic() {
        if (soundPlayer != null) {
            soundPlayer.stop();
        }
    }
    
    public static Image loadImage(String filename) {
        Image img = null;
        try {
            // Resources are looked up from the root of the application jar, and a name without a
            // dot gets a .png suffix, so "alphabet" becomes "/alphabet.png" while "logo.gif" stays
            // "/logo.gif".
            img = Image.createImage("/" + filename + (filename.indexOf(".") == -1 ? ".png" : ""));
        } catch (Throwable e) {
            // Any Throwable is caught here, including a missing resource or running out of memory,
            // so callers must be ready for a null image.
            logError(e);
        }
        return img;
    }
    
    public static void logError(Throwable t) {
    }
    
    public static void exitApp() {
        midlet.notifyDestroyed();
    }
    
    public static void showScreen() {
        Display.getDisplay(midlet).setCurrent(screen);
    }
    
    /**
     * Builds at least width zeros, appends the digits and keeps the last width characters, so
     * zeroPad(42, 4) goes "00000", then "0000042", then "0042". A number with more digits than
     * width loses its leading digits: zeroPad(12345, 3) gives "345".
     */
    public static String zeroPad(int i, int width) {
        StringBuffer sb = new StringBuffer();
        while (sb.length() < width) {
            sb.append("00000");
        }
        sb.append(String.valueOf(i));
        String str = sb.toString();
        return str.substring(str.length() - width);
    }
    
    public static Image cropImage(Image i, int x, int y, int w, int h) {
        // Draws the source shifted by (-x, -y) onto a blank image of the target size, so source
        // pixel (x, y) lands at the origin and the rest is cut off; cropImage(src, 0, 100, 104,
        // 64) keeps rows 100 to 163.
        Image img = Image.createImage(w, h);
        img.getGraphics().drawImage(i, 0 - x, 0 - y, Graphics.TOP | Graphics.LEFT);
        return img;
    }
    
    /**
     * Shows the w by h part of img that starts at (offX, offY) in the rectangle at (x, y), for
     * example one cell of a sprite sheet: the image is placed so its offset point falls on (x, y),
     * and the clip hides everything else.
     */
    public static void drawImageClipped(Graphics g, Image img, int x, int y, int w, int h, int offX, int offY) {
        // get size of current clip area
        int currentX = g.getClipX();
        // setClip replaces the clip rather than intersecting with it, so the caller's clip is
        // saved here and put back afterwards; without the restore, later drawing would stay
        // confined to this rectangle.
        int currentY = g.getClipY();
        int currentWidth = g.getClipWidth();
        int currentHeight = g.getClipHeight();

        // set the current clip area
        g.setClip(x, y, w, h);

        // draw the image offset by the specified amount
        g.drawImage(img, x - offX, y - offY, Graphics.TOP | Graphics.LEFT);
        
        // restore the clip area
        g.setClip(currentX, currentY, currentWidth, currentHeight);
    }

    /**
     * Uses the same clip-and-offset steps as drawImageClipped, but draws the image mirrored left
     * to right through the DirectGraphics wrapper of g.
     */
    public static void drawImageDirect(Graphics g, Image img, int x, int y, int w, int h, int offX, int offY) {
        // get size of current clip area
        int currentX = g.getClipX();
        int currentY = g.getClipY();
        int currentWidth = g.getClipWidth();
        int currentHeight = g.getClipHeight();

        // set the current clip area
        g.setClip(x, y, w, h);

        // draw the image offset by the specified amount
        DirectUtils.getDirectGraphics(g).drawImage(img, x - offX, y - offY, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
        
        // restore the clip area
        g.setClip(currentX, currentY, currentWidth, currentHeight);
    }

    public static RecordStore openStore(String storename, boolean create) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storename, create);
        } catch (RecordStoreException e) {
            logError(e);
        }
        return rs;
    }
    
    public static void closeStore(RecordStore rs) {
        try {
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            logError(e);
        }
    }
    
    public static void deleteStore(String file) {
        try {
            RecordStore.deleteRecordStore(file);
        } catch (RecordStoreException e) {
            logError(e);
        }
    }
    
    /**
     * With deleteOld true the store is removed first, so it ends up holding only this record;
     * otherwise the data becomes one more record. The store is closed in finally even when the add
     * fails.
     */
    public static void saveRecord(String file, byte[] data, boolean deleteOld) throws IOException {
        if (deleteOld) {
            deleteStore(file);
        }
        RecordStore rs = openStore(file, true);
        try {
            rs.addRecord(data, 0, data.length);
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        } finally {
            closeStore(rs);
        }
    }
    
    /**
     * Joins every record into one in-memory stream in the order the enumeration returns them, so
     * the stream stays readable after the store is closed. Returns null when the store does not
     * exist or reading fails.
     */
    public static InputStream loadRecord(String file) throws IOException {
        InputStream in = null;
        RecordStore rs = openStore(file, false);
        if (rs != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                RecordEnumeration recs = rs.enumerateRecords(null, null, false);
                while (recs.hasNextElement()) {
                    byte[] rec = recs.nextRecord();
                    out.write(rec, 0, rec.length);
                }
                return new ByteArrayInputStream(out.toByteArray());
            } catch (RecordStoreException e) {
                logError(e);
            } finally {
                closeStore(rs);
            }
        }
        return in;
    }
    
    /**
     * Splits text at spaces into lines that fit the limit in font pixels. Without breakWords each
     * input line is wrapped on its own, and a line that already fits is kept as is. With
     * breakWords the pending line and word carry over, so all input lines flow together as one
     * paragraph.
     */
    public static String[] wrapText(Font font, String[] lines, int wrapAt, boolean breakWords) {
        // Ten pixels are reserved as a margin, so wrapAt 120 lets a line grow to at most 110
        // pixels.
        wrapAt = wrapAt - 10;
        Vector v = new Vector();
        String line = "";
        String word = "";
        
        for (int i = 0; i < lines.length; i++) {
            String lineToWrap = lines[i];
            line = breakWords ? line : "";
            word = breakWords ?  word : "";
            
            // don't waste time wrapping if a phrase is small enough already
            if (font.stringWidth(lineToWrap) < wrapAt && !breakWords) {
                v.addElement(lineToWrap);
                continue;
            }
            
            while (lineToWrap.length() > 0) {
                // break off the next word
                int idx = lineToWrap.indexOf(" ");
                if (idx != -1) {
                    word = lineToWrap.substring(0, idx);
                    lineToWrap = lineToWrap.substring(idx + 1);
                } else {
                    word = lineToWrap;
                    lineToWrap = "";
                }
                
                // check to see if we are at the max width
                if (font.stringWidth(line + " " + word) > wrapAt) {
                    // A word that would overflow, measured with a separating space even when line
                    // is empty, closes the current line and starts the next one.
                    v.addElement(line);
                    line = word;
                    word = "";
                } else {
                    line = (line.length() > 0 ? line + " " : "") + word;
                }
                
                // add any line remaining
                if (lineToWrap.length() == 0 && line.length() > 0 && !breakWords) {
                    // Without breakWords the last words of each input line are flushed here; with
                    // breakWords they stay pending for the next input line.
                    v.addElement(line);
                    line = "";
                }
            }
            
            // add leftovers on a non-blank line
            if (i + 1 == lines.length && line.length() > 0) {
                // Only the final input line reaches this flush, which is what emits the text that
                // breakWords kept pending.
                v.addElement(line);
            }
        }
        
        // copy the results
        String[] result = new String[v.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String)v.elementAt(i);
        }
        return result;
    }
    
    /**
     * Sizes the image to the widest line and one font height per line, fills it with bgColor and
     * centres each line: in an 80-pixel image, a 50-pixel line starts at x 15. There must be at
     * least one line with visible text, because Image.createImage rejects a zero size.
     */
    public static Image renderTextImage(String[] lines, Font font, int bgColor, int textColor) {
        // get widest line and required height
        int maxWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < lines.length; i++) {
            totalHeight += font.getHeight();
            maxWidth = font.stringWidth(lines[i]) > maxWidth ? font.stringWidth(lines[i]) : maxWidth;
        }
        
        Image splash = Image.createImage(maxWidth, totalHeight);
        Graphics g = splash.getGraphics();

        int y = 0;
        g.setColor(bgColor);
        g.fillRect(0, 0, splash.getWidth(), splash.getHeight());
        g.setColor(textColor);
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            int x = (maxWidth - font.stringWidth(lines[i])) / 2;
            g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
            y += font.getHeight();
        }
        return splash;
    }
}
