package com.ly.a08.game;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a08.MainActivity;
import com.ly.a08.purchase.PurchaseManager;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.HitTest;
import com.ly.a08.engine.ImageLoader;
import com.ly.a08.engine.SoundManager;
import com.ly.a08.game2.AngleTable;
import com.ly.a08.game2.Beat;
import com.ly.a08.game2.Drop;
import com.ly.a08.game2.Effect;
import com.ly.a08.game2.GameData;
import com.ly.a08.game2.GameEngine;
import com.ly.a08.game2.GameListener;
import com.ly.a08.game2.Particle;
import com.ly.a08.game2.PopupAnimator;
import com.ly.a08.game2.ResourceUtil;
import com.ly.a08.game2.SaveHelper;
import com.ly.a08.game2.SoundTable;
import com.ly.a08.ui.MenuController;
import com.ly.a08.ui.MenuFile;

import java.io.IOException;
import java.util.Vector;

public final class GameScreen extends Scene implements GameListener, PurchaseManager {
	/** Vertical offset table that makes the sawtooth sway up and down. */
	private static final int[] sawOffsets = { -2, 0, 2, 0 };
	/** The current game mode. */
	private int mode;
	/** The game logic engine. */
	private GameEngine game;
	/**
	 * Static, so the value is shared by every GameScreen. It is re-read from ConfigStore on each
	 * tap before use, and onMenuChoice sets it to 1.
	 */
	private static int restartChoice = 0;
	private static int continueChoice = 0;
	/** Array of animation controllers for UI element transitions. */
	private PopupAnimator[] animators;
	/** True if the current score is a new high score. */
	private boolean newHighScore;
	/** Number of fruit slots shown on the level result screen. */
	private int fruitSlotCount;
	/** Fruits shown on the level result screen. */
	private int[] fruitOrder;
	/** The main UI menu controller. */
	private MenuController mainUi, pauseUi, statisticsUi;
	/** The menu controller for pests/obstacles. */
	private MenuController pestsUi;
	/**
	 * Per-state counters; index 2 holds the result screen stage and index 3
	 * the statistics screen countdown.
	 */
	private int[] phaseTimers;
	/** Vertical press offsets of the three pause menu buttons. */
	private int[] buttonStates;
	/** Countdown until the result screen animations are done. */
	private int animCountdown;
	/** Index of the current animating element. */
	private int animIndex;
	/** Bounding boxes (x, y, w, h) for main UI elements. */
	private int[][] mainRects;
	/** Bounding boxes for pause menu elements. */
	private int[][] pauseRects;
	/** Bounding boxes for the result screen with new fruits. */
	private int[][] scoreRects;
	/** Bounding boxes for the result screen without new fruits. */
	private int[][] promptRects;
	/** Bounding boxes for the game over screen elements. */
	private int[][] menuRects;
	/** Bounding boxes for pest elements. */
	private int[][][][] pestRects;
	/** Result screen layout: 0 with new fruits, 1 without. */
	private int layoutMode;
	/** Toggles visibility of the pause menu. */
	private boolean pauseMenuOpen;
	/** Reference to the active conveyor belt background image. */
	private Bitmap conveyorImage;
	/** Reference to the sawtooth obstacle sprite sheet. */
	private Bitmap sawtoothImage;
	/** Reference to the box image. */
	private Bitmap boxImage;
	/** Reference to the fruit sprite sheet (raw). */
	private Bitmap fruitSheet;
	/** Reference to the fruit sprite sheet (pre-cut tiles). */
	private Bitmap[][] fruitTiles;
	/** Reference to the spatter/smear effect sprite sheet. */
	private Bitmap spatterSheet;
	/** Reference to the star/sparkle effect sprite sheet. */
	private Bitmap starSheet;
	/** Sprite sheet for pest/obstacle helmets. */
	private Bitmap helmetSheet;
	/** Sprite sheet for pests. */
	private Bitmap pestSheet;
	/** Individual fruit sprite frames. */
	private Bitmap[] fruitFrames;
	/** Pause and restart button images. */
	private Bitmap pauseButton, restartButton;
	/** Commit, main menu and proceed button images. */
	private Bitmap commitButton, mainMenuButton, proceedButton;
	/** Tutorial and statistics screen images. */
	private Bitmap tutorialImage, tutorialText, newFruitImage, currScoreImage,
			restImage, text0Image, text1Image, gameOverImage, promptImage, textImage, totalScoreImage,
			newRecordImage;
	/** Number font images. */
	private Bitmap num0Image, num1Image, num2Image, num3Image, num4Image;
	private Bitmap bgRightImage, roleImage;

	public GameScreen(int nMode) {
		mode = nMode;
	}

	/**
	 * The index matches the pauseRects order: 0 restarts, 1 finishes to the main menu, 2 closes
	 * the pause menu and resumes. The game-over screen reuses 0 and 1 for its own buttons.
	 */
	private void onMenuAction(int menuIndex) {
		switch (menuIndex) {
		case 2:
			pauseMenuOpen = false;
			game.resume();
			break;
		case 0:
			game.restart();
			break;
		case 1:
			game.stop();
			break;
		}
	}

