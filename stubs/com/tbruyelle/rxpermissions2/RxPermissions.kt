// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which is not served: asks the system through a headless fragment.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable

class RxPermissions private constructor(private val context: Context, private val fm: FragmentManager) {
    constructor(activity: FragmentActivity) : this(activity, activity.supportFragmentManager)
    constructor(fragment: Fragment) : this(fragment.requireContext(), fragment.childFragmentManager)

    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.create<Permission> { emitter ->
        val answer = { granted: Boolean ->
            emitter.onNext(Permission(permissions.joinToString(), granted))
            emitter.onComplete()
        }
        if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            answer(true)
        } else {
            val f = fm.findFragmentByTag(TAG) as? RxPermissionsFragment
                ?: RxPermissionsFragment().also { fm.beginTransaction().add(it, TAG).commitNow() }
            f.request(arrayOf(*permissions), answer)
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

class RxPermissionsFragment : Fragment() {
    private var callback: ((Boolean) -> Unit)? = null
    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        callback?.invoke(result.isNotEmpty() && result.values.all { it })
        callback = null
    }

    fun request(permissions: Array<String>, cb: (Boolean) -> Unit) {
        // A second request before the answer replaces the first callback, so the first Observable
        // never completes; RxPermissions keeps a subject per permission.
        callback = cb
        launcher.launch(permissions)
    }
}
