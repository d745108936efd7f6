/*
 * Gathers photo paths from a single chosen image, local folders or the downloaded Picasa cache,
 * then decodes random picks from that pool, scaled, into the caller's list. loadPicasa fills the
 * static caches while holding the class lock: the feed's photo ids and addresses go into cachedIds
 * and cachedUris, missing photos are downloaded, and their file paths go into cachedPaths.
 * loadBitmaps copies cachedPaths under the same lock, so Picasa photos reach the pool only after a
 * loadPicasa pass has run. The source settings are plain fields that this class never assigns, so
 * they must be set before a load call.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

/**
 * Adds exactly count photos to the list, each scaled to the requested size; an entry is null
 * where no photo can be had, and then loaded is set so that the callers retry. The Picasa
 * caches are static so that every loader shares them.
 */
final class BitmapLoader {
	/** Separates the folders in pref_folders. */
	static final String FOLDER_SEPARATOR = ";";
	/** The Picasa Web Albums photo feed; loadPicasa adds the tag query. */
	static String feedUrl = "https://picasaweb.google.com/data/feed/api/all";
	/**
	 * Only id elements in this namespace count as photo ids, so the Atom entry's own id element is
	 * skipped.
	 */
	private static final String PHOTOS_NAMESPACE = "http://schemas.google.com/photos/2007";
	/**
	 * Absolute paths of downloaded photos, shared by all loaders; loadPicasa adds a path only if
	 * it is not already present, so the list holds no duplicates.
	 */
	static ArrayList cachedPaths = new ArrayList();
	/**
	 * loadPicasa pairs this list with cachedIds by index: the photo with id i is downloaded from
	 * address i.
	 */
	static ArrayList cachedUris = new ArrayList();
	static ArrayList cachedIds = new ArrayList();
	/**
	 * Goes up by one for each new path added to cachedPaths; nothing in this class lowers it.
	 */
	static int cachedCount = 0;
	/**
	 * Once true, loadPicasa never reads the feed again; nothing in this class resets it.
	 */
	static boolean tagsLoaded = false;
	/**
	 * Once true, loadPicasa skips the download pass; it stays false after a failed pass, so the
	 * next call tries again.
	 */
	static boolean albumsLoaded = false;
	private final Context context;
	private final ArrayList list;
	private final int count;
	private final int width;
	private final int height;
	private final Random random = new Random();
	/**
	 * Folders joined by FOLDER_SEPARATOR; null or empty means the camera folder under DCIM.
	 */
	String folderPaths = "";
	boolean localFoldersEnabled = true;
	boolean picasaEnabled = false;
	String picasaTags = "";
	boolean singleImage = false;
	String imageUri = "";
	int sourceType = 0;
	/**
	 * Set when any slot got null and never cleared here, so one failed slot marks the whole
	 * loader.
	 */
	boolean loaded = false;

