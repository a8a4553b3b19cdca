/*
 * Maps the chosen sort option to the fragment's sortType and isInvertSord. The pairs are: newest
 * created 0/true, oldest created 1/false, newest updated 2/true, oldest updated 3/false, name A–Z
 * 4/false, name Z–A 5/true.
 */
package com.ly.scan.virtuoso.ui.mine

import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dialog.SortDialogDS

class DSMineDocumentFragmentSortSelectListener(val parent : DSMineDocumentFragmentSortClickListener) : SortDialogDS.OnSelectSaveListener {
    // id is the view id of the chosen sort option
    override fun save(id: Int) {
        // Each option sets sortType 0 to 5 and a direction flag before sortData. isInvertSord also
        // decides whether new folders go first or last. Unknown ids leave sorting unchanged.
        when(id){
            R.id.rb_creat_new -> {
                parent.fragment.sortType = 0
                parent.fragment.isInvertSord = true
                parent.fragment.sortData()
            }
            R.id.rb_creat_old->{
                parent.fragment.sortType = 1
                parent.fragment.isInvertSord = false
                parent.fragment.sortData()
            }
            R.id.rb_update_new ->{
                parent.fragment.sortType = 2
                parent.fragment.isInvertSord = true
                parent.fragment.sortData()
            }
            R.id.rb_update_old ->{
                parent.fragment.sortType = 3
                parent.fragment.isInvertSord = false
                parent.fragment.sortData()
            }
            // Among the name orders only Z–A sets isInvertSord true, so after choosing A–Z new
            // folders land last.
            R.id.rb_name_az ->{
                parent.fragment.sortType = 4
                parent.fragment.isInvertSord = false
                parent.fragment.sortData()
            }
            R.id.rb_name_za ->{
                parent.fragment.sortType = 5
                parent.fragment.isInvertSord = true
                parent.fragment.sortData()
            }
        }

    }

}
