package com.ly.scan.virtuoso.ui.mine

import com.ly.scan.virtuoso.dialog.SortDialogDS

class DSMineDocumentFragmentInitView12OnEventClick(val parent : DSMineDocumentFragmentInitView12) : SortDialogDS.OnSelectSaveListener {
    // id is the view id of the chosen sort option
    override fun save(id: Int) {
        // Each option sets sortType 0 to 5 and a direction flag before sortData. isInvertSord also
        // decides whether new folders go first or last. Unknown ids leave sorting unchanged.
        when(id){
            2131231320 -> {
                parent.fragment.sortType = 0
                parent.fragment.isInvertSord = true
                parent.fragment.sortData()
            }
            2131231321->{
                parent.fragment.sortType = 1
                parent.fragment.isInvertSord = false
                parent.fragment.sortData()
            }
            2131231322 ->{
                parent.fragment.sortType = 2
                parent.fragment.isInvertSord = true
                parent.fragment.sortData()
            }
            2131231323 ->{
                parent.fragment.sortType = 3
                parent.fragment.isInvertSord = false
                parent.fragment.sortData()
            }
            2131231255 ->{
                parent.fragment.sortType = 4
                parent.fragment.isInvertSord = false
                parent.fragment.sortData()
            }
            2131231256 ->{
                parent.fragment.sortType = 5
                parent.fragment.isInvertSord = true
                parent.fragment.sortData()
            }
        }

    }

}
