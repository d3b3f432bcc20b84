package com.ly.a08.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.ly.a08.MainActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images from the assets and draws them turned, mirrored and scaled. Drawing is immediate,
 * so everything drawn shows in the frame it is drawn in.
 */
public final class ImageLoader {
    /** Extra gap in pixels between the digits of a number; MainActivity sets it by screen size. */
    public static int drawOffset = 0;

    public static Bitmap loadImage(String path) throws IOException {
        InputStream in = MainActivity.getAppContext().getAssets().open(path);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IOException("not an image: " + path);
            return bitmap;
        } finally {
            in.close();
        }
    }

    /** Draws the bitmap centred on (x, y), mirrored left to right when flip, turned by angle degrees. */
    public static void drawRotated(GameCanvas g, Bitmap bitmap, int x, int y, boolean flip, float angle, float scale) {
        if (bitmap == null)
            return;
        drawRegion(g, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 0x10010, x, y, flip, angle, scale);
    }

    /** Draws the region (sx, sy, sw, sh) of the bitmap placed by anchor at (x, y). */
    public static void drawRegion(GameCanvas g, Bitmap bitmap, int sx, int sy, int sw, int sh, int anchor,
                                  int x, int y, boolean flip, float angle, float scale) {
        if (bitmap == null)
            return;
        Canvas canvas = g.getCanvas();
        int w = (int) (sw * scale), h = (int) (sh * scale);
        int left = GameCanvas.anchorX(x, w, anchor), top = GameCanvas.anchorY(y, h, anchor);
        Matrix matrix = g.getMatrix();
        matrix.reset();
        if (flip)
            matrix.postScale(-1, 1, left + w / 2f, top + h / 2f);
        matrix.postRotate(angle, left + w / 2f, top + h / 2f);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, new Rect(sx, sy, sx + sw, sy + sh), new Rect(left, top, left + w, top + h), g.getPaint());
        canvas.restore();
    }

    /** Starts a frame on a cleared canvas. */
    public static void beginFrame(GameCanvas g) {
        g.getCanvas().drawColor(Color.BLACK);
    }

    /** Nothing is queued, so there is nothing to draw here. */
    public static void flush(GameCanvas g) {
    }
}
