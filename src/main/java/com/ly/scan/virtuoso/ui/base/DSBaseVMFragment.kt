package com.ly.scan.virtuoso.ui.base

import android.os.Bundle
import android.view.View
import com.ly.scan.virtuoso.vm.base.DSBaseViewModel

abstract class DSBaseVMFragment<VM : DSBaseViewModel> : DSBaseFragment() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mViewModel = initVM()
        super.onViewCreated(view, savedInstanceState)
        startObserve()
    }
}
