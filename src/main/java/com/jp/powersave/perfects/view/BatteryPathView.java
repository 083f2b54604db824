/*
 * Draws a bitmap from resources and overlays a light-blue fill that shows only where the bitmap
 * has pixels, its height from the top set by mProgress as a percentage of the view height.
 * startAnim runs a repeating three-second animation that shrinks the fill from full to empty,
 * holding for one second on each repeat. stopAnim cancels the animation and clears the fill.
 * onMeasure sizes the view to the bitmap unless an exact size is imposed.
 */
package com.jp.powersave.perfects.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.jp.powersave.perfects.R;

public class BatteryPathView extends ImageView {
    private Bitmap bgBitmap;
    private Paint paint = new Paint();
    private ValueAnimator mValueAnimator;
    /**
     * Percentage from 0 to 100; onDraw fills that share of the height, so 50 on a 200-pixel view
     * fills rows 0 to 100.
     */
    private int mProgress = 0;

    public BatteryPathView(Context context) {
        this(context, null);
    }

    public BatteryPathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        // Decoded once here; onDraw and onMeasure both use it, so it must be non-null before the
        // first layout.
        bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.home_path);
        paint.setColor(Color.parseColor("#CFEBFF"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int saveReference;
        // The offscreen layer makes SRC_IN blend the rect only against this bitmap, not against
        // whatever super.onDraw drew.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            saveReference = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        } else {
            saveReference = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        }
        // 先画图片，再用 SRC_IN 按进度填充图片可见的部分
        canvas.drawBitmap(bgBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, getWidth(), getHeight() * mProgress / 100, paint);
        // Cleared so the bitmap is drawn normally on the next onDraw, since the same paint is
        // reused.
        paint.setXfermode(null);
        canvas.restoreToCount(saveReference);
    }

    public void startAnim() {
        // Prevents a second animator from starting while one is already running.
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            return;
        }
        mValueAnimator = ValueAnimator.ofFloat(100);
        mValueAnimator.setDuration(3000);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Inverts the 0 to 100 value, so the fill starts full and shrinks; an animated
                // value of 25 gives mProgress 75.
                mProgress = (int) (100 - (float) animation.getAnimatedValue());
                invalidate();
            }
        });
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mProgress = 100;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Holds the empty state for one second on the calling thread's looper before the
                // next cycle resumes.
                mValueAnimator.pause();
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mValueAnimator.resume();
                    }
                }, 1000);
            }
        });
        mValueAnimator.start();
    }

    public void stopAnim() {
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            // Cancelling also triggers onAnimationEnd, which sets mProgress to 100, so the reset
            // to 0 must come after it.
            mValueAnimator.cancel();
        }
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取测量的模式
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        // 根据模式调整宽高
        widthMeasureSpec = widthModel == MeasureSpec.AT_MOST || widthModel == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(bgBitmap.getWidth(), MeasureSpec.EXACTLY) : widthMeasureSpec;
        heightMeasureSpec = heightModel == MeasureSpec.AT_MOST || heightModel == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(bgBitmap.getHeight(), MeasureSpec.EXACTLY) : heightMeasureSpec;
        // 调用父类的方法
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
