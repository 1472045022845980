package com.cyviren.compass.transfer.base.entity

/** Where a url download goes: the folder path its files are saved in. */
class TransferDataSource(val path: String)
