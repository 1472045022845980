/*
 * Loads preview items from a source in windows of at most 20 valid images around a start row, then
 * extends the window on demand. loadInitial or asyncLoad(-1) fill the list first: they walk down
 * from startPosition, inserting items at the front, then walk up from startPosition + 1, appending
 * them. Only after that does asyncLoad react to other positions, growing the list at whichever end
 * the viewer nears. Subclasses supply rows through getCount and loadItem. When isEmpty reports no
 * source yet, a placeholder item is shown, and resetLoading later removes it and repeats the saved
 * request.
 */
package com.cyviren.compass.preview.image;

import android.database.Cursor;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.crash.GaeaExceptionCatcher;

import java.util.List;

public abstract class BasePreviewBeanLoader extends AbstractImagePreviewBeanLoader {

    /**
     * Builds the preview items that subclasses add to the list.
     */
    protected PreviewItemFactory cache;
    /**
     * Set by cancel; both load loops stop after the current row once it is true.
     */
    protected boolean cancelled;
    /**
     * True while a placeholder sits at the front of items waiting for a source; resetLoading
     * removes it and clears the flag.
     */
    protected boolean forwardLoading;
    /**
     * Same as forwardLoading, for a placeholder at the end of items.
     */
    protected boolean backwardLoading;
    /**
     * Saved only when a placeholder is shown, so resetLoading can repeat the request through
     * asyncLoad; a null value means there is nothing to repeat.
     */
    protected ImagePreviewBeanLoaderListener listener;
    /**
     * Also overwritten by every asyncLoad call.
     */
    protected int pendingPosition;
    /**
     * Cursor row that the initial load centres on.
     */
    protected int startPosition;

    protected void notifyListener(final ImagePreviewBeanLoaderListener imagePreviewBeanLoaderListener,
                                  final int position, final int validcount, final List<PreviewItem> items) {
        imagePreviewBeanLoaderListener.onLoadSuccess(position, validcount, items);
    }

    protected BasePreviewBeanLoader(final int position) {
        this.startPosition = 0;
        this.cancelled = false;
        this.forwardLoading = false;
        this.backwardLoading = false;
        this.startPosition = position;
        this.cache = new PreviewItemFactory();
    }

    /**
     * Implementations here take the running count of valid items and return it raised by one when
     * the row became an item, or unchanged when the row was skipped; appending true inserts the
     * item at the front, false appends it.
     */
    protected abstract int loadItem(int position, int count, boolean appending);

    protected abstract int getCount();

    protected boolean isEmpty() {
        return false;
    }

    /**
     * Does nothing here; CloudFileListBeanLoader overrides it to query a new cursor.
     */
    public void loadAsync(final PreviewBeanLoaderParams params) {
    }

