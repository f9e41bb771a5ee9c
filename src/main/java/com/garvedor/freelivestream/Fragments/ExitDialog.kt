/*
 * Shows dialog_exit and reports the choice to leave through an optional OnExitInterface set by the
 * host. With no listener set, exit only closes the dialog.
 */
package com.garvedor.freelivestream.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.garvedor.freelivestream.R
import com.garvedor.freelivestream.Widgets.GoogleButton

/**
 * Asks before leaving: exit calls the listener, cancel only closes the dialog.
 */
class ExitDialog : DialogFragment() {
    /**
     * This field is not kept in arguments, so it is null after the dialog is recreated from saved
     * state. Exit then only dismisses.
     */
    private var listener: OnExitInterface? = null

    fun setListener(listener: OnExitInterface) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_exit, container, false)
        view.findViewById<GoogleButton>(R.id.exit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // dismiss runs first, so the dialog is already closing when the listener runs, and
                // the listener may finish the host.
                dismiss()
                listener?.onExit()
            }
        })
        view.findViewById<GoogleButton>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
        return view
    }

    interface OnExitInterface {
        fun onExit()
    }
}
