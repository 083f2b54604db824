/*
 * Subclasses supply the layout, a width share, init and optional animators. onCreate sets the
 * layout, keeps its root view, sizes the window and only then calls init, so init can find views.
 * onStart plays the enter animation on the root view, and dismiss plays the exit animation before
 * the dialog actually closes.
 */
package com.jp.powersave.perfects.dlog

import android.animation.AnimatorListenerAdapter
import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.jp.powersave.perfects.R

/**
 * Base of the app's dialogs: content view, width as a share of the screen, and optional
 * enter/exit animations played on the content view.
 */
abstract class XTBaseDialog(context: Context) : Dialog(context, R.style.XTDialogStyle) {

    private var contentView: View? = null
    /**
     * True while the exit animation runs.
     */
    private var dismissing = false

    protected abstract fun getContentViewId(): Int

    protected abstract fun init()

    protected abstract fun setWidthScale(): Float

    protected abstract fun setEnterAnim(): AnimatorSet?

    protected abstract fun setExitAnim(): AnimatorSet?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        // The inflated layout's root is the first child of the window's content frame; animations
        // target it.
        contentView = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        init()
    }

    override fun onStart() {
        super.onStart()
        setEnterAnim()?.let { anim ->
            contentView?.let { anim.setTarget(it) }
            // When no content view was found, the animator runs on whatever target it already has.
            anim.start()
        }
    }

    override fun dismiss() {
        val anim = setExitAnim()
        // A second dismiss during the exit animation closes the dialog at once instead of starting
        // the animation again.
        if (anim == null || dismissing) {
            super.dismiss()
            return
        }
        dismissing = true
        contentView?.let { anim.setTarget(it) }
        // The dialog really closes only when the exit animation ends.
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dismissing = false
                // Calls Dialog's own dismiss so the overridden one isn't entered again.
                super@XTBaseDialog.dismiss()
            }
        })
        anim.start()
    }
}
