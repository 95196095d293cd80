package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

// ── Wallet ─────────────────────────────────────────────────────────────────

data class WalletBalances(
    @SerializedName("CREDITS") val credits: Long = 0L,
    @SerializedName("FUNKEN")  val funken:  Long = 0L,
    @SerializedName("RUNEN")   val runen:   Long = 0L,
)
