package com.torsavio.united.video.preload.cache.jaldevel;

import android.net.Uri;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;

/**
 * The video preload cache table: one row per md5 and preview type. CACHE is the "cache" path of
 * the provider com.cyviren.compass.video.preload.cache.ContentProvider, which creates TABLE.
 */
public interface CacheContract {
    Uri CACHE = Uri.parse("content://com.cyviren.compass.video.preload.cache/cache");
    Column MD5 = new Column("md5").type(Type.TEXT).constraint(new NotNull());
    Column PREVIEW_TYPE = new Column("preview_type").type(Type.TEXT).constraint(new NotNull());
    Column SLICE_CACHE_KEY = new Column("slice_cache_key").type(Type.TEXT);
    Column FILE_TIME = new Column("file_time", "0").type(Type.BIGINT);
    Column LAST_ACCESS_TIME = new Column("last_access_time", "0").type(Type.BIGINT);
    /** The trim order reads the last access time under this name. */
    Column COLUMN_LAST_USED_TIME = LAST_ACCESS_TIME;
    Column STATE = new Column("state", "0").type(Type.INTEGER);
    Table TABLE = new Table("cache").column(MD5).column(PREVIEW_TYPE).column(SLICE_CACHE_KEY).column(FILE_TIME)
            .column(LAST_ACCESS_TIME).column(STATE).constraint(new PrimaryKey(false, "REPLACE", MD5, PREVIEW_TYPE));
}
