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
     * @param url 页面或 hybrid 调用的地址
     * @return 是否能由本类处理
     */
    boolean shouldHandle(String url);

    /**
     * 创建 hybrid 对象处理
     *
     * @param actionKey hybrid 方法的名称
     * @param activity  传入处理的 activity
     * @return BaseHybridAction
     */
    BaseHybridAction getAction(String actionKey, FragmentActivity activity);

    /** Whether a page at this url may call the app's hybrid actions; a null url may not. */
    default boolean isUrlAllowed(String url) {
        return url != null && shouldHandle(url);
    }
}
