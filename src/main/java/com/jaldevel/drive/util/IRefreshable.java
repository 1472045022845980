/*
 * Declares a boolean-returning refresh trigger and two boolean state queries for implementers.
 */
package com.jaldevel.drive.util;

public interface IRefreshable {

    boolean triggerRefresh();

    boolean isRefreshing();

    boolean canRefresh();
}
