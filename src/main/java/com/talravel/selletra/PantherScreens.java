package com.talravel.selletra;

import com.talravel.MidletUtil;
import com.talravel.selletra.ui.GameCanvas;
import com.talravel.selletra.ui.GameScreen;
import com.talravel.selletra.ui.MainMenu;
import com.talravel.selletra.ui.GameCanvas2;
import com.talravel.sound.SoundPlayer;
import com.talravel.ui.SlideShow;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PantherScreens extends MidletUtil {
    public static final boolean hasSound;
    private static final Image alphabetImage;
    private static MainMenu menuScreen = null;
    private static GameScreen gameScreen = null;
    private static GameCanvas2 levelScreen = null;
    private static GameCanvas transition = null;
    private static final String[] splashLines = {"Pink Panther", "Trademark &", "(C)opyright", "1964-2004", "Metro Goldwyn", "Mayer", "All Rights", "Reserved."};
    
    static {
        MidletUtil.setSoundPlayer(new SoundPlayer());
        // Read after the player is installed, so it reports whether a non-null player was set.
        hasSound = MidletUtil.soundPlayer != null;
        alphabetImage = loadImage("alphabet");
    }    

    public static synchronized MainMenu getMenuScreen() {
        if (menuScreen == null) {
            menuScreen = new MainMenu();
        }
        return menuScreen;
    }
        
    public static GameScreen getGameScreen() {
        if (gameScreen == null) {
            gameScreen = new GameScreen();
        }
        return gameScreen;
    }

    public static synchronized GameCanvas2 newLevelScreen(int playerKind) {
        // Clearing the old reference first lets the previous screen be collected while the new one
        // is built, provided nothing else holds it.
        levelScreen = null;
        levelScreen = new GameCanvas2(playerKind);
        return levelScreen;
    }
    
    public static void releaseScreens() {
        menuScreen = null;
        GameCanvas.backdrop = null;
        transition = null;
        if (gameScreen != null) {
            gameScreen.dispose();
            gameScreen = null;
        }
        
        // run gc
        System.gc();
        Thread.yield();
    }

    public static GameCanvas newTransition(Displayable nextScreen, int type) {
        transition = null;
        transition = new GameCanvas(nextScreen, type);
        return transition;
    }

    public static void showScreen() {
        // check for first run
        if (screen == null) {
            Vector img = new Vector();
            Vector col = new Vector();
            
            Image logos = loadImage("logos");
            // Each slide pairs an image with the background colour at the same index; the logo
            // sheet is cut into three 104-pixel-wide bands starting at rows 0, 100 and 164.
            col.addElement(new Integer(0x00FFFFFF));
            img.addElement(cropImage(logos,   0,   0, 104, 100));

            col.addElement(new Integer(0x00FFFFFF));
            img.addElement(cropImage(logos,   0, 100, 104,  64));
            
            col.addElement(new Integer(0x00000000));
            img.addElement(cropImage(logos,   0, 164, 104,  70));

            // copyright text
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            col.addElement(new Integer(0x00000000));
            img.addElement(renderTextImage(splashLines, f, 0x00000000, 0x00FFFF00));
          
            (new SlideShow(img, col)).start(getMenuScreen());
        } else {
            MidletUtil.showScreen();
        }
    }

    public static void startScreen(Displayable s) {
        screen = s;
        showScreen();
    }

    public static void pauseLevelScreen() {
        if (screen instanceof GameCanvas2) {
            ((GameCanvas2)screen).pause();
        }
    }

    public static void drawText(Graphics g, String text, int screenWidth, int x, int y) {
        if (x == -1) {
            // An x of -1 centres the text using 9 pixels per glyph: five letters on a 176-pixel
            // screen start at (176 - 45) / 2 = 65.
            x = (screenWidth - (text.length() * 9)) / 2;
        }
        for (int i = 0; i < text.length(); i++) {
            char letter = text.toUpperCase().charAt(i);
            
            // Glyphs are 9 by 14 cells placed side by side in the alphabet image, in the order of
            // the string below, so a letter's index times 9 is its source x; text is upper-cased
            // first.
            drawImageClipped(
                g, alphabetImage, 
                x + (i * 9), 
                y, 
                9, 14, 
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:'.!".indexOf(letter) * 9, 0
            );
        }
    }

    public static void drawLines(Graphics g, String[] lines, int screenWidth, int[] alignment) {
        for (int i = 0; i < lines.length; i++) {
            // Lines are placed i + i * 14 = 15 pixels apart, and alignment must hold an x, or -1
            // to centre, for every line.
            drawText(g, lines[i], screenWidth, alignment[i], i + (i * 14));
        }
    }
}
