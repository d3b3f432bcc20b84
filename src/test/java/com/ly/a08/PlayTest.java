/*
 * Each test opens a mode through the mode page with Host taps, then pushes the game along by
 * writing to GameEngine's public stats array and to private fields through reflection, waiting in
 * real time for the game thread to react. open leaves the screen in state 0, and play taps on to
 * state 1 once stat 1 is 3. sortOne and sortUntil drag belt fruits to their boxes until a count is
 * reached. startApp clears the saved records in GameData.info before the app starts, and stopApp
 * resets the pay answer, so one test's state does not reach the next.
 */
package com.ly.a08;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.ly.a08.game.ConfigStore;
import com.ly.a08.game.GameScreen;
import com.ly.a08.game.GameView;
import com.ly.a08.game.MainMenuScreen;
import com.ly.a08.game2.Beat;
import com.ly.a08.game2.Drop;
import com.ly.a08.game2.Effect;
import com.ly.a08.game2.GameData;
import com.ly.a08.game2.GameEngine;
import com.ly.a08.game2.PopupAnimator;
import com.ly.a08.game2.SaveHelper;
import com.ly.pay.PayHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The play jobs of both modes, from the mode page, through MainActivity as the host starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    /**
     * Tap points: the pause button, then the pause menu's resume, restart and main menu buttons.
     */
    static final int[] PAUSE = {40, 40}, RESUME = {240, 347}, RESTART = {240, 437}, MAIN_MENU = {240, 527};
    /**
     * The two buttons of the game-over screen.
     */
    static final int[] OVER_RESTART = {120, 462}, OVER_MAIN_MENU = {360, 462};
    Host host;
    GameScreen screen;
    GameEngine game;

    @Before
    public void startApp() throws Exception {
        // Cleared before the Host starts, so records written by earlier tests cannot affect record
        // checks.
        GameData.info.values[2] = GameData.info.values[3] = 0;
        host = new Host();
        assertTrue(host.waitUntil(() -> GameView.getCurrentScreen() instanceof MainMenuScreen
                && !GameView.getCurrentScreen().inactive, 4000));
    }

    @After
    public void stopApp() throws Exception {
        // Sets the pay answer back to 1, which the tests that don't set it count on to fail a
        // purchase; mode1PaidPlays sets 0.
        PayHelper.answerWith(1);
        host.stop();
    }

    /** Opens the mode from the mode page: its tutorial shows. */
    void open(int mode) throws Exception {
        // START at 240,262 opens the mode page, where mode 0's button is at y 217 and mode 1's at
        // y 407.
        host.tap(240, 262);
        host.tap(240, mode == 0 ? 217 : 407);
        assertTrue(host.waitUntil(() -> GameView.getCurrentScreen() instanceof GameScreen
                && !GameView.getCurrentScreen().inactive, 2000));
        screen = (GameScreen) GameView.getCurrentScreen();
        game = GameEngine.getInstance();
        assertEquals(0, screen.state);
    }

    /** Opens the mode and taps through its tutorial into play. */
    void play(int mode) throws Exception {
        open(mode);
        // A tap on the tutorial starts play: state 1, with stat 1 at 3.
        host.tap(240, 600);
        assertTrue(host.waitUntil(() -> screen.state == 1 && game.getStat(1) == 3, 1000));
    }

    void tap(int[] at) throws InterruptedException {
        host.tap(at[0], at[1]);
    }

    /** Drags a belt fruit onto the box of its kind; false when none is within reach yet. */
    boolean sortOne() throws InterruptedException {
        // Takes copies because the game thread keeps changing these lists while the loop walks
        // them.
        Object[] drops = game.getDrops().toArray();
        for (Object o : game.getEffects(1).toArray()) {
            Effect fruit = (Effect) o;
            // The fruit's position is a private float field; it is read by reflection and cut to
            // int.
            int x = (int) (float) ReflectionHelpers.getField(fruit, "x");
            int y = (int) (float) ReflectionHelpers.getField(fruit, "y");
            for (Object d : drops) {
                int[] box = ((Drop) d).getState();
                // Only fruits with x between 60 and 300 are dragged; the target box is the drop
                // whose state[13] matches the fruit's param 1. The drop goes to the box centre:
                // for box[2..5] = 300, 500, 100, 80 that is 350, 540.
                if (x > 60 && x < 300 && box[13] == fruit.getParam(1)) {
                    host.drag(x + 4, y, box[2] + box[4] / 2, box[3] + box[5] / 2);
                    return true;
                }
            }
        }
        return false;
    }

    /** Sorts fruits until the fruit count (stat 9) reaches count. */
    void sortUntil(int count) throws InterruptedException {
        // Each check drags at most one fruit, then waitUntil sleeps 20 ms; the lambda cannot throw
        // InterruptedException, so it is wrapped. The whole sort gets 30 s.
        assertTrue(host.waitUntil(() -> {
            try {
                if (game.getStat(9) >= count)
                    return true;
                sortOne();
                return false;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }, 30000));
    }

    /** Leaves one life, so the saw's next cut ends the game. */
    void loseAllLivesButOne() {
        // Writes stats 3 and 6 directly so that one more loss triggers game over.
        game.stats[3] = 1;
        game.stats[6] = 1;
    }

    @Test
    public void mode0TutorialThenFruitsRideTheBeltAndSortingScores() throws Exception {
        play(0);
        // Effects list 1 holds the belt fruits; the first may take up to 4 s to appear.
        assertTrue(host.waitUntil(() -> game.getEffects(1).size() > 0, 4000));
        sortUntil(1);
        // After one sorted fruit, stat 4 (the score) must rise above 0 and stat 8 must reach at
        // least 1.
        assertTrue(host.waitUntil(() -> game.getStat(4) > 0, 1000));
        assertTrue(game.getStat(8) >= 1);
    }

    @Test
    public void theSawCutsAFruitAndAStarGoes() throws Exception {
        play(0);
        // Without any sorting, stat 6 must fall below its starting 5 within 20 s, and stat 3 must
        // then hold the same value.
        assertTrue(host.waitUntil(() -> game.getStat(6) < 5, 20000));
        assertEquals(game.getStat(6), game.getStat(3));
    }

    @Test
    public void aLevelEndsPastItsThresholdAndATapStartsTheNext() throws Exception {
        play(0);
        // Starting stat 8 at 4 makes one sorted fruit enough to end the level.
        game.stats[8] = 4;
        sortUntil(1);
        assertTrue(host.waitUntil(() -> screen.state == 2, 20000));
        // The result screen takes a tap once phaseTimers[2] reaches 2.
        assertTrue(host.waitUntil(() -> ((int[]) ReflectionHelpers.getField(screen, "phaseTimers"))[2] == 2, 5000));
        host.tap(240, 600);
        // The next level has stat 5 at 1 and three drops (boxes).
        assertTrue(host.waitUntil(() -> screen.state == 1 && game.getStat(5) == 1, 1000));
        assertEquals(3, game.getDrops().size());
    }

    @Test
    public void theThirdLevelsResultAsksForThePurchaseAndUnpaidGoesToTheMainMenu() throws Exception {
        play(0);
        // Stat 5 at 2 sets play to the third level; stat 8 at 25 lets one sorted fruit end it.
        game.stats[5] = 2;
        game.stats[8] = 25;
        sortUntil(1);
        assertTrue(host.waitUntil(() -> screen.state == 2
                && ((int[]) ReflectionHelpers.getField(screen, "phaseTimers"))[2] == 2, 25000));
        host.tap(240, 600);
        assertTrue(host.showing(MainMenuScreen.class));
        // With the unpaid answer, the tap sends play back to the main menu and the unlock flag
        // stays 0.
        assertEquals(0, new ConfigStore(host.activity).getTimeOpen());
    }

    @Test
    public void pausingTheAppOrThePauseButtonOrBackOpenThePauseMenu() throws Exception {
        play(0);
        // Pausing the activity stops mode 0's music; resuming restarts it and opens the pause
        // menu.
        host.controller.pause();
        assertFalse(MenuTest.music("Music/Game0.mp3").isPlaying());
        host.controller.resume();
        assertTrue(MenuTest.music("Music/Game0.mp3").isPlaying());
        assertTrue(host.waitUntil(() -> ReflectionHelpers.getField(screen, "pauseMenuOpen"), 1000));
        tap(RESUME);
        assertTrue(host.waitUntil(() -> !(boolean) ReflectionHelpers.getField(screen, "pauseMenuOpen")
                && game.getStat(1) == 3, 1000));

        // A score of 70 makes the restart visible, since restart must bring stat 4 back to 0. The
        // back key opens the pause menu along with a dialog, which is answered "no" before RESTART
        // is tapped.
        game.stats[4] = 70;
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.waitUntil(() -> ReflectionHelpers.getField(screen, "pauseMenuOpen"), 1000));
        host.dialog(android.app.AlertDialog.BUTTON_NEGATIVE);
        tap(RESTART);
        assertTrue(host.waitUntil(() -> game.getStat(1) == 3 && game.getStat(4) == 0, 1000));

        tap(PAUSE);
        assertTrue(host.waitUntil(() -> ReflectionHelpers.getField(screen, "pauseMenuOpen"), 1000));
        tap(MAIN_MENU);
        assertTrue(host.showing(MainMenuScreen.class));
    }

    @Test
    public void gameOverSavesAStrictlyHigherRecordShakesAndRestarts() throws Exception {
        play(0);
        game.stats[4] = 500;
        loseAllLivesButOne();
        assertTrue(host.waitUntil(() -> screen.state == 3, 20000));
        GameData.info.values[2] = 0;
        SaveHelper.load("Info", GameData.info);
        assertEquals(500, GameData.info.values[2]);
        // Game over with a new record must also shake the view: its private shakeIndex turns
        // non-negative.
        assertTrue(host.waitUntil(() -> (int) ReflectionHelpers.getField(host.gameView(), "shakeIndex") >= 0, 5000));

        // Gives the game-over screen time before the restart tap.
        host.waitFor(500);
        tap(OVER_RESTART);
        assertTrue(host.waitUntil(() -> screen.state == 1 && game.getStat(4) == 0, 1000));
        // The same 500 is not strictly higher than the saved 500, so newHighScore stays false.
        game.stats[4] = 500;
        loseAllLivesButOne();
        assertTrue(host.waitUntil(() -> screen.state == 3, 20000));
        assertFalse(ReflectionHelpers.getField(screen, "newHighScore"));

        // The game-over buttons are tapped only after phaseTimers[3] runs down to 0 or below.
        assertTrue(host.waitUntil(() -> ((int[]) ReflectionHelpers.getField(screen, "phaseTimers"))[3] <= 0, 8000));
        tap(OVER_MAIN_MENU);
        assertTrue(host.showing(MainMenuScreen.class));
        // The mode page then shows 500 as mode 0's record.
        host.tap(240, 262);
        assertEquals(500, (int) ReflectionHelpers.getField(GameView.getCurrentScreen(), "mode0Record"));
    }

    @Test
    public void mode1AsksForThePurchaseAtTheTutorialAndUnpaidGoesToTheMainMenu() throws Exception {
        open(1);
        // Without payment, the tap on mode 1's tutorial returns to the main menu and getTimeOpen1
        // stays 0.
        host.tap(240, 600);
        assertTrue(host.showing(MainMenuScreen.class));
        assertEquals(0, new ConfigStore(host.activity).getTimeOpen1());
    }

    @Test
    public void mode1PaidPlaysPestsThatScoreWhenTappedAndCountAtGameOver() throws Exception {
        // With answer 0 the purchase succeeds: getTimeOpen1 becomes 1, the tutorial stays (state
        // 0), and a second tap starts play.
        PayHelper.answerWith(0);
        open(1);
        host.tap(240, 600);
        assertEquals(1, new ConfigStore(host.activity).getTimeOpen1());
        assertEquals(0, screen.state);
        host.tap(240, 600);
        assertTrue(host.waitUntil(() -> screen.state == 1, 1000));

        // Zeroing the spawner's next spawn time makes a pest come at once instead of after the
        // usual delay.
        ReflectionHelpers.setField(GameEngine.getSpawner(), "nextSpawnTime", 0L);
        assertTrue(host.waitUntil(() -> game.getNotes().size() > 0, 2000));
        Beat pest = (Beat) game.getNotes().get(0);
        // The live state array of the pest: reads after this point see the game thread's updates.
        // state[7] and state[8] are its x and y; state[4] is 0 when it walks right.
        int[] state = ReflectionHelpers.getField(pest, "state");
        int x0 = state[7];
        host.waitFor(200);
        // It walks from its edge of the pest area into it.
        assertTrue(state[4] == 0 ? state[7] > x0 : state[7] < x0);
        // With state[2] at 1, the first tap lowers it to 0 and leaves the pest; the second removes
        // it, counts one hit in stat 10 and adds at least 320 to the score.
        state[2] = 1;
        int score = game.getStat(4);
        tapPest(state);
        assertEquals(0, state[2]);
        assertTrue(game.getNotes().contains(pest));
        tapPest(state);
        assertFalse(game.getNotes().contains(pest));
        assertEquals(1, game.getStat(10));
        assertTrue(host.waitUntil(() -> game.getStat(4) >= score + 200 + 120, 2000));

        loseAllLivesButOne();
        assertTrue(host.waitUntil(() -> screen.state == 3, 20000));
        // Game-over popup animator 2 must carry the one hit in its state[5].
        PopupAnimator hits = ((PopupAnimator[]) ReflectionHelpers.getField(screen, "animators"))[2];
        assertEquals(1, ((int[]) ReflectionHelpers.getField(hits, "state"))[5]);
    }

    /** Taps a walking pest a little ahead of where it is. */
    void tapPest(int[] state) throws InterruptedException {
        // Aims 10 px ahead in its walking direction, since the pest keeps moving while the tap is
        // delivered.
        host.tap(state[7] + (state[4] == 0 ? 10 : -10), state[8]);
    }
}
