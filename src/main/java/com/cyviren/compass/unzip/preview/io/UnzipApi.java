/*
 * Sends the unzip area's HTTP requests: listing an archive's entries, copying entries into a cloud
 * directory, and querying tasks by id. Each method joins an endpoint to AppConfig's API base and
 * fills NetParams. It then hands a GET or POST request built by BaseNetworkApi to
 * ApiRequestBuilder together with the matching parser. That parser turns the JSON body into a
 * response object or throws. The token name and value given at construction go to the base class.
 */
package com.cyviren.compass.unzip.preview.io;

import android.text.TextUtils;

import com.jaldevel.drive.base.network.BaseNetworkApi;
import com.jaldevel.drive.kernel.architecture.net.NetParams;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.cyviren.compass.base.request.ApiRequestBuilder;
import com.cyviren.compass.business.paths.AppConfig;
import com.cyviren.compass.unzip.preview.io.model.UnzipCopyTaskResponse;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileCopyResponse;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileListResponse;
import com.cyviren.compass.unzip.preview.io.model.UnzipListTaskResponse;
import com.cyviren.compass.unzip.preview.io.model.UnzipResponse;
import com.cyviren.compass.unzip.preview.io.parser.UnzipCopyTaskParser;
import com.cyviren.compass.unzip.preview.io.parser.UnzipFileCopyParser;
import com.cyviren.compass.unzip.preview.io.parser.UnzipFileListParser;
import com.cyviren.compass.unzip.preview.io.parser.UnzipListTaskParser;
import com.cyviren.compass.unzip.preview.io.parser.UnzipParser;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 公用的Unzip API
 */

public class UnzipApi extends BaseNetworkApi {

	/**
	 * Passes the token name and value to BaseNetworkApi, whose request builders every method below
	 * uses.
	 */
	public UnzipApi(final String tokenName, String token) {
		super(tokenName, token);
	}

	/**
	 * Sends a GET to the unzip endpoint, paging with start and limit, and always includes
	 * auth_type. With a non-empty id, authType 2 sends album_id=id and any other value sends
	 * shareid=id; for example, authType 1 with id "7" gives shareid=7. An empty id or owner UK is
	 * left out.
	 */
	@SuppressWarnings("WeakerAccess")
	public UnzipResponse unzip(final String path, final String dir, final int start, final int limit, int authType,
	                           final String shareOrAlbumId, final String shareOrAlbumOwnerUK) throws
			KeyManagementException,
			UnrecoverableKeyException, UnsupportedOperationException,
			NoSuchAlgorithmException, KeyStoreException, IOException,
			JSONException, RemoteException {
		final String url = AppConfig.getApiUrl() + "unzip";
		final NetParams requestParams = new NetParams();
		requestParams.add("path", path);
		requestParams.add("subpath", dir);
		requestParams.add("start", String.valueOf(start));
		requestParams.add("limit", String.valueOf(limit));

		requestParams.add("auth_type", String.valueOf(authType));
		if (!TextUtils.isEmpty(shareOrAlbumId)) {
			if (authType == 2) {
				//album
				requestParams.add("album_id", shareOrAlbumId);
			} else {
				requestParams.add("shareid", shareOrAlbumId);
			}
		}

		if (!TextUtils.isEmpty(shareOrAlbumOwnerUK)) {
			requestParams.add("uk", shareOrAlbumOwnerUK);
		}

		return new ApiRequestBuilder<UnzipResponse>().execute(buildGetRequest(url, requestParams), new UnzipParser());
	}

