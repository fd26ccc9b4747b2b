// Stand-in for the maker's com.appodeal.ads.network client, written from this library's calls:
// real HTTP through HttpURLConnection against the consent server that `host` names.
package com.appodeal.ads.network

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object HttpClient {

    enum class Method { POST }

    object File {
        /** The consent server; the setting `consent.host` points it at this machine's stand-in. */
        @Volatile
        var host: String = System.getProperty("consent.host", "http://127.0.0.1:8080")
    }
}

/** Sends [body] to `host/path` and hands the answer to [handler]; any failure is a failed Result. */
suspend fun <T> HttpClient.File.enqueue(
    method: HttpClient.Method,
    path: String,
    body: ByteArray,
    connectTimeout: Long,
    readTimeout: Long,
    handler: NetworkResponseHandler<T>,
): Result<T> = withContext(Dispatchers.IO) {
    runCatching {
        val connection = URL("$host/$path").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method.name
            connection.connectTimeout = connectTimeout.toInt()
            connection.readTimeout = readTimeout.toInt()
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doOutput = true
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            check(code in 200..299) { "HTTP $code from $path" }
            connection.inputStream.use { handler.handle(connection.headerFields, it.readBytes()) }
        } finally {
            connection.disconnect()
        }
    }
}
