/*
 * Shows a sequence of full-screen splash images from assets, configured by splash/splash.ini.
 * Show() starts this activity once per process when the [size] count is nonzero. onCreate builds
 * an ImageView, and a background thread walks the SlashScreen_1..count sections, posting each
 * index to UpdateImageHandler and sleeping for that entry's period. The handler runs on the main
 * thread, loads each image and, on the end message, sets the result and finishes.
 */
package com.midenor.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;

public class SplashScreen extends Activity {

    private RelativeLayout splashCreenRelativeLayout;
    private ImageView splashScreenImageView;
    private UpdateImageHandler updateImageHandler;
    /**
     * Read in onCreate, then used by both the worker thread and the handler.
     */
    ConfigFile imgConfigFile;
    public static String CONFIG_FILE_NAME = "splash.ini";
    
    private                         Bitmap showingBM    = null; 
    private static final int        OP_SPLASH_NEXT      = 1;
    private static final int        OP_SPLASH_END       = 2;
    private static final String     PRE_SPLASH_SECTIONNAME = "SlashScreen_";
    /**
     * Static, so it persists for the process and blocks every later Show() call.
     */
    private static boolean          IsHasShow           = false; 
    private int         showScreenType  = 0;
    
    
    /**
     * Returns an empty ConfigFile when the asset cannot be opened, so callers see the defaults
     * instead of an error.
     */
    private static ConfigFile GetConfigFile(Activity context, String fileName) {
    	ConfigFile configFile = new ConfigFile();
    	
    	try {
	    	InputStream is = context.getResources().getAssets().open("splash/" + fileName );
	        if(is != null) {
	        	configFile.open(is);
	        }
    	} catch (Exception e) {
    		Logger.Exception(e);
    	}
    	return configFile;
    }
    
    public static void Show(Activity context) {
    	if( IsHasShow == false ) {
    		Logger.Log("Show Splash Screen");
    		// Set before the config is checked, so a missing or empty config also prevents later
    		// attempts.
    		IsHasShow = true;
    		
	    	try {
	    		ConfigFile conf = GetConfigFile( context, CONFIG_FILE_NAME );
	    		
	    		int count = conf.getInt("size", "count", 0);
	    		int screenType = conf.getInt("screen", "type", 0);    		
	    		if(conf == null || count == 0) {
	    			 return;
	    		}
	    		
	            Intent intent = new Intent(context, SplashScreen.class);
	            // The value becomes the requested orientation in onResume, where 0 is landscape
	            // and 1 is portrait; any nonzero type becomes 1.
	            if(screenType == 0) {
	            	intent.putExtra("screen_type", 0);
	            } else {
	            	intent.putExtra("screen_type", 1);
	            }
	            context.startActivityForResult(intent, OP_SPLASH_NEXT);	    		
	    	} catch (Exception e) {
	    		Logger.Exception(e);
	    	}
    	}
    }
    private void createView() {
 	   
		LinearLayout ll = new LinearLayout(this);
		splashScreenImageView = new ImageView(this);
		splashCreenRelativeLayout = new RelativeLayout(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		splashScreenImageView.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));
			  
		ll.addView(splashScreenImageView);
		this.setContentView(ll);
    }
    private Activity getContext() {
    	return null;
    }
    
    protected void finishSplashScreen() {
    	setResult(OP_SPLASH_NEXT);
    	finish();
    }
    
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        showScreenType = getIntent().getExtras().getInt("screen_type");        
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        createView();
        
        
        imgConfigFile = GetConfigFile(this, CONFIG_FILE_NAME);
        
        int count = imgConfigFile.getInt("size", "count", 0);
        // With no images the activity ends immediately with the same result as a normal finish.
        if( count == 0 ) {
        	finishSplashScreen();
        	return;
        }        
        updateImageHandler = new UpdateImageHandler();
        
        // shows each configured image for its period, then ends the splash
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				int count = imgConfigFile.getInt("size", "count", 0);
				
				Log.i("SplashScreen", "Count " + String.valueOf(count));
				
				if(count > 0) {
					for(int i=1; i <= count; i++) {
						
						try {
							String sectionName = PRE_SPLASH_SECTIONNAME + String.valueOf(i);
							String imgFileName = imgConfigFile.getString(sectionName, "image", "");
							// The period is in milliseconds and required: a missing one throws,
							// and the catch skips that entry without a pause. Example:
							// SlashScreen_1 with image=a.png and period=2000 shows a.png for two
							// seconds.
							long sleepTime = imgConfigFile.getInt(sectionName, "period", 0, true);
														
							// Entries with no image or with a zero or negative period are skipped
							// without delay.
							if( imgFileName != "" && sleepTime > 0) {
								Message msg = new Message();
								msg.what = OP_SPLASH_NEXT;
								msg.obj = i;							
								updateImageHandler.sendMessage(msg);
								Thread.sleep(sleepTime);				
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Sent after the loop, so the last image stays up for its full period before
					// the activity finishes.
					Message msg = new Message();
					msg.what = OP_SPLASH_END;
					updateImageHandler.sendMessage(msg);
				}			
			}
		}).start();
    }
    
    final class UpdateImageHandler extends Handler {
    	
    	private void showImage(String imageFile) {
    		if( imageFile != "" ) {
    			try {

					// Recycles the previous bitmap before decoding the next, so only one splash
					// bitmap is held at a time.
					if( showingBM != null ) { 
						showingBM.recycle();
					}
					
					InputStream is = getAssets().open("splash/" + imageFile );
					showingBM = BitmapFactory.decodeStream(is);
					is.close();
					if( showingBM != null )
					splashScreenImageView.setImageBitmap(showingBM);
					
				} catch (Exception e) {
					Logger.Exception(e);
				}
    		} 
    	}
    	
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if( msg.what == OP_SPLASH_NEXT ) {
					// The index travels as a boxed Integer in msg.obj and is parsed back from its
					// text.
					int imgIndex = Integer.parseInt( msg.obj == null ? "" : msg.obj.toString() );					
					String sectionName = PRE_SPLASH_SECTIONNAME + String.valueOf(imgIndex);
					String imgFileName = imgConfigFile.getString(sectionName, "image", "");
					showImage(imgFileName);
				
				} else {
					finishSplashScreen();
				}
				
			} catch (Exception e) {
				Logger.Exception(e);
			}
		}
    	
    }
    
    @Override
    protected void onResume() {
		// Applies the orientation chosen in Show() each time the activity resumes.
		if( this.getRequestedOrientation() != showScreenType)
			this.setRequestedOrientation(showScreenType);
		super.onResume();
	}
    
    

}
