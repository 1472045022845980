/*
 * Plain Gson result of an archive preview: an entry total, a float time value and the entry list.
 * Unlike the other models here, it has no Parcel code of its own.
 */
package com.cyviren.compass.unzip.preview.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class UnzipResponse extends Response {

    public int total;
    public float time;
    public ArrayList<UnzipFileInfo> list;

    @Override
    public String toString() {
        return "UnzipResponse [total=" + total + ", time=" + time + ", list=" + list + "]";
    }

}
