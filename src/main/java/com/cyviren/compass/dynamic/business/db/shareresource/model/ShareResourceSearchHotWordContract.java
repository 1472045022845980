/*
 * Defines share_resource_search_hot_word, which pairs each id with a word, and the hotword content
 * URI. Both columns are NotNull and id alone is the key, so a second row with the same id clashes
 * with the first under the "REPLACE" policy.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareResourceSearchHotWordContract {
    Column id = new Column("id").type(Type.BIGINT).constraint(new NotNull());
    Column word = new Column("word").type(Type.TEXT).constraint(new NotNull());
    Table hotWordTable = new Table("share_resource_search_hot_word")
            .column(id)
            .column(word)
            .constraint(new PrimaryKey(false,"REPLACE",id));
    ShardUri hotWordUri = new ShardUri("content://com.cyviren.compass.dynamic.business.db.shareresource/hotword");
}
