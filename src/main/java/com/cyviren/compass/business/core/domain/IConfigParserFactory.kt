/*
 * Resolves an area key to its config parser; callers must handle a null result.
 */
package com.cyviren.compass.business.core.domain

interface IConfigParserFactory {

    fun create(areaKey: String): IConfigParser?
}
