/*
 * Defines the web_cache key-value table and the content URI that this package's provider answers
 * to. The key column is a non-null primary key with the REPLACE action, so writing an existing key
 * replaces its value. The value column may hold null.
 */
package com.cyviren.compass.business.core.webcache;

import android.net.Uri;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;

public interface WebCacheContract {
    Column keyColumn = new Column("key").type(Type.TEXT).constraint(new PrimaryKey(false, "REPLACE")).constraint(new NotNull());
    Column valueColumn = new Column("value").type(Type.TEXT);
    Table table = new Table("web_cache").column(keyColumn).column(valueColumn);
    Uri uri = Uri.parse("content://com.cyviren.compass.business.core.webcache/cache/web");

    /** The same table under the name that the core web cache provider uses. */
    Table webCacheTable = table;
}
