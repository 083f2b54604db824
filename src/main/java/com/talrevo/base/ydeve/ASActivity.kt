package com.talrevo.base.ydeve

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.talrevo.base.R
import com.talrevo.base.ext.decode
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SizeUtils
import com.talrevo.base.yuts.YMmkvUtils

class ASActivity : BSAActivity() {

    private val mHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_toast_permission)


        YMmkvUtils.set("deveNum", YMmkvUtils.getInt("deveNum", decode("").toInt()) + 1)

        if (DeviceUtils.getModel() == "DUA-AL00") {
            var lp = findViewById<ImageView>(R.id.iv_click).layoutParams as FrameLayout.LayoutParams
            lp.bottomMargin = SizeUtils.dp2px(392f)
            findViewById<ImageView>(R.id.iv_click).layoutParams = lp

            lp = findViewById<LottieAnimationView>(R.id.lav_click).layoutParams as FrameLayout.LayoutParams
            lp.bottomMargin = SizeUtils.dp2px(140f)
            findViewById<LottieAnimationView>(R.id.lav_click).layoutParams = lp
        }

        findViewById<FrameLayout>(R.id.root).setOnClickListener {
            mHandler.removeCallbacksAndMessages(null)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }
}
