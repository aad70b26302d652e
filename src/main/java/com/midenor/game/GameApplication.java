/*
 * Runs the QuickSDK application setup first, then AppCommon's onCreate, when the application is
 * created.
 */
package com.midenor.game;

import com.midenor.core.AppCommon;
import com.quicksdk.QuickSdkApplication;

/**
 * <p>游戏Application继承自{@link QuickSdkApplication}</p>
 */
public class GameApplication extends QuickSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppCommon.getInatance().onCreate(this);
    }
}
