package com.dornenor.android.demo.cubeslideshow;

import android.content.Context;

import java.io.File;

/**
 * Runs on its own thread. It clears BitmapLoader's static caches, deletes the Picasa cache files
 * on external storage, and then refetches if Picasa is enabled.
 */
final class CacheCleaner implements Runnable {
	private final CubeWallpaperRenderer renderer;
	CacheCleaner(CubeWallpaperRenderer r) {
		this.renderer = r;
	}
	@Override
	public final void run() {
		// clear our cached ids
		// find and delete all picasa cache files
		try {
			clearCache(renderer.context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (renderer.picasaEnabled == true) {
				BitmapLoader loader = new BitmapLoader(renderer.context, renderer.bitmaps, 1, TextureSize.size, TextureSize.size);
				loader.folderPaths = renderer.folderPaths;
				loader.sourceType = 0;
				loader.localFoldersEnabled = renderer.localFoldersEnabled;
				loader.picasaEnabled = renderer.picasaEnabled;
				loader.picasaTags = renderer.picasaTags;
				loader.loadPicasa();
				// Started after loadPicasa so the next faces come from the refreshed data.
				renderer.startLoading();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Clears BitmapLoader's static caches and deletes the Picasa cache files; .nomedia is kept.
	 */
	static void clearCache(Context context) {
		String cachePath = BitmapLoader.picasaCachePath(context);
		File cacheFolder = new File(cachePath);
		BitmapLoader.cachedPaths.clear();
		BitmapLoader.cachedUris.clear();
		BitmapLoader.cachedIds.clear();
		BitmapLoader.cachedCount = 0;
		// reset the tag state
		BitmapLoader.tagsLoaded = false;
		// reset the album state
		BitmapLoader.albumsLoaded = false;
		// File.delete fails on a non-empty directory, so the contained files are deleted one
		// by one instead; .nomedia is kept.
		if (cacheFolder.delete() == false) {
			// deletion failed, delete the contained files instead
			String[] directoryListing = cacheFolder.list();
			if (directoryListing != null) {
				for (String child : directoryListing) {
					try {
						if (!child.equals(".nomedia")) {
							File temp = new File(cachePath + child);
							if (temp.delete() == false) {
								// retry on exit
								temp.deleteOnExit();
							}
						}
					} catch (Exception ioex) {
					}
				}
			}
		}
	}
}
