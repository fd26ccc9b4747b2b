/*
 * Shows the library's own consent form. load builds a WebView on the cached page and suspends
 * until FormWebViewClient reports that the page finished or failed; show then hands that WebView
 * to the dialog. After that, the page drives everything through PageInterface: it reads app info
 * and stored consent, saves entries, and posts dismiss, error and log actions to the main thread.
 */
package com.appodeal.consent.form

import android.app.Activity
import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.appodeal.consent.ConsentForm
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.OnConsentFormDismissedListener
import com.appodeal.consent.cache.ConsentCache
import com.appodeal.consent.networking.CacheLoader
import com.appodeal.consent.networking.writeConsentValue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The library's own form: a WebView on a cached form page, shown in [dialog]. The page calls back
 * through the JavaScript interface named [JS_INTERFACE].
 *
 * @param openSource Reaches the page as the `open` query parameter of the file URL.
 * @param onResult Receives the page's answer when the form is dismissed.
 */
internal class FormHost(
    private val cache: ConsentCache,
    val tag: String,
    private val openSource: Boolean,
    val onResult: (Boolean) -> Unit,
) : ConsentForm {

    val dialog = ConsentFormDialog()
    /**
     * Null until load builds it; while it is null, show reports FormNotReadyError.
     */
    var webView: WebView? = null
    private lateinit var context: Context

    /** Runs the page's calls on the main thread; an uncaught exception is only logged. */
    private val uiScope = CoroutineScope(Dispatchers.Main + UiExceptionHandler(CoroutineExceptionHandler, this))

    /** Loads [formFile] into a new WebView on the main thread; done when the page has finished. */
    suspend fun load(context: Context, formFile: String): Result<Unit> = withContext(Dispatchers.Main) {
        // Set before the WebView, and so PageInterface, exists, so appInfo never finds it unset.
        this@FormHost.context = context
        val url = "file://$formFile?open=$openSource"
        suspendCancellableCoroutine { continuation ->
            webView = WebView(context).apply {
                settings.javaScriptEnabled = true
                addJavascriptInterface(PageInterface(), JS_INTERFACE)
                // Each load gets a new flag, so it resumes only its own continuation.
                webViewClient = FormWebViewClient(AtomicBoolean(false), this@FormHost, url, continuation)
                loadUrl(url)
            }
        }
    }

    fun destroyWebView(webView: WebView) = webView.destroy()

    override fun show(activity: Activity, listener: OnConsentFormDismissedListener?) {
        // Returns early with FormNotReadyError; the elvis to Unit keeps the return typed when
        // there is no listener to call.
        val loadedWebView = webView
            ?: return listener?.onConsentFormDismissed(ConsentManagerError.FormNotReadyError("[$tag] - the form was closed")) ?: Unit
        dialog.show(activity, loadedWebView, listener)
    }

    /** What the page may call; the WebView calls it off the main thread. */
    internal inner class PageInterface {
        /**
         * Null fields are left out of the JSON, because org.json's put removes a key when given
         * null.
         */
        @JavascriptInterface
        fun appInfo(): String = AppInfoCollector(context, this@FormHost).collect().let {
            JSONObject().put("name", it.name).put("version", it.version).put("iconDataUrl", it.iconDataUrl).toString()
        }

        /**
         * Every stored entry as one JSON string, which is "{}" before anything has been saved.
         */
        @JavascriptInterface
        fun consent(): String = CacheLoader.loadCache(cache).toString()

        /**
         * The page's string is stored without being parsed, but loadCache later parses each value
         * as a JSONObject, so the string must be one.
         */
        @JavascriptInterface
        fun save(key: String, json: String) = writeConsentValue(key, json, cache)

        @JavascriptInterface
        fun dismiss(result: Boolean) {
            uiScope.launch { ConsentFormDismissedAction(this@FormHost, result).execute() }
        }

        @JavascriptInterface
        fun error(message: String) {
            uiScope.launch { ConsentFormErrorAction(this@FormHost, message).execute() }
        }

        @JavascriptInterface
        fun log(message: String) {
            uiScope.launch { LogMessageAction(tag, message).execute() }
        }
    }

    companion object {
        /**
         * The global name the page's script calls; the tests also use it to fetch PageInterface
         * from the WebView.
         */
        const val JS_INTERFACE = "formHost"
    }
}
