/*
 * Gson-parsed server reply, where success selects between reading data's file list and message.
 */
package com.velsalor.otdrassistant.network

import com.velsalor.otdrassistant.dataClass.CloudFileItem

data class ResponseModel(
    val code:String,
    val data: Data?,
    val message: String,
    val success: Boolean,
    val uniId: String
){
    data class Data(
        val source:List<CloudFileItem>
    )
}
