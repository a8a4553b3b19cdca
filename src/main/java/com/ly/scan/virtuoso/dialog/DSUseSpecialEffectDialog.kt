/*
 * Shows a popup for one feature, picked by ttype, in one of two modes. In recommend mode it shows
 * a hint chosen by ttype, a random 80–100 percent line and an animated GIF. In unlock mode it
 * shows fixed texts and a lock icon, and shows the try button only if isShowTry is set. init fills
 * the texts first, then calls setImagebg for the background, then wires the three clicks. The
 * listener must be set before a click for sure or tryIt to reach the caller.
 */
package com.ly.scan.virtuoso.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ly.scan.virtuoso.R
import org.jetbrains.anko.imageResource

/**
 * ttype chooses the hint and the background, isRecommend chooses the mode, and isShowTry is read
 * only in unlock mode.
 */
class DSUseSpecialEffectDialog(
    mContext: Context,
    var ttype: Int,
    var isRecommend: Boolean,
    var isShowTry: Boolean
    ): BaseDialogDS(mContext) {

    var listener: OnSelectQuitListener? = null

    var tcontext: Context? = mContext

    override val contentViewId: Int
        get() = R.layout.home_popup_wm

    @SuppressLint("ResourceAsColor")
    override fun init() {
        if(isRecommend){
            // This default is kept for ttype 1 and for any value outside 2–6, such as 0 or 7.
            var hint = "网红打卡 爆款漫画"
            when(ttype){
                2->{
                    hint = "黑白上色 轻松一键"
                }
                3->{
                    hint = "任意照片 大片处理"
                }
                4->{
                    hint = "风格转换 任你挑选"
                }
                5->{
                    hint = "图像放大 一键搞定"
                }
                6->{
                    hint = "想要变美 一键搞定"
                }
            }
            findViewById<TextView>(R.id.tv_hint).text = hint
            findViewById<TextView>(R.id.tv_unlock_home_pop).text = "试试看"

            // Both ends are included, so the number is 80 to 100, and it is drawn again each time
            // init runs; for example 87 gives an "87%" line.
            val rand = (80..100).random()
            findViewById<TextView>(R.id.tv_try_home_popup).text = "$rand%的用户都在玩"

            // Recommend mode swaps the lock icon for the GIF view, and the unlock branch below
            // swaps them back.
            findViewById<ImageView>(R.id.iv_unlock_home_popup).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_gif_recommend).visibility = View.VISIBLE
            // Glide is tied to the dialog's context and decodes the mipmap as an animated GIF.
            Glide.with(context).asGif().load(R.mipmap.home_recommend).into(findViewById<ImageView>(R.id.iv_gif_recommend))
        }else{
            findViewById<TextView>(R.id.tv_hint).text = "观看激励视频后解锁"
            findViewById<TextView>(R.id.tv_unlock_home_pop).text = "立即生成"
            findViewById<TextView>(R.id.tv_try_home_popup).text = "先试试"
            findViewById<ImageView>(R.id.iv_unlock_home_popup).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_gif_recommend).visibility = View.GONE
            // Only unlock mode sets the try button's visibility, so in recommend mode it keeps
            // whatever the layout gives it.
            if(isShowTry){
                findViewById<TextView>(R.id.tv_try_home_popup).visibility = View.VISIBLE
            }else{
                findViewById<TextView>(R.id.tv_try_home_popup).visibility = View.GONE
            }
        }

        // This runs in both modes, after the texts are set.
        setImagebg(ttype)

        //确定
        findViewById<LinearLayout>(R.id.ll_unlock_home_popup).setOnClickListener {
            // If no listener is set, the click only closes the dialog.
            listener?.sure()
            dismiss()
        }

        //先试试
        findViewById<TextView>(R.id.tv_try_home_popup).setOnClickListener {
            // In recommend mode this view shows the percentage line, yet tapping it still calls
            // tryIt.
            listener?.tryIt()
            dismiss()
        }

        //关闭
        findViewById<ImageView>(R.id.iv_close_home_popup).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Only 6 gets its own image. 1 and every other value get the same one, so ttype 3 shows
     * rxmh_big.
     */
    fun setImagebg(i: Int) {
        when (i) {
            1 -> {
                findViewById<ImageView>(R.id.iv_bg_home_popup)?.let {
                    it.imageResource = R.mipmap.rxmh_big
                }
            }

            6 -> {
                findViewById<ImageView>(R.id.iv_bg_home_popup)?.let {
                    it.imageResource = R.mipmap.txqw_big
                }
            }

            else -> {
                findViewById<ImageView>(R.id.iv_bg_home_popup)?.let {
                    it.imageResource = R.mipmap.rxmh_big
                }
            }
        }
    }

    /**
     * 提供对话框宽度比例
     *
     */
    override fun setWidthScale(): Float {
        return 0.80f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    /**
     * 对话框按钮选择按钮的监听
     *
     */
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    /**
     * sure comes from the unlock row and tryIt from the try text, and both are followed by
     * dismiss.
     */
    interface OnSelectQuitListener {
        fun sure()
        fun tryIt()
    }

}
