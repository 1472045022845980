/*
 * Connects the login module's route actions to the account and QR-scan helpers, and keeps no state
 * of its own. Each LoginRouteActions member forwards to AccountHelper or to a top-level zxing
 * helper. onRoute picks a branch by exact path string. The companion AggregateFactory supplies the
 * URI, an empty event list and a creator lambda.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_login

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.account.util.AccountHelper
import app.route.registry.annotation.ModelMarker
import com.jaldevel.drive.login.zxing.component.openQrCapture
import com.jaldevel.drive.login.zxing.component.openQrCaptureFromFragment
import com.jaldevel.drive.login.zxing.component.parseQrResult
import com.jaldevel.drive.network.base.CommonParameters
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Result
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_login.LoginRouteActions

@ModelMarker
@Keep
class LoginAggregate : Aggregatable, LoginRouteActions {
    /**
     * Both arguments go to openQrCapture unchanged, so any request-code value the helper accepts
     * is allowed.
     */
    override fun activityOpenQrCapture(activity: FragmentActivity, requestCodeRubikParameter: Int) {
        openQrCapture(activity, requestCodeRubikParameter)
    }

    /**
     * This is the Fragment counterpart of activityOpenQrCapture, and it passes the code through
     * the same way.
     */
    override fun fragmentOpenQrCapture(fragment: Fragment, requestCodeRubikParameter: Int) {
        openQrCaptureFromFragment(fragment, requestCodeRubikParameter)
    }

    /**
     * This is a getter with no backing field, so every read calls AccountHelper.getAccessToken
     * again and may give null.
     */
    override val accountUid: String? get() = AccountHelper.getAccessToken()

    /**
     * The nullable result from AccountHelper is returned as is.
     */
    override fun getCommonParameters(context: Context): CommonParameters? = AccountHelper.getCommonParameters(context)

    /**
     * A null from parseQrResult passes straight back to the caller.
     */
    override fun getQrScanResult(data: Intent): String? = parseQrResult(data)

    /**
     * The empty body ignores every event, which matches the empty EVENT_MSGS list.
     */
    override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {
    }

    // Maps a route path to its action; unknown paths are rejected.
    override fun onRoute(path: String, queries: com.lanbevo.route.Queries,
            results: Results) {
        // Paths must match the LoginAggregateId strings exactly. Some of them use hyphens and
        // others use slashes, and any other string, including an empty one, falls to the else
        // branch.
        when (path) {
            "get/common/parameters" -> {
                queries.get(0, null)
                throw NullPointerException()
            }
            "get/account/uid" -> {
                // Reading the property runs the getter, so the value comes from AccountHelper at
                // the moment of routing.
                val accountUid = this.accountUid
                // The value is wrapped in a Result at index 0 even when it is null.
                results.set(0, Result(accountUid))
                throw NullPointerException()
            }
            "activity-open-qr-capture" -> {
                queries.get(0, null)
                throw NullPointerException()
            }
            "fragment-open-qr-capture" -> {
                queries.get(0, null)
                throw NullPointerException()
            }
            "get-qr-scan-result" -> {
                queries.get(0, null)
                throw NullPointerException()
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    @ModelMarker
    @Keep
    companion object : com.lanbevo.context.AggregateFactory() {
        /**
         * This is the same string as the LoginAggregateId URI. The two are written separately, so
         * changing one leaves them out of step.
         */
        override val URI: String = "jaldevel://com.jaldevel.drive.login"

        override val EVENT_MSGS: List<String> = listOf<String>()

        /**
         * Each call of the lambda builds a new LoginAggregate.
         */
        override val CREATOR: () -> Aggregatable = { -> LoginAggregate() }
    }
}
