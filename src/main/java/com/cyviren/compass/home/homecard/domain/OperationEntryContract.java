/*
 * Declares the operation entry table, its three indexes and its URI as shared constants. The
 * helper creates the table and the indexes, and the provider reaches the table through the
 * operation_entries path. The upper-case names alias the same Column and Table objects, so either
 * name yields identical SQL.
 */
package com.cyviren.compass.home.homecard.domain;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.Index;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.Unique;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface OperationEntryContract {
    /**
     * operation_type defaults to "0", and operation_id and the three time columns below default to
     * "-1", so inserts may omit them despite NOT NULL.
     */
    Column operationType = new Column("operation_type", "0").type(Type.INTEGER)
                .constraint(new NotNull());

    /**
     * operation_id is unique with REPLACE. When the statement names no policy of its own, a new
     * row with an existing operation_id removes the old row even if their unique_key values
     * differ. Because omitted ids default to -1, two such rows collide and only the later one
     * survives.
     */
    Column operationId =
                new Column("operation_id", "-1").type(Type.BIGINT).constraint(new Unique("REPLACE"))
                            .constraint(new NotNull());

    Column beginTime =
                new Column("begin_time", "-1").type(Type.BIGINT).constraint(new NotNull());

    Column endTime =
                new Column("end_time", "-1").type(Type.BIGINT).constraint(new NotNull());

    Column updateTime =
                new Column("update_time", "-1").type(Type.BIGINT).constraint(new NotNull());

    /**
     * The text columns from title to img, plus button_text, are nullable and have no default.
     */
    Column title = new Column("title").type(Type.TEXT);

    Column titleColor = new Column("title_color").type(Type.TEXT);

    Column subtitle = new Column("subtitle").type(Type.TEXT);

    Column subtitleColor = new Column("subtitle_color").type(Type.TEXT);

    Column jumpLink = new Column("jump_link").type(Type.TEXT);

    Column img = new Column("img").type(Type.TEXT);

    /**
     * weight, status, activity_id, lang, click_action and close_times are NOT NULL with no
     * default, so every insert must supply them.
     */
    Column weight =
                new Column("weight").type(Type.INTEGER).constraint(new NotNull());

    Column buttonText =
                new Column("button_text").type(Type.TEXT);

    Column status =
                new Column("status").type(Type.INTEGER).constraint(new NotNull());

    Column activityId =
                new Column("activity_id").type(Type.BIGINT).constraint(new NotNull());

    Column lang =
                new Column("lang").type(Type.TEXT).constraint(new NotNull());

    /**
     * unique_key is the primary key with IGNORE, so a row repeating an existing unique_key is
     * skipped rather than replacing it, under the same proviso about statement-level policies.
     */
    Column uniqueKey = new Column("unique_key").type(Type.TEXT)
                .constraint(new PrimaryKey(false, "IGNORE")).constraint(new NotNull());

    Column clickAction =
                new Column("click_action").type(Type.INTEGER).constraint(new NotNull());

    Column closeTimes =
                new Column("close_times").type(Type.INTEGER).constraint(new NotNull());

    Table operationEntryTable =
                new Table("operation_entry").column(operationType).column(operationId)
                            .column(beginTime).column(endTime).column(updateTime).column(title)
                            .column(titleColor).column(subtitle).column(subtitleColor)
                            .column(jumpLink).column(img).column(weight).column(buttonText)
                            .column(status).column(activityId).column(lang).column(uniqueKey)
                            .column(clickAction).column(closeTimes);

    /**
     * A composite index serves filters on its leading columns. This one and the next composite
     * therefore cover lookups starting with operation_id, while the single-column index covers
     * filters on operation_type alone.
     */
    Index indexOperationIdOperationTypeUpdateTime =
                new Index("index_operation_entry_operation_id_operation_type_update_time").table(operationEntryTable).columns(operationId,
                                        operationType,
                                        updateTime);

    Index indexOperationType =
                new Index("index_operation_entry_operation_type").table(operationEntryTable).columns(operationType);

    Index indexOperationIdOperationType =
                new Index("index_operation_entry_operation_id_operation_type").table(operationEntryTable).columns(operationId,
                                        operationType);

    /**
     * Matches the provider's OPERATION_ENTRIES path.
     */
    ShardUri operationEntriesUri =
                new ShardUri("content://com.cyviren.compass.home.homecard/operation_entries");

    /** The same columns under the names that OperationEntry reads and writes. */
    Column OPERATION_TYPE = operationType;
    Column OPERATION_ID = operationId;
    Column BEGIN_TIME = beginTime;
    Column END_TIME = endTime;
    Column UPDATE_TIME = updateTime;
    Column TITLE = title;
    Column TITLE_COLOR = titleColor;
    Column SUBTITLE = subtitle;
    Column SUBTITLE_COLOR = subtitleColor;
    Column JUMP_LINK = jumpLink;
    Column IMG = img;
    Column WEIGHT = weight;
    Column BUTTON_TEXT = buttonText;
    Column STATUS = status;
    Column ACTIVITY_ID = activityId;
    Column LANG = lang;
    Column UNIQUE_KEY = uniqueKey;
    Column CLICK_ACTION = clickAction;
    Column CLOSE_TIMES = closeTimes;

    /** The same table under the name that the core home card provider uses. */
    Table TABLE = operationEntryTable;
}
