/*
 * Displays a full-width window pinned to the bottom of the screen, starts the frame animation on
 * iv_usage_anim when created, and stops it on destroy.
 */
package com.ly.scan.virtuoso.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.ly.scan.virtuoso.R

class DSUsageDialogActivity : AppCompatActivity() {
    var drawable : AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dd__activity_usage_dialog_sup)
        window.setGravity(Gravity.BOTTOM)
        val layout = window.attributes
        layout.width = WindowManager.LayoutParams.MATCH_PARENT
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layout
        // Both casts require the layout to use an ImageView whose drawable is an
        // AnimationDrawable; anything else throws during onCreate.
        drawable = (findViewById(R.id.iv_usage_anim) as ImageView).drawable as AnimationDrawable
        drawable!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        drawable?.let {
            if(it.isRunning){
                it.stop()
            }
        }
    }

}
