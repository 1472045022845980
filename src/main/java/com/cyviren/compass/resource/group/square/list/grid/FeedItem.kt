/*
 * Common base for grid items, carrying the question id each belongs to.
 */
package com.cyviren.compass.resource.group.square.list.grid

open class FeedItem(
    val questionId: String,
)
