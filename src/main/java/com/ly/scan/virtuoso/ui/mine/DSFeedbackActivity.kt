/*
 * Collects user feedback: a category from four radio buttons, free text with a live character
 * counter, and an 11-digit phone number. Choosing a radio button stores a numeric code in
 * feedbackType. The commit handler copies that code into a DSSupFeedbackBean along with app and
 * device details, then passes the bean to the view model's getFeedback. The view model answers
 * through its feedback LiveData, observed in startObserve, and the reply is shown as a toast
 * before the activity closes. A separate contact dialog, created once and then reused, lets the
 * user copy a fixed string to the clipboard.
 */
package com.ly.scan.virtuoso.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSSupFeedbackBean
import com.ly.scan.virtuoso.ext.isMobileNO
import com.ly.scan.virtuoso.ui.base.DSBaseVMActivity
import com.ly.scan.virtuoso.util.DSAppUtils
import com.ly.scan.virtuoso.util.DSDeviceUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSStringUtils
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.vm.DSFeedbackViewModelSup
import org.koin.androidx.viewmodel.ext.android.getViewModel

//意见反馈
class DSFeedbackActivity : DSBaseVMActivity<DSFeedbackViewModelSup>() {
    /**
     * Category code sent with the feedback: 1, 2, 3 or 99 depending on the radio button. It starts
     * at 1, the rb_jy code, before any selection is made.
     */
    var feedbackType = 1
    /**
     * Created on the first showContact call and kept for later calls.
     */
    private var mDialog:Dialog ?=null
    override fun initVM(): DSFeedbackViewModelSup = getViewModel()
    override fun setLayoutId(): Int = R.layout.dd__activity_feedback_sup
    /**
     * Left empty because all setup happens in initView.
     */
    override fun initData() {
    }
    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this,findViewById<RelativeLayout>(R.id.rl_top))
        DSStatusBarUtil.darkMode(this,false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This checks the untrimmed length, so the toast repeats on every edit while the
                // text has 200 or more characters, including deletions that still leave 200 or
                // more.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200){
                    DSToastUtils.showShort("已达到最大输入限制")
                }
                if (findViewById<EditText>(R.id.et_idea).text.toString().trim().isNotEmpty()){
                    // The counter shows the trimmed length, so "  abc " shows "3/200". When the
                    // trimmed text is empty, it shows "0/200".
                    findViewById<TextView>(R.id.tv_number).text = "${findViewById<EditText>(R.id.et_idea).text.toString().trim().length}/${"200"}"
                } else {
                    findViewById<TextView>(R.id.tv_number).text = "0/200"
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Its callbacks do nothing; the phone text is only read when the commit button is pressed.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Each branch stores the category code, gives the checked button color_383838 and gives
        // the other three color_888888. For example, checking rb_qt sets feedbackType to 99.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { radioGroup: RadioGroup, i: Int ->
            when (i) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_383838))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_888888))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_888888))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_888888))
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_888888))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_383838))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_888888))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_888888))
                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_888888))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_888888))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_383838))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_888888))
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.color_888888))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.color_888888))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.color_888888))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.color_383838))
                }
            }
        }
        // Sets the same back action as earlier; this listener replaces the one attached before.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The phone gate runs first: the raw text must be exactly 11 characters and pass
            // isMobileNO. Otherwise the wrong-number toast is shown and nothing is sent.
            if ( findViewById<EditText>(R.id.et_phone).text.toString().length == 11
                && (findViewById<EditText>(R.id.et_phone).text.toString().isMobileNO()) ){

                // In practice this catches blank or whitespace-only feedback text such as "   ",
                // which stops with the empty-content toast before any request is built.
                if (DSStringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim())
                    || DSStringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim())
                    || findViewById<EditText>(R.id.et_phone).text.toString().length != 11){
                    DSToastUtils.showShort("反馈内容或者联系人不能为空")
                    return@setOnClickListener
                }
                // Content and contact are both trimmed. The category is read from the activity's
                // field, qualified with the activity name because the bean has its own
                // feedbackType.
                val bean = DSSupFeedbackBean().apply {
                    appSource = "dssmy"
                    appVersion = DSAppUtils.getAppVersionName()
                    deviceId = DSDeviceUtils.getUniqueDeviceId()
                    content = findViewById<EditText>(R.id.et_idea).text.toString().trim()
                    //联系方式
                    contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim()
                    //意见反馈的类型
                    feedbackType = this@DSFeedbackActivity.feedbackType
                }
                // The result is delivered through mViewModel.feedback and handled in startObserve.
                mViewModel.getFeedback(bean)
            }else {
                DSToastUtils.showShort("请输入正确的手机号码")
            }
        }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showContact()
        }
    }

    override fun startObserve() {
        // Every emitted message is shown as a toast and then closes the screen, so any answer,
        // whatever its text, ends the activity.
        mViewModel.feedback.observe(this, Observer {
            DSToastUtils.showShort(it)
            finish()
        })
    }
//显示联系跟踪师意见反馈信息的弹框
    private fun showContact(){
        //联系跟踪师意见反馈信息的弹框
        if (mDialog == null){
            mDialog = Dialog(this,R.style.DialogTheme2)
        }
        mDialog!!.apply {
            // The content is set on every call, so the views and their listeners are rebuilt each
            // time the dialog opens.
            setContentView(R.layout.ps_dialog_kf_sup)
            findViewById<View>(R.id.iv_fock).setOnClickListener {
                mDialog!!.dismiss()
            }
            findViewById<View>(R.id.tv_copy).setOnClickListener {
                val cm =this@DSFeedbackActivity. getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies a fixed text, not anything entered on this screen.
                cm.setPrimaryClip(ClipData.newPlainText("Label", "123456789"))
                Toast.makeText(this@DSFeedbackActivity.application, "复制成功", Toast.LENGTH_SHORT).show()
            }
            // Tapping outside also closes the dialog, in addition to the iv_fock button.
            setCanceledOnTouchOutside(true)
            show()
        }
    }
}
