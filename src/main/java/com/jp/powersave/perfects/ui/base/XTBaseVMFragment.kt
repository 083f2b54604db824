package com.jp.powersave.perfects.ui.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel

/**
 * Base fragment with a view model: initVM supplies it once the view exists, then startObserve runs.
 */
abstract class XTBaseVMFragment<VM : ViewModel> : XTBaseFragment() {

    protected lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mViewModel is lateinit, so it can be read only from this point on; startObserve relies
        // on it being set.
        mViewModel = initVM()
        startObserve()
    }
}
