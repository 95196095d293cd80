/*
 * Enumerates the sheets the profile menu rows request through showSheet, plus NONE.
 */
package de.quaririx.app.ui.screens.profile

/** Active modal sheet */
enum class ProfileSheet {
    NONE, FOLLOWERS, FOLLOWING, LIKERS, TWO_FA, NOTIFICATIONS, PARENTAL, LEGAL, GAMING, AVATAR
}
