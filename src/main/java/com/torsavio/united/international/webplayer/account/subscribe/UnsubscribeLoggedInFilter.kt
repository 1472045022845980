package com.torsavio.united.international.webplayer.account.subscribe

import com.torsavio.united.international.webplayer.parser.json.JsonWrapper
import com.torsavio.united.international.webplayer.parser.json.asString
import com.torsavio.united.international.webplayer.parser.json.getChild

// matches entries whose "key" is logged_in
internal val unsubscribeLoggedInFilter: JsonWrapper.() -> Boolean = {
    getChild("key").asString() == "logged_in"
}
