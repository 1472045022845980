/*
 * Use case whose action returns DriveContext's LiveData for the video backup in progress, as a
 * Long and String pair, or null.
 */
package com.cyviren.compass.cloudimage.domain.usecase

import androidx.lifecycle.LiveData
import com.jaldevel.drive.kernel.craft.UseCase
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

/**
 * 备份中的视频信息 UseCase
 */
class GetVideoBackupInProgressInfoUseCase : UseCase<LiveData<Pair<Long, String>>?, () -> LiveData<Pair<Long, String>>?> {
    /**
     * Each call queries DriveContext again; nothing is cached here.
     */
    override val action: () -> LiveData<Pair<Long, String>>? = {
        DriveContext.getBackupInProgressVideo()
    }
}
