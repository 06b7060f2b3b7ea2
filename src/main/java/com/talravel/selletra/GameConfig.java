/*
 * Keeps the sound setting and five high scores in static fields. They are loaded once from the
 * "Config" record store when the class initialises, and the whole store is rewritten after every
 * change. The stored record is one boolean followed by five ints, 21 bytes in all.
 */
package com.talravel.selletra;

import com.talravel.MidletUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameConfig {
    private static boolean soundEnabled = false;
    /**
     * Declared before the static block so the array already exists when loadConfig fills it;
     * entries are kept highest first.
     */
    private static int[] highScores = new int[5];
    
    static {
        loadConfig();
    }
    
    // static only - don't instantiate
    private GameConfig() {
    }
    
    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        saveConfig();
    }
    
    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
    
    /**
     * Inserts the score at the first slot holding a strictly smaller one, shifting the lower
     * entries down and dropping the last: adding 35 to 50, 40, 30, 20, 10 gives 50, 40, 35, 30,
     * 20. A tie goes below the equal score, and a score that beats none is ignored without saving.
     */
    public static void addScore(int score) {
        boolean done = false;
        int i = 0;
        while (!done) {
            if (score > highScores[i]) {
                for (int x = highScores.length - 1; x > i; x--) {
                    highScores[x] = highScores[x - 1];
                }
                highScores[i] = score;
                saveConfig();
                done = true;
            } else {
                i++;
                done = (i >= highScores.length);
            }
        }
    }
    
    public static int[] getHighScores() {
        return highScores;
    }
    
    public static void clearHighScores() {
        for (int i = 0; i < highScores.length; i++) {
            highScores[i] = 0;
        }
        saveConfig();
    }
    
    private static void loadConfig() {
        try {
            InputStream in = MidletUtil.loadRecord("Config");
            // A missing store gives null here, which leaves sound off and every score at zero.
            if (in != null) {
                DataInputStream dataIn = new DataInputStream(in);
                soundEnabled = dataIn.readBoolean();
                for (int i = 0; i < highScores.length; i++) {
                    highScores[i] = dataIn.readInt();
                }
                in.close();
            }
        } catch (IOException e) {
            MidletUtil.logError(e);
        }
    }
    
    private static void saveConfig() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);
        try {
            dataOut.writeBoolean(soundEnabled);
            for (int i = 0; i < highScores.length; i++) {
                dataOut.writeInt(highScores[i]);
            }
            MidletUtil.saveRecord("Config", out.toByteArray(), true);
            dataOut.close();
            out.close();
        } catch (IOException e) {
            MidletUtil.logError(e);
        }
    }
}
