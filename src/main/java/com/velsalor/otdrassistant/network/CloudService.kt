/*
 * Declares two POST calls on one URL template, with path filling {path}. One sends a raw body with
 * a JSON Content-Type by default, and the other a multipart form with a codeId part and file
 * parts.
 */
package com.velsalor.otdrassistant.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface CloudService {
    @POST("/icloud-war/icloud/test/{path}")
    fun post(@Path("path") path: String, @Header("Content-Type") contentType: String="application/json", @Body body: RequestBody): Call<ResponseBody>
    @Multipart
    @POST("/icloud-war/icloud/test/{path}")
    fun post(@Path("path") path: String, @Part("codeId") codeId: RequestBody, @Part vararg file: MultipartBody.Part): Call<ResponseBody>
}
