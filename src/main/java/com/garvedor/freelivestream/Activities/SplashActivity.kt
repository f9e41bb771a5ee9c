/*
 * Acts as the launch gate: it starts the Mobile Ads SDK, asks the review-check endpoint for the
 * review state and package id, and routes the user from the reply. proceed runs only after a reply
 * whose "ok" is true. A failed request, or an "ok" of false, shows a toast and leaves the splash
 * on screen. A package id that differs from this app's opens a migration dialog; otherwise the
 * user goes either to MainActivity in review mode or to the intro screen.
 */
package com.garvedor.freelivestream.Activities

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.garvedor.freelivestream.Fragments.MigrateUsersDialog
import com.garvedor.freelivestream.R
import com.garvedor.freelivestream.Utils.ApiUtils
import com.garvedor.freelivestream.Utils.AppPreferences
import java.io.IOException
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    /**
     * Taken from the reply's in_review field; false until a reply arrives.
     */
    var inReview = false
    var timerCompleted = false
    var requestFinished = false
    /**
     * Package id returned by the server; proceed compares it with packageName.
     */
    var newPackageId =""
    var mAppPreferences: AppPreferences?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mAppPreferences = AppPreferences(this)
        MobileAds.initialize(this)
        reviewCheck()
    }

    /**
     * Reads the advertising ID in an AsyncTask, because getAdvertisingIdInfo blocks and must not
     * run on the main thread. A Play services or IO failure is printed and leaves adInfo null; the
     * !! then throws, the NullPointerException is caught, and a null ID is returned to
     * onPostExecute, which only logs it.
     */
    private fun getAAID() {
        object : AsyncTask<Void, Void, String>() {
            override fun doInBackground(vararg params: Void): String? {
                var adInfo: AdvertisingIdClient.Info? =
                    null
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                } catch (e: GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                var advertId: String? = null
                try {
                    advertId = adInfo!!.id
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
                return advertId
            }

            override fun onPostExecute(advertId: String) {
                Log.d("AAID", advertId)
            }
        }.execute()
    }

    private fun reviewCheck(){
        AndroidNetworking.get(ApiUtils.REVIEW_CHECK_API)
            .setTag("ReviewCheck")
            .setPriority(Priority.MEDIUM)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener{
                override fun onResponse(response: JSONObject?) {
                    // The fields read below come from the nested "response" object; org.json's
                    // getBoolean and getString throw JSONException if a field is missing.
                    if (response!!.getBoolean("ok")) {
                        requestFinished = true
                        inReview = response.getJSONObject("response").getBoolean("in_review")
                        newPackageId = response.getJSONObject("response").getString("package_id")
                        proceed()
                    }else{
                        // There is no retry, so the user stays on the splash screen after this
                        // toast.
                        Toast.makeText(this@SplashActivity, "Networking error!", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onError(anError: ANError?) {
                    Toast.makeText(this@SplashActivity, "Networking error!", Toast.LENGTH_LONG).show()
                }

            })
    }

    /**
     * Example: with package_id equal to packageName and in_review true, a first launch goes
     * straight to MainActivity with inReview true. firstLaunch is left as it is, so later launches
     * take the same path while review lasts. With in_review false, or firstLaunch already false,
     * firstLaunch is cleared and LaunchIntroActivity opens.
     */
    fun proceed() {
        // The app has moved to another package: ask the user to migrate
        if (newPackageId != packageName){
            val migrateDialog = MigrateUsersDialog()
            migrateDialog.setMListener(object : MigrateUsersDialog.OnCloseClick{
                override fun onClose() {
                    // Closing the dialog finishes the splash, so the app goes no further under
                    // this package.
                    finish()
                }

            })
            val arg = Bundle()
            // The new package id reaches the dialog under the "package" argument key.
            arg.putString("package",newPackageId)
            migrateDialog.arguments = arg
            migrateDialog.show(this.supportFragmentManager, "Conversion")
        }else {
            if (inReview) {
                if (mAppPreferences!!.firstLaunch) {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("inReview", inReview)
                    startActivity(intent)
                    finish()
                    return
                }
            }
            mAppPreferences!!.firstLaunch = false
            val intent = Intent(this, LaunchIntroActivity::class.java)
            // The intro path always passes false, and MainActivity reads that value.
            intent.putExtra("inReview", false)
            startActivity(intent)
            finish()
        }
    }
}
