/*
 * Binds rows of the download transfer list, which is an expandable list whose groups come from the
 * base adapter. The group with id 106 collapses into a summary row that shows the failure count
 * and opens the offline download screen; other groups bind normally, with the full-speed button
 * hidden. Child rows are bound by state: running rows record their id in mRunningTasks and show
 * progress and rate, while running, paused and failed rows tag an action button with the task id
 * and an operation code. For views with the operate_hot_btn id, onClick reads those tags and then
 * pauses the task, resumes or queues it, or retries it through DownloadTaskController. The resume
 * path counts mRunningTasks to choose between resuming and queuing.
 */
package com.jaldevel.drive.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevel.drive.R;
import com.jaldevel.drive.account.AccountSession;
import com.jaldevel.drive.base.imageloader.GlideImageLoader;
import com.jaldevel.drive.base.imageloader.ThumbnailSizeType;
import com.jaldevel.drive.base.storage.config.AlertTextConfig;
import com.jaldevel.drive.base.storage.config.DownloadSdkConfig;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.android.util.device.BackupAvailabilityChecker;
import com.jaldevel.drive.kernel.android.util.network.NetworkConditions;
import com.jaldevel.drive.kernel.architecture.config.AppConfigStore;
import com.jaldevel.drive.kernel.architecture.net.BackgroundTask;
import com.jaldevel.drive.kernel.util.TimeFormatter;
import com.jaldevel.drive.offlinedownload.ui.OfflineDownloadNavigator;
import com.jaldevel.drive.permission.helper.PermissionRequester;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;
import com.jaldevel.drive.statistics.StatisticsLogger;
import com.jaldevel.drive.transfer.P2PManager;
import com.jaldevel.drive.transfer.task.DownloadTaskController;
import com.jaldevel.drive.ui.manager.DialogCtrListener;
import com.jaldevel.drive.ui.manager.DialogManager2;
import com.jaldevel.drive.ui.widget.roundedimageview.RoundedImageView;
import com.jaldevel.drive.util.FileSizeFormatter;
import com.jaldevel.drive.vip.VipManager;
import com.jaldevel.drive.vip.strategy.DownloadGuideStrategy;
import com.jaldevel.drive.vip.strategy.i.IDownloadSceneStrategy;
import com.torsavio.united.core.os.database.CursorUtils;
import com.torsavio.united.widget.textview.TextViewStyler;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务ListView子项数据处理
 */
public class DownloadTaskAdapter extends TransferBaseAdapter {

    /**
     * This matches the two values getGroupType returns: 0 for normal groups and 1 for the failed
     * group.
     */
    private static final int GROUP_TYPE_COUNT = 2;

    /**
     * The controller is built from the account name and uid that AccountSession holds when the
     * adapter is constructed.
     */
    private final DownloadTaskController mDownloadTaskManager;
    private final P2PManager mP2PManager;
    private final AlertTextConfig mConfigAlertText;
    private int mVipColor;
    private int mNormalColor;
    private IDownloadSceneStrategy mDownloadSceneStrategy;

    public DownloadTaskAdapter(Activity activity, ITransferListView iTransferListView) {
        super(activity, new int[]{
                2132280094,
                2132280113,
                2132280084}, iTransferListView);
        mDownloadTaskManager = new DownloadTaskController(AccountSession.INSTANCE.getAccountName(),
                AccountSession.INSTANCE.getUid());
        mP2PManager = new P2PManager();
        mConfigAlertText = new AlertTextConfig("");
        mDownloadSceneStrategy = new DownloadGuideStrategy();
        // Full-speed mode follows whether the download guide should show; it is set here and
        // recomputed on each group bind.
        setFullSpeed(mDownloadSceneStrategy != null && mDownloadSceneStrategy.shouldShowDownloadGuide());
        mVipColor = mActivity.getResources().getColor(R.color.f55);
        mNormalColor = mActivity.getResources().getColor(R.color.f23);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The failed group reports no children, so expanding it shows nothing and only its summary
        // row is visible.
        if (106 == (int) getGroupId(groupPosition)) {
            return 0;
        }

        return super.getChildrenCount(groupPosition);
    }

    @Override
    public int getGroupType(int groupPosition) {
        if (106 != (int) getGroupId(groupPosition)) {
            return 0;
        }

        return 1;
    }

    @Override
    protected View newFailedGroupView(ViewGroup parent) {
        return mInflater.inflate(R.layout.file_num_item, parent, false);
    }

