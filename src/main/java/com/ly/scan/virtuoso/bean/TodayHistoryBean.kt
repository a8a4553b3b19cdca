package com.ly.scan.virtuoso.bean

/**
 * 历史上的今天.
 */
data class TodayHistoryBean(
    var status: Int = 0,
    var msg: String? = null,
    var result: List<TodayHistory>? = null
)