	/**
	 * All three offsets are cleared on every event, so at most one button shows pressed. Only the
	 * first button hit is handled. A press or move pushes its image down 3 pixels; a release plays
	 * the click and runs the action.
	 */
	private void handlePauseTouch(MotionEvent e) {
		final int action = e.getAction();
		final int tx = (int) e.getX();
		final int ty = (int) e.getY();
		int[] rect;
		for (int i = 0; i < 3; i++) {
			buttonStates[i] = 0;
			rect = pauseRects[i];
			if (HitTest.contains(tx, ty, rect[0], rect[1], rect[2], rect[3])) {
				if (MotionEvent.ACTION_UP == action) {
					buttonStates[i] = 0;
					SoundManager.playSound("Sound/Click.mp3");
					onMenuAction(i);
				} else
					buttonStates[i] = 3;
				break;
			}
		}
	}

	private void drawMainGame(GameCanvas g) {
		// Draw the conveyor background
		int x = (int) GameEngine.getSpawner().getOffset();
		int y = mainRects[1][1];
		g.drawImage(conveyorImage, x, y, 4352);
		g.drawImage(conveyorImage, x, y, 4097);

		//draw frame
		mainUi.draw(g, GameConfig.centerX, GameConfig.centerY);
		int[] boxState;
		// Draw active sprites (boxes, fruits, roles)
		Vector activeSpritesVector = game.getDrops();
		// Each list is copied to an array first, so the loops work on a snapshot rather than the
		// live Vector.
		Drop[] activeSprites = (Drop[]) activeSpritesVector
				.toArray(new Drop[activeSpritesVector.size()]);
		Drop drop;
		for (int i = 0; i < activeSprites.length; i++) {
			drop = activeSprites[i];
			boxState = drop.getState();
			// boxState[2..5] are used as x, y, width and height, so this is the sprite centre. For
			// example, x 40 and width 30 give 55.
			x = boxState[2] + (boxState[4] >> 1);
			y = boxState[3] + (boxState[5] >> 1);
			//draw box
			ImageLoader.drawRotated(g, boxImage, x, y + boxState[10], false, boxState[6], 1f);
			//draw fruit
			final int img = boxState[13];
			// A negative boxState[13] means the box holds no fruit.
			if (img >= 0)
				drop.drawFruit(g, fruitTiles[img][2]);
			//draw role
			ImageLoader.drawRotated(g, roleImage, x, y + boxState[11], 1 == boxState[7], 
					1 == boxState[7] ? 180 : 0, 1f);
		}
		// Draw effects
		ImageLoader.flush(g);
		Vector pellets1Vector = game.getPellets(1);
		Particle[] spatters = (Particle[]) pellets1Vector
				.toArray(new Particle[pellets1Vector.size()]);
		for (int i = 0; i < spatters.length; i++) {
			spatters[i].drawSpatter(g, spatterSheet);
		}
		Vector effects1Vector = game.getEffects(1);
		Effect[] fruits = (Effect[]) effects1Vector.toArray(new Effect[effects1Vector.size()]);
		Effect fruit;
		for (int i = 0; i < fruits.length; i++) {
			fruit = fruits[i];
			fruit.draw(g, fruitTiles[fruit.getParam(1)][fruit.getParam(2)]);
		}
		if (1 == mode) {
			Vector hitPestsVector = game.getPellets(2);
			Particle[] hitPests = (Particle[]) hitPestsVector
					.toArray(new Particle[hitPestsVector.size()]);
			for (int i = 0; i < hitPests.length; i++)
				hitPests[i].drawPest(g, pestSheet);
			Vector pestsVector = game.getNotes();
			Beat[] pests = (Beat[]) pestsVector
					.toArray(new Beat[pestsVector.size()]);
			for (int i = 0; i < pests.length; i++)
				pests[i].draw(g, pestsUi, helmetSheet);
		}
		//draw pause button
		int[] pauseRect = mainRects[0];
		g.drawImage(pauseButton, pauseRect[0], pauseRect[1], 4097);
		//draw star
		final int star = game.getStat(6);
		// Stars read mainRects[10 + i], and index 15 is the sawtooth, so getStat(6) must stay at
		// or below 5.
		for (int i = 0; i < star; i++) {
			int[] starRect = mainRects[10 + i];
			g.drawImage(starSheet, starRect[0], starRect[1], 4097);
		}
		//draw score 
		int[] scoreRect = mainRects[9];
		ResourceUtil.drawNumber(g, num0Image, game.getStat(4),
				scoreRect[0] + scoreRect[2], scoreRect[1], 4352);
		// Draw effects
		Vector effects3Vector = game.getEffects(3);
		Effect[] effect3 = (Effect[]) effects3Vector
				.toArray(new Effect[effects3Vector.size()]);
		for (int i = 0; i < effect3.length; i++) {
			final Effect effect = effect3[i];
			if (effect != null)
				effect.drawFlying(g, fruitTiles[effect.getParam(1)][effect.getParam(2) + 2]);
		}
		// Draw particles
		//draw sparkle
		ImageLoader.flush(g);
		Vector starsVector = game.getPellets(3);
		Particle[] stars = (Particle[]) starsVector.toArray(new Particle[starsVector
				.size()]);
		Particle sparkle;
		for (int i = 0; i < stars.length; i++) {
			sparkle = stars[i];
			if (sparkle != null)
				sparkle.drawStar(g, starSheet);
		}
		// Draw score pellets
		//score 1
		Vector pellets4Vector = game.getPellets(4);
		Particle[] pellets4 = (Particle[]) pellets4Vector
				.toArray(new Particle[pellets4Vector.size()]);
		for (int i = 0; i < pellets4.length; i++) {
			final Particle particle = pellets4[i];
			if (particle != null)
				particle.drawScore(g, num3Image);
		}
		//score 2
		if (1 == state) {
			Vector pellets5Vector = game.getPellets(5);
			Particle[] pellets5 = (Particle[]) pellets5Vector
					.toArray(new Particle[pellets5Vector.size()]);
			for (int i = 0; i < pellets5.length; i++) {
				final Particle particle = pellets5[i];
				if (particle != null) {
					// Values above 200 use the num4 font, and all others use num2.
					particle.drawBonus(g, particle.getValue() > 200 ? num4Image : num2Image);
				}
			}
		}
		//saw
		int[] sawRect = mainRects[15];
		g.drawImage(sawtoothImage, sawRect[0],
				sawRect[1] + sawOffsets[frameCount % sawOffsets.length],
				4097);
		//bg right
		int[] bgRight0 = mainRects[16];
		ImageLoader.drawRotated(g, bgRightImage,  bgRight0[0] + (bgRight0[2] >> 1),  bgRight0[1] + (bgRight0[3] >> 1), false, 180f, 1f);
		int[] bgRight1 = mainRects[17];
		ImageLoader.drawRotated(g, bgRightImage, bgRight1[0] + (bgRight1[2] >> 1),  bgRight1[1] + (bgRight1[3] >> 1), false, 0f, 1f);
		// draw the touched fruit rotated by each preset angle (at most 3 sets)
		final int iImageCount = GameEngine.getAudio().get(4);
		if (iImageCount > 0) {
			// The count is clamped to 1..3 to pick an angle set. A count of 5 uses angles[2], and
			// a count of 1 uses angles[0].
			final int[] iImageAngle = AngleTable.angles[(iImageCount > 3 ? 3 : iImageCount)  - 1];
			final int iImageCount1= iImageAngle.length;
			final int iImageType = GameEngine.getAudio().get(3);
			final int iImageX = GameEngine.getAudio().get(1);
			final int iImageY = GameEngine.getAudio().get(2);
			for(int i = 0; i <iImageCount1; i++)
				ImageLoader.drawRotated(g, fruitTiles[iImageType][0], iImageX, iImageY, false, iImageAngle[i], 1f);
		}
	}

