// Stand-in for Fast Android Networking (not served): a small working replacement with only the calls
// this app makes. A GET runs on its own thread, reads the answer as JSON and hands it to the listener
// on the main thread; a network failure, a status outside 2xx or bad JSON goes to onError.
package com.androidnetworking

import android.os.Handler
import android.os.Looper
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object AndroidNetworking {
    @JvmStatic
    fun get(url: String) = GetRequestBuilder(url)

    class GetRequestBuilder(private val url: String) {
        // Tag and priority are dropped; the library keeps the tag for cancelling and orders
        // requests by priority.
        fun setTag(tag: Any) = this
        fun setPriority(priority: Priority) = this
        fun build() = ANRequest(url)
    }

    class ANRequest(private val url: String) {
        fun getAsJSONObject(listener: JSONObjectRequestListener) {
            val main = Handler(Looper.getMainLooper())
            Thread {
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    if (connection.responseCode / 100 != 2) throw ANError("HTTP " + connection.responseCode)
                    val response = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                    main.post { listener.onResponse(response) }
                } catch (e: Exception) {
                    main.post { listener.onError(e as? ANError ?: ANError(e.toString())) }
                }
            }.start()
        }
    }
}
