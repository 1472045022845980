package com.torsavio.united.international.webplayer.common.repo

/** The web client's configuration holder, under the name the account works import. */
typealias AppConfigHolder = com.torsavio.united.international.webplayer.common.config.AppConfigHolder
