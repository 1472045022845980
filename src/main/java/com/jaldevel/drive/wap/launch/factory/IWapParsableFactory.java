/*
 * Factory contract whose createParser supplies an IWapParsable for WAP route parsing.
 */
package com.jaldevel.drive.wap.launch.factory;

import com.jaldevel.drive.wap.launch.IWapParsable;

/**
 *  解析WAP路由的IWapParsable工厂接口类
 */
public interface IWapParsableFactory {
    IWapParsable createParser();
}
