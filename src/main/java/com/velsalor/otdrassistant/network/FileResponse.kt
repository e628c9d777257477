/*
 * Immutable data class that wraps a single string field named response.
 */
package com.velsalor.otdrassistant.network

data class FileResponse(
    val response: String
)
