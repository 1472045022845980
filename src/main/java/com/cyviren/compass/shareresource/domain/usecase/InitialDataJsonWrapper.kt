/*
 * A JsonWrapper subclass that adds no members of its own.
 */
package com.cyviren.compass.shareresource.domain.usecase

import com.torsavio.united.international.webplayer.parser.json.JsonWrapper

class InitialDataJsonWrapper : JsonWrapper()
