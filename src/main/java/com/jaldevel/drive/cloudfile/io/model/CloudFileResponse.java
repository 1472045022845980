package com.jaldevel.drive.cloudfile.io.model;

import com.jaldevel.drive.network.base.BaseResponse;
import com.jaldevel.drive.network.base.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * What a file-manager request (move, copy, delete, save, restore, list) answered: the envelope
 * with the request's errno, the id of the task the server started when it works asynchronously
 * (0 when it finished at once), the per-file results and, for listing requests, the files.
 */
public class CloudFileResponse {

    private final Response response;
    private final long taskId;
    private final ArrayList<InfoResponse> infoList;
    private final ArrayList<CloudFile> fileList;
    private final boolean hasZip;

    public CloudFileResponse(Response response, long taskId, ArrayList<InfoResponse> infoList,
                             ArrayList<CloudFile> fileList, boolean hasZip) {
        this.response = response == null ? new Response() : response;
        this.taskId = taskId;
        this.infoList = infoList == null ? new ArrayList<>() : infoList;
        this.fileList = fileList;
        this.hasZip = hasZip;
    }

    public BaseResponse getResponse() {
        return response;
    }

    /** The envelope, to report the request's error with. */
    public BaseResponse getErrorInfo() {
        return response;
    }

    public int getErrno() {
        return response.getErrorNo();
    }

    public int getRequestErrno() {
        return response.getErrorNo();
    }

    public int getServerErrno() {
        return response.getErrorNo();
    }

    /** The errno of the first file that failed, or the request's when none is listed. */
    public int getFailedErrno() {
        for (InfoResponse info : infoList) {
            if (info != null && info.getErrorNo() != 0) {
                return info.getErrorNo();
            }
        }
        return response.getErrorNo();
    }

    public int getFailedCount() {
        int count = 0;
        for (InfoResponse info : infoList) {
            if (info != null && info.getErrorNo() != 0) {
                count++;
            }
        }
        return count;
    }

    public List<String> getSuccessPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (InfoResponse info : infoList) {
            if (info != null && info.getErrorNo() == 0 && info.getPath() != null) {
                paths.add(info.getPath());
            }
        }
        return paths;
    }

    public long getTaskId() {
        return taskId;
    }

    /** The task id under the name the polling jobs keep it in. */
    public long getTotalSize() {
        return taskId;
    }

    public ArrayList<InfoResponse> getInfoList() {
        return infoList;
    }

    public ArrayList<CloudFile> getFileList() {
        return fileList;
    }

    public boolean hasZip() {
        return hasZip;
    }
}
