package com.cyviren.compass;

/** A page that may consume the back key before its activity does. */
public interface IBackKeyListener {

    /** @return true when the page handled the back key. */
    boolean onBackKeyPressed();
}
