/*
 * Runs a game round on its own thread and is the shared hub that sprites reach through
 * getInstance. Objects are pooled in arrays of Vectors: index 0 holds free objects and the higher
 * indices hold active or per-effect lists. The obtain methods hand out the head of list 0, and the
 * move methods shift objects between lists. The stats array holds counters for mode, status,
 * lives, level and score. setStatus and the run loop together form a state machine: start thread
 * (1), resume (2), play (3), pause (4), level done (5), game over (6), stop (7).
 */
package com.ly.a08.game2;

import com.ly.a08.MainActivity;
import com.ly.a08.base.Sprite;
import com.ly.a08.game.GameScreen;
import com.ly.a08.game.GameView;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.util.RandomHelper;

import java.util.Vector;

public final class GameEngine extends Sprite implements Runnable {
    private static GameEngine instance;
    /**
     * Rows per mode and level. Mode 0 rows are threshold, drop count and spawner speed. Mode 1
     * rows are threshold, spawner speed, and min and max seconds between note spawns. Thresholds
     * are compared with the cumulative stats[8].
     */
    private static int[][][] levelConfig = {{{4, 3, 220}, {10, 3, 200}, {25, 4, 180}, {56, 4, 160}, {70, 5, 140}, {105, 5, 130}, {147, 5, 120}}, {{5, 210, 8, 12}, {15, 180, 7, 10}, {30, 160, 5, 8}, {50, 140, 4, 6}, {75, 130, 3, 5}, {105, 120, 3, 5}}};
    /**
     * Drops placed at round start, per mode.
     */
    private static int[] startCounts = {2, 3};
    /**
     * Slots: 0 mode, 1 status, 2 frame count, 3 lives, 4 bonus, 5 level, 6 life icons left, 7
     * target drop count, 8 progress, 9 score, 10 combo.
     */
    public int[] stats;
    private boolean running = false;
    private boolean stepping = false;
    private boolean levelEnding = false;
    private int frameDelay = 50;
    private int mode;
    private GameListener callback;
    private int[][] levelData;
    private int[][][][] layoutData;
    private int[] offsets;
    private static int spawnDelay;
    private static int baseSpeed;
    private int[] center;
    private Vector[] sprites;
    private Vector[] effects;
    private Vector[] pellets;
    private Vector[] notes;
    private Spawner spawner;
    private Audio audio;
    private Vector freeIds;
    private Vector usedIds;
    private Vector freeSlots;
    private Vector order;
    private int lastChoice;

    public GameEngine(int gameMode, GameScreen screen) {
        // Set first, because the Spawner built below reads level rows and the mode through
        // getInstance in its field initialisers and reset.
        instance = this;
        this.mode = gameMode;
        this.callback = screen;
        this.levelData = screen.getMainRects();
        this.layoutData = screen.getPestRects();
        baseSpeed = this.levelData[17][0];
        // Twice a ninth of row 1's height; a height of 270 gives 60.
        spawnDelay = (this.levelData[1][3] / 9) << 1;
        this.offsets = new int[4];
        // The offsets are the right edge of row 16, the top of row 1, the gap from that edge to
        // row 15's left, and row 1's height.
        this.offsets[0] = this.levelData[16][0] + this.levelData[16][2];
        this.offsets[1] = this.levelData[1][1];
        this.offsets[2] = this.levelData[15][0] - this.offsets[0];
        this.offsets[3] = this.levelData[1][3];
        int[] rect = this.levelData[9];
        this.center = new int[2];
        // Centre of row 9: a row of 100, 50, 40, 20 gives (120, 60). Score pellets fly here.
        this.center[0] = rect[0] + (rect[2] >> 1);
        this.center[1] = rect[1] + (rect[3] >> 1);
        this.sprites = new Vector[2];
        this.effects = new Vector[5];
        this.pellets = new Vector[6];
        this.notes = new Vector[2];
        this.spawner = new Spawner();
        this.audio = new Audio();
        this.freeIds = new Vector();
        this.usedIds = new Vector();
        this.freeSlots = new Vector();
        this.order = new Vector();
        // reset needs the Vector arrays and id lists created above. setStatus(1) then starts the
        // loop thread, which idles until stepping turns true.
        reset();
        setStatus(1);
    }

