// Stand-in for the consent server, which can't be had here: a small JDK HTTP server on this
// machine. It computes every answer from the request body and its two settings, the CMP type
// (NONE or UMP) and the geography (EEA, REGULATED_US_STATE or OTHER), which stand in for the real
// server's app set-up and geo lookup; a debug geography in the request overrides the geography.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject

class ConsentServer(port: Int = 0, var cmpType: String = "NONE", var geography: String = "OTHER") {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        serve("check") { request, exchange ->
            val storage = request.optJSONObject("storage") ?: JSONObject()
            val regulated = request.optString("debug").ifEmpty { geography } in REGULATED
            val status = when {
                storage.length() > 0 -> "OBTAINED"
                regulated -> "REQUIRED"
                else -> "NOT_REQUIRED"
            }
            val update = storage.keys().asSequence().any { storage.getJSONObject(it).optInt("version") < FORM_VERSION }
            exchange.responseHeaders.apply {
                add("X-ConsentStatus", status)
                add("X-CMP-Type", cmpType.uppercase())
                add("X-Consent-Update", update.toString())
                add("X-PrivacyOptionsStatus", if (regulated) "REQUIRED" else "NOT_REQUIRED")
            }
            formPage("Consent")
        }
        serve("privacy_form") { _, _ -> formPage("Privacy options") }
        serve("update") { request, _ ->
            val consent = request.optJSONObject("consent") ?: JSONObject()
            val updated = JSONObject()
            consent.keys().forEach { key -> updated.put(key, consent.getJSONObject(key).put("version", FORM_VERSION)) }
            JSONObject().put("consent", updated).toString()
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun serve(name: String, answer: (JSONObject, HttpExchange) -> String) {
        server.createContext("/consent_manager/$name") { exchange ->
            val body = try {
                answer(JSONObject(exchange.requestBody.readBytes().decodeToString()), exchange).toByteArray()
            } catch (e: Exception) {
                exchange.sendResponseHeaders(400, -1)
                exchange.close()
                return@createContext
            }
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    /** The form page calls the FormHost's JavaScript interface; each answer is stored at the form version. */
    private fun formPage(title: String) = """
        <!DOCTYPE html>
        <html><body>
        <h3>$title</h3>
        <p id="app"></p>
        <button onclick="answer(true)">Accept</button>
        <button onclick="answer(false)">Reject</button>
        <script>
          var app = JSON.parse(formHost.appInfo());
          document.getElementById('app').textContent = app.name + ' ' + app.version;
          formHost.log('$title form, open=' + new URLSearchParams(location.search).get('open'));
          function answer(accepted) {
            formHost.save('consent', JSON.stringify({accepted: accepted, version: $FORM_VERSION}));
            formHost.dismiss(accepted);
          }
        </script>
        </body></html>
    """.trimIndent()

    companion object {
        const val FORM_VERSION = 2
        private val REGULATED = setOf("EEA", "REGULATED_US_STATE")
    }
}

/** Settings: -Dconsent.port (8080), -Dconsent.cmp (NONE or UMP), -Dconsent.geography (EEA). */
fun main() {
    val server = ConsentServer(
        Integer.getInteger("consent.port", 8080),
        System.getProperty("consent.cmp", "NONE"),
        System.getProperty("consent.geography", "EEA"),
    ).start()
    println("Consent server stand-in at ${server.url}: CMP type ${server.cmpType}, geography ${server.geography}")
}
