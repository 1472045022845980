/*
 * A Response subclass holding a single fgid value, null by default.
 */
package com.jaldevel.drive.transfer.io.model

import com.jaldevel.drive.network.base.Response

class QueryFgidResponse(@JvmField val fgid: String? = null) : Response()
