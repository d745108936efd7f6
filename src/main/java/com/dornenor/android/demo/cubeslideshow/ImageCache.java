package com.dornenor.android.demo.cubeslideshow;

/**
 * Marks that the renderer has loaded its first faces.
 */
final class ImageCache {
}
