package com.dornenor.android.demo.cubeslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.i;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import picasa.PicasaServer;

@RunWith(RobolectricTestRunner.class)
public class PicasaTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/cache/picasa");
	/**
	 * Saved so that stop can restore the static feed address for other tests.
	 */
	private final String publicFeed = BitmapLoader.feedUrl;
	private final GL10 gl = i.gl();
	private PicasaServer server;
	private CubeWallpaperRenderer renderer;

	@Before
	public void serve() throws Exception {
		File served = Photos.folder("served");
		// "beach" matches both beach files, regardless of case, but not city_blue.
		Photos.photo(served, "beach_red.png", Color.RED);
		Photos.photo(served, "Beach_green.png", Color.GREEN);
		Photos.photo(served, "city_blue.png", Color.BLUE);
		// Port 0 takes any free port.
		server = new PicasaServer(served, 0);
		BitmapLoader.feedUrl = server.feedUrl();
		// Clears the cache left by earlier tests.
		CacheCleaner.clearCache(app);
		app.getSharedPreferences("cubefssettings", 0).edit().putBoolean("picasaEnabled", true)
				.putString("picasaTags", "beach").putBoolean("localFoldersEnabled", false)
				.putString("pref_Units", "seconds").putInt("pref_AnimationInterval", 1).commit();
		renderer = new CubeWallpaperRenderer(app);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 800);
	}

	@After
	public void stop() throws Exception {
		// Waits for the load to finish before the server goes away.
		Photos.waitFor(() -> renderer.loading == false);
		server.stop();
		BitmapLoader.feedUrl = publicFeed;
	}

	// frames as the render thread draws them, one every 30 ms
	private boolean drawUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 frames at 30 ms each, 15 s.
		for (int n = 0; n < 500 && condition.getAsBoolean() == false; n++) {
			renderer.onDrawFrame(gl);
			Thread.sleep(30);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void facesShowTheTaggedPhotosAndANewTagRefetches() throws Exception {
		assertTrue(drawUntil(() -> Photos.faces(renderer).equals(Photos.converted(Color.RED, Color.GREEN))));
		// The cached files are named by the feed ids, which this server takes from the file names.
		assertEquals(new HashSet<>(Arrays.asList(".nomedia", "beach_red.png", "Beach_green.png")), Photos.files(cache));
		Photos.waitFor(() -> renderer.loading == false);
		// "City" must match city_blue regardless of case.
		app.getSharedPreferences("cubefssettings", 0).edit().putString("picasaTags", "City").commit();
		assertTrue(drawUntil(() -> Photos.faces(renderer).equals(Photos.converted(Color.BLUE))));
		// The beach files must be gone from the cache once the tag changes.
		assertEquals(new HashSet<>(Arrays.asList(".nomedia", "city_blue.png")), Photos.files(cache));
	}

	@Test
	public void serverDownLeavesGrayFacesAndARetry() throws Exception {
		// Stopped before the first frame, so the feed request fails.
		server.stop();
		assertTrue(drawUntil(() -> renderer.retryTime != 0 && renderer.loading == false));
		assertTrue(Photos.gray(renderer));
		// No download ever succeeds, so no path is cached.
		assertTrue(BitmapLoader.cachedPaths.isEmpty());
	}
}
