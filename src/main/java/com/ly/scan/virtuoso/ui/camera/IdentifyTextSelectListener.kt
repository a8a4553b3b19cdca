/*
 * Carries out the action chosen in IdentifyTextDialogDS, keyed by type: 0 shows the back tip, 1
 * saves, and 3 or 4 move the image pager. In edit mode, saving hands the photos straight back with
 * result 1009. Otherwise it builds a FileDaoBean, inserts it through the view model, and leaves
 * completion to SaveInsertObserver, which reads currentType.
 */
package com.ly.scan.virtuoso.ui.camera

import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dialog.IdentifyTextDialogDS
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.util.DSMmkvUtil

class IdentifyTextSelectListener(val activity: DSPhotoPreviewActivity,
                                      val currentType: Int) :
    IdentifyTextDialogDS.OnSelectActionListener {
    override fun sure(type: Int) {
        if (type == 0) {
            activity.showBackTip()
        } else if (type == 1) {
            // Saving needs photos, so with none, type 1 returns before any progress dialog
            // appears.
            if (activity.photos == null) {
                return
            }
            if (activity.dialog == null) {
                activity.dialog = ProgressDialogDS(activity)
            }
            activity.dialog!!.showDialog(activity.supportFragmentManager)
            // Edit mode stores nothing here: the progress dialog just shown is closed at once, and
            // marketPhotos, when set, is returned in place of photos.
            if (activity.isEdit) {
                activity.dialog?.dismiss()
                DSMmkvUtil.set("isrefresh", true)
                val data = Intent()
                if (activity.marketPhotos != null) {
                    data.putExtra("photos", activity.marketPhotos)
                } else {
                    data.putExtra("photos", activity.photos)
                }
                activity.setResult(1009, data)
                activity.finish()
            } else {
                activity.updateProgress(0)
                val fileDaoBean = FileDaoBean()
                val currentTimeMillis = System.currentTimeMillis()
                fileDaoBean.setFolder(false)
                fileDaoBean.setTitle(activity.photos!!.title)
                fileDaoBean.setCreatTime(currentTimeMillis)
                fileDaoBean.setLevel(0)
                fileDaoBean.setType(activity.contentType)
                fileDaoBean.setCardType(if (activity.cardType == null) "" else activity.cardType!!)
                val strings: MutableList<String> = ArrayList()
                // Progress counts the paths copied, so three paths report 1, 2 and 3 after the
                // initial 0. The paths list must not be null, or the !! throws.
                for (i in 0 until activity.photos!!.paths!!.size) {
                    strings.add(activity.photos!!.paths!![i])
                    activity.updateProgress(i + 1)
                }
                fileDaoBean.setImages(Gson().toJson(strings))
                activity.mViewModel.insertFile(fileDaoBean, "save_insert")
                // SaveInsertObserver acts only on the "save_insert" tag that was passed to
                // insertFile.
                activity.mViewModel.status.observe(
                    activity, SaveInsertObserver(this)
                )
            }
        } else if (type == 3) {
            // Types 3 and 4 step the pager one page back or forward from its current item. Any
            // other type does nothing.
            activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
                .setCurrentItem(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1)
        } else if (type == 4) {
            activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
                .setCurrentItem(activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1)
        }
    }

}
