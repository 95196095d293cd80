package de.quaririx.app.ui.screens.search

import de.quaririx.app.data.model.PublicUserProfile

// Opens the profile of the selected user.
internal fun userProfileClick(
    onOpenProfile: (String) -> Unit,
    user: PublicUserProfile,
): () -> Unit = {
    onOpenProfile(user.username)
}
