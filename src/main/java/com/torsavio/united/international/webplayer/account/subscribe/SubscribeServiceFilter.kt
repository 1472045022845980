package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.json.asString
import com.torsavio.united.international.webplayer.parser.json.getChild

// matches entries whose "service" is GFEEDBACK
internal val subscribeServiceFilter: JsonWrapper.() -> Boolean = {
    getChild("service").asString() == "GFEEDBACK"
}
