/*
 * Worker job started by CubeWallpaperRenderer.startLoading. It loads faceCount new face images,
 * refreshing Picasa data first when needed, converts them into faceData, and may build a
 * full-screen background image into faceData[6]. It makes no GL calls; it leaves bitmaps and flags
 * that onDrawFrame acts on. The two stages sit in separate try blocks, so a failed face load still
 * lets the background run. loadRequested and loading are cleared at the end whatever happened,
 * which lets the next load start.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.Date;

final class PhotoLoadTask implements Runnable {
	private final CubeWallpaperRenderer renderer;
	PhotoLoadTask(CubeWallpaperRenderer r) {
		this.renderer = r;
	}
	@Override
	public final void run() {
		try {
			// Replaces renderer.bitmaps before the loader receives it; onDrawFrame builds a mesh
			// from this list once loading is cleared.
			renderer.resetBitmaps(renderer.faceCount);
			BitmapLoader loader = new BitmapLoader(renderer.context, renderer.bitmaps, renderer.faceCount, TextureSize.size, TextureSize.size);
			loader.folderPaths = renderer.folderPaths;
			loader.localFoldersEnabled = renderer.localFoldersEnabled;
			loader.picasaEnabled = renderer.picasaEnabled;
			loader.picasaTags = renderer.picasaTags;
			loader.singleImage = false;
			long timeNow = new Date().getTime();
			boolean scrapeImages = false;
			if (renderer.picasaEnabled == true) {
				// Picasa is refreshed when 60 s have passed since the last refresh, a retry time
				// has passed, settings asked for a reload, or the static caches are empty.
				if ((((timeNow - renderer.lastPicasaTime) / 1000) >= 60)
						|| (renderer.retryTime != 0 && renderer.retryTime < timeNow)
						|| renderer.reloadNeeded == true) {
					scrapeImages = true;
				}
				// also refresh when nothing is cached
				if(BitmapLoader.cachedPaths.size() == 0 || BitmapLoader.cachedIds.size() == 0){
					scrapeImages = true;
				}
				if (scrapeImages == true) {
					BitmapLoader.tagsLoaded = false;
					BitmapLoader.albumsLoaded = false;
					loader.loadPicasa();
					// give it a moment to catch up.
					Thread.sleep(200);
					renderer.lastPicasaTime = timeNow;
				}
			}
			loader.loadBitmaps(TextureSize.size, TextureSize.size, "one");
			// A set loaded flag schedules another attempt 6 s later through retryTime, which
			// onDrawFrame's reload timer checks; otherwise retries stop.
			if (loader.loaded == true) {
				renderer.retryTime = timeNow + 6000;
				renderer.reloadNeeded = true;
			} else {
				renderer.retryTime = 0;
			}
			renderer.convertBitmaps();
		} catch (Throwable fex) {
			fex.printStackTrace();
		}
		try {
			long timeNow = new Date().getTime();
			// The background is built only when rebuildPending is set, no background is in use
			// yet, and the background type is "oneimage".
			if (renderer.rebuildPending == true && (renderer.useCapturedImage == false)
					&& renderer.backgroundType.equalsIgnoreCase("oneimage")) {
				// generate a new texture using one image for the opengl dimension
				renderer.loadedBitmaps.clear();
				BitmapLoader backgroundLoader = new BitmapLoader(renderer.context, renderer.loadedBitmaps,
						1, renderer.surfaceWidth, renderer.surfaceHeight);
				backgroundLoader.folderPaths = renderer.folderPaths;
				backgroundLoader.localFoldersEnabled = renderer.localFoldersEnabled;
				backgroundLoader.picasaEnabled = renderer.picasaEnabled;
				backgroundLoader.picasaTags = renderer.picasaTags;
				backgroundLoader.imageUri = renderer.imageUri;
				backgroundLoader.singleImage = true;
				backgroundLoader.loadBitmaps("one");
				if (renderer.loadedBitmaps.size() > 0) {
					if (renderer.loadedBitmaps.get(0) != null) {
						Bitmap b = (Bitmap) renderer.loadedBitmaps.get(0);
						// do scaling here
						Bitmap scaledBitmap = null;
						int textureWidth = renderer.textureWidth;
						int textureHeight = renderer.textureHeight;
						int width = b.getWidth();
						int height = b.getHeight();
						Matrix matrix = new Matrix();
						// Stretches the image to the texture size without keeping its aspect: 1024
						// × 768 into 512 × 512 scales by 0.5 and about 0.667.
						matrix.postScale((float)textureWidth / width, (float)textureHeight / height);
						if (width > 0 && height > 0) {
							scaledBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
						}
						// Same flip and red/blue swap as the renderer's convertBitmap, but at
						// textureWidth × textureHeight instead of TextureSize.size.
						Bitmap dib = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.RGB_565);
						if (dib != null) {
							Canvas tempCanvas = new Canvas(dib);
							Paint paint = new Paint();
							if (scaledBitmap != null) {
								// flip the bitmaps vertically
								Matrix flip = new Matrix();
								flip.setScale(1f, -1f);
								flip.postTranslate(0f, scaledBitmap.getHeight());
								// swap the red and blue channels
								ColorMatrix cm = new ColorMatrix(new float[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0});
								ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
								paint.setColorFilter(cf);
								tempCanvas.drawBitmap(scaledBitmap, flip, paint);
							} else {
								tempCanvas.drawARGB(0xFF, 0x7F, 0x7F, 0x7F);
							}
							int[] srcPixels = new int[textureWidth * textureHeight];
							dib.getPixels(srcPixels, 0, textureWidth, 0, 0, textureWidth, textureHeight);
							dib.recycle();
							if (b != null) {
								b.recycle();
							}
							renderer.faceData[6].pixels = srcPixels;
						}
						// Setting useCapturedImage makes the GL thread upload faceData[6]; if a
						// texture is already uploaded, the flags ask the GL thread to delete it
						// first, since only that thread makes GL calls.
						renderer.rebuildPending = false;
						renderer.useCapturedImage = true;
						if (renderer.textureUploaded) {
							renderer.deleteTexturePending = true;
							renderer.textureUploaded = false;
						}
					}
				}
				// A set loaded flag here also re-arms rebuildPending, so a later run builds the
				// background again.
				if (backgroundLoader.loaded == true) {
					renderer.retryTime = timeNow + 6000;
					renderer.rebuildPending = true;
				} else {
					renderer.retryTime = 0;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		renderer.loadRequested = false;
		renderer.loading = false;
	}
}
