/*
 * Binds Stream items to item_stream rows. An optional native ad becomes a last row that reuses the
 * same layout. getItemCount adds one slot when an ad is present, and onBindViewHolder recognises
 * that slot because its position equals streams.size. A stream row's click reads the ads
 * preference at click time, not at bind time, so a purchase made meanwhile takes effect without
 * rebinding.
 */
package com.garvedor.freelivestream.Adapters

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.garvedor.freelivestream.Activities.PackageActivity
import com.garvedor.freelivestream.GlideApp
import com.garvedor.freelivestream.Models.Stream
import com.garvedor.freelivestream.R
import com.garvedor.freelivestream.Utils.AppPreferences
import com.garvedor.freelivestream.Widgets.GoogleMediumTextView
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * One row per stream, then one ad row when an ad is given. A free stream, or any stream for a premium
 * user, opens its link; the others open the purchase screen.
 */
class StreamsAdapter(val activity: Activity, val streams: ArrayList<Stream>, val ad: UnifiedNativeAd?) :
    RecyclerView.Adapter<StreamsAdapter.StreamHolder>() {

    /**
     * Both views are looked up once per holder, so binding does no view lookups.
     */
    class StreamHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<GoogleMediumTextView>(R.id.name)
        val image = view.findViewById<ImageView>(R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamHolder =
        StreamHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stream, parent, false))

    /**
     * Example: three streams and an ad give 4 items, with positions 0 to 2 for streams and 3 for
     * the ad. With no ad the count is 3.
     */
    override fun getItemCount(): Int = streams.size + if (ad != null) 1 else 0

    override fun onBindViewHolder(holder: StreamHolder, position: Int) {
        // This position exists only when getItemCount counted an ad, which is why ad!! holds here.
        if (position == streams.size) {
            holder.name.text = ad!!.headline
            // Rows are recycled, so the ad row must hide the image and drop any click listener a
            // stream row left behind. The stream branch below makes the image visible again.
            holder.image.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
            return
        }
        val stream = streams[position]
        holder.name.text = stream.name
        holder.image.visibility = View.VISIBLE
        GlideApp.with(holder.image).load(stream.image).into(holder.image)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // A false shouldShowAds() is the premium case, so every stream opens. Otherwise
                // only streams with allow_free do.
                if (stream.allowFree || !AppPreferences(activity).shouldShowAds()) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(stream.link)))
                } else {
                    // Request code 1000 is the one MainActivity.onActivityResult checks.
                    activity.startActivityForResult(Intent(activity, PackageActivity::class.java), 1000)
                }
            }
        })
    }
}
