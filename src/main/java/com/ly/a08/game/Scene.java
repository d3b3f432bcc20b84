/*
 * Base for every screen. Subclasses supply loading, updating, input and drawing, while onEnter and
 * onExit call load and unload, so entering a scene loads its resources. Scenes start inactive, and
 * screens set finished and use parent when handing control back.
 */
package com.ly.a08.game;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ly.a08.base.Sprite;
import com.ly.a08.engine.GameCanvas;

/**
 * 场景基类
 */
public abstract class Scene extends Sprite 
{
	public int state = 0;
	private int previousState = 0;
	
	public int frameCount = 0;
	private long startTime = 0;
	
	public boolean inactive = true;
	public boolean finished = false;
	private boolean ready = false;
	
	public Scene parent = null;
	
	public final void setState(int newState)
	{
		// Keeps the state being replaced before storing the new one.
		this.previousState = state;
		this.state = newState;
	}
	
	public void onEnter()
	{
		load();
	}	
	
	public void onExit()
	{
		unload();
	}
	
	public void onResume()
	{
		
	}
	
	public void onPause()
	{
		
	}
	
	public abstract void load();
	public abstract void unload();
	
	public abstract void update();
	public abstract void onKey(KeyEvent event);
	public abstract void onTouch(MotionEvent event);
	public abstract void draw(GameCanvas canvas);
}
