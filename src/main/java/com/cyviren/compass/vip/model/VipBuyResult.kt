/*
 * Holds one purchase reply's code, message and server order id, compared field by field so two
 * results are equal only when all three match; code 801 marks a retryable payment.
 */
package com.cyviren.compass.vip.model

class VipBuyResult(val code: Int, val msg: String, val serverOrderId: String) {
    /**
     * 错误码为801时返回true
     * */
    fun isPayRetryable() = code == 801

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VipBuyResult) return false

        if (code != other.code) return false
        if (msg != other.msg) return false
        if (serverOrderId != other.serverOrderId) return false

        return true
    }

    /**
     * Mixes the same three fields that equals compares, so equal results always hash alike.
     */
    override fun hashCode(): Int {
        var result = code
        result = 31 * result + msg.hashCode()
        result = 31 * result + serverOrderId.hashCode()
        return result
    }

    override fun toString(): String {
        return "VipBuyResult(code=$code, msg=$msg, serverOrderId=$serverOrderId)"
    }
}
