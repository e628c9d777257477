/*
 * Talks to one HTTP server through Retrofit to list cloud files, upload a file and download one by
 * id. Each public method enqueues an asynchronous call and returns at once. Results come back only
 * through the four nullable callback fields, so callers set them before calling. Network failures,
 * non-success replies and bodies that cannot be read all reach onError as a string.
 */
package com.velsalor.otdrassistant.network

import app.log.Logger
import com.google.gson.Gson
import com.velsalor.otdrassistant.dataClass.CloudFileItem
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File

class Cloud{
    private val retrofit:Retrofit
    private val service: CloudService
    var onGetFileList:((List<CloudFileItem>)->Unit)?=null
    var onGetFileData:((ByteArray)->Unit)?=null
    var onUploaded:((Boolean)->Unit)?=null
    var onError:((String)->Unit)?=null

    init {
        // No converter factory is added, so the service works with raw RequestBody and
        // ResponseBody, and replies are parsed with Gson by hand.
        var builder = Retrofit.Builder()
        // the cloud.url system property points the app at another server
        builder.baseUrl(System.getProperty("cloud.url", "http://203.0.113.10:9090"))
        retrofit=builder.build()
        service=retrofit.create(CloudService::class.java)
    }

    // An error status (no body) or a body that is not the JSON model is reported
    private fun resolveResponse(response: Response<ResponseBody>, resolve: (ResponseModel) -> Unit) {
        try {
            val gson=Gson()
            val jsonString=response.body()!!.string()
            val responseModel: ResponseModel = gson.fromJson(jsonString, ResponseModel::class.java)
            resolve(responseModel)
        } catch (t: Exception) {
            onError?.invoke(t.toString())
        }
    }

    private fun resolveFileListResponse(response: ResponseModel){
        if (response.success){
            // A successful reply with no data throws here. The try in resolveResponse catches it
            // and reports it through onError.
            onGetFileList?.invoke(response.data!!.source)
        }else{
            onError?.invoke(response.message)
        }

    }

        fun getFileList(){

        service.post(
            "invoke",
                body = RequestJSonBody("D00102").toRequestBody()
        ).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                (t.message ?: t.toString()).let {
                    onError?.invoke(it)
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                resolveResponse(response, ::resolveFileListResponse)
            }
        })
    }

    private fun resolveFileUploadResponse(response: ResponseModel){
        if (response.success){
            onUploaded?.invoke(true)
        }else{
            onError?.invoke(response.message)
        }
    }
    fun uploadFile(file: File){
        val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        // The file goes in a part named files, with its own name as the filename, next to a text
        // part that carries the codeId.
        val namePart = MultipartBody.Part.createFormData("files", file.name, fileBody)
        val code= RequestBody.create(MediaType.parse("text/plain"),"D00100")
        service.post(
            "upload",
            code,
            namePart
        ).enqueue(object : Callback<ResponseBody>{
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                (t.message ?: t.toString()).let {
                    onError?.invoke(it)
                }
            }
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>){
                resolveResponse(response, ::resolveFileUploadResponse)
            }
        })
    }



    fun getFile(sourceId:Int){
        Logger.log("codeId D00101 sourceId $sourceId")
        service.post("download", body = RequestJSonBody("D00101",sourceId).toRequestBody()).enqueue(object : Callback<ResponseBody> {

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                (t.message ?: t.toString()).let {
                    onError?.invoke(it)
                }
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // The whole body is read into memory before it is checked.
                    val bytes = response.body()!!.bytes()
                    val jsonString = String(bytes)
                    val gson = Gson()
                    // A JSON body means the server reported an error instead of sending the file
                    val responseModel: ResponseModel? = try {
                        gson.fromJson(jsonString, ResponseModel::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (responseModel != null) {
                        onError?.invoke(responseModel.message)
                        return
                    } else {
                        response.body() ?: return
                        onGetFileData?.invoke(bytes)
                    }

                } catch (t: Exception) {
                    onError?.invoke(t.toString())
                }
            }
        })
    }
}
