/*
 * Shows the cube full screen in a GLSurfaceView driven by a renderer built from this activity, and
 * kept in renderer for the tests. Pause and resume are forwarded so the view's GL thread stops and
 * restarts with the activity.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * The full-screen slideshow: the cube drawn by a renderer that reads cubefssettings.
 */
public final class FullScreenActivity extends Activity {
	CubeWallpaperRenderer renderer;
	private GLSurfaceView view;
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderer = new CubeWallpaperRenderer(this);
		view = new GLSurfaceView(this);
		view.setRenderer(renderer);
		setContentView(view);
	}
	@Override
	protected final void onPause() {
		super.onPause();
		// GLSurfaceView needs onPause and onResume forwarded from its activity.
		view.onPause();
	}
	@Override
	protected final void onResume() {
		super.onResume();
		view.onResume();
	}
}
