/*
 * Describes the "cloud_media" table: one Column object per field with its SQL type and
 * constraints, a Table assembled from them, six single-column indexes, and the content URI the
 * table is reached under. The columns cover location text, day/month/year parts, capture, local
 * and server times, server path and parent path, size, MD5, image dimensions and orientation, face
 * info, category, duration, source type and offline status. Java initializes interface fields in
 * text order. Each column is therefore declared before TABLE lists it, and TABLE before the
 * indexes that reference it.
 */
package com.jaldevel.drive.cloudimage.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.Index;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.Unique;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface CloudMediaContract {

    /**
     * Row key: marked as primary key and NOT NULL.
     */
    Column ID_COLUMN = new Column("_id")
        .type(Type.INTEGER)
        .constraint(new PrimaryKey(true, null))
        .constraint(new NotNull());
    /**
     * The five location columns are nullable TEXT with no default argument, so a row may carry no
     * place data at all.
     */
    Column CITY_COLUMN = new Column("city")
        .type(Type.TEXT);
    Column STREET_COLUMN = new Column("street")
        .type(Type.TEXT);
    Column COUNTRY_COLUMN = new Column("country")
        .type(Type.TEXT);
    Column DISTRICT_COLUMN = new Column("district")
        .type(Type.TEXT);
    Column PROVINCE_COLUMN = new Column("province")
        .type(Type.TEXT);
    /**
     * Day, month and year are stored as separate NOT NULL INTEGER columns, each with its own index
     * further down, so date grouping can use a column of its own.
     */
    Column DAY_COLUMN = new Column("day", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column MONTH_COLUMN = new Column("month", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column YEAR_COLUMN = new Column("year", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column DATE_TAKEN_COLUMN = new Column("date_taken", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    /**
     * Latitude and longitude are typed INTEGER, not a floating-point type, and are NOT NULL.
     */
    Column LATITUDE_COLUMN = new Column("latitude","0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column LONGITUDE_COLUMN = new Column("longitude", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column RECOVERY_COLUMN = new Column("recovery", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column LOCAL_CTIME_SECOND_COLUMN = new Column("local_ctime_second", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    Column LOCAL_MTIME_SECOND_COLUMN = new Column("local_mtime_second", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    /**
     * File MD5, name and server path are NOT NULL TEXT with no "0" argument, so every insert must
     * supply them.
     */
    Column FILE_MD5_COLUMN = new Column("file_md5")
        .type(Type.TEXT)
        .constraint(new NotNull());
    Column STATE_COLUMN = new Column("state", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());
    Column FILE_NAME_COLUMN = new Column("file_name")
        .type(Type.TEXT)
        .constraint(new NotNull());
    Column SERVER_CTIME_SECOND_COLUMN = new Column("server_ctime_second", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    Column SERVER_MTIME_SECOND_COLUMN = new Column("server_mtime_second", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    Column SERVER_PATH_COLUMN = new Column("server_path")
        .type(Type.TEXT)
        .constraint(new NotNull());
    Column FILE_SIZE_COLUMN = new Column("file_size", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());
    /**
     * With the REPLACE conflict clause, inserting a row whose fs_id already exists deletes the old
     * row and stores the new one. fs_id therefore identifies at most one row.
     */
    Column FS_ID_COLUMN = new Column("fs_id", "0")
        .type(Type.BIGINT)
        .constraint(new Unique("REPLACE"))
        .constraint(new NotNull());

    Column IMAGE_WIDTH_COLUMN = new Column("image_width","0")
        .type(Type.INTEGER)
        .constraint(new NotNull());

    Column IMAGE_HEIGHT_COLUMN = new Column("image_height", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());

    /**
     * Orientation, face info and parent path are nullable TEXT.
     */
    Column IMAGE_ORIENTATION_COLUMN = new Column("image_orientation")
        .type(Type.TEXT);

    Column FACE_INFO_COLUMN = new Column("face_info")
            .type(Type.TEXT);

    Column PARENT_PATH_COLUMN = new Column("parent_path")
        .type(Type.TEXT);

    Column CATEGORY_COLUMN = new Column("category", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());

    Column DURATION_COLUMN = new Column("duration", "0")
        .type(Type.BIGINT)
        .constraint(new NotNull());

    Column FROM_TYPE_COLUMN = new Column("from_type", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());

    Column OFFLINE_STATUS_COLUMN = new Column("offline_status", "0")
        .type(Type.INTEGER)
        .constraint(new NotNull());

    /**
     * All 32 declared columns are added exactly once, in this order. A new Column constant is part
     * of the table only once it is listed here too.
     */
    Table TABLE = new Table("cloud_media")
        .column(ID_COLUMN)
        .column(CITY_COLUMN)
        .column(STREET_COLUMN)
        .column(COUNTRY_COLUMN)
        .column(DISTRICT_COLUMN)
        .column(PROVINCE_COLUMN)
        .column(DAY_COLUMN)
        .column(MONTH_COLUMN)
        .column(YEAR_COLUMN)
        .column(DATE_TAKEN_COLUMN)
        .column(LATITUDE_COLUMN)
        .column(LONGITUDE_COLUMN)
        .column(RECOVERY_COLUMN)
        .column(LOCAL_CTIME_SECOND_COLUMN)
        .column(LOCAL_MTIME_SECOND_COLUMN)
        .column(FILE_MD5_COLUMN)
        .column(STATE_COLUMN)
        .column(FILE_NAME_COLUMN)
        .column(SERVER_CTIME_SECOND_COLUMN)
        .column(SERVER_MTIME_SECOND_COLUMN)
        .column(SERVER_PATH_COLUMN)
        .column(FILE_SIZE_COLUMN)
        .column(FS_ID_COLUMN)
        .column(IMAGE_WIDTH_COLUMN)
        .column(IMAGE_HEIGHT_COLUMN)
        .column(IMAGE_ORIENTATION_COLUMN)
        .column(FACE_INFO_COLUMN)
        .column(PARENT_PATH_COLUMN)
        .column(CATEGORY_COLUMN)
        .column(DURATION_COLUMN)
        .column(FROM_TYPE_COLUMN)
        .column(OFFLINE_STATUS_COLUMN);

    /**
     * Each index covers a single column: the three date parts, date_taken, server_path and fs_id.
     */
    Index DAY_INDEX = new Index("index_cloud_media_day")
        .table(TABLE)
        .columns(DAY_COLUMN);

    Index MONTH_INDEX = new Index("index_cloud_media_month")
        .table(TABLE)
        .columns(MONTH_COLUMN);

    Index YEAR_INDEX = new Index("index_cloud_media_year")
        .table(TABLE)
        .columns(YEAR_COLUMN);

    Index DATE_TAKEN_INDEX = new Index("index_cloud_media_date_taken")
        .table(TABLE)
        .columns(DATE_TAKEN_COLUMN);

    Index SERVER_PATH_INDEX = new Index("index_cloud_media_server_path")
        .table(TABLE)
        .columns(SERVER_PATH_COLUMN);

    /**
     * The fs_id index sits alongside that column's UNIQUE constraint.
     */
    Index FS_ID_INDEX = new Index("index_cloud_media_fs_id")
        .table(TABLE)
        .columns(FS_ID_COLUMN);

    /**
     * The same authority serves LocalMediaContract, which adds a "/local" path to it.
     */
    ShardUri SHARD_URI = new ShardUri("content://com.valnetec.drive.cloudimage");
}
