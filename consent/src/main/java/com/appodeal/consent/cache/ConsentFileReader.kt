package com.appodeal.consent.cache

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Abstract base class that locates a consent file named [fileName]
 * inside the "stack_consent_dir" folder of the app's cache directory.
 */
internal abstract class ConsentFileReader(
    val fileName: String
) {

    /**
     * Returns the absolute path of the file if it exists and is a regular file,
     * or null otherwise (including when the lookup fails).
     */
    fun findFilePath(context: Context): String? {
        // Any exception during the lookup yields null instead of propagating, so callers only ever
        // see a path or null.
        return runCatching {
            val rootDir = File(context.cacheDir, "stack_consent_dir")
            // A directory with this name counts as absent.
            val file = File(rootDir, fileName).takeIf { it.exists() && it.isFile }
            file?.absolutePath
        }.getOrNull()
    }

    /**
     * Creates the consent directory if needed and returns the absolute path
     * the file has or would have in it, without checking that the file exists.
     */
    suspend fun findFilePathAsync(context: Context): String = withContext(Dispatchers.IO) {
        // The mkdirs result is ignored: it is false when the folder already exists, and the path
        // is still returned either way.
        context.cacheDir
            .resolve("stack_consent_dir")
            .mkdirs()

        File(context.cacheDir.resolve("stack_consent_dir"), fileName)
            .absolutePath
    }
}