    /**
     * The count shown is the base class's real child count, because the override above reports
     * zero for this group. Tapping retry all opens the offline download screen and logs a click,
     * and a show event is logged on every bind.
     */
    private void bindFailedGroupView(View view, int groupPosition) {
        TextView failNum = (TextView) view.findViewById(R.id.num_key);
        failNum.setText(failNum.getResources().getString(R.string.down_tran_fail_num,
                super.getChildrenCount(groupPosition)));
        view.findViewById(R.id.retry_all).setOnClickListener(v -> {
            Context context = v.getContext();
            Intent intent = OfflineDownloadNavigator.createIntent(context);
            context.startActivity(intent);
            StatisticsLogger.logClickEvent("down_trans_fail_floating_bar_click");
        });
        StatisticsLogger.logShowEvent("down_trans_fail_floating_bar_show");
    }

    @Override
    protected void bindGroupView(View view, int groupPosition) {
        // The failed group skips the base group binding entirely.
        if (106 == (int) getGroupId(groupPosition)) {
            bindFailedGroupView(view, groupPosition);
            return;
        }

        super.bindGroupView(view, groupPosition);

        TextView mFullSpeedButton = (TextView) view.findViewById(R.id.full_speed_button);
        // The full-speed flag is refreshed before rows rebind, yet the button itself is always
        // hidden here.
        setFullSpeed(mDownloadSceneStrategy != null && mDownloadSceneStrategy.shouldShowDownloadGuide());
        mFullSpeedButton.setVisibility(View.GONE);

    }

    @Override
    protected void bindRunningView(Context context, Cursor cursor, TransferViewHolder holder) {
        final long totalSize;
        final long currentSize;
        // Rows without an id are skipped before any view change, so the holder keeps whatever it
        // showed before.
        final Integer taskId = CursorUtils.getInteger(cursor, "_id");
        if (taskId == null) {
            return;
        }
        // Each bound running row is recorded in mRunningTasks, which onProcessPausedTask counts
        // against the concurrency limit.
        mRunningTasks.add(taskId);

        currentSize = CursorUtils.getLong(cursor, "offset_size", 0);
        totalSize = CursorUtils.getLong(cursor, "size", 0);
        int progress;
        // Progress is a whole percent and is at least 1 once any bytes are done. For example, 5 of
        // 1000 bytes gives 0, which is raised to 1, and 500 of 1000 gives 50. An unknown total or
        // no progress gives 0.
        if (currentSize > 0 && totalSize > 0) {
            progress = (int) (currentSize * 100 / totalSize);
            if (progress <= 0) {
                progress = 1;
            }
        } else {
            progress = 0;
        }

        holder.progressBar.setVisibility(View.VISIBLE);
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.statusIcon.setImageResource(R.drawable.trans_waiting_icon);
        holder.descText.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(progress, false);
        holder.rateText.setVisibility(View.VISIBLE);
        holder.descText.setText(formatDesc(context, currentSize, totalSize));
        TextViewStyler.applyStyle(holder.descText, 2131559986);

        final long rate = CursorUtils.getLong(cursor, "rate", 0);
        if (rate > 0) {
            // In full-speed mode the rate is split by the VIP speed multiplier. With a rate of
            // 1000 and a multiplier of 0.6, the first value is 600 and the second is 400, both
            // placed into an HTML string.
            if (mIsFullSpeed) {
                long compatibleRate = (long) (rate * VipManager.getSpeedMultiplier());
                long compatibleRateCredit = rate - compatibleRate;
                String rateStr = context.getString(R.string.tran_rate_show_full_speed);
                String format = String.format(rateStr,
                        FileSizeFormatter.formatSize(compatibleRate, 1),
                        FileSizeFormatter.formatSize(compatibleRateCredit, 1));
                holder.rateText.setText(Html.fromHtml(format));
            } else {
                holder.rateText.setText(context.getString(R.string.tran_rate_show,
                        FileSizeFormatter.formatSize(rate)));
                holder.rateText.setTextColor(mNormalColor);
            }
        } else if (rate == 0) {
            holder.rateText.setText(null);
        }

        holder.extraView.setVisibility(View.GONE);
        // The tags carry the task id and operation 104, which onClick maps to a pause on a
        // background thread.
        holder.actionButton.setTag(R.id.holder_item_id, taskId);
        holder.actionButton.setTag(R.id.holder_operate_type, 104);
        holder.actionButton.setOnClickListener(this);
    }

