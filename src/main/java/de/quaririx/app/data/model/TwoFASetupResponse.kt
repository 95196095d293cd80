package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

// 2FA
data class TwoFASetupResponse(
    val secret: String = "",
    @SerializedName("qr_url") val qrUrl: String = ""
)
