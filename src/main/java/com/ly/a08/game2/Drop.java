package com.ly.a08.game2;

import android.graphics.Bitmap;

import com.ly.a08.base.Sprite;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.ImageLoader;

import java.util.Vector;

/**
 * A box in one slot, taking one fruit kind, with its role standing on top. It wobbles and the
 * role jumps when a fruit lands in it.
 */
public final class Drop extends Sprite {
    /**
     * One entry a frame of the landing animation: box angle, box dip and role jump.
     */
    private static int[] wobble = {6, -6, 4, -4, 2, -2, 0};
    private static int[] dip = {4, 3, 2, 1, 0, 0, 0};
    private static int[] jump = {-6, -12, -16, -12, -6, -2, 0};
    /**
     * Slots: 0 slot id, 1 landing frame, 2..5 slot x, y, w, h, 6 box angle, 7 role upside down, 10
     * box y offset, 11 role y offset, 12 role resting offset, 13 fruit kind (negative: none).
     */
    private int[] state = new int[14];

    /**
     * Called each time the drop is taken from the pool: takes a free slot and the first kind of
     * the order that no active drop shows yet.
     */
    public final void reset() {
        GameEngine engine = GameEngine.getInstance();
        for (int i = 0; i < this.state.length; i++) {
            this.state[i] = 0;
        }
        this.state[0] = engine.takeId();
        System.arraycopy(engine.getLevelRow(2 + this.state[0]), 0, this.state, 2, 4);
        // The role stands on the box's top edge.
        this.state[12] = -(this.state[5] >> 1) - 10;
        this.state[11] = this.state[12];
        this.state[1] = wobble.length;
        int[] order = engine.getOrder();
        Vector drops = engine.getDrops();
        this.state[13] = -1;
        for (int i = 0; i < order.length && this.state[13] < 0; i++) {
            boolean taken = false;
            for (int j = drops.size() - 1; j >= 0; j--) {
                if (((Drop) drops.get(j)).state[13] == order[i]) {
                    taken = true;
                }
            }
            if (!taken) {
                this.state[13] = order[i];
            }
        }
    }

    public final void update() {
        int i = this.state[1];
        if (i < wobble.length) {
            this.state[6] = wobble[i];
            this.state[10] = dip[i];
            this.state[11] = this.state[12] + jump[i];
            // The role turns over at the top of its jump.
            this.state[7] = (2 == i || 3 == i) ? 1 : 0;
            this.state[1] = i + 1;
        }
    }

    /**
     * Starts the landing animation.
     */
    final void land() {
        this.state[1] = 0;
    }

    public final int[] getState() {
        return this.state;
    }

    /**
     * Draws the drop's fruit on the box centre, turned and dipped with the box.
     */
    public final void drawFruit(GameCanvas g, Bitmap image) {
        int x = this.state[2] + (this.state[4] >> 1);
        int y = this.state[3] + (this.state[5] >> 1) + this.state[10];
        ImageLoader.drawRotated(g, image, x, y, false, this.state[6], 1.0f);
    }
}
