package com.cyviren.compass.backup;

import com.cyviren.compass.base.imageloader.GlideImageLoader;

import java.util.ArrayList;

/**
 * 文件压缩BaseManager
 */
public class CompressManager {

    /**
     * singleton
     */
    private volatile static CompressManager instance;

    /**
     * 拍照文件处理
     */
    public static int TYPE_PHOTO = 1;

    /**
     * 视频文件处理
     */
    public static int TYPE_VIDEO = 2;

    /**
     * 缩略错误处理码
     */
    private int photoErrorCode = -1;
    /**
     * Last error code of any type. Photo errors are also kept in photoErrorCode. Both codes are -1
     * until set.
     */
    private int errorCode = -1;

    /**
     * 文件压缩事件监听
     */
    private ArrayList<ICompressListener> compressListeners = new ArrayList<>();

    /**
     * singleton for CompressManager
     */
    private CompressManager() {

    }

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static CompressManager getInstance() {
        // Double-checked locking. The volatile field lets threads that skip the lock see a fully
        // built instance.
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new CompressManager();
                }
            }
        }
        return instance;
    }

    /**
     * Add listener.
     *
     * @param listener the listener
     */
    public void addListener(ICompressListener listener) {
        // Null and duplicate listeners are ignored, so a listener is registered at most once.
        synchronized (this) {
            if (listener != null && !compressListeners.contains(listener)) {
                compressListeners.add(listener);
            }
        }
    }

    /**
     * Gets error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Gets photo error code.
     *
     * @return the photo error code
     */
    public int getPhotoErrorCode() {
        return photoErrorCode;
    }

    /**
     * Remove listener.
     *
     * @param listener the listener
     */
    public void removeListener(ICompressListener listener) {
        synchronized (this) {
            if (listener != null) {
                compressListeners.remove(listener);
            }
        }
    }

    /**
     * Sets error code.
     *
     * @param errorCode the error code
     * @param type      the type
     */
    public void setErrorCode(int errorCode, int type) {
        // A photo error updates both codes. Any other type updates only errorCode.
        if (type == TYPE_PHOTO) {
            this.photoErrorCode = errorCode;
        }
        this.errorCode = errorCode;
        String message = "mErrorCode : ......." + errorCode;
    }
}
