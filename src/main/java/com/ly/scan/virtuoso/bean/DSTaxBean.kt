package com.ly.scan.virtuoso.bean

/**
 * What the salary page hands to the result screen: the city shown, the pre-tax pay, the monthly
 * special deductions and the twelve rates (percent, as typed; empty when left blank).
 */
data class DSTaxBean(
    val city: String?,
    val preTaxIncome: String?,
    val specialItem: Int,
    val personalPension: String?,
    val unitPension: String?,
    val personalTreatment: String?,
    val unitTreatment: String?,
    val personalUnemployment: String?,
    val unitUnemployment: String?,
    val personalInjury: String?,
    val unitInjury: String?,
    val personalFertility: String?,
    val unitFertility: String?,
    val personalProvidentFund: String?,
    val unitProvidentFund: String?
) : java.io.Serializable
