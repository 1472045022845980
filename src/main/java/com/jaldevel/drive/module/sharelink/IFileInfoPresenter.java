package com.jaldevel.drive.module.sharelink;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

/**
 * 分享文件列表页面用户操作的Presenter层接口
 */
public interface IFileInfoPresenter {

    /**
     * 返回子块具体执行独立操作类对象
     *
     * @return 具体执行独立操作的适配器对象
     */
    BaseRecycleViewAdapter getAdapter();

    /**
     * 用户单击分享文件列表中的某个文件而进行后台操作
     *
     * @param item 用户选中的对象
     * @param position 对象在列表中的位置
     */
    void onFileItemClick(CloudFile item, int position);
}
