/*
 * Preference click handler that asks the activity to clear the cache and shows any exception's
 * message in a long toast. It always returns true, marking the click as handled.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.preference.Preference;
import android.widget.Toast;

final class ClearCacheClickListener implements Preference.OnPreferenceClickListener {
	private final FullScreenPreferencesActivity activity;
	ClearCacheClickListener(FullScreenPreferencesActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			activity.clearCache();
		} catch (Exception e) {
			Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
