package de.quaririx.app.streaming

// ─── CHAT MESSAGE ─────────────────────────────────────────────────────────
data class ChatMessage(val username: String, val displayName: String, val message: String, val timestamp: Long, val giftBadge: String? = null, val level: Int = 0)
