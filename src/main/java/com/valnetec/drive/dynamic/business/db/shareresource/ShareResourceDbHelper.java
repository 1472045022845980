package com.valnetec.drive.dynamic.business.db.shareresource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareFileContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.SharePlayRecordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceCategoryContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceFileContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceGuideRecordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareResourceSearchHotWordContract;
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareYoutubeInfoContract;
import com.torsavio.kotlin.database.View;

/**
 * One database per shard, "<shard>_core_shareresource.db", holding the eight share resource tables
 * and the two views that the provider reads for shareresource/file and shareresource/record.
 */
final class ShareResourceDbHelper extends SQLiteOpenHelper {

    /** One row per file of a resource; resources with no linked file are left out. */
    final View shareResourceFileView = new View("v_share_resource_file")
            .select("l.id, l.user_head_url, l.user_name, l.link, l.liked_count, l.liked, l.type, l.weight, "
                    + "l.local_ctime_nano, l.category_id, l.product_year, l.tv_cnt, l.pic_size_width, "
                    + "l.pic_size_height, r.fs_id, r.server_filename, r.share_id, r.path, r.uk, r.thumbs_icon, "
                    + "r.thumbs_url1, r.thumbs_url2, r.thumbs_url3, r.cover_icon, r.cover_url1, r.cover_url2, "
                    + "r.cover_url3, r.server_ctime, r.server_time, r.duration, r.size, l.shared, l.kind, r.md5, "
                    + "r.from_type, r.like_num, r.name, r.adult, r.recently_update, r.views_cnt, r.follower_cnt, "
                    + "r.follow_status, y.youtube_category_id, y.channel_id, y.origin_res_id, y.shorts_status, l.tag")
            .from("share_resource AS l LEFT JOIN share_resource_file AS m ON l.id = m.share_res_id"
                    + " LEFT JOIN share_file AS r ON r.file_res_id= m.share_res_id"
                    + " LEFT JOIN share_youtube_info AS y ON l.id = y.id")
            .where("r.fs_id IS NOT NULL");

    /**
     * Play records with their resource file: by res_id when it is non-zero, else by a non-zero
     * fs_id. The duration is the record's.
     */
    final View shareResourceRecordView = new View("v_share_record_file")
            .select("f.id, f.user_head_url, f.user_name, f.link, f.liked_count, f.liked, f.type, f.weight, "
                    + "f.local_ctime_nano, f.category_id, f.product_year, f.tv_cnt, f.pic_size_width, "
                    + "f.pic_size_height, f.fs_id, f.server_filename, f.share_id, f.path, f.uk, f.thumbs_icon, "
                    + "f.thumbs_url1, f.thumbs_url2, f.thumbs_url3, f.cover_icon, f.cover_url1, f.cover_url2, "
                    + "f.cover_url3, f.server_ctime, f.server_time, f.size, f.shared, f.kind, f.md5, f.from_type, "
                    + "f.like_num, f.name, f.adult, f.recently_update, f.views_cnt, f.follower_cnt, f.follow_status, "
                    + "f.youtube_category_id, f.channel_id, f.origin_res_id, f.shorts_status, "
                    + "r.record_id, r.res_id, r.cur_position, r.duration, r.record_time")
            .from("share_play_record AS r LEFT JOIN v_share_resource_file AS f"
                    + " ON r.fs_id = f.fs_id OR r.res_id = f.id")
            .where("(r.res_id = f.id AND r.res_id <> 0) OR (r.fs_id = f.fs_id AND r.res_id = 0 AND r.fs_id <> 0)");

    ShareResourceDbHelper(Context context, String shardName) {
        super(context, shardName + "_core_shareresource.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ShareResourceContract.shareResourceTable.create(db);
        ShareFileContract.shareFileTable.create(db);
        ShareResourceFileContract.shareResourceFileTable.create(db);
        ShareResourceGuideRecordContract.guideRecordTable.create(db);
        ShareResourceSearchHotWordContract.hotWordTable.create(db);
        ShareResourceCategoryContract.shareResourceCategoryTable.create(db);
        ShareYoutubeInfoContract.youtubeInfoTable.create(db);
        SharePlayRecordContract.sharePlayRecordTable.create(db);
        // The record view selects from the file view, so the file view comes first.
        shareResourceFileView.create(db);
        shareResourceRecordView.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
