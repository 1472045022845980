package com.telravo.library;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the DT_SONAME of an ELF shared library (32 or 64 bit, either byte order) from its dynamic
 * section and the string table that section links to.
 */
final class SoNameReader {

    private static final int SHT_DYNAMIC = 6;

    private static final long DT_NULL = 0;

    private static final long DT_SONAME = 14;

    String readSoName(String soFilePath) throws IOException {
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(soFilePath, "r")) {
            data = new byte[(int) file.length()];
            file.readFully(data);
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        if (data.length < 0x40 || buf.getInt(0) != 0x7F454C46) {
            throw new IOException(soFilePath + " is not an ELF file");
        }
        boolean is64 = data[4] == 2;
        buf.order(data[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        long shOff = is64 ? buf.getLong(0x28) : buf.getInt(0x20) & 0xFFFFFFFFL;
        int shEntSize = buf.getShort(is64 ? 0x3A : 0x2E) & 0xFFFF;
        int shNum = buf.getShort(is64 ? 0x3C : 0x30) & 0xFFFF;

        for (int i = 0; i < shNum; i++) {
            int sh = (int) (shOff + (long) i * shEntSize);
            if (buf.getInt(sh + 4) != SHT_DYNAMIC) {
                continue;
            }
            long dynOff = sectionOffset(buf, sh, is64);
            long dynSize = is64 ? buf.getLong(sh + 0x20) : buf.getInt(sh + 0x14) & 0xFFFFFFFFL;
            int link = buf.getInt(sh + (is64 ? 0x28 : 0x18));
            long strOff = sectionOffset(buf, (int) (shOff + (long) link * shEntSize), is64);

            int entrySize = is64 ? 16 : 8;
            for (long pos = dynOff; pos + entrySize <= dynOff + dynSize; pos += entrySize) {
                long tag = is64 ? buf.getLong((int) pos) : buf.getInt((int) pos);
                if (tag == DT_NULL) {
                    break;
                }
                if (tag == DT_SONAME) {
                    long val = is64 ? buf.getLong((int) pos + 8) : buf.getInt((int) pos + 4) & 0xFFFFFFFFL;
                    return readString(data, (int) (strOff + val));
                }
            }
        }
        throw new IOException(soFilePath + " has no soname");
    }

    private static long sectionOffset(ByteBuffer buf, int sh, boolean is64) {
        return is64 ? buf.getLong(sh + 0x18) : buf.getInt(sh + 0x10) & 0xFFFFFFFFL;
    }

    private static String readString(byte[] data, int start) {
        int end = start;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, start, end - start, StandardCharsets.US_ASCII);
    }
}
