/*
 * Wraps a parental status string; any value except approved or pending makes both checks false.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class ParentalStatus(
    val status: String = "none",
    @SerializedName("approved_at") val approvedAt: String? = null,
) {
    val isApproved get() = status == "approved"
    val isPending  get() = status == "pending"
}
