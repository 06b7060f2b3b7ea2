/*
 * Shows the game's main menu on ArrowMenuCanvas over a splash image. onItemSelected() sends each
 * choice to the game, high scores, help, settings, credits or an exit confirmation. Theme music
 * plays while the menu is shown if the device has sound and it is enabled, and stops when the menu
 * is hidden. The launching flag ignores further selections after Play until the menu is shown
 * again.
 */
package com.talravel.selletra.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import com.talravel.MidletUtil;
import com.talravel.selletra.GameConfig;
import com.talravel.selletra.PantherScreens;
import com.talravel.ui.ArrowMenuCanvas;
import com.talravel.ui.TextViewer;

/**
 * The game's main menu.
 */
public class MainMenu extends ArrowMenuCanvas implements CommandListener {

	/**
	 * Credits for the About viewer, one array element per displayed line.
	 */
	private static final String[] credits = new String[] { 
		"Pink Panther(TM)", "Freeze Tag", "Version " + MidletUtil.getVersion(), "THE PINK PANTHER",
			"TM & Copyright 1964-2004", "Example Film", "Holdings Corp.", "All Rights Reserved.", " ",
			"Copyright (C) 2004", "Sample", "Games Ltd.", " ", "Published by", "Acme",
			"Publishing", "publisher.example"};

	private static final String[] helpLines = new String[] { "TAG! You're \"it\"! Try to freeze all the other",
			"characters on the board by tagging them with your", "icicles. When a character is hit by an icicle, they",
			"are frozen and can no longer move unless an unfrozen", "character tags them. When you've successfully frozen",
			"all characters on the board then you've completed the", "level. The 5/SEND key is your \"action key\"",
			"and fires an icicle in the direction that you were", "moving last. The remaining numbers on your keypad move",
			"you up, down, left, right and diagonally on the screen.", "Your remaining time is shown in the lower left corner.",
			"When time runs out, you've lost. The number in the lower", "right is the number of unfrozen characters remaining.",
			"Stay on the look out for bonus boxes that may help or", "hinder you. Good luck!", " ",
			"On the character selection screen use the * key to go back to the main menu. ", " ",
			"Use the softkeys to make a menu selection or to", "pause the game. To toggle sound on/off while playing",
			"the game, just press \"*\"." };

	/**
	 * The order matches the case indexes in onItemSelected().
	 */
	private static final String[] menuItems = new String[] { "Play", "High Scores", "Help", "Options",
			"About", "Exit" };

	/**
	 * Set when Play is chosen and cleared in showNotify(), so repeated selections during the
	 * switch to the game do not start it twice.
	 */
	public boolean launching = false;

	Form exitForm;
	Command yesCommand = new Command("Yes", Command.OK, 1);
	Command noCommand = new Command("No", Command.BACK, 1);

	public MainMenu() {
		super(menuItems, 0xFFDA7C, MidletUtil.loadImage("splash"));
		// Exit confirmation form; its commands come back to commandAction() below.
		exitForm = new Form("Exit");
		exitForm.append("Are you sure?");
		exitForm.addCommand(yesCommand);
		exitForm.addCommand(noCommand);
		exitForm.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Yes quits the application; any other command (No) returns to this menu.
		if (command == yesCommand) {
			MidletUtil.exitApp();
		} else {
			PantherScreens.startScreen(this);
		}
	}

	protected void showNotify() {
		if (PantherScreens.hasSound && GameConfig.isSoundEnabled()) {
			MidletUtil.playMusic("maintheme.ott","");
		}
		// Re-enables selection once the menu is visible again after a game.
		launching = false;
		System.gc();
	}

	protected void hideNotify() {
		if (PantherScreens.hasSound && GameConfig.isSoundEnabled()) {
			MidletUtil.stopMusic();
		}
	}

	/**
	 * Called when the user selects one of the menu items.
	 * 
	 * @param index
	 *            the index of the selected menu item
	 */
	public void onItemSelected(int index) {
		Displayable next = null;
		if (launching) {
			return;
		}
		switch (index) {
			case 0: // new game
				launching = true;
				// The game screen comes from PantherScreens rather than being built here.
				PantherScreens.startScreen(PantherScreens.getGameScreen());
				break;
			case 1: // high scores
				next = new TextViewer(buildHighScores(), this, false);
				((TextViewer) next).setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
				break;
			case 2: // help
				next = new TextViewer(helpLines, this, true, false);
				break;
			case 3: // options
				next = new SettingsForm(this);
				break;
			case 4: // about
				next = new TextViewer(credits, this, false);
				break;
			case 5: // exit
				PantherScreens.startScreen(exitForm);
				break;
			default:
				break;
		}
		if (next != null) {
			// Each text viewer gets freshly loaded scroll arrow images.
			if (next instanceof TextViewer) {
				((TextViewer) next).setUpArrow(MidletUtil.loadImage("up"));
				((TextViewer) next).setDownArrow(MidletUtil.loadImage("down"));
			}
			PantherScreens.startScreen(next);
		}
	}

	private String[] buildHighScores() {
		int[] scores = GameConfig.getHighScores();
		// Requires at least five stored scores from GameConfig.getHighScores().
		return new String[] { "HIGH SCORES", " ", "1. " + formatScore(scores[0]), "2. " + formatScore(scores[1]),
				"3. " + formatScore(scores[2]), "4. " + formatScore(scores[3]), "5. " + formatScore(scores[4]) };
	}

	private String formatScore(int score) {
		// Pads to six digits and keeps the last six: 4200 becomes "004200", and 1234567 would
		// become "234567".
		String scoreStr = "000000" + String.valueOf(score);
		return scoreStr.substring(scoreStr.length() - 6);
	}
}
