/*
 * Draws the screens between levels on one full-screen canvas, with the mode choosing what is
 * shown. Mode 0 reveals a "Get Ready For Level" intro line by line, ending with the multiplier;
 * mode 1 tallies remaining time into the score; mode 2 shows game over with the score. paint()
 * advances the reveal, the tally and the blinking "OK:Select" prompt from elapsed time, while
 * BlinkThread repaints every 100 ms while the canvas is shown. The 5 or FIRE key first skips the
 * animation, then moves on: from the tally to the intro, and from the intro or game over to the
 * return screen.
 */
package com.talravel.selletra.ui;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.talravel.MidletUtil;
import com.talravel.selletra.PantherScreens;

/**
 * Full screen canvas shown around a level: level intro, time bonus tally and game over.
 */

public class GameCanvas extends FullCanvas {
	/**
	 * Shared backdrop, loaded by configure() the first time any instance is set up.
	 */
	public static Image backdrop = null;
	private static final Image splatIcon = MidletUtil.loadImage("splat");
	private long lastBlinkMillis = System.currentTimeMillis();
	private long startMillis = 0;
	private boolean blinkOn = true;
	private Displayable returnScreen;
	private int mode; // 0=ready, 1=score, 2=game over
	private long lastPaintMillis = 0;
	private int score;
	private int multiplier;
	private long timeLeft;
	private long lastTickMillis;
	/**
	 * Text rows for modes 0 and 2; lineCount is how many of them are currently shown.
	 */
	private String[] lines;
	private int lineCount = 0;
	private long lastLineMillis = 0;
	private static String timeLabel = "time left";
	private static String selectLabel = "OK:Select";
	private static String scoreLabel = "score";

	private BlinkThread blinker = null;

	public GameCanvas(Displayable returnScreen, int mode) {
		configure(returnScreen, mode);
	}

	private void configure(Displayable returnScreen, int mode) {
		if (backdrop == null) {
			backdrop = MidletUtil.loadImage("backdrop");
		}
		this.returnScreen = returnScreen;
		this.mode = mode;
		if (mode == 0) {
			// The last entry is a placeholder row where paint() draws the multiplier over the
			// splat icon.
			lines = new String[] { "Get", "Ready", "For", "Level", " " };
		} else if (mode == 2) {
			lines = new String[] { "Game Over", " ", "Score", " " };
			// Game over shows all rows at once, so the first key press already exits.
			lineCount = lines.length;
		}
	}

	public void setScore(int score) {
		this.score = score;
		if (mode == 2) {
			// Row 3 of the game over text shows the score padded to six digits.
			lines[3] = MidletUtil.zeroPad(score, 6);
		}
	}

	public void setMultiplier(int multiplier) {
		this.multiplier = multiplier;
	}

	public void setTimeLeft(long timeLeft) {
		this.timeLeft = timeLeft;
	}

