/*
 * Defines the ad cache table and its content URI, whose "caches" path is the one the provider
 * matches to this table. The table has a text id primary key built with "REPLACE", an expiry in
 * milliseconds, an ad unit id and a JSON body, all declared not null.
 */
package com.torsavio.united.international.ads.cache;

import android.net.Uri;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;

public interface AdCacheContract {
    Uri contentUri = Uri.parse("content://com.synetor.drive.international.ads/caches");
    Column idColumn = new Column("ad_cache_id", "0").type(Type.TEXT).constraint(new PrimaryKey(false, "REPLACE")).constraint(new NotNull());
    Column expiredTimeColumn = new Column("expired_time_millis", "0").type(Type.BIGINT).constraint(new NotNull());
    Column adUnitIdColumn = new Column("ad_unit_id").type(Type.TEXT).constraint(new NotNull());
    Column jsonContentColumn = new Column("json_content").type(Type.TEXT).constraint(new NotNull());
    Table adCacheTable = new Table("ad_cache").column(idColumn).column(expiredTimeColumn).column(adUnitIdColumn).column(jsonContentColumn);

    /** The names AdCacheRepository uses for the uri and the columns. */
    Uri CACHES = contentUri;
    /**
     * These upper-case names refer to the same Column objects as the fields above, not to copies.
     */
    Column AD_CACHE_ID = idColumn;
    Column EXPIRED_TIME_MILLIS = expiredTimeColumn;
    Column AD_UNIT_ID = adUnitIdColumn;
    Column JSON_CONTENT = jsonContentColumn;

}
