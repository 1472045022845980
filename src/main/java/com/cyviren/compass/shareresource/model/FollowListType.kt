/*
 * FollowListType picks between a following list and a follow recommendation list, and each kind
 * has one shared instance.
 */
package com.cyviren.compass.shareresource.model

import java.io.Serializable

sealed class FollowListType : Serializable {

    class Following private constructor() : FollowListType(), Serializable {
        companion object {
            @JvmField
            val followingInstance = Following()
        }
    }

    class FollowRec private constructor() : FollowListType(), Serializable {
        companion object {
            @JvmField
            val followRecInstance = FollowRec()
        }
    }

    /**
     * Any two objects of the same subclass count as equal, so copies made by Java deserialization
     * still equal the shared instances.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && javaClass == other.javaClass) {
            return true
        }
        return super.equals(other)
    }

    /**
     * Hashing by class keeps equal objects on equal hash codes.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
