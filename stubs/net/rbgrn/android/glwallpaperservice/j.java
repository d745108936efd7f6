/*
 * Plain stand-in for the GLWallpaperService library's renderer interface, under the shrunk name
 * that the project calls; no registry serves that library.
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.GLSurfaceView;

public interface j extends GLSurfaceView.Renderer {
}