	/**
	 * The loader only appends to list and never clears it, so every load call adds exactly count
	 * more entries.
	 */
	BitmapLoader(Context context, ArrayList list, int count, int width, int height) {
		this.context = context;
		this.list = list;
		this.count = count;
		this.width = width;
		this.height = height;
	}
	/**
	 * The Picasa cache folder on external storage, with a trailing slash; CacheCleaner empties it.
	 */
	static String picasaCachePath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache/picasa/";
	}
	/**
	 * The photo files directly in the folder.
	 */
	static ArrayList photos(File folder) {
		// Only the direct children of the folder are searched, not its subfolders. The extension
		// test runs on the lowercased name, so "IMG.JPG" counts. A folder that is missing or not a
		// directory makes listFiles return null, which gives an empty list.
		ArrayList photos = new ArrayList();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
						|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp"))) {
					photos.add(file.getAbsolutePath());
				}
			}
		}
		return photos;
	}
	private ArrayList localPhotos() {
		String paths = folderPaths;
		if (paths == null || paths.length() == 0) {
			paths = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
		}
		ArrayList photos = new ArrayList();
		// "a;b" gives two folders; a folder that lists nothing adds nothing to the pool.
		for (String folder : paths.split(FOLDER_SEPARATOR)) {
			photos.addAll(photos(new File(folder)));
		}
		return photos;
	}
	final void loadLocal() {
		// Always uses mode "one" and the local folders, whatever localFoldersEnabled and
		// picasaEnabled say.
		fill(localPhotos(), width, height, "one");
	}
	final void loadBitmaps(String mode) {
		loadBitmaps(width, height, mode);
	}
	final void loadBitmaps(int width, int height, String mode) {
		ArrayList pool = new ArrayList();
		// The pool then holds just imageUri, so every slot decodes that same image.
		if (singleImage == true) {
			pool.add(imageUri);
		} else {
			if (localFoldersEnabled == true) {
				pool.addAll(localPhotos());
			}
			if (picasaEnabled == true) {
				// Copied under the lock, so a loadPicasa running on another thread cannot change
				// cachedPaths mid-copy.
				synchronized (BitmapLoader.class) {
					pool.addAll(cachedPaths);
				}
			}
		}
		fill(pool, width, height, mode);
	}
	// with mode "one" a photo is used once until the pool runs out
	private void fill(ArrayList pool, int width, int height, String mode) {
		ArrayList left = new ArrayList();
		for (int i = 0; i < count; i++) {
			if (left.size() == 0) {
				left.addAll(pool);
			}
			Bitmap b = null;
			if (left.size() > 0) {
				int index = random.nextInt(left.size());
				// mode must not be null, or equals throws.
				b = decode((String) (mode.equals("one") ? left.remove(index) : left.get(index)), width, height);
			}
			if (b == null) {
				loaded = true;
			}
			// A null entry is added too, so the list always grows by exactly count.
			list.add(b);
		}
	}
	/**
	 * Paths starting with "content:" are opened through the content resolver; anything else is
	 * read as a file. Any exception gives null. Scaling ignores aspect ratio, so a 40×30 photo
	 * asked for at 256×256 is stretched.
	 */
	private Bitmap decode(String path, int width, int height) {
		try {
			Bitmap b;
			if (path.startsWith("content:")) {
				InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
				b = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				b = BitmapFactory.decodeFile(path);
			}
			if (b == null) {
				return null;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(b, width, height, true);
			// createScaledBitmap can return its source when the size already matches; recycling
			// then would free the bitmap being returned.
			if (scaled != b) {
				b.recycle();
			}
			return scaled;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads the photo feed for picasaTags unless tagsLoaded, then downloads the listed photos
	 * that the cache folder lacks unless albumsLoaded. A failed request leaves the caches as
	 * they were.
	 */
	final void loadPicasa() {
		// The lock is held through all the network work, so a loadBitmaps that wants cachedPaths
		// waits until the downloads end.
		synchronized (BitmapLoader.class) {
			try {
				if (tagsLoaded == false) {
					ArrayList ids = new ArrayList();
					ArrayList uris = new ArrayList();
					// The tags are URL-encoded, so "a,b" is sent as "tag=a%2Cb".
					InputStream in = new URL(feedUrl + "?kind=photo&tag=" + URLEncoder.encode(picasaTags, "UTF-8")).openStream();
					XmlPullParser parser = Xml.newPullParser();
					// A null encoding lets the parser take it from the XML declaration.
					parser.setInput(in, null);
					for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						if (event == XmlPullParser.START_TAG && parser.getName().equals("id") && PHOTOS_NAMESPACE.equals(parser.getNamespace())) {
							ids.add(parser.nextText());
						} else if (event == XmlPullParser.START_TAG && parser.getName().equals("content")) {
							// A content element without a src attribute adds null here, which
							// fails that photo's download later.
							uris.add(parser.getAttributeValue(null, "src"));
						}
					}
					in.close();
					// The new lists replace the cached ones only after the whole feed has parsed.
					cachedIds.clear();
					cachedIds.addAll(ids);
					cachedUris.clear();
					cachedUris.addAll(uris);
					tagsLoaded = true;
				}
				if (albumsLoaded == false) {
					File cacheFolder = new File(picasaCachePath(context));
					// An empty .nomedia file makes the Android media scanner skip the folder, so
					// downloaded photos stay out of the gallery.
					cacheFolder.mkdirs();
					new File(cacheFolder, ".nomedia").createNewFile();
					for (int i = 0; i < cachedIds.size(); i++) {
						// The photo id is used as the file name.
						File file = new File(cacheFolder, (String) cachedIds.get(i));
						// A photo already on disk is not downloaded again.
						if (file.exists() == false) {
							// a download that breaks off leaves no file behind
							File part = new File(file.getPath() + ".part");
							InputStream photo = new URL((String) cachedUris.get(i)).openStream();
							FileOutputStream out = new FileOutputStream(part);
							byte[] buffer = new byte[8192];
							// Copies in 8 KB chunks until read reports the end of the stream.
							for (int n = photo.read(buffer); n > 0; n = photo.read(buffer)) {
								out.write(buffer, 0, n);
							}
							out.close();
							photo.close();
							// The file gets its final name only once the copy is complete.
							part.renameTo(file);
						}
						// A linear search; it keeps repeated passes from adding the same path
						// twice.
						if (cachedPaths.contains(file.getAbsolutePath()) == false) {
							cachedPaths.add(file.getAbsolutePath());
							cachedCount++;
						}
					}
					albumsLoaded = true;
				}
			} catch (Exception ex) {
				// Any exception ends the whole pass. Later photos are not downloaded and
				// albumsLoaded stays false. If the feed was already read, tagsLoaded stays true,
				// so a retry downloads from the cached addresses without asking for the feed
				// again.
				ex.printStackTrace();
			}
		}
	}
}
