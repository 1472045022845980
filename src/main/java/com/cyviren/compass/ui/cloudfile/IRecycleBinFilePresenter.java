package com.cyviren.compass.ui.cloudfile;

import java.util.ArrayList;

/**
 * 回收站文件操作接口
 */
public interface IRecycleBinFilePresenter {

    /**
     * 还原回收站文件
     *
     * @param fsIds  文件fs id
     */
    void restoreFiles(ArrayList<Long> fsIds, boolean toSafe);

    /**
     * 回收站中删除文件
     *
     * @param fsIds 文件fs id
     */
    void deleteFiles(ArrayList<Long> fsIds, int type);
}
