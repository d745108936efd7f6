/*
 * Starts the wallpaper service under Robolectric as the host would: an engine, a surface, then a
 * 480×800 size. Each test writes the wallpaper settings first and then polls the renderer until
 * its faces show the expected colours. stop destroys the surface and engine and waits for the
 * renderer's loading flag to clear, so no load outlives the test.
 */
package com.dornenor.android.demo.cubeslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CubeWallpaperServiceTest {
	/**
	 * The settings file is written before start in each test, so the first load already sees it.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("makarovsoftwarecubewallpapersettings", 0);
	private CubeWallpaperService service;
	private WallpaperService.Engine engine;
	private SurfaceHolder holder;

	// as the wallpaper host starts it
	private CubeWallpaperRenderer start() {
		service = Robolectric.setupService(CubeWallpaperService.class);
		engine = service.onCreateEngine();
		holder = new SurfaceView(service).getHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
		// Read back from the service field after the engine has its surface.
		return service.renderer;
	}

	@After
	public void stop() throws Exception {
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
		// The sleep and the wait let a load already running finish before the next test starts.
		Thread.sleep(200);
		Photos.waitFor(() -> service.renderer.loading == false);
	}

	@Test
	public void facesShowTheFoldersPhotosAndReloadAfterTheInterval() throws Exception {
		File folder = Photos.folder("Pictures/cube", Photos.SIX);
		// A one-second interval, so the reload comes within the polling time of Photos.waitFor.
		prefs.edit().putString("pref_folders", folder.getPath()).putString("pref_Units", "seconds")
				.putInt("pref_AnimationInterval", 1).commit();
		CubeWallpaperRenderer renderer = start();
		// Faces are compared as a set of centre colours, so all six colours must show, each on one
		// face, in any order.
		assertTrue(Photos.waitFor(() -> Photos.faces(renderer).equals(Photos.converted(Photos.SIX))));
		// a new folder, as deleting photos that a load has listed leaves empty files under Robolectric
		prefs.edit().putString("pref_folders", Photos.folder("Pictures/new", Color.WHITE, Color.BLACK).getPath()).commit();
		// Six faces from two photos must show both white and black, and nothing else.
		assertTrue(Photos.waitFor(() -> Photos.faces(renderer).equals(Photos.converted(Color.WHITE, Color.BLACK))));
	}

	@Test
	public void oneImageBackgroundIsBuiltAndUploaded() throws Exception {
		File folder = Photos.folder("Pictures/cube", Color.RED);
		File sky = Photos.photo(folder.getParentFile(), "sky.png", Color.BLUE);
		prefs.edit().putString("pref_folders", folder.getPath()).putString("pref_BackGrounds", "oneimage")
				.putString("pref_imageURI", sky.getPath()).commit();
		CubeWallpaperRenderer renderer = start();
		assertTrue(Photos.waitFor(() -> renderer.textureUploaded));
		// The background at faceData[6] is 512 square, unlike the 256-square faces.
		assertEquals(512 * 512, renderer.faceData[6].pixels.length);
		assertTrue(Photos.converted(Color.BLUE).contains(Photos.centre(renderer.faceData[6].pixels)));
		// With one photo, all six faces are red.
		assertEquals(Photos.converted(Color.RED), Photos.faces(renderer));
	}

	@Test
	public void noPhotoGivesGrayFacesAndARetry() throws Exception {
		// No photo is written before start, so the load finds none; a retry time and mid-gray
		// faces are expected.
		CubeWallpaperRenderer renderer = start();
		assertTrue(Photos.waitFor(() -> renderer.retryTime != 0));
		assertTrue(Photos.gray(renderer));
	}
}
