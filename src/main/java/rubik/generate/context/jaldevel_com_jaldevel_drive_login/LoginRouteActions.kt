/*
 * Contract that the login module implements and LoginContext calls: LoginContext casts whatever
 * RouteRegistry returns for its URI to this interface, so an implementation must extend it to be
 * reachable.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_login

import android.content.Context
import android.content.Intent

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.jaldevel.drive.network.base.CommonParameters
import com.lanbevo.context.RouteActions

import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
@Suppress(
     "EXTENSION_SHADOWED_BY_MEMBER"
    ,"TYPE_PARAMETER_AS_REIFIED"
    ,"DEPRECATED_TYPE_PARAMETER_SYNTAX"
    ,"UnusedImport"
    ,"ReplaceGetOrSet"
    ,"NOTHING_TO_INLINE"
    ,"LocalVariableName"
    ,"USELESS_CAST"
    ,"RedundantVisibilityModifier"
)
public interface LoginRouteActions : RouteActions {

    /**
     * Read on every LoginContext.getAccountUid call; a null value is returned to the caller as is.
     */
    public val accountUid: String?

    public fun activityOpenQrCapture(activity: FragmentActivity, requestCodeRubikParameter: Int): Unit

    public fun fragmentOpenQrCapture(fragment: Fragment, requestCodeRubikParameter: Int): Unit

    public fun getCommonParameters(context: Context): CommonParameters?

    public fun getQrScanResult(data: Intent): String?
}
