/*
 * Shows a main page and a mode-selection page as two levels of one scene, laid out by a
 * MenuController whose pages supply the button rectangles. load fetches the bitmaps, the layout
 * and the audio. onEnter then reads the saved records, builds the button-to-action tables and
 * caches both pages' rectangles. So load must run before onEnter, and onEnter before any touch or
 * draw. A touch acts on the first rectangle that contains it, and only on release.
 */
package com.ly.a08.game;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a08.game2.GameData;
import com.ly.a08.game2.PlayMode;
import com.ly.a08.game2.ResourceUtil;
import com.ly.a08.game2.SaveHelper;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.HitTest;
import com.ly.a08.engine.ImageLoader;
import com.ly.a08.engine.SoundManager;
import com.ly.a08.ui.MenuController;
import com.ly.a08.ui.MenuFile;

import java.io.IOException;

public final class MainMenuScreen extends Scene {
    /**
     * Height of one label strip in btnTextBitmap, which holds three labels stacked vertically.
     */
    private int btnHeight;
    private Bitmap btnTextBitmap;
    private Bitmap btnBgBitmap;
    private MenuController menuController;
    /**
     * Last pressed button index for each menu level, indexed by menuLevel.
     */
    private int[] selectedIndices;
    /**
     * Maps a main-page button index to the action code the touch switch runs; index 0 is the title
     * and maps to 0, which has no case.
     */
    private int[] mainButtonActions;
    /**
     * Same for the mode page: actions 0 and 1 start a game, 4 goes back, and the record slots 2
     * and 3 have no case.
     */
    private int[] modeButtonActions;
    /**
     * Each rectangle is {x, y, width, height}, as read by HitTest.contains and by the centring in
     * draw.
     */
    private int[][] mainButtonRects;
    private int[][] modeButtonRects;
    private Bitmap titleBitmap;
    private Bitmap mode0Bitmap;
    private Bitmap mode1Bitmap;
    private Bitmap backBitmap;
    private Bitmap numBitmap;
    /**
     * Saved best results for the two modes; 0 or less hides the number.
     */
    private int mode0Record;
    private int mode1Record;
    private int btnWidth;
    /**
     * 0 for the main page and 1 for the mode page; it also matches the MenuController page shown.
     */
    private int menuLevel;

    public MainMenuScreen() {
    }

