/*
 * Parses the taskquery reply used by UnzipApi.queryListTask into an UnzipListTaskResponse and
 * returns it only when errorNo is 0. Gson syntax and argument failures map to JSONException, and
 * Gson stream failures map to IOException.
 */
package com.cyviren.compass.unzip.preview.io.parser;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.cyviren.compass.unzip.preview.io.model.UnzipListTaskResponse;

import java.io.IOException;

import org.json.JSONException;

public class UnzipListTaskParser implements IApiResultParseable<UnzipListTaskResponse> {
	@Override
	public UnzipListTaskResponse parse(NetResponse response) throws JSONException, RemoteException,
			IOException {
		UnzipListTaskResponse unzipParser = null;
		try {
			String content = response.getContent();
			String logMessage = "UnzipListTaskParser = " + content;
			Gson gson = new Gson();
			unzipParser = gson.fromJson(content, UnzipListTaskResponse.class);
			if (unzipParser != null) {
				// Setting the URL before the error check means a failed call's remote exception
				// still holds the response with its URL.
				unzipParser.setRequestUrl(response.getUrl());
			}
		} catch (JsonSyntaxException | IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		}

		// Null means Gson produced no object, as happens for an empty body, so it is reported as a
		// parse error. Any non-zero errorNo is thrown through buildRemoteException with that code
		// and the response.
		if (unzipParser == null) {
			throw new JSONException("UnzipTaskParser JsonParser is null.");
		} else if (unzipParser.getErrorNo() != 0) {
			throw ServiceHelper.buildRemoteException(unzipParser.getErrorNo(), null, unzipParser);
		}

		return unzipParser;
	}
}
