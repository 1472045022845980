/*
 * Builds, off the main thread, the cursor of apps that the recommendation dialog lists. With open
 * type 1 it returns only the recommended apps from AppRecommendRepository. Otherwise it merges
 * those recommendations with installed activities (all apps for type 2, apps for the extension in
 * other cases), appends the remaining exported activities, and wraps the result in
 * AppRecommendSectionIndexer. The lifecycle methods keep the delivered cursor in mCursor and close
 * each cursor that is replaced, canceled or reset. Every row follows the twelve-column layout
 * declared in loadInBackground.
 */
package com.cyviren.compass.preview.apprecommend.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import androidx.loader.content.AsyncTaskLoader;

import com.cyviren.compass.preview.apprecommend.AppRecommendHelper;
import com.cyviren.compass.preview.apprecommend.db.AppRecommendRepository;
import com.cyviren.compass.preview.apprecommend.model.AppRecommendItem;

import java.util.ArrayList;
import java.util.List;

public class AppRecommendLoader extends AsyncTaskLoader<Cursor> {

    /**
     * Activity class names left out of the final pass over installed activities; each is matched
     * exactly against activityInfo.name.
     */
    private static final String[] excludedActivities = {
            "com.jaldevel.drive.ui.EnterShareFileActivity",
            "com.alicloud.databox.inwardshare.InwardShareHandlerActivity",
            "com.qq.qcloud.activity.WeiyunRootActivity",
            "com.cn21.ecloud.activity.login.UploadShareAgentActivity",
            "com.ylmf.androidclient.UI.MainBossActivity"
    };

    /**
     * Open type from the dialog; it selects the query path in loadInBackground and is passed to
     * checkAppStatus.
     */
    private int openType = 0;
    private String extension;
    // 最近一次交付的cursor
    private Cursor mCursor;

    AppRecommendLoader(Context context, int openType, String extension, int type) {
        super(context);
        this.openType = openType;
        this.extension = extension;
    }

