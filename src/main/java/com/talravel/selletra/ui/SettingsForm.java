/*
 * Options form whose choices take effect only when Done is pressed. commandAction() stores the
 * sound setting when the device has sound, which is also the only case where the constructor adds
 * that checkbox. It then clears the high scores if the reset box is ticked and returns to the main
 * menu.
 */
package com.talravel.selletra.ui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.talravel.selletra.GameConfig;
import com.talravel.selletra.PantherScreens;

public class SettingsForm extends Form implements CommandListener {
	private ChoiceGroup playSoundGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] { "Play Sound" }, null);
	private ChoiceGroup resetScoresGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] { "Reset Scores" }, null);

	private MainMenu parentMenu;

	public SettingsForm(MainMenu parent) {
		super("Settings");
		parentMenu = parent;
		if (PantherScreens.hasSound) {
			append(playSoundGroup);
			// Starts checked according to the saved sound setting.
			playSoundGroup.setSelectedFlags(new boolean[] { GameConfig.isSoundEnabled() });
		}
		// The reset box starts unchecked on every new form, so scores are cleared only when it is
		// ticked this time.
		append(resetScoresGroup);
		addCommand(new Command("Done", Command.CANCEL, 2));
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (PantherScreens.hasSound) {
			GameConfig.setSoundEnabled(playSoundGroup.isSelected(0));
		}
		boolean[] vals = new boolean[1];
		// Fills vals with the state of the single checkbox.
		resetScoresGroup.getSelectedFlags(vals);
		if(vals[0]){
			GameConfig.clearHighScores();
		}
		PantherScreens.startScreen(parentMenu);
	}

}
