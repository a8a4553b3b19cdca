/*
 * Shows city rows with a letter index. getView draws each row and shows its header only at the
 * first row of an index, while the SectionIndexer methods map between sections and positions for
 * fast scrolling.
 */
package com.ly.scan.virtuoso.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.SectionIndexer
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.bean.DSCityItem

/**
 * Rows of the city picker; the first row of each index shows the index above the name. The
 * indexes are the sections of the list's fast-scroll thumb.
 */
class DSCityAdapter(context: Context, private val resource: Int, items: List<DSCityItem>?) :
    ArrayAdapter<DSCityItem>(context, resource, items ?: emptyList()), SectionIndexer {

    private val list = items ?: emptyList()
    /**
     * Sections in order of first appearance, such as 热门, B, C. Rows of one index must stay
     * adjacent, or the header shows twice.
     */
    private val sections = list.map { it.index }.distinct()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
        val item = list[position]
        val section = view.findViewById<TextView>(R.id.tv_section)
        section.text = item.index
        section.visibility =
            if (position == 0 || list[position - 1].index != item.index) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_name).text = item.name
        return view
    }

    override fun getSections(): Array<Any> = sections.toTypedArray()

    /**
     * Clamps the section index and returns the first row of that section. With sections 热门, B, C,
     * index 2 gives the first C row.
     */
    override fun getPositionForSection(sectionIndex: Int): Int =
        if (sections.isEmpty()) 0
        else list.indexOfFirst { it.index == sections[sectionIndex.coerceIn(0, sections.size - 1)] }

    /**
     * Clamps the position and returns the place of its index in sections.
     */
    override fun getSectionForPosition(position: Int): Int =
        if (list.isEmpty()) 0 else sections.indexOf(list[position.coerceIn(0, list.size - 1)].index)
}