    /**
     * Keeps only the latest cursor. A result that arrives after reset is closed at once. Otherwise
     * it replaces mCursor, is passed on only while the loader is started, and the previous cursor
     * is closed unless it is the same object or already closed; closing after delivery lets the
     * receiver switch away first.
     */
    @Override
    public void deliverResult(Cursor data) {
        // The Loader has been reset; ignore the result.
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = data;

        // Deliver the result
        if (isStarted()) {
            super.deliverResult(data);
        }

        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    /**
     * A result from a canceled load is never delivered, so it is closed here.
     */
    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    /**
     * Stops any running load and closes the held cursor, leaving mCursor null for the next start.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    /**
     * Every start triggers a fresh load; a held mCursor is not redelivered.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Contributes only BaseColumns._ID, used as the first column name.
     */
    public interface AppsColumns extends BaseColumns {

    }

    /**
     * Builds a recommendation row with the item's remote metadata, no class name and the item's
     * own open_type. Its status comes from checkAppStatus using the loader's open type, not the
     * item's; is_recommend is 1 and app_type is 0.
     */
    private Object[] buildRecommendRow(AppRecommendItem appRecommendItem) {
        long recommendId = appRecommendItem.recommendId;
        String title = appRecommendItem.title;
        String dlUrl = appRecommendItem.downloadUrl;
        String iconUrl = appRecommendItem.iconUrl;
        String pkgName = appRecommendItem.packageName;
        String clsName = null;
        int openType = appRecommendItem.openType;
        int appType = 0;
        AppRecommendHelper appRecommendAppHelper = new AppRecommendHelper();
        int statusExist = appRecommendAppHelper.checkAppStatus(getContext(), pkgName, this.openType);
        int isRecommend = 1;
        return new Object[]
                {
                        recommendId,
                        title,
                        dlUrl,
                        iconUrl,
                        pkgName,
                        clsName,
                        openType,// open_type
                        statusExist, // status
                        isRecommend, // is_recommend
                        appType, // app_type
                        null, // desc
                        null, // tags
                };
    }

    /**
     * Builds a row for an installed activity: its label is the title, with no id, no URLs and
     * open_type 0. Recommended rows (isRecommend 1) get their status from checkAppStatus; all
     * other rows get status 1.
     */
    private Object[] buildAppRow(ResolveInfo res, int isRecommend) {
        CharSequence label = res.loadLabel(getContext().getPackageManager());  //获取应用名称

        ActivityInfo activity = res.activityInfo;

        String pkgName = activity.packageName;  //获得应用程序的包名
        String clsName = activity.name;

        // 是否安装
        int statusExist = isRecommend == 1 ? new AppRecommendHelper().checkAppStatus(getContext(),
                activity.packageName, openType) : 1;
        int recommendId = 0;

        String title = label.toString(); // 应用名称
        String dlUrl = null; // 下载链接
        String iconUrl = null; // icon 链接

        // Declared after the checkAppStatus call, so that call used the field openType; this local
        // only fills the row's open_type column.
        int openType = 0; // 打开类型
        int appType = 0;

        return new Object[] {
                recommendId,
                title,
                dlUrl,
                iconUrl,
                pkgName,
                clsName,
                openType,// open_type
                statusExist, // status
                isRecommend, // is_recommend
                appType, // app_type
                null, // desc
                null, // tags
        };
    }

    @Override
    public Cursor loadInBackground() {
        List<ResolveInfo> activities;
        // The column order fixes the array indexes of each row: index 7 is status, which is read
        // back when matching recommendations.
        String[] columns = {AppsColumns._ID,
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
        MatrixCursor mC = new MatrixCursor(columns);

        AppRecommendRepository appRecommendRepository = new AppRecommendRepository();
        // queryRecommends may return null; both paths check for that before iterating.
        ArrayList<AppRecommendItem> apps = appRecommendRepository.queryRecommends(openType, extension);
        if (openType == 1) {
            if (null != apps) {
                for (AppRecommendItem item : apps) {
                    mC.addRow(buildRecommendRow(item));
                }
            }
            return mC;
        }

        // 添加已安装
        if (openType == 2) {
            // Type 2 lists all apps; other types list only the apps that match the extension.
            activities = new AppRecommendHelper().queryAllApps(getContext());
        } else {
            activities = new AppRecommendHelper().queryAppsByExtension(getContext(), extension);
        }

        boolean installed;
        // For each recommendation, every installed activity of the same package is removed from
        // the list. Those with status 1 are added as recommended app rows; if none has status 1,
        // one recommendation row is added instead. Example: one installed activity with status 1
        // yields one app row, while any other status yields the recommendation row.
        if (apps != null) {
            for (AppRecommendItem app : apps) {
                installed = false;
                // Walks backwards so that removing the current element doesn't shift the elements
                // still to be visited.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    ResolveInfo res = activities.get(i);
                    if (res.activityInfo.packageName.equals(app.packageName)) {
                        Object[] objects = buildAppRow(res, 1);
                        // Only the last matching activity's status decides whether this package
                        // counts as installed.
                        installed = (int) objects[7] == 1;
                        if (installed) {
                            mC.addRow(objects);
                        }
                        activities.remove(res);
                    }
                }
                if (!installed) {
                    mC.addRow(buildRecommendRow(app));
                }
            }
        }

        // Leftovers: non-exported activities and the excluded classes are dropped, and the rest
        // become non-recommended rows with status 1.
        for (ResolveInfo res : activities) {
            if (res.activityInfo.exported) {
                boolean excluded = false;
                for (String activity : excludedActivities) {
                    if (res.activityInfo.name.equals(activity)) {
                        excluded = true;
                        break;
                    }
                }
                if (!excluded) {
                    mC.addRow(buildAppRow(res, 0));
                }
            }
        }

        // The dialog receives this sectioned wrapper, not the raw MatrixCursor.
        AppRecommendSectionIndexer appRecommendSectionIndexer = new AppRecommendSectionIndexer(getContext(), mC);
        appRecommendSectionIndexer.buildSectionIndex();
        return appRecommendSectionIndexer;
    }
}
