// Stand-in for Google Mobile Ads' native ad formats (see ../Ads.kt): a plain native ad with a headline.
package com.google.android.gms.ads.formats

/**
 * Carries only a headline, none of the SDK ad's other assets.
 */
class UnifiedNativeAd(val headline: String) {
    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}
