package com.torsavio.kotlin.database.extension

import android.content.Context
import android.net.Uri
import com.torsavio.kotlin.database.Query

/*
 * select and delete of Query.kt and Delete.kt with the uri as first argument.
 */
fun select(uri: Uri, vararg columns: Any): Query = uri.select(*columns)

fun delete(uri: Uri, context: Context): Delete = uri.delete(context)
