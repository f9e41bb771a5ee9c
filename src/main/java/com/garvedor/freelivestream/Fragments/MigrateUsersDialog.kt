package com.garvedor.freelivestream.Fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.garvedor.freelivestream.R
import com.garvedor.freelivestream.Widgets.GoogleBoldTextView
import com.garvedor.freelivestream.Widgets.GoogleButton

/**
 * Tells the user that the app has moved to the package given under the argument "package", and opens
 * that package's store page. Close calls the listener.
 */
class MigrateUsersDialog : DialogFragment() {
    /**
     * This field is not kept in arguments, so after the dialog is recreated from saved state it is
     * null, and close only dismisses.
     */
    private var listener: OnCloseClick? = null

    fun setMListener(mListener: OnCloseClick) {
        listener = mListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_migrate, container, false)
        // requireArguments throws if the dialog was created without any arguments bundle.
        val newPackage = requireArguments().getString("package")
        view.findViewById<GoogleBoldTextView>(R.id.package_id).text = newPackage
        view.findViewById<GoogleButton>(R.id.install).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The id is appended after "id=". The dialog stays up, so the user must still
                // press close to move on.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$newPackage")))
            }
        })
        view.findViewById<GoogleButton>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
                // In the launch flow the listener finishes the splash screen, as LaunchTest checks
                // after close.
                listener?.onClose()
            }
        })
        return view
    }

    interface OnCloseClick {
        fun onClose()
    }
}
