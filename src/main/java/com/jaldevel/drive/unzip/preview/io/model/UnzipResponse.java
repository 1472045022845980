/*
 * Archive info reply with an entry count, a time value and the entries; toString prints all three.
 */
package com.jaldevel.drive.unzip.preview.io.model;

import com.jaldevel.drive.network.base.Response;

import java.util.ArrayList;

/**
 * 获取压缩文件的信息
 */
public class UnzipResponse extends Response {

    public int total;

    public float time;

    public ArrayList<UnzipFileInfo> list;

    @Override
    public String toString() {
        return "UnzipResponse [total=" + total + ", time=" + time
                + ", list=" + list + "]";
    }


}
