package com.cyviren.compass.business.widget.webview.hybrid;

import androidx.fragment.app.FragmentActivity;

import com.cyviren.compass.business.widget.webview.BaseHybridAction;

/**
 * Creates hybrid actions by method name.
 */
public interface IActionManager {
    /**
     * 是否能由本类处理
     *
     * @param method hybrid 方法的名称
     * @return 是否能由本类处理
     */
    boolean canHandle(String method);

    /**
     * 创建 hybrid 对象处理
     *
     * @param method   hybrid 方法的名称
     * @param activity 传入处理的 activity
     * @return BaseHybridAction
     */
    BaseHybridAction createAction(String method, FragmentActivity activity);
}
