/*
 * Builds a RecyclerView page and, each time its view is created, fetches the JSON list from the
 * URL in its "api" argument. The ads flag is read once up front. When ads are on, they start
 * loading before the request, and a native ad is taken for the adapter when the answer arrives.
 * onResponse turns the "response" array into Stream objects and sets a new StreamsAdapter. An "ok"
 * of false is sent into onError, which shows a toast. newInstance is how a page gets the argument
 * it needs.
 */
package com.garvedor.freelivestream.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.garvedor.freelivestream.Adapters.StreamsAdapter
import com.garvedor.freelivestream.Models.Stream
import com.garvedor.freelivestream.R
import com.garvedor.freelivestream.Utils.AppPreferences
import com.garvedor.freelivestream.Utils.ScheduleAdsHelper
import org.json.JSONObject

/**
 * A page of streams, read from the API URL given under the argument "api".
 */
class StreamsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_streams, container, false)
        val list = view.findViewById<RecyclerView>(R.id.streams)
        list.layoutManager = LinearLayoutManager(context)
        // Read once per view. Both the preload and the ad passed to the adapter use this value, so
        // a change made while the request is in flight does not reach this page.
        val showAds = AppPreferences(requireContext()).shouldShowAds()
        if (showAds) {
            ScheduleAdsHelper.loadAds(requireContext())
        }
        // The !! throws if the fragment was built without newInstance's "api" argument. Every
        // onCreateView makes a new request, so a page whose view is rebuilt fetches again.
        AndroidNetworking.get(requireArguments().getString("api")!!)
            .setTag("Streams")
            .setPriority(Priority.MEDIUM)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // The answer may come after the page has left its activity.
                    val activity = activity ?: return
                    // An answer with ok false is handled like a failed request, so the user sees
                    // the same toast as on a network error.
                    if (!response!!.getBoolean("ok")) {
                        onError(null)
                        return
                    }
                    val items = response.getJSONArray("response")
                    val streams = ArrayList<Stream>()
                    // Each item needs name, image, link and allow_free, and JSONObject throws
                    // JSONException when one is missing. Rows keep the server's order.
                    for (i in 0 until items.length()) {
                        val item = items.getJSONObject(i)
                        streams.add(Stream(item.getString("name"), item.getString("image"),
                            item.getString("link"), item.getBoolean("allow_free")))
                    }
                    // The ad is taken only after the answer arrives. It is null when ads are off
                    // or none has loaded yet, and the adapter then adds no ad row.
                    val ad = if (showAds) ScheduleAdsHelper.loadAndShowNativeAd() else null
                    // The guard above has already returned if the fragment left its activity, so
                    // this activity is non-null.
                    list.adapter = StreamsAdapter(activity, streams, ad)
                }

                override fun onError(anError: ANError?) {
                    // context ?: return skips the toast once the fragment is detached, matching
                    // the guard in the success path.
                    Toast.makeText(context ?: return, "Networking error!", Toast.LENGTH_LONG).show()
                }
            })
        return view
    }

    companion object {
        /**
         * Stores the URL under "api", the key onCreateView reads back. Arguments survive fragment
         * recreation, so a restored page keeps its source.
         */
        fun newInstance(api: String): StreamsFragment {
            val fragment = StreamsFragment()
            val arg = Bundle()
            arg.putString("api", api)
            fragment.arguments = arg
            return fragment
        }
    }
}