    public static GameEngine getInstance() {
        return instance;
    }

    private void reset() {
        // Ids handed out by takeId: 6 in mode 0, 3 in mode 1.
        int poolSize = this.mode == 0 ? 6 : 3;
        if (this.freeIds != null && !this.freeIds.isEmpty()) {
            this.freeIds.clear();
        }
        for (int i = 0; i < poolSize; i++) {
            this.freeIds.addElement(new Integer(i));
        }
        if (this.freeSlots != null && !this.freeSlots.isEmpty()) {
            this.freeSlots.clear();
        }
        // Eight slots feed spawnNotes, which takes one per added drop.
        for (int i2 = 0; i2 < 8; i2++) {
            this.freeSlots.addElement(new Integer(i2));
        }
        this.stats = new int[11];
        this.stats[0] = this.mode;
        this.stats[2] = 0;
        this.stats[3] = 5;
        this.stats[4] = 0;
        this.stats[5] = 0;
        // Life icons start equal to lives.
        this.stats[6] = this.stats[3];
        this.stats[7] = 0;
        this.stats[8] = 0;
        this.stats[9] = 0;
        this.stats[10] = 0;
        for (int i3 = 0; i3 < 2; i3++) {
            if (this.sprites[i3] != null && !this.sprites[i3].isEmpty()) {
                this.sprites[i3].clear();
            }
            // Old Drop lists are replaced rather than reused; obtainSprite creates new Drops as
            // needed.
            this.sprites[i3] = new Vector();
        }
        if (this.order != null && !this.order.isEmpty()) {
            this.order.clear();
        }
        // stats[7] is 0 here, so this adds startCounts[mode] drops.
        spawnNotes(startCounts[this.mode]);
        resetEffects();
        // Note lists are built only in mode 1, and run and Spawner use them only in that mode.
        if (1 == this.mode) {
            resetNotes();
        }
        resetPellets();
        System.gc();
    }

    private void resetEffects() {
        for (int i = 0; i < 5; i++) {
            if (this.effects[i] != null && !this.effects[i].isEmpty()) {
                this.effects[i].clear();
            }
            this.effects[i] = new Vector();
        }
    }

    private void resetNotes() {
        for (int i = 0; i < 2; i++) {
            if (this.notes[i] != null && !this.notes[i].isEmpty()) {
                this.notes[i].clear();
            }
            this.notes[i] = new Vector();
        }
    }

    private void resetPellets() {
        for (int i = 0; i < 6; i++) {
            if (this.pellets[i] != null && !this.pellets[i].isEmpty()) {
                this.pellets[i].clear();
            }
            this.pellets[i] = new Vector();
        }
    }

    /**
     * Returns the head of the free list without removing it. Callers must move it out, or the next
     * call returns the same object; the other obtain methods work the same way.
     */
    private Drop obtainSprite() {
        if (this.sprites[0].size() <= 0) {
            this.sprites[0].add(new Drop());
        }
        Drop sprite = (Drop) this.sprites[0].get(0);
        sprite.reset();
        return sprite;
    }

    private void setStatus(int nStatus) {
        System.out.println("nStatus = " + nStatus);
        // Every code except 7, and a 5 arriving during game over, ends up recorded in stats[1].
        switch (nStatus) {
            case 1:
                this.running = true;
                this.stepping = false;
                this.callback.hidePauseMenu();
                // The new thread waits in run until stepping turns true.
                new Thread(this).start();
                break;
            case 2:
                this.stepping = true;
                // Frames resume, and the next one sees 2 and switches to 3.
                this.callback.restartLevel();
                break;
            case 3:
                // While a level is ending the spawner stays off until nextLevel clears
                // levelEnding.
                if (!this.levelEnding) {
                    this.spawner.setActive(true);
                    break;
                }
                break;
            case 5:
                // Game over takes precedence over level complete.
                if (6 == this.stats[1]) {
                    return;
                }
                break;
            case 6:
                this.spawner.setActive(false);
                break;
            case 7:
                // stepping must be true so run leaves its idle wait and sees running false; this
                // status is not recorded.
                this.stepping = true;
                this.running = false;
                return;
        }
        this.stats[1] = nStatus;
    }