	private void cutFruitTiles() {
		// The sheet is 8 columns by 2 rows. Each fruit gets row 0, row 1 and copies of both rows
		// scaled to 0.85.
		fruitTiles = new Bitmap[8][4];
		int tileWidth = fruitSheet.getWidth() >> 3;
		int halfHeight = fruitSheet.getHeight() >> 1;
		Matrix landMatrix = GameView.resetMatrix();
		landMatrix.postScale(.85f, .85f);
		for (int i = 0; i < 8; i++) {
			// 0 - first row
			fruitTiles[i][0] = Bitmap.createBitmap(fruitSheet, i * tileWidth, 0,
					tileWidth, halfHeight);
			// 1 - second row
			fruitTiles[i][1] = Bitmap.createBitmap(fruitSheet, i * tileWidth,
					halfHeight, tileWidth, halfHeight);
			// 2 - scaled-down copy of the first row
			fruitTiles[i][2] = Bitmap.createBitmap(fruitTiles[i][0], 0, 0,
					tileWidth, halfHeight, landMatrix, true);
			// 3 - scaled-down copy of the second row
			fruitTiles[i][3] = Bitmap.createBitmap(fruitTiles[i][1], 0, 0,
					tileWidth, halfHeight, landMatrix, true);
		}
	}

	private void cutFruitFrames() {
		fruitFrames = new Bitmap[8];
		int tileWidth = spatterSheet.getWidth() >> 3;
		int halfHeight = spatterSheet.getHeight() >> 1;
		for (int i = 0; i < 8; i++)
			fruitFrames[i] = Bitmap.createBitmap(fruitSheet, i
					* tileWidth, 0, tileWidth, halfHeight);
	}

