/*
 * Holds one community parsed from snake_case JSON. Defaults fill any field the JSON omits, so
 * missing lists stay empty and missing flags take their stated values. It also adds derived
 * membership and ownership flags and a resolved image URL.
 */
package de.quaririx.app.data.model

import com.google.gson.annotations.SerializedName

data class Community(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val slogan: String? = null,
    @SerializedName("avatar_color") val avatarColor: String? = null,
    @SerializedName("banner_url") val bannerUrl: String? = null,
    @SerializedName("invite_code") val inviteCode: String? = null,
    @SerializedName("join_mode") val joinMode: String = "open",
    @SerializedName("is_public") val isPublic: Boolean = true,
    @SerializedName("guest_chat") val guestChat: Boolean = false,
    val locked: Boolean = false,
    val role: String? = null, // user's role in this community
    @SerializedName("owner_id") val ownerId: Int = 0,
    @SerializedName("member_count") val memberCount: Int = 0,
    @SerializedName("unread_count") val unreadCount: Int = 0,
    @SerializedName("joined_at") val joinedAt: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val channels: List<Channel> = emptyList()
) {
    /**
     * Membership depends only on role being non-null, so any role string counts as a member,
     * including unknown ones.
     */
    val isMember get() = role != null
    val isOwner get() = role == "owner"
    /**
     * Built from bannerUrl, not from a separate avatar field. Values starting with "http" pass
     * through unchanged, others get the server host prepended, so "/img/a.png" becomes host plus
     * "/img/a.png". A null bannerUrl stays null.
     */
    val avatarUrl: String? get() = bannerUrl?.let { if (it.startsWith("http")) it else "https://app-server.example$it" }
}
