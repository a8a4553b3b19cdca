/*
 * Handles the finish click on the photo preview screen by branching on the activity's contentType.
 * Modes 0 and 5 put a photo list into a result intent and close the screen. Modes 4 and 1 first
 * initialise OCR, then send each photo path to a recognition service and turn each reply into one
 * entry in activity.identifyText. Each reply is posted to the UI thread, where a shared counter
 * moves the progress dialog forward. Once the counter equals the number of paths, the dialog
 * closes and either the recognised text or a no-result toast is shown.
 */
package com.ly.scan.virtuoso.ui.camera

import android.content.Intent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ly.scan.virtuoso.bean.DocAnalysisBean
import com.ly.scan.virtuoso.bean.SupScanBean
import com.ly.scan.virtuoso.bean.WordsResultBean
import com.ly.scan.virtuoso.dialog.ProgressDialogDS
import com.ly.scan.virtuoso.ui.zsscan.OcrUtilSup
import com.ly.scan.virtuoso.ui.zsscan.XTRecognizeService
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSToastUtils

/**
 * contentType 0 and 5 return the photos to the caller; 4 and 1 run recognition on every photo and
 * then show the text.
 */
class CompleteEventListener(val activity: DSPhotoPreviewActivity) : DSRxUtils.OnEvent {
    override fun onEventClick() {
        when (activity.contentType) {
            0, 5 -> {
                val intent = Intent()
                // marketPhotos takes precedence; photos is sent only when marketPhotos is null,
                // under the same "photos" key either way.
                if (activity.marketPhotos != null) {
                    intent.putExtra("photos", activity.marketPhotos)
                } else {

                    intent.putExtra("photos", activity.photos)
                }
                // Comparing with true handles a nullable flag, so a null isEdit counts as false
                // and returns result code 999. Only an explicit true returns 1009.
                if(activity.isEdit == true){
                    activity.setResult(1009, intent)
                } else {
                    activity.setResult(999, intent)
                }
                activity.finish()
            }
            4 -> {
                activity.apply {
                    // The progress dialog is created once and stored on the activity, so later
                    // clicks reuse the same instance.
                    if (dialog == null) {
                        dialog = ProgressDialogDS(activity)
                    }
                    dialog!!.showDialog(supportFragmentManager)

                    // 已完成识别的图片数
                    var index = 0
                    // Progress is reset before OCR setup starts, so a repeated run does not show
                    // the previous run's count.
                    updateProgress(0)

                    //调用EXAMPLE体系识别服务
                    val initListener = object : OcrUtilSup.InitListener {
                        override fun onResult(success: Boolean?) {
                            // Replacing the list at the start of each run keeps text from an
                            // earlier run out of this one.
                            identifyText = arrayListOf()

                            // A null success throws. When success is false, no recognition is
                            // started and the no-result toast shows.
                            if (success!!) {
                               // One request is started per path. photos and paths must both be
                               // non-null here, otherwise the !! throws.
                               for (i in 0 until activity.photos!!.paths!!.size) {
                                   XTRecognizeService.recExampleDoc(activity, activity.photos!!.paths!![i], object : XTRecognizeService.ServiceListener {
                                       override fun onResult(result: String?) {
                                           var suptBean : DocAnalysisBean
                                           try {
                                               suptBean = Gson().fromJson<DocAnalysisBean>(result,
                                                   object : TypeToken<DocAnalysisBean>(){}.type
                                               )
                                               // Null or empty results still add an empty entry.
                                               // This keeps one entry per finished photo, so the
                                               // counter can reach the path count.
                                               if (suptBean?.results.isNullOrEmpty()) {
                                                   identifyText.add(WordsResultBean(""))
                                               } else {
                                                   val words = StringBuffer()
                                                   for (i in 0..(suptBean?.results!!.size-1)) {
                                                       // Each result's word is followed by a space and a
                                                       // newline, so results "A" and "B" give "A \nB \n". A
                                                       // null word is written by the template as the text
                                                       // "null".
                                                       words.append("${suptBean.results!![i].words?.word} \n")
                                                   }
                                                   identifyText.add(WordsResultBean(words.toString()))
                                               }
                                           } catch (e: Exception) {
                                               // If parsing throws, an empty entry is still added,
                                               // so a bad reply cannot stop the run from
                                               // completing.
                                               identifyText.add(WordsResultBean(""))
                                           }
                                           // Posting to the UI thread keeps the increment of index
                                           // and all dialog calls on the main thread, whatever
                                           // thread delivers the callback.
                                           activity.runOnUiThread(object : Runnable {
                                               override fun run() {
                                                   updateProgress(++index)
                                                   // The run finishes only when the count of replies
                                                   // reaches the path count. With 3 photos, index goes
                                                   // 1, 2, 3, and only the third reply closes the
                                                   // dialog.
                                                   if(index  == activity.photos!!.paths!!.size) {
                                                       if (dialog != null) {
                                                           dialog!!.dismiss()
                                                       }
                                                       // If every collected entry is null or blank, only
                                                       // the toast shows. Otherwise the text dialog opens
                                                       // in mode 4.
                                                       if (activity.identifyText.all { it.words.isNullOrBlank() }) {
                                                           DSToastUtils.showShort("无识别结果")
                                                       } else {
                                                           showIdentifyTextDialog(4)
                                                       }
                                                   }
                                               }
                                           })
                                       }
                                   })
                               }
                            } else {
                                // When initialisation reports false, the dialog opened above is
                                // closed here, because no reply will ever reach the counter.
                                dialog?.dismiss()
                                DSToastUtils.showShort("无识别结果")
                            }
                        }
                    }
                    // Everything in the listener runs only after this call reports back, so
                    // recognition never starts before OCR initialisation has finished.
                    OcrUtilSup.initOcr(activity, onInitListener = initListener)
                }
            }
            1 -> {
                activity.apply {
                    if (dialog == null) {
                        dialog = ProgressDialogDS(activity)
                    }
                    dialog!!.showDialog(supportFragmentManager)

                    // 已完成识别的图片数
                    var index = 0
                    updateProgress(0)

                    //调用基础识别服务
                    val initListener = object : OcrUtilSup.InitListener {
                        override fun onResult(success: Boolean?) {
                            identifyText = arrayListOf()
                            if (success!!) {
                                // If photos is null, the safe call yields null and the !! on paths
                                // throws, so this branch also needs both values present.
                                for (i in 0 until activity.photos?.paths!!.size) {
                                    XTRecognizeService.recGeneralBasic(activity, activity.photos!!.paths!![i], object : XTRecognizeService.ServiceListener {
                                        override fun onResult(result: String?) {
                                            var suptBean : SupScanBean
                                            try {
                                                suptBean = Gson().fromJson<SupScanBean>(result,
                                                    object : TypeToken<SupScanBean>(){}.type
                                                )
                                                // Mirrors mode 4: a missing words_result adds an
                                                // empty entry so the photo is still counted.
                                                if (suptBean.words_result.isNullOrEmpty()) {
                                                    identifyText.add(WordsResultBean(""))
                                                } else {
                                                    val words = StringBuffer()
                                                    for (i in 0..(suptBean.words_result!!.size-1)) {
                                                        // Words are joined with no separator, so entries "A"
                                                        // and "B" give "AB". A null words value appears as
                                                        // "null".
                                                        words.append("${suptBean.words_result!![i].words}")
                                                    }
                                                    identifyText.add(WordsResultBean(words.toString()))
                                                }
                                            } catch (e: Exception) {
                                                // A parse failure adds an empty entry, keeping the
                                                // entry count in step with the replies.
                                                identifyText.add(WordsResultBean(""))
                                            }
                                            activity.runOnUiThread(object : Runnable {
                                                override fun run() {
                                                    updateProgress(++index)
                                                    // The dialog closes and the outcome is chosen only
                                                    // after the last reply, as in mode 4.
                                                    if(index  == activity.photos!!.paths!!.size) {
                                                        if (dialog != null) {
                                                            dialog!!.dismiss()
                                                        }
                                                        if (activity.identifyText.all { it.words.isNullOrBlank() }) {
                                                            DSToastUtils.showShort("无识别结果")
                                                        } else {
                                                            // Non-blank text opens the dialog in mode 1, which
                                                            // tells it this text came from the basic recognition
                                                            // path.
                                                            showIdentifyTextDialog(1)
                                                        }
                                                    }
                                                }
                                            })
                                        }
                                    })
                                }
                            } else {
                                // A false initialisation result closes the progress dialog and
                                // shows the no-result toast without sending any request.
                                dialog?.dismiss()
                                DSToastUtils.showShort("无识别结果")
                            }
                        }
                    }
                    // OCR initialisation starts here, and the listener built above drives all
                    // later work for this mode.
                    OcrUtilSup.initOcr(activity, onInitListener = initListener)

                }
            }
        }
    }
}
