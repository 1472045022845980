package com.cyviren.compass.transfer.transmitter;

/**
 * One run of a single-stream transmitter, handed to AbstractTransmitter.run on its worker thread:
 * the thread it runs on and when it began.
 */
public final class TransferContext {
    public final Thread thread;
    public final long startTime;

    public TransferContext(Thread thread, long startTime) {
        this.thread = thread;
        this.startTime = startTime;
    }
}
