/*
 * Tests MainActivity against an ApiServer that answers the games and highlights APIs with fixed
 * lists: one free and one locked stream, and a single highlight. main() builds the activity with
 * an inReview extra. rows() waits for the page that reads a given API to get its adapter, then
 * creates and binds one holder per position so clicks run on real rows. Each test covers one
 * behaviour: tabs and title, stream clicks versus the purchase screen, a failed load, restart, the
 * support email, the purchase result, the back dialogs, the exit native ad and the alerts topic.
 */
package com.garvedor.freelivestream

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apiserver.ApiServer
import com.facebook.ads.NativeAd
import com.garvedor.freelivestream.Activities.*
import com.garvedor.freelivestream.Utils.ApiUtils
import com.garvedor.freelivestream.Utils.AppPreferences
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 5 to 9 and 11 to 14: the main screen, its pages, buttons, dialogs and ads. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val free = "http://api.example/streams/free.m3u8"
    private val locked = "http://api.example/streams/locked.m3u8"
    private var server = ApiServer.start(mapOf(
        "games" to """{"ok":true,"response":[
            {"name":"Free match","image":"http://api.example/free.png","link":"$free","allow_free":true},
            {"name":"Locked match","image":"http://api.example/locked.png","link":"$locked","allow_free":false}]}""",
        "highlights" to """{"ok":true,"response":[{"name":"Highlight","image":"","link":"","allow_free":true}]}"""))

    @After
    fun stop() {
        server.stop(0)
    }

    private fun main(inReview: Boolean = false): MainActivity {
        // inReview true yields only the Games tab, as the first test checks.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("inReview", inReview)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /**
     * Maps each tab to the drawable resource its icon came from, so icon changes on selection can
     * be compared by resource id.
     */
    private fun TabLayout.icons() = (0 until tabCount).map { shadowOf(getTabAt(it)!!.icon).createdFromResId }

    /** The bound rows of the page that reads [api]. */
    private fun rows(main: MainActivity, api: String = ApiUtils.GAME_API): List<View> {
        var list: RecyclerView? = null
        waitFor {
            // Pages are matched by the "api" argument that newInstance set. The cast relies on the
            // fragment's root view being the RecyclerView itself.
            list = main.supportFragmentManager.fragments.firstOrNull { it.arguments?.getString("api") == api }?.view as RecyclerView?
            list?.adapter != null
        }
        // The adapter is set only after the network answer, so waiting for it also waits for the
        // data.
        val adapter = list!!.adapter!!
        // Binds each position into a fresh holder, so every row, the ad row included, is a
        // separate view whose click listener can be fired.
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list!!, 0).also { adapter.bindViewHolder(it, position) }.itemView
        }
    }

    private fun View.name() = findViewById<TextView>(R.id.name).text.toString()

    @Test
    fun pagesTabsAndTitleFollowSelection() {
        val main = main()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Games", "Highlights"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf(R.drawable.ic_cricket, R.drawable.ic_cricket_bat), tabs.icons())
        // Switching without smooth scrolling applies the selection at once.
        main.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
        assertEquals(listOf(R.drawable.ic_cricket_1, R.drawable.ic_cricket_bat_1), tabs.icons())
        assertEquals("Highlights", main.findViewById<TextView>(R.id.t_title).text.toString())
        // The highlights page loads its own list, whose one item is named Highlight.
        assertEquals("Highlight", rows(main, ApiUtils.GAME_HIGHLIGHTS)[0].name())

        // A second activity built in review shows only the Games tab's icon.
        val inReview = main(inReview = true).findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf(R.drawable.ic_cricket), inReview.icons())
    }

    @Test
    fun streamsOpenTheirLinkOrThePurchaseScreen() {
        val main = main()
        val rows = rows(main)
        // The third row is the ad row showing the ad's headline. It is present because ads are on
        // by default.
        assertEquals(listOf("Free match", "Locked match", "Sponsored"), rows.map { it.name() })
        rows[0].performClick()
        // peek reads the action without taking the intent off the queue, so the next call can
        // still check its data.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).peekNextStartedActivity().action)
        assertEquals(free, shadowOf(main).nextStartedActivity.dataString)
        // With ads on, the locked row starts PackageActivity for a result with request code 1000.
        rows[1].performClick()
        val purchase = shadowOf(main).nextStartedActivityForResult
        assertEquals(1000, purchase.requestCode)
        assertEquals(PackageActivity::class.java.name, purchase.intent.component!!.className)

        // The preference is read at click time, so the same bound row now opens its own link.
        AppPreferences(main).shouldShowAds(false)
        rows[1].performClick()
        assertEquals(locked, shadowOf(main).nextStartedActivity.dataString)
        // A fresh activity with ads off gets no ad row, which leaves only the two streams.
        assertEquals(2, rows(main()).size)
    }

    @Test
    fun failedPageLoadShowsToast() {
        // Replacing the server with one that has no answers makes the page load fail, which must
        // show the networking toast.
        server.stop(0)
        server = ApiServer.start(mapOf())
        main()
        waitFor { ShadowToast.getTextOfLatestToast() == "Networking error!" }
    }

    @Test
    fun restartStartsMainAgainWithItsIntent() {
        val main = main(inReview = true)
        // Restart finishes this activity and starts MainActivity again with the same inReview
        // extra.
        main.findViewById<View>(R.id.restart_button).performClick()
        assertTrue(main.isFinishing)
        val restarted = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restarted.component!!.className)
        assertTrue(restarted.getBooleanExtra("inReview", false))
    }

    @Test
    fun customerServiceOpensEmailChooser() {
        val main = main()
        main.findViewById<View>(R.id.customer_service).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the mail intent. The test checks that intent's mailto scheme and
        // recipient.
        val emailIntent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val email = emailIntent.data!!
        assertEquals("mailto", email.scheme)
        assertEquals("support@mail.example", email.schemeSpecificPart)
        assertArrayEquals(arrayOf("support@mail.example"), emailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun purchaseResultHidesRemoveAd() {
        val main = main()
        main.findViewById<View>(R.id.removeAd).performClick()
        val purchase = shadowOf(main).nextStartedActivityForResult
        assertEquals(1000, purchase.requestCode)
        assertEquals(PackageActivity::class.java.name, purchase.intent.component!!.className)
        // Delivering result 200 for request 1000 is the pair that hides removeAd.
        shadowOf(main).receiveResult(purchase.intent, 200, null)
        assertEquals(View.GONE, main.findViewById<View>(R.id.removeAd).visibility)

        // With ads already off, a new activity hides removeAd from the start.
        AppPreferences(main).shouldShowAds(false)
        assertEquals(View.GONE, main().findViewById<View>(R.id.removeAd).visibility)
    }

    @Test
    fun backAsksToExitThenToRate() {
        val main = main()
        // The first back press opens the dialog tagged "Exit Ad". Cancel only closes it, and the
        // activity stays.
        main.onBackPressed()
        waitFor { main.supportFragmentManager.findFragmentByTag("Exit Ad") != null }
        main.supportFragmentManager.findFragmentByTag("Exit Ad")!!.requireView().findViewById<View>(R.id.cancel).performClick()
        waitFor { main.supportFragmentManager.findFragmentByTag("Exit Ad") == null }
        assertFalse(main.isFinishing)

        // A second back press in the same activity brings the dialog tagged "Rate" instead.
        main.onBackPressed()
        waitFor { main.supportFragmentManager.findFragmentByTag("Rate") != null }
        val rate = main.supportFragmentManager.findFragmentByTag("Rate")!!.requireView()
        rate.findViewById<View>(R.id.rate).performClick()
        assertEquals("market://details?id=com.garvedor.freelivestream", shadowOf(main).nextStartedActivity.dataString)

        // A fresh activity gets the exit dialog again, and its exit button finishes the activity.
        val other = main()
        other.onBackPressed()
        waitFor { other.supportFragmentManager.findFragmentByTag("Exit Ad") != null }
        other.supportFragmentManager.findFragmentByTag("Exit Ad")!!.requireView().findViewById<View>(R.id.exit).performClick()
        assertTrue(other.isFinishing)
    }

    /**
     * Reads the non-public field exitNative by reflection. Null means no exit ad was created.
     */
    private fun exitNative(main: MainActivity) =
        MainActivity::class.java.getDeclaredField("exitNative").apply { isAccessible = true }.get(main) as NativeAd?

    @Test
    fun interstitialLoadRequestsExitNative() {
        val main = main()
        // With ads on, the test waits until exitNative exists and reports itself loaded.
        waitFor { exitNative(main)?.isAdLoaded == true }

        AppPreferences(main).shouldShowAds(false)
        val premium = main()
        // waitFor { true } idles the main looper once, letting posted work run before the check
        // that ads off created no exit ad.
        waitFor { true }
        assertNull(exitNative(premium))
    }

    @Test
    fun subscribesToAlertsTopic() {
        // The topics set is shared across tests, so it is cleared first. Creating MainActivity
        // must leave exactly this one topic.
        FirebaseMessaging.getInstance().topics.clear()
        main()
        assertEquals(setOf("soccer_alerts"), FirebaseMessaging.getInstance().topics)
    }
}
