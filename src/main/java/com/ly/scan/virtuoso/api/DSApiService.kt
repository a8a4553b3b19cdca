/*
 * Declares the suspend Retrofit endpoints that DSBaseRetrofitClient turns into a service.
 * Endpoints with a full URL ignore the base URL and always go to that host. Relative paths resolve
 * against the base URL chosen by getHost, so each one only works on a service built with the
 * matching host type. Gson parses bodies into the declared type, except ResponseBody returns,
 * which hand back the raw JSON for the caller to parse and close. Results wrapped in DSApiResult
 * still need apiData() to turn a non-200 code into an exception.
 */
package com.ly.scan.virtuoso.api

import com.ly.scan.virtuoso.bean.BusinessLicenseResponse
import com.ly.scan.virtuoso.bean.DSComicBean
import com.ly.scan.virtuoso.bean.DSStretchRestoreResponse
import com.ly.scan.virtuoso.bean.DSSupAgreementConfig
import com.ly.scan.virtuoso.bean.DSSupFeedbackBean
import com.ly.scan.virtuoso.bean.DSSupUpdateBean
import com.ly.scan.virtuoso.bean.DSSupUpdateRequest
import com.ly.scan.virtuoso.bean.RedWineResponse
import com.ly.scan.virtuoso.bean.TodayHistoryBean
import com.ly.scan.virtuoso.bean.TranslationResponse

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * description:接口服务
 * (Retrofit 不接受 Map<String, Any> 编译出的通配符 Map<String, ?>, 所以不生成通配符)
 */
@JvmSuppressWildcards
interface DSApiService {



    /**
     * 获取红酒信息
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(
        @Query("access_token") token: String,
        @FieldMap params: HashMap<String, String>
    ): RedWineResponse
    /**
     * 营业执照
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/ocr/v1/business_license")
    suspend fun businessLicense(
        @Query("access_token") token: String,
        @FieldMap params: HashMap<String, String>
    ): BusinessLicenseResponse

    /**
     * 拉伸修复
     */
    @FormUrlEncoded
    @POST("https://aip.baidubce.com/rest/2.0/image-process/v1/stretch_restore")
    suspend fun stretchRestore(
        @Query("access_token") token: String,
        @FieldMap params: HashMap<String, String>
    ): DSStretchRestoreResponse

    /**
     * Relative path, so it only reaches the right server when the service was built with the host
     * type for that API; each map entry becomes a query parameter using its value's string form.
     */
    @GET("todayhistory/query")
    suspend fun getTodayHistoryList(@QueryMap hashMap: Map<String, Any>): TodayHistoryBean

    /**
     * 翻译
     */
    @Multipart
    @POST("https://aip.baidubce.com/file/2.0/mt/pictrans/v1")
    suspend fun getTranslation(
        @Query("access_token") token: String,
        @PartMap params: HashMap<String, RequestBody>,
        @Part image: MultipartBody.Part
    ): DSApiResult<TranslationResponse>

    /**
     * Parameters travel in the query string and the POST carries no form body; the declared Any
     * return makes Gson produce an untyped tree, a map for a JSON object, that callers must read
     * by key.
     */
    @POST("oauth/2.0/token")
    suspend fun getAcessToken(@QueryMap maps: Map<String, Any>): Any

    /**
     * 通用文字识别, 原样返回 JSON (SupScanBean)
     */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/general_basic")
    suspend fun generalBasic(
        @Query("access_token") token: String,
        @FieldMap params: Map<String, String>
    ): ResponseBody

    /**
     * 文档版面分析, 原样返回 JSON (DocAnalysisBean)
     */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/doc_analysis")
    suspend fun docAnalysis(
        @Query("access_token") token: String,
        @FieldMap params: Map<String, String>
    ): ResponseBody

    /**
     * 图像去雾处理
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/dehaze")
    suspend fun getDehaze(@FieldMap maps: Map<String, Any>): DSComicBean

    /**
     * 人像动漫化
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/selfie_anime")
    suspend fun getSelfieAnime(@FieldMap maps: Map<String, Any>): DSComicBean

    /**
     * 被协议更新
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): DSApiResult<List<DSSupAgreementConfig>>
    /**
     * 版本更新
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun getUpdate(@Body update: DSSupUpdateRequest): DSApiResult<DSSupUpdateBean>
    /**
     * 意见反馈
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun getFeedResult(@Body feedbackBean: DSSupFeedbackBean): DSApiResult<String>
}
