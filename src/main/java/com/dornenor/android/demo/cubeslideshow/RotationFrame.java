/*
 * One cube orientation keyframe: a time in ms and three rotation angles in degrees, all zero until
 * onDrawFrame fills them.
 */
package com.dornenor.android.demo.cubeslideshow;

final class RotationFrame {
	final CubeWallpaperRenderer renderer;
	public long time;
	public float angleX;
	public float angleY;
	public float angleZ;
	
	RotationFrame(final CubeWallpaperRenderer renderer) {
		super();
		this.renderer = renderer;
		time = 0;
		angleX = 0.0f;
		angleY = 0.0f;
		angleZ = 0.0f;
	}
}
