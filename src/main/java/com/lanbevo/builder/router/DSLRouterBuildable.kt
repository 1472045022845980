package com.lanbevo.builder.router

/**
 * DSL Router Framework
 */
interface DSLRouterBuildable : RouterBuildable
