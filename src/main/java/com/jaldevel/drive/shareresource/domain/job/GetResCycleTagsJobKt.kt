/*
 * Tag type names, value separator and last-category key for tag parsing.
 */
package com.jaldevel.drive.shareresource.domain.job

const val TYPE = "type"

const val DELIMITERS = ","

const val YEAR = "year"

const val OTHERS = "others"
