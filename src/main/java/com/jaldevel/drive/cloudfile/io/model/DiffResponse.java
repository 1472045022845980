/*
 * Holds a change listing: changed files keyed by string in entries, plus cursor, has_more and
 * reset values alongside Response's error fields.
 */
package com.jaldevel.drive.cloudfile.io.model;

import android.annotation.SuppressLint;

import com.jaldevel.drive.network.base.Response;

import java.util.Map;

/**
 * 云盘文件变动信息的Response
 */

@SuppressLint("ParcelCreator")
public class DiffResponse extends Response {

    public boolean reset;

    /**
     * 游标标识
     */
    public String cursor;

    public boolean has_more;

    public Map<String, CloudFile> entries;

}
