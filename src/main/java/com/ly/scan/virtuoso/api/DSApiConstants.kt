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
 * Maps a host type code to a base URL. Each URL ends in '/', which Retrofit requires before it
 * will resolve relative paths.
 */
fun getHost(hostType: Int): String {
    // 未知的 hostType 不会赋值, 读取时抛出未初始化异常
    lateinit var host: String
    when (hostType) {
        NEW_URL -> host = if (IS_DEBUG) debugUrl else newUrl
        TODAY_HISTORY_URL -> host = BaseJiSuUrl // 极速数据
        BD_URL -> host = BdUrl // 百度AI
    }
    return host
}
