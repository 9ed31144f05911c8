package com.belrovio.crossword.ui.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.belrovio.crossword.R;

/**
 * The settings, one preference under each Preferences key, in the default preferences file.
 */
public class PrefsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
