// Stand-in for the channel SDK's splash screen: not the real SDK; written from SplashActivity,
// which extends it. Shows the subclass's background colour over the whole window for a moment,
// then calls onSplashStop().
package com.jwuc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public abstract class GameSplashActivity extends Activity {

    private static final int SPLASH_TIME = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable splashStop = new Runnable() {
        @Override
        public void run() {
            onSplashStop();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(getBackgroundColor());
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.postDelayed(splashStop, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // A splash closed before its time does not start the game.
        handler.removeCallbacks(splashStop);
        super.onDestroy();
    }

    public abstract void onSplashStop();

    public abstract int getBackgroundColor();
}
