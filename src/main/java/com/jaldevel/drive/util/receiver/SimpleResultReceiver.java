/*
 * A result receiver that adds nothing of its own: the constructor passes the client object,
 * handler and receiver straight to the base class.
 */
package com.jaldevel.drive.util.receiver;

import android.os.Handler;

import com.cyviren.compass.util.receiver.ActivityResultReceiver;
import com.cyviren.compass.util.receiver.BaseResultReceiver;

public class SimpleResultReceiver extends BaseResultReceiver {
    public SimpleResultReceiver(Object clientObj, Handler handler, ActivityResultReceiver receiver) {
        super(clientObj, handler, receiver);
    }
}
