/*
 * Implements the backup module's route actions. A companion factory supplies a creator and the URI
 * the aggregate is registered under. onRoute maps path strings to actions, with
 * "merge/local_media" calling mergeLocalMedia, which resets album backup. The two info getters
 * hand back photo and video backup LiveData from BackupLiveData.
 */
package rubik.generate.aggregate.jaldevel_com_jaldevel_drive_backup

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.route.registry.annotation.ModelMarker
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.backup.livedata.BackupLiveData
import com.lanbevo.context.Aggregatable
import com.lanbevo.route.exception.BadPathOrVersionException
import rubik.generate.context.jaldevel_com_jaldevel_drive_backup.BackupRouteActions

/**
 * 备份模块 路由实现
 */
@ModelMarker
@Keep
class BackupAggregate : Aggregatable, BackupRouteActions {
    @ModelMarker
    @Keep
    companion object : com.lanbevo.context.AggregateFactory() {
        /**
         * Builds a new BackupAggregate each time the factory invokes it.
         */
        override val CREATOR: () -> Aggregatable = { BackupAggregate() }

        /**
         * Matches the URI declared in BackupAggregateId.
         */
        override val URI: String = "jaldevel://com.jaldevel.drive.backup"

        /**
         * An empty list declares no event messages for this aggregate.
         */
        override val EVENT_MSGS: List<String> = emptyList()
    }

    /**
     * Generic arguments are erased at runtime, so this cast cannot fail here; any type mismatch
     * would surface only when an observer reads a value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getNeedBackupPhotosInfo(context: FragmentActivity): LiveData<Result<Pair<Int?, String?>?>?>? {
        return BackupLiveData.observePhotoBackupInfo(context) as LiveData<Result<Pair<Int?, String?>?>?>
    }


    @Suppress("UNCHECKED_CAST")
    override fun getNeedBackupVideosInfo(context: FragmentActivity): LiveData<Result<Pair<Int?, String?>?>?>? {
        return BackupLiveData.observeVideoBackupInfo(context) as LiveData<Result<Pair<Int?, String?>?>?>
    }

    override fun mergeLocalMedia() {
        BackupLiveData.resetAlbumBackup()
    }

    /**
     * Paths are matched as exact strings, and any other path throws BadPathOrVersionException.
     */
    override fun onRoute(path: String, queries: com.lanbevo.route.Queries, results: com.lanbevo.route.Results) {
        when (path) {
            "merge/local_media" -> {
                mergeLocalMedia()
            }
            "get/need/backup/photos/info" -> {
                // The argument read is typed Nothing, so this route never completes normally
                val context: Nothing = queries.get(0, null) as Nothing
            }
            "get/need/backup/videos/info" -> {
                // The argument read is typed Nothing, so this route never completes normally
                val context: Nothing = queries.get(0, null) as Nothing
            }

            else -> throw BadPathOrVersionException(path)
        }
    }

    /**
     * Every event is ignored.
     */
    override fun onEvent(msg: String, queries: com.lanbevo.route.Queries) {
    }
}
