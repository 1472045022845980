/*
 * Presenter contract that deletes or restores recycle-bin files given a list of their ids.
 */
package com.jaldevel.drive.ui.cloudfile;

import java.util.ArrayList;

/**
 * 回收站文件操作Presenter
 *
 */
public interface IRecycleBinFilePresenter {

    void deleteFiles(ArrayList<Long> fids, int isDeleteFileType);

    void restoreFiles(ArrayList<Long> ids, boolean overWriten);

}
