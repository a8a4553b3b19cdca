/*
 * Shows one recognition result from the extras as labelled text lines. It reports the user's save
 * or close choice back to the caller through the result code.
 */
package com.ly.scan.virtuoso.ui.camera

import android.os.Bundle
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.BusinessLicenseResponse
import com.ly.scan.virtuoso.bean.RedWineResponse
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import kotlinx.android.synthetic.main.dd_activity_photo_result.*

/**
 * Shows a recognition result: typeResult 0 a red wine (redWineResult), 1 a business licence
 * (businessLicenseResult). Answers 778 to save and close, 779 to close without saving.
 */
class DSPhotoResultActivity : DSBaseActivity() {

    override fun setLayoutId(): Int = R.layout.dd_activity_photo_result

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, rl_top)
        iv_back.setOnClickListener { finish() }
        // A missing typeResult counts as 0, which gives the red wine layout.
        if (intent.getIntExtra("typeResult", 0) == 0) {
            tv_title.text = "红酒识别"
            (intent.getSerializableExtra("redWineResult") as? RedWineResponse.RedWineResult)?.apply {
                addLine("中文名", wineNameCn)
                addLine("英文名", wineNameEn)
                addLine("国家", countryCn)
                addLine("产区", regionCn)
                addLine("酒庄", wineryCn)
                addLine("类型", classifyByColor)
                addLine("葡萄品种", grapeCn)
                addLine("品尝温度", tasteTemperature)
                addLine("简介", description)
            }
        } else {
            tv_title.text = "营业执照核验"
            @Suppress("UNCHECKED_CAST")
            (intent.getSerializableExtra("businessLicenseResult") as? Map<String, BusinessLicenseResponse.WordsItem>)
                ?.forEach { (name, item) -> addLine(name, item.words) }
        }
        tv_save.setOnClickListener {
            setResult(778)
            finish()
        }
        tv_close.setOnClickListener {
            setResult(779)
            finish()
        }
    }

    // Skips null or empty values, so only filled fields get a line. For example ("国家", "法国") gives
    // "国家：法国".
    private fun addLine(name: String, value: String?) {
        if (value.isNullOrEmpty()) return
        // Inflated against ll_result for its layout params but not attached, so addView adds it
        // exactly once.
        val line = layoutInflater.inflate(R.layout.dd_item_photo_result, ll_result, false) as TextView
        line.text = "$name：$value"
        ll_result.addView(line)
    }

    override fun initData() {
    }
}
