/*
 * Use case whose action asks BackupContext for the LiveData describing photos that still need
 * backup, using the given activity, and returns it typed as Result of an Int and String pair.
 */
package com.cyviren.compass.cloudimage.domain.usecase

import androidx.lifecycle.LiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.BaseActivity
import rubik.generate.context.jaldevel_com_jaldevel_drive_backup.BackupContext

/**
 * 需要备份的图片信息 UseCase
 */
class GetPhotoNeedBackupInfoUseCase(
    private val activity: BaseActivity
) : UseCase<LiveData<Result<Pair<Int, String>>>?, () -> LiveData<Result<Pair<Int, String>>>?> {
    
    /**
     * The cast checks only that the value is a LiveData or null; its type arguments are unchecked,
     * so a mismatch would surface where values are read.
     */
    override val action: () -> LiveData<Result<Pair<Int, String>>>? = {
        @Suppress("UNCHECKED_CAST")
        (BackupContext.getNeedBackupPhotosInfo(activity) as LiveData<Result<Pair<Int, String>>>?)
    }
}
