/*
 * Builds the calculator's city list and the picker rows that line up with it. cityList first
 * copies each hot city from the table, giving it an id from 0 to 7 and the 热门 title. It then
 * appends the table's cities with their own ids, 8 to 18. getSampleContactList follows the same
 * two orders. For example, 上海 is second in hotNames, so it becomes id 1, titled 热门上海, with the
 * rates of id 14. A name in hotNames with no table entry makes first throw when the object loads.
 * A new city needs a table entry placed in letter order, so that rows of one index stay together.
 */
package com.ly.scan.virtuoso.bean

/**
 * The cities of the tax calculator. Rates are percent; bases are yuan a month. Sample figures of
 * a few cities (around 2023): check the local ones before relying on a result.
 */
object DSCityData {

    /**
     * Serves as both the title prefix and the section index of the hot rows, so the picker lists
     * them under one header ahead of the letters.
     */
    private const val HOT = "热门"

    /** The hot cities head the list (ids 0-7, titled "热门" + name) and repeat a city below. */
    private val hotNames = listOf("北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "武汉")

    /** Index letter and city, by pinyin. */
    private val cities = listOf(
        "B" to DSCityBean(8, "北京", "8", "16", "2", "9.8", "0.5", "0.5", "0", "0.4", "0", "0.8", "12", "12", 6326.0, 33891.0, 2420.0, 33891.0),
        "C" to DSCityBean(9, "成都", "8", "16", "2", "6.5", "0.4", "0.6", "0", "0.2", "0", "0.8", "12", "12", 4071.0, 20355.0, 2100.0, 27130.0),
        "C" to DSCityBean(10, "重庆", "8", "16", "2", "8", "0.5", "0.5", "0", "0.5", "0", "0.5", "12", "12", 4338.0, 21690.0, 2100.0, 27000.0),
        "G" to DSCityBean(11, "广州", "8", "14", "2", "5.5", "0.2", "0.32", "0", "0.2", "0", "0.85", "5", "5", 4588.0, 26421.0, 2300.0, 36072.0),
        "H" to DSCityBean(12, "杭州", "8", "14", "2", "9.5", "0.5", "0.5", "0", "0.2", "0", "0", "12", "12", 4462.0, 22311.0, 2280.0, 35395.0),
        "N" to DSCityBean(13, "南京", "8", "16", "2", "9", "0.5", "0.5", "0", "0.4", "0", "0.8", "8", "8", 4250.0, 24042.0, 2280.0, 34500.0),
        "S" to DSCityBean(14, "上海", "8", "16", "2", "10", "0.5", "0.5", "0", "0.26", "0", "1", "7", "7", 7310.0, 36549.0, 2690.0, 36549.0),
        "S" to DSCityBean(15, "深圳", "8", "16", "2", "5", "0.3", "0.7", "0", "0.14", "0", "0.45", "5", "5", 2360.0, 26421.0, 2360.0, 41190.0),
        "T" to DSCityBean(16, "天津", "8", "16", "2", "10", "0.5", "0.5", "0", "0.2", "0", "0.5", "11", "11", 4397.0, 21985.0, 2180.0, 29211.0),
        "W" to DSCityBean(17, "武汉", "8", "16", "2", "8", "0.3", "0.7", "0", "0.2", "0", "0.7", "12", "12", 4077.0, 20385.0, 2010.0, 27080.0),
        "X" to DSCityBean(18, "西安", "8", "16", "2", "7", "0.3", "0.7", "0", "0.2", "0", "0.5", "12", "12", 4072.0, 20358.0, 1950.0, 28776.0)
    )

    /** List order: row n of the picker (after its header) is cityList[n - 1]. */
    val cityList: List<DSCityBean> = hotNames.mapIndexed { i, name ->
        cities.first { it.second.title == name }.second.copy(id = i, title = HOT + name)
    } + cities.map { it.second }

    /** The picker's rows, in the order of cityList. */
    fun getSampleContactList(): List<DSCityItem> =
        hotNames.map { DSCityItem(it, HOT) } + cities.map { DSCityItem(it.second.title, it.first) }
}
