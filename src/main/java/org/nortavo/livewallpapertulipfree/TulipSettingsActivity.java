package org.nortavo.livewallpapertulipfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings; they are kept in the default shared preferences, which every engine
 * listens to.
 */
public class TulipSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
