/*
 * Reads the recommendations that match a file type and open type from the provider and converts
 * each row into an AppRecommendItem.
 */
package com.cyviren.compass.preview.apprecommend.db;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.preview.apprecommend.model.AppRecommendItem;

import java.util.ArrayList;

public class AppRecommendRepository {

    public ArrayList<AppRecommendItem> queryRecommends(int openType, String fileType) {
        ArrayList<AppRecommendItem> recommendItems = new ArrayList<>();
        // A null or empty file type returns an empty list without querying.
        if (TextUtils.isEmpty(fileType)) {
            return recommendItems;
        }
        Uri uri = AppRecommendContract.Recommends.CONTENT_URI;

        Cursor cursor = null;
        try {
            cursor = BaseApplication.getInstance2().getContentResolver().query(uri,
                    AppRecommendContract.Recommends.Query.PROJECTION,
                    "file_types LIKE ? COLLATE NOCASE AND open_type = ?",
                    new String[]{"%" + fileType + "%", String.valueOf(openType)},
                    "sort DESC ");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AppRecommendItem item = new AppRecommendItem();
                    // recommendId is read from the row's _id, not from recommend_id; fileTypes,
                    // version and sort keep their defaults.
                    item.recommendId = cursor.getLong(cursor.getColumnIndex("_id"));
                    item.title = cursor.getString(cursor.getColumnIndex("title"));
                    item.downloadUrl = cursor.getString(cursor.getColumnIndex("dl_url"));
                    item.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
                    item.packageName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                    item.openType = cursor.getInt(cursor.getColumnIndex("open_type"));
                    recommendItems.add(item);
                }
            }
        } catch (Exception e) {
            // Any failure returns the items collected so far, which may be only part of the
            // result; the cursor is still closed in finally.
            return recommendItems;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return recommendItems;
    }

}
