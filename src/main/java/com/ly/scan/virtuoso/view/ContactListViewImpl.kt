package com.ly.scan.virtuoso.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * The city list. With fast scroll enabled its thumb shows the index of the row under it, taken
 * from the adapter's sections (DSCityAdapter is a SectionIndexer).
 */
class ContactListViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListView(context, attrs)
