/*
 * Contract with one method that starts a download; implementers decide how it runs.
 */
package com.torsavio.united.international.dynamicso.download

interface DownloadAction {
    fun download()
}
