/*
 * Pairs a local file with a mutable selection flag, which is false by default.
 */
package com.velsalor.otdrassistant.dataClass

import androidx.annotation.Keep
import java.io.File

@Keep
data class FileItem(
    val file: File,
    var selected: Boolean = false
)
