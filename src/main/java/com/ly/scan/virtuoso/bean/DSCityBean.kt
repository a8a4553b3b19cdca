package com.ly.scan.virtuoso.bean

import java.io.Serializable

/**
 * A city of the tax calculator: its personal and employer rates (percent) of the five insurances
 * and the housing fund, and the monthly contribution bases' floor and ceiling (yuan).
 */
data class DSCityBean(
    val id: Int,
    val title: String,
    val personalPension: String,
    val unitPension: String,
    val personalTreatment: String,
    val unitTreatment: String,
    val personalUnemployment: String,
    val unitUnemployment: String,
    val personalInjury: String,
    val unitInjury: String,
    val personalFertility: String,
    val unitFertility: String,
    val personalProvidentFund: String,
    val unitProvidentFund: String,
    val insuranceBaseMin: Double,
    val insuranceBaseMax: Double,
    val fundBaseMin: Double,
    val fundBaseMax: Double
) : Serializable
