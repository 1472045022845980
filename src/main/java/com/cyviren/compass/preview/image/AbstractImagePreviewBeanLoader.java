package com.cyviren.compass.preview.image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the preview items and the loaded index window. forwardPosition is the lowest source index
 * visited and backwardPosition the highest; both stay -1 until a load or setPositions runs.
 */
public abstract class AbstractImagePreviewBeanLoader {
    protected Thread backwardThread;
    protected int backwardPosition = -1;
    protected Thread forwardThread;
    protected int forwardPosition = -1;
    protected List<PreviewItem> items;
    protected boolean loaded = false;

    public AbstractImagePreviewBeanLoader() {
        // Synchronized because loader threads add items while other threads read or remove them.
        this.items = Collections.synchronizedList(new LinkedList<PreviewItem>());
    }

    /**
     * 100: load forward, 101: load backward, 102: no further load
     */
    protected int getLoadType(final int position) {
        int totalCount = items.size();
        // Fewer than 20 items means no paging. Example with 30 items: position 3 gives 100, 26
        // gives 101 (26 > 25), and 10 gives 102.
        if (totalCount < 20) {
            return 102;
        } else if (position < 5) {
            return 100;
        } else if (position > totalCount - 5) {
            return 101;
        }

        return 102;
    }

    /**
     * Whether the pager keeps the fetched images in the disk cache and preloads the next pages;
     * true for the cloud sources, whose images come over the network.
     */
    public boolean isCacheDisk() {
        return true;
    }

    public List<PreviewItem> getItems() {
        // Returns a snapshot copy, so later loads don't change a list already handed out.
        return new ArrayList<>(items);
    }

    /**
     * 移除一个item
     */
    public void removeItem(final int position) {
        synchronized (this.items) {
            // A position at or past the end is ignored instead of throwing.
            if (this.items.size() != 0 && this.items.size() > position) {
                this.items.remove(position);
            }
        }
    }

    public void setPositions(int forward, int backward) {
        this.forwardPosition = forward;
        this.backwardPosition = backward;
    }

    public abstract boolean isRemote();

    public interface ImagePreviewBeanLoaderListener {
        void onLoadSuccess(int position, int validcount, List<PreviewItem> items);
    }
}
