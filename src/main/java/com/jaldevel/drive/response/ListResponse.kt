/*
 * Holds a server response whose payload is a JSON array under the key list.
 */
package com.jaldevel.drive.response

import com.jaldevel.drive.network.base.Response
import com.google.gson.annotations.SerializedName

class ListResponse<T>(@SerializedName("list") val list: List<T>) : Response()
