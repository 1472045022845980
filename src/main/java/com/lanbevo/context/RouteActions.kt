package com.lanbevo.context

/**
 * Route's core actions.
 */
interface RouteActions
