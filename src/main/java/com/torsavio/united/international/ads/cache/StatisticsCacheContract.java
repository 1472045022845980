/*
 * Defines the statistics cache table, with an integer id primary key and a not-null text content
 * column, plus the content URI whose "statistics/caches" path the provider maps to it.
 * DatabaseHelper creates this table on fresh installs.
 */
package com.torsavio.united.international.ads.cache;

import android.net.Uri;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;

public  interface   StatisticsCacheContract {
    Uri contentUri = Uri.parse("content://com.synetor.drive.international.ads/statistics/caches");
    Column idColumn = new Column("id", "0").type(Type.INTEGER).constraint(new PrimaryKey(false, null)).constraint(new NotNull());
    Column contentColumn = new Column("content").type(Type.TEXT).constraint(new NotNull());
    Table statisticsTable = new Table("statistics_cache").column(idColumn).column(contentColumn);
}
