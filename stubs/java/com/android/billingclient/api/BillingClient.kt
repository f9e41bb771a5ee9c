// Stand-in for Play Billing 3.x (not served here): a plain store that answers unpaid. It owns nothing
// and its purchase flow ends with USER_CANCELED, unless a test's own call adds a Purchase to
// BillingClient.purchases; then queries and the purchase flow report it, and acknowledging marks it.
// Only the members this app calls are here.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    var isReady = false
        private set

    /**
     * Calls the listener at once on the caller's thread, before returning, where Play Billing
     * answers later on the main thread; onBillingServiceDisconnected is never called here.
     */
    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = setupResponseCode == BillingResponseCode.OK
        stateListener.onBillingSetupFinished(BillingResult(setupResponseCode))
    }

    fun endConnection() {
        isReady = false
    }

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), purchases.toList())

    fun querySkuDetailsAsync(params: SkuDetailsParams, detailsListener: SkuDetailsResponseListener) =
        detailsListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), params.skusList.map { SkuDetails(it) })

    /**
     * Shows no purchase screen and reports to the listener before returning, where Play Billing
     * returns once its screen opens and reports the outcome later.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val bought = purchases.filter { it.sku == params.skuDetails.sku }
        val result = BillingResult(if (bought.isEmpty()) BillingResponseCode.USER_CANCELED else BillingResponseCode.OK)
        listener.onPurchasesUpdated(result, bought.ifEmpty { null })
        return result
    }

    /**
     * Answers OK for any token, even one that matches no purchase, where Play Billing reports an
     * error.
     */
    fun acknowledgePurchase(params: AcknowledgePurchaseParams, ackListener: AcknowledgePurchaseResponseListener) {
        purchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
        ackListener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
    }

    class Builder {
        private lateinit var listener: PurchasesUpdatedListener
        /**
         * Nothing is checked here, unlike Play Billing, whose build() throws if this was not
         * called.
         */
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
    }

    object SkuType {
        const val SUBS = "subs"
    }

    companion object {
        /** The store's record of this user's purchases; only a test's own call adds to it. */
        @JvmField val purchases = ArrayList<Purchase>()
        /** What connecting answers; a test may set another code to make setup fail. */
        @JvmField var setupResponseCode = BillingResponseCode.OK

        @JvmStatic fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult(val responseCode: Int)

class Purchase(val sku: String, val purchaseState: Int, val purchaseToken: String = sku) {
    var isAcknowledged = false

    object PurchaseState {
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?)
}

class SkuDetails(val sku: String)

class SkuDetailsParams(val skusList: List<String>) {
    class Builder {
        private var skus = listOf<String>()
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = this
        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private lateinit var details: SkuDetails
        fun setSkuDetails(details: SkuDetails) = apply { this.details = details }
        fun build() = BillingFlowParams(details)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private lateinit var token: String
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(result: BillingResult, list: List<SkuDetails>?)
}

interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(result: BillingResult)
}
