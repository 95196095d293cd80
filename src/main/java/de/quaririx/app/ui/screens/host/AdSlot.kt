package de.quaririx.app.ui.screens.host

/**
 * One ad slot of the stream (id as the signalling server names it, e.g. "banner"). Edits replace
 * the slot with a copy, see [adSlotItem].
 */
data class AdSlot(val id: String, val enabled: Boolean, val imageUrl: String, val linkUrl: String)
