/*
 * Decides from a file's name and size whether it can be previewed. Files over 100 MB, novels and
 * HTML are refused. PDF, Word, PPT and Excel pass only while their server switch, read with true
 * as the fallback, is on, and anything else is refused.
 */
package com.cyviren.compass.document.statistics;

import com.jaldevel.drive.cloudfile.utils.FileType;
import com.jaldevel.drive.kernel.architecture.config.ServerConfig;
import com.torsavio.united.core.os.storage.ByteFormatKt;

public class PreviewSupport {

    public static boolean canPreview(String name, long size) {
        //限制文档预览大小为 100M
        if (ByteFormatKt.bytesToMB(size) > 100) {
            return false;
        }

        if (FileType.isNovel(name)) {
            return false;
        }
        if (FileType.isHtml(name)) {
            return false;
        }

        //PDF 文件
        boolean result = FileType.isPDF(name) && ServerConfig.instance.getBoolean("pdf_preview_switch", true);
        if (result) {
            return true;
        }
        //word 文件
        result = FileType.isWord(name) && ServerConfig.instance.getBoolean("word_preview_switch", true);
        if (result) {
            return true;
        }
        //ppt 文件
        result = FileType.isPpt(name) && ServerConfig.instance.getBoolean("ppt_preview_switch", true);
        if (result) {
            return true;
        }

        //excel 文件
        result = FileType.isExcel(name) && ServerConfig.instance.getBoolean("excel_preview_switch", true);
        if (result) {
            return true;
        }

        return false;
    }
}
