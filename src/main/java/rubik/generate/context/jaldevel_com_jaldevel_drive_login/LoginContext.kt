/*
 * Static facade over the login module's route actions: each companion method fetches a
 * LoginRouteActions implementation from RouteRegistry under URI, then forwards its arguments and
 * result unchanged. Nothing is cached here, so every call repeats the lookup and can throw
 * RContextNotFoundException. Toucher ties a callback to the same URI through TouchBinder, and Uris
 * lists each API's full address.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_login

import android.content.Context
import app.route.touch.TouchBinder
import android.content.Intent

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.jaldevel.drive.network.base.CommonParameters
import com.lanbevo.router.exception.RContextNotFoundException

import app.route.registry.RouteRegistry
import app.route.registry.annotation.ModelMarker

import kotlin.jvm.JvmStatic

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
public class LoginContext {

    @Keep
    @ModelMarker
    public class Toucher(action: () -> Unit) {
        /**
         * bind runs in the constructor, so building a Toucher is what hands action to TouchBinder;
         * holder is kept only so miss can reach the same binding.
         */
        private val holder = TouchBinder.bind(LoginContext.URI, action)
        public fun miss(action: () -> Unit) {
            holder.miss(action)
        }
    }
    @Keep
    @ModelMarker
    public companion object {

        @JvmStatic
        public fun getAccountUid(): String? = LoginContext.getRubikRouteAction().accountUid

        @JvmStatic
        public fun activityOpenQrCapture(activity: FragmentActivity, requestCodeRubikParameter: Int): Unit {
            return LoginContext.getRubikRouteAction().activityOpenQrCapture(activity, requestCodeRubikParameter)
        }

        @JvmStatic
        public fun fragmentOpenQrCapture(fragment: Fragment, requestCodeRubikParameter: Int): Unit {
            return LoginContext.getRubikRouteAction().fragmentOpenQrCapture(fragment, requestCodeRubikParameter)
        }

        @JvmStatic
        public fun getCommonParameters(context: Context): CommonParameters? = LoginContext.getRubikRouteAction().getCommonParameters(context)

        @JvmStatic
        public fun getQrScanResult(data: Intent): String? = LoginContext.getRubikRouteAction().getQrScanResult(data)

        @JvmStatic
        public fun touch(action: () -> Unit): LoginContext.Toucher {
            return LoginContext.Toucher(action)
        }
        /**
         * Key for the registry lookup, the TouchBinder binding and the not-found exception; each
         * Uris value extends it with an API path.
         */
        public const val URI: String = "jaldevel://com.jaldevel.drive.login"

        // Looks up the registered route actions for this context, failing if none is registered.
        private fun getRubikRouteAction(): LoginRouteActions {
            val context = RouteRegistry.createAggregatable(LoginContext.URI)
            // as? turns both a null and an object of another type into null, so either case ends
            // in RContextNotFoundException rather than a ClassCastException.
            return (context as? LoginRouteActions) ?: throw RContextNotFoundException(LoginContext.URI)
        }
    }

    @Keep
    @ModelMarker
    public object Uris {
        public const val ACTIVITY_OPEN_QR_CAPTURE: String = "jaldevel://com.jaldevel.drive.login/activity-open-qr-capture"

        public const val FRAGMENT_OPEN_QR_CAPTURE: String = "jaldevel://com.jaldevel.drive.login/fragment-open-qr-capture"

        public const val GET_ACCOUNT_UID: String = "jaldevel://com.jaldevel.drive.login/get/account/uid"

        public const val GET_COMMON_PARAMETERS: String = "jaldevel://com.jaldevel.drive.login/get/common/parameters"

        public const val GET_QR_SCAN_RESULT: String = "jaldevel://com.jaldevel.drive.login/get-qr-scan-result"
    }
}
