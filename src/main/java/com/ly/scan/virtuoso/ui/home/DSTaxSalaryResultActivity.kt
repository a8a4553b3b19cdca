/*
 * Shows a monthly salary breakdown for a tax bean passed in. initView sets up the title bar and
 * back button. initData reads percentage rates from the bean and turns each into an amount by
 * scaling the base that CalTaxTools returns for the income and city, then fills every result
 * field. The employee's social insurance and housing fund, the special deduction and a 5000
 * threshold are subtracted to get the taxable amount, which taxAwards taxes on an annual table.
 * Take-home pay is the rounded income less those personal sums and the tax; the employer's amounts
 * are displayed but never enter take-home pay.
 */
package com.ly.scan.virtuoso.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSTaxBean
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.CalTaxTools
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import java.math.BigDecimal
import java.math.RoundingMode

class DSTaxSalaryResultActivity : DSBaseActivity(){
    companion object {
        /**
         * Held statically and passed in the Intent too, so a screen the system recreates after
         * the process was killed still has it. Open this screen through actionStart.
         */
        private var DSTaxBean: DSTaxBean? = null
        fun actionStart(activity: Activity, bean: DSTaxBean) {
            DSTaxBean = bean
            // The key "taxBean" must match the one initData reads back with getSerializableExtra.
            val starter = Intent(activity, DSTaxSalaryResultActivity::class.java).putExtra("taxBean", bean)
            activity.startActivity(starter)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_tax_salary_result
    }

    /**
     * Only the header is wired here; every figure is filled in initData.
     */
    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        DSStatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.tv_title).text = "个税计算"

        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { finish() }
    }

    override fun initData() {

        // The Intent extra is tried first; if it is missing or not a DSTaxBean, the static copy is
        // used, and the !! throws if that is null too.
        var taxBean= intent.getSerializableExtra("taxBean") as? DSTaxBean ?: DSTaxBean!!

        //税前收入
        val preTaxIncome = taxBean.preTaxIncome
        // Rounded half-up to two places, so "8000.125" becomes 8000.13; take-home pay is computed
        // from this rounded value, while the insurance and fund bases below use the unrounded
        // double.
        val decimalPreTax = BigDecimal(preTaxIncome).setScale(2, RoundingMode.HALF_UP)

        //个人基本养老保险
        val personalPension=if (taxBean.personalPension.isNullOrEmpty()) 0.0 else taxBean.personalPension!!.toDouble()
        //个人基本医疗保险
        val personalTreatment= if (taxBean.personalTreatment.isNullOrEmpty()) 0.0 else taxBean.personalTreatment!!.toDouble()
        //个人失业保险
        val personalUnemployment= if (taxBean.personalUnemployment.isNullOrEmpty()) 0.0 else taxBean.personalUnemployment!!.toDouble()
        //个人工伤保险
        val personalInjury= if (taxBean.personalInjury.isNullOrEmpty()) 0.0 else taxBean.personalInjury!!.toDouble()
        //个人生育保险
        val personalFertility= if (taxBean.personalFertility.isNullOrEmpty()) 0.0 else taxBean.personalFertility!!.toDouble()
        //税前收入
        val preTaxIncomeValue = if (taxBean.preTaxIncome.isNullOrEmpty()) 0.0 else taxBean.preTaxIncome!!.toDouble()
        //个人住房公积金
        val personalProvidentFund= if (taxBean.personalProvidentFund.isNullOrEmpty()) 0.0 else taxBean.personalProvidentFund!!.toDouble()

        findViewById<TextView>(R.id.tv_preTaxIncome).text = "$decimalPreTax"

        /**
         * ①个人应缴社保
         */
        val persFive =(personalPension+personalTreatment+personalUnemployment+personalInjury+personalFertility)*0.01*
        CalTaxTools
            .getFiveInsurance(preTaxIncomeValue, taxBean.city)
        // Rates are percentages, summed and then scaled by 0.01, so rates of 8, 2, 0.5, 0 and 0 on
        // a base of 10000 give 0.105 × 10000 = 1050; a blank or null rate counts as 0.
        findViewById<TextView>(R.id.tv_total_personal_social_security).text = String.format("%.2f", persFive)
        //②应缴公积金
        //个人公积金缴纳比例
        //个人公积金
        val persFound=personalProvidentFund * 0.01*
        CalTaxTools
            .getProvidentFund(preTaxIncomeValue, taxBean.city)
        // Same rule with the single fund rate against the fund base: a rate of 12 on a base of
        // 10000 gives 1200.
        findViewById<TextView>(R.id.tv_total_personal_provident_fund).text = String.format("%.2f", persFound)

        // BigDecimal(Double) keeps the double's exact binary value, so these amounts can carry
        // long decimal tails that only the final setScale calls trim.
        val decimalPersonalSocialSecurity = BigDecimal(persFive)

        val decimalPersonalProvidentFund = BigDecimal(persFound)

        //专项附加扣除
        var specialItem = BigDecimal(taxBean.specialItem)

        //5000起征点
        var taxStartPoint_5000 = BigDecimal("5000")

        //所得税
        var incomeTax = BigDecimal.ZERO


        //应纳税所得额不大于0时，个税为0
        val subtract = decimalPreTax.subtract(decimalPersonalSocialSecurity).subtract(decimalPersonalProvidentFund).subtract(specialItem).subtract(taxStartPoint_5000)
        // For example, 10000 - 1050 - 1200 - 1000 - 5000 = 1750, which is taxed at 3 percent to
        // give 52.5 (a month's 3 percent bracket ends at 3000). A result of zero or less yields no
        // tax.
        if (subtract.toDouble()<=0) {
            //个人所得税
            incomeTax = BigDecimal.ZERO
        } else {
            //个人所得税
            // taxAwards holds a year's table, so the month is taxed as twelve months and a twelfth kept.
            incomeTax = taxAwards(subtract.multiply(BigDecimal("12"))).divide(BigDecimal("12"))
        }
        // incomeTax stays unrounded so the totals below add exact values; only the displayed text
        // is rounded.
        findViewById<TextView>(R.id.tv_incomeTax).text = "${incomeTax.setScale(2, RoundingMode.HALF_UP)}"

        val perTotal = decimalPersonalSocialSecurity.add(decimalPersonalProvidentFund).add(incomeTax)

        findViewById<TextView>(R.id.tv_personal_amount).text = "${perTotal.setScale(2, RoundingMode.HALF_UP)}"

        // With the worked numbers, 10000 − (1050 + 1200 + 52.5) leaves 7697.5 take-home.
        val handSalary = decimalPreTax.subtract(perTotal)

        findViewById<TextView>(R.id.tv_hand_salary).text = "${handSalary.setScale(2, RoundingMode.HALF_UP)}"


        //单位基本养老保险
        val unitPension=if (taxBean.unitPension.isNullOrEmpty()) 0.0 else taxBean.unitPension!!.toDouble()
        //单位基本医疗保险
        val unitTreatment= if (taxBean.unitTreatment.isNullOrEmpty()) 0.0 else taxBean.unitTreatment!!.toDouble()
        //单位失业保险
        val unitUnemployment= if (taxBean.unitUnemployment.isNullOrEmpty()) 0.0 else taxBean.unitUnemployment!!.toDouble()
        //单位工伤保险
        val unitInjury= if (taxBean.unitInjury.isNullOrEmpty()) 0.0 else taxBean.unitInjury!!.toDouble()
        //单位生育保险
        val unitFertility= if (taxBean.unitFertility.isNullOrEmpty()) 0.0 else taxBean.unitFertility!!.toDouble()
        //单位住房公积金
        val unitProvidentFund= if (taxBean.unitProvidentFund.isNullOrEmpty()) 0.0 else taxBean.unitProvidentFund!!.toDouble()

        //单位缴纳部分
        /**
         * ①单位应缴社保
         */
        val unitFive = (unitPension+unitTreatment+unitUnemployment+unitInjury+unitFertility)*0.01*
        CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)
        /**
         * ②单位应缴公积金
         */
        val unitProvidentFundData = unitProvidentFund * 0.01*
            CalTaxTools.getProvidentFund(preTaxIncomeValue,taxBean.city)
        // Employer rates are applied to the same bases as the employee's; this sum is only
        // displayed and does not change handSalary.
        findViewById<TextView>(R.id.tv_unit_amount).text = "${String.format("%.2f",unitFive+unitProvidentFundData)}"

        /**
         * 个人与单位各项缴纳明细
         */
        findViewById<TextView>(R.id.tv_personal_pension).text="${String.format("%.2f",(personalPension * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        // Each detail line recomputes one rate against the same base, so the personal lines add up
        // to persFive and the fund line matches persFound before each is rounded on its own.
        findViewById<TextView>(R.id.tv_unit_pension).text="${String.format("%.2f",(unitPension * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        findViewById<TextView>(R.id.tv_personal_treatment).text="${String.format("%.2f",(personalTreatment * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        findViewById<TextView>(R.id.tv_unit_treatment).text="${String.format("%.2f",(unitTreatment * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        findViewById<TextView>(R.id.tv_personal_unemployment).text="${String.format("%.2f",(personalUnemployment * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        findViewById<TextView>(R.id.tv_unit_unemployment).text="${String.format("%.2f",(unitUnemployment * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        findViewById<TextView>(R.id.tv_personal_injury).text="${String.format("%.2f",(personalInjury * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        findViewById<TextView>(R.id.tv_unit_injury).text="${String.format("%.2f",(unitInjury * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        findViewById<TextView>(R.id.tv_personal_fertility).text="${String.format("%.2f",(personalFertility * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        findViewById<TextView>(R.id.tv_unit_fertility).text="${String.format("%.2f",(unitFertility * 0.01*
                CalTaxTools.getFiveInsurance(preTaxIncomeValue,taxBean.city)))}"
        // Both housing fund lines use the fund base from getProvidentFund, not the insurance base.
        findViewById<TextView>(R.id.tv_personal_provident_fund).text="${String.format("%.2f",(personalProvidentFund * 0.01*
                CalTaxTools.getProvidentFund(preTaxIncomeValue,taxBean.city)))}"
        findViewById<TextView>(R.id.tv_unit_provident_fund).text="${String.format("%.2f",(unitProvidentFund * 0.01*
                CalTaxTools.getProvidentFund(preTaxIncomeValue,taxBean.city)))}"
    }

    /**
     * Applies an annual bracket table where each band gives rate × amount − quick deduction. The
     * deductions keep adjacent bands continuous: at 36000, both 3% and 10% − 2520 give 1080. Every
     * deduction is a multiple of 12, so the caller's division by 12 works out to amount/12 × rate
     * − deduction/12, which ends exactly, and BigDecimal.divide needs no rounding mode.
     */
    private fun taxAwards(subtract: BigDecimal):BigDecimal{
        if (subtract.toDouble() <= 36000) {
            //<= 36000 * 0.03
            return subtract.multiply(BigDecimal("0.03"))

        } else if (subtract.toDouble() > 36000 && subtract.toDouble() <= 144000) {
            // For example, an annual 60000 gives 6000 − 2520 = 3480.
            return (subtract.multiply(BigDecimal("0.1")).subtract(BigDecimal("2520")))
        } else if (subtract.toDouble() > 144000 && subtract.toDouble() <= 300000) {
            return (subtract.multiply(BigDecimal("0.2")).subtract(BigDecimal("16920")))
        } else if (subtract.toDouble() > 300000 && subtract.toDouble() <= 420000) {
            return (subtract.multiply(BigDecimal("0.25")).subtract(BigDecimal("31920")))
        } else if (subtract.toDouble() > 420000 && subtract.toDouble() <= 660000) {
            return (subtract.multiply(BigDecimal("0.3")).subtract(BigDecimal("52920")))
        } else if (subtract.toDouble() > 660000 && subtract.toDouble() <= 960000) {
            return (subtract.multiply(BigDecimal("0.35")).subtract(BigDecimal("85920")))
        } else if (subtract.toDouble() > 960000) {
            // Above 960000 the rate is 45% less 181920, so 1000000 gives 450000 − 181920 = 268080.
            return (subtract.multiply(BigDecimal("0.45")).subtract(BigDecimal("181920")))
        }
        return BigDecimal.ZERO
    }

}
