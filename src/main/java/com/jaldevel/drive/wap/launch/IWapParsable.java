package com.jaldevel.drive.wap.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 解析WAP路由的接口
 */
public interface IWapParsable {
    /** 
     * @param context 用于构造Intent
     * @param wapData wap地址
     * @return 返回得到的Intent数据
     */
    Intent parseIntent(Activity context, Uri wapData);

    /**
     * 重新设置启动来源
     * @param from 重新修改后的启动来源
     */
    void setFrom(int from);
}
