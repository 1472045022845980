/*
 * Parses the reply from UnzipApi.unzip into an UnzipResponse with Gson and returns it only when
 * errorNo is 0. Gson read errors become IOException, and all other Gson parse errors or bad
 * arguments become JSONException.
 */
package com.cyviren.compass.unzip.preview.io.parser;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.cyviren.compass.unzip.preview.io.model.UnzipResponse;

import java.io.IOException;

import org.json.JSONException;

public class UnzipParser implements IApiResultParseable<UnzipResponse> {
	@Override
	public UnzipResponse parse(NetResponse response) throws
			JSONException, RemoteException, IOException {
		UnzipResponse unzipParser = null;
		try {
			String content = response.getContent();
			String logMessage = "UnzipParser content:" + content;
			Gson gson = new Gson();
			unzipParser = gson.fromJson(content, UnzipResponse.class);
			if (unzipParser != null) {
				unzipParser.setRequestUrl(response.getUrl());
			}
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		} catch (JsonParseException | IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		}

		String responseMessage = "UnzipResponse:" + unzipParser;
		// Gson yields null for an empty body, and that counts as a parse failure. A non-zero
		// errorNo is thrown as a remote exception with that code and the parsed response, whose
		// URL is already set.
		if (unzipParser == null) {
			throw new JSONException("UnzipParser JsonParser is null.");
		} else if (unzipParser.getErrorNo() != 0) {
			throw ServiceHelper.buildRemoteException(unzipParser.getErrorNo(), null, unzipParser);
		}

		return unzipParser;
	}
}
