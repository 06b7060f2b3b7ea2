/*
 * The MIDlet entry point, which registers itself with MidletUtil, shows the game's screen on
 * start, and pauses the level screen on pause.
 */
package selletra;

import com.talravel.MidletUtil;
import com.talravel.selletra.PantherScreens;

import javax.microedition.midlet.MIDlet;

/**
 * This class is the core class for the game.
 */
public class SelleTra extends MIDlet {
    
    public SelleTra() {
        // Registering in the constructor makes the MIDlet available to MidletUtil before startApp
        // runs.
        MidletUtil.setMidlet(this);
    }

    public void startApp() {
    	PantherScreens.showScreen();

    }

    public void pauseApp() {
      PantherScreens.pauseLevelScreen();
    }
    
    public void destroyApp(boolean unconditional) {
    }
}
