// Stand-in for Anko (org.jetbrains.anko.sdk27.coroutines, anko-sdk27-coroutines): RadioGroup.onCheckedChange.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.RadioGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Runs [handler] in a coroutine on [context] each time the checked radio button changes. */
@OptIn(DelicateCoroutinesApi::class)
fun RadioGroup.onCheckedChange(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(group: RadioGroup?, checkedId: Int) -> Unit
) {
    setOnCheckedChangeListener { group, checkedId ->
        GlobalScope.launch(context, CoroutineStart.DEFAULT) { handler(group, checkedId) }
    }
}
