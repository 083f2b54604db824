/*
 * Draws a horizontal battery gauge: a background bitmap, then a rounded bar filled from the left
 * in proportion to progress. The bar is green-tinted at 50 and above and red below. setProgress
 * clamps the level and redraws. startAnim turns on a charging sweep: each onDraw paints a lighter
 * band from the fill edge to values and posts a message 200 ms later. The handler then advances
 * values, wraps it back to progress after it reaches 100, and invalidates, so drawing and the
 * handler keep each other going until cloesAnim or a full bar stops them. drawAnim draws with the
 * canvas and geometry stored by the latest onDraw.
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
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.jp.powersave.perfects.R

import org.jetbrains.anko.runOnUiThread

class BatteryPower2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var sumWidth = 0f
    private var sumHeight = 0f
    private var oval: RectF? = null
    private val paint = Paint()
    private var width: Float = 0.toFloat()
    private var height: Float = 0.toFloat()
    private var spaceL: Float = 0.toFloat()
    private val anPaint = Paint()
    /**
     * Filled percent; setValus stores levels below 10 as 10 and 91 to 99 as 90.
     */
    internal var progress = 50  // 进度
    /**
     * Right edge of the animated band, in percent; it climbs from progress to 100 and then wraps
     * back.
     */
    internal var values = 0
    /**
     * Corner radius of the bar and also its right-hand inset; pinding insets the other three
     * sides.
     */
    private var radiu = 0f
    private var pinding = 0f
    private val handler: Handler
    private var bgBitmap : Bitmap ? = null
    private var canvass : Canvas? = null
    private var isAnim : Boolean? = false

    init {
        radiu = dp2px(context, 12f)
        pinding = dp2px(context, 4f)
        paint.color = Color.parseColor("#FF38DE64")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        anPaint.color = Color.parseColor("#EDF8F5")
        anPaint.style = Paint.Style.FILL
        anPaint.isAntiAlias = true
        // Each message advances the sweep one step and invalidates; onDraw posts the next message,
        // so the two drive each other.
        handler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                this@BatteryPower2View.context.runOnUiThread {
                    // 电量越低，每次前进越多
                    var s = 0
                    // Example: at progress 40 the step is 3, so values goes 40, 43, ..., 97, then
                    // 100 by the cap, then back to 40 on the next tick.
                    if ( progress < 50) {
                        s = 3
                    }else if (progress in 50..79){
                        s = 2
                    }else{
                        s = 1
                    }

                    // Once the band has reached the end, it restarts from the fill edge.
                    if ( (values >= 100) ){
                        values = progress
                    }else{
                        values += s
                        if (values >= 100 ){
                            values = 100
                        }
                    }
                    invalidate()
                }
            }
        }
    }

    fun setProgress(value : Int){
        // Drops any pending tick so the sweep restarts from the new level.
        handler.removeCallbacksAndMessages(null)
        progress = value
        setValus()
        invalidate()
    }

    private fun setValus(){
        // After this, the fill edge is never within ten percent of the right end unless the level
        // is exactly 100, which passes through as a full bar.
        if (progress < 10) {
            progress = 10
            values = 10
        } else if (progress in 91..99) {
            progress = 90
            values = 90
        }else{
            values = progress
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        sumHeight = measuredHeight.toFloat()
        sumWidth = measuredWidth.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The 50 threshold picks the gradient, the background bitmap and the band colour together.
        if (progress >= 50) {
            paint.color = Color.parseColor("#FF38DE64")
            paint.shader = LinearGradient(pinding, pinding, pinding, sumHeight - pinding, Color.parseColor("#A1FFCA"), Color.parseColor("#47CA9A"), Shader.TileMode.MIRROR)
            bgBitmap = BitmapFactory.decodeResource(context.resources,R.mipmap.bg_battery_green)
            anPaint.color = Color.parseColor("#EDF8F5")
        } else {
            paint.color = Color.parseColor("#FF0000")
            paint.shader = LinearGradient(pinding, pinding, pinding, sumHeight - pinding, Color.parseColor("#FF9585"), Color.parseColor("#FF5042"), Shader.TileMode.MIRROR)
            bgBitmap = BitmapFactory.decodeResource(context.resources,R.mipmap.bg_battery_red)
            anPaint.color = Color.parseColor("#FFEEEC")
        }
        canvas.drawBitmap(bgBitmap , 0f , 0f , paint)
        // The bar area is inset by pinding on the left, top and bottom, and by radiu on the right;
        // spaceL is the width of one percent.
        oval = RectF(pinding, pinding, sumWidth - radiu, sumHeight - pinding)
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
        // Corners are capped at half the bar's width and height so the arcs on one side cannot
        // overlap.
        if (cornerX > width / 2) {
            cornerX = width / 2
        }
        if (corner > height / 2) {
            corner = height / 2
        }
        val straightLine = width - cornerX * 2 - 0  // 直线长度
        val heightL = height - corner * 2
        // Starts at the top left, rounds both left corners and ends at the bottom left; one of
        // three branches then draws the right side.
        path.moveTo(oval!!.left + corner, oval!!.top)
        path.rQuadTo(-cornerX, 0f, -cornerX, corner)
        path.rLineTo(0f, heightL)
        path.rQuadTo(0f, corner, cornerX, corner)
        // A flat right edge is used while the unfilled part is at least one corner radius wide.
        if (progress != 100 && (100 - progress) * spaceL >= radiu) {
            path.rLineTo(progress * spaceL - cornerX, 0f)  // 到百分比一
            path.rLineTo(0f, -height)    // 上高度
            path.rLineTo(-(progress * spaceL - cornerX), 0f)
        } else if (progress == 100) {
            path.rLineTo(straightLine, 0f)
            path.rQuadTo(cornerX, 0f, cornerX, -corner)
            path.rLineTo(0f, -heightL)    // 上高度
            path.rQuadTo(0f, -corner, -cornerX, -corner)
            path.rLineTo(-straightLine, 0f)
        } else {
            // The fill reaches into the right corners, whose radius shrinks by the unfilled width.
            // Example: a 200 px bar (spaceL 2) with radiu 30 at progress 90 leaves 20 px, so the
            // corners use radius 10.
            path.rLineTo(straightLine, 0f)
            path.rQuadTo(cornerX - (100 - progress) * spaceL, 0f, cornerX - (100 - progress) * spaceL, -(cornerX - (100 - progress) * spaceL))
            path.rLineTo(0f, -(height - 2 * (cornerX - (100 - progress) * spaceL)))    // 上高度
            path.rQuadTo(0f, -(cornerX - (100 - progress) * spaceL), -(cornerX - (100 - progress) * spaceL), -(cornerX - (100 - progress) * spaceL))
            path.rLineTo(-straightLine, 0f)
        }
        path.close()
        canvas.drawPath(path, paint)
        // Kept for drawAnim, which draws onto the canvas of this same pass.
        canvass = canvas
        // A full bar leaves no room for the sweep, so it ends the loop.
        if (isAnim!! && progress <100){
            drawAnim()
            handler.sendMessageDelayed(Message.obtain(), 200)
        }else{
            handler.removeCallbacksAndMessages(null)
        }
    }

    private fun drawAnim() {
        val animPath = Path()
        // Same split as the fill: the band is a plain rectangle from progress to values unless it
        // ends within radiu of the right end. In that case its right corners use radius radiu
        // minus the space left (pai), which is the full radiu at values 100.
        if ((100 - values) * spaceL >= radiu) {
            animPath.moveTo(oval!!.left + progress * spaceL, oval!!.top)
            animPath.rLineTo(0f, height)
            animPath.rLineTo((values - progress) * spaceL, 0f)  // 到百分比一
            animPath.rLineTo(0f, -height)    // 上高度
            animPath.rLineTo(-(values - progress) * spaceL, 0f)
        } else {
            val pai = (100 - values) * spaceL
            animPath.moveTo(oval!!.left + progress * spaceL, oval!!.top)
            animPath.rLineTo(0f, height)
            animPath.rLineTo((values - progress) * spaceL - (radiu - pai), 0f)  // 到百分比一
            animPath.rQuadTo((radiu - pai), 0f, (radiu - pai), -(radiu - pai))
            animPath.rLineTo(0f, -(height - 2 * (radiu - pai)))    // 上高度
            animPath.rQuadTo(0f, -(radiu - pai), -(radiu - pai), -(radiu - pai))
            animPath.rLineTo(-((values - progress) * spaceL - (radiu - pai)), 0f)
        }
        animPath.close()
        canvass!!.drawPath(animPath, anPaint)
    }

    fun dp2px(context: Context, value: Float): Float {
        // Converts dp to pixels and adds half a pixel.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics) + 0.5f
    }

    /**
     * Turns the sweep on; the redraw posts the first tick.
     */
    fun startAnim() {
        isAnim = true
        handler.removeCallbacksAndMessages(null)
        invalidate()
    }

    /**
     * Stops the sweep; the redraw paints the bar without the band.
     */
    fun cloesAnim() {
        isAnim = false
        handler.removeCallbacksAndMessages(null)
        invalidate()
    }
}
