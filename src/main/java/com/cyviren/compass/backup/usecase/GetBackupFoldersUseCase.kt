/*
 * Builds a cursor-backed LiveData that turns each row of the backup path query from
 * BackupPathStore into a File, keeping cursor order.
 */
package com.cyviren.compass.backup.usecase

import android.content.Context
import androidx.lifecycle.LiveData
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.kernel.craft.UseCase
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.toArrayList
import com.cyviren.compass.backup.filebackup.BackupPathStore
import java.io.File

class GetBackupFoldersUseCase(context: Context) : UseCase<LiveData<List<File>>, () -> LiveData<List<File>>> {
    override val action : () -> LiveData<List<File>> = {
        val cursorLiveData = CursorLiveData<List<File>>(
            query = {
                BackupPathStore.queryBackupPathsCursor()
            },
            convert = { cursor ->
                cursor.asSequence().map {
                    val index = it.getColumnIndex("local_path")
                    // A missing column (index -1), a null value or a read that throws all fall
                    // back to an empty path, so every row still yields one File.
                    val localPath = if(index< 0) "" else ((try { it.getString(index) } catch (e: Exception) { null }) ?: "")
                    File(localPath)
                }.toArrayList()
            }
        )
        cursorLiveData

    }



}
