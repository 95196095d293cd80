package de.quaririx.app.ui.screens.host

/** State of the guest-cam indicator on the host screen (see [GuestCamButton]). */
enum class GuestCamState { NONE, PENDING, ACTIVE, DENIED }
