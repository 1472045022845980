package com.lanbevo.builder.query

/**
 * Bundle Route Queries Frameworkable
 */
interface BundleQueriesFrameable<T> : QueriesFrameable<T>
