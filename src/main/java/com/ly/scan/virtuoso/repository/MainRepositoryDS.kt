/*
 * Combines file-record access through the AppDatabase DAO with an update check against the remote
 * data source. The file methods match those in CameraRepositor, each forwarding to the DAO of a
 * database instance fetched on first use. getUpdate hands its request to getUpdateStatu and
 * returns that result whatever its outcome.
 */
package com.ly.scan.virtuoso.repository

import com.ly.scan.virtuoso.bean.DSSupUpdateBean
import com.ly.scan.virtuoso.bean.DSSupUpdateRequest
import com.ly.scan.virtuoso.bean.base.DSResultDataSup
import com.ly.scan.virtuoso.dao.AppDatabase
import com.ly.scan.virtuoso.dao.FileDaoBean
import com.ly.scan.virtuoso.repository.datasource.RemoteDataSourceDS

class MainRepositoryDS(val mainDatasource: RemoteDataSourceDS) {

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
        // Returns every record that matches the title; the matching rule is decided by the DAO's
        // queryFileTile, not here.
        return database.FileDao().queryFileTile(title)
    }


    //查询文件列表
    suspend fun getFileList():List<FileDaoBean>{
        return database.FileDao().queryFileAll()
    }

    suspend fun getUpdate(request: DSSupUpdateRequest):DSResultDataSup<DSSupUpdateBean>{
        val sup = mainDatasource.getUpdateStatu(request)
        if(sup is DSResultDataSup.Success){

        }
        return sup
    }
}
