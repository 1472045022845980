/*
 * Schema for the safe-box file table, made of a shard-aware content URI, one Column per field with
 * its SQL type and constraints, and a Table that chains those columns together. Text fields hold
 * identifiers, names and paths, INTEGER fields hold flags and codes, and sizes and times use
 * BIGINT.
 */
package com.cyviren.compass.files.safebox;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.Unique;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface SafeBoxFileDTOContract {

    /**
     * Uses the same authority that the provider's matcher registers, so URIs built from it reach
     * that provider.
     */
    ShardUri shardUri = new ShardUri("content://com.cyviren.compass.files.safebox");

    /**
     * Row id column, an INTEGER primary key that may not be null.
     */
    Column idColumn = new Column("_id")
            .type(Type.INTEGER)
            .constraint(new PrimaryKey(true , null))
            .constraint(new NotNull());

    Column fidColumn = new Column("fid")
            .type(Type.TEXT)
            .constraint(new NotNull());

    /**
     * A UNIQUE constraint with REPLACE as its conflict action, so writing a row whose server_path
     * already exists replaces the old row instead of failing.
     */
    Column serverPathColumn = new Column("server_path")
            .type(Type.TEXT)
            .constraint(new Unique("REPLACE"))
            .constraint(new NotNull());

    Column fileNameColumn = new Column("file_name")
            .type(Type.TEXT)
            .constraint(new NotNull());

    /**
     * Columns built with a second argument carry a literal value such as "0" or "-1", and all of
     * them are also NOT NULL.
     */
    Column isDirColumn = new Column("isdir","0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column stateColumn = new Column("state","0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column fileCategoryColumn = new Column("file_category","-1")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column filePropertyColumn = new Column("file_property","-1")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    /**
     * These four text columns have no NotNull constraint, so rows may leave them null.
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
     * The size and the server, client and local time columns are all BIGINT and NOT NULL, so they
     * hold values beyond the 32-bit range.
     */
    Column fileSizeColumn = new Column("file_size","0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column serverCtimeColumn = new Column("server_ctime","0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column localMtimeSecondColumn = new Column("local_mtime_second","0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column serverMtimeColumn = new Column("server_mtime","0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column clientCtimeColumn = new Column("client_ctime","0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column clientMtimeColumn = new Column("client_mtime","0")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    /**
     * Only columns chained in here become part of the table; declaring a new Column field has no
     * effect until it is added to this chain.
     */
    Table table = new Table("safe_box_file_d_t_o")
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
            .column(clientMtimeColumn);
}
