package com.ly.scan.virtuoso.ui.base

import android.os.Bundle
import com.ly.scan.virtuoso.vm.base.DSBaseViewModel

/**
 * An activity with a view model: built before the views, observed after the first data load, so
 * LiveData that the load swaps in is the one observed.
 */
abstract class DSBaseVMActivity<VM : DSBaseViewModel> : DSBaseActivity() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        super.initActivity(savedInstanceState)
        startObserve()
    }
}
