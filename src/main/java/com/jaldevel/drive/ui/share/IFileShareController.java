package com.jaldevel.drive.ui.share;

/**
 * Generic file share interface
 *
 */
public interface IFileShareController extends OnBaseShareListener {

    /**
     * Adds a share type setter to the share callbacks; the accepted int values are left to
     * implementations.
     */
    public void setShareType(int shareType);
}
