/*
 * Settings page for music volume, sound on or off and vibration on or off. onEnter loads the
 * images and menu and then reads five menu rectangles: 0 is the music slider, 1 and 2 turn sound
 * on and off, and 3 and 4 turn vibration on and off. Touches change SoundManager and GameConfig at
 * once. A release on the back button writes the settings to the "Options" preferences and returns
 * to parent.
 */
package com.ly.a08.game;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a08.MainActivity;
import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.HitTest;
import com.ly.a08.engine.ImageLoader;
import com.ly.a08.engine.Region;
import com.ly.a08.engine.SoundManager;
import com.ly.a08.ui.MenuController;
import com.ly.a08.ui.MenuFile;
import com.ly.a08.game2.ResourceUtil;

import java.io.IOException;

/**
 * 游戏设置场景
 */
public final class OptionsScene extends Scene 
{
	private Bitmap backBitmap;		//返回按钮
	private Bitmap[] toggleBitmaps; //选项按钮
	private Bitmap adjustBitmap;	//圆钮
	
	private MenuController ui;
	private int buttonWidth;
	private int buttonHeight;
	private int [][] hitAreas;
	private Region bounds;
	/**
	 * x position of the slider knob; onEnter sets it from the stored music volume, and touches on
	 * the slider move it.
	 */
	private int touchX;
	
	/**
	 * 构造方法
	 */
	public OptionsScene(Scene parent)
	{
		this.parent = parent;
	}
	
	/**
	 * 预加载资源
	 */	
	public final void load()
	{
		try{
			//加载按钮图片初始化按钮数据
			backBitmap = ImageLoader.loadImage(GameConfig.assetPath + "/Public" + "/BtnBack" + ".png");
			adjustBitmap = ImageLoader.loadImage(GameConfig.assetPath + "/Options" + "/BtnAdjust" + ".png");
			//加载选项按钮图片
			toggleBitmaps = new Bitmap[2];
			for(int index = 0; index < 2; index++){
				toggleBitmaps[index] = ImageLoader.loadImage(GameConfig.assetPath + "/Options" + "/Btn" + index + ".png");
			}
		}catch(IOException err)	{
			err.printStackTrace();
		}
		
		//加载界面菜单
		String uiName = GameConfig.assetPath + "/Options" + "/OptionsUI";
		ui = new MenuController(new MenuFile(uiName + ".anu", 
				ResourceUtil.loadText(uiName + ".txt"), (byte)0),  
				GameConfig.centerX, GameConfig.centerY);		
	}
	
	/**
	 * 卸载无用资源
	 */
	public final void unload()
	{	
		backBitmap = null;
		adjustBitmap = null;
		toggleBitmaps = null;
		
		ui.release();	
		ui = null;
	}

	/**
	 * 按键事件
	 */
	public final void onKey(KeyEvent event)
	{
		if(inactive) return;
		
		
	}
	
	/**
	 * 触屏事件
	 */
	public final void onTouch(MotionEvent event)
	{
		//场景未激活时不响应触屏
		if(inactive) return;
		
		//读取动作和触点坐标
		int action = event.getAction();
		int touchX = (int)event.getX();
		int touchY = (int)event.getY();
		
		//抬起点击检测
		if(MotionEvent.ACTION_UP == action && HitTest.inRegion(touchX, touchY, bounds)){
			//播放音效
			SoundManager.playSound("Sound/Click.mp3");
			//保存选项
			SharedPreferences sp = MainActivity.getPrefs("Options");			
			// Saves both volumes and both switches; commit writes them before the scene is left.
			SharedPreferences.Editor spe = sp.edit();
			spe.putInt("OptionsSound", SoundManager.soundVolume);
			spe.putInt("OptionsMusic", SoundManager.musicVolume);
			spe.putBoolean("OptionsConcussion", GameConfig.vibrateEnabled);
			spe.putBoolean("OptionsYinxiao", GameConfig.soundEnabled);
			spe.commit();
			finished = true;
			//加载下一个场景
			GameView.setNextScreen(parent);
			return;
		}

		//判断是否在设置音量进度条内
		int [] tempBounds = hitAreas[0];
		// Any action inside the slider, including a press or a move, sets the music volume as a
		// share of its width. With the slider at x 100 and 200 wide, a touch at 150 gives (150 -
		// 100) * 100 / 200 = 25.
		if(HitTest.contains(touchX, touchY, tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3])){
			this.touchX = touchX;
			SoundManager.setMusicVolume((touchX - tempBounds[0]) * 100 / tempBounds[2]);
			return;
		}

