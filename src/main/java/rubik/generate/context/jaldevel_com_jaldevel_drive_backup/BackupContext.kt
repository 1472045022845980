package rubik.generate.context.jaldevel_com_jaldevel_drive_backup

import androidx.annotation.Keep
import app.route.touch.TouchBinder
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.route.registry.annotation.ModelMarker
import app.route.registry.RouteRegistry
import com.torsavio.kotlin.service.Result
import com.lanbevo.router.exception.RContextNotFoundException

@Keep
@ModelMarker
class BackupContext{
    @Keep
    @ModelMarker
    companion object {

        const val URI:String ="jaldevel://com.jaldevel.drive.backup"
        @JvmStatic
/**
 *
 * API:获取本地图库中未备份的图片总个数
 *返回值:LiveData<Result<Pair<Int?, String?>?>?>?
 *
 */
fun getNeedBackupPhotosInfo(context: FragmentActivity): LiveData<Result<Pair<Int?, String?>?>?>? {
        return getRubikRouteAction().getNeedBackupPhotosInfo(context)
    }

// //////////////////////////////////////App Router相关 Start
    @JvmStatic
    /**
     * 挂载响应，只负责表达意图，监听action，异常action穿透，不负责查找route
     */
    fun touch(action: () -> Unit): Toucher {
        // Binding happens in the Toucher constructor, so touch registers the action even when miss
        // is never chained.
        return Toucher(action)
    }

        /**
         * Does the registry lookup on every call. A null result, or one that is not a
         * BackupRouteActions, becomes RContextNotFoundException(URI). Any exception, including
         * that one, reaches the calling API function unchanged.
         */
        private fun getRubikRouteAction(): BackupRouteActions {
            try {
                return RouteRegistry.createAggregatable(URI) as? BackupRouteActions
                    ?:throw RContextNotFoundException(URI)
            } catch(e:Throwable){
                throw e
            }
        }
// //////////////////////////////////////App Router相关 End

        @JvmStatic
/**
 *
 * API:获取本地图库中未备份的视频个数和图集id
 *返回值:LiveData<Result<Pair<Int?, String?>?>?>?
 *
 */
fun getNeedBackupVideosInfo(context: FragmentActivity): LiveData<Result<Pair<Int?, String?>?>?>? {
        return getRubikRouteAction().getNeedBackupVideosInfo(context)
    }
        @JvmStatic
/**
 *
 * API:合并本地本地媒体文件夹
 *
 *
 */
fun mergeLocalMedia(){
        return getRubikRouteAction().mergeLocalMedia()
    }
    }

    @ModelMarker
    @Keep
    class Toucher(action: () -> Unit) {
        private val holder = TouchBinder.bind(URI, action)

        /**
         * onMiss
         */
        fun miss(action: () -> Unit) {
            holder.miss(action)
        }
    }

    /**
     * Each constant is URI followed by an API path, matching the paths listed in BackupContextId's
     * descriptor.
     */
    @Keep
    @ModelMarker
    object Uris {
                /**
                 *
                 * API:获取本地图库中未备份的图片总个数
                 */        const val GET_NEED_BACKUP_PHOTOS_INFO:String = "jaldevel://com.jaldevel.drive.backup/get/need/backup/photos/info"

                /**
                 *
                 * API:获取本地图库中未备份的视频个数和图集id
                 */        const val GET_NEED_BACKUP_VIDEOS_INFO:String = "jaldevel://com.jaldevel.drive.backup/get/need/backup/videos/info"

                /**
                 *
                 * API:合并本地本地媒体文件夹
                 */        const val MERGE_LOCAL_MEDIA:String = "jaldevel://com.jaldevel.drive.backup/merge/local_media"

    }
}
