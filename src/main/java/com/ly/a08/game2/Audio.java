package com.ly.a08.game2;

import android.view.MotionEvent;

import com.ly.a08.base.Sprite;
import com.ly.a08.engine.HitTest;
import com.ly.a08.engine.SoundManager;

import java.util.Vector;

/**
 * The touch on the belt. A press picks up a belt fruit; moving on picks up more of its kind;
 * letting go over the box of that kind sorts them all, elsewhere they go back on the belt. In
 * mode 1 a tap that holds nothing can hit a pest. The held fruits are effect layer 4.
 */
public final class Audio extends Sprite {
    /**
     * Points of one sorted fruit, multiplied by the number of fruits sorted together.
     */
    private static int points = 10;
    /**
     * Slots: 1 x, 2 y, 3 held kind, 4 held count.
     */
    private int[] state = new int[5];

    public final void reset() {
        for (int i = 0; i < this.state.length; i++) {
            this.state[i] = 0;
        }
    }

    public final void release() {
        this.state = null;
    }

    public final int get(int i) {
        return this.state[i];
    }

    /**
     * Returns false when it took the touch.
     */
    public final boolean handleTouch(int action, int x, int y) {
        synchronized (GameEngine.getInstance()) {
            return touch(action, x, y);
        }
    }

    private boolean touch(int action, int x, int y) {
        this.state[1] = x;
        this.state[2] = y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Fruits still held by a touch that never ended (the game paused) go back first.
                putBack();
                if (pick(x, y, true)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.state[4] > 0) {
                    pick(x, y, false);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.state[4] > 0) {
                    sort(x, y);
                    return false;
                }
                Vector list = GameEngine.getInstance().getNotes();
                if (list != null) {
                    // The last note is the lowest, drawn in front.
                    Beat[] notes = (Beat[]) list.toArray(new Beat[list.size()]);
                    for (int i = notes.length - 1; i >= 0; i--) {
                        if (notes[i].hitTest(x, y)) {
                            notes[i].tap();
                            return false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                putBack();
                break;
        }
        return true;
    }

    /**
     * Picks up belt fruits under (x, y): on a press the first of any kind, later all of the held
     * kind. Returns true if any was picked.
     */
    private boolean pick(int x, int y, boolean first) {
        Vector list = GameEngine.getInstance().getEffects(1);
        Effect[] fruits = (Effect[]) list.toArray(new Effect[list.size()]);
        boolean picked = false;
        for (int i = 0; i < fruits.length && !(first && picked); i++) {
            if (fruits[i].pick(x, y, first ? -1 : this.state[3])) {
                this.state[3] = fruits[i].getParam(1);
                SoundManager.playSound(SoundTable.effectSounds[0]);
                picked = true;
            }
        }
        this.state[4] = GameEngine.getInstance().getEffects(4).size();
        return picked;
    }

    /**
     * Sends the held fruits into the box of their kind under (x, y), one after another; without
     * such a box they go back on the belt.
     */
    private void sort(int x, int y) {
        Vector list = GameEngine.getInstance().getDrops();
        Drop[] drops = (Drop[]) list.toArray(new Drop[list.size()]);
        Drop target = null;
        for (int i = 0; i < drops.length; i++) {
            int[] rect = drops[i].getState();
            if (rect[13] == this.state[3] && HitTest.contains(x, y, rect[2], rect[3], rect[4], rect[5])) {
                target = drops[i];
            }
        }
        if (target == null) {
            putBack();
            return;
        }
        list = GameEngine.getInstance().getEffects(4);
        Effect[] fruits = (Effect[]) list.toArray(new Effect[list.size()]);
        for (int i = 0; i < fruits.length; i++) {
            fruits[i].fly(x, y, target, points * fruits.length, 5 + 2 * i);
        }
        this.state[4] = 0;
    }

    private void putBack() {
        Vector list = GameEngine.getInstance().getEffects(4);
        Effect[] fruits = (Effect[]) list.toArray(new Effect[list.size()]);
        for (int i = 0; i < fruits.length; i++) {
            fruits[i].putBack();
        }
        if (fruits.length > 0) {
            SoundManager.playSound(SoundTable.extraSounds[0]);
        }
        this.state[4] = 0;
    }
}
