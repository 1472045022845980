/*
 * Routes each message handled on a looper's thread to a host held only through a weak reference,
 * so queued messages do not keep the host reachable; once the host is collected, messages are
 * silently dropped.
 */
package com.cyviren.compass.sns.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeHandler extends Handler {

    private final WeakReference<IHandlerHost> hostRef;

    public SafeHandler(IHandlerHost host) {
        this(host, Looper.myLooper());
    }

    public SafeHandler(IHandlerHost host, Looper looper) {
        super(looper);
        hostRef = new WeakReference<>(host);

    }

    public interface IHandlerHost {
        void handleMessage(Message msg);
    }

    @Override
    public void handleMessage(final Message msg) {
        IHandlerHost host = hostRef.get();
        if (host != null) {
            host.handleMessage(msg);
        }
    }

}
