/*
 * Shows a full-screen character picker. paint centres one 28-by-28 frame of the characters image
 * between two arrows, and keyPressed moves kind through 11 values, goes back to the menu, or
 * starts a transition into a level for the chosen kind.
 */
package com.talravel.selletra.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.talravel.MidletUtil;
import com.talravel.selletra.PantherScreens;

/**
 * Character selection screen: the player chooses the character to play.
 */
public class GameScreen extends FullCanvas {
	private Image charactersImage = MidletUtil.loadImage("characters");
	/**
	 * Always between 0 and 10. It picks the frame drawn in paint and is handed to newLevelScreen
	 * on fire.
	 */
	private int kind = 0;

	public void paint(Graphics g) {
		// On a 176-pixel-wide screen x is (176 - 28) / 2 = 74, so the frame spans 74 to 101 and
		// the arrows sit 8 pixels outside it, at 66 and 110.
		int x = (getWidth() - 28) / 2;
		int y = (getHeight() - 28) / 2;
		g.setColor(0x9CB8FC);
		g.fillRect(0, 0, getWidth(), getHeight());
		PantherScreens.drawText(g, "choose", getWidth(), -1, 14);
		MidletUtil.drawImageClipped(g, charactersImage, x, y, 28, 28, kind * 56, 0);
		g.setColor(0x000000);
		g.drawString("<", x - 8, y + 14, Graphics.RIGHT | Graphics.BASELINE);
		g.drawString(">", x + 36, y + 14, Graphics.LEFT | Graphics.BASELINE);
	}

	public void keyPressed(int keyCode) {
		if (keyCode == Canvas.KEY_STAR) {
			PantherScreens.startScreen(PantherScreens.getMenuScreen());
		} else if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
			GameCanvas ready = PantherScreens.newTransition(PantherScreens.newLevelScreen(kind), 0);
			ready.setMultiplier(1);
			PantherScreens.startScreen(ready);
		} else if (keyCode == Canvas.KEY_NUM4 || getGameAction(keyCode) == Canvas.LEFT) {
			// Adding 10 instead of subtracting 1 keeps the remainder non-negative: kind 0 gives 10
			// % 11 = 10, the last character.
			kind = (kind + 10) % 11;
		} else if (keyCode == Canvas.KEY_NUM6 || getGameAction(keyCode) == Canvas.RIGHT) {
			kind = (kind + 1) % 11;
		}
		// Runs after every key, even one no branch handled.
		repaint();
	}

	public void dispose() {
		charactersImage = null;
	}
}
