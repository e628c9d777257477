package com.velsalor.otdrassistant.network

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The JSON body that Cloud posts: the operation's code and, for a download, the file's id.
 */
class RequestJSonBody(val codeId: String, val sourceId: Int? = null) {
    fun toRequestBody(): RequestBody = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(this))
}
