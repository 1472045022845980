package com.torsavio.united.record.component

/**
 * The record module's only route: the module offers its screens through intents, so the route
 * exists to keep the module registered with the router and has no action of its own.
 */
fun placeholder() = Unit
