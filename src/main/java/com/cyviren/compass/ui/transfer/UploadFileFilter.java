/*
 * Sorts files chosen for upload into four counters and afterwards shows one summary toast. The
 * caller runs shouldUpload on each candidate: only existing, non-empty files within the size limit
 * return true, and every other non-null file raises one counter. reset then turns the counters
 * into a message and posts an add-task toast to the main thread. The toast can open the transfer
 * list and can host a native ad. An UploadVideoGuideStrategy supplies the filter mode, the
 * large-file allowance read at construction, and the canUpload/paused operations that two methods
 * forward to.
 */
package com.cyviren.compass.ui.transfer;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.component.FromJavaApisKt;
import com.jaldevel.drive.kernel.android.util.network.NetworkUtils;
import com.jaldevel.drive.kernel.system.MainThreadHandler;
import com.jaldevel.drive.kernel.util.RFile;
import com.jaldevel.drive.transfer.base.IUploadFilterable;
import com.cyviren.compass.ActivityLifecycleManager;
import com.cyviren.compass.BaseApplication;
import com.cyviren.compass.JaldevelApplication;
import com.cyviren.compass.ads.AdManager;
import com.cyviren.compass.base.utils.WifiOnlySetting;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;
import com.cyviren.compass.statistics.StatisticsReporter;
import com.cyviren.compass.util.toast.UploadToastKt;
import com.cyviren.compass.vip.scene2.UploadVideoGuideStrategy;
import com.cyviren.compass.vip.strategy.i.IFileUploadSceneStrategy;
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter;

public class UploadFileFilter implements IUploadFilterable {
    private final int totalCount;
    // 不存在或大小为0的文件计数
    private int emptyFileCount = 0;
    // 超过大小上限的文件计数
    private int oversizedCount = 0;
    // 没有问题的文件计数
    private int acceptedCount = 0;
    // 文件夹计数，不加入上传任务
    private int directoryCount = 0;
    /**
     * Read once from isUploadPaused in the constructor; later setEnabled calls change the strategy
     * but not this field.
     */
    private boolean allowLargeFiles = false;
    private IFileUploadSceneStrategy uploadStrategy;

    public UploadFileFilter(int totalCount) {
        uploadStrategy = new UploadVideoGuideStrategy();
        this.totalCount = totalCount;
        allowLargeFiles = uploadStrategy.isUploadPaused();
        // Counters are cleared only here, so reset reports every shouldUpload call made since
        // construction.
        resetCounters();
    }

    @Override
    public int getFilterMode() {
        return uploadStrategy.getUploadType();
    }

    @Override
    public void reset() {
        // The message is built on the calling thread before posting, so it reflects the counters
        // at this moment.
        final String msg = buildToastMessage();
        // The first callback opens the transfer list in the top activity; both callbacks return
        // null to satisfy the Kotlin function type.
        MainThreadHandler.getInstance().post(() -> UploadToastKt.showAddTaskToast(msg, () -> {
            FromJavaApisKt.openTransferListTab(ActivityLifecycleManager.getTopActivity());
            return null;
        }, adContainer -> {
            MonitoredAdPresenter uploadToastAd = AdManager.INSTANCE.getUploadToastNativeAd();
            Activity activity = ActivityLifecycleManager.getTopActivity();
            // The ad is filled only when the top activity is a FragmentActivity and show(true)
            // returns true; the container becomes visible only then.
            if (activity instanceof FragmentActivity) {
                    if (uploadToastAd.show(true)) {
                            StatisticsReporter.reportDisplay("upload_toast_ad_show");
                            adContainer.setVisibility(View.VISIBLE);
                            uploadToastAd.showInLayout((FragmentActivity) activity, adContainer, null);
                        }
            }
            return null;
        }));
    }

