package com.belrovio.crossword.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrovio.crossword.util.Preferences;

/**
 * Base of the app's screens: it applies the full-screen and orientation-lock settings.
 */
public class SuperActivity extends AppCompatActivity {

    /**
     * Read by Preferences when it loads, so it is set before anything touches Preferences.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = getApplicationContext();
        super.onCreate(savedInstanceState);

        if (Preferences.getBooleanValue(this, Preferences.KEY_FULLSCREEN_ON, false))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The stored value is an ActivityInfo screen orientation; -1 leaves it unlocked.
        setRequestedOrientation(Integer.parseInt(
                Preferences.getStringValue(this, Preferences.KEY_ORIENTATION_LOCK, "-1")));
    }

    /**
     * Can be called from any thread; the toast is shown on the UI thread.
     */
    public void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SuperActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
