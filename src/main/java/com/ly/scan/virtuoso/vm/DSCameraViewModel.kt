/*
 * The view model sends recognition requests through CameraRepositor on the IO dispatcher and
 * publishes only successful results into the matching LiveData, while also building fixed lists of
 * card types and capture functions and passing file records to the repository for insert, update,
 * delete and query. Each public method wraps its work in launchUI from DSBaseViewModel. The file
 * methods assign a fresh LiveData to status, id or fileBean before writing, so a caller has to
 * read or observe the field after making the call, not before.
 */
package com.ly.scan.virtuoso.vm

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ly.scan.virtuoso.bean.BusinessLicenseResponse
import com.ly.scan.virtuoso.bean.DSCardTypeBean
import com.ly.scan.virtuoso.bean.DSStretchRestoreResponse
import com.ly.scan.virtuoso.bean.RedWineResponse
import com.ly.scan.virtuoso.bean.TranslationResponse
import com.ly.scan.virtuoso.bean.base.DSResultDataSup
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.repository.CameraRepositor
import com.ly.scan.virtuoso.vm.base.DSBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

class DSCameraViewModel(private val cameraRepository: CameraRepositor) : DSBaseViewModel() {


    //拍摄的内容类型
    var functions = MutableLiveData<List<String>>()

    /**
     * Filled by queryFileList with whatever list the repository returns.
     */
    var fileList = MutableLiveData<List<FileDaoBean>>()

    var cardTypes = MutableLiveData<List<DSCardTypeBean>>()

    /**
     * Receives the keyEvent string once an update, delete or non-id insert has finished, so
     * observers can tell which operation completed.
     */
    var status = MutableLiveData<String>()

    /**
     * Holds the repository's insertFile return value, set only for the three key events listed in
     * insertFile.
     */
    var id = MutableLiveData<Long>()


    /**
     * Nullable because queryFile publishes the repository result as it is.
     */
    var fileBean = MutableLiveData<FileDaoBean?>()

    val DSStretchRestoreData = MutableLiveData<DSStretchRestoreResponse>()
    val redWineData = MutableLiveData<RedWineResponse>()
    val businessLicenseData = MutableLiveData<BusinessLicenseResponse>()
    val translation = MutableLiveData<TranslationResponse>()
    /**
     * Set to true only when translation returns ErrorMessage; other failure kinds leave it
     * untouched.
     */
    var tanslationsError = MutableLiveData<Boolean>()

    fun businessLicense(
        access_token: String,
        body: HashMap<String, String>
    ) =
        launchUI {
            // The repository call runs on Dispatchers.IO, and withContext resumes in the launching
            // coroutine before the LiveData value is assigned.
            val result = withContext(Dispatchers.IO) {
                cameraRepository.businessLicense(access_token, body)
            }
            // Only Success is published; any other result is dropped silently, so observers see no
            // update at all.
            when (result) {
                is DSResultDataSup.Success -> businessLicenseData.value = result.data
                else -> {}
            }
        }

    fun redWine(
        access_token: String,
        body: HashMap<String, String>
    ) =
        launchUI {
            val result = withContext(Dispatchers.IO) {
                cameraRepository.redWine(access_token, body)
            }
            when (result) {
                is DSResultDataSup.Success -> redWineData.value = result.data
                else -> {}
            }
        }

    fun stretchRestore(access_token: String, body: HashMap<String, String>) =
        launchUI {
            val result = withContext(Dispatchers.IO) {
                cameraRepository.stretchRestore(access_token, body)
            }
            when (result) {
                is DSResultDataSup.Success -> DSStretchRestoreData.value = result.data
                else -> {}
            }
        }


    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI {
        val data = arrayListOf<DSCardTypeBean>()
        // Only the first entry is created with true; all the others pass false.
        data.add(DSCardTypeBean("银行卡",true))
        data.add(DSCardTypeBean("身份证",false))
        data.add(DSCardTypeBean("户口本",false))
        data.add(DSCardTypeBean("户口本(双拼)",false))
        data.add(DSCardTypeBean("护照",false))
        data.add(DSCardTypeBean("驾驶证",false))
        data.add(DSCardTypeBean("行驶证",false))
        data.add(DSCardTypeBean("卡证",false))
        data.add(DSCardTypeBean("卡证(双拼)",false))
        cardTypes.value=data
    }

    /**
     * A nonzero isagin narrows the list to one entry: contentType 0 gives only 文档扫描, 1 gives only
     * 拍图识字, and any other value publishes an empty list. isagin 0 always yields both entries.
     */
    fun getFuncationData(isagin: Int, contentType: Int) =
        launchUI {
            val data = arrayListOf<String>()
            // 再次拍摄时只提供当前内容类型对应的功能
            if (isagin != 0) {
                when (contentType) {
                    0 -> {
                        data.add("文档扫描")

                    }
                    1 -> data.add("拍图识字")
                }
            } else {
                data.add("文档扫描")
                data.add("拍图识字")
            }
            functions.value = data
        }

    fun queryFileList(keyEvent: String? =null) = launchUI {
        // The repository read runs in a nested viewModelScope coroutine, so the outer launchUI
        // block finishes before fileList is set.
        viewModelScope.launch {
            fileList.value = cameraRepository.getFileList()
        }
    }

    //2修改文件
    fun updateFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        // Replacing the LiveData drops anything observing the previous instance.
        status = MutableLiveData()
        viewModelScope.launch {
            cameraRepository.updateFile(photoDaoBean)
            status.value = keyEvent
        }
    }


    //3删除文件
    fun deleteFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        status = MutableLiveData()
        viewModelScope.launch {
            cameraRepository.deleteFile(photoDaoBean)
            status.value = keyEvent
        }
    }

    fun insertFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        status = MutableLiveData()
        id = MutableLiveData()
        viewModelScope.launch {
            // These three key events publish the insert result to id instead of writing keyEvent
            // to status; every other key event does the reverse.
            when (keyEvent) {
                "save_id_insert", "complate_insert_flod",
                "save_tensile_insert" -> {
                    id.value = cameraRepository.insertFile(photoDaoBean)
                }

                else -> {
                    cameraRepository.insertFile(photoDaoBean)
                    status.value = keyEvent
                }
            }

        }
    }


    fun queryFile(id: Int) =
        launchUI {
            // A new LiveData is assigned before the query, so each call starts out with no value.
            fileBean = MutableLiveData()
            viewModelScope.launch {
                fileBean.value = cameraRepository.queryFile(id)
            }
        }


    fun getTranslation(
        access_token: String,
        mRequstBody: HashMap<String, RequestBody>,
        request_img_part: MultipartBody.Part
    ) = launchUI {

        val result = withContext(Dispatchers.IO) {
            cameraRepository.getTranslation(
                access_token,
                mRequstBody,
                request_img_part
            )
        }
        // Success fills translation and ErrorMessage raises tanslationsError; any other result
        // changes neither field.
        when (result) {
            is DSResultDataSup.Success -> translation.value = result.data
            is DSResultDataSup.ErrorMessage -> tanslationsError.value = true
            else -> {}
        }
    }

}