    // 根据各类文件计数选择提示文案
    private String buildToastMessage() {
        String errorMsg = "";
        int strId = 0;
        // When every file is accepted, a hint appears only on a usable non-Wi-Fi network with
        // Wi-Fi-only off; otherwise the message is empty. totalCount 0 with no files also lands
        // here.
        if (acceptedCount == totalCount) {
            // 用户前端无明确提示，说明全部可以传输
            if (NetworkUtils.isNetworkAvailable(JaldevelApplication.getJaldevelInstance())
                    && !NetworkUtils.isWifi(JaldevelApplication.getJaldevelInstance())
                    && !WifiOnlySetting.isWifiOnly()) {
                // 非WiFi网络且未开启仅WiFi传输
                strId = 2132282634;
            }
        } else if (acceptedCount == 0) {
            // 前端未选取有效文件，且未添加传输任务
            if (emptyFileCount != 0 && oversizedCount != 0 && directoryCount != 0) {
                // Each combination of two or three skipped categories has its own message.
                strId = 2132282945;
            } else if (emptyFileCount != 0 && oversizedCount != 0 && directoryCount == 0) {
                strId = 2132282946;
            } else if (emptyFileCount != 0 && oversizedCount == 0 && directoryCount != 0) {
                strId = 2132282939;
            } else if (emptyFileCount == 0 && oversizedCount != 0 && directoryCount != 0) {
                strId = 2132282942;
            } else {
                // Here at most one category is nonzero; it gets a message only if it covers every
                // file. With 3 files of which 2 were missing and 1 was null, no id is chosen.
                if (emptyFileCount == totalCount) {
                    strId = 2132282932;
                }
                if (oversizedCount == totalCount) {
                    strId = 2132282933;
                }
                if (directoryCount == totalCount) {
                    strId = 2132282931;
                }
            }
        } else {
            // 部分文件添加了传输任务
            if (emptyFileCount != 0 && oversizedCount != 0 && directoryCount != 0) {
                // Each nonzero combination of skipped categories picks its own message; if all
                // three are 0 (only nulls were skipped), no message is shown.
                strId = 2132282944;
            } else if (emptyFileCount != 0 && oversizedCount != 0 && directoryCount == 0) {
                strId = 2132282943;
            } else if (emptyFileCount != 0 && oversizedCount == 0 && directoryCount != 0) {
                strId = 2132282938;
            } else if (emptyFileCount == 0 && oversizedCount != 0 && directoryCount != 0) {
                strId = 2132282941;
            } else if (emptyFileCount == 0 && oversizedCount == 0 && directoryCount != 0) {
                strId = 2132282936;
            } else if (emptyFileCount == 0 && oversizedCount != 0 && directoryCount == 0) {
                strId = 2132282940;
            } else if (emptyFileCount != 0 && oversizedCount == 0 && directoryCount == 0) {
                strId = 2132282937;
            }
        }
        // Statistics are recorded on each reset while any file was over the limit.
        if (oversizedCount > 0) {
            StatisticsLogForMutilFields.getInstance().updateCount("upload_file_too_large");
            StatisticsReporter.reportEvent("upload_file_too_large");
        }
        // strId 0 means no message, so the toast receives an empty string.
        if (strId != 0) {
            errorMsg = BaseApplication.getInstance2().getString(strId);
        }
        return errorMsg;
    }

    @Override
    public boolean shouldUpload(RFile rf) {
        // A null file is rejected without touching any counter, so counters can sum to less than
        // totalCount.
        if (rf == null) {
            return false;
        }
        if (!rf.exists()) {
            emptyFileCount++;
        } else if (rf.isDirectory2()) {
            directoryCount++;
        } else {
            // A zero-length file counts as empty, the same as a missing one.
            if (0 == rf.length()) {
                emptyFileCount++;
            } else {
                // 4GB
                if (!allowLargeFiles && rf.length() > 4294967296L) {
                    // The limit is 4294967296 bytes (2^32); a file of exactly that size is
                    // accepted because the test is strict.
                    oversizedCount++;
                } else {
                    acceptedCount++;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isFiltered(RFile rf) {
        // Forwards to the strategy's canUpload.
        return uploadStrategy.canUpload(rf);
    }

    @Override
    public void setEnabled(Boolean enabled) {
        // Forwards to the strategy's setUploadPaused.
        uploadStrategy.setUploadPaused(enabled);
    }

    private void resetCounters() {
        emptyFileCount = 0;
        oversizedCount = 0;
        acceptedCount = 0;
        directoryCount = 0;
    }
}
