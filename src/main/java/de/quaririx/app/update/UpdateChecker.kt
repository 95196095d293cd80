/*
 * check runs the blocking OkHttp call on the IO dispatcher and parses the body with Gson into
 * AppUpdateInfo. It then hands the parsed versionName to isNewer, and only that comparison decides
 * whether the caller sees an update.
 */
package de.quaririx.app.update

import android.content.Context
import com.google.gson.Gson
import de.quaririx.app.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Asks the stream host for the latest app version. check() returns the info only when that version
 * is newer than the installed one (BuildConfig.VERSION_NAME); any network or parse error gives null.
 */
class UpdateChecker(@Suppress("unused") private val context: Context) {

    suspend fun check(): AppUpdateInfo? = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url(BuildConfig.STREAM_BASE_URL + "api/app/latest")
                .build()
            // use closes the response on every path, including the early null for a non-success
            // status.
            OkHttpClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use null
                // An empty body parses to null, which ends as null too.
                val info = Gson().fromJson(response.body?.string(), AppUpdateInfo::class.java)
                info?.takeIf { isNewer(it.versionName, BuildConfig.VERSION_NAME) }
            }
        }.getOrNull()
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" is newer than "1.9.2"). */
    private fun isNewer(latest: String, current: String): Boolean {
        // Only each part's leading digits count, and a part without them reads as 0: "2-beta"
        // gives 2, "rc" gives 0.
        val a = latest.split('.').map { part -> part.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        val b = current.split('.').map { part -> part.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
        // Missing parts count as 0, so "1.2" against "1.2.0" finds no difference and returns
        // false.
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return x > y
        }
        return false
    }
}
