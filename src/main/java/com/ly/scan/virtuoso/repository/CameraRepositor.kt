/*
 * Gives callers one place to reach two sources: file records through the AppDatabase DAO and
 * remote image requests through RemoteDataSourceDS. Each database method opens the DAO on the
 * database instance and returns its result as is. Each remote method forwards its arguments and
 * passes back the DSResultDataSup wrapper without looking inside it.
 */
package com.ly.scan.virtuoso.repository

import com.ly.scan.virtuoso.bean.BusinessLicenseResponse
import com.ly.scan.virtuoso.bean.DSStretchRestoreResponse
import com.ly.scan.virtuoso.bean.RedWineResponse
import com.ly.scan.virtuoso.bean.TranslationResponse
import com.ly.scan.virtuoso.bean.base.DSResultDataSup
import com.ly.scan.virtuoso.dao.AppDatabase
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.repository.datasource.RemoteDataSourceDS
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.util.HashMap

class CameraRepositor(val cameraRepositor: RemoteDataSourceDS) {

    /**
     * Obtained from AppDatabase.getInstance() on first use, so building the repository does not
     * touch the database, and later calls reuse that same instance.
     */
    private val database: AppDatabase by lazy { AppDatabase.getInstance() }

    //插入一条文件
    suspend fun insertFile(fileDaoBean: FileDaoBean):Long{
        return database.FileDao().insertFile(fileDaoBean)
    }

    //修改一条文件
    suspend fun updateFile(fileDaoBean: FileDaoBean) {
        return database.FileDao().updateFile(fileDaoBean)
    }

    //删除一条文件
    suspend fun deleteFile(fileDaoBean: FileDaoBean) {
        return database.FileDao().deleteFile(fileDaoBean)
    }

    //根据ID查询文件
    suspend fun queryFile(id:Int):FileDaoBean{
        return database.FileDao().queryFile(id)
    }

    //根据标题查询文件
    suspend fun queryFileTile(title:String):List<FileDaoBean>{
        return database.FileDao().queryFileTile(title)
    }

    //查询文件列表
    suspend fun getFileList():List<FileDaoBean>{
        return database.FileDao().queryFileAll()
    }

    /**
     * The file path and options map go to the data source unchanged, and the request is built
     * there; the next two methods follow the same pattern.
     */
    suspend fun businessLicense(filePath: String, options:HashMap<String, String>):DSResultDataSup<BusinessLicenseResponse>{
        return cameraRepositor.businessLicense(filePath,options)
    }


    suspend fun stretchRestore(filePath: String, options:HashMap<String, String>):DSResultDataSup<DSStretchRestoreResponse>{
        return cameraRepositor.stretchRestore(filePath,options)
    }


    suspend fun redWine(filePath: String, options:HashMap<String, String>):DSResultDataSup<RedWineResponse>{
        return cameraRepositor.redWine(filePath,options)
    }

    /*
    翻译
     */
    suspend fun getTranslation(image: String, config: HashMap<String, RequestBody>,filePart: MultipartBody.Part): DSResultDataSup<TranslationResponse> {
        // Unlike the other remote calls, translation takes an already built multipart file part
        // plus text fields as RequestBody values.
        val sup = cameraRepositor.getTranslation(image,config,filePart)
        return sup
    }
}
