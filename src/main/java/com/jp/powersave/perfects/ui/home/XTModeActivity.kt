/*
 * Lets the user pick one of four power modes and applies each as system settings plus stored
 * flags, but only once the app may write system settings. Each mode row leads to showModeDialog,
 * which runs its action through checkAndRequestPermission. Modes 2 to 4 are confirmed in a switch
 * dialog, and refreshData then writes brightness, rotation and flags. Mode 1 opens the custom page
 * and is recorded when that page returns. The callback kept in mthen links a grant made in the
 * system settings screen back to the pending action, through onActivityResult with request code
 * 999.
 */
package com.jp.powersave.perfects.ui.home

import android.Manifest
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.app.XTMyApplication
import com.jp.powersave.perfects.dlog.XTModeSwitchDialog
import com.jp.powersave.perfects.dlog.XTSettingPermissionDialog
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.blankj.utilcode.util.ToastUtils

class XTModeActivity: XTBaseActivity() {

    private val permissions = arrayOf(Manifest.permission.WRITE_SETTINGS)

    fun getPermissions(): Array<String> = permissions


    /**
     * Pending action kept across the trip to the system settings screen, so onActivityResult can
     * run it once write access is granted; each call to checkAndRequestPermission replaces it.
     */
    private var mthen: (() -> Unit)? = null
    /**
     * Runs then at once when write access is already held. Otherwise, if isRefuse was stored, it
     * only shows a toast and returns. No code here clears that flag, so after one refusal the
     * dialog is never shown again, and the action runs only on a later call made once access is
     * held.
     */
    private fun checkAndRequestPermission(then: (() -> Unit)? = null) {
        mthen = then
        val canWrite = Settings.System.canWrite(XTMyApplication.CONTEXT)
        if (canWrite){
            mthen?.invoke()
        }else{
            if (SJMmkvUtil.getBoolean("isRefuse")){
                ToastUtils.showLong("请到设置-应用-权限管理中开启修改系统设置权限")
                return
            }
            XTSettingPermissionDialog(this).apply {
                setOnClickListen(object :XTSettingPermissionDialog.OnClickListen{
                    override fun onClickAgree() {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:${packageName}")
                        )
                        // Code 999 is the one onActivityResult checks to read canWrite again and
                        // run mthen.
                        startActivityForResult(intent, 999)
                    }

                    override fun onClickRefuse() {
                        SJMmkvUtil.set("isRefuse", true)
                    }

                })
            }.show()
        }
    }

    /**
     * Only 1 and 2 to 4 are handled; any other type does nothing. Both branches wait for write
     * access, because the custom page and refreshData both change system settings.
     */
    private fun showModeDialog(type: Int){
        when(type){
            1 ->{
                checkAndRequestPermission {
                    // Request code 1002 makes onActivityResult call refreshData(1) on return,
                    // whatever result the custom page gives, so mode 1 becomes the stored mode.
                    startActivityForResult(Intent(this, XTModeCustomActivity::class.java),1002)
                }
            }

            2, 3, 4 ->{
                checkAndRequestPermission {
                    XTModeSwitchDialog(this, type).apply {
                        setOnClickListen(object : XTModeSwitchDialog.OnClickListen{
                            override fun onClickAgree(position: Int) {
                                // The dialog's position goes straight to refreshData, which stores
                                // it as mode_type and picks the settings branch by it.
                                refreshData(position)
                            }

                        })
                    }.show()
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        SJStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        SJStatusBarUtil.darkMode(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this@XTModeActivity.finish()
        }
    }

    /**
     * Stores position as mode_type, then for 2, 3 and 4 writes the matching system settings and
     * stored flags. Position 1 only updates mode_type and keeps what the custom page set. Each of
     * the three branches turns auto-rotation off and clears the synchro and bluetooth flags, which
     * are only stored here and not applied to any device setting. The UI is refreshed at the end
     * so the chosen row shows as selected.
     */
    fun refreshData(position: Int){
        SJMmkvUtil.set("mode_type", position)
        when(position){
            2 ->{
                // Light level 4 is what the custom page shows as its full-scale seek bar position.
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                SJMmkvUtil.set("light_level", 4)

                // Mode 2 differs from mode 3 only in keeping the shock flag on.
                SJMmkvUtil.set("shock", true)
                SJMmkvUtil.set("synchro", false)
                SJMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                SJMmkvUtil.set("screen_rotation", false)

                val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
                // GPS is not changed directly. When the provider is on, the location settings
                // screen is opened so the user can change it there. Request code 1001 is not
                // handled in this activity, so nothing is read again on return.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }

            3 ->{
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                SJMmkvUtil.set("light_level", 4)

                SJMmkvUtil.set("shock", false)
                SJMmkvUtil.set("synchro", false)
                SJMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                SJMmkvUtil.set("screen_rotation", false)

                val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }

            4 ->{
                // Manual brightness 63 with light_level 0 matches the custom page, which shows
                // level 0 at (0+1)*64-1 = 63 and maps 63 back to 63/64 = 0.
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 63)
                SJMmkvUtil.set("light_level", 0)

                SJMmkvUtil.set("shock", false)
                SJMmkvUtil.set("synchro", false)
                SJMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                SJMmkvUtil.set("screen_rotation", false)

                val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
        }

        // startActivityForResult does not block, so this runs right away even when the location
        // screen was just opened.
        refreshUI()
    }

    /**
     * 重新回到此页面之后
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Write access is read again instead of relying on resultCode. When it is granted, the
        // stored pending action runs; otherwise a toast is shown and the action does not run.
        if (requestCode == 999){
            val canWrite = Settings.System.canWrite(XTMyApplication.CONTEXT)
            if (canWrite){
                mthen?.invoke()
            }else{
                ToastUtils.showLong("此功能需要开启权限才可使用")
            }
        }else if (requestCode == 1002){
            refreshData(1)
        }
    }

    override fun initData() {
        // Each mode row passes its own number to showModeDialog, the same number refreshUI
        // compares with mode_type.
        SJRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_mode1), object : SJRxUtils.OnEvent{
            override fun onEventClick() {
                showModeDialog(1)
            }
        })
        SJRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_mode2), object : SJRxUtils.OnEvent{
            override fun onEventClick() {
                showModeDialog(2)
            }
        })
        SJRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_mode3), object : SJRxUtils.OnEvent{
            override fun onEventClick() {
                showModeDialog(3)
            }
        })
        SJRxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_mode4), object : SJRxUtils.OnEvent{
            override fun onEventClick() {
                showModeDialog(4)
            }
        })

        // Marks the stored mode as selected as soon as the page's data is loaded.
        refreshUI()
    }

    /**
     * Selects only the image whose number equals mode_type; a stored value outside 1 to 4 leaves
     * all four unselected.
     */
    private fun refreshUI(){
        findViewById<ImageView>(R.id.image_mode1).isSelected = SJMmkvUtil.getInt("mode_type")==1
        findViewById<ImageView>(R.id.image_mode2).isSelected = SJMmkvUtil.getInt("mode_type")==2
        findViewById<ImageView>(R.id.image_mode3).isSelected = SJMmkvUtil.getInt("mode_type")==3
        findViewById<ImageView>(R.id.image_mode4).isSelected = SJMmkvUtil.getInt("mode_type")==4
    }

    override fun setLayoutId(): Int = R.layout.zh_activity_mode
}
