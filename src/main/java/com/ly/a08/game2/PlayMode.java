package com.ly.a08.game2;

import android.view.SurfaceHolder;

import com.ly.a08.game.GameScreen;
import com.ly.a08.game.GameView;

/**
 * Starts play in a mode. It is also the callback of MainActivity's second surface, which shows no
 * scene of its own: the game runs in GameView.
 */
public final class PlayMode implements SurfaceHolder.Callback {
    private static final PlayMode instance = new PlayMode();

    public static PlayMode getInstance() {
        return instance;
    }

    public static void start(int mode) {
        GameView.setNextScreen(new GameScreen(mode));
    }

    public static void setPaused(boolean paused) {
        GameView.setPaused(paused);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
