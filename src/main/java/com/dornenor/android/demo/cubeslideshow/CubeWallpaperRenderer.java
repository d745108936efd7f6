/*
 * Renders the live wallpaper with OpenGL ES 1.x: a textured cube that tumbles between random
 * orientations and zooms in and out, optionally over a full-screen background image. Settings
 * arrive through onSharedPreferenceChanged. Images come from BitmapLoader and are turned into
 * flipped, red/blue-swapped pixel arrays in faceData; onDrawFrame then builds a CubeMesh from
 * them. Loading runs on worker threads (PhotoLoadTask, CacheCleaner), which reach the GL thread
 * only through shared fields such as loading, bitmaps, useCapturedImage and deleteTexturePending,
 * so every GL call stays in the surface and draw callbacks. onSurfaceCreated builds the first mesh
 * that onDrawFrame draws.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * 3D cube wallpaper renderer
 */
public final class CubeWallpaperRenderer implements SharedPreferences.OnSharedPreferenceChangeListener, GLSurfaceView.Renderer,
		net.rbgrn.android.glwallpaperservice.j {
	private static final byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * Only checked for null: onSurfaceCreated sets it on its first run, so later surface creations
	 * skip the initial load.
	 */
	private ImageCache imageCache;
	private float spinAngle;
	/**
	 * Uptime in ms at which RendererHandler posts its next frame message; the handler moves it
	 * forward 80 ms each time.
	 */
	long nextFrameDeadline;
	/**
	 * Set by onSurfaceCreated; until then RendererHandler drops its messages.
	 */
	boolean surfaceReady;
	/**
	 * Last size from onSurfaceChanged; it sizes the background draw and PhotoLoadTask's background
	 * load.
	 */
	int surfaceWidth;
	int surfaceHeight;
	/**
	 * "minutes" or "hours" scale animationInterval in onDrawFrame; any other value leaves it in
	 * seconds.
	 */
	private String units;
	private int animationInterval;
	/**
	 * Mesh drawn each frame; onDrawFrame replaces it on the GL thread after deleting the old
	 * mesh's textures.
	 */
	private CubeMesh cubeMesh;
	private CubeMesh pendingMesh;
	public String folderPaths = "";
	boolean localFoldersEnabled = true;
	boolean picasaEnabled = false;
	String picasaTags = null;
	/**
	 * Set when the folder, local-folder or image settings change, and by PhotoLoadTask, which
	 * reads it to force a Picasa refresh.
	 */
	boolean reloadNeeded = false;
	/**
	 * PhotoLoadTask builds faceData[6].pixels in these sizes, and they are also its upload sizes.
	 */
	int textureWidth = 512;
	int textureHeight = 512;
	/**
	 * Reused every frame as {x, y, width, height} of the texture area that glDrawTexiOES shows.
	 */
	private int[] cropRect = new int[4];
	private final Paint paint = new Paint();
	private long lastFrameTime = 0;
	private long frameStartTime = 0;
	/**
	 * Minimum ms per frame, 1000 / fps with fps clamped to 15–60 by onSharedPreferenceChanged; for
	 * example, 30 fps gives 33.
	 */
	private int frameDelayMs = 33;
	private long lastSlideTime = 0;
	/**
	 * Time of the last Picasa refresh, shared with PhotoLoadTask; both refresh again once 60
	 * seconds have passed.
	 */
	long lastPicasaTime = 0;
	private Random random = new Random();
	private int backgroundColor = 0;
	/**
	 * True while the background image still has to be built; PhotoLoadTask clears it after filling
	 * faceData[6].
	 */
	public boolean rebuildPending = true;
	/**
	 * True once faceData[6] holds a background image, which makes onDrawFrame upload and draw it.
	 */
	public boolean useCapturedImage = false;
	boolean textureUploaded = false;
	private boolean visible = true;
	String imageUri = "";
	String backgroundType = "gray";
	/**
	 * GL name of the background texture, or -1 when none exists.
	 */
	private int textureId = -1;
	private CubeWallpaperService service = null;
	public Context context = null;
	/**
	 * Set by PhotoLoadTask so that the GL thread deletes the old background texture, because
	 * worker threads make no GL calls.
	 */
	boolean deleteTexturePending = false;
	/**
	 * Forces a load on the next frame; PhotoLoadTask clears it when it finishes.
	 */
	public boolean loadRequested = false;
	ArrayList loadedBitmaps = null;
	/**
	 * When nonzero, a time in ms after which onDrawFrame starts another load; PhotoLoadTask sets
	 * it 6 seconds ahead or back to 0.
	 */
	long retryTime = 0;
	private boolean paused = false;
	// unused variable
	private long unusedTime = 0;
	private long transitionPeriod = 6;
	/**
	 * Three keyframes 10 seconds apart: the cube turns from [0] toward [1], and [2] waits to shift
	 * in.
	 */
	private RotationFrame[] rotations = new RotationFrame[3];
	/**
	 * Entries 0–5 hold the cube faces' pixels and entry 6 the background image.
	 */
	TextureData[] faceData = new TextureData[7];
	int faceCount = 6;
	/**
	 * Guards against overlapping loads: startLoading and loadImages do nothing while it is set,
	 * and PhotoLoadTask clears it when done.
	 */
	boolean loading = false;
	private final Handler frameHandler = new RendererHandler(this);
	/**
	 * Distance of the cube along z, swept between about -2.1 and -4.0 by zStep, with a pause of
	 * zPauseFrames frames at each end.
	 */
	private float cameraZ = -3.5f;
	private float zStep = 0.1f;
	private int zPauseFrames = 10;
	/**
	 * Bitmaps from the latest load; a non-empty list while loading is false tells onDrawFrame to
	 * build a new mesh.
	 */
	ArrayList bitmaps = null;
	private SharedPreferences prefs;

	/**
	 * Reads preferences from "cubefssettings" first, so the start-up image comes from the
	 * configured folders. loadImages then runs synchronously on the calling thread.
	 */
	public CubeWallpaperRenderer(final Context context) {
		super();
		lastFrameTime = System.currentTimeMillis();
		this.context = context;
		prefs = context.getSharedPreferences("cubefssettings", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(prefs, null);
		// faceData must be allocated before loadImages, which writes into every entry.
		for (int i = 0; i < faceData.length; i++) {
			faceData[i] = new TextureData();
		}
		loadImages();
		loadedBitmaps = new ArrayList(1);
		loading = false;
		loadRequested = true;
	}
	/**
	 * Registers itself as service.renderer, which CubeWallpaperEngine reads when it is created,
	 * and uses its own preferences file, read before loadImages.
	 */
	public CubeWallpaperRenderer(CubeWallpaperService _service) {
		service = _service;
		context = service;
		for (int i = 0; i < faceData.length; i++) {
			faceData[i] = new TextureData();
		}
		loadedBitmaps = new ArrayList(1);
		service.renderer = this;
		prefs = service.getSharedPreferences("makarovsoftwarecubewallpapersettings", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(prefs, null);
		loadImages();
		loading = false;
		loadRequested = true;
	}
	/**
	 * Clears the old list and swaps in a new empty one sized for faceCount; callers do this before
	 * handing bitmaps to a new BitmapLoader.
	 */
	void resetBitmaps(int faceCount) {
		if (bitmaps != null) {
			bitmaps.clear();
		}
		bitmaps = new ArrayList(faceCount);
	}
	// draws the bitmap flipped and with red and blue swapped into a square RGB_565
	// bitmap and stores its pixels in the texture data
	private static void convertBitmap(Bitmap b, TextureData data) {
		// The bitmap is drawn at its own size, not scaled, so only the part inside the
		// TextureSize.size square is kept; a null bitmap gives an opaque mid-gray face.
		int w = TextureSize.size;
		int h = TextureSize.size;
		Bitmap dib = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		if (dib != null) {
			Canvas tempCanvas = new Canvas(dib);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			if (b != null) {
				// flip the bitmaps vertically
				Matrix flip = new Matrix();
				// Maps y to height - y: with a height of 512, source row 0 lands on the bottom
				// edge, matching GL's bottom-to-top texture rows.
				flip.setScale(1f, -1f);
				flip.postTranslate(0f, b.getHeight());
				// GL reads each int's bytes in memory order, which on little-endian devices is B,
				// G, R, A for an ARGB int; swapping red and blue first makes the uploaded texture
				// show true colours.
				ColorMatrix cm = new ColorMatrix(new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0});
				ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
				paint.setColorFilter(cf);
				tempCanvas.drawBitmap(b, flip, paint);
			} else {
				tempCanvas.drawARGB(0xFF, 0x7F, 0x7F, 0x7F);
			}
			int[] srcPixels = new int[TextureSize.size * TextureSize.size];
			dib.getPixels(srcPixels, 0, TextureSize.size, 0, 0, TextureSize.size, TextureSize.size);
			// Both bitmaps are recycled here, so the caller must not draw b afterwards.
			dib.recycle();
			if (b != null) {
				b.recycle();
			}
			data.pixels = srcPixels;
		}
	}
	/**
	 * Does nothing while textureId is -1, and resets it to -1 after deleting.
	 */
	private void deleteTexture(GL11 gl) {
		if (textureId != -1) {
			int[] textures = new int[1];
			textures[0] = textureId;
			gl.glDeleteTextures(1, textures, 0);
			textureId = -1;
		}
	}
	// loop through the cube faces calling conversion
	final void convertBitmaps() {
		// Requires bitmaps to hold at least faceCount entries, one per face (6 for the cube); null
		// entries become gray faces.
		for (int i = 0; i < faceCount; i++) {
			Bitmap b = (Bitmap) bitmaps.get(i);
			convertBitmap(b, faceData[i]);
		}
	}
	/**
	 * Synchronous start-up load: one local image fills face 0 and is copied into entries 1–6, the
	 * background slot included, so every face has pixels before any worker load finishes.
	 */
	public final void loadImages() {
		if (loading == false) {
			loading = true;
			resetBitmaps(1);
			BitmapLoader loader = new BitmapLoader(context, bitmaps, 1, TextureSize.size, TextureSize.size);
			loader.folderPaths = folderPaths;
			loader.localFoldersEnabled = localFoldersEnabled;
			loader.picasaEnabled = picasaEnabled;
			loader.picasaTags = picasaTags;
			loader.loadLocal();
			// convert the loaded image
			convertBitmap((Bitmap) bitmaps.get(0), faceData[0]);
			// then duplicate it to the other faces.
			for (int i = 1; i < faceData.length; i++) {
				// Each entry gets its own copy, so a later write to one entry leaves the others
				// intact.
				faceData[i].pixels = faceData[0].pixels.clone();
			}
			loading = false;
			rebuildPending = true;
			// Leaving loadRequested set makes the first frame start a full six-face PhotoLoadTask
			// load.
			loadRequested = true;
		}
	}
	/**
	 * Runs PhotoLoadTask on a new thread. loading stays set until the task ends, so the calls that
	 * come every frame start no second worker.
	 */
	public final void startLoading() {
		if (loading == false) {
			loading = true;
			Thread worker = new Thread(new PhotoLoadTask(this));
			worker.start();
		}
	}
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.
	 * khronos.opengles.GL10)
	 */
	@Override
	public final void onDrawFrame(GL10 gl) {
		// capture the frame start time for render rate control
		frameStartTime = System.currentTimeMillis();
		// render rate control code
		long elapsedTime = frameStartTime - lastFrameTime;
		// Sleeps off the rest of the frame budget: with frameDelayMs 33 and 20 ms since the last
		// frame, it sleeps 13 ms; a zero or negative gap skips the sleep.
		if (elapsedTime < frameDelayMs) {
			if (elapsedTime > 0) {
				try {
					Thread.sleep(frameDelayMs - elapsedTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		lastFrameTime = System.currentTimeMillis();
		long timeNow = new Date().getTime();
		if (lastSlideTime == 0) {
			lastSlideTime = timeNow;
		}
		// Converts animationInterval to seconds in two steps: 5 with "minutes" gives 300, 2 with
		// "hours" gives 7200, and other units leave the value as seconds.
		int unitSeconds = 1;
		int intervalSeconds = animationInterval;
		if (units.equals("minutes")) {
			unitSeconds = 60;
		}
		intervalSeconds = (intervalSeconds * unitSeconds);
		unitSeconds = 1;
		if (units.equals("hours")) {
			unitSeconds = 60 * 60;
		}
		intervalSeconds = intervalSeconds * unitSeconds;
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glClearColor(Color.red(backgroundColor) / 255.0f, Color.green(backgroundColor) / 255.0f, Color.blue(backgroundColor) / 255.0f, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// Runs before the upload below, so a texture from an earlier background is freed on this
		// GL thread.
		if (deleteTexturePending == true) {
			deleteTexture((GL11) gl);
			deleteTexturePending = false;
		}
		// Uploads once per new background image at textureWidth × textureHeight. deleteTexture
		// frees any earlier texture first, which also covers a settings change that reset
		// textureUploaded without setting deleteTexturePending.
		if (useCapturedImage && !textureUploaded) {
			GL11 gl11 = (GL11) gl;
			// Upload the texture
			deleteTexture(gl11);
			int[] textures = new int[1];
			gl11.glGenTextures(1, textures, 0);
			textureId = textures[0];
			gl11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
			IntBuffer temp = IntBuffer.wrap(faceData[6].pixels);
			temp.position(0);
			gl11.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, temp);
			// bilinear filtering
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			textureUploaded = true;
		}
		if (textureUploaded) {
			try {
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				// Depth testing is off while the background fills the surface, and the depth
				// buffer is cleared afterwards, so the background never hides the cube.
				gl.glDisable(GL10.GL_DEPTH_TEST);
				// The crop rectangle covers the whole texture, and glDrawTexiOES stretches it over
				// the full surface at depth 0.
				cropRect[0] = 0;
				cropRect[1] = 0;
				cropRect[2] = textureWidth;
				cropRect[3] = textureHeight;
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
				((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
				((GL11Ext) gl).glDrawTexiOES(0, 0, 0, surfaceWidth, surfaceHeight);
				gl.glEnable(GL10.GL_DEPTH_TEST);
				gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
				gl.glLoadIdentity();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glColor4f(0.7f, 0.7f, 0.7f, 1.0f);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glPushMatrix();
		gl.glPopMatrix();
		// Calculate the current rotation
		RotationFrame interpolatedFrame = new RotationFrame(this);
		long now = new Date().getTime();
		// First frame: three keyframes at now, now + 10 s and now + 20 s, with random angles in
		// [0, 360).
		if (rotations[0] == null || rotations[1] == null || rotations[2] == null) {
			rotations[0] = new RotationFrame(this);
			rotations[1] = new RotationFrame(this);
			rotations[2] = new RotationFrame(this);
			rotations[0].time = now;
			rotations[0].angleX = random.nextFloat() * 360.0f;
			rotations[0].angleY = random.nextFloat() * 360.0f;
			rotations[0].angleZ = random.nextFloat() * 360.0f;
			// 10 second segments
			rotations[1].time = now + (10 * 1000);
			rotations[1].angleX = random.nextFloat() * 360.0f;
			rotations[1].angleY = random.nextFloat() * 360.0f;
			rotations[1].angleZ = random.nextFloat() * 360.0f;
			rotations[2].time = now + (20 * 1000);
			rotations[2].angleX = random.nextFloat() * 360.0f;
			rotations[2].angleY = random.nextFloat() * 360.0f;
			rotations[2].angleZ = random.nextFloat() * 360.0f;
		}
		// When no frame has run for over 20 seconds, every keyframe is stale, so they restart from
		// now instead of catching up.
		if (now > rotations[2].time) {
			// past the last point: start over with new random rotations
			rotations[0].time = now;
			rotations[0].angleX = random.nextFloat() * 360.0f;
			rotations[0].angleY = random.nextFloat() * 360.0f;
			rotations[0].angleZ = random.nextFloat() * 360.0f;
			// 10 second segments
			rotations[1].time = now + (10 * 1000);
			rotations[1].angleX = random.nextFloat() * 360.0f;
			rotations[1].angleY = random.nextFloat() * 360.0f;
			rotations[1].angleZ = random.nextFloat() * 360.0f;
			rotations[2].time = now + (20 * 1000);
			rotations[2].angleX = random.nextFloat() * 360.0f;
			rotations[2].angleY = random.nextFloat() * 360.0f;
			rotations[2].angleZ = random.nextFloat() * 360.0f;
		}
		// Shifting keeps each segment 10 seconds long: [1] at t0 + 10 s becomes [0], [2] at t0 +
		// 20 s becomes [1], and the new [2] lands near t0 + 30 s.
		if (now > rotations[1].time) {
			// crossed the second point: move all points down by one
			rotations[0] = rotations[1];
			rotations[1] = rotations[2];
			rotations[2] = new RotationFrame(this);
			// update the last point with a new rotation
			rotations[2].time = now + (20 * 1000);
			rotations[2].angleX = random.nextFloat() * 360.0f;
			rotations[2].angleY = random.nextFloat() * 360.0f;
			rotations[2].angleZ = random.nextFloat() * 360.0f;
		}
		// period is the fraction of the current segment complete.
		float period = (float) (new Date().getTime() - rotations[0].time) / (float) (rotations[1].time - rotations[0].time);
		// accelerate and decelerate between point0 and point1
		AccelerateDecelerateInterpolator adInterp = new AccelerateDecelerateInterpolator();
		// For example, 4 s into a 10 s segment gives a period of 0.4, which the interpolator eases
		// to about 0.345. Angles are blended numerically, so going from 350 to 10 degrees turns
		// back through 340 degrees.
		float dval = adInterp.getInterpolation(period);
		interpolatedFrame.angleX = rotations[0].angleX + ((rotations[1].angleX - rotations[0].angleX) * dval);
		interpolatedFrame.angleY = rotations[0].angleY + ((rotations[1].angleY - rotations[0].angleY) * dval);
		interpolatedFrame.angleZ = rotations[0].angleZ + ((rotations[1].angleZ - rotations[0].angleZ) * dval);
		// Rotating after the translation spins the cube about its own centre, which then sits
		// cameraZ units from the eye.
		gl.glTranslatef(0, 0, cameraZ);
		gl.glRotatef(interpolatedFrame.angleX, 1f, 0f, 0);
		gl.glRotatef(interpolatedFrame.angleY, 0, 0, 1f);
		gl.glRotatef(interpolatedFrame.angleZ, 0, 1f, 0);
		// rebuild the mesh once new bitmaps are available
		if (bitmaps.size() > 0 && loading == false) {
			// Runs only after PhotoLoadTask has finished (loading false) and left bitmaps filled;
			// setting loading stops startLoading from launching a worker mid-rebuild, and clearing
			// bitmaps afterwards makes the rebuild happen once per load.
			loading = true;
			try {
				pendingMesh = new CubeMesh(gl, faceData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			loading = false;
			// the old mesh's textures would stay on the GPU
			if (cubeMesh != null) {
				cubeMesh.deleteTextures(gl);
			}
			cubeMesh = pendingMesh;
			pendingMesh = null;
			// faceData already holds these images' pixels, so the list is emptied and the bitmaps
			// released.
			for (Object bitmap : bitmaps) {
				Bitmap b = (Bitmap) bitmap;
				if (b != null) {
					b.recycle();
				}
			}
			bitmaps.clear();
			System.gc();
		}
		// reload timer
		if (((timeNow - lastSlideTime) / 1000) >= intervalSeconds || loadRequested == true
				|| (retryTime != 0 && retryTime < timeNow)) {
			// don't reload again
			lastSlideTime = timeNow;
			// With a 60 s interval, 59.9 s after the last slide the integer division gives 59, so
			// there is no reload yet. Setting lastSlideTime first restarts the timer even when a
			// load is already running and startLoading ignores the call.
			startLoading();
		}
		// reload timer, forced 60 seconds for picasa
		if ((((timeNow - lastPicasaTime) / 1000) >= 60) && picasaEnabled == true) {
			// Runs on the GL thread every 60 seconds while Picasa is enabled; resetting the static
			// tag and album flags makes loadPicasa treat both as not yet loaded.
			BitmapLoader loader = new BitmapLoader(context, bitmaps, faceCount, TextureSize.size, TextureSize.size);
			loader.folderPaths = folderPaths;
			loader.localFoldersEnabled = localFoldersEnabled;
			loader.picasaEnabled = picasaEnabled;
			loader.picasaTags = picasaTags;
			// refresh the picasa data
			BitmapLoader.tagsLoaded = false;
			BitmapLoader.albumsLoaded = false;
			loader.loadPicasa();
			lastPicasaTime = timeNow;
		}
		// render the cube
		cubeMesh.draw(gl);
		spinAngle += 0.8f;
		// cameraZ moves 0.1 per frame toward -2.1, holds for 10 frames with zStep 0, then
		// reverses, and does the same at -4.0. Snapping to -2.2 moves it off the boundary so the
		// check does not fire again on the next frame.
		cameraZ += zStep;
		// switch direction when fully zoomed in or out
		if (cameraZ >= -2.1f) {
			// wait a few frames when fully zoomed in
			if (zPauseFrames <= 0) {
				zStep = -0.1f;
				cameraZ = -2.2f;
				zPauseFrames = 10;
			} else {
				zStep = 0;
				zPauseFrames--;
			}
		}
		if (cameraZ <= -4.0f) {
			// wait a few frames when zoomed out
			if (zPauseFrames <= 0) {
				zStep = 0.1f;
				cameraZ = -4.0f;
				zPauseFrames = 10;
			} else {
				zStep = 0;
				zPauseFrames--;
			}
		}
	}
	/**
	 * Rereads every setting, whatever key changed (the constructors pass null), and compares old
	 * and new values to decide what must reload.
	 */
	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences sharedPrefs, final String key) {
		units = sharedPrefs.getString("pref_Units", "minutes");
		animationInterval = sharedPrefs.getInt("pref_AnimationInterval", 1);
		// check if folder paths have been updated
		String _folderPaths = sharedPrefs.getString("pref_folders", "");
		// The comparison ignores case, so changing only letter case in the folder list triggers no
		// reload; the field starts as "", so a first read of an empty setting flags nothing.
		if (folderPaths != null) {
			if (!folderPaths.equalsIgnoreCase(_folderPaths)) {
				reloadNeeded = true;
			}
		}
		folderPaths = _folderPaths;
		// check if local folders have been enabled or disabled
		boolean _localFoldersEnabled = sharedPrefs.getBoolean("localFoldersEnabled", true);
		if (_localFoldersEnabled != localFoldersEnabled) {
			reloadNeeded = true;
		}
		localFoldersEnabled = _localFoldersEnabled;
		// check if picasa tag has been changed
		String _picasaTags = sharedPrefs.getString("picasaTags", "");
		// picasaTags is still null on the constructors' first call, so start-up never starts
		// CacheCleaner; later, a changed tag list starts CacheCleaner on its own thread.
		if (picasaTags != null) {
			if (!_picasaTags.equalsIgnoreCase(picasaTags)) {
				picasaTags = _picasaTags;
				// delete cache
				Thread worker = new Thread(new CacheCleaner(this));
				worker.start();
			}
		}
		// other settings
		picasaEnabled = sharedPrefs.getBoolean("picasaEnabled", false);
		picasaTags = sharedPrefs.getString("picasaTags", "");
		int _fps = sharedPrefs.getInt("pref_FpsLimit", 30);
		// For example, a stored 10 becomes 15 (66 ms per frame) and 120 becomes 60 (16 ms).
		if (_fps < 15) {
			_fps = 15;
		}
		if (_fps > 60) {
			_fps = 60;
		}
		frameDelayMs = 1000 / _fps;
		backgroundColor = sharedPrefs.getInt("pref_BackgroundColor", 1);
		backgroundType = sharedPrefs.getString("pref_BackGrounds", "gray");
		String oldImageUri = imageUri;
		imageUri = sharedPrefs.getString("pref_imageURI", "");
		// A new background URI resets the background state, so PhotoLoadTask builds the image
		// again and onDrawFrame re-uploads it.
		if (!oldImageUri.equals(imageUri)) {
			reloadNeeded = true;
			loadRequested = true;
			rebuildPending = true;
			useCapturedImage = false;
			textureUploaded = false;
		}
		// restart the slide timer
		lastSlideTime = 0;
	}
	// called when orientation or display size changes
	@Override
	public final void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		gl.glViewport(0, 0, width, height);
		// A 1080 × 1920 surface gives a ratio of 0.5625, so the near plane at distance 1 spans x
		// ±0.5625 and y ±1; the far plane at 10 keeps the cube's -2.1 to -4.0 sweep inside the
		// view.
		float ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// xy is the size of the znear rectangle
		gl.glFrustumf(-ratio, ratio, -1f, 1f, 1f, 10f);
	}
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.opengl.GLSurfaceView.Renderer#onSurfaceCreated(javax.microedition
	 * .khronos.opengles.GL10, javax.microedition.khronos.egl.EGLConfig)
	 */
	@Override
	public final void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
		// Set before loading so that RendererHandler starts passing messages.
		surfaceReady = true;
		// if this is null, it is our first run
		if (imageCache == null) {
			// load the first images for the cube faces
			resetBitmaps(faceCount);
			BitmapLoader loader = new BitmapLoader(context, bitmaps, faceCount, TextureSize.size, TextureSize.size);
			loader.folderPaths = folderPaths;
			loader.localFoldersEnabled = localFoldersEnabled;
			loader.picasaEnabled = picasaEnabled;
			loader.picasaTags = picasaTags;
			// This first load runs on the GL thread and blocks it until faceCount bitmaps are read
			// and converted.
			loader.loadBitmaps(TextureSize.size, TextureSize.size, "one");
			convertBitmaps();
			imageCache = new ImageCache();
			try {
				cubeMesh = new CubeMesh(gl, faceData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// The depth testing enabled here is what onDrawFrame switches off and back on around the
		// background.
		gl.glDisable(GL11.GL_DITHER);
		gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
		gl.glClearColor(1f, 1f, 1f, 1);
		gl.glEnable(GL11.GL_CULL_FACE);
		gl.glShadeModel(GL11.GL_SMOOTH);
		gl.glEnable(GL11.GL_DEPTH_TEST);
	}
}
