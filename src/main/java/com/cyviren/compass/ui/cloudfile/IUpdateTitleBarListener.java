/*
 * A single callback that receives a title bar mode as a plain int.
 */
package com.cyviren.compass.ui.cloudfile;

public interface IUpdateTitleBarListener {

    void updateTitleBarMode(int mode);
}
