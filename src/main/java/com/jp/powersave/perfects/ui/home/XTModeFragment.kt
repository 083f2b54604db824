/*
 * Lets the user pick one of four power modes from four rows. The chosen index is stored under
 * "mode_type" and shown as the selected state of four images. Every row tap first goes through
 * checkAndRequestPermission. If the app can already write system settings, the callback runs at
 * once; otherwise the user is sent to the system grant screen and the flow resumes in
 * onActivityResult. Row 1 opens XTModeCustomActivity, and rows 2 to 4 open XTModeSwitchDialog,
 * whose agreed position reaches refreshData, which writes settings and flags before refreshUI
 * redraws.
 */
package com.jp.powersave.perfects.ui.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import android.widget.ImageView
import android.widget.LinearLayout
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.app.XTMyApplication
import com.jp.powersave.perfects.dlog.XTSettingPermissionDialog
import com.jp.powersave.perfects.dlog.XTModeSwitchDialog
import com.jp.powersave.perfects.ext.loadGGIn
import com.jp.powersave.perfects.ui.base.XTBaseFragment
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.blankj.utilcode.util.ToastUtils

class XTModeFragment : XTBaseFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.zh_fragment_mode
    }

    override fun initView() {

    }

    override fun initData() {

        // Each row's handler passes its fixed index to showModeDialog; the view!! lookups assume
        // the fragment's view already exists when initData runs.
        SJRxUtils.doubleClick(view!!.findViewById<LinearLayout>(R.id.ll_mode1), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(1)
            }

        })

        SJRxUtils.doubleClick(view!!.findViewById<LinearLayout>(R.id.ll_mode2), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(2)
            }

        })

        SJRxUtils.doubleClick(view!!.findViewById<LinearLayout>(R.id.ll_mode3), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(3)
            }

        })

        SJRxUtils.doubleClick(view!!.findViewById<LinearLayout>(R.id.ll_mode4), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                showModeDialog(4)
            }

        })

        // Draws the stored mode before any tap, so a saved choice shows as selected on first
        // display.
        refreshUI()

        loadGGN()

    }

    val permissions = arrayOf(Manifest.permission.WRITE_SETTINGS)


    fun loadGGN() {

    }


    /**
     * Holds the callback of the latest checkAndRequestPermission call so it can be resumed after
     * the user comes back from the system grant screen; only request 999 invokes it.
     */
    private var mthen : ((() -> Unit)?) = null


    private fun checkAndRequestPermission(then : ((() -> Unit)?) = null) {


        // Stored even when access is already granted, so a later 999 result resumes the most
        // recent request rather than an older one.
        mthen = then

        // Settings.System.putInt in refreshData needs this write access, which is why each mode
        // choice in showModeDialog is routed through here first.
        if (Settings.System.canWrite(XTMyApplication.CONTEXT)) {
            then?.invoke()
        } else {

            var dialog = XTSettingPermissionDialog(requireActivity())
            dialog.setOnClickListen(object :XTSettingPermissionDialog.OnClickListen {
                override fun onClickAgree() {
                    val uri: Uri = Uri.parse("package:" + requireActivity().packageName)
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, uri)
                    // Write-settings access cannot be granted through a runtime prompt, so the
                    // user is sent to the system screen for this package; the outcome arrives as
                    // request 999.
                    startActivityForResult(intent, 999)
                }

                // Refusing does nothing, so the pending callback is not run.
                override fun onClickRefuse() {

                }

            })

            dialog.show()


        }

    }

    //监听权限申请结果，自动调用
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 999 || requestCode == 1002) {
            loadGGN()
        }

        // The result code is not consulted: access is read again from Settings.System.canWrite.
        // The stored callback runs only when access is granted; otherwise a toast says the feature
        // needs the permission.
        if (requestCode == 999) {
            if (Settings.System.canWrite(XTMyApplication.CONTEXT)) {
                mthen?.invoke()
            } else {
                ToastUtils.showLong("此功能需要开启权限才可使用")
            }
        } else if(requestCode == 1002) {
            // Coming back from XTModeCustomActivity marks mode 1 as current, whatever result that
            // screen returned.
            refreshData(1)
        }
    }

    private fun showModeDialog(type : Int) {

        // Type 1 opens the custom mode screen and types 2 to 4 open the switch dialog, both only
        // after access is held and inside the block handed to loadGGIn; other values do nothing.
        if(type == 1) {
            checkAndRequestPermission {
                loadGGIn(requireActivity()) {
                    startActivityForResult(Intent(requireActivity(), XTModeCustomActivity::class.java), 1002)
                }
            }
        } else if(type == 2 || type == 3 || type == 4) {
            checkAndRequestPermission {
                loadGGIn(requireActivity()) {


                    var dialog = XTModeSwitchDialog(requireActivity(), type)
                    dialog.setOnClickListen(object : XTModeSwitchDialog.OnClickListen {
                        // The dialog's reported position, not the type it was opened with, is what
                        // refreshData stores and applies.
                        override fun onClickAgree(position : Int) {
                            refreshData(position)
                        }
                    })
                    dialog.show()
                }
            }
        }

    }

    fun refreshData(position : Int) {

        // The index is stored before any setting is written; position 1 only stores the index and
        // redraws, since the when has no branch for it.
        SJMmkvUtil.set("mode_type", position)

        when(position) {
            // Modes 2 and 3 differ only in the shock flag, true for 2 and false for 3. Both switch
            // brightness to automatic and auto-rotation off in system settings, while the other
            // flags are only recorded in storage.
            2-> {
                Settings.System.putInt(
                    requireActivity().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                )
                SJMmkvUtil.set("light_level", 4)
                SJMmkvUtil.set("shock", true)
                SJMmkvUtil.set("synchro", false)
                SJMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(requireActivity().contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION, 0) //旋转关闭，0；开启，1。
                SJMmkvUtil.set("screen_rotation", false)

                // gps
                val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
            3-> {
                Settings.System.putInt(
                    requireActivity().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                )
                SJMmkvUtil.set("light_level", 4)
                SJMmkvUtil.set("shock", false)
                SJMmkvUtil.set("synchro", false)
                SJMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(requireActivity().contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION, 0) //旋转关闭，0；开启，1。
                SJMmkvUtil.set("screen_rotation", false)

                // gps
                val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
            // Mode 4 instead switches brightness to manual and then writes the fixed level 63, and
            // it stores light level 0 rather than 4.
            4-> {
                Settings.System.putInt(
                    requireActivity().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                )
                Settings.System.putInt(requireActivity().contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS, 63)
                SJMmkvUtil.set("light_level", 0)
                SJMmkvUtil.set("shock", false)
                SJMmkvUtil.set("synchro", false)
                SJMmkvUtil.set("bluetooth", false)
                Settings.System.putInt(requireActivity().contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION, 0) //旋转关闭，0；开启，1。
                SJMmkvUtil.set("screen_rotation", false)

                // gps
                val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
        }

        refreshUI()

    }
    private fun refreshUI() {

        // Each image is selected only when the stored mode_type equals its index. At most one
        // image shows as chosen, and none does when the value lies outside 1 to 4.
        view!!.findViewById<ImageView>(R.id.image_mode1).setSelected(SJMmkvUtil.getInt("mode_type") == 1)

        view!!.findViewById<ImageView>(R.id.image_mode2).setSelected(SJMmkvUtil.getInt("mode_type") == 2)

        view!!.findViewById<ImageView>(R.id.image_mode3).setSelected(SJMmkvUtil.getInt("mode_type") == 3)

        view!!.findViewById<ImageView>(R.id.image_mode4).setSelected(SJMmkvUtil.getInt("mode_type") == 4)

    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Re-reads the stored mode when the fragment is shown again after a hide, so a mode stored
        // meanwhile is reflected.
        if(!hidden) {
            refreshUI()
        }
    }

}
