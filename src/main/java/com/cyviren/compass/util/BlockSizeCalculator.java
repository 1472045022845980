/*
 * Picks a block size from a file size: 4 MiB below 4 GiB, then doubling at 4, 8 and 16 GiB up to
 * 32 MiB.
 */
package com.cyviren.compass.util;

public final class BlockSizeCalculator {
    public static final long getBlockSize(long fileSize) {
        if (fileSize >= 1L && fileSize < 0x100000000L) {
            return 4 * 1024 * 1024L;
        } else if (fileSize >= 0x100000000L && fileSize < 0x200000000L) {
            return 8 * 1024 * 1024L;
        } else if (fileSize >= 0x200000000L && fileSize < 0x400000000L) {
            return 16 * 1024 * 1024L;
        } else if (fileSize >= 0x400000000L && fileSize < 0x800000000L) {
            return 32 * 1024 * 1024L;
        } else {
            return 4 * 1024 * 1024L;
        }
    }
}
