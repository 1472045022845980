package com.cyviren.compass.transfer.base;

import android.net.Uri;
import android.util.Pair;

import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.kernel.util.RFileFactoryKt;
import com.jaldevel.drive.transfer.base.IUploadFilterable;
import com.cyviren.compass.transfer.task.UploadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The files that one upload action sends to one cloud directory. Each file passes the filter once
 * (it counts what it accepted and refused), and the filter reports its counts when all were seen.
 */
public class UploadRequest implements IUploadInfoGenerator {

    private final List<Uri> uris;

    private final IUploadFilterable filter;

    private final String remoteDir;

    private final int uploadType;

    public UploadRequest(List<Uri> uris, IUploadFilterable filter, String remoteDir, int uploadType) {
        this.uris = uris;
        this.filter = filter;
        this.remoteDir = remoteDir;
        this.uploadType = uploadType;
    }

    @Override
    public Pair<List<Uploadable>, UploadInfo> generateUploadInfo() {
        List<Uploadable> items = new ArrayList<>();
        UploadInfo info = new UploadInfo();
        info.path = remoteDir;
        if (uris != null) {
            for (Uri uri : uris) {
                if (uri == null) {
                    continue;
                }
                RFile file = RFileFactoryKt.toRFile(uri.toString());
                if (filter != null && !filter.shouldUpload(file)) {
                    continue;
                }
                items.add(new Uploadable(file, remoteDir, uploadType));
                info.totalSize += file.length();
            }
        }
        if (filter != null) {
            filter.reset();
        }
        return new Pair<>(items, info);
    }
}
