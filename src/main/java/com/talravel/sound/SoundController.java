/*
 * Contract for playing a sound once, looping it, or stopping playback.
 */
package com.talravel.sound;

public interface SoundController {
    void play(String filename, String mimeType);
    void loop(String filename, String mimeType);
    void stop();
}
