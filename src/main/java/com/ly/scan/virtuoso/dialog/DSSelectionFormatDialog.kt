/*
 * Lets the user pick a target image format and passes the chosen label to OnClickListen on
 * confirm. The init block stores the constructor's format. init() hides the radio button of that
 * current format and wires each format button to record its label in action and clear the other
 * RadioGroup. It also checks action before confirming. A listener must be registered through
 * setConfirmListen, otherwise the confirm button does nothing.
 */
package com.ly.scan.virtuoso.dialog

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.util.DSToastUtils

class DSSelectionFormatDialog(context: Context, format: String?) : BaseDialogDS(context) {
    var format: String? = null


    override fun init() {
        findViewById<TextView>(R.id.tv_title).text = "目标格式"
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
        // Matching is exact and lowercase: "png" hides rb_png, while "PNG" or an unknown format
        // hides nothing.
        if (format != null) {
            when (format) {
                "heic" -> {
                    findViewById<RadioButton>(R.id.rb_heic).visibility = View.GONE
                }

                "gif" -> {
                    findViewById<RadioButton>(R.id.rb_gif).visibility = View.GONE
                }

                "jpg" -> {
                    findViewById<RadioButton>(R.id.rb_jpg).visibility = View.GONE
                }

                "png" -> {
                    findViewById<RadioButton>(R.id.rb_png).visibility = View.GONE
                }

                "bmp" -> {
                    findViewById<RadioButton>(R.id.rb_bmp).visibility = View.GONE
                }

                "webp" -> {
                    findViewById<RadioButton>(R.id.rb_webp).visibility = View.GONE
                }

                else -> {}
            }
        }

        // The buttons are split over two RadioGroups. jpg, png, bmp and webp clear rg_format_two,
        // while heic, gif and auto clear rg_format_one, so only one choice stays checked across
        // both groups.
        findViewById<RadioButton>(R.id.rb_jpg).setOnClickListener {

            // Stores the button's displayed text, trimmed, not the lowercase key used above, so
            // the listener receives the label exactly as the layout shows it.
            action = findViewById<RadioButton>(R.id.rb_jpg).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }


        findViewById<RadioButton>(R.id.rb_png).setOnClickListener {

            action = findViewById<RadioButton>(R.id.rb_png).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_bmp).setOnClickListener {

            action = findViewById<RadioButton>(R.id.rb_bmp).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_webp).setOnClickListener {

            action = findViewById<RadioButton>(R.id.rb_webp).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
        }


        findViewById<RadioButton>(R.id.rb_heic).setOnClickListener {

            action = findViewById<RadioButton>(R.id.rb_heic).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }


        findViewById<RadioButton>(R.id.rb_gif).setOnClickListener {

            action = findViewById<RadioButton>(R.id.rb_gif).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }

        findViewById<RadioButton>(R.id.rb_auto).setOnClickListener {

            action = findViewById<RadioButton>(R.id.rb_auto).text.toString().trim()
            findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
        }


        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Without a listener the tap is ignored and the dialog stays open.
            if (onClickListen != null) {
                // action starts as "", so confirming before any format button is tapped shows a
                // toast and keeps the dialog open. For example, with format "png", tapping rb_webp
                // and then confirming passes rb_webp's label and dismisses.
                if (action.isNullOrEmpty()) {
                    DSToastUtils.showShort("请选择转换格式")
                    return@setOnClickListener
                }

                onClickListen!!.onClickConfrim(action!!)
                dismiss()
            }
        }
    }

    override val contentViewId: Int
        get() = R.layout.dialog_selection_format
    var onClickListen: OnClickListen? = null
    private var action: String? = ""

    fun setConfirmListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickConfrim(action: String)
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    init {
        this.format = format
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
