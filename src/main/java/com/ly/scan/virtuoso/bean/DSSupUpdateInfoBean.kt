/*
 * One version's id, notes, download address and required-update flag, all nullable.
 */
package com.ly.scan.virtuoso.bean

data class DSSupUpdateInfoBean(
    var versionId: String? = null,
    var versionBody: String? = null,
    var downloadUrl: String? = null,
    var mustUpdate: Boolean? = null
)
