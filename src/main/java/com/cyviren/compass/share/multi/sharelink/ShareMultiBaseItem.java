/*
 * Empty base class that ShareMultiIndexItem extends, with no state or behaviour.
 */
package com.cyviren.compass.share.multi.sharelink;

public class ShareMultiBaseItem {
}
