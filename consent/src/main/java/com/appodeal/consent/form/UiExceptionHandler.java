package com.appodeal.consent.form;

import android.util.Log;

import com.appodeal.consent.logger.ConsentLogger;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Logs uncaught coroutine exceptions of the UI scope instead of letting them crash the app.
 */
public final class UiExceptionHandler extends AbstractCoroutineContextElement
        implements CoroutineExceptionHandler {
    public final FormHost host;

    /**
     * The key must be CoroutineExceptionHandler.Key for the coroutine context to find this
     * handler.
     */
    public UiExceptionHandler(CoroutineExceptionHandler.Key key, FormHost host) {
        super(key);
        this.host = host;
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable exception) {
        // Logs at info level and does not rethrow, so the exception goes no further.
        ConsentLogger.log("[" + host.getTag() + "] uncaught in uiScope: " + exception.getMessage(), exception, Log.INFO);
    }
}
