/*
 * Turns an in-memory list of share files into image preview items. The base loader drives the walk
 * through getCount and loadItem. Only files whose name FileType classifies as an image become
 * FeedImageBean entries, each built by FeedImageFactory with the feedImage given at construction.
 * isRemote reports these items as remote.
 */
package com.cyviren.compass.sharelink.image;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.cyviren.compass.preview.image.BasePreviewBeanLoader;
import com.cyviren.compass.preview.model.FeedImageBean;

import java.util.ArrayList;

/**
 * 分享列表图片item列表
 */
public class ShareImageList extends BasePreviewBeanLoader {

    private ArrayList<CloudFile> files;

    private FeedImageBean feedImage;

    public ShareImageList(final ArrayList<CloudFile> files,
                          final int position,
                          @NonNull final FeedImageBean feedImage) {
        super(position);
        this.files = files;
        this.feedImage = feedImage;
    }

    @Override
    public void cancel() {
        super.cancel();
        // files holds the caller's own list, so cancel empties that list too.
        if (files != null) {
            files.clear();
        }
    }

    @Override
    protected int getCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    protected int loadItem(final int start, final int index, final boolean down) {
        if (files == null) {
            return index;
        }

        // The file is read at start. index counts the images added so far: a non-image returns it
        // unchanged, while an image turns 3 into 4.
        CloudFile item = files.get(start);
        if (FileType.IMAGE == FileType.getType(item.filename, false)) {
            synchronized (items) {
                // When down is true the item is inserted at the front; otherwise it is appended.
                if (down) {
                    items.add(0, FeedImageFactory.create(item, feedImage));
                } else {
                    items.add(FeedImageFactory.create(item, feedImage));
                }
                return index + 1;
            }
        } else {
            return index;
        }
    }

    @Override
    public boolean isRemote() {
        return true;
    }
}
