package com.cyviren.compass.base.utils;

import android.os.Message;

import androidx.annotation.NonNull;

/**
 * A receiver of the messages that {@link MessageDispatcher} sends: it gets each message whose
 * what it can handle. Implementations name the filter canHandle or canHandleMessage.
 */
public interface IEventHandler {

    void handleMessage(@NonNull Message message);

    default boolean canHandle(int what) {
        return canHandleMessage(what);
    }

    default boolean canHandleMessage(int what) {
        return false;
    }
}
