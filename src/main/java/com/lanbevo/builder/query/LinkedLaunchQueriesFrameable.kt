package com.lanbevo.builder.query

/**
 * Linked Launch Route Queries Frameworkable
 */
interface LinkedLaunchQueriesFrameable<T> : BundleQueriesFrameable<T>
