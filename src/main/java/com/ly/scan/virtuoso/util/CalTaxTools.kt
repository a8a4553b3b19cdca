/*
 * Both bases share find and differ only in which minimum and maximum of the DSCityBean they clamp
 * to.
 */
package com.ly.scan.virtuoso.util

import com.ly.scan.virtuoso.bean.DSCityBean
import com.ly.scan.virtuoso.bean.DSCityData

/**
 * Contribution bases of the tax calculator: the monthly income, clamped to the city's floor and
 * ceiling. A city not in DSCityData (none picked) takes the income itself.
 */
object CalTaxTools {

    /** Base of the five insurances. */
    fun getFiveInsurance(income: Double, city: String?): Double {
        val bean = find(city) ?: return income
        // With a range of 3000 to 20000, an income of 30000 gives 20000 and 2000 gives 3000;
        // coerceIn throws if a bean's minimum is above its maximum.
        return income.coerceIn(bean.insuranceBaseMin, bean.insuranceBaseMax)
    }

    /** Base of the housing fund. */
    fun getProvidentFund(income: Double, city: String?): Double {
        val bean = find(city) ?: return income
        return income.coerceIn(bean.fundBaseMin, bean.fundBaseMax)
    }

    /** The city by the title the tax page shows: hot cities are shown by their name, listed again from id 8. */
    private fun find(city: String?): DSCityBean? =
        DSCityData.cityList.firstOrNull { it.id >= 8 && it.title == city }
}
