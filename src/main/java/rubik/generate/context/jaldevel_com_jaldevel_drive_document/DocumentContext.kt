/*
 * Static facade over the document route: each companion function looks up the DocumentRouteActions
 * registered under URI and forwards its arguments unchanged, returning whatever that object
 * returns. The lookup runs again on every call, so nothing is cached, and a missing or mistyped
 * registration surfaces as RContextNotFoundException at the call site. Uris lists one address per
 * forwarded action, and Toucher binds a callback to URI through TouchBinder.
 */
package rubik.generate.context.jaldevel_com_jaldevel_drive_document

import android.content.Context
import app.route.touch.TouchBinder
import android.content.Intent
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import app.route.registry.RouteRegistry
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.RFile
import com.lanbevo.router.exception.RContextNotFoundException
import com.lanbevo.router.exception.RubikNotInitException

@Keep
@ModelMarker
class DocumentContext {

    @Keep
    @ModelMarker
    companion object {

        /**
         * Shared key for the registry lookup and for TouchBinder; it must stay equal to the URI in
         * DocumentContextId and to the prefix of every Uris constant.
         */
        const val URI = "jaldevel://com.jaldevel.drive.document"

        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun getActionStrDocumentDownload(): String? {
            return getRubikRouteAction().getActionStrDocumentDownload()
        }

        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun getDocumentViewerIntent(
            localFile: RFile,
            context: Context,
            cloudFile: CloudFile,
            from: String?,
        ): Intent? {
            return getRubikRouteAction().getDocumentViewerIntent(localFile, context, cloudFile, from)
        }

        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun getKeyForCloudfile(): String? {
            return getRubikRouteAction().getKeyForCloudfile()
        }

        /**
         * The nullable Boolean is passed through as returned, so callers must handle null as well
         * as true and false.
         */
        @JvmStatic
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        fun isFileSupportOpen(fileName: String, size: Long): Boolean? {
            return getRubikRouteAction().isFileSupportOpen(fileName, size)
        }

        @JvmStatic
        fun touch(action: () -> Unit): Toucher = Toucher(action)

        // Looks up the route actions registered for this context's URI.
        @Throws(RContextNotFoundException::class, RubikNotInitException::class)
        private fun getRubikRouteAction(): DocumentRouteActions {
            // Two failures map to the same exception: createAggregatable returning null, and a
            // returned object that does not implement DocumentRouteActions.
            return (RouteRegistry.createAggregatable(URI)
                ?: throw RContextNotFoundException(URI)) as? DocumentRouteActions
                ?: throw RContextNotFoundException(URI)
        }
    }

    /**
     * Each constant is URI plus the path of one API entry in DocumentContextId; nothing in this
     * class reads them.
     */
    @Keep
    @ModelMarker
    object Uris {

        const val GET_ACTION_STR_DOCUMENT_DOWNLOAD = "jaldevel://com.jaldevel.drive.document/get/action/str/document/download"

        const val GET_DOCUMENT_VIEWER_INTENT = "jaldevel://com.jaldevel.drive.document/get/document/viewer/intent"

        const val GET_KEY_FOR_CLOUDFILE = "jaldevel://com.jaldevel.drive.document/get/key/for/cloudfile"

        const val IS_FILE_SUPPORT_OPEN = "jaldevel://com.jaldevel.drive.document/is/file/support/open"
    }

    @Keep
    @ModelMarker
    class Toucher(action: () -> Unit) {

        /**
         * Binding happens as soon as a Toucher is built; the holder is kept so that miss can pass
         * a second action to it later.
         */
        private val holder = TouchBinder.bind(URI, action)

        fun miss(action: () -> Unit) {
            holder.miss(action)
        }
    }
}
