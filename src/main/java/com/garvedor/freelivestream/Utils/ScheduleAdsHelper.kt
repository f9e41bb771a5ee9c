/*
 * Shared holder that requests native ads and hands them out in rotation. Loaded ads collect in one
 * list that the iterator reads, so loadAndShowNativeAd returns null until loadAds has run and an
 * ad has arrived.
 */
package com.garvedor.freelivestream.Utils

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

class ScheduleAdsHelper {
    companion object{
        var adLoader: AdLoader? = null

        val context :Context? = null
        private var adsList: ArrayList<UnifiedNativeAd> = ArrayList()
        var iterator = AdsIterator(adsList)

        fun loadAds(context:Context){
            adLoader = AdLoader.Builder(context,"ca-app-pub-0000000000000000/0000000000")
                .forUnifiedNativeAd { unifiedNativeAd ->
                    iterator = AdsIterator(adsList)
                    adsList.add(unifiedNativeAd)
                }
                .withNativeAdOptions(NativeAdOptions.Builder().build()).build()
            adLoader?.loadAds(AdRequest.Builder().build(),3)
        }

        fun loadAndShowNativeAd():UnifiedNativeAd?{

            return if(iterator.hasNext() )
                iterator.next()
            else
                null
        }
    }
}
