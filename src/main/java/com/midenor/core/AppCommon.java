/*
 * Bridges native Android code and the Unity runtime, and holds services shared across the process.
 * Messages go to Unity as one "name;data" string, sent to the NativeEventMsgReceive method of the
 * GameMain object. One shared instance is set up by onCreate with the Application. It captures a
 * device description and a hash-derived device ID, then starts the crash handler and the HTTP
 * system. getRequest and postRequest only do anything after that setup, and onQuit stops the HTTP
 * system.
 */
package com.midenor.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.UUID;

public class AppCommon {

	/**
	 * A null data object is sent as an empty payload, so Unity still receives "name;".
	 */
	public static void SendMsgToUnity(String event_name,MsgDataStruct data) {
		if(event_name.isEmpty()) {
			return;
		}
		if(data != null) {
			SendMsgToUnity(event_name,data.serialize());
		}
		else {
			SendMsgToUnity(event_name,"");
		}
	}
	/**
	 * Empty names are dropped before anything is sent, and the name must not be null. Any failure
	 * from the Unity call is printed and swallowed rather than thrown to the caller.
	 */
	public static void SendMsgToUnity(String event_name,String event_data) {
		if(event_name.isEmpty()) {
			return;
		}
		try {
			String command_string = String.format("%s;%s", event_name,event_data);
			UnityPlayer.UnitySendMessage("GameMain","NativeEventMsgReceive",command_string);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	private static AppCommon instance = new AppCommon();
	private CrashHandlerSystem mCrashHandler;
	private HttpWebSystem mHttpWebSystem;
	private String mInfoDeviceDetail = "";
	private String mInfoDeviceID = "";
	
	/**
	 * Builds one space-separated line such as "VERSION:10 MODEL:X PRODUCT:Y DISPLAY:Z DISPLAY
	 * MERTIC:1080X1920 ", which keeps a trailing space.
	 */
	private String getDeviceDetail(Application mApp) {
		WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		StringBuffer sb = new StringBuffer();
		sb.append("VERSION:" + android.os.Build.VERSION.RELEASE + " ");
		sb.append("MODEL:" + android.os.Build.MODEL + " ");
		sb.append("PRODUCT:" + android.os.Build.PRODUCT + " ");
		sb.append("DISPLAY:" + android.os.Build.DISPLAY + " ");
		sb.append("DISPLAY MERTIC:" + dm.widthPixels + "X" + dm.heightPixels + " ");
		return sb.toString();
	}
	/**
	 * The UUID's most significant half comes from the hash of "35" followed by each Build field's
	 * length mod 10. The least significant half comes from the hash of the serial.
	 */
	private String getDevivceID(Application mApp) {
        String m_szDevIDShort = "35" +
                Build.BOARD.length()%10+ Build.BRAND.length()%10 +  
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +  
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +  
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +   
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +   
                Build.TAGS.length()%10 + Build.TYPE.length()%10 +  
                Build.USER.length()%10 ; //13 digits      

        // 某些无法获取属性值的部分设置默认值  
        String serial; 
		// The serial is read by reflection. If that read fails, the literal "serial" is hashed
		// instead, so the ID then depends only on the length digits.
		try
		{  
		    serial = android.os.Build.class.getField("SERIAL").get(null).toString();
		    //使用硬件信息拼凑出来的15位号码
		    return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		}
		catch (Exception exception) 
		{
			// serial需要一个初始化
		    serial = "serial";
		}
		return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
	}
	
	public String getDeviceDetail() {
		return mInfoDeviceDetail;
	}
	public String getDevivceID() {
		return mInfoDeviceID;
	}
	
	public static AppCommon getInatance() {
		if(instance == null) {
			instance = new AppCommon();
		}
		return instance;
	}
	
	/**
	 * Device strings are refreshed on every call, but the null checks start the crash handler and
	 * the HTTP system only once. Any throwable is printed, and the fields after the failing step
	 * stay unset.
	 */
	public void onCreate(Application mApp) {
		try {
			mInfoDeviceDetail = getDeviceDetail(mApp);
			mInfoDeviceID = getDevivceID(mApp);
			if(mCrashHandler == null) {
				mCrashHandler = CrashHandlerSystem.getInstance();
				mCrashHandler.onCreate(mApp);
			}
			if(mHttpWebSystem == null) {
				mHttpWebSystem = new HttpWebSystem();
				mHttpWebSystem.start();
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void onQuit() {
		mHttpWebSystem.stop();
	}
	
	/**
	 * A request made before onCreate has started the HTTP system is dropped, and the callback is
	 * never handed on.
	 */
	public void getRequest(String mURI,IHttpCallBack cb) {
		if(mHttpWebSystem != null) {
			mHttpWebSystem.getRequest(mURI,cb);
		}
	}
	
	public void postRequest(String mURI, HashMap mDataArgs, IHttpCallBack cb) {
		if(mHttpWebSystem != null) {
			mHttpWebSystem.postRequest(mURI, mDataArgs, cb);
		}
	}
}
