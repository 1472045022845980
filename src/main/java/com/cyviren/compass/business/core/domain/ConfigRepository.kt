package com.cyviren.compass.business.core.domain

/**
 * Marker interface with no members.
 */
interface ConfigRepository
