/*
 * Enumerates the kinds of shared content, with OTHER covering any kind not named here.
 */
package com.cyviren.compass.ui.share;

public enum ShareInfoType {
    GIFT_PACK_LINK, // 分享 礼包 链接
    GROUP_LINK_SHARE_FILE,
    GROUP_LINK_CREATE_GROUP,
    GROUP_LINK_SINGLE_CONVERSATION,
    GROUP_LINK_GROUP_CONVERSATION,
    WHEEL_LOTTERY,
    OTHER
}
