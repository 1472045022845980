/*
 * Stand-in for the outside VAST player SDK's media probe callback (com.media.vast.meta).
 */
package com.media.vast.meta;

public interface IVastMetaListener {
    void onProbeCompleted();

    void onError(int errorCode);
}
