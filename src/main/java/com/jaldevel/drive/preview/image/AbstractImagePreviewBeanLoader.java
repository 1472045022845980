/*
 * Base for loaders of image preview data. It keeps the items in a synchronized list, a requested
 * index range, a ready flag and handles for load and preload threads that subclasses use; getBeans
 * gives callers a copy, not the live list.
 */
package com.jaldevel.drive.preview.image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片预览数据loader的基类
 */
public abstract class AbstractImagePreviewBeanLoader {
    public interface ImagePreviewBeanLoaderListener {
        /**
         * 加载成功回调
         */
        void onLoadSuccess(int start, int num, List<ImagePreviewData> dataList);
    }

    protected List<ImagePreviewData> list; // 存储图片数据信息

    protected int rangeStart;
    protected int rangeEnd;
    protected boolean isReady;
    protected Thread loadThread;
    protected Thread preloadThread;

    /**
     * -1 for both range bounds means no range has been set.
     */
    public AbstractImagePreviewBeanLoader() {
        rangeStart = -1;
        rangeEnd = -1;
        isReady = false;
        // 线程安全的列表
        list = Collections.synchronizedList(new LinkedList<ImagePreviewData>());
    }

    /**
     * 数据接口，提供给图片预览页
     *
     * @return 图片数据列表的副本
     */
    public List<ImagePreviewData> getBeans() {
        return new ArrayList<ImagePreviewData>(this.list);
    }

    /**
     * Returns 102 by default and for lists under 20 items; otherwise 100 near the start and 101
     * near the end. With 30 items, position 3 gives 100, 26 gives 101 (26 > 25), and 25 gives 102.
     */
    protected int getLoadMode(int position) {
        int mode = 102;
        if (list.size() < 20) {
            return mode;
        }
        if (position < 5) {
            mode = 100;
        } else if (position > (list.size() - 5)) {
            mode = 101;
        }
        return mode;
    }

    public void removeAt(int index) {
        // Locks the list so the size check and the removal happen as one step; an index at or past
        // the end is ignored.
        synchronized (list) {
            if (this.list.size() == 0 || this.list.size() <= index) {
                return;
            }
            this.list.remove(index);
        }
    }

    public abstract boolean hasMore();

    /**
     * Both bounds are stored unchecked.
     */
    public void setRange(final int start, final int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }
}
