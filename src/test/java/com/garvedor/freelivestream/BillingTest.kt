/*
 * Drives PackageActivity and BillingManager under Robolectric. The store they see is
 * BillingClient's shared purchases list and setupResponseCode, which emptyStore resets before
 * every test. Without that reset, a purchase left over from one test would make the next screen
 * finish at once. The tests cover the screen's three outcomes: result 200 with ads off, staying
 * open, and an error toast. They also check that only a PURCHASED premium_upgrade counts and gets
 * acknowledged.
 */
package com.garvedor.freelivestream

import android.app.Activity
import android.view.View
import com.android.billingclient.api.*
import com.garvedor.freelivestream.Activities.PackageActivity
import com.garvedor.freelivestream.Utils.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 9 and 10: the purchase screen and BillingManager's rules, against the unpaid store stand-in. */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * A purchased premium_upgrade. JUnit makes a new test-class instance per test, so each test
     * starts with an unacknowledged copy.
     */
    private val premium = Purchase("premium_upgrade", Purchase.PurchaseState.PURCHASED)

    @Before
    fun emptyStore() {
        BillingClient.purchases.clear()
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK
    }

    @Test
    fun subscribingTurnsAdsOffAndReturns200() {
        val controller = Robolectric.buildActivity(PackageActivity::class.java).setup()
        val screen = controller.get()
        val subscribe = screen.findViewById<View>(R.id.subscribe)
        // With an empty store the first tap buys nothing: the screen stays open and ads stay on.
        subscribe.performClick()
        assertFalse(screen.isFinishing)
        assertTrue(AppPreferences(screen).shouldShowAds())

        // With the purchase present, the second tap succeeds. The test then expects result 200,
        // finishing, ads off and the purchase acknowledged.
        BillingClient.purchases.add(premium)
        subscribe.performClick()
        assertEquals(200, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
        assertFalse(AppPreferences(screen).shouldShowAds())
        assertTrue(premium.isAcknowledged)
        // Destroying the activity runs onDestroy, which releases the BillingManager.
        controller.destroy()
    }

    @Test
    fun ownedSubscriptionIsRestoredOnOpen() {
        // The purchase is added before the activity is built, so the check made in onCreate finds
        // it without any tap.
        BillingClient.purchases.add(premium)
        val screen = Robolectric.buildActivity(PackageActivity::class.java).setup().get()
        assertEquals(200, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun failedSetupShowsError() {
        BillingClient.setupResponseCode = 3 // BILLING_UNAVAILABLE
        Robolectric.buildActivity(PackageActivity::class.java).setup()
        // A setup code other than OK reaches onPurchaseError, whose text the screen shows as a
        // toast.
        assertEquals("Error occurred", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyThePurchasedOwnSkuCounts() {
        var successes = 0
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val manager = BillingManager(activity, object : OnPurchaseResponse {
            override fun onPurchaseSuccessful() {
                successes++
            }

            override fun onPurchaseError(error: String) {}
        })
        // One purchase has another SKU and one has the own SKU but is still PENDING. Neither may
        // count, whether it arrives through onPurchasesUpdated or is found by
        // checkIfAlreadySubscribed.
        val others = listOf(Purchase("other_sku", Purchase.PurchaseState.PURCHASED),
            Purchase("premium_upgrade", Purchase.PurchaseState.PENDING))
        manager.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), others)
        BillingClient.purchases.addAll(others)
        manager.checkIfAlreadySubscribed()
        assertTrue(AppPreferences(activity).shouldShowAds())
        assertEquals(0, successes)
        assertFalse(others.any { it.isAcknowledged })

        // Once the own SKU is purchased, the same check turns ads off and acknowledges it.
        BillingClient.purchases.add(premium)
        manager.checkIfAlreadySubscribed()
        assertFalse(AppPreferences(activity).shouldShowAds())
        assertTrue(premium.isAcknowledged)
    }
}
