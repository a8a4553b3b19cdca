package com.ly.scan.virtuoso.bean

/**
 * configValue holds a [DSSupUpdateInfoBean] as JSON; status 1 means the config is on.
 */
data class DSSupUpdateBean(var configKey: String? = null, var configValue: String? = null, var status: Int? = null)