		//判断点击事件落点
		for(int index = 0; index < 2; index++){
			// Rectangles 1 and 2: a release turns sound on at volume 50 or off at volume 0. Any
			// touch inside returns early, so the vibration checks are skipped.
			tempBounds = hitAreas[index + 1];
			if(HitTest.contains(touchX, touchY, tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3])){
				if(MotionEvent.ACTION_UP == action){
					GameConfig.soundEnabled = index == 0;
					
					if(index == 0){
						SoundManager.setSoundVolume(50);
					}else{
						SoundManager.setSoundVolume(0);
					}
				}					
				return;
			}
		}
		
		//判断点击事件落点
		for(int index = 0; index < 2; index++){
			// Rectangles 3 and 4 turn vibration on or off on release, with a click sound.
			tempBounds = hitAreas[index + 3];
			if(HitTest.contains(touchX, touchY, tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3])){
				if(MotionEvent.ACTION_UP == action){
					//播放音效
					SoundManager.playSound("Sound/Click.mp3");
					GameConfig.vibrateEnabled = index == 0;
				}
				return;
			}
		}
		
	}
	
	/**
	 * 更新数据
	 */
	public final void update()
	{
		if(inactive) return;
		
		
	}
	
	/**
	 * 绘制场景
	 */
	public final void draw(GameCanvas canvas)
	{
		//场景未激活时不进行绘制
		if(inactive) return;

		//绘制界面
		ui.draw(canvas, GameConfig.centerX, GameConfig.centerY);
		
		//绘制按钮
		canvas.drawImage(backBitmap, bounds.x, bounds.y, 0x1001);
		
		//绘制进度条标签
		canvas.drawImage(adjustBitmap, touchX, hitAreas[0][1] + (hitAreas[0][3] >> 1), 
				0x10010);
		
		//绘制选项
		canvas.drawImage(toggleBitmaps[GameConfig.soundEnabled ? 1 : 0], hitAreas[1][0], hitAreas[1][1], 0x1001);
		// Each pair swaps its images, so the chosen button shows Btn1 and the other shows Btn0.
		canvas.drawImage(toggleBitmaps[GameConfig.soundEnabled ? 0 : 1], hitAreas[2][0], hitAreas[2][1], 0x1001);
		canvas.drawImage(toggleBitmaps[GameConfig.vibrateEnabled ? 1 : 0], hitAreas[3][0], hitAreas[3][1], 0x1001);
		canvas.drawImage(toggleBitmaps[GameConfig.vibrateEnabled ? 0 : 1], hitAreas[4][0], hitAreas[4][1], 0x1001);
	}
	
	public void onEnter()
	{
		super.onEnter();

		//返回按钮
		bounds = new Region();
		bounds.width = backBitmap.getWidth();
		bounds.height = backBitmap.getHeight();
		//返回按钮的显示位置
		bounds.x = GameConfig.screenWidth - ((bounds.width / 7) << 3);
		bounds.y = GameConfig.screenHeight - ((bounds.height / 7) << 3);
		
		//读取按钮点击点数据
		hitAreas = new int[5][];
		for(int index = 0; index < 5; index++){
			hitAreas[index] = ui.getRect(index);
		}
		
		buttonWidth = adjustBitmap.getWidth();
		buttonHeight = adjustBitmap.getHeight();		
		// Puts the knob at the same share of the slider as the music volume; volume 25 on a slider
		// at x 100, 200 wide, gives 150.
		touchX = hitAreas[0][0] + ((hitAreas[0][2] * SoundManager.musicVolume) / 100);

		inactive = false;
	}
	
	public void onExit()
	{
		super.onExit();
		
		hitAreas = null;
		bounds = null;
	}
	
	public void onResume()
	{
		super.onResume();
		// Runs its own base hook first and forwards to parent only when there is one.
		if(parent != null){
			parent.onResume();
		}
	}
	
	public void onPause()
	{
		super.onPause();
		if(parent != null){
			parent.onPause();
		}
	}
	
}
