package com.jp.powersave.perfects.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

/**
 * 手机温度圆环：进度 0..100，可带动画从当前值走到新值
 */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics)
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.parseColor("#33FFFFFF") }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND; color = Color.parseColor("#FFFF7A45") }
    private val oval = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun setProgress(progress: Float, animate: Boolean) {
        val target = progress.coerceIn(0f, 100f)
        animator?.cancel()
        if (!animate) {
            this.progress = target
            invalidate()
            return
        }
        animator = ValueAnimator.ofFloat(this.progress, target).setDuration(800).apply {
            addUpdateListener { this@CircleProgressView.progress = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawArc(oval, 135f, 270f, false, bgPaint)
        canvas.drawArc(oval, 135f, 270f * progress / 100, false, paint)
    }
}
