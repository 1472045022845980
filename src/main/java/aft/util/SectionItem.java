package aft.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Takes the bitmap that an image view shows. */
public final class SectionItem {
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    private SectionItem() {
    }

    /** Hands the view's current image to callback; nothing is handed when it shows none. */
    public static void loadBitmap(ImageView imageView, BitmapCallback callback) {
        if (imageView == null || callback == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            callback.onBitmap(((BitmapDrawable) drawable).getBitmap());
            return;
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : imageView.getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : imageView.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        callback.onBitmap(bitmap);
    }
}
