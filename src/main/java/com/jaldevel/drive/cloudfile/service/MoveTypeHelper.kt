package com.jaldevel.drive.cloudfile.service

import com.jaldevel.drive.cloudfile.service.resolveMoveType as moveTypeOf

/** The Java callers' name for the move-direction rule in SafeboxPath.kt. */
object MoveTypeHelper {
    @JvmStatic
    fun resolveMoveType(filePath: String, destPath: String): Int = moveTypeOf(filePath, destPath)
}
