/*
 * Base of all preview items. It combines a metadata source, which supplies the path and
 * availability, with an optional cloud record, a display name and a selection flag; subclasses
 * only supply the type code. Path reads, availability and setPath all go through the metadata,
 * giving null, false or no effect when there is none.
 */
package com.cyviren.compass.preview.image;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.transfer.AppStartupHelper;
import com.cyviren.compass.transfer.task.TransferTask;

/**
 * 图片预览参数
 */
public abstract class PreviewItem {

    protected IMetaData metaData;

    protected CloudFile cloudFile;

    private boolean selected = false;

    protected String fileName;

    public CloudFile getCloudFile() {
        return cloudFile;
    }

    public String getFileName() {
        return fileName;
    }

    public abstract int getType();

    public abstract boolean matchesType(int type);

    public String getPath2() {
        if (metaData == null) {
            return null;
        }

        return metaData.getPath();
    }

    /**
     * The name ImagePagerActivity calls getPath2 by.
     */
    public String getPath() {
        return getPath2();
    }

    public boolean isAvailable() {
        if (metaData == null) {
            return false;
        }

        return metaData.isAvailable();
    }

    public boolean isDownloaded() {
        if (cloudFile == null) {
            return false;
        }

        // The item counts as downloaded only when a transfer task exists for its cloud path and
        // its status is one of the two codes checked.
        TransferTask task = AppStartupHelper.getTransferTask(cloudFile.getFilePath(), Account.INSTANCE.getSecretKey(), Account.INSTANCE.getAccessToken());
        if (task == null) {
            return false;
        }

        return task.status == 100 || task.status == 104;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPath(String path) {
        if (metaData != null) {
            metaData.setPath(path);
        }
    }

    /**
     * This constructor leaves metaData, cloudFile and fileName null, so getPath2 returns null and
     * both isAvailable and isDownloaded return false.
     */
    public PreviewItem(boolean selected) {
        this.selected = selected;
    }

    public PreviewItem(@NonNull IMetaData metaData, @NonNull CloudFile cloudFile) {
        this.metaData = metaData;
        this.cloudFile = cloudFile;
        // The display name is taken from the cloud record.
        this.fileName = cloudFile.getFileName();
    }

    public PreviewItem(@NonNull IMetaData metaData, @NonNull String fileName) {
        this.metaData = metaData;
        this.fileName = fileName;
    }
}
