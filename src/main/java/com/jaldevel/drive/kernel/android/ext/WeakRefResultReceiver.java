package com.jaldevel.drive.kernel.android.ext;

import android.os.Handler;

/**
 * The result receiver that holds its target weakly, under the name some callers import; the
 * behaviour is {@link com.jaldevel.drive.util.WeakRefResultReceiver}'s.
 */
public abstract class WeakRefResultReceiver<T> extends com.jaldevel.drive.util.WeakRefResultReceiver<T> {

    public WeakRefResultReceiver(T target, Handler handler) {
        super(target, handler);
    }
}
