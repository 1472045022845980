/*
 * Binds the upload side of the transfer list: ordinary upload tasks in running, paused, pending,
 * failed and finished rows, plus one album backup row and its group header. Each row button
 * carries a task id and a state code as view tags, and onClick turns that code into a start, pause
 * or retry through ExcludedPathFinder. startTask caps concurrent starts using mRunningTasks. Photo
 * and video backup listeners write static state and error fields shared by every instance, and
 * handleBackupError, isWaitingForWifi, isInternetBackupBlocked and getRightText read them to pick
 * the backup row's description and the header label, posting view changes to the main looper.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valnetec.drive.R;
import com.jaldevel.drive.cloudfile.constant.CloudFileConstants;
import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.android.util.network.NetworkMonitor;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3;
import com.jaldevel.drive.kernel.system.device.storage.CacheDirProvider;
import com.jaldevel.drive.kernel.util.DateFormatFactory;
import com.jaldevel.drive.kernel.util.SafeToast;
import com.jaldevel.drive.permission.request.PermissionChecker;
import com.torsavio.united.core.os.cursor.CursorExtKt;
import com.torsavio.united.widget.textview.TextViewUtils;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.account.Account;
import com.cyviren.compass.backup.CompressManager;
import com.cyviren.compass.backup.ICompressListener;
import com.cyviren.compass.backup.album.PhotoBackupManager;
import com.cyviren.compass.backup.album.VideoBackupManager;
import com.cyviren.compass.backup.album.WeakBackupListener;
import com.cyviren.compass.backup.albumbackup.AlbumBackupConfig;
import com.cyviren.compass.base.imageloader.GlideImageLoader;
import com.cyviren.compass.offlinedownload.ui.TransferFailureListActivityKt;
import com.cyviren.compass.safebox.activity.PremiumGuideFragment;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.transfer.task.ExcludedPathFinder;
import com.cyviren.compass.transfer.transmitter.block.ConfigBlockUpload;
import com.cyviren.compass.ui.manager.DialogCtrListener;
import com.cyviren.compass.ui.manager.FlowAlertManager;
import com.cyviren.compass.ui.widget.roundedimageview.RoundedImageView;
import com.cyviren.compass.util.FileSizeFormatter;
import com.cyviren.compass.vip.VipInfoManager;

/**
 * Also registers as an ICompressListener through registerBackupListener, and release removes it.
 * The backup row's holder and the group header view are cached in fields so that later callbacks
 * can rewrite them outside a bind pass.
 */
class UploadTaskAdapter extends TransferTaskAdapter implements ICompressListener {
    /**
     * Last error code reported to PhotoBackupListener.onStart. It is static, so it is shared by
     * all adapters and survives this instance. The constructor reseeds it from CompressManager.
     */
    private static int photoBackupError = 0;
    /**
     * Last photo backup state from PhotoBackupListener.onStatusChanged. The initial -1 matches
     * none of the states the checks below compare against, so nothing counts as waiting or blocked
     * until a first callback arrives.
     */
    private static int photoBackupState = -1;
    /**
     * Static and shared. It is read for whether photo and video auto backup are enabled, except in
     * getRightText, which builds fresh AlbumBackupConfig objects for its first test.
     */
    public static AlbumBackupConfig backupTypeChecker = new AlbumBackupConfig();
    /**
     * Video counterpart of photoBackupError. It is written by VideoBackupListener.onStart, and
     * handleBackupError case 4 can rewrite it.
     */
    private static int videoBackupError = 0;
    /**
     * Video counterpart of photoBackupState. Only state 2 resets videoBackupError, unlike the
     * photo side.
     */
    private static int videoBackupState = -1;
    private Context context;
    /**
     * Holder of the last bound backup row. handleBackupError rewrites this row later, and it stays
     * null until bindBackupView has run once.
     */
    private TransferTaskAdapter.TransferTaskViewHolder backupViewHolder;
    /**
     * Time of the last accepted backup toggle tap, used by the 500 ms debounce in toggleBackup.
     */
    private long lastClickTime;
    private Handler handler;
    /**
     * Header view of the backup group, set by bindBackupGroupView. setRightText does nothing while
     * it is null.
     */
    protected View mGroupView;
    /**
     * Read at click time by the header's click handlers, so setting it after the header is bound
     * still takes effect.
     */
    private View.OnClickListener rightTextClickListener;
    private VideoBackupListener videoListener = new VideoBackupListener(this);
    private PhotoBackupListener photoListener = new PhotoBackupListener(this);
    private int pendingState = -1;
    private PhotoBackupManager photoBackupManager = new PhotoBackupManager(BaseApplication.getInstance2());
    private VideoBackupManager videoBackupManager = new VideoBackupManager(BaseApplication.getInstance2());
    
