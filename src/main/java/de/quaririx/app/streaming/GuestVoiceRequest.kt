package de.quaririx.app.streaming

// Voice-Gast Anfrage
data class GuestVoiceRequest(val peerId: String, val username: String)
