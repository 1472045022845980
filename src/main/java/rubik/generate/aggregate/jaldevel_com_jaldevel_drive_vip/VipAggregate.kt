/*
 * Routes four VIP paths to local methods, each of which forwards to a function imported from
 * com.cyviren.compass.vip.guide. onRoute matches the path string and casts indexed queries to each
 * method's parameter types. For is_vip and show/custom/toast it stores the return value at result
 * index 0, while the other two paths set no result. Unknown paths throw BadPathOrVersionException.
 * The companion object supplies the creator lambda, an empty event list and the URI.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_vip

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import app.route.registry.annotation.ModelMarker
import com.cyviren.compass.vip.guide.isVipUser
import com.cyviren.compass.vip.guide.observeVipInfo
import com.cyviren.compass.vip.guide.setAdSwitch
import com.cyviren.compass.vip.guide.showGuidePopup
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_vip.VipRouteActions

@Keep
@ModelMarker
class VipAggregate : Aggregatable, VipRouteActions {

    /**
     * Passes the flag unchanged to setAdSwitch. This class keeps no fields, so nothing is stored
     * here.
     */
    override fun hotOpenAdIgnoreNextOne(isIgnore: Boolean) {
        setAdSwitch(isIgnore)
    }

    override fun isVip(): Boolean? {
        return isVipUser()
    }

    override fun observeMineVipTimeSubTitleAndBtnStr(
        fragment: Fragment,
        resultRubikParameter: (Pair<String, String>) -> Unit
    ) {
        observeVipInfo(fragment, resultRubikParameter)
    }

    // Dispatches a route path to its action, reading the arguments from the queries by index
    override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: com.lanbevo.route.Results) {
        when (path) {
            "is_vip" -> {
                // isVip() may return null, and that is passed on as is.
                results.set(
                    0,
                    com.lanbevo.route.Result(
                        isVip()
                    )
                )
            }
            "hot_open_ad/ignore_next_one" -> {
                // Query 0 must be a non-null Boolean. Null or any other type makes the cast throw
                // before setAdSwitch runs.
                hotOpenAdIgnoreNextOne(
                    isIgnore = queries.get(
                        0,
                        null
                    ) as Boolean
                )
            }
            "observe/mine/vip_time_sub_title_and_btn_str" -> {
                // Query 0 is the Fragment and query 1 is the callback. At runtime the function
                // cast only checks that the value is a one-argument function, because generic
                // parameter types are erased.
                observeMineVipTimeSubTitleAndBtnStr(
                    fragment = queries.get(
                        0,
                        null
                    ) as Fragment,
                    resultRubikParameter = queries.get(
                        1,
                        null
                    ) as (Pair<String, String>) -> Unit
                )
            }
            "show/custom/toast" -> {
                // Six queries are read in order: activity 0, content 1, delayTime 2, anchor 3, yof
                // 4, gravity 5. The delayTime, yof and gravity casts are non-null and throw on
                // null. The returned PopupWindow, possibly null, goes to result 0.
                results.set(
                    0,
                    com.lanbevo.route.Result(
                showCustomToast(
                    activity = queries.get(
                        0,
                        null
                    ) as Activity?,
                    content = queries.get(
                        1,
                        null
                    ) as CharSequence?,
                    delayTime = queries.get(
                        2,
                        null
                    ) as Long,
                    anchor = queries.get(
                        3,
                        null
                    ) as View?,
                    yof = queries.get(
                        4,
                        null
                    ) as Int,
                    gravity = queries.get(
                        5,
                        null
                    ) as Int
                )
                    )
                )
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    /**
     * Returns exactly what showGuidePopup returns, so route callers get that popup or null.
     */
    override fun showCustomToast(
        activity: Activity?,
        content: CharSequence?,
        delayTime: Long,
        anchor: View?,
        yof: Int,
        gravity: Int
    ): PopupWindow? {
        return showGuidePopup(activity, content, delayTime, anchor, yof, gravity)
    }

    override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {
    }

    @Keep
    @ModelMarker
    companion object : com.lanbevo.context.AggregateFactory() {

        /**
         * Builds a fresh VipAggregate on every call. With no fields, instances are
         * interchangeable.
         */
        override val CREATOR: () -> Aggregatable = { VipAggregate() }

        override val EVENT_MSGS = emptyList<String>()

        /**
         * Same URI string as in VipAggregateId.
         */
        override val URI = "jaldevel://com.jaldevel.drive.vip"
    }

}
