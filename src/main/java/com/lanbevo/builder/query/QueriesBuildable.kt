/*
 * Declares an empty interface, so implementing it requires no members.
 */
package com.lanbevo.builder.query

interface QueriesBuildable
