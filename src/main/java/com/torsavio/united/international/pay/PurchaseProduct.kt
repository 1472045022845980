package com.torsavio.united.international.pay

/** A store product to look up: its product id, and whether it is an auto-renewing subscription. */
data class PurchaseProduct(val productId: String, val autoRenew: Boolean)
