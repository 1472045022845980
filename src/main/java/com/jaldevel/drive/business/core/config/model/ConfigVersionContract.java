/*
 * Declares the config_version table, which holds one 64-bit version number for each pair of key
 * and language. That pair is the composite primary key, marked "REPLACE". The table is exposed
 * through the versions ShardUri under the config authority.
 */
package com.jaldevel.drive.business.core.config.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ConfigVersionContract {

    Column keyColumn = new Column("key").type(Type.TEXT).constraint(new NotNull());

    Column languageColumn = new Column("language").type(Type.TEXT).constraint(new NotNull());

    /**
     * BIGINT, so the version holds 64-bit values; "0" is passed as the builder's second argument.
     */
    Column versionColumn = new Column("version", "0").type(Type.BIGINT).constraint(new NotNull());


    Table configVersionTable = new Table("config_version")
            .column(keyColumn).column(languageColumn).column(versionColumn)
            .constraint(new PrimaryKey(false, "REPLACE", keyColumn, languageColumn));

    ShardUri versionsUri = new ShardUri("content://com.valnetec.drive.business.core.config" + "/versions");

}