    private void startBackwardLoad(final ImagePreviewBeanLoaderListener listener, final int position) {
        final int totalcount = getCount();
        // loadForward sets backwardPosition to totalCount only after a request that starts past
        // the last row, so that empty request is what ends further loads at this end.
        if (backwardLoading || (backwardPosition >= totalcount && !isEmpty())) {
            return;
        }

        // At most one backward thread runs at a time.
        if (backwardThread != null && backwardThread.isAlive()) {
            return;
        }
        backwardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a source, a placeholder is shown only when the viewer is on the last
                // item, and the request is saved so resetLoading can retry it once a cursor
                // arrives.
                if (isEmpty() && position == items.size() - 1) {
                    items.add(new LoadingPlaceholderBean(true));
                    notifyListener(listener, position, -1, items);
                    BasePreviewBeanLoader.this.listener = listener;
                    BasePreviewBeanLoader.this.pendingPosition = position;
                    BasePreviewBeanLoader.this.backwardLoading = true; // 独立线程保证单线程
                } else if (!isEmpty()) {
                    // Continues past the highest row loaded so far; new items go after the current
                    // ones, so existing indexes do not move and -1 is passed as validcount.
                    int validcount = loadForward(backwardPosition + 1,
                            totalcount);
                    if (validcount > 0) {
                        notifyListener(listener, position, -1, items);
                    }
                }
            }
        });
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.preview.image.BaseImagePreviewBeanLoader#doBackwardLoad#160");
        backwardThread.start();
    }

    private void startForwardLoad(final ImagePreviewBeanLoaderListener listener, final int position) {
        // forwardPosition 0 means the first cursor row is already in the list.
        if (forwardLoading || forwardPosition == 0) {
            return;
        }

        if (forwardThread != null && forwardThread.isAlive()) {
            return;
        }
        forwardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a source, a placeholder goes in front only when the viewer is on the
                // first item; it shifts every existing item by one index, hence validcount 1.
                if (isEmpty() && position == 0) {
                    items.add(0, new LoadingPlaceholderBean(true));
                    notifyListener(listener, position, 1, items);
                    BasePreviewBeanLoader.this.listener = listener;
                    BasePreviewBeanLoader.this.pendingPosition = position;
                    BasePreviewBeanLoader.this.forwardLoading = true;//独立线程保证单线程
                } else if (!isEmpty()) {
                    // Loads rows below the lowest one held and inserts them at the front, so every
                    // existing item moves up by validcount indexes; for example, 7 new items move
                    // position 3 to 10.
                    int validcount = loadBackward(forwardPosition - 1, 0);
                    if (validcount > 0) {
                        notifyListener(listener, position, validcount, items);
                    }
                }
            }
        });
        GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.preview.image.BaseImagePreviewBeanLoader#doForwardLoad#128");
        forwardThread.start();
    }

    public void asyncLoad(final int position, final ImagePreviewBeanLoaderListener listener) {
        this.pendingPosition = position;

        // -1 requests the initial load on a new thread; the reported index is validcountBackward -
        // 1, as in loadInitial.
        if (-1 == position) {
            final Thread t = new Thread() {
                @Override
                public void run() {
                    int validcountBackward = loadBackward(startPosition, 0);
                    final int totalcount = getCount();
                    int validcountForward = loadForward(startPosition + 1, totalcount);
                    notifyListener(listener, position, validcountBackward - 1, items);
                    loaded = true;
                }
            };
            GaeaExceptionCatcher.handlerWildThread("com.cyviren.compass.preview.image.BaseImagePreviewBeanLoader#asyncLoad#81");
            t.start();
        } else if (loaded) {
            // With 20 or more items, positions below 5 extend the front and positions above size -
            // 5 extend the end; with 40 items, position 3 gives 100, position 37 gives 101 and
            // position 20 gives no load.
            int type = getLoadType(position);
            switch (type) {
                case 100:
                    startForwardLoad(listener, position);
                    break;
                case 101:
                    startBackwardLoad(listener, position);
                    break;
                default:
                    break;
            }
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Stops loading (through cancel, which subclasses extend to close their source) and drops the
     * items held.
     */
    public void release() {
        cancel();
        items.clear();
    }

    /**
     * Adds i to the lowest cursor row loaded so far.
     */
    public int offsetForward(final int i) {
        return this.forwardPosition + i;
    }

    /**
     * Synchronous form of asyncLoad(-1). It returns the list index of the last item taken while
     * walking down from startPosition, which is the start row itself when that row is valid; for
     * example, startPosition 30 with rows 11 to 30 all valid fills 20 items and returns 19. It
     * returns -1 when the source has no rows.
     */
    public int loadInitial() {
        final int totalcount = getCount();
        if (totalcount == 0) {
            return -1;
        }
        int validcountBackward = loadBackward(startPosition, 0);
        int validcountForward = loadForward(startPosition + 1, totalcount);
        loaded = true;
        return validcountBackward - 1;
    }

    protected Cursor queryCursor(PreviewBeanLoaderParams params) {
        // Returns null without a uri instead of querying.
        if (params.uri == null) {
            return null;
        }
        return BaseApplication.getInstance2().getContentResolver()
                .query(params.uri, params.projection, params.selection, params.selectionArgs, params.sort);

    }

    /**
     * Walks rows upward from forwardPositionP, appending items, and records in backwardPosition
     * the last row visited; it stops after 20 valid items or on cancel, and the count restarts at
     * zero on each call.
     */
    protected int loadForward(int forwardPositionP, final int totalCount) {
        if (forwardPositionP == totalCount) {
            backwardPosition = totalCount;
        }
        int validcount = 0;
        int i;
        for (i = forwardPositionP; i < totalCount; ++i) {
            validcount = loadItem(i, validcount, false);
            backwardPosition = i;
            if (validcount == 20 || cancelled) {
                break;
            }
        }
        return validcount;
    }

    /**
     * Walks rows downward to startIndex, inserting each item at the front so list order follows
     * row order, and records in forwardPosition the last row visited.
     */
    protected int loadBackward(int backwardPositionP, final int startIndex) {
        int validcount = 0;
        int i;
        for (i = backwardPositionP; i >= startIndex; --i) {
            validcount = loadItem(i, validcount, true);
            forwardPosition = i;
            if (validcount == 20 || cancelled) {
                break;
            }
        }
        return validcount;
    }

    /**
     * Runs once a cursor arrives: it removes the placeholders added by the edge loads, then
     * repeats the saved request, which now finds a source.
     */
    protected void resetLoading() {
        if (this.forwardLoading) {
            items.remove(0);
            forwardLoading = false;
        }
        if (this.backwardLoading) {
            items.remove(items.size() - 1);
            backwardLoading = false;
        }
        if (this.listener != null) {
            asyncLoad(pendingPosition, listener);
        }
    }
}
