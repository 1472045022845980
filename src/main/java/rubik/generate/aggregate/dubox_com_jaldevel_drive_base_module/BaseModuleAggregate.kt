package rubik.generate.aggregate.dubox_com_jaldevel_drive_base_module

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.jaldevel.drive.basemodule.statistics.InstallPermissionStatistics
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Result
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_base_module.BaseModuleRouteActions

/**
 * The base module's routes (BaseModuleContext): the install-permission dialog statistics of
 * InstallPermissionStatistics and the multi-field count statistics.
 */
@Keep
@ModelMarker
class BaseModuleAggregate : Aggregatable, BaseModuleRouteActions {

    override fun statKeyIgnoreHotOpenAdPv(): String? = InstallPermissionStatistics.getIgnoreHotOpenAdPvKey()

    override fun statOnRequestDialogOkClicked(mType: Int) =
        InstallPermissionStatistics.logInstallRequestKnowClick(mType)

    override fun statOnResultDialogCancelClicked(mType: Int) =
        InstallPermissionStatistics.logInstallResultCancelClick(mType)

    override fun statOnResultDialogOkClicked(mType: Int) =
        InstallPermissionStatistics.logInstallResultConfirmClick(mType)

    override fun statShowPermissionRequestDialog(mType: Int) =
        InstallPermissionStatistics.logInstallRequestDialogShow(mType)

    override fun statShowPermissionResultDialog(mType: Int) =
        InstallPermissionStatistics.logInstallResultDialogShow(mType)

    override fun statSuccessAddDozeWhiteList() = InstallPermissionStatistics.logDozeWhiteListAdded()

    /** Counts the event [op], with [other] as its extra fields. */
    override fun statsMultiFieldsUpdateCount(op: String, other: Array<String>?) {
        StatisticsLogForMutilFields.getInstance().logEvent(op, *(other ?: emptyArray()))
    }

    // The paths are BaseModuleContext.Uris without the module URI; arguments are read by position.
    override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: Results) {
        when (path) {
            "stat/key/ignore/hot/open/ad/pv" -> results.set(0, Result(statKeyIgnoreHotOpenAdPv()))
            "stat/on/request/dialog/ok/clicked" -> statOnRequestDialogOkClicked(queries.get(0, null) as Int)
            "stat/on/result/dialog/cancel/clicked" -> statOnResultDialogCancelClicked(queries.get(0, null) as Int)
            "stat/on/result/dialog/ok/clicked" -> statOnResultDialogOkClicked(queries.get(0, null) as Int)
            "stat/show/permission/request/dialog" -> statShowPermissionRequestDialog(queries.get(0, null) as Int)
            "stat/show/permission/result/dialog" -> statShowPermissionResultDialog(queries.get(0, null) as Int)
            "stat/success/add/doze/white/list" -> statSuccessAddDozeWhiteList()
            "stats/multi/fields/update/count" -> {
                @Suppress("UNCHECKED_CAST")
                statsMultiFieldsUpdateCount(queries.get(0, null) as String, queries.get(1, null) as Array<String>?)
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {
    }

    @Keep
    @ModelMarker
    companion object : com.lanbevo.context.AggregateFactory() {

        override val CREATOR: () -> Aggregatable = { BaseModuleAggregate() }

        override val EVENT_MSGS = emptyList<String>()

        /** Must equal BaseModuleContext.URI. */
        override val URI = "jaldevel://com.jaldevel.drive.base_module"
    }
}
