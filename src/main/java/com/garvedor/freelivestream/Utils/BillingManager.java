/*
 * Manages one in-app subscription: it checks whether it is already owned, starts its purchase, and
 * turns ads off once it is bought. Every public call goes through startServiceConnectionIfNeeded,
 * which connects lazily and runs the queued work only after setup succeeds. Purchases arrive
 * either through onPurchasesUpdated, after a purchase flow, or through a query of the store's
 * cached purchases. A completed purchase of the subscription id is acknowledged, stored as "no
 * ads" in AppPreferences and usually reported to the listener, and destroy releases the
 * connection.
 */
package com.garvedor.freelivestream.Utils;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private BillingClient mBillingClient;

    private final Activity mActivity;

    private static String TAG = BillingManager.class.getSimpleName();

    private OnPurchaseResponse listener;

    /**
     * Product id of the single subscription; it is used both to request details and to pick
     * matching purchases out of the store's lists.
     */
    private String id = "premium_upgrade";

    private AppPreferences mPreferences;

    public BillingManager(Activity mActivity, OnPurchaseResponse listener) {
        this.mActivity = mActivity;
        mPreferences = new AppPreferences(mActivity);
        // The billing library requires pending purchases to be enabled before build, and
        // setListener(this) sends every purchase result to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        this.listener = listener;
    }

    /**
     * When the client is ready the task runs at once; otherwise it runs only after a successful
     * setup, and a failed setup drops the task and reports an error instead.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult result) {

                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i(TAG, "onBillingSetupFinished() response: " + result.getResponseCode());

                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }

                    } else {
                        // This always uses the listener given to the constructor, even for
                        // checkIfAlreadySubscribed(listener).
                        listener.onPurchaseError("Error occurred");
                        Log.w(TAG, "onBillingSetupFinished() error code: " + result.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.w(TAG, "onBillingServiceDisconnected()");
                    // The queued task is not retried here; the next public call checks isReady
                    // again and reconnects if needed.
                    listener.onPurchaseError("Error occurred");
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.i(TAG, "onBillingSetupFinished() response: " + result.getResponseCode());

        // ITEM_ALREADY_OWNED counts as success, so the ad-free state is restored as long as the
        // owned purchase is included in the list.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                || result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            if (purchases != null) {

                for (Purchase purchase : purchases) {

                    // Pending purchases are skipped; for example, a purchase in the PENDING state
                    // does nothing until a later update reports it as PURCHASED.
                    if (purchase.getSku().equals(id)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        acknowledgeIfNeeded(purchase);
                        mPreferences.shouldShowAds(false);
                        listener.onPurchaseSuccessful();
                    }
                }

            }

        }
    }

    /**
     * The store eventually refunds purchases that are never acknowledged; because the result is
     * only logged, a failed acknowledgement is tried again only when the purchase shows up again.
     */
    private void acknowledgeIfNeeded(Purchase purchase) {
        if (purchase.isAcknowledged()) {
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                Log.i(TAG, "onAcknowledgePurchaseResponse() response: " + result.getResponseCode());
            }
        });
    }

    /**
     * Restores the ad-free state from the subscription purchases the store has cached, and
     * notifies no listener on success.
     */
    public void checkIfAlreadySubscribed() {

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // queryPurchases returns its result synchronously, so this runs inside the
                // connection callback without a further listener.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                BillingResult result = purchasesResult.getBillingResult();
                List<Purchase> purchases = purchasesResult.getPurchasesList();

                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        || result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                    if (purchases != null) {

                        for (Purchase purchase : purchases) {

                            if (purchase.getSku().equals(id)
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                acknowledgeIfNeeded(purchase);
                                mPreferences.shouldShowAds(false);

                            }
                        }

                    }

                }
            }
        });
    }

    /**
     * Same check as above, except that each matching purchase also calls the given listener, which
     * hides the field of the same name inside this method.
     */
    public void checkIfAlreadySubscribed(OnPurchaseResponse listener) {

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                BillingResult result = purchasesResult.getBillingResult();
                List<Purchase> purchases = purchasesResult.getPurchasesList();

                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        || result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                    if (purchases != null) {

                        for (Purchase purchase : purchases) {

                            if (purchase.getSku().equals(id)
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                acknowledgeIfNeeded(purchase);
                                mPreferences.shouldShowAds(false);
                                listener.onPurchaseSuccessful();
                            }
                        }

                    }

                }
            }
        });
    }

    /**
     * Fetches the subscription's details and then opens the store's purchase screen; the outcome
     * arrives later in onPurchasesUpdated, not here.
     */
    public void startPurchase() {

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {

                final List<String> skuList = new ArrayList<>();
                skuList.add(id);

                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList)
                        .setType(BillingClient.SkuType.SUBS)
                        .build();

                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        // Only one SKU is requested, so its details are the first entry
                        if (list == null || list.isEmpty()) {
                            // A missing or empty list ends quietly, and no error reaches the
                            // listener.
                            return;
                        }
                        BillingFlowParams build = BillingFlowParams.newBuilder()
                                .setSkuDetails(list.get(0))
                                .build();

                        // The purchase screen needs an Activity, which is why the constructor
                        // keeps a reference to it.
                        mBillingClient.launchBillingFlow(mActivity, build);
                    }
                });
            }
        });


    }

    /**
     * Releases the billing service connection; call it when the owning activity is finished with
     * this manager.
     */
    public void destroy() {
        mBillingClient.endConnection();
    }
}
