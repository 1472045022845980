package com.lanbevo.builder.router

/**
 * DSL Launch Router Framework
 * <p>
 * Using Bundle with Kotlin DSL
 */
interface DSLLaunchRouterBuildable : RouterBuildable
