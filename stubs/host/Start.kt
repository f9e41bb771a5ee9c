// Stand-in for a phone's launcher, and the app's start (not a test: `mvn -q test -Dtest=Start`). It
// starts the API stand-in (ApiServer), launches the manifest's launcher activity under Robolectric,
// follows each activity that the app starts as Android would, taps the intro's button as a user would,
// prints each screen it reaches with its visible texts, and stops the server.
package host

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import com.garvedor.freelivestream.R
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val server = ApiServer.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                // Lets the app's requests come back and its screen lay out.
                repeat(40) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                    Thread.sleep(50)
                }
                println("== " + type.simpleName)
                printTexts(activity.window.decorView)
                intent = shadowOf(activity).nextStartedActivity
                    ?: activity.findViewById<View>(R.id.get_started)?.let { it.performClick(); shadowOf(activity).nextStartedActivity }
            }
        } finally {
            server.stop(0)
        }
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("   " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
