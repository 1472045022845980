/*
 * Exposes the step that picks the channelRenderer child out of a JSON node as a function value.
 */
package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.parser.json.JsonUtils
import com.torsavio.united.international.webplayer.parser.json.JsonWrapper

internal object ChannelRendererSelector : (JsonWrapper) -> JsonWrapper? {

    override fun invoke(json: JsonWrapper): JsonWrapper? {
        // The result is nullable, so callers must handle a node without this child.
        return JsonUtils.getChild(json, "channelRenderer")
    }
}
