/*
 * Use case whose action asks BackupContext for the LiveData describing videos that still need
 * backup, using the given FragmentActivity, and returns it typed as Result of an Int and String
 * pair.
 */
package com.cyviren.compass.cloudimage.domain.usecase

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.service.Result
import rubik.generate.context.jaldevel_com_jaldevel_drive_backup.BackupContext

/**
 * 需要备份的视频信息 UseCase
 */
class GetVideoNeedBackupInfoUseCase(
    private val activity: FragmentActivity
) : UseCase<LiveData<Result<Pair<Int, String>>>?, () -> LiveData<Result<Pair<Int, String>>>?> {
    
    /**
     * The cast checks only that the value is a LiveData or null; its type arguments are unchecked,
     * so a mismatch would show up where values are read.
     */
    override val action: () -> LiveData<Result<Pair<Int, String>>>? = {
        @Suppress("UNCHECKED_CAST")
        (BackupContext.getNeedBackupVideosInfo(activity) as LiveData<Result<Pair<Int, String>>>?)
    }
}
