package com.cyviren.compass.transfer.base.entity

/**
 * Where a url download goes: the folder path its files are saved in; with no path, the download
 * folder itself ("/").
 */
class TransferDataSource(val path: String) {
    constructor() : this("/")
}
