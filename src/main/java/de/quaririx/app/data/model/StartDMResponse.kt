/*
 * Gson-mapped reply to starting a direct message, carrying one user id.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class StartDMResponse(
    @SerializedName("userId") val userId: Int = 0
)
