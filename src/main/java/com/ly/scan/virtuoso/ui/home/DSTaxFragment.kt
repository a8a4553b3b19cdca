/*
 * Builds a two-page tax calculator screen in which a radio group and a ViewPager each move the
 * other to the same page and restyle the two radio buttons to match. The first page takes a salary
 * and pairs of personal and unit contribution fields for pension, treatment, unemployment, injury,
 * fertility and provident fund. A city chosen in a separate picker activity fills those pairs
 * through onActivityResult, and an item picker returns a count and a sum the same way. The second
 * page takes a year-end award and a month salary. Each page's start button checks that its amounts
 * are present and positive, then opens a result activity: the first page passes a DSTaxBean and
 * the second passes the two raw strings as extras.
 */
package com.ly.scan.virtuoso.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSCityBean
import com.ly.scan.virtuoso.bean.DSTaxBean
import com.ly.scan.virtuoso.ui.base.DSBaseFragment
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import kotlinx.android.synthetic.main.fragment_tax.*
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class DSTaxFragment : DSBaseFragment() {
    /**
     * Whether the pay-item detail list on page one is expanded. It starts collapsed and flips on
     * every click of its header row.
     */
    private var isShowItem: Boolean = false
    private var mAdapter: PagerAdapter? = null
    /**
     * The two inflated pages in order. The adapter serves them by index, so position 0 is the
     * salary page and 1 is the award page, matching the two radio branches.
     */
    private val mViews: MutableList<View> = ArrayList()
    /**
     * Underline shown below whichever radio button is selected. initView sets its bounds from its
     * minimum size because setCompoundDrawables draws with the drawable's existing bounds.
     */
    var drawable: Drawable? = null
    /**
     * These views are kept as fields because onActivityResult writes into them after initView has
     * looked them up. Until then they are null, and its safe calls skip them.
     */
    private var tv_select_location: TextView? = null
    private var tv_select_item: TextView? = null
    private var et_personal_pension: EditText? = null
    private var et_unit_pension: EditText? = null
    private var et_personal_treatment: EditText? = null
    private var et_unit_treatment: EditText? = null
    private var et_personal_unemployment: EditText? = null
    private var et_unit_unemployment: EditText? = null
    private var et_personal_injury: EditText? = null
    private var et_unit_injury: EditText? = null
    private var et_personal_fertility: EditText? = null
    private var et_unit_fertility: EditText? = null
    private var et_personal_provident_fund: EditText? = null
    private var et_unit_provident_fund: EditText? = null
    /**
     * These request codes let onActivityResult tell a city pick from an item pick.
     */
    private val REQUEST_CODE_TAX_SELECT_CITY = 10000
    private val REQUEST_CODE_TAX_SELECT_ITEM = 10001
    /**
     * Amount returned by the item picker and passed into DSTaxBean. It stays 0 until an item pick
     * comes back, and null is read as 0 where it is used.
     */
    private var sum: Int? =0

    override fun setLayoutResId(): Int {
        return R.layout.fragment_tax
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView() {
        DSStatusBarUtil.setPaddingSmart(activity!!,rl_top)
        drawable = resources.getDrawable(R.drawable.bg_64dace, null)
        drawable?.setBounds(0, 0, drawable?.minimumWidth!!, drawable?.minimumHeight!!)
        // Checking a radio button moves the pager and restyles the buttons, and the page listener
        // below does the same after a swipe, so tab and page stay at the same index.
        tax_radio_group.onCheckedChange { group, checkedId ->
            when (checkedId) {
                R.id.tax_radio_one -> {
                    viewPager.currentItem = 0
                    updateTaxRadioOne()
                }
                R.id.tax_radio_two -> {
                    viewPager.currentItem = 1
                    updateTaxRadioTwo()
                }
            }
        }
        val inflater = LayoutInflater.from(requireActivity())
        // The pages are inflated without a parent because the pager adapter adds each one to its
        // own container.
        val tab01 = inflater.inflate(R.layout.layout_tax_one, null)
        val tab02 = inflater.inflate(R.layout.layout_tax_two, null)
        val rl_pay_item = tab01.findViewById<RelativeLayout>(R.id.rl_pay_item)
        val iv_arrow = tab01.findViewById<ImageView>(R.id.iv_arrow)
        val ll_pay_item = tab01.findViewById<LinearLayout>(R.id.ll_pay_item)
        tv_select_location = tab01.findViewById<TextView>(R.id.tv_select_location)
        tv_select_item = tab01.findViewById<TextView>(R.id.tv_select_item)
        et_personal_pension = tab01.findViewById<EditText>(R.id.et_personal_pension)
        et_unit_pension = tab01.findViewById<EditText>(R.id.et_unit_pension)
        et_personal_treatment = tab01.findViewById<EditText>(R.id.et_personal_treatment)
        et_unit_treatment = tab01.findViewById<EditText>(R.id.et_unit_treatment)
        et_personal_unemployment = tab01.findViewById<EditText>(R.id.et_personal_unemployment)
        et_unit_unemployment = tab01.findViewById<EditText>(R.id.et_unit_unemployment)
        et_personal_injury = tab01.findViewById<EditText>(R.id.et_personal_injury)
        et_unit_injury = tab01.findViewById<EditText>(R.id.et_unit_injury)
        et_personal_fertility = tab01.findViewById<EditText>(R.id.et_personal_fertility)
        et_unit_fertility = tab01.findViewById<EditText>(R.id.et_unit_fertility)
        et_personal_provident_fund = tab01.findViewById<EditText>(R.id.et_personal_provident_fund)
        et_unit_provident_fund = tab01.findViewById<EditText>(R.id.et_unit_provident_fund)
        // The header row toggles the detail list and swaps the arrow between down (hidden) and up
        // (shown) before flipping the flag.
        rl_pay_item.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isShowItem) {
                    iv_arrow.setImageResource(R.mipmap.iv_arrow_gray_down)
                    ll_pay_item.visibility = View.GONE
                } else {
                    iv_arrow.setImageResource(R.mipmap.iv_arrow_gray_up)
                    ll_pay_item.visibility = View.VISIBLE
                }
                isShowItem = !isShowItem
            }
        })
        // The city picker is opened for a result, and its reply is handled in onActivityResult
        // under REQUEST_CODE_TAX_SELECT_CITY.
        DSRxUtils.doubleClick(tv_select_location!!, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(requireActivity(), DSSelectCityActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_TAX_SELECT_CITY)
            }
        })
        DSRxUtils.doubleClick(tv_select_item!!, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(requireActivity(), DSSelectItemActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_TAX_SELECT_ITEM)
            }
        })
        DSRxUtils.doubleClick(tab01.findViewById<Button>(R.id.bt_start_1), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // The salary is checked in two steps: empty text is rejected first, then any text
                // that does not parse or is not above zero. For example, "abc" parses to null, is
                // read as 0.0 and is rejected, "0.00" is rejected, and "5000" passes.
                if (tab01.findViewById<EditText>(R.id.et_salary).text.toString().isEmpty()) {
                    Toast.makeText(requireActivity(), "请输入税前工资！", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((tab01.findViewById<EditText>(R.id.et_salary).text.toString()
                        .toDoubleOrNull() ?: 0.0) <= 0
                ) {
                    Toast.makeText(requireActivity(), "税前工资不能为0！", Toast.LENGTH_SHORT).show()
                    return
                }
                // Fields are passed as raw strings without parsing. The location is whatever the
                // label currently shows, and sum is the last item-picker total or 0. The twelve
                // contribution values follow in personal/unit pairs.
                val dsTaxBean = DSTaxBean(
                    tv_select_location?.text.toString(),
                    tab01.findViewById<EditText>(R.id.et_salary).text.toString(),
                    sum ?: 0,
                    et_personal_pension?.text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_pension).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_treatment).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_treatment).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_unemployment).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_unemployment).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_injury).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_injury).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_fertility).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_fertility).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_personal_provident_fund).text.toString(),
                    tab01.findViewById<EditText>(R.id.et_unit_provident_fund).text.toString()
                )
                DSTaxSalaryResultActivity.actionStart(requireActivity(), dsTaxBean)
            }
        })
        DSRxUtils.doubleClick(tab02.findViewById<Button>(R.id.bt_start_2), object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // The same two-step check runs on the award and then the month salary. The first
                // failing check shows its toast and stops, so only one message appears per click.
                if (tab02.findViewById<EditText>(R.id.et_awards).text.toString().length == 0) {
                    Toast.makeText(requireActivity(), "请输入年终奖！", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((tab02.findViewById<EditText>(R.id.et_awards).text.toString()
                        .toDoubleOrNull() ?: 0.0) <= 0
                ) {
                    Toast.makeText(requireActivity(), "年终奖不能为0！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (tab02.findViewById<EditText>(R.id.et_month_salary).text.toString().isEmpty()) {
                    Toast.makeText(requireActivity(), "请输入当月工资！", Toast.LENGTH_SHORT).show()
                    return
                }
                if ((tab02.findViewById<EditText>(R.id.et_month_salary).text.toString()
                        .toDoubleOrNull() ?: 0.0) <= 0
                ) {
                    Toast.makeText(requireActivity(), "当月工资不能为0！", Toast.LENGTH_SHORT).show()
                    return
                }
                val intent = Intent(requireActivity(), DSTaxAwardsResultActivity::class.java)
                // Both amounts are sent as the unparsed text under the keys preTaxIncome and
                // monthSalary.
                intent.putExtra("preTaxIncome",tab02.findViewById<EditText>(R.id.et_awards).text.toString())
                intent.putExtra("monthSalary",tab02.findViewById<EditText>(R.id.et_month_salary).text.toString())
                startActivity(intent)
            }
        })
        mViews.add(tab01)
        mViews.add(tab02)
        // The adapter always returns the same two stored view objects. instantiateItem adds the
        // stored view and uses it as the page key, and isViewFromObject compares by equality.
        // destroyItem only detaches the view from the container and keeps it in mViews, so typed
        // text is still there when the page is added again.
        mAdapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            override fun getCount(): Int {
                return mViews.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view: View = mViews[position]
                container.addView(view)
                return view
            }
        }
        viewPager.adapter = mAdapter
        // Only onPageSelected does anything: it restyles the radio buttons for the page that is
        // now current.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                when (viewPager.currentItem) {
                    0 -> {
                        updateTaxRadioOne()
                    }
                    1 -> {
                        updateTaxRadioTwo()
                    }
                }
            }
        })
    }

    override fun initData() {
        // Starts on the salary page.
        viewPager.currentItem = 0
    }

    /**
     * The selected button gets the dark color, bold text and the underline drawable. The other
     * button gets grey, normal text and no drawable. updateTaxRadioTwo applies the mirror image.
     */
    private fun updateTaxRadioOne() {
        tax_radio_one.isSelected = true
        tax_radio_one.isChecked = true
        tax_radio_one.setTextColor(requireActivity().getColor(R.color.color_484848))
        tax_radio_two.setTextColor(requireActivity().getColor(R.color.color_959595))
        tax_radio_one.setTypeface(null, Typeface.BOLD)
        tax_radio_two.setTypeface(null, Typeface.NORMAL)
        tax_radio_one.setCompoundDrawables(null, null, null, drawable)
        tax_radio_two.setCompoundDrawables(null, null, null, null)
    }

    private fun updateTaxRadioTwo() {
        tax_radio_two.isSelected = true
        tax_radio_two.isChecked = true
        tax_radio_one.setTextColor(requireActivity().getColor(R.color.color_959595))
        tax_radio_two.setTextColor(requireActivity().getColor(R.color.color_484848))
        tax_radio_two.setTypeface(null, Typeface.BOLD)
        tax_radio_one.setTypeface(null, Typeface.NORMAL)
        tax_radio_two.setCompoundDrawables(null, null, null, drawable)
        tax_radio_one.setCompoundDrawables(null, null, null, null)
    }

    /**
     * Only RESULT_OK replies to the two request codes are handled; any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_TAX_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            // The picked city arrives as a serialized DSCityBean under the "CityBean" extra.
            var dsCityBean = data?.getSerializableExtra("CityBean") as DSCityBean
            // Titles of cities with an id below 8 are shown without their first two characters
            if (dsCityBean.id < 8) {
                tv_select_location?.text = dsCityBean.title.substring(2, dsCityBean.title.length)
            } else
                tv_select_location?.text = dsCityBean.title
            // All twelve contribution fields are overwritten with the city's values, which
            // replaces anything typed by hand.
            et_personal_pension?.setText(dsCityBean.personalPension)
            et_unit_pension?.setText(dsCityBean.unitPension)
            et_personal_treatment?.setText(dsCityBean.personalTreatment)
            et_unit_treatment?.setText(dsCityBean.unitTreatment)
            et_personal_unemployment?.setText(dsCityBean.personalUnemployment)
            et_unit_unemployment?.setText(dsCityBean.unitUnemployment)
            et_personal_injury?.setText(dsCityBean.personalInjury)
            et_unit_injury?.setText(dsCityBean.unitInjury)
            et_personal_fertility?.setText(dsCityBean.personalFertility)
            et_unit_fertility?.setText(dsCityBean.unitFertility)
            et_personal_provident_fund?.setText(dsCityBean.personalProvidentFund)
            et_unit_provident_fund?.setText(dsCityBean.unitProvidentFund)
        } else if (requestCode == REQUEST_CODE_TAX_SELECT_ITEM && resultCode == Activity.RESULT_OK) {
            // If an extra is missing, count and sum fall back to 0. For example, a count of 3 and
            // a sum of 1500 show the label "3项(1500元)".
            var count = data?.getIntExtra("count",0)
            // sum is kept so that the next DSTaxBean built on page one carries this total.
            sum = data?.getIntExtra("sum",0)
            tv_select_item?.text = "${count}项(${sum}元)"
        }
    }

}
