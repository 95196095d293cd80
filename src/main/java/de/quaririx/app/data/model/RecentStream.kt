/*
 * Summary of one past stream, as Gson reads it from snake_case JSON.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class RecentStream(
    val id: Int = 0,
    @SerializedName("started_at") val startedAt: String = "",
    @SerializedName("ended_at") val endedAt: String? = null,
    @SerializedName("duration_sec") val durationSec: Long = 0,
    @SerializedName("peak_viewers") val peakViewers: Int = 0,
    @SerializedName("total_likes") val totalLikes: Int = 0,
    @SerializedName("gift_credits") val giftCredits: Long = 0,
) {
    /**
     * Integer division truncates, so 119 seconds gives 1 minute and 59 gives 0.
     */
    val durationMin get() = durationSec / 60
}
