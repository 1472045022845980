package com.lanbevo.builder.router

/**
 * Super class of other route frameworks.
 */
interface RouterBuildable