	/**
	 * 解压专区
	 * request file list
	 */
	public UnzipFileListResponse listFiles(final String sourcePath, final String subPath, final int start,
	                                       final int limit,
	                                       String product,
	                                       String fsid,
	                                       long primaryId,
	                                       long uk,
	                                       String extra,
	                                       String password) throws KeyManagementException,
			UnrecoverableKeyException, NoSuchAlgorithmException,
			KeyStoreException, IOException, JSONException, RemoteException {
		// Sends a POST. Each optional filter is added only when set: strings when non-empty, and
		// primaryId and uk when non-zero, so a value of 0 is never sent for either.
		final String url = AppConfig.getApiUrl() + "zipfile/list";

		final NetParams requestParams = new NetParams();
		requestParams.add("path", sourcePath);
		requestParams.add("subpath", subPath);
		requestParams.add("start", String.valueOf(start));
		requestParams.add("limit", String.valueOf(limit));

		if (!TextUtils.isEmpty(product)) {
			requestParams.add("product", product);
		}

		if (!TextUtils.isEmpty(fsid)) {
			requestParams.add("fsid", fsid);
		}

		if (primaryId != 0) {
			requestParams.add("primaryid", String.valueOf(primaryId));
		}

		if (uk != 0) {
			requestParams.add("uk", String.valueOf(uk));
		}

		if (!TextUtils.isEmpty(extra)) {
			requestParams.add("extra", extra);
		}

		if (!TextUtils.isEmpty(password)) {
			requestParams.add("passwd", password);
		}

		return new ApiRequestBuilder<UnzipFileListResponse>().execute(buildPostRequest(url, requestParams),
				new UnzipFileListParser());
	}

	/**
	 * 解压专区
	 * 复制压缩包内的文件到云盘目录
	 */
	public UnzipFileCopyResponse copyFiles(String sourcePath, ArrayList<String> subPath, String dir, String product,
	                                       String fsid, long primaryId, long uk, String extra, String password)
			throws KeyManagementException,
			UnrecoverableKeyException, NoSuchAlgorithmException,
			KeyStoreException, IOException, JSONException, RemoteException {
		// Also a POST; product, fsid, primaryid, uk, extra and passwd follow the same optional
		// rules as listFiles.
		final String url = AppConfig.getApiUrl() + "zipfile/copy";
		final NetParams requestParams = new NetParams();
		requestParams.add("path", sourcePath);
		// Sends the entry paths as one JSON array string. A null or empty list leaves subpath out
		// entirely.
		final JSONArray pathArray = new JSONArray();
		if (subPath != null) {
			for (int i = 0; i < subPath.size(); ++i) {
				pathArray.put(subPath.get(i));
			}
		}
		if (pathArray.length() > 0) {
			// org.json escapes each slash as backslash-slash, and stripping backslashes restores
			// plain paths: ["a/b.txt"] serialises as ["a\/b.txt"] and is sent as ["a/b.txt"].
			requestParams.add("subpath", pathArray.toString().replace("\\", ""));
		}
		requestParams.add("topath", dir);
		if (!TextUtils.isEmpty(password)) {
			requestParams.add("passwd", password);
		}
		if (!TextUtils.isEmpty(product)) {
			requestParams.add("product", product);
		}
		if (!TextUtils.isEmpty(fsid)) {
			requestParams.add("fsid", fsid);
		}
		if (primaryId != 0) {
			requestParams.add("primaryid", String.valueOf(primaryId));
		}
		if (uk != 0) {
			requestParams.add("uk", String.valueOf(uk));
		}
		if (!TextUtils.isEmpty(extra)) {
			requestParams.add("extra", extra);
		}
		return new ApiRequestBuilder<UnzipFileCopyResponse>().execute(buildPostRequest(url, requestParams),
				new UnzipFileCopyParser());
	}

	/**
	 * 查询文件复制的状态
	 *
	 * @param taskId 文件复制的请求返回的TaskId
	 */
	public UnzipCopyTaskResponse queryCopyTask(String taskId) throws KeyManagementException, UnrecoverableKeyException,
			UnsupportedOperationException, NoSuchAlgorithmException, KeyStoreException, IOException,
			JSONException, RemoteException {
		// Appends the task id from the copy reply to the query string as given, and passes no
		// request params.
		final String url = AppConfig.getApiUrl() + "taskquery?taskid=" + taskId;
		return new ApiRequestBuilder<UnzipCopyTaskResponse>().execute(buildGetRequest(url, null),
				new UnzipCopyTaskParser());
	}

	public UnzipListTaskResponse queryListTask(String taskId) throws KeyManagementException,
			UnrecoverableKeyException,
			UnsupportedOperationException, NoSuchAlgorithmException, KeyStoreException, IOException, JSONException,
			RemoteException {
		// Uses the same taskquery endpoint as queryCopyTask; only the parser, and so the response
		// type, differs.
		final String url = AppConfig.getApiUrl() + "taskquery?taskid=" + taskId;
		return new ApiRequestBuilder<UnzipListTaskResponse>().execute(buildGetRequest(url, null),
				new UnzipListTaskParser());
	}
}
