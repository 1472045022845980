/*
 * Declares the share_resource_search_hot_word table of an id and a word, plus the hotWordUri
 * content URI for it.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareResourceSearchHotWordContract {
    Column id = new Column("id").type(Type.BIGINT).constraint(new NotNull());
    Column word = new Column("word").type(Type.TEXT).constraint(new NotNull());

    /**
     * id alone is the key, so under REPLACE a new word for an existing id overwrites the old one.
     * word must be non-null but may repeat across ids.
     */
    Table hotWordTable = new Table("share_resource_search_hot_word")
            .column(id)
            .column(word)
            .constraint(new PrimaryKey(false, "REPLACE", id));

    ShardUri hotWordUri = new ShardUri(
            "content://com.valnetec.drive.dynamic.business.db.shareresource/hotword");
}
