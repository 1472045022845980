/*
 * Sealed Serializable marker for the following and related list kinds. Equality compares runtime
 * classes, so a deserialized copy of either object still equals its singleton.
 */
package com.jaldevel.drive.shareresource.model

import java.io.Serializable

/**
 * 关注列表类型
 */
sealed class FollowListType : Serializable {
    /**
     * 关注
     */
    object Following : FollowListType(), Serializable

    /**
     * 相关
     */
    object FollowRec : FollowListType(), Serializable

    /**
     * 重写equals方法，同类型相等
     * @return Boolean
     */
    override fun equals(other: Any?): Boolean {
        return other?.javaClass == javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
