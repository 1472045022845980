/*
 * Declares a parser that applies the server's config response for one key, given a Context.
 */
package com.cyviren.compass.business.core.domain

import android.content.Context
import com.cyviren.compass.business.core.domain.job.server.response.ConfigResponse

interface IConfigParser {

    fun parse(context: Context, key: String, response: ConfigResponse)
}
