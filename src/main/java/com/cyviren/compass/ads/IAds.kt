package com.cyviren.compass.ads

/**
 * Marker interface with no members. Implementers share only the type.
 */
interface IAds
