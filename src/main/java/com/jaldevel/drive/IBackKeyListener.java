package com.jaldevel.drive;

/**
 * Returns true when this listener has handled the back key itself.
 */
public interface IBackKeyListener {

    /**
     * backKey pressed
     *
     * @return whether interception
     */
    boolean onBackKeyPressed();
}
