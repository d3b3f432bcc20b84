package com.ly.a08.game2;

/**
 * Sound paths of the play screen. GameScreen loads all of them, so every one can be played.
 */
public final class SoundTable {
    /**
     * Background music, indexed by mode.
     */
    public static final String[] bgm = {"Music/Game0.mp3", "Music/Game1.mp3"};
    /**
     * 0: a fruit is picked up.
     */
    public static final String[] effectSounds = {"Sound/Pick.mp3"};
    /**
     * A pest is hit, indexed by pest type.
     */
    public static final String[] actionSounds = {"Sound/Hit0.mp3", "Sound/Hit1.mp3", "Sound/Hit2.mp3", "Sound/Hit3.mp3", "Sound/Hit4.mp3"};
    /**
     * 0: held fruits go back to the belt.
     */
    public static final String[] extraSounds = {"Sound/Miss.mp3"};
}
