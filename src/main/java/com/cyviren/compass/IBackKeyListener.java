package com.cyviren.compass;

/** A page that may consume the back key before its activity does; the one listener of com.jaldevel.drive. */
public interface IBackKeyListener extends com.jaldevel.drive.IBackKeyListener {
}
