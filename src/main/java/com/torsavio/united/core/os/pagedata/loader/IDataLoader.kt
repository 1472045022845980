/*
 * Sealed marker interface; implementations must share its package and module.
 */
package com.torsavio.united.core.os.pagedata.loader

sealed interface IDataLoader {
}
