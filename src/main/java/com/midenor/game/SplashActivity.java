/*
 * Shows the splash on a white background; when it stops, starts GameActivity and finishes itself
 * so Back cannot return to it.
 */
package com.midenor.game;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        Intent intent = new Intent(this,GameActivity.class);
        startActivity(intent);
        finish();
    }
}
