package com.cyviren.compass.module.sharelink;

import androidx.annotation.NonNull;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

/**
 * 处理Model逻辑的接口
 */
public interface IFileInfoPresenter {

    /**
     * 获取文档列表的Adapter
     *
     * @return Adapter
     */
    BaseRecycleViewAdapter getAdapter();

    /**
     * 绑定position位置的数据
     *
     * @param holder 待绑定的文件
     * @param index  索引
     */

    void bindFileAt(@NonNull CloudFile holder, int index);


    /** Loads a page of the folder's files; see bindFileAt. */
    default void loadDir(@NonNull CloudFile dir, int page) {
        bindFileAt(dir, page);
    }
}
