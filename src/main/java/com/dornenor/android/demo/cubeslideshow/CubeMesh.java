/*
 * Builds the six face textures from faceData and draws the cube as six four-vertex strips, binding
 * each face's texture before its strip. The constructor and deleteTextures issue GL calls, so both
 * need the caller's current GL context. Vertex positions and texture coordinates share one index,
 * four vertices per face.
 */
package com.dornenor.android.demo.cubeslideshow;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured cube: one texture a face, uploaded from faceData[0..5], each face a triangle strip
 * of four vertices, counter-clockwise seen from outside.
 */
final class CubeMesh {
	/**
	 * 6 faces × 4 vertices × xyz = 72 floats; each face lists bottom-left, bottom-right, top-left,
	 * top-right of a cube of side 2 centred at the origin.
	 */
	private static final float[] VERTICES = {
			-1, -1, 1, 1, -1, 1, -1, 1, 1, 1, 1, 1,
			1, -1, -1, -1, -1, -1, 1, 1, -1, -1, 1, -1,
			1, -1, 1, 1, -1, -1, 1, 1, 1, 1, 1, -1,
			-1, -1, -1, -1, -1, 1, -1, 1, -1, -1, 1, 1,
			-1, 1, 1, 1, 1, 1, -1, 1, -1, 1, 1, -1,
			-1, -1, -1, 1, -1, -1, -1, -1, 1, 1, -1, 1};
	private final int[] textures = new int[6];
	private final FloatBuffer vertices = floatBuffer(VERTICES);
	private final FloatBuffer textureCoords;
	CubeMesh(GL10 gl, TextureData[] faceData) {
		// the pixel rows are flipped, so row 0 is the bottom of each face
		float[] coords = new float[48];
		// u = i % 2 and v = (i / 2) % 2 give (0,0), (1,0), (0,1), (1,1) for every four vertices,
		// matching the corner order in VERTICES.
		for (int i = 0; i < 24; i++) {
			coords[i * 2] = i % 2;
			coords[i * 2 + 1] = (i / 2) % 2;
		}
		textureCoords = floatBuffer(coords);
		gl.glGenTextures(6, textures, 0);
		for (int i = 0; i < 6; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			// Each face needs TextureSize.size squared ints; GL reads every int as four RGBA bytes
			// in memory order.
			IntBuffer temp = IntBuffer.wrap(faceData[i].pixels);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, TextureSize.size, TextureSize.size, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, temp);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		}
	}
	private static FloatBuffer floatBuffer(float[] values) {
		// A direct buffer in native byte order, 4 bytes per float, lets GL read the values outside
		// the Java heap.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		// Rewound so that GL reads from the first value.
		buffer.position(0);
		return buffer;
	}
	final void deleteTextures(GL10 gl) {
		gl.glDeleteTextures(6, textures, 0);
	}
	final void draw(GL10 gl) {
		// Nothing is drawn unless the caller has enabled GL_VERTEX_ARRAY, GL_TEXTURE_COORD_ARRAY
		// and texturing.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
		for (int i = 0; i < 6; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			// Face i uses vertices 4i to 4i+3.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
		}
	}
}
