/*
 * Sealed request states for loading, success and failure, each carrying an isFirst flag.
 */
package com.cyviren.compass.common.request.state

sealed class RequestState {
    data class RequestStateLoading(val isFirst: Boolean) : RequestState()
    data class RequestStateSuccess(private val isFirst: Boolean) : RequestState()
    data class RequestStateFailed(val isFirst: Boolean) : RequestState()
}
