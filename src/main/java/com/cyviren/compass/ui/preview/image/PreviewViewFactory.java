/*
 * Picks the preview page for an item from its type code: 2 gives a VideoImagePreview, 3 a
 * LivePhotoPreview, and every other value, unknown ones included, an ImagePreviewPage.
 */
package com.cyviren.compass.ui.preview.image;

import androidx.annotation.NonNull;

import com.cyviren.compass.preview.image.PreviewItem;

public class PreviewViewFactory {

    public IPreviewView createPreviewView(@NonNull PreviewItem previewItem, int position,
            IPreviewListener previewListener) {
        if (previewItem.getType() == 2) {
            return new VideoImagePreview(previewItem, position, previewListener);
        } else if (previewItem.getType() == 3) {
            return new LivePhotoPreview(previewItem, position, previewListener);
        } else {
            return new ImagePreviewPage(previewItem, position, previewListener);
        }
    }
}
