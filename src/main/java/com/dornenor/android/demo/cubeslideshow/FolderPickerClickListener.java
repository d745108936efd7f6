/*
 * Preference click handler that opens the FSChooseFolders activity from the preferences activity.
 * If starting it throws, the exception message appears in a long toast instead. Returning true
 * marks the click as handled.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

final class FolderPickerClickListener implements Preference.OnPreferenceClickListener {
	private final FullScreenPreferencesActivity activity;
	FolderPickerClickListener(FullScreenPreferencesActivity activity) {
		this.activity = activity;
	}
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			Intent i = new Intent(activity, FSChooseFolders.class);
			activity.startActivity(i);
		} catch (Exception e) {
			Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
