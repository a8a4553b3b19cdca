/*
 * Base class for the app's ViewModels. launchUI runs work in viewModelScope, so coroutines started
 * through it are cancelled when the ViewModel is cleared.
 */
package com.ly.scan.virtuoso.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class DSBaseViewModel : ViewModel() {

    /**
     * Starts at once on the main thread, so LiveData swapped inside the block is in place when
     * the caller returns.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch(Dispatchers.Main.immediate) { block() }
}
