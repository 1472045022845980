/*
 * Sealed marker interface; implementations must share its package and module.
 */
package com.torsavio.united.core.os.pagedata.data

sealed interface IDataObserver {
}
