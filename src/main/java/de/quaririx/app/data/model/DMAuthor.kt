package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

// === DM Models ===
data class DMAuthor(
    val username: String = "",
    @SerializedName("avatar_color") val avatarColor: String? = null
)
