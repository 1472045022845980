/*
 * Contract that the DocumentContext facade casts the registry's object to; its four methods match
 * the facade's forwarding functions and the four API entries in DocumentContextId.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_document

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.RFile
import com.lanbevo.context.RouteActions

@Keep
@ModelMarker
interface DocumentRouteActions : RouteActions {

    /**
     * Every result is nullable, and the facade returns it to its caller untouched.
     */
    fun getActionStrDocumentDownload(): String?

    fun getDocumentViewerIntent(
        localFile: RFile,
        context: Context,
        cloudFile: CloudFile,
        from: String?,
    ): Intent?

    fun getKeyForCloudfile(): String?

    fun isFileSupportOpen(fileName: String, size: Long): Boolean?
}
