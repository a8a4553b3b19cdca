/*
 * Shows the pages of a Photo passed in the intent in a ViewPager2 and lets the user page through,
 * delete, crop, rotate, copy recognised text and save them, with the title and buttons chosen by
 * the integer contentType. Crop and retake write a new file and replace the matching entry in
 * photos.paths, and also in marketPhotos when that is set, so the pager's current item is the
 * shared index into every path list. A separate copy list backs a rotate panel, and only that
 * panel's confirm button writes the copy back. View model results open a result screen with
 * request code 777, and its replies either save the pages as a FileDaoBean through the view model
 * or just close with result 999.
 */
package com.ly.scan.virtuoso.ui.camera

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSPhotoPreviewAdapter
import com.ly.scan.virtuoso.bean.WordsResultBean
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.dao.Photo
import com.ly.scan.virtuoso.dialog.CommonTipDialogDS
import com.ly.scan.virtuoso.dialog.EditContentDialogDS
import com.ly.scan.virtuoso.dialog.IKnowTipDialogDS
import com.ly.scan.virtuoso.dialog.IdentifyTextDialogDS
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.ext.drawTextToBitmap
import com.ly.scan.virtuoso.ext.readPictureDegree
import com.ly.scan.virtuoso.ext.rotateBitmap
import com.ly.scan.virtuoso.ext.rotaingImageView
import com.ly.scan.virtuoso.ext.saveBitmap
import com.ly.scan.virtuoso.ui.base.DSBaseVMActivity
import com.ly.scan.virtuoso.ui.zsscan.XTFileUtilSup
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil
import com.ly.scan.virtuoso.util.DSToastUtils
import com.ly.scan.virtuoso.vm.DSCameraViewModel
import kotlinx.android.synthetic.main.dd_activity_photo_preview.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.ArrayList

/**
 * The DSCameraViewModel used here comes from Koin through initVM; recognition results reach the
 * screen through the observers set up in startObserve.
 */
class DSPhotoPreviewActivity : DSBaseVMActivity<DSCameraViewModel>() {
    /**
     * Progress dialog shared by updateProgress and the red wine observer, which dismisses it
     * whether or not a result came back.
     */
    var dialog: ProgressDialogDS?=null
    /**
     * Pages read from the "photos" intent extra; when the extra is absent this stays null and the
     * pager gets no adapter.
     */
    var photos:Photo?=null
    /**
     * When non-null, cropping reads its source image from this list instead of photos, and crop,
     * retake and delete keep it in step by index; addMarket writes its watermarked files here.
     */
    var marketPhotos:Photo?=null
    var commonTipDialog: CommonTipDialogDS?=null
    /**
     * Saved into FileDaoBean.cardType by insertFile, where null becomes an empty string.
     */
    var cardType:String?=null;
    /**
     * Values 0 to 5 pick the title and bottom buttons; the value is also saved as
     * FileDaoBean.type.
     */
    var contentType=0
    /**
     * When true the delete button is hidden, so pages cannot be removed.
     */
    var isEdit=false
    /**
     * Working list for the rotate panel; edits there stay in this list until iv_left_complate
     * copies it back.
     */
    var copyPhotos:Photo?=null
    var editContentDialog: EditContentDialogDS?=null
    var iKnowTipDialogXT: IKnowTipDialogDS?=null
    /**
     * Created on first use, which happens only when photos is non-null.
     */
    val mAdapter by lazy {
        DSPhotoPreviewAdapter(this@DSPhotoPreviewActivity)
    }
    override fun setLayoutId(): Int = R.layout.dd_activity_photo_preview

    override fun initVM() = getViewModel<DSCameraViewModel>()

