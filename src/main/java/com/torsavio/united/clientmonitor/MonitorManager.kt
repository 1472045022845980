/*
 * Holds the account and monitor parameters that monitors read each time they report, starting from
 * the createDefault values until init or setAccountParam replace them. init stores the monitor
 * parameters, registers a new ActivityMonitorCallback on the application and then stores the
 * account parameters. start begins cold launch detection. The fields are volatile, so a value
 * written on one thread is seen by readers on any other thread.
 */
package com.torsavio.united.clientmonitor

import android.app.Application
import com.torsavio.united.clientmonitor.monitor.LaunchMonitor
import com.torsavio.united.clientmonitor.param.AccountParam
import com.torsavio.united.clientmonitor.param.IReport
import com.torsavio.united.clientmonitor.param.MonitorParam
import java.util.concurrent.Executor

object MonitorManager {

    @Volatile
    private var accountParam = AccountParam.createDefault()

    @Volatile
    private var monitorParam = MonitorParam.createDefault()

    val accountParamValue get() = accountParam

    val monitorParamValue get() = monitorParam

    /**
     * Read from monitorParam on each access, so after init all reports go through the new
     * parameters' report.
     */
    val report: IReport get() = monitorParam.report

    fun start() {
        LaunchMonitor.startColdLaunchDetect()
    }

    fun init(context: Application, param: MonitorParam, accountParam: AccountParam, pExecutor: Executor) {
        monitorParam = param
        context.registerActivityLifecycleCallbacks(ActivityMonitorCallback())
        setAccountParam(accountParam)
    }

    fun setAccountParam(param: AccountParam) {
        accountParam = param
    }
}
