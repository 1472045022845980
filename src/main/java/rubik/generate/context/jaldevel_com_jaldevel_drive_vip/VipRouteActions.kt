/*
 * Declares the operations the membership module must implement. VipContext casts the registry's
 * object to this type and calls these methods with the caller's arguments.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_vip

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.lanbevo.context.RouteActions
import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
interface VipRouteActions : RouteActions {
    /**
     * Unlike the other members, this one has no doc. VipContext forwards its isIgnore argument
     * here unchanged.
     */
    fun hotOpenAdIgnoreNextOne(isIgnore: Boolean)

    /**
     * 是否标记为vip用户
     */
    fun isVip(): Boolean?

    /**
     * 监听Mine页面的会员部分的显示文案变化
     */
    fun observeMineVipTimeSubTitleAndBtnStr(
        fragment: Fragment,
        resultRubikParameter: (Pair<String, String>) -> Unit
    )

    /**
     * 展示自定义toast
     */
    fun showCustomToast(
        activity: Activity?,
        content: CharSequence?,
        delayTime: Long,
        anchor: View?,
        yof: Int,
        gravity: Int
    ): PopupWindow?
}
