/*
 * Declares the schema of the local_media table in the same way CloudMediaContract declares
 * cloud_media. It has Column constants with SQL name, type and constraints, a Table listing them
 * in order, and a ShardUri under the same content authority with a /local path. It declares no
 * Index constants. Uniqueness rests on local_path rather than on a server id.
 */
package com.cyviren.compass.cloudimage.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.Unique;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface LocalMediaContract {

    Column ID = new Column("_id").type(Type.INTEGER)
                                 .constraint(new PrimaryKey(true, null))
                                 .constraint(new NotNull());

    /**
     * The IGNORE conflict action means that inserting a row whose local_path already exists drops
     * the new row and keeps the old one, so inserting the same path twice leaves the first row.
     * The cloud table's fs_id uses REPLACE instead.
     */
    Column LOCAL_PATH = new Column("local_path").type(Type.TEXT)
                                                .constraint(new Unique("IGNORE"))
                                                .constraint(new NotNull());

    Column CATEGORY = new Column("category", "0").type(Type.INTEGER)
                                                 .constraint(new NotNull());

    Column FILE_SIZE = new Column("file_size", "0").type(Type.BIGINT)
                                                   .constraint(new NotNull());

    Column TAG_ID = new Column("tag_id", "0").type(Type.INTEGER)
                                             .constraint(new NotNull());

    /**
     * SUFFIX_NAME, FILE_NAME, BUCKET_NAME and LOCAL_PATH are NotNull TEXT without a "0" second
     * argument.
     */
    Column SUFFIX_NAME = new Column("suffix_name").type(Type.TEXT)
                                                  .constraint(new NotNull());

    Column FILE_NAME = new Column("file_name").type(Type.TEXT)
                                              .constraint(new NotNull());

    Column IMAGE_WIDTH = new Column("image_width", "0").type(Type.BIGINT)
                                                        .constraint(new NotNull());

    Column IMAGE_HEIGHT = new Column("image_height", "0").type(Type.INTEGER)
                                                         .constraint(new NotNull());

    /**
     * DATE_TAKEN and the DAY, MONTH and YEAR parts have the same names and types as in
     * cloud_media, but no index is declared on them here.
     */
    Column DATE_TAKEN = new Column("date_taken", "0").type(Type.BIGINT)
                                                     .constraint(new NotNull());

    Column DURATION = new Column("duration", "0").type(Type.BIGINT)
                                                 .constraint(new NotNull());

    Column DAY = new Column("day", "0").type(Type.INTEGER)
                                       .constraint(new NotNull());

    Column MONTH = new Column("month", "0").type(Type.INTEGER)
                                           .constraint(new NotNull());

    Column YEAR = new Column("year", "0").type(Type.INTEGER)
                                         .constraint(new NotNull());

    /**
     * Only local ctime and mtime are kept here; this table has no server time columns.
     */
    Column LOCAL_CTIME_SECOND = new Column("local_ctime_second", "0").type(Type.BIGINT)
                                                                     .constraint(new NotNull());

    Column LOCAL_MTIME_SECOND = new Column("local_mtime_second", "0").type(Type.BIGINT)
                                                                     .constraint(new NotNull());

    /**
     * MGID, MD5 and MD5_ENCRYPT are nullable TEXT, so rows may be stored with them left null.
     * MD5_CALC_STATE is NotNull with a "0" second argument.
     */
    Column MGID = new Column("mgid").type(Type.TEXT);

    Column MD5 = new Column("md5").type(Type.TEXT);

    Column MD5_ENCRYPT = new Column("md5_encrypt").type(Type.TEXT);

    Column MD5_CALC_STATE = new Column("md5_calc_state", "0").type(Type.INTEGER)
                                                             .constraint(new NotNull());

    Column BUCKET_NAME = new Column("bucket_name").type(Type.TEXT).constraint(new NotNull());

    /**
     * BUCKET_ID is TEXT, yet it gets the same "0" second argument as the numeric columns.
     */
    Column BUCKET_ID = new Column("bucket_id", "0").type(Type.TEXT).constraint(new NotNull());

    /**
     * Lists all 22 columns declared above, each once and in declaration order. A column constant
     * that is not added here is not part of the table.
     */
    Table LOCAL_MEDIA_TABLE = new Table("local_media").column(ID)
                                                      .column(LOCAL_PATH)
                                                      .column(CATEGORY)
                                                      .column(FILE_SIZE)
                                                      .column(TAG_ID)
                                                      .column(SUFFIX_NAME)
                                                      .column(FILE_NAME)
                                                      .column(IMAGE_WIDTH)
                                                      .column(IMAGE_HEIGHT)
                                                      .column(DATE_TAKEN)
                                                      .column(DURATION)
                                                      .column(DAY)
                                                      .column(MONTH)
                                                      .column(YEAR)
                                                      .column(LOCAL_CTIME_SECOND)
                                                      .column(LOCAL_MTIME_SECOND)
                                                      .column(MGID)
                                                      .column(MD5)
                                                      .column(MD5_ENCRYPT)
                                                      .column(MD5_CALC_STATE)
                                                      .column(BUCKET_NAME)
                                                      .column(BUCKET_ID);

    /**
     * Shares the authority of CloudMediaContract.CLOUD_MEDIA_URI and differs only by the /local
     * path.
     */
    ShardUri LOCAL_MEDIA_URI = new ShardUri("content://com.cyviren.compass.cloudimage/local");

    /** The same table under the name that the core cloud image provider uses. */
    Table TABLE = LOCAL_MEDIA_TABLE;
}
