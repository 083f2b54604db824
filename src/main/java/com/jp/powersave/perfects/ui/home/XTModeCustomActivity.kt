/*
 * Custom mode page where the user sets brightness with a seek bar and toggles vibration, sync,
 * bluetooth, auto-rotation and GPS. Each change is saved to stored flags, and brightness and
 * rotation are also written to system settings. refreshUI fills the controls from stored values,
 * and the seek bar listener turns each position back into a stored light_level, so the two
 * mappings must stay inverse to each other. GPS is read live from LocationManager instead of from
 * a flag, and is read again when the location settings screen returns with request code 1001.
 */
package com.jp.powersave.perfects.ui.home

import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.talrevo.base.yuts.YMmkvUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil

class XTModeCustomActivity: XTBaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        YMmkvUtils.set("isFirst", true)
        SJStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        SJStatusBarUtil.darkMode(this)


        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this@XTModeCustomActivity.finish()
        }

        // The listener does not check fromUser, so it also runs when refreshUI changes the
        // progress. When the page opens, this writes the stored level into the system brightness
        // settings.
        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The top position switches to automatic brightness without writing a brightness
                // value. Every other position switches to manual and sets brightness equal to
                // progress.
                if(progress==255){
                    SJMmkvUtil.set("light_level", 4)
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                }else{
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress);

                    // Integer division makes bands of 64: 63 gives 0, 127 gives 1, 191 gives 2 and
                    // 254 gives 3. These are the positions refreshUI sets, so saving and reloading
                    // keep the same level.
                    SJMmkvUtil.set("light_level", progress/64)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        SJRxUtils.doubleClickShort(findViewById<ImageButton>(R.id.iv_check_2), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                val check = SJMmkvUtil.getBoolean("shock")
                // Vibrates for 1500 ms only when switching on; switching off is silent.
                if (!check){
                    val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator?
                    vibrator!!.vibrate(1500)
                }

                SJMmkvUtil.set("shock", !check)
                findViewById<ImageButton>(R.id.iv_check_2).isSelected = !check
            }
        })
        SJRxUtils.doubleClickShort(findViewById<ImageButton>(R.id.iv_check_3), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                // The synchro and bluetooth toggles only flip the stored flag and the button;
                // nothing here changes a device setting.
                val check = SJMmkvUtil.getBoolean("synchro")
                SJMmkvUtil.set("synchro", !check)
                findViewById<ImageButton>(R.id.iv_check_3).isSelected = !check
            }
        })
        SJRxUtils.doubleClickShort(findViewById<ImageButton>(R.id.iv_check_4), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                val check = SJMmkvUtil.getBoolean("bluetooth")
                SJMmkvUtil.set("bluetooth", !check)
                findViewById<ImageButton>(R.id.iv_check_4).isSelected = !check
            }
        })
        SJRxUtils.doubleClickShort(findViewById<ImageButton>(R.id.iv_check_5), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                val check = SJMmkvUtil.getBoolean("screen_rotation")
                // Unlike the other toggles, rotation is applied to the system at once: 1 turns
                // auto-rotation on and 0 turns it off.
                if (!check){
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
                }else{
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                }

                SJMmkvUtil.set("screen_rotation", !check)
                findViewById<ImageButton>(R.id.iv_check_5).isSelected = !check
            }
        })
        SJRxUtils.doubleClickShort(findViewById<ImageButton>(R.id.iv_check_6), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                // GPS is not switched directly; the location screen is opened, and the button is
                // set from the provider state in onActivityResult.
                startActivityForResult(intent, 1001)
            }
        })
    }

    /**
     * 重新回到此页面之后
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only 1001 is handled. The button follows whether the GPS provider is enabled now, not a
        // stored flag.
        if (requestCode == 1001){
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            findViewById<ImageButton>(R.id.iv_check_6).isSelected =
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }

    override fun initData() {
        refreshUI()
    }

    /**
     * A stored level L is shown at (L+1)*64-1, so 1 gives 127 and 2 gives 191; level 3 is capped at
     * 254 to stay manual. Level 4 is shown at 255.
     */
    private fun refreshUI(){
        val lightLevel = SJMmkvUtil.getInt("light_level")
        if (lightLevel==4){
            findViewById<SeekBar>(R.id.seekbar).progress = 255
        }else{
            findViewById<SeekBar>(R.id.seekbar).progress = minOf((lightLevel+1)*64 -  1, 254)
        }
        SJMmkvUtil.set("light_level", lightLevel)

        // These flags are also written by the mode page, so a mode chosen there (2 to 4) shows up
        // here as its toggle states.
        findViewById<ImageButton>(R.id.iv_check_2).isSelected = SJMmkvUtil.getBoolean("shock")
        findViewById<ImageButton>(R.id.iv_check_3).isSelected = SJMmkvUtil.getBoolean("synchro")
        findViewById<ImageButton>(R.id.iv_check_4).isSelected = SJMmkvUtil.getBoolean("bluetooth")
        findViewById<ImageButton>(R.id.iv_check_5).isSelected = SJMmkvUtil.getBoolean("screen_rotation")
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        findViewById<ImageButton>(R.id.iv_check_6).isSelected =
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }



    override fun setLayoutId(): Int  = R.layout.zh_activity_mode_custom
}
