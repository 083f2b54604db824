package com.talrevo.base.ydeve

import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.talrevo.base.R
import com.talrevo.base.ext.decode
import com.talrevo.base.yuts.YMmkvUtils

class ASVivoActivity : BSAActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xy_toast_permission_vivo)

        YMmkvUtils.set("deveNum", YMmkvUtils.getInt("deveNum", decode("").toInt()) + 1)

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            findViewById<LottieAnimationView>(R.id.lav_click).imageAssetsFolder = "vivo_device/images"
        }else{
            findViewById<LottieAnimationView>(R.id.lav_click).imageAssetsFolder = "vivo_device/imagess"
        }
            findViewById<LottieAnimationView>(R.id.lav_click).playAnimation()

        findViewById<FrameLayout>(R.id.root).setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
