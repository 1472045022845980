/*
 * Declares the schema of the cloud_media table as interface constants, which are implicitly
 * public, static and final. Each Column carries its SQL name, type and constraints, and the Table
 * lists them in order. The Index constants add single-column indexes on that table, and the
 * ShardUri gives the content address it is reached through. CloudImagePreloader queries it through
 * CLOUD_MEDIA_URI, sorting on DATE_TAKEN and projecting server_path.
 */
package com.cyviren.compass.cloudimage.model;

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
     * Row id. It is one of four NotNull columns here built without a "0" second argument, together
     * with FILE_MD5, FILE_NAME and SERVER_PATH.
     */
    Column ID = new Column("_id").type(Type.INTEGER)
                                 .constraint(new PrimaryKey(true, null))
                                 .constraint(new NotNull());

    /**
     * The place-name columns CITY through PROVINCE carry no NotNull, so rows may leave any of them
     * null.
     */
    Column CITY = new Column("city").type(Type.TEXT);

    Column STREET = new Column("street").type(Type.TEXT);

    Column COUNTRY = new Column("country").type(Type.TEXT);

    Column DISTRICT = new Column("district").type(Type.TEXT);

    Column PROVINCE = new Column("province").type(Type.TEXT);

    /**
     * DAY, MONTH and YEAR are each NotNull INTEGER with a "0" second argument, and each has its
     * own index below.
     */
    Column DAY = new Column("day", "0").type(Type.INTEGER)
                                        .constraint(new NotNull());

    Column MONTH = new Column("month", "0").type(Type.INTEGER)
                                           .constraint(new NotNull());

    Column YEAR = new Column("year", "0").type(Type.INTEGER)
                                         .constraint(new NotNull());

    /**
     * Typed BIGINT, unlike the INTEGER date parts. The preloader sorts on this column descending,
     * and INDEX_DATE_TAKEN covers it.
     */
    Column DATE_TAKEN = new Column("date_taken", "0").type(Type.BIGINT)
                                                     .constraint(new NotNull());

    /**
     * The coordinates are declared INTEGER, not REAL, each NotNull with a "0" second argument.
     */
    Column LATITUDE = new Column("latitude", "0").type(Type.INTEGER)
                                                 .constraint(new NotNull());

    Column LONGITUDE = new Column("longitude", "0").type(Type.INTEGER)
                                                   .constraint(new NotNull());

    Column RECOVERY = new Column("recovery", "0").type(Type.INTEGER)
                                                 .constraint(new NotNull());

    /**
     * Four BIGINT time columns come in two pairs, the local ones here and the server ones after
     * FILE_NAME, each NotNull.
     */
    Column LOCAL_CTIME_SECOND = new Column("local_ctime_second", "0").type(Type.BIGINT)
                                                                     .constraint(new NotNull());

    Column LOCAL_MTIME_SECOND = new Column("local_mtime_second", "0").type(Type.BIGINT)
                                                                     .constraint(new NotNull());

    /**
     * NotNull TEXT without a "0" second argument, unlike the numeric NotNull columns.
     */
    Column FILE_MD5 = new Column("file_md5").type(Type.TEXT)
                                            .constraint(new NotNull());

    Column STATE = new Column("state", "0").type(Type.INTEGER)
                                           .constraint(new NotNull());

    Column FILE_NAME = new Column("file_name").type(Type.TEXT)
                                              .constraint(new NotNull());

    Column SERVER_CTIME_SECOND = new Column("server_ctime_second", "0").type(Type.BIGINT)
                                                                       .constraint(new NotNull());

    Column SERVER_MTIME_SECOND = new Column("server_mtime_second", "0").type(Type.BIGINT)
                                                                       .constraint(new NotNull());

    /**
     * The only column the preloader projects; INDEX_SERVER_PATH indexes it.
     */
    Column SERVER_PATH = new Column("server_path").type(Type.TEXT)
                                                  .constraint(new NotNull());

    Column FILE_SIZE = new Column("file_size", "0").type(Type.BIGINT)
                                                   .constraint(new NotNull());

    /**
     * The only unique column in this table. Its REPLACE conflict action means that inserting a row
     * whose fs_id already exists deletes the old row and keeps the new one. For example, a second
     * insert with fs_id 42 takes the place of the first.
     */
    Column FS_ID = new Column("fs_id", "0").type(Type.BIGINT)
                                           .constraint(new Unique("REPLACE"))
                                           .constraint(new NotNull());

    /**
     * Width and height are INTEGER, as are ImageSize's width and height fields.
     */
    Column IMAGE_WIDTH = new Column("image_width", "0").type(Type.INTEGER)
                                                       .constraint(new NotNull());

    Column IMAGE_HEIGHT = new Column("image_height", "0").type(Type.INTEGER)
                                                         .constraint(new NotNull());

    /**
     * IMAGE_ORIENTATION, FACE_INFO and PARENT_PATH are nullable TEXT.
     */
    Column IMAGE_ORIENTATION = new Column("image_orientation").type(Type.TEXT);

    Column FACE_INFO = new Column("face_info").type(Type.TEXT);

    Column PARENT_PATH = new Column("parent_path").type(Type.TEXT);

    Column CATEGORY = new Column("category", "0").type(Type.INTEGER)
                                                 .constraint(new NotNull());

    // 视频时长
    Column DURATION = new Column("duration", "0").type(Type.BIGINT)
                                                 .constraint(new NotNull());

    // 文件来源
    Column FROM_TYPE = new Column("from_type", "0").type(Type.INTEGER)
                                                   .constraint(new NotNull());

    // 离线状态
    Column OFFLINE_STATUS = new Column("offline_status", "0").type(Type.INTEGER)
                                                             .constraint(new NotNull());

    /**
     * Lists all 32 columns declared above, each once and in declaration order. A column constant
     * that is not added here is not part of the table.
     */
    Table CLOUD_MEDIA_TABLE = new Table("cloud_media").column(ID)
                                                      .column(CITY)
                                                      .column(STREET)
                                                      .column(COUNTRY)
                                                      .column(DISTRICT)
                                                      .column(PROVINCE)
                                                      .column(DAY)
                                                      .column(MONTH)
                                                      .column(YEAR)
                                                      .column(DATE_TAKEN)
                                                      .column(LATITUDE)
                                                      .column(LONGITUDE)
                                                      .column(RECOVERY)
                                                      .column(LOCAL_CTIME_SECOND)
                                                      .column(LOCAL_MTIME_SECOND)
                                                      .column(FILE_MD5)
                                                      .column(STATE)
                                                      .column(FILE_NAME)
                                                      .column(SERVER_CTIME_SECOND)
                                                      .column(SERVER_MTIME_SECOND)
                                                      .column(SERVER_PATH)
                                                      .column(FILE_SIZE)
                                                      .column(FS_ID)
                                                      .column(IMAGE_WIDTH)
                                                      .column(IMAGE_HEIGHT)
                                                      .column(IMAGE_ORIENTATION)
                                                      .column(FACE_INFO)
                                                      .column(PARENT_PATH)
                                                      .column(CATEGORY)
                                                      .column(DURATION)
                                                      .column(FROM_TYPE)
                                                      .column(OFFLINE_STATUS);

    /**
     * Six single-column indexes follow, each bound to CLOUD_MEDIA_TABLE and named after the table
     * and its column.
     */
    Index INDEX_DAY = new Index("index_cloud_media_day").table(CLOUD_MEDIA_TABLE)
                                                        .columns(DAY);

    Index INDEX_MONTH = new Index("index_cloud_media_month").table(CLOUD_MEDIA_TABLE)
                                                            .columns(MONTH);

    Index INDEX_YEAR = new Index("index_cloud_media_year").table(CLOUD_MEDIA_TABLE)
                                                          .columns(YEAR);

    Index INDEX_DATE_TAKEN = new Index("index_cloud_media_date_taken").table(CLOUD_MEDIA_TABLE)
                                                                      .columns(DATE_TAKEN);

    Index INDEX_SERVER_PATH = new Index("index_cloud_media_server_path").table(CLOUD_MEDIA_TABLE)
                                                                        .columns(SERVER_PATH);

    Index INDEX_FS_ID = new Index("index_cloud_media_fs_id").table(CLOUD_MEDIA_TABLE)
                                                            .columns(FS_ID);

    /**
     * Content address for this table. The preloader calls invoke on it with the account's access
     * token to get the URI it queries. LocalMediaContract uses the same authority with a /local
     * path.
     */
    ShardUri CLOUD_MEDIA_URI = new ShardUri("content://com.cyviren.compass.cloudimage");

    /** The same table under the name that the core cloud image provider uses. */
    Table TABLE = CLOUD_MEDIA_TABLE;
}
