package de.quaririx.app.ui.screens.chats

/**
 * Fixed quick-reaction bar. Each entry is passed to onReact as the reaction key, the same way an
 * existing reaction's emoji is (MessageRow); the DM input's quick bar appends it to the text.
 */
val quickEmojis = listOf("\ud83d\udc4d", "\u2764\ufe0f", "\ud83d\ude02", "\ud83d\ude2e", "\ud83d\ude22", "\ud83d\udd25")
