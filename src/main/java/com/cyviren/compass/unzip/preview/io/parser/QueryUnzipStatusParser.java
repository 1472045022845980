/*
 * Turns the unzip-status reply body into a QueryUnzipStatusResponse with Gson and returns it only
 * when both error fields are zero; otherwise it throws. Gson syntax and argument errors become
 * JSONException, and Gson stream errors become IOException.
 */
package com.cyviren.compass.unzip.preview.io.parser;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.cyviren.compass.unzip.preview.io.model.QueryUnzipStatusResponse;

import java.io.IOException;

import org.json.JSONException;

public class QueryUnzipStatusParser implements IApiResultParseable<QueryUnzipStatusResponse> {
	@Override
	public QueryUnzipStatusResponse parse(NetResponse response) throws JSONException, RemoteException, IOException {
		QueryUnzipStatusResponse unzipParser = null;
		try {
			String content = response.getContent();
			String logMessage = "UnzipCopyTaskParser = " + content;
			Gson gson = new Gson();
			unzipParser = gson.fromJson(content, QueryUnzipStatusResponse.class);
			if (unzipParser != null) {
				// Set before the error checks, so the object handed to buildRemoteException
				// already carries the request URL.
				unzipParser.setRequestUrl(response.getUrl());
			}
		} catch (JsonSyntaxException | IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		}

		// Gson returns null for an empty body, which ends up here as a parse failure.
		if (unzipParser == null) {
			throw new JSONException("QueryUnzipStatusParser JsonParser is null.");
		} else if (unzipParser.errorCode != 0 || unzipParser.getErrorNo() != 0) {
			throw ServiceHelper.buildRemoteException(unzipParser.errorCode != 0 ? unzipParser.errorCode :
					unzipParser.getErrorNo(), null, unzipParser);
		}

		return unzipParser;
	}

}
