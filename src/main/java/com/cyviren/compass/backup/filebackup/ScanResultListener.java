/*
 * Callback that receives batches of file paths found by a scan.
 */
package com.cyviren.compass.backup.filebackup;

import java.util.ArrayList;

interface ScanResultListener {
    public void onFilesFound(ArrayList<String> files);
}
