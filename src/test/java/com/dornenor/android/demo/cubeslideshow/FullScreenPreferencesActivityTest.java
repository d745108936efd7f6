/*
 * Drives the settings screen with Robolectric and checks where its values end up. List values are
 * stored as ints in cubefssettings, and a renderer made earlier picks up a change. clearCache
 * empties the Picasa folder except .nomedia and empties BitmapLoader.cachedPaths. The folder
 * chooser lists folders holding photos and saves the taps to pref_folders, which the next renderer
 * loads.
 */
package com.dornenor.android.demo.cubeslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPreferencesActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("cubefssettings", 0);

	private void click(FullScreenPreferencesActivity activity, String key) {
		// Passing the screen runs the click listener set in onCreate.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
	}

	@Test
	public void chosenValuesLandUnderTheRenderersKeysAndARunningRendererFollows() {
		// Built before the screen, to show that a running renderer follows changes made
		// afterwards.
		CubeWallpaperRenderer renderer = new CubeWallpaperRenderer(app);
		FullScreenPreferencesActivity activity = Robolectric.buildActivity(FullScreenPreferencesActivity.class).setup().get();
		((ListPreference) activity.findPreference("pref_FpsLimit")).setValue("60");
		((ListPreference) activity.findPreference("pref_BackGrounds")).setValue("oneimage");
		// getInt succeeds only because the value was stored as an int, not as "60".
		assertEquals(60, prefs.getInt("pref_FpsLimit", 0));
		// The test never writes this key, so the 1 comes from the screen's own setup.
		assertEquals(1, prefs.getInt("pref_AnimationInterval", 0));
		// The renderer sees the change without being rebuilt.
		assertEquals("oneimage", renderer.backgroundType);
	}

	@Test
	public void clearCacheKeepsOnlyNomedia() throws Exception {
		File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache/picasa");
		cache.mkdirs();
		new File(cache, ".nomedia").createNewFile();
		// A file in the cache and its path in cachedPaths, so that both clearings can be checked.
		BitmapLoader.cachedPaths.add(Photos.photo(cache, "42", Color.RED).getPath());
		click(Robolectric.buildActivity(FullScreenPreferencesActivity.class).setup().get(), "clearCache");
		// Only .nomedia is left.
		assertEquals(Collections.singleton(".nomedia"), Photos.files(cache));
		assertTrue(BitmapLoader.cachedPaths.isEmpty());
	}

	@Test
	public void chooserSavesTheTappedFoldersAndTheNextLoadTakesTheirPhotos() throws Exception {
		File red = Photos.folder("Pictures/red", Color.RED);
		File blue = Photos.folder("DCIM/blue", Color.BLUE);
		// A folder with only a text file, which the chooser must not list.
		new File(Photos.folder("Documents"), "notes.txt").createNewFile();
		prefs.edit().putString("pref_folders", red.getPath()).commit();
		FullScreenPreferencesActivity settings = Robolectric.buildActivity(FullScreenPreferencesActivity.class).setup().get();
		click(settings, "chooseFolders");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		ListView list = Robolectric.buildActivity(FSChooseFolders.class, intent).setup().get().getListView();
		// Neither Documents nor the folders holding only subfolders are listed.
		assertEquals(2, list.getCount());
		// DCIM sorts before Pictures.
		assertEquals(blue.getPath(), list.getItemAtPosition(0).toString());
		assertEquals(red.getPath(), list.getItemAtPosition(1).toString());
		// Red starts checked from pref_folders.
		assertTrue(list.isItemChecked(1));
		// The first click unchecks red, the second checks blue.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 0, 0);
		assertEquals(blue.getPath(), prefs.getString("pref_folders", ""));
		// A new renderer's first load takes only the blue photo.
		assertEquals(Photos.converted(Color.BLUE), Photos.faces(new CubeWallpaperRenderer(app)));
	}
}
