/*
 * Computes the bonus tax in initData from two string extras. The amount by which the month salary
 * falls short of 5000 is taken off the bonus, and awardsTax taxes the rest. The screen shows the
 * bonus, the tax rounded to cents and their difference.
 */
package com.ly.scan.virtuoso.ui.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Tax on a year-end bonus taxed on its own: extras "preTaxIncome" (the bonus) and "monthSalary"
 * (that month's pay), both as typed.
 */
class DSTaxAwardsResultActivity : DSBaseActivity() {

    override fun setLayoutId() = R.layout.activity_tax_awards_result

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        DSStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "年终奖计税"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // The bonus is rounded to cents. A string that is not a number makes BigDecimal throw
        // NumberFormatException.
        val awards = BigDecimal(intent.getStringExtra("preTaxIncome")).setScale(2, RoundingMode.HALF_UP)
        val monthSalary = BigDecimal(intent.getStringExtra("monthSalary"))
        // A month salary below the 5000 threshold: the shortfall comes off the bonus first
        val shortfall = BigDecimal("5000").subtract(monthSalary).max(BigDecimal.ZERO)
        val taxable = awards.subtract(shortfall).max(BigDecimal.ZERO)
        val tax = awardsTax(taxable).setScale(2, RoundingMode.HALF_UP)
        findViewById<TextView>(R.id.tv_awards).text = "$awards"
        findViewById<TextView>(R.id.tv_awards_tax).text = "$tax"
        // The rounded tax comes off the full bonus, so the shortfall lowers only the tax: 36000.00
        // − 1020.00 = 34980.00.
        findViewById<TextView>(R.id.tv_after_tax_awards).text = "${awards.subtract(tax)}"
    }

    /**
     * The monthly bracket that taxable ÷ 12 falls in gives the rate and the quick deduction, applied
     * once to the whole taxable bonus.
     */
    private fun awardsTax(taxable: BigDecimal): BigDecimal {
        // The double is used only to choose the bracket. Taxable 34000 gives monthly 2833.33, so
        // the rate is 3% with deduction 0, giving 1020. The tax itself stays in BigDecimal.
        val monthly = taxable.toDouble() / 12
        val (rate, deduction) = when {
            monthly <= 3000 -> "0.03" to "0"
            monthly <= 12000 -> "0.1" to "210"
            monthly <= 25000 -> "0.2" to "1410"
            monthly <= 35000 -> "0.25" to "2660"
            monthly <= 55000 -> "0.3" to "4410"
            monthly <= 80000 -> "0.35" to "7160"
            else -> "0.45" to "15160"
        }
        // At a bracket edge, taxable 144000 gives monthly exactly 12000, which takes the 10% row:
        // 14400 − 210 = 14190.
        return taxable.multiply(BigDecimal(rate)).subtract(BigDecimal(deduction))
    }
}
