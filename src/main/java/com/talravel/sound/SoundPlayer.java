/*
 * Plays one of four fixed tone clips through the Nokia Sound API, looked up by file name. The
 * first play or loop call loads all four clips into a shared array. Each later call selects a
 * clip, stops whatever is playing, and then starts the chosen one. stop() does nothing until that
 * first load has happened. The mimeType argument does not affect playback.
 */
package com.talravel.sound;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * This class is the sound player. It allows the game to play sound 
 */

public class SoundPlayer implements SoundController {
    /**
     * Null until the first startSound call; after that it holds four clips, with array indexes
     * matching the name checks in startSound.
     */
    private Sound[] sounds;
    
    public void play(String filename, String mimeType){
        startSound(filename, false);
    }
    
    public void loop(String filename, String mimeType){
        startSound(filename, true);
    }
    
    public void stop(){
        if (sounds != null)
            for(int i = 0; i < sounds.length; i++){
                sounds[i].stop();
            }
        
    }
        
    private void startSound(String sound, boolean continuous){
        int id = -1;
        // All four clips are loaded together on first use, so the first play or loop call pays the
        // whole loading cost.
        if (sounds == null){
            sounds = new Sound[4];
            sounds[0] = new Sound(loadResource("bad.ott"), Sound.FORMAT_TONE);
            sounds[1] = new Sound(loadResource("freeze.ott"), Sound.FORMAT_TONE);
            sounds[2] = new Sound(loadResource("maintheme.ott"), Sound.FORMAT_TONE);
            sounds[3] = new Sound(loadResource("rattle.ott"), Sound.FORMAT_TONE);
        }
        // A name that matches none of the four returns here, before stop(), so any sound already
        // playing keeps going.
        if (sound == "bad.ott")
            id = 0;
        else if (sound == "freeze.ott")
            id = 1;
        else if (sound == "maintheme.ott")
            id = 2;
        else if (sound == "rattle.ott")
            id = 3;
        else
            return;
        // Stopping every clip first means only one sound plays at a time.
        stop();
        // a loop count of 0 repeats the sound until stopped
        sounds[id].play(continuous ? 0 : 1);
    }
    
    /**
     * Reads a classpath resource into a byte array, copying up to 1024 bytes per read until read
     * stops returning a positive count; it returns null if the resource is not found or an
     * IOException occurs.
     */
    public static byte[] loadResource(String path) {
      byte buffer[] = null;
      // The leading slash makes the path absolute from the root of the resources.
      InputStream is = Thread.currentThread().getClass()
          .getResourceAsStream("/" + path);
    
      if (is != null) {
        try {
          int ch;
          byte chunk[] = new byte[1024];
          ByteArrayOutputStream bs = new ByteArrayOutputStream();
          while ( (ch = is.read(chunk)) > 0) {
            bs.write(chunk, 0, ch);
          }
          buffer = bs.toByteArray();
          bs.close();
        }
        catch (IOException e) { 
        }
        
      }
      return buffer;
    }  

}
