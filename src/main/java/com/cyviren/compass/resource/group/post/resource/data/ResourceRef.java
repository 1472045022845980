/*
 * Immutable holder of one long resource id, typed as a ResourceRefBase subclass.
 */
package com.cyviren.compass.resource.group.post.resource.data;

public final class ResourceRef extends ResourceRefBase {
    private final long resourceId;

    public ResourceRef(long resourceId) {
        this.resourceId = resourceId;
    }

    public final long getResourceId() {
        return resourceId;
    }
}
