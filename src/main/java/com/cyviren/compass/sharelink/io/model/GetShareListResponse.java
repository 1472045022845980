/*
 * Wraps the list of cloud files returned for a share and turns it into text for logs.
 */
package com.cyviren.compass.sharelink.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;
import com.jaldevel.drive.network.base.Response;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class GetShareListResponse extends Response {
    public ArrayList<CloudFile> list;

    @Override
    public String toString() {
        // A null or empty list falls back to the base response text; otherwise each file's own
        // text is joined with no separator, so two files give their two strings back to back.
        if (list != null && list.size() > 0) {
            int len = list.size();
            String info = "";
            for (int i = 0; i < len; i++) {
                info += list.get(i).toString();
            }
            return info;
        }
        return super.toString();
    }
}
