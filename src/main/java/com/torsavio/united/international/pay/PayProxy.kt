package com.torsavio.united.international.pay

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.ProductDetails

/**
 * Stand-in for the app store's billing connection (Google Play Billing): no store is reached, so it
 * answers unpaid. No product details are found, no purchase is owned, nothing is consumed. Only a
 * test may give it owned purchase tokens ([setOwnedTokensForTest]).
 */
class PayProxy(private val context: Context) : IPay {

    /** Posts the store's details of [products]: none, as no store answers. */
    fun queryProductDetails(products: List<PurchaseProduct>): LiveData<List<ProductDetails>?> =
        MutableLiveData<List<ProductDetails>?>().apply { postValue(null) }

    /**
     * Hands the owned purchase tokens that [shouldReport] lets through to [onReport] and then calls
     * [onComplete]. No token is left unacknowledged here, so [onUnconsumed] is never called.
     */
    fun queryPurchaseTokens(
        onUnconsumed: (ArrayList<String>) -> Unit,
        shouldReport: (String) -> Boolean,
        onReport: (ArrayList<String>) -> Unit,
        onComplete: () -> Unit
    ) {
        val tokens = ArrayList(ownedTokens.filter(shouldReport))
        if (tokens.isNotEmpty()) onReport(tokens)
        onComplete()
    }

    /** Consumes [tokens]; the result maps each token to whether it was owned and is now consumed. */
    fun consumePurchase(tokens: List<String>, callback: (Map<String, Boolean>) -> Unit) {
        callback(tokens.associateWith { ownedTokens.remove(it) })
    }

    companion object {
        private val ownedTokens = java.util.concurrent.CopyOnWriteArrayList<String>()

        @VisibleForTesting
        fun setOwnedTokensForTest(tokens: List<String>) {
            ownedTokens.clear()
            ownedTokens.addAll(tokens)
        }
    }
}
