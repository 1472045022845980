/*
 * Describes the share_file table of the share resource database. Each Column field names one SQL
 * column with its type and constraints, shareFileTable gathers all twenty-seven of them, and
 * filesUri gives the content URI that addresses the table. The Column fields must stay declared
 * before shareFileTable because interface fields are initialised in textual order and the table
 * reads them when it is built.
 */
package com.jaldevel.drive.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareFileContract {

    /**
     * The key is set as a column constraint here, so file_res_id alone identifies a row. With the
     * REPLACE action, writing a row whose file_res_id already exists overwrites the stored row
     * instead of failing, as SQLite's REPLACE conflict handling does.
     */
    Column fileResId = new Column("file_res_id").type(Type.INTEGER)
            .constraint(new PrimaryKey(false, "REPLACE")).constraint(new NotNull());

    /**
     * Not-null, like file_res_id, follower_cnt and follow_status; every other column in this table
     * allows null.
     */
    Column fsId = new Column("fs_id").type(Type.BIGINT).constraint(new NotNull());

    Column serverFilename = new Column("server_filename").type(Type.TEXT);

    Column shareId = new Column("share_id", "0").type(Type.BIGINT);

    Column path = new Column("path").type(Type.TEXT);

    Column uk = new Column("uk", "0").type(Type.BIGINT);

    Column thumbsIcon = new Column("thumbs_icon").type(Type.TEXT);

    Column thumbsUrl1 = new Column("thumbs_url1").type(Type.TEXT);

    Column thumbsUrl2 = new Column("thumbs_url2").type(Type.TEXT);

    Column thumbsUrl3 = new Column("thumbs_url3").type(Type.TEXT);

    Column serverCtime = new Column("server_ctime", "0").type(Type.BIGINT);

    Column serverTime = new Column("server_time", "0").type(Type.BIGINT);

    Column duration = new Column("duration", "0").type(Type.BIGINT);

    Column size = new Column("size", "0").type(Type.BIGINT);

    Column coverIcon = new Column("cover_icon").type(Type.TEXT);

    Column coverUrl1 = new Column("cover_url1").type(Type.TEXT);

    Column coverUrl2 = new Column("cover_url2").type(Type.TEXT);

    Column coverUrl3 = new Column("cover_url3").type(Type.TEXT);

    Column md5 = new Column("md5").type(Type.TEXT);

    Column likeNum = new Column("like_num", "0").type(Type.BIGINT);

    Column fromType = new Column("from_type", "0").type(Type.INTEGER);

    /**
     * The Java name fileName differs from the SQL name, which is just name; raw queries must use
     * the string given here.
     */
    Column fileName = new Column("name").type(Type.TEXT);

    Column adult = new Column("adult", "0").type(Type.INTEGER);

    Column viewsCnt = new Column("views_cnt", "0").type(Type.INTEGER);

    Column recentlyUpdate = new Column("recently_update", "0").type(Type.INTEGER);

    // 关注相关
    Column followerCnt = new Column("follower_cnt", "0").type(Type.BIGINT).constraint(new NotNull());

    Column followStatus = new Column("follow_status", "0").type(Type.INTEGER).constraint(new NotNull());

    /**
     * Lists the columns in the same order as they are declared above. Any new Column must also be
     * added to this chain, or it stays out of the table.
     */
    Table shareFileTable = new Table("share_file")
            .column(fileResId)
            .column(fsId)
            .column(serverFilename)
            .column(shareId)
            .column(path)
            .column(uk)
            .column(thumbsIcon)
            .column(thumbsUrl1)
            .column(thumbsUrl2)
            .column(thumbsUrl3)
            .column(serverCtime)
            .column(serverTime)
            .column(duration)
            .column(size)
            .column(coverIcon)
            .column(coverUrl1)
            .column(coverUrl2)
            .column(coverUrl3)
            .column(md5)
            .column(likeNum)
            .column(fromType)
            .column(fileName)
            .column(adult)
            .column(viewsCnt)
            .column(recentlyUpdate)
            .column(followerCnt)
            .column(followStatus);

    ShardUri filesUri = new ShardUri(
            "content://com.valnetec.drive.dynamic.business.db.shareresource/files");

}
