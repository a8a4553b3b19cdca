package com.ly.scan.virtuoso.api

/**
 * @description:基础url
 */
//正式环境
const val newUrl = "https://app-api.service.example/"
//测试环境
const val debugUrl = "https://t-app-api.service.example/"
const val BaseJiSuUrl = "https://api.jisuapi.com/"
const val BdUrl = "https://aip.baidubce.com/"
const val IS_DEBUG = false
const val NEW_URL = 1
const val TODAY_HISTORY_URL = 2 // 极速数据
const val BD_URL = 3 // 百度AI
/**
 * 替身服务: 设了这个系统属性 (如 -Dds.api.host=http://127.0.0.1:8099/, 见 stubs/.../StandInServer.java) 时,
 * getHost 一律返回它, 绝对地址 (百度AI) 也由 DSBaseRetrofitClient 改发到它. 未设时用上面的地址.
 */
const val API_HOST_PROPERTY = "ds.api.host"
fun standInHost(): String? =
    System.getProperty(API_HOST_PROPERTY)?.takeIf { it.isNotBlank() }?.let { if (it.endsWith("/")) it else "$it/" }
/**
 * Maps a host type code to a base URL. Each URL ends in '/', which Retrofit requires before it
 * will resolve relative paths.
 */
fun getHost(hostType: Int): String {
    standInHost()?.let { return it }
    // 未知的 hostType 不会赋值, 读取时抛出未初始化异常
    lateinit var host: String
    when (hostType) {
        NEW_URL -> host = if (IS_DEBUG) debugUrl else newUrl
        TODAY_HISTORY_URL -> host = BaseJiSuUrl // 极速数据
        BD_URL -> host = BdUrl // 百度AI
    }
    return host
}