    override fun initView(savedInstanceState: Bundle?) {
        DSStatusBarUtil.setPaddingSmart(this, rl_top)
        val intent = intent
        if (intent != null) {
            // Each extra has a fallback: contentType 0 and isEdit false when the key is missing,
            // cardType and photos null.
            photos = intent.getParcelableExtra<Photo>("photos")
            contentType= intent.getIntExtra("contentType",0)
            cardType = intent.getStringExtra("cardType")
            isEdit = intent.getBooleanExtra("isEdit", false)
            if(isEdit){
                iv_delete.setVisibility(View.GONE)
            }
        }
        iv_back.setOnClickListener {
            showBackTip()
        }
        // Types 2 and 3 share the same retake button in the top bar.
        if(contentType==2 ||contentType==3){
            tv_right.setText("重拍")
            tv_right.setOnClickListener(RetakeClickListener(this))
        }
        // Any value outside 0 to 5 leaves the title from the layout.
        when (contentType) {
            0 -> {
                tv_title.setText("文档扫描")
            }
            1 -> {
                tv_title.setText("拍图识字")
            }
            2 -> {
                tv_title.setText("红酒识别")
            }
            3 -> {
                tv_title.setText("营业执照核验")
            }
            4->{
                tv_title.setText("试卷分析")
            }
            5->{
                tv_title.setText("拉伸图像恢复")
            }
        }
        // Keeps one page prepared on each side of the visible one.
        imgs_viewpager.setOffscreenPageLimit(1)
        photos?.let {
            imgs_viewpager.setAdapter(mAdapter)
            mAdapter.setNewInstance(it.paths)
            // The counter starts at page 1; onPageSelected keeps it current afterwards.
            tv_photo_number.setText("1/"+it.paths!!.size)
        }
        // Type 0 keeps the layout's buttons; 1, 4 and 5 show rotate and relabel crop; 2 and 3 hide
        // all editing and completion controls and show a single verification button instead.
        when(contentType){
            1->{
                tv_to_left.setVisibility(View.VISIBLE)
                tv_corp_photo.setText("裁剪图片")
                tv_agin_shoot.setVisibility(View.GONE)
                tv_wate_matermark.setVisibility(View.GONE)
            }
            2->{
                tv_corp_photo.setVisibility(View.GONE)
                tv_agin_shoot.setVisibility(View.GONE)
                tv_wate_matermark.setVisibility(View.GONE)
                ly_complte.setVisibility(View.GONE)
                tv_immediate_verification.setVisibility(View.VISIBLE)
                tv_immediate_verification.setText("立即识别")
            }
            3->{
                tv_corp_photo.setVisibility(View.GONE)
                tv_agin_shoot.setVisibility(View.GONE)
                tv_wate_matermark.setVisibility(View.GONE)
                ly_complte.setVisibility(View.GONE)
                tv_immediate_verification.setVisibility(View.VISIBLE)
                tv_immediate_verification.setText("立即核验")
            }
            4->{
                tv_to_left.setVisibility(View.VISIBLE)
                tv_corp_photo.setText("裁剪图片")
                tv_agin_shoot.setVisibility(View.VISIBLE)
                tv_wate_matermark.setVisibility(View.GONE)
            }
            5->{
                tv_to_left.setVisibility(View.VISIBLE)
                tv_corp_photo.setText("裁剪图片")
                tv_agin_shoot.setVisibility(View.VISIBLE)
                tv_wate_matermark.setVisibility(View.GONE)
            }
        }

        imgs_viewpager.registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            // position is 0-based and index 1-based; with 3 pages and position 2 the counter reads
            // 3/3, next is disabled and greyed and back enabled. The single-page case is tested
            // first, because with one page index is also 1 and the next branch would leave next
            // enabled.
            override fun onPageSelected(position: Int) {
                photos?.let {
                    var index=position+1
                    tv_photo_number.setText("$index/${it.paths!!.size}")
                    if(it.paths!!.size==1){
                        iv_next_photo.setEnabled(false)
                        iv_next_photo.setImageResource(R.mipmap.ic_next_photo_grey)
                        iv_back_photo.setEnabled(false)
                        iv_back_photo.setImageResource(R.mipmap.ic_back_photo_grey)
                    }else if(index==1){
                        iv_back_photo.setEnabled(false)
                        iv_back_photo.setImageResource(R.mipmap.ic_back_photo_grey)
                        iv_next_photo.setEnabled(true)
                        iv_next_photo.setImageResource(R.mipmap.ic_next_photo)
                    }else if(index==it.paths!!.size){
                        iv_next_photo.setEnabled(false)
                        iv_next_photo.setImageResource(R.mipmap.ic_next_photo_grey)
                        iv_back_photo.setEnabled(true)
                        iv_back_photo.setImageResource(R.mipmap.ic_back_photo)
                    }else{
                        iv_next_photo.setEnabled(true)
                        iv_next_photo.setImageResource(R.mipmap.ic_next_photo)
                        iv_back_photo.setEnabled(true)
                        iv_back_photo.setImageResource(R.mipmap.ic_back_photo)
                    }
                }
            }
        })
        // The arrows step one page; the callback above disables them at the ends, so the index
        // stays in range.
        iv_back_photo.setOnClickListener {
            imgs_viewpager.setCurrentItem(imgs_viewpager.getCurrentItem()-1)
        }
        iv_next_photo.setOnClickListener {
            imgs_viewpager.setCurrentItem(imgs_viewpager.getCurrentItem()+1)
        }


        // The size check keeps removeAt inside the list; the same index is then removed from
        // copyPhotos and marketPhotos when they are long enough. Removing the last page sets the
        // counter to 0/0 and closes the screen.
        iv_delete.setOnClickListener {
           photos?.let {
               if(it.paths!!.size>imgs_viewpager.getCurrentItem()) {
                   it.paths!!.removeAt(imgs_viewpager.getCurrentItem())
                   copyPhotos?.let { copy ->
                       if(copy.paths!!.size>imgs_viewpager.getCurrentItem()) {
                           copy.paths!!.removeAt(imgs_viewpager.getCurrentItem())
                       }
                   }
                   marketPhotos?.let { market ->
                       if(market.paths!!.size>imgs_viewpager.getCurrentItem()) {
                           market.paths!!.removeAt(imgs_viewpager.getCurrentItem())
                       }
                   }
                   mAdapter.notifyDataSetChanged()
                   if(it.paths!!.size==0){
                       tv_photo_number.setText("0/0")
                       finish()
                   }else{
                       // Positions are shown from 1.
                       tv_photo_number.setText("${imgs_viewpager.getCurrentItem() + 1}/${it.paths!!.size}")
                       // Index 0 goes to iv_one and index 1 to iv_two.
                       for(index in 0 until minOf(2, photos!!.paths!!.size)){
                           if(index==0){
                               Glide.with(this).load(photos!!.paths!![index]).into(iv_one)
                           }else{
                               Glide.with(this).load(photos!!.paths!![index]).into(iv_two)
                           }
                       }
                   }

               }
           }
        }
        // Retake, watermark, export, verification and complete are handled by listener classes
        // that receive this activity.
        DSRxUtils.doubleClick(tv_agin_shoot, RetakeEventListener(this))
        DSRxUtils.doubleClick(tv_wate_matermark, WatermarkListener(this))
        DSRxUtils.doubleClick(tv_copy,  object : DSRxUtils.OnEvent {
            override fun onEventClick() {
               // Does nothing unless both photos and its qrtext are set; showIdentifyTextDialog
               // fills qrtext.
               photos?.let {
                   it.qrtext?.let {
                       val clipboard: ClipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                       val cd = ClipData.newPlainText("Label", it)
                       clipboard.setPrimaryClip(cd)
                       Toast.makeText(application,"复制成功",Toast.LENGTH_SHORT).show()
                   }

               }
            }
        })
        DSRxUtils.doubleClick(tv_export, ExportListener(this))
       DSRxUtils.doubleClick(tv_corp_photo,  object : DSRxUtils.OnEvent {
           override fun onEventClick() {
               showCorp(true)
           }
       })
        DSRxUtils.doubleClick(iv_corp_colse,  object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                showCorp(false)
            }
        })

        DSRxUtils.doubleClick(iv_corp_complate,  object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // The overlay's frame rectangle chooses the region that crop_view cuts out.
                val cropRect = overlay_view.getFrameRect()
                val croped = crop_view.crop(cropRect)
                // If crop returns null the panel stays open and nothing changes.
                croped?.let {
                    val outPath = XTFileUtilSup.getSaveFile(this@DSPhotoPreviewActivity, System.currentTimeMillis().toString() + ".png")
                    // The bitmap is recycled only after a successful save; then the new file
                    // replaces the current page in marketPhotos and photos. The panel closes
                    // whether or not the save worked.
                    if (saveBitmap(it,outPath)) {
                        it.recycle()
                        if (marketPhotos != null) {
                            marketPhotos!!.paths!![imgs_viewpager.getCurrentItem()] = outPath.absolutePath

                        }
                        photos!!.paths!![imgs_viewpager.getCurrentItem()] = outPath.absolutePath
                        mAdapter.notifyItemChanged(imgs_viewpager.getCurrentItem())
                    }
                    showCorp(false)
                }
            }
        })

        DSRxUtils.doubleClick(tv_to_left,object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                // Rotates the current page 90 degrees counter-clockwise and saves it as a new PNG,
                // changing only photos, not marketPhotos.
                photos?.let {
                    if (it.paths!!.size > 0) {
                        val options: BitmapFactory.Options = BitmapFactory.Options()
                        var bitmap = BitmapFactory.decodeFile(it.paths!![imgs_viewpager.getCurrentItem()], options)
                        // The stored rotation is applied first, so the extra -90 turns the image
                        // as it is displayed rather than as stored.
                        val rotate= readPictureDegree(it.paths!![imgs_viewpager.getCurrentItem()])
                        if(rotate!=0){
                            bitmap=rotateBitmap(bitmap,rotate)
                        }
                        // A file that fails to decode leaves the page unchanged.
                        bitmap?.let {
                            val rotaingBitmap = rotaingImageView(-90, it)
                            rotaingBitmap?.let {
                                val outPath = XTFileUtilSup.getSaveFile(this@DSPhotoPreviewActivity, System.currentTimeMillis().toString() + ".png")
                                if (saveBitmap(it, outPath)) {
                                    it.recycle()
                                    photos!!.paths!![imgs_viewpager.getCurrentItem()] = outPath.absolutePath
                                    mAdapter.notifyItemChanged(imgs_viewpager.getCurrentItem())
                                }
                            }
                        }
                    }
                }
            }
        })


        // Fills copyPhotos with a fresh list copied from marketPhotos when set, else from photos,
        // so rotations in the panel do not touch the originals; the adapter is pointed at the copy
        // before the panel opens.
        DSRxUtils.doubleClick(tv_to_left_one, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
               if(marketPhotos!=null){
                   var list=ArrayList<String>()
                   list.addAll(marketPhotos!!.paths!!)
                    copyPhotos!!.paths=list
                }else{
                   var list=ArrayList<String>()
                   list.addAll(photos!!.paths!!)
                   copyPhotos!!.paths=list
               }
                mAdapter.setNewInstance(copyPhotos!!.paths)
                showLeftTwo()

            }
        })

        // Only hides the panel; copyPhotos is not written back.
        DSRxUtils.doubleClick(iv_left_colse, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                closeLeftTwo()
            }
        })
        // Writes a fresh copy of copyPhotos into marketPhotos when set, else into photos, then
        // reloads the first two thumbnails; with a single page iv_two is hidden. Reading index 0
        // requires at least one page.
        DSRxUtils.doubleClick(iv_left_complate, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                if(marketPhotos!=null){
                    var list=ArrayList<String>()
                    list.addAll(copyPhotos!!.paths!!)
                    marketPhotos!!.paths=list
                    Glide.with(this@DSPhotoPreviewActivity).load(marketPhotos!!.paths!![0]).into(iv_one)
                    if(marketPhotos!!.paths!!.size>=2){
                        Glide.with(this@DSPhotoPreviewActivity).load(marketPhotos!!.paths!![1]).into(iv_two)
                    }else{
                       iv_two.setVisibility(View.GONE)
                    }
                }else{
                    var list=ArrayList<String>()
                    list.addAll(copyPhotos!!.paths!!)
                    photos!!.paths=list
                    Glide.with(this@DSPhotoPreviewActivity).load(photos!!.paths!![0]).into(iv_one)
                    if(photos!!.paths!!.size>=2){
                        Glide.with(this@DSPhotoPreviewActivity).load(photos!!.paths!![1]).into(iv_two)
                    }else{
                        iv_two.setVisibility(View.GONE)
                    }
                }
                closeLeftTwo()
            }
        })
        // Same rotation as tv_to_left, but it reads and replaces entries of copyPhotos and
        // refreshes the whole adapter.
        DSRxUtils.doubleClick(tv_to_left_one_action, object : DSRxUtils.OnEvent {
            override fun onEventClick() {
                copyPhotos?.let {
                    if (it.paths!!.size > 0) {
                        val options: BitmapFactory.Options = BitmapFactory.Options()
                        var bitmap = BitmapFactory.decodeFile(copyPhotos!!.paths!![imgs_viewpager.getCurrentItem()], options)
                        val rotate= readPictureDegree(copyPhotos!!.paths!![imgs_viewpager.getCurrentItem()])
                        if(rotate!=0){
                            bitmap=rotateBitmap(bitmap,rotate)
                        }
                        bitmap?.let {
                            val rotaingBitmap = rotaingImageView(-90, it)
                            rotaingBitmap?.let {
                                val outPath = XTFileUtilSup.getSaveFile(this@DSPhotoPreviewActivity, System.currentTimeMillis().toString() + ".png")
                                if (saveBitmap(it, outPath)) {
                                    it.recycle()
                                    copyPhotos!!.paths!![imgs_viewpager.getCurrentItem()] = outPath.absolutePath
                                    mAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        })
        DSRxUtils.doubleClick(tv_immediate_verification,VerificationEventListener(this))
        DSRxUtils.doubleClick(ly_complte,CompleteEventListener(this))
    }

    /**
     * closeLeftTwo and showLeftTwo toggle the same five views in opposite directions, so calling
     * one undoes the other.
     */
    private fun closeLeftTwo(){
        fy_imags.setVisibility(View.GONE)
        nv_img_two.setVisibility(View.VISIBLE)
        ry_to_left.setVisibility(View.GONE)
        ly_buttom.setVisibility(View.VISIBLE)
        ly_selector_index.setVisibility(View.GONE)
    }
    private fun showLeftTwo(){
        fy_imags.setVisibility(View.VISIBLE)
        nv_img_two.setVisibility(View.GONE)
        ry_to_left.setVisibility(View.VISIBLE)
        ly_buttom.setVisibility(View.GONE)
        ly_selector_index.setVisibility(View.VISIBLE)
    }

    /**
     * Switches to the two-thumbnail view with the first one or two pages, hides crop and retake,
     * and shows the entry to the rotate panel.
     */
    private fun showCardTwo(){
        nv_img_two.setVisibility(View.VISIBLE)
        fy_imags.setVisibility(View.GONE)
        Glide.with(this).load(photos!!.paths!![0]).into(iv_one)
        if(photos!!.paths!!.size>=2){
            Glide.with(this).load(photos!!.paths!![1]).into(iv_two)
        }
        tv_corp_photo.setVisibility(View.GONE)
        tv_agin_shoot.setVisibility(View.GONE)
        tv_to_left_one.setVisibility(View.VISIBLE)
        ly_selector_index.setVisibility(View.GONE)
    }

    /**
     * Opening hides the pager, page index and bottom bar and loads the current page into
     * crop_view, from marketPhotos when set; the size check skips loading when the pager position
     * is past the list end. Closing restores those views and clears the crop_view path.
     */
    private fun showCorp(isShow:Boolean){
        if(isShow){
            fy_imags.setVisibility(View.GONE)
            ly_selector_index.setVisibility(View.GONE)
            ly_buttom.setVisibility(View.GONE)
            fl_crop.setVisibility(View.VISIBLE)
            ry_corp.setVisibility(View.VISIBLE)
            if(marketPhotos!=null){
                if(marketPhotos!!.paths!!.size>imgs_viewpager.getCurrentItem()) {
                    crop_view.setFilePath(marketPhotos!!.paths!![imgs_viewpager.getCurrentItem()])
                }
            }else{
                if(photos!!.paths!!.size>imgs_viewpager.getCurrentItem()) {
                    crop_view.setFilePath(photos!!.paths!![imgs_viewpager.getCurrentItem()])
                }
            }
        }else{
            fy_imags.setVisibility(View.VISIBLE)
            ly_selector_index.setVisibility(View.VISIBLE)
            ly_buttom.setVisibility(View.VISIBLE)
            fl_crop.setVisibility(View.GONE)
            ry_corp.setVisibility(View.GONE)
            crop_view.setFilePath(null)
        }

    }



    /**
     * Does nothing when photos is null. The bean is a non-folder record at level 0 stamped with
     * the current time, and its images field is the JSON array of page paths, for example
     * ["a.png","b.png"]. Progress goes to 0 first and then 1..n once per path, before the view
     * model inserts the bean under the "save_insert" tag.
     */
    private fun insertFile(){
        photos?.let {
            updateProgress(0)
            val baen=FileDaoBean()
            val time = System.currentTimeMillis()
            baen.isFolder=false
            baen.title=it.title
            baen.creatTime=time
            baen.level=0
            baen.type=contentType
            var cardTypeStr=cardType
            // Replaces a null cardType with an empty string so the non-null assignment below
            // succeeds.
            cardTypeStr?:let {
                cardTypeStr=""
            }
            baen.cardType=cardTypeStr!!
            var list=ArrayList<String>();

            for(index in 0 until photos!!.paths!!.size){
                list.add(photos!!.paths!![index]);
                updateProgress(index+1);
            }
            var gson=Gson();
            var imagesList=gson.toJson(list);
            baen.images=imagesList
            mViewModel.insertFile(baen,"save_insert");
        }
    }
    /**
     * Draws only while the progress dialog exists and is showing; the total is always the current
     * page count of photos.
     */
    fun updateProgress(progress:Int){
        if(dialog!=null){
            if(dialog!!.dialog!=null && dialog!!.dialog!!.isShowing){
                dialog!!.updateProgress(progress, photos!!.paths!!.size)
            }
        }
    }
    /**
     * The dialog is built once; the confirm listener is set again on every call and closes the
     * screen. Title and message are set after show.
     */
    fun showBackTip(){
        if(commonTipDialog==null){
            commonTipDialog= CommonTipDialogDS(this@DSPhotoPreviewActivity,"提示","返回将放弃已拍摄页面，确认返回吗？")
        }
        commonTipDialog!!.confirmListen=object:CommonTipDialogDS.OnClickListen{
            override fun onClickConfrim() {
                finish()
            }
        }
        commonTipDialog!!.show()
        commonTipDialog!!.setTitle("提示")
        commonTipDialog!!.type="返回将放弃已拍摄页面，确认返回吗？"
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try{
            super.onActivityResult(requestCode, resultCode, data)
            // a retaken photo replaces the one at aginIndex
            if (requestCode ==600 && resultCode == 601 && data!=null) {
                // Only the first path of the returned Photo is used, and only when the list is
                // non-empty.
                val photos = data.getParcelableExtra<Photo>("photos")
                if(photos!=null && photos.paths!=null&& photos.paths!!.size>0) {
                    this.photos?.let {
                        it.paths!![aginIndex] = photos.paths!![0]
                        if (marketPhotos != null) {
                            marketPhotos!!.paths!![aginIndex] = photos.paths!![0]
                        }
                        mAdapter.notifyItemChanged(aginIndex)
                    }
                }
            }
            // With result 778 the pages are saved before closing; with 779 the screen closes with
            // the same result 999 and saves nothing.
            if (requestCode ==777 && resultCode == 778) {
               insertFile()
               setResult(999);
               finish();
            }
            if (requestCode ==777 && resultCode == 779) {
                setResult(999);
                finish();
            }
        }catch (e:Exception){ }
    }
    /**
     * Index of the page that a 600/601 result overwrites in photos and marketPhotos; it starts at
     * 0.
     */
    var aginIndex=0;
    /**
     * Returns true only when drawTextToBitmap yields a bitmap and saving it succeeds; the new path
     * is then written at index in marketPhotos only. The source bitmap is recycled once drawing
     * succeeds, and the watermarked one is recycled only when the save fails; when drawing returns
     * null, nothing is recycled and the result is false.
     */
    fun addMarket(bitmap:Bitmap,text:String,index:Int):Boolean{
        val imageSourceBitmap = drawTextToBitmap(this,bitmap, text)
        imageSourceBitmap?.let { bm ->
            bitmap.recycle()
            val outPath = XTFileUtilSup.getSaveFile(
                this,
                System.currentTimeMillis().toString() + ".png"
            )
            Log.v("fiflepath", photos!!.paths!![0])
            Log.v("fiflepathMarket", marketPhotos!!.paths!![0])
            if (saveBitmap(bm, outPath)) {
                this.marketPhotos!!.paths!![index] = outPath.absolutePath
                Log.v("fiflepath", photos!!.paths!![0])
                Log.v("fiflepathMarket", marketPhotos!!.paths!![0])
                return true;
            }
            bm.recycle()
        }
        return false;
    }
    var identifyTextDialogDS: IdentifyTextDialogDS? = null;
    var identifyText: MutableList<WordsResultBean> = ArrayList()
    /**
     * The dialog is built once and shown the current identifyText list, which each run replaces.
     * The select listener is replaced on each call, so it always acts on the
     * latest index.
     */
    fun showIdentifyTextDialog(index:Int){
        if(identifyTextDialogDS==null){
            identifyTextDialogDS= IdentifyTextDialogDS(this@DSPhotoPreviewActivity,identifyText)
        }
        identifyTextDialogDS!!.list = identifyText
        // Joins the words one per line with null words as empty lines; words "A", null, "B" give
        // "A\n\nB", which tv_copy later copies.
        photos?.qrtext = identifyText.joinToString("\n") { it.words ?: "" }
        identifyTextDialogDS!!.showDialog(supportFragmentManager)
        identifyTextDialogDS!!.onSelectButtonListener=IdentifyTextSelectListener(this,index)
    }

    /**
     * The system back button asks for the same confirmation as the top back button.
     */
    override fun onBackPressed() {
        showBackTip()
    }
    override fun initData() {
    }

    override fun startObserve() {
        // A non-null result opens DSPhotoResultActivity with typeResult 0 under request code 777,
        // whose reply onActivityResult handles; otherwise a no-result toast is shown.
        mViewModel.redWineData.observe(this, Observer {
            if (it?.result != null) {
                startActivityForResult(
                    Intent(this, DSPhotoResultActivity::class.java).putExtra("typeResult",0)
                        .putExtra("redWineResult", it?.result), 777
                )
            } else {
                DSToastUtils.showShort("无识别结果")
            }
            dialog?.dismiss();

        })
        // Business licence results are handled by a separate observer class bound to this
        // activity.
        mViewModel.businessLicenseData.observe(this,BusinessLicenseObserver(this))
    }
}
