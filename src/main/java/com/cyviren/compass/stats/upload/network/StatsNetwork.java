package com.cyviren.compass.stats.upload.network;

import android.content.Context;
import android.text.TextUtils;

import com.jaldevel.drive.kernel.BaseShellApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Sends a statistics batch of a category. There is no statistics server here (as for StatsLog), so
 * a batch ends up appended to files/stats/upload/&lt;category&gt;.log (plain text, one batch a line)
 * or &lt;category&gt;.gz (compressed batches, each a gzip member); a batch counts as sent once it
 * is written.
 */
public class StatsNetwork implements IReport {

    public boolean upload(String data, String category) {
        if (data == null) {
            return false;
        }
        return append(category, ".log", (data + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public boolean uploadBytes(byte[] data, String category) {
        if (data == null || data.length == 0) {
            return false;
        }
        return append(category, ".gz", data);
    }

    private boolean append(String category, String suffix, byte[] bytes) {
        Context context = BaseShellApplication.getContext();
        if (context == null) {
            return false;
        }
        File dir = new File(new File(context.getFilesDir(), "stats"), "upload");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        String name = TextUtils.isEmpty(category) ? "default" : category.replaceAll("[^A-Za-z0-9_.-]", "_");
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + suffix), true)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
