// Stand-in for Anko's sdk27 coroutine listeners, which are not served: each event runs its handler in a coroutine.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.RadioGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun View.onClick(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(v: View?) -> Unit) =
    setOnClickListener { v -> CoroutineScope(context).launch { handler(v) } }

fun RadioGroup.onCheckedChange(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(group: RadioGroup?, checkedId: Int) -> Unit
) = setOnCheckedChangeListener { group, checkedId -> CoroutineScope(context).launch { handler(group, checkedId) } }