    @Override
    protected void bindPauseView(Context context, Cursor cursor, TransferViewHolder holder) {
        long currentSize = CursorUtils.getLong(cursor, "offset_size", 0);
        long totalSize = CursorUtils.getLong(cursor, "size", 0);
        // A zero total gives 0 percent, and unlike running rows there is no minimum of 1; 300 of
        // 1200 bytes gives 25.
        int progress = totalSize == 0 ? 0 : (int) (currentSize * 100 / totalSize);
        Integer taskId = CursorUtils.getInteger(cursor, "_id");
        if (taskId == null) {
            return;
        }

        holder.progressBar.setProgress(progress, false);
        holder.statusIcon.setImageResource(R.drawable.pause_ico);
        holder.descText.setText(formatDesc(context, currentSize, totalSize));
        holder.rateText.setVisibility(View.VISIBLE);
        holder.descText.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setTag(R.id.holder_item_id, taskId);
        // Operation 105 makes onClick resume or queue this task.
        holder.actionButton.setTag(R.id.holder_operate_type, 105);
        holder.actionButton.setOnClickListener(this);
    }

    @Override
    protected void bindFailedView(Context context, Cursor cursor, TransferViewHolder holder) {
        // The text is made visible and red before the null check, so a row missing an id or error
        // number still shows red.
        holder.descText.setVisibility(View.VISIBLE);
        holder.descText.setTextColor(context.getResources().getColor(R.color.red));
        Integer taskId = CursorUtils.getInteger(cursor, "_id");
        Integer errorNum = CursorUtils.getInteger(cursor, "extra_info_num");
        if (taskId == null || errorNum == null) {
            return;
        }

        if (errorNum == 3) {
            // sdcard 空间不足
            JaldevelStatisticsLogForMutilFields.getInstance().logEvent("no_sdcard_space");
        }

        // The error text is built from the numeric code plus the stored extra info, which defaults
        // to an empty string.
        String errorInfo = CursorUtils.getString(cursor, "extra_info", "");
        String error = TransferErrorFormatter.formatError(errorNum, errorInfo);

        holder.descText.setText(error);
        holder.statusIcon.setImageResource(R.drawable.pause_ico);

        holder.progressBar.setVisibility(View.VISIBLE);
        holder.actionButton.setTag(R.id.holder_item_id, taskId);
        // Operation 106 makes onClick retry this task.
        holder.actionButton.setTag(R.id.holder_operate_type, 106);
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setOnClickListener(this);
    }

    @Override
    protected int getIcon(String path, String remoteUrl, String localUrl, String weiYunPath) {
        int id;
        // The type is decided only from the last argument; every video maps to one default
        // drawable and other types map to their list drawable.
        FileType type = FileType.getType(weiYunPath, false);

        if (type == FileType.VIDEO) {
            id = R.drawable.file_type_video_list_default;
        } else {
            id = FileType.getListDrawableId(weiYunPath);
        }
        return id;

    }

