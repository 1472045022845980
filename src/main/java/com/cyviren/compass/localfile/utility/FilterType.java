package com.cyviren.compass.localfile.utility;

/**
 * What a local file list shows: its ordinal travels in the picker's "com.jaldevel.drive.FITER_TYPE"
 * extra, and the upload task lookups use it to keep only the paths of one kind.
 */
public enum FilterType {
    EAllFiles,
    EImage,
    EVideo,
    EAudio,
    EDocument,
    EApk,
    EDirectory;

    /** Whether a file of this name belongs to this kind (a directory only to EDirectory and EAllFiles). */
    public boolean accepts(String name, boolean isDirectory) {
        if (this == EAllFiles) {
            return true;
        }
        if (this == EDirectory || isDirectory) {
            return this == EDirectory && isDirectory;
        }
        String lower = name == null ? "" : name.toLowerCase(java.util.Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        String ext = dot < 0 ? "" : lower.substring(dot + 1);
        switch (this) {
            case EImage:
                return ext.matches("jpe?g|png|gif|bmp|webp|heic|heif");
            case EVideo:
                return ext.matches("mp4|mkv|avi|mov|wmv|flv|3gp|rmvb|rm|ts|m4v|webm");
            case EAudio:
                return ext.matches("mp3|wav|aac|flac|ogg|m4a|wma|amr|ape");
            case EDocument:
                return ext.matches("txt|pdf|docx?|xlsx?|pptx?|epub|rtf");
            case EApk:
                return ext.equals("apk");
            default:
                return false;
        }
    }
}
