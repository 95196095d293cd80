package de.quaririx.app.data.model

// ── Conversations ────────────────────────────────────────────────────────

data class DMConversationList(
    val conversations: List<DMConversation> = emptyList()
)
