/*
 * Shows the about page. Scene.onEnter runs load, which reads the back-button image and a menu
 * layout from the current asset folder, and then onEnter places the button near the bottom-right
 * corner. A touch released inside the button marks the scene finished and returns to parent.
 * Drawing and input wait until onEnter clears inactive, and pause and resume are forwarded to
 * parent.
 */
package com.ly.a08.game;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a08.engine.GameCanvas;
import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.HitTest;
import com.ly.a08.engine.ImageLoader;
import com.ly.a08.engine.Region;
import com.ly.a08.ui.MenuController;
import com.ly.a08.ui.MenuFile;
import com.ly.a08.game2.ResourceUtil;

import java.io.IOException;

/**
 * 关于游戏场景
 */
public final class AboutScene extends Scene 
{
	private Bitmap backBitmap;		//返回按钮
	
	private MenuController ui;
	private Region bounds;
	
	/**
	 * 构造方法
	 */
	public AboutScene(Scene parent)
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
		}catch(IOException err)	{
			err.printStackTrace();
		}
		
		//加载界面菜单
		String uiName = GameConfig.assetPath + "/About" + "/AboutUI";
		// The .anu layout and its .txt text share one base name in the About folder, and the menu
		// is centred on the screen.
		ui = new MenuController(new MenuFile(uiName + ".anu", 
											ResourceUtil.loadText(uiName + ".txt"), 
											(byte)0),  
								GameConfig.centerX, GameConfig.centerY);		
	}
	
	/**
	 * 卸载无用资源
	 */
	public final void unload()
	{
		backBitmap = null;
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
			// Marking finished before queueing parent lets the parent scene take over from this
			// page.
			finished = true;
			//加载下一个场景
			GameView.setNextScreen(parent);
			return;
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
		
		//绘制返回按钮
		canvas.drawImage(backBitmap, bounds.x, bounds.y, 0x1001);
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

		// Cleared last, so draw and onTouch do nothing until bounds exists.
		inactive = false;
	}
	
	public void onExit()
	{
		super.onExit();
		
		// super.onExit has already unloaded the image and the menu.
		bounds = null;
	}
	
	/**
	 * Lifecycle calls go to the scene that opened this page.
	 */
	public void onResume()
	{
		parent.onResume();
	}
	
	public void onPause()
	{
		parent.onPause();
	}
	
}
