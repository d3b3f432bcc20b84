package com.ly.a08.game2;

import android.graphics.Bitmap;

import com.ly.a08.base.Sprite;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.ImageLoader;
import com.ly.a08.engine.SoundManager;

/**
 * A fruit. It rides the belt (layer 1) until the saw cuts it or the finger picks it up (layer
 * 4); sorted, it flies into its box (layer 3) and scores there. The touch thread (Audio) and
 * the engine thread both move it, each holding the engine's lock.
 */
public final class Effect extends Sprite {
    /**
     * Slots: 0 layer, 1 kind, 2 tile row, 3 frame, 4 points, 5 target x, 6 target y, 7 flight
     * frames left.
     */
    private int[] params = new int[8];
    private float x;
    private float y;
    private Drop drop;

    /**
     * Called when taken from the pool; the spawner then puts the fruit on the belt.
     */
    public final void reset() {
        for (int i = 0; i < this.params.length; i++) {
            this.params[i] = 0;
        }
        this.params[0] = 1;
        this.params[1] = GameEngine.getInstance().nextOrderValue();
        // nextX before nextY: nextY moves the spawner to the next lane.
        this.x = GameEngine.getSpawner().nextX();
        this.y = GameEngine.getSpawner().nextY();
    }

    public final int getParam(int i) {
        return this.params[i];
    }

    public final void update() {
        this.params[3]++;
        if (1 == this.params[0]) {
            // Two looks in turn, four frames each.
            this.params[2] = (this.params[3] >> 2) & 1;
            int[] offsets = GameEngine.getInstance().getOffsets();
            if (this.x >= offsets[0] + offsets[2]) {
                cut();
            }
        } else if (3 == this.params[0]) {
            // Covers the rest of the way in the frames left, so it moves in a straight line.
            this.x += (this.params[5] - this.x) / this.params[7];
            this.y += (this.params[6] - this.y) / this.params[7];
            this.params[7]--;
            if (this.params[7] <= 0) {
                land();
            }
        }
    }

    private void cut() {
        GameEngine engine = GameEngine.getInstance();
        Particle particle = engine.obtainPellet();
        particle.spatter((int) this.x, (int) this.y, this.params[1]);
        engine.movePellet(0, 1, particle);
        SoundManager.playSound("Sound/DeathFruit.mp3");
        // Fruits left on the belt after the level's end cost nothing.
        if (GameEngine.getSpawner().isActive()) {
            engine.loseLife();
            engine.removeLifeIcon();
        }
        engine.moveEffect(1, 0, this);
        this.params[0] = 0;
    }

    private void land() {
        GameEngine engine = GameEngine.getInstance();
        engine.addScore(1);
        engine.addBonus(this.params[4]);
        Particle particle = engine.obtainPellet();
        particle.score(this.params[5], this.params[6], this.params[4]);
        engine.movePellet(0, 4, particle);
        this.drop.land();
        SoundManager.playSound("Sound/IntoFruit.mp3");
        engine.addProgress();
        engine.moveEffect(3, 0, this);
        this.params[0] = 0;
    }

    /**
     * Belt movement: only fruits on the belt or held ride it.
     */
    public final void move(float step) {
        if (1 == this.params[0] || 4 == this.params[0]) {
            this.x += step;
        }
    }

    /**
     * Picks the fruit up (1 -> 4) if it is on the belt under (x, y) and of the kind (negative: any
     * kind). Returns true when picked.
     */
    final boolean pick(int x, int y, int kind) {
        int reach = GameConfig.screenWidth >> 4;
        if (1 != this.params[0] || (kind >= 0 && kind != this.params[1]) || Math.abs(this.x - x) > reach || Math.abs(this.y - y) > reach) {
            return false;
        }
        GameEngine.getInstance().moveEffect(1, 4, this);
        this.params[0] = 4;
        return true;
    }

    /**
     * Puts a held fruit back on the belt (4 -> 1), where it kept riding.
     */
    final void putBack() {
        GameEngine.getInstance().moveEffect(4, 1, this);
        this.params[0] = 1;
    }

    /**
     * Sends a held fruit (4 -> 3) from (x, y) to the drop's centre, arriving after the frames;
     * it scores the points there.
     */
    final void fly(int x, int y, Drop target, int points, int frames) {
        int[] rect = target.getState();
        this.x = x;
        this.y = y;
        this.drop = target;
        this.params[4] = points;
        this.params[5] = rect[2] + (rect[4] >> 1);
        this.params[6] = rect[3] + (rect[5] >> 1);
        this.params[7] = frames;
        GameEngine.getInstance().moveEffect(4, 3, this);
        this.params[0] = 3;
    }

    /**
     * Draws the fruit on the belt, centred at its place.
     */
    public final void draw(GameCanvas g, Bitmap image) {
        g.drawImage(image, (int) this.x, (int) this.y, 0x10010);
    }

    /**
     * Draws the fruit in flight, spinning.
     */
    public final void drawFlying(GameCanvas g, Bitmap image) {
        ImageLoader.drawRotated(g, image, (int) this.x, (int) this.y, false, this.params[3] * 36, 1.0f);
    }
}
