package com.cyviren.compass.business;

/**
 * A page that is told whether a view that the host shows above it (such as a floating scene) is
 * visible, so that it can adapt its own views.
 */
public interface ICheckViewShow {
    void checkViewShow(boolean isShow);
}
