package com.dornenor.android.demo.cubeslideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import net.rbgrn.android.glwallpaperservice.i;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
	@Test
	public void slideshowShowsThePhotosOfTheChosenFolder() throws Exception {
		File folder = Photos.folder("Pictures/show", Photos.SIX);
		RuntimeEnvironment.getApplication().getSharedPreferences("cubefssettings", 0).edit()
				.putString("pref_folders", folder.getPath()).commit();
		CubeWallpaperRenderer renderer = Robolectric.buildActivity(FullScreenActivity.class).setup().get().renderer;
		// Hands out fresh texture ids and draws nothing.
		GL10 gl = i.gl();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 800);
		// The faces are checked without polling, so they must be filled once this first frame has
		// been drawn.
		renderer.onDrawFrame(gl);
		assertEquals(Photos.converted(Photos.SIX), Photos.faces(renderer));
		Photos.waitFor(() -> renderer.loading == false);
	}

	@Test
	public void cubeZoomsInAndOut() throws Exception {
		Set<Float> distances = new HashSet<>();
		// The proxy also implements GL11 and GL11Ext, so casts to those interfaces succeed.
		GL10 gl = (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{GL10.class, GL11.class, GL11Ext.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glTranslatef")) {
						// args[2] is the z offset; a set keeps only distinct distances.
						distances.add((Float) args[2]);
					}
					return null;
				});
		CubeWallpaperRenderer renderer = Robolectric.buildActivity(FullScreenActivity.class).setup().get().renderer;
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 800);
		for (int n = 0; n < 40; n++) {
			renderer.onDrawFrame(gl);
		}
		// More than ten distinct distances in forty frames, so a cube at one distance, or one
		// switching between a few, fails.
		assertTrue(distances.toString(), distances.size() > 10);
		Photos.waitFor(() -> renderer.loading == false);
	}
}
