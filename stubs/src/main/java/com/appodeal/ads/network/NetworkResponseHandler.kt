// Stand-in for the maker's response handlers (see HttpClient.kt).
package com.appodeal.ads.network

import java.io.File
import java.util.TreeMap
import org.json.JSONObject

fun interface NetworkResponseHandler<T> {

    fun handle(headers: Map<String?, List<String>>, body: ByteArray): T

    /** Writes the body to [path]; the result keeps the headers, looked up in any case. */
    class SaveToFile(private val path: String) : NetworkResponseHandler<FileResult> {
        override fun handle(headers: Map<String?, List<String>>, body: ByteArray): FileResult {
            File(path).writeBytes(body)
            val named = TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER)
            headers.forEach { (name, values) -> if (name != null) named[name] = values }
            return FileResult(named)
        }
    }

    object ParseToJson : NetworkResponseHandler<JsonResult> {
        override fun handle(headers: Map<String?, List<String>>, body: ByteArray) =
            JsonResult(body.decodeToString().takeIf { it.isNotBlank() }?.let(::JSONObject))
    }

    class FileResult(val headers: Map<String, List<String>>)

    class JsonResult(val json: JSONObject?)
}
