/*
 * Self-reposting message loop: each message with what 1 schedules the next one at
 * nextFrameDeadline and moves that deadline 80 ms on. If the deadline has fallen behind, for
 * example 1000 with an uptime of 1200, it restarts at 1280. Messages are dropped until
 * surfaceReady is set, which ends the chain.
 */
package com.dornenor.android.demo.cubeslideshow;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Simple handler that sleeps in between posting render calls to cause the rendering to become throttled.
 */
final class RendererHandler extends Handler {
	private final CubeWallpaperRenderer renderer;
	RendererHandler(CubeWallpaperRenderer r) {
		super();
		this.renderer = r;
	}
	@Override
	public final void handleMessage(final Message msg) {
		if (!renderer.surfaceReady) {
			return;
		}
		if (msg.what == 1) {
			Message m = obtainMessage(1);
			long sleepPeriod = 80;
			long currentTime = SystemClock.uptimeMillis();
			if (renderer.nextFrameDeadline < currentTime) {
				renderer.nextFrameDeadline = currentTime + sleepPeriod;
			}
			sendMessageAtTime(m, renderer.nextFrameDeadline);
			renderer.nextFrameDeadline += sleepPeriod;
		}
	}
}
