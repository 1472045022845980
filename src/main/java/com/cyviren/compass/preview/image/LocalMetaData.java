package com.cyviren.compass.preview.image;

import android.net.Uri;

import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;

import java.io.File;

/**
 * include file://
 */
public class LocalMetaData implements IMetaData {

    private String path;

    public LocalMetaData() {
    }

    protected String toUri(RFile file) {
        if (file == null) {
            // A null file gives a null path, which makes FallbackMetaData fall back to its cloud
            // source.
            return null;
        }
        if (RFileFactoryKt.isRelativePath(file.getUriString())) {
            return file.getUriString();
        } else {
            return Uri.decode(Uri.fromFile(new File(file.getUriString())).toString());
        }
    }

    public LocalMetaData(RFile file) {
        this.path = toUri(file);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return this.path;
    }

}
