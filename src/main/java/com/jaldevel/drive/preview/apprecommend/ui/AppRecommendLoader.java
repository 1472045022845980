/*
 * Builds, on a background thread, a cursor of the apps that can open a file with a given
 * extension, and manages that cursor's lifetime. loadInBackground merges rows for recommendation
 * items from AppRecommendDao with rows for activities found through AppRecommendHelper, chosen by
 * the open type. buildAppRow and buildItemRow each return a 12-value row whose order must match
 * the projection. deliverResult, onCanceled and onReset share mCursor so that every cursor that is
 * replaced, cancelled or left at reset gets closed.
 */
package com.jaldevel.drive.preview.apprecommend.ui;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import androidx.loader.content.AsyncTaskLoader;

import com.jaldevel.drive.preview.apprecommend.AppRecommendHelper;
import com.jaldevel.drive.preview.apprecommend.model.AppRecommendItem;
import com.jaldevel.drive.preview.apprecommend.db.AppRecommendDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取通过扩展名对应的activity以及自定义应用的cursorLoader
 */
public class AppRecommendLoader extends AsyncTaskLoader<Cursor> {
    /**
     * for apps
     */
    public interface AppsColumns extends BaseColumns {
    }

    /**
     * Matched against the exact full activity class name, and only in the final pass over leftover
     * local activities; an activity matched to a recommendation item is not checked here.
     */
    private static final String[] EXCLUDED_ACTIVITIES = new String[]{
            "com.jaldevel.drive.ui.EnterShareFileActivity",
            "com.alicloud.databox.inwardshare.InwardShareHandlerActivity",
            "com.qq.qcloud.activity.WeiyunRootActivity",
            "com.cn21.ecloud.activity.login.UploadShareAgentActivity",
            "com.ylmf.androidclient.UI.MainBossActivity",
    };

    /**
     * 打开方式
     */
    private int mOpenType = 0;
    // 文件扩展名
    private String mExtension;
    // 最近一次交付的cursor
    private Cursor mCursor;

    AppRecommendLoader(Context context, int type, String extension, int previewType) {
        super(context);
        this.mOpenType = type;
        this.mExtension = extension;
    }

    /**
     * Row for a local activity. With isRecommend 1 the status comes from the helper for the
     * loader's open type; otherwise it is fixed at 1. Index 7 holds the status, and
     * loadInBackground reads it back by that position.
     */
    private Object[] buildAppRow(ResolveInfo info, int isRecommend) {
        final CharSequence label = info.loadLabel(getContext().getPackageManager());
        String pkgName = info.activityInfo.packageName;
        String className = info.activityInfo.name;
        int status = 0;
        if (isRecommend == 1) {
            status = new AppRecommendHelper().getRecommendStatus(getContext(), pkgName, mOpenType);
        } else {
            status = 1;
        }
        return new Object[]{
                0, // ID
                label, // TITLE
                null, // DL_URL
                null, // ICON_URL
                pkgName, // PKG_NAME
                className, // CLASS_NAME
                0, // OPEN_TYPE
                status,
                isRecommend, // IS_RECOMMEND
                0, // APP_TYPE
                null,
                null
        };
    }

    /**
     * Row for a recommendation item with no installed match: class name is null, is_recommend is
     * 1, and the status is looked up with the loader's mOpenType rather than the item's own
     * openType.
     */
    private Object[] buildItemRow(AppRecommendItem item) {
        final long id = item.id;
        final String title = item.title;
        final String downloadUrl = item.downloadUrl;
        final String iconUrl = item.iconUrl;
        final String pkgName = item.packageName;
        final int openType = item.openType;
        int status = new AppRecommendHelper().getRecommendStatus(getContext(), pkgName, mOpenType);
        return new Object[]{
                id,
                title,
                downloadUrl,
                iconUrl,
                pkgName,
                null,
                openType,
                status,
                1,
                0,
                null,
                null
        };
    }

