package com.garvedor.freelivestream.Utils

import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdsIterator(val adsList: ArrayList<UnifiedNativeAd>) {
    var currentIndex = 0

    /**
     * True once any ad is loaded. Since next wraps around, a non-empty list never runs out.
     */
    operator fun hasNext():Boolean{
        return adsList.size > 0
    }

    // Cycles through the loaded ads, wrapping back to the first one
    operator fun next():UnifiedNativeAd{
        val ad = adsList[currentIndex]
        if (currentIndex == adsList.size - 1) currentIndex = 0
        else currentIndex ++
        return ad
    }
}
