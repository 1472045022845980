package com.jaldevel.drive.resource.group.base.domain.job.server.response;

import java.io.Serializable;

/**
 * One shared link of a group post: the link and what it points to. Rows read it both as
 * properties (isValid, fileName) and through its getters (isValid(), isPublic()).
 */
public class ResourcePostExternal implements Serializable {
    private String url = "";
    private String fileName = "";
    private int fileCategory;
    private int fileNum;
    private long fileSize;
    private String iconLinkUrl;
    private boolean video;
    private int duration;
    private boolean isPublic;
    private boolean valid;

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileCategory() {
        return fileCategory;
    }

    public int getFileNum() {
        return fileNum;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getIconLinkUrl() {
        return iconLinkUrl;
    }

    public boolean isVideo() {
        return video;
    }

    /** Length of a video in seconds. */
    public int getDuration() {
        return duration;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /** False once the shared link has expired or was taken down. */
    public boolean isValid() {
        return valid;
    }
}
