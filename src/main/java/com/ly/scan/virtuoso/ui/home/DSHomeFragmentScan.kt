/*
 * Home fragment that wires each entry to the screen it opens. Six scan entries open the scan
 * camera with a contentType. The effect entries show an offer dialog before the effect camera. The
 * rest open translation, format conversion and settings. initData loads today-in-history for the
 * current month and day on the main dispatcher, and onDestroyView cancels that load.
 */
package com.ly.scan.virtuoso.ui.home

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.adapter.DSTodayHistoryAdapter
import com.ly.scan.virtuoso.api.SupRetrofitClientDS
import com.ly.scan.virtuoso.api.TODAY_HISTORY_URL
import com.ly.scan.virtuoso.config.DSAppConfig
import com.ly.scan.virtuoso.dialog.DSUseSpecialEffectDialog
import com.ly.scan.virtuoso.ui.base.DSBaseFragment
import com.ly.scan.virtuoso.ui.camera.DSCameraNewActivity
import com.ly.scan.virtuoso.ui.camera.DSTakeCamActivity
import com.ly.scan.virtuoso.ui.mine.DSProtectActivity
import com.ly.scan.virtuoso.ui.translate.DSCameraTranslateActivity
import com.ly.scan.virtuoso.ui.zsscan.XTFileUtilSup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * 首页: the entries to scanning, recognition, the image tools and settings, and today in history.
 */
class DSHomeFragmentScan : DSBaseFragment() {

    /**
     * setList replaces the contents once the request finishes; until then the list stays empty.
     */
    private val historyAdapter = DSTodayHistoryAdapter()

    /**
     * Held so onDestroyView can cancel a request that is still running.
     */
    private var historyJob: Job? = null

    override fun setLayoutResId(): Int = R.layout.fragment_home_scan

    override fun initView() {
        val view = requireView()
        // contentType of the scan camera: 0 文档扫描, 1 拍图识字, 2 红酒, 3 营业执照, 4 试卷分析, 5 拉伸修复
        val scans = listOf(R.id.tv_doc_scan, R.id.tv_text_scan, R.id.tv_red_wine, R.id.tv_business_license, R.id.tv_exam, R.id.tv_tensile)
        // The list index becomes the contentType, so the order of scans must match the camera's
        // numbering. For example, tv_exam at index 4 opens contentType 4.
        scans.forEachIndexed { contentType, id ->
            view.findViewById<View>(id).setOnClickListener { toCamera(contentType) }
        }
        view.findViewById<View>(R.id.tv_translate).setOnClickListener {
            startActivity(Intent(requireActivity(), DSCameraTranslateActivity::class.java))
        }
        view.findViewById<View>(R.id.tv_format).setOnClickListener {
            startActivity(Intent(requireActivity(), DSPhotoFormatListActivity::class.java))
        }
        // Each effect entry passes its type to both the offer dialog and the effect camera.
        view.findViewById<View>(R.id.tv_selfie_anime).setOnClickListener { showSpecialEffect(1) }
        view.findViewById<View>(R.id.tv_dehaze).setOnClickListener { showSpecialEffect(6) }
        view.findViewById<View>(R.id.tv_setting).setOnClickListener {
            startActivity(Intent(requireActivity(), DSProtectActivity::class.java))
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_today_history)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView.adapter = historyAdapter
    }

    override fun initData() {
        val calendar = Calendar.getInstance()
        val params = mapOf<String, Any>(
            "appkey" to DSAppConfig.JISU_APPKEY,
            "month" to calendar.get(Calendar.MONTH) + 1,
            "day" to calendar.get(Calendar.DAY_OF_MONTH)
        )
        // The scope is not tied to the view, so only the cancel in onDestroyView stops it.
        historyJob = CoroutineScope(Dispatchers.Main).launch {
            // Any failure, cancellation included, is swallowed and the list keeps what it had.
            try {
                val bean = SupRetrofitClientDS(TODAY_HISTORY_URL).service.getTodayHistoryList(params)
                historyAdapter.setList(bean.result)
            } catch (e: Exception) {
                // no list without the service
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        historyJob?.cancel()
    }

    private fun toCamera(contentType: Int) {
        val intent = Intent(requireActivity(), DSCameraNewActivity::class.java)
        intent.putExtra("outputFilePath", XTFileUtilSup.getSaveFile(requireActivity()).absolutePath)
        intent.putExtra("contentType", contentType)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    /**
     * The effect's offer comes first; going on opens the effect camera for that type.
     */
    private fun showSpecialEffect(type: Int) {
        val dialog = DSUseSpecialEffectDialog(requireActivity(), type, true, false)
        dialog.setOnSelectButtonListener(object : DSUseSpecialEffectDialog.OnSelectQuitListener {
            // Both dialog choices open the same effect camera.
            override fun sure() = toEffectCamera(type)

            override fun tryIt() = toEffectCamera(type)
        })
        dialog.show()
    }

    private fun toEffectCamera(type: Int) {
        startActivity(Intent(requireActivity(), DSTakeCamActivity::class.java).putExtra("type", type).putExtra("isTake", true))
    }

    companion object {
        /**
         * Request code sent with the scan camera Intent in toCamera.
         */
        private const val REQUEST_CODE_CAMERA = 102
    }
}
