/*
 * Repeatedly shows one reusable toast on the main thread: show() starts a self-rescheduling
 * runnable that redisplays it every 3000 ms until cancel() removes pending runs and hides it, and
 * setText changes the text of later displays.
 */
package com.midenor.core;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class CToast 
{
	private Context		mContext 	= null;
	private Toast		mToast		= null;
	private Handler		mHandler	= null;
	
	private Runnable	mToastThread= new Runnable() {
		@Override
		public void run() {
			mToast.show();
			mHandler.postDelayed(mToastThread, 3000);
		}
	};
	
	public CToast(Context context)
	{
		mContext 	= context;
		mHandler 	= new Handler(mContext.getMainLooper());
		mToast		= Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
	}
	
	public void cancel()
	{
		mHandler.removeCallbacks(mToastThread);
		mToast.cancel();
	}
	
	public void setText(String szMsg)
	{
		mToast.setText(szMsg);
	}
	
	public void show() 
	{
		mHandler.post(mToastThread);
	}

}
