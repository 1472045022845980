/*
 * Wraps an optional ResourcePostExternal as a kind of ResourceRefBase.
 */
package com.cyviren.compass.resource.group.post.resource.data

import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourcePostExternal

/**
 * postExternal defaults to null, so GroupResourceData() needs no arguments.
 */
data class GroupResourceData(
    val postExternal: ResourcePostExternal? = null
) : ResourceRefBase()
