/*
 * Shows the preferences from R.xml.preferences stored in cubefssettings; the chooseFolders and
 * clearCache items get click listeners, and clearCache runs CacheCleaner for this activity.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings of the full-screen slideshow, stored in cubefssettings.
 */
public final class FullScreenPreferencesActivity extends PreferenceActivity {
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, so the preferences read and write this file
		// and not the default one.
		getPreferenceManager().setSharedPreferencesName("cubefssettings");
		addPreferencesFromResource(R.xml.preferences);
		findPreference("chooseFolders").setOnPreferenceClickListener(new FolderPickerClickListener(this));
		findPreference("clearCache").setOnPreferenceClickListener(new ClearCacheClickListener(this));
	}
	final void clearCache() {
		CacheCleaner.clearCache(this);
	}
}
