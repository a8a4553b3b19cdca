/*
 * Binds editable rows of DSSpecialItem, each with a name, a check box and an account field whose
 * edits are written back into the bound item. Each bind removes the TextWatcher left on the
 * recycled EditText, sets the text, then attaches a new watcher for the current item. The new
 * watcher is kept in the view's tag so that the next bind can find and remove it.
 */
package com.ly.scan.virtuoso.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSSpecialItem

class DSSpecialItemAdapter :
    BaseQuickAdapter<DSSpecialItem, BaseViewHolder>(R.layout.item_tax_special) {
    override fun convert(holder: BaseViewHolder, itemDS: DSSpecialItem) {

        val editText = holder.getView<EditText>(R.id.et_account)
        // 先移除旧的监听器，避免重复绑定
        val oldWatcher = editText.tag as? TextWatcher
        // The old watcher still points at the item this holder showed before; if it stayed
        // attached, the setText below would overwrite that item's account.
        if (oldWatcher != null) {
            editText.removeTextChangedListener(oldWatcher)
        }
        val checkBox = holder.getView<CheckBox>(R.id.cb_selected)
        // The check box only shows isCheck; nothing in this adapter writes its changes back to the
        // item.
        checkBox.isChecked = itemDS.isCheck
        holder.setText(R.id.tv_name, itemDS.name)
        holder.setText(R.id.et_account,itemDS.account.toString())
        // Checked rows get the bordered field background; unchecked rows reset it to none, which
        // recycled holders need.
        if (itemDS.isCheck){
            holder.setBackgroundResource(R.id.et_account,R.drawable.shape_c0c3d8_1)
        }else{
            holder.setBackgroundResource(R.id.et_account,0)
        }
        // Only adapter position 5, the sixth row, hides its divider; the else branch restores the
        // divider on recycled holders.
        if (holder.adapterPosition == 5) {
            holder.setGone(R.id.view_line, true)
        } else {
            holder.setVisible(R.id.view_line, true)
        }

        // 创建新的 TextWatcher
        val newWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // 在文本变化之前调用
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 在文本变化的时候调用
            }

            override fun afterTextChanged(s: Editable?) {
                val inputText = s.toString().toString()
                // An empty field stores 0 in account; any other text is turned into an Int for
                // account by the loop below.
                if (inputText.isEmpty()) {
                    itemDS.account = 0
                } else {
                    val length: Int = inputText.length - 1
                    if (length >= 0) {
                        for (i in 0..length) {
                            val char = inputText[i]
                            if (char.equals("0")){
                                if (i==inputText.length-1&&char.equals("0")){
                                    itemDS.account =0
                                }
                                if (i==length){
                                    return
                                }
                                continue
                            }
                            if (i == 0) {
                                itemDS.account = inputText.toInt()
                            } else {
                                val newString = inputText.removeRange(0, i)
                                if (newString.isEmpty()) {
                                    itemDS.account = 0
                                }else{
                                    itemDS.account = newString.toInt()
                                }
                            }
                            return
                        }
                    }
                }
            }
        }
        // 设置新的 TextWatcher
        editText.addTextChangedListener(newWatcher)
        // 将新的 TextWatcher 存储为 editText 的 tag
        editText.tag = newWatcher
    }
}
