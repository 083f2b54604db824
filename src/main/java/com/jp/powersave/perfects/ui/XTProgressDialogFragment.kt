package com.jp.powersave.perfects.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.jp.powersave.perfects.R

class XTProgressDialogFragment : DialogFragment() {

    /**
     * Stays null until show() sets it. onViewCreated then falls back to R.string.loaing.
     */
    private var messageResId: Int? = null

    companion object {
        fun newInstance(): XTProgressDialogFragment {
            return XTProgressDialogFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.zh_fragment_progress_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvMessage).text =
            getString(messageResId ?: R.string.loaing)
    }

    /**
     * Stores the message and cancelability before showing, so onViewCreated and the dialog see
     * them. The show runs at once, so the dialog counts as added as soon as this returns. Any
     * exception from the framework show is printed and swallowed, and the dialog then does not
     * appear.
     */
    fun show(fragmentManager: FragmentManager, messageResId:Int, isCancelable: Boolean = false) {
        this.messageResId = messageResId
        this.isCancelable = isCancelable
        try {
            showNow(fragmentManager, "progressDialogFragment")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
