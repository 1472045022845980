package com.cyviren.compass.util;

/**
 * A page that the home screen can ask to refresh: it is refreshed only when it can and is not
 * already refreshing; triggerRefresh() answers whether a refresh started.
 */
public interface IRefreshable extends com.jaldevel.drive.util.IRefreshable {
}
