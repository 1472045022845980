/*
 * Runnable that reports one captured width and height to the size listener. The same pair is
 * passed twice, filling both the video and view size arguments.
 */
package app.media.player;

import com.fort.andJni.JniLib1691025539;

class MediaPlayerWrapper$6 implements Runnable {
    int width;
    int height;
    MediaPlayerWrapper wrapper;

    MediaPlayerWrapper$6(MediaPlayerWrapper mediaPlayerWrapper, int width, int height) {
        JniLib1691025539.cV(this, mediaPlayerWrapper, width, height, 1498);
    }

    @Override
    public void run() {
        if (this.wrapper.sizeListener != null) {
            this.wrapper.sizeListener.onSizeChanged(this.width, this.height, this.width, this.height);
        }
    }
}
