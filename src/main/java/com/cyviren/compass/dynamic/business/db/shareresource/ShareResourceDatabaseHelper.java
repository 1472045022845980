/*
 * SQLiteOpenHelper for one shard's share-resource database, stored as the shard prefix plus
 * _shareresource.db at schema version 12. A new database gets the eight contract tables and then
 * the two views. An existing database is upgraded by constructing one schema step object for each
 * version passed, in order. The provider reads the two views from this helper when building query
 * selections. Each time the database is opened, the helper tries to switch it to write-ahead
 * logging.
 */
package com.cyviren.compass.dynamic.business.db.shareresource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavio.kotlin.database.View;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.HotWordsTable;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareFileTablesV4;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareResourceCategoryTablesV2;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareResourcePicSizeTables;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareResourceSchemaV1;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareResourceSchemaV2;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareResourceSchemaV3;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareResourceSchemaV4;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareResourceTablesV1;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareResourceTablesV3;
import com.cyviren.compass.dynamic.business.db.shareresource.schema.ShareResourceTvCntTables;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareFileContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.SharePlayRecordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceCategoryContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceFileContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceGuideRecordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceSearchHotWordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareYoutubeInfoContract;

import org.jetbrains.annotations.NotNull;

final class ShareResourceDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept so onUpgrade can hand it to each schema step constructor.
     */
    private Context context;
    /**
     * The prefix is the provider's shard name, so shard "main" gives main_shareresource.db.
     * Version 12 matches the highest case handled in onUpgrade.
     */
    ShareResourceDatabaseHelper(Context context, @NotNull String prefix) {
        super(context, prefix + "_shareresource.db",
                null, 12);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the current schema directly, so no upgrade step runs for a new database.
        ShareResourceContract.resourceTable.create(db);
        ShareFileContract.shareFileTable.create(db);
        ShareResourceFileContract.resourceFileTable.create(db);
        ShareResourceGuideRecordContract.guideRecordTable.create(db);
        ShareResourceSearchHotWordContract.hotWordTable.create(db);
        ShareResourceCategoryContract.categoryTable.create(db);
        ShareYoutubeInfoContract.youtubeInfoTable.create(db);
        SharePlayRecordContract.playRecordTable.create(db);
        // The views come after the tables they select from. playRecordView must follow
        // resourceFileView because it joins v_share_resource_file.
        resourceFileView.create(db);
        playRecordView.create(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Write-ahead logging lets reads proceed while a write transaction is open. If enabling it
        // throws SQLiteException, the error is ignored and the database keeps its current journal
        // mode.
        try {
            db.enableWriteAheadLogging();
        } catch (SQLiteException ignored) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Incremented first because each case is the step into that version, not out of it.
        oldVersion++;
        while (oldVersion <= newVersion) {
            switch (oldVersion) {
                case 2:
                    new ShareResourceSchemaV4(context, db);
                    break;
                case 3:
                    new ShareResourceTablesV1(context, db);
                    break;
                case 4:
                    new HotWordsTable(context, db);
                    break;
                case 5:
                    new ShareResourceCategoryTablesV2(context, db);
                    break;
                case 6:
                    new ShareResourceTablesV3(context, db);
                    break;
                case 7:
                    new ShareFileTablesV4(context, db);
                    break;
                case 8:
                    new ShareResourceTvCntTables(context, db);
                    break;
                case 9:
                    new ShareResourcePicSizeTables(context, db);
                    break;
                case 10:
                    new ShareResourceSchemaV1(context, db);
                    break;
                case 11:
                    new ShareResourceSchemaV2(context, db);
                    break;
                case 12:
                    new ShareResourceSchemaV3(context, db);
                    break;
                default:
                    break;
            }
            oldVersion++;
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Resources joined to their files through the share_resource_file link table, plus their
     * YouTube info. Left joins keep resources with no YouTube row, but the WHERE on r.fs_id drops
     * resources with no matching file. Each row is therefore one resource paired with one file, so
     * a resource with several files appears several times. Queried through the shareresource/file
     * path.
     */
    final View resourceFileView = new View("v_share_resource_file")
            .select(
                //l:ShareResourceTable
                "l.id, l.user_head_url, l.user_name, l.link, l.liked_count, l.liked, l.type, l.weight, l.local_ctime_nano, " +
                        "l.category_id, l.product_year, l.tv_cnt, l.pic_size_width, l.pic_size_height,  " +
                        //r:ShareFileTable
                        "r.fs_id, r.server_filename, r.share_id, r.path, r.uk, r.thumbs_icon, r.thumbs_url1, r.thumbs_url2, " +
                        "r.thumbs_url3, r.cover_icon, r.cover_url1, r.cover_url2, r.cover_url3, " +
                        "r.server_ctime, r.server_time, r.duration, r.size, l.shared, l.kind, r.md5, r.from_type, r.like_num, " +
                        "r.name, r.adult, r.recently_update, r.views_cnt, r.follower_cnt, r.follow_status, " +
                        //youtube
                        "y.youtube_category_id, y.channel_id, y.origin_res_id, y.shorts_status, l.tag"
            )
            .from(
                "share_resource AS l LEFT JOIN share_resource_file AS m ON l.id = m.share_res_id"
                        + " LEFT JOIN share_file AS r ON r.file_res_id= m.share_res_id"
                        + " LEFT JOIN share_youtube_info AS y ON l.id = y.id"
            )
            .where("r.fs_id IS NOT NULL");

    /**
     * Play records joined to the file view. A record matches by res_id when that is non-zero, and
     * otherwise by fs_id when fs_id is non-zero. The WHERE repeats this rule because the OR in the
     * ON clause alone would also pair a record that has a resource id with another resource
     * sharing its fs_id. Records that match no row are dropped by the WHERE. Queried through the
     * shareresource/record path.
     */
    final View playRecordView = new View("v_share_record_file")
            .select(
                //ShareResourceTable
                "f.id, f.user_head_url, f.user_name, f.link, f.liked_count, f.liked, f.type, f.weight, f.local_ctime_nano, " +
                        "f.category_id, f.product_year, f.tv_cnt, f.pic_size_width, f.pic_size_height,  " +
                        //ShareFileTable
                        "f.fs_id, f.server_filename, f.share_id, f.path, f.uk, f.thumbs_icon, f.thumbs_url1, f.thumbs_url2, " +
                        "f.thumbs_url3, f.cover_icon, f.cover_url1, f.cover_url2, f.cover_url3, " +
                        "f.server_ctime, f.server_time, f.size, f.shared, f.kind, f.md5, f.from_type, f.like_num, " +
                        "f.name, f.adult, f.recently_update, f.views_cnt, f.follower_cnt, f.follow_status, " +
                        //youtube
                        "f.youtube_category_id, f.channel_id, f.origin_res_id, f.shorts_status, " +
                        //record
                        "r.record_id, r.res_id, r.cur_position, r.duration, r.record_time"
            )
            .from(
                "share_play_record AS r LEFT JOIN v_share_resource_file AS f "
                                + "ON r.fs_id = f.fs_id OR r.res_id = f.id"
            )
            .where("(r.res_id = f.id AND r.res_id <> 0)" +
                    " OR (r.fs_id = f.fs_id AND r.res_id = 0 AND r.fs_id <> 0)");
}