	private void loadStatisticsImages() {
		try {
			newFruitImage = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics" + "/NewFruit"
					+ ".png");
			currScoreImage = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics"
					+ "/CurrScore" + ".png");
			restImage = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics" + "/Rest"
					+ ".png");
			text0Image = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics" + "/Text0"
					+ ".png");
			text1Image = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics" + "/Text1"
					+ ".png");
			gameOverImage = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics"
					+ "/GameOver" + ".png");
			promptImage = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics" + "/Prompt"
					+ mode + ".png");
			textImage = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics" + "/Text"
					+ ".png");
			totalScoreImage = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics"
					+ "/TotalScore" + ".png");
			newRecordImage = ImageLoader.loadImage(GameConfig.assetPath + "/Statistics"
					+ "/NewRecord" + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void load() {
		// Load all game images and map assets
		try {
			//main game
			bgRightImage = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/BgRight" + ".png");
			//draw background
			conveyorImage = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/Conveyor" + ".png");
			sawtoothImage = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/Sawtooth" + ".png");
			boxImage = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/Box" + ".png");
			// role
			roleImage = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/Role" + ".png");
			// entities
			fruitSheet = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/Fruit" + ".png");
			spatterSheet = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/Spatter" + ".png");
			starSheet = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/Star" + ".png");
			helmetSheet = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/Helmet" + ".png");
			pestSheet = ImageLoader.loadImage(GameConfig.assetPath
					+ "/MainGame" + "/Pests2" + ".png");
			//Button
			pauseButton = ImageLoader.loadImage(GameConfig.assetPath
					+ "/Public" + "/BtnPause" + ".png");
			restartButton = ImageLoader.loadImage(GameConfig.assetPath
					+ "/Public" + "/BtnReStart" + ".png");
			commitButton = ImageLoader.loadImage(GameConfig.assetPath
					+ "/Public" + "/BtnCommit" + ".png");
			mainMenuButton = ImageLoader.loadImage(GameConfig.assetPath
					+ "/Public" + "/BtnMainMenu" + ".png");
			proceedButton = ImageLoader.loadImage(GameConfig.assetPath
					+ "/Public" + "/BtnProceed" + ".png");
			// Tutorial
			tutorialImage = ImageLoader.loadImage(GameConfig.assetPath
					+ "/Tutorial" + "/Tutorial" + mode + ".png");
			tutorialText = ImageLoader.loadImage(GameConfig.assetPath
					+ "/Tutorial" + "/Text" + ".png");
			//number image
			num0Image = ImageLoader.loadImage(GameConfig.assetPath + "/Public"
					+ "/Num0" + ".png");
			num1Image = ImageLoader.loadImage(GameConfig.assetPath + "/Public"
					+ "/Num1" + ".png");
			num2Image = ImageLoader.loadImage(GameConfig.assetPath + "/Public"
					+ "/Num2" + ".png");
			num3Image = ImageLoader.loadImage(GameConfig.assetPath + "/Public"
					+ "/Num3" + ".png");
			num4Image = ImageLoader.loadImage(GameConfig.assetPath + "/Public"
					+ "/Num4" + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		cutFruitTiles();
		cutFruitFrames();
		String sFile = GameConfig.assetPath + "/MainGame"
				+ "/MainGameUI";
		mainUi = new MenuController(new MenuFile(sFile + ".anu",
				ResourceUtil.loadText(sFile + ".txt"), (byte) 0),
				GameConfig.centerX, GameConfig.centerY);
		sFile = GameConfig.assetPath + "/Pause"
				+ "/PauseMenuUI";
		pauseUi = new MenuController(new MenuFile(sFile + ".anu",
				ResourceUtil.loadText(sFile + ".txt"), (byte) 0),
				GameConfig.centerX, GameConfig.centerY);
		sFile = GameConfig.assetPath + "/Statistics" + "/StatisticsUI";
		statisticsUi = new MenuController(new MenuFile(sFile + ".anu",
				ResourceUtil.loadText(sFile + ".txt"), (byte) 0),
				GameConfig.centerX, GameConfig.centerY);
		sFile = GameConfig.assetPath + "/MainGame" + "/Pests";
		pestsUi = new MenuController(new MenuFile(sFile + ".anu",
				ResourceUtil.loadText(sFile + ".txt")), 0, 0);
		// Load sounds
		SoundManager.playMusic(SoundTable.bgm[mode]);
		SoundManager.loadSound("Sound/Beat.mp3");
		SoundManager.loadSound("Sound/DeathFruit.mp3");
		SoundManager.loadSound("Sound/IntoFruit.mp3");
		for (int i = 0; i < SoundTable.effectSounds.length; i++)
			SoundManager.loadSound(SoundTable.effectSounds[i]);
		for (int i = 0; i < SoundTable.actionSounds.length; i++)
			SoundManager.loadSound(SoundTable.actionSounds[i]);
		for (int i = 0; i < SoundTable.extraSounds.length; i++)
			SoundManager.loadSound(SoundTable.extraSounds[i]);
	}

	@Override
	public void onKey(KeyEvent e) {
		// Input, drawing and updates are ignored while inactive. onEnter clears the flag only
		// after all rects and the engine exist.
		if (inactive)
			return;
		switch (state) {
		case 1:
			if (KeyEvent.KEYCODE_BACK == e.getKeyCode()
					&& KeyEvent.ACTION_UP == e.getAction())
				GameEngine.getInstance().pauseGame();
			break;
		}
	}

	@Override
	public void onTouch(MotionEvent e) {
		if (inactive)
			return;
		switch (state) {
		case 0:
			// In the tutorial, any release leaves it.
			{
				final int action = e.getAction();
				if (MotionEvent.ACTION_UP == action) {
					SoundManager.playSound("Sound/Click.mp3");
					continueChoice = new ConfigStore(MainActivity.getAppContext()).getTimeOpen1();
					// In mode 1, until the stored flag becomes 1, the game pauses and message 4 is
					// posted with this screen as the callback and index 1. onMenuChoice(true, 1)
					// then stores 1, so later taps resume directly.
					if (mode == 1 && continueChoice == 0) {
						GameEngine.getInstance().pauseGame();
						MainActivity.purchaseManager = this;
						MainActivity.purchaseIndex = 1;
						Message sm = new Message();
						sm.what = 4;
						MainActivity.postMessage(sm);
					} else
						game.resume();
				}
			}
			break;
		case 1:
			{
				final int action = e.getAction();
				final int tx = (int) e.getX();
				final int ty = (int) e.getY();
				// While the pause menu is open it takes every touch.
				if (pauseMenuOpen) {
					handlePauseTouch(e);
					return;
				}
				// When the audio handler returns false, the event stops here and the pause button
				// is not checked.
				if (!GameEngine.getAudio().handleTouch(action, tx,
						ty))
					return;
				int[] rect = mainRects[0];
				if (HitTest.contains(tx, ty, rect[0], rect[1], rect[2], rect[3])
						&& MotionEvent.ACTION_UP == action) {
					SoundManager.playSound("Sound/Click.mp3");
					GameEngine.getInstance().pauseGame();
				}
			}
			break;
		case 2:
			{
				final int action = e.getAction();
				// Stage 2 is set by update once the result animations have finished, so taps
				// before then do nothing.
				if (2 == phaseTimers[2] && MotionEvent.ACTION_UP == action) {
					SoundManager.playSound("Sound/Click.mp3");
					restartChoice = new ConfigStore(MainActivity.getAppContext()).getTimeOpen();
					// This mirrors the tutorial check, using index 0, stored flag getTimeOpen and
					// status[5] == 2 in mode 0.
					if (mode == 0 && game.stats[5] == 2 && restartChoice == 0) {
						GameEngine.getInstance().pauseGame();
						MainActivity.purchaseManager = this;
						MainActivity.purchaseIndex = 0; 
						Message sm = new Message();
						sm.what = 4;
						MainActivity.postMessage(sm);
					} else {
						// Release the statistics images
						newFruitImage = currScoreImage = restImage = text0Image = text1Image = gameOverImage = promptImage = textImage = totalScoreImage = newRecordImage = null;
						game.nextLevel();
					}
				}
			}
			break;
		case 3:
			// Game-over buttons respond only after the reveal countdown reaches 0.
			if (phaseTimers[3] <= 0) {
				final int action = e.getAction();
				int touchX = (int) e.getX();
				int touchY = (int) e.getY();
				int[] rect = menuRects[5];
				if (HitTest.contains(touchX, touchY, rect[0], rect[1],
						rect[2], rect[3])) {
					if (MotionEvent.ACTION_UP == action) {
						SoundManager.playSound("Sound/Click.mp3");
						onMenuAction(0);
					}
				} else {
					rect = menuRects[7];
					if (HitTest.contains(touchX, touchY, rect[0], rect[1],
							rect[2], rect[3]))
						if (MotionEvent.ACTION_UP == action) {
							SoundManager.playSound("Sound/Click.mp3");
							onMenuAction(1);
						}
				}
			}
			break;
		}
	}

	@Override
	public void draw(GameCanvas g) {
		if (inactive)
			return;
		frameCount++;
		switch (state) {
		// Draw tutorial
		case 0:
			drawMainGame(g);
			//draw tutorial image
			g.drawImage(tutorialImage, GameConfig.centerX, GameConfig.centerY, 65552);
			// The tutorial text is hidden one frame in four, so it blinks.
			if(0 != frameCount % 4)
				g.drawImage(tutorialText, GameConfig.centerX, (GameConfig.screenHeight * 3) >> 2, 65552);
			break;
		// Draw level
		case 1:
			drawMainGame(g);
			if (pauseMenuOpen) {
				pauseUi.draw(g, GameConfig.centerX, GameConfig.centerY);
				int[] rect = pauseRects[0];
				g.drawImage(restartButton, rect[0] + (rect[2] >> 1),
						rect[1] + (rect[3] >> 1) + buttonStates[0],
						65552);
				rect = pauseRects[1];
				g.drawImage(mainMenuButton, rect[0] + (rect[2] >> 1),
						rect[1] + (rect[3] >> 1) + buttonStates[1],
						65552);
				rect = pauseRects[2];
				g.drawImage(proceedButton, rect[0] + (rect[2] >> 1),
						rect[1] + (rect[3] >> 1) + buttonStates[2],
						65552);
			}
			break;
		case 2:
			drawMainGame(g);
			switch (layoutMode) {
			// New fruits are shown
			case 0:
				animators[0].draw(g, newFruitImage);
				// Animator layout for layout 0 is: 0 title, 1..fruitSlotCount fruits, then the
				// score label and the score number. With 3 fruits, these are indices 4 and 5 of 6.
				for (int i = 0; i < fruitSlotCount; i++) {
					animators[i + 1].draw(g, fruitTiles[fruitOrder[i]][0]);
				}
				animators[fruitSlotCount + 2 - 1].draw(g, currScoreImage);
				animators[fruitSlotCount + 3 - 1].draw(g, num0Image);
				break;
			// No new fruits
			case 1:
				animators[0].draw(g, restImage);
				animators[1].draw(g, currScoreImage);
				animators[2].draw(g, num0Image);
				animators[3].draw(g, text0Image);
				animators[4].draw(g, text1Image);
				break;
			}
			break;
		case 3:
			drawMainGame(g);
			//end
			g.setColor(0x77000000);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);	
			g.setColor(Color.BLACK);
			animators[0].draw(g, gameOverImage);
			animators[1].draw(g, promptImage);
			animators[2].draw(g, num1Image);
			animators[3].draw(g, totalScoreImage);
			animators[4].draw(g, num2Image);
			animators[5].draw(g, restartButton);
			// Index 6 is initialised in setupStatisticsMenu but never drawn.
			animators[7].draw(g, mainMenuButton);
			if (newHighScore)
				animators[8].draw(g, newRecordImage);
			break;
		}
	}

	@Override
	public void onPayResult(boolean success, int cont) {
		ConfigStore mConfig = new ConfigStore(MainActivity.getAppContext());
		// Only a successful result is stored. cont matches the purchaseIndex set in onTouch.
		if (success) {
			switch (cont) {
			case 0:
				restartChoice = 1;
				mConfig.setTimeOpen(restartChoice);
				break;
			case 1:
				continueChoice  = 1;
				mConfig.setTimeOpen1(continueChoice);
				break;
			}
		}
	}

	@Override
	public void unload() {
		// Release all map and game resources to free up memory
		bgRightImage = conveyorImage = sawtoothImage = boxImage = roleImage = fruitSheet  = spatterSheet = starSheet = helmetSheet = pestSheet =
				pauseButton = restartButton = mainMenuButton = proceedButton = num0Image = num1Image = num2Image = num3Image = num4Image  = null;
		fruitFrames = null;
		fruitTiles = null;
		mainUi.release();
		mainUi = null;
		pauseUi.release();
		pauseUi = null;
		statisticsUi.release();
		statisticsUi = null;
		pestsUi.release();
		pestsUi = null;
		SoundManager.releaseMusic(SoundTable.bgm[mode]);
		SoundManager.releaseSound("Sound/Beat.mp3");
		SoundManager.releaseSound("Sound/DeathFruit.mp3");
		SoundManager.releaseSound("Sound/IntoFruit.mp3");
		for (int i = 0; i < SoundTable.effectSounds.length; i++)
			SoundManager.releaseSound(SoundTable.effectSounds[i]);
		for (int i = 0; i < SoundTable.actionSounds.length; i++)
			SoundManager.releaseSound(SoundTable.actionSounds[i]);
		for (int i = 0; i < SoundTable.extraSounds.length; i++)
			SoundManager.releaseSound(SoundTable.extraSounds[i]);
	}

	@Override
	public void update() {
		if (inactive)
			return;
		int revealIndex = 0;
		switch (state) {
		case 2:
			// After the countdown ends, stage 2 enables touches and one animator loops at a time.
			// In layout 0 these are the fruits in turn; in layout 1 they are text0 and text1
			// alternating.
			if (animCountdown <= 0) {
				phaseTimers[2] = 2;
				switch (layoutMode) {
				case 0:
					animators[animIndex + 1].update();
					if (animators[animIndex + 1].isCycleDone()) {
						animIndex++;
						// animIndex runs 0..fruitSlotCount-1, so after the last fruit it wraps to
						// the first.
						if (animIndex + 1 > fruitSlotCount)
							animIndex = 0;
					}
					break;
				case 1:
					animators[animIndex + 3].update();
					if (animators[animIndex + 3].isCycleDone()) {
						animIndex++;
						if (animIndex > 1)
							animIndex = 0;
					}
					break;
				}
			} else {
				// The countdown starts at animators.length + 5, so this starts at 0. Each time the
				// newest animator arrives, the countdown drops and one more is revealed. With 6
				// animators and countdown 11, at countdown 6 the last one (index 5) is revealed;
				// from 5 down to 0 the else branch just idles five frames.
				revealIndex = animators.length - (animCountdown - 5);
				if (revealIndex < animators.length) {
					for (int i = 0; i < revealIndex + 1; i++) {
						animators[i].update();
						if (i == revealIndex && animators[i].hasArrived())
							animCountdown--;
					}
				} else
					animCountdown--;
			}
			break;
		case 3:
			// This uses the same reveal scheme as state 2, with phaseTimers[3] = animators.length
			// + 5.
			if (phaseTimers[3] > 0) {
				revealIndex = animators.length - (phaseTimers[3] - 5);
				if (revealIndex < animators.length) {
					for (int i = 0; i < revealIndex + 1; i++) {
						animators[i].update();
						if (i == revealIndex && animators[i].hasArrived())
							phaseTimers[3]--;
					}
				} else {
					phaseTimers[3]--;
					// This runs once, on the frame the countdown reaches 0, because further
					// updates skip this block while it is 0.
					if (newHighScore && phaseTimers[3] == 0)
						GameView.startShake();
				}
			}
			break;
		}
	}

	@Override
	public void onEnter() {
		// Loaded before the base onEnter runs.
		SaveHelper.load("Info", GameData.info);
		super.onEnter();
		// Setup menu rects and initialize the game engine
		int i, j;
		int[] rect;
		buttonStates = new int[3];
		// The starting size is the baseline fruit count: 2 in mode 0, 3 otherwise. setupAnimators
		// compares against it.
		fruitOrder = new int[(mode == 0) ? 2 : 3];
		phaseTimers = new int[4];
		// Get the main game UI rects
		mainRects = new int[18][];
		for (i = 0; i < mainRects.length; i++)
			mainRects[i] = mainUi.getRect(i);
		// Get the pause menu UI rect
		pauseRects = new int[3][];
		for (i = 0; i < pauseRects.length; i++) {
			pauseRects[i] = pauseUi.getRect(i);
		}
		// Get the statistics menu UI's first rect
		scoreRects = new int[4][];
		// getRect reads from the current page, so each setPage must come before its
		// loop. The sets are: 0 result with new fruits, 1 result without, 2 game over.
		statisticsUi.setPage(0);
		for (i = 0; i < scoreRects.length; i++)
			scoreRects[i] = statisticsUi.getRect(i);
		// Get the statistics menu UI's second rect
		promptRects = new int[5][];
		statisticsUi.setPage(1);
		for (i = 0; i < promptRects.length; i++)
			promptRects[i] = statisticsUi.getRect(i);
		// Get the statistics menu UI's third rect
		menuRects = new int[9][];
		statisticsUi.setPage(2);
		for (i = 0; i < menuRects.length; i++)
			menuRects[i] = statisticsUi.getRect(i);
		// Structure the pest grid
		pestRects = new int[10][][][];
		for (i = 0; i < pestRects.length; i++) {
			pestsUi.setPage(i);
			// Each of the 10 pest actions stores, per frame, the first two rects of that frame.
			pestRects[i] = new int[pestsUi.getFrameCount()][2][];
			for (j = 0; j < pestRects[i].length; j++) {
				pestsUi.setFrame(j);
				rect = pestsUi.getRect(0);
				pestRects[i][j][0] = rect;
				rect = pestsUi.getRect(1);
				pestRects[i][j][1] = rect;
			}
		}
		game = new GameEngine(mode, this);
		setState(0);
		inactive = false;
	}

	@Override
	public void onExit() {
		super.onExit();
		// Drop references so the garbage collector can free them
		buttonStates = fruitOrder = phaseTimers = null;
		mainRects = pauseRects = scoreRects = promptRects = menuRects = null;
		pestRects = null;
		animators = null;
		game.release();
		// Requests collection after dropping the references above.
		System.gc();
	}

	@Override
	public void onPause() {
		// The engine instance may not exist yet when the activity pauses.
		if (null != GameEngine.getInstance())
			GameEngine.getInstance().pauseGame();
		// Pause game sounds
		SoundManager.pauseMusic(SoundTable.bgm[mode]);
	}

	@Override
	public void onResume() {
		// Resume game sounds
		SoundManager.playMusic(SoundTable.bgm[mode]);
	}

	@Override
	public void hidePauseMenu() {
		// Hide the pause menu
		pauseMenuOpen = false;
	}

	@Override
	public void restartLevel() {
		// Release the tutorial images
		tutorialImage = null;
		tutorialText = null;
		pauseMenuOpen = false;
		setState(1);
	}

	@Override
	public void showPauseMenu() {
		// Show the pause menu
		pauseMenuOpen = true;
	}

	@Override
	public void setupAnimators() {
		// Prepare the level result screen
		int[] order = game.getOrder();
		// Prepare menus
		loadStatisticsImages();
		// Initialize the index of animation
		animIndex = 0;
		// The new-fruit layout is used only when the order grows past the last shown count. After
		// that, fruitOrder holds the new order, so the next comparison uses its length.
		final boolean hasNewFruits = order.length > fruitOrder.length;
		int[] rect;
		PopupAnimator data;
		if (hasNewFruits) {
			// More fruits than before: show them
			fruitOrder = order;
			layoutMode = 0x00;
			phaseTimers[2] = 0x00;
			fruitSlotCount = fruitOrder.length;
			// This equals animators.length + 5, which update relies on. With 3 fruits there are 6
			// animators and the countdown is 11.
			animCountdown = fruitSlotCount - 1 + 4 + 5;
			// Prepare menu controllers
			animators = new PopupAnimator[fruitSlotCount - 1 + 4];
			for (int i = animators.length - 1; i >= 0; i--)
				animators[i] = new PopupAnimator();
			rect = scoreRects[0x00];
			data = animators[0x00];
			data.init(rect[0x00] + (rect[0x02] >> 0x01),
					rect[0x01] + (rect[0x03] >> 0x01), 2,
					5);
			rect = scoreRects[0x01];
			// Each fruit is centred in an equal slot. A width of 300 with 3 fruits gives gap 100
			// and centres at x+50, x+150 and x+250.
			final int gap = rect[0x02] / fruitSlotCount;
			final int offset = (gap >> 0x01) + rect[0x00];
			int i;
			for (i = 0x00; i < fruitSlotCount; i++) {
				data = animators[i + 0x01];
				data.init(gap * i + offset, rect[0x01] + (rect[0x03] >> 0x01),
						1, 5);
			}
			rect = scoreRects[0x02];
			data = animators[fruitSlotCount + 0x02 - 0x01];
			data.init(rect[0x00] + (rect[0x02] >> 0x01),
					rect[0x01] + (rect[0x03] >> 0x01), 2,
					5);
			rect = scoreRects[0x03];
			data = animators[fruitSlotCount + 0x03 - 0x01];
			data.init(rect[0x00], rect[0x01] + (rect[0x03] >> 0x01),
					3, 6, game.getStat(4));
		} else {
			layoutMode = 0x01;
			phaseTimers[2] = 0x01;
			// 5 animators + 5, matching the rule update relies on.
			animCountdown = 0x0a;
			// Prepare menu controllers
			animators = new PopupAnimator[0x05];
			for (int i = animators.length - 1; i >= 0x00; i--)
				animators[i] = new PopupAnimator();
			rect = promptRects[0x00];
			data = animators[0x00];
			data.init(rect[0x00] + (rect[0x02] >> 0x01),
					rect[0x01] + (rect[0x03] >> 0x01), 2,
					6);
			rect = promptRects[0x01];
			data = animators[0x01];
			data.init(rect[0x00] + (rect[0x02] >> 0x01),
					rect[0x01] + (rect[0x03] >> 0x01), 2,
					4);
			rect = promptRects[0x02];
			data = animators[0x02];
			data.init(rect[0x00], rect[0x01] + (rect[0x03] >> 0x01),
					3, 4, game.getStat(4));
			rect = promptRects[0x03];
			data = animators[0x03];
			data.init(rect[0x00] + (rect[0x02] >> 0x01),
					rect[0x01] + (rect[0x03] >> 0x01), 0,
					2);
			rect = promptRects[0x04];
			data = animators[0x04];
			data.init(rect[0x00] + (rect[0x02] >> 0x01),
					rect[0x01] + (rect[0x03] >> 0x01), 0,
					2);
		}
		setState(0x02);
	}

	@Override
	public void setupStatisticsMenu() {
		// Check if the user has a new high score
		int score = game.getStat(4);
		// 8 animators, plus one for the new-record badge at index 8.
		int animatorCount = 8;
		newHighScore = false;
		// The best score for this mode lives at scores[mode + 2]. It must be strictly higher, so a
		// tie is not a record and is not saved.
		if(score > GameData.info.values[mode + 2]) {
			newHighScore = true;
			animatorCount = 9;
			GameData.info.values[mode  + 2] = score;
			SaveHelper.save("Info", GameData.info);
		}
		// Prepare cooldown timer
		phaseTimers[3] = animatorCount + 5;
		// Prepare menus
		int[] rect;
		PopupAnimator data;
		loadStatisticsImages();
		animators = new PopupAnimator[animatorCount];
		for(int i = animators.length - 1; i >= 0; i--)
			animators[i] = new PopupAnimator();
		// Game over title
		rect = menuRects[0];
		data = animators[0];
		data.init(rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1),
				2, 4);
		// Prompt
		rect = menuRects[1];
		data = animators[1];
		data.init(rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1),
				2, 4);
		rect = menuRects[2];
		data = animators[2];
		// getStat(9 + mode) is shown in the num1 font, and the current score in num2.
		data.init(rect[0], rect[1] + (rect[3] >> 1), 
				3, 6, game.getStat(9 + mode));
		// Total score
		rect = menuRects[3];
		data = animators[3];
		data.init(rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1),
				2, 4);
		rect = menuRects[4];
		animators[4].init(rect[0], rect[1] + (rect[3] >> 1),
				4, 6, game.getStat(4));
		// Get the restart button
		rect = menuRects[5];
		data = animators[5];
		data.init(rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1),
				0, 4);
		rect = menuRects[6];
		data = animators[6];
		data.init(rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1),
				0, 4);
		// Main menu button
		rect = menuRects[7];
		data = animators[7];
		data.init(rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1),
				0, 4);
		if(newHighScore) {
			rect = menuRects[8];
			data = animators[8];
			data.init(rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1),
					2, 5);
		}
		setState(0x03);
	}

	@Override
	public void openNextScreen() {
		// Close this screen and return to the main menu
		finished = true;
		GameView.setNextScreen(new MainMenuScreen());
	}

	/**
	 * Get the main level layout data.
	 * 
	 * @return The render bounds for UI, fruits, pests, and decor.
	 */
	public int[][] getMainRects() {
		return mainRects;
	}

	/**
	 * Get the pest mapping grid.
	 * 
	 * @return The render bounds for pest placement.
	 */
	public int[][][][] getPestRects() {
		return pestRects;
	}
}
