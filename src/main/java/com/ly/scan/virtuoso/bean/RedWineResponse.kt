/*
 * Holds a log id and one nullable result of wine details; every field is null when absent.
 */
package com.ly.scan.virtuoso.bean

import java.io.Serializable

/**
 * 红酒识别结果.
 */
data class RedWineResponse(
    var log_id: Long? = null,
    var result: RedWineResult? = null
) {
    /**
     * Serializable, unlike its outer class, so a result can be passed on its own where
     * Serializable is needed.
     */
    data class RedWineResult(
        var wineNameCn: String? = null,
        var wineNameEn: String? = null,
        var countryCn: String? = null,
        var regionCn: String? = null,
        var wineryCn: String? = null,
        var classifyByColor: String? = null,
        var grapeCn: String? = null,
        var tasteTemperature: String? = null,
        var description: String? = null,
        var hasdetail: Int? = null
    ) : Serializable
}
