/*
 * Declares the share_file table as Column objects, builds one Table from them and names the
 * content URI through which its rows are reached. Every field is an implicitly public static final
 * interface constant, so each class that uses the interface shares the same Column instances. The
 * upper-case fields at the end hold the same objects as the lower-case ones, so both spellings
 * denote one column, not a copy.
 */
package com.cyviren.compass.dynamic.business.db.shareresource.model;

import com.torsavio.kotlin.database.Column;
import com.torsavio.kotlin.database.NotNull;
import com.torsavio.kotlin.database.PrimaryKey;
import com.torsavio.kotlin.database.Table;
import com.torsavio.kotlin.database.Type;
import com.torsavio.kotlin.database.shard.ShardUri;

public interface ShareFileContract {
    /**
     * The key is declared on this column itself, while the other contracts here attach PrimaryKey
     * to the Table; it is INTEGER, whereas fs_id, share_id and uk are BIGINT.
     */
    Column fileResId = new Column("file_res_id").type(Type.INTEGER).constraint(new PrimaryKey(false,"REPLACE")).constraint(new NotNull());
    Column fsId = new Column("fs_id").type(Type.BIGINT).constraint(new NotNull());
    Column serverFilename = new Column("server_filename").type(Type.TEXT);
    Column shareId = new Column("share_id","0").type(Type.BIGINT);
    Column path = new Column("path").type(Type.TEXT);
    Column uk = new Column("uk","0").type(Type.BIGINT);
    Column thumbsIcon = new Column("thumbs_icon").type(Type.TEXT);
    Column thumbsUrl1 = new Column("thumbs_url1").type(Type.TEXT);
    Column thumbsUrl2 = new Column("thumbs_url2").type(Type.TEXT);
    Column thumbsUrl3 = new Column("thumbs_url3").type(Type.TEXT);
    Column serverCtime = new Column("server_ctime","0").type(Type.BIGINT);
    Column serverTime = new Column("server_time","0").type(Type.BIGINT);
    Column duration = new Column("duration","0").type(Type.BIGINT);
    Column size = new Column("size","0").type(Type.BIGINT);
    Column coverIcon = new Column("cover_icon").type(Type.TEXT);
    Column coverUrl1 = new Column("cover_url1").type(Type.TEXT);
    Column coverUrl2 = new Column("cover_url2").type(Type.TEXT);
    Column coverUrl3 = new Column("cover_url3").type(Type.TEXT);
    Column md5 = new Column("md5").type(Type.TEXT);
    Column likeNum = new Column("like_num","0").type(Type.BIGINT);
    Column fromType = new Column("from_type","0").type(Type.INTEGER);
    Column name = new Column("name").type(Type.TEXT);
    Column adult = new Column("adult","0").type(Type.INTEGER);
    Column viewsCnt = new Column("views_cnt","0").type(Type.INTEGER);
    Column recentlyUpdate = new Column("recently_update","0").type(Type.INTEGER);
    /**
     * Together with file_res_id and fs_id, this column and follow_status are the only NotNull
     * columns in the table.
     */
    Column followerCnt = new Column("follower_cnt","0").type(Type.BIGINT).constraint(new NotNull());
    Column followStatus = new Column("follow_status","0").type(Type.INTEGER).constraint(new NotNull());

    /**
     * Columns are added in declaration order, and each field must be declared above this
     * initializer: interface constants initialise top to bottom, and a forward reference here
     * would not compile. A new column needs both a field above and a .column(...) call here, or it
     * is not part of the table.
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
            .column(name)
            .column(adult)
            .column(viewsCnt)
            .column(recentlyUpdate)
            .column(followerCnt)
            .column(followStatus);
    /**
     * Uses the same authority as the other shareresource contracts; only the last path segment,
     * files, picks this table.
     */
    ShardUri fileUri = new ShardUri("content://com.cyviren.compass.dynamic.business.db.shareresource/files");

    /** The same columns under the names that ShareResourceDataItem reads and writes. */
    Column FILE_RES_ID = fileResId;
    /**
     * Each alias is the same reference as its lower-case field, so a change to a definition above
     * shows under both names; the 27 aliases match the 27 table columns one for one.
     */
    Column FS_ID = fsId;
    Column SERVER_FILENAME = serverFilename;
    Column SHARE_ID = shareId;
    Column PATH = path;
    Column UK = uk;
    Column THUMBS_ICON = thumbsIcon;
    Column THUMBS_URL1 = thumbsUrl1;
    Column THUMBS_URL2 = thumbsUrl2;
    Column THUMBS_URL3 = thumbsUrl3;
    Column SERVER_CTIME = serverCtime;
    Column SERVER_TIME = serverTime;
    Column DURATION = duration;
    Column SIZE = size;
    Column COVER_ICON = coverIcon;
    Column COVER_URL1 = coverUrl1;
    Column COVER_URL2 = coverUrl2;
    Column COVER_URL3 = coverUrl3;
    Column MD5 = md5;
    Column LIKE_NUM = likeNum;
    Column FROM_TYPE = fromType;
    Column NAME = name;
    Column ADULT = adult;
    Column VIEWS_CNT = viewsCnt;
    Column RECENTLY_UPDATE = recentlyUpdate;
    Column FOLLOWER_CNT = followerCnt;
    Column FOLLOW_STATUS = followStatus;
}
