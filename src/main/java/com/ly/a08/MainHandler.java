/*
 * Runs on the UI thread that created it and carries out view changes for messages posted through
 * MainActivity.postMessage. what 0 shows the PlayMode surface and sets screenState 0, 1 shows the
 * GameView and sets 1, 3 opens the exit dialog, and 4 starts a payment for the item at
 * purchaseIndex.
 */
package com.ly.a08;

import android.os.Handler;
import android.os.Message;

import com.ly.a08.purchase.PurchaseItems;
import com.ly.pay.PayHelper;

final class MainHandler extends Handler{
	private MainActivity owner = null;
	MainHandler(MainActivity owner)
	{
		super(  );
		this.owner = owner;
	}
	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 0:
				// The layout is emptied first, so it holds exactly one view after each switch.
				owner.screenLayout.removeAllViewsInLayout();
				owner.screenLayout.addView(owner.surfaceView);
				owner.screenState = 0;
				break;
			case 1:
				owner.screenLayout.removeAllViewsInLayout();
				owner.screenLayout.addView(MainActivity.gameView);
				owner.screenState = 1;
				break;
			case 3:
				owner.showExitDialog();
				break;
			case 4:
				PayHelper.requestPay(MainActivity.getInstance(), MainActivity.getInstance(), "尊敬的用户,点击确认按钮即同意发送短信以确认购买["+PurchaseItems.names[MainActivity.purchaseIndex]+"]费用为["+PurchaseItems.prices[MainActivity.purchaseIndex]+"]元,不含通信费.客服[010-12345678]", PurchaseItems.prices[MainActivity.purchaseIndex], "109", "37");
				break;
		}
	
	}
}
