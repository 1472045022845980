/*
 * Asks the server for the unzip status of one cloud file, identified by fsid and path, and parses
 * the reply with QueryUnzipStatusParser.
 */
package com.cyviren.compass.unzip.preview.io;

import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.base.request.ApiRequestBuilder;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.unzip.preview.io.model.QueryUnzipStatusResponse;
import com.cyviren.compass.unzip.preview.io.parser.QueryUnzipStatusParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * 解压专区中查询解压状态的API
 */

public class UnzipStatusApi extends BaseNetworkApi {

	/**
	 * Hands the token name and value to BaseNetworkApi, which builds the request.
	 */
	public UnzipStatusApi(String tokenName, String token) {
		super(tokenName, token);
	}


	/**
	 * 查询文件的解压状态
	 *
	 * @param fsid The fs id of file.
	 * @param path The path of file.
	 * @return The response of query.
	 */

	public QueryUnzipStatusResponse queryUnzipStatus(String fsid, String path) throws
			IOException, JSONException, RemoteException {
		// The method selector is fixed in the URL itself. fsid and path are added unconditionally,
		// unlike the optional params in UnzipApi.
		final String url = AppConfig.getApiUrl() + "unzip?method=filestatus";
		final NetParams requestParams = new NetParams();
		requestParams.add("fsid", fsid);
		requestParams.add("path", path);
		return new ApiRequestBuilder<QueryUnzipStatusResponse>().execute(buildGetRequest(url, requestParams),
				new QueryUnzipStatusParser());
	}

}
