/*
 * Helpers for the tests: each writes 40×30 solid PNGs under external storage, predicts the colours
 * the renderer stores, samples the centre pixel of each face, and polls a condition. waitFor waits
 * up to 15 seconds and returns the final result, so the caller's assert holds the outcome.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Makes solid-colour photos and reads the faces that the renderer made of them.
 */
final class Photos {
	static final int[] SIX = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

	static File folder(String path, int... colours) throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), path);
		folder.mkdirs();
		for (int colour : colours) {
			// The name comes from the colour, so each colour gets its own file: Color.RED gives
			// "photoffff0000.png".
			photo(folder, "photo" + Integer.toHexString(colour) + ".png", colour);
		}
		return folder;
	}

	static File photo(File folder, String name, int colour) throws Exception {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		File file = new File(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** A pure colour as convertBitmap stores it: red and blue swapped. */
	static Set<Integer> converted(int... colours) {
		Set<Integer> set = new HashSet<>();
		for (int colour : colours) {
			// Alpha is forced to 0xFF: red 0xFFFF0000 becomes 0xFF0000FF.
			set.add(Color.rgb(Color.blue(colour), Color.green(colour), Color.red(colour)));
		}
		return set;
	}

	static int centre(int[] pixels) {
		// Assumes a square texture: for 256×256 the side is 256 and the index is 256 × 128 + 128 =
		// 32896, row 128, column 128.
		int side = (int) Math.sqrt(pixels.length);
		return pixels[side * side / 2 + side / 2];
	}

	static Set<Integer> faces(CubeWallpaperRenderer renderer) {
		Set<Integer> set = new HashSet<>();
		for (int i = 0; i < 6; i++) {
			// Only indexes 0 to 5 are faces; 6 is the background.
			set.add(centre(renderer.faceData[i].pixels));
		}
		return set;
	}

	static boolean gray(CubeWallpaperRenderer renderer) {
		for (int colour : faces(renderer)) {
			for (int channel : new int[]{Color.red(colour), Color.green(colour), Color.blue(colour)}) {
				// Each channel must lie within 8 of 0x7F, so 0x77 to 0x87.
				if (Math.abs(channel - 0x7F) > 8) {
					return false;
				}
			}
		}
		return true;
	}

	static Set<String> files(File folder) {
		return new HashSet<>(Arrays.asList(folder.list()));
	}

	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 × 50 ms = 15 s.
		for (int i = 0; i < 300 && condition.getAsBoolean() == false; i++) {
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
