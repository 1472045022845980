/*
 * Declares an empty final class with no members, state or behavior.
 */
package com.renbevo.box;

public final class BoxPlaceholder {
}
