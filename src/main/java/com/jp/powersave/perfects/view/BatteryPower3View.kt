/*
 * Draws a static battery bar: a fixed background bitmap, then a white-to-lavender gradient fill up
 * to progress, then a translucent white overlay with a rounded right end over the unfilled
 * remainder. setProgress clamps the level and invalidates. onDraw recomputes all geometry from the
 * measured size on every pass, so no other setup call is needed before drawing.
 */
package com.jp.powersave.perfects.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.jp.powersave.perfects.R

class BatteryPower3View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var sumWidth = 0f
    private var sumHeight = 0f
    private var oval: RectF? = null
    private val paint = Paint()
    private var width: Float = 0.toFloat()
    private var height: Float = 0.toFloat()
    private var spaceL: Float = 0.toFloat()
    private val anPaint = Paint()
    /**
     * Filled percent; setProgress stores levels below 10 as 10 and 91 to 99 as 90.
     */
    private var progress = 50  // 进度
    private var radiu = 0f
    private var pinding = 0f
    private var bgBitmap : Bitmap ? = null

    init {
        radiu = dp2px(context, 12f)
        pinding = dp2px(context, 4f)
        paint.color = Color.parseColor("#FF00ff")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        anPaint.color = Color.parseColor("#44FFFFFF")
        anPaint.style = Paint.Style.FILL
        anPaint.isAntiAlias = true
        // Decoded once and drawn unscaled at the top left on every frame.
        bgBitmap = BitmapFactory.decodeResource(context.resources,R.mipmap.iv_history_dc)
    }

    fun setProgress(value : Int){
        if (value < 10) {
            progress = 10
        } else if (value in 91..99) {
            progress = 90
        }else{
            progress = value
        }
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        sumHeight = measuredHeight.toFloat()
        sumWidth = measuredWidth.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawBitmap(bgBitmap , 0f , 0f , paint)
        // Inset by pinding on the left, top and bottom, and by radiu on the right; spaceL below is
        // one percent of that width.
        oval = RectF(pinding, pinding, sumWidth - radiu, sumHeight - pinding)
        // The gradient runs from the top to the bottom of the inner bar, so the fill shades
        // vertically.
        paint.shader = LinearGradient(pinding, pinding, pinding, sumHeight - pinding, Color.parseColor("#FFFFFF"), Color.parseColor("#EEECFF"), Shader.TileMode.MIRROR)
        width = oval!!.right - oval!!.left
        height = oval!!.bottom - oval!!.top
        spaceL = width / 100 // 每格大小
        var cornerX = radiu  // 水平圆角
        var corner = radiu  // 圆角
        val path = Path()
        if (corner < 0) {
            cornerX = 0f
            corner = 0f
        }
        // Corners are capped at half the bar's width and height.
        if (cornerX > width / 2) {
            cornerX = width / 2
        }
        if (corner > height / 2) {
            corner = height / 2
        }
        val straightLine = width - cornerX * 2 - 0  // 直线长度
        val heightL = height - corner * 2
        path.moveTo(oval!!.left + corner, oval!!.top)
        path.rQuadTo(-cornerX, 0f, -cornerX, corner)
        path.rLineTo(0f, heightL)
        path.rQuadTo(0f, corner, cornerX, corner)
        // Any level below 100 ends the fill with a straight vertical edge at progress percent; 100
        // draws the full rounded rectangle.
        if (progress != 100) {
            path.rLineTo(progress * spaceL - cornerX, 0f)  // 到百分比一
            path.rLineTo(0f, -height)    // 上高度
            path.rLineTo(-(progress * spaceL - cornerX), 0f)
        } else if (progress == 100) {
            path.rLineTo(straightLine, 0f)
            path.rQuadTo(cornerX, 0f, cornerX, -corner)
            path.rLineTo(0f, -heightL)    // 上高度
            path.rQuadTo(0f, -corner, -cornerX, -corner)
            path.rLineTo(-straightLine, 0f)
        }
        path.close()
        canvas.drawPath(path, paint)
        // 剩余部分
        val path1 = Path()
        // Covers from the fill edge to the right end. At progress 60 on a 300 px bar it starts 180
        // px in and spans 120 px, including the radiu corner. A full bar has nothing to cover.
        path1.moveTo(oval!!.left + progress * spaceL, oval!!.top)
        path1.rLineTo(0f, height)
        // The overlay always rounds its right corners with the full radiu, so its flat bottom run
        // is the uncovered width minus radiu.
        path1.rLineTo((100 - progress) * spaceL - radiu, 0f)
        path1.rQuadTo(radiu, 0f, radiu, -radiu)
        path1.rLineTo(0f, -(height - 2 * radiu))    // 上高度
        path1.rQuadTo(0f, -radiu, -radiu, -radiu)
        path1.rLineTo(-((100 - progress) * spaceL - radiu), 0f)
        path1.close()
        if (progress != 100) canvas.drawPath(path1, anPaint)
    }

    fun dp2px(context: Context, value: Float): Float {
        // Converts dp to pixels and adds half a pixel.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics) + 0.5f
    }
}
