/*
 * Schema for operation entries: nineteen columns, the table that lists them in order, three
 * indexes on that table and the content URI for the provider. Rows are keyed by unique_key, while
 * operation_id carries a separate unique constraint. The time and type columns are declared NOT
 * NULL with "-1" or "0" passed as a second Column argument.
 */
package com.jaldevel.drive.home.homecard.domain;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.Index;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.Unique;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface OperationEntryContract {

    Column operationTypeColumn = new Column("operation_type", "0")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    /**
     * operation_id is unique with REPLACE as its conflict rule, while the primary key unique_key
     * uses IGNORE, so the two constraints resolve duplicates by different rules.
     */
    Column operationIdColumn = new Column("operation_id", "-1")
            .type(Type.BIGINT)
            .constraint(new Unique("REPLACE"))
            .constraint(new NotNull());

    Column beginTimeColumn = new Column("begin_time", "-1")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column endTimeColumn = new Column("end_time", "-1")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column updateTimeColumn = new Column("update_time", "-1")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    /**
     * The title, colour, link, image and button text columns are the only nullable ones; every
     * other column is declared NOT NULL.
     */
    Column titleColumn = new Column("title")
            .type(Type.TEXT);

    Column titleColorColumn = new Column("title_color")
            .type(Type.TEXT);

    Column subtitleColumn = new Column("subtitle")
            .type(Type.TEXT);

    Column subtitleColorColumn = new Column("subtitle_color")
            .type(Type.TEXT);

    Column jumpLinkColumn = new Column("jump_link")
            .type(Type.TEXT);

    Column imgColumn = new Column("img")
            .type(Type.TEXT);

    Column weightColumn = new Column("weight")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column buttonTextColumn = new Column("button_text")
            .type(Type.TEXT);

    Column statusColumn = new Column("status")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column activityIdColumn = new Column("activity_id")
            .type(Type.BIGINT)
            .constraint(new NotNull());

    Column langColumn = new Column("lang")
            .type(Type.TEXT)
            .constraint(new NotNull());

    /**
     * Text primary key with IGNORE as its conflict rule; the false flag is passed to PrimaryKey as
     * given.
     */
    Column uniqueKeyColumn = new Column("unique_key")
            .type(Type.TEXT)
            .constraint(new PrimaryKey(false, "IGNORE"))
            .constraint(new NotNull());

    Column clickActionColumn = new Column("click_action")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Column closeTimesColumn = new Column("close_times")
            .type(Type.INTEGER)
            .constraint(new NotNull());

    Table table = new Table("operation_entry")
            .column(operationTypeColumn)
            .column(operationIdColumn)
            .column(beginTimeColumn)
            .column(endTimeColumn)
            .column(updateTimeColumn)
            .column(titleColumn)
            .column(titleColorColumn)
            .column(subtitleColumn)
            .column(subtitleColorColumn)
            .column(jumpLinkColumn)
            .column(imgColumn)
            .column(weightColumn)
            .column(buttonTextColumn)
            .column(statusColumn)
            .column(activityIdColumn)
            .column(langColumn)
            .column(uniqueKeyColumn)
            .column(clickActionColumn)
            .column(closeTimesColumn);

    /**
     * Composite index on operation_id, operation_type and update_time, in that order. Lookups by
     * operation_id alone, or by operation_id with operation_type, can use its leading columns.
     */
    Index operationIdOperationTypeUpdateTimeIndex = new Index("index_operation_entry_operation_id_operation_type_update_time")
            .table(table)
            .columns(operationIdColumn, operationTypeColumn, updateTimeColumn);

    /**
     * Single-column index for filtering by operation type alone, which the composite indexes
     * cannot serve because operation_type is not their first column.
     */
    Index operationTypeIndex = new Index("index_operation_entry_operation_type")
            .table(table)
            .columns(operationTypeColumn);

    /**
     * Two-column index on operation_id, then operation_type.
     */
    Index operationIdOperationTypeIndex = new Index("index_operation_entry_operation_id_operation_type")
            .table(table)
            .columns(operationIdColumn, operationTypeColumn);

    ShardUri uri = new ShardUri("content://com.valnetec.drive.home.homecard/operation_entries");
}
