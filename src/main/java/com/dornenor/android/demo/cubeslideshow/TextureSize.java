/*
 * Static and mutable, so a change affects every later face upload.
 */
package com.dornenor.android.demo.cubeslideshow;

/**
 * Side of the square face textures; a power of two.
 */
final class TextureSize {
	static int size = 256;
}
