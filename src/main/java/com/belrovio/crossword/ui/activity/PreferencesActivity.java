/*
 * Shows the app's settings screen and applies the saved full-screen choice to its window when the
 * activity is created. onCreate records that choice in a field, inserts a PrefsFragment as the
 * whole content, and sets the full-screen flag if the choice is on. onBackPressed reads the choice
 * again and shows a toast when it no longer matches the recorded value. onCreateView substitutes
 * AppCompat versions of common widgets that the base class does not create itself.
 */
package com.belrovio.crossword.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrovio.crossword.R;
import com.belrovio.crossword.util.Preferences;

public class PreferencesActivity extends PreferenceActivity {

    /**
     * Value of the full-screen preference when this activity was created; onBackPressed compares
     * against it to detect a change made on this screen.
     */
    boolean fullScreen;

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fullScreen = Preferences.getBooleanValue(this, Preferences.KEY_FULLSCREEN_ON, false);

        PrefsFragment fragment = new PrefsFragment();
        // Replacing android.R.id.content makes the fragment the entire visible content of the
        // activity.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // Window flags are applied only here, so toggling the preference later does not change
        // this window.
        if (Preferences.getBooleanValue(this, Preferences.KEY_FULLSCREEN_ON, false))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        // A null result means no factory handled the tag; only then are the listed widget names
        // built as AppCompat classes with the activity as their context, and any other name stays
        // null so normal inflation proceeds.
        View view = super.onCreateView(name, context, attrs);
        if (view == null) {
            switch (name) {
                case "EditText":
                    view = new AppCompatEditText(this, attrs);
                    break;
                case "Spinner":
                    view = new AppCompatSpinner(this, attrs);
                    break;
                case "CheckBox":
                    view = new AppCompatCheckBox(this, attrs);
                    break;
                case "RadioButton":
                    view = new AppCompatRadioButton(this, attrs);
                    break;
                case "CheckedTextView":
                    view = new AppCompatCheckedTextView(this, attrs);
                    break;
                case "Button":
                    view = new AppCompatButton(this, attrs);
                    break;
                case "ImageButton":
                    view = new AppCompatImageButton(this, attrs);
                    break;
            }
        }
        return view;
    }

    public void onBackPressed(){
        boolean fsValue = Preferences.getBooleanValue(this, Preferences.KEY_FULLSCREEN_ON, false);

        // For example, off at creation and switched on before leaving gives true != false, so the
        // message appears.
        if (fsValue != fullScreen)
            Toast.makeText(this, getString(R.string.fullscreen_msg), Toast.LENGTH_LONG). show();
        super.onBackPressed();
    }
}
