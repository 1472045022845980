package com.jaldevel.drive.kernel.architecture.net.parser;

import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;

import java.io.IOException;

import org.json.JSONException;

/**
 * 接口返回结果解析器
 */
public interface IApiResultParseable<T> {
    /**
     * 解析网络接口返回结果
     *
     * @param response 接口返回信息
     * @return 解析结果
     * @throws JSONException        解析异常
     * @throws RemoteException      网络接口异常
     * @throws IOException          IO 异常
     */
    T parse(NetResponse response)
            throws JSONException, RemoteException, IOException;
}
