/*
 * Declares the schema of the safe box file table as static Column and Table objects, plus the
 * shard URI under which the table is reached. Each column is built by chaining type and constraint
 * calls, and all of them are then added to one Table. The block at the end re-exposes the same
 * objects under upper-case names.
 */
package com.jaldevel.drive.files.safebox;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.Unique;
import com.torsavio.kotlin.database.shard.ShardUri;

/**
 * 保险箱文件表结构。
 */
public interface SafeBoxFileDTOContract {

    /**
     * The row key is an INTEGER primary key that is also NOT NULL. It is the only column without
     * an upper-case alias besides blocklist.
     */
    Column idColumn = new Column("_id").type(Type.INTEGER)
            .constraint(new PrimaryKey(true, null))
            .constraint(new NotNull());

    Column fidColumn = new Column("fid")
            .type(Type.TEXT).constraint(new NotNull());

    /**
     * The REPLACE argument sets how a clash on this unique column is resolved, so the table holds
     * at most one row per server path.
     */
    Column serverPathColumn = new Column("server_path")
            .type(Type.TEXT)
            .constraint(new Unique("REPLACE"))
            .constraint(new NotNull());

    Column fileNameColumn = new Column("file_name")
            .type(Type.TEXT).constraint(new NotNull());//文件名

    /**
     * The second Column argument is the default value, given as a string; isdir and state start at
     * 0 when an insert omits them.
     */
    Column isDirColumn = new Column("isdir", "0")
            .type(Type.INTEGER).constraint(new NotNull());//是否是文件夹

    Column stateColumn = new Column("state", "0")
            .type(Type.INTEGER).constraint(new NotNull());//状态

    /**
     * Category and property default to -1 rather than 0.
     */
    Column fileCategoryColumn = new Column("file_category", "-1")
            .type(Type.INTEGER).constraint(new NotNull());

    Column filePropertyColumn = new Column("file_property", "-1")
            .type(Type.INTEGER).constraint(new NotNull());

    /**
     * This column and the three after it carry no NotNull constraint, so they are the only text
     * columns that may be empty in a row.
     */
    Column parentPathColumn = new Column("parent_path")
            .type(Type.TEXT);

    Column blocklistColumn = new Column("blocklist")
            .type(Type.TEXT);

    Column fileMd5Column = new Column("file_md5")
            .type(Type.TEXT);

    Column s3HandleColumn = new Column("s3_handle")
            .type(Type.TEXT);

    /**
     * Size and all five time fields are BIGINT, NOT NULL, and default to 0.
     */
    Column fileSizeColumn = new Column("file_size", "0")
            .type(Type.BIGINT).constraint(new NotNull());

    Column serverCtimeColumn = new Column("server_ctime", "0")
            .type(Type.BIGINT).constraint(new NotNull());

    Column localMtimeSecondColumn = new Column("local_mtime_second", "0")
            .type(Type.BIGINT).constraint(new NotNull());

    Column serverMtimeColumn = new Column("server_mtime", "0")
            .type(Type.BIGINT).constraint(new NotNull());

    Column clientCtimeColumn = new Column("client_ctime", "0")
            .type(Type.BIGINT).constraint(new NotNull());

    Column clientMtimeColumn = new Column("client_mtime", "0")
            .type(Type.BIGINT).constraint(new NotNull());

    /**
     * Every column declared above is attached here once, in declaration order, under the table
     * name given.
     */
    Table safeBoxTable = new Table("safe_box_file_d_t_o")
            .column(idColumn)
            .column(fidColumn)
            .column(serverPathColumn)
            .column(fileNameColumn)
            .column(isDirColumn)
            .column(stateColumn)
            .column(fileCategoryColumn)
            .column(filePropertyColumn)
            .column(parentPathColumn)
            .column(blocklistColumn)
            .column(fileMd5Column)
            .column(s3HandleColumn)
            .column(fileSizeColumn)
            .column(serverCtimeColumn)
            .column(localMtimeSecondColumn)
            .column(serverMtimeColumn)
            .column(clientCtimeColumn)
            .column(clientMtimeColumn)
            ;

    /**
     * Uses a content scheme URI, which the shard layer is given as the address of this table.
     */
    ShardUri safeBoxUri = new ShardUri("content://com.valnetec.drive.files.safebox");

    /* The same columns, table and uri under the names that the safe box's dto helpers and providers use. */
    Column FID = fidColumn;
    Column SERVER_PATH = serverPathColumn;
    Column FILE_NAME = fileNameColumn;
    Column ISDIR = isDirColumn;
    Column STATE = stateColumn;
    Column FILE_CATEGORY = fileCategoryColumn;
    Column FILE_PROPERTY = filePropertyColumn;
    Column PARENT_PATH = parentPathColumn;
    Column FILE_MD5 = fileMd5Column;
    Column S3_HANDLE = s3HandleColumn;
    Column FILE_SIZE = fileSizeColumn;
    Column SERVER_CTIME = serverCtimeColumn;
    Column LOCAL_MTIME_SECOND = localMtimeSecondColumn;
    Column SERVER_MTIME = serverMtimeColumn;
    Column CLIENT_CTIME = clientCtimeColumn;
    Column CLIENT_MTIME = clientMtimeColumn;
    /**
     * Each alias refers to the same object as its original field, so code may use either name
     * interchangeably.
     */
    Table table = safeBoxTable;
    ShardUri SHARD_URI = safeBoxUri;
}
