/*
 * Rates the device from 0 to 100 using five measures: CPU cores times maximum frequency, total
 * RAM, data-partition size, screen pixels and 64-bit ABI support. Each measure is mapped onto
 * 0..100, and the five are averaged with weights 20, 20, 10, 10 and 60. The score is saved in
 * ConfigManager2 and reused. isLowPerformanceDevice compares the score with a remote threshold and
 * keeps the answer for the rest of the process.
 */
package com.cyviren.compass.monitor.performance

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

/**
 * Holds the first answer, so later checks skip both the scoring and the threshold lookup.
 */
private var lowPerformanceCache: Boolean? = null

private fun computeDeviceScore(context: Context): Int {
    val start = System.currentTimeMillis()
    val cacheScore = ConfigManager2.getInstance().getInt("device_performance_score")
    // A stored value in 0..100 skips all measuring, while any other value leads to a fresh
    // computation that is then saved.
    if (cacheScore in 0..100) return cacheScore.d("cacheScore")
    // CPU核心数评分权重为20（总权重120）
    // 支持CPU核心数4-8核，超出的就按照4核、8核计算
    val cpuFreqScope = CpuFrequencyReader().run {
        var cpuCount = this.cpuCount
        // < 4核的统一按照4核计算
        cpuCount = Math.max(cpuCount, 4)
        // > 8核的统一按照8核计算
        cpuCount = Math.min(cpuCount, 8)
        cpuCount.d("cpuCoreCount")
    }
    val maxFreqScope = CpuFrequencyReader().run {
        // 获取当前CPU最大频率平均值
        var averageMaxFreq = this.averageMaxFreq(cpuFreqScope).toFloat() / 1048576f
        // 支持1.9G-3.0G，超出的就按照1.9G、3.0G来计算
        averageMaxFreq = Math.max(averageMaxFreq, 1.9f)
        averageMaxFreq = Math.min(averageMaxFreq, 3.0f)
        averageMaxFreq.d("maxCpuFreq")
    }
    // Cores times frequency ranges from 7.6 to 24 and is mapped linearly onto 0..100. For example,
    // 8 cores at 2.4 give (19.2−7.6)×100/16.4 ≈ 70.7.
    val finalCpuScope = ((Math.min(maxOf(cpuFreqScope * maxFreqScope, 7.6f), 24.0f) - 7.6f) * 100 / 16.4f).d("cpuFreqPerformanceScore")

    // RAM评分权重为20（总权重120）
    val ramScope = ((context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager).run {
        val outInfo = ActivityManager.MemoryInfo()
        // Without the service, totalMem stays 0, is clamped up to 3 GiB and scores 0.
        this?.getMemoryInfo(outInfo)
        var ramSize = outInfo.totalMem
        // 支持3G-12G，超出的就按照3G、12G来计算
        ramSize = Math.max(ramSize, 3 * 1024 * 1024 * 1024L)
        // The divisor is the 9 GiB span of the clamp, and Long division truncates, so 6 GiB scores
        // 100×3/9 = 33.
        ramSize = Math.min(ramSize, 12 * 1024 * 1024 * 1024L)
        ramSize = ramSize.d("ramSize")
        (100L * (ramSize - 3 * 1024 * 1024 * 1024L) / (9663676416L)).d("ramSizeScore")
    })

    // ROM评分权重为10（总权重120）
    val romScope = (Environment.getDataDirectory().run {
        val stat = StatFs(this.path)
        // blockCountLong counts every block, so this is the total partition size, not the free
        // space.
        val availableBlocks = stat.blockCountLong
        val blockSize = stat.blockSizeLong
        var romSize = availableBlocks * blockSize
        // 支持32G-256G，超出的就按照32G、256G来计算
        romSize = Math.max(romSize, 32L * 1024 * 1024 * 1024)
        // The divisor is the 224 GiB span of the clamp, so 128 GiB scores 100×96/224 = 42.
        romSize = Math.min(romSize, 256L * 1024 * 1024 * 1024)
        romSize = romSize.d("romSize")
        (100L * (romSize - 32L * 1024 * 1024 * 1024) / (240518168576L)).d("romSizeScore")
    })

    // PIX评分权重为10（总权重120）
    val pixelsScope = ((context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager).run {
        val metrics = DisplayMetrics()
        this?.defaultDisplay?.getMetrics(metrics)
        // A missing window service leaves 0 pixels, which scores 0. A 1080×2400 screen scores 64
        // after Int truncation.
        var pix = metrics.widthPixels * metrics.heightPixels
        // 支持518400-3725568像素，超出的就按照边界值计算
        if (pix < 518400) {
            pix = 518400
        } else if (pix > 3725568) {
            pix = 3725568
        }
        pix = pix.d("pixels")
        (100 * (pix - 518400) / 3207168).d("pixelsScore")
    })

    // 64位评分权重为60（总权重120）
    val is64BitScope = (if (Build.SUPPORTED_64_BIT_ABIS.isNullOrEmpty()) 0 else 100).d("abiScore")

    // The sum is a Float until toInt truncates it. Scores of 70.7, 33, 42, 64 and 100 give
    // 9134/120 ≈ 76. Without any 64-bit ABI, the total cannot exceed 50.
    val finalScore =
        (20 * finalCpuScope + 20 * ramScope + 10 * romScope + 10 * pixelsScope + 60 * is64BitScope) / 120
    val int = finalScore.toInt()
    ConfigManager2.getInstance().putInt("device_performance_score", int)
    "device score run duration = ${System.currentTimeMillis() - start}  score=$finalScore".d()
    StatisticsLogForMutilFields.getInstance().recordEvent("device_score", finalScore.toString(), finalCpuScope.toString(), ramScope.toString(), romScope.toString(), pixelsScope.toString(), is64BitScope.toString())
    return int
}

fun isLowPerformanceDevice(context: Context): Boolean {
    lowPerformanceCache?.also { return it }
    val deviceScore = computeDeviceScore(context)
    // 阈值由配置决定，评分不高于阈值的机型视为低端机
    val deviceScoreThreshold = RemoteConfigHolder.getInt("low_performance_device_score_threshold")
    // A score equal to the threshold counts as low.
    val result = deviceScore <= deviceScoreThreshold
    lowPerformanceCache = result
    return result
}

/** The check above under the name its callers use. */
object DevicePerformanceChecker {
    /**
     * Lets Java callers call this as a static method of the object.
     */
    @JvmStatic
    fun isLowPerformanceDevice(context: Context): Boolean =
        com.cyviren.compass.monitor.performance.isLowPerformanceDevice(context)
}
