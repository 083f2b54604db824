/*
 * Abstract base fragment that inflates the subclass layout and defers initView and initData to the
 * first resume in which the fragment is not hidden. The loaded flag is cleared when the view is
 * destroyed, so a recreated view is set up again. Its progress dialog helpers work like the
 * activity ones but show through the host activity's fragment manager.
 */
package com.jp.powersave.perfects.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.jp.powersave.perfects.ui.XTProgressDialogFragment

abstract class XTBaseFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(setLayoutResId(), container, false)
    }

    abstract fun setLayoutResId(): Int

    private var isLoded=false
    // Initializes views and data lazily, the first time the fragment is shown.
    override fun onResume() {
        super.onResume()
        // onHiddenChanged is not overridden, so a hidden fragment is only set up at a later
        // onResume where it is visible.
        if(!isLoded&&!isHidden){
            onFragmentFirstVisible()
            isLoded=true
        }
    }

    protected open fun onFragmentFirstVisible() {
        initView()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the flag cleared, the next view gets initView and initData again.
        isLoded=false
    }

    abstract fun initData()

    abstract fun initView()

    private lateinit var progressDialogFragment: XTProgressDialogFragment
    fun showProgressDialog(@StringRes message: Int) {
        if (!this::progressDialogFragment.isInitialized) {
            progressDialogFragment = XTProgressDialogFragment.newInstance()
        }
        if (!progressDialogFragment.isAdded) {
            // With no host activity attached, nothing is shown and the call returns quietly.
            activity?.let { fragmentActivity ->
                fragmentActivity.supportFragmentManager?.let { fragmentManager ->
                    progressDialogFragment.show(fragmentManager, message, false)
                }
            }
        }
    }

    fun dismissProgressDialog() {
        if (this::progressDialogFragment.isInitialized) {
            // Only a shown dialog is dismissed, and calls before any show do nothing.
            if (progressDialogFragment.isAdded) {
                progressDialogFragment.dismissAllowingStateLoss()
            }
        }
    }
}
