package com.cyviren.compass.ui.view;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

/**
 * Takes part in choosing a save folder: told when the choice starts (from the folder shown now)
 * and when a folder has been chosen.
 */
public interface IPathSelectTaker {

    void onPathSelectBegin(CloudFile path);

    void onPathSelectEnd(CloudFile path);
}
