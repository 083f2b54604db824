/*
 * Draws a battery gauge: a background bitmap, a fill that covers progress percent of the width but
 * only over the bitmap's opaque pixels, and a label bitmap followed by the percentage text,
 * centered as one group. The progress, bgBitmap and labelBitmap setters call invalidate, while the
 * color setters only change the paint and show on the next draw. onMeasure sizes wrap_content to
 * the background bitmap, and onDraw composites everything in one offscreen layer.
 */
package com.jp.powersave.perfects.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.jp.powersave.perfects.R

class BatteryPowerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private val textPaint = Paint()
    /**
     * Applied only while the fill rectangle is drawn, so the fill keeps just the pixels where the
     * background bitmap has already drawn in the layer.
     */
    private var xfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    private val textHeight: Float

    var progress = 50
        set(value) {
            field = value
            invalidate()
        }

    var bgBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.yx_bg_battery_power)
        set(value) {
            field = value
            invalidate()
        }

    var labelBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.iv_battery_label)
        set(value) {
            field = value
            invalidate()
        }

    var textColor: Int = Color.parseColor("#ffffff")
        set(value) {
            textPaint.color = value
            field = value
        }

    var progressColor: Int = Color.parseColor("#FF38DE64")
        set(value) {
            paint.color = value
            field = value
        }

    init {
        paint.color = Color.parseColor("#FF38DE64")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        textPaint.color = Color.parseColor("#ffffff")
        textPaint.isAntiAlias = true
        textPaint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25f, resources.displayMetrics)
        val fontMetrics = textPaint.fontMetrics
        // Offset from the vertical center to the baseline; ascent -20 and descent 5 give 25 / 2 -
        // 5 = 7.5, so a baseline at height / 2 + 7.5 centers the glyph box.
        textHeight = (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec

        // Under wrap_content or no limit the view takes the background bitmap's exact size; an
        // EXACTLY spec from the parent passes through unchanged.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(bgBitmap.width, MeasureSpec.EXACTLY)
        }
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(bgBitmap.height, MeasureSpec.EXACTLY)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //保存图层
        val layer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The layer must exist before the background is drawn, since SRC_IN combines with the
            // layer's pixels and would otherwise combine with whatever the canvas already holds.
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        } else {
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        }
        //绘制电池背景
        canvas.drawBitmap(bgBitmap, 0f, 0f, paint)
        //绘制进度矩形
        paint.xfermode = xfermode
        // With width 200 and progress 50 the fill spans 0 to 100; multiplying in float keeps
        // fractional widths.
        canvas.drawRect(0f, 0f, width.toFloat() * progress / 100, height.toFloat(), paint)
        // Cleared before the label bitmap is drawn with this same paint, which would otherwise
        // show only over pixels already in the layer.
        paint.xfermode = null

        //绘制文本
        val text = "${progress}%"
        val textWidth = textPaint.measureText(text)
        // Label and text form one centered group: with width 300, text 60 and label 40, the label
        // spans 100 to 140 and the text 140 to 200, centered on 150.
        val textLeft = (width - textWidth) / 2 + (labelBitmap.width / 2)
        canvas.drawText(text, textLeft, height / 2f + textHeight, textPaint)
        //绘制文本前面图片
        canvas.drawBitmap(labelBitmap, ((width - textWidth) / 2) - labelBitmap.width / 2, height / 2f - (labelBitmap.height / 2), paint)

        //还原图层
        canvas.restoreToCount(layer)
    }


}
