package com.torsavio.united.jkeng.daemon.utils;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

/**
 * Starts and binds the daemon services. A bound service keeps its process alive while the binding
 * lasts; an attached one is also started and bound again when its process dies.
 */
public final class ServiceHolder {

    private static final ServiceHolder INSTANCE = new ServiceHolder();

    private ServiceHolder() {
    }

    public static ServiceHolder getInstance() {
        return INSTANCE;
    }

    public static void startService(Context context, Class<? extends Service> service, boolean foreground) {
        try {
            Intent intent = new Intent(context, service);
            if (foreground) {
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /** Binds (creating the service if needed); connection may be null. */
    public boolean bindService(Context context, Class<? extends Service> service, ServiceConnection connection) {
        return bind(context, service, new Connection(connection, null));
    }

    /** Binds like bindService and, when the service's process dies, starts and binds it again. */
    public boolean attachService(final Context context, final Class<? extends Service> service,
                                 ServiceConnection connection) {
        Runnable revive = () -> {
            startService(context, service, false);
            bind(context, service, new Connection(connection, null));
        };
        return bind(context, service, new Connection(connection, revive));
    }

    private boolean bind(Context context, Class<? extends Service> service, ServiceConnection connection) {
        try {
            return context.bindService(new Intent(context, service), connection,
                    Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
    }

    private static final class Connection implements ServiceConnection {
        private final ServiceConnection delegate;
        private final Runnable onDisconnected;

        Connection(ServiceConnection delegate, Runnable onDisconnected) {
            this.delegate = delegate;
            this.onDisconnected = onDisconnected;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (delegate != null) {
                delegate.onServiceConnected(name, binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (delegate != null) {
                delegate.onServiceDisconnected(name);
            }
            if (onDisconnected != null) {
                onDisconnected.run();
            }
        }
    }
}
