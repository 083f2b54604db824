/*
 * Abstract base activity whose onCreate applies the app theme, inflates the subclass layout, locks
 * portrait orientation, registers with YIActivityUtil, sets up the system bars and then hands off
 * to subclass setup. It also holds one lazily created progress dialog that is reused on every show
 * and dismiss.
 */
package com.jp.powersave.perfects.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.talrevo.base.yuts.YIActivityUtil
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ext.getAppTheme
import com.jp.powersave.perfects.ui.XTProgressDialogFragment

abstract class XTBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so the layout inflates with
        // it.
        setTheme(getAppTheme())
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        // This registration is paired with finishActivity in onDestroy.
        YIActivityUtil.getInstance().addActivity(this)
        initImmersionBar()
        setSmartSnackBar()
        // Subclass setup runs last, so initView can rely on the layout and bars already being in
        // place.
        initActivity(savedInstanceState)
    }

    protected open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    open fun setSmartSnackBar() {
    }

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.color000000)
            .init()
    }

    private lateinit var progressDialogFragment: XTProgressDialogFragment
    fun showProgressDialog(@StringRes message: Int) {
        // The dialog is created once per activity instance and reused afterwards.
        if (!this::progressDialogFragment.isInitialized) {
            progressDialogFragment = XTProgressDialogFragment.newInstance()
        }
        // This check stops repeated calls from adding the same fragment twice.
        if (!progressDialogFragment.isAdded) {
            progressDialogFragment.show(supportFragmentManager, message, false)
        }
    }

    fun dismissProgressDialog() {
        if (this::progressDialogFragment.isInitialized) {
            if (progressDialogFragment.isAdded) {
                // dismissAllowingStateLoss lets the dismiss go through even after the activity
                // state has been saved.
                progressDialogFragment.dismissAllowingStateLoss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        YIActivityUtil.getInstance().finishActivity(this)
    }

}
