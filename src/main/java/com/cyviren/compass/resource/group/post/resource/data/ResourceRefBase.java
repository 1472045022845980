/*
 * Empty base type that ResourceRef extends, giving references a common supertype.
 */
package com.cyviren.compass.resource.group.post.resource.data;

public class ResourceRefBase {
}
