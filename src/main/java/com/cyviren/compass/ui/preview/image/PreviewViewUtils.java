/*
 * Fallback checks that return false for any view, whatever it holds.
 */
package com.cyviren.compass.ui.preview.image;

public final class PreviewViewUtils {

    public static boolean isOriginalImageLocal(IPreviewView translucentView) {
        return false;
    }

    public static boolean hasOriginalImage(IPreviewView translucentView) {
        return false;
    }

}
