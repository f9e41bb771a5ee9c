// Stand-in for Facebook's Audience Network SDK: a plain stand-in that lets the app's code run, with
// only the members this app calls. A load fetches nothing and answers onAdLoaded on the main thread;
// show() shows nothing.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

interface Ad

class AdError

interface InterstitialAdListener {
    fun onInterstitialDisplayed(p0: Ad?)
    fun onInterstitialDismissed(p0: Ad?)
    fun onError(p0: Ad?, p1: AdError?)
    fun onAdLoaded(p0: Ad?)
    fun onAdClicked(p0: Ad?)
    fun onLoggingImpression(p0: Ad?)
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded(this) }
    }

    /**
     * Displays nothing and calls no listener, so onInterstitialDisplayed and
     * onInterstitialDismissed never come, unlike the SDK.
     */
    fun show() = true

    fun destroy() {
        listener = null
    }
}

class NativeAd(context: Context, placementId: String) : Ad {
    var isAdLoaded = false
        private set

    fun loadAd() {
        Handler(Looper.getMainLooper()).post { isAdLoaded = true }
    }

    fun destroy() {
        isAdLoaded = false
    }
}
