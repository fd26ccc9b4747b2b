// Stand-in for the UMP SDK's FormError (see UserMessagingPlatform.kt).
package com.google.android.ump

class FormError(val errorCode: Int, val message: String) {

    object ErrorCode {
        const val INTERNET_ERROR = 2
        const val TIME_OUT = 4
    }

    override fun toString(): String = "FormError(errorCode=$errorCode, message=$message)"
}
