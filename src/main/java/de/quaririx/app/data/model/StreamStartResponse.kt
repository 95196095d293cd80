/*
 * Key, room id and RTMP address returned when a stream starts; rtmpUrl maps by its field name.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class StreamStartResponse(
    @SerializedName("stream_key") val streamKey: String = "",
    @SerializedName("room_id")    val roomId:    String = "",
    val rtmpUrl: String = "rtmp://stream.example:1935/live"
)