    private void spawnNotes(int count) {
        int lastNum = this.stats[7];
        // Capped at 6, and only an increase adds drops. Going from 3 to 4 moves one random free
        // slot into order and one Drop into list 1.
        this.stats[7] = count > 6 ? 6 : count;
        for (int i = lastNum; i < this.stats[7]; i++) {
            int index = RandomHelper.nextInt(this.freeSlots.size());
            this.order.addElement(this.freeSlots.get(index));
            this.freeSlots.removeElementAt(index);
            moveSprite(0, 1, obtainSprite());
        }
    }

    public static int getSpawnDelay() {
        return spawnDelay;
    }

    public static int getBaseSpeed() {
        return baseSpeed;
    }

    public static Spawner getSpawner() {
        return instance.spawner;
    }

    public static Audio getAudio() {
        return instance.audio;
    }

    public final void release() {
        this.offsets = null;
        this.center = null;
        this.stats = null;
        this.levelData = null;
        this.layoutData = null;
        this.spawner.release();
        this.spawner = null;
        this.audio.release();
        this.audio = null;
        this.freeIds = null;
        this.usedIds = null;
        this.freeSlots = null;
        this.order = null;
        instance = null;
        System.gc();
    }

    public final void addScore(int score) {
        this.stats[9] += score;
    }

    public final void moveSprite(int i, int j, Drop sprite) {
        // Loops until the sprite is removed from list i, then appends it to list j. The sprite
        // must be in list i or the loop never ends; moveEffect and movePellet follow the same
        // rule.
        boolean working = false;
        while (true) {
            if (!working) {
                working = this.sprites[i].remove(sprite);
            } else if (this.sprites[j].add(sprite)) {
                return;
            }
        }
    }

    // The target list is kept sorted by the notes' y position.
    public final void moveNote(int i, int j, Beat note) {
        boolean working = false;
        int noteY = note.getY();
        // Defaults to the end, used when no listed note is lower on screen.
        int newPosition = this.notes[j].size();
        while (true) {
            if (!working) {
                working = this.notes[i].remove(note);
            } else {
                // Inserts before the first note with a larger y, so equal y values keep arrival
                // order; y 20 into [10, 30] lands at index 1.
                for (int index = 0; index < this.notes[j].size(); index++) {
                    if (noteY < ((Beat) this.notes[j].get(index)).getY()) {
                        newPosition = index;
                        break;
                    }
                }
                boolean added;
                if (newPosition < this.notes[j].size()) {
                    this.notes[j].insertElementAt(note, newPosition);
                    added = true;
                } else {
                    added = this.notes[j].add(note);
                }
                if (added) {
                    return;
                }
            }
        }
    }

    public final void moveEffect(int i, int j, Effect effect) {
        boolean working = false;
        while (true) {
            if (!working) {
                working = this.effects[i].remove(effect);
            } else if (this.effects[j].add(effect)) {
                return;
            }
        }
    }

    public final void movePellet(int i, int j, Particle pellet) {
        boolean working = false;
        while (true) {
            if (!working) {
                working = this.pellets[i].remove(pellet);
            } else if (this.pellets[j].add(pellet)) {
                return;
            }
        }
    }

    public final void start() {
        setStatus(2);
    }

    public final void addBonus(int num) {
        this.stats[4] += num;
    }

    public final Vector getEffects(int i) {
        return this.effects[i];
    }

    public final void restart() {
        // Spawner and audio are reset first; reset then rebuilds pools and stats, and status 2
        // resumes frames.
        this.spawner.reset();
        this.audio.reset();
        reset();
        setStatus(2);
    }

