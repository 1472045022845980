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
    default T parse(NetResponse response)
            throws JSONException, RemoteException, IOException {
        return parse3(response);
    }

    /**
     * The same step under the name that some parsers implement; each parser implements one of the
     * two, and callers call {@link #parse}.
     */
    default T parse3(NetResponse response)
            throws JSONException, RemoteException, IOException {
        return parse(response);
    }
}
