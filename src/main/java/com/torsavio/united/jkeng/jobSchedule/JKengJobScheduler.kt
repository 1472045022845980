package com.torsavio.united.jkeng.jobSchedule

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import java.util.concurrent.TimeUnit

/**
 * The interval is minutes converted in Long arithmetic, e.g. fix = 30 gives 1,800,000 ms; the
 * platform clamps periods below its own minimum.
 */
object JKengJobScheduler {
    /**
     * Schedule a job:启动一个定时任务
     *
     * @param context 上下文对象
     * @param jobId 任务ID(不同的任务需要配置不同的ID)
     * @param fix 定时执行间隔(分钟)
     * @param networkType 请求类型(JobInfo.NETWORK_TYPE_ANY为任意,JobInfo.NETWORK_TYPE_UNMETERED为wifi)
     * @param deviceIdle 设置是否设备空闲时才允许执行
     * @param charging 是否是充电模式
     */
    @SuppressLint("WrongConstant", "NewApi")
    fun schedulePeriodicJob(
        context: Context,
        jobId: Int,
        fix: Int,
        networkType: Int = JobInfo.NETWORK_TYPE_ANY,
        deviceIdle: Boolean = false,
        charging: Boolean = false
    ) {
        // 绑定任务执行类
        val dubiTaskServiceName = ComponentName(context, JKengJobService::class.java)

        // JobInfo.builder 设置任务的 ID 和执行类
        val builder = JobInfo.Builder(jobId, dubiTaskServiceName)

        // JobInfo　调用setPeriodic方法设置任务每隔多久执行一次
        builder.setPeriodic(fix * TimeUnit.MINUTES.toMillis(1L))

        /**
         * 可选。setRequiredNetworkType告知JobScheduler为作业所需的网络类型。
         */
        builder.setRequiredNetworkType(networkType)

        // 可选。如果你需要操作的设备空闲
        builder.setRequiresDeviceIdle(deviceIdle)

        // 可选。如果您需要操作是否只有连接充电器才能存在
        builder.setRequiresCharging(charging)

        // Schedule job
        val scheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler
        // Scheduling an id that is already scheduled replaces the earlier job; without a
        // JobScheduler nothing is scheduled.
        scheduler?.schedule(builder.build())
    }

    /**
     * Cancel job with given job id:取消任务ID
     *
     * @param context 上下文对象
     * @param id 任务ID
     */
    @SuppressLint("WrongConstant", "NewApi")
    fun cancelJob(context: Context, id: Int) {
        val scheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler
        // Cancelling an id with no scheduled job has no effect.
        scheduler?.cancel(id)
    }
}
