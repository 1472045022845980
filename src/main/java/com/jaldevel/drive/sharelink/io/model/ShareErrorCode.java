/*
 * Declares only an empty nested Rest interface, with no members.
 */
package com.jaldevel.drive.sharelink.io.model;

public class ShareErrorCode {
    public interface Rest {
    }
}
