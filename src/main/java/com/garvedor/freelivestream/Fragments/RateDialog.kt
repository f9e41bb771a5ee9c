/*
 * Shows dialog_rate. It needs no arguments and no listener. Rate opens the store details page for
 * the running app's own package and then closes; later only closes.
 */
package com.garvedor.freelivestream.Fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.garvedor.freelivestream.R
import com.garvedor.freelivestream.Widgets.GoogleButton

/**
 * Asks for a rating: rate opens this app's store page, later only closes the dialog.
 */
class RateDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_rate, container, false)
        view.findViewById<GoogleButton>(R.id.rate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The id comes from requireContext().packageName, so the link always names
                // whatever package the app runs as.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + requireContext().packageName)))
                // dismiss comes after startActivity, so the dialog closes once the store intent
                // has been sent.
                dismiss()
            }
        })
        view.findViewById<GoogleButton>(R.id.later).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
        return view
    }
}
