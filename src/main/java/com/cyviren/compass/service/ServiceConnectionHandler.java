/*
 * Base for one-shot calls to an object exposed by the app's Service. bindService binds to the
 * service, and onServiceConnected looks the object up in the ServiceBinder by binderKey. The
 * result is posted to the main thread, where onResult receives it and the connection is then
 * unbound. Subclasses provide onResult and call bindService to start the exchange.
 */
package com.cyviren.compass.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.jaldevel.drive.kernel.architecture.service.IOperation;

/**
 * 服务链接处理器
 */
public abstract class ServiceConnectionHandler<T> implements IOperation<T>,
        Handler.Callback {
    private final String binderKey;
    protected final Context context;
    private final Handler handler;

    protected ServiceConnectionHandler(@NonNull String binderKey,
                                       @NonNull Context context) {
        this.binderKey = binderKey;
        this.context = context;
        // The handler runs on the main looper with this object as its callback, so handleMessage,
        // and with it onResult, runs on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    private void unbindService() {
        context.unbindService(this);
    }

    protected final void bindService() {
        // A SecurityException from bindService is swallowed; no connection is made and onResult is
        // not called for that attempt.
        try {
            String msg = "bindService " + context.bindService(new Intent(context, Service.class),
                    this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ignore) {
        }
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // msg.obj is the Pair built in onServiceConnected: this handler first, the looked-up
        // object second.
        Pair pair = (Pair) msg.obj;
        ServiceConnectionHandler connectionHandler = (ServiceConnectionHandler) pair.first;
        connectionHandler.onResult(pair.second);
        // Unbinding happens after onResult, and any exception from it is ignored.
        try {
            connectionHandler.unbindService();
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A binder of another type is ignored: no result is posted and the connection stays bound.
        if (!(service instanceof Service.ServiceBinder)) {
            return;
        }

        Object it = ((Service.ServiceBinder) service).getService(binderKey);
        Message message = handler.obtainMessage(0, Pair.create(this, it));
        message.sendToTarget();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        String msg = "onServiceDisconnected " + name;
    }
}
