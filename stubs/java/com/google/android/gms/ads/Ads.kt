// Stand-in for Google Mobile Ads (play-services-ads): a plain stand-in that lets the app's code run,
// with only the members this app calls. Nothing is fetched or shown; AdLoader.loadAds(request, n) hands
// n plain native ads to its listener on the main thread.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdLoader private constructor(private val listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) {
    fun loadAds(request: AdRequest, count: Int) {
        val main = Handler(Looper.getMainLooper())
        // Every request succeeds with exactly count ads headed Sponsored, where the SDK fetches
        // ads, may fail and may return fewer than count.
        repeat(count) { main.post { listener.onUnifiedNativeAdLoaded(UnifiedNativeAd("Sponsored")) } }
    }

    class Builder(context: Context, adUnitId: String) {
        private var listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) = apply { this.listener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(listener!!)
    }
}
