/*
 * Parses the zipfile/copy reply from UnzipApi.copyFiles into an UnzipFileCopyResponse and returns
 * it only when errorNo is 0. Malformed JSON or bad arguments surface as JSONException, and Gson
 * read failures surface as IOException.
 */
package com.cyviren.compass.unzip.preview.io.parser;

import com.jaldevel.drive.base.service.ServiceHelper;
import com.jaldevel.drive.kernel.architecture.net.NetResponse;
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException;
import com.jaldevel.drive.kernel.architecture.net.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.cyviren.compass.unzip.preview.io.model.UnzipFileCopyResponse;

import java.io.IOException;

import org.json.JSONException;

public class UnzipFileCopyParser implements IApiResultParseable<UnzipFileCopyResponse> {
	@Override
	public UnzipFileCopyResponse parse(NetResponse response) throws JSONException, RemoteException,
			IOException {
		UnzipFileCopyResponse unzipParser = null;
		try {
			String content = response.getContent();
			String logMessage = "UnzipFileCopyParser = " + content;
			Gson gson = new Gson();
			unzipParser = gson.fromJson(content, UnzipFileCopyResponse.class);
			if (unzipParser != null) {
				// Stores the request URL on the parsed object before checking errors, so the
				// remote exception built below can report it.
				unzipParser.setRequestUrl(response.getUrl());
			}
		} catch (JsonSyntaxException | IllegalArgumentException e) {
			throw new JSONException(e.getMessage());
		} catch (JsonIOException e) {
			throw new IOException(e.getMessage());
		}

		// A null here means Gson found nothing to parse, as with an empty body. Otherwise any
		// non-zero errorNo, for example 31066, is thrown as a remote exception with that code and
		// the response attached.
		if (unzipParser == null) {
			throw new JSONException("UnzipFileCopyParser JsonParser is null.");
		} else if (unzipParser.getErrorNo() != 0) {
			throw ServiceHelper.buildRemoteException(unzipParser.getErrorNo(), null, unzipParser);
		}

		return unzipParser;
	}
}
