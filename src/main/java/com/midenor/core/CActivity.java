/*
 * Hosts the Unity player in an activity and routes calls in both directions. Only the main
 * instance, the first one created in the process, builds the player, the photo helper and a
 * message handler. Later instances skip that setup and finish themselves when resumed. Unity calls
 * onUnityCall with a method name and argument text; the call is posted to the handler and
 * dispatched by reflection to a public method taking MsgDataStruct on the object given to
 * setObjectInstance, such as openCustomIcon or pasteBoard. Lifecycle, input and configuration
 * events are forwarded to the player, and replies go back to Unity through AppCommon.
 */
package com.midenor.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class CActivity extends Activity {
	
	/**
	 * Target of the reflective dispatch. It must be set before onUnityCall runs, or calls are
	 * logged and dropped.
	 */
	protected Object mObjectInstance;
	protected int mInstanceID = 0;
	public CInteractivePhoto mCInteractivePhoto;
	private static Activity sMainInstance;
	private static boolean sHasAppStarted = false; 
	/**
	 * Each onCreate increments this counter and takes the new value as mInstanceID, so the first
	 * activity gets 1. The counter is never decremented.
	 */
	protected static int mStaticInstanceIndex = 0;
	
	private void SetMainInstance(Activity instance) {
		if(sMainInstance == null) {
			sMainInstance = instance;
		}
	}
	protected Activity GetMainInstance() {
		return sMainInstance;
	}
	protected UnityPlayer mUnityPlayer;
	/**
	 * ID 0 means onCreate has not run yet, and ID 1 is the first activity created. Any later
	 * instance, including one created after the first is destroyed, counts as secondary and has no
	 * player.
	 */
	public boolean IsMainInstance() {
		return mInstanceID == 0 || mInstanceID == 1;
	}
	
	/**
	 * Returns true only if the permission is already granted. When it is not granted and
	 * bNessasary is set, a request with code 12001 is started and false is still returned, so the
	 * caller must retry after the user answers. Any exception also yields false.
	 */
	@SuppressLint("NewApi") protected boolean checkPermission(String permission,boolean bNessasary) {
	    Boolean bSuc = false;
	    try {
			if (this.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
				bSuc = true;
			} else {
				bSuc = false;
				if(bNessasary) {
					String permissions[] = {permission};
					this.requestPermissions(permissions, 12001);
				}
			}
	    }
	    catch(Exception e) {
	    	bSuc = false;
	    	e.printStackTrace();
	    	Logger.Exception(e);
	    }
	    return bSuc;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events carrying multiple characters go straight to the player. Other events take the
		// normal path into onKeyDown and onKeyUp.
		if (IsMainInstance() && event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	protected void sendMsgToUnity(String event_name,String event_data) {
		AppCommon.SendMsgToUnity(event_name, event_data);
	}
	
	protected void sendMsgToUnity(String event_name,MsgDataStruct event_data) {
		AppCommon.SendMsgToUnity(event_name, event_data);
	}
	
	protected Handler mMethodCallHandler;
	
	protected void setObjectInstance(Object mObj) {
		mObjectInstance = mObj;
	}

	@SuppressLint("HandlerLeak") protected void initMethodCallHandler() {
		// The handler binds to the thread that runs onCreate, so reflective calls posted from
		// onUnityCall run on that thread.
		mMethodCallHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String mChunk = msg.obj.toString();
				// The chunk is split at the first semicolon, so the argument text may itself
				// contain semicolons. A chunk with no semicolon is ignored.
				int mSplitIndex = mChunk.indexOf(";");
				if(mSplitIndex > -1) {
					try {
						String mMethodName = mChunk.substring(0, mSplitIndex);
						String mArgs = mChunk.substring(mSplitIndex + 1);
						Class<? extends Object> cls = mObjectInstance.getClass();
						// getMethod finds only public methods with a single MsgDataStruct
						// parameter. An unknown name throws, and the exception is logged below.
						Method m = cls.getMethod(mMethodName,MsgDataStruct.class);
						if(m != null) {
							MsgDataStruct mObj = new MsgDataStruct();
							mObj.setTable(mArgs);
							// The unparsed argument text is kept under "__Chunk", so the callee
							// can still read it when it is not a key-value table.
							mObj.setValue("__Chunk",mArgs);
							m.invoke(mObjectInstance,mObj);
						}
						
					}
					catch(Throwable e) {
						Logger.Error("Fail to Call:" + mSplitIndex);
						Logger.Exception(e);
					}
				}
			}
		};
	}
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		// Only the main instance creates mCInteractivePhoto, so only the main instance handles
		// results.
		if(IsMainInstance()) {
			mCInteractivePhoto.OnActivityResult(this,requestCode,resultCode,data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void onAppStart() {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(IsMainInstance()) {
			mUnityPlayer.configurationChanged(newConfig);
		}
	}

	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		mStaticInstanceIndex++;
		mInstanceID = mStaticInstanceIndex;
		Logger.Log("UnityActivity onCreate:" + mInstanceID); 
		if(IsMainInstance()) {
			// The title feature must be requested before any content is set, so this step comes
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			getWindow().setFormat(PixelFormat.RGBX_8888);
			mUnityPlayer = new UnityPlayer(this);
			mUnityPlayer.requestFocus();
			mCInteractivePhoto = new CInteractivePhoto();
			initMethodCallHandler();
			setContentView(mUnityPlayer);
			SetMainInstance(this);
		}
		else {
			super.onCreate(savedInstanceState);
		}
	}

	@Override 
	protected void onDestroy()
	{
		if(IsMainInstance()) {
			AppCommon.getInatance().onQuit();
			mUnityPlayer.quit();
		}
		super.onDestroy();
	}

	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		// Secondary instances have no player, so their input is reported as unhandled.
		if (mUnityPlayer == null)
			return false; 
		return mUnityPlayer.injectEvent(event);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (mUnityPlayer == null)
			return false;
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mUnityPlayer == null)
			return false;
		return mUnityPlayer.injectEvent(event);
	}

	@Override protected void onNewIntent(Intent intent)
	{
		// Stores the new intent so that getIntent returns it; the activity is not re-created.
		setIntent(intent);
	}

	@Override protected void onPause()
	{
		super.onPause();
		if(IsMainInstance()) {
			mUnityPlayer.pause();
		}
	}

	@Override protected void onResume()
	{
		super.onResume();
		if(IsMainInstance()) {
			mUnityPlayer.resume();
		}
		else {
			// Secondary instances close as soon as they come to the foreground.
			finish();
		}
	}
	
	@Override protected void onStart(){
		super.onStart();
		// Because the flag is static, the splash screen and onAppStart run only on the first start
		// of the main instance in the process.
		if(IsMainInstance() && !sHasAppStarted) {
			sHasAppStarted = true;
			SplashScreen.Show(this);
			
			onAppStart();
		}
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		if (mUnityPlayer == null)
			return false;
		return mUnityPlayer.injectEvent(event);
	}
	
	@Override public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override public void onLowMemory() {
		super.onLowMemory();
		if(IsMainInstance()) {
			mUnityPlayer.lowMemory();
		}
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(IsMainInstance()) {
			mUnityPlayer.windowFocusChanged(hasFocus);
		}
	}
	
	
	// Public Call
	
	public void openCustomIcon(MsgDataStruct args) {
		// android 6.0 上
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// If the permission is not yet granted, a prompt is shown and the gallery does not
			// open. The call has to be repeated after the user grants it.
			if(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,true)) {
				mCInteractivePhoto.OpenGalleryForIcon(this);
			}
		}
		else {
			mCInteractivePhoto.OpenGalleryForIcon(this);
		}
	}
	
	
	public void openCustomImage(MsgDataStruct args) {
		mCInteractivePhoto.OpenGalleryForImage(this);
	}
	
	public void pasteBoard(MsgDataStruct args) {
		// The text comes from "content", or else from the raw argument text. If both are absent,
		// the literal "nil" is copied.
		String _content = args.getValue("content", "nil");
		if(_content.equals("nil")) {
			_content = args.getValue("__Chunk", "nil");
		}
		Logger.Log("ParseText:"+_content);
		ClipboardManager cm;
		cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData mClipData = ClipData.newPlainText("game_parse_text",_content);
		cm.setPrimaryClip(mClipData);
	}
	
	public void onNativeInfo(MsgDataStruct args) {
		if(!IsMainInstance()) return;
		MsgDataStruct mMsgObj = new MsgDataStruct();
		// All values are sent as strings: EMULATOR is "1" or "0", and DEVICE_MODEL joins model and
		// brand with a space.
		mMsgObj.setValue("EMULATOR", AppEmulator.CheckIsEmulator(this) ? 1 + "" : 0 + "");
		mMsgObj.setValue("DEVICE_MODEL", Build.MODEL + " " + Build.BRAND);
		mMsgObj.setValue("SAFE_OFFSET", NotchScreenUtil.getDeviceNotchScreen(this) + "");
		mMsgObj.setValue("SYSTEM_VERSION", Build.VERSION.RELEASE);
		AppCommon.SendMsgToUnity("NATIVE_INFO",mMsgObj);
	}
	
	public void onUnityCall(String event_name, String event_data) {
		if(!IsMainInstance()) return;
		if (this.mObjectInstance == null) {
			Logger.Error("ObjectInstance is Null , use setObjectInstance() to assignment it");
			return;
		}
		if (event_name.isEmpty()) return;
		if (mMethodCallHandler == null) return;
		Message mMessage = new Message();
		mMessage.what = 1;
		// A null payload becomes an empty string, giving "name;", so the handler still finds the
		// separator and passes empty arguments.
		mMessage.obj = String.format("%s;%s", event_name, event_data == null ? "" :event_data);
		mMethodCallHandler.sendMessage(mMessage);
	}
}