    @Override
    public Cursor loadInBackground() {
        // Twelve columns whose order both row builders follow; a column added here needs a value
        // at the same index in each builder.
        String[] projection = {
                AppsColumns._ID,
                "title",
                "dl_url",
                "icon_url",
                "pkg_name",
                "class_name",
                "open_type",
                "status",
                "is_recommend",
                "app_type",
                "desc",
                "tags"
        };

        final MatrixCursor result = new MatrixCursor(projection);
        final ArrayList<AppRecommendItem> items = new AppRecommendDao().queryItems(mOpenType, mExtension);

        List<ResolveInfo> activities = null;
        // Type 1 lists only the stored items, without any local lookup, and returns the plain
        // MatrixCursor without the AppRecommendCursor wrapping used below.
        if (mOpenType == 1) {
            // 只返回推荐列表中的应用
            if (items != null) {
                for (AppRecommendItem item : items) {
                    result.addRow(buildItemRow(item));
                }
            }
            return result;
        } else if (mOpenType == 2) {
            activities = new AppRecommendHelper().getRecommendedActivities(getContext());
        } else {
            activities = new AppRecommendHelper().getActivitiesFor(getContext(), mExtension);
        }

        // 把本地查找到的程序和推荐应用放到一起
        if (items != null) {
            for (AppRecommendItem item : items) {
                // 匹配到的本地应用状态是否为1
                boolean found_out = false;
                // Walks backwards so that removing the current entry does not shift the entries
                // still to be visited. found_out is overwritten on each match, so with two
                // activities of one package at indexes 3 (status 1) and 1 (status 0), the row for
                // index 3 is added, found_out ends false, and the item row is added as well.
                for (int i = activities.size() - 1; i >= 0; --i) {
                    ResolveInfo activity = activities.get(i);
                    if (activity.activityInfo.packageName.equals(item.packageName)) {
                        final Object[] row = buildAppRow(activity, 1);
                        found_out = ((int) row[7] == 1);
                        if (found_out) {
                            result.addRow(row);
                        }
                        // 已处理过的activity从列表中删除
                        activities.remove(activity);
                    }
                }

                // When no matching activity had status 1, the stored item row, with its download
                // and icon URLs, stands in for the local app.
                if (!found_out) {
                    result.addRow(buildItemRow(item));
                }
            }
        }

        // 再添加本地的其他应用
        for (ResolveInfo activity : activities) {
            // 未导出或在排除列表中的activity跳过
            if (activity.activityInfo.exported) {
                // The activities left here matched no item; only exported ones not on the
                // exclusion list get a row, with status 1.
                boolean excluded = false;
                for (String excludedActivity : EXCLUDED_ACTIVITIES) {
                    if (activity.activityInfo.name.equals(excludedActivity)) {
                        excluded = true;
                        break;
                    }
                }
                if (!excluded) {
                    result.addRow(buildAppRow(activity, 0));
                }
            }
        }

        // The merged rows are wrapped, and prepare is called before the cursor is handed back to
        // the loader.
        AppRecommendCursor cursor = new AppRecommendCursor(getContext(), result);
        cursor.prepare();
        return cursor;
    }

    @Override
    public void deliverResult(Cursor data) {
        // A result that arrives after reset is never delivered, so it is closed here.
        if (isReset()) {
            // The Loader has been reset; ignore the result.
            if (data != null) {
                data.close();
            }
            return;
        }
        // The newest cursor is kept so that onReset can close it later.
        Cursor oldCursor = mCursor;
        mCursor = data;

        // Deliver the result
        if (isStarted()) {
            super.deliverResult(data);
        }

        // The old cursor is closed only after the new one has gone out, and only if it is a
        // different object that is still open, so the cursor just delivered is never closed.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    public void onCanceled(Cursor data) {
        // A cancelled load's cursor is never delivered, so it is closed here.
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // Starts a new load on every start, even if mCursor already holds a result.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load, then closes and clears the last delivered cursor.
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
