/*
 * Holds everything the profile screen shows as one immutable value: loading and error flags, the
 * user, social counts and lists, two-factor setup and verification state, parental status, which
 * sheet is open, whether the logout alert shows, and gaming data.
 */
package de.quaririx.app.ui.screens.profile

import de.quaririx.app.data.model.GameProfile
import de.quaririx.app.data.model.GamingPlatform
import de.quaririx.app.data.model.ParentalStatus
import de.quaririx.app.data.model.PublicUserProfile
import de.quaririx.app.data.model.SocialStats
import de.quaririx.app.data.model.TwoFASetupResponse
import de.quaririx.app.data.model.User

/**
 * Every field has a default, so ProfileUiState() is a valid starting state. Among the lists, only
 * gamingPlatforms starts filled, from GamingPlatform.allPlatforms().
 */
data class ProfileUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val user: User? = null,
    val socialStats: SocialStats = SocialStats(),
    val followers: List<PublicUserProfile> = emptyList(),
    val following: List<PublicUserProfile> = emptyList(),
    val likers: List<PublicUserProfile> = emptyList(),
    val twoFAEnabled: Boolean = false,
    val twoFASetup: TwoFASetupResponse? = null,
    val parentalStatus: ParentalStatus = ParentalStatus(),
    val activeSheet: ProfileSheet = ProfileSheet.NONE,
    val showLogoutAlert: Boolean = false,
    val gamingPlatforms: List<GamingPlatform> = GamingPlatform.allPlatforms(),
    val gameProfiles: List<GameProfile> = emptyList(),
    val twoFAVerifyCode: String = "",
    val twoFAMessage: String? = null,
    val twoFAIsError: Boolean = false
)
