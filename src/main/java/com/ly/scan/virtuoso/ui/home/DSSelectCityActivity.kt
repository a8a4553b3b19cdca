/*
 * Shows a fast-scrolling city list under a header view and returns the tapped city to the calling
 * screen. Rows come from DSCityData.getSampleContactList, but the returned object is read from
 * DSCityData.cityList by position, so both must hold the cities in the same order for a tap to
 * return the city shown.
 */
package com.ly.scan.virtuoso.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSCityAdapter
import com.ly.scan.virtuoso.bean.DSCityData
import com.ly.scan.virtuoso.bean.DSCityItem
import com.ly.scan.virtuoso.ui.base.DSBaseActivity
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.view.ContactListViewImpl
import java.io.Serializable

class DSSelectCityActivity : DSBaseActivity() {
    
    override fun setLayoutId() = R.layout.activity_select_city

    override fun initData() {
    }
    
    var contactList: List<DSCityItem>? = null
    
    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        //  Set the status bar to dark font
        DSStatusBarUtil.darkMode(this, true)
        findViewById<TextView>(R.id.tv_title).text = "所在地"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The head of Listview
        val headerView = LayoutInflater.from(this).inflate(R.layout.item_hot_header, null)
        // The header takes list position 0, shifting every city row down by one.
        findViewById<ContactListViewImpl>(R.id.listview).addHeaderView(headerView)



        contactList = DSCityData.getSampleContactList()
        val adapter = DSCityAdapter(this, R.layout.city_item, contactList)

        val listView = findViewById<ContactListViewImpl>(R.id.listview)
        listView.setFastScrollEnabled(true)
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, view, position, id ->
            if(position==0){
                return@setOnItemClickListener
            }
            val intent = Intent()
            // The caller receives the city under "CityBean" with RESULT_OK; the cast is what lets
            // putExtra accept it.
            intent.putExtra("CityBean", DSCityData.cityList[position-1] as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


}
