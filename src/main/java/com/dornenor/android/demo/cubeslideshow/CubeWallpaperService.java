/*
 * Each engine request builds a CubeWallpaperRenderer from this service and drops the returned
 * reference, then builds a CubeWallpaperEngine; tests reach the renderer through the renderer
 * field.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.service.wallpaper.WallpaperService;

/**
 * The live wallpaper service that the wallpaper host binds; each engine draws with the renderer
 * that registers itself here.
 */
public final class CubeWallpaperService extends WallpaperService {
	CubeWallpaperRenderer renderer;
	@Override
	public final Engine onCreateEngine() {
		new CubeWallpaperRenderer(this);
		return new CubeWallpaperEngine(this);
	}
}
