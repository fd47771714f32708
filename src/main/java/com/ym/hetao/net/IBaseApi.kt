/*
 * Declares generic Retrofit endpoints whose URL is built as {path}/{method} relative to the base
 * URL, each returning the raw body as a Gson JsonObject.
 */
package com.ym.hetao.net

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface IBaseApi {

    @GET("{path}/{method}")
    fun doGet(@Path("path") path: String, @Path("method") method: String): Call<JsonObject>

    /**
     * Map entries become query parameters appended to the path.
     */
    @GET("{path}/{method}")
    fun doGet(@Path("path") path: String, @Path("method") method: String, @QueryMap map: Map<String, String>): Call<JsonObject>

    /**
     * Each map entry is sent as a form-encoded field in the request body.
     */
    @FormUrlEncoded
    @POST("{path}/{method}")
    fun doPost(@Path("path") path: String, @Path("method") method: String, @FieldMap map: Map<String, String>): Call<JsonObject>

    @POST("{path}/{method}")
    fun doPost(@Path("path") path: String, @Path("method") method: String): Call<JsonObject>

    /**
     * Sends a single multipart part as the whole request body.
     */
    @Multipart
    @POST("")
    fun doPostFile(@Part file: MultipartBody.Part):Call<JsonObject>


}
