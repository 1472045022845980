package com.cyviren.compass.transfer.base.entity

/** What a url download fetches: the link and the number of bytes expected from it. */
class TransferSourceRange(val url: String, val size: Long)
