/*
 * Wraps the default shared preferences with typed getters and setters for the first-launch, rating
 * and ad flags, each of which reads as true until something stores false.
 */
package com.garvedor.freelivestream.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private SharedPreferences sharedPreferences;

    public AppPreferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        // apply() writes to disk in the background, so this returns at once, yet later reads in
        // the same process already see the new value.
        sharedPreferences.edit().putBoolean("is_first_launch", firstLaunch).apply();
    }

    public boolean getFirstLaunch() {
        return sharedPreferences.getBoolean("is_first_launch", true);
    }

    public void setShowRating(boolean showRating) {
        sharedPreferences.edit().putBoolean("show_rating", showRating).apply();
    }

    public void shouldShowAds(boolean showAd) {
        sharedPreferences.edit().putBoolean("show_ads", showAd).apply();
    }

    public boolean shouldShowAds() {
        return sharedPreferences.getBoolean("show_ads", true);
    }
    public boolean getShowRating() {
        return sharedPreferences.getBoolean("show_rating", true);
    }

    public void logout() {
        // Clears every key, so all three flags fall back to their true defaults and ads are shown
        // again.
        sharedPreferences.edit().clear().apply();
    }
}
