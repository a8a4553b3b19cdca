/*
 * Checks the income tax screens: the salary and year-end bonus forms in DSTaxFragment, the city
 * and deduction pickers, the two result screens and CalTaxTools' insurance bases. Form tests run
 * through a hosted fragment, with taps and toasts. Picker and result screens are built from the
 * intent the host started, and picker results are handed back by hand. The bracket tests open
 * result screens directly with an intent or a DSTaxBean, so each asserted amount comes from one
 * input.
 */
package com.ly.scan.virtuoso.taxcall

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSTaxBean
import com.ly.scan.virtuoso.ui.home.DSItemExplainActivity
import com.ly.scan.virtuoso.ui.home.DSSelectCityActivity
import com.ly.scan.virtuoso.ui.home.DSSelectItemActivity
import com.ly.scan.virtuoso.ui.home.DSTaxAwardsResultActivity
import com.ly.scan.virtuoso.ui.home.DSTaxFragment
import com.ly.scan.virtuoso.ui.home.DSTaxSalaryResultActivity
import com.ly.scan.virtuoso.util.CalTaxTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TaxTest {

    @After
    fun tearDown() = stopKoin()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Asserts that the next started screen has the expected class, then builds it from that same
     * intent and idles so its lists are bound.
     */
    private fun <T : Activity> open(host: Activity, type: Class<T>): T {
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Runs the pickers' answers back into the host, as the system does. */
    private fun answer(host: Activity, picker: Activity) =
        shadowOf(host).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

    @Test
    fun salaryTaxWithCityAndDeductions() {
        val host = host(DSTaxFragment()).get()
        val salary = host.findViewById<EditText>(R.id.et_salary)
        tap(host.findViewById(R.id.bt_start_1))
        assertEquals("请输入税前工资！", ShadowToast.getTextOfLatestToast())
        for (zero in listOf("0", ".")) {
            salary.setText(zero)
            tap(host.findViewById(R.id.bt_start_1))
            // Both 0 and a lone point count as zero, so they give the zero toast rather than the
            // empty-input one.
            assertEquals("税前工资不能为0！", ShadowToast.getTextOfLatestToast())
        }

        // the rates open and close
        tap(host.findViewById(R.id.rl_pay_item))
        assertTrue(host.findViewById<android.view.View>(R.id.ll_pay_item).isShown)

        // city: row 1 is the first hot city, shown without "热门"; its rates fill the fields
        tap(host.findViewById(R.id.tv_select_location))
        val city = open(host, DSSelectCityActivity::class.java)
        val list = city.findViewById<ListView>(R.id.listview)
        val index = (list.adapter as HeaderViewListAdapter).wrappedAdapter as SectionIndexer
        assertEquals(listOf("热门", "B", "C"), index.sections.take(3))
        // Clicking position 0 picks no city, so the picker stays open.
        list.performItemClick(null, 0, 0)
        assertFalse(city.isFinishing)
        list.performItemClick(null, 1, 1)
        answer(host, city)
        assertEquals("北京", text(host, R.id.tv_select_location))
        assertEquals("8", text(host, R.id.et_personal_pension))
        // The chosen city fills in its rates: 8 for the personal pension and 12 for the unit
        // provident fund.
        assertEquals("12", text(host, R.id.et_unit_provident_fund))

        // deductions: 子女教育 as listed, 住房租金 edited to 1200
        tap(host.findViewById(R.id.tv_select_item))
        val items = open(host, DSSelectItemActivity::class.java)
        val rows = items.findViewById<RecyclerView>(R.id.rcv_special_item)
        // Row 4's amount is edited before the row is selected, so the edited 1200 is the amount
        // counted.
        rows.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<EditText>(R.id.et_account).setText("1200")
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        rows.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        idle()
        tap(items.findViewById(R.id.tv_item_explain))
        open(items, DSItemExplainActivity::class.java)
        items.findViewById<android.view.View>(R.id.iv_back).performClick()
        // Back returns the selection: two items, 子女教育 and the edited 住房租金.
        assertEquals(2, shadowOf(items).resultIntent.getIntExtra("count", -1))
        answer(host, items)
        // The total of 2200 is the edited 1200 plus 1000 for 子女教育.
        assertEquals("2项(2200元)", text(host, R.id.tv_select_item))

        salary.setText("20000")
        tap(host.findViewById(R.id.bt_start_1))
        val result = open(host, DSTaxSalaryResultActivity::class.java)
        // 10.5% and 12% of 20000; 20000 - 2100 - 2400 - 2200 - 5000 = 8300 a month: 10%, less 210
        assertEquals("2100.00", text(result, R.id.tv_total_personal_social_security))
        // 12% of 20000 is 2400, from the 12 the city filled into the provident fund field.
        assertEquals("2400.00", text(result, R.id.tv_total_personal_provident_fund))
        // Taxable 8300 × 10% = 830; less 210, that gives 620.
        assertEquals("620.00", text(result, R.id.tv_incomeTax))
        // Personal total 2100 + 2400 + 620 = 5120, and take-home is 20000 − 5120 = 14880.
        assertEquals("5120.00", text(result, R.id.tv_personal_amount))
        assertEquals("14880.00", text(result, R.id.tv_hand_salary))
        assertEquals("7900.00", text(result, R.id.tv_unit_amount))
        // The unit pension is 16% of the 20000 salary.
        assertEquals("3200.00", text(result, R.id.tv_unit_pension))
        // the process is killed in the background and the system opens the screen again
        DSTaxSalaryResultActivity::class.java.getDeclaredField("DSTaxBean").apply { isAccessible = true }.set(null, null)
        // With the static bean cleared, the rebuilt screen has to recompute from its intent extras
        // alone.
        val again = Robolectric.buildActivity(DSTaxSalaryResultActivity::class.java, result.intent).setup().get()
        assertEquals("14880.00", text(again, R.id.tv_hand_salary))
    }

    @Test
    fun yearEndBonusTax() {
        val host = host(DSTaxFragment()).get()
        tap(host.findViewById(R.id.tax_radio_two))
        // The second radio button switches the pager to the bonus page.
        assertEquals(1, host.findViewById<ViewPager>(R.id.viewPager).currentItem)

        val awards = host.findViewById<EditText>(R.id.et_awards)
        val month = host.findViewById<EditText>(R.id.et_month_salary)
        val start = host.findViewById<android.view.View>(R.id.bt_start_2)
        // The checks run in order: bonus empty, then zero, then month salary empty, then zero. A
        // lone point counts as zero each time.
        for ((a, m, toast) in listOf(
            Triple("", "", "请输入年终奖！"), Triple("0", "", "年终奖不能为0！"), Triple(".", "", "年终奖不能为0！"),
            Triple("36012", "", "请输入当月工资！"), Triple("36012", "0", "当月工资不能为0！"),
            Triple("36012", ".", "当月工资不能为0！")
        )) {
            awards.setText(a)
            month.setText(m)
            tap(start)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        month.setText("8000")
        tap(start)
        val result = open(host, DSTaxAwardsResultActivity::class.java)
        // 36012 / 12 = 3001: the 10% bracket, less 210
        assertEquals("3391.20", text(result, R.id.tv_awards_tax))
        // 36012 × 10% = 3601.20, less 210, gives a tax of 3391.20, which leaves 36012 − 3391.20 =
        // 32620.80.
        assertEquals("32620.80", text(result, R.id.tv_after_tax_awards))
    }

    private fun awards(awards: String, month: String): Pair<String, String> {
        val intent = Intent().putExtra("preTaxIncome", awards).putExtra("monthSalary", month)
        val result = Robolectric.buildActivity(DSTaxAwardsResultActivity::class.java, intent).setup().get()
        return text(result, R.id.tv_awards_tax) to text(result, R.id.tv_after_tax_awards)
    }

    @Test
    fun bonusBracketsAndShortfall() {
        // 3000 a month stays in the 3% bracket, so the tax is 36000 × 3% = 1080.
        assertEquals("1080.00" to "34920.00", awards("36000", "8000"))
        // 4000 a month: 1000 short of 5000, so 12000 is taxed (1000 a month: 3%)
        assertEquals("360.00" to "12640.00", awards("13000", "4000"))
        // 800 is under the 1000 shortfall, so nothing is taxed and all 800 is kept.
        assertEquals("0.00" to "800.00", awards("800", "4000"))
    }

    private fun salaryTax(salary: String): String {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // With 请选择 as the city and every rate field empty, no insurance is deducted, so only the
        // 5000 allowance comes off.
        DSTaxSalaryResultActivity.actionStart(host, DSTaxBean("请选择", salary, 0,
            "", "", "", "", "", "", "", "", "", "", "", ""))
        return text(open(host, DSTaxSalaryResultActivity::class.java), R.id.tv_incomeTax)
    }

    @Test
    fun salaryBracketBoundaries() {
        // taxable = salary - 5000, a month's; each bracket meets the next at its limit
        assertEquals("0.00", salaryTax("5000"))
        // 8000 leaves 3000 taxable at 3%, which is 90.
        assertEquals("90.00", salaryTax("8000"))
        // 8100 leaves 3100 taxable: 3100 × 10% − 210 = 100.
        assertEquals("100.00", salaryTax("8100"))
        // 17000 leaves 12000 taxable: 12000 × 10% − 210 = 990.
        assertEquals("990.00", salaryTax("17000"))
        assertEquals("20840.00", salaryTax("85000"))
        // 85000 puts taxable exactly at 80000; 100 more adds 45 of tax, so the bracket above it
        // taxes at 45%.
        assertEquals("20885.00", salaryTax("85100"))
    }

    @Test
    fun insuranceBasesClampToTheCity() {
        assertEquals(6326.0, CalTaxTools.getFiveInsurance(3000.0, "北京"), 0.0)
        // An income inside the city's range is its own base, while 3000 is raised to 6326 and
        // 50000 is capped at 33891, the 北京 floor and ceiling.
        assertEquals(10000.0, CalTaxTools.getFiveInsurance(10000.0, "北京"), 0.0)
        assertEquals(33891.0, CalTaxTools.getFiveInsurance(50000.0, "北京"), 0.0)
        assertEquals(2690.0, CalTaxTools.getProvidentFund(1000.0, "上海"), 0.0)
        // 上海's provident fund base clamps the same way, to 2690 below and 36549 above.
        assertEquals(36549.0, CalTaxTools.getProvidentFund(50000.0, "上海"), 0.0)
        // no city picked: the income itself
        assertEquals(1000.0, CalTaxTools.getFiveInsurance(1000.0, "请选择"), 0.0)
    }
}
