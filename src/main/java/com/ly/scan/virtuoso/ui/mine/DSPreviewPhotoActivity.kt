/*
 * Shows the first image of a Photo passed in the launching intent under "photos", loaded with
 * Glide, and closes when the back button is tapped. The view model is obtained through Koin, but
 * this screen loads no data and registers no observers.
 */
package com.ly.scan.virtuoso.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.ui.base.DSBaseVMActivity
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class DSPreviewPhotoActivity : DSBaseVMActivity<DSCameraViewModel>() {

    var photos: Photo? = null

    override fun setLayoutId(): Int = R.layout.activity_preview_photo

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        var intent = this.intent
        if (intent != null) {
            // photos stays null when the extra is absent, and then no image is loaded.
            photos = intent.getParcelableExtra<Photo>("photos")
            if (photos != null) {
                // Only the first path is displayed, even when the Photo carries several.
                Glide.with(this).load(photos!!.paths!![0]).into(findViewById<ImageView>(R.id.iv_translation_content))
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

    }

    override fun initData() {
    }

    override fun initVM(): DSCameraViewModel {
        return getViewModel<DSCameraViewModel>()
    }

    override fun startObserve() {

    }


}
