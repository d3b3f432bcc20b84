package com.ly.a08.ui;

import android.graphics.Paint;

import com.ly.a08.engine.GameCanvas;

import java.util.ArrayList;

/**
 * Shows one frame of one action of a MenuFile and hands out its rects, offset by the
 * controller's own x, y.
 */
public final class MenuController {
    private MenuFile file;
    private final int x, y;
    private int action, frame;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuController(MenuFile file, int x, int y) {
        this.file = file;
        this.x = x;
        this.y = y;
        this.action = file.firstAction;
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    private ArrayList<int[]>[] current() {
        return file.actions.get(action).get(frame);
    }

    /** Picks the action (page) and shows its first frame. */
    public void setPage(int action) {
        this.action = action;
        this.frame = 0;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFrameCount() {
        return file.actions.get(action).size();
    }

    /** {x, y, width, height} of rect i of the current frame. */
    public int[] getRect(int i) {
        int[] r = current()[0].get(i);
        return new int[] {r[1] + x, r[2] + y, r[3], r[4]};
    }

    public void draw(GameCanvas g, int drawX, int drawY) {
        for (int[] p : current()[1]) {
            if (p[0] == 1) {
                paint.setColor(p[5]);
                g.getCanvas().drawRect(p[1] + drawX, p[2] + drawY, p[1] + drawX + p[3], p[2] + drawY + p[4], paint);
            } else {
                paint.setColor(p[4]);
                paint.setTextSize(p[3]);
                Paint.FontMetrics fm = paint.getFontMetrics();
                g.getCanvas().drawText(file.lines[p[5]], p[1] + drawX, p[2] + drawY - (fm.ascent + fm.descent) / 2, paint);
            }
        }
    }

    public void release() {
        file = null;
    }
}
