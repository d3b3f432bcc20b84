/*
 * Hosts the game. At creation it measures the screen, picks an asset folder and font sizes from
 * the pixel size, loads the saved Info record and puts a GameView into the main layout, with a
 * SurfaceView driven by PlayMode kept ready for the other mode. screenState (1 for GameView, 0 for
 * the surface) decides where key, pause and resume events go, and MainHandler switches it on the
 * UI thread for messages posted through postMessage. The static accessors dereference the one
 * instance set in onCreate. Releasing back opens an exit dialog, and payment results update
 * PurchaseManager and can send the game back to the main menu.
 */
package com.ly.a08;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ly.a08.engine.GameConfig;
import com.ly.a08.engine.ImageLoader;
import com.ly.a08.purchase.PurchaseManager;
import com.ly.a08.game.ConfigStore;
import com.ly.a08.game.GameView;
import com.ly.a08.game.LogoScene;
import com.ly.a08.game.MainMenuScreen;
import com.ly.a08.game2.GameData;
import com.ly.a08.game2.PlayMode;
import com.ly.a08.game2.SaveHelper;
import com.ly.a08.game2.Texts;
import com.ly.pay.PayListener;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity implements DialogInterface.OnClickListener,SensorEventListener,PayListener
{
	/**
	 * Receives each payment result in onPurchaseResult; purchaseIndex also selects the item name
	 * and price that MainHandler passes to the payment request.
	 */
	public static PurchaseManager purchaseManager;
	public static int purchaseIndex;
	/**
	 * Set in onCreate; every static accessor below reads through it, so calling them before then
	 * throws a NullPointerException.
	 */
	private static MainActivity instance=null;
	  public static SharedPreferences getPrefs(String name)
	  {
		return instance.getSharedPreferences(name, MODE_PRIVATE);
	  }
	  
	  public static SurfaceView getSurfaceView(  )
	  {
		return instance.surfaceView;
	  }
	  
	  /**
	   * Queues msg on the handler built with this activity, so MainHandler changes views on the UI
	   * thread whichever thread posts; msg.what selects the action.
	   */
	  public static void postMessage(Message msg)
	  {
		instance.handler.sendMessage(msg);
	  }
	  
	  /**
	   * Writes the counted seconds into info slot saveSlot + 7 and saves the "Info" record before
	   * finishing, because killing the process right after skips normal teardown.
	   */
	  public static void saveAndExit()
	  {
		  Log.e("","gameTime==="+gameSeconds);
		  GameData.info.values[saveSlot + 7] = gameSeconds;
		  SaveHelper.save("Info", GameData.info);
		  getInstance().finish();
		  android.os.Process.killProcess(android.os.Process.myPid());
		  System.gc();		  
	  }
	  
	  
	  
public static MainActivity getInstance()
{
	return instance;
}
	  
	  private static Context appContext = null;
	  
		public static Context getAppContext()
		{
			return appContext;
		}	  
	  

		/**
		 * Static so MainHandler can put the same GameView back when switching to state 1.
		 */
		static GameView gameView = null;
		/**
		 * 1 while the GameView is in the layout, 0 while the PlayMode surface is; key routing,
		 * pause, resume and the exit dialog's positive button all branch on it.
		 */
		int screenState;
		RelativeLayout screenLayout = null;
		SurfaceView surfaceView = null;
		/**
		 * gameSeconds counts play time in whole seconds, loaded from and saved to info slot
		 * saveSlot + 7.
		 */
		private static int gameSeconds, saveSlot;
		private SensorManager sensorManager=null;
		private Sensor accelerometer 		= null;
		private Vibrator vibrator			= null;
		private LinearLayout layout			= null;
		private Handler handler = new MainHandler(this);
		/**
		 * 0 means no second is being timed yet; updateGameTime starts a new second from it.
		 */
		private static long lastTickMillis = 0;
		/**
		 * Last accelerometer readings truncated to ints; they change only when some axis differs
		 * from the stored triple.
		 */
		private static int lastAccelX, lastAccelY, lastAccelZ;
	  
			public static Vibrator getVibrator()
			{
				return instance.vibrator;
			}	 
			
	
			
/** Called when the activity is first created. 
 * @param savedInstanceState
 * */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Set before the views are created, so the static accessors return this activity from here
        // on.
        instance = this;
        
        appContext = getApplicationContext();
        //一堆摇一摇对象
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// onPause unregisters this listener and onResume registers it again.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		// 适配不同尺寸的屏幕
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);      
		GameConfig.screenWidth = dm.widthPixels;
		GameConfig.screenHeight = dm.heightPixels;
		// Halved with a shift; a 480x800 screen gives a centre of 240,400.
		GameConfig.centerX = GameConfig.screenWidth >> 1;
		GameConfig.centerY = GameConfig.screenHeight >> 1;
		int screenWidth = GameConfig.screenWidth;
		int screenHeight = GameConfig.screenHeight;
		// The requested orientation chooses the dimension to measure: height in portrait, width in
		// landscape (where the resource size is also swapped), and the width for any other value.
		int screenOrient = this.getRequestedOrientation();
		int temp = GameConfig.screenWidth;
		int resWidth = 0;
		int resHeight = 0;
		switch ( screenOrient ) { 
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: 
				resWidth = GameConfig.screenHeight;
				resHeight = GameConfig.screenWidth;
				temp = GameConfig.screenWidth;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: 
				resWidth = GameConfig.screenWidth;
				resHeight = GameConfig.screenHeight;
				temp = GameConfig.screenHeight;
				break;
			default: 
				resWidth = screenWidth;
				resHeight = screenHeight;
				break;
		};
		// Picks the asset resolution from temp; a portrait 480x854 screen gives temp 854, above
		// 780, so assets come from res480800 and sizeLevel becomes 1. Branches without a sizeLevel
		// leave its earlier value, and at 310 or less the measured size is kept.
		if (temp > 1150) {
			resWidth = 800;
			resHeight = 1280;
			GameConfig.sizeLevel = 2;
		} else if (temp > 950) {
			resWidth = 540;
			resHeight = 960;
		} else if (temp > 780) {
			resWidth = 480;
			resHeight = 800;
			GameConfig.sizeLevel = 1;
		} else if (temp > 450) {
			resWidth = 320;
			resHeight = 480;
			GameConfig.sizeLevel = 0;
		} else if (temp > 380) {
			resWidth = 240;
			resHeight = 400;
		} else if (temp > 310) {
			resWidth = 240;
			resHeight = 320;
		}
		
		// Width and height are joined with no separator, so 480 by 800 gives res480800;
		// screenResDir does the same with the real pixel size.
		GameConfig.assetPath = "res" + resWidth + resHeight;		
		GameConfig.screenResDir = "res" + screenWidth + screenHeight;
		int defaultWidth = GameConfig.baseSize;
		int defaultShrink = GameConfig.sizeStep;
		int lengthMark = GameConfig.screenWidth;
		screenOrient = this.getRequestedOrientation();
		switch ( screenOrient ) { 
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: 
			lengthMark = GameConfig.screenWidth;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: 
			lengthMark = GameConfig.screenHeight;
			break;
		default: 
			break;
		};
		
		// The same kind of thresholds pick the base font size, its step and
		// ImageLoader.drawOffset; 854 gives base 24 and step 8, so smallSize is 16 and largeSize
		// 32. At 310 or less all three keep their earlier values.
		if (lengthMark > 1150) {
			defaultWidth = 36;
			defaultShrink = 12;
			ImageLoader.drawOffset = -3;
		} else if (lengthMark > 780) {
			defaultWidth = 24;
			defaultShrink = 8;
			ImageLoader.drawOffset = -3;
		} else if (lengthMark > 450) {
			defaultWidth = 18;
			defaultShrink = 6;
			ImageLoader.drawOffset = -2;
		} else if (lengthMark > 310) {
			defaultWidth = 12;
			defaultShrink = 4;
			ImageLoader.drawOffset = -1;
		}
		
		GameConfig.baseSize = defaultWidth;
		GameConfig.sizeStep = defaultShrink;
		GameConfig.smallSize = GameConfig.baseSize - GameConfig.sizeStep;
		GameConfig.largeSize = GameConfig.baseSize + GameConfig.sizeStep;
		
		// The GameView is built before the content view is set, and LogoScene is queued as its
		// first screen.
		gameView = new GameView( this );
		GameView.setNextScreen( new LogoScene() );		
		// Use the main screen layout file
	    setContentView( R.layout.main ); 
		
	    // Loads the saved record so the play-time count continues from its stored value.
	    SaveHelper.load("Info", GameData.info);
		gameSeconds = GameData.info.values[saveSlot + 7];
		Log.e("","gametime==="+gameSeconds);
		// Create the surface view
		surfaceView = new SurfaceView( instance );

		// Register the play mode as the surface callback
		surfaceView.getHolder(  ).addCallback( PlayMode.getInstance(  ) );
		surfaceView.getHolder(  ).setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );

		// Find the layout
		screenLayout = ( RelativeLayout )findViewById( R.id.screen_main );

		// Add the GameView
		screenLayout.addView( gameView );
		// Starts in GameView mode, matching the view just added to the layout.
		screenState = 1;
		
		 
    }    
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Truncates each axis to an int and stores the triple only when some axis changed; the values
	 * are not used further here.
	 */
	public void onSensorChanged(SensorEvent event) 
	{
		int ax = (int)event.values[0];
		int ay = (int)event.values[1];
		int az = (int)event.values[2];
		if(ax!=lastAccelX || ay!=lastAccelY || az!=lastAccelZ)
		{
			lastAccelX = ax;
			lastAccelY = ay;
			lastAccelZ = az;
		}
	}
	
	/**
	 * Adds GameView's elapsed time to the total kept by ConfigStore each time the dialog opens.
	 * The title, message and button texts are Texts.messages 0 to 3, and both buttons call back
	 * into onClick.
	 */
	final void showExitDialog( )
	{
		ConfigStore store = new ConfigStore(appContext);
		store.setTime(GameView.getGameTime()+store.getTime());
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(Texts.messages[0]);
		dialog.setMessage(Texts.messages[1]);
		dialog.setPositiveButton(Texts.messages[2], this);
		dialog.setNegativeButton(Texts.messages[3], this);
		dialog.create().show();
	}

    @Override
	public void onClick(DialogInterface dialog, int which) 
    {
		// The positive button only stops GameView in state 1; in state 0 it saves and ends the
		// process. The negative button just closes the dialog.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
	    		if(1==screenState)
	    		{
	    			GameView.stopRunning();
	    		}
	    		else
	    		{
	    			saveAndExit();
	    		}	
	    		dialog.cancel();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
	    		dialog.cancel();
				break;
			default:
				break;
		}    	
	}
     /**
      * 累计游戏时间
      */
    public static void updateGameTime(){
        // Must be called often. The first call stores a start time, and the first call at least
        // 1000 ms later adds one second and resets the start to 0, so the next second starts at
        // the call after that.
        if( lastTickMillis == 0 ) lastTickMillis = System.currentTimeMillis();
        if( System.currentTimeMillis() - lastTickMillis >= 1000 ){
        	lastTickMillis = 0;
            gameSeconds++;
        }
    }   
    
	/**
	 * Keys reach GameView only in state 1 and are dropped in state 0. Returning true marks every
	 * key as handled, so the system's default key handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		switch(screenState)
		{
			case 0:
				break;
			case 1:
				gameView.onKeyDown(keyCode, msg);
				break;
		}
		return true;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) 
	{
		switch(screenState)
		{
			case 0:
				break;
			case 1:
				gameView.onKeyLongPress(keyCode, event);
				break;
		}
		return true;
	}
	
	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) 
	{
		switch(screenState)
		{
			case 0:
				break;
			case 1:
				gameView.onKeyMultiple(keyCode, repeatCount, event);
				break;
		}
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) 
	{
		// A back release opens the exit dialog in either state, and in state 1 the key still
		// reaches GameView below.
		if(KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP==msg.getAction()){
			showExitDialog( );
		}
		
		switch(screenState)
		{
			case 0:
				break;
			case 1:
				gameView.onKeyUp(keyCode, msg);
				break;
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		// Pauses whichever part is showing and stops sensor updates until onResume registers them
		// again.
		switch(screenState)
    	{
    		case 0:
    			PlayMode.setPaused(true);
    			break;
    		case 1:
    			GameView.setPaused(true);
    			break;
    	}
		sensorManager.unregisterListener(this);
		
		super.onPause();
		  MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		switch(screenState)
    	{
    		case 0:
    			PlayMode.setPaused(false);
    			break;
    		case 1:
    			GameView.setPaused(false);
    			break;
    		
    	}
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		super.onResume();
		  MobclickAgent.onResume(this);
	}

	/**
	 * Code 0 reports success. Codes 1 and 2 report failure, mark the current scene finished and
	 * queue the main menu. Other codes are ignored.
	 */
	@Override
	public void onPurchaseResult(int resultCode) {
		switch (resultCode) {
		case 0:
			purchaseManager.onPayResult(true, purchaseIndex);
			break;
		case 1:
			purchaseManager.onPayResult(false, purchaseIndex); 
			GameView.getCurrentScreen().finished = true; 
			GameView.setNextScreen(new MainMenuScreen());
			break;
		case 2:
			purchaseManager.onPayResult(false, purchaseIndex);
			GameView.getCurrentScreen().finished = true;
			GameView.setNextScreen(new MainMenuScreen());
			System.out.println("===购买取消");
			break;
		default:
			break;
		}
	}
}
