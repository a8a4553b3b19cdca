/*
 * Sends a feedback bean through the remote data source and returns its DSResultDataSup result
 * unchanged, whether it is Success or not.
 */
package com.ly.scan.virtuoso.repository

import com.ly.scan.virtuoso.bean.DSSupFeedbackBean
import com.ly.scan.virtuoso.bean.base.DSResultDataSup
import com.ly.scan.virtuoso.repository.datasource.RemoteDataSourceDS

class FeedbackRepositoryDS(val feedbackRemoteDataSource: RemoteDataSourceDS) {


    suspend fun feedback(bean: DSSupFeedbackBean):DSResultDataSup<String>{
        val sup = feedbackRemoteDataSource.feedback(bean)
        if(sup is DSResultDataSup.Success){

        }
        return sup
    }

}
