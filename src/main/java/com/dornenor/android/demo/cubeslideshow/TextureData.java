/*
 * One texture's pixels; CubeMesh reads TextureSize.size squared ints per face.
 */
package com.dornenor.android.demo.cubeslideshow;

/**
 * The pixels of one texture, TextureSize.size square for the faces.
 */
final class TextureData {
	int[] pixels;
}
