/*
 * Checks the settings screen: each checkbox and list choice set through the preference fragment is
 * written straight to Preferences. Leaving with back shows the fullscreen notice, and the next
 * screen built afterwards applies both fullscreen and the orientation lock.
 */
package com.belrovio.crossword;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.WindowManager;

import com.belrovio.crossword.ui.activity.CrosswordListActivity;
import com.belrovio.crossword.ui.activity.PreferencesActivity;
import com.belrovio.crossword.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Before
    public void setUp() {
        Fixtures.reset();
    }

    @Test
    public void settingsAreStoredAndTakeEffectOnTheNextScreen() {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        Activity activity = controller.get();
        // The preference fragment is looked up in the content container, where the activity places
        // it.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[]{Preferences.KEY_FULLSCREEN_ON, Preferences.KEY_CHRONO_ON,
                Preferences.KEY_DISPLAY_ERRORS, Preferences.KEY_USE_PEN}) {
            ((CheckBoxPreference) fragment.findPreference(key)).setChecked(true);
            // Each checkbox writes through on setChecked, so its value reads back true at once
            // under the same key.
            assertTrue(key, Preferences.getBooleanValue(activity, key, false));
        }
        ((ListPreference) fragment.findPreference(Preferences.KEY_MOVEMENT_STRATEGY)).setValue("MOVE_NEXT_CLUE");
        assertEquals("MOVE_NEXT_CLUE", Preferences.getStringValue(activity, Preferences.KEY_MOVEMENT_STRATEGY, null));
        ((ListPreference) fragment.findPreference(Preferences.KEY_ORIENTATION_LOCK)).setValue("0");

        // Back is pressed with the fullscreen box checked, which is what the toast check depends
        // on.
        controller.get().onBackPressed();
        assertEquals(activity.getString(R.string.fullscreen_msg), ShadowToast.getTextOfLatestToast());

        Activity next = Robolectric.buildActivity(CrosswordListActivity.class).setup().get();
        // The fullscreen choice shows up as the window flag of a list screen built afterwards.
        assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The stored lock "0" comes out as SCREEN_ORIENTATION_LANDSCAPE, whose value is 0.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
    }
}
