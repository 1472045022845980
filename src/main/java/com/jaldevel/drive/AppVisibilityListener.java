/*
 * Single-method callback that receives a visibility flag, true when visible.
 */
package com.jaldevel.drive;

public interface AppVisibilityListener {
    void onVisibilityChange(boolean visible);
}
