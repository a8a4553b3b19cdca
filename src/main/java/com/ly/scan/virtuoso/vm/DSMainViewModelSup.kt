/*
 * Exposes file records from MainRepositoryDS to the UI through LiveData fields. Each operation
 * runs inside launchUI and starts a viewModelScope coroutine that calls the repository and writes
 * the result with setValue. queryFile, insertFile, deleteFile and updateFile first replace the
 * LiveData they write to, so observers must attach to the new instance after each call.
 */
package com.ly.scan.virtuoso.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ly.scan.virtuoso.bean.DSSupUpdateBean
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.repository.MainRepositoryDS
import com.ly.scan.virtuoso.vm.base.DSBaseViewModel
import kotlinx.coroutines.launch

class DSMainViewModelSup constructor(
    private val mainRepository: MainRepositoryDS,
) : DSBaseViewModel() {
    val data = MutableLiveData<DSSupUpdateBean>()

    var fileList = MutableLiveData<List<FileDaoBean>>()
    var fileBean =  MutableLiveData<FileDaoBean>()
    var id = MutableLiveData<Long>()
    var status = MutableLiveData<String>()

    // 查询所有文件数据
    fun queryFileList(key: String? = null) = launchUI {
        viewModelScope.launch {
            fileList.value = mainRepository.getFileList()
        }
    }

    fun queryFile(id: Int) = launchUI {
        // Replacing the instance means an observer still attached to the old fileBean never
        // receives this result.
        fileBean = MutableLiveData()
        viewModelScope.launch {
            fileBean.value = mainRepository.queryFile(id)
        }
    }

    fun insertFile(photoDaoBean: FileDaoBean, keyEvent: String) = launchUI {
        status = MutableLiveData()
        id = MutableLiveData()
        viewModelScope.launch {
            // These three keys publish the inserted row's returned id; any other key publishes the
            // key itself to status instead, e.g. "x" sets status to "x".
            if (keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod" || keyEvent == "save_tensile_insert"){
                id.value = mainRepository.insertFile(photoDaoBean)
            }else{
                mainRepository.insertFile(photoDaoBean)
                status.value = keyEvent
            }
        }
    }

    // * 删除
    fun deleteFile(photoDaoBean: FileDaoBean,keyEvent: String) = launchUI {
        status = MutableLiveData()
        viewModelScope.launch {
            mainRepository.deleteFile(photoDaoBean)
            // Status is written only after the deletion call returns, so its value marks
            // completion for that keyEvent.
            status.value = keyEvent
        }
    }
    // * 更新
    fun updateFile(photoDaoBean: FileDaoBean,keyEvent: String) = launchUI {
        status = MutableLiveData()
        viewModelScope.launch {
            mainRepository.updateFile(photoDaoBean)
            status.value = keyEvent
        }
    }
}
