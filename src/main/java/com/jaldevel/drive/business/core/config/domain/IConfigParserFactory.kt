/*
 * Creates an IConfigParser for a name; the result may be null.
 */
package com.jaldevel.drive.business.core.config.domain

interface IConfigParserFactory {
    fun createParser(name: String): IConfigParser?
}
