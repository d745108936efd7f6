/*
 * Wallpaper engine that, on creation, passes service.renderer (set by the renderer's own
 * constructor) to the inherited a and then calls a().
 */
package com.dornenor.android.demo.cubeslideshow;

import android.view.SurfaceHolder;

final class CubeWallpaperEngine extends net.rbgrn.android.glwallpaperservice.i {
	private final CubeWallpaperService service;
	CubeWallpaperEngine(CubeWallpaperService service) {
		super(service);
		this.service = service;
	}
	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		a(service.renderer);
		a();
	}
}
