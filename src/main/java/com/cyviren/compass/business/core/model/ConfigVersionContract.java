/*
 * Describes the config_version table, which stores one version number per config key and language,
 * and the shard URI used to reach it.
 */
package com.cyviren.compass.business.core.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ConfigVersionContract {
    Column keyColumn = new Column("key").type(Type.TEXT).constraint(new NotNull());
    Column languageColumn = new Column("language").type(Type.TEXT).constraint(new NotNull());
    Column versionColumn = new Column("version", "0").type(Type.BIGINT).constraint(new NotNull());

    /**
     * As in the banner table, key and language form the primary key with REPLACE. Saving a new
     * version for the same pair overwrites the stored one, so each pair has at most one row.
     */
    Table table = new Table("config_version").column(keyColumn).column(languageColumn).column(versionColumn).constraint(new PrimaryKey(false, "REPLACE", keyColumn, languageColumn));

    ShardUri shardUri = new ShardUri("content://com.cyviren.compass.business.core.config/versions");
}
