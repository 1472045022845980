/*
 * Maps the common error_msg, error_code and request_id JSON fields onto the BaseResponse contract
 * that the offline-download replies share. An error code of 0 counts as success.
 */
package com.cyviren.compass.offlinedownload.module;

import com.jaldevel.drive.network.base.BaseResponse;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class RestBaseResponse extends BaseResponse {
	
	private static final String TAG = "Rest";
	
	@SerializedName("error_msg")
	public String errorMsg;
	@SerializedName("error_code")
	public int errorCode;
	@SerializedName("request_id")
	public long requestId;
	
	
	 /**
	  * Holds whatever setHeaderYme stores, and getHeaderYme returns it.
	  */
	 private String headerYme = "";

	@Override
	@NotNull
	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public int getErrorNo() {
		return errorCode;
	}

	@NotNull
	@Override
	public String getHeaderYme() {
		return headerYme;
	}

	@NotNull
	@Override
	public String getRequestId() {
		// request_id is a long on the wire and is returned as its decimal string.
		return requestId+"";
	}

	@Override
	public boolean isSuccess() {
		return errorCode == 0;
	}

	@Override
	public String toString() {
		return "request_id:" + requestId + ",error_code:" + errorCode + ",error_msg:" + errorMsg;
	}

	@Override
	public void setHeaderYme(@NotNull String s) {
		headerYme = s;
	}


}
