/*
 * Packs up to four byte values into one int, with byte0 in the lowest 8 bits; any byte not passed
 * is taken as zero.
 */
package com.cyviren.compass.ui.share.bitpack;

/**
 * 四个字节打包成一个 int
 */
public class IntPacker {
    public static int packTwo(int byte0, int byte1) {
        return packThree(byte0, byte1, 0);
    }

    /** The three-byte packing under the name some screens call. */
    public static int pack(int byte0, int byte1, int byte2) {
        return packThree(byte0, byte1, byte2);
    }

    public static int packThree(int byte0, int byte1, int byte2) {
        return packFour(byte0, byte1, byte2, 0);
    }

    public static int packFour(int byte0, int byte1, int byte2, int byte3) {
        // Uses addition, so each input should stay in 0–255 or it carries into the next byte;
        // packFour(1, 2, 0, 0) gives 1 + 512 = 513.
        return byte0 + (byte1 << 8) + (byte2 << 16) + (byte3 << 24);
    }
}
