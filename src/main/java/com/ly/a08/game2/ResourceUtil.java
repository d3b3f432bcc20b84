package com.ly.a08.game2;

import android.graphics.Bitmap;

import com.ly.a08.MainActivity;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceUtil {
    /** A text file of the assets, or "" when it can't be read. */
    public static String loadText(String path) {
        try {
            InputStream in = MainActivity.getAppContext().getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Draws number with the digit strip (0 to 9 in ten equal cells), the whole number placed by
     * anchor at (x, y).
     */
    public static void drawNumber(GameCanvas g, Bitmap strip, int number, int x, int y, int anchor) {
        if (strip == null)
            return;
        String digits = String.valueOf(number);
        int w = strip.getWidth() / 10, h = strip.getHeight();
        int step = w + ImageLoader.drawOffset;
        int total = step * digits.length() - ImageLoader.drawOffset;
        int left = GameCanvas.anchorX(x, total, anchor);
        for (int i = 0; i < digits.length(); i++)
            ImageLoader.drawRegion(g, strip, (digits.charAt(i) - '0') * w, 0, w, h, anchor & 0x110000 | 0x1,
                    left + i * step, y, false, 0f, 1f);
    }
}
