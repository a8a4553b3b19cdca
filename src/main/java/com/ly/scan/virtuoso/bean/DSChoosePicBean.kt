package com.ly.scan.virtuoso.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One picture of the picker grid: its path and its row type (1 = a picture cell).
 */
data class DSChoosePicBean(var url: String, override val itemType: Int) : MultiItemEntity
