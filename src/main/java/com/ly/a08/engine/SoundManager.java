/*
 * Plays short effects and looping music from the assets, each keyed by its asset path. Effects
 * load once into a shared pool and play at soundVolume. Each music track gets its own player on
 * its first playMusic and stays cached, so pausing and playing again resumes the track. stopMusic
 * and releaseMusic free the player. Volume setters clamp to 0..100; music changes reach every
 * cached player at once.
 */
package com.ly.a08.engine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.ly.a08.MainActivity;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sound effects through a SoundPool and looping music through one MediaPlayer per track, both
 * from the assets and keyed by their path. Volumes run from 0 to 100.
 */
public final class SoundManager {
    /**
     * At 0, playSound stays silent even with sound enabled.
     */
    public static int soundVolume = 50;
    public static int musicVolume = 50;
    public static int volumeStep = 10;
    /**
     * Up to 8 effects play at once on the music stream.
     */
    private static final SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    private static final HashMap<String, Integer> sounds = new HashMap<String, Integer>();
    private static final HashMap<String, MediaPlayer> tracks = new HashMap<String, MediaPlayer>();

    public static synchronized void loadSound(String path) {
        // A path already loaded keeps its first sample id.
        if (sounds.containsKey(path))
            return;
        try {
            AssetFileDescriptor afd = MainActivity.getAppContext().getAssets().openFd(path);
            // load returns the id at once while the sample decodes in the background.
            sounds.put(path, soundPool.load(afd, 1));
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void playSound(String path) {
        Integer id = sounds.get(path);
        if (id != null && GameConfig.soundEnabled && soundVolume > 0) {
            // soundVolume 50 plays at 0.5 on both sides, priority 1, no loop, normal rate.
            float volume = soundVolume / 100f;
            soundPool.play(id, volume, volume, 1, 0, 1f);
        }
    }

    public static synchronized void releaseSound(String path) {
        // An unknown or already released path does nothing.
        Integer id = sounds.remove(path);
        if (id != null)
            soundPool.unload(id);
    }

    /** Starts the track, or goes on with it where it was paused. */
    public static synchronized void playMusic(String path) {
        MediaPlayer player = tracks.get(path);
        try {
            // Built, prepared and cached only on the first call; later calls reuse the paused
            // player.
            if (player == null) {
                AssetFileDescriptor afd = MainActivity.getAppContext().getAssets().openFd(path);
                player = new MediaPlayer();
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                player.setLooping(true);
                player.prepare();
                tracks.put(path, player);
            }
            player.setVolume(musicVolume / 100f, musicVolume / 100f);
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void pauseMusic(String path) {
        MediaPlayer player = tracks.get(path);
        if (player != null && player.isPlaying())
            player.pause();
    }

    public static synchronized void stopMusic(String path) {
        MediaPlayer player = tracks.get(path);
        if (player != null)
            player.stop();
        // Dropping the player means the next playMusic starts the track from the beginning.
        releaseMusic(path);
    }

    public static synchronized void releaseMusic(String path) {
        MediaPlayer player = tracks.remove(path);
        if (player != null)
            player.release();
    }

    public static void setSoundVolume(int volume) {
        // 130 becomes 100 and -5 becomes 0.
        soundVolume = Math.max(0, Math.min(100, volume));
    }

    public static synchronized void setMusicVolume(int volume) {
        musicVolume = Math.max(0, Math.min(100, volume));
        // A level of 70 sets 0.7 on both sides of every cached player.
        for (MediaPlayer player : tracks.values())
            player.setVolume(musicVolume / 100f, musicVolume / 100f);
    }

    /** The volume keys step the music volume. */
    public static void changeVolume(int delta) {
        // Clamped through setMusicVolume, so 95 plus 10 gives 100.
        setMusicVolume(musicVolume + delta);
    }
}
