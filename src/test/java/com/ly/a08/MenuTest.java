/*
 * Each test drives MainActivity through a fresh Host whose main menu is current and entered, taps
 * fixed screen points, and checks the scene shown, the "Options" preferences, SoundManager and
 * GameConfig statics, dialogs and the saved "Info" record. Some tests stop the Host and build
 * another mid-test to prove that values come back from storage rather than from memory; they
 * assign the new one to host, so stopApp always stops the latest. Private state is read and
 * written through ReflectionHelpers by field name, so renaming those fields breaks the tests at
 * run time rather than at compile time.
 */
package com.ly.a08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.SoundManager;
import com.ly.a08.game.AboutScene;
import com.ly.a08.game.GameView;
import com.ly.a08.game.HelpScene;
import com.ly.a08.game.LogoScene;
import com.ly.a08.game.MainMenuScreen;
import com.ly.a08.game.OptionsScene;
import com.ly.a08.game2.GameData;
import com.ly.a08.game2.SaveHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The menu jobs, through MainActivity as the host starts it on a 480x854 portrait screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    /** Centres of the main menu's buttons (MainMenuUI) and the back button at the bottom right. */
    static final int[] START = {240, 262}, OPTIONS = {240, 352}, HELP = {240, 442}, ABOUT = {240, 532}, BACK = {432, 823};
    /**
     * Replaced by tests that restart the app, so stopApp ends whichever Host is live.
     */
    Host host;

    @Before
    public void startApp() throws Exception {
        // Also called directly by theModePageShowsTheRecordsAndGoesBack to restart the app after
        // saving a record.
        host = new Host();
        // The logo comes first, so this allows up to 4 s for the main menu to be both current and
        // no longer inactive.
        assertTrue(host.waitUntil(() -> GameView.getCurrentScreen() instanceof MainMenuScreen
                && !GameView.getCurrentScreen().inactive, 4000));
    }

    @After
    public void stopApp() throws Exception {
        host.stop();
    }

    static MediaPlayer music(String path) {
        // Reads SoundManager's private static "tracks" map, keyed by file path; Map.get gives null
        // for a path with no track, and the isPlaying calls on it would then throw.
        Map<String, MediaPlayer> tracks = ReflectionHelpers.getStaticField(SoundManager.class, "tracks");
        return tracks.get(path);
    }

    void tap(int[] at) throws InterruptedException {
        host.tap(at[0], at[1]);
    }

    @Test
    public void startShowsTheLogoThenTheMainMenuWithItsMusic() throws Exception {
        // Drops the Host built by startApp, which is already at the main menu, so a new one can be
        // watched from its first frames.
        host.stop();
        host = new Host();
        // Only 200 ms in, the logo scene must still be current; the main menu then has up to 4 s.
        host.waitFor(200);
        assertTrue(GameView.getCurrentScreen() instanceof LogoScene);
        assertTrue(host.waitUntil(() -> GameView.getCurrentScreen() instanceof MainMenuScreen
                && !GameView.getCurrentScreen().inactive, 4000));
        assertTrue(music("Music/MainMenu.mp3").isPlaying());
    }

    @Test
    public void optionsAreSavedOnBackAndHoldAfterARestart() throws Exception {
        tap(OPTIONS);
        assertTrue(host.showing(OptionsScene.class));
        // The drag and the two taps set the four values asserted below: music 25, sound 0 and both
        // switches off.
        host.drag(400, 267, 150, 267);
        host.tap(355, 407);
        host.tap(355, 567);
        tap(BACK);
        assertTrue(host.showing(MainMenuScreen.class));
        // The defaults -1 and true make a key that was never written fail the check.
        SharedPreferences options = host.activity.getSharedPreferences("Options", 0);
        assertEquals(25, options.getInt("OptionsMusic", -1));
        assertEquals(0, options.getInt("OptionsSound", -1));
        assertFalse(options.getBoolean("OptionsYinxiao", true));
        assertFalse(options.getBoolean("OptionsConcussion", true));

        host.stop();
        // Sets the statics to other values before the restart, so the asserts after new Host()
        // pass only if the values are read back from the saved options.
        SoundManager.musicVolume = SoundManager.soundVolume = 50;
        GameConfig.soundEnabled = GameConfig.vibrateEnabled = true;
        host = new Host();
        assertEquals(25, SoundManager.musicVolume);
        assertEquals(0, SoundManager.soundVolume);
        assertFalse(GameConfig.soundEnabled);
        assertFalse(GameConfig.vibrateEnabled);
    }

    @Test
    public void helpAndAboutOpenAndGoBack() throws Exception {
        tap(HELP);
        assertTrue(host.showing(HelpScene.class));
        tap(BACK);
        assertTrue(host.showing(MainMenuScreen.class));
        tap(ABOUT);
        assertTrue(host.showing(AboutScene.class));
        tap(BACK);
        assertTrue(host.showing(MainMenuScreen.class));
    }

    @Test
    public void exitAndTheBackKeyAskFirstAndYesSavesThePlayTime() throws Exception {
        // On the main menu BACK asks to exit instead of leaving; "no" closes the dialog and the
        // activity keeps running.
        tap(BACK);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        host.dialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(host.activity.isFinishing());

        // Clears the latest dialog so the next check sees the one opened by the back key, not the
        // one just dismissed.
        ShadowAlertDialog.reset();
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // Puts 42 in MainActivity's private static play time before "yes", so the saved value can
        // be checked.
        ReflectionHelpers.setStaticField(MainActivity.class, "gameSeconds", 42);
        host.dialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.waitUntil(host.activity::isFinishing, 1000));
        // Zeroes the in-memory slot first, so 42 can only come from the saved "Info".
        GameData.info.values[7] = 0;
        SaveHelper.load("Info", GameData.info);
        assertEquals(42, GameData.info.values[7]);
    }

    @Test
    public void theModePageShowsTheRecordsAndGoesBack() throws Exception {
        // Saves record 321, restarts and clears the in-memory copy, so the 321 shown must have
        // been loaded at start.
        GameData.info.values[2] = 321;
        SaveHelper.save("Info", GameData.info);
        host.stop();
        GameData.info.values[2] = 0;
        startApp();
        tap(START);
        MainMenuScreen menu = (MainMenuScreen) GameView.getCurrentScreen();
        // START raises menuLevel from 0 to 1 and BACK lowers it to 0 without finishing the
        // activity.
        assertEquals(1, (int) ReflectionHelpers.getField(menu, "menuLevel"));
        assertEquals(321, (int) ReflectionHelpers.getField(menu, "mode0Record"));
        tap(BACK);
        assertEquals(0, (int) ReflectionHelpers.getField(menu, "menuLevel"));
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void theVolumeKeysStepTheMusicVolume() throws Exception {
        // One step up and two down end one step below the start: from v it goes to v + step, then
        // to v - step.
        int volume = SoundManager.musicVolume;
        host.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume + SoundManager.volumeStep, SoundManager.musicVolume);
        host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        host.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume - SoundManager.volumeStep, SoundManager.musicVolume);
    }

    @Test
    public void pausingTheAppPausesTheMusicAndTheSensorAndResumingRestartsThem() throws Exception {
        // Pausing must stop the menu music and unregister the activity as a sensor listener;
        // resuming restores both.
        ShadowSensorManager sensors = shadowOf((SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE));
        host.controller.pause();
        assertFalse(music("Music/MainMenu.mp3").isPlaying());
        assertFalse(sensors.hasListener(host.activity));
        host.controller.resume();
        assertTrue(music("Music/MainMenu.mp3").isPlaying());
        assertTrue(sensors.hasListener(host.activity));
    }
}
