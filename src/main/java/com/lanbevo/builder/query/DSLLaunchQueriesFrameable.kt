package com.lanbevo.builder.query

/**
 * DSL Launch Route Queries Frameworkable
 * <p>
 * Using Bundle with Kotlin DSL
 */
interface DSLLaunchQueriesFrameable : BundleQueriesFrameable<Unit>
