/*
 * One event: its title, its date as year, month and day, and its text.
 */
package com.ly.scan.virtuoso.bean

data class TodayHistory(
    var title: String? = null,
    var year: String? = null,
    var month: String? = null,
    var day: String? = null,
    var content: String? = null
)
