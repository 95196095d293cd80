/*
 * One notification mapped from JSON, with snake_case keys for the read flag and creation time;
 * link may be absent.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class AppNotification(
    val id: Int = 0,
    val type: String = "",
    val title: String = "",
    val body: String = "",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("created_at") val createdAt: String = "",
    val link: String? = null
)
