/*
 * Builds the settings screen: each row's action runs inside the block passed to loadGGIn, and most
 * rows also log an analytics event before opening a web page or activity. The update row starts a
 * coroutine that fetches a config entry, parses its JSON value into update info and compares
 * versions, and it shows either a version dialog or a "latest version" toast. Unregistering the
 * account takes two confirmation dialogs. Both the final unregister step and the agreement-revoke
 * dialog post mExitTask 3000 ms later on handler. That task clears push and agreement consent and
 * closes every activity. onDestroy cancels the update job and clears mHandler.
 */
package com.jp.powersave.perfects.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.google.gson.Gson
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.talrevo.base.yuts.YIActivityUtil
import com.talrevo.base.yuts.YMmkvUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.apix.NEW_URL
import com.jp.powersave.perfects.apix.XTRetrofitClient
import com.jp.powersave.perfects.bean.XTUpdateInfoBean
import com.jp.powersave.perfects.bean.XTUpdateRequest
import com.jp.powersave.perfects.config.XTAConfig
import com.jp.powersave.perfects.config.XTAgreeConfig
import com.jp.powersave.perfects.dlog.XTDeleteUserDialog
import com.jp.powersave.perfects.dlog.XTNewVersionDialog
import com.jp.powersave.perfects.dlog.XTUnRegistAccountDialog
import com.jp.powersave.perfects.ext.click
import com.jp.powersave.perfects.ext.loadGGIn
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.ui.web.XTWebHelper
import com.jp.powersave.perfects.util.SJAppSizeUtils
import com.jp.powersave.perfects.util.SJChannelUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.umeng.analytics.MobclickAgent

import kotlinx.android.synthetic.main.zh_activity_me.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

class XTMeActivity : XTBaseActivity() {


    override fun setLayoutId(): Int {
        return R.layout.zh_activity_me
    }

    /**
     * Created on the first tap of the delete row and reused after that. Its listener is set again
     * on every tap.
     */
    internal var deleteUserDialog: XTDeleteUserDialog? = null


    /**
     * First-stage unregister dialog, built with argument 0. Agreeing in it opens
     * unRegistAccountDialogTwo, which is built with 1.
     */
    internal var unRegistAccountDialog: XTUnRegistAccountDialog? = null
    private var unRegistAccountDialogTwo: XTUnRegistAccountDialog? = null


    /**
     * Each tap of the update row replaces this reference, so onDestroy cancels only the check that
     * started last.
     */
    internal var updateJob: Job? = null
    internal var versionDialog: XTNewVersionDialog? = null

    override fun initData() {}


    override fun initView(savedInstanceState: Bundle?) {
        // Runs on every creation of this screen, so the stored "isFirst" flag is true again after
        // each visit.
        YMmkvUtils.set("isFirst", true)
        // Pads rl_top so the header clears the status bar.
        SJStatusBarUtil.setPaddingSmart(this, rl_top)

        tv_version.setText("V " + AppUtils.getAppVersionName())

        // The toggle starts from the stored push flag. Each tap flips the view and writes the new
        // state back, which keeps the view and the config equal.
        iv_check.isSelected = XTAConfig.getInstance().push
        iv_check.click {
            loadGGIn {
                iv_check.isSelected = !iv_check.isSelected
                XTAConfig.getInstance().push = iv_check.isSelected
            }
        }
        SJRxUtils.doubleClick(iv_back, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })

        SJRxUtils.doubleClick(rl_update1, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn {
                    MobclickAgent.onEvent(this@XTMeActivity, "jcgx");
                    // The request fields pick which config entry the server returns: a fixed
                    // source, the build's channel and the key "version_message_info".
                    val request = XTUpdateRequest()
                    request.appSource = "wmdcgj"
                    request.channelName = SJChannelUtil.getChannel(this@XTMeActivity)
                    request.configKey = "version_message_info"


                    // The request runs on the main dispatcher and its Job is kept in updateJob.
                    updateJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val result = XTRetrofitClient(NEW_URL).service.getUpdate(request)
                            // The update path is taken only when the code is 200 and configValue
                            // is non-null and non-empty. A null data, a null or empty configValue,
                            // or any other code falls to the toast below.
                            if (result.code == 200 && result.data?.configValue?.isNotEmpty() == true) {
                                val data = result.data!!
                                // configValue holds a JSON string that Gson maps onto
                                // XTUpdateInfoBean.
                                val bean = Gson().fromJson(data.configValue, XTUpdateInfoBean::class.java)
                                // Only status 1 leads on to the version comparison. Any other
                                // status shows the "latest version" toast.
                                if (data.status == 1) {
                                    // When the parsed bean or its versionId is null, the check
                                    // ends with no dialog and no toast.
                                    if (bean?.versionId != null) {
                                        // The dialog appears only when SJAppSizeUtils.isUpdata
                                        // returns true for the installed version name and
                                        // versionId.
                                        if (SJAppSizeUtils.isUpdata(AppUtils.getAppVersionName(), bean?.versionId!!)) {
                                            // versionBody, downloadUrl and mustUpdate are
                                            // force-unwrapped. If any is null, a
                                            // NullPointerException is thrown, caught below, and
                                            // shown as the "latest version" toast.
                                            versionDialog = XTNewVersionDialog(this@XTMeActivity, bean?.versionId!!, bean?.versionBody!!, bean?.downloadUrl!!, bean?.mustUpdate!!)
                                            versionDialog!!.show()
                                        } else {
                                            ToastUtils.showShort("您已是最新版本")
                                        }
                                    }
                                } else {
                                    ToastUtils.showShort("您已是最新版本")
                                }
                            } else {
                                ToastUtils.showShort("您已是最新版本")
                            }

                        } catch (e: Exception) {
                            // A check cancelled with the screen tells nothing.
                            if (e !is CancellationException) ToastUtils.showShort("您已是最新版本")
                        }
                    }


                }

            }
        });

        SJRxUtils.doubleClick(rl_invite1, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn {
                    MobclickAgent.onEvent(this@XTMeActivity, "xhys");
                    XTWebHelper.showWebByKey(this@XTMeActivity, "user_agreement", "用户协议");
                }
            }
        });

        SJRxUtils.doubleClick(rl_gywm, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn {
                    MobclickAgent.onEvent(this@XTMeActivity, "gywm");
                    startActivity<XTAboutUsActivity>()
                }
            }
        });

        SJRxUtils.doubleClick(rl_yjfk, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn {
                    MobclickAgent.onEvent(this@XTMeActivity, "yjfk");
                    startActivity<XTFeedbackActivity>()
                }
            }
        });

        SJRxUtils.doubleClick(rl_ys, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn {
                    MobclickAgent.onEvent(this@XTMeActivity, "ysxy");
                    XTWebHelper.showWebByKey(this@XTMeActivity, "privacy_agreement", "隐私政策")
                }
            }
        });




        SJRxUtils.doubleClick(rl_account_unregist, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn {
                    // Confirming stage one does not close the screen. It only opens the
                    // second-stage dialog.
                    if (unRegistAccountDialog == null) {
                        unRegistAccountDialog = XTUnRegistAccountDialog(this@XTMeActivity, 0)
                    }
                    unRegistAccountDialog!!.setSurekListen(object : XTUnRegistAccountDialog.OnClickListen {
                        override fun onClickAgree() {
                            showUnRegistAccoutTwo()

                        }
                    })

                    unRegistAccountDialog!!.show()
                }
            }
        });

        SJRxUtils.doubleClick(rl_sdk, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn {
                    XTWebHelper.showWebByKey(this@XTMeActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }
        });


        SJRxUtils.doubleClick(rl_detailed, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn {
                    XTWebHelper.showWebByKey(this@XTMeActivity, "detailed_list_agreement", "收集个人信息明示清单")
                }
            }
        });

        SJRxUtils.doubleClick(rl_delete_user, object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                loadGGIn {
                    if (deleteUserDialog == null) {
                        deleteUserDialog = XTDeleteUserDialog(this@XTMeActivity)
                    }
                    deleteUserDialog!!.setSureListen(object : XTDeleteUserDialog.OnClickListen {
                        override fun onClickSure() {
                            // The toast tells the user the app will close in 3 seconds. The post
                            // below delays the exit by the same 3000 ms.
                            Toast.makeText(this@XTMeActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            handler.postDelayed(mExitTask, 3000)

                        }
                    })

                    deleteUserDialog!!.show()
                }


            }
        });

    }


    /**
     * Second unregister stage. Like the first, it is built once and reused, and its listener is
     * replaced on each call. Agreeing here schedules the same exit as revoking the agreement.
     */
    fun showUnRegistAccoutTwo() {
        if (unRegistAccountDialogTwo == null) {
            unRegistAccountDialogTwo = XTUnRegistAccountDialog(this@XTMeActivity, 1)
        }
        unRegistAccountDialogTwo!!.setSurekListen(object : XTUnRegistAccountDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@XTMeActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                handler.postDelayed(mExitTask, 3000)
            }
        })

        unRegistAccountDialogTwo!!.show()
    }


    /**
     * Bound explicitly to the main looper. onDestroy clears it.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * The no-argument Handler uses the looper of the thread that creates it. Activity fields are
     * initialized on the main thread, so this is also the main looper. The exit task is posted
     * here.
     */
    internal var handler: Handler = Handler()
    // Resets push and agreement consent, then closes every open activity
    internal val mExitTask: Runnable = object : Runnable {
        // Clearing both handlers first drops any other queued exit, for example when both confirm
        // paths were tapped within 3 seconds, so the reset runs once per run that starts with an
        // empty queue.
        override fun run() {
            handler.removeCallbacksAndMessages(null)
            mHandler.removeCallbacksAndMessages(null)
            // Push and agreement consent are both stored as false before the activities close, so
            // the next launch starts without consent.
            XTAConfig.getInstance().push = false
            XTAgreeConfig.saveAgreement(false)
            YIActivityUtil.getInstance().popAllActivity()

        }
    }

    override fun onDestroy() {
        super.onDestroy();
        // Drops pending mHandler work and a running update check so nothing runs against a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        updateJob?.cancel()
    }


}