	public void paint(Graphics g) {
		g.setColor(0x9CB8FC);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (backdrop != null) {
			g.drawImage(backdrop, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (mode == 1) {
			// Every 100 ms one unit of timeLeft moves into the score, worth 10 points at a
			// multiplier of 10 or more and 5 otherwise.
			if (timeLeft > 0 && System.currentTimeMillis() - lastTickMillis > 100) {
				score = score + (multiplier >= 10 ? 10 : 5);
				timeLeft--;
				lastTickMillis = System.currentTimeMillis();
			}
			boolean done = false;
			int i = 0;
			int y = (getHeight() - (14 * 4)) / 2;
			while (!done) {
				String s = null;
				switch (i++) {
					case 0:
						s = timeLabel;
						break;
					case 1:
						// timeLeft is split into the minutes value, then the tens and units of the
						// remainder: 135 gives 2, 1 and 5, shown as "2:15".
						long minutes = timeLeft / 60;
						long seconds = (timeLeft - (minutes * 60)) / 10;
						long tenths = (timeLeft - (minutes * 60)) % 10;
						s = String.valueOf(minutes) + ":" + String.valueOf(seconds) + String.valueOf(tenths);
						break;
					case 2:
						s = scoreLabel;
						break;
					case 3:
						s = MidletUtil.zeroPad(score, 6);
						break;
					default:
						done = true;
				}
				if (!done) {
					PantherScreens.drawText(g, s, getWidth(), -1, y);
					y += 14;
				}
				s = null;
			}
		} else if (mode == 0) {
			// One more row appears every 500 ms until all are shown.
			if (lineCount < lines.length && System.currentTimeMillis() - lastLineMillis > 500) {
				lineCount++;
				lastLineMillis = System.currentTimeMillis();
			}
			for (int i = 0; i < lines.length && i < lineCount; i++) {
				int x = 0;
				int y = 14;
				String s = "";
				switch (i) {
					case 0:
						s = lines[i];
						// Rows 0 and 1 end at the centre and rows 2 and 3 start there, assuming
						// 9-pixel characters, so the words sit in two columns.
						x = getWidth() / 2 - lines[i].length() * 9;
						break;
					case 1:
						s = lines[i];
						x = getWidth() / 2 - lines[i].length() * 9;
						break;
					case 2:
						s = lines[i];
						x = getWidth() / 2;
						break;
					case 3:
						s = lines[i];
						x = getWidth() / 2;
						break;
					case 4:
						s = String.valueOf(multiplier);
						x = -1;
						g.drawImage(splatIcon, getWidth() / 2 - 2, y + i * 14, Graphics.TOP|Graphics.HCENTER);
						break;
				}
				// Row 4 is shifted by half the difference between the icon height and the 14-pixel
				// row, so the number sits centred on the splat.
				PantherScreens.drawText(g, s, getWidth(), x, y - 4 + (i == 4 ? (splatIcon.getHeight() - 14) / 2 : 0) + i * 14);
				s = null;
			}
		} else if (mode == 2) {
			int y = (getHeight() - (lines.length * 14)) / 2;
			for (int i = 0; i < lines.length; i++) {
				int x = (getWidth() - (lines[i].length() * 9)) / 2;
				PantherScreens.drawText(g, lines[i], getWidth(), x, y + i * 14);
			}
		}

		// The prompt toggles on a paint more than 500 ms after the last toggle, so it only blinks
		// while something keeps repainting.
		if (System.currentTimeMillis() - lastBlinkMillis > 500) {
			blinkOn = !blinkOn;
			lastBlinkMillis = System.currentTimeMillis();
		}
		if (blinkOn) {
			int x = (getWidth() - (selectLabel.length() * 9)) / 2;
			int y = getHeight() - 14 - 4;
			PantherScreens.drawText(g, selectLabel, getWidth(), x, y);
		}

		lastPaintMillis = System.currentTimeMillis();
	}

	public void showNotify() {
		// After exiting, returnScreen is null, so a reshown canvas does not restart the repaint
		// thread.
		if (returnScreen != null) {
			startBlink();
		}
	}

	public void hideNotify() {
		stopBlink();
	}

	private void startBlink() {
		// Any previous thread is stopped first so only one BlinkThread runs per canvas.
		stopBlink();
		blinker = new BlinkThread();
		blinker.start();
	}

	private void stopBlink() {
		if (blinker != null) {
			// The thread checks this flag after each 100 ms sleep and then exits.
			blinker.stopRequested = true;
			blinker = null;
		}
	}

	public synchronized void keyPressed(int keyCode) {
		try {
			boolean doExit = false;
			if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
				switch (mode) {
					case 1:
						if (timeLeft == 0) {
							doExit = true;
						} else {
							// Pressing during the tally adds all remaining time at once; here the
							// rate is 10 only above a multiplier of 10.
							score = (int) (score + (timeLeft * (multiplier > 10 ? 10 : 5)));
							timeLeft = 0;
						}
						break;
					default:
						// The first press reveals all remaining rows; the second press exits.
						if (lineCount < lines.length) {
							lineCount = lines.length;
						} else {
							doExit = true;
						}
						break;
				}
			}
			if (doExit && returnScreen != null) {
				if (returnScreen == null) {
					return;
				}
				if (mode == 1) {
					// After the tally, the same canvas is reused as the level intro.
					configure(returnScreen, 0);
					repaint();
				} else {
					if (returnScreen instanceof GameCanvas2) {
						((GameCanvas2) returnScreen).startLevel();
						((GameCanvas2) returnScreen).resume();
					}
					stopBlink();
					PantherScreens.startScreen(returnScreen);
					// Cleared so later key presses and showNotify() do nothing more with the
					// finished canvas.
					returnScreen = null;
					System.gc();
				}
			} else {
				repaint();
			}
		} catch(Throwable e){
		}
	}

	private class BlinkThread extends Thread {
		boolean stopRequested = false;

		public void run() {
			while (!stopRequested) {
				repaint();
				try {
					sleep(100);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
