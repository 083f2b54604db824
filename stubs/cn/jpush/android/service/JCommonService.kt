// Stand-in for JPush's JCommonService (cn.jpush.android), which is not served: a plain Service.
package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
