/*
 * Holds a cloud file's name, read from JSON key fileName, and source id.
 */
package com.velsalor.otdrassistant.dataClass

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CloudFileItem(
    @SerializedName("fileName") val filename:String,
    val sourceId: Int
)
