package com.jaldevel.drive.base.network;

import com.jaldevel.drive.kernel.architecture.net.NetRequest;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import java.io.IOException;

import org.json.JSONException;

/**
 * Runs one server call: tries its requests in turn until one is answered, and hands the answer to
 * the parser. When no request is answered, the last I/O error is thrown.
 */
public class ApiCaller<T> {

    public T request(NetRequest[] requests, IApiResultParseable<T> parser)
            throws IOException, JSONException, RemoteException {
        if (requests == null || requests.length == 0) {
            throw new IOException("no request to send");
        }
        IOException lastError = null;
        for (NetRequest request : requests) {
            if (request == null) {
                continue;
            }
            NetResponse response;
            try {
                response = request.execute();
            } catch (IOException e) {
                lastError = e;
                continue;
            }
            return parser.parse(response);
        }
        throw lastError != null ? lastError : new IOException("no request to send");
    }
}
