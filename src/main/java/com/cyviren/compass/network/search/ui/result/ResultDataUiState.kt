package com.cyviren.compass.network.search.ui.result

/**
 * Defaults give dataType 0 and an empty item list.
 */
data class ResultDataUiState(
    val dataType: Int = 0,
    val items: List<NetResourceItemUiState> = emptyList()
)

// The same data under the names other callers give it (declared as other list types, as overloads
// must be).
@JvmName("ofTotal")
fun ResultDataUiState(total: Int, list: Collection<NetResourceItemUiState>) =
    ResultDataUiState(dataType = total, items = list.toList())

@JvmName("ofResultType")
fun ResultDataUiState(resultType: Int, resultList: Iterable<NetResourceItemUiState>) =
    ResultDataUiState(dataType = resultType, items = resultList.toList())
