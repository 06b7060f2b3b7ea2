package com.talravel.sound;

public abstract interface SoundController {
    public abstract void play2(String filename, String mimeType);
    public abstract void loop(String filename, String mimeType);
    public abstract void stop2();
}