    /**
     * The four resource ids go to the base class unchanged. The photo error is copied from
     * CompressManager so that the wifi checks see the current error before any listener callback.
     */
    UploadTaskAdapter(Activity activity, ITransferListView iTransferListView) {
        super(activity, new int[]{2132282918, 2132282965, 2132282906, 2132282653}, iTransferListView);
        this.context = activity;
        photoBackupError = CompressManager.getInstance().getPhotoErrorCode();
        // Only release uses this handler. setRightText and handleBackupError post through new
        // main-looper handlers of their own.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts or queues one paused upload task. A start is queued instead when two or more tasks
     * are already recorded as running or when storage is unavailable. Example: with task ids 4 and
     * 9 in mRunningTasks, a tap on task 12 only queues it.
     */
    private void startTask(final int taskId) {
        final ExcludedPathFinder excludedPathFinder = new ExcludedPathFinder(Account.instance.getSecretKey(), Account.instance.getAccessToken());
        // Refreshes the monitor before the checks below and the flow alert decision read network
        // state.
        NetworkMonitor.refresh();
        if (this.mRunningTasks.size() >= 2 || !CacheDirProvider.isStorageAvailable()) {
            excludedPathFinder.queueTask(taskId);
            return;
        }
        DialogCtrListener dialogCtrListener = new DialogCtrListener() {
            @Override
            public void onCancelBtnClick() {
            }

            // Runs only if the user accepts the flow alert. Cancel leaves the task paused and
            // unrecorded.
            @Override
            public void onOkBtnClick() {
                excludedPathFinder.startTask(taskId);
                UploadTaskAdapter.this.mRunningTasks.add(taskId);
            }
        };
        // When a data-usage alert is due, the start is deferred to the dialog, and this method
        // returns without starting anything.
        if (FlowAlertManager.getInstance().canShowFlowAlert()) {
            FlowAlertManager.getInstance().showUploadFlowAlert(dialogCtrListener);
            return;
        }
        // Direct start when no alert is needed. Recording the id counts it toward the limit of two
        // running tasks above.
        excludedPathFinder.startTask(taskId);
        this.mRunningTasks.add(taskId);
    }

    /**
     * Fills the single format argument of a fixed resource string with the given text.
     */
    private StringBuffer getFormattedString(String text) {
        return getFormattedResourceText(2132281228, text);
    }

    private StringBuffer getAlbumBackupErrorText() {
        return getResourceText(2132282257);
    }

    /**
     * Failed tasks appear as a bar with a count and a detail button instead of expanded rows. The
     * count comes from super.getChildrenCount, because this class's getChildrenCount returns 0 for
     * that group.
     */
    private void bindFailedGroupView(View view, int groupPosition) {
        TextView textView = (TextView) view.findViewById(R.id.countTv);
        // Formats the number of failed tasks in the group into a plural-free resource string.
        textView.setText(textView.getResources().getString(2132282296, new Object[]{Integer.valueOf(super.getChildrenCount(groupPosition))}));
        ((TextView) view.findViewById(R.id.detailBtn)).setOnClickListener(
                v -> {
                    // The view context is cast to Activity, so the bar must be inflated with an
                    // Activity context. The result comes back with request code 0.
                    Intent uploadFailListIntent = TransferFailureListActivityKt.createUploadFailListIntent(v.getContext());
                    ((Activity) v.getContext()).startActivityForResult(uploadFailListIntent, 0);
                    StatisticsReporter.reportClick("upload_trans_fail_floating_bar_click");
                });
        // A show event is reported on every bind of the bar, not once per screen.
        StatisticsReporter.reportShow("upload_trans_fail_floating_bar_show");
    }

    /**
     * Handles a tap on the backup row. With resume true it restarts the enabled photo and video
     * backups, and with false it pauses both. Network, storage and mobile-data rules are checked
     * first, and a failed check is reported with a toast through handleBackupError.
     */
    private void toggleBackup(boolean resume, final TransferTaskAdapter.TransferTaskViewHolder transferTaskViewHolder) {
        Activity activity = this.mActivity;
        // requestIfNeeded returning true means a permission request was started, so the tap is
        // dropped and must be repeated after the grant.
        if (activity != null && new PermissionChecker(activity).requestIfNeeded(11)) {
            return;
        }
        // Both the network monitor and the system connectivity check report the same error 2
        // through handleBackupError, which shows the network-unavailable text as a toast.
        if (NetworkMonitor.isNetworkUnavailable()) {
            handleBackupError(2, true);
            refreshRightText();
        } else if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance2())) {
            handleBackupError(2, true);
            refreshRightText();
        } else if (NetworkUtils.isWifiConnected(BaseApplication.getInstance2()) || ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false) || ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false)) {
            if (!CacheDirProvider.isStorageAvailable()) {
                handleBackupError(3, true);
                refreshRightText();
                return;
            }
            // Debounce: a tap is accepted if at least 500 ms have passed or the clock went
            // backwards. Example: accepted tap at 10000, next at 10300, difference 300, so it is
            // rejected with a toast. lastClickTime is not updated on a rejected tap, so the window
            // runs from the last accepted tap.
            long currentTimeMillis = System.currentTimeMillis();
            long sinceLastClick = currentTimeMillis - this.lastClickTime;
            // ignore taps that follow the previous one within 500 ms
            long clickAccepted = (0 >= sinceLastClick || sinceLastClick >= 500) ? 1 : 0;
            if (clickAccepted == 0) {
                SafeToast.makeText(this.context, 2132282900, 1).show();
                return;
            }
            this.lastClickTime = currentTimeMillis;
            if (resume) {
                transferTaskViewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_pause);
                // The hand-stopped flag persists in ConfigManager3. getRightText returns no header
                // label while it is true, so it is cleared before the backups restart.
                ConfigManager3.getInstance().putBoolean("backup_stop_by_hand", false);
                ConfigManager3.getInstance().commit();
                StatisticsLogForMutilFields.getInstance().logEvent("backup_item_upload_page_restart_count");
                // Only the backup types that are enabled are started.
                if (backupTypeChecker.isPhotoAutoBackup()) {
                    this.photoBackupManager.startBackup();
                }
                if (backupTypeChecker.isVideoAutoBackup()) {
                    this.videoBackupManager.startBackup();
                }
            } else {
                // Resets the row immediately rather than waiting for the backup managers to report
                // the pause.
                transferTaskViewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_upload);
                transferTaskViewHolder.progressBar.setProgress(0, false);
                ConfigManager3.getInstance().putBoolean("backup_stop_by_hand", true);
                ConfigManager3.getInstance().commit();
                StatisticsLogForMutilFields.getInstance().logEvent("backup_item_upload_page_pause_count");
                // Both managers are paused regardless of which backup types are enabled.
                this.photoBackupManager.pauseBackup();
                this.videoBackupManager.pauseBackup();
            }
        } else {
            // Reached when on mobile data without internet backup allowed. The header label is
            // refreshed before the toast for error 1.
            refreshRightText();
            handleBackupError(1, true);
        }
    }

    /**
     * Binds the backup group header and caches it in mGroupView, which setRightText and
     * refreshRightText need. Both the left area and the right label forward taps to
     * rightTextClickListener if one is set.
     */
    private void bindBackupGroupView(View view) {
        this.mGroupView = view;
        ((ImageView) this.mGroupView.findViewById(R.id.left_icon)).setImageResource(R.drawable.transfer_backup_group_icon);
        this.mGroupView.findViewById(R.id.left_text_and_icon_layout).setOnClickListener(v -> {
            if (rightTextClickListener != null) {
                rightTextClickListener.onClick(v);
            }
        });
        ((TextView) this.mGroupView.findViewById(R.id.transfer_right_text)).setText(getRightText());
        this.mGroupView.findViewById(R.id.transfer_right_text).setOnClickListener(v -> {
            if (rightTextClickListener != null) {
                rightTextClickListener.onClick(v);
            }
        });
    }

    /**
     * A null view is ignored, so callers can pass a group view that may not be inflated.
     */
    private void hideSpeedBar(View view) {
        if (view != null) {
            view.findViewById(R.id.upload_speed_bar_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Each call returns a new buffer, so callers may append to it without affecting other results.
     */
    private StringBuffer getResourceText(int resId) {
        return new StringBuffer().append(this.context.getResources().getString(resId));
    }

    /**
     * Retries one failed task. A data-usage alert, when due, is shown first, and the retry runs
     * only on OK. retryTasks takes an array, so the single id is wrapped as a one-element long
     * array.
     */
    private void onProcessFailedTask(int taskId) {
        final ExcludedPathFinder excludedPathFinder = new ExcludedPathFinder(Account.instance.getSecretKey(), Account.instance.getAccessToken());
        final long[] taskIds = {(long) taskId};
        DialogCtrListener dialogCtrListener = new DialogCtrListener() {

            @Override
            public void onOkBtnClick() {
                excludedPathFinder.retryTasks(taskIds);
            }

            @Override
            public void onCancelBtnClick() {
            }
        };
        if (FlowAlertManager.getInstance().canShowFlowAlert()) {
            FlowAlertManager.getInstance().showUploadFlowAlert(dialogCtrListener);
        } else {
            excludedPathFinder.retryTasks(taskIds);
        }
    }

    /**
     * The resource must hold exactly one format argument, since only arg is passed.
     */
    private StringBuffer getFormattedResourceText(int resId, String arg) {
        return new StringBuffer().append(this.context.getResources().getString(resId, new Object[]{arg}));
    }

    private StringBuffer getDisabledText() {
        return getResourceText(2132279468);
    }

    /**
     * Picks one of two texts by VIP status. handleBackupError uses it for error code 6.
     */
    private StringBuffer getVipStatusText() {
        if (VipInfoManager.isVip()) {
            return getResourceText(2132282923);
        }

        return getResourceText(2132279655);
    }

    /**
     * Maps the failure code stored in the backup row's extra_info column to a description appended
     * to the buffer. Codes 113 and 114 give the same text and also refresh the header label. Any
     * code not listed gets a generic text.
     */
    private void appendErrorText(StringBuffer stringBuffer, int errorCode) {
        switch (errorCode) {
            case 1:
                stringBuffer.append(this.context.getString(2132282482));
                break;
            case 2:
                stringBuffer.append(this.context.getString(2132282923));
                break;
            case 6:
                stringBuffer.append(this.context.getString(2132280848));
                break;
            case 7:
                stringBuffer.append(this.context.getString(2132282264));
                break;
            case 8:
                stringBuffer.append(this.context.getString(2132282921));
                break;
            case 9:
                stringBuffer.append(this.context.getString(2132282927));
                break;
            case 10:
                stringBuffer.append(this.context.getString(2132282920));
                break;
            case 11:
                stringBuffer.append(this.context.getString(2132282919));
                break;
            case 113:
                stringBuffer.append(this.context.getString(2132281073));
                refreshRightText();
                break;
            case 114:
                stringBuffer.append(this.context.getString(2132281073));
                refreshRightText();
                break;
            case 115:
                stringBuffer.append(this.context.getString(2132279470));
                break;
            case 116:
                // Code 116 has three outcomes. With no network it gives the network-unavailable
                // text. When internet backup is not blocked it gives the backup-stopped text. When
                // blocked, it adds the formatted text only if the photo error is 1 and otherwise
                // appends nothing.
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance2())) {
                    refreshRightText();
                    stringBuffer.append(this.context.getString(2132281073));
                    break;
                } else if (!isInternetBackupBlocked()) {
                    stringBuffer.append(this.context.getString(2132283102));
                    break;
                } else {
                    if (photoBackupError == 1) {
                        stringBuffer.append(getFormattedString(this.context.getString(2132279632)));
                    }
                    break;
                }
            default:
                stringBuffer.append(this.context.getString(2132282926));
                break;
        }
    }

    private StringBuffer getPausedText() {
        return getResourceText(2132279470);
    }

    private StringBuffer getNetworkUnavailableText() {
        return getResourceText(2132281073);
    }

    private StringBuffer getWaitingText() {
        return getResourceText(2132282899);
    }

    private StringBuffer getBackupStoppedText() {
        return getResourceText(2132283102);
    }

    /**
     * Subscribes the photo and video listeners to their managers. It must be paired with
     * unregisterCallbacks, or the managers keep calling into this adapter.
     */
    public void registerCallbacks() {
        this.photoBackupManager.addListener(this.photoListener);
        this.videoBackupManager.addListener(this.videoListener);
    }

    /**
     * After release the handler field is null. Posts made by setRightText and handleBackupError
     * use their own handlers and are not cancelled here.
     */
    public void release() {
        CompressManager.getInstance().removeListener(this);
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
    }

    public void setRightTextClickListener(View.OnClickListener onClickListener) {
        this.rightTextClickListener = onClickListener;
    }

    /**
     * Recomputes the header label from the current static backup fields and applies it through
     * setRightText.
     */
    public void refreshRightText() {
        setRightText(getRightText());
    }

    /**
     * The label is set on the main looper so listener callbacks can call this method from any
     * thread. A null text clears the label. Nothing happens before the backup group view is bound.
     */
    public void setRightText(final String text) {
        String setLog = "右上角文案设置为：...." + text;
        if (this.mGroupView != null) {
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            String changeLog = "右上角显示文案更改为：...." + text;
                            ((TextView) UploadTaskAdapter.this.mGroupView.findViewById(R.id.transfer_right_text)).setText(text);
                        }
                    });
        }
    }

    /**
     * True when both backup types are enabled and both are in state 3, one side has error 1 and
     * the other has error 7 or 0. Example: photo state 3 with error 1 and video state 3 with error
     * 0 returns true. Both photo and video at error 1 returns false.
     */
    public boolean isInternetBackupBlocked() {
        if (backupTypeChecker.isVideoAutoBackup() && videoBackupState == 3 && videoBackupError == 1 && backupTypeChecker.isPhotoAutoBackup() && photoBackupState == 3 && (photoBackupError == 7 || photoBackupError == 0)) {
            return true;
        }
        if (backupTypeChecker.isPhotoAutoBackup() && photoBackupState == 3 && photoBackupError == 1 && backupTypeChecker.isVideoAutoBackup() && videoBackupState == 3 && (videoBackupError == 7 || videoBackupError == 0)) {
            return true;
        }
        return false;
    }

    @Override
    protected void bindBackupView(Context context, Cursor cursor, final TransferTaskAdapter.TransferTaskViewHolder transferTaskViewHolder) {
        StringBuffer titleText = new StringBuffer();
        StringBuffer descText = new StringBuffer();
        // Only the first row is read, and its position is set here regardless of where the cursor
        // was.
        cursor.moveToFirst();
        transferTaskViewHolder.desc.setVisibility(View.VISIBLE);
        transferTaskViewHolder.progressBar.setVisibility(View.GONE);
        transferTaskViewHolder.progressBarBg.setVisibility(View.GONE);
        transferTaskViewHolder.btnSrc.setVisibility(View.GONE);
        this.backupViewHolder = transferTaskViewHolder;

        String typeLog = "mBackUpType = " + this.mBackUpType;
        int backUpType = this.mBackUpType;
        // Two types share the progress layout. The first shows a pause icon and pauses on tap, and
        // the second shows an upload icon, zero progress and resumes on tap.
        if (backUpType == 201 || backUpType == 202) {
            boolean noCount = false;
            // A missing or non-positive COUNT is shown as 1, so the title never formats a zero
            // count for these types.
            long count = CursorExtKt.getLongOrDefault(cursor, "COUNT", 0);
            if (count <= 0) {
                noCount = true;
            }
            if (noCount) {
                count = 1;
            }
            long offsetSize = CursorExtKt.getLongOrDefault(cursor, "offset_size", 0);
            long size = CursorExtKt.getLongOrDefault(cursor, "size", 0);
            transferTaskViewHolder.btnSrc.setVisibility(View.VISIBLE);
            transferTaskViewHolder.progressBar.setVisibility(View.VISIBLE);
            transferTaskViewHolder.progressBarBg.setVisibility(View.VISIBLE);
            int progress;
            // Percent from bytes sent. A nonzero transfer too small to round to 1% is shown as 1
            // so the bar visibly moves. Example: 5 of 1000 bytes gives 0, raised to 1, while 250
            // of 1000 gives 25.
            if (offsetSize > 0 && size > 0) {
                progress = (int) ((offsetSize * 100) / size);
                if (progress <= 0) {
                    progress = 1;
                }
            } else {
                progress = 0;
            }
            String sizeLog = "singleSize = " + size + " singleOffsetSize = " + offsetSize + " singleSize = " + size + " progress = " + progress;
            transferTaskViewHolder.progressBar.setProgress(progress, false);
            String progressLog = "进度条设置为：。。。。" + progress;
            if (backUpType == 201) {
                transferTaskViewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_pause);
                titleText.append(context.getResources().getString(2132282895, new Object[]{"" + count}));
                String localPath = cursor.getString(cursor.getColumnIndex("local_url"));
                int extraInfo = cursor.getInt(cursor.getColumnIndex("extra_info"));
                long speed = cursor.getLong(cursor.getColumnIndex("SUM_RATE"));
                String speedLog = "UploadTaskAdapter bindBackupView extraInfo:" + extraInfo + " speed:" + speed;
                // A video row with extra_info 117 and no reported speed shows a fixed text and
                // hides the rate. Every other case shows the summed size and a rate.
                if (!FileType.isVideo(localPath) || extraInfo != 117 || speed > 0) {
                    descText.append(FileSizeFormatter.formatSize(cursor.getLong(cursor.getColumnIndex("SUM_SIZE"))));
                    // A zero speed falls back to the last positive speed stored as a tag on
                    // descRate. With no tag yet, unboxing the null throws, the catch keeps 0, and
                    // the rate is hidden.
                    if (speed <= 0) {
                        long cachedSpeed = 0;
                        try {
                            cachedSpeed = (Long) transferTaskViewHolder.descRate.getTag(R.id.BACKUP_SPEED);
                        } catch (Exception unused) {
                        }
                        speed = cachedSpeed;
                    } else {
                        // Caches the positive speed so that a later bind whose row reports zero
                        // speed can still show it.
                        transferTaskViewHolder.descRate.setTag(R.id.BACKUP_SPEED, Long.valueOf(speed));
                    }
                    transferTaskViewHolder.descRate.setVisibility(speed == 0 ? View.GONE : View.VISIBLE);
                    String rateText = context.getString(2132282680, FileSizeFormatter.formatSize(speed));
                    transferTaskViewHolder.descRate.setText(rateText);
                } else {
                    descText.append(this.context.getResources().getString(2132279655));
                    transferTaskViewHolder.descRate.setVisibility(View.GONE);
                }
                transferTaskViewHolder.progressBarBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UploadTaskAdapter.this.toggleBackup(false, transferTaskViewHolder);
                    }
                });
            } else if (backUpType == 202) {
                transferTaskViewHolder.descRate.setVisibility(View.GONE);
                transferTaskViewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_upload);
                titleText.append(context.getResources().getString(2132279576, new Object[]{"" + count}));
                descText.append(this.context.getResources().getString(2132279617));
                transferTaskViewHolder.progressBar.setProgress(0, false);
                transferTaskViewHolder.progressBarBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UploadTaskAdapter.this.toggleBackup(true, transferTaskViewHolder);
                    }
                });
            }
        } else if (backUpType == 203) {
            transferTaskViewHolder.descRate.setVisibility(View.GONE);
            transferTaskViewHolder.progressBar.setVisibility(View.VISIBLE);
            transferTaskViewHolder.progressBar.setProgress(0, false);
            transferTaskViewHolder.progressBarBg.setVisibility(View.VISIBLE);
            transferTaskViewHolder.btnSrc.setVisibility(View.VISIBLE);
            transferTaskViewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_upload);
            long count = cursor.getLong(cursor.getColumnIndex("COUNT"));
            appendErrorText(descText, cursor.getInt(cursor.getColumnIndex("extra_info")));
            if (count <= 0) {
                titleText.append(context.getResources().getString(2132282898));
            } else {
                titleText.append(context.getResources().getString(2132279576, new Object[]{"" + count}));
            }
            transferTaskViewHolder.progressBarBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UploadTaskAdapter.this.toggleBackup(true, transferTaskViewHolder);
                }
            });
        } else if (backUpType == 204) {
            transferTaskViewHolder.descRate.setVisibility(View.GONE);
            long count = cursor.getLong(cursor.getColumnIndex("COUNT"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            if (count == 0) {
                titleText.append(context.getResources().getString(2132282898));
            } else {
                titleText.append(context.getResources().getString(2132282897, new Object[]{"" + count}));
            }
            // a week in milliseconds
            if (DateFormatFactory.getServerTime() - date >= 604800000) {
                descText.append(context.getResources().getString(2132282899));
            } else {
                descText.append(this.context.getResources().getString(2132283131, new Object[]{DateFormatFactory.formatDate(date)}));
            }
            // The value 0 is View.VISIBLE, so the resume tap is attached only when the bar is
            // visible at this point.
            if (transferTaskViewHolder.progressBarBg.getVisibility() == 0) {
                transferTaskViewHolder.progressBarBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UploadTaskAdapter.this.toggleBackup(true, transferTaskViewHolder);
                    }
                });
            }
        }
        transferTaskViewHolder.desc.setText(descText.toString());
        transferTaskViewHolder.title.setText(titleText.toString());
        // Runs after the texts above so that a current CompressManager error can replace the
        // description. The replacement is posted, so it lands after this bind, and no toast is
        // shown.
        handleBackupError(CompressManager.getInstance().getErrorCode(), false);
        refreshRightText();
    }

    @Override
    protected void bindFailedView(Context context, Cursor cursor, TransferTaskAdapter.TransferTaskViewHolder transferTaskViewHolder) {
        transferTaskViewHolder.desc.setVisibility(View.VISIBLE);
        transferTaskViewHolder.desc.setTextColor(context.getResources().getColor(R.color.red));
        String localPath = CursorExtKt.getStringOrDefault(cursor, "local_url", "");
        String remotePath = CursorExtKt.getStringOrDefault(cursor, "remote_url", "");
        Integer taskId = CursorExtKt.getIntOrNull(cursor, "_id");
        Integer errorNum = CursorExtKt.getIntOrNull(cursor, "extra_info_num");
        if (taskId == null || errorNum == null) {
            return;
        }
        transferTaskViewHolder.desc.setText(TransferErrorMessagesKt.getErrorMessage(errorNum.intValue(), remotePath));
        boolean clickable;
        // A failed upload into the safe box path for a non-VIP user opens the premium guide when
        // the row content is tapped.
        if (remotePath != null && remotePath.contains("/_pcs_.safebox") && !VipInfoManager.isVip()) {
            transferTaskViewHolder.contentLayout.setOnClickListener(view -> {
                if (context instanceof FragmentActivity) {
                    PremiumGuideFragment.Companion.show(context, ((FragmentActivity) context).getSupportFragmentManager());
                }
            });
            clickable = true;
        } else {
            clickable = false;
        }
        // The checkbox becomes focusable and clickable only in the safe box case above and is
        // turned off for every other failed row.
        transferTaskViewHolder.checkbox.setFocusable(clickable);
        transferTaskViewHolder.checkbox.setClickable(clickable);
        transferTaskViewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_upload);
        // onClick reads these three tags. The id and state must be Integers, since they are cast
        // back without checks.
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_ID, taskId);
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_STATE, Integer.valueOf(106));
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_LOCAL_PATH, localPath);
        transferTaskViewHolder.btnBox.setVisibility(View.VISIBLE);
        transferTaskViewHolder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void bindFinishedView(Context context, Cursor cursor, TransferTaskAdapter.TransferTaskViewHolder transferTaskViewHolder) {
        transferTaskViewHolder.desc.setVisibility(View.VISIBLE);
        // Missing size or date columns default to 0, so the row still binds.
        String sizeText = FileSizeFormatter.formatSize(CursorExtKt.getLongOrDefault(cursor, "size", 0));
        transferTaskViewHolder.desc.setText(sizeText + " " + DateFormatFactory.formatDateTime(CursorExtKt.getLongOrDefault(cursor, "date", 0)));
    }

    @Override
    protected void bindGroupView(View view, int groupPosition) {
        int groupId = (int) getGroupId(groupPosition);
        if (106 == groupId) {
            bindFailedGroupView(view, groupPosition);
        } else if (109 == groupId) {
            super.bindGroupView(view, groupPosition);
            hideSpeedBar(view);
        } else {
            super.bindGroupView(view, groupPosition);
            if (((Integer) getGroup(groupPosition).first).intValue() == 200) {
                bindBackupGroupView(view);
            }
        }
    }

    @Override
    protected void bindPauseView(Context context, Cursor cursor, TransferTaskAdapter.TransferTaskViewHolder transferTaskViewHolder) {
        long offsetSize = CursorExtKt.getLongOrDefault(cursor, "offset_size", 0);
        long size = CursorExtKt.getLongOrDefault(cursor, "size", 0);
        String localPath = CursorExtKt.getStringOrDefault(cursor, "local_url", "");
        Integer taskId = CursorExtKt.getIntOrNull(cursor, "_id");

        if (taskId == null) {
            return;
        }
        transferTaskViewHolder.progressBar.setVisibility(View.VISIBLE);
        String progressLog = "绑定暂停view的时候，进度条可见，进度为：。。。" + transferTaskViewHolder.progressBar.getProgress();
        transferTaskViewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_upload);
        transferTaskViewHolder.desc.setVisibility(View.VISIBLE);
        transferTaskViewHolder.desc.setText(formatDesc(context, offsetSize, size));
        transferTaskViewHolder.taskStatus.setVisibility(View.VISIBLE);
        transferTaskViewHolder.btnBox.setVisibility(View.VISIBLE);
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_ID, taskId);
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_STATE, Integer.valueOf(105));
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_LOCAL_PATH, localPath);
        transferTaskViewHolder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void bindPendingView(Context context, Cursor cursor, TransferTaskAdapter.TransferTaskViewHolder transferTaskViewHolder) {
        // The base binding runs first, and this adds the local path tag that the base class does
        // not set.
        super.bindPendingView(context, cursor, transferTaskViewHolder);
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_LOCAL_PATH, cursor.getString(cursor.getColumnIndex("local_url")));
    }

    @Override
    protected void bindRunningView(Context context, Cursor cursor, TransferTaskAdapter.TransferTaskViewHolder transferTaskViewHolder) {
        Integer taskId = CursorExtKt.getIntOrNull(cursor, "_id");
        if (taskId == null) {
            return;
        }
        this.mRunningTasks.add(taskId);

        long offsetSize = CursorExtKt.getLongOrDefault(cursor, "offset_size", 0);
        long size = CursorExtKt.getLongOrDefault(cursor, "size", 0);
        int progress;
        // Same percent rule as the backup row: a nonzero transfer below 1% shows as 1.
        if (offsetSize > 0 && size > 0) {
            progress = (int) ((offsetSize * 100) / size);
            if (progress <= 0) {
                progress = 1;
            }
        } else {
            progress = 0;
        }
        transferTaskViewHolder.progressBar.setVisibility(View.VISIBLE);
        transferTaskViewHolder.progressBar.setProgress(progress, false);

        String progressLog = "绑定运行view的时候，进度条可见，进度为：。。。" + transferTaskViewHolder.progressBar.getProgress();
        transferTaskViewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_pause);
        transferTaskViewHolder.desc.setVisibility(View.VISIBLE);
        transferTaskViewHolder.desc.setText(formatDesc(context, offsetSize, size));
        TextViewUtils.setLeftDrawable(transferTaskViewHolder.desc, R.drawable.icon_transfer_item_safe);
        long rate = CursorExtKt.getLongOrDefault(cursor, "rate", 0);
        String localPath = CursorExtKt.getStringOrDefault(cursor, "local_url", "");
        if (rate > 0) {
            // With block upload enabled, the rate is split into a part scaled by the VIP upload
            // speed ratio and the remainder, and the HTML text replaces the plain rate set just
            // before. Example: rate 1000 with ratio 0.3 shows 300 and 700.
            if (ConfigBlockUpload.instance.isEnabled()) {
                transferTaskViewHolder.taskStatus.setText(context.getString(2132282680, FileSizeFormatter.formatSize(rate)));
                long uploadSpeedRatio = (long) (((float) rate) * VipInfoManager.getUploadSpeedRatio());
                transferTaskViewHolder.taskStatus.setText(Html.fromHtml(
                        String.format(
                                context.getString(2132283077),
                                FileSizeFormatter.formatSizeWithPrecision(uploadSpeedRatio, 1),
                                FileSizeFormatter.formatSizeWithPrecision(rate - uploadSpeedRatio, 1))));
            } else {
                transferTaskViewHolder.taskStatus.setText(context.getString(2132282680, FileSizeFormatter.formatSize(rate)));
            }
        } else if (rate == 0) {
            transferTaskViewHolder.taskStatus.setText(null);
        }

        transferTaskViewHolder.taskStatus.setVisibility(View.VISIBLE);
        transferTaskViewHolder.btnBox.setVisibility(View.VISIBLE);
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_ID, taskId);
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_STATE, Integer.valueOf(104));
        transferTaskViewHolder.btnBox.setTag(R.id.TAG_LOCAL_PATH, localPath);
        transferTaskViewHolder.btnBox.setOnClickListener(this);
    }

    @Override
    protected void displayImage(int type, RoundedImageView imageView, String path, String serverPath, String fileName, String category) {
        // Only serverPath is loaded. The same placeholder is used while loading and on failure.
        GlideImageLoader.getInstance().loadImageSized(serverPath, imageView, R.drawable.icon_list_image_n, R.drawable.icon_list_image_n, R.drawable.icon_list_image_n, null);
    }

    /**
     * The failed group reports no children, so it never expands. Its count is taken from super in
     * bindFailedGroupView.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (106 == (int) getGroupId(groupPosition)) {
            return 0;
        }
        return super.getChildrenCount(groupPosition);
    }

    @Override
    public int getGroupType(int groupPosition) {
        int groupId = (int) getGroupId(groupPosition);
        if (106 == groupId) {
            return 1;
        }
        if (109 == groupId) {
            return 2;
        }
        return 0;
    }

    @Override
    protected int getIcon(String path, String remoteUrl, String urlAction, String category) {
        return CloudFileConstants.isSafeBoxPath(path) ? R.drawable.safe_box_lock_icon : FileType.getListDrawableId(path);
    }

    /**
     * Counterpart of registerCallbacks, and it removes the same listener instances.
     */
    public void unregisterCallbacks() {
        this.photoBackupManager.removeListener(this.photoListener);
        this.videoBackupManager.removeListener(this.videoListener);
    }

    /**
     * True when a backup stopped in state 3 with error 1 and nothing else is running over mobile
     * data. That holds when both sides stopped this way, or when one side did and the other is
     * disabled or neither in state 2 nor at error 7 or 0. Error 14 on either side also returns
     * true.
     */
    public boolean isWaitingForWifi() {
        if (backupTypeChecker.isPhotoAutoBackup() && photoBackupState == 3 && photoBackupError == 1 && backupTypeChecker.isVideoAutoBackup() && videoBackupState == 3 && videoBackupError == 1) {
            return true;
        }
        if (backupTypeChecker.isPhotoAutoBackup() && photoBackupState == 3 && photoBackupError == 1 && ((videoBackupState != 2 && videoBackupError != 7 && videoBackupError != 0) || !backupTypeChecker.isVideoAutoBackup())) {
            return true;
        }
        if (backupTypeChecker.isVideoAutoBackup() && videoBackupState == 3 && videoBackupError == 1 && ((photoBackupState != 2 && photoBackupError != 7 && photoBackupError != 0) || !backupTypeChecker.isPhotoAutoBackup())) {
            return true;
        }
        if (photoBackupError == 14 || videoBackupError == 14) {
            return true;
        }
        return false;
    }

    /**
     * Adds this adapter to CompressManager, and release removes it.
     */
    public void registerBackupListener() {
        CompressManager.getInstance().addListener(this);
    }

    /**
     * Returns the header label, or null to clear it. A label appears only when some auto backup is
     * enabled and the device is on a connected non-wifi network. A manual stop, a photo error of 7
     * or 0, or a side in state 3 with error 3, 5, 6, 9, 10 or 11 clears it.
     */
    public String getRightText() {
        String stateLog = "判断右上角文案，图片备份状态： " + photoBackupState + " 图片备份错误码： " + photoBackupError;
        if ((new AlbumBackupConfig().isPhotoAutoBackup() || new AlbumBackupConfig().isVideoAutoBackup()) && !NetworkUtils.isWifiConnected(BaseApplication.getInstance2()) && NetworkUtils.isNetworkConnected(BaseApplication.getInstance2())) {
            if (ConfigManager3.getInstance().getBoolean("backup_stop_by_hand", false)) {
                return null;
            }
            if (photoBackupError == 7 || photoBackupError == 0) {
                return null;
            }
            if (photoBackupState == 3 && (photoBackupError == 3 || photoBackupError == 5 || photoBackupError == 6 || photoBackupError == 9 || photoBackupError == 10 || photoBackupError == 11)) {
                return null;
            }
            if (videoBackupState == 3 && (videoBackupError == 3 || videoBackupError == 5 || videoBackupError == 6 || videoBackupError == 9 || videoBackupError == 10 || videoBackupError == 11)) {
                return null;
            }
            // When internet backup is allowed for a type and that type is in state 2, the first
            // label is returned before the later checks.
            if ((ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false) && photoBackupState == 2) || (ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false) && videoBackupState == 2)) {
                return this.context.getString(2132282657);
            }
            // Read without the negations: video internet backup is off, photo backup is enabled in
            // state 3 with error 7 or 0, and video backup is enabled with error 1. The next check
            // is the same with photo and video swapped.
            if (!(ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false) || !backupTypeChecker.isPhotoAutoBackup() || photoBackupState != 3 || ((photoBackupError != 7 && photoBackupError != 0) || !backupTypeChecker.isVideoAutoBackup() || videoBackupError != 1))) {
                return this.context.getString(2132282656);
            }
            if (!(ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false) || !backupTypeChecker.isVideoAutoBackup() || videoBackupState != 3 || ((videoBackupError != 7 && videoBackupError != 0) || !backupTypeChecker.isPhotoAutoBackup() || photoBackupError != 1))) {
                return this.context.getString(2132282656);
            }
            // With neither internet backup key set, the second label is shown. Setting either key
            // clears it.
            if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance2()) || ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false) || ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false)) {
                return null;
            }
            return this.context.getString(2132282656);
        }
        return null;
    }

    @Override
    protected View newFailedGroupView(ViewGroup parent) {
        return mInflater.inflate(R.layout.transfer_list_groupbar_failed, parent, false);
    }

    @Override
    protected View newProcessingGroupView(ViewGroup parent) {
        return mInflater.inflate(R.layout.transfer_list_groupbar_upload_processing, parent, false);
    }

    @Override
    public void onClick(View view) {
        ExcludedPathFinder excludedPathFinder = new ExcludedPathFinder(Account.instance.getSecretKey(), Account.instance.getAccessToken());
        if (view.getId() == R.id.btn_box) {
            Activity activity = this.mActivity;
            if (activity != null && new PermissionChecker(activity).requestIfNeeded(11)) {
                return;
            }
            // The tags are set by the bind methods above. A button without them would throw here
            // on unboxing.
            int taskId = ((Integer) view.getTag(R.id.TAG_ID)).intValue();
            int state = ((Integer) view.getTag(R.id.TAG_STATE)).intValue();
            if (state != 100) {
                if (state == 104) {
                    // handled below like state 100
                } else if (state == 105) {
                    if (!isViewLocked(view)) {
                        startTask(taskId);
                    }
                    return;
                } else if (state == 106) {
                    if (!isViewLocked(view)) {
                        onProcessFailedTask(taskId);
                    }
                    return;
                } else {
                    return;
                }
            }
            excludedPathFinder.pauseTask(taskId);
        }
    }

    private boolean isViewLocked(View view) {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return 3;
    }

    /**
     * Resource id of the status text, handed to the base class.
     */
    @Override
    protected int getStatusTextRes() {
        return 2132282953;
    }

    /**
     * Picks the backup row description for an error code. For codes 0, 1, 4 and 7 the later checks
     * win: the waiting-for-wifi text, then the internet-blocked text, then the network-unavailable
     * text. Codes not listed give an empty buffer, and nothing is posted. The returned buffer is
     * the same one handed to the posted runnable.
     */
    public StringBuffer handleBackupError(int errorCode, boolean showToast) {
        StringBuffer stringBuffer = new StringBuffer();
        String errorLog = "handleAlbumBackupEnd error = " + errorCode;
        switch (errorCode) {
            case 0:
                if (isWaitingForWifi()) {
                    stringBuffer = getBackupStoppedText();
                }
                if (isInternetBackupBlocked() && photoBackupError == 1) {
                    stringBuffer = getFormattedString(this.context.getString(2132279632));
                }
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance2())) {
                    refreshRightText();
                    stringBuffer = getNetworkUnavailableText();
                    break;
                }
                break;
            case 1:
                if (isWaitingForWifi()) {
                    stringBuffer = getBackupStoppedText();
                }
                if (isInternetBackupBlocked() && photoBackupError == 1) {
                    stringBuffer = getFormattedString(this.context.getString(2132279632));
                }
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance2())) {
                    refreshRightText();
                    stringBuffer = getNetworkUnavailableText();
                    break;
                }
                break;
            case 2:
                refreshRightText();
                stringBuffer = getNetworkUnavailableText();
                break;
            case 3:
                stringBuffer = getDisabledText();
                break;
            case 4:
                // On mobile data, error 4 is turned into error 1 for a side whose internet backup
                // key has never been stored. This makes isWaitingForWifi treat it as waiting. A
                // stored false value does not trigger the change.
                if (NetworkUtils.isNetworkConnected(BaseApplication.getInstance2()) && !NetworkUtils.isWifiConnected(BaseApplication.getInstance2())) {
                    if (videoBackupError == 4 && backupTypeChecker.isVideoAutoBackup() && !ConfigManager3.getInstance().contains("key_use_internet_backup_video")) {
                        videoBackupError = 1;
                    }
                    if (photoBackupError == 4 && backupTypeChecker.isPhotoAutoBackup() && !ConfigManager3.getInstance().contains("key_use_internet_backup_photo")) {
                        photoBackupError = 1;
                    }
                }
                if (isWaitingForWifi()) {
                    stringBuffer = getBackupStoppedText();
                }
                if (isInternetBackupBlocked() && photoBackupError == 1) {
                    stringBuffer = getFormattedString(this.context.getString(2132279632));
                }
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance2())) {
                    refreshRightText();
                    stringBuffer = getNetworkUnavailableText();
                    break;
                } else if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance2())) {
                    // These branches apply only on mobile data. When one side has error 4 with
                    // only the other side's internet backup allowed, and the other side stopped in
                    // state 3, one of two formatted texts is chosen. With no internet backup
                    // allowed, the stopped text is used.
                    if (photoBackupError != 4 || ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false) || !ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false) || videoBackupState != 3 || ((videoBackupError != 7 && videoBackupError != 0 && videoBackupError != 2) || photoBackupError == 7)) {
                        if (videoBackupError != 4 || !ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false) || ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false) || photoBackupState != 3 || ((photoBackupError != 7 && photoBackupError != 0 && photoBackupError != 2) || videoBackupError == 7)) {
                            if (!ConfigManager3.getInstance().getBoolean("key_use_internet_backup_photo", false) && !ConfigManager3.getInstance().getBoolean("key_use_internet_backup_video", false)) {
                                stringBuffer = getBackupStoppedText();
                                break;
                            }
                        } else {
                            stringBuffer = getFormattedString("");
                            break;
                        }
                    } else {
                        stringBuffer = getFormattedString(this.context.getString(2132279632));
                        break;
                    }
                }
                break;
            case 5:
                stringBuffer = getPausedText();
                break;
            case 6:
                stringBuffer = getVipStatusText();
                break;
            case 7:
                // When both sides are in state 3, the waiting text is used unless the current
                // description already contains a given resource string. The checks below can still
                // replace it.
                if (photoBackupState == 3 && videoBackupState == 3 && this.backupViewHolder != null) {
                    TextView textView = this.backupViewHolder.desc;
                    if (!(textView == null || textView.getText() == null)) {
                        String descText = this.backupViewHolder.desc.getText().toString();
                        if (!descText.contains(this.context.getResources().getString(2132279571))) {
                            stringBuffer = getWaitingText();
                        }
                    }
                }
                if (isWaitingForWifi()) {
                    stringBuffer = getBackupStoppedText();
                }
                if (isInternetBackupBlocked() && photoBackupError == 1) {
                    stringBuffer = getFormattedString(this.context.getString(2132279632));
                }
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getInstance2())) {
                    refreshRightText();
                    stringBuffer = getNetworkUnavailableText();
                    break;
                }
                break;
            case 11:
                stringBuffer = getAlbumBackupErrorText();
                break;
        }

        // The row is updated only after bindBackupView has cached a holder and only when there is
        // text. The update is posted to the main looper, so listener threads can call this method.
        if (this.backupViewHolder != null && stringBuffer.length() > 0) {
            StringBuffer innerStringBuffer = stringBuffer;
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    UploadTaskAdapter.this.backupViewHolder.desc.setText(innerStringBuffer.toString());
                    String descLog = "因备份中的错误打断的，描述文案为：。。。" + innerStringBuffer.toString();
                    // The row is reset to a resumable state: zero progress, an upload icon, a
                    // hidden rate, and a tap that calls toggleBackup with resume true.
                    UploadTaskAdapter.this.backupViewHolder.progressBar.setVisibility(View.VISIBLE);
                    UploadTaskAdapter.this.backupViewHolder.progressBar.setProgress(0, false);
                    UploadTaskAdapter.this.backupViewHolder.progressBarBg.setVisibility(View.VISIBLE);
                    UploadTaskAdapter.this.backupViewHolder.progressBarBg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UploadTaskAdapter.this.toggleBackup(true, UploadTaskAdapter.this.backupViewHolder);
                        }
                    });
                    UploadTaskAdapter.this.backupViewHolder.btnSrc.setVisibility(View.VISIBLE);
                    UploadTaskAdapter.this.backupViewHolder.btnSrc.setImageResource(R.drawable.transfer_icon_upload);
                    UploadTaskAdapter.this.backupViewHolder.descRate.setVisibility(View.GONE);
                    // Rewrites the title to the no-count text when it contains one resource string
                    // or ends with another. A waiting description together with a title holding
                    // the fixed literal also forces that text.
                    String titleText = UploadTaskAdapter.this.backupViewHolder.title.getText().toString();
                    if (titleText.contains(UploadTaskAdapter.this.context.getResources().getString(2132282896))) {
                        titleText = titleText.replace(UploadTaskAdapter.this.context.getResources().getString(2132282896), UploadTaskAdapter.this.context.getResources().getString(2132282898));
                        UploadTaskAdapter.this.backupViewHolder.title.setText(titleText);
                    } else if (titleText.endsWith(UploadTaskAdapter.this.context.getResources().getString(2132279510))) {
                        titleText = UploadTaskAdapter.this.context.getResources().getString(2132282898);
                        UploadTaskAdapter.this.backupViewHolder.title.setText(titleText);
                    }
                    if (innerStringBuffer.toString().equals(UploadTaskAdapter.this.context.getResources().getString(2132282899)) && titleText.contains("剩余")) {
                        UploadTaskAdapter.this.backupViewHolder.title.setText(UploadTaskAdapter.this.context.getResources().getString(2132282898));
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    long sinceLastClick = currentTimeMillis - UploadTaskAdapter.this.lastClickTime;
                    // The toast is shown only when showToast is true. toggleBackup passes true,
                    // while listener callbacks and bindBackupView pass false and update the row
                    // silently.
                    if (showToast) {
                        SafeToast.makeText(UploadTaskAdapter.this.context, innerStringBuffer.toString(), 1).show();
                    }
                }
            });
        }
        return stringBuffer;
    }

    /**
     * Copies photo backup callbacks into the static photo fields and then refreshes this adapter's
     * row and header label. It keeps a direct adapter field besides the one passed to the
     * WeakBackupListener base.
     */
    private static class PhotoBackupListener extends WeakBackupListener<UploadTaskAdapter> {
        private UploadTaskAdapter adapter;
        PhotoBackupListener(UploadTaskAdapter uploadTaskAdapter) {
            super(uploadTaskAdapter);
            this.adapter = uploadTaskAdapter;
        }

        @Override
        public void onStart(int errorCode) {
            String errorLog = "图片备份，错误码 : " + errorCode;
            String listenerLog = "图片监听 errorNo:" + errorCode;
            UploadTaskAdapter.photoBackupError = errorCode;
            super.onStart(errorCode);
            if (this.adapter != null) {
                this.adapter.handleBackupError(errorCode, false);
                this.adapter.refreshRightText();
            }
        }

        @Override
        protected void onStatusChanged(UploadTaskAdapter uploadTaskAdapter, int state) {
            String stateLog = "图片备份，状态 :  : " + state;
            String listenerLog = "图片监听 onStatusChanged state" + state;
            UploadTaskAdapter.photoBackupState = state;
            if (state == 2 || state == 1) {
                UploadTaskAdapter.photoBackupError = -1;
            }
            if (state == 2 && this.adapter != null) {
                this.adapter.refreshRightText();
            }
        }
    }

    /**
     * Video counterpart of PhotoBackupListener, writing the static video fields.
     */
    private static class VideoBackupListener extends WeakBackupListener<UploadTaskAdapter> {
        private UploadTaskAdapter adapter;
        VideoBackupListener(UploadTaskAdapter uploadTaskAdapter) {
            super(uploadTaskAdapter);
            this.adapter = uploadTaskAdapter;
        }

        @Override
        public void onStart(int errorCode) {
            String errorLog = "视频备份，错误码 : " + errorCode;
            String listenerLog = "视频监听 errorNo:" + errorCode;
            UploadTaskAdapter.videoBackupError = errorCode;
            super.onStart(errorCode);
            if (this.adapter != null) {
                this.adapter.handleBackupError(errorCode, false);
                this.adapter.refreshRightText();
            }
        }

        @Override
        protected void onStatusChanged(UploadTaskAdapter uploadTaskAdapter, int state) {
            String stateLog = "视频备份，状态 :  : " + state;
            String listenerLog = "视频监听 onStatusChanged state" + state;
            UploadTaskAdapter.videoBackupState = state;
            if (state == 2) {
                UploadTaskAdapter.videoBackupError = -1;
            }
            if (state == 2 && this.adapter != null) {
                this.adapter.refreshRightText();
            }
        }
    }
}
