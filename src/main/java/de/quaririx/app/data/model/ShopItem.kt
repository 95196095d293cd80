/*
 * Describes one shop entry decoded from JSON, with snake_case keys mapped through SerializedName
 * and defaults such as currency FUNKEN, price 0 and isAvailable true.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class ShopItem(
    val id: Int = 0,
    val slug: String = "",
    val name: String = "",
    val description: String? = null,
    val category: String = "gift",
    val currency: String = "FUNKEN",
    val price: Long = 0,
    val icon: String = "🎁",
    @SerializedName("animation_type") val animationType: String? = null,
    @SerializedName("is_available") val isAvailable: Boolean = true,
)
