package de.quaririx.app.data.model

// Body of POST api/dm/{userId}.
data class SendDMRequest(
    val content: String
)
