/*
 * Describes the "local_media" table: Column objects with SQL types and constraints, a Table that
 * lists them, and a content URI on the same authority as the cloud media table. Columns hold the
 * local path, file name and suffix, size, category, tag id, image dimensions, capture date and its
 * day/month/year parts, local times, duration, MD5 fields with their calculation state, and bucket
 * name and id. Unlike the cloud table, it declares no indexes.
 */
package com.jaldevel.drive.cloudimage.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.Unique;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface LocalMediaContract {

    /**
     * Row key: marked as primary key and NOT NULL.
     */
    Column ID_COLUMN =  new Column("_id")
        .type(Type.INTEGER)
        .constraint(new PrimaryKey(true, null))
        .constraint(new NotNull());
    /**
     * With the IGNORE conflict clause, inserting a row whose local_path already exists is skipped
     * and the existing row is kept. Each path therefore appears at most once.
     */
    Column LOCAL_PATH_COLUMN = new Column("local_path")
        .type(Type.TEXT)
        .constraint(new Unique("IGNORE"))
        .constraint(new NotNull());
    Column CATEGORY_COLUMN = new Column("category", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column FILE_SIZE_COLUMN = new Column("file_size", "0")
        .type(Type.BIGINT)//文件大小
        .constraint(new NotNull());
    Column TAG_ID_COLUMN = new Column("tag_id", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    /**
     * Suffix and file name have no "0" argument and are NOT NULL, so every insert must supply
     * them.
     */
    Column SUFFIX_NAME_COLUMN = new Column("suffix_name")
        .type(Type.TEXT)
        .constraint(new NotNull());
    Column FILE_NAME_COLUMN = new Column("file_name")
        .type(Type.TEXT)
        .constraint(new NotNull());
    Column IMAGE_WIDTH_COLUMN = new Column("image_width", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    Column IMAGE_HEIGHT_COLUMN = new Column("image_height", "0")
        .type(Type.INTEGER)//图片高度（视频时表示视频高度）
        .constraint(new NotNull());
    Column DATE_TAKEN_COLUMN = new Column("date_taken", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    Column DURATION_COLUMN = new Column("duration", "0")
        .type(Type.BIGINT)//如果是视频，视频播放的时长
        .constraint(new NotNull());
    Column DAY_COLUMN = new Column("day", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column MONTH_COLUMN = new Column("month", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column YEAR_COLUMN = new Column("year", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column LOCAL_CTIME_SECOND_COLUMN = new Column("local_ctime_second", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    Column LOCAL_MTIME_SECOND_COLUMN = new Column("local_mtime_second", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    /**
     * mgid, md5 and md5_encrypt are nullable, so a row can exist before any hash is filled in.
     * md5_calc_state is a separate NOT NULL column.
     */
    Column MGID_COLUMN = new Column("mgid")
        .type(Type.TEXT);
    Column MD5_COLUMN = new Column("md5")
        .type(Type.TEXT);
    Column MD5_ENCRYPT_COLUMN = new Column("md5_encrypt")
        .type(Type.TEXT);
    Column MD5_CALC_STATE_COLUMN = new Column("md5_calc_state", "0")
        .type(Type.INTEGER)//md5计算状态
        .constraint(new NotNull());
    Column BUCKET_NAME_COLUMN = new Column("bucket_name")
        .type(Type.TEXT)
        .constraint(new NotNull());//文件夹名称
    /**
     * Typed TEXT, yet given "0" like the numeric columns.
     */
    Column BUCKET_ID_COLUMN = new Column("bucket_id", "0")
        .type(Type.TEXT)//文件夹id
        .constraint(new NotNull());

    /**
     * All 22 declared columns are added exactly once, in this order.
     */
    Table TABLE = new Table("local_media")
        .column(ID_COLUMN)
        .column(LOCAL_PATH_COLUMN)
        .column(CATEGORY_COLUMN)
        .column(FILE_SIZE_COLUMN)
        .column(TAG_ID_COLUMN)
        .column(SUFFIX_NAME_COLUMN)
        .column(FILE_NAME_COLUMN)
        .column(IMAGE_WIDTH_COLUMN)
        .column(IMAGE_HEIGHT_COLUMN)
        .column(DATE_TAKEN_COLUMN)
        .column(DURATION_COLUMN)
        .column(DAY_COLUMN)
        .column(MONTH_COLUMN)
        .column(YEAR_COLUMN)
        .column(LOCAL_CTIME_SECOND_COLUMN)
        .column(LOCAL_MTIME_SECOND_COLUMN)
        .column(MGID_COLUMN)
        .column(MD5_COLUMN)
        .column(MD5_ENCRYPT_COLUMN)
        .column(MD5_CALC_STATE_COLUMN)
        .column(BUCKET_NAME_COLUMN)
        .column(BUCKET_ID_COLUMN);

    /**
     * Shares the cloud media table's authority and adds a "/local" path segment.
     */
    ShardUri SHARD_URI = new ShardUri("content://com.valnetec.drive.cloudimage/local");
}
