/*
 * Every failure the library reports is one of these Throwable subclasses, so listeners can branch
 * on the kind with when. The two objects carry fixed messages and compare by identity, which the
 * tests rely on in assertEquals. asConsentManagerError passes an existing ConsentManagerError
 * through unchanged and wraps any other exception in InternalError, keeping it as the cause so its
 * stack trace is kept.
 */
package com.appodeal.consent

public sealed class ConsentManagerError(message: String?, cause: Throwable? = null) : Throwable(message, cause) {
    public class InternalError(message: String?, cause: Throwable? = null) : ConsentManagerError(message, cause)
    public class TimeoutError(message: String) : ConsentManagerError(message)
    public class RequestError(message: String) : ConsentManagerError(message)
    public class FormCacheError(message: String) : ConsentManagerError(message)
    public class FormNotReadyError(message: String) : ConsentManagerError(message)
    public class ActivityIsDestroyedError(message: String) : ConsentManagerError(message)
    public object FormPresentationNotRequired : ConsentManagerError("Consent form presentation is not required")
    public object FormAlreadyShown : ConsentManagerError("A consent form is already shown")
}

/** Any other throwable becomes an [ConsentManagerError.InternalError] with its message and cause. */
internal fun Throwable.asConsentManagerError(): ConsentManagerError =
    this as? ConsentManagerError ?: ConsentManagerError.InternalError(message, this)
