/*
 * Summarizes one direct-message conversation from the partner's side, parsed from snake_case JSON.
 * It exposes aliases, an online status and an avatar URL for display code.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class DMConversation(
    @SerializedName("partner_id") val partnerId: Int = 0,
    @SerializedName("partner_username") val partnerUsername: String = "",
    @SerializedName("partner_avatar_color") val partnerAvatarColor: String? = null,
    @SerializedName("partner_avatar_url") val partnerAvatarUrl: String? = null,
    @SerializedName("partner_status") val partnerStatus: String? = null,
    @SerializedName("last_content") val lastContent: String? = null,
    @SerializedName("last_at") val lastAt: String? = null,
    @SerializedName("last_sender_id") val lastSenderId: Int = 0,
    @SerializedName("unread_count") val unreadCount: Int = 0
) {
    val effectiveDisplayName get() = partnerUsername
    val username get() = partnerUsername
    /**
     * Only the exact string "online" counts; a null or any other status reads as offline.
     */
    val isOnline get() = partnerStatus == "online"
    val lastMessage get() = lastContent
    val lastMessageAt get() = lastAt
    /**
     * Follows the same rule as Community.avatarUrl: URLs starting with "http" pass through
     * unchanged, and relative paths get the server host prepended.
     */
    val avatarUrl: String? get() = partnerAvatarUrl?.let { if (it.startsWith("http")) it else "https://app-server.example$it" }
}
