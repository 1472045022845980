package com.lanbevo.builder.router

import com.lanbevo.builder.query.LinkedLaunchQueriesFrameable

/**
 * Linked Launch Router Framework
 */
interface LinkedLaunchRouterBuildable : LinkedLaunchQueriesFrameable<LinkedLaunchRouterBuildable>
