/*
 * Stores each chosen list value as an int and turns it back into a string for the list, so every
 * entry value must be a decimal number; parseInt throws on anything else.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose value is stored as an int, as the renderer reads it.
 */
public final class IntListPreference extends ListPreference {
	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected final boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}
	@Override
	protected final String getPersistedString(String defaultReturnValue) {
		// Without this check a missing key would show "0" and not the given default.
		if (getSharedPreferences().contains(getKey()) == false) {
			return defaultReturnValue;
		}
		return String.valueOf(getPersistedInt(0));
	}
}
