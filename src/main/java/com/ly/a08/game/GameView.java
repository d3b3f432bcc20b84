/*
 * Runs the game loop on its own thread and shows one Scene at a time on a SurfaceView. Input
 * callbacks only store the latest key and touch event under the view's lock. Each frame the loop
 * either switches to a requested scene, or feeds those events to the current scene, updates it and
 * draws it through a shared GameCanvas. The constructor sets a static instance that backs every
 * static helper, so the view must exist before any helper is called. Clock helpers leave out time
 * spent paused.
 */
package com.ly.a08.game;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ly.a08.MainActivity;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.ImageLoader;
import com.ly.a08.engine.SoundManager;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Shake offsets, with row 0 for x and row 1 for y; each entry is -1, 0 or 1 and is scaled by 3
     * pixels when drawn, read from index 7 down to 0.
     */
    private static final int shakeOffsets[][];
    private static long timeOffset = 0L;
    /**
     * Wall-clock start of the current pause, set by setPaused(true); totalPausedMillis sums the
     * finished pauses and is subtracted by getClock and getGameTime.
     */
    private static long pauseStartMillis = 0L;
    private static long totalPausedMillis = 0L;
    private static GameView instance = null;
    /**
     * One off-screen frame, shared by all instances and sized from GameConfig, used only while a
     * shake runs.
     */
    private static final Bitmap frameBuffer = Bitmap.createBitmap(GameConfig.bufferWidth, GameConfig.bufferHeight, Bitmap.Config.ARGB_8888);
    private static final Canvas frameCanvas = new Canvas(frameBuffer);
    private boolean paused;
    private boolean running;
    private boolean drawEnabled;
    private int gameSpeed;
    private Thread thread;
    private SurfaceHolder surfaceHolder;
    private GameCanvas gameCanvas;
    private Scene screen;
    /**
     * Scene asked for by setNextScreen; screenPending tells the loop to switch to it on its next
     * frame.
     */
    private Scene nextScreen;
    private Canvas lockedCanvas;
    private Paint paint;
    private Matrix matrix;
    private Vibrator vibrator;
    private KeyEvent lastKeyEvent;
    private MotionEvent lastMotionEvent;
    private int frameIndex;
    private boolean screenPending;
    /**
     * Target frame length in milliseconds; the loop sleeps away whatever part of it a frame did
     * not use.
     */
    private int frameDelay;
    private static int counter = 0;
    /**
     * Next shakeOffsets column to draw with, or -1 when no shake runs.
     */
    private int shakeIndex;

    public GameView(MainActivity activity) {
        super(activity);
        running = true;
        paused = false;
        screenPending = false;
        drawEnabled = true;
        gameSpeed = 20;
        frameDelay = 50;
        frameIndex = 0;
        thread = null;
        shakeIndex = -1;
        surfaceHolder = null;
        gameCanvas = null;
        screen = null;
        nextScreen = null;
        lockedCanvas = null;
        paint = null;
        matrix = null;
        vibrator = null;
        lastKeyEvent = null;
        lastMotionEvent = null;
        // Set before anything else, so the static helpers reach this view; building another view
        // replaces it.
        instance = this;
        vibrator = MainActivity.getVibrator();
        paint = new Paint();
        // Reads the default text size into GameConfig and sets it again, so GameCanvas measures
        // its font height with the same value.
        GameConfig.textSize = (int) paint.getTextSize();
        paint.setTextSize(GameConfig.textSize);
        matrix = new Matrix();
        matrix.reset();
        gameCanvas = new GameCanvas();
        gameCanvas.setPaint(paint);
        gameCanvas.setMatrix(matrix);
        GameConfig.fontHeight = gameCanvas.getFontHeight();
        // Half the font height by one right shift; for example 19 gives 9.
        GameConfig.halfFontHeight = GameConfig.fontHeight >> 1;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setFocusable(true);
        // Saved options override the current vibrate, sound and music settings; a missing key
        // keeps the current value, and vibration defaults to on.
        GameConfig.vibrateEnabled = MainActivity.getPrefs("Options").getBoolean(
                "OptionsConcussion", true);
        SoundManager.soundVolume = MainActivity.getPrefs("Options").getInt("OptionsSound", SoundManager.soundVolume);
        SoundManager.musicVolume = MainActivity.getPrefs("Options").getInt("OptionsMusic", SoundManager.musicVolume);
        GameConfig.soundEnabled = MainActivity.getPrefs("Options").getBoolean("OptionsYinxiao", GameConfig.soundEnabled);
    }

    /**
     * Wall-clock time minus all finished pauses, so a timer based on it stops while paused; after
     * pauses totalling 2000 ms it runs 2000 ms behind currentTimeMillis.
     */
    public static long getClock() {
        return System.currentTimeMillis() - totalPausedMillis;
    }

    /**
     * Only records the request; the game thread makes the switch at the start of its next frame,
     * so the current scene keeps running until then.
     */
    public static void setNextScreen(Scene scene) {
        instance.nextScreen = scene;
        instance.screenPending = true;
    }

    public static void setPaused(boolean flag) {
        instance.paused = flag;
        // With no current scene only the flag changes, and no pause time is recorded.
        if (instance.screen != null)
            if (flag) {
                pauseStartMillis = System.currentTimeMillis();
                instance.screen.onPause();
            } else {
                // A resume with no recorded pause start uses the current time, so it adds 0
                // instead of the whole wall-clock time.
                if (pauseStartMillis == 0L)
                    pauseStartMillis = System.currentTimeMillis();
                totalPausedMillis += System.currentTimeMillis() - pauseStartMillis;
                instance.screen.onResume();
            }
    }

    /**
     * Only the latest key event is kept; the game thread reads it and clears it under the same
     * lock, so an event that arrives between frames replaces one not yet handled.
     */
    @Override
    public final synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        lastKeyEvent = event;
        return true;
    }

    /**
     * Long-press, multiple and shortcut key events are consumed and never reach the scene.
     */
    @Override
    public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public final boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return true;
    }

    @Override
    public final synchronized boolean onKeyPreIme(int keyCode, KeyEvent event) {
        lastKeyEvent = event;
        return true;
    }

    @Override
    public final boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public final synchronized boolean onKeyUp(int keyCode, KeyEvent event) {
        lastKeyEvent = event;
        // The volume keys step the volume by volumeStep.
        if (KeyEvent.ACTION_UP == event.getAction())
            switch (keyCode) {
                default:
                    break;

                case KeyEvent.KEYCODE_VOLUME_UP:
                    SoundManager.changeVolume(SoundManager.volumeStep);
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    SoundManager.changeVolume(-SoundManager.volumeStep);
                    break;
            }
        return true;
    }

    @Override
    public final synchronized boolean onTouchEvent(MotionEvent event) {
        lastMotionEvent = event;
        return true;
    }

    public static long getGameTime() {
        return System.currentTimeMillis() - totalPausedMillis - timeOffset;
    }

    /**
     * Starts at the last column, so a shake lasts eight drawn frames.
     */
    public static void startShake() {
        instance.shakeIndex = shakeOffsets[0].length - 1;
    }

    public static void vibrate() {
        instance.vibrator.vibrate(500L);
    }

    public static AssetManager getAssets() {
        return instance.getResources().getAssets();
    }

    public static Matrix resetMatrix() {
        instance.matrix.reset();
        return instance.matrix;
    }

    public static int getGameSpeed() {
        return instance.gameSpeed;
    }

    public static Scene getCurrentScreen() {
        return instance.screen;
    }

    @Override
    public final void run() {
        try {
            while (running) {
                // While paused the loop only sleeps in frameDelay steps; nothing is updated or
                // drawn and no events are consumed.
                while (paused)
                    Thread.sleep(frameDelay);
                final long oldTime = System.currentTimeMillis();
                frameIndex++;
                if (screenPending) {
                    // Cleared before the read, so a request made during the switch is kept.
                    screenPending = false;
                    Scene nextScene = nextScreen;
                    // The old scene gets onExit and is dropped only if it has marked itself
                    // finished; otherwise it is replaced without onExit and keeps its state. The
                    // switching frame does no update or drawing.
                    if (screen != null && screen.finished) {
                        screen.onExit();
                        screen = null;
                        System.gc();
                    }
                    screen = nextScene;
                    // onEnter runs only for a scene still flagged inactive, so entering an already
                    // active scene again does not set it up again.
                    if (nextScene.inactive)
                        nextScene.onEnter();
                } else if (screen != null) {
                    // Touch, key, update and draw each check finished again, because a handler
                    // earlier in the same frame may end the scene.
                    if (screen != null && lastMotionEvent != null && !screen.finished) {
                        final MotionEvent motionEvent = lastMotionEvent;
                        int nEvt = motionEvent.getAction();
                        // A hover move is rewritten as ACTION_UP and delivered on the next frame.
                        if (MotionEvent.ACTION_HOVER_MOVE == nEvt)
                            motionEvent.setAction(MotionEvent.ACTION_UP);
                        else {
                            screen.onTouch(motionEvent);
                            // A touch is delivered again every frame until its ACTION_UP has been
                            // handled. A newer touch that came in meanwhile is kept.
                            if (nEvt == MotionEvent.ACTION_UP)
                                synchronized (this) {
                                    if (lastMotionEvent == motionEvent)
                                        lastMotionEvent = null;
                                }
                        }
                    }
                    if (screen != null && lastKeyEvent != null && !screen.finished) {
                        final KeyEvent keyEvent = lastKeyEvent;
                        screen.onKey(keyEvent);
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP)
                            synchronized (this) {
                                if (lastKeyEvent == keyEvent)
                                    lastKeyEvent = null;
                            }
                    }
                    if (screen != null && !screen.finished)
                        screen.update();
                    if (drawEnabled && screen != null && !screen.finished) {
                        lockedCanvas = surfaceHolder.lockCanvas();
                        // lockCanvas returns null when the surface is not available, and the frame
                        // is then not drawn.
                        if (lockedCanvas != null) {
                            // Example: at index 7 the offsets are x 0 and y 1, so the whole frame
                            // is drawn 3 pixels lower.
                            if (shakeIndex >= 0) {
                                // render off-screen, then blit with the current offset
                                gameCanvas.setCanvas(frameCanvas);
                                ImageLoader.beginFrame(gameCanvas);
                                screen.draw(gameCanvas);
                                lockedCanvas.drawBitmap(frameBuffer,
                                        shakeOffsets[0][shakeIndex] * 3,
                                        shakeOffsets[1][shakeIndex] * 3, paint);
                                shakeIndex--;
                            } else {
                                gameCanvas.setCanvas(lockedCanvas);
                                ImageLoader.beginFrame(gameCanvas);
                                screen.draw(gameCanvas);
                            }
                            surfaceHolder.unlockCanvasAndPost(lockedCanvas);
                        }
                    }
                }
                long elapsed = System.currentTimeMillis() - oldTime;
                // Sleeps the rest of the frame budget, at least 1 ms; with frameDelay 50, a 12 ms
                // frame sleeps 38 ms and a 60 ms frame sleeps 1 ms.
                Thread.sleep(elapsed >= frameDelay ? 1L : frameDelay - elapsed);
            }
        } catch (Exception exception) {
            // An exception from a scene, or an interrupt during a sleep, ends the loop and falls
            // through to saveAndExit.
            exception.printStackTrace();
        }
        MainActivity.saveAndExit();
    }

    /**
     * Takes effect at the top of the next pass; a paused loop keeps sleeping until it is unpaused.
     */
    public static void stopRunning() {
        instance.running = false;
    }

    /**
     * Hands the exit to the activity as a message with what 3, without stopping the loop here.
     */
    public static void requestExit() {
        Message msg = new Message();
        msg.what = 3;
        MainActivity.postMessage(msg);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // thread is never cleared, so a recreated surface does not start a second loop.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    }

    static {
        // Entries left unset stay 0, so columns 1 and 5 move only sideways and columns 3 and 7
        // move only up or down.
        int offsets[][] = new int[2][];
        int xOffsets[] = new int[8];
        xOffsets[0] = -1;
        xOffsets[1] = 1;
        xOffsets[2] = -1;
        xOffsets[4] = 1;
        xOffsets[5] = -1;
        xOffsets[6] = 1;
        offsets[0] = xOffsets;
        int yOffsets[] = new int[8];
        yOffsets[0] = -1;
        yOffsets[2] = 1;
        yOffsets[3] = -1;
        yOffsets[4] = 1;
        yOffsets[6] = -1;
        yOffsets[7] = 1;
        offsets[1] = yOffsets;
        shakeOffsets = offsets;
    }
}