    @Override
    protected void displayImage(int transferType, RoundedImageView logoIV, String localFileName, String path,
            String remoteUrl, String md5) {
        // Three cases are checked in order. A transfer type of 1 that is not a LIVP file loads the
        // local path with a video placeholder. A remote path starting with a slash loads a size-48
        // thumbnail of that path. Anything else shows a type icon; because getIcon receives
        // localFileName last, that icon is chosen from the local file name.
        if (1 == transferType && !FileType.isLivp(localFileName)) {
            GlideImageLoader.getInstance().display(path, logoIV, R.drawable.filetype_video,
                    R.drawable.filetype_video, R.drawable.filetype_video, null);
        } else if (!TextUtils.isEmpty(remoteUrl) && remoteUrl.startsWith("/")) {
            GlideImageLoader.getInstance().displayThumbnail(
                    remoteUrl,
                    R.drawable.file_type_image_list_default,
                    R.drawable.file_type_image_list_default,
                    R.drawable.file_type_image_list_default,
                    true,
                    ThumbnailSizeType.THUMBNAIL_SIZE_48,
                    logoIV, null);
        } else {
            GlideImageLoader.getInstance().displayResource(getIcon(remoteUrl, path, md5, localFileName), logoIV);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.operate_hot_btn) {
            if (mActivity != null) {
                PermissionRequester requester = new PermissionRequester(mActivity);
                // When requestPermission(11) returns true, the click ends here without acting on
                // the task.
                if (requester.requestPermission(11)) {
                    return;
                }
            }

            // Both tags are unboxed directly, so this branch relies on the row binding having set
            // them.
            int taskId = (int) v.getTag(R.id.holder_item_id);
            int operator = (int) v.getTag(R.id.holder_operate_type);

            switch (operator) {
                // Codes 100 and 104 pause the single task off the main thread through
                // BackgroundTask.
                case 100:
                case 104:
                    final List<Integer> taskIds = new ArrayList<>();
                    taskIds.add(taskId);
                    new BackgroundTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            mDownloadTaskManager.pauseTask(taskId);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                        }
                    }.execute();
                    break;
                case 105:
                    onProcessPausedTask(taskId);
                    break;

                case 106:
                    onProcessFailedTask(taskId);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Resumes a paused task when fewer tasks than the configured maximum are running and the
     * availability check passes; otherwise it queues the task. The limit comes from
     * download_sdk_config and falls back to 2 when the value is zero or negative. For example,
     * with 2 running ids recorded and a limit of 2, the task is queued.
     */
    private void onProcessPausedTask(final int taskId) {
        NetworkConditions.reset();
        DownloadSdkConfig downloadSdkConfig =
                new DownloadSdkConfig(AppConfigStore.INSTANCE.getString("download_sdk_config"));
        int maxConnNum = downloadSdkConfig.maxConcurrentTasks > 0 ? downloadSdkConfig.maxConcurrentTasks : 2;
        if (mRunningTasks.size() < maxConnNum && BackupAvailabilityChecker.isAvailable()) {
            DialogCtrListener listener = new DialogCtrListener() {
                @Override
                public void onOkBtnClick() {
                    mDownloadTaskManager.resumeTask(taskId);
                    mRunningTasks.add(taskId);
                }

                @Override
                public void onCancelBtnClick() {
                }
            };
            // If DialogManager2 is already showing, the resume waits for OK on the dialog shown
            // with this listener; otherwise it happens at once. In both cases the id is added to
            // mRunningTasks after resuming.
            if (DialogManager2.getInstance().isShowing()) {
                DialogManager2.getInstance().showDialog(listener);
            } else {
                mDownloadTaskManager.resumeTask(taskId);
                mRunningTasks.add(taskId);
            }
        } else {
            mDownloadTaskManager.queueTask(taskId);
        }
    }

    /**
     * This follows the same dialog rule as the paused path: the retry runs on OK when a dialog is
     * showing and at once otherwise, passing the id as a one-element long array.
     */
    private void onProcessFailedTask(final int taskId) {
        DialogCtrListener listener = new DialogCtrListener() {
            @Override
            public void onOkBtnClick() {
                mDownloadTaskManager.retryTasks(new long[]{taskId});
            }

            @Override
            public void onCancelBtnClick() {
            }
        };
        if (DialogManager2.getInstance().isShowing()) {
            DialogManager2.getInstance().showDialog(listener);
        } else {
            mDownloadTaskManager.retryTasks(new long[]{taskId});
        }
    }

    /**
     * The description is the formatted size, a space and the formatted date; missing columns
     * default to 0.
     */
    @Override
    protected void bindFinishedView(Context context, Cursor cursor, TransferViewHolder holder) {
        long totalSize;
        totalSize = CursorUtils.getLong(cursor, "size", 0);
        StringBuilder builder = new StringBuilder();

        builder.append(FileSizeFormatter.formatSize(totalSize));

        builder.append(" ");
        long date = CursorUtils.getLong(cursor, "date", 0);
        builder.append(TimeFormatter.formatDate(date));

        holder.descText.setVisibility(View.VISIBLE);
        holder.descText.setText(builder.toString());
    }

    @Override
    protected int getStatusTextRes() {
        return R.string.finishing_hint;

    }

    @Override
    protected TransferViewHolder bindChildView(View convertView, int groupPosition,
            Cursor cursor) {
        super.bindChildView(convertView, groupPosition, cursor);
        // The base binding runs first; a null or closed cursor then returns null without any P2P
        // handling.
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        TransferViewHolder holder = (TransferViewHolder) convertView.getTag();
        holder.tagView.setVisibility(View.GONE);

        boolean isP2PAvaliable = false;
        // The share button shows only for child type 2 rows marked is_p2p_task 1 while P2P is
        // available; every other row hides it, which also resets reused row views.
        if (getChildType(groupPosition, cursor.getPosition()) == 2) {
            int isP2PTask = CursorUtils.getInt(cursor, "is_p2p_task", 0);
            if (1 == isP2PTask && mP2PManager.isP2PAvailable()) {
                isP2PAvaliable = true;
            }
        }

        View shareBtn = convertView.findViewById(R.id.p2p_operate_btn_container);
        shareBtn.setVisibility(isP2PAvaliable ? View.VISIBLE : View.GONE);

        return holder;
    }

    @Override
    public int getGroupTypeCount() {
        return GROUP_TYPE_COUNT;
    }
}
