/*
 * Declares a two-column key/value table, web_cache, and the content URI for it. Unlike the config
 * contracts, the primary key is set on the key column itself and the URI is a plain
 * android.net.Uri.
 */
package com.jaldevel.drive.business.core.webcache;

import android.net.Uri;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;

public interface WebCacheContract {

    /**
     * The key column carries its own PrimaryKey constraint, so each key maps to a single value
     * row.
     */
    Column keyColumn = new Column("key").type(Type.TEXT)
            .constraint(new PrimaryKey(false, "REPLACE"))
            .constraint(new NotNull());

    /**
     * The value may be null.
     */
    Column valueColumn = new Column("value").type(Type.TEXT);

    Table webCacheTable = new Table("web_cache").column(keyColumn).column(valueColumn);

    Uri webCacheUri = Uri.parse("content://com.valnetec.drive.business.core.webcache" + "/cache/web");
}