    public final Vector getPellets(int i) {
        return this.pellets[i];
    }

    public final void stop() {
        setStatus(7);
    }

    public final void resume() {
        setStatus(2);
    }

    public final void releaseId(int id) {
        // Returns an id from takeId to the free pool.
        this.usedIds.removeElement(new Integer(id));
        this.freeIds.addElement(new Integer(id));
    }

    public final void pauseGame() {
        System.out.println("暂停");
        // On the next frame run shows the pause menu and stops stepping until resume sets status
        // 2.
        setStatus(4);
    }

    public final int[][][] getLayout(int i) {
        return this.layoutData[i];
    }

    public final void nextLevel() {
        // Clearing levelEnding lets status 3 reactivate the spawner.
        this.stats[5]++;
        this.levelEnding = false;
        setStatus(2);
    }

    public final int[] getLevelRow(int i) {
        return this.levelData[i];
    }

    public final int getStat(int i) {
        return this.stats[i];
    }

    public final void addCombo() {
        this.stats[10]++;
    }

    public final void addProgress() {
        this.stats[8]++;
        // Levels past the table's end change nothing. Because stats[8] is only cleared by reset,
        // thresholds are cumulative. In mode 0 level 0 the fifth call (above 4) ends the level,
        // sets the drop target to 3 and the speed to 220.
        if (this.stats[5] + 1 <= levelConfig[this.mode].length) {
            int[] info = levelConfig[this.mode][this.stats[5]];
            if (this.stats[8] > info[0]) {
                this.levelEnding = true;
                this.spawner.setActive(false);
                if (this.stats[5] < levelConfig[this.mode].length) {
                    if (this.mode == 0) {
                        spawnNotes(info[1]);
                        this.spawner.setSpeed(info[2]);
                        return;
                    }
                    // Mode 1 sets the speed and the gap between note spawns in seconds.
                    this.spawner.setSpeed(info[1]);
                    this.spawner.setRange(info[2], info[3]);
                }
            }
        }
    }

