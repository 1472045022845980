/*
 * Exposes document-opening helpers under one route URI. Each typed method forwards to a static
 * function on DocumentIntents, and onRoute reaches the same methods after unpacking positional
 * queries. Unlike the cloud image module, every route here produces a value, and onRoute stores it
 * in slot 0 of results wrapped in a Result, so callers read the answer from there. The companion
 * object provides the URI, an empty event list and the factory, and the class holds no state.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_document

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import app.route.registry.annotation.ModelMarker
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.util.RFile
import com.cyviren.compass.document.launch.DocumentIntents
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.Result
import com.lanbevo.route.Results
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_document.DocumentRouteActions

@Keep
@ModelMarker
class DocumentAggregate : Aggregatable, DocumentRouteActions {


    @Keep
    @ModelMarker
    companion object : com.lanbevo.context.AggregateFactory() {
        override val URI: String
            get() = "jaldevel://com.jaldevel.drive.document"

        override val EVENT_MSGS: List<String>
            get() = listOf()

        override val CREATOR: () -> Aggregatable
            get() = { DocumentAggregate() }
    }

    override fun getActionStrDocumentDownload(): String? {
        return DocumentIntents.getDownloadAction()
    }

    /**
     * localFile comes before context, and onRoute reads them in that order at indices 0 and 1.
     */
    override fun getDocumentViewerIntent(
        localFile: RFile,
        context: Context,
        cloudFile: CloudFile,
        from: String?
    ): Intent? {
        return DocumentIntents.createViewerIntent(localFile,context,cloudFile,from)
    }

    override fun getKeyForCloudfile(): String? {
        return DocumentIntents.getCloudFileKey()
    }

    override fun isFileSupportOpen(
        fileName: String,
        size: Long
    ): Boolean? {
        return DocumentIntents.canOpenDocument(fileName,size)
    }

    // Each query is read by its position in the route's parameter list.
    override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: Results) {
        // The two getter routes read no queries, so anything passed with them is ignored. Every
        // matched route overwrites results slot 0.
        when {
            "get/key/for/cloudfile" == path -> {
                val keyForCloudfile = getKeyForCloudfile()
                results.set(0, Result(keyForCloudfile))
            }
            "get/action/str/document/download" == path -> {
                val actionStrDocumentDownload = getActionStrDocumentDownload()
                results.set(0, Result(actionStrDocumentDownload))
            }
            "is/file/support/open" == path -> {
                val fileName = queries.get(0, null) as String
                // A boxed Long is required here. A size stored as an Int, say 2048, throws
                // ClassCastException instead of becoming 2048L.
                val size = queries.get(1, null) as Long
                results.set(0, Result(isFileSupportOpen(fileName, size)))
            }
            "get/document/viewer/intent" == path -> {
                val localFile = queries.get(0, null) as RFile
                val context = queries.get(1, null) as Context
                val cloudFile = queries.get(2, null) as CloudFile
                // This is the only nullable cast in either module. A null fourth query therefore
                // yields null for from rather than an exception.
                val from = queries.get(3, null) as String?
                results.set(0, Result(getDocumentViewerIntent(localFile, context, cloudFile, from)))
            }
            else -> throw BadPathOrVersionException(path)
        }
    }

    // This module listens to no events.
    override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {
    }
}
