/*
 * Shows the splash layout and closes itself after three seconds, keeping the back key from passing
 * to the superclass meanwhile.
 */
package net.calrelio.claptofind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;

@SuppressLint("NewApi")
public class SplashScreen extends Activity {

    private final int SPLASH_TIMEOUT = 3000; // this is the timeout

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.splash_screen);

        // The tick interval equals the timeout, so only onFinish matters and it closes the
        // activity once, after 3000 ms.
        new CountDownTimer(SPLASH_TIMEOUT, SPLASH_TIMEOUT) {

			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
                finish();
			}
		}.start();

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back skips the superclass handling and is reported as not handled, so the default back
        // behavior is bypassed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
