/*
 * Plain stand-in for the GLWallpaperService library's GL engine, under the shrunk name that the
 * project calls; no registry serves that library. There is no EGL here: one render thread hands
 * the renderer a stand-in GL (gl()) while the engine has a surface.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Nothing here pauses drawing while the wallpaper is hidden; the library's GL engine pauses its
 * render thread when visibility changes.
 */
public class i extends WallpaperService.Engine {
	private j renderer;
	private volatile boolean hasSurface;
	private volatile boolean destroyed;
	private volatile int width;
	private volatile int height;

	public i(WallpaperService service) {
		service.super();
	}

	/** Keeps the renderer. */
	public void a(j renderer) {
		this.renderer = renderer;
	}

	/** Starts the render thread. */
	public void a() {
		new Thread(this::render).start();
	}

	private void render() {
		GL10 gl = gl();
		try {
			while (waitForSurface()) {
				renderer.onSurfaceCreated(gl, null);
				int w = 0;
				int h = 0;
				while (hasSurface && !destroyed) {
					if (w != width || h != height) {
						w = width;
						h = height;
						renderer.onSurfaceChanged(gl, w, h);
					}
					renderer.onDrawFrame(gl);
					// stands for the buffer swap, which waits for the display
					Thread.sleep(16);
				}
			}
		} catch (InterruptedException ex) {
		}
	}

	private synchronized boolean waitForSurface() throws InterruptedException {
		while (!destroyed && (!hasSurface || width == 0)) {
			wait();
		}
		return !destroyed;
	}

	@Override
	public synchronized void onSurfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		notifyAll();
	}

	@Override
	public synchronized void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
		notifyAll();
	}

	/**
	 * Returns at once without waiting for the render thread; the library's GL engine waits here
	 * until its render thread stops using the surface.
	 */
	@Override
	public synchronized void onSurfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		width = 0;
		height = 0;
	}

	@Override
	public synchronized void onDestroy() {
		destroyed = true;
		notifyAll();
	}

	/** A stand-in GL10, GL11 and GL11Ext: glGenTextures writes fresh ids, every other call does nothing. */
	public static GL10 gl() {
		int[] last = new int[1];
		return (GL10) Proxy.newProxyInstance(i.class.getClassLoader(), new Class[]{GL10.class, GL11.class, GL11Ext.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
						for (int n = 0; n < (Integer) args[0]; n++) {
							((int[]) args[1])[(Integer) args[2] + n] = ++last[0];
						}
					}
					return null;
				});
	}
}
