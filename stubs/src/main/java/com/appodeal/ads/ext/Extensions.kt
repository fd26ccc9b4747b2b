// Stand-in for the maker's com.appodeal.ads.ext helpers, written from this library's calls.
package com.appodeal.ads.ext

import android.content.res.Resources

fun <T> T.asSuccess(): Result<T> = Result.success(this)

fun <T> Throwable.asFailure(): Result<T> = Result.failure(this)

/** Density-independent pixels to pixels on this device. */
val Int.toPx: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()
