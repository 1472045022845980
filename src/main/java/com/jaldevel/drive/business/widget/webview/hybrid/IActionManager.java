package com.jaldevel.drive.business.widget.webview.hybrid;

import androidx.fragment.app.FragmentActivity;

import com.jaldevel.drive.business.widget.webview.ActionHandler;

public interface IActionManager {
    /**
     *  判断Action是否支持
     *实现这个接口的类，应该将所有支持的Action一并处理
     *@param action
     *@return 有处理该 action 返回 true, 否则返回false.
            */
    boolean isSupportedAction(String action);
    /**
     * Called only for actions that isSupportedAction accepts; builds a handler bound to the given
     * activity.
     */
    ActionHandler createAction(String action,FragmentActivity context);
}