    public final void removeLifeIcon() {
        // Icons sit in rows 10 to 14. The first loss takes stats[6] from 5 to 4 and uses row 14.
        this.stats[6]--;
        if (this.stats[6] >= 0) {
            if (GameConfig.vibrateEnabled) {
                GameView.vibrate();
            }
            int[] rect = this.levelData[this.stats[6] + 10];
            Particle pellet = obtainPellet();
            pellet.place(rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
            // A pellet marks the lost icon's centre through list 3.
            movePellet(0, 3, pellet);
        }
    }

    public final void loseLife() {
        this.stats[3]--;
        // At zero lives the round ends in game over.
        if (this.stats[3] <= 0) {
            setStatus(6);
        }
    }

    public final Vector getDrops() {
        return this.sprites[1];
    }

    public final Vector getNotes() {
        return this.notes[1];
    }

    public final Effect obtainEffect() {
        if (this.effects[0].size() <= 0) {
            this.effects[0].add(new Effect());
        }
        Effect effect = (Effect) this.effects[0].get(0);
        effect.reset();
        return effect;
    }

    public final Beat obtainNote() {
        if (this.notes[0].size() <= 0) {
            this.notes[0].add(new Beat());
        }
        Beat note = (Beat) this.notes[0].get(0);
        note.reset();
        return note;
    }

    public final Particle obtainPellet() {
        if (this.pellets[0].size() <= 0) {
            this.pellets[0].add(new Particle());
        }
        Particle pellet = (Particle) this.pellets[0].get(0);
        pellet.reset();
        return pellet;
    }

    public final int takeId() {
        // Moves a random free id into usedIds; freeIds must not be empty, so callers return ids
        // through releaseId.
        int index = RandomHelper.nextInt(this.freeIds.size());
        int id = ((Integer) this.freeIds.get(index)).intValue();
        this.usedIds.addElement(new Integer(id));
        this.freeIds.removeElementAt(index);
        return id;
    }

    public final int getMode() {
        return this.mode;
    }

    @Override
    public final void run() {
        // The outer loop ends only after stop. The inner wait spins while pause, level complete or
        // game over has cleared stepping.
        while (this.running) {
            while (!this.stepping) {
                try {
                    Thread.sleep(this.frameDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            long startTime = System.currentTimeMillis();
            if (this.stepping) {
            // Touches (Audio) take this lock too, so a frame and a touch never change the lists at once.
            synchronized (this) {
                // Frame counter.
                this.stats[2]++;
                switch (this.stats[1]) {
                    case 2:
                        setStatus(3);
                        break;
                    case 3:
                        // Adds at most one drop per frame until the active count reaches the
                        // target.
                        if (this.stats[7] > this.sprites[1].size()) {
                            moveSprite(0, 1, obtainSprite());
                            break;
                        } else if (!this.spawner.isActive() && this.effects[1].size() + this.effects[4].size() + this.effects[3].size() <= 0) {
                            setStatus(5);
                            break;
                        }
                        break;
                    case 4:
                        this.stepping = false;
                        this.callback.showPauseMenu();
                        break;
                    case 5:
                        this.stepping = false;
                        this.callback.setupAnimators();
                        break;
                    case 6:
                        this.stepping = false;
                        this.callback.setupStatisticsMenu();
                        break;
                }
                // A frame that switched 2 to 3 above also moves things this frame.
                if (3 == this.stats[1]) {
                    this.spawner.update();
                    // Lists are walked backward, or copied to arrays, because an update may move
                    // its own object to another list mid-walk, as Beat.update does.
                    for (int i = this.sprites[1].size() - 1; i >= 0; i--) {
                        ((Drop) this.sprites[1].get(i)).update();
                    }
                    for (int i3 = 1; i3 < 5; i3++) {
                        // Only layers 1 and 3 get update here; Spawner still moves layer 4.
                        if (2 != i3 && 4 != i3) {
                            Vector v = this.effects[i3];
                            Effect[] effs = (Effect[]) v.toArray(new Effect[v.size()]);
                            for (int j = effs.length - 1; j >= 0; j--) {
                                if (effs[j] != null) {
                                    effs[j].update();
                                }
                            }
                        }
                    }
                    if (1 == this.mode) {
                        for (int i = this.notes[1].size() - 1; i >= 0; i--) {
                            ((Beat) this.notes[1].get(i)).update();
                        }
                    }
                    // Pellet lists 1 to 5 update; list 0 is the free pool.
                    for (int i5 = 1; i5 < 6; i5++) {
                        Vector v2 = this.pellets[i5];
                        for (int j3 = v2.size() - 1; j3 >= 0; j3--) {
                            ((Particle) v2.get(j3)).update();
                        }
                    }
                    MainActivity.updateGameTime();
                }
            }
            }
            long elapsed = System.currentTimeMillis() - startTime;
            // Holds frames near 50 ms: a 30 ms frame sleeps 20 ms, and an overlong frame sleeps 1
            // ms.
            long sleepTime = elapsed < this.frameDelay ? this.frameDelay - elapsed : 1L;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        // Reached only after stop, once the last frame has finished.
        this.callback.openNextScreen();
    }

    public final int[] getCenter() {
        return this.center;
    }

    public final int[] getOffsets() {
        return this.offsets;
    }

    public final int[] getOrder() {
        int[] newOrder = new int[this.order.size()];
        for (int i = newOrder.length - 1; i >= 0; i--) {
            newOrder[i] = ((Integer) this.order.get(i)).intValue();
        }
        return newOrder;
    }

    // Picks a random entry of the order list that differs from the previous pick.
    public final int nextOrderValue() {
        // lastChoice starts at 0, so slot 0 cannot be the first pick. The loop ends only if order
        // holds some value other than lastChoice.
        int index;
        do {
            index = RandomHelper.nextInt(this.order.size());
        } while (this.lastChoice == ((Integer) this.order.get(index)).intValue());
        this.lastChoice = ((Integer) this.order.get(index)).intValue();
        return this.lastChoice;
    }
}
