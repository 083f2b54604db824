/*
 * Throttles clicks on a view through RxBinding so OnEvent fires once per window: two seconds or
 * 300 milliseconds.
 */
package com.jp.powersave.perfects.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object SJRxUtils {

    interface OnEvent {
        fun onEventClick()
    }


    fun doubleClick(view: View, onEvent: OnEvent) {
        // The subscription is not kept, so it is never disposed here.
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            onEvent.onEventClick()
        }
    }

    fun doubleClickShort(view: View, onEvent: OnEvent) {
        RxView.clicks(view).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe {
            onEvent.onEventClick()
        }
    }


}
