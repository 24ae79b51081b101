/*
 * Shows the game splash screen with the display kept awake and a white background, then opens
 * MainActivity once the splash reports it has stopped and closes itself.
 */
package com.jl.qm.huawei;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.jwuc.GameSplashActivity;

public class SplashActivity extends GameSplashActivity {

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void hideBottomUIMenu() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onSplashStop() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * The leading 0xff alpha byte makes the white fully opaque.
     */
    @Override
    public int getBackgroundColor() {
        // 白色背景
        return 0xffffffff;
    }

}
