/*
 * Handler that forwards each message to a host held only through a WeakReference, so a queued
 * message does not keep the host reachable. Once the host has been collected, messages are dropped
 * without being handled.
 */
package com.jaldevel.drive.sns.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 使用该Handler，防止内存泄露。
 *
 */
public class SafeHandler extends Handler {
    private final WeakReference<IHandlerHost> hostRef;

    public SafeHandler(IHandlerHost host, Looper looper) {
        super(looper);
        hostRef = new WeakReference<>(host);
    }

    public SafeHandler(IHandlerHost host) {
        // Binds to the calling thread's looper.
        this(host, Looper.myLooper());
    }

    public interface IHandlerHost {
        void handleMessage(Message message);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandlerHost host = hostRef.get();
        // A null here means the host was collected, so the message is ignored.
        if (host != null) {
            host.handleMessage(msg);
        }
    }
}
