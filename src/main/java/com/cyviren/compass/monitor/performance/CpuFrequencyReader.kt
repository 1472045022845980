/*
 * Reads CPU facts from the Linux sysfs tree. cpuCount counts the per-core directories, and
 * averageMaxFreq reads each core's maximum-frequency file by index and averages the cores it could
 * read. The two are independent, and missing or unreadable frequency files count as zero for that
 * core instead of throwing.
 */
package com.cyviren.compass.monitor.performance

import com.torsavio.kotlin.extension.e
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

class CpuFrequencyReader {
    /**
     * 判断是否为CPU文件
     * @param file 文件对象
     * @return 是否为CPU文件
     */
    private fun isCpuDirectory(file: File?): Boolean {
        val cpuFileName = file?.name ?: return false
        if (cpuFileName.isNullOrBlank()) return false

        val pattern = try {
            Pattern.compile("cpu\\d")
        } catch (e: PatternSyntaxException) {
            e.e()
            null
        } ?: return false
        // Only names of "cpu" followed by exactly one digit match, so "cpu3" counts while
        // "cpufreq" and "cpuidle" do not.
        return pattern.matcher(cpuFileName).matches()
    }

    /**
     * 读取CPU频率
     * @param cpuIndex CPU索引
     * @return CPU频率
     */
    private fun readCpuMaxFreq(cpuIndex: Int): Int {
        val cpuFreqFilePath = "/sys/devices/system/cpu/cpu$cpuIndex/cpufreq/cpuinfo_max_freq"
        var freqStr = ""
        try {
            FileReader(cpuFreqFilePath).use { fileReader ->
                val maxReader = BufferedReader(fileReader)
                // Keeps the first line with surrounding spaces and control characters trimmed; if
                // the file is missing or unreadable, freqStr stays empty and the method returns 0.
                freqStr = maxReader.readLine().trim { it <= ' ' }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return freqStr.toIntOrNull() ?: 0
    }

    /**
     * 计算CPU频率平均数
     * @param cpuNum CPU数量
     * @return CPU频率平均数
     */
    fun averageMaxFreq(cpuNum: Int): Long {
        var freqSum = 0L
        var readNum = 0

        // Example: four cores reading 1800000, 0, 2400000 and 0 give readNum 2 and an average of
        // 4200000 / 2 = 2100000, because zero readings are skipped rather than lowering the
        // average.
        for (i in 0 until cpuNum) {
            val max = readCpuMaxFreq(i)
            if (max > 0) {
                readNum++
                freqSum += max
            }
        }
        // Returns 0 when no core could be read, which also avoids dividing by zero.
        return if (cpuNum == 0 || readNum == 0) 0 else freqSum / readNum
    }

    /**
     * Lists the directory again on every access; a null listing gives 0.
     */
    val cpuCount: Int
        get() = File("/sys/devices/system/cpu/").listFiles(FileFilter { isCpuDirectory(it) })?.size ?: 0

}
