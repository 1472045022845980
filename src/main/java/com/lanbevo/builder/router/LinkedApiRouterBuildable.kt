package com.lanbevo.builder.router

import com.lanbevo.builder.query.QueriesFrameable
import com.lanbevo.builder.result.ResultsBuildable

/**
 * Linked API Router Framework
 * <p>
 * Using Bundle with Kotlin DSL
 */
interface LinkedApiRouterBuildable :
    RouterBuildable,
    QueriesFrameable<LinkedApiRouterBuildable>,
    ResultsBuildable<LinkedApiRouterBuildable>
