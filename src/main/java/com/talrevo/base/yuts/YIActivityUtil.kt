package com.talrevo.base.yuts

import android.app.Activity
import java.util.Stack

/**
 * Stack of the app's open activities.
 */
class YIActivityUtil private constructor() {

    private val activities = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    /**
     * Takes the activity off the stack and finishes it if it is still running.
     */
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    fun popAllActivity() {
        while (activities.isNotEmpty()) {
            finishActivity(activities.peek())
        }
    }

    companion object {
        private val instance = YIActivityUtil()

        @JvmStatic
        fun getInstance(): YIActivityUtil = instance
    }
}
