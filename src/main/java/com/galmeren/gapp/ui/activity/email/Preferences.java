/*
 * Builds its preference screen in code instead of from XML: one preference keyed customPref,
 * titled from title_preferences, whose clicks go to CustomPrefClickListener.
 */
package com.galmeren.gapp.ui.activity.email;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.galmeren.gapp.ui.activity.R;

/**
 * Preference screen with one custom preference; a click on it saves a fixed text
 * (CustomPrefClickListener).
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createPreferenceScreen makes an empty root, which becomes the activity's screen only
		// through setPreferenceScreen.
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		Preference customPref = new Preference(this);
		customPref.setKey("customPref");
		customPref.setTitle(R.string.title_preferences);
		customPref.setOnPreferenceClickListener(new CustomPrefClickListener(this));
		screen.addPreference(customPref);
		setPreferenceScreen(screen);
	}
}
