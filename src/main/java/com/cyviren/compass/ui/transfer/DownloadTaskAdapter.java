/*
 * Binds download tasks into an expandable transfer list on top of a base transfer adapter, filling
 * each child row from cursor columns according to its state: running, paused, finished or failed.
 * Group 106 is drawn as a collapsed failure bar that shows a count and opens a failure list
 * instead of expanding. Each row's action button stores the task id and a state code as view tags,
 * and onClick reads them back to cancel, pause or resume, or remove the task through a
 * DownloadTaskManager. Running task ids are gathered into mRunningTasks during binding, and
 * onProcessPausedTask compares that set against a configured task limit.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor;
import com.jaldevel.drive.kernel.architecture.config.ServerConfig;
import com.jaldevel.drive.kernel.architecture.net.BaseAsyncTask;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.util.DateFormatFactory;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.cyviren.compass.base.settings.AlertConfig;
import com.cyviren.compass.base.settings.DownloadSdkConfig;
import com.cyviren.compass.offlinedownload.ui.TransferFailureListActivityKt;
import com.cyviren.compass.transfer.P2PManager;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.task.DownloadTaskManager;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.manager.FlowAlertManager;
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView;
import com.cyviren.compass.util.FileSizeFormatter;
import com.cyviren.compass.vip.VipInfoManager;
import com.cyviren.compass.vip.scene2.DownloadSceneStrategyImpl;
import com.cyviren.compass.vip.strategy.i.IDownloadSceneStrategy;
import com.torsavio.united.core.os.cursor.CursorExtKt;
import com.torsavio.united.widget.textview.TextViewUtils;

import java.util.ArrayList;

public class DownloadTaskAdapter extends TransferTaskAdapter {

    /**
     * There are two group view types: 0 for normal groups and 1 for the failure bar (group id
     * 106), as returned by getGroupType.
     */
    private static final int GROUP_TYPE_COUNT = 2;

    private final DownloadTaskManager mDownloadTaskManager;

    private final P2PManager mP2PManager;
    private int mVipColor;
    private int mNormalColor;

    private final AlertConfig mConfigAlertText = new AlertConfig("");

    /**
     * Supplies the full-speed flag, which is read again on every group bind so that
     * bindRunningView picks the current speed text.
     */
    private IDownloadSceneStrategy mDownloadSceneStrategy;

    public DownloadTaskAdapter(Activity activity, ITransferListView view) {
        // Group title strings handed to the base adapter along with the activity and list view.
        super(activity, new int[]{R.string.transferred,
                R.string.downloading,
                R.string.p2p_task
        },
                view);
        // The account secret key and access token are read once here, so every later task call
        // uses these credentials.
        mDownloadTaskManager = new DownloadTaskManager(Account.INSTANCE.getSecretKey(),
                Account.INSTANCE.getAccessToken());
        mP2PManager = new P2PManager();
        mDownloadSceneStrategy = new DownloadSceneStrategyImpl();
        // Sets the full-speed flag that bindRunningView checks to choose between the split speed
        // text and the plain per-second rate.
        setFullSpeed(mDownloadSceneStrategy != null && mDownloadSceneStrategy.isFullSpeed());

        mVipColor = mActivity.getResources().getColor(R.color.yellow_ca);
        // Text colour used for the plain download rate when full speed is off.
        mNormalColor = mActivity.getResources().getColor(R.color.gray_999999);
    }

    @Override
    protected int getStatusTextRes() {
        return R.string.downloading_tasks_status;
    }

    @Override
    protected int getIcon(String sourcePath, String fileName, String path, String localUrl) {
        // Only the last argument, localUrl, is used: video files get a fixed video icon and every
        // other type gets its list drawable.
        if (FileType.getType(localUrl, false) == FileType.VIDEO) {
            return R.drawable.icon_list_videofile_n;
        } else {
            return FileType.getListDrawableId(localUrl);
        }
    }

    @Override
    protected TransferTaskAdapter.TransferTaskViewHolder bindChildView(View convertView, int groupPosition,
                                                                       Cursor cursor) {
        // The base class binds the shared parts first; after that, a null or closed cursor makes
        // this method return null without touching the P2P icon.
        super.bindChildView(convertView, groupPosition, cursor);

        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        TransferTaskAdapter.TransferTaskViewHolder viewHolder =
                (TransferTaskAdapter.TransferTaskViewHolder) convertView.getTag();
        viewHolder.videoType.setVisibility(View.GONE);
        boolean mIsP2pAccelerate = false;
        // Only rows of child type 2 are checked for P2P. The icon shows when is_p2p_task is 1 and
        // acceleration is enabled, and a missing column counts as 0, which hides it.
        if (getChildType(groupPosition, cursor.getPosition()) == 2) {
            int isP2pTask = CursorExtKt.getIntOrDefault(cursor, "is_p2p_task", 0);
            if (1 == isP2pTask && mP2PManager.isAccelerateEnabled()) {
                mIsP2pAccelerate = true;
            }
        }

        convertView.findViewById(R.id.task_icon).setVisibility(mIsP2pAccelerate ? View.VISIBLE : View.GONE);

        return viewHolder;
    }

    @Override
    protected void bindRunningView(Context context, Cursor cursor, final TransferTaskViewHolder holder) {
        // A row without an _id returns before any view is changed or any id is recorded.
        Integer taskId = CursorExtKt.getIntOrNull(cursor, "_id");
        if (taskId == null) return;

        // Recorded so that onProcessPausedTask can compare the number of running tasks with the
        // configured maximum.
        mRunningTasks.add(taskId);
        long processedSize = CursorExtKt.getLongOrDefault(cursor, "offset_size", 0L);
        long totalSize = CursorExtKt.getLongOrDefault(cursor, "size", 0L);
        int progress;

        // Progress is a whole percent. For 500 of 1000 bytes it is 50; for 5 of 1000 bytes integer
        // division gives 0, which is raised to 1 so a started download never shows an empty bar.
        // If either size is missing or zero, progress is 0.
        if (processedSize > 0 && totalSize > 0) {
            progress = (int) (processedSize * 100 / totalSize);
            if (progress <= 0) {
                progress = 1;
            }
        } else {
            progress = 0;
        }

        holder.progressBar.setVisibility(View.VISIBLE);

        holder.btnBox.setVisibility(View.VISIBLE);
        holder.btnSrc.setImageResource(R.drawable.transfer_icon_pause);

        holder.desc.setVisibility(View.VISIBLE);

        holder.progressBar.setProgress(progress, false);
        holder.taskStatus.setVisibility(View.VISIBLE);
        holder.desc.setText(formatDesc(context, processedSize, totalSize));
        TextViewUtils.setStartDrawable(holder.desc, R.drawable.icon_transfer_item_safe);

        long rate = CursorExtKt.getLongOrDefault(cursor, "rate", 0L);
        if (rate > 0) {
            if (mIsFullSpeed) {
                // The speed is split into a boosted share and the remainder. For example, with a
                // rate of 1000 B/s and a ratio of 0.5, vipRate is 500 and rate minus vipRate is
                // also 500; both go into the format string with one decimal place.
                long vipRate = (long) (rate * VipInfoManager.getSpeedShowRatio());
                String content = context.getString(R.string.get_speed_advantage_info);
                content = String.format(content, FileSizeFormatter.formatSizeWithScale(vipRate, 1),
                        FileSizeFormatter.formatSizeWithScale(rate - vipRate, 1));
                // The formatted string is parsed as HTML before it is shown.
                holder.taskStatus.setText(Html.fromHtml(content));
            } else {
                holder.taskStatus.setText(context.getString(R.string.format_file_size_each_second_4,
                        FileSizeFormatter.formatSize(rate)));
                holder.taskStatus.setTextColor(mNormalColor);
            }
        } else if (rate == 0) {
            holder.taskStatus.setText(null);
        }

        holder.speedUpText.setVisibility(View.GONE);

        // State 104 tells onClick to cancel this task.
        holder.btnBox.setTag(R.id.TAG_ID, taskId);
        holder.btnBox.setTag(R.id.TAG_STATE, 104);
        holder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void bindPauseView(Context context, Cursor cursor, final TransferTaskViewHolder holder) {
        long processedSize = CursorExtKt.getLongOrDefault(cursor, "offset_size", 0L);
        long totalSize = CursorExtKt.getLongOrDefault(cursor, "size", 0L);
        int progress;
        // A zero total gives 0 here, which avoids dividing by zero. Unlike running rows, a paused
        // row is not raised to a minimum of 1 percent.
        if (totalSize == 0) {
            progress = 0;
        } else {
            progress = (int) (processedSize * 100 / totalSize);
        }
        // The id is read after progress is computed, but a missing id still returns before any
        // view is updated.
        Integer taskId = CursorExtKt.getIntOrNull(cursor, "_id");
        if (taskId == null) return;

        holder.progressBar.setProgress(progress, false);
        holder.btnSrc.setImageResource(R.drawable.transfer_icon_download);
        holder.desc.setText(formatDesc(context, processedSize, totalSize));
        holder.taskStatus.setVisibility(View.VISIBLE);

        holder.desc.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.btnBox.setVisibility(View.VISIBLE);

        holder.btnBox.setTag(R.id.TAG_ID, taskId);
        // State 105 sends a click to onProcessPausedTask.
        holder.btnBox.setTag(R.id.TAG_STATE, 105);
        holder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void bindFinishedView(Context context, Cursor cursor, TransferTaskViewHolder holder) {
        holder.desc.setVisibility(View.VISIBLE);

        // A finished row shows its size and its formatted date; a missing column counts as 0.
        long downloadedSize = CursorExtKt.getLongOrDefault(cursor, "size", 0L);
        long date = CursorExtKt.getLongOrDefault(cursor, "date", 0L);
        holder.desc.setText(FileSizeFormatter.formatSize(downloadedSize)
                + " " + DateFormatFactory.formatDate(date));
    }

    @Override
    protected void bindFailedView(Context context, Cursor cursor, TransferTaskViewHolder holder) {
        holder.desc.setVisibility(View.VISIBLE);
        holder.desc.setTextColor(context.getResources().getColor(R.color.red));
        Integer taskId = CursorExtKt.getIntOrNull(cursor, "_id");
        Integer extraInfoNum = CursorExtKt.getIntOrNull(cursor, "extra_info_num");

        // When the id or error code is missing, the description is already visible and red but
        // keeps its old text, and the button is left unbound.
        if (taskId == null || extraInfoNum == null) {
            return;
        }

        if (extraInfoNum == 3) {
            // failure reason: not enough storage space
            StatisticsLogForMutilFields.getInstance()
                    .updateCount("no_sdcard_space");
        }

        String extraInfo = CursorExtKt.getStringOrDefault(cursor, "extra_info", "");
        // The shown message comes from the numeric error code combined with the extra_info text; a
        // missing extra_info column is passed in as an empty string.
        String errorText = TransferErrorMessagesKt.getTransferErrorText(extraInfoNum, extraInfo);
        holder.desc.setText(errorText);

        holder.btnSrc.setImageResource(R.drawable.transfer_icon_download);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.btnBox.setTag(R.id.TAG_ID, taskId);
        // State 106 sends a click to onProcessFailedTask.
        holder.btnBox.setTag(R.id.TAG_STATE, 106);
        holder.btnBox.setVisibility(View.VISIBLE);
        holder.btnBox.setOnClickListener(this);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        long groupId = getGroupId(groupPosition);
        // The failure group reports no children so it never expands. Its real count is shown
        // through super.getChildrenCount in bindFailedGroupView.
        if (106 == ((int) groupId)) {
            return 0;
        }
        return super.getChildrenCount(groupPosition);
    }

    @Override
    protected void bindGroupView(View convertView, int groupPosition) {
        long groupId = getGroupId(groupPosition);
        // The failure group gets its own bar. Other groups get the base binding, then the
        // full-speed flag is refreshed and the right-hand text is hidden.
        if (106 == ((int) groupId)) {
            bindFailedGroupView(convertView, groupPosition);
            return;
        } else {
            super.bindGroupView(convertView, groupPosition);

            TextView speedupTV = (TextView) convertView.findViewById(R.id.right_text);
            setFullSpeed(mDownloadSceneStrategy != null && mDownloadSceneStrategy.isFullSpeed());
            speedupTV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void displayImage(int groupId, RoundedImageView imageView, String thumbnailUrl,
                                String netUrl, String localUrl, String fileName) {
        // Group 1 rows that are not LIVP load a sized image from netUrl. Otherwise a localUrl
        // starting with "/" loads a 48-size thumbnail from that path, and anything else falls back
        // to the type icon from getIcon.
        if (1 == groupId && !FileType.isLivp(thumbnailUrl)) {
            GlideImageLoader.getInstance().loadImageSized(netUrl, imageView,
                    R.drawable.icon_list_image_n,
                    R.drawable.icon_list_image_n,
                    R.drawable.icon_list_image_n, null);
        } else if (!TextUtils.isEmpty(localUrl) && localUrl.startsWith("/")) {
            GlideImageLoader.getInstance().loadThumbnailByUrl(localUrl,
                    R.drawable.icon_list_large_image_no_shadow,
                    R.drawable.icon_list_large_image_no_shadow,
                    R.drawable.icon_list_large_image_no_shadow,
                    true, ThumbnailSizeType.THUMBNAIL_SIZE_48, imageView, null);
        } else {
            GlideImageLoader.getInstance().loadResourceImage(getIcon(localUrl, netUrl, fileName, thumbnailUrl),
                    imageView);
        }
    }

    /**
     * The count comes from the base class because this class's getChildrenCount returns 0 for this
     * group. A show event is reported on every bind, and tapping the detail button opens the
     * failure list and reports a click event.
     */
    private void bindFailedGroupView(View convertView, int groupPostion) {
        TextView countTv = (TextView) convertView.findViewById(R.id.countTv);
        countTv.setText(countTv.getResources().getString(R.string.failed_download_count,
                super.getChildrenCount(groupPostion)));
        TextView detailBtn = (TextView) convertView.findViewById(R.id.detailBtn);
        detailBtn.setOnClickListener(v -> {
            v.getContext().startActivity(
                    TransferFailureListActivityKt.createDownloadFailListIntent(v.getContext()));
            StatisticsReporter.reportEvent("down_trans_fail_floating_bar_click");
        });
        StatisticsReporter.reportShowEvent("down_trans_fail_floating_bar_show");
    }

    @Override
    protected View newFailedGroupView(ViewGroup parent) {
        return mInflater.inflate(R.layout.transfer_list_groupbar_failed, parent,
                false);
    }

    @Override
    public int getGroupTypeCount() {
        return GROUP_TYPE_COUNT;
    }

    @Override
    public int getGroupType(int groupPosition) {
        final long groupId = this.getGroupId(groupPosition);
        // Group id 106 maps to type 1 and every other group to type 0, which stays within
        // GROUP_TYPE_COUNT.
        if (106 != ((int) groupId)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row action button is handled. If the permission check says a request is needed,
        // the click is ignored.
        if (v.getId() == R.id.btn_box) {
            if (mActivity != null && new PermissionChecker(mActivity).needRequestPermission(11)) {
                return;
            }

            // These tags are set by the bind methods above; the state tag decides which action
            // runs.
            int taskId = (Integer) v.getTag(R.id.TAG_ID);
            int state = (Integer) v.getTag(R.id.TAG_STATE);
            switch (state) {
                case 106: {
                    onProcessFailedTask(taskId);
                    break;
                }
                case 105: {
                    onProcessPausedTask(taskId);
                    break;
                }
                // States 104 and 100 both cancel the task. cancelTask runs in doInBackground, off
                // the main thread.
                case 104:
                case 100: {
                    final ArrayList<Integer> removeList = new ArrayList<>();
                    removeList.add(taskId);
                    new BaseAsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            mDownloadTaskManager.cancelTask(taskId);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                        }
                    }.execute(new Void[0]);
                    break;
                }
            }
        }
    }

    /**
     * When a flow alert can be shown, the failed task is removed only after the user taps OK, and
     * Cancel leaves it in place. Otherwise it is removed at once.
     */
    private void onProcessFailedTask(final int taskId) {
        DialogCtrListener listener = new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                mDownloadTaskManager.removeTasks(new long[]{taskId});
            }

            @Override
            public void onCancelBtnClick() {
            }
        };

        if (FlowAlertManager.getInstance().canShowFlowAlert()) {
            FlowAlertManager.getInstance().showDownloadFlowAlert(listener);
        } else {
            mDownloadTaskManager.removeTasks(new long[]{taskId});
        }
    }

    private void onProcessPausedTask(final int taskId) {
        NetworkMonitor.getNetworkType();
        DownloadSdkConfig downloadSdkConfig = new DownloadSdkConfig(
                ServerConfig.INSTANCE.getString("download_sdk_config"));
        // A max_task_count that is zero or negative falls back to 2 tasks.
        int maxTaskCount = downloadSdkConfig.maxTaskCount;
        if (maxTaskCount <= 0){
            maxTaskCount = 2;
        }

        if (mRunningTasks.size() >= maxTaskCount || !CacheDirProvider.isStorageAvailable()) {
            mDownloadTaskManager.resumeTask(taskId);
        } else {
            // The dialog path and the direct path both call pauseTask and then add the id to
            // mRunningTasks, so the task counts toward the limit either way.
            DialogCtrListener listener = new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    mDownloadTaskManager.pauseTask(taskId);
                    mRunningTasks.add(taskId);
                }

                @Override
                public void onCancelBtnClick() {
                }
            };
            if (FlowAlertManager.getInstance().canShowFlowAlert()) {
                FlowAlertManager.getInstance().showDownloadFlowAlert(listener);
            } else {
                mDownloadTaskManager.pauseTask(taskId);
                mRunningTasks.add(taskId);
            }
        }
    }
}
