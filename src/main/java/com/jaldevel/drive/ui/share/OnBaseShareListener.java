package com.jaldevel.drive.ui.share;

/**
 * Callbacks for share operations
 */
public interface OnBaseShareListener {

    /**
     * Complete sharing processing callback
     */
    public void onShareFinished();

    /**
     * Share result callback
     *
     * @param shareLink share Link
     * @param errno     share result code
     */
    public void onShareResult2(String shareLink, int errno);

}
