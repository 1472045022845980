package com.cyviren.compass.base.request;

import com.jaldevel.drive.kernel.architecture.net.NetRequest;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Runs a plain server API's request and hands the answer to the API's parser.
 */
public class ApiRequestBuilder<T> {

    /** Sends the request and parses its answer, whatever its status (the parser judges it). */
    public T execute(NetRequest request, IApiResultParseable<? extends T> parser)
            throws RemoteException, IOException, JSONException {
        return parser.parse(request.execute());
    }

    /** The name the cloud download clients give {@link #execute(NetRequest, IApiResultParseable)}. */
    public T parseResponse(NetRequest request, IApiResultParseable<T> parser)
            throws RemoteException, IOException, JSONException {
        return execute(request, parser);
    }

    /**
     * Tries the requests in turn: one that fails to connect or read passes to the next; the last
     * failure is thrown. The first answer that arrives is parsed.
     */
    public T execute(List<NetRequest> requests, IApiResultParseable<? extends T> parser)
            throws RemoteException, IOException, JSONException {
        if (requests == null || requests.isEmpty()) {
            throw new IOException("no request to send");
        }
        IOException failure = null;
        for (NetRequest request : requests) {
            NetResponse response;
            try {
                response = request.execute();
            } catch (IOException e) {
                failure = e;
                continue;
            }
            return parser.parse(response);
        }
        throw failure;
    }

    /**
     * Uploads data as the "file" part of a multipart POST; the request's parameters go in the
     * URL's query and its headers are sent along.
     */
    public T upload(String fileName, byte[] data, NetRequest request, IApiResultParseable<T> parser)
            throws RemoteException, IOException, JSONException {
        String query = request.getParams().toString();
        String url = request.getUrl();
        if (!query.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        String boundary = "----ApiRequestBuilder" + System.currentTimeMillis();
        String name = fileName == null ? "file" : fileName.replace("\"", "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        if (data != null) {
            body.write(data);
        }
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(NetRequest.POST);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.size());
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = input.read(buffer)) != -1) {
                        content.write(buffer, 0, n);
                    }
                }
            }
            return parser.parse(new NetResponse(url, status, connection.getHeaderFields(),
                    content.toByteArray()));
        } finally {
            connection.disconnect();
        }
    }
}
