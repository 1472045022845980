package rubik.generate.context.jaldevel_com_jaldevel_drive_backup

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.route.registry.annotation.ModelMarker
import com.torsavio.kotlin.service.Result
import com.lanbevo.context.RouteActions

/**
 * 上下文版本:1.1.0.0
 * support router Aggregatable
 *
 */
@Keep
@ModelMarker
interface BackupRouteActions: RouteActions{

    /**
     *
     * API:获取本地图库中未备份的图片总个数
     * 入参:
     *    androidx.fragment.app.FragmentActivity(context)
     * 返回值: androidx.lifecycle.LiveData<com.torsavio.kotlin.service.Result<kotlin.Pair<kotlin.Int?,kotlin.String?>?>?>?
     *
     */
    fun getNeedBackupPhotosInfo(context:FragmentActivity):LiveData<Result<Pair<Int?,String?>?>?>?

    /**
     *
     * API:获取本地图库中未备份的视频个数和图集id
     * 入参:
     *    androidx.fragment.app.FragmentActivity(context)
     * 返回值: androidx.lifecycle.LiveData<com.torsavio.kotlin.service.Result<kotlin.Pair<kotlin.Int?,kotlin.String?>?>?>?
     *
     */
    fun getNeedBackupVideosInfo(context:FragmentActivity):LiveData<Result<Pair<Int?,String?>?>?>?

    /**
     *
     * API:合并本地本地媒体文件夹
     *
     */
    fun mergeLocalMedia()
}
