package com.cyviren.compass.transfer.transmitter.p2p;

import com.telravo.library.CallbackInterface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A running session of the P2P accelerator kernel, which the transfer service hands to its task
 * schedulers. {@link com.cyviren.compass.transfer.P2PManager#getSession()} gives none while the
 * native kernel isn't loaded. The P2P transmitters register here, by task tag, to hear the
 * kernel's answers.
 */
public class P2PTaskInfo {
    private final Map<String, CallbackInterface> callbacks = new ConcurrentHashMap<>();

    public void addTaskCallback(String taskTag, CallbackInterface callback) {
        if (taskTag != null && callback != null) {
            callbacks.put(taskTag, callback);
        }
    }

    public void removeTaskCallback(String taskTag) {
        if (taskTag != null) {
            callbacks.remove(taskTag);
        }
    }

    public CallbackInterface getTaskCallback(String taskTag) {
        return taskTag == null ? null : callbacks.get(taskTag);
    }
}
