/*
 * Interface declaring two parameterless refresh callbacks, onLocalRefresh and onRefresh.
 */
package com.cyviren.compass.business.widget.customrecyclerview

interface OnRefreshListener {
    fun onLocalRefresh()

    fun onRefresh()
}
