/*
 * Starts DSWebActivity, putting key and title under the exact extra names that the activity reads.
 */
package com.ly.scan.virtuoso.ui.web

import android.content.Context
import android.content.Intent

/**
 * Java callers use DSWebHelper.showWeb directly and may leave out type, which is then 0.
 */
object DSWebHelper {

    /**
     * Opens the agreement page for [key] ("user_agreement", "privacy_agreement",
     * "sdk_list_agreement", "detailed_list_agreement") under [title]. [type] is handed on to the
     * page screen as is.
     */
    @JvmStatic
    @JvmOverloads
    fun showWeb(context: Context, key: String, title: String, type: Int = 0) {
        context.startActivity(
            Intent(context, DSWebActivity::class.java)
                .putExtra("key", key)
                .putExtra("title", title)
                .putExtra("type", type)
        )
    }
}
