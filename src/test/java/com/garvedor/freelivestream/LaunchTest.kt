/*
 * Starts an ApiServer with a canned reviewCheck answer, or with none, then builds SplashActivity
 * and follows what it starts. waitFor bridges the two sides: answers come back on other threads,
 * but Robolectric runs main-looper work only when the test idles it, so the test keeps idling and
 * sleeping until a condition holds. The cases cover the intro route, the in-review route to
 * MainActivity on a first launch, the moved-app dialog and its store link, a failed check that
 * stays on the splash, and the intro button.
 */
package com.garvedor.freelivestream

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import com.garvedor.freelivestream.Activities.*
import com.garvedor.freelivestream.Utils.AppPreferences
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until [done] holds, while the app's requests are answered on other threads. */
fun waitFor(done: () -> Boolean) {
    // 250 rounds with a 20 ms sleep each give roughly five seconds, plus idle time, before the
    // AssertionError.
    repeat(250) {
        // Idling before each check lets callbacks that were already posted run first.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** Jobs 1 to 4: the review check, the routing after it, the moved-app dialog and the intro. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private var server: HttpServer? = null

    @After
    fun stop() {
        server?.stop(0)
    }

    private fun launch(reviewCheck: String?): SplashActivity {
        // A second launch in one test first stops the server from the earlier launch.
        server?.stop(0)
        // A null reviewCheck starts a server with no answers at all;
        // failedReviewCheckStaysOnSplash uses this for its no-answer case.
        server = ApiServer.start(if (reviewCheck == null) mapOf() else mapOf("reviewCheck" to reviewCheck))
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    /**
     * The default packageId is the app's own package. Only a different id brings up the moved-app
     * dialog, as movedAppOpensItsStorePage shows.
     */
    private fun answer(inReview: Boolean, packageId: String = "com.garvedor.freelivestream") =
        """{"ok":true,"response":{"in_review":$inReview,"package_id":"$packageId"}}"""

    private fun next(activity: Activity): Intent {
        // peek waits without taking the intent. The following nextStartedActivity removes it, so a
        // later call sees the next one.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun reviewCheckOpensIntro() {
        val splash = launch(answer(false))
        val intro = next(splash)
        assertEquals(LaunchIntroActivity::class.java.name, intro.component!!.className)
        assertFalse(intro.getBooleanExtra("inReview", true))
        // The intro route clears firstLaunch; the in-review route on a first launch leaves it set.
        assertFalse(AppPreferences(splash).firstLaunch)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun inReviewOpensMainOnFirstLaunchOnly() {
        val splash = launch(answer(true))
        val main = next(splash)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("inReview", false))
        assertTrue(AppPreferences(splash).firstLaunch)

        // With firstLaunch false, the same in-review answer leads to the intro instead. The direct
        // route to MainActivity therefore needs both in_review and a first launch.
        AppPreferences(splash).firstLaunch = false
        assertEquals(LaunchIntroActivity::class.java.name, next(launch(answer(true))).component!!.className)
    }

    @Test
    fun movedAppOpensItsStorePage() {
        val splash = launch(answer(false, "com.example.moved"))
        // The splash adds the dialog under the tag "Conversion".
        waitFor { splash.supportFragmentManager.findFragmentByTag("Conversion") != null }
        val dialog = splash.supportFragmentManager.findFragmentByTag("Conversion")!!.requireView()
        assertEquals("com.example.moved", dialog.findViewById<TextView>(R.id.package_id).text.toString())
        dialog.findViewById<View>(R.id.install).performClick()
        assertEquals("market://details?id=com.example.moved", shadowOf(splash).nextStartedActivity.dataString)
        // Install leaves the splash open; only close finishes it.
        assertFalse(splash.isFinishing)
        dialog.findViewById<View>(R.id.close).performClick()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedReviewCheckStaysOnSplash() {
        // ok:false, then no answer at all
        for (reviewCheck in listOf("""{"ok":false}""", null)) {
            // The reset makes the awaited toast come from this round, not the previous one.
            ShadowToast.reset()
            val splash = launch(reviewCheck)
            waitFor { ShadowToast.getTextOfLatestToast() == "Networking error!" }
            // Neither ok false nor a missing answer starts another activity or finishes the
            // splash.
            assertNull(shadowOf(splash).nextStartedActivity)
            assertFalse(splash.isFinishing)
        }
    }

    @Test
    fun introOpensMain() {
        val intro = Robolectric.buildActivity(LaunchIntroActivity::class.java).setup().get()
        // The intro needs no server. Its get_started button alone opens MainActivity and finishes
        // the intro.
        intro.findViewById<View>(R.id.get_started).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }
}
