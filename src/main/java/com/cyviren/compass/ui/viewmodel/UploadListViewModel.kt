/*
 * Decides whether the upload list shows a speed-upload bar, and records each time it is shown or
 * closed. One MediatorLiveData merges three sources: a flag for pending backups reaching a
 * remote-configured size, the stored close time, and VIP status. A change in any of them re-runs
 * shouldShowSpeedBar. That check also needs block upload enabled and a persisted show-count string
 * that recordSpeedBarShown updates.
 */
package com.cyviren.compass.ui.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.time.TimeUtils
import com.cyviren.compass.account.Account
import com.cyviren.compass.backup.provider.BackupTaskDao
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.transfer.transmitter.block.ConfigBlockUpload
import com.cyviren.compass.viewmodel.BaseViewModel
import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.guide.isVipUser

@Tag("BackUpViewModel")
class UploadListViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Read once on first use and treated as megabytes, so a value of 50 means 52,428,800 bytes of
     * pending backups.
     */
    private val threshold by lazy {
        RemoteConfigHolder.ConfigStore.getLong("speed_upload_guide_file_size_threshold")
    }

    /**
     * Null VIP info counts as not VIP.
     */
    private val vipLiveData by lazy {
        Transformations.map(VipInfoManager.getVipInfoLiveData()) {
            it?.isVip ?: false
        }
    }

    private val backupFileSumSize: MediatorLiveData<Boolean> by lazy {
        val sourceLiveData = CursorLiveData({ cursor ->
            var fileSize = 0L
            // Sums the size column over every pending backup task row; an empty cursor gives 0.
            cursor.asSequence().forEach {
                fileSize += it.getLong(it.getColumnIndex("size"))
            }
            "backup count = ${cursor.count} size = $fileSize".d()
            fileSize
        }, query = {
            BackupTaskDao(Account.secretKey).queryPendingTasks()
        })
        MediatorLiveData<Boolean>().also {
            it.addSource(sourceLiveData) { fileSize ->
                if (it.value == true) {
                    it.removeSource(sourceLiveData)
                } else {
                    it.value = (fileSize ?: 0) >= threshold * 1024 * 1024
                }
            }
        }
    }

    /**
     * Starts from the persisted close time, or 0 if the bar was never closed, which passes the
     * one-day check.
     */
    private val closeTimeLiveData: MutableLiveData<Long> by lazy {
        MutableLiveData<Long>().also {
            it.value = ConfigManager3.getInstance().getLong("kye_upload_list_speed_bar_close_time", 0)
        }
    }

    /**
     * Each source recomputes from the current values of all three and ignores its own lambda
     * argument. A source that has not emitted yet falls back to 0, false or isVipUser().
     */
    private val showSpeedUploadBarLiveData: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().also { all ->
            all.addSource(closeTimeLiveData) { closeTime ->
                all.value = shouldShowSpeedBar(
                    closeTimeLiveData.value ?: 0,
                    backupFileSumSize.value ?: false,
                    vipLiveData.value ?: isVipUser()
                )
            }
            all.addSource(backupFileSumSize) { size ->
                all.value = shouldShowSpeedBar(
                    closeTimeLiveData.value ?: 0,
                    backupFileSumSize.value ?: false,
                    vipLiveData.value ?: isVipUser()
                )
            }
            all.addSource(vipLiveData) { vip ->
                all.value = shouldShowSpeedBar(
                    closeTimeLiveData.value ?: 0,
                    backupFileSumSize.value ?: false,
                    vipLiveData.value ?: isVipUser()
                )
            }
        }
    }

    val speedBarLiveData: LiveData<Boolean> get() = showSpeedUploadBarLiveData

    private fun canShowSpeedBarToday(): Boolean {
        // Stored as "showCount_todayShowCount_lastShowTime"
        val configValue = ConfigManager3.getInstance().getString(
            "kye_upload_list_speed_bar_times", "")
        val split = configValue.split("_").map {
            it.toLongOrNull() ?: 0
        }
        // An empty or malformed value (anything but three parts) is reset to 0_0_0 and the bar is
        // allowed.
        if (split.isEmpty() || split.size != 3) {
            ConfigManager3.getInstance().putString("kye_upload_list_speed_bar_times", "0_0_0")
            return true
        }
        val showCount = split[0]
        val todayShowCount = split[1]
        val lastTime = split[2]
        // On the day of the last recorded show, up to three shows are allowed. On a later day the
        // bar shows only while fewer than three days have had a show, e.g. 3_1_t with t yesterday
        // returns false.
        return if (TimeUtils.isSameDay(lastTime)) {
            todayShowCount < 3
        } else {
            showCount < 3
        }
    }

    private fun shouldShowSpeedBar(closeTime: Long, backupFileSumSize: Boolean, isVip: Boolean): Boolean {
        // 超过一天
        val isTimeAllow = (System.currentTimeMillis() - closeTime) > 24 * 60 * 60 * 1000
        val enable = ConfigBlockUpload.instance.isEnabled()
        // canShowSpeedBarToday comes last, so its reset of the stored value only runs when every
        // other condition holds.
        return enable && !isVip && isTimeAllow && backupFileSumSize && canShowSpeedBarToday()
    }

    /**
     * Persists the close time and pushes it into closeTimeLiveData, which re-evaluates and hides
     * the bar for a day.
     */
    fun recordSpeedBarClose() {
        val closeTimeValue = System.currentTimeMillis()
        ConfigManager3.getInstance().putLong("kye_upload_list_speed_bar_close_time", closeTimeValue)
        closeTimeLiveData.value = closeTimeValue
    }

    /**
     * 当显示提升速度栏时候记录次数
     */
    fun recordSpeedBarShown() {
        val configValue = ConfigManager3.getInstance().getString(
            "kye_upload_list_speed_bar_times", "")
        val split = configValue.split("_").map {
            it.toLongOrNull() ?: 0
        }
        // A malformed value starts a fresh record of one show on one day.
        if (split.isEmpty() || split.size != 3) {
            ConfigManager3.getInstance().putString("kye_upload_list_speed_bar_times",
                "1_1_${System.currentTimeMillis()}")
            return
        }
        val showCount = split[0]
        val todayShowCount = split[1]
        val lastTime = split[2]
        // The same day bumps only today's count and keeps lastTime. A new day increments
        // showCount, resets today's count to 1 and stamps now, e.g. 1_2_t from yesterday becomes
        // 2_1_now.
        if (TimeUtils.isSameDay(lastTime)) {
            ConfigManager3.getInstance().putString("kye_upload_list_speed_bar_times",
                "${showCount}_${todayShowCount + 1}_${lastTime}")
        } else {
            ConfigManager3.getInstance().putString("kye_upload_list_speed_bar_times",
                "${showCount + 1}_1_${System.currentTimeMillis()}")
        }
    }
}
