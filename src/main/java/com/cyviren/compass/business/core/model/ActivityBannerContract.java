/*
 * Describes the activity_banner SQLite table for banner entries, built from column objects, plus
 * the shard URI that addresses it through a content provider. Rows are identified by key and
 * language together, so one key can have one banner per language.
 */
package com.cyviren.compass.business.core.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ActivityBannerContract {
    Column idColumn = new Column("id").type(Type.TEXT);
    Column keyColumn = new Column("key").type(Type.TEXT).constraint(new NotNull());
    Column typeColumn = new Column("type").type(Type.INTEGER).constraint(new NotNull());
    Column languageColumn = new Column("language").type(Type.TEXT).constraint(new NotNull());
    Column imageUrlColumn = new Column("imageUrl").type(Type.TEXT);
    Column jumpUrlColumn = new Column("jumpUrl").type(Type.TEXT);
    Column titleColumn = new Column("title").type(Type.TEXT);
    Column titleSubColumn = new Column("title_sub").type(Type.TEXT);
    Column videoUrlColumn = new Column("video_url").type(Type.TEXT);
    Column sortColumn = new Column("sort").type(Type.INTEGER).constraint(new NotNull());

    /**
     * The composite primary key on key and language names REPLACE as its conflict action. Writing
     * a row whose key and language already exist therefore replaces the old row instead of
     * failing. The id column is nullable and is not part of the key.
     */
    Table table = new Table("activity_banner").column(idColumn).column(keyColumn).column(typeColumn).column(languageColumn).column(imageUrlColumn).column(jumpUrlColumn).column(titleColumn).column(titleSubColumn).
            column(videoUrlColumn).column(sortColumn).constraint(new PrimaryKey(false, "REPLACE", keyColumn, languageColumn));

    ShardUri shardUri = new ShardUri("content://com.cyviren.compass.business.core.config/activity/banner");
}
