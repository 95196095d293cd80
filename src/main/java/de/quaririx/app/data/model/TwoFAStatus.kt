/*
 * Gson-mapped two-factor state, which reads false when the enabled field is absent.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class TwoFAStatus(
    @SerializedName("enabled") val enabled: Boolean = false
)
