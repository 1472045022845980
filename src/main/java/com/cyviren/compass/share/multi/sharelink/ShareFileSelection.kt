/*
 * Holds a mode code and an optional, replaceable list of chosen cloud files.
 */
package com.cyviren.compass.share.multi.sharelink

import com.jaldevel.drive.cloudfile.io.model.CloudFile

class ShareFileSelection(shareId: String, var mode: Int, var files: ArrayList<CloudFile>?)
