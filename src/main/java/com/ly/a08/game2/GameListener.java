package com.ly.a08.game2;

/**
 * What the engine asks of the play screen. GameScreen implements it.
 */
public interface GameListener {
    void hidePauseMenu();

    void restartLevel();

    void showPauseMenu();

    void setupAnimators();

    void setupStatisticsMenu();

    void openNextScreen();
}
