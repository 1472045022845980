/*
 * Registers the document module with the routing layer under the same URI as DocumentAggregate's
 * companion, with its own version label and a descriptor of the four routes. Each entry lists
 * query types in the order onRoute reads them, plus an RSUT type matching what that route writes
 * to results. For example, is/file/support/open has kotlin.Boolean.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_document

import androidx.annotation.Keep
import app.route.model.RAggregate
import app.route.registry.annotation.ModelMarker

@Keep
@ModelMarker
class DocumentAggregateId : RAggregate("jaldevel://com.jaldevel.drive.document", "1.1.0-AUTO", "<CTX><API>get/action/str/document/download||false|false||<RSUT>kotlin.String</RSUT>|null|null|true</API>|<API>get/document/viewer/intent||false|false|<QUER>com.jaldevel.drive.kernel.util.RFile|false|false|null</QUER>|<QUER>android.content.Context|false|false|null</QUER>|<QUER>com.jaldevel.drive.cloudfile.io.model.CloudFile|false|false|null</QUER>|<QUER>kotlin.String?|false|false|null</QUER>|<RSUT>android.content.Intent</RSUT>|null|null|true</API>|<API>get/key/for/cloudfile||false|false||<RSUT>kotlin.String</RSUT>|null|null|true</API>|<API>is/file/support/open||false|false|<QUER>kotlin.String|false|false|null</QUER>|<QUER>kotlin.Long|false|false|null</QUER>|<RSUT>kotlin.Boolean</RSUT>|null|null|true</API>|||</CTX>")
