/*
 * Declares the login module's route descriptor through the RAggregate constructor.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_login

import androidx.annotation.Keep
import app.route.model.RAggregate
import app.route.registry.annotation.ModelMarker

/**
 * The five API paths here match the five branches of LoginAggregate.onRoute. get/account/uid has
 * no QUER entries, like the accountUid property. The two open-qr entries have no RSUT entry, like
 * their Unit-returning functions.
 */
@ModelMarker
@Keep
class LoginAggregateId : RAggregate("jaldevel://com.jaldevel.drive.login", "1.1.0-AUTO",
    "<CTX><API>activity-open-qr-capture||false|false|<QUER>androidx.fragment.app.FragmentActivity|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>fragment-open-qr-capture||false|false|<QUER>androidx.fragment.app.Fragment|false|false|null</QUER>|<QUER>kotlin.Int|false|false|null</QUER>|null|null|null|false</API>|<API>get-qr-scan-result||false|false|<QUER>android.content.Intent|false|false|null</QUER>|<RSUT>kotlin.String?</RSUT>|null|null|true</API>|<API>get/account/uid||false|false||<RSUT>kotlin.String</RSUT>|null|null|true</API>|<API>get/common/parameters||false|false|<QUER>android.content.Context|false|false|null</QUER>|<RSUT>com.jaldevel.drive.network.base.CommonParameters</RSUT>|null|null|true</API>|||</CTX>")
