package com.cyviren.compass.transfer.transmitter.p2p;

/**
 * A running session of the P2P accelerator kernel, which the transfer service hands to its task
 * schedulers. {@link com.cyviren.compass.transfer.P2PManager#getSession()} gives none while the
 * native kernel isn't loaded.
 */
public class P2PTaskInfo {
}
