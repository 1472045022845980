/*
 * Declares an interface whose only member is an empty companion object.
 */
package com.jaldevel.drive.cloudimage.constant

interface CloudImageConstant {
    companion object
}
