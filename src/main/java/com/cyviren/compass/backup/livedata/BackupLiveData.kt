package com.cyviren.compass.backup.livedata

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData

import com.jaldevel.drive.common.component.ComponentManager
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.backup.album.MediaDiffScheduler
import com.cyviren.compass.backup.domain.IBackup
import com.cyviren.compass.network.request.SimpleResultReceiver

object BackupLiveData {
    /**
     * Requests the info of the videos waiting for backup from the [IBackup] component.
     *
     * @param context [FragmentActivity]
     * @return [LiveData]
     */
    @JvmStatic
    fun observeVideoBackupInfo(context: FragmentActivity): LiveData<Result<Pair<Int, String?>>> {
        // If there is no activity callback or no IBackup component, nothing is requested and
        // nothing is sent to this receiver.
        val liveResultReceiver = SimpleResultReceiver<Pair<Int, String?>>()
        val componentManager = ComponentManager.getInstance().activityCallback
        val backup =
            componentManager?.getComponent(IBackup::class.java.name)
                    as IBackup?
        backup?.requestVideoBackupInfo(liveResultReceiver)
        return liveResultReceiver.asLiveData()
    }

    /**
     * Requests the info of the photos waiting for backup from the [IBackup] component.
     *
     * @param context [FragmentActivity]
     * @return [LiveData]
     */
    @JvmStatic
    fun observePhotoBackupInfo(context: FragmentActivity): LiveData<Result<Pair<Int, String?>>> {
        // Same lookup as the video variant. The context argument is not used by either method.
        val liveResultReceiver = SimpleResultReceiver<Pair<Int, String?>>()
        val backup =
            ComponentManager.getInstance().activityCallback?.getComponent(
                IBackup::class.java.name
            ) as IBackup?
        backup?.requestPhotoBackupInfo(liveResultReceiver)
        return liveResultReceiver.asLiveData()
    }

    @JvmStatic
    fun resetAlbumBackup() {
        MediaDiffScheduler.schedule()
    }
}
