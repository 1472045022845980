package com.telravo.library;

import com.torsavio.united.international.dynamicso.download.MD5Kt;

import java.io.File;

/** The MD5 of a file, as 32 lowercase hex digits. */
final class Md5Util {

    private Md5Util() {
    }

    static String fileMd5(String filePath) {
        return MD5Kt.fileMd5(new File(filePath));
    }
}
