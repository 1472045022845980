/*
 * Wraps the list of shared CloudFile entries returned by the share-list request.
 */
package com.jaldevel.drive.sharelink.io.model;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.network.base.Response;

import java.util.ArrayList;

/**
 * 获取分享文件列表网路请求响应结果
 */

public class GetShareListResponse extends Response {

    public ArrayList<CloudFile> list;

    @Override
    public String toString() {
        // A null or empty list falls back to the parent's string. Otherwise the entries are joined
        // with no separator, so entries printing "A" and "B" give "AB".
        if (list != null && list.size() > 0) {
            int size = list.size();
            String result = "";
            for (int i = 0; i < size; i++) {
                result += list.get(i).toString();
            }
            return result;
        }
        return super.toString();
    }
}
