/*
 * Gives other modules static access to the membership module's routes. Each companion method
 * fetches the VipRouteActions implementation registered under URI and passes its arguments through
 * unchanged, returning whatever the implementation returns. Toucher attaches callbacks to the same
 * URI through TouchBinder, and Uris holds the full route string for each method.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_vip

import android.app.Activity
import app.route.touch.TouchBinder
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import app.route.registry.RouteRegistry
import com.lanbevo.router.exception.RContextNotFoundException
import app.route.registry.annotation.ModelMarker

/**
 * 会员模块
 */
@Keep
@ModelMarker
class VipContext {
    @Keep
    @ModelMarker
    companion object {

        const val URI = "jaldevel://com.jaldevel.drive.vip"

        private fun getRubikRouteAction(): VipRouteActions = (
                RouteRegistry.createAggregatable(URI)
                        as? VipRouteActions
                        ?: throw RContextNotFoundException(URI)
                )

        /**
         * 仅忽略一次热开屏广告的标记
         */
        @JvmStatic
        fun hotOpenAdIgnoreNextOne(isIgnore: Boolean) {
            getRubikRouteAction().hotOpenAdIgnoreNextOne(isIgnore)
        }


        /**
         * 是否标记为vip用户
         */
        @JvmStatic
        fun isVip(): Boolean? {
            // A null from the implementation is passed back as is, so callers must handle null
            // separately from false.
            return getRubikRouteAction().isVip()
        }


        /**
         * 监听Mine页面的会员部分的显示文案变化
         */
        @JvmStatic
        fun observeMineVipTimeSubTitleAndBtnStr(
            fragment: Fragment,
            resultRubikParameter: (Pair<String, String>) -> Unit
        ) {
            getRubikRouteAction().observeMineVipTimeSubTitleAndBtnStr(fragment, resultRubikParameter)
        }


        /**
         * 展示自定义toast
         */
        @JvmStatic
        fun showCustomToast(
            activity: Activity?,
            content: CharSequence?,
            delayTime: Long,
            anchor: View?,
            yof: Int,
            gravity: Int
        ): PopupWindow? {
            // The PopupWindow, or null, comes straight from the implementation; yof and gravity
            // are forwarded without checks.
            return getRubikRouteAction().showCustomToast(activity, content, delayTime, anchor, yof, gravity)
        }


        @JvmStatic
        fun touch(action: () -> Unit): Toucher {
            return Toucher(action)
        }
    }

    @Keep
    @ModelMarker
    class Toucher(action: () -> Unit) {
        private val holder = TouchBinder.bind(URI, action)
        fun miss(action: () -> Unit) {
            holder.miss(action)
        }
    }

    @Keep
    @ModelMarker
    object Uris {
        /**
         * 仅忽略一次热开屏广告的标记
         */
        const val HOT_OPEN_AD_IGNORE_NEXT_ONE = "$URI/hot_open_ad/ignore_next_one"

        /**
         * 是否标记为vip用户
         */
        const val IS_VIP = "$URI/is_vip"

        /**
         * 监听Mine页面的会员部分的显示文案变化
         */
        const val OBSERVE_MINE_VIP_TIME_SUB_TITLE_AND_BTN_STR = "$URI/observe/mine/vip_time_sub_title_and_btn_str"

        /**
         * 展示自定义toast
         */
        const val SHOW_CUSTOM_TOAST = "$URI/show/custom/toast"

    }
}
