/*
 * Runs the main tabbed screen: a ViewPager filled by ViewPagerAdapter is linked to a TabLayout,
 * and the tab icons and header title follow the scrolled page. The "inReview" extra goes into
 * every adapter it builds and picks either a one-tab icon set or a two-tab one. When
 * AppPreferences allows ads, a Facebook interstitial is requested at startup. Its listener shows
 * the ad once it loads, and after a load or a failure it starts a native ad request. A result of
 * 200 from PackageActivity hides the remove-ad button and rebuilds the pager and tabs.
 */
package com.garvedor.freelivestream.Activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.NativeAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.FirebaseMessaging
import com.garvedor.freelivestream.Adapters.ViewPagerAdapter
import com.garvedor.freelivestream.Fragments.ExitDialog
import com.garvedor.freelivestream.Fragments.RateDialog
import com.garvedor.freelivestream.R
import com.garvedor.freelivestream.Utils.AppPreferences
import com.garvedor.freelivestream.Widgets.GoogleBoldTextView

class MainActivity : AppCompatActivity() {

    /**
     * Its listener, set in onCreate, shows it as soon as it loads, and onDestroy releases it.
     */
    private var fbInterstitialAd: InterstitialAd?=null
    /**
     * Assigned in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mInterstitialAd: com.google.android.gms.ads.InterstitialAd
    /**
     * Created in onCreate before any of the !! reads that follow it there.
     */
    var mAppPreferences: AppPreferences?=null
    /**
     * Set by loadExitNative and destroyed in onDestroy; it stays null until the interstitial has
     * either loaded or failed.
     */
    private var exitNative: NativeAd?=null
    private var isAdLoaded = false
    /**
     * Set by the first Back press, which shows the exit dialog; every later press shows the rating
     * dialog instead, because this class never sets it back to false.
     */
    private var doubleBackToExitPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_main)
        val viewPager: ViewPager = findViewById(R.id.viewPager)
        val fr = this.supportFragmentManager
        // Restarts this activity with its original intent
        findViewById<Button>(R.id.restart_button).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                this@MainActivity.finish()
                // The relaunch reuses the same intent and extras, so an in-review launch stays in
                // review mode.
                this@MainActivity.startActivity(intent)
            }
        })
        // The in-review flag defaults to false when the extra is absent, as it is when
        // LaunchIntroActivity starts this screen.
        viewPager.adapter =
            ViewPagerAdapter(
                fr,
                intent.getBooleanExtra("inReview", false)
            )

        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        // setupWithViewPager creates the tabs from the adapter, so it must run before
        // updateTabIcons reads them with getTabAt.
        tabLayout.setupWithViewPager(viewPager)

        mAppPreferences = AppPreferences(this@MainActivity)

        mInterstitialAd = com.google.android.gms.ads.InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        fbInterstitialAd = InterstitialAd(
            this,
            "YOUR_FB_PLACEMENT_ID"
        )
        if (fbInterstitialAd != null) {
            fbInterstitialAd!!.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(p0: Ad?) {

                }

                override fun onInterstitialDismissed(p0: Ad?) {

                }

                // A failed interstitial still leads to the native request, so that ad is asked for
                // whether or not the interstitial arrives.
                override fun onError(p0: Ad?, p1: AdError?) {
                    loadExitNative()
                }

                // The interstitial is shown as soon as it is ready, which is during startup, and
                // the native request follows.
                override fun onAdLoaded(p0: Ad?) {
                    if (fbInterstitialAd != null) {
                        fbInterstitialAd!!.show()
                    }
                    loadExitNative()
                }

                override fun onAdClicked(p0: Ad?) {

                }

                override fun onLoggingImpression(p0: Ad?) {

                }

            })
        }

        // loadExitNative is called only from this listener, so when preferences turn ads off,
        // neither Facebook ad is requested.
        if (mAppPreferences!!.shouldShowAds()){
            fbInterstitialAd?.loadAd()
        }

        // Subscribes the device to an FCM topic so that messages sent to that topic reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("soccer_alerts")

        // Sets the icons once before any swipe, because the page listener fires only while
        // scrolling.
        updateTabIcons()

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // onPageScrolled fires many times during a swipe, and position is the leftmost visible
                // page. The icons are refreshed on every call, and the title switches as a page
                // crosses over.
                updateTabIcons()

                // Positions other than 0 and 1 leave the header title as it is.
                when(position){
                    0 -> {
                        val tv = findViewById<GoogleBoldTextView>(R.id.t_title)
                        tv.setText("Games")
                    }

                    1 -> {
                        val tv = findViewById<GoogleBoldTextView>(R.id.t_title)
                        tv.setText("Highlights")
                    }
                }
            }

            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageSelected(p0: Int) {
            }
        })

        val cs = findViewById<FloatingActionButton>(R.id.customer_service)
        cs.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // ACTION_SENDTO with a mailto Uri limits the choice to email apps; the subject and
                // recipient travel as extras.
                val emailIntent = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts(
                        "mailto", "support@mail.example",null
                    )
                )
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Free Cricket App: Need Help ")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
                // createChooser makes the user pick an app each time instead of falling back to a
                // default.
                startActivity(
                    Intent.createChooser(
                        emailIntent, "Send email..."
                    )
                )
            }
        })

        findViewById<ImageView>(R.id.removeAd).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Request code 1000 is matched in onActivityResult, where a result code of 200
                // hides this button and rebuilds the pages.
                startActivityForResult(Intent(this@MainActivity, PackageActivity::class.java), 1000)
            }
        })

        // Hides the remove-ad button when ads are already off, matching what onActivityResult does
        // after result 200.
        if (!mAppPreferences!!.shouldShowAds()){
            findViewById<ImageView>(R.id.removeAd).visibility = View.GONE;
        }
    }

    /**
     * Picks each tab's icon from arrays indexed by tab position. In review mode only tab 0 is set,
     * to ic_cricket. Otherwise tab x gets iconsSelectedGames[x] when selected and
     * iconsUnSelectedGames[x] when not: with tab 1 selected, tab 0 gets ic_cricket_1 and tab 1
     * gets ic_cricket_bat_1. At least two tabs must exist outside review mode, because getTabAt
     * returns null past the last tab and the !! would then throw.
     */
    fun updateTabIcons() {
        val iconsSelectedGames_review =
            intArrayOf(R.drawable.ic_cricket)
        val iconsSelectedGames = intArrayOf(
            R.drawable.ic_cricket,
            R.drawable.ic_cricket_bat_1
        )

        val iconsUnSelectedGames = intArrayOf(
            R.drawable.ic_cricket_1,
            R.drawable.ic_cricket_bat
        )
        if (intent.getBooleanExtra("inReview", false)){
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.icon =
                ResourcesCompat.getDrawable(resources, iconsSelectedGames_review[0], null)
        }else{
            for (x in 0..1) {
                val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(x)
                if (tab!!.isSelected) {
                    tab.icon = ResourcesCompat.getDrawable(
                        resources,
                        iconsSelectedGames[x], null
                    )
                } else {
                    tab.icon = ResourcesCompat.getDrawable(
                        resources,
                        iconsUnSelectedGames[x], null
                    )
                }
            }
        }

    }

    /**
     * The first press shows ExitDialog, whose onExit finishes the activity; later presses show
     * RateDialog and return without finishing.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            RateDialog().show(supportFragmentManager, "Rate")
            return
        }
        val exitDialog = ExitDialog()
        exitDialog.setListener(object : ExitDialog.OnExitInterface{
            override fun onExit() {
                finish()
            }
        })
        exitDialog.show(this.supportFragmentManager, "Exit Ad")
            doubleBackToExitPressedOnce = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1000 with result 200 acts here; any other result, a cancel included, leaves
        // the screen unchanged.
        if (requestCode == 1000 && resultCode == 200){
            findViewById<ImageView>(R.id.removeAd).visibility =
                View.GONE
            val viewPager: ViewPager = findViewById(R.id.viewPager)
            val fr = this.supportFragmentManager

            // A new ViewPagerAdapter rebuilds the pages, and the tabs are linked again; icons are
            // then reapplied because setupWithViewPager recreates the tabs.
            viewPager.adapter =
                ViewPagerAdapter(
                    fr,
                    intent.getBooleanExtra("inReview", false)
                )

            val tabLayout: TabLayout = findViewById(R.id.tabLayout)
            tabLayout.setupWithViewPager(viewPager)
            updateTabIcons()
        }
    }

    override fun onDestroy() {
        // Either ad may still be null if it was never requested, which is why both calls are
        // null-safe.
        fbInterstitialAd?.destroy()
        exitNative?.destroy()
        super.onDestroy()
    }

    /**
     * Keeps the new ad in exitNative so onDestroy can release it.
     */
    fun loadExitNative() {
        Log.d("ExitNativeRequest", "Starting ad request")
        exitNative = NativeAd(this, "YOUR_FB_PLACEMENT_ID")
        exitNative!!.loadAd()
    }
}
