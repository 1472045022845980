/*
 * Routes typed messages from anywhere in the process to at most one registered Android Handler.
 * Every send overload ends in sendMessage, which fills a pooled Message and posts it to the
 * handler's thread. With no handler registered, messages are dropped. The static lock guards both
 * the handler swap and each send, so registration and delivery never interleave.
 */
package com.jaldevel.drive.network.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class GlobalMessageSender {
    /**
     * The single current receiver. It is null until something registers and again after its owner
     * unregisters.
     */
    private static Handler handler;
    private static final Object lock = new Object();

    public GlobalMessageSender() {
    }

    public static void registerHandler(Handler handler) {
        synchronized(lock) {
            // Replaces any previously registered handler, so only one receives at a time.
            GlobalMessageSender.handler = handler;
        }

    }

    public static void unregisterHandler(Handler handler) {
        synchronized(lock) {
            // Clears only when the caller owns the current handler, so a late unregister from an
            // old owner cannot drop a newer registration.
            if (GlobalMessageSender.handler == handler) {
                GlobalMessageSender.handler = null;
            }

        }
    }

    /**
     * Sends the type alone, with both args set to -1 and no object.
     */
    public static void sendEmpty(int type) {
        sendWithObject(type, -1, -1, null);
    }

    /** {@link #sendEmpty} of a server error number, under the names the jobs use. */
    public static void sendErrorMessage(int errorNo) {
        sendEmpty(errorNo);
    }

    public static void handleErrorCode(int errorNo) {
        sendEmpty(errorNo);
    }

    public static void handleErrorNo(int errorNo) {
        sendEmpty(errorNo);
    }

    public static void sendServerError(int errorNo) {
        sendEmpty(errorNo);
    }

    public static void sendWithArgs(int type, int arg1, int arg2) {
        sendWithObject(type, arg1, arg2, null);
    }

    public static void sendWithObject(int type, int arg1, int arg2, Object object) {
        sendMessage(type, arg1, arg2, object, null);
    }

    public static void sendWithBundle(int type, Object object, Bundle data) {
        sendMessage(type, -1, -1, object, data);
    }

    public static void sendMessage(int type, int arg1, int arg2, Object object, Bundle data) {
        synchronized(lock) {
            // With no handler the call is a silent no-op, and the lock keeps the handler from
            // being swapped while the message is built.
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = type;
                message.arg1 = arg1;
                message.arg2 = arg2;
                message.obj = object;
                message.setData(data);
                message.sendToTarget();
            }

        }
    }
}
