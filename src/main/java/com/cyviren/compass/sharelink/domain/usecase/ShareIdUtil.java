/*
 * Gives share code one test for the two id values treated as invalid; every other long, such as -2
 * or 1, counts as valid.
 */
package com.cyviren.compass.sharelink.domain.usecase;

/**
 * 工具类，检查 id 是否为无效值（-1 或 0）
 */
public final class ShareIdUtil {

    public static final boolean isInvalidId(long id) {
        return id == -1 || id == 0;
    }
}
