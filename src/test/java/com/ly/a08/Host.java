package com.ly.a08;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ly.a08.game.GameView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part of a device, for the start and the tests: it runs MainActivity with the
 * manifest's orientation applied, gives the game view's surface a canvas backed by a bitmap of the
 * screen, calls the surface callbacks, answers MediaPlayer for the app's sound files, and idles the
 * main looper while the game loop runs in real time. Needs @Config(shadows = Host.Surface.class)
 * and @GraphicsMode(NATIVE).
 */
public final class Host {
    /** The last frame posted to any surface. */
    static Bitmap screen;

    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static final class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        private Bitmap back;

        @Override
        public Canvas lockCanvas() {
            if (back == null)
                back = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(back);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (Host.class) {
                new Canvas(screen).drawBitmap(back, 0, 0, null);
            }
        }
    }

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    Host() throws PackageManager.NameNotFoundException {
        ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.get();
        // A device applies the manifest's orientation before onCreate; Robolectric leaves it unset.
        activity.setRequestedOrientation(activity.getPackageManager()
                .getActivityInfo(new ComponentName(activity, MainActivity.class), 0).screenOrientation);
        controller.setup();
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = gameView().getHolder();
        for (SurfaceHolder.Callback callback : ((Holder) holder).getCallbacks())
            callback.surfaceCreated(holder);
    }

    GameView gameView() {
        return (GameView) ((ViewGroup) activity.findViewById(R.id.screen_main)).getChildAt(0);
    }

    /** Lets the game run for ms milliseconds of real time, handling the main thread's messages. */
    void waitFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Waits until the condition holds, at most ms milliseconds; true if it held. */
    boolean waitUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            waitFor(20);
        }
        return true;
    }

    /** Waits up to a second for the game view to show a scene of that class, entered. */
    boolean showing(Class<?> scene) throws InterruptedException {
        return waitUntil(() -> scene.isInstance(GameView.getCurrentScreen()) && !GameView.getCurrentScreen().inactive, 1000);
    }

    private void touch(int action, int x, int y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        gameView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        waitFor(120);
    }

    void tap(int x, int y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 5; i++)
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    void key(int keyCode) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        waitFor(120);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitFor(120);
    }

    /** Presses a button of the latest dialog: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    void dialog(int which) throws InterruptedException {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        waitFor(200);
    }

    void saveScreen(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            synchronized (Host.class) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Ends the play loop, if any, and the game loop, as the exit dialog's yes does. */
    void stop() throws InterruptedException {
        if (com.ly.a08.game2.GameEngine.getInstance() != null)
            com.ly.a08.game2.GameEngine.getInstance().stop();
        waitFor(200);
        GameView.stopRunning();
        waitFor(200);
    }
}