    @Override
    public final void load() {
        // If a load throws, that bitmap and the ones after it stay unassigned, and the error is
        // only printed.
        try {
            titleBitmap = ImageLoader.loadImage(GameConfig.assetPath + "/MainMenu" + "/Title" + ".png");
            btnBgBitmap = ImageLoader.loadImage(GameConfig.assetPath + "/MainMenu" + "/BtnBG" + ".png");
            btnTextBitmap = ImageLoader.loadImage(GameConfig.assetPath + "/MainMenu" + "/BtnText" + ".png");
            backBitmap = ImageLoader.loadImage(GameConfig.assetPath + "/Public" + "/BtnBack" + ".png");
            mode0Bitmap = ImageLoader.loadImage(GameConfig.assetPath + "/ModeMenu" + "/BtnMode0" + ".png");
            mode1Bitmap = ImageLoader.loadImage(GameConfig.assetPath + "/ModeMenu" + "/BtnMode1" + ".png");
            numBitmap = ImageLoader.loadImage(GameConfig.assetPath + "/Public" + "/Num0" + ".png");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        String uiName = GameConfig.assetPath + "/MainMenu" + "/MainMenuUI";
        // The layout comes from a .anu file plus its .txt text and is centred on the screen
        // centre.
        menuController = new MenuController(
                new MenuFile(uiName + ".anu", ResourceUtil.loadText(uiName + ".txt"), (byte) 0)
                , GameConfig.centerX, GameConfig.centerY
        );
        SoundManager.playMusic("Music/MainMenu.mp3");
        SoundManager.loadSound("Sound/Click.mp3");
    }

    @Override
    public final void onKey(KeyEvent keyevent) {
        if (inactive)
            return;
        switch (menuLevel) {
            case 0:
                break;
        }
    }

    @Override
    public final void onTouch(MotionEvent motionevent) {
        int action;
        if (inactive)
            return;
        action = motionevent.getAction();
        switch (menuLevel) {
            case 0: {
                int x = (int) motionevent.getX();
                int y = (int) motionevent.getY();
                // Index 0 is the title, so the scan starts at 1; it stops at the first rectangle
                // that contains the point, whether or not the touch was a release.
                for (int i = 1; i < 6; i++) {
                    int rect[] = mainButtonRects[i];
                    if (HitTest.contains(x, y, rect[0], rect[1], rect[2], rect[3])) {
                        // A button fires on release; down and move only stop the scan.
                        if (MotionEvent.ACTION_UP == action) {
                            SoundManager.playSound("Sound/Click.mp3");
                            selectedIndices[menuLevel] = i;
                            // Example: releasing on rectangle 3 gives action 3 and queues a
                            // HelpScene that gets this menu; the switch happens on the game
                            // thread's next frame.
                            switch (mainButtonActions[selectedIndices[menuLevel]]) {
                                case 1:
                                    // Moves to the mode page; its rectangles were cached in
                                    // onEnter, so only the layout page changes.
                                    menuLevel++;
                                    menuController.setPage(1);
                                    break;

                                case 2:
                                    GameView.setNextScreen(new OptionsScene(this));
                                    break;

                                case 3:
                                    System.out.println(3);
                                    GameView.setNextScreen(new HelpScene(this));
                                    break;

                                case 4:
                                    GameView.setNextScreen(new AboutScene(this));
                                    break;

                                case 5:
                                    GameView.requestExit();
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
            }

            case 1: {
                int x = (int) motionevent.getX();
                int y = (int) motionevent.getY();
                for (int j = 0; j < 5; j++) {
                    int rect[] = modeButtonRects[j];
                    if (HitTest.contains(x, y, rect[0], rect[1], rect[2], rect[3])) {
                        if (MotionEvent.ACTION_UP == action) {
                            SoundManager.playSound("Sound/Click.mp3");
                            selectedIndices[menuLevel] = j;
                            // j now holds the action, but the break after the hit ends the loop,
                            // so reusing it does not disturb the scan.
                            j = modeButtonActions[selectedIndices[menuLevel]];
                            switch (j) {
                                case 0:
                                case 1:
                                    // Marked finished, so the game loop stops feeding this scene
                                    // input, updates and draws, and calls onExit when another
                                    // scene replaces it.
                                    finished = true;
                                    PlayMode.start(j);
                                    break;

                                case 4:
                                    menuLevel--;
                                    menuController.setPage(0);
                                    break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void draw(GameCanvas gamecanvas) {
        if (inactive)
            return;
        switch ( menuLevel) {
            case 0: {
                menuController.draw(gamecanvas, GameConfig.centerX, GameConfig.centerY);
                int titleRect[] = mainButtonRects[0];
                gamecanvas.drawImage(titleBitmap, titleRect[0], titleRect[1], 4097);
                // Draws the two labelled buttons, each centred in its rectangle: the background
                // first, then strip i-1 of btnTextBitmap; with btnHeight 40, button 2 uses the
                // strip starting at y 40.
                for (int i = 1; i < 3; i++) {
                    int buttonRect[] = mainButtonRects[i];
                    int centerX = buttonRect[0] + (buttonRect[2] >> 1);
                    int centerY = buttonRect[1] + (buttonRect[3] >> 1);
                    gamecanvas.drawImage(btnBgBitmap, centerX, centerY, 65552);
                    ImageLoader.drawRegion(gamecanvas, btnTextBitmap, 0, (i - 1) * btnHeight, btnWidth, btnHeight, 65552, centerX, centerY, false, 0.0F, 1.0F);
                }

                int backRect[] = mainButtonRects[5];
                gamecanvas.drawImage(backBitmap, backRect[0], backRect[1], 4097);
                break;
            }

            case 1: {
                menuController.draw(gamecanvas, GameConfig.centerX, GameConfig.centerY);
                int mode0Rect[] = modeButtonRects[0];
                gamecanvas.drawImage(mode0Bitmap, mode0Rect[0], mode0Rect[1], 4097);
                int mode1Rect[] = modeButtonRects[1];
                gamecanvas.drawImage(mode1Bitmap, mode1Rect[0], mode1Rect[1], 4097);
                // Each record is drawn centred in its own slot, rectangles 2 and 3 of the mode
                // page.
                if (mode0Record > 0) {
                    int recordRect[] = modeButtonRects[2];
                    ResourceUtil.drawNumber(gamecanvas, numBitmap, mode0Record, recordRect[0] + (recordRect[2] >> 1), recordRect[1] + (recordRect[3] >> 1), 65552);
                }
                if (mode1Record > 0) {
                    int recordRect[] = modeButtonRects[3];
                    ResourceUtil.drawNumber(gamecanvas, numBitmap, mode1Record, recordRect[0] + (recordRect[2] >> 1), recordRect[1] + (recordRect[3] >> 1), 65552);
                }
                int backRect[] = modeButtonRects[4];
                gamecanvas.drawImage(backBitmap, backRect[0], backRect[1], 4097);
                break;
            }
        }
    }

    @Override
    public final void unload() {
        // Drops the bitmaps, releases the layout and stops the menu music; menuController is then
        // null, so onEnter or draw must not run until load runs again.
        titleBitmap = null;
        btnBgBitmap = null;
        btnTextBitmap = null;
        backBitmap = null;
        mode0Bitmap = null;
        mode1Bitmap = null;
        numBitmap = null;
        menuController.release();
        menuController = null;
        SoundManager.stopMusic("Music/MainMenu.mp3");
    }

    @Override
    public final void update() {
        if (inactive) ;
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // Reads the saved Info block on every entry, so the records match the latest save each
        // time the menu is shown.
        SaveHelper.load("Info", GameData.info);
        mode0Record = GameData.info.values[2];
        mode1Record = GameData.info.values[3];
        selectedIndices = new int[2];
        mainButtonActions = new int[6];
        mainButtonActions[1] = 1;
        mainButtonActions[2] = 2;
        mainButtonActions[3] = 3;
        mainButtonActions[4] = 4;
        mainButtonActions[5] = 5;
        modeButtonActions = new int[5];
        modeButtonActions[1] = 1;
        modeButtonActions[2] = 2;
        modeButtonActions[3] = 3;
        modeButtonActions[4] = 4;
        // Page 0's rectangles are read first, then page 1 is selected to read the mode page; page
        // 0 is restored at the end, so the menu opens on its main page.
        mainButtonRects = new int[6][];
        for (int i = 0; i < 6; i++)
            mainButtonRects[i] = menuController.getRect(i);

        menuController.setPage(1);
        modeButtonRects = new int[6][];
        for (int j = 0; j < 6; j++)
            modeButtonRects[j] = menuController.getRect(j);

        // Needs btnTextBitmap already loaded; its height splits into three strips, so 150 pixels
        // gives btnHeight 50.
        btnWidth = btnTextBitmap.getWidth();
        btnHeight = btnTextBitmap.getHeight() / 3;
        menuController.setPage(0);
        // Clears inactive so that onKey, onTouch and draw stop returning early.
        inactive = false;
    }

    @Override
    public final void onExit() {
        // Frees the action and rectangle tables; onEnter must run again before the next touch or
        // draw.
        super.onExit();
        selectedIndices = null;
        mainButtonActions = null;
        modeButtonActions = null;
        mainButtonRects = null;
        modeButtonRects = null;
    }

    /**
     * Called through GameView.setPaused when this is the current scene; onResume restarts the same
     * track with playMusic.
     */
    @Override
    public final void onPause() {
        SoundManager.pauseMusic("Music/MainMenu.mp3");
    }

    @Override
    public final void onResume() {
        SoundManager.playMusic("Music/MainMenu.mp3");
    }

}
