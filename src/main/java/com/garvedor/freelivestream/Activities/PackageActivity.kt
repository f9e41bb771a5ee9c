/*
 * Runs the premium purchase screen. onCreate builds one OnPurchaseResponse listener, gives it to a
 * BillingManager, and at once asks that manager to check for an owned subscription, so an owner
 * leaves without tapping anything. The subscribe button starts a new purchase through the same
 * manager. Success on either path sets result 200 and finishes; an error only shows a toast.
 * onDestroy releases the manager.
 */
package com.garvedor.freelivestream.Activities

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garvedor.freelivestream.R
import com.garvedor.freelivestream.Utils.BillingManager
import com.garvedor.freelivestream.Utils.OnPurchaseResponse
import com.garvedor.freelivestream.Widgets.GoogleButton

/**
 * The premium subscription. A purchase, or one the user already owns, returns result 200.
 */
class PackageActivity : AppCompatActivity() {
    private var billingManager: BillingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package)
        val listener = object : OnPurchaseResponse {
            override fun onPurchaseSuccessful() {
                // Result 200 is the one MainActivity.onActivityResult checks.
                setResult(200)
                finish()
            }

            override fun onPurchaseError(error: String) {
                // An error shows only its text. The activity stays open and sets no result, so the
                // subscribe button can be tapped again.
                Toast.makeText(this@PackageActivity, error, Toast.LENGTH_LONG).show()
            }
        }
        billingManager = BillingManager(this, listener)
        // The same listener is passed again here, so an owned subscription reports through
        // onPurchaseSuccessful exactly as a new purchase does.
        billingManager!!.checkIfAlreadySubscribed(listener)
        findViewById<GoogleButton>(R.id.subscribe).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                billingManager!!.startPurchase()
            }
        })
    }

    override fun onDestroy() {
        // billingManager is assigned in onCreate before anything can return, so it is non-null
        // whenever onCreate has run.
        billingManager!!.destroy()
        super.onDestroy()
    }
}
