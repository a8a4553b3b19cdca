/*
 * Activity that only supplies the dd__activity_manage_space_sup layout; its view and data setup
 * hooks are left empty.
 */
package com.ly.scan.virtuoso.ui

import android.os.Bundle

import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.base.DSBaseActivity

class DSManageSpaceActivity : DSBaseActivity() {
    override fun setLayoutId(): Int = R.layout.dd__activity_manage_space_sup

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
    }
}
