package com.cyviren.compass.stats.upload.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Picks the compressor for a statistics config's compress type: type 1 sends the data gzip'd,
 * any other type sends it as it is (no compressor).
 */
public class CompressFactory {

    public static final int TYPE_GZIP = 1;

    public ICompress create(int compressType) {
        return compressType == TYPE_GZIP ? new GzipCompress() : null;
    }

    /** Gzip of the data's UTF-8 bytes; null for null data or when compressing fails. */
    static class GzipCompress implements ICompress {
        @Override
        public byte[] compress(String data) {
            if (data == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                return null;
            }
            return out.toByteArray();
        }
    }
}
