/*
 * Describes the document route as an RContext built from its URI, a version string and a
 * descriptor listing each API.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_document

import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.model.RContext

/**
 * The descriptor holds one API entry per DocumentRouteActions method, with parameter types in QUER
 * tags in call order and the result type in RSUT; for example is/file/support/open lists
 * kotlin.String and kotlin.Long and returns kotlin.Boolean.
 */
@Keep
@ModelMarker
class DocumentContextId : RContext(
    "jaldevel://com.jaldevel.drive.document",
    "1.1.0",
    "<CTX><API>get/action/str/document/download||false|false||<RSUT>kotlin.String</RSUT>|null|null|true</API>|<API>get/document/viewer/intent||false|false|<QUER>com.jaldevel.drive.kernel.util.RFile|false|false|null</QUER>|<QUER>android.content.Context|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|<QUER>kotlin.String?|false|false|null</QUER>|<RSUT>android.content.Intent</RSUT>|null|null|true</API>|<API>get/key/for/cloudfile||false|false||<RSUT>kotlin.String</RSUT>|null|null|true</API>|<API>is/file/support/open||false|false|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Long|false|false|null</QUER>|<RSUT>kotlin.Boolean</RSUT>|null|null|true</API>|||</CTX>"
)
