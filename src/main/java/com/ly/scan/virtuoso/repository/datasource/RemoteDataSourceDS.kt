/*
 * Wraps remote API calls for translation, image recognition, update checks and feedback, and turns
 * each service response into a DSResultDataSup. Every method builds a new service from
 * SupRetrofitClientDS pointed at NEW_URL rather than sharing one. Translation, update and feedback
 * check the response code before choosing Success or an error. The three image calls wrap the raw
 * response as Success without checking it. Update and feedback expose outer methods that run their
 * request method inside safeApiCall.
 */
package com.ly.scan.virtuoso.repository.datasource

import com.ly.scan.virtuoso.api.NEW_URL
import com.ly.scan.virtuoso.api.SupRetrofitClientDS
import com.ly.scan.virtuoso.bean.BusinessLicenseResponse
import com.ly.scan.virtuoso.bean.DSStretchRestoreResponse
import com.ly.scan.virtuoso.bean.DSSupFeedbackBean
import com.ly.scan.virtuoso.bean.DSSupUpdateBean
import com.ly.scan.virtuoso.bean.DSSupUpdateRequest
import com.ly.scan.virtuoso.bean.RedWineResponse
import com.ly.scan.virtuoso.bean.TranslationResponse
import com.ly.scan.virtuoso.bean.base.DSResultDataSup
import com.ly.scan.virtuoso.util.DSObjectUtils
import com.ly.scan.virtuoso.util.safeApiCall

import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.IOException
import java.util.HashMap

class RemoteDataSourceDS {

    suspend fun getTranslation(
        lang: String,
        headers: HashMap<String, RequestBody>,
        multipartBody: MultipartBody.Part
    ): DSResultDataSup<TranslationResponse> {
        val apiService = SupRetrofitClientDS(NEW_URL).service

        val result = apiService.getTranslation(
            lang, headers, multipartBody
        )
        // Translation treats code 0 as success, unlike the update and feedback calls, which expect
        // 200.
        return if (result.code == 0) {
            // A zero code still becomes an ErrorMessage when DSObjectUtils.isEmpty reports the
            // data as empty.
            if (!DSObjectUtils.isEmpty(result.data)) {
                DSResultDataSup.Success(result.data)
            } else {
                DSResultDataSup.ErrorMessage("failed to translation")
            }
        } else {
            DSResultDataSup.ErrorMessage(result.message)
        }
    }


    suspend fun redWine(
        image: String,
        headers: HashMap<String, String>
    ): DSResultDataSup<RedWineResponse> {
        val apiService = SupRetrofitClientDS(NEW_URL).service
        // Whatever the service returns is wrapped as Success with no code or data check, so
        // callers must inspect the response's own fields.
        return DSResultDataSup.Success(
            apiService.redWine(
                image,
                headers
            )
        )


    }


    suspend fun businessLicense(
        image: String,
        headers: HashMap<String, String>
    ): DSResultDataSup<BusinessLicenseResponse> {
        val apiService = SupRetrofitClientDS(NEW_URL).service

        return DSResultDataSup.Success(
            apiService.businessLicense(
                image,
                headers
            )
        )


    }


    suspend fun stretchRestore(
        image: String,
        headers: HashMap<String, String>
    ): DSResultDataSup<DSStretchRestoreResponse> {
        val apiService = SupRetrofitClientDS(NEW_URL).service
        return DSResultDataSup.Success(
            apiService.stretchRestore(
                image,
                headers
            )
        )
    }


    suspend fun getUpdateStatu(updateBean: DSSupUpdateRequest): DSResultDataSup<DSSupUpdateBean> {

        // Runs updateStatu through safeApiCall instead of calling the service directly.
        return safeApiCall { updateStatu(updateBean) }
    }

    suspend fun updateStatu(updateBean: DSSupUpdateRequest): DSResultDataSup<DSSupUpdateBean> {
        val apiService = SupRetrofitClientDS(NEW_URL).service
        val body = apiService.getUpdate(
            updateBean
        )
        // Any code other than 200 becomes an Error whose message is "Failed to " followed by the
        // server message, so the message "timeout" gives "Failed to timeout".
        return if (body.code == 200) {

            DSResultDataSup.Success(body.data)

        } else
            DSResultDataSup.Error(IOException("Failed to ${body.message}"))

    }


    suspend fun feedback(bean: DSSupFeedbackBean): DSResultDataSup<String> {
        // Runs requestFeedback through safeApiCall, the same way getUpdateStatu runs updateStatu.
        return safeApiCall { requestFeedback(bean) }
    }

    suspend fun requestFeedback(bean: DSSupFeedbackBean): DSResultDataSup<String> {
        val apiService = SupRetrofitClientDS(NEW_URL).service
        val body = apiService.getFeedResult(bean)
        // On a non-200 code the server message is joined with no space, so "bad" gives "Failed to
        // get feedbackbad".
        return if (body.code == 200) {

            DSResultDataSup.Success(body.data)

        } else

            DSResultDataSup.Error(IOException("Failed to get feedback" + body.message))

    }

}
