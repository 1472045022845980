/*
 * Declares the schema of the activity_banner table and the content URI it is reached through. The
 * columns are built with the database library's fluent Column builder and then collected into one
 * Table. Key and language together form the primary key, so the table holds at most one banner row
 * for each key in each language. The id column is not part of that key and may be null.
 */
package com.jaldevel.drive.business.core.config.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ActivityBannerContract {

    /**
     * A plain nullable text column; rows are identified by key and language, not by this id.
     */
    Column idColumn = new Column("id").type(Type.TEXT);

    Column keyColumn = new Column("key").type(Type.TEXT).constraint(new NotNull());

    /**
     * Integer, not null; the same key may appear once for each language.
     */
    Column typeColumn = new Column("type").type(Type.INTEGER).constraint(new NotNull());

    Column languageColumn = new Column("language").type(Type.TEXT).constraint(new NotNull());

    Column imageUrlColumn = new Column("imageUrl").type(Type.TEXT);

    Column jumpUrlColumn = new Column("jumpUrl").type(Type.TEXT);

    Column titleColumn = new Column("title").type(Type.TEXT);

    Column titleSubColumn = new Column("title_sub").type(Type.TEXT);

    Column videoUrlColumn = new Column("video_url").type(Type.TEXT);

    /**
     * Required integer used for ordering banners.
     */
    Column sortColumn = new Column("sort").type(Type.INTEGER).constraint(new NotNull());


    /**
     * The PrimaryKey constraint is composite over keyColumn and languageColumn, carrying the
     * "REPLACE" mode string.
     */
    Table activityBannerTable = new Table("activity_banner")
            .column(idColumn).column(keyColumn).column(typeColumn).column(languageColumn).column(imageUrlColumn)
            .column(jumpUrlColumn).column(titleColumn).column(titleSubColumn).column(videoUrlColumn)
            .column(sortColumn)
            .constraint(new PrimaryKey(false, "REPLACE", keyColumn, languageColumn));

    /**
     * Sits under the same config authority as the versions URI, on the path /activity/banner.
     */
    ShardUri activityBannerUri =
            new ShardUri("content://com.valnetec.drive.business.core.config" + "/activity/banner");

}
