/*
 * Marker interface that declares no methods for callers to implement.
 */
package com.cyviren.compass.preview.video.callback;

public interface VideoSubtitleTaskListener {
}
