package de.quaririx.app.data.model

// Body of POST api/dm/start; the answer is a StartDMResponse.
data class StartDMRequest(
    val username: String
)
