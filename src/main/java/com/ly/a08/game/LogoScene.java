/*
 * Splash scene shown first. load reads pageCount logo images, draw centres the current one on
 * white, and update queues the main menu once every page has had its share of frames. A page lasts
 * speed * 3 / 2 frames, where speed is the game speed.
 */
package com.ly.a08.game;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.ImageLoader;

import java.io.IOException;

/**
 * 启动场景
 */
public final class LogoScene extends Scene 
{
	private Bitmap logoBitmaps[];
	private int pageCount;
	
	/**
	 * 预加载资源
	 */
	public final void load()
	{
		//初始化显示
		pageCount = 1;
		logoBitmaps = new Bitmap[pageCount];
		try{
			for(int index = 0; index < pageCount; index++){
				logoBitmaps[index] = ImageLoader.loadImage(GameConfig.assetPath + "/Logo" + "/Logo" + index + ".png");
			}
		}catch(IOException err)	{
			err.printStackTrace();
		}
	}
	
	/**
	 * 卸载无用资源
	 */
	public final void unload()
	{
		
		
		logoBitmaps = null;
	}

	/**
	 * 按键事件
	 */
	public final void onKey(KeyEvent event)
	{
		
		
	}
	
	/**
	 * 触屏事件
	 */
	public final void onTouch(MotionEvent event)
	{
		
		
	}
	
	/**
	 * 更新数据
	 */
	public final void update()
	{
		frameCount++;
		// At game speed 20 a page lasts 30 frames, so with one page the main menu is queued from
		// frame 30 on, on every update until the switch happens.
		if(frameCount / (GameView.getGameSpeed() * 3 >> 1) >= pageCount){
			GameView.setNextScreen(new MainMenuScreen());
		}
	}
	
	/**
	 * 绘制场景
	 */
	public final void draw(GameCanvas canvas)
	{		
		//清空填充背景
		canvas.getCanvas().drawColor(Color.WHITE);
		
		//绘制Logo图片
		int pageIndex = frameCount / (GameView.getGameSpeed() * 3 >> 1);
		// The page index can pass the last page while the switch is pending; nothing but the white
		// fill is drawn then.
		if(pageIndex < pageCount){
			canvas.drawImage(logoBitmaps[pageIndex], (GameConfig.screenWidth >> 1), (GameConfig.screenHeight >> 1), 
					0x10010);
		}
	}
}
