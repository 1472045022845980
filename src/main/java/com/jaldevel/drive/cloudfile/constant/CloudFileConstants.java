package com.jaldevel.drive.cloudfile.constant;

import android.os.Build;

public class CloudFileConstants {

    public static final String sourceLabel = "From：" + Build.MODEL;

    /** The name most callers use for sourceLabel. */
    public static final String SOURCE_LABEL = sourceLabel;

    /**
    * 判断安全仓路径
    * @param targetPath 路径
    */
    public static boolean isSafeBoxPath(String targetPath){
        // Matches the marker anywhere in the path; null gives false.
        if (targetPath != null && targetPath.contains("/_pcs_.safebox")) {
            return true;
        }
        return false;
    }
}
